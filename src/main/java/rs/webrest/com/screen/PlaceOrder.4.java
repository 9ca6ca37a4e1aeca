package rs.webrest.com.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import com.crashlytics.android.Crashlytics;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import rs.webrest.com.Presenter.LoginQAP;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.getset.GetSetTL;
import rs.webrest.com.global.StatMethod;

public class PlaceOrder extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        LoginQAP.LoginQAI {

    private boolean isAMO = false;
    private EditText etTrgPrc, etSLBO, etTSLBO, etSqOffBO;
    private Spinner spValid;
    private TextView tvValidDate;
    private TextView negDQ, posDQ, negMktProt, posMktProt, negPrc, posPrc, negQty, posQty, negTrigPrc, posTrigPrc;
    private CheckBox checkAMO, cbTSLBO;
    private RadioButton rbAbsSO, rbTickSO, rbAbsSL, rbTickSL;
    private String iAction = "", oldValidDate = "";
    private boolean ischck = false;
    private DatePickerDialog dpd;
    private ViewSwitcher switchRangePO;
    private TextView sell, buy;
    private GetSetSymbol object;
    private int currDD, currMM, currYY;
    private int currDD1, currMM1, currYY1;
    private Calendar calendar, calendar1;
    GetSetTL valObj;
    private LinearLayout llDatePO;


