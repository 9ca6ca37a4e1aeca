package rs.webrest.com.screen;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

import java.text.DecimalFormat;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import rs.webrest.ar.R;
import standin.Accounts;
import standin.Market;
import standin.StandIn;

/** The portfolio tab (FragPortfolio, from the portfolio host) and a holding's transactions (FragTransaction). */
public class PortfolioTest extends Books {

    @Test
    public void portfolioValuesTheHoldingsAndListsAHoldingsTransactions() throws Exception {
        // Invested is what the holdings cost; their value is at the last price of the listing
        // the portfolio names (BSE where the scrip has a BSE code).
        double invested = 0, value = 0;
        for (boolean mtf : new boolean[]{false, true})
            for (Accounts.Holding h : account().holdingList(mtf)) {
                Market.Scrip s = h.bse != null ? h.bse : h.nse;
                invested += h.dpQty * h.avg;
                value += h.dpQty * s.price.ltp;
            }
        DecimalFormat f = new DecimalFormat("#,##,##,###");
        String equity = "Invested | " + f.format(invested) + " | Current Value | " + f.format(value)
                + " | Overall G/L | " + f.format(value - invested);

        login();
        d.click(R.id.rlPortfolioMM);
        d.reachFragment(FragPortfolio.class);
        see(equity);
        d.savePng("portfolio");

        clickRow("RELIANCE", R.id.llMainClickP);
        clickRow("RELIANCE", R.id.llTransactEq);
        d.reachFragment(FragTransaction.class);
        see("RELIANCE | Transaction Date");
        see("| 40 |");
        assertTrue(StandIn.store().log.toString(), StandIn.store().log.contains("portfolio/ClientTransactions"));
    }

    /** A future's transactions on a device set to Hindi: the scheme name still gives the expiry's month in English. */
    @Test
    public void aFuturesTransactionsOnAHindiDevice() {
        String expiry = scrip("NFO", "35001").expiry.format(DateTimeFormatter.ofPattern("dd-MMM-yy", Locale.ENGLISH));
        login();
        d.click(R.id.rlPortfolioMM);
        d.reachFragment(FragPortfolio.class);
        ResearchTest.page(d, R.id.viewPagerP, 1);
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("hi", "IN"));
        try {
            clickRow("NIFTY", R.id.llMainClickP);
            clickRow("NIFTY", R.id.llTransactDeri);
            d.reachFragment(FragTransaction.class);
            see("NIFTY-" + expiry + " | Transaction Date");
            see("| 25 | 0 | 24150.00 |");
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** The portfolio opened on a device set to Hindi: a future is matched by its expiry and valued at its last price. */
    @Test
    public void aFutureIsValuedOnAHindiDevice() {
        Market.Scrip fut = scrip("NFO", "35001");
        login();
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("hi", "IN"));
        try {
            d.click(R.id.rlPortfolioMM);
            d.reachFragment(FragPortfolio.class);
            ResearchTest.page(d, R.id.viewPagerP, 1);
            see("| 25 | " + ltp(fut) + " |");
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** The side menu's Transactions lists all of the client's equity transactions. */
    @Test
    public void drawerTransactionsListTheEquityTransactions() {
        long equity = account().ledger.stream().filter(t -> t.scrip.seg.equals("E")).count();
        login();
        drawer(2, 4); // Trading, Transactions
        d.reachFragment(FragTransaction.class);
        ListView list = d.top.findViewById(R.id.listView1L);
        assertTrue(d.screen(), d.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == equity));
        see("| 200 |");
    }
}
