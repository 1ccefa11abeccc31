/* Stand-in for the JSR-120 MessageConnection, with the members the SMS sender calls. */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);
    void send(Message message) throws IOException;
}
