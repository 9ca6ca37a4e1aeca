package rs.webrest.com;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The text toast as a device shows it to an app of targetSdkVersion below 30 (the manifest's 29):
 * its view is a LinearLayout whose first child is the TextView with the text, which StatUI.showToast
 * styles. Robolectric's own toast has no view at all. Use with @Config(shadows = TextToast.class).
 */
@Implements(Toast.class)
public class TextToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        LinearLayout view = new LinearLayout(context);
        TextView message = new TextView(context);
        message.setText(text);
        view.addView(message);
        toast.setView(view);
        return toast;
    }
}
