/*
 * Shows the transaction history of one holding in one of four segments: Equity, Derivative,
 * Commodity or Currency. onActivityCreated sets up the shared header, binds the views through init
 * and asks LoginP for a portfolio token. The token arrives in successToken, which reads the
 * "segment" argument, builds a scheme name from the holding kept on MyApplication, and calls the
 * matching call*Port method. That method posts a JSON body with a bearer token to the
 * ClientTransactions endpoint, parses the "Table" array with Gson, sorts the rows by date and
 * binds them to the segment's adapter. The view fields, the loading dialog and the scheme-name
 * fields are shared by all these steps, and every request carries TAG so onDestroyView can cancel
 * it.
 */
package rs.webrest.com.screen;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.security.PrivateKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.webrest.com.Presenter.LoginP;
import rs.webrest.com.adapter.ILBA_CommTransact;
import rs.webrest.com.adapter.ILBA_CurrTransact;
import rs.webrest.com.adapter.ILBA_DerTransact;
import rs.webrest.com.adapter.ILBA_EqTransact;
import rs.webrest.com.custom.ColHeads;
import rs.webrest.com.custom.OnClickInterface;
import rs.webrest.com.custom.SortArrayList;
import rs.webrest.com.getset.GetSetPortComm;
import rs.webrest.com.getset.GetSetPortCurr;
import rs.webrest.com.getset.GetSetPortDeri;
import rs.webrest.com.getset.GetSetPortfolio;
import rs.webrest.com.getset.GetSetSort;
import rs.webrest.com.getset.GetSetTransactComm;
import rs.webrest.com.getset.GetSetTransactCurr;
import rs.webrest.com.getset.GetSetTransactDer;
import rs.webrest.com.getset.GetSetTransactEQ;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;

/**
 * Of the LoginP.LoginI callbacks only successToken does any work here. The ColHeads click callback
 * onColClick has an empty body.
 */
public class FragTransaction extends Fragment implements OnClickInterface, LoginP.LoginI {
	private TextView tvLoad1L, tvNote, tvSym;
	private ImageView ivBack;
	private ListView listViewL;
	private ColHeads colHeads;
	private ViewSwitcher viewSwitchL;
	/**
	 * Parses expiry dates written as four-digit year, month and day. It uses the default locale,
	 * which is harmless because the pattern has only numbers.
	 */
	SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Formats expiry dates as day, three-letter month and two-digit year. This text becomes part
	 * of the scheme name sent to the server and shown in tvSym.
	 */
	SimpleDateFormat sdNew = new SimpleDateFormat("dd-MMM-yy", Locale.ENGLISH);
	/**
	 * Holds one list per segment, and a single call fills only the list for its segment. Each list
	 * is assigned the sorted ArrayList copy, not the fixed-size Arrays.asList result.
	 */
	private List<GetSetTransactEQ> listET;
	private List<GetSetTransactDer> listDT;
	private List<GetSetTransactComm> listCT;
	private List<GetSetTransactCurr> listCuT;

