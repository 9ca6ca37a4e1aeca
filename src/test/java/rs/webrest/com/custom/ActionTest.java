/*
 * These tests exercise StatMethod.action, the list-row actions, against a server started before
 * each test and stopped after it. The first test logs in a client and opens the search tab. There
 * it adds a scrip to a chosen watchlist through the dialog, checks the server stored it, opens the
 * trade, quote and chart screens, checks recents in the per-user AppVar file, and stars a holding
 * into favourites. The second covers a guest's login prompt and the error for an unknown security
 * id.
 */
package rs.webrest.com.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import rs.webrest.ar.R;
import rs.webrest.com.Device;
import rs.webrest.com.TextToast;
import rs.webrest.com.global.AppVar;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.screen.Chart;
import rs.webrest.com.screen.FragDPHolding;
import rs.webrest.com.screen.FragDashboard;
import rs.webrest.com.screen.FragSearchSymbolNew;
import rs.webrest.com.screen.FragWatchlist;
import rs.webrest.com.screen.Main;
import rs.webrest.com.screen.MainTest;
import rs.webrest.com.screen.MyApplication;
import rs.webrest.com.screen.PlaceOrder;
import rs.webrest.com.screen.SnapQuote;
import rs.webrest.com.utility.AppVarHandler;
import rs.webrest.com.utility.ESI_Master;
import standin.StandIn;

/** The scrip actions of every list row (StatMethod.action, Action): trade, quote, chart, add to a watchlist; recents. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextToast.class)
public class ActionTest {

    /**
     * Both ids are looked up through ESI_Master by name, so the test follows whatever numbers the
     * master assigns.
     */
    private final int nse = new ESI_Master().getExchID("NSE");
    private final int nseE = new ESI_Master().getSegID("NSE", "E");

    @Before
    public void server() {
        Device.startServer();
    }

    @After
    public void stop() {
        Device.stopServer();
    }

    @Test
    public void addToWatchlistTradeQuoteChartRecentsAndFavourites() {
        Device d = new Device();
        // The credentials must match an account the server knows; the call ends only once Main is
        // on top.
        d.loginClient("RS1001", "Pass@123", "ABCDE1234F");
        d.reachFragment(FragDashboard.class);
        // the search tab, which lists the user's recents
        d.click(R.id.rlSearchMM);
        d.reachFragment(FragSearchSymbolNew.class);
        // Kept to check later that the add flow ends on a new Main rather than this one.
        Main main = (Main) d.top;

        // The watchlist dialog fills its spinner after opening, hence the wait for that view
        // before reading it.
        StatMethod.action(nse, nseE, "2885", "add", main, "Watchlist");
        assertTrue(d.until(() -> d.dialog() != null && d.dialog().findViewById(R.id.spWatchNameDWN) != null));
        Spinner names = (Spinner) d.dialog().findViewById(R.id.spWatchNameDWN);
        assertEquals(Arrays.asList("Favourites", "Banks"), Arrays.asList(names.getItemAtPosition(0), names.getItemAtPosition(1)));
        names.setSelection(1);
        // The positive button sends the add; the success message comes in a second dialog, whose
        // positive button below leads to a new Main.
        d.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(d.until(() -> d.screen().contains("added in 'Banks' successfully")));
        // Checks the server's copy of the Banks list, not just the message shown.
        assertTrue(StandIn.accounts().account("RS1001").watchlists.get("Banks").stream()
                .anyMatch(w -> w.scrip.secId.equals("2885")));
        d.press(DialogInterface.BUTTON_POSITIVE);
        Main shown = d.reach(Main.class);
        assertTrue(shown != main);
        FragWatchlist watch = d.reachFragment(FragWatchlist.class);
        // The new watchlist fragment's "which" argument names the list chosen in the spinner.
        assertEquals("Banks", watch.getArguments().getString("which"));

        // Parallel arrays: action types[i] must open activity opens[i].
        Class<?>[] opens = {PlaceOrder.class, SnapQuote.class, Chart.class};
        String[] types = {"trade", "snapQuote", "chart"};
        for (int i = 0; i < types.length; i++) {
            StatMethod.action(nse, nseE, "2885", types[i], shown, "Watchlist");
            d.reach(opens[i].asSubclass(Activity.class));
            // Each action sets the app's current symbol to the scrip before its screen opens.
            assertEquals("2885", ((MyApplication) d.app).getGetSetSymbol().getSecID());
        }
        // Recents are read back from the file named StatVar.fileName; the current symbol's key
        // must be among them.
        AppVar saved = new AppVarHandler(d.app).readObject(StatVar.fileName);
        assertNotNull(saved.recentMap);
        assertTrue(saved.recentMap.containsKey(((MyApplication) d.app).getGetSetSymbol().getKey()));

        // a holding starred in the holdings list is kept as a favourite
        d.top = shown;
        MainTest.drawer(d, "Trading", "Holdings");
        d.reachFragment(FragDPHolding.class);
        ListView rows = (ListView) shown.findViewById(R.id.listViewDH);
        assertTrue(d.until(() -> rows.getChildCount() > 0));
        rows.getChildAt(0).findViewById(R.id.viewSwitchStarH).performClick();
        assertTrue(d.until(() -> {
            AppVar now = new AppVarHandler(d.app).readObject(StatVar.fileName);
            return now.favMap != null && now.favMap.size() == 1;
        }));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("added successfully in Favourites"));
        // the first favourite is far from the limit of 30
        assertFalse(ShadowToast.showedToast("Only 30 stocks can be added to favourites."));
    }

    @Test
    public void guestIsAskedToLogInAndUnknownScripFails() {
        Device d = new Device();
        // a guest's Main (markets)
        StatVar.userType = "G";
        Activity a = d.launch(new android.content.Intent(d.app, Main.class));
        StatMethod.action(nse, nseE, "2885", "trade", a, "Watchlist");
        // The screen text is the failure message, so a failing run shows what was on screen.
        assertTrue(d.screen(), d.screen().contains("You are not logged in!"));
        // Dismissed so that dialog() later finds the error dialog and not this prompt.
        d.dialog().dismiss();

        StatVar.userType = "C";
        // Security id 999999 makes the snap quote fail: the standard error shows and no screen
        // opens, so top stays a.
        StatMethod.action(nse, nseE, "999999", "snapQuote", a, "Watchlist");
        assertTrue(d.until(() -> d.screen().contains(a.getString(R.string.stdErrMsg))));
        assertEquals(a, d.top);
    }
}
