/*
 * Runs a script text with sh on its own thread, optionally as root. runScript starts the thread.
 * Under a lock shared by all instances, run writes the script to one fixed file in the app's
 * private bin directory, executes it through NativeManager for root or a ProcessBuilder otherwise,
 * and then deletes the file and destroys any process. Output from the non-root path and any error
 * text go to the caller's StringBuilder when it is not null.
 */
package com.talvirio.harassblock.util;

import android.content.Context;

import com.talvirio.harassblock.support.NativeManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class ScriptRunner extends Thread {
	private static final String SCRIPT_FILE = "17foxGuard.sh";

	private static final Object mLock = new Object();

	private final String mScript;

	private final StringBuilder mRes;

	private final boolean mAsRoot;

	private Context mContext;

	private Process exec;

	private File file;

	public static void runScript(Context context, String script,
			StringBuilder res, boolean asroot) {
		ScriptRunner runner = new ScriptRunner(context, script, res, asroot);
		runner.start();
	}

	private ScriptRunner(Context context, String script, StringBuilder res,
			boolean asroot) {
		mContext = context;
		mScript = script;
		mRes = res;
		mAsRoot = asroot;
	}

	@Override
	public void run() {
		// The lock is static because every runner writes the same script file; without it,
		// concurrent runs could overwrite each other's script.
		synchronized (mLock) {
			String scriptPath = cmd2File();
			if (mAsRoot) {
				exeWithRoot(scriptPath);
			} else {
				exeNoRoot(scriptPath);
			}
			this.destroy();
		}
	}

	public void destroy() {
		file.delete();
		if (exec != null) {
			exec.destroy();
			exec = null;
		}
	}

	// cmd string to file
	public String cmd2File() {
		String scriptPath = null;
		try {
			file = new File(mContext.getDir("bin", Context.MODE_PRIVATE),
					SCRIPT_FILE);
			file.createNewFile();
			scriptPath = file.getAbsolutePath();
			// Permissions are set to owner-only before the script is written into the file.
			Runtime.getRuntime().exec(new String[] { "chmod", "700", scriptPath }).waitFor();

			OutputStreamWriter out = new OutputStreamWriter(
					new FileOutputStream(file));
			// The interpreter line is added only when /system/bin/sh exists; the file is still run
			// through sh either way.
			if (new File("/system/bin/sh").exists()) {
				out.write("#!/system/bin/sh\n");
			}
			out.write(mScript);
			// The newline check keeps the appended exit on its own line, so it never joins the
			// last command.
			if (!mScript.endsWith("\n")) {
				out.write("\n");
			}
			out.write("exit\n");
			out.flush();
			out.close();
		} catch (Exception e) {
			scriptPath = null;
			if (mRes != null) {
				mRes.append("\n" + e);
			}
		}
		return scriptPath;
	}

	// exec cmd string as root
	public void exeWithRoot(String scriptPath) {
		NativeManager.exec("sh " + scriptPath, true);
	}

	public void exeNoRoot(String scriptPath) {
		try {
			// stderr is merged into stdout, so a full error pipe cannot block the read below
			exec = new ProcessBuilder("sh", scriptPath).redirectErrorStream(true).start();
			if (mRes != null) {
				final char buf[] = new char[1024];

				InputStreamReader r = new InputStreamReader(exec
						.getInputStream());
				// read returns -1 only when the process closes its output, so this loop drains all
				// output before waitFor.
				for (int i = r.read(buf); i != -1; i = r.read(buf)) {
					mRes.append(buf, 0, i);
				}
			}
			exec.waitFor();
		} catch (InterruptedException e) {
			if (mRes != null) {
				mRes.append("\nOperation timed-out");
			}
		} catch (Exception ex) {
			if (mRes != null) {
				mRes.append("\n" + ex);
			}
		}
	}

}
