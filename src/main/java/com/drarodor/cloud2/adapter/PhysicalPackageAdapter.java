/*
 * Lists exam packages, one row per PhysicalExaminationBean with its name, price, introduction and
 * a target-group line. The target line is built from the bean's sex, marriage and pregnant codes:
 * each blank code is left out and the rest are joined with "·". Rows are inflated once and their
 * TextViews kept in a PackageViewHolder tag for reuse.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.PhysicalExaminationBean;
import com.drarodor.cloud2.common.StringUtils2;

import java.util.List;

public class PhysicalPackageAdapter extends BaseAdapter {

    /**
     * Held by reference; count, items and row text all read the caller's list.
     */
    private List<PhysicalExaminationBean> packages;
    private Context context;

    public PhysicalPackageAdapter(Context context, List<PhysicalExaminationBean> packages) {
        this.context = context;
        this.packages = packages;
    }


    @Override
    public int getCount() {
        return packages.size();
    }

    @Override
    public Object getItem(int position) {
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PackageViewHolder holder = null;
        if (convertView == null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_physical_introduction, parent, false);
            holder = new PackageViewHolder();

            holder.packageName = convertView.findViewById(R.id.tv_package_name);
            holder.fitPeople = convertView.findViewById(R.id.tv_fit_people);
            holder.price = convertView.findViewById(R.id.tv_price);
            holder.packageIntroduction = convertView.findViewById(R.id.tv_package_introduction);
            convertView.setTag(holder);

        }else {
            holder = (PackageViewHolder) convertView.getTag();
        }

        // Binding is skipped only when the list is empty.
        if (packages.size() > 0) {
            PhysicalExaminationBean packageBean = (PhysicalExaminationBean) getItem(position);
            holder.packageName.setText(packageBean.getPackageName());
            // Price is shown as "价格:" with two non-breaking spaces, the amount in blue, then 元,
            // via Html.fromHtml.
            holder.price.setText(Html.fromHtml("价格:&nbsp;&nbsp;<font color='#037BFF'>" +packageBean.getPrice() + "</font>元"));
            holder.packageIntroduction.setText("健康导语：" + packageBean.getIntroduce());

            // Code rules: sex "1" means 男, any other non-blank value 女; marriage "0" means 已婚,
            // other 未婚; pregnant "0" means a pregnancy plan within half a year, other means none.
            String sex = packageBean.getSex();
            String isMarriage = packageBean.getMarriage();
            String isPregnancy = packageBean.getPregnant();
            StringBuffer stringBuffer = new StringBuffer();
            if (StringUtils2.isNotBlank(sex)) {
                if (sex.equals("1")) {
                    stringBuffer.append("男");
                } else {
                    stringBuffer.append("女");
                }
            }

            if (StringUtils2.isNotBlank(isMarriage)) {
                if (isMarriage.equals("0")) {
                    // The "·" separator is added only if text already precedes it, so the line
                    // never starts with one; e.g. sex "2", marriage blank and pregnant "1" give
                    // "女·半年内无备孕计划".
                    if (StringUtils2.isNotBlank(stringBuffer.toString())) {
                        stringBuffer.append("·已婚");
                    } else {
                        stringBuffer.append("已婚");
                    }

                } else {
                    if (StringUtils2.isNotBlank(stringBuffer.toString())) {
                        stringBuffer.append("·未婚");
                    } else {
                        stringBuffer.append("未婚");
                    }

                }
            }

            if (StringUtils2.isNotBlank(isPregnancy)) {
                if (isPregnancy.equals("0")) {
                    if (StringUtils2.isNotBlank(stringBuffer.toString())) {
                        stringBuffer.append("·半年内有备孕计划");
                    } else {
                        stringBuffer.append("半年内有备孕计划");
                    }
                } else {
                    if (StringUtils2.isNotBlank(stringBuffer.toString())) {
                        stringBuffer.append("·半年内无备孕计划");
                    } else {
                        stringBuffer.append("半年内无备孕计划");
                    }
                }
            }
            // With all three codes blank the line shows only the "适用对象：" label.
            holder.fitPeople.setText("适用对象：" + stringBuffer);
        }

        return convertView;
    }






    /**
     * Caches the row's four TextViews so reused rows skip findViewById.
     */
    static class PackageViewHolder {
        TextView packageName;
        TextView fitPeople;
        TextView price;
        TextView packageIntroduction;
    }
}
