package rs.webrest.com.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;

import org.junit.Test;

import rs.webrest.ar.R;
import standin.Accounts;

/** Holdings (FragDPHolding: FragHolding and FragMTFHolding) and the trading balance (FragLimit). */
public class HoldingsTest extends Books {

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
        trading(2, FragDPHolding.class);
        Accounts.Holding rel = account().holding("INE002A01018", false);
        String row = "RELIANCE-EQ | 40 shares | NSE | " + ltp(rel.nse) + " | " + money(30 * rel.nse.price.ltp);
        see(row); // 10 of 40 pledged
        see(summary(false, ""));
        d.savePng("holdings");

        ((ViewPager) d.top.findViewById(R.id.vpDPHolding)).setCurrentItem(1, false); // MTF Holding
        see(summary(true, "") + " | Symbol | Qty | Last | Valuation | SBIN-EQ");
        d.click(R.id.rbcollateral);
        see("WIPRO-EQ | 150 shares");
        see(summary(true, "COLLATERAL"));
    }

    /** Square off sells what a holding offers (SellableQty + HUqty) as a delivery order, which fills. */
    @Test
    public void squareOffSellsTheHolding() {
        trading(2, FragDPHolding.class);
        clickRow("RELIANCE-EQ", R.id.llMainLH);
        clickRow("RELIANCE-EQ", R.id.btnSqOffHD);
        see("|| RELIANCE-EQ | NSE | CANCEL | SQUARE OFF");
        d.press(DialogInterface.BUTTON_POSITIVE); // on NSE
        PlaceOrderTest.ready(d);
        PlaceOrderTest.select(d, R.id.spinOrdTypePO, "MARKET");
        PlaceOrderTest.submit(d, "Order received successfully");
        assertEquals("S MKT CNC 40", order(0)); // 30 sellable, 10 pledged (HUqty)
        assertTrue(d.until(() -> account().holding("INE002A01018", false).holdQty() == 0));
    }

    /** Add more buys, also after a square off was opened and left unplaced. */
    @Test
    public void addMoreAfterASquareOffBuys() {
        trading(2, FragDPHolding.class);
        Activity main = d.top;
        clickRow("RELIANCE-EQ", R.id.llMainLH);
        clickRow("RELIANCE-EQ", R.id.btnSqOffHD);
        see("|| RELIANCE-EQ | NSE | CANCEL | SQUARE OFF");
        d.press(DialogInterface.BUTTON_POSITIVE);
        PlaceOrderTest.ready(d);
        d.top.finish(); // back to the holdings
        d.top = main;
        clickRow("RELIANCE-EQ", R.id.btnAddMoreHD);
        see("|| RELIANCE-EQ | NSE | CANCEL | ADD MORE");
        d.press(DialogInterface.BUTTON_POSITIVE);
        PlaceOrderTest.ready(d);
        PlaceOrderTest.select(d, R.id.spinOrdTypePO, "MARKET");
        PlaceOrderTest.submit(d, "Order received successfully");
        assertEquals("B MKT CNC 1", order(0));
    }

    /** Cash available = opening balance + margins + stock valuation - pay-out - utilised + pay-in (FragLimit). */
    @Test
    public void limitsAddUpTheAccount() throws Exception {
        place(scrip("NSE", "11536"), "B", "MKT", 5, 0, "MIS");
        trading(3, FragLimit.class);
        see("Cash Available");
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
