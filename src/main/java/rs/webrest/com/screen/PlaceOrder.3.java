package rs.webrest.com.screen;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.crashlytics.android.Crashlytics;

import rs.webrest.com.Presenter.LoginQAP;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.global.StatVar;

/**
 * Order entry screen. It can also prefill from an existing position for a square off, or from an
 * existing order for a modify. In both of those cases the product and buy/sell side are locked.
 */
public class PlaceOrder extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, LoginQAP.LoginQAI {

    private TextView buy, sell;

    private Spinner spProduct, spOrdType, spValid;

    private ArrayAdapter<CharSequence> validAdapter;

    private EditText etQty, etPrc, etDqty, etTrgPrc;

    /**
     * Symbol being traded. Its getSeg() picks which product list layout is assumed below: "E" is
     * equity, anything else is derivative.
     */
    private GetSetSymbol object;

    private String orderNum = "", mktProtPerc = "", nestOrderReqID ="" ,exch= "", action="";

    private boolean isAMO = false;

    //variables for order modify
    private String oldQty = "", oldPrc = "", oldTrgPrc= "", oldDQty = "", oldOrdType = "", oldValidity ="",oldValidDate="";

    /**
     * Order type index in spOrdType for the order being modified: 1 limit, 2 SL, 3 SL-M, 0 for any
     * other type.
     */
    private int posM = 0;


    /**
     * Prefills the form from a position. The product is chosen from the "product" extra, the side
     * from "buysell" and the quantity from "qty". Any failure is logged and stops the fill, so
     * fields after the failing step keep their previous values.
     */
    private void fillPositionData(Intent intent){
        try {
            String act  = intent.getAction();
            // A null action throws here and is caught below. The title changes only for the two
            // square off actions.
            if (act.equalsIgnoreCase("squareOff") || act.equalsIgnoreCase("squareOff_pos"))
                ((TextView)findViewById(R.id.tvTitlePO)).setText(getString(R.string.square_off_order));

            String bs = intent.getStringExtra("buysell");
            String prod = intent.getStringExtra("product").toLowerCase();

            spProduct.setEnabled(false);

            // Equity product indexes shift because CO and BO are only listed when StatVar enables
            // them. For example, with CO off, "bo" sits at index 2. With both off, "mtf" is at 2
            // when the list has more than two items, otherwise at 0. An unknown product leaves the
            // current selection.
            if (object.getSeg().equalsIgnoreCase("E")) {
                switch (prod) {
                    case "cnc":
                        spProduct.setSelection(0,false);
                        break;
                    case "mis":
                        spProduct.setSelection(1,false);
                        break;
                    case "co":
                        spProduct.setSelection(2,false);
                        break;
                    case "bo":
                        if (StatVar.isCO)
                            spProduct.setSelection(3,false);
                        else spProduct.setSelection(2,false);
                        break;
                    case "mtf":  //position depends on whether CO and BO are offered
                        if (StatVar.isCO && StatVar.isBO)
                            spProduct.setSelection(4,false);
                        else if (!StatVar.isCO && !StatVar.isBO) {
                            if (spProduct.getCount() > 2)
                                spProduct.setSelection(2,false);
                            else spProduct.setSelection(0,false);
                        }else if(StatVar.isCO || StatVar.isBO )
                            spProduct.setSelection(3,false);
                        break;
                }
            } else {  //Derivative
                // The derivative list uses a fixed order: mis 0, nrml 1, co 2, bo 3.
                switch (prod) {
                    case "nrml":
                        spProduct.setSelection(1,false);
                        break;
                    case "mis":
                        spProduct.setSelection(0,false);
                        break;
                    case "co":
                        spProduct.setSelection(2,false);
                        break;
                    case "bo":
                        spProduct.setSelection(3,false);
                        break;
                }
            }

            // Anything other than "buy" selects sell. Both buttons are then disabled so the side
            // cannot be changed.
            if (bs.equalsIgnoreCase("buy")) {
                    buy.performClick();
                    buy.setEnabled(false); sell.setEnabled(false);
            }
            else {
                sell.performClick();
                buy.setEnabled(false); sell.setEnabled(false);
            }

            String qty = intent.getStringExtra("qty");
            etQty.setText(qty);
        } catch (IndexOutOfBoundsException e) {
            Crashlytics.logException(e);
        }catch (Exception e) {
            Crashlytics.logException(e);
        }
    }


