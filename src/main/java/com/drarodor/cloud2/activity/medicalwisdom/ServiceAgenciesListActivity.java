/*
 * Lists public health service agencies page by page. When the device location is known, each
 * agency is labelled with its distance from the device and the list is sorted nearest first.
 * Start-up runs checkLocationPermission, then startLocating, which either starts
 * MobileLocationService and waits for a locationAction broadcast in LocationReceiver, or falls
 * back to reloadAgencies without a position. Every query goes through queryAgencyPage, and its
 * response lands in listCallback. listCallback uses currentPage, totalPages, keyword and the
 * stored user coordinates to replace or extend the agencies list behind the adapter. Search and
 * the receiver both restart from page 1, while PaginationListView's load-more advances the page.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.MedicalAndHealthServiceInstitutionsInfo;
import com.drarodor.cloud2.adapter.HospitalServiceInfoAdapter;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.service.MobileLocationService;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.PaginationListView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共卫生服务机构
 */

public class ServiceAgenciesListActivity extends BaseActivity implements PaginationListView.OnLoadMoreListener {

	private static final int PERMISSION_REQUEST_CODE = 1;
	private static final int LOCATION_SETTINGS_REQUEST_CODE = 2;
	// 服务机构列表
	private static final int REQUEST_TYPE_LIST = 1;
	/**
	 * Sphere radius in meters, used by distanceMeters.
	 */
	private static final double EARTH_RADIUS = 6378137.0;// 地球半径
	// 接口返回回调
	private final ResponseHandler.ResponseCallback listCallback = new ResponseHandler.ResponseCallback() {

		@Override
		public void onResponse(String responseText, int requestType) {
			JSONObject responseObject = JsonUtils.parseObject(responseText);
			if (requestType == REQUEST_TYPE_LIST) {
				if (responseObject != null) {
					if ("0".equals(JsonUtils.getString(responseObject, "code"))) {
						// Page 1 means a fresh load or search, so earlier results are dropped;
						// later pages append to what is already shown.
						if (currentPage == 1) {
							agencies.clear();
						}
						JSONObject dataObject = JsonUtils.getObject(responseObject, "data");
						if (dataObject != null) {
							JSONObject pagerObject = JsonUtils.getObject(dataObject, "pager");
							if (pagerObject != null) {
								// totalPages decides the footer state: page 2 of 3 keeps load-more
								// enabled, while page 3 of 3 marks the list as complete.
								totalPages = JsonUtils.getInt(pagerObject, "totalPages");
								if (currentPage < totalPages) {
									listView.setIsShowAll(false);
								} else {
									listView.setIsShowAll(true);
								}
								JSONArray arr = JsonUtils.getArray(dataObject, "hosList");
								if (arr != null && arr.length() > 0) {
									int len = arr.length();
									for (int i = 0; i < len; i++) {
										JSONObject tmpObj = JsonUtils.getObjectAt(arr, i);
										MedicalAndHealthServiceInstitutionsInfo tmp = new MedicalAndHealthServiceInstitutionsInfo();
										tmp.setHosId(JsonUtils.getString(tmpObj, "hosId"));
										tmp.setHosName(JsonUtils.getString(tmpObj, "hosName"));
										tmp.setHosPhoto(JsonUtils.getString(tmpObj, "hosPhoto"));
										tmp.setTel(JsonUtils.getString(tmpObj, "tel"));
										tmp.setAddress(JsonUtils.getString(tmpObj, "address"));
										tmp.setWorkTime(JsonUtils.getString(tmpObj, "workTime"));
										tmp.setMapType(JsonUtils.getString(tmpObj, "mapType"));
										final String longitudeStr = JsonUtils.getString(tmpObj, "longitude");
										final String latitudeStr = JsonUtils.getString(tmpObj, "latitude");
										tmp.setLongitude(longitudeStr);
										tmp.setLatitude(latitudeStr);
										double distance;
										// A distance is computed only when the device position is
										// known (both user coordinates non-zero) and the agency
										// has both coordinates. Otherwise the distance stays unset
										// and the agency sorts to the end.
										if (userLongitude != 0 && userLatitude != 0 && StringUtils2.isNotBlank(longitudeStr) && StringUtils2.isNotBlank(latitudeStr)) {
											distance = distanceMeters(Double.parseDouble(longitudeStr), Double.parseDouble(latitudeStr), userLongitude,
													userLatitude);
											// distanceMeters returns meters; dividing by 1000 and
											// formatting gives kilometers with two decimals, so
											// 2380 m becomes "2.38".
											distance = distance / 1000.0;
											tmp.setDistance(distanceFormat.format(distance));
										}
										agencies.add(tmp);
									}
								}
							}
						}

						if (agencies == null || agencies.size() <= 0) {
							emptyView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else {
							// The whole accumulated list is re-sorted after each page, so agencies
							// from a later page can move ahead of earlier ones.
							sortByDistance(agencies);
							agencyAdapter.notifyDataSetChanged();
							emptyView.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
						// Page 1 comes from reloadAgencies rather than from the list's load-more.
						// Only later pages call loadComplete, pairing it with the onLoadMore that
						// requested them.
						if (currentPage != 1) {
							listView.loadComplete();
						}
					} else if ("501".equals(JsonUtils.getString(responseObject, "code"))) {
						// Code 501 calls getCaptcha instead of showing the list. For other
						// non-zero codes, the error dialog is shown only when messageOut is
						// non-empty.
						getCaptcha();
					} else {
						String messageOut = JsonUtils.getString(responseObject, "messageOut");
						if (messageOut != null && !messageOut.equals("")) {
							// 添加弹出框显示错误提示
							alertMyDialog(messageOut);
						}
					}
				}
			}
			// The dialog is dismissed for every response, including other request types and a null
			// responseObject.
			loadingDialog.dismiss();
		}
	};


	private final LoadingDialog.LoadingCallback loadingCancelListener = new LoadingDialog.LoadingCallback() {

		@Override
		public void onCancel() {
			httpRequester.cancelRequest();
			loadingDialog.dismiss();
		}
	};

	// loading
	private final LoadingDialog loadingDialog = new LoadingDialog();
	// 搜索关键字
	private String keyword;
	private TextView emptyView;
	// 机构信息列表
	private PaginationListView listView;
	private EditText searchEdit;
	private ArrayList<MedicalAndHealthServiceInstitutionsInfo> agencies = new ArrayList<MedicalAndHealthServiceInstitutionsInfo>();
	private HospitalServiceInfoAdapter agencyAdapter;

	/**
	 * Page size sent with every query. currentPage and totalPages start at 1, and reloadAgencies
	 * resets both.
	 */
	private int pageSize = 15;
	private int currentPage = 1;
	private int totalPages = 1;
	/**
	 * Device position; 0 means unknown, and LocationReceiver overwrites it only with a non-zero
	 * fix.
	 */
	private double userLongitude = 0.0;
	private double userLatitude = 0.0;
	private ProgressDialog locationDialog;
	/**
	 * Opens the location-settings screen at most once. If the user returns with the network
	 * provider still off, the list loads without distances instead of prompting again.
	 */
	private boolean firstLocationPrompt = true;
	/**
	 * Locale.US forces a '.' decimal separator, which sortByDistance needs in order to read the
	 * text back with Double.parseDouble.
	 */
	private DecimalFormat distanceFormat = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_agencies); // 填充自定义标题
		setTitle("公共卫生服务机构");
		initViews();
		checkLocationPermission();
	}

