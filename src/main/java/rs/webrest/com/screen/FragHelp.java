/*
 * Shows the help and contact screen: it sets the shared header once the activity exists, links
 * each contact field to a dialer or mail app, and resets the header when destroyed. Every click
 * handler returns early unless the fragment is attached and visible, then starts its intent from
 * this fragment. Setup, resume and teardown each run inside a try block that logs any failure to
 * Crashlytics.
 */
package rs.webrest.com.screen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import rs.webrest.com.global.StatMethod;

public class FragHelp extends Fragment {
    private String TAG = FragHelp.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the container's layout parameters are not applied to the
        // layout's root.
        return  inflater.inflate(R.layout.help, null);

    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The header views belong to the activity, so they are looked up through it: title set to
        // help, home and notification shown, and info, back and overflow hidden.
        try {

            if (getActivity() == null) {
                return;
            }

            ((TextView) getActivity().findViewById(R.id.tvTitleMH)).setText(getString(R.string.help));

            getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.VISIBLE);

            getActivity().findViewById(R.id.rlNotification).setVisibility(View.VISIBLE);

            getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);

            getActivity().findViewById(R.id.ivBackMH).setVisibility(View.GONE);

            getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);

            // doBack on back btn
            getActivity().findViewById(R.id.ivBackMH).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() == null || !isVisible()) {
                        return;
                    }
                    getActivity().onBackPressed();
                }
            });



            // Each number opens the dialer with the number filled in; ACTION_DIAL does not place
            // the call, so no call permission is needed.
            getActivity().findViewById(R.id.tvno1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() == null || !isVisible()) {
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:1800 000 0001"));
                    startActivity(intent);
                }
            });
            getActivity().findViewById(R.id.tvno2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() == null || !isVisible()) {
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:1800 000 0002"));
                    startActivity(intent);
                }
            });
            getActivity().findViewById(R.id.tvno3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() == null || !isVisible()) {
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0000 000 0003"));
                    startActivity(intent);
                }
            });
            getActivity().findViewById(R.id.tvno4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() == null || !isVisible()) {
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0000 000 0004"));
                    startActivity(intent);
                }
            });


            // These two contact entries use the same dialer intent as the numbers above.
            getActivity().findViewById(R.id.tvContact1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() == null || !isVisible()) {
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel: 000 00000005"));
                    startActivity(intent);
                }
            });
            getActivity().findViewById(R.id.tvContact2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() == null || !isVisible()) {
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel: 000 00000006"));
                    startActivity(intent);
                }
            });
            // A mailto URI with ACTION_SENDTO limits the choice to apps that handle mail and fills
            // in the recipient.
            getActivity().findViewById(R.id.tvCustomerMail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() == null || !isVisible()) {
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:customersupport@broker.example"));
                    startActivity(intent);
                }
            });
            getActivity().findViewById(R.id.tvComplainMail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() == null || !isVisible()) {
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:grievance@broker.example"));
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            Crashlytics.logException(e);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {

            // Hides the soft keyboard each time this screen resumes.
            StatMethod.hideKeyboard(getActivity());

        } catch (Exception e) {

            Crashlytics.logException(e);
        }
    }

    @Override
    public void onDestroy() {
        try {

            // super.onDestroy runs first, inside the try, so a failure there is logged instead of
            // thrown.
            super.onDestroy();

            // Once detached there is no activity whose header could be reset.
            if (getActivity() == null) {
                return;
            }

            getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.VISIBLE);

            // Unlike on creation, the notification area is hidden here, along with the overflow,
            // back and info icons, while the home image stays visible.
            getActivity().findViewById(R.id.rlNotification).setVisibility(View.GONE);

            getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);

            getActivity().findViewById(R.id.ivBackMH).setVisibility(View.GONE);

            getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);

        } catch (Exception e) {

            Crashlytics.logException(e);

        }
    }

}