    /**
     * Prefills the form with an order being modified. A missing extra makes replaceAll or
     * toLowerCase throw. The catch then ends the fill, so any later fields keep their prior
     * values.
     */
    private void fillModifyData(Intent intent){
        try {
            ((TextView)findViewById(R.id.tvTitlePO)).setText(getString(R.string.modify_order));
            String bs = intent.getStringExtra("buysell");
            // Commas are thousands separators, e.g. "1,500" becomes "1500".
            oldQty =  intent.getStringExtra("qty"); oldQty = oldQty.replaceAll(",","");
            oldQty =  intent.getStringExtra("qty"); oldQty = oldQty.replaceAll(",","");
            oldDQty =  intent.getStringExtra("dqty"); oldDQty = oldDQty.replaceAll(",","");
            oldTrgPrc =  intent.getStringExtra("trigPrc"); oldTrgPrc = oldTrgPrc.replaceAll(",","");
            // Lowercased so the switch on order type below matches "limit", "sl" and "sl-m".
            oldOrdType =  intent.getStringExtra("ordType").toLowerCase();
            oldValidity =  intent.getStringExtra("validity");
            orderNum =  intent.getStringExtra("orderNum");
            mktProtPerc = intent.getStringExtra("mktProtPerc");
            nestOrderReqID = intent.getStringExtra("nestOrderReqID");
            exch = intent.getStringExtra("exch");
            isAMO = intent.getBooleanExtra("isAMO",false);
            String prod = intent.getStringExtra("product").toLowerCase();

            spProduct.setEnabled(false);
            // The validity listener stays detached while the adapter is swapped and preselected.
            // It is reattached before the final validity selection further down.
            spValid.setOnItemSelectedListener(null);

            // This branch covers every exchange except MCX and BSE. Here, SL and SL-M orders are
            // forced to day validity, and both validity and disclosed quantity are locked.
            if (!exch.equalsIgnoreCase("MCX") && !exch.equalsIgnoreCase("BSE")) {
                if (oldOrdType.equalsIgnoreCase("SL") || oldOrdType.equalsIgnoreCase("SL-M")) {
                    spValid.setSelection(0); //select day validity
                    spValid.setEnabled(false);
                    enableDisableDQ(false);
                }else spValid.setEnabled(true);
            } else if (exch.equalsIgnoreCase("MCX") || exch.equalsIgnoreCase("NCDEX")){
                if(!oldOrdType.equalsIgnoreCase("SL") && !oldOrdType.equalsIgnoreCase("SL-M") ) {
                    validAdapter = ArrayAdapter.createFromResource(this, R.array.validO_mcx, R.layout.sp_prod_valid);
                    validAdapter.setDropDownViewResource(R.layout.splist);
                    spValid.setAdapter(validAdapter);

                    int validityPos = -1;
                    switch (oldValidity.toLowerCase()) {
                        case "ioc":
                            validityPos = 0;
                            break;
                        case "gtc":
                            validityPos = 2;
                            break;
                        case "gtd":
                            validityPos = 3;
                            break;
                        case "eos":
                            validityPos = 4;
                            break;
                    }

                    switch (validityPos) {
                        case 0:
                            spValid.setSelection(1);
                            break;
                        case 2:
                            spValid.setSelection(2);
                            break;
                        case 3:
                            spValid.setSelection(3);
                            break;
                        case 4:
                            spValid.setSelection(4);
                            break;
                    }
                } else {
                    validAdapter = ArrayAdapter.createFromResource(this, R.array.validO_stoploss, R.layout.sp_prod_valid);
                    validAdapter.setDropDownViewResource(R.layout.splist);
                    spValid.setAdapter(validAdapter);

                    int validityPos = -1;
                    switch (oldValidity.toLowerCase()) {
                        case "day":
                            validityPos = 0;
                            break;
                        case "gtc":
                            validityPos = 1;
                            break;
                        case "gtd":
                            validityPos = 2;
                            break;
                        case "eos":
                            validityPos = 3;
                            break;
                    }

                    switch (validityPos) {
                        case 0:
                            spValid.setSelection(0);
                            break;
                        case 1:
                            spValid.setSelection(1);
                            break;
                        case 2:
                            spValid.setSelection(2);
                            break;
                        case 3:
                            spValid.setSelection(3);
                            break;
                    }
                    enableDisableDQ(false);
                }
            }else{
                if(oldOrdType.equalsIgnoreCase("SL") || oldOrdType.equalsIgnoreCase("SL-M")){
                    validAdapter = ArrayAdapter.createFromResource(this, R.array.valid_bseSLM, R.layout.sp_prod_valid);
                    validAdapter.setDropDownViewResource(R.layout.splist);
                    spValid.setAdapter(validAdapter);

                    int validityPos = -1;
                    switch (oldValidity.toLowerCase()) {
                        case "day":
                            validityPos = 0;
                            break;
                        case "eos":
                            validityPos = 1;
                    }

                    switch (validityPos) {
                        case 0:
                            spValid.setSelection(0);
                            break;
                        case 1:
                            spValid.setSelection(1);
                            break;
                    }
                    enableDisableDQ(false);
                }else {
                    validAdapter = ArrayAdapter.createFromResource(this, R.array.validO_bse, R.layout.sp_prod_valid);
                    validAdapter.setDropDownViewResource(R.layout.splist);
                    spValid.setAdapter(validAdapter);

                    int validityPos = -1;
                    switch (oldValidity.toLowerCase()) {
                        case "day":
                            validityPos = 0;
                            break;
                        case "ioc":
                            validityPos = 1;
                            break;
                        case "eos":
                            validityPos = 2;
                            break;
                    }

                    switch (validityPos) {
                        case 0:
                            spValid.setSelection(0);
                            break;
                        case 1:
                            spValid.setSelection(1);
                            break;
                        case 2:
                            spValid.setSelection(4);
                            break;
                    }
                }
            }


            spValid.setOnItemSelectedListener(this);

            // Same product index mapping as in fillPositionData, including the shift when CO or BO
            // is not offered.
            if (object.getSeg().equalsIgnoreCase("E")) {
                switch (prod) {
                    case "cnc":
                        spProduct.setSelection(0,false);
                        break;
                    case "mis":
                        spProduct.setSelection(1,false);
                        break;
                    case "co":
                        spProduct.setSelection(2,false);
                        break;
                    case "bo":
                        if (StatVar.isCO)
                            spProduct.setSelection(3,false);
                        else spProduct.setSelection(2,false);
                        break;
                    case "mtf":  //position depends on whether CO and BO are offered
                        if (StatVar.isCO && StatVar.isBO)
                            spProduct.setSelection(4,false);
                        else if (!StatVar.isCO && !StatVar.isBO) {
                            if (spProduct.getCount() > 2)
                                spProduct.setSelection(2,false);
                            else spProduct.setSelection(0,false);
                        }else if(StatVar.isCO || StatVar.isBO )
                            spProduct.setSelection(3,false);
                        break;
                }
            } else {  //Derivative
                switch (prod) {
                    case "nrml":
                        spProduct.setSelection(1,false);
                        break;
                    case "mis":
                        spProduct.setSelection(0,false);
                        break;
                    case "co":
                        spProduct.setSelection(2,false);
                        break;
                    case "bo":
                        spProduct.setSelection(3,false);
                        break;
                }
            }


            // Price is read only for limit and SL orders, and the trigger price only for SL and
            // SL-M. oldPrc keeps its prior value for other types.
            switch (oldOrdType) {
                case "limit":
                    oldPrc =  intent.getStringExtra("price"); oldPrc = oldPrc.replaceAll(",","");
                    posM = 1;
                    break;
                case "sl":
                    oldPrc =  intent.getStringExtra("price"); oldPrc = oldPrc.replaceAll(",","");
                    oldTrgPrc =  intent.getStringExtra("trigPrc"); oldTrgPrc = oldTrgPrc.replaceAll(",","");
                    posM = 2;
                    break;
                case "sl-m":
                    oldTrgPrc =  intent.getStringExtra("trigPrc"); oldTrgPrc = oldTrgPrc.replaceAll(",","");
                    posM = 3;
                    break;
                default:
                    posM = 0;
            }

            // This index is applied after the listener is restored, and it replaces any validity
            // chosen above. It must match the list installed earlier for the same exchange and
            // order type. For MCX stop-loss orders: day 0, GTC 1, GTD 2, EOS 3. For other MCX
            // orders: day 0, IOC 1, GTC 2, GTD 3, EOS 4.
            String oldVal = oldValidity.toLowerCase();
            int validityPos;
            if (exch.equalsIgnoreCase("mcx") || exch.equalsIgnoreCase("ncdex")){
                if (posM == 2 || posM == 3) {
                    switch (oldVal) {
                        case "gtc":
                            validityPos = 1;
                            break;
                        case "gtd":
                            //copy the valid date of the order
                            oldValidDate = intent.getStringExtra("validDate");
                            initDateGTD();
                            validityPos = 2;
                            break;
                        case "eos":
                            validityPos = 3;
                            break;
                        default:
                            validityPos = 0;
                    }
                }else {
                    switch (oldVal) {
                        case "ioc":
                            validityPos = 1;
                            break;
                        case "gtc":
                            validityPos = 2;
                            break;
                        case "gtd":
                            //copy the valid date of the order
                            oldValidDate = intent.getStringExtra("validDate");
                            initDateGTD();
                            validityPos = 3;
                            break;
                        case "eos":
                            validityPos = 4;
                            break;
                        default:
                            validityPos = 0;
                    }
                }
            } else if (exch.equalsIgnoreCase("bse")){
                if (posM == 2 || posM == 3) {
                    switch (oldVal) {
                        case "eos":
                            validityPos = 1;
                            break;
                        default:
                            validityPos = 0;
                    }
                }else {
                    switch (oldVal) {
                        case "ioc":
                            validityPos = 1;
                            break;
                        case "eos":
                            validityPos = 2;
                            break;
                        default:
                            validityPos = 0;
                    }
                }
            }else {
                if( oldValidity.equalsIgnoreCase("day")) validityPos = 0; //for other exchanges index 0 is day validity
                else validityPos = 1;
            }
            spValid.setSelection(validityPos, false);

            etQty.setText(oldQty);
            spOrdType.setSelection(posM, false);
            // Market disables both price fields, limit disables the trigger price, and SL-M
            // disables the price. SL keeps both fields enabled.
            switch (posM) {
                case 0: enableDisablePrc(false); enableDisableTrigPrc(false); break;
                case 1:enableDisableTrigPrc(false);  break;
                case 3:enableDisablePrc(false) ;  break;
            }

            if (!oldPrc.equals("")) etPrc.setText(oldPrc);
            // A zero trigger price in any of these four formats is treated as absent and left
            // blank. Other zero forms, such as "0", would still be shown.
            if (!(oldTrgPrc.equals("") || oldTrgPrc.equals("00.00") || oldTrgPrc.equals("0.00") || oldTrgPrc.equals("0.0000") || oldTrgPrc.equals("00.0000"))) etTrgPrc.setText(oldTrgPrc);
            // A disclosed quantity of "0" is left blank rather than shown.
            if (!oldDQty.equals("") && !oldDQty.equals("0"))  etDqty.setText(oldDQty);
            // Here the side arrives as "b" for buy. Any other value selects sell, and the side is
            // then locked.
            if (bs.equalsIgnoreCase("b")){
                buy.performClick();
                buy.setEnabled(false); sell.setEnabled(false);
            }
            else {
                sell.performClick();
                buy.setEnabled(false); sell.setEnabled(false);
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

}
