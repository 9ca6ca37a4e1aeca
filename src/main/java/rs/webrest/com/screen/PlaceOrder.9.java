package rs.webrest.com.screen;

import android.app.Activity;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import com.crashlytics.android.Crashlytics;

import java.text.DecimalFormat;

import rs.webrest.com.R;
import rs.webrest.com.Presenter.LoginQAP;
import rs.webrest.com.connection.WatchlistHub1;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.getset.GetSetTL;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.utility.ESI_Master;

/**
 * Order entry screen that steps quantity, price, trigger, disclosed quantity, bracket-order
 * offsets and market protection for one symbol (object), while subscribed to its live feed.
 */
public class PlaceOrder extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, LoginQAP.LoginQAI {

    private TextView negQty, posQty, negDQ, posDQ, negPrc, posPrc, negTrigPrc, posTrigPrc, negMktProt, posMktProt;
    private EditText etQty, etDqty, etPrc, etTrgPrc, etSqOffBO, etSLBO, etTSLBO, etMktProt;
    private String qty;
    private RadioButton rbTickSO, rbTickSL;
    private String iAction = "";
    private DecimalFormat df, tick_df;
    private DecimalFormat two_df = new DecimalFormat("#0.00");
    private GetSetSymbol object;
    GetSetTL valObj;

