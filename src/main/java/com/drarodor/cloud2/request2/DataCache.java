/*
 * Persists Serializable objects as one file per key inside a named folder under the app cache
 * directory, and reads them back. open must be called first to build an instance bound to that
 * folder. put and read then resolve each key straight to a file inside it, so a key has to be a
 * valid single file name.
 */
package com.drarodor.cloud2.request2;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 对象的本地文件缓存，每个 key 一个文件，存于缓存目录下的 name 子目录
 */
public class DataCache {

    private final File dir;

    private DataCache(File dir) {
        this.dir = dir;
    }

    public static DataCache open(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new DataCache(dir);
    }

    public void put(String key, Serializable value) {
        ObjectOutputStream output = null;
        try {
            // Opening the stream truncates any earlier file for the same key, so a put replaces
            // the previous value.
            output = new ObjectOutputStream(new FileOutputStream(new File(dir, key)));
            output.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /** 没有缓存或读取失败时返回 null */
    public Object read(String key) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream input = null;
        try {
            input = new ObjectInputStream(new FileInputStream(file));
            return input.readObject();
        } catch (Exception e) {
            // Any failure, such as a corrupt file or a class that no longer deserializes, yields
            // null just like a missing entry.
            return null;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
