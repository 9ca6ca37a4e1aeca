package rs.webrest.com.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;

import rs.webrest.ar.R;
import standin.Market;

/** The order and trade books (FragOrderStatus), cancel from the book and the order's trail (OrderHistory). */
public class OrderBookTest extends Books {

    private Market.Scrip reliance;

    @Before
    public void reliance() {
        reliance = scrip("NSE", "2885");
    }

    /**
     * The price is 400 ticks under the last price, rounded to the tick, so the order stays open.
     * For example, a last price of 2900 with a 0.05 tick gives 2880.00. It returns the order
     * number.
     */
    private String limitBuyFarBelow() {
        return place(reliance, "B", "L", 2, Market.round(reliance.price.ltp - 400 * reliance.tick, reliance.tick), "CNC");
    }

    @Test
    public void anOpenOrderShowsInTheBookAndIsCancelledFromIt() throws Exception {
        String no = limitBuyFarBelow();
        // The price is formatted the way the book shows it, so the row text matches exactly.
        String price = Market.px(reliance, account().order(no).price);
        trading(0, FragOrderStatus.class);
        see("RELIANCE-EQ | NSE | CNC | Open at ₹ " + price);
        // Nothing has filled, so the trade book shows its empty message.
        see("Looks like no trades have been executed today");
        d.savePng("orderbook");

        clickRow("RELIANCE-EQ", R.id.llorderMain);
        d.click(R.id.btnCancelOD);
        has("Are you sure you want to cancel Order no. " + no + " ?");
        d.press(DialogInterface.BUTTON_POSITIVE);
        see("Order cancelled successfully! Cancelled order no : " + no);
        assertEquals("cancelled", account().order(no).status);
        d.press(DialogInterface.BUTTON_POSITIVE); // the book reloads
        // After the reload the same row reads Cancelled at the original price.
        see("Cancelled at ₹ " + price);
    }

    @Test
    public void theTrailOfAnOrderShowsItsSteps() {
        String no = limitBuyFarBelow();
        trading(0, FragOrderStatus.class);
        clickRow("RELIANCE-EQ", R.id.llorderMain);
        d.click(R.id.btnTrailOD);
        d.reach(OrderHistory.class);
        // The trail must show this order number and an open step, matched in any case.
        assertTrue(d.screen(), d.until(() -> d.screen().contains(no) && d.screen().toLowerCase().contains("open")));
    }

    @Test
    public void aFilledOrderShowsInTheTradeBook() {
        String no = place(reliance, "B", "MKT", 3, 0, "MIS");
        assertEquals("complete", account().order(no).status);
        String fill = Market.px(reliance, account().order(no).avgPrice);
        trading(0, FragOrderStatus.class);
        // A market order's row shows "at MKT" rather than a price, so the fill price is checked on
        // its own.
        see("RELIANCE-EQ | NSE | MIS | Complete at MKT");
        see(fill);
    }

    /** The status filter, and a rejected order shows the exchange's reason instead of its details. */
    @Test
    public void statusFilterAndRejectionReason() {
        limitBuyFarBelow();
        place(reliance, "B", "MKT", 1, 0, "MIS");
        // Seven is not a multiple of the lot of 25, so the exchange rejects it and the book holds
        // open, complete and rejected rows.
        place(scrip("NFO", "35001"), "B", "MKT", 7, 0, "NRML"); // not a lot multiple
        trading(0, FragOrderStatus.class);
        clickRow("NIFTY26DECFUT", R.id.llorderMain);
        // An expanded rejected row shows the rejection reason in place of the order's details.
        has("Rejected at MKT | 0 | / | 7 | qty | Rejection Reason | Quantity should be a multiple of the lot size 25");

        Spinner filter = d.top.findViewById(R.id.spOrderBookOS);
        filter.setSelection(1); // Open
        // The wait gives the filter time to rebuild the list before the next check.
        assertTrue(d.screen(), d.until(() -> !d.screen().contains("Rejected at")));
        assertTrue(d.screen(), d.screen().contains("Open at") && !d.screen().contains("Complete at"));
        filter.setSelection(3); // Rejected
        assertTrue(d.screen(), d.until(() -> d.screen().contains("Rejected at") && !d.screen().contains("Open at")));
        assertFalse(d.screen(), d.screen().contains("Complete at"));
    }

    /** A cover order's cancel button reads Execute; the row of an ordinary open order that takes its place reads Cancel. */
    @Test
    public void anOrdinaryOrderShowsCancelWhereACoverOrderWas() {
        limitBuyFarBelow();
        place(reliance, "B", "MKT", 1, 0, "CO"); // rejected: no stop loss trigger
        trading(0, FragOrderStatus.class);
        see("RELIANCE-EQ | NSE | CO | Rejected at MKT");
        ((Spinner) d.top.findViewById(R.id.spOrderBookOS)).setSelection(1); // Open
        // With only open orders left, the RELIANCE row clicked next is the limit order, not the
        // cover order.
        assertTrue(d.screen(), d.until(() -> !d.screen().contains("Rejected at")));
        clickRow("RELIANCE-EQ", R.id.llorderMain);
        see("| Modify | Cancel | History |");
    }

    /** The chosen status filter holds when the book reloads, as it does after a cancel. */
    @Test
    public void theStatusFilterHoldsWhenTheBookReloads() {
        limitBuyFarBelow();
        // Two open orders, so one is left after the cancel.
        limitBuyFarBelow();
        trading(0, FragOrderStatus.class);
        see("Open at");
        Spinner filter = d.top.findViewById(R.id.spOrderBookOS);
        filter.setSelection(1); // Open
        ListView book = d.top.findViewById(R.id.listView1);
        // The adapter is kept so a reload can be told apart by a new adapter instance.
        Adapter before = book.getAdapter();
        clickRow("RELIANCE-EQ", R.id.llorderMain);
        d.click(R.id.btnCancelOD);
        d.press(DialogInterface.BUTTON_POSITIVE);
        see("Order cancelled successfully!");
        d.press(DialogInterface.BUTTON_POSITIVE); // the book reloads
        // The reloaded book must hold just the remaining open order.
        assertTrue(d.screen(), d.until(() -> book.getAdapter() != before && book.getAdapter().getCount() == 1));
        assertEquals(1, filter.getSelectedItemPosition());
        // The cancelled order stays hidden because the Open filter still holds.
        assertFalse(d.screen(), d.screen().contains("Cancelled at"));
    }
}