    private void initHub() {
        try {
            // The hub connection is shared through StatVar. It is created lazily on first use, and
            // a reused one only has touchLine turned back on.
            if (StatVar.hubConn == null) {
                StatVar.hubConn = new WatchlistHub1(this, true, false, false);
                StatVar.hubConn.start();
            } else {
                StatVar.hubConn.touchLine = true;
            }
            // The subscription key is the security id plus the segment id from exchange and
            // segment. finish must compute the same pair to remove it.
            int iSegID = new ESI_Master().getSegID(object.getExch(), object.getSeg());
            StatVar.hubConn.addScript(new String[]{object.getSecID()}, iSegID, 1);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    private void regRcvr() {
        try {
            registerReceiver(MarketData, new IntentFilter("watchlistHub"));
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Android throws when unregistering a receiver that is not registered, and that exception is
     * logged here.
     */
    private void unRegRcvr() {
        try {
            unregisterReceiver(this.MarketData);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Timers and the receiver are stopped here and restarted in onResume, so updates only arrive
     * while the screen is in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            killAllDataTimer();
            killTrgDataTimer();
            unRegRcvr();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            startAllPull();
            regRcvr();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * The activity is finished first, and the subscription is then removed and the shared hub's
     * touchLine and mbp flags are turned off. Without a hub there is nothing to unsubscribe.
     */
    @Override
    public void finish() {
        super.finish();
        try {
            if (StatVar.hubConn == null) {
                return;
            }
            StatVar.hubConn.touchLine = false;
            StatVar.hubConn.mbp = false;
            int iSegID = new ESI_Master().getSegID(object.getExch(), object.getSeg());
            StatVar.hubConn.delScript(new String[]{object.getSecID()}, iSegID, 1);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Even cases decrease and odd cases increase, in pairs per field. A parse error is logged and
     * leaves the field text untouched.
     */
    private void changeValue(int iCase) {

        String qtyVal;
        long qtyL;
        double qtyD;

        switch (iCase) {

            case 0: // Negetive

                try {
                    qtyVal = etQty.getText().toString().trim();
                    // An empty field is treated as 0, which getQty then raises to one lot.
                    qtyL = !qtyVal.equals("") ? Long.parseLong(qtyVal) : 0;
                    qtyL = getQty(qtyL, object.getLotSize(), false);
                    etQty.setText(qtyL + "");
                    etQty.setSelection(etQty.length());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;

            case 1: // Positive
                try {
                    qtyVal = etQty.getText().toString().trim();
                    qtyL = !qtyVal.equals("") ? Long.parseLong(qtyVal) : 0;
                    qtyL = getQty(qtyL, object.getLotSize(), true);
                    etQty.setText(qtyL + "");
                    etQty.setSelection(etQty.length());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;

            case 2: // Prc - Negetive
                try {
                    qtyVal = etPrc.getText().toString().trim();
                    qtyD = !qtyVal.equals("") ? Double.parseDouble(qtyVal) : 0;
                    // Decreasing subtracts the step before snapping, while increasing snaps before
                    // adding. From the off-grid 101.07 with tick 0.05, minus gives 101.00 and plus
                    // gives 101.10.
                    qtyD = qtyD - object.getTickSize();
                    // Segment "C" makes getPrice compare the remainder at 4 decimals instead of 2.
                    boolean callput = object.getSeg().equalsIgnoreCase("C") ? true : false;
                    qtyD = getPrice(qtyD, object.getTickSize(), callput);
                    etPrc.setText(df.format(qtyD));
                    etPrc.setSelection(etPrc.length());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;

            case 3: // Prc - Positive
                try {
                    qtyVal = etPrc.getText().toString().trim();
                    qtyD = !qtyVal.equals("") ? Double.parseDouble(qtyVal) : 0;
                    boolean callput = object.getSeg().equalsIgnoreCase("C") ? true : false;
                    qtyD = getPrice(qtyD, object.getTickSize(), callput);
                    qtyD = qtyD + object.getTickSize();
                    etPrc.setText(df.format(qtyD));
                    etPrc.setSelection(etPrc.length());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;

            case 4: // Trgg - Negetive
                try {
                    qtyVal = etTrgPrc.getText().toString().trim();
                    qtyD = !qtyVal.equals("") ? Double.parseDouble(qtyVal) : 0;
                    qtyD = qtyD - object.getTickSize();
                    boolean callput = object.getSeg().equalsIgnoreCase("C") ? true : false;
                    qtyD = getPrice(qtyD, object.getTickSize(), callput);
                    etTrgPrc.setText(df.format(qtyD));
                    etTrgPrc.setSelection(etTrgPrc.length());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;

            case 5: // Trgg - Positive
                try {
                    qtyVal = etTrgPrc.getText().toString().trim();
                    qtyD = !qtyVal.equals("") ? Double.parseDouble(qtyVal) : 0;
                    boolean callput = object.getSeg().equalsIgnoreCase("C") ? true : false;
                    qtyD = getPrice(qtyD, object.getTickSize(), callput);
                    qtyD = qtyD + object.getTickSize();
                    etTrgPrc.setText(df.format(qtyD));
                    etTrgPrc.setSelection(etTrgPrc.length());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;

            case 6: // Disq - Negetive
                try {
                    qtyVal = etDqty.getText().toString().trim();
                    qtyL = !qtyVal.equals("") ? Long.parseLong(qtyVal) : 0L;
                    // Disclosed quantity steps by whole lots but is not realigned, and decreasing
                    // is floored at one lot.
                    qtyL = qtyL - object.getLotSize();
                    if (qtyL < object.getLotSize())
                        qtyL = object.getLotSize();
                    etDqty.setText(qtyL + "");
                    etDqty.setSelection(etDqty.length());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;

            case 7: // Disq - Positive
                try {
                    qtyVal = etDqty.getText().toString().trim();
                    qtyL = !qtyVal.equals("") ? Long.parseLong(qtyVal) : 0L;
                    // An empty field counts as 0, so the first increase shows exactly one lot.
                    // Off-lot values stay off-lot.
                    qtyL = qtyL + object.getLotSize();
                    etDqty.setText(qtyL + "");
                    etDqty.setSelection(etDqty.length());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;

            case 8: // Sq-Off - Negetive
                try {
                    qtyVal = etSqOffBO.getText().toString().trim();
                    qtyD = !qtyVal.equals("") ? Double.parseDouble(qtyVal) : 0;
                    double sqOffVal = object.getTickSize();
                    // With the tick radio checked the step is a fixed 1 and the tick_df format is
                    // used. Otherwise the step is the instrument tick size with df.
                    sqOffVal = rbTickSO.isChecked() ? 1 : sqOffVal;
                    qtyD = qtyD - sqOffVal;
                    // callput is always false for bracket-order offsets, so the remainder is
                    // checked at 2 decimals whatever the segment.
                    qtyD = getPrice(qtyD, sqOffVal, false);
                    if (rbTickSO.isChecked())
                        etSqOffBO.setText(tick_df.format(qtyD));
                    else
                        etSqOffBO.setText(df.format(qtyD));
                    etSqOffBO.setSelection(etSqOffBO.length());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;

            case 9: // Sq-Off - Positive
                try {
                    qtyVal = etSqOffBO.getText().toString().trim();
                    qtyD = !qtyVal.equals("") ? Double.parseDouble(qtyVal) : 0;
                    double sqOffVal = object.getTickSize();
                    sqOffVal = rbTickSO.isChecked() ? 1 : sqOffVal;
                    qtyD = getPrice(qtyD, sqOffVal, false);
                    qtyD = qtyD + sqOffVal;
                    if (rbTickSO.isChecked())
                        etSqOffBO.setText(tick_df.format(qtyD));
                    else
                        etSqOffBO.setText(df.format(qtyD));
                    etSqOffBO.setSelection(etSqOffBO.length());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;

            case 10: // SL-BO - Negetive
                try {
                    qtyVal = etSLBO.getText().toString().trim();
                    qtyD = !qtyVal.equals("") ? Double.parseDouble(qtyVal) : 0;
                    double slVal = object.getTickSize();
                    slVal = rbTickSL.isChecked() ? 1 : slVal;
                    qtyD = qtyD - slVal;
                    qtyD = getPrice(qtyD, slVal, false);
                    if (rbTickSL.isChecked())
                        etSLBO.setText(tick_df.format(qtyD));
                    else
                        etSLBO.setText(df.format(qtyD));
                    etSLBO.setSelection(etSLBO.length());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;

            case 11: // SL-BO - Positive
                try {
                    qtyVal = etSLBO.getText().toString().trim();
                    qtyD = !qtyVal.equals("") ? Double.parseDouble(qtyVal) : 0;
                    double slVal = object.getTickSize();
                    slVal = rbTickSL.isChecked() ? 1 : slVal;
                    qtyD = getPrice(qtyD, slVal, false);
                    qtyD = qtyD + slVal;
                    if (rbTickSL.isChecked())
                        etSLBO.setText(tick_df.format(qtyD));
                    else
                        etSLBO.setText(df.format(qtyD));
                    etSLBO.setSelection(etSLBO.length());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;

            case 12: // TSL-BO - Negetive
                try {
                    qtyVal = etTSLBO.getText().toString().trim();
                    qtyD = !qtyVal.equals("") ? Double.parseDouble(qtyVal) : 0;
                    qtyD = qtyD - object.getTickSize();
                    qtyD = getPrice(qtyD, object.getTickSize(), false);
                    etTSLBO.setText(df.format(qtyD));
                    etTSLBO.setSelection(etTSLBO.length());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;

            case 13: // TSL-BO - Positive
                try {
                    qtyVal = etTSLBO.getText().toString().trim();
                    qtyD = !qtyVal.equals("") ? Double.parseDouble(qtyVal) : 0;
                    qtyD = getPrice(qtyD, object.getTickSize(), false);
                    qtyD = qtyD + object.getTickSize();
                    etTSLBO.setText(df.format(qtyD));
                    etTSLBO.setSelection(etTSLBO.length());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;

            case 14: // Market Protection - Negetive
                try {
                    String mktProt = etMktProt.getText().toString().trim();
                    qtyD = !mktProt.equals("") ? Double.parseDouble(mktProt) : 0;

                    // The raw text is parsed again here, so an empty field ends in the catch and
                    // nothing changes. Values below 1 are left alone so the field cannot go
                    // negative, while 1 itself drops to 0.00.
                    if (Double.parseDouble(mktProt) < 1)
                        return;

                    qtyD = qtyD - 1;
                    etMktProt.setText(two_df.format(qtyD));
                    etMktProt.setSelection(etMktProt.length());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;

            case 15: // Market Protection - Positive
                try {
                    String mktProt = etMktProt.getText().toString().trim();
                    qtyD = !mktProt.equals("") ? Double.parseDouble(mktProt) : 0;
                    qtyD = qtyD + 1;
                    etMktProt.setText(two_df.format(qtyD));
                    etMktProt.setSelection(etMktProt.length());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                break;
        }
    }

    /**
     * Snaps a price onto the grid of mulFacVal by truncating toward zero. With 101.07 and a step
     * of 0.05 the remainder is about 0.02, so the result is 2021 × 0.05 = 101.05. A value already
     * on the grid is returned unchanged.
     */
    private double getPrice(double prcVal, double mulFacVal, boolean callput) {
        try {
            // Negative prices are clamped to 0 except in segment "M", where they are kept.
            if (prcVal < 0 && !object.getSeg().equalsIgnoreCase("M")) {
                prcVal = 0;
            }
            // A step of 0 cannot define a grid and would break the modulo, so the price is
            // returned as is after clamping.
            if (mulFacVal == 0)
                return prcVal;
            DecimalFormat _df = callput ? new DecimalFormat("#0.0000") : new DecimalFormat("#0.00");
            double modPrc = mulFacVal != 0 ? prcVal % mulFacVal : prcVal;
            // The remainder is rounded to 4 decimals when callput is set and to 2 otherwise, so
            // tiny binary errors below that precision are ignored.
            modPrc = Double.valueOf(_df.format((modPrc * 100) / 100));
            // Floating-point remainders of on-grid values can come out as the step itself instead
            // of 0, so both results count as "on grid" after rounding.
            if (modPrc == mulFacVal || modPrc == 0)
                return prcVal;
            // Round down to a whole multiple of the step
            int multiplier = (int) (prcVal / mulFacVal);
            return multiplier * mulFacVal;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return prcVal;
    }

    /**
     * Keeps the quantity a whole number of lots and never below one lot. With a lot of 25, 60
     * becomes 50 in either direction, and 50 becomes 75 or 25. Stepping down from 25 gives 0,
     * which is floored back to 25.
     */
    private long getQty(long qtyval, long multiplierVal, boolean incDecVal) {
        // A lot size of 0 would divide by zero, so the quantity collapses to 1.
        if (multiplierVal == 0)
            return 1L;
        if (qtyval < multiplierVal)
            return multiplierVal;
        try {
            // An off-lot value is only rounded down and not stepped, so the first press just
            // realigns it.
            if (qtyval % multiplierVal != 0)
                qtyval = (qtyval / multiplierVal) * multiplierVal;
            else {
                if (incDecVal)
                    qtyval = qtyval + multiplierVal;
                else
                    qtyval = qtyval - multiplierVal;
            }

            if (qtyval < multiplierVal)
                return multiplierVal;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return qtyval;
    }

    /**
     * Disabling clears the price so a stale value is not left behind. enableDisableQty does not
     * clear in the same way.
     */
    private void enableDisablePrc(boolean status) {
        try {
            etPrc.setEnabled(status);
            negPrc.setEnabled(status);
            posPrc.setEnabled(status);
            if (!status)
                etPrc.setText("");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void enableDisableTrigPrc(boolean status) {
        try {
            etTrgPrc.setEnabled(status);
            negTrigPrc.setEnabled(status);
            posTrigPrc.setEnabled(status);
            if (!status) {
                // The trigger text is cleared and its rows hidden only when valObj is set and the
                // action is not "modify". Otherwise the disabled field keeps its value.
                if (valObj != null && !iAction.equalsIgnoreCase("modify")) {
                    etTrgPrc.setText("");
                    findViewById(R.id.llTrgPrcPO).setVisibility(View.GONE);
                    findViewById(R.id.lltrigTitlePO).setVisibility(View.GONE);
                }
            } else {
                // The trigger title row stays hidden even when the trigger is enabled.
                findViewById(R.id.llTrgPrcPO).setVisibility(View.VISIBLE);
                findViewById(R.id.lltrigTitlePO).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void enableDisableMktProt(boolean status) {
        try {
            etMktProt.setEnabled(status);
            negMktProt.setEnabled(status);
            posMktProt.setEnabled(status);
            if (!status) {
                etMktProt.setText("");
                findViewById(R.id.llMktProtPO).setVisibility(View.GONE);
            } else {
                // Enabling always overwrites whatever was typed with the instrument default from
                // getMktProtPerc.
                DecimalFormat df = new DecimalFormat("#0.00");
                etMktProt.setText(df.format(getMktProtPerc()));
                findViewById(R.id.llMktProtPO).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void enableDisableDQ(boolean status) {
        try {
            etDqty.setEnabled(status);
            negDQ.setEnabled(status);
            posDQ.setEnabled(status);
            if (!status)
                etDqty.setText("");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void enableDisableQty(boolean status) {
        try {
            etQty.setEnabled(status);
            negQty.setEnabled(status);
            posQty.setEnabled(status);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            killAllDataTimer();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Unlisted instrument types give 0. Currency futures and options share 0.7.
     */
    private double getCoverPerc() {

        double dCoverPerc = 0;

        switch (object.getInst().toUpperCase()) {

            case "FUTIDX":
                dCoverPerc = 2.5;
                break;
            case "FUTSTK":
                dCoverPerc = 2.5;
                break;
            case "OPTIDX":
                dCoverPerc = 20;
                break;
            case "OPTSTK":
                dCoverPerc = 20;
                break;
            case "FUTCUR":
            case "OPTCUR":
                dCoverPerc = 0.7;
                break;

            case "FUTCOM":
                dCoverPerc = 0.8;
                break;

            case "EQUITY":
                dCoverPerc = 10;
                break;
        }
        return dCoverPerc;
    }

    /**
     * Unlisted instrument types give 0. OPTCUR and FUTCUR differ here (50 versus 10), unlike in
     * getCoverPerc.
     */
    private int getMktProtPerc() {

        int iMktProtPerc = 0;

        switch (object.getInst().toUpperCase()) {

            case "FUTIDX":
                iMktProtPerc = 10;
                break;
            case "FUTSTK":
                iMktProtPerc = 10;
                break;
            case "OPTIDX":
                iMktProtPerc = 50;
                break;
            case "OPTSTK":
                iMktProtPerc = 50;
                break;
            case "OPTCUR":
                iMktProtPerc = 50;
                break;

            case "FUTCOM":
                iMktProtPerc = 5;
                break;

            case "EQUITY":
            case "FUTCUR":
            case "FUTIVX":
                iMktProtPerc = 10;
                break;

            case "OPTFUT":
                iMktProtPerc = 50;
                break;
        }
        return iMktProtPerc;
    }
}
