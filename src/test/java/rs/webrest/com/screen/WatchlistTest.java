/*
 * Tests the watchlist tab through the Books helpers. Each test logs in, opens the tab, and waits
 * for SYBEANIDR, the last Favourites row, so the list is fully loaded. It then checks rows, prices
 * after market ticks, the server request log and the overflow-menu screens. Lists are read back
 * through held() and account(), which proves that changes reached the account and not only the
 * screen.
 */
package rs.webrest.com.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import rs.webrest.ar.R;
import java.util.Collections;

import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;
import standin.StandIn;

/** The watchlist tab (FragWatchlist) and the screens of its overflow menu: Manage_Watchlist, DeleteSymbols. */
public class WatchlistTest extends Books {

    /** Logs RS1001 in and opens the watchlist tab on Favourites. */
    private void watchlist() {
        login();
        d.click(R.id.rlWatchListMM);
        d.reachFragment(FragWatchlist.class);
        // Waiting for the last row, not the first, means every row has loaded before a test acts.
        see("SYBEANIDR");
    }

    /**
     * Opens the header's popup menu and taps item item, counted from 0; item 1 opens DeleteSymbols
     * and item 2 opens Manage_Watchlist.
     */
    private void overflow(int item) {
        d.click(R.id.ivOverflowMH);
        android.view.View menu = shadowOf(d.app).getLatestPopupWindow().getContentView();
        // The popup's content is either the ListView itself or a group whose first child is the
        // list.
        android.widget.ListView list = menu instanceof android.widget.ListView ? (android.widget.ListView) menu
                : (android.widget.ListView) ((android.view.ViewGroup) menu).getChildAt(0);
        list.performItemClick(list.getChildAt(item), item, item);
        // pump lets the item's handler run before the caller checks the next screen.
        d.pump(10);
    }

    @Test
    public void watchlistShowsItsScripsAndFollowsThePrice() throws Exception {
        watchlist();
        has("RELIANCE-EQ | NSE | " + ltp(scrip("NSE", "2885")));
        d.savePng("watchlist");

        // tick moves the market price; live() waits for the row to show the new value.
        StandIn.market().tick();
        String moved = ltp(scrip("NSE", "2885"));
        assertTrue(moved + " not shown: " + d.screen(), live(() -> d.screen().contains("| NSE | " + moved)));
        // Once the price updates, the row shows the symbol as RELIANCE rather than RELIANCE-EQ.
        has("RELIANCE | NSE | " + moved);
    }

    /** Once the app is left, the watchlist's index poll asks the price feed for nothing more. */
    @Test
    public void leavingTheAppEndsTheIndexPoll() throws Exception {
        watchlist();
        d.leave();
        // The test counts the poll's feed requests in the request log before leaving, waits three
        // poll periods, and counts again. Equal counts show that no request went out after the app
        // was left.
        String feed = "/feed/Request " + StatVar.tlMbpReqCode;
        int asked = Collections.frequency(StandIn.store().log, feed);
        Thread.sleep(3 * StatVar.sleeper);
        assertEquals(asked, Collections.frequency(StandIn.store().log, feed));
    }

    /** With "save data" off (FragSettings) the list also subscribes its scrips at the price hub. */
    @Test
    public void inHubModeTheHubMovesThePrice() throws Exception {
        // The preference is saved before login so the watchlist reads it when it loads.
        StatMethod.savePrefs(RuntimeEnvironment.getApplication(), StatVar.saveData, StatVar.saveData, "false");
        watchlist();
        StandIn.market().tick();
        String moved = ltp(scrip("NSE", "2885"));
        assertTrue(moved + " not shown: " + d.screen(), live(() -> d.screen().contains("| NSE | " + moved)));
        // The hub log must show the subscription of the first three Favourites tokens: RELIANCE,
        // TCS and INFY.
        assertTrue(StandIn.store().log.toString(), StandIn.store().log.contains("hub feedhub.addscrip [[\"2885\",\"11536\",\"1594\"],1]"));
    }

    /** A row's "+ Watchlist" elsewhere (here a position) adds through custom.Action, then opens that list. */
    @Test
    public void addingFromAPositionOpensTheChosenList() throws Exception {
        trading(1, FragPosition.class);
        clickRow("CRUDEOIL", R.id.llMainLP);
        clickRow("CRUDEOIL", R.id.ibAddPDFO);
        see("Add to watchlist");
        ((Spinner) d.dialog().findViewById(R.id.spWatchNameDWN)).setSelection(1); // Banks
        d.press(DialogInterface.BUTTON_POSITIVE);
        see("'CRUDEOIL26DECFUT' added in 'Banks' successfully!");
        // The new scrip is appended after the list's existing three.
        assertEquals("[HDFCBANK-EQ, ICICIBANK-EQ, SBIN-EQ, CRUDEOIL26DECFUT]", held("Banks").toString());

        d.press(DialogInterface.BUTTON_POSITIVE); // OK opens Main's watchlist on that list
        d.reach(Main.class);
        d.reachFragment(FragWatchlist.class);
        // Main is started with whichScreen 0 and the chosen list's name.
        assertEquals("0 Banks", d.started.getIntExtra("whichScreen", -1) + " " + d.started.getStringExtra("watchname"));
    }