	private void initViews() {
		rightButton = (Button) findViewById(R.id.iv_backtitle);
		emptyView = (TextView) findViewById(R.id.tv_nodata);
		emptyView.setVisibility(View.GONE);
		listView = (PaginationListView) findViewById(R.id.lv_service_agenices);
		agencyAdapter = new HospitalServiceInfoAdapter(this, agencies);
		listView.setAdapter(agencyAdapter);
		listView.setOnLoadListener(this);
		listView.setIsShowAll(true);
		searchEdit = (EditText) findViewById(R.id.et_agencies_search);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both the IME search action and a hardware Enter key start a new search; other
				// actions return false so default handling continues.
				boolean isEnter = (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
				// 判断是否为搜索键
				// 判断是否为回车键
				if (actionId == EditorInfo.IME_ACTION_SEARCH || isEnter) {
					searchEdit.setSelection(searchEdit.length());
					keyword = v.getText().toString();
					// The typed text becomes the keyword for every later page query until the next
					// search.
					reloadAgencies();
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
					return true;
				}
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions map directly onto agencies because the adapter was built on this same
				// list.
				MedicalAndHealthServiceInstitutionsInfo agency = agencies.get(position);
				Intent intent = new Intent(ServiceAgenciesListActivity.this, ServiceAgenciesDetailsActivity.class);
				intent.putExtra("hosId", agency.getHosId());
				startActivity(intent);
			}
		});
		// 监听返回按钮
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 结束本activity
				finish();
			}
		});
	}

	// 加载下一页
	@Override
	public void onLoadMore() {
		// With totalPages 3, pages 2 and 3 are requested on successive scrolls. At page 3 no
		// request is sent, and loadComplete ends the load-more.
		if (currentPage < totalPages) {
			currentPage++;
			queryAgencyPage();
		} else {
			listView.loadComplete();
		}
	}

	private void reloadAgencies() {

		currentPage = 1;
		// totalPages is reset too, so a load-more that comes before the new response sees no
		// further pages.
		totalPages = 1;
		queryAgencyPage();

	}

	private void queryAgencyPage() {
		if (!NetworkUtils.isNetworkAvailable(ServiceAgenciesListActivity.this)) {
			showToast(getString(R.string.no_network));
			return;
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("sysCode", AppPrefs.getString("sysCode", ""));
			obj.put("divisionCode", AppPrefs.getString("divisionCode", ""));
			obj.put("hosLevel", "5");
			obj.put("mapType", "1");
			obj.put("immunueFlag", "1");
			// A null keyword, as before the first search, makes JSONObject.put remove searchStr,
			// so the request omits it.
			obj.put("searchStr", keyword);
			obj.put("page", currentPage);
			obj.put("pageSize", pageSize);
			// If building the body throws, neither the dialog nor the request happens.
			loadingDialog.show(this,"正在查询中...",loadingCancelListener);
			httpRequester.sendRequest("300110", obj.toString(), AppPrefs.getString("token", null),
					listCallback, REQUEST_TYPE_LIST);
		} catch (JSONException e) {

		}
	}

	private void sortByDistance(ArrayList<MedicalAndHealthServiceInstitutionsInfo> list) {
		Collections.sort(list, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareDistance((MedicalAndHealthServiceInstitutionsInfo) lhs, (MedicalAndHealthServiceInstitutionsInfo) rhs);
			}

			// Agencies without a distance go after those with one and tie among themselves.
			// Because Collections.sort is stable, they keep server order; for example, "1.20", "",
			// "0.85" sorts to "0.85", "1.20", "".
			public int compareDistance(MedicalAndHealthServiceInstitutionsInfo lhs, MedicalAndHealthServiceInstitutionsInfo rhs) {
				// 没有距离的机构排在后面
				if (!StringUtils2.isNotBlank(lhs.getDistance())) {
					return StringUtils2.isNotBlank(rhs.getDistance()) ? 1 : 0;
				}
				if (!StringUtils2.isNotBlank(rhs.getDistance())) {
					return -1;
				}
				return Double.compare(Double.parseDouble(lhs.getDistance()), Double.parseDouble(rhs.getDistance()));
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private class LocationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context mContext, Intent intent) {
			// 判断广播的Action 是否为定位广播
			if (intent.getAction().equals("locationAction")) {
				intent.getStringExtra("location");

				// Only the locationAction broadcast is handled. A zero longitude or latitude keeps
				// the previous position, but the list is reloaded either way.
				float longitude = (float) intent.getDoubleExtra("locationLng", 0.0);
				float latitude = (float) intent.getDoubleExtra("locationLat", 0.0);
				if (locationDialog != null && locationDialog.isShowing()) {
					locationDialog.dismiss();
				}

				if (longitude != 0 && latitude != 0) {
					userLongitude = longitude;
					userLatitude = latitude;
				}
				reloadAgencies();
				// The receiver unregisters itself after the first fix, so later broadcasts trigger
				// no more reloads; each call to startLocating registers a fresh instance.
				unregisterReceiver(this);
			}
		}
	}

	private void checkLocationPermission() {
		// Two checks are made: the self check decides whether to ask the user, and the
		// calling-or-self check must also pass before locating. If only the first passes, the list
		// loads without location.
		int checkPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
		int locationPermission = PermissionChecker.checkCallingOrSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
		if (checkPermission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
					PERMISSION_REQUEST_CODE);
		} else {
			if (locationPermission == PackageManager.PERMISSION_GRANTED) {
				startLocating();
			} else {
				Log.e("获取定位", "失败:权限未打开");
				reloadAgencies();
			}
		}
	}

	private void registerLocationReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("locationAction");
		registerReceiver(new LocationReceiver(), filter);
	}

	private void startLocating() {
		LocationManager mlocManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// Locating is attempted only when the network location provider is enabled.
		boolean enabled = mlocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (!enabled) {
			if (firstLocationPrompt) {
				firstLocationPrompt = false;
				Toast.makeText(this, "请设置定位模式为准确度高或通过网络获取位置!", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// Returning from the settings screen arrives in onActivityResult, which runs
				// checkLocationPermission again.
				startActivityForResult(intent, LOCATION_SETTINGS_REQUEST_CODE);
			} else {
				reloadAgencies();
			}
		} else {
			// The receiver is registered before the service starts so that a fix broadcast soon
			// after start-up is caught. LocationReceiver dismisses the cancelable dialog when a
			// fix arrives.
			registerLocationReceiver();
			Intent mIntent = new Intent();
			mIntent.setClass(ServiceAgenciesListActivity.this, MobileLocationService.class);
			startService(mIntent);
			locationDialog = new ProgressDialog(this);
			locationDialog.setMessage("正在定位...");
			locationDialog.setCancelable(true);
			locationDialog.show();
		}
	}

	private void stopLocating() {
		if (locationDialog != null && locationDialog.isShowing()) {
			locationDialog.dismiss();
		}
		Intent mIntent = new Intent();
		mIntent.setClass(ServiceAgenciesListActivity.this, MobileLocationService.class);
		stopService(mIntent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_REQUEST_CODE:
				int checkPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
				int locationPermission = PermissionChecker.checkCallingOrSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
				// Locating starts only when the user granted the request and both permission
				// checks now pass; otherwise the list loads without distances.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& checkPermission == PackageManager.PERMISSION_GRANTED && locationPermission == PackageManager.PERMISSION_GRANTED) {
					startLocating();
				} else {
					Log.e("获取定位", "失败:权限未打开");
					reloadAgencies();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is ignored because the settings screen is opened for its side effect;
		// permission and provider are simply checked again.
		if (requestCode == LOCATION_SETTINGS_REQUEST_CODE) {
			checkLocationPermission();
		}
	}

	/**
	 * Great-circle (haversine) distance in meters between two points, each given as longitude then
	 * latitude, on a sphere of EARTH_RADIUS. For example, (116.0, 40.0) to (116.0, 39.0): a is one
	 * degree, about 0.017453 rad, and b is 0. So dst is 2·asin(sin 0.0087266) ≈ 0.017453, and
	 * times 6378137 that is about 111319 m.
	 */
	public static double distanceMeters(double lng1, double lat1, double lng2, double lat2) {
		double radLat1 = toRadians(lat1);
		double radLat2 = toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = toRadians(lng1) - toRadians(lng2);
		double dst = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		dst = dst * EARTH_RADIUS;
		dst = Math.round(dst * 10000) / 10000;
		return dst;
	}

	/**
	 * Converts degrees to radians; for example, 180 gives π.
	 */
	private static double toRadians(double degree) {
		return Math.PI * degree / 180d;
	}
}
