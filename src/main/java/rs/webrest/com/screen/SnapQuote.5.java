package rs.webrest.com.screen;

import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import rs.webrest.com.adapter.ILBA_OptnChain;
import rs.webrest.com.getset.GetSet5DDelivery;
import rs.webrest.com.getset.GetSetOptnSymbols;
import rs.webrest.com.getset.GetSetPCR;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.getset.GetSetValues;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyRequestJsonArray;
import rs.webrest.com.global.VolleyRequestJsonObject;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.JsonReader;
import rs.webrest.com.utility.RequestHeader;

/**
 * Quote screen for one symbol. It fills the option chain, put/call ratio, five-day delivery chart
 * and scan sections from `symObject`, and receives click and swipe-to-refresh callbacks itself.
 */
public class SnapQuote extends Activity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {


	private String TAG = "SnapQuote";
	private GetSetSymbol symObject;
	private GetSetValues valObject;

    private SwipeRefreshLayout swipeViewO;
    private View view;
	private ImageView tvChartSQ;
	private TextView tvTradeSQ, tvAddSQ;
	private TextView tvweek52, tvmonth3, tvmonth1, tvweek2, tvweek1, tvday;
	private TextView tvcircuit, tvuf, tvpf, tvrns;
	private Spinner spExpiry,		spOptType,		spIoFlag;
	private GetSetOptnSymbols optObj;
	private ILBA_OptnChain ocAdapter;
	private WebView wvStockI;
	private CustomAdapter adapter;
	private ArrayList<GetSetPCR> pcrList;
	private String[] vol, del;
	private String volumeS,deliveryS;


