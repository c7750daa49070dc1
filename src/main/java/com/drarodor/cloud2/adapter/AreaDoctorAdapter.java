/*
 * Shows a list of AreaDoctorBean entries, one item_expect_introduction row per doctor, with photo,
 * name, title, hospital, department and introduction. The list passed in is kept by reference and
 * indexed directly by position. getItem feeds getView, which casts its result back to
 * AreaDoctorBean. Row views are found once and kept in an AreaDoctorViewHolder tagged on the row,
 * so scrolling reuses them instead of searching the layout again.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.AreaDoctorBean;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.storage.AppDataStore;

import java.util.List;

public class AreaDoctorAdapter extends BaseAdapter {

    private Context context;
    private List<AreaDoctorBean> doctors;

    public AreaDoctorAdapter(Context context, List<AreaDoctorBean> doctors) {
       this.context = context;
       this.doctors = doctors;
    }

    @Override
    public int getCount() {
        return doctors.size();
    }

    @Override
    public Object getItem(int position) {
        return doctors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so an id follows the slot and not the doctor if the
        // list is reordered.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AreaDoctorViewHolder holder = null;
        if (convertView == null) {
            // The inflater is fetched from the stored context each time a new row is needed, not
            // kept as a field.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_expect_introduction, parent, false);
            holder = new AreaDoctorViewHolder();
            holder.photoImage = (ImageView) convertView.findViewById(R.id.iv_doctor);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_doctor_name);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_doctor_title);
            holder.hospitalText = (TextView) convertView.findViewById(R.id.tv_hos_name);
            holder.deptText = (TextView) convertView.findViewById(R.id.tv_dept_name);
            holder.introText = (TextView) convertView.findViewById(R.id.tv_doctor_introduction);
            convertView.setTag(holder);
        } else {
            holder = (AreaDoctorViewHolder) convertView.getTag();
        }

        // This guard only matters if getView is called while the list is empty; with getCount at
        // zero the list normally asks for no rows.
        if (doctors.size() > 0) {
            AreaDoctorBean doctor = (AreaDoctorBean) getItem(position);
            // Hands the bean's photo value, the app download directory from AppDataStore and
            // R.drawable.iv_doctor_img as the default image to ImageLoader.displayImage, which
            // fills photoImage.
            ImageLoader.displayImage(holder.photoImage, doctor.getDocPhoto(), AppDataStore.getDownloadDir(), R.drawable.iv_doctor_img);
            holder.nameText.setText(doctor.getDocName());
            holder.titleText.setText(doctor.getDocTitle());
            holder.hospitalText.setText(doctor.getHosName());
            holder.deptText.setText(doctor.getDeptName());

            holder.introText.setText(doctor.getIntro());
        }

        return convertView;
    }

    /**
     * Static nested holder, so it keeps no reference to the adapter; its six fields mirror the
     * views of one row.
     */
    static class AreaDoctorViewHolder {
        ImageView photoImage;
        TextView nameText;
        TextView titleText;
        TextView hospitalText;
        TextView deptText;
        TextView introText;
    } 
}
