/*
 * Keeps the server's messages as a JSON array string under "msgs" in a private preferences file,
 * with the server time of the last fetch under "timeStamp". requestMsg starts a worker thread that
 * asks msgs.php for messages since that time, appends those with unseen ids marked unread, and
 * stores the new time. getMessages and getUnreadMessageNum wait for the latest such fetch before
 * reading. Reads and writes of the stored array happen while the instance lock is held, so a fetch
 * and markAllRead do not overwrite each other's changes.
 */
package com.calterio.voiceguide.brazworldcup.msgs;

import android.content.Context;
import android.content.SharedPreferences;

import com.calterio.base.MfwBaseApplication;
import com.calterio.base.engine.DataRequestEngine;
import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.voiceguide.brazworldcup.data.request.RequestController;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The app server's messages, kept in the "VoiceGuideMsgs" preferences: requestMsg fetches on a worker
 * thread those newer than the stored time stamp; the unread count waits for a fetch under way.
 */
public class MsgRequestController {

	private static final String PREF = "VoiceGuideMsgs";
	private static MsgRequestController sInstance;
	/**
	 * The most recent fetch, and the only one that is waited for. It stays set after it completes,
	 * and from then on get returns at once.
	 */
	private FutureTask<Void> mPending;

	public static synchronized MsgRequestController getInstance() {
		if (sInstance == null) {
			sInstance = new MsgRequestController();
		}
		return sInstance;
	}

	private SharedPreferences prefs() {
		return MfwBaseApplication.getInstance().getSharedPreferences(PREF, Context.MODE_PRIVATE);
	}

	/** The next fetch asks for every message. */
	public synchronized void resetTimeStamp() {
		prefs().edit().putLong("timeStamp", 0).commit();
	}

	public synchronized void requestMsg(final String type) {
		mPending = new FutureTask<Void>(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				fetch(type);
				return null;
			}
		});
		new Thread(mPending, "requestMsg").start();
	}

	private void fetch(String type) throws Exception {
		String url = RequestController.getServer() + "msgs.php?type=" + URLEncoder.encode(type, "UTF-8")
				+ "&since=" + prefs().getLong("timeStamp", 0);
		DataRequestTask task = new DataRequestTask();
		task.setUrl(url);
		JSONObject reply = new JSONObject(new String(DataRequestEngine.getInstance().fetch(task), "UTF-8"));
		// getJSONArray here and getLong below throw when "list" or "time" is missing. The
		// exception ends the task and nothing is stored.
		JSONArray fetched = reply.getJSONArray("list");
		synchronized (this) {
			JSONArray stored = stored();
			for (int i = 0; i < fetched.length(); i++) {
				JSONObject msg = fetched.getJSONObject(i);
				// Matching on id keeps a message that is sent again from being stored twice and
				// from having its read flag reset.
				if (indexOf(stored, msg.getString("id")) < 0) {
					msg.put("read", false);
					stored.put(msg);
				}
			}
			prefs().edit().putString("msgs", stored.toString()).putLong("timeStamp", reply.getLong("time")).commit();
		}
	}

	private JSONArray stored() {
		try {
			return new JSONArray(prefs().getString("msgs", "[]"));
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	private static int indexOf(JSONArray list, String id) {
		for (int i = 0; i < list.length(); i++) {
			if (id.equals(list.optJSONObject(i).optString("id"))) {
				return i;
			}
		}
		return -1;
	}

	/** Waits for a fetch under way, then counts; call it off the UI thread. */
	public int getUnreadMessageNum() {
		int count = 0;
		for (JSONObject msg : getMessages()) {
			if (!msg.optBoolean("read")) {
				count++;
			}
		}
		return count;
	}

	/** Every stored message, newest first (after a fetch under way has ended). */
	public List<JSONObject> getMessages() {
		FutureTask<Void> pending;
		synchronized (this) {
			pending = mPending;
		}
		if (pending != null) {
			try {
				pending.get(30, TimeUnit.SECONDS);
			} catch (Exception e) {
				// a failed fetch leaves the stored messages
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		synchronized (this) {
			JSONArray stored = stored();
			// Walking backwards turns append order into newest first: stored [m1, m2, m3] gives
			// [m3, m2, m1].
			for (int i = stored.length() - 1; i >= 0; i--) {
				list.add(stored.optJSONObject(i));
			}
		}
		return list;
	}

	public synchronized void markAllRead() {
		JSONArray stored = stored();
		try {
			for (int i = 0; i < stored.length(); i++) {
				stored.getJSONObject(i).put("read", true);
			}
		} catch (Exception e) {
			return;
		}
		prefs().edit().putString("msgs", stored.toString()).commit();
	}
}
