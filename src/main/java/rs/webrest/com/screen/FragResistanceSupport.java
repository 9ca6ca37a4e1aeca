/*
 * Shows the securities that hit a chosen resistance, pivot or support level (R3 to S3), filtered
 * by exchange and sector, with a count for each level. init sets up the header buttons, column
 * headers, both spinners and the seven level tabs, then clicks the R3 tab. That click stores the
 * level through selectLevel and fetches rows through callGetData, while rnsCount fetches all seven
 * counts. Both requests are Volley POSTs on the application queue; a row response replaces list
 * and builds a new adapter, and header clicks reorder list in place. createLtpRequest, when run,
 * polls prices every three seconds on a single-thread scheduler that onPause shuts down, and a
 * receiver registered in onResume turns row actions into StatMethod.action calls.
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
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import rs.webrest.com.adapter.ILBA_ResistanceSupport;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.custom.ColHeads;
import rs.webrest.com.custom.OnClickInterface;
import rs.webrest.com.custom.SortArrayList;
import rs.webrest.com.getset.GetSetResistanceSupport;
import rs.webrest.com.getset.GetSetRnsCount;
import rs.webrest.com.getset.GetSetSort;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.getset.GetSetTL;
import rs.webrest.com.global.AppVar;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyRequestJsonArray;
import rs.webrest.com.global.VolleyRequestJsonObject;
import rs.webrest.com.utility.AppVarHandler;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.FBEvents;
import rs.webrest.com.utility.JsonReader;
import rs.webrest.com.utility.RequestHeader;

/**
 * Tab clicks arrive through onClick, pull-to-refresh through onRefresh, and column header taps
 * through onColClick.
 */
