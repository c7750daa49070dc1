/*
 * Shows a hospital visit's doctor details and lets the user rate the service on a five-step scale
 * with a free-text suggestion, then submits the rating to the server. onCreate reads the visit map
 * from the intent and uses its ifAlreadyEvaluate entry to decide whether the screen is read-only.
 * It then builds the choice list, wires the submit button and last of all queries any stored
 * evaluation. The query and submit requests both go through httpRequester with the shared
 * responseListener, which tells them apart by QUERY_CODE and SUBMIT_CODE. The selected choice is
 * kept in rateVisit as the code the server expects, and for the last two choices that code differs
 * from the list position.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.EvaluationAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceEvaluationActivity extends BaseActivity{
   private EvaluationAdapter choiceAdapter;
   /**
    * Visit details passed in the intent under docInfoMap; the hospital, department, doctor, hosId,
    * orderId and ifAlreadyEvaluate entries are read from it.
    */
   private HashMap<String, String> docInfo;
   private EditText suggestionInput;//意见
   private ListView choiceList;
   /**
    * Rating code sent as rateVisit: the list position itself for positions 0 to 2, 7 for position
    * 3 and 9 for position 4.
    */
   private String rateVisit;
   private TextView suggestionText;
   private final static int QUERY_CODE = 0;
   private final static int SUBMIT_CODE = 1;
   /**
    * Read-only flag. When it is true, initEvaluationChoices hides the submit button and the input
    * field and disables the choice list.
    */
   private Boolean alreadyEvaluated;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_evelation_layout);
		setTitle("服务评价");
		rightButton = (Button) findViewById(R.id.iv_backtitle);
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		submitView = (TextView) findViewById(R.id.txt_submit);
		submitView.setText("提交");
		setViewVisiableBySynchronization(submitView);
		
		// Defaults to false, so the screen stays editable when the intent carries no visit map.
		alreadyEvaluated = false;
		TextView hospitalView = (TextView) findViewById(R.id.tv_patient_hospital);
		TextView departmentView = (TextView) findViewById(R.id.tv_register_department);
		TextView doctorView = (TextView) findViewById(R.id.tv_register_doctor);
		
		docInfo = (HashMap<String, String>) getIntent().getSerializableExtra("docInfoMap");
		if(docInfo != null){
			hospitalView.setText(docInfo.get("hospital"));
			departmentView.setText(docInfo.get("department"));
			doctorView.setText(docInfo.get("doctor"));
			// An ifAlreadyEvaluate of "1" leaves the flag false; any other value, blank or absent,
			// sets it to true.
			String ifAlreadyEvaluate = docInfo.get("ifAlreadyEvaluate");
			if(StringUtils2.isNotBlank(ifAlreadyEvaluate) && ifAlreadyEvaluate.equals("1"))
			alreadyEvaluated = false;
			else
			alreadyEvaluated = true;
		}
		
		
		suggestionInput = (EditText) findViewById(R.id.et_suggestion);
		suggestionText = (TextView) findViewById(R.id.tv_suggestion);
	
		// Order matters: each position maps to a rating code in the item click listener and is
		// mapped back in the query response, so reordering these labels changes what is submitted.
		List<String> choices = new ArrayList<String>();
		choices.add("非常满意");
		choices.add("基本满意");
		choices.add("一般");
		choices.add("不满意");
		choices.add("非常不满意");
		choiceAdapter = new EvaluationAdapter(ServiceEvaluationActivity.this, choices);
		choiceList = (ListView) findViewById(R.id.lv_satisfaction_choice);
		choiceList.setAdapter(choiceAdapter);
		// Must run after alreadyEvaluated is settled above, because it decides read-only mode from
		// that flag.
		initEvaluationChoices();
		submitView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a network only a toast is shown and nothing is submitted.
				if(!com.drarodor.cloud2.common.NetworkUtils.isNetworkAvailable(ServiceEvaluationActivity.this)){
					showToast(getString(R.string.no_network));
				}else{
					JSONObject jObject = new JSONObject();
					try {
						// rateInfoList, satisfyDoc and unsatisfyDoc are sent as empty strings;
						// only the rating code and the suggestion text carry the user's input.
						jObject.put("psnId", AppPrefs.getString("psnId", ""));
						jObject.put("hosId", docInfo.get("hosId").toString());
						jObject.put("numId", docInfo.get("orderId").toString());
						jObject.put("rateVisit", rateVisit);
						jObject.put("rateInfoList", "");
						jObject.put("otherSuggestions", suggestionInput.getText().toString());
						jObject.put("satisfyDoc", "");
						jObject.put("unsatisfyDoc", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Cancelling the dialog aborts the pending request through cancelListener.
					loadingDialog.show(ServiceEvaluationActivity.this, "提交中...", cancelListener);
					httpRequester.request("101801",jObject.toString(), AppPrefs.getString("token", ""), responseListener, SUBMIT_CODE);
				}
				
			}
		});
		
		// Runs last so that a rating and suggestion stored on the server overwrite the default
		// selection made by initEvaluationChoices.
		queryEvaluation();
	}
	
	
	private void queryEvaluation(){
		
		if (!NetworkUtils.isNetworkAvailable(ServiceEvaluationActivity.this)) {
			showToast(getString(R.string.no_network));
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("hosId", docInfo.get("hosId").toString());
				json.put("numId", docInfo.get("orderId").toString());
				json.put("sysCode", AppPrefs.getString("sysCode", ""));
				json.put("psnId", AppPrefs.getString("psnId", null));
			} catch (JSONException e) {
			}
			loadingDialog.show(ServiceEvaluationActivity.this, "正在查询中...",
					cancelListener);
			httpRequester.request("101802", json.toString(), AppPrefs.getString("token", ""),
					  responseListener, QUERY_CODE);
		}
	}
	
	
	private void initEvaluationChoices() {
		if(alreadyEvaluated){
			setViewGoneBySynchronization(submitView);
			suggestionInput.setEnabled(false);
			setViewGoneBySynchronization(suggestionInput);
			setViewVisiableBySynchronization(suggestionText);
			choiceList.setEnabled(false);
		}
		 // The default selection is the first choice with code "0", so submitting without tapping
		 // a row sends that rating.
		 choiceAdapter.setSelectedPosition(0);
		 rateVisit = "0";
		 choiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 @Override
			 public void onItemClick(AdapterView<?> parent, View view,
					 int position, long id) {
				 // Example: tapping position 3 stores "7", and tapping position 1 stores "1".
				 // Invalidating the data set redraws the rows so the highlight moves.
				 choiceAdapter.setSelectedPosition(position);
				 choiceAdapter.notifyDataSetInvalidated();
				 //第4项提交为9，第3项提交为7
				 if(position == 4)
					 rateVisit = "9"; 
				 else if(position == 3)
					 rateVisit = "7";
				 else
					 rateVisit = String.valueOf(position);
			 }
		 });
		
	}

	 
	 /**
	  * Handles both requests. The dialog is dismissed before branching, so it closes on every
	  * response, including errors.
	  */
	 private final ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {
			
			@Override
			public void onResponse(String response, int code) {
				JSONObject JsonResponse = com.drarodor.cloud2.common.JsonUtils.parse(response);
				loadingDialog.dismiss();
				if (code == SUBMIT_CODE) {
					if ("0".equals(com.drarodor.cloud2.common.JsonUtils.getString(JsonResponse, "code"))) {
						showToast("评价成功！");
						finish();
					}else if("501".equals(com.drarodor.cloud2.common.JsonUtils.getString(JsonResponse, "code"))){
						// Code "501" hands off to BaseActivity.getCaptcha instead of showing an
						// error.
						BaseActivity.getCaptcha();
					}else {
						
						// Other failures show the server's messageOut, or a generic network
						// message when that is blank.
						String result = com.drarodor.cloud2.common.JsonUtils.getString(JsonResponse, "messageOut");
						if (StringUtils2.isNotBlank(result)) {
							alertMyDialog(result);
						} else {
							alertMyDialog("网络不稳定，请稍后重试！");
						}
					}
				}
				else if (code == QUERY_CODE)
				{
					if ("0".equals(com.drarodor.cloud2.common.JsonUtils.getString(JsonResponse, "code"))) {
						JSONObject jsonObject = com.drarodor.cloud2.common.JsonUtils.getJSONObject(JsonResponse, "data");
						String result = com.drarodor.cloud2.common.JsonUtils.getString(jsonObject,"rateVisit");
						String suggestion = com.drarodor.cloud2.common.JsonUtils.getString(jsonObject,"otherSuggestions");
						if(!alreadyEvaluated)
						{
							if(StringUtils2.isNotBlank(result)){
								 // Reverses the submit mapping: a stored 7 selects position 3, a
								 // stored 9 selects position 4, and 0 to 2 select that position
								 // directly.
								 int chocie = Integer.parseInt(result);
								 if (chocie == 7) {
									 chocie = 3;
								 } else if (chocie == 9) {
									 chocie = 4;
								 }
	  			                 choiceAdapter.setSelectedPosition(chocie);
	  			                 choiceAdapter.notifyDataSetInvalidated();
							}
						}else{
							if(!result.equals("")){
								int chocie = Integer.parseInt(result);
								if (chocie == 7) {
									chocie = 3;
								} else if (chocie == 9) {
									chocie = 4;
								}
								 
		  			             choiceAdapter.setSelectedPosition(chocie);
		  			             choiceAdapter.notifyDataSetInvalidated();

						     }
						}
						// Written to both the editable field and the read-only text, since
						// alreadyEvaluated decides which of the two is visible.
						suggestionInput.setText(suggestion);
						suggestionText.setText(suggestion);
						
						
					}else if("501".equals(com.drarodor.cloud2.common.JsonUtils.getString(JsonResponse, "code"))){
						BaseActivity.getCaptcha();
					}
				}else {
					// Reached only for a request code other than SUBMIT_CODE and QUERY_CODE.
					String result = com.drarodor.cloud2.common.JsonUtils.getString(JsonResponse, "messageOut");

					if (StringUtils2.isNotBlank(result)) {
						alertMyDialog(result);
					} else {
						alertMyDialog("网络不稳定，请稍后重试！");
					}
				}
			}
		};
		private LoadingDialog loadingDialog = new LoadingDialog();
		/**
		 * Cancel callback of the loading dialog: it stops the pending httpRequester call and
		 * closes the dialog.
		 */
		private LoadingDialog.LoadingCallback cancelListener = new LoadingDialog.LoadingCallback() {

			@Override
			public void onCancel() {
				httpRequester.cancel();

				loadingDialog.dismiss();
			}
		};
	 protected HttpRequester requester = new HttpRequester();
	
}
