/*
 * Shows a fixed registration layout and adjusts the host activity's shared header for it. The
 * title is set; the home, overflow and info icons are hidden; the back arrow and the notification
 * area are shown. No data is loaded, and the back arrow only forwards to the activity's back
 * handling.
 */
package rs.webrest.com.screen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The broker's registration details with the regulator and the exchanges (from the Links list of
 * FragMore and FragLinks), under Main's header with a back arrow.
 */
public class FragSebiRegistration extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root's layout attributes get no container params; the fragment
        // manager attaches the view.
        return inflater.inflate(R.layout.sebi_registration, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The header views are the activity's, so setup stops if there is none.
        if (getActivity() == null) {
            return;
        }
        ((TextView) getActivity().findViewById(R.id.tvTitleMH)).setText(getString(R.string.sebi_registration));
        getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivBackMH).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.rlNotification).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivBackMH).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks after the fragment is detached or hidden are ignored.
                if (getActivity() == null || !isVisible()) {
                    return;
                }
                getActivity().onBackPressed();
            }
        });
    }
}
