/*
 * Shows market instruments whose open matches the day's high or low, on two ViewPager pages,
 * filtered by exchange and sector spinners. Picking a tab, a spinner item or swiping to refresh
 * all end in callGetData, which posts a JSON body through the app's Volley queue. The response
 * handler resolves the current page's views, parses rows, marks favourites and installs a fresh
 * list adapter. Column-header clicks reorder the shared list in place, and a broadcast hands row
 * actions on to StatMethod. The fields viewSwitch, listView, tvLoad and swipeView always refer to
 * the page of the current tab and are re-resolved after every tab change.
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.webrest.com.adapter.ILBA_OpenVsHighLow;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.custom.ColHeads;
import rs.webrest.com.custom.OnClickInterface;
import rs.webrest.com.custom.SortArrayList;
import rs.webrest.com.getset.GetSetOpenVsHighLow;
import rs.webrest.com.getset.GetSetSort;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.getset.GetSetTL;
import rs.webrest.com.global.AppVar;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyRequestJsonArray;
import rs.webrest.com.utility.AppVarHandler;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.FBEvents;
import rs.webrest.com.utility.JsonReader;
import rs.webrest.com.utility.RequestHeader;

/**
 * Acts as the swipe-refresh listener for whichever refresh layout is on screen and as the ColHeads
 * click target that drives sorting.
 */
public class FragOpenVsHighLow extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnClickInterface {

