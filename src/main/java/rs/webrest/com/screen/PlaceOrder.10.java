package rs.webrest.com.screen;

import android.app.Activity;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import com.crashlytics.android.Crashlytics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.webrest.com.Presenter.LoginQAP;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.FBEvents;

public class PlaceOrder extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, LoginQAP.LoginQAI {
	private String TAG = "screen.PlaceOrder";

	/**
	 * Caps the digits typed after the first '.' or ','. Digits before the separator are not
	 * limited, and a second separator is always refused.
	 */
	public class DecimalDigitsInputFilter_New implements InputFilter {
		private final int decimalDigits;

		/**
		 * @param decimalDigits
		 *            the maximum digits after the decimal point
		 */
		public DecimalDigitsInputFilter_New(int decimalDigits) {
			this.decimalDigits = decimalDigits;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// Find the position of the first decimal separator in the destination
			int dotPos = -1;
			int len = dest.length();
			for (int i = 0; i < len; i++) {
				char c = dest.charAt(i);
				if (c == '.' || c == ',') {
					dotPos = i;
					break;
				}
			}

			if (dotPos >= 0) {

				// protects against many dots
				if (source.equals(".") || source.equals(","))
					return "";
				// if the text is entered before the dot
				if (dend <= dotPos)
					return null;

				// Rejects the edit once the part after the separator is already full. With
				// decimalDigits 2, "12.3" gives 4 - 2 = 2 and is accepted, while "12.34" gives 5 -
				// 2 = 3 and refuses a further digit.
				if (len - dotPos > decimalDigits) {
					return "";
				}
			}

			// Null keeps the change as typed; "" above drops the inserted text.
			return null;
		}
	}

	/**
	 * Checks the whole text the edit would produce, not just the typed characters.
	 */
	public class DecimalDigitsInputFilter implements InputFilter {

		//parameter to declare size of integer and decimal
		int digitsBeforeZero, digitsAfterZero;
		Pattern mPattern;

