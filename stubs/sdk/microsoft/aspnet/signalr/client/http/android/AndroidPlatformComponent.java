package microsoft.aspnet.signalr.client.http.android;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import microsoft.aspnet.signalr.client.PlatformComponent;

/**
 * Stand-in for the old SignalR Java client's Android component
 * (microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent), which no registry
 * serves. It opens the client's connections with Android's HttpURLConnection, uncached, and names
 * the client in the User-Agent header.
 */
public class AndroidPlatformComponent implements PlatformComponent {

    @Override
    public HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setUseCaches(false);
        connection.setRequestProperty("User-Agent", "hub-client (android)");
        return connection;
    }
}
