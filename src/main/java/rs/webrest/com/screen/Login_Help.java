/*
 * Runs the account help screen for the actions forgot, reset, unblock and change, read from the
 * launching intent's action, which also sets the title, hints and input types in init. Submit runs
 * validate, then onSubmit either passes the old and new password to LoginP.getChangePwd or starts
 * a key exchange with LoginP.getInitialKey. In the exchange, generatePublicPrivate builds an RSA
 * pair on a worker thread and PreAuthKey decrypts the server's key, saving it and the session id
 * in preferences for later encrypted requests. Results arrive through the LoginI callbacks, which
 * close the shared loading dialog and show either an error or a dialog whose dismissal leaves the
 * screen. callDefaultLogin and callSimplifiedLogin chain a login that stores account details,
 * registers the device and loads masters before opening Main.
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.webrest.com.Presenter.LoginP;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.custom.RSAKeyPair;
import rs.webrest.com.getset.GetSetSectorIndexMaster;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyRequestJsonObject;
import rs.webrest.com.global.VolleyStringRequestJobject;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.GCMRegister;
import rs.webrest.com.utility.JsonReader;
import rs.webrest.com.utility.RequestHeader;

/**
 * Acts as the LoginI listener for its LoginP presenter, so the presenter's network results come
 * back into the success and error methods below.
 */
public class Login_Help extends Activity implements LoginP.LoginI{

private Button btnSubmit;
private Pattern emailPattern,panPattern;
/**
 * action holds the intent action and drives every branch. userID, sAccountId and pwdRegex are
 * filled only for "change". tomcatCount comes from the GetInitialKey response and becomes the
 * suffix of the session id.
 */
private String TAG="screen.Login_Help_New",action="",userID="",tomcatCount,tokenID="",sAccountId="",pwdRegex="";
private EditText etOne,etTwo,etThree;
/**
 * Single loading dialog shared by all request paths; each response handler dismisses it before
 * showing a result or an error.
 */
private Dialog dialogLoad;
private String initialKey;
/**
 * Written on the worker thread in generatePublicPrivate and also passed straight to PreAuthKey,
 * which decrypts the server's reply with it.
 */
private PrivateKey privateKey;
private LoginP loginP;

@Override
protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.login_help_new);
  Intent intent = getIntent();
  // getAction is read before anything else because init, validate and onSubmit all branch on it;
  // the change extras are read only when the action is "change".
  action = intent.getAction();

  if(action.equalsIgnoreCase("change")){
    userID = intent.getStringExtra("userID");
    sAccountId = intent.getStringExtra("sAccountId");
    pwdRegex = intent.getStringExtra("pwdRegex");
  }

  init();

  switch (action.toLowerCase()){
    case  "forgot":
      break;
    case "reset":
      break;
    case "unblock":
      break;
    case "change":
      break;
  }

}

@Override
public void onBackPressed() {
  // Finishes the screen with a right-slide animation; showFinishDialog and the failure dialog in
  // callDefaultLogin call this after their dialog is dismissed.
  super.onBackPressed();
  finish();
  overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
}

private void init(){
  etOne=findViewById(R.id.etOneLH);
  etTwo=findViewById(R.id.etTwoLH);
  etThree=findViewById(R.id.etThreeLH);
  // The keyboard Go action on the last field runs the same path as tapping submit, including the
  // enabled check. Returning false lets the editor do its default handling as well.
  etThree.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      if(actionId == EditorInfo.IME_ACTION_GO){ btnSubmit.performClick(); }
      return false;
    }
  });
  StatMethod.disableCopyPasteET(etOne);
  StatMethod.disableCopyPasteET(etTwo);
  StatMethod.disableCopyPasteET(etThree);
  // For forgot and unblock, the user ID and PAN fields upper-case what is typed, so "abcde1234f"
  // is entered as "ABCDE1234F", which validatePAN accepts because panPattern allows capitals only.
  if(action.equalsIgnoreCase("forgot")
          || action.equalsIgnoreCase("unblock")
          ){
    etOne.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
    etTwo.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
  }
  
  TextView tvTitle=findViewById(R.id.tvTitleL);
  
  //initialise the Regexs
  initRegex();

  if(action.equalsIgnoreCase("forgot"))
    tvTitle.setText(getString(R.string.forgot_password));
  else if(action.equalsIgnoreCase("reset"))
    tvTitle.setText(getString(R.string.reset_2fa));
  else if(action.equalsIgnoreCase("unblock"))
    tvTitle.setText(getString(R.string.unblock_user));
  else if(action.equalsIgnoreCase("change")){
    tvTitle.setText(getString(R.string.change_password));

    //Make password fields
    etOne.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    etTwo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    etThree.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

    etOne.setHint(getString(R.string.old_password));
    etTwo.setHint(R.string.new_password);
    etThree.setHint(getString(R.string.confirm_password));

    findViewById(R.id.tvPolicyLH).setVisibility(View.VISIBLE);
    findViewById(R.id.tvPolicyLH).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(Login_Help.this,ChangePwdGuide.class));
        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
      }
    });
  }
  btnSubmit=findViewById(R.id.btnSubmitLH);
  btnSubmit.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The button is disabled before validation so a second tap or a Go key press cannot start
      // another request. showErrMsg, showDialog and showError enable it again.
      if(!btnSubmit.isEnabled()) return;
      btnSubmit.setEnabled(false);
      validate();
    }
  });
}

