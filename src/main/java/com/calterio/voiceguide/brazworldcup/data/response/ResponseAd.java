/*
 * Builds one advertisement entry from JSON and downloads its image during parsing. parseJson runs
 * the overridable onInit hook and then processJsonMessage. That method reads required keys with
 * getString/getInt and fetches the image bytes over HTTP to build a drawable. Every exception
 * there is caught and printed, and true is still returned, so a failed parse leaves later fields
 * unset. Parsing blocks until the image request completes or times out.
 */
package com.calterio.voiceguide.brazworldcup.data.response;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.calterio.base.model.JsonModelItem;
import com.calterio.voiceguide.brazworldcup.utility.helper.ImageHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseAd extends JsonModelItem
{
	public ResponseAd()
	{
		// do nothing;
	}

	public ResponseAd(JSONObject jobject)
	{
		try
		{
			parseJson(jobject);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private String mAdTitle;
	/** 广告的链接地址 */
	private String mAdUrl;
	private String mImageUrl;
	private Drawable mAdIcon;

	private int sort;
	private int is_outer;

	private String mCtime;

	@Override
	public boolean parseJson(JSONObject jobject) throws JSONException
	{
		super.parseJson(jobject);
		if (jobject == null || jobject.length() == 0)
		{
			try
			{
				throw new ResponseDataException("No response data from service");
			}
			catch (ResponseDataException e1)
			{
				e1.printStackTrace();
			} // 检查返回的是否是有效数据
		}

		onInit();
		try
		{
			processJsonMessage(jobject);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Hook for subclasses. It runs after the empty-input check and before any field is read, and
	 * does nothing here.
	 */
	protected void onInit()
	{

	};

	public String getmImageUrl()
	{
		return mImageUrl;
	}

	public void setmImageUrl(String image)
	{
		this.mImageUrl = image;
	}

	public String getmCtime()
	{
		return mCtime;
	}

	public void setmCtime(String ctime)
	{
		this.mCtime = ctime;
	}

	public String getmAdTitle()
	{
		return mAdTitle;
	}

	public Drawable getmAdIcon()
	{
		return mAdIcon;
	}

	public String getmAdUrl()
	{
		return mAdUrl;
	}

	public int getSort()
	{
		return sort;
	}

	public int getIs_outer()
	{
		return is_outer;
	}

	public void setmAdTitle(String mAdTitle)
	{
		this.mAdTitle = mAdTitle;
	}

	public void setmAdIcon(Drawable mAdIcon)
	{
		this.mAdIcon = mAdIcon;
	}

	public void setmAdUrl(String mAdUrl)
	{
		this.mAdUrl = mAdUrl;
	}

	public void setSort(int sort)
	{
		this.sort = sort;
	}

	public void setIs_outer(int is_outer)
	{
		this.is_outer = is_outer;
	}

	/**
	 * Uses the strict getters, which throw on a missing or mistyped key. Assignment stops at the
	 * first failure, so fields after it keep their previous values.
	 */
	protected void processJsonMessage(JSONObject jobjMessage) throws Exception
	{
		mAdTitle = jobjMessage.getString("title");
		// The image is fetched before mImageUrl is assigned. If the download throws, the title is
		// kept but the image URL, link, sort, is_outer and ctime all stay unset.
		this.mAdIcon = new BitmapDrawable(ImageHelper.bytesToBitmap(getImage(jobjMessage.getString("img"))));
		this.mImageUrl = jobjMessage.getString("img");
		mAdUrl = jobjMessage.getString("url");
		sort = jobjMessage.getInt("sort");
		is_outer = jobjMessage.getInt("is_outer");

		mCtime = jobjMessage.getString("ctime");
	}

	/**
	 * Sends a GET with a 6000 ms connect timeout. Only status 200 returns the body bytes; any
	 * other status returns null.
	 */
	public static byte[] getImage(String urlpath) throws Exception
	{
		URL url = new URL(urlpath);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(6 * 1000);
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
		{
			InputStream inputStream = conn.getInputStream();
			return readStream(inputStream);// 获得图片的二进制数据
		}
		return null;
	}

	/**
	 * Reads the whole stream into a byte array and closes it.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception
	{
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// Copies the stream in 1024-byte chunks until read reports -1 at end of stream.
		while ((len = inStream.read(buffer)) != -1)
		{
			outstream.write(buffer, 0, len);
		}
		outstream.close();
		inStream.close();
		return outstream.toByteArray();
	}

}
