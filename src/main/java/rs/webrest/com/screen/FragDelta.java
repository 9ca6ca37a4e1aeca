/*
 * Shows a two-tab list screen with one tab for the "CE" request type and one for "PE", using a
 * two-page ViewPager whose pages and header tabs are kept in step. Tapping a header or swiping a
 * page posts a Volley request built by RequestHeader. The JSON array it returns is parsed into
 * rows, rows whose key is in the saved favourite map are starred, and the rows fill that page's
 * list, or a no-data message is shown instead. The isFirstTab flag records the active tab, guards
 * the tab click handlers and lets late responses for the other tab be dropped. Column header taps
 * reorder the shown list in place, and a broadcast receiver, live between onResume and onPause,
 * acts on a row picked by position.
 */
package rs.webrest.com.screen;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;

import rs.webrest.com.adapter.ILBA_Delta;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.custom.ColHeads;
import rs.webrest.com.custom.OnClickInterface;
import rs.webrest.com.custom.SortArrayList;
import rs.webrest.com.getset.GetSetDelta;
import rs.webrest.com.getset.GetSetSort;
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

public class FragDelta extends Fragment implements SwipeRefreshLayout.OnRefreshListener,OnClickInterface {

	private RelativeLayout rlCall, rlPut;
	TextView tvCall, tvPut;
	private ViewPager pager;
	/**
	 * The same request code goes out for both tabs; only the type string (call or put) differs
	 * between the two requests.
	 */
	private int requestCodeDelta = 114;
	private ViewSwitcher viewSwitch;
	/**
	 * Rows currently shown, replaced on each successful response and reordered in place by the
	 * sort methods; the adapter is built on this same instance.
	 */
	ArrayList<GetSetDelta> list;
	private ListView listView;
	ILBA_Delta adapter;
	private TextView tvLoad;
	private SwipeRefreshLayout swipeView;
	/**
	 * True while the call tab (page 0) is selected, false for the put tab (page 1).
	 */
	private boolean isFirstTab;
	private String call = "CE", put = "PE";
	private AppVar appObj;
	private AppVarHandler appVarHandler;
	private CustomAdapter iAdapter;
	private int tokenLookup = 207;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.delta, null);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// These header views belong to the activity layout, so the info icon is hidden and its
		// listener cleared when this fragment's views go away.
		getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.INVISIBLE);
		getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FBEvents.stratScans(getActivity(), "IVScanners");
		((TextView) getActivity().findViewById(R.id.tvTitleMH))
				.setText(getString(R.string.iv_scanner));
		// Must be false before init, because init ends with rlCall.performClick() and that handler
		// returns early when isFirstTab is already true, which would skip the first load.
		isFirstTab = false;
		init();

	}

	private void init() {
		if (getActivity() == null)
			return;

		// Sets up the activity's shared header for this screen: notification, overflow and home
		// icons are hidden and the back icon is shown.
		getActivity().findViewById(R.id.rlNotification).setVisibility(View.GONE);
		getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);
		getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.GONE);
		getActivity().findViewById(R.id.ivBackMH).setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);

		getActivity().findViewById(R.id.ivBackMH).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						getActivity().onBackPressed();
						
					}
				});
		
		getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String msg = getString(R.string.help_delta);
				StatMethod.showHelp(getActivity(), msg);
				
			}
		});
		// Header labels are set for indexes 0, 1, 2, 4 and 5 only; onColClick reacts only to
		// columns 0 to 2.
		ColHeads ch= new ColHeads(getActivity().findViewById(R.id.colHeadDel), -1, this);
		ch.setHeaderText(0, getString(R.string.contract));
		ch.setHeaderText(1, getString(R.string.bid_price)+" "+getString(R.string.rupee));
		ch.setHeaderText(2, getString(R.string.iv_caps_perc));
		ch.setHeaderText(4, getString(R.string.price));
		ch.setHeaderText(5, getString(R.string.underlyingVol));
		ch.setRatio(4.5f, 3, 2.5f);

		// The saved object supplies favMap, which is used to star favourite rows when a response
		// arrives.
		appVarHandler = new AppVarHandler(getActivity());
		appObj = appVarHandler.readObject(StatVar.fileName);

		rlCall = (RelativeLayout) getActivity().findViewById(R.id.rlCall);
		rlPut = (RelativeLayout) getActivity().findViewById(R.id.rlPut);
		tvCall = (TextView) getActivity().findViewById(R.id.tvCall);
		tvPut = (TextView) getActivity().findViewById(R.id.tvPut);
		pager = (ViewPager) getActivity().findViewById(R.id.pagerDel);
		iAdapter = new CustomAdapter(getActivity());
		// Swiping to a page calls onTabClick, which clicks the matching header, so a swipe and a
		// tap take the same path.
		PageSelector pageSel = new PageSelector();
		pager.addOnPageChangeListener(pageSel);
		pager.setAdapter(iAdapter);

		// The guard stops a repeat load when the call tab is already active and breaks the loop:
		// setCurrentItem(0) can fire onPageSelected, which clicks rlCall again, and that second
		// click returns here because isFirstTab is already true.
		rlCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFirstTab)
					return;
				isFirstTab = true;
				getActivity()
						.findViewById(R.id.viewCall)
						.setBackgroundColor(
								ContextCompat.getColor(getActivity(),
										R.color.orange));
				getActivity()
						.findViewById(R.id.viewPut)
						.setBackgroundColor(
								ContextCompat.getColor(getActivity(),
										R.color.transparent));
				tvCall.setSelected(true);
				tvPut.setSelected(false);

				// views of the newly shown page are looked up again when the response arrives
				viewSwitch = null;
				pager.setCurrentItem(0);
				callGetDataCall();

			}
		});
		rlPut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isFirstTab)
					return;
				isFirstTab = false;
				getActivity()
						.findViewById(R.id.viewCall)
						.setBackgroundColor(
								ContextCompat.getColor(getActivity(),
										R.color.transparent));
				getActivity()
						.findViewById(R.id.viewPut)
						.setBackgroundColor(
								ContextCompat.getColor(getActivity(),
										R.color.orange));
				tvCall.setSelected(false);
				tvPut.setSelected(true);

				// Cleared for the same reason as on the call side, so the response looks up page
				// 2's views again.
				viewSwitch = null;
				pager.setCurrentItem(1);
				callGetDataPut();

			}
		});

		// Triggers the first load on the call tab.
		rlCall.performClick();
	

	}

	@Override
	public void onResume() {
		super.onResume();

		// appObj is read again only when it is still null, so an object already loaded in init is
		// kept.
		appVarHandler = new AppVarHandler(getActivity());

		if (appObj == null)
			appObj = appVarHandler.readObject(StatVar.fileName);

		// Registering here and unregistering in onPause keeps the receiver active only while the
		// fragment is resumed.
		regReceiver();

	}

	@Override
	public void onPause() {
		super.onPause();
		unRegReceiver();
	}

	private void regReceiver() { 
		try {
			// The filter action "Delta" matches the action checked in onReceive.
			StatMethod.registerAppReceiver(getActivity(), Delta, new IntentFilter("Delta"));
		} catch (Exception e) {
			StatMethod.sendCrashlytics(e);
		}
		
	}

	private void unRegReceiver() {
		try {
			// Unregistering a receiver that was never registered throws IllegalArgumentException,
			// which is caught and reported here.
			getActivity().unregisterReceiver(Delta);
		} catch (Exception e) {
			StatMethod.sendCrashlytics(e);
		}
	}

	private void showMyDialog(String msg) {
		new StatUI(getActivity()).createOneBtnDialog(true, msg).show();
	}

	/**
	 * Ascending maps to sortType 0 and descending to 1; any column other than 0, 1 or 2 is
	 * ignored.
	 */
	@Override
	public void onColClick(int column, boolean ascending) {
		
		switch (column) {
		case 0:
			if(ascending)
				sortSym(0);
			else
				sortSym(1);
		
			break;
		case 1:
			if(ascending)
				sortBidPrice(0);
			else
				sortBidPrice(1);
		
			break;
		case 2:
			if(ascending)
				sortIV(0);
			else
				sortIV(1);
		
			break;
		}
		
		
	}

	/**
	 * Builds one entry per row holding the symbol and the row's original index, sorts those
	 * entries with mode 0, then rebuilds the rows in that order. Example: symbols [B, A, C] give
	 * entries B/0, A/1, C/2; an ascending sort yields A/1, B/0, C/2, so temp becomes [list[1],
	 * list[0], list[2]].
	 */
	private void sortSym(int sortType) {
		
		if(list==null)
			return;
		
		SortArrayList list2 = new SortArrayList();
		
		for (int i = 0; i < list.size(); i++) {
			 GetSetDelta o = list.get(i);
			 		
			 GetSetSort gss= new GetSetSort();
			 gss.setName(o.getSymbol());
			 gss.setIndex(i);
			 list2.add(gss);
		}
		
	        if(sortType==0)
	        	list2 = list2.sort(0, true);
	    	else if(sortType==1)
	    		list2 = list2.sort(0, false);
			
	    	// The rows are collected into temp first because the stored indexes point into the
	    	// unsorted list; clearing list first would lose the rows they refer to.
	    	ArrayList<GetSetDelta> temp = new ArrayList<GetSetDelta>();
	    	for (int i = 0; i < list2.size(); i++) {
				temp.add(list.get(list2.get(i).getIndex()));
			}
	    	
	    	// Refilling the same ArrayList instead of assigning a new one keeps the instance the
	    	// adapter was built on.
	    	list.clear();
	    	list.addAll(temp);
	    	
	    	notifyAdapter();
			
	    	
	}
	
	/**
	 * Same index-sort pattern as sortSym, but each entry carries the bid price as its value and
	 * the sort uses mode 1.
	 */
	private void sortBidPrice(int sortType) {
		
	
		
		if(list==null)
			return;
		
		SortArrayList list2 = new SortArrayList();
		
		for (int i = 0; i < list.size(); i++) {
			 GetSetDelta o = list.get(i);
			 		
			 GetSetSort gss= new GetSetSort();
			 gss.setdValue(o.getBidPrc());
			 gss.setIndex(i);
			 list2.add(gss);
		}
		
	       if(sortType==0)
	        	list2 = list2.sort(1, true);
	    	else if(sortType==1)
	    		list2 = list2.sort(1, false);
			
	    	ArrayList<GetSetDelta> temp = new ArrayList<GetSetDelta>();
	    	for (int i = 0; i < list2.size(); i++) {
				temp.add(list.get(list2.get(i).getIndex()));
			}
	    	
	    	list.clear();
	    	list.addAll(temp);
	    	
	    	notifyAdapter();
			
	    	
	}

	/**
	 * Same index-sort pattern, using each row's IV value and sort mode 1.
	 */
	private void sortIV(int sortType) {
		
		if(list==null)
			return;
		
		SortArrayList list2 = new SortArrayList();
		
		for (int i = 0; i < list.size(); i++) {
			 GetSetDelta o = list.get(i);
			 		
			 GetSetSort gss= new GetSetSort();
			 gss.setdValue(o.getIv());
			 gss.setIndex(i);
			 list2.add(gss);
		}
		
	        if(sortType==0)
	        	list2 = list2.sort(1, true);
	    	else if(sortType==1)
	    		list2 = list2.sort(1, false);
			
	    	ArrayList<GetSetDelta> temp = new ArrayList<GetSetDelta>();
	    	for (int i = 0; i < list2.size(); i++) {
				temp.add(list.get(list2.get(i).getIndex()));
			}
	    	
	    	list.clear();
	    	list.addAll(temp);
	    	
	    	notifyAdapter();
			
	    	
	}

	/**
	 * Builds the adapter on first use; after that, it hands the reordered list to datasetChange so
	 * the adapter instance is reused.
	 */
	private void notifyAdapter(){
		
		
		if(adapter==null){
			adapter = new ILBA_Delta(getActivity(), list, listView);
			
			listView.setAdapter(adapter);
			
		}else{
			adapter.datasetChange(list);
			
		}
		
	
		
		
	}
	
	/**
	 * Converts a pager position into a header click; positions other than 0 and 1 do nothing.
	 */
	private void onTabClick(int pos) {
		switch (pos) {
		case 0:
			rlCall.performClick();
			break;
		case 1:
			rlPut.performClick();
			break;

		}

	}

	/**
	 * Builds the request from the shared request code, the call type and the strategy URL; the two
	 * header strings become the two string arguments of the Volley request.
	 */
	private void callGetDataCall() {
		RequestHeader rh = new RequestHeader();
		String[] header = rh.createRequestHeader(requestCodeDelta, call,
				Url.getStrategy());
		callDelta(header[0], header[1]);

	}

	private void callGetDataPut() {
		RequestHeader rh = new RequestHeader();
		String[] header = rh.createRequestHeader(requestCodeDelta, put,
				Url.getStrategy());
		callDelta(header[0], header[1]);

	}

	/**
	 * The active tab is captured when the request is sent. A response is dropped if the tab has
	 * changed since then: for example, tapping Call and then Put quickly leaves the call response
	 * with reqFirstTab true while isFirstTab is false, so it is ignored.
	 */
	private void callDelta(String s1, String s2) {
		final boolean reqFirstTab = isFirstTab;
		// viewSwitch is null right after a tab switch, so the loading state is shown here only
		// when the same tab reloads, such as on pull-to-refresh.
		if (viewSwitch != null){
			viewSwitch.setDisplayedChild(0);
			tvLoad.setText(getString(R.string.stdLoad));
		}
		
		VolleyRequestJsonArray volleyRequestObject = new VolleyRequestJsonArray(
				Request.Method.POST, s1, s2,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray jsonArray) {
						if (getActivity() == null)
							return;
						if (!isVisible())
							return;
						if (reqFirstTab != isFirstTab)
							return;

						// Views are looked up lazily for the active page: ids ending in 1 belong
						// to page 0 and ids ending in 2 to page 1.
						if (viewSwitch == null) {
							if (isFirstTab) {
								viewSwitch = (ViewSwitcher) getActivity()
										.findViewById(R.id.viewSwitch1);
								listView = (ListView) getActivity()
										.findViewById(R.id.listView1);
								tvLoad = (TextView) getActivity().findViewById(
										R.id.tvLoad1);
							} else {
								viewSwitch = (ViewSwitcher) getActivity()
										.findViewById(R.id.viewSwitch2);
								listView = (ListView) getActivity()
										.findViewById(R.id.listView2);
								tvLoad = (TextView) getActivity().findViewById(
										R.id.tvLoad2);
							}
						}

						// When parsing yields a null or empty list, the inner else shows the
						// no-data message instead of the list.
						if (jsonArray.toString() != null
								&& !jsonArray.toString().equals("")) {

							list = new JsonReader().fetchDelta(jsonArray
									.toString());
							if (list != null && list.size() != 0) {
								
								// appObj can be null if reading the saved file returned nothing,
								// so the favourite pass is skipped in that case; a row is starred
								// when its key is present in favMap.
								LinkedHashMap<String, GetSetSymbol> tempFav = appObj != null ? appObj.favMap : null;
								if (tempFav != null && tempFav.size() != 0) {
									for (int i = 0; i < list.size(); i++) {

										GetSetDelta gs = list.get(i);

										if (tempFav.containsKey(gs.getKey())) {
											gs.setStar(true);
											list.set(i, gs);
										}

									}

								}
								
							

								// Each successful response builds a new adapter on the new list,
								// shows child 1 (the list) and picks the list-state swipe layout,
								// swipe_view12 for page 0 or swipe_view22 for page 1.
								if (isFirstTab) {

									adapter = new ILBA_Delta(getActivity(),
											list, listView);

									listView.setAdapter(adapter);
								

									viewSwitch.setDisplayedChild(1);

								
									swipeView = (SwipeRefreshLayout) getActivity()
											.findViewById(R.id.swipe_view12);

								} else {
									adapter = new ILBA_Delta(getActivity(),
											list, listView);

									listView.setAdapter(adapter);
								

									viewSwitch.setDisplayedChild(1);

									
									swipeView = (SwipeRefreshLayout) getActivity()
											.findViewById(R.id.swipe_view22);
								}
								
								// The colour and listener are applied on every response because
								// swipeView may now point to a different layout than before.
								if (swipeView != null) {
									int colorCode = Color
											.parseColor("#ee8b0a");
									swipeView.setColorSchemeColors(colorCode);
									swipeView.setOnRefreshListener(FragDelta.this);
								}
							} else {

								// Child 0 is the same view that shows the loading text, so it
								// carries the no-data message here, with the empty-state swipe
								// layout swipe_view11 or swipe_view21.
								tvLoad.setText(getString(R.string.looks_like_no_data));

								viewSwitch.setDisplayedChild(0);
								if (isFirstTab)
									swipeView = (SwipeRefreshLayout) getActivity()
											.findViewById(R.id.swipe_view11);
								else
									swipeView = (SwipeRefreshLayout) getActivity()
											.findViewById(R.id.swipe_view21);
								if (swipeView != null) {
									int colorCode = Color
											.parseColor("#ee8b0a");
									swipeView.setColorSchemeColors(colorCode);
									swipeView.setOnRefreshListener(FragDelta.this);
								}
							}
						} else {

							tvLoad.setText(getString(R.string.looks_like_no_data));

							viewSwitch.setDisplayedChild(0);
							if (isFirstTab)
								swipeView = (SwipeRefreshLayout) getActivity()
										.findViewById(R.id.swipe_view11);
							else
								swipeView = (SwipeRefreshLayout) getActivity()
										.findViewById(R.id.swipe_view21);

							if (swipeView != null) {
								int colorCode = Color.parseColor("#ee8b0a");
								swipeView.setColorSchemeColors(colorCode);
								swipeView.setOnRefreshListener(FragDelta.this);
							}

						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Unlike the success path, the active page's views are looked up again
						// every time before the message is shown.
						if (getActivity() == null)
							return;
						if (reqFirstTab != isFirstTab)
							return;

						if (isFirstTab) {
							viewSwitch = (ViewSwitcher) getActivity()
									.findViewById(R.id.viewSwitch1);
							listView = (ListView) getActivity().findViewById(
									R.id.listView1);
							tvLoad = (TextView) getActivity().findViewById(
									R.id.tvLoad1);
						} else {
							viewSwitch = (ViewSwitcher) getActivity()
									.findViewById(R.id.viewSwitch2);
							listView = (ListView) getActivity().findViewById(
									R.id.listView2);
							tvLoad = (TextView) getActivity().findViewById(
									R.id.tvLoad2);
						}

						tvLoad.setText(getString(R.string.looks_like_no_data));

						viewSwitch.setDisplayedChild(0);
						if (isFirstTab)
							swipeView = (SwipeRefreshLayout) getActivity()
									.findViewById(R.id.swipe_view11);
						else
							swipeView = (SwipeRefreshLayout) getActivity()
									.findViewById(R.id.swipe_view21);

						if (swipeView != null) {
							int colorCode = Color.parseColor("#ee8b0a");
							swipeView.setColorSchemeColors(colorCode);
							swipeView.setOnRefreshListener(FragDelta.this);
						}

					}
				});

		// Adding request to volley request queue
		addToRequestQueue(volleyRequestObject);

	}

	private void addToRequestQueue(Request<?> request) {
		// Volley can cancel every queued request carrying this tag at once.
		request.setTag("DashBoard");
		((MyApplication) getActivity().getApplication()).getQueue()
				.add(request);
	}

	/**
	 * After a 1000 ms delay the spinner is stopped first, so it stops even when the fragment is no
	 * longer visible, and then the tab active at that moment is reloaded.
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

				if (isFirstTab)
					callGetDataCall();
				else
					callGetDataPut();
				
				// A fresh ColHeads is built on the header view with this fragment as its click
				// listener.
				new ColHeads(getActivity().findViewById(R.id.colHeadDel), -1, FragDelta.this);

			}
		}, 1000);

	}

	/**
	 * An AsyncTask route that posts params[0] and params[1] through HttpFetch off the main thread,
	 * then fills the page on the main thread with the same starring, list and no-data steps as the
	 * Volley success handler.
	 */
	public class GetData extends
			AsyncTask<String, Void, String> {
		String response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the loading text only when the page views are already known, as in callDelta.
			if (viewSwitch != null){
				viewSwitch.setDisplayedChild(0);
				tvLoad.setText(getString(R.string.stdLoad));
			}
		}

		@Override
		protected String doInBackground(String... params) {
			HttpFetch fetchURL = new HttpFetch();
			response = fetchURL.postJsonUrl(params[0], params[1]);
			return response;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (getActivity() == null)
				return;
			if (!isVisible())
				return;

			// Looks up the views of the active page when they are not yet cached, using the same
			// id suffixes as the Volley path.
			if (viewSwitch == null) {
				if (isFirstTab) {
					viewSwitch = (ViewSwitcher) getActivity().findViewById(
							R.id.viewSwitch1);
					listView = (ListView) getActivity().findViewById(
							R.id.listView1);
					tvLoad = (TextView) getActivity().findViewById(R.id.tvLoad1);
				} else {
					viewSwitch = (ViewSwitcher) getActivity().findViewById(
							R.id.viewSwitch2);
					listView = (ListView) getActivity().findViewById(
							R.id.listView2);
					tvLoad = (TextView) getActivity().findViewById(R.id.tvLoad2);
				}
			}

			if (result != null && !result.equals("")) {

				list = new JsonReader().fetchDelta(result);
				if (list != null && list.size() != 0) {
					
					LinkedHashMap<String, GetSetSymbol> tempFav = appObj.favMap;
					if (tempFav != null && tempFav.size() != 0) {
						for (int i = 0; i < list.size(); i++) {

							GetSetDelta gs = list.get(i);

							if (tempFav.containsKey(gs.getKey())) {
								gs.setStar(true);
								list.set(i, gs);
							}

						}
					}
					
					if (isFirstTab) {

						adapter = new ILBA_Delta(getActivity(),
								list, listView);

						listView.setAdapter(adapter);

						viewSwitch.setDisplayedChild(1);

						swipeView = (SwipeRefreshLayout) getActivity()
								.findViewById(R.id.swipe_view12);

					} else {
						adapter = new ILBA_Delta(getActivity(),
								list, listView);

						listView.setAdapter(adapter);

						viewSwitch.setDisplayedChild(1);

						swipeView = (SwipeRefreshLayout) getActivity()
								.findViewById(R.id.swipe_view22);
					}

					
					if (swipeView != null) {
						int colorCode = Color.parseColor("#ee8b0a");
						swipeView.setColorSchemeColors(colorCode);
						swipeView.setOnRefreshListener(FragDelta.this);
					}
				} else {

					tvLoad.setText(getString(R.string.looks_like_no_data));

					viewSwitch.setDisplayedChild(0);
					if (isFirstTab)
						swipeView = (SwipeRefreshLayout) getActivity()
								.findViewById(R.id.swipe_view11);
					else
						swipeView = (SwipeRefreshLayout) getActivity()
								.findViewById(R.id.swipe_view21);
					if (swipeView != null) {
						int colorCode = Color.parseColor("#ee8b0a");
						swipeView.setColorSchemeColors(colorCode);
						swipeView.setOnRefreshListener(FragDelta.this);
					}
				}
			} else {

				tvLoad.setText(getString(R.string.looks_like_no_data));

				viewSwitch.setDisplayedChild(0);
				if (isFirstTab)
					swipeView = (SwipeRefreshLayout) getActivity()
							.findViewById(R.id.swipe_view11);
				else
					swipeView = (SwipeRefreshLayout) getActivity()
							.findViewById(R.id.swipe_view21);

				if (swipeView != null) {
					int colorCode = Color.parseColor("#ee8b0a");
					swipeView.setColorSchemeColors(colorCode);
					swipeView.setOnRefreshListener(FragDelta.this);
				}

			}

		}

	}

	/**
	 * Only page selection is handled; scroll callbacks are left empty.
	 */
	private class PageSelector implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int pos) {
			onTabClick(pos);

		}
	}

	/**
	 * Supplies exactly two fixed pages. Returning POSITION_NONE makes the pager rebuild its pages
	 * whenever the adapter is notified of a change.
	 */
	class CustomAdapter extends PagerAdapter {
		Context context;

		LayoutInflater inflater;

		public CustomAdapter(Context context) {
			this.context = context;
			// Layout Inflater
			inflater = LayoutInflater.from(context);
		}

		// Returns the number of pages

		@Override
		public int getCount() {

			return 2;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The cast requires the root of each page layout to be a LinearLayout.
			container.removeView((LinearLayout) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity check is
			// enough.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {

			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;

			// getCount is 2, so only positions 0 and 1 arrive and view is always set before
			// addView.
			switch (position) {
			case 0:
				view = inflater.inflate(R.layout.pagercontent1, container,
						false); // where you set resources for your item
				break;
			case 1:
				view = inflater.inflate(R.layout.pagercontent2, container,
						false); // where you set resources for your item
				break;
			}
			container.addView(view);
			return view;
		}
	}
	
	/**
	 * Acts on a row chosen by the "pos" extra. It looks the row up in the adapter's own list,
	 * converts the row's exchange into exchange and segment ids through ESI_Master (segment with
	 * "D"), and passes these, the security id and the "type" extra to StatMethod.action with
	 * "Delta" as the source.
	 */
	private BroadcastReceiver Delta = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("Delta")) {

				
				// A missing "pos" extra gives -1, which fails the check below, as does any
				// position outside the adapter's list.
				int pos = intent.getIntExtra("pos", -1);
				String type = intent.getStringExtra("type");
				if (pos != -1 && adapter != null && adapter.getList() != null
						&& pos >= 0 && pos < adapter.getList().size()) {
					GetSetDelta temp = adapter.getList().get(pos);

					String strExch = temp.getExch();
	    			ESI_Master esi = new ESI_Master();

	    			StatMethod.action(esi.getExchID(strExch), esi.getSegID(strExch, "D"), temp.getSecID() + "", type, getActivity(), "Delta");

				}
			}
		}
	};

}
