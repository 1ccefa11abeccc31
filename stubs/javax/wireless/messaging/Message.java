/* Stand-in for the JSR-120 Message: MicroEmulator's jsr-120 creates no messages and sends nothing. */
package javax.wireless.messaging;

public interface Message {
    String getAddress();
}
