package rs.webrest.com.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;

import org.junit.Test;

import java.util.Locale;

import rs.webrest.ar.R;
import standin.Accounts;

/** Holdings (FragDPHolding: FragHolding and FragMTFHolding) and the trading balance (FragLimit). */
public class HoldingsTest extends Books {

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /** The value of the sellable quantity of the holdings at the NSE last price, and how many rose and fell. */
    private static String summary(boolean mtf, String colType) {
        double value = 0;
        int up = 0, down = 0;
        for (Accounts.Holding h : account().holdingList(mtf)) {
            if (!h.colType.equals(colType) || h.sellable() == 0)
                continue;
            value += h.sellable() * h.nse.price.ltp;
            up += h.nse.price.change() > 0 ? 1 : 0;
            down += h.nse.price.change() < 0 ? 1 : 0;
        }
        return "Holding Value (₹) | " + money(value) + " | Up | " + up + " | Down | " + down;
    }

    @Test
    public void holdingsShowTheirValueAtTheLastPrice() throws Exception {
        login();
        drawer(2, 2); // Trading, Holdings
        d.reachFragment(FragDPHolding.class);
        Accounts.Holding rel = account().holding("INE002A01018", false);
        String row = "RELIANCE-EQ | 40 shares | NSE | " + ltp(rel.nse) + " | " + money(30 * rel.nse.price.ltp);
        assertTrue(d.screen(), d.until(() -> d.screen().contains(row))); // 10 of 40 pledged
        assertTrue(d.screen(), d.until(() -> d.screen().contains(summary(false, ""))));
        d.savePng("holdings");

        ((ViewPager) d.top.findViewById(R.id.vpDPHolding)).setCurrentItem(1, false); // MTF Holding
        assertTrue(d.screen(), d.until(() -> d.screen().contains(summary(true, "") + " | Symbol | Qty | Last | Valuation | SBIN-EQ")));
        d.click(R.id.rbcollateral);
        assertTrue(d.screen(), d.until(() -> d.screen().contains("WIPRO-EQ | 150 shares")));
        assertTrue(d.screen(), d.until(() -> d.screen().contains(summary(true, "COLLATERAL"))));
    }

    /** Square off hands a holding to the order form as a delivery sell of its sellable quantity. */
    @Test
    public void squareOffSellsTheHolding() {
        login();
        drawer(2, 2);
        d.reachFragment(FragDPHolding.class);
        clickRow("INFY-EQ", R.id.llMainLH);
        clickRow("INFY-EQ", R.id.btnSqOffHD);
        assertTrue(d.screen(), d.until(() -> d.screen().contains("|| INFY-EQ | NSE | CANCEL | SQUARE OFF")));
        d.press(DialogInterface.BUTTON_POSITIVE); // on NSE
        PlaceOrderTest.ready(d);
        PlaceOrderTest.select(d, R.id.spinOrdTypePO, "MARKET");
        PlaceOrderTest.submit(d, "Order received successfully");
        Accounts.Order sell = account().orders.get(0);
        assertEquals("S MKT CNC 25", sell.side + " " + sell.priceType + " " + sell.product + " " + sell.qty);
        assertTrue(d.until(() -> account().holding("INE009A01021", false).sellable() == 0));
    }

    /** Cash available = opening balance + margins + stock valuation - pay-out - utilised + pay-in (FragLimit). */
    @Test
    public void limitsAddUpTheAccount() throws Exception {
        place(scrip("NSE", "11536"), "B", "MKT", 5, 0, "MIS");
        login();
        drawer(2, 3); // Trading, Limits
        d.reachFragment(FragLimit.class);
        assertTrue(d.screen(), d.until(() -> d.screen().contains("Cash Available")));
        d.savePng("limits");
        String s = d.screen();
        double opening = number(s, "Opening Balance"), margins = number(s, "Margins"), stock = number(s, "Stock Valuation"),
                payin = number(s, "Pay-in"), payout = number(s, "Pay-out"), used = number(s, "Utilised Amount");
        assertEquals(250000.00, opening, 0.001);
        assertTrue(s, used > 0); // the MIS buy's margin
        assertEquals(s, money(opening + margins + stock - payout - used + payin), money(number(s, "Cash Available")));
    }

    /** The number shown after a label. */
    private static double number(String screen, String label) {
        String after = screen.substring(screen.indexOf("| " + label + " | ") + label.length() + 5);
        return Double.parseDouble(after.substring(0, after.indexOf(' ')));
    }
}
