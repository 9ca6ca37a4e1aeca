/*
 * Settings screen fragment. It inflates the settings layout, adjusts the host activity's shared
 * header and routes taps on the settings rows. After onCreateView, onActivityCreated updates the
 * header and calls init, which registers this fragment as the click listener for the rows. onClick
 * either pushes another fragment into flFrameMain on the back stack or opens one of the dialogs.
 * The dialog field is shared by the dialog-building methods, and each call overwrites it. Choosing
 * a language saves it to preferences and reloads a fresh FragSetting.
 */
package rs.webrest.com.screen;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;

public class FragSetting extends Fragment implements View.OnClickListener {
    private String TAG = "FragSetting";
    /**
     * Holds the switch from the notification dialog; it is assigned only when
     * createNotificationDialog runs.
     */
    private SwitchCompat SwitchCompat;
    /**
     * Refers to whichever dialog was built last: the app info, notification or language dialog.
     */
    private Dialog dialog;
    private TextView notify_status;
    /**
     * lang decides which language showAlert offers to switch to; chng_lang holds the code that the
     * alert's OK button saves.
     */
    private String lang = "", chng_lang = "";

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with a null parent, which is why the lint check is suppressed, so
        // the root's layout params from XML are not applied here; the fragment manager attaches
        // the view.
        View rv = inflater.inflate(R.layout.setting, null);

        return rv;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Guards against the fragment being detached before this callback finishes.
            if (getActivity() == null)
                return;

            ((TextView) getActivity().findViewById(R.id.tvTitleMH)).setText(getString(R.string.settings));
            // The header belongs to the activity and is shared by all screens, so each fragment
            // sets its own mix: here home and notification are shown and back, overflow and info
            // are hidden.
            getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.rlNotification).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.ivBackMH).setVisibility(View.GONE);
            getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);
            getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);
            // The fragment's view is attached by now, so init can find the row views through the
            // activity's view hierarchy.
            init();
        } catch (Exception e) {
            // Any failure in the header setup, such as a header view missing from the activity, is
            // logged instead of crashing the screen.
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including when the user comes back from a screen pushed by
        // onClick, so the keyboard left open by that screen is closed.
        StatMethod.hideKeyboard(getActivity());
    }

    public void init() {
        if (getActivity() == null)
            return;

        getActivity().findViewById(R.id.llChgPwdS).setOnClickListener(this);
        getActivity().findViewById(R.id.llMyPrfS).setOnClickListener(this);
        getActivity().findViewById(R.id.llAppInfS).setOnClickListener(this);
        getActivity().findViewById(R.id.llNotifyS).setOnClickListener(this);

        getActivity().findViewById(R.id.llAppLang).setOnClickListener(this);

        // This replaces whatever back handler an earlier screen set on the shared back button,
        // even though this screen hides that button above.
        getActivity().findViewById(R.id.ivBackMH).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

    }

    /**
     * Builds a full-width dialog pinned to the top of the screen from the appinfo layout. It shows
     * the dialog immediately and also returns it; the dialog closes on the back key or on a tap
     * outside.
     */
    private Dialog createAppInfoDialog() {
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.appinfo);

        Window window = dialog.getWindow();
        // A transparent window background lets only the layout's own drawing show, without the
        // default dialog frame.
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.TOP;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // setAttributes applies the changed gravity and size to the window.
        window.setAttributes(wlp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }

    private void showMyDialog(final String msg) {
        // Builds a single-button dialog from StatUI with the given text and shows it at once.
        new StatUI(getActivity()).createOneBtnDialog(true, msg).show();
    }

    /**
     * Builds the notification dialog the same way as the app info dialog, but centred. It wires
     * the switch so that its label follows the switch state.
     */
    private Dialog createNotificationDialog() {
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.setting_notify);

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // The views are looked up on the dialog, which only works after setContentView has been
        // called above.
        notify_status = dialog.findViewById(R.id.tvStatusNotS);

        SwitchCompat = dialog.findViewById(R.id.switchS1);

        // The listener only changes the label text; nothing is saved, so the switch and label
        // start from the layout's state each time the dialog opens.
        SwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int id = buttonView.getId();
                if (id == R.id.switchS1) {
                    if (isChecked) {
                        notify_status.setText("On");
                    } else {
                        notify_status.setText("Off");
                    }
                }
            }
        });

        // The centred full-width size set earlier only takes effect here.
        window.setAttributes(wlp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }

    /**
     * Offers to switch to the other language. chng_lang defaults to "hi" and becomes "en" only
     * when lang equals "hi" ignoring case. For example, lang "HI" gives the message "Change to
     * English" and saves "en", while any other value gives "Change to Hindi" and saves "hi".
     */
    private void showAlert() {
        chng_lang = "hi";
        String message;

        if (lang != null && lang.equalsIgnoreCase("hi")) {
            message = "Change to English";
            chng_lang = "en";
        } else
            message = "Change to Hindi";

        // Only a positive button is set, so dismissing the alert any other way leaves the
        // preference unchanged.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AppCompatAlertDialogStyle);

        builder.setTitle(null);
        builder.setMessage(message);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The chosen language code is stored under StatVar.config as both the preference
                // file name and the key.
                StatMethod.savePrefs(getActivity(), StatVar.config, StatVar.config, chng_lang);

                // Reloads a new FragSetting on the back stack so that the screen is rebuilt after
                // the change; executePendingTransactions makes the replacement happen right away,
                // not on a later frame.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, new FragSetting()).addToBackStack(null).commit(); getActivity().getSupportFragmentManager().executePendingTransactions();
            }
        });

        // The dialog field now holds the AlertDialog in place of any earlier dialog.
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (getActivity() == null)
            return;

        switch (v.getId()) {
            case R.id.llChgPwdS:
                // Every navigation case replaces the content of flFrameMain and adds the step to
                // the back stack, so the back key returns to this screen.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, new FragChangePwd()).addToBackStack(null).commit(); getActivity().getSupportFragmentManager().executePendingTransactions();
                break;

            case R.id.llMyPrfS:
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, new FragProfile()).addToBackStack(null).commit(); getActivity().getSupportFragmentManager().executePendingTransactions();
                break;

            case R.id.llAppInfS:
                // Joins four string resources, one per line, to make the app info text.
                String swr1 = getActivity().getString(R.string.soft_AR) + "\n"
                        + getActivity().getString(R.string.version_Setting) + "\n"
                        + getActivity().getString(R.string.release_AR) + "\n"
                        + getActivity().getString(R.string.app_info3);
                showMyDialog(swr1);
                break;

            case R.id.llNotifyS:
                // The returned dialog is not needed because createNotificationDialog already shows
                // it.
                createNotificationDialog();
                break;

            case R.id.llAppLang:
                showAlert();
                break;
        }
    }
}
