/*
 * Builds the "more" menu screen and routes each of its rows to a destination. onActivityCreated
 * first adjusts the host activity's shared header (title and which icons show), then init wires
 * the menu rows to onClick. onClick opens an external viewer for the help document or the rate
 * page, shows a disclaimer dialog, opens the links dialog, or replaces the main container
 * flFrameMain with another fragment and adds a back-stack entry. The links dialog's rows work the
 * same way, opening FragLinksWebView with "url" and "text" arguments, an external viewer, or
 * FragSebiRegistration. The dialog field and the url, linkArguments and fragLinksWebView fields
 * are shared, and each tap overwrites them.
 */
package rs.webrest.com.screen;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.Url;

public class FragMore extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * The most recently built dialog. Each create method writes here, and the links dialog's row
     * handlers dismiss through this field, so it must still refer to the links dialog when one of
     * its rows is tapped.
     */
    private Dialog dialog;
    private String TAG = "FragMore";
    /**
     * Written by the help and rate rows in onClick and by some link rows; it holds the last
     * address opened and nothing reads it between taps.
     */
    String url = "";
    /**
     * Arguments bundle for the last FragLinksWebView opened by the link rows that use fields
     * instead of locals; a new bundle replaces it on each tap.
     */
    Bundle linkArguments;
    FragLinksWebView fragLinksWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent, so the layout's root is not attached here; the fragment manager
        // attaches the returned view to its container.
        return inflater.inflate(R.layout.more, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TextView) getActivity().findViewById(R.id.tvTitleMH)).setText(getString(R.string.more));
        getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.rlNotification).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.ivBackMH).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);
        // Runs after the header is set; init finds the menu rows through the activity, which works
        // only once this fragment's view is attached to the activity's hierarchy.
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the soft keyboard on every resume, including a return to this menu by popping the
        // back stack.
        StatMethod.hideKeyboard(getActivity());
    }

    public void init() {
        // A detached fragment has no activity to search, so the rows are left without listeners.
        if (getActivity() == null) {
            return;
        }
        // All seven rows share this fragment as their listener; onClick tells them apart by view
        // id.
        getActivity().findViewById(R.id.llAbtUsM).setOnClickListener(this);
        getActivity().findViewById(R.id.llRateUsM).setOnClickListener(this);
        getActivity().findViewById(R.id.llFeedbkM).setOnClickListener(this);
        getActivity().findViewById(R.id.lllearn).setOnClickListener(this);
        getActivity().findViewById(R.id.llcontact).setOnClickListener(this);
        getActivity().findViewById(R.id.llTCM).setOnClickListener(this);
        getActivity().findViewById(R.id.llLinkM).setOnClickListener(this);


        // Hands the tap to the activity's back handling, which pops the latest back-stack entry,
        // such as one added by a row tap on this screen.
        getActivity().findViewById(R.id.ivBackMH).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });


    }

    /**
     * Builds a dialog from rate_us anchored to the top of the screen at full width and content
     * height, stores it in the dialog field and shows it before returning, so the caller gets a
     * dialog that is already visible.
     */
    private Dialog createRateUsDialog() {
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.rate_us);

        /***** Following code is for, Dialog Size *****/
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent); //inalisasi warna diluar dialog
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.TOP;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;//rubah sesuai kebutuhan
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT; //rubah sesuai kebutuhan
        // Changes to wlp take effect only when written back to the window here.
        window.setAttributes(wlp);
        /***** End of this code is for, Dialog Size *****/

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }


    /**
     * Same as the rate dialog except the layout is comming_soon and the window is centred; it also
     * replaces the dialog field.
     */
    private Dialog createShareAppDialog() {
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.comming_soon);

        /***** Following code is for, Dialog Size *****/
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent); //inalisasi warna diluar dialog
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;//rubah sesuai kebutuhan
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT; //rubah sesuai kebutuhan
        window.setAttributes(wlp);
        /***** End of this code is for, Dialog Size *****/

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }

    /**
     * Identical to createShareAppDialog: comming_soon layout, centred, full width, cancelable,
     * shown at once and stored in the dialog field.
     */
    private Dialog createT_CDialog() {
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.comming_soon);

        /***** Following code is for, Dialog Size *****/
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent); //inalisasi warna diluar dialog
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;//rubah sesuai kebutuhan
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT; //rubah sesuai kebutuhan
        window.setAttributes(wlp);
        /***** End of this code is for, Dialog Size *****/

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }

    /**
     * Identical to createShareAppDialog as well, building a centred comming_soon dialog and
     * storing it in the dialog field.
     */
    private Dialog createFeedbackDialog() {
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.comming_soon);

        /***** Following code is for, Dialog Size *****/
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent); //inalisasi warna diluar dialog
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;//rubah sesuai kebutuhan
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT; //rubah sesuai kebutuhan
        window.setAttributes(wlp);
        /***** End of this code is for, Dialog Size *****/

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }

    /**
     * Builds the links dialog. Every row first dismisses the dialog and then navigates, and the
     * window size, cancel settings and show are applied only after all row listeners are set.
     */
    private Dialog createLinkDialog() {
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.links);


        /***** Following code is for, Dialog Size *****/
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent); //inalisasi warna diluar dialog
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;//rubah sesuai kebutuhan
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT; //rubah sesuai kebutuhan
        /***** End of this code is for, Dialog Size *****/
        dialog.findViewById(R.id.websiteL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first keeps the dialog from staying above the fragment that replaces
                // this menu.
                dialog.dismiss();
                // The address comes from string resources and goes, with the label shown by the
                // web-view screen, into the fragment's arguments under the keys "url" and "text".
                String linkUrl = getString(R.string.arUrl);
                FragLinksWebView linkFrag = new FragLinksWebView();
                Bundle args = new Bundle();
                args.putString("url", linkUrl);
                args.putString("text", "Website");
                linkFrag.setArguments(args);
                // Replacing flFrameMain and adding a back-stack entry means Back returns to this
                // menu rather than leaving the activity.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flFrameMain, linkFrag)
                        .addToBackStack(null)
                        .commit();
                // Runs the commit at once instead of on a later pass of the main thread, so the
                // new fragment is in place when the handler returns.
                getActivity().getSupportFragmentManager().executePendingTransactions();
            }
        });
        dialog.findViewById(R.id.tradeL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String linkUrl = getString(R.string.tradeXprss);

                FragLinksWebView linkFrag = new FragLinksWebView();
                Bundle args = new Bundle();
                args.putString("url", linkUrl);
                args.putString("text", "Trade X'press");
                linkFrag.setArguments(args);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flFrameMain, linkFrag)
                        .addToBackStack(null)
                        .commit();
                getActivity().getSupportFragmentManager().executePendingTransactions();

            }
        });
        dialog.findViewById(R.id.ncdexL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // This row opens its address outside the app in an external viewer instead of in
                // FragLinksWebView.
                String linkUrl = getString(R.string.ncdex_link);

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                // The viewer starts in its own task.
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If no app can handle the view intent, startActivity throws; the exception is
                // sent to crash reporting and the user sees nothing.
                try {
                    startActivity(browserIntent);
                } catch (Exception e) {
                    StatMethod.sendCrashlytics(e);
                }
            }
        });
        dialog.findViewById(R.id.nseL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String linkUrl = getString(R.string.nseUrl);
                FragLinksWebView linkFrag = new FragLinksWebView();
                Bundle args = new Bundle();
                args.putString("url", linkUrl);
                args.putString("text", "NSE");
                linkFrag.setArguments(args);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flFrameMain, linkFrag)
                        .addToBackStack(null)
                        .commit();
                getActivity().getSupportFragmentManager().executePendingTransactions();
            }
        });
        dialog.findViewById(R.id.bseL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Unlike the rows above, this row and the next two store the address, bundle and
                // fragment in the shared fields, so they still hold this tap's values until
                // another tap overwrites them.
                url = getString(R.string.bseUrl);

                fragLinksWebView = new FragLinksWebView();
                linkArguments = new Bundle();
                linkArguments.putString("url", url);
                linkArguments.putString("text", "BSE");
                fragLinksWebView.setArguments(linkArguments);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flFrameMain, fragLinksWebView)
                        .addToBackStack(null)
                        .commit();
                getActivity().getSupportFragmentManager().executePendingTransactions();

            }
        });

        dialog.findViewById(R.id.mcxL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Same field-based flow as the row above; only the string resource and the label
                // "MCX" differ.
                url = getString(R.string.mcxUrl);

                fragLinksWebView = new FragLinksWebView();
                linkArguments = new Bundle();
                linkArguments.putString("url", url);
                linkArguments.putString("text", "MCX");
                fragLinksWebView.setArguments(linkArguments);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flFrameMain, fragLinksWebView)
                        .addToBackStack(null)
                        .commit();
                getActivity().getSupportFragmentManager().executePendingTransactions();

            }
        });

        dialog.findViewById(R.id.sebiL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Same field-based flow again, with its own string resource and the label "SEBI".
                url = getString(R.string.sebiUrl);

                fragLinksWebView = new FragLinksWebView();
                linkArguments = new Bundle();
                linkArguments.putString("url", url);
                linkArguments.putString("text", "SEBI");
                fragLinksWebView.setArguments(linkArguments);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flFrameMain, fragLinksWebView)
                        .addToBackStack(null)
                        .commit();
                getActivity().getSupportFragmentManager().executePendingTransactions();

            }
        });

        dialog.findViewById(R.id.sebiRegisterL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Opens the registration fragment with no arguments, using the same
                // replace-and-back-stack pattern as the other rows.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.flFrameMain, new FragSebiRegistration())
                        .addToBackStack(null)
                        .commit();
                getActivity().getSupportFragmentManager().executePendingTransactions();
            }
        });

        // This is where the gravity, width and height set on wlp at the top of the method take
        // effect.
        window.setAttributes(wlp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }

    /**
     * Shows a one-button StatUI dialog with the given text. The dialog is held only in a local, so
     * the dialog field and the links dialog's handlers are not affected.
     */
    private void showMyDialog(String str) {
        StatUI statUI = new StatUI(getActivity());
        Dialog dialog1 = statUI.createOneBtnDialog(true, str);
        dialog1.show();
    }

    /**
     * Dispatches row taps by view id; an id not listed falls through the switch and does nothing.
     */
    @Override
    public void onClick(View v) {
        if (getActivity() == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.llFeedbkM: //Feedback
                // The help document address is built through Url.local and handed to any app that
                // can view it, so it opens outside this app.
                url=Url.local("http://broker.example/Help/MobileAppFAQ.pdf");
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // As with the links dialog, a missing handler app makes startActivity throw, and
                // the exception is only reported.
                try {
                    getActivity().startActivity(i);
                } catch (Exception e) {
                    StatMethod.sendCrashlytics(e);
                }
                break;

            case R.id.llRateUsM: //Rate us
                // The rate row opens the address from the playStoreUrl resource in an external app
                // rather than the rate_us dialog.
                url = getString(R.string.playStoreUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {

                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    StatMethod.sendCrashlytics(e);
                }
                break;

            case R.id.llLinkM: //Links
                // createLinkDialog has already shown the dialog; storing it here repeats the
                // assignment it made itself.
                dialog = createLinkDialog();
                break;

            case R.id.llAbtUsM: //About us
                FragAboutUs fragAboutUs = new FragAboutUs();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.flFrameMain, fragAboutUs)
                        .addToBackStack(null)
                        .commit();
                getActivity().getSupportFragmentManager().executePendingTransactions();
                break;

            case R.id.llTCM: //Disclaimer
                // The title is padded with leading spaces to push it toward the middle of the
                // dialog, followed by a blank line and the disclaimer body, giving for example "
                // Title\n\nBody".
                String str = "               " + getActivity().getString(R.string.title_disclaimer) + "\n\n" +
                        getActivity().getString(R.string.dis_calm);
                showMyDialog(str);
                break;

            case R.id.llcontact://contact
                // The contact and learn rows open FragHelp and FragHelpWebView in the main
                // container with a back-stack entry and no arguments.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flFrameMain, new FragHelp())
                        .addToBackStack(null)
                        .commit();
                getActivity().getSupportFragmentManager().executePendingTransactions();
                break;

            case R.id.lllearn://learn
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flFrameMain, new FragHelpWebView())
                        .addToBackStack(null)
                        .commit();
                getActivity().getSupportFragmentManager().executePendingTransactions();
                break;
        }
    }

    /**
     * Reacts only to switchS1, toasting "checked" joined directly to the new state, for example
     * "checkedtrue" or "checkedfalse".
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switchS1:
                Toast.makeText(getActivity(), "checked" + isChecked, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
