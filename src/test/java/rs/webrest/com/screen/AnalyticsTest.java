/*
 * Robolectric tests that open the Analytics screens from the drawer and compare what they list
 * with what the StandIn server answers to the same requests. The server starts before each test
 * with ticking off, so prices move only where a test moves them. A test may shift a scrip's price,
 * volume or open interest before login so the scans have rows to find. Tests log in with
 * MarketsTest.login(), reach a screen through open() or drawer(), and poll with await until the
 * lists match; static helpers turn server replies into expected row text. Two tests switch the
 * default locale to German and restore it in a finally block.
 */
package rs.webrest.com.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rs.webrest.com.screen.MarketsTest.ask;
import static rs.webrest.com.screen.MarketsTest.await;
import static rs.webrest.com.screen.MarketsTest.drawer;
import static rs.webrest.com.screen.MarketsTest.list;
import static rs.webrest.com.screen.MarketsTest.login;
import static rs.webrest.com.screen.MarketsTest.move;
import static rs.webrest.com.screen.MarketsTest.px;
import static rs.webrest.com.screen.MarketsTest.rows;
import static rs.webrest.com.screen.MarketsTest.scrip;
import static rs.webrest.com.screen.MarketsTest.text;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import rs.webrest.com.getset.GetSetNeutral;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.Device;
import standin.Accounts;
import standin.Market;
import standin.StandIn;

