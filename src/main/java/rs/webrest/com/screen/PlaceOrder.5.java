package rs.webrest.com.screen;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import com.crashlytics.android.Crashlytics;

import rs.webrest.com.Presenter.LoginQAP;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.getset.GetSetTL;
import rs.webrest.com.global.StatUI;

public class PlaceOrder extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, LoginQAP.LoginQAI {
	private EditText etPrc,etTrgPrc;
	private ArrayAdapter<CharSequence> validAdapter;
	private ArrayAdapter<CharSequence> otAdapter;
	private Spinner spValid, spOrdType;

	private RadioButton rbAbsSO, rbTickSO, rbAbsSL, rbTickSL;

	private LinearLayout llTriggerRangePO,lltrigTitlePO;

	private ViewSwitcher switchRangePO;

	private TextView tvPrice,buy,sell;
	private double targetprice=0.0;
	private EditText etSqOffBO;
	private EditText etSLBO;
	private EditText etTSLBO;

	private Dialog dialog;
	private CheckBox cbTSLBO;
	GetSetTL valObj;
	private GetSetSymbol object;
	private String exch = "";
	private String Validity = "";
	private String iAction = "";
	private String oldValidity = "";
	private boolean check = true;
	private boolean isCOProd = false;
	private int posM = 0;

	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		try {
			String selected = parent.getSelectedItem().toString().trim();
			// ignore re-selection of the position already handled for this spinner
			if (parent.getTag() != null && parent.getTag().toString().equals("" + position))
				return;
			LinearLayout llAMO = (LinearLayout) findViewById(R.id.llAMOPO);
			LinearLayout llDate = (LinearLayout) findViewById(R.id.llDatePO);
			switch (parent.getId()) {

			case R.id.spinOrdTypePO:

				// Branches compare against the display labels of the spinner resources, ignoring
				// case. Renaming a label in the arrays silently skips its branch.
				if (selected.equalsIgnoreCase("MARKET")) {
					etPrc.setText("");
					enableDisablePrc(false);
					enableDisableMktProt(true);
					if (!getProduct().equalsIgnoreCase("co")) {
						etTrgPrc.setText("");
						enableDisableTrigPrc(false);
						spValid.setEnabled(true);
					}
					if (getProduct().equalsIgnoreCase("co") || getProduct().equalsIgnoreCase("bo"))
						startThreadTrigger();
					// DQ is enabled only outside segment "D" and when validity is not IOC.
					if (!object.getSeg().equalsIgnoreCase("D")
							&& !getValidity().equalsIgnoreCase("ioc")) {
						enableDisableDQ(true);
					} else {
						enableDisableDQ(false);
					}
					if (object.getExch().equalsIgnoreCase("BSE")) {
						// The item count tells which validity list is loaded: 3 for BSE, 5 for
						// MCX/ncdex, 4 for the stop-loss list, 2 for the BSE SL-M list. These
						// counts must stay distinct, or a needed swap is skipped.
						if (validAdapter.getCount() != 3) {
							// The listener is detached while the adapter is swapped and a position
							// restored, so that this does not re-enter this method for spValid. It
							// is reattached afterwards.
							spValid.setOnItemSelectedListener(null);
							validAdapter = ArrayAdapter.createFromResource(this, R.array.validO_bse,
									R.layout.sp_prod_valid);
							validAdapter.setDropDownViewResource(R.layout.splist);
							spValid.setAdapter(validAdapter);
							if (!oldValidity.equals("")) {
								// The positions must match the item order in the validO_bse array
								// resource. A value not listed leaves the position the new adapter
								// starts on.
								switch (oldValidity.toLowerCase()) {
								case "day":
									spValid.setSelection(0);
									break;
								case "ioc":
									spValid.setSelection(1);
									break;
								case "eos":
									spValid.setSelection(2);
									break;
								}
								spValid.setEnabled(true);
							}
						}
						spValid.setOnItemSelectedListener(this);
					} else if (object.getExch().equalsIgnoreCase("MCX") || object.getExch().equalsIgnoreCase("ncdex")) {
						if (validAdapter.getCount() != 5) {
							spValid.setOnItemSelectedListener(null);
							validAdapter = ArrayAdapter.createFromResource(this, R.array.validO_mcx,
									R.layout.sp_prod_valid);
							validAdapter.setDropDownViewResource(R.layout.splist);
							spValid.setAdapter(validAdapter);
							if (!oldValidity.equals("")) {
								// There is no "day" case, so a "day" validity stays on the
								// position the new adapter starts on.
								switch (oldValidity.toLowerCase()) {
								case "ioc":
									spValid.setSelection(1);
									break;
								case "gtc":
									spValid.setSelection(2);
									break;
								case "gtd":
									spValid.setSelection(3);
									break;
								case "eos":
									spValid.setSelection(4);
									break;
								}
								spValid.setEnabled(true);
							}
						}
						spValid.setOnItemSelectedListener(this);
					}
				} else if (selected.equalsIgnoreCase("LIMIT")) {
					String targetprice = tvPrice.getText().toString().trim();
					if (!targetprice.equals("0.00")) {
						// Strips the rupee sign, thousands separators and spaces so the text can
						// be used as a number, e.g. "₹ 1,234.50" becomes "1234.50". The copy is
						// skipped when the label reads exactly "0.00".
						targetprice = targetprice.replace("\u20b9", "").replace(",", "").replace(" ", "");
						if (targetprice != null && !iAction.equalsIgnoreCase("modify")) {
							etPrc.setText(targetprice);
							etPrc.setSelection(etPrc.length());
						}
					}
					// Later writes win: the displayed price, then the LTP (not when modifying),
					// then a non-zero targetprice field. The local targetprice above shadows the
					// field, so "this." is needed to reach it.
					if(valObj!=null && !iAction.equalsIgnoreCase("modify"))
						etPrc.setText(valObj.getLtp());
					if(this.targetprice!=0.0)
						etPrc.setText(""+this.targetprice);
					enableDisablePrc(true);
					enableDisableMktProt(false);
					if (!getProduct().equalsIgnoreCase("co") && valObj!=null && !iAction.equalsIgnoreCase("modify")) {
						etTrgPrc.setText("");
						enableDisableTrigPrc(false);
					}
					if (object.getSeg().equalsIgnoreCase("D")) {
						enableDisableDQ(false);
					}
					if (getProduct().equalsIgnoreCase("co") || getProduct().equalsIgnoreCase("bo"))
						startThreadTrigger();
					if (!object.getSeg().equalsIgnoreCase("D")
							&& !getValidity().equalsIgnoreCase("ioc")) {
						enableDisableDQ(true);
					}
					if (getProduct().equalsIgnoreCase("bo") || getProduct().equalsIgnoreCase("co")) {
						if (object.getSeg().equalsIgnoreCase("D"))
							enableDisableDQ(false);
					}
					if (object.getExch().equalsIgnoreCase("BSE")) {
						if (validAdapter.getCount() != 3) {
							spValid.setOnItemSelectedListener(null);
							validAdapter = ArrayAdapter.createFromResource(this, R.array.validO_bse,
									R.layout.sp_prod_valid);
							validAdapter.setDropDownViewResource(R.layout.splist);
							spValid.setAdapter(validAdapter);
							if (!oldValidity.equals("")) {
								switch (oldValidity.toLowerCase()) {
								case "day":
									spValid.setSelection(0);
									break;
								case "ioc":
									spValid.setSelection(1);
									break;
								case "eos":
									spValid.setSelection(2);
									break;
								}
								if (!getProduct().equalsIgnoreCase("co") && !getProduct().equalsIgnoreCase("bo"))
									spValid.setEnabled(true);
							}
						}
						spValid.setOnItemSelectedListener(this);
					} else {
						if (!oldValidity.equals("")
								&& validAdapter.getCount() != 5
								&& (object.getExch().equalsIgnoreCase("MCX") || object.getExch().equalsIgnoreCase("ncdex"))) {
							validAdapter = ArrayAdapter.createFromResource(this, R.array.validO_mcx,
									R.layout.sp_prod_valid);
							validAdapter.setDropDownViewResource(R.layout.splist);
							spValid.setAdapter(validAdapter);
							switch (oldValidity.toLowerCase()) {
							case "ioc":
								spValid.setSelection(1);
								break;
							case "gtc":
								spValid.setSelection(2);
								break;
							case "gtd":
								spValid.setSelection(3);
								break;
							case "eos":
								spValid.setSelection(4);
								break;
							}
						}
						if (validAdapter.getCount() != 5
								&& (object.getExch().equalsIgnoreCase("MCX") || object.getExch().equalsIgnoreCase("ncdex"))) {
							validAdapter = ArrayAdapter.createFromResource(this, R.array.validO_mcx,
									R.layout.sp_prod_valid);
							validAdapter.setDropDownViewResource(R.layout.splist);
							spValid.setAdapter(validAdapter);
							switch (oldValidity.toLowerCase()) {
							case "ioc":
								spValid.setSelection(1);
								break;
							case "gtc":
								spValid.setSelection(2);
								break;
							case "gtd":
								spValid.setSelection(3);
								break;
							case "eos":
								spValid.setSelection(4);
								break;
							}
						}
						// BO and CO lock validity to the first entry. Every other product gets it
						// re-enabled.
						if (getProduct().equalsIgnoreCase("bo") || getProduct().equalsIgnoreCase("co")) {
							spValid.setEnabled(false);
							spValid.setSelection(0, false);
						} else
							spValid.setEnabled(true);
						if (!getProduct().equalsIgnoreCase("co") && !getProduct().equalsIgnoreCase("bo"))
							spValid.setEnabled(true);
					}
				} else if (selected.equalsIgnoreCase("SL")) {
					String targetprice = tvPrice.getText().toString().trim();
					if (!targetprice.equals("0.00")) {
						targetprice = targetprice.replace("\u20b9", "").replace(",", "").replace(" ", "");
						etPrc.setText(targetprice);
						etPrc.setSelection(etPrc.length());
					}
					if(valObj!=null && !iAction.equalsIgnoreCase("modify"))
						etPrc.setText(valObj.getLtp());
					enableDisablePrc(true);
					enableDisableTrigPrc(true);
					enableDisableDQ(false);
					enableDisableMktProt(false);
					startThreadTrigger();
					if (getOrderType().equalsIgnoreCase("SL")) {
						if(sell.isSelected()){
							if(valObj!=null && !iAction.equalsIgnoreCase("modify"))
								etTrgPrc.setText("");

						}else{
							if(valObj!=null && !iAction.equalsIgnoreCase("modify"))
								etTrgPrc.setText("");

						}
					}
					if (object.getExch().equalsIgnoreCase("MCX") || object.getExch().equalsIgnoreCase("ncdex")) {
						if (validAdapter.getCount() != 4) {
							spValid.setOnItemSelectedListener(null);
							validAdapter = ArrayAdapter.createFromResource(this, R.array.validO_stoploss,
									R.layout.sp_prod_valid);
							validAdapter.setDropDownViewResource(R.layout.splist);
							spValid.setAdapter(validAdapter);
							if (!oldValidity.equals("")) {
								switch (oldValidity.toLowerCase()) {
								case "day":
									spValid.setSelection(0);
									break;
								case "gtc":
									spValid.setSelection(1);
									break;
								case "gtd":
									spValid.setSelection(2);
									break;
								case "eos":
									spValid.setSelection(3);
									break;
								}
							}
							spValid.setEnabled(true);
							spValid.setOnItemSelectedListener(this);
						}
					} else if (object.getExch().equalsIgnoreCase("BSE")) {
						if (validAdapter.getCount() != 2) {
							spValid.setOnItemSelectedListener(null);
							validAdapter = ArrayAdapter.createFromResource(this, R.array.valid_bseSLM,
									R.layout.sp_prod_valid);
							validAdapter.setDropDownViewResource(R.layout.splist);
							spValid.setAdapter(validAdapter);
							if (!oldValidity.equals("")) {
								switch (oldValidity.toLowerCase()) {
								case "day":
									spValid.setSelection(0);
									break;
								case "eos":
									spValid.setSelection(1);
									break;
								}
							}
						}
						spValid.setEnabled(true);
						spValid.setOnItemSelectedListener(this);
					} else {
						spValid.setSelection(0);
						spValid.setEnabled(false);
					}
				} else if (selected.equalsIgnoreCase("SL-M")) {
					etPrc.setText("");
					enableDisablePrc(false);
					enableDisableTrigPrc(true);
					enableDisableDQ(false);
					enableDisableMktProt(true);
					startThreadTrigger();
					if (getOrderType().equalsIgnoreCase("SL-M")) {
						if(sell.isSelected()){
							etTrgPrc.setText("");
						}else{
							etTrgPrc.setText("");

						}
					}
					if (object.getExch().equalsIgnoreCase("MCX") || object.getExch().equalsIgnoreCase("ncdex")) {
						if (validAdapter.getCount() != 4) {
							spValid.setOnItemSelectedListener(null);
							validAdapter = ArrayAdapter.createFromResource(this, R.array.validO_stoploss,
									R.layout.sp_prod_valid);
							validAdapter.setDropDownViewResource(R.layout.splist);
							spValid.setAdapter(validAdapter);
							if (!oldValidity.equals("")) {
								switch (oldValidity.toLowerCase()) {
								case "gtc":
									spValid.setSelection(1);
									break;
								case "gtd":
									spValid.setSelection(2);
									break;
								case "eos":
									spValid.setSelection(3);
									break;
								}
							}
						}
						spValid.setEnabled(true);
						spValid.setOnItemSelectedListener(this);
					} else if (object.getExch().equalsIgnoreCase("BSE")) {
						if (validAdapter.getCount() != 2) {
							spValid.setOnItemSelectedListener(null);
							validAdapter = ArrayAdapter.createFromResource(this, R.array.valid_bseSLM,
									R.layout.sp_prod_valid);
							validAdapter.setDropDownViewResource(R.layout.splist);
							spValid.setAdapter(validAdapter);
							if (!oldValidity.equals("")) {
								switch (oldValidity.toLowerCase()) {
								case "day":
									spValid.setSelection(0);
									break;
								case "eos":
									spValid.setSelection(1);
									break;
								}
							}
						}
						spValid.setEnabled(true);
						spValid.setOnItemSelectedListener(this);
					} else {
						// For SL-M on exchanges other than MCX, ncdex and BSE, validity is fixed
						// to the first entry.
						spValid.setSelection(0);
						spValid.setEnabled(false);
					}
				}
				break;


			case R.id.spinProdPO:

				if (selected.equalsIgnoreCase("CO")) {
					llAMO.setVisibility(View.GONE);
					isCOProd = true;
					check = true;
					enableDisablePrc(true);
					otAdapter = ArrayAdapter.createFromResource(this, R.array.ordTypeIOC_O,
							R.layout.sp_ord_type);
					otAdapter.setDropDownViewResource(R.layout.splist);
					spOrdType.setAdapter(otAdapter);
					spOrdType.setEnabled(true);
					// The second argument only turns off animation. The order-type listener can
					// still fire for this change.
					spOrdType.setSelection(1, false);
					String targetprice2 = tvPrice.getText().toString().trim();
					if (!targetprice2.equals("0.00")) {
						targetprice2 = targetprice2.replace("\u20b9", "").replace(",", "").replace(" ", "");
						etPrc.setText(targetprice2);
						etPrc.setSelection(etPrc.length());
					}
					enableDisableTrigPrc(true);
					// CO and BO lock validity to the first entry.
					spValid.setSelection(0, false);
					spValid.setEnabled(false);
					if (!object.getSeg().equalsIgnoreCase("D")) {
						enableDisableDQ(true);
					}
					findViewById(R.id.llBOPO).setVisibility(View.GONE);
					Dialog ld = new StatUI(PlaceOrder.this).createLoadingDialog(getString(R.string.stdLoad), "");
					ld.show();

					llTriggerRangePO.setVisibility(View.VISIBLE);
					lltrigTitlePO.setVisibility(View.VISIBLE);
					startThreadTrigger();

					// Buy is the default side when sell is not selected. The range view then shows
					// child 0 for buy and 1 for sell.
					if(!sell.isSelected())
						buy.setSelected(true);
					if(buy.isSelected()){
						switchRangePO.setDisplayedChild(0);
					}else{
						switchRangePO.setDisplayedChild(1);
					}
					ld.dismiss();
				}
				else if (selected.equalsIgnoreCase("BO")) {
					// Leaving CO stops the trigger-data timer before other work is started.
					killTrgDataTimer();
					llAMO.setVisibility(View.GONE);
					llTriggerRangePO.setVisibility(View.GONE);
					lltrigTitlePO.setVisibility(View.GONE);
					isCOProd = false;
					spOrdType.setSelection(1, false);
					spOrdType.setEnabled(false);
					enableDisablePrc(true);
					enableDisableTrigPrc(false);
					startThreadTrigger();
					findViewById(R.id.llBOPO).setVisibility(View.VISIBLE);
					spValid.setSelection(0, false);
					spValid.setEnabled(false);
					if (!object.getSeg().equalsIgnoreCase("D")) {
						enableDisableDQ(true);
					}
					findViewById(R.id.llAMOPO).setVisibility(View.GONE);



					// The BO inputs are looked up and wired each time BO is chosen. Until then
					// these fields stay null. Clicks on them go to this activity's onClick.
					etSqOffBO = findViewById(R.id.etSqOffBO);
					etSLBO = findViewById(R.id.etSLBO);
					etTSLBO = findViewById(R.id.etTSLBO);
					cbTSLBO = findViewById(R.id.cbTSLBO);
					rbAbsSL = findViewById(R.id.rbAbsSLBO);
					rbTickSL = findViewById(R.id.rbTickSLBO);
					rbAbsSO = findViewById(R.id.rbAbsSOBO);
					rbTickSO = findViewById(R.id.rbTickSOBO);
					findViewById(R.id.posTSLSellBO).setEnabled(false);
					findViewById(R.id.negTSLSellBO).setEnabled(false);

					etTSLBO.setEnabled(false);

					rbAbsSL.setOnClickListener(this);
					rbTickSL.setOnClickListener(this);
					rbAbsSO.setOnClickListener(this);
					rbTickSO.setOnClickListener(this);
					cbTSLBO.setOnClickListener(this);
				}
				else {
					killTrgDataTimer();
					llTriggerRangePO.setVisibility(View.GONE);
					isCOProd = false;
					spOrdType.setEnabled(true);
					otAdapter = ArrayAdapter.createFromResource(this, R.array.ordTypeO,
							R.layout.sp_ord_type);
					otAdapter.setDropDownViewResource(R.layout.splist);
					spOrdType.setAdapter(otAdapter);
					// When modifying, posM restores the saved order type. Otherwise position 1 is
					// selected. A failure here is logged by the catch below and not rethrown.
					if (getIntent().getAction().equalsIgnoreCase("modify"))
						spOrdType.setSelection(posM);
					else
						spOrdType.setSelection(1);
					enableDisableTrigPrc(false);
					findViewById(R.id.llBOPO).setVisibility(View.GONE);
					spValid.setEnabled(true);
					if (!object.getSeg().equalsIgnoreCase("D")) {
						enableDisableDQ(true);
					}
					if (getOrderType().equalsIgnoreCase("SL") || getOrderType().equalsIgnoreCase("SL-M")) {
						enableDisableDQ(false);
						enableDisableTrigPrc(true);
						// The empty body is intended: validity stays selectable for mcx, bse or an
						// empty exch. For any other exch it is locked to the first entry.
						if (exch.equalsIgnoreCase("mcx") || exch.equalsIgnoreCase("bse") || exch.equalsIgnoreCase("")
								);
						else {
							spValid.setSelection(0);
							spValid.setEnabled(false);
						}
						if (object.getExch().equalsIgnoreCase("NSE")) {
							spValid.setSelection(0);
							spValid.setEnabled(false);
						}
						startThreadTrigger();
					}
					if (getValidity().equalsIgnoreCase("IOC")) {
						enableDisableDQ(false);
					}
					if (findViewById(R.id.llmoreOptionsPO).getVisibility() == View.VISIBLE) {
						findViewById(R.id.llAMOPO).setVisibility(View.VISIBLE);
					}
				}
				break;

			case R.id.spinValidPO:
				// Read before the IOC branch swaps the order-type adapter, because a new adapter
				// resets the selection. It is used below to restore the order type when modifying.
				int selection = spOrdType.getSelectedItemPosition();
				Validity = selected;
				// IOC turns off trigger price and DQ, hides the date row, and loads the IOC
				// order-type list.
				if (selected.equalsIgnoreCase("IOC")) {
					enableDisableTrigPrc(false);
					enableDisableDQ(false);
					llDate.setVisibility(View.GONE);
					otAdapter = ArrayAdapter.createFromResource(this, R.array.ordTypeIOC_O,
							R.layout.sp_ord_type);
					otAdapter.setDropDownViewResource(R.layout.splist);
					spOrdType.setAdapter(otAdapter);
				} else {
					int selectionTag = spOrdType.getSelectedItemPosition();
					spValid.getSelectedItemPosition();
					// Order-type positions 2 and 3 are treated as the trigger-price types here.
					// They enable the trigger price and turn DQ off, matching the SL and SL-M
					// branches.
					if(selectionTag==2 || selectionTag==3){
						enableDisableTrigPrc(true);
					}
					if (!object.getSeg().equalsIgnoreCase("D")) {
						if (selectionTag==2 || selectionTag==3) {
							enableDisableDQ(false);
						}else {
							enableDisableDQ(true);
						}
					}
					// A count of 4 identifies the full ordTypeO list. Leaving IOC rebuilds it for
					// every product except CO, which keeps the IOC list.
					if(otAdapter.getCount()!=4){
						if(!getProduct().equalsIgnoreCase("co")){
							otAdapter = ArrayAdapter.createFromResource(this, R.array.ordTypeO,
									R.layout.sp_ord_type);
							otAdapter.setDropDownViewResource(R.layout.splist);
							spOrdType.setAdapter(otAdapter);
						}
					}

					// GTC, DAY and EOS hide the date row. GTD and GTDys set up the date input. Any
					// other value leaves the row as it was.
					if(selected.equalsIgnoreCase("GTC") || selected.equalsIgnoreCase("DAY")
								|| selected.equalsIgnoreCase("EOS")){
						llDate.setVisibility(View.GONE);
					}

					else if (selected.equalsIgnoreCase("GTD") ||
							selected.equalsIgnoreCase("GTDys")) {
						initDateGTD();

					}
				}
				if ((selection == 0 || selection == 1 || selection == 2 || selection == 3) && getIntent().getAction().equalsIgnoreCase("modify")) {
					spOrdType.setSelection(selection);
					// Tagging spOrdType with the restored position makes the event this triggers
					// for the order-type spinner return early at the guard, so its own branch is
					// not run.
					spOrdType.setTag(selection);
				}
				break;
			default:
				break;

			}
			// Records the position just handled so the guard at the top skips a repeat event for
			// it. It only runs when no exception was thrown, so a failed pass is handled again on
			// the next event.
			parent.setTag(position);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		
	}
}
