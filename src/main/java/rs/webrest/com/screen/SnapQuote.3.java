package rs.webrest.com.screen;

import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import com.crashlytics.android.Crashlytics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import rs.webrest.com.adapter.ILBA_FutChain;
import rs.webrest.com.adapter.ILBA_OptnChain;
import rs.webrest.com.getset.GetSetFutSymbols;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.getset.GetSetValues;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.utility.ESI_Master;

public class SnapQuote extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener
{
    private SwipeRefreshLayout swipeViewF;
    private ScheduledExecutorService threadSvcFut, threadSvcOpt;
    private int currPos = 0;
    private GetSetSymbol symObject;
    private GetSetFutSymbols futObj;
    private GetSetValues valObject;
    private TextView spotVol, spotPrc;
    private ILBA_FutChain futAdapter;
    private ILBA_OptnChain ocAdapter;
    private View[] circleArray;
    private boolean isEquity = false;
    private TextView[] boArray, bpArray, bqArray, apArray, aoArray, aqArray;
    private TextView totalBuy, totalSell;

    /**
     * Binds the five rows of each order column and the two totals, then fills them. The view is
     * always returned, even when an exception is logged.
     */
    private View populateMBP(View vwObj)
    {
        try
        {
            ViewSwitcher vs = (ViewSwitcher) vwObj.findViewById(R.id.viewSwitchSM);
            TextView msgView = (TextView) vwObj.findViewById(R.id.tvMsgNDP);
            msgView.setText(getString(R.string.stdLoad));
            // Child 1 shows the loading message while the views are bound. Child 0 is shown again
            // once filling ends without an exception.
            vs.setDisplayedChild(1);

            boArray = new TextView[5];
            boArray[0] = (TextView) vwObj.findViewById(R.id.tvBOR1_SQM);
            boArray[1] = (TextView) vwObj.findViewById(R.id.tvBOR2_SQM);
            boArray[2] = (TextView) vwObj.findViewById(R.id.tvBOR3_SQM);
            boArray[3] = (TextView) vwObj.findViewById(R.id.tvBOR4_SQM);
            boArray[4] = (TextView) vwObj.findViewById(R.id.tvBOR5_SQM);

            bqArray = new TextView[5];
            bqArray[0] = (TextView) vwObj.findViewById(R.id.tvBQR1_SQM);
            bqArray[1] = (TextView) vwObj.findViewById(R.id.tvBQR2_SQM);
            bqArray[2] = (TextView) vwObj.findViewById(R.id.tvBQR3_SQM);
            bqArray[3] = (TextView) vwObj.findViewById(R.id.tvBQR4_SQM);
            bqArray[4] = (TextView) vwObj.findViewById(R.id.tvBQR5_SQM);

            bpArray = new TextView[5];
            bpArray[0] = (TextView) vwObj.findViewById(R.id.tvBPR1_SQM);
            bpArray[1] = (TextView) vwObj.findViewById(R.id.tvBPR2_SQM);
            bpArray[2] = (TextView) vwObj.findViewById(R.id.tvBPR3_SQM);
            bpArray[3] = (TextView) vwObj.findViewById(R.id.tvBPR4_SQM);
            bpArray[4] = (TextView) vwObj.findViewById(R.id.tvBPR5_SQM);

            apArray = new TextView[5];
            apArray[0] = (TextView) vwObj.findViewById(R.id.tvAPR1_SQM);
            apArray[1] = (TextView) vwObj.findViewById(R.id.tvAPR2_SQM);
            apArray[2] = (TextView) vwObj.findViewById(R.id.tvAPR3_SQM);
            apArray[3] = (TextView) vwObj.findViewById(R.id.tvAPR4_SQM);
            apArray[4] = (TextView) vwObj.findViewById(R.id.tvAPR5_SQM);

            aqArray = new TextView[5];
            aqArray[0] = (TextView) vwObj.findViewById(R.id.tvAQR1_SQM);
            aqArray[1] = (TextView) vwObj.findViewById(R.id.tvAQR2_SQM);
            aqArray[2] = (TextView) vwObj.findViewById(R.id.tvAQR3_SQM);
            aqArray[3] = (TextView) vwObj.findViewById(R.id.tvAQR4_SQM);
            aqArray[4] = (TextView) vwObj.findViewById(R.id.tvAQR5_SQM);

            aoArray = new TextView[5];
            aoArray[0] = (TextView) vwObj.findViewById(R.id.tvAOR1_SQM);
            aoArray[1] = (TextView) vwObj.findViewById(R.id.tvAOR2_SQM);
            aoArray[2] = (TextView) vwObj.findViewById(R.id.tvAOR3_SQM);
            aoArray[3] = (TextView) vwObj.findViewById(R.id.tvAOR4_SQM);
            aoArray[4] = (TextView) vwObj.findViewById(R.id.tvAOR5_SQM);

            totalBuy = (TextView) vwObj.findViewById(R.id.tvTotalBidSQM);
            totalSell = (TextView) vwObj.findViewById(R.id.tvTotalAskSQM);

            // Without order data, a fresh GetSetValues replaces the object and the rows are left
            // as laid out. Otherwise the rows are filled from the current values.
            if (valObject == null || valObject.getaOrdArray() == null)
            {
                valObject = new GetSetValues();
            }
            else
            {
                fillMBP();
            }
            vs.setDisplayedChild(0);
        }
        catch (Exception ignored)
        {
            Crashlytics.logException(ignored);
        }

        return vwObj;
    }

