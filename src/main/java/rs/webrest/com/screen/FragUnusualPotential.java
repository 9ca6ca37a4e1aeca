/*
 * Shows a two-tab stock screen: each tab posts a JSON filter (sector code, indicator, segment,
 * type flag) through Volley and fills a ListView with the parsed rows, starring any row whose key
 * is in the saved favourites map. Which tab is active is held in isFirstTab, and every handler
 * reads it to choose the list, adapter, fetch and sort path. The tab rows, a two-page ViewPager,
 * the exchange, sector and indicator spinners, pull-to-refresh and the column headers all lead
 * back to callGetDataUV, callGetDataPV or an in-place reorder of the current list. Optional
 * single-thread executors poll live prices every three seconds and merge price, percent change and
 * volume into the rows on the UI thread. onPause stops these pollers and unregisters the
 * row-action receiver; onResume registers it again and refetches the tab that was showing.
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

import rs.webrest.com.adapter.ILBA_PotentialVolume;
import rs.webrest.com.adapter.ILBA_UnusualVolume;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.custom.ColHeads;
import rs.webrest.com.custom.OnClickInterface;
import rs.webrest.com.custom.SortArrayList;
import rs.webrest.com.getset.GetSetPotentialVolume;
import rs.webrest.com.getset.GetSetSort;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.getset.GetSetTL;
import rs.webrest.com.getset.GetSetUnusualVolume;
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

public class FragUnusualPotential extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener, OnClickInterface
{

	/**
	 * Log tag used when stopping the price pollers in onPause fails.
	 */
	private String TAG = "screen.FragVolume";
	private ListView listView;
	private ViewSwitcher viewSwitch;
	private TextView tvLoad;
	private SwipeRefreshLayout swipeView;
	/**
	 * Request codes handed to RequestHeader: 106 builds the first tab's request and 107 builds the
	 * second tab's.
	 */
	private int requestCodeUV = 106, requestCodePV = 107;
	private Spinner spinSectors, spinIndicator, spExch;
	/**
	 * Maps each sector name shown in the sector spinner to the code sent as SecIdxCode; the "all
	 * sectors" entry maps to -1. It is rebuilt whenever the exchange changes.
	 */
	private HashMap<String, Integer> sectorIndexMap = new HashMap<>();
	/**
	 * Filter values read by createUnusualVolume. sectorCode -1 means all sectors, indicator 5
	 * matches indicator spinner position 0, and segment stays 1 until an exchange is picked.
	 */
	private int sectorCode = -1, indicator = 5, segment = 1;
	/**
	 * Sent as the TypeFlag field of every list request.
	 */
	private String TypeFlag = "0";
	private RelativeLayout rlUV, rlPV;
	private ArrayList<GetSetUnusualVolume> listUV;
	private ArrayList<GetSetPotentialVolume> listPV;
	private ILBA_UnusualVolume adapterUV;
	private ILBA_PotentialVolume adapterPV;
	/**
	 * isFirstTab is true while the first tab is shown. isPaused records that onPause ran, so that
	 * onResume knows to refetch.
	 */
	private boolean isFirstTab = false, isPaused = false;
	private ViewPager pager;
	/**
	 * Url and body pairs from StatMethod.fetchTlParams for the live-price pollers; index 0 is
	 * posted to as the url and index 1 as the body.
	 */
	private String[] ltpParamsUV, ltpParamsPV;
	/**
	 * One scheduled executor per tab. Each is replaced before a new poller starts and is shut down
	 * in onPause.
	 */
	private ScheduledExecutorService tlThreadSvcUV, tlThreadSvcPV;
	private AppVarHandler appVarHandler;
	/**
	 * appVar is read only to decide whether initSpinner continues. appObj supplies favMap for
	 * starring rows.
	 */
	private AppVar appVar, appObj;
	TextView tvUV, tvPV;
	private CustomAdapter iAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// The layout is inflated without a parent, so the root's layout params are not taken from
		// the container.
		return inflater.inflate(R.layout.unusual_volume, null);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The info icon belongs to the host activity and outlives this view. Clearing its listener
		// drops the helper that holds this fragment, and the icon is hidden again.
		getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(null);
		getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.INVISIBLE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		TextView tvT = (TextView) getActivity().findViewById(R.id.tvTitleMH);
		tvT.setText(getString(R.string.volume_shocker));
		FBEvents.stratScans(getActivity(), "VolumeShocker");
		// Must be false before init, because init ends with rlUV.performClick and the first tab's
		// handler returns at once when isFirstTab is already true.
		isFirstTab = false;
		init();
	}

	private void init()
	{
		// Builds the column header with this fragment as its OnClickInterface, so header clicks
		// arrive in onColClick.
		ColHeads chHead = new ColHeads(
				getActivity().findViewById(R.id.colHeadUV), -1, this);
		chHead.setHeaderText(1, "Avg Vol");
		chHead.setHeaderText(2, getString(R.string.last));
		chHead.setHeaderText(3, "Volume");
		chHead.setHeaderText(4, "% Above");
		chHead.setHeaderText(5, "% Chng");
		chHead.setRatio(5f, 2.5f, 2.5f);

		rlUV = (RelativeLayout) getActivity().findViewById(R.id.rlUV);
		rlPV = (RelativeLayout) getActivity().findViewById(R.id.rlPV);
		appVarHandler = new AppVarHandler(getActivity());
		appObj = appVarHandler.readObject(StatVar.fileName);
		tvUV = (TextView) getActivity().findViewById(R.id.tvUV);
		tvPV = (TextView) getActivity().findViewById(R.id.tvPV);
		getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.GONE);
		getActivity().findViewById(R.id.ivBackMH).setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);
		// The icon is made GONE above and only gets a listener here, so it stays hidden until
		// something else shows it.
		getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(new FragUnusualPotentialHelpListener(this));
		pager = (ViewPager) getActivity().findViewById(R.id.pagerUV);
		iAdapter = new CustomAdapter(getActivity());
		PageSelector pageSelector = new PageSelector();
		pager.addOnPageChangeListener(pageSelector);
		// Each page selection calls onTabClick, which clicks the matching tab row. Swiping the
		// pager and tapping a tab therefore run the same code.
		pager.setAdapter(iAdapter);

		// Must run before the tab click at the end of init, because the tab handlers change the
		// visibility of spinIndicator.
		initSpinner();

		/* Click on Back (Arrow) Button */
		getActivity().findViewById(R.id.ivBackMH).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				getActivity().onBackPressed();
			}
		});

		rlUV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{

				// Guard against re-entry. setCurrentItem below can fire onPageSelected, which
				// clicks this row again, and the flag already set to true turns that second click
				// into a no-op.
				if (isFirstTab) return;

				// Set before setCurrentItem so that a re-entrant click from the pager returns at
				// the guard instead of fetching twice.
				isFirstTab = true;
				getActivity().findViewById(R.id.viewUV).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.orange1));
				getActivity().findViewById(R.id.viewPV).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
				// The indicator spinner only filters the first tab; the second tab hides it and
				// always sends indicator 1.
				spinIndicator.setVisibility(View.VISIBLE);
				pager.setCurrentItem(0);
				tvUV.setSelected(true);
				tvPV.setSelected(false);
				callGetDataUV();
			}
		});

		rlPV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{

				// Mirror of the first tab's guard. The second tab only acts when switching away
				// from the first tab, so a repeat click or a re-entry from the pager does nothing.
				if (!isFirstTab) return;

				isFirstTab = false;
				// isFirstTab is already false here, so if the pager calls back through
				// onTabClick(1), the click returns at the guard.
				pager.setCurrentItem(1);
				getActivity().findViewById(R.id.viewUV).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
				getActivity().findViewById(R.id.viewPV).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.orange));
				spinIndicator.setVisibility(View.GONE);
				tvUV.setSelected(false);
				tvPV.setSelected(true);
				callGetDataPV();
			}
		});

		// Opens the screen on the first tab. This starts the first list request and colours the
		// tab indicators.
		rlUV.performClick();
	}

	private void initSpinner()
	{
		Activity activity = getActivity();
		// The fragment may be detached, in which case none of the spinners are set up.
		if (activity == null) return;

		spinSectors = (Spinner) activity.findViewById(R.id.spSectorSH3);
		spinIndicator = (Spinner) activity.findViewById(R.id.spIndicatorSH3);
		spExch = (Spinner) activity.findViewById(R.id.spExchSH3);
		appVar = new AppVarHandler(activity).readObject(StatVar.fileName);
		// The spinner fields are assigned above, so spinIndicator is usable by the tab handlers
		// even when this early return leaves the spinners without adapters.
		if (appVar == null) return;

		ArrayList<String> exchList = ((MyApplication) getActivity()
				.getApplication()).getExchList();
		ArrayList<String> arrSectors = new ArrayList<>();

		arrSectors.add(getString(R.string.all_sector));
		// The "all sectors" entry is placed first with code -1. Sectors of the application's first
		// exchange are then added from its name map and name list.
		sectorIndexMap.put(getString(R.string.all_sector), -1);
		HashMap<String, Integer> hashMap = ((MyApplication) getActivity()
				.getApplication()).getHashMap(exchList.get(0));
		sectorIndexMap.putAll(hashMap);
		arrSectors.addAll(((MyApplication) getActivity().getApplication())
				.getSINameList(exchList.get(0)));

		// The exchange spinner lists exactly the resource array; ESI_Master turns the chosen text
		// into exchange and segment ids.
		String[] exchArray = activity.getResources().getStringArray(
				R.array.exchArrayA);

		ArrayAdapter<String> adapterExch = new ArrayAdapter<String>(activity,
				R.layout.spinnertv_list, exchArray);
		adapterExch.setDropDownViewResource(R.layout.splist);
		spExch.setAdapter(adapterExch);
		// The tag holds the last position that was handled. Starting at 0 makes the callback for
		// the initial position 0 return early instead of reloading the sectors.
		spExch.setTag(0);
		spExch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{

				// Example: the tag is 0 and the user picks position 1. The values differ, so the
				// sectors are rebuilt and the tag becomes 1, and a later callback for position 1
				// is then ignored.
				if ((int) arg0.getTag() == arg2) return;

				String exch = arg0.getSelectedItem().toString().trim();
				ESI_Master esiMaster = new ESI_Master();
				// The segment id for the chosen exchange with the "E" type becomes the Seg field
				// of every later list request.
				segment = esiMaster.getSegID(exch, "E");

				new AppVarHandler(getActivity());

				// A fresh map, so that sector names from the previous exchange can no longer
				// resolve to a code.
				sectorIndexMap = new HashMap<>();

				ArrayList<String> arrSector = new ArrayList<>();
				arrSector.add(getString(R.string.all_sector));
				sectorIndexMap.put(getString(R.string.all_sector), -1);
				HashMap<String, Integer> hashMap = ((MyApplication) getActivity().getApplication()).getHashMap(exch);
				sectorIndexMap.putAll(hashMap);
				arrSector.addAll(((MyApplication) getActivity().getApplication()).getSINameList(exch));
				ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinnertv_list, arrSector);
				adapter.setDropDownViewResource(R.layout.splist);
				spinSectors.setAdapter(adapter);
				// Tag -1 cannot equal any position. The new adapter's selection of position 0
				// therefore passes the sector guard and refetches with the all-sectors code.
				spinSectors.setTag(-1);

				arg0.setTag(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});

		ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.spinnertv_list, arrSectors);
		adapter.setDropDownViewResource(R.layout.splist);
		spinSectors.setAdapter(adapter);
		// Tag 0 makes the first selection callback for position 0 a no-op, so loading the sectors
		// does not start a second request next to the one from the tab click.
		spinSectors.setTag(0);
		// Selection is only set explicitly when sectors exist beyond the "all sectors" entry.
		if (arrSectors.size() != 1)
		{
			spinSectors.setSelection(0);
		}

		ArrayAdapter<CharSequence> adapterAll = ArrayAdapter
				.createFromResource(activity, R.array.unusualIndicators,
						R.layout.spinnertv_list);
		adapterAll.setDropDownViewResource(R.layout.splist);
		spinIndicator.setAdapter(adapterAll);

		spinSectors
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> arg0, View view, int pos, long arg3)
					{

						// Same position-tag guard as the exchange spinner: only a change of
						// position refetches.
						if ((int) arg0.getTag() == pos) return;

						String thisName = arg0.getSelectedItem().toString();
						// The spinner text is looked up in sectorIndexMap; the all-sectors entry
						// gives -1.
						sectorCode = sectorIndexMap.get(thisName);
						// A sector change reloads whichever tab is active, and both tabs share
						// sectorCode.
						if (isFirstTab)
						{
							callGetDataUV();
						} else
						{
							callGetDataPV();
						}

						// Recorded only after the fetch, so this position is treated as handled.
						arg0.setTag(pos);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0)
					{
					}
				});

		spinIndicator
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> arg0, View view, int pos, long arg3)
					{
						// Position 0 sends indicator 5 and position 1 sends 22. Any other position
						// keeps the previous value, and the first-tab request is still sent.
						if (pos == 0)
							indicator = 5;
						else if (pos == 1) indicator = 22;
						// This listener has no tag guard, so every selection callback, including
						// the initial one, starts a first-tab fetch.
						callGetDataUV();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0)
					{
					}
				});
	}

	/* OnClickInterface for chHead */
	@Override
	public void onColClick(int colNo, boolean isASC)
	{
		// Columns 0 to 2 sort by symbol, average volume and last price, ascending when isASC is
		// true. Any other column number does nothing.
		switch (colNo)
		{
			case 0: //sort on scripName
				if (isASC)
				{
					sortSym(0);
				} else
				{
					sortSym(1);
				}
				break;

			case 1: //sort on avgVol
				if (isASC)
				{
					sortAvgVol(0);
				} else
				{
					sortAvgVol(1);
				}
				break;

			case 2: //sort on LTP
				if (isASC)
				{
					sortLast(0);
				} else
				{
					sortLast(1);
				}
				break;
		}
	}

	/* Sort Symbol ASC and DESC */
	private void sortSym(int i)
	{
		// Sorts the active tab's list by symbol. Each row becomes a GetSetSort holding its name
		// and original index, SortArrayList sorts on field 0, and the rows are then taken from the
		// old list in the sorted index order.
		SortArrayList sortList;
		int sortId;
		if (isFirstTab)
		{
			if (listUV != null)
			{
				sortList = new SortArrayList();
				// Example: symbols [C, A, B] give entries (C,0), (A,1), (B,2). An ascending sort
				// yields indices 1, 2, 0, and the rebuilt list is [A, B, C].
				for (int count = 0; count < listUV.size(); count++)
				{

					GetSetUnusualVolume tmpList = listUV.get(count);

					GetSetSort sort = new GetSetSort();
					sort.setName(tmpList.getSymbol());
					sort.setIndex(count);
					sortList.add(sort);
				}

				// Only 0 (ascending) and 1 (descending) sort. Any other value leaves the entries
				// in their original order.
				if (i == 0)
				{
					sortList = sortList.sort(0, true);
				} else if (i == 1)
				{
					sortList = sortList.sort(0, false);
				}

				// The sorted rows go into a temporary list first, because listUV is still being
				// read by index while they are copied.
				ArrayList<GetSetUnusualVolume> tmpList = new ArrayList<>();
				for (int count = 0; count < sortList.size(); count++)
				{
					GetSetSort sort = sortList.get(count);
					sortId = sort.getIndex();
					tmpList.add(listUV.get(sortId));
				}

				// The same list object is cleared and refilled, so the live-price pollers, which
				// read listUV, keep seeing every row in its new order.
				listUV.clear();
				listUV.addAll(tmpList);
				notifyAdapter();
			}
		} else
		{
			if (listPV != null)
			{
				sortList = new SortArrayList();
				for (int count = 0; count < listPV.size(); count++)
				{

					GetSetPotentialVolume tmpList = listPV.get(count);

					GetSetSort sort = new GetSetSort();
					sort.setName(tmpList.getSymbol());
					sort.setIndex(count);
					sortList.add(sort);
				}
				if (i == 0)
				{
					sortList = sortList.sort(0, true);
				} else if (i == 1)
				{
					sortList = sortList.sort(0, false);
				}

				ArrayList<GetSetPotentialVolume> tmpList = new ArrayList<>();
				for (int count = 0; count < sortList.size(); count++)
				{
					GetSetSort sort = sortList.get(count);
					sortId = sort.getIndex();
					tmpList.add(listPV.get(sortId));
				}

				listPV.clear();
				listPV.addAll(tmpList);
				notifyAdapter();
			}
		}
	}

	/* Sort on Avg Volume ASC and DESC */
	private void sortAvgVol(int i)
	{
		// Same index-permutation approach as sortSym, but it sorts SortArrayList field 1, the
		// double value set with setdValue.
		SortArrayList sortList;
		int sortId;
		if (isFirstTab)
		{
			if (listUV != null)
			{
				sortList = new SortArrayList();
				for (int count = 0; count < listUV.size(); count++)
				{

					GetSetUnusualVolume tmpList = listUV.get(count);

					GetSetSort sort = new GetSetSort();
					// The first tab's average volume is already numeric.
					sort.setdValue(tmpList.getAvgDvol());
					sort.setIndex(count);
					sortList.add(sort);
				}
				if (i == 0)
				{
					sortList = sortList.sort(1, true);
				} else if (i == 1)
				{
					sortList = sortList.sort(1, false);
				}

				ArrayList<GetSetUnusualVolume> tmpList = new ArrayList<>();
				for (int count = 0; count < sortList.size(); count++)
				{
					GetSetSort sort = sortList.get(count);
					sortId = sort.getIndex();
					tmpList.add(listUV.get(sortId));
				}

				listUV.clear();
				listUV.addAll(tmpList);
				notifyAdapter();
			}
		} else
		{
			if (listPV != null)
			{
				sortList = new SortArrayList();
				for (int count = 0; count < listPV.size(); count++)
				{

					GetSetPotentialVolume tmpList = listPV.get(count);

					GetSetSort sort = new GetSetSort();
					// The second tab's average volume is stored as text and parsed here; a value
					// that is not numeric throws NumberFormatException out of the sort.
					sort.setdValue(Double.parseDouble(tmpList.getAvgVol5()));
					sort.setIndex(count);
					sortList.add(sort);
				}
				if (i == 0)
				{
					sortList = sortList.sort(1, true);
				} else if (i == 1)
				{
					sortList = sortList.sort(1, false);
				}
				ArrayList<GetSetPotentialVolume> tmpList = new ArrayList<>();
				for (int count = 0; count < sortList.size(); count++)
				{
					GetSetSort sort = sortList.get(count);
					sortId = sort.getIndex();
					tmpList.add(listPV.get(sortId));
				}

				listPV.clear();
				listPV.addAll(tmpList);
				notifyAdapter();
			}
		}
	}

	/* Sort on Last ASC or DESC */
	private void sortLast(int i)
	{
		// Sorts the active tab's list by last traded price, the value the pollers update, using
		// the same field 1 sort as sortAvgVol.
		SortArrayList sortList;
		int sortId;
		if (isFirstTab)
		{
			if (listUV != null)
			{
				sortList = new SortArrayList();
				for (int count = 0; count < listUV.size(); count++)
				{

					GetSetUnusualVolume tmpList = listUV.get(count);

					GetSetSort sort = new GetSetSort();
					// Uses the price currently held on the row, which may already carry a
					// live-price update.
					sort.setdValue(tmpList.getLtp());
					sort.setIndex(count);
					sortList.add(sort);
				}
				if (i == 0)
				{
					sortList = sortList.sort(1, true);
				} else if (i == 1)
				{
					sortList = sortList.sort(1, false);
				}

				ArrayList<GetSetUnusualVolume> tmpList = new ArrayList<>();
				for (int count = 0; count < sortList.size(); count++)
				{
					GetSetSort sort = sortList.get(count);
					sortId = sort.getIndex();
					tmpList.add(listUV.get(sortId));
				}

				listUV.clear();
				listUV.addAll(tmpList);
				notifyAdapter();
			}
		} else
		{
			if (listPV != null)
			{
				sortList = new SortArrayList();
				for (int count = 0; count < listPV.size(); count++)
				{

					GetSetPotentialVolume tmpList = listPV.get(count);

					GetSetSort sort = new GetSetSort();
					// For the second tab, the same live-price field is read.
					sort.setdValue(tmpList.getLtp());
					sort.setIndex(count);
					sortList.add(sort);
				}

				if (i == 0)
				{
					sortList = sortList.sort(1, true);
				} else if (i == 1)
				{
					sortList = sortList.sort(1, false);
				}

				ArrayList<GetSetPotentialVolume> tmpList = new ArrayList<>();
				for (int count = 0; count < sortList.size(); count++)
				{
					GetSetSort sort = sortList.get(count);
					sortId = sort.getIndex();
					tmpList.add(listPV.get(sortId));
				}

				listPV.clear();
				listPV.addAll(tmpList);
				notifyAdapter();
			}
		}
	}

	/* Reset the Adapter */
	private void notifyAdapter()
	{
		// Pushes the reordered list to the active tab's adapter. An adapter is created only when
		// none exists yet; otherwise its datasetChange method receives the list.
		if (isFirstTab)
		{
			if (adapterUV == null)
			{
				adapterUV = new ILBA_UnusualVolume(getActivity(), listUV, listView);
				listView.setAdapter(adapterUV);
			} else
			{
				// Reuses the adapter from the last successful fetch instead of building a new one
				// for every sort.
				adapterUV.datasetChange(listUV);
			}
		} else
		{
			if (adapterPV == null)
			{
				adapterPV = new ILBA_PotentialVolume(getActivity(), listPV, listView);
				listView.setAdapter(adapterPV);
			} else
			{
				adapterPV.datasetChange(listPV);
			}
		}
	}

	/**
	 * Starts live-price polling for the second tab: every row's scrip id is sent to the tick
	 * endpoint, using the exchange and segment ids of the selected exchange.
	 */
	private void createLtpRequestPV()
	{

		try
		{
			String selExch = spExch.getSelectedItem().toString();
			ESI_Master esiMaster = new ESI_Master();
			int exch = esiMaster.getExchID(selExch), seg = esiMaster.getSegID(selExch, "E");

			JSONArray jsArr = new JSONArray();
			long scripId;
			// An empty list still builds a request with an empty id array.
			for (int count = 0; count < listPV.size(); count++)
			{

				scripId = listPV.get(count).getScripId();
				jsArr.put(scripId);
			}

			// Returns the url and body that FetchLtpPV posts to.
			ltpParamsPV = StatMethod.fetchTlParams(exch, seg, jsArr);
			FetchLtpPV fetchLtpPV = new FetchLtpPV(ltpParamsPV, selExch.equals("NSE"));
			// Stops any earlier poller first, so that only one executor at a time polls for this
			// tab.
			if (tlThreadSvcPV != null && !tlThreadSvcPV.isShutdown())
				tlThreadSvcPV.shutdownNow();

			tlThreadSvcPV = Executors.newSingleThreadScheduledExecutor();
			// Runs immediately, then 3 seconds after each run finishes. Because the delay counts
			// from the end of a run, a slow response never overlaps the next poll.
			tlThreadSvcPV.scheduleWithFixedDelay(fetchLtpPV, 0, 3, TimeUnit.SECONDS);
		} catch (Exception e)
		{
			StatMethod.sendCrashlytics(e);
		}
	}

	/**
	 * Builds the body shared by both tabs' list requests from the given sector code and indicator
	 * plus the segment and TypeFlag fields. For example, the defaults give DayLevelIndicator 5,
	 * SecIdxCode -1, Seg 1 and TypeFlag "0".
	 */
	private String createUnusualVolume(int secCode, int indicator)
	{
		JSONObject jUnuVol = new JSONObject();
		try
		{
			// A JSONException is reported and the string built so far is still returned.
			jUnuVol.put("DayLevelIndicator", indicator);
			jUnuVol.put("SecIdxCode", secCode);
			jUnuVol.put("Seg", segment);
			jUnuVol.put("TypeFlag", TypeFlag);
		} catch (JSONException e)
		{
			StatMethod.sendCrashlytics(e);
		}
		return jUnuVol.toString();
	}

	/**
	 * First-tab counterpart of createLtpRequestPV. Rows are identified here by getSecID, the same
	 * key FetchLtpUV later uses to match the reply.
	 */
	private void createLtpRequestUV()
	{

		try
		{
			String selExch = spExch.getSelectedItem().toString();
			ESI_Master esiMaster = new ESI_Master();
			int exch = esiMaster.getExchID(selExch), seg = esiMaster.getSegID(selExch, "E");

			JSONArray jsArr = new JSONArray();
			long secId;
			for (int count = 0; count < listUV.size(); count++)
			{

				secId = listUV.get(count).getSecID();
				jsArr.put(secId);
			}

			ltpParamsUV = StatMethod.fetchTlParams(exch, seg, jsArr);
			FetchLtpUV fetchLtpUV = new FetchLtpUV(ltpParamsUV, selExch.equals("NSE"));
			// Any running poller is shut down before it is replaced, so only one first-tab poll
			// loop runs.
			if (tlThreadSvcUV != null && !tlThreadSvcUV.isShutdown()) tlThreadSvcUV.shutdownNow();

			tlThreadSvcUV = Executors.newSingleThreadScheduledExecutor();
			tlThreadSvcUV.scheduleWithFixedDelay(fetchLtpUV, 0, 3, TimeUnit.SECONDS);
		} catch (Exception e)
		{
			StatMethod.sendCrashlytics(e);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The receiver is unregistered first, so row actions are not handled while the fragment is
		// paused.
		unRegReceiver();

		isPaused = true;
		// Either executor is null when its polling never started or was already stopped. The
		// exception that follows is caught and logged, and the separate try blocks ensure the
		// second executor is still stopped.
		try
		{
			tlThreadSvcUV.shutdownNow();
			tlThreadSvcUV = null;
		} catch (Exception e)
		{
			Log.e(TAG, e.toString());
		}
		try
		{
			tlThreadSvcPV.shutdownNow();
			tlThreadSvcPV = null;
		} catch (Exception e)
		{
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		appVarHandler = new AppVarHandler(getActivity());
		// appObj is re-read only when missing, because the list callbacks read favMap from it.
		if (appObj == null) appObj = appVarHandler.readObject(StatVar.fileName);
		regReceiver();

		// Refetches only after a real pause. When the first tab is active, isPaused is cleared
		// here, so the next block skips the second tab.
		if (isPaused && isFirstTab)
		{
			isPaused = false;
			callGetDataUV();
		}

		// Reached with isPaused still true only when the second tab is active, so only that tab is
		// refetched.
		if (isPaused)
		{
			isPaused = false;
			callGetDataPV();
		}
	}

	/**
	 * Handles row actions broadcast under the action "UnusualPotential": the "pos" extra selects a
	 * row of the active tab's adapter, and the "type" extra names the action passed to
	 * StatMethod.action.
	 */
	private BroadcastReceiver UnusualPotential = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equalsIgnoreCase("UnusualPotential"))
			{

				// -1 is the default when no position extra is sent, and such broadcasts are
				// ignored.
				int pos = intent.getIntExtra("pos", -1);
				String action = intent.getStringExtra("type");

				if (pos != -1)
				{
					if (isFirstTab)
					{
						// The position indexes the adapter's own list, so it must match the rows
						// the adapter is currently showing.
						GetSetUnusualVolume l = adapterUV.getList().get(pos);
						String selExch = spExch.getSelectedItem().toString();
						// The exchange text is normalised: an NSE selection, in any letter case,
						// becomes "NSE", and anything else becomes "BSE".
						if (selExch.equalsIgnoreCase("NSE"))
						{
							selExch = "NSE";
						} else
						{
							selExch = "BSE";
						}
						ESI_Master esiMaster = new ESI_Master();
						// The scrip id is passed as a string, together with the exchange id, the
						// "E" segment id and the screen name "VolumeShocker".
						StatMethod.action(esiMaster.getExchID(selExch),
								esiMaster.getSegID(selExch, "E"),
								"" + l.getScripId(), action, getActivity(),
								"VolumeShocker");
					} else
					{
						GetSetPotentialVolume l = adapterPV.getList().get(pos);
						String selExch = spExch.getSelectedItem().toString();
						if (selExch.equalsIgnoreCase("NSE"))
						{
							selExch = "NSE";
						} else
						{
							selExch = "BSE";
						}
						ESI_Master esiMaster = new ESI_Master();
						StatMethod.action(esiMaster.getExchID(selExch),
								esiMaster.getSegID(selExch, "E"),
								"" + l.getScripId(), action, getActivity(),
								"VolumeShocker");
					}
				}
			}
		}
	};

	private void regReceiver()
	{
		try
		{
			// Paired with unRegReceiver in onPause; any failure to register is reported rather
			// than thrown.
			StatMethod.registerAppReceiver(getActivity(), UnusualPotential, new IntentFilter("UnusualPotential"));
		} catch (Exception e)
		{
			StatMethod.sendCrashlytics(e);
		}
	}

	private void unRegReceiver()
	{
		try
		{
			// Unregistering a receiver that is not registered throws IllegalArgumentException on
			// Android, so this is caught and reported.
			getActivity().unregisterReceiver(UnusualPotential);
		} catch (Exception e)
		{
			StatMethod.sendCrashlytics(e);
		}
	}

	private void showMyDialog(String msg)
	{
		StatUI statUI = new StatUI(getActivity());
		statUI.createOneBtnDialog(true, msg).show();
	}

	// ///////////////////////////////////////UnusualVolume///////////////////
	private void callGetDataUV()
	{
		// Builds the first tab's request with code 106 and the current sector and indicator; index
		// 0 of the result is used as the url and index 1 as the body.
		RequestHeader rh = new RequestHeader();
		String[] param = rh.createRequestHeader(requestCodeUV,
				createUnusualVolume(sectorCode, indicator),
				Url.getUrlGetData());
		callUV(param[0], param[1]);
	}

	/**
	 * Posts the first-tab filter and expects a JSON array. On success the parsed rows fill the
	 * list and the list view is shown; on an empty result or an error, a no-data message is shown
	 * instead.
	 */
	private void callUV(String url, String data)
	{
		VolleyRequestJsonArray jsonObjReq = new VolleyRequestJsonArray(
				Request.Method.POST, url, data,
				new com.android.volley.Response.Listener<JSONArray>()
				{

					@Override
					public void onResponse(JSONArray response)
					{
						// The reply may arrive after the fragment is detached or hidden; in that
						// case nothing is touched.
						if (getActivity() == null) return;
						if (!isVisible()) return;
						// The views are looked up afresh on each reply rather than cached, and the
						// field listView is repointed to this tab's list view.
						viewSwitch = (ViewSwitcher) getActivity()
								.findViewById(R.id.viewSwitch1);
						listView = (ListView) getActivity().findViewById(
								R.id.listView1);
						tvLoad = (TextView) getActivity().findViewById(
								R.id.tvLoad1);
						if (response.toString() != null
								&& !response.toString().equals(""))
						{
							String selExch = spExch.getSelectedItem()
									.toString();
							JsonReader jsonReader = new JsonReader();
							listUV = jsonReader.fetchUnusualVolume(
									response.toString(), selExch, indicator);
							// An empty parse shows the no-data text in switcher child 0 and wires
							// pull-to-refresh on swipe_view11, the refresh view used for the empty
							// state.
							if (listUV == null || listUV.size() == 0)
							{
								tvLoad.setText(getString(R.string.unusual_no_data));
								viewSwitch.setDisplayedChild(0);
								swipeView = (SwipeRefreshLayout) getActivity()
										.findViewById(R.id.swipe_view11);
								if (swipeView != null)
								{
									swipeView.setColorSchemeColors(Color
											.parseColor("#ee8b0a"));
									swipeView.setOnRefreshListener(FragUnusualPotential.this);
								}
								return;
							}
							// Rows whose key is in favMap are starred before the adapter is built.
							LinkedHashMap<String, GetSetSymbol> favMap = appObj.favMap;
							if (favMap != null && favMap.size() != 0)
							{
								GetSetUnusualVolume obj;
								for (int i = 0; i < listUV.size(); i++)
								{
									obj = listUV.get(i);

									String key = obj.getKey();
									if (favMap.containsKey(key))
									{
										obj.setStar(true);
										listUV.set(i, obj);
									}
								}
							}
							// A new adapter is built for every successful response, replacing the
							// one that sorting and live prices update.
							adapterUV = new ILBA_UnusualVolume(getActivity(),
									listUV, listView);
							listView.setAdapter(adapterUV);
							viewSwitch.setDisplayedChild(1);
							// With rows present, pull-to-refresh is wired on swipe_view12, the
							// refresh view used for the list state, and the swipeView field
							// follows it for onRefresh.
							swipeView = (SwipeRefreshLayout) getActivity()
									.findViewById(R.id.swipe_view12);
							if (swipeView != null)
							{
								swipeView.setColorSchemeColors(Color
										.parseColor("#ee8b0a"));
								swipeView.setOnRefreshListener(FragUnusualPotential.this);
							}
						} else
						{
							tvLoad.setText(getString(R.string.unusual_no_data));
							viewSwitch.setDisplayedChild(0);
							swipeView = (SwipeRefreshLayout) getActivity()
									.findViewById(R.id.swipe_view11);
							if (swipeView != null)
							{
								swipeView.setColorSchemeColors(Color
										.parseColor("#ee8b0a"));
								swipeView.setOnRefreshListener(FragUnusualPotential.this);
							}
						}
					}

				}, new com.android.volley.Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						// The error path does not check isVisible, but it still stops when the
						// fragment has no activity.
						if (getActivity() == null) return;
						viewSwitch = (ViewSwitcher) getActivity()
								.findViewById(R.id.viewSwitch1);
						tvLoad = (TextView) getActivity().findViewById(
								R.id.tvLoad1);
						tvLoad.setText(getString(R.string.unusual_no_data));
						viewSwitch.setDisplayedChild(0);
						swipeView = (SwipeRefreshLayout) getActivity()
								.findViewById(R.id.swipe_view11);
						if (swipeView != null)
						{
							swipeView.setColorSchemeColors(Color
									.parseColor("#ee8b0a"));
							swipeView.setOnRefreshListener(FragUnusualPotential.this);
						}
					}

				});

		addToRequestQueue(jsonObjReq);
	}

	/**
	 * One poll for first-tab live prices, scheduled as a Runnable by createLtpRequestUV. The
	 * network call runs on the executor thread and the row updates run on the UI thread.
	 */
	private class FetchLtpUV extends Thread
	{

		String[] params;
		String response;
		boolean isNSE = false;

		public FetchLtpUV(String[] param, boolean bln)
		{
			this.params = param;
			this.isNSE = bln;
		}

		@Override
		public void run()
		{
			super.run();
			HttpFetch httpFetch = new HttpFetch();
			response = httpFetch.postJsonUrl(params[0], params[1]);
			// The rows and the adapter are changed only on the UI thread, the same thread that
			// sorting and new responses use.
			getActivity().runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{

					JsonReader jsonReader = new JsonReader();
					HashMap<String, GetSetTL> hashMap = jsonReader.readTl(
							response, "E");
					GetSetUnusualVolume objList;
					GetSetTL objTl;
					// An unreadable or empty tick reply leaves every row unchanged.
					if (hashMap == null || hashMap.size() == 0) return;

					for (int i = 0; i < listUV.size(); i++)
					{

						objList = listUV.get(i);
						// Tick entries are keyed by the security id as a string. Rows without an
						// entry are skipped and keep their old values.
						objTl = hashMap.get("" + objList.getSecID());
						if (objTl == null) continue;

						// The price, percent change and volume arrive as strings and are parsed.
						// Text that is not numeric throws inside this UI-thread runnable.
						objList.setLtp(Double.parseDouble(objTl.getLtp()));
						objList.setPercChng(Double.parseDouble(objTl.getPercChng()));
						objList.setVolume_Traded(Long.parseLong(objTl
								.getVolume()));
						listUV.set(i, objList);
					}
					adapterUV.notifyDataSetChanged();
				}
			});
		}
	}

	private void addToRequestQueue(Request<?> req)
	{
		// Every request of this screen gets the tag "DashBoard", which lets Volley cancel them as
		// a group through the application's shared queue.
		req.setTag("DashBoard");
		((MyApplication) getActivity().getApplication()).getQueue().add(req);
	}

	/**
	 * Pager positions 0 and 1 map to the two tab rows; any other position is ignored.
	 */
	private void onTabClick(int pos)
	{
		switch (pos)
		{
			case 0:
				rlUV.performClick();
				break;

			case 1:
				rlPV.performClick();
				break;
		}
	}

	/* CustomAdapter for pager */
	class CustomAdapter extends PagerAdapter
	{
		/**
		 * Two fixed pages, inflated on demand and removed when the pager discards them.
		 */
		Context context;
		LayoutInflater inflater;

		public CustomAdapter(Context context)
		{
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Each page's root view must be a LinearLayout, or this cast throws.
			LinearLayout layout = (LinearLayout) object;
			container.removeView(layout);
		}

		/**
		 * getCount limits positions to 0 and 1, the only positions inflated; any other position
		 * would reach addView with null.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Creating viewPager Items
			View v = null;
			switch (position)
			{
				case 0:
					v = inflater.inflate(R.layout.pagercontent1, container, false);
					break;
				case 1:
					v = inflater.inflate(R.layout.pagercontent2, container, false);
					break;
			}
			// The page view itself is returned as the key object, which isViewFromObject compares
			// by identity.
			container.addView(v);

			return v;
		}

		@Override
		public int getCount()
		{
			return 2;
		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes the pager treat every page as removed whenever
			// notifyDataSetChanged is called, so both pages are inflated again.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View v, Object o)
		{
			return v == o;
		}
	}

	private class PageSelector implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageSelected(int position)
		{
			// Delegates to the tab click, whose isFirstTab guards make a selection of the page
			// that is already active a no-op.
			onTabClick(position);
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}
	}

	@Override
	public void onRefresh()
	{
		// Refreshes after a 1000 ms delay on the swipe view last assigned by a response handler,
		// then stops its spinner whether or not a fetch follows.
		swipeView.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// The spinner is stopped before the lifecycle checks, so it never keeps spinning
				// on a detached fragment.
				swipeView.setRefreshing(false);
				if (getActivity() == null) return;
				if (!isVisible()) return;

				if (isFirstTab)
				{
					callGetDataUV();
				} else
				{
					callGetDataPV();
				}

				// Builds a new ColHeads on the same header view with this fragment as listener.
				new ColHeads(getActivity().findViewById(R.id.colHeadUV), -1, FragUnusualPotential.this);
			}
		}, 1000);
	}

	/**
	 * Second-tab version of FetchLtpUV. It matches tick entries by scrip id and skips the UI
	 * thread entirely when the reply is null or empty.
	 */
	private class FetchLtpPV extends Thread
	{

		String[] params;
		String response;
		boolean isNSE = false;

		public FetchLtpPV(String[] param, boolean bln)
		{
			this.params = param;
			this.isNSE = bln;
		}

		@Override
		public void run()
		{
			super.run();
			HttpFetch httpFetch = new HttpFetch();
			response = httpFetch.postJsonUrl(params[0], params[1]);
			// Returning here leaves the rows as they are; the executor still runs the next poll 3
			// seconds later.
			if (response == null || response.equals("")) return;
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{

					JsonReader jsonReader = new JsonReader();
					HashMap<String, GetSetTL> hashMap = jsonReader.readTl(
							response, "E");
					GetSetPotentialVolume objList;
					GetSetTL objTl;
					if (hashMap == null || hashMap.size() == 0) return;

					for (int i = 0; i < listPV.size(); i++)
					{
						objList = listPV.get(i);
						// Second-tab rows are keyed by scrip id, while first-tab rows are keyed by
						// security id.
						objTl = hashMap.get("" + objList.getScripId());
						if (objTl == null) continue;

						objList.setLtp(Double.parseDouble(objTl.getLtp()));
						objList.setPercChng(Double.parseDouble(objTl.getPercChng()));
						objList.setVolume_Traded(Long.parseLong(objTl.getVolume()));
						listPV.set(i, objList);
					}
					adapterPV.notifyDataSetChanged();
				}
			});
		}
	}

	/* Task to fetch Unusual Volume data */
	public class GetDataUV extends AsyncTask<String, Void, String>
	{

		/**
		 * AsyncTask form of the first-tab fetch: params[0] is the url and params[1] the body,
		 * posted on a background thread.
		 */
		@Override
		protected String doInBackground(String... params)
		{

			String response;
			HttpFetch httpFetch = new HttpFetch();
			response = httpFetch.postJsonUrl(params[0], params[1]);
			return response;
		}

		/**
		 * Same display logic as callUV's listener, but it parses the raw response string.
		 */
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (getActivity() == null) return;
			if (!isVisible()) return;
			viewSwitch = (ViewSwitcher) getActivity().findViewById(R.id.viewSwitch1);
			listView = (ListView) getActivity().findViewById(R.id.listView1);
			tvLoad = (TextView) getActivity().findViewById(R.id.tvLoad1);

			if (result != null && !result.equals(""))
			{
				String selExch = spExch.getSelectedItem().toString();
				JsonReader jsonReader = new JsonReader();
				// The parse takes the selected exchange and the current indicator.
				listUV = jsonReader.fetchUnusualVolume(result, selExch, indicator);
				if (listUV == null || listUV.size() == 0)
				{
					tvLoad.setText(getString(R.string.unusual_no_data));
					viewSwitch.setDisplayedChild(0);
					swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view11);
					swipeView.setOnRefreshListener(FragUnusualPotential.this);
					return;
				}
				LinkedHashMap<String, GetSetSymbol> favMap = appObj.favMap;
				if (favMap != null && favMap.size() != 0)
				{
					GetSetUnusualVolume obj;
					for (int i = 0; i < listUV.size(); i++)
					{
						obj = listUV.get(i);
						String key = obj.getKey();
						if (favMap.containsKey(key))
						{
							obj.setStar(true);
							listUV.set(i, obj);
						}
					}
				}
				adapterUV = new ILBA_UnusualVolume(getActivity(), listUV, listView);
				listView.setAdapter(adapterUV);
				viewSwitch.setDisplayedChild(1);
				swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view12);
				swipeView.setOnRefreshListener(FragUnusualPotential.this);
			} else
			{
				tvLoad.setText(getString(R.string.unusual_no_data));
				viewSwitch.setDisplayedChild(0);
				swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view11);
				swipeView.setOnRefreshListener(FragUnusualPotential.this);
			}
		}
	}

	/* Method to get Potential Volume Data */
	private void callGetDataPV()
	{
		// Always sends indicator 1 with request code 107; the indicator spinner does not affect
		// this tab.
		RequestHeader rh = new RequestHeader();
		String[] param = rh.createRequestHeader(requestCodePV,
				createUnusualVolume(sectorCode, 1), Url.getUrlGetData());
		callPV(param[0], param[1]);
	}

	/* Task to fetch Potential Volume data */
	public class GetDataPV extends AsyncTask<String, Void, String>
	{

		/**
		 * Holds the last raw reply, which doInBackground also returns.
		 */
		String response;

		@Override
		protected String doInBackground(String... params)
		{
			HttpFetch httpFetch = new HttpFetch();
			response = httpFetch.postJsonUrl(params[0], params[1]);
			return response;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (getActivity() == null) return;
			if (!isVisible()) return;
			viewSwitch = (ViewSwitcher) getActivity().findViewById(R.id.viewSwitch2);
			listView = (ListView) getActivity().findViewById(R.id.listView2);
			tvLoad = (TextView) getActivity().findViewById(R.id.tvLoad2);

			if (result != null && !result.equals(""))
			{
				String selExch = spExch.getSelectedItem().toString();
				JsonReader jsonReader = new JsonReader();
				// The second tab parses with the exchange name and the "E" type.
				listPV = jsonReader.fetchPotentialVol(result, selExch, "E");
				if (listPV == null || listPV.size() == 0)
				{
					tvLoad.setText(getString(R.string.potential_no_data));
					viewSwitch.setDisplayedChild(0);
					swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view21);
					return;
				}
				LinkedHashMap<String, GetSetSymbol> favMap = appObj.favMap;
				if (favMap != null && favMap.size() != 0)
				{
					GetSetPotentialVolume obj;
					for (int i = 0; i < listPV.size(); i++)
					{
						obj = listPV.get(i);
						String key = obj.getKey();
						if (favMap.containsKey(key))
						{
							obj.setStar(true);
							listPV.set(i, obj);
						}
					}
				}
				adapterPV = new ILBA_PotentialVolume(getActivity(), listPV, listView);
				listView.setAdapter(adapterPV);
				viewSwitch.setDisplayedChild(1);
				swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view22);
				swipeView.setOnRefreshListener(FragUnusualPotential.this);
			} else
			{
				tvLoad.setText(getString(R.string.potential_no_data));
				viewSwitch.setDisplayedChild(0);
				swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view21);
			}
		}
	}


	/* Method to call Potential Volume Data */
	private void callPV(String url, String data)
	{
		// Second-tab counterpart of callUV. It uses the second page's switcher, list view and load
		// text, swipe_view21 for the empty state and swipe_view22 for the list state.
		VolleyRequestJsonArray jsonObjReq = new VolleyRequestJsonArray(Request.Method.POST, url, data, new Response.Listener<JSONArray>()
		{
			@Override
			public void onResponse(JSONArray response)
			{
				if(getActivity()==null) return;
				if(!isVisible()) return;

				viewSwitch = (ViewSwitcher) getActivity().findViewById(R.id.viewSwitch2);
				listView = (ListView) getActivity().findViewById(R.id.listView2);
				tvLoad = (TextView) getActivity().findViewById(R.id.tvLoad2);

				// The reply string is parsed by fetchPotentialVol; a null or empty parse shows the
				// second tab's no-data message.
				if (response.toString() != null && !response.toString().equals(""))
				{
					String selExch = spExch.getSelectedItem().toString();
					JsonReader jsonReader = new JsonReader();
					listPV = jsonReader.fetchPotentialVol(response.toString(), selExch, "E");
					if (listPV == null || listPV.size() == 0)
					{
						tvLoad.setText(getString(R.string.potential_no_data));
						viewSwitch.setDisplayedChild(0);
						swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view21);
						if (swipeView != null)
						{
							swipeView.setColorSchemeColors(Color.parseColor("#ee8b0a"));
							swipeView.setOnRefreshListener(FragUnusualPotential.this);
						}
						return;
					}

					// Second-tab rows are starred from favMap by key, as on the first tab.
					LinkedHashMap<String, GetSetSymbol> favMap = appObj.favMap;
					if (favMap != null && favMap.size() != 0)
					{
						GetSetPotentialVolume obj;
						for (int i = 0; i < listPV.size(); i++)
						{
							obj = listPV.get(i);
							String key = obj.getKey();
							if (favMap.containsKey(key))
							{
								obj.setStar(true);
								listPV.set(i, obj);
							}
						}
					}

					// Replaces the second-tab adapter, which sorting and live prices then update.
					adapterPV = new ILBA_PotentialVolume(getActivity(), listPV, listView);
					listView.setAdapter(adapterPV);
					viewSwitch.setDisplayedChild(1);
					swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view22);
					if (swipeView != null)
					{
						swipeView.setColorSchemeColors(Color.parseColor("#ee8b0a"));
						swipeView.setOnRefreshListener(FragUnusualPotential.this);
					}
				} else
				{
					tvLoad.setText(getString(R.string.potential_no_data));
					viewSwitch.setDisplayedChild(0);
					swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view21);
					if (swipeView != null)
					{
						swipeView.setColorSchemeColors(Color.parseColor("#ee8b0a"));
						swipeView.setOnRefreshListener(FragUnusualPotential.this);
					}
				}
			}
		}, new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				if (getActivity() == null) return;
				// On a network or parse error the second page switches to its no-data text, and
				// pull-to-refresh stays available so the user can retry.
				viewSwitch = (ViewSwitcher) getActivity().findViewById(R.id.viewSwitch2);
				tvLoad = (TextView) getActivity().findViewById(R.id.tvLoad2);
				tvLoad.setText(getString(R.string.potential_no_data));
				viewSwitch.setDisplayedChild(0);
				swipeView = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_view21);
				if (swipeView != null)
				{
					swipeView.setColorSchemeColors(Color.parseColor("#ee8b0a"));
					swipeView.setOnRefreshListener(FragUnusualPotential.this);
				}
			}

		});

		addToRequestQueue(jsonObjReq);
	}

}
