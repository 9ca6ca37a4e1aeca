package rs.webrest.com.screen;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import com.crashlytics.android.Crashlytics;

import java.text.DecimalFormat;

import rs.webrest.com.R;
import rs.webrest.com.Presenter.LoginQAP;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.global.StatMethod;

public class PlaceOrder extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, LoginQAP.LoginQAI {


    private TextView tvValidDate, tvTitleLong, tvTitleShort, tvPrice, tvChange, tvPerChng, tvExch;
    private TextView buy, sell, tvBuyRangePO, tvSellRangePO, tvBuyPerPO, tvSellPerPO, tvCost, tvLotPO;
    private TextView negTrigPrc, negPrc, negQty, negDQ, negMktProt;
    private TextView posTrigPrc, posPrc, posQty, posDQ, posMktProt;
    private Spinner spProduct, spOrdType, spValid;
    private CheckBox checkAMO;
    private ViewSwitcher switchRangePO, switchPerPO;
    private EditText etPrc, etTrgPrc, etQty, etDqty, etMktProt;
    private LinearLayout lltrigTitlePO, parentTab, llDatePO, llTriggerRangePO;
    private GetSetSymbol object;
    private String orderNum = "";
    private String mktProtPerc = "";
    private DecimalFormat dfPC;
    private String buySell = "";
    private String iAction = "";


