package microsoft.aspnet.signalr.client.transport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.Platform;

/**
 * Stand-in for the old SignalR Java client's transport
 * (microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport), which no registry serves.
 * It is the receiving half of a HubConnection (the protocol is at the top of HubConnection): one
 * GET of the connection's event stream, answered as text/event-stream and kept open by the server.
 * Lines "data: TEXT" add TEXT to the current event (several data lines join with "\n"), an empty
 * line ends the event, lines starting with ':' (keep-alives) and other fields are skipped.
 * A blocked read can't be cut from another thread (HttpURLConnection.disconnect() waits for the
 * stream), so close() only marks the transport closed: the reading stops at the next line or when
 * the server ends the stream, which it does on the connection's /disconnect. One transport serves
 * one start of a connection; once closed it cannot be opened again.
 */
public class ServerSentEventsTransport {
    private static final int CONNECT_TIMEOUT_MS = 10000;

    private final Logger logger;
    private HttpURLConnection stream;
    private volatile boolean closed;

    public interface EventHandler {
        void onEvent(String data);
    }

    public ServerSentEventsTransport(Logger logger) {
        this.logger = logger;
    }

    /** Opens the stream and returns once the server has answered 200. */
    public void open(String url) throws IOException {
        if (closed) throw new IOException("transport closed");
        HttpURLConnection connection = Platform.createConnection(new URL(url));
        connection.setRequestMethod("GET");
        connection.setRequestProperty("Accept", "text/event-stream");
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(0); // the stream stays open; it ends when the server closes it
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("event stream answered HTTP " + code);
        }
        stream = connection;
        logger.log("event stream open: " + url, LogLevel.Verbose);
    }

    /**
     * Reads events until the server ends the stream or the transport is closed (returns), or the
     * stream breaks (throws). Runs on the thread that called open().
     */
    public void receive(EventHandler handler) throws IOException {
        if (stream == null) throw new IOException("event stream not open");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(stream.getInputStream(), StandardCharsets.UTF_8))) {
            StringBuilder data = null;
            String line;
            while (!closed && (line = in.readLine()) != null) {
                if (line.isEmpty()) {
                    if (data != null && !closed) handler.onEvent(data.toString());
                    data = null;
                } else if (line.startsWith("data:")) {
                    String part = line.substring(5);
                    if (part.startsWith(" ")) part = part.substring(1);
                    if (data == null) data = new StringBuilder(part);
                    else data.append('\n').append(part);
                } else if (!line.startsWith(":")) {
                    logger.log("event stream field skipped: " + line, LogLevel.Verbose);
                }
            }
            logger.log(closed ? "event stream closed" : "event stream ended by the server", LogLevel.Information);
        } finally {
            stream.disconnect();
        }
    }

    /** Marks the transport closed; no further event is handed on. */
    public void close() {
        closed = true;
    }
}
