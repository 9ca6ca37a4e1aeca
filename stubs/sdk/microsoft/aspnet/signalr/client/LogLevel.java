package microsoft.aspnet.signalr.client;

/**
 * Stand-in for the old SignalR Java client (microsoft.aspnet.signalr.client.LogLevel), which no
 * registry serves: how much a message the HubConnection logs matters.
 */
public enum LogLevel {
    Critical,
    Information,
    Verbose
}
