package rs.webrest.com.screen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * How a client enables online trading: the steps, in a scroll view bound by ButterKnife
 * (EnableOnline_ViewBinding), and a back arrow.
 */
public class EnableOnline extends Activity {

    @BindView(R.id.ScrollEO)
    ScrollView ScrollEO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enable_online);
        ButterKnife.bind(this);

        // Opens at the first step.
        ScrollEO.scrollTo(0, 0);

        findViewById(R.id.ivBackEO).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
