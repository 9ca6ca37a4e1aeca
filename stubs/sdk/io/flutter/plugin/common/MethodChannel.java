package io.flutter.plugin.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Flutter's MethodChannel (io.flutter.plugin.common.MethodChannel), which no registry
 * serves. A channel is a name on a BinaryMessenger. setMethodCallHandler() registers the handler
 * under that name (a later handler replaces an earlier one, as in Flutter); invokeMethod() sends a
 * MethodCall to whatever handler that name has on the messenger, which is how a test reaches a
 * handler the way Dart would. The reply is [result] for success, [code, message, details] for an
 * error, and null for notImplemented (also the answer when the name has no handler).
 */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(final MethodCallHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, (message, reply) -> handler.onMethodCall((MethodCall) message, new Result() {
            @Override
            public void success(Object result) {
                reply.reply(Collections.singletonList(result));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply.reply(Arrays.asList(errorCode, errorMessage, errorDetails));
            }

            @Override
            public void notImplemented() {
                reply.reply(null);
            }
        }));
    }

    /** callback may be null when no answer is wanted. A handler that never answers never calls it. */
    public void invokeMethod(String method, Object arguments, final Result callback) {
        messenger.send(name, new MethodCall(method, arguments), callback == null ? null : reply -> {
            if (reply == null) {
                callback.notImplemented();
                return;
            }
            List<?> envelope = (List<?>) reply;
            if (envelope.size() == 1) callback.success(envelope.get(0));
            else callback.error((String) envelope.get(0), (String) envelope.get(1), envelope.get(2));
        });
    }
}
