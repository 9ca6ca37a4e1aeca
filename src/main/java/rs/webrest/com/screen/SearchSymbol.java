/*
 * An Android screen for finding tradable symbols and acting on them. The user picks an exchange
 * and an instrument type from two popups and types into an auto-complete field. The field's cursor
 * adapter sends the search to the server on a background thread and pushes the rows into the list
 * through notifyAdapter. When the field is empty, Recent and Favourites tabs show symbols kept in
 * an AppVar object that is read from a file, and contracts past their expiry are removed from it
 * once per day. Row actions arrive as "searchSymbol" broadcasts carrying a position and a type;
 * the receiver is registered in onResume and unregistered in onPause. The handlers share mainList,
 * adapter, isOption, exch and inst.
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ListPopupWindow;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.webrest.com.adapter.ILBA_SS;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.getset.GetSetSS;
import rs.webrest.com.getset.GetSetSymbol;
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

public class SearchSymbol extends Activity implements OnClickListener {
	/**
	 * Used as the Volley request tag in addToRequestQueue, so every request this screen queues
	 * carries this value.
	 */
	private String TAG = "screen.ScripDetail";
	private EditText etSearch, etStrikePrc;
	private ImageButton ibClear;
	private FrameLayout flSearch;
	private TextView tvInst, tvExch, tvRecent, tvfavourites, tvLoad;
	private ViewSwitcher viewSwitcher;
	private View viewRecent, viewfavourites;
	private AutoCompleteTextView ACTV;
	/**
	 * Watchlist names for the add dialog, either passed in by the caller or fetched by
	 * callWatchNames; null means they are not loaded yet, and addtoWatchlist then fetches them
	 * first.
	 */
	private ArrayList<String> nameList;
	/**
	 * GetSetSymbol objects behind the visible rows; the broadcast's pos indexes into it for trade,
	 * add, snapquote and chart. Tab lists, search results and option contracts each replace it.
	 */
	private ArrayList<GetSetSymbol> mainList;
	private ListView listView;
	/**
	 * Row adapter for listView; setting it to null makes notifyAdapter build a fresh one instead
	 * of swapping the data set.
	 */
	private ILBA_SS adapter;
	/**
	 * The current exchange and instrument selection; ESI_Master turns them into the numeric ids
	 * sent with each search.
	 */
	private String exch = "", inst = "";
	private ListPopupWindow exchWindow, instWindow;
	/**
	 * True while the search text is non-empty and inst starts with "OPT". Searches then read
	 * option underlying names instead of full symbols, and the flag is also handed to the row
	 * adapter.
	 */
	private boolean isOption = false, isFirstAdd = false;
	private AppVarHandler handler;
	private AppVar appObj;
	private String userID = "", tokenID = "";
	private String currWatchName = "";
	private Dialog dialog;
	private Spinner spWatchName;

	/**
	 * Maps the cursor column "symbol_name" onto the standard text1 view for AutoCompleteAdapter's
	 * popup rows.
	 */
	static final String[] from = new String[] { "symbol_name" };
	static final int[] to = new int[] { android.R.id.text1 };

	/**
	 * Receives row actions from the list. A pos of -1 (extra missing) is ignored, and the type
	 * picks the action: main, trade, add, snapquote or chart.
	 */
	BroadcastReceiver posRcvr = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equalsIgnoreCase("searchSymbol")) {
					int pos = intent.getIntExtra("pos", -1);
					String type = intent.getStringExtra("type");
					String userType = StatVar.userType;

					// Guest users ("G") are stopped with a login prompt before the position is
					// checked, so trade and add never run for them.
					if ((type.equalsIgnoreCase("trade") || type.equals("add"))
							&& userType.equals("G")) {
						new StatUI(SearchSymbol.this).showGuestLoginDialog();
						return;
					}
					if (pos != -1) {
						// "main" is a click on an option underlying row built by
						// AutoCompleteAdapter in option mode; it fetches that underlying's
						// contracts.
						if (type.equalsIgnoreCase("main")) {
							String[] params;
							final Dialog dialog = new StatUI(SearchSymbol.this)
									.createLoadingDialog(
											getString(R.string.fetching_contracts),
											"");
							dialog.show();
							// The row's name is the underlying returned by readOptnNames, and it
							// becomes the search text of the contract request.
							GetSetSS gSS = adapter.getList().get(pos);
							String name = gSS.getName();
							String exch = gSS.getExch();
							// Hides the auto-complete field and shows the plain search box filled
							// with the underlying name, so no new auto-complete query fires.
							showACTV(false, name);
							ESI_Master em = new ESI_Master();
							int exchid = em.getExchID(exch);
							// The exchange comes from the clicked row, while the instrument is the
							// screen's current inst selection.
							int instid = em.getInstID(exch, inst);
							String jDataObj = createOptionScript(name, exchid,
									instid);
							params = new RequestHeader().createSrchReqHeader(
									201, jDataObj, Url.getScripData());
							final String[] p = params;

							// The HTTP post runs on a worker thread; the list, view switcher and
							// load text are updated through helpers that post to the UI thread.
							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										HttpFetch fetch = new HttpFetch();
										String response = fetch
												.postJsonUrl(p[0], p[1]);
										if (response != null
												&& !response.equals("")) {
											JsonReader reader = new JsonReader();
											ArrayList<GetSetSymbol> list = reader
													.srchSymbol(response);
											if (list != null
													&& list.size() != 0) {
												mainList = new ArrayList<GetSetSymbol>(
														list.size());
												mainList.addAll(list);

												ArrayList<GetSetSS> nameList = new ArrayList<GetSetSS>();
												DecimalFormat df = null;

												// Currency options show four decimals, others two; a
												// strike of "72.5" formats as "72.5000" or "72.50",
												// and the strike filter's input pattern follows the
												// same split.
												if (inst.equalsIgnoreCase("OPTCUR")) {
													df = new DecimalFormat(
															"#.0000");
													etStrikePrc
															.setFilters(new InputFilter[] { new SearchSymbol.DecimalDigitsInputFilter(
																	7, 4) });
												} else {
													df = new DecimalFormat(
															"#.00");
													etStrikePrc
															.setFilters(new InputFilter[] { new SearchSymbol.DecimalDigitsInputFilter(
																	7, 2) });
												}
												for (GetSetSymbol g : list) {
													String strkPrc = df
															.format(Double
																	.parseDouble(g
																			.getStrkPrc()));
													GetSetSS gs = new GetSetSS();
													// Each contract label is expiry, option type, rupee
													// sign plus strike, then exchange, for example
													// "expiry CE ₹72.50 NSE".
													gs.setSymbol_name(g
															.getExpDate()
															+ " "
															+ g.getOptnType()
															+ " "
															+ getString(R.string.rupee)
															+ strkPrc
															+ " "
															+ g.getExch());
													gs.setExch(g.getExch());
													gs.setName(g.getUnderlying());
													gs.setStrikePrc(strkPrc);
													gs.setKey(g.getKey());
													nameList.add(gs);
												}
												// Contract rows are shown in non-option mode on a
												// newly built adapter, and the strike price filter
												// box is made visible for them.
												isOption = false;
												adapter = null;
												notifyAdapter(nameList);
												showHideFilter(true);
												dialog.dismiss();
											} else {
												// An empty contract list switches to the message
												// child with the "no data" text; a null or empty
												// response gives the standard error text instead.
												dialog.dismiss();
												showView(0);
												setLoadText(getString(R.string.nodata));
											}
										} else {
											dialog.dismiss();
											showView(0);
											setLoadText(getString(R.string.stdErrMsg));
										}
									} catch (Exception e) {
										Crashlytics.logException(e);
									}
								}
							}).start();

						} else if (type.equalsIgnoreCase("trade")) {
							StatMethod.sendEvent(SearchSymbol.this,
									getString(R.string.search_symbol),
									getString(R.string.trade));
							// The chosen symbol is handed to PlaceOrder through the application
							// object rather than intent extras; the "search" action tells the
							// target where it came from.
							GetSetSymbol gSymbol = mainList.get(pos);
							Intent intent1 = new Intent(SearchSymbol.this,
									PlaceOrder.class);
							intent1.setAction("search");
							if (gSymbol != null) {
								((MyApplication) SearchSymbol.this
										.getApplication()).setGetSetSymbol(gSymbol);
							}
							startActivity(intent1);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						} else if (type.equalsIgnoreCase("add")) {
							GetSetSymbol gSymbol = mainList.get(pos);
							addtoWatchlist(gSymbol);

						} else if (type.equalsIgnoreCase("snapquote")) {
							GetSetSymbol gSymbol = mainList.get(pos);
							Intent intent1 = StatMethod.snapQuote(SearchSymbol.this, gSymbol);
							startActivity(intent1);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						} else if (type.equalsIgnoreCase("chart")) {
							GetSetSymbol gSymbol = mainList.get(pos);
							Intent intent1 = new Intent(SearchSymbol.this, Chart.class);
							if (gSymbol != null) {
								((MyApplication) SearchSymbol.this
										.getApplication()).setGetSetSymbol(gSymbol);
							}
							intent1.putExtra("which", 4);
							startActivity(intent1);
						}
					}
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A layout failure is only logged; init still runs, and its own try block logs the
			// lookups that then fail.
			setContentView(R.layout.search_symbol);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		init();
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, finish is called explicitly so the slide-right exit
		// animation can be applied.
		super.onBackPressed();
		try {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Order matters here. Prefs and the stored AppVar (or a new empty one) are loaded, and the
	 * handler is created before checkExpiryAll, which writes through it. The views are wired next.
	 * The final click on Recent fills the list.
	 */
	private void init() {
		try {
			userID = StatMethod.getStrPref(this, StatVar.loginID_Pref,
					StatVar.loginID_Pref);
			tokenID = StatMethod.getStrPref(this, StatVar.token_Pref,
					StatVar.token_Pref);

			handler = new AppVarHandler(this);
			appObj = handler.readObject(StatVar.fileName);
			if (appObj == null)
				appObj = new AppVar();
			checkExpiryAll();
			viewSwitcher = (ViewSwitcher) findViewById(R.id.viewFlipperSS);
			// Child 1 shows the result list; child 0 is the message view that setLoadText fills
			// during loading and on errors.
			viewSwitcher.setDisplayedChild(1);
			listView = (ListView) findViewById(R.id.listViewSS);
			tvLoad = (TextView) findViewById(R.id.tvLoadSS);
			tvRecent = (TextView) findViewById(R.id.tvRecentSS);
			tvfavourites = (TextView) findViewById(R.id.tvFavSS);
			viewRecent = findViewById(R.id.viewRecentSS);
			viewfavourites = findViewById(R.id.viewFavSS);
			tvRecent.setOnClickListener(this);
			tvfavourites.setOnClickListener(this);
			findViewById(R.id.llExchSS).setOnClickListener(this);
			findViewById(R.id.llInstSO).setOnClickListener(this);
			findViewById(R.id.ivBackSS).setOnClickListener(this);

			ACTV = (AutoCompleteTextView) findViewById(R.id.actvSymbolSS);
			StatMethod.showKeyboard(ACTV, this);
			StatMethod.disableCopyPasteACTV(ACTV);
			ACTV.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					try {
						String key = ACTV.getText().toString().trim();
						viewRecent.setSelected(false);
						viewfavourites.setSelected(false);
						if (key.equals("")) {
							isOption = false;
							showRFTabs(true);
							showHideFilter(false);
						} else {
							// Option mode is decided from the current instrument each time the
							// text changes, so switching instruments applies on the next
							// keystroke.
							isOption = inst.startsWith("OPT");
							showRFTabs(false);
						}
					} catch (Exception e) {
						Crashlytics.logException(e);
					}
				}
			});

			etStrikePrc = (EditText) findViewById(R.id.etStrkrPrcSS);
			StatMethod.disableCopyPasteET(etStrikePrc);
			etStrikePrc.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					try {
						// The strike box narrows the current rows through the row adapter's
						// filter; until an adapter exists the call throws and is logged.
						adapter.getFilter().filter(s);
					} catch (Exception e) {
						Crashlytics.logException(e);
					}
				}
			});
			findViewById(R.id.ibClear1SS).setOnClickListener(this);

			// This local adapter is separate from the adapter field. It only drives the
			// auto-complete queries, and its results reach listView through notifyAdapter.
			AutoCompleteAdapter adapter = new AutoCompleteAdapter(this);
			ACTV.setAdapter(adapter);
			etSearch = (EditText) findViewById(R.id.etSymbolSS);
			StatMethod.disableCopyPasteET(etSearch);

			flSearch = (FrameLayout) findViewById(R.id.flEtSrchSS);
			ibClear = (ImageButton) findViewById(R.id.ibClearSS);
			ibClear.setOnClickListener(this);

			etSearch.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					try {
						String key = etSearch.getText().toString().trim();
						// Emptying the plain search box, for example after viewing option
						// contracts, returns to the auto-complete field with empty text.
						if (key.equals(""))
							showACTV(true, "");
					} catch (Exception e) {
						Crashlytics.logException(e);
					}
				}
			});
			initSpinners();
			Intent intent = getIntent();
			// A name list passed by the caller means addtoWatchlist can open its dialog without
			// fetching names first.
			if (intent.hasExtra("nameList")) {
				nameList = (ArrayList<String>) intent
						.getSerializableExtra("nameList");
			}
			if (intent.hasExtra("watchName")) {
				currWatchName = intent.getStringExtra("watchName");
			}
			// Runs onClick for the Recent tab, which calls showTabList(1) to populate the list on
			// entry.
			tvRecent.performClick();
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Fills the list from a stored map: 1 selects recent, 2 favourites, and any other value uses
	 * an empty map. The map's values are copied into mainList and reversed before being turned
	 * into rows.
	 */
	private void showTabList(int which) {
		try {
			if (which == 1) {
				viewRecent.setSelected(true);
				viewfavourites.setSelected(false);
			} else if (which == 2) {
				viewRecent.setSelected(false);
				viewfavourites.setSelected(true);
			}
			HashMap<String, GetSetSymbol> map = new HashMap<String, GetSetSymbol>();
			if (which == 1)
				map = appObj.recentMap;
			else if (which == 2)
				map = appObj.favMap;
			if (map != null && map.size() != 0) {
				Collection<GetSetSymbol> values = map.values();
				mainList = new ArrayList<GetSetSymbol>(values.size());
				mainList.addAll(values);
				Collections.reverse(mainList);

			} else {
				// With no stored entries the rows are cleared, and mainList is left as it was.
				notifyAdapter(new ArrayList<GetSetSS>());
				return;
			}
			ArrayList<GetSetSS> list = new ArrayList<GetSetSS>();
			for (int i = 0; i < mainList.size(); i++) {
				GetSetSymbol g = mainList.get(i);
				// Labels depend on the instrument prefix: futures show "expiry  FUT", options show
				// "expiry type strike₹", and all others show the long symbol with the short symbol
				// as name.
				String insType = g.getInst().toUpperCase();
				if (insType.startsWith("FUT")) {
					GetSetSS gs = new GetSetSS();
					gs.setSymbol_name(g.getExpDate() + "  FUT");
					gs.setExch(g.getExch());
					gs.setName(g.getUnderlying());
					gs.setKey(g.getKey());
					list.add(gs);

				} else if (insType.startsWith("OPT")) {
					// "#.##" drops trailing zeros, so "72.50" shows as "72.5" and "100.00" as
					// "100"; an unparsable strike stays "0.00".
					DecimalFormat df = new DecimalFormat("#.##");
					String strkPrc = "0.00";
					try {
						strkPrc = df.format(Double.parseDouble(g.getStrkPrc()));
					} catch (Exception e) {
						// unparsable strike price keeps the default
					}
					GetSetSS gs = new GetSetSS();
					gs.setSymbol_name(g.getExpDate() + " " + g.getOptnType()
							+ " " + strkPrc + getString(R.string.rupee));
					gs.setName(g.getUnderlying());
					gs.setExch(g.getExch());
					gs.setStrikePrc(strkPrc);
					gs.setKey(g.getKey());
					list.add(gs);
				} else {
					GetSetSS gs = new GetSetSS();
					gs.setExch(g.getExch());
					gs.setSymbol_name(g.getSymLong());
					gs.setName(g.getSymShort());
					gs.setKey(g.getKey());

					list.add(gs);
				}

			}
			notifyAdapter(list);

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * True shows the auto-complete field with empty text and turns option mode off. False shows
	 * the plain search box holding key. Clearing the field also fires its text watcher, which
	 * brings back the tabs.
	 */
	private void showACTV(boolean isVisible, String key) {
		try {
			if (isVisible) {
				ACTV.setText("");
				ACTV.setVisibility(View.VISIBLE);
				flSearch.setVisibility(View.GONE);
				isOption = false;
			} else {
				ACTV.setVisibility(View.GONE);
				flSearch.setVisibility(View.VISIBLE);
				etSearch.setText(key);
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * True restores both tabs and reloads Recent. False hides Favourites and relabels the Recent
	 * tab as a left-aligned search results header.
	 */
	private void showRFTabs(boolean is) {
		try {
			if (is) {
				tvRecent.setText(getString(R.string.recent));
				tvRecent.setGravity(Gravity.CENTER);
				tvfavourites.setVisibility(View.VISIBLE);

				showTabList(1);
			} else {
				tvfavourites.setVisibility(View.GONE);
				tvRecent.setText(getString(R.string.search_results_caps));
				tvRecent.setGravity(Gravity.LEFT);
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Builds both popups from the application's lists. The first exchange becomes exch before the
	 * instrument list is requested, because that list depends on it. If the exchange list is
	 * empty, get(0) throws; the rest is skipped and logged, and onClick calls this method again
	 * while a popup is null.
	 */
	private void initSpinners() {
		try {

			tvExch = (TextView) findViewById(R.id.tvExch_SO);
			tvInst = (TextView) findViewById(R.id.tvInst_SO);

			exchWindow = new ListPopupWindow(this);
			ArrayList<String> exchList = ((MyApplication) getApplication())
					.getExchList();

			// NSE is always listed first
			if (exchList.contains("NSE") && exchList.indexOf("NSE") != 0) {
				exchList.remove(exchList.indexOf("NSE"));
				ArrayList<String> tempList = new ArrayList<String>();
				tempList.add("NSE");
				tempList.addAll(exchList);
				exchList = tempList;
			}

			ArrayAdapter<String> exchAdapter = new ArrayAdapter<String>(this,
					R.layout.list_symbol_tv, exchList);
			exchWindow.setAdapter(exchAdapter);
			exchWindow.setAnchorView(findViewById(R.id.llExchSS));
			exchWindow.setBackgroundDrawable(new ColorDrawable(
					Color.TRANSPARENT));
			exchWindow.setDropDownGravity(Gravity.RIGHT);
			exchWindow.setModal(true);
			tvExch.setText(exchList.get(0));
			exch = exchList.get(0);
			exchWindow.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						exchWindow.dismiss();
						// Changing exchange reloads the instrument popup, resets inst to its first
						// entry and resets the search field, so old results aren't reused under
						// the new ids.
						exch = parent.getItemAtPosition(position).toString();
						tvExch.setText(exch);
						ArrayList<String> list = ((MyApplication) getApplication())
								.getInstList(exch);
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								SearchSymbol.this, R.layout.list_symbol_tv,
								list);
						instWindow.setAdapter(adapter);
						tvInst.setText(list.get(0));
						inst = list.get(0);
						showACTV(true, "");
					} catch (Exception e) {
						Crashlytics.logException(e);
					}
				}
			});
			exchWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					try {
						// Restores the header indicator that onClick turns orange while the popup
						// is open.
						findViewById(R.id.viewExchSO).setBackgroundResource(
								R.color.background_black);
					} catch (Exception e) {
						Crashlytics.logException(e);
					}
				}
			});

			instWindow = new ListPopupWindow(this);
			instWindow.setSoftInputMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
			ArrayList<String> instList = ((MyApplication) getApplication())
					.getInstList(exch);
			ArrayAdapter<String> instAdapter = new ArrayAdapter<String>(this,
					R.layout.list_symbol_tv, instList);

			instWindow.setAdapter(instAdapter);
			instWindow.setAnchorView(findViewById(R.id.llInstSO));
			instWindow.setBackgroundDrawable(new ColorDrawable(
					Color.TRANSPARENT));
			instWindow.setDropDownGravity(Gravity.LEFT);
			instWindow.setModal(true);
			tvInst.setText(instList.get(0));
			inst = instList.get(0);
			instWindow
					.setOnItemClickListener(new ListView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							try {
								instWindow.dismiss();
								// Upper-casing keeps later comparisons such as startsWith("OPT")
								// and equalsIgnoreCase("OPTCUR") consistent with what the user
								// picked.
								inst = parent.getItemAtPosition(position)
										.toString().toUpperCase();
								tvInst.setText(inst);
								showACTV(true, "");

							} catch (Exception e) {
								Crashlytics.logException(e);
							}
						}
					});
			instWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					try {
						findViewById(R.id.viewInstSO).setBackgroundResource(
								R.color.background_black);
					} catch (Exception e) {
						Crashlytics.logException(e);
					}
				}
			});

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Dispatches clicks by view id: the tabs reload lists, the clear buttons reset inputs, and the
	 * two headers open their popups.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.tvRecentSS:
				showTabList(1);
				break;
			case R.id.tvFavSS:
				showTabList(2);
				break;
			case R.id.ibClearSS:
				showACTV(false, "");
				break;
			case R.id.ivBackSS:
				onBackPressed();
				break;
			case R.id.llExchSS: {
				StatMethod.hideKeyboard(this);
				// Popups are built in init; if that failed they are built here on demand before
				// being shown.
				if (exchWindow == null)
					initSpinners();
				// Sizes the popup to the clicked header so the dropdown lines up with it.
				int width = v.getWidth();
				exchWindow.setWidth(width);
				findViewById(R.id.viewExchSO).setBackgroundResource(
						R.color.orange);
				exchWindow.show();
			}
				break;
			case R.id.llInstSO: {
				StatMethod.hideKeyboard(this);
				if (instWindow == null)
					initSpinners();
				int width = v.getWidth();
				instWindow.setWidth(width);
				findViewById(R.id.viewInstSO).setBackgroundResource(
						R.color.orange);
				instWindow
						.setSoftInputMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
				instWindow.show();
			}
				break;
			case R.id.ibClear1SS:
				etStrikePrc.setText("");
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Posts the switch to the UI thread, so worker threads and the cursor adapter's background
	 * query can call it.
	 */
	private void showView(final int child) {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						viewSwitcher.setDisplayedChild(child);
					} catch (Exception e) {
						Crashlytics.logException(e);
					}
				}
			});
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Like showView, this marshals the message text onto the UI thread.
	 */
	private void setLoadText(final String msg) {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						tvLoad.setText(msg);
					} catch (Exception e) {
						Crashlytics.logException(e);
					}
				}
			});
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Builds the row adapter the first time (or after it was set to null) and otherwise swaps in
	 * the new rows. isOption is read when the runnable runs, not when it was posted.
	 */
	private void notifyAdapter(final ArrayList<GetSetSS> list) {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (adapter == null) {
							adapter = new ILBA_SS(SearchSymbol.this, list);
							adapter.setIsOption(isOption);
							listView.setAdapter(adapter);
						} else {
							adapter.setIsOption(isOption);
							adapter.changeDataset(list);
						}
					} catch (Exception e) {
						Crashlytics.logException(e);
					}
				}
			});
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Builds the contract search payload: the first argument is the search text, the second the
	 * exchange id, the third the instrument id, with Count 50 and ReqNo 1. A failing put is
	 * logged, and the partly filled object is still returned.
	 */
	private String createOptionScript(String expdate, int expdt, int option) {

		JSONObject jObj = new JSONObject();
		try {
			jObj.put("Count", 50);
			jObj.put("Exchid", expdt);
			jObj.put("InstrumentId", option);
			jObj.put("ReqNo", 1);
			jObj.put("Search", expdate);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return jObj.toString();
	}

	/**
	 * Tags the request with TAG and adds it to the application's shared Volley queue.
	 */
	private void addToRequestQueue(Request req) {
		try {
			req.setTag(TAG);
			((MyApplication) getApplication()).getQueue()
					.add(req);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Without cached names the list is fetched first, and callWatchNames opens the same dialog
	 * once it succeeds.
	 */
	private void addtoWatchlist(final GetSetSymbol gSymbol) {
		try {
			if (nameList == null) {
				callWatchNames(gSymbol);
			} else {
				createAddDialog(gSymbol);
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Posts an encrypted {"uid"} body (jData, with jKey from prefs) to MWList, with the session id
	 * in the URL. The loading dialog is kept in the dialog field so the response and error
	 * listeners can dismiss it.
	 */
	private void callWatchNames(final GetSetSymbol symbol) {
		try {
			dialog = new StatUI(this)
					.createLoadingDialog(getString(R.string.stdLoad), "");
			dialog.show();
			String url = Url.omneUrl("MWList?jsessionid="
					+ StatMethod.getStrPref(this, StatVar.encodedID_pref,
							StatVar.encodedID_pref));
			String userid = StatMethod.getStrPref(this, StatVar.loginID_Pref,
					StatVar.loginID_Pref);
			JSONObject jsonData = new JSONObject();
			try {
				jsonData.put("uid", userid);
			} catch (Exception e) {
				StatMethod.sendCrashlytics(e);
			}
			String jKey = StatMethod.getStrPref(this, StatVar.encodedKey_pref,
					StatVar.encodedKey_pref);
			String jData = new RSACrypto().encryptDataWithKey(this,
					jsonData.toString());
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("jKey", jKey);
			map.put("jData", jData);

			VolleyStringRequestJobject req = new VolleyStringRequestJobject(
					Request.Method.POST, url, map,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// Dismissed before any branch, so every response outcome clears the
							// loading dialog.
							dialog.dismiss();
							try {
								String stat = response.getString("stat");
								if (stat.equalsIgnoreCase("Not_Ok")) {
									String Emsg = response.getString("Emsg");
									// Lower-cased and trimmed so it can match the lowercase case
									// labels; a message matching none of them shows nothing.
									Emsg = Emsg.toLowerCase().trim();

									switch (Emsg) {
									case "session expired":
										StatMethod.sessionExpired(SearchSymbol.this);
										break;
									case "no_marketwatch":
										// With no watchlists, the user is offered Manage_Watchlist
										// with an empty name list.
										AlertDialog.Builder builder = new StatUI(
												SearchSymbol.this)
												.createTwoBtnDialog(
														true,
														"Looks like no watchlists have been created.\nWould you like to create one now?",
														"Yes", "No");
										builder.setPositiveButton(
												"Yes",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														try {
															Intent intent = new Intent(
																	SearchSymbol.this,
																	Manage_Watchlist.class);
															intent.putExtra(
																	"nameList",
																	new ArrayList<String>());
															startActivity(intent);
															overridePendingTransition(
																	R.anim.push_left_in,
																	R.anim.push_left_out);
														} catch (Exception e) {
															Crashlytics
																	.logException(e);
														}
													}
												});
										builder.create().show();
										break;

									case "not able to retrieve mwlist":
										new StatUI(SearchSymbol.this)
												.createOneBtnDialog(true,
														"Not able to Retrieve MWlist")
												.show();
										break;
									}

								} else if (stat.equalsIgnoreCase("ok")) {
									try {
										// "values" holds a JSON array as a string, so it is parsed
										// a second time into names.
										String nv = response.getString("values");
										if (nv != null && !nv.equals("")) {
											try {
												JSONArray jArray = new JSONArray(
														nv);
												if (jArray != null
														&& jArray.length() != 0) {
													ArrayList<String> nList = new ArrayList<String>(
															jArray.length());

													for (int i = 0; i < jArray
															.length(); i++) {
														nv = jArray.getString(i);
														nList.add(nv);
													}
													// Caching the names means later adds on this screen
													// skip the fetch and go straight to the dialog.
													nameList = nList;
													createAddDialog(symbol);
												} else {
													new StatUI(SearchSymbol.this)
															.createOneBtnDialog(
																	true,
																	"Looks like no watchlists have been created yet!")
															.show();
												}
											} catch (Exception e) {
												Crashlytics.logException(e);
												dialog.dismiss();
												showError(getString(R.string.stdErrMsg));
												StatMethod
														.sendCrashlytics(e);
											}
										} else {
											new StatUI(SearchSymbol.this)
													.createOneBtnDialog(true,
															"Not able to Retrieve MWlist")
													.show();
										}
									} catch (Exception e) {
										Crashlytics.logException(e);
										dialog.dismiss();
										showError(getString(R.string.stdErrMsg));
									}
								}
							} catch (Exception e) {
								Crashlytics.logException(e);
								dialog.dismiss();
								showError(getString(R.string.stdErrMsg));
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dialog.dismiss();
							showError(getString(R.string.stdErrMsg));
						}
					});
			addToRequestQueue(req);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Changes visibility only when the requested state differs. Showing also clears the strike
	 * text, and its watcher then refilters the rows with an empty string.
	 */
	private void showHideFilter(final boolean isShow) {
		try {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						View view = findViewById(R.id.llStrikePrcSS);
						int visibility = view.getVisibility();
						if (visibility == View.GONE && isShow) {
							view.setVisibility(View.VISIBLE);
							etStrikePrc.setText("");
						} else if (visibility == View.VISIBLE && !isShow) {
							view.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						Crashlytics.logException(e);
					}
				}
			});
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Accepts or rejects each edit of the strike box by testing the text as it stood before the
	 * edit. Returning "" discards the inserted characters and returning null keeps them. With (7,
	 * 2) the pattern allows up to 6 digits, then optionally a point and at most 1 digit.
	 */
	public class DecimalDigitsInputFilter implements InputFilter {

		Pattern mPattern;

		public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
			try {
				mPattern = Pattern.compile("[0-9]{0,"
						+ (digitsBeforeZero - 1) + "}+((\\.[0-9]{0,"
						+ (digitsAfterZero - 1) + "})?)||(\\.)?");
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			try {
				// Traced with (7, 2): current text "12.5" matches, so typing another digit is
				// accepted, giving "12.55". "12.55" no longer matches, so any further insertion is
				// dropped.
				Matcher matcher = mPattern.matcher(dest);
				if (!matcher.matches())
					return "";
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
			return null;
		}
	}

	/**
	 * Registered for the "searchSymbol" action through StatMethod and paired with onPause, so row
	 * actions only run while the screen is in the foreground.
	 */
	private void regReceiver() {
		try {
			StatMethod.registerAppReceiver(SearchSymbol.this, posRcvr, new IntentFilter("searchSymbol"));
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	private void unRegReceiver() {
		try {
			unregisterReceiver(posRcvr);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	@Override
	public void onResume() {
		try {
			super.onResume();
			// appObj is reloaded from the file only if it is null, so in-memory changes made since
			// init are kept.
			handler = new AppVarHandler(this);
			if (appObj == null)
				appObj = handler.readObject(StatVar.fileName);
			regReceiver();
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			unRegReceiver();
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Shows a spinner of the cached watchlist names. The "Add" button is set on the created dialog
	 * and passes the trimmed selected name to addScrip.
	 */
	private void createAddDialog(final GetSetSymbol gSymbol) {
		try {
			AlertDialog.Builder builder = new StatUI(this).createTwoBtnDialog(
					true, "Add to watchlist :", "", "Cancel");
			final AlertDialog dialog = builder.create();
			LayoutInflater inflater = dialog.getLayoutInflater();
			View view = inflater.inflate(R.layout.dialog_watch_names, null);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.sp_prod_dialog, nameList);
			adapter.setDropDownViewResource(R.layout.splist_white);
			spWatchName = (Spinner) view.findViewById(R.id.spWatchNameDWN);
			spWatchName.setAdapter(adapter);
			dialog.setView(view);
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Add",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog2, int which) {
							try {
								dialog2.dismiss();
								String watchName = spWatchName
										.getSelectedItem().toString().trim();
								addScrip(watchName, gSymbol);
							} catch (Exception e) {
								Crashlytics.logException(e);
							}
						}
					});
			dialog.show();
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Posts an encrypted body of uid, the symbol's security id, the exchange as mapped by
	 * ESI_Master.getExch from exchange and instrument, and the watchlist name. A toast confirms
	 * success using the trade symbol.
	 */
	private void addScrip(final String watchName, final GetSetSymbol gSymbol) {
		try {
			String symbol = gSymbol.getSecID();
			String exch = gSymbol.getExch();
			String inst = gSymbol.getInst();
			ESI_Master em = new ESI_Master();
			exch = em.getExch(exch, inst);
			String url = Url.omneUrl("AddScripsToMW?jsessionid="
					+ StatMethod.getStrPref(this, StatVar.encodedID_pref,
							StatVar.encodedID_pref));
			String userName = StatMethod.getStrPref(this, StatVar.loginID_Pref,
					StatVar.loginID_Pref);
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("uid", userName);
				jObject.put("Symbol", symbol);
				jObject.put("Exchange", exch);
				jObject.put("MWname", watchName);
			} catch (Exception e1) {
				StatMethod.sendCrashlytics(e1);
			}
			String jKey = StatMethod.getStrPref(this, StatVar.encodedKey_pref,
					StatVar.encodedKey_pref);
			String jData = new RSACrypto().encryptDataWithKey(this,
					jObject.toString());
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("jKey", jKey);
			map.put("jData", jData);
			VolleyStringRequestJobject req = new VolleyStringRequestJobject(
					Request.Method.POST, url, map,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								String stat = response.getString("stat").trim();
								// With stat "Ok", only a Result of "success" produces feedback;
								// any other Result shows nothing.
								if (stat.equalsIgnoreCase("Ok")) {
									String result = response.getString(
											"Result").trim();
									if (result
											.equalsIgnoreCase("success")) {
										new StatUI(SearchSymbol.this)
												.showToast(
														"'"
																+ gSymbol
																.getTradeSym()
																+ "' added in '"
																+ watchName
																+ "' successfully!",
														Gravity.TOP, 0, 0);
									}
								} else if (stat.equalsIgnoreCase("Not_Ok")) {
									String Emsg = response.getString("Emsg")
											.trim();
									// An expired session goes through the common session handler;
									// any other server message is shown as is in a dialog.
									if (Emsg.equalsIgnoreCase("Session Expired")) {
										StatMethod.sessionExpired(SearchSymbol.this);
									} else {
										showError(Emsg);
									}
								}
							} catch (Exception e) {
								Crashlytics.logException(e);

							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							showError(getString(R.string.stdErrMsg));
						}
					});
			addToRequestQueue(req);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * One-button dialog used for network and server errors on this screen.
	 */
	private void showError(String msg) {
		new StatUI(this).createOneBtnDialog(true, msg).show();
	}

	/**
	 * Prunes expired contracts from the recent map (true) or the favourites map (false). A null or
	 * empty map returns early, without writing the file or saving the day.
	 */
	private void checkExpiry(boolean isResent) {
		try {
			HashMap<String, GetSetSymbol> map = null;
			if (isResent) {
				if (appObj.recentMap == null || appObj.recentMap.size() == 0)
					return;
				else
					map = appObj.recentMap;
			} else {
				if (appObj.favMap == null || appObj.favMap.size() == 0)
					return;
				else
					map = appObj.favMap;
			}

			Collection<GetSetSymbol> values = map.values();
			List<GetSetSymbol> orgList = new ArrayList<GetSetSymbol>(
					values.size());
			orgList.addAll(values);

			// Both lists start identical. Walking backwards means removing index i from newList
			// never shifts an index that is still to be visited.
			List<GetSetSymbol> newList = new ArrayList<GetSetSymbol>(
					values.size());
			newList.addAll(values);

			GetSetSymbol gExch = null;
			int size = orgList.size();
			Calendar cal = Calendar.getInstance();
			// Midnight today is the cutoff: a contract expiring today compares equal and is kept,
			// while one from any earlier day is removed.
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			// drop non-equity contracts that expired before today
			for (int i = size - 1; i >= 0; i--) {
				gExch = orgList.get(i);
				String seg = gExch.getSeg();
				// Equity ("E") entries have no expiry and are never removed; an expiry that fails
				// to parse as "ddMMMyy" is logged and also kept.
				if (!seg.equals("E")) {
					String expDate = gExch.getExpDate();
					SimpleDateFormat formatter = new SimpleDateFormat("ddMMMyy", Locale.ENGLISH);
					Date dateObj = null;
					try {
						dateObj = formatter.parse(expDate);
						int compareTo = dateObj.compareTo(cal.getTime());
						if (compareTo < 0) {
							newList.remove(i);
						}
					} catch (Exception e) {
						StatMethod.sendCrashlytics(e);
					}
				}
			}
			// Rebuilt as a LinkedHashMap keyed by getKey, keeping the order of the remaining
			// entries.
			LinkedHashMap<String, GetSetSymbol> newMap = new LinkedHashMap<String, GetSetSymbol>();
			int len = newList.size();
			for (int i = 0; i < len; i++) {
				gExch = newList.get(i);
				newMap.put(gExch.getKey(), gExch);
			}

			if (isResent) {
				appObj.recentMap = newMap;
			} else {

				appObj.favMap = newMap;
			}
			// Writes the whole AppVar back to its file, then stores today's day of month so
			// checkExpiryAll can skip pruning until the day changes.
			handler.writeObject(StatVar.fileName, appObj);
			int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
			StatMethod.saveIntPrefs(this, StatVar.recentDate,
					StatVar.recentDate, dayOfMonth);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Prunes both maps when no day is saved yet, or when the saved day differs from today's. Only
	 * the day of month is compared, so a saved 15 matches the 15th of any month.
	 */
	private void checkExpiryAll() {
		try {
			boolean checkDate = true;
			if (StatMethod
					.hasPrefKey(this, StatVar.recentDate, StatVar.recentDate)) {
				int date = StatMethod.getIntPref(this, StatVar.recentDate,
						StatVar.recentDate);
				int dayOfMonth = Calendar.getInstance().get(
						Calendar.DAY_OF_MONTH);
				if (dayOfMonth == date) {
					checkDate = false;
				} else
					checkDate = true;

			}
			if (checkDate) {
				checkExpiry(true);
				checkExpiry(false);
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * A cursor adapter used only for its background query hook. The query posts the search,
	 * publishes rows to listView through notifyAdapter and returns a null cursor, so the field's
	 * own dropdown gets no rows.
	 */
	class AutoCompleteAdapter extends SimpleCursorAdapter {
		HttpFetch fetchObj;
		String term = "";
		ESI_Master master = new ESI_Master();

		public AutoCompleteAdapter(Context context) {
			super(context, R.layout.auto_popup, null, from, to);
			try {
				fetchObj = new HttpFetch();
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}

		/**
		 * Payload for symbol search: Count 100 and ReqNo 0, with the typed text as Search.
		 */
		private String createScripDetail(String symbol, int exchid,
				int instrumentid) {
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("Count", 100);
				jObj.put("Exchid", exchid);
				jObj.put("InstrumentId", instrumentid);
				jObj.put("ReqNo", 0);
				jObj.put("Search", symbol);
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
			return jObj.toString();
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			try {
				// A null constraint does no request and returns null.
				if (constraint != null) {
					term = constraint.toString();

					try {
						// Shows the message child with the loading text until the rows are
						// published.
						showView(0);
						setLoadText(getString(R.string.stdLoad));
						int exchID = master.getExchID(exch);
						int instID = master.getInstID(exch, inst);
						String[] params = new RequestHeader()
								.createSrchReqHeader(201, createScripDetail(
										term, exchID, instID),
										Url.getScripData());
						String response = fetchObj.postJsonUrl(params[0],
								params[1]);
						if (response != null && !response.equals("")) {
							ArrayList<GetSetSS> tempList = new ArrayList<GetSetSS>();
							// In normal mode full symbols are parsed and kept in mainList for row
							// actions. In option mode only underlying names come back; those rows
							// carry name and exchange, and clicking one sends the "main" broadcast
							// that fetches its contracts.
							if (!isOption) {
								ArrayList<GetSetSymbol> list = new JsonReader()
										.srchSymbol(response);
								Log.e("resp", response);
								if (list != null && list.size() != 0) {
									// A copy is handed to the UI thread so mainList is replaced
									// there.
									final ArrayList<GetSetSymbol> found = new ArrayList<GetSetSymbol>(list);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											mainList = found;
										}
									});
									if (inst.startsWith("FUT")) {
										for (GetSetSymbol g : list) {
											GetSetSS gs = new GetSetSS();
											gs.setSymbol_name(g.getExpDate()
													+ "  FUT");
											gs.setName(g.getUnderlying());
											gs.setExch(g.getExch());
											tempList.add(gs);
										}
									} else {
										for (GetSetSymbol g : list) {
											GetSetSS gs = new GetSetSS();
											gs.setSymbol_name(g.getSymLong());
											gs.setName(g.getSymShort());
											gs.setExch(g.getExch());
											tempList.add(gs);
										}
									}
								} else {
									// No matches leaves the list unchanged and shows the "looks
									// like no data" message.
									showView(0);
									setLoadText(getString(R.string.looks_like_no_data));
									return null;
								}
							} else {
								ArrayList<String> nameList = new JsonReader().readOptnNames(response);
								if (nameList != null && nameList.size() != 0) {
									for (String val : nameList) {
										GetSetSS gs = new GetSetSS();
										gs.setExch(exch);
										gs.setName(val);
										tempList.add(gs);
									}
								} else {
									showView(0);
									setLoadText(getString(R.string.nodata));
									return null;
								}
							}
							// The rows are published first, then the view switches from the
							// loading message to the list.
							notifyAdapter(tempList);
							showView(1);
						} else {
							showView(0);
							setLoadText(getString(R.string.stdErrMsg));
						}
					} catch (Exception e) {
						// Any failure during the request or parsing shows the standard error text
						// on the message child.
						showView(0);
						setLoadText(getString(R.string.stdErrMsg));
						Log.e("runQueryOnBgThread :: ", e.toString());
					}
				}
				return null;
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
			return null;
		}
	}
}
