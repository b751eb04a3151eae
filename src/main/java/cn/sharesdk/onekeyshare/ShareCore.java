/*
 * Copies a map of share values into the platform's nested ShareParams class by reflection and
 * passes the result to the platform's share call. Entries whose key matches no public field are
 * skipped.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.AbstractWeibo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ShareCore {
	
	/** 执行分享操作 */
	public boolean share(AbstractWeibo weibo, HashMap<String, Object> data) {
		if (weibo == null || data == null) {
			return false;
		}
		
		AbstractWeibo.ShareParams sp = null;
		try {
			sp = getShareParams(weibo, data);
		} catch(Throwable t) {}
		if (sp != null) {
			weibo.share(sp);
		}
		// Returns true even when building the parameters failed and nothing was shared; false
		// comes back only for null arguments.
		return true;
	}
	
	private AbstractWeibo.ShareParams getShareParams(AbstractWeibo weibo, HashMap<String, Object> data)
			throws Throwable {
		Class<?> cls = Class.forName(weibo.getClass().getName() + "$ShareParams");
		if (cls == null) {
			return null;
		}
		Object sp = cls.newInstance();
		if (sp == null) {
			return null;
		}
		for (Map.Entry<String, Object> ent : data.entrySet()) {
			
			try {
				Field f = cls.getField(ent.getKey());
				if (f != null) {
					f.setAccessible(true);
					f.set(sp, ent.getValue());
				}
			} catch (Throwable t) {}
		}
		return (AbstractWeibo.ShareParams) sp;
	}
}
