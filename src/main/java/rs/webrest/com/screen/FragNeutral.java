/*
 * Shows straddle rows from a strategy endpoint in a grid and a list, lets the user sort and
 * refresh them, and walks a chosen row through a two-leg buy order. Loading runs
 * callGetDataNeutral then callNeutral, whose Volley reply fills the shared list behind both
 * adapters; header taps reorder that list in place. Picking a row, by the "neutral" broadcast or a
 * grid double-tap, runs FetchOptnSym to look up callSymObj and putSymObj, then showOrderEntry
 * opens a form that three FetchLtp loops feed with quotes until it is dismissed. validate,
 * showPreviewDialog and createOrder then post one encrypted order per leg, and callOrder1 and
 * callOrder2 share check1 and orderno1 to build the result message. The single dialog field holds
 * whichever loading, form, preview or error dialog is current, and most steps dismiss it before
 * replacing it.
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import rs.webrest.com.adapter.ILBA_Neutral;
import rs.webrest.com.adapter.ILBA_NeutralList;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.custom.ColHeads;
import rs.webrest.com.custom.OnClickInterface;
import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.custom.SortArrayList;
import rs.webrest.com.getset.GetSetNeutral;
import rs.webrest.com.getset.GetSetSort;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.getset.GetSetTL;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyRequestJsonArray;
import rs.webrest.com.global.VolleyStringRequestJobject;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.FBEvents;
import rs.webrest.com.utility.JsonReader;
import rs.webrest.com.utility.RequestHeader;

/**
 * Serves as the swipe-to-refresh listener (onRefresh) and as the column-header callback
 * (onColClick) passed to ColHeads in init.
 */
public class FragNeutral extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnClickInterface {
    /**
     * Passed as the first argument to RequestHeader.createRequestHeader when the row list is
     * requested.
     */
    private int requestCodeN = 113;

    private SwipeRefreshLayout swipeView;
    private RequestQueue queue;

    private ViewSwitcher viewSwitchGrid, viewSwitchList;
    private TextView tvLoadGrid, tvLoadList;

    private ArrayList<GetSetNeutral> list;
    private GridView gridView;
    private ListView listView;
    private ILBA_Neutral adapterGrid;
    private ILBA_NeutralList adapterList;
    private ImageSwitcher imageSwitchNeutral;

    private String TAG = "screen.FragNeutral";
    /**
     * Holds only the leg 2 result dialogs, so their dismiss listeners, which navigate away, stay
     * separate from the shared dialog field.
     */
    private Dialog dialogResult;
    /**
     * Both are reset to null and then filled from the first symbol-search match on each
     * FetchOptnSym run. The form, the quote polling, the lot-size and tick-size checks and the
     * order payloads all read them afterwards.
     */
    GetSetSymbol callSymObj;
    GetSetSymbol putSymObj;
    /**
     * Assigned in showOrderEntry from the current form and written only by updateLtp, on the UI
     * thread, with quotes from FetchLtp.
     */
    TextView tvSpot, tvLtp1, tvLtp2;
    private int myColor = Color.parseColor("#ee8b0a");
    /**
     * One executor per open form. createThreadSvc replaces it and killThreadSvc shuts it down,
     * which interrupts the polling loops.
     */
    private ScheduledExecutorService tlThreadSvc;