/**
 * The three arguments are user ID, PAN and email from onSubmit. The presenter gets them and the
 * action, and is asked for the initial key with the user ID only.
 */
private void callInitialKey(String arg1,String arg2,String arg3){
  dialogLoad=new StatUI(this).createLoadingDialog(getString(R.string.stdLoad),"");
  dialogLoad.show();
  loginP = new LoginP(this,arg1,arg2,arg3,action);
  loginP.getInitialKey(arg1);
}

/**
 * Posts an empty body to GetInitialKey. On stat "ok" it keeps publicKey and tomcatCount, URL-safe
 * Base64-decodes the key into a UTF-8 PEM string, and hands both to generatePublicPrivate. Any
 * other stat or a parse failure closes the dialog and shows the standard error.
 */
private class InitialKey extends AsyncTask<String,Void,String> {
  @Override
  protected String doInBackground(String... strings) {
      String url;
      url = Url.omneUrl("GetInitialKey");
    return new HttpFetch().postBlankUrl(url);
  }
  @Override
  protected void onPostExecute(String s) {
    super.onPostExecute(s);
    if(s != null && !s.equals("")){
      try {
        JSONObject jObj = new JSONObject(s);
        String stat = jObj.getString("stat").trim();
        if(stat.toLowerCase().equalsIgnoreCase("ok")){
          initialKey = jObj.getString("publicKey");
          tomcatCount = jObj.getString("tomcatCount");
          //decode base64 init key
          byte[] keyBytes = Base64.decode(initialKey, Base64.URL_SAFE);
          String iKey = new String(keyBytes,"UTF-8");
          generatePublicPrivate(iKey, tomcatCount);
        }
        else{
            dialogLoad.dismiss();
            btnSubmit.setEnabled(true);
            showError(getString(R.string.stdErrLMsg));
        }
      } catch (Exception e) {
        dialogLoad.dismiss();
        btnSubmit.setEnabled(true);
        showError(getString(R.string.stdErrLMsg));
        StatMethod.sendCrashlytics(e);
      }
    } else {
       dialogLoad.dismiss();
       showError(getString(R.string.stdErrLMsg));
    }
  }
}

/**
 * Runs on a new thread because generating a 2048-bit RSA pair is slow. The new pair's PEM public
 * key is encrypted with the server's initial key (block argument 512), and SHA-256 of the initial
 * key is sent as the key hash. This is why callPreAuthKey is entered from this worker thread.
 */
private void generatePublicPrivate(final String iKey, final String tc) {
  new Thread(new Runnable() {
    @Override
    public void run() {
      RSACrypto rsaCrypto = new RSACrypto();
      RSAKeyPair keyPair = rsaCrypto.generateNestKeyPair(2048);
      PublicKey pk = rsaCrypto.getPublicKeyFromPemData(iKey);
      String publicKey2 = rsaCrypto.encrypt(keyPair.getPemPublicKey(), pk,512);
      //--- Private key of the generated pair ---
      privateKey = keyPair.getPrivateKey();
      //--- SHA-256 of the initial key ---
      String encodeKey=StatMethod.encodeSHA256(iKey);
      callPreAuthKey(publicKey2,encodeKey,tc,privateKey);

    }
  }).start();
}

/**
 * The session id is the URL-safe Base64 of the trimmed user ID, trimmed to drop the encoder's
 * trailing newline, plus "." and the tomcat count. For example, user ID "AB12" with count "3"
 * gives "QUIxMg==.3". It is saved under encodedID_pref, which callAPI and callDefaultLogin read
 * back.
 */
private void callPreAuthKey(String arg1,String arg2,String arg3,PrivateKey privateKey){
  String initialCT = Base64.encodeToString(etOne.getText().toString().trim().getBytes(), Base64.URL_SAFE).trim() + "." + arg3;
  StatMethod.savePrefs(this,StatVar.encodedID_pref,StatVar.encodedID_pref,initialCT);
  String url= Url.omneUrl("GetPreAuthenticationKey?jsessionid=" + initialCT);
  // Form-encoded body: jKey carries the initial key's SHA-256 and jData the encrypted public key
  // from generatePublicPrivate.
  String body= "jKey=" + arg2 + "&jData=" + arg1 ;
  new PreAuthKey(privateKey).execute(url,body);
}

