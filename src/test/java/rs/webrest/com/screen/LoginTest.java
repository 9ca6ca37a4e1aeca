package rs.webrest.com.screen;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.webrest.com.Device;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void server() {
        Device.startServer();
    }

    @After
    public void stop() {
        Device.stopServer();
    }

    @Test
    public void clientLogsInToMain() throws Exception {
        Device d = new Device();
        d.loginClient("RS1001", "Pass@123", "ABCDE1234F");
        assertTrue(d.screen(), d.until(() -> d.screen().contains("Dashboard")));
    }
}
