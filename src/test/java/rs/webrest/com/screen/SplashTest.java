package rs.webrest.com.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import rs.webrest.ar.R;
import rs.webrest.com.Device;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;
import standin.StandIn;

/** The start, the version check with its update dialog, and the masters it saves. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SplashTest {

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

    @Test
    public void startReachesLoginWithTheMastersSaved() {
        d.start();
        d.reach(Login_New1.class);
        assertTrue(StandIn.store().log.toString(), StandIn.store().log.toString().contains(" 130"));
        // NIFTY 50, NIFTY BANK and SENSEX of the index master, prepended in that order, then "50"
        assertEquals("51,25,13,50", StatMethod.getStrPref(d.app, StatVar.iArray_Pref, StatVar.iArray_Pref));
        assertEquals(45, ((MyApplication) d.app).getsList().size()); // types S and I of 49
        assertTrue(((MyApplication) d.app).getMaster().getExchID("NSE") > 0);
    }

    @Test
    public void mandatoryUpdateOffersNowOnly() throws Exception {
        StandIn.store().release("1.5.0.0", "Mandatory fixes", appVersion(), true);
        d.start();
        assertTrue(d.screen(), d.until(() -> d.dialog() != null && d.screen().contains("NOW")));
        d.pump(500);
        d.savePng("splash-update-mandatory");
        String shown = d.screen();
        assertTrue(shown, shown.startsWith("Splash") && shown.contains("1.5.0.0") && shown.contains("Mandatory fixes"));
        assertFalse(shown, shown.contains("LATER"));
    }

    @Test
    public void optionalUpdateLaterGoesStraightToLoginTheSameDay() throws Exception {
        StandIn.store().release("1.5.0.0", "Optional polish", appVersion(), false);
        d.start();
        assertTrue(d.screen(), d.until(() -> d.dialog() != null && d.screen().contains("LATER")));
        d.pump(500);
        d.savePng("splash-update-optional");
        assertTrue(d.screen(), d.screen().contains("NOW"));
        d.press(DialogInterface.BUTTON_NEGATIVE);
        d.reach(Login_New1.class);

        // the next start on the same day: the optional update is not offered again
        d.start();
        d.reach(Login_New1.class);
        assertEquals(null, d.dialog());

        // a deferral does not hold back an update made mandatory since
        StandIn.store().release("1.5.0.1", "Security fix", appVersion(), true);
        d.start();
        assertTrue(d.screen(), d.until(() -> d.dialog() != null && d.screen().contains("1.5.0.1")));
        assertFalse(d.screen(), d.screen().contains("LATER"));
    }

    /** The version the app sends: R.string.ana_version_ar. */
    private String appVersion() {
        return d.app.getString(R.string.ana_version_ar);
    }
}
