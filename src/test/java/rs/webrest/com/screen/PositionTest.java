/*
 * Drives the net-positions screen: orders are placed on the account, the screen opens at trading
 * tab 1, and rows are tapped to show their actions. After each dialog the test checks both the
 * screen text and the account's positions. Expected money strings are built from the same Market
 * prices and order fills the screen reads, so the checks hold whatever price the market has
 * reached.
 */
package rs.webrest.com.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;

import rs.webrest.ar.R;
import standin.Accounts;
import standin.Market;

/** Net positions (FragPosition): the day's fills beside the carried positions, MTM, filters, convert. */
public class PositionTest extends Books {

    @Test
    public void aFilledOrderShowsInPositionsAndConvertsToDelivery() throws Exception {
        Market.Scrip tcs = scrip("NSE", "11536");
        Accounts.Order o = account().order(place(tcs, "B", "MKT", 5, 0, "MIS"));
        // Expected MTM of the day's buy is (ltp − average fill) × 5; for example, ltp 3501 against
        // a fill of 3500 gives 1 × 5 = 5 before money() formats it.
        String mtm = money((tcs.price.ltp - o.avgPrice) * 5);
        // The screen opens only after the order, so its first load already holds the fill.
        trading(1, FragPosition.class);
        see("TCS-EQ | 5 qty | " + o.avgPrice);
        has("MIS | 0.0 | " + mtm);
        Market.Scrip nifty = scrip("NFO", "35001"), crude = scrip("MCX", "430001");
        // The total adds three positions: the account's NIFTY long of 25 bought at 24150, a CRUDE
        // short sold at 5950 (sell price minus ltp, times the contract multiplier) and the TCS
        // buy. Realised stays 0.00 because nothing is closed yet.
        see("MTM P&L (₹) | " + money((nifty.price.ltp - 24150) * 25 + (5950 - crude.price.ltp) * crude.multiplier
                + (tcs.price.ltp - o.avgPrice) * 5) + " | Realised (₹) | 0.00");
        d.savePng("positions");

        // The first tap on the row's main layout expands it; the convert button is only reachable
        // in the expanded row.
        clickRow("TCS-EQ", R.id.llMainLP);
        clickRow("TCS-EQ", R.id.btnConvertPD);
        see("From product");
        // The dialog opens prefilled: MIS to CNC with the full 5 shares.
        has("|| TCS-EQ | From product | MIS | To product | CNC | Quantity | − | 5 | + |");
        d.press(DialogInterface.BUTTON_POSITIVE);
        // The conversion lands asynchronously, so the test polls the account until CNC holds all
        // 5.
        assertTrue(d.screen(), d.until(() -> account().position(tcs, "CNC").net() == 5));
        // A zero MIS net shows the shares were moved, not copied.
        assertEquals(0, account().position(tcs, "MIS").net());
    }

    /** Square off hands the position to the order form as a sell of its quantity; the fill closes it. */
    @Test
    public void squareOffClosesThePosition() {
        Market.Scrip tcs = scrip("NSE", "11536");
        place(tcs, "B", "MKT", 5, 0, "MIS");
        trading(1, FragPosition.class);
        clickRow("TCS-EQ", R.id.llMainLP);
        clickRow("TCS-EQ", R.id.btnSqOffPD);
        PlaceOrderTest.ready(d);
        // MARKET makes the square-off sell fill at once, which is what closes the position.
        PlaceOrderTest.select(d, R.id.spinOrdTypePO, "MARKET");
        PlaceOrderTest.submit(d, "Order received successfully");
        // Side, type, product and quantity: a sell of exactly the 5 bought.
        assertEquals("S MKT MIS 5", order(1));
        assertTrue(d.until(() -> account().position(tcs, "MIS").net() == 0));
    }

    /** Long/short/closed filter, no square-off of a closed position, the convert dialog's quantity rules. */
    @Test
    public void filtersAndRefusals() {
        Market.Scrip infy = scrip("NSE", "1594");
        // A buy of 2 and a sell of 2 leave INFY closed with 0 qty, yet still listed.
        place(infy, "B", "MKT", 2, 0, "MIS");
        place(infy, "S", "MKT", 2, 0, "MIS");
        trading(1, FragPosition.class);
        see("INFY-EQ | 0 qty");
        Spinner filter = d.top.findViewById(R.id.spIndicatorSH3);
        // Filter entries 1, 2 and 3 are long, short and closed. Splitting on " qty " gives 2 parts
        // only when exactly one row shows; two rows would give 3.
        String[][] cases = {{"1", "NIFTY26DECFUT"}, {"2", "CRUDEOIL26DECFUT"}, {"3", "INFY-EQ"}};
        for (String[] c : cases) {
            filter.setSelection(Integer.parseInt(c[0]));
            assertTrue(c[1] + ": " + d.screen(), d.until(() -> d.screen().contains(c[1])
                    && d.screen().split(" qty ").length == 2));
        }

        // A closed position has nothing to square off, so the app refuses.
        clickRow("INFY-EQ", R.id.llMainLP);
        clickRow("INFY-EQ", R.id.btnSqOffPD);
        has("No positions left to square off !!");
        d.press(DialogInterface.BUTTON_POSITIVE);

        // The long filter brings the NIFTY future back on screen.
        filter.setSelection(1);
        clickRow("NIFTY26DECFUT", R.id.llMainLP);
        // The dialog defaults to the lot of 25. 50 is refused as more than the position holds, and
        // 10 as less than the lot size.
        String[][] refused = {{"50", "Quantity cannot be greater than 25!"}, {"10", "Quantity cannot be less than lotSize - 25!"}};
        for (String[] r : refused) {
            // Both dialogs are dismissed after each refusal, so every case reopens convert from
            // the row.
            clickRow("NIFTY26DECFUT", R.id.btnConvertPDFO);
            see("From product");
            EditText qty = d.dialog().findViewById(R.id.etQtyDCPS);
            assertEquals("25", qty.getText().toString());
            qty.setText(r[0]);
            d.press(DialogInterface.BUTTON_POSITIVE);
            has(r[1]);
            d.press(DialogInterface.BUTTON_POSITIVE);
        }
    }
}
