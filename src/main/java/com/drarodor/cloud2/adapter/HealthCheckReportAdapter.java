/*
 * Renders one check_report_item row per HealthCheckReportInfo, showing the test item name, result,
 * reference range and units. The result's colour, and whether it gets an arrow, come from the
 * item's abnormal indicator code. The colours are read from the context's resources on each bind.
 * The constructor keeps the caller's list by reference, and rows reuse their TextViews through a
 * holder stored in the view tag.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.HealthCheckReportInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 报告单 适配器
 */
public class HealthCheckReportAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<HealthCheckReportInfo> reports;

    /**
     * Html.ImageGetter that treats the source string as a decimal resource id, loads that drawable
     * and sizes it to its intrinsic width and height; a non-numeric source makes Integer.parseInt
     * throw.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            int id = Integer.parseInt(source);
            Drawable drawable = context.getResources().getDrawable(id);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };

    public HealthCheckReportAdapter(Context context, ArrayList<HealthCheckReportInfo> reports) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.reports = reports;
    }

    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public Object getItem(int position) {
        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HealthCheckViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.check_report_item, parent, false);
            holder = new HealthCheckViewHolder();
            holder.projectText = (TextView) convertView.findViewById(R.id.iv_project);
            holder.resultText = (TextView) convertView.findViewById(R.id.tv_result);
            holder.referText = (TextView) convertView.findViewById(R.id.iv_refer);
            holder.unitText = (TextView) convertView.findViewById(R.id.iv_unit);
            convertView.setTag(holder);
        } else {
            holder = (HealthCheckViewHolder) convertView.getTag();
        }


        HealthCheckReportInfo item = reports.get(position);
        final String highLowSign = item.getAbnormalIndicato();
        final String result = item.getResult();
        // "H" gives red_check_report plus " ↑", "L" gives blue_check_report plus " ↓", and "N"
        // gives black_two_font with the bare result. For example result "7.2" with "H" shows "7.2
        // ↑" in red. Putting the literal on the left means a null indicator does not throw.
        if ("H".equals(highLowSign)) {
            holder.resultText.setTextColor(context.getResources().getColor(R.color.red_check_report));
            holder.resultText.setText(result + " " + "↑");
        } else if ("L".equals(highLowSign)) {
            holder.resultText.setTextColor(context.getResources().getColor(R.color.blue_check_report));
            holder.resultText.setText(result + " " + "↓");
        } else if ("N".equals(highLowSign)) {
            holder.resultText.setTextColor(context.getResources().getColor(R.color.black_two_font));
            holder.resultText.setText(result);
        } else {
            // Any other code, including null, shows the bare result: only "Y" is coloured
            // blue_check_report, and every other value gets black_two_font. Every branch sets a
            // colour, so a recycled row never keeps the previous item's colour.
            if ("Y".equals(highLowSign)) {
                holder.resultText.setTextColor(context.getResources().getColor(R.color.blue_check_report));
            } else {
                holder.resultText.setTextColor(context.getResources().getColor(R.color.black_two_font));
            }
            holder.resultText.setText(result);
        }
        // These three texts are written unconditionally, so reused rows always show the current
        // item's name, range and units.
        holder.projectText.setText(item.getTestItemName());
        holder.referText.setText(item.getNormalReferenceValues());
        holder.unitText.setText(item.getUnits());
        return convertView;
    }

    private final class HealthCheckViewHolder {
        public TextView projectText;
        public TextView resultText;
        public TextView referText;
        public TextView unitText;
    }
}
