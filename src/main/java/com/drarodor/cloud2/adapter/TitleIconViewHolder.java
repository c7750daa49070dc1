package com.drarodor.cloud2.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Package-private holder that pairs an item's icon view with its title view.
 */
class TitleIconViewHolder {
    ImageView icon;// ITEM图标
    TextView title;// 标题
}
