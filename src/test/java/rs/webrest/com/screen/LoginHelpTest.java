/*
 * Robolectric tests of Login_Help's three help modes and its change-password mode, each with a
 * fresh server and Device. open() starts the app once per test, keeps the login activity, and
 * reopens help from one of its links. fill() types the three shared fields and submits, and
 * expectDialog() waits for the message and confirms it. Success cases are checked against the user
 * records the server stores. Field-rule cases also check the server's request log, to prove that
 * invalid input is rejected on the phone before anything is sent.
 */
package rs.webrest.com.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import rs.webrest.ar.R;
import rs.webrest.com.Device;
import standin.StandIn;
import standin.Store;

/** Login_Help: forgot password, unblock user, reset 2FA and its field rules; the change-password rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginHelpTest {

    /**
     * Each test gets a new Device from server().
     */
    private Device d;
    /**
     * Kept from the first open() call, so later calls go back to the same login screen instead of
     * starting the app again.
     */
    private Login_New1 login;

    @Before
    public void server() {
        Device.startServer();
        d = new Device();
    }

    @After
    public void stop() {
        Device.stopServer();
    }

    /** Opens Login_Help from the login screen's link. */
    private Login_Help open(int link) {
        if (login == null) {
            d.start();
            login = d.reach(Login_New1.class);
        }
        // The help activity had become top, so d.top is pointed back at the login screen before
        // its link is clicked.
        d.top = login;
        d.click(link);
        return d.reach(Login_Help.class);
    }

    private void fill(String one, String two, String three) {
        d.type(R.id.etOneLH, one);
        d.type(R.id.etTwoLH, two);
        d.type(R.id.etThreeLH, three);
        // The same three fields serve every mode; what each one holds depends on the link that
        // opened the screen.
        d.click(R.id.btnSubmitLH);
    }

    /** Shows the dialog's message (failing if none), then taps its OK. */
    private void expectDialog(String text) {
        // d.screen() is the failure message, so a timeout shows what was on screen instead.
        assertTrue(d.screen(), d.until(() -> d.dialog() != null && d.screen().contains(text)));
        d.press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void forgotPasswordUnblockUserAndReset2fa() throws Exception {
        Store.User ravi = StandIn.store().user("RS1001");
        Login_Help help = open(R.id.tvForgotPwdL);
        // The ID and PAN are typed in lower case and are still accepted.
        fill("rs1001", "abcde1234f", "ravi.sharma@example.com");
        expectDialog("Password reset successfully!");
        // A successful reply closes the help screen, returning to login.
        assertTrue(help.isFinishing());
        assertEquals("Y", ravi.passwordReset);
        // The stored password no longer matches the one the user had.
        assertFalse(ravi.pwd.equals("Pass@123"));

        help = open(R.id.tvUnblockL);
        // RS1003 starts locked, so the unblock has something to undo.
        assertTrue(StandIn.store().user("RS1003").locked);
        fill("RS1003", "LMNOP4321Z", "anil.kapoor@example.com");
        expectDialog("User RS1003 unblocked successfully");
        assertTrue(help.isFinishing());
        assertFalse(StandIn.store().user("RS1003").locked);

        open(R.id.tvResetAuthL);
        fill("RS1001", "ABCDE1234F", "someone@example.com"); // the server's refusal is shown
        // After a refusal the help screen stays open, so the same form is filled again with the
        // matching address.
        expectDialog("Email id does not match our records");
        fill("RS1001", "ABCDE1234F", "ravi.sharma@example.com");
        expectDialog("2FA for RS1001 has been reset");
    }

    @Test
    public void helpFieldsAreCheckedBeforeSending() throws Exception {
        open(R.id.tvForgotPwdL);
        d.pump(500);
        d.savePng("login-help-forgot");
        fill("", "", "");
        expectDialog("Please enter User ID !");
        fill("RS1001", "", "");
        expectDialog("Please enter PAN Number !");
        fill("RS1001", "ABCDE1234F", "");
        expectDialog("Please enter email ID !");
        fill("RS1001", "ABCDE12345", "ravi.sharma@example.com");
        expectDialog("Please enter valid PAN Number !");
        fill("RS1001", "ABCDE1234F", "ravi.sharma@example");
        expectDialog("Please enter valid email ID!");
        // (?s) lets .* span the log's line breaks. No key-exchange or ForgotPassword request means
        // every one of these checks ran on the phone.
        assertFalse(StandIn.store().log.toString(), StandIn.store().log.toString().matches("(?s).*omne/(GetInitialKey|ForgotPassword).*"));
    }

    @Test
    public void newPasswordRules() throws Exception {
        // as Login_New1 opens it after a login whose reply asks for a new password
        d.launch(new Intent(d.app, Login_Help.class).setAction("change").putExtra("userID", "RS1002"));
        fill("", "", "");
        expectDialog("Please enter old password !");
        fill("Trade#456", "", "");
        expectDialog("Please enter new password !");
        fill("Trade#456", "Fresh#789", "");
        expectDialog("Please enter confirm password !");
        fill("Trade#456", "Fresh#789", "Fresh#780");
        expectDialog("Confirm Password should be same as New Password !");
        // The checks run in order: empties, match, spaces, then length. "F#789" has 5 characters
        // and "Fresh#7890123" has 13, one on each side of the 6 to 12 range.
        fill("Trade#456", "Fr 789", "Fr 789");
        expectDialog("New Password cannot contain blank spaces !");
        fill("Trade#456", "F#789", "F#789");
        expectDialog("New Password cannot be less than 6 characters !");
        fill("Trade#456", "Fresh#7890123", "Fresh#7890123");
        expectDialog("New Password cannot be greater than 12 characters !");
        // None of the refused forms reached the password-change endpoint.
        assertFalse(StandIn.store().log.toString(), StandIn.store().log.toString().contains("omne/Changepwd"));
    }
}