/**
 * Carries the private key of the generated pair so the response can be decrypted even though the
 * field may be reassigned by a later exchange.
 */
private class PreAuthKey extends AsyncTask<String,Void,String> {

  PrivateKey privateKey;

  private PreAuthKey(PrivateKey privateKey) {
    this.privateKey = privateKey;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  protected String doInBackground(String... strings) {
    return new HttpFetch().postMapUrl(strings[0], strings[1]);
  }

  /**
   * Decrypts publicKey3 with the generated private key. The plain result is saved under
   * publicKey_pref and its SHA-256 under encodedKey_pref, which later requests send as jKey. A
   * null or malformed response throws into the catch, which enables the button, reports the
   * exception and shows the standard error.
   */
  @Override
  protected void onPostExecute(String s) {
    super.onPostExecute(s);
    try {
        JSONObject jObj = new JSONObject(s);
        String publicKey3 = jObj.getString("publicKey3");
        RSACrypto rsaCrypto = new RSACrypto();
        String decodedKey = rsaCrypto.decrypt(publicKey3, privateKey);
        StatMethod.savePrefs(Login_Help.this,StatVar.publicKey_pref,StatVar.publicKey_pref,decodedKey);
        //--- SHA-256 of the decrypted key ---
        decodedKey=StatMethod.encodeSHA256(decodedKey);
        StatMethod.savePrefs(Login_Help.this,StatVar.encodedKey_pref,StatVar.encodedKey_pref,decodedKey);
        callAPI();
    }catch (Exception e){
        btnSubmit.setEnabled(true);
        StatMethod.fbReport(e);
        StatMethod.sendCrashlytics(e);
      dialogLoad.dismiss();
      showError(getString(R.string.stdErrLMsg));
    }
  }
};


/**
 * Builds the help request. forgot maps to ForgotPassword, unblock to UnblockUser and reset to
 * user/reset2fa; any other action leaves the method name empty. The JSON of uid, pan and email is
 * encrypted with encryptDataWithKey, and the key hash saved by PreAuthKey goes in as jKey.
 */
private void callAPI(){

    //--Declaration ---
    String finalURL = "";
    String uid = etOne.getText().toString().trim(), pan = etTwo.getText().toString().trim(), email = etThree.getText().toString().trim();

    //--- Set the servermethod based on action ---

    if(action.equalsIgnoreCase("forgot"))
      finalURL = "ForgotPassword";
    else if(action.equalsIgnoreCase("unblock"))
      finalURL = "UnblockUser";
    else if(action.equalsIgnoreCase("reset"))
      finalURL = "user/reset2fa";

    //--- Create json object with keys ---
    String body = "";
    try {
    JSONObject jObj = new JSONObject();

      jObj.put("uid", uid);
      jObj.put("pan", pan);
      jObj.put("email", email);

     // If building the JSON throws, the exception is reported and body stays the empty string.
     body = jObj.toString();
    } catch (Exception e) {
      StatMethod.sendCrashlytics(e);
    }

    //--- HashKey and body ---
      String mPublicKey = StatMethod.getStrPref(Login_Help.this,StatVar.encodedKey_pref,StatVar.encodedKey_pref);
      RSACrypto crypto = new RSACrypto();
      String mBody = crypto.encryptDataWithKey(Login_Help.this,body);
      Map<String, String> params = new HashMap<String, String>();
      params.put("jKey", mPublicKey);
      params.put("jData",mBody);
      String encodedID = StatMethod.getStrPref(Login_Help.this,StatVar.encodedID_pref,StatVar.encodedID_pref);
      // The session id saved in callPreAuthKey is appended as jsessionid, so this must follow a
      // completed key exchange.
      finalURL = Url.omneUrl(finalURL + "?jsessionid=" + encodedID);
  }

/**
 * Handles results for forgot, reset and unblock. "not_ok" shows the server's Emsg, and "ok" shows
 * a finish dialog that leaves the screen. Reset takes its message from Emsg and the others from
 * Result. For forgot, a Result of "ok" is replaced by a readable success message.
 */
@Override
public void successL(String responds) {
  try {
    JSONObject jObj = new JSONObject(responds);
    String stat = jObj.getString("stat");
    if(stat != null) {
      if (stat.equalsIgnoreCase("not_ok")) {
        dialogLoad.dismiss();
        String errmsg = jObj.getString("Emsg");
        showError(errmsg);
      } else if (stat.equalsIgnoreCase("ok")) {
        String Result = "";
        if(action.equalsIgnoreCase("reset"))
          Result = jObj.getString("Emsg").trim();
        else
          Result = jObj.getString("Result").trim();

        if(action.equalsIgnoreCase("forgot")&& Result.equalsIgnoreCase("ok"))
          Result = "Password reset successfully!";

        dialogLoad.dismiss();
        showFinishDialog(Result);
      }
    }
  } catch (Exception e) {
    dialogLoad.dismiss();
    btnSubmit.setEnabled(true);
    showError(getString(R.string.stdErrLMsg));
    StatMethod.sendCrashlytics(e);
  }
}

/**
 * Password change result. "not_ok" shows the server's Emsg. "ok" shows a fixed success text and
 * the screen closes when the dialog is dismissed.
 */
@Override
public void successChange(String responds) {
  try {
      JSONObject jObj = new JSONObject(responds);
      String stat = jObj.getString("stat");
      if(stat.equalsIgnoreCase("not_ok")){
          dialogLoad.dismiss();
          String errmsg = jObj.getString("Emsg");
          showError(errmsg);
      }else if(stat.equalsIgnoreCase("ok")){
          dialogLoad.dismiss();
          String Result = "Password changed successfully.\nPassword will expire in 90 days";
          showFinishDialog(Result);
      }
  }catch (Exception e){
      dialogLoad.dismiss();
      btnSubmit.setEnabled(true);
      showError(getString(R.string.stdErrLMsg));
    StatMethod.sendCrashlytics(e);
  }
}

/**
 * Enables submit again before showing the message, so every validation failure leaves the form
 * usable.
 */
private void showDialog(String msg){
  btnSubmit.setEnabled(true);
  StatUI sui = new StatUI(this);
  Dialog dialog=sui.createOneBtnDialog(true,msg);
  dialog.show();
}

/**
 * Dismissing this dialog calls onBackPressed, so the screen finishes only after the user closes
 * the result.
 */
private void showFinishDialog(String msg){
  StatUI sui = new StatUI(Login_Help.this);
  Dialog d=sui.createOneBtnDialog(false,msg);
  d.setOnDismissListener(new DialogInterface.OnDismissListener() {
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
      onBackPressed();
    }
  });
  d.show();
}

