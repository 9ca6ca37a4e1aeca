/*
 * Builds one masked answer field per question from the intent arrays and joins the answers into a
 * single request. Depending on the question count, it sends that request through one of two
 * LoginQAP calls. Replies to both calls arrive at onAnswersReply, and an accepted reply triggers
 * the default-login call. That call's reply is written into preferences, StatVar and MyApplication
 * before the task is cleared and Main starts. The loading dialog and the disabled submit button
 * are shared state: the error and network paths dismiss the dialog and re-enable the button so the
 * user can retry.
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.webrest.com.Presenter.LoginQAP;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.utility.ESI_Master;

/**
 * Security questions of the 2FA login (opened by Login_New1 after ValidPwd, SaveAns or
 * Displayquestions). Extras: "sIndexArr" (question tags), "sQuestionsArr" (the questions, same
 * order), "userId".
 *
 * Two questions are answers to check (LoginQAP.getTwoquestions, ValidAns); any other number are
 * answers to set (LoginQAP.getFivequestions, SaveAns). Both send the jData
 * {"uid": user id, "sIndex": tags joined by "|", "sAnswers": answers joined by "|"} and read
 * {"stat": "Ok" / "Not_Ok", "Emsg"}. When the server accepts the answers the session is set up
 * with DefaultLogin, as Login_New1 does, and Main opens.
 */
public class LoginQA_New extends Activity implements LoginQAP.LoginQAI {

