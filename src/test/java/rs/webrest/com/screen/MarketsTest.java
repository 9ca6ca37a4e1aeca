package rs.webrest.com.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import rs.webrest.com.Device;
import rs.webrest.com.global.Url;
import standin.Market;
import standin.StandIn;

/** The Markets screen (Main's Markets tab) and the chart its rows open, against the stand-in's prices. */
@RunWith(RobolectricTestRunner.class)
public class MarketsTest {

    @Before
    public void server() {
        Device.startServer();
        // Prices stand still unless a test moves them, so what the screen shows can be foretold.
        StandIn.market().setTicking(false);
    }

    @After
    public void stop() {
        Device.stopServer();
    }

    @Test
    public void overviewShowsAdvancersAndDeclinersOfNifty() {
        // Of the ten NIFTY 50 members three rise, two fall and five stand at the close.
        String[] members = {"RELIANCE", "TCS", "INFY", "HDFCBANK", "ICICIBANK", "SBIN", "ITC", "TATAMOTORS", "WIPRO", "GRASIM"};
        for (int i = 0; i < members.length; i++)
            move(scrip("NSE", members[i]), i < 3 ? 1.02 : i < 5 ? 0.98 : 1);
        Device d = markets(0);
        assertTrue(d.screen(), await(d, () -> text(d, R.id.tvAdvanceOA).equals("30.00%")));
        assertEquals("20.00%", text(d, R.id.tvDeclineOA));
        assertEquals("50.00%", text(d, R.id.tvNeutralOA));
    }

    @Test
    public void indicesFollowTheFeed() {
        Device d = markets(1);
        Market.Price nifty = StandIn.market().indices.get(13).price;
        assertTrue(d.screen(), await(d, () -> rows(d, R.id.listViewI, R.id.tvLtpLIO).contains(px(nifty.ltp))));
        synchronized (nifty) {
            nifty.ltp += 111.11;
        }
        assertTrue(d.screen(), await(d, () -> rows(d, R.id.listViewI, R.id.tvLtpLIO).contains(px(nifty.ltp))));
    }

    @Test
    public void indicesSwitchToGlobalAndBackWhileThePollerRuns() throws Exception {
        Device d = markets(1);
        ViewFlipper shown = (ViewFlipper) d.top.findViewById(R.id.viewSwitchI);
        assertTrue(d.screen(), await(d, () -> rows(d, R.id.listViewI, R.id.tvLtpLIO).contains(px(StandIn.market().indices.get(13).price.ltp))));
        // Two more polls while the main thread stands still: the poller's update of the NSE list is posted and waits to run.
        long polls = polls() + 2;
        for (int i = 0; i < 200 && polls() < polls; i++)
            Thread.sleep(50);
        for (int id : new int[]{R.id.rlGlobal, R.id.rlNSE, R.id.rlGlobal}) {
            d.click(id);
            assertTrue(d.screen(), await(d, () -> shown.getDisplayedChild() == (id == R.id.rlNSE ? 1 : 2)));
        }
        assertTrue(d.screen(), rows(d, R.id.listViewIFG, R.id.tvSymLIO).contains("S&P 500"));
    }

    @Test
    public void topMoversListGainersLosersAndVolume() {
        // The page opens on the NIFTY FIN SERVICE sector: HDFCBANK, ICICIBANK and SBIN.
        move(scrip("NSE", "HDFCBANK"), 1.03);
        move(scrip("NSE", "ICICIBANK"), 1.01);
        move(scrip("NSE", "SBIN"), 0.97);
        scrip("NSE", "ICICIBANK").price.volume = 50_000_000;
        Device d = markets(2);
        assertTrue(d.screen(), await(d, () -> rows(d, R.id.listTGL, R.id.tvSymTgl).equals(list("HDFCBANK", "ICICIBANK"))));
        d.click(R.id.rlLosers);
        assertTrue(d.screen(), await(d, () -> rows(d, R.id.listTGL, R.id.tvSymTgl).equals(list("SBIN"))));
        page(d, 3);
        assertTrue(d.screen(), await(d, () -> rows(d, R.id.listTVG, R.id.tvSymTgl).indexOf("ICICIBANK") == 0));
    }

