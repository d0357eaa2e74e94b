// Stand-in for the SMS code service: "sends" a 6-digit code to the log (tag "SMS") and checks it.
package sms;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import android.util.Log;

public final class SmsCodeService {
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Random random = new Random();

	private SmsCodeService() {
	}

	public static void send(String phone) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(phone, code);
		Log.i("SMS", "code for " + phone + ": " + code);
	}

	public static boolean check(String phone, String code) {
		String last = codes.get(phone);
		return last != null && last.equals(code);
	}
}
