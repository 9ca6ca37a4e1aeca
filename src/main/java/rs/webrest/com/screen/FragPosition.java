/*
 * Shows the account's net positions in a list, fetched by an encrypted POST when the view is
 * ready, on swipe-to-refresh and after a successful conversion. After each fetch, startPull
 * resolves security IDs for rows whose key ends in "M-NCDEX", groups IDs by exchange and segment
 * for the base class's pull, and each price update then re-derives per-row MTM, the P&L totals and
 * the advancer and decliner counts. Three broadcast receivers, registered in onResume and
 * unregistered in onPause, turn row actions from the list into favourites, square-off, add-more
 * and product-conversion flows. Spinners filter the adapter, and column headers re-sort the shared
 * list in place.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.webrest.com.adapter.ILBA_Position;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.custom.Action;
import rs.webrest.com.custom.ColHeads_position;
import rs.webrest.com.custom.OnClickInterface;
import rs.webrest.com.custom.PullFragment;
import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.custom.RefreshList;
import rs.webrest.com.custom.SortArrayList;
import rs.webrest.com.getset.GetSetPosition;
import rs.webrest.com.getset.GetSetSort;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.getset.GetSetTL;
import rs.webrest.com.global.AppVar;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyRequestJsonObject;
import rs.webrest.com.global.VolleyStringRequestJarray;
import rs.webrest.com.global.VolleyStringRequestJobject;
import rs.webrest.com.utility.AppVarHandler;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.JsonReader;
import rs.webrest.com.utility.RequestHeader;

/**
 * Implements the column-click callback for sorting, the base class's refresh hooks for price data
 * and the swipe listener; view work runs on the main thread, and symbol lookups run on plain
 * threads that post back to it.
 */
