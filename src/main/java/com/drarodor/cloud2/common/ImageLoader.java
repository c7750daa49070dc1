/*
 * Loads images cached on disk under the MD5 of their URL into ImageViews, showing a placeholder
 * and starting a download when the file is missing. buildImagePath gives the file name used by the
 * existence checks and the loaders; BitmapLoader decodes files, and downloadBitmap fetches a
 * bitmap over HTTP on the calling thread.
 */
package com.drarodor.cloud2.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.storage.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 图片加载处理 来自网络的图片 文件为md5(url)
 *
 */
public class ImageLoader {
	public static String buildImagePath(String path, String imgUrl){
		// The same URL always maps to the same file name within a directory.
		return StorageUtils.appendSeparator(path) + CryptoUtils.md5(imgUrl);
	}
	
	/**
	 * 设置byte to imageview
	 */
	public static void setImageFromBytes(ImageView imageView, byte[] data) {
		if (imageView == null || data == null) return;
		Bitmap bitmap;
		// Undecodable bytes leave the view's current image in place.
		if ((bitmap = BitmapFactory.decodeByteArray(data, 0, data.length)) != null) {
			try {
				imageView.setImageBitmap(bitmap);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 文件是否存在
	 */
	public static boolean fileExists(String filePath){
		File file = new File(filePath);
		return file.exists();
	}
	
	/**
	 * 图片文件已经存在
	 */
	public static boolean imageFileExists(String path, String imgUrl){
		String filePath = buildImagePath(path, imgUrl);
		File file = new File(filePath);
		return file.exists();
	}
	
	/**
	 * load压缩图片到imageview
	 */
	public static boolean loadImage(ImageView imageView, String path, String imgUrl){
		String filePath = buildImagePath(path, imgUrl);
		// Passes a size limit of the stored displayWidth minus 20, or 380 when none is stored; a
		// null bitmap leaves the view unchanged.
		Bitmap bitmap = BitmapLoader.loadScaledBitmap(filePath, AppPrefs.getInt("displayWidth", 400) - 20);
		if(bitmap != null){
			try {
				imageView.setImageBitmap(bitmap);
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	/**
	 * 装载图片到指定view，若图片未下载，先取预定义图片，同时在后台下载
	 */
	public static boolean loadImageWithPlaceholder(ImageView imageView, String path, String imgUrl, int defaultImg){
		// Returns false only for a null view, path or URL; otherwise true, whether the image came
		// from disk or was queued for download, in which case the placeholder shows at once.
		if(imageView == null || path == null || imgUrl == null)return false;
		if(imageFileExists(imgUrl, path)){
			loadImage(imageView, imgUrl, path);
		}else{
			ActivityCollector.downloadImage(imageView, imgUrl, path);
			imageView.setImageResource(defaultImg);
		}
		return true;
	}
	
	/**
	 * loadImage, display, displayImage and load all forward to loadImageWithPlaceholder with the
	 * same arguments.
	 */
	public static boolean loadImage(ImageView imageView, String path, String imgUrl, int defaultImg){ return loadImageWithPlaceholder(imageView, path, imgUrl, defaultImg); }
	public static boolean display(ImageView imageView, String path, String imgUrl, int defaultImg){ return loadImageWithPlaceholder(imageView, path, imgUrl, defaultImg); }
	public static boolean displayImage(ImageView imageView, String path, String imgUrl, int defaultImg){ return loadImageWithPlaceholder(imageView, path, imgUrl, defaultImg); }
	public static boolean load(ImageView imageView, String path, String imgUrl, int defaultImg){ return loadImageWithPlaceholder(imageView, path, imgUrl, defaultImg); }
	
	/**
	 * load图片到imageview
	 * @param useOriImg true使用原始大图， false使用压缩图
	 */
	public static boolean loadImageFullSize(ImageView imageView, String path, String imgUrl, boolean useOriImg){
		String filePath = buildImagePath(path, imgUrl);
		// useOriImg true decodes the full file; false scales as in loadImage.
		Bitmap bitmap = useOriImg ? BitmapLoader.loadBitmap(filePath) : BitmapLoader.loadScaledBitmap(filePath, AppPrefs.getInt("displayWidth", 400) - 20);
		if(bitmap != null){
			try {
				imageView.setImageBitmap(bitmap);
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	/**
	 * 装载图片到指定view，若图片未下载，先取预定义图片，同时在后台下载
	 * @param useOriImg true使用原始大图， false使用压缩图
	 */
	public static boolean loadImageWithPlaceholderSize(ImageView imageView, String path, String imgUrl, int defaultImg, boolean useOriImg){
		// Same flow as loadImageWithPlaceholder, with useOriImg chosen for the on-disk case.
		if(imageView == null || path == null || imgUrl == null)return false;
		if(imageFileExists(imgUrl, path)){
			loadImageFullSize(imageView, imgUrl, path, useOriImg);
		}else{
			ActivityCollector.downloadImage(imageView, imgUrl, path);
			imageView.setImageResource(defaultImg);
		}
		return true;
	}
	
	/**
	 * 同步下载图片
	 */
	public static Bitmap downloadBitmap(String url) {
		// Blocks the calling thread on the network, so call it off the UI thread. Returns null for
		// a malformed URL, an IO error, or a stream BitmapFactory cannot decode.
		Bitmap bitmap = null;
		URL imageUrl = null;
		try {
			imageUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) imageUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
