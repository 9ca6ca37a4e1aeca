package rs.webrest.com.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import rs.webrest.ar.R;
import rs.webrest.com.global.StatMethod;

/**
 * The one-time help of a screen: a dimmed full-screen layer with the screen's help text. Once it
 * is closed the key is saved in the "rs.webrest.ar" preferences, which the screens check
 * (hasPrefKey) before they show it, so each guide shows only once. Keys: dash, chart, search,
 * watch.
 */
public class Guide {

    private Activity activity;
    private String key;

    public Guide(Activity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    public void showHelp() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.guide);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        ((TextView) dialog.findViewById(R.id.tvGuideG)).setText(getText());
        dialog.findViewById(R.id.btnGuideG).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                StatMethod.savePrefs(activity, "rs.webrest.ar", key, "true");
            }
        });
        dialog.show();
    }

    private int getText() {
        switch (key) {
            case "chart":
                return R.string.guide_chart;
            case "search":
                return R.string.guide_search;
            case "watch":
                return R.string.guide_watch;
            default:
                return R.string.guide_dash;
        }
    }
}
