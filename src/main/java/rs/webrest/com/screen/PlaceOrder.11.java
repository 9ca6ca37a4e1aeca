package rs.webrest.com.screen;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.crashlytics.android.Crashlytics;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.webrest.com.Presenter.LoginQAP;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.getset.GetSetTL;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.JsonReader;

public class PlaceOrder extends Activity implements View.OnClickListener,AdapterView.OnItemSelectedListener, LoginQAP.LoginQAI {
	
	private GetSetSymbol object;
	GetSetTL valObj;
	private String TAG = "screen.PlaceOrder";
	private DecimalFormat df,dfPC;
	private TextView tvPerChng,tvChange,tvCost,tvPrice,tvBuyRangePO,tvBuyPerPO,tvSellRangePO,tvSellPerPO,buy;
	private String exch = "", action = "";
	private double targetprice = 0.0;
	private String iAction = "";
	private EditText etPrc, etTrgPrc, etQty;
	private String prc, qty;
	private Spinner spOrdType;
	private String triggerPriceRange;

	private double bCoverValueMax = 0.0, bCoverValueMin = 0.0, sCoverValueMax = 0.0, sCoverValueMin = 0.0;


	/**
	 * Polls the LTP of the current security until interrupted or until a response comes back
	 * empty. Views are updated on the UI thread.
	 */
	private class FetchLtp extends Thread {

		String response;
		private boolean isPriceSet = false;
		
