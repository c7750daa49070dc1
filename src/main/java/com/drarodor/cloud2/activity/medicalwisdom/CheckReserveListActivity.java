/*
 * Lists the examination appointments handed over in the launching Intent and opens
 * CheckReserveDetailActivity for the one tapped. The list lives in beans, which the adapter holds
 * by reference, so showReserveList refills it in place and notifies the adapter. readIntentExtras
 * also stores the card number that onReserveClick passes on to the detail screen.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.CheckReserveAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.CheckReserveBean;

import java.util.ArrayList;

/**
 *  检查预约列表
 */
public class CheckReserveListActivity extends BaseActivity implements CheckReserveAdapter.OnReserveClickListener {
    private ListView listView;
    private TextView emptyText;
    private ArrayList<CheckReserveBean> beans;
    private CheckReserveAdapter adapter;
    private String cardNum;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_reserve_list);

        initViews();
        initList();
        setListeners();


    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.check_list);
        emptyText = (TextView) findViewById(R.id.tv_nodata);

        rightButton = (Button) findViewById(R.id.iv_backtitle);

    }

    private void initList() {

        setTitle("检查预约");
        beans = new ArrayList<>();
        // The activity passes itself as the click listener, so taps on rows reach onReserveClick.
        adapter = new CheckReserveAdapter(this, beans, this);
        listView.setAdapter(adapter);
        showReserveList();
    }

    private void showReserveList() {


        ArrayList<CheckReserveBean> checkList = readIntentExtras();
        // A missing or empty extra hides the list and shows the no-data text instead.
        if (checkList != null && checkList.size() != 0) {
            // The list is cleared and refilled rather than replaced, because the adapter keeps
            // this same list object.
            beans.clear();
            beans.addAll(checkList);
            adapter.notifyDataSetChanged();
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

        } else {
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }


    }

    void setListeners() {
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private ArrayList<CheckReserveBean> readIntentExtras() {
        ArrayList<CheckReserveBean> beanList = null;
        Intent intent = this.getIntent();
        if (intent != null) {
            // The sender must put an ArrayList of CheckReserveBean under "checkList". With no such
            // extra the result is null, which the caller treats as an empty list.
            beanList = (ArrayList<CheckReserveBean>) intent.getSerializableExtra("checkList");
            // Side effect: cardNum is set here and later forwarded by onReserveClick.
            cardNum = intent.getStringExtra("cardNum");
        }


        return beanList;
    }


    @Override
    public void onReserveClick(CheckReserveBean reserveBean) {
        if (reserveBean != null) {
            Intent intent = new Intent(this, CheckReserveDetailActivity.class);
            // Passes the appointment id as "checkId" and the stored card under "cardNum", the two
            // keys the detail screen takes from its Intent.
            intent.putExtra("checkId", reserveBean.getExamAppointmentId());
            intent.putExtra("cardNum", cardNum);

            startActivity(intent);


        }
    }
}