// Regex

private void initRegex(){
  //Regex
  emailPattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
  // Used with matches(), so the whole value must be five capitals, four digits and one capital.
  // "ABCDE1234F" passes, and "ABCDE1234" or "abcde1234f" fails.
  panPattern = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]{1}");
}

//Method for email validation
private boolean validateEmail(String email) {
  return emailPattern.matcher(email).matches();
}

//Method for Pan no validation
private boolean validatePAN(String pan) {
  return panPattern.matcher(pan).matches();
}

/**
 * The checks run top to bottom and stop at the first failure, each showing a message for the field
 * that failed. The empty checks run before any format or policy check. For change, the confirm
 * field must equal the new one, and both must pass validateNewPwd, before onSubmit is reached.
 */
private void validate(){
  if(etOne.getText().toString().trim().equals("")){
    if(action.equalsIgnoreCase("change"))
      showErrMsg("Please enter old password !",etOne);
    else
      showErrMsg("Please enter User ID !",etOne);
  }else if(etTwo.getText().toString().trim().equals("")) {
    if(action.equalsIgnoreCase("change"))
      showErrMsg("Please enter new password !",etTwo);
    else
      showErrMsg("Please enter PAN Number !",etTwo);
  }else if(etThree.getText().toString().trim().equals("")){
    if(action.equalsIgnoreCase("change"))
      showErrMsg("Please enter confirm password !",etThree);
    else
      showErrMsg("Please enter email ID !",etThree);
  }
  else
  {
    // validateNewPwd is run on the new and the confirm field so the message names whichever one
    // breaks a rule; it shows its own dialog, so this code just returns.
    if(action.equalsIgnoreCase("change")) {
      if (!etTwo.getText().toString().trim().equals(etThree.getText().toString().trim())){
        showDialog("Confirm Password should be same as New Password !");
        return;
      }else if(! validateNewPwd(etTwo,false)){
        return;
      }else if(! validateNewPwd(etThree,true)){
        return;
      }
    }else{
        // Validation For PAN
          String Pan = etTwo.getText().toString().trim();
          // By this point the field is known to be non-empty, so the PAN format is always checked
          // here, and the same holds for the email below.
          if(!Pan.equals("")){
              if(!validatePAN(Pan.toString())){
                  showErrMsg("Please enter valid PAN Number !",etTwo);
                  return;
            }
          }

        // Validation For Email
          String Email = etThree.getText().toString().trim();
          if(!Email.equals("")){
              if(!validateEmail(Email.toString())){
                  showErrMsg("Please enter valid email ID!",etThree);
                  return;
            }
          }
    }
   onSubmit();
  }
}

