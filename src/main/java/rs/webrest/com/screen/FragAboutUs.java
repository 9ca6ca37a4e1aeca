/*
 * Shows a fixed About Us layout and reshapes the host activity's shared header for it. The title
 * is set; the home image, overflow and info icons are hidden; the back arrow and the notification
 * area are shown. The back arrow forwards to the activity's back handling, and the version line is
 * filled from the build configuration.
 */
package rs.webrest.com.screen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * About Us (from FragMore and FragSettings): the app, its version and the broker, under Main's
 * header with a back arrow.
 */
public class FragAboutUs extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root's layout attributes get no container params here; the
        // fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.about_us, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The header views belong to the activity, so nothing is set up while the fragment has
        // none.
        if (getActivity() == null) {
            return;
        }
        ((TextView) getActivity().findViewById(R.id.tvTitleMH)).setText(getString(R.string.about_us));
        getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivBackMH).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.rlNotification).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivBackMH).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive after the fragment is detached or hidden are ignored.
                if (getActivity() == null || !isVisible()) {
                    return;
                }
                getActivity().onBackPressed();
            }
        });

        ((TextView) getActivity().findViewById(R.id.tvVersionAU)).setText("Version " + BuildConfig.VERSION_NAME);
    }
}