    /**
     * Binds views and listeners, applies segment-specific input filters, shows symbol details,
     * then prefills from the intent action. The prefill runs last so its values replace the
     * defaults set earlier.
     */
    private void init() {
        try {
            (findViewById(R.id.imgBackPO)).setOnClickListener(this);
            dfPC = StatMethod.decimalFormat(false);
            llTriggerRangePO = (LinearLayout) findViewById(R.id.llTriggerRangePO);
            lltrigTitlePO = (LinearLayout) findViewById(R.id.lltrigTitlePO);
            switchRangePO = (ViewSwitcher) findViewById(R.id.switchRangePO);
            switchPerPO = (ViewSwitcher) findViewById(R.id.switchPerPO);
            tvBuyRangePO = (TextView) findViewById(R.id.tvBuyRangePO);
            tvBuyPerPO = (TextView) findViewById(R.id.tvBuyPerPO);
            tvSellRangePO = (TextView) findViewById(R.id.tvSellRangePO);
            tvSellPerPO = (TextView) findViewById(R.id.tvSellPerPO);
            parentTab = (LinearLayout) findViewById(R.id.llTabPO);
            checkAMO = (CheckBox) findViewById(R.id.checkAMO);
            checkAMO.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                }
            });

            findViewById(R.id.rlDepthTitlePO).setOnClickListener(this);
            findViewById(R.id.rlTabOMD).setOnClickListener(this);
            findViewById(R.id.rlRNSPO).setOnClickListener(this);
            findViewById(R.id.rlTabOR).setOnClickListener(this);
            findViewById(R.id.btnPreviewPO).setOnClickListener(this);

            negPrc = (TextView) findViewById(R.id.negPrcPO);
            posPrc = (TextView) findViewById(R.id.posPrcPO);
            negTrigPrc = (TextView) findViewById(R.id.negTrigPrcPO);
            posTrigPrc = (TextView) findViewById(R.id.posTrigPrcPO);
            negDQ = (TextView) findViewById(R.id.negDQPO);
            posDQ = (TextView) findViewById(R.id.posDQPO);
            negQty = (TextView) findViewById(R.id.negQtyPO);
            posQty = (TextView) findViewById(R.id.posQtyPO);
            negMktProt = (TextView) findViewById(R.id.negMktProtPO);
            posMktProt = (TextView) findViewById(R.id.posMktProtPO);

            tvLotPO = (TextView) findViewById(R.id.tvLotPO);
            tvValidDate = (TextView) findViewById(R.id.tvDatePO);

            negPrc.setOnClickListener(this);
            posPrc.setOnClickListener(this);
            negTrigPrc.setOnClickListener(this);
            posTrigPrc.setOnClickListener(this);
            negTrigPrc.setOnClickListener(this);
            negQty.setOnClickListener(this);
            posQty.setOnClickListener(this);
            posTrigPrc.setOnClickListener(this);
            negDQ.setOnClickListener(this);
            posDQ.setOnClickListener(this);
            negMktProt.setOnClickListener(this);
            posMktProt.setOnClickListener(this);

            llDatePO = (LinearLayout) findViewById(R.id.llDatePO);
            initSpinners();

            etPrc = (EditText) findViewById(R.id.etPricePO);
            etTrgPrc = (EditText) findViewById(R.id.etTrigPrcPO);
            etQty = (EditText) findViewById(R.id.etQtyPO);
            etDqty = (EditText) findViewById(R.id.etDQPO);
            etMktProt = (EditText) findViewById(R.id.etMktProtPO);
            buy = (TextView) findViewById(R.id.buyPO);
            sell = (TextView) findViewById(R.id.sellPO);
            tvTitleShort = (TextView) findViewById(R.id.symShortPO);
            tvTitleLong = (TextView) findViewById(R.id.symLongPO);
            tvExch = (TextView) findViewById(R.id.tvExchPO);
            tvPrice = (TextView) findViewById(R.id.tvLTPPO);
            tvChange = (TextView) findViewById(R.id.tvChangePO);
            tvPerChng = (TextView) findViewById(R.id.tvPercChngPO);
            tvCost = (TextView) findViewById(R.id.tvOrdValuePO);

            // One listener instance is shared by quantity, price and trigger price, so an edit to
            // any of them triggers the same handling.
            OnTextChange onTextChange = new OnTextChange();
            etQty.addTextChangedListener(onTextChange);
            etPrc.addTextChangedListener(onTextChange);
            etTrgPrc.addTextChangedListener(onTextChange);

            if (buySell.equalsIgnoreCase("buy") || buySell.equalsIgnoreCase("buyabove") || buySell.equalsIgnoreCase("accumulate") || buySell.equalsIgnoreCase("btst")) {
                buy.setSelected(true);
                buy.performClick();
            } else if (buySell.equalsIgnoreCase("sell") || buySell.equalsIgnoreCase("sell below") || buySell.equalsIgnoreCase("reduce") || buySell.equalsIgnoreCase("stbt")) {
                sell.setSelected(true);
                sell.performClick();
            }
            // Price precision depends on segment. "C" passes 4 as the second argument and other
            // segments pass 2. "M" instead uses DecimalDigitsInputFilter_New with 2 decimals and
            // leaves etMktProt without a filter.
            if (object.getSeg().equalsIgnoreCase("C"))
            {
                etPrc.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 4)});
                etTrgPrc.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 4)});
                etMktProt.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 4)});
            } else if (object.getSeg().equalsIgnoreCase("M")) {
                etPrc.setFilters(new InputFilter[]{new DecimalDigitsInputFilter_New(2)});
                etTrgPrc.setFilters(new InputFilter[]{new DecimalDigitsInputFilter_New(2)});
            } else {
                etPrc.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 2)});
                etTrgPrc.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 2)});
                etMktProt.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 2)});
            }

            // Disclosed quantity is turned off for segment "D".
            if (object.getSeg().equalsIgnoreCase("D")) {
                enableDisableDQ(false);
            }

            if (object != null) {

                String inst = object.getInst();
                tvTitleShort.setText(object.getUnderlying());

                String instTitle = inst.toUpperCase();
                if (instTitle.startsWith("EQ")) {
                    tvTitleLong.setText(object.getSymLong());

                } else if (instTitle.startsWith("FUT")) {
                    tvTitleLong.setText(object.getExpDate() + "  FUT");
                } else if (instTitle.startsWith("OPT")) {
                    tvTitleLong.setText(object.getExpDate() + "  " + object.getOptnType() + "  " + object.getStrkPrc());

                }

                // The quantity starts at one lot size. Modify, position and preview data set later
                // may overwrite it.
                etQty.setText("" + object.getLotSize());

                tvExch.setText(object.getExch());

                // This check is case-sensitive, unlike the equalsIgnoreCase checks above, so only
                // an uppercase "M" shows the lot-unit label.
                if (object.getSeg().equals("M")) {
                    tvLotPO.setText("(1 Lot = " + object.getLotUnit() + ")");
                    tvLotPO.setVisibility(View.VISIBLE);
                }
            }

            callContactInfo();
            findViewById(R.id.btnMoreLessPO).setOnClickListener(this);
            findViewById(R.id.rbLtp_BO).setOnClickListener(this);
            findViewById(R.id.rbAtp_BO).setOnClickListener(this);
            findViewById(R.id.negSqOffSellBO).setOnClickListener(this);
            findViewById(R.id.posSqOffSellBO).setOnClickListener(this);
            findViewById(R.id.negSLSellBO).setOnClickListener(this);
            findViewById(R.id.posSLSellBO).setOnClickListener(this);
            findViewById(R.id.negTSLSellBO).setOnClickListener(this);
            findViewById(R.id.posTSLSellBO).setOnClickListener(this);
            buy.setOnClickListener(this);
            sell.setOnClickListener(this);

            Intent getFromWatch = getIntent();
            iAction = getIntent().getAction();
            // Only "modify", "squareOff", "addMore", "squareOff_pos" and "preview" prefill the
            // form; any other action leaves the defaults set above.
            if (iAction.equalsIgnoreCase("modify")) {
                fillModifyData(getFromWatch);
            }else if (iAction.equalsIgnoreCase("squareOff") || iAction.equalsIgnoreCase("addMore") || iAction.equalsIgnoreCase("squareOff_pos")) {
                fillPositionData(getFromWatch);
            } else if (iAction.equalsIgnoreCase("preview")) {
                fillPreviewData(getFromWatch);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Restores a previewed order into the form: spinners, quantity, prices and a fixed buy/sell
     * side.
     */
    private void fillPreviewData(Intent getFromWatch) {
        try {
            // A missing extra makes toLowerCase throw. The catch below then skips every later
            // step, leaving the form partly filled.
            String sValidity = getFromWatch.getStringExtra("validity").toLowerCase();
            int iValidSpin = 0;
            // Each index must match the order of entries in the validity spinner. A value not
            // listed leaves index 0.
            switch (sValidity) {
                case "day":
                    iValidSpin = 0;
                    break;
                case "ioc":
                    iValidSpin = 1;
                    break;
                case "gtc":
                    iValidSpin = 2;
                    break;
                case "gtd":
                    iValidSpin = 3;
                    break;
                case "eos":
                    iValidSpin = 4;
                    break;
            }
            // Passing false selects without animation.
            spValid.setSelection(iValidSpin, false);

            String sOrdType = getFromWatch.getStringExtra("orderType").toLowerCase();
            int iOrdTypeSpin = 0;
            // Unknown order types fall back to index 0, the first entry, the same as "market".
            switch (sOrdType) {
                case "market":
                    iOrdTypeSpin = 0;
                    break;
                case "limit":
                    iOrdTypeSpin = 1;
                    break;
                case "sl":
                    iOrdTypeSpin = 2;
                    break;
                case "sl-m":
                    iOrdTypeSpin = 3;
                    break;
            }
            spOrdType.setSelection(iOrdTypeSpin, false);

            String sProdType = getFromWatch.getStringExtra("prod").toLowerCase();
            int iProdSpin = 0;
            // Product positions depend on segment. For "E", cnc is 0 and mis is 1. For other
            // segments mis is 0 and nrml is 1, so the same product string lands at different
            // indexes.
            if (object.getSeg().equalsIgnoreCase("E")) {
                switch (sProdType) {
                    case "cnc":
                        iProdSpin = 0;
                        break;
                    case "mis":
                        iProdSpin = 1;
                        break;
                    case "co":
                        iProdSpin = 2;
                        break;
                    case "bo":
                        iProdSpin = 3;
                        break;
                    case "mtf":
                        iProdSpin = 4;
                        break;
                }
            } else {
                switch (sProdType) {
                    case "nrml":
                        iProdSpin = 1;
                        break;
                    case "mis":
                        iProdSpin = 0;
                        break;
                    case "co":
                        iProdSpin = 2;
                        break;
                    case "bo":
                        iProdSpin = 3;
                        break;
                }
            }
            spProduct.setSelection(iProdSpin, false);

            etQty.setText(getFromWatch.getStringExtra("qty"));
            String sPrice = getFromWatch.getStringExtra("price");
            // An empty price keeps whatever the field already holds rather than clearing it.
            if (!sPrice.equals(""))
                etPrc.setText(sPrice);
            String sTrig_price = getFromWatch.getStringExtra("trgPrc");
            if (!sTrig_price.equals(""))
                etTrgPrc.setText(sTrig_price);
            String sDisclosed = getFromWatch.getStringExtra("dqty");
            if (!sDisclosed.equals(""))
                etDqty.setText(sDisclosed);
            // orderNum and mktProtPerc keep their "" defaults unless the intent carries them.
            if (getFromWatch.hasExtra("orderNum")) {
                orderNum = getFromWatch.getStringExtra("orderNum");
            }
            if (getFromWatch.hasExtra("mktProtPerc")) {
                mktProtPerc = getFromWatch.getStringExtra("mktProtPerc");
            }

            // Any value other than "buy" is treated as sell. Both buttons are then disabled so the
            // side shown in the preview cannot change.
            if (getFromWatch.getStringExtra("buySell").equalsIgnoreCase("buy")) {
                buy.performClick();
                buy.setEnabled(false);
                sell.setEnabled(false);
            } else {
                sell.performClick();
                buy.setEnabled(false);
                sell.setEnabled(false);
            }

            // Runs the same click handling as a user tap on the more/less button.
            findViewById(R.id.btnMoreLessPO).performClick();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

  

    /**
     * Limits the number of digits after a '.' or ',' separator.
     */
    public class DecimalDigitsInputFilter_New implements InputFilter {

        private final int decimalDigits;

        /**
         * Constructor.
         *
         * @param decimalDigits maximum decimal digits
         */
        public DecimalDigitsInputFilter_New(int decimalDigits) {
            this.decimalDigits = decimalDigits;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            // Finds only the first separator in the current text; the decimal limit is measured
            // from it.
            int dotPos = -1;
            int len = dest.length();
            for (int i = 0; i < len; i++) {
                char c = dest.charAt(i);
                if (c == '.' || c == ',') {
                    dotPos = i;
                    break;
                }
            }
            // With no separator yet, any input is accepted, including the first '.' or ','.
            if (dotPos >= 0) {

                // protects against many dots
                if (source.equals(".") || source.equals(","))
                {
                    return "";
                }
                // if the text is entered before the dot
                if (dend <= dotPos) {
                    // Per the InputFilter contract, null keeps the input as typed and "" discards
                    // it.
                    return null;
                }
                // len - dotPos counts the separator plus the digits after it. With decimalDigits =
                // 2, "12.3" gives 4 - 2 = 2, so a third character is accepted and the text becomes
                // "12.34". Then "12.34" gives 5 - 2 = 3 > 2, so further digits are dropped.
                // Deleting returns "" here too, and replacing the range with "" is the deletion
                // itself, so removing digits is never blocked.
                if (len - dotPos > decimalDigits) {
                    return "";
                }
            }

            return null;
        }
    }

}
