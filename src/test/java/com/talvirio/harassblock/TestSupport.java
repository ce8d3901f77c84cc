package com.talvirio.harassblock;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.telephony.SmsMessage;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import java.lang.reflect.Field;

import stubs.StatServer;

/**
 * What the tests share: the statistics stand-in, fresh program singletons for each test, and
 * waiting for the program's worker threads.
 */
public class TestSupport {

	/** Singletons that keep the first Context they were given; each test starts with none. */
	private static final String[][] SINGLETONS = {
			{ "com.talvirio.harassblock.util.harassblock.CursorManager", "mInstance" },
			{ "com.talvirio.harassblock.util.harassblock.ReadCountSPre", "mInstance" },
			{ "com.talvirio.harassblock.util.setting.SettingManager", "mInstance" },
			{ "com.talvirio.harassblock.util.StatUpdateUtil", "instance" },
			{ "com.talvirio.harassblock.model.NotificationModel", "mInstance" },
	};

	public static void setUp() throws Exception {
		StatServer.start();
		for (String[] s : SINGLETONS) {
			Field f = Class.forName(s[0]).getDeclaredField(s[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** An incoming SMS as the radio delivers it: a 3GPP SMS-DELIVER PDU in UCS-2. */
	public static byte[] deliverPdu(String from, String body) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		String digits = from.replace("+", "");
		pdu.write(0x00); // no SMSC
		pdu.write(0x04); // SMS-DELIVER
		pdu.write(digits.length());
		pdu.write(from.startsWith("+") ? 0x91 : 0x81);
		for (int i = 0; i < digits.length(); i += 2) {
			int lo = digits.charAt(i) - '0';
			int hi = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
			pdu.write(hi << 4 | lo);
		}
		pdu.write(0x00); // PID
		pdu.write(0x08); // UCS-2
		pdu.writeBytes(new byte[] { 0x62, 0x21, 0x31, 0x21, 0x43, 0x65, 0x00 }); // time stamp
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(text.length);
		pdu.writeBytes(text);
		return pdu.toByteArray();
	}

	public static SmsMessage sms(String from, String body) {
		return SmsMessage.createFromPdu(deliverPdu(from, body), SmsMessage.FORMAT_3GPP);
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 10 s");
			}
			Thread.sleep(50);
		}
	}
}
