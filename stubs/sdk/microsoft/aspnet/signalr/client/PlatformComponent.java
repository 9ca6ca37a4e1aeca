package microsoft.aspnet.signalr.client;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the old SignalR Java client's platform hook (microsoft.aspnet.signalr.client),
 * which no registry serves: opens the HTTP connections the client makes (see Platform).
 */
public interface PlatformComponent {
    HttpURLConnection createConnection(URL url) throws IOException;
}