/** Analytics from the drawer: strategies, index analytics, market scans, option calculator, research calls. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Before
    public void server() {
        Device.startServer();
        // With ticking off, expected rows computed from the server's replies still match when the
        // screens later show them.
        StandIn.market().setTicking(false);
    }

    @After
    public void stop() {
        Device.stopServer();
    }

    @Test
    public void strategiesListTheContractsTheServerFinds() throws Exception {
        Device d = login();
        open(d, 0, R.id.llBullSS);
        // ask fetches the reply each screen should show, so the bull, bear and IV scan lists must
        // hold one row per contract in it.
        contracts(d, R.id.listView1, R.id.tvExpLI, ask("strategy/Request", 111, "CE"), "StrikePrice");
        open(d, 0, R.id.llBearSS);
        contracts(d, R.id.listView1, R.id.tvExpLI, ask("strategy/Request", 111, "PE"), "StrikePrice");
        open(d, 0, R.id.llNeutSS);
        // The neutral screen has its own list and text view, and its request is asked with an
        // empty side and answered under a "Strike" key instead of "StrikePrice".
        contracts(d, R.id.listN, R.id.tvExpStrikeN, ask("strategy/Request", 113, ""), "Strike");
        open(d, 0, R.id.llIVScanSS);
        contracts(d, R.id.listView1, R.id.tvExpLD, ask("strategy/Request", 114, "CE"), "StrikePrice");
    }

    @Test
    public void coveredCallPlacesBothLegs() {
        Device d = login();
        open(d, 0, R.id.llBullSS);
        d.click(R.id.rlOutB);
        // Taps the RELIANCE row's main area, then its trade button, which opens the two-leg order
        // form as a dialog.
        MarketsTest.rowAction(d, R.id.listView2, R.id.tvSymLI, "RELIANCE", R.id.llMainClick, R.id.tvTradeN);
        assertTrue(d.screen(), await(d, () -> d.dialog() != null && d.dialog().findViewById(R.id.btnSubmitTLO) != null));
        // Both leg prices are filled with the current last prices of the two contracts, formatted
        // by px.
        Dialog entry = d.dialog();
        ((EditText) entry.findViewById(R.id.etPriceL1TLO)).setText(px(scrip(null, "35021").price.ltp));
        ((EditText) entry.findViewById(R.id.etPriceL2TLO)).setText(px(scrip(null, "40101").price.ltp));
        // Submit opens a confirmation dialog, and its confirm button sends both legs.
        entry.findViewById(R.id.btnSubmitTLO).performClick();
        d.dialog().findViewById(R.id.btnConfirmLTP).performClick();
        // Waits for the second leg's success text, since the legs are sent one after the other.
        assertTrue(d.screen(), await(d, () -> d.screen().contains("Leg2 :Success!")));
        List<String> orders = new ArrayList<>();
        // Renders each stored order as side, trading symbol and quantity, in the order the account
        // holds them.
        for (Accounts.Order o : StandIn.accounts().account("RS1001").orders)
            orders.add((o.isBuy() ? "B " : "S ") + o.scrip.tradeSym + " " + o.qty);
        // Expected result: buy the future and sell the call, 250 each, in that order.
        assertEquals("[B RELIANCE26DECFUT 250, S RELIANCE26DEC3000CE 250]", orders.toString());
    }

    /** The covered call's symbol look-ups end quietly when the screen is gone before they answer. */
    @Test
    public void coveredCallLookUpsEndQuietlyWhenTheScreenIsGone() throws Exception {
        Device d = login();
        open(d, 0, R.id.llBullSS);
        d.click(R.id.rlOutB);
        List<String> log = StandIn.store().log;
        // The two log lines counted: the futures quote request and the symbol look-up made with
        // StatVar.tokenReqCode.
        String futures = "/quotes/Request 117", lookUp = "/scrip/Request " + StatVar.tokenReqCode;
        // Counted before the tap, so later counts show only requests caused by it.
        int asked = Collections.frequency(log, futures), looked = Collections.frequency(log, lookUp);
        MarketsTest.rowAction(d, R.id.listView2, R.id.tvSymLI, "RELIANCE", R.id.llMainClick, R.id.tvTradeN);
        // Turns the main looper up to 10000 times, 1 ms apart, until the futures request shows in
        // the log.
        for (int i = 0; i < 10000 && Collections.frequency(log, futures) == asked; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
        // Holding the stand-in's log holds its replies: the symbol look-ups wait while the user leaves.
        synchronized (log) {
            // Twenty rounds of pumping and 50 ms sleeps keep the screen working while the server's
            // replies are held back.
            for (int i = 0; i < 20; i++) {
                d.pump(100);
                Thread.sleep(50);
            }
            // Leaves while the lock is still held, so every look-up reply arrives after the screen
            // is gone.
            d.leave();
        }
        // Their replies then find no screen, and no order form is built on a null activity.
        assertTrue(d.until(() -> Collections.frequency(log, lookUp) == looked + 3));
        // Runs the work the late replies posted, so an exception from any of them fails the test
        // here.
        d.pump(500);
    }

    @Test
    public void indexAnalyticsShowsTheOptionChainOfEachIndex() throws Exception {
        // The expected call and put strikes are taken from the server before login, for index id
        // "13".
        List<String> calls = strikes("13", "CE"), puts = strikes("13", "PE");
        Device d = login();
        open(d, 0, R.id.llIndSS);
        assertTrue(d.screen(), await(d, () -> rows(d, R.id.listView1, R.id.tvstrikePNA).equals(calls)));
        ((Spinner) d.top.findViewById(R.id.spCallPutNA)).setSelection(1);
        // Spinner position 1 switches the chain to puts, which must then match the put strikes.
        assertTrue(d.screen(), await(d, () -> rows(d, R.id.listView1, R.id.tvstrikePNA).equals(puts)));
        d.click(R.id.rlBankNiftyNA); // the stand-in lists no Bank Nifty options
        String none = d.top.getString(R.string.looks_like_no_data);
        // The Bank Nifty tab must show the screen's own no-data text rather than stale rows.
        assertTrue(d.screen(), await(d, () -> text(d, R.id.tvLoad2).equals(none)));
    }

    @Test
    public void scansListWhatThePricesMake() {
        // RELIANCE runs to its upper circuit on heavy volume, its future gains with new open
        // interest, and NIFTY's next-month future pulls away from the near month.
        Market.Scrip rel = scrip("NSE", "RELIANCE"), relFut = scrip(null, "35021"), next = scrip(null, "35002");
        // The moves happen before login so every scan's first request already sees them.
        move(rel, 1.10);
        rel.price.volume *= 20;
        move(relFut, 1.05);
        relFut.price.oi *= 2;
        move(next, 1.01);
        Device d = login();
        // Each scan must list RELIANCE in its own symbol view; the open interest scan names the
        // future with its expiry text and the spread scan names NIFTY with both months.
        scan(d, R.id.llCirBreakSS, R.id.tvSymNameCB, "RELIANCE");
        scan(d, R.id.llHighLowSS, R.id.tvSymNameLHL, "RELIANCE");
        scan(d, R.id.llRiseFallSS, R.id.tvSymNameRF, "RELIANCE");
        scan(d, R.id.llVolumeSS, R.id.symNameUP, "RELIANCE");
        scan(d, R.id.llRnSSS, R.id.tvsymNameLSB, "RELIANCE");
        scan(d, R.id.llStrongWeakSS, R.id.tvSymNameLLSB, "RELIANCE " + Market.expiryText(relFut));
        scan(d, R.id.llSpreadSS, R.id.tvSymSC, "NIFTY " + spread(scrip(null, "35001"), next));
        // Open = high: every scrip that has not traded above its open, RELIANCE not among them.
        scan(d, R.id.llOpenHLSS, R.id.tvSymLOHL, "TCS");
        // The list must show more than TCS alone: RELIANCE, moved up, must not appear.
        assertFalse(rows(d, R.id.listView1, R.id.tvSymLOHL).contains("RELIANCE"));
    }

    @Test
    public void scanFiltersTabsAndSorting() {
        // SBIN is moved by 0.90, RELIANCE and TCS by 1.10, and the next and far NIFTY months by
        // 1.01 and 1.02, so the near-next and near-far spreads differ.
        move(scrip("NSE", "SBIN"), 0.90);
        move(scrip("NSE", "RELIANCE"), 1.10);
        move(scrip("BSE", "TCS"), 1.10);
        Market.Scrip near = scrip(null, "35001"), next = scrip(null, "35002"), far = scrip(null, "35003");
        move(next, 1.01);
        move(far, 1.02);
        Device d = login();
        // The exchange spinner asks again, for that exchange.
        scan(d, R.id.llCirBreakSS, R.id.tvSymNameCB, "RELIANCE");
        ((Spinner) d.top.findViewById(R.id.spExchSH2)).setSelection(1);
        // TCS is the scrip moved with "BSE", so exchange position 1 must list only it.
        assertTrue(d.screen(), await(d, () -> rows(d, R.id.listView1, R.id.tvSymNameCB).equals(list("TCS"))));
        // Each level tab of resistance & support asks for its own level: SBIN is below S3.
        scan(d, R.id.llRnSSS, R.id.tvsymNameLSB, "RELIANCE");
        d.click(R.id.llS3);
        // Only SBIN was moved down, so it alone is listed on the S3 tab.
        assertTrue(d.screen(), await(d, () -> rows(d, R.id.listViewRNS, R.id.tvsymNameLSB).equals(list("SBIN"))));
        // Spread changes: Near - Far is the third choice of the spinner.
        scan(d, R.id.llSpreadSS, R.id.tvSymSC, "NIFTY " + spread(near, next));
        ((Spinner) d.top.findViewById(R.id.spIndicatorSC)).setSelection(2);
        // After position 2 the spread rows must name the near and far months instead of near and
        // next.
        assertTrue(d.screen(), await(d, () -> rows(d, R.id.listView1, R.id.tvSymSC).contains("NIFTY " + spread(near, far))));
        // The symbol column sorts the list A to Z.
        scan(d, R.id.llHighLowSS, R.id.tvSymNameLHL, "RELIANCE");
        // Clicks the symbol cell of this screen's own column header, found inside colHeadHL.
        d.top.findViewById(R.id.colHeadHL).findViewById(R.id.rlColSym_CH).performClick();
        // shown is copied before sorting, so comparing the two proves the screen's order is
        // already A to Z.
        List<String> shown = rows(d, R.id.listView1, R.id.tvSymNameLHL), sorted = new ArrayList<>(shown);
        sorted.sort(null);
        // More than two rows keeps the order check from passing on a trivially short list.
        assertTrue(shown.size() > 2);
        assertEquals(sorted, shown);
    }

    @Test
    public void optionCalculatorPricesAContract() {
        Device d = login();
        drawer(d, 3, 1);
        d.reachFragment(FragOptionCalculator.class);
        ((AutoCompleteTextView) d.top.findViewById(R.id.actvSymbolOC)).setText("REL");
        ListView names = (ListView) d.top.findViewById(R.id.listOC);
        // Typing "REL" must narrow the suggestions to a single row, RELIANCE.
        assertTrue(d.screen(), await(d, () -> names.getChildCount() == 1
                && rows(d, R.id.listOC, R.id.tvNameLOC).equals(list("RELIANCE"))));
        names.getChildAt(0).performClick();
        // Picking it fills the strike, 3000, from the chosen contract.
        assertTrue(d.screen(), await(d, () -> text(d, R.id.tvStrikePriceOC).equals("3000")));
        d.click(R.id.btnCalculateOC);
        // Calculating with no spot price is refused with an alert, which is closed before the
        // fields are filled.
        assertTrue(d.screen(), d.screen().contains("Please enter valid spot price!"));
        d.dialog().dismiss();
        d.type(R.id.edSpotPriceOC, "2950");
        // A zero dividend rate, so the result is the plain model price given in the comment below.
        d.type(R.id.edDividendRateOC, "0");
        d.type(R.id.edVoltilityOC, "20");
        d.type(R.id.edInterestOC, "7");
        d.type(R.id.edMaturityOC, "30");
        d.click(R.id.btnCalculateOC);
        // Black-Scholes: S 2950, K 3000, 20 % volatility, 7 % interest, 30 days: call 52.71, delta 0.435.
        assertEquals("RELIANCE 31Dec26 CE 3000", text(d, R.id.dialogTitle_OR));
        // Results are shown as four-decimal strings, so they are compared as exact text.
        assertEquals("52.7076", text(d, R.id.prcVal_OR));
        assertEquals("0.4348", text(d, R.id.deltaVal_OR));
    }

    @Test
    public void optionCalculatorTakesTheDividendYield() {
        Device d = login();
        drawer(d, 3, 1);
        d.reachFragment(FragOptionCalculator.class);
        ((AutoCompleteTextView) d.top.findViewById(R.id.actvSymbolOC)).setText("REL");
        ListView names = (ListView) d.top.findViewById(R.id.listOC);
        assertTrue(d.screen(), await(d, () -> names.getChildCount() == 1));
        names.getChildAt(0).performClick();
        assertTrue(d.screen(), await(d, () -> text(d, R.id.tvStrikePriceOC).equals("3000")));
        d.type(R.id.edSpotPriceOC, "2950");
        d.type(R.id.edDividendRateOC, "5");
        d.type(R.id.edVoltilityOC, "20");
        d.type(R.id.edInterestOC, "7");
        d.type(R.id.edMaturityOC, "30");
        d.click(R.id.btnCalculateOC);
        // As above with a 5 % dividend yield: call 47.62 (52.71 without it), delta 0.405.
        assertEquals(47.6169, Double.parseDouble(text(d, R.id.prcVal_OR)), 0.005);
        assertEquals(0.4051, Double.parseDouble(text(d, R.id.deltaVal_OR)), 0.0005);
    }

    /** The straddle's order form steps a price where the device writes decimals with a comma. */
    @Test
    public void straddlePriceStepsUnderACommaLocale() {
        stepsAPriceUnderACommaLocale(d -> {
            open(d, 0, R.id.llNeutSS);
            assertTrue(d.screen(), await(d, () -> !rows(d, R.id.listN, R.id.tvSymN).isEmpty()));
            // Uses the first symbol the straddle list shows, whatever it is, as the row to trade.
            String symbol = rows(d, R.id.listN, R.id.tvSymN).get(0);
            MarketsTest.rowAction(d, R.id.listN, R.id.tvSymN, symbol, R.id.llMainClickNeutral, R.id.ivTradeN);
        }, R.id.etPriceL1TLO, R.id.posPrc1TLO);
    }

    /** The straddle grid shades a loss as it shades a gain: the bigger the move, the darker. */
    @Test
    public void straddleGridShadesLossesLikeGains() {
        Device d = login();
        open(d, 0, R.id.llNeutSS);
        GridView grid = (GridView) d.top.findViewById(R.id.gridStrategy);
        assertTrue(d.screen(), await(d, () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        // Item 0 is changed in place and its view rebuilt for each swing, so one row exercises all
        // four shades.
        GetSetNeutral row = (GetSetNeutral) grid.getAdapter().getItem(0);
        double[] swings = {0.5, 5, -0.5, -5};
        // Paired by index with swings: 0.5 light green, 5 dark green, -0.5 light red, -5 dark red.
        int[] shades = {R.drawable.light_green_gradient, R.drawable.dark_green_gradient,
                R.drawable.light_red_gradient, R.drawable.dark_red_gradient};
        for (int i = 0; i < swings.length; i++) {
            row.setMinSwing(swings[i]);
            Drawable shown = grid.getAdapter().getView(0, null, grid).getBackground();
            // Compared by constant state, because getDrawable returns a new Drawable each call
            // that shares its state with others from the same resource.
            assertEquals("min swing " + swings[i], d.top.getDrawable(shades[i]).getConstantState(), shown.getConstantState());
        }
    }

    /** The covered put's order form steps a price where the device writes decimals with a comma. */
    @Test
    public void coveredPutPriceStepsUnderACommaLocale() {
        stepsAPriceUnderACommaLocale(d -> {
            open(d, 0, R.id.llBearSS);
            d.click(R.id.rlOutB);
            // The covered put uses the second leg's price field and plus button, the ones passed
            // below.
            MarketsTest.rowAction(d, R.id.listView2, R.id.tvSymLI, "RELIANCE", R.id.llMainClick, R.id.tvTradeN);
        }, R.id.etPriceL2TLO, R.id.posPrc2TLO);
    }

    @Test
    public void aResearchCategoryOpensOnlyItsCalls() {
        Device d = login();
        drawer(d, 3, 3);
        d.reachFragment(FragResearchCallsNew.class);
        // The tiles load from the server, so the decor view is searched repeatedly until the
        // Commodity tile appears.
        assertTrue(d.screen(), await(d, () -> category(d.top.getWindow().getDecorView(), "Commodity") != null));
        category(d.top.getWindow().getDecorView(), "Commodity").performClick();
        d.reachFragment(FragMomentumCNew.class);
        // The equity calls (RELIANCE, ICICIBANK, ...) belong to other categories.
        assertTrue(d.screen(), await(d, () -> d.screen().contains("No Calls at the moment")));
        assertFalse(d.screen(), d.screen().contains("RELIANCE") || d.screen().contains("ICICIBANK"));
        ((ViewPager) d.top.findViewById(R.id.vpResearch)).setCurrentItem(2, false);
        // Jumps to the third page with no animation, where the commodity call must show.
        assertTrue(d.screen(), await(d, () -> d.screen().contains("CRUDEOIL")));
    }

    @Test
    public void aResearchTileCountsTheCallsItsListShows() {
        Device d = login();
        drawer(d, 3, 3);
        d.reachFragment(FragResearchCallsNew.class);
        assertTrue(d.screen(), await(d, () -> category(d.top.getWindow().getDecorView(), "Positional") != null));
        View tile = category(d.top.getWindow().getDecorView(), "Positional");
        // The tile's open-call count is read before the tap, while the tile is still on screen.
        String count = ((TextView) tile.findViewById(R.id.tvOpenCallLRM)).getText().toString();
        tile.performClick();
        d.reachFragment(FragMomentumCNew.class);
        RecyclerView list = (RecyclerView) d.top.findViewById(R.id.rvResearch);
        assertTrue(d.screen(), await(d, () -> list.getAdapter() != null));
        // The list's item count, as text, must equal the tile's count.
        assertEquals(d.screen(), count, String.valueOf(list.getAdapter().getItemCount()));
    }

    // ---------------------------------------------------------------- steps

    /**
     * Logs in, switches the device to German (a comma for decimals), opens a strategy's order
     * form, and steps its price field up by one tick from 100.00.
     */
    private static void stepsAPriceUnderACommaLocale(Consumer<Device> openForm, int priceId, int plusId) {
        // Saved so the finally block restores it; otherwise later tests in the same run would
        // inherit German.
        Locale given = Locale.getDefault();
        try {
            Device d = login();
            // Set after login, so only the steps that follow run under the comma locale.
            Locale.setDefault(Locale.GERMANY);
            openForm.accept(d);
            assertTrue(d.screen(), await(d, () -> d.dialog() != null && d.dialog().findViewById(plusId) != null));
            EditText price = (EditText) d.dialog().findViewById(priceId);
            // The field starts at 100.00 with a dot; one plus press must give 100.05, a 0.05 step
            // that is still written with a dot.
            price.setText("100.00");
            d.dialog().findViewById(plusId).performClick();
            assertEquals("100.05", price.getText().toString());
        } finally {
            Locale.setDefault(given);
        }
    }

    /** Analytics > Strategies & Scans, the page, then the row of a strategy or scan. */
    static void open(Device d, int page, int row) {
        // Drawer group 3, entry 0 opens FragStratScans; callers pass page 0 for strategies and
        // page 1 for scans.
        drawer(d, 3, 0);
        d.reachFragment(FragStratScans.class);
        MarketsTest.page(d, page);
        d.click(row);
    }

    /** Opens a market scan and waits for its first list to show a row of symbol. */
    static void scan(Device d, int row, int symbolId, String symbol) {
        open(d, 1, row);
        // Resistance & support shows its rows in listViewRNS; every other scan uses listView1.
        int list = row == R.id.llRnSSS ? R.id.listViewRNS : R.id.listView1;
        assertTrue(symbol + ": " + d.screen(), await(d, () -> rows(d, list, symbolId).contains(symbol)));
    }

    /** The list shows one row per contract of the reply, each with its strike price. */
    static void contracts(Device d, int listId, int textId, String reply, String strikeKey) {
        List<String> strikes = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(reply).getAsJsonArray())
            strikes.add(px(e.getAsJsonObject().get(strikeKey).getAsDouble()));
        // An empty reply fails at once, so the check below cannot pass with nothing to compare.
        assertTrue(d.screen(), !strikes.isEmpty() && await(d, () -> rows(d, listId, textId).size() == strikes.size()));
        for (String strike : strikes)
            assertTrue(strike + " in " + rows(d, listId, textId), rows(d, listId, textId).toString().contains(strike));
    }

    static List<String> strikes(String indexId, String side) throws Exception {
        List<String> l = new ArrayList<>();
        // The request carries the index id, the side and ExpCode "1".
        String r = ask("strategy/Request", 132, "{\"IID\":\"" + indexId + "\",\"OP\":\"" + side + "\",\"ExpCode\":\"1\"}");
        for (JsonElement e : JsonParser.parseString(r).getAsJsonArray())
            l.add(String.valueOf(Math.round(e.getAsJsonObject().get("Stk").getAsDouble())));
        return l;
    }

    /** "DEC26-JAN27": the months of two futures, as the spread list names them. */
    static String spread(Market.Scrip a, Market.Scrip b) {
        // Locale.ENGLISH fixes the month abbreviations under any default locale.
        DateTimeFormatter f = DateTimeFormatter.ofPattern("MMMyy", Locale.ENGLISH);
        // Upper-casing with Locale.ROOT keeps the result the same under any default locale.
        return (a.expiry.format(f) + "-" + b.expiry.format(f)).toUpperCase(Locale.ROOT);
    }

    /** The tile of a research category: the row whose name reads so. */
    static View category(View v, String name) {
        // Depth-first: v itself is returned when it is an llMainLRM tile whose tvCatLRM text
        // equals name.
        if (v.getId() == R.id.llMainLRM && name.equals(((TextView) v.findViewById(R.id.tvCatLRM)).getText().toString()))
            return v;
        // Otherwise the children are searched in order, and the first match wins; non-groups stop
        // the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = category(((ViewGroup) v).getChildAt(i), name);
            if (found != null)
                return found;
        }
        // No tile with that name lies under v.
        return null;
    }
}
