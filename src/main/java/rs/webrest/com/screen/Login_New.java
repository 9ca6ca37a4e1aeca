/*
 * Drives the sign-in screen for two kinds of user: client users who enter an ID and pass through a
 * chain of server calls, and guest users who register a mobile number and confirm it with an OTP.
 * The client chain is a series of AsyncTask callbacks, each starting the next: GetInitialKey and a
 * fresh RSA key pair lead to GetPreAuthenticationKey, then LoginMode picks either plain password
 * login (Login, then NormalLogin) or the image-based 2FA path that ends in LoginQA. Later client
 * requests read the jsessionid and jKey values that earlier steps saved to preferences, and the
 * privateKey field decrypts server replies, so the steps must run in this order on one activity
 * instance. Plain client login and the guest path both finish with a Volley request built with
 * code 608, whose status decides whether Main opens, the OTP step starts, or an update or expiry
 * dialog appears. The submit button's click listener is replaced at each stage, so what a tap does
 * depends on how far the flow has got.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.webrest.com.Presenter.LoginP;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.cryto.Crypto;
import rs.webrest.com.cryto.RSA;
import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.custom.RSAKeyPair;
import rs.webrest.com.getset.GetSetSectorIndexMaster;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VRObjectString;
import rs.webrest.com.global.VolleyRequestJsonObject;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.GCMRegister;
import rs.webrest.com.utility.JsonReader;
import rs.webrest.com.utility.RequestHeader;

/**
 * Receives permission results through the compat callback; its own onClick serves the validate,
 * clear, forgot-password and unblock views, while the OTP buttons, tabs and later submit stages
 * get anonymous listeners.
 */
