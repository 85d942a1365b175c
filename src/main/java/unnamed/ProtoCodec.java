/*
 * encode and encodeTo both wrap the event in one built MessagingClientEventExtension, so the byte
 * array and the stream receive the same bytes.
 */
package unnamed;

import com.google.firebase.messaging.reporting.MessagingClientEventExtension;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Protobuf encoding of a ClientEvent: its messaging client under field 1, which is the wire form
 * of Firebase Messaging's own MessagingClientEventExtension, so that class does the writing.
 */
public final class ProtoCodec {

    /**
     * Not instantiable; only the static methods are used.
     */
    private ProtoCodec() {
    }

    public static byte[] encode(ClientEvent event) {
        return toExtension(event).toByteArray();
    }

    public static void encodeTo(ClientEvent event, OutputStream output) throws IOException {
        toExtension(event).writeTo(output);
    }

    /**
     * Only the messaging client is copied into the extension.
     */
    private static MessagingClientEventExtension toExtension(ClientEvent event) {
        return MessagingClientEventExtension.newBuilder()
                .setMessagingClientEvent(event.getMessagingClientOrDefault())
                .build();
    }
}
