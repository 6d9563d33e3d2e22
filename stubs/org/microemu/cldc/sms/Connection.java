/*
 * Billing stand-in for the SMS purchase. MicroEmulator looks up the "sms" protocol under this class
 * name, and this copy comes before microemu-jsr-120's on the classpath. No carrier can be reached
 * here, so the purchase stays unpaid: send fails with an IOException unless a test sets paid.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
    public static boolean paid = false;

    public javax.microedition.io.Connection open(String name) throws IOException {
        return this;
    }

    public Message newMessage(String type) {
        return new TextMessage() {
            private String address;
            private String payload;

            public String getAddress() {
                return address;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public Date getTimestamp() {
                return null;
            }

            public String getPayloadText() {
                return payload;
            }

            public void setPayloadText(String payload) {
                this.payload = payload;
            }
        };
    }

    public Message newMessage(String type, String address) {
        Message message = newMessage(type);
        message.setAddress(address);
        return message;
    }

    public int numberOfSegments(Message message) {
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("no messages arrive here");
    }

    public void send(Message message) throws IOException {
        if (!paid) {
            throw new IOException("payment refused");
        }
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }
}
