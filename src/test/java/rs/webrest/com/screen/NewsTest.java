/*
 * Drives a logged-in client from the side menu to the news screen. It checks that tapping a
 * trending story hands its article URL to a browser intent, and that a section page's Read More
 * opens NewsDetails with the full story. Finally, the news screen is reopened after Settings to
 * confirm its pages fill again. The Device server runs around each test.
 */
package rs.webrest.com.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import rs.webrest.ar.R;
import rs.webrest.com.Device;

/** Market news: FragNewsAll (drawer Markets > News) with its Trending page (FragNews) and section pages (FragNewsSection, NewsDetails). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewsTest {

    @Before
    public void server() {
        Device.startServer();
    }

    @After
    public void stop() {
        Device.stopServer();
    }

    @Test
    public void trendingOpensTheStoryAndSectionsReadMore() throws Exception {
        // A client already logged in, whose top activity is Main; it is kept so the test can
        // return to it after NewsDetails.
        Device d = LedgerTest.client();
        Main main = (Main) d.top;
        MainTest.drawer(d, "Markets", "News");
        d.reachFragment(FragNewsAll.class);
        // Screen text is joined with " | ": the tab titles come first, then the first trending
        // headline.
        assertTrue(d.screen(), d.until(() -> d.screen().contains("Trending | Corporate Results | Corporate Announcements | Economy | "
                + "Benchmarks open flat as banks offset IT weakness")));
        d.savePng("news");
        ResearchTest.row(d.top.findViewById(R.id.lvRNNews), "Benchmarks open flat").performClick();
        // The story opens outside the app, so pumping lets the click run and d.started records the
        // intent instead of a new screen.
        d.pump(10);
        assertEquals(Intent.ACTION_VIEW, d.started.getAction());
        // The article link points at the local test server, which serves the story pages.
        assertTrue(d.started.getDataString(), d.started.getDataString().startsWith("http://127.0.0.1:8765/RNService/api/RN/Article/"));

        // Page 1 is the first section, which the detail text below names as Corporate Results.
        ResearchTest.page(d, R.id.viewPagerNewsAll, 1);
        View story = ResearchTest.row(d.top.findViewById(R.id.viewPagerNewsAll), "TCS Q3 net profit rises 8 per cent");
        story.findViewById(R.id.tvReadMore).performClick();
        d.reach(NewsDetails.class);
        // The date and time are matched by pattern because they are formatted when the story is
        // shown.
        assertTrue(d.screen(), d.screen().matches("NewsDetails: .*TCS Q3 net profit rises 8 per cent \\| Corporate Results \\| "
                + "\\d\\d \\w{3} \\d{4} \\d\\d:\\d\\d \\| Tata Consultancy Services reported .*the operating margin was steady\\. \\| "));
        d.top.finish();
        // The device's top is set back to Main so the drawer helper works on it after NewsDetails
        // closes.
        d.top = main;

        // Opened again after another screen, its pages show again.
        MainTest.drawer(d, "Settings", null);
        d.reachFragment(FragSettings.class);
        MainTest.drawer(d, "Markets", "News");
        d.reachFragment(FragNewsAll.class);
        assertTrue(d.screen(), d.until(() -> d.screen().contains("Benchmarks open flat as banks offset IT weakness")));
    }
}