    private void fillMBP()
    {
        try
        {
            // aoArray is null until populateMBP has bound the views, so updates arriving earlier
            // are skipped.
            if (valObject.getaOrdArray() == null || aoArray == null) return;
            String[] aoArr = valObject.getaOrdArray(), boArr = valObject.getbOrdArray();
            String[] apArr = valObject.getApArray(), bpArr = valObject.getBpArray();
            String[] aqArr = valObject.getAqArray(), bqArr = valObject.getBqArray();

            // Each array must hold at least five entries. A shorter or null array throws inside
            // the loop, and rows after that point keep their old text.
            for (int pos = 0; pos < 5; pos++)
            {
                setIDash(aoArr[pos], aoArray[pos]);
                setIDash(aqArr[pos], aqArray[pos]);

                setIDash(boArr[pos], boArray[pos]);
                setIDash(bqArr[pos], bqArray[pos]);

                setDDash(apArr[pos], apArray[pos]);
                setDDash(bpArr[pos], bpArray[pos]);
            }

            setIDash(valObject.getTotalBuy(), totalBuy);
            setIDash(valObject.getTotalSell(), totalSell);
        }
        catch (Exception ignored)
        {
            Crashlytics.logException(ignored);
        }
    }

    /**
     * Shows a dash for the exact string "0" and the value itself otherwise.
     */
    private void setIDash(String s, TextView tv)
    {
        try
        {
            // A switch on a null String throws. The exception is logged here and the view keeps
            // its previous text.
            switch (s)
            {
                case "0":
                    tv.setText("-");
                    break;
                default:
                    tv.setText(s);
                    break;
            }
        }
        catch (Exception exp)
        {
            Crashlytics.logException(exp);
        }
    }

    private void setDDash(String s, TextView tv)
    {
        try
        {
            switch (s)
            {
                // Only these exact strings become a dash. Other zero spellings, such as "0", are
                // shown as they are.
                case "0.00":case "0.0000":
                    tv.setText("-");
                    break;
                // These two exact strings are displayed as ATO instead of a price.
                case "42949672.95":case "-1":
                    tv.setText("ATO");
                    break;
                default:
                    tv.setText(s);
                    break;
            }
        }
        catch (Exception exp)
        {
            Crashlytics.logException(exp);
        }
    }