	/**
	 * Set to null by each tab click so the next response looks up the views of the newly shown
	 * page instead of reusing the previous page's views.
	 */
	private ViewSwitcher viewSwitch;
	private ListView listView;
	private String TAG = "screen.FragOpenVsHighLow";
	private ILBA_OpenVsHighLow adapter;
	private ArrayList<GetSetOpenVsHighLow> list;
	private TextView tvLoad;
	private SwipeRefreshLayout swipeView;
	private String ltpParams[];
	private AppVarHandler appVarHandler;
	private AppVar appObj;
	private AppVar appVar;
	private TextView currentSelected;
	TextView highOHL, lowOHL;
	private String highLow;
	private ScheduledExecutorService tlThreadSvc;
	private RelativeLayout rlHigh, rlLow;
	/**
	 * Request code handed to RequestHeader for every data request made by this screen.
	 */
	private int requestCodeOHL = 108;
	private Spinner spSector, spExch;
	private HashMap<String, Integer> sectorIndexMap = new HashMap<String, Integer>();
	/**
	 * Sector index sent as SecIdxCode; -1 is the value mapped to the "all sectors" entry, so it is
	 * what the first load sends.
	 */
	private int sectorCode = -1;
	/**
	 * Either "H" or "L"; it selects the tab, is sent as TypeFlag and is compared against the value
	 * captured when a request was made, so stale responses are dropped.
	 */
	private String hlCode = "H";
	private CustomAdapter iAdapter;
	private ViewPager pager;
	/**
	 * True while the High tab is active; both tab click handlers test it first so a repeated click
	 * on the active tab does nothing.
	 */
	private boolean isFirstTab;
	/**
	 * Seg in the request body; it starts at 1 and is replaced with the segment id of the exchange
	 * picked in the spinner.
	 */
	private int dayLevelIndicator = 0, segment = 1;
	/**
	 * Set in onPause so that onResume reloads the list only after a real pause, not on the first
	 * resume.
	 */
	private boolean isPaused = false;
	/**
	 * Handles "OpenHighLow" broadcasts that carry a row position ("pos") and an action name
	 * ("type").
	 */
	private BroadcastReceiver OpenHighLow = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("OpenHighLow")) {
				int pos = intent.getIntExtra("pos", -1);
				String action = intent.getStringExtra("type");
				if (pos != -1) {
					// pos indexes the adapter's current list, so it must refer to a row of the
					// data now on screen.
					GetSetOpenVsHighLow data=adapter.getList().get(pos);
					// Any exchange other than NSE selected in the spinner is treated as BSE when
					// the exchange and segment ids are resolved.
					String exch="NSE";
					if(!spExch.getSelectedItem().toString().equalsIgnoreCase("NSE"))
						exch="BSE";
					ESI_Master esiMaster=new ESI_Master();
					StatMethod.action(esiMaster.getExchID(exch),esiMaster.getSegID(exch,"E"),data.getSecID()+"",action,getActivity(),"openHigh");
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the ViewPager, spinners and headers are looked up through the
		// activity in init.
		return inflater.inflate(R.layout.open_vs_high_low, null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The info button belongs to the activity's header, so its listener is removed and it is
		// hidden when this view goes away.
		getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(null);
		getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.INVISIBLE);
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((TextView) getActivity().findViewById(R.id.tvTitleMH)).setText(getString(R.string.open_highlow));
		FBEvents.stratScans(getActivity(),"OpenHighLow");
		isFirstTab = false;
		init();
	}

	/**
	 * Wires the header bar, column heads, pager, spinners and tab handlers, then starts the first
	 * load with a High tab click.
	 */
	private void init() {
		if (getActivity() == null) {
			return;
		}
		Activity act = getActivity();
		getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.GONE);
		getActivity().findViewById(R.id.ivBackMH).setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);
		// The help listener is attached while the button stays hidden; onDestroyView removes it
		// again.
		getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(new FragOpenVsHighLowHelpListener(this));

		getActivity().findViewById(R.id.ivBackMH).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		// Binds the column header row to this fragment so header clicks reach onColClick; the
		// ratio and texts set the visible columns.
		ColHeads colHead = new ColHeads(act.findViewById(R.id.colHeadOHL), -1, FragOpenVsHighLow.this);
		colHead.setHeaderText(2, getString(R.string.last));
		colHead.setHeaderText(3, getString(R.string.volume));
		colHead.setHeaderText(5, getString(R.string.per_change));
		colHead.setRatio(5.1f, 2.4f, 2.5f);
		appVarHandler = new AppVarHandler(getActivity());
		appObj = appVarHandler.readObject(StatVar.fileName);
		highOHL = (TextView) act.findViewById(R.id.highOHL);
		lowOHL = (TextView) act.findViewById(R.id.lowOHL);
		pager = (ViewPager) getActivity().findViewById(R.id.pagerOHL);
		iAdapter = new CustomAdapter(getActivity());

		// Turns a page swipe into the matching tab click so swiping and tapping go through the
		// same code.
		class PageSelector implements ViewPager.OnPageChangeListener {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int pos) {
				// When a tab click moves the pager itself, this re-enters that tab's click
				// handler, which returns at once because isFirstTab already matches.
				onTabClick(pos);
			}

		}

		PageSelector selector = new PageSelector();
		pager.addOnPageChangeListener(selector);
		pager.setAdapter(iAdapter);

		rlHigh = (RelativeLayout) act.findViewById(R.id.rlHighOHL);
		rlLow = (RelativeLayout) act.findViewById(R.id.rlLowOHL);
		currentSelected = (TextView) act.findViewById(R.id.colHeadOHL).findViewById(R.id.tvColumn1_CH);

		spSector = (Spinner) act.findViewById(R.id.spSectorSH2);
		spExch = (Spinner) act.findViewById(R.id.spExchSH2);
		ArrayList<String> sectorList = new ArrayList<String>();
		sectorList.add(getString(R.string.all_sector));
		sectorIndexMap.put(getString(R.string.all_sector), -1);

		appVar = new AppVarHandler(act).readObject(StatVar.fileName);
		// Without stored app data nothing past this point runs, so the spinners, tab handlers and
		// first load are never set up.
		if (appVar == null) {
			return;
		}

		ArrayList<String> exchList=((MyApplication) getActivity().getApplication()).getExchList();

			// The exchange list comes from the resource array, while the first sector list below
			// is built from the application's first exchange.
			String exchArray[] = act.getResources().getStringArray(R.array.exchArrayA);
			ArrayAdapter<String> exchAdapter = new ArrayAdapter<String>(act, R.layout.spinnertv_list, exchArray);
			exchAdapter.setDropDownViewResource(R.layout.splist);
			spExch.setAdapter(exchAdapter);
			// The tag holds the last handled position, so a repeated selection is ignored
			spExch.setTag(0);

		// Changing the exchange rebuilds the sector list and resets the sector filter; the data
		// reload itself is triggered from the sector listener.
		spExch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Skips the event when the position equals the one handled last, such as the
				// automatic selection made by setAdapter.
				if(((int)parent.getTag())==position)
					return;

				String exchName=parent.getSelectedItem().toString();
				ESI_Master esi_Master=new ESI_Master();
				// Updates the segment before any reload so the next request body carries the new
				// exchange's segment.
				segment=esi_Master.getSegID(exchName,"E");
				AppVarHandler appVarHandler=new AppVarHandler(getActivity());
				// A new map replaces the old one so sector names of the previous exchange cannot
				// resolve to codes.
				sectorIndexMap = new HashMap<String, Integer>();

				ArrayList<String> sectorList = new ArrayList<String>();
				sectorList.add(getString(R.string.all_sector));
				sectorIndexMap.put(getString(R.string.all_sector), -1);

				HashMap<String,Integer> map=((MyApplication) getActivity().getApplication()).getHashMap(exchName);
				sectorIndexMap.putAll(map);
				sectorList.addAll(((MyApplication) getActivity().getApplication()).getSINameList(exchName));

				ArrayAdapter<String> sectorAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinnertv_list, sectorList);
				sectorAdapter.setDropDownViewResource(R.layout.splist);
				spSector.setAdapter(sectorAdapter);
				// The tag -1 matches no position, so the automatic selection of position 0 on the
				// new adapter counts as a change, sets sectorCode to -1 and reloads.
				spSector.setTag(-1);
				parent.setTag(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Fills the sector list for the first exchange after the "all sectors" entry, keeping that
		// entry at index 0 with code -1.
		HashMap<String,Integer> map=((MyApplication) getActivity().getApplication()).getHashMap(exchList.get(0));
		sectorIndexMap.putAll(map);
		sectorList.addAll(((MyApplication) getActivity().getApplication()).getSINameList(exchList.get(0)));
		ArrayAdapter<String> sectorAdapter = new ArrayAdapter<String>(act, R.layout.spinnertv_list, sectorList);
		sectorAdapter.setDropDownViewResource(R.layout.splist);
		spSector.setAdapter(sectorAdapter);
		// With tag 0 the automatic first selection is ignored; the initial data comes from the
		// High tab click at the end of init.
		spSector.setTag(0);
		if(sectorList.size()!=1)
			spSector.setSelection(0);
		spSector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Reloads only when the position differs from the last one handled, then stores
				// the new position in the tag.
				if(((int) parent.getTag())==position)
					return;
				String selSector = parent.getSelectedItem().toString();
				// The selected name is looked up in sectorIndexMap, which holds the codes of the
				// current exchange's sectors plus the -1 entry.
				sectorCode = sectorIndexMap.get(selSector);
				parent.setTag(position);
				callGetData();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		rlHigh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// isFirstTab starts false in onActivityCreated, so the performClick at the end of
				// init passes this guard once.
				if (isFirstTab) {
					return;
				}
				// hlCode and isFirstTab are set before the pager moves, because moving the pager
				// re-enters onTabClick and the guard must already see this tab as active.
				hlCode = "H";
				isFirstTab = true;
				currentSelected.setText(getString(R.string.high_rupee));
				rlHigh.setSelected(true);
				rlLow.setSelected(false);
				getActivity().findViewById(R.id.viewHighOHL).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.orange1));
				getActivity().findViewById(R.id.viewLowOHL).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
				highOHL.setSelected(true);
				lowOHL.setSelected(false);
				pager.setCurrentItem(0);
				// Forces the response handler to look up the High page's views, since the previous
				// views belong to the other page.
				viewSwitch = null;

				callGetData();
			}
		});

		rlLow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Returns unless the High tab is active, so the Low tab is set up only when coming
				// from High.
				if (!isFirstTab) {
					return;
				}
				hlCode = "L";
				isFirstTab = false;
				currentSelected.setText(getString(R.string.low_rupee));
				rlHigh.setSelected(false);
				rlLow.setSelected(true);
				highOHL.setSelected(false);
				lowOHL.setSelected(true);
				pager.setCurrentItem(1);
				getActivity().findViewById(R.id.viewHighOHL).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
				getActivity().findViewById(R.id.viewLowOHL).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.orange1));
				viewSwitch = null;

				callGetData();
			}
		});

		// Starts the first load: it selects the High tab, moves the pager to page 0 and calls
		// callGetData.
		rlHigh.performClick();
	}

	/**
	 * Waits one second, stops the spinner and reloads, but only while the fragment is attached and
	 * visible.
	 */
	@Override
	public void onRefresh() {
		swipeView.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeView.setRefreshing(false);
				if (getActivity() == null || !isVisible()) {
					return;
				}

				callGetData();
				// Builds the column header binding again after the reload.
				new ColHeads(getActivity().findViewById(R.id.colHeadOHL), -1, FragOpenVsHighLow.this);
			}
		}, 1000);
	}

	/**
	 * Column 0 sorts by symbol, column 1 by the high/low value and column 2 by last price; any
	 * other index is ignored.
	 */
	@Override
	public void onColClick(int index, boolean isAsc) {
		switch (index) {
			case 0:
				if (isAsc)
					sortSym(0);
				else
					sortSym(1);
				break;
			case 1:
				if (isAsc)
					second(0);
				else
					second(1);
				break;
			case 2:
				if (isAsc)
					sortLast(0);
				else
					sortLast(1);
				break;
			default:
				break;
		}
	}

	/**
	 * Sorts the shared list by symbol, where ind 0 means ascending and 1 descending.
	 */
	private void sortSym(int ind) {
		if (list != null) {
			SortArrayList sortList = new SortArrayList();
			for (int i = 0; i < list.size(); i++) {
				GetSetOpenVsHighLow getset = list.get(i);
				GetSetSort sort = new GetSetSort();
				sort.setName(getset.getsSymbol());
				// Each entry keeps its original index so the sorted order can be mapped back to
				// the row objects.
				sort.setIndex(i);
				sortList.add(sort);
			}
			if (ind == 0) {
				sortList = sortList.sort(0, true);
			} else if (ind == 1) {
				sortList = sortList.sort(0, false);
			}
			// Rows are copied out in sorted order, for example original indexes [2,0,1] produce
			// rows 2, 0 and 1, and then written back into the same list object.
			ArrayList<GetSetOpenVsHighLow> list1 = new ArrayList<GetSetOpenVsHighLow>();
			for (int i = 0; i < sortList.size(); i++) {
				GetSetSort sort = sortList.get(i);
				list1.add(list.get(sort.getIndex()));
			}
			list.clear();
			list.addAll(list1);
			notifyAdapter();
		}
	}

	/**
	 * Sorts by the numeric high/low field using sort key 1, the key that goes with setdValue; a
	 * non-numeric value makes parseDouble throw.
	 */
	private void second(int ind) {
		if (list != null) {
			SortArrayList sortList = new SortArrayList();
			for (int i = 0; i < list.size(); i++) {
				GetSetOpenVsHighLow getset = list.get(i);
				GetSetSort sort = new GetSetSort();
				sort.setdValue(Double.parseDouble(getset.getHigLow()));
				sort.setIndex(i);
				sortList.add(sort);
			}
			if (ind == 0) {
				sortList = sortList.sort(1, true);
			} else if (ind == 1) {
				sortList = sortList.sort(1, false);
			}
			ArrayList<GetSetOpenVsHighLow> list1 = new ArrayList<GetSetOpenVsHighLow>();
			for (int i = 0; i < sortList.size(); i++) {
				GetSetSort sort = sortList.get(i);
				list1.add(list.get(sort.getIndex()));
			}
			list.clear();
			list.addAll(list1);
			notifyAdapter();
		}
	}

	/**
	 * Sorts by last traded price in the same way; setLTP writes prices as strings, so each value
	 * is parsed back into a double.
	 */
	private void sortLast(int ind) {
		if (list != null) {
			SortArrayList sortList = new SortArrayList();
			for (int i = 0; i < list.size(); i++) {
				GetSetOpenVsHighLow getset = list.get(i);
				GetSetSort sort = new GetSetSort();
				sort.setdValue(Double.parseDouble(getset.getLTP()));
				sort.setIndex(i);
				sortList.add(sort);
			}
			if (ind == 0) {
				sortList = sortList.sort(1, true);
			} else if (ind == 1) {
				sortList = sortList.sort(1, false);
			}
			ArrayList<GetSetOpenVsHighLow> list1 = new ArrayList<GetSetOpenVsHighLow>();
			for (int i = 0; i < sortList.size(); i++) {
				GetSetSort sort = sortList.get(i);
				list1.add(list.get(sort.getIndex()));
			}
			list.clear();
			list.addAll(list1);
			notifyAdapter();
		}
	}

	/**
	 * Creates and installs the adapter on first use, otherwise passes the reordered list to the
	 * existing adapter.
	 */
	private void notifyAdapter() {
		if (adapter == null) {
			adapter = new ILBA_OpenVsHighLow(getActivity(), list, listView);
			listView.setAdapter(adapter);

		} else {
			adapter.datasetChange(list);
		}
	}

	/**
	 * For the initial state the body holds DayLevelIndicator 0, SecIdxCode -1, Seg 1 and TypeFlag
	 * "H"; a JSON error is reported and the partly filled object is still sent.
	 */
	private String createOpenVsHL(String typeFlag, int secIndCode) {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("DayLevelIndicator", dayLevelIndicator);
			jObj.put("SecIdxCode", secIndCode);
			jObj.put("Seg", segment);
			jObj.put("TypeFlag", typeFlag);
		} catch (JSONException e) {
			StatMethod.sendCrashlytics(e);
		}
		return jObj.toString();
	}

	/**
	 * Builds a live price request for every security id in the list and polls it on a background
	 * executor.
	 */
	private void createLtpRequest() {
		try {
			String exch=spExch.getSelectedItem().toString();
			ESI_Master esi_Master=new ESI_Master();
			int exchint=esi_Master.getExchID(exch);
			int seg=esi_Master.getSegID(exch,"E");
			JSONArray array = new JSONArray();
			for (int i = 0; i < list.size(); i++)
				array.put(list.get(i).getSecID());
			// fetchTlParams returns the URL at index 0 and the body at index 1, the order FetchLtp
			// reads them in.
			ltpParams = StatMethod.fetchTlParams(exchint, seg, array);
			boolean isNSE=exch.equals("NSE");
			FetchLtp fetchLtp = new FetchLtp(ltpParams,isNSE);
			// Any earlier poller is stopped before a new one is created, so only one polling loop
			// runs.
			if (tlThreadSvc != null && !tlThreadSvc.isShutdown()) {
				tlThreadSvc.shutdownNow();
			}
			tlThreadSvc = Executors.newSingleThreadScheduledExecutor();
			// Starts at once; with a fixed delay each poll begins 3 seconds after the previous one
			// has finished.
			tlThreadSvc.scheduleWithFixedDelay(fetchLtp, 0, 3, TimeUnit.SECONDS);
		} catch (Exception e) {
			StatMethod.sendCrashlytics(e);
		}
	}

	/**
	 * Runs as the task of the scheduled executor; its Thread base is used only through run.
	 */
	private class FetchLtp extends Thread {
		String params[], response;
		boolean isNSE=false;
		public FetchLtp(String params[],boolean isNSE) {
			this.params = params;
			this.isNSE=isNSE;
		}

		public void run() {
			super.run();
			HttpFetch httpFetch = new HttpFetch();
			response = httpFetch.postJsonUrl(params[0], params[1]);
			// Null or empty replies are skipped, so the list keeps its last prices until a later
			// poll returns data.
			if (response != null && !response.equals("")) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Parsing and row updates run on the UI thread, where the list and adapter
						// are also changed by loads and sorts.
						HashMap<String, GetSetTL> mapTl = new JsonReader().readTl(response,"E");
						if (mapTl == null || mapTl.size() == 0) {
							return;
						}
						for (int i = 0; i < list.size(); i++) {
							GetSetOpenVsHighLow tlGetSet = list.get(i);

							// Price entries are keyed by the security id as a string; rows without
							// an entry keep their values.
							GetSetTL getSetTL = mapTl.get("" + tlGetSet.getSecID());
							if (getSetTL != null) {
								tlGetSet.setLTP("" + getSetTL.getLtp());
								tlGetSet.setPer_change(Double.parseDouble(getSetTL.getPercChng()));
								tlGetSet.setTradedToday(getSetTL.getVolume() + "");
								list.set(i, tlGetSet);
							}
						}
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
	}

	/**
	 * Stops receiving row actions and polling; if no poller was started, the null executor's
	 * exception is caught and logged.
	 */
	@Override
	public void onPause() {
		super.onPause();
		unRegReceiver();
		isPaused = true;
		try {
			tlThreadSvc.shutdownNow();
			tlThreadSvc = null;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Re-registers the receiver on each resume and reloads the list when returning from a pause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		appVarHandler = new AppVarHandler(getActivity());
		if (appObj == null) {
			appObj = appVarHandler.readObject(StatVar.fileName);
		}
		regReceiver();
		if (isPaused) {
			isPaused = false;
			callGetData();
		}
	}

	private void regReceiver() {
		try {
			StatMethod.registerAppReceiver(getActivity(), OpenHighLow, new IntentFilter("OpenHighLow"));
		} catch (Exception e) {
			StatMethod.sendCrashlytics(e);
		}
	}

	/**
	 * Any exception from unregistering, such as for a receiver that is not registered, is ignored.
	 */
	private void unRegReceiver() {
		try {
			getActivity().unregisterReceiver(OpenHighLow);
		} catch (Exception e) {
		}
	}

	private void showMyDialog(String message) {
		new StatUI(getActivity()).createOneBtnDialog(true, message).show();
	}

	/**
	 * Wraps the JSON body in the app's request header; index 0 of the result is the URL and index
	 * 1 the post body.
	 */
	private void callGetData() {
		String params[] = new RequestHeader().createRequestHeader(requestCodeOHL, createOpenVsHL(hlCode, sectorCode), Url.getUrlGetData());
		callOpenHighLow(params[0],params[1]);
	}

	private void callOpenHighLow(String url, String postParam){
		// Captures the tab at request time so a response that arrives after a tab switch is
		// dropped.
		final String reqHlCode = hlCode;

		// Shows the loading child only when the page's views are already known; right after a tab
		// switch they are resolved in the response handler.
		if (viewSwitch != null) {
			viewSwitch.setDisplayedChild(0);
			tvLoad.setText(getString(R.string.stdLoad));
		}

		VolleyRequestJsonArray arrayRequest = new VolleyRequestJsonArray(Request.Method.POST, url, postParam, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray jsonArray) {

				// Responses that arrive after the fragment is detached or hidden are dropped
				// before any view is touched.
				if (getActivity() == null) {
					return;
				}
				if (!isVisible()) {
					return;
				}
				// For example, a High request still pending when Low is tapped finds hlCode "L"
				// here and does not fill the Low page.
				if (!reqHlCode.equals(hlCode)) {
					return;
				}
				Activity activity = getActivity();
				// Page 0 uses the views suffixed 1 and page 1 those suffixed 2; they are looked up
				// only once after each tab switch.
				if (viewSwitch == null) {
					if (isFirstTab) {
						viewSwitch = (ViewSwitcher) activity.findViewById(R.id.viewSwitch1);
						listView = (ListView) activity.findViewById(R.id.listView1);
						tvLoad = (TextView) activity.findViewById(R.id.tvLoad1);
					} else {
						viewSwitch = (ViewSwitcher) activity.findViewById(R.id.viewSwitch2);
						listView = (ListView) activity.findViewById(R.id.listView2);
						tvLoad = (TextView) activity.findViewById(R.id.tvLoad2);
					}
				}

				// An empty reply shows the no-data text on child 0 and wires the refresh layout
				// used for that state, so the user can swipe to retry.
				if (jsonArray.toString() == null || jsonArray.toString().equals("")) {
					tvLoad.setText(getString(R.string.ohl_no_data));
					viewSwitch.setDisplayedChild(0);
					if (isFirstTab)
						swipeView = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_view11);
					else
						swipeView = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_view21);
					if (swipeView != null) {
						int color = Color.parseColor("#ee8b0a");
						swipeView.setColorSchemeColors(color);
						swipeView.setOnRefreshListener(FragOpenVsHighLow.this);
					}
					return;
				}

				// The parser receives "High" or "Low" along with the trimmed exchange name.
				if (hlCode.equals("H")) {
					highLow = "High";
				} else if (hlCode.equals("L")) {
					highLow = "Low";
				}

				String exchName=spExch.getSelectedItem().toString().trim();

				// The parsed list replaces the shared list used by sorting, polling and the
				// receiver.
				list = new JsonReader().fetchOpenVsHighLow(jsonArray.toString(),exchName, highLow);
				if (list == null || list.size() == 0) {
					tvLoad.setText(getString(R.string.ohl_no_data));
					viewSwitch.setDisplayedChild(0);
					if (isFirstTab)
						swipeView = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_view11);
					else
						swipeView = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_view21);
					if (swipeView != null) {
						int color = Color.parseColor("#ee8b0a");
						swipeView.setColorSchemeColors(color);
						swipeView.setOnRefreshListener(FragOpenVsHighLow.this);
					}
					return;
				}
				// Rows whose key is in the stored favourites map are starred before they are
				// shown.
				LinkedHashMap<String, GetSetSymbol> havFav = appVar.favMap;
				if (havFav != null && havFav.size() != 0) {
					for (int i = 0; i < list.size(); i++) {
						GetSetOpenVsHighLow getSet = list.get(i);
						if (havFav.containsKey(getSet.getKey())) {
							getSet.setStar(true);
							list.set(i, getSet);
						}
					}
				}

				// A new adapter is built for every response because the list object itself is new;
				// child 1 shows the list.
				if (isFirstTab) {
					adapter = new ILBA_OpenVsHighLow(activity, list, listView);
					listView.setAdapter(adapter);
					viewSwitch.setDisplayedChild(1);
					swipeView = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_view12);
				} else {
					adapter = new ILBA_OpenVsHighLow(activity, list, listView);
					listView.setAdapter(adapter);
					viewSwitch.setDisplayedChild(1);
					swipeView = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_view22);
				}
				// Each tab and each outcome uses a different refresh layout id, and the listener
				// and colour are set on whichever one is found.
				if (swipeView != null) {
					int color = Color.parseColor("#ee8b0a");
					swipeView.setColorSchemeColors(color);
					swipeView.setOnRefreshListener(FragOpenVsHighLow.this);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (getActivity() == null) {
					return;
				}
				// Errors for a tab that is no longer selected are ignored, as in the success path.
				if (!reqHlCode.equals(hlCode)) {
					return;
				}
				// Views are always looked up again here, even when they are already known, before
				// the no-data state is shown.
				if(isFirstTab){
					viewSwitch = (ViewSwitcher) getActivity().findViewById(R.id.viewSwitch1);
					listView = (ListView) getActivity().findViewById(R.id.listView1);
					tvLoad = (TextView) getActivity().findViewById(R.id.tvLoad1);
				} else{
					viewSwitch = (ViewSwitcher) getActivity().findViewById(R.id.viewSwitch2);
					listView = (ListView) getActivity().findViewById(R.id.listView2);
					tvLoad = (TextView) getActivity().findViewById(R.id.tvLoad2);
				}
				tvLoad.setText(getString(R.string.ohl_no_data));
				viewSwitch.setDisplayedChild(0);
				if (isFirstTab)
					swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view11);
				else
					swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view21);
				if (swipeView != null) {
					int color = Color.parseColor("#ee8b0a");
					swipeView.setColorSchemeColors(color);
					swipeView.setOnRefreshListener(FragOpenVsHighLow.this);
				}
			}
		});

		addToRequestQueue(arrayRequest);
	}

	private void addToRequestQueue(Request request) {
		// Volley can cancel queued requests in bulk by this tag.
		request.setTag("DashBoard");
		((MyApplication) getActivity().getApplication()).getQueue().add(request);
	}

	/**
	 * Fetches the same data with HttpFetch instead of Volley and fills the page with the same
	 * steps; unlike the Volley path it does not compare the tab at request time with the current
	 * one.
	 */
	public class GetData extends AsyncTask<String, Void, String> {
		String response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (viewSwitch != null) {
				viewSwitch.setDisplayedChild(0);
				tvLoad.setText(getString(R.string.stdLoad));
			}
		}

		@Override
		protected String doInBackground(String... aParams) {
			HttpFetch httpFetch = new HttpFetch();
			response = httpFetch.postJsonUrl(aParams[0], aParams[1]);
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
			if (viewSwitch == null) {
				if (isFirstTab) {
					viewSwitch = (ViewSwitcher) activity.findViewById(R.id.viewSwitch1);
					listView = (ListView) activity.findViewById(R.id.listView1);
					tvLoad = (TextView) activity.findViewById(R.id.tvLoad1);
				} else {
					viewSwitch = (ViewSwitcher) activity.findViewById(R.id.viewSwitch2);
					listView = (ListView) activity.findViewById(R.id.listView2);
					tvLoad = (TextView) activity.findViewById(R.id.tvLoad2);
				}
			}

			// A null or empty reply shows the no-data state and wires the refresh layout for that
			// state.
			if (result == null || result.equals("")) {
				tvLoad.setText(getString(R.string.ohl_no_data));
				viewSwitch.setDisplayedChild(0);
				if (isFirstTab)
					swipeView = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_view11);
				else
					swipeView = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_view21);
				int color = Color.parseColor("#ee8b0a");
				swipeView.setColorSchemeColors(color);
				swipeView.setOnRefreshListener(FragOpenVsHighLow.this);
				return;
			}

			if (hlCode.equals("H")) {
				highLow = "High";
			} else if (hlCode.equals("L")) {
				highLow = "Low";
			}

			String exchName=spExch.getSelectedItem().toString().trim();

			list = new JsonReader().fetchOpenVsHighLow(result,exchName, highLow);
			if (list == null || list.size() == 0) {
				tvLoad.setText(getString(R.string.ohl_no_data));
				viewSwitch.setDisplayedChild(0);
				if (isFirstTab)
					swipeView = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_view11);
				else
					swipeView = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_view21);
				int color = Color.parseColor("#ee8b0a");
				swipeView.setColorSchemeColors(color);
				swipeView.setOnRefreshListener(FragOpenVsHighLow.this);
				return;
			}
			LinkedHashMap<String, GetSetSymbol> havFav = appVar.favMap;
			if (havFav != null && havFav.size() != 0) {
				for (int i = 0; i < list.size(); i++) {
					GetSetOpenVsHighLow getSet = list.get(i);
					if (havFav.containsKey(getSet.getKey())) {
						getSet.setStar(true);
						list.set(i, getSet);
					}
				}
			}

			if (isFirstTab) {
				adapter = new ILBA_OpenVsHighLow(activity, list, listView);
				listView.setAdapter(adapter);
				viewSwitch.setDisplayedChild(1);
				swipeView = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_view12);
			} else {
				adapter = new ILBA_OpenVsHighLow(activity, list, listView);
				listView.setAdapter(adapter);
				viewSwitch.setDisplayedChild(1);
				swipeView = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_view22);
			}
			int color = Color.parseColor("#ee8b0a");
			swipeView.setColorSchemeColors(color);
			swipeView.setOnRefreshListener(FragOpenVsHighLow.this);
		}
	}

	/**
	 * Maps a pager page to a tab click: page 0 is High, page 1 is Low, other indexes do nothing.
	 */
	private void onTabClick(int index) {
		switch (index) {
			case 0:
				rlHigh.performClick();
				break;
			case 1:
				rlLow.performClick();
				break;
			default:
				break;
		}
	}

	/**
	 * Supplies the two pager pages whose list, loading and refresh views the response handlers
	 * look up through the activity.
	 */
	class CustomAdapter extends PagerAdapter {
		Context ctx;
		LayoutInflater li;

		public CustomAdapter(Context ctx) {
			this.ctx = ctx;
			li = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			// Exactly two pages, so instantiateItem only receives positions 0 and 1.
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object obj) {
			// POSITION_NONE makes the pager recreate its pages whenever the adapter reports a data
			// change.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = null;
			switch (position) {
				case 0:
					v = li.inflate(R.layout.pagercontent1, container, false);
					break;
				case 1:
					v = li.inflate(R.layout.pagercontent2, container, false);
					break;
				default:
					break;
			}
			// The page must be added to the container here, since the pager only keeps the
			// returned object as the key.
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup pager, int index, Object view) {
			// The cast requires the root view of each page layout to be a LinearLayout.
			pager.removeView((LinearLayout) view);
		}
	}
}