    @Test
    public void topMoversFollowTheChosenExchangeThenSector() {
        // On BSE TCS and RELIANCE gain, INFY stands at its close, HDFCBANK and SBIN fall.
        String[] bse = {"TCS", "RELIANCE", "INFY", "HDFCBANK", "SBIN"};
        for (int i = 0; i < bse.length; i++)
            move(scrip("BSE", bse[i]), 1.02 - i * 0.01);
        Device d = markets(0);
        // Each request is answered at once, so its rows are in before the spinners' next layout re-sends their selection.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        page(d, 2);
        View page = d.top.findViewById(R.id.listTGL);
        while (!(page.getParent() instanceof ViewPager))
            page = (View) page.getParent();
        ViewSwitcher shown = (ViewSwitcher) page.findViewById(R.id.viewSwitchTGLList);
        Spinner sector = (Spinner) page.findViewById(R.id.spIndicatorTGL);
        ((Spinner) page.findViewById(R.id.spExchSH3)).setSelection(1); // BSE
        assertTrue(d.screen(), await(d, () -> rows(d, R.id.listTGL, R.id.tvSymTgl).equals(list("TCS", "RELIANCE"))));
        assertEquals(d.screen(), 1, shown.getDisplayedChild());
        sector.setSelection(((ArrayAdapter<String>) sector.getAdapter()).getPosition("BSE IT"));
        assertTrue(d.screen(), await(d, () -> rows(d, R.id.listTGL, R.id.tvSymTgl).equals(list("TCS"))));
        assertEquals(d.screen(), 1, shown.getDisplayedChild());
    }

    @Test
    public void eodPagesListCorporateActionsAndDeals() {
        Device d = markets(4);
        assertTrue(d.screen(), await(d, () -> rows(d, R.id.listViewCA, R.id.tvPurposeLCA).contains("Bonus 1:1")));
        page(d, 5);
        assertTrue(d.screen(), await(d, () -> rows(d, R.id.listViewMBB, R.id.tvClientNameLMBB).contains("ALPHA GROWTH FUND")));
        d.click(R.id.rlBlock);
        assertTrue(d.screen(), await(d, () -> rows(d, R.id.listViewMBB, R.id.tvClientNameLMBB).contains("PACIFIC PENSION TRUST")));
        assertFalse(rows(d, R.id.listViewMBB, R.id.tvClientNameLMBB).contains("ALPHA GROWTH FUND"));
    }

    @Test
    public void clientPagesShowMarketStatusAndExchangeMessages() {
        Device d = markets(6);
        String normal = StandIn.market().isOpen() ? "Open" : "Closed";
        assertTrue(d.screen(), await(d, () -> d.screen().contains("Normal Market | " + normal)));
        page(d, 7);
        assertTrue(d.screen(), await(d, () -> d.screen().contains("trade-for-trade segment")));
        ((Spinner) d.top.findViewById(R.id.spinExchMsgEM)).setSelection(1); // NSECM
        assertTrue(d.screen(), await(d, () -> d.screen().contains("revised price bands")));
    }

    @Test
    public void aGuestSeesNoClientPagesAndMustLogInToTrade() {
        move(scrip("NSE", "HDFCBANK"), 1.03);
        Device d = new Device();
        d.start();
        d.reach(Login_New1.class);
        d.click(R.id.llGuestL);
        d.type(R.id.etNumberLN, "9123456780");
        d.click(R.id.btnGenerateOTPLN);
        assertTrue(d.screen(), await(d, () -> d.screen().contains("Validate OTP")));
        d.type(R.id.etEnterOTPLN, StandIn.store().lastOtp("9123456780"));
        d.click(R.id.btnGenerateOTPLN);
        assertTrue(d.screen(), await(d, () -> d.dialog() != null && d.screen().contains("Thank you for registering")));
        d.press(DialogInterface.BUTTON_POSITIVE);
        d.reach(Main.class);
        d.reachFragment(FragMarkets.class);
        assertEquals(6, ((ViewPager) d.top.findViewById(R.id.viewPagerM)).getAdapter().getCount());
        page(d, 2);
        rowAction(d, R.id.listTGL, R.id.tvSymTgl, "HDFCBANK", R.id.llMainClickTGL, R.id.tvTradeN);
        assertTrue(d.screen(), await(d, () -> d.screen().contains("You are not logged in!")));
    }

