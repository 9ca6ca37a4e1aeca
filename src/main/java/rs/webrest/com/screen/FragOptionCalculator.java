/*
 * Runs an option calculator screen. The user picks an instrument type, searches for an underlying
 * name, taps a result to load its option contracts, chooses a strike and enters spot, dividend,
 * volatility, interest and days to maturity, then sees a Black-Scholes price with its Greeks. The
 * name search runs in AutoCompleteAdapter's background filter, which posts to the network and
 * pushes matches into listView through notifyAdapter on the UI thread. A tap in that list arrives
 * as an "optionCalculate" broadcast carrying the row index; the receiver fetches contracts on a
 * new thread and fills the strike spinner and contract labels. validate copies the inputs into the
 * ed* fields, which calculateOption then parses, so validate must run first.
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.ListPopupWindow;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import rs.webrest.com.adapter.ILBA_OC;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.getset.GetSetSS;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.Url;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.JsonReader;
import rs.webrest.com.utility.RequestHeader;

/**
 * Views are looked up on the hosting activity rather than on the inflated fragment view, so init
 * must run after the layout is attached; onResume calls it each time the screen returns.
 */
public class FragOptionCalculator extends Fragment implements View.OnClickListener{
	private String TAG = "screen.FragOptionCalculator";
	private ViewSwitcher viewSwitcher;
	/**
	 * Input boxes; validate copies their trimmed text into the matching ed* strings.
	 */
	private EditText etSearch, etSpotPriceOC, etDividendRateOC, etVoltilityOC,
			etInterestOC, etMaturityOC;
	/**
	 * Snapshots of the inputs taken by validate and parsed as floats by calculateOption; they stay
	 * null until the first Calculate tap.
	 */
	String edSpotPriceOC, edDividendRateOC, edVoltilityOC, edInterestOC,
			edMaturityOC;
	private TextView tvExch, tvInst, tvLoad;
	private AutoCompleteTextView ACTV;
	/**
	 * exch is fixed to NSE in initSpinner and inst is the chosen instrument type; both feed the
	 * ESI_Master id lookups for every search.
	 */
	private String exch, inst;
	private ListPopupWindow instWindow;
	private Spinner spStrikePriceOC;
	private ListView listView;
	/**
	 * Results list adapter, created lazily by notifyAdapter; the receiver reads it to turn a
	 * broadcast row index into a name.
	 */
	private ILBA_OC adapter;
	private FrameLayout flSearch;
	/**
	 * Strike of the chosen contract: first the raw value from the response, then the spinner's
	 * formatted text once a selection fires.
	 */
	private String strikePrice;
	private ArrayList<GetSetSymbol> mainList;
	/**
	 * Kept as fields so that init can remove the previous watcher before adding a new one on each
	 * resume.
	 */
	private TextWatcher actvWatcher, searchWatcher;
	/**
	 * Maps the cursor column symbol_name onto text1 of the auto_popup row layout.
	 */
	static final int to[] = { android.R.id.text1 };
	static final String from[] = { "symbol_name" };
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((TextView) getActivity().findViewById(R.id.tvTitleMH))
				.setText(getString(R.string.option_calculator));
		getActivity().findViewById(R.id.llSymbolSearchOC).setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);
		getActivity().findViewById(R.id.ivHomeDashM).setVisibility(View.VISIBLE);
		StatMethod.sendScreenName(getActivity(), getString(R.string.option_calculator));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// init gives the shared info icon a click handler; clearing it here stops the activity's
		// icon from calling into a fragment whose view is gone.
		getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(null);
		getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.INVISIBLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.option_calculator, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// init runs on every resume, so views, listeners and the instrument default are rebuilt
		// each time the fragment returns.
		init();
		getActivity().findViewById(R.id.llSymbolSearchOC).setVisibility(View.VISIBLE);
		// Paired with unRegReceiver in onPause, so list taps are only handled while the screen is
		// resumed.
		regReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		unRegReceiver();
	}

	private void init() {
		Activity activity = getActivity();
		getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.ivBackMH).setVisibility(View.GONE);
		
		// The info icon stays hidden here but still gets the help handler; onDestroyView removes
		// it.
		getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);
		getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String helpMsg = getString(R.string.help_optioncalc);
				StatMethod.showHelp(getActivity(), helpMsg);
			}
		});
		activity.findViewById(R.id.llSymbolSearchOC).setVisibility(View.VISIBLE);
		spStrikePriceOC = (Spinner) activity.findViewById(R.id.spStrikePriceOC);
		activity.findViewById(R.id.llInstOC).setOnClickListener(this);
		activity.findViewById(R.id.btnCalculateOC).setOnClickListener(this);
		activity.findViewById(R.id.btnClearOC).setOnClickListener(this);
		

		etSpotPriceOC = (EditText) activity.findViewById(R.id.edSpotPriceOC);
		etDividendRateOC = (EditText) activity.findViewById(R.id.edDividendRateOC);
		etVoltilityOC = (EditText) activity.findViewById(R.id.edVoltilityOC);
		etInterestOC = (EditText) activity.findViewById(R.id.edInterestOC);
		etMaturityOC = (EditText) activity.findViewById(R.id.edMaturityOC);

		viewSwitcher = (ViewSwitcher) activity.findViewById(R.id.viewSwitchOC);
		tvLoad = (TextView) activity.findViewById(R.id.tvLoadOC);
		listView = (ListView) activity.findViewById(R.id.listOC);
		// Starts on child 0 with an empty message, the state used whenever no results are shown.
		showView(0);
		setLoadText("");
		
		ACTV = (AutoCompleteTextView) activity.findViewById(R.id.actvSymbolOC);
		// Removing the old watcher first keeps watchers from piling up across resumes, where each
		// extra one would clear the list again on every edit.
		ACTV.removeTextChangedListener(actvWatcher);
		actvWatcher = new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence sequence, int start,
					int count, int after) {}
			@Override
			public void onTextChanged(CharSequence sequence, int start, int before,
					int count) {}
			@Override
			public void afterTextChanged(Editable editable) {
				// Emptying the box clears the results list by handing notifyAdapter an empty list.
				if(ACTV.getText().toString().trim().equals("")) {
					notifyAdapter(new ArrayList<GetSetSS>());
				}
			}
		};
		ACTV.addTextChangedListener(actvWatcher);
		// This is a local variable, separate from the adapter field; it only drives the filter and
		// returns no rows itself.
		AutoCompleteAdapter adapter = new AutoCompleteAdapter(getActivity());
		ACTV.setAdapter(adapter);
		
		etSearch = (EditText) activity.findViewById(R.id.etSymbolOC);
		flSearch = (FrameLayout) activity.findViewById(R.id.flEtSrchOC);
		activity.findViewById(R.id.ibClearOC).setOnClickListener(this);
		activity.findViewById(R.id.ibClearSymOC).setOnClickListener(this);
		etSearch.removeTextChangedListener(searchWatcher);
		searchWatcher = new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence sequence, int start,
					int count, int after) {}
			@Override
			public void onTextChanged(CharSequence sequence, int start, int before,
					int count) {}
			@Override
			public void afterTextChanged(Editable editable) {
				// When the fixed-name box becomes blank, control returns to the autocomplete box
				// with empty text.
				if(etSearch.getText().toString().trim().equals("")) {
					showACTV(true, "");
				}
			}
		};
		etSearch.addTextChangedListener(searchWatcher);
		initSpinner();
	}
	
	/**
	 * Switches between the free-text autocomplete box (flag true) and the fixed-name box inside
	 * flSearch (flag false). Because setText notifies TextWatchers, calling this with false and an
	 * empty symbol makes searchWatcher switch straight back to the autocomplete box. Its cleared
	 * text then empties the results list through actvWatcher, so showACTV(false, "") acts as a
	 * full search reset.
	 */
	private void showACTV(boolean flag, String symbol) {
		if(flag) {
			ACTV.setText("");
			ACTV.setVisibility(View.VISIBLE);
			flSearch.setVisibility(View.GONE);
		} else {
			ACTV.setVisibility(View.GONE);
			flSearch.setVisibility(View.VISIBLE);
			etSearch.setText(symbol);
		}
	}
	
	/**
	 * Posts to the UI thread because runQueryOnBackgroundThread and the receiver's worker thread
	 * call it. Child 1 is used when results are shown and child 0 together with a tvLoad message.
	 */
	private void showView(final int viewNo) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				viewSwitcher.setDisplayedChild(viewNo);
			}
		});
	}
	
	/**
	 * Posts to the UI thread for the same reason as showView.
	 */
	private void setLoadText(final String msg) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tvLoad.setText(msg);
			}
		});
	}
	
	
	/**
	 * Uses the cursor adapter's filter only to get a background thread for each typed query;
	 * matches never go through a cursor.
	 */
	class AutoCompleteAdapter extends SimpleCursorAdapter {
		ESI_Master master = new ESI_Master();
		String term = "";
		HttpFetch fetchObj = new HttpFetch();
		public AutoCompleteAdapter(Context context) {
			super(context, R.layout.auto_popup, null, FragOptionCalculator.from, FragOptionCalculator.to);
		}
		
		/**
		 * Name search body: up to 100 matches, ReqNo 0. On a JSON failure the error is reported
		 * and whatever was already put is still returned.
		 */
		private String createScripDetail(String symbol, int exchId, int instId) {
			JSONObject jsonParams = new JSONObject();
			try {
				jsonParams.put("Count", 100);
				jsonParams.put("Exchid", exchId);
				jsonParams.put("InstrumentId", instId);
				jsonParams.put("ReqNo", 0);
				jsonParams.put("Search", symbol);
			} catch (JSONException e) {
				StatMethod.sendCrashlytics(e);
			}
			return jsonParams.toString();
		}
		
		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			// A null constraint does nothing; otherwise the typed text is sent as is.
			if(constraint != null) {
				term = constraint.toString();
				try {
					showView(0);
					setLoadText(getString(R.string.stdLoad));
					// The ids come from the fixed exchange and the currently chosen instrument
					// type, so changing the instrument changes what later searches match.
					int exchId = master.getExchID(exch);
					int instId = master.getInstID(exch, inst);
					// createSrchReqHeader returns the two arguments that postJsonUrl takes below.
					String[] params = new RequestHeader().createSrchReqHeader(201, createScripDetail(term, exchId,instId), Url.getScripData());
					
					String response = fetchObj.postJsonUrl(params[0], params[1]);
					// A null or empty response shows the generic error. A parsed but empty list,
					// or a body starting with "[]", shows the no-data message instead.
					if(response != null && !response.equals("")) {
						ArrayList<String> list = new JsonReader().readOptnNames(response);
						if(list != null && list.size() != 0 && !response.startsWith("[]")) {
							ArrayList<GetSetSS> listgs = new ArrayList<GetSetSS>();
							
							// Each name is tagged with the current exchange so the receiver can
							// look up ids for the tapped row later.
							for(String name : list) {
								GetSetSS getset = new GetSetSS();
								getset.setExch(exch);
								getset.setName(name);
								listgs.add(getset);
							}
							// Results are pushed into listView directly instead of being returned
							// as a cursor.
							notifyAdapter(listgs);

							showView(1);
						} else {
							
							showView(0);
							setLoadText(getString(R.string.nodata));
						}
					} else {
						
						showView(0);
						setLoadText(getString(R.string.stdErrMsg));
					}
				} catch(Exception e) {
					showView(0);
					setLoadText(getString(R.string.stdErrMsg));
					StatMethod.sendCrashlytics(e);
				}
			}
			// Always null, so the autocomplete dropdown itself gets no rows.
			return null;
		}		
	}
	
	/**
	 * Resets the exchange to NSE and the instrument to the first entry, OPTSTK, then wires the
	 * instrument popup and the strike spinner. Since init calls this on every resume, a previously
	 * chosen instrument reverts to OPTSTK.
	 */
	private void initSpinner() {
		Activity activity = getActivity();
		tvExch = (TextView) activity.findViewById(R.id.tvExch_OC);
		tvInst = (TextView) activity.findViewById(R.id.tvInst_OC);
		
		tvExch.setText("NSE");
		exch = "NSE";
		
		ArrayList<String> insList = new ArrayList<String>();
			insList.add("OPTSTK");
			insList.add("OPTIDX");
			insList.add("OPTCUR");
		
	         // Modal popup anchored under the instrument row; onClick sets its width to the row's
	         // width each time it opens.
	         instWindow = new ListPopupWindow(activity);
	         instWindow.setAdapter(new ArrayAdapter<>(activity,
		                            R.layout.list_symbol_tv, insList));
	         instWindow.setAnchorView(activity.findViewById(R.id.llInstOC));
	         instWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	         instWindow.setDropDownGravity(Gravity.LEFT);
	         instWindow.setModal(true);
	         
	         tvInst.setText(insList.get(0));
			inst = insList.get(0);
			instWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Picking an instrument resets the name search, since earlier matches were
					// found under the old instrument id.
					showACTV(false, "");
					instWindow.dismiss();
					
					inst = parent.getItemAtPosition(position).toString();
					 tvInst.setText(inst);
					 
				}
			});
			// Undoes the orange highlight that onClick puts on viewInstOC when the popup opens.
			instWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					getActivity().findViewById(R.id.viewInstOC).setBackgroundResource(R.color.watch_head_bg);				
				}
			});
		
         
         
		// Every strike choice, including the setSelection made by the receiver, updates
		// strikePrice and the strike label with the formatted spinner text.
		spStrikePriceOC.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String strikePrice = spStrikePriceOC.getSelectedItem().toString();
				setStrikePrice(strikePrice);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.llInstOC:
			StatMethod.hideKeyboard(getActivity());
			int windowWidth = v.getWidth();
			instWindow.setWidth(windowWidth);
			
			getActivity().findViewById(R.id.viewInstOC).setBackgroundResource(R.color.orange);
			instWindow.show();
			break;
		// Clearing the fixed name resets the search; see showACTV.
		case R.id.ibClearOC:
			showACTV(false, "");
			break;
		// Also wipes the numeric inputs and brings the search panel back after a contract was
		// loaded.
		case R.id.ibClearSymOC:
			getActivity().findViewById(R.id.llSymbolSearchOC).setVisibility(View.VISIBLE);
			clearAll();
			showACTV(false, "");
			break;
		case R.id.btnCalculateOC:
			StatMethod.hideKeyboard(getActivity());
			validate();
			break;
		case R.id.btnClearOC:
			clearAll();
			break;
		}
	}
	
	/**
	 * Handles taps in the results list, sent as an "optionCalculate" broadcast with the row index
	 * in "pos" and a "type" extra. Only type "main" is acted on, and an index outside the current
	 * adapter list is ignored.
	 */
	BroadcastReceiver optionCalculator = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equalsIgnoreCase("optionCalculate")) {
				int position = intent.getIntExtra("pos", -1);
				String type = intent.getStringExtra("type");
				if(position >= 0 && adapter != null && adapter.getList() != null
						&& position < adapter.getList().size()) {
					if("main".equalsIgnoreCase(type)) {
						
						StatUI statUI = new StatUI(getActivity());
						final Dialog progress = statUI.createLoadingDialog(getString(R.string.fetching_contracts), "");
						progress.show();
						// The tapped row gives the underlying name and the exchange it was
						// searched on; the fixed-name box then shows that name.
						GetSetSS selectedItem = adapter.getList().get(position);
						final String symbolName = selectedItem.getName();
						final String symbolExch = selectedItem.getExch();
						showACTV(false, symbolName);
						
						ESI_Master master = new ESI_Master();
						int exchID = master.getExchID(symbolExch);
						int instID = master.getInstID(symbolExch, inst);
						
						RequestHeader header = new RequestHeader();
						// Contract request for the tapped name under the current instrument type:
						// up to 50 entries, ReqNo 1.
						final String[] params = header.createSrchReqHeader(201, createOptionScript(symbolName, exchID, instID), Url.getScripData());
						
						// The network call runs off the UI thread; each response branch below
						// dismisses the loading dialog.
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								String response = new HttpFetch().postJsonUrl(params[0], params[1]);
								if(response != null) {
									if(!response.equals("")) {
										JsonReader jReader = new JsonReader();
										ArrayList<GetSetSymbol> list = jReader.srchSymbol(response);
										// The broadcast row index is reused as an index into this
										// contract list, so it must also fall inside it; otherwise
										// the no-data message shows.
										if(list != null && list.size() != 0 && position < list.size()) {
											
											mainList = new ArrayList<GetSetSymbol>(list.size()); 
											mainList.addAll(list);
											
											ArrayList<String> listExpDt = new ArrayList<String>();
											final ArrayList<String> listStrikePrice = new ArrayList<String>();
											for(GetSetSymbol sym : list) {
												// Strikes are formatted with at most two decimals
												// and a US dot separator, so "1250.50" becomes
												// "1250.5" and "1250.00" becomes "1250". This lets
												// calculateOption parse the spinner text with
												// Float.parseFloat.
												listStrikePrice.add(new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US)).format(Double.parseDouble(sym.getStrkPrc())));
											}
											
											// Spinner entries line up one-to-one with list, so the
											// same index picks both the contract shown in the
											// labels and the preselected strike.
											final GetSetSymbol symbol = list.get(position);
											final String symbolName = symbol.getUnderlying();
											final String type = symbol.getOptnType();
											final String expiryDate = symbol.getExpDate();
											strikePrice = symbol.getStrkPrc();
											
											Log.d("liststrikeSize=====>  ",""+listStrikePrice.size());
											if(listStrikePrice.size() != 0) {
												progress.dismiss();
												// Views may only be touched on the UI thread, so the
												// spinner and the labels are filled through
												// runOnUiThread.
												getActivity().runOnUiThread(new Runnable() {
													@Override
													public void run() {
														ArrayAdapter<String> strAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinnertv_list_oc, listStrikePrice);
													    strAdapter.setDropDownViewResource(R.layout.splist_oc);
														   
													    spStrikePriceOC.setAdapter(strAdapter);
													    spStrikePriceOC.setSelection(position);
														spStrikePriceOC.setTag(position);
														
														((TextView) getActivity().findViewById(R.id.tvsymnameOC)).setText(symbolName);
														((TextView) getActivity().findViewById(R.id.tvtypeOC)).setText(type);
														((TextView) getActivity().findViewById(R.id.tvExpiryDateOC)).setText(expiryDate);
														((TextView) getActivity().findViewById(R.id.tvStrikePriceOC)).setText(strikePrice);
														// Hides the search panel once a contract is loaded;
														// ibClearSymOC or the result's OK button bring it
														// back.
														getActivity().findViewById(R.id.llSymbolSearchOC).setVisibility(View.GONE);
													}
												});
												
											}
										} else {
											progress.dismiss();
											showView(0);
											setLoadText(getString(R.string.nodata));
										}
									} else {
										// An empty body and a null body both show the generic
										// error; no-data is reserved for an empty or too-short
										// list.
										progress.dismiss();
										showView(0);
										setLoadText(getString(R.string.stdErrMsg));
									}
								} else {
									progress.dismiss();
									showView(0);
									setLoadText(getString(R.string.stdErrMsg));	
								}
							}
						});
				    	thread.start();
					}
				}
			}
			
		}
	};
	
	/**
	 * Clears only the five numeric inputs; the loaded contract, the strike and the instrument
	 * stay.
	 */
	private void clearAll() {
		etSpotPriceOC.setText("");
		etDividendRateOC.setText("");
		etVoltilityOC.setText("");
		etInterestOC.setText("");
		etMaturityOC.setText("");
	}

	// Black-Scholes values in order: price, gamma, vega, theta, rho, delta
	private double[] calculateOption() {
		// The slots follow the order in the comment above, and showOptionResult depends on that
		// order.
		double[] optionValue = new double[6];

		double price, rho, delta, gamma, vega, theta;
		String optionType;
		optionType = ((TextView) getActivity().findViewById(R.id.tvtypeOC))
				.getText().toString();
		// Reads the snapshots taken by validate and the spinner's strike; days, percentages and
		// the strike all arrive as text.
		float t = Float.parseFloat(edMaturityOC);
		float S = Float.parseFloat(edSpotPriceOC);
		float X = Float.parseFloat(spStrikePriceOC.getSelectedItem().toString());
		float interest = Float.parseFloat(edInterestOC);
		float volatility = Float.parseFloat(edVoltilityOC);
		float dividend = Float.parseFloat(edDividendRateOC);

		// Percent inputs become fractions and days become years on a 365-day basis. For example,
		// interest 10 gives r = 0.10 and maturity 73 gives tt = 0.2.
		float r = interest / 100.0f;
		float q = dividend / 100.0f;
		float vol = volatility / 100.0f;
		float tt = t / 365.0f;

		double sqrtTT = Math.sqrt(tt);

		// d1 and d2 take the rate as a fraction and time in years. With S=100, X=100, r=0.10,
		// vol=0.20, no dividend and tt=1 (365 days), d1 = (0 + (0.10 + 0.02) * 1) / 0.2 = 0.6 and d2 = 0.4.
		double d1 = (Math.log(S / X) + (r - q + Math.pow(vol, 2) / (2)) * tt)
				/ (vol * sqrtTT);
		double d2 = d1 - (vol * sqrtTT);

		// Discount factors for the rate and for the dividend yield over tt; with r = 0.10 and tt =
		// 1, e ≈ 0.9048.
		float e = (float) Math.exp(-r * tt);
		double eq = Math.exp(-q * tt);

			// Any type other than CE is priced as a put. Continuing the example above, a call
			// gives price = 100 × N(0.6) − 100 × 0.9048 × N(0.4) ≈ 72.57 − 59.30 = 13.27 and delta
			// ≈ 0.7257. A put gives 100 × 0.9048 × 0.3446 − 100 × 0.2743 ≈ 3.75.
			if (optionType.equalsIgnoreCase("CE")) {
				delta = eq * normCdf(d1);
				gamma = eq * normPdf(d1) / (S * vol * sqrtTT);
				// Theta is divided by 365 to give a per-day figure. Vega and rho are divided by
				// 100 to give the change per one percentage point of volatility or rate.
				theta = (-(S * eq * vol) * normPdf(d1) / (2 * sqrtTT) - r * X * e
						* normCdf(d2) + q * S * eq * normCdf(d1)) / 365;
				vega = S * eq * sqrtTT * normPdf(d1) / 100;
				price = (S * eq * normCdf(d1) - X * e * normCdf(d2));
				rho = tt * X * e * normCdf(d2) / 100;
			} else {
				// Put delta is −eq·N(−d1), which is −0.2743 in the example; gamma and vega match
				// the call's.
				delta = -eq * normCdf(-d1);
				gamma = eq * normPdf(d1) / (S * vol * sqrtTT);
				theta = (-((S * eq * (vol) * normPdf(d1)) / (2 * sqrtTT)) + r * X * e
						* normCdf(-d2) - q * S * eq * normCdf(-d1)) / 365;
				vega = (S * eq * sqrtTT) * normPdf(d1) / 100;
				price = X * e * normCdf(-d2) - S * eq * normCdf(-d1);
				rho = tt * X * e * -normCdf(-d2) / 100;
			}

		optionValue[0] = price;
		optionValue[1] = gamma;
		optionValue[2] = vega;
		optionValue[3] = theta;
		optionValue[4] = rho;
		optionValue[5] = delta;
		return optionValue;
	}
	
	// Polynomial approximation of the standard normal cumulative distribution
	private double normCdf(final double z) {
		// Beyond six standard deviations the result is clamped to exactly 0 or 1.
		final double LIMIT = 6.0;
		if (Math.abs(z) > LIMIT) {
			return z < 0.0 ? 0.0 : 1.0;
		}

		// The polynomial is evaluated at |z|, and the result is mirrored for negative z using
		// N(−z) = 1 − N(z).
		double y = 1.0 / (1.0 + 0.2316419 * Math.abs(z));

		double y2 = ((((1.330274429 * y - 1.821255978) * y + 1.781477937) * y
				- 0.356563782) * y + 0.319381530) * y;

		// 0.3989423 is 1/√(2π) to seven places, so this factor is the density that normPdf
		// returns. At z = 0, y = 1 and y2 ≈ 1.2533, so the result is 1 − 0.3989423 × 1.2533 ≈ 0.5.
		y = 1 - 0.3989423 * Math.exp(-z * z / 2.0) * y2;
		y = z < 0 ? 1 - y : y;
		return y;
	}

	private double normPdf(final double z) {
		// Standard normal density, used for gamma, vega and theta.
		return Math.exp(-Math.pow(z, 2) / 2) / Math.sqrt(2 * Math.PI);
	}
	
	
	/**
	 * Fields are checked in screen order. The first failure shows a dialog and focuses that box,
	 * so at most one message appears per tap.
	 */
	private void validate() {
		edSpotPriceOC = etSpotPriceOC.getText().toString().trim();
		edDividendRateOC = etDividendRateOC.getText().toString().trim();
		edVoltilityOC = etVoltilityOC.getText().toString().trim();
		edInterestOC = etInterestOC.getText().toString().trim();
		edMaturityOC = etMaturityOC.getText().toString().trim();
		String errMsg = "";
		
		if(StatMethod.isZeroBlankNull(edSpotPriceOC)) {
			errMsg = "Please enter valid spot price!";
			showErrMsg(errMsg, etSpotPriceOC);
			return;
		} else if(edDividendRateOC.equals("") || edDividendRateOC.equals(".")) {
			errMsg = "Please enter valid dividend rate!";
			showErrMsg(errMsg, etDividendRateOC);
			return;
		} else if(StatMethod.isZeroBlankNull(edVoltilityOC)) {
			errMsg = "Please enter valid volatility!";
			showErrMsg(errMsg, etVoltilityOC);
			return;
		} else if(StatMethod.isZeroBlankNull(edInterestOC)) {
			errMsg = "Please enter valid interest rate!";
			showErrMsg(errMsg, etInterestOC);
			return;
		} else if(StatMethod.isZeroBlankNull(edMaturityOC)) {
			errMsg = "Please enter valid maturity!";
			showErrMsg(errMsg, etMaturityOC);
			return;
		} else {
			// Only these checks run before calculateOption parses the strings.
			showOptionResult();
		}
	}

	/**
	 * Hides the search and entry panels so the result values take their place; the OK button
	 * restores both and clears the inputs.
	 */
	private void showOptionResult() {
		getActivity().findViewById(R.id.llSymbolSearchOC).setVisibility(View.GONE);
		getActivity().findViewById(R.id.lloptionentryOC).setVisibility(View.GONE);
		
		double[] optValue = calculateOption();
		TextView tvTitleOR = (TextView)getActivity().findViewById(R.id.dialogTitle_OR);
		TextView tvPrcVal = (TextView)getActivity().findViewById(R.id.prcVal_OR);
		TextView tvGammaVal = (TextView)getActivity().findViewById(R.id.gammaVal_OR);
		TextView tvThetaVal = (TextView)getActivity().findViewById(R.id.thetaVal_OR);
		TextView tvVegaVal = (TextView)getActivity().findViewById(R.id.vegaVal_OR);
		TextView tvRhoVal = (TextView)getActivity().findViewById(R.id.rhoVal_OR);
		TextView tvDeltaVal = (TextView)getActivity().findViewById(R.id.deltaVal_OR);
		Button btnOk = (Button)getActivity().findViewById(R.id.btnOk_OR);
		
		
		String symbol = ((TextView)getActivity().findViewById(R.id.tvsymnameOC)).getText().toString();
		String expiry = ((TextView)getActivity().findViewById(R.id.tvExpiryDateOC)).getText().toString();
		String type = ((TextView)getActivity().findViewById(R.id.tvtypeOC)).getText().toString();
		String strikePrice = ((TextView)getActivity().findViewById(R.id.tvStrikePriceOC)).getText().toString();

		// The title joins the name, expiry, type and strike label text with spaces.
		tvTitleOR.setText(symbol+" "+expiry+" "+type+" "+strikePrice);
		
		String[] opt = null;
		// Four fixed decimals, so 0.72574 shows as "0.7257".
		DecimalFormat df = new DecimalFormat("########0.0000");
		if(optValue.length != 0) {
			opt = new String[optValue.length];
			for (int i = 0; i < optValue.length; i++) {
				opt[i] = df.format(optValue[i]);
			}

			// Indices follow calculateOption's order: 0 price, 1 gamma, 2 vega, 3 theta, 4 rho, 5
			// delta.
			tvPrcVal.setText(opt[0]);
			tvDeltaVal.setText(opt[5]);
			tvGammaVal.setText(opt[1]);
			tvVegaVal.setText(opt[2]);
			tvThetaVal.setText(opt[3]);
			tvRhoVal.setText(opt[4]);
		}
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK resets the name search, restores both panels and empties the inputs for a new
				// calculation.
				showACTV(false, "");
				getActivity().findViewById(R.id.llSymbolSearchOC).setVisibility(View.VISIBLE);
				getActivity().findViewById(R.id.lloptionentryOC).setVisibility(View.VISIBLE);
				clearAll();
			}
		});
		
	}
	
	/**
	 * Shows the message and moves focus to the box that failed.
	 */
	private void showErrMsg(String errMsg, EditText editText) {
		showDialog(errMsg);
		editText.requestFocus();
	}
	
	private void showDialog(String message) {
		StatUI statUI = new StatUI(getActivity());
		final Dialog dialog = statUI.createOneBtnDialog(true, message);
		dialog.show();
	}
	
	/**
	 * Contract request body, with the same keys as createScripDetail but Count 50 and ReqNo 1. On
	 * a JSON failure the error is reported and the partial object is returned.
	 */
	private String createOptionScript(String symbol, int exchId, int instId) {
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("Count", 50);
			jsonParams.put("Exchid", exchId);
			jsonParams.put("InstrumentId", instId);
			jsonParams.put("ReqNo", 1);
			jsonParams.put("Search", symbol);
		} catch (JSONException e) {
			StatMethod.sendCrashlytics(e);
		}
		return jsonParams.toString();
	}
	
	/**
	 * Runs on the UI thread because callers include the filter's worker thread. The first call
	 * creates the list adapter and later calls swap its data, so the receiver always reads the
	 * list currently shown.
	 */
	private void notifyAdapter(final ArrayList<GetSetSS> list) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(adapter == null) {
					adapter = new ILBA_OC(getActivity(), list);
					adapter.setIsOption(true);
					listView.setAdapter(adapter);
				} else {
					adapter.setIsOption(true);
					adapter.changeDataset(list);
				}
			}
		});
		
	}
	
	/**
	 * Keeps the field and the strike label in step; the spinner listener calls it.
	 */
	private void setStrikePrice(String strikePrice) {
		this.strikePrice = strikePrice;
		((TextView) getActivity().findViewById(R.id.tvStrikePriceOC)).setText(this.strikePrice);
	}

	/**
	 * Registration failures are reported and not rethrown.
	 */
	private void regReceiver() {
		try {
			StatMethod.registerAppReceiver(getActivity(), optionCalculator, new IntentFilter("optionCalculate"));
		} catch(Exception e) {
			StatMethod.sendCrashlytics(e);
		}
	}
	/**
	 * Unregistering a receiver that was never registered throws; the exception is caught and
	 * reported here.
	 */
	private void unRegReceiver() {
		try {
			getActivity().unregisterReceiver(optionCalculator);
		} catch(Exception e) {
			StatMethod.sendCrashlytics(e);
		}
	}
	
	
}