/**
 * Lower-cases action for the switches here and for later checks. forgot, reset and unblock all
 * take the key-exchange path. change sends the old password and the confirm value, which validate
 * has already made equal to the new password. Any other action maps to -1 and nothing is started.
 */
private void onSubmit(){
    String uid = etOne.getText().toString().trim(), pan = etTwo.getText().toString().trim(), email = etThree.getText().toString().trim();
    action=action.toLowerCase();
    int i=-1;
    switch(action){
        case  "forgot":
            i=1;
            break;
        case "reset":
            i=0;
            break;
        case "unblock":
            i=2;
            break;
        case "change":
            i=3;
            break;
    }

    switch (i){
        case 0:
        case 1:
        case 2:
            callInitialKey(uid,pan,email);
            break;
        case 3:
            callChangePwd(uid,email);
            break;
    }
}

//--- Volley add and remove tag ----
private void addToRequestQueue(Request req) {
  req.setTag(TAG);
  ((MyApplication) getApplication()).getQueue().add(req);
}

//--------- Error Displaying --------

private void showError(String error){
  StatUI sui = new StatUI(Login_Help.this);
  Dialog d=sui.createOneBtnDialog(true,error);
  d.show();
  btnSubmit.setEnabled(true);
}

/**
 * Empties all three fields.
 */
private void clearText(){
  etOne.setText("");
  etTwo.setText("");
  etThree.setText("");
}

/**
 * Shows the message and moves focus to the field that failed so the user can correct it.
 */
private void showErrMsg(String msg,EditText ET){
  btnSubmit.setEnabled(true);
  showDialog(msg);
  ET.requestFocus();
}

/**
 * Rules are checked in order on the trimmed text: no spaces, length 6 to 12, different from the
 * old password, then the server's pwdRegex if it was passed in. "abc 123" fails on the space,
 * "abc12" is too short, a 13-character value is too long, and a value equal to field one fails
 * even if it fits the policy.
 */
private boolean validateNewPwd(EditText ET, boolean isConfirm){
  Pattern alphaNumeric = Pattern.compile("^[a-zA-Z0-9]*$");
  String Para = "New Password";
  Para = isConfirm ? "Confirm Password" : "New Password";
  String TEXT = ET.getText().toString().trim();
  String oldPwd = etOne.getText().toString().trim();
  if(TEXT.contains(" ")){
    showErrMsg(Para + " cannot contain blank spaces !", ET);
    return false;
  }else if(TEXT.length() < 6){
    showErrMsg(Para + " cannot be less than 6 characters !", ET);
    return false;
  }else if(TEXT.length() > 12){
    showErrMsg(Para + " cannot be greater than 12 characters !", ET);
    return false;
  }else if(TEXT.equals(oldPwd)){
    showErrMsg(Para + " cannot be same as Old Password !", ET);
    return false;
  }else if(pwdRegex != null && !pwdRegex.equals("") && !Pattern.compile(pwdRegex).matcher(TEXT).matches()){
    showErrMsg(Para + " does not match the password policy !", ET);
    return false;
  }
  return true;
}

//--------- Change Password ---------
private void callChangePwd(String oldPwd, String newPwd){
  dialogLoad=new StatUI(this).createLoadingDialog(getString(R.string.stdLoad),"");
  dialogLoad.show();
  if(loginP == null) {
    loginP = new LoginP(this);
  }
  loginP.getChangePwd(userID,oldPwd,newPwd);
}

/**
 * Posts the user ID and saved imei, encrypted with encryptDataWithKey, with the key hash as jKey
 * and the saved session id in the URL; method 1 is POST in Volley. On "Ok" the account fields are
 * stored in preferences before callSimplifiedLogin runs.
 */