public class Login_New extends Activity implements OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * Index 0 to 4 of the ticked image check box, or -1 when none is ticked; OnCheckClick writes
	 * it and the image-setup submit listener reads it to pick the matching image view.
	 */
	int checkPos = -1;
	/**
	 * Request codes passed to requestPermission and onRequestPermissionsResult; only PHONE_STATE
	 * triggers any work in either of them.
	 */
	private static final int PHONE_STATE = 1000;
	private static final int READ_SMS = 1001;
	private String TAG = "screen.New_Login";
	/**
	 * userID is overwritten from the server's LoginId in the 608 reply and from tvLogin before
	 * LoginQA opens, and it is the user passed to the OTP request headers. initialKey and
	 * tomcatCount hold the GetInitialKey reply.
	 */
	private String userID = "", initialKey, tomcatCount;
	/**
	 * Copied from the guest form by checkMobileNumber; number also feeds the 608 payload, the
	 * saved mobile number and the resend-OTP JSON.
	 */
	private String number = "";
	private String countryCode = "+91";
	/**
	 * Private half of the key pair made in generatePublicPrivate; it decrypts publicKey3 and
	 * jEncResp and is saved as PEM before LoginQA opens, so those steps need it to be set first on
	 * this instance.
	 */
	private PrivateKey privateKey;
	/**
	 * Single slot for the current loading or result dialog; many callbacks dismiss it, and some
	 * set it to null so callSimplifiedLogin knows it has to build a new spinner.
	 */
	private Dialog dialogLoad;
	private EditText etLogin, etPassword, etNumber, etCountryCode;
	private ViewSwitcher viewSwitcher;
	private TextView tvLogin, tvClientL, tvGuestL;
	private Button btnGenerateOTP, btnResendOTP;
	private Button submit;
	private LoginP loginP;
	private LinearLayout llGuestL, llClientL;
	/**
	 * imgBitmap keeps the downloaded security images in server order, including null entries for
	 * failed downloads, so position i matches image view i; mapper maps each non-null Bitmap
	 * object back to its server image index.
	 */
	private ArrayList<Bitmap> imgBitmap;
	private HashMap<Bitmap, String> mapper;
	private Bitmap bitmap;
	/**
	 * OTP countdown in milliseconds: time grows by 1000 per tick until it reaches maxTime, so
	 * 60000 gives sixty one-second ticks.
	 */
	private long time = 0;
	private long maxTime = 60000;
	/**
	 * Puts the code from an "OTPSMS" broadcast's "otp" extra into the OTP field; it is registered
	 * only after a guest 608 STOK reply and unregistered in onDestroy.
	 */
	private BroadcastReceiver OTP = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("OTPSMS")) {
				String otp = intent.getStringExtra("otp");
				((EditText) findViewById(R.id.etEnterOTPLN)).setText(otp);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_new);
		init();
	}

	/**
	 * Binds views and listeners. The client tab listener must exist before the performClick below
	 * so the screen opens on the client tab, and a stored login ID is pre-filled into the ID
	 * field.
	 */
	private void init() {
		tvClientL = (TextView) findViewById(R.id.tvClientL);
		tvGuestL = (TextView) findViewById(R.id.tvGuestL);
		llClientL = (LinearLayout) findViewById(R.id.llClientL);
		llGuestL = (LinearLayout) findViewById(R.id.llGuestL);
		viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcherL);
		btnGenerateOTP = (Button) findViewById(R.id.btnGenerateOTPLN);
		btnResendOTP = (Button) findViewById(R.id.btnResendOTPLN);
		btnGenerateOTP.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button text works as state: while it reads "Generate OTP" a tap checks the
				// number, and once the guest 608 reply sets the validate_otp text, later taps
				// validate the entered OTP instead.
				if (btnGenerateOTP.getText().toString().equalsIgnoreCase("Generate OTP")) {
					checkMobileNumber();
				} else {
					checkOTP();
				}
			}
		});
		llClientL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Client tab: green bar under the client label, transparent bar under the guest
				// one, and the switcher shows child 0 with the ID form.
				findViewById(R.id.viewClientL).setBackgroundColor(ContextCompat.getColor(Login_New.this, R.color.green_btn));
				findViewById(R.id.viewGuestL).setBackgroundColor(ContextCompat.getColor(Login_New.this, R.color.transparent));
				tvClientL.setSelected(true);
				tvGuestL.setSelected(false);
				viewSwitcher.setDisplayedChild(0);
			}
		});
		llGuestL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.viewClientL).setBackgroundColor(ContextCompat.getColor(Login_New.this, R.color.transparent));
				findViewById(R.id.viewGuestL).setBackgroundColor(ContextCompat.getColor(Login_New.this, R.color.green_btn));
				// The guest form fields are looked up here, so etNumber and etCountryCode stay
				// null until the guest tab has been opened at least once.
				etNumber = (EditText) findViewById(R.id.etNumberLN);
				etCountryCode = (EditText) findViewById(R.id.etCountryCodeLN);
				etCountryCode.clearFocus();
				etNumber.requestFocus();
				tvClientL.setSelected(false);
				tvGuestL.setSelected(true);

				// A guest with a non-empty stored guest ID and a non-empty stored mobile number
				// skips the form and goes straight to the 608 login; if either is missing or
				// empty, the number form (child 1) is shown.
				boolean guestID = StatMethod.hasPrefKey(Login_New.this, StatVar.guestID_Pref, StatVar.guestID_Pref);
				boolean mobileNum = StatMethod.hasPrefKey(Login_New.this, StatVar.mobileNum_Pref, StatVar.mobileNum_Pref);

				// hasPrefKey only says the key exists; the value is read and tested too, so a
				// saved empty string counts as missing.
				if (guestID) {
					String str = StatMethod.getStrPref(Login_New.this, StatVar.guestID_Pref, StatVar.guestID_Pref);
					guestID = str != null && !str.equals("");
				}
				if (mobileNum) {
					String str = StatMethod.getStrPref(Login_New.this, StatVar.mobileNum_Pref, StatVar.mobileNum_Pref);
					mobileNum = str != null && !str.equals("");
				}
				if (mobileNum && guestID) {
					callSimplifiedLogin('G', false);
				} else {
					viewSwitcher.setDisplayedChild(1);
				}
			}
		});
		// Runs the client tab listener above so the client form and its underline are the initial
		// state.
		llClientL.performClick();
		etLogin = (EditText) findViewById(R.id.etLoginIDL);
		etPassword = (EditText) findViewById(R.id.etPwdL);
		tvLogin = (TextView) findViewById(R.id.tvUserIDL);
		if (StatMethod.hasPrefKey(this, StatVar.loginID_Pref, StatVar.loginID_Pref)) {
			String login = StatMethod.getStrPref(this, StatVar.loginID_Pref, StatVar.loginID_Pref);
			etLogin.setText(login);
		}
		StatMethod.disableCopyPasteET(etLogin);
		StatMethod.disableCopyPasteET(etPassword);
		// Upper-cases characters typed from here on; the ID pre-filled above was set before this
		// filter was attached.
		etLogin.setFilters(new InputFilter[]{(new InputFilter.AllCaps())});
		// Puts the cursor after the trimmed text; a pre-filled six-character ID gets the cursor at
		// position 6.
		etLogin.setSelection(etLogin.getText().toString().trim().length());
		submit = (Button) findViewById(R.id.btnValidateL);
		submit.setOnClickListener(this);
		findViewById(R.id.ibClearL).setOnClickListener(this);
		findViewById(R.id.tvForgotPwdL).setOnClickListener(this);
		findViewById(R.id.tvUnblockL).setOnClickListener(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Counts as granted only when exactly one result came back and it is PERMISSION_GRANTED;
		// an empty array, as for a cancelled request, counts as denied.
		boolean permissionGranted = grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
		if (requestCode == PHONE_STATE) {
			if (permissionGranted) {
				// Once phone state is granted, device details are stored so the 608 payload can
				// read them from preferences, then the client step runs behind a loading dialog.
				String imeIno = StatMethod.getIMEIno(this);
				String build = StatMethod.getBuild();
				String model = StatMethod.getModel();
				StatMethod.savePrefs(this, StatVar.imei_Pref, StatVar.imei_Pref, imeIno);
				StatMethod.savePrefs(this, StatVar.build_Pref, StatVar.build_Pref, build);
				StatMethod.savePrefs(this, StatVar.model_Pref, StatVar.model_Pref, model);
				dialogLoad = new StatUI(this).createLoadingDialog(getString(R.string.stdLoad), "");
				dialogLoad.show();
				callIfInitalKeyNeeded();
			}
		}
	}

	/**
	 * Reads device details directly for PHONE_STATE, without using the permission argument: IMEI,
	 * build and model go to preferences, then the client step runs when the client tab is selected
	 * and the guest 608 login runs otherwise. Any other request code, READ_SMS included, does
	 * nothing here.
	 */
	private void requestPermission(String permission, int requestCode) {
		if (requestCode == PHONE_STATE) {
			String imeIno = StatMethod.getIMEIno(this);
			String build = StatMethod.getBuild();
			String model = StatMethod.getModel();
			StatMethod.savePrefs(this, StatVar.imei_Pref, StatVar.imei_Pref, imeIno);
			StatMethod.savePrefs(this, StatVar.build_Pref, StatVar.build_Pref, build);
			StatMethod.savePrefs(this, StatVar.model_Pref, StatVar.model_Pref, model);
			// The selected flag set by the tab listeners decides which login the stored device
			// details feed.
			if (tvClientL.isSelected()) {
				dialogLoad = new StatUI(this).createLoadingDialog(getString(R.string.stdLoad), "");
				dialogLoad.show();
				callIfInitalKeyNeeded();
			} else {
				callSimplifiedLogin('G', false);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the password whenever the screen returns to the foreground, for example after
		// coming back from LoginQA or Login_Help.
		if (etPassword == null) {
			etPassword = (EditText) findViewById(R.id.etPwdL);
		}
		etPassword.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Validate tap while this activity is the submit listener. An empty ID stops with a
			// message; without a saved gcmRegister flag the device details are gathered first,
			// otherwise the loading dialog is shown and the client step runs directly.
			case R.id.btnValidateL:
				if (etLogin.getText().toString().trim().equals("")) {
					showError("Please enter userID..");
				} else {
					if (!StatMethod.hasPrefKey(this, StatVar.gcmRegister, StatVar.gcmRegister)) {
						requestPermission(StatVar.PHONE_PERM, PHONE_STATE);
					} else {
						dialogLoad = new StatUI(this).createLoadingDialog(getString(R.string.stdLoad), "");
						dialogLoad.show();
						callIfInitalKeyNeeded();
					}
				}
				break;
			// Returns to the user-ID stage: hides the password, image rows and read-only ID,
			// unticks all five boxes and makes this activity the submit listener again, since
			// later stages replaced it. Unticking fires OnCheckClick if attached, which resets
			// checkPos to -1.
			case R.id.ibClearL:
				showLoginEt(true);
				showLoginTv(false);
				showPwd(false);
				findViewById(R.id.llIV5L).setVisibility(View.GONE);
				findViewById(R.id.llImagesL).setVisibility(View.GONE);
				etLogin.requestFocus();
				etLogin.setSelection(etLogin.getText().toString().trim().length());
				etPassword.setText("");
				submit.setText(getString(R.string.validate_caps));
				((CheckBox) findViewById(R.id.check1L)).setChecked(false);
				((CheckBox) findViewById(R.id.check2L)).setChecked(false);
				((CheckBox) findViewById(R.id.check3L)).setChecked(false);
				((CheckBox) findViewById(R.id.check4L)).setChecked(false);
				((CheckBox) findViewById(R.id.check5L)).setChecked(false);
				submit.setOnClickListener(this);
				break;
			case R.id.tvForgotPwdL:
				// Login_Help is opened with action "forgot"; the same screen receives "unblock"
				// below and "change" after a forced password reset.
				startActivity(new Intent(this, Login_Help.class).setAction("forgot"));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.tvUnblockL:
				startActivity(new Intent(this, Login_Help.class).setAction("unblock"));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
		}
	}

	/**
	 * First step of the client key exchange: posts an empty body to GetInitialKey and, on an ok
	 * status, turns the Base64 publicKey into PEM text for generatePublicPrivate.
	 */
	private class InitialKey extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			StatMethod.fbLog("GetInitialKey call");
		}

		@Override
		protected String doInBackground(String... params) {
			String url = Url.omneUrl("GetInitialKey");
			return new HttpFetch().postBlankUrl(url);
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			// A null or empty reply means the request produced nothing; the loading dialog closes
			// and the standard error is shown.
			if ((response != null) && (!response.equals(""))) {
				try {
					JSONObject jResponse = new JSONObject(response);
					String status = jResponse.getString("stat").trim();
					if (status.toLowerCase().equalsIgnoreCase("ok")) {
						initialKey = jResponse.getString("publicKey");
						tomcatCount = jResponse.getString("tomcatCount");
						// publicKey arrives as URL-safe Base64; decoding gives the server public
						// key as UTF-8 PEM text, which getPublicKeyFromPemData parses next, and
						// tomcatCount is carried along to become the jsessionid suffix.
						byte[] bytes = Base64.decode(initialKey, Base64.URL_SAFE);
						String str = new String(bytes, "UTF-8");
						generatePublicPrivate(str, tomcatCount);
					}
				} catch (Exception e) {
					// JSON, decoding or key errors all end the chain here with the standard error
					// message.
					StatMethod.sendCrashlytics(e);
					StatMethod.fbReport(e);
					dialogLoad.dismiss();
					showError(getString(R.string.stdErrMsg));
				}
			} else {
				dialogLoad.dismiss();
				showError(getString(R.string.stdErrMsg));
			}
		}
	}

	private void callIfInitalKeyNeeded() {
	}

	/**
	 * Runs on a new thread because generating a 2048-bit RSA key pair is slow. The client's own
	 * PEM public key is encrypted with the server key to form jData, the private key is kept in
	 * the field for later replies, and the SHA-256 of the server key text becomes jKey.
	 * callPreAuthKey is then called from this worker thread.
	 */
	private void generatePublicPrivate(final String strPublicKey, final String tomcatCount) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					RSACrypto crypto = new RSACrypto();
					RSAKeyPair rsaKP = crypto.generateNestKeyPair(2048);
					PublicKey publicKey = crypto.getPublicKeyFromPemData(strPublicKey);
					String strPublicKey2 = rsaKP.getPemPublicKey();
					String encryptMsg = crypto.encrypt(strPublicKey2, publicKey, 512);
					privateKey = rsaKP.getPrivateKey();
					String strPrivKey = rsaKP.getPemPrivateKey();
					// Both PEM strings are also saved under literal preference keys, so they
					// outlive this activity.
					StatMethod.savePrefs(Login_New.this, "strPrivKey", "strPrivKey", strPrivKey);
					StatMethod.savePrefs(Login_New.this, "publicKey2", "publicKey2", strPublicKey2);
					String encodedKey2 = StatMethod.encodeSHA256(strPublicKey);
					callPreAuthKey(encryptMsg, encodedKey2, tomcatCount);
				} catch (Exception e) {
					StatMethod.fbReport(e);
					// Failures are reported, then the dialog and message are handled through
					// runOnUiThread because views may only be touched on the main thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialogLoad.dismiss();
							showError(getString(R.string.stdErrMsg));
						}
					});
				}
			}
		}).start();
	}

	private void callPreAuthKey(String jData, String jKey, String tomcatCount) {
		// The jsessionid is the URL-safe Base64 of the trimmed user ID, a dot and tomcatCount;
		// trim removes the line break Android's Base64 adds without NO_WRAP. For ID "AB" and count
		// "3" this gives "QUI=.3".
		String encodedID = Base64.encodeToString(etLogin.getText().toString().trim().getBytes(), Base64.URL_SAFE).trim() + "." + tomcatCount;
		// Saved so every later step reads the same jsessionid from preferences rather than
		// rebuilding it from the ID field.
		StatMethod.savePrefs(this, StatVar.encodedID_pref, StatVar.encodedID_pref, encodedID);
		String url = Url.omneUrl("GetPreAuthenticationKey?jsessionid=" + encodedID);
		StringBuilder builder = new StringBuilder();
		// Form-style body used by most calls in this screen: jKey carries a SHA-256 digest and
		// jData the encrypted payload, joined by an ampersand.
		builder.append("jKey=").append(jKey).append("&").append("jData=").append(jData);
		new PreAuthKey().execute(url, builder.toString());
	}

	/**
	 * Second key-exchange step: the reply carries publicKey3 encrypted for this client; once
	 * decrypted with privateKey it becomes the key whose digest is sent as jKey on later calls.
	 */
	private class PreAuthKey extends AsyncTask<String, Void, String> {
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
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			try {
				JSONObject jResponse = new JSONObject(response);
				String status = jResponse.getString("stat").trim();
				// On Not_Ok the server's error text is shown and the dialog slot is emptied.
				if (status.equalsIgnoreCase("Not_Ok")) {
					String msg = jResponse.getString("error").trim();
					showError(msg);
					dialogLoad.dismiss();
					dialogLoad = null;
				} else {
					String encryptKey3 = jResponse.getString("publicKey3");
					RSACrypto crypto = new RSACrypto();
					// Works only if generatePublicPrivate has already set privateKey on this
					// activity instance.
					String decryptKey3 = crypto.decrypt(encryptKey3, privateKey);
					StatMethod.savePrefs(Login_New.this, StatVar.publicKey_pref, StatVar.publicKey_pref, decryptKey3);
					// The digest stored as encodedKey_pref is what later requests send as jKey,
					// until NormalLogin replaces it with the session token's digest.
					String encodedKey3 = StatMethod.encodeSHA256(decryptKey3);
					StatMethod.savePrefs(Login_New.this, StatVar.encodedKey_pref, StatVar.encodedKey_pref, encodedKey3);
					callLoginMode();
				}
			} catch (Exception e) {
				StatMethod.fbReport(e);
				StatMethod.sendCrashlytics(e);
				dialogLoad.dismiss();
				showError(getString(R.string.stdErrMsg));
			}
		}
	}

	/**
	 * Asks which login mode the user has; encodedVal goes as a third parameter so the task can
	 * forward it to Login2FA.
	 */
	private void callLoginMode() {
		String encodedVal = StatMethod.getStrPref(this, StatVar.encodedID_pref, StatVar.encodedID_pref);
		String url = Url.omneUrl("LoginMode?jsessionid=" + encodedVal);
		StatMethod.fbLog("LoginMode call");
		new LoginMode().execute(url, "", encodedVal);
	}

	private class LoginMode extends AsyncTask<String, Void, String> {
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * write visible on the main thread.
		 */
		private String encodedVal = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			StatMethod.fbLog("LoginMode call");
		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String postData = params[1];
			encodedVal = params[2];
			HttpFetch httpFetch = new HttpFetch();
			return httpFetch.postMapUrl(url, postData);
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			try {
				JSONObject jResponse = new JSONObject(response);
				String status = jResponse.getString("stat");
				if (status != null) {
					if (status.equalsIgnoreCase("not_ok")) {
						dialogLoad.dismiss();
						String msg = jResponse.getString("Emsg");
						showError(msg);
					} else if (status.equalsIgnoreCase("ok")) {
						// Mode "1" closes the dialog, swaps the ID field for the read-only label,
						// shows the password and makes submit call callNormalLogin; mode "2" moves
						// to the 2FA call with the loading dialog still up. Other mode values
						// change nothing.
						String mode = jResponse.getString("mode");
						switch (mode) {
							case "1":
								dialogLoad.dismiss();
								showLoginEt(false);
								showLoginTv(true);
								showPwd(true);
								submit.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										callNormalLogin();
									}
								});
								break;
							case "2":
								callLogin2FA(encodedVal);
								break;
						}
					}
				}
			} catch (Exception e) {
				dialogLoad.dismiss();
				StatMethod.fbReport(e);
				showError(getString(R.string.stdErrMsg));
				Log.e(TAG, e.toString());
			}
		}
	}

	/**
	 * Sends the uid, encrypted by encryptDataWithKey, to Login2FA; the reply decides between image
	 * setup, the single-image check and plain password login.
	 */
	private void callLogin2FA(String encodedVal) {
		String url = Url.omneUrl("Login2FA?jsessionid=" + encodedVal);
		String uid = etLogin.getText().toString().trim();
		JSONObject jjData = new JSONObject();
		try {
			jjData.put("uid", uid);
		} catch (Exception e) {
			StatMethod.fbReport(e);
			StatMethod.sendCrashlytics(e);
		}
		String encodedKey = StatMethod.getStrPref(this, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
		RSACrypto rsaCrypto = new RSACrypto();
		String encryptedData = rsaCrypto.encryptDataWithKey(this, jjData.toString());
		StringBuilder builder = new StringBuilder();
		builder.append("jKey=").append(encodedKey).append("&").append("jData=").append(encryptedData);
		new Login2FA().execute(url, builder.toString());
	}

	/**
	 * Branches on the 2FA reply. The Not_Ok message is lower-cased and trimmed before matching, so
	 * case and surrounding spaces in the server text do not matter.
	 */
	class Login2FA extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			StatMethod.fbLog("Login2FA call");
		}

		@Override
		protected String doInBackground(String... params) {
			return new HttpFetch().postMapUrl(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			try {
				JSONObject jResponse = new JSONObject(response);
				String stat = jResponse.getString("stat");
				if (stat.equalsIgnoreCase("Not_Ok")) {
					String em = jResponse.getString("Emsg").toLowerCase().trim();
					// No security image set yet: the password form appears and the SetImage list
					// is loaded so the user can pick one image.
					if (em.equalsIgnoreCase("image does not exist")) {
						showLoginEt(false);
						showLoginTv(true);
						showPwd(true);
						callImageList();
					} else if (em.equalsIgnoreCase("set to normal login") || em.equalsIgnoreCase("user is disabled on 2fa or otp")) {
						dialogLoad.dismiss();
						showLoginEt(false);
						showLoginTv(true);
						showPwd(true);
						submit.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								callNormalLogin();
							}
						});
					} else {
						showError(em);
						dialogLoad.dismiss();
					}
				} else if (stat.equalsIgnoreCase("ok")) {
					showLoginEt(false);
					showLoginTv(true);
					showPwd(true);
					showLoginEt(false);
					showLoginTv(true);
					showPwd(true);
					// imgsrc is the user's stored security image; every backslash is removed
					// before the string is used as the download URL.
					String imgsrc = jResponse.getString("imgsrc");
					imgsrc = imgsrc.replace("\\", "");
					StatMethod.fbLog("Call Image Url call");
					callImageUrl(imgsrc);
				}
			} catch (Exception e) {
				StatMethod.fbReport(e);
				Log.e(TAG, e.toString());
				dialogLoad.dismiss();
				showError(getString(R.string.stdErrMsg));
			}
		}
	}

	/**
	 * Downloads the single image on a worker thread, then on the UI thread shows it in the fifth
	 * image slot and binds submit so that box 5 must be ticked before callPwdAuth runs. A failed
	 * download gives a null bitmap and an empty slot.
	 */
	private void callImageUrl(final String imgsrc) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpFetch fetch = new HttpFetch();
				final Bitmap bitmap = fetch.getImgUrl(imgsrc);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ImageView imageView = (ImageView) findViewById(R.id.iv5L);
						ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
						// getDimension returns pixels; dividing by density gives back the dp
						// figure, which is then used as pixels. If the dimension resolves to 30 px
						// at density 3.0, the view becomes 10 by 10 px.
						layoutParams.width = (int) (getResources().getDimension(R.dimen.tendp) / getResources().getDisplayMetrics().density);
						layoutParams.height = (int) (getResources().getDimension(R.dimen.tendp) / getResources().getDisplayMetrics().density);
						imageView.setLayoutParams(layoutParams);
						imageView.setImageBitmap(bitmap);
						findViewById(R.id.llIV5L).setVisibility(View.VISIBLE);
						showPwd(true);
						submit.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								boolean isChecked = ((CheckBox) findViewById(R.id.check5L)).isChecked();
								if (!isChecked) {
									showError("Please select secure access image!");
								} else {
									callPwdAuth();
								}
							}
						});
						// The spinner stays up through the download and closes only once the image
						// and the listener are in place.
						dialogLoad.dismiss();
					}
				});
			}
		}).start();
	}

	/**
	 * Package-visible so PwdAuthClickListener can call it. It reads uid from tvLogin, so
	 * showLoginTv(true) must have run, and an empty password stops before any request. The
	 * password is hashed with encodeSHA2561000 and sent with ftl "N", app version, stored IMEI and
	 * device type to ValidPwd.
	 */
	final void callPwdAuth() {
		String uid = tvLogin.getText().toString().trim();
		String encodedID = StatMethod.getStrPref(Login_New.this, StatVar.encodedID_pref, StatVar.encodedID_pref);
		String urlValidPwd = Url.omneUrl("ValidPwd?jsessionid=" + encodedID);
		String pwd = etPassword.getText().toString().trim();
		if (pwd.equals("")) {
			showError("Password cannot be blank");
			return;
		}
		// Reuses the dialog created earlier in the chain, so dialogLoad must already be set when
		// this runs.
		dialogLoad.show();
		String encodedPwd = StatMethod.encodeSHA2561000(pwd);
		String ftl = "N";
		String apkVersion = StatMethod.getAppVersion(this);
		String imei = StatMethod.getStrPref(this, StatVar.imei_Pref, StatVar.imei_Pref);
		JSONObject jjData = new JSONObject();
		try {
			jjData.put("uid", uid);
			jjData.put("pwd", encodedPwd);
			jjData.put("ftl", ftl);
			jjData.put("apk", apkVersion);
			jjData.put("Imei", imei);
			jjData.put("loginDevice", "android");
		} catch (Exception e) {
			StatMethod.fbReport(e);
			StatMethod.sendCrashlytics(e);
		}
		String encodedKey = StatMethod.getStrPref(this, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
		RSACrypto rsaCrypto = new RSACrypto();
		String encryptedData = rsaCrypto.encryptDataWithKey(this, jjData.toString());
		StringBuilder builder = new StringBuilder();
		builder.append("jKey=").append(encodedKey).append("&").append("jData=").append(encryptedData);

		new ValidPwd().execute(urlValidPwd, builder.toString());
	}

	/**
	 * Password check of the single-image 2FA path. On ok it saves the password rule, splits sIndex
	 * and sQuestions on the pipe and opens LoginQA with them and the user ID, after saving the
	 * private key as PEM to preferences.
	 */
	private class ValidPwd extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			StatMethod.fbLog("ValidPwd call");
		}

		@Override
		protected String doInBackground(String... params) {
			return new HttpFetch().postMapUrl(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			// Dismissed before parsing, so every outcome, errors included, leaves no spinner
			// behind.
			dialogLoad.dismiss();
			try {
				JSONObject jResponse = new JSONObject(response);
				String stat = jResponse.getString("stat").trim();
				if (stat.equalsIgnoreCase("not_ok")) {
					String msg = jResponse.getString("Emsg");
					showError(msg);
				} else if (stat.equalsIgnoreCase("ok")) {
					jResponse.getString("scount").trim();
					String pwdRegex = jResponse.getString("PwdRegex").trim();
					StatMethod.savePrefs(Login_New.this, StatVar.pwdRegex_pref, StatVar.pwdRegex_pref, pwdRegex);
					// split takes a regular expression, so the pipe is escaped; "1|4|7" becomes
					// ["1", "4", "7"].
					String[] index = jResponse.getString("sIndex").trim().split("\\|");
					String[] questions = jResponse.getString("sQuestions").trim().split("\\|");
					userID = tvLogin.getText().toString().trim();
					Intent intent = new Intent(Login_New.this, LoginQA.class);
					intent.putExtra("sIndexArr", index);
					intent.putExtra("sQuestionsArr", questions);
					intent.putExtra("userId", userID);
					RSAKeyPair rsaKeyPair = new RSAKeyPair();
					rsaKeyPair.setPrivateKey(privateKey);
					String pemPrivateKey = rsaKeyPair.getPemPrivateKey();
					StatMethod.savePrefs(Login_New.this, StatVar.privateKey_pref, StatVar.privateKey_pref, pemPrivateKey);
					// The page is reset only when exactly 20 questions arrive; otherwise the
					// password form stays as it was while LoginQA opens on top.
					if (questions.length == 20) {
						resetPage();
					}
					StatMethod.fbLog("QA navigate");
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			} catch (Exception e) {
				dialogLoad.dismiss();
				StatMethod.fbReport(e);
				StatMethod.sendCrashlytics(e);
				showError(getString(R.string.stdErrMsg));
			}
		}
	}

	/**
	 * Showing focuses the password field with the cursor at the end; hiding also wipes the typed
	 * password.
	 */
	private void showPwd(boolean show) {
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
	 * Showing the editable ID row focuses it with the cursor after the trimmed text; hiding just
	 * removes the row.
	 */
	private void showLoginEt(boolean show) {
		if (show) {
			findViewById(R.id.rlLoginIDL).setVisibility(View.VISIBLE);
			etLogin.requestFocus();
			etLogin.setSelection(etLogin.getText().toString().trim().length());
		} else {
			findViewById(R.id.rlLoginIDL).setVisibility(View.GONE);
		}
	}

	/**
	 * Showing copies the trimmed ID into tvLogin, which callPwdAuth, callSaveImage and
	 * callQuestions read as uid; hiding blanks it.
	 */
	private void showLoginTv(boolean show) {
		if (show) {
			findViewById(R.id.llTvUserIDL).setVisibility(View.VISIBLE);
			tvLogin.setText(etLogin.getText().toString().trim());
		} else {
			findViewById(R.id.llTvUserIDL).setVisibility(View.GONE);
			tvLogin.setText("");
		}
	}

	/**
	 * Skips the dialog when the activity is finishing, since a dialog needs a live window and
	 * replies can arrive after the user has left.
	 */
	private void showError(String msg) {
		if (!isFinishing()) {
			new StatUI(this).createOneBtnDialog(true, msg).show();
		}
	}

	/**
	 * Plain login: the trimmed password goes into the JSON as typed, together with uid, stored
	 * IMEI, app version and device type, and the whole object is encrypted by encryptDataWithKey
	 * and posted to Login.
	 */
	private void callNormalLogin() {
		String encodedVal = StatMethod.getStrPref(this, StatVar.encodedID_pref, StatVar.encodedID_pref);
		String pwd = etPassword.getText().toString().trim();
		if (pwd.equals("")) {
			showError("Please enter a valid password!");
		} else {
			dialogLoad.show();
			String url = Url.omneUrl("Login?jsessionid=" + encodedVal);
			String uid = etLogin.getText().toString().trim();
			// If building the JSON throws, jData stays empty and that empty string is what gets
			// encrypted and sent.
			String jData = "";
			String imei = StatMethod.getStrPref(this, StatVar.imei_Pref, StatVar.imei_Pref);
			String apkVer = StatMethod.getAppVersion(this);
			try {
				JSONObject obj = new JSONObject();
				obj.put("uid", uid);
				obj.put("pwd", pwd);
				obj.put("imei", imei);
				obj.put("apkVersion", apkVer);
				obj.put("loginDevice", "android");
				String s = obj.toString();
				jData = s;
			} catch (Exception e) {
				StatMethod.fbReport(e);
				StatMethod.sendCrashlytics(e);
			}
			jData = new RSACrypto().encryptDataWithKey(this, jData);
			StringBuilder builder = new StringBuilder();
			String encodedKey = StatMethod.getStrPref(this, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
			builder.append("jKey=").append(encodedKey).append("&").append("jData=").append(jData);
			new NormalLogin().execute(url, builder.toString());
		}
	}

	/**
	 * On success saves the password rule, decoded account name, session token and last-access
	 * time, then either forces a password change through Login_Help when sPasswordReset is "Y" or
	 * continues to NormalLogin with the account ID.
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
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			try {
				JSONObject jResponse = new JSONObject(response);
				if (jResponse.getString("stat").equalsIgnoreCase("Not_Ok")) {
					dialogLoad.dismiss();
					String msg = jResponse.getString("Emsg");
					showError(msg);
				} else {
					String SAccountID = jResponse.getString("sAccountId");
					String sPasswordReset = jResponse.getString("sPasswordReset");
					String pwdRegex = jResponse.getString("PwdRegex");
					StatMethod.savePrefs(Login_New.this, StatVar.pwdRegex_pref, StatVar.pwdRegex_pref, pwdRegex);
					String accountname = jResponse.getString("accountName");
					accountname = StatMethod.UTF_8(accountname);
					StatMethod.savePrefs(Login_New.this, StatVar.accountname_pref, StatVar.accountname_pref, accountname);
					String sUserSessionID = jResponse.getString("UserSessionID");
					StatMethod.savePrefs(Login_New.this, StatVar.token_Pref, StatVar.token_Pref, sUserSessionID);
					String sLastAccessInSec = jResponse.getString("sLastAccessInSec");
					StatMethod.savePrefs(Login_New.this, StatVar.logintime, StatVar.logintime, sLastAccessInSec);
					if (sPasswordReset.equals("Y")) {
						dialogLoad.dismiss();
						Intent intent = new Intent(Login_New.this, Login_Help.class);
						intent.setAction("change");
						intent.putExtra("userID", etLogin.getText().toString().trim());
						intent.putExtra("sAccountId", SAccountID);
						intent.putExtra("pwdRegex", pwdRegex);
						resetPage();
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else {
						callNormalLog(SAccountID);
					}
				}
			} catch (Exception e) {
				StatMethod.fbReport(e);
				StatMethod.sendCrashlytics(e);
				dialogLoad.dismiss();
				showError(getString(R.string.stdErrMsg));
			}
		}
	}

	/**
	 * Puts the password stage back in its base state and hands submit back to this activity, so
	 * the next Validate tap starts again from the btnValidateL case.
	 */
	private void resetPage() {
		showPwd(true);
		etPassword.setText("");
		findViewById(R.id.llImagesL).setVisibility(View.GONE);
		findViewById(R.id.llIV5L).setVisibility(View.GONE);
		submit.setEnabled(true);
		submit.setOnClickListener(this);
	}

	/**
	 * Final client call: sends uid and account ID to NormalLogin; uid also goes as a third
	 * parameter so the task can save it as the login ID on success.
	 */
	private void callNormalLog(String SAccountID) {
		String encodedVal = StatMethod.getStrPref(this, StatVar.encodedID_pref, StatVar.encodedID_pref);
		String url = Url.omneUrl("NormalLogin?jsessionid=" + encodedVal);
		String uid = etLogin.getText().toString().trim();
		String jData = "";
		try {
			JSONObject jjData = new JSONObject();
			jjData.put("uid", uid);
			jjData.put("aAccountID", SAccountID);
			String s = jjData.toString();
			jData = s;
		} catch (Exception e) {
			StatMethod.fbReport(e);
			StatMethod.sendCrashlytics(e);
		}
		jData = new RSACrypto().encryptDataWithKey(this, jData);
		StringBuilder builder = new StringBuilder();
		String encodedKey = StatMethod.getStrPref(this, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
		builder.append("jKey=").append(encodedKey).append("&").append("jData=").append(jData);
		new NormalLog().execute(url, builder.toString(), uid);
	}

	/**
	 * The reply is a single jEncResp field decrypted with privateKey; the inner JSON carries the
	 * status and the session details saved below.
	 */
	private class NormalLog extends AsyncTask<String, Void, String> {
		private String userId = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			StatMethod.fbLog("NormalLogin call");
		}

		@Override
		protected String doInBackground(String... params) {
			String response = new HttpFetch().postMapUrl(params[0], params[1]);
			userId = params[2].trim();
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			try {
				JSONObject jResponse = new JSONObject(response);
				String encrypt = jResponse.getString("jEncResp");
				RSACrypto crypto = new RSACrypto();
				String decrypt = crypto.decrypt(encrypt, privateKey);
				JSONObject jResp = new JSONObject(decrypt);
				String stat = jResp.getString("stat");
				if (stat.equalsIgnoreCase("ok")) {
					try {
						// A missing or non-numeric MaxMWCount is reported but does not stop the
						// login; maxMktWatch keeps its previous value.
						StatVar.maxMktWatch = Integer.parseInt(jResp.getString("MaxMWCount"));
					} catch (Exception e) {
						StatMethod.fbReport(e);
						StatMethod.sendCrashlytics(e);
					}
					StatMethod.savePrefs(Login_New.this, StatVar.loginID_Pref, StatVar.loginID_Pref, userId);
					String sAccountId = jResp.getString("sAccountId");
					StatMethod.savePrefs(Login_New.this, StatVar.accountID_Pref, StatVar.accountID_Pref, sAccountId);
					String broName = jResp.getString("brkname");
					StatMethod.savePrefs(Login_New.this, StatVar.brokerName_Pref, StatVar.brokerName_Pref, broName);
					String branchID = jResp.getString("brnchid");
					StatMethod.savePrefs(Login_New.this, StatVar.brnchid_Pref, StatVar.brnchid_Pref, branchID);
					String publicKey = jResp.getString("sUserToken");
					// sUserToken replaces the key from GetPreAuthenticationKey, and its SHA-256
					// becomes the new jKey, so requests after this point, such as GetLotWeight,
					// send the new digest.
					StatMethod.savePrefs(Login_New.this, StatVar.publicKey_pref, StatVar.publicKey_pref, publicKey);
					String encodedKey3 = StatMethod.encodeSHA256(publicKey);
					StatMethod.savePrefs(Login_New.this, StatVar.encodedKey_pref, StatVar.encodedKey_pref, encodedKey3);
					String sAlias = jResp.getString("s_prdt_ali");
					StatMethod.savePrefs(Login_New.this, StatVar.alias_pref, StatVar.alias_pref, sAlias);
					// Static state read elsewhere in the app: the file name becomes the user ID
					// and the type is set to "C", the same letter this screen sends for the client
					// tab.
					StatVar.fileName = userId;
					StatVar.userType = "C";
					JSONArray exarr = jResp.getJSONArray("exarr");
					ArrayList<String> exchanges = new ArrayList<>();
					for (int i = 0; i < exarr.length(); i++) {
						exchanges.add(exarr.get(i).toString());
					}
					JSONArray prarr = jResp.getJSONArray("prarr");
					ArrayList<String> products = new ArrayList<>();
					for (int i = 0; i < prarr.length(); i++) {
						products.add(prarr.get(i).toString());
					}
					JSONArray orarr = jResp.getJSONArray("orarr");
					ArrayList<String> orders = new ArrayList<>();
					for (int i = 0; i < orarr.length(); i++) {
						orders.add(orarr.get(i).toString());
					}
					// Ends with the 608 request as a client; its reply, or its failure, opens
					// Main.
					callSimplifiedLogin('C', false);
				} else {
					dialogLoad.dismiss();
					showError(jResp.getString("Emsg").trim());
				}
			} catch (Exception e) {
				StatMethod.fbReport(e);
				dialogLoad.dismiss();
				showError(getString(R.string.stdErrMsg));
				StatMethod.sendCrashlytics(e);
			}
		}
	}

	/**
	 * Requests the list of selectable security images for this user; jData is sent empty.
	 */
	private void callImageList() {
		String encodedVal = StatMethod.getStrPref(this, StatVar.encodedID_pref, StatVar.encodedID_pref);
		String urlImageSet = Url.omneUrl("SetImage?jsessionid=" + encodedVal);
		String encodedKey = StatMethod.getStrPref(this, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
		HashMap<String, String> map = new HashMap<>();
		map.put("jKey", encodedKey);
		map.put("jData", "");

		StringBuilder builder = new StringBuilder();
		builder.append("jKey=").append(encodedKey).append("&").append("jData=");
		new ImageList().execute(urlImageSet, builder.toString());
	}

	/**
	 * On ok collects each image's index and URL, keeping server order and stripping backslashes
	 * from the URLs, then downloads them all.
	 */
	private class ImageList extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			StatMethod.fbLog("SetImage call");
		}

		@Override
		protected String doInBackground(String... params) {
			return (new HttpFetch().postMapUrl(params[0], params[1]));
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			try {
				JSONObject jResponse = new JSONObject(response);
				String stat = jResponse.getString("stat").trim();
				if (stat.equalsIgnoreCase("Not_Ok")) {
					String msg = jResponse.getString("Emsg").trim();
					// An expired session is handed to StatMethod.sessionExpired instead of showing
					// the message in a dialog.
					if (msg.equalsIgnoreCase("Session Expired")) {
						dialogLoad.dismiss();
						StatMethod.sessionExpired(Login_New.this);
					} else {
						dialogLoad.dismiss();
						StatUI statUI = new StatUI(Login_New.this);
						AlertDialog alertDialog = statUI.createOneBtnDialog(true, msg);
						alertDialog.show();
					}
				} else if (stat.equalsIgnoreCase("Ok")) {
					JSONArray images = jResponse.getJSONArray("image");
					ArrayList<String> indexArray = new ArrayList<String>();
					ArrayList<String> imgUrlArray = new ArrayList<String>();
					for (int i = 0; i < images.length(); i++) {
						JSONObject jsonObject = images.getJSONObject(i);
						String imageUrl = jsonObject.getString("imageUrl");
						String imageindex = jsonObject.getString("imageindex");
						imageUrl = imageUrl.replace("\\", "");
						indexArray.add(imageindex);
						imgUrlArray.add(imageUrl);
					}
					callAllImagesUrl(indexArray, imgUrlArray);
				}
			} catch (Exception e) {
				StatMethod.fbReport(e);
				dialogLoad.dismiss();
				showError(getString(R.string.stdErrMsg));
				StatMethod.sendCrashlytics(e);
			}
		}
	}

	/**
	 * Downloads each image in turn on one worker thread, then on the UI thread fills the image
	 * views in order, makes the check boxes a single choice and rebinds submit. On submit the
	 * ticked box's image is looked up in mapper to get the server index sent to SaveImage.
	 */
	private void callAllImagesUrl(final ArrayList<String> indexArray, final ArrayList<String> imgUrlArray) {
		// New list and map on each call, so a repeated image setup starts empty.
		imgBitmap = new ArrayList<>(indexArray.size());
		mapper = new HashMap<>(indexArray.size());
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < indexArray.size(); i++) {
					HttpFetch fetch = new HttpFetch();
					bitmap = fetch.getImgUrl(imgUrlArray.get(i));
					// Failed downloads are left out of mapper, but null is still appended to
					// imgBitmap so later images keep their positions.
					if (bitmap != null) {
						mapper.put(bitmap, indexArray.get(i));
					}
					imgBitmap.add(bitmap);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialogLoad.dismiss();
						submit.setText(getString(R.string.submit_caps));
						findViewById(R.id.llImagesL).setVisibility(View.VISIBLE);
						findViewById(R.id.llIV5L).setVisibility(View.VISIBLE);
						etPassword.requestFocus();
						final ImageView[] ivArray = {(ImageView) findViewById(R.id.iv1L), (ImageView) findViewById(R.id.iv2L),
								(ImageView) findViewById(R.id.iv3L), (ImageView) findViewById(R.id.iv4L),
								(ImageView) findViewById(R.id.iv5L)};
						// Bitmap i goes to image view i; the five views line up with the five
						// check boxes by position.
						for (int i = 0; i < imgBitmap.size(); i++) {
							ivArray[i].setImageBitmap(imgBitmap.get(i));
						}
						OnCheckClick onCheckClick = new OnCheckClick();
						CheckBox[] cArray = {(CheckBox) findViewById(R.id.check1L), (CheckBox) findViewById(R.id.check2L), (CheckBox) findViewById(R.id.check3L),
								(CheckBox) findViewById(R.id.check4L), (CheckBox) findViewById(R.id.check5L)};
						for (int i = 0; i < cArray.length; i++) {
							cArray[i].setOnCheckedChangeListener(onCheckClick);
						}
						submit.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								StatMethod.hideKeyboard(Login_New.this);
								// Disabled to block repeat taps; both validation failures below
								// enable it again, and SaveImage enables it again on its error
								// path.
								submit.setEnabled(false);
								String pwd = etPassword.getText().toString().trim();
								if (pwd.equals("")) {
									submit.setEnabled(true);
									showError("Please enter your password !");
								} else if (checkPos == -1) {
									submit.setEnabled(true);
									showError("Please select an Image for authentication !");
								} else {
									// The drawable wraps the Bitmap set into this view above, and
									// mapper is keyed by that same object, so the lookup returns
									// its server index.
									Bitmap b = ((BitmapDrawable) ivArray[checkPos].getDrawable()).getBitmap();
									String index = mapper.get(b);
									callSaveImage(index);
								}
							}
						});
					}
				});
			}
		}).start();
	}

	/**
	 * Makes the five check boxes behave as a single choice and records the ticked one in checkPos.
	 * Ticking box 3 while box 1 is ticked unticks box 1, whose callback sets checkPos to -1, and
	 * then the switch sets it to 2.
	 */
	private class OnCheckClick implements CompoundButton.OnCheckedChangeListener {
		CheckBox[] cArray = new CheckBox[5];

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
				if (checkPos != -1) {
					cArray[checkPos].setChecked(false);
				}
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
			} else {
				// Unticking the selected box leaves no image chosen.
				checkPos = -1;
			}
		}
	}

	/**
	 * Saves the chosen image index for the user, encrypted with the current key; uid comes from
	 * tvLogin.
	 */
	private void callSaveImage(String index) {
		String encodedVal = StatMethod.getStrPref(this, StatVar.encodedID_pref, StatVar.encodedID_pref);
		String uid = tvLogin.getText().toString().trim();
		String urlSaveImage = Url.omneUrl("SaveImages?jsessionid=" + encodedVal);
		JSONObject jjData = new JSONObject();
		try {
			jjData.put("uid", uid);
			jjData.put("index", index);
		} catch (Exception e) {
			StatMethod.fbReport(e);
			StatMethod.sendCrashlytics(e);
		}
		String encodedKey = StatMethod.getStrPref(this, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
		RSACrypto rsaCrypto = new RSACrypto();
		String encryptedData = rsaCrypto.encryptDataWithKey(this, jjData.toString());
		StringBuilder builder = new StringBuilder();
		builder.append("jKey=").append(encodedKey).append("&").append("jData=").append(encryptedData);

		new SaveImage().execute(urlSaveImage, builder.toString());
	}

	/**
	 * Not_Ok shows the message and clicks the clear button to restart at the ID stage; ok shows
	 * the Result text and loads the security questions once that dialog is dismissed.
	 */
	private class SaveImage extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return new HttpFetch().postMapUrl(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			try {
				JSONObject jResponse = new JSONObject(response);
				String stat = jResponse.getString("stat").trim();
				if (stat.equalsIgnoreCase("Not_Ok")) {
					String msg = jResponse.getString("Emsg").trim();
					if (msg.equalsIgnoreCase("Session Expired")) {
						StatMethod.sessionExpired(Login_New.this);
					} else {
						StatUI statUI = new StatUI(Login_New.this);
						AlertDialog alertDialog = statUI.createOneBtnDialog(true, msg);
						alertDialog.show();
						findViewById(R.id.ibClearL).performClick();
					}
				} else if (stat.equalsIgnoreCase("ok")) {
					String result = jResponse.getString("Result").trim();
					StatUI statUI = new StatUI(Login_New.this);
					AlertDialog alertDialog = statUI.createOneBtnDialog(true, result);
					alertDialog.show();
					alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							dialog.dismiss();
							callQuestions();
						}
					});
				}
			} catch (Exception e) {
				StatMethod.fbReport(e);
				StatMethod.sendCrashlytics(e);
				submit.setEnabled(true);
				showError(getString(R.string.stdErrMsg));
			}
		}
	}

	/**
	 * Fetches the security questions for LoginQA; userID is set from tvLogin first because the
	 * task puts it into the intent.
	 */
	private void callQuestions() {
		String encodedVal = StatMethod.getStrPref(this, StatVar.encodedID_pref, StatVar.encodedID_pref);
		String urlQuestions = Url.omneUrl("Displayquestions?jsessionid=" + encodedVal);
		String encodedKey = StatMethod.getStrPref(this, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
		userID = tvLogin.getText().toString().trim();
		StringBuilder builder = new StringBuilder();
		builder.append("jKey=").append(encodedKey).append("&").append("jData=");
		new Questions().execute(urlQuestions, builder.toString());
	}

	/**
	 * Same hand-off to LoginQA as ValidPwd, but with no status check and the page always reset
	 * first; a reply lacking index or questions falls through to the error dialog.
	 */
	private class Questions extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return new HttpFetch().postMapUrl(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			try {
				JSONObject jResponse = new JSONObject(response);
				String index = jResponse.getString("index").trim();
				String questions = jResponse.getString("questions").trim();
				String[] indexArr = index.split("\\|");
				String[] questionsArr = questions.split("\\|");
				Intent intent = new Intent(Login_New.this, LoginQA.class);
				intent.putExtra("sIndexArr", indexArr);
				intent.putExtra("sQuestionsArr", questionsArr);
				intent.putExtra("userId", userID);
				RSAKeyPair rsaKeyPair = new RSAKeyPair();
				rsaKeyPair.setPrivateKey(privateKey);
				String pemPrivateKey = rsaKeyPair.getPemPrivateKey();
				StatMethod.savePrefs(Login_New.this, StatVar.privateKey_pref, StatVar.privateKey_pref, pemPrivateKey);
				resetPage();
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} catch (Exception e) {
				StatMethod.fbReport(e);
				StatMethod.sendCrashlytics(e);
				showError(getString(R.string.stdErrMsg));
			}
		}
	}

	/**
	 * Guest number check: an entry shorter than 10 characters, such as "12345", is rejected; a
	 * blank country code is replaced by +91 and written back into the field before the device
	 * details are gathered.
	 */
	private void checkMobileNumber() {
		number = etNumber.getText().toString();
		countryCode = etCountryCode.getText().toString();
		if (number.equals("") || number.length() < 10) {
			showError("Please enter a valid number!");
		} else {
			if (countryCode.equals("")) {
				countryCode = "+91";
				etCountryCode.setText(countryCode);
			}
			requestPermission(StatVar.PHONE_PERM, PHONE_STATE);
		}
	}

	/**
	 * createGReqHeader with code 602 builds the OTP validation request; element 0 is used as the
	 * URL and element 1 as the body.
	 */
	private void checkOTP() {
		EditText etOTP = (EditText) findViewById(R.id.etEnterOTPLN);
		String OTP = etOTP.getText().toString().trim();
		if (OTP.equals("")) {
			showError("Please enter a valid OTP!");
			etOTP.requestFocus();
		} else {
			String[] otpArr = new RequestHeader().createGReqHeader(602, OTP, Url.pushReq(), userID);
			validateOTP(otpArr[0], otpArr[1]);
		}
	}

	/**
	 * Validates the OTP through Volley. The data field decides the outcome: empty is a failure
	 * shown at once, "1" an invalid OTP, "0" success, anything else a failure; only success saves
	 * the guest ID and number and opens Main after its message is dismissed.
	 */
	private void validateOTP(String url, String jData) {
		dialogLoad = new StatUI(this).createLoadingDialog(getString(R.string.stdLoad), "");
		dialogLoad.show();
		VRObjectString string = new VRObjectString(Request.Method.POST, url, jData,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dialogLoad.dismiss();
						// Emptied so that callSimplifiedLogin, if reached later, builds its own
						// loading dialog.
						dialogLoad = null;
						try {
							String msg;
							String data = response.getString("data").trim();
							boolean openDialog = false;
							if (data.equals("")) {
								showError("Oops! Looks like your OTP could not be validated!");
								return;
							} else if (data.equals("1")) {
								msg = "Looks like you have entered an invalid OTP.\nPlease check and try again!";
							} else if (data.equals("0")) {
								msg = "Thank you for registering with " + getString(R.string.app_name) + "!";
								openDialog = true;
							} else {
								msg = "Oops! Looks like your OTP could not be validated!";
							}
							// The result message is stored in dialogLoad, so the slot now holds a
							// message dialog rather than a spinner.
							dialogLoad = new StatUI(Login_New.this).createOneBtnDialog(true, msg);
							if (openDialog) {
								dialogLoad.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										StatVar.userType = "G";
										StatVar.fileName = userID;
										StatMethod.savePrefs(Login_New.this, StatVar.guestID_Pref, StatVar.guestID_Pref, userID);
										StatMethod.savePrefs(Login_New.this, StatVar.mobileNum_Pref, StatVar.mobileNum_Pref, number);
										gotoMainG();
									}
								});
							}
							dialogLoad.show();
						} catch (Exception e) {
							showError(getString(R.string.stdErrMsg));
							Log.e(TAG, e.toString());
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialogLoad.dismiss();
				dialogLoad = null;
				showError(getString(R.string.stdErrMsg));
				Log.e(TAG, error.toString());
			}
		});
		addToRequestQueue(string);
	}

	/**
	 * Counts down on a worker thread and updates the button label through runOnUiThread once per
	 * tick: with maxTime 60000 the label reads (59) after the first tick and (0) after the
	 * sixtieth. At the end it shows the resend button and binds it to request a fresh OTP.
	 */
	private void startTimer() {
		time = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (time < maxTime) {
					try {
						// If sleep is interrupted, time is not advanced on that pass, so the loop
						// runs one extra time.
						Thread.sleep(1000);
						time += 1000;
					} catch (Exception e) {
						StatMethod.sendCrashlytics(e);
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String timerVal = getString(R.string.validate_otp) + " (" + ((maxTime - time) / 1000) + ")";
							btnGenerateOTP.setText(timerVal);
						}
					});
				}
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
						btnResendOTP.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								JSONObject jData = new JSONObject();
								try {
									// Mob is the literal "91" followed by the number field, and
									// the IMEI is read from the device at tap time.
									jData.put("Mob", "91" + number);
									jData.put("IMEI", StatMethod.getIMEIno(Login_New.this));
								} catch (Exception e) {
									StatMethod.sendCrashlytics(e);
								}
								callResendOTP(jData.toString());
							}
						});
					}
				});
			}
		}).start();
	}

	/**
	 * Sends the resend request built with code 604; a reply only shows a toast, while an error
	 * shows the standard message.
	 */
	private void callResendOTP(String jData) {
		dialogLoad = new StatUI(this).createLoadingDialog(getString(R.string.stdLoad), "");
		dialogLoad.show();
		RequestHeader requestHeader = new RequestHeader();
		String[] reqArr = requestHeader.createGReqHeader(604, jData, Url.pushReq(), userID);
		VRObjectString string = new VRObjectString(Request.Method.POST, reqArr[0], reqArr[1],
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dialogLoad.dismiss();
						StatUI.showToast(Login_New.this, "OTP request has been sent !");
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialogLoad.dismiss();
				showError(getString(R.string.stdErrMsg));
			}
		});
		addToRequestQueue(string);
	}

	/**
	 * The receiver is registered only after a guest 608 STOK reply; unregisterReceiver throws for
	 * a receiver that was never registered, so that exception is swallowed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(OTP);
		} catch (Exception e) {

		}
	}

	/**
	 * Tags each Volley request with TAG so all of them can be cancelled together by tag, and adds
	 * it to the application's shared queue.
	 */
	private void addToRequestQueue(Request request) {
		request.setTag(TAG);
		MyApplication app = (MyApplication) getApplication();
		app.getQueue().add(request);
	}

	/**
	 * Builds the device registration payload (version, mobile, IMEI, model, OS, build, push token,
	 * user type and override flag) and posts it as request code 608. Guests log in as the stored
	 * guest ID or "Guest" with the form or saved mobile number; clients use the typed ID and an
	 * empty mobile number.
	 */
	private void callSimplifiedLogin(final char mrmUserType, final boolean overrideReg) {
		String imei = StatMethod.getStrPref(this, StatVar.imei_Pref, StatVar.imei_Pref);
		String build = StatMethod.getStrPref(this, StatVar.build_Pref, StatVar.build_Pref);
		String model = StatMethod.getStrPref(this, StatVar.model_Pref, StatVar.model_Pref);
		String gcm;
		// A stored push token is preferred; otherwise GCMRegister is asked for one on the calling
		// thread.
		if (StatMethod.hasPrefKey(this, StatVar.gcm_Pref, StatVar.gcm_Pref)) {
			gcm = StatMethod.getStrPref(this, StatVar.gcm_Pref, StatVar.gcm_Pref);
		} else {
			gcm = new GCMRegister(this).getToken();
		}
		String versionName = StatMethod.getAppVersion(this);
		String mrmLoginId;
		if (mrmUserType == 'G') {
			mrmLoginId = "Guest";
			if (StatMethod.hasPrefKey(this, StatVar.guestID_Pref, StatVar.guestID_Pref)) {
				mrmLoginId = StatMethod.getStrPref(this, StatVar.guestID_Pref, StatVar.guestID_Pref);
			}
		} else {
			mrmLoginId = etLogin.getText().toString().trim();
		}
		String mobNumber = "";
		if (mrmUserType == 'G') {
			mobNumber = number;
			if (mobNumber.equals("")) {
				mobNumber = StatMethod.getStrPref(this, StatVar.mobileNum_Pref, StatVar.mobileNum_Pref);
			}
		}
		JSONObject object = new JSONObject();
		try {
			object.put("APP_VERSION", versionName);
			object.put("DEVICE_KEY", "");
			object.put("IS_SIMPLIFIED_LOGIN", false);
			object.put("MOB_NUMBER", mobNumber);
			object.put("MRM_IMEI_NUMBER", imei);
			object.put("MRM_MODEL_NUMBER", model);
			object.put("MRM_MODEL_OS", "Android");
			object.put("MRM_MODEL_OS_VER", build);
			object.put("MRM_REG_NUMBER", gcm);
			object.put("MRM_TNC_FLAG", 89);
			object.put("MRM_USER_TYPE", mrmUserType);
			object.put("OVERRIDE_REG", overrideReg);
		} catch (Exception e) {
			StatMethod.sendCrashlytics(e);
		}
		// Client calls arrive with the chain's spinner still showing, so a new one is created only
		// when the slot is empty.
		if (dialogLoad == null) {
			dialogLoad = new StatUI(this).createLoadingDialog(getString(R.string.stdLoad), "");
			dialogLoad.show();
		}
		String[] reqArr = new RequestHeader(mrmLoginId, String.valueOf(mrmUserType)).createRequestHeader(608, object.toString(), Url.pushReq());
		VolleyRequestJsonObject string = new VolleyRequestJsonObject(Request.Method.POST, reqArr[0], reqArr[1],
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							String retCode = response.getString("Status");
							retCode = retCode.toUpperCase().trim();
							userID = response.getString("LoginId");
							userID = userID.trim();
							dialogLoad.dismiss();
							dialogLoad = null;
							submit.setEnabled(true);
							// STOK loads the masters; clients then go to Main, while guests get
							// the OTP step: number pre-filled, SMS receiver registered, button
							// switched to validate mode, countdown started and OTP row shown.
							switch (retCode) {
								case "STOK":
									StatVar.fileName = userID;
									fetchAllMasters(response);
									if (mrmUserType == 'C') {
										gotoMain();
									} else if (mrmUserType == 'G') {
										viewSwitcher.setDisplayedChild(1);
										if ((etNumber.getText().toString().trim().equals("")) && (StatMethod.hasPrefKey(Login_New.this, StatVar.mobileNum_Pref, StatVar.mobileNum_Pref))) {
											number = StatMethod.getStrPref(Login_New.this, StatVar.mobileNum_Pref, StatVar.mobileNum_Pref);
											etNumber.setText(number);
										}
										try {
											StatMethod.registerAppReceiver(Login_New.this, OTP, new IntentFilter("OTPSMS"));
										} catch (Exception e) {
											StatMethod.sendCrashlytics(e);
										}
										btnGenerateOTP.setText(R.string.validate_otp);
										// Passing READ_SMS has no effect here, since
										// requestPermission acts only on PHONE_STATE.
										requestPermission(StatVar.SMS_PERM, READ_SMS);
										startTimer();
										findViewById(R.id.llOtpLN).setVisibility(View.VISIBLE);
										findViewById(R.id.etEnterOTPLN).requestFocus();
									}
									break;
								// STVC shows the update notice, which sends the user to the store
								// and finishes this activity.
								case "STVC":
									goToPlaystore();
									break;
								// STDO repeats the same request with OVERRIDE_REG set to true.
								case "STDO":
									callSimplifiedLogin(mrmUserType, true);
									break;
								// STEX shows the expiry message with two choices: go back to the
								// client tab, or open the account URL in a browser.
								case "STEX":
									StatUI statUI = new StatUI(Login_New.this);
									AlertDialog.Builder dialog;
									dialog = statUI.createTwoBtnDialog(false, "Your subscription has expired!", "Login", "Open an Account");
									dialog.setPositiveButton("Login", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											llClientL.performClick();
										}
									});
									dialog.setNegativeButton("Open an Account", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.openAccountUrl)));
											startActivity(intent);
											dialog.dismiss();
										}
									});
									dialog.create().show();
									break;
								// STAR saves the guest ID and, when one was entered, the mobile
								// number, loads the masters and opens Main without an OTP step.
								case "STAR":
									StatVar.userType = "G";
									StatVar.fileName = userID;
									if (!number.equals("")) {
										StatMethod.savePrefs(Login_New.this, StatVar.mobileNum_Pref, StatVar.mobileNum_Pref, number);
									}
									StatMethod.savePrefs(Login_New.this, StatVar.guestID_Pref, StatVar.guestID_Pref, userID);
									fetchAllMasters(response);
									gotoMainG();
									break;
							}
						} catch (Exception e) {
							// A malformed reply still sends clients on to Main; only guests see
							// the error message.
							if (dialogLoad != null) {
								dialogLoad.dismiss();
							}
							dialogLoad = null;
							submit.setEnabled(true);
							if (mrmUserType == 'C') {
								gotoMain();
							} else {
								showError(getString(R.string.stdErrMsg));
							}
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, error.toString());
				if (dialogLoad != null) {
					dialogLoad.dismiss();
				}
				dialogLoad = null;
				submit.setEnabled(true);
				// A failed request is handled like a malformed reply: clients still reach Main and
				// guests get the standard error.
				if (mrmUserType == 'C') {
					gotoMain();
				} else {
					showError(getString(R.string.stdErrMsg));
				}
			}
		});
		addToRequestQueue(string);
	}

	/**
	 * Update notice that cannot be cancelled by touching outside; dismissing it opens the store
	 * page in a new cleared task and finishes this activity.
	 */
	private void goToPlaystore() {
		AlertDialog dialog = new StatUI(this).createOneBtnDialog(false, "App version has been updated.\n" +
				"Please download the latest version from Playstore!");
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=rs.webrest.ar"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * Guest entry into Main, passing whichScreen 9 in the intent.
	 */
	private void gotoMainG() {
		Intent intent = new Intent(Login_New.this, Main.class);
		intent.putExtra("whichScreen", 9);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Starts the lot-weight request and opens Main at once; the reply arrives later and only
	 * updates static flags.
	 */
	private void gotoMain() {
		callLotWeight();
		Intent intent = new Intent(Login_New.this, Main.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Uses the jsessionid and jKey from preferences, which after NormalLogin hold the session
	 * token's digest.
	 */
	private void callLotWeight() {
		String urlLot = Url.omneUrl("GetLotWeight?jsessionid=" + StatMethod.getStrPref(this, StatVar.encodedID_pref, StatVar.encodedID_pref));
		String uid = etLogin.getText().toString().trim();
		JSONObject jData = new JSONObject();
		try {
			jData.put("uid", uid);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		RSACrypto rsaCrypto = new RSACrypto();
		String encrypt = rsaCrypto.encryptDataWithKey(this, jData.toString());
		StringBuilder builder = new StringBuilder();
		builder.append("jKey=");
		builder.append(StatMethod.getStrPref(this, StatVar.encodedKey_pref, StatVar.encodedKey_pref));
		builder.append("&");
		builder.append("jData=");
		builder.append(encrypt);
		new LotWeight().execute(urlLot, builder.toString());
	}

	/**
	 * Sets an exchange's in-lots flag to true only when its value is exactly "Lots" after
	 * trimming; an exchange absent from LtWt keeps its old flag, and errors are only reported.
	 */
	private class LotWeight extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return (new HttpFetch().postMapUrl(params[0], params[1]));
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			try {
				JSONObject jsonObject = new JSONObject(s);
				String status = jsonObject.getString("stat");
				if (status.trim().equalsIgnoreCase("Ok")) {
					JSONObject ltWt = jsonObject.getJSONObject("LtWt");
					if (ltWt.has("NSE")) {
						StatVar.nseInLots = ltWt.getString("NSE").trim().equals("Lots");
					}
					if (ltWt.has("NFO")) {
						StatVar.nfoInLots = ltWt.getString("NFO").trim().equals("Lots");
					}
					if (ltWt.has("BSE")) {
						StatVar.bseInLots = ltWt.getString("BSE").trim().equals("Lots");
					}
					if (ltWt.has("CDS")) {
						StatVar.cdsInLots = ltWt.getString("CDS").trim().equals("Lots");
					}
					if (ltWt.has("MCX")) {
						StatVar.mcxInLots = ltWt.getString("MCX").trim().equals("Lots");
					}
				}
			} catch (Exception e) {
				StatMethod.sendCrashlytics(e);
			}
		}
	}

	/**
	 * Reads the MstData array from the 608 reply: element 3 holds the sector index list, whose NSE
	 * entries are saved as index IDs and stored on the application, and the whole array refreshes
	 * the application's ESI master for the listed exchanges. Any parsing error is reported and
	 * login carries on.
	 */
	private void fetchAllMasters(JSONObject obj) {
		try {
			JSONArray allMaster = obj.getJSONArray("MstData");
			ArrayList<GetSetSectorIndexMaster> getSetSectorIndexMasters;
			JsonReader jsonReader = new JsonReader();
			JSONArray indexMaster = allMaster.getJSONArray(3);
			getSetSectorIndexMasters = jsonReader.fetchSectorIndexMaster(indexMaster.toString());
			ArrayList<GetSetSectorIndexMaster> nseIndexes=new ArrayList<>();
			for(GetSetSectorIndexMaster _master:getSetSectorIndexMasters){
				if(_master.getExch().equals("NSE")){
					nseIndexes.add(_master);
				}
			}
			ArrayList<GetSetSectorIndexMaster> sList = new ArrayList<>();
			sList.addAll(nseIndexes);
			saveIndexArray(sList);
			ESI_Master master = ((MyApplication) getApplication()).getMaster();
			((MyApplication) getApplication()).setsList(sList);
			ESI_Master master1 = jsonReader.esiMaster(master, allMaster);
			ArrayList<String> exList = new ArrayList<>();
			exList.add("NSE");
			exList.add("NFO");
			exList.add("BSE");
			exList.add("CDS");
			exList.add("MCXSXFO");
			exList.add("MCXSXOP");
			exList.add("NCDEX");
			exList.add("NCDEXOP");
			master1.createESIList(exList);
			((MyApplication) getApplication()).setMaster(master1);
		} catch (Exception e) {
			StatMethod.sendCrashlytics(e);
		}
	}

	/**
	 * Builds a comma list of the matching index IDs, each one prepended, then appends 50: IDs 11
	 * then 22 give "22,11,50", and no match gives just "50".
	 */
	private void saveIndexArray(ArrayList<GetSetSectorIndexMaster> sList) {
		String sids = "";
		for (GetSetSectorIndexMaster master : sList) {
			// Names are lower-cased first, so the matching ignores case.
			String name = master.getName().toLowerCase();
			switch (name) {
				case "nifty 50":
				case "nifty bank":
				case "sensex":
					sids = master.getIndexSecId() + "," + sids;
					break;
			}
		}
		sids += "50";
		StatMethod.savePrefs(this, StatVar.iArray_Pref, StatVar.iArray_Pref, sids);
	}

	private HashMap<String, ArrayList<String>> createESIList(ArrayList<String> list) {
		HashMap<String, ArrayList<String>> listHashMap = new HashMap<>();
		for (int i = 0; i < list.size(); i++) {
			String exch = list.get(i);
			switch (exch) {
				case "NSE":
					if (listHashMap.containsKey("NSE")) {
						ArrayList<String> str1 = listHashMap.get("NSE");
						str1.add("EQUITY");
					} else {
						ArrayList<String> str1 = new ArrayList<>();
						str1.add("EQUITY");
						listHashMap.put("NSE", str1);
					}
					break;
				case "BSE":
					if (listHashMap.containsKey("BSE")) {
						ArrayList<String> str1 = listHashMap.get("BSE");
						str1.add("EQUITY");
					} else {
						ArrayList<String> str1 = new ArrayList<>();
						str1.add("EQUITY");
						listHashMap.put("BSE", str1);
					}
					break;
				case "NFO":
					if (listHashMap.containsKey("NSE")) {
						ArrayList<String> str1 = listHashMap.get("NSE");
						str1.add("FUTSTK");
						str1.add("OPTSTK");
						str1.add("FUTIDX");
						str1.add("OPTIDX");
						str1.add("FUTIVX");
					} else {
						ArrayList<String> str1 = new ArrayList<>();
						str1.add("FUTSTK");
						str1.add("OPTSTK");
						str1.add("FUTIDX");
						str1.add("OPTIDX");
						str1.add("FUTIVX");
						listHashMap.put("NSE", str1);
					}
					break;
				case "CDS":
					if (listHashMap.containsKey("NSE")) {
						ArrayList<String> str1 = listHashMap.get("NSE");
						str1.add("FUTCUR");
						str1.add("OPTCUR");
					} else {
						ArrayList<String> str1 = new ArrayList<>();
						str1.add("FUTCUR");
						str1.add("OPTCUR");
						listHashMap.put("NSE", str1);
					}
					break;
				case "MCXSXFO":
					if (listHashMap.containsKey("MCX")) {
						ArrayList<String> str = listHashMap.get("MCX");
						str.add("FUTCOM");
					} else {
						ArrayList<String> str = new ArrayList<>();
						str.add("FUTCOM");
						listHashMap.put("MCX", str);
					}
					break;
			}
		}
		return (listHashMap);
	}

	// Manual round-trip checks of the RSA helpers; not called from the login flow.
	private void testCode1() {
		try {
			RSACrypto crypto = new RSACrypto();
			RSAKeyPair rsaKP = crypto.generateNestKeyPair(512);
			PublicKey publicKey = crypto.getPublicKeyFromPemData(rsaKP.getPemPublicKey());
			String strPK2 = Crypto.stripPublicKeyHeaders(crypto.generateNestKeyPair(512).getPemPublicKey());
			Log.e(TAG, "strPK2||||||||||" + strPK2);
			String encryptMsg = crypto.encrypt(strPK2, publicKey, 512);
			Log.e(TAG, "encryptMsg||||||||" + encryptMsg);
			String decryptMsg = crypto.decrypt(encryptMsg, rsaKP.getPrivateKey());
			Log.e(TAG, "decryptMsg|||||" + decryptMsg);
		} catch (Exception e) {
			StatMethod.fbReport(e);
			StatMethod.sendCrashlytics(e);
		}
	}

	private void testCode() {
		try {
			KeyPair keyPair = RSA.generate();
			PublicKey publicKey = Crypto.getRSAPublicKeyFromString(Crypto.stripPublicKeyHeaders(Crypto.getPublicKey(keyPair, this)));
			String strPK2 = Crypto.stripPublicKeyHeaders(Crypto.getPublicKey(RSA.generate(), this));
			String encrypted = new String(Base64.encode(RSA.encrypt(publicKey, strPK2.getBytes("UTF-8")), Base64.URL_SAFE), "UTF-8");
			String decrypted = new String(Base64.decode(RSA.decrypt(keyPair.getPrivate(), encrypted.getBytes("UTF-8")), Base64.URL_SAFE), "UTF-8");
			Log.e(TAG, "encrypted==" + encrypted);
			Log.e(TAG, "decrypt==" + decrypted);
		} catch (Exception e) {
			StatMethod.fbReport(e);
			StatMethod.sendCrashlytics(e);
		}
	}

	private void testRSA() {
		try {
			KeyPair keyPair = RSA.generate();
			String base64Msg = RSA.encryptToBase64(keyPair.getPublic(), "Sample");
			String encrypt = new String(RSA.encrypt(keyPair.getPublic(), "Sample".getBytes()), "UTF-8");
			String dBase64Msg = RSA.decryptFromBase64(keyPair.getPrivate(), base64Msg);
			String decrypt = new RSACrypto().decrypt(encrypt, keyPair.getPrivate());
			Log.e(TAG, "base64Msg==" + base64Msg);
			Log.e(TAG, "encrypt==" + encrypt);
			Log.e(TAG, "dBase64Msg==" + dBase64Msg);
			Log.e(TAG, "decrypt==" + decrypt);
		} catch (Exception e) {
			StatMethod.fbReport(e);
			StatMethod.sendCrashlytics(e);
		}
	}
}
