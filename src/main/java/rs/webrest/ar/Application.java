/*
 * Application subclass that runs once at process start and sets up a MoEngage builder with a data
 * center, notification icon and colour settings, and log settings. Any exception thrown during
 * that setup is caught and logged, so startup still continues.
 */
package rs.webrest.ar;

import android.util.Log;

import com.moengage.core.DataCenter;
import com.moengage.core.MoEngage;
import com.moengage.core.config.LogConfig;
import com.moengage.core.config.NotificationConfig;

import io.flutter.app.FlutterApplication;

public class Application extends FlutterApplication {
    @Override
    public void onCreate() {
        // The Flutter application setup runs first, before any SDK configuration.
        super.onCreate();
        try {
            new MoEngage.Builder(this, "")
                    .setDataCenter(DataCenter.DATA_CENTER_3)
                    .configureNotificationMetaData(new NotificationConfig(
                            R.mipmap.launcher_icon,
                            R.mipmap.launcher_icon,
                            io.flutter.plugins.localauth.R.color.grey_text,
                            true,
                            true,
                            true
                    ))
                    .configureLogs(new LogConfig(5, true));
        } catch (Exception e) {
            // The exception text is written under the tag "Error", and onCreate then returns
            // normally.
            Log.d("Error", "moenage Error massage" + e.toString());
        }
    }

}
