/*
 * Hosts two pages, help and feedback, in one container and switches between them from a radio
 * group. Each page's fragment is created once and added under a fixed tag the first time it is
 * chosen. After that it is only shown or hidden, so each page keeps its state while the other is
 * visible. Choosing feedback while not logged in still shows the page, but also opens a dialog
 * that leads to LoginActivity.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.fragment.FeedbackFragment;
import com.drarodor.cloud2.fragment.HelpFragment;
import com.drarodor.cloud2.view.CustomAlertDialog;

public class HelpAndFeedBackActivity extends BaseActivity {


    private RadioGroup radioGroup;
    private HelpFragment helpFragment;
    private FeedbackFragment feedbackFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_and_feedback);
        setTitle("帮助与反馈");

        // After recreation the fragment manager already holds the fragments, so they are found
        // again by the tags used in add. Without this the fields would be null, and a second copy
        // of each fragment would be added.
        if (savedInstanceState != null) {
            helpFragment = (HelpFragment) getFragmentManager().findFragmentByTag("help");
            feedbackFragment = (FeedbackFragment) getFragmentManager().findFragmentByTag("feedback");
        }
        // The listener is attached before the first button is checked, so that check change goes
        // through onCheckedChanged and shows the help page.
        initRadioGroup();
        ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);

    }


    /**
     * 切换帮助与反馈页面
     */
    private void initRadioGroup() {
        radioGroup = (RadioGroup) findViewById(R.id.rg_view);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                FragmentManager fragmentManager = HelpAndFeedBackActivity.this.getFragmentManager();
                // 开启事务
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                switch (checkedId) {

                    // 点击帮助
                    case R.id.rb_help:

                        // 如果为空，则创建一个
                        if (helpFragment == null) {
                            helpFragment = new HelpFragment();
                        }
                        // isAdded keeps the same fragment from being added twice, which the
                        // fragment manager rejects.
                        if (!helpFragment.isAdded()) {
                            // 如果当前Fragment未被添加，则加入到Fragment管理器中
                            fragmentTransaction.add(R.id.fl_view, helpFragment, "help");
                        }
                        // 隐藏其他已经显示的Fragment，显示当前Fragment到Activity中
                        fragmentTransaction.show(helpFragment);
                        // Hiding is skipped until the other page has been added at least once.
                        if (feedbackFragment != null && feedbackFragment.isAdded()) {
                            fragmentTransaction.hide(feedbackFragment);
                        }
                        break;

                    case R.id.rb_feedback:

                        // 如果为空，则创建一个
                        if (feedbackFragment == null) {
                            feedbackFragment = new FeedbackFragment();
                        }
                        if (!feedbackFragment.isAdded()) {
                            // 如果当前Fragment未被添加，则加入到Fragment管理器中
                            fragmentTransaction.add(R.id.fl_view, feedbackFragment, "feedback");
                        }
                        // 隐藏其他已经显示的Fragment，显示当前Fragment到Activity中
                        fragmentTransaction.show(feedbackFragment);
                        if (helpFragment != null && helpFragment.isAdded()) {
                            fragmentTransaction.hide(helpFragment);
                        }
                        // isLogin comes from BaseActivity. The prompt does not stop the feedback
                        // page from being shown, and LoginActivity opens only from the dialog's
                        // button.
                        if (!isLogin()) {
                            new CustomAlertDialog(HelpAndFeedBackActivity.this)
                                    .build().setMessage("请登录！")
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            Intent intent = new Intent(HelpAndFeedBackActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                        }
                                    }).show();
                        }


                        break;

                    default:
                        break;
                }
                // 最后通过事务提交代码
                fragmentTransaction.commit();
            }
        });

    }
}
