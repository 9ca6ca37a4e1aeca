package rs.webrest.com.screen;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

import rs.webrest.com.Presenter.LoginQAP;
import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.getset.GetSetTL;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyStringRequestJobject;

/**
 * Order placement screen. Fetches cover-percentage ranges for buy and sell
 * orders, computes cover values, and sets up the product, order type and
 * validity spinners.
 */
public class PlaceOrder extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, LoginQAP.LoginQAI {
	private String TAG = "screen.PlaceOrder";
	private GetSetSymbol object;
	GetSetTL valObj;

	private Spinner spProduct, spOrdType, spValid;
	private String exch = "";
	private DecimalFormat df;
	private ArrayAdapter<CharSequence> otAdapter, validAdapter;
	private LoginQAP loginQAP;

	private TextView tvBuyRangePO, tvBuyPerPO, tvSellRangePO, tvSellPerPO;

	private double bCoverValueMax = 0.0, bCoverValueMin = 0.0,
			sCoverValueMax = 0.0, sCoverValueMin = 0.0;

	private void callTriggerAPIBUY() {
		try {
			String url = Url.omneUrl("LTPCoverpercentage?jsessionid="+ StatMethod.getStrPref(PlaceOrder.this,StatVar.encodedID_pref, StatVar.encodedID_pref));
			
			JSONObject obj = new JSONObject();

			// Map the symbol's exchange/segment to the exchange code expected by the service
			String exchange = object.getExch();
			String segment = object.getSeg();
			String tradeSym = object.getSecID();
			// The segment is checked before the exchange prefix, so segment C maps to CDS on any
			// exchange and E keeps the exchange as it is. Only N with segment M becomes NCDEX and
			// sends the trading symbol instead of the security ID.
			if (segment.equalsIgnoreCase("C")) {
				exchange = "CDS";
			} else if (segment.equalsIgnoreCase("E")) {

			} else if (exchange.startsWith("N")) {
				if (segment.equalsIgnoreCase("M")) {
					exchange = "NCDEX";
					tradeSym = object.getTradeSym();
				} else
					exchange = "NFO";
			} else if (exchange.startsWith("B"))
				exchange = "BFO";
			else if (exchange.startsWith("M"))
				exchange = "MCX";
			
			try {
				obj.put("Exchange", exchange);
				obj.put("Symbol", tradeSym);
				obj.put("Transtype", "B");
			} catch (Exception e) {
				StatMethod.sendCrashlytics(e);
			}
			String jKey = StatMethod.getStrPref(PlaceOrder.this,StatVar.encodedKey_pref,StatVar.encodedKey_pref);
			// Only the JSON payload is encrypted; jKey is sent as stored.
			String jData = new RSACrypto().encryptDataWithKey(PlaceOrder.this,obj.toString());
			HashMap<String, String> parms = new HashMap<String, String>();
			parms.put("jKey", jKey);
			parms.put("jData", jData);
			VolleyStringRequestJobject strReq = new VolleyStringRequestJobject(Request.Method.POST,
					url, parms, 
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try{
							String stat = response.getString("stat").trim();
							if (stat.equalsIgnoreCase("Not_Ok")) {
								String Emsg = response.getString("Emsg");
								// A session expiry is sent to the shared handler instead of the
								// error dialog.
								if (Emsg.equalsIgnoreCase("Session Expired")) {
									StatMethod.sessionExpired(PlaceOrder.this);
								} else {
									showError(Emsg);
								}
							} else if (stat.equalsIgnoreCase("Ok")) {
								// A missing or non-numeric Ltp throws here, so none of the range
								// fields or labels below are updated.
								Double.parseDouble(response.getString("Ltp").trim());
								String TriggerPriceRange = response.getString(
										"TriggerPriceRange").trim();
								response.getInt("Decprc");
								double Coverprc = response.getDouble("Coverprc");
								calcBuySellVNS(Double.parseDouble(valObj.getLtp()),
										Coverprc, true);
								tvBuyRangePO.setText(TriggerPriceRange);

								// The server's range overwrites the LTP-based values set just
								// above, so it wins whenever it parses. It must read "min-max"; a
								// negative bound or a missing dash breaks the split, and the
								// caught error leaves the remaining fields as computed.
								String[] sep = TriggerPriceRange.split("-");
								bCoverValueMin = Double.parseDouble(sep[0]);
								bCoverValueMax = Double.parseDouble(sep[1]);

								tvBuyPerPO.setText(df.format(Coverprc) + "%");

							}
							}catch (Exception e) {
								StatMethod.sendCrashlytics(e);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Network errors only print the trace, so earlier range values and
							// labels stay as they were.
							error.printStackTrace();
						}
					});

			addToRequestQueue(strReq);

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	private void calcBuyKarvy(double ltp, int decPrc, double coverPrc) {

		try {
			double mul, dec;
			long multiplier = object.getMultiplier();
			double tickSize = object.getTickSize();
			mul = multiplier;
			dec = Math.pow(10, decPrc);
			
			// Lower cover value, aligned to the tick size on the scaled price
			double coverValue_1 = ltp - ((coverPrc * ltp) / 100);
			// Tick size is in scaled units (price × multiplier × 10^decPrc). With LTP 100, cover
			// 2.03, decPrc 2, multiplier 1 and tick 5: 97.97 scales to 9797, remainder 2, so the
			// result is (9797 - 2 + 5) / 100 = 98.00. This rounds up to the next tick so the lower
			// bound stays within the cover range.
			double coverValue_2 = coverValue_1 * (mul * dec);
			double coverValue_3 = Math.round(coverValue_2);
			double cmp1 = coverValue_3 % tickSize;
			if (cmp1 != 0)
				coverValue_1 = (((coverValue_2) - cmp1) + tickSize)
						/ (mul * dec);
			
			
			bCoverValueMin=coverValue_1;
			bCoverValueMax=ltp;
			
			
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * The buy range is [LTP - cover%, LTP] and the sell range is [LTP, LTP + cover%]. With LTP 200
	 * and cover 5, buy is 190–200 and sell is 200–210.
	 */
	private void calcBuySellVNS(double ltp, double coverPrc, boolean isBuy) {
		double result = (coverPrc / 100) * ltp;
		try {
			if (isBuy) {
				bCoverValueMin = (ltp - result);
				bCoverValueMax = ltp;
				// Upper range == LTP
			} else {
				sCoverValueMin = ltp;
				sCoverValueMax = ltp + result;
				// Lower range == LTP
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}

	}

	private void callTriggerAPISELL() {
		try {
			String url = Url.omneUrl("LTPCoverpercentage?jsessionid="+ StatMethod.getStrPref(PlaceOrder.this,StatVar.encodedID_pref, StatVar.encodedID_pref));
			
			JSONObject obj = new JSONObject();

			// Map the symbol's exchange/segment to the exchange code expected by the service
			String exchange = object.getExch();
			String segment = object.getSeg();
			// This mapping has no NCDEX branch, so N always maps to NFO and the security ID is
			// always sent.
			if (segment.equalsIgnoreCase("C")) {
				exchange = "CDS";
			} else if (segment.equalsIgnoreCase("E")) {

			} else if (exchange.startsWith("N"))
				exchange = "NFO";
			else if (exchange.startsWith("B"))
				exchange = "BFO";
			else if (exchange.startsWith("M"))
				exchange = "MCX";
			
			
			try {
				obj.put("Exchange", exchange);
				obj.put("Symbol", object.getSecID());
				obj.put("Transtype", "S");
			} catch (Exception e) {
				StatMethod.sendCrashlytics(e);
			}
			String jKey = StatMethod.getStrPref(PlaceOrder.this,StatVar.encodedKey_pref,StatVar.encodedKey_pref);
			String jData = new RSACrypto().encryptDataWithKey(PlaceOrder.this,obj.toString());
			HashMap<String, String> parms = new HashMap<String, String>();
			parms.put("jKey", jKey);
			parms.put("jData", jData);
			VolleyStringRequestJobject strReq = new VolleyStringRequestJobject(Request.Method.POST,
					url, parms,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try{
							String stat = response.getString("stat").trim();
							if (stat.equalsIgnoreCase("Not_Ok")) {
								String Emsg = response.getString("Emsg");
								if (Emsg.equalsIgnoreCase("Session Expired")) {
									StatMethod.sessionExpired(PlaceOrder.this);
								} else {
									showError(Emsg);
								}
							} else if (stat.equalsIgnoreCase("Ok")) {
								Double.parseDouble(response.getString("Ltp").trim());
								String TriggerPriceRange = response.getString(
										"TriggerPriceRange").trim();
								response.getInt("Decprc");
								double Coverprc = response.getDouble("Coverprc");
								calcBuySellVNS(Double.parseDouble(valObj.getLtp()),
										Coverprc, false);

								// Same as buy: the server's "min-max" range replaces the LTP-based
								// values. The label is set only after both bounds parse.
								String[] sep = TriggerPriceRange.split("-");
								sCoverValueMin = Double.parseDouble(sep[0]);
								sCoverValueMax = Double.parseDouble(sep[1]);

								tvSellRangePO.setText(TriggerPriceRange);

								tvSellPerPO.setText(df.format(Coverprc) + "%");
							}
							}catch (Exception e) {
								StatMethod.sendCrashlytics(e);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
						}
					});

			addToRequestQueue(strReq);

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	private void calcSellKarvy(double ltp, int decPrc, double coverPrc) {

		try {
			double mul, dec;
			long multiplier = object.getMultiplier();
			double tickSize = object.getTickSize();

			mul = multiplier;
			dec = Math.pow(10, decPrc);
			// Upper cover value, aligned to the tick size on the scaled price
			double coverValue_1 = (coverPrc / 100) * ltp + ltp;
			// This rounds down to a tick. With LTP 100, cover 2.03, decPrc 2, multiplier 1 and
			// tick 5: 102.03 scales to about 10203, remainder 3, so the result is about 102.00.
			double coverValue_2 = coverValue_1 * (mul * dec);
			double coverValue_3 = Math.round(coverValue_2);
			double cmp1 = coverValue_3 % tickSize;
			if (cmp1 != 0)
				coverValue_1 = ((coverValue_2) - cmp1) / (mul * dec);

			sCoverValueMin=ltp;
			sCoverValueMax=coverValue_1;
			
			
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	
	private void showError(String message) {
		Dialog ErrorDialog= new StatUI(PlaceOrder.this).createOneBtnDialog(true, message);
		ErrorDialog.show();
	}

	private void addToRequestQueue(Request<?> req) {

		try {
			// Tagging lets the queue cancel all of this screen's requests together.
			req.setTag(TAG);
			((MyApplication) getApplication()).getQueue().add(req);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * getSelectedItem() is null when the spinner has no items, which throws here.
	 */
	private String getProduct() {
		return spProduct.getSelectedItem().toString().trim();
	}

	private String getValidity() {
		return spValid.getSelectedItem().toString().trim();
	}

	private String getOrderType() {
		return spOrdType.getSelectedItem().toString().trim();
	}

	private void initSpinners() {
		try {
			ArrayList<String> orderList;
			List<String> prodmap = null;

			object.getExch().toUpperCase();
			spProduct = (Spinner) findViewById(R.id.spinProdPO);
			((MyApplication) getApplication()).getOrderList();
			switch (object.getSeg().toUpperCase()) {
			case "E":
				orderList = new ArrayList<String>(
						Arrays.asList(getResources().getStringArray(
								R.array.prodEQ_O)));
				break;

			default:
				orderList = new ArrayList<String>(
						Arrays.asList(getResources().getStringArray(
								R.array.prodFO_O)));
				break;
			}
			String exch_seg = object.getExch() + object.getSeg();
			prodmap = ((MyApplication) this.getApplication()).getProdMap(exch_seg);

			try {
				// The product map is looked up in the application cache first, then in
				// StatVar.productmap. If both are empty, a default login is requested and the
				// spinner is built now without CO, BO or MTF.
				if (prodmap == null || prodmap.equals("")) {
					prodmap = StatVar.productmap.get(exch_seg);
				}

				if (prodmap == null || prodmap.equals("")) {

					if (null == loginQAP) {
						loginQAP = new LoginQAP(this);
					}
					String clientCode = StatMethod.getStrPref(PlaceOrder.this,StatVar.loginID_Pref, StatVar.loginID_Pref);
					loginQAP.getDefaultLogin(clientCode);

				}
			} catch (Exception e) {
				StatMethod.sendCrashlytics(e);
				showspinners();
			}

			try {
				if (prodmap != null) {

					// These flags are only ever set to true here, never cleared.
					if (prodmap.contains("CO")) {
						orderList.add("CO");
						StatVar.isCO = true;
					}
					if (prodmap.contains("BO")) {
						orderList.add("BO");
						StatVar.isBO = true;
					}
					if (prodmap.contains("MTF")) {
						orderList.add("MTF");
						StatVar.isMTF = true;
					}
				}
				
				ArrayAdapter<String> prodadapter = new ArrayAdapter<String>(
						PlaceOrder.this, R.layout.sp_prod_valid, orderList);
				prodadapter.setDropDownViewResource(R.layout.splist);
				spProduct.setAdapter(prodadapter);

				spProduct.getAdapter().getCount();

				spOrdType = (Spinner) findViewById(R.id.spinOrdTypePO);

				otAdapter = ArrayAdapter.createFromResource(this,
						R.array.ordTypeO, R.layout.sp_ord_type);
				otAdapter.setDropDownViewResource(R.layout.splist);

				spOrdType.setAdapter(otAdapter);

				spOrdType.setSelection(1);

				// Validity choices depend on the exchange: MCX and NCDEX share one list, BSE has
				// its own, and every other exchange uses the default list.
				if (object.getExch().equalsIgnoreCase("MCX")
						|| object.getExch().equalsIgnoreCase("NCDEX")) {
					spValid = (Spinner) findViewById(R.id.spinValidPO);

					validAdapter = ArrayAdapter.createFromResource(this,
							R.array.validO_mcx, R.layout.sp_prod_valid);
					validAdapter.setDropDownViewResource(R.layout.splist);
					
					spValid.setAdapter(validAdapter);
				} else {
					if (object.getExch().equalsIgnoreCase("BSE")) {
						spValid = (Spinner) findViewById(R.id.spinValidPO);

						validAdapter = ArrayAdapter.createFromResource(this,
								R.array.validO_bse, R.layout.sp_prod_valid);
						validAdapter.setDropDownViewResource(R.layout.splist);
						
						spValid.setAdapter(validAdapter);
					} else {
						spValid = (Spinner) findViewById(R.id.spinValidPO);

						validAdapter = ArrayAdapter.createFromResource(this,
								R.array.validO, R.layout.sp_prod_valid);
						validAdapter.setDropDownViewResource(R.layout.splist);
						
						spValid.setAdapter(validAdapter);

					}
				}

				spProduct.setOnItemSelectedListener(this);
				spOrdType.setOnItemSelectedListener(this);
				spValid.setOnItemSelectedListener(this);
				spOrdType.setSelection(1);
				
				// Restore the last used product for the segment, if any
				if ((object.getSeg().equals("E")) && StatMethod.hasPrefKey(this, StatVar.prodEq, StatVar.prodEq)) {
					int pos_eq = orderList.indexOf(StatMethod.getStrPref(this, StatVar.prodEq, StatVar.prodEq));
					if (pos_eq != -1) {
						spProduct.setSelection(pos_eq);
					} 
				}
				else if ((!object.getSeg().equals("E"))) {
					if ((StatMethod.hasPrefKey(this, StatVar.prodFno, StatVar.prodFno))) {
						int pos_fo = orderList.indexOf(StatMethod.getStrPref(this, StatVar.prodFno, StatVar.prodFno));
						if (pos_fo != -1) {
							spProduct.setSelection(pos_fo);
						} 
					} else {
						// With no saved F&O product, index 1 is selected. Equity with no saved
						// product keeps the adapter's first item.
						spProduct.setSelection(1);
					}
				}

				spOrdType.setSelection(1);

			} catch (Exception e) {
				Crashlytics.logException(e);
			}

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}
	

}