    private View populateRNS(View vwObj)
    {
        try
        {
            ViewSwitcher vs = (ViewSwitcher) vwObj.findViewById(R.id.viewSwitchSR);
            TextView msgView = (TextView) vwObj.findViewById(R.id.tvMsgNDP);
            msgView.setText(getString(R.string.stdLoad));
            vs.setDisplayedChild(1);

            // No values, or a pivot of "" or "0", leaves the loading child showing the no-data
            // message, and the method returns null instead of the view.
            if (valObject == null)
            {
                msgView.setText(getString(R.string.looks_like_no_data));
                return null;
            }
            else if (valObject.getPivot().equals("") || valObject.getPivot().equals("0"))
            {
                msgView.setText(getString(R.string.looks_like_no_data));
                return null;
            }

            TextView r1View = (TextView) vwObj.findViewById(R.id.tvR1SR);
            TextView r2View = (TextView) vwObj.findViewById(R.id.tvR2SR);
            TextView r3View = (TextView) vwObj.findViewById(R.id.tvR3SR);

            TextView ppView = (TextView) vwObj.findViewById(R.id.tvPPSR);

            TextView s1View = (TextView) vwObj.findViewById(R.id.tvS1SR);
            TextView s2View = (TextView) vwObj.findViewById(R.id.tvS2SR);
            TextView s3View = (TextView) vwObj.findViewById(R.id.tvS3SR);
            ImageView img = (ImageView) vwObj.findViewById(R.id.imgPointerSR);

            r1View.setText(valObject.getR1());
            r2View.setText(valObject.getR2());
            r3View.setText(valObject.getR3());
            ppView.setText(valObject.getPivot());

            s1View.setText(valObject.getS1());
            s2View.setText(valObject.getS2());
            s3View.setText(valObject.getS3());

            vs.setDisplayedChild(0);

            double s3, s2, s1, pp, r1, r2, r3, ltp;

            // A level or ltp that does not parse throws here. The exception is logged and the view
            // is returned with the pointer and info text unset.
            s3 = Double.parseDouble(valObject.getS3());
            s2 = Double.parseDouble(valObject.getS2());
            s1 = Double.parseDouble(valObject.getS1());
            pp = Double.parseDouble(valObject.getPivot());

            r1 = Double.parseDouble(valObject.getR1());
            r2 = Double.parseDouble(valObject.getR2());
            r3 = Double.parseDouble(valObject.getR3());

            // When S3, S2 and S1 are equal, the level texts stay visible but there is no pointer
            // animation and no info text.
            if (s3 == s2 && s2 == s3 && s3 == s1) return vwObj;

            ltp = Double.parseDouble(valObject.getLtp());

            float angle;

            // The pointer angle is where ltp sits between R3 and S3, scaled to 0..180. For
            // example, R3 120, S3 80 and ltp 100 give 20 / 40 * 180 = 90. Prices outside the range
            // are clamped below.
            double totalAngle = r3 - s3;
            double gotAngle = r3 - ltp;

            // If either difference is zero, the pointer goes to the middle, 90.
            if (gotAngle != 0 && totalAngle != 0)
            {
                angle = (float) ((gotAngle / totalAngle) * 180);
            }
            else
            {
                angle = 90;
            }

            if (angle > 180)
            {
                angle = 180;
            } else if (angle < 0)
            {
                angle = 0;
            }

            AnimationSet as = new AnimationSet(true);
            as.setInterpolator(new DecelerateInterpolator());
            as.setFillAfter(true);
            as.setFillEnabled(true);

            // The first rotation sweeps -90 to 90 over one second. The second starts after that
            // second and turns back by angle, so the pointer ends at 90 - angle degrees. Angle 0
            // (ltp at or above R3) ends at +90, and 180 ends at -90. Both pivot at the image's
            // horizontal centre and 80% of its height.
            RotateAnimation rotate = new RotateAnimation(-90, 90,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, .8f);
            rotate.setDuration(1000);
            rotate.setFillAfter(true);

            as.addAnimation(rotate);

            RotateAnimation animate = new RotateAnimation(0, -angle,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, .8f);
            animate.setDuration(1500);
            animate.setFillAfter(true);
            animate.setStartOffset(1000);

            as.addAnimation(animate);
            img.startAnimation(as);

            TextView infoView = (TextView) vwObj.findViewById(R.id.tvInfoSR);

            String symShort = symObject.getSymShort();

            // Prices beyond R3 or S3 return here, so the search below only sees ltp inside the
            // range.
            if (ltp > r3)
            {
                symShort = symShort + " has breached R3";
                infoView.setText(symShort);
                return vwObj;
            }

            if (ltp < s3)
            {
                symShort = symShort + " has breached S3";
                infoView.setText(symShort);
                return vwObj;
            }


            ArrayList<Double> values = new ArrayList<>();
            values.add(s3);
            values.add(s2);
            values.add(s1);
            values.add(pp);
            values.add(r1);
            values.add(r2);
            values.add(r3);
            // Collections.binarySearch needs the list in ascending order, and the levels are added
            // from S3 up to R3. An exact match gives the level's index. Otherwise it gives
            // -(insertion point) - 1.
            int insLoc = Collections.binarySearch(values, ltp);

            if (insLoc >= 0)
            {
                switch (insLoc)
                {
                    case 0:
                        symShort = symShort + " has breached S3";
                        break;
                    case 1:
                        symShort = symShort + " has breached S2";
                        break;
                    case 2:
                        symShort = symShort + " has breached S1";
                        break;
                    case 3:
                        symShort = symShort + " is near Pivot";
                        break;
                    case 4:
                        symShort = symShort + " has breached R1";
                        break;
                    case 5:
                        symShort = symShort + " has breached R2";
                        break;
                    case 6:
                        symShort = symShort + " has breached R3";
                        break;
                }
            }
            else
            {
                // convert the negative search result to the insertion point
                insLoc = (-insLoc) - 1;
                if (insLoc == 0)
                {
                    symShort = symShort + " has breached S3";
                }
                else if (insLoc >= values.size())
                {
                    symShort = symShort + " is near R3";
                }
                else
                {
                    // The insertion point is the first level above ltp, so diffPrev is negative
                    // and the level just below is compared. With levels 80, 90, 95, 100, 105, 110,
                    // 120 and ltp 97, insLoc is 3 (100), diffPrev is -3, nearIndex is 2 (95) and
                    // diffNext is 2.
                    double diffPrev = (ltp - values.get(insLoc));
                    int nearIndex = diffPrev > 0 ? insLoc + 1 : insLoc - 1;
                    double diffNext = ltp - values.get(nearIndex);

                    // This branch runs when the level below is at least as close. In the 97
                    // example |-3| >= |2| holds, and diffNext is positive, so the text is "is near
                    // S1".
                    if (Math.abs(diffPrev) >= Math.abs(diffNext))
                    {
                        if (diffNext > 0)
                        {
                            switch (nearIndex)
                            {
                                case 0:
                                    symShort = symShort + " is near S3";
                                    break;
                                case 1:
                                    symShort = symShort + " is near S2";
                                    break;
                                case 2:
                                    symShort = symShort + " is near S1";
                                    break;
                                case 3:
                                    symShort = symShort + " is near Pivot";
                                    break;
                                case 4:
                                    symShort = symShort + " has breached R1";
                                    break;
                                case 5:
                                    symShort = symShort + " has breached R2";
                                    break;
                                case 6:
                                    symShort = symShort + " has breached R3";
                                    break;
                            }
                        }
                        else
                        {
                            switch (nearIndex)
                            {
                                case 0:
                                    symShort = symShort + " has breached S3";
                                    break;
                                case 1:
                                    symShort = symShort + " has breached S2";
                                    break;
                                case 2:
                                    symShort = symShort + " has breached S1";
                                    break;
                                case 3:
                                    symShort = symShort + " is near Pivot";
                                    break;
                                case 4:
                                    symShort = symShort + " is near R1";
                                    break;
                                case 5:
                                    symShort = symShort + " is near R2";
                                    break;
                                case 6:
                                    symShort = symShort + " is near R3";
                                    break;
                            }
                        }
                    }
                    else if (diffPrev < diffNext)
                    {
                        if (diffPrev > 0)
                        {
                            switch (insLoc)
                            {
                                case 1:
                                    symShort = symShort + " is near S2";
                                    break;
                                case 2:
                                    symShort = symShort + " is near S1";
                                    break;
                                case 3:
                                    symShort = symShort + " is near Pivot";
                                    break;
                                case 4:
                                    symShort = symShort + " has breached R1";
                                    break;
                                case 5:
                                    symShort = symShort + " has breached R2";
                                    break;
                                case 6:
                                    symShort = symShort + " has breached R3";
                                    break;
                            }
                        }
                        else
                        {
                            switch (insLoc)
                            {
                                case 1:
                                    symShort = symShort + " has breached S2";
                                    break;
                                case 2:
                                    symShort = symShort + " has breached S1";
                                    break;
                                case 3:
                                    symShort = symShort + " is near Pivot";
                                    break;
                                case 4:
                                    symShort = symShort + " is near R1";
                                    break;
                                case 5:
                                    symShort = symShort + " is near R2";
                                    break;
                                case 6:
                                    symShort = symShort + " is near R3";
                                    break;
                            }
                        }
                    }
                }
            }
            infoView.setText(symShort);
        }
        catch (Exception ignored)
        {
            Crashlytics.logException(ignored);
        }
        return vwObj;
    }

