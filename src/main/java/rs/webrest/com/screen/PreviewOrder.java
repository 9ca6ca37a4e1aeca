/*
 * Shows a read-only preview of an order whose values arrive as Intent extras, then sends it to the
 * order server as either a new order or a change to an existing one. init copies the extras into
 * fields and fills the views. The submit button disables itself and calls createParams, which
 * shows a loading dialog and picks callPlaceOrder or callModifyOrder depending on whether an order
 * number was supplied. Each call builds a JSON payload, encrypts it with RSACrypto, posts it
 * through the shared Volley queue and times it with a Firebase trace. The listeners reuse the same
 * loading dialog to show an error or a success state. On success, or on a network error,
 * dismissing that dialog broadcasts "finish" and opens Main on screen 2.
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyStringRequestJobject;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.FBEvents;

public class PreviewOrder extends Activity{

    /**
     * Order values copied from the launching Intent in init; the two call methods later overwrite
     * dQty, price and trigPrc in place when they are blank, so a retry sends the normalised
     * values.
     */
    private String qty = "", price = "", ordType = "", product = "", exch = "", newExch = "", symbol = "";
    /**
     * An empty orderNum means a new order and any other value means a modification; mktProtPerc is
     * "NA" for order types without market protection.
     */
    private String action = "", trigPrc = "", dQty = "", validity = "", date = "", orderNum = "", mktProtPerc = "";
    private String ordValue = "",secID= "" ;
    private String nestOrderReqID="";
    private String PosSquareFlg="";
    /**
     * Taken from the "isAmo" extra, defaulting to false; placement sends it as "YES"/"NO", and the
     * modify analytics list records it as "Y"/"N".
     */
    private boolean isAmo = false;
    private DecimalFormat df;
    /**
     * Bracket-order square-off, stop-loss and trailing values, read from the Intent only when the
     * product is BO and otherwise left as "".
     */
    private String sqOffBO = "", slBO = "", tslBO = "";
    /**
     * Read from the Intent only when an order is modified, not in init.
     */
    private String fullName="",status="",exgSeg="",filledQty="";

    private Button btnSubmit;
    /**
     * Created in createParams and reused by every response handler, first as the progress dialog
     * and then as the success dialog; on success its dismissal drives navigation back to Main.
     */
    private Dialog dialogLoad;
    private String seg = "";
    private String TAG = "screen.PreviewOrder";
    /**
     * A new trace is created and started just before each request is queued, and it is stopped
     * first thing in whichever listener fires.
     */
    private Trace myTrace;
    private String amo="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_order);
        StatMethod.sendScreenName(PreviewOrder.this,"Preview Order");
        init();
    }

    /**
     * The extras orderType, buySell, validity and prod must be present, because equals, startsWith
     * and equalsIgnoreCase are called on them directly and a null would throw here.
     */
    private void init() {
        Intent i = getIntent();
        qty = i.getStringExtra("qty");
        price = i.getStringExtra("price");
        ordType = i.getStringExtra("orderType");
        product = i.getStringExtra("prod");
        exch = i.getStringExtra("exch");
        newExch=i.getStringExtra("newExch");
        symbol = i.getStringExtra("tradeSym");
        action = i.getStringExtra("buySell");
        seg=i.getStringExtra("seg");
        trigPrc = i.getStringExtra("trgPrc");
        dQty = i.getStringExtra("dqty");
        validity = i.getStringExtra("validity");
        ordValue = i.getStringExtra("ordValue");
        secID = i.getStringExtra("secID");
        date=i.getStringExtra("DateDays");
        PosSquareFlg = i.getStringExtra("PosSquareFlg");
        // An absent or empty DateDays becomes "NA", so both payloads always carry a value for it.
        if(date == null||date.equalsIgnoreCase("")){
            date="NA";
        }
        if(i.hasExtra("nestOrderReqID"))
            nestOrderReqID=i.getStringExtra("nestOrderReqID");
        isAmo=i.getBooleanExtra("isAmo",false);

        if (i.hasExtra("orderNum"))
            orderNum = i.getStringExtra("orderNum");

        // Market protection applies to types starting with "M" (such as "MARKET") and to "SL-M".
        // For example, "SL-M" with an extra of "3" keeps "3", "SL-M" without the extra keeps "",
        // and "LIMIT" gets "NA".
        if (ordType.startsWith("M") || ordType.equals("SL-M")){
            if (i.hasExtra("mktProtPerc"))
                mktProtPerc = i.getStringExtra("mktProtPerc");
        } else
            mktProtPerc = "NA";

        TextView tvQtyPO = (TextView) findViewById(R.id.tvQtyPO);
        TextView tvPricePO = (TextView) findViewById(R.id.tvPricePO);
        TextView tvOrdTypePO = (TextView) findViewById(R.id.tvOrdTypePO);
        TextView tvProdPO = (TextView) findViewById(R.id.tvProdPO);
        TextView tvTrigPrcPO = (TextView) findViewById(R.id.tvTrigPrcPO);
        TextView tvValidPO = (TextView) findViewById(R.id.tvValidPO);
        TextView tvDQtyPO = (TextView) findViewById(R.id.tvDQtyPO);
        TextView tvOrdValuePO = (TextView) findViewById(R.id.tvOrdValuePO);
        TextView tvBuySell = (TextView) findViewById(R.id.tvBuySellPO);
        TextView tvExch = (TextView) findViewById(R.id.tvExch);
        TextView tvSymName = (TextView) findViewById(R.id.tvSymNamePO);

        tvQtyPO.setText(qty);
        tvPricePO.setText(price);
        tvOrdTypePO.setText(ordType);
        tvProdPO.setText(product);
        tvTrigPrcPO.setText(trigPrc);
        tvValidPO.setText(validity);
        tvDQtyPO.setText(dQty);
        tvOrdValuePO.setText( ordValue);
        tvBuySell.setText(action);
        tvExch.setText(exch);
        tvSymName.setText(symbol);



        // Any action other than a case-insensitive "sell" is shown in green.
        if (action.equalsIgnoreCase("sell"))
            tvBuySell.setTextColor(ContextCompat.getColor(PreviewOrder.this, R.color.red));
        else
            tvBuySell.setTextColor(ContextCompat.getColor(PreviewOrder.this, R.color.green));



        // The validity-date row appears only for "GTD"; every other validity hides it.
        if (validity.equals("GTD")){
            findViewById(R.id.llValidDatePO).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tvValidDatePO)).setText(date);
        } else
            findViewById(R.id.llValidDatePO).setVisibility(View.GONE);

        // Uses the same test as the protection value above, so the percentage shown matches what
        // is later sent.
        if (ordType.startsWith("M") || ordType.equals("SL-M")){
            findViewById(R.id.llMarktPrtPO).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tvMartValPO)).setText(mktProtPerc);
        } else {
            findViewById(R.id.llMarktPrtPO).setVisibility(View.GONE);
        }

        // The BO extras are read only inside this branch. callPlaceOrder tests the product
        // case-insensitively in the same way, so the bracket payload never runs with these fields
        // unset.
        if (product.equalsIgnoreCase("BO")){
            sqOffBO = i.getStringExtra("sqOffBO");
            slBO = i.getStringExtra("slBO");
            tslBO = i.getStringExtra("tslBO");

            findViewById(R.id.llBO_PO).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tvSqOffBOPO)).setText(sqOffBO);
            ((TextView) findViewById(R.id.tvSLBOPO)).setText(slBO);
            ((TextView) findViewById(R.id.tvTSLBOPO)).setText(tslBO);
        } else
            findViewById(R.id.llBO_PO).setVisibility(View.GONE);

        // The modify link goes back to the entry screen through onBackPressed, with the same slide
        // animation.
        findViewById(R.id.tvModifyPO).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnSubmit = (Button) findViewById(R.id.btnSubmitPO);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button is disabled before the request so a second tap cannot send a
                // duplicate order. It is enabled again only on failure paths (showError, or the
                // rejection and exception branches of placement), and never after a network error
                // or a session expiry.
                if (btnSubmit.isEnabled()) {
                    btnSubmit.setEnabled(false);
                    createParams();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Applies the slide-right exit animation to the back navigation.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Shows the loading dialog before any request is built, because both response paths later look
     * up its child views by id.
     */
    private void createParams() {
        StatUI sUI = new StatUI(PreviewOrder.this);
        dialogLoad = sUI.createLoadingDialog("Sending Order....", "");
        dialogLoad.show();

        if (exch.equalsIgnoreCase("bse"))
            ;
        else if (exch.equalsIgnoreCase("mcx"))
            ;

        // An empty orderNum (no "orderNum" extra) places a new order; any supplied value modifies
        // that order.
        if (orderNum.equals(""))
            callPlaceOrder();
        else
            callModifyOrder();
    }

    /**
     * Tags each request with this screen's TAG so they can be grouped on the application-wide
     * queue held by MyApplication.
     */
    private void addToRequestQueue(Request request) {
        request.setTag(TAG);
        ((MyApplication) PreviewOrder.this.getApplication()).getQueue().add(request);
    }

    /**
     * Reads the session id, login id, account id and alias from stored preferences, then sends the
     * edited order with the original order number so the server can identify it.
     */
    private void callModifyOrder() {
        String sessionId = StatMethod.getStrPref(this, StatVar.encodedID_pref, StatVar.encodedID_pref);
        String uId = StatMethod.getStrPref(this, StatVar.loginID_Pref, StatVar.loginID_Pref);
        String accTyp = StatMethod.getStrPref(this, StatVar.accountID_Pref, StatVar.accountID_Pref);

        String alias = StatMethod.getStrPref(this, StatVar.alias_pref, StatVar.alias_pref);

        // Maps MARKET to "MKT" and LIMIT to "L" in any case; other types such as "SL" or "SL-M"
        // are sent unchanged.
        String pt = ordType;
        if (ordType.equalsIgnoreCase("MARKET"))
            pt = "MKT";
        else if (ordType.equalsIgnoreCase("LIMIT"))
            pt = "L";

        // The transaction type is the first character of the action as typed, so "BUY" gives "B"
        // and "sell" gives "s"; an empty action would throw here.
        String tr_type = action.charAt(0)+"";

        if (dQty.equalsIgnoreCase(""))
            dQty = "0";
        if (price.equalsIgnoreCase(""))
            price = "0";
        // Unlike placement, a trigger of "00.00" is also sent as "0" when modifying.
        if (trigPrc.equalsIgnoreCase("") || trigPrc.equalsIgnoreCase("00.00"))
            trigPrc = "0";
        // These extras are read here, at send time; any that are missing become null, and org.json
        // leaves a key out when it is put with a null value.
        fullName=getIntent().getStringExtra("fullName");
        status=getIntent().getStringExtra("status");
        exgSeg=getIntent().getStringExtra("exgSeg");
        filledQty=getIntent().getStringExtra("filledQty");

        // If a put throws, the failure goes to Crashlytics and the request is still sent with
        // whatever keys were already added.
        JSONObject jData = new JSONObject();
        try {
            jData.put("uid", uId);
            jData.put("Actid", accTyp);
            jData.put("Exchangeseg", newExch);
            jData.put("Tsym", symbol);
            jData.put("Nstordno", orderNum);
            jData.put("Transtype", tr_type);
            jData.put("Prctype", pt);
            jData.put("Price", price);
            jData.put("Qty", qty);
            jData.put("Dscqty", dQty);
            jData.put("Trgprc", trigPrc);
            jData.put("Validity", validity);
            jData.put("Scripname",fullName);
            jData.put("Symbol",secID);
            jData.put("Status",status);
            jData.put("Filledqty",filledQty);
            jData.put("Pcode", product);
            jData.put("Mktpro", mktProtPerc);
            jData.put("DateDays", date);
            jData.put("RequestID", "1");
            jData.put("s_prdt_ali",alias);
            jData.put("criteriaAttribute","");

            // Any validity starting with "G" gets five extra fixed fields added to the modify
            // payload.
            if(validity.startsWith("G")){
                jData.put("Branch", "TEST");
                jData.put("Broker", "Omnesys");
                jData.put("Operation", "<=");
                jData.put("Src_Expr", "1");
                jData.put("Target_Id", "11");
            }

        }catch (Exception e){
            StatMethod.sendCrashlytics(e);
        }

        // The session id travels in the query string, while the order itself goes in the encrypted
        // body.
        String url = Url.omneUrl("ModifyOrder?jsessionid=" + sessionId);

        String sKeyId = StatMethod.getStrPref(this, StatVar.encodedKey_pref, StatVar.encodedKey_pref);

        // The server receives the stored key id as jKey and the encrypted JSON text as jData.
        RSACrypto rc = new RSACrypto();
        String _enc = rc.encryptDataWithKey(this,jData.toString());

        HashMap<String, String> jParams = new HashMap<String, String>();
        jParams.put("jKey", sKeyId);
        jParams.put("jData", _enc);

        myTrace = FirebasePerformance.getInstance().newTrace("ModifyOrder");
        myTrace.start();

        addToRequestQueue(new VolleyStringRequestJobject(
                Request.Method.POST, url, jParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The trace is stopped before parsing, so it measures only the round trip.
                myTrace.stop();

                try {
                    String stat = response.getString("stat").trim();
                    String msg = "";

                    // On a rejection the loading dialog closes and the "Emsg" text is shown,
                    // except that an exact "Session Expired" (any case) hands off to
                    // StatMethod.sessionExpired. A missing "Emsg" throws into the catch below.
                    if (stat.equalsIgnoreCase("Not_Ok")) {


                        dialogLoad.dismiss();
                        msg=response.getString("Emsg");
                        if(!msg.equalsIgnoreCase("Session Expired")){
                            showError(msg);
                        }else{
                            StatMethod.sessionExpired(PreviewOrder.this);
                        }

                    } else if (stat.equalsIgnoreCase("Ok")) {
                        // The server's "Result" text is shown under a fixed success heading.
                        msg = response.getString("Result").trim();
                        msg = "Order modified successfully" + "\n" + msg;

                        ((TextView) dialogLoad.findViewById(R.id.tvMsg_SO)).setText("Success !");
                        ((TextView) dialogLoad.findViewById(R.id.tvSubMsg_SO)).setText(msg);

                        // Switches the open loading dialog into its success state by hiding the
                        // spinner and showing the success image.
                        RelativeLayout rllImgLoad = (RelativeLayout) dialogLoad.findViewById(R.id.rllImgLoad);
                        ProgressBar pbLoad = (ProgressBar) dialogLoad.findViewById(R.id.ivLoadSO1);
                        ImageView ivLoad = (ImageView) dialogLoad.findViewById(R.id.ivLoadSO);

                        pbLoad.setVisibility(View.GONE);
                        rllImgLoad.setVisibility(View.GONE);
                        ivLoad.setBackgroundResource(R.mipmap.order_success);
                        ivLoad.setImageResource(R.mipmap.order_success);

                        // closes the success dialog after about two seconds
                        Thread thr = new Thread(){
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    // Four sleeps of 500 ms give a delay of about 2000 ms before
                                    // the dismiss.
                                    for (int i = 0; i < 2000; i += 500) {
                                        Thread.sleep(500);
                                    }

                                    // The dismiss is posted to the UI thread because the dialog
                                    // belongs to it; the dismissal then fires the listener set
                                    // below.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialogLoad.dismiss();
                                        }
                                    });
                                }catch (Exception e){
                                    dialogLoad.dismiss();
                                    StatMethod.sendCrashlytics(e);
                                }
                            }
                        };
                        thr.start();

                        // Tapping the dialog body closes it early and leads to the same navigation
                        // as the timer.
                        LinearLayout llMainDialogSO = (LinearLayout) dialogLoad.findViewById(R.id.llMainDialogSO);
                        llMainDialogSO.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogLoad.dismiss();
                            }
                        });

                        // Whichever event closes the dialog, timer or tap, this broadcasts
                        // "finish", opens Main with whichScreen 2 and finishes this screen.
                        dialogLoad.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                sendBroadcast(new Intent("finish"));

                                dialogLoad.dismiss();
                                PreviewOrder.this.startActivity(new Intent(PreviewOrder.this, Main.class).putExtra("whichScreen", 2));
                                finish();
                                PreviewOrder.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                            }
                        });

                        Date currentTime = new Date();
                        // The pattern yields a day-month-year string with two-digit day and month
                        // and a four-digit year.
                        SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                        String currentDate = sdf2.format(currentTime);

                        // A positional list whose indexes are given in the inline comments. Index
                        // 15 is the AMO flag, 16 is "modify", and 17 to 21 hold the screen and
                        // filter extras only when a "screen" extra exists.
                        final ArrayList<String> alFCM = new ArrayList<>();
                        alFCM.add(exch); // 0, exch
                        alFCM.add(seg); // 1, seg
                        alFCM.add(secID);//secID 2
                        alFCM.add(symbol);//3 tradesym
                        alFCM.add(price);//4 price
                        alFCM.add(qty);//5 qty
                        alFCM.add(trigPrc);//6
                        alFCM.add(dQty);//7
                        alFCM.add(product);//8
                        alFCM.add(symbol);//9 tradesym
                        alFCM.add(ordType);//10
                        alFCM.add(action);//11 buy sell
                        alFCM.add(uId);//12
                        alFCM.add(url);//13 - log url
                        alFCM.add(currentDate);//14
                        if(isAmo)
                            alFCM.add("Y");//15
                        else
                            alFCM.add("N");
                        alFCM.add("modify");

                        if(getIntent().hasExtra("screen")){
                            alFCM.add(getIntent().getStringExtra("screen"));
                            alFCM.add(getIntent().getStringExtra("subScreen"));
                            alFCM.add(getIntent().getStringExtra("filter1"));
                            alFCM.add(getIntent().getStringExtra("filter2"));
                            alFCM.add(getIntent().getStringExtra("filter3"));
                        }

                        String[] stringArray = alFCM.toArray(new String[alFCM.size()]);

                    }
                } catch (Exception e){
                    // Any parse failure, such as a missing "stat" or "Result", is reported; the
                    // dialog then closes and a generic message is shown, and showError enables the
                    // button again.
                    StatMethod.sendCrashlytics(e);

                    dialogLoad.dismiss();
                    showError(getString(R.string.stdErrMsg));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // After a network or timeout error the outcome of the order is unknown, so the
                // button stays disabled. The user is told to check the order book, and closing
                // that dialog navigates to Main just as success does.
                myTrace.stop();
                dialogLoad.dismiss();

                StatUI statUI = new StatUI(PreviewOrder.this);
                Dialog dialog = statUI.createOneBtnDialog(true, "Could not fetch order status.Kindly check your orderbook!");
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        sendBroadcast(new Intent("finish"));

                        PreviewOrder.this.startActivity(new Intent(PreviewOrder.this, Main.class).putExtra("whichScreen", 2));
                        finish();
                        PreviewOrder.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }
                });
                dialog.show();
            }
        }));
    }

    /**
     * Enables the submit button again after showing the message so the user can correct the order
     * and retry.
     */
    private void showError(String msg) {
        StatUI statUI = new StatUI(PreviewOrder.this);
        Dialog dialog = statUI.createOneBtnDialog(true, msg);
        dialog.show();

        btnSubmit.setEnabled(true);
    }

    /**
     * Builds one of two payload shapes: BO products go to the bracket-order endpoint with
     * square-off and stop-loss fields, and every other product goes to PlaceOrder with trigger,
     * protection and AMO fields.
     */
    private void callPlaceOrder(){
        String sessionId = StatMethod.getStrPref(this, StatVar.encodedID_pref, StatVar.encodedID_pref);

        String uId = StatMethod.getStrPref(this, StatVar.loginID_Pref, StatVar.loginID_Pref);
        String alias = StatMethod.getStrPref(this,StatVar.alias_pref,StatVar.alias_pref);
        String accountName=StatMethod.getStrPref(this,StatVar.accountname_pref,StatVar.accountname_pref);
        String accId = StatMethod.getStrPref(this, StatVar.accountID_Pref, StatVar.accountID_Pref);

         // Converts the AMO flag into the "YES"/"NO" text the placement payload carries.
         if ( isAmo) {
            amo = "YES";
        } else {
            amo = "NO";
        }

        String pt = ordType;
        if (ordType.equalsIgnoreCase("MARKET"))
            pt = "MKT";
        else if (ordType.equalsIgnoreCase("LIMIT"))
            pt = "L";

        String tr_type = action.charAt(0)+"";

        if (dQty.equalsIgnoreCase(""))
            dQty = "0";
        if (price.equalsIgnoreCase(""))
            price = "0";
        // Only an empty trigger price becomes "0" here.
        if (trigPrc.equalsIgnoreCase(""))
            trigPrc = "0";

        String url;

        JSONObject jData = new JSONObject();
        if(product.equalsIgnoreCase("bo")) {
             url = Url.omneUrl("user/bo/placeorder?jsessionid=" + sessionId);
            String encKey = "";
            ESI_Master esiMaster = new ESI_Master();
               // The algo id is looked up by newExch and product, while the vendor code further
               // down uses exch and product.
               encKey= esiMaster.getAlgoID(newExch, product);
            Log.e("ALGO_ID=======",encKey);

            try {
                jData.put("exch", newExch);
                jData.put("TokenNo", secID);
                jData.put("Ttranstype", tr_type);
                jData.put("qty", qty);
                jData.put("actid", accId);
                jData.put("uid", uId);
                jData.put("s_prdt_ali",alias);
                jData.put("Ret", validity);
                jData.put("discqty", dQty);
                jData.put("Price", price);
                // These extras are read straight from the Intent; a missing one is null, and
                // org.json then leaves that key out of the payload.
                jData.put("ltpOratp",getIntent().getStringExtra("ltpatp"));
                jData.put("SqrOffAbsOrticks",getIntent().getStringExtra("sqOffAbsOrTicks"));
                jData.put("SqrOffvalue", sqOffBO);
                jData.put("SLAbsOrticks",getIntent().getStringExtra("slAbsOrTicks"));
                jData.put("SLvalue", slBO);
                jData.put("trailingSL", getIntent().getStringExtra("isTrailingBO"));
                jData.put("tSLticks", tslBO);

                jData.put("Exch_Algo_Id", encKey);
                jData.put("Exch_Algo_Category", "NA");
                jData.put("criteriaAttribute", "");
                jData.put("prctyp", pt);
                // Bracket orders always send an empty trigger price, whatever trigPrc holds.
                jData.put("TrigPrice", "");

                ESI_Master esiMaster2 = new ESI_Master();
                String  vendorCode= esiMaster2.venDorCode(exch, product);
                jData.put("naicCode", vendorCode);
                jData.put("orderSource", "M");
                jData.put("userTag", "MOB");
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
        }
        else{

            // Non-bracket orders go to the plain PlaceOrder endpoint.
            url = Url.omneUrl("PlaceOrder?jsessionid=" + sessionId);


        try {
            jData.put("s_prdt_ali",alias);
            jData.put("uid", uId);
            jData.put("actid", accId);
            jData.put("Tsym", symbol);
            jData.put("exch", newExch);
            jData.put("Ttranstype", tr_type);
            jData.put("Ret", validity);
            jData.put("prctyp", pt);
            jData.put("qty", qty);
            jData.put("discqty", dQty);
            jData.put("TokenNo", secID);
            // This is "NA" for non-market types, or the percentage (or "") chosen in init.
            jData.put("MktPro", mktProtPerc);
            jData.put("Price", price);
            jData.put("TrigPrice", trigPrc);
            jData.put("Pcode", product);
            jData.put("DateDays", date);
            jData.put("AMO", amo);

            // A null PosSquareFlg leaves this key out of the payload.
            jData.put("PosSquareFlg", PosSquareFlg);
            jData.put("criteriaAttribute", "");

            ESI_Master esiMaster = new ESI_Master();
            String  vendorCode= esiMaster.venDorCode(exch, product);
            Log.e("ALGO_ID=======",vendorCode);
            jData.put("naicCode", vendorCode);
            jData.put("orderSource","M");
            jData.put("userTag","MOB");

            // Validities starting with "G" carry these three keys as empty strings.
            if(validity.startsWith("G")){
                jData.put("Operation", "");
                jData.put("Src_Expr", "");
                jData.put("Target_Id", "");
            }
        }catch (Exception e){
            StatMethod.sendCrashlytics(e);
        }
        }
        Log.e(TAG,jData.toString());
        String sKeyId = StatMethod.getStrPref(this, StatVar.encodedKey_pref, StatVar.encodedKey_pref);

        RSACrypto rc = new RSACrypto();
        String _enc = rc.encryptDataWithKey(this,jData.toString());

        HashMap<String, String> jParams = new HashMap<String, String>();
        jParams.put("jKey", sKeyId);
        jParams.put("jData", _enc);

        // Starts a separate trace named for placement so its timings stay apart from
        // modifications.
        myTrace = FirebasePerformance.getInstance().newTrace("PlaceOrder");
        myTrace.start();

        addToRequestQueue(new VolleyStringRequestJobject(
                Request.Method.POST, url, jParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                myTrace.stop();
                response.toString();

                try {
                    String stat = response.getString("stat").trim();
                    String msg = "";
                    // On a rejection the message comes from "Emsg" or, failing that, "emsg"; if
                    // neither is present msg stays "" and an empty error dialog is shown, while
                    // "Session Expired" goes to the session handler instead.
                    if (stat.equalsIgnoreCase("Not_Ok")) {
                        dialogLoad.dismiss();
                        btnSubmit.setEnabled(true);

                        if (response.has("Emsg")){
                            msg = response.getString("Emsg");
                        } else if (response.has("emsg")) {
                            msg = response.getString("emsg");
                        }

                        if(!msg.equalsIgnoreCase("Session Expired")){
                            showError(msg);
                        }else{
                            StatMethod.sessionExpired(PreviewOrder.this);
                        }

                    } else if (stat.equalsIgnoreCase("Ok")) {
                        // The order number is taken from "NOrdNo", then "nestOrderNumber", and if
                        // neither exists the whole response text is shown.
                        msg = ("Order received successfully.\nYour order number is "+
                                (response.has("NOrdNo")?response.getString("NOrdNo"):( (response.has("nestOrderNumber")?response.getString("nestOrderNumber"):response.toString()))) );


                        // Sends the analytics event only after the server accepts the order, keyed
                        // by login id and account name joined with "-".
                        FBEvents.orderEntry(uId+"-"+accountName, exch, symbol, price, qty, trigPrc, dQty, product, ordType,
                                action, amo);

                        ((TextView) dialogLoad.findViewById(R.id.tvMsg_SO)).setText("Success !");
                        ((TextView) dialogLoad.findViewById(R.id.tvSubMsg_SO)).setText(msg);
                        FBEvents.clientWiseActon(PreviewOrder.this, "trade");


                        // Switches the loading dialog into its success state, as in the modify
                        // path.
                        RelativeLayout rllImgLoad = (RelativeLayout) dialogLoad.findViewById(R.id.rllImgLoad);
                        ProgressBar pbLoad = (ProgressBar) dialogLoad.findViewById(R.id.ivLoadSO1);
                        ImageView ivLoad = (ImageView) dialogLoad.findViewById(R.id.ivLoadSO);

                        pbLoad.setVisibility(View.GONE);
                        rllImgLoad.setVisibility(View.GONE);
                        ivLoad.setBackgroundResource(R.mipmap.order_success);
                        ivLoad.setImageResource(R.mipmap.order_success);

                        // closes the success dialog after about two seconds
                        Thread thr = new Thread(){
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    // Four sleeps of 500 ms give the same delay of about two
                                    // seconds before the auto-dismiss.
                                    for (int i = 0; i < 2000; i += 500) {
                                        Thread.sleep(500);
                                    }

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialogLoad.dismiss();
                                        }
                                    });
                                }catch (Exception e){
                                    dialogLoad.dismiss();
                                    StatMethod.sendCrashlytics(e);
                                }
                            }
                        };
                        thr.start();

                        LinearLayout llMainDialogSO = (LinearLayout) dialogLoad.findViewById(R.id.llMainDialogSO);
                        llMainDialogSO.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogLoad.dismiss();
                              }
                        });

                        // Dismissal by timer or by tap broadcasts "finish", opens Main on screen 2
                        // and closes this screen.
                        dialogLoad.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {

                                sendBroadcast(new Intent("finish"));

                                dialogLoad.dismiss();
                                Intent i_ = new Intent(PreviewOrder.this, Main.class);
                                i_.putExtra("which", 2);

                                Intent intent = new Intent(PreviewOrder.this, Main.class).putExtra("whichScreen", 2);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                            }
                        });


                    }
                } catch (Exception e) {
                    // A parse failure in the response is reported, the dialog closes, the button
                    // is enabled again and a generic error is shown.
                    StatMethod.sendCrashlytics(e);

                    dialogLoad.dismiss();
                    btnSubmit.setEnabled(true);
                    showError(getString(R.string.stdErrMsg));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport error leaves the order state unknown, so the user is sent to the
                // order book through Main instead of being allowed to resubmit.
                myTrace.stop();
                dialogLoad.dismiss();

                StatUI statUI = new StatUI(PreviewOrder.this);
                Dialog dialog = statUI.createOneBtnDialog(true, "Could not fetch order status.Kindly check your orderbook!");
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        sendBroadcast(new Intent("finish"));

                        PreviewOrder.this.startActivity(new Intent(PreviewOrder.this, Main.class).putExtra("whichScreen", 2));
                        finish();
                        PreviewOrder.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }
                });
                dialog.show();
            }
        }));
    }
}
