/*
 * Sends a Back key down-and-up pair through Instrumentation from its own thread, so the
 * synchronous injection does not run on the clicking thread.
 */
package cn.sharesdk.renren;

import android.app.Instrumentation;
import android.view.KeyEvent;

class BackKeyThread extends Thread {
	final CancelClickListener clickListener;

	BackKeyThread(CancelClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void run() {
		Instrumentation inst = new Instrumentation();  
		inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
	}
}
