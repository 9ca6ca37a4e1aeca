package microsoft.aspnet.signalr.client;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the old SignalR Java client (microsoft.aspnet.signalr.client.Platform), which no
 * registry serves. It holds the loaded PlatformComponent, through which HubConnection and the
 * transport open every HTTP connection; before one is loaded a plain URL.openConnection() is used.
 */
public class Platform {
    private static volatile PlatformComponent component;

    public static void loadPlatformComponent(PlatformComponent platformComponent) {
        component = platformComponent;
    }

    public static HttpURLConnection createConnection(URL url) throws IOException {
        PlatformComponent loaded = component;
        return loaded != null ? loaded.createConnection(url) : (HttpURLConnection) url.openConnection();
    }
}
