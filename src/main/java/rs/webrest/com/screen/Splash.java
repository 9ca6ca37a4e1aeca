/*
 * Launch screen that runs a version check and then routes to login or to an update dialog. init
 * starts the check through SplashP and, without waiting, copies any notification extras from the
 * launching intent into preferences. SplashP reports back through the SplashI callbacks. error and
 * any non-STVC status go to login, while STVC opens the update dialog unless the update is
 * optional and was postponed today. The postponement is a ddMMyyyy date stored under updateLater;
 * the LATER button writes it and the NOW button clears it.
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.webrest.com.getset.GetSetSectorIndexMaster;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.JsonReader;

public class Splash extends Activity implements SplashP.SplashI {
    private String TAG = "screen.Splash";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        init();
    }

    private void init() {
        // Starts the version check; the SplashI callbacks below decide where the screen goes next.
        new SplashP(this, this).checkVersionOld();
        gotoSplashNew();

    }

    private void gotoSplashNew() {
        try {
            // Runs only when the launch intent carries the research notification extra. Its query,
            // screen number (default 5) and extra id (default -1) are then saved to preferences
            // under their own keys.
            if (getIntent().hasExtra(StatVar.researchNotiPref)) {
                Bundle intentExtras = getIntent().getExtras();
                String query = intentExtras.getString(StatVar.researchNotiPref, "");
                int screenNo = intentExtras.getInt(StatVar.screenTracker, 5);
                int additionalId = intentExtras.getInt(StatVar.researchNotiPref1, -1);
                StatMethod.savePrefs(this.getApplicationContext(), StatVar.researchNotiPref, StatVar.researchNotiPref, query);
                StatMethod.saveIntPrefs(this.getApplicationContext(), StatVar.screenTracker, StatVar.screenTracker, screenNo);
                StatMethod.saveIntPrefs(this.getApplicationContext(), StatVar.researchNotiPref1, StatVar.researchNotiPref1, additionalId);
            }
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    private void goToLogin() {
        // Posted to the UI thread so it works from any caller. finish removes the splash from the
        // back stack, and the slide animation is applied after Login_New1 is started.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(Splash.this, Login_New1.class));
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }
        });

    }

    @Override
    public void error() {
        try {
            goToLogin();
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    /**
     * Today's date as ddMMyyyy in the English locale, so the string compared in
     * isOptionalDialogReq has a fixed digit form.
     */
    private String getCurrDate() {
        Date currentTime = Calendar.getInstance().getTime();
        DateFormat dateFormat = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
        return dateFormat.format(currentTime);
    }

    /**
     * True only when an updateLater date is stored and equals today's date string. A date saved on
     * an earlier day no longer matches, so the optional dialog shows again.
     */
    private boolean isOptionalDialogReq() {
        boolean isPrefExist = false;

        isPrefExist = StatMethod.hasPrefKey(this, StatVar.updateLater,StatVar.updateLater);

        if (isPrefExist) {
            String updateLaterDate = StatMethod.getStrPref(this, StatVar.updateLater, StatVar.updateLater);
            String currDateStr = getCurrDate();
            if (!updateLaterDate.equals(currDateStr)) {
                isPrefExist = false;
            }
        }
        return isPrefExist;
    }

    @Override
    public void successVersion(JSONObject result) {

        try {
            // STVC means an update is offered. With Flag OPT and a postponement made today the
            // user goes straight to login; otherwise the update dialog is shown. A missing Status
            // throws, and the catch routes to login.
            if (result.getString("Status").equalsIgnoreCase("STVC")) {
                //go to play store
                String flag = "";
                boolean isOpt = false;
                if (result.has("Flag")) {
                    flag = result.getString("Flag");
                    if (flag.equalsIgnoreCase("OPT"))
                        isOpt = true;
                }
                if (isOptionalDialogReq() && isOpt) {
                    goToLogin();
                } else {
                    goToPlaystore(result);
                }
            } else {
                goToLogin();
            }
        } catch (Exception e) {
            try {
                goToLogin();
                StatMethod.sendCrashlytics(e);
            } catch (Exception ex) {
                StatMethod.sendCrashlytics(ex);
            }
        }
    }

    /**
     * Same decision as successVersion, but LoginId and the masters are loaded after navigation has
     * been posted. A missing Status still ends in goToLogin through the catch.
     */
    @Override
    public void successVersionOld(JSONObject result) {

        try {
            if (result.getString("Status").equalsIgnoreCase("STVC")) {
                //go to play store
                String flag = "";
                boolean isOpt = false;
                if (result.has("Flag")) {
                    flag = result.getString("Flag");
                    if (flag.equalsIgnoreCase("OPT"))
                        isOpt = true;
                }
                if (isOptionalDialogReq() && isOpt) {
                    goToLogin();
                } else {
                    goToPlaystore(result);
                }
            } else {
                goToLogin();
            }
            // If LoginId is missing, the exception skips fetchAllMasters, but the navigation
            // already chosen above is unaffected.
            try {
                StatVar.fileName = result.getString("LoginId").trim();
                fetchAllMasters(result);
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
        } catch (Exception e) {
            try {
                goToLogin();
                StatMethod.sendCrashlytics(e);
            } catch (Exception ex) {
                StatMethod.sendCrashlytics(ex);
            }
        }
    }

    /**
     * Element 3 of MstData is parsed as the sector and index master, saved as index ids and handed
     * to the application. The whole MstData array then fills the ESI_Master, whose list is built
     * for the exchanges below before the master is stored back. An exception stops the remaining
     * steps and is reported.
     */
    private void fetchAllMasters(JSONObject response) {
        try {
            JSONArray mstArray = response.getJSONArray("MstData");
            JSONArray three = mstArray.getJSONArray(3);
            JsonReader reader = new JsonReader();
            ArrayList<GetSetSectorIndexMaster> list = reader.fetchSectorIndexMaster(three.toString());
            //save in prefs
            saveIndexArray(list);
            ESI_Master master = ((MyApplication) this.getApplication()).getMaster();

            (((MyApplication) this.getApplication())).setsList(list);

            master = new JsonReader().esiMaster(master, mstArray);
            ArrayList<String> exch = new ArrayList<>();
            exch.add("NSE");
            exch.add("NFO");
            exch.add("BSE");
            exch.add("CDS");
            exch.add("MCXSXFO");
            exch.add("MCXSXOP");
            exch.add("NCDEX");
            exch.add("NCDEXOP");
            master.createESIList(exch);
            (((MyApplication) this.getApplication())).setMaster(master);

        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    /**
     * Collects the index ids of NIFTY 50, NIFTY BANK and SENSEX (names compared in lower case),
     * prepending each one, then appends 50. With ids 13 and 25 met in that order, iArray goes from
     * "" to "13," to "25,13," and is saved as "25,13,50"; with no match it is just "50".
     */
    private void saveIndexArray(ArrayList<GetSetSectorIndexMaster> list) {
        String iArray = "";
        for (GetSetSectorIndexMaster masterObj : list) {
            String name = masterObj.getName().toLowerCase();
            if (name.equals("nifty 50") || name.equals("nifty bank") || name.equals("sensex")) {
                iArray = masterObj.getIndexSecId() + "," + iArray;
            }
        }
        iArray += "50";
        StatMethod.savePrefs(this, StatVar.iArray_Pref, StatVar.iArray_Pref, iArray);
    }

    /**
     * Shows an update dialog filled from UpdatedVersion, ReleaseDate and Description. NOW always
     * appears. LATER is added only for an optional update not yet postponed today, so a forced
     * update offers no way to continue to login.
     */
    private void goToPlaystore(final JSONObject result) {
        String flag = "";
        boolean isOpt = false;
        boolean isOptionalDialogreq = false;
        try {
            if (result.has("Flag")) {
                flag = result.getString("Flag");
                if (flag.equalsIgnoreCase("OPT"))
                    isOpt = true;
            }
            isOptionalDialogreq = isOptionalDialogReq();
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        AlertDialog.Builder builder1 = new AlertDialog.Builder(Splash.this, R.style.AppCompatAlertDialogStyle);

        builder1.setPositiveButton(
                "NOW",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final String appPackageName = "rs.webrest.ar";
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                    + appPackageName));
                            // Launches the store page in a new, cleared task and finishes the
                            // splash. If the first launch throws, the same intent is tried once
                            // more and both errors are reported.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                    + appPackageName));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            try {
                                startActivity(intent);
                            } catch (Exception ex) {
                                StatMethod.sendCrashlytics(ex);
                            }
                            finish();
                            StatMethod.sendCrashlytics(e);
                        }

                        // Clearing the postponement means the next optional update prompt offers
                        // LATER again.
                        if (StatMethod.hasPrefKey(Splash.this, StatVar.updateLater, StatVar.updateLater)) {
                            StatMethod.removePrefs(Splash.this, StatVar.updateLater, StatVar.updateLater);
                        }
                    }
                });

        if (isOpt && !isOptionalDialogreq) {
            builder1.setNegativeButton(
                    "LATER",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Stores today's date so that, until the date changes, successVersion
                            // and successVersionOld skip the optional dialog and go to login.
                            StatMethod.savePrefs(Splash.this, StatVar.updateLater, StatVar.updateLater, getCurrDate());
                            goToLogin();
                            dialog.dismiss();
                        }
                    });

        }
        AlertDialog alert = builder1.create();
        // Neither back nor a touch outside closes the dialog, so its buttons are the only way out.
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = alert.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_version, null);

        try {
            TextView tvAppVer = view.findViewById(R.id.tvVerValDV);
            TextView tvAppReleaseDate = view.findViewById(R.id.tvRelDateDV);
            TextView tvNews = view.findViewById(R.id.tvUpdateTextDV);

            // Each key is read in turn. A missing one throws, leaving that field and the later
            // ones unset, and the dialog is still shown.
            tvAppVer.setText(result.getString("UpdatedVersion"));
            tvAppReleaseDate.setText(result.getString("ReleaseDate"));
            tvNews.setText(result.getString("Description"));

        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }

        alert.setView(view);
        alert.show();
    }

    private void waitThread(long time) {
    }

}