private void callDefaultLogin(){
      String finalURL = Url.omneUrl("DefaultLogin?jsessionid=" + StatMethod.getStrPref(Login_Help.this,StatVar.encodedID_pref,StatVar.encodedID_pref));
      String imeiNo = StatMethod.getStrPref(Login_Help.this,StatVar.imei_Pref,StatVar.imei_Pref);
      JSONObject jObj = new JSONObject();
      try {
          jObj.put("uid", userID);
          jObj.put("imei", imeiNo);
      } catch (Exception e) {
          Log.e(TAG, e.toString());
      }
      String mPublicKey = StatMethod.getStrPref(Login_Help.this,StatVar.encodedKey_pref,StatVar.encodedKey_pref);
        RSACrypto crypto = new RSACrypto();
        String mBody = crypto.encryptDataWithKey(Login_Help.this,jObj.toString());
        Map<String, String> params = new HashMap<String, String>();
        params.put("jKey", mPublicKey);
        params.put("jData", mBody);
        addToRequestQueue(new VolleyStringRequestJobject(1, finalURL,params, new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
                try
                {
                      String stat = response.getString("stat").trim();
                      if(stat.equalsIgnoreCase("Ok"))
                      {
                              // A missing or non-numeric MaxMWCount is only logged, so
                              // StatVar.maxMktWatch keeps its previous value and the login
                              // continues.
                              try {
                                  String maxMktWatch = response.getString("MaxMWCount");
                                  StatVar.maxMktWatch = Integer.parseInt(maxMktWatch);
                              } catch (Exception e) {
                                  Log.e(TAG, e.toString());
                              }

                              // aID is reused as a scratch holder; each value is saved right after
                              // it is read, so the order of reads and saves must stay paired.
                              StatMethod.savePrefs(Login_Help.this,StatVar.loginID_Pref,StatVar.loginID_Pref,userID);
                              String aID=response.getString("sAccountId");
                              StatMethod.savePrefs(Login_Help.this,StatVar.accountID_Pref,StatVar.accountID_Pref,aID);
                              aID=response.getString("accountName");
                              aID=StatMethod.UTF_8(aID);
                              StatMethod.savePrefs(Login_Help.this,StatVar.accountname_pref,StatVar.accountname_pref,aID);
                              aID=response.getString("brkname");
                              StatMethod.savePrefs(Login_Help.this,StatVar.brokerName_Pref,StatVar.brokerName_Pref,aID);
                              aID=response.getString("brnchid");
                              StatMethod.savePrefs(Login_Help.this,StatVar.brnchid_Pref,StatVar.brnchid_Pref,aID);
                              aID=response.getString("s_prdt_ali");
                              StatMethod.savePrefs(Login_Help.this,StatVar.alias_pref,StatVar.alias_pref,aID);
                              StatVar.fileName = userID;
                              StatVar.userType = "C" ;

                              //exarr
                              JSONArray jArray = response.getJSONArray("exarr");
                              List<String> exList =new ArrayList();
                              for(int i=0;i<jArray.length();i++){
                                  exList.add(jArray.get(i).toString());

                              }

                              //prarr
                              jArray = response.getJSONArray("prarr");

                              for(int i=0;i<jArray.length();i++){
                                  exList.add(jArray.get(i).toString());

                              }
                              //orarr
                              jArray = response.getJSONArray("orarr");

                              for(int i=0;i<jArray.length();i++){
                                  exList.add(jArray.get(i).toString());
                              }

                              callSimplifiedLogin();

                    }else if(stat.equalsIgnoreCase("Not_Ok")){
                      dialogLoad.dismiss();
                        String Emsg = response.getString("Emsg").trim();

                        if(!Emsg.equalsIgnoreCase("Session Expired")){
                            StatUI sui = new StatUI(Login_Help.this);
                            Dialog di = sui.createOneBtnDialog(true,Emsg);
                            di.show();
                            di.setOnDismissListener(new DialogInterface.OnDismissListener() {
                              @Override
                              public void onDismiss(DialogInterface dialogInterface) {
                                onBackPressed();
                              }
                            });
                            return;
                        }
                       StatMethod.sessionExpired(Login_Help.this);
                    }
                }
                catch(Exception e)
                {
                  dialogLoad.dismiss();
                  Log.e(TAG,e.toString());
                  showError(getString(R.string.stdErrLMsg));
                }
            }
        }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          dialogLoad.dismiss();
          showError(getString(R.string.stdErrLMsg));
        }
      }));
}

/**
 * Collects the ids of entries named nifty 50, nifty bank or nifty midcap 50, compared
 * case-insensitively. Each match is put at the front, and "50" is added at the end. If the matches
 * have ids 11 then 22, the saved value is "22,11,50"; with no match it is just "50".
 */
private void saveIndexArray(ArrayList<GetSetSectorIndexMaster> list){
  String iArray="";
  for(GetSetSectorIndexMaster ins:list){
    String name=ins.getName().toLowerCase();
    if(name.equals("nifty 50") || name.equals("nifty bank") || name.equals("nifty midcap 50"))
      iArray=ins.getIndexSecId()+","+iArray;
  }
  iArray=iArray+"50";
  StatMethod.savePrefs(Login_Help.this,StatVar.iArray_Pref,StatVar.iArray_Pref,iArray);
}


/**
 * Groups exchange codes into series lists. NSE and BSE add EQUITY, NFO adds five derivative series
 * and CDS adds two currency series, both under "NSE", and MCXSXFO adds FUTCOM under "MCX". Other
 * codes are skipped, and a repeated code appends its series again. For ["NSE","NFO"], "NSE" holds
 * EQUITY followed by FUTSTK, OPTSTK, FUTIDX, OPTIDX and FUTIVX.
 */