    /**
     * Sets up the validity-date picker. It seeds it from oldValidDate when present, limits the
     * choice to future days up to an exchange-dependent maximum, and shows the date row.
     */
    private void initDateGTD() {
        try {
            calendar = Calendar.getInstance(Locale.US);
            calendar1 = Calendar.getInstance(Locale.US);
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

                // oldValidDate is expected as dd-MM-yyyy. On a parse failure, calendar keeps
                // today's date and the text view is left unchanged.
                if (oldValidDate != null && !oldValidDate.equals("")) {
                    Date d = sdf.parse(oldValidDate);
                    calendar.setTime(d);
                    tvValidDate.setText(oldValidDate);
                }
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
            // calendar1 is always today. The *1 fields keep today's values for the future-date
            // check, while currDD/currMM/currYY follow the user's last choice.
            currYY = calendar1.get(Calendar.YEAR);
            currMM = calendar1.get(Calendar.MONTH);
            currDD1 = calendar1.get(Calendar.DAY_OF_MONTH);
            currMM1 = calendar1.get(Calendar.MONTH);
            currYY1 = calendar1.get(Calendar.YEAR);
            currDD = calendar.get(Calendar.DAY_OF_MONTH);
            // The first day shown in the picker is one past the stored day. That stored day is the
            // old validity date if it parsed, otherwise today. The month and year come from today.
            currDD += 1;
            final DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                    try {
                        // This compares only against today's day, month and year, so it refuses
                        // today and earlier days of the current month. Earlier months are already
                        // kept out by the picker's minimum date.
                        if (selectedYear == currYY1 && selectedMonth == currMM1 && selectedDay <= currDD1) {
                            createDialog("Only future dates allowed!").show();
                            return;
                        } else {
                            // Stored so the next opening of the picker starts at the last accepted
                            // date.
                            currDD = selectedDay;
                            currMM = selectedMonth;
                            currYY = selectedYear;

                            // Calendar months are zero-based, hence the +1. Day 5 with month index
                            // 2 gives "5-3-…", and the parse/format round trip pads it to
                            // "05-03-…". If parsing fails, the unpadded text is shown.
                            String date = currDD + "-" + (currMM + 1) + "-" + currYY;
                            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                            try {
                                Date myDate = formatter.parse(String.valueOf(date));
                                date = formatter.format(myDate);
                            } catch (Exception e) {
                                StatMethod.sendCrashlytics(e);
                            }

                            tvValidDate.setText(date);

                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            };
            tvValidDate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dpd = new DatePickerDialog(PlaceOrder.this, AlertDialog.THEME_HOLO_LIGHT, pickerListener, currYY, currMM, currDD);
                        dpd.getDatePicker().setFirstDayOfWeek(Calendar.SUNDAY);
                        // Days before today cannot be picked. Today can still be picked here but
                        // is refused in onDateSet.
                        dpd.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                        String selOrdType = spValid.getSelectedItem().toString().trim();
                        // The expiry date is read as dd-MMM-yyyy, unlike the dd-MM-yyyy validity
                        // date. If it fails to parse, the exception is logged and the picker is
                        // not shown.
                        Date max = sdf.parse(object.getExpDate());
                        // For NCDEX the upper bound is always six days from today, whatever the
                        // expiry. The default lenient Calendar rolls DAY_OF_YEAR over the year
                        // end, so day 362 + 6 lands in early January.
                        if (object.getExch() != null && !object.getExch().equals("") && object.getExch().equalsIgnoreCase("NCDEX")) {
                            Calendar maxC = Calendar.getInstance();
                            maxC.set(Calendar.DAY_OF_YEAR, maxC.get(Calendar.DAY_OF_YEAR) + 6);
                            max = maxC.getTime();
                        } else if (object.getExch().startsWith("N")) {
                            if (selOrdType.equalsIgnoreCase("gtdys") || selOrdType.equalsIgnoreCase("gtd")) {
                                Calendar maxC = Calendar.getInstance();
                                maxC.set(Calendar.DAY_OF_YEAR, maxC.get(Calendar.DAY_OF_YEAR) + 6);
                                Date maxtemp = maxC.getTime();
                                if (!max.after(maxtemp) && !maxtemp.after(max))
                                    max = maxtemp;
                            }
                        }
                        // Apart from the cases above, the upper bound stays the contract expiry
                        // date.
                        dpd.getDatePicker().setMaxDate(max.getTime());
                        dpd.show();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            });
            llDatePO.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * The stepper buttons pass paired codes to changeValue, even to lower and odd to raise: 0/1
     * quantity, 2/3 price, 4/5 trigger, 6/7 disclosed quantity, 8/9 square-off, 10/11 stop loss,
     * 12/13 trailing stop loss, 14/15 market protection.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btnPreviewPO:
                    validate();
                    break;
                case R.id.btnMoreLessPO:
                    LinearLayout llmoreOptions = (LinearLayout) findViewById(R.id.llmoreOptionsPO);
                    LinearLayout llTrg = (LinearLayout) findViewById(R.id.llTrgPrcPO);
                    Button b = (Button) v;
                    LinearLayout llAMO = (LinearLayout) findViewById(R.id.llAMOPO);
                    if (llmoreOptions.getVisibility() == View.GONE) {
                        llmoreOptions.setVisibility(View.VISIBLE);
                        if (getOrderType().startsWith("SL") || (getProduct()).equalsIgnoreCase("CO")) {
                            llTrg.setVisibility(View.VISIBLE);
                        } else {
                            llTrg.setVisibility(View.GONE);
                        }
                        b.setText(getString(R.string.lessFields));
                        String strProd = getProduct();
                        // The AMO row is never offered when modifying, when AMO is already set, or
                        // for BO and CO products.
                        if (getIntent().getAction().equalsIgnoreCase("modify") || isAMO || strProd.equalsIgnoreCase("bo") || getProduct().equalsIgnoreCase("co")) {
                            llAMO.setVisibility(View.GONE);
                        } else {
                            llAMO.setVisibility(View.VISIBLE);
                        }
                    } else if (llmoreOptions.getVisibility() == View.VISIBLE) {
                        llmoreOptions.setVisibility(View.GONE);
                        // After collapsing, the trigger row stays visible for SL order types and
                        // for CO, since those need a trigger price.
                        if (!getOrderType().startsWith("SL")) {
                            llTrg.setVisibility(View.GONE);
                        }
                        if (getProduct().equalsIgnoreCase("co")) {
                            llTrg.setVisibility(View.VISIBLE);
                        }
                        // A checked AMO box keeps its row visible so the choice is not hidden.
                        if (!checkAMO.isChecked()) {
                            llAMO.setVisibility(View.GONE);
                        }
                        b.setText(getString(R.string.moreFields));
                    }
                    break;
                case R.id.buyPO:
                    buy.setSelected(true);
                    sell.setSelected(false);
                    if (getOrderType().equalsIgnoreCase("SL") || getOrderType().equalsIgnoreCase("SL-M")) {
                        // For SL, SL-M, CO and BO, switching side clears the trigger price and
                        // flips the range display (child 0 buy, 1 sell). This happens only when
                        // valObj is set and the order is not being modified.
                        if (valObj != null && !iAction.equalsIgnoreCase("modify")) {
                            etTrgPrc.setText("");
                            switchRangePO.setDisplayedChild(0);
                        }
                    } else if (getProduct().equalsIgnoreCase("CO") || getProduct().equalsIgnoreCase("BO")) {
                        if (valObj != null && !iAction.equalsIgnoreCase("modify")) {
                            etTrgPrc.setText("");
                            switchRangePO.setDisplayedChild(0);
                        }
                    } else {
                        etTrgPrc.setText("");
                    }
                    break;

                case R.id.sellPO:
                    sell.setSelected(true);
                    buy.setSelected(false);
                    if (getOrderType().equalsIgnoreCase("SL") || getOrderType().equalsIgnoreCase("SL-M")) {
                        if (valObj != null && !iAction.equalsIgnoreCase("modify")) {
                            etTrgPrc.setText("");
                            switchRangePO.setDisplayedChild(1);
                        }
                    } else if (getProduct().equalsIgnoreCase("CO") || getProduct().equalsIgnoreCase("BO")) {
                        if (valObj != null && !iAction.equalsIgnoreCase("modify")) {
                            etTrgPrc.setText("");
                            switchRangePO.setDisplayedChild(1);
                        }
                    } else {
                        if (valObj != null && !iAction.equalsIgnoreCase("modify"))
                            etTrgPrc.setText("");

                    }
                    break;

                case R.id.imgBackPO:
                    onBackPressed();
                    break;
                case R.id.posQtyPO:
                    negQty.setPressed(false);
                    posQty.setPressed(true);
                    changeValue(1);
                    break;
                case R.id.negQtyPO:
                    negQty.setPressed(true);
                    posQty.setPressed(false);
                    changeValue(0);
                    break;

                case R.id.posPrcPO:
                    negPrc.setPressed(false);
                    posPrc.setPressed(true);
                    changeValue(3);
                    break;
                case R.id.negPrcPO:
                    negPrc.setPressed(true);
                    posPrc.setPressed(false);
                    changeValue(2);
                    break;
                case R.id.posTrigPrcPO:
                    negTrigPrc.setPressed(false);
                    posTrigPrc.setPressed(true);
                    changeValue(5);
                    break;
                case R.id.negTrigPrcPO:
                    negTrigPrc.setPressed(true);
                    posTrigPrc.setPressed(false);
                    changeValue(4);
                    break;
                case R.id.posDQPO:
                    negDQ.setPressed(false);
                    posDQ.setPressed(true);
                    changeValue(7);
                    break;
                case R.id.negDQPO:
                    negDQ.setPressed(true);
                    posDQ.setPressed(false);
                    changeValue(6);
                    break;
                case R.id.posMktProtPO:
                    negMktProt.setPressed(false);
                    posMktProt.setPressed(true);
                    changeValue(15);
                    break;
                case R.id.negMktProtPO:
                    negMktProt.setPressed(true);
                    posMktProt.setPressed(false);
                    changeValue(14);
                    break;
                case R.id.posSqOffSellBO:
                    changeValue(9);
                    break;
                case R.id.negSqOffSellBO:
                    changeValue(8);
                    break;
                case R.id.posSLSellBO:
                    changeValue(11);
                    break;
                case R.id.negSLSellBO:
                    changeValue(10);
                    break;
                case R.id.posTSLSellBO:
                    changeValue(13);
                    break;
                case R.id.negTSLSellBO:
                    changeValue(12);
                    break;
                case R.id.cbTSLBO:
                    // ischck is the source of truth for the trailing stop-loss state. The checkbox
                    // is set from it explicitly on every click. Unchecking also disables the
                    // steppers and clears the entered value.
                    if (!ischck) {
                        cbTSLBO.setChecked(true);
                        (findViewById(R.id.posTSLSellBO)).setEnabled(true);
                        (findViewById(R.id.negTSLSellBO)).setEnabled(true);
                        etTSLBO.setEnabled(true);
                        ischck = true;
                    } else {
                        cbTSLBO.setChecked(false);
                        (findViewById(R.id.posTSLSellBO)).setEnabled(false);
                        (findViewById(R.id.negTSLSellBO)).setEnabled(false);
                        etTSLBO.setEnabled(false);
                        etTSLBO.setText("");
                        ischck = false;
                    }
                    break;
                // The LTP and ATP buttons are kept mutually exclusive by hand.
                case R.id.rbLtp_BO:
                    ((RadioButton) findViewById(R.id.rbAtp_BO)).setChecked(false);
                    break;
                case R.id.rbAtp_BO:
                    ((RadioButton) findViewById(R.id.rbLtp_BO)).setChecked(false);
                    break;
                // The absolute and tick choices are exclusive by hand. Switching unit clears the
                // value so a number entered in the other unit is not carried over.
                case R.id.rbAbsSLBO:
                    rbTickSL.setChecked(false);
                    etSLBO.setText("");
                    break;
                case R.id.rbTickSLBO:
                    rbAbsSL.setChecked(false);
                    etSLBO.setText("");
                    break;
                case R.id.rbAbsSOBO:
                    rbTickSO.setChecked(false);
                    etSqOffBO.setText("");
                    break;
                case R.id.rbTickSOBO:
                    rbAbsSO.setChecked(false);
                    etSqOffBO.setText("");
                    break;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
