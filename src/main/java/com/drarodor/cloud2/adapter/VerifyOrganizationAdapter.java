/*
 * Lists organizations as rows with a name line, an address line and a phone line. Each line is
 * built by putting a string resource label in front of the bean's values. Rows reuse a holder kept
 * in the view tag. An empty value leaves just the label, so every row shows all three lines.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.VerifyOrganizationBean;

import java.util.List;

public class VerifyOrganizationAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<VerifyOrganizationBean> organizations;
    private Context context;

    public VerifyOrganizationAdapter(Context context, List<VerifyOrganizationBean> organizations) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.organizations = organizations;
    }

    @Override
    public int getCount() {
        // Null and empty lists both report zero rows.
        return (organizations == null || organizations.size() <= 0) ?
                0 : organizations.size();
    }

    @Override
    public Object getItem(int position) {
        return getOrganization(position);
    }

    public VerifyOrganizationBean getOrganization(int position) {
        // Returns null when there is no list or the list is empty; otherwise returns the bean at
        // that index.
        return (organizations == null || organizations.size() <= 0) ?
                null : organizations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrganizationViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflated without a parent, so the item layout's root layout parameters are not
            // resolved against the list.
            convertView = inflater.inflate(R.layout.item_verify_organization, null);
            viewHolder = new OrganizationViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_organization_name);
            viewHolder.addressView = (TextView)
                    convertView.findViewById(R.id.tv_organization_address);
            viewHolder.phoneView = (TextView) convertView.findViewById(R.id.tv_organization_phone);
            convertView.setTag(viewHolder);
        }
        // Read from the tag on both paths, so a freshly inflated row and a recycled one are
        // handled the same way.
        viewHolder = (OrganizationViewHolder) convertView.getTag();
        VerifyOrganizationBean organization = getOrganization(position);
        // The hospital code decides whether hosName is appended; an empty code shows the label
        // alone.
        if (TextUtils.isEmpty(organization.getHosCode())) {
            viewHolder.nameView.setText(context.getString(R.string.info_organization_name));
        } else {
            viewHolder.nameView
                    .setText(context.getString(R.string.info_organization_name) + organization
                            .getHosName());
        }
        if (TextUtils.isEmpty(organization.getAddress())) {
            viewHolder.addressView.setText(context.getString(R.string.info_address));
        } else {
            viewHolder.addressView.setText(context.getString(R.string.info_address) + organization
                    .getAddress());
        }
        // There are four cases. Neither number gives the label alone. One number gives the label
        // plus that number. Both give the label, tel, a comma and otherTel; for example, 111 and
        // 222 show as the label followed by 111,222.
        if (TextUtils.isEmpty(organization.getTel()) &&
                TextUtils.isEmpty(organization.getOtherTel())) {
            viewHolder.phoneView.setText(context.getString(R.string.info_phone));
        } else if (TextUtils.isEmpty(organization.getTel())) {
            viewHolder.phoneView.setText(context.getString(R.string.info_phone) + organization
                    .getOtherTel());
        } else if (TextUtils.isEmpty(organization.getOtherTel())) {
            viewHolder.phoneView.setText(context.getString(R.string.info_phone) + organization
                    .getTel());
        } else {
            viewHolder.phoneView.setText(context.getString(R.string.info_phone) + organization
                    .getTel() + "," + organization.getOtherTel());
        }
        return convertView;
    }

    class OrganizationViewHolder {
        TextView nameView;
        TextView addressView;
        TextView phoneView;
    }
}
