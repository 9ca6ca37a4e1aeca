package rs.webrest.com.screen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

import java.util.regex.Pattern;

import rs.webrest.ar.R;
import rs.webrest.com.Device;

/**
 * The search tab (FragSearchSymbolNew): results by segment, and adding a result to a watchlist; and
 * the side menu's Scrip Search (FragSearchSymbol).
 */
public class SearchTest extends Books {

    /** Logs RS1001 in and opens the search tab. */
    private void search() {
        login();
        d.click(R.id.rlSearchMM);
        d.reachFragment(FragSearchSymbolNew.class);
    }

    private void type(String text) {
        AutoCompleteTextView box = d.top.findViewById(R.id.actvSS);
        box.requestFocus();
        box.setText(text);
    }

    /** The text of the page the search pager shows. */
    private String page() {
        ViewPager pager = d.top.findViewById(R.id.viewPagerSearch);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            if (p.getLeft() == pager.getScrollX())
                return Device.text(p);
        }
        return "";
    }

    @Test
    public void searchAddsAScripToAWatchlist() throws Exception {
        search();
        type("WIPRO");
        see("WIPRO | WIPRO LTD | NSE");
        d.savePng("search");

        d.click(R.id.llMainLSN); // opens the row's actions
        d.click(R.id.tvAddLSN);
        see("Add to watchlist");
        ((Spinner) d.dialog().findViewById(R.id.spWatchNameDWN)).setSelection(0); // Favourites
        d.press(DialogInterface.BUTTON_POSITIVE);
        see("'WIPRO-EQ' added in 'Favourites' successfully!");
        assertTrue(held("Favourites").contains("WIPRO-EQ"));

        d.press(DialogInterface.BUTTON_POSITIVE);
        d.click(R.id.rlWatchListMM);
        String row = " | NSE | " + ltp(scrip("NSE", "3787"));
        see("SYBEANIDR");
        ListView list = d.top.findViewById(R.id.listViewW);
        list.setSelection(list.getCount() - 1); // the new row is the last
        assertTrue(d.screen(), d.until(() -> d.screen().matches(".*\\| WIPRO(-EQ)?" + Pattern.quote(row) + ".*")));
    }

    /** The side menu's Scrip Search (FragSearchSymbol, Solr query with local params) finds a scrip by name. */
    @Test
    public void drawerScripSearchFindsAScrip() {
        login();
        drawer(4, 0); // Investment Tool, Scrip Search
        d.reachFragment(FragSearchSymbol.class);
        AutoCompleteTextView box = d.top.findViewById(R.id.actvSymbolSS);
        box.requestFocus();
        box.setText("INFY");
        see("SEARCH RESULTS | INFY | INFOSYS LIMITED | NSE");
    }

    /** Results go to the tab of their segment; a term nothing matches says so. */
    @Test
    public void resultsBySegmentAndNoMatch() {
        search();
        type("RELIANCE");
        assertTrue(d.screen(), d.until(() -> page().contains("RELIANCE INDUSTRIES LTD") && page().contains("FUT")));
        ViewPager pager = d.top.findViewById(R.id.viewPagerSearch);
        pager.setCurrentItem(1, false); // Equity
        assertTrue(page(), d.until(() -> page().contains("RELIANCE INDUSTRIES LTD | BSE")));
        assertTrue(page(), page().contains("RELIANCE INDUSTRIES LTD | NSE") && !page().contains("FUT"));
        pager.setCurrentItem(2, false); // F&O
        assertTrue(page(), d.until(() -> page().contains("FUT | NSE")));
        assertFalse(page(), page().contains("LTD"));
        pager.setCurrentItem(3, false); // Currency
        assertTrue(page(), d.until(() -> page().equals("RELIANCE not found in Currency! | ")));

        pager.setCurrentItem(0, false);
        type("QQZZ");
        assertTrue(page(), d.until(() -> page().contains("Looks like there's no data")));
    }
}
