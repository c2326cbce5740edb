// Stand-in for the billing SDK the game was built against (not available):
// every purchase answers unpaid, unless a test sets PaymentClient.paid itself.
package payment;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class PaymentClient {
	public static final PaymentClient client = new PaymentClient();
	/** Only tests set this; nothing in the game does. */
	public static boolean paid = false;

	public boolean purchase(MIDlet midlet, Displayable back, String a, String b, String c, String d, String e, int price) {
		return paid;
	}
}
