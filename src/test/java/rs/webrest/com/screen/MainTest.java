/*
 * Robolectric tests that drive the Main activity through a Device helper, against a server that is
 * started before each test and stopped after it. Most tests log in as client RS1001 through
 * login(), then click views and check which fragment is shown, view state, saved preferences and
 * the server's request log kept by StandIn.store(). The start-screen test instead launches Main
 * directly with intent extras and a user type set on StatVar. The drawer, tapRow and back helpers
 * all act on the Device's top activity and finish by calling frames(), so the drawer's slide has
 * ended before the next lookup.
 */
package rs.webrest.com.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import rs.webrest.com.Device;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;
import standin.StandIn;

/**
 * Main's shell: start screen, market status, index panel, session upkeep, tabs, bell, back, drawer,
 * More, logout. No NATIVE graphics (Robolectric has no native runtime for Linux on Arm): frames()
 * draws through the legacy canvas, which is enough to run the drawer's slide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainTest {

    @Before
    public void server() {
        // Runs before every test, so each one finds the server already up.
        Device.startServer();
    }

    @After
    public void stop() {
        // JUnit runs @After even when the test fails, so the server is stopped after every test.
        Device.stopServer();
    }

    private Device login() {
        // Four tests share this login; the start-screen test builds its own Device because it
        // launches Main without logging in.
        Device d = new Device();
        d.loginClient("RS1001", "Pass@123", "ABCDE1234F");
        d.reachFragment(FragDashboard.class);
        return d;
    }

    @Test
    public void loginUpkeepMarketStatusAndIndexPanel() {
        Device d = login();
        Main main = (Main) d.top;
        // session upkeep: push token published, lot weights set, portfolio fetched for the session
        String token = StatMethod.getStrPref(main, StatVar.gcm_Pref, StatVar.gcm_Pref);
        // Both conditions are polled together: the push token stored for the user must equal the
        // one Main saved under gcm_Pref, and mcxInLots must be set.
        assertTrue(d.until(() -> StandIn.store().user("RS1001").pushToken.equals(token) && StatVar.mcxInLots));
        assertFalse(token.isEmpty());
        // The expected value pairs each commodity exchange with Lots.
        assertEquals("MCX|Lots,NCDEX|Lots", StandIn.store().user("RS1001").lotWeight);
        // The list is read from preferences and is null until the portfolio has been fetched, so
        // the test waits for it before checking that it is non-empty.
        assertTrue(d.until(() -> StatMethod.getPortEquityList(main, "Equity") != null));
        assertFalse(StatMethod.getPortEquityList(main, "Equity").isEmpty());

        // market status: open at first, closed once the exchange closes
        ViewSwitcher status = (ViewSwitcher) main.findViewById(R.id.vwIndexMH);
        // This uses within, not until, because the status poll sleeps on its own thread and needs
        // real time; the wait ends once "/feed/Request 128" is in the server log.
        assertTrue(within(d, () -> StandIn.store().log.contains("/feed/Request 128")));
        d.pump(200);
        // Child 0 of the switcher is the open state and child 1 the closed state.
        assertEquals(0, status.getDisplayedChild());
        // With open, close and session times all "00:00" the market counts as closed, so the next
        // poll must flip the switcher to child 1.
        StandIn.market().setSession("00:00", "00:00", "00:00");
        assertTrue("closed market never shown", within(d, () -> status.getDisplayedChild() == 1));

        // index panel: Nifty, Sensex and USDINR live, the world indices and the MCX crude future
        d.click(R.id.vwIndexMH);
        View panel = main.findViewById(R.id.llIndexMH);
        // The two LTP fields must be plain digits and dots, while tvLtpN_I also allows commas, so
        // a grouped number passes there.
        assertTrue(d.until(() -> text(main, R.id.tvLtp5_IN).matches("[0-9.]+")
                && text(main, R.id.tvLtp4_IN).matches("[0-9.]+") && text(main, R.id.tvLtpN_I).matches("[0-9.,]+")));
        String shown = Device.text(panel);
        // The failure message carries the whole panel text, so the missing name can be seen next
        // to what was shown.
        for (String name : new String[]{"NIFTY 50", "SENSEX", "USDINR", "CRUDEOIL", "S&P 500", "NIKKEI 225"})
            assertTrue(name + " missing: " + shown, shown.contains(name));
        d.click(R.id.rlCloseIN);
        // The panel must be GONE, not just INVISIBLE.
        assertEquals(View.GONE, panel.getVisibility());

        // Home, from another tab with the panel open, closes the panel and shows the dashboard
        d.click(R.id.rlHoldingMM);
        d.click(R.id.vwIndexMH);
        d.click(R.id.ivHomeDashM);
        assertTrue(d.fragment() instanceof FragDashboard);
        assertEquals(View.GONE, panel.getVisibility());
    }

    /** MCX contracts cached on this day of an earlier year are stale: opening the panel fetches the near future again. */
    @Test
    public void staleMcxCacheIsFetchedAgain() {
        Device d = login();
        Main main = (Main) d.top;
        Calendar yearAgo = Calendar.getInstance(Locale.US);
        yearAgo.add(Calendar.YEAR, -1);
        // The cached id differs from contract 430001, whose expiry is expected, so the expected
        // text can only come from a new fetch.
        StatMethod.savePrefs(main, StatVar.mcxDash, StatVar.mcxDash, "[\"430002-5-3\"]");
        StatMethod.savePrefs(main, StatVar.mcxDashDate, StatVar.mcxDashDate,
                new SimpleDateFormat("ddMMyy", Locale.US).format(yearAgo.getTime()));
        // The expected text is the near contract's expiry in dd/MMM/yyyy with US month names,
        // followed by " (Future Value)".
        String near = Books.scrip("MCX", "430001").expiry.format(DateTimeFormatter.ofPattern("dd/MMM/yyyy", Locale.US));
        d.click(R.id.vwIndexMH);
        // The assert message is the current text, so a failure shows what the view held.
        assertTrue(text(main, R.id.tvCRUDE), d.until(() -> text(main, R.id.tvCRUDE).equals(near + " (Future Value)")));
    }

    @Test
    public void tabsBellBackAndLogout() {
        Device d = login();
        Main main = (Main) d.top;
        // tabs and screens are parallel arrays: clicking tabs[i] must show a fragment of
        // screens[i], and the Holding tab maps to FragMarkets.
        int[] tabs = {R.id.rlWatchListMM, R.id.rlHoldingMM, R.id.rlPortfolioMM, R.id.rlOrdersMM, R.id.rlSearchMM};
        Class<?>[] screens = {FragWatchlist.class, FragMarkets.class, FragPortfolio.class, FragBasketWebView.class,
                FragSearchSymbolNew.class};
        for (int i = 0; i < tabs.length; i++) {
            d.click(tabs[i]);
            assertTrue(screens[i].isInstance(d.fragment()));
            assertTrue(main.findViewById(tabs[i]).isSelected());
        }

        // the bell zeroes the badge and opens the notifications
        StatMethod.saveIntPrefs(main, StatVar.gcmCounter_Pref, StatVar.gcmCounter_Pref, 3);
        // Broadcasting the counter's key makes Main reread the saved count of 3 and show it on the
        // badge.
        main.sendBroadcast(new Intent(StatVar.gcmCounter_Pref));
        d.pump(50);
        TextView badge = (TextView) main.findViewById(R.id.tvBadgeNMH);
        assertEquals("3", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        d.click(R.id.ivnotify);
        d.pump(50);
        assertTrue(d.fragment() instanceof FragNotifications);
        assertEquals(View.GONE, badge.getVisibility());
        // The bell must zero the saved counter as well as hide the badge.
        assertEquals(0, StatMethod.getIntPref(main, StatVar.gcmCounter_Pref, StatVar.gcmCounter_Pref));

        // Back walks the tabs in reverse, highlighting each, down to the dashboard
        for (int i = tabs.length - 1; i >= 0; i--) {
            back(d);
            assertTrue(d.screen(), screens[i].isInstance(d.fragment()));
            assertTrue(main.findViewById(tabs[i]).isSelected());
        }
        back(d);
        assertTrue(d.fragment() instanceof FragDashboard);

        // Back on the dashboard asks to log out; No stays, Yes logs out
        back(d);
        assertTrue(d.screen(), d.screen().contains(main.getString(R.string.logout_confirm)));
        // No must close the dialog and leave the dashboard in place.
        d.press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(d.fragment() instanceof FragDashboard);
        back(d);
        assertTrue(d.until(() -> StatMethod.getPortEquityList(main, "Equity") != null));
        d.press(DialogInterface.BUTTON_POSITIVE);
        Login_New1 login = d.reach(Login_New1.class);
        assertEquals(null, StatMethod.getPortEquityList(main, "Equity"));
        assertTrue(StandIn.store().log.contains("omne/Logout"));
        // The session preference is read through the login activity, which is the top activity
        // after logout.
        assertEquals("false", StatMethod.getStrPref(login, StatVar.isSession, StatVar.isSession));
    }

    @Test
    public void drawerOpensEachEntry() {
        Device d = login();
        // Each row holds a group label, an entry label (null when the group row itself opens the
        // screen) and the fragment class expected.
        Object[][] entries = {
                {"Markets", "Markets", FragMarkets.class}, {"Markets", "News", FragNewsAll.class},
                {"Trading", "Order Book", FragOrderStatus.class}, {"Trading", "Positions", FragPosition.class},
                {"Trading", "Holdings", FragDPHolding.class}, {"Trading", "Limits", FragLimit.class},
                {"Trading", "Transactions", FragTransaction.class}, {"Trading", "Fund Transfer", FragFundTransfer.class},
                {"Trading", "Ledger", FragLedger.class},
                {"Analytics", "Strategies & Scans", FragStratScans.class},
                {"Analytics", "Option Calculator", FragOptionCalculator.class},
                {"Analytics", "Research Reports", FragResearchReports.class},
                {"Analytics", "Research Calls", FragResearchCallsNew.class},
                {"Investment Tool", "Scrip Search", FragSearchSymbol.class},
                {"Notifications", null, FragNotifications.class}, {"Settings", null, FragSettings.class},
                {"More", null, FragMore.class}, {"Feedback", null, FragFeedback.class},
                {"Dashboard", null, FragDashboard.class}};
        for (Object[] e : entries) {
            drawer(d, (String) e[0], (String) e[1]);
            assertTrue(e[0] + "/" + e[1] + " -> " + d.fragment(), ((Class<?>) e[2]).isInstance(d.fragment()));
        }
        // Back closes an open drawer and stays on the screen
        DrawerLayout layout = (DrawerLayout) d.top.findViewById(R.id.dlMainMD);
        d.click(R.id.imgHomeMain);
        // The drawer only counts as open once its slide has been drawn to the end.
        frames(d);
        assertTrue(layout.isDrawerOpen(GravityCompat.START));
        // The drawer header shows the logged-in user id.
        assertEquals("RS1001", text(d.top, R.id.tvUserMD));
        // Back with the drawer open must close the drawer and nothing more.
        back(d);
        assertFalse(layout.isDrawerOpen(GravityCompat.START));
        assertTrue(d.fragment() instanceof FragDashboard);
        drawer(d, "Logout", null);
        assertTrue(d.screen(), d.screen().contains(d.top.getString(R.string.logout_confirm)));
    }

    @Test
    public void moreMenuOpensItsPages() {
        Device d = login();
        drawer(d, "More", null);
        d.reachFragment(FragMore.class);
        assertEquals(d.top.getString(R.string.more), text(d.top, R.id.tvTitleMH));

        // Each page is followed by Back, so the next click finds its view on the More screen
        // again.
        d.click(R.id.llAbtUsM);
        assertTrue(d.fragment() instanceof FragAboutUs);
        back(d);
        d.click(R.id.lllearn);
        assertTrue(d.fragment() instanceof FragHelpWebView);
        back(d);
        d.click(R.id.llcontact);
        assertTrue(d.fragment() instanceof FragHelp);
        back(d);

        d.click(R.id.llLinkM);
        // The links dialog's NSE item opens a web view whose arguments carry the title text and
        // the URL resource.
        d.dialog().findViewById(R.id.nseL).performClick();
        d.pump(50);
        Fragment links = d.fragment();
        assertTrue(links instanceof FragLinksWebView);
        assertEquals("NSE", links.getArguments().getString("text"));
        assertEquals(d.top.getString(R.string.nseUrl), links.getArguments().getString("url"));
        back(d);
        d.click(R.id.llLinkM);
        d.dialog().findViewById(R.id.sebiRegisterL).performClick();
        d.pump(50);
        assertTrue(d.fragment() instanceof FragSebiRegistration);
        back(d);

        d.click(R.id.llTCM);
        assertTrue(d.screen().contains(d.top.getString(R.string.title_disclaimer)));
        // The disclaimer dialog is dismissed so the next click lands on the More screen's own
        // view.
        d.dialog().dismiss();
        d.top.findViewById(R.id.llRateUsM).performClick();
        // Robolectric records started activities, so the Rate Us intent can be read without
        // leaving the app.
        Intent store = shadowOf(d.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(d.top.getString(R.string.playStoreUrl), store.getDataString());
    }

    @Test
    public void startScreenByExtrasPrefsAndGuestGuards() {
        Device d = new Device();
        // userType "G" marks a guest: screen 9 is open to guests, screen 1 shows the not-logged-in
        // message, and screen 12 finishes Main and starts Login_New1.
        StatVar.userType = "G";
        start(d, "whichScreen", 9);
        assertTrue(d.fragment() instanceof FragMarkets);
        start(d, "whichScreen", 1);
        assertTrue(d.screen(), d.screen().contains("You are not logged in!"));
        Main guest = start(d, "whichScreen", 12);
        assertTrue(guest.isFinishing());
        assertTrue(shadowOf(d.app).getNextStartedActivity().getComponent().getClassName().endsWith("Login_New1"));

        StatVar.userType = "C";
        // With userType "C" each whichScreen value maps to a fragment; 13 falls back to the
        // dashboard.
        start(d, "whichScreen", 5);
        assertTrue(d.fragment() instanceof FragOrderStatus);
        d.top.onBackPressed(); // Back from a start screen other than the dashboard goes to the dashboard
        assertTrue(d.fragment() instanceof FragDashboard);
        start(d, "whichScreen", 13);
        assertTrue(d.fragment() instanceof FragDashboard);
        // The key "which" is read too and leads to the portfolio for 2.
        start(d, "which", 2);
        assertTrue(d.fragment() instanceof FragPortfolio);
        start(d, "whichScreen", 0);
        assertTrue(d.fragment() instanceof FragWatchlist);
        StatMethod.saveIntPrefs(d.app, StatVar.screenTracker, StatVar.screenTracker, 10);
        // With no extra, Main opens the screen saved under screenTracker, where 10 gives
        // FragPosition.
        start(d, null, 0);
        assertTrue(d.fragment() instanceof FragPosition);

        // the bell's badge at start: shown while unread messages are stored, hidden at 0
        StatMethod.saveIntPrefs(d.app, StatVar.gcmCounter_Pref, StatVar.gcmCounter_Pref, 2);
        assertEquals(View.VISIBLE, start(d, "whichScreen", 2).findViewById(R.id.tvBadgeNMH).getVisibility());
        StatMethod.saveIntPrefs(d.app, StatVar.gcmCounter_Pref, StatVar.gcmCounter_Pref, 0);
        assertEquals(View.GONE, start(d, "whichScreen", 2).findViewById(R.id.tvBadgeNMH).getVisibility());
    }

    private static Main start(Device d, String extra, int value) {
        Intent i = new Intent(d.app, Main.class);
        // The extra is added only when a key is given, which lets a test launch with no extras at
        // all.
        if (extra != null)
            i.putExtra(extra, value);
        return (Main) d.launch(i);
    }

    // ---------------------------------------------------------------- the user's part

    /** Opens the drawer with the header's menu button and taps a group (unless open), then the entry under it. */
    public static void drawer(Device d, String group, String entry) {
        d.click(R.id.imgHomeMain);
        frames(d);
        ExpandableListView list = (ExpandableListView) d.top.findViewById(R.id.elvDrawerMD);
        // The group must exist, because the search stops only when a label matches.
        int g = 0;
        while (!label(list, g, -1).equals(group))
            g++;
        // A null entry means the group row is the target; otherwise the group is tapped only when
        // collapsed, because tapping an expanded group would collapse it.
        if (entry == null || !list.isGroupExpanded(g))
            tapRow(d, list, ExpandableListView.getPackedPositionForGroup(g));
        if (entry != null) {
            int c = 0;
            while (!label(list, g, c).equals(entry))
                c++;
            tapRow(d, list, ExpandableListView.getPackedPositionForChild(g, c));
        }
    }

    private static String label(ExpandableListView list, int g, int c) {
        // c = -1 selects the group view; each call renders a fresh row from the adapter with no
        // convertView and reads its label view.
        View row = c < 0 ? list.getExpandableListAdapter().getGroupView(g, false, null, list)
                : list.getExpandableListAdapter().getChildView(g, c, false, null, list);
        return ((TextView) row.findViewById(c < 0 ? R.id.tvListitem : R.id.expandedListItem)).getText().toString();
    }

    /** Taps the row at a packed position, as a touch on that row of the list does. */
    private static void tapRow(Device d, ExpandableListView list, long packed) {
        int flat = list.getFlatListPosition(packed);
        // Selecting the flat position scrolls the row into the laid-out range, so getChildAt can
        // find it after the pump.
        list.setSelection(flat);
        d.pump(10);
        // Child views are indexed from the first visible row: for example, flat 7 with first
        // visible 5 gives child 2.
        View row = list.getChildAt(flat - list.getFirstVisiblePosition());
        list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
        d.pump(50);
        // Frames let the drawer finish any slide that the tap started.
        frames(d);
    }

    /** Draws a few frames, as the screen does, so the drawer's slide runs to its end. */
    public static void frames(Device d) {
        View root = d.top.getWindow().getDecorView();
        // Bitmap.createBitmap throws for a width or height of 0, so the decor view must already be
        // laid out.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // 25 draws, each followed by a 20 ms pump, give 500 ms of pumped time for the slide.
        for (int i = 0; i < 25; i++) {
            root.draw(new Canvas(bmp));
            d.pump(20);
        }
    }

    public static void back(Device d) {
        d.top.onBackPressed();
        d.pump(50);
        // Frames are drawn after Back so a drawer closing by Back reaches its end.
        frames(d);
    }

    static String text(android.app.Activity a, int id) {
        // The view must exist and be a TextView, or the cast or call throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits up to 15 s of real time: the market-status poll sleeps on its own thread. */
    static boolean within(Device d, BooleanSupplier condition) {
        // The deadline is wall-clock time because the poll's thread sleeps in real time.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean())
                return true;
            d.pump(20);
        }
        // A last check after the deadline still counts a condition that became true during the
        // final pump.
        return condition.getAsBoolean();
    }
}
