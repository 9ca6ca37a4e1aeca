package microsoft.aspnet.signalr.client;

/**
 * Stand-in for the old SignalR Java client (microsoft.aspnet.signalr.client.ConnectionState),
 * which no registry serves: the states a HubConnection goes through (see HubConnection).
 */
public enum ConnectionState {
    Connecting,
    Connected,
    Disconnected
}
