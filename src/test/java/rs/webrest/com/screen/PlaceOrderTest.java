package rs.webrest.com.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rs.webrest.com.Device;
import standin.Accounts;
import standin.Market;
import standin.StandIn;

/** Order entry, preview and confirmation, started where a user starts them, against the stand-in's book. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlaceOrderTest {

    @Before
    public void server() {
        Device.startServer();
        // A spinner tells its listener of a selection at its next layout, as on a device;
        // Robolectric's default calls it inside setSelection, while PlaceOrder is still in onCreate
        // (initSpinners runs before its price views are found).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void stop() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        Device.stopServer();
    }

    static List<Accounts.Order> orders() {
        return StandIn.accounts().account("RS1001").orders;
    }

    static void select(Device d, int spinner, String item) {
        Spinner sp = d.top.findViewById(spinner);
        for (int i = 0; i < sp.getCount(); i++)
            if (sp.getItemAtPosition(i).toString().equals(item))
                sp.setSelection(i);
        d.pump(300);
    }

    /** Waits for the order form's last price (the scrip and its quote have arrived). */
    static void ready(Device d) {
        d.reach(PlaceOrder.class);
        assertTrue(d.screen(), d.until(() -> ((TextView) d.top.findViewById(R.id.tvLTPPO)).length() > 0));
    }

    /** Previews the form, submits, and waits for the confirmation's text. */
    static void submit(Device d, String confirmation) {
        d.click(R.id.btnPreviewPO);
        d.reach(PreviewOrder.class);
        d.click(R.id.btnSubmitPO);
        assertTrue(d.screen(), d.until(() -> d.dialog() != null && d.screen().contains(confirmation)));
    }

    /** Taps the confirmation away, which leads to the order book. */
    static void toOrderBook(Device d) {
        d.dialog().findViewById(R.id.llMainDialogSO).performClick();
        d.reachFragment(FragOrderStatus.class);
    }

    /** The shown dialog's message for the preview of the form as it is; the dialog is closed. */
    static String refused(Device d) {
        d.click(R.id.btnPreviewPO);
        d.pump(300);
        assertTrue("no message; " + d.screen(), d.dialog() != null && d.top instanceof PlaceOrder);
        String msg = Device.text(d.dialog().getWindow().getDecorView());
        d.dialog().dismiss();
        return msg;
    }

    @Test
    public void marketBuyFromTheQuoteFills() throws Exception {
        Device d = new Device();
        Activity main = SnapQuoteTest.watchlist(d);
        SnapQuoteTest.rowAction(d, main, 0, R.id.tvQuotesN);
        d.reach(SnapQuote.class);
        d.click(R.id.tvTradeSQ);
        ready(d);
        d.click(R.id.buyPO);
        select(d, R.id.spinOrdTypePO, "MARKET");
        d.type(R.id.etQtyPO, "5");
        d.savePng("PlaceOrder-buy");
        d.click(R.id.btnPreviewPO);
        d.reach(PreviewOrder.class);
        assertTrue(d.screen(), d.screen().contains("BUY | RELIANCE-EQ | NSE | Quantity | 5 | Price | Order Type | MARKET | Product | CNC"));
        d.savePng("PreviewOrder");
        d.click(R.id.btnSubmitPO);
        assertTrue(d.screen(), d.until(() -> d.dialog() != null && d.screen().contains("Order received successfully")));
        d.savePng("PreviewOrder-placed");

        Accounts.Order o = orders().get(0);
        assertEquals("B MKT CNC 5", o.side + " " + o.priceType + " " + o.product + " " + o.qty);
        assertTrue(d.screen(), d.screen().contains("Your order number is " + o.ordNo));
        assertTrue(o.status, d.until(() -> o.status.equals(Accounts.COMPLETE) && o.filledQty == 5));
        toOrderBook(d);
        assertTrue(d.screen(), d.until(() -> d.screen().contains("RELIANCE-EQ | NSE | CNC | Complete")));
    }

    /** The order book's modify opens the form on the order; the preview sends the change. */
    @Test
    public void modifyFromTheOrderBook() throws Exception {
        Device d = new Device();
        Activity main = SnapQuoteTest.watchlist(d);
        StandIn.market().setTicking(false);
        Market.Scrip rel = StandIn.market().findByTradeExch("NSE", "2885");
        String below = Market.px(rel, Market.round(rel.price.ltp * 0.98, rel.tick));
        SnapQuoteTest.rowAction(d, main, 0, R.id.tvTradeN);
        ready(d);
        d.click(R.id.buyPO);
        d.type(R.id.etQtyPO, "3");
        d.type(R.id.etPricePO, below);
        submit(d, "Order received successfully");
        toOrderBook(d);
        ListView book = d.top.findViewById(R.id.listView1);
        assertTrue(d.screen(), d.until(() -> d.screen().contains("Open at ₹ " + below)));
        book.getChildAt(0).findViewById(R.id.llorderMain).performClick();
        d.pump(100);
        book.getChildAt(0).findViewById(R.id.btnModifyOD).performClick();
        ready(d);
        assertTrue(d.screen(), d.screen().contains("Modify Order"));
        assertTrue(refused(d).contains("No parameters have been changed for modification"));
        d.type(R.id.etQtyPO, "4");
        submit(d, "Order modified successfully");
        Accounts.Order o = orders().get(0);
        assertEquals(Accounts.OPEN + " 4 " + below, o.status + " " + o.qty + " " + Market.px(rel, o.price));
    }

    /** A limit order where the device writes decimals with a comma: its price passes the tick check and is sent. */
    @Test
    public void limitOrderUnderACommaLocale() throws Exception {
        Device d = new Device();
        Activity main = SnapQuoteTest.watchlist(d);
        StandIn.market().setTicking(false);
        Market.Scrip rel = StandIn.market().findByTradeExch("NSE", "2885");
        String below = Market.px(rel, Market.round(rel.price.ltp * 0.98, rel.tick));
        Locale given = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            SnapQuoteTest.rowAction(d, main, 0, R.id.tvTradeN);
            ready(d);
            d.click(R.id.buyPO);
            d.type(R.id.etQtyPO, "3");
            d.type(R.id.etPricePO, below);
            submit(d, "Order received successfully");
        } finally {
            Locale.setDefault(given);
        }
        assertEquals(below, Market.px(rel, orders().get(0).price));
    }

    /** A research call pushed to the phone: its notification opens the form on the call's scrip and side. */
    @Test
    public void researchNotificationOpensTheOrder() throws Exception {
        Device d = researchCall();
        Market.Scrip tcs = StandIn.market().findByTradeExch("NSE", "11536");
        assertTrue(d.screen(), d.screen().contains("TCS | NSE | " + tcs.name));
        assertTrue(d.top.findViewById(R.id.sellPO).isSelected());
        assertTrue(d.until(() -> ((TextView) d.top.findViewById(R.id.tvOrdValuePO)).length() > 0)); // order value of the price
        d.savePng("PlaceOrder-sell");
        d.click(R.id.btnPreviewPO);
        d.reach(PreviewOrder.class);
        assertTrue(d.screen(), d.screen().contains("SELL | TCS-EQ | NSE | Quantity | 1"));
    }

    /** The form's rules refuse an order with the reason; the exchange's rules reject it with one. */
    @Test
    public void rulesShowTheReason() throws Exception {
        Device d = new Device();
        Activity main = SnapQuoteTest.watchlist(d);
        Market.Scrip fut = StandIn.market().findByTradeExch("NFO", "35001");
        SnapQuoteTest.rowAction(d, main, 4, R.id.tvTradeN);
        ready(d);
        assertTrue(refused(d).contains("Please select Buy/Sell"));
        d.click(R.id.buyPO);
        d.type(R.id.etQtyPO, String.valueOf(fut.lot + 5));
        assertTrue(refused(d).contains("Quantity should be multiple of " + fut.lot));
        d.type(R.id.etQtyPO, "");
        assertTrue(refused(d).contains("Please enter valid quantity"));
        d.type(R.id.etQtyPO, String.valueOf(fut.lot * 2));
        d.type(R.id.etPricePO, "24300.03");
        assertTrue(refused(d).contains("Price should be in multiple of 0.05"));
        select(d, R.id.spinOrdTypePO, "SL");
        d.type(R.id.etPricePO, "24300.00");
        d.type(R.id.etTrigPrcPO, "24310.00");
        assertTrue(refused(d).contains("Trigger Price should be less than Price"));
        d.type(R.id.etTrigPrcPO, "24290.00");
        d.type(R.id.etDQPO, String.valueOf(fut.lot * 3));
        assertTrue(refused(d).contains("Disclose quantity cannot be greater than quantity"));
        d.top.onBackPressed();

        // MCX prices must lie within the exchange's price band (SecurityInfo DPR1-DPR2)
        Market.Scrip crude = StandIn.market().findByTradeExch("MCX", "430001");
        java.util.function.IntSupplier infos = () -> StandIn.store().log.toString().split("omne/SecurityInfo", -1).length;
        int before = infos.getAsInt();
        SnapQuoteTest.rowAction(d, main, 7, R.id.tvTradeN);
        ready(d);
        assertTrue(d.screen(), d.until(() -> infos.getAsInt() > before)); // the band comes with this reply
        d.pump(300);
        d.click(R.id.buyPO);
        d.type(R.id.etPricePO, "1.00");
        assertTrue(refused(d).contains("Price should be in range of " + crude.lowerCkt + " - " + crude.upperCkt));
        d.top.onBackPressed();

        // equity prices go unchecked on the phone; the exchange rejects one outside the circuit
        Market.Scrip rel = StandIn.market().findByTradeExch("NSE", "2885");
        SnapQuoteTest.rowAction(d, main, 0, R.id.tvTradeN);
        ready(d);
        d.click(R.id.sellPO);
        d.type(R.id.etPricePO, Market.px(rel, rel.lowerCkt - 1));
        submit(d, "Order received successfully");
        toOrderBook(d);
        assertTrue(d.screen(), d.until(() -> d.screen().contains("RELIANCE-EQ | NSE | CNC | Rejected")));
        ((ListView) d.top.findViewById(R.id.listView1)).getChildAt(0).findViewById(R.id.llorderMain).performClick();
        d.pump(100);
        assertTrue(d.screen(), d.screen().contains(orders().get(0).rejReason));
        assertTrue(orders().get(0).rejReason.contains("outside the circuit limits"));
    }

    /** A commodity future's GTD date comes from the picker, which runs up to the contract's expiry. */
    @Test
    public void gtdDatePickerRunsToTheExpiry() throws Exception {
        Device d = new Device();
        Activity main = SnapQuoteTest.watchlist(d);
        Market.Scrip crude = StandIn.market().findByTradeExch("MCX", "430001");
        SnapQuoteTest.rowAction(d, main, 7, R.id.tvTradeN);
        ready(d);
        select(d, R.id.spinValidPO, "GTD");
        d.click(R.id.tvDatePO);
        assertTrue(d.screen(), d.dialog() instanceof DatePickerDialog);
        long max = ((DatePickerDialog) d.dialog()).getDatePicker().getMaxDate();
        assertEquals(crude.expiry.toString(), new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(max)));
    }

    /** The research call's form stays on the call's scrip while its order type changes. */
    @Test
    public void researchOrderKeepsItsScripAcrossOrderTypes() throws Exception {
        Device d = researchCall();
        select(d, R.id.spinOrdTypePO, "SL");
        select(d, R.id.spinOrdTypePO, "SL-M"); // the trigger range's polling starts again
        select(d, R.id.spinOrdTypePO, "LIMIT");
        d.click(R.id.btnPreviewPO);
        d.reach(PreviewOrder.class);
        assertTrue(d.screen(), d.screen().contains("SELL | TCS-EQ | NSE | Quantity | 1"));
    }

    /** Logs a client in and opens the order form from a research call's notification (Sell TCS). */
    private static Device researchCall() throws Exception {
        Device d = new Device();
        d.loginClient("RS1001", "Pass@123", "ABCDE1234F");
        d.reachFragment(FragDashboard.class);
        d.pump(500);
        if (d.dialog() != null)
            d.dialog().dismiss(); // the dashboard's first-visit guide ("Got it")
        Map<String, String> m = new HashMap<>();
        m.put("Research", "Sell TCS below 4000");
        m.put("Date", "17/12/2026 10:15:00");
        m.put("MsgType", "r");
        m.put("RData", "{\"symbol\":\"TCS\",\"exch\":\"NSE\",\"seg\":\"E\",\"scripID\":\"11536\",\"isin\":\"INE467B01029\",\"action\":\"SELL\",\"type\":\"EQ\"}");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(m));
        NotificationManager nm = (NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Shadows.shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        ready(d);
        return d;
    }
}