		public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
			try {
				this.digitsBeforeZero = digitsBeforeZero;
				this.digitsAfterZero = digitsAfterZero;

				mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");
			}catch (Exception e){
				Crashlytics.logException(e);
			}
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			try {
				Log.e(TAG, "source=====" + source.toString() + "==start==" + start + "==end==" + end + "==dest==" + dest.toString() + "==dstart==" + dstart + "==dend==" + dend);

				StringBuilder sb = new StringBuilder(dest);
				// Applies the edit to a copy of the current text, so the pattern sees the final
				// value.
				sb.replace(dstart, dend, source.subSequence(start, end).toString());

				// With digitsBeforeZero 5 and digitsAfterZero 2, "12345.67", ".5" and "" match,
				// but "123456" and "1.234" do not.
				if (!sb.toString().matches("(([0-9]{1})([0-9]{0," + (digitsBeforeZero - 1) + "})?)?(\\.[0-9]{0," + digitsAfterZero + "})?")) {
					// An empty source means a deletion. Returning the removed span puts it back,
					// so a deletion that would leave an invalid value is undone.
					if (source.length() == 0)
						return dest.subSequence(dstart, dend);
					return "";
				}
			}catch (Exception e){
				Crashlytics.logException(e);
			}
			return null;
		}
	}

	private GetSetSymbol object;
	private Spinner spProduct;

	@Override
	public void error() {

	}

	@Override
	public void networkError() {

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public void successDefaultLogin(String returnString) {

		try {
			JSONObject jO = new JSONObject(returnString);
			String str_msg_stat = jO.getString("stat").trim();

			if (str_msg_stat.equalsIgnoreCase("Ok")) {

				//Get MaxMarketWatch count
				try {
					// If the count is missing or not a number, the earlier maxMktWatch is kept.
					StatVar.maxMktWatch = Integer.parseInt(jO.getString("MaxMWCount"));
				}catch (Exception e){Log.e(TAG,e.toString());}


				String uid = StatMethod.getStrPref(this, StatVar.loginID_Pref, StatVar.loginID_Pref);
				StatMethod.savePrefs(this, StatVar.loginID_Pref, StatVar.loginID_Pref, uid);

				String str_msg_accnt = jO.getString("sAccountId");
				StatMethod.savePrefs(this, StatVar.accountID_Pref, StatVar.accountID_Pref, str_msg_accnt);

				String name = StatMethod.UTF_8(jO.getString("accountName"));
				StatMethod.savePrefs(this, StatVar.accountname_pref, StatVar.accountname_pref, name);

				String broker = jO.getString("brkname");
				StatMethod.savePrefs(this, StatVar.brokerName_Pref, StatVar.brokerName_Pref, broker);

				String branch = jO.getString("brnchid");
				StatMethod.savePrefs(this, StatVar.brnchid_Pref, StatVar.brnchid_Pref, branch);

				String alias = jO.getString("s_prdt_ali");
				StatMethod.savePrefs(this, StatVar.alias_pref, StatVar.alias_pref, alias);

				String str_weblinks = jO.getString("Weblink");

				// Web links are read by position: 0 is pay-in, 1 is pay-out, 2 is back office. A
				// shorter array ends the whole method at the first missing index.
				JSONArray jarray_weblinks=new JSONArray(str_weblinks);
				if (jarray_weblinks.getJSONObject(0).has("url")) {
					String str_payin=jarray_weblinks.getJSONObject(0).getString("url");
					((MyApplication)getApplication()).setPayInLink(str_payin);
				}

				if (jarray_weblinks.getJSONObject(1).has("url")) {
					String stpayout=jarray_weblinks.getJSONObject(1).getString("url");
					((MyApplication)getApplication()).setPayOutLink(stpayout);
				}

				if (jarray_weblinks.getJSONObject(2).has("url")) {
					String stback=jarray_weblinks.getJSONObject(2).getString("url");
					((MyApplication)getApplication()).setBackOfcLink(stback);
				}

				// File Name

				StatVar.fileName = uid;
				StatVar.userType = "C";
				// The session flag is saved before the exchange and product data is parsed, so it
				// stays "true" even if a later step fails.
				StatMethod.savePrefs(PlaceOrder.this, StatVar.isSession, StatVar.isSession, "true");

				String str_privilages = jO.getString("userPrivileges");
				StatMethod.savePrefs(this, StatVar.userPrivileges, StatVar.userPrivileges, str_privilages);

				String str_lightWeight = jO.getString("ltwtEnable");
				StatMethod.savePrefs(this, StatVar.ltwtEnable, StatVar.ltwtEnable, str_lightWeight);

				String str_male_desig = jO.getString("dmw");
				StatMethod.savePrefs(this, StatVar.dmw, StatVar.dmw, str_male_desig);

				String str_transFlag = jO.getString("sTransFlg");
				StatMethod.savePrefs(this, StatVar.sTransFlag, StatVar.sTransFlag, str_transFlag);

				String str_YSX = jO.getString("YSXorderEntry");
				StatMethod.savePrefs(this, StatVar.YSXorderEntry, StatVar.YSXorderEntry, str_YSX);

				String str_pwdSplChar = jO.getString("pwdSplChar");
				StatMethod.savePrefs(this, StatVar.pwdSplChar, StatVar.pwdSplChar, str_pwdSplChar);

				String str_mail_Id = jO.getString("email");
				StatMethod.savePrefs(this, StatVar.email_Pref, StatVar.email_Pref, str_mail_Id);

				String str_importCrit = jO.getString("criteriaAttribute");
				StatMethod.savePrefs(this, StatVar.criteriaAttribute, StatVar.criteriaAttribute, str_importCrit);

				String str_sett = jO.getString("exchDeatil");
				JSONObject jObj = new JSONObject(str_sett);

				// These lists are created once per call. Several entries for the same exchange add
				// to one list, and that list is stored again under the same key.
				ArrayList<String> mlistCurrency = new ArrayList<String>();
				ArrayList<String> mlistEqNse = new ArrayList<String>();
				ArrayList<String> mlistEqBse = new ArrayList<String>();
				ArrayList<String> mlistFoNfo = new ArrayList<String>();
				ArrayList<String> mlisthash = new ArrayList<String>();
				ArrayList<String> mlistJssp = new ArrayList<String>();

				if (jObj.has("CURRENCY")) {
					JSONArray jObjFOcurrency = jObj.getJSONArray("CURRENCY");
					for (int fobjc = 0; fobjc < jObjFOcurrency.length(); fobjc++) {
						JSONObject device = jObjFOcurrency.getJSONObject(fobjc);

						String str_exch = device.getString("exch");

						if (str_exch.equalsIgnoreCase("CDS")) {
							String str_prod_F_C = device.getString("product");
							JSONArray array = new JSONArray(str_prod_F_C);
							for (int k = 0; k < array.length(); k++) {
								mlistCurrency.add(array.get(k).toString());
							}

							((MyApplication) getApplication()).setProdMap("NSEC", mlistCurrency);
							// Map keys are exchange plus segment letter. They must match the
							// getExch() + getSeg() lookup further down, where "NSE" + "E" gives
							// "NSEE".
							StatVar.productmap.put("NSEC", mlistCurrency);
						}
					}
				}




				if (jObj.has("EQUITY")) {
					JSONArray jObjequity = jObj.getJSONArray("EQUITY");
					for (int e = 0; e < jObjequity.length(); e++) {
						JSONObject device = jObjequity.getJSONObject(e);

						String str_exch = device.getString("exch");

						if (str_exch.equalsIgnoreCase("NSE")) {
							String str_prod_E_N = device.getString("product");
							JSONArray array = new JSONArray(str_prod_E_N);
							for (int k = 0; k < array.length(); k++) {
								mlistEqNse.add(array.get(k).toString());
							}

							((MyApplication) getApplication()).setProdMap("NSEE", mlistEqNse);
							StatVar.productmap.put("NSEE", mlistEqNse);
						} else if (str_exch.equalsIgnoreCase("BSE")) {
							String str_prod_E_B = device.getString("product");
							JSONArray array = new JSONArray(str_prod_E_B);
							for (int k = 0; k < array.length(); k++) {
								mlistEqBse.add(array.get(k).toString());
							}

							((MyApplication) getApplication()).setProdMap("BSEE", mlistEqBse);
							StatVar.productmap.put("BSEE", mlistEqBse);
						}
					}
				}

				if (jObj.has("COMMODITY")) {
					JSONArray jObjtCommodity = jObj.getJSONArray("COMMODITY");
					for (int c = 0; c < jObjtCommodity.length(); c++) {
						JSONObject device = jObjtCommodity.getJSONObject(c);

						String str_exch = device.getString("exch");

						if (str_exch.equalsIgnoreCase("MCX")) {

							String str_prod_F_MCX = device.getString("product");
							JSONArray array = new JSONArray(str_prod_F_MCX);
							for (int k = 0; k < array.length(); k++) {
								mlisthash.add(array.get(k).toString());
							}

							((MyApplication) getApplication()).setProdMap("MCXM", mlisthash);
							StatVar.productmap.put("MCXM", mlisthash);

						} else if (str_exch.equalsIgnoreCase("NCDEX")) {
							String str_prod_F_NCDEX = device.getString("product");
							JSONArray array = new JSONArray(str_prod_F_NCDEX);
							for (int k = 0; k < array.length(); k++) {
								mlistJssp.add(array.get(k).toString());
							}

							((MyApplication) getApplication()).setProdMap("NCDEXM", mlistJssp);
							StatVar.productmap.put("NCDEXM", mlistJssp);
						}
					}
				}


				if (jObj.has("DERIVATIVE")) {
					JSONArray jObjtFo = jObj.getJSONArray("DERIVATIVE");

					for (int fo = 0; fo < jObjtFo.length(); fo++) {
						JSONObject device = jObjtFo.getJSONObject(fo);

						String str_exch = device.getString("exch");

						if (str_exch.equalsIgnoreCase("NFO")) {
							String str_prod_F_N = device.getString("product");
							JSONArray array = new JSONArray(str_prod_F_N);
							for (int k = 0; k < array.length(); k++) {
								mlistFoNfo.add(array.get(k).toString());
							}

							((MyApplication) getApplication()).setProdMap("NSED", mlistFoNfo);
							StatVar.productmap.put("NSED", mlistFoNfo);
						}
					}
				}


				ArrayList<String> mlist_prod_validation = null;

				// Only segment "E" takes the equity product list; every other segment falls back
				// to the FO list.
				String segment = this.object.getSeg().toUpperCase();

				switch (segment) {
					case "E":
						mlist_prod_validation = new ArrayList<String>(
								Arrays.asList(getResources().getStringArray(R.array.prodEQ_O)));
						break;
					default:
						mlist_prod_validation = new ArrayList<String>(
								Arrays.asList(getResources().getStringArray(
										R.array.prodFO_O)));
						break;
				}


				// Uses getSeg() as returned, not the upper-cased copy. A lower-case segment
				// therefore misses the upper-case map keys.
				String str_exch_seg = this.object.getExch();
				str_exch_seg += this.object.getSeg();

				List<String> list_val_prod = StatVar.productmap.get(str_exch_seg);

				// With no entry for this exchange and segment, the spinner shows only the base
				// products.
				if (list_val_prod != null) {
					if (list_val_prod.contains("CO")) {
						mlist_prod_validation.add("CO");
						// These flags are only ever set true here, never cleared, so a value from
						// an earlier login carries over.
						StatVar.isCO = true;
					}

					if (list_val_prod.contains("BO")) {
						mlist_prod_validation.add("BO");
						StatVar.isBO = true;
					}
					if (list_val_prod.contains("MTF")) {
						mlist_prod_validation.add("MTF");
						StatVar.isMTF = true;
					}
				}
				final ArrayAdapter arr_adapter = new ArrayAdapter<String>(
						PlaceOrder.this, R.layout.sp_prod_valid,
						mlist_prod_validation);
				arr_adapter.setDropDownViewResource(R.layout.splist);

				spProduct.setAdapter(arr_adapter);
				spProduct.getAdapter().getCount();


				// Exchange Arr
				JSONArray jarray_Excharr = jO.getJSONArray("exarr");

				StatMethod.savePrefs(this, StatVar.prefExchArr, StatVar.prefExchArr, jarray_Excharr.toString());

				ESI_Master esiMaster=((MyApplication)getApplication()).getMaster();

				ArrayList<String> newlist = new ArrayList<>();

				for (int j = 0; j < jarray_Excharr.length(); j++) {
					newlist.add(jarray_Excharr.get(j).toString());
				}

				// The ESI master is rebuilt from exarr and then stored back on the application.
				esiMaster.createESIList(newlist);
				((MyApplication)getApplication()).setMaster(esiMaster);

				// Product Arr
				JSONArray jarray_Proarr = jO.getJSONArray("prarr");

				StatMethod.savePrefs(this, StatVar.prodarray, StatVar.prodarray, jarray_Proarr.toString());
				ArrayList<String> prodRow=new ArrayList<>();

				for (int j = 0; j < jarray_Proarr.length(); j++) {
					prodRow.add(jarray_Proarr.get(j).toString());
				}
				((MyApplication)getApplication()).setOrderList(prodRow);
				// Order Arr
				JSONArray jarray_Ordarr = jO.getJSONArray("orarr");

				StatMethod.savePrefs(this, StatVar.ordarray, StatVar.ordarray, jarray_Ordarr.toString());

				ArrayList<String> oListRow=new ArrayList<>();
				for (int j = 0; j < jarray_Ordarr.length(); j++) {
					oListRow.add(jarray_Ordarr.get(j).toString());
				}
				FBEvents.loginSlot(uid+"-"+name);
			} else if (str_msg_stat.equalsIgnoreCase("Not_Ok")) {
				// "Not_Ok" and any other stat value leave the spinner and prefs untouched.
				return;
			}
		}catch (Exception e){
			Log.e(TAG,e.toString());
		}
	}

	@Override
	public void successFiveQuestion(String returnString) {

	}

	@Override
	public void successTwoQuestion(String returnString) {

	}

}
