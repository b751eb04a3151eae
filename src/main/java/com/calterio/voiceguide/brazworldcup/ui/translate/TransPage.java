package com.calterio.voiceguide.brazworldcup.ui.translate;

import com.calterio.base.engine.DataRequestEngine;
import com.calterio.base.engine.DataRequestTask.HttpRequestTask;

import java.io.File;

/** Fetches the speech of a translation into the cache file the screens play. */
public class TransPage {

	/** Blocking; call it off the UI thread. True when trans.cache holds the audio of this URL. */
	public static boolean speak(String url) throws Exception {
		HttpRequestTask task = new HttpRequestTask();
		task.setUrl(url);
		task.setDownloadFile(new File("/sdcard/mfo/voiceguide_worldcup/cache/trans.cache"));
		return DataRequestEngine.getInstance().download(task);
	}
}