    @Test
    public void manageWatchlistDeletesAndCreatesLists() throws Exception {
        watchlist();
        Main main = (Main) d.top;
        // Item 2 of the overflow menu opens Manage_Watchlist.
        overflow(2);
        d.reach(Manage_Watchlist.class);
        clickRow("Banks", R.id.tvDelLMW);
        has("Are you sure you want to delete 'Banks' ?");
        d.press(DialogInterface.BUTTON_POSITIVE);
        see("Watchlist 'Banks' deleted successfully");
        // A null name shows the list was removed from the account, not only from the screen.
        assertEquals(null, account().watchlistName("Banks"));
        d.press(DialogInterface.BUTTON_POSITIVE); // back to the watchlist
        // Confirming the deletion finishes Manage_Watchlist and returns to the watchlist.
        assertTrue(d.top.isFinishing());

        // d.top is reset to Main because the finished activity no longer holds the header.
        d.top = main;
        overflow(2);
        d.reach(Manage_Watchlist.class);
        d.type(R.id.etCreate_MW, "Tech");
        d.click(R.id.tvAddMW);
        see("Tech Watchlist created successfully");
        // Per the account, the new list starts holding TCS-EQ.
        assertEquals("[TCS-EQ]", held("Tech").toString());
        d.press(DialogInterface.BUTTON_POSITIVE); // on to the search, to add scrips
        d.reach(Main.class);
        // The OK leads to the search tab, where scrips are added to the new list.
        d.reachFragment(FragSearchSymbolNew.class);
    }

    @Test
    public void deleteSymbolsRemovesTheTickedScrip() throws Exception {
        watchlist();
        overflow(1);
        d.reach(DeleteSymbols.class);
        // Deleting with nothing ticked only warns.
        d.click(R.id.btnDelDS);
        has("Please select one or more scripts to be deleted !");
        d.press(DialogInterface.BUTTON_POSITIVE);
        // Tapping the row ticks TCS for deletion.
        clickRow("TCS", R.id.llMainLDS);
        d.click(R.id.btnDelDS);
        has("Are you sure you want to delete 'TCS-EQ' from 'Favourites' ?");
        d.press(DialogInterface.BUTTON_POSITIVE);
        see("'TCS-EQ' deleted successfully!");
        assertFalse(held("Favourites").contains("TCS-EQ"));
        // Only the ticked scrip goes; RELIANCE-EQ stays in Favourites.
        assertTrue(held("Favourites").contains("RELIANCE-EQ"));
    }

    /** Sorting by a column; Manage_Watchlist's name rules, a list that exists, and the last list stays. */
    @Test
    public void sortingAndWatchlistRules() {
        // Removing Banks first leaves Favourites as the only list, so the refusal to delete the
        // last list can be reached.
        account().watchlists.remove("Banks");
        watchlist();
        // The first tap sorts by LTP from low to high; a second tap reverses the order.
        d.click(R.id.rlCol1_CH); // LTP, low to high
        String s = d.screen();
        assertTrue(s, s.indexOf("USDINR26DECFUT") < s.indexOf("INFY-EQ") && s.indexOf("INFY-EQ") < s.indexOf("NIFTY26DECFUT"));
        d.click(R.id.rlCol1_CH); // high to low
        String t = d.screen();
        assertTrue(t, t.indexOf("NIFTY26DECFUT") < t.indexOf("INFY-EQ") && t.indexOf("INFY-EQ") < t.indexOf("USDINR26DECFUT"));

        overflow(2);
        d.reach(Manage_Watchlist.class);
        // An empty name, a name with a space, and a name equal to an existing list are each
        // refused with their own message.
        String[][] cases = {{"", "Looks like you have not entered a valid name !"},
                {"my list", "Name cannot contain space characters !"},
                {"Favourites", "Watchlist Already Exist!!..."}};
        for (String[] c : cases) {
            d.type(R.id.etCreate_MW, c[0]);
            d.click(R.id.tvAddMW);
            assertTrue(c[0] + ": " + d.screen(), d.until(() -> d.screen().contains(c[1])));
            // Each error is dismissed before the next name is typed.
            d.press(DialogInterface.BUTTON_POSITIVE);
        }
        clickRow("Favourites", R.id.tvDelLMW);
        has("Oops! No more watchlists to delete !");
        // After the refusal, Favourites is still the account's only list.
        assertEquals("[Favourites]", account().watchlistNames().toString());
    }
}
