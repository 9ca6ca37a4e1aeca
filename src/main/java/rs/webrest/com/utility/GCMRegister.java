/*
 * Fetches the Firebase instance ID token, saves it through StatMethod.savePrefs under the gcm_Pref
 * key and returns it.
 */
package rs.webrest.com.utility;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;

public class GCMRegister {
    private String TAG = "utility.GCMRegister";
    private Context context;

    public GCMRegister(Context context) {
        this.context = context;
    }

    public String getToken() {
        // getToken can return null before a token has been generated; that null is then saved and
        // returned as is.
        String token = FirebaseInstanceId.getInstance().getToken();
        StatMethod.savePrefs(context, StatVar.gcm_Pref, StatVar.gcm_Pref, token);
        return token;
    }
}