	/**
	 * Builds the option chain list and its three filter spinners, either in the activity layout
	 * (`cView` null) or inside `cView`. It returns null when there is no option data. It returns
	 * `cView` both on success and when an exception is only logged.
	 */
	private View populateOptnChain(View cView, ViewSwitcher vsSQ, final TextView tvMsg) {
		int oM =0;
		try {
			final GetSetOptnSymbols.GetSetOptData[] alOPtns = optObj.getAllDataArray();

			if(alOPtns == null || alOPtns.length == 0){
				tvMsg.setText(getString(R.string.looks_like_no_data));
				return null;
			}
			if (cView == null) {
				ListView listViewN = (ListView) findViewById(R.id.listViewSOC);
				ocAdapter = new ILBA_OptnChain(this, optObj.getAllDataArray(), listViewN);
				listViewN.setAdapter(ocAdapter);
				swipeViewO = (SwipeRefreshLayout) findViewById(R.id.swipe_ListOPt_SQ);

				if (swipeViewO != null) {
					swipeViewO.setColorSchemeColors(Color.parseColor("#ee8b0a"));
					swipeViewO.setOnRefreshListener(this);
				}
			} else {

				ListView listViewN = (ListView) cView.findViewById(R.id.listViewSOC);
				ocAdapter = new ILBA_OptnChain(this, optObj.getAllDataArray(), listViewN);
				listViewN.setAdapter(ocAdapter);
				swipeViewO = (SwipeRefreshLayout) cView.findViewById(R.id.swipe_ListOPt_SQ);

				if (swipeViewO != null) {
					swipeViewO.setColorSchemeColors(Color.parseColor("#ee8b0a"));
					swipeViewO.setOnRefreshListener(this);
				}
			}

			regOptnRcvr();

			// Read the old expiry spinner's position before the fields are reassigned below, so a
			// rebuild keeps the chosen expiry instead of resetting it to the first one.
			if (spExpiry != null) {
				oM = spExpiry.getSelectedItemPosition();
			}
			if (cView == null) {
				spExpiry = (Spinner) findViewById(R.id.spExpSOC);
				spOptType = (Spinner) findViewById(R.id.spOT_SOC);
				spIoFlag = (Spinner) findViewById(R.id.spIO_SOC);
			} else {
				spExpiry = (Spinner) cView.findViewById(R.id.spExpSOC);
				spOptType = (Spinner) cView.findViewById(R.id.spOT_SOC);
				spIoFlag = (Spinner) cView.findViewById(R.id.spIO_SOC);
			}
			ArrayAdapter<CharSequence> expiryAdapter = ArrayAdapter
					.createFromResource(this, R.array.expiryArray,
							R.layout.spinnertv_list_gray);
			expiryAdapter.setDropDownViewResource(R.layout.splist);
			spExpiry.setAdapter(expiryAdapter);

			// The tag keeps the selected position alongside the spinner. Option type and in/out
			// flag always restart at 0; only expiry is carried over.
			spExpiry.setTag(oM);
			spExpiry.setSelection(oM, false);

			ArrayAdapter<CharSequence> optAdapter = ArrayAdapter
					.createFromResource(this, R.array.optTypeArray,
							R.layout.spinnertv_list_gray);
			optAdapter.setDropDownViewResource(R.layout.splist);
			spOptType.setAdapter(optAdapter);
			spOptType.setTag(0);


			ArrayAdapter<CharSequence> ioAdapter = ArrayAdapter
					.createFromResource(this, R.array.ioArray,
							R.layout.spinnertv_list_gray);
			ioAdapter.setDropDownViewResource(R.layout.splist);
			spIoFlag.setAdapter(ioAdapter);
			spIoFlag.setTag(0);
			// One listener instance serves all three spinners and is bound to the same `cView`, so
			// any filter change acts on the same list.
			OnItemSelect_OC itemSelectListener = new OnItemSelect_OC(cView);
			spExpiry.setOnItemSelectedListener(itemSelectListener);
			spOptType.setOnItemSelectedListener(itemSelectListener);
			spIoFlag.setOnItemSelectedListener(itemSelectListener);

			vsSQ.setDisplayedChild(0);
			startOptTimer();

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return cView;
	}

	private void showMyDialog(String msg){

		StatUI statUI = new StatUI(this);
		statUI.createOneBtnDialog(true, msg).show();
	}
	private void regOptnRcvr() {
		try {
			registerReceiver(optnChainNav, new IntentFilter("optnChain"));
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}
	private void unRegOptnRcvr() {
		try {
			unregisterReceiver(optnChainNav);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	private void regRcvr() {
		try {
			registerReceiver(marketData, new IntentFilter("watchlistHub"));
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	private void unRegRcvr() {
		try {
			unregisterReceiver(marketData);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}
    /**
     * Requests put/call ratio data and shows up to three expiry tabs (near, next, far). Messages
     * go to `tvMsgNDP`; every failure path only sets the "no data" text there.
     */
    private void callPutCallRatio(final View cView) {
		try {

			final TextView tvMsg = (TextView) cView.findViewById(R.id.tvMsgNDP);
			wvStockI = (WebView) cView.findViewById(R.id.wvStockI);
			tvMsg.setText(getString(R.string.stdLoad));

			ESI_Master master = new ESI_Master();
			int Exch = master.getExchID(symObject.getExch());
			String seg = symObject.getSeg();
			String sss;
			// For the segment ID, segment "D" is sent as "E"; any other segment is passed through
			// unchanged.
			if(seg.equalsIgnoreCase("D")){
				sss = "E";
			}
			else {
				sss = symObject.getSeg();
			}
			int Seg = master.getSegID(symObject.getExch(), sss);
			String secID;
			// Equity symbols use their own security ID. Every other segment uses the underlying's
			// ID, so derivatives report on the underlying.
			if(symObject.getSeg().equalsIgnoreCase("E")){
				secID = symObject.getSecID();
			}else {
				secID = symObject.getUnderlyingSecID();
			}

			JSONObject ovrMain = new JSONObject();
			try {
				ovrMain.put("Exch", Exch);
				ovrMain.put("Seg", Seg);
				ovrMain.put("SecIdxCode", secID);
				ovrMain.put("ScripIdLst", "");
			} catch (Exception e) {
				Log.e(TAG + "GetPutCallRati", e.toString());
			}


			String [] header = new RequestHeader().createRequestHeader(119, ovrMain.toString(), Url.getQuotes());
			VolleyRequestJsonObject getPCR = new VolleyRequestJsonObject(Request.Method.POST, header[0], header[1],
					(Response.Listener<JSONObject>) response -> {

						if (response == null) {
							tvMsg.setText(getString(R.string.looks_like_no_data));
							return;
						}
						ArrayList<GetSetPCR> list = new JsonReader().fetchPCR(response);
						if(list == null || list.size() == 0){

							tvMsg.setText(getString(R.string.looks_like_no_data));
							return;
						}
						String[] tabs;
						pcrList = new ArrayList<>();
						pcrList.addAll(list);

						tabs = new String[pcrList.size()];
						for(int i=0; i<pcrList.size();i++){
							tabs[i] = pcrList.get(i).getExpiry();
						}


						final TextView[] tvTabAry = new TextView[]{
								(TextView) cView.findViewById(R.id.tvNearSPC),
								(TextView) cView.findViewById(R.id.tvNextSPC),
								(TextView) cView.findViewById(R.id.tvFarSPC)};

						final View[] viewY = new View[]{
								cView.findViewById(R.id.viewNearSPC),
								cView.findViewById(R.id.viewNextSPC),
								cView.findViewById(R.id.viewFarSPC)};

						View.OnClickListener ocl = new OnTabClick(tvTabAry, viewY, wvStockI);
						for (int i = 0; i < pcrList.size(); i++) {
							tvTabAry[i].setText(tabs[i]);
							tvTabAry[i].setOnClickListener(ocl);
						}

						// Tabs without a matching expiry are hidden. With one expiry, next and far
						// are GONE.
						if(pcrList.size() < 3){

							for (int i = pcrList.size(); i < 3; i++) {
								tvTabAry[i].setVisibility(View.GONE);
							}
						}

						// Selecting the near tab by code loads the first expiry's chart right
						// away, through the same `OnTabClick` path as a tap.
						cView.findViewById(R.id.tvNearSPC).performClick();

					}, error -> {
				tvMsg.setText(getString(R.string.looks_like_no_data));
			});

			addToRequestQueue(getPCR);
		}
		catch (Exception e){
			Crashlytics.logException(e);
		}
	}
	/**
	 * Loads five-day volume and delivery data and draws it as a bar chart in an HTML asset. Child
	 * 1 of `vsSFDD` is shown while loading; child 0 is shown once the chart is set up.
	 */
	private void callGetDelivery(final View cView) {
		try {

			final ViewSwitcher vsSFDD = (ViewSwitcher) cView.findViewById(R.id.viewSwitchSFDD);

			final TextView tvMsg = (TextView) cView.findViewById(R.id.tvMsgNDP);
			tvMsg.setText(getString(R.string.stdLoad));
			vsSFDD.setDisplayedChild(1);

			ESI_Master master = new ESI_Master();
			int exch = master.getExchID(symObject.getExch());
			String seg = symObject.getSeg();
			String sss;
			if(seg.equalsIgnoreCase("D")){
				sss = "E";
			}
			else {
				sss = symObject.getSeg();
			}
			int Seg = master.getSegID(symObject.getExch(), sss);
			String secID;
			if(symObject.getSeg().equalsIgnoreCase("E")){
				secID = symObject.getSecID();
			}else {
				secID = symObject.getUnderlyingSecID();
			}

			JSONObject ovrMain = new JSONObject();
			try {
				ovrMain.put("Exch", exch);
				ovrMain.put("Seg", Seg);
				ovrMain.put("UnderlyingSId", secID);
			} catch (Exception e) {
				Log.e(TAG + "GetDelivery", e.toString());
			}


			String [] header = new RequestHeader().createDeliReqHeader(209, ovrMain.toString(), Url.getQuotes());
			VolleyRequestJsonArray getDel = new VolleyRequestJsonArray(Request.Method.POST, header[0], header[1], new Response.Listener<JSONArray>() {

				@Override
				public void onResponse(JSONArray response) {

					if (response == null || response.length() == 0) {
						tvMsg.setText(getString(R.string.looks_like_no_data));
						return;
					}

					ArrayList<GetSet5DDelivery> list = new JsonReader().fetchDelivery(response);
					if(list == null || list.size() == 0){

						tvMsg.setText(getString(R.string.looks_like_no_data));
						return;
					}

					double avPercent  =0;
					double allPercent = 0;
					for(int i=0;i<list.size();i++){

						allPercent = allPercent + list.get(i).getPercent();
					}
					double avPercent_del = allPercent / list.size();

					DecimalFormat df = new DecimalFormat("#0.00");

					// Each array holds three bars in this order: the average over all rows, the
					// previous session and today.
					vol = new String[3];
					del = new String[3];

					GetSet5DDelivery delObj = new GetSet5DDelivery();

					Calendar cal = Calendar.getInstance();
					SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy");

					// `date` and `date2Old` are today and yesterday on the device clock, in the
					// same MM/dd/yyyy form as `dateString`, so they can be compared as strings.
					String date = sdf2.format(cal.getTime());
					cal.add(Calendar.DATE, -1);
					String date2Old = sdf2.format(cal.getTime());
					double del_prevDate = 0;
					long avVolumeAll = 0;
					long vol_prevDate = 0;
					long vol_todayDate = 0;

					int lastDate = 0;

					// Rows arrive as dd/MM/yyyy. Each date is turned into an MMddyyyy integer, and
					// only a row whose integer is greater than every earlier one updates the
					// today/previous values. Because `delObj` is set for every row, the averages
					// still include all rows that parse.
					for(int i=0;i<list.size();i++){
						SimpleDateFormat inputDate = new SimpleDateFormat("dd/MM/yyyy");
						delObj = list.get(i);
						try {
							Date dateOld = inputDate.parse(list.get(i).getDate());
							SimpleDateFormat sdfHhMm = new SimpleDateFormat("MMddyyyy");
							int date2 = Integer.parseInt(sdfHhMm.format(dateOld));
							if(date2 > lastDate) {
								lastDate = date2;

								delObj = list.get(i);

								Date dateOld_todayDate = sdfHhMm.parse(String.valueOf(date2));
								SimpleDateFormat sdfHhMm_todo = new SimpleDateFormat("MM/dd/yyyy");
								String dateString = sdfHhMm_todo.format(dateOld_todayDate);

								// When the newest row is dated today, its volume is used as
								// today's. Otherwise the live volume from `valObject` is used.
								if (dateString.equals(date)) {
										vol_todayDate = Long.parseLong(delObj.getVolume());
								} else {
										vol_todayDate = Long.parseLong(valObject.getVolume());
								}

								// A newest row dated yesterday, or older, becomes the
								// previous-session value. A row dated today leaves the previous
								// value from an earlier row untouched.
								if (dateString.equals(date2Old)) {
									del_prevDate = delObj.getPercent();
									vol_prevDate = Long.parseLong(delObj.getVolume());


								} else if (dateString.equals(date) || dateString.equals(date2Old)) {

								} else {
									del_prevDate = delObj.getPercent();
									vol_prevDate = Long.parseLong(delObj.getVolume());

								}


							}

							avVolumeAll = avVolumeAll + Long.parseLong(delObj.getVolume());
							avPercent = avPercent + delObj.getPercent();
						} catch (ParseException e) {
							StatMethod.sendCrashlytics(e);
						}

					}

					double divide = list.size();
					avPercent = avPercent / divide;


					// This is integer division, so the average volume is truncated.
					avVolumeAll = avVolumeAll / list.size();

					// Volumes are shown in thousands, using integer division. For example, 1234567
					// becomes "1234".
					vol[0] = ""+avVolumeAll /1000;

					vol[1] = ""+vol_prevDate/1000;
					vol[2] = ""+vol_todayDate/1000;

					del[0] = avPercent +"";
					del[1] = del_prevDate + "";
					// The today delivery bar is always 0.0.
					del[2] = 0.0 + "";

					// `Arrays.toString` gives "[a, b, c]", which `drawBar` receives as a
					// JavaScript array literal.
					volumeS = Arrays.toString(vol);
					deliveryS = Arrays.toString(del);

					final WebView webView = (WebView) cView.findViewById(R.id.webViewSFDD);
					webView.setBackgroundColor(ContextCompat.getColor(SnapQuote.this, R.color.watch_bg));
					WebSettings webSettings = webView.getSettings();
					webSettings.setJavaScriptEnabled(true);
					webSettings.setDomStorageEnabled(true);
					webView.loadUrl("about:blank");
					webView.setWebViewClient(new WebViewClient() {
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
							DisplayMetrics metrics = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(metrics);
							// The chart can only be drawn after the asset page has loaded its
							// script. Width is fixed at 280 and height is the WebView's measured
							// height.
							webView.loadUrl("javascript:drawBar(" + volumeS + "," + deliveryS + "," + 280 + "," + view.getMeasuredHeight() + ")");
							Log.d("", "=====In WebView Client====");

						}
					});

					// Returning true consumes the long press, so the chart gets no text selection
					// or context menu.
					webView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							return true;
						}
					});
					webView.setLongClickable(false);
					webView.loadUrl("file:///android_asset/html/fivedaygroup.html");

					vsSFDD.setDisplayedChild(0);

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

					tvMsg.setText(getString(R.string.looks_like_no_data));

				}
			});

			addToRequestQueue(getDel);

		}
		catch (Exception e){
			Crashlytics.logException(e);
		}

	}//5d Del

	/**
	 * Trade, add and chart buttons all send the same exchange, segment and security IDs. Unlike
	 * the request builders, this uses the symbol's own segment and security ID with no "D" to "E"
	 * mapping.
	 */
	private void initButtons() {
		try {
			tvChartSQ = (ImageView) findViewById(R.id.tvChartSQ);
			tvTradeSQ = (TextView) findViewById(R.id.tvTradeSQ);
			tvAddSQ = (TextView) findViewById(R.id.tvAddSQ);
			String Exch = symObject.getExch();
			ESI_Master master = new ESI_Master();
			final int exchID = master.getExchID(Exch);
			final int segID = master.getSegID(Exch, symObject.getSeg());
			final String secID = "" + symObject.getSecID();


			tvTradeSQ.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatMethod.action(exchID, segID, secID, "trade", SnapQuote.this, "Quotes");
				}
			});
			tvAddSQ.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatMethod.action(exchID, segID, secID, "add", SnapQuote.this, "Quotes");
				}
			});

			tvChartSQ.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					StatMethod.action(exchID, segID, secID, "chart", SnapQuote.this, "Quotes");

				}
			});


		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Starts the scan fetch, then routes the scan labels to `onClick`. If building the request
	 * throws, the labels get no click listener.
	 */
	private void callScanStrat() {
		try {
			RequestHeader r = new RequestHeader();
			String[] securityId = r.createRequestHeader(208, createScanShort(), Url.getLiveFeed());

			new FetchScanStrat().execute(securityId[0], securityId[1]);

			tvcircuit.setOnClickListener(this);
			tvweek52.setOnClickListener(this);
			tvmonth3.setOnClickListener(this);
			tvmonth1.setOnClickListener(this);
			tvweek2.setOnClickListener(this);
			tvweek1.setOnClickListener(this);
			tvday.setOnClickListener(this);
			tvrns.setOnClickListener(this);
			tvpf.setOnClickListener(this);
			tvuf.setOnClickListener(this);

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Builds the scan request body from the symbol's own segment and security ID. If a `put`
	 * fails, the error is logged and whatever was added so far is still returned.
	 */
	private String createScanShort() {

		ESI_Master master = new ESI_Master();
		int Exch = master.getExchID(symObject.getExch());
		int Seg = master.getSegID(symObject.getExch(), symObject.getSeg());
		JSONObject ovrMain = new JSONObject();
		try {
			ovrMain.put("Exch", Exch);
			ovrMain.put("SecIdxCode", symObject.getSecID());
			ovrMain.put("Seg", Seg);
		} catch (Exception e) {
			Log.e(TAG + "createScanSho", e.toString());
		}

		return ovrMain.toString();
	}
}
