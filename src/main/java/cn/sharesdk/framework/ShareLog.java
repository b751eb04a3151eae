/*
 * Static Android logger gated by one level threshold. Each public method returns 0 without
 * formatting when its priority is below config.level. Otherwise it applies String.format only when
 * arguments are given and hands the text to printer, which adds a caller tag and thread name at
 * DEBUG or lower. The default level is Log.ASSERT, above every method here, so nothing is written
 * until config changes.
 */
package cn.sharesdk.framework;

import android.util.Log;

/** ShareSDK 调试日志工具 */
public class ShareLog {
	protected static LogConfig config;
	protected static LogPrinter printer;
	
	public static class LogConfig {
		/**
		 * Messages print only when their priority is at least this value: with DEBUG, verbose is
		 * skipped while debug, info and error print.
		 */
		protected int level;
		protected String prefix;
		protected String tag;
		
		protected LogConfig() {
			this.level = Log.ASSERT;
			this.prefix = "";
			this.tag = "";
		}
	}
	
	public static class LogPrinter {
		
		/**
		 * Builds a tag like "tag/Foo.java(42)" from the frame at reflectDepth; without a file name
		 * it uses the class name, and for a negative line number it uses the method name, or
		 * "Unknown Source" if that is empty. Above DEBUG, or for an out-of-range depth, only
		 * config.tag is returned.
		 */
		protected static String callerTag(int reflectDepth) {
			if (config.level <= Log.DEBUG) {
				StackTraceElement[] stack = Thread.currentThread().getStackTrace();
				if (reflectDepth >= 0 && reflectDepth < stack.length) {
					StackTraceElement target = stack[reflectDepth];
					String file = target.getFileName();
					String prefix = (file == null || file.length() <= 0) ? target.getClassName() : (config.tag + "/" + file); 
					int lineno = target.getLineNumber();
					String suffix = String.valueOf(lineno);
					if (lineno < 0) {
						suffix = target.getMethodName();
						if (null == suffix || suffix.length() <= 0) {
							suffix = "Unknown Source";
						}
					}
					return prefix + "(" + suffix + ")";
				}
			}
			return config.tag;
		}

		protected String withThreadName(String message) {
			if (config.level <= Log.DEBUG) {
				return String.format("%s %s", Thread.currentThread().getName(), message);
			} else return message;
		}
		
		public int println(int priority, String message) {
			// The fixed depth 5 picks a frame counted from the top of getStackTrace, so adding or
			// removing a call between a public ShareLog method and this one shifts which frame is
			// named.
			return Log.println(priority, callerTag(5), withThreadName(message));
		}
	}
	
	static {
		config = new LogConfig();
		printer = new LogPrinter();
	}
	
	public static int verbose(Object fmt, Object... vals) {
		if (config.level > Log.VERBOSE) {
			return 0;
		} else {
			String str = fmt.toString();
			if (vals.length > 0) {
				str = String.format(str, vals);
			}
			return printer.println(Log.VERBOSE, str);
		}
	}
	
	public static int debug(Throwable t) {
		return (config.level <= Log.DEBUG) ? printer.println(Log.DEBUG, Log.getStackTraceString(t)) : 0;
	}
	
	public static int debug(Object fmt, Object... vals) {
		if (config.level > Log.DEBUG) {
			return 0;
		} else {
			String str = fmt.toString();
			if (vals.length > 0) {
				str = String.format(str, vals);
			}
			return printer.println(Log.DEBUG, str);
		}
	}
	
	public static int info(Throwable t) {
		return (config.level <= Log.INFO) ? printer.println(Log.INFO, Log.getStackTraceString(t)) : 0;
	}
	
	public static int info(Object fmt, Object... vals) {
		if (config.level > Log.INFO) {
			return 0;
		} else {
			String str = fmt.toString();
			if (vals.length > 0) {
				str = String.format(str, vals);
			}
			return printer.println(Log.INFO, str);
		}
	}
	
	public static int error(Throwable t) {
		return (config.level <= Log.ERROR) ? printer.println(Log.ERROR, Log.getStackTraceString(t)) : 0;
	}
	
	public static int error(Object fmt, Object... vals) {
		if (config.level > Log.ERROR) {
			return 0;
		} else {
			String str = fmt.toString();
			if (vals.length > 0) {
				str = String.format(str, vals);
			}
			return printer.println(Log.ERROR, str);
		}
	}
	
	public static int error(Throwable t, Object fmt, Object... vals) {
		if (config.level > Log.ERROR) {
			return 0;
		} else {
			String str = fmt.toString();
			if (vals.length > 0) {
				str = String.format(str, vals);
			}
			str += '\n' + Log.getStackTraceString(t);
			return printer.println(Log.ERROR, str);
		}
	}
}
