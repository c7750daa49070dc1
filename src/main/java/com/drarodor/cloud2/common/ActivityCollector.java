/*
 * Static helpers that feed the shared page stack held by the AppManager singleton, plus a one-off
 * image download. Pages register through addActivity or add. From onDestroy they call
 * removeActivity or any of its aliases, and each of these drops every page the platform already
 * reports destroyed rather than one given page. downloadImage fetches on a background thread,
 * writes the bitmap to a file and then shows it on the main thread.
 */
package com.drarodor.cloud2.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

/**
 * 页面收集：与 AppManager 共用同一个页面栈
 */
public class ActivityCollector {

    public static void addActivity(Activity activity) {
        AppManager.getInstance().addActivity(activity);
    }

    public static void add(Activity activity) {
        addActivity(activity);
    }

    /** 页面在 onDestroy 中调用：移出正在销毁的页面 */
    public static void removeActivity() {
        AppManager.getInstance().removeDestroyedActivities();
    }

    public static void removeCurrent() {
        removeActivity();
    }

    public static void remove() {
        removeActivity();
    }

    public static void removeLast() {
        removeActivity();
    }

    public static void clear() {
        removeActivity();
    }

    public static void release() {
        removeActivity();
    }

    public static void finishAll() {
        removeActivity();
    }

    /** 后台下载图片，存为 ImageLoader.buildImagePath(path, imgUrl)，完成后显示 */
    public static void downloadImage(final ImageView imageView, final String path, final String imgUrl) {
        if (StringUtils2.isBlank(imgUrl)) return; // 无图片地址时只显示预定义图片
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = ImageLoader.downloadBitmap(imgUrl);
                if (bitmap != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 100 has no effect; the file is
                    // written before doInBackground returns, so it exists by the time the image is
                    // shown.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    com.drarodor.cloud2.storage.FileUtils.writeBytes(ImageLoader.buildImagePath(path, imgUrl), out.toByteArray());
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A failed download leaves the view unchanged, still showing whatever it held
                // before.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.execute();
    }
}
