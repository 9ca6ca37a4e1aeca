package microsoft.aspnet.signalr.client.hubs;

/**
 * Stand-in for the old SignalR Java client (microsoft.aspnet.signalr.client.hubs
 * .SubscriptionHandler1), which no registry serves: a handler of a hub event with one argument,
 * subscribed with HubProxy.on and run on the connection's receive thread.
 */
public interface SubscriptionHandler1<E1> {
    void run(E1 p1);
}
