package rs.webrest.com.screen;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

import rs.webrest.com.Presenter.LoginQAP;
import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.getset.GetSetSymInfo;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyStringRequestJobject;
import rs.webrest.com.utility.JsonReader;

public class PlaceOrder extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener,
		LoginQAP.LoginQAI {
	 private GetSetSymbol object;
	 private Spinner spProduct, spOrdType, spValid;
	 private EditText etQty,  etPrc, etTrgPrc, etDqty;
	 private TextView tvValidDate;
	 private ArrayAdapter<CharSequence> otAdapter, validAdapter;
	 private double dpr_high=0, dpr_low=0;
	 private int max_qty = 0;
	 private Trace myTrace;
	 /**
	  * These hold the original order's values for validateModify. An empty string means there is
	  * nothing to compare.
	  */
	 private String oldQty="", oldPrc="", oldTrgPrc="", oldDQty="", oldOrdType="",oldValidity="",  oldValidDate="";

	private void showspinners() {
		try{
			String exch=object.getExch().toUpperCase();
			
		        spProduct = (Spinner) findViewById(R.id.spinProdPO);	
		        ((MyApplication)getApplication()).getOrderList();
		        ArrayList<String> productList1= null;
		        // Segment "E" uses the equity product list. Every other segment uses the F&O list.
		        if (object.getSeg().toUpperCase().equals("E")) {
		        	productList1 = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.prodEQ_O)));
				}else{
					productList1 = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.prodFO_O)));
				}
		        String segment=object.getExch()+object.getSeg();
		        List list=((MyApplication) getApplication()).getProdMap(segment);
		        // CO, BO and MTF are appended only when the product map for exchange+segment lists
		        // them. The matching StatVar flags are set here and never cleared.
		        if(list!=null) {
		        	if (list.contains("CO")) {
						productList1.add("CO");
						StatVar.isCO=true;
					}
					if (list.contains("BO")) {
						productList1.add("BO");
						StatVar.isBO=true;
					}
					if (list.contains("MTF")) {
			        	productList1.add("MTF");
						StatVar.isMTF=true;
			        }
		        }
		        ArrayAdapter adapter = new ArrayAdapter(this,R.layout.sp_prod_valid, productList1);
		        adapter.setDropDownViewResource(R.layout.splist);
		        spProduct.setAdapter(adapter);
				spProduct.getAdapter().getCount();
				
		        spOrdType = (Spinner) findViewById(R.id.spinOrdTypePO);
				otAdapter = ArrayAdapter.createFromResource
						(this, R.array.ordTypeO,R.layout.sp_ord_type);

				otAdapter.setDropDownViewResource(R.layout.splist);
				spOrdType.setAdapter(otAdapter);
				spOrdType.setSelection(1);

				// The validity choices depend on the exchange: MCX and NCDEX share one list, BSE
				// has its own, and all others use the default.
				if(object.getExch().equalsIgnoreCase("MCX") || object.getExch().equalsIgnoreCase("NCDEX")){
					spValid = (Spinner) findViewById(R.id.spinValidPO);
					validAdapter = ArrayAdapter.createFromResource
							(this, R.array.validO_mcx,R.layout.sp_prod_valid);
					validAdapter.setDropDownViewResource(R.layout.splist);
					spValid.setAdapter(validAdapter);
				}else if(object.getExch().equalsIgnoreCase("BSE")) {
					spValid = (Spinner) findViewById(R.id.spinValidPO);
					validAdapter = ArrayAdapter.createFromResource
							(this, R.array.validO_bse,R.layout.sp_prod_valid);
					validAdapter.setDropDownViewResource(R.layout.splist);
					spValid.setAdapter(validAdapter);
				} else{
					spValid = (Spinner) findViewById(R.id.spinValidPO);
					validAdapter = ArrayAdapter.createFromResource
							(this, R.array.validO,R.layout.sp_prod_valid);
					validAdapter.setDropDownViewResource(R.layout.splist);
					spValid.setAdapter(validAdapter);
				}

		        spProduct.setOnItemSelectedListener(this);
		        spOrdType.setOnItemSelectedListener(this);
		        spValid.setOnItemSelectedListener(this);
				// Order type index 1 is set again after the listeners are attached and once more
				// at the end, so the final selection is always index 1.
				spOrdType.setSelection(1);
			if(object.getSeg().equals("E")) {
				// The saved product preference is restored only when it is in the current list.
				if (StatMethod.hasPrefKey(PlaceOrder.this, StatVar.prodEq, StatVar.prodEq)) {
					String prod = StatMethod.getStrPref(PlaceOrder.this, StatVar.prodEq, StatVar.prodEq);
					int pos = productList1.indexOf(prod);
					if (pos != -1) {
						spProduct.setSelection(pos);
					}
				}
			} else if(!object.getSeg().equals("E")){
				if (StatMethod.hasPrefKey(PlaceOrder.this, StatVar.prodFno, StatVar.prodFno)) {
					String prod = StatMethod.getStrPref(PlaceOrder.this, StatVar.prodFno, StatVar.prodFno);
					int pos = productList1.indexOf(prod);
					if (pos != -1) {
						spProduct.setSelection(pos);
					}
				} else {
					// For non-equity segments with no saved product, the second product is
					// selected by default.
					spProduct.setSelection(1);
				}
			}

			spOrdType.setSelection(1);

		}catch (Exception e) {
			StatMethod.sendCrashlytics(e);
		}
	}
	private Dialog createDialog(String msg) {
		StatUI statUI = new StatUI(this);
		Dialog dialog = statUI.createOneBtnDialog(true, msg);
		return dialog;
	}

	/**
	 * Returns false, after showing a dialog, only when no field differs from the original order.
	 * Any parse failure is logged and returns true, so the modification still goes ahead.
	 */
	private boolean validateModify(){
		try{
			int count=0;
			// An empty original value means that field is never compared. Commas are removed
			// before parsing, so "1,000" and "1000" count as the same quantity.
			if (!oldQty.equals("")) {
				oldQty = oldQty.replaceAll(",", "");
				String newQty = etQty.getText().toString().trim().replaceAll(",", "");
				int ol = Integer.parseInt(oldQty);
				int nl = Integer.parseInt(newQty);
				if (ol != nl) {
					count++;
				}
			}
			//================================== Ord Type
			if (oldOrdType.equalsIgnoreCase(spOrdType.getSelectedItem().toString())) {
				// With an unchanged Market order type the price is not compared. A changed order
				// type counts as a change on its own.
				if (oldOrdType.equalsIgnoreCase("market")) {

				}else if (!oldPrc.equals("")) {
					double chkOldPrice, chkNewPrice;
					oldPrc = oldPrc.replaceAll(",", "");
					String sNewPrc = etPrc.getText().toString().trim().replaceAll(",", "");
					chkOldPrice = Double.parseDouble(oldPrc);
					chkNewPrice = Double.parseDouble(sNewPrc);
					if(chkOldPrice != chkNewPrice)
						count++;
				}
			}else{
				count++;
			}
			//================================================================== Trigger Price
			if (oldOrdType.equalsIgnoreCase("sl") || oldOrdType.equalsIgnoreCase("sl-m")) {
				if (!oldTrgPrc.equals("")) {
					double chkOldPrice, chkNewPrice;
					oldTrgPrc = oldTrgPrc.replaceAll(",", "");
					String newTrgPrc = etTrgPrc.getText().toString().trim().replaceAll(",", "");
					if (!newTrgPrc.equals("")) {
						chkOldPrice = Double.parseDouble(oldTrgPrc);
						chkNewPrice = Double.parseDouble(newTrgPrc);
						if(chkOldPrice != chkNewPrice){
							count++;
						}
					}
				}
			}
			//================================================================= Disclose Qty
			
			if (!oldDQty.equals("") ) {
				oldDQty = oldDQty.replaceAll(",", "");
				String newDQty = etDqty.getText().toString().trim().replaceAll(",", "");
				int chkOldDQty=Integer.parseInt(oldDQty);
				// An empty disclosed quantity is treated as 0, so it counts as a change only if
				// the original was non-zero.
				if(newDQty.equals("")){
					if (chkOldDQty != 0) {
						count++;
					}
				}else {
					int chkNewDQty=Integer.parseInt(newDQty);
					if(chkOldDQty != chkNewDQty){
						count++;
					}
				}
			}
			//======================================Validity=============================
			String newValidity=spValid.getSelectedItem().toString();
			if (!oldValidity.equalsIgnoreCase(newValidity)) {
				count++;
			}
			// The GTD date is checked only when validity stayed GTD. A changed validity was
			// already counted above.
			if(oldValidity.equalsIgnoreCase("gtd")){
				if(oldValidity.equalsIgnoreCase(newValidity)){
						String newValidDate=tvValidDate.getText().toString().trim();
						if(!oldValidDate.equalsIgnoreCase(newValidDate)){
							count++;
						}
				}
			}
			if(count==0){
				Dialog dialog = createDialog("No parameters have been changed for modification !!!");
				dialog.show();
				return false;
			}
			return true;
		}catch (Exception e) {
			Crashlytics.logException(e);
			return true;
		}
	}

	private void callContactInfo() {
		String url = "";
		try {
			url = Url.omneUrl("SecurityInfo?jsessionid="+ StatMethod.getStrPref(PlaceOrder.this, StatVar.encodedID_pref, StatVar.encodedID_pref));
			String userId = StatMethod.getStrPref(PlaceOrder.this, StatVar.loginID_Pref, StatVar.loginID_Pref);
			JSONObject requestBody = new JSONObject();
			try {
				requestBody.put("uid", userId);
				requestBody.put("Exchange", object.getExch());
				// For NCDEX the search uses the trading symbol, and for other exchanges the
				// security ID.
				if (object.getExch().equalsIgnoreCase("ncdex")) {
					requestBody.put("SrchFor", object.getTradeSym());
				} else {
					requestBody.put("SrchFor", object.getSecID());
				}
			} catch (Exception e) {
				StatMethod.sendCrashlytics(e);
			}
			RSACrypto rsaCrypto = new RSACrypto();
			String encodedData = rsaCrypto.encryptDataWithKey(PlaceOrder.this,requestBody.toString());
			String encodedKey = StatMethod.getStrPref(PlaceOrder.this, StatVar.encodedKey_pref,StatVar.encodedKey_pref);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("jKey", encodedKey);
			params.put("jData", encodedData);
			VolleyStringRequestJobject request = null;
			// The trace is stopped in both the success and error listeners, so each request ends
			// its own trace.
			myTrace = FirebasePerformance.getInstance().newTrace("PlaceOrder");
			myTrace.start();
			request = new VolleyStringRequestJobject(
					Request.Method.POST,
					url,
					params,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							myTrace.stop();
							try {
								String stat = response.getString("stat").trim();
								if (stat.equalsIgnoreCase("Ok")) {
									response.remove("stat");
									JsonReader js = new JsonReader();
									ArrayList<GetSetSymInfo> resSecInfo = js.securityInfo(response);
									for (int i = 0; i < resSecInfo.size(); i++) {
										String key = resSecInfo.get(i).getKey();
										if (key.equalsIgnoreCase("MaxOrderSize")) {
											// The "(Lots)" suffix is stripped before parsing, e.g.
											// "500(Lots)" gives max_qty 500.
											String val = resSecInfo.get(i).getValue().replace("(Lots)", "");
											max_qty = Integer.parseInt(val);
										}
										if (key.equalsIgnoreCase("DPR2")) {
											dpr_high = Double.parseDouble(resSecInfo.get(i).getValue());
										}
										if (key.equalsIgnoreCase("DPR1")) {
											dpr_low = Double.parseDouble(resSecInfo.get(i).getValue());
										}
										double genDen = 0, genNum = 0, prcDen = 0, prcNum = 0, multiplierVal = 0;
										int blq = 1;
										double multiplierPower;
										String genNumStr = response.getString("GeneralNumerator").trim();
										String genDenStr = response.getString("GeneralDenomenator").trim();
										String prcNumStr = response.getString("PriceNumerator").trim();
										String prcDenStr = response.getString("PriceDenomenator").trim();
										blq = response.getInt("Blq");
										genNum = Double.parseDouble(genNumStr);
										genDen = Double.parseDouble(genDenStr);
										prcNum = Double.parseDouble(prcNumStr);
										prcDen = Double.parseDouble(prcDenStr);
										// Multiplier = (GeneralNumerator/GeneralDenomenator) *
										// (PriceNumerator/PriceDenomenator) * Blq. For example,
										// 1/1 * 1/100 * 1000 = 10. The cast to long drops any
										// fraction, so 0.5 becomes 0.
										multiplierPower = (genNum / genDen) * (prcNum / prcDen);
										multiplierVal = multiplierPower * blq;
										object.setMultiplier((long) multiplierVal); // Multiplier
										// Setting the quantity to its own text fires any
										// TextWatcher on etQty again after the multiplier changes.
										String qty = etQty.getText().toString();
										etQty.setText(qty);
									}
								} else if (stat.equalsIgnoreCase("Not_Ok")) {
									// Only the "Session Expired" message is handled. Other Not_Ok
									// replies are ignored.
									if (response.getString("emsg").trim().equalsIgnoreCase("Session Expired")) {
										StatMethod.sessionExpired(PlaceOrder.this);
									}
								}
							} catch (Exception e) {
								StatMethod.sendCrashlytics(e);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							myTrace.stop();
							Log.d("responseErrr===>  ", error.toString());
						}
					});
			addToRequestQueue(request);
		}catch (Exception e){
			Crashlytics.logException(e);
		}
	}

}
