/* Stands in for the share SDK's record of one share (cn.sharesdk.framework.compro.ShareRecord). */
package cn.sharesdk.framework.compro;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareRecord {
	public String weiboId;
	public int platformId;
	public String contentId;
	public ShareContent content;

	/** What was shared, as the platform describes it. */
	public static class ShareContent {
		public String id;
		public String text;
		public ArrayList<String> imageUrls = new ArrayList<String>();
		public ArrayList<String> urls = new ArrayList<String>();
		public HashMap<String, Object> attributes;
	}
}
