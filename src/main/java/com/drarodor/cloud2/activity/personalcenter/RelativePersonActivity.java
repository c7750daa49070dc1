/*
 * Lets the user pick a patient, either the account holder or a bound relative, and returns that
 * choice to the calling screen as a result. Each onResume queries the related-person list. On
 * success the reply becomes a list whose first entry is built from the holder's stored profile,
 * followed by one entry per relative. Tapping a row returns its fields as extras with RESULT_OK
 * and finishes. The add button opens RelatedPersonActivity, and the list reloads when the user
 * comes back.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.RelativePersonAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.RelativePersonBean;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelativePersonActivity extends BaseActivity {

  private RelativePersonAdapter adapter;
  private ListView listView;
  private Button addButton;
  protected HttpRequester requestHelper = new HttpRequester();
  private final LoadingDialog loadingDialog = new LoadingDialog();
  private static final int QUERY_CODE = 1;

  /**
   * ID number sent by the caller under the extra key idCard; it is passed to the adapter together
   * with the rows.
   */
  private String idCard;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_relative_person);
    setTitle("相关就诊人");
    idCard = getIntent().getStringExtra("idCard");
    listView = (ListView) findViewById(R.id.relatepersonlistviwe);
    addButton = (Button) findViewById(R.id.btn_addPerson);
    addButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Opens the management screen; onResume reloads this list when the user returns.
        Intent intent = new Intent(RelativePersonActivity.this, RelatedPersonActivity.class);
        startActivity(intent);
      }
    });
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RelativePersonBean bean = (RelativePersonBean) listView.getItemAtPosition(position);
        Intent intent = new Intent();
        // The caller reads the choice from these bundle keys; setResult followed by finish goes
        // straight back to it.
        Bundle bundle = new Bundle();
        bundle.putString("idcard", bean.getIdCard());
        bundle.putString("phone", bean.getPhone());
        bundle.putString("username", bean.getTruename());
        bundle.putString("patienId", bean.getPatienId());
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    queryRelatedPersons();
  }

  @Override
  public void setTitle(String title) {
    titleView = (TextView) findViewById(R.id.tv_titlebar);
    rightButton = (Button) findViewById(R.id.iv_backtitle);
    titleView.setText(title);
    rightButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  private void queryRelatedPersons() {
    JSONObject obj = new JSONObject();
    try {
      // With no stored psnId, the null value makes JSONObject drop the key from the request body.
      obj.put("psnId", AppPrefs.getString("psnId", null));
    } catch (Exception e) {
      LogUtils.log(e.getMessage());
    }
    loadingDialog.show(RelativePersonActivity.this, "数据查询中...", dismissListener);
    requestHelper.request("100216", obj.toString(),
        AppPrefs.getString("token", ""), responseListener, QUERY_CODE);
  }

  private final ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {

    @Override
    public void onResponse(String in, int requestCode) {
      // The loading dialog closes before any parsing, whatever the reply.
      loadingDialog.dismiss();
      JSONObject jb = JsonUtils.toJsonObject(in);
  
      if (requestCode == QUERY_CODE) {
        String code;
        code = JsonUtils.getString(jb, "code");
        if ("0".equals(code)) {
          List<RelativePersonBean> personBeans = new ArrayList<RelativePersonBean>();// 所有人员的集合
          // The account holder always comes first, built from stored prefs with psnId as its
          // patient id, so a successful reply never gives an empty list.
          RelativePersonBean bean = new RelativePersonBean();
          bean.setTruename(AppPrefs.getString("name", ""));
          bean.setPhone(AppPrefs.getString("phoneNumber", ""));
          bean.setIdCard(AppPrefs.getString("idcard", ""));
          bean.setPatienId(AppPrefs.getString("psnId", ""));
          personBeans.add(bean);
          JSONObject data =  JsonUtils.getJsonObject(jb, "data");
          JSONArray array = null;
        if(data!=null){
            array = JsonUtils.getJsonArray(data,"relevantPatienList");
        }
          boolean bool = false;
          bool = array!=null && array.length() > 0;
          if(bool){
            // getString throws JSONException when a field is missing; the catch ends the loop,
            // keeping the holder and any relatives added before the failing row.
            try {
              for (int i = 0; i < array.length(); i++) {
                JSONObject object = JsonUtils.getJsonObjectAt(array, i);
                RelativePersonBean relativePersonBean = new RelativePersonBean();
                relativePersonBean.setTruename(object.getString("name"));
                // The numeric id is parsed from the patienId text, so that field must hold digits.
                relativePersonBean.setId(Integer.parseInt(object.getString("patienId")));
                relativePersonBean.setPhone(object.getString("phone"));
                relativePersonBean.setIdCard(object.getString("idCard"));
                relativePersonBean.setRelationship(object.getString("relationship"));
                relativePersonBean.setPatienId(object.getString("patienId"));
                personBeans.add(relativePersonBean);
              }

            } catch (JSONException e) {
              e.printStackTrace();
            }
          }

            if (personBeans != null && personBeans.size() > 0) {
              // The adapter receives the caller's ID number and the full list, holder included.
              adapter = new RelativePersonAdapter(idCard, personBeans, RelativePersonActivity.this);
              listView.setAdapter(adapter);
              adapter.notifyDataSetChanged();

            } else {
              listView.setAdapter(null);
              adapter.notifyDataSetChanged();
            }
          } else {
          // A non-zero code shows messageOut when it is non-empty and leaves the current list as
          // it was.
          String message;
          message = JsonUtils.getString(jb, "messageOut");
          if (StringUtils2.isNotEmpty(message)) {
            DialogUtils.showMessage(RelativePersonActivity.this, "提示", message, "确定");
          }
        }
      }

    }
  };

  private final LoadingDialog.LoadingCallback dismissListener = new LoadingDialog.LoadingCallback() {

    @Override
    public void onCancel() {
      // Cancelling the loading dialog aborts the query and closes the dialog.
      requestHelper.cancel();
      loadingDialog.dismiss();
    }
  };
}
