/*
 * Sends a synthetic back key down and up on its own thread, since Instrumentation's synchronous
 * key sending cannot run on the main thread.
 */
package cn.sharesdk.sina.weibo;

import android.app.Instrumentation;
import android.view.KeyEvent;

class BackKeyThread extends Thread {
	final BackKeyClickListener listener;

	BackKeyThread(BackKeyClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		Instrumentation ins = new Instrumentation();
		ins.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
	}
}
