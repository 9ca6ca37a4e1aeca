package rs.webrest.com.screen;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import com.crashlytics.android.Crashlytics;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import rs.webrest.com.R;
import rs.webrest.com.Presenter.LoginQAP;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.global.StatMethod;

public class PlaceOrder extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener,
		LoginQAP.LoginQAI 
{
	private TextView tvCost;
	private TextView buy;
	private TextView sell;
	private TextView tvValidDate;

	private EditText etQty;
	private EditText etDqty;
	private EditText etPrc;
	private EditText etTrgPrc;
	private EditText etSqOffBO;
	private EditText etSLBO;
	private EditText etTSLBO;
	private EditText etMktProt;

	private Spinner spProduct;
	private Spinner spOrdType;
	private Spinner spValid;

	private DecimalFormat df;

	private CheckBox checkAMO;
	private String orderNum = "";
	private String mktProtPerc = "";
	private String nestOrderReqID = "";
	private GetSetSymbol object;
	private String exch = "";
	private String action = "";
	private String iAction = "";
	private double dpr_high, dpr_low, dTickSize = 0.0;
	private String oldOrdType = "";
	private int max_qty ;
	private boolean isAMO = false;
	private double bCoverValueMax = 0;
	private double bCoverValueMin = 0;
	private double sCoverValueMax = 0;
	private double sCoverValueMin = 0;

	private RadioButton rbTickSO, rbTickSL;
	private CheckBox cbTSLBO;
	
	/**
	 * Checks the form one rule at a time. On the first failure it shows a dialog and returns
	 * without opening the preview. Only when every check passes does it open PreviewOrder with the
	 * order details. Commas are stripped from numeric fields first, so "1,000" is read as 1000.
	 */
	private void validate() 
	{
		try 
		{
			String qty = etQty.getText().toString().trim().replaceAll(",", "");
			String prc = etPrc.getText().toString().trim().replaceAll(",", "");
			String dqty = etDqty.getText().toString().trim().replaceAll(",", "");
			String trgPrc = etTrgPrc.getText().toString().trim().replaceAll(",", "");
			String prod = spProduct.getSelectedItem().toString();
			String orderType = spOrdType.getSelectedItem().toString();
			String ValidityType = spValid.getSelectedItem().toString();
			String dateDays = tvValidDate.getText().toString().trim();
			String MktProte = etMktProt.getText().toString().trim().replaceAll(",", "");

			if(ValidityType.equalsIgnoreCase("GTD") || ValidityType.equalsIgnoreCase("gtdys")) 
			{
				if(dateDays.equals("")) 
				{
					createDialog("Please enter valid date").show();
					return;
				}
				
				String expDate = object.getExpDate();
				String pattern = "ddMMMyy";
				SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
				
				try 
				{
					Date inpdate = sdf.parse(String.valueOf(expDate));
					Date mydate = new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(String.valueOf(dateDays));
					
					// A chosen date after the expiry is rejected. A date equal to the expiry
					// passes.
					if(inpdate.compareTo(mydate) < 0) {
						createDialog("Date should be less than/equal to expiry date").show();
						return;
					} else {
						Calendar adate = Calendar.getInstance(Locale.US);
						Date currentDate = adate.getTime();
						// Whole days from now to the chosen date, truncated toward zero. A gap of
						// 6 days 14 hours gives 6, which still passes the 6-day limit below.
						int diffDays = (int) ((mydate.getTime() - currentDate.getTime()) / (1000 * 60 * 60 * 24));
						String exchName = object.getExch().toUpperCase();

						if(exchName.equals("NCDEX")) 
						{
							// The 6-day limit applies only to gtdys orders on NCDEX.
							if(ValidityType.equalsIgnoreCase("gtdys") && diffDays > 6) {
								createDialog("Date cannot be more than 6 days from the current date").show();
								return;
							}
						}

					}
				} catch(ParseException e) {
					// If either date fails to parse, the error is only reported. The date checks
					// are skipped and validation goes on.
					StatMethod.sendCrashlytics(e);
				}
			}

			if(buy.isSelected())
				action = "BUY";
			else if(sell.isSelected())
				action = "SELL";
			else 
			{
				createDialog("Please select Buy/Sell").show();
				return;
			}

			String scripName = object.getInst();
			dTickSize = object.getTickSize();

			// If the starting intent has no action, this throws. The outer catch logs it and no
			// preview opens.
			if(getIntent().getAction().equalsIgnoreCase("modify")) 
			{
				// On MCX, a limit or market order being modified may only stay limit or market,
				// and its quantity is capped by max_qty.
				if(object.getExch().equalsIgnoreCase("MCX")
						&& (oldOrdType.equalsIgnoreCase("limit") || oldOrdType.equalsIgnoreCase("market"))) 
				{
					if(!(orderType.equalsIgnoreCase("market") || orderType.equalsIgnoreCase("limit"))) {
						createDialog("Cannot modify order type from Limit to SL").show();
						return;
					}
					
					int cQty = Integer.parseInt(qty);
					if(cQty > max_qty) {
						createDialog("Quantity should not be greater than " + max_qty).show();
						return;
					}
				}
			}

			if(StatMethod.isZeroBlankNull(qty)) {
				createDialog("Please enter valid quantity!").show();
				return;
			}

			String seg = object.getSeg().toUpperCase();
			long lQty = Long.parseLong(qty);
			
			if(seg.equals("M")) 
			{
				// A max_qty of 0 means no cap. A negative max_qty rejects every quantity.
				if((max_qty != 0 && lQty > max_qty) || max_qty < 0) {
					createDialog("Quantity should not be greater than " + max_qty).show();
					return;
				}
			}

			// Outside segment E, quantity must be a whole number of lots. With a lot size of 50,
			// 150 passes and 120 fails. A lot size of 0 is caught first, because the modulo would
			// otherwise throw ArithmeticException.
			if(!seg.equals("E")) 
			{
				long iLot = object.getLotSize();
				if(iLot == 0) {
					createDialog("Unable to fetch scrip details. Please search the scrip and try again !").show();
					return;
				}
				else if((lQty % iLot) != 0) {
					createDialog("Quantity should be multiple of " + iLot + " !").show();
					return;
				}
			}

			// A square-off cannot exceed the open quantity passed in the intent extra "qty".
			if(getIntent().getAction().equalsIgnoreCase("squareOff") ||
					getIntent().getAction().equalsIgnoreCase("squareOff_pos")) 
			{
				String quantity = getIntent().getStringExtra("qty");
				long lqty = Long.parseLong(quantity);
				if(lQty > lqty) {
					createDialog("Quantity cannot be greater than " + lqty + " for Square Off!").show();
					return;
				}
			}

			// Covers every order type starting with "M", plus SL-M. A protection above the cap is
			// rejected and the field is reset to the cap. An unparseable protection counts as 0
			// and passes.
			if(orderType.startsWith("M") || orderType.equals("SL-M")) 
			{
				DecimalFormat decimalFormat = new DecimalFormat("#0.00");
				int perc = getMktProtPerc();
				String mP = etMktProt.getText().toString().trim();
				double mktP;
				
				try {
					mktP = Double.parseDouble(mP);
				} catch(Exception ex) {
					StatMethod.sendCrashlytics(ex);
					mktP = 0;
				}
				
				if(mktP > perc) {
					createDialog("Market protection % cannot be greater than " + decimalFormat.format(perc) + "% !").show();
					etMktProt.setText("" + decimalFormat.format(perc));
					return;
				} else if(orderType.equals("SL-M")) {
					if(StatMethod.isZeroBlankNull(trgPrc)) {
						createDialog("Please enter valid trigger price!").show();
						return;
					} else if(dTickSize > 0 && !StatMethod.decimalCheck(PlaceOrder.this, trgPrc, scripName,
							dTickSize, false))
						return;
				}
			} else if(orderType.equalsIgnoreCase("limit")) 
			{
				if(StatMethod.isZeroBlankNull(prc)) 
				{
					createDialog("Please enter valid price!").show();
					return;
				} 
				else if(seg.equals("M") && dpr_low != 0
						&& dpr_high != 0
						&& (Double.parseDouble(prc) < dpr_low || Double.parseDouble(prc) > dpr_high)) 
				{
					createDialog("Price should be in range of " + dpr_low + " - " + dpr_high).show();
					return;
				}
				else if(dTickSize > 0 && !StatMethod.decimalCheck(PlaceOrder.this, prc, scripName,
						dTickSize, false))
					return;
			} else if(orderType.equalsIgnoreCase("sl") || prod.equalsIgnoreCase("bo")) 
			{
				if(StatMethod.isZeroBlankNull(prc)) {
					createDialog("Please enter valid price!").show();
					return;
				} else if(dTickSize > 0 && !StatMethod.decimalCheck(PlaceOrder.this, prc, scripName,
						dTickSize, false))
					return;
				else if(seg.equals("M") && dpr_high != 0
						&& dpr_low != 0) 
				{
					if(Double.parseDouble(prc) < dpr_low || Double.parseDouble(prc) > dpr_high) {
						createDialog("Price should be in range of " + dpr_low + " - " + dpr_high).show();
						return;
					}
				}

				if(StatMethod.isZeroBlankNull(trgPrc)) {
					createDialog("Please enter valid trigger price!").show();
					return;
				} else if(dTickSize > 0 && !StatMethod.decimalCheck(PlaceOrder.this, trgPrc, scripName,
						dTickSize, false))
					return;
				else 
				{
					// A buy trigger must be strictly below the price and a sell trigger strictly
					// above it, so equal values fail. If parsing fails, the error is logged and
					// this comparison is skipped.
					try {
						float prcVal = Float.parseFloat(prc);
						float trgVal = Float.parseFloat(trgPrc);
						
						if(action.equalsIgnoreCase("buy")) {
							if(!(trgVal < prcVal)) {
								createDialog("Trigger Price should be less than Price !").show();
								return;
							}
						}
						else if(action.equalsIgnoreCase("sell")) {
							if(!(trgVal > prcVal)) {
								createDialog("Trigger Price should be greater than Price !").show();
								return;
							}
						}
					}
					catch(Exception ex) {
						StatMethod.sendCrashlytics(ex);
					}
				}
			} else if(orderType.equalsIgnoreCase("sl-m") || prod.equalsIgnoreCase("co")) 
			{
				if(StatMethod.isZeroBlankNull(trgPrc)) {
					createDialog("Please enter valid trigger price!").show();
					return;
				} else if(dTickSize > 0 && !StatMethod.decimalCheck(PlaceOrder.this, trgPrc, scripName,
						dTickSize, false))
					return;
			}

			if(prod.equalsIgnoreCase("co")) 
			{
				if(StatMethod.isZeroBlankNull(trgPrc)) {
					createDialog("Please enter valid trigger price!").show();
					return;
				} else if(dTickSize > 0 && !StatMethod.decimalCheck(PlaceOrder.this, trgPrc, scripName,
						dTickSize, false))
					return;
				else if(!buy.isSelected() && !sell.isSelected()) {
					createDialog("Please select Buy/Sell").show();
					return;
				} else 
				{
					try {
						double prcVal = Double.parseDouble(trgPrc);
						
						// A CO trigger must lie inside the range for the chosen side, ends
						// included. A range with either limit at 0 is not checked.
						if(buy.isSelected() && bCoverValueMax != 0
								&& bCoverValueMin != 0) 
						{
							if((prcVal < bCoverValueMin) || (prcVal > bCoverValueMax)) {
								createDialog("Please enter trigger price in the given range : " + bCoverValueMin + " - "
										+ bCoverValueMax).show();
								etTrgPrc.requestFocus();
								return;
							}
						} else if(sell.isSelected() && sCoverValueMin != 0
								&& sCoverValueMax != 0) 
						{
							if((prcVal < sCoverValueMin) || (prcVal > sCoverValueMax)) {
								createDialog("Please enter trigger price in the given range : " + sCoverValueMin + " - "
										+ sCoverValueMax).show();
								etTrgPrc.requestFocus();
								return;
							}
						}
					}
					catch(Exception ex) {
						StatMethod.sendCrashlytics(ex);
					}
					
					// For a limit CO, a buy trigger must be below the price and a sell trigger
					// above it. Equal values fail.
					if(orderType.equalsIgnoreCase("limit")) 
					{
						double prcVal = Double.parseDouble(prc);
						double trgVal = 0;
						
						if(!trgPrc.equals(""))
							trgVal = Double.parseDouble(trgPrc);
						
						if(buy.isSelected()) {
							if(trgVal >= prcVal) {
								createDialog("Trigger Price should be less than Normal Price").show();
								return;
							}
						} else if(sell.isSelected()) {
							if(trgVal <= prcVal) {
								createDialog("Trigger Price should be greater than Normal Price").show();
								return;
							}
						}
					}
				}
			}

			if(prod.equalsIgnoreCase("bo")) 
			{
				String sl = etSLBO.getText().toString().trim();
				String tsl;
				
				// Accepts an optional minus sign, digits, an optional point and more digits. "12",
				// "12." and "-3.5" match, ".5" does not. Values of zero or below are rejected
				// further down.
				if(!sl.matches("^-?\\d+\\.?\\d*$")) {
					createDialog("Please enter valid Stop Loss price!").show();
					etSLBO.requestFocus();
					return;
				}
				
				tsl = etTSLBO.getText().toString().trim();
				if(cbTSLBO.isChecked() && !tsl.matches("^-?\\d+\\.?\\d*$")) {
					createDialog("Please enter valid Trailing Stop Loss price!").show();
					etTSLBO.requestFocus();
					return;
				}
				
				String sqoff = etSqOffBO.getText().toString().trim();
				if(!sqoff.matches("^-?\\d+\\.?\\d*$")) {
					createDialog("Please enter valid Square Off price!").show();
					etSqOffBO.requestFocus();
					return;
				}

				// Values given in ticks are whole numbers; absolute values follow the tick size
				double tickSO, tickSL;
				if(rbTickSO.isChecked())
					tickSO = 1.0;
				else
					tickSO = object.getTickSize();
				
				if(!StatMethod.decimalCheck(PlaceOrder.this, sqoff, object.getInst(), tickSO, false)) {
					etSqOffBO.requestFocus();
					return;
				}

				if(rbTickSL.isChecked())
					tickSL = 1.0;
				else
					tickSL = object.getTickSize();

				if(!StatMethod.decimalCheck(PlaceOrder.this, sl, object.getInst(), tickSL, false)) {
					etSLBO.requestFocus();
					return;
				}

				// An entered trailing value is tick-checked even when the checkbox is off. Its
				// positivity is checked only when the box is ticked.
				if(!tsl.equals("")) 
				{
					double tickTSL = object.getTickSize();
					if(!StatMethod.decimalCheck(PlaceOrder.this, tsl, object.getInst(), tickTSL, false)) {
						etTSLBO.requestFocus();
						return;
					}
				}

				try 
				{
					if(Double.parseDouble(sqoff) <= 0) {
						createDialog("Please enter valid Square Off price!").show();
						etSqOffBO.requestFocus();
						return;
					} else if(Double.parseDouble(sl) <= 0) {
						createDialog("Please enter valid Stop Loss price!").show();
						etSLBO.requestFocus();
						return;
					} else if(cbTSLBO.isChecked() && !tsl.equals("")) {
						if(Double.parseDouble(tsl) <= 0) {
							createDialog("Please enter valid Trailing Stop Loss price!").show();
							etTSLBO.requestFocus();
							return;
						}
					}
				}
				catch(Exception ex) {
					StatMethod.sendCrashlytics(ex);
				}
			}

			if(!StatMethod.isZeroBlankNull(dqty)) 
			{
				try 
				{
					// A quantity beyond the int range throws here. It is logged and the
					// disclosed-quantity checks are skipped, but validation goes on.
					int iQty = Integer.parseInt(qty);
					int i_dQty = Integer.parseInt(dqty);

					if(i_dQty > iQty) {
						createDialog("Disclose quantity cannot be greater than quantity!").show();
						return;
					}
					
					// Disclosed quantity must be at least 25% of quantity on MCX, 10% elsewhere
					double perDQ;
					if(object.getExch().equalsIgnoreCase("mcx")) {
						perDQ = 0.25;
						// A quantity of 100 on MCX needs a disclosed quantity of at least 25.
						// Elsewhere it needs at least 10. A blank or zero disclosed quantity skips
						// all of these checks.
						if(i_dQty < iQty * perDQ) 
						{
							createDialog("Disclose quantity cannot be less than 25% of Quantity !").show();
							return;
						}
					}
					else 
					{
						perDQ = 0.1;
						if(i_dQty < iQty * perDQ) 
						{
							createDialog("Disclose quantity cannot be less than 10% of Quantity !").show();
							return;
						}
					}

					if(getIntent().getAction().equalsIgnoreCase("squareOff") || getIntent().getAction().equalsIgnoreCase("squareOff_pos")) 
					{
						String quantity = getIntent().getStringExtra("qty");
						long lqty = Long.parseLong(quantity);
						if(i_dQty > lqty) {
							createDialog("Quantity cannot be greater than " + lqty + " for Square Off!").show();
							return;
						}
					}
				} catch(Exception e) {
					StatMethod.sendCrashlytics(e);
				}
			}

			try 
			{
				// When an existing order number is present, validateModify must also pass.
				if(!orderNum.equals("") && !validateModify()) 
				{
					return;
				}

				// The receiver may not be registered yet
				try {
					unregisterReceiver(finish_activity);
				} catch(Exception ex) {
				}
				
				try {
					// Unregistering first leaves a single registration of finish_activity, however
					// many times validation passes.
					registerReceiver(finish_activity, new IntentFilter("finish"));
				} catch(Exception e) {
					StatMethod.sendCrashlytics(e);
				}
				
				String exch = object.getExch();
				String seg1 = object.getSeg();
				String newExch;

				// Map exchange and segment to the exchange code of the order
				if(seg1.equalsIgnoreCase("C"))
					newExch = "CDS";
				else if(seg1.equalsIgnoreCase("E"))
					newExch = exch;
				else if(exch.startsWith("N")) 
					newExch = seg1.equalsIgnoreCase("M") ? "NCDEX" : "NFO";
				else if(exch.startsWith("B"))
					newExch = "BFO";
				else if(exch.startsWith("M"))
					newExch = "MCX";
				else
					newExch = exch;

				String tsym = object.getTradeSym();

				Intent intent = new Intent(this, PreviewOrder.class);
				intent.putExtra("exch", exch);
				intent.putExtra("newExch", newExch);
				intent.putExtra("tradeSym", tsym);
				intent.putExtra("buySell", action);
				intent.putExtra("validity", ValidityType);
				intent.putExtra("qty", qty);
				intent.putExtra("orderType", orderType);
				intent.putExtra("DateDays", dateDays);
				intent.putExtra("prod", prod);
				intent.putExtra("dqty", dqty);
				intent.putExtra("ordValue", tvCost.getText().toString().trim());
				intent.putExtra("secID", object.getSecID());
				intent.putExtra("seg", object.getSeg());
				
				if(iAction.equalsIgnoreCase("squareOff_pos"))
					intent.putExtra("PosSquareFlg", "Y");
				else
					intent.putExtra("PosSquareFlg", "N");

				if(seg1.equalsIgnoreCase("C")) 
				{
					// Currency prices are sent with four decimals and at least two integer digits.
					// 5.25 becomes "05.2500".
					df = new DecimalFormat("#00.0000");
					if (!prc.equals("")) {
						double fprc = Double.parseDouble(prc);
						String str = df.format(fprc);
						intent.putExtra("price", String.valueOf(str));
					} else
						intent.putExtra("price", prc);

					// A trigger price is sent only for order types starting with SL or for product
					// CO. Otherwise it is sent empty.
					if (!trgPrc.equals("") && (getOrderType().startsWith("SL") ||
							getProduct().equals("CO"))) {
						double ftrg = Double.parseDouble(trgPrc);

						String trg = df.format(ftrg);
						intent.putExtra("trgPrc", String.valueOf(trg));
					} else
						intent.putExtra("trgPrc", "");
				} else {
					intent.putExtra("price", prc);
					if (getOrderType().startsWith("SL") || getProduct().equals("CO"))
						intent.putExtra("trgPrc", trgPrc);
					else
						intent.putExtra("trgPrc", "");
				}

				if(seg1.equalsIgnoreCase("M"))
					intent.putExtra("multiplier", object.getMultiplier());

				if(nestOrderReqID != null && !nestOrderReqID.equals(""))
					intent.putExtra("nestOrderReqID", nestOrderReqID);

				if(!orderNum.equals("")) 
				{
					intent.putExtra("orderNum", orderNum);

					String fullName = object.getSymLong();
					String status = getIntent().getStringExtra("status");
					String exgSeg = getIntent().getStringExtra("exgSeg");
					String filledQty = getIntent().getStringExtra("filledQty");
					intent.putExtra("fullName", fullName);
					intent.putExtra("status", status);
					intent.putExtra("exgSeg", exgSeg);
					intent.putExtra("filledQty", filledQty);
				}

				if(!MktProte.equals("") || !MktProte.equals("--"))
					intent.putExtra("mktProtPerc", MktProte);

				boolean b_isAMO = false;
				if(isAMO || checkAMO.isChecked())
					b_isAMO = true;

				// CO and BO orders are never marked as AMO, whatever the checkbox says.
				if(getProduct().equalsIgnoreCase("CO") || getProduct().equalsIgnoreCase("BO")) 
				{
					intent.putExtra("isAmo", "false");
				} else
					intent.putExtra("isAmo", b_isAMO);

				if(prod.equalsIgnoreCase("BO")) 
				{
					boolean b = ((RadioButton) findViewById(R.id.rbAtp_BO)).isChecked();
					String sqoff, sl, tsl;
					sqoff = etSqOffBO.getText().toString().trim();
					sl = etSLBO.getText().toString().trim();

					// The trailing flag is "Y" whenever the trailing field has text, whether or
					// not its checkbox is ticked.
					if(!etTSLBO.getText().toString().trim().equals("")) {
						intent.putExtra("isTrailingBO", "Y");
						tsl = etTSLBO.getText().toString().trim();
						intent.putExtra("tslBO", tsl);
					}
					
					else 
					{
						intent.putExtra("isTrailingBO", "N");
						intent.putExtra("tslBO", "");
					}

					String sqoffType, slType;
					// A checked ATP radio sends ATP, anything else sends LTP.
					if(b)
						intent.putExtra("ltpatp", "ATP");
					else
						intent.putExtra("ltpatp", "LTP");

					intent.putExtra("sqOffBO", sqoff);
					intent.putExtra("slBO", sl);

					if(rbTickSO.isChecked())
						sqoffType = "Ticks";
					else
						sqoffType = "Absolute";

					if(rbTickSL.isChecked())
						slType = "Ticks";
					else
						slType = "Absolute";

					intent.putExtra("sqOffAbsOrTicks", sqoffType);
					intent.putExtra("slAbsOrTicks", slType);
				}

				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			catch(Exception e) {
				Crashlytics.logException(e);
			}
		} catch(Exception e) {
			Crashlytics.logException(e);
		}
	}

}
