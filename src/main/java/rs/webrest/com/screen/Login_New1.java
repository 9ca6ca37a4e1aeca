/*
 * Runs the sign-in screen for clients, who enter an id, a password and a PAN or date of birth, and
 * for guests, who register a mobile number and confirm it by OTP. Client submits reach
 * callIfInitalKeyNeeded, which hands the credentials to the LoginP presenter. Its replies arrive
 * through the success and error callbacks here, which move the form through password, secure-image
 * and question steps, store session values in preferences and open Main. Guests go through
 * callSimplifiedLogin, an OTP countdown, an SMS receiver and validateOTP. The loading dialog,
 * userID, the lazily built presenters and the current submit listener are shared state that each
 * step reads or replaces.
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.webrest.com.Presenter.LoginP;
import rs.webrest.com.Presenter.LoginQAP;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.cryto.Crypto;
import rs.webrest.com.cryto.RSA;
import rs.webrest.com.custom.FontCache;
import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.custom.RSAKeyPair;
import rs.webrest.com.getset.GetSetDataKey;
import rs.webrest.com.getset.GetSetPortComm;
import rs.webrest.com.getset.GetSetPortCurr;
import rs.webrest.com.getset.GetSetPortDeri;
import rs.webrest.com.getset.GetSetPortfolio;
import rs.webrest.com.getset.GetSetSectorIndexMaster;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VRObjectString;
import rs.webrest.com.global.VolleyRequestJsonObject;
import rs.webrest.com.global.VolleyStringRequestJobject;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.FBEvents;
import rs.webrest.com.utility.GCMRegister;
import rs.webrest.com.utility.JsonReader;
import rs.webrest.com.utility.RequestHeader;

/**
 * Login screen for client and guest users.
 * After a successful login it opens Main.
 */

