/*
 * Lists health timeline entries, each row showing the encounter type, the diagnosis and a line of
 * hospital, department and doctor, and opens a detail screen when a row is tapped. Rows reuse a
 * holder kept in the view tag. Every bind attaches a new click listener that captures that row's
 * TimeLineQueryInfo. The listener picks the detail activity from the encounter type code and
 * copies the entry's fields into the intent as extras.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.TimeLineQueryInfo;
import com.drarodor.cloud2.activity.medicalwisdom.HospitalizationVisitsDetailsActivity;
import com.drarodor.cloud2.activity.medicalwisdom.MedicalDetailsActivity;

import java.util.ArrayList;

/**
 * 时间轴列表
 */

public class TimeLineAdapter2 extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<TimeLineQueryInfo> items;
    private Context context;

    public TimeLineAdapter2(Context context, ArrayList<TimeLineQueryInfo> items) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Null and empty lists both report zero rows.
        return (items == null || items.size() <= 0) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getInfo(position);
    }

    public TimeLineQueryInfo getInfo(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TimeLineViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_detail_timeline, parent, false);
            viewHolder = new TimeLineViewHolder();
            viewHolder.encountTypeView = (TextView) convertView.findViewById(R.id.title1);
            viewHolder.diagnosisView = (TextView) convertView.findViewById(R.id.title2);
            viewHolder.hospitalView = (TextView) convertView.findViewById(R.id.tv_hospital);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TimeLineViewHolder) convertView.getTag();
        }

        TimeLineQueryInfo info = getInfo(position);
        // A null entry leaves a recycled row with the text and listener from its previous binding.
        if (info != null) {
            viewHolder.encountTypeView.setText(info.getEncountTypeName());
            viewHolder.diagnosisView.setText(info.getDiagnosisName());
            String hospitalName = info.getVisitOrgName();
            String doctor = info.getDoctorName();
            // Joins the three parts with spaced dashes; for example, A, B and C give A - B - C.
            String tem = String.format("%s - %s - %s", hospitalName, info.getDeptName(), doctor);
            viewHolder.hospitalView.setText(tem);
            // The listener is set on every bind so that a recycled row opens the entry it now
            // shows, not the one it showed before.
            convertView.setOnClickListener(new ItemClickListener(info));
        }
        return convertView;
    }

    private final class TimeLineViewHolder {
        private TextView encountTypeView;
        private TextView diagnosisView;
        private TextView hospitalView;
    }

    private class ItemClickListener implements View.OnClickListener {

        private TimeLineQueryInfo info;

        public ItemClickListener(TimeLineQueryInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Codes 1 to 3 open MedicalDetailsActivity and code 4 opens
            // HospitalizationVisitsDetailsActivity.
            switch (info.getEncountTypeCode()) {
                case "1":
                    intent.setClass(context, MedicalDetailsActivity.class);
                    break;
                case "2":
                    intent.setClass(context, MedicalDetailsActivity.class);
                    break;
                case "3":
                    intent.setClass(context, MedicalDetailsActivity.class);
                    break;
                case "4":
                    intent.setClass(context, HospitalizationVisitsDetailsActivity.class);
                    break;
            }
            // The detail screen receives the entry's date, organisation, doctor, diagnosis, type
            // name, department and healthEvnId as extras under these keys.
            intent.putExtra("encountDate", info.getEncountDate());
            intent.putExtra("visitOrgName", info.getVisitOrgName());
            intent.putExtra("doctorName", info.getDoctorName());
            intent.putExtra("diagnosisName", info.getDiagnosisName());
            intent.putExtra("encountTypeName", info.getEncountTypeName());
            intent.putExtra("deptName", info.getDeptName());
            intent.putExtra("healthEvnId", info.getHealthEvnId());
            // Started from the context given to the constructor.
            context.startActivity(intent);
        }
    }
}
