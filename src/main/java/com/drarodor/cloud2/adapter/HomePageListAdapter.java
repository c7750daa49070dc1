/*
 * Shows home-page function entries as list rows with a title, a note line and an icon, and turns a
 * tap on a row into navigation. getView inflates a row once, keeps its views in a
 * HomePageListHolder set as the row's tag, and writes the entry's code, type, URL, open flag and
 * password-free flag into text views alongside the visible title and note. The click listener
 * later reads those values back from the tapped row's holder, so it works from the row's current
 * binding and not from the list. The inflater and context come from BaseListAdapter.
 */
package com.drarodor.cloud2.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.HomePageBean;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.common.ServiceNavigator;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppDataStore;

import java.util.ArrayList;

public class HomePageListAdapter extends BaseListAdapter {
    private ArrayList<HomePageBean> homePages;
    private Activity activity;

    public HomePageListAdapter(Context context, Activity activity, ArrayList<HomePageBean> homePages) {
        super(context);
        this.homePages = homePages;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both yield zero rows.
        return (homePages != null && homePages.size() > 0) ? homePages.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null for every position; entries are only reachable through the list
        // given to the constructor.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves.
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        HomePageListHolder holder;
        if (view == null) {
            holder = new HomePageListHolder();
            view = inflater.inflate(R.layout.jh_area_homepage_list, parent, false);
            holder.itemLayout = (RelativeLayout) view.findViewById(R.id.itemlay);
            holder.iconView = (ImageView) view.findViewById(R.id.homepage_item_img);
            holder.titleView = (TextView) view.findViewById(R.id.homepage_item_text);
            holder.noteView = (TextView) view.findViewById(R.id.homepage_item_text2);
            holder.funCodeView = (TextView) view.findViewById(R.id.item_funcode);
            holder.funTypeView = (TextView) view.findViewById(R.id.item_funtype);
            holder.urlView = (TextView) view.findViewById(R.id.item_url);
            holder.txtView = (TextView) view.findViewById(R.id.item_txt);
            holder.unOpenImgView = (ImageView) view.findViewById(R.id.unOpenImg);
            holder.isOpenView = (TextView) view.findViewById(R.id.item_isopen);
            holder.noPswLoginView = (TextView) view.findViewById(R.id.item_no_psw_login);
            view.setTag(holder);
        } else {
            holder = (HomePageListHolder) view.getTag();
        }
        // Title and note are written as received on each bind, so a recycled row always takes the
        // new entry's text.
        String title = homePages.get(pos).getFunctionTitle();
        String note = homePages.get(pos).getFunctionNote();
        holder.titleView.setText(title);
        holder.noteView.setText(note);
        String iconUrl = homePages.get(pos).getIconUrl();
        // The lock badge is hidden before the check so a reused row never keeps an earlier entry's
        // badge; it reappears only with a non-blank icon URL and an open flag of "1".
        holder.unOpenImgView.setVisibility(View.GONE);
        if (StringUtils2.isNotBlank(iconUrl)) {
            ImageLoader.display(holder.iconView, iconUrl, AppDataStore.getDownloadDir(), 0);
            if (homePages.get(pos).getOpenFlag().equals("1")) {
                holder.unOpenImgView.setVisibility(View.VISIBLE);
            }
        }
        // The entry's routing values are parked in the holder's text views here, because the click
        // listener reads them from there instead of from the list.
        holder.funCodeView.setText(homePages.get(pos).getFunctionCode());
        holder.funTypeView.setText(homePages.get(pos).getFunctionType());
        holder.urlView.setText(homePages.get(pos).getUrl());
        // The function code is written to txtView as well, and it is txtView that the listener
        // passes on as funcode.
        holder.txtView.setText(homePages.get(pos).getFunctionCode());
        holder.isOpenView.setText(homePages.get(pos).getOpenFlag());
        holder.noPswLoginView.setText(homePages.get(pos).getNoPasswordLogin());
        // Each bind installs a fresh listener that looks the holder up through the tapped view's
        // tag, so it reflects the row's most recent binding.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomePageListHolder holder = (HomePageListHolder) v.getTag();
                String funcode = holder.txtView.getText().toString();
                String funtype = holder.funTypeView.getText().toString();
                String url = holder.urlView.getText().toString();
                String title = holder.titleView.getText().toString();
                String isOpen = holder.isOpenView.getText().toString();
                String noPswLogin = holder.noPswLoginView.getText().toString();
                // Navigation runs only when the open flag is exactly "0" and the function code is
                // non-blank; flag "0" with a blank code does nothing, and every other flag, blank
                // included, shows the fixed alert.
                if (StringUtils2.isNotBlank(isOpen) && isOpen.equals("0")) {
                    if (StringUtils2.isNotBlank(funcode))
                        ServiceNavigator.navigate(funcode, funtype, url, noPswLogin, title, context, activity);
                } else
                    DialogUtils.showAlert(context, "暂无数据");
            }
        });
        return view;
    }

    /**
     * Caches the row's child views so lookups run once per inflated row.
     */
    class HomePageListHolder {
        RelativeLayout itemLayout;
        ImageView iconView;
        TextView titleView, noteView;
        TextView funCodeView;
        TextView funTypeView;
        TextView urlView;
        TextView txtView;
        TextView isOpenView;
        TextView noPswLoginView;
        ImageView unOpenImgView;
    }
}
