/*
 * Stand-in for an SMS network: MicroEmulator's Connector finds the "sms" protocol under this name. It
 * takes sms:// followed by a number (digits, with an optional leading +), refuses anything else, and
 * records each sent message in SENT instead of delivering it.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
    /** Each sent message as {address, text}. */
    public static final Vector SENT = new Vector();
    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        String number = name.startsWith("sms://") ? name.substring(6) : "";
        int i = number.startsWith("+") ? 1 : 0;
        if (i >= number.length()) throw new IllegalArgumentException("Invalid SMS address: " + name);
        for (; i < number.length(); i++) {
            if (!Character.isDigit(number.charAt(i))) throw new IllegalArgumentException("Invalid SMS address: " + name);
        }
        address = name;
        return this;
    }

    public Message newMessage(final String type) {
        if (!TEXT_MESSAGE.equals(type)) throw new IllegalArgumentException(type);
        return new TextMessage() {
            private String text;
            public String getAddress() { return address; }
            public String getPayloadText() { return text; }
            public void setPayloadText(String t) { text = t; }
        };
    }

    public void send(Message message) throws IOException {
        if (address == null) throw new IOException("closed");
        SENT.addElement(new String[] {message.getAddress(), ((TextMessage) message).getPayloadText()});
    }

    public void close() {
        address = null;
    }
}
