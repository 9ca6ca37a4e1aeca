/*
 * Tests the research and notification screens against a local server started before and stopped
 * after each test. Each test logs a client in, opens a screen from the drawer, the bell or a
 * direct fragment transaction, and reads its text. row() finds the list row that holds a given
 * text. page() switches a pager without animation, then lets frames run so the new page is laid
 * out before it is read.
 */
package rs.webrest.com.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import rs.webrest.ar.R;
import rs.webrest.com.Device;

/**
 * Research and notifications: FragResearchReports (Call / Reports tabs; FragReport, MainReportDetails),
 * FragResearch, and FragNotifications from the bell (ReportDetails). FragResearchCallsNew: ResearchCallsTest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ResearchTest {

    @Before
    public void server() {
        // A server per test gives each test the same fresh data.
        Device.startServer();
    }

    @After
    public void stop() {
        Device.stopServer();
    }

    /** The list row (a RecyclerView's child) holding the shown text, as the user sees it on screen. */
    static View row(View root, String text) {
        // Only a visible TextView counts. From it the climb goes up to the view directly under a
        // RecyclerView, so the match must sit inside a RecyclerView item, because the loop has no
        // other stop.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            View v = root;
            while (!(v.getParent() instanceof RecyclerView))
                v = (View) v.getParent();
            return v;
        }
        // The search is depth-first, so the first match in child order is returned.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View r = row(((ViewGroup) root).getChildAt(i), text);
                if (r != null)
                    return r;
            }
        return null;
    }

    static void page(Device d, int pager, int page) {
        ((ViewPager) d.top.findViewById(pager)).setCurrentItem(page, false);
        MainTest.frames(d);
    }

    @Test
    public void researchReportsByCategoryWithDetailAndPdf() throws Exception {
        Device d = LedgerTest.client();
        Main main = (Main) d.top;
        MainTest.drawer(d, "Analytics", "Research Reports");
        d.reachFragment(FragResearchReports.class);
        // Page 1 of the outer pager is the Reports tab, and vpReport's own first page lists
        // morning reports, not commodity ones.
        page(d, R.id.vpResearchReport, 1);
        View reports = d.top.findViewById(R.id.vpReport);
        assertTrue(d.screen(), d.until(() -> Device.text(reports).contains("Morning Market Outlook")));
        assertFalse(Device.text(reports).contains("Crude Oil"));
        d.savePng("research-reports");

        // The row is found once and kept, because its views stay valid until the screen changes.
        View q3 = row(reports, "Q3 Results Preview");
        q3.findViewById(R.id.llDownloadpdf).performClick();
        // pump lets the click's handler run before d.started is read.
        d.pump(10);
        assertEquals(Intent.ACTION_VIEW, d.started.getAction());
        // The PDF opens in a viewer through ACTION_VIEW on the local server's file path, with a
        // numeric report id.
        assertTrue(d.started.getDataString(), d.started.getDataString().matches("http://127.0.0.1:8765/noti/ResearchReport/File/\\d+\\.pdf"));
        // Only reports that have a detail show Read Detail; Morning Market Outlook has its link
        // hidden.
        assertFalse(row(reports, "Morning Market Outlook").findViewById(R.id.llReadDetail).isShown());
        q3.findViewById(R.id.llReadDetail).performClick();
        d.reach(MainReportDetails.class);
        assertTrue(d.screen(), d.screen().contains("Q3 Results Preview: IT Services | ") && d.screen().endsWith("steady order book. | "));
        d.savePng("research-report-detail");
        // The detail activity is finished and d.top put back to Main, so later lookups reach
        // Main's views.
        d.top.finish();
        d.top = main;

        // Page 2 of vpReport is the commodity category: Crude Oil shows there, and the morning
        // report does not.
        page(d, R.id.vpReport, 2);
        assertTrue(d.screen(), Device.text(reports).contains("Crude Oil and Bullion Weekly"));
        assertFalse(Device.text(reports).contains("Morning Market Outlook"));
    }

    /** FragResearch: nothing in the app opens it (FragNotifications took its place); here it is put in Main's frame. */
    @Test
    public void researchMessagesFromTheTradingApi() {
        Device d = LedgerTest.client();
        ((Main) d.top).getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, new FragResearch())
                .addToBackStack(null).commit();
        assertTrue(d.screen(), d.until(() -> d.screen().contains("BUY ICICIBANK (Momentum): BTST")));
    }

    @Test
    public void bellShowsTransactionalAndWhatsNewNotices() {
        Device d = LedgerTest.client();
        d.click(R.id.ivnotify);
        d.reachFragment(FragNotifications.class);
        assertTrue(d.screen(), d.until(() -> d.screen().contains("Rs 15,000.00 has been credited to your trading account")));
        // The holiday notice belongs to What's New, not to the transactional tab opened first.
        assertFalse(d.screen().contains("trading holiday"));

        page(d, R.id.vpNotification, 1);
        View whatsNew = d.top.findViewById(R.id.vsWhatsnew);
        assertTrue(d.screen(), Device.text(whatsNew).contains("Markets will remain closed on account of a trading holiday"));
        assertFalse(Device.text(whatsNew).contains("credited"));
        View margin = row(whatsNew, "Margin rules");
        // A long notice is cut short with Read More; tapping its header opens the full text in
        // ReportDetails.
        assertTrue(Device.text(margin), Device.text(margin).endsWith("... Read More | "));
        margin.findViewById(R.id.tvHeader).performClick();
        d.reach(ReportDetails.class);
        assertTrue(d.screen(), d.screen().endsWith("as per the exchange circular. | "));
    }
}
