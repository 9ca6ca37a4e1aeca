/*
 * Second settings screen. It sets the header title, wires the settings rows to onClick and ties a
 * switch to a string preference. The switch starts checked when the saved value equals "true"
 * ignoring case. Toggling the switch writes "true" or "false" back, and turning it off also shows
 * a warning. onClick pushes the matching fragment into flFrameMain on the back stack. The rate-us
 * row opens FragLinksWebView with a title and the Play Store URL as arguments.
 */
package rs.webrest.com.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;

public class FragSettings extends Fragment implements View.OnClickListener {

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated without a parent, which matches the suppressed InflateParams lint
        // warning.
        return inflater.inflate(R.layout.settings, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((TextView) getActivity().findViewById(R.id.tvTitleMH)).setText(getString(R.string.settings));
        getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivHomeDashM).setVisibility(View.VISIBLE);

        init();
    }

    private void init() {
        if (getActivity() == null)
            return;

        Activity activity = getActivity();

        activity.findViewById(R.id.tvChngPwdS).setOnClickListener(this);
        activity.findViewById(R.id.tvRateUsS).setOnClickListener(this);
        activity.findViewById(R.id.tvProfile).setOnClickListener(this);
        activity.findViewById(R.id.aboutUS).setOnClickListener(this);
        activity.findViewById(R.id.linksS).setOnClickListener(this);
        activity.findViewById(R.id.tvPrefS).setOnClickListener(this);

        // The switch is found through the activity's views, like the rows, so it must be part of
        // the attached layout.
        final SwitchCompat SwitchCompat = activity.findViewById(R.id.switchS);

        // Reads the flag stored under StatVar.saveData, which is used as both the preference file
        // name and the key.
        String value = StatMethod.getStrPref(getActivity(), StatVar.saveData, StatVar.saveData);

        // "true", "TRUE" or "True" leave the switch checked; any other stored value leaves it
        // unchecked.
        if (value.equalsIgnoreCase("true"))
            SwitchCompat.setChecked(true);
        else
            SwitchCompat.setChecked(false);

        // The listener is attached only after the initial setChecked, so restoring the saved state
        // neither writes the preference nor shows the warning.
        SwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String value = "";

                if (isChecked)
                    value = "true";
                else {
                    // The warning dialog does not block, so the value "false" is saved straight
                    // away, whatever the user does with the dialog.
                    showWarning();
                    value = "false";
                }

                // The value is written to the same file and key that init reads, so the switch
                // shows the last saved state the next time the screen opens.
                StatMethod.savePrefs(getActivity(), StatVar.saveData, StatVar.saveData, value);
            }
        });
    }

    private void showWarning() {
        new StatUI(getActivity()).createOneBtnDialog(true, getString(R.string.warning)).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvChngPwdS:
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, new FragChangePwd()).addToBackStack(null).commit(); getActivity().getSupportFragmentManager().executePendingTransactions();
                break;

            case R.id.tvProfile:
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, new FragMyProfile()).addToBackStack(null).commit(); getActivity().getSupportFragmentManager().executePendingTransactions();
                break;

            case R.id.linksS:
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, new FragLinks()).addToBackStack(null).commit(); getActivity().getSupportFragmentManager().executePendingTransactions();
                break;

            case R.id.aboutUS:
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, new FragAboutUs()).addToBackStack(null).commit(); getActivity().getSupportFragmentManager().executePendingTransactions();
                break;

            case R.id.tvPrefS:
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, new FragPreferences()).addToBackStack(null).commit(); getActivity().getSupportFragmentManager().executePendingTransactions();
                break;

            case R.id.tvRateUsS:
                // Rate-us opens the Play Store page inside the app's web view screen, not in an
                // external app.
                FragLinksWebView fragLinksWebView = new FragLinksWebView();
                Bundle bundle = new Bundle();
                // The title goes under "text" and the page address under "url" in the argument
                // bundle.
                bundle.putString("text", "Google Play Store");
                bundle.putString("url", getString(R.string.playStoreUrl));
                fragLinksWebView.setArguments(bundle);

                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, fragLinksWebView).addToBackStack(null).commit();
                // Runs the replacement at once so the web view fragment is in place before this
                // handler returns.
                getActivity().getSupportFragmentManager().executePendingTransactions();
                break;
        }
    }
}