public class FragResistanceSupport extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
OnClickInterface{

	private String TAG = "screen.FragResitanceSupport";
	private ViewSwitcher viewSwitcher;
	private TextView tvLoad;
	private ListView listView ;
	private ArrayList<GetSetResistanceSupport> list;
	private ILBA_ResistanceSupport adapter;
	private Spinner spinnerSI, spExch;
	private ScheduledExecutorService tlThreadSvc;
	/**
	 * requestCodeSB is passed to RequestHeader for row requests and requestCodeCount for count
	 * requests. The level numbers 0 to 3 are sent as DayLevelIndicator. currLevel starts at 3 to
	 * match the R3 tab clicked first. segment starts at 1 and changes with the exchange spinner.
	 */
	private int requestCodeSB = 102, requestCodeCount=115, leve11 = 1, level2 = 2,
			level3 = 3, pivot = 0, currLevel = 3, tokenLookup =207, segment = 1, sectorCode;
	/**
	 * currentTypeFlag is "R", "S" or "P" and pairs with currLevel in every row request; ltpParams
	 * holds the two strings that FetchLtp hands to HttpFetch.postJsonUrl.
	 */
	private String currentTypeFlag = "R", ltpParams[];
	private SwipeRefreshLayout swipeView;
	private GetSetRnsCount getSetRnsCount;
	private LinearLayout[] tvLinear;
	private View[] viewArray;
	private TextView[] tvCount;
	private TextView currentSelectedTab;
	private AppVar appVar;
	private AppVar appObj;
	private AppVarHandler appVarHandler;
	/**
	 * Maps a sector display name to the code sent as SecIdxCode; the all-sector entry maps to -1,
	 * and the map is rebuilt on every exchange change.
	 */
	private HashMap<String, Integer> sectorIndexMap = new HashMap<>();
	/**
	 * Set in onPause so that onResume refetches rows only after a real pause; the first load comes
	 * from the tab click in init.
	 */
	private boolean isPaused = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Passing a null parent means the root view takes no layout params from container.
		return inflater.inflate(R.layout.resistancesupport, null);
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// The shared info button in the activity holds a listener that references this fragment,
		// so the listener is cleared when the view goes away.
		getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(null);
		getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.INVISIBLE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		((TextView)getActivity().findViewById(R.id.tvTitleMH)).setText(getString(R.string.res_support));
		FBEvents.stratScans(getActivity(), "Resistance&Support");
		init();
	}

	/**
	 * Order matters: initSpinner must set spExch and sectorCode before rnsCount and callGetData
	 * read them, and initTabs must fill tvLinear before performClick uses it.
	 */
	private void init(){
		if (getActivity() == null)
			return;
		getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.GONE);
		getActivity().findViewById(R.id.ivBackMH).setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);
		getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(new FragResistanceSupportHelpListener(this));
		getActivity().findViewById(R.id.ivBackMH).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		// Header taps come back to onColClick; column 4 is left with an empty label.
		ColHeads colHeads = new ColHeads(getActivity().findViewById(R.id.colHeadRS), -1,(OnClickInterface) this);
		colHeads.setHeaderText(2, getString(R.string.last));
		colHeads.setHeaderText(3, getString(R.string.exch));
		colHeads.setHeaderText(4, "");
		colHeads.setHeaderText(5, getString(R.string.per_change));
		colHeads.setRatio(2, 1, 1);
		appVarHandler = new AppVarHandler(getActivity());
		appObj = appVarHandler.readObject(StatVar.fileName);
		listView = (ListView) getActivity().findViewById(R.id.listViewRNS);
		swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_viewRS);
		if (swipeView != null) {
			int swipecolorPrimary = Color.parseColor("#ee8b0a");
			swipeView.setColorSchemeColors(swipecolorPrimary);
			swipeView.setOnRefreshListener(this);
		}

		initSpinner();
		// The first column header text view is reused to show the label of the active level, such
		// as R3.
		currentSelectedTab = (TextView) getActivity().findViewById(R.id.colHeadRS).findViewById(R.id.tvColumn1_CH);
		initTabs();
		// No tab is selected yet, so the isSelected guard in onClick passes; the click stores
		// level 3 with "R" and issues the first row request.
		tvLinear[0].performClick();
		// One count request covers all seven tabs, so it does not depend on the selected tab.
		rnsCount();

	}

	private void initTabs() {

		if (getActivity() == null) {
			return;
		}

		Activity activity = getActivity();

		// All three arrays use the order R3, R2, R1, P, S1, S2, S3; currentTab in onClick and the
		// count fill in callCount index them by that order.
		tvLinear = new LinearLayout[7];
		tvLinear[0] = (LinearLayout) activity.findViewById(R.id.llR3);
		tvLinear[1] = (LinearLayout) activity.findViewById(R.id.llR2);
		tvLinear[2] = (LinearLayout) activity.findViewById(R.id.llR1);
		tvLinear[3] = (LinearLayout) activity.findViewById(R.id.llP);
		tvLinear[4] = (LinearLayout) activity.findViewById(R.id.llS1);
		tvLinear[5] = (LinearLayout) activity.findViewById(R.id.llS2);
		tvLinear[6] = (LinearLayout) activity.findViewById(R.id.llS3);

		for (int i = 0; i < tvLinear.length; i++) {
			tvLinear[i].setOnClickListener(this);
		}

		tvCount = new TextView[7];
		tvCount[0] = (TextView) activity.findViewById(R.id.tvValR3);
		tvCount[1] = (TextView) activity.findViewById(R.id.tvValR2);
		tvCount[2] = (TextView) activity.findViewById(R.id.tvValR1);
		tvCount[3] = (TextView) activity.findViewById(R.id.tvValP);
		tvCount[4] = (TextView) activity.findViewById(R.id.tvValS1);
		tvCount[5] = (TextView) activity.findViewById(R.id.tvValS2);
		tvCount[6] = (TextView) activity.findViewById(R.id.tvValS3);

		viewArray = new View[7];
		viewArray[0] = activity.findViewById(R.id.viewR3);
		viewArray[1] = activity.findViewById(R.id.viewR2);
		viewArray[2] = activity.findViewById(R.id.viewR1);
		viewArray[3] = activity.findViewById(R.id.viewP);
		viewArray[4] = activity.findViewById(R.id.viewS1);
		viewArray[5] = activity.findViewById(R.id.viewS2);
		viewArray[6] = activity.findViewById(R.id.viewS3);
	}

	private void initSpinner(){

		if(getActivity()== null){
			return;
		}
		Activity activity = getActivity();
		spinnerSI = (Spinner) activity.findViewById(R.id.spSectorSH2);
		spExch = (Spinner) activity.findViewById(R.id.spExchSH2);

		// Index 0 is always the all-sectors entry with code -1, so a fresh sector list starts
		// unfiltered.
		ArrayList<String> SINameList = new ArrayList<String>();
		SINameList.add(getString(R.string.all_sector));
		sectorIndexMap.put(getString(R.string.all_sector), -1);

		appVar = new AppVarHandler(getActivity()).readObject(StatVar.fileName);
		// With no stored app data or no exchange list the method stops here, and both spinners are
		// left without adapters or listeners.
		if(appVar == null){
			return;
		}

		ArrayList<String> exchList = ((MyApplication)getActivity().getApplication()).getExchList();
		if(exchList == null || exchList.size() == 0){
			return;
		}
		// The exchange entries come from the string array resource; exchList only chooses which
		// exchange's sectors are loaded first.
		String[] array = activity.getResources().getStringArray(R.array.exchArrayA);
		ArrayAdapter<String>  adapter_state = new ArrayAdapter<String>(activity,R.layout.spinnertv_list, array);
		adapter_state.setDropDownViewResource(R.layout.splist);
		spExch.setAdapter(adapter_state);
		// The tag holds the last position handled, so a selection callback at the starting
		// position 0 is ignored.
		spExch.setTag(0);
		spExch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// the tag holds the last handled position
				if ((int) parent.getTag() == position){
					return;
				}
				String exchName = parent.getSelectedItem().toString();
				ESI_Master master = new ESI_Master();
				// The segment ID from ESI_Master is stored in the field that both request builders
				// write as Seg.
				segment = master.getSegID(exchName, "E");
				AppVarHandler appVarHandler = new AppVarHandler(getActivity());
				// The sector map and the name list are rebuilt from scratch for the newly chosen
				// exchange, with the all-sector entry first.
				sectorIndexMap.clear();
				ArrayList<String> SINameList = new ArrayList<String>();
				SINameList.add(getString(R.string.all_sector));
				sectorIndexMap.put(getString(R.string.all_sector), -1);

				HashMap<String, Integer> nseMap = ((MyApplication)getActivity().getApplication()).getHashMap(exchName);
				sectorIndexMap.putAll(nseMap);
				SINameList.addAll(((MyApplication)getActivity().getApplication()).getSINameList(exchName));

				ArrayAdapter<String>  adapter_state = new ArrayAdapter<String>(getActivity(),R.layout.spinnertv_list, SINameList);
				adapter_state.setDropDownViewResource(R.layout.splist);
				spinnerSI.setAdapter(adapter_state);
				// A tag of -1 matches no position, so the next sector callback, at position 0
				// under the new adapter, is handled and refreshes counts and rows for the new
				// exchange.
				spinnerSI.setTag(-1);
				parent.setTag(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		HashMap<String, Integer> nseMap = ((MyApplication)getActivity().getApplication()).getHashMap(exchList.get(0));
		sectorIndexMap.putAll(nseMap);
		SINameList.addAll(((MyApplication)getActivity().getApplication()).getSINameList(exchList.get(0)));
		// Index 0 is the all-sector entry, so sectorCode starts at -1.
		sectorCode = sectorIndexMap.get(SINameList.get(0));
		ArrayAdapter<String>  adapter_state2 = new ArrayAdapter<String>(activity,R.layout.spinnertv_list, SINameList);
		adapter_state2.setDropDownViewResource(R.layout.splist);
		spinnerSI.setAdapter(adapter_state2);
		// Tag 0 makes the sector listener skip a callback at the starting position, which avoids a
		// duplicate of the requests that init already makes.
		spinnerSI.setTag(0);
		if(SINameList.size() != 1) {
			spinnerSI.setSelection(0);
		}

		spinnerSI.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if ((int) parent.getTag() == position){
					return;
				}
				String sectorName = parent.getSelectedItem().toString();
				// The sector code is unboxed from the map, so the selected name must be a key in
				// sectorIndexMap.
				sectorCode = sectorIndexMap.get(sectorName);
				// Counts are refreshed as well as rows, because counts depend on the sector but
				// not on the tab.
				rnsCount();
				callGetData();
				parent.setTag(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	@Override
	public void onClick(View view){

		// Tapping the tab that is already active does nothing, so it sends no duplicate request.
		if(view.isSelected()){
			return;
		}

		// index of the tab in tvLinear / viewArray
		int currentTab = 0;

		switch(view.getId()) {

			case R.id.llP:
				currentTab = 3;
				currentSelectedTab.setText(getResources().getString(R.string.P_rupee));
				selectLevel(pivot, "P");
				break;

			case R.id.llR1:
				currentTab = 2;
				currentSelectedTab.setText(getResources().getString(R.string.R1_rupee));
				selectLevel(leve11, "R");
				break;

			case R.id.llR2:
				currentTab = 1;
				currentSelectedTab.setText(getResources().getString(R.string.R2_rupee));
				selectLevel(level2, "R");
				break;

			case R.id.llR3:
				currentTab = 0;
				currentSelectedTab.setText(getResources().getString(R.string.R3_rupee));
				selectLevel(level3, "R");
				break;

			case R.id.llS1:
				currentTab = 4;
				currentSelectedTab.setText(getResources().getString(R.string.S1_rupee));
				selectLevel(leve11, "S");
				break;

			case R.id.llS2:
				currentTab = 5;
				currentSelectedTab.setText(getResources().getString(R.string.S2_rupee));
				selectLevel(level2, "S");
				break;

			case R.id.llS3:
				currentTab = 6;
				currentSelectedTab.setText(getResources().getString(R.string.S3_rupee));
				selectLevel(level3, "S");
				break;

		}

		// Only the tapped tab stays selected and underlined in orange; every other slot is cleared
		// to transparent.
		for (int i = 0; i < tvLinear.length; i++) {
			if(i != currentTab) {
				tvLinear[i].setSelected(false);
				viewArray[i].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
			}
		}
		view.setSelected(true);
		viewArray[currentTab].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.orange1));
		// Rows are fetched for the level stored by selectLevel above and the current sector.
		callGetData();

	}

	@Override
	public void onRefresh() {
		// After one second the refresh spinner stops, and rows are refetched only while the
		// fragment is still attached and visible; counts are not refreshed here.
		swipeView.postDelayed(new Runnable() {
			@Override public void run() {
				swipeView.setRefreshing(false);
				if(getActivity() == null || !isVisible()){
					return;
				}
				callGetData();
				ColHeads colHeads = new ColHeads(getActivity().findViewById(R.id.colHeadRS), -1,(OnClickInterface) (FragResistanceSupport.this));

			}
		}, 1 * 1000);
	}

	@Override
	public void onColClick(int col, boolean isAsc) {

		// Column 0 sorts by symbol, 1 by the current level value and 2 by last price; isAsc true
		// maps to order 0. Other columns are ignored.
		switch(col){

			case 0:
				if(isAsc) {
					sortSym(0);
				}else{
					sortSym(1);
				}
				break;

			case 1:
				if(isAsc){
					second(0);
				}else{
					second(1);
				}
				break;

			case 2:

				if(isAsc){
					sortLast(0);
				}else{
					sortLast(1);
				}
				break;

		}

	}

	/**
	 * Each row's name is paired with its original index and sorted with SortArrayList; the list is
	 * then rebuilt by those indexes. For example, names B, A, C with indexes 0, 1, 2 come back as
	 * 1, 0, 2 when ascending, giving A, B, C.
	 */
	private void sortSym(int order){

		if(list == null){
			return;
		}

		SortArrayList sortList= new SortArrayList();

		for(int i = 0; i < list.size(); i++){

			GetSetResistanceSupport gsrs = list.get(i);
			GetSetSort gssort = new GetSetSort();
			gssort.setName(gsrs.getSymbolName());
			gssort.setIndex(i);
			sortList.add(gssort);
		}

		if(order == 0) {

			sortList = sortList.sort(0, true);

		}else if(order == 1){

			sortList = sortList.sort(0, false);
		}

		ArrayList<GetSetResistanceSupport> sortedList = new ArrayList<>();

		for(int i = 0; i < sortList.size(); i++){
			int index = sortList.get(i).getIndex();
			GetSetResistanceSupport gssort = list.get(index);
			sortedList.add(gssort);
		}
		// Clearing and refilling keeps the same list instance that the adapter was built on.
		list.clear();
		list.addAll(sortedList);
		notifyAdapter();

	}

	/**
	 * Works like sortSym, but the key is each row's getCurrLevel value, sorted with type 1 (the
	 * type paired with setdValue).
	 */
	private void second(int order) {

		if(list == null){
			return;
		}

		SortArrayList sortList= new SortArrayList();

		for(int i = 0; i < list.size(); i++){

			GetSetResistanceSupport gsrs = list.get(i);
			GetSetSort gssort = new GetSetSort();
			gssort.setdValue(gsrs.getCurrLevel());
			gssort.setIndex(i);
			sortList.add(gssort);
		}

		if(order == 0){

			sortList = sortList.sort(1, true);

		}else if(order ==1){
			sortList = sortList.sort(1, false);

		}

		ArrayList<GetSetResistanceSupport> sortedList = new ArrayList<GetSetResistanceSupport>();

		for(int i = 0; i < sortList.size(); i++){
			int index = sortList.get(i).getIndex();
			GetSetResistanceSupport gssort = list.get(index);
			sortedList.add(gssort);
		}

		list.clear();
		list.addAll(sortedList);
		notifyAdapter();
	}

	private void sortLast(int order){

		if(list == null){
			return;
		}

		SortArrayList sortList= new SortArrayList();
		for(int i = 0; i < list.size(); i++){
			GetSetResistanceSupport gsrs = list.get(i);
			GetSetSort gssort = new GetSetSort();
			// Each LTP string must parse as a double for this sort to finish.
			gssort.setdValue(Double.parseDouble(gsrs.getLTP()));
			gssort.setIndex(i);
			sortList.add(gssort);
		}

		if(order == 0) {

			sortList = sortList.sort(1, true);

		}else if(order ==1){
			sortList = sortList.sort(1, false);
		}

		ArrayList<GetSetResistanceSupport> sortedList = new ArrayList<GetSetResistanceSupport>();

		for(int i = 0; i < sortList.size(); i++){
			int index = sortList.get(i).getIndex();
			GetSetResistanceSupport gssort = list.get(index);
			sortedList.add(gssort);
		}
		list.clear();
		list.addAll(sortedList);
		notifyAdapter();

	}

	/**
	 * Builds the adapter the first time; after that it hands the reordered list to datasetChange.
	 */
	private void notifyAdapter(){
		if(adapter == null){
			adapter = new ILBA_ResistanceSupport(getActivity(), list, listView);
			listView.setAdapter(adapter);

		}else {
			adapter.datasetChange(list);

		}

	}

	/**
	 * For example, level 3, "R", sector -1 and segment 1 give
	 * {"DayLevelIndicator":3,"SecIdxCode":-1,"Seg":1,"TypeFlag":"R"}. A JSONException is reported,
	 * and whatever was put before it is still returned.
	 */
	private String createRNSlevelBreach(int DayLevelIndicator, String TypeFlag, int sectorCode){

		JSONObject object = new JSONObject();
		try {
			object.put("DayLevelIndicator",DayLevelIndicator);
			object.put("SecIdxCode",sectorCode);
			object.put("Seg",segment);
			object.put("TypeFlag",TypeFlag);
		} catch (JSONException e) {
			StatMethod.sendCrashlytics(e);
		}
		return object.toString();

	}

	/**
	 * Carries no level or type flag, because one response fills the counts for all seven tabs.
	 */
	private String createRnsCount(int sectorCode, int Exch){

		JSONObject object = new JSONObject();
		try {
			object.put("Exch",Exch);
			object.put("SecIdxCode",sectorCode);
			object.put("Seg",segment);
		} catch (JSONException e) {
			StatMethod.sendCrashlytics(e);
		}
		return object.toString();

	}

	/**
	 * Only records the choice; the request that uses it is made by callGetData in onClick.
	 */
	private void selectLevel(int level, String TypeFlag){

		currLevel = level;
		currentTypeFlag = TypeFlag;

	}


	/**
	 * Collects each row's SecID, builds the poll parameters, and replaces any running scheduler so
	 * that only one poller exists. The poller runs at once and then 3 seconds after each run ends.
	 * Any exception, such as one from a null list, is reported and stops the setup.
	 */
	private void createLtpRequest(){

		try {

			String selectedItem = spExch.getSelectedItem().toString();
			ESI_Master master = new ESI_Master();
			int Exch = master.getExchID(selectedItem);
			int Seg = master.getSegID(selectedItem,"E");

			JSONArray array = new JSONArray();
			for(int i = 0; i < list.size(); i++){

				GetSetResistanceSupport rns = list.get(i);
				array.put(rns.getSecID());
			}

			ltpParams  = StatMethod.fetchTlParams(Exch, Seg, array);
			boolean NSE =false;

			if(selectedItem.equals("NSE")){
				NSE = true;
			}
			FetchLtp fetchLtp = new FetchLtp(ltpParams, NSE);

			if ((tlThreadSvc !=null) && !tlThreadSvc.isShutdown())
				tlThreadSvc.shutdownNow();

			tlThreadSvc = Executors.newSingleThreadScheduledExecutor();
			tlThreadSvc.scheduleWithFixedDelay(fetchLtp,0, 3,TimeUnit.SECONDS);

		}catch (Exception e){
			StatMethod.sendCrashlytics(e);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		this.isPaused = true;
		try {
			// The empty catch covers the case where no poller was ever started and tlThreadSvc is
			// null.
			tlThreadSvc.shutdownNow();
			tlThreadSvc = null;
		} catch (Exception e) {
		}
		// Paired with regReceiver in onResume, so the receiver is live only while the fragment is
		// resumed.
		unRegReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();
		appVarHandler = new AppVarHandler(getActivity());

		if(appObj == null) {
			appObj = appVarHandler.readObject(StatVar.fileName);
		}
		if(this.isPaused) {
			isPaused = false;
			callGetData();
		}
		regReceiver();

	}

	/**
	 * The scheduler calls run directly, so the network call happens on the scheduler thread and
	 * only the list update is posted to the UI thread. A null or empty response skips that tick.
	 */
	private class FetchLtp extends  Thread {

		String[] params;
		String response;
		boolean isNSE = false;

		public FetchLtp(String[]requestParams, boolean isNSE){
			this.params = requestParams;
			this.isNSE = isNSE;
		}

		@Override
		public void run() {
			super.run();

			HttpFetch  fetch = new HttpFetch();
			response = fetch.postJsonUrl(params[0],params[1]);
			if (response == null || response.equals(""))
				return;

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					JsonReader reader = new JsonReader();
					HashMap<String, GetSetTL> tlHashMap = reader.readTl(response,"E");
					if(tlHashMap==null || tlHashMap.size()==0){
						return;
					}
					// Price entries are matched to rows by SecID as a string key, and the price
					// and percent change are updated in place; rows with no entry keep their old
					// values.
					for (int i=0; i<list.size(); i++) {
						GetSetResistanceSupport rns = list.get(i);
						GetSetTL getSetTL = tlHashMap.get("" + rns.getSecID());
						if(getSetTL!=null){
							rns.setLTP(getSetTL.getLtp());
							rns.setPer_change(Double.parseDouble(getSetTL.getPercChng()));
							list.set(i,rns);
						}
					}
					adapter.notifyDataSetChanged();
				}
			});
		}

	}

	private void regReceiver(){
		try {
			// Listens for the "ResistanceSupport" action; the receiver is registered through
			// StatMethod.registerAppReceiver.
			StatMethod.registerAppReceiver(getActivity(), ResistanceSupport, new IntentFilter("ResistanceSupport"));
		} catch (Exception e) {
			StatMethod.sendCrashlytics(e);
		}
	}

	private void unRegReceiver(){
		try {
			getActivity().unregisterReceiver(ResistanceSupport);
		}catch(Exception e){
			StatMethod.sendCrashlytics(e);
		}
	}

	/**
	 * The "pos" extra indexes the adapter's current list, and "type" is passed to
	 * StatMethod.action unchanged. A missing position (-1) or an out-of-range position is ignored,
	 * for example when a broadcast arrives after the list was replaced.
	 */
	BroadcastReceiver ResistanceSupport = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equalsIgnoreCase("ResistanceSupport")) {
				int position = intent.getIntExtra("pos",-1);
				String type = intent.getStringExtra("type");
				if(position != -1) {
					if(adapter == null || adapter.getList() == null || position < 0 || position >= adapter.getList().size()) {
						return;
					}
					GetSetResistanceSupport getSetResistanceSupport = adapter.getList().get(position);
					String nseCode = getSetResistanceSupport.getExcgId();
					ESI_Master master = new ESI_Master();
					// Exchange and segment IDs come from the row's own exchange, not from the
					// spinner.
					int exchCode = master.getExchID(nseCode);
					int segID = master.getSegID(nseCode,"E");
					StatMethod.action(exchCode, segID, getSetResistanceSupport.getSecID()+ "" , type, getActivity(), "Resistance&Support");

				}
			}
		}
	};

	private void showMyDialog(String msg){
		new StatUI(getActivity()).createOneBtnDialog(true, msg).show();
	}

	private void callGetData(){
		// Element 0 of the result is passed as the header body and element 1 as the URL.
		String requestCodeAndBody[] = new RequestHeader().createRequestHeader(requestCodeSB,createRNSlevelBreach(currLevel, currentTypeFlag, sectorCode), Url.getUrlGetData());
		callResSupport(requestCodeAndBody[0], requestCodeAndBody[1]);
	}

	private void callResSupport(String headerBody, String url){
		final Activity activity = getActivity();
		viewSwitcher = (ViewSwitcher) activity.findViewById(R.id.viewSwitchRNS);
		tvLoad = (TextView) activity.findViewById(R.id.tvLoadRNS);
		tvLoad.setText(getString(R.string.stdLoad));
		// Child 0 is the loading and no-data text and child 1 is the list; the loading text shows
		// until a response arrives.
		viewSwitcher.setDisplayedChild(0);

			VolleyRequestJsonArray request = new VolleyRequestJsonArray(Request.Method.POST, headerBody, url,
					new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(JSONArray array) {
							if (getActivity() == null)
								return;

							if (!isVisible())
								return;

			final FragmentActivity activity = getActivity();
			// An empty JSON array still passes this check and is handled by the size check on the
			// parsed list below.
			if (array != null && !array.toString().equals("")){

				JsonReader reader = new JsonReader();
				list = reader.fetchResistanceSupport(array.toString(), currLevel);
				if(list == null || list.size() == 0){

					String NO_DATA = getString(R.string.rns_no_data);
					// The no-data suffix is built from the level and flag; for example, level 2
					// with "S" gives "S2 level", and level 0 gives "Pivot level".
					switch(currLevel){
						case 0:
							NO_DATA += " " + "Pivot level";
							break;
						case 1:
							NO_DATA += " "+ currentTypeFlag + "1 level";
							break;
						case 2:
							NO_DATA += " " + currentTypeFlag + "2 level";
							break;
						case 3:
							NO_DATA += " " + currentTypeFlag + "3 level";;
							break;
					}
					tvLoad.setText(NO_DATA);
					viewSwitcher.setDisplayedChild(0);
					return;
				}
						// Rows whose key is in the saved favourites map are starred; appVar is the
						// object read in initSpinner.
						LinkedHashMap<String, GetSetSymbol> favMap = appVar == null ? null : appVar.favMap;
						if(favMap!=null && favMap.size() !=0){

							for(int i=0;i < list.size(); i++) {
								GetSetResistanceSupport res = list.get(i);
								if(favMap.containsKey(res.getKey())){
									res.setStar(true);
									list.set(i, res);
								}
							}
						}

						// A new adapter is built for each response, so any earlier sort order is
						// dropped.
						adapter = new ILBA_ResistanceSupport(activity, list,listView);
						listView.setAdapter(adapter);
						viewSwitcher.setDisplayedChild(1);

					}else{
						String NO_DATA = getString(R.string.rns_no_data);
						switch(currLevel){
							case 0:
								NO_DATA += " " + "Pivot level";
								break;
							case 1:
								NO_DATA += " "+ currentTypeFlag + "1 level";
								break;
							case 2:
								NO_DATA += " " + currentTypeFlag + "2 level";
								break;
							case 3:
								NO_DATA += " " + currentTypeFlag + "3 level";;
								break;
						}
						tvLoad.setText(NO_DATA);
						viewSwitcher.setDisplayedChild(0);
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (getActivity() == null)
						return;
					// Uses the activity captured when the request was made.
					viewSwitcher = (ViewSwitcher) activity.findViewById(R.id.viewSwitchRNS);
					tvLoad = (TextView) activity.findViewById(R.id.tvLoadRNS);
					String NO_DATA = getString(R.string.rns_no_data);
					switch(currLevel){
						case 0:
							NO_DATA += " " + "Pivot level";
							break;
						case 1:
							NO_DATA += " "+ currentTypeFlag + "1 level";
							break;
						case 2:
							NO_DATA += " " + currentTypeFlag + "2 level";
							break;
						case 3:
							NO_DATA += " " + currentTypeFlag + "3 level";;
							break;
					}
					tvLoad.setText(NO_DATA);
					viewSwitcher.setDisplayedChild(0);
				}
			});
			addToRequestQueue(request);

		}

	private void addToRequestQueue(Request request) {
		// The Volley tag lets all requests that carry it be cancelled as a group.
		request.setTag("DashBoard");
		((MyApplication) getActivity().getApplication()).getQueue().add(request);
	}

	private void rnsCount(){

		int Exch;
		// Spinner position 0 sends Exch 1 and any other position sends Exch 2.
		if(spExch.getSelectedItemPosition() == 0){
			Exch = 1;
		}else {
			Exch = 2;
		}

		String requestCodeAndBodyCount[] = new RequestHeader().createRequestHeader(requestCodeCount,createRnsCount(sectorCode, Exch), Url.getUrlGetData());
		callCount(requestCodeAndBodyCount[0], requestCodeAndBodyCount[1]);

	}

	private void callCount(String header, String url){

		VolleyRequestJsonObject request2 = new VolleyRequestJsonObject(Request.Method.POST, header, url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject object) {
						if (getActivity() == null)
							return;

						if (!isVisible())
							return;

						JsonReader jsonReader = new JsonReader();
						// Counts are written in the tab order R3 to S3; a failed request leaves
						// the previous count text in place.
						getSetRnsCount = jsonReader.fetchRnsCount(object.toString());
						int r1Count = getSetRnsCount.getR1Count();
						int r2Count = getSetRnsCount.getR2Count();
						int r3Count = getSetRnsCount.getR3Count();
						int pivCount = getSetRnsCount.getPivotCount();
						int s1Count = getSetRnsCount.getS1Count();
						int s2Count = getSetRnsCount.getS2Count();
						int s3Count = getSetRnsCount.getS3Count();

						tvCount[0].setText(""+r3Count);
						tvCount[1].setText(""+r2Count);
						tvCount[2].setText(""+r1Count);
						tvCount[3].setText(""+pivCount);
						tvCount[4].setText(""+s1Count);
						tvCount[5].setText(""+s2Count);
						tvCount[6].setText(""+s3Count);

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		addToRequestQueue(request2);
	}

	/**
	 * Runs the row fetch as an AsyncTask. params[0] and params[1] go to HttpFetch.postJsonUrl, and
	 * a non-empty parsed list builds a new adapter with favourites starred. Every other outcome
	 * shows the no-data text for the current level.
	 */
	public class GetData extends AsyncTask<String, Void, String>{

		String response;
		TextView tvLoad;
		ViewSwitcher viewSwitcher;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if(getActivity() == null)
				return;

			Activity activity = getActivity();
			viewSwitcher = (ViewSwitcher) activity.findViewById(R.id.viewSwitchRNS);
			tvLoad = (TextView) activity.findViewById(R.id.tvLoadRNS);
			tvLoad.setText(getString(R.string.stdLoad));
			viewSwitcher.setDisplayedChild(0);
		}

		@Override
		protected String doInBackground(String... params) {
			HttpFetch fetch = new HttpFetch();
			response = fetch.postJsonUrl(params[0],params[1]);

			return response;
		}

		@Override
		protected void onPostExecute(String string) {
			super.onPostExecute(string);

			if(getActivity() == null)
				return;

			if (!isVisible())
				return;

			FragmentActivity activity = getActivity();
			if (string != null && !string.equals("")){

				JsonReader reader = new JsonReader();
				list = reader.fetchResistanceSupport(string, currLevel);
				if(list != null && list.size() != 0){

					LinkedHashMap<String, GetSetSymbol> favMap = appVar.favMap;
					if(favMap!=null && favMap.size() !=0){

						for(int i=0;i < list.size(); i++) {
							GetSetResistanceSupport res = list.get(i);
							if(favMap.containsKey(res.getKey())){
								res.setStar(true);
								list.set(i, res);
							}
						}
					}

					adapter = new ILBA_ResistanceSupport(activity, list,listView);
					listView.setAdapter(adapter);
					viewSwitcher.setDisplayedChild(1);
					return;
				}
			}

			String NO_DATA = getString(R.string.rns_no_data);
			switch(currLevel){
				case 0:
					NO_DATA += " " + "Pivot level";
					break;
				case 1:
					NO_DATA += " "+ currentTypeFlag + "1 level";
					break;
				case 2:
					NO_DATA += " " + currentTypeFlag + "2 level";
					break;
				case 3:
					NO_DATA += " " + currentTypeFlag + "3 level";
					break;
			}
			tvLoad.setText(NO_DATA);
			viewSwitcher.setDisplayedChild(0);
		}
	}

	/**
	 * Runs the count fetch as an AsyncTask and writes the seven counts into tvCount in the same
	 * R3-to-S3 order as callCount.
	 */
	public class GetCount extends AsyncTask<String, Void, String>{
		String response;

		@Override
		protected String doInBackground(String... params) {
			HttpFetch fetch = new HttpFetch();
			response = fetch.postJsonUrl(params[0],params[1]);

			return response;
		}

		@Override
		protected void onPostExecute(String string) {
			super.onPostExecute(string);


			if(getActivity() == null)
				return;

			if (!isVisible())
				return;

			JsonReader jsonReader = new JsonReader();
			getSetRnsCount = jsonReader.fetchRnsCount(string);
			int r1Count = getSetRnsCount.getR1Count();
			int r2Count = getSetRnsCount.getR2Count();
			int r3Count = getSetRnsCount.getR3Count();
			int pivCount = getSetRnsCount.getPivotCount();
			int s1Count = getSetRnsCount.getS1Count();
			int s2Count = getSetRnsCount.getS2Count();
			int s3Count = getSetRnsCount.getS3Count();

			tvCount[0].setText(""+r3Count);
			tvCount[1].setText(""+r2Count);
			tvCount[2].setText(""+r1Count);
			tvCount[3].setText(""+pivCount);
			tvCount[4].setText(""+s1Count);
			tvCount[5].setText(""+s2Count);
			tvCount[6].setText(""+s3Count);

		}
	}

}
