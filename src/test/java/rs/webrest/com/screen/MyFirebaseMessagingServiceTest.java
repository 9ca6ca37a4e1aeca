/*
 * Covers push-message handling: each test hands a data map to the messaging service under
 * Robolectric and checks what tapping the single resulting notification would start. message()
 * builds the payload and tap() delivers it and returns the notification's saved intent. The tap
 * target depends on the static StatVar.userType, which is set before each tap. The unread counter
 * is kept in preferences and adds up across all taps within one test. Each test starts the Device
 * server before it runs and stops it afterwards.
 */
package rs.webrest.com.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.webrest.com.Device;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;

/** Push messages: what a tap on the notification opens, the unread badge, the research deep link. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Every message carries this as RData. A tap with no user returns it unchanged. A client's tap
     * turns it into extras: scripID becomes secid and action is lowercased into buySell.
     */
    private static final String RESEARCH = "{\"exch\":\"NSE\",\"seg\":\"E\",\"scripID\":\"2885\","
            + "\"isin\":\"INE002A01018\",\"action\":\"SELL\",\"type\":\"EQ\"}";

    @Before
    public void server() {
        Device.startServer();
    }

    @After
    public void stop() {
        Device.stopServer();
    }

    @Test
    public void tapTargetsByUserAndTypeAndBadge() {
        new Device();
        // With userType "C" taps open Main or PlaceOrder directly. "G" and "" are checked below
        // and lead to Splash instead.
        StatVar.userType = "C";
        Intent plain = tap(message("s", "", ""));
        assertEquals(Main.class.getName(), plain.getComponent().getClassName());
        assertEquals(12, plain.getIntExtra("whichScreen", -1));
        assertEquals(5, tap(message("p", "", "")).getIntExtra("whichScreen", -1));
        Intent call = tap(message("r", "", ""));
        assertEquals(PlaceOrder.class.getName(), call.getComponent().getClassName());
        assertEquals("ResearchNoti", call.getAction());
        assertEquals("sell", call.getStringExtra("buySell"));
        assertEquals("2885", call.getStringExtra("secid"));
        Intent web = tap(message("sm", "www.broker.example/offer", ""));
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.broker.example/offer", web.getDataString());
        assertEquals("http://files.example/note.pdf", tap(message("s", "", "files.example/note.pdf")).getDataString());
        // s, sm and r count as unread (four here), p does not
        assertEquals(4, StatMethod.getIntPref(RuntimeApp(), StatVar.gcmCounter_Pref, StatVar.gcmCounter_Pref));

        StatVar.userType = "G";
        assertEquals(Splash.class.getName(), tap(message("s", "", "")).getComponent().getClassName());
        // With no user type the research tap still goes to Splash, but it carries screenTracker 13
        // and the raw call so the order can open after login.
        StatVar.userType = "";
        Intent later = tap(message("r", "", ""));
        assertEquals(Splash.class.getName(), later.getComponent().getClassName());
        assertEquals(13, later.getIntExtra(StatVar.screenTracker, -1));
        assertEquals(RESEARCH, later.getStringExtra(StatVar.researchNotiPref));
    }

    @Test
    public void researchTapOpensTheCallAfterLogin() {
        Device d = new Device();
        StatVar.userType = "";
        // The notification's intent is launched as the app would start it, so the flow runs from
        // Splash through to the login screen.
        d.launch(tap(message("r", "", "")));
        d.reach(Login_New1.class);
        d.type(R.id.etLoginIDL, "RS1001");
        d.type(R.id.etPwdL, "Pass@123");
        d.type(R.id.etDobPanL, "ABCDE1234F");
        d.click(R.id.btnValidateL);
        PlaceOrder order = d.reach(PlaceOrder.class);
        Intent i = order.getIntent();
        assertEquals("ResearchNoti", i.getAction());
        assertEquals("2885", i.getStringExtra("secid"));
        assertEquals("NSE", i.getStringExtra("exch"));
        assertEquals("sell", i.getStringExtra("buySell"));
        // Passing the extras is not enough: the form must also load the scrip, shown by its name
        // from the quote.
        assertTrue(d.screen(), d.until(() -> d.screen().contains("RELIANCE")));
        // handled once: the stored call is gone
        assertTrue(!StatMethod.hasPrefKey(order, StatVar.researchNotiPref, StatVar.researchNotiPref));
    }

    /**
     * Only MsgType, Weburl and DownloadPath vary between messages; the research text, date and
     * RData stay the same.
     */
    private static Map<String, String> message(String type, String weburl, String download) {
        Map<String, String> m = new HashMap<>();
        m.put("Research", "RELIANCE: sell below 2900");
        m.put("Date", "17/12/2026 10:15:00");
        m.put("MsgType", type);
        m.put("Weburl", weburl);
        m.put("DownloadPath", download);
        m.put("MediaType", "");
        m.put("RData", RESEARCH);
        return m;
    }

    /** Delivers a message, then returns what a tap on its notification starts. */
    private static Intent tap(Map<String, String> data) {
        // Clearing earlier notifications keeps the count at one per tap; otherwise the second tap
        // would find two.
        NotificationManager nm = (NotificationManager) RuntimeApp().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        // setupService builds the service through its lifecycle, and onMessageReceived posts the
        // notification before returning.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        Notification last = all.get(0);
        // the next message comes a moment later (its id is the time)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        // getSavedIntent gives the intent the PendingIntent wraps without sending it, so nothing
        // is launched here.
        return shadowOf(last.contentIntent).getSavedIntent();
    }

    /**
     * The Robolectric application, whose preferences hold the unread counter and whose services
     * include the notification manager.
     */
    private static Context RuntimeApp() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
