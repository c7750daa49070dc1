/*
 * Renders MemberInfo entries into family_item rows. One line joins name, sex and age in years, and
 * another shows the sign status name. The master field picks which of two marker views is shown,
 * and the raw sign status code picks the text colours. Child views are cached in a holder on each
 * row's tag.
 */
package com.drarodor.cloud2.activity.familydoctor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.familydoctor.bean.MemberInfo;

import java.util.ArrayList;

public class MemberAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<MemberInfo> members;

    public MemberAdapter(Context context, ArrayList<MemberInfo> members) {
        this.context = context;
        this.members = members;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberViewHolder vh = null;
        if (convertView == null) {
            vh = new MemberViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.family_item, parent, false);
            vh.infoText = (TextView) convertView.findViewById(R.id.info_text);
            vh.statusText = (TextView) convertView.findViewById(R.id.status_text);
            vh.masterLayout = convertView.findViewById(R.id.master_layout);
            vh.memberView = convertView.findViewById(R.id.member_view);
            convertView.setTag(vh);
        } else {
            vh = (MemberViewHolder) convertView.getTag();
        }
        MemberInfo memberInfo = members.get(position);
        if (memberInfo != null) {
            // The fields are joined with two spaces and the age gets a 岁 suffix, e.g. name A, sex
            // 男 and age 30 give "A  男  30岁".
            vh.infoText.setText(memberInfo.getName() + "  " + memberInfo.getSex() + "  " + memberInfo.getAge() + "岁");
            vh.statusText.setText(memberInfo.getSignStatusName());
            String master1 = memberInfo.getMaster();
            // Master 1 shows only masterLayout, 0 shows only memberView, and any other value, null
            // included, hides both.
            if ("1".equals(master1)) {
                vh.masterLayout.setVisibility(View.VISIBLE);
                vh.memberView.setVisibility(View.GONE);
            } else if ("0".equals(master1)) {
                vh.masterLayout.setVisibility(View.GONE);
                vh.memberView.setVisibility(View.VISIBLE);
            } else {
                vh.masterLayout.setVisibility(View.GONE);
                vh.memberView.setVisibility(View.GONE);
            }
        }

        // 根据签约状态显示不同的颜色
        String signStatus = memberInfo.getSignStatus();
        // Status 90 skips every colour change, so the row keeps the colours already on its views.
        // Statuses 0 and 20 gray out both lines. Any other status gives the info line the dark
        // colour, and the status line turns pink only for 30, otherwise gray. A null status
        // matches none of these codes, so it takes that dark and gray path.
        if (!"90".equals(signStatus)) {
            if ("0".equals(signStatus) || "20".equals(signStatus)) {
                vh.infoText.setTextColor(context.getResources().getColor(R.color.light_gray));
                vh.statusText.setTextColor(context.getResources().getColor(R.color.light_gray));
            } else {
                vh.infoText.setTextColor(context.getResources().getColor(R.color.text_black_alpha1));
                if ("30".equals(signStatus)) {
                    vh.statusText.setTextColor(context.getResources().getColor(R.color.fam_doc_pink));
                } else {
                    vh.statusText.setTextColor(context.getResources().getColor(R.color.light_gray));
                }
            }
        }
        return convertView;
    }

    class MemberViewHolder {
        public View memberView;

        public TextView infoText;

        public View masterLayout;

        public TextView statusText;
    }
}
