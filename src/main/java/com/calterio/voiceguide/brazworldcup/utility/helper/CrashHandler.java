package com.calterio.voiceguide.brazworldcup.utility.helper;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.Thread.UncaughtExceptionHandler;

import android.content.Context;

/** Writes the stack trace of an uncaught exception to a file, then hands it on. */
public class CrashHandler implements UncaughtExceptionHandler {

	private static final String CRASH_DIR = "/sdcard/mfo/voiceguide_worldcup/crash/";
	private static CrashHandler instance;

	private Context mContext;
	private UncaughtExceptionHandler mDefaultHandler;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// init may run again (a new Application): never hand on to this handler itself
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File dir = new File(CRASH_DIR);
			dir.mkdirs();
			PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".log")));
			out.println(mContext.getPackageName() + " thread " + thread.getName());
			ex.printStackTrace(out);
			out.close();
		} catch (Exception e) {
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
