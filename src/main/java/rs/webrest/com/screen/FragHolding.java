/*
 * Shows the user's CNC stock holdings, keeps their prices current and starts square-off or
 * add-more orders for them. callHolding posts an encrypted request with the session id from
 * preferences. An Ok reply is parsed into the shared list field, and holdings found in the
 * favourites map are flagged. Security ids then go to HoldingP, and the success callback fills in
 * symbols and ISINs, binds the adapter and calls createLtpRequest; from then on, refreshData
 * updates prices and calculateValues redraws the totals. Broadcasts from list rows drive the
 * favourite toggles and the order flow, which goes getSymDetail, HoldingP.callISIN,
 * successHoldList, checkFlag, PlaceOrder.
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
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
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
import rs.webrest.com.adapter.ILBA_Holding;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.custom.ColHeads;
import rs.webrest.com.custom.OnClickInterface;
import rs.webrest.com.custom.PullFragment;
import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.custom.SortArrayList;
import rs.webrest.com.getset.GetSetHolding;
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
 * Also serves as the HoldingP.HoldingI callback target, so HoldingP results arrive in success,
 * successHoldList and errorHoldList on this instance.
 */
public class FragHolding extends PullFragment implements OnClickInterface, SwipeRefreshLayout.OnRefreshListener, HoldingP.HoldingI {

	private ListView listView;
	private TextView tvLoad;
	private TextView tvAdv;
	private TextView tvDec;
	private TextView tvMtmPl;
	private SwipeRefreshLayout swipeView;

	private ILBA_Holding adapter;
	/**
	 * Holdings currently shown. callHolding replaces it on each successful load; the sorts,
	 * refreshData and success edit it in place; broadcasts index into it by position.
	 */
	private ArrayList<GetSetHolding> list;

	/**
	 * Used as the Volley request tag so that all of this screen's requests share one tag in the
	 * application queue.
	 */
	private String TAG = "screen.FragHolding";
	private ViewSwitcher switcher;
	private ScheduledExecutorService tlThreadSvc;
	private Trace myTrace;

	/**
	 * Tint given to whichever SwipeRefreshLayout is active, set each time a load ends.
	 */
	private int myColor = Color.parseColor("#ee8b0a");;