	private ILBA_EqTransact adapterR;
	private Dialog dialog;
	private LoginP loginP;
	/**
	 * Every request queued by addToRequestQueue is tagged with this value, and onDestroyView
	 * cancels all requests with it at once.
	 */
	private String TAG = "screen.FragLedger";
	/**
	 * The scheme names start empty. successToken fills the one for the current segment before the
	 * call*Port method reads it into the "schemeName" field of the request body.
	 */
	private String eqSchName = "", dervSchName = "", commSchName = "", currSchemeName = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated with no parent. Its views are looked up later through
		// getActivity().findViewById in init, which works only once the view is attached, so init
		// runs from onActivityCreated.
		return inflater.inflate(R.layout.eq_port, null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismissing the loading dialog here keeps it from outliving the fragment's view when the
		// user leaves before a response comes back.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		// Once the fragment is detached there is no activity whose queue or header can be reached,
		// so cleanup stops here.
		if (getActivity() == null)
			return;
		((MyApplication) getActivity().getApplication()).getQueue().cancelAll(TAG);
		// reset the shared header info button
		getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(null);
		// The header belongs to the activity and is shared with other screens, so its info button
		// is cleared and hidden rather than left pointing at this fragment.
		getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.INVISIBLE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getActivity() == null)
			return;
		((TextView) getActivity().findViewById(R.id.tvTitleMH)).setText("Transaction");
		// The login ID preference key is also passed as the default value, so with no stored ID
		// the key text itself becomes the client code.
		String clientCode = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref, StatVar.loginID_Pref);
		// The presenter is created once and then reused if onActivityCreated runs again for the
		// same instance.
		if (loginP == null) {
			loginP = new LoginP(this, getActivity());
		}
		// Starts the token request. The token comes back through successToken, and every
		// transaction request depends on it for its Authorization header.
		loginP.getPortToken(clientCode);
		getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);
		getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);
		getActivity().findViewById(R.id.rlNotification).setVisibility(View.GONE);
		getActivity().findViewById(R.id.ivHomeDashM).setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.ivBackMH).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() == null)
					return;
				getActivity().onBackPressed();
			}
		});
		// Puts a help listener on the header info button, which was set to GONE just above.
		getActivity().findViewById(R.id.ivInfoMH).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String helpString = getString(R.string.help_postion);
				StatMethod.showHelp(getActivity(), helpString);
			}
		});
		init();
	}

	private void init() {
		if (getActivity() == null)
			return;
		tvLoad1L = (TextView) getActivity().findViewById(R.id.tvLoad1L);
		ivBack = (ImageView) getActivity().findViewById(R.id.ivBack);
		tvNote = (TextView) getActivity().findViewById(R.id.tvNote);
		listViewL = (ListView) getActivity().findViewById(R.id.listView1L);
		viewSwitchL = (ViewSwitcher) getActivity().findViewById(R.id.viewSwitchL);
		tvSym = (TextView) getActivity().findViewById(R.id.tvSym);

		// Child 0 is the message panel that holds tvLoad1L, and child 1 is the list. The screen
		// starts on the message panel until a response is bound.
		viewSwitchL.setDisplayedChild(0);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() == null)
					return;
				getActivity().onBackPressed();
			}
		});
	}

	@Override
	public void onColClick(int column, boolean isAsc) {

	}

	/**
	 * Builds one GetSetSort key per row, holding the parsed date in milliseconds and the row's
	 * original index. It orders the keys with SortArrayList.sort, then gathers the rows by those
	 * indexes. A date of "-" gets the key 0L, and an unparsable date is logged and its value is
	 * left unset. An empty input gives an empty list, and the input list is not changed.
	 */
	private List<GetSetTransactEQ> sortEQ(List<GetSetTransactEQ> listT) {
		SortArrayList sortArraylist = new SortArrayList();
		for (int i = 0; i < listT.size(); i++) {
			GetSetTransactEQ getSetLed = listT.get(i);
			GetSetSort posSort = new GetSetSort();

			try {
				String sMyDate = getSetLed.getTransactionDate();
				if (sMyDate.equalsIgnoreCase("-")) {
					posSort.setlValue(0L);
				} else {
					// Equity dates use day, month abbreviation and four-digit year, parsed in the
					// default locale, so the month abbreviation must match that locale's names.
					Date d = new SimpleDateFormat("dd-MMM-yyyy").parse(sMyDate);
					posSort.setlValue(d.getTime());
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
			// The index is recorded even when parsing failed, so every row still appears exactly
			// once in the result.
			posSort.setIndex(i);
			sortArraylist.add(posSort);
		}

		sortArraylist = sortArraylist.sort(2, true);

		List<GetSetTransactEQ> sortedPosition = new ArrayList<GetSetTransactEQ>();
		for (int i = 0; i < sortArraylist.size(); i++) {
			sortedPosition.add(listT.get(sortArraylist.get(i).getIndex()));
		}
		// The rows are returned in a new resizable ArrayList, because the lists built by the
		// callers come from Arrays.asList and are fixed-size.
		List<GetSetTransactEQ> sortedPositionT = new ArrayList<GetSetTransactEQ>();
		sortedPositionT.addAll(sortedPosition);
		return sortedPositionT;
	}

	/**
	 * Works the same way as sortEQ, but reads getTrxDate and uses the same day, month-abbreviation
	 * and year pattern.
	 */
	private List<GetSetTransactDer> sortDeri(List<GetSetTransactDer> listT) {
		SortArrayList sortArraylist = new SortArrayList();
		for (int i = 0; i < listT.size(); i++) {
			GetSetTransactDer getSetLed = listT.get(i);
			GetSetSort posSort = new GetSetSort();

			try {
				String sMyDate = getSetLed.getTrxDate();
				if (sMyDate.equalsIgnoreCase("-")) {
					posSort.setlValue(0L);
				} else {
					Date d = new SimpleDateFormat("dd-MMM-yyyy").parse(sMyDate);
					posSort.setlValue(d.getTime());
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
			posSort.setIndex(i);
			sortArraylist.add(posSort);
		}

		sortArraylist = sortArraylist.sort(2, true);

		List<GetSetTransactDer> sortedPosition = new ArrayList<GetSetTransactDer>();
		for (int i = 0; i < sortArraylist.size(); i++) {
			sortedPosition.add(listT.get(sortArraylist.get(i).getIndex()));
		}
		List<GetSetTransactDer> sortedPositionT = new ArrayList<GetSetTransactDer>();
		sortedPositionT.addAll(sortedPosition);
		return sortedPositionT;
	}

	/**
	 * Works the same way as sortEQ, except that commodity dates are parsed as numeric month, day
	 * and four-digit year. A date in the day-first abbreviated form would throw here and be
	 * logged.
	 */
	private List<GetSetTransactComm> sortComm(List<GetSetTransactComm> listT) {
		SortArrayList sortArraylist = new SortArrayList();
		for (int i = 0; i < listT.size(); i++) {
			GetSetTransactComm gSTransactDer = listT.get(i);
			GetSetSort posSort = new GetSetSort();

			try {
				String sMyDate = gSTransactDer.getTrxDate();
				if (sMyDate.equalsIgnoreCase("-")) {
					posSort.setlValue(0L);
				} else {
					// A new formatter is created for each row, so parsing keeps no state between
					// rows.
					Date d = new SimpleDateFormat("MM-dd-yyyy").parse(sMyDate);
					posSort.setlValue(d.getTime());
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
			posSort.setIndex(i);
			sortArraylist.add(posSort);
		}
		sortArraylist = sortArraylist.sort(2, true);
		List<GetSetTransactComm> sortedPosition = new ArrayList<GetSetTransactComm>();
		for (int i = 0; i < sortArraylist.size(); i++) {
			sortedPosition.add(listT.get(sortArraylist.get(i).getIndex()));
		}
		List<GetSetTransactComm> sortedPositionT = new ArrayList<GetSetTransactComm>();
		sortedPositionT.addAll(sortedPosition);
		return sortedPositionT;
	}

	/**
	 * Works like sortComm, with the same numeric month-first pattern for currency transaction
	 * dates.
	 */
	private List<GetSetTransactCurr> sortCurr(List<GetSetTransactCurr> listT) {
		SortArrayList sortArraylist = new SortArrayList();
		for (int i = 0; i < listT.size(); i++) {
			GetSetTransactCurr gSTransactDer = listT.get(i);
			GetSetSort posSort = new GetSetSort();

			try {
				String sMyDate = gSTransactDer.getTrxDate();
				if (sMyDate.equalsIgnoreCase("-")) {
					posSort.setlValue(0L);
				} else {
					Date d = new SimpleDateFormat("MM-dd-yyyy").parse(sMyDate);
					posSort.setlValue(d.getTime());
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
			posSort.setIndex(i);
			sortArraylist.add(posSort);
		}
		sortArraylist = sortArraylist.sort(2, true);
		List<GetSetTransactCurr> sortedPosition = new ArrayList<GetSetTransactCurr>();
		for (int i = 0; i < sortArraylist.size(); i++) {
			sortedPosition.add(listT.get(sortArraylist.get(i).getIndex()));
		}
		List<GetSetTransactCurr> sortedPositionT = new ArrayList<GetSetTransactCurr>();
		sortedPositionT.addAll(sortedPosition);
		return sortedPositionT;
	}

	/**
	 * Adds the specified request to the global queue using the Default TAG.
	 */
	private void addToRequestQueue(Request<String> req) {
		// The tag must be set before the request is queued, or cancelAll(TAG) in onDestroyView
		// would not find it. The activity is not checked here; every caller checks it before
		// getting this far.
		req.setTag(TAG);

		((MyApplication) getActivity().getApplication()).getQueue().add(req);
	}

	private void callEqPort(GetSetPortfolio getSetPortL, final String token) {
		// Returns early if the fragment is detached or not visible, in which case no dialog is
		// shown and no request is sent.
		if (getActivity() == null || !isVisible())
			return;
		tvLoad1L.setText(R.string.stdLoad);
		String clientCode = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref, StatVar.loginID_Pref);
		// Rebuilds the column header over colHeadP with the equity labels and registers this
		// fragment as the click target.
		colHeads = new ColHeads(getActivity().findViewById(R.id.colHeadP), 0, this);
		colHeads.setHeaderText(0, "Transaction Date");
		colHeads.setHeaderText(1, "Qty");
		colHeads.setHeaderText(2, "Net Value");
		colHeads.setHeaderText(3, "Action");
		colHeads.setHeaderText(4, "Net Price");
		colHeads.setHeaderText(5, "Txn. Type");
		// The dialog field is replaced on each call. The response and error listeners dismiss
		// whichever dialog the field holds when they run.
		dialog = new StatUI(getActivity()).createLoadingDialog(getString(R.string.stdLoad), "");
		dialog.show();
		String url = Url.getPortfolio("ClientTransactions");
		JSONObject jsonVal = new JSONObject();
		try {
			// Sends a body of the form {"Segment":"Equity","clientCode":…,"schemeName":…}. The
			// last value is eqSchName, which is empty if no holding was stored.
			jsonVal.put("Segment", "Equity");
			jsonVal.put("clientCode", clientCode);
			jsonVal.put("schemeName", eqSchName);
		} catch (Exception e) {
			StatMethod.sendCrashlytics(e);
		}
		// This string is captured by getBody below, which encodes it each time Volley asks for the
		// body.
		final String requestBody = jsonVal.toString();
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The raw response is passed through MyApplication.convertStandardJSONString
				// before parsing, and an empty result is treated as no data.
				String resp = MyApplication.convertStandardJSONString(response);
				try {
					dialog.dismiss();
					if (resp.equalsIgnoreCase("")) {
						tvLoad1L.setText(R.string.no_data);
						viewSwitchL.setDisplayedChild(0);
						return;
					}
					JSONObject jsObject = new JSONObject(resp);
					// org.json's getJSONArray throws when "Table" is missing or is not an array.
					// That failure lands in the catch below, which shows the no-data message.
					JSONArray jsArray = jsObject.getJSONArray("Table");
					if (jsArray == null) {
						tvLoad1L.setText(R.string.no_data);
						viewSwitchL.setDisplayedChild(0);
						return;
					}
					Gson gson = new GsonBuilder().create();
					listET = new ArrayList<GetSetTransactEQ>();
					listET = Arrays.asList(gson.fromJson(jsArray.toString(), GetSetTransactEQ[].class));
					// Sorting swaps the fixed-size Arrays.asList view for a resizable ArrayList
					// that holds the rows in date order.
					listET = sortEQ(listET);
					ILBA_EqTransact adapter = new ILBA_EqTransact(getActivity(), listET);
					listViewL.setAdapter(adapter);

					// The note appears only when there are more than 50 rows: 51 rows show it, 50
					// do not.
					if (listET.size() > 50)
						tvNote.setVisibility(View.VISIBLE);
					tvLoad1L.setVisibility(View.GONE);
					viewSwitchL.setDisplayedChild(1);
				} catch (Exception e) {
					tvLoad1L.setText(R.string.no_data);
					viewSwitchL.setDisplayedChild(0);
					StatMethod.sendCrashlytics(e);
				}
			}
		};
		Response.ErrorListener listErr = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				tvLoad1L.setText(R.string.stdErrMsg);
				viewSwitchL.setDisplayedChild(0);
				error.printStackTrace();
			}
		};

		// Volley's StringRequest is extended so it sends the JSON string as a POST body. Its three
		// overrides supply the bytes, the headers and the content type.
		StringRequest sRequest = new StringRequest(Request.Method.POST, url, listener, listErr) {

			@Override
			public byte[] getBody() throws AuthFailureError {
				try {
					// The body is encoded as UTF-8 to match the charset declared in
					// getBodyContentType.
					return requestBody == null ? null : requestBody.getBytes("utf-8");
				} catch (UnsupportedEncodingException uee) {
					VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody,
							"utf-8");
					return null;
				}
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// The returned map holds only the Authorization header, built from the token that
				// successToken passed in.
				Map<String, String> params = new HashMap<String, String>();
				params.put("Authorization", "Bearer " + token);
				return params;
			}

			@Override
			public String getBodyContentType() {
				return "application/json; charset=utf-8";
			}
		};
		addToRequestQueue(sRequest);
	}

	/**
	 * Follows the same request flow as callEqPort for the "Derivative" segment, with buy and sell
	 * column labels and dervSchName as the scheme.
	 */
	private void callDerPort(GetSetPortDeri getSetPortDeri, final String token) {
		if (getActivity() == null || !isVisible())
			return;
		tvLoad1L.setText(R.string.stdLoad);
		String clientCode = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref, StatVar.loginID_Pref);
		colHeads = new ColHeads(getActivity().findViewById(R.id.colHeadP), 0, this);
		colHeads.setHeaderText(0, "Transaction Date");
		colHeads.setHeaderText(1, "Buy Qty");
		colHeads.setHeaderText(2, "Buy Price");
		colHeads.setHeaderText(3, "Contract");
		colHeads.setHeaderText(4, "Sell Qty");
		colHeads.setHeaderText(5, "Sell Price");
		// Passes three ratio values to ColHeads for the derivative-style header layout, which the
		// equity header does not set.
		colHeads.setRatio(3.5f, 1.6f, 2.0f);
		dialog = new StatUI(getActivity()).createLoadingDialog(getString(R.string.stdLoad), "");
		dialog.show();
		String url = Url.getPortfolio("ClientTransactions");
		JSONObject jsonVal = new JSONObject();
		try {
			jsonVal.put("Segment", "Derivative");
			jsonVal.put("clientCode", clientCode);
			jsonVal.put("schemeName", dervSchName);
		} catch (Exception e) {
			StatMethod.sendCrashlytics(e);
		}
		final String requestBody = jsonVal.toString();
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(final String response) {
				String resp = MyApplication.convertStandardJSONString(response);
				try {
					dialog.dismiss();
					if (resp.equalsIgnoreCase("")) {
						tvLoad1L.setText(R.string.no_data);
						viewSwitchL.setDisplayedChild(0);
						return;
					}
					JSONObject jsObject = new JSONObject(resp);
					JSONArray jsArray = jsObject.getJSONArray("Table");
					if (jsArray == null) {
						tvLoad1L.setText(R.string.no_data);
						viewSwitchL.setDisplayedChild(0);
						return;
					}
					Gson gson = new GsonBuilder().create();
					listDT = new ArrayList<GetSetTransactDer>();
					listDT = Arrays.asList(gson.fromJson(jsArray.toString(), GetSetTransactDer[].class));
					// Sorting goes through sortDeri, which expects day, month-abbreviation and
					// four-digit-year dates.
					listDT = sortDeri(listDT);
					ILBA_DerTransact adapter = new ILBA_DerTransact(getActivity(), listDT);
					listViewL.setAdapter(adapter);

					if (listDT.size() > 50)
						tvNote.setVisibility(View.VISIBLE);
					tvLoad1L.setVisibility(View.GONE);
					viewSwitchL.setDisplayedChild(1);
				} catch (Exception e) {
					tvLoad1L.setText(R.string.no_data);
					viewSwitchL.setDisplayedChild(0);
					StatMethod.sendCrashlytics(e);
				}
			}
		};
		Response.ErrorListener listErr = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				tvLoad1L.setText(R.string.stdErrMsg);
				viewSwitchL.setDisplayedChild(0);
				error.printStackTrace();
			}
		};
		StringRequest sRequest = new StringRequest(Request.Method.POST, url, listener, listErr) {

			@Override
			public byte[] getBody() throws AuthFailureError {
				try {
					return requestBody == null ? null : requestBody.getBytes("utf-8");
				} catch (UnsupportedEncodingException uee) {
					VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody,
							"utf-8");
					return null;
				}
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Authorization", "Bearer " + token);
				return params;
			}

			@Override
			public String getBodyContentType() {
				return "application/json; charset=utf-8";
			}
		};

		addToRequestQueue(sRequest);
	}

	/**
	 * Follows the same request flow as callDerPort, with the same column labels, for the
	 * "Commodity" segment and commSchName.
	 */
	private void callCommPort(GetSetPortComm getSetPortComm, final String token) {
		if (getActivity() == null || !isVisible())
			return;
		tvLoad1L.setText(R.string.stdLoad);
		String clientCode = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref, StatVar.loginID_Pref);

		colHeads = new ColHeads(getActivity().findViewById(R.id.colHeadP), 0, this);
		colHeads.setHeaderText(0, "Transaction Date");
		colHeads.setHeaderText(1, "Buy Qty");
		colHeads.setHeaderText(2, "Buy Price");
		colHeads.setHeaderText(3, "Contract");
		colHeads.setHeaderText(4, "Sell Qty");
		colHeads.setHeaderText(5, "Sell Price");
		colHeads.setRatio(3.5f, 1.6f, 2.0f);

		dialog = new StatUI(getActivity()).createLoadingDialog(getString(R.string.stdLoad), "");
		dialog.show();
		String url = Url.getPortfolio("ClientTransactions");
		JSONObject jsonVal = new JSONObject();
		try {
			jsonVal.put("Segment", "Commodity");
			jsonVal.put("clientCode", clientCode);
			jsonVal.put("schemeName", commSchName);
		} catch (Exception e) {
			StatMethod.sendCrashlytics(e);
		}
		final String requestBody = jsonVal.toString();
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(final String response) {

				String resp = MyApplication.convertStandardJSONString(response);
				try {
					dialog.dismiss();
					if (resp.equalsIgnoreCase("")) {
						tvLoad1L.setText(R.string.no_data);
						viewSwitchL.setDisplayedChild(0);
						return;
					}
					JSONObject jsObject = new JSONObject(resp);
					JSONArray jsArray = jsObject.getJSONArray("Table");
					if (jsArray == null) {
						tvLoad1L.setText(R.string.no_data);
						viewSwitchL.setDisplayedChild(0);
						return;
					}
					Gson gson = new GsonBuilder().create();
					listCT = new ArrayList<GetSetTransactComm>();
					listCT = Arrays.asList(gson.fromJson(jsArray.toString(), GetSetTransactComm[].class));
					// Commodity rows are sorted by sortComm, which parses month-first numeric
					// dates.
					listCT = sortComm(listCT);
					ILBA_CommTransact adapter = new ILBA_CommTransact(getActivity(), listCT);
					listViewL.setAdapter(adapter);

					if (listCT.size() > 50)
						tvNote.setVisibility(View.VISIBLE);
					tvLoad1L.setVisibility(View.GONE);
					viewSwitchL.setDisplayedChild(1);
				} catch (Exception e) {
					tvLoad1L.setText(R.string.no_data);
					viewSwitchL.setDisplayedChild(0);
					StatMethod.sendCrashlytics(e);
				}
			}
		};
		Response.ErrorListener listErr = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				tvLoad1L.setText(R.string.stdErrMsg);
				viewSwitchL.setDisplayedChild(0);
				error.printStackTrace();
			}
		};
		StringRequest sRequest = new StringRequest(Request.Method.POST, url, listener, listErr) {

			@Override
			public byte[] getBody() throws AuthFailureError {
				try {
					return requestBody == null ? null : requestBody.getBytes("utf-8");
				} catch (UnsupportedEncodingException uee) {
					VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody,
							"utf-8");
					return null;
				}
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Authorization", "Bearer " + token);
				return params;
			}

			@Override
			public String getBodyContentType() {
				return "application/json; charset=utf-8";
			}
		};

		addToRequestQueue(sRequest);
	}

	/**
	 * Follows the same flow for the "Currency" segment and currSchemeName. It returns early only
	 * when the fragment is detached and does not check visibility.
	 */
	private void callCurrPort(GetSetPortCurr getSetPortCurr, final String token) {
		if (getActivity() == null)
			return;
		tvLoad1L.setText(R.string.stdLoad);
		String clientCode = StatMethod.getStrPref(getActivity(), StatVar.loginID_Pref, StatVar.loginID_Pref);

		colHeads = new ColHeads(getActivity().findViewById(R.id.colHeadP), 0, this);
		colHeads.setHeaderText(0, "Transaction Date");
		colHeads.setHeaderText(1, "Buy Qty");
		colHeads.setHeaderText(2, "Buy Price");
		colHeads.setHeaderText(3, "Contract");
		colHeads.setHeaderText(4, "Sell Qty");
		colHeads.setHeaderText(5, "Sell Price");
		colHeads.setRatio(3.5f, 1.6f, 2.0f);

		dialog = new StatUI(getActivity()).createLoadingDialog(getString(R.string.stdLoad), "");
		dialog.show();

		tvLoad1L.setText(R.string.stdLoad);

		String url = Url.getPortfolio("ClientTransactions");

		JSONObject jsonVal = new JSONObject();
		try {
			jsonVal.put("Segment", "Currency");
			jsonVal.put("clientCode", clientCode);
			jsonVal.put("schemeName", currSchemeName);
		} catch (Exception e) {
			StatMethod.sendCrashlytics(e);
		}
		final String requestBody = jsonVal.toString();
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(final String response) {

				String resp = MyApplication.convertStandardJSONString(response);
				try {
					dialog.dismiss();
					if (resp.equalsIgnoreCase("")) {
						tvLoad1L.setText(R.string.no_data);
						viewSwitchL.setDisplayedChild(0);
						return;
					}
					JSONObject jsObject = new JSONObject(resp);
					JSONArray jsArray = jsObject.getJSONArray("Table");
					if (jsArray == null) {
						tvLoad1L.setText(R.string.no_data);
						viewSwitchL.setDisplayedChild(0);
						return;
					}
					Gson gson = new GsonBuilder().create();
					listCuT = new ArrayList<GetSetTransactCurr>();
					listCuT = Arrays.asList(gson.fromJson(jsArray.toString(), GetSetTransactCurr[].class));
					// Currency rows are sorted by sortCurr, which uses the same month-first
					// pattern as commodity.
					listCuT = sortCurr(listCuT);
					ILBA_CurrTransact adapter = new ILBA_CurrTransact(getActivity(), listCuT);
					listViewL.setAdapter(adapter);

					if (listCuT.size() > 50)
						tvNote.setVisibility(View.VISIBLE);
					tvLoad1L.setVisibility(View.GONE);
					viewSwitchL.setDisplayedChild(1);
				} catch (Exception e) {
					tvLoad1L.setText(R.string.no_data);
					viewSwitchL.setDisplayedChild(0);
					StatMethod.sendCrashlytics(e);
				}
			}
		};
		Response.ErrorListener listErr = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				tvLoad1L.setText(R.string.stdErrMsg);
				viewSwitchL.setDisplayedChild(0);
				error.printStackTrace();
			}
		};
		StringRequest sRequest = new StringRequest(Request.Method.POST, url, listener, listErr) {

			@Override
			public byte[] getBody() throws AuthFailureError {
				try {
					return requestBody == null ? null : requestBody.getBytes("utf-8");
				} catch (UnsupportedEncodingException uee) {
					VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody,
							"utf-8");
					return null;
				}
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Authorization", "Bearer " + token);
				return params;
			}

			@Override
			public String getBodyContentType() {
				return "application/json; charset=utf-8";
			}
		};

		addToRequestQueue(sRequest);
	}

	@Override
	public void successToken(final String token) {
		if (getActivity() == null)
			return;
		// The fragment must be created with a "segment" argument, because getArguments() and the
		// string are used without a null check.
		String segment = getArguments().getString("segment");
		if (segment.equalsIgnoreCase("Equity")) {
			GetSetPortfolio getSetPortfolioEQ = ((MyApplication) getActivity().getApplication()).getGetSetPortEQ();
			// If no equity holding is stored, eqSchName keeps its earlier value (empty at first)
			// and the request is still sent.
			if (getSetPortfolioEQ != null) {
				eqSchName = getSetPortfolioEQ.getSchemeNam();
				tvSym.setText(getSetPortfolioEQ.getSchemeNam());
			}
			callEqPort(getSetPortfolioEQ, token);
		} else if (segment.equalsIgnoreCase("derivative")) {
			GetSetPortDeri getSetPortfolioDeri = ((MyApplication) getActivity().getApplication()).getGetSetPortDeri();
			String date = "";
			try {
				// The expiry date is reparsed from year-month-day into day, short month name and
				// two-digit year. The month name is always in English. If parsing fails,
				// date stays empty and the scheme name ends in a bare comma, e.g. the symbol
				// followed by ",".
				Date newDate = sdFormat.parse(getSetPortfolioDeri.getExpiryDate());
				date = sdNew.format(newDate);
			} catch (Exception e) {
				StatMethod.sendCrashlytics(e);
			}
			// Options get a four-part scheme name and other instruments a two-part one. For symbol
			// ABC, formatted expiry D, strike 250 and option type PE, the server receives
			// "ABC,D,250,PE" and the screen shows "ABC-D-250-PE".
			if (getSetPortfolioDeri.getInstType().equalsIgnoreCase("OPT")) {
				dervSchName = getSetPortfolioDeri.getSymName() + "," + date + "," + getSetPortfolioDeri.getStrikePrc()
						+ "," + getSetPortfolioDeri.getOptType();
				tvSym.setText(getSetPortfolioDeri.getSymName() + "-" + date + "-" + getSetPortfolioDeri.getStrikePrc()
						+ "-" + getSetPortfolioDeri.getOptType());
			} else {
				dervSchName = getSetPortfolioDeri.getSymName() + "," + date;
				tvSym.setText(getSetPortfolioDeri.getSymName() + "-" + date);
			}
			callDerPort(getSetPortfolioDeri, token);
		} else if (segment.equalsIgnoreCase("commodity")) {
			GetSetPortComm getSetPortfolioComm = ((MyApplication) getActivity().getApplication()).getGetSetPortComm();
			String date = "";
			try {
				// Uses the same expiry reformatting as the derivative branch, so a parse failure
				// leaves date empty here as well.
				Date newDate = sdFormat.parse(getSetPortfolioComm.getExpiryDate());
				date = sdNew.format(newDate);
			} catch (Exception e) {
				StatMethod.sendCrashlytics(e);
			}
			if (getSetPortfolioComm.getInstType().equalsIgnoreCase("OPT")) {
				String strPrc = getSetPortfolioComm.getStrikePrice();

				// drop the decimal part of the strike price
				if (strPrc.contains(".")) {
					// split takes a regex, so the dot must be escaped; an unescaped "." would
					// match every character. For a strike of "1250.50", newStr[0] is "1250",
					// giving a scheme like "ABC,D,1250,PE".
					String[] newStr = strPrc.split("\\.");
					commSchName = getSetPortfolioComm.getSymName() + "," + date + "," + newStr[0] + ","
							+ getSetPortfolioComm.getOptType();
					tvSym.setText(getSetPortfolioComm.getSymName() + "-" + date + "-" + newStr[0] + "-"
							+ getSetPortfolioComm.getOptType());
				} else {
					// A strike with no dot, such as "1250", is used exactly as the holding returns
					// it.
					commSchName = getSetPortfolioComm.getSymName() + "," + date + "," + getSetPortfolioComm
							.getStrikePrice() + "," + getSetPortfolioComm.getOptType();
					tvSym.setText(getSetPortfolioComm.getSymName() + "-" + date + "-" + getSetPortfolioComm
							.getStrikePrice() + "-" + getSetPortfolioComm.getOptType());
				}
			} else {
				commSchName = getSetPortfolioComm.getSymName() + "," + date;
				tvSym.setText(getSetPortfolioComm.getSymName() + "-" + date);
			}
			callCommPort(getSetPortfolioComm, token);
		} else if (segment.equalsIgnoreCase("currency")) {
			GetSetPortCurr getSetPortfolioCurr = ((MyApplication) getActivity().getApplication()).getGetSetPortCurr();
			String date = "";
			try {
				Date newDate = sdFormat.parse(getSetPortfolioCurr.getExpiryDate());
				date = sdNew.format(newDate);
			} catch (Exception e) {
				StatMethod.sendCrashlytics(e);
			}
			// Currency option strikes are used as returned, with no trimming of the decimal part,
			// unlike the commodity branch.
			if (getSetPortfolioCurr.getInstType().equalsIgnoreCase("OPT")) {
				currSchemeName = getSetPortfolioCurr.getSymName() + "," + date + "," + getSetPortfolioCurr
						.getStrikePrc() + "," + getSetPortfolioCurr.getOptType();
				tvSym.setText(getSetPortfolioCurr.getSymName() + "-" + date + "-" + getSetPortfolioCurr.getStrikePrc()
						+ "-" + getSetPortfolioCurr.getOptType());
			} else {
				currSchemeName = getSetPortfolioCurr.getSymName() + "," + date;
				tvSym.setText(getSetPortfolioCurr.getSymName() + "-" + date);
			}
			callCurrPort(getSetPortfolioCurr, token);
		}
	}

	private void notifyAdapter() {
	}

	/**
	 * Like this one, the remaining LoginP.LoginI callbacks have empty bodies, so login, question,
	 * password and 2FA results have no effect on this screen.
	 */
	@Override
	public void successL(String loginJson) {
	}

	@Override
	public void errorL() {
	}

	@Override
	public void errorBPL() {
	}

	@Override
	public void errorParamL() {
	}

	@Override
	public void successLM(String loginJson) {
	}

	@Override
	public void successSaveAns(String loginJson) {
	}

	@Override
	public void successQuickLogin(String passwordJson) {
	}

	@Override
	public void errorQuickLogin() {
	}

	@Override
	public void networkErrorL() {
	}

	@Override
	public void successChange(String loginJson) {
	}

	@Override
	public void successDisplayQuestion(String java, PrivateKey pk) {
	}

	@Override
	public void successPwd(String res, PrivateKey pk) {
	}

	@Override
	public void successSetImageList(String string) {
	}

	@Override
	public void success2FA(String resp) {
	}
}
