/*
 * Robolectric tests of Login_New1, each with a fresh server and Device. They cover client login,
 * form rules, a forced password change, guest sign-up by OTP with the server's various guest
 * replies, the account links, and session expiry. Each test drives the screens through Device and
 * then checks the user, guest and device records the server keeps, the app's preferences, and the
 * static product map that login fills.
 */
package rs.webrest.com.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import java.security.PublicKey;
import java.security.interfaces.RSAKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import rs.webrest.ar.R;
import rs.webrest.com.Device;
import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;
import standin.StandIn;
import standin.Store;

/** Login_New1: client login, forced password change, guest login, links, session expiry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginTest {

    /**
     * Recreated before each test, so activities and dialogs from one test do not leak into the
     * next.
     */
    private Device d;

    @Before
    public void server() {
        Device.startServer();
        d = new Device();
    }

    @After
    public void stop() {
        Device.stopServer();
    }

    /** Shows the dialog's message (failing if none), then taps its OK. */
    private void expectDialog(String text) {
        assertTrue(d.screen(), d.until(() -> d.dialog() != null && d.screen().contains(text)));
        d.press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void clientLogsInToMain() throws Exception {
        StatVar.productmap.clear(); // static: an earlier test may have filled it
        // loginClient performs the whole sign-in, so the only thing checked here is where it ends
        // up.
        d.loginClient("RS1001", "Pass@123", "ABCDE1234F");
        assertTrue(d.screen(), d.until(() -> d.screen().contains("Dashboard")));
        // The server side also holds an open session for RS1001.
        assertTrue(StandIn.store().isLoggedIn("RS1001"));
        // the products of DefaultLogin's exchDeatil, by the keys the order screens read
        assertEquals("[CNC, MIS, CO, BO, MTF]", String.valueOf(StatVar.productmap.get("NSEE")));
        assertEquals("[NRML, MIS]", String.valueOf(StatVar.productmap.get("MCXM")));
        // the app's own key pair of the key exchange
        PublicKey own = new RSACrypto().getPublicKeyFromPemData(StatMethod.getStrPref(d.app, "publicKey2", "publicKey2"));
        // The app's public key is read back from preferences and parsed from PEM form; its RSA
        // modulus has 2048 bits.
        assertEquals(2048, ((RSAKey) own).getModulus().bitLength());
    }

    @Test
    public void loginFormRulesAndWrongPassword() throws Exception {
        d.start();
        d.reach(Login_New1.class);
        d.pump(500);
        d.savePng("login-client");
        d.click(R.id.btnValidateL);
        expectDialog("Please enter userID !");
        d.type(R.id.etLoginIDL, "rs1001");
        // The ID field upper-cases what is typed.
        assertEquals("RS1001", ((EditText) d.top.findViewById(R.id.etLoginIDL)).getText().toString());
        d.click(R.id.btnValidateL);
        expectDialog("Please enter password !");
        d.type(R.id.etPwdL, "Wrong@1");
        d.click(R.id.btnValidateL);
        expectDialog("Please enter PAN or DOB !");

        // PAN/DOB: capitals, at most 10 characters; a typed date gets its slashes
        EditText pan = d.top.findViewById(R.id.etDobPanL);
        // Typed one character at a time so the field's input rules run on each keystroke. The
        // eleventh character, z, is dropped by the 10-character limit.
        for (char c : "abcde1234fz".toCharArray())
            pan.append(String.valueOf(c));
        assertEquals("ABCDE1234F", pan.getText().toString());
        pan.setText("");
        for (char c : "15081985".toCharArray())
            pan.append(String.valueOf(c));
        // Eight digits become day/month/year, with the slashes added as they are typed.
        assertEquals("15/08/1985", pan.getText().toString());

        d.click(R.id.btnValidateL);
        expectDialog("Invalid password for login");
        // The wrong password did reach the server, which counted one failed login for RS1001.
        assertTrue(StandIn.store().log.contains("omne/quickLogin"));
        assertEquals(1, StandIn.store().user("RS1001").failedLogins);
    }

    @Test
    public void forcedPasswordChangeWithItsPolicy() throws Exception {
        d.start();
        d.reach(Login_New1.class);
        d.type(R.id.etLoginIDL, "RS1002");
        d.type(R.id.etPwdL, "Trade#456");
        d.type(R.id.etDobPanL, "PQRST6789K");
        d.click(R.id.btnValidateL);
        // A login reply asking for a new password opens Login_Help in its change mode instead of
        // Main.
        Login_Help help = d.reach(Login_Help.class);
        assertTrue(d.screen(), d.screen().contains("Change Password"));

        d.click(R.id.tvPolicyLH); // the password policy, and back
        // Back on the policy screen finishes it, so d.top is pointed at the help screen again.
        d.reach(ChangePwdGuide.class).findViewById(R.id.ivBackCPG).performClick();
        assertTrue(d.top.isFinishing());
        d.top = help;

        d.type(R.id.etOneLH, "Trade#456");
        d.type(R.id.etTwoLH, "Fresh#789");
        d.type(R.id.etThreeLH, "Fresh#789");
        d.click(R.id.btnSubmitLH);
        expectDialog("Password changed successfully");
        assertTrue(help.isFinishing()); // back to the login screen
        Store.User u = StandIn.store().user("RS1002");
        // The server stores the new password and clears its reset flag to "N".
        assertEquals("Fresh#789", u.pwd);
        assertEquals("N", u.passwordReset);
    }

    @Test
    public void guestRegistersByOtpAndIsLetInNextTime() throws Exception {
        d.start();
        d.reach(Login_New1.class);
        d.click(R.id.llGuestL);
        d.pump(500);
        d.savePng("login-guest");
        d.type(R.id.etNumberLN, "9123456780");
        d.click(R.id.btnGenerateOTPLN);
        assertTrue(d.screen(), d.until(() -> d.screen().contains("Validate OTP")));
        // The OTP the server issued for this number is read from its records and typed in.
        d.type(R.id.etEnterOTPLN, StandIn.store().lastOtp("9123456780"));
        d.click(R.id.btnGenerateOTPLN);
        expectDialog("Thank you for registering");
        d.reach(Main.class);
        d.reachFragment(FragMarkets.class); // a guest's start screen

        // next start: the stored guest goes in without an OTP (608 answers STAR)
        d.start();
        d.reach(Login_New1.class);
        d.click(R.id.llGuestL);
        d.reach(Main.class);
        // The guest's record is marked registered.
        assertTrue(StandIn.store().guestsByMobile.get("9123456780").registered);
    }

    @Test
    public void guestNumberOtpAndRegistrationReplies() throws Exception {
        d.start();
        d.reach(Login_New1.class);
        d.click(R.id.llGuestL);
        d.type(R.id.etNumberLN, "91234");
        d.click(R.id.btnGenerateOTPLN);
        expectDialog("Please enter a valid number!");

        d.type(R.id.etNumberLN, "9123456780"); // a wrong OTP: the server answers "1"
        d.click(R.id.btnGenerateOTPLN);
        assertTrue(d.screen(), d.until(() -> d.screen().contains("Validate OTP")));
        String otp = StandIn.store().lastOtp("9123456780");
        // Chooses an OTP that cannot equal the one issued, so the server's refusal is certain.
        d.type(R.id.etEnterOTPLN, otp.equals("111111") ? "222222" : "111111");
        d.click(R.id.btnGenerateOTPLN);
        expectDialog("invalid OTP");
        // A refused OTP keeps the user on the login screen.
        assertTrue(d.top instanceof Login_New1);

        // a registered guest whose subscription ran out: STEX
        Store.Guest g = StandIn.store().guestsByMobile.get("9876543210");
        // An expiry date in the past.
        g.validTill = "01/01/2020";
        d.start();
        d.reach(Login_New1.class);
        d.click(R.id.llGuestL);
        d.type(R.id.etNumberLN, "9876543210");
        d.click(R.id.btnGenerateOTPLN);
        assertTrue(d.screen(), d.until(() -> d.screen().contains("Your subscription has expired!")));
        d.press(DialogInterface.BUTTON_POSITIVE);

        // the same guest, valid, already on five other devices: STDO, sent again with OVERRIDE_REG, then STAR
        g.validTill = "31/12/2099";
        g.imei = "other-phone";
        // Five more devices are registered for the guest, on top of the other-phone record.
        for (int i = 0; i < 5; i++)
            StandIn.store().addDevice(g.loginId, "phone-" + i);
        d.click(R.id.llGuestL); // the dialog's "Login" went to the client tab
        d.click(R.id.btnGenerateOTPLN);
        d.reach(Main.class);
        // After the override, this device's identifier is on the guest's device list.
        assertTrue(StandIn.store().devices(g.loginId).contains(g.imei));
    }

    @Test
    public void openAccountEnableOnlineAndPoweredBy() {
        d.start();
        Login_New1 login = d.reach(Login_New1.class);
        d.click(R.id.tvOpenAccount);
        assertTrue(d.screen(), d.reach(OpenAccountEnableOnline.class) != null && d.screen().contains("OPEN AN ACCOUNT"));
        d.top = login;
        d.click(R.id.tvlink);
        assertTrue(d.screen(), d.reach(OpenAccountEnableOnline.class) != null && d.screen().contains("ENABLE ONLINE"));
        d.top = login;
        login.findViewById(R.id.llPoweredLN).performClick();
        // The Powered-by link starts a browser view of the app's rupeeUrl string.
        Intent web = shadowOf(d.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(login.getString(R.string.rupeeUrl), web.getDataString());
    }

    @Test
    public void expiredSessionSendsBackToLogin() throws Exception {
        d.loginClient("RS1001", "Pass@123", "ABCDE1234F");
        d.reachFragment(FragDashboard.class);
        // The sessions end on the server only, so the app finds out with its next request.
        StandIn.store().endSessions("RS1001");
        d.click(R.id.rlWatchListMM);
        assertTrue(d.screen(), d.until(() -> d.screen().contains("Your session has been invalidated! Please login again")));
        d.press(DialogInterface.BUTTON_POSITIVE);
        d.reach(Login_New1.class);
        // Going back to login also resets the stored session flag to "false".
        assertEquals("false", StatMethod.getStrPref(d.app, StatVar.isSession, StatVar.isSession));
    }
}