	private AppVar appVar;
	private AppVarHandler appVarHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.holding, null);
	}

	@Override
	public void onDestroyView() {
		// Hides the activity-level info icon and drops its listener, so the shared toolbar keeps
		// no click handler that points at this fragment after its view is gone.
		super.onDestroyView();
		try {
			getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.INVISIBLE);
			getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(null);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// Sets up the host activity's shared toolbar for this screen and hides the first
			// column-header cell before init reads the views. Any failure is logged and init still
			// runs.
			StatMethod.sendScreenName(getActivity(), getString(R.string.dp_holdings));

			((TextView) getActivity().findViewById(R.id.tvTitleMH)).setText(getString(R.string.dp_holdng));

			getActivity().findViewById(R.id.rlNotification).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.ivBackMH).setVisibility(View.GONE);
			getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);
			getActivity().findViewById(R.id.rlNotification).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.ivHomeDashM).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.colHeadH).findViewById(R.id.tvColumn1_CH).setVisibility(View.GONE);
			getActivity().findViewById(R.id.colHeadH).findViewById(R.id.imgFlipCol1_CH).setVisibility(View.GONE);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		init();
	}

	private void init() {
		// A detached fragment has no activity to find views in, so setup stops here.
		if (getActivity() == null) {
			return;
		}
		try {
			final Activity activity = getActivity();

			getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);
			getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String msg = getString(R.string.help_holding);
					StatMethod.showHelp(getActivity(), msg);
				}
			});

			// The header row reports clicks back through onColClick. Header slots 2, 3 and 5 get
			// custom labels.
			ColHeads ch = new ColHeads(activity.findViewById(R.id.colHeadH), 0, this);
			ch.setHeaderText(2, getString(R.string.last));
			ch.setHeaderText(3, getString(R.string.holdingQT));

			ch.setHeaderText(5, getString(R.string.valuation));

			appVarHandler = new AppVarHandler(getActivity());
			// Loads the persisted app state; its favMap is read later to flag holdings that are
			// favourites.
			appVar = appVarHandler.readObject(StatVar.fileName);

			listView = (ListView) activity.findViewById(R.id.listViewDH);
			tvAdv = (TextView) activity.findViewById(R.id.tvAdvH);

			tvDec = (TextView) activity.findViewById(R.id.tvDecH);
			tvMtmPl = (TextView) activity.findViewById(R.id.tvMtmH);

			// Two-thread scheduler kept in a field.
			tlThreadSvc = Executors.newScheduledThreadPool(2);

			// Starts the first load once the views are in place.
			callHolding();
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	private void addToRequestQueue(Request request) {
		try {
			// Tagging the request with TAG lets every request from this screen be found in the
			// shared queue by one tag.
			request.setTag(TAG);
			((MyApplication) getActivity().getApplication()).getQueue().add(request);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	// Function to call holding
	private void callHolding() {
		final Activity activity = getActivity();

		// isVisible is false before the fragment is shown, so a call made too early does nothing.
		if (activity == null || !isVisible()) {
			return;
		}

		try {
			tvLoad = (TextView) activity.findViewById(R.id.tvLoadDH);
			switcher = (ViewSwitcher) activity.findViewById(R.id.viewSwitchDH);

			tvLoad.setText(getString(R.string.stdLoad));
			// Child 0 of the switcher is the message panel. It shows "loading" until a reply swaps
			// in the list (child 1) in success.
			switcher.setDisplayedChild(0);

			// The stored session id goes into the URL as jsessionid. The same preference name is
			// passed as the key and the default value.
			String encID = StatMethod.getStrPref(activity, StatVar.encodedID_pref, StatVar.encodedID_pref);

			String url = Url.omneUrl("Holding?jsessionid=" + encID);

			String loginID = StatMethod.getStrPref(activity, StatVar.loginID_Pref, StatVar.loginID_Pref);
			String accountID = StatMethod.getStrPref(activity, StatVar.accountID_Pref, StatVar.accountID_Pref);
			String brokerName = StatMethod.getStrPref(activity, StatVar.brokerName_Pref, StatVar.brokerName_Pref);
			String alias = StatMethod.getStrPref(activity, StatVar.alias_pref, StatVar.alias_pref);

			JSONObject obj = new JSONObject();
			try {
				obj.put("uid", loginID);
				obj.put("acctid", accountID);
				obj.put("brkname", brokerName);
				obj.put("s_prdt_ali", alias);
				// The product code is fixed to CNC, and the same product is sent later when an
				// order is placed.
				obj.put("Pcode", "CNC");
				obj.put("mrvData", "N");
			} catch (Exception e) {
				StatMethod.sendCrashlytics(e);
			}

			String encodedKey = StatMethod.getStrPref(activity, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
			// The JSON body is encrypted with RSACrypto and sent as form fields jKey (the stored
			// key) and jData (the ciphertext).
			String encDataa = new RSACrypto().encryptDataWithKey(activity, obj.toString());

			final HashMap<String, String> hmap = new HashMap<>();
			hmap.put("jKey", encodedKey);
			hmap.put("jData", encDataa);

			// A Firebase Performance trace named "Holding" times the request. Both the success and
			// the error listener stop it before anything else.
			myTrace = FirebasePerformance.getInstance().newTrace("Holding");
			myTrace.start();

			VolleyStringRequestJobject vsrj = new VolleyStringRequestJobject(Request.Method.POST, url, hmap, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					myTrace.stop();

					// The reply can arrive after the user has left the screen, so the handler
					// touches no views unless the fragment is still attached and visible.
					if (getActivity() == null) {
						return;
					}
					if (!isVisible()) {
						return;
					}
					try {
						String stat = response.getString("stat").trim();

						// On Not_Ok the message panel stays up. A "Session Expired" Emsg also
						// sends the user through the session-expired path.
						if (stat.equalsIgnoreCase("Not_Ok")) {
							tvLoad.setText(getString(R.string.holding_no_data));
							switcher.setDisplayedChild(0);

							String emsg = response.getString("Emsg").trim();
							if (emsg.equalsIgnoreCase("Session Expired")) {
								StatMethod.sessionExpired(activity);
							}

							// Pull-to-refresh is wired to swipe_hold1 here, the layout around the
							// message panel, so the user can retry from the empty state.
							swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_hold1);
							if (swipeView != null) {
								swipeView.setColorSchemeColors(myColor);
								swipeView.setOnRefreshListener(FragHolding.this);
							}
						} else if (stat.equalsIgnoreCase("Ok")) {
							JSONArray holding = response.getJSONArray("HoldingVal");

							// JsonReader turns HoldingVal into GetSetHolding objects. A null or
							// empty result shows the no-data message and stops, so
							// callScripNameSolar is never reached with an empty list.
							list = new JsonReader().fetchHolding(holding);
							if (list == null || list.size() == 0) {
								tvLoad.setText(getString(R.string.holding_no_data));
								switcher.setDisplayedChild(0);

								swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_hold1);
								if (swipeView != null) {
									swipeView.setColorSchemeColors(myColor);
									swipeView.setOnRefreshListener(FragHolding.this);
								}

								return;
							}

							// mark holdings that are in the favourites
							LinkedHashMap<String, GetSetSymbol> map = appVar.favMap;
							// Example: if favMap holds a key equal to a holding's getKey, that
							// holding gets isfav true, which the adapter can show. A null or empty
							// favMap skips the whole loop.
							if (map != null && map.size() != 0) {
								for (int i = 0; i < list.size(); i++) {
									GetSetHolding holdObj = list.get(i);
									String key = holdObj.getKey();
									if (map.containsKey(key)) {
										holdObj.setIsfav(true);
										try {
											// The set writes the same object back to its slot. An
											// IndexOutOfBoundsException aborts the response
											// handling, so callScripNameSolar is not called.
											list.set(i, holdObj);
										} catch (IndexOutOfBoundsException e) {
											Log.e(TAG, e.toString());
											return;
										} catch (Exception e) {
											Log.e(TAG, e.toString());
										}
									}
								}
							}

							// The list is not shown yet; it is first sent to fetch symbol details,
							// and success displays it.
							callScripNameSolar();
						}
					} catch (Exception e) {
						StatMethod.sendCrashlytics(e);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError err) {
					myTrace.stop();

					if (getActivity() == null) {
						return;
					}
					if (!isVisible()) {
						return;
					}

					Log.d("holdingError", err.toString());
					tvLoad.setText(getString(R.string.holding_no_data));
					switcher.setDisplayedChild(0);

					swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_hold1);
					if (swipeView != null) {
						swipeView.setColorSchemeColors(myColor);
						swipeView.setOnRefreshListener(FragHolding.this);
					}
				}
			});

			addToRequestQueue(vsrj);

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	public void callScripNameSolar() {
		// With no holdings, HoldingP is never called, so success will not run.
		if (list == null || list.size() == 0) {
			return;
		}

		List<String> listSolar = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			GetSetHolding obj = list.get(i);
			String scripID = obj.getSecID();
			listSolar.add(scripID);
		}
		// Collects each holding's security id in list order and asks HoldingP for their details,
		// with the count and a false flag. The reply comes back through this class's callbacks.
		new HoldingP(this).getIsinDetail(list.size(), listSolar, false);

	}

	@Override
	public void onColClick(int pos, boolean isAscending) {
		// Header position 0 sorts by symbol, 1 by P&L and 2 by last price. Other positions do
		// nothing. isAscending maps to mode 0 and descending to mode 1.
		switch (pos) {
		case 0:
			try {
				if (isAscending) {
					sortSym(0);
				} else {
					sortSym(1);
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
			break;
		case 1:
			try {
				if (isAscending) {
					sortPL(0);
				} else {
					sortPL(1);
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
			break;
		case 2:
			try {
				if (isAscending) {
					sortLast(0);
				} else {
					sortLast(1);
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
			break;
		}
	}

	/**
	 * Sorts by symbol without comparing holdings directly. Each GetSetSort carries a name and its
	 * original index; after SortArrayList sorts them, the indices pick holdings from the old list.
	 * Example: symbols [TCS, INFY] with indices [0,1] sort ascending to [INFY(1), TCS(0)], which
	 * rebuilds the list as [INFY, TCS].
	 */
	private void sortSym(int pos) {
		try {
			if (list != null) {
				SortArrayList sal = new SortArrayList();
				for (int i = 0; i < list.size(); i++) {
					GetSetHolding holdObj = list.get(i);
					GetSetSort sObj = new GetSetSort();
					sObj.setName(holdObj.getSymbol());
					sObj.setIndex(i);
					sal.add(sObj);
				}

				if (pos == 0) {
					sal = sal.sort(0, true);
				} else if (pos == 1) {
					sal = sal.sort(0, false);
				}

				// The reordered copy must be built before list.clear(), because clearing first
				// would lose the objects the indices point to.
				ArrayList<GetSetHolding> arrL = new ArrayList<>();
				for (int i = 0; i < sal.size(); i++) {
					int index = sal.get(i).getIndex();
					arrL.add(list.get(index));
				}
				list.clear();
				// The list is refilled in place rather than replaced, so an adapter built on this
				// list object sees the new order.
				list.addAll(arrL);
				notifyAdapter();
			}

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Same index-based reorder as sortSym, but keyed on the numeric value set with setdValue (P&L)
	 * and sorted with selector 1 instead of 0.
	 */
	private void sortPL(int pos) {
		try {
			if (list != null) {
				SortArrayList sal = new SortArrayList();
				for (int i = 0; i < list.size(); i++) {
					GetSetHolding holdObj = list.get(i);
					GetSetSort sObj = new GetSetSort();
					sObj.setdValue(holdObj.getPl());
					sObj.setIndex(i);
					sal.add(sObj);
				}

				if (pos == 0) {
					sal = sal.sort(1, true);
				} else if (pos == 1) {
					sal = sal.sort(1, false);
				}

				ArrayList<GetSetHolding> arrL = new ArrayList<>();
				for (int i = 0; i < sal.size(); i++) {
					int index = sal.get(i).getIndex();
					arrL.add(list.get(index));
				}
				list.clear();
				list.addAll(arrL);
				notifyAdapter();
			}

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Same as sortPL, but keyed on the last traded price (getLtp).
	 */
	private void sortLast(int pos) {
		try {
			if (list != null) {
				SortArrayList sal = new SortArrayList();
				for (int i = 0; i < list.size(); i++) {
					GetSetHolding holdObj = list.get(i);
					GetSetSort sObj = new GetSetSort();
					sObj.setdValue(holdObj.getLtp());
					sObj.setIndex(i);
					sal.add(sObj);
				}

				if (pos == 0) {
					sal = sal.sort(1, true);
				} else if (pos == 1) {
					sal = sal.sort(1, false);
				}

				ArrayList<GetSetHolding> arrL = new ArrayList<>();
				for (int i = 0; i < sal.size(); i++) {
					int index = sal.get(i).getIndex();
					arrL.add(list.get(index));
				}
				list.clear();
				list.addAll(arrL);
				notifyAdapter();
			}

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Builds the adapter on first use. Afterwards it only passes the reordered list to
	 * datasetChange.
	 */
	private void notifyAdapter() {
		try {
			if (adapter == null) {
				adapter = new ILBA_Holding(getActivity(), list, listView);
				listView.setAdapter(adapter);
			} else {
				adapter.datasetChange(list);
			}

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Builds a JSON body naming an exchange, a segment and a list of scrip ids, with SecIdxCode
	 * fixed to -1.
	 */
	private String createPullHeader(int exchID, int segID, JSONArray jArray) {

		JSONObject ltpObj = new JSONObject();
		try {
			ltpObj.put("Exch", exchID);
			ltpObj.put("SecIdxCode", -1);
			ltpObj.put("Seg", segID);
			ltpObj.put("ScripIdLst", jArray);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}

		return ltpObj.toString();
	}

	private void createLtpRequest() {
		try {
			// With no holdings loaded, nothing is keyed or started.
			if (list == null || list.size() == 0) {
				return;
			}
			// Groups instrument ids by the holding's default exchange. NSE holdings contribute
			// getSecNSE under "NSE-E" and BSE holdings contribute getSecBSE under "BSE-E"; other
			// exchanges are skipped. Both keys are always present, even if a list stays empty.
			HashMap<String, ArrayList<String>> hmap = new HashMap<>();
			hmap.put("NSE-E", new ArrayList<String>());
			hmap.put("BSE-E", new ArrayList<String>());
			for (int i = 0; i < list.size(); i++) {
				GetSetHolding obj = list.get(i);
				String exch = obj.getDefExch();

				if (exch.equalsIgnoreCase("NSE")) {
					ArrayList<String> arraylist = hmap.get(exch + "-E");
					arraylist.add(obj.getSecNSE());
					hmap.put(exch + "-E", arraylist);
				} else if (exch.equalsIgnoreCase("BSE")) {
					ArrayList<String> arraylist = hmap.get(exch + "-E");
					arraylist.add(obj.getSecBSE());
					hmap.put(exch + "-E", arraylist);
				}
			}

			// The grouped ids go to PullFragment through setKeyMap before startThread, so the map
			// is in place before the thread starts. onPause undoes this with stopThread.
			setKeyMap(hmap);
			startThread();

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	@Override
	public void onRefresh() {
		try {
			// The spinner stays for one second. Then it is cleared, and the holdings are reloaded
			// if the fragment is still attached and visible.
			swipeView.postDelayed(new Runnable() {
				@Override
				public void run() {
					swipeView.setRefreshing(false);
					if (getActivity() == null) {
						return;
					}
					if (!isVisible()) {
						return;
					}
					callHolding();
				}
			}, 1000);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	@Override
	public void refreshData(HashMap<String, GetSetTL> hmap) {
		try {
			if (hmap == null || hmap.size() == 0) {
				return;
			}
			for (int i = 0; i < list.size(); i++) {
				GetSetHolding obj = list.get(i);

				String scripID = obj.getSecID();
				GetSetTL tlobj = hmap.get(scripID);

				if (tlobj != null) {
					double ltp = Double.parseDouble(tlobj.getLtp());

					if (ltp == 0) {
						continue;
					}

					obj.setLtp(ltp);
					obj.setPriceChng(Double.parseDouble(tlobj.getChange()));
					list.set(i, obj);
				}
			}
			// Totals are recalculated once per batch, after all matched holdings are updated.
			calculateValues();
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Recomputes each holding's pl as sellable quantity times LTP and counts advancers and
	 * decliners from priceChng. Example: sellable qty 10 at LTP 250.5 gives pl 2505.0, and a
	 * holding with change -1.2 adds one to down. The sum of pl is shown with two decimals, e.g.
	 * "2505.00".
	 */
	private void calculateValues() {

		DecimalFormat df = new DecimalFormat("#0.00");
		int up = 0;
		int down = 0;
		double mtmPl = 0.0d;
		try {
			for (int i = 0; i < list.size(); i++) {
				GetSetHolding obj = list.get(i);

				// Holdings with zero sellable quantity are left out of the counts and the total,
				// and their stored pl is not updated.
				if (Long.parseLong(obj.getSellableQty()) == 0) {
					continue;
				}

				double ltp = obj.getLtp();
				double chn = obj.getPriceChng();
				double pl = Long.parseLong(obj.getSellableQty()) * ltp;

				obj.setPl(pl);

				if ((chn < 0.0)) {
					down++;
				} else if ((chn > 0.0)) {
					up++;
				}

				mtmPl += pl;

				list.set(i, obj);
			}
			// The adapter already holds these same objects, so a notify is enough to redraw them.
			// This runs before the three summary fields are set.
			adapter.notifyDataSetChanged();
			tvAdv.setText(up + "");
			tvDec.setText(down + "");
			tvMtmPl.setText(df.format(mtmPl));

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	@Override
	public void onPause() {
		// Pairs with onResume. The price thread stops and both receivers are unregistered while
		// the screen is paused, so no update or broadcast reaches a hidden fragment.
		super.onPause();
		try {
			stopThread();
			unRegRcvr();
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Rebuilds the handler each resume and reloads the app state only if init has not
			// already loaded it.
			appVarHandler = new AppVarHandler(this.getActivity());
			if (appVar == null) {
				appVar = appVarHandler.readObject(StatVar.fileName);
			}

			regRcvr();
			// On the first resume the list is usually still null, so this returns at once. On
			// later resumes it restarts price updates for the loaded holdings.
			createLtpRequest();

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Posts an encrypted square-off request for one holding with its quantities and its symbol and
	 * token for up to three exchanges. A blocking loading dialog stays up until the reply arrives.
	 */
	private void callSquareOff(final GetSetHolding grid, final String myAction) {
		final Activity activity = getActivity();

		if (activity == null) {
			return;
		}

		try {
			StatUI sUI = new StatUI(getActivity());
			final Dialog dialog = sUI.createLoadingDialog(getString(R.string.stdLoad), "");
			dialog.show();

			String encID = StatMethod.getStrPref(activity, StatVar.encodedID_pref, StatVar.encodedID_pref);

			String url = Url.omneUrl("SqrOffHolding?jsessionid=" + encID);

			String actID = StatMethod.getStrPref(activity, StatVar.loginID_Pref, StatVar.loginID_Pref);
			String accountID = StatMethod.getStrPref(activity, StatVar.accountID_Pref, StatVar.accountID_Pref);
			String alias = StatMethod.getStrPref(activity, StatVar.alias_pref, StatVar.alias_pref);

			// The service key is the action lower-cased plus "_cm"; for example "SquareOff"
			// becomes "squareoff_cm".
			String skey = myAction.toLowerCase() + "_cm";

			JSONObject obj = new JSONObject();
			try {
				obj.put("uid", actID);
				obj.put("actid", accountID);
				obj.put("sKey", skey);
				obj.put("s_prdt_ali", alias);
				obj.put("Holdqty", grid.getHoldqty());
				obj.put("HUqty", grid.getHuQty());
				obj.put("Usedqty", grid.getUsedqty());
				obj.put("WHqty", grid.getWhQty());

				obj.put("Exch1", grid.getExch1());
				obj.put("Nsetsym", grid.getSymNSE());
				obj.put("Token1", grid.getToken1());

				obj.put("Exch2", grid.getExch2());
				obj.put("Bsetsym", grid.getSymBSE());
				obj.put("Token2", grid.getToken2());

				obj.put("Exch3", grid.getExch3());
				obj.put("Mcxsxcmsym", grid.getMcxsxcmsym());
				obj.put("Token3", grid.getToken3());
			} catch (Exception e) {
				StatMethod.sendCrashlytics(e);
			}

			String encodedKey = StatMethod.getStrPref(activity, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
			String encDataa = new RSACrypto().encryptDataWithKey(activity, obj.toString());

			final HashMap<String, String> hmap = new HashMap<>();
			hmap.put("jKey", encodedKey);
			hmap.put("jData", encDataa);

			VolleyStringRequestJobject vsrj = new VolleyStringRequestJobject(Request.Method.POST, url, hmap, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {

					if (getActivity() == null) {
						return;
					}
					if (!isVisible()) {
						return;
					}

					try {
						String stat = response.getString("stat").trim();

						// Every branch that gets past the attached and visible checks dismisses
						// the loading dialog. A "Session Expired" message triggers the
						// session-expired path; any other error text is shown in a one-button
						// dialog.
						if (stat.equalsIgnoreCase("Not_Ok")) {
							dialog.dismiss();
							String emsg = response.getString("Emsg").trim();

							if (emsg.equalsIgnoreCase("Session Expired")) {
								StatMethod.sessionExpired(activity);
							} else {
								StatUI obj = new StatUI(activity);
								Dialog display = obj.createOneBtnDialog(true, emsg);
								display.show();
							}
						} else if (stat.equalsIgnoreCase("Ok")) {
							dialog.dismiss();
							String rmsg = response.getString("Result").trim();
							StatUI obj = new StatUI(activity);
							Dialog display = obj.createOneBtnDialog(true, rmsg);
							display.show();

							// The holdings are reloaded only after the user closes the result
							// dialog, so the list changes after the message is read.
							display.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									callHolding();
								}
							});

						}
					} catch (Exception e) {
						// A reply that cannot be parsed is treated like a network error: the
						// dialog closes and the standard error message is shown.
						StatMethod.sendCrashlytics(e);
						dialog.dismiss();
						StatUI obj = new StatUI(activity);
						Dialog display = obj.createOneBtnDialog(true, getString(R.string.stdErrMsg));
						display.show();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					if (getActivity() == null) {
						return;
					}
					if (!isVisible()) {
						return;
					}
					dialog.dismiss();
					StatUI obj = new StatUI(activity);
					Dialog display = obj.createOneBtnDialog(true, getString(R.string.stdErrMsg));
					display.show();
				}
			});

			addToRequestQueue(vsrj);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Builds the single-scrip lookup body with exchange id, token and segment. The holdingFav
	 * receiver uses it.
	 */
	private String createScriptObject(int exchId, int segmentID, String token) {

		JSONObject ltpObj = new JSONObject();
		try {
			ltpObj.put("Exch", exchId);
			ltpObj.put("ScripId", token);
			ltpObj.put("Segment", segmentID);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}

		return ltpObj.toString();
	}

	/**
	 * Handles row actions broadcast as "holding". The "action" extra names the order type and
	 * "pos" is the row index in list. A missing pos (-1) is ignored.
	 */
	BroadcastReceiver sqOffAddMore = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();

				if (action.equalsIgnoreCase("holding")) {
					String type = intent.getStringExtra("action");
					int pos = intent.getIntExtra("pos", -1);

					if (pos != -1) {
						GetSetHolding gridObj = list.get(pos);
						getSymDetail(gridObj, type);
					}
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}
	};
	/**
	 * The action and holding picked most recently. checkFlag and its dialog button read them after
	 * the asynchronous ISIN lookup, so a second tap before it finishes overwrites them.
	 */
	private String myAction;
	private GetSetHolding object;
	/**
	 * Handles "holdingFav" broadcasts that add or remove a favourite. The row is looked up in the
	 * adapter's list, because the position comes from the displayed rows.
	 */
	private BroadcastReceiver holding = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();

				if (action.equalsIgnoreCase("holdingFav")) {

					int pos = intent.getIntExtra("pos", -1);
					final String type = intent.getStringExtra("type");
					final String function = intent.getStringExtra("function");

					if (pos != -1) {
						GetSetHolding gsh = adapter.getList().get(pos);
						String exch = gsh.getDefExch();

						ESI_Master eObj = new ESI_Master();
						int exchID = eObj.getExchID(exch);
						int secID = eObj.getSegID(exch, "E");

						String NSEisin = gsh.getSecNSE();
						String BSEisin = gsh.getSecBSE();
						// The NSE instrument id is used unless the default exchange is BSE; then
						// the BSE id is used.
						String isinScrip = NSEisin;

						if (exch.equalsIgnoreCase("bse")) {
							isinScrip = BSEisin;
						}

						// RequestHeader builds an array that is used as URL at index 0 and body at
						// index 1.
						final String[] fullArray = new RequestHeader().createRequestHeader(StatVar.tokenReqCode, createScriptObject(exchID, secID, isinScrip), Url.getScripData());

						// The HTTP call is blocking, so it runs on a plain background thread. The
						// favourite change is posted back with runOnUiThread because it updates
						// shared state and UI.
						new Thread(new Runnable() {
							@Override
							public void run() {
								HttpFetch http = new HttpFetch();
								String result = http.postJsonUrl(fullArray[0], fullArray[1]);

								JsonReader job = new JsonReader();
								final ArrayList<GetSetSymbol> list = job.srchSymbol(result);

								// Only the first matching symbol is used. An empty result or a
								// detached fragment makes the toggle a silent no-op.
								if (list.size() == 0) {
									return;
								} else {
									final GetSetSymbol obGetSetSymbol = list.get(0);
									final Activity act = getActivity();
									if (act == null) {
										return;
									}
									if (type.equalsIgnoreCase("fav")) {
										if (function.equalsIgnoreCase("add")) {
											act.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													StatMethod.saveFavourites(act, obGetSetSymbol, appVar, appVarHandler);
												}
											});

										} else if (function.equalsIgnoreCase("remove")) {
											act.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													StatMethod.removeFavourites(act, obGetSetSymbol, appVar, appVarHandler);
												}
											});
										}
									}

								}
							}
						}).start();
					}
				}

			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}
	};
	private GetSetSymbol nseObject;
	private GetSetSymbol bseObject;
	private GetSetSymbol symObject;
	private String buySell = "BUY";
	private Dialog dialog;
	private String[] nseParams;
	private String[] bseParams;
	private Spinner spExchName;

	/**
	 * Starts the order flow for a row. It shows a loading dialog, remembers the holding and action
	 * for checkFlag, then asks HoldingP to resolve the holding's exchange listings.
	 * successHoldList or errorHoldList closes the dialog.
	 */
	private void getSymDetail(GetSetHolding obj, String action)
	{
		try{
			dialog  = new StatUI(getActivity()).createLoadingDialog(getString(R.string.stdLoad),"");
			dialog.show();
			object=obj;

			this.myAction = action;

			new HoldingP(this).callISIN(obj);

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	@Override
	public void successHoldList(ArrayList<GetSetSymbol> arrList) {
		//dismiss loader here, as all isin NSE & BSE against this script is fetched
		try{
			if(dialog != null && dialog.isShowing()) dialog.dismiss();

			// Uses the holding stored by getSymDetail, not anything passed in by the callback.
			checkFlag(arrList,object);

		} catch (Exception e) {
			if(dialog != null && dialog.isShowing()) dialog.dismiss();
			StatMethod.sendCrashlytics(e);
		}
	}

	@Override
	public void errorHoldList() {
		//dismiss loader here
		try{
			if(dialog != null && dialog.isShowing()) dialog.dismiss();

		} catch (Exception e) {
			if(dialog != null && dialog.isShowing()) dialog.dismiss();
			StatMethod.sendCrashlytics(e);
		}
	}

	/**
	 * Picks the NSE and BSE symbols from the lookup result; if more than one row has the same
	 * exchange, the last one wins. It then offers an exchange picker whose positive button opens
	 * PlaceOrder. The fields are reset first, so a listing from an earlier holding cannot be
	 * reused.
	 */
	private void checkFlag(ArrayList<GetSetSymbol> list, GetSetHolding holdObj) {
		boolean hasNSE = false, hasBSE = false;
		try {
			if (getActivity() == null) {
				return;
			}

			if (holdObj == null) {
				return;
			}

			nseObject = null;
			bseObject = null;

            for (int i = 0; i < list.size(); i++) {
                String exch = list.get(i).getExch();
                String symShort = list.get(i).getSymShort();

                if (exch.equalsIgnoreCase("nse")) {
                    nseObject = list.get(i);
                    hasNSE = true;
                } else if (exch.equalsIgnoreCase("bse")) {
                    bseObject = list.get(i);
                    hasBSE = true;
                }
            }
		} catch (Exception e) {
			Crashlytics.logException(e);
			return;
		}

		try {
			ArrayList<String> exchList = new ArrayList<>();
			// The spinner lists the exchanges that were found. If neither was found, BSE is still
			// offered, and choosing it hits the null check below and shows the standard error.
			if (hasNSE && hasBSE) {
				exchList.add("NSE");
				exchList.add("BSE");
			} else if (hasNSE) {
				exchList.add("NSE");
			} else if (hasBSE) {
				exchList.add("BSE");
			} else {
				exchList.add("BSE");
			}

			String positive = "SQUARE OFF";
			// The button label follows the action: "addmore" shows ADD MORE, and anything else
			// shows SQUARE OFF.
			if (myAction.equalsIgnoreCase("addmore")) {
				positive = "ADD MORE";
			}

			StatUI sUI = new StatUI(getActivity());

			AlertDialog.Builder builder = sUI.createTwoBtnDialog(true, holdObj.getSymbol(), "Select the exch:", "CANCEL");
			AlertDialog alertDialog = builder.create();
			View v = alertDialog.getLayoutInflater().inflate(R.layout.dialog_watch_names, null);

			ArrayAdapter<String> exchAdapter = new ArrayAdapter<>(getActivity(), R.layout.sp_prod_dialog, exchList);
			exchAdapter.setDropDownViewResource(R.layout.splist_white);
			spExchName = (Spinner) v.findViewById(R.id.spWatchNameDWN);
			spExchName.setAdapter(exchAdapter);

			final GetSetHolding finalHoldObj = holdObj;
			alertDialog.setView(v);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, positive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The spinner choice selects the symbol. A missing listing for that exchange
					// shows the standard error and no order screen opens.
					String exch = spExchName.getSelectedItem().toString().trim();

					if (exch.equalsIgnoreCase("NSE")) {
						if (nseObject == null) {
							StatUI sUI = new StatUI(getActivity());
							Dialog statUI = sUI.createOneBtnDialog(true, getString(R.string.stdErrMsg));
							statUI.show();
							return;
						}
						symObject = nseObject;
					} else {
						if (bseObject == null) {
							StatUI sUI = new StatUI(getActivity());
							Dialog statUI = sUI.createOneBtnDialog(true, getString(R.string.stdErrMsg));
							statUI.show();
							return;
						}
						symObject = bseObject;
					}

					// square off places a sell order
					if (myAction.equalsIgnoreCase("squareoff")) {
						buySell = "SELL";
					} else {
						buySell = "BUY";
					}

					// A square-off orders sellable plus huQty, for example 40 + 10 = 50 shares.
					// Add-more starts at one lot of the chosen symbol. Non-numeric quantities
					// throw, and the outer handler logs them.
					long orderQty = 0;
					if (myAction.equalsIgnoreCase("squareoff")) {
						long offQty = Long.parseLong(finalHoldObj.getSellableQty());
						long huQty = Long.parseLong(finalHoldObj.getHuQty());
						orderQty = offQty + huQty;
					} else {
						orderQty = symObject.getLotSize();
					}

					// PlaceOrder gets the action, CNC product, side, quantity and exchange as
					// extras. The symbol itself is handed over through the application object
					// rather than the intent.
					Intent intent = new Intent(getActivity(), PlaceOrder.class);
					intent.setAction(myAction);
					intent.putExtra("type", "holding");
					intent.putExtra("qty", "" + orderQty);
					intent.putExtra("product", "CNC");
					intent.putExtra("buysell", buySell);
					if(symObject!=null){
						((MyApplication)getActivity().getApplication()).setGetSetSymbol(symObject);
					}
					intent.putExtra("exch", symObject.getExch());
					dialog.dismiss();
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});

			alertDialog.show();
		} catch (Exception e) {
			try {
				StatMethod.sendCrashlytics(e);
			} catch (Exception e1) {
				Crashlytics.logException(e1);
			}
		}
	}

	/**
	 * Registers the two row-action receivers, each with the filter for the action it checks.
	 * Called from onResume and paired with unRegRcvr in onPause.
	 */
	private void regRcvr() {
		try {

			StatMethod.registerAppReceiver(getActivity(), sqOffAddMore, new IntentFilter("holding"));
			StatMethod.registerAppReceiver(getActivity(), holding, new IntentFilter("holdingFav"));
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	private void unRegRcvr() {
		try {

			// Unregistering a receiver that is not registered throws, and the catch only logs it.
			// Each call has its own line in the try, so if the first one throws the second
			// receiver stays registered.
			getActivity().unregisterReceiver(sqOffAddMore);
			getActivity().unregisterReceiver(holding);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}

	}

	@Override
	public void success(JSONArray Jarr)
	{
		try {
			// Gson parses the details array into GetSetSymbolNew objects. An empty array returns
			// early, which leaves the loading panel showing.
			GetSetSymbolNew[] getSetSymbolNews = new GsonBuilder().create().fromJson(Jarr.toString(), GetSetSymbolNew[].class);
			List<GetSetSymbolNew> getSetSymbolNewList = Arrays.asList(getSetSymbolNews);
			if(getSetSymbolNewList == null || getSetSymbolNewList.size() == 0)
				return;

			if(list != null && list.size() != 0) {
				// Each holding is matched to details by security id against getSidS, ignoring
				// case, and takes the trade symbol and ISIN from the match. This is a nested scan,
				// so the work grows with holdings times results; a holding with no match keeps its
				// parsed symbol.
				for ( int i = 0; i < list.size(); i++ ) {
					GetSetHolding data = list.get(i);
					for(int j = 0; j < getSetSymbolNewList.size(); j++){
						GetSetSymbolNew dataFromHolding = getSetSymbolNewList.get(j);
						if(data.getSecID().equalsIgnoreCase(dataFromHolding.getSidS())){
							data.setSymbol(dataFromHolding.getTradeSymT());
							data.setIsin(dataFromHolding.getISINCodeS());
						}
					}
				}
			}

			// A new adapter is built every time, so a reload replaces the old one instead of
			// reusing notifyAdapter's instance.
			adapter = new ILBA_Holding(getActivity(), list, listView);
			listView.setAdapter(adapter);

			// The list is shown (child 1) before price updates start for the new set.
			switcher.setDisplayedChild(1);
			createLtpRequest();

			// With the list visible, pull-to-refresh is wired to swipe_hold2, the layout around
			// the list panel.
			swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_hold2);
			if (swipeView != null) {
				swipeView.setColorSchemeColors(myColor);
				swipeView.setOnRefreshListener(FragHolding.this);
			}

		}catch (Exception e){
			StatMethod.sendCrashlytics(e);
		}
	}

	/**
	 * Callback override with an empty body, so this screen ignores array refreshes.
	 */
	@Override
	public void refreshData(JSONArray array) {}
}
