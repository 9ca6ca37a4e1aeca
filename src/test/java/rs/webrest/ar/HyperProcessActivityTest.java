package rs.webrest.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rs.webrest.com.Device;

/**
 * HyperProcessActivity (Kotlin, package in.juspay.hyper_sdk_flutter) hands its start and Back to
 * the ActivityCallback set on it. Java cannot name a package called "in", so this test lives here
 * and reaches the classes by name.
 */
@RunWith(RobolectricTestRunner.class)
public class HyperProcessActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void callbackIsToldOfTheStartAndMayConsumeBack() throws Exception {
        new Device(); // drops MyApplication's crash handler, which would end the JVM on a failure
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName("in.juspay.hyper_sdk_flutter.HyperProcessActivity");
        Class<?> callbackType = Class.forName("in.juspay.hyper_sdk_flutter.ActivityCallback");
        List<Object> created = new ArrayList<>();
        boolean[] consume = {true};
        Object callback = Proxy.newProxyInstance(callbackType.getClassLoader(), new Class<?>[]{callbackType},
                (proxy, method, args) -> method.getName().equals("onCreated") ? created.add(args[0]) : consume[0]);
        Object companion = type.getField("Companion").get(null);
        companion.getClass().getMethod("setActivityCallback", callbackType).invoke(companion, callback);
        try {
            Activity activity = Robolectric.buildActivity(type).setup().get();
            assertEquals(Collections.singletonList(activity), created);

            activity.onBackPressed();
            assertFalse(activity.isFinishing());

            consume[0] = false;
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        } finally {
            companion.getClass().getMethod("setActivityCallback", callbackType).invoke(companion, (Object) null);
        }
    }
}
