package unnamed;

import com.google.firebase.encoders.annotations.Encodable;
import com.google.firebase.messaging.reporting.MessagingClientEvent;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Generic information from client metrics event.
 */

public final class ClientEvent {

    public ClientEvent(final MessagingClientEvent messagingClient) {
        this.messagingClient = messagingClient;
    }

    /**
     * Built with no messaging client set, so its messagingClient is null.
     */
    public static final ClientEvent DEFAULT =
            new ClientEvent.Builder().build();

    public static ClientEvent getDefaultInstance() {
        return DEFAULT;
    }

    public static ClientEvent.Builder newBuilder() {
        return new ClientEvent.Builder();
    }

    /**
     * Messaging client logged.
     *
     * @return the messaging client, or the default instance if none is set.
     * @see ClientEvent.Builder#setMessagingClient(MessagingClientEvent)
     */
    @Encodable.Ignore
    public MessagingClientEvent getMessagingClientOrDefault() {
        // Never returns null; an unset client yields MessagingClient's default instance.
        return (this.messagingClient == null) ?
                MessagingClientEvent.getDefaultInstance() : this.messagingClient;
    }

    /**
     * Messaging client logged.
     *
     * @return optional messaging client.
     */
    @Encodable.Field(name = "messagingClientEvent")
    @FieldNumber(tag = 1)
    public MessagingClientEvent getMessagingClient() {
        // Returns null when no client was set, unlike getMessagingClientOrDefault.
        return this.messagingClient;
    }

    /**
     * messagingClientEvent (given in {@link ClientEvent}).
     */
    public final MessagingClientEvent messagingClient;

    /**
     * Encoding is delegated to ProtoCodec, which writes this field under tag 1.
     */
    public byte[] toByteArray() {
        return ProtoCodec.encode(this);
    }

    public void writeTo(OutputStream output) throws IOException {
        ProtoCodec.encodeTo(this, output);
    }

    /**
     * A builder for the {@link ClientEvent} protobuf type.
     */
    public static final class Builder {
        /**
         * Left null unless setMessagingClient is called, in which case build gives an event with
         * no client.
         */
        public MessagingClientEvent messagingClient = null;

        public ClientEvent build() {
            return new ClientEvent(this.messagingClient);
        }

        /**
         * Returns this builder so calls can be chained; passing null clears the field.
         */
        public ClientEvent.Builder setMessagingClient(final MessagingClientEvent messagingClient) {
            this.messagingClient = messagingClient;
            return this;
        }
    }
}
