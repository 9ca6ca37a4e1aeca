package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's BinaryMessenger (io.flutter.plugin.common.BinaryMessenger), which no
 * registry serves. With no Dart side, messages are not encoded to bytes: a message is the object
 * itself, handed to the handler set for the channel's name, on the sender's thread; the handler's
 * reply goes back through the BinaryReply. A message to a channel with no handler is answered
 * with null, as Flutter answers it.
 */
public interface BinaryMessenger {

    void send(String channel, Object message, BinaryReply callback);

    /** A null handler removes the channel's handler. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
