package cn.sharesdk.framework.res;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.sharesdk.framework.ShareLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * 应用资源中属性的meta数据。例如根据应用中的资源icon的名称，获取该资源的ID等。
 *
 */
public class R {
	private static float density;

	public static int dipToPx(Context ctx, int dip) {
		if (density <= 0) {
			density = ctx.getResources().getDisplayMetrics().density;
		}
		return (int) (dip * density + 0.5f);
	}
	
	public static Bitmap getBitmap(File file, int sampleSize)
			throws IOException {
		Bitmap bitmap;
		FileInputStream fis = new FileInputStream(file);
		bitmap = getBitmap(fis, sampleSize);
		fis.close();
		return bitmap;
	}
	
	private static Bitmap getBitmap(InputStream fis, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeStream(fis, null, options);
	}
	
	public static Bitmap getBitmap(String path) throws IOException {
		return getBitmap(path, 1);
	}
	
	public static Bitmap getBitmap(String path, int sampleSize)
			throws IOException {
		return getBitmap(new File(path), sampleSize);
	}

	/**
	 * 获取指定resource名称的ID
	 * @param cls 资源文件R类
	 * @param name 需要获取的资源ID的名称
	 * @return 该资源的ID。如果未获取到，返回0
	 */
	public static int getResId(Class<?> cls, String name) {
		int rsid = 0;
		if(name != null) {
			String fieldName = name.toLowerCase();
			try {
				Field field = cls.getField(fieldName);
				field.setAccessible(true);
				rsid = (Integer) field.get(null);
			} catch(Throwable t) {
				ShareLog.error(t);
				rsid = 0;
			}
		}
		if (rsid <= 0) {
			System.err.println("resource " + cls.getName() + "." + name + " not found!");
		}
		return rsid;
	}

	public static int getScreenWidth(Context context) {
      return context.getResources().getDisplayMetrics().widthPixels;
  }
	
}
