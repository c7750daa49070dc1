/*
 * Presents a bulletin list as an endless strip of image rows: the count is Integer.MAX_VALUE and
 * positions wrap onto the stored items.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.HospitalInfomation;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.storage.AppDataStore;

/**
 * 循环滚动公告
 */

public class LoopBulletinAdapter extends BaseListAdapter {
    /**
     * Placeholder drawable set on every bound image before any remote image loads; it is zero
     * until setImageResId is called.
     */
    private int imageResId;

    public LoopBulletinAdapter(Context context) {
        super(context);
    }

    public int getImageResId() {
        return imageResId;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // Wraps the position onto the real list; for example, with 3 items position 7 gives item
        // 1.
        return items.get(position % items.size());
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean bind;
        if (convertView != null) {
            Integer id = (Integer) convertView.getTag();
            // The tag holds the position the view was last bound to, unboxed for the comparison,
            // so a view already showing this position is returned as it is.
            bind = (id != position);
        } else bind = true;

        if (bind) {
            HospitalInfomation bulletin = (HospitalInfomation) getItem(position);
            if (bulletin != null) {
                // A rebind inflates a fresh row rather than reusing convertView.
                convertView = inflater.inflate(R.layout.list_msg, parent, false);
                String bulletinId = bulletin.getBulletinId();
                String bulletinTitle = bulletin.getBulletinTitle();
                String bulletinContent = bulletin.getBulletinContent();
                String bulletinImg = bulletin.getBulletinImg();

                ImageView imageView = (ImageView) convertView.findViewById(R.id.grid_image);
                imageView.setImageResource(imageResId);
                // Only a non-empty image address starts a load, with health_ad_default as the
                // fallback drawable.
                if (!TextUtils.isEmpty(bulletinImg)) {
                    ImageLoader.loadImage(imageView, bulletinImg, AppDataStore.getImageOptions(),
                            R.drawable.health_ad_default);
                }
            }
            convertView.setTag(position);
        }
        return convertView;
    }
}
