/*
 * Robolectric tests that drive the back-office report form as client RS1001, each against a server
 * started before the test and stopped after it. ledger() opens the form from the drawer, works out
 * the current financial year (April to March), and sets the fields from and to to the period the
 * reports should cover, based on the Bill entries the back office holds. The tests then view
 * transactions, open the holding reports, or press E-mail Report. Each emailed request is checked
 * by reading the newest request the back office received and comparing its fields with dates
 * formatted by SENT. Tests that read from or to must call ledger() first, because that is where
 * both are assigned.
 */
package rs.webrest.com.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import rs.webrest.ar.R;
import rs.webrest.com.Device;
import rs.webrest.com.global.StatMethod;
import standin.BackOffice;
import standin.StandIn;

/** Back-office reports: FragLedger (drawer Trading > Ledger) and what it opens: FragLedgerReport, LedgerScripWise, LedgerAccScrip. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LedgerTest {

    /**
     * Dates as the form and the report display them. The locale is fixed to English so the month
     * abbreviations match the screen whatever the default locale is; the Hindi test swaps it with
     * withLocale.
     */
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
    /**
     * The day-month-year form that the back-office requests carry in fromdate and todate.
     */
    static final DateTimeFormatter SENT = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.ENGLISH);

    /**
     * The period expected in the reports. Both stay null until ledger() assigns them.
     */
    private LocalDate from, to;

    @Before
    public void server() {
        // A fresh server for each test, so requests and logins from one test do not carry over
        // into the next.
        Device.startServer();
    }

    @After
    public void stop() {
        Device.stopServer();
    }

    /** RS1001 logged in (the dashboard's one-time guide seen before), on Main. */
    static Device client() {
        Device d = new Device();
        // Saved before logging in, so the dashboard's guide does not open on top of Main and hide
        // the drawer.
        StatMethod.savePrefs(d.app, "rs.webrest.ar", "dash", "true");
        d.loginClient("RS1001", "Pass@123", "ABCDE1234F");
        return d;
    }

    /** The ledger form, filled once the back office handed out a token; the financial year chosen. */
    private Device ledger() {
        Device d = client();
        MainTest.drawer(d, "Trading", "Ledger");
        d.reachFragment(FragLedger.class);
        LocalDate today = LocalDate.now();
        // The financial year starts in April: months 4 to 12 belong to the year that starts in
        // this calendar year, and January to March to the year before. For example, month 2 of
        // year Y gives fy = Y-1, and month 7 gives fy = Y.
        int fy = today.getMonthValue() > 3 ? today.getYear() : today.getYear() - 1;
        // The form is only filled once its token arrives, so the test polls until it shows the
        // year span, the year's first day and today.
        assertTrue(d.screen(), d.until(() -> d.screen().contains(fy + "-" + (fy + 1) + " | Select | 01 Apr " + fy
                + " | " + today.format(SHOWN) + " | View Transactions | E-mail Report")));
        // Early in a financial year nothing was traded in it yet: the report then looks at the year before.
        boolean lastYear = entries().stream().noneMatch(e -> e.voucher.equals("Bill") && !e.date.isBefore(LocalDate.of(fy, 4, 1)));
        // For last year the period is the whole previous financial year, ending March 31 of fy;
        // otherwise it runs from April 1 of fy to today.
        from = LocalDate.of(lastYear ? fy - 1 : fy, 4, 1);
        to = lastYear ? LocalDate.of(fy, 3, 31) : today;
        if (lastYear)
            select(d, R.id.spFinancialYr, 1);
        return d;
    }

    static void select(Device d, int spinner, int position) {
        ((Spinner) d.top.findViewById(spinner)).setSelection(position);
        // MainTest.frames runs after the selection, so callers act on the screen as it stands once
        // the spinner has been changed.
        MainTest.frames(d);
    }

    private List<BackOffice.Entry> entries() {
        // RS1001's entries in the order the back office keeps them. The first match and last match
        // taken below depend on that order.
        return StandIn.marketData().backOffice.entries("RS1001");
    }

    private JsonObject lastRequest() {
        List<JsonObject> r = StandIn.marketData().backOffice.requests;
        // The newest request. This throws if none has been received yet, so call it only after a
        // send has been confirmed.
        return r.get(r.size() - 1);
    }

    @Test
    public void viewTransactionsListsTheYearsFirstEntries() throws Exception {
        Device d = ledger();
        // get() fails the test if the chosen period has no entry.
        BackOffice.Entry first = entries().stream().filter(e -> !e.date.isBefore(from) && !e.date.isAfter(to)).findFirst().get();
        d.click(R.id.btnTransactL);
        d.reachFragment(FragLedgerReport.class);
        // The report row shows the entry's date in SHOWN form next to its voucher type, and the
        // narration appears elsewhere on the screen.
        assertTrue(d.screen(), d.until(() -> d.screen().contains(first.date.format(SHOWN) + " | " + first.voucher)
                && d.screen().contains(first.narration)));
        d.savePng("ledger-report");
    }

    @Test
    public void emailLedgerQueuesTheYearsLedger() {
        Device d = ledger();
        d.click(R.id.btnEmailR);
        assertTrue(d.screen(), d.until(() -> d.screen().contains("|| Request received")));
        JsonObject r = lastRequest();
        // The fields are joined with "|" into one string, so a single assertion reports every
        // mismatch at once. The ledger is requested for the exchange ALL.
        assertEquals("LEDGER|ALL|RS1001|" + from.format(SENT) + "|" + to.format(SENT), r.get("requesttype").getAsString() + "|"
                + r.get("exchange").getAsString() + "|" + r.get("clientcode").getAsString() + "|"
                + r.get("fromdate").getAsString() + "|" + r.get("todate").getAsString());
    }

    /** On a phone set to Hindi the form shows the months in Hindi, and the report still asks for its dates. */
    @Test
    public void emailLedgerOnAPhoneInHindi() {
        Locale locale = Locale.getDefault();
        // The default is replaced here and restored in finally, so later tests in the same JVM do
        // not inherit the Hindi locale.
        Locale.setDefault(new Locale("hi", "IN"));
        try {
            Device d = client();
            MainTest.drawer(d, "Trading", "Ledger");
            d.reachFragment(FragLedger.class);
            LocalDate today = LocalDate.now();
            int fy = today.getMonthValue() > 3 ? today.getYear() : today.getYear() - 1;
            // Only today's date is compared here, formatted with the Hindi month name the form
            // uses.
            String shown = today.format(SHOWN.withLocale(Locale.getDefault()));
            assertTrue(d.screen(), d.until(() -> d.screen().contains(" | " + shown + " | View Transactions")));
            d.click(R.id.btnEmailR);
            assertTrue(d.screen(), d.until(() -> d.screen().contains("|| Request received")));
            JsonObject r = lastRequest();
            // The request dates still use the numeric SENT form, so changing the phone's language
            // does not change what is sent.
            assertEquals("LEDGER|01-04-" + fy + "|" + today.format(SENT), r.get("requesttype").getAsString() + "|"
                    + r.get("fromdate").getAsString() + "|" + r.get("todate").getAsString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** Contract note (one trade date, checked first), STT certificate and P&L each ask for their own report. */
    @Test
    public void otherReportsAreCheckedThenQueuedByType() {
        Device d = ledger();
        // Report type 1 is the contract note. It uses a single trade date, so the from-date field
        // and View Transactions are hidden.
        select(d, R.id.spReportType, 1);
        assertFalse(d.top.findViewById(R.id.tvFromDateL).isShown());
        assertFalse(d.top.findViewById(R.id.btnTransactL).isShown());
        LocalDate noTrade = to;
        // Steps back one day at a time from the end of the period until it reaches a day with no
        // Bill. Picking that day should make the app refuse the request.
        while (billOn(noTrade))
            noTrade = noTrade.minusDays(1);
        pickTradeDate(d, noTrade);
        d.click(R.id.btnEmailR);
        String none = "No trades on " + noTrade.format(SENT);
        // The refusal names the day in the SENT form, and the dialog is dismissed so the next pick
        // can start.
        assertTrue(d.screen(), d.until(() -> d.screen().contains(none)));
        d.dialog().dismiss();

        // reduce((a, b) -> b) keeps the last Bill inside the period in entry order; get() fails
        // the test if there is none.
        LocalDate traded = entries().stream().filter(e -> e.voucher.equals("Bill") && !e.date.isBefore(from)
                && !e.date.isAfter(to)).reduce((a, b) -> b).get().date;
        pickTradeDate(d, traded);
        assertEquals(traded.format(SHOWN), MainTest.text(d.top, R.id.tvToDateL));
        // For a contract note, the trade date is sent as both the from date and the to date.
        emailed(d, "COMMON CONTRACT", traded, traded);

        // The period runs to the date last picked.
        select(d, R.id.spReportType, 2);
        // Once the report type changes, the period runs from the year's start to the trade date
        // picked last, not to the field to.
        emailed(d, "STT CERTIFICATE", from, traded);
        select(d, R.id.spReportType, 3);
        emailed(d, "PNL", from, traded);
        // The last request, the P&L one, is sent for NSECAPITAL rather than ALL.
        assertEquals("NSECAPITAL", lastRequest().get("exchange").getAsString());
    }

    private boolean billOn(LocalDate day) {
        // True when any Bill entry is dated exactly on the given day.
        return entries().stream().anyMatch(e -> e.voucher.equals("Bill") && e.date.equals(day));
    }

    private static void pickTradeDate(Device d, LocalDate day) {
        d.click(R.id.tvToDateL);
        DatePickerDialog picker = (DatePickerDialog) d.dialog();
        // DatePickerDialog counts months from zero, hence the minus one.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the app ten rounds to write the chosen date into the field before it is read or
        // sent.
        d.pump(10);
    }

    private void emailed(Device d, String type, LocalDate from, LocalDate to) {
        // The count is taken before the click. Waiting for it to grow ensures the check reads a
        // new request, not an earlier one that also showed "Request received".
        int before = StandIn.marketData().backOffice.requests.size();
        d.click(R.id.btnEmailR);
        assertTrue(d.screen(), d.until(() -> StandIn.marketData().backOffice.requests.size() > before
                && d.screen().contains("|| Request received")));
        JsonObject r = lastRequest();
        assertEquals(type + "|" + from.format(SENT) + "|" + to.format(SENT), r.get("requesttype").getAsString() + "|"
                + r.get("fromdate").getAsString() + "|" + r.get("todate").getAsString());
        // Closes the confirmation so the next spinner change or click reaches the form.
        d.dialog().dismiss();
    }

    @Test
    public void securityHoldingScripWise() {
        Device d = ledger();
        // Report type 4 is the security holding report. Without a holding type chosen, the app
        // refuses with a prompt instead of opening a report.
        select(d, R.id.spReportType, 4);
        d.click(R.id.btnTransactL);
        assertTrue(d.screen(), d.screen().contains("|| Kindly select Holding Type"));
        d.dialog().dismiss();
        // Holding type 2 opens the scrip-wise list, which shows DP and collateral rows together.
        select(d, R.id.spHoldingType, 2);
        d.click(R.id.btnTransactL);
        d.reach(LedgerScripWise.class);
        assertTrue(d.screen(), d.until(() -> d.screen().contains("DP | RELIANCE | 30 |")
                && d.screen().contains("COLLATERAL | WIPRO | 150 |")));
    }

    @Test
    public void securityHoldingAccountWiseByAccount() {
        Device d = ledger();
        select(d, R.id.spReportType, 4);
        // Holding type 1 opens the account-wise screen, with one section per account.
        select(d, R.id.spHoldingType, 1);
        d.click(R.id.btnTransactL);
        d.reach(LedgerAccScrip.class);
        // The Pool section is empty, while the DP section lists RELIANCE with 30.
        assertTrue(d.screen(), d.until(() -> d.screen().contains("Pool | Symbol | Quantity | Value | Looks like there's no data | Collateral")
                && d.screen().contains("DP | Symbol | Quantity | Value | RELIANCE | 30 |")));
        // Tapping the DP icon collapses that section to GONE, and INFY is then absent from the
        // visible screen.
        d.click(R.id.ivDP);
        assertEquals(View.GONE, d.top.findViewById(R.id.llDP).getVisibility());
        assertFalse(d.screen(), d.screen().contains("INFY"));
    }
}