    private void onTabClick(int index)
    {
        try
        {
            // Clicking the current tab does nothing. The index must lie within circleArray, or the
            // exception is logged and currPos stays unchanged.
            if (currPos == index) return;
            circleArray[currPos].setBackgroundResource(R.drawable.circle_dullgray);
            circleArray[index].setBackgroundResource(R.drawable.circle_white);
            currPos = index;
        }
        catch (Exception exp)
        {
            Crashlytics.logException(exp);
        }
    }

    private View populateFut(View vObj, ViewSwitcher vSw, TextView msgView)
    {
        try
        {
            // With no view passed in, the lookups go to the activity's own layout. Otherwise they
            // are scoped to vObj.
            if (vObj == null)
            {
                if (symObject.getInst().equalsIgnoreCase("FUT"))
                {
                    spotPrc = (TextView) findViewById(R.id.tvSpotPrcSF);
                    spotVol = (TextView) findViewById(R.id.tvSpotVolSF);
                }
                else
                {
                    spotPrc = (TextView) findViewById(R.id.tvSpotPrcSF);
                    spotVol = (TextView) findViewById(R.id.tvSpotVolSF);
                }
            }
            else
            {
                if (symObject.getInst().equalsIgnoreCase("FUT"))
                {
                    spotPrc = (TextView) vObj.findViewById(R.id.tvSpotPrcSF);
                    spotVol = (TextView) vObj.findViewById(R.id.tvSpotVolSF);
                }
                else
                {
                    spotPrc = (TextView) vObj.findViewById(R.id.tvSpotPrcSF);
                    spotVol = (TextView) vObj.findViewById(R.id.tvSpotVolSF);
                }
            }

            GetSetFutSymbols.GetSetFutData[] futArray = futObj.getArray();
            // With no futures rows, the message is set and null is returned. The list, refresh
            // listener, receiver and timer are not set up.
            if (futArray == null || futArray.length == 0)
            {
                msgView.setText(getString(R.string.looks_like_no_data));
                return null;
            }
            if (vObj == null)
            {
                ListView lv = (ListView) findViewById(R.id.listViewSF);
                futAdapter = new ILBA_FutChain(this, futArray, lv);
                if (lv != null)
                {
                    lv.setAdapter(futAdapter);
                }
                swipeViewF = (SwipeRefreshLayout) findViewById(R.id.swipe_ListFut_SQ);
                if (swipeViewF != null)
                {
                    int color = Color.parseColor("#ee8b0a");
                    swipeViewF.setColorSchemeColors(color);
                    swipeViewF.setOnRefreshListener(this);
                }
            }
            else
            {
                ListView lv = (ListView) vObj.findViewById(R.id.listViewSF);
                futAdapter = new ILBA_FutChain(this, futArray, lv);
                if (lv != null)
                {
                    lv.setAdapter(futAdapter);
                }
                swipeViewF = (SwipeRefreshLayout) vObj.findViewById(R.id.swipe_ListFut_SQ);
                if (swipeViewF != null)
                {
                    int color = Color.parseColor("#ee8b0a");
                    swipeViewF.setColorSchemeColors(color);
                    swipeViewF.setOnRefreshListener(this);
                }
            }
            // The receiver and spot values are set before the list is shown, and the timer starts
            // last.
            regFutRcvr();
            fillFutSpot();
            vSw.setDisplayedChild(0);
            startFutTimer();
        }
        catch (Exception exp)
        {
            Crashlytics.logException(exp);
        }
        // When vObj was null, this returns null even on success.
        return vObj;
    }