public class FragPosition extends PullFragment implements OnClickInterface,
		RefreshList, SwipeRefreshLayout.OnRefreshListener{
	/**
	 * Logging tag, also set as the tag of each request queued through addToRequestQueue.
	 */
	private String TAG = "screen.FragPosition";
	private ListView listView;
	private ILBA_Position adapter;
	private AppVarHandler appVarHandler;
	private AppVar appVar;
	/**
	 * Colour for both swipe-refresh indicators.
	 */
	private int myColor = Color.parseColor("#ee8b0a");
	/**
	 * Working copy of the positions: replaced wholesale by callAPI and calculateValues, reordered
	 * in place by the sort methods, and read by the pull and refresh paths.
	 */
	private ArrayList<GetSetPosition> list;
	/**
	 * Child 0 shows the loading or no-data text and child 1 the list; onRefresh uses the displayed
	 * child to pick which swipe layout is active.
	 */
	private ViewSwitcher viewSwitcher;
	private Trace myTrace;
	private Spinner spProduct, spPosition, spExch;
	private TextView tvAdv, tvDec, tvLoad, tvMtmPL, tvRealPL;
	private SwipeRefreshLayout swipeView;
	private String userID = "", actID = "", alias="", branchID="", brokerName="", pro="";
	/**
	 * dfPC formats the MTM total; two_df rounds each P&L value to two decimals, e.g. 2500 becomes
	 * "2500.00".
	 */
	private DecimalFormat dfPC, two_df = new DecimalFormat("#0.00");
	private double mtmPL, realisedPL;
	private RelativeLayout close;
	private ScheduledExecutorService tlThreadSvc;
	/**
	 * Handles "subAction" broadcasts for one row: maps the row's exchange and segment to numeric
	 * IDs and passes them, with its security ID and the requested action, to StatMethod.action
	 * under the "Position" screen name.
	 */
	private BroadcastReceiver subAction = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Both the intent action and the extra are lower-cased, so the check below ignores
				// case; a missing "action" extra throws and is logged by the catch.
				String action = intent.getAction().toLowerCase();
				String myAction = intent.getStringExtra("action").toLowerCase();
				boolean isSameAction = action.equals("subaction");
				if (!isSameAction)
					return;
				// pos indexes adapter.getList(); -1 means the extra was absent, and the broadcast
				// is ignored.
				int pos = intent.getIntExtra("pos", -1);
				if (pos < 0)
					return;
				GetSetPosition object = adapter.getList().get(pos);
				ESI_Master master = new ESI_Master();
				int exchID = master.getExchID(object.getExchange());
				int segID = master.getSegID(object.getExchange(), object.getSegment());
				String securityID = object.getSecID();
				StatMethod.action(exchID,segID,securityID,myAction,getActivity(),"Position");
			} catch (Exception e) {
				Crashlytics.logException(e);
			}

		}
	};
	/**
	 * Last symbol found for an "ncdex" row action; written on a worker thread and read on the UI
	 * thread right after.
	 */
	private GetSetSymbol symbol;
	/**
	 * Set by convert from the row's type and read later when CONVERT is pressed.
	 */
	private boolean isMultiple = false, isDay=false;
	private Spinner spPosType, spProd;
	private EditText etQty;
	/**
	 * Upper bound for the convert quantity; set together with the default quantity and again by
	 * the position-type spinner.
	 */
	private long maxQty=0;
	/**
	 * Handles "position" broadcasts for square-off, add-more and convert on one row. Rules are
	 * checked in order: zero net quantity, then CO and BO products, then MTF conversion, each
	 * ending in a one-button dialog. Rows that pass go on to a symbol lookup, on a thread for
	 * "ncdex" rows or through callBuySell for all others.
	 */
	private BroadcastReceiver sqOffAddMore = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				boolean isSqreOff = action.equals("position");
				if (isSqreOff) {

					final String finalMyAction = intent.getStringExtra("action");
					// pos is not range-checked here; -1 or an index beyond the list throws and is
					// logged by the catch.
					final int pos = intent.getIntExtra("pos", -1);
					GetSetPosition object = adapter.getList().get(pos);
					String product = object.getProduct().toLowerCase();
					boolean containsMCO = product.equals("co")
							|| product.equals("bo");


          // With nothing open there is nothing to act on, so each action gets its own message and
          // the flow stops.
          if(object.getNetQty() == 0){
              String msg;
              if(finalMyAction.equalsIgnoreCase("squareOff_pos")){
                  msg = "No positions left to square off !!";
              }else if(finalMyAction.equalsIgnoreCase("convert")){
                  msg = "No positions left to convert !!";
              }else {
                  msg = "No positions left to add !!";
              }
              Dialog dialog = new StatUI(getActivity()).createOneBtnDialog(true, msg);
              dialog.show();
              return;
          }

					// For "co" and "bo" products, convert and add-more are refused, and square-off
					// is sent to the order book: dismissing the dialog switches Main to screen 2.
					// Any other action for these products falls through to the lookup below.
					if (containsMCO) {

						if(finalMyAction.equalsIgnoreCase("convert")||
								finalMyAction.equalsIgnoreCase("addmore")){
							String msg = StatMethod.toTitleCase(finalMyAction)
									+ " not allowed for "
									+ product.toUpperCase() + "!";

							Dialog dialog = new StatUI(getActivity()).createOneBtnDialog(true, msg);
							dialog.show();
							return;
						} else if(finalMyAction.equalsIgnoreCase("squareOff_pos")){
							Dialog dialog = new StatUI(getActivity()).createOneBtnDialog(true,
									"Kindly modify/exit the leg order from order book.");
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									((Main)getActivity()).goToScreen(2);
								}
							});
							dialog.show();
							return;
						}
					} else if(product.equals("mtf")&&finalMyAction.equalsIgnoreCase("convert")){
						String msg = StatMethod.toTitleCase(finalMyAction)
                                + " not allowed for MTF !";

						Dialog dialog = new StatUI(getActivity()).createOneBtnDialog(true, msg);
						dialog.show();
						return;
					}


					// "ncdex" rows are looked up by trading symbol on a worker thread behind a
					// loading dialog; the result goes into the symbol field and then to callAction
					// on the UI thread, or an error dialog is shown when nothing came back.
					if (object.getExchange().equalsIgnoreCase("ncdex")) {
						final Dialog dialog = new StatUI(getActivity()).createLoadingDialog(getString(R.string.stdLoad), "");
						dialog.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								String tradingSym = object.getTradingSym();
								JSONArray jsonArray = new JSONArray();
								jsonArray.put(tradingSym);
								ArrayList<GetSetSymbol> list = new Action().tradeSymSearch(jsonArray);

								symbol = (list != null && list.size() != 0) ? list.get(0) : null;

								// The fragment may be detached while the search runs; the
								// UI-thread runnable repeats the check before touching any view.
								if (getActivity() == null) return;
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (isNotVisible()) return;
										if (symbol == null) {
											dialog.dismiss();
											showError(getString(R.string.stdErrMsg));
										} else {
											callAction(symbol, object, finalMyAction, dialog);
										}
									}
								});
							}
						}).start();

					} else {
						// Other rows build a scrip request from the numeric exchange, segment and
						// security ID; callBuySell receives action, row index and the two
						// request-header strings in one array, in the order it unpacks them.
						String exchange = object.getExchange();
						String segment = object.getSegment();
						ESI_Master master = new ESI_Master();
						int exchID = master.getExchID(exchange);
						int segID = master.getSegID(exchange, segment);
						String securityID = object.getSecID();
						String scrpObject = createScriptObject(exchID, segID, securityID);

						RequestHeader reqrH = new RequestHeader();

						String[] dataDetails = reqrH.createRequestHeader(StatVar.tokenReqCode, scrpObject, Url.getScripData());

						String[] finalValues = {finalMyAction, "" + pos, dataDetails[0], dataDetails[1]};
						callBuySell(finalValues);
					}
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
			}

		}
	};
	/**
	 * Handles "netPos" broadcasts that add or remove a row's symbol from favourites. The symbol is
	 * fetched off the main thread, by trading-symbol search for "ncdex" rows and by a
	 * symbol-detail POST for the rest, and favorites then posts the save or removal back to the UI
	 * thread. An empty result does nothing.
	 */
	private BroadcastReceiver position = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				boolean isPosition = action.equalsIgnoreCase("netPos");

				if (isPosition) {

					final int pos = intent.getIntExtra("pos", -1);
					final String type = intent.getStringExtra("type");
					final String function = intent.getStringExtra("function");
					if (pos == -1)
						return;

					// The row and its exchange and segment IDs are read on the broadcast thread,
					// so the worker uses the row as it was when the broadcast arrived.
					final GetSetPosition object = adapter.getList().get(pos);
					String exchange = object.getExchange();
					String segment = object.getSegment();
					ESI_Master master = new ESI_Master();
					int exchID = master.getExchID(exchange);
					int segID = master.getSegID(exchange, segment);

					new Thread(new Runnable() {
						@Override
						public void run() {
							if (object.getExchange().equalsIgnoreCase("ncdex")) {
								JSONArray jsonArray = new JSONArray();
								jsonArray.put(object.getTradingSym());
								ArrayList<GetSetSymbol> list = new Action().tradeSymSearch(jsonArray);
								if (list != null && list.size() != 0) {
									final GetSetSymbol symbol = list.get(0);
									favorites(type, function, symbol);
								}
							} else {
								String[] param = StatMethod.fetchSymDetailParams(
										exchID, segID, object.getSecID());
								String reply = new HttpFetch().postJsonUrl(param[0], param[1]);
								ArrayList<GetSetSymbol> list = new JsonReader().srchSymbol(reply);

								if (list != null && list.size() != 0) {
									final GetSetSymbol symbol = list.get(0);
									favorites(type, function, symbol);
								}
							}
						}
					}).start();
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.position, null);
	}

	@Override
	public void onDestroyView() {
		// The header's info button belongs to the activity, not to this fragment's view, so its
		// listener is cleared and the button hidden here to stop it calling back into a destroyed
		// fragment.
		super.onDestroyView();
		try {
			if(getActivity() == null) return;
			getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(null);
			getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Sets up the activity's shared header for this screen, with back and help actions. init runs
	 * outside the try, so a failure in the header setup does not stop the list from loading.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			final Activity activity = getActivity();
			if(activity == null) return;
			((TextView) activity.findViewById(R.id.tvTitleMH)).setText(getString(R.string.net_position));
			activity.findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);
			activity.findViewById(R.id.ivInfoMH).setVisibility(View.GONE);
			activity.findViewById(R.id.rlNotification).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.ivHomeDashM).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.ivBackMH).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(getActivity() == null)return;
					getActivity().onBackPressed();
				}
			});
			activity.findViewById(R.id.ivInfoMH).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String msg = getString(R.string.help_postion);
					StatMethod.showHelp(getActivity(),msg);
				}
			});
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		init();

	}

	/**
	 * Loads the session values used in each request body, wires the exchange and position spinners
	 * and the column headers, then starts the first fetch. If no AppVar can be read, the method
	 * returns before callAPI and no fetch is made.
	 */
	private void init() {
		try {
			final Activity activity = getActivity();
			if(activity == null) return;
			// get value of decimal format
			dfPC = StatMethod.decimalFormat(false);

			userID = StatMethod.getStrPref(activity, StatVar.loginID_Pref,
					StatVar.loginID_Pref);
			actID = StatMethod.getStrPref(activity, StatVar.accountID_Pref,
					StatVar.accountID_Pref);
			alias = StatMethod
					.getStrPref(activity, StatVar.alias_pref, StatVar.alias_pref);
			branchID = StatMethod
					.getStrPref(activity, StatVar.brnchid_Pref, StatVar.brnchid_Pref);
			brokerName = StatMethod
					.getStrPref(activity, StatVar.brokerName_Pref, StatVar.brokerName_Pref);
			// spProduct gets its adapter and listener only in fillProductSpinner, once the
			// products of the fetched rows are known.
			spProduct = (Spinner) activity.findViewById(R.id.spExchSH3);
			spPosition = (Spinner) activity.findViewById(R.id.spIndicatorSH3);

			ArrayAdapter<CharSequence> adapter3 = ArrayAdapter
					.createFromResource(activity, R.array.positionFilter,
							R.layout.spinnertv_list);
			adapter3.setDropDownViewResource(R.layout.splist);
			spPosition.setAdapter(adapter3);
			// Each spinner's tag holds the last position it acted on; listeners return when the
			// new position equals the tag, which skips the spinner's initial selection callback at
			// position 0.
			spPosition.setTag(0);

			spExch = (Spinner) activity.findViewById(R.id.spSectorSH3);

			appVarHandler = new AppVarHandler(activity);
			appVar = appVarHandler.readObject(StatVar.fileName);
			if(appVar == null)return;

			// The exchange list comes from the application object and gets an "All" entry at the
			// front.
			ArrayList<String> exchList = ((MyApplication) activity.getApplication()).getExchList();
			exchList.add(0,getString(R.string.all));
			ArrayAdapter<String> adapterExch = new ArrayAdapter<String>(activity,R.layout.spinnertv_list,exchList);
			adapterExch.setDropDownViewResource(R.layout.splist);
			spExch.setAdapter(adapterExch);
			spExch.setTag(0);

			spExch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						final int position, long id) {

					int tag = (Integer) parent.getTag();

					if (tag == position) return;

					parent.setTag(position);

					// "all" becomes an empty filter string; the adapter is told which field to
					// filter on before filter is called.
					String itemName = parent.getSelectedItem().toString().toLowerCase().trim();
					if(itemName.equalsIgnoreCase("all")) itemName = "";

					if (list != null && adapter != null) {
						adapter.setIsFilter1("exchange");
						adapter.getFilter().filter(itemName);
						// Moves the position spinner back to item 0 without animation; if it was
						// on another item, its listener then re-filters with item 0's value.
						spPosition.setSelection(0, false);
					}

					// The product filter is disabled while "mcx" or "ncdex" is selected and
					// enabled again for any other choice.
					if(itemName.equalsIgnoreCase("mcx")||itemName.equalsIgnoreCase("ncdex")){
						spProduct.setEnabled(false);
					} else {
						spProduct.setEnabled(true);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			spPosition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						final int position, long id) {

					int tag = (Integer) parent.getTag();

					if (tag == position) return;

					parent.setTag(position);

					String itemName = parent.getSelectedItem().toString().toLowerCase();
					if(itemName.equalsIgnoreCase("All"))itemName = "";

					// Before the first fetch there is no adapter, so a selection only updates the
					// tag.
					if (list == null || adapter == null)
						return;

					adapter.setIsFilter1("position");
					adapter.getFilter().filter(itemName);
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			// Headers 1 to 7 are filled here; onColClick later receives the clicked column index
			// and the sort direction.
			ColHeads_position quoteHeads = new ColHeads_position(activity
					.findViewById(R.id.colHeadPH), 0, this);
			quoteHeads.setHeaderText(1, getString(R.string.product));
			quoteHeads.setHeaderText(2, getString(R.string.avg_buy));
			quoteHeads.setHeaderText(3, getString(R.string.mtm_pl_rupee));
			quoteHeads.setHeaderText(4, getString(R.string.net_quantity));
			quoteHeads.setHeaderText(5, getString(R.string.ltp_caps));
			quoteHeads.setHeaderText(6, getString(R.string.avg_sell));
			quoteHeads.setHeaderText(7, getString(R.string.realized_rupee));

			listView = (ListView) activity.findViewById(R.id.listView1PS);

			tvMtmPL = (TextView) activity.findViewById(R.id.valmtmPL);
			tvRealPL = (TextView) activity.findViewById(R.id.valrealPL);

			tvAdv = (TextView) activity.findViewById(R.id.tvAdvP);
			tvDec = (TextView) activity.findViewById(R.id.tvDecP);

			// callAPI reads userID, actID and alias set above, so it has to come last.
			callAPI();
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	// refresh Adapter
	@Override
	public void refreshList() {
		// Re-reads the list from the adapter and restarts the price pull; nothing happens while
		// the fragment is hidden or the list is empty.
		if (isNotVisible()) return;
		try {
			if (adapter != null) {

				list = adapter.getList();

				if (list == null || list.size() == 0)
					return;
				startPull();
			}

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Maps header columns to sort keys: 0 trading symbol, 1 average buy price, 2 MTM, 3 LTP; other
	 * indexes are ignored. Ascending passes 0 to the sort helper and descending 1.
	 */
	@Override
	public void onColClick(int column, boolean isAscending) {
		try {

			switch (column) {
			case 0:
				if (isAscending) {
					sortSym(0);
				} else {
					sortSym(1);
				}
				break;
			case 1:
				if (isAscending) {
					avgBuy(0);
				} else {
					avgBuy(1);
				}
				break;
			case 2:
				if (isAscending) {
					sortMTM(0);
				} else {
					sortMTM(1);
				}
				break;
			case 3:
				if (isAscending) {
					sortltp(0);
				} else {
					sortltp(1);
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
	 * Sorts by last traded price. Each row becomes a GetSetSort holding its LTP and original
	 * index; SortArrayList.sort orders them, and rows are gathered back in that order. A
	 * non-numeric LTP throws a NumberFormatException that is not caught here, so it reaches
	 * onColClick's catch and the list keeps its order.
	 */
	private void sortltp(int pos) {
		if (list != null) {

			SortArrayList sortArrayList = new SortArrayList();

			for (int i = 0; i < list.size(); i++) {
				GetSetPosition object = list.get(i);

				GetSetSort sO = new GetSetSort();
				sO.setdValue(Double.parseDouble(object.getLtp()));
				sO.setIndex(i);

				sortArrayList.add(sO);
			}

			// As the four sort methods use it, mode 0 sorts on the name field and mode 1 on the
			// double field; a pos other than 0 or 1 leaves the original order.
			if (pos == 0) {
				sortArrayList = sortArrayList.sort(1, true);
			} else if (pos == 1) {
				sortArrayList = sortArrayList.sort(1, false);
			}

			ArrayList<GetSetPosition> newList = new ArrayList<GetSetPosition>();

			for (int i = 0; i < sortArrayList.size(); i++) {

				GetSetSort gsArrayList = sortArrayList.get(i);
				int index = gsArrayList.getIndex();

				GetSetPosition object = list.get(index);

				newList.add(object);

			}

			// newList holds the same row objects, so clearing this.list before refilling it keeps
			// every row; the list object itself stays the same.
			this.list.clear();
			this.list.addAll(newList);
			notifyAdapter();
		}
	}

	/**
	 * Same gather-by-index scheme as sortltp, keyed on the trading symbol with sort mode 0.
	 */
	private void sortSym(int pos) {

		try {

			if (list != null) {

				SortArrayList sortArrayList = new SortArrayList();

				for (int i = 0; i < list.size(); i++) {

					GetSetPosition object = list.get(i);

					GetSetSort sO = new GetSetSort();
					sO.setName(object.getTradingSym());
					sO.setIndex(i);

					sortArrayList.add(sO);
				}

				if (pos == 0) {
					sortArrayList = sortArrayList.sort(0, true);
				} else if (pos == 1) {
					sortArrayList = sortArrayList.sort(0, false);
				}

				ArrayList<GetSetPosition> newList = new ArrayList<GetSetPosition>();

				for (int i = 0; i < sortArrayList.size(); i++) {

					GetSetSort gsArrayList = sortArrayList.get(i);
					int index = gsArrayList.getIndex();
					GetSetPosition object = list.get(index);

					newList.add(object);

				}

				this.list.clear();
				this.list.addAll(newList);
				notifyAdapter();
			}

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Sorts on the average buy price parsed as a double; a parse failure is logged here and leaves
	 * the order unchanged.
	 */
	private void avgBuy(int pos) {

		try {

			if (list != null) {

				SortArrayList sortArrayList = new SortArrayList();

				for (int i = 0; i < list.size(); i++) {
					GetSetPosition object = list.get(i);

					GetSetSort sO = new GetSetSort();
					sO.setdValue(Double.parseDouble(object.getAvgBuyPrc()));
					sO.setIndex(i);

					sortArrayList.add(sO);
				}

				if (pos == 0) {
					sortArrayList = sortArrayList.sort(1, true);
				} else if (pos == 1) {
					sortArrayList = sortArrayList.sort(1, false);
				}

				ArrayList<GetSetPosition> newList = new ArrayList<GetSetPosition>();

				for (int i = 0; i < sortArrayList.size(); i++) {

					GetSetSort gsArrayList = sortArrayList.get(i);
					int index = gsArrayList.getIndex();

					GetSetPosition object = list.get(index);

					newList.add(object);

				}

				this.list.clear();
				this.list.addAll(newList);
				notifyAdapter();
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Sorts on the unrealized P&L string written by calculateValueItem, so the order reflects the
	 * latest price update.
	 */
	private void sortMTM(int pos) {
		try {

			if (list != null) {

				SortArrayList sortArrayList = new SortArrayList();

				for (int i = 0; i < list.size(); i++) {
					GetSetPosition object = list.get(i);

					GetSetSort sO = new GetSetSort();
					sO.setdValue(Double.parseDouble(object.getUnRealizedPL()));
					sO.setIndex(i);

					sortArrayList.add(sO);
				}

				if (pos == 0) {
					sortArrayList = sortArrayList.sort(1, true);
				} else if (pos == 1) {
					sortArrayList = sortArrayList.sort(1, false);
				}

				ArrayList<GetSetPosition> newList = new ArrayList<GetSetPosition>();

				for (int i = 0; i < sortArrayList.size(); i++) {

					GetSetSort gsArrayList = sortArrayList.get(i);
					int index = gsArrayList.getIndex();

					GetSetPosition object = list.get(index);

					newList.add(object);

				}

				this.list.clear();
				this.list.addAll(newList);
				notifyAdapter();
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Creates the adapter on first use; otherwise hands it the reordered list.
	 */
	private void notifyAdapter() {
		try {
			if (adapter == null) {
				adapter = new ILBA_Position(getActivity(), list, listView);
				listView.setAdapter(adapter);
			} else {
				adapter.datasetChange(list);
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Requests the net position book: a JSON body with user, account, alias and type "NET" is
	 * encrypted by RSACrypto and posted as jData beside the stored key jKey, with the session ID
	 * in the URL. The loading child is shown while the request runs, and a performance trace times
	 * it.
	 */
	private void callAPI() {
		final Activity activity = getActivity();
		if(activity == null) return;
		try {

			String url = Url.omneUrl("PositionBook?jsessionid="
					+ StatMethod.getStrPref(activity, StatVar.encodedID_pref,
					StatVar.encodedID_pref));
			JSONObject obj = new JSONObject();

			try {
				obj.put("uid", userID);
				obj.put("actid", actID);
				obj.put("s_prdt_ali", alias);
				obj.put("type", "NET");
			} catch (Exception e) {
				StatMethod.sendCrashlytics(e);
			}

			String key = StatMethod.getStrPref(activity,
					StatVar.encodedKey_pref, StatVar.encodedKey_pref);
			RSACrypto encdd = new RSACrypto();
			String encryptedData = encdd.encryptDataWithKey(activity,
					obj.toString());

			HashMap<String, String> nameValuePairs = new HashMap<String, String>();
			nameValuePairs.put("jKey", key);
			nameValuePairs.put("jData", encryptedData);
			tvLoad = (TextView) activity.findViewById(R.id.tvLoad1PS);
			viewSwitcher = (ViewSwitcher) activity.findViewById(R.id.viewSwitchPS);
			// Returns without queuing a request when the layout is not attached.
			if (tvLoad == null || viewSwitcher == null) return;
			tvLoad.setText(getString(R.string.stdLoad));
			viewSwitcher.setDisplayedChild(0);

			myTrace = FirebasePerformance.getInstance()
					.newTrace("Position");
			myTrace.start();

			VolleyStringRequestJarray request = new VolleyStringRequestJarray(
					Request.Method.POST, url, nameValuePairs,
					new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(JSONArray response) {
							myTrace.stop();
							if (isNotVisible()) return;
							// Views are looked up again on reply; the no-data swipe layout is
							// wired first so the user can pull to retry even when nothing loads.
							tvLoad = (TextView) activity.findViewById(R.id.tvLoad1PS);
							viewSwitcher = (ViewSwitcher) activity.findViewById(R.id.viewSwitchPS);
							swipeView = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_view11PS);
							if (swipeView!= null) {
								swipeView.setColorSchemeColors(myColor);
								swipeView.setOnRefreshListener(FragPosition.this);
							}
							try {
								// An empty array means there are no positions.
								if (response == null||response.length()==0) {
									tvLoad.setText(getString(R.string.position_no_data));
									return;
								}

								JSONObject succesResponse = response.getJSONObject(0);
								String stat = succesResponse.getString("stat");

								// A one-element array whose stat is "Not_Ok" is an error reply:
								// "Session Expired" hands off to the session-expiry flow, and any
								// other message shows the no-data text.
								if (response.length() == 1 && stat.equalsIgnoreCase("Not_Ok")) {

									String msg = succesResponse.getString("Emsg");
									if (msg.equalsIgnoreCase("Session Expired")) {
										StatMethod.sessionExpired(activity);
										return;
									} else{
										tvLoad.setText(getString(R.string.position_no_data));
										viewSwitcher.setDisplayedChild(0);
										return;
									}
								}

								// Rows whose trading symbol is a key of the saved favourites map
								// are flagged, so the adapter can mark them.
								list = new JsonReader().positions(response);

								LinkedHashMap<String, GetSetSymbol> favMap = appVar.favMap;

								if (favMap != null && favMap.size() != 0) {
									for (int i = 0; i < list.size(); i++) {
										GetSetPosition object = list.get(i);
										if (favMap.containsKey(object.getTradingSym())) {
											object.setIsfav(true);
											try {
												list.set(i, object);
											} catch (Exception e) {
												Log.e(TAG, e.toString());
											}
										}
									}
								}

								fillProductSpinner();
								// A new adapter replaces any earlier one, so filters applied
								// before the reload do not carry over.
								adapter = new ILBA_Position(activity, list, listView);
								listView.setAdapter(adapter);
								viewSwitcher.setDisplayedChild(1);

								// The position spinner keeps its current selection or, when the
								// fragment was opened with arguments, moves to "spinItemPos" (0 if
								// that key is absent).
								int position = spPosition.getSelectedItemPosition();
								if(getArguments() != null){
									position = getArguments().getInt("spinItemPos",0);
								}
								spPosition.setSelection(position);
								// The list child has its own swipe layout, which needs the same
								// colour and listener.
								swipeView = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_view12PS);
								if (swipeView != null) {
									swipeView.setColorSchemeColors(myColor);
									swipeView.setOnRefreshListener(FragPosition.this);
								}
								// Starts price updates for the freshly loaded rows.
								startPull();
							} catch (Exception e) {
								StatMethod.sendCrashlytics(e);
								tvLoad.setText(getString(R.string.position_no_data));
								viewSwitcher.setDisplayedChild(0);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							// On a network error the no-data child stays visible and its swipe
							// layout is made active so the user can retry.
							myTrace.stop();
							if(isNotVisible())return;
							viewSwitcher.setDisplayedChild(0);
							tvLoad.setText(getString(R.string.position_no_data));
							swipeView = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_view11PS);
							if (swipeView != null) {
								swipeView.setColorSchemeColors(myColor);
								swipeView.setOnRefreshListener(FragPosition.this);
							}
						}
					});
			addToRequestQueue(request);

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Builds the product filter from "All" plus each distinct product in the fetched rows, in
	 * order of first appearance; products P1, P2, P1 give All, P1, P2.
	 */
	private void fillProductSpinner() {
		try {
			ArrayList<String> list1 = new ArrayList<String>();
			list1.add("All");
			for(GetSetPosition object : list){
				String product = object.getProduct();
				if(!list1.contains(product)){
					list1.add(product);
				}
			}

			ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), R.layout.spinnertv_list,list1);
			adapter2.setDropDownViewResource(R.layout.splist);
			spProduct.setAdapter(adapter2);
			spProduct.setTag(0);

			spProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
										   final int position, long id) {

					int tag = (Integer) parent.getTag();

					if (tag == position) return;

					parent.setTag(position);

					String itemName = parent.getSelectedItem().toString().toLowerCase().trim();
					if(itemName.equalsIgnoreCase("all")) itemName = "";

					if (list != null && adapter != null) {
						adapter.setIsFilter1("product");
						adapter.getFilter().filter(itemName);
					}

					// Choosing "mtf" swaps the exchange spinner to the newExch list; any other
					// product restores the application's exchange list with "All" in front.
					if(itemName.equalsIgnoreCase("mtf")) {
						ArrayAdapter<CharSequence> adapter2 = ArrayAdapter
								.createFromResource(getActivity(), R.array.newExch,
										R.layout.spinnertv_list);
						adapter2.setDropDownViewResource(R.layout.splist);
						spExch.setAdapter(adapter2);
					} else {
						ArrayList<String> exchList = ((MyApplication) getActivity().getApplication()).getExchList();
						exchList.add(0,getString(R.string.all));
						ArrayAdapter<String> adapterExch = new ArrayAdapter<String>(getActivity(),R.layout.spinnertv_list,exchList);
						adapterExch.setDropDownViewResource(R.layout.splist);
						spExch.setAdapter(adapterExch);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

		} catch (Exception e) {
            StatMethod.sendCrashlytics(e);
		}


	}

	/**
	 * Requests are tagged with TAG so the shared application queue can cancel them together by
	 * tag; when the fragment is detached, getActivity() is null and the exception is logged.
	 */
	private void addToRequestQueue(Request request) {
		try {
			request.setTag(TAG);
			((MyApplication) getActivity().getApplication()).getQueue().add(
					request);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Guard for async callbacks: true when the fragment is detached or not visible.
	 */
	private boolean isNotVisible() {
		return (getActivity() == null || !isVisible());
	}

	
	/**
	 * Opens the order screen for a row once its symbol is known. Square-off takes the side that
	 * closes the position: net -30 becomes BUY 30, net +30 SELL 30. Add-more takes the position's
	 * own side with the absolute net quantity. Convert closes the loading dialog and opens the
	 * conversion dialog. The symbol reaches PlaceOrder through the application object, not the
	 * intent.
	 */
	private void callAction(GetSetSymbol obGetSetSymbol,
			GetSetPosition object, String finalAction, Dialog dialog) {
		long dTrdQty = object.getNetQty();
		long tradedQty = Math.abs(dTrdQty);

		String trnsType = "SELL";

		try {
		    if(finalAction.equalsIgnoreCase("squareOff_pos")){
                if (dTrdQty < 0) {
                    trnsType = "BUY";
                } else if (dTrdQty > 0) {
                    trnsType = "SELL";
                } else {
                    trnsType = "";
                }

                Intent intent = new Intent(getActivity(),
                        PlaceOrder.class);
                intent.setAction(finalAction);
                intent.putExtra("type", "position");
                intent.putExtra("qty", "" + tradedQty);
                intent.putExtra("product", object.getProduct());
                intent.putExtra("buysell", trnsType);

                if (obGetSetSymbol != null)
                    ((MyApplication) getActivity().getApplication())
                            .setGetSetSymbol(obGetSetSymbol);
                intent.putExtra("screen", getString(R.string.position));
                intent.putExtra("subScreen","");
                // Square-off also passes the current exchange, position and product filter
                // selections as filter1 to filter3.
                intent.putExtra("filter1", spExch.getSelectedItem().toString().trim());
                intent.putExtra("filter2", spPosition.getSelectedItem().toString().trim());
                intent.putExtra("filter3", spProduct.getSelectedItem().toString().trim());

                dialog.dismiss();

                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }else if (finalAction.equalsIgnoreCase("addMore")) {
                if (dTrdQty < 0) {
                    trnsType = "SELL";
                } else if (dTrdQty > 0) {
                    trnsType = "BUY";
                } else {
                    trnsType = "";
                }

                Intent intent = new Intent(getActivity(),
                        PlaceOrder.class);
                intent.setAction(finalAction);
                intent.putExtra("type", "position");
                intent.putExtra("qty", "" + tradedQty);
                intent.putExtra("product", object.getProduct());
                intent.putExtra("buysell", trnsType);

                if (obGetSetSymbol != null)
                    ((MyApplication) getActivity().getApplication())
                            .setGetSetSymbol(obGetSetSymbol);

                dialog.dismiss();
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }else if(finalAction.equalsIgnoreCase("convert")){
                dialog.dismiss();
                convert(object,obGetSetSymbol);
            }
		} catch (Exception e) {
			Crashlytics.logException(e);
		}

	}


	/**
	 * Shows the product-conversion dialog for one row and, on CONVERT, validates the quantity and
	 * posts a conversion body through callConvertAPI. The fields the button handler reads
	 * (isMultiple, isDay, maxQty, spProd, spPosType, etQty) are set while the dialog is built, so
	 * they describe the most recently opened dialog.
	 */
	private void convert(final GetSetPosition object,GetSetSymbol obGetSetSymbolrep) {
		final GetSetSymbol obGetSetSymbol = obGetSetSymbolrep;
		try{
			// A null symbol throws here, the catch logs it and no dialog is shown.
			final long lotSize = obGetSetSymbol.getLotSize();
			String strTrdSym = object.getTradingSym();

			AlertDialog.Builder builder = new StatUI(getActivity())
					.createTwoBtnDialog(true, "","", "");

			// Day net and carried-forward net are buy minus sell: a day buy of 100 and sell of 150
			// give -50, a short day position.
			final long lQty = Math.abs(object.getNetQty());
			long lDNBuyQty = object.getBuyQty();
			long lDNSellQty = object.getSellQty();
			long lCNBuyQty = object.getCfBQty();
			long lCNSellQty = object.getCfSQty();
			final long lDayNetQty = lDNBuyQty - lDNSellQty;
			final long lCFNetQty = lCNBuyQty - lCNSellQty;
			final String type = object.getType();
			// "DAYNET" rows hold both a day and a carried-forward part, so the user picks which to
			// convert; otherwise "DAY1" marks a day position and any other type is treated as
			// carried forward.
			if(type.equalsIgnoreCase("DAYNET")){
				isMultiple = true;
			} else {
				isMultiple = false;
				isDay = type.equalsIgnoreCase("DAY1");
			}

			builder.setNegativeButton("CANCEL",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int iButton) {
							dialog.dismiss();
						}

					});

			builder.setPositiveButton("CONVERT",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int iButton) {

							// Checks run in order: empty, below one lot, above maxQty, not a lot
							// multiple. With lot 50 and maxQty 200, 30 fails the lot check, 250
							// the maximum, 120 the multiple check (120 % 50 = 20), and 150 passes.
							String strQty = etQty.getText().toString().trim();
							if(strQty.equals("")){
								Dialog dialog3 = new StatUI(getActivity()).createOneBtnDialog(true,"Please enter valid quantity!");
								dialog3.show();
								return;
							}

							long dQty = Long.parseLong(strQty);
							if(dQty<lotSize){
								Dialog dialog3 = new StatUI(getActivity()).createOneBtnDialog(true,"Quantity cannot be less than lotSize - "+lotSize+"!");
								dialog3.show();
								return;
							}

							if(dQty>maxQty){
								Dialog dialog3 = new StatUI(getActivity()).createOneBtnDialog(true,"Quantity cannot be greater than "+maxQty+"!");
								dialog3.show();
								return;
							}

							if (dQty % lotSize != 0) {
								String stringBuilder = "Quantity should be multiple of "+ lotSize+"!";
								Dialog dialog3 = new StatUI(getActivity()).createOneBtnDialog(true,stringBuilder);
								dialog3.show();
								return;
							}

							String newPrd = spProd.getSelectedItem().toString().trim();
							String oldPrd = object.getProduct();
							String strTrdSym = object.getTradingSym();
							String exchange = object.getExchange();
							String segment = object.getSegment();
							// Derivative rows (segment "d") are sent under a derivatives exchange
							// code chosen by whether the exchange name starts with "N"; currency
							// rows (segment "c") use "CDS"; other segments keep their exchange.
							if(segment.equalsIgnoreCase("d")){
								if(exchange.startsWith("N")){
									exchange = "NFO";
								} else {
									exchange = "BFO";
								}
							} else {
								if(segment.equalsIgnoreCase("c")){
									exchange = "CDS";
								}
							}

							// "D" converts the day part of the position, "C" the carried forward part
							String strType = "C";
							String strTrdType = "B";

							// strTrdType is "S" when the net quantity of the part being converted
							// is negative, else "B". For a DAYNET row with the day part chosen
							// (spinner index 0) and day net -50, the result is Type "D" and
							// Transtype "S".
							if(isMultiple){
								int multiPldT = spPosType.getSelectedItemPosition();
								if(multiPldT == 0){
									strType = "D";
									if (lDayNetQty < 0){
										strTrdType = "S";
									}
								}else {
									if(lCFNetQty<0){
										strTrdType = "S";
									}
								}
							}else {
								if(isDay){
									strType = "D";
									if (lDayNetQty < 0){
										strTrdType = "S";
									}
								}else {
									if(lCFNetQty<0){
										strTrdType = "S";
									}
								}
							}

							// Average prices are taken from the same part as strType.
							String buyAvg, sellAvg;
							if(strType.equalsIgnoreCase("D")){
								buyAvg = ""+object.getdBuyAvg();
								sellAvg = ""+object.getdSellAvg();
							} else {
								buyAvg = ""+object.getdCfNetBuyAvg();
								sellAvg = ""+object.getdCfNetSellAvg();
							}

							// The exchange code selects which quantity-in-lots setting goes into
							// BdLtFlag; an unlisted code keeps exchId -1 and inLots false.
							int exchId = -1;

							switch (exchange){
								case "NSE":
									exchId = 0;
									break;
								case "NFO":
									exchId = 1;
									break;
								case "BSE":
									exchId = 2;
									break;
								case "CDS":
									exchId = 3;
									break;
								case "MCX":
									exchId = 4;
									break;
								case "NCDEX":
									exchId = 5;
									break;
							}

							boolean inLots = false;

							switch (exchId){
								case 0:
									inLots = StatVar.nseInLots;
									break;
								case 1:
									inLots = StatVar.nfoInLots;
									break;
								case 2:
									inLots = StatVar.bseInLots;
									break;
								case 3:
									inLots = StatVar.cdsInLots;
									break;
								case 4:
									inLots = StatVar.mcxInLots;
									break;
								case 5:
									inLots = StatVar.mcxInLots;
									break;
							}

							// Numeric fields are sent as strings; Qty is the validated entry and
							// Netqty the row's full signed net quantity.
							JSONObject obj = new JSONObject();

							try {
								obj.put("uid", userID);
								obj.put("actid", actID);
								obj.put("branchid", branchID);
								obj.put("brokname", brokerName);
								obj.put("s_prdt_ali", alias);
								obj.put("Pcode", oldPrd);
								obj.put("Ptocode", newPrd);
								obj.put("Exchange", exchange);
								obj.put("Qty", ""+dQty);
								obj.put("Tsym", strTrdSym);
								obj.put("Netamt", ""+object.getNetAmt());
								obj.put("Transtype", strTrdType);
								obj.put("Token", ""+object.getSecID());
								obj.put("Netqty", ""+object.getNetQty());
								obj.put("Buyavgprice", buyAvg);
								obj.put("Sellavgprice", sellAvg);
								obj.put("BodLot", ""+object.getBodLotQty());
								obj.put("BdLtFlag", ""+inLots);
								obj.put("Type", strType);
							} catch (Exception e) {
                                StatMethod.sendCrashlytics(e);
							}

							callConvertAPI(obj);
						}
					});

			builder.setTitle(strTrdSym);
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View layout = inflater.inflate(R.layout.dialog_conv_prod_spinner, null);

			// Segment "E" rows get the equity product list and all others the F&O list; the
			// current product and CO, BO and MTF are removed, since none of them is offered as a
			// target here.
			String[] arrProd = !object.getSegment().equalsIgnoreCase("E")
					? getActivity().getResources().getStringArray(R.array.prodFO_O)
					: getActivity().getResources().getStringArray(R.array.prodEQ_O);

			String currProd = object.getProduct();
			List<String> prodList = Arrays.asList(arrProd);
			ArrayList<String> finalList = new ArrayList<>(prodList);
			finalList.remove(currProd);
			finalList.remove("CO");
			finalList.remove("BO");
			finalList.remove("MTF");

			ArrayAdapter prodAdpt = new ArrayAdapter(getActivity(),R.layout.sp_prod_dialog,finalList);
			prodAdpt.setDropDownViewResource(R.layout.splist_white);

			spProd = (Spinner) layout.findViewById(R.id.spProdDCPS);
			spProd.setAdapter(prodAdpt);

			etQty = (EditText) layout.findViewById(R.id.etQtyDCPS);
			// For DAYNET rows the position-type spinner sets the quantity and maxQty to the
			// absolute net of the chosen part, starting from the day part; other rows hide that
			// spinner and use the absolute net quantity.
			if(isMultiple){
				String[] arr = getResources().getStringArray(R.array.daycfP);
				ArrayAdapter<String> longTerm = new ArrayAdapter<>(getActivity(),R.layout.sp_prod_dialog,arr);
				longTerm.setDropDownViewResource(R.layout.splist_white);
				spPosType = (Spinner) layout.findViewById(R.id.spPosTypeDCPS);
				spPosType.setAdapter(longTerm);
				spPosType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
						if(i == 0){
							long val = Math.abs(lDayNetQty);
							etQty.setText(""+val);
							maxQty = val;
						}else {
							long val = Math.abs(lCFNetQty);
							etQty.setText(""+val);
							maxQty = val;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {

					}
				});
				long val = Math.abs(lDayNetQty);
				etQty.setText(""+val);
				maxQty = val;
			} else{
				layout.findViewById(R.id.llPosTypeDCPS).setVisibility(View.GONE);
				etQty.setText(""+lQty);
				maxQty = lQty;
			}

			((TextView)layout.findViewById(R.id.tvOldProdDCPS)).setText(currProd);

			// Minus steps down one lot without going below one lot: with lot 50, 120 becomes 70,
			// and 90 becomes 50 because 40 is raised to the lot. A value at or below one lot is
			// left as it is.
			layout.findViewById(R.id.negQtyDCPS).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String strQty = etQty.getText().toString().trim();
					if (strQty.equalsIgnoreCase("") || strQty.equals(null))
						return;

					long finalQty = 0;
					long qty = Long.parseLong(strQty);
					if (qty <= lotSize)
						return;

					finalQty = qty - lotSize;

					if (finalQty <= lotSize) {
						finalQty = lotSize;
					}
					etQty.setText(""+finalQty);
				}
			});

			// Plus steps up one lot, capped at maxQty: with lot 50 and maxQty 175, 150 becomes
			// 175.
			layout.findViewById(R.id.posQtyDCPS).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String strQty = etQty.getText().toString().trim();
					if (strQty.equalsIgnoreCase("") || strQty.equals(null))
						return;

					long finalQty = 0;
					long qty = Long.parseLong(strQty);

					finalQty = qty + lotSize;

					if(finalQty>maxQty){
						finalQty = maxQty;
					}

					etQty.setText(""+finalQty);
				}
			});
			builder.setView(layout);
			builder.show();

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Registers the three receivers for their action strings; onResume calls this and onPause
	 * calls unRegRcvr, so the receivers are active only between the two.
	 */
	private void regRcvr() {
		try {
			if(getActivity() == null)return;
			StatMethod.registerAppReceiver(getActivity(), sqOffAddMore, new IntentFilter("position"));
			StatMethod.registerAppReceiver(getActivity(), subAction, new IntentFilter("subAction"));
			StatMethod.registerAppReceiver(getActivity(), position, new IntentFilter("netPos"));
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * If one unregister call throws, those after it are skipped and the catch logs it.
	 */
	private void unRegRcvr() {
		try {
			if(getActivity() == null)return;
			getActivity().unregisterReceiver(sqOffAddMore);
			getActivity().unregisterReceiver(subAction);
			getActivity().unregisterReceiver(position);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Called from a worker thread, so the save or removal is posted to the UI thread. Only type
	 * "fav" with function "add" or "remove" does anything, and either one updates appVar through
	 * appVarHandler.
	 */
	private void favorites(String type, String function,
			final GetSetSymbol obGetSetSymbol) {

		try {
			if (type.equalsIgnoreCase("fav")) {
				if (function.equalsIgnoreCase("add")) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// calling add method to add favorites symbol
							StatMethod.saveFavourites(getActivity(),
									obGetSetSymbol, appVar, appVarHandler);

						}
					});
				} else if (function.equalsIgnoreCase("remove")) {

					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							StatMethod.removeFavourites(getActivity(),
									obGetSetSymbol, appVar, appVarHandler);

						}
					});
				}

			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Fetches scrip details with the header built in sqOffAddMore (values: action, row index, two
	 * header strings) behind a loading dialog, then opens PlaceOrder or the conversion dialog.
	 * Unlike callAction, add-more here starts at one lot of the symbol, and both order paths pass
	 * the exchange and log an analytics event.
	 */
	private void callBuySell(String[] values) {
		try{
			if(isNotVisible())return;
			final Activity activity = getActivity();

			final Dialog dialog = new StatUI(activity)
					.createLoadingDialog(getString(R.string.stdLoad),
							"");
			dialog.show();

			final String finalMyAction = values[0];
			final int position = Integer.parseInt(values[1]);
			VolleyRequestJsonObject request = new VolleyRequestJsonObject(
					Request.Method.POST, values[2], values[3],
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (activity == null || !isVisible()) return;

							// An empty reply and an empty symbol search both end in the standard
							// error dialog.
							if (response == null
									|| response.toString().equals("")) {
								dialog.dismiss();
								Dialog dialog = new StatUI(activity)
										.createOneBtnDialog(true,
												getString(R.string.stdErrMsg));
								dialog.show();
								return;
							}

							String jData = response.toString();
							ArrayList<GetSetSymbol> list = null;
							JsonReader reader = new JsonReader();
							list = reader.srchSymbol(jData);
							if (list.size() == 0) {
								dialog.dismiss();
								Dialog dialog = new StatUI(getActivity())
										.createOneBtnDialog(true,
												getString(R.string.stdErrMsg));
								dialog.show();

								return;
							}

							GetSetSymbol symbol2 = list.get(0);

							// The row is read by index from adapter.getList() when the reply
							// arrives, not when the action was requested.
							GetSetPosition object = adapter.getList().get(position);
							String exchange = object.getExchange();

							long dTrdQty = object.getNetQty();
							long tradedQty = Math.abs(dTrdQty);

							String trnsType = "SELL";

							if(finalMyAction.equalsIgnoreCase("squareOff_pos")) {
								if (dTrdQty < 0) {
									trnsType = "BUY";
								} else if (dTrdQty > 0) {
									trnsType = "SELL";
								} else {
									trnsType = "";
								}
								StatMethod.sendEvent(getActivity(),getString(R.string.net_position),getString(R.string.trade));
								Intent intent = new Intent(getActivity(),
										PlaceOrder.class);
								intent.setAction(finalMyAction);
								intent.putExtra("type", "position");
								intent.putExtra("qty", "" + tradedQty);
								intent.putExtra("exch", object.getExchange());
								intent.putExtra("product", object.getProduct());
								intent.putExtra("buysell", trnsType);
								if (symbol2 != null)
									((MyApplication) getActivity().getApplication())
											.setGetSetSymbol(symbol2);

								dialog.dismiss();
								startActivity(intent);
								getActivity().overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
							}else if (finalMyAction.equalsIgnoreCase("addMore")) {
								if (dTrdQty < 0) {
									trnsType = "SELL";
								} else if (dTrdQty > 0) {
									trnsType = "BUY";
								} else {
									trnsType = "";
								}
								StatMethod.sendEvent(getActivity(),getString(R.string.net_position),getString(R.string.trade));
								Intent intent = new Intent(getActivity(),
										PlaceOrder.class);
								intent.setAction(finalMyAction);
								intent.putExtra("type", "position");
								intent.putExtra("qty", "" + symbol2.getLotSize());
								intent.putExtra("product", object.getProduct());
								intent.putExtra("buysell", trnsType);
								if (symbol2 != null)
									((MyApplication) getActivity().getApplication())
											.setGetSetSymbol(symbol2);
								intent.putExtra("exch", object.getExchange());

								dialog.dismiss();
								startActivity(intent);
								getActivity().overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
							}else if(finalMyAction.equalsIgnoreCase("convert")){
								dialog.dismiss();
								convert(object,symbol2);
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {

							if (activity == null || !isVisible()) return;

							dialog.dismiss();
							Dialog dialog = new StatUI(activity)
									.createOneBtnDialog(true,
											getString(R.string.stdErrMsg));
							dialog.show();

						}
					});
			addToRequestQueue(request);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Posts a square-off for one row with the same encrypted jKey and jData scheme as callAPI. On
	 * "ok" it shows the server's Result, replacing a bare "ok" with a fixed message, and reloads
	 * positions once that dialog is dismissed; "not_ok" shows Emsg.
	 */
	private void callSqOffAPI(GetSetPosition object) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("uid", userID);
			obj.put("actid", actID);
			obj.put("s_prdt_ali", alias);
			obj.put("Exchangeseg", object.getExchSeg());
			obj.put("Pcode", object.getProduct());
			obj.put("Netqty", "" + object.getNetQty());
			obj.put("Token", object.getSecID());
			obj.put("Symbol", object.getSymbol());
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		try {
			if(isNotVisible())return;
			final Activity activity = getActivity();
			String url = Url.omneUrl("SquareOffPosition?jsessionid="
					+ StatMethod.getStrPref(activity, StatVar.encodedID_pref,
					StatVar.encodedID_pref));
			String key = StatMethod.getStrPref(activity,
					StatVar.encodedKey_pref, StatVar.encodedKey_pref);
			RSACrypto encdd = new RSACrypto();
			String encryptedData = encdd.encryptDataWithKey(activity,
					obj.toString());
			HashMap<String, String> nameValuePairs = new HashMap<String, String>();
			nameValuePairs.put("jKey", key);
			nameValuePairs.put("jData", encryptedData);
			final Dialog dialog = new StatUI(activity)
					.createLoadingDialog(getString(R.string.stdLoad),
							"");
			dialog.show();

			myTrace = FirebasePerformance.getInstance()
					.newTrace("Position");
			myTrace.start();

			VolleyStringRequestJobject request = new VolleyStringRequestJobject(
					Request.Method.POST, url, nameValuePairs,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							myTrace.stop();
							if(activity == null || !isVisible())return;
							if (response == null) {
								dialog.dismiss();
								showError(getString(R.string.stdErrMsg));
								return;
							}
							try {
								String stat = response.getString("stat").trim();

								if (stat.equalsIgnoreCase("not_ok")) {
									dialog.dismiss();
									String msg = response.getString("Emsg");
									showError(msg);
								} else if (stat.equalsIgnoreCase("ok")) {
									dialog.dismiss();
									String sMsg = response.getString("Result").trim();
									if(sMsg.equalsIgnoreCase("ok")) sMsg = "Position squared off successfully!";
									Dialog dialog = new StatUI(getActivity())
											.createOneBtnDialog(true,sMsg);
									dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											callAPI();
										}
									});
									dialog.show();
								}
							} catch (Exception e) {
                                StatMethod.sendCrashlytics(e);
								dialog.dismiss();
								showError(getString(R.string.stdErrMsg));
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							myTrace.stop();
							if(activity == null || !isVisible())return;
							dialog.dismiss();
							showError(getString(R.string.stdErrMsg));
						}
					});
			addToRequestQueue(request);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Scrip request body: numeric exchange, security ID and numeric segment.
	 */
	private String createScriptObject(int exchID, int segID, String securityID) {

		JSONObject scripObj = new JSONObject();
		try {
			scripObj.put("Exch", exchID);
			scripObj.put("ScripId", securityID);
			scripObj.put("Segment", segID);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return scripObj.toString();
	}

	@Override
	public void refreshData(JSONArray jData) {

	}

	/**
	 * Builds a JSON string with the exchange, the segment, the list of scrip IDs and SecIdxCode
	 * -1.
	 */
	private String createPullHeader(int exchID, int segID, JSONArray scripArray) {

		JSONObject scripObj = new JSONObject();
		try {
			scripObj.put("Exch", exchID);
			scripObj.put("SecIdxCode", -1);
			scripObj.put("Seg", segID);
			scripObj.put("ScripIdLst", scripArray);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return scripObj.toString();
	}

	/**
	 * Groups the security IDs of the adapter's rows by "exchange-segment": rows X/E/101, X/E/102
	 * and Y/D/7 give X-E [101, 102] and Y-D [7]. IDs that do not parse as a long are skipped and
	 * logged, and a group whose first row fails is created only when a later row with a numeric ID
	 * arrives.
	 */
	private HashMap<String, ArrayList<String>> createESMap() {

		HashMap<String, ArrayList<String>> esMap = new HashMap<String, ArrayList<String>>();
		try {

			ArrayList<GetSetPosition> list = adapter.getList();

			for (int i = 0; i < list.size(); i++) {

				GetSetPosition object = list.get(i);
				String exchSeg = object.getExchange() + "-"
						+ object.getSegment();

				ArrayList<String> array = null;

				if (esMap.containsKey(exchSeg)) {

					array = esMap.get(exchSeg);
					try {
						Long.parseLong(object.getSecID());
						array.add(object.getSecID());
					} catch (Exception e) {
                        StatMethod.sendCrashlytics(e);
					}
				} else {

					array = new ArrayList<String>();
					try {
						Long.parseLong(object.getSecID());
						array.add(object.getSecID());
						esMap.put(exchSeg, array);
					} catch (Exception e) {
                        StatMethod.sendCrashlytics(e);
					}

				}
			}

		} catch (Exception e) {
			Crashlytics.logException(e);
		}

		return esMap;
	}

	/**
	 * Hands the exchange-segment groups to the base class with setKeyMap and then calls
	 * startThread; startPull reaches this directly, or after NCDEXSymData when rows need a symbol
	 * lookup first.
	 */
	private void createLtpRequest() {

		try {
			setKeyMap(createESMap());
			startThread();

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Swipe-to-refresh: the active swipe layout is the one in the displayed child (11PS for
	 * loading or no data, 12PS for the list). After one second its indicator is cleared and, if
	 * the fragment is still visible, positions are refetched and all three filters reset to item
	 * 0.
	 */
	@Override
	public void onRefresh() {
		try {
			if(viewSwitcher == null)
				viewSwitcher = (ViewSwitcher)
						getActivity().findViewById(R.id.viewSwitchPS);
			int child = viewSwitcher.getDisplayedChild();
			Log.e(TAG, "child===" + child);
			if (child == 0) {
				swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view11PS);
			} else if (child == 1) {
				swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view12PS);
			}
			swipeView.postDelayed(new Runnable() {

				@Override
				public void run() {

					swipeView.setRefreshing(false);

					if (getActivity() == null||!isVisible())
						return;

					if (tlThreadSvc != null) {
						tlThreadSvc.shutdownNow();
						tlThreadSvc = null;
					}

					callAPI();
					spProduct.setSelection(0);
					spExch.setSelection(0);
					spPosition.setSelection(0);

				}
			}, 1000);

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Applies a price update keyed by security ID. Each matched row gets an LTP colour from
	 * compareData, e.g. 100.50 to 101.00 gives 1; if either price fails to parse, both stay 0 and
	 * the colour is 0. A new LTP of 0 is not stored. calculateValues then recomputes P&L and
	 * totals for all rows.
	 */
	@Override
	public void refreshData(HashMap<String, GetSetTL> map) {

		try {
			if (map == null || map.size() == 0)
				return;

			for (int i = 0; i < list.size(); i++) { // first loop
				GetSetPosition object = list.get(i);// existingPos obj

				String secID = object.getSecID();
				GetSetTL getSet = map.get(secID);

				if (getSet != null) {

					double existingLTP = 0.0;
					double newLTP = 0.0;
					try {
						existingLTP = Double.parseDouble(object.getLtp());

						newLTP = Double.parseDouble(getSet.getLtp());

					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}

					int ltpColor = compareData(existingLTP, newLTP);

					object.setLtpColor(ltpColor);
					double tl = Double.parseDouble(getSet.getLtp());

					if (tl != 0.0) {
						object.setLtp("" + tl);
						list.set(i, object);
					}
				}
			}

			calculateValues();
		} catch (Exception e) {
			Crashlytics.logException(e);
		}


	}

	/**
	 * Recomputes a row's unrealized P&L from its LTP. Segment "c" scales quantity by 1000, and
	 * segment "m" by the row's multiplier when non-zero, with the cast truncating. Long: (LTP -
	 * avgBuy) × qty, e.g. 5 in "c" at avg 82.00 and LTP 82.50 gives 0.50 × 5000 = 2500.00. Short:
	 * (LTP - avgSell) × qty, e.g. -10 at avg 100 and LTP 95 gives 50.00. Zero quantity gives 0.00,
	 * and a parse failure keeps the old value.
	 */
	private GetSetPosition calculateValueItem(GetSetPosition object) {

		try {

			long netQty = object.getNetQty();//Total Qty

			double avgBuyPrc = Double.parseDouble(object.getAvgBuyPrc()); // avgBUyPRC
			double avgSellPrc = Double.parseDouble(object.getAvgSellPrc());//avgSellPrice

			double ltpPrc = Double.parseDouble(object.getLtp()); //ltp
			double unRealizedPl = 0.0;

			String segment = object.getSegment();

			if(segment.equalsIgnoreCase("c")){
				netQty = 1000 * netQty; //c lotsize is constant 1000
			}else if(segment.equalsIgnoreCase("m")){
				double multi = object.getMultiplier();
				if (multi != 0.0) {
					netQty = (long) (object.getMultiplier() * netQty);
				}
			}


			if (netQty > 0) {

				unRealizedPl = (ltpPrc - avgBuyPrc) * netQty;

			} else if (netQty < 0) {
				unRealizedPl = (ltpPrc - avgSellPrc) * netQty; //net qty is negative
			}

			object.setUnRealizedPL(two_df.format(unRealizedPl));

		} catch (Exception e) {
			Crashlytics.logException(e);
		}

		return object;
	}

	/**
	 * Recomputes each row and the totals: MTM and realized P&L sums, with advancers counted for
	 * positive MTM and decliners for negative, and zero counted as neither. A row whose values
	 * fail to parse adds 0. The result replaces this.list with a new ArrayList and is pushed to
	 * the adapter through datasetChange.
	 */
	private void calculateValues() {

		ArrayList<GetSetPosition> newList = new ArrayList<GetSetPosition>(list.size());
		newList.addAll(list);

		try {

			double dblMtmPL = 0.0;
			double dblRealisedPL = 0.0;
			long advCount = 0;
			long decCount = 0;

			for (int i = 0; i < newList.size(); i++) {

				GetSetPosition object = newList.get(i);
				double realisepl = 0;
				double unRealisePl = 0;

				try {

					object = calculateValueItem(object);
					unRealisePl = Double.parseDouble(object.getUnRealizedPL());

					realisepl = Double.parseDouble(object.getRealizedPL());
				} catch (Exception e) {
					StatMethod.sendCrashlytics(e);
				}

				dblMtmPL = dblMtmPL + unRealisePl;
				dblRealisedPL = dblRealisedPL + realisepl;

				if (unRealisePl < 0) {
					decCount++;
				} else if (unRealisePl > 0) {
					advCount++;
				}

				newList.set(i, object);

			}

			this.list = new ArrayList<GetSetPosition>();
			this.list.addAll(newList);

			// The MTM total is rounded to two decimals first and then formatted with dfPC.
			tvMtmPL.setText(dfPC.format(Double.parseDouble(two_df
					.format(dblMtmPL))));
			tvRealPL.setText(two_df.format(dblRealisedPL));

			tvAdv.setText("" + advCount);
			tvDec.setText("" + decCount);

			adapter.datasetChange(list);

		} catch (Exception e) {
			Crashlytics.logException(e);
		}

	}

	/**
	 * Stops the base class's pull thread and unregisters the receivers while the screen is not in
	 * front.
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
	 * Reads AppVar only if init did not already load one, registers the receivers, and restarts
	 * price pulls for an existing list; on first start the list is still null and callAPI starts
	 * the pull itself.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			appVarHandler = new AppVarHandler(getActivity());
			if(appVar == null)
				appVar = appVarHandler.readObject(StatVar.fileName);

			regRcvr();

			if (list == null || list.size() == 0) return;

			startPull();
		} catch (Exception e) {
			Crashlytics.logException(e);
		}

	}

	/**
	 * Posts the conversion body built in convert with the encrypted jKey and jData scheme.
	 * "not_ok" either hands off to session expiry or shows Emsg; "ok" shows the Result text, with
	 * a bare "ok" replaced by a fixed message, and refetches positions when that dialog is
	 * dismissed.
	 */
	private void callConvertAPI(JSONObject obj) {
		if(isNotVisible())return;
		try {
			final Activity activity = getActivity();
			String url = Url.omneUrl("PartialPositionconvertion?jsessionid="
					+ StatMethod.getStrPref(activity, StatVar.encodedID_pref,
					StatVar.encodedID_pref));
			String key = StatMethod.getStrPref(activity,
					StatVar.encodedKey_pref, StatVar.encodedKey_pref);
			RSACrypto encdd = new RSACrypto();
			String encryptedData = encdd.encryptDataWithKey(activity,
					obj.toString());
			HashMap<String, String> nameValuePairs = new HashMap<String, String>();
			nameValuePairs.put("jKey", key);
			nameValuePairs.put("jData", encryptedData);
			final Dialog dialog = new StatUI(activity)
					.createLoadingDialog(getString(R.string.stdLoad),
							"");
			dialog.show();

			myTrace = FirebasePerformance.getInstance()
					.newTrace("Position");
			myTrace.start();

			VolleyStringRequestJobject request = new VolleyStringRequestJobject(
					Request.Method.POST, url, nameValuePairs,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							myTrace.stop();
							if(activity == null || !isVisible())return;
							if (response == null) {
								dialog.dismiss();
								showError(getString(R.string.stdErrMsg));
								return;
							}
							try {
								String stat = response.getString("stat").trim();

								if (stat.equalsIgnoreCase("not_ok")) {
									String msg = response.getString("Emsg").trim();
									if (msg.equalsIgnoreCase("Session Expired")) {
										dialog.dismiss();
										StatMethod.sessionExpired(activity);
									} else {
										dialog.dismiss();
										showError(msg);
									}
								} else if (stat.equalsIgnoreCase("ok")) {
									String sMsg = response.getString("Result").trim();
									if(sMsg.equalsIgnoreCase("ok")) sMsg = "Position squared off successfully!";
									Dialog dialog1 = new StatUI(activity).createOneBtnDialog(true,sMsg);
									dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											callAPI();
										}
									});
									dialog.dismiss();
									dialog1.show();

								}
							} catch (Exception e) {
                                StatMethod.sendCrashlytics(e);
								dialog.dismiss();
								showError(getString(R.string.stdErrMsg));
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							myTrace.stop();
							if(activity == null || !isVisible())return;
							dialog.dismiss();
							showError(getString(R.string.stdErrMsg));
						}
					});
			addToRequestQueue(request);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * One-button dialog with the given text; needs the fragment to be attached.
	 */
	private void showError(String msg) {
		Dialog dialog = new StatUI(getActivity()).createOneBtnDialog(true,msg);
		dialog.show();
	}

	/**
	 * Direction of a price change: 1 up, -1 down, 0 unchanged.
	 */
	private int compareData(double oldValue, double newValue) {
		if (oldValue < newValue) {
			return 1;
		}
		if (oldValue > newValue) {
			return -1;
		}
		return 0;
	}

	/**
	 * Worker thread that searches symbols for rows whose key ends in "M-NCDEX", then, on the UI
	 * thread, gives each matching row the symbol's security ID and a key built as secID-seg-exch
	 * so createESMap can group it. Only the first matching symbol is used per row, and rows with
	 * no match keep their old values.
	 */
	private class NCDEXSymData extends Thread{
		JSONArray jArray;
		ArrayList<GetSetSymbol> newList = new ArrayList<>();
		private NCDEXSymData(JSONArray jArray) {
			this.jArray = jArray;
		}

		@Override
		public void run() {
			super.run();
			try {
			ArrayList<GetSetSymbol> list = new Action().tradeSymSearch(jArray);
			// A null or empty result still reaches createLtpRequest, so prices for the other rows
			// are pulled anyway.
			if (list == null || list.size() == 0) {
			} else {
				newList.addAll(list);
			}
			if(getActivity() == null) return;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for(int i=0;i<FragPosition.this.list.size();i++){
						GetSetPosition position = FragPosition.this.list.get(i);
						for(GetSetSymbol symbol1: newList){
							if(position.getTradingSym().equals(symbol1.getTradeSym())){
								try{
									// The favourite flag is copied from the row to the symbol, not
									// the other way round.
									symbol1.setIsfav(position.isfav());
									position.setSecID(symbol1.getSecID());
									position.setKey(symbol1.getSecID()+"-"+symbol1.getSeg()+"-"+symbol1.getExch());
									FragPosition.this.list.set(i,position);
								}catch (Exception ex){
									StatMethod.sendCrashlytics(ex);
									continue;
								}
								break;
							}
						}
					}
					createLtpRequest();
				}
			});
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}
	}

	/**
	 * Collects the trading symbols of rows whose key ends in "M-NCDEX"; with none, it builds the
	 * price request at once, otherwise NCDEXSymData resolves them first and builds it afterwards.
	 * A row with a null key throws, the catch logs it and no pull starts.
	 */
	private void startPull(){
		try{
			JSONArray ncArray = new JSONArray();
			for(GetSetPosition position : list){
				if(position.getKey().endsWith("M-NCDEX")){
					ncArray.put(position.getTradingSym());
				}
			}

			if(ncArray.length()==0){
				createLtpRequest();
			} else {
				new NCDEXSymData(ncArray).start();
			}
		}catch (Exception ex){
			Crashlytics.logException(ex);
		}
	}

}
