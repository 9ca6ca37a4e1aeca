/*
 * Shows a list of spread changes on two pager pages, a long tab ("L") and a short tab ("S"), with
 * a spinner that picks a day-level indicator from 1 to 3. Choosing a tab or indicator, or pulling
 * to refresh, calls callGetData. That builds a JSON body, posts it through the application's
 * Volley queue, and the response callback parses rows, stars favourites and fills the current
 * page's list. Column-header clicks reorder the shared list in place. A broadcast receiver,
 * registered only between onResume and onPause, turns a row position and action name from an
 * intent into a symbol action.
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
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.webrest.com.adapter.ILBA_SpreadChanges;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.custom.ColHeads;
import rs.webrest.com.custom.OnClickInterface;
import rs.webrest.com.custom.SortArrayList;
import rs.webrest.com.getset.GetSetSort;
import rs.webrest.com.getset.GetSetSpreadChanges;
import rs.webrest.com.getset.GetSetSymbol;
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

public class FragSpreadChanges extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnClickInterface{
	
	/**
	 * Refresh layout for the page's current state: swipe_view11/21 wrap the message child and
	 * swipe_view12/22 wrap the list, so it is looked up again after every response.
	 */
	private SwipeRefreshLayout swipeView;
	/**
	 * Adapter for the visible page's list; the broadcast receiver reads rows from it by position,
	 * so it must exist before any "SpreadChanges" broadcast arrives.
	 */
	ILBA_SpreadChanges adapter;
	private ViewPager pager;
	private CustomAdapter iAdapter;
	/**
	 * Null means the current tab's switcher, list and load text have not been looked up yet; tab
	 * clicks reset it so the next response binds the right page.
	 */
	private ViewSwitcher viewSwitch;
	private ListView listView;
	private TextView tvLoad;
	private Spinner spDayLevel;
	/**
	 * True while the long tab is active; the two tab handlers use it as a guard so each runs only
	 * when switching away from the other tab.
	 */
	private boolean isFirstTab;
	private AppVarHandler appVarHandler;
	private AppVar appObj;
	private int requestCodeSC = 109;
	/**
	 * Day-level indicator sent as DayLevelIndicator; the spinner sets it to 1, 2 or 3.
	 */
	private int indicatorSC = 1;
	/**
	 * Tab code sent as TypeFlag; responses are dropped unless they match its value at the time of
	 * the request.
	 */
	private String lsCode = "L";

	TextView tvLongSC,tvShortSC;
	RelativeLayout rlLongSC,rlShortSC;
	/**
	 * Rows from the latest response; the sort methods reorder this same list object in place.
	 */
	ArrayList<GetSetSpreadChanges> list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.spreadchanges, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		FBEvents.stratScans(getActivity(),"Spreads");

		TextView tvHead = (TextView) getActivity().findViewById(R.id.tvTitleMH);
		tvHead.setText(getString(R.string.spread_changes));

		// Must be false before init, because init ends with a click on the long tab, and that
		// handler returns at once if isFirstTab is already true.
		isFirstTab = false;
		init();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The info icon belongs to the activity, so its listener, which holds this fragment, is
		// cleared when this view goes away.
		getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(null);
		getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.INVISIBLE);
	}

	private void init(){
		Activity activity = getActivity();
		if(activity == null)
			return;
		
		getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.GONE);
		getActivity().findViewById(R.id.ivBackMH).setVisibility(View.VISIBLE);

		getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);
		// The icon is hidden here but keeps a help listener; onDestroyView hides it and clears the
		// listener again.
		getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(new FragSpreadChangesHelpListener(this));

		getActivity().findViewById(R.id.ivBackMH).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					if(getActivity() == null)
						return;
					getActivity().onBackPressed();
				} catch (Exception e) {
					Crashlytics.logException(e);
				}
			}
		});

		// Header columns get labels at indexes 1, 2, 4 and 5, and sort clicks come back through
		// onColClick.
		ColHeads colHeads = new ColHeads(activity.findViewById(R.id.colHeadSC),-1,FragSpreadChanges.this);
		colHeads.setHeaderText(1, getString(R.string.change));
		colHeads.setHeaderText(2, getString(R.string.initial_spread));
		colHeads.setHeaderText(4, getString(R.string.current_spread));
		colHeads.setHeaderText(5, getString(R.string.per_change));

		colHeads.setRatio(3f, 3.5f, 3.5f);
		appVarHandler = new AppVarHandler(getActivity());
		// Favourites in appObj.favMap are used to star matching rows in each response.
		appObj = appVarHandler.readObject(StatVar.fileName);
		tvLongSC = (TextView) activity.findViewById(R.id.tvLongSC);
		tvShortSC = (TextView) activity.findViewById(R.id.tvShortSC);
		rlLongSC = (RelativeLayout) activity.findViewById(R.id.rlLongSC);
		rlShortSC = (RelativeLayout) activity.findViewById(R.id.rlShortSC);
		pager = (ViewPager) getActivity().findViewById(R.id.pagerSC);
		iAdapter = new CustomAdapter(getActivity());
		PageSelector pageListener = new PageSelector();
		// A swipe to another page becomes a tab click through onTabClick, so swiping and tapping
		// share one code path.
		pager.addOnPageChangeListener(pageListener);
		pager.setAdapter(iAdapter);
		initSpin();

		rlLongSC.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isFirstTab)
						return;
					lsCode = "L";
					isFirstTab = true;
					getActivity().findViewById(R.id.viewLongSC).setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.orange1));
					getActivity().findViewById(R.id.viewShortSC).setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.transparent));
					tvLongSC.setSelected(true);
					tvShortSC.setSelected(false);
					// ViewPager reports onPageSelected only when the page changes, and the
					// resulting performClick on this tab then stops at the isFirstTab guard, so
					// the request is not sent twice.
					pager.setCurrentItem(0);
					// Clearing the cached views makes the response look up viewSwitch1/listView1
					// for this page instead of reusing the other page's views.
					viewSwitch = null;
					callGetData();
				}
			});

		rlShortSC.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isFirstTab)
						return;
					lsCode = "S";
					isFirstTab = false;
					getActivity().findViewById(R.id.viewLongSC).setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.transparent));
					getActivity().findViewById(R.id.viewShortSC).setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.orange1));
					tvLongSC.setSelected(false);
					tvShortSC.setSelected(true);
					pager.setCurrentItem(1);
					viewSwitch = null;
					callGetData();
				}
			});
		// Loads the long tab at start-up; with isFirstTab false, the guard lets this click
		// through.
		rlLongSC.performClick();
	}

	@Override
	public void onRefresh() {
		// Waits 1000 ms, stops the refresh spinner, then re-requests only if the fragment is still
		// attached and visible.
		swipeView.postDelayed(new Runnable() {

			@Override
			public void run() {
				swipeView.setRefreshing(false);
				if (getActivity() == null || !isVisible())
					return;
				callGetData();
				ColHeads colHeads = new ColHeads(getActivity().findViewById(R.id.colHeadSC),-1,FragSpreadChanges.this);
			}
		}, 1000);
	}

	@Override
	public void onColClick(int colNumber, boolean isAsc) {
		switch (colNumber) {
			case 0:
				if (isAsc)
					sortSym(0);
				else
					sortSym(1);
				break;

			case 1:
				if (isAsc)
					sortAvgPrice(0);
				else
					sortAvgPrice(1);
				break;

			case 2:
				if (isAsc)
					sortLast(0);
				else
					sortLast(1);
				break;
		}
	}

	/**
	 * Sorts by name through SortArrayList mode 0. Each entry remembers its original position, so
	 * if the sorted indexes come back as 2, 0, 1, the list becomes list[2], list[0], list[1].
	 * Nothing happens before the first response sets list.
	 */
	private void sortSym(int type) {
		if (list != null) {
			SortArrayList sALObj = new SortArrayList();
			for (int i = 0; i < list.size(); i++) {
				GetSetSpreadChanges gspObj = list.get(i);
				GetSetSort gssObj = new GetSetSort();
				gssObj.setName(gspObj.getSymbolName());
				gssObj.setIndex(i);
				sALObj.add(gssObj);
			}
			if (type == 0)
				sALObj = sALObj.sort(0, true);
			else if (type == 1)
				sALObj = sALObj.sort(0, false);

			ArrayList<GetSetSpreadChanges> newlist = new ArrayList<GetSetSpreadChanges>();
			for (int i = 0; i < sALObj.size(); i++) {
				int index = sALObj.get(i).getIndex();
				GetSetSpreadChanges obj = list.get(index);
				newlist.add(obj);
			}
			// The same list object is refilled rather than replaced, because the adapter may hold
			// a reference to it.
			list.clear();
			list.addAll(newlist);
			notifyAdapter();
		}
	}

	/**
	 * Same index-and-rebuild steps as sortSym, but sorts the change value as a double through
	 * SortArrayList mode 1.
	 */
	private void sortAvgPrice(int type) {
		if (list != null) {
			SortArrayList sALObj = new SortArrayList();
			for (int i = 0; i < list.size(); i++) {
				GetSetSpreadChanges gspObj = list.get(i);
				GetSetSort gssObj = new GetSetSort();
				gssObj.setdValue(gspObj.getChange());
				gssObj.setIndex(i);
				sALObj.add(gssObj);
			}
			if (type == 0)
				sALObj = sALObj.sort(1, true);
			else if (type == 1)
				sALObj = sALObj.sort(1, false);

			ArrayList<GetSetSpreadChanges> newlist = new ArrayList<GetSetSpreadChanges>();
			for (int i = 0; i < sALObj.size(); i++) {
				int index = sALObj.get(i).getIndex();
				GetSetSpreadChanges obj = list.get(index);
				newlist.add(obj);
			}
			list.clear();
			list.addAll(newlist);
			notifyAdapter();
		}
	}

	/**
	 * Same steps as sortAvgPrice, keyed on the current spread value.
	 */
	private void sortLast(int type) {
		if (list != null) {
			SortArrayList sALObj = new SortArrayList();
			for (int i = 0; i < list.size(); i++) {
				GetSetSpreadChanges gspObj = list.get(i);
				GetSetSort gssObj = new GetSetSort();
				gssObj.setdValue(gspObj.getiCurSpread());
				gssObj.setIndex(i);
				sALObj.add(gssObj);
			}
			if (type == 0)
				sALObj = sALObj.sort(1, true);
			else if (type == 1)
				sALObj = sALObj.sort(1, false);

			ArrayList<GetSetSpreadChanges> newlist = new ArrayList<GetSetSpreadChanges>();
			for (int i = 0; i < sALObj.size(); i++) {
				int index = sALObj.get(i).getIndex();
				GetSetSpreadChanges obj = list.get(index);
				newlist.add(obj);
			}
			list.clear();
			list.addAll(newlist);
			notifyAdapter();
		}
	}

	/**
	 * The first sort after the adapter is gone builds one on the current listView; later sorts
	 * only pass the reordered list to datasetChange.
	 */
	private void notifyAdapter(){
		if (adapter == null) {
			adapter = new ILBA_SpreadChanges(getActivity(), list, listView);
			listView.setAdapter(adapter);
		}else {
			adapter.datasetChange(list);
		}
	}

	/**
	 * Position 0 is the long tab and 1 the short tab; other positions do nothing.
	 */
	private void onTabClick(int position){
		switch (position) {

			case 0:
				rlLongSC.performClick();
				break;

			case 1:
				rlShortSC.performClick();
				break;

		}
	}

	private void initSpin() {
		Activity activity = getActivity();

		spDayLevel = (Spinner) activity.findViewById(R.id.spIndicatorSC);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(activity, R.array.spreadIndicators,
						R.layout.spinnertv_list);
		adapter.setDropDownViewResource(R.layout.splist);
		spDayLevel.setAdapter(adapter);
		spDayLevel
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						// Positions 0, 1 and 2 select indicators 1, 2 and 3.
						switch (pos) {
						case 0:
							indicatorSC = 1;
							break;
						case 1:
							indicatorSC = 2;
							break;
						case 2:
							indicatorSC = 3;
							break;
						}
						// Every selection, including a re-selection, starts a new request for the
						// current tab.
						callGetData();
					}

					public void onNothingSelected(AdapterView<?> parent) {

					}

				});
	}

	/**
	 * RequestHeader packs the request code, the JSON body and the data URL; element 0 of its
	 * result is passed as the request's header key and element 1 as its body.
	 */
	private void callGetData() {
		RequestHeader rhObj = new RequestHeader();
		String[] arr = rhObj.createRequestHeader(requestCodeSC,
				createSpreadChange(indicatorSC, lsCode),
				Url.getUrlGetData());
		callSpreads(arr[0], arr[1]);
	}

	private void callSpreads(String headerKey, String bodyStr) {
		// Captures the tab this request belongs to, so that a response arriving after the user has
		// switched tabs is ignored instead of filling the wrong page.
		final String reqLsCode = lsCode;
		// Shows the loading message only when the page's views are already known; right after a
		// tab switch they are looked up only when the response arrives.
		if (viewSwitch != null) {
			viewSwitch.setDisplayedChild(0);
			tvLoad.setText(getString(R.string.stdLoad));
		}

		 VolleyRequestJsonArray jsonArrReq = new
		 VolleyRequestJsonArray(Request.Method.POST,
		 headerKey, bodyStr, new Response.Listener<JSONArray>() {
		 @Override
		 public void onResponse(JSONArray jsonArr) {

			 // The callback can run after the fragment is detached or hidden, so it returns before
			 // touching any views.
			 if(getActivity() == null)
				 return;
			 if(!isVisible())
			 	return;
			 if(!reqLsCode.equals(lsCode))
				 return;

			 Activity activity = getActivity();
			 if(viewSwitch == null) {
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

			 // An array with no rows still serialises to brackets, so in practice this branch is
			 // taken and empty data is caught by the size check below.
			 if(jsonArr.toString() != null &&
					 !jsonArr.toString().equals("")) {
				 JsonReader readerObj = new JsonReader();
				 list = readerObj.fetchSpreadChanges(jsonArr.toString());

				 // With no rows, the message child (index 0) shows the no-data text, and
				 // pull-to-refresh is wired on the refresh layout that wraps the message.
				 if (list == null || list.size() == 0) {
					 tvLoad.setText(getString(R.string.spread_no_data));
					 viewSwitch.setDisplayedChild(0);
					 if (isFirstTab)
						 swipeView = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_view11);
					 else
						 swipeView = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_view21);
					 if (swipeView != null) {
						 int orange = Color.parseColor("#ee8b0a");
						 swipeView.setColorSchemeColors(orange);
						 swipeView.setOnRefreshListener(FragSpreadChanges.this);
					 }
					 return;
				 }

				 LinkedHashMap<String, GetSetSymbol> favMap = appObj.favMap;
				 // Rows whose key is in the favourites map are flagged with a star before they are
				 // handed to the adapter.
				 if (favMap != null && favMap.size() != 0) {
					 for (int i = 0; i < list.size(); i++) {
						 GetSetSpreadChanges obj = list.get(i);
						 String key = obj.getKey();
						 if (favMap.containsKey(key)) {
							 obj.setStar(true);
							 list.set(i, obj);
						 }
					 }
				 }

				 // Each response builds a fresh adapter, shows the list child (index 1) and moves
				 // pull-to-refresh to the refresh layout that wraps the list.
				 if (isFirstTab) {
					 adapter = new ILBA_SpreadChanges(activity, list, listView);
					 listView.setAdapter(adapter);
					 viewSwitch.setDisplayedChild(1);
					 swipeView = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_view12);
				 } else {
					 adapter = new ILBA_SpreadChanges(activity, list, listView);
					 listView.setAdapter(adapter);
					 viewSwitch.setDisplayedChild(1);
					 swipeView = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_view22);
				 }

				 if (swipeView != null) {
					 int orange = Color.parseColor("#ee8b0a");
					 swipeView.setColorSchemeColors(orange);
					 swipeView.setOnRefreshListener(FragSpreadChanges.this);
				 }
			 } else {
				 tvLoad.setText(getString(R.string.spread_no_data));
				 viewSwitch.setDisplayedChild(0);
				 if (isFirstTab)
					 swipeView = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_view11);
				 else
					 swipeView = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_view21);
				 if (swipeView != null) {
					 int orange = Color.parseColor("#ee8b0a");
					 swipeView.setColorSchemeColors(orange);
					 swipeView.setOnRefreshListener(FragSpreadChanges.this);
				 }
			 }
		 }
		 }, new Response.ErrorListener() {
		 @Override
		 public void onErrorResponse(VolleyError arg0) {
			 // Errors pass the same visibility and same-tab checks as successes, then always
			 // re-look-up the current tab's views, because viewSwitch may still be null.
			 if (getActivity() == null || !isVisible())
				 return;
			 if (!reqLsCode.equals(lsCode))
				 return;

			 if (isFirstTab) {
				 viewSwitch = (ViewSwitcher) getActivity().findViewById(R.id.viewSwitch1);
				 listView = (ListView) getActivity().findViewById(R.id.listView1);
				 tvLoad = (TextView) getActivity().findViewById(R.id.tvLoad1);
			 } else {
				 viewSwitch = (ViewSwitcher) getActivity().findViewById(R.id.viewSwitch2);
				 listView = (ListView) getActivity().findViewById(R.id.listView2);
				 tvLoad = (TextView) getActivity().findViewById(R.id.tvLoad2);
			 }

			 tvLoad.setText(getString(R.string.spread_no_data));
			 viewSwitch.setDisplayedChild(0);
			 if (isFirstTab)
				 swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view11);
			 else
				 swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view21);
			 if (swipeView != null) {
				 int orange = Color.parseColor("#ee8b0a");
				 swipeView.setColorSchemeColors(orange);
				 swipeView.setOnRefreshListener(FragSpreadChanges.this);
			 }
		 }
		 });

		addToRequestQueue(jsonArrReq);
	}

	private void addToRequestQueue(Request req) {
		// Volley's cancelAll can cancel all requests that share this tag on the application queue.
		req.setTag("DashBoard");
		((MyApplication) getActivity().getApplication()).getQueue().add(req);
	}

	private class PageSelector implements
			ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			onTabClick(position);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/**
	 * Builds the request body. Exch 1, Seg 2 and SecIdxCode -1 are fixed, so indicator 2 on the
	 * short tab gives keys Exch=1, Seg=2, DayLevelIndicator=2, SecIdxCode=-1, TypeFlag="S". If put
	 * fails, the error is reported and the partly filled object is still returned.
	 */
	private String createSpreadChange(int indicator, String tabCode) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("Exch", 1);
			jsonObj.put("Seg", 2);
			jsonObj.put("DayLevelIndicator", indicator);
			jsonObj.put("SecIdxCode", -1);
			jsonObj.put("TypeFlag", tabCode);
		} catch (Exception e) {
			StatMethod.sendCrashlytics(e);
		}
		return jsonObj.toString();
	}

	/**
	 * Exactly two pages, inflated from pagercontent1 and pagercontent2; the lists inside them are
	 * filled by the response handlers, not here.
	 */
	class CustomAdapter extends PagerAdapter {
		Context context;
		LayoutInflater inflater;

		public CustomAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object arg0) {
			// POSITION_NONE makes ViewPager rebuild both pages whenever the adapter reports a data
			// change.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View viewLayout = null;
			switch (position) {
				case 0:
					viewLayout = inflater.inflate(R.layout.pagercontent1,
							container, false);
					break;

				case 1:
					viewLayout = inflater.inflate(R.layout.pagercontent2,
							container, false);
					break;

			}
			container.addView(viewLayout);
			return viewLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are removed as LinearLayout, so both pager layouts need a LinearLayout root.
			container.removeView((LinearLayout) object);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		unRegReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();
		// appObj is read from storage only when it is missing, so favourites already loaded in
		// init are kept.
		appVarHandler = new AppVarHandler(getActivity());
		if(appObj == null)
			appObj = appVarHandler.readObject(StatVar.fileName);

		// Registered here and unregistered in onPause, so broadcasts are handled only while the
		// fragment is resumed.
		regReceiver();
	}

	private void regReceiver() {
		try {
			StatMethod.registerAppReceiver(getActivity(), SpreadChanges, new IntentFilter("SpreadChanges"));
		} catch (Exception e) {
			StatMethod.sendCrashlytics(e);
		}
	}

	private void unRegReceiver() {
		try {
			// Unregistering a receiver that is not registered throws; the exception is reported
			// and otherwise ignored.
			getActivity().unregisterReceiver(SpreadChanges);
		} catch (Exception e) {
			StatMethod.sendCrashlytics(e);
		}
	}

	private BroadcastReceiver SpreadChanges  = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction(); 
			if(action.equalsIgnoreCase("SpreadChanges")) {
				// "pos" indexes the adapter's current list, with -1 as the default when it is
				// missing; "type" names the action to run.
				int pos = intent.getIntExtra("pos", -1);
				String actionName = intent.getStringExtra("type");
				if(pos != -1){
					GetSetSpreadChanges obj = adapter.getList().get(pos);
					ESI_Master esiMaster = new ESI_Master();
					// Exchange and segment ids are resolved for "NSE" and "D", and the row's scrip
					// id is passed as the token string.
					int exchID = esiMaster.getExchID("NSE");
					int segID = esiMaster.getSegID("NSE", "D");
					long token = obj.getScripId();
					StatMethod.action(exchID, segID, token+"", actionName, getActivity(),"Spreads");
				}
			}
		}
	};

	/**
	 * Does the same rendering as the Volley callback, but fetches a raw string with HttpFetch on a
	 * background thread; params[0] and params[1] are the two values from RequestHeader.
	 */
	private class GetData extends AsyncTask<String, Void, String> {
		String response;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(viewSwitch != null) {
				viewSwitch.setDisplayedChild(0);
				tvLoad.setText(getString(R.string.stdLoad));
			}
		}
		@Override
		protected String doInBackground(String... params) {
			HttpFetch hfObj = new HttpFetch();
			response = hfObj.postJsonUrl(params[0], params[1]);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(getActivity() == null)
				return;
			if(!isVisible())
				return;

			Activity activity = getActivity();
			if(viewSwitch == null) {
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

			// A null or empty body means the fetch failed, so the no-data message is shown and
			// pull-to-refresh stays available on the message layout.
			if(result != null && !result.equals("")) {
				JsonReader readerObj = new JsonReader();
				list = readerObj.fetchSpreadChanges(result);

				if (list == null || list.size() == 0) {
					tvLoad.setText(getString(R.string.spread_no_data));
					viewSwitch.setDisplayedChild(0);
					if (isFirstTab)
						swipeView = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_view11);
					else
						swipeView = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_view21);
					if (swipeView != null) {
						int orange = Color.parseColor("#ee8b0a");
						swipeView.setColorSchemeColors(orange);
						swipeView.setOnRefreshListener(FragSpreadChanges.this);
					}
					return;
				}

				// Favourites are starred the same way as in the Volley path before the adapter is
				// built.
				LinkedHashMap<String, GetSetSymbol> favMap = appObj.favMap;
				if (favMap != null && favMap.size() != 0) {
					for (int i = 0; i < list.size(); i++) {
						GetSetSpreadChanges obj = list.get(i);
						String key = obj.getKey();
						if (favMap.containsKey(key)) {
							obj.setStar(true);
							list.set(i, obj);
						}
					}
				}

				if (isFirstTab) {
					adapter = new ILBA_SpreadChanges(activity, list, listView);
					listView.setAdapter(adapter);
					viewSwitch.setDisplayedChild(1);
					swipeView = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_view12);
				} else {
					adapter = new ILBA_SpreadChanges(activity, list, listView);
					listView.setAdapter(adapter);
					viewSwitch.setDisplayedChild(1);
					swipeView = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_view22);
				}

				if (swipeView != null) {
					int orange = Color.parseColor("#ee8b0a");
					swipeView.setColorSchemeColors(orange);
					swipeView.setOnRefreshListener(FragSpreadChanges.this);
				}
			} else {
				tvLoad.setText(getString(R.string.spread_no_data));
				viewSwitch.setDisplayedChild(0);
				if (isFirstTab)
					swipeView = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_view11);
				else
					swipeView = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_view21);
				if (swipeView != null) {
					int orange = Color.parseColor("#ee8b0a");
					swipeView.setColorSchemeColors(orange);
					swipeView.setOnRefreshListener(FragSpreadChanges.this);
				}
			}
		}
	}

	/**
	 * Shows a one-button dialog built by StatUI with the given message.
	 */
	private void showMyDialog(String msg) {
		StatUI statUI = new StatUI(getActivity());
		statUI.createOneBtnDialog(true, msg).show();
	}

}