private HashMap<String,ArrayList<String>> createESIList(ArrayList<String> exg){
  HashMap<String,ArrayList<String>> esiMap=new HashMap<>();
  for (int i=0; i<exg.size(); i++){
    switch (exg.get(i)) {
      case "BSE":
        if(esiMap.containsKey("BSE")){
          esiMap.get("BSE").add("EQUITY");
        } else {
          ArrayList<String> series=new ArrayList<>();
          series.add("EQUITY");
          esiMap.put("BSE",series);
        }
        break;
      case "NSE":
        if(esiMap.containsKey("NSE")){
          esiMap.get("NSE").add("EQUITY");
        } else {
          ArrayList<String> series=new ArrayList<>();
          series.add("EQUITY");
          esiMap.put("NSE",series);
        }
        break;
      case "NFO":
        if(esiMap.containsKey("NSE")){
          ArrayList<String> series=esiMap.get("NSE");
          series.add("FUTSTK");
          series.add("OPTSTK");
          series.add("FUTIDX");
          series.add("OPTIDX");
          series.add("FUTIVX");
        } else {
          ArrayList<String> series=new ArrayList<>();
          series.add("FUTSTK");
          series.add("OPTSTK");
          series.add("FUTIDX");
          series.add("OPTIDX");
          series.add("FUTIVX");
          esiMap.put("NSE",series);
        }
        break;
      case "CDS":
        if(esiMap.containsKey("NSE")){
          ArrayList<String> series=esiMap.get("NSE");
          series.add("FUTCUR");
          series.add("OPTCUR");
        } else {
          ArrayList<String> series=new ArrayList<>();
          series.add("FUTCUR");
          series.add("OPTCUR");
          esiMap.put("NSE",series);
        }
        break;
      case "MCXSXFO":
        if(esiMap.containsKey("MCX")){
          esiMap.get("MCX").add("FUTCOM");
        } else {
          ArrayList<String> series=new ArrayList<>();
          series.add("FUTCOM");
          esiMap.put("MCX",series);
        }
        break;
    }
  }
  return esiMap;
}

private void callSimplifiedLogin(){
    String imeiNo="",build="",model="";
    // Device details are read and saved only the first time; later runs reuse the stored imei,
    // build and model so each registration sends the same values.
    if(!StatMethod.hasPrefKey(this,StatVar.imei_Pref,StatVar.imei_Pref)){
          imeiNo=StatMethod.getIMEIno(this);
          build=StatMethod.getBuild();
          model=StatMethod.getModel();

          StatMethod.savePrefs(this,StatVar.imei_Pref,StatVar.imei_Pref,imeiNo);
          StatMethod.savePrefs(this,StatVar.build_Pref,StatVar.build_Pref,build);
          StatMethod.savePrefs(this,StatVar.model_Pref,StatVar.model_Pref,model);

    }else{
          imeiNo=StatMethod.getStrPref(this,StatVar.imei_Pref,StatVar.imei_Pref);
          build=StatMethod.getStrPref(this,StatVar.build_Pref,StatVar.build_Pref);
          model=StatMethod.getStrPref(this,StatVar.model_Pref,StatVar.model_Pref);
    }
    String regNo = "";
    // A push token is requested only when none is stored; otherwise the saved gcm value is sent.
    if(!StatMethod.hasPrefKey(this,StatVar.gcm_Pref,StatVar.gcm_Pref)){
          regNo=new GCMRegister(this).getToken();
    }else{
          regNo=StatMethod.getStrPref(this,StatVar.gcm_Pref,StatVar.gcm_Pref);
    }

    String appver=StatMethod.getAppVersion(this);

    JSONObject jInner=new JSONObject();
    try{
          jInner.put("APP_VERSION",appver);
          jInner.put("DEVICE_KEY","");
          jInner.put("IS_SIMPLIFIED_LOGIN",false);
          jInner.put("MOB_NUMBER","");
          jInner.put("MRM_IMEI_NUMBER",imeiNo);
          jInner.put("MRM_MODEL_NUMBER",model);
          jInner.put("MRM_MODEL_OS","Android");
          jInner.put("MRM_MODEL_OS_VER",build);
          jInner.put("MRM_REG_NUMBER",regNo);
          jInner.put("MRM_TNC_FLAG",'Y');
          jInner.put("MRM_USER_TYPE",'N');
          jInner.put("OVERRIDE_REG",false);

    }catch(Exception e){
          StatMethod.sendCrashlytics(e);
    }

    // The dialog is created only when no loading dialog exists, so the one from the earlier step
    // is not duplicated.
    if(dialogLoad==null){
      dialogLoad=new StatUI(this).createLoadingDialog(getString(R.string.stdLoad),"");
      dialogLoad.show();
    }
    String id=StatMethod.getStrPref(this,StatVar.loginID_Pref,StatVar.loginID_Pref);
    RequestHeader requestHeader=new RequestHeader(id,""+StatVar.userType);
    // The header uses the login ID saved in callDefaultLogin and StatVar.userType, which that
    // method set to "C"; req[0] is the URL and req[1] the body for the POST.
    String [] req=requestHeader.createRequestHeader(608,jInner.toString(),Url.pushReq());
    VolleyRequestJsonObject jsonObject=new VolleyRequestJsonObject(Request.Method.POST, req[0], req[1], new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {

        try{

            String status=response.getString("Status").toUpperCase().trim();

            // STVC sends the user to the app store, STDO reports the device limit, and STOK loads
            // masters then opens Main. Any other status leaves the loading dialog up, while a
            // parse error or network failure still opens Main.
            switch (status){
                case "STVC":
                    dialogLoad.dismiss();
                    goToPlaystore();
                    break;
              case "STDO":
                dialogLoad.dismiss();
                showError("Your ID is already registered with 5 devices!");
                break;
                case "STOK":
                    fetchAllMasters(response);
                    dialogLoad.dismiss();
                    gotoMain();
                    break;
            }

        }catch (Exception e){
            dialogLoad.dismiss();
            gotoMain();
            StatMethod.sendCrashlytics(e);
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
          dialogLoad.dismiss();
          gotoMain();
          error.printStackTrace();
      }
    });

  addToRequestQueue(jsonObject);

}

