package rs.webrest.com.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import rs.webrest.com.Device;
import standin.Market;
import standin.StandIn;

/** The snap quote, opened from a watchlist row as a user does, against the stand-in's market. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SnapQuoteTest {

    @Before
    public void server() {
        Device.startServer();
    }

    @After
    public void stop() {
        Device.stopServer();
    }

    /**
     * Logs RS1001 in and opens the watchlist tab on its list "Favourites": rows 0 RELIANCE NSE,
     * 1 TCS, 2 INFY, 3 RELIANCE BSE, 4 NIFTY future, 5 NIFTY 24200 CE, 6 USDINR future, 7 CRUDEOIL MCX.
     */
    static Activity watchlist(Device d) {
        d.loginClient("RS1001", "Pass@123", "ABCDE1234F");
        d.reachFragment(FragDashboard.class);
        d.click(R.id.rlWatchListMM);
        assertTrue(d.screen(), d.until(() -> {
            ListView l = d.top.findViewById(R.id.listViewW);
            return l != null && l.getChildCount() > 7 && Device.text(l).contains("CRUDEOIL");
        }));
        if (d.dialog() != null)
            d.dialog().dismiss(); // the watchlist's first-visit guide ("Got it")
        return d.top;
    }

    /** Taps a watchlist row, then one of the actions it opens (R.id.tvQuotesN, R.id.tvTradeN). */
    static void rowAction(Device d, Activity main, int row, int action) {
        d.top = main;
        ListView l = main.findViewById(R.id.listViewW);
        l.getChildAt(row).findViewById(R.id.llMainLW).performClick();
        d.pump(100);
        l.getChildAt(row).findViewById(action).performClick();
        d.pump(100);
    }

    /** Taps the snap quote's page tab with this title. */
    static void tab(Device d, String title) {
        assertTrue(d.screen(), d.until(() -> find(d.top.findViewById(R.id.pagerStripSQ), title) != null));
        View t = find(d.top.findViewById(R.id.pagerStripSQ), title);
        while (!t.hasOnClickListeners())
            t = (View) t.getParent();
        t.performClick();
        d.pump(500);
    }

    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }

    static String tabs(Device d) {
        return Device.text(d.top.findViewById(R.id.pagerStripSQ));
    }

    @Test
    public void quoteShowsTheLivePriceAndDepth() throws Exception {
        Device d = new Device();
        Activity main = watchlist(d);
        StandIn.market().setTicking(false);
        Market.Scrip rel = StandIn.market().findByTradeExch("NSE", "2885");
        rowAction(d, main, 0, R.id.tvQuotesN);
        SnapQuote q = d.reach(SnapQuote.class);
        TextView ltp = q.findViewById(R.id.tvLTPSQ);
        assertTrue(d.screen(), d.until(() -> ltp.getText().toString().equals(Market.px(rel, rel.price.ltp))));
        assertTrue(d.screen(), d.until(() -> d.screen().contains("Total Bid Qty")));
        assertEquals(Market.px(rel, rel.price.ltp - rel.tick), ((TextView) q.findViewById(R.id.tvBPR1_SQM)).getText().toString());
        assertEquals("RELIANCE INDUSTRIES LTD", ((TextView) q.findViewById(R.id.tvSymLongSQ)).getText().toString());
        d.savePng("SnapQuote");

        // the quote follows the market: the next move of the price shows without a tap
        StandIn.market().tick();
        assertTrue(d.screen(), d.until(() -> ltp.getText().toString().equals(Market.px(rel, rel.price.ltp))));
    }

    /** With data saver off (Settings) the quote follows the price hub, each field from its own place in the tick. */
    @Test
    public void hubTickFillsEachQuoteField() throws Exception {
        Device d = new Device();
        Activity main = watchlist(d);
        StandIn.market().setTicking(false);
        MainTest.drawer(d, "Settings", null);
        d.reachFragment(FragSettings.class);
        d.click(R.id.switchS);
        d.dialog().dismiss(); // the warning that data saver is off
        MainTest.back(d);
        assertTrue(d.screen(), d.until(() -> ((ListView) main.findViewById(R.id.listViewW)).getChildCount() > 7));
        rowAction(d, main, 0, R.id.tvQuotesN);
        d.reach(SnapQuote.class);
        assertTrue(d.screen(), d.until(() -> tabs(d).startsWith("Market Depth"))); // the quote's own reply, before any tick is read

        StandIn.market().tick();
        Market.Scrip rel = StandIn.market().findByTradeExch("NSE", "2885");
        Market.Price p = rel.price;
        String want = Market.px(rel, p.change()) + " | (" + Market.fmt(p.pChange(), "0.00") + " %) | Open | High | Low | Close | "
                + Market.px(rel, p.open) + " | " + Market.px(rel, p.high) + " | " + Market.px(rel, p.low) + " | "
                + Market.px(rel, p.close) + " | ATP | Volume | Lower Circuit | Upper Circuit | " + Market.px(rel, p.atp) + " | ";
        assertTrue(want + " not in " + d.screen(), d.until(() -> d.screen().contains(want)));
    }

    /** Each exchange has its own set of pages, and each page fills from its own request. */
    @Test
    public void pagesPerExchange() throws Exception {
        Device d = new Device();
        Activity main = watchlist(d);

        rowAction(d, main, 0, R.id.tvQuotesN); // NSE equity
        d.reach(SnapQuote.class);
        assertTrue(d.screen(), d.until(() -> tabs(d).equals("Market Depth | Futures | Support & Resistance | High/Low | "
                + "Option Chain | Put Call Ratio | 5 Day Delivery | ")));
        tab(d, "High/Low");
        assertTrue(d.screen(), d.until(() -> d.screen().contains("52 Week")));
        d.top.onBackPressed();

        rowAction(d, main, 3, R.id.tvQuotesN); // BSE equity: four pages, the last the fundamentals
        d.reach(SnapQuote.class);
        assertTrue(d.screen(), d.until(() -> tabs(d).equals("Market Depth | Support & Resistance | High/Low | Fundamentals | ")));
        tab(d, "Fundamentals");
        assertTrue(d.screen(), d.until(() -> d.screen().matches(".*Market Cap \\| ₹ [0-9,.]+ \\| P/E Ratio \\| [0-9.]+ .*")));
        d.top.onBackPressed();

        rowAction(d, main, 4, R.id.tvQuotesN); // NSE future: the option chain of its underlying
        d.reach(SnapQuote.class);
        tab(d, "Option Chain");
        assertTrue(d.screen(), d.until(() -> d.screen().contains("Strike | Type | LTP | Volume | OI (L) | 24200.00")));
        d.top.onBackPressed();

        rowAction(d, main, 7, R.id.tvQuotesN); // MCX: five pages, the last the exchange's security info
        d.reach(SnapQuote.class);
        assertTrue(d.screen(), d.until(() -> tabs(d).equals("Market Depth | Futures | Support & Resistance | High/Low | Security Info | ")));
        tab(d, "Security Info");
        String sym = StandIn.market().findByTradeExch("MCX", "430001").tradeSym;
        assertTrue(d.screen(), d.until(() -> d.screen().contains("TradingSymbol | " + sym)));
    }
}