    @Test
    public void chartOfATopGainerLoadsThePageAndDrawsThatScrip() throws Exception {
        move(scrip("NSE", "HDFCBANK"), 1.03);
        Device d = markets(2);
        rowAction(d, R.id.listTGL, R.id.tvSymTgl, "HDFCBANK", R.id.llMainClickTGL, R.id.tvChartLW1);
        Chart chart = d.reach(Chart.class);
        assertEquals("HDFCBANK", text(d, R.id.tvTitle_CC));
        // A WebView runs no pages here: the test reports each page's end, as the WebView would.
        WebView web = (WebView) chart.findViewById(R.id.webViewCC);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("about:blank", shadow.getLastLoadedUrl());
        shadow.getWebViewClient().onPageFinished(web, "about:blank");
        assertEquals(Url.chartHtmlUrl, shadow.getLastLoadedUrl());
        try (InputStream in = new URL(Url.chartHtmlUrl).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("function displayChart"));
        }
        shadow.getWebViewClient().onPageFinished(web, Url.chartHtmlUrl);
        String shown = shadow.getLastLoadedUrl();
        assertTrue(shown, shown.startsWith("javascript:displayChart(") && shown.contains("\"secID\":\"1333\""));
        assertTrue(await(d, () -> shadow.getLastLoadedUrl().equals("javascript:changeInterval(\"1_day\")")));
        // The chart type menu, and the page's price readout through the "Android" bridge.
        d.click(R.id.llChartTypeCC);
        d.dialog().findViewById(R.id.llCandleCT).performClick();
        assertEquals("javascript:changeChartType('candle')", shadow.getLastLoadedUrl());
        Object bridge = shadow.getJavascriptInterface("Android");
        bridge.getClass().getMethod("updateValue", int.class, String.class).invoke(bridge, 0, "1712.40");
        assertTrue(await(d, () -> text(d, R.id.tvOpenCC).equals("1712.40")));
    }

    // ---------------------------------------------------------------- steps shared by the markets tests

    /** Logs the client in and opens the Markets tab on the given page. */
    static Device markets(int page) {
        Device d = login();
        d.click(R.id.rlHoldingMM);
        d.reachFragment(FragMarkets.class);
        page(d, page);
        return d;
    }

    /** Logs the client in; Main opens on the dashboard, whose one-time guide is closed. */
    static Device login() {
        Device d = new Device();
        d.loginClient("RS1001", "Pass@123", "ABCDE1234F");
        d.reachFragment(FragDashboard.class);
        if (d.dialog() != null && d.dialog().findViewById(R.id.btnGuideG) != null)
            d.dialog().findViewById(R.id.btnGuideG).performClick();
        d.pump(10);
        return d;
    }

    /** Swipes the screen's main pager to a page. */
    static void page(Device d, int page) {
        View pager = d.top.findViewById(R.id.viewPagerM);
        ((ViewPager) (pager != null ? pager : d.top.findViewById(R.id.viewPagerA1))).setCurrentItem(page, false);
        d.pump(100);
    }

    /** Opens a drawer entry: the group (by position) expands, then its entry is tapped. */
    static void drawer(Device d, int group, int child) {
        d.click(R.id.imgHomeMain);
        ExpandableListView list = (ExpandableListView) d.top.findViewById(R.id.elvDrawerMD);
        list.expandGroup(group);
        d.pump(10);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        d.pump(100);
    }

    /** Waits for the row of a symbol, opens it and taps one of its actions. */
    static void rowAction(Device d, int listId, int symbolId, String symbol, int rowId, int actionId) {
        assertTrue(d.screen(), await(d, () -> rows(d, listId, symbolId).contains(symbol)));
        ListView list = (ListView) d.top.findViewById(listId);
        View row = list.getChildAt(rows(d, listId, symbolId).indexOf(symbol) - list.getFirstVisiblePosition());
        row.findViewById(rowId).performClick();
        row.findViewById(actionId).performClick();
    }

    /** Pumps until the condition holds; the stand-in and the app's own threads need real time too. */
    static boolean await(Device d, BooleanSupplier condition) {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            d.pump(100);
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }

    /** The text of one view in each row of a list (all rows, whether on screen or not). */
    static List<String> rows(Device d, int listId, int viewId) {
        List<String> l = new ArrayList<>();
        ListView list = (ListView) d.top.findViewById(listId);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            l.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(viewId)).getText().toString().trim());
        return l;
    }

    static String text(Device d, int id) {
        View v = d.top.findViewById(id);
        return v == null ? "" : ((TextView) v).getText().toString().trim();
    }

    static List<String> list(String... s) {
        return Arrays.asList(s);
    }

    static String px(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /** The stand-in's scrip: the cash scrip of a symbol, or (exch null) the contract of a security id. */
    static Market.Scrip scrip(String exch, String symbol) {
        for (Market.Scrip s : StandIn.market().scrips)
            if (exch == null ? s.secId.equals(symbol) : s.exch.equals(exch) && s.symbol.equals(symbol) && !s.isDerivative())
                return s;
        throw new AssertionError("no scrip " + exch + " " + symbol);
    }

    /** Trades a scrip at factor times its previous close, as the market would. */
    static void move(Market.Scrip s, double factor) {
        Market.Price p = s.price;
        synchronized (p) {
            p.ltp = Market.round(p.close * factor, s.tick);
            p.high = Math.max(p.high, p.ltp);
            p.low = Math.min(p.low, p.ltp);
        }
    }

    /** How many index feed requests (103) the stand-in has had. */
    static long polls() {
        return Arrays.stream(StandIn.store().log.toArray()).filter(l -> l.toString().endsWith(" 103")).count();
    }

    /** Asks the stand-in what the app asks it: an envelope request at BASE + path. */
    static String ask(String path, int code, String data) throws Exception {
        com.google.gson.JsonObject o = new com.google.gson.JsonObject();
        o.addProperty("Data", data);
        o.addProperty("RequestCode", code);
        o.addProperty("UserId", "RS1001");
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StandIn.DEFAULT_PORT + "/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(o.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
