package rs.webrest.com.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static rs.webrest.com.screen.MarketsTest.await;
import static rs.webrest.com.screen.MarketsTest.login;
import static rs.webrest.com.screen.MarketsTest.px;
import static rs.webrest.com.screen.MarketsTest.text;

import android.support.v4.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DecimalFormat;
import java.util.Collections;

import rs.webrest.com.Device;
import standin.Accounts;
import standin.StandIn;

/** The client's start screen: index tiles, the books of RS1001 and the shortcuts to them. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Before
    public void server() {
        Device.startServer();
        StandIn.market().setTicking(false);
    }

    @After
    public void stop() {
        Device.stopServer();
    }

    @Test
    public void dashboardShowsIndicesPositionsHoldingsAndBalance() {
        Device d = login();
        double nifty = StandIn.market().indices.get(13).price.ltp;
        assertTrue(d.screen(), await(d, () -> text(d, R.id.tvLtp1D).equals(px(nifty))));
        // RS1001 is long NIFTY futures and short CRUDEOIL.
        assertTrue(d.screen(), await(d, () -> text(d, R.id.tvLongD).equals("1")));
        assertEquals("1", text(d, R.id.tvShortD));
        assertEquals("0", text(d, R.id.tvClosedD));
        // Positions MTM: net quantity (MCX times the multiplier) against the average of its side.
        // Holdings value: last price times sellable quantity, DP and MTF holdings together.
        Accounts.Account a = StandIn.accounts().account("RS1001");
        double mtm = 0, held = 0;
        for (Accounts.Position p : a.positions.values()) {
            long qty = p.net() * (p.scrip.seg.equals("M") ? p.scrip.multiplier : 1);
            mtm += qty * (p.scrip.price.ltp - (qty > 0 ? p.buyAvg() : p.sellAvg()));
        }
        for (boolean mtf : new boolean[]{false, true})
            for (Accounts.Holding h : a.holdingList(mtf))
                held += h.scrip().price.ltp * h.sellable();
        DecimalFormat df = new DecimalFormat("#,##,##,##,###");
        String mtmText = df.format(mtm), heldText = df.format(held);
        assertTrue(d.screen(), await(d, () -> text(d, R.id.tvPLD).equals(mtmText) && text(d, R.id.tvDpHD).equals(heldText)));
        assertTrue(d.screen(), text(d, R.id.tvTrBL).matches("-?[0-9,]+"));
        assertTrue(d.screen(), d.screen().contains("No orders today"));
        // One intraday chart each for NIFTY 50, SENSEX and USDINR (drawn by the page's script).
        assertEquals(3, Collections.frequency(StandIn.store().log, "/chart/Request 133"));
    }

    @Test
    public void tilesOpenTheirScreens() {
        Device d = login();
        assertTrue(d.screen(), await(d, () -> text(d, R.id.tvLongD).equals("1")));
        tile(d, R.id.llLongP_D, FragPosition.class);
        tile(d, R.id.llHold, FragDPHolding.class);
        tile(d, R.id.llTRBL, FragLimit.class);
        tile(d, R.id.rlOrderD, FragOrderStatus.class);
        tile(d, R.id.llMtmDB, FragPosition.class);
        tile(d, R.id.llmtmD, FragPosition.class);
    }

    @Test
    public void portfolioTileShowsTheHoldingsValueAndInvestment() {
        Device d = login();
        double value = 0, invested = 0;
        for (Accounts.Holding h : StandIn.accounts().account("RS1001").holdings.values()) {
            value += h.holdQty() * h.scrip().price.ltp;
            invested += h.holdQty() * h.avg;
        }
        DecimalFormat df = new DecimalFormat("#,##,##,###");
        String v = df.format(Math.round(value * 100) / 100.0), i = df.format(Math.round(invested * 100) / 100.0);
        assertTrue(d.screen(), await(d, () -> text(d, R.id.tvPFL).equals(v) && text(d, R.id.tvinvest).equals(i)));
    }

    @Test
    public void balanceTileShowsTheAvailableAndUtilisedAmounts() {
        Device d = login();
        // The limits reply of all but MTF: its utilised amount, and the balance the trading-balance tile shows.
        String used = new DecimalFormat("#,##,##,##,###").format(StandIn.trading().utilised(StandIn.accounts().account("RS1001"), ""));
        assertTrue(d.screen(), await(d, () -> text(d, R.id.tvUtilD).equals(used) && !text(d, R.id.tvTrBL).isEmpty()));
        assertEquals(text(d, R.id.tvTrBL), text(d, R.id.tvAvailD));
    }

    /** Taps a dashboard tile, checks the screen it opens, and comes back. */
    static void tile(Device d, int id, Class<? extends Fragment> screen) {
        d.click(id);
        d.reachFragment(screen);
        d.top.onBackPressed();
        d.reachFragment(FragDashboard.class);
    }
}
