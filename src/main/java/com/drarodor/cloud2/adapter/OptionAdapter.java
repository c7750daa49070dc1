/*
 * Lists string options in rows that each have a title and a delete icon, and reports taps to the
 * caller's Handler rather than acting on them. A title tap sends a message with what 1 and the row
 * index under "selIndex"; an icon tap sends what 2 with the index under "delIndex". The supplied
 * list is kept as given, so the caller owns it and must notify the adapter after changing it.
 */
package com.drarodor.cloud2.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarodor.cloud2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * describe:选项
 */
public class OptionAdapter extends BaseAdapter {
    private ArrayList<String> options = new ArrayList<String>();
    private final Map<String, String> cache = new HashMap<String, String>();
    private Activity activity = null;
    private final Handler handler;

    public OptionAdapter(Activity activity, Handler handler, ArrayList<String> selection) {
        this.activity = activity;
        this.handler = handler;
        this.options = selection;
    }

    @Override
    public int getCount() {
        return this.options.size();
    }

    @Override
    public Object getItem(int arg0) {
        return this.options.get(arg0);
    }

    @Override
    public long getItemId(int id) {
        // The position doubles as the row id.
        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TitleIconViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new TitleIconViewHolder();
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.option_item, null);
            viewHolder.title = (TextView) convertView.findViewById(R.id.item_text);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.delImage);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TitleIconViewHolder) convertView.getTag();
        }
        // Only the text before the first semicolon is shown; for "Ward A;3" the title is "Ward A",
        // and a string with no semicolon is shown whole.
        viewHolder.title.setText(this.options.get(position).split(";")[0]);
        // Listeners are set on every bind, not just on inflation, so a reused row reports its
        // current position instead of the one it was first built for.
        viewHolder.title.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("selIndex", position);
                msg.setData(data);
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });
        //建立监听
        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("delIndex", position);
                msg.setData(data);
                msg.what = 2;
                handler.sendMessage(msg);
            }
        });
        return convertView;
    }

}
