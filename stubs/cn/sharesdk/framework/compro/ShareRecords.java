/* Stands in for the share SDK's share content holder (cn.sharesdk.framework.compro.ShareRecords): the same content under a second name. */
package cn.sharesdk.framework.compro;

public class ShareRecords {
	public static class ShareContent extends ShareRecord.ShareContent {
	}
}
