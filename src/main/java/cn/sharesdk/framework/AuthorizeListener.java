/*
 * Callbacks for one authorization attempt: start, context access, completion with a Bundle,
 * cancellation or error.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Bundle;

public interface AuthorizeListener {

	public void startAuthorize();
	
	public Context getContext();
	
	public void onComplete(Bundle values);
	
	public void onCancel();

	public void onError(Throwable t);
	
}
