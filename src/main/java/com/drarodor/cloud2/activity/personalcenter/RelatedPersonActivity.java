/*
 * Shows the signed-in account holder's own details, with the ID number and phone partly masked,
 * and lists the related patients bound to that account so the user can open, add or delete them.
 * Each onResume sends the query request. The replies to the query, the delete and the
 * relationship-terms requests all arrive in the one responseListener, which tells them apart by
 * the request code sent with each request. A long click stores the chosen id in selectedPatientId,
 * which the confirm dialog's delete listener then sends, and a successful delete runs the query
 * again. Relationship terms are fetched into the static termList only when a query reply finds it
 * empty.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.RelativePersonListAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.RelativePersonBean;
import com.drarodor.cloud2.activity.bean.TermBean;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.IdCardUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatedPersonActivity extends BaseActivity {


  private RelativePersonListAdapter adapter;
  private ListView listView;
  private Button addButton;
  /**
   * The one requester used for all three requests; dismissListener calls cancel on it when a
   * loading dialog is cancelled.
   */
  protected HttpRequester requestHelper = new HttpRequester();

  private final LoadingDialog loadingDialog = new LoadingDialog();

  private TextView nameView, sexView, idCardView, phoneView, personNumView;

  private RelativeLayout defaultPersonLayout;

  /**
   * Request codes sent with each request and handed back to responseListener, which uses them to
   * pick the branch that parses the reply.
   */
  private static final int QUERY_CODE = 1;
  private static final int DELETE_CODE = 2;
  private static final int TERMS_CODE = 3;
  /**
   * Public static, so filled terms outlive this activity instance; terms are only requested while
   * it is empty, and each terms reply appends to it.
   */
  public static List<TermBean> termList = new ArrayList<TermBean>();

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

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.relatedperson_activity);
    setTitle("相关就诊人");
    listView = (ListView) findViewById(R.id.relatepersonlistviwe);
    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        RelativePersonBean relativePersonBean =
            (RelativePersonBean) listView.getItemAtPosition(position);
        // Keeps the row's getId() value as text for confirmDeleteListener, which runs only if the
        // user picks the confirming button; a later long press overwrites it.
        selectedPatientId = relativePersonBean.getId() + "";

        // The first button goes to emptyClickListener and does nothing more than close the dialog;
        // the second goes to confirmDeleteListener and sends the delete.
        DialogUtils.showConfirm(RelatedPersonActivity.this, "提示 ", "是否删除就诊人信息?", "否",
            "是", emptyClickListener, confirmDeleteListener);

        // Returning true consumes the long press, so the item click listener does not also open
        // the detail screen.
        return true;
      }
    });
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RelativePersonBean relativePersonBean =
            (RelativePersonBean) listView.getItemAtPosition(position);
        // Hands the row's relationship, name, ID number, phone and patient id to the detail screen
        // under the extra keys shown.
        Intent intent = new Intent(RelatedPersonActivity.this, RelaPersonInfoActivity.class);
        intent.putExtra("shipCode", relativePersonBean.getRelationship());
        intent.putExtra("nameStr", relativePersonBean.getTruename());
        intent.putExtra("idCard", relativePersonBean.getIdCard());
        intent.putExtra("phoneNumber", relativePersonBean.getPhone());
        intent.putExtra("patienId", relativePersonBean.getPatienId());
        startActivity(intent);
      }
    });

    nameView = (TextView) findViewById(R.id.tv_name);
    sexView = (TextView) findViewById(R.id.tv_sex);
    idCardView = (TextView) findViewById(R.id.tv_idCard);
    phoneView = (TextView) findViewById(R.id.tv_phone);
    personNumView = (TextView) findViewById(R.id.tv_person_num);
    defaultPersonLayout = (RelativeLayout) findViewById(R.id.rl_default_person);

    // Profile fields are read from AppPrefs with an empty default, so a missing value shows blank.
    nameView.setText(AppPrefs.getString("name", ""));
    String idCard = AppPrefs.getString("idcard", "");
    // An ID of 18 or more characters keeps its first 8 characters and everything from index 14,
    // with six asterisks in between; an 18-character ID shows 8 characters, then 6 asterisks, then
    // the last 4. Shorter IDs are shown as stored.
    if (StringUtils2.isNotEmpty(idCard) && idCard.length() > 17) {
      StringBuilder idCardSb = new StringBuilder();
      idCardSb.append(idCard.substring(0, 8)).append("******").append(idCard.substring(14, idCard.length()));
      idCardView.setText(idCardSb);
    } else {
      idCardView.setText(idCard);
    }

    String phone = AppPrefs.getString("phoneNumber", "");
    if (StringUtils2.isNotEmpty(phone)) {
      // Only an 11-character phone is masked: the first 3 characters, five asterisks, then
      // everything from index 7, so 12345678901 becomes 123*****8901. Other lengths show as
      // stored, and an empty phone leaves the view untouched.
      if (phone.length() == 11) {
        StringBuilder phoneSb = new StringBuilder();
        phoneSb.append(phone.substring(0, 3)).append("*****").append(phone.substring(7, phone.length()));
        phoneView.setText(phoneSb);
      } else {
        phoneView.setText(phone);
      }
    }

    // A gender code of "2" from the stored ID picks the first label; any other code picks the
    // second.
    String sex = IdCardUtils.getGender(idCard).equals("2") ? "女" : "男";
    sexView.setText(sex);

    addButton = (Button) findViewById(R.id.btn_addPerson);
    addButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent(RelatedPersonActivity.this, AddRelationPersonActivity.class);
        startActivity(intent);
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Because the query runs on every resume, the list also refreshes after the user returns from
    // the add or detail screens.
    queryRelatedPersons();
  }

  private final View.OnClickListener emptyClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {

    }
  };

  private final View.OnClickListener confirmDeleteListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      deletePatient(selectedPatientId);
    }
  };

  /**
   * Written by the long-click handler and read by confirmDeleteListener; it holds only the row
   * that was long-pressed last.
   */
  private String selectedPatientId;

  /**
   * Sends the delete request with the account's psnId and the chosen patient id while the loading
   * dialog shows; the reply returns to responseListener under DELETE_CODE.
   */
  private void deletePatient(String patienId) {
    JSONObject obj = new JSONObject();
    try {
      // The empty-string default keeps the psnId key in the request body even when no psnId is
      // stored.
      obj.put("psnId", AppPrefs.getString("psnId", ""));
      obj.put("patienId", patienId);
    } catch (Exception e) {
      LogUtils.log(e.getMessage());
    }
    loadingDialog.show(RelatedPersonActivity.this, "数据删除中...", dismissListener);
    requestHelper.request("100218", obj.toString(),
        AppPrefs.getString("token", ""), responseListener, DELETE_CODE);

  }

  private void queryRelatedPersons() {
    JSONObject obj = new JSONObject();
    try {
      // With no stored psnId, the null default makes JSONObject.put remove the key, so the body is
      // sent without psnId.
      obj.put("psnId", AppPrefs.getString("psnId", null));
    } catch (Exception e) {
      LogUtils.log(e.getMessage());
    }
    loadingDialog.show(RelatedPersonActivity.this, "数据查询中...", dismissListener);
    requestHelper.request("100216", obj.toString(),
        AppPrefs.getString("token", ""), responseListener, QUERY_CODE);
  }

  private final ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {

    @Override
    public void onResponse(String in, int requestCode) {
      JSONObject jb = JsonUtils.toJsonObject(in);

      if (requestCode == QUERY_CODE) {

        String stateCode = JsonUtils.getString(jb, "code");

        // Code "0" means success; any other code shows the server's messageOut in a dialog, but
        // only when that message is non-empty.
        if ("0".equals(stateCode)) {

          JSONObject data = JsonUtils.getJsonObject(jb, "data");

          // A non-empty data object takes this branch even when its relevantPatienList is absent
          // or empty; in that case the count text keeps its earlier value.
          if (data != null && data.length() > 0) {
            JSONArray array = null;
            if(data!=null)
              array = JsonUtils.getJsonArray(data,"relevantPatienList");
            boolean bool = false;
            bool = array!=null && array.length() > 0;
            if(bool){
              // The count covers the holder plus each relative, out of a total of 4: with 2
              // relatives it shows 3 bound and 1 still free.
              int peronNum = array.length() + 1;
              int bui = 3 - array.length();
              personNumView.setText(Html.fromHtml("已绑定<font color='#fe0202'>" + peronNum + "</font>人|"
                  + "还可绑定<font color='#fe0202'>" + bui + "</font>人"));
            }
            // The whole data object is stored under reportListInfo before the adapter is built;
            // the adapter receives only the activity, and no rows are parsed here.
            AppDataStore.saveTmpJson17(data, "reportListInfo");
            adapter = new RelativePersonListAdapter(RelatedPersonActivity.this);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
          } else {
            // With empty data, fixed counts show only the holder bound and 3 places free, and the
            // list is cleared.
            personNumView.setText(Html.fromHtml("已绑定<font color='#fe0202'>" + 1 + "</font>人|"
                + "还可绑定<font color='#fe0202'>" + 3 + "</font>人"));
            listView.setAdapter(null);

          }

          // Runs after both success branches but not after an error code.
          setViewVisiableBySynchronization(defaultPersonLayout);
          setViewVisiableBySynchronization(personNumView);

        } else {
          String message;
          message = JsonUtils.getString(jb, "messageOut");
          if (StringUtils2.isNotEmpty(message)) {
            DialogUtils.showMessage(RelatedPersonActivity.this, "提示", message, "确定");
          }
        }
        // 关系类型列表为空时加载
        if (termList == null || termList .size()==0){
          // Runs after every query reply, successful or not, until a terms reply has filled
          // termList.
          loadRelationshipTerms();
        }
      }

      if (requestCode == DELETE_CODE) {
        String stateCode = JsonUtils.getString(jb, "code");
        if ("0".equals(stateCode)) {
          // On a successful delete the list is queried again, and then the message dialog shows.
          queryRelatedPersons();
          alertMyDialog("删除成功");

        } else {
          String message;
          message = JsonUtils.getString(jb, "messageOut");
          if (StringUtils2.isNotEmpty(message)) {
            DialogUtils.showMessage(RelatedPersonActivity.this, "提示", message, "确定");
          }
        }

      }

      if (requestCode == TERMS_CODE){
        // The terms branch skips a reply that cannot be parsed; reply code "501" calls the
        // inherited getCaptcha instead of reading terms.
        if (jb != null) {
        String stateCode = JsonUtils.getString(jb, "code");
        if ("0".equals(stateCode)) {
          JSONObject data = JsonUtils.getJsonObject(jb, "data");
          if (data!=null){
          JSONArray array = JsonUtils.getJsonArray(data, "terms");

          // Each term's meaning and code are appended in the server's order; nothing clears the
          // list here, so a second reply adds its terms again.
          if(array != null && array.length() > 0)
            for(int i = 0,len = array.length(); i<len; ++i){
              JSONObject object = JsonUtils.getJsonObjectAt(array, i);
              TermBean bean = new TermBean();
              bean.setMeaning(JsonUtils.getString(object, "meaning"));
              bean.setCode(JsonUtils.getString(object, "code"));
              termList.add(bean);
            }

          }

        }else if ("501".equals(JsonUtils.getString(jb, "code"))) {
          getCaptcha();
        }

      }

    }
      // Runs after a reply of any request code, closing the loading dialog.
      loadingDialog.dismiss();
    }
  };

  /**
   * Shared by every loading dialog on this screen; cancelling a dialog aborts the pending request
   * and closes the dialog.
   */
  private final LoadingDialog.LoadingCallback dismissListener = new LoadingDialog.LoadingCallback() {

    @Override
    public void onCancel() {
      requestHelper.cancel();
      loadingDialog.dismiss();
    }
  };

  /**
   * With no network only a toast shows and termList stays empty, so the next query reply tries to
   * load the terms again.
   */
  private void loadRelationshipTerms() {
    // 检查网络，无网络时给toast提示
    if (!NetworkUtils.isAvailable(this)) {
      showToast(getString(R.string.no_network));
    } else {
      try {
        JSONObject param = new JSONObject();
        param.put("code", "RELATIONSHIP");
        loadingDialog.show(RelatedPersonActivity.this, "数据加载中...", dismissListener);
        requestHelper.request("100103", param.toString(), AppPrefs.getString("token", ""),
            responseListener, TERMS_CODE);
      } catch (JSONException e) {

      }
    }
  }
}
