package com.talvirio.harassblock;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.SmsMessage;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.talvirio.harassblock.service.GuardService;

import com.talvirio.harassblock.database.notificationmgr.VEEContentProvider;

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
			{ "com.talvirio.harassblock.database.notificationmgr.ApplicationForbidDB", "mInstance" },
			{ "com.talvirio.harassblock.database.notificationmgr.NotificationInterceptorDB", "mInstance" },
			{ "com.talvirio.harassblock.database.notificationmgr.FoxGuardSync", "resolver" },
			{ "com.talvirio.harassblock.database.notificationmgr.FoxGuardSync", "bEnabled" },
			{ "com.talvirio.harassblock.ui.perm.PermManager", "instance" },
			{ "com.talvirio.harassblock.ui.perm.DialogManager", "instance" },
			{ "com.talvirio.harassblock.ui.perm.DialogManager", "mService" },
			{ "com.talvirio.harassblock.service.GuardService", "sAlive" },
			{ "com.talvirio.harassblock.util.notificationmgr.InjectServiceUtils", "sService" },
			{ "com.talvirio.harassblock.util.notificationmgr.InjectServiceUtils", "mService" },
	};

	public static void setUp() throws Exception {
		StatServer.start();
		// A boolean field is reset to false and any other to null.
		for (String[] s : SINGLETONS) {
			Field f = Class.forName(s[0]).getDeclaredField(s[1]);
			f.setAccessible(true);
			f.set(null, f.getType() == boolean.class ? (Object) false : null);
		}
		// The program's provider took the previous test's singletons when the app started.
		Robolectric.setupContentProvider(VEEContentProvider.class, VEE_AUTHORITY);
		// The service is created only after its singletons are cleared and the provider is set up.
		guardService = ServiceController.of(HostApplication.guard, null).create();
	}

	/** The GuardService that the provider's binding created. */
	public static ServiceController<GuardService> guardService;

	/** The service goes away, as when the system stops it. */
	public static void stopGuardService() {
		guardService.destroy();
	}

	public static final String VEE_AUTHORITY = "com.talvirio.harassblock.vee";

	/** An incoming SMS as the radio delivers it: a 3GPP SMS-DELIVER PDU in UCS-2. */
	public static byte[] deliverPdu(String from, String body) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		String digits = from.replace("+", "");
		pdu.write(0x00); // no SMSC
		pdu.write(0x04); // SMS-DELIVER
		// The address length counts digits, not bytes, and leaves out the plus.
		pdu.write(digits.length());
		// 0x91 marks an international number and 0x81 an unknown type.
		pdu.write(from.startsWith("+") ? 0x91 : 0x81);
		// Digits are packed two per byte, low nibble first, with F filling an odd count, e.g.
		// "12345" gives 0x21 0x43 0xF5.
		for (int i = 0; i < digits.length(); i += 2) {
			int lo = digits.charAt(i) - '0';
			int hi = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
			pdu.write(hi << 4 | lo);
		}
		pdu.write(0x00); // PID
		pdu.write(0x08); // UCS-2
		pdu.writeBytes(new byte[] { 0x62, 0x21, 0x31, 0x21, 0x43, 0x65, 0x00 }); // time stamp
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		// For UCS-2 the length is in bytes, two per character, e.g. "Hi" gives 4.
		pdu.write(text.length);
		pdu.writeBytes(text);
		return pdu.toByteArray();
	}

	public static SmsMessage sms(String from, String body) {
		return SmsMessage.createFromPdu(deliverPdu(from, body), SmsMessage.FORMAT_3GPP);
	}

	/** An app as the phone's package manager knows it, version 2.1, its permissions granted. */
	public static PackageInfo app(String pkg, String label, String dir, String... permissions) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "2.1";
		info.requestedPermissions = permissions;
		// One flag per permission, all granted, so the arrays stay the same length.
		info.requestedPermissionsFlags = new int[permissions.length];
		Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.sourceDir = dir;
		info.applicationInfo.publicSourceDir = dir;
		info.applicationInfo.nonLocalizedLabel = label;
		return info;
	}

	/** Installs the app on the phone. */
	public static PackageInfo install(PackageInfo info) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		// The same object is returned so callers can chain it.
		return info;
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(Condition condition) throws Exception {
		// The deadline is wall-clock time, since worker threads run outside the looper.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first lets main-thread work posted by workers run before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return;
			}
			// The condition is always checked at least once, even if the time is already up.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 10 s");
			}
			// Gives the worker threads time to progress between checks.
			Thread.sleep(50);
		}
	}
}
