/*
 * Acts as an uncaught-exception handler that builds a report header of time, user, device, Android
 * release and thread name, followed by the stack trace. It writes the report to logcat and appends
 * it to crash.log in the app's private files directory. It then passes the same thread and
 * throwable to the handler captured in the constructor. The constructor reads whatever default
 * handler is in place when it runs, and unwraps an earlier instance of this class so handlers
 * never chain through each other.
 */
package com.pelronex.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * writes an uncaught crash to the log and to files/crash.log, then hands it to the platform's
 * handler (the password is never written)
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Context context;
	private String username;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public DefaultExceptionHandler(Context context, String username, String password) {
		this.context = context;
		this.username = username;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// each activity installs a new one: keep the platform's handler, not a previous copy
		this.defaultHandler = (current instanceof DefaultExceptionHandler)
				? ((DefaultExceptionHandler) current).defaultHandler : current;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			String report = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " user=" + username
					+ " device=" + Build.MANUFACTURER + " " + Build.MODEL + " android=" + Build.VERSION.RELEASE
					+ " thread=" + thread.getName() + "\n" + sw + "\n";
			Log.e("DefaultExceptionHandler", report);
			// Append mode keeps earlier reports, so the file grows by one report per crash.
			FileWriter writer = new FileWriter(new File(context.getFilesDir(), "crash.log"), true);
			writer.write(report);
			writer.close();
		} catch (Throwable t) {
			// the report is best effort; the crash itself is handled below
		}
		// Null when no default handler existed at construction; the report is then the only
		// handling.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
