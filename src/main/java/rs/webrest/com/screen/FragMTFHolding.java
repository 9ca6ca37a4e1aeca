/*
 * Shows the user's MTF-product holdings and keeps their prices and totals current. callMTFHolding
 * posts an encrypted request and flags favourites; showList splits the rows by collateral type
 * according to the radio group. callScripNameSolar asks HoldingP for display symbols, and success
 * builds the adapter and starts live price updates. refreshData and calculateValues then rewrite
 * prices, per-row values and the summary labels. Two broadcast receivers, registered in onResume
 * and removed in onPause, handle square-off, add-more and favourite actions from list rows; both
 * use indexes into the displayed list.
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
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.webrest.com.Presenter.GetSetSymbolNew;
import rs.webrest.com.Presenter.HoldingP;
import rs.webrest.com.adapter.ILBA_MTFHolding;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.custom.ColHeads;
import rs.webrest.com.custom.OnClickInterface;
import rs.webrest.com.custom.PullFragment;
import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.custom.SortArrayList;
import rs.webrest.com.getset.GetSetMTFHolding;
import rs.webrest.com.getset.GetSetSort;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.getset.GetSetTL;
import rs.webrest.com.global.AppVar;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyStringRequestJobject;
import rs.webrest.com.utility.AppVarHandler;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.JsonReader;
import rs.webrest.com.utility.RequestHeader;

/**
 * Besides the fragment interfaces, it acts as the callback target for HoldingP lookups (success)
 * and for the live price updates handled through PullFragment (refreshData).
 */