    private void regFutRcvr()
    {
        try
        {
            registerReceiver(FutChainNav, new IntentFilter("futChain"));
        }
        catch (Exception exp)
        {
            Crashlytics.logException(exp);
        }
    }

    private void unRegFutRcvr()
    {
        try
        {
            // unregisterReceiver throws when the receiver is not registered. That exception is
            // logged here.
            unregisterReceiver(FutChainNav);
        }
        catch (Exception exp)
        {
            Crashlytics.logException(exp);
        }
    }

    private void navigate(int whichPage, String key)
    {
        try
        {
            // The key must have at least three "-"-separated parts: symbol, segment and exchange.
            // Fewer parts throw, and the exception is logged without navigating.
            String[] splitString = key.split("-");
            String sym = splitString[0];
            String seg = splitString[1];
            String exc = splitString[2];

            int exchange, segment;

            ESI_Master esi = new ESI_Master();
            exchange = esi.getExchID(exc);
            segment = esi.getSegID(exc, seg);
            String pageName;
            // Page indices 0 to 3 map to page names. Any other index passes an empty name, and
            // only the trade page sends an analytics event.
            switch (whichPage)
            {
                case 0:
                    pageName = "trade";
                    StatMethod.sendEvent(this, getString(R.string.quotes), getString(R.string.trade));
                    break;
                case 1:
                    pageName = "add";
                    break;
                case 2:
                    pageName = "snapQuote";
                    break;
                case 3:
                    pageName = "chart";
                    break;
                default:
                    pageName = "";
                    break;
            }
            StatMethod.action(exchange, segment, sym, pageName, this, "Quotes");
        }
        catch (Exception exp)
        {
            Crashlytics.logException(exp);
        }
    }

