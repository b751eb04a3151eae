/* Stands in for the share SDK's record of one authorization with the user's profile (cn.sharesdk.framework.compro.LoginRecord). */
package cn.sharesdk.framework.compro;

public class LoginRecord {
	public int platformId;
	public String weiboId;
	public String userInfo;
}