		@Override
		public void run() {
			super.run();
			try {
				while (!Thread.currentThread().isInterrupted()) {
					try {
						Log.e(TAG, "Thread Running......");
						ESI_Master master = new ESI_Master();
						String exch = object.getExch();
						String seg = object.getSeg();
						int exchID = master.getExchID(exch);
						int segID = master.getSegID(exch, seg);
						JSONArray arrCode = new JSONArray();
						arrCode.put(object.getSecID());

						String[] param = StatMethod.fetchTlParams(exchID, segID, arrCode);

						response = new HttpFetch().postJsonUrl(param[0], param[1]);
						// An empty response ends polling
						if (response == null || response.equals("")) {
							return;
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									JsonReader reader = new JsonReader();
									HashMap<String, GetSetTL> map = reader.readTl(response, seg);
									// Updates nothing when the map is empty or lacks this
									// security.
									if (map != null && map.size() != 0) {
										String secID = object.getSecID();
										valObj = map.get(secID);
										if (valObj == null) {
											return;
										}
										tvPrice.setText(valObj.getLtp());
										tvChange.setText(valObj.getChange());
										tvPerChng.setText("(" + dfPC.format(Double.parseDouble(valObj.getPercChng())) + " %)");

										String action = getIntent().getAction();
										int selected = spOrdType.getSelectedItemPosition();
										// Prefills the price from LTP only once per thread, only
										// outside modify, and only for order types at positions 1
										// or 2. A nonzero targetprice then overrides the LTP.
										if (!action.equalsIgnoreCase("modify") && (selected == 1 || selected == 2) && !isPriceSet) {
												etPrc.setText(valObj.getLtp());
												isPriceSet = true;

											if (targetprice != 0.0) {
												etPrc.setText(targetprice + "");
											}
										}

										// Colours by the sign of the change text, so zero shows
										// green.
										if (valObj.getPercChng().startsWith("-")) {
											tvPerChng.setTextColor(ContextCompat.getColor(PlaceOrder.this, R.color.red));
											tvChange.setTextColor(ContextCompat.getColor(PlaceOrder.this, R.color.red));
										} else {
											tvPerChng.setTextColor(ContextCompat.getColor(PlaceOrder.this, R.color.green));
											tvChange.setTextColor(ContextCompat.getColor(PlaceOrder.this, R.color.green));
										}
									}
								} catch (Exception e) {
									Crashlytics.logException(e);
								}
							}
						});
					} catch (Exception e) {
						StatMethod.sendCrashlytics(e);
					}
					// Waits StatVar.sleeper ms in 1000 ms steps, rounded up to whole seconds: 2500
					// gives three sleeps (3 s), and 0 or less gives none. An interrupt during any
					// sleep ends the thread through the outer catch.
					for (int i = 0; i < StatVar.sleeper; i += 1000)
						Thread.sleep(1000);
				}
			} catch (InterruptedException e) {
				Log.e(TAG, "Thread Stopped.......");
				Log.e(TAG, e.toString());
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				Crashlytics.logException(e);
			}
		}
	}
	
	/**
	 * Looks up a symbol and, on a non-empty response, makes the first result current and calls
	 * init.
	 */
	private class GetScripDetail extends AsyncTask<String, Void, String> {

		private Dialog dialog;
		private String action = "";
		
		
		private GetScripDetail(String action) {
			this.action = action;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... param) {
			String resp = new HttpFetch().postJsonUrl(param[0], param[1]);
			return resp;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (!result.equals("")) {
						JsonReader reader = new JsonReader();
						ArrayList<GetSetSymbol> list = reader.srchSymbol(result);
						// Takes the first search hit. An empty list throws, gets logged, and init
						// is not called.
						object = list.get(0);
						object.setType(action);
						init();
					}
				} catch (Exception e) {
					Crashlytics.logException(e);
				}
			}
		}
	}

	/**
	 * Looks up a symbol behind a loading dialog, keeps the hit whose exchange matches, then calls
	 * init.
	 */
	private class FetchScripCode extends AsyncTask<String, Void, String> {

		private Dialog dialog;
		private String exch = "", action = "";

		private FetchScripCode(String exch, String action) {
			try {
				this.exch = exch;
				this.action = action;
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog = new StatUI(PlaceOrder.this).createLoadingDialog(
						getString(R.string.stdLoad), "");
				dialog.show();
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}

		@Override
		protected String doInBackground(String... param) {
			String resp = new HttpFetch().postJsonUrl(param[0], param[1]);
			return resp;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (!result.equals("")) {
						JsonReader reader = new JsonReader();
						ArrayList<GetSetSymbol> list = reader.srchSymbol(result);
						// The last hit on the requested exchange wins. With no hit, object is
						// unchanged but init still runs.
						for (GetSetSymbol obj : list) {
							if (obj.getExch().equalsIgnoreCase(exch)) {
								object = obj;
								object.setType(action);
							}
						}
						dialog.dismiss();
						init();
					}
				} catch (Exception e) {
					Crashlytics.logException(e);
				}
			}
		}
	}

	/**
	 * Lets the trigger price be prefilled once only. The buy and sell responses share this flag,
	 * so whichever handler runs first fills the field.
	 */
	private boolean check = true;

	private class OnTextChange implements TextWatcher {

		@Override
		public void afterTextChanged(Editable edit) {
			try {
				prc = etPrc.getText().toString().trim();
				qty = etQty.getText().toString().trim();
				// An empty field clears the cost. A non-numeric value is caught below and the
				// previous cost stays shown.
				if (prc.equals("") || qty.equals("")) {
					tvCost.setText("");
					return;
				}
				try {
					double price = Double.parseDouble(prc);
					int quantity = Integer.parseInt(qty);

					double total = price * quantity;

					// Cost is price × quantity, scaled per segment. Segment M uses the multiplier
					// when it is nonzero, and segment C uses 1000. For example, 12.5 × 4 = 50,
					// which becomes 50000 in segment C.
					if (object.getSeg().equals("M")) {
						if (object.getMultiplier() != 0)
							total = total * object.getMultiplier();
					} else if (object.getSeg().equals("C")) {
						total = total * 1000;
					}
					tvCost.setText(df.format(total));
				} catch (Exception e) {
					StatMethod.sendCrashlytics(e);
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence sequence, int start, int before, int count) {
		}

		@Override
		public void onTextChanged(CharSequence sequence, int start, int before, int count) {
		}
	}

	/**
	 * Makes sessionExpired run once even when both the buy and the sell responses report an
	 * expired session.
	 */
	private boolean session = true;

	/**
	 * Fetches buy and sell cover ranges for the current security and fills the range, percentage
	 * and trigger fields.
	 */
	private class FetchTrigger extends Thread{
		public void run(){
			super.run();
			String jurl = Url.omneUrl("LTPCoverpercentage?jsessionid="
					+ StatMethod.getStrPref(PlaceOrder.this,StatVar.encodedID_pref,StatVar.encodedID_pref));

			JSONObject jDataBuy = new JSONObject();
			JSONObject jDataSell = new JSONObject();

			String exch = object.getExch();
			String seg = object.getSeg();
			String tsym = object.getSecID();

			// Maps to the exchange name the service expects. Segment C becomes CDS and segment E
			// keeps its exchange. Otherwise N with M becomes NCDEX and switches to the trade
			// symbol, other N becomes NFO, B becomes BFO and M becomes MCX. Any other prefix is
			// sent unchanged.
			if(seg.equalsIgnoreCase("C")){
				exch = "CDS";
			}else if(!seg.equalsIgnoreCase("E")) {
				if (exch.startsWith("N")) {
					if(seg.equalsIgnoreCase("M")){
						exch = "NCDEX";
						tsym = object.getTradeSym();
					} else {
						exch = "NFO";
					}
				} else if (exch.startsWith("B")) {
					exch = "BFO";
				} else if (exch.startsWith("M")) {
					exch = "MCX";
				}
			}

			try{
				jDataBuy.put("Exchange", exch);
				jDataBuy.put("Symbol", tsym);

				jDataSell.put("Exchange", exch);
				jDataSell.put("Symbol", tsym);

				jDataBuy.put("Transtype","B");
				jDataSell.put("Transtype","S");
			} catch (Exception e){
				StatMethod.sendCrashlytics(e);
			}

			String encJHead = StatMethod.getStrPref(PlaceOrder.this,StatVar.encodedKey_pref,StatVar.encodedKey_pref);

			String encDataForBuy = new RSACrypto().encryptDataWithKey(PlaceOrder.this, jDataBuy.toString());
			String encDataForSell = new RSACrypto().encryptDataWithKey(PlaceOrder.this, jDataSell.toString());

			// Form body carrying the stored key and the encrypted request.
			String dataBuy = "jKey=" + encJHead + "&jData=" + encDataForBuy;
			String dataSell = "jKey=" + encJHead + "&jData=" + encDataForSell;

			// Buy and sell are fetched one after the other on this thread, buy first.
			String rBuyData = new HttpFetch().postMapUrl(jurl, dataBuy);
			String rSellData = new HttpFetch().postMapUrl(jurl, dataSell);

			try {
				JSONObject jobjBuy = new JSONObject(rBuyData);
				String errorB = jobjBuy.getString("stat").trim();

				// A Not_Ok with any message other than session expiry is ignored.
				if(errorB.equalsIgnoreCase("Not_Ok")){
					String error = jobjBuy.getString("Emsg");

					if(error.equalsIgnoreCase("Session Expired")){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try{
									if(session){
										session = false;
										StatMethod.sessionExpired(PlaceOrder.this);
									}
								} catch (Exception e){
									Crashlytics.logException(e);
								}
							}
						});
					}
				} else if(errorB.equalsIgnoreCase("Ok")) {
					// Parsed only to make sure the fields are present and valid
					Double.parseDouble(jobjBuy.getString("Ltp").trim());
					triggerPriceRange = jobjBuy.getString("TriggerPriceRange").trim();
					jobjBuy.getInt("Decprc");
					double coverValueMin = jobjBuy.getDouble("Coverprc");

					// valObj comes from FetchLtp. If it is still null, this throws into the outer
					// catch and the sell half is skipped too.
					calcBuySellVNS(Double.parseDouble(valObj.getLtp()),coverValueMin,true);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try{
								tvBuyRangePO.setText(triggerPriceRange);
								// The range is "min-max". For example, "98.5-101.2" gives min 98.5
								// and max 101.2.
								String prArray[] = triggerPriceRange.split("-");
								bCoverValueMin = Double.parseDouble(prArray[0]);
								bCoverValueMax = Double.parseDouble(prArray[1]);
								// Buy fields update only while buy is selected. The sell block
								// below does not check this.
								if (buy.isSelected()) {
									if (check) {
										check = false;
										if (valObj != null && !iAction.equalsIgnoreCase("modify")) {
											// SL, SL-M or a CO product leaves the trigger blank.
											// Otherwise buy uses the range minimum and sell uses
											// the range maximum.
											if (getOrderType().equalsIgnoreCase("SL") || getOrderType().equalsIgnoreCase("SL-M") || getProduct().equalsIgnoreCase("CO")) {
												etTrgPrc.setText("");
											} else {
												etTrgPrc.setText(df.format(bCoverValueMin));
											}
										}
									}
									tvBuyPerPO.setText(df.format(coverValueMin) + "%");
								}
							} catch (Exception e){
								Crashlytics.logException(e);
							}
						}
					});
				}

				JSONObject jobjSell = new JSONObject(rSellData);
				String errorS = jobjSell.getString("stat").trim();

				if(errorS.equalsIgnoreCase("Not_Ok")){
					String error = jobjSell.getString("Emsg");

					if(error.equalsIgnoreCase("Session Expired")){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(session){
									session = false;
									StatMethod.sessionExpired(PlaceOrder.this);
								}
							}
						});
					}
				} else if(errorS.equalsIgnoreCase("Ok")) {
					// Parsed only to make sure the fields are present and valid
					Double.parseDouble(jobjSell.getString("Ltp").trim());
					String tempTriggerPriceRange = jobjSell.getString("TriggerPriceRange").trim();
					jobjSell.getInt("Decprc");
					double coverValueMin = jobjSell.getDouble("Coverprc");
					calcBuySellVNS(Double.parseDouble(valObj.getLtp()),coverValueMin,false);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try{
								String prArray[] = tempTriggerPriceRange.split("-");
								sCoverValueMin = Double.parseDouble(prArray[0]);
								sCoverValueMax = Double.parseDouble(prArray[1]);
								tvSellRangePO.setText(tempTriggerPriceRange);
								if (check) {
									check = false;
									if (getOrderType().equalsIgnoreCase("SL") || getOrderType().equalsIgnoreCase("SL-M") || getProduct().equalsIgnoreCase("CO")) {
										etTrgPrc.setText("");
									} else {
										etTrgPrc.setText(df.format(sCoverValueMax));
									}
								}
								tvSellPerPO.setText(df.format(coverValueMin) + "%");
							} catch (Exception e){
								Crashlytics.logException(e);
							}
						}
					});
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}
	}
}
