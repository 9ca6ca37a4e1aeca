/*
 * Checks and requests a single Android runtime permission for the held activity. When the system
 * says a rationale should be shown, requestPermission first shows a two-button dialog with the
 * given text and asks only after ALLOW is tapped; otherwise it asks at once. The outcome arrives
 * in the activity's onRequestPermissionsResult with the given request code.
 */
package rs.webrest.com.utility;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import rs.webrest.com.global.StatUI;

public class PermissionUtil {
    private Activity activity;

    public PermissionUtil(Activity activity) {
        this.activity = activity;
    }

    public boolean hasPermission(String permission) {
        return ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(final String permission, String rationale, final int requestCode) {
        // The system reports true here after an earlier denial that did not choose "don't ask
        // again".
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            StatUI statUI = new StatUI(activity);
            AlertDialog.Builder builder = statUI.createTwoBtnDialog(true, rationale, "ALLOW", "DENY");
            builder.setPositiveButton("ALLOW", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                }
            });
            builder.create().show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }
}
