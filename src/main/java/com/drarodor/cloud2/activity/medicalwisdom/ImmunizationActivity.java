/*
 * Lists immunization service institutions page by page in a PaginationListView, nearest first when
 * the user's position is known. On create it checks coarse-location permission; with permission
 * and the network provider on, it registers a one-shot broadcast receiver, starts
 * MobileLocationService and shows a progress dialog, and the receiver stores the coordinates and
 * loads page one. In other cases it ends up loading page one without coordinates. Each successful
 * response appends parsed institutions to the shared list, computes kilometre distances, re-sorts
 * the whole list and refreshes the adapter. onLoadMore advances currentPage while it is below
 * totalPages, and a failed later page rolls currentPage back.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.HospitalServiceAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.MedicalAndHealthServiceInstitutionsInfo;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.RequestManager;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.service.MobileLocationService;
import com.drarodor.cloud2.view.PaginationListView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImmunizationActivity extends BaseActivity implements PaginationListView.OnLoadMoreListener{

    /**
     * Shown for each request and dismissed when the response arrives or the user cancels.
     */
    private final LoadingDialog loadingDialog = new LoadingDialog();
    /**
     * Comparing currentPage with this first-page number tells a fresh load, which replaces the
     * list, from a load-more, which appends.
     */
    private final int defaultPage = 1;
    //listview
    private PaginationListView listView;
    private HospitalServiceAdapter adapter;
    private TextView descriptionView;
    protected RequestManager helper = new RequestManager();
    private ProgressDialog progressDialog;
    //地理次位  用户当前坐标
    private double userLng = 0.0f;
    private double userLat = 0.0f;
    /**
     * Makes the location-settings screen open at most once; the next time the provider is found
     * off, the list loads without a position.
     */
    private boolean firstLocationAttempt = true;
    /**
     * When false, no item gets a distance and sorting keeps the order the server sent.
     */
    private boolean sortByDistance = true;
    /**
     * US symbols force '.' as the decimal separator, which Double.parseDouble in sortInstitutions
     * needs; e.g. 1.5 formats as "1.50".
     */
    private DecimalFormat distanceFormat = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
    private int pageSize = 15;
    private int currentPage = 1;
    /**
     * Starts at 1 so onLoadMore does nothing until a response reports more pages.
     */
    private int totalPages = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_immunization);
        initViews();
        checkLocationPermission();
    }

    private void initViews() {
        setTitle("免疫接种");
        rightButton = (Button) findViewById(R.id.iv_backtitle);
        setViewVisiableBySynchronization(rightButton);

        listView = (PaginationListView) findViewById(R.id.lv_hospital);
        // institutions is a field initializer, so it is already set when onCreate runs; the
        // adapter shares this same list, and later edits show after notifyDataSetChanged.
        adapter = new HospitalServiceAdapter(this, institutions);
        listView.setAdapter(adapter);
        listView.setOnLoadListener(this);
        // Load-more stays off until a response reports that more pages exist.
        listView.setIsShowAll(true);
        descriptionView = (TextView) findViewById(R.id.tv_description_sy);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //请求免疫接种数据
    private void requestInstitutions() {
        if (!NetworkUtils.isConnected(this)) {
            alertMyDialog(getString(R.string.no_network));
        } else {
            JSONObject object = new JSONObject();
            try {
                object.put("sysCode", AppPrefs.getString("sysCode", ""));
                object.put("divisionCode", AppPrefs.getString("divisionCode", ""));
                // These filter values are fixed; only page changes from one call to the next.
                object.put("hosLevel", "5");
                object.put("mapType", "1");
                object.put("immunueFlag", "0");
                object.put("searchStr", "");
                object.put("page", currentPage);
                object.put("pageSize", pageSize);

                loadingDialog.show(this, "正在查询中...", loadingCallback);
                // The trailing 1 comes back as type in requestCallback, which handles only type 1.
                httpRequester.request("300110", object.toString(),
                        AppPrefs.getString("token", null), requestCallback, 1);
            } catch (Exception e) {
            }
        }
    }

    private final ResponseHandler.ResponseCallback requestCallback = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponse(String result, int type) {
            JSONObject json = JsonUtils.parse(result);
            loadingDialog.dismiss();
            // A later page that returns no JSON or a non-"0" code steps currentPage back so the
            // next scroll retries it, e.g. page 3 fails, currentPage returns to 2 and the next
            // onLoadMore asks for 3 again.
            if (type == 1 && currentPage != defaultPage && (json == null || !"0".equals(JsonUtils.getString(json, "code")))) {
                currentPage--;
                listView.loadComplete();
            }
            if (type == 1 && json != null) {
                if ("0".equals(JsonUtils.getString(json, "code"))) {
                    // Only the first page clears the list, so a refresh replaces the data while
                    // later pages append.
                    if (currentPage == defaultPage) {
                        institutions.clear();
                    }
                    JSONObject data = JsonUtils.getJSONObject(json, "data");
                    if (data != null) {
                        JSONObject pager = JsonUtils.getJSONObject(data, "pager");
                        if (pager != null) {
                            totalPages = JsonUtils.getInt(pager, "totalPages");
                            // E.g. on page 2 of 4 load-more stays enabled; on page 4 of 4 the list
                            // is marked as showing everything.
                            if(currentPage < totalPages){
                                listView.setIsShowAll(false);
                            }else{
                                listView.setIsShowAll(true);
                            }
                        }
                        JSONArray arr = JsonUtils.getJSONArray(data, "hosList");
                        if (arr != null && arr.length() > 0) {
                            setViewVisiableBySynchronization(descriptionView);
                            int len = arr.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject tempData = JsonUtils.getArrayItem(arr, i);
                                MedicalAndHealthServiceInstitutionsInfo medicalAndHealthServiceInstitutionsInfo = new MedicalAndHealthServiceInstitutionsInfo();
                                medicalAndHealthServiceInstitutionsInfo.setHosId(JsonUtils.getString(tempData, "hosId"));
                                medicalAndHealthServiceInstitutionsInfo.setHosName(JsonUtils.getString(tempData, "hosName"));
                                medicalAndHealthServiceInstitutionsInfo.setHosPhoto(JsonUtils.getString(tempData, "hosPhoto"));
                                medicalAndHealthServiceInstitutionsInfo.setTel(JsonUtils.getString(tempData, "tel"));
                                medicalAndHealthServiceInstitutionsInfo.setAddress(JsonUtils.getString(tempData, "address"));
                                // A blank workTime is not copied, leaving the bean's own value in
                                // place.
                                if (StringUtils2.isNotBlank(JsonUtils.getString(tempData, "workTime"))) {
                                    medicalAndHealthServiceInstitutionsInfo.setWorkTime(JsonUtils.getString(tempData, "workTime"));
                                }
                                medicalAndHealthServiceInstitutionsInfo.setMapType(JsonUtils.getString(tempData, "mapType"));
                                String longitude = JsonUtils.getString(tempData, "longitude");
                                String latitude = JsonUtils.getString(tempData, "latitude");
                                medicalAndHealthServiceInstitutionsInfo.setLongitude(longitude);
                                medicalAndHealthServiceInstitutionsInfo.setLatitude(latitude);

                                // 换算成千米
                                if (sortByDistance && userLng != 0.0 && userLat != 0.0 && StringUtils2.isNotBlank(longitude) && StringUtils2.isNotBlank(latitude)) {
                                    // distance returns metres, here turned into kilometres and
                                    // formatted to two decimals, e.g. 1500 m becomes "1.50".
                                    double distance = distance(Double.parseDouble(longitude), Double.parseDouble(latitude), userLng, userLat);
                                    distance /= 1000.0;
                                    medicalAndHealthServiceInstitutionsInfo.setDistance(distanceFormat.format(distance));
                                }

                                institutions.add(medicalAndHealthServiceInstitutionsInfo);

                            }
                        }
                    }
                    // The whole accumulated list is re-sorted after every page, so a nearer item
                    // from a later page moves above items loaded earlier.
                    if (institutions != null && institutions.size() > 0) {
                        sortInstitutions(institutions);
                        adapter.notifyDataSetChanged();
                    }

                    // Only later pages started a load-more, so only they need the footer released.
                    if (currentPage != defaultPage) {
                        listView.loadComplete();
                    }

                    // Registered again on every successful response; the listener reads the list
                    // at tap time, and arg2 is used directly as the index into it.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            MedicalAndHealthServiceInstitutionsInfo info = institutions.get(arg2);
                            Intent webBaiduIntent = new Intent(ImmunizationActivity.this, WebBaiduMapActivity.class);
                            webBaiduIntent.putExtra("agenciesLng", info.getLongitude());
                            webBaiduIntent.putExtra("agenciesLat", info.getLatitude());
                            webBaiduIntent.putExtra("agenciesName", info.getHosName());
                            startActivity(webBaiduIntent);

                        }
                    });

                }else if ("501".equals(JsonUtils.getString(json, "code"))) {
                    getCaptcha();
                }
                else {
                    String messageOut = JsonUtils.getString(json, "messageOut");
                    if (StringUtils2.isNotBlank(messageOut)) {
                        alertMyDialog(messageOut);
                    }
                }
            }
        }
    };

    /**
     * Items without a distance go last and compare equal to each other; Collections.sort is
     * stable, so they keep the received order, e.g. "3.10", "", "0.75" sorts to "0.75", "3.10",
     * "".
     */
    private void sortInstitutions(ArrayList<MedicalAndHealthServiceInstitutionsInfo> list) {
        Collections.sort(list, new Comparator<MedicalAndHealthServiceInstitutionsInfo>() {
            @Override
            public int compare(MedicalAndHealthServiceInstitutionsInfo o1, MedicalAndHealthServiceInstitutionsInfo o2) {
                boolean hasFirst = StringUtils2.isNotBlank(o1.getDistance());
                boolean hasSecond = StringUtils2.isNotBlank(o2.getDistance());
                // 没有距离的排在最后
                if (!hasFirst || !hasSecond) {
                    return hasFirst == hasSecond ? 0 : (hasFirst ? -1 : 1);
                }
                return Double.compare(Double.parseDouble(o1.getDistance()), Double.parseDouble(o2.getDistance()));
            }
        });
    }

    private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            // Cancelling drops the pending request and closes the dialog without any list update.
            httpRequester.cancel();
            loadingDialog.dismiss();
        }
    };

    private ArrayList<MedicalAndHealthServiceInstitutionsInfo> institutions = new ArrayList<MedicalAndHealthServiceInstitutionsInfo>();

    @Override
    public void onLoadMore() {
        if (currentPage < totalPages) {
            currentPage++;
            requestInstitutions();
        } else {
            listView.loadComplete();
        }
    }

    /**
     * Resets both counters so load-more stays off until the new first page reports its page count.
     */
    private void refreshInstitutions() {
        currentPage = defaultPage;
        totalPages = 1;
        requestInstitutions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private static final int REQUEST_LOCATION_PERMISSION = 1;
    /**
     * Request codes that tell the permission callback apart from the return from the location
     * settings screen.
     */
    private static final int REQUEST_LOCATION_SETTINGS = 2;

    /**
     * The ContextCompat result decides whether to ask for the permission. The PermissionChecker
     * result can still report denial when the matching app operation is turned off; in that case
     * the list loads without location.
     */
    private void checkLocationPermission() {
        int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int permissionCheck = PermissionChecker.checkCallingOrSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        } else {
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                Log.e("获取定位", "失败:权限未打开");
                refreshInstitutions();
            } else {
                startLocating();
            }
        }
    }

    /**
     * Coordinates pass through float, keeping roughly seven significant digits; a zero in either
     * one leaves the previous position, which starts out unknown.
     */
    private class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 拿到传过来的消息
            if (intent.getAction().equals("locationAction")) {
                String location = intent.getStringExtra("location");
                float longitude = (float) intent.getDoubleExtra("locationLng", 0.0);
                float latitude = (float) intent.getDoubleExtra("locationLat", 0.0);

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (longitude != 0.0F && latitude != 0.0F) {
                    userLng = longitude;
                    userLat = latitude;
                }
                refreshInstitutions();
                // The receiver removes itself after the first location broadcast, so later
                // broadcasts do not trigger more refreshes.
                unregisterReceiver(this);
            }
        }
    }

    //广播接收者，接收消息
    private void registerLocationReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("locationAction");
        LocationReceiver locationReceiver = new LocationReceiver();
        // Registered before the service starts in startLocating, so the first broadcast can reach
        // it.
        registerReceiver(locationReceiver, intentFilter);
    }

    /**
     * Needs the network location provider. If it is off on the first try, the settings screen
     * opens and onActivityResult runs the permission check again; if it is still off then, the
     * list loads without a position.
     */
    private void startLocating() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!enabled) {
            if (firstLocationAttempt) {
                firstLocationAttempt = false;
                Toast.makeText(this, "请设置定位模式为准确度高或通过网络获取位置!", Toast.LENGTH_SHORT).show();
                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(i, REQUEST_LOCATION_SETTINGS);
            } else {
                refreshInstitutions();
            }
        } else {
            registerLocationReceiver();
            Intent intent = new Intent();
            intent.setClass(this, MobileLocationService.class);
            startService(intent);
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在定位...");
            // Cancelling only hides the dialog; the list still loads when the location broadcast
            // arrives.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    /**
     * Hides the locating dialog if it is showing and stops MobileLocationService.
     */
    private void stopLocating() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Intent intent = new Intent();
        intent.setClass(this, MobileLocationService.class);
        stopService(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                int permissionCheck = PermissionChecker.checkCallingOrSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                // An empty grantResults, as when the request is interrupted, counts as denial, and
                // both permission checks are repeated, as in checkLocationPermission.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED || permissionState != PackageManager.PERMISSION_GRANTED || permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    Log.e("获取定位", "失败:权限未打开");
                    refreshInstitutions();
                } else {
                    startLocating();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_LOCATION_SETTINGS:
                checkLocationPermission();
                break;
        }
    }

    // 地理坐标计算 单位(米)
    public static double distance(double long1, double lat1, double long2,
                                   double lat2) {
        double a, b, R;
        R = 6378137; // 地球半径
        lat1 = toRadians(lat1);
        lat2 = toRadians(lat2);
        a = lat1 - lat2;
        b = toRadians(long1) - toRadians(long2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * R;
        s = Math.round(s * 10000) / 10000;
        return s;
    }

    /**
     * Degrees to radians, e.g. 180 becomes π.
     */
    private static double toRadians(double d) {
        return d * Math.PI / 180;
    }
}
