/* Stands in for the share SDK's request parameter (cn.sharesdk.framework.network.NameValuePair). */
package cn.sharesdk.framework.network;

public class NameValuePair<T> {
	public final String name;
	public final T value;

	public NameValuePair(String name, T value) {
		this.name = name;
		this.value = value;
	}
}
