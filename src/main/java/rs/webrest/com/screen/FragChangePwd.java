/*
 * Runs the change-password screen: three fields for the old password, the new password and its
 * confirmation. init finds the views, turns off copy-paste and wires the submit button, the IME Go
 * action, the guide link and the header back icon. Submit disables the button and calls validate,
 * which checks the input. On a failure it shows a dialog through showErrMsg or showMyDialog, both
 * of which re-enable the button. Input that passes goes to callChangePwd. It RSA-encrypts a JSON
 * body and posts it through the app's Volley queue under a Firebase trace. An "ok" reply shows a
 * success dialog leading to Login_New1, and "not_ok" shows the server's message.
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyStringRequestJobject;

public class FragChangePwd extends Fragment
{
    private EditText etOne,etTwo,etThree;
    private Button submitCP;
    private String oldpwd;
    private String newpwd;
    private String confirmnewpwd;
    private String token;
    private String loginID = "";
    private String actID = "";
    /**
     * Holds the success dialog created in the response callback. The loading dialog is a separate
     * local in callChangePwd.
     */
    private Dialog dialog;

    private String TAG = "screen.FragChangePwd";
    /**
     * Started before each request and stopped first thing in both response callbacks. A new submit
     * replaces it.
     */
    private Trace myTrace;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.change_password,null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        TextView tvTitleMH = (TextView) getActivity().findViewById(R.id.tvTitleMH);
        tvTitleMH.setText(getString(R.string.change_password));

        init();
    }

    private void init()
    {
        Activity act = getActivity();

        getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivBackMH).setVisibility(View.VISIBLE);

        etOne = (EditText) act.findViewById(R.id.et1);
        etTwo = (EditText) act.findViewById(R.id.et2);
        etThree = (EditText) act.findViewById(R.id.et3);

        // submitCP is assigned further down in init, but this listener only fires after init has
        // finished. It returns false in both cases, so the keyboard's default Go handling still
        // runs.
        etThree.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_GO)
                {
                    submitCP.performClick();
                    return false;
                }
                return false;
            }
        });

        StatMethod.disableCopyPasteET(etOne);//disable copy-paste in editText
        StatMethod.disableCopyPasteET(etTwo);
        StatMethod.disableCopyPasteET(etThree);

        submitCP = (Button) act.findViewById(R.id.submitCP);

        loginID = StatMethod.getStrPref(act,StatVar.loginID_Pref,StatVar.loginID_Pref);
        actID = StatMethod.getStrPref(act,StatVar.accountID_Pref,StatVar.accountID_Pref);

        submitCP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While disabled, further taps do nothing. Only the dialog helpers turn the button
                // back on, and the success path does not.
                submitCP.setEnabled(false);
                validate();
            }
        });

        getActivity().findViewById(R.id.tvGuideCP).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Main) getActivity()).callChangePwdGuide();
            }
        });

        getActivity().findViewById(R.id.ivBackMH).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    private void clearText()
    {
        etOne.setText("");
        etTwo.setText("");
        etThree.setText("");
    }

    /**
     * Checks run in order and stop at the first failure: old, new and confirm must be non-empty,
     * new must equal confirm, then the length and space rules apply. All values are trimmed, so
     * leading and trailing spaces are ignored. Example: new and confirm both "abc 123" pass the
     * equality check but fail validateNewPwd(etTwo) with "New Password cannot contain blank spaces
     * !".
     */
    private void validate()
    {
        String oldPwd = etOne.getText().toString().trim();

        if(oldPwd.equals(""))
        {
            showErrMsg("Please enter old password !", etOne);
            return;
        }

        String newPwd = etTwo.getText().toString().trim();

        if(newPwd.equals(""))
        {
            showErrMsg("Please enter new password !", etTwo);
            return;
        }

        String confirmNewPwd = etThree.getText().toString().trim();

        if(confirmNewPwd.equals(""))
        {
            showErrMsg("Please enter new password !", etThree);
            return;
        }

        if(!etTwo.getText().toString().trim().equals(etThree.getText().toString().trim()))
        {
            showMyDialog("Confirm Password should be same as New Password !");
            return;
        }
        if(!validateNewPwd(etTwo,false))
        {
            return;
        }
        else if(!validateNewPwd(etThree,true))
        {
            return;
        }
        else
        {
            oldpwd = etOne.getText().toString().trim();
            newpwd = etTwo.getText().toString().trim();
            confirmnewpwd = etThree.getText().toString().trim();

            // The confirm value is sent as the new password; the equality check above guarantees
            // it matches the new field.
            callChangePwd(oldpwd,confirmnewpwd);
        }
    }

    /**
     * True when the fragment is detached or not shown. Callers use it to skip network work and
     * dialogs after the user has left the screen.
     */
    private boolean isNotVisible()
    {
        if(getActivity() == null){
            return true;
        }

        if(!isVisible())
        {
            return true;
        }

        return false;
    }

    private void callChangePwd(String oldpwd,String confirmnewpwd)
    {
        if(isNotVisible()){
            return;
        }

        final Activity act = getActivity();

        StatMethod.hideKeyboard(getActivity());

        final Dialog dialog = new StatUI(act).createLoadingDialog(getString(R.string.stdLoad),"");
        dialog.show();

        // The stored encoded session ID is appended as the jsessionid query parameter of the
        // Changepwd endpoint.
        String url = Url.omneUrl("Changepwd?jsessionid=" + StatMethod.getStrPref(act,StatVar.encodedID_pref, StatVar.encodedID_pref));

        JSONObject obj = new JSONObject();

        // If a put throws, the error is reported and the partly filled object is still encrypted
        // and sent.
        try
        {
            obj.put("uid",loginID);
            obj.put("sOldPwd", oldpwd);
            obj.put("sNewPwd", confirmnewpwd);
            obj.put("sOldTPwd", "");
            obj.put("sNewTPwd", "");
            obj.put("sTxFlag", "NO");
        }
        catch (Exception e)
        {
            StatMethod.sendCrashlytics(e);
        }

        String encryptedKey = StatMethod.getStrPref(act,StatVar.encodedKey_pref, StatVar.encodedKey_pref);

        String encryptedData = new RSACrypto().encryptDataWithKey(act, obj.toString());

        // jKey carries the stored encoded key and jData carries the RSA-encrypted JSON.
        HashMap<String,String> params = new HashMap<>();
        params.put("jKey", encryptedKey);
        params.put("jData", encryptedData);

        myTrace = FirebasePerformance.getInstance()
                .newTrace("ChngPass");
        myTrace.start();

        VolleyStringRequestJobject postreq = new VolleyStringRequestJobject(
                Request.Method.POST,
                url,
                params,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // The trace stops before the visibility checks, so it ends even if the
                        // user has left. In that case only the loading dialog is closed.
                        myTrace.stop();
                        if(getActivity() == null){
                            dialog.dismiss();
                            return;
                        }

                        if(!isVisible()){
                            dialog.dismiss();
                            return;
                        }

                        try
                        {
                            // getString throws JSONException when "stat" or "Emsg" is missing,
                            // which lands in the catch below and shows the generic error.
                            String stat = response.getString("stat");

                            if(stat.equalsIgnoreCase("not_ok"))
                            {
                                dialog.dismiss();
                                String Emsg = response.getString("Emsg");

                                showMyDialog(Emsg);
                            }
                            else if(stat.equalsIgnoreCase("ok"))
                            {
                                dialog.dismiss();

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                                builder.setTitle(null);
                                builder.setMessage("Password Changed Successfully.\nFor security purposes, passwords will expire every 90 days.");
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();

                                        Intent mainAct = new Intent(getActivity(), Login_New1.class);
                                        startActivity(mainAct);
                                    }
                                });

                                // Inside the button handler, the name dialog refers to the
                                // DialogInterface parameter, so the field is reached through
                                // FragChangePwd.this.
                                FragChangePwd.this.dialog = builder.create();

                                FragChangePwd.this.dialog.show();

                                // The fields are cleared and unfocused while the success dialog is
                                // showing. Login_New1 only opens when OK is tapped.
                                etOne.setText("");
                                etTwo.setText("");
                                etThree.setText("");

                                etOne.clearFocus();
                                etTwo.clearFocus();
                                etThree.clearFocus();
                            }
                        }
                        catch (JSONException e)
                        {
                            dialog.dismiss();
                            showMyDialog(getString(R.string.stdErrMsg));
                            StatMethod.sendCrashlytics(e);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // The trace and loading dialog are closed before the visibility check, so
                        // they end even when no error message can be shown.
                        myTrace.stop();
                        dialog.dismiss();
                        if(isNotVisible()){
                            return;
                        }
                        showMyDialog(getString(R.string.stdErrMsg));
                    }
                });

        addToRequestQueue(postreq);
    }

    /**
     * Tags the request with TAG and adds it to the queue held by MyApplication. This needs an
     * attached activity.
     */
    private void addToRequestQueue(Request request)
    {
        request.setTag(TAG);
        ((MyApplication) getActivity().getApplication()).getQueue().add(request);
    }

    /**
     * Re-enables submit, shows the message and moves focus to the field that failed.
     */
    private void showErrMsg(String errMsg, EditText et)
    {
        submitCP.setEnabled(true);

        showMyDialog(errMsg);
        et.requestFocus();
    }

    private void showMyDialog(String errMsg)
    {
        Dialog dialog = new StatUI(getActivity()).createOneBtnDialog(true, errMsg);
        dialog.show();

        submitCP.setEnabled(true);
    }

    /**
     * Applies rules in order and reports only the first failure, labelled "New Password" or
     * "Confirm Password" by the flag. A password must contain no space and be 6 to 12 characters
     * after trimming. Example: "abc12" (5 chars) gives "New Password cannot be less than 6
     * characters !", and 13 characters gives the over-12 message.
     */
    private boolean validateNewPwd(EditText editText, boolean isConfirmNewPassword)
    {
        String pwdTstr = "Password";
        boolean check = true;

        String pwdRegx = StatMethod.getStrPref(getActivity(), StatVar.pwdRegex_pref, StatVar.pwdRegex_pref);

        if(pwdRegx == null || pwdRegx.equals(""))
        {
        }

        if(isConfirmNewPassword)
        {
            pwdTstr = "Confirm Password";
        }
        else
        {
            pwdTstr = "New Password";
        }

        String enteredNewPwd = editText.getText().toString().trim();
        String enteredOldPwd = etOne.getText().toString().trim();

        if ((enteredNewPwd.contains(" ")))
        {
            String errMsg = pwdTstr + " cannot contain blank spaces !";
            showErrMsg(errMsg,editText);

            check = false;
            return check;
        }
        else if (enteredNewPwd.length() < 6)
        {
            String errMsg = pwdTstr + " cannot be less than 6 characters !";
            showErrMsg(errMsg, editText);

            check = false;
            return check;
        }
        else if (enteredNewPwd.length() > 12)
        {
            String errMsg = pwdTstr + " cannot be greater than 12 characters !";
            showErrMsg(errMsg, editText);

            check = false;
            return check;

        }
        return check;
    }
}
