package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.ClinicPeriod;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;

/**
 * Shows clinic time periods as list rows, each with a time label and a number button, and reports
 * a tapped period through OnPeriodClickListener. getView reuses inflated rows through a ViewHolder
 * stored as the row tag, then rebinds the text and both click handlers for the current position.
 * Whether the label shows the period's description or its start-to-end range is asked of AppConfig
 * on every bind.
 */
public class ClinicPeriodAdapter2 extends BaseListAdapter
{
    private final ArrayList<ClinicPeriod> periods;
    
    private Context context;

    /**
     * Read from preferences once, when the adapter is constructed, so later preference changes are
     * not seen by this instance.
     */
    private String sysCode = AppPrefs.getString("sysCode", "");


    /**
     * Fired by both the number button and the surrounding row layout of a period, with the same
     * four values for either tap.
     */
    public interface OnPeriodClickListener
    {
        void onPeriodClick(String startTime,String endTime,String numId,String schedId);
    }
    
    private OnPeriodClickListener listener;

    public ClinicPeriodAdapter2(Context context, ArrayList<ClinicPeriod> periods, OnPeriodClickListener listener)
    {
        super(context);

        // The list is held by reference, so the caller's later edits to it are what getCount and
        // getView read.
        this.periods = periods;
        this.listener = listener;
    }

    @Override
    public int getCount()
    {
        return periods.size();
    }

    @Override
    public Object getItem(int position)
    {

        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        // A new row is inflated and its four views are looked up once; a recycled row gets its
        // holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.choose_exactnumber_layout, parent, false);

            holder.periodLayout = (LinearLayout) convertView.findViewById(R.id.periodLay);
            holder.periodView = (TextView) convertView.findViewById(R.id.clinic_period);
            holder.remainButton = (Button) convertView.findViewById(R.id.num_remain);
            holder.numberView = (TextView) convertView.findViewById(R.id.number_id);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        final ClinicPeriod period = periods.get(position);
        
        final String startTime = period.getStartTime();
        final String endTime = period.getEndTime();
        final String numId = period.getNumId();
        final String timeDesc = period.getTimeDesc();
        period.getDisNo();
        period.getTimePoint();

        if (AppConfig.showsTimeDesc()) {
            holder.periodView.setText(timeDesc);
        } else {
            // For example, start "08:00" and end "08:30" give "08:00~08:30"; if either is blank
            // this branch sets nothing.
            if (StringUtils2.isNotBlank(startTime) && StringUtils2.isNotBlank(endTime))
            {
                holder.periodView.setText(startTime + "~" + endTime);
            }
        }


        
        holder.remainButton.setText(numId);
        holder.numberView.setText(numId);
        
        // Listeners are replaced on every bind and capture this call's period, so a recycled row
        // reports the period now at its position, not the one it first showed.
        holder.remainButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                listener.onPeriodClick(period.getEndTime(),period.getStartTime(),period.getNumId(),period.getTimeDesc());;
                
            }
        });
        
        holder.periodLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                listener.onPeriodClick(period.getEndTime(),period.getStartTime(),period.getNumId(),period.getTimeDesc());
                
            }
        });

        return convertView;
    }
    
    /**
     * Caches the row's layout, label, button and number view so findViewById runs only when a row
     * is inflated.
     */
    class ViewHolder
    {
        LinearLayout periodLayout;
        
        TextView periodView;
        
        Button remainButton;
        
        TextView numberView;
    }
    
}