    private String TAG = "screen.LoginQA_New";
    /**
     * Parallel arrays: entry i of sIndexArr is the tag sent for question i of sQuestionsArr.
     */
    private String[] sIndexArr, sQuestionsArr;
    private String userId = "";
    /**
     * One field per displayed question, in display order; submit relies on this order matching
     * sIndexArr.
     */
    private ArrayList<EditText> answers = new ArrayList<>();
    private Dialog dialogLoad;
    /**
     * Created on the first submit and reused for later submits and for the default-login call,
     * whose replies come back through the same interface.
     */
    private LoginQAP loginQAP;
    private Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_qa);

        Intent intent = getIntent();
        sIndexArr = intent.getStringArrayExtra("sIndexArr");
        sQuestionsArr = intent.getStringArrayExtra("sQuestionsArr");
        // A missing userId extra becomes an empty string for the title and the request.
        userId = intent.hasExtra("userId") ? intent.getStringExtra("userId") : "";
        // Null arrays become empty, so init builds no rows and submit sends empty tag and answer
        // strings through the set-answers call.
        if (sIndexArr == null)
            sIndexArr = new String[0];
        if (sQuestionsArr == null)
            sQuestionsArr = new String[0];

        init();
    }

    private void init() {
        ((TextView) findViewById(R.id.tvUserQA)).setText(userId);

        LinearLayout llQuestions = (LinearLayout) findViewById(R.id.llQuestionsQA);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Rows are built only as far as both arrays reach; 5 tags and 4 questions give 4 rows, and
        // the fifth tag is never sent.
        int count = Math.min(sIndexArr.length, sQuestionsArr.length);
        for (int i = 0; i < count; i++) {
            // Inflated against the container for its layout params but attached explicitly below,
            // hence attachToRoot false.
            View row = inflater.inflate(R.layout.list_qa, llQuestions, false);
            ((TextView) row.findViewById(R.id.tvQuestionQA)).setText((i + 1) + ". " + sQuestionsArr[i].trim());
            EditText etAnswer = (EditText) row.findViewById(R.id.etAnswerQA);
            // The password variation masks what is typed into each answer.
            etAnswer.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            StatMethod.disableCopyPasteET(etAnswer);
            answers.add(etAnswer);
            llQuestions.addView(row);
        }

        btnSubmit = (Button) findViewById(R.id.btnSubmitQA);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        StringBuilder index = new StringBuilder();
        StringBuilder ans = new StringBuilder();
        // Validation stops at the first answer that is blank after trimming: it focuses that field
        // and sends nothing.
        for (int i = 0; i < answers.size(); i++) {
            String answer = answers.get(i).getText().toString().trim();
            if (answer.equals("")) {
                showError("Please answer question " + (i + 1) + " !");
                answers.get(i).requestFocus();
                return;
            }
            // A separator goes before every item but the first; tags "3" and "7" with answers "a"
            // and "b" give sIndex "3|7" and sAnswers "a|b".
            if (i > 0) {
                index.append("|");
                ans.append("|");
            }
            // Safe to index because answers never holds more fields than sIndexArr has entries,
            // which init ensures.
            index.append(sIndexArr[i].trim());
            ans.append(answer);
        }

        JSONObject object = new JSONObject();
        try {
            object.put("uid", userId);
            object.put("sIndex", index.toString());
            object.put("sAnswers", ans.toString());
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }

        // The button stays disabled while a request is in flight, so a second submit cannot start;
        // the failure paths re-enable it.
        btnSubmit.setEnabled(false);
        dialogLoad = new StatUI(this).createLoadingDialog(getString(R.string.stdLoad), "");
        dialogLoad.show();

        if (loginQAP == null)
            loginQAP = new LoginQAP(this);
        // Exactly two fields selects the check call; any other count, including zero, selects the
        // set call.
        if (answers.size() == 2)
            loginQAP.getTwoquestions(object);
        else
            loginQAP.getFivequestions(object);
    }

    @Override
    public void successTwoQuestion(String response) {
        // Both answer calls share one reply handler, since their replies have the same shape.
        onAnswersReply(response);
    }

    @Override
    public void successFiveQuestion(String response) {
        onAnswersReply(response);
    }

    /**
     * Ok: the answers are accepted and DefaultLogin follows. Not_Ok: the message is shown, or the
     * session-expired dialog.
     */
    private void onAnswersReply(String response) {
        try {
            JSONObject object = new JSONObject(response);
            // A missing stat makes getString throw, which lands in the catch below as the standard
            // error.
            String stat = object.getString("stat").trim();
            if (stat.equalsIgnoreCase("Ok")) {
                // The loading dialog stays up and the button stays disabled across this second
                // request; successDefaultLogin or the error callbacks end that state.
                loginQAP.getDefaultLogin(userId);
            } else {
                dismissLoading();
                btnSubmit.setEnabled(true);
                // Without Emsg the standard error text is used; the text "Session Expired", in any
                // letter case, goes to the session-expired handler instead of a dialog.
                String eMsg = object.has("Emsg") ? object.getString("Emsg").trim() : getString(R.string.stdErrLMsg);
                if (eMsg.equalsIgnoreCase("Session Expired"))
                    StatMethod.sessionExpired(this);
                else
                    showError(eMsg);
            }
        } catch (Exception e) {
            dismissLoading();
            btnSubmit.setEnabled(true);
            showError(getString(R.string.stdErrLMsg));
            StatMethod.sendCrashlytics(e);
        }
    }

    /**
     * The DefaultLogin reply sets up the session the same way as Login_New1.successDefaultLogin:
     * account details, segment-wise products, exchanges, products and order types, then Main.
     */
    @Override
    public void successDefaultLogin(String response) {
        // Dismissed first, so every branch below runs without the loading dialog.
        dismissLoading();
        try {
            JSONObject jsonObject = new JSONObject(response);
            String stat = jsonObject.getString("stat").trim();

            if (!stat.equalsIgnoreCase("Ok")) {
                btnSubmit.setEnabled(true);
                String eMsg = jsonObject.has("Emsg") ? jsonObject.getString("Emsg").trim() : getString(R.string.stdErrLMsg);
                if (eMsg.equalsIgnoreCase("Session Expired"))
                    StatMethod.sessionExpired(this);
                else
                    showError(eMsg);
                return;
            }

            MyApplication application = (MyApplication) getApplication();
            try {
                // A missing or non-numeric MaxMWCount is only reported; StatVar.maxMktWatch keeps
                // its previous value and the login goes on.
                StatVar.maxMktWatch = Integer.parseInt(jsonObject.getString("MaxMWCount"));
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }

            // Each value is saved with the same name as file and key. A missing key in any of
            // these getString calls throws into the catch, and the values saved before it stay
            // written.
            StatMethod.savePrefs(this, StatVar.loginID_Pref, StatVar.loginID_Pref, userId);
            StatMethod.savePrefs(this, StatVar.accountID_Pref, StatVar.accountID_Pref, jsonObject.getString("sAccountId"));
            StatMethod.savePrefs(this, StatVar.accountname_pref, StatVar.accountname_pref,
                    StatMethod.UTF_8(jsonObject.getString("accountName")));
            StatMethod.savePrefs(this, StatVar.brokerName_Pref, StatVar.brokerName_Pref, jsonObject.getString("brkname"));
            StatMethod.savePrefs(this, StatVar.brnchid_Pref, StatVar.brnchid_Pref, jsonObject.getString("brnchid"));
            StatMethod.savePrefs(this, StatVar.alias_pref, StatVar.alias_pref, jsonObject.getString("s_prdt_ali"));

            // Weblink holds a JSON array as a string. Entries 0, 1 and 2 give the pay-in, pay-out
            // and back-office links, each set only if present and carrying url, so a shorter array
            // leaves the rest unset.
            JSONArray links = new JSONArray(jsonObject.getString("Weblink"));
            if (links.length() > 0 && links.getJSONObject(0).has("url"))
                application.setPayInLink(links.getJSONObject(0).getString("url"));
            if (links.length() > 1 && links.getJSONObject(1).has("url"))
                application.setPayOutLink(links.getJSONObject(1).getString("url"));
            if (links.length() > 2 && links.getJSONObject(2).has("url"))
                application.setBackOfcLink(links.getJSONObject(2).getString("url"));

            StatVar.fileName = userId;
            StatVar.userType = "C";
            StatMethod.savePrefs(this, StatVar.isSession, StatVar.isSession, "true");
            StatMethod.savePrefs(this, StatVar.userPrivileges, StatVar.userPrivileges, jsonObject.getString("userPrivileges"));
            StatMethod.savePrefs(this, StatVar.ltwtEnable, StatVar.ltwtEnable, jsonObject.getString("ltwtEnable"));
            StatMethod.savePrefs(this, StatVar.dmw, StatVar.dmw, jsonObject.getString("dmw"));
            StatMethod.savePrefs(this, StatVar.sTransFlag, StatVar.sTransFlag, jsonObject.getString("sTransFlg"));
            StatMethod.savePrefs(this, StatVar.YSXorderEntry, StatVar.YSXorderEntry, jsonObject.getString("YSXorderEntry"));
            StatMethod.savePrefs(this, StatVar.pwdSplChar, StatVar.pwdSplChar, jsonObject.getString("pwdSplChar"));
            StatMethod.savePrefs(this, StatVar.email_Pref, StatVar.email_Pref, jsonObject.getString("email"));
            StatMethod.savePrefs(this, StatVar.criteriaAttribute, StatVar.criteriaAttribute, jsonObject.getString("criteriaAttribute"));

            // Products per exchange, under the keys Login_New1 uses.
            JSONObject exchDetail = new JSONObject(jsonObject.getString("exchDeatil"));
            // Groups are read in this fixed order, and a group missing from the object is skipped.
            String[] groups = {"CURRENCY", "EQUITY", "COMMODITY", "DERIVATIVE"};
            for (String group : groups) {
                if (!exchDetail.has(group))
                    continue;
                JSONArray jArr = exchDetail.getJSONArray(group);
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject jo = jArr.getJSONObject(i);
                    // Exchanges that prodKey does not map are skipped; EQUITY with exch "BSE" is
                    // stored under "BSEE".
                    String key = prodKey(group, jo.getString("exch"));
                    if (key == null)
                        continue;
                    // product is itself a JSON array held as a string, so it is parsed again and
                    // each entry is kept via toString.
                    JSONArray ja = new JSONArray(jo.getString("product"));
                    ArrayList<String> products = new ArrayList<>();
                    for (int j = 0; j < ja.length(); j++)
                        products.add(ja.get(j).toString());
                    // The same list object goes to MyApplication and to StatVar.productmap; a key
                    // that repeats overwrites the earlier list in both.
                    application.setProdMap(key, products);
                    StatVar.productmap.put(key, products);
                }
            }

            // Unlike Weblink and product, exarr must be a real JSON array. It is saved as text and
            // its entries are handed to the master to build its exchange list.
            JSONArray exArr = jsonObject.getJSONArray("exarr");
            StatMethod.savePrefs(this, StatVar.prefExchArr, StatVar.prefExchArr, exArr.toString());
            ESI_Master master = application.getMaster();
            ArrayList<String> eList = new ArrayList<>();
            for (int i = 0; i < exArr.length(); i++)
                eList.add(exArr.get(i).toString());
            master.createESIList(eList);
            application.setMaster(master);

            JSONArray prodArr = jsonObject.getJSONArray("prarr");
            StatMethod.savePrefs(this, StatVar.prodarray, StatVar.prodarray, prodArr.toString());
            ArrayList<String> prodList = new ArrayList<>();
            for (int i = 0; i < prodArr.length(); i++)
                prodList.add(prodArr.get(i).toString());
            // The product array feeds setOrderList; the order-type array below is only saved in
            // preferences.
            application.setOrderList(prodList);

            JSONArray orArr = jsonObject.getJSONArray("orarr");
            StatMethod.savePrefs(this, StatVar.ordarray, StatVar.ordarray, orArr.toString());

            Intent intent = new Intent(this, Main.class);
            // CLEAR_TASK with NEW_TASK drops the login screens from the back stack, so back from
            // Main does not return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } catch (Exception e) {
            btnSubmit.setEnabled(true);
            showError(getString(R.string.stdErrLMsg));
            StatMethod.sendCrashlytics(e);
        }
    }

    /**
     * The product-map key of an exchange within its group, as Login_New1 names them; null for
     * exchanges it does not keep.
     */
    private String prodKey(String group, String exch) {
        // The group must match exactly while exch is matched ignoring case; an unknown group falls
        // through to null.
        switch (group) {
            case "CURRENCY":
                return exch.equalsIgnoreCase("CDS") ? "NSEC" : null;
            case "EQUITY":
                return exch.equalsIgnoreCase("NSE") ? "NSEE" : exch.equalsIgnoreCase("BSE") ? "BSEE" : null;
            case "COMMODITY":
                return exch.equalsIgnoreCase("MCX") ? "MCXM" : exch.equalsIgnoreCase("NCDEX") ? "NCDEXM" : null;
            case "DERIVATIVE":
                return exch.equalsIgnoreCase("NFO") ? "NSED" : null;
        }
        return null;
    }

    @Override
    public void error() {
        // Ends the loading state so the user can submit again.
        dismissLoading();
        btnSubmit.setEnabled(true);
        showError(getString(R.string.stdErrLMsg));
    }

    @Override
    public void networkError() {
        dismissLoading();
        btnSubmit.setEnabled(true);
        showError(getString(R.string.stdNetworkErrMsg));
    }

    private void dismissLoading() {
        if (dialogLoad != null && dialogLoad.isShowing())
            dialogLoad.dismiss();
        // Cleared so a later call finds nothing to dismiss.
        dialogLoad = null;
    }

    private void showError(String message) {
        // No dialog is shown over an activity that is already finishing.
        if (!isFinishing()) {
            Dialog dialog = new StatUI(this).createOneBtnDialog(true, message);
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