    /**
     * Opens the order flow for a row when an adapter broadcasts the "neutral" action. It is
     * registered in onResume and unregistered in onPause, so it only reacts while the fragment is
     * resumed.
     */
    private BroadcastReceiver ListOnClick = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("neutral")) {
                // A user type of "G", compared case-insensitively, only gets the guest login
                // dialog and never reaches the order flow.
                if (StatVar.userType.equalsIgnoreCase("G"))
                    new StatUI(getActivity()).showGuestLoginDialog();
                else {
                    // A missing "pos" extra yields -1 and is ignored. Any other value indexes the
                    // current list, so it must match the adapter's row order, which sorting
                    // changes in place.
                    int pos = intent.getIntExtra("pos", -1);
                    if (pos != -1) {
                        // Remembered so that createThreadSvc can read the underlying security ID
                        // and the preview's back button can restart the flow for the same row.
                        selectedObj = list.get(pos);
                        new FetchOptnSym(selectedObj).execute();
                    }
                }
            }
        }
    };
    /**
     * check1 is true only after leg 1's order reply came back "Ok", and orderno1 then holds its
     * order number. createOrder resets both before sending, and callOrder2 reads them to build the
     * combined message.
     */
    private boolean check1 = false;
    private String orderno1 = "";
    /**
     * Locale.US makes the decimal separator a dot, which getPrice relies on when it parses this
     * formatter's output back with Double.valueOf.
     */
    DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The views are looked up later through the activity in init,
        // not through this returned view.
        return inflater.inflate(R.layout.neutral, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The info button belongs to the activity and outlives this view, so its click listener
        // from init is cleared and the button is hidden when the fragment's view goes away.
        getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(null);
        getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TextView) getActivity().findViewById(R.id.tvTitleMH)).setText(getString(R.string.neutral_long_straddle));
        FBEvents.stratScans(getActivity(), "Neutral");
        init();
    }

    private void init() {
        // Returns early when detached, since every following line dereferences the host activity.
        if (getActivity() == null)
            return;

        Activity context = getActivity();

        // Adjusts the activity's shared header for this screen: only the back button stays
        // visible.
        getActivity().findViewById(R.id.rlNotification).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);
        getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ivBackMH).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);

        getActivity().findViewById(R.id.ivBackMH).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        // The help text comes from a string resource and is shown through StatMethod.showHelp.
        getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nLStr = getString(R.string.help_neutral);
                StatMethod.showHelp(getActivity(), nLStr);
            }
        });

        // Passing this makes ColHeads report header taps to onColClick. Index 3 gets no label, and
        // only columns 0 to 2 are sortable there.
        ColHeads colHead = new ColHeads(context.findViewById(R.id.colHeadN), -1, this);
        colHead.setHeaderText(0, getString(R.string.contract));
        colHead.setHeaderText(1, getString(R.string.min_swing));
        colHead.setHeaderText(2, getString(R.string.call_ltp));
        colHead.setHeaderText(4, getString(R.string.underlying_ltp));
        colHead.setHeaderText(5, getString(R.string.put_ltp));

        colHead.setRatio(3, 4, 3);

        imageSwitchNeutral = (ImageSwitcher) context.findViewById(R.id.imageSwitchNeutral);
        viewSwitchGrid = (ViewSwitcher) context.findViewById(R.id.viewSwitchNeu);
        viewSwitchList = (ViewSwitcher) context.findViewById(R.id.viewSwitchListN);
        tvLoadGrid = (TextView) context.findViewById(R.id.tvLoadNeu);
        tvLoadList = (TextView) context.findViewById(R.id.tvLoadListN);

        gridView = (GridView) context.findViewById(R.id.gridStrategy);
        listView = (ListView) context.findViewById(R.id.listN);

        // The swipe layout is optional in the layout, so refresh is wired only when it exists, and
        // onRefresh assumes it was found.
        swipeView = (android.support.v4.widget.SwipeRefreshLayout) context.findViewById(R.id.swipe_viewNeutral);
        if (swipeView != null) {
            swipeView.setColorSchemeColors(myColor);
            swipeView.setOnRefreshListener(this);
        }

        // Starts the first load immediately. The loading text is set before the request is queued.
        callGetDataNeutral();

        // Child 0 shows the column headers and the list; child 1 hides both. The grid is left
        // untouched either way.
        imageSwitchNeutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageSwitchNeutral.getDisplayedChild() == 0) {
                    imageSwitchNeutral.setDisplayedChild(1);
                    getActivity().findViewById(R.id.colHeadN).setVisibility(View.GONE);
                    getActivity().findViewById(R.id.viewSwitchListN).setVisibility(View.GONE);
                } else {
                    imageSwitchNeutral.setDisplayedChild(0);
                    getActivity().findViewById(R.id.colHeadN).setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.viewSwitchListN).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * createRequestHeader returns the URL in slot 0 and the POST body in slot 1, which callNeutral
     * takes in that order.
     */
    private void callGetDataNeutral() {
        String[] postData = new RequestHeader().createRequestHeader(requestCodeN, "",
                Url.getStrategy());

        callNeutral(postData[0], postData[1]);
    }

    /**
     * Puts both switchers on their loading child, then posts a Volley request that expects a JSON
     * array. The reply either fills both adapters from one parsed list or swaps the loading text
     * for a no-data or error message.
     */
    private void callNeutral(String url, String data) {
        if (getActivity() == null)
            return;
        // Child 0 of each switcher is the status text and child 1 is the content. Every outcome
        // below sets one of these two.
        tvLoadGrid.setText(getString(R.string.stdLoad));
        viewSwitchGrid.setDisplayedChild(0);
        tvLoadList.setText(getString(R.string.stdLoad));
        viewSwitchList.setDisplayedChild(0);


        VolleyRequestJsonArray getDataReq = new VolleyRequestJsonArray(
                Request.Method.POST,
                url,
                data,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        // A reply that lands after the fragment was detached or hidden is dropped,
                        // because it would touch views that are no longer shown.
                        if (getActivity() == null)
                            return;
                        if (!isVisible())
                            return;

                        if (response.toString() == null) {
                            tvLoadGrid.setText(getString(R.string.looks_like_no_data));
                            viewSwitchGrid.setDisplayedChild(0);
                            tvLoadList.setText(getString(R.string.looks_like_no_data));
                            viewSwitchList.setDisplayedChild(0);
                        } else {
                            // Parsed rows replace the list field, so the receiver, double-tap and
                            // sort handlers all work on this new list from now on.
                            list = new JsonReader().fetchNeutral(response.toString());

                            // A null or empty parse result shows the no-data text in both views
                            // instead of an empty adapter.
                            if (list == null || list.size() == 0) {
                                tvLoadGrid.setText(getString(R.string.looks_like_no_data));
                                viewSwitchGrid.setDisplayedChild(0);
                                tvLoadList.setText(getString(R.string.looks_like_no_data));
                                viewSwitchList.setDisplayedChild(0);
                            } else {
                                // Both adapters are built on the same list object, and fresh
                                // adapters replace any earlier ones on each reload.
                                adapterGrid = new ILBA_Neutral(getActivity(), list);
                                gridView.setAdapter(adapterGrid);
                                viewSwitchGrid.setDisplayedChild(1);

                                adapterList = new ILBA_NeutralList(getActivity(), list, listView);
                                listView.setAdapter(adapterList);
                                viewSwitchList.setDisplayedChild(1);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null)
                            return;
                        if (!isVisible())
                            return;
                        // Any Volley error, network or parse, only shows the standard error text,
                        // with no retry.
                        tvLoadGrid.setText(getString(R.string.stdErrMsg));
                        viewSwitchGrid.setDisplayedChild(0);
                        tvLoadList.setText(getString(R.string.stdErrMsg));
                        viewSwitchList.setDisplayedChild(0);
                    }
                });

        addToRequestQueue(getDataReq);
    }

    /**
     * Every request goes to the application-wide queue with the same tag, so they can be cancelled
     * as a group through the queue. It needs an attached activity to reach the application.
     */
    private void addToRequestQueue(Request<?> req) {
        req.setTag("FragNeutral");
        ((MyApplication) getActivity().getApplication()).getQueue().add(req);
    }

    /**
     * Waits one second on the swipe view, stops the spinner and reloads only if the fragment is
     * still attached and visible. The spinner stops even when no reload happens.
     */
    @Override
    public void onRefresh() {
        swipeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeView.setRefreshing(false);
                if (getActivity() == null)
                    return;
                if (!isVisible())
                    return;
                callGetDataNeutral();
            }
        }, 1000);
    }

    /**
     * isAscending maps to mode 0 and descending to mode 1. Columns 0, 1 and 2 sort by symbol name,
     * min swing and call LTP; other columns do nothing.
     */
    @Override
    public void onColClick(int col_no, boolean isAscending) {
        switch (col_no) {
            case 0:
                if (isAscending) {
                    sortSym(0);
                } else {
                    sortSym(1);
                }
                break;
            case 1:
                if (isAscending) {
                    sortMinSwing(0);
                } else {
                    sortMinSwing(1);
                }
                break;
            case 2:
                if (isAscending) {
                    sortCall(0);
                } else {
                    sortCall(1);
                }
                break;
        }
    }

    /**
     * Builds one sort item per row holding the symbol name and the row's current index, sorts them
     * with key 0 and then rebuilds the list in that index order. For names [B, A, C] at 0, 1, 2,
     * ascending gives indexes 1, 0, 2 and so rows A, B, C.
     */
    private void sortSym(int i) {
        if (list != null) {
            SortArrayList sorter = new SortArrayList();
            GetSetNeutral obj;
            for (int a = 0; a < list.size(); a++) {
                obj = list.get(a);
                GetSetSort item = new GetSetSort();
                item.setName(obj.getSymbolName());
                item.setIndex(a);
                sorter.add(item);
            }
            // Mode 0 sorts ascending and mode 1 descending. Any other value leaves the sorter in
            // insertion order, so the list keeps its order.
            if (i == 0) {
                sorter = sorter.sort(0, true);
            } else if (i == 1) {
                sorter = sorter.sort(0, false);
            }

            // The rows are copied through the sorted indexes into a temporary list first, because
            // list.get still needs the old order while the new one is being built.
            ArrayList<GetSetNeutral> tmpList = new ArrayList<>();
            for (int a = 0; a < sorter.size(); a++) {
                tmpList.add(list.get(sorter.get(a).getIndex()));
            }
            // The same list object is refilled instead of replaced, so every holder of this
            // reference sees the new order.
            list.clear();
            list.addAll(tmpList);
            notifyAdapter();
        }
    }

    /**
     * Same index-reorder scheme as sortSym, but each item carries the row's min swing as a double
     * and is sorted with key 1.
     */
    private void sortMinSwing(int i) {
        if (list != null) {
            SortArrayList sorter = new SortArrayList();
            GetSetNeutral obj;
            for (int a = 0; a < list.size(); a++) {
                obj = list.get(a);
                GetSetSort item = new GetSetSort();
                item.setdValue(obj.getMinSwing());
                item.setIndex(a);
                sorter.add(item);
            }
            if (i == 0) {
                sorter = sorter.sort(1, true);
            } else if (i == 1) {
                sorter = sorter.sort(1, false);
            }

            ArrayList<GetSetNeutral> tmpList = new ArrayList<>();
            for (int a = 0; a < sorter.size(); a++) {
                tmpList.add(list.get(sorter.get(a).getIndex()));
            }
            list.clear();
            list.addAll(tmpList);
            notifyAdapter();
        }
    }

    /**
     * Same index-reorder scheme, sorting on each row's call LTP with key 1.
     */
    private void sortCall(int i) {
        if (list != null) {
            SortArrayList sorter = new SortArrayList();
            GetSetNeutral obj;
            for (int a = 0; a < list.size(); a++) {
                obj = list.get(a);
                GetSetSort item = new GetSetSort();
                item.setdValue(obj.getCallLtp());
                item.setIndex(a);
                sorter.add(item);
            }
            if (i == 0) {
                sorter = sorter.sort(1, true);
            } else if (i == 1) {
                sorter = sorter.sort(1, false);
            }

            ArrayList<GetSetNeutral> tmpList = new ArrayList<>();
            for (int a = 0; a < sorter.size(); a++) {
                tmpList.add(list.get(sorter.get(a).getIndex()));
            }
            list.clear();
            list.addAll(tmpList);
            notifyAdapter();
        }
    }

    /**
     * Builds the list adapter on first use, otherwise hands it the reordered list. The grid only
     * has its views redrawn, and only once its adapter exists.
     */
    private void notifyAdapter() {
        if (adapterList == null) {
            adapterList = new ILBA_NeutralList(getActivity(), list, listView);
            listView.setAdapter(adapterList);
        } else {
            adapterList.datasetChange(list);
        }
        if (adapterGrid != null)
            gridView.invalidateViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws when the receiver is not registered, for example if
            // registration in onResume failed, so the exception is swallowed here.
            getActivity().unregisterReceiver(ListOnClick);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Registration failures are reported through StatMethod.sendCrashlytics instead of
            // crashing the resume.
            StatMethod.registerAppReceiver(getActivity(), ListOnClick, new IntentFilter("neutral"));
        } catch (Exception ex) {
            StatMethod.sendCrashlytics(ex);
        }
    }

    /**
     * Shared by the loading, order form, preview and error dialogs. Each step reads it to dismiss
     * whatever is current, so it must be non-null when showOrderEntry, showPreviewDialog and the
     * order reply handlers run.
     */
    Dialog dialog;
    private GetSetNeutral selectedObj;

    /**
     * Dismisses the loading dialog left by FetchOptnSym, then builds the straddle form with leg 1
     * from callSymObj and leg 2 from putSymObj. It starts quote polling after the form is shown,
     * and the form's dismiss listener stops it.
     */
    private void showOrderEntry(GetSetNeutral obj) {

        dialog.dismiss();
        // Either lookup can stay null when its symbol-detail response was empty, and then only an
        // error dialog is shown.
        if (callSymObj == null || putSymObj == null) {
            dialog = new StatUI(getActivity()).createOneBtnDialog(true, "Error fetching data! Please try again");
            dialog.show();
            return;
        }

        // This local formatter shadows the field of the same name, with the same pattern and
        // locale.
        final DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));

        dialog = new android.app.Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.two_leg_order_entry1);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The close icon dismisses the form, which fires the dismiss listener below and stops
        // polling, and then clears the shared field.
        dialog.findViewById(R.id.ivCloseTLO).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog = null;
            }
        });
        // The second leg is styled green and labelled "Buy". Leg 1's symbol is shown as plain text
        // with its spinner hidden.
        dialog.findViewById(R.id.llLeg2TLO).setBackgroundResource(R.drawable.rounded_rectangle_green);
        ((TextView) dialog.findViewById(R.id.tvTitleTLO)).setText("Straddle");
        TextView tvAction = (TextView) dialog.findViewById(R.id.tvAction2TLO);
        tvAction.setText("Buy");
        tvAction.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
        dialog.findViewById(R.id.spSymbol1TLO).setVisibility(View.GONE);
        TextView tvSym1 = (TextView) dialog.findViewById(R.id.tvSymbol1TLO);
        tvSym1.setVisibility(View.VISIBLE);
        tvSym1.setText(callSymObj.getSymShort());
        ((TextView) dialog.findViewById(R.id.tvSymbol2TLO)).setText(putSymObj.getSymShort());

        // Both price fields start with the row's own call and put LTPs. The first live quote per
        // leg overwrites them in FetchLtp.
        final EditText etPrc1 = (EditText) dialog.findViewById(R.id.etPriceL1TLO);
        etPrc1.setText(df.format(obj.getCallLtp()));
        final EditText etPrc2 = (EditText) dialog.findViewById(R.id.etPriceL2TLO);
        etPrc2.setText(df.format(obj.getPutLtp()));

        ((TextView) dialog.findViewById(R.id.tvLTPL2_LTO)).setText(df.format(obj.getPutLtp()));
        ((TextView) dialog.findViewById(R.id.tvLTPL1_LTO)).setText(df.format(obj.getCallLtp()));

        // Leg 1's quantity starts at putSymObj's lot size and leg 2's at callSymObj's. validate
        // later checks leg 1 against putSymObj and leg 2 against callSymObj.
        final EditText etQty1 = (EditText) dialog.findViewById(R.id.etQty1TLO);
        etQty1.setText(putSymObj.getLotSize() + "");
        final EditText etQty2 = (EditText) dialog.findViewById(R.id.etQtyL2TLO);
        etQty2.setText(callSymObj.getLotSize() + "");

        // Typing is disabled, so quantity changes come from the plus and minus handlers in
        // OnSignClick, which keep both legs equal.
        etQty1.setEnabled(false);
        etQty2.setEnabled(false);

        Spinner spOrdTypeLeg1 = (Spinner) dialog.findViewById(R.id.spOrdTypeLeg1TLO);
        ArrayAdapter<CharSequence> adapterLimitMkt = ArrayAdapter.createFromResource(getActivity(), R.array.ordTypeLO, R.layout.sp_tl_order);
        adapterLimitMkt.setDropDownViewResource(R.layout.splist_tlorder1);
        spOrdTypeLeg1.setAdapter(adapterLimitMkt);
        // The tag stores the selected position and starts at 0, so validate can read the order
        // type without querying the spinner.
        spOrdTypeLeg1.setTag(0);
        spOrdTypeLeg1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 enables the price field and its step buttons. Position 1 clears and
                // disables them, and validate then sends "Market" instead of a price.
                switch (position) {
                    case 0:
                        dialog.findViewById(R.id.etPriceL1TLO).setEnabled(true);
                        dialog.findViewById(R.id.negPrc1TLO).setEnabled(true);
                        dialog.findViewById(R.id.posPrc1TLO).setEnabled(true);
                        break;
                    case 1:
                        ((EditText) dialog.findViewById(R.id.etPriceL1TLO)).setText("");
                        dialog.findViewById(R.id.etPriceL1TLO).setEnabled(false);
                        dialog.findViewById(R.id.negPrc1TLO).setEnabled(false);
                        dialog.findViewById(R.id.posPrc1TLO).setEnabled(false);
                        break;
                }
                parent.setTag(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Both spinners share one adapter instance, which only supplies the same items.
        Spinner spOrdTypeLeg2 = (Spinner) dialog.findViewById(R.id.spOrdTypeLeg2TLO);
        spOrdTypeLeg2.setAdapter(adapterLimitMkt);
        spOrdTypeLeg2.setTag(0);
        spOrdTypeLeg2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        dialog.findViewById(R.id.etPriceL2TLO).setEnabled(true);
                        dialog.findViewById(R.id.negPrc2TLO).setEnabled(true);
                        dialog.findViewById(R.id.posPrc2TLO).setEnabled(true);
                        break;
                    case 1:
                        ((EditText) dialog.findViewById(R.id.etPriceL2TLO)).setText("");
                        dialog.findViewById(R.id.etPriceL2TLO).setEnabled(false);
                        dialog.findViewById(R.id.negPrc2TLO).setEnabled(false);
                        dialog.findViewById(R.id.posPrc2TLO).setEnabled(false);
                        break;
                }
                parent.setTag(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Captured after the form is built so that updateLtp writes into this form's views. They
        // are replaced the next time the form opens.
        tvSpot = (TextView) dialog.findViewById(R.id.tvSpotPrcTLO);
        tvLtp1 = (TextView) dialog.findViewById(R.id.tvLTPL1_LTO);
        tvLtp2 = (TextView) dialog.findViewById(R.id.tvLTPL2_LTO);

        // On losing focus, each quantity is copied to the other leg so both legs keep the same
        // size.
        etQty1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String qty = etQty1.getText().toString().trim();
                    etQty2.setText(qty);
                }
            }
        });
        etQty2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String qty = etQty2.getText().toString().trim();
                    etQty1.setText(qty);
                }
            }
        });

        // One handler serves all eight step buttons and tells them apart by view ID.
        OnSignClick onSignClick = new OnSignClick(etQty1, etPrc1, etQty2, etPrc2);
        dialog.findViewById(R.id.negQty1TLO).setOnClickListener(onSignClick);
        dialog.findViewById(R.id.posQty1TLO).setOnClickListener(onSignClick);
        dialog.findViewById(R.id.negPrc1TLO).setOnClickListener(onSignClick);
        dialog.findViewById(R.id.posPrc1TLO).setOnClickListener(onSignClick);
        dialog.findViewById(R.id.negQty2TLO).setOnClickListener(onSignClick);
        dialog.findViewById(R.id.posQty2TLO).setOnClickListener(onSignClick);
        dialog.findViewById(R.id.negPrc2TLO).setOnClickListener(onSignClick);
        dialog.findViewById(R.id.posPrc2TLO).setOnClickListener(onSignClick);

        // Submit only validates. Orders are sent later, from the preview's confirm button.
        dialog.findViewById(R.id.btnSubmitTLO).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validate();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // Every way the form can close, including back, outside touch and the close icon, stops
        // the quote threads here.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                killThreadSvc();
            }
        });
        dialog.show();

        // Polling starts after show so that the first quote can find the price fields in the
        // displayed form.
        createThreadSvc();
    }

    /**
     * Builds quote-request parameters for three securities: the call leg, the put leg, and the
     * row's underlying on segment "E" of the put leg's exchange. Each gets its own FetchLtp loop
     * on a new three-thread executor.
     */
    private void createThreadSvc() {
        ESI_Master esi = new ESI_Master();
        String exch = callSymObj.getExch();
        String seg = callSymObj.getSeg();
        String secID = callSymObj.getSecID();
        int exchID = esi.getExchID(exch);
        int segID = esi.getSegID(exch, seg);
        JSONArray arrSecId = new JSONArray();
        arrSecId.put(secID);
        String[] strArr = StatMethod.fetchTlParams(exchID, segID, arrSecId);
        // The which argument is 1 for the call leg, 2 for the put leg and 0 for the spot, and
        // updateLtp uses it to choose the view.
        FetchLtp fetchCall = new FetchLtp(exch, seg, secID, 1, strArr);

        String exch1 = putSymObj.getExch();
        String seg1 = putSymObj.getSeg();
        String secID1 = putSymObj.getSecID();
        int exchID1 = esi.getExchID(exch1);
        int segID1 = esi.getSegID(exch1, seg1);
        JSONArray arrSecId1 = new JSONArray();
        arrSecId1.put(secID1);
        String[] strArr1 = StatMethod.fetchTlParams(exchID1, segID1, arrSecId1);
        FetchLtp fetchPut = new FetchLtp(exch1, seg1, secID1, 2, strArr1);

        // The spot quote uses the fixed segment "E" with selectedObj's underlying security ID, so
        // selectedObj must be set before the form opens.
        String seg2 = "E";
        String secID2 = selectedObj.getUnderlyingSecID();
        int exchID2 = esi.getExchID(exch1);
        int segID2 = esi.getSegID(exch1, seg2);
        JSONArray arrSecId2 = new JSONArray();
        arrSecId2.put(secID2);
        String[] strArr2 = StatMethod.fetchTlParams(exchID2, segID2, arrSecId2);
        FetchLtp fetchSpot = new FetchLtp(exch1, seg2, secID2, 0, strArr2);

        // Any executor left from a previous form is interrupted first so that old loops stop
        // writing into the new form.
        if (tlThreadSvc != null) {
            tlThreadSvc.shutdownNow();
        }
        // Three core threads let all three endless loops run at once. With fewer threads, a loop
        // would wait until another one ended.
        tlThreadSvc = new ScheduledThreadPoolExecutor(3);
        tlThreadSvc.submit(fetchPut);
        tlThreadSvc.submit(fetchCall);
        tlThreadSvc.submit(fetchSpot);
    }

    /**
     * shutdownNow interrupts the running loops. A null executor, meaning no form was ever opened,
     * is skipped.
     */
    private void killThreadSvc() {
        if (tlThreadSvc != null) {
            tlThreadSvc.shutdownNow();
        }
    }

    /**
     * Runs on a pool thread rather than as its own thread. It repeatedly posts a quote request,
     * then updates the form on the UI thread, until that pool thread is interrupted.
     */
    private class FetchLtp extends Thread {
        String exch = "";
        String seg = "";
        String secID = "";
        /**
         * Only the first quote that gets past the segment updates also prefills the price field.
         * It is read and cleared on the UI thread.
         */
        boolean isFirst = true;
        int which = 1;
        String[] ltpParams;
        HashMap<String, GetSetTL> map;

        public FetchLtp(String exch, String seg, String secID, int which, String[] ltpParams) {
            this.exch = exch;
            this.seg = seg;
            this.secID = secID;
            this.which = which;
            this.ltpParams = ltpParams;
        }

        @Override
        public void run() {
            super.run();
            try {
                // Checks the pool thread's interrupt flag, which shutdownNow sets. An interrupt
                // during the sleep below ends the loop by exception instead.
                while (!Thread.currentThread().isInterrupted()) {
                    Log.e(TAG, "FetchLtp======" + exch + "====" + seg);
                    HttpFetch fetch = new HttpFetch();
                    // ltpParams comes from StatMethod.fetchTlParams, with the URL in slot 0 and
                    // the body in slot 1.
                    String response = fetch.postJsonUrlI(ltpParams[0], ltpParams[1]);
                    // A null or empty quote response skips this round, and the feed is polled
                    // again after the wait below.
                    if (response != null && !response.equals("")) {
                        // The parsed quotes are keyed by security ID and stored in a field that
                        // the UI runnable reads later.
                        map = new JsonReader().readTl(response, seg);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty or unparsable quote batch changes nothing on screen.
                                if (map == null || map.size() == 0) {

                                } else {
                                    try {
                                        // If the map lacks this security ID, entry is null and the
                                        // exception goes to the catch below, so the form just
                                        // keeps its old values.
                                        GetSetTL entry = map.get(secID);
                                        // Only segment codes "E" and "D" update a view: "E" always
                                        // writes the spot, and "D" writes leg 1 or leg 2 by which.
                                        // Any other segment code changes no view.
                                        switch (seg) {
                                            case "E":
                                                updateLtp(0, entry.getLtp());
                                                break;
                                            case "D":
                                                if (which == 1 || which == 2) {
                                                    updateLtp(which, entry.getLtp());
                                                }
                                                break;
                                        }

                                        // The first quote for an option leg also prefills its price field
                                        if (isFirst) {
                                            if (seg.equals("D")) {
                                                if (which == 1) {
                                                    ((EditText) dialog.findViewById(R.id.etPriceL1TLO)).setText(entry.getLtp());
                                                } else if (which == 2) {
                                                    ((EditText) dialog.findViewById(R.id.etPriceL2TLO)).setText(entry.getLtp());
                                                }
                                            }
                                            // Cleared even for the spot loop, so each loop
                                            // attempts the prefill at most once.
                                            isFirst = false;
                                        }
                                    } catch (Exception ex) {
                                        StatMethod.sendCrashlytics(ex);
                                    }
                                }
                            }
                        });
                    }
                    // Waits StatVar.sleeper plus 2000 ms in 500 ms steps. With sleeper at 3000, it
                    // runs ten sleeps, about 5000 ms, before the next request.
                    for (int a = 0; a < (StatVar.sleeper + 2000); ) {
                        Thread.sleep(500);
                        a = a + 500;
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt from shutdownNow lands here and ends the loop. Any other exception
                // also ends polling for this security until the form is reopened.
                Log.e(TAG, e.toString());
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }
    }

    /**
     * Steps quantities by the leg's lot size and prices by the leg's tick size. Every quantity
     * change is copied to the other leg, and prices are snapped onto the tick grid through
     * getPrice before stepping.
     */
    private class OnSignClick implements View.OnClickListener {
        EditText etPrc1, etPrc2;
        EditText etQty1, etQty2;
        DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));

        public OnSignClick(EditText etQty1, EditText etPrc1, EditText etQty2, EditText etPrc2) {
            this.etQty1 = etQty1;
            this.etPrc1 = etPrc1;
            this.etPrc2 = etPrc2;
            this.etQty2 = etQty2;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.negQty1TLO: {
                    String qty = etQty1.getText().toString().trim();
                    // When leg 1 already equals the lot size, the click does nothing, so the minus
                    // button cannot go below one lot.
                    if (qty.equalsIgnoreCase("" + putSymObj.getLotSize()))
                        return;
                    // An empty field counts as 0. Non-numeric text would throw here, which the
                    // disabled quantity fields prevent.
                    long bQty = qty.equals("") ? 0 : Long.parseLong(qty);
                    long fQty = bQty - putSymObj.getLotSize();
                    // A result of zero or less snaps back to one lot. With a lot size of 50, "150"
                    // becomes 100 and "30" becomes 50.
                    if (fQty <= 0)
                        fQty = putSymObj.getLotSize();
                    etQty1.setText("" + (fQty));
                    etQty1.setSelection(etQty1.length());
                    // The new quantity is copied to the other leg so both legs keep the same size.
                    etQty2.setText("" + (fQty));
                    break;
                }
                // Returns early when leg 2 is exactly one lot of callSymObj. Otherwise it
                // subtracts one lot and floors at 0, so with a lot size of 50, "20" becomes 0.
                case R.id.negQty2TLO: {
                    String qty = etQty2.getText().toString().trim();
                    if (qty.equalsIgnoreCase("" + callSymObj.getLotSize()))
                        return;
                    long bQty = qty.equals("") ? 0 : Long.parseLong(qty);
                    long fQty = bQty - callSymObj.getLotSize();
                    if (fQty < 0)
                        fQty = 0;
                    etQty2.setText("" + (fQty));
                    etQty2.setSelection(etQty2.length());
                    etQty1.setText("" + (fQty));
                    break;
                }
                // Adds one lot of putSymObj to leg 1 and mirrors it, so with a lot size of 50,
                // "100" becomes 150 on both legs.
                case R.id.posQty1TLO: {
                    String qty = etQty1.getText().toString().trim();
                    long bQty = qty.equals("") ? 0 : Long.parseLong(qty);
                    long fQty = bQty + putSymObj.getLotSize();
                    if (fQty < 0)
                        fQty = 0;
                    etQty1.setText("" + (fQty));
                    etQty1.setSelection(etQty1.length());
                    etQty2.setText("" + (fQty));
                    break;
                }
                // Adds one lot of callSymObj to leg 2 and mirrors it to leg 1.
                case R.id.posQty2TLO: {
                    String qty = etQty2.getText().toString().trim();
                    long bQty = qty.equals("") ? 0 : Long.parseLong(qty);
                    long fQty = bQty + callSymObj.getLotSize();
                    if (fQty < 0)
                        fQty = 0;
                    etQty2.setText("" + (fQty));
                    etQty2.setSelection(etQty2.length());
                    etQty1.setText("" + (fQty));
                    break;
                }
                // Leg 1's price steps use putSymObj's tick size.
                case R.id.negPrc1TLO:

                    String price = etPrc1.getText().toString().trim();
                    double bPrice = 0;
                    // Unparsable text is reset to "0", and bPrice stays 0, so the step below goes
                    // negative and the field ends at "0".
                    if (!price.equals("")) {
                        try {
                            bPrice = Double.parseDouble(price);
                        } catch (Exception ex) {
                            etPrc1.setText("0");
                            StatMethod.sendCrashlytics(ex);
                        }
                    }
                    // Snaps the price down to the tick grid, then removes one tick. With a tick of
                    // 0.05, 10.07 snaps to 10.05 and becomes 10.00.
                    double _fPrice = getPrice(bPrice, putSymObj.getTickSize()) - putSymObj.getTickSize();
                    // A price that would drop below zero is set to "0" instead of being formatted
                    // as a negative.
                    if (_fPrice < 0) {
                        etPrc1.setText("0");
                        return;
                    }
                    etPrc1.setText(df.format(_fPrice));
                    etPrc1.setSelection(etPrc1.length());

                    break;

                // Snaps and then adds one tick. With a tick of 0.05, 10.07 becomes 10.10; an empty
                // or unparsable field becomes 0.05.
                case R.id.posPrc1TLO:

                    String price1 = etPrc1.getText().toString().trim();
                    double bPrice1 = 0;
                    if (!price1.equals("")) {
                        try {
                            bPrice1 = Double.parseDouble(price1);
                        } catch (Exception ex) {
                            etPrc1.setText("0");
                            StatMethod.sendCrashlytics(ex);
                        }
                    }
                    double _fPrice1 = getPrice(bPrice1, putSymObj.getTickSize());
                    _fPrice1 += putSymObj.getTickSize();
                    etPrc1.setText(df.format(_fPrice1));
                    etPrc1.setSelection(etPrc1.length());
                    break;

                // Leg 2 steps with callSymObj's tick size, using the same snap-then-subtract rule
                // and zero floor as leg 1.
                case R.id.negPrc2TLO:
                    String price2 = etPrc2.getText().toString().trim();
                    double bPrice2 = 0;
                    if (!price2.equals("")) {
                        try {
                            bPrice2 = Double.parseDouble(price2);
                        } catch (Exception ex) {
                            etPrc2.setText("0");
                            StatMethod.sendCrashlytics(ex);
                        }
                    }
                    double fPrice2 = getPrice(bPrice2, callSymObj.getTickSize()) - callSymObj.getTickSize();
                    if (fPrice2 < 0) {
                        etPrc2.setText("0");
                        return;
                    }
                    etPrc2.setText(df.format(fPrice2));
                    etPrc2.setSelection(etPrc2.length());
                    break;

                // Leg 2 steps up one tick of callSymObj after snapping to the grid.
                case R.id.posPrc2TLO:

                    String price3 = etPrc2.getText().toString().trim();
                    double bPrice3 = 0;
                    if (!price3.equals("")) {
                        try {
                            bPrice3 = Double.parseDouble(price3);
                        } catch (Exception ex) {
                            etPrc2.setText("0");
                            StatMethod.sendCrashlytics(ex);
                        }
                    }
                    double fPrice3 = getPrice(bPrice3, callSymObj.getTickSize());
                    fPrice3 += callSymObj.getTickSize();
                    etPrc2.setText(df.format(fPrice3));
                    etPrc2.setSelection(etPrc2.length());
                    break;

            }
        }
    }

    // Rounds the price down to a multiple of the tick size when it is not already one
    private double getPrice(double price, double tickSize) {
        // Negative input is treated as 0, so the result is never negative.
        if (price < 0)
            price = 0;
        // The remainder off the tick grid. Multiplying by 100 and dividing by 100 leaves it
        // unchanged, so for 10.07 with a tick of 0.05 it is about 0.02.
        double fPrices = ((price % tickSize) * 100) / 100;

        // Formatting to two decimals absorbs floating-point noise. A price already on the grid can
        // leave a remainder like 0.04999… that formats to "0.05", equal to the tick, instead of 0.
        double testPrc = Double.valueOf(df.format(fPrices));

        // Rounds down only when the remainder is neither zero nor a whole tick. (int)(10.07 /
        // 0.05) is 201, so 10.07 becomes 201 × 0.05 = 10.05.
        if (testPrc != tickSize && testPrc != 0)
            price = ((int) (price / tickSize)) * (tickSize);

        return price;
    }

    /**
     * Shows a one-button message without replacing the shared dialog field, so the form stays
     * current behind it.
     */
    private Dialog showDialog(String msg) {
        Dialog dialog = new StatUI(getActivity()).createOneBtnDialog(true, msg);
        dialog.show();
        return dialog;
    }

    /**
     * Checks the form in order and stops at the first failure, focusing the offending field: both
     * quantities are non-empty and not "0" and are whole lots, then each leg with order type 0 has
     * a valid price. Only then does it open the preview.
     */
    private void validate() {
        FragmentActivity context = getActivity();

        EditText etQty1 = (EditText) dialog.findViewById(R.id.etQty1TLO);
        EditText etQty2 = (EditText) dialog.findViewById(R.id.etQtyL2TLO);
        EditText etPrc1 = (EditText) dialog.findViewById(R.id.etPriceL1TLO);
        EditText etPrc2 = (EditText) dialog.findViewById(R.id.etPriceL2TLO);

        String qty1 = etQty1.getText().toString().trim();
        String qty2 = etQty2.getText().toString().trim();

        // Only the literal texts "" and "0" are rejected here. Other zero values such as "00" pass
        // this check and the lot check below.
        if (qty1.equals("") || qty1.equals("0")) {
            showDialog("Quantity cannot be blank !");
            etQty1.requestFocus();
            return;
        }

        if (qty2.equals("") || qty2.equals("0")) {
            showDialog("Quantity cannot be blank !");
            etQty2.requestFocus();
            return;
        }

        // Leg 1 must be a whole number of putSymObj lots and leg 2 of callSymObj lots. With a lot
        // size of 50, 120 fails and 150 passes.
        if (Long.parseLong(qty1) % putSymObj.getLotSize() != 0) {
            showDialog("Quantity should be multiple of " + putSymObj.getLotSize() + " !");
            (etQty1).requestFocus();
            return;
        }

        if (Long.parseLong(qty2) % callSymObj.getLotSize() != 0) {
            showDialog("Quantity should be multiple of " + callSymObj.getLotSize() + " !");
            etQty2.requestFocus();
            return;
        }

        // Legs on order type 1 keep "Market", which createOrder turns into a market order with an
        // empty price.
        String prc1 = "Market";
        String prc2 = "Market";
        // Reads the position stored by the spinner listener. Only position 0 reads and checks the
        // entered price.
        int spPos = (int) dialog.findViewById(R.id.spOrdTypeLeg1TLO).getTag();
        switch (spPos) {
            case 0:
                prc1 = etPrc1.getText().toString().trim();
                double tickSize = putSymObj.getTickSize();
                String instType = putSymObj.getInst();
                // An empty, zero or null price is rejected before the tick-size check.
                if (StatMethod.isZeroBlankNull(prc1)) {
                    showDialog("Please enter valid price!");
                    etPrc1.requestFocus();
                    return;
                }
                // The decimal and tick check runs only when the tick size is positive. When it
                // fails, StatMethod.decimalCheck is handed the context, and this code only moves
                // the focus.
                if (tickSize > 0 && !StatMethod.decimalCheck(context, prc1, instType, tickSize, false)) {
                    etPrc1.requestFocus();
                    return;
                }

                break;
        }

        int spPos2 = (int) dialog.findViewById(R.id.spOrdTypeLeg2TLO).getTag();
        switch (spPos2) {
            case 0:
                prc2 = etPrc2.getText().toString().trim();
                double tickSize = callSymObj.getTickSize();
                String instType = callSymObj.getInst();
                if (StatMethod.isZeroBlankNull(prc2)) {
                    showDialog("Please enter valid price!");
                    etPrc2.requestFocus();
                    return;
                }
                if (tickSize > 0 && !StatMethod.decimalCheck(context, prc2, instType, tickSize, false)) {
                    etPrc2.requestFocus();
                    return;
                }

                break;
        }


        // Quantities and prices go forward as the validated strings, and "Market" stays a word
        // rather than a number.
        showPreviewDialog(qty1, prc1, qty2, prc2);

    }

    /**
     * Replaces the form with a read-only summary of both legs. Dismissing the form here fires its
     * dismiss listener, which stops quote polling before the preview appears.
     */
    private void showPreviewDialog(final String qty1, final String prc1, final String qty2, final String prc2) {
        FragmentActivity context = getActivity();
        dialog.dismiss();
        dialog = new android.app.Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.two_leg_order_preview);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Close drops the order. The next row selection starts the whole flow again.
        dialog.findViewById(R.id.ivCloseTLP).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog = null;
            }
        });
        // Back re-fetches both symbols for the same row and reopens a fresh form, so earlier edits
        // to price or quantity are not kept.
        dialog.findViewById(R.id.ivBackTLP).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog = null;
                new FetchOptnSym(selectedObj).execute();
            }
        });
        // The preview uses the same leg layout as the form: leg 1 is callSymObj and leg 2 is
        // putSymObj, styled green as a buy.
        dialog.findViewById(R.id.llLeg2TLP).setBackgroundResource(R.drawable.rounded_rectangle_green);
        ((TextView) dialog.findViewById(R.id.tvSymbol1LTP)).setText(callSymObj.getSymShort());
        ((TextView) dialog.findViewById(R.id.tvTitleTLP)).setText("Straddle");
        TextView tvAction = (TextView) dialog.findViewById(R.id.tvAction2TLP);
        tvAction.setText("Buy");
        tvAction.setTextColor(ContextCompat.getColor(context, R.color.green));

        ((TextView) dialog.findViewById(R.id.tvQtyL1_LTP)).setText(qty1);
        ((TextView) dialog.findViewById(R.id.tvPriceL1_LTP)).setText(prc1);
        ((TextView) dialog.findViewById(R.id.tvSymbol2LTP)).setText(putSymObj.getSymShort());
        ((TextView) dialog.findViewById(R.id.tvQtyL2_LTP)).setText(qty2);
        ((TextView) dialog.findViewById(R.id.tvPriceL2_LTP)).setText(prc2);

        // Confirm is the only path to createOrder, and the symbol objects passed are the ones
        // current when it is clicked.
        dialog.findViewById(R.id.btnConfirmLTP).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                createOrder(callSymObj, qty1, prc1, putSymObj, qty2, prc2);
            }
        });

        dialog.show();
    }

    /**
     * Shows a loading dialog, then builds, encrypts and sends two buy orders, leg 1 and leg 2, to
     * the same order URL one after the other. Each reply handler dismisses the loading dialog, and
     * callOrder2 shows the combined result.
     */
    private void createOrder(GetSetSymbol symbol1, String qty1, String prc1, GetSetSymbol symbol2, String qty2, String prc2) {
        // This loading dialog becomes the shared dialog that both order reply handlers dismiss.
        dialog = new StatUI(getActivity()).createLoadingDialog(getString(R.string.stdLoad), "");
        dialog.show();

        Activity context = getActivity();
        StatMethod.sendEvent(context, getString(R.string.bearish_covered_put), context.getString(R.string.trade));

        // Account ID, login ID and alias come from stored preferences. Each preference name also
        // serves as its own default value.
        String actID = StatMethod.getStrPref(context, StatVar.accountID_Pref, StatVar.accountID_Pref);
        String uID = StatMethod.getStrPref(context, StatVar.loginID_Pref, StatVar.loginID_Pref);
        String alias = StatMethod.getStrPref(context, StatVar.alias_pref, StatVar.alias_pref);


        // Segment "C" always goes to "CDS". Segment "E" keeps the symbol's exchange, and other
        // segments map an exchange starting with "N" to "NFO" and one starting with "B" to "BFO".
        // For example, "NSE" with segment "D" becomes "NFO".
        String exch1 = symbol1.getExch();
        String seg1 = symbol1.getSeg();
        if (seg1.equalsIgnoreCase("C"))
            exch1 = "CDS";
        else if (!seg1.equalsIgnoreCase("E")) {
            if (exch1.startsWith("N"))
                exch1 = "NFO";
            else if (exch1.startsWith("B"))
                exch1 = "BFO";
        }
        StatMethod.UTF_8(symbol1.getTradeSym());
        // Each leg is a buy ("B") with DAY retention. The other fixed fields below carry the same
        // values for both legs.
        String transType1 = "B";
        String retention = "DAY";
        String prc_1 = prc1;
        String tokenNo1 = symbol1.getSecID();

        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String entryDate1 = df.format(date);

        String actualPrice1 = prc_1;
        String prctyp_1 = "L";
        // "Market" in any letter case becomes price type "MARKET" with an empty Price. Any other
        // text is sent as a limit order, type "L", with that price.
        if (prc_1.equalsIgnoreCase("market")) {
            prctyp_1 = prc_1.toUpperCase();
            actualPrice1 = "";
        }
        // The code defaults to "100", becomes "88" for BSE and "010" for MCX, judged by symbol1's
        // raw exchange. Leg 2 reuses this value.
        String naic = "100";
        if (symbol1.getExch().equalsIgnoreCase("bse"))
            naic = "88";
        else if (symbol1.getExch().equalsIgnoreCase("mcx"))
            naic = "010";

        // The session ID from preferences is appended to the order path, and leg 2 posts to this
        // same URL.
        String order1 = Url.omneUrl("PlaceOrder?jsessionid=" + StatMethod.getStrPref(getActivity(), StatVar.encodedID_pref, StatVar.encodedID_pref));
        JSONObject jsonOrder = new JSONObject();
        try {
            jsonOrder.put("s_prdt_ali", alias);
            jsonOrder.put("uid", uID);
            jsonOrder.put("actid", actID);
            jsonOrder.put("exch", exch1);
            jsonOrder.put("Ttranstype", transType1);
            jsonOrder.put("Ret", retention);
            jsonOrder.put("prctyp", prctyp_1);
            jsonOrder.put("qty", qty1);
            jsonOrder.put("discqty", "0");
            jsonOrder.put("TokenNo", tokenNo1);
            jsonOrder.put("MktPro", "NA");
            jsonOrder.put("Price", actualPrice1);
            jsonOrder.put("TrigPrice", "0");
            jsonOrder.put("Pcode", "NRML");
            jsonOrder.put("DateDays", "NA");
            jsonOrder.put("AMO", "NO");
            jsonOrder.put("PosSquareFlg", "N");
            jsonOrder.put("Tsym", symbol1.getTradeSym());
            jsonOrder.put("naicCode", naic);
            jsonOrder.put("orderSource", "M");
            jsonOrder.put("userTag", "MOB");
        } catch (Exception ex) {
            StatMethod.sendCrashlytics(ex);
        }

        // The unencrypted order JSON is written to the error log before it is encrypted.
        Log.e(TAG, jsonOrder.toString());

        // The stored key goes out as jKey next to the encrypted JSON as jData. The same form is
        // used for leg 2.
        String key1 = StatMethod.getStrPref(getActivity(), StatVar.encodedKey_pref, StatVar.encodedKey_pref);
        String dataE1 = new RSACrypto().encryptDataWithKey(getActivity(), jsonOrder.toString());

        HashMap<String, String> params1 = new HashMap<>();
        params1.put("jKey", key1);
        params1.put("jData", dataE1);

        // Cleared before leg 1 is sent so that leg 2's handler never sees a result from an earlier
        // order.
        check1 = false;
        orderno1 = "";
        // Leg 1 is queued first, but both requests are asynchronous. Leg 2's message includes leg
        // 1's number only if leg 1's reply was handled first.
        callOrder1(order1, params1);


        // Leg 2's exchange is mapped with the same segment rules as leg 1.
        String exch2 = symbol2.getExch();
        String seg2 = symbol2.getSeg();
        if (seg2.equalsIgnoreCase("C"))
            exch2 = "CDS";
        else if (!seg2.equalsIgnoreCase("E")) {
            if (exch2.startsWith("N"))
                exch2 = "NFO";
            else if (exch2.startsWith("B"))
                exch2 = "BFO";
        }
        StatMethod.UTF_8(symbol2.getTradeSym());
        String transType2 = "B";
        String prc_2 = prc2;
        String tokenNo2 = symbol2.getSecID();

        String actualPrice2 = prc_2;
        String prctyp_2 = "L";
        if (prc_2.equalsIgnoreCase("market")) {
            prctyp_2 = prc_2.toUpperCase();
            actualPrice2 = "";
        }
        JSONObject jsonOrder2 = new JSONObject();
        try {
            jsonOrder2.put("s_prdt_ali", alias);
            jsonOrder2.put("uid", uID);
            jsonOrder2.put("actid", actID);
            jsonOrder2.put("exch", exch2);
            jsonOrder2.put("Ttranstype", transType2);
            jsonOrder2.put("Ret", retention);
            jsonOrder2.put("prctyp", prctyp_2);
            jsonOrder2.put("qty", qty2);
            jsonOrder2.put("discqty", "0");
            jsonOrder2.put("TokenNo", tokenNo2);
            jsonOrder2.put("MktPro", "NA");
            jsonOrder2.put("Price", actualPrice2);
            jsonOrder2.put("TrigPrice", "0");
            jsonOrder2.put("Pcode", "NRML");
            jsonOrder2.put("DateDays", "NA");
            jsonOrder2.put("AMO", "NO");
            jsonOrder2.put("PosSquareFlg", "N");
            jsonOrder2.put("Tsym", symbol2.getTradeSym());
            jsonOrder2.put("naicCode", naic);
            jsonOrder2.put("orderSource", "M");
            jsonOrder2.put("userTag", "MOB");
        } catch (Exception ex) {
            StatMethod.sendCrashlytics(ex);
        }

        Log.e(TAG, jsonOrder2.toString());

        String key2 = StatMethod.getStrPref(getActivity(), StatVar.encodedKey_pref, StatVar.encodedKey_pref);
        String dataE2 = new RSACrypto().encryptDataWithKey(getActivity(), jsonOrder2.toString());

        HashMap<String, String> params2 = new HashMap<>();
        params2.put("jKey", key2);
        params2.put("jData", dataE2);

        // Leg 2 uses the URL built for leg 1, which carries the same session ID.
        callOrder2(order1, params2);

    }

    /**
     * Looks up full symbol details for a row's call and put security IDs off the UI thread, then
     * opens the order form. A loading dialog covers the wait and showOrderEntry dismisses it.
     */
    private class FetchOptnSym extends AsyncTask<String, Void, String> {
        GetSetNeutral object;
        String response1, response2;

        public FetchOptnSym(GetSetNeutral object) {
            this.object = object;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored in the shared field, where showOrderEntry or an error path below dismisses
            // it.
            dialog = new StatUI(getActivity()).createLoadingDialog(getString(R.string.stdLoad), "");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String symCallID = object.getCallSecID();
            String symPutID = object.getPutSecID();

            ESI_Master esi = new ESI_Master();
            int exchIdx = esi.getExchID(object.getExch());
            // Both lookups use segment "D" on the row's exchange, so both option legs must share
            // that exchange.
            int segIdx = esi.getSegID(object.getExch(), "D");

            String[] params1 = StatMethod.fetchSymDetailParams(exchIdx, segIdx, symCallID);
            String[] params2 = StatMethod.fetchSymDetailParams(exchIdx, segIdx, symPutID);

            HttpFetch fetch1 = new HttpFetch();
            // The two requests run one after the other on the background thread. A failed one is
            // expected to leave its response null or empty, which onPostExecute handles.
            response1 = fetch1.postJsonUrl(params1[0], params1[1]);

            HttpFetch fetch2 = new HttpFetch();
            response2 = fetch2.postJsonUrl(params2[0], params2[1]);

            // The results travel in the response fields, not in the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Returns if the fragment was detached while the lookups ran, since the steps below
            // need the activity.
            if (getActivity() == null) return;

            // A null or empty response leaves callSymObj or putSymObj null, so the form shows an
            // error. A non-empty response with no match shows an error and stops before the form
            // opens.
            callSymObj = null;
            putSymObj = null;
            if (response1 != null && !response1.equals("")) {
                ArrayList<GetSetSymbol> srchList = new JsonReader().srchSymbol(response1);
                if (srchList == null || srchList.size() == 0) {
                    dialog.dismiss();
                    dialog = new StatUI(getActivity()).createOneBtnDialog(true, getString(R.string.stdErrMsg));
                    dialog.show();
                    return;
                }
                // Only the first search match is used for each leg.
                callSymObj = srchList.get(0);
            }
            if (response2 != null && !response2.equals("")) {
                ArrayList<GetSetSymbol> srchList = new JsonReader().srchSymbol(response2);
                if (srchList == null || srchList.size() == 0) {
                    dialog.dismiss();
                    dialog = new StatUI(getActivity()).createOneBtnDialog(true, getString(R.string.stdErrMsg));
                    dialog.show();
                    return;
                }
                putSymObj = srchList.get(0);
            }

            // showOrderEntry still runs when a response was null or empty, and shows an error
            // there because a symbol is still null.
            showOrderEntry(object);
        }
    }

    /**
     * An AsyncTask form of the row load: it posts through HttpFetch with the URL in value[0] and
     * the body in value[1], then fills the views with the same states as callNeutral's Volley
     * reply.
     */
    public class GetData extends AsyncTask<String, Void, String> {
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Returns when detached, but the task still runs doInBackground. onPostExecute repeats
            // the check.
            if (getActivity() == null)
                return;
            tvLoadGrid.setText(getString(R.string.stdLoad));
            viewSwitchGrid.setDisplayedChild(0);
            tvLoadList.setText(getString(R.string.stdLoad));
            viewSwitchList.setDisplayedChild(0);
        }

        @Override
        protected String doInBackground(String... value) {
            HttpFetch fetch = new HttpFetch();
            response = fetch.postJsonUrl(value[0], value[1]);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (getActivity() == null)
                return;
            if (!isVisible())
                return;

            // A null response shows the no-data state. Unlike the Volley path, a failed fetch is
            // not shown as an error.
            if (s == null) {
                tvLoadGrid.setText(getString(R.string.looks_like_no_data));
                viewSwitchGrid.setDisplayedChild(0);
                tvLoadList.setText(getString(R.string.looks_like_no_data));
                viewSwitchList.setDisplayedChild(0);
            } else {
                list = new JsonReader().fetchNeutral(s);

                if (list == null || list.size() == 0) {
                    tvLoadGrid.setText(getString(R.string.looks_like_no_data));
                    viewSwitchGrid.setDisplayedChild(0);
                    tvLoadList.setText(getString(R.string.looks_like_no_data));
                    viewSwitchList.setDisplayedChild(0);
                } else {
                    adapterGrid = new ILBA_Neutral(getActivity(), list);
                    gridView.setAdapter(adapterGrid);
                    viewSwitchGrid.setDisplayedChild(1);

                    adapterList = new ILBA_NeutralList(getActivity(), list, listView);
                    listView.setAdapter(adapterList);
                    viewSwitchList.setDisplayedChild(1);
                }
            }
        }
    }

    /**
     * Turns a double-tap on the grid into a row selection that opens the order flow. It serves as
     * both gesture listener and touch listener.
     */
    private class MyNewGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
        GestureDetector gDetector;
        Context context;

        public MyNewGestureListener(Context context) {
            this(context, null);
        }

        /**
         * When no detector is given, it builds one that reports gestures back to this listener.
         */
        public MyNewGestureListener(Context context, GestureDetector gDetector) {
            if (gDetector == null) {
                gDetector = new GestureDetector(context, this);
            }
            this.context = context;
            this.gDetector = gDetector;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Returning false leaves flings unhandled.
            return false;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Every touch goes to the detector, and its result decides whether the touch is
            // consumed.
            return gDetector.onTouchEvent(event);
        }

        public GestureDetector getDetector() {
            return gDetector;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Maps the tap coordinates to a grid position, which indexes the current list just as
            // the broadcast's position does.
            int pos = gridView.pointToPosition((int) e.getX(), (int) e.getY()); // Get Current Gridview Position

            // pointToPosition returns -1 when the tap is not on an item, and such taps are
            // ignored.
            if (pos != -1) {
                selectedObj = list.get(pos);
                new FetchOptnSym(selectedObj).execute();
            }

            // The double-tap is always reported as handled, even when it missed every item.
            return true;
        }

    }

    /**
     * Records leg 1's outcome in check1 and orderno1 for the leg 2 handler. Of its result it shows
     * only a refusal or a failed request. A session-expired reply hands off to
     * StatMethod.sessionExpired.
     */
    private void callOrder1(String orderUrl, final HashMap<String, String> params1) {
        VolleyStringRequestJobject jsonReq = new VolleyStringRequestJobject(
                Request.Method.POST,
                orderUrl,
                params1,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // When the fragment is gone or hidden, the reply returns before dismissing
                        // the loading dialog, so the dialog stays up.
                        if (getActivity() == null)
                            return;
                        if (!isVisible())
                            return;
                        dialog.dismiss();
                        try {
                            String stat = response.getString("stat");
                            // "stat" and "Emsg" are compared trimmed and case-insensitively. A
                            // reply with neither "Not_Ok" nor "Ok" only dismisses the loading
                            // dialog, and missing keys go to the catch.
                            if (stat.trim().equalsIgnoreCase("Not_Ok")) {
                                String sessionErr = response.getString("Emsg");
                                // A "Session Expired" message is passed to
                                // StatMethod.sessionExpired instead of being shown as a leg 1
                                // error.
                                if (sessionErr.trim().equalsIgnoreCase("Session Expired")) {
                                    StatMethod.sessionExpired(getActivity());
                                } else {
                                    check1 = false;
                                    showDialog("Leg1 : " + sessionErr.trim());
                                }
                            } else if (stat.trim().equalsIgnoreCase("Ok")) {
                                // Success shows nothing here. It only records the state that
                                // callOrder2 uses for the combined message.
                                check1 = true;
                                String orderNo = response.getString("NOrdNo").trim();
                                orderno1 = orderNo;
                            }
                        } catch (Exception ex) {
                            StatMethod.sendCrashlytics(ex);
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport failure on leg 1 shows its own message and leaves check1
                        // false, so leg 2's message will not list a leg 1 order.
                        Log.d("order1Err==>  ", error.toString());
                        dialog.dismiss();
                        if (getActivity() == null) return;
                        showDialog("Leg1 : " + getString(R.string.stdErrMsg));
                    }
                });
        addToRequestQueue(jsonReq);
    }

    /**
     * Handles leg 2's order reply and shows the final result. A refusal's dialog leads to screen 2
     * through Main.goToScreen, and a success message restarts Main on screen 2.
     */
    private void callOrder2(String orderUrl, final HashMap<String, String> params1) {
        VolleyStringRequestJobject jsonReq = new VolleyStringRequestJobject(
                Request.Method.POST,
                orderUrl,
                params1,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() == null)
                            return;
                        // Hidden or detached fragments skip the result entirely, including the
                        // loading dialog's dismissal.
                        if (!isVisible())
                            return;
                        // Dismisses the shared loading dialog, which leg 1's reply may already
                        // have dismissed.
                        dialog.dismiss();
                        try {
                            String stat = response.getString("stat");
                            // A "Session Expired" message goes to StatMethod.sessionExpired. Any
                            // other refusal is shown as it was received.
                            if (stat.trim().equalsIgnoreCase("Not_Ok")) {
                                String sessionErr = response.getString("Emsg");
                                if (sessionErr.trim().equalsIgnoreCase("Session Expired")) {
                                    StatMethod.sessionExpired(getActivity());
                                } else {
                                    String errMsg = sessionErr.trim();
                                    // Dismissing this dialog calls goToScreen(2) through a cast,
                                    // so the host activity must be Main.
                                    dialogResult = new StatUI(getActivity()).createOneBtnDialog(true, errMsg);
                                    dialogResult.show();
                                    dialogResult.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            ((Main) getActivity()).goToScreen(2);
                                        }
                                    });
                                    check1 = false;
                                }
                            } else if (stat.trim().equalsIgnoreCase("Ok")) {
                                // A missing "NOrdNo" throws into the catch below, and then no
                                // result dialog appears.
                                String orderNo2 = response.getString("NOrdNo").trim();
                                String successMsg = "";

                                // Leg 1's line is added only if its reply had already been handled
                                // as "Ok". For example, with only leg 2 confirmed, the message
                                // holds just the "Leg2" block.
                                if (check1)
                                    successMsg = "Leg1 :Success!\nOrder received successfully.\nYour order number is \n" + orderno1 + "\n\n";
                                successMsg = successMsg + "Leg2 :Success!\nOrder received successfully.\nYour order number is \n" + orderNo2 + "\n\n";

                                dialogResult = new StatUI(getActivity()).createOneBtnDialog(true, successMsg);
                                dialogResult.show();
                                // Dismissing the success dialog starts Main with whichScreen 2,
                                // finishes the current activity and plays the slide transition.
                                dialogResult.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        startActivity(new Intent(getActivity(), Main.class).putExtra("whichScreen", 2));
                                        getActivity().finish();
                                        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                    }
                                });


                            }
                        } catch (Exception ex) {
                            StatMethod.sendCrashlytics(ex);
                        }

                    }
                },
                new Response.ErrorListener() {

                    // A transport failure on leg 2 shows the standard error without checking that
                    // the fragment is still attached.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("order2Err==>  ", error.toString());
                        dialog.dismiss();
                        dialogResult = new StatUI(getActivity()).createOneBtnDialog(true, getString(R.string.stdErrMsg));
                        dialogResult.show();
                    }
                });
        addToRequestQueue(jsonReq);
    }

    /**
     * Reads an XML order reply and returns a title and message joined by a newline. It returns
     * null after showing an error dialog for an empty reply, or when StatMethod.authCheck rejects
     * the reply.
     */
    private String checkResponseMsg(String response) {
        Activity context = getActivity();
        if (response == null || response.equals("")) {
            dialog.dismiss();
            dialog = new StatUI(context).createOneBtnDialog(true, getString(R.string.stdErrMsg));
            dialog.show();
            return null;
        }
        if (!StatMethod.authCheck(context, response))
            return null;

        String title = "";
        String message = "";

        // The response is parsed as XML into a DOM document before the tag lookups.
        Document doc = StatMethod.getDomElement(response);
        try {
            // Checks the reply text in a fixed order: "errormsg", then "omneerror", then
            // "nestordernumber". The first match decides the message, so an error tag wins over an
            // order number.
            if (response.contains("errormsg")) {
                message = StatMethod.readErrMsg(doc, "omneputorder", "errormsg");
                title = "Oops! Something went wrong..";
            } else if (response.contains("omneerror")) {
                message = StatMethod.readErrMsg(doc, "omneputorder", "omneerror");
                title = "Oops! Something went wrong..";
            } else if (response.contains("nestordernumber")) {
                NodeList nl = doc.getElementsByTagName("omneputorder");
                Element e = (Element) nl.item(0);
                String nestOrderNo = StatMethod.getValue(e, "nestordernumber");

                // Success reads the order number from the first "omneputorder" element. With
                // number N, this returns "Success !\nOrder received successfully.\nYour order
                // number is N".
                message = "Order received successfully.\nYour order number is " + nestOrderNo.trim();
                title = "Success !";
            } else
                message = getString(R.string.stdErrMsg);
        } catch (Exception ex) {
            StatMethod.sendCrashlytics(ex);
        }

        // With no match, the title stays empty, so the result starts with a newline followed by
        // the standard error text.
        return title + "\n" + message;

    }

    /**
     * Writes a quote into the open form: 0 for the spot, 1 and 2 for the legs. Each write catches
     * exceptions and reports them, so a quote arriving without valid views does not stop polling.
     * Other indexes are ignored.
     */
    private void updateLtp(int i, String ltp) {
        switch (i) {
            case 0:
                try {
                    tvSpot.setText(ltp);
                } catch (Exception ex) {
                    StatMethod.sendCrashlytics(ex);
                }
                break;
            case 1:
                try {
                    tvLtp1.setText(ltp);
                } catch (Exception ex) {
                    StatMethod.sendCrashlytics(ex);
                }
                break;
            case 2:
                try {
                    tvLtp2.setText(ltp);
                } catch (Exception ex) {
                    StatMethod.sendCrashlytics(ex);
                }
                break;
        }
    }

}
