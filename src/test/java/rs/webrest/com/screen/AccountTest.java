/*
 * Robolectric tests that drive the client's account screens on a simulated Device against a local
 * server that is started before each test and stopped after it. Most tests log RS1001 in through
 * LedgerTest.client() and move by drawer or clicks. They wait with d.until for text in d.screen(),
 * then check both what is shown and what StandIn or the app's preferences recorded. The helpers
 * settings() and olderSettings() set the shared field d before a test uses it. ok() closes each
 * alert so the next step starts from a clear screen.
 */
package rs.webrest.com.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import rs.webrest.ar.R;
import rs.webrest.com.Device;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.global.Url;
import standin.StandIn;

/**
 * The client's own screens: fund transfer, settings (FragSettings: change password, my profile, preferences,
 * links, rate us, data saver), the older settings' profile (FragSetting, FragProfile), help (FragMore's
 * Contact Us) and the basket tab. FragFeedback (static text) is reached in MainTest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountTest {

    /**
     * Set by each test or helper before use; JUnit builds a fresh instance per test, so no Device
     * carries over between tests.
     */
    private Device d;

    @Before
    public void server() {
        // Every test talks to the server Device starts here; stop() pairs with it after each test,
        // and JUnit runs that even when the test fails.
        Device.startServer();
    }

    @After
    public void stop() {
        Device.stopServer();
    }

    private void settings() {
        // Logs in, opens the drawer's Settings entry with no sub-entry, and waits until
        // FragSettings is the shown fragment.
        d = LedgerTest.client();
        MainTest.drawer(d, "Settings", null);
        d.reachFragment(FragSettings.class);
    }

    /** FragSetting, the older settings screen that nothing in the app opens, put in Main's frame. */
    private void olderSettings() {
        d = LedgerTest.client();
        ((Main) d.top).getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, new FragSetting())
                .addToBackStack(null).commit();
        // commit() only schedules the transaction, so reachFragment waits for it; addToBackStack
        // lets back return to Main's earlier fragment.
        d.reachFragment(FragSetting.class);
    }

    private String url(int webView) {
        // Robolectric's shadow records the last URL loaded into that WebView, and it is null until
        // a load starts, which is why callers poll it with d.until.
        return shadowOf((WebView) d.top.findViewById(webView)).getLastLoadedUrl();
    }

    private void ok(String message) {
        // Matches a dialog whose message is followed directly by a single OK button, as d.screen()
        // renders it with "|| " and " | " separators.
        assertTrue(d.screen(), d.until(() -> d.screen().contains("|| " + message + " | OK")));
        // Dismissing here leaves the form underneath ready for the next typed case.
        d.dialog().dismiss();
    }

    @Test
    public void fundTransferPagesOpenWithATransferSession() {
        d = LedgerTest.client();
        MainTest.drawer(d, "Trading", "Fund Transfer");
        d.reachFragment(FragFundTransfer.class);
        // Both pages share this query: a word-character token, then RS1001 as login and account;
        // the group captures the token.
        String query = "\\?token=(\\w+)&sLoginId=RS1001&sAccountId=RS1001";
        assertTrue(d.until(() -> url(R.id.webView1) != null));
        assertTrue(url(R.id.webView1), url(R.id.webView1).matches("http://127.0.0.1:8765/web/payin" + query));
        // Cuts the token out of the loaded URL, e.g. "...?token=ab12&sLoginId=..." yields "ab12".
        String token = url(R.id.webView1).replaceAll(".*token=(\\w+)&.*", "$1");
        // The page's token must be a session the back office opened for RS1001, not an arbitrary
        // value.
        assertEquals("RS1001", StandIn.marketData().backOffice.omSessions.get(token));
        // The payout page loads only once the pager turns to page 1, so its URL is polled after
        // the turn.
        ResearchTest.page(d, R.id.viewPagerFT, 1);
        assertTrue(d.until(() -> url(R.id.webView2) != null));
        assertTrue(url(R.id.webView2), url(R.id.webView2).matches("http://127.0.0.1:8765/web/payout" + query));
    }

    @Test
    public void changePasswordThenLogInAgain() {
        settings();
        d.click(R.id.tvChngPwdS);
        d.reachFragment(FragChangePwd.class);
        d.type(R.id.et1, "Wrong@12");
        d.type(R.id.et2, "New@1234");
        d.type(R.id.et3, "New@1234");
        d.click(R.id.submitCP);
        ok("Old password is incorrect");
        // Only the old password is retyped; the new and confirm fields keep what was typed before
        // the first submit.
        d.type(R.id.et1, "Pass@123");
        d.click(R.id.submitCP);
        assertTrue(d.screen(), d.until(() -> d.screen().contains("|| Password Changed Successfully.")));
        // StandIn's user record now holds the new password, so the change reached the server.
        assertEquals("New@1234", StandIn.store().user("RS1001").pwd);
        // Confirming the success alert sends the client back to the login screen.
        d.press(DialogInterface.BUTTON_POSITIVE);
        d.reach(Login_New1.class);
    }

    /** Each rule stops the change before the trading API is asked. */
    @Test
    public void newPasswordRules() {
        settings();
        d.click(R.id.tvChngPwdS);
        d.reachFragment(FragChangePwd.class);
        // Each row is old, new, confirm and the expected alert. The third row shows that an empty
        // confirm field draws the same message as an empty new one. "Ab@12" has 5 characters
        // (below 6) and "Abcdef@123456" has 13 (above 12).
        String[][] cases = {
                {"", "", "", "Please enter old password !"},
                {"Pass@123", "", "", "Please enter new password !"},
                {"Pass@123", "New@1234", "", "Please enter new password !"},
                {"Pass@123", "New@1234", "New@1235", "Confirm Password should be same as New Password !"},
                {"Pass@123", "New @1234", "New @1234", "New Password cannot contain blank spaces !"},
                {"Pass@123", "Ab@12", "Ab@12", "New Password cannot be less than 6 characters !"},
                {"Pass@123", "Abcdef@123456", "Abcdef@123456", "New Password cannot be greater than 12 characters !"}};
        for (String[] c : cases) {
            d.type(R.id.et1, c[0]);
            d.type(R.id.et2, c[1]);
            d.type(R.id.et3, c[2]);
            d.click(R.id.submitCP);
            ok(c[3]);
        }
        // No omne/Changepwd call may appear in the log, so every case was refused on the device
        // before any request.
        assertFalse(StandIn.store().log.contains("omne/Changepwd"));
        assertEquals("Pass@123", StandIn.store().user("RS1001").pwd);
    }

    @Test
    public void myProfileShowsTheBackOfficeRecord() throws Exception {
        settings();
        d.click(R.id.tvProfile);
        d.reachFragment(FragMyProfile.class);
        assertTrue(d.screen(), d.until(() -> d.screen().contains("Name | Ravi Sharma | Client ID | RS1001 | Address | 14 Palm Grove")
                && d.screen().contains("PAN | ABCDE1234F")));
        d.savePng("profile");
        // One expected text per later pager page: page i + 1 must show pages[i], and the last
        // checks only the label because the login time varies.
        String[] pages = {"Concern person | Sunil Mehta", "Bank | HDFC BANK LTD | Account no. | 50100234567812 | IFSC | HDFC0000060",
                "Segments | NSE CASH | NSE CASH-Active", "DP account no. | 1208160012345678 | POA status | Yes", "Last login | "};
        for (int i = 0; i < pages.length; i++) {
            ResearchTest.page(d, R.id.pagerProfile, i + 1);
            // Copied into an effectively final local so the lambda below can capture it.
            String shown = pages[i];
            assertTrue(d.screen(), d.until(() -> d.screen().contains(shown)));
        }
    }

    /** FragSetting's profile row: Profile from the trading API. */
    @Test
    public void accountProfileFromTheTradingApi() {
        olderSettings();
        d.click(R.id.llMyPrfS);
        d.reachFragment(FragProfile.class);
        // Login time is matched by its label only, since its value changes per run.
        assertTrue(d.screen(), d.until(() -> d.screen().contains("Login ID | RS1001 | Account ID | RS1001 | Login time | ")
                && d.screen().contains("Account name | Ravi Sharma | Broker | RSBROKING")));
    }

    /** FragSetting's app-language row offers the other language and keeps the choice. */
    @Test
    public void settingLanguageRowOffersHindiAndKeepsIt() {
        olderSettings();
        d.click(R.id.llAppLang);
        assertTrue(d.screen(), d.until(() -> d.screen().contains("|| Change to Hindi | OK")));
        d.press(DialogInterface.BUTTON_POSITIVE);
        // OK stores "hi", read back with StatVar.config passed as both arguments.
        assertEquals("hi", StatMethod.getStrPref(d.app, StatVar.config, StatVar.config));
    }

    @Test
    public void dataSaverSwitchIsSavedAndWarnsWhenOff() throws Exception {
        settings();
        d.savePng("settings");
        d.click(R.id.switchS);
        // The switch saves "false" at once, before the warning alert is closed.
        assertEquals("false", StatMethod.getStrPref(d.app, StatVar.saveData, StatVar.saveData));
        ok(d.app.getString(R.string.warning));
        d.click(R.id.switchS);
        assertEquals("true", StatMethod.getStrPref(d.app, StatVar.saveData, StatVar.saveData));
        // Turning it back on saves "true" and shows no dialog at all.
        assertNull(d.dialog());
    }

    @Test
    public void preferencesKeepTheDefaultProducts() {
        settings();
        d.click(R.id.tvPrefS);
        d.reachFragment(FragPreferences.class);
        // Before any change the screen shows the defaults, CNC for equity and NRML for F&O.
        assertTrue(d.screen(), d.screen().contains("Equity | CNC | F&O | NRML | Save"));
        // Position 1 of the equity spinner is saved as MIS, as the asserts below show; F&O is left
        // untouched.
        LedgerTest.select(d, R.id.spProdEqP, 1);
        d.click(R.id.btnSaveP);
        assertEquals("Preferences saved successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals("MIS", StatMethod.getStrPref(d.app, StatVar.prodEq, StatVar.prodEq));
        assertEquals("NRML", StatMethod.getStrPref(d.app, StatVar.prodFno, StatVar.prodFno));
        // Leaving and reopening checks that the screen reads the saved choice back rather than its
        // defaults.
        MainTest.back(d);
        d.click(R.id.tvPrefS);
        d.reachFragment(FragPreferences.class);
        assertTrue(d.screen(), d.screen().contains("Equity | MIS | F&O | NRML | Save"));
    }

    @Test
    public void linksAndRateUsOpenInsideTheApp() {
        settings();
        d.click(R.id.linksS);
        d.reachFragment(FragLinks.class);
        d.click(R.id.nseL);
        d.reachFragment(FragLinksWebView.class);
        assertEquals("NSE", MainTest.text(d.top, R.id.tvTitleMH));
        // The NSE link loads through Url.local, while the rate-us page below loads the Play Store
        // URL unchanged.
        assertEquals(Url.local(d.app.getString(R.string.nseUrl)), url(R.id.linksWebViewLBW));
        // Two backs: from the web view to FragLinks, then to FragSettings where the rate-us row
        // lives.
        MainTest.back(d);
        MainTest.back(d);
        d.click(R.id.tvRateUsS);
        d.reachFragment(FragLinksWebView.class);
        assertEquals("Google Play Store", MainTest.text(d.top, R.id.tvTitleMH));
        assertEquals(d.app.getString(R.string.playStoreUrl), url(R.id.linksWebViewLBW));
    }

    @Test
    public void helpDialsTheDeskAndMails() {
        d = LedgerTest.client();
        MainTest.drawer(d, "More", null);
        d.click(R.id.llcontact);
        d.reachFragment(FragHelp.class);
        d.click(R.id.tvno1);
        // d.started holds the last Intent the app started; each tap replaces it, so each is
        // checked right after its click.
        assertEquals(Intent.ACTION_DIAL, d.started.getAction());
        assertEquals("tel:1800 000 0001", d.started.getDataString());
        d.click(R.id.tvComplainMail);
        assertEquals(Intent.ACTION_SENDTO, d.started.getAction());
        assertTrue(d.started.getDataString(), d.started.getDataString().startsWith("mailto:grievance@"));
    }

    @Test
    public void basketOpensWithTheBrokerToken() {
        d = LedgerTest.client();
        d.click(R.id.rlOrdersMM);
        d.reachFragment(FragBasketWebView.class);
        assertTrue(d.until(() -> url(R.id.linksWebViewLBW) != null));
        // Url.basketUrl's dots are escaped to match literally; the broker token must be at least
        // 40 word or percent characters, which allows URL-encoded bytes.
        assertTrue(url(R.id.linksWebViewLBW), url(R.id.linksWebViewLBW).matches(Url.basketUrl.replace(".", "\\.")
                + "\\?brokerToken=[\\w%]{40,}&clientCode=RS1001"));
    }
}