public class Login_New1 extends Activity implements View.OnClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback,
        LoginP.LoginI, LoginQAP.LoginQAI {

    /**
     * Not bound by ButterKnife like the icons below. init looks it up, and onResume looks it up
     * again only if it is still null before clearing it, so a user coming back to this screen
     * always has to retype the password.
     */
    EditText etPassword;
    /**
     * Eye icons for the password field. Clicking iveyehide unmasks the text and swaps to
     * iveyeshow; clicking iveyeshow masks it again and swaps back. init clicks iveyeshow once, so
     * the field starts masked with iveyehide visible.
     */
    @BindView(R.id.iveyehide)
    ImageView iveyehide;
    @BindView(R.id.iveyeshow)
    ImageView iveyeshow;
    /**
     * The same eye-icon pair for the PAN or date-of-birth field, also put in the masked state by a
     * click from init.
     */
    @BindView(R.id.iveyehidePan)
    ImageView iveyehidePan;
    @BindView(R.id.iveyeshowPan)
    ImageView iveyeshowPan;
    /**
     * Filled in onCreate from a string resource, so ButterKnife.bind must have run first.
     */
    @BindView(R.id.tvversionnumber)
    TextView tvversionnumber;
    /**
     * Request code for the phone-state step. onRequestPermissionsResult and requestPermission both
     * act only when they receive this value.
     */
    private static final int PHONE_STATE = 1000;
    /**
     * Request code passed to requestPermission when the guest OTP step starts; requestPermission
     * has no branch for this value.
     */
    private static final int READ_SMS = 1001;
    /**
     * Log tag. It is also set as the tag of every request added through addToRequestQueue.
     */
    private String TAG = "screen.New_Login";
    /**
     * One loading dialog shared by all steps. The client path creates it before calling LoginP,
     * and many callbacks call dismiss or show on it without a null check, so it must exist by
     * then. The guest path sets it to null after each response, and callSimplifiedLogin builds a
     * new one only when it is null.
     */
    private Dialog dialogLoad;
    /**
     * Child 0 holds the client form and child 1 the guest form. The two tab handlers and the
     * simplified-login reply pick which child is shown.
     */
    private ViewSwitcher viewSwitcher;
    private EditText etNumber, etCountryCode;
    /**
     * number is the guest's mobile as typed. checkMobileNumber reads it, and it is later used for
     * the simplified login, the saved preference and the resend request. countryCode falls back to
     * +91 when its field is empty.
     */
    private String number = "", countryCode = "+91";
    /**
     * The same button first generates and later validates the OTP; its label decides which, as the
     * listener in init shows.
     */
    private Button btnGenerateOTP;
    private Button btnResendOTP;
    /**
     * Portfolio holders that are only set to null in makePortfolioBlank, so that the saved copies
     * are overwritten.
     */
    private ArrayList<GetSetPortfolio> listEQ;
    private List<GetSetPortDeri> listDeri;
    private List<GetSetPortComm> listComm;
    private List<GetSetPortCurr> listCurr;
    /**
     * Private half of the key pair made by generatePublicPrivate on a worker thread. NormalLogin
     * decrypts its reply with this key, and the question steps store it as PEM text.
     */
    private PrivateKey privateKey;
    /**
     * userID starts as the trimmed login field in callIfInitalKeyNeeded and is replaced by the
     * LoginId of every simplified-login reply. panDob is saved to preferences only after a
     * successful default login.
     */
    private String userID = "", panDob = "";

    /**
     * Set when the preference key rs.webrest.ar is missing; gotoMain then adds the showguide extra
     * to the Main intent.
     */
    private boolean isFirstLogin = false;
    /**
     * OTP countdown in milliseconds. startTimer adds 1000 per second until time reaches maxTime,
     * so 60000 gives a 60-second wait before the resend button appears.
     */
    private long time = 0;
    private long maxTime = 60000;
    private Button submit;
    private EditText etLogin, etPANDOB;
    private TextView tvLogin, tvClientL, tvGuestL, tvlink;
    private LinearLayout llClientL, llGuestL;
    private TextView tvOpenAccount;
    /**
     * imgBitmap keeps the downloaded images in server order, so position i fills image view i.
     * mapper links each non-null bitmap object to its server image index, so the bitmap in the
     * picked view can be turned back into that index.
     */
    private ArrayList<Bitmap> imgBitmap;
    private HashMap<Bitmap, String> mapper;
    /**
     * Position 0 to 4 of the checked image box, or -1 when none is checked; OnCheckClick keeps it
     * in step with the boxes.
     */
    private int checkPos = -1;
    /**
     * Server public key and instance count from InitialKey. The count is appended to the encoded
     * id that later requests send as jsessionid.
     */
    private String initialKey, tomcatCount;
    /**
     * Created on first use by whichever step needs it and then reused, so the same presenter keeps
     * the values given to updateValues.
     */
    LoginP loginP;
    private LoginQAP loginQAP;
    /**
     * Written by the download thread in callAllImagesUrl for each image it fetches.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_new);
        // Binds the annotated views. It must come before any use of tvversionnumber or the eye
        // icons.
        ButterKnife.bind(Login_New1.this);
        tvversionnumber.setText(getString(R.string.version_AR));
        // The powered-by strip opens the address from a string resource in whatever app handles
        // ACTION_VIEW.
        findViewById(R.id.llPoweredLN).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.rupeeUrl)));
                startActivity(intent);
            }
        });
        // init wires up the forms and restores saved values once the layout is in place.
        init();
    }

    /**
     * initialize all the views, and get's login id from previous session and set
     */
    private void init() {
        // Views are looked up by id here because only the version text and the eye icons are bound
        // by ButterKnife.
        tvClientL = (TextView) findViewById(R.id.tvClientL);
        tvGuestL = (TextView) findViewById(R.id.tvGuestL);
        tvlink = (TextView) findViewById(R.id.tvlink);
        llClientL = (LinearLayout) findViewById(R.id.llClientL);
        llGuestL = (LinearLayout) findViewById(R.id.llGuestL);
        viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcherL);
        btnGenerateOTP = (Button) findViewById(R.id.btnGenerateOTPLN);
        btnResendOTP = (Button) findViewById(R.id.btnResendOTPLN);
        tvOpenAccount = (TextView) findViewById(R.id.tvOpenAccount);
        // Clears the saved portfolio preference each time the screen is built, so a value from an
        // earlier session does not carry over.
        StatMethod.savePrefs(this, StatVar.portfol,
                StatVar.portfol, "");

        // Opens the in-app web screen with a title extra and the account-opening address in the
        // bundle.
        tvOpenAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Login_New1.this, OpenAccountEnableOnline.class);
                Bundle bundle = new Bundle();
                intent.putExtra("text", "OPEN AN ACCOUNT");
                bundle.putString("url", "https://www.broker.example/TradeMobiApp/itrademobi");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Dispatches on the button's label. While the label still reads Generate OTP (case
        // ignored), the mobile number is checked. Once callSimplifiedLogin has set the label to
        // the validate_otp string, the click validates the entered OTP instead. Changing either
        // label text changes this dispatch.
        findViewById(R.id.btnGenerateOTPLN).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnGenerateOTP.getText().toString().equalsIgnoreCase("Generate OTP"))
                    checkMobileNumber();
                else
                    checkOTP();
            }
        });

        // makePortfolioBlank catches its own errors; this outer catch only reports anything that
        // escapes.
        try {
            makePortfolioBlank();
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }

        // Client tab. It underlines the tab, marks tvClientL selected and shows the client form.
        // requestPermission reads that selected state to choose between the client and guest
        // flows.
        llClientL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.viewClientL).
                        setBackgroundColor(ContextCompat.getColor(Login_New1.this, R.color.green_btn));
                findViewById(R.id.viewGuestL).
                        setBackgroundColor(ContextCompat.getColor(Login_New1.this, R.color.transparent));
                tvClientL.setSelected(true);
                tvGuestL.setSelected(false);
                viewSwitcher.setDisplayedChild(0);
            }
        });

        // Guest tab. etNumber and etCountryCode are looked up only here, so checkMobileNumber and
        // the guest branch of the simplified-login reply depend on this tab having been opened
        // first.
        llGuestL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.viewClientL).
                        setBackgroundColor(ContextCompat.getColor(Login_New1.this, R.color.transparent));
                findViewById(R.id.viewGuestL).
                        setBackgroundColor(ContextCompat.getColor(Login_New1.this, R.color.green_btn));
                etNumber = (EditText) findViewById(R.id.etNumberLN);
                etCountryCode = (EditText) findViewById(R.id.etCountryCodeLN);
                etCountryCode.clearFocus();
                etNumber.requestFocus();
                tvClientL.setSelected(false);
                tvGuestL.setSelected(true);

                // A key that exists but holds an empty string counts as missing, which is why the
                // saved values are read back and checked below.
                boolean isGuest = StatMethod.hasPrefKey(Login_New1.this,
                        StatVar.guestID_Pref ,StatVar.guestID_Pref );
                boolean isMob = StatMethod.hasPrefKey(Login_New1.this,
                        StatVar.mobileNum_Pref , StatVar.mobileNum_Pref);

                if (isGuest) {
                    String data = StatMethod.getStrPref(Login_New1.this,
                            StatVar.guestID_Pref ,StatVar.guestID_Pref );
                    isGuest = (data == null || data.equals("")) ? false : true;
                }
                if (isMob) {
                    String data = StatMethod.getStrPref(Login_New1.this,
                            StatVar.mobileNum_Pref , StatVar.mobileNum_Pref);
                    isMob = (data == null || data.equals("")) ? false : true;
                }

                // When both a guest id and a mobile number are saved, the guest is logged in
                // straight away; otherwise the number form is shown.
                if (isMob && isGuest)
                    callSimplifiedLogin("G", false);
                else
                    viewSwitcher.setDisplayedChild(1);
            }
        });

        // Selects the client tab at start-up. This click does not touch the fields looked up
        // below, so the order is harmless.
        llClientL.performClick();

        etLogin = (EditText) findViewById(R.id.etLoginIDL);
        etPassword = (EditText) findViewById(R.id.etPwdL);
        etPANDOB = (EditText) findViewById(R.id.etDobPanL);
        tvLogin = (TextView) findViewById(R.id.tvUserIDL);

        // Upper-cases input and caps it at 10 characters, which is enough for a date typed as
        // DD/MM/YYYY including the slashes OnTextChangePan adds.
        etPANDOB.setFilters(new InputFilter[]{new InputFilter.AllCaps(),
                new InputFilter.LengthFilter(10)});
        etPANDOB.addTextChangedListener(new OnTextChangePan());

        // Restores the last login id saved after a successful login and moves focus to the
        // password. Without a saved id, focus goes to the id field.
        if (StatMethod.hasPrefKey(this, StatVar.loginID_Pref , StatVar.loginID_Pref)) {
            etLogin.setText(StatMethod.getStrPref(this,
                    StatVar.loginID_Pref , StatVar.loginID_Pref));
            etPassword.requestFocus();
        } else {
            etLogin.requestFocus();
        }

        // Restores the PAN or date of birth saved by successDefaultLogin.
        if (StatMethod.hasPrefKey(this, StatVar.panID_pref , StatVar.panID_pref)) {
            etPANDOB.setText(StatMethod.getStrPref(this,
                    StatVar.panID_pref , StatVar.panID_pref));
        }

        StatMethod.disableCopyPasteET(etLogin);
        StatMethod.disableCopyPasteET(etPassword);
        StatMethod.disableCopyPasteET(etPANDOB);
        // setFilters replaces the field's filter list, so upper-casing becomes the login id's only
        // filter. The selection then puts the cursor after the restored id.
        etLogin.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        etLogin.setSelection(etLogin.getText().toString().trim().length());

        // Starts out bound to onClick's validate branch. Later steps replace this listener with
        // their own, and the clear button puts this one back.
        submit = (Button) findViewById(R.id.btnValidateL);
        submit.setOnClickListener(this);

        findViewById(R.id.ibClearL).setOnClickListener(this);
        findViewById(R.id.tvForgotPwdL).setOnClickListener(this);
        findViewById(R.id.tvUnblockL).setOnClickListener(this);
        findViewById(R.id.tvResetAuthL).setOnClickListener(this);
        tvlink.setOnClickListener(this);
        iveyehide.setOnClickListener(this);
        iveyeshow.setOnClickListener(this);
        iveyeshowPan.setOnClickListener(this);
        iveyehidePan.setOnClickListener(this);

        // Each click runs the masking branch in onClick, so both secret fields start hidden.
        iveyeshow.performClick();
        iveyeshowPan.performClick();
    }

    /**
     * clears the saved portfolio lists
     */
    private void makePortfolioBlank() {
        try {
            // The four holders are set to null first and then saved, so each stored list is
            // overwritten with whatever StatMethod writes for null under its category name.
            listEQ = null;
            listDeri = null;
            listComm = null;
            listCurr = null;
            StatMethod.savePortEquityList(this,
                    listEQ, "Equity");
            StatMethod.savePortDeriList(this,
                    listDeri, "Derivative");
            StatMethod.savePortCommList(this,
                    listComm, "Commodity");
            StatMethod.savePortCurrList(this,
                    listCurr, "Currency");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Counts as granted only when exactly one result came back and it is PERMISSION_GRANTED.
        // An empty result array, as from a cancelled request, counts as denied.
        boolean isGranted = (grantResults.length == 1 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) ? true : false;

        // When a phone-state request is granted, the device id, build and model are saved for
        // later requests and the client login continues, whichever tab is showing.
        if (requestCode == PHONE_STATE && isGranted) {
            String imei = StatMethod.getIMEIno(this);
            String build = StatMethod.getBuild();
            String model = StatMethod.getModel();

            StatMethod.savePrefs(this, StatVar.imei_Pref, StatVar.imei_Pref, imei);
            StatMethod.savePrefs(this, StatVar.build_Pref, StatVar.build_Pref, build);
            StatMethod.savePrefs(this, StatVar.model_Pref, StatVar.model_Pref, model);

            dialogLoad = new StatUI(this).createLoadingDialog(getString(R.string.stdLoad), "");
            dialogLoad.show();
            callIfInitalKeyNeeded();
        }
    }

    /**
     * saves the device details and continues the login;
     * no runtime permission is requested here
     *
     * @param permission we have 2 permission Phone, SMS
     * @param requestID  OTP / Login
     */
    private void requestPermission(String permission, int requestID) {
        // Only PHONE_STATE does anything here. Device details are collected straight away, and
        // then the selected tab decides whether the client key exchange or the guest simplified
        // login runs.
        if (requestID == PHONE_STATE) {
            String imei = StatMethod.getIMEIno(this);
            String build = StatMethod.getBuild();
            String model = StatMethod.getModel();

            StatMethod.savePrefs(this, StatVar.imei_Pref, StatVar.imei_Pref, imei);
            StatMethod.savePrefs(this, StatVar.build_Pref, StatVar.build_Pref, build);
            StatMethod.savePrefs(this, StatVar.model_Pref, StatVar.model_Pref, model);
            // The client flow needs a loading dialog before LoginP is called, because its
            // callbacks dismiss it. The guest call builds its own dialog when none exists.
            if (tvClientL.isSelected()) {
                dialogLoad = new StatUI(this).createLoadingDialog(getString(R.string.stdLoad), "");
                dialogLoad.show();
                callIfInitalKeyNeeded();
            } else {
                callSimplifiedLogin("G", false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers a resume before init has assigned the field. Clearing it on every
        // resume means a return from a help or question screen starts with an empty password.
        if (etPassword == null)
            etPassword = (EditText) findViewById(R.id.etPwdL);
        etPassword.setText("");
    }

    @Override
    public void onClick(View v) {
        // Every branch runs inside one try, so a failing view lookup or font load is reported
        // instead of crashing the screen.
        try {
            String login, password, panDob;
            switch (v.getId()) {

                case R.id.btnValidateL:

                    // The three fields are checked in the order id, password, PAN or DOB. The
                    // first empty one shows its own message and stops the submit.
                    login = etLogin.getText().toString().trim();
                    password = etPassword.getText().toString().trim();
                    panDob = etPANDOB.getText().toString().trim();

                    if (login.equals("")) {
                        showError("Please enter userID !");
                        return;
                    }

                    if (password.equals("")) {
                        showError("Please enter password !");
                        return;
                    }

                    if (panDob.equals("")) {
                        showError("Please enter PAN or DOB !");
                        return;
                    }

                    // Without a saved gcmRegister value, the request goes through
                    // requestPermission, which first stores device details and then continues the
                    // login itself. With a saved value, the loader is shown and the key exchange
                    // starts here.
                    if (!StatMethod.hasPrefKey(this, StatVar.gcmRegister , StatVar.gcmRegister)) {
                        requestPermission(StatVar.PHONE_PERM, PHONE_STATE);
                        return;
                    }

                    dialogLoad = new StatUI(this).createLoadingDialog(getString(R.string.stdLoad), "");
                    dialogLoad.show();

                    callIfInitalKeyNeeded();

                    break;

                case R.id.ibClearL:
                    // Clear button. It returns the client form to its first state: the id editable
                    // again, the read-only id and image rows hidden, the password emptied, the
                    // label back to validate and all five image boxes unchecked.
                    showLoginEt(true);
                    showLoginTv(false);
                    findViewById(R.id.llIV5L).setVisibility(View.GONE);
                    findViewById(R.id.llImagesL).setVisibility(View.GONE);
                    etLogin.requestFocus();
                    etLogin.setSelection(etLogin.getText().toString().trim().length());
                    etPassword.setText("");
                    etPANDOB.setSelection(etPANDOB.getText().toString().trim().length());
                    submit.setText(getString(R.string.validate_caps));
                    submit.setEnabled(true);
                    ((CheckBox) findViewById(R.id.check1L)).setChecked(false);
                    ((CheckBox) findViewById(R.id.check2L)).setChecked(false);
                    ((CheckBox) findViewById(R.id.check3L)).setChecked(false);
                    ((CheckBox) findViewById(R.id.check4L)).setChecked(false);
                    ((CheckBox) findViewById(R.id.check5L)).setChecked(false);
                    // Rebinds the submit button to onClick, undoing whatever listener the password
                    // or image step installed.
                    submit.setOnClickListener(this);
                    break;

                case R.id.tvForgotPwdL:
                    // resetPage runs first so the form is back in its first state when the user
                    // returns. The three help links differ only in the action string set on the
                    // intent.
                    resetPage();
                    startActivity(new Intent(this, Login_Help.class).setAction("forgot"));
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                case R.id.tvUnblockL:
                    resetPage();
                    startActivity(new Intent(this, Login_Help.class).setAction("unblock"));
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                case R.id.tvResetAuthL:
                    resetPage();
                    startActivity(new Intent(this, Login_Help.class).setAction("reset"));
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                case R.id.tvlink:
                    // Opens the in-app web screen for enabling online access, with the address
                    // taken from a string resource.
                    Intent intent = new Intent(this, OpenAccountEnableOnline.class);
                    Bundle bundle = new Bundle();
                    intent.putExtra("text", "ENABLE ONLINE");
                    bundle.putString("url", getString(R.string.off_onlinelink));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;

                case R.id.iveyehide:
                    findViewById(R.id.iveyehide).setVisibility(View.GONE);
                    findViewById(R.id.iveyeshow).setVisibility(View.VISIBLE);
                    // The visible-password type shows the text. After the type change, the cursor
                    // is moved back to the end and the light font is set again, because
                    // setInputType can reset both.
                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                            InputType.TYPE_CLASS_TEXT);
                    etPassword.setSelection(etPassword.length());
                    Typeface light = FontCache.getFont(Login_New1.this, "fonts/rlight.ttf");
                    etPassword.setTypeface(light);
                    break;
                case R.id.iveyehidePan:
                    findViewById(R.id.iveyehidePan).setVisibility(View.GONE);
                    findViewById(R.id.iveyeshowPan).setVisibility(View.VISIBLE);
                    // The same unmasking for the PAN or DOB field.
                    etPANDOB.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                            InputType.TYPE_CLASS_TEXT);
                    etPANDOB.setSelection(etPANDOB.length());
                    Typeface light1 = FontCache.getFont(Login_New1.this, "fonts/rlight.ttf");
                    etPANDOB.setTypeface(light1);
                    break;
                case R.id.iveyeshow:
                    findViewById(R.id.iveyeshow).setVisibility(View.GONE);
                    findViewById(R.id.iveyehide).setVisibility(View.VISIBLE);
                    // The password type masks the text again, with the same cursor and font
                    // restoration.
                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                            InputType.TYPE_CLASS_TEXT);
                    etPassword.setSelection(etPassword.length());
                    Typeface light2 = FontCache.getFont(Login_New1.this, "fonts/rlight.ttf");
                    etPassword.setTypeface(light2);
                    break;
                case R.id.iveyeshowPan:
                    findViewById(R.id.iveyeshowPan).setVisibility(View.GONE);
                    findViewById(R.id.iveyehidePan).setVisibility(View.VISIBLE);
                    // Masks the PAN or DOB field in the same way.
                    etPANDOB.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                            InputType.TYPE_CLASS_TEXT);
                    etPANDOB.setSelection(etPANDOB.length());
                    Typeface light3 = FontCache.getFont(Login_New1.this, "fonts/rlight.ttf");
                    etPANDOB.setTypeface(light3);
                    break;
            }
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    /**
     * starts the key exchange and login with the entered credentials
     */
    private void callIfInitalKeyNeeded() {

        // Copies the fields into userID and panDob, which later callbacks use when saving
        // preferences and requesting the portfolio.
        userID = etLogin.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        panDob = etPANDOB.getText().toString().trim();

        if (loginP == null)
            loginP = new LoginP(this);

        // Three presenter calls, in this order: start the key exchange for the id, hand over the
        // credentials, and ask for a portfolio token. The replies come back through this
        // activity's callbacks, such as successLM, successQuickLogin and successToken.
        loginP.getInitialKey(userID);
        loginP.updateValues(userID, password, panDob);
        loginP.getPortToken(userID);

    }

    /**
     * handles the login mode response,
     * mode '1' is the password login, mode '2' is the 2FA login
     *
     * @param result json string
     */
    @Override
    public void successLM(String result) {
        // The encoded id is read before parsing because mode 2 passes it to getLogin2FA.
        String encodedID = StatMethod.getStrPref(this, StatVar.encodedID_pref , StatVar.encodedID_pref);
        // An empty reply only closes the loader and leaves the form as it was.
        if (result == null || result.equals("")) {
            dialogLoad.dismiss();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            String error = jsonObject.getString("stat");
            if (error != null) {
                // not_ok shows the server's Emsg text and closes the loader.
                if (error.equalsIgnoreCase("not_ok")) {
                    dialogLoad.dismiss();
                    String eMsg = jsonObject.getString("Emsg");
                    showError(eMsg);
                } else if (error.equalsIgnoreCase("ok")) {
                    String mode;
                    mode = jsonObject.getString("mode");
                    // Mode 1, as in {"stat":"ok","mode":"1"}, shows the read-only id with the
                    // password field and routes submit to callNormalLogin. Mode 2 keeps the loader
                    // up and asks for the 2FA step. Any other mode value is shown as the error
                    // text itself.
                    switch (mode) {
                        case "1":
                            //normal pwd login
                            dialogLoad.dismiss();
                            showLoginEt(false);
                            showLoginTv(true);
                            showPwd(true);
                            submit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    callNormalLogin();
                                }
                            });
                            break;
                        case "2":
                            if (loginP == null)
                                loginP = new LoginP(this);
                            loginP.getLogin2FA(encodedID);
                            break;
                        default:
                            if (dialogLoad != null) {
                                if (dialogLoad.isShowing())
                                    dialogLoad.dismiss();
                            }
                            showError(mode);
                            break;
                    }
                }
            }
        } catch (Exception e) {

            // Covers missing keys or malformed JSON: the loader is closed, the error is reported
            // and a generic message is shown.
            if (dialogLoad != null)
                dialogLoad.dismiss();

            StatMethod.fbReport(e);
            showError(getString(R.string.stdErrLMsg));
            Log.e(TAG, e.toString());
        }
    }

    /**
     * fetches the initial server key
     */
    private void callInitialKey() {
        new InitialKey().execute();
    }

    @Override
    public void success2FA(String result) {

        try {
            JSONObject object = new JSONObject(result);
            String stat = object.getString("stat");

            // The lower-cased Emsg picks the next step, so the message shown in the last branch is
            // lower-cased too.
            if (stat.equalsIgnoreCase("Not_Ok")) {
                String emsg = object.getString("Emsg").toLowerCase().trim();
                // No image has been chosen yet. The password field is shown and the image list is
                // requested, and the loader stays up until callAllImagesUrl finishes downloading.
                if (emsg.equalsIgnoreCase("image does not exist")) {
                    // User has not set image, get image list and render screen
                    showLoginEt(false);
                    showLoginTv(true);
                    showPwd(true);

                    if (loginP == null)
                        loginP = new LoginP(this);
                    loginP.getImageList();

                } else if (emsg.equalsIgnoreCase("set to normal login") ||
                        emsg.equalsIgnoreCase("user is disabled on 2fa or otp")) {
                    // render normal login page
                    dialogLoad.dismiss();
                    // The account is set to plain password login or has 2FA disabled. This shows
                    // the same password form as mode 1, with submit bound to callNormalLogin.
                    showLoginEt(false);
                    showLoginTv(true);
                    showPwd(true);
                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callNormalLogin();
                        }
                    });
                } else {
                    showError(emsg);
                    dialogLoad.dismiss();
                }

            } else if (stat.equalsIgnoreCase("ok")) {
                // Success. The password form is shown and the image address is downloaded.
                // Backslashes are stripped first, so an escaped form such as a\/b.png becomes
                // a/b.png.
                showLoginEt(false);
                showLoginTv(true);
                showPwd(true);
                showLoginEt(false);
                showLoginTv(true);
                showPwd(true);
                String url = object.getString("imgsrc").replace("\\", "");
                StatMethod.fbLog("Call Image Url call");
                callImageUrl(url);
            }
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    /**
     * saves the password rules and opens the security question screen
     *
     * @param result   json string
     * @param privkey2 private key saved for the next screen
     */
    @Override
    public void successPwd(String result, PrivateKey privkey2) {
        try {

            // The loader is closed up front because every branch ends either in an error dialog or
            // on a new screen.
            if (dialogLoad != null)
                dialogLoad.dismiss();

            JSONObject obj;
            obj = new JSONObject(result);

            String stat = obj.getString("stat").trim();

            if (stat.equalsIgnoreCase("not_ok")) {

                showError(obj.getString("Emsg"));

            } else if (stat.equalsIgnoreCase("ok")) {

                // The password pattern from the reply is stored under pwdRegex_pref.
                String scount = obj.getString("scount").trim();
                String PwdRegex = obj.getString("PwdRegex").trim();
                StatMethod.savePrefs(Login_New1.this, StatVar.pwdRegex_pref, StatVar.pwdRegex_pref, PwdRegex);

                String sIndex = obj.getString("sIndex").trim();
                String sQuestions = obj.getString("sQuestions").trim();

                // split takes a regex, so the bar is escaped; unescaped, it would split between
                // every character. For example "1|4|7" becomes [1, 4, 7]. The two arrays are
                // passed to the question screen side by side.
                String[] sIndexArr = sIndex.split("\\|");
                String[] sQuestionsArr = sQuestions.split("\\|");

                Intent in = new Intent(Login_New1.this, LoginQA_New.class);
                in.putExtra("sIndexArr", sIndexArr);
                in.putExtra("sQuestionsArr", sQuestionsArr);
                in.putExtra("userId", etLogin.getText().toString().trim());

                // The login id is saved at this point, so it is prefilled on the next start even
                // before the question step completes.
                StatMethod.savePrefs(Login_New1.this, StatVar.loginID_Pref, StatVar.loginID_Pref, userID);

                // The given private key is turned into PEM text and stored in preferences under
                // privateKey_pref.
                RSAKeyPair pair = new RSAKeyPair();
                pair.setPrivateKey(privkey2);
                String privateKeyStr = pair.getPemPrivateKey();
                StatMethod.savePrefs(Login_New1.this, StatVar.privateKey_pref, StatVar.privateKey_pref, privateKeyStr);

                // The form is reset before leaving, so returning to this screen shows the starting
                // state.
                resetPage();
                StatMethod.fbLog("QA navigate");
                startActivity(in);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }


        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    @Override
    public void successToken(String result) {
        // Stores the token, then asks the application object to prepare and fetch the portfolio
        // and the dashboard for userID, which callIfInitalKeyNeeded set before the token was
        // requested.
        StatMethod.savePrefs(this, StatVar.portToken, StatVar.portToken, result);
        MyApplication myApplication = (MyApplication) getApplication();

        myApplication.Portfolio();
        String portfolio = Url.getPortfolio("Portfolio");
        myApplication.getPort(userID, portfolio);
        myApplication.getPortDash(userID, Url.getPortfolio("Dashboard"));
    }

    @Override
    public void successQuickLogin(final String result) {

        String encodedID = StatMethod.getStrPref(this, StatVar.encodedID_pref , StatVar.encodedID_pref);

        // An empty reply closes the loader and leaves the form untouched.
        if (result == null || result.equals("")) {
            dialogLoad.dismiss();
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            String stat = jsonObject.getString("stat");

            if (stat != null) {

                // For not_ok, either Emsg or emsg may carry the text. If both exist, the
                // lower-case key wins because it is read second.
                if (stat.equalsIgnoreCase("not_ok")) {
                    dialogLoad.dismiss();
                    String eMsg = "";
                    if (jsonObject.has("Emsg"))
                        eMsg = jsonObject.getString("Emsg").trim();
                    if (jsonObject.has("emsg"))
                        eMsg = jsonObject.getString("emsg").trim();

                    showError(eMsg);

                } else if (stat.equalsIgnoreCase("ok")) {
                    JSONObject jResp = new JSONObject(result);
                    String decryptedData = jResp.toString();
                    JSONObject ob = new JSONObject(decryptedData);
                    String nStat = ob.getString("stat");
                    if (!nStat.equalsIgnoreCase("ok")) {
                        String eMsg = "";
                        if (jsonObject.has("Emsg"))
                            eMsg = jsonObject.getString("Emsg").trim();
                        if (jsonObject.has("emsg"))
                            eMsg = jsonObject.getString("emsg").trim();
                        if (eMsg.equalsIgnoreCase("Invalid password for login")) {
                            Dialog dialog = new StatUI(this).
                                    createOneBtnDialog(false, eMsg);
                            dialog.show();
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    startActivity(new Intent(Login_New1.this,
                                            Login_New1.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                }
                            });
                        } else {
                            String error1 = ob.getString("Emsg").trim();
                            showError(error1);
                        }
                        return;
                    }

                    // sUserToken is stored under publicKey_pref and its SHA-256 under
                    // encodedKey_pref. Later requests send that hash as jKey, so both must be
                    // written before callDefaultLogin runs.
                    String sUserToken = ob.getString("sUserToken");
                    StatMethod.savePrefs(Login_New1.this, StatVar.publicKey_pref, StatVar.publicKey_pref, sUserToken);
                    String sUserTokenSHA = StatMethod.encodeSHA256(sUserToken);
                    StatMethod.savePrefs(Login_New1.this, StatVar.encodedKey_pref, StatVar.encodedKey_pref, sUserTokenSHA);

                    // The last access time and the session id are stored under logintime and
                    // token_Pref.
                    String logintime = ob.getString("lastAccessTime");
                    StatMethod.savePrefs(Login_New1.this, StatVar.logintime, StatVar.logintime, logintime);

                    String sUserSession = ob.getString("userSessionId");
                    StatMethod.savePrefs(Login_New1.this, StatVar.token_Pref, StatVar.token_Pref, sUserSession);

                    // A value of Y sends the user to the change-password help screen with userID;
                    // any other value continues with the default login.
                    String passwordReset = ob.getString("sPasswordReset");
                    if (passwordReset.equals("Y")) {
                        if (dialogLoad != null) {
                            if (dialogLoad.isShowing())
                                dialogLoad.dismiss();
                        }
                        Intent ip = new Intent(this, Login_Help.class);
                        ip.setAction("change");
                        ip.putExtra("userID", userID);
                        startActivity(ip);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        callDefaultLogin();
                    }
                }
            }

        } catch (Exception e) {
            if (dialogLoad != null) {
                if (dialogLoad.isShowing())
                    dialogLoad.dismiss();
            }
            StatMethod.sendCrashlytics(e);
        }
    }

    @Override
    public void successL(String result) {

    }

    @Override
    public void successChange(String result) {

    }

    @Override
    public void successSaveAns(String result) {
        try {
            JSONObject object = new JSONObject(result);
            String stat = object.getString("stat").trim();

            // Not_Ok: a session expiry goes to the shared expiry handling, and any other message
            // is shown and the form reset through the clear button.
            if (stat.equalsIgnoreCase("Not_Ok")) {
                String eMsg = object.getString("Emsg").trim();
                if (!eMsg.equalsIgnoreCase("Session Expired")) {
                    Dialog dialog = new StatUI(Login_New1.this).createOneBtnDialog(true, eMsg);
                    dialog.show();
                    findViewById(R.id.ibClearL).performClick();
                } else
                    StatMethod.sessionExpired(Login_New1.this);

            } else if (stat.equalsIgnoreCase("ok")) {
                // ok: the server's Result text is shown. Only after that dialog is dismissed are
                // the security questions requested; they arrive in successDisplayQuestion.
                String Result = object.getString("Result").trim();
                Dialog dialog = new StatUI(Login_New1.this).createOneBtnDialog(true, Result);
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                        if (loginP == null)
                            loginP = new LoginP(Login_New1.this);
                        loginP.getDisplayQuestion();
                    }
                });
            }

        } catch (Exception e) {
            StatMethod.fbReport(e);
            StatMethod.sendCrashlytics(e);
        }
    }

    @Override
    public void successDisplayQuestion(String result, PrivateKey pair) {
        try {
            JSONObject object = new JSONObject(result);
            // This reply names its fields index and questions rather than sIndex and sQuestions as
            // in successPwd. Both are split on the bar in the same way.
            String sIndex = object.getString("index").trim();
            String sQuestion = object.getString("questions").trim();

            String[] sIndexArr = sIndex.split("\\|");
            String[] sQuestionsArr = sQuestion.split("\\|");

            Intent in = new Intent(Login_New1.this, LoginQA_New.class);
            in.putExtra("sIndexArr", sIndexArr);
            in.putExtra("sQuestionsArr", sQuestionsArr);
            in.putExtra("userId", etLogin.getText().toString().trim());

            // The key passed in is turned into PEM text and stored after resetPage, and then the
            // question screen opens with the id from the login field.
            RSAKeyPair pair1 = new RSAKeyPair();
            pair1.setPrivateKey(pair);
            String privateKeyStr = pair1.getPemPrivateKey();

            resetPage();
            StatMethod.savePrefs(Login_New1.this, StatVar.privateKey_pref, StatVar.privateKey_pref, privateKeyStr);

            startActivity(in);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } catch (Exception e) {
            StatMethod.fbReport(e);
            StatMethod.sendCrashlytics(e);
        }
    }

    @Override
    public void successFiveQuestion(String result) {

    }

    @Override
    public void successTwoQuestion(String result) {

    }

    @Override
    public void successSetImageList(String result) {
        try {

            JSONObject object = new JSONObject(result);
            String status = object.getString("stat").trim();
            // Not_Ok with any message other than a session expiry shows that message; a session
            // expiry goes to the shared handler. Both close the loader first.
            if (status.equalsIgnoreCase("Not_Ok")) {
                String eMsg = object.getString("Emsg").trim();
                if (!eMsg.equalsIgnoreCase("Session Expired")) {
                    dialogLoad.dismiss();
                    Dialog dialog = new StatUI(Login_New1.this).createOneBtnDialog(true, eMsg);
                    dialog.show();
                } else {
                    dialogLoad.dismiss();
                    StatMethod.sessionExpired(Login_New1.this);
                }
            } else if (status.equalsIgnoreCase("Ok")) {

                // Each entry gives an image address and its index. Both lists are filled in the
                // same order, so position i in one matches position i in the other, and
                // backslashes are dropped from the address.
                JSONArray jsonArray = object.getJSONArray("image");

                ArrayList<String> imageIndexList = new ArrayList<>();
                ArrayList<String> imageURL = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object1 = jsonArray.getJSONObject(i);
                    String url = object1.getString("imageUrl");
                    String index = object1.getString("imageindex");
                    url = url.replace("\\", "");
                    imageIndexList.add(index);
                    imageURL.add(url);
                }


                // Downloads and displays the images; the loader stays up until that finishes.
                callAllImagesUrl(imageIndexList, imageURL);
            }

        } catch (Exception e) {
            StatMethod.fbReport(e);

            if (dialogLoad != null)
                dialogLoad.dismiss();

            showError(getString(R.string.stdErrLMsg));
            StatMethod.sendCrashlytics(e);
        }
    }

    @Override
    public void error() {

        // Generic failure: the loader is closed if one exists and the network message is shown.
        if (dialogLoad != null)
            dialogLoad.dismiss();

        showError(getString(R.string.stdNetworkErrMsg));
    }

    @Override
    public void errorQuickLogin() {
        errorL();
    }

    @Override
    public void errorL() {

        // Also re-enables submit, which the image step disables while its request is in flight.
        if (dialogLoad != null)
            dialogLoad.dismiss();
        submit.setEnabled(true);
        showError(getString(R.string.stdErrLMsg));
    }

    @Override
    public void networkError() {
        if (dialogLoad != null)
            dialogLoad.dismiss();

        showError(getString(R.string.stdNetworkErrMsg));
    }

    @Override
    public void networkErrorL() {

        // Network failure during login. Like errorL, it re-enables submit as well as closing the
        // loader.
        if (dialogLoad != null)
            dialogLoad.dismiss();

        submit.setEnabled(true);
        showError(getString(R.string.stdNetworkErrMsg));
    }

    @Override
    public void errorBPL() {

        // Reported by the presenter when the password is empty.
        if (dialogLoad != null)
            dialogLoad.dismiss();

        showError("Password cannot be blank");
    }

    @Override
    public void errorParamL() {
        if (dialogLoad != null)
            dialogLoad.dismiss();

        showError(getString(R.string.stdErrLMsg));
    }

    /**
     * this method will be invoked when we have success response from 'callDefaultLogin'
     * this will provide all the default details we need in complete app
     *
     * @param result json string
     */
    @Override
    public void successDefaultLogin(final String result) {
        JSONObject jsonObject;
        try {

            jsonObject = new JSONObject(result);
            String stat = jsonObject.getString("stat").trim();

            // Only Ok and Not_Ok are handled; any other stat leaves the screen as it is.
            if (stat.equalsIgnoreCase("Ok")) {
                // A missing or non-numeric MaxMWCount keeps the previous StatVar.maxMktWatch value
                // instead of stopping the login.
                try {
                    StatVar.maxMktWatch = Integer.parseInt(jsonObject.getString("MaxMWCount"));
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }

                // The id and the PAN or DOB are saved only here, after a successful login, and
                // init restores them on the next start.
                StatMethod.savePrefs(Login_New1.this, StatVar.loginID_Pref, StatVar.loginID_Pref, userID);
                StatMethod.savePrefs(Login_New1.this, StatVar.panID_pref, StatVar.panID_pref, panDob);
                String sAccountId = jsonObject.getString("sAccountId");
                StatMethod.savePrefs(Login_New1.this, StatVar.accountID_Pref, StatVar.accountID_Pref, sAccountId);
                String accountname = jsonObject.getString("accountName");
                // The account name passes through StatMethod.UTF_8 before it is stored.
                accountname = StatMethod.UTF_8(accountname);
                StatMethod.savePrefs(Login_New1.this, StatVar.accountname_pref, StatVar.accountname_pref, accountname);
                String brkname = jsonObject.getString("brkname");
                StatMethod.savePrefs(Login_New1.this, StatVar.brokerName_Pref, StatVar.brokerName_Pref, brkname);
                String brnchid = jsonObject.getString("brnchid");
                StatMethod.savePrefs(Login_New1.this, StatVar.brnchid_Pref, StatVar.brnchid_Pref, brnchid);
                String s_prdt_ali = jsonObject.getString("s_prdt_ali");
                StatMethod.savePrefs(Login_New1.this, StatVar.alias_pref, StatVar.alias_pref, s_prdt_ali);
                // Weblink is a JSON array held in a string; positions 0, 1 and 2 give the pay-in,
                // pay-out and back-office links. With fewer than three entries getJSONObject
                // throws, the outer catch shows the generic error, and Main is not opened.
                String weblink = jsonObject.getString("Weblink");
                JSONArray jsArr = new JSONArray(weblink);
                if (jsArr.getJSONObject(0).has("url")) {
                    String payIn = jsArr.getJSONObject(0).getString("url");
                    ((MyApplication) getApplication()).setPayInLink(payIn);
                }
                if (jsArr.getJSONObject(1).has("url")) {
                    String payOut = jsArr.getJSONObject(1).getString("url");
                    ((MyApplication) getApplication()).setPayOutLink(payOut);
                }
                if (jsArr.getJSONObject(2).has("url")) {
                    String backOfc = jsArr.getJSONObject(2).getString("url");
                    ((MyApplication) getApplication()).setBackOfcLink(backOfc);
                }
                // Marks a client session: the file name is the user id, the type is C and
                // isSession is true, unlike gotoMainG, which stores false.
                StatVar.fileName = userID;
                StatVar.userType = "C";
                StatMethod.savePrefs(Login_New1.this, StatVar.isSession, StatVar.isSession, "true");
                StatMethod.savePrefs(Login_New1.this, StatVar.userPrivileges, StatVar.userPrivileges, jsonObject.getString("userPrivileges"));
                StatMethod.savePrefs(Login_New1.this, StatVar.ltwtEnable, StatVar.ltwtEnable, jsonObject.getString("ltwtEnable"));
                StatMethod.savePrefs(Login_New1.this, StatVar.dmw, StatVar.dmw, jsonObject.getString("dmw"));
                StatMethod.savePrefs(Login_New1.this, StatVar.sTransFlag, StatVar.sTransFlag, jsonObject.getString("sTransFlg"));
                StatMethod.savePrefs(Login_New1.this, StatVar.YSXorderEntry, StatVar.YSXorderEntry, jsonObject.getString("YSXorderEntry"));
                StatMethod.savePrefs(Login_New1.this, StatVar.pwdSplChar, StatVar.pwdSplChar, jsonObject.getString("pwdSplChar"));
                StatMethod.savePrefs(Login_New1.this, StatVar.email_Pref , StatVar.email_Pref , jsonObject.getString("email"));
                StatMethod.savePrefs(Login_New1.this, StatVar.criteriaAttribute, StatVar.criteriaAttribute, jsonObject.getString("criteriaAttribute"));

                // exchDeatil is a JSON object held in a string and keyed by segment. Each segment
                // holds entries with exch and a product string that is itself a JSON array. For
                // example, EQUITY [{exch: NSE, product: ["A","B"]}] stores [A, B] under NSEE.
                String expArr = jsonObject.getString("exchDeatil");

                JSONObject jObj = new JSONObject(expArr);

                ArrayList<String> nseddDeri = new ArrayList<>();
                ArrayList<String> nseEquity = new ArrayList<>();
                ArrayList<String> bseEquity = new ArrayList<>();
                ArrayList<String> cdsFutCdsOp = new ArrayList<>();
                ArrayList<String> mcxFutCom = new ArrayList<>();
                ArrayList<String> mcxdefault = new ArrayList<>();
                JSONArray folderArray = new JSONArray();

                String product, exch;
                // Only CDS is read from CURRENCY, and its products are stored under NSEC.
                if (jObj.has("CURRENCY")) {
                    JSONArray jArr = jObj.getJSONArray("CURRENCY");
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject jo = jArr.getJSONObject(i);
                        exch = jo.getString("exch");
                        if (exch.equalsIgnoreCase("CDS")) {
                            product = jo.getString("product");
                            JSONArray ja = new JSONArray(product);

                            for (int j = 0; j < ja.length(); j++) {
                                cdsFutCdsOp.add(ja.get(j).toString());
                            }

                            ((MyApplication) Login_New1.this.getApplication()).setProdMap("NSEC", cdsFutCdsOp);
                            StatVar.productmap.put("NSEC", cdsFutCdsOp);

                        }
                    }
                }
                // NSE equity products go under NSEE and BSE products under BSEE. If the same
                // exchange appears twice, its products are appended to the same list and the map
                // entry is put again.
                if (jObj.has("EQUITY")) {
                    JSONArray jArr = jObj.getJSONArray("EQUITY");
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject jo = jArr.getJSONObject(i);
                        exch = jo.getString("exch");
                        if (exch.equalsIgnoreCase("NSE")) {
                            product = jo.getString("product");
                            JSONArray ja = new JSONArray(product);

                            for (int j = 0; j < ja.length(); j++) {
                                nseEquity.add(ja.get(j).toString());
                            }

                            ((MyApplication) Login_New1.this.getApplication()).setProdMap("NSEE", nseEquity);
                            StatVar.productmap.put("NSEE", nseEquity);


                        } else if (exch.equalsIgnoreCase("BSE")) {
                            product = jo.getString("product");
                            JSONArray ja = new JSONArray(product);

                            for (int j = 0; j < ja.length(); j++) {
                                bseEquity.add(ja.get(j).toString());
                            }

                            ((MyApplication) Login_New1.this.getApplication()).setProdMap("BSEE", bseEquity);
                            StatVar.productmap.put("BSEE", bseEquity);
                        }
                    }
                }
                // MCX products go under MCXM and NCDEX products under NCDEXM.
                if (jObj.has("COMMODITY")) {
                    JSONArray jArr = jObj.getJSONArray("COMMODITY");
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject jo = jArr.getJSONObject(i);
                        exch = jo.getString("exch");
                        if (exch.equalsIgnoreCase("MCX")) {
                            product = jo.getString("product");
                            JSONArray ja = new JSONArray(product);

                            for (int j = 0; j < ja.length(); j++) {
                                mcxFutCom.add(ja.get(j).toString());
                            }

                            ((MyApplication) Login_New1.this.getApplication()).setProdMap("MCXM", mcxFutCom);
                            StatVar.productmap.put("MCXM", mcxFutCom);

                        } else if (exch.equalsIgnoreCase("NCDEX")) {
                            product = jo.getString("product");
                            JSONArray ja = new JSONArray(product);

                            for (int j = 0; j < ja.length(); j++) {
                                mcxdefault.add(ja.get(j).toString());
                            }

                            ((MyApplication) Login_New1.this.getApplication()).setProdMap("NCDEXM", mcxdefault);
                            StatVar.productmap.put("NCDEXM", mcxdefault);
                        }
                    }
                }
                // NFO products go under NSED. Each product list is given both to the application
                // object and to StatVar.productmap.
                if (jObj.has("DERIVATIVE")) {
                    JSONArray jArr = jObj.getJSONArray("DERIVATIVE");
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject jo = jArr.getJSONObject(i);
                        exch = jo.getString("exch");
                        if (exch.equalsIgnoreCase("NFO")) {
                            product = jo.getString("product");
                            JSONArray ja = new JSONArray(product);

                            for (int j = 0; j < ja.length(); j++) {
                                nseddDeri.add(ja.get(j).toString());
                            }
                            ((MyApplication) Login_New1.this.getApplication()).setProdMap("NSED", nseddDeri);
                            StatVar.productmap.put("NSED", nseddDeri);
                        }
                    }
                }

                // exarr is stored as text and turned into the exchange list that the shared ESI
                // master builds from.
                folderArray = jsonObject.getJSONArray("exarr");
                StatMethod.savePrefs(Login_New1.this, StatVar.prefExchArr, StatVar.prefExchArr, folderArray.toString());
                ESI_Master master = ((MyApplication) getApplication()).getMaster();
                ArrayList<String> eList = new ArrayList<>();
                for (int i = 0; i < folderArray.length(); i++)
                    eList.add(folderArray.get(i).toString());

                master.createESIList(eList);
                ((MyApplication) getApplication()).setMaster(master);

                // prarr is stored and also handed to the application as its order list; orarr is
                // stored as text.
                JSONArray prodArr = new JSONArray();
                prodArr = jsonObject.getJSONArray("prarr");
                StatMethod.savePrefs(Login_New1.this, StatVar.prodarray, StatVar.prodarray, prodArr.toString());
                ArrayList<String> prodList = new ArrayList<>();
                for (int i = 0; i < prodArr.length(); i++)
                    prodList.add(prodArr.get(i).toString());
                ((MyApplication) getApplication()).setOrderList(prodList);

                JSONArray orArr = new JSONArray();
                orArr = jsonObject.getJSONArray("orarr");
                StatMethod.savePrefs(Login_New1.this, StatVar.ordarray, StatVar.ordarray, orArr.toString());
                ArrayList<String> orList = new ArrayList<>();
                for (int i = 0; i < orArr.length(); i++)
                    orList.add(orArr.get(i).toString());

                // Logs the login event, then decides whether Main should show the guide before
                // opening it.
                FBEvents.loginSlot(userID + "-" + accountname);
                if (!StatMethod.hasPrefKey(this, "rs.webrest.ar", "rs.webrest.ar"))
                    isFirstLogin = true;

                gotoMain();


            } else if (stat.equalsIgnoreCase("Not_Ok")) {
                // Not_Ok: a session expiry uses the shared handler. Any other message is shown,
                // and once it is dismissed the back action leaves this screen.
                String eMsg = jsonObject.getString("Emsg").trim();
                if (eMsg.equalsIgnoreCase("Session Expired")) {
                    StatMethod.sessionExpired(Login_New1.this);
                } else {
                    Dialog alertDialog = new StatUI(Login_New1.this).createOneBtnDialog(true, eMsg);
                    alertDialog.show();
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            onBackPressed();
                        }
                    });
                }

            }

        } catch (Exception e) {
            // Parsing or key errors close the loader and show the generic message.
            dialogLoad.dismiss();
            Log.e(TAG, e.toString());
            showError(getString(R.string.stdErrLMsg));
        }
    }

    private void generatePublicPrivate(String strPubliicKey1, String tomcatCount) {
        // Runs on a new thread because generating a 2048-bit RSA pair is slow. The server key is
        // parsed from PEM and the new public key is encrypted with it. Both new PEM strings are
        // saved and the private key is kept in the field, and then the ciphertext and the SHA-256
        // of the server key are passed on.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    RSACrypto rsa = new RSACrypto();
                    RSAKeyPair pair = rsa.generateNestKeyPair(2048);
                    PublicKey publicKey1 = rsa.getPublicKeyFromPemData(strPubliicKey1);
                    String strPublicKey2 = pair.getPemPublicKey();
                    String encryptedMessage = rsa.encrypt(strPublicKey2, publicKey1, 512);

                    privateKey = pair.getPrivateKey();
                    String strPrivKey = pair.getPemPrivateKey();
                    StatMethod.savePrefs(Login_New1.this, "strPrivKey", "strPrivKey",
                            strPrivKey);
                    StatMethod.savePrefs(Login_New1.this, "publicKey2", "publicKey2",
                            strPublicKey2);

                    String hashkey = StatMethod.encodeSHA256(strPubliicKey1);
                    callPreAuthKey(encryptedMessage, hashkey, tomcatCount, privateKey);

                } catch (Exception e) {
                    StatMethod.fbReport(e);
                }
            }
        });
        t.start();

    }

    private void callPreAuthKey(String encryptedMessage, String hashkey, String tomcatCount, PrivateKey privateKey) {

        String loginID = etLogin.getText().toString().trim();
        String encodedID = Base64.encodeToString(loginID.getBytes(), Base64.URL_SAFE)
                .trim() + "." + tomcatCount;
        StatMethod.savePrefs(this, StatVar.encodedID_pref, StatVar.encodedID_pref, encodedID);

        String preAuthKeyUrl = Url.omneUrl("GetPreAuthenticationKey?jsessionid=" + encodedID);
        String body = "jKey=" + hashkey + "&jData=" + encryptedMessage;

        GetSetDataKey key = new GetSetDataKey();
        key.setData(encryptedMessage);
        key.setKey(hashkey);
    }

    private void callLoginMode() {
        // Posts to LoginMode with the encoded id as jsessionid and an empty body. The id is also
        // passed as a third task argument so that mode 2 can reuse it.
        String encodedID = StatMethod.getStrPref(this, StatVar.encodedID_pref, StatVar.encodedID_pref);
        String url = Url.omneUrl("LoginMode?jsessionid=" + encodedID);
        new LoginMode().execute(url, "", encodedID);
    }

    private void callLogin2FA(String encodedID) {
        // Builds the Login2FA request. The id goes into a JSON body encrypted by RSACrypto, and
        // encodedID is reused to hold the key hash that is sent as jKey.
        String url = Url.omneUrl("Login2FA?jsessionid=" + encodedID);
        String body;
        String userid = etLogin.getText().toString().trim();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", userid);
        } catch (Exception e) {
            StatMethod.fbReport(e);
            StatMethod.sendCrashlytics(e);
        }
        encodedID = StatMethod.getStrPref(this, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
        body = new RSACrypto().encryptDataWithKey(this, jsonObject.toString());
        new Login2FA().execute(url, "jKey=" + encodedID + "&jData=" + body);
    }

    private void callImageList() {
        // Requests the list of selectable images. The body carries the key hash as jKey with an
        // empty jData.
        String encodedID = StatMethod.getStrPref(this, StatVar.encodedID_pref, StatVar.encodedID_pref);
        String url = Url.omneUrl("SetImage?jsessionid=" + encodedID);
        String encodedKey = StatMethod.getStrPref(this, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
        String body = "jKey=" + encodedKey + "&jData=";
        new ImageList().execute(url, body);
    }

    private void callAllImagesUrl(final ArrayList<String> indexList, final ArrayList<String> imgList) {

        // Both holders are replaced for every list, so a later fetch does not mix with an earlier
        // one.
        imgBitmap = new ArrayList<>(indexList.size());
        mapper = new HashMap<>(indexList.size());

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Images are fetched one by one on this worker thread. A failed download still
                // adds a null to imgBitmap, which keeps positions aligned with the views, but it
                // gets no mapper entry.
                for (int i = 0; i < indexList.size(); i++) {
                    bitmap = new HttpFetch().getImgUrl(imgList.get(i));
                    if (bitmap != null)
                        mapper.put(bitmap, indexList.get(i));
                    imgBitmap.add(bitmap);
                }

                // View work is posted back to the UI thread once every download has ended.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        dialogLoad.dismiss();
                        submit.setText(getString(R.string.submit_caps));
                        findViewById(R.id.llImagesL).setVisibility(View.VISIBLE);
                        findViewById(R.id.llIV5L).setVisibility(View.VISIBLE);
                        etPassword.requestFocus();

                        // Images fill the five views in download order.
                        ImageView[] array = {(ImageView) findViewById(R.id.iv1L),
                                (ImageView) findViewById(R.id.iv2L),
                                (ImageView) findViewById(R.id.iv3L),
                                (ImageView) findViewById(R.id.iv4L),
                                (ImageView) findViewById(R.id.iv5L)};

                        for (int i = 0; i < imgBitmap.size(); i++) {
                            array[i].setImageBitmap(imgBitmap.get(i));
                        }

                        // One listener shared by all five boxes keeps at most one of them checked.
                        OnCheckClick onCheckClick = new OnCheckClick();

                        CheckBox[] cbArray = {(CheckBox) findViewById(R.id.check1L),
                                (CheckBox) findViewById(R.id.check2L),
                                (CheckBox) findViewById(R.id.check3L),
                                (CheckBox) findViewById(R.id.check4L),
                                (CheckBox) findViewById(R.id.check5L)};

                        for (int i = 0; i < cbArray.length; i++) {
                            cbArray[i].setOnCheckedChangeListener(onCheckClick);
                        }

                        final ImageView[] array2 = array;
                        // Replaces submit's listener for the image step.
                        submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                StatMethod.hideKeyboard(Login_New1.this);
                                // Submit is disabled to stop a second send. The blank checks
                                // below, and the presenter's errorL and networkErrorL callbacks,
                                // enable it again.
                                submit.setEnabled(false);
                                String pwd = etPassword.getText().toString().trim();

                                if (pwd.equals("")) {
                                    submit.setEnabled(true);
                                    showError("Please enter your password !");
                                    return;
                                }

                                if (checkPos == -1) {
                                    submit.setEnabled(true);
                                    showError("Please select an Image for authentication !");
                                    return;
                                }


                                // The checked view holds the same bitmap object that was
                                // downloaded, so mapper returns the server's index for it; for
                                // example, checkPos 2 gives the index of the third image.
                                Bitmap bitmap = ((BitmapDrawable) array2[checkPos].
                                        getDrawable()).getBitmap();

                                String key = mapper.get(bitmap);

                                if (loginP == null)
                                    loginP = new LoginP(Login_New1.this);
                                // Sends the chosen index; the reply arrives in successSaveAns.
                                loginP.getSaveAns(key);
                            }
                        });
                    }
                });
            }
        });
        t.start();
    }

    private void callSaveImage(String result) {
        // Sends the chosen index for the read-only id in an RSA-encrypted body, with encodedId
        // reused to carry the key hash as jKey.
        String encodedId = StatMethod.getStrPref(this, StatVar.encodedID_pref, StatVar.encodedID_pref);
        String uid = tvLogin.getText().toString().trim();
        String url = Url.omneUrl("SaveImages?jsessionid=" + encodedId);
        String body;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("index", result);
        } catch (Exception e) {
            StatMethod.fbReport(e);
            StatMethod.sendCrashlytics(e);
        }
        encodedId = StatMethod.getStrPref(this, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
        body = new RSACrypto().encryptDataWithKey(this, jsonObject.toString());
        new SaveImage().execute(url, "jKey=" + encodedId + "&jData=" + body);
    }

    private void callQuestions() {
        // Posts the key hash with an empty jData. On reply it opens the question screen with the
        // split index and question lists and stores the private key as PEM text.
        String url = Url.omneUrl("Displayquestions?jsessionid=" +
                StatMethod.getStrPref(this, StatVar.encodedID_pref, StatVar.encodedID_pref));
        String encodedKey = StatMethod.getStrPref(this, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
        String userID = tvLogin.getText().toString().trim();

        HashMap<String, String> xtra_map = new HashMap<String, String>();
        xtra_map.put("jKey", encodedKey);
        xtra_map.put("jData", "");

        addToRequestQueue(new VolleyStringRequestJobject(Request.Method.POST, url, xtra_map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                try {
                    String sIndex = result.getString("index").trim();
                    String sQuestion = result.getString("questions").trim();

                    String[] sIndexArr = sIndex.split("\\|");
                    String[] sQuestionsArr = sQuestion.split("\\|");

                    Intent in = new Intent(Login_New1.this, LoginQA_New.class);
                    in.putExtra("sIndexArr", sIndexArr);
                    in.putExtra("sQuestionsArr", sQuestionsArr);
                    in.putExtra("userId", userID);

                    RSAKeyPair pair = new RSAKeyPair();
                    pair.setPrivateKey(privateKey);
                    String privateKeyStr = pair.getPemPrivateKey();
                    resetPage();
                    StatMethod.savePrefs(Login_New1.this, StatVar.privateKey_pref, StatVar.privateKey_pref, privateKeyStr);
                    startActivity(in);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                } catch (Exception e) {
                    StatMethod.fbReport(e);
                    StatMethod.sendCrashlytics(e);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                StatMethod.fbReport(new Exception(volleyError.toString()));
            }
        }));
    }

    /**
     * downloads the secure access image and shows it with the password field
     *
     * @param url image url
     */
    private void callImageUrl(final String url) {
        // The download runs off the UI thread, and its result is applied on the UI thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = new HttpFetch().getImgUrl(url);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failed download: the user can still submit the password, which goes
                        // straight to getPwdAuth without an image check.
                        if (bitmap == null) {
                            showError("Unable to download secure image! Please try again..");
                            showPwd(true);
                            submit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String pwd = etPassword.getText().toString().trim();
                                    if (loginP == null)
                                        loginP = new LoginP(Login_New1.this);
                                    loginP.getPwdAuth(pwd);
                                }
                            });
                            dialogLoad.dismiss();
                        } else {
                            // The fifth image slot is sized to the bitmap's pixel size and shows
                            // the user's secure image.
                            ImageView iv1L = (ImageView) findViewById(R.id.iv5L);
                            ViewGroup.LayoutParams layoutParams = iv1L.getLayoutParams();
                            layoutParams.width = bitmap.getWidth();
                            layoutParams.height = bitmap.getHeight();
                            iv1L.setLayoutParams(layoutParams);
                            iv1L.setImageBitmap(bitmap);
                            findViewById(R.id.llIV5L).setVisibility(View.VISIBLE);
                            showPwd(true);

                            submit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // The loader appears before validation and is closed again if
                                    // the fifth box, beside the shown image, is unchecked.
                                    // Otherwise it stays up until successPwd or an error callback
                                    // closes it.
                                    dialogLoad = new StatUI(Login_New1.this).createLoadingDialog(
                                            getString(R.string.stdLoad), "");
                                    dialogLoad.show();

                                    CheckBox cbox = (CheckBox) findViewById(R.id.check5L);
                                    if (!cbox.isChecked()) {
                                        dialogLoad.dismiss();
                                        showError("Please select secure access image!");
                                        return;
                                    }

                                    String pwd = etPassword.getText().toString().trim();
                                    if (loginP == null)
                                        loginP = new LoginP(Login_New1.this);
                                    loginP.getPwdAuth(pwd);
                                }
                            });
                            dialogLoad.dismiss();
                        }
                    }
                });
            }
        });
        t.start();
    }

    private void callPwdAuth() {
        String userID = tvLogin.getText().toString().trim();
        String url = Url.omneUrl("ValidPwd?jsessionid=" +
                StatMethod.getStrPref(this, StatVar.encodedID_pref, StatVar.encodedID_pref));
        final String pwd = etPassword.getText().toString().trim();

        // A blank password stops the request before the loader is shown.
        if (pwd.equals("")) {
            showError("Password cannot be blank");
            return;
        }

        dialogLoad.show();

        // The password is hashed with StatMethod.encodeSHA2561000 before it goes into the
        // encrypted body.
        String encodedPassword = StatMethod.encodeSHA2561000(pwd);
        String version = StatMethod.getAppVersion(this);
        String imeino = StatMethod.getStrPref(this, StatVar.imei_Pref, StatVar.imei_Pref);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", userID);
            jsonObject.put("pwd", encodedPassword);
            jsonObject.put("ftl", "N");
            jsonObject.put("apk", version);
            jsonObject.put("Imei", imeino);
            jsonObject.put("loginDevice", "android");
        } catch (Exception e) {
            StatMethod.fbReport(e);
            StatMethod.sendCrashlytics(e);
        }
        String encodedKey = StatMethod.getStrPref(this, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
        String req = new RSACrypto().encryptDataWithKey(this, jsonObject.toString());

        HashMap<String, String> xtra_map = new HashMap<String, String>();
        xtra_map.put("jKey", encodedKey);
        xtra_map.put("jData", req);
        StatMethod.fbLog("ValidPwd call");
        addToRequestQueue(new VolleyStringRequestJobject(Request.Method.POST, url, xtra_map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {

                        dialogLoad.dismiss();

                        try {

                            String stat = result.getString("stat").trim();

                            // The reply is handled like successPwd: either the error text is
                            // shown, or the pattern and id are stored, the private key is kept as
                            // PEM text and the question screen opens.
                            if (stat.equalsIgnoreCase("not_ok")) {

                                String error = result.getString("Emsg");
                                showError(error);

                            } else if (stat.equalsIgnoreCase("ok")) {

                                String scount = result.getString("scount").trim();
                                String PwdRegex = result.getString("PwdRegex").trim();
                                StatMethod.savePrefs(Login_New1.this, StatVar.pwdRegex_pref, StatVar.pwdRegex_pref, PwdRegex);

                                String sIndex = result.getString("sIndex").trim();
                                String sQuestions = result.getString("sQuestions").trim();

                                String[] sIndexArr = sIndex.split("\\|");
                                String[] sQuestionsArr = sQuestions.split("\\|");

                                Intent in = new Intent(Login_New1.this, LoginQA_New.class);
                                in.putExtra("sIndexArr", sIndexArr);
                                in.putExtra("sQuestionsArr", sQuestionsArr);
                                in.putExtra("userId", userID);
                                StatMethod.savePrefs(Login_New1.this, StatVar.loginID_Pref, StatVar.loginID_Pref, userID);

                                RSAKeyPair pair = new RSAKeyPair();
                                pair.setPrivateKey(privateKey);
                                String privateKeyStr = pair.getPemPrivateKey();
                                StatMethod.savePrefs(Login_New1.this, StatVar.privateKey_pref, StatVar.privateKey_pref, privateKeyStr);

                                resetPage();
                                StatMethod.fbLog("QA navigate");
                                startActivity(in);
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            }
                        } catch (Exception e) {
                            if (dialogLoad != null)
                                dialogLoad.dismiss();
                            StatMethod.fbReport(e);
                            StatMethod.sendCrashlytics(e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures are reported, the loader is closed and the generic
                        // message is shown.
                        StatMethod.fbReport(new Exception(error.toString()));

                        if (dialogLoad != null)
                            dialogLoad.dismiss();

                        showError(getString(R.string.stdErrLMsg));
                    }
                }));
    }

    /**
     * sets the password layout
     */
    private void showPwd(boolean show) {
        // Showing the field focuses it with the cursor at the end; hiding it also wipes what was
        // typed.
        if (show) {
            findViewById(R.id.rlPwdL).setVisibility(View.VISIBLE);
            etPassword.requestFocus();
            etPassword.setSelection(etPassword.getText().toString().length());
        } else {
            etPassword.setText("");
            findViewById(R.id.rlPwdL).setVisibility(View.GONE);
        }
    }

    /**
     * sets the ET for login id
     */
    private void showLoginEt(boolean show) {
        // Showing the editable id focuses it with the cursor after the trimmed text.
        if (show) {
            findViewById(R.id.rlLoginIDL).setVisibility(View.VISIBLE);
            etLogin.requestFocus();
            etLogin.setSelection(etLogin.getText().toString().trim().length());
        } else
            findViewById(R.id.rlLoginIDL).setVisibility(View.GONE);
    }

    /**
     * sets the textview of login id
     */
    private void showLoginTv(boolean show) {
        // The read-only label shows the trimmed id while the editable row is hidden; hiding the
        // label also empties it.
        if (show) {
            findViewById(R.id.llTvUserIDL).setVisibility(View.VISIBLE);
            tvLogin.setText(etLogin.getText().toString().trim());
        } else {
            findViewById(R.id.llTvUserIDL).setVisibility(View.GONE);
            tvLogin.setText("");
        }
    }

    /**
     * method when invoked, will create and show dialog of Error messages
     *
     * @param message text to show
     */
    private void showError(String message) {
        // A dialog shown on a finishing activity may fail to attach to its window, so messages are
        // dropped once the screen is closing.
        if ((!isFinishing())) {
            Dialog alertDialog = new StatUI(this).createOneBtnDialog(true, message);
            alertDialog.show();
        }
    }

    /**
     * in case of password authentication we call this method
     */
    private void callNormalLogin() {
        // The encoded id stored in preferences serves as jsessionid.
        String encodedID = StatMethod.getStrPref(this, StatVar.encodedID_pref, StatVar.encodedID_pref);
        String password = etPassword.getText().toString().trim();
        // A blank password stops here, with no loader shown.
        if (password.equals("")) {
            showError("Please enter a valid password!");
            return;
        }
        // Reuses the loader created by the client submit, so that loader must already exist.
        dialogLoad.show();
        String url = Url.omneUrl("Login?jsessionid=" + encodedID);
        String body;
        String userid = etLogin.getText().toString().trim();
        String apkVer = StatMethod.getAppVersion(this);
        String imei = StatMethod.getStrPref(this, StatVar.imei_Pref, StatVar.imei_Pref);
        JSONObject jsonObject;
        try {
            // Plain JSON with the id, password, device id, app version and device type. If
            // building it fails, an empty body is still sent.
            jsonObject = new JSONObject();
            jsonObject.put("uid", userid);
            jsonObject.put("pwd", password);
            jsonObject.put("imei", imei);
            jsonObject.put("apkVersion", apkVer);
            jsonObject.put("loginDevice", "android");
            body = jsonObject.toString();
        } catch (Exception e) {
            body = "";
            StatMethod.fbReport(e);
            StatMethod.sendCrashlytics(e);
        }
        // Encrypted requests here share one form: jKey is the SHA-256 of the server token stored
        // under encodedKey_pref, and jData is the body encrypted by RSACrypto. NormalLogin posts
        // it and handles the reply.
        String jKey = StatMethod.getStrPref(this, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
        String jData = new RSACrypto().encryptDataWithKey(this, body);
        new NormalLogin().execute(url, "jKey=" + jKey + "&jData=" + jData);
    }

    /**
     * requests the default login details and runs the simplified login for the client
     */
    private void callDefaultLogin() {
        String url = Url.omneUrl("DefaultLogin?jsessionid=" +
                StatMethod.getStrPref(this, StatVar.encodedID_pref, StatVar.encodedID_pref));
        String ImeiNo = StatMethod.getStrPref(this, StatVar.imei_Pref, StatVar.imei_Pref);
        JSONObject object = new JSONObject();
        String req = "";

        try {
            object.put("uid", userID);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        String jKey, jData;
        jKey = StatMethod.getStrPref(this, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
        req = new RSACrypto().encryptDataWithKey(this, object.toString());
        jData = req;

        // The default-login request goes through LoginQAP with userID, and its reply arrives in
        // successDefaultLogin.
        if (loginQAP == null)
            loginQAP = new LoginQAP(this);
        loginQAP.getDefaultLogin(userID);

        try {
            // A client simplified login is also started. Its failures are reported but not shown,
            // because callSimplifiedLogin shows errors only for guests.
            callSimplifiedLogin("C", false);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }

    }

    /**
     * resets the login form
     */
    private void resetPage() {
        // Reuses the clear button's handler in onClick, so one place defines the reset state.
        findViewById(R.id.ibClearL).performClick();
    }

    /**
     * saves the security ids of the Nifty 50, Nifty Bank and Sensex indices
     *
     * @param list sector index master list
     */
    private void saveIndexArray(ArrayList<GetSetSectorIndexMaster> list) {
        // Names are compared in lower case, and the ids of matches are prepended, so the string is
        // built in reverse order and ends with 50. With ids 11 for nifty 50 and 22 for sensex, in
        // that list order, the result is "22,11,50"; with no match it is just "50".
        String data = "";
        for (GetSetSectorIndexMaster index : list) {
            String indexName = index.getName().toLowerCase();
            if (indexName.equals("nifty 50") || indexName.equals("nifty bank") || indexName.equals("sensex"))
                data = index.getIndexSecId() + "," + data;
        }
        data = data + "50";
        StatMethod.savePrefs(this, StatVar.iArray_Pref, StatVar.iArray_Pref, data);
    }

    /**
     * generate master data, for each prod like
     * nse  -> NSE,NFO,CDS
     * bse  -> BSE
     * mcx  -> MCXSXFO
     */
    private HashMap<String, ArrayList<String>> createESIList(ArrayList<String> createESIList) {
        // Groups exchange codes into segments: NSE, NFO and CDS all add to the NSE list, BSE adds
        // to BSE and MCXSXFO adds to MCX; other codes are ignored. For [NFO, NSE], the NSE list
        // holds the five derivative types followed by EQUITY.
        HashMap<String, ArrayList<String>> esiMap = new HashMap<>();
        for (int i = 0; i < createESIList.size(); i++) {
            String data = createESIList.get(i);
            switch (data) {
                case "NSE":
                    if (esiMap.containsKey("NSE")) {
                        ArrayList<String> list = esiMap.get("NSE");
                        list.add("EQUITY");
                    } else {
                        ArrayList<String> list = new ArrayList<String>();
                        list.add("EQUITY");
                        esiMap.put("NSE", list);
                    }
                    break;
                case "NFO":
                    if (esiMap.containsKey("NSE")) {
                        ArrayList<String> list = esiMap.get("NSE");
                        list.add("FUTSTK");
                        list.add("OPTSTK");
                        list.add("FUTIDX");
                        list.add("OPTIDX");
                        list.add("FUTIVX");
                    } else {
                        ArrayList<String> list = new ArrayList<String>();
                        list.add("FUTSTK");
                        list.add("OPTSTK");
                        list.add("FUTIDX");
                        list.add("OPTIDX");
                        list.add("FUTIVX");
                        esiMap.put("NSE", list);
                    }
                    break;
                case "BSE":
                    if (esiMap.containsKey("BSE")) {
                        ArrayList<String> list = esiMap.get("BSE");
                        list.add("EQUITY");
                    } else {
                        ArrayList<String> list = new ArrayList<String>();
                        list.add("EQUITY");
                        esiMap.put("BSE", list);
                    }
                    break;
                case "CDS":
                    if (esiMap.containsKey("NSE")) {
                        ArrayList<String> list = esiMap.get("NSE");
                        list.add("FUTCUR");
                        list.add("OPTCUR");
                    } else {
                        ArrayList<String> list = new ArrayList<String>();
                        list.add("FUTCUR");
                        list.add("OPTCUR");
                        esiMap.put("NSE", list);
                    }
                    break;
                case "MCXSXFO":
                    if (esiMap.containsKey("MCX")) {
                        ArrayList<String> list = esiMap.get("MCX");
                        list.add("FUTCOM");
                    } else {
                        ArrayList<String> list = new ArrayList<String>();
                        list.add("FUTCOM");
                        esiMap.put("MCX", list);
                    }
                    break;
            }
        }
        return esiMap;
    }

    /**
     * simplified login for Guest and Client
     */
    private void callSimplifiedLogin(final String userType, final boolean Override) {
        String imei, build, model, uniqueNumber, appVersion, mobNumber = "", loginId = "";
        // Device details come from the preferences saved earlier by requestPermission or
        // onRequestPermissionsResult.
        imei = StatMethod.getStrPref(this, StatVar.imei_Pref, StatVar.imei_Pref);
        build = StatMethod.getStrPref(this, StatVar.build_Pref, StatVar.build_Pref);
        model = StatMethod.getStrPref(this, StatVar.model_Pref, StatVar.model_Pref);

        // Uses the saved push token when one exists; otherwise it asks GCMRegister for one.
        uniqueNumber = StatMethod.hasPrefKey(this, StatVar.gcm_Pref , StatVar.gcm_Pref)
                ? StatMethod.getStrPref(this, StatVar.gcm_Pref , StatVar.gcm_Pref) :
                new GCMRegister(this).getToken();

        appVersion = StatMethod.getAppVersion(this);

        // Guest: the mobile comes from the typed number or the saved one, and the login id is the
        // saved guest id or the literal Guest. Client: the login id is the login field. Any other
        // type sends both as empty strings.
        switch (userType) {
            case "G":
                mobNumber = number.equals("") ? StatMethod.
                        getStrPref(this, StatVar.mobileNum_Pref , StatVar.mobileNum_Pref) : number;
                loginId = StatMethod.hasPrefKey(this,
                        StatVar.guestID_Pref , StatVar.guestID_Pref) ?
                        StatMethod.getStrPref(this, StatVar.guestID_Pref, StatVar.guestID_Pref) : "Guest";
                break;

            case "C":
                loginId = etLogin.getText().toString().trim();
                break;
        }

        // OVERRIDE_REG carries the Override flag, which is false on the first call and true on the
        // retry after STDO.
        JSONObject object = new JSONObject();
        try {
            object.put("APP_VERSION", appVersion);
            object.put("DEVICE_KEY", "");
            object.put("IS_SIMPLIFIED_LOGIN", false);
            object.put("MOB_NUMBER", mobNumber);
            object.put("MRM_IMEI_NUMBER", imei);
            object.put("MRM_MODEL_NUMBER", model);
            object.put("MRM_MODEL_OS", "Android");
            object.put("MRM_MODEL_OS_VER", build);
            object.put("MRM_REG_NUMBER", uniqueNumber);
            object.put("MRM_TNC_FLAG", 89);
            object.put("MRM_USER_TYPE", userType);
            object.put("OVERRIDE_REG", Override);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }

        // The client flow already holds a loader from its submit. A new one is built only when
        // none exists, which is the guest case after earlier responses set it to null.
        if (dialogLoad == null) {
            dialogLoad = new StatUI(this).createLoadingDialog(getString(R.string.stdLoad), "");
            dialogLoad.show();
        }

        // RequestHeader builds the request: url[0] is the address and url[1] is the body that
        // VolleyRequestJsonObject posts.
        String[] url = new RequestHeader(loginId, userType + "").
                createRequestHeader(608, object.toString(), Url.pushReq());

        addToRequestQueue(new VolleyRequestJsonObject(Request.Method.POST, url[0], url[1],
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // Status is upper-cased before the switch, so any casing matches.
                            // userID is replaced by the server's LoginId, which the OTP calls send
                            // in their headers.
                            String status = response.getString("Status").toUpperCase().trim();
                            userID = response.getString("LoginId").trim();
                            if (!StatMethod.hasPrefKey(Login_New1.this, "rs.webrest.ar", "rs.webrest.ar"))
                                isFirstLogin = true;

                            // The loader is closed and set to null here, before the status switch,
                            // and submit is re-enabled.
                            dialogLoad.dismiss();
                            dialogLoad = null;
                            submit.setEnabled(true);

                            switch (status) {
                                // STOK: the masters are loaded. For a guest the OTP step then
                                // starts: the guest form is shown, the saved number is filled in
                                // if the field is empty, the OTP receiver is registered, the
                                // button is relabelled so its next click validates, and the
                                // countdown starts.
                                case "STOK":
                                    StatVar.fileName = userID;
                                    fetchAllMasters(response);
                                    if (userType.equals("G")) {
                                        viewSwitcher.setDisplayedChild(1);
                                        if (etNumber.getText().toString().trim().equals("")) {
                                            if (StatMethod.hasPrefKey(Login_New1.this
                                                    , StatVar.mobileNum_Pref , StatVar.mobileNum_Pref)) {
                                                number = StatMethod.getStrPref(Login_New1.this
                                                        , StatVar.mobileNum_Pref , StatVar.mobileNum_Pref);
                                                etNumber.setText(number);
                                            }
                                        }
                                        // Any error while registering the receiver is ignored, and
                                        // the OTP can still be typed by hand.
                                        try {
                                            StatMethod.registerAppReceiver(Login_New1.this, OTP, new IntentFilter("OTPSMS"));
                                        } catch (Exception e) {
                                        }
                                        btnGenerateOTP.setText(R.string.validate_otp);
                                        requestPermission(StatVar.SMS_PERM, READ_SMS);
                                        startTimer();
                                        ((LinearLayout) findViewById(R.id.llOtpLN)).setVisibility(View.VISIBLE);
                                        findViewById(R.id.etEnterOTPLN).requestFocus();
                                    }
                                    break;


                                // STEX: the subscription has ended. The Login button switches to
                                // the client tab, and the other button opens the account-opening
                                // page in a browser.
                                case "STEX":
                                    AlertDialog.Builder dialog = new StatUI(Login_New1.this).
                                            createTwoBtnDialog(false, "Your subscription has expired!",
                                                    "Login", "Open an Account");

                                    dialog.setPositiveButton("Login", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            llClientL.performClick();
                                        }
                                    });

                                    dialog.setNegativeButton("Open an Account", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse(getString(R.string.openAccountUrl)));
                                            startActivity(intent);
                                            dialogInterface.dismiss();
                                        }
                                    });

                                    dialog.create().show();

                                    break;

                                // STDO: the same request is sent again with OVERRIDE_REG set to
                                // true.
                                case "STDO":
                                    callSimplifiedLogin(userType, true);
                                    break;

                                // STVC: only the master data is loaded.
                                case "STVC":
                                    fetchAllMasters(response);
                                    break;

                                // STAR: the guest is already registered, so the number and guest
                                // id are saved and Main opens in guest mode.
                                case "STAR":
                                    StatVar.userType = "G";
                                    StatVar.fileName = userID;
                                    if (!number.equals(""))
                                        StatMethod.savePrefs(Login_New1.this,
                                                StatVar.mobileNum_Pref, StatVar.mobileNum_Pref, number);
                                    StatMethod.savePrefs(Login_New1.this, StatVar.guestID_Pref
                                            , StatVar.guestID_Pref, userID);

                                    fetchAllMasters(response);
                                    gotoMainG();
                                    break;

                                default:
                                    break;
                            }

                        } catch (Exception e) {
                            // Malformed replies close the loader and re-enable submit. Only guests
                            // see a message, because the client path reports through its own
                            // callbacks.
                            if (dialogLoad != null)
                                dialogLoad.dismiss();
                            dialogLoad = null;
                            submit.setEnabled(true);
                            if (!userType.equals("C"))
                                showError(getString(R.string.stdErrLMsg));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors get the same treatment: the loader is cleared, submit is
                // re-enabled and only guests see the message.
                Log.e(TAG, error.toString());
                if (dialogLoad != null)
                    dialogLoad.dismiss();
                dialogLoad = null;
                submit.setEnabled(true);

                if (!userType.equals("C"))
                    showError(getString(R.string.stdErrLMsg));

            }
        }));

    }

    /**
     * getting current date for update msg
     */
    private String getCurrDate() {
        // Formats today as day, month and four-digit year with no separators, using a fixed
        // English locale. isOptionalDialogReq compares the value as plain text.
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
        return format.format(date);
    }

    /**
     * method will check if user is pressed 'LATER' in optional update
     * if yes & if current date == saved date in pref, dont show update msg
     */
    private boolean isOptionalDialogReq() {
        // True only when LATER was pressed and the stored date equals today's; a date from any
        // other day counts as not postponed.
        boolean optional = StatMethod.hasPrefKey(this , StatVar.updateLater, StatVar.updateLater);
        if (optional) {
            String today = StatMethod.getStrPref(this, StatVar.updateLater, StatVar.updateLater);
            if (!today.equals(getCurrDate()))
                optional = false;
        }
        return optional;
    }

    /**
     * tags the request and adds it to the app's request queue
     */
    private <T> void addToRequestQueue(Request<T> req) {
        // Every request carries TAG, so the queue can find this screen's requests by tag.
        req.setTag(TAG);
        ((MyApplication) getApplication()).getQueue().add(req);
    }

    /**
     * shows the update dialog,
     * 'NOW' opens the Play Store listing and closes this screen
     *
     * @param object update details
     */
    private void goToPlaystore(JSONObject object) {
        boolean isPlayStore = false;
        boolean isOptional = false;

        try {
            // A Flag of OPT marks an optional update. Without the key, or with any other value,
            // the update is treated as required.
            isPlayStore = object.has("Flag") ? object.getString("Flag").equalsIgnoreCase("OPT")
                    ? true : false : false;
            isOptional = isOptionalDialogReq();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }


        AlertDialog.Builder ad = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);

        // NOW opens the store listing in a new, cleared task and closes this screen. If starting
        // it fails, the start is tried once more and the screen still finishes. Any saved LATER
        // date is then removed.
        ad.setPositiveButton("NOW", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=rs.webrest.ar"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=rs.webrest.ar"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    try {
                        startActivity(intent);
                    } catch (Exception ex) {
                        StatMethod.sendCrashlytics(ex);
                    }
                    finish();
                    StatMethod.sendCrashlytics(e);
                }
                if (StatMethod.hasPrefKey(Login_New1.this, StatVar.updateLater, StatVar.updateLater))
                    StatMethod.removePrefs(Login_New1.this, StatVar.updateLater, StatVar.updateLater);
            }
        });

        // LATER is offered only for an optional update that has not already been postponed today,
        // and pressing it stores today's date.
        if (isPlayStore && !isOptional) {
            ad.setNegativeButton("LATER", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StatMethod.savePrefs(Login_New1.this, StatVar.updateLater, StatVar.updateLater, getCurrDate());
                    dialog.dismiss();
                }
            });
        }

        AlertDialog alert1 = ad.create();
        // Back presses and taps outside cannot cancel the dialog, so a required update leaves NOW
        // as the only choice.
        alert1.setCancelable(false);
        alert1.setCanceledOnTouchOutside(false);
        alert1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = alert1.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_version, null);
        // The version, release date and description come from the update object. A missing field
        // leaves its text empty and is reported.
        try {
            ((TextView) dialogLayout.findViewById(R.id.tvVerValDV)).
                    setText(object.getString("UpdatedVersion"));
            ((TextView) dialogLayout.findViewById(R.id.tvRelDateDV)).
                    setText(object.getString("ReleaseDate"));
            ((TextView) dialogLayout.findViewById(R.id.tvUpdateTextDV)).
                    setText(object.getString("Description"));
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
        alert1.setView(dialogLayout);
        alert1.show();
    }

    /**
     * guest login method
     */
    private void gotoMainG() {
        // Guest entry: isSession is stored as false and Main receives whichScreen 9.
        StatMethod.savePrefs(this, StatVar.isSession, StatVar.isSession, "false");
        Intent i = new Intent(this, Main.class);
        i.putExtra("whichScreen", 9);
        startActivity(i);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * normal login method
     */
    private void gotoMain() {
        // Client entry: the guide extra is added only when isFirstLogin was set.
        Intent intent = new Intent(Login_New1.this, Main.class);
        if (isFirstLogin)
            intent.putExtra("showguide", "");
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * fetches per exchange whether quantities are entered in lots or in weight
     */
    private void callLotWeight() {
        String url = Url.omneUrl("GetLotWeight?jsessionid=" +
                StatMethod.getStrPref(this, StatVar.encodedID_pref , StatVar.encodedID_pref));
        String userID = etLogin.getText().toString().trim();

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("uid", userID);

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        String encodedKey = StatMethod.getStrPref(this, StatVar.encodedKey_pref , StatVar.encodedKey_pref);
        String req = new RSACrypto().encryptDataWithKey(this, jsonObject.toString());

        HashMap<String, String> xtra_map = new HashMap<String, String>();
        xtra_map.put("jKey", encodedKey);
        xtra_map.put("jData", req);

        addToRequestQueue(new VolleyStringRequestJobject(Request.Method.POST, url, xtra_map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {

                try {
                    String stat = result.getString("stat").trim();
                    // Only an Ok reply changes the flags. Each exchange present becomes true only
                    // when its value is exactly Lots after trimming; any other value sets false,
                    // and a missing exchange leaves its flag unchanged.
                    if (stat.equalsIgnoreCase("Ok")) {
                        JSONObject LtWtJobject = result.getJSONObject("LtWt");
                        if (LtWtJobject.has("NSE"))
                            StatVar.nseInLots = LtWtJobject.getString("NSE").trim().
                                    equals("Lots") ? true : false;
                        if (LtWtJobject.has("NFO"))
                            StatVar.nfoInLots = LtWtJobject.getString("NFO").trim().
                                    equals("Lots") ? true : false;
                        if (LtWtJobject.has("BSE"))
                            StatVar.bseInLots = LtWtJobject.getString("BSE").trim().
                                    equals("Lots") ? true : false;
                        if (LtWtJobject.has("CDS"))
                            StatVar.cdsInLots = LtWtJobject.getString("CDS").trim().
                                    equals("Lots") ? true : false;
                        if (LtWtJobject.has("MCX"))
                            StatVar.mcxInLots = LtWtJobject.getString("MCX").trim().
                                    equals("Lots") ? true : false;
                    }
                } catch (Exception e) {

                    StatMethod.sendCrashlytics(e);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        }));
    }

    /**
     * reads the master data of the response and stores the sector index and ESI masters
     *
     * @param object simplified login response
     */
    private void fetchAllMasters(JSONObject object) {
        try {
            // MstData is an array. Its element at position 3 is parsed as the sector index master,
            // whose index ids are saved and which is handed to the application.
            JSONArray mstData = object.getJSONArray("MstData");
            ArrayList<GetSetSectorIndexMaster> list = new JsonReader()
                    .fetchSectorIndexMaster(mstData.getJSONArray(3).toString());
            saveIndexArray(list);

            //putting all master data together
            ESI_Master esi = ((MyApplication) getApplication()).getMaster();
            ((MyApplication) getApplication()).setsList(list);

            // The shared ESI master is filled from the whole array and then built for the fixed
            // exchange list below.
            esi = new JsonReader().esiMaster(esi, mstData);

            ArrayList<String> allMasters = new ArrayList<>();
            allMasters.add("NSE");
            allMasters.add("NFO");
            allMasters.add("BSE");
            allMasters.add("CDS");
            allMasters.add("MCXSXFO");
            allMasters.add("MCXSXOP");
            allMasters.add("NCDEX");
            allMasters.add("NCDEXOP");

            esi.createESIList(allMasters);
            ((MyApplication) getApplication()).setMaster(esi);
        } catch (Exception e) {
            // Any parse failure is only reported, and the login carries on.
            StatMethod.sendCrashlytics(e);
        }

    }

    /**
     * in case we have guest login this method is called first
     */
    private void checkMobileNumber() {
        // The number is not trimmed, so spaces count toward the ten-character minimum; a
        // 9-character entry, for example, is rejected.
        number = etNumber.getText().toString();
        countryCode = etCountryCode.getText().toString();

        if ((!number.equals("") && number.length() >= 10)) {
            // An empty country code is replaced by +91 in both the field and countryCode.
            if (countryCode.equals(""))
                etCountryCode.setText(countryCode = "+91");
            // With the guest tab selected, requestPermission saves the device details and calls
            // callSimplifiedLogin as a guest.
            requestPermission(StatVar.PHONE_PERM, PHONE_STATE);
        } else {
            showError("Please enter a valid number!");
            return;
        }
    }

    /**
     * sends the entered OTP for validation
     */
    private void checkOTP() {
        EditText etOTP = (EditText) findViewById(R.id.etEnterOTPLN);
        String otp = etOTP.getText().toString().trim();

        // An empty OTP keeps focus on the OTP field and sends nothing.
        if (otp.equals("")) {
            showError("Please enter a valid OTP!");
            etOTP.requestFocus();
            return;
        }

        // The header is built with userID, which by now holds the LoginId from the
        // simplified-login reply.
        String[] url = new RequestHeader().createGReqHeader(602, otp, Url.pushReq(), userID);
        validateOTP(url[0], url[1]);
    }

    /**
     * validate OTP (api call)
     */
    private void validateOTP(String url, String obj) {
        dialogLoad = new StatUI(this).createLoadingDialog(getString(R.string.stdLoad), "");
        dialogLoad.show();
        addToRequestQueue(new VRObjectString(Request.Method.POST, url, obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The loader is closed and cleared first, so the same field can hold the result
                // dialog below.
                dialogLoad.dismiss();
                dialogLoad = null;
                boolean registered = false;
                try {
                    String msg;
                    String data = response.getString("data").trim();

                    // data is a result code. Empty stops with a failure message, 1 means a wrong
                    // OTP, 0 means success, and anything else is a failure. Only 0 leads anywhere
                    // after the dialog.
                    if (data.equals("")) {
                        msg = "Oops! Looks like your OTP could not be validated!";
                        showError(msg);
                        return;
                    } else if (data.equals("1"))
                        msg = "Looks like you have entered an invalid OTP.\nPlease check and try again!";
                    else if (data.equals("0")) {
                        msg = "Thank you for registering with " + getString(R.string.app_name) + "!";
                        registered = true;
                    } else {
                        msg = "Oops! Looks like your OTP could not be validated!";
                    }

                    dialogLoad = new StatUI(Login_New1.this).createOneBtnDialog(true, msg);
                    // After success, dismissing the dialog saves the user as a guest with their id
                    // and number and opens Main.
                    if (registered) {
                        dialogLoad.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                StatVar.userType = "G";
                                StatVar.fileName = userID;
                                StatMethod.savePrefs(Login_New1.this,
                                        StatVar.guestID_Pref , StatVar.guestID_Pref , userID);
                                StatMethod.savePrefs(Login_New1.this,
                                        StatVar.mobileNum_Pref , StatVar.mobileNum_Pref , number);
                                gotoMainG();
                            }
                        });
                    }
                    dialogLoad.show();

                } catch (Exception e) {
                    showError(getString(R.string.stdErrLMsg));
                    Log.e(TAG, e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialogLoad != null)
                    dialogLoad.dismiss();
                dialogLoad = null;
                showError(getString(R.string.stdErrLMsg));
                Log.e(TAG, error.toString());
            }
        }));
    }

    /**
     * timer after 1 min resend OTP enabeld
     */
    private void startTimer() {
        // Restarts the count at zero. The worker sleeps one second per pass and posts the
        // remaining seconds to the button, so after the first pass it shows the validate text with
        // (59) and after the sixtieth with (0).
        time = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (time < maxTime) {
                    try {
                        Thread.sleep(1000);
                        time += 1000;
                    } catch (Exception e) {
                        StatMethod.sendCrashlytics(e);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String text = getString(R.string.validate_otp) + " (" + (maxTime - time) / 1000 + ")";
                            btnGenerateOTP.setText(text);
                        }
                    });
                }

                // When the wait ends, the plain label returns, the resend button appears beside it
                // with equal weight, the hint texts swap, and resend is armed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnGenerateOTP.setText(R.string.validate_otp);
                        btnResendOTP.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnGenerateOTP.getLayoutParams();
                        params.weight = 1;
                        btnGenerateOTP.setLayoutParams(params);
                        findViewById(R.id.tvRecvOTP).setVisibility(View.GONE);
                        findViewById(R.id.tvSentOTP).setVisibility(View.VISIBLE);
                        btnResendOTP.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                JSONObject object = new JSONObject();
                                try {
                                    // The resend body carries 91 followed by the number, plus the
                                    // device id.
                                    object.put("Mob", "91" + number);
                                    object.put("IMEI", StatMethod.getIMEIno(Login_New1.this));
                                } catch (Exception e) {
                                    StatMethod.sendCrashlytics(e);
                                }
                                callResendOTP(object.toString());
                            }
                        });
                    }
                });
            }
        }).start();

    }

    /**
     * resend OTP (api call)
     */
    private void callResendOTP(String data) {
        dialogLoad = new StatUI(this).createLoadingDialog(getString(R.string.stdLoad), "");
        dialogLoad.show();
        // The header carries userID. Success only shows a toast; the countdown is not restarted.
        String[] url = new RequestHeader().createGReqHeader(604, data, Url.pushReq(), userID);

        addToRequestQueue(new VRObjectString(Request.Method.POST, url[0], url[1], new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialogLoad.dismiss();
                StatUI.showToast(Login_New1.this, "OTP request has been sent !");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialogLoad != null)
                    dialogLoad.dismiss();
                showError(getString(R.string.stdErrLMsg));
            }
        }));
    }

    /**
     * OTP receiver
     */
    private BroadcastReceiver OTP = new BroadcastReceiver() {
        // Fills the OTP field from the otp extra of an OTPSMS broadcast; the user still presses
        // the button to validate.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("OTPSMS")) {
                String otp = intent.getStringExtra("otp");
                EditText et = (EditText) findViewById(R.id.etEnterOTPLN);
                et.setText(otp);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws when the receiver was never registered, as when the guest OTP
        // step never ran, so that error is ignored.
        try {
            unregisterReceiver(OTP);
        } catch (Exception e) {
        }
    }

    /**
     * Posts the login-mode request off the UI thread and applies the same mode rules as successLM.
     * Mode 1 shows the password form with callNormalLogin; mode 2 asks for the 2FA step with the
     * encoded id kept from the task's arguments.
     */
    private class LoginMode extends AsyncTask<String, Void, String> {
        private String encodedVal = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            StatMethod.fbLog("LoginMode call");
        }

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            String body = params[1];
            encodedVal = params[2];
            return new HttpFetch().postMapUrl(url, body);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                // An empty reply closes the loader and shows the generic message.
                if (result == null || result.equals("")) {
                    dialogLoad.dismiss();
                    showError(getString(R.string.stdErrLMsg));
                    return;
                }

                JSONObject jsonObject = new JSONObject(result);
                String error = jsonObject.getString("stat");
                if (error != null) {
                    if (error.equalsIgnoreCase("not_ok")) {
                        dialogLoad.dismiss();
                        String eMsg = jsonObject.getString("Emsg");
                        showError(eMsg);
                    } else if (error.equalsIgnoreCase("ok")) {
                        String mode;
                        mode = jsonObject.getString("mode");
                        switch (mode) {
                            case "1":
                                //normal pwd login
                                dialogLoad.dismiss();
                                showLoginEt(false);
                                showLoginTv(true);
                                showPwd(true);
                                submit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        callNormalLogin();
                                    }
                                });
                                break;
                            case "2":
                                if (loginP == null)
                                    loginP = new LoginP(Login_New1.this);
                                loginP.getLogin2FA(encodedVal);
                                break;
                        }
                    }
                }
            } catch (Exception e) {

                if (dialogLoad != null)
                    dialogLoad.dismiss();

                StatMethod.fbReport(e);
                showError(getString(R.string.stdErrLMsg));
                Log.e(TAG, e.toString());

            }
        }
    }

    /**
     * Posts the 2FA request and handles the reply in the same way as success2FA.
     */
    class Login2FA extends AsyncTask<String, Void, String> {
        Login_New1 login = Login_New1.this;
        private Login2FA() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            StatMethod.fbLog("Login2FA call");
        }

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            String body = params[1];
            return new HttpFetch().postMapUrl(url, body);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                JSONObject object = new JSONObject(result);
                String stat = object.getString("stat");

                if (stat.equalsIgnoreCase("Not_Ok")) {
                    String emsg = object.getString("Emsg").toLowerCase().trim();
                    if (emsg.equalsIgnoreCase("image does not exist")) {
                        // User has not set image, get image list and render screen
                        showLoginEt(false);
                        showLoginTv(true);
                        showPwd(true);

                        if (loginP == null)
                            loginP = new LoginP(Login_New1.this);
                        loginP.getImageList();

                    } else if (emsg.equalsIgnoreCase("set to normal login") ||
                            emsg.equalsIgnoreCase("user is disabled on 2fa or otp")) {
                        // render normal login page
                        dialogLoad.dismiss();
                        showLoginEt(false);
                        showLoginTv(true);
                        showPwd(true);
                        submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callNormalLogin();
                            }
                        });
                    } else {
                        showError(emsg);
                        dialogLoad.dismiss();
                    }

                } else if (stat.equalsIgnoreCase("ok")) {
                    showLoginEt(false);
                    showLoginTv(true);
                    showPwd(true);
                    showLoginEt(false);
                    showLoginTv(true);
                    showPwd(true);
                    String url = object.getString("imgsrc").replace("\\", "");
                    StatMethod.fbLog("Call Image Url call");
                    callImageUrl(url);
                }
            } catch (Exception e) {
                StatMethod.fbReport(e);
                Log.e(TAG, e.toString());

                if (dialogLoad != null)
                    dialogLoad.dismiss();

                showError(getString(R.string.stdErrLMsg));
            }
        }
    }

    /**
     * Posts the password login off the UI thread and decrypts the reply on it.
     */
    private class NormalLogin extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            StatMethod.fbLog("Login call");
        }

        @Override
        protected String doInBackground(String... params) {
            return new HttpFetch().postMapUrl(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            String jResp;

            try {

                // The reply wraps the real answer in jEncResp, which is decrypted with privateKey;
                // a missing field or a failed decryption lands in the catch.
                result = new org.json.JSONObject(result).getString("jEncResp");
                jResp = new RSACrypto().decrypt(result, privateKey);
                JSONObject jsonObject = new JSONObject(jResp);

                String stat = jsonObject.getString("stat");

                // Not_Ok shows the server's message and stops.
                if (stat.equalsIgnoreCase("Not_Ok")) {
                    dialogLoad.dismiss();
                    String Emsg = jsonObject.getString("Emsg");
                    showError(Emsg);
                    return;
                }

                // Stores the password pattern, account name, token, session id and last access
                // time under the same preference keys that successQuickLogin writes.
                String sAccountId = jsonObject.getString("sAccountId");
                String sPasswordReset = jsonObject.getString("sPasswordReset");

                String PwdRegex = jsonObject.getString("PwdRegex");
                StatMethod.savePrefs(Login_New1.this, StatVar.pwdRegex_pref, StatVar.pwdRegex_pref, PwdRegex);

                String accountname = StatMethod.UTF_8(jsonObject.getString("accountName"));
                StatMethod.savePrefs(Login_New1.this, StatVar.accountname_pref, StatVar.accountname_pref, accountname);

                String sUserToken = jsonObject.getString("sUserToken");
                StatMethod.savePrefs(Login_New1.this, StatVar.publicKey_pref, StatVar.publicKey_pref, sUserToken);
                String sUserSession = jsonObject.getString("UserSessionID");
                StatMethod.savePrefs(Login_New1.this, StatVar.token_Pref, StatVar.token_Pref, sUserSession);
                String sLastAccess = jsonObject.getString("sLastAccessInSec");
                StatMethod.savePrefs(Login_New1.this, StatVar.logintime, StatVar.logintime, sLastAccess);

                // A required reset opens the change-password screen with the id, account id and
                // pattern; otherwise the default login follows.
                if (sPasswordReset.equals("Y")) {

                    dialogLoad.dismiss();
                    Intent ip = new Intent(Login_New1.this, Login_Help.class);
                    ip.setAction("change");
                    ip.putExtra("userID", userID);
                    ip.putExtra("sAccountId", sAccountId);
                    ip.putExtra("pwdRegex", PwdRegex);
                    resetPage();
                    startActivity(ip);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                } else {
                    callDefaultLogin();
                }

            } catch (Exception e) {
                StatMethod.fbReport(e);
                StatMethod.sendCrashlytics(e);

                if (dialogLoad != null)
                    dialogLoad.dismiss();

                showError(getString(R.string.stdErrLMsg));
            }
        }
    }

    /**
     * Handles the image list in the same way as successSetImageList, for replies fetched by
     * callImageList.
     */
    private class ImageList extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            StatMethod.fbLog("SetImage call");
        }

        @Override
        protected String doInBackground(String... params) {
            return new HttpFetch().postMapUrl(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JSONObject jObj;
            try {

                jObj = new JSONObject(result);
                String stat = jObj.getString("stat").trim();

                if (stat.equalsIgnoreCase("Not_Ok")) {
                    String eMsg = jObj.getString("Emsg").trim();
                    if (!eMsg.equalsIgnoreCase("Session Expired")) {
                        dialogLoad.dismiss();
                        Dialog dialog = new StatUI(Login_New1.this).createOneBtnDialog(true, eMsg);
                        dialog.show();
                    } else {
                        dialogLoad.dismiss();
                        StatMethod.sessionExpired(Login_New1.this);
                    }
                } else if (stat.equalsIgnoreCase("Ok")) {

                    JSONArray jsonArray = jObj.getJSONArray("image");

                    ArrayList<String> imageIndexList = new ArrayList<>();
                    ArrayList<String> imageURL = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String imageUrl = object.getString("imageUrl");
                        String index = object.getString("imageindex");
                        imageUrl = imageUrl.replace("\\", "");
                        imageIndexList.add(index);
                        imageURL.add(imageUrl);
                    }

                    callAllImagesUrl(imageIndexList, imageURL);
                }


            } catch (Exception e) {
                StatMethod.fbReport(e);

                if (dialogLoad != null)
                    dialogLoad.dismiss();

                showError(getString(R.string.stdErrLMsg));
                StatMethod.sendCrashlytics(e);
            }
        }
    }

    /**
     * Handles the save-image reply like successSaveAns, but requests the questions through
     * callQuestions.
     */
    private class SaveImage extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return new HttpFetch().postMapUrl(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {

                JSONObject object = new JSONObject(result);
                String status = object.getString("stat").trim();
                if (status.equalsIgnoreCase("Not_Ok")) {
                    String eMsg = object.getString("Emsg").trim();
                    if (!eMsg.equalsIgnoreCase("Session Expired")) {
                        Dialog dialog = new StatUI(Login_New1.this).createOneBtnDialog(true, eMsg);
                        dialog.show();
                        findViewById(R.id.ibClearL).performClick();
                    } else
                        StatMethod.sessionExpired(Login_New1.this);

                } else if (status.equalsIgnoreCase("ok")) {
                    String result1 = object.getString("Result").trim();
                    Dialog dialog = new StatUI(Login_New1.this).createOneBtnDialog(true, result1);
                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            dialogInterface.dismiss();
                            callQuestions();
                        }
                    });
                }

            } catch (Exception e) {
                StatMethod.fbReport(e);
                StatMethod.sendCrashlytics(e);
            }
        }
    }

    private class PreAuthKey extends AsyncTask<String, Void, String> {

        /**
         * The private half of the pair whose public key was sent, kept so that the server's
         * publicKey3 can be decrypted with it.
         */
        PrivateKey privateKey2;

        private PreAuthKey(PrivateKey privateKey2) {
            this.privateKey2 = privateKey2;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            StatMethod.fbLog("GetPreAuthenticationKey call");
        }

        @Override
        protected String doInBackground(String... params) {
            return new HttpFetch().postMapUrl(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            String decrypted_publicKey;

            try {

                if (result == null || result.equals("")) {
                    showError(getString(R.string.stdErrLMsg));

                    dialogLoad.dismiss();
                    dialogLoad = null;
                }

                JSONObject jsonObject = new JSONObject(result);
                String stat = jsonObject.getString("stat").trim();

                if (stat.equalsIgnoreCase("Not_Ok")) {

                    String eMsg = jsonObject.getString("error").trim();
                    showError(eMsg);

                    dialogLoad.dismiss();
                    dialogLoad = null;
                    return;
                } else {
                    // The decrypted key is stored and its SHA-256 saved as the encoded key used
                    // for jKey, and then the login mode is requested.
                    String encPubKey = jsonObject.getString("publicKey3");
                    RSACrypto rsaCrypto = new RSACrypto();

                    decrypted_publicKey = rsaCrypto.decrypt(encPubKey, privateKey2);


                    StatMethod.savePrefs(Login_New1.this, StatVar.publicKey_pref, StatVar.publicKey_pref, decrypted_publicKey);
                    String hashval = StatMethod.encodeSHA256(decrypted_publicKey);
                    StatMethod.savePrefs(Login_New1.this, StatVar.encodedKey_pref, StatVar.encodedKey_pref, hashval);

                    callLoginMode();

                }
            } catch (Exception e) {
                StatMethod.fbReport(e);
                StatMethod.sendCrashlytics(e);

                if (dialogLoad != null)
                    dialogLoad.dismiss();

                showError(getString(R.string.stdErrLMsg));
            }
        }

    }

    private class InitialKey extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            StatMethod.fbLog("GetInitialKey call");
        }

        @Override
        protected String doInBackground(String... params) {
            // Fetches the server's starting public key with a blank post.
            String urlInitialKey = Url.omneUrl("GetInitialKey");
            return new HttpFetch().postBlankUrl(urlInitialKey);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty reply closes the loader and shows the generic message.
            if (result == null || result.equals("")) {
                dialogLoad.dismiss();
                showError(getString(R.string.stdErrLMsg));
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                String stat = jsonObject.getString("stat").trim().toLowerCase();
                if (stat.equalsIgnoreCase("ok")) {

                    // publicKey arrives as URL-safe Base64. It is decoded to UTF-8 PEM text and
                    // passed, with tomcatCount, to generatePublicPrivate.
                    initialKey = jsonObject.getString("publicKey");
                    tomcatCount = jsonObject.getString("tomcatCount");

                    byte[] pubByte = Base64.decode(initialKey, Base64.URL_SAFE);
                    String strPublicKey2 = new String(pubByte, "UTF-8");
                    generatePublicPrivate(strPublicKey2, tomcatCount);
                }
            } catch (Exception e) {

                StatMethod.sendCrashlytics(e);
                StatMethod.fbReport(e);
                if (dialogLoad != null)
                    dialogLoad.dismiss();

                showError(getString(R.string.stdErrLMsg));
            }
        }
    }

    private class NormalLog extends AsyncTask<String, Void, String> {

        private String userId = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            StatMethod.fbLog("NormalLogin call");
        }

        @Override
        protected String doInBackground(String... params) {
            String obj = new HttpFetch().postMapUrl(params[0], params[1]);
            userId = params[2].trim();
            return obj;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Adds slashes while a date of birth is typed. PAN text is left alone because letters fail the
     * number check.
     */
    private class OnTextChangePan implements TextWatcher {

        /**
         * Length before each edit, compared afterwards to tell a deletion from an insertion.
         */
        private int mPreviousLength;
        private boolean mBackSpace;

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            mPreviousLength = s.length();
            Log.e("beforeTextChanged", "==" + start + "===" + count + "===" + after);
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e("onTextChanged", "==" + start + "===" + before + "===" + count);
            if (s.toString().matches("./././.")) {

            }
        }

        /**
         * adds '/' after the day and the month when a date is typed
         */
        public void afterTextChanged(Editable s) {
            if (!s.toString().trim().contains("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")) {
                // A shorter text than before means a deletion, so backspacing over a slash does
                // not put it straight back.
                mBackSpace = mPreviousLength > s.length();

                // At two characters, a number such as 12 becomes 12/, while letters such as AB
                // fail parseInt and stay as typed. The insert runs this watcher again at length 3,
                // which matches no branch.
                if (s.length() == 2 && !mBackSpace) {
                    if (mBackSpace) {
                        s.insert(s.length(), "/");
                    } else {
                        String val = s.toString().trim();
                        try {
                            Integer.parseInt(val);
                            s.insert(s.length(), "/");
                        } catch (Exception e) {

                        }

                    }
                } else if (s.length() == 5 && !mBackSpace) {
                    // At five characters the slash is removed before the number check, so 12/05
                    // becomes 12/05/, and the LengthFilter then leaves room for the four year
                    // digits.
                    String val = s.toString().trim().replace("/", "");
                    try {
                        Integer.parseInt(val);
                        s.insert(s.length(), "/");
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    /**
     * Makes the five image boxes behave like radio buttons and records the checked position in
     * checkPos.
     */
    private class OnCheckClick implements CompoundButton.OnCheckedChangeListener {

        CheckBox[] cArray = new CheckBox[5];

        /**
         * Looks up the five boxes once, so that onCheckedChanged can uncheck one by its position.
         */
        public OnCheckClick() {
            cArray[0] = (CheckBox) findViewById(R.id.check1L);
            cArray[1] = (CheckBox) findViewById(R.id.check2L);
            cArray[2] = (CheckBox) findViewById(R.id.check3L);
            cArray[3] = (CheckBox) findViewById(R.id.check4L);
            cArray[4] = (CheckBox) findViewById(R.id.check5L);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // Unchecking the previous box calls this listener again with false, which sets
                // checkPos to -1 before the switch stores the new position. For example, with
                // checkPos 1 and a tick on the fourth box, box 2 is unticked, checkPos goes to -1
                // and then to 3.
                if (checkPos != -1)
                    cArray[checkPos].setChecked(false);
                switch (buttonView.getId()) {
                    case R.id.check1L:
                        checkPos = 0;
                        break;
                    case R.id.check2L:
                        checkPos = 1;
                        break;
                    case R.id.check3L:
                        checkPos = 2;
                        break;
                    case R.id.check4L:
                        checkPos = 3;
                        break;
                    case R.id.check5L:
                        checkPos = 4;
                        break;
                }
            } else
                checkPos = -1;
        }
    }

    private void testCode1() {
        String strPublicKey2 = "";

        try {
            RSACrypto rsa = new RSACrypto();
            RSAKeyPair pair = rsa.generateNestKeyPair(512);

            PublicKey publicKey1 = rsa.getPublicKeyFromPemData(pair.getPemPublicKey());

            RSAKeyPair pair2 = rsa.generateNestKeyPair(512);
            strPublicKey2 = Crypto.stripPublicKeyHeaders(pair2.getPemPublicKey());
            Log.e(TAG, "strPK2||||||||||" + strPublicKey2);

            String encryptedMessage = rsa.encrypt(strPublicKey2, publicKey1, 512);
            Log.e(TAG, "encryptMsg||||||||" + encryptedMessage);
            PrivateKey key = pair.getPrivateKey();
            String decryptedMessage = rsa.decrypt(encryptedMessage, key);


            Log.e(TAG, "decryptMsg|||||" + decryptedMessage);

        } catch (Exception e) {
            StatMethod.fbReport(e);
            StatMethod.sendCrashlytics(e);
        }

    }

    private void testCode() {
        try {
            KeyPair serverRsaKey = RSA.generate();
            PublicKey serverPublicKey =
                    Crypto.getRSAPublicKeyFromString(Crypto.stripPublicKeyHeaders(Crypto.getPublicKey(serverRsaKey, this)));

            byte[] encryptedData = RSA.encrypt(serverPublicKey, Crypto.stripPublicKeyHeaders(Crypto.getPublicKey(RSA.generate(), this)).getBytes("UTF-8"));
            String encrypted = new String(Base64.encode(encryptedData, Base64.URL_SAFE), "UTF-8");
            byte[] decryptedData = RSA.decrypt(serverRsaKey.getPrivate(), encrypted.getBytes("UTF-8"));
            String decrypted = new String(Base64.decode(decryptedData, Base64.URL_SAFE), "UTF-8");

            Log.e(TAG, "encrypted==" + encrypted);
            Log.e(TAG, "decrypt==" + decrypted);
        } catch (Exception e) {

            StatMethod.fbReport(e);
            StatMethod.sendCrashlytics(e);
        }
    }

    private void testRSA() {
        try {
            KeyPair pair = RSA.generate();
            String base64 = RSA.encryptToBase64(pair.getPublic(), "Jordan");
            String encryptStr = new String(RSA.encrypt(pair.getPublic(), "Jordan".getBytes()), "UTF-8");


            String decryptedBase64 = RSA.decryptFromBase64(pair.getPrivate(), base64);
            RSACrypto crypto = new RSACrypto();
            String decryptStr = crypto.decrypt(encryptStr, pair.getPrivate());

            Log.e(TAG, "base64Msg==" + base64);
            Log.e(TAG, "encrypt==" + encryptStr);
            Log.e(TAG, "dBase64Msg==" + decryptedBase64);
            Log.e(TAG, "decrypt==" + decryptStr);

        } catch (Exception e) {
            StatMethod.fbReport(e);
            StatMethod.sendCrashlytics(e);
        }
    }
}