    private void startFutTimer()
    {
        try
        {
            FutDataPull fdp = new FutDataPull();
            EqDataPull eqp = new EqDataPull();
            // Any earlier executor is stopped first, so pulls from a previous start do not keep
            // running beside the new ones.
            killFutTimer();
            if (futObj == null) return;
            symObject.getSeg();
            // With no futures array, only the equity pull runs. For non-equity with futures, both
            // run on a pool of two. For equity, only the futures pull runs.
            if (futObj.getArray() == null)
            {
                threadSvcFut = Executors.newSingleThreadScheduledExecutor();
                // submit runs the task once, right away. The executor does not repeat it.
                threadSvcFut.submit(eqp);
            }
            else if (!isEquity)
            {
                threadSvcFut = Executors.newScheduledThreadPool(2);
                threadSvcFut.submit(eqp);
                threadSvcFut.submit(fdp);
            }
            else
            {
                threadSvcFut = Executors.newSingleThreadScheduledExecutor();
                threadSvcFut.submit(fdp);
            }
        }
        catch (Exception exp)
        {
            Crashlytics.logException(exp);
        }
    }

    private void startOptTimer()
    {
        try
        {
            OptDataPull odp = new OptDataPull();
            killOptTimer();
            // No executor is created without an adapter holding data. Any earlier one has already
            // been stopped.
            if (ocAdapter == null || ocAdapter.getArray() == null) return;
            threadSvcOpt = Executors.newSingleThreadScheduledExecutor();
            threadSvcOpt.submit(odp);
        }
        catch (Exception exp)
        {
            Crashlytics.logException(exp);
        }
    }

    private void killFutTimer()
    {
        try
        {
            if (threadSvcFut != null && !threadSvcFut.isShutdown())
            {
                // shutdownNow interrupts a running pull. Clearing the field lets the next start
                // create a new executor.
                threadSvcFut.shutdownNow();
                threadSvcFut = null;
            }
        }
        catch (Exception exp)
        {
            Crashlytics.logException(exp);
        }
    }
}
