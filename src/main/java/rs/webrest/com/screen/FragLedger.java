/*
 * Lets the user choose a report type, segment, financial year and date range, then either shows
 * ledger or holding data on another screen or files a request for a report to be emailed. A
 * repeating timer fetches a back-office token into StatVar.bOfficeToken. The first successful
 * token after each resume builds the form in init(), so the form has no listeners until a token
 * has arrived. The Email button runs a two-step chain for each of four report types: a
 * CheckDetails POST whose first ResultData element must read "…=true", then an InsertDetails POST
 * that shows a confirmation popup. The date labels are the shared state: listeners write them as
 * "dd MMM yyyy" and every report request parses them back with parseShownDate before reformatting
 * them for the server.
 */
package rs.webrest.com.screen;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyRequestJsonObject;

/**
 * Holds the form's view references plus the date and year state shared by the spinner, picker and
 * button listeners. Most fields stay at their defaults until the first token response runs init().
 */
public class FragLedger extends Fragment {

    /**
     * Looked up through the activity's view hierarchy in init(), not from the view returned by
     * onCreateView. They remain null until the first token success, and every listener that
     * touches them is attached only after that lookup.
     */
    private LinearLayout llDefaultL, llHoldingType, llDateL, llLedger, llSegment, llFinancialYr, llReportType;
    private RelativeLayout rlNote_ledger;
    private Spinner spReportType, spSegmentType, spHoldingType, spFinancialYr;
    private TextView tvFromDateL, tvToDateL, tvSelectL;
    private Button btnTransactL, btnEmailR;

    /**
     * Picker dialogs for the from-date and to-date labels. Each click builds a fresh dialog,
     * bounded by fromDateT and toDateT as they stand at that moment.
     */
    private DatePickerDialog dpd, dpd1;

    int fromYearN=0;
    /**
     * calendarC is today shifted one month ahead and calendarP is one year back with its month
     * forced to index 4. init() reads the financial-year labels and the initial from-date fields
     * from them.
     */
    private Calendar calendar,calendarC, calendarP;
    /**
     * Bounds of the selected financial year, set by the year spinner's listener: 1 April of the
     * first year to 31 March of the second, with the end clamped to the current moment. Both
     * pickers use them as their minimum and maximum.
     */
    private Date toDateT, fromDateT;
    /**
     * The from* and to* parts are written by the picker listeners with one-based months. The temp*
     * fields are only compared, inside the from-date picker listener.
     */
    private int fromYear, fromMonth, fromDate, toYear, toMonth, toDate,tempDD, tempMM, tempYY ;
    /**
     * Day, month and year of calendarC and calendarP. Months are zero-based here, as Calendar
     * returns them.
     */
    private int currDate, currMonth, currYear, prevDate,prevMonth, prevYear;
    /**
     * fDate and tDate keep the picker results in "MMM dd yyyy" form. finanYr is the selected year
     * label, such as "Y-(Y+1)", and is sent as financialyear by every insert request. currFY and
     * prevFY are the two labels offered by the year spinner.
     */
    private String tDate, fDate, finanYr, currFY, prevFY;
    private boolean check = true, checkC=true;
    /**
     * Entries for the year spinner: the current financial year first, then the previous one.
     */
    private ArrayList<String> financialYr;
    private  int dd, mm, yy;
    /**
     * Loading dialog shared by every request method. Each call replaces it, and a callback
     * dismisses whichever dialog the field holds when its response arrives, not necessarily the
     * one its own call created.
     */
    private Dialog dialogLoad;

    /**
     * Tag put on every queued request, so that cancelRequest can drop all of this fragment's
     * requests in one call.
     */
    private String TAG = "screen.FragLedger";
    private Dialog dialog;
    /**
     * Token refresh timer. A null value means no refresh is scheduled, which onResume checks
     * before starting another one.
     */
    private Timer timer;
    private ScheduledExecutorService threadSvcAll;
    /**
     * Fallback text shown when a response can't be read or a data request fails outright.
     */
    private String look_like="Looks like there's no data";
    /**
     * True while the form still needs building. The next successful token response runs init() and
     * clears the flag. onResume sets it again, so the form is rebuilt once after every resume.
     */
    private boolean isLoad=true;

    /**
     * Cancels queued requests first, so that none of their callbacks reach this fragment's views
     * after they are torn down. It then detaches the info icon's click handler and hides the
     * header items this screen had shown in the shared activity.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelRequest();
        getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(null);

        getActivity().findViewById(R.id.rlNotification).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.INVISIBLE);
    }

    /**
     * Inflates the ledger layout with no parent. The returned view is not kept, because init()
     * finds every widget through getActivity() instead.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ledger,null);
    }

    /**
     * Configures the activity's shared header for the reports screen, logs the screen name and
     * starts the token timer. Any exception is sent to Crashlytics rather than crashing the
     * screen.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Every following statement goes through getActivity(), so a detached fragment stops
            // here.
            if (getActivity() == null) return;

            ((TextView) getActivity().findViewById(R.id.tvTitleMH)).setText(getString(R.string.reports));
            // Header items live in the activity, not in this fragment's layout, so this screen
            // must set their visibility itself and onDestroyView undoes part of it.
            getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.VISIBLE);

            getActivity().findViewById(R.id.ivBackMH).setVisibility(View.GONE);
            getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);
            getActivity().findViewById(R.id.rlNotification).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.ivHomeDashM).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);

            // Reports the screen name through the project's analytics helper, using the back_o
            // string resource as the label.
            StatMethod.sendScreenName(getActivity(), getString(R.string.back_o));


            // Started here, so onResume, which runs next, finds timer already set and does not
            // schedule a second one.
            startTokenTimer();

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * Marks the form for a rebuild on the next token and restarts the refresh only if onPause had
     * cancelled and cleared it.
     */
    @Override
    public void onResume() {
        super.onResume();
        isLoad=true;
        if (timer == null)
            startTokenTimer();
    }