/**
 * Element 3 of MstData is the sector index list. It is saved as the index array and stored on the
 * application before esiMaster reads the whole array into the shared ESI_Master. The segment list
 * is then built on that master and stored back. An exception is reported and the remaining steps
 * are skipped, so the stored master may not be updated.
 */
private void fetchAllMasters(JSONObject jsonObject) {

    try{
        JSONArray jArr=jsonObject.getJSONArray("MstData");

        JsonReader jReader=new JsonReader();
        ArrayList<GetSetSectorIndexMaster> siList=jReader.fetchSectorIndexMaster(jArr.getJSONArray(3).toString());
        saveIndexArray(siList);

        ESI_Master master= ((MyApplication) getApplication()).getMaster();
        ((MyApplication) getApplication()).setsList(siList);
        master = jReader.esiMaster(master, jArr);

        //--- create all list for servlet ----
        ArrayList<String> exg = new ArrayList<>();
        exg.add("NSE"); exg.add("NFO"); exg.add("BSE"); exg.add("CDS"); exg.add("MCXSXFO"); exg.add("MCXSXOP");exg.add("NCDEX"); exg.add("NCDEXOP");
        master.createESIList(exg);

        ((MyApplication) getApplication()).setMaster(master);

    } catch (Exception e) {
         StatMethod.sendCrashlytics(e);
    }
}

/**
 * The dialog argument is false here as in showFinishDialog. Dismissing it opens the app's store
 * page in a new, cleared task and finishes this screen.
 */
private void goToPlaystore() {
    Dialog dialog=new StatUI(this).createOneBtnDialog(false, "App version has been updated.\nPlease download the latest version from Playstore!");
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            String playStoreLink = "market://details?id=rs.webrest.ar";
            Intent intent3 = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreLink));
            intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent3);
            Login_Help.this.finish();
        }
    });
    dialog.show();
}

/**
 * Opens Main and finishes this screen so back does not return to the help form.
 */
private void gotoMain(){
    startActivity(new Intent(Login_Help.this,Main.class));
    finish();
    overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
}

/**
 * errorL, errorParamL and networkErrorL close the dialog only if it was created, then show the
 * standard or network error, which enables submit again.
 */
@Override
public void errorL() {
  if(dialogLoad!=null) dialogLoad.dismiss();
  showError(getString(R.string.stdErrLMsg));
}

@Override
public void errorParamL() {
  if(dialogLoad!=null) dialogLoad.dismiss();
  showError(getString(R.string.stdErrLMsg));
}

@Override
public void networkErrorL() {
  if(dialogLoad!=null) dialogLoad.dismiss();
  showError(getString(R.string.stdNetworkErrMsg));
}

/**
 * These LoginI callbacks have empty bodies, so their events cause nothing on this screen.
 */
@Override
public void successQuickLogin(String response) {

}

@Override
public void errorQuickLogin() {

}

@Override
public void successLM(String response) {

}

@Override
public void successPwd(String respPwd, PrivateKey privateKey) {

}

@Override
public void successToken(String response) {

}

@Override
public void errorBPL() {

}

@Override
public void successDisplayQuestion(String response, PrivateKey pk) {

}

@Override
public void successSetImageList(String response) {

}

@Override
public void successSaveAns(String response) {

}

@Override
public void success2FA(String response) {

}
}
