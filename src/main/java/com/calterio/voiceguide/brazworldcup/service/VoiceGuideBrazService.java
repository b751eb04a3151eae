package com.calterio.voiceguide.brazworldcup.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The background service the application would schedule every six hours; nothing starts it. */
public class VoiceGuideBrazService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
