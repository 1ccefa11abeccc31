package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import multime.MultiME;

final class SmsSender implements Runnable {
	// fields
	private String smsUrl = null, text = null;
	private BaseCanvas owner = null;
	private boolean notify = false;

	static {
		MultiME.classLoaded("ai");
	}

	// prepare the message
	public SmsSender(BaseCanvas owner, String number, String text, boolean notify) {
		// some fields
		this.owner = owner;
		this.notify = true;
		// keep only digits and a leading plus sign
		StringBuffer pure = new StringBuffer();
		if (number != null) {
			for (int i = 0; i < number.length(); i++) {
				if (Character.isDigit(number.charAt(i)) || (number.charAt(i) == '+' && i == 0)) {
					pure.append(number.charAt(i));
				}
			}
		}
		smsUrl = "sms://" + pure.toString();
		this.text = text;
	}

	// send the message
	public final void run() {
		MessageConnection messaging = null;
		try {
			// Any failure, including a bad URL or a missing messaging API, ends in the error alert
			// from the catch block.
			messaging = (MessageConnection)Connector.open(smsUrl);
			// create the message
			TextMessage message = (TextMessage)messaging.newMessage("text");
			message.setPayloadText(text);
			// finally send the message
			messaging.send(message);
			// notify the user that the message has been sent
			owner.showAlert("SMS", (notify ? Callback.text(82) : Callback
															.text(123)), "SMS", 2500);
		}
		catch (Throwable ex) {
			// notify about the error
			owner.showAlert("SMS", Callback.text(83), "SMS",
											2500);
		}
		finally {
			// The connection is closed whether sending worked or not, and any error while closing
			// is ignored.
			if (messaging != null) {
				try {
					messaging.close();
				}
				catch (Exception ex) {
					// ignore
				}
			}
		}
	}

	/**
	 * Repeats the static initializer's registration call.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ai");
	}

	/**
	 * No static state to release.
	 */
	public static void staticSuperCleaningRoutine() {}

}
