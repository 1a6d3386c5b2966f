/*
 * Static, stateless image helpers. They build resized-image addresses by appending an imageView2
 * parameter to a source address, download a bitmap over HTTP, read the EXIF rotation, rotate and
 * shrink a bitmap, write it to a file, tell the media scanner about it, and detach a drawable from
 * an ImageView. Used together, readPictureDegree, rotateAndScale and saveBitmap2file can turn a
 * photo upright, shrink it and store it. The download, EXIF and save helpers catch their own
 * errors and return null, 0 or false.
 */
package com.raldatec.weishang.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片处理类
 * 
 */
public class BitmapUtil {

	// 图片服务缩略图参数
	private static final int SMALL_IMAGE_SIDE = 300;
	private static final int BIG_IMAGE_SIDE = 1080;

	/**
	 * 获取裁剪缩略图地址(按宽高居中裁剪)
	 * 
	 * @param url
	 *            原图地址
	 * @param w
	 *            宽
	 * @param h
	 *            高
	 * @return
	 */
	public static String getImageCropUrl(String url, int w, int h) {
		// Example: url "a.jpg" with w 200 and h 100 gives "a.jpg?imageView2/1/w/200/h/100".
		return appendParam(url, "imageView2/1/w/" + w + "/h/" + h);
	}

	/**
	 * 获取小图地址(列表、Logo用)
	 * 
	 * @param url
	 * @return
	 */
	public static String getSmallImageUrl(String url) {
		// Uses mode 2, where getImageCropUrl uses mode 1, with both sides set to 300. If the url
		// already has a query, the parameter is joined with &.
		return appendParam(url, "imageView2/2/w/" + SMALL_IMAGE_SIDE + "/h/" + SMALL_IMAGE_SIDE);
	}

	/**
	 * 获取大图地址(全屏浏览用)
	 * 
	 * @param url
	 * @return
	 */
	public static String getBigImageUrl(String url) {
		return appendParam(url, "imageView2/2/w/" + BIG_IMAGE_SIDE + "/h/" + BIG_IMAGE_SIDE);
	}

	/**
	 * 下载图片(需在子线程中调用)
	 * 
	 * @param url
	 * @return 失败时返回null
	 */
	public static Bitmap getBitmap(String url) {
		if (url == null) {
			return null;
		}
		Bitmap bmp = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// A stalled connect or read fails after 10 seconds, lands in the catch and returns
			// null, so the calling thread can block for that long.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			conn.connect();
			// Any status other than 200, redirects included, leaves bmp null; decodeStream also
			// returns null for data that is not an image.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				try {
					bmp = BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
			}
		} catch (Exception e) {
			bmp = null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bmp;
	}

	/**
	 * 读取图片的旋转角度(EXIF)
	 * 
	 * @param path
	 *            图片路径
	 * @return 0、90、180、270
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations give a non-zero degree. Mirrored or undefined
			// orientations, a missing tag and an unreadable file all return 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (Exception e) {
		}
		return degree;
	}

	/**
	 * 旋转图片，并缩小到最长边不超过maxSideLen
	 * 
	 * @param bmp
	 *            原图
	 * @param degree
	 *            旋转角度
	 * @param maxSideLen
	 *            最长边
	 * @param bRecycle
	 *            是否回收原图(返回新图时)
	 * @return
	 */
	public static Bitmap rotateAndScale(Bitmap bmp, int degree, int maxSideLen, boolean bRecycle) {
		if (bmp == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		if (degree != 0) {
			matrix.postRotate(degree);
		}
		int iMaxSide = Math.max(bmp.getWidth(), bmp.getHeight());
		// A right-angle rotation keeps the same longest side, so measuring before rotating is
		// enough. Example: 4000x3000 with maxSideLen 1080 gives a scale of 0.27, or about
		// 1080x810. A maxSideLen of 0 or less turns scaling off.
		if (maxSideLen > 0 && iMaxSide > maxSideLen) {
			float fScale = (float) maxSideLen / iMaxSide;
			matrix.postScale(fScale, fScale);
		}
		// With no rotation and no shrink the same object is returned and never recycled, so
		// callers cannot assume they got a new bitmap.
		if (matrix.isIdentity()) {
			return bmp;
		}
		Bitmap bmpNew = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		// createBitmap may hand back the source itself; checking identity keeps the method from
		// recycling the bitmap it is about to return.
		if (bRecycle && bmpNew != bmp) {
			bmp.recycle();
		}
		return bmpNew;
	}

	/**
	 * 保存图片到文件
	 * 
	 * @param bmp
	 * @param file
	 * @param format
	 *            格式
	 * @param quality
	 *            质量(0-100)
	 * @return 是否成功
	 */
	public static boolean saveBitmap2file(Bitmap bmp, File file, Bitmap.CompressFormat format, int quality) {
		if (bmp == null || file == null) {
			return false;
		}
		File dirTemp = file.getParentFile();
		// Missing parent directories are created first. If that fails, opening the stream below
		// throws and the method returns false.
		if (dirTemp != null && !dirTemp.exists()) {
			dirTemp.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// The result is compress's own success flag; an exception while writing returns false
			// from the catch.
			boolean bRet = bmp.compress(format, quality, fos);
			fos.flush();
			return bRet;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 通知系统相册扫描新图片
	 * 
	 * @param ctx
	 * @param uri
	 *            图片Uri
	 */
	public static void notifySystemGallery(Context ctx, Uri uri) {
		if (ctx == null || uri == null) {
			return;
		}
		// Sends a media-scanner broadcast for the given uri so the gallery picks up the file; a
		// null context or uri does nothing.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(uri);
		ctx.sendBroadcast(intent);
	}

	/**
	 * 清除ImageView的图片(释放引用)
	 * 
	 * @param iv
	 */
	public static void cleanImageView(ImageView iv) {
		if (iv == null) {
			return;
		}
		if (iv.getDrawable() != null) {
			// Clearing the callback first stops the old drawable from keeping a reference back to
			// this view.
			iv.getDrawable().setCallback(null);
		}
		iv.setImageDrawable(null);
	}

	/*图片地址追加处理参数(已有参数时用&连接)*/
	private static String appendParam(String url, String param) {
		if (url == null) {
			return null;
		}
		// Example: "x.jpg?v=2" with "p" gives "x.jpg?v=2&p", and "x.jpg" gives "x.jpg?p". A null
		// url returns null.
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + param;
	}
}
