package microsoft.aspnet.signalr.client;

/**
 * Stand-in for the old SignalR Java client (microsoft.aspnet.signalr.client.StateChangedCallback),
 * which no registry serves: told of every change of a HubConnection's state, on the thread that
 * made the change (the connection's receive thread, or the thread that called stop()).
 */
public interface StateChangedCallback {
    void stateChanged(ConnectionState oldState, ConnectionState newState);
}