    /**
     * Runs callGetToken immediately and then every 30000 ms on the Timer's own background thread.
     * The first successful tick is what eventually triggers init().
     */
    private void startTokenTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread. callGetToken only builds and queues a request here,
                // and the UI work happens in the response callback.
                callGetToken();
            }
        }, 0, 30000);
    }

    /**
     * Inverse of the "dd MMM yyyy" formatting used for the labels by the year listener and the
     * pickers, using the default locale for month names on both sides. A ParseException is
     * rethrown as an unchecked IllegalArgumentException, so request builders can call this inline
     * without a try block.
     */
    private Date parseShownDate(String text) {
        try {
            return new SimpleDateFormat("dd MMM yyyy").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Stops the refresh while the screen is paused and clears the field, so that onResume knows it
     * must schedule a new timer.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Requests a fresh back-office token. It is skipped when the fragment is detached or not
     * visible, so timer ticks that fire in that state send nothing.
     */
    private void callGetToken() {
        if (getActivity() == null || !isVisible())
            return;

        String url = Url.getBackOffice() + "TokenGenerate.svc/GetToken/30/YOUR_PASSWORD";

        // A GET with an empty body. The token endpoint takes its parameters in the URL path, so no
        // header override is needed here.
        VolleyRequestJsonObject jsonObjReq = new VolleyRequestJsonObject
                (Request.Method.GET, url, "", new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // Only a Result of "1" counts as success. Any other value leaves the
                            // previously stored token in place and does not build the form.
                            if (response.getString("Result").equals("1")) {

                                // Stored in shared static state. Every report request reads it
                                // later, when its headers are built.
                                StatVar.bOfficeToken = response.getString("ResultData");
                                // Builds the form once per resume. Later ticks only refresh the
                                // token and leave the listeners and selections untouched.
                                if(isLoad) {
                                    init();
                                    isLoad=false;
                                }
                            }

                        } catch (Exception e) {
                           // A malformed token response is only reported. The timer tries again on
                           // its next tick.
                           StatMethod.sendCrashlytics(e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed token call is only logged, and the next tick 30 seconds later tries
                // again.
                error.printStackTrace();
            }
        });

        addToRequestQueue(jsonObjReq);

    }

    /**
     * Finds the form views, fills the report, segment and holding spinners from string-array
     * resources, derives the two financial-year labels, and calls populateDate() to attach the
     * spinner and picker listeners. It then wires the Email and View buttons. Each spinner starts
     * at position 0.
     */
    private void init() {
        // Recreated on each run, so a rebuild after a resume does not append the two year labels a
        // second time.
        financialYr = new ArrayList<>();
        llDefaultL = (LinearLayout) getActivity().findViewById(R.id.llDefaultL);
        llHoldingType = (LinearLayout) getActivity().findViewById(R.id.llHoldingType);
        llDateL = (LinearLayout) getActivity().findViewById(R.id.llDateL);
        llLedger = (LinearLayout) getActivity().findViewById(R.id.llLedger);
        llSegment = (LinearLayout) getActivity().findViewById(R.id.llSegment);
        llFinancialYr = (LinearLayout) getActivity().findViewById(R.id.llFinancialYr);
        llReportType = (LinearLayout) getActivity().findViewById(R.id.llReportType);
        rlNote_ledger=(RelativeLayout)getActivity().findViewById(R.id.rlNote_ledger);

        spReportType = (Spinner) getActivity().findViewById(R.id.spReportType);
        spSegmentType = (Spinner) getActivity().findViewById(R.id.spSegmentType);
        spHoldingType = (Spinner) getActivity().findViewById(R.id.spHoldingType);
        spFinancialYr = (Spinner) getActivity().findViewById(R.id.spFinancialYr);

        tvFromDateL = (TextView) getActivity().findViewById(R.id.tvFromDateL);
        tvToDateL = (TextView) getActivity().findViewById(R.id.tvToDateL);
        tvSelectL = (TextView) getActivity().findViewById(R.id.tvSelectL);

        btnTransactL = (Button)getActivity().findViewById(R.id.btnTransactL);
        btnEmailR = (Button)getActivity().findViewById(R.id.btnEmailR);
        // The button and spinner handlers match these labels in lower case against fixed strings.
        // The reportType resource and those case labels must stay in step, or a report type
        // silently does nothing.
        String selection[] = getActivity().getResources().getStringArray(R.array.reportType);

        // Every spinner uses spinnertv_list for the closed view and splist for dropdown rows.
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getActivity(), R.layout.spinnertv_list, selection);
        adapter1.setDropDownViewResource(R.layout.splist);
        spReportType.setAdapter(adapter1);
        spReportType.setSelection(0);
        spReportType.setTag(0);

        String selection1[] = getActivity().getResources().getStringArray(R.array.segType);
        String selection2[] = getActivity().getResources().getStringArray(R.array.holdType);

        // Initial segment list. The report spinner's listener replaces this adapter with a
        // report-specific list whenever a report type is matched.
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), R.layout.spinnertv_list, selection1);
        adapter2.setDropDownViewResource(R.layout.splist);
        spSegmentType.setAdapter(adapter2);
        spSegmentType.setSelection(0);
        spSegmentType.setTag(0);

        // Holding types used only by the security holding report. The View button's handler
        // branches on the selected label.
        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(getActivity(), R.layout.spinnertv_list, selection2);
        adapter3.setDropDownViewResource(R.layout.splist);
        spHoldingType.setAdapter(adapter3);
        spHoldingType.setSelection(0);
        spHoldingType.setTag(0);

        // calendarC is shifted one month ahead, so a month index above 3 in the shifted calendar
        // means the real month is April or later. The current financial-year label then starts in
        // the current year.
        calendarC = Calendar.getInstance();
        calendarP = Calendar.getInstance();
        calendarC.add(Calendar.MONTH, 1);
        currYear = calendarC.get(Calendar.YEAR);
        currDate = calendarC.get(Calendar.DAY_OF_MONTH);
        currMonth = calendarC.get(Calendar.MONTH);
        // One year back with the month forced to index 4. Its year, month and today's day of month
        // become the initial from-date fields.
        calendarP.add(Calendar.YEAR, -1);
        calendarP.set(Calendar.MONTH, 4);
        prevYear = calendarP.get(Calendar.YEAR);
        prevMonth = calendarP.get(Calendar.MONTH);
        prevDate=calendarP.get(Calendar.DAY_OF_MONTH);
        // Worked example with year Y: today in April (index 3) shifts to index 4, so currFY is
        // "Y-(Y+1)" and prevFY is "(Y-1)-Y". Today in March (index 2) shifts to index 3, giving
        // currFY "(Y-1)-Y". December of Y shifts to January of Y+1 (index 0), so currYear becomes
        // Y+1 and currFY is again "Y-(Y+1)".
        if (currMonth > 3) {
            currFY = String.valueOf(currYear) + "-" + String.valueOf(currYear + 1);
            prevFY = String.valueOf(currYear - 1) + "-" + String.valueOf(currYear);
        } else {
            currFY = String.valueOf(currYear - 1) + "-" + String.valueOf(currYear);
            prevFY = String.valueOf(currYear - 2) + "-" + String.valueOf(currYear - 1);
        }

        // Order matters, because index 0 is selected below and the current year therefore decides
        // the initial date bounds and labels.
        financialYr.add(currFY);
        financialYr.add(prevFY);
        // Initial from-date fields taken from calendarP. The pickers overwrite them once the user
        // chooses a date.
        fromDate = prevDate;
        fromMonth = prevMonth;
        fromYear = prevYear;

        // Backed by the financialYr list built above, so the spinner shows exactly the two labels
        // in that order.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinnertv_list, financialYr);
        adapter.setDropDownViewResource(R.layout.splist);
        spFinancialYr.setAdapter(adapter);
        spFinancialYr.setSelection(0);

        // Must run after the spinners have adapters and before any click, because it attaches the
        // listeners that set fromDateT, toDateT and finanYr.
        populateDate();

        // Email flow: maps the lower-cased report label to 0–3 and starts the matching validation
        // request. Each validation calls its insert method only after the server replies true. Any
        // other label, such as security holding, leaves val at -1, and the click does nothing.
        btnEmailR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int val =-1;
                String strReport = spReportType.getSelectedItem().toString().trim().toLowerCase();
                String strHoldingType = spHoldingType.getSelectedItem().toString().trim().toLowerCase();
                switch (strReport){
                    case "ledger":
                        val=0;
                        break;
                    case "contract note":
                        val=1;
                        break;
                    case "stt certificate":
                        val=2;
                        break;
                    case "pnl report":
                        val=3;
                        break;

                }
                // A second switch on val keeps the label matching separate from the dispatch.
                // Labels with no case fall through both switches.
                switch (val) {
                    case 0:
                       callLedgerValidation();
                        break;
                    case 1:
                        callContractValidation();
                        break;
                    case 2:
                        callSttValidation();
                        break;
                    case 3:
                        callPnlValidation();
                        break;
                }
            }
        });



        // View flow: a ledger opens its transaction list directly, while security holding depends
        // on the holding type spinner. Any other label leaves val at -1, so the click has no
        // effect.
        btnTransactL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int val =-1;
                String strReport = spReportType.getSelectedItem().toString().trim().toLowerCase();
                String strHoldingType = spHoldingType.getSelectedItem().toString().trim().toLowerCase();
                switch (strReport){
                    case "ledger":
                        val=0;
                        break;
                    case "security holding":
                        val=1;
                        break;
                }
                switch (val) {
                    case 0:
                        callLedgerDetail();
                        break;
                    case 1:
                        // The placeholder "select" entry prompts the user to choose. A label
                        // containing "account" opens the account-wise view, and any other label
                        // opens the scrip-wise view.
                        if(strHoldingType.equalsIgnoreCase("select")){
                            StatUI statUI = new StatUI(getActivity());
                            Dialog dialog=statUI.createOneBtnDialog(true,"Kindly select Holding Type");
                            dialog.show();
                        } else if(strHoldingType.contains("account")){
                            callAccWise();
                        }
                        else {
                            callScripWise();
                        }
                }
            }
        });
    }

    /**
     * Attaches the listeners that keep the form consistent. The year spinner sets the date bounds
     * and labels, the report spinner swaps the segment choices and shows the fields each report
     * needs, and the two date labels open bounded pickers that write back into the labels.
     */
    private void populateDate() {

        spFinancialYr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String value = parent.getSelectedItem().toString();

                try {
                    // Kept so the insert requests can send it as financialyear.
                    finanYr = value;
                    // Example: "Y-(Y+1)" splits into "Y" and "Y+1", giving 01/04/Y and
                    // 31/03/(Y+1). A label without a dash makes yearsplit[1] throw, and the catch
                    // below reports it while the labels keep their old text.
                    String[] yearsplit = finanYr.split("-");
                    String from = "01/04/" + yearsplit[0];
                    String to = "31/03/" + yearsplit[1];

                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    fromDateT = sdf.parse(from);
                    toDateT = sdf.parse(to);
                    // The current moment, used to cap the year's end.
                    Calendar c = Calendar.getInstance();
                    Date myDate = c.getTime();

                    // For the running year, 31 March lies in the future, so the end is clamped to
                    // now. This also becomes the maximum date of both pickers.
                    if (toDateT.after(myDate)) {
                        toDateT = myDate;
                    }
                    // Labels are written as "dd MMM yyyy", the form parseShownDate expects when
                    // the requests are built.
                    SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy");
                    tvFromDateL.setText(sdf1.format(fromDateT));
                    tvToDateL.setText(sdf1.format(toDateT));
                } catch (Exception e) {
                  StatMethod.sendCrashlytics(e);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Each matched case sets the visibility of every form part, so switching between report
        // types leaves no stale field showing. The segment spinner gets a new adapter from a
        // report-specific array.
        spReportType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                int val=-1;
                // Compared in lower case against fixed labels. An unmatched label leaves val at
                // -1, no case runs, and the previous layout stays as it was.
                String holdType = spReportType.getSelectedItem().toString().trim().toLowerCase();
                switch (holdType){
                    case "ledger":
                        val=0;
                        break;
                    case "contract note":
                        val=1;
                        break;
                    case "stt certificate":
                        val=2;
                        break;
                    case "pnl report":
                        val=3;
                        break;
                    case "security holding":
                        val=4;
                        break;
                }

                String selection[];
                ArrayAdapter<String> adapter;
                switch (val){
                    // Ledger: segment list from segTypeLed, a from and to range, both the View
                    // Transactions and Email buttons, and the ledger note.
                    case 0:
                        selection = getActivity().getResources().getStringArray(R.array.segTypeLed);
                        adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinnertv_list, selection);
                        adapter.setDropDownViewResource(R.layout.splist);
                        spSegmentType.setAdapter(adapter);

                        llReportType.setVisibility(View.VISIBLE);
                        llSegment.setVisibility(View.VISIBLE);
                        llFinancialYr.setVisibility(View.VISIBLE);
                        tvSelectL.setVisibility(View.VISIBLE);
                        tvSelectL.setText("Select");
                        tvFromDateL.setVisibility(View.VISIBLE);
                        tvToDateL.setVisibility(View.VISIBLE);
                        llHoldingType.setVisibility(View.GONE);
                        btnTransactL.setText("View Transactions");
                        btnTransactL.setVisibility(View.VISIBLE);
                        btnEmailR.setVisibility(View.VISIBLE);
                        rlNote_ledger.setVisibility(View.VISIBLE);
                        break;
                    // Contract note: the from label is hidden and the to label stands alone as the
                    // trade date. The contract requests therefore send the to-date as both ends of
                    // their range.
                    case 1:
                        selection = getActivity().getResources().getStringArray(R.array.segTypeCon);
                        adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinnertv_list, selection);
                        adapter.setDropDownViewResource(R.layout.splist);
                        spSegmentType.setAdapter(adapter);

                        llReportType.setVisibility(View.VISIBLE);
                        llSegment.setVisibility(View.VISIBLE);
                        llFinancialYr.setVisibility(View.VISIBLE);
                        tvSelectL.setVisibility(View.VISIBLE);
                        tvSelectL.setText("Trade Date");
                        tvFromDateL.setVisibility(View.GONE);
                        tvToDateL.setVisibility(View.VISIBLE);
                        // Left-aligned because it is the only visible date label in this layout.
                        tvToDateL.setGravity(Gravity.LEFT);
                        llHoldingType.setVisibility(View.GONE);
                        btnTransactL.setVisibility(View.GONE);
                        btnEmailR.setVisibility(View.VISIBLE);
                        btnEmailR.setGravity(Gravity.CENTER);
                        rlNote_ledger.setVisibility(View.GONE);
                        break;
                    // STT certificate: only the segment and year are shown. The requests still
                    // read the hidden date labels, which the year listener keeps in step with the
                    // chosen year.
                    case 2:
                        selection = getActivity().getResources().getStringArray(R.array.segTypeStt);
                        adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinnertv_list, selection);
                        adapter.setDropDownViewResource(R.layout.splist);
                        spSegmentType.setAdapter(adapter);

                        llReportType.setVisibility(View.VISIBLE);
                        llSegment.setVisibility(View.VISIBLE);
                        llFinancialYr.setVisibility(View.VISIBLE);
                        tvSelectL.setVisibility(View.GONE);
                        tvFromDateL.setVisibility(View.GONE);
                        tvToDateL.setVisibility(View.GONE);
                        llHoldingType.setVisibility(View.GONE);
                        btnTransactL.setVisibility(View.GONE);
                        btnEmailR.setVisibility(View.VISIBLE);
                        btnEmailR.setGravity(Gravity.CENTER);
                        rlNote_ledger.setVisibility(View.GONE);

                        break;
                    // P&L report: the same date range as the ledger, but only the Email button and
                    // no ledger note.
                    case 3:
                        selection = getActivity().getResources().getStringArray(R.array.segTypeP_I);
                        adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinnertv_list, selection);
                        adapter.setDropDownViewResource(R.layout.splist);
                        spSegmentType.setAdapter(adapter);

                        llReportType.setVisibility(View.VISIBLE);
                        llSegment.setVisibility(View.VISIBLE);
                        llFinancialYr.setVisibility(View.VISIBLE);
                        tvSelectL.setVisibility(View.VISIBLE);
                        tvSelectL.setText("Select");
                        tvFromDateL.setVisibility(View.VISIBLE);
                        tvToDateL.setVisibility(View.VISIBLE);
                        llHoldingType.setVisibility(View.GONE);
                        btnTransactL.setVisibility(View.GONE);
                        btnEmailR.setVisibility(View.VISIBLE);
                        btnEmailR.setGravity(Gravity.CENTER);
                        rlNote_ledger.setVisibility(View.GONE);
                        break;
                    // Security holding: no segment, year or dates, only the holding type spinner
                    // and the View button. The segment adapter is left as the previous report set
                    // it.
                    case 4:
                        llReportType.setVisibility(View.VISIBLE);
                        llSegment.setVisibility(View.GONE);
                        llFinancialYr.setVisibility(View.GONE);
                        tvSelectL.setVisibility(View.GONE);
                        tvFromDateL.setVisibility(View.GONE);
                        tvToDateL.setVisibility(View.GONE);
                        llHoldingType.setVisibility(View.VISIBLE);
                        btnTransactL.setVisibility(View.VISIBLE);
                        btnTransactL.setText("View");
                        btnTransactL.setGravity(Gravity.CENTER);
                        btnEmailR.setVisibility(View.GONE);
                        rlNote_ledger.setVisibility(View.GONE);
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Segment changes need no immediate work. Each request builder reads the current selection
        // when its button is pressed.
        spSegmentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // From-date picker result: the to-date becomes one month after the pick, minus one day.
        // Example: day 10 of month index 4 in year Y gives from 10/5/Y and to 9/6/Y. The default
        // lenient SimpleDateFormat normalises odd parts, so day 0 rolls back to the last day of
        // the previous month and month 13 becomes January of the next year.
        DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

                fromYear = selectedYear;
                // selectedMonth is zero-based, so +1 gives the picked month and +2 the following
                // one, both one-based.
                fromMonth = selectedMonth + 1;
                fromDate = selectedDay;

                toYear = selectedYear;
                toMonth = selectedMonth + 2;
                toDate = selectedDay - 1;


                // When the pick matches tempYY, tempMM and tempDD, with tempMM compared zero-based
                // (hence the +1), the to-date becomes the day before the from-date in the same
                // month instead.
                if(fromYear==tempYY && fromMonth == tempMM +1 && fromDate == tempDD) {
                    toYear = fromYear;
                    toMonth = fromMonth;
                    toDate = fromDate - 1;
                }

                // Built without zero padding, for example "9/6/Y". The dd/MM/yyyy parse below
                // still accepts single digits because "/" ends each field.
                String fDate1 = fromDate+ "/" + fromMonth + "/" + fromYear;
                String tDate1 = toDate+ "/" + toMonth + "/" + toYear;


                SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
                try {

                    Date fDate = fmt.parse(String.valueOf(fDate1));
                    Date tDate = fmt.parse(String.valueOf(tDate1));

                    SimpleDateFormat nfmt=new SimpleDateFormat("dd MMM yyyy");
                    // Only the from label is updated here. The fields are then overwritten with
                    // the "MMM dd yyyy" form.
                    FragLedger.this.fDate = nfmt.format(fDate);
                    FragLedger.this.tDate = nfmt.format(tDate);
                    tvFromDateL.setText(FragLedger.this.fDate);

                    nfmt=new SimpleDateFormat("MMM dd yyyy");
                    FragLedger.this.fDate = nfmt.format(fDate);
                    FragLedger.this.tDate = nfmt.format(tDate);

                } catch (ParseException e) {
                   StatMethod.sendCrashlytics(e);
                }
            }
        };

        // Opens the from picker at prevYear, month index 3, day 1, limited to the year bounds set
        // by the year listener. If those bounds are still null, the resulting exception is
        // reported instead of crashing.
        tvFromDateL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(fromDateT); // event date
                    dpd = new DatePickerDialog(getActivity(),AlertDialog.THEME_HOLO_LIGHT, pickerListener, prevYear, 3, 1);
                    // The min and max keep the pick inside the selected financial year and not
                    // after today.
                    dpd.getDatePicker().setMinDate(fromDateT.getTime());
                    dpd.getDatePicker().setMaxDate(toDateT.getTime());
                    dpd.show();
                } catch (Exception e) {
                    StatMethod.sendCrashlytics(e);
                }
            }
        });

        // To-date picker result: converts the month to one-based, shows the date as "dd MMM yyyy"
        // on the to label, and keeps the "MMM dd yyyy" form in tDate.
        DatePickerDialog.OnDateSetListener pickerListener2 = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay1) {

                toYear = selectedYear;
                toMonth = selectedMonth + 1;
                toDate = selectedDay1;

                // Unpadded like the from-date string, for example "31/3/Y". The lenient parse
                // accepts it.
                String tDate1 = toDate+ "/" + toMonth + "/" + toYear;

                SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
                try {

                    Date tDate = fmt.parse(String.valueOf(tDate1));

                    SimpleDateFormat nfmt=new SimpleDateFormat("dd MMM yyyy");
                    FragLedger.this.tDate = nfmt.format(tDate);
                    tvToDateL.setText(FragLedger.this.tDate);

                    nfmt=new SimpleDateFormat("MMM dd yyyy");
                    FragLedger.this.tDate = nfmt.format(tDate);


                } catch (ParseException e) {
                  StatMethod.sendCrashlytics(e);
                }
            }
        };

        // Opens the to picker at the current toDateT, limited to the same year bounds as the from
        // picker.
        tvToDateL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(toDateT); // event date
                    dpd1 = new DatePickerDialog(getActivity(),AlertDialog.THEME_HOLO_LIGHT, pickerListener2, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                    // Bounded by the year's start, not by the chosen from-date, so the range check
                    // is left to the server.
                    dpd1.getDatePicker().setMinDate(fromDateT.getTime());
                    dpd1.getDatePicker().setMaxDate(toDateT.getTime());
                    dpd1.show();

                } catch (Exception e) {
                   StatMethod.sendCrashlytics(e);
                }
            }
        });

    }

    /**
     * Fetches ledger entries for the shown range and opens FragLedgerReport with the raw
     * ResultData string. Dates are sent as yyyy-MM-dd, unlike the dd-MM-yyyy used by the check and
     * insert requests, and Fyear and segment are sent empty.
     */
    private void callLedgerDetail() {



        // Shown before the visibility check below, and dismissed by this request's callbacks
        // through the shared field.
        dialogLoad = new StatUI(getActivity()).createLoadingDialog(getString(R.string.stdLoad),"");
        dialogLoad.show();

        // Stops when the fragment is detached or not visible, because the label reads and
        // preference lookup below need an attached activity.
        if (getActivity() == null || !isVisible())
            return;




        // Example: the label "05 Apr Y" is parsed by parseShownDate and re-emitted as "Y-04-05".
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        String frmDate=sdf.format(parseShownDate(tvFromDateL.getText().toString()));
        String toDate=sdf.format(parseShownDate(tvToDateL.getText().toString()));

        String seg= spSegmentType.getSelectedItem().toString().trim();
        String clientCode = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref,
                StatVar.loginID_Pref);

        String url = Url.getBackOfficeLedger() + "GetLedger/";


        JSONObject object = new JSONObject();
        try {

            object.put("FrmDate",frmDate);
            object.put("Fyear","");
            object.put("ToDate",toDate);
            object.put("clientcode",clientCode);
            object.put("segment","");

        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }

        VolleyRequestJsonObject jsonObjReq = new VolleyRequestJsonObject
                (Request.Method.POST, url, object.toString(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // An empty or null body only closes the loader, and no message is
                            // shown.
                            if (response == null || response.length() == 0) {
                                dialogLoad.dismiss();
                                return;
                            }

                            dialogLoad.dismiss();
                            // A missing key throws, which the catch turns into the generic no-data
                            // dialog.
                            String code = response.getString("ResultId").trim();
                            String msg = response.getString("ResultData").trim();
                            String msg2 = response.getString("ResultMessage").trim();

                            // The server signals no data with the text "null" in ResultData. Its
                            // ResultMessage is shown instead.
                            if (msg.equalsIgnoreCase("null")) {
                                StatUI statUI = new StatUI(getActivity());
                                Dialog dialog = statUI.createOneBtnDialog(true, msg2);
                                dialog.show();
                            } else {
                                Bundle bundle = new Bundle();

                                // The report screen receives the unparsed ResultData text under
                                // the "report" key.
                                bundle.putString("report", msg);

                                FragLedgerReport fragLedger = new FragLedgerReport();
                                fragLedger.setArguments(bundle);

                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();
                                // Replaces the main frame and adds to the back stack, so Back
                                // returns to this form.
                                ft.replace(R.id.flFrameMain, fragLedger).addToBackStack(null)
                                        .commit();

                                // Runs the commit at once instead of on a later pass of the main
                                // loop.
                                getActivity().getSupportFragmentManager().executePendingTransactions();

                            }

                        } catch (Exception e) {
                            // Missing keys, or a failed transaction in the lines above, fall back
                            // to the generic no-data message.
                            StatUI statUI = new StatUI(getActivity());
                            Dialog dialog = statUI.createOneBtnDialog(true,look_like);
                            dialog.show();
                            dialogLoad.dismiss();
                            StatMethod.sendCrashlytics(e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP failure shows the generic no-data message and closes the
                // loader.
                StatUI statUI = new StatUI(getActivity());
                Dialog dialog = statUI.createOneBtnDialog(true,look_like);
                dialog.show();
                dialogLoad.dismiss();
                error.printStackTrace();
            }
        }) {
            // Volley calls this when it sends the request, so the Token header carries whatever
            // the timer last stored, not the value at the moment the request was built.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Token",StatVar.bOfficeToken );
                params.put("userid","30" );
                params.put("password","YOUR_PASSWORD" );
                return params;
            }

        };
        addToRequestQueue(jsonObjReq);
    }
    /**
     * First step of the ledger email: asks CheckDetails, with mode 3, whether a report can be made
     * for the shown range. On a true reply it calls callinsertLedgerE().
     */
    private void callLedgerValidation() {


        dialogLoad = new StatUI(getActivity()).createLoadingDialog(getString(R.string.stdLoad),"");
        dialogLoad.show();

        if (getActivity() == null || !isVisible())
            return;


        // Check and insert requests expect dd-MM-yyyy. Example: "05 Apr Y" becomes "05-04-Y".
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String[] currDate = new String[]{tvFromDateL.getText().toString()};
        String frmDate = sdf.format(parseShownDate(currDate[0]));
        String toDate = sdf.format(parseShownDate(tvToDateL.getText().toString()));

        String seg = spSegmentType.getSelectedItem().toString().trim();
        String clientCode = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref,
                StatVar.loginID_Pref);

        // A one-element array, so the anonymous callbacks can store the server message and the
        // catch block can still show it.
        final String[] resultMsg = {""};

        String url = Url.getBackOffice() + "ClientData.svc/CheckDetails";


        JSONObject object = new JSONObject();
        try {

            object.put("FrmDate", frmDate);
            object.put("Fyear", "");
            object.put("clientcode", clientCode);
            object.put("ToDate", toDate);
            object.put("mode", 3);
            // Only "ALL" passes through unchanged. Every other segment label is sent as COMMARCL.
            if (seg.equalsIgnoreCase("ALL")) {
                object.put("segment", "ALL");
            } else {
                object.put("segment", "COMMARCL");
            }


        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }

        VolleyRequestJsonObject jsonObjReq = new VolleyRequestJsonObject
                (Request.Method.POST, url, object.toString(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // A null body returns without closing the loader.
                            if (response == null ) return;

                            dialogLoad.dismiss();
                            String code = response.getString("Result").trim();
                            String msg = response.getString("ResultData").trim();
                            resultMsg[0] = response.getString("ResultMessage");


                            // Any ResultData containing "null" stops the chain and shows the
                            // server's message.
                            if (msg.contains("null")) {
                                StatUI statUI = new StatUI(getActivity());
                                Dialog dialog = statUI.createOneBtnDialog(true, resultMsg[0]);
                                dialog.show();
                                return;
                            }
                            // ResultData is a JSON array held in a string. Its first element is
                            // lower-cased and split on "=". Example: an element "x=True" gives
                            // ["x", "true"], and the chain continues. An element without "=" makes
                            // res[1] throw, and the catch below handles it.
                            JSONArray jsonArray = new JSONArray(msg);
                            String[] res = jsonArray.getString(0).toLowerCase().split("=");

                            // Any value other than "true" stops the chain and shows the server's
                            // message, so no insert request is made.
                            if (!res[1].equalsIgnoreCase("true")) {
                                StatUI statUI = new StatUI(getActivity());
                                Dialog dialog = statUI.createOneBtnDialog(true, resultMsg[0]);
                                dialog.show();
                                return;
                            }

                            // Called from inside this callback. The insert creates its own loader
                            // after this one has been dismissed.
                            callinsertLedgerE();

                        } catch (Exception e) {
                            // Parse failures show the server's message, which may still be the
                            // empty initial text if the keys were missing.
                            StatUI statUI = new StatUI(getActivity());
                            Dialog dialog = statUI.createOneBtnDialog(true, resultMsg[0]);
                            dialog.show();
                            dialogLoad.dismiss();
                            StatMethod.sendCrashlytics(e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network failures only close the loader, and no message is shown for this step.
                dialogLoad.dismiss();
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Token", StatVar.bOfficeToken);
                params.put("userid", "30");
                params.put("password", "YOUR_PASSWORD");
                return params;
            }

        };
        addToRequestQueue(jsonObjReq);
    }
    /**
     * Second step of the ledger email: files an InsertDetails request of type LEDGER with the
     * shown range, finanYr, exchange ALL, mode 3 and the device id from StatMethod.getIMEIno. The
     * status, receive, completion, email and file fields start as 0 or empty.
     */
    private void callinsertLedgerE() {

        dialogLoad = new StatUI(getActivity()).createLoadingDialog(getString(R.string.stdLoad),"");
        dialogLoad.show();
        // Re-reads the labels rather than reusing the validation's values, so a label changed in
        // between is what gets filed.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String frmDate = sdf.format(parseShownDate(tvFromDateL.getText().toString()));
        String toDate = sdf.format(parseShownDate(tvToDateL.getText().toString()));


        String seg = spSegmentType.getSelectedItem().toString().trim();
        String clientCode = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref,
                StatVar.loginID_Pref);


        String url = Url.getBackOffice() + "ClientData.svc/InsertDetails";


        JSONObject object = new JSONObject();
        try {

            object.put("requesttype","LEDGER");
            object.put("requestmodule","MobileApp");
            object.put("clientcode",clientCode);
            object.put("exchange","ALL");
            object.put("financialyear",finanYr);
            object.put("fromdate",frmDate);
            object.put("todate",toDate);
            object.put("requeststatus",0);
            // The device identifier comes from the project helper and is sent as
            // requestgetbyipdevice.
            object.put("requestgetbyipdevice", StatMethod.getIMEIno(getActivity()));
            object.put("requestreceivedate","");
            object.put("requestcompleteddate","");
            object.put("emailsent","");
            object.put("filename","");
            object.put("mode",3);


        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }

        VolleyRequestJsonObject jsonObjReq = new VolleyRequestJsonObject
                (Request.Method.POST, url, object.toString(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // A null body returns without closing the loader.
                            if (response == null) return;

                            dialogLoad.dismiss();
                            String code = response.getString("Result");

                            String msg = response.getString("ResultData");

                            String msg2 = response.getString("ResultMessage");

                            // A Result containing "1" shows the email confirmation popup.
                            // Otherwise the server's ResultMessage is shown.
                            if (code.contains("1")) {
                                final Dialog dialog = new Dialog(getActivity());
                                dialog.setContentView(R.layout.email_popup);
                                // A transparent window background and full width let the popup
                                // layout supply its own background across the screen.
                                Window window = dialog.getWindow();
                                window.setBackgroundDrawableResource(android.R.color.transparent);
                                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                dialog.setCancelable(true);
                                dialog.show();
                                // The popup's OK text only dismisses it, and no further request
                                // follows.
                                TextView tvOk = (TextView) dialog.findViewById(R.id.tvok);
                                tvOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                            } else {
                                StatUI statUI = new StatUI(getActivity());
                                Dialog dialog = statUI.createOneBtnDialog(true, msg2);
                                dialog.show();
                            }


                        } catch (Exception e) {
                            // A malformed reply only closes the loader and is reported, with no
                            // message to the user.
                            dialogLoad.dismiss();
                            StatMethod.sendCrashlytics(e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dialogLoad.dismiss();
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Token", StatVar.bOfficeToken);
                params.put("userid", "30");
                params.put("password", "YOUR_PASSWORD");
                return params;
            }

        };
        addToRequestQueue(jsonObjReq);
    }
    /**
     * First step of the contract note email: CheckDetails with mode 1 for the single trade date in
     * the to label. On a true reply it calls callinsertContractE().
     */
    private void callContractValidation() {

        dialogLoad = new StatUI(getActivity()).createLoadingDialog(getString(R.string.stdLoad),"");
        dialogLoad.show();

        if (getActivity() == null || !isVisible())
            return;


        // Both labels are parsed, so an unparsable from label still throws here even though this
        // report hides it.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String frmDate = sdf.format(parseShownDate(tvFromDateL.getText().toString()));
        String toDate = sdf.format(parseShownDate(tvToDateL.getText().toString()));

        String seg = spSegmentType.getSelectedItem().toString().trim();
        String clientCode = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref,
                StatVar.loginID_Pref);

        final String[] resultMsg = {""};

        String url = Url.getBackOffice() + "ClientData.svc/CheckDetails";


        JSONObject object = new JSONObject();
        try {

            // Both FrmDate and ToDate carry toDate, the one date this report shows.
            object.put("FrmDate", toDate);
            object.put("Fyear", "");
            object.put("ToDate", toDate);
            object.put("mode", 1);
            object.put("clientcode", clientCode);
            // Segment labels map to exchange codes by case-insensitive exact match. A label
            // outside these three leaves the segment key out of the body.
            if (seg.equalsIgnoreCase("ALL")) {
                object.put("segment", "ALL");
            } else if (seg.equalsIgnoreCase("Equity,FNO &CURRENCY")) {
                object.put("segment", "NSECAPITAL");
            } else if (seg.equalsIgnoreCase("COMMODITY")) {
                object.put("segment", "MCXFUTURES");
            }


        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }

        VolleyRequestJsonObject jsonObjReq = new VolleyRequestJsonObject
                (Request.Method.POST, url, object.toString(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if (response == null ) return;

                            dialogLoad.dismiss();
                            String code = response.getString("Result").trim();
                            String msg = response.getString("ResultData").trim();
                            resultMsg[0] = response.getString("ResultMessage");


                            // Any ResultData containing "null" stops the chain and shows the
                            // server's message.
                            if (msg.contains("null")) {
                                StatUI statUI = new StatUI(getActivity());
                                Dialog dialog = statUI.createOneBtnDialog(true, resultMsg[0]);
                                dialog.show();
                                return;
                            }
                            // Same "key=value" check as the ledger validation: only a first
                            // element whose value part reads "true" continues to
                            // callinsertContractE().
                            JSONArray jsonArray = new JSONArray(msg);
                            String[] res = jsonArray.getString(0).toLowerCase().split("=");

                            if (!res[1].equalsIgnoreCase("true")) {
                                StatUI statUI = new StatUI(getActivity());
                                Dialog dialog = statUI.createOneBtnDialog(true, resultMsg[0]);
                                dialog.show();
                                return;
                            }

                            // Runs inside the response callback, after this step's loader has been
                            // dismissed.
                            callinsertContractE();

                        } catch (Exception e) {
                            StatUI statUI = new StatUI(getActivity());
                            Dialog dialog = statUI.createOneBtnDialog(true, resultMsg[0]);
                            dialog.show();
                            dialogLoad.dismiss();
                            StatMethod.sendCrashlytics(e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dialogLoad.dismiss();
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Token", StatVar.bOfficeToken);
                params.put("userid", "30");
                params.put("password", "YOUR_PASSWORD");
                return params;
            }

        };
        addToRequestQueue(jsonObjReq);
    }
    /**
     * Second step of the contract email: InsertDetails of type COMMON CONTRACT, with exchange
     * NSECAPITAL and mode 1, and the trade date as both fromdate and todate.
     */
    private void callinsertContractE() {

        dialogLoad = new StatUI(getActivity()).createLoadingDialog(getString(R.string.stdLoad),"");
        dialogLoad.show();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String frmDate = sdf.format(parseShownDate(tvFromDateL.getText().toString()));
        String toDate = sdf.format(parseShownDate(tvToDateL.getText().toString()));


        String clientCode = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref,
                StatVar.loginID_Pref);


        String url = Url.getBackOffice() + "ClientData.svc/InsertDetails";


        JSONObject object = new JSONObject();
        try {

            object.put("requesttype","COMMON CONTRACT");
            object.put("requestmodule","MobileApp");
            object.put("clientcode",clientCode);
            object.put("exchange","NSECAPITAL");
            object.put("financialyear",finanYr);
            object.put("fromdate",toDate);
            object.put("todate",toDate);
            object.put("requeststatus",0);
            object.put("requestgetbyipdevice", StatMethod.getIMEIno(getActivity()));
            object.put("requestreceivedate","");
            object.put("requestcompleteddate","");
            object.put("emailsent","");
            object.put("filename","");
            object.put("mode",1);


        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }

        VolleyRequestJsonObject jsonObjReq = new VolleyRequestJsonObject
                (Request.Method.POST, url, object.toString(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if (response == null) return;

                            dialogLoad.dismiss();
                            String code = response.getString("Result");

                            String msg = response.getString("ResultData");

                            String msg2 = response.getString("ResultMessage");

                            // A Result containing "1" shows the confirmation popup. Otherwise the
                            // server's message is shown.
                            if (code.contains("1")) {

                                final Dialog dialog = new Dialog(getActivity());
                                dialog.setContentView(R.layout.email_popup);
                                Window window = dialog.getWindow();
                                window.setBackgroundDrawableResource(android.R.color.transparent);
                                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                dialog.setCancelable(true);
                                dialog.show();
                                TextView tvOk = (TextView) dialog.findViewById(R.id.tvok);
                                tvOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                            } else {
                                StatUI statUI = new StatUI(getActivity());
                                Dialog dialog = statUI.createOneBtnDialog(true, msg2);
                                dialog.show();
                            }


                        } catch (Exception e) {
                            dialogLoad.dismiss();
                            StatMethod.sendCrashlytics(e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dialogLoad.dismiss();
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Token", StatVar.bOfficeToken);
                params.put("userid", "30");
                params.put("password", "YOUR_PASSWORD");
                return params;
            }

        };
        addToRequestQueue(jsonObjReq);
    }
    /**
     * First step of the STT email: CheckDetails with mode 2 over the shown range. On a true reply
     * it calls callinsertStt().
     */
    private void callSttValidation() {

        dialogLoad = new StatUI(getActivity()).createLoadingDialog(getString(R.string.stdLoad),"");
        dialogLoad.show();

        if (getActivity() == null || !isVisible())
            return;


        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String frmDate = sdf.format(parseShownDate(tvFromDateL.getText().toString()));
        String toDate = sdf.format(parseShownDate(tvToDateL.getText().toString()));

        String seg = spSegmentType.getSelectedItem().toString().trim();
        String clientCode = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref,
                StatVar.loginID_Pref);

        final String[] resultMsg = {""};

        String url = Url.getBackOffice() + "ClientData.svc/CheckDetails";


        JSONObject object = new JSONObject();
        try {

            object.put("FrmDate", frmDate);
            object.put("Fyear", "");
            object.put("clientcode", clientCode);
            object.put("ToDate", toDate);
            object.put("mode", 2);
            // Same segment mapping as the ledger check: "ALL" passes through, and anything else
            // becomes COMMARCL.
            if (seg.equalsIgnoreCase("ALL")) {
                object.put("segment", "ALL");
            } else {
                object.put("segment", "COMMARCL");
            }


        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }

        VolleyRequestJsonObject jsonObjReq = new VolleyRequestJsonObject
                (Request.Method.POST, url, object.toString(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if (response == null ) return;

                            dialogLoad.dismiss();
                            String code = response.getString("Result").trim();
                            String msg = response.getString("ResultData").trim();
                            resultMsg[0] = response.getString("ResultMessage");

                            // An empty ResultMessage is treated as no data before ResultData is
                            // even examined.
                            if(resultMsg[0].isEmpty()){
                                StatUI  statUI = new StatUI(getActivity());
                                Dialog dialog = statUI.createOneBtnDialog(true, "Look's like there's no data");
                                dialog.show();
                                return;
                            }


                            // Any ResultData containing "null" stops the chain and shows the
                            // server's message.
                            if (msg.contains("null")) {
                                StatUI statUI = new StatUI(getActivity());
                                Dialog dialog = statUI.createOneBtnDialog(true, resultMsg[0]);
                                dialog.show();
                                return;
                            }

                            // First element split on "=". Only a value of "true" continues to
                            // callinsertStt().
                            JSONArray jsonArray = new JSONArray(msg);
                            String[] res = jsonArray.getString(0).toLowerCase().split("=");

                            if (!res[1].equalsIgnoreCase("true")) {
                                StatUI statUI = new StatUI(getActivity());
                                Dialog dialog = statUI.createOneBtnDialog(true, resultMsg[0]);
                                dialog.show();
                                return;
                            }

                            callinsertStt();

                        } catch (Exception e) {
                            // Parse failures close the loader and are reported, with no message
                            // shown in this method.
                            dialogLoad.dismiss();
                           StatMethod.sendCrashlytics(e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // resultMsg[0] is only filled by onResponse, so after a plain network error it is
                // still empty and the generic no-data text appears.
                if (resultMsg[0].isEmpty()) {
                    StatUI statUI = new StatUI(getActivity());
                    Dialog dialog = statUI.createOneBtnDialog(true, "Look's like there's no data");
                    dialog.show();
                    dialogLoad.dismiss();
                    return;
                }
                StatUI  statUI = new StatUI(getActivity());
                Dialog dialog = statUI.createOneBtnDialog(true, resultMsg[0]);
                dialog.show();
                dialogLoad.dismiss();
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Token", StatVar.bOfficeToken);
                params.put("userid", "30");
                params.put("password", "YOUR_PASSWORD");
                return params;
            }

        };
        addToRequestQueue(jsonObjReq);
    }
    /**
     * Second step of the STT email: InsertDetails of type STT CERTIFICATE, with the exchange
     * derived from the segment the same way as in callSttValidation. requeststatus and mode go out
     * as the strings "0" and "2".
     */
    private void callinsertStt() {

        dialogLoad = new StatUI(getActivity()).createLoadingDialog(getString(R.string.stdLoad),"");
        dialogLoad.show();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String frmDate = sdf.format(parseShownDate(tvFromDateL.getText().toString()));
        String toDate = sdf.format(parseShownDate(tvToDateL.getText().toString()));


        String seg = spSegmentType.getSelectedItem().toString().trim();
        String clientCode = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref,
                StatVar.loginID_Pref);


        String url = Url.getBackOffice() + "ClientData.svc/InsertDetails";


        JSONObject object = new JSONObject();
        try {

            object.put("requesttype", "STT CERTIFICATE");
            object.put("requestmodule", "MobileApp");
            object.put("clientcode", clientCode);
            // "ALL" passes through, and any other segment label becomes COMMARCL.
            if (seg.equalsIgnoreCase("ALL")) {
                object.put("exchange", "ALL");
            } else {
                object.put("exchange", "COMMARCL");
            }
            object.put("financialyear", finanYr);
            object.put("fromdate", frmDate);
            object.put("todate", toDate);
            object.put("requeststatus", "0");
            object.put("requestgetbyipdevice", StatMethod.getIMEIno(getActivity()));
            object.put("requestreceivedate", "");
            object.put("requestcompleteddate", "");
            object.put("emailsent", "");
            object.put("filename", "");
            object.put("mode", "2");


        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }

        VolleyRequestJsonObject jsonObjReq = new VolleyRequestJsonObject
                (Request.Method.POST, url, object.toString(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if (response == null) return;

                            // Dismisses only a loader that is still showing, so a loader already
                            // closed is left alone.
                            if(dialogLoad!=null && dialogLoad.isShowing())
                                dialogLoad.dismiss();
                            String code = response.getString("Result");

                            String msg = response.getString("ResultData");

                            String msg2 = response.getString("ResultMessage");

                            // A Result containing "1" shows the email confirmation popup.
                            // Otherwise the server's message is shown.
                            if (code.contains("1")) {
                                final Dialog dialog = new Dialog(getActivity());
                                dialog.setContentView(R.layout.email_popup);
                                Window window = dialog.getWindow();
                                window.setBackgroundDrawableResource(android.R.color.transparent);
                                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                dialog.setCancelable(true);
                                dialog.show();
                                TextView tvOk = (TextView) dialog.findViewById(R.id.tvok);
                                tvOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                            } else {
                                StatUI statUI = new StatUI(getActivity());
                                Dialog dialog = statUI.createOneBtnDialog(true, msg2);
                                dialog.show();
                            }


                        } catch (Exception e) {
                            if(dialogLoad!=null && dialogLoad.isShowing())
                                dialogLoad.dismiss();
                            StatMethod.sendCrashlytics(e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network failures close the loader if it is still showing and only log the error.
                if(dialogLoad!=null && dialogLoad.isShowing())
                    dialogLoad.dismiss();
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Token", StatVar.bOfficeToken);
                params.put("userid", "30");
                params.put("password", "YOUR_PASSWORD");
                return params;
            }

        };
        addToRequestQueue(jsonObjReq);
    }
    /**
     * First step of the P&L email: CheckDetails with mode 4 and the segment fixed to NSECAPITAL,
     * whatever the spinner shows. On a true reply it calls callinsertPnl().
     */
    private void callPnlValidation() {

        dialogLoad = new StatUI(getActivity()).createLoadingDialog(getString(R.string.stdLoad),"");
        dialogLoad.show();

        if (getActivity() == null || !isVisible())
            return;


        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String frmDate = sdf.format(parseShownDate(tvFromDateL.getText().toString()));
        String toDate = sdf.format(parseShownDate(tvToDateL.getText().toString()));

        String seg = spSegmentType.getSelectedItem().toString().trim();
        String clientCode = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref,
                StatVar.loginID_Pref);

        final String[] resultMsg = {""};

        String url = Url.getBackOffice() + "ClientData.svc/CheckDetails";


        JSONObject object = new JSONObject();
        try {

            object.put("FrmDate", frmDate);
            object.put("Fyear", "");
            object.put("clientcode", clientCode);
            object.put("ToDate", toDate);
            object.put("mode", 4);
            object.put("segment", "NSECAPITAL");


        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }

        VolleyRequestJsonObject jsonObjReq = new VolleyRequestJsonObject
                (Request.Method.POST, url, object.toString(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if (response == null ) return;

                            dialogLoad.dismiss();
                            String code = response.getString("Result").trim();
                            String msg = response.getString("ResultData").trim();
                            resultMsg[0] = response.getString("ResultMessage");


                            // Any ResultData containing "null" stops the chain and shows the
                            // server's message.
                            if (msg.contains("null")) {
                                StatUI statUI = new StatUI(getActivity());
                                Dialog dialog = statUI.createOneBtnDialog(true, resultMsg[0]);
                                dialog.show();
                                return;
                            }
                            // First element split on "=". Only a value of "true" continues to
                            // callinsertPnl().
                            JSONArray jsonArray = new JSONArray(msg);
                            String[] res = jsonArray.getString(0).toLowerCase().split("=");

                            if (!res[1].equalsIgnoreCase("true")) {
                                StatUI statUI = new StatUI(getActivity());
                                Dialog dialog = statUI.createOneBtnDialog(true, resultMsg[0]);
                                dialog.show();
                                return;
                            }

                            callinsertPnl();

                        } catch (Exception e) {
                            dialogLoad.dismiss();
                           StatMethod.sendCrashlytics(e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StatUI statUI = new StatUI(getActivity());
                Dialog dialog = statUI.createOneBtnDialog(true, resultMsg[0]);
                dialog.show();
                dialogLoad.dismiss();
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Token", StatVar.bOfficeToken);
                params.put("userid", "30");
                params.put("password", "YOUR_PASSWORD");
                return params;
            }

        };
        addToRequestQueue(jsonObjReq);
    }
    /**
     * Second step of the P&L email: InsertDetails of type PNL, with exchange NSECAPITAL and mode 4
     * over the shown range.
     */
    private void callinsertPnl() {

        dialogLoad = new StatUI(getActivity()).createLoadingDialog(getString(R.string.stdLoad),"");
        dialogLoad.show();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String frmDate = sdf.format(parseShownDate(tvFromDateL.getText().toString()));
        String toDate = sdf.format(parseShownDate(tvToDateL.getText().toString()));



        String clientCode = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref,
                StatVar.loginID_Pref);


        String url = Url.getBackOffice() + "ClientData.svc/InsertDetails";


        JSONObject object = new JSONObject();
        try {

            object.put("requesttype","PNL");
            object.put("requestmodule","MobileApp");
            object.put("clientcode",clientCode);
            object.put("exchange","NSECAPITAL");
            object.put("financialyear",finanYr);
            object.put("fromdate",frmDate);
            object.put("todate",toDate);
            object.put("requeststatus",0);
            object.put("requestgetbyipdevice", StatMethod.getIMEIno(getActivity()));
            object.put("requestreceivedate","");
            object.put("requestcompleteddate","");
            object.put("emailsent","");
            object.put("filename","");
            object.put("mode",4);


        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }

        VolleyRequestJsonObject jsonObjReq = new VolleyRequestJsonObject
                (Request.Method.POST, url, object.toString(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if (response == null) return;

                            dialogLoad.dismiss();
                            String code = response.getString("Result");

                            String msg = response.getString("ResultData");

                            String msg2 = response.getString("ResultMessage");

                            // A Result containing "1" shows the confirmation popup. Otherwise the
                            // server's message is shown.
                            if (code.contains("1")) {
                                final Dialog dialog = new Dialog(getActivity());
                                dialog.setContentView(R.layout.email_popup);
                                Window window = dialog.getWindow();
                                window.setBackgroundDrawableResource(android.R.color.transparent);
                                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                dialog.setCancelable(true);
                                dialog.show();
                                TextView tvOk = (TextView) dialog.findViewById(R.id.tvok);
                                tvOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                            } else {
                                StatUI statUI = new StatUI(getActivity());
                                Dialog dialog = statUI.createOneBtnDialog(true, msg2);
                                dialog.show();
                            }


                        } catch (Exception e) {
                            dialogLoad.dismiss();
                            StatMethod.sendCrashlytics(e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dialogLoad.dismiss();
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Token", StatVar.bOfficeToken);
                params.put("userid", "30");
                params.put("password", "YOUR_PASSWORD");
                return params;
            }

        };
        addToRequestQueue(jsonObjReq);
    }


    /**
     * Fetches holdings grouped by scrip with a GET whose query string carries the client code. The
     * raw ResultData goes to LedgerScripWise as the "report" extra.
     */
    private void callScripWise() {

        dialogLoad = new StatUI(getActivity()).createLoadingDialog(getString(R.string.stdLoad),"");
        dialogLoad.show();
        if (getActivity() == null || !isVisible())
            return;


        final String clientCode = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref,
                StatVar.loginID_Pref);

        String url = Url.getBackOffice() + "ClientData.svc/GetScripWiseDataDetails?Clientcode="+clientCode;


        VolleyRequestJsonObject jsonObjReq = new VolleyRequestJsonObject
                (Request.Method.GET, url, "", new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // A null body returns without closing the loader.
                            if (response == null) return;

                            dialogLoad.dismiss();
                            String code = response.getString("Result");
                            String msg = response.getString("ResultData");
                            String msg2 = response.getString("ResultMessage");

                            // A ResultData of "null" means there are no holdings. The server's
                            // message is shown and no screen opens.
                            if (msg.equalsIgnoreCase("null")) {
                                StatUI statUI = new StatUI(getActivity());
                                Dialog dialog = statUI.createOneBtnDialog(true, msg2);
                                dialog.show();
                            } else {

                                // A separate activity is started rather than a fragment swap, so
                                // this form stays underneath it.
                                Intent i = new Intent(getActivity(), LedgerScripWise.class);
                                i.putExtra("report", msg);
                                startActivity(i);
                            }

                        } catch (Exception e) {
                            // Missing keys fall back to the generic no-data message and close the
                            // loader.
                            StatUI statUI = new StatUI(getActivity());
                            Dialog dialog = statUI.createOneBtnDialog(true,look_like);
                            dialog.show();
                            dialogLoad.dismiss();
                            StatMethod.sendCrashlytics(e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StatUI statUI = new StatUI(getActivity());
                Dialog dialog = statUI.createOneBtnDialog(true,look_like);
                dialog.show();
                dialogLoad.dismiss();
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Token",StatVar.bOfficeToken);
                params.put("userid","30");
                params.put("password","YOUR_PASSWORD");
                return params;
            }


        };
        addToRequestQueue(jsonObjReq);
    }

    /**
     * Account-wise counterpart of callScripWise: the same GET pattern against
     * GetAccountWiseDetails, opening LedgerAccScrip with the raw ResultData under "report".
     */
    private void callAccWise() {

        // Checked before the loader is created, so an early return here leaves no dialog on
        // screen.
        if (getActivity() == null || !isVisible())
            return;

        dialogLoad = new StatUI(getActivity()).createLoadingDialog(getString(R.string.stdLoad),"");
        dialogLoad.show();
        final String clientCode = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref,
                StatVar.loginID_Pref);

        String url = Url.getBackOffice() + "ClientData.svc/GetAccountWiseDetails?Clientcode="+clientCode;

        VolleyRequestJsonObject jsonObjReq = new VolleyRequestJsonObject
                (Request.Method.GET, url, "", new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if (response == null) return;

                            dialogLoad.dismiss();
                            String code = response.getString("Result");
                            String msg = response.getString("ResultData");
                            String msg2 = response.getString("ResultMessage");

                            // A ResultData of "null" shows the server's message instead of opening
                            // the account-wise screen.
                            if (msg.equalsIgnoreCase("null")) {
                                StatUI statUI = new StatUI(getActivity());
                                Dialog dialog = statUI.createOneBtnDialog(true, msg2);
                                dialog.show();
                            } else {
                                Intent i = new Intent(getActivity(), LedgerAccScrip.class);
                                i.putExtra("report", msg);
                                startActivity(i);
                            }

                        } catch (Exception e){
                            // Unreadable replies fall back to the generic no-data message and
                            // close the loader.
                            StatUI statUI = new StatUI(getActivity());
                            Dialog dialog = statUI.createOneBtnDialog(true,look_like);
                            dialog.show();
                            dialogLoad.dismiss();
                            StatMethod.sendCrashlytics(e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StatUI statUI = new StatUI(getActivity());
                Dialog dialog = statUI.createOneBtnDialog(true,look_like);
                dialog.show();
                dialogLoad.dismiss();
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Token", StatVar.bOfficeToken);
                params.put("userid", "30");
                params.put("password", "YOUR_PASSWORD");
                return params;
            }
        };
        addToRequestQueue(jsonObjReq);
    }

    /**
     * Every request goes through here, so each one carries TAG and lands on the queue held by the
     * application object. getActivity() must be non-null at call time.
     */
    private void addToRequestQueue(Request request) {
        request.setTag(TAG);
        ((MyApplication) getActivity().getApplication()).getQueue().add(request);
    }

    /**
     * Drops every queued or running request tagged with TAG. A failure, such as a null activity,
     * is reported instead of thrown.
     */
    private void cancelRequest() {
        try {
            ((MyApplication) getActivity().getApplication()).getQueue().cancelAll(TAG);
        } catch (Exception e) {
          StatMethod.sendCrashlytics(e);
        }
    }
}
