/* Stands in for the share SDK's record of an authorize-page request (cn.sharesdk.framework.compro.AuthParams). */
package cn.sharesdk.framework.compro;

public class AuthParams {
	public String url;
	public int type;
	public String apiPath;
	public int platformId;
}
