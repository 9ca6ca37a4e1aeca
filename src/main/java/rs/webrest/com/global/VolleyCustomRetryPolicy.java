package rs.webrest.com.global;

import com.android.volley.DefaultRetryPolicy;

/**
 * The retry policy of every Volley request of the app: StatVar.volleyTimeOut (15 s) per attempt,
 * no retry, so a slow order or login request is never sent twice.
 */
public class VolleyCustomRetryPolicy extends DefaultRetryPolicy {

    public VolleyCustomRetryPolicy() {
        super(StatVar.volleyTimeOut, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }
}
