/*
 * Shows the user's order book and trade book on two pager tabs and handles actions on their rows.
 * Each book is fetched by a POST whose JSON body is encrypted into jData beside a stored jKey,
 * then parsed, flagged against saved favourites and bound to a list adapter; building a page or
 * pulling to refresh starts the fetch. Row actions arrive as broadcasts, handled only while the
 * screen is resumed: favourite toggles, modify, cancel or exit, and order history. Shared state
 * includes isFirstTab, the asynchronously filled trigger range read by the CO dialog, and the df
 * formatter each modify dialog resets.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.webrest.com.adapter.ILBA_Orderbook;
import rs.webrest.com.adapter.ILBA_TradeBook;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.custom.Action;
import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.custom.SlidingTabLayout;
import rs.webrest.com.custom.SortArrayList;
import rs.webrest.com.getset.GetSetOrderbook;
import rs.webrest.com.getset.GetSetSort;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.getset.GetSetTradeBook;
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

public class FragOrderStatus extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{
	private EditText etQty_CO;
	private EditText etTP_CO;
	private EditText etDQ_CO;
	private Spinner spOrderBook;
	private GetSetSymbol modSymbol;
	/**
	 * True while the order-book page (position 0) is selected and false on the trade-book page, as
	 * set by PageSelector; the "order" receiver uses it to decide whether pos indexes obList or
	 * tbList, and onRefresh uses it to pick which book to reload.
	 */
	private boolean isFirstTab;
	private ListView listView1;
	private ListView listView2;
	private AppVar appObj;
	private Dialog dialogLoad;
	private ViewPager pager;
	/**
	 * Passed as the first argument to createRequestHeader in both symbol-detail lookups,
	 * GetSymDetail and getSymDetail.
	 */
	private int tokenLookup = 207;
	private String TAG = "screen.FragOrderStatus";
	private SwipeRefreshLayout swipeView1;
	private SwipeRefreshLayout swipeView2;
	private ILBA_TradeBook tbAdapter;
	private ILBA_Orderbook obAdapter;
	private ArrayList<GetSetTradeBook> tbList;
	private ArrayList<GetSetOrderbook> obList;
	/**
	 * Trigger price bounds for the CO modify dialog, written only by the callbacks of
	 * callTriggerAPISell and callTriggerAPIBuy. They start at 0 and are not cleared when a new
	 * dialog opens, so until the new response lands they hold the previous order's range.
	 */
	private double maxTrigPrc;
	private double minTrigPrc;
	private ViewSwitcher viewSwitch1;
	private ViewSwitcher viewSwitch2;
	private TextView tvLoad1;
	private TextView tvLoad2;
	private Spinner spProd;
	private String userID = "";
	private String tokenID = "";
	private int myColor = Color.parseColor("#ee8b0a");
	private AppVarHandler appVarHandler;
	private CustomAdapter iAdapter;
	/**
	 * Lets callOrderbook take the spinner position from the "spinItem" argument on the first
	 * successful load only; later loads keep whatever the user selected.
	 */
	private boolean isFirst = true;
	/**
	 * Firebase Performance trace shared by the trade-book fetch, the buy-side trigger request,
	 * both modify requests and both cancel requests; each of these starts a new trace into this
	 * field, and its callbacks stop the trace the field holds when they run.
	 */
	private Trace myTrace;
	/**
	 * fullName, exgSeg and filledQty are copied from the order and symbol just before a modify
	 * request body is built.
	 */
	private String fullName = "";
	private String exgSeg = "";
	private String filledQty = "";
	/**
	 * Two decimal places with US symbols, so a dot is the separator in any device locale;
	 * modifyCOObject and modifyBOObject replace it with a four-decimal format for segment "C", and
	 * their button handlers format through whichever instance is current.
	 */
	private DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));

	/**
	 * Handles "order" broadcasts carrying pos, type and function extras. It resolves the tapped
	 * row from the current tab's list, derives a segment code from the row's exchange, and on a
	 * new thread fetches the full symbol so favourites can add or remove it.
	 */
	private BroadcastReceiver order = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, android.content.Intent intent)
		{
			String action = intent.getAction();

			if(action.equalsIgnoreCase("order"))
			{
				// A pos of -1 means the extra was missing and the broadcast is ignored; type and
				// function are passed on to favourites unchanged.
				int pos = intent.getIntExtra("pos", -1);
				final String type = intent.getStringExtra("type");
				final String function = intent.getStringExtra("function");

				if(pos != -1)
				{
					String exch = "";
					String segCode = "";

					if(isFirstTab)
					{
						final GetSetOrderbook object = obList.get(pos);
						exch = object.getExchange();

						int id = -1;

						// Maps the exchange name to a case number; names not listed leave -1. BSE
						// (3), BFO (4) and unknown names all reach the default branch below and
						// get segment "E", while NFO gives "D", CDS gives "C" and NCDEX gives
						// "NCDEX".
						switch(exch.toUpperCase())
						{
							case "BFO":
								id = 4;
								break;
							case "BSE":
								id = 3;
								break;
							case "CDS":
								id = 2;
								break;
							case "NFO":
								id = 1;
								break;
							case "NSE":
								id = 0;
								break;
							case "NCDEX":
								id = 5;
								break;
						}

						switch(id)
						{
							case 0:
								// For NSE the segment comes from the order's own seg field: "C"
								// and "D" are kept, anything else becomes "E".
								if(object.getSeg().equalsIgnoreCase("C"))
								{
									segCode = "C";
								}
								else if(object.getSeg().equalsIgnoreCase("D"))
								{
									segCode = "D";
								}
								else
								{
									segCode = "E";
								}
								break;

							case 1:
								segCode = "D";
								break;

							case 2:
								segCode = "C";
								break;

							case 5:
								segCode = "NCDEX";
								break;

							default:
								segCode = "E";
								break;
						}

						// ESI_Master turns the exchange name and segment code into the numeric ids
						// the symbol-detail request needs; for example an NFO row asks
						// getSegID("NFO", "D").
						ESI_Master master = new ESI_Master();
						final int exchID = master.getExchID(exch);
						final int segID = master.getSegID(exch, segCode);

						// The lookups below wait for the server's answer and return it, so they
						// run on a separate thread; favourites then posts the change back to the
						// UI thread.
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								// NCDEX rows are searched by trading symbol, other exchanges by
								// the symbol-detail request built from exchange id, segment id and
								// security id. Only the first match is used; a null or empty
								// result leaves favourites untouched.
								if(object.getExchange().equalsIgnoreCase("ncdex"))
								{
									JSONArray jArray = new JSONArray();
									jArray.put(object.getTradingsymbol());

									Action action = new Action();
									ArrayList<GetSetSymbol> symbolList = action.tradeSymSearch(jArray);

									if(symbolList != null && symbolList.size() != 0)
									{
										GetSetSymbol obGetSetSymbol = symbolList.get(0);
										favourites(type, function, obGetSetSymbol);
									}
								}
								else
								{
									String[] headerParams = StatMethod.fetchSymDetailParams(exchID, segID, object.getSecID());
									HttpFetch fetch = new HttpFetch();
									String response = fetch.postJsonUrl(headerParams[0], headerParams[1]);

									JsonReader reader = new JsonReader();
									ArrayList<GetSetSymbol> symbolList = reader.srchSymbol(response);

									if(symbolList != null && symbolList.size() != 0)
									{
										GetSetSymbol obGetSetSymbol = symbolList.get(0);
										favourites(type, function, obGetSetSymbol);
									}
								}
							}
						}).start();
					}
					else
					{
						// Trade-book rows follow the same exchange mapping with two differences:
						// for NSE the segment is chosen by whether the row key contains a "C" or a
						// "D" anywhere, and the detail lookup passes the company name where
						// order-book rows pass the security id.
						final GetSetTradeBook object = tbList.get(pos);
						exch = object.getExch();
						ESI_Master master = new ESI_Master();
						final int exchID = master.getExchID(exch);

						int id = -1;

						switch(exch.toUpperCase())
						{
							case "BFO":
								id = 4;
								break;
							case "BSE":
								id = 3;
								break;
							case "CDS":
								id = 2;
								break;
							case "NFO":
								id = 1;
								break;
							case "NSE":
								id = 0;
								break;
							case "NCDEX":
								id = 5;
								break;
						}

						switch(id)
						{
							case 0:
								if(object.getKey().contains("C"))
								{
									segCode = "C";
								}
								else if(object.getKey().contains("D"))
								{
									segCode = "D";
								}
								else
								{
									segCode = "E";
								}
								break;

							case 1:
								segCode = "D";
								break;

							case 2:
								segCode = "C";
								break;

							case 5:
								segCode = "NCDEX";
								break;

							default:
								segCode = "E";
								break;
						}

						final int segID = master.getSegID(exch, segCode);

						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								if(object.getExch().equalsIgnoreCase("ncdex"))
								{
									JSONArray jArray = new JSONArray();
									jArray.put(object.getTradingSym());

									Action action = new Action();
									ArrayList<GetSetSymbol> symbolList = action.tradeSymSearch(jArray);

									if(symbolList != null && symbolList.size() != 0)
									{
										GetSetSymbol obGetSetSymbol = symbolList.get(0);
										favourites(type, function, obGetSetSymbol);
									}
								}
								else
								{
									String companyName = object.getCompanyName();
									String[] headerParams = StatMethod.fetchSymDetailParams(exchID, segID, companyName);
									HttpFetch fetch = new HttpFetch();
									String response = fetch.postJsonUrl(headerParams[0], headerParams[1]);

									JsonReader reader = new JsonReader();
									ArrayList<GetSetSymbol> symbolList = reader.srchSymbol(response);

									if(symbolList != null && symbolList.size() != 0)
									{
										GetSetSymbol obGetSetSymbol = symbolList.get(0);
										favourites(type, function, obGetSetSymbol);
									}
								}
							}
						}).start();
					}
				}
			}
		}
	};

	/**
	 * Handles "orderbook" broadcasts whose action extra is modify, cancel or trail. pos is read as
	 * an index into obAdapter.getList() rather than obList; -1 means no position and is ignored.
	 */
	private BroadcastReceiver modifyCancel = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, android.content.Intent intent)
		{
			String action = intent.getAction();

			if(action.equalsIgnoreCase("orderbook"))
			{
				String callAction = intent.getStringExtra("action");
				int pos = intent.getIntExtra("pos", -1);
				if(pos == -1)
				{
					return;
				}

				final GetSetOrderbook object = obAdapter.getList().get(pos);

				if(callAction.equalsIgnoreCase("modify"))
				{
					// Product codes "bo" and "co", after lowercasing and trimming, go through the
					// GetSymDetail task, which opens the in-place CO or BO dialog; any other
					// product goes through modifyObject, which ends in the PlaceOrder screen.
					String pCode = object.getProductcode().toLowerCase().trim();

					int id = -1;
					switch(pCode)
					{
						case "bo":
							id = 0;
							break;

						case "co":
							id = 1;
							break;
					}

					switch(id)
					{
						case 0:
						case 1:
							// The loading dialog is handed to GetSymDetail, which dismisses it in
							// onPostExecute before showing either an error or the modify dialog.
							Dialog dialogLoading = new StatUI(getActivity()).createLoadingDialog(getString(R.string.stdLoad), "");
							dialogLoading.show();
							new GetSymDetail(dialogLoading, object).execute();
							break;

						default:
							modifyObject(object);
							break;
					}
				}
				else if(callAction.equalsIgnoreCase("cancel"))
				{
					String nestOrderNum = object.getNestordernumber();
					final String pcode = object.getProductcode();
					// CO and BO orders are exited rather than cancelled, so both the prompt
					// wording and the request differ.
					String message = "Are you sure you want to cancel Order no. " + nestOrderNum + " ?";

					if(pcode.equalsIgnoreCase("co") || pcode.equalsIgnoreCase("bo"))
					{
						message = "Are you sure you want to exit Order no. " + nestOrderNum + " ?";
					}

					AlertDialog.Builder dialogBuilder = new StatUI(getActivity()).createTwoBtnDialog(true, message, "Yes", "No");
					dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							String status = object.getStatus().toLowerCase();

							// After confirmation CO and BO go to cancelCOBO; other products go to
							// cancelTask with "amo" when the status contains "after market" and
							// "normal" otherwise.
							if(pcode.equalsIgnoreCase("co") || pcode.equalsIgnoreCase("bo"))
							{
								cancelCOBO(object);
							}
							else
							{
								if(status.contains("after market"))
								{
									cancelTask("amo", object);
								}
								else
								{
									cancelTask("normal", object);
								}
							}
						}
					});

					Dialog dialog = dialogBuilder.create();
					dialog.show();
				}
				else if(callAction.equalsIgnoreCase("trail"))
				{
					// Opens the order history screen with the row's identifying fields as extras
					// and the push_left transition.
					Activity activity = getActivity();
					Intent intent1 = new Intent(activity, OrderHistory.class);
					intent1.putExtra("exch", object.getExchange());
					intent1.putExtra("orderNum", object.getNestordernumber());
					intent1.putExtra("product", object.getProductcode());
					intent1.putExtra("dQty", object.getDislcosedqty());
					intent1.putExtra("trigPrice", object.getTriggerprice());
					intent1.putExtra("validity", object.getOrdervalidity());
					intent1.putExtra("exchNo", object.getExchangeorderno());
					intent1.putExtra("seg", object.getSeg());
					startActivity(intent1);
					activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.order_status, null);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The title bar and icons belong to the host activity, so this screen rewrites the title
		// and toggles the icons when its activity is created.
		TextView tvTitle = (TextView) getActivity().findViewById(R.id.tvTitleMH);
		tvTitle.setText(getString(R.string.order_status));
		getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);
		getActivity().findViewById(R.id.rlNotification).setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.ivBackMH).setVisibility(View.GONE);
		getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);
		getActivity().findViewById(R.id.ivHomeDashM).setVisibility(View.VISIBLE);

		// Reset before init, which sets it again from the starting page.
		isFirstTab = false;
		init();
	}

	/**
	 * Wires the order filter spinner, the two-page pager with its tab strip and the user prefs,
	 * then selects the starting page from the "pos" argument. It returns early when the fragment
	 * is detached, since every lookup here goes through the activity.
	 */
	private void init()
	{
		if(getActivity() == null)
		{
			return;
		}

		Activity activity = getActivity();

		spOrderBook = (Spinner) activity.findViewById(R.id.spOrderBookOS);
		ArrayAdapter<CharSequence> dataAdapter = ArrayAdapter.createFromResource(activity, R.array.orderFilter, R.layout.spinnertv_list);
		dataAdapter.setDropDownViewResource(R.layout.splist);
		spOrderBook.setAdapter(dataAdapter);
		spOrderBook.setTag(0);
		spOrderBook.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// The selected label is lowercased and passed to the adapter's filter, with "All"
				// mapped to an empty string. Before the first order-book load there is no adapter
				// and nothing is filtered; callOrderbook calls this listener again after each
				// load.
				String filter = spOrderBook.getSelectedItem().toString();
				filter = filter.toLowerCase();

				if(filter.equalsIgnoreCase("All"))
				{
					filter = "";
				}

				if(obList != null && obAdapter != null)
				{
					obAdapter.getFilter().filter(filter);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		// The fragment must be created with an Integer "pos" argument; a missing or differently
		// typed value fails here before the pager exists.
		int tabPos = (Integer) getArguments().get("pos");

		appVarHandler = new AppVarHandler(getActivity());
		appObj = appVarHandler.readObject(StatVar.fileName);

		pager = (ViewPager) activity.findViewById(R.id.pagerOS);
		iAdapter = new CustomAdapter(activity);
		PageSelector pageSelector = new PageSelector();
		pager.addOnPageChangeListener(pageSelector);
		pager.setAdapter(iAdapter);
		// With an offscreen limit of 1 the pager also builds the page next to the current one, and
		// building a page is what starts its book fetch in instantiateItem.
		pager.setOffscreenPageLimit(1);
		pager.setCurrentItem(tabPos);

		SlidingTabLayout slidingTabLayout = (SlidingTabLayout) activity.findViewById(R.id.pagerStripOS);
		slidingTabLayout.setDistributeEvenly(true);
		slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer()
		{
			@Override
			public int getIndicatorColor(int position)
			{
				return ContextCompat.getColor(activity, R.color.orange1);
			}
		});
		slidingTabLayout.setCustomTabView(R.layout.tab1, R.id.tvTabNameT1);
		slidingTabLayout.setViewPager(pager);

		// userID and tokenID are read from preferences; callTradebook and callOrderbook read their
		// own copies of the login id for the request body.
		userID = StatMethod.getStrPref(activity, StatVar.loginID_Pref, StatVar.loginID_Pref);
		tokenID = StatMethod.getStrPref(activity, StatVar.token_Pref, StatVar.token_Pref);

		// pos 1 sets isFirstTab to true here, but the direct onPageSelected call below then sets
		// it from the page: true for page 0, false for page 1.
		int newPos = 0;
		if(getArguments() != null)
		{
			newPos = getArguments().getInt("pos", 0);
			if(newPos == 1)
			{
				isFirstTab = true;
			}
		}
		// Calling onPageSelected directly makes the spinner visibility, screen-name report and
		// isFirstTab follow the starting page even when setCurrentItem leaves the page unchanged
		// and the listener does not fire.
		pager.setCurrentItem(newPos);
		pageSelector.onPageSelected(newPos);
	}

	/**
	 * Waits one second on the pulled layout, stops its refresh indicator, and reloads only the
	 * current tab's book. Passing null makes the fetch find its views by the renamed ids through
	 * the activity. The reload is skipped if the fragment was detached or hidden during the wait.
	 */
	@Override
	public void onRefresh()
	{
		if(isFirstTab)
		{
			swipeView1.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					swipeView1.setRefreshing(false);

					if(getActivity() == null || !isVisible())
					{
						return;
					}
					callOrderbook(null);
				}
			}, 1000);
		}
		else
		{
			swipeView2.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					swipeView2.setRefreshing(false);

					if(getActivity() == null || !isVisible())
					{
						return;
					}
					callTradebook(null);
				}
			}, 1000);
		}
	}

	/**
	 * Fetches the trade book and binds it to the second page. With a page view from
	 * instantiateItem the views are found inside it, because it is not attached yet; with null, as
	 * on refresh, they are found through the activity. The body holds uid and s_prdt_ali, and the
	 * response is a JSON array whose first element carries "stat".
	 */
	private void callTradebook(View view)
	{
		final Activity activity = getActivity();

		if(activity == null || !isVisible())
		{
			return;
		}

		if(view == null)
		{
			viewSwitch2 = (ViewSwitcher) activity.findViewById(R.id.viewSwitch2);
			listView2 = (ListView) activity.findViewById(R.id.listView2);
			tvLoad2 = (TextView) activity.findViewById(R.id.tvLoadTB);
			swipeView2 = (SwipeRefreshLayout) activity.findViewById(R.id.swipeViewTB1);
		}
		else
		{
			viewSwitch2 = (ViewSwitcher) view.findViewById(R.id.viewSwitch2);
			listView2 = (ListView) view.findViewById(R.id.listView2);
			tvLoad2 = (TextView) view.findViewById(R.id.tvLoadTB);
			swipeView2 = (SwipeRefreshLayout) view.findViewById(R.id.swipeViewTB1);
		}

		String customerSession = StatMethod.getStrPref(activity, StatVar.encodedID_pref, StatVar.encodedID_pref);
		String userID = StatMethod.getStrPref(activity, StatVar.loginID_Pref, StatVar.loginID_Pref);
		String userAlias = StatMethod.getStrPref(activity, StatVar.alias_pref, StatVar.alias_pref);
		// The session id travels in the URL query, outside the encrypted body.
		String url = Url.omneUrl("TradeBook?jsessionid=" + customerSession);
		JSONObject jObject = new JSONObject();

		try
		{
			jObject.put("uid", userID);
			jObject.put("s_prdt_ali", userAlias);
		}
		catch(Exception e)
		{
			StatMethod.sendCrashlytics(e);
		}
		String jKey = StatMethod.getStrPref(activity, StatVar.encodedKey_pref,StatVar.encodedKey_pref);
		// The body goes out only in encrypted form as jData; jKey is sent exactly as stored in
		// preferences.
		String jData = new RSACrypto().encryptDataWithKey(activity, jObject.toString());

		Map<String, String> params = new HashMap<>();
		params.put("jKey", jKey);
		params.put("jData", jData);

		myTrace = FirebasePerformance.getInstance().newTrace("OrderBook");
		myTrace.start();

		VolleyStringRequestJarray requestJarray = new VolleyStringRequestJarray(Request.Method.POST, url, params, new Response.Listener<JSONArray>()
		{
			@Override
			public void onResponse(JSONArray jArray)
			{
				myTrace.stop();

				if(isNotVisible())
				{
					return;
				}

				// An empty answer shows child 0, the message view, with the no-trades text, and
				// hooks pull-to-refresh to the swipe layout on that child.
				if(jArray == null || jArray.length() == 0)
				{
					viewSwitch2.setDisplayedChild(0);
					tvLoad2.setText(getString(R.string.trade_no_data));
					if(swipeView2 != null)
					{
						swipeView2.setColorSchemeColors(myColor);
						swipeView2.setOnRefreshListener(FragOrderStatus.this);
					}
					return;
				}

				try
				{
					// Only the first element's "stat" is checked; any value other than "ok" is an
					// error, and a "Session Expired" message hands over to
					// StatMethod.sessionExpired instead of showing the empty state.
					JSONObject firstObject = jArray.getJSONObject(0);
					String status = firstObject.getString("stat");

					if(!status.equalsIgnoreCase("ok"))
					{
						String errMsg = firstObject.getString("Emsg");

						if(errMsg.equalsIgnoreCase("Session Expired"))
						{
							StatMethod.sessionExpired(activity);
						}
						else
						{
							viewSwitch2.setDisplayedChild(0);
							tvLoad2.setText(getString(R.string.trade_no_data));

							if(swipeView2 != null)
							{
								swipeView2.setColorSchemeColors(myColor);
								swipeView2.setOnRefreshListener(FragOrderStatus.this);
							}
						}
					}
					else
					{
						// JsonReader turns the whole array into trade-book rows; an empty result
						// shows the no-trades text.
						JsonReader reader = new JsonReader();
						tbList = reader.tradebook(jArray);

						if(tbList == null || tbList.size() == 0)
						{
							tvLoad2.setText(getString(R.string.trade_no_data));

							// The swipe field is re-pointed at the layout that is visible:
							// swipeViewTB1 on the message child, swipeViewTB2 on the list child,
							// so pull-to-refresh works on whichever child is showing. These ids
							// exist only after instantiateItem renamed the views.
							swipeView2 = (SwipeRefreshLayout) activity.findViewById(R.id.swipeViewTB1);
							if(swipeView2 != null)
							{
								swipeView2.setColorSchemeColors(myColor);
								swipeView2.setOnRefreshListener(FragOrderStatus.this);
							}
						}
						else
						{
							// Rows whose trading symbol is a key in the saved favourites map get
							// setIsfav(true) before the adapter is built.
							LinkedHashMap<String, GetSetSymbol> favouriteList = appObj.favMap;

							if(favouriteList != null && favouriteList.size() != 0)
							{
								for(int i = 0; i < tbList.size(); i++)
								{
									GetSetTradeBook gsSymbol = tbList.get(i);

									if(favouriteList.containsKey(gsSymbol.getTradingSym()))
									{
										gsSymbol.setIsfav(true);
										try
										{
											tbList.set(i, gsSymbol);
										}
										catch(Exception e)
										{
											Log.e(TAG, e.toString());
										}
									}
								}
							}

							// The adapter is rebuilt on every successful load rather than updated,
							// and the list child is shown.
							tbAdapter = new ILBA_TradeBook(activity, tbList, listView2);
							listView2.setAdapter(tbAdapter);

							swipeView2 = (SwipeRefreshLayout) activity.findViewById(R.id.swipeViewTB2);
							viewSwitch2.setDisplayedChild(1);

							if(swipeView2 != null)
							{
								swipeView2.setColorSchemeColors(myColor);
								swipeView2.setOnRefreshListener(FragOrderStatus.this);
							}
						}
					}
				}
				catch(Exception e)
				{
					StatMethod.sendCrashlytics(e);
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.e("orderTradeError==>", error.toString());

				myTrace.stop();

				if(isNotVisible())
				{
					return;
				}

				viewSwitch2 = (ViewSwitcher) activity.findViewById(R.id.viewSwitch2);
				tvLoad2 = (TextView) activity.findViewById(R.id.tvLoadTB);
				swipeView2 = (SwipeRefreshLayout) activity.findViewById(R.id.swipeViewTB1);

				if(viewSwitch2 != null)
				{
					viewSwitch2.setDisplayedChild(0);
				}
				if(tvLoad2 != null)
				{
					tvLoad2.setText(getString(R.string.trade_no_data));
				}
				if(swipeView2 != null)
				{
					swipeView2.setColorSchemeColors(myColor);
					swipeView2.setOnRefreshListener(FragOrderStatus.this);
				}
			}
		});

		addToRequestQueue(requestJarray);
	}

	/**
	 * Returns a new list with the given rows ordered by time of day; a null input gives an empty
	 * list. Each row gets a numeric key: "-" gives 0, a value containing "T" is reduced to the
	 * part after the "T", and the rest is parsed as H:mm:ss into milliseconds.
	 * SortArrayList.sort(2, false) orders the keys and their stored indexes pick the rows back out
	 * of the input.
	 */
	public ArrayList<GetSetTradeBook> sortDate(List<GetSetTradeBook> sortData)
	{
		ArrayList<GetSetTradeBook> arrayData = new ArrayList<>();

		if(sortData != null)
		{
			SortArrayList sortArrayList = new SortArrayList();
			for(int i = 0; i < sortData.size(); i++)
			{
				GetSetTradeBook objRGS = sortData.get(i);
				GetSetSort sort = new GetSetSort();
				String time = "";
				try
				{
					time = objRGS.getTime();

					if(time.equalsIgnoreCase("-"))
					{
						sort.setlValue(0);
					}
					else
					{
						if(time.contains("T"))
						{
							String[] splitDateTime = time.split("T");
							String[] splitTime = splitDateTime[1].split(":");

							try
							{
								SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd H:mm:ss");
								String date = splitDateTime[0] + " " + splitDateTime[1];
								Date dateObj = formatter.parse(date);
								formatter = new SimpleDateFormat("dd-MMM-yyyy  H:mm:ss");
								String validDate = formatter.format(dateObj);
							}
							catch(Exception e)
							{
								Crashlytics.logException(e);
							}
						}
						SimpleDateFormat sdf = new SimpleDateFormat("H:mm:ss");
						// Parsing only a time of day yields milliseconds from a fixed base, so
						// keys compare by clock time alone and any date part is ignored; for
						// example "09:15:00" sorts before "14:02:10".
						Date d = sdf.parse(time.contains("T") ? time.split("T")[1] : time);
						sort.setlValue(d.getTime());
					}
				}
				catch(Exception e)
				{
					StatMethod.sendCrashlytics(e);
				}

				// The original position travels with the key so the sorted keys can be mapped back
				// to rows.
				sort.setIndex(i);
				sortArrayList.add(sort);
			}

			SortArrayList indexTradeBook = sortArrayList.sort(2, false);
			ArrayList<GetSetTradeBook> tempTradeBook = new ArrayList<>();
			for(int i = 0; i < indexTradeBook.size(); i++)
			{
				GetSetSort indexTemp = indexTradeBook.get(i);
				GetSetTradeBook tradeBook = sortData.get(indexTemp.getIndex());
				tempTradeBook.add(tradeBook);
			}
			arrayData.clear();
			arrayData.addAll(tempTradeBook);
		}
		return arrayData;
	}

	/**
	 * Fetches the order book and binds it to the first page; request building, view lookup and
	 * error handling mirror callTradebook. After a good load it also re-applies the spinner filter
	 * to the new adapter, and it uses a local trace so myTrace is left alone.
	 */
	private void callOrderbook(View view)
	{
		final Activity activity = getActivity();

		if(activity == null || !isVisible())
		{
			return;
		}

		if(view == null)
		{
			viewSwitch1 = (ViewSwitcher) activity.findViewById(R.id.viewSwitch1);
			listView1 = (ListView) activity.findViewById(R.id.listView1);
			tvLoad1 = (TextView) activity.findViewById(R.id.tvLoadOB);
			swipeView1 = (SwipeRefreshLayout) activity.findViewById(R.id.swipeViewOB1);
		}
		else
		{
			viewSwitch1 = (ViewSwitcher) view.findViewById(R.id.viewSwitch1);
			listView1 = (ListView) view.findViewById(R.id.listView1);
			tvLoad1 = (TextView) view.findViewById(R.id.tvLoadOB);
			swipeView1 = (SwipeRefreshLayout) view.findViewById(R.id.swipeViewOB1);
		}

		String customerSession = StatMethod.getStrPref(activity, StatVar.encodedID_pref, StatVar.encodedID_pref);
		String userName = StatMethod.getStrPref(activity, StatVar.loginID_Pref, StatVar.loginID_Pref);
		String userAlias = StatMethod.getStrPref(activity, StatVar.alias_pref, StatVar.alias_pref);
		String url = Url.omneUrl("OrderBook?jsessionid=" + customerSession);
		JSONObject jObject = new JSONObject();

		try
		{
			jObject.put("uid", userName);
			jObject.put("s_prdt_ali", userAlias);
		}
		catch(Exception e)
		{
			StatMethod.sendCrashlytics(e);
		}
		String jKey = StatMethod.getStrPref(activity, StatVar.encodedKey_pref,StatVar.encodedKey_pref);
		String jData = new RSACrypto().encryptDataWithKey(activity, jObject.toString());

		Map<String, String> params = new HashMap<>();
		params.put("jKey", jKey);
		params.put("jData", jData);

		final Trace orderTrace = FirebasePerformance.getInstance().newTrace("Order");
		orderTrace.start();

		VolleyStringRequestJarray requestJarray = new VolleyStringRequestJarray(Request.Method.POST, url, params, new Response.Listener<JSONArray>()
		{
			@Override
			public void onResponse(JSONArray jArray)
			{
				orderTrace.stop();

				if(isNotVisible())
				{
					return;
				}

				if(jArray == null || jArray.length() == 0)
				{
					viewSwitch1.setDisplayedChild(0);
					tvLoad1.setText(getString(R.string.order_no_data));

					if(swipeView1 != null)
					{
						swipeView1.setColorSchemeColors(myColor);
						swipeView1.setOnRefreshListener(FragOrderStatus.this);
					}

					return;
				}

				try
				{
					JSONObject firstObject = jArray.getJSONObject(0);
					String status = firstObject.getString("stat");

					if(!status.equalsIgnoreCase("ok"))
					{
						String errMsg = firstObject.getString("Emsg");

						if(errMsg.equalsIgnoreCase("Session Expired"))
						{
							StatMethod.sessionExpired(activity);
						}
						else
						{
							viewSwitch1.setDisplayedChild(0);
							tvLoad1.setText(getString(R.string.order_no_data));

							if(swipeView1 != null)
							{
								swipeView1.setColorSchemeColors(myColor);
								swipeView1.setOnRefreshListener(FragOrderStatus.this);
							}
						}
					}
					else
					{
						// Comma-separated order numbers that cancelTask stored after successful
						// cancels are handed to JsonReader.orderbook together with the response.
						String cancelledOrders = StatMethod.getStrPref(getActivity(), StatVar.orderNum, StatVar.orderNum);
						JsonReader reader = new JsonReader();
						obList = reader.orderbook(jArray, cancelledOrders);

						if(obList == null || obList.size() == 0)
						{
							viewSwitch1.setDisplayedChild(0);
							tvLoad1.setText(getString(R.string.order_no_data));

							swipeView1 = (SwipeRefreshLayout) activity.findViewById(R.id.swipeViewOB1);
							if(swipeView1 != null)
							{
								swipeView1.setColorSchemeColors(myColor);
								swipeView1.setOnRefreshListener(FragOrderStatus.this);
							}
						}
						else
						{
							LinkedHashMap<String, GetSetSymbol> favouriteList = appObj.favMap;

							if(favouriteList != null && favouriteList.size() != 0)
							{
								for(int i = 0; i < obList.size(); i++)
								{
									GetSetOrderbook gsSymbol = obList.get(i);

									if(favouriteList.containsKey(gsSymbol.getTradingsymbol()))
									{
										gsSymbol.setIsfav(true);
										try
										{
											obList.set(i, gsSymbol);
										}
										catch(Exception e)
										{
											Log.e(TAG, e.toString());
										}
									}
								}
							}

							// A new adapter replaces the old one on each load, which is why the
							// spinner filter has to be applied again below.
							obAdapter = new ILBA_Orderbook(activity, obList, listView1);
							listView1.setAdapter(obAdapter);

							// As in the trade book, the swipe field now points at the list child's
							// layout so the list can be pulled to refresh.
							swipeView1 = (SwipeRefreshLayout) activity.findViewById(R.id.swipeViewOB2);
							viewSwitch1.setDisplayedChild(1);

							// The first load takes the position from the "spinItem" argument, 0 if
							// absent; later loads keep the current choice. Calling the listener
							// directly applies the filter to the new adapter whether or not
							// setSelection itself fires it.
							int selPos = spOrderBook.getSelectedItemPosition();

							if(isFirst)
							{
								selPos = getArguments().getInt("spinItem", 0);
								isFirst = false;
							}

							spOrderBook.setSelection(selPos);
							spOrderBook.getOnItemSelectedListener().onItemSelected(spOrderBook, null, selPos, 0);

							if(swipeView1 != null)
							{
								swipeView1.setColorSchemeColors(myColor);
								swipeView1.setOnRefreshListener(FragOrderStatus.this);
							}
						}
					}
				}
				catch(Exception e)
				{
					StatMethod.sendCrashlytics(e);
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.e("orderTradeError==>", error.toString());

				orderTrace.stop();

				if(isNotVisible())
				{
					return;
				}

				// A network error shows the no-orders text and re-arms pull-to-refresh on the
				// message child's layout.
				tvLoad1.setText(getString(R.string.order_no_data));
				swipeView1 = (SwipeRefreshLayout) activity.findViewById(R.id.swipeViewOB1);
				if(swipeView1 != null)
				{
					swipeView1.setColorSchemeColors(myColor);
					swipeView1.setOnRefreshListener(FragOrderStatus.this);
				}
			}
		});

		addToRequestQueue(requestJarray);
	}

	/**
	 * Shared guard for callbacks that finish after the user may have left: a detached or hidden
	 * fragment drops the result.
	 */
	private boolean isNotVisible()
	{
		return getActivity() == null || !isVisible();
	}

	/**
	 * Tags each request with TAG so this screen's requests can be told apart in the application's
	 * shared Volley queue; needs an attached activity.
	 */
	private void addToRequestQueue(Request<?> req)
	{
		req.setTag(TAG);
		((MyApplication) getActivity().getApplication()).getQueue().add(req);
	}

	/**
	 * Reads the shared app object only if init has not already done so, then registers the two
	 * receivers; onPause unregisters them, so row actions are handled only while the screen is
	 * resumed.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		appVarHandler = new AppVarHandler(getActivity());

		if(appObj == null)
		{
			appObj = appVarHandler.readObject(StatVar.fileName);
		}

		regRcvr();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		unRegRcvr();
	}

	private void regRcvr()
	{
		try
		{
			StatMethod.registerAppReceiver(getActivity(), modifyCancel, new IntentFilter("orderbook"));
			StatMethod.registerAppReceiver(getActivity(), order, new IntentFilter("order"));
		}
		catch(Exception e)
		{
			StatMethod.sendCrashlytics(e);
		}
	}

	/**
	 * Unregistering a receiver that was never registered throws, so failures here are ignored.
	 */
	private void unRegRcvr()
	{
		try
		{
			getActivity().unregisterReceiver(modifyCancel);
			getActivity().unregisterReceiver(order);
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Keeps per-page UI in step with the pager: page 0 shows the filter spinner row and sets
	 * isFirstTab, page 1 hides the row and clears it; both report a screen name built from the
	 * title string plus ".OrderBook" or ".TradeBook".
	 */
	private class PageSelector implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int state)
		{
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageSelected(int position)
		{
			String pageSelector = "";

			switch(position)
			{
				case 0:
					getActivity().findViewById(R.id.llspinOS).setVisibility(View.VISIBLE);
					pageSelector = getString(R.string.order_status) + ".OrderBook";
					callSendName(pageSelector);
					isFirstTab = true;
					break;

				case 1:
					getActivity().findViewById(R.id.llspinOS).setVisibility(View.GONE);
					pageSelector = getString(R.string.order_status) + ".TradeBook";
					callSendName(pageSelector);
					isFirstTab = false;
					break;
			}
		}
	}

	/**
	 * Builds the pages from two layouts; the page count and tab titles come from the order_status
	 * string array, while instantiateItem only creates views for positions 0 and 1.
	 */
	private class CustomAdapter extends PagerAdapter
	{
		private LayoutInflater inflater;
		private String[] titleArray;

		public CustomAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
			// Titles are read once, when init creates the adapter.
			titleArray = getResources().getStringArray(R.array.order_status);
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return titleArray[position];
		}

		@Override
		public int getCount()
		{
			return titleArray.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			View view = null;

			switch(position)
			{
				case 0:
					// The inflated views get ids specific to this book (swipeViewOB1,
					// swipeViewOB2, tvLoadOB); the fetch callbacks and onRefresh find this page's
					// views through the activity by these ids.
					view = inflater.inflate(R.layout.pagercontent1, container, false);
					view.findViewById(R.id.swipe_view11).setId(R.id.swipeViewOB1);
					view.findViewById(R.id.swipe_view12).setId(R.id.swipeViewOB2);
					view.findViewById(R.id.tvLoad1).setId(R.id.tvLoadOB);

					// The fetch is started with the page view because the view is added to the
					// container only after this call, so the activity cannot find it yet.
					callOrderbook(view);
					break;

				case 1:
					view = inflater.inflate(R.layout.pagercontent2, container, false);
					view.findViewById(R.id.swipe_view21).setId(R.id.swipeViewTB1);
					view.findViewById(R.id.swipe_view22).setId(R.id.swipeViewTB2);
					view.findViewById(R.id.tvLoad2).setId(R.id.tvLoadTB);

					callTradebook(view);
					break;
			}

			// The page is attached only after its fetch has been started.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// The cast requires both page layouts to have a LinearLayout root.
			container.removeView((LinearLayout) object);
		}

		@Override
		public int getItemPosition(Object object)
		{
			// Returning POSITION_NONE makes the pager treat every page as stale on
			// notifyDataSetChanged and rebuild it, which would start its fetch again.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
	}

	/**
	 * Called from the receiver's worker thread with the looked-up symbol. Only type "fav" with
	 * function "add" or "remove" does anything; the save or removal is posted to the UI thread
	 * with the shared appObj and appVarHandler, and nothing happens if the fragment is no longer
	 * attached.
	 */
	private void favourites(String type, String function, GetSetSymbol obGetSetSymbol)
	{
		final Activity activity = getActivity();
		if(activity == null)
		{
			return;
		}
		if(type.equalsIgnoreCase("fav"))
		{
			if(function.equalsIgnoreCase("add"))
			{
				final GetSetSymbol symbol = obGetSetSymbol;

				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						StatMethod.saveFavourites(activity, symbol, appObj, appVarHandler);
					}
				});
			}
			else if(function.equalsIgnoreCase("remove"))
			{
				final GetSetSymbol symbol = obGetSetSymbol;

				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						StatMethod.removeFavourites(activity, symbol, appObj, appVarHandler);
					}
				});
			}
		}
	}

	/**
	 * Requests the allowed trigger price range for a CO order with Transtype "S"; modifyCOObject
	 * calls it for orders whose transaction type starts with "b". A good answer fills minTrigPrc
	 * and maxTrigPrc from the server; an answer that cannot be read falls back to a range computed
	 * from the order; a network error leaves both fields unchanged.
	 */
	private void callTriggerAPISell(final GetSetOrderbook object, final GetSetSymbol symbolObject)
	{
		try
		{
			String customerSession = StatMethod.getStrPref(getActivity(), StatVar.encodedID_pref, StatVar.encodedID_pref);
			String url = Url.omneUrl("LTPCoverpercentage?jsessionid=" + customerSession);
			JSONObject json = new JSONObject();
			String exchange = object.getExchange();
			String segCode = object.getSeg();

			// Maps exchange and segment to the exchange name the server expects: segment "C" gives
			// CDS, "E" keeps the exchange, an N-exchange gives NCDEX for segment "M" and NFO
			// otherwise, and B and M exchanges give BFO and MCX. For example NSE with segment "D"
			// becomes NFO.
			if(segCode.equalsIgnoreCase("C"))
			{
				exchange = "CDS";
			}
			else if(segCode.equalsIgnoreCase("E"))
			{
				// Do nothing
			}
			else if(exchange.startsWith("N"))
			{
				if(segCode.equalsIgnoreCase("M"))
				{
					exchange = "NCDEX";
				}
				else
				{
					exchange = "NFO";
				}
			}
			else if(exchange.startsWith("B"))
			{
				exchange = "BFO";
			}
			else if(exchange.startsWith("M"))
			{
				exchange = "MCX";
			}

			try
			{
				json.put("Exchange", exchange);
				json.put("Symbol", object.getSecID());
				// Symbol carries the order's security id, not its trading symbol.
				json.put("Transtype", "S");
			}
			catch(Exception e)
			{
				StatMethod.sendCrashlytics(e);
			}
			String jKey = StatMethod.getStrPref(getActivity(), StatVar.encodedKey_pref,StatVar.encodedKey_pref);
			String jData = new RSACrypto().encryptDataWithKey(getActivity(), json.toString());

			Map<String, String> params = new HashMap<String, String>();
			params.put("jKey", jKey);
			params.put("jData", jData);

			// Unlike the buy-side request, this one does not start or stop myTrace.
			VolleyStringRequestJobject requestJobject = new VolleyStringRequestJobject(Request.Method.POST, url, params, new Response.Listener<JSONObject>()
			{
				@Override
				public void onResponse(JSONObject jObject)
				{
					try
					{
						String status = jObject.getString("stat").trim();

						if(status.equalsIgnoreCase("Not_Ok"))
						{
							String errMsg = jObject.getString("Emsg");

							if(errMsg.equalsIgnoreCase("Session Expired"))
							{
								StatMethod.sessionExpired(getActivity());
							}
							else
							{
								showError(errMsg);
							}
						}
						else if(status.equalsIgnoreCase("Ok"))
						{
							// The range arrives as "min-max"; for instance "96.50-100.00" sets
							// minTrigPrc to 96.5 and maxTrigPrc to 100.0.
							String errMsg = jObject.getString("TriggerPriceRange").trim();
							String[] aMsg = errMsg.split("-");
							minTrigPrc = Double.parseDouble(aMsg[0]);
							maxTrigPrc = Double.parseDouble(aMsg[1]);
						}
					}
					catch(Exception e)
					{
						// Fall back to a locally calculated trigger price range
						double refLmtPrice = object.getRefLmtPrice();
						// Sell-side fallback: the lower bound is refLmtPrice reduced by
						// coPercentage as a fraction and moved up to the tick grid, and the upper
						// bound is refLmtPrice. The price is scaled by multiplier × 100 before the
						// tick test. With ref 100, coPercentage 0.0302, multiplier 1 and tick 5:
						// cal 96.98, scaled 9698, remainder 3, so (9698 − 3 + 5) / 100 gives a
						// minimum of 97.00.
						double cal, minTrPr = 0, maxTrPr = 0;
						double coPercentage = object.getCoPercentage();
						double multiplier = object.getMultiplier();
						double tickSize = symbolObject.getTickSize();
						double pow = 2;

						cal = refLmtPrice - coPercentage * refLmtPrice;
						maxTrPr = refLmtPrice;

						double multi = multiplier * Math.pow(10, pow);
						double multiple = multi * cal;

						double value = Math.round(multiple);

						double rem = value % tickSize;

						if(rem != 0)
						{
							double subtr = cal * multi - rem;
							double addition = subtr + tickSize;
							cal = addition / multi;
						}

						minTrPr = cal;

						minTrigPrc = minTrPr;
						maxTrigPrc = maxTrPr;

						StatMethod.sendCrashlytics(e);
					}
				}
			}, new Response.ErrorListener()
			{
				// Network failures are only printed; the range fields keep their previous values.
				@Override
				public void onErrorResponse(VolleyError error)
				{
					error.printStackTrace();
				}
			});

			addToRequestQueue(requestJobject);
		}
		catch(Exception e1)
		{
			Crashlytics.logException(e1);
		}
	}

	/**
	 * Same request with Transtype "B", used for orders whose transaction type does not start with
	 * "b". Its fallback fixes the lower bound at refLmtPrice and moves the upper bound down to the
	 * tick grid.
	 */
	private void callTriggerAPIBuy(final GetSetOrderbook object, final GetSetSymbol symbolObject)
	{
		try
		{
			String customerSession = StatMethod.getStrPref(getActivity(), StatVar.encodedID_pref, StatVar.encodedID_pref);
			String url = Url.omneUrl("LTPCoverpercentage?jsessionid=" + customerSession);
			JSONObject json = new JSONObject();
			String exchange = object.getExchange();
			String segCode = object.getSeg();

			if(segCode.equalsIgnoreCase("C"))
			{
				exchange = "CDS";
			}
			else if(segCode.equalsIgnoreCase("E"))
			{
			}
			else if(exchange.startsWith("N"))
			{
				if(segCode.equalsIgnoreCase("M"))
				{
					// Commodity segment on an N exchange is NCDEX
					exchange = "NCDEX";
				}
				else
				{
					exchange = "NFO";
				}
			}
			else if(exchange.startsWith("B"))
			{
				exchange = "BFO";
			}
			else if(exchange.startsWith("M"))
			{
				exchange = "MCX";
			}

			try
			{
				json.put("Exchange", exchange);
				json.put("Symbol", object.getSecID());
				json.put("Transtype", "B");
			}
			catch(Exception e)
			{
				StatMethod.sendCrashlytics(e);
			}
			String jKey = StatMethod.getStrPref(getActivity(), StatVar.encodedKey_pref,StatVar.encodedKey_pref);
			String jData = new RSACrypto().encryptDataWithKey(getActivity(), json.toString());

			Map<String, String> params = new HashMap<String, String>();
			params.put("jKey", jKey);
			params.put("jData", jData);

			myTrace = FirebasePerformance.getInstance().newTrace("Order");
			myTrace.start();

			VolleyStringRequestJobject requestJobject = new VolleyStringRequestJobject(Request.Method.POST, url, params, new Response.Listener<JSONObject>()
			{
				@Override
				public void onResponse(JSONObject jObject)
				{
					myTrace.stop();

					try
					{
						String status = jObject.getString("stat").trim();

						if(status.equalsIgnoreCase("Not_Ok"))
						{
							String errMsg = jObject.getString("Emsg");

							if(!errMsg.equalsIgnoreCase("Session Expired"))
							{
								showError(errMsg);
							}
							else
							{
								StatMethod.sessionExpired(getActivity());
							}
						}
						else if(status.equalsIgnoreCase("Ok"))
						{
							String errMsg = jObject.getString("TriggerPriceRange").trim();
							String[] aMsg = errMsg.split("-");
							minTrigPrc = Double.parseDouble(aMsg[0]);
							maxTrigPrc = Double.parseDouble(aMsg[1]);
						}
					}
					catch(Exception e1)
					{
						// Fall back to a locally calculated trigger price range
						double refLmtPrice = object.getRefLmtPrice();
						double cal, minTrPr = 0, maxTrPr = 0;
						double coPercentage = object.getCoPercentage();
						double multiplier = object.getMultiplier();
						double tickSize = symbolObject.getTickSize();
						double pow = 2;

						// With ref 100, coPercentage 0.0302, multiplier 1 and tick 5: cal 103.02,
						// scaled 10302, remainder 2, so (10302 − 2) / 100 gives a maximum of
						// 103.00.
						cal = refLmtPrice + coPercentage * refLmtPrice;
						minTrPr = refLmtPrice;

						double multi = multiplier * Math.pow(10, pow);
						double multiple = multi * cal;

						double value = Math.round(multiple);

						double rem = value % tickSize;

						if(rem != 0)
						{
							double subtr = cal * multi - rem;
							cal = subtr / multi;
						}

						maxTrPr = cal;

						minTrigPrc = minTrPr;
						maxTrigPrc = maxTrPr;

						StatMethod.sendCrashlytics(e1);
					}
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					myTrace.stop();
					error.printStackTrace();
				}
			});

			addToRequestQueue(requestJobject);
		}
		catch(Exception e1)
		{
			Crashlytics.logException(e1);
		}
	}

	/**
	 * Opens an in-place dialog to change the single price of a CO order. Only open, open pending,
	 * trigger pending or modify pending orders pass; it starts the opposite-side trigger range
	 * request and, without waiting, shows the field. Buttons step the value by the symbol's tick
	 * size; MODIFY validates it and posts a ModifyOrder request, reloading the order book after
	 * the success dialog closes.
	 */
	private void modifyCOObject(final GetSetOrderbook object, final GetSetSymbol symbolObject)
	{
		// df is rebuilt each time so the four-decimal format set for an earlier segment "C" order
		// does not carry over.
		df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));

		final double tickSize = symbolObject.getTickSize();
		String seg = symbolObject.getSeg();

		if(seg.equals("C"))
		{
			df = new DecimalFormat("#0.0000", DecimalFormatSymbols.getInstance(Locale.US));
		}

		final boolean isLeg = object.isLeg();
		String status = object.getStatus().toLowerCase().trim();

		// Any other status stops here with a message and nothing is requested.
		if(status.equals("open") || status.equals("open pending") || status.equals("trigger pending") || status.equals("modify pending"))
		{
		}
		else
		{
			showErrorMsg("Only pending orders can be modified!");
			return;
		}

		try
		{
			// A buy order fetches the range with Transtype "S" and any other with "B"; the dialog
			// opens immediately, so the range fields may still hold 0 or an earlier order's values
			// when it first appears.
			if(object.getTransactiontype().toLowerCase().startsWith("b"))
			{
				callTriggerAPISell(object, symbolObject);
			}
			else
			{
				callTriggerAPIBuy(object, symbolObject);
			}
		}
		catch(Exception e)
		{
			StatMethod.sendCrashlytics(e);
		}

		String tradeSym = object.getTradingsymbol();

		// The two-button dialog is built first and its positive button replaced below, so MODIFY
		// runs that handler.
		AlertDialog builder = new StatUI(getActivity()).createTwoBtnDialog(true, tradeSym, "MODIFY", "CANCEL").create();
		View v = builder.getLayoutInflater().inflate(R.layout.dialog_modify_co, null);
		etTP_CO = (EditText) v.findViewById(R.id.etTP_MC);

		String triggerprice = object.getTriggerprice();

		// For a non-leg order the field edits the price, so the label and the starting value
		// switch to it.
		if(!isLeg)
		{
			((TextView) v.findViewById(R.id.tvLbl1DMC)).setText(getString(R.string.price));
			triggerprice = object.getPrice();
		}

		// The starting value, trigger price for a leg and price otherwise, must parse as a number
		// or the dialog cannot open.
		etTP_CO.setText(df.format(Double.parseDouble(triggerprice)));

		// Minus button. For a leg order an empty field starts at minTrigPrc, a value at or below
		// minTrigPrc stays, and otherwise one tick is subtracted, never below one tick. For other
		// orders value − tick is snapped down to the tick grid with getPrice, an empty field
		// counting as 0; 100.12 with tick 0.05 gives getPrice(100.07) = 100.05.
		v.findViewById(R.id.negTP_MC).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String tprValue = etTP_CO.getText().toString().trim();
				double tpr = 0;
				double minus = tickSize;
				double lp = 0;

				if(object.isLeg())
				{
					if(tprValue.equals(""))
					{
						etTP_CO.setText(df.format(minTrigPrc));
						return;
					}

					lp = Double.parseDouble(tprValue);

					if(lp <= minTrigPrc)
					{
						return;
					}

					tpr = lp - minus;

					if(tpr <= minus)
					{
						tpr = minus;
					}
				}
				else
				{
					if(!tprValue.equals(""))
					{
						lp = Double.parseDouble(tprValue);
					}

					double tickSize = symbolObject.getTickSize();
					boolean isCds = object.getSeg().equalsIgnoreCase("C");

					tpr = getPrice(lp - tickSize, tickSize, isCds);
				}

				etTP_CO.setText(df.format(tpr));
			}
		});

		// Plus button. A leg order starts an empty field at maxTrigPrc, stops once the value
		// reaches a nonzero maxTrigPrc, and otherwise adds one tick. Other orders snap the current
		// value down to the grid and add one tick: 100.12 with tick 0.05 becomes 100.10 + 0.05 =
		// 100.15.
		v.findViewById(R.id.posTP_MC).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String tprValue = etTP_CO.getText().toString().trim();
				double tpr = 0;
				double plus = tickSize;
				double lp = 0;

				if(object.isLeg())
				{
					if(tprValue.equals(""))
					{
						etTP_CO.setText(df.format(maxTrigPrc));
						return;
					}

					lp = Double.parseDouble(tprValue);

					if(maxTrigPrc != 0 && lp >= maxTrigPrc)
					{
						return;
					}

					tpr = lp + plus;
				}
				else
				{
					if(!tprValue.equals(""))
					{
						lp = Double.parseDouble(tprValue);
					}

					double tickSize = symbolObject.getTickSize();
					boolean isCds = object.getSeg().equalsIgnoreCase("C");

					double cal = getPrice(lp, tickSize, isCds);

					tpr = cal + tickSize;
				}

				etTP_CO.setText(df.format(tpr));
			}
		});

		// MODIFY handler. A blank or zero value gets a message that, for leg orders, includes the
		// range when both bounds are known. A leg value must then lie strictly inside the range,
		// and decimalCheck must pass before the loading dialog appears and the request is built.
		builder.setButton(AlertDialog.BUTTON_POSITIVE, "MODIFY", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String tprValue = etTP_CO.getText().toString().trim();

				if(StatMethod.isZeroBlankNull(tprValue))
				{
					String errMsg = "Please enter valid Price!";

					if(isLeg)
					{
						if(minTrigPrc != 0 && maxTrigPrc != 0)
						{
							errMsg = "Please enter valid Trigger Price!";
							errMsg += "\nTrigger price should be between " + minTrigPrc + " - " + maxTrigPrc;
						}
						else
						{
							errMsg = "Please enter valid Trigger Price!";
						}
					}

					showErrorMsg(errMsg);
					return;
				}

				if(isLeg)
				{
					double lp = Double.parseDouble(tprValue);
					String errMsg = "\nTrigger price should be between " + minTrigPrc + " - " + maxTrigPrc;

					// Both ends are excluded: with a range of 97 to 100, 97.00 and 100.00 are
					// rejected while 97.05 passes.
					if(lp <= minTrigPrc || lp >= maxTrigPrc)
					{
						showErrorMsg(errMsg);
						return;
					}
				}

				Activity activity = getActivity();

				if(!StatMethod.decimalCheck(activity, tprValue, symbolObject.getInst(), symbolObject.getTickSize(), isLeg))
				{
					return;
				}

				// Stored in dialogLoad so the response callbacks can dismiss it.
				dialogLoad = new StatUI(getActivity()).createLoadingDialog(null, "");
				dialogLoad.show();

				String customerSession = StatMethod.getStrPref(getActivity(), StatVar.encodedID_pref, StatVar.encodedID_pref);
				String userName = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref, StatVar.loginID_Pref);
				String userClientID = StatMethod.getStrPref(getActivity(), StatVar.accountID_Pref, StatVar.accountID_Pref);
				String userAlias = StatMethod.getStrPref(getActivity(), StatVar.alias_pref, StatVar.alias_pref);

				String trantype = object.getTransactiontype();
				fullName = symbolObject.getSymLong();
				exgSeg = object.getExseg();
				filledQty = object.getFilledqty();

				String exchange = object.getExchange();
				String segCode = object.getSeg();

				// Same exchange-name mapping as the trigger request, so the modify body names the
				// exchange the way the server expects.
				if(segCode.equalsIgnoreCase("C"))
				{
					exchange = "CDS";
				}
				else if(segCode.equalsIgnoreCase("E"))
				{
					// Do Nothing
				}
				else if(exchange.startsWith("N"))
				{
					if(segCode.equalsIgnoreCase("M"))
					{
						exchange = "NCDEX";
					}
					else
					{
						exchange = "NFO";
					}
				}
				else if(exchange.startsWith("B"))
				{
					exchange = "BFO";
				}
				else if(exchange.startsWith("M"))
				{
					exchange = "MCX";
				}

				JSONObject json = new JSONObject();
				try
				{
					String tg;
					String lp;

					// For a leg order the entered value is the trigger price
					if(isLeg)
					{
						tg = tprValue;
						lp = object.getPrice();
					}
					else
					{
						tg = object.getTriggerprice();
						lp = tprValue;
					}

					// MARKET and LIMIT are sent as the short codes MKT and L; other order types
					// pass through unchanged.
					String ordtype = object.getOrdertype();

					if(ordtype.equalsIgnoreCase("MARKET"))
					{
						ordtype = "MKT";
					}
					else if(ordtype.equalsIgnoreCase("LIMIT"))
					{
						ordtype = "L";
					}

					// A blank disclosed quantity or price is sent as "0", and a trigger of "" or
					// "00.00" is also sent as "0".
					String dqty = object.getDislcosedqty();

					if(dqty.equalsIgnoreCase(""))
					{
						dqty = "0";
					}

					if(lp.equalsIgnoreCase(""))
					{
						lp = "0";
					}

					if(tg.equalsIgnoreCase("") || tg.equalsIgnoreCase("00.00"))
					{
						tg = "0";
					}

					String tprice = lp;

					String tsym = symbolObject.getTradeSym();

					json.put("uid", userName);
					json.put("Actid", userClientID);
					json.put("Exchangeseg", exchange);
					json.put("Tsym", tsym);
					// The order is identified by its nest order number and request id; Qty carries
					// the pending quantity, not the original one.
					json.put("Nstordno", object.getNestordernumber());
					json.put("Transtype", trantype);
					json.put("Prctype", ordtype);
					json.put("Price", tprice);
					json.put("Qty", object.getPendingQty());
					json.put("Dscqty", dqty);
					json.put("Trgprc", tg);
					json.put("Validity", object.getOrdervalidity());
					json.put("Scripname", fullName);
					json.put("Symbol", object.getSecID());
					json.put("Status", object.getStatus());
					json.put("Filledqty", filledQty);
					json.put("Pcode", object.getProductcode());
					json.put("Mktpro", "NA");
					json.put("DateDays", "NA");
					json.put("RequestID", object.getNestOrderReqID());
					json.put("s_prdt_ali", userAlias);
					json.put("criteriaAttribute", "");
				}
				catch(Exception e)
				{
					StatMethod.sendCrashlytics(e);
					dialogLoad.dismiss();
					showError(getString(R.string.stdErrMsg));
				}

				// The modify request goes to ModifyOrder with the session id in the query and the
				// encrypted body as jData.
				String url = Url.omneUrl("ModifyOrder?jsessionid=" + customerSession);

				String jKey = StatMethod.getStrPref(getActivity(), StatVar.encodedKey_pref,StatVar.encodedKey_pref);
				String jData = new RSACrypto().encryptDataWithKey(getActivity(), json.toString());

				Map<String, String> params = new HashMap<String, String>();
				params.put("jKey", jKey);
				params.put("jData", jData);

				myTrace = FirebasePerformance.getInstance().newTrace("Order");
				myTrace.start();

				VolleyStringRequestJobject requestJobject = new VolleyStringRequestJobject(Request.Method.POST, url, params,
						new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject jObject)
					{
						myTrace.stop();
						
						try
						{
							String status = jObject.getString("stat").trim();

							if(status.equalsIgnoreCase("Not_Ok"))
							{
								dialogLoad.dismiss();
								String errMsg = jObject.getString("Emsg");
								if(errMsg.equalsIgnoreCase("Session Expired"))
								{
									StatMethod.sessionExpired(getActivity());
								}
								else
								{
									showError(errMsg);
								}
							}
							else if(status.equalsIgnoreCase("Ok"))
							{
								String successResponse = jObject.getString("Result").trim();
								String msg = "Order modified successfully!\n" + successResponse;

								Dialog dialog = new StatUI(getActivity()).createOneBtnDialog(true, msg);
								// Closing the success dialog reloads the order book so the
								// modified row is refreshed; the loading dialog is dismissed just
								// before it shows.
								dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
								{
									@Override
									public void onDismiss(DialogInterface dialog)
									{
										callOrderbook(null);
									}
								});

								dialogLoad.dismiss();
								dialog.show();
							}
						}
						catch(Exception e)
						{
							StatMethod.sendCrashlytics(e);
							dialogLoad.dismiss();

							showError(getString(R.string.stdErrMsg));
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						myTrace.stop();
						dialogLoad.dismiss();

						String errMsg = getString(R.string.modify_order_error);
						showError(errMsg);
					}
				});

				addToRequestQueue(requestJobject);
			}
		});

		builder.setView(v);
		builder.show();
	}

	private void showError(String errMsg)
	{
		Dialog dialog = new StatUI(getActivity()).createOneBtnDialog(true, errMsg);
		dialog.show();
	}

	/**
	 * Steps a quantity to the next or previous lot multiple, floored at one lot; a lot size of 0
	 * returns 1. With lot 50: 120 up gives 150 and down gives 100, since it is first rounded down
	 * to the lot; 100 down gives 50, 150 up gives 200, 50 down stays 50, and 30 either way gives
	 * 50.
	 */
	private long getQty(long sliceQty, long lotSize, boolean nextLevel)
	{
		if(lotSize == 0)
		{
			return 1;
		}
		long qty = sliceQty;

		if(qty < lotSize)
		{
			qty = lotSize;
			return qty;
		}

		if(qty % lotSize != 0)
		{
			qty = (qty / lotSize) * lotSize + (nextLevel ? lotSize : 0);
		}
		else
		{
			if(nextLevel)
			{
				qty += lotSize;
			}
			else
			{
				qty -= lotSize;
			}
		}

		if(qty < lotSize)
		{
			qty = lotSize;
		}
		return qty;
	}

	/**
	 * Exits a CO or BO order. CO posts to ExecuteExitOrder with uid, NestOrd, s_sImOrderNumb and
	 * s_prdt_ali; BO posts to user/bo/exitorder with uid, nestordernumber, SyomOrderId and status.
	 * Any other product code sends an empty body, and the receiver calls this only for co and bo.
	 */
	private void cancelCOBO(final GetSetOrderbook object)
	{
		dialogLoad = new StatUI(getActivity()).createLoadingDialog(null, "");
		dialogLoad.show();
		final Activity activity = getActivity();

		String customerSession = StatMethod.getStrPref(activity, StatVar.encodedID_pref, StatVar.encodedID_pref);
		String userAlias = StatMethod.getStrPref(activity, StatVar.alias_pref, StatVar.alias_pref);
		String userName = StatMethod.getStrPref(activity, StatVar.loginID_Pref, StatVar.loginID_Pref);

		String pcode = object.getProductcode();
		// BO orders use a different exit endpoint and different body keys from CO orders.
		String exitOrderURL = Url.omneUrl("ExecuteExitOrder?jsessionid=" + customerSession);

		if(pcode.equalsIgnoreCase("bo"))
		{
			exitOrderURL = Url.omneUrl("user/bo/exitorder?jsessionid=" + customerSession);
		}

		String url = exitOrderURL;
		JSONObject jObject = new JSONObject();

		try
		{
			if(pcode.equalsIgnoreCase("co"))
			{
				jObject.put("uid", userName);
				jObject.put("NestOrd", object.getNestordernumber());
				jObject.put("s_sImOrderNumb", object.getSyomOrderId());
				jObject.put("s_prdt_ali", userAlias);
			}
			else if(pcode.equalsIgnoreCase("bo"))
			{
				jObject.put("uid", userName);
				jObject.put("nestordernumber", object.getNestordernumber());
				jObject.put("SyomOrderId", object.getSyomOrderId());
				jObject.put("status", object.getStatus());
			}
		}
		catch(Exception e)
		{
			StatMethod.sendCrashlytics(e);
		}
		String jKey = StatMethod.getStrPref(activity, StatVar.encodedKey_pref,StatVar.encodedKey_pref);
		String jData = new RSACrypto().encryptDataWithKey(activity, jObject.toString());

		Map<String, String> params = new HashMap<String, String>();
		params.put("jKey", jKey);
		params.put("jData", jData);

		myTrace = FirebasePerformance.getInstance().newTrace("Order");
		myTrace.start();

		VolleyStringRequestJobject requestJobject = new VolleyStringRequestJobject(Request.Method.POST, url, params, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject jObject)
			{
				myTrace.stop();
				
				// A response arriving after the fragment was detached or hidden is dropped here.
				if(getActivity() == null)
				{
					return;
				}

				if(!isVisible())
				{
					return;
				}

				try
				{
					String status = jObject.getString("stat").trim();

					// Not_Ok shows the server's message or, for "Session Expired", ends the
					// session; Ok shows a fixed success message and reloads the order book when it
					// is closed.
					if(status.equalsIgnoreCase("Not_Ok"))
					{
						String errMsg = jObject.getString("Emsg").trim();

						dialogLoad.dismiss();

						if(!errMsg.equalsIgnoreCase("Session Expired"))
						{
							Dialog dialogError = new StatUI(activity).createOneBtnDialog(true, errMsg);
							dialogError.show();
						}
						else
						{
							StatMethod.sessionExpired(activity);
						}
					}
					else if(status.equalsIgnoreCase("Ok"))
					{
						String successResponse = jObject.toString().trim();
						String successMsg = "Order exit successful!";

						if(jObject.has("Result"))
						{
							successResponse = jObject.getString("Result").trim();
						}
						else if(jObject.has("responseCode"))
						{
							successResponse = jObject.getString("responseCode").trim();
						}

						Dialog dialog = new StatUI(activity).createOneBtnDialog(true, successMsg);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
						{
							@Override
							public void onDismiss(DialogInterface dialog)
							{
								callOrderbook(null);
							}
						});

						dialogLoad.dismiss();
						dialog.show();
					}
				}
				catch(Exception e)
				{
					StatMethod.sendCrashlytics(e);
					dialogLoad.dismiss();
					showError(getString(R.string.stdErrMsg));
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				myTrace.stop();
				dialogLoad.dismiss();
				showError(getString(R.string.exit_order_error));
				error.printStackTrace();
			}
		});

		addToRequestQueue(requestJobject);
	}

	/**
	 * Cancels a regular order through CancelOrder with uid, the order number, trading symbol,
	 * alias and the mapped exchange in sExch. On success it appends the cancelled order number to
	 * the orderNum preference, shows the result and reloads the order book when that dialog
	 * closes.
	 */
	private void cancelTask(String orderType, final GetSetOrderbook object)
	{
		dialogLoad = new StatUI(getActivity()).createLoadingDialog(null, "");
		dialogLoad.show();

		if(getActivity() == null)
		{
			return;
		}

		final Activity activity = getActivity();

		String customerSession = StatMethod.getStrPref(activity, StatVar.encodedID_pref, StatVar.encodedID_pref);
		String userName = StatMethod.getStrPref(activity, StatVar.loginID_Pref, StatVar.loginID_Pref);
		String userAlias = StatMethod.getStrPref(activity, StatVar.alias_pref, StatVar.alias_pref);

		String cancelOrderURL = Url.omneUrl("CancelOrder?jsessionid=" + customerSession);
		String url = cancelOrderURL;
		JSONObject jObject = new JSONObject();

		try
		{
			jObject.put("uid", userName);
			jObject.put("NestOrd", object.getNestordernumber());
			jObject.put("s_prdt_ali", userAlias);
			jObject.put("sTradeSymbol", object.getTradingsymbol());
			jObject.put("criteriaAttribute", "");

			String exch = object.getExchange();
			String exgSeg = object.getSeg();

			if(exgSeg.equalsIgnoreCase("C"))
			{
				exch = "CDS";
			}
			else if(exgSeg.equalsIgnoreCase("E"))
			{
				// Do Nothing
			}
			else if(exch.startsWith("N"))
			{
				if(exgSeg.equalsIgnoreCase("M"))
				{
					exch = "NCDEX";
				}
				else
				{
					exch = "NFO";
				}
			}
			else if(exch.startsWith("B"))
			{
				exch = "BFO";
			}
			else if(exch.startsWith("M"))
			{
				exch = "MCX";
			}

			jObject.put("sExch", exch);
		}
		catch(Exception e)
		{
			StatMethod.sendCrashlytics(e);
		}

		String jKey = StatMethod.getStrPref(activity, StatVar.encodedKey_pref,StatVar.encodedKey_pref);
		String jData = new RSACrypto().encryptDataWithKey(activity, jObject.toString());

		Map<String, String> params = new HashMap<String, String>();
		params.put("jKey", jKey);
		params.put("jData", jData);

		myTrace = FirebasePerformance.getInstance().newTrace("Order");
		myTrace.start();

		VolleyStringRequestJobject requestJobject = new VolleyStringRequestJobject(Request.Method.POST, url, params, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject jObject)
			{
				myTrace.stop();
				if(getActivity() == null)
				{
					return;
				}

				if(!isVisible())
				{
					return;
				}

				dialogLoad.dismiss();

				try
				{
					String status = jObject.getString("stat").trim();

					if(status.equalsIgnoreCase("Not_Ok"))
					{
						String errMsg = jObject.getString("Emsg").trim();

						if(!errMsg.equalsIgnoreCase("Session Expired"))
						{
							Dialog dialogError = new StatUI(activity).createOneBtnDialog(true, errMsg);
							dialogError.show();
						}
						else
						{
							StatMethod.sessionExpired(activity);
						}
					}
					else if(status.equalsIgnoreCase("Ok"))
					{
						// The order number is the part of Result after the first colon, added to a
						// comma-separated list; a stored "111" and a new number 222 give
						// "111,222". callOrderbook passes this list to JsonReader.orderbook.
						String successResponse = jObject.getString("Result").trim();
						String[] splitMsg = successResponse.split(":");
						String cancelledOrder = StatMethod.getStrPref(activity, StatVar.orderNum, StatVar.orderNum);

						// Remember the cancelled order number
						if(cancelledOrder == null || cancelledOrder.equals(""))
						{
							cancelledOrder = splitMsg[1].trim();
						}
						else
						{
							cancelledOrder += "," + splitMsg[1].trim();
						}

						StatMethod.savePrefs(activity, StatVar.orderNum, StatVar.orderNum, cancelledOrder);
						String msg = "Order cancelled successfully!\n" + successResponse;
						Dialog dialog = new StatUI(activity).createOneBtnDialog(true, msg);
						dialog.show();
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
						{
							@Override
							public void onDismiss(DialogInterface dialog)
							{
								callOrderbook(null);
							}
						});
					}
				}
				catch(Exception e)
				{
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				myTrace.stop();
				Log.d("cancelError", error.toString());
				dialogLoad.dismiss();
			}
		});

		addToRequestQueue(requestJobject);
	}

	/**
	 * The loading dialog stays up until getSymDetail's callbacks dismiss it.
	 */
	private void modifyObject(final GetSetOrderbook object)
	{
		Dialog dialogLoading = new StatUI(getActivity()).createLoadingDialog(getString(R.string.stdLoad), "");
		dialogLoading.show();
		getSymDetail(dialogLoading, object);
	}

	/*
	 * Shows the given error message in a one-button dialog
	 */
	private Dialog showErrorMsg(String errMsg)
	{
		// Shows the dialog and also returns it to the caller.
		StatUI ui = new StatUI(getActivity());
		Dialog dialog = ui.createOneBtnDialog(true, errMsg);
		dialog.show();
		return dialog;
	}

	/*
	 * Fetches the symbol for a trading symbol and adds it to or removes it from favourites
	 */
	private void fetchTradeSym(final String tradeSym, final String type, final String function)
	{
		// Looks up the symbol by trading symbol on a new thread, since tradeSymSearch returns the
		// search result directly, and posts the favourites change to the UI thread; type and
		// function follow the same rules as favourites.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				JSONArray jArray = new JSONArray();
				jArray.put(tradeSym);
				Action action = new Action();
				ArrayList<GetSetSymbol> symbolList = action.tradeSymSearch(jArray);

				if(symbolList != null && symbolList.size() != 0)
				{
					GetSetSymbol obGetSetSymbol = symbolList.get(0);

					if(type.equalsIgnoreCase("fav"))
					{
						if(function.equalsIgnoreCase("add"))
						{
							final GetSetSymbol symbol = obGetSetSymbol;

							getActivity().runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									StatMethod.saveFavourites(getActivity(), symbol, appObj, appVarHandler);
								}
							});
						}
						else if(function.equalsIgnoreCase("remove"))
						{
							final GetSetSymbol symbol = obGetSetSymbol;

							getActivity().runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									StatMethod.removeFavourites(getActivity(), symbol, appObj, appVarHandler);
								}
							});
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Background symbol lookup for CO and BO orders. The row key must hold at least three
	 * "-"-separated parts: part 1 is the segment and part 2 the exchange name. The result opens
	 * the CO dialog, the BO dialog or, for other products, the PlaceOrder screen.
	 */
	private class GetSymDetail extends AsyncTask<String, Void, String>
	{
		private Dialog dialog;
		private GetSetOrderbook object;

		public GetSymDetail(Dialog dialog, GetSetOrderbook object)
		{
			this.dialog = dialog;
			this.object = object;
		}

		@Override
		protected String doInBackground(String... params)
		{
			String key = object.getKey();
			String[] aKey = key.split("-");
			String exchSegment = aKey[1];
			String symExchgName = aKey[2];
			// Ids come from the application's ESI_Master; the segment id depends on both the
			// exchange name and the key's segment part.
			ESI_Master myESI = ((MyApplication) getActivity().getApplication()).getMaster();
			int exchCode = 1;
			int segEsiCode = 1;

			exchCode = myESI.getExchID(symExchgName);
			segEsiCode = myESI.getSegID(symExchgName, exchSegment);

			String securityID = object.getSecID();
			String scriptObject = createScriptObject(exchCode, segEsiCode, securityID);
			// The script object becomes the request through createRequestHeader, whose two results
			// postJsonUrl posts while still on the background thread.
			String[] headerParams = new RequestHeader().createRequestHeader(tokenLookup, scriptObject, Url.getScripData());

			HttpFetch fetch = new HttpFetch();
			String response = fetch.postJsonUrl(headerParams[0], headerParams[1]);
			return response;
		}

		@Override
		protected void onPostExecute(String response)
		{
			super.onPostExecute(response);

			// A null or empty reply, or one with no symbols, dismisses the loading dialog and
			// shows the standard error message.
			if(response == null || response.equals(""))
			{
				dialog.dismiss();
				showErrorMsg(getString(R.string.stdErrMsg));
			}
			else
			{
				JsonReader reader = new JsonReader();
				ArrayList<GetSetSymbol> symbolList = reader.srchSymbol(response);

				if(symbolList.size() == 0)
				{
					dialog.dismiss();
					showErrorMsg(getString(R.string.stdErrMsg));
				}
				else
				{
					GetSetSymbol symbolObject = symbolList.get(0);

					dialog.dismiss();
					// The product code picks the next step: co to modifyCOObject, bo to
					// modifyBOObject, anything else to PlaceOrder.
					String pCode = object.getProductcode();

					if(pCode.equalsIgnoreCase("co"))
					{
						modifyCOObject(object, symbolObject);
					}
					else if(pCode.equalsIgnoreCase("bo"))
					{
						modifyBOObject(object, symbolObject);
					}
					else
					{
						createModifyIntent(object, symbolObject);
					}

					return;
				}
			}
		}
	}

	/**
	 * Looks up the symbol for orders whose product is neither CO nor BO, then opens PlaceOrder in
	 * modify mode. NCDEX rows are searched by trading symbol on a new thread; other exchanges use
	 * a Volley request built like GetSymDetail's. Both paths dismiss the loading dialog and show
	 * the standard error when no symbol is found.
	 */
	private void getSymDetail(final Dialog dialog, final GetSetOrderbook object)
	{
		String key = object.getKey();
		String[] aKey = key.split("-");
		String exchSegment = aKey[1];
		String symExchgName = aKey[2];

		int exchCode = 1;
		int segEsiCode = 1;

		if(symExchgName.equalsIgnoreCase("ncdex"))
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					String tradingSym = object.getTradingsymbol();
					JSONArray jArray = new JSONArray();
					jArray.put(tradingSym);

					Action action = new Action();
					ArrayList<GetSetSymbol> symbolList = action.tradeSymSearch(jArray);

					if(symbolList != null && symbolList.size() != 0)
					{
						// modSymbol is a field so the UI-thread runnable can read the worker
						// thread's result; null means no match.
						modSymbol = symbolList.get(0);
					}
					else
					{
						modSymbol = null;
					}

					getActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// A fragment that became detached or hidden during the search drops
							// the result here.
							if(isNotVisible())
							{
								return;
							}

							if(modSymbol == null)
							{
								dialog.dismiss();
								showErrorMsg(getString(R.string.stdErrMsg));
								return;
							}
							dialog.dismiss();
							String pCode = object.getProductcode();

							if(pCode.equalsIgnoreCase("co"))
							{
								modifyCOObject(object, modSymbol);
							}
							else
							{
								createModifyIntent(object, modSymbol);
							}
						}
					});
				}
			}).start();
		}
		else
		{
			ESI_Master masterObj = new ESI_Master();
			exchCode = masterObj.getExchID(symExchgName);
			segEsiCode = masterObj.getSegID(symExchgName, exchSegment);

			String scripObj = createScriptObject(exchCode, segEsiCode, object.getSecID());
			String[] requestHeader = new RequestHeader().createRequestHeader(tokenLookup, scripObj, Url.getScripData());

			VolleyRequestJsonObject request = new VolleyRequestJsonObject(Request.Method.POST, requestHeader[0], requestHeader[1],
					new Response.Listener<JSONObject>()
					{
						@Override
						public void onResponse(JSONObject response)
						{
							if(isNotVisible())
							{
								return;
							}

							// An empty body and an empty symbol list both end in the standard
							// error.
							if(response != null && !response.toString().equals(""))
							{
								JsonReader reader = new JsonReader();
								ArrayList<GetSetSymbol> symbolList = reader.srchSymbol(response.toString());

								if(symbolList.size() == 0)
								{
									dialog.dismiss();
									showErrorMsg(getString(R.string.stdErrMsg));
								}
								else
								{
									GetSetSymbol symbolObject = symbolList.get(0);
									dialog.dismiss();
									createModifyIntent(object, symbolObject);
								}
							}
							else
							{
								dialog.dismiss();
								showErrorMsg(getString(R.string.stdErrMsg));
							}
						}
					}, new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{
							if(isNotVisible())
							{
								return;
							}

							dialog.dismiss();
							showErrorMsg(getString(R.string.stdErrMsg));
						}
					});

			addToRequestQueue(request);
		}
	}

	/**
	 * Starts PlaceOrder with action "modify" and the order's fields as extras; the symbol travels
	 * through the application object instead of the intent.
	 */
	private void createModifyIntent(GetSetOrderbook object, GetSetSymbol symbolObject)
	{
		Intent intent = new Intent(getActivity(), PlaceOrder.class);
		intent.setAction("modify");
		intent.putExtra("qty", object.getPendingQty());
		intent.putExtra("ordType", object.getOrdertype());
		intent.putExtra("price", object.getPrice());
		intent.putExtra("dqty", object.getDislcosedqty());
		intent.putExtra("trigPrc", object.getTriggerprice());
		intent.putExtra("product", object.getProductcode());
		intent.putExtra("validity", object.getOrdervalidity());
		intent.putExtra("orderNum", object.getNestordernumber());
		intent.putExtra("buysell", object.getTransactiontype());
		intent.putExtra("mktProtPerc", object.getMarketprotectionpercentage());
		intent.putExtra("tradeSym", object.getTradingsymbol());

		// The symbol is stored on the application object only when present; a null symbol leaves
		// whatever it already held.
		if(symbolObject != null)
		{
			((MyApplication) getActivity().getApplication()).setGetSetSymbol(symbolObject);
		}

		intent.putExtra("nestOrderReqID", object.getNestOrderReqID());
		intent.putExtra("exch", object.getExchange());
		intent.putExtra("fullName", object.getCompanyname());
		intent.putExtra("status", object.getStatus());
		intent.putExtra("exgSeg", object.getExseg());
		intent.putExtra("filledQty", object.getFilledqty());

		/*
		 * Pass the validity date for GTD orders
		 */
		String validity = object.getOrdervalidity();
		if(validity.equalsIgnoreCase("gtd"))
		{
			intent.putExtra("validDate", object.getValidDate());
		}

		// isAMO is true only when the status text contains "after market".
		String status = object.getStatus().toLowerCase();
		boolean isAmo = status.contains("after market");
		intent.putExtra("isAMO", isAmo);

		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Builds the JSON body for a symbol-detail lookup with keys Exch, ScripId and Segment; a put
	 * failure is reported and the partial object is still returned.
	 */
	private String createScriptObject(int exch, int segCode, String securityID)
	{
		JSONObject scripObject = new JSONObject();
		try
		{
			scripObject.put("Exch", exch);
			scripObject.put("ScripId", securityID);
			scripObject.put("Segment", segCode);
		}
		catch(Exception e)
		{
			StatMethod.sendCrashlytics(e);
		}

		return scripObject.toString();
	}

	private void callSendName(String name)
	{
		StatMethod.sendScreenName(getActivity(), name);
	}

	/**
	 * Opens an in-place dialog to modify a BO order, accepting only the same pending statuses as
	 * CO. Non-leg orders also show quantity and, outside segment "d", disclosed quantity. MODIFY
	 * validates the inputs, counts what changed, refuses an unchanged order, and posts
	 * ModifyOrder, reloading the order book after the success dialog.
	 */
	private void modifyBOObject(final GetSetOrderbook object, final GetSetSymbol symbolObject)
	{
		df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));

		double tickSize = symbolObject.getTickSize();
		String seg = symbolObject.getSeg();

		if(seg.equalsIgnoreCase("C"))
		{
			df = new DecimalFormat("#0.0000", DecimalFormatSymbols.getInstance(Locale.US));
		}

		String status = object.getStatus().toLowerCase().trim();

		// Same pending-status gate as the CO dialog.
		if(status.equals("open") || status.equals("open pending") || status.equals("trigger pending") || status.equals("modify pending") || status.equals("modify pending"))
		{
		}
		else
		{
			showErrorMsg("Only pending orders can be modified!");
			return;
		}

		// Holds the tick size, which the price buttons step by and use as their floor.
		final double originalPrice = tickSize;
		final long lotSize = symbolObject.getLotSize();

		String tradeSym = object.getCompanyname();
		AlertDialog.Builder builder = new StatUI(getActivity()).createTwoBtnDialog(true, tradeSym, "MODIFY", "CANCEL");

		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_modify_co, null);

		TextView tvPrice = (TextView) v.findViewById(R.id.tvLbl1DMC);
		etTP_CO = (EditText) v.findViewById(R.id.etTP_MC);
		final boolean isLeg = object.isLeg();
		final String orderType = object.getOrdertype().toLowerCase();

		// Order types containing "sl", such as sl-m, edit the trigger price; other types edit the
		// price.
		if(orderType.contains("sl"))
		{
			tvPrice.setText("Trigger Price");
			double dp = Double.parseDouble(object.getTriggerprice());
			etTP_CO.setText(df.format(dp));
		}
		else
		{
			tvPrice.setText("Price");
			double dp = Double.parseDouble(object.getPrice());
			etTP_CO.setText(df.format(dp));

			if(!isLeg)
			{
				v.findViewById(R.id.llField2MC).setVisibility(View.VISIBLE);
				etQty_CO = (EditText) v.findViewById(R.id.etQ_MC);
			}
		}

		if(!isLeg)
		{
			v.findViewById(R.id.llField2MC).setVisibility(View.VISIBLE);

			// The disclosed quantity row is hidden for segment "d".
			if(!object.getSeg().equalsIgnoreCase("d"))
			{
				v.findViewById(R.id.llField3MC).setVisibility(View.VISIBLE);
			}

			etQty_CO = (EditText) v.findViewById(R.id.etQ_MC);
			etDQ_CO = (EditText) v.findViewById(R.id.etDQ_MC);

			etQty_CO.setText("" + object.getPendingQty());

			String dq = object.getDislcosedqty();

			if(!dq.equals("") && !dq.equals("0"))
			{
				etDQ_CO.setText(object.getDislcosedqty());
			}

			// Quantity minus: an empty field becomes one lot, otherwise getQty steps down to the
			// previous lot multiple; with lot 25, 60 becomes 50.
			v.findViewById(R.id.negQ_MC).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String qtyValue = etQty_CO.getText().toString().trim();
					long qty = 1;
					long qtyTemp = 0;

					if(qtyValue.equals(""))
					{
						etQty_CO.setText("" + lotSize);
						return;
					}

					qty = Long.parseLong(qtyValue);
					// getQty already floors at one lot; this check keeps values at or below one
					// lot at exactly one lot.
					qtyTemp = getQty(qty, lotSize, false);

					if(qtyTemp <= lotSize)
					{
						qtyTemp = lotSize;
					}
					etQty_CO.setText("" + qtyTemp);
				}
			});

			v.findViewById(R.id.posQ_MC).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String qtyValue = etQty_CO.getText().toString().trim();
					long qty = 1;
					long qtyTemp = 0;
					if(qtyValue.equals(""))
					{
						etQty_CO.setText("" + lotSize);
						return;
					}

					qty = Long.parseLong(qtyValue);
					qtyTemp = getQty(qty, lotSize, true);
					etQty_CO.setText("" + qtyTemp);
				}
			});

			// Disclosed quantity minus subtracts a whole lot and floors at one lot; an empty field
			// becomes 1.
			v.findViewById(R.id.negDQ_MC).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String dqValue = etDQ_CO.getText().toString().trim();
					long dq = 1;
					long dqTemp = 0;

					if(dqValue.equals(""))
					{
						etDQ_CO.setText("1");
						return;
					}

					dq = Long.parseLong(dqValue);
					dqTemp = dq - lotSize;

					if(dqTemp <= lotSize)
					{
						dqTemp = lotSize;
					}
					etDQ_CO.setText("" + dqTemp);
				}
			});

			// Plus adds a lot with no upper bound here; the MODIFY check later rejects a disclosed
			// quantity above the quantity.
			v.findViewById(R.id.posDQ_MC).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String dqValue = etDQ_CO.getText().toString().trim();
					long dq = 1;

					if(dqValue.equals(""))
					{
						etDQ_CO.setText("1");
						return;
					}

					dq = Long.parseLong(dqValue);
					dq += lotSize;
					etDQ_CO.setText("" + dq);
				}
			});
		}

		// Price minus: an empty field becomes one tick; otherwise value − tick is snapped down to
		// the tick grid and floored at one tick. With tick 0.05, 0.07 gives getPrice(0.02) = 0,
		// raised to 0.05.
		v.findViewById(R.id.negTP_MC).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String tprValue = etTP_CO.getText().toString().trim();
				double tpr = originalPrice;

				if(tprValue.equals(""))
				{
					etTP_CO.setText(df.format(tpr));
					return;
				}

				double lp = Double.parseDouble(tprValue);
				boolean isCds = object.getSeg().equalsIgnoreCase("C");
				tpr = getPrice(lp - originalPrice, originalPrice, isCds);

				if(tpr <= originalPrice)
				{
					tpr = originalPrice;
				}

				etTP_CO.setText(df.format(tpr));
			}
		});
		// Price plus snaps the current value down to the grid, then adds one tick: 100.12 with
		// tick 0.05 becomes 100.15.
		v.findViewById(R.id.posTP_MC).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String tprValue = etTP_CO.getText().toString().trim();
				double tpr = originalPrice;

				if(tprValue.equals(""))
				{
					etTP_CO.setText(df.format(tpr));
					return;
				}

				double lp = Double.parseDouble(tprValue);
				boolean isCds = object.getSeg().equalsIgnoreCase("C");
				tpr = getPrice(lp, originalPrice, isCds) + originalPrice;
				etTP_CO.setText(df.format(tpr));
			}
		});

		builder.setPositiveButton("MODIFY", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String tprValue = etTP_CO.getText().toString().trim();

				// The message names the trigger price for SL types, matching the field's label.
				if(StatMethod.isZeroBlankNull(tprValue))
				{
					String errMsg = "Please enter valid Price!";

					if(orderType.contains("sl"))
					{
						errMsg = "Please enter valid Trigger Price!";
					}

					showErrorMsg(errMsg);
					return;
				}

				// For BO the decimal check's last argument is whether the order type is SL,
				// matching what the field holds.
				if(!StatMethod.decimalCheck(getActivity(), tprValue, symbolObject.getInst(), symbolObject.getTickSize(), orderType.contains("sl")))
				{
					return;
				}

				if(!isLeg)
				{
					String qtyLimit = etQty_CO.getText().toString().trim();
					String dsqtyLimit = etDQ_CO.getText().toString().trim();

					if(StatMethod.isZeroBlankNull(qtyLimit))
					{
						String errMsg = "Please enter valid Quantity!";
						showErrorMsg(errMsg);
						return;
					}

					long qtyL = Long.parseLong(qtyLimit);

					// Quantity must be a whole number of lots; with lot 50, 120 is rejected and
					// 150 passes.
					if(qtyL % lotSize != 0)
					{
						String errMsg = "Quantity should be in multiple of Lot size!";
						showErrorMsg(errMsg).show();
						return;
					}

					// A disclosed quantity, when given, must lie between 10% of the quantity and
					// the quantity: for quantity 500, 40 is rejected, 50 and 500 pass, 501 is
					// rejected.
					if(!dsqtyLimit.equals("") && !dsqtyLimit.equals("0"))
					{
						long dsqtyL = Long.parseLong(dsqtyLimit);

						if(dsqtyL > qtyL)
						{
							String errMsg = "Disclose quantity cannot be greater than quantity!";
							showErrorMsg(errMsg).show();
							return;
						}

						if(dsqtyL < (qtyL * 0.1))
						{
							String errMsg = "Disclose quantity cannot be less than 10% of Quantity !";
							showErrorMsg(errMsg).show();
							return;
						}
					}
				}

				// Counts edited fields: the entered value against the order's price, and for
				// non-leg orders the quantity against the pending quantity and the disclosed
				// quantity against the old one.
				int changes = 0;

				if(Double.parseDouble(object.getPrice()) != Double.parseDouble(tprValue))
				{
					changes++;
				}

				if(!isLeg)
				{
					String qtyValue = etQty_CO.getText().toString().trim();
					String dqValue = etDQ_CO.getText().toString().trim();
					long oldQty = Long.parseLong(object.getPendingQty());
					long olqdQty = object.getDislcosedqty().equals("") ? 0 : Long.parseLong(object.getDislcosedqty());
					long newQty = Long.parseLong(qtyValue);

					if(oldQty != newQty)
					{
						changes++;
					}

					// The test holds whenever the field is not empty, and then a different number
					// counts as a change; an empty field counts only if the order had a disclosed
					// quantity.
					if((!dqValue.equals("") && olqdQty != 0) || (!dqValue.equals("") && olqdQty == 0))
					{
						long newdsQty = Long.parseLong(dqValue);

						if(olqdQty != newdsQty)
						{
							changes++;
						}
					}
					else if(olqdQty != 0)
					{
						// Disclosed quantity was cleared
						changes++;
					}
				}

				// Nothing edited means no request is sent.
				if(changes == 0)
				{
					showErrorMsg("No parameters have been changed for modification !!!");
					return;
				}

				dialogLoad = new StatUI(getActivity()).createLoadingDialog(null, "");
				dialogLoad.show();

				String customerSession = StatMethod.getStrPref(getActivity(), StatVar.encodedID_pref, StatVar.encodedID_pref);
				String userName = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref, StatVar.loginID_Pref);
				String userClientID = StatMethod.getStrPref(getActivity(), StatVar.accountID_Pref, StatVar.accountID_Pref);
				String userAlias = StatMethod.getStrPref(getActivity(), StatVar.alias_pref, StatVar.alias_pref);

				String trantype = object.getTransactiontype();

				fullName = symbolObject.getSymLong();
				exgSeg = object.getExseg();
				filledQty = object.getFilledqty();

				String exchange = object.getExchange();
				String segCode = object.getSeg();

				if(segCode.equalsIgnoreCase("C"))
				{
					exchange = "CDS";
				}
				else if(segCode.equalsIgnoreCase("E"))
				{
				}
				else if(exchange.startsWith("N"))
				{
					if(segCode.equalsIgnoreCase("M"))
					{
						exchange = "NCDEX";
					}
					else
					{
						exchange = "NFO";
					}
				}
				else if(exchange.startsWith("B"))
				{
					exchange = "BFO";
				}
				else if(exchange.startsWith("M"))
				{
					exchange = "MCX";
				}

				JSONObject json = new JSONObject();
				try
				{
					String tg = object.getTriggerprice();
					String lp = tprValue;
					String qtyValue = "";

					// Leg orders keep their pending quantity and treat the entered value as the
					// trigger only for SL-M; non-leg orders take the quantity from the field and
					// treat the entered value as the trigger for any SL type, keeping the order's
					// price in that case.
					if(isLeg)
					{
						qtyValue = object.getPendingQty();

						// For an SL-M leg the entered value is the trigger price
						if(object.getOrdertype().equalsIgnoreCase("sl-m"))
						{
							tg = tprValue;
							lp = object.getPrice();
						}
					}
					else
					{
						qtyValue = etQty_CO.getText().toString().trim();

						if(orderType.contains("sl"))
						{
							tg = tprValue;
							lp = object.getPrice();
						}
					}

					String ordtype = object.getOrdertype();

					if(ordtype.equalsIgnoreCase("MARKET"))
					{
						ordtype = "MKT";
					}
					else if(ordtype.equalsIgnoreCase("LIMIT"))
					{
						ordtype = "L";
					}

					// Leg orders send "0" as disclosed quantity; a blank or "null" field also
					// becomes "0".
					String dqty = "0";

					if(!isLeg)
					{
						dqty = etDQ_CO.getText().toString().trim();

						if(dqty == null || dqty.equalsIgnoreCase("") || dqty.equalsIgnoreCase("null"))
						{
							dqty = "0";
						}
					}

					if(lp.equalsIgnoreCase(""))
					{
						lp = "0";
					}
					if(tg.equalsIgnoreCase("") || tg.equalsIgnoreCase("00.00"))
					{
						tg = "0";
					}

					String tsym = symbolObject.getTradeSym();

					json.put("uid", userName);
					json.put("Actid", userClientID);
					json.put("Exchangeseg", exchange);
					json.put("Tsym", tsym);
					json.put("Nstordno", object.getNestordernumber());
					json.put("Transtype", trantype);
					json.put("Prctype", ordtype);
					json.put("Price", lp);
					json.put("Qty", qtyValue);
					json.put("Dscqty", dqty);
					json.put("Trgprc", tg);
					json.put("Validity", object.getOrdervalidity());
					json.put("Scripname", fullName);
					json.put("Symbol", object.getSecID());
					json.put("Status", object.getStatus());
					json.put("Filledqty", filledQty);
					json.put("Pcode", object.getProductcode());
					json.put("Mktpro", "NA");
					json.put("DateDays", "NA");
					json.put("RequestID", object.getNestOrderReqID());
					json.put("s_prdt_ali", userAlias);
					json.put("criteriaAttribute", "");
				}
				catch(Exception e)
				{
					StatMethod.sendCrashlytics(e);
					dialogLoad.dismiss();
					showError(getString(R.string.stdErrMsg));
				}

				String url = Url.omneUrl("ModifyOrder?jsessionid=" + customerSession);

				String jKey = StatMethod.getStrPref(getActivity(), StatVar.encodedKey_pref,StatVar.encodedKey_pref);
				String jData = new RSACrypto().encryptDataWithKey(getActivity(), json.toString());

				Map<String, String> params = new HashMap<String, String>();
				params.put("jKey", jKey);
				params.put("jData", jData);

				myTrace = FirebasePerformance.getInstance().newTrace("Order");
				myTrace.start();
				
				VolleyStringRequestJobject requestJobject = new VolleyStringRequestJobject(Request.Method.POST, url, params,
						new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject jObject)
					{
						myTrace.stop();
						
						try
						{
							String status = jObject.getString("stat").trim();

							if(status.equalsIgnoreCase("Not_Ok"))
							{
								dialogLoad.dismiss();
								String errMsg = jObject.getString("Emsg");
								if(errMsg.equalsIgnoreCase("Session Expired"))
								{
									StatMethod.sessionExpired(getActivity());
								}
								else
								{
									showError(errMsg);
								}
							}
							else if(status.equalsIgnoreCase("Ok"))
							{
								String successResponse = jObject.getString("Result").trim();
								String msg = "Order modified successfully!\n" + successResponse;

								Dialog dialog = new StatUI(getActivity()).createOneBtnDialog(true, msg);
								// As with CO, closing the success dialog reloads the order book.
								dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
								{
									@Override
									public void onDismiss(DialogInterface dialog)
									{
										callOrderbook(null);
									}
								});

								dialogLoad.dismiss();
								dialog.show();
							}
						}
						catch(Exception e)
						{
							StatMethod.sendCrashlytics(e);
							dialogLoad.dismiss();

							showError(getString(R.string.stdErrMsg));
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						myTrace.stop();
						dialogLoad.dismiss();

						String errMsg = getString(R.string.modify_order_error);
						showError(errMsg);
					}
				});

				addToRequestQueue(requestJobject);
			}
		});

		builder.setView(v);
		builder.show();
	}

	/**
	 * Moves a price down to a multiple of tickSize. Negative input becomes 0 and a zero tick
	 * returns the input unchanged. The remainder is rounded to 2 decimals, 4 for CDS, so tiny
	 * floating-point residues count as on the grid; a rounded remainder of 0 or exactly one tick
	 * keeps the input, otherwise it is truncated to whole ticks. With tick 0.05, 100.12 gives
	 * remainder 0.02 and quotient 2002, so 100.10.
	 */
	private double getPrice(double inputPrice, double tickSize, boolean isCDS)
	{
		if(inputPrice < 0)
		{
			inputPrice = 0;
		}

		if(tickSize == 0)
		{
			return inputPrice;
		}

		DecimalFormat df;

		if(isCDS)
		{
			df = new DecimalFormat("#0.0000", DecimalFormatSymbols.getInstance(Locale.US));
		}
		else
		{
			df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
		}

		double rem = inputPrice % tickSize;
		rem = rem * 100;
		rem = rem / 100;
		rem = Double.valueOf(df.format(rem));

		if(rem == tickSize || rem == 0)
		{
			// already a multiple of the tick size
		}
		else
		{
			int quo = (int) (inputPrice / tickSize);
			inputPrice = quo * tickSize;
		}

		return inputPrice;
	}
}
