/*
 * Shows an option-chain table for one of two index tabs and keeps a summary panel of four prices
 * and a put/call ratio up to date by polling. The table is filled from a POST whose body carries
 * the tab's IID and the spinner's side. Tab clicks, pager swipes, the spinner and pull-to-refresh
 * all end in callIndexAnal, whose Volley response rebuilds the selected tab's list and adapter in
 * the shared list field. While resumed, two scheduled tasks poll every two seconds, keyed on the
 * first loaded row's uid, and post their results to the UI thread. Column-header clicks reorder
 * that same list in place, and broadcasts on "niftyAnal" act on a row chosen by position.
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.webrest.com.adapter.ILBA_NiftyAnal;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.custom.ColHeads;
import rs.webrest.com.custom.OnClickInterface;
import rs.webrest.com.custom.SortArrayList;
import rs.webrest.com.getset.GetSetNiftyAnal;
import rs.webrest.com.getset.GetSetSort;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyRequestJsonArray;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.FBEvents;
import rs.webrest.com.utility.JsonReader;
import rs.webrest.com.utility.RequestHeader;

public class FragIndexAnalytics extends Fragment implements
		OnClickInterface, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Created fresh in each startThread and shut down in stopThread, so it exists only between
	 * onResume and onPause.
	 */
	private ScheduledExecutorService tlThreadSvc;
	/**
	 * Two fixed decimals with at least one integer digit: 0.5 shows as "0.50" and 1234.567 as
	 * "1234.57".
	 */
	private DecimalFormat df = new DecimalFormat("#0.00");
	private ViewPager pager;
	private ListView listView;
	private ViewSwitcher viewSwitch;
	private TextView tvNiftyNA, tvBankNiftyNA, tvLoad;
	private RelativeLayout rlNiftyNA, rlBankNiftyNA;
	private Spinner spCallPutNA;
	/**
	 * Rows of the selected tab. Each response replaces it, the sort methods reorder it in place,
	 * and the polling threads read it through firstUid, so null or empty means nothing has loaded.
	 */
	private ArrayList<GetSetNiftyAnal> list;
	private CustomAdapter iAdapter;
	/**
	 * Adapter of the last filled list; the receiver resolves row positions through it.
	 */
	private ILBA_NiftyAnal adapter;
	/**
	 * True while the first tab (page 0, IID 13) is selected and false for the second (IID 25);
	 * every request and callback picks its views by this flag.
	 */
	private boolean isFirst;
	private SwipeRefreshLayout swipeView;
	/**
	 * Prices from the previous poll, compared index by index with the next poll to color the price
	 * fields.
	 */
	private ArrayList<Double> priceList;
	private TextView tvNext, tvFar, tvNear, tvSpot;
	private ImageView imgExpandNA;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.nifty_anal, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((TextView) getActivity().findViewById(R.id.tvTitleMH))
		.setText(getString(R.string.indices));
		FBEvents.stratScans(getActivity(), "IndexAnalytics");
		getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);
		// Must be false before init, because init ends with a click on the first tab whose handler
		// returns early when isFirst is already true.
		isFirst = false;
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The receiver and the polling run only while the fragment is resumed; onPause undoes
		// both.
		regReceiver();
		startThread();
	}

	@Override
	public void onPause() {
		super.onPause();
		unRegReceiver();
		stopThread();
	}

	private void regReceiver() {
		try {
			// A failure while registering is passed to sendCrashlytics rather than thrown, so it
			// does not stop onResume.
			StatMethod.registerAppReceiver(getActivity(), niftyAnal, new IntentFilter("niftyAnal"));
		} catch (Exception e) {
			StatMethod.sendCrashlytics(e);
		}
	}

	private void unRegReceiver() {
		try {
			// Unregistering a receiver that is not registered throws; that lands here and is
			// reported instead of ending onPause.
			getActivity().unregisterReceiver(niftyAnal);
		} catch (Exception e) {
			StatMethod.sendCrashlytics(e);
		}
	}

	private void init() {
		if (getActivity() == null)
			return;

		final Activity activity = getActivity();
		imgExpandNA = (ImageView) activity.findViewById(R.id.imgExpandNA);
		// Toggles the detail panel; a scaleY of -1 flips the arrow vertically while the panel is
		// open, and 1 restores it.
		imgExpandNA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout llDetail = (LinearLayout) activity
						.findViewById(R.id.llDetailNA);
				if (llDetail.getVisibility() == View.VISIBLE) {
					llDetail.setVisibility(View.GONE);
					imgExpandNA.setScaleY(1);
				} else {
					llDetail.setVisibility(View.VISIBLE);
					imgExpandNA.setScaleY(-1);
				}
			}
		});

		tvNiftyNA = (TextView) activity.findViewById(R.id.tvNiftyNA);
		tvBankNiftyNA = (TextView) activity.findViewById(R.id.tvBankNiftyNA);
		rlNiftyNA = (RelativeLayout) activity.findViewById(R.id.rlNiftyNA);
		rlBankNiftyNA = (RelativeLayout) activity.findViewById(R.id.rlBankNiftyNA);
		spCallPutNA = (Spinner) activity.findViewById(R.id.spCallPutNA);
		tvNear = (TextView) getActivity().findViewById(R.id.tvnearP);
		tvNext = (TextView) getActivity().findViewById(R.id.tvnnextP);
		tvFar = (TextView) getActivity().findViewById(R.id.tvfarP);
		tvSpot = (TextView) getActivity().findViewById(R.id.tvspotP);

		// Spinner entries come from R.array.niftyAnal; callIndexAnal maps position 0 to "CE" and
		// position 1 to "PE".
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, R.array.niftyAnal, R.layout.spinnertv_list);
		adapter.setDropDownViewResource(R.layout.splist);
		spCallPutNA.setAdapter(adapter);

		pager = (ViewPager) getActivity().findViewById(R.id.pagerNA);
		iAdapter = new CustomAdapter(getActivity());
		PageSelector listener = new PageSelector();
		// Swipes reach onPageSelected, which replays a click on the matching tab, so swiping and
		// tapping share one path.
		pager.addOnPageChangeListener(listener);
		pager.setAdapter(iAdapter);

		// Six headers are set, but onColClick sorts only columns 0 to 2; clicks on the other
		// columns do nothing.
		ColHeads colHead = new ColHeads(activity.findViewById(R.id.colHeadNA), 0, this);
		colHead.setHeaderText(0, getString(R.string.strike_prc));
		colHead.setHeaderText(1, getString(R.string.oi_perc_change));
		colHead.setHeaderText(2, getString(R.string.perc_iv_change));
		colHead.setHeaderText(3, getString(R.string.volume));
		colHead.setHeaderText(4, getString(R.string.oi_change_caps));
		colHead.setHeaderText(5, getString(R.string.iv_caps));

		rlNiftyNA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the tab that is already selected does nothing and does not refetch. The
				// flag flips only after the views are restyled and before the request, which reads
				// it to choose IID 13.
				if (isFirst)
					return;
				pager.setCurrentItem(0);
				getActivity().findViewById(R.id.viewNiftyNA).setBackgroundColor(
						ContextCompat.getColor(getActivity(), R.color.orange));
				getActivity().findViewById(R.id.viewBankNiftyNA)
						.setBackgroundColor(
								ContextCompat.getColor(getActivity(),
										R.color.transparent));
				tvNiftyNA.setSelected(true);
				tvBankNiftyNA.setSelected(false);
				isFirst = true;
				callIndexAnal();
			}
		});

		rlBankNiftyNA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors the first tab's guard: with isFirst already false the second tab is
				// selected, and clearing the flag makes callIndexAnal send IID 25.
				if (!isFirst)
					return;
				pager.setCurrentItem(1);
				getActivity().findViewById(R.id.viewNiftyNA).setBackgroundColor(
						ContextCompat.getColor(getActivity(), R.color.transparent));
				getActivity().findViewById(R.id.viewBankNiftyNA)
						.setBackgroundColor(
								ContextCompat.getColor(getActivity(),
										R.color.orange));
				tvNiftyNA.setSelected(false);
				tvBankNiftyNA.setSelected(true);
				isFirst = false;
				callIndexAnal();
			}
		});

		spCallPutNA.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> listView, View view, int position, long arg3) {
				callIndexAnal();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});

		// Selects the first tab at startup, which also issues the first request.
		rlNiftyNA.performClick();
	}

	private void callIndexAnal() {
		// Any position other than 0 or 1 keeps the default "CE".
		int pos = spCallPutNA.getSelectedItemPosition();
		String side = "CE";
		switch (pos) {
			case 0 :
				side = "CE";
				break;
			case 1 :
				side = "PE";
				break;
		}

		JSONObject jObj = new JSONObject();
		try {
			// The IID follows the selected tab, while ExpCode is always "1".
			if (isFirst)
				jObj.put("IID", "13");
			else
				jObj.put("IID", "25");
			jObj.put("OP", side);
			jObj.put("ExpCode", "1");
		} catch (Exception e) {
			StatMethod.sendCrashlytics(e);
		}
		RequestHeader header = new RequestHeader();
		// The two returned strings are passed on to callAnalytics as the URL and the body.
		String[] data = header.createRequestHeader(132, jObj.toString(),
				Url.getStrategy());
		callAnalytics(data[0], data[1]);
	}

	private void callAnalytics(String url, String jsonData) {
		// Captures the tab at send time; both callbacks compare it with isFirst and ignore results
		// for a tab the user has left.
		final boolean reqFirst = isFirst;
		VolleyRequestJsonArray jsonArr = new VolleyRequestJsonArray(Request.Method.POST, url, jsonData,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						// The fragment may be detached or hidden by the time Volley delivers, so
						// the callback stops before touching any views.
						if (getActivity() == null) {
							return;
						}
						if (!isVisible()) {
							return;
						}
						Activity activity = getActivity();
						// A response for a tab that is no longer selected is dropped, so the
						// result fills only the views of the tab it was requested for.
						if (reqFirst != isFirst)
							return;
						// Each tab has its own ViewSwitcher, list and message view (suffix 1 or
						// 2). The fields are repointed here so the code after them, and any later
						// sort, acts on the selected tab's views.
						if (isFirst) {
							viewSwitch = (ViewSwitcher) activity.findViewById(R.id.viewSwitch1);
							listView = (ListView) activity.findViewById(R.id.listView1);
							tvLoad = (TextView) activity.findViewById(R.id.tvLoad1);
						} else {
							viewSwitch = (ViewSwitcher) activity.findViewById(R.id.viewSwitch2);
							listView = (ListView) activity.findViewById(R.id.listView2);
							tvLoad = (TextView) activity.findViewById(R.id.tvLoad2);
						}

						if (response.toString() != null && !response.toString().equals("")) {
							JsonReader jRead = new JsonReader();
							list = jRead.fetchNiftyAnal(response.toString());
							// An empty parse shows child 0 with the no-data text, hooks refresh to
							// the empty-state swipe layout (11 or 21) and zeroes the summary
							// panel.
							if (list == null || list.size() == 0) {
								tvLoad.setText(getString(R.string.looks_like_no_data));
								viewSwitch.setDisplayedChild(0);
								if (isFirst) {
									swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view11);
								} else {
									swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view21);
								}
								swipeView.setOnRefreshListener(FragIndexAnalytics.this);
								resetDetail();
								return;
							}
							// The old adapter is detached before the new one is set, and child 1
							// shows the list; refresh then moves to the swipe layout 12 or 22.
							if (isFirst) {
								listView.setAdapter(null);
								adapter = new ILBA_NiftyAnal(getActivity(), list, listView);
								listView.setAdapter(adapter);
								viewSwitch.setDisplayedChild(1);
								swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view12);
							} else {
								listView.setAdapter(null);
								adapter = new ILBA_NiftyAnal(getActivity(), list, listView);
								listView.setAdapter(adapter);
								viewSwitch.setDisplayedChild(1);
								swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view22);
							}
							// swipeView always ends up as the layout that was just given the
							// listener, which is the one onRefresh stops.
							swipeView.setOnRefreshListener(FragIndexAnalytics.this);
						} else {
							// A blank body clears list, which also makes both polling tasks skip
							// their requests, because firstUid then returns null.
							list = null;
							tvLoad.setText(getString(R.string.looks_like_no_data));
							viewSwitch.setDisplayedChild(0);
							if (isFirst) {
								swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view11);
							} else {
								swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view21);
							}
							swipeView.setOnRefreshListener(FragIndexAnalytics.this);
							resetDetail();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Same guards as the success path; on error the tab shows its empty state
						// and list is cleared.
						if (getActivity() == null)
							return;
						if (reqFirst != isFirst)
							return;
						if (isFirst) {
							viewSwitch = (ViewSwitcher) getActivity().findViewById(R.id.viewSwitch1);
							listView = (ListView) getActivity().findViewById(R.id.listView1);
							tvLoad = (TextView) getActivity().findViewById(R.id.tvLoad1);
						} else {
							viewSwitch = (ViewSwitcher) getActivity().findViewById(R.id.viewSwitch2);
							listView = (ListView) getActivity().findViewById(R.id.listView2);
							tvLoad = (TextView) getActivity().findViewById(R.id.tvLoad2);
						}
						list = null;
						tvLoad.setText(getString(R.string.looks_like_no_data));
						viewSwitch.setDisplayedChild(0);
						if (isFirst) {
							swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view11);
						} else {
							swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view21);
						}
						swipeView.setOnRefreshListener(FragIndexAnalytics.this);
						resetDetail();
					}
				});

		addToRequestQueue(jsonArr);
	}

	private void addToRequestQueue(Request<?> req) {
		// The tag lets Volley cancel these requests together with cancelAll.
		req.setTag("DashBoard");
		((MyApplication) getActivity().getApplication()).getQueue().add(req);
	}

	@Override
	public void onRefresh() {
		// Waits one second, then stops the spinner and repeats the request for the current tab and
		// spinner side.
		swipeView.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeView.setRefreshing(false);
				callIndexAnal();
			}
		}, 1000);
	}

	private void resetDetail() {
		((TextView) getActivity().findViewById(R.id.tvPutCallRatio)).setText("0.00");
		tvNear.setText("0.00");
		tvNext.setText("0.00");
		tvFar.setText("0.00");
		tvSpot.setText("0.00");
	}

	private void startThread() {
		// Shutting down any earlier pool first keeps a repeated onResume from leaving two sets of
		// pollers.
		stopThread();
		tlThreadSvc = Executors.newScheduledThreadPool(2);
		// Prices poll at once and the ratio after two seconds. With a fixed delay, each run starts
		// two seconds after the previous run of the same task ends. The pool calls run() directly,
		// so the Thread subclasses are never started.
		tlThreadSvc.scheduleWithFixedDelay(new FutThread(), 0, 2, TimeUnit.SECONDS);
		tlThreadSvc.scheduleWithFixedDelay(new CallPutThread(), 2, 2, TimeUnit.SECONDS);
	}

	private void stopThread() {
		if (tlThreadSvc != null)
			tlThreadSvc.shutdownNow();
	}

	private class CustomAdapter extends PagerAdapter {
		Context context;
		LayoutInflater inflater;

		public CustomAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			switch (position) {
				case 0 :
					view = inflater.inflate(R.layout.pagercontent1, container, false);
					break;
				case 1 :
					view = inflater.inflate(R.layout.pagercontent2, container, false);
					break;
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			// Page roots are cast to LinearLayout here, so both page layouts need a LinearLayout
			// at the root.
			container.removeView((LinearLayout) view);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager recreate its pages whenever the adapter reports a
			// change.
			return POSITION_NONE;
		}

	}

	private class PageSelector implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {}

		@Override
		public void onPageScrolled(int position, float offset, int positionOffsetPixels) {}

		@Override
		public void onPageSelected(int position) {
			onTabClick(position);
		}
	}

	@Override
	public void onColClick(int col, boolean order) {
		// Column 0 sorts by strike price, column 1 by OI change and column 2 by IV percent change.
		// order true passes 0 and false passes 1, which select the two directions given to
		// SortArrayList.sort.
		switch (col) {
			case 0 :
				if (order)
					sortFirst(0);
				else
					sortFirst(1);
				break;
			case 1 :
				if (order)
					sortSecond(0);
				else
					sortSecond(1);
				break;
			case 2 :
				if (order)
					sortThird(0);
				else
					sortThird(1);
				break;
		}
	}

	/**
	 * Builds (value, original index) pairs, sorts them and rebuilds the rows by index. For
	 * example, strikes 200, 100, 300 at indexes 0, 1, 2 become 100, 200, 300 if the sort yields 1,
	 * 0, 2. The list is refilled in place, so the adapter and the pollers keep the same object.
	 */
	private void sortFirst(int col) {
		if (list != null) {
			SortArrayList sortList = new SortArrayList();
			for (int i = 0; i < list.size(); i++) {
				GetSetNiftyAnal gData = list.get(i);
				GetSetSort gSort = new GetSetSort();
				gSort.setdValue(gData.getStrikeP());
				gSort.setIndex(i);
				sortList.add(gSort);
			}
			// Any col other than 0 or 1 leaves the pairs unsorted, keeping the original order.
			if (col == 0) {
				sortList = sortList.sort(1, true);
			} else if (col == 1) {
				sortList = sortList.sort(1, false);
			}
			ArrayList<GetSetNiftyAnal> myList = new ArrayList<>();
			for (int i = 0; i < sortList.size(); i++) {
				myList.add(list.get(sortList.get(i).getIndex()));
			}
			list.clear();
			list.addAll(myList);
			notifyAdapter();
		}
	}

	/**
	 * Same steps as sortFirst, keyed on each row's OI change.
	 */
	private void sortSecond(int col) {
		if (list != null) {
			SortArrayList sortList = new SortArrayList();
			for (int i = 0; i < list.size(); i++) {
				GetSetNiftyAnal gData = list.get(i);
				GetSetSort gSort = new GetSetSort();
				gSort.setdValue(gData.getOiChng());
				gSort.setIndex(i);
				sortList.add(gSort);
			}
			if (col == 0) {
				sortList = sortList.sort(1, true);
			} else if (col == 1) {
				sortList = sortList.sort(1, false);
			}
			ArrayList<GetSetNiftyAnal> myList = new ArrayList<>();
			for (int i = 0; i < sortList.size(); i++) {
				myList.add(list.get(sortList.get(i).getIndex()));
			}
			list.clear();
			list.addAll(myList);
			notifyAdapter();
		}
	}

	/**
	 * Same steps as sortFirst, keyed on each row's IV percent change.
	 */
	private void sortThird(int col) {
		if (list != null) {
			SortArrayList sortList = new SortArrayList();
			for (int i = 0; i < list.size(); i++) {
				GetSetNiftyAnal gData = list.get(i);
				GetSetSort gSort = new GetSetSort();
				gSort.setdValue(gData.getIvPChng());
				gSort.setIndex(i);
				sortList.add(gSort);
			}
			if (col == 0) {
				sortList = sortList.sort(1, true);
			} else if (col == 1) {
				sortList = sortList.sort(1, false);
			}
			ArrayList<GetSetNiftyAnal> myList = new ArrayList<>();
			for (int i = 0; i < sortList.size(); i++) {
				myList.add(list.get(sortList.get(i).getIndex()));
			}
			list.clear();
			list.addAll(myList);
			notifyAdapter();
		}
	}

	private void notifyAdapter() {
		// With no adapter yet, one is built on the current listView; otherwise the existing
		// adapter receives the reordered list.
		if (adapter == null) {
			adapter = new ILBA_NiftyAnal(getActivity(), list, listView);
			listView.setAdapter(adapter);
		} else {
			adapter.datasetChange(list);
		}
	}

	/**
	 * Positions outside 0 and 1 are ignored.
	 */
	private void onTabClick(int position) {
		switch (position) {
			case 0 :
				rlNiftyNA.performClick();
				break;
			case 1 :
				rlBankNiftyNA.performClick();
				break;
		}
	}

	private BroadcastReceiver niftyAnal = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("niftyAnal")) {
				// -1 marks a missing position extra, which is ignored.
				int pos = intent.getIntExtra("pos", -1);
				String type = intent.getStringExtra("type");
				if (pos == -1)
					return;
				// The position indexes the adapter's list, which holds the rows as currently shown
				// after any sort. The row's security id, the ids ESI_Master returns for "NSE" and
				// segment "D", and the type extra all go to StatMethod.action.
				GetSetNiftyAnal gData = adapter.getList().get(pos);
				ESI_Master master = new ESI_Master();
				StatMethod.action(master.getExchID("NSE"),
						master.getSegID("NSE", "D"), gData.getSecID() + "",
						type, getActivity(), "IndexAnalytics");
			}
		}
	};

	/**
	 * The uid of the first option row, or null while no row has loaded. The list can be replaced
	 * or emptied by the main thread while a polling task reads it.
	 */
	private Long firstUid() {
		// The local copy keeps the check and the get on one object even if the field is reassigned
		// in the meantime.
		ArrayList<GetSetNiftyAnal> rows = list;
		if (rows == null || rows.size() == 0)
			return null;
		GetSetNiftyAnal first;
		try {
			// A clear() from a sort between the size check and this get makes it throw, which is
			// treated as no row.
			first = rows.get(0);
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
		return first == null ? null : first.getUid();
	}

	/** Thread to fetch spot Price */
	private class FutThread extends Thread {
		@Override
		public void run() {
			// No loaded row means no request. Both pollers wait for the first list and then follow
			// the first row of whichever tab loaded last.
			Long uid = firstUid();
			if (uid == null)
				return;
			long uCode = uid;

			JSONObject jObj = new JSONObject();
			try {
				jObj.put("Exch", "1");
				// The uid goes in as a string here.
				jObj.put("SecIdxCode", uCode + "");
				jObj.put("Seg", "1");
				jObj.put("ScripIdLst", "");
			} catch (Exception e) {
				StatMethod.sendCrashlytics(e);
			}
			RequestHeader header = new RequestHeader();
			String[] data = header.createRequestHeader(117, jObj.toString(),
					Url.getQuotes());
			HttpFetch http = new HttpFetch();
			final String response = http.postJsonUrl(data[0], data[1]);
			if (response == null || response.equals(""))
				return;
			JsonReader jRead = new JsonReader();
			// The values fill spot, near, next and far in that order; a shorter list updates only
			// the leading fields.
			final ArrayList<Double> list = jRead.fetchFutures(response);
			if (list == null || list.size() == 0)
				return;

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Checked again on the UI thread, since the fragment can detach or hide during
					// the network fetch.
					if (getActivity() == null)
						return;
					if (!isVisible())
						return;

					tvSpot.setText(df.format(list.get(0)));
					if (list.size() > 1) {
						tvNear.setText(df.format(list.get(1)));
						if (list.size() > 2) {
							tvNext.setText(df.format(list.get(2)));
							if (list.size() > 3) {
								tvFar.setText(df.format(list.get(3)));
							}
						}
					}

					if (priceList != null) {
						for (int i = 0; i < priceList.size() && i < list.size(); i++) {
							double oldP = priceList.get(i);
							double newP = list.get(i);
							// A drop turns the field red, and a rise or no change turns it green.
							// For example, spot 100.00 then 99.50 is red, and 99.50 again is
							// green.
							int color = R.color.green;
							if (oldP > newP)
								color = R.color.red;
							switch (i) {
								case 0 :
									tvSpot.setTextColor(ContextCompat.getColor(getActivity(), color));
									break;
								case 1 :
									tvNear.setTextColor(ContextCompat.getColor(getActivity(), color));
									break;
								case 2 :
									tvNext.setTextColor(ContextCompat.getColor(getActivity(), color));
									break;
								case 3 :
									tvFar.setTextColor(ContextCompat.getColor(getActivity(), color));
									break;
							}
						}
					}
					// Stored after coloring, so the next poll compares with these values.
					priceList = list;
				}
			});
		}
	}

	/** Thread to fetch put/call ratio */
	private class CallPutThread extends Thread {
		@Override
		public void run() {
			Long uid = firstUid();
			if (uid == null)
				return;

			JSONObject jObj = new JSONObject();
			long uCode = uid;
			try {
				jObj.put("Exch", "1");
				jObj.put("Seg", "1");
				// Unlike FutThread, the uid is put in as a number.
				jObj.put("SecIdxCode", uCode);
				jObj.put("ScripIdLst", "");
			} catch (Exception e) {
				StatMethod.sendCrashlytics(e);
			}
			RequestHeader header = new RequestHeader();
			String[] data = header.createRequestHeader(119, jObj.toString(),
					Url.getQuotes());
			HttpFetch http = new HttpFetch();
			String response = http.postJsonUrl(data[0], data[1]);
			if (response == null || response.equals(""))
				return;
			JsonReader jRead = new JsonReader();
			final double putCallRatio = jRead.fetchPutCallRatio(response);

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (getActivity() == null)
						return;
					if (!isVisible())
						return;
					TextView tvPutCallRatio = (TextView) getActivity()
							.findViewById(R.id.tvPutCallRatio);
					// Formatted with df, so a ratio of 0.8 shows as "0.80".
					tvPutCallRatio.setText(df.format(putCallRatio));
				}
			});
		}
	}

	/**
	 * Fetches with HttpFetch off the main thread. On completion it fills the views of the tab
	 * selected at that moment, the same way the success path of callAnalytics does.
	 */
	private class GetData extends AsyncTask<String, Void, String> {
		String response;

		@Override
		protected String doInBackground(String... params) {
			HttpFetch http = new HttpFetch();
			// params[0] is the URL and params[1] the JSON body.
			response = http.postJsonUrl(params[0], params[1]);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (getActivity() == null) {
				return;
			}
			if (!isVisible()) {
				return;
			}

			Activity activity = getActivity();
			if (isFirst) {
				viewSwitch = (ViewSwitcher) activity.findViewById(R.id.viewSwitch1);
				listView = (ListView) activity.findViewById(R.id.listView1);
				tvLoad = (TextView) activity.findViewById(R.id.tvLoad1);
			} else {
				viewSwitch = (ViewSwitcher) activity.findViewById(R.id.viewSwitch2);
				listView = (ListView) activity.findViewById(R.id.listView2);
				tvLoad = (TextView) activity.findViewById(R.id.tvLoad2);
			}

			if (result != null && !result.equals("")) {
				JsonReader jRead = new JsonReader();
				list = jRead.fetchNiftyAnal(result);
				if (list == null || list.size() == 0) {
					tvLoad.setText(getString(R.string.looks_like_no_data));
					viewSwitch.setDisplayedChild(0);
					if (isFirst) {
						swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view11);
					} else {
						swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view21);
					}
					swipeView.setOnRefreshListener(FragIndexAnalytics.this);
					resetDetail();
					return;
				}
				if (isFirst) {
					listView.setAdapter(null);
					adapter = new ILBA_NiftyAnal(getActivity(), list, listView);
					listView.setAdapter(adapter);
					viewSwitch.setDisplayedChild(1);
					swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view12);
				} else {
					listView.setAdapter(null);
					adapter = new ILBA_NiftyAnal(getActivity(), list, listView);
					listView.setAdapter(adapter);
					viewSwitch.setDisplayedChild(1);
					swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view22);
				}
				swipeView.setOnRefreshListener(FragIndexAnalytics.this);
			} else {
				list = null;
				tvLoad.setText(getString(R.string.looks_like_no_data));
				viewSwitch.setDisplayedChild(0);
				if (isFirst) {
					swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view11);
				} else {
					swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view21);
				}
				swipeView.setOnRefreshListener(FragIndexAnalytics.this);
				resetDetail();
			}
		}
	}

}
