/*
 * Screen that shows the static change-password guide layout. Its back arrow uses the same path as
 * the system back key: the activity finishes, then plays a slide-right transition.
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ChangePwdGuide extends Activity
{
    private TextView tv1CPGA, tv2CPGA, tv3CPGA, tv4CPGA, tv5CPGA;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pwd_guide_act);

        init();
    }

    private void init()
    {
        findViewById(R.id.ivBackCPG).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
        // Called after finish so that this slide animation replaces the default one for closing
        // the screen.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
