package microsoft.aspnet.signalr.client;

/**
 * Stand-in for the old SignalR Java client (microsoft.aspnet.signalr.client.Logger), which no
 * registry serves: where a HubConnection and its transport write what they do.
 */
public interface Logger {
    void log(String message, LogLevel level);
}