public class FragMTFHolding extends PullFragment implements OnClickInterface,SwipeRefreshLayout.OnRefreshListener,
		RadioGroup.OnCheckedChangeListener,HoldingP.HoldingI{
	private ListView listView;
	private ViewSwitcher switcher;
	private Spinner spExchName;
	private TextView tvAdv, tvDec, tvMtmPl, tvLoad;
	private RadioButton rbposition,rbcollateral;
	private SwipeRefreshLayout swipeView;
	private ILBA_MTFHolding adapter;
	private AppVarHandler appVarHandler;
	private AppVar appVar;
	/**
	 * list holds every row from the last successful response; mainList is the filtered subset on
	 * screen, and broadcast positions index into it.
	 */
	private ArrayList<GetSetMTFHolding> list, mainList;
	private ScheduledExecutorService tlThreadSvc;
	private RadioGroup rgMTFHoldings;

	private Trace myTrace;

	/**
	 * Handles the "mtfholding" broadcast sent for a row. The "action" extra chooses the button
	 * label: "addmore" gives ADD MORE, any other value gives SQUARE OFF. It lets the user pick an
	 * exchange and then runs BuySell with that choice.
	 */
	BroadcastReceiver sqOffAddMore = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equalsIgnoreCase("mtfholding")) {
					String myAction = intent.getStringExtra("action");
					// A missing "pos" extra gives -1, and the broadcast is then ignored.
					final int pos = intent.getIntExtra("pos", -1);
					if (pos != -1) {
						final GetSetMTFHolding object = mainList.get(pos);
						final ArrayList<String> list = new ArrayList<String>();

						// An exchange is offered only when its security id is neither empty nor
						// "0". A row with both ids gives the choices NSE and BSE, in that order.
						if (!object.getSecNSE().equals("")
								&& !object.getSecNSE().equals("0")) {
							list.add("NSE");
						}
						if (!object.getSecBSE().equals("")
								&& !object.getSecBSE().equals("0")) {
							list.add("BSE");
						}
						String type;
						if (myAction.equalsIgnoreCase("addmore")) {
							type = "ADD MORE";
						} else {
							type = "SQUARE OFF";
						}

						StatUI statUI = new StatUI(getActivity());
						AlertDialog builder = statUI.createTwoBtnDialog(true,
								object.getSymbol(), "Select the exch:",
								"CANCEL").create();

						LayoutInflater inflater = builder
								.getLayoutInflater();
						View rootView = inflater.inflate(
								R.layout.dialog_watch_names, null);

						ArrayAdapter<String> adapterExch = new ArrayAdapter<>(
								getActivity(),
								R.layout.sp_prod_dialog, list);
						adapterExch
								.setDropDownViewResource(R.layout.splist_white);
						spExchName = (Spinner) rootView
								.findViewById(R.id.spWatchNameDWN);
						spExchName.setAdapter(adapterExch);

						builder.setView(rootView);

						// The listener is an inner class, so it needs this final copy of the
						// action.
						final String finalMyAction = myAction;
						builder.setButton(DialogInterface.BUTTON_POSITIVE, type,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											final DialogInterface dialog,
											int i) {
										dialog.dismiss();
										// Token1 is the NSE token and Token2 the BSE token. The
										// exchange name is also turned into numeric exchange and
										// segment ids, with "E" as the segment type.
										String exchName = spExchName
												.getSelectedItem().toString()
												.trim();
										String exchToken = "";
										if (exchName
												.equalsIgnoreCase("nse")) {
											exchToken = object.getToken1();
										} else if (exchName
												.equalsIgnoreCase("bse")) {
											exchToken = object.getToken2();
										}

										ESI_Master master = new ESI_Master();
										int exch = master
												.getExchID(exchName);
										int exchSeg = master.getSegID(
												exchName, "E");
										RequestHeader header = new RequestHeader();
										// The returned array holds the request URL at index 0 and
										// the body at index 1. BuySell reads them in that order
										// after the row position.
										String[] param = header
												.createRequestHeader(
														StatVar.tokenReqCode,
														createScriptObject(exch,
																exchSeg,
																exchToken),
														Url.getScripData());

										BuySell runner = new BuySell();
										runner.execute(pos + "", param[0],
												param[1], finalMyAction);
									}
								});
						builder.show();
					}
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}
	};

	private String TAG = "screen.FragHolding";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mtf_holding, null);
	}

	/**
	 * Hides the info icon and removes the click listener that init set on it. The icon lives in
	 * the activity, so it outlives this view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.INVISIBLE);
			getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(null);
		}catch(Exception e){
			Crashlytics.logException(e);
		}
	}

	/**
	 * Sets up the shared activity header for this screen. Column 1's header text and its flip icon
	 * are hidden. init then runs even if the header setup failed.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			StatMethod.sendScreenName(getActivity(),
					getString(R.string.dp_holdings));

			((TextView) getActivity().findViewById(R.id.tvTitleMH))
					.setText(getString(R.string.dp_holdng));

			getActivity().findViewById(R.id.rlNotification).setVisibility(
					View.VISIBLE);

			getActivity().findViewById(R.id.imgHomeMain).setVisibility(
					View.VISIBLE);
			getActivity().findViewById(R.id.ivBackMH).setVisibility(View.GONE);
			getActivity().findViewById(R.id.rlNotification).setVisibility(
					View.VISIBLE);
			getActivity().findViewById(R.id.ivOverflowMH).setVisibility(
					View.GONE);
			getActivity().findViewById(R.id.ivHomeDashM).setVisibility(
					View.VISIBLE);

			getActivity().findViewById(R.id.colHeadHMTF)
					.findViewById(R.id.tvColumn1_CH).setVisibility(View.GONE);
			getActivity().findViewById(R.id.colHeadHMTF)
					.findViewById(R.id.imgFlipCol1_CH)
					.setVisibility(View.GONE);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		init();
	}

	/**
	 * Binds the views, labels columns 2, 3 and 5, loads the saved AppVar (which holds the
	 * favourites map), and starts the first fetch.
	 */
	private void init() {
		if (getActivity() == null) {
			return;
		}
		Activity activity = getActivity();
		try {
			getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);
			getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String helpInfo = getString(R.string.help_holding);
					StatMethod.showHelp(getActivity(),helpInfo);
				}
			});
			ColHeads colHeads = new ColHeads(activity.findViewById(R.id.colHeadHMTF),
					0, this);
			colHeads.setHeaderText(2, getString(R.string.last));
			colHeads.setHeaderText(3, getString(R.string.holdingQT));
			colHeads.setHeaderText(5, getString(R.string.valuation));

			appVarHandler = new AppVarHandler(getActivity());
			appVar = appVarHandler.readObject(StatVar.fileName);

			listView = (ListView) activity.findViewById(R.id.listViewDHMTF);
			tvAdv = (TextView) activity.findViewById(R.id.tvAdvHMTF);
			tvDec = (TextView) activity.findViewById(R.id.tvDecHMTF);
			tvMtmPl = (TextView) activity.findViewById(R.id.tvMtmHMTF);

			rbposition=(RadioButton)activity.findViewById(R.id.rbposition);
			rbcollateral=(RadioButton)activity.findViewById(R.id.rbcollateral);
			rgMTFHoldings=(RadioGroup)activity.findViewById(R.id.rgMTFHoldings);

			tlThreadSvc = Executors.newScheduledThreadPool(2);

			callMTFHolding();
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * The tag lets Volley cancel every request from this screen as a group.
	 */
	private void addToRequestQueue(Request request) {
		try {
			request.setTag(TAG);
			((MyApplication) getActivity().getApplication()).getQueue()
					.add(request);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Fetches MTF holdings. It returns at once when the fragment is detached or hidden. It shows
	 * the loading child of the switcher until a response arrives.
	 */
	private void callMTFHolding() {
		Activity activity = getActivity();
		if (activity == null || !isVisible()) {
			return;
		}
		try {
			tvLoad = (TextView) activity.findViewById(R.id.tvLoadDHMTF);
			switcher = (ViewSwitcher) activity.findViewById(R.id.viewSwitchDHMTF);
			tvLoad.setText(getString(R.string.stdLoad));
			switcher.setDisplayedChild(0);

			String encodedID = StatMethod.getStrPref(activity,
					StatVar.encodedID_pref, StatVar.encodedID_pref);
			String userID = StatMethod.getStrPref(activity,
					StatVar.loginID_Pref, StatVar.loginID_Pref);
			String accountID = StatMethod.getStrPref(activity,
					StatVar.accountID_Pref, StatVar.accountID_Pref);
			String brokerName = StatMethod.getStrPref(activity,
					StatVar.brokerName_Pref, StatVar.brokerName_Pref);
			String alias = StatMethod.getStrPref(activity,
					StatVar.alias_pref, StatVar.alias_pref);

			// The session id goes in the query string. The body is built as JSON, encrypted with
			// RSACrypto, and sent as jData next to the stored key in jKey.
			String url = Url.omneUrl("Holding?jsessionid=" + encodedID);
			JSONObject object = new JSONObject();
			try {
				object.put("uid", userID);
				object.put("acctid", accountID);
				object.put("brkname", brokerName);
				object.put("s_prdt_ali", alias);
				// Pcode "MTF" limits the request to MTF-product holdings.
				object.put("Pcode", "MTF");
				object.put("mrvData", "N");
			} catch (Exception e) {
				StatMethod.sendCrashlytics(e);
			}
			String encodedKey = StatMethod.getStrPref(activity,
					StatVar.encodedKey_pref, StatVar.encodedKey_pref);
			String jData = new RSACrypto().encryptDataWithKey(
					activity, object.toString());

			HashMap<String, String> paramsMap = new HashMap<>();
			paramsMap.put("jKey", encodedKey);
			paramsMap.put("jData", jData);

			// The Firebase trace times the round trip. Both listeners stop it before any other
			// check.
			myTrace = FirebasePerformance.getInstance().newTrace("MTFHolding");
			myTrace.start();
			VolleyStringRequestJobject inqRequest = new VolleyStringRequestJobject(
					Request.Method.POST, url, paramsMap,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							myTrace.stop();
							// A late response after the fragment was detached or hidden is
							// dropped, so no views that are gone get touched.
							if(getActivity() == null){
								return;
							}
							if(!isVisible()){
								return;
							}
							try {
								String myStat = response.getString("stat")
										.trim();
								if (myStat.equalsIgnoreCase("Not_Ok")) {
									tvLoad.setText(getString(R.string.holding_no_data));
									switcher.setDisplayedChild(0);
									String msg = response.getString("Emsg").trim();
									if (msg.equalsIgnoreCase("Session Expired")) {
										StatMethod.sessionExpired(activity);
									}
									// swipe_hold1MTF belongs to the empty or loading state, and
									// swipe_hold2MTF to the list state. Each path binds the
									// refresh listener for whichever layout it leaves on screen.
									swipeView = (SwipeRefreshLayout)getActivity().findViewById(R.id.swipe_hold1MTF);
									if (swipeView != null) {
										swipeView.setColorSchemeColors(myColor);
										swipeView.setOnRefreshListener(FragMTFHolding.this);
									}
								} else if (myStat.equalsIgnoreCase("Ok")) {
									JSONArray jArray = response.getJSONArray("HoldingVal");
									list = new JsonReader().fetchMTFHolding(jArray);
									if (list != null && list.size() != 0) {
										// Marks each holding whose key is in the saved favourites
										// map, so the adapter can show it as a favourite.
										LinkedHashMap<String, GetSetSymbol> favMap = appVar.favMap;
										if (favMap != null
												&& favMap.size() != 0) {
											for (int i = 0; i < list.size(); i++) {
												GetSetMTFHolding holding = list.get(i);
												if (favMap.containsKey(holding.getKey())) {
													holding.setIsfav(true);
													try {
														list.set(i, holding);
													} catch (IndexOutOfBoundsException e) {
														Log.e(TAG, e.toString());
														return;
													} catch (Exception e) {
														Log.e(TAG, e.toString());
														continue;
													}
												}
											}
										}
										showList();
									} else {
										tvLoad.setText(getString(R.string.holding_no_data));
										switcher.setDisplayedChild(0);
										swipeView=(SwipeRefreshLayout)getActivity().findViewById(R.id.swipe_hold1MTF);
										if (swipeView != null) {
											swipeView.setColorSchemeColors(myColor);
											swipeView.setOnRefreshListener(FragMTFHolding.this);
										}
									}
								}
							} catch (Exception e) {
								StatMethod.sendCrashlytics(e);
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					myTrace.stop();
					if(getActivity() == null){
						return;
					}
					if(!isVisible()){
						return;
					}
					Log.d("holdingError",error.toString());
					tvLoad.setText(getString(R.string.holding_no_data));
					switcher.setDisplayedChild(0);
					swipeView = (SwipeRefreshLayout)getActivity().findViewById(R.id.swipe_hold1MTF);
					if (swipeView != null) {
						swipeView.setColorSchemeColors(myColor);
						swipeView.setOnRefreshListener(FragMTFHolding.this);
					}
				}
			});
			addToRequestQueue(inqRequest);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Colour for the pull-to-refresh spinner, set each time a refresh layout is bound.
	 */
	private int myColor = Color.parseColor("#ee8b0a");

	/**
	 * Rebuilds mainList from list for the checked radio button. If the filtered list has rows, it
	 * asks for display symbols, and success builds the adapter later. If it has none, it shows an
	 * empty adapter right away.
	 */
	private void showList() {

		try {
			int checkedId =rgMTFHoldings.getCheckedRadioButtonId();
			RadioButton radioButton = (RadioButton)rgMTFHoldings.findViewById(checkedId);
			// The position of the checked button inside the group picks the filter. Position 0
			// keeps rows whose coltype is "--" or empty. Any other position keeps the remaining
			// rows.
			int selectedPos = rgMTFHoldings.indexOfChild(radioButton);
			Log.d("RadioGroup pos","======="+selectedPos);
			// The listener is attached only here, after the first load. Switching the radio button
			// before data arrives therefore does nothing.
			rgMTFHoldings.setOnCheckedChangeListener(this);
			mainList = new ArrayList<GetSetMTFHolding>();
			ArrayList<GetSetMTFHolding> newlist = new ArrayList<>();
			ArrayList<GetSetMTFHolding> additionalList = new ArrayList<>();

			for (int i = 0; i < list.size(); i++) {
				GetSetMTFHolding object = list.get(i);
				if(object.getColtype().equalsIgnoreCase("--") || object.getColtype().equalsIgnoreCase("")){
					newlist.add(object);
				}else{
					additionalList.add(object);
				}
			}
			// Both lists are empty only when list is empty. mainList is then left as a new empty
			// list and the view stays as it is.
			if (newlist.size() == 0 && additionalList.size() == 0) {
				return;
			}

			if(selectedPos == 0){
				mainList.addAll(newlist);
			}else{
				mainList.addAll(additionalList);
			}
			if (mainList != null && mainList.size() != 0) {
				callScripNameSolar();
			} else {
				adapter =new ILBA_MTFHolding(getActivity(), mainList,listView);
				listView.setAdapter(adapter);
				switcher.setDisplayedChild(1);
				createLtpRequest();
				swipeView = (SwipeRefreshLayout)getActivity().findViewById(R.id.swipe_hold2MTF);
				if (swipeView != null) {
					swipeView.setColorSchemeColors(myColor);
					swipeView.setOnRefreshListener(FragMTFHolding.this);
				}
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}

	}

	/**
	 * Collects the security id of each displayed row and passes them, with the row count, to
	 * HoldingP. The symbols come back through success.
	 */
	public void callScripNameSolar(){
		if(mainList != null && mainList.size() != 0){
			List<String> sidList = new ArrayList<String>();
			for (int i = 0; i < mainList.size(); i++) {
				GetSetMTFHolding mtfObj = mainList.get(i);
				sidList.add(mtfObj.getSecID());
			}
			HoldingP holdingP = new HoldingP(this);
			boolean callBoth = false;
			holdingP.getIsinDetail(mainList.size(), sidList,callBoth);
		}
	}


	/**
	 * Column 0 sorts by symbol, column 1 by the value stored through setPl, and column 2 by last
	 * price. Other columns leave the order unchanged.
	 */
	@Override
	public void onColClick(int indexCol, boolean isASC) {
		try {
			switch (indexCol) {
				case 0:
					if (isASC) {
						sortSym(0);
					} else {
						sortSym(1);
					}
					break;
				case 1:
					if (isASC) {
						sortPL(0);
					} else {
						sortPL(1);
					}
					break;
				case 2:
					if (isASC) {
						sortLast(0);
					} else {
						sortLast(1);
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * All three sorts use the same scheme. Each row's key is wrapped with its current index, the
	 * wrappers are sorted, and the rows are picked back out by index. mainList is then cleared and
	 * refilled in place, so the fields keep the same list object. For symbols the sort key kind is
	 * 0, because names were stored; the numeric sorts use 1.
	 */
	private void sortSym(int ascDsc) {
		try {
			if (mainList != null) {
				SortArrayList sortArrayList = new SortArrayList();
				for (int i = 0; i < mainList.size(); i++) {
					GetSetMTFHolding object = mainList.get(i);
					GetSetSort obj = new GetSetSort();
					obj.setName(object.getSymbol());
					obj.setIndex(i);
					sortArrayList.add(obj);
				}
				if (ascDsc == 0) {
					sortArrayList = sortArrayList.sort(0,true);
				} else if (ascDsc == 1) {
					sortArrayList = sortArrayList.sort(0,false);
				}

				ArrayList<GetSetMTFHolding> sortedList = new ArrayList<GetSetMTFHolding>();
				for (int i = 0; i < sortArrayList.size(); i++) {
					GetSetSort sort = sortArrayList.get(i);
					GetSetMTFHolding holding = mainList.get(sort
							.getIndex());
					sortedList.add(holding);
				}
				// sortedList is built in full before the clear, so every row is read from the old
				// order first.
				mainList.clear();
				mainList.addAll(sortedList);
				notifyAdapter();
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	private void sortPL(int ascDsc) {
		try {
			if (mainList != null) {
				SortArrayList sortArrayList = new SortArrayList();
				for (int i = 0; i < mainList.size(); i++) {
					GetSetMTFHolding object = mainList.get(i);
					GetSetSort obj = new GetSetSort();
					obj.setdValue(object.getPl());
					obj.setIndex(i);
					sortArrayList.add(obj);
				}
				if (ascDsc == 0) {
					sortArrayList = sortArrayList.sort(1,true);
				} else if (ascDsc == 1) {
					sortArrayList = sortArrayList.sort(1,false);
				}

				ArrayList<GetSetMTFHolding> sortedList = new ArrayList<GetSetMTFHolding>();
				for (int i = 0; i < sortArrayList.size(); i++) {
					GetSetSort sort = sortArrayList.get(i);
					GetSetMTFHolding holding = mainList.get(sort
							.getIndex());
					sortedList.add(holding);
				}
				mainList.clear();
				mainList.addAll(sortedList);

				notifyAdapter();
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	private void sortLast(int ascDsc) {
		try {
			if (mainList != null) {
				SortArrayList sortArrayList = new SortArrayList();
				for (int i = 0; i < mainList.size(); i++) {
					GetSetMTFHolding object = mainList.get(i);
					GetSetSort obj = new GetSetSort();
					obj.setdValue(object.getLtp());
					obj.setIndex(i);
					sortArrayList.add(obj);
				}
				if (ascDsc == 0) {
					sortArrayList = sortArrayList.sort(1,true);
				} else if (ascDsc == 1) {
					sortArrayList = sortArrayList.sort(1,false);
				}

				ArrayList<GetSetMTFHolding> sortedList = new ArrayList<GetSetMTFHolding>();
				for (int i = 0; i < sortArrayList.size(); i++) {
					GetSetSort sort = sortArrayList.get(i);
					GetSetMTFHolding holding = mainList.get(sort
							.getIndex());
					sortedList.add(holding);
				}
				mainList.clear();
				mainList.addAll(sortedList);
				notifyAdapter();
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Creates the adapter if no list has been shown yet; otherwise it hands the reordered list to
	 * the existing adapter.
	 */
	private void notifyAdapter() {
		try {
			if (adapter == null) {
				adapter = new ILBA_MTFHolding(getActivity(), mainList,listView);
				listView.setAdapter(adapter);
			} else {
				adapter.datasetChange(mainList);
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	// ************************************RealTime Request methods and
	// Variables***************************************************************
	private String createPullHeader(int exch, int exchSeg,
									JSONArray scripIDList) {
		JSONObject object = new JSONObject();
		try {
			object.put("Exch", exch);
			object.put("SecIdxCode", -1);
			object.put("Seg", exchSeg);
			object.put("ScripIdLst", scripIDList);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return object.toString();
	}

	/**
	 * Groups the security ids of the displayed rows by default exchange under "NSE-E" and "BSE-E".
	 * Rows with any other default exchange are left out. The map then goes to setKeyMap and
	 * startThread. It does nothing when no list is shown, so an onResume before the first load is
	 * harmless.
	 */
	private void createLtpRequest() {
		try {
			if (mainList == null || mainList.size() == 0) {
				return;
			}
			HashMap<String, ArrayList<String>> scripMap = new HashMap<String, ArrayList<String>>();
			ArrayList<String> nseList = new ArrayList<String>();
			ArrayList<String> bseList = new ArrayList<String>();

			scripMap.put("NSE-E", nseList);
			scripMap.put("BSE-E", bseList);

			for (int i = 0; i < mainList.size(); i++) {
				GetSetMTFHolding hldObj = mainList.get(i);
				String exch = hldObj.getDefExch();
				if (exch.equalsIgnoreCase("NSE")) {
					ArrayList<String> myList = scripMap.get(exch + "-E");
					// NSE rows add their NSE security id and BSE rows their BSE id, so each key
					// holds ids for its own exchange.
					myList.add(hldObj.getSecNSE());
					scripMap.put(exch + "-E", myList);
				} else if (exch.equalsIgnoreCase("BSE")) {
					ArrayList<String> myList = scripMap.get(exch + "-E");
					myList.add(hldObj.getSecBSE());
					scripMap.put(exch + "-E", myList);
				}
			}
			setKeyMap(scripMap);
			startThread();
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Waits one second, stops the spinner and fetches again. The checks inside the runnable matter
	 * because the fragment can be detached or hidden during the delay.
	 */
	@Override
	public void onRefresh(){
		try {
			swipeView.postDelayed(new Runnable() {
				@Override
				public void run() {
					swipeView.setRefreshing(false);
					if(getActivity() == null){
						return;
					}
					if(!isVisible()){
						return;
					}
					callMTFHolding();
				}
			}, 1000);
		}catch (Exception e){
			Crashlytics.logException(e);
		}
	}

	/**
	 * Applies live ticks, looked up by each row's security id. A tick whose last price parses to 0
	 * is skipped, so the last known price and change stay in place. Any unparsable number ends the
	 * update before calculateValues runs.
	 */
	@Override
	public void refreshData(HashMap<String, GetSetTL> myMap) {
		try {
			if (myMap == null || myMap.size() == 0) {
				return;
			}
			for (int i = 0; i < mainList.size(); i++) {
				GetSetMTFHolding object = mainList.get(i);
				GetSetTL tlObj = myMap.get(object.getSecID());
				if (tlObj != null) {
					double ltp = Double.parseDouble(tlObj.getLtp());
					if (ltp != 0) {
						object.setLtp(ltp);
						object.setPriceChng(Double.parseDouble(tlObj.getChange()));
						mainList.set(i, object);
					}
				}
			}
			calculateValues();
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Recomputes each row's value and the summary labels. Rows with a sellable quantity of 0 are
	 * skipped: they keep their old value and count toward neither advances nor declines. A change
	 * of exactly 0 also counts toward neither.
	 */
	private void calculateValues() {
		int posPos, posNeg;
		double mtm;
		posPos = posNeg = 0;
		mtm = 0;
		DecimalFormat df = new DecimalFormat("#0.00");
		try {
			for (int i = 0; i < mainList.size(); i++) {
				GetSetMTFHolding object = mainList.get(i);
				if (Long.parseLong(object.getSellableQty()) == 0) {
					continue;
				}
				double ltp = object.getLtp();
				double change = object.getPriceChng();
				// For a last price of 120.50 and a sellable quantity of "10", the value is 1205.0.
				// It is stored through setPl and added to the total, which shows as "1205.00" with
				// the "#0.00" format.
				long qty = Long.parseLong(object.getSellableQty());

				double total = ltp * qty;
				object.setPl(total);
				if (change < 0) {
					posNeg++;
				} else if (change > 0) {
					posPos++;
				}
				mtm = mtm + total;
				mainList.set(i, object);
			}
			// A non-numeric sellable quantity throws before this point. The labels then keep their
			// previous values.
			adapter.notifyDataSetChanged();
			tvAdv.setText(posPos + "");
			tvDec.setText(posNeg + "");
			tvMtmPl.setText(df.format(mtm));
		} catch (Exception e) {
			Crashlytics.logException(e);
		}

	}

	/**
	 * Stopping the price thread and unregistering both receivers here matches the registration in
	 * onResume, so each pause/resume pair stays balanced.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			stopThread();
			unRegRcvr();
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * AppVar is read from storage only if it is not already loaded. The receivers come back and
	 * price updates restart for any list already shown.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			appVarHandler = new AppVarHandler(getActivity());
			if (appVar == null) {
				appVar = appVarHandler.readObject(StatVar.fileName);
			}
			regRcvr();
			createLtpRequest();
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Fetches scrip details for the chosen exchange off the UI thread, then opens PlaceOrder for
	 * the row. Parameters are the row position, request URL, request body and action, in that
	 * order.
	 */
	private class BuySell extends AsyncTask<String, Void, String> {

		private Dialog dialog;
		/**
		 * The side is BUY unless the action is "squareoff", which sets SELL in doInBackground.
		 */
		private String buySell = "BUY";
		private String action = "";
		private int position;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (getActivity() == null) {
				return;
			}
			FragmentActivity activity = getActivity();
			try {
				StatUI ui = new StatUI(activity);
				dialog = ui.createLoadingDialog(getString(R.string.stdLoad), "");
				dialog.show();
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}

		@Override
		protected String doInBackground(String... param) {
			// On any failure the result stays empty, and onPostExecute then shows the standard
			// error dialog.
			String result = "";
			try {
				position = Integer.parseInt(param[0]);
				String reqURL = param[1];
				String reqContent = param[2];
				action = param[3];
				if (action.equalsIgnoreCase("squareoff")) {
					buySell = "SELL";
				}
				HttpFetch fetcher = new HttpFetch();
				result = fetcher.postJsonUrl(reqURL, reqContent);
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			if (getActivity() == null) {
				return;
			}
			FragmentActivity activity = getActivity();
			try {
				// The loading dialog is dismissed on every path that reaches a result, before an
				// error dialog or the next screen is shown.
				if (response == null || response.equals("")) {
					dialog.dismiss();
					StatUI statUI = new StatUI(activity);
					statUI.createOneBtnDialog(true,
							getString(R.string.stdErrMsg)).show();
					return;
				} else {
					JsonReader jsonReader = new JsonReader();
					ArrayList<GetSetSymbol> objList = jsonReader
							.srchSymbol(response);

					if (objList.size() == 0) {
						dialog.dismiss();
						StatUI statUI = new StatUI(getActivity());
						statUI.createOneBtnDialog(true,
								getString(R.string.stdErrMsg)).show();
						return;
					}
					StatMethod.sendEvent(getActivity(),
							getString(R.string.dp_holdings),
							getString(R.string.trade));
					GetSetSymbol object = objList.get(0);

					GetSetMTFHolding MTFHolding = mainList.get(position);
					long qty;
					// Square-off sells the whole position: sellable quantity plus HU quantity, so
					// "40" and "10" give 50. Add-more orders one lot of the instrument.
					if (action.equalsIgnoreCase("squareoff")) {
						qty = Long.parseLong(MTFHolding.getSellableQty())
								+ Long.parseLong(MTFHolding.getHuQty());
					} else {
						qty = object.getLotSize();
					}

					Intent intent = new Intent(getActivity(), PlaceOrder.class);
					intent.setAction(action);
					intent.putExtra("type", "holding");
					intent.putExtra("qty", qty + "");
					intent.putExtra("product", "MTF");
					intent.putExtra("buysell", buySell);
					// The full symbol is put on the application object for the order screen, and
					// only the exchange goes in the intent extras.
					if (object != null) {
						((MyApplication) getActivity().getApplication())
								.setGetSetSymbol(object);
					}
					intent.putExtra("exch", object.getExch());

					dialog.dismiss();
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}
	}

	/**
	 * Builds the JSON body for a scrip-detail request from the numeric exchange, segment and
	 * token. A failed put is logged, and the object built so far is still returned.
	 */
	private String createScriptObject(int exch, int segment, String token) {
		JSONObject object = new JSONObject();
		try {
			object.put("Exch", exch);
			object.put("ScripId", token);
			object.put("Segment", segment);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return object.toString();
	}

	@Override
	public void successHoldList(ArrayList<GetSetSymbol> list) {

	}

	@Override
	public void errorHoldList() {

	}

	@Override
	public void refreshData(JSONArray jArray) {

	}

	/**
	 * Sends a square-off request for one holding to the SqrOffHolding service. The body is
	 * encrypted the same way as the holdings fetch. It shows a loading dialog until the reply
	 * arrives.
	 */
	private void callSquareOff(GetSetMTFHolding symbolObject, String exchCode) {
		Activity activity;
		if (getActivity() == null) {
			return;
		}
		activity = getActivity();
		try {
			StatUI statUI = new StatUI(getActivity());
			final Dialog dialog = statUI.createLoadingDialog(
					getString(R.string.stdLoad), "");
			dialog.show();

			String encodedID = StatMethod.getStrPref(activity,
					StatVar.encodedID_pref, StatVar.encodedID_pref);

			String myURL = Url.omneUrl("SqrOffHolding?jsessionid=" + encodedID);
			String userID = StatMethod.getStrPref(activity,
					StatVar.loginID_Pref, StatVar.loginID_Pref);
			String accountID = StatMethod.getStrPref(activity,
					StatVar.accountID_Pref, StatVar.accountID_Pref);
			String alias = StatMethod.getStrPref(activity,
					StatVar.alias_pref, StatVar.alias_pref);
			// Appends "_cm" to the lower-cased exchange, so "NSE" becomes "nse_cm".
			exchCode = exchCode.toLowerCase() + "_cm";

			JSONObject object = new JSONObject();
			try {
				object.put("uid", userID);
				object.put("actid", accountID);
				object.put("sKey", exchCode);
				object.put("s_prdt_ali", alias);
				object.put("Holdqty", symbolObject.getHoldqty());
				object.put("HUqty", symbolObject.getHuQty());
				object.put("Usedqty", symbolObject.getUsedqty());
				object.put("WHqty", symbolObject.getWhQty());
				object.put("Exch1", symbolObject.getExch1());
				object.put("Nsetsym", symbolObject.getSymNSE());
				object.put("Token1", symbolObject.getToken1());
				object.put("Exch2", symbolObject.getExch2());
				object.put("Bsetsym", symbolObject.getSymBSE());
				object.put("Token2", symbolObject.getToken2());
				object.put("Exch3", symbolObject.getExch3());
				object.put("Mcxsxcmsym", symbolObject.getMcxsxcmsym());
				object.put("Token3", symbolObject.getToken3());
			} catch (Exception e) {
				StatMethod.sendCrashlytics(e);
			}
			String encodedKey = StatMethod.getStrPref(activity,
					StatVar.encodedKey_pref, StatVar.encodedKey_pref);
			String jData = new RSACrypto().encryptDataWithKey(activity,
					object.toString());

			HashMap<String, String> jobData = new HashMap<>();
			jobData.put("jKey", encodedKey);
			jobData.put("jData", jData);

			VolleyStringRequestJobject jsonObjRequest = new VolleyStringRequestJobject(
					Request.Method.POST, myURL, jobData,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if(getActivity() == null){
								return;
							}
							if(!isVisible()){
								return;
							}
							try {
								String myStat = response.getString("stat")
										.trim();
								if (myStat.equalsIgnoreCase("Not_Ok")) {
									dialog.dismiss();
									String msg = response.getString("Emsg")
											.trim();
									if (msg.equalsIgnoreCase("Session Expired")) {
										StatMethod.sessionExpired(activity);
									} else {
										StatUI userInput = new StatUI(activity);
										Dialog logoutDialog = userInput
												.createOneBtnDialog(true, msg);
										logoutDialog.show();
									}
								} else if (myStat.equalsIgnoreCase("Ok")) {
									dialog.dismiss();
									String msg = response.getString("Result")
											.trim();

									StatUI when = new StatUI(activity);
									Dialog logoutDialog = when
											.createOneBtnDialog(true, msg);
									logoutDialog.show();
									// After a successful square-off, closing the result dialog
									// reloads the holdings, so the list shows the new quantities.
									logoutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											callMTFHolding();
										}
									});
									return;
								}
							} catch (Exception e) {
								// A reply without the expected fields closes the loading dialog
								// and shows the standard error message instead.
								StatMethod.sendCrashlytics(e);
								dialog.dismiss();
								StatUI statUI = new StatUI(activity);
								Dialog logoutDialog = statUI
										.createOneBtnDialog(true,
												getString(R.string.stdErrMsg));
								logoutDialog.show();
								return;
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(getActivity() == null){
						return;
					}
					if(!isVisible()){
						return;
					}
					dialog.dismiss();
					StatUI statUI = new StatUI(activity);
					Dialog logoutDialog = statUI.createOneBtnDialog(
							true, getString(R.string.stdErrMsg));
					logoutDialog.show();
				}
			});
			addToRequestQueue(jsonObjRequest);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * "mtfholding" carries square-off and add-more actions; "mtfholdingFav" carries favourite
	 * changes.
	 */
	private void regRcvr() {
		try {
			StatMethod.registerAppReceiver(getActivity(), sqOffAddMore, new IntentFilter("mtfholding"));
			StatMethod.registerAppReceiver(getActivity(), mtfholding, new IntentFilter("mtfholdingFav"));
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	private void unRegRcvr() {
		try {
			getActivity().unregisterReceiver(sqOffAddMore);
			getActivity().unregisterReceiver(mtfholding);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Handles favourite add and remove for a row. Here the position indexes the adapter's list
	 * rather than mainList. Only the type "fav" with function "add" or "remove" has an effect.
	 */
	private BroadcastReceiver mtfholding = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equalsIgnoreCase("mtfholdingFav")) {
					int pos = intent.getIntExtra("pos", -1);
					final String type = intent.getStringExtra("type");
					final String function = intent.getStringExtra("function");
					if (pos != -1) {
						GetSetMTFHolding object = adapter
								.getList().get(pos);
						String defExch = object.getDefExch();
						ESI_Master master = new ESI_Master();
						int exch = master.getExchID(defExch);
						int exchSeg = master.getSegID(defExch, "E");

						String nseToken = object.getSecNSE();
						String exchToken = "";
						// A BSE default uses the BSE security id; any other default exchange uses
						// the NSE id.
						if (defExch.equalsIgnoreCase("bse")) {
							exchToken = object.getSecBSE();
						} else {
							exchToken = nseToken;
						}

						RequestHeader header = new RequestHeader();
						final String[] param = header.createRequestHeader(
								StatVar.tokenReqCode, createScriptObject(exch,
										exchSeg, exchToken), Url.getScripData());

						// The scrip lookup is a blocking HTTP call, so it runs on its own thread.
						// The favourite is then saved on the UI thread through runOnUiThread.
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								HttpFetch fetch = new HttpFetch();
								String jResponse = fetch.postJsonUrl(param[0],
										param[1]);
								JsonReader reader = new JsonReader();
								final ArrayList<GetSetSymbol> symbolList = reader
										.srchSymbol(jResponse);

								if (symbolList.size() != 0) {
									final GetSetSymbol obGetSetSymbol = symbolList.get(0);
									final Activity activity = getActivity();
									if (activity == null) {
										return;
									}
									if (type.equalsIgnoreCase("fav")) {
										if (function.equalsIgnoreCase("add")) {
											activity.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													StatMethod.saveFavourites(activity,obGetSetSymbol, appVar, appVarHandler);
												}
											});
										} else if (function
												.equalsIgnoreCase("remove")) {
											activity.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													StatMethod.removeFavourites(activity,obGetSetSymbol, appVar, appVarHandler);
												}
											});
										}
									}
								}
							}
						});
						thread.start();
					}
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}
	};

	/**
	 * A change of radio button re-filters the last fetched list without a new request.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group,int checkid){
		try {
			showList();

		}catch (Exception e){
			Crashlytics.logException(e);
		}
	}

	/**
	 * Receives the symbol details requested in callScripNameSolar. Each row whose security id
	 * matches sidS, ignoring case, gets tradeSymT as its symbol. It then shows the list and starts
	 * price updates. An empty reply returns early and leaves the loading view up.
	 */
	@Override
	public void success(JSONArray jsonArray){
		try {
			GsonBuilder gsonBuilder = new GsonBuilder();
			Gson gson = gsonBuilder.create();
			GetSetSymbolNew[] obj=gson.fromJson(jsonArray.toString(),GetSetSymbolNew[].class);
			List<GetSetSymbolNew> symbolList = Arrays.asList(obj);
			if(symbolList == null || symbolList.size() == 0){
				return;
			}

			if(mainList != null && mainList.size() != 0){
				for (int i = 0; i < mainList.size(); i++) {
					GetSetMTFHolding holding = mainList.get(i);
					for (int j = 0; j < symbolList.size(); j++) {
						GetSetSymbolNew symbolNew = symbolList.get(j);
						if(holding.getSecID().equalsIgnoreCase(symbolNew.getSidS())){
							holding.setSymbol(symbolNew.getTradeSymT());
						}
					}
				}
			}
			// A new adapter is made on each call, so rows filtered again after a radio change
			// replace the previous rows.
			adapter =new ILBA_MTFHolding(getActivity(), mainList,listView);
			listView.setAdapter(adapter);
			switcher.setDisplayedChild(1);
			createLtpRequest();
			swipeView = (SwipeRefreshLayout)getActivity().findViewById(R.id.swipe_hold2MTF);
			if (swipeView != null) {
				swipeView.setColorSchemeColors(myColor);
				swipeView.setOnRefreshListener(FragMTFHolding.this);
			}
		}catch (Exception e){
			StatMethod.sendCrashlytics(e);
		}
	}
}
