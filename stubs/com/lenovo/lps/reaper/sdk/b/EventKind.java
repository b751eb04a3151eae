/*
 * Stand-in for the missing part of the Lenovo reaper SDK (outside code): the record kind that starts each
 * event line.
 */
package com.lenovo.lps.reaper.sdk.b;

public enum EventKind {
	KLog
}
