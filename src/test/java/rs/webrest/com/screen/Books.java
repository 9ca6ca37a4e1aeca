package rs.webrest.com.screen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import rs.webrest.ar.R;
import rs.webrest.com.Device;
import rs.webrest.com.global.StatMethod;
import standin.Accounts;
import standin.Market;
import standin.StandIn;

/**
 * What the tests of the watchlist, search and book screens share (not a test): the stand-in per
 * test with its prices held still, the device, RS1001's login and a few look-ups.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class Books {

    Device d;

    @Before
    public void server() {
        Device.startServer();
        StandIn.market().setTicking(false);
    }

    @After
    public void stop() {
        Device.stopServer();
    }

    /** RS1001 logged in through the login screen, on Main; the screens' one-time guides seen before. */
    void login() {
        d = new Device();
        for (String guide : new String[]{"dash", "watch", "search"})
            StatMethod.savePrefs(d.app, "rs.webrest.ar", guide, "true");
        d.loginClient("RS1001", "Pass@123", "ABCDE1234F");
    }

    /** Waits for the screen to show this text. */
    void see(String text) {
        assertTrue(d.screen(), d.until(() -> d.screen().contains(text)));
    }

    void has(String text) {
        assertTrue(d.screen(), d.screen().contains(text));
    }

    /**
     * Waits up to 10 s for the condition while the main thread turns as often as on a device: the
     * watchlist's pull posts each reply to it through one shared field, read when the post runs.
     */
    boolean live(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
        }
        return false;
    }

    /** Logs in and opens an entry of the side menu's Trading group (0 order book, 1 positions, 2 holdings, 3 limits). */
    void trading(int entry, Class<? extends Fragment> screen) {
        login();
        drawer(2, entry);
        d.reachFragment(screen);
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /** "side type product quantity" of an order of RS1001 in the stand-in. */
    static String order(int i) {
        Accounts.Order o = account().orders.get(i);
        return o.side + " " + o.priceType + " " + o.product + " " + o.qty;
    }

    /** Opens an entry of the side menu, as a user taps the menu button, a group, then the entry. */
    void drawer(int group, int entry) {
        d.click(R.id.imgHomeMain);
        ExpandableListView list = d.top.findViewById(R.id.elvDrawerMD);
        list.expandGroup(group);
        d.pump(10);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, entry));
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
        d.pump(10);
    }

    static Accounts.Account account() {
        return StandIn.accounts().account("RS1001");
    }

    /** The trading symbols the stand-in keeps in a watchlist of RS1001. */
    static List<String> held(String list) {
        List<String> l = new ArrayList<>();
        for (Accounts.WatchEntry e : account().watchlists.get(list))
            l.add(e.scrip.tradeSym);
        return l;
    }

    static Market.Scrip scrip(String exch, String token) {
        return StandIn.market().findByTradeExch(exch, token);
    }

    /** The last price of a scrip as the screens print it. */
    static String ltp(Market.Scrip s) {
        return Market.px(s, s.price.ltp);
    }

    /** Places an order for RS1001 in the stand-in, as its PlaceOrder endpoint takes it; the order number. */
    static String place(Market.Scrip s, String side, String type, long qty, double price, String product) {
        JsonObject o = new JsonObject();
        String[] f = {"exch", s.tradeExch(), "TokenNo", s.secId, "Tsym", s.tradeSym, "Ttranstype", side, "prctyp", type,
                "qty", "" + qty, "Price", Market.px(s, price), "TrigPrice", "0", "Pcode", product, "Ret", "DAY", "AMO", "NO"};
        for (int i = 0; i < f.length; i += 2)
            o.addProperty(f[i], f[i + 1]);
        JsonObject r = StandIn.trading().placeOrder("RS1001", o);
        assertTrue(r.toString(), r.has("NOrdNo"));
        return r.get("NOrdNo").getAsString();
    }

    /** Clicks the view of this id in the first list row whose text starts with this. */
    void clickRow(String text, int id) {
        assertTrue(d.screen(), d.until(() -> row(d.top.getWindow().getDecorView(), text, id) != null));
        row(d.top.getWindow().getDecorView(), text, id).performClick();
        d.pump(10);
    }

    private static View row(View v, String text, int id) {
        if (!(v instanceof ViewGroup) || !v.isShown())
            return null;
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            View r = g.getChildAt(i);
            boolean list = g instanceof AdapterView || g instanceof RecyclerView;
            if (list && Device.text(r).startsWith(text))
                return r.getId() == id ? r : r.findViewById(id);
            View in = list ? null : row(r, text, id);
            if (in != null)
                return in;
        }
        return null;
    }
}
