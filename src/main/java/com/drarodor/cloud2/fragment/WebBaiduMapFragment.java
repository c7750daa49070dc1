/*
 * Shows a hospital's position on a map page loaded into a WebView from the app's assets, and lets
 * the user search nearby places or get a walking or driving route to the hospital. The map is
 * driven by calling JavaScript functions in that page with coordinates and settings. A route
 * request goes in order: permission check, then startLocating (which starts MobileLocationService
 * and waits for its broadcast), then a coordinate-conversion HTTP request, then either a
 * route-matrix distance check (walk) or the drive route directly. Some build types instead hand
 * navigation to an installed map app through URI intents. Fields such as currentLon, currentLat,
 * travelMode and mapReady carry state between these asynchronous steps.
 */
package com.drarodor.cloud2.fragment;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.MapNavigator;
import com.drarodor.cloud2.common.RequestUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.service.MobileLocationService;

import org.json.JSONObject;

/**
 * Must be created through newInstance so that onCreate can read the hospital position, name and
 * zoom from the arguments bundle.
 */
public class WebBaiduMapFragment extends Fragment {

    /**
     * Hosts nearbymap.html; every map action is a javascript: URL loaded into it.
     */
    private WebView webView;
    /**
     * Shown while waiting for a location broadcast; closed by LocationReceiver, by stopLocating,
     * or by the user, since it is cancelable.
     */
    private ProgressDialog progressDialog;
    //申请权限
    private static final int REQUEST_LOCATION_PERMISSION = 1;
    //打开设置
    private static final int REQUEST_LOCATION_SETTINGS = 2;
    /**
     * Sent as the "ak" parameter on both map web-service requests.
     */
    private static final String MAP_AK = "YOUR_BAIDU_MAP_AK";
    private Dialog dialog;

    /**
     * Puts the four values under the key constants declared further down. Passing -1 as zoomLevel
     * lets onCreateView pick a zoom from the build type.
     */
    public static WebBaiduMapFragment newInstance(float hospitalLon, float hospitalLat, String hospitalName, int zoomLevel) {
        WebBaiduMapFragment fragment = new WebBaiduMapFragment();
        Bundle args = new Bundle();
        args.putFloat(hospitalLonKey, hospitalLon);
        args.putFloat(hospitalLatKey, hospitalLat);
        args.putString(hospitalNameKey, hospitalName);
        args.putInt(zoomLevelKey, zoomLevel);
        fragment.setArguments(args);
        return fragment;
    }

    public WebBaiduMapFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: zero coordinates, which makes
        // onCreateView skip the map, and zoom 15.
        if (getArguments() != null) {
            hospitalLon = getArguments().getFloat(hospitalLonKey);
            hospitalLat = getArguments().getFloat(hospitalLatKey);
            hospitalName = getArguments().getString(hospitalNameKey);
            zoomLevel = getArguments().getInt(zoomLevelKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web_baidu_map, container, false);
        // -1 means the caller left the zoom to the build; for example, a high-zoom build ends up
        // with 19, and a build that is neither high nor medium gets 15.
        if (zoomLevel == -1) {
            if (AppConfig.isHighZoomBuild()) {
                zoomLevel = 19;
            }else if (AppConfig.isMediumZoomBuild()){
                zoomLevel = 18;
            }else {
                zoomLevel = 15;
            }
        }

        mapContainer = (RelativeLayout) rootView.findViewById(R.id.view3);
        // A zero in either coordinate counts as missing, so the map container is only shown and
        // wired up when both are non-zero.
        if (hospitalLat != 0 && hospitalLon != 0) {
            mapContainer.setVisibility(View.VISIBLE);
            bindViews(rootView);
        } else {
            showReusableToast("没有该医院的经纬度信息，无法显示");
        }
        return rootView;
    }


    /**
     * Shared client for the conversion and route-matrix requests; every reply comes back through
     * responseListener, tagged with the request code.
     */
    protected HttpRequester apiClient = new HttpRequester();

    private float hospitalLon = 0;
    private float hospitalLat = 0;
    /**
     * Current device position. LocationReceiver sets it from the raw broadcast, then the
     * conversion reply overwrites it with the converted point. It stays 0 until a location flow
     * succeeds.
     */
    private float currentLon = 0;
    private float currentLat = 0;
    private String hospitalName;

    private RelativeLayout mapContainer;
    private LinearLayout restaurantLayout, supermarketLayout, hotelLayout;
    private TextView restaurantText, supermarketText, hotelText;
    private ImageView driveIcon, walkIcon, mapGuideIcon;
    private LinearLayout searchDistanceLayout;
    private TextView searchDistanceText;
    /**
     * Radius in metres for nearby searches; it always holds one of distanceValues, starting at
     * 1000.
     */
    private int searchRadius = 1000;
    /**
     * When true, the next time the WebView reports 100% progress it recentres on the hospital. The
     * route and search calls clear it so their results are not replaced by the hospital view.
     */
    private boolean mapReady;
    private String selectedCategory;
    protected Toast toast;
    /**
     * Allows one trip to the system location settings per walk or drive tap; startLocating clears
     * it so a return from settings cannot open them again.
     */
    private boolean pendingLocationPrompt;

    /**
     * Category keywords passed to the page's nearby search; index 0 is restaurant, 1 supermarket,
     * 2 hotel, matching the three click handlers.
     */
    private static final String[] poiCategories = new String[]{"餐厅", "超市", "酒店"};
    private static final String[] distanceLabels =
            new String[]{"1公里", "2公里", "5公里"};
    private static final int[] distanceValues =
            new int[]{1000, 2000, 5000};
    private Boolean flags[] = {true, false, false};
    private NumberPicker distancePicker;
    private Button submitButton, cancelButton;

    /**
     * City name passed to the page and to generic navigation; bindViews sets it again to the same
     * value.
     */
    private String city = "天津";

    private static final String outputFormat = "json";
    private static final int REQUEST_GEOCONV = 3;

    private static final int REQUEST_ROUTE_MATRIX = 4;

    /**
     * Longest route distance, in the units of the route-matrix "distance.value" field, for which a
     * walking route is still drawn.
     */
    private int maxWalkDistance = 5000;
    private int zoomLevel = 15;
    /**
     * 0 means no route was asked for, 1 means walk and 2 means drive; set by the icon clicks and
     * read once the converted position arrives.
     */
    private int travelMode = 0;
    /**
     * Handles both HTTP replies. The request code says which step of the route flow finished, and
     * the reply may itself start the next request.
     */
    private final ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String strResult, int requestId) {
            JSONObject result = JsonUtils.parseObject(strResult);
            // A conversion reply counts as valid only if status is "0" and the "result" array is
            // non-empty. Its first element's x and y become the current longitude and latitude. A
            // non-numeric value makes Float.parseFloat throw.
            if (requestId == REQUEST_GEOCONV) {
                //定位完成，确定当前经纬度
                if (result != null && "0".equals(JsonUtils.getString(result, "status"))
                        && JsonUtils.getJSONArray(result, "result") != null
                        && JsonUtils.getJSONArray(result, "result").length() > 0) {
                    JSONObject item = JsonUtils.getArrayItem(
                            JsonUtils.getJSONArray(result, "result"), 0);
                    String longitude = JsonUtils.getString(item, "x");
                    currentLon = Float.parseFloat(longitude);
                    String latitude = JsonUtils.getString(item, "y");
                    currentLat = Float.parseFloat(latitude);
                    // The conversion request sends "lon,lat", but the route matrix takes
                    // "lat,lon". Example: currentLon 117.2 and currentLat 39.1 give coords
                    // "117.2,39.1" but origins "39.1,117.2". With travelMode 0 nothing further
                    // happens.
                    if (travelMode == 1) {
                        String strParam = RequestUtils.buildParams(
                                "origins", currentLat + "," + currentLon,
                                "destinations", hospitalLat + "," + hospitalLon,
                                "ak", MAP_AK,
                                "output", outputFormat);
                        apiClient.request("/direction/v1/routematrix", strParam,
                                responseListener, REQUEST_ROUTE_MATRIX);
                    } else if (travelMode == 2) {
                        showDriveRoute();
                    }
                } else {
                    showToast("获取不到当前位置");
                }
            } else if (requestId == REQUEST_ROUTE_MATRIX) {
                //步行距离查询成功
                if (result != null && "0".equals(JsonUtils.getString(result, "status"))
                        && JsonUtils.getJSONObject(result, "result") != null
                        && JsonUtils.getJSONArray(JsonUtils.getJSONObject(result, "result"), "elements") != null
                        && JsonUtils.getJSONArray(JsonUtils.getJSONObject(result, "result"), "elements").length() > 0) {
                    // Reads the first element's distance.value as an integer. Example: "3200" is
                    // at most 5000, so the walk route is drawn; "7400" shows the too-far message
                    // instead.
                    JSONObject item = JsonUtils.getArrayItem(JsonUtils.getJSONArray(
                            JsonUtils.getJSONObject(result, "result"), "elements"), 0);
                    JSONObject item_dis = JsonUtils.getJSONObject(item, "distance");
                    String dis = JsonUtils.getString(item_dis, "value");
                    int itemdis = Integer.parseInt(dis);
                    if (itemdis <= maxWalkDistance) {
                        showWalkRoute();
                    } else {
                        showToast("您所在的位置距离目的地较远，请打车或坐公交前往");
                    }
                } else {
                    showToast("获取不到当前位置");
                }
            }
        }
    };

    /**
     * Only called when the hospital has coordinates. Wires the category, radius and route
     * controls, configures the WebView and loads the map page. Any hidden map controls are hidden
     * by the build check below.
     */
    private void bindViews(View view) {
        restaurantText = (TextView) view.findViewById(R.id.tv_restaurant);
        supermarketText = (TextView) view.findViewById(R.id.tv_supermarket);
        hotelText = (TextView) view.findViewById(R.id.tv_hotel);
        restaurantLayout = (LinearLayout) view.findViewById(R.id.ll_restaurant);
        supermarketLayout = (LinearLayout) view.findViewById(R.id.ll_supermarket);
        hotelLayout = (LinearLayout) view.findViewById(R.id.ll_hotel);
        searchDistanceText = (TextView) view.findViewById(R.id.tv_search_distance);
        searchDistanceLayout = (LinearLayout) view.findViewById(R.id.ll_search_distance);
        driveIcon = (ImageView) view.findViewById(R.id.iv_drive);
        walkIcon = (ImageView) view.findViewById(R.id.iv_walk);
        mapGuideIcon = (ImageView) view.findViewById(R.id.iv_mapguide);

        // Set before the page loads so that the first load finishing at 100% centres the map on
        // the hospital.
        mapReady = true;
        city = "天津";//设置城市中文名称
        maxWalkDistance = 5000;
        searchDistanceText.setText(distanceLabels[0]);
        searchRadius = 1000;

        resetCategoryStyles();
        // Empty means no category has been chosen yet, so searchNearby does nothing until a
        // category is tapped.
        selectedCategory = "";
        restaurantLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each category tap first cancels any location run still pending. It then resets
                // all three labels and highlights only the tapped one before searching with the
                // current radius.
                stopLocating();
                resetCategoryStyles();
                restaurantText.setTextColor(getResources().getColor(
                        R.color.app_theme));
                restaurantText.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(
                                R.drawable.ic_restaurant_choosed), null, null,
                        null);
                selectedCategory = poiCategories[0];
                searchNearby();
            }
        });
        supermarketLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopLocating();
                resetCategoryStyles();
                supermarketText.setTextColor(getResources().getColor(
                        R.color.app_theme));
                supermarketText.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(
                                R.drawable.ic_surpermarket_choosed), null,
                        null, null);
                selectedCategory = poiCategories[1];
                searchNearby();
            }
        });
        hotelLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopLocating();
                resetCategoryStyles();
                hotelText.setTextColor(getResources().getColor(
                        R.color.app_theme));
                hotelText.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(
                                R.drawable.ic_hotel_choosed), null, null, null);
                selectedCategory = poiCategories[2];
                searchNearby();
            }
        });

        // Opening the radius picker also cancels any pending location run.
        searchDistanceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopLocating();
                showDistanceDialog();
            }
        });
        // External-navigation builds show only the map-guide icon, which hands off to a map app.
        // Other builds show only the in-page walk and drive icons.
        if (AppConfig.isExternalNavigationBuild()) {
            mapGuideIcon.setVisibility(View.VISIBLE);
            walkIcon.setVisibility(View.GONE);
            driveIcon.setVisibility(View.GONE);
        } else {
            mapGuideIcon.setVisibility(View.GONE);
            walkIcon.setVisibility(View.VISIBLE);
            driveIcon.setVisibility(View.VISIBLE);
        }
        mapGuideIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToHospital();
            }
        });
        walkIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets walk mode and allows one settings prompt before entering the permission and
                // location chain.
                travelMode = 1;
                pendingLocationPrompt = true;
                checkLocationPermission();
            }
        });
        driveIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                travelMode = 2;
                pendingLocationPrompt = true;
                checkLocationPermission();
            }
        });
        // JavaScript must be on for the javascript: calls to reach the page, and file access lets
        // it load from android_asset.
        webView = (WebView) view.findViewById(R.id.webView_map);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (webView != null) {
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Fires on every page progress update; the mapReady check limits recentring to
                    // loads that came after bindViews or showHospitalLocation.
                    if (newProgress == 100 && mapReady == true) {
                        showHospitalLocation();
                    }
                }
                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                }

                @Override
                public void onHideCustomView() {
                }

                @Override
                public boolean onJsAlert(WebView view, String url,String message, JsResult result) {
                    return true;
                }
            });
            // The page must define showCustomLocation, showCustomWalk, showCustomDrive and
            // showNearby1 with the argument orders used below.
            webView.loadUrl("file:///android_asset/nearbymap.html");
        }
    }

    //搜索半径
    private void showDistanceDialog() {
        // The full-screen theme is applied only while the dialog is built and shown, then the
        // normal theme is restored.
        getActivity().setTheme(R.style.Theme_Light_NoActionBar_FullScreen);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View vDialog = inflater.inflate(
                R.layout.dialog_search_distance, null);
        distancePicker = (NumberPicker) vDialog
                .findViewById(R.id.np_distancePicker);
        // Picker index i pairs distanceLabels[i] with distanceValues[i]. Example: index 1 gives
        // the label "2公里" and a radius of 2000.
        distancePicker.setDisplayedValues(distanceLabels);
        distancePicker.setMinValue(0);
        distancePicker.setMaxValue(distanceLabels.length - 1);
        // Each time it opens, the picker starts at the first entry, not at the current radius.
        distancePicker.setValue(0);
        // Blocking focus on the picker's children keeps its text field from opening the keyboard,
        // so only scrolling can change the value.
        distancePicker.getChildAt(0).setFocusable(false);
        distancePicker
                .setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // 获取控件
        submitButton = (Button) vDialog.findViewById(R.id.btn_submit);
        cancelButton = (Button) vDialog.findViewById(R.id.btn_cancel);
        dialog = new Dialog(getActivity(),
                R.style.dialog_rounded);
        dialog.setContentView(vDialog);
        // 设置显示位置
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        // 设置动画
        dialogWindow.setWindowAnimations(R.style.anim_slide_from_buttom);
        // 控制器
        submitButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                searchDistanceText
                        .setText(distanceLabels[distancePicker.getValue()]);
                // The new radius only shows on the map if a category is selected, because
                // searchNearby ignores an empty selectedCategory.
                searchRadius = distanceValues[distancePicker.getValue()];
                searchNearby();
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        getActivity().setTheme(R.style.Theme);
    }

    //重置查询按钮样式
    private void resetCategoryStyles() {
        // Puts all three category labels back to black text and unselected icons; click handlers
        // call this before highlighting their own label.
        restaurantText.setTextColor(getResources().getColor(R.color.black));
        restaurantText
                .setCompoundDrawablesWithIntrinsicBounds(getResources()
                        .getDrawable(R.drawable.ic_restaurant), null, null,
                        null);
        supermarketText.setTextColor(getResources().getColor(R.color.black));
        supermarketText
                .setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.ic_surpermarket),
                        null, null, null);
        hotelText.setTextColor(getResources().getColor(R.color.black));
        hotelText.setCompoundDrawablesWithIntrinsicBounds(getResources()
                .getDrawable(R.drawable.ic_hotel_map), null, null, null);
    }

    /**
     * Both checks must pass before locating starts. A missing self-permission triggers the system
     * request, whose answer arrives in onRequestPermissionsResult.
     */
    private void checkLocationPermission() {
        int hasPermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION);
        int hasCallPermission = PermissionChecker.checkCallingOrSelfPermission(
                getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
        // The runtime request is made from the fragment, so the result is delivered to this
        // fragment's onRequestPermissionsResult.
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        } else if (hasCallPermission != PackageManager.PERMISSION_GRANTED) {
            Log.e("获取定位","失败:权限未打开");
            showToast("获取定位权限未打开,不能使用该功能");
        } else {
            startLocating();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the location request code is handled here; others go to the superclass.
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                int hasPermission = ContextCompat.checkSelfPermission(
                        getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
                int hasCallPermission = PermissionChecker
                        .checkCallingOrSelfPermission(getActivity(),
                                Manifest.permission.ACCESS_COARSE_LOCATION);
                // After the dialog closes, the grant result and both permission checks are tested
                // again. Locating starts only if all three report granted.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED
                        || hasPermission != PackageManager.PERMISSION_GRANTED
                        || hasCallPermission != PackageManager.PERMISSION_GRANTED) {
                    showToast("获取定位权限未打开,不能使用该功能");
                } else {
                    startLocating();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
        }
    }


    @Override
    public void onDestroy() {
        // Removes any receiver still waiting so it does not outlive the fragment.
        unregisterLocationReceiver();
        super.onDestroy();
    }

    private LocationReceiver locationReceiver;

    private void registerLocationReceiver() {
        // Unregistering first keeps at most one receiver active, so repeated taps do not deliver
        // the same location more than once.
        unregisterLocationReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("locationAction");
        LocationReceiver myLocationReceiver = new LocationReceiver();
        // Registered on the hosting activity for the "locationAction" broadcast sent from
        // MobileLocationService.
        getActivity().registerReceiver(myLocationReceiver, intentFilter);
        locationReceiver = myLocationReceiver;
    }

    /**
     * Safe to call repeatedly: it does nothing when no receiver is registered and clears the field
     * after unregistering.
     */
    private void unregisterLocationReceiver() {
        if (locationReceiver != null) {
            getActivity().unregisterReceiver(locationReceiver);
            locationReceiver = null;
        }
    }

    /**
     * Handles one location broadcast and then unregisters itself, so each walk or drive tap uses
     * exactly one fix.
     */
    private class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The service puts the position in doubles; they are narrowed to float to match the
            // coordinate fields.
            if (intent.getAction().equals("locationAction")) {
                String location = intent.getStringExtra("location");
                float locationLng = (float) intent.getDoubleExtra("locationLng",
                        0);
                float locationLat = (float) intent.getDoubleExtra("locationLat",
                        0);
                // The progress dialog closes whether or not the fix is usable.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A zero longitude or latitude, including a missing extra that falls back to 0,
                // counts as a failed fix.
                if (locationLng == 0 || locationLat == 0) {
                    showToast("定位失败，请到室外空旷地重试！");
                } else {
                    currentLon = locationLng;
                    currentLat = locationLat;
                    // The raw fix goes to the coordinate-conversion endpoint; its reply, tagged
                    // REQUEST_GEOCONV, continues the route flow in responseListener.
                    String strParam = RequestUtils.buildParams(
                            "coords", currentLon + "," + currentLat,
                            "ak", MAP_AK, "output", outputFormat);
                    apiClient.request("/geoconv/v1/", strParam, responseListener,
                            REQUEST_GEOCONV);
                }
                unregisterLocationReceiver();
            }
        }
    }

    /**
     * Only the network provider is checked. If it is on, the receiver is registered before the
     * service starts, so an early broadcast is not missed.
     */
    private void startLocating() {
        LocationManager locationManager = (LocationManager) getActivity()
                .getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            registerLocationReceiver();
            Intent intent = new Intent();
            intent.setClass(getActivity(), MobileLocationService.class);
            getActivity().startService(intent);
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("正在定位...");
            progressDialog.setCancelable(true);
            progressDialog.show();
        } else {
            // On the first failure after a tap, the user is sent to location settings.
            // onActivityResult then runs the check again, and since the flag is now false, a
            // second failure only shows a toast.
            if (pendingLocationPrompt) {
                pendingLocationPrompt = false;
                Toast.makeText(getActivity(), "请设置定位模式为准确度高或通过网络获取位置！", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);
            } else {
                showReusableToast("请开启高精度定位或网络定位后,重试!");
            }
        }
    }

    /**
     * Cancels a pending location run: no broadcast will be handled, the progress dialog closes,
     * and the service is stopped.
     */
    private void stopLocating() {
        unregisterLocationReceiver();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), MobileLocationService.class);
        getActivity().stopService(intent);
    }

    // 定位到医院
    public void showHospitalLocation() {
        // Values are passed as quoted strings in the order longitude, latitude, city, zoom.
        // Re-arming mapReady lets a later full reload recentre again.
        mapReady = true;
        webView.loadUrl("javascript:showCustomLocation('" + hospitalLon + "','"
                + hospitalLat + "','" + city + "','" + zoomLevel + "')");
    }

    // 步行路线规划
    public void showWalkRoute() {
        // Passes start and end points as longitude then latitude each, using the converted current
        // position from the conversion reply.
        mapReady = false;
        webView.loadUrl("javascript:showCustomWalk('" + currentLon + "','"
                + currentLat + "','" + hospitalLon + "','" + hospitalLat
                + "')");
    }

    // 驾车路线规划
    public void showDriveRoute() {
        mapReady = false;
        webView.loadUrl("javascript:showCustomDrive('" + currentLon + "','"
                + currentLat + "','" + hospitalLon + "','" + hospitalLat
                + "')");
    }

    // 周边查询
    public void searchNearby() {
        mapReady = false;
        // With no category chosen nothing is sent to the page, but mapReady is still cleared
        // above.
        if (selectedCategory == null || selectedCategory.equals("")) {

        } else {
            webView.loadUrl("javascript:showNearby1('" + selectedCategory + "','"
                    + searchRadius + "','" + hospitalLon + "','"
                    + hospitalLat + "','" + zoomLevel + "')");
        }
    }

    /**
     * Bundle keys shared by newInstance and onCreate; the zoom is stored under
     * "hospitalZoomLevel".
     */
    private static final String hospitalLonKey = "hospitalLon";
    private static final String hospitalLatKey = "hospitalLat";
    private static final String hospitalNameKey = "hospitalName";
    private static final String zoomLevelKey = "hospitalZoomLevel";

    /**
     * 打开高德地图应用
     */
    private void openGaodeMap() {
        // Builds a view-map URI for the map app, naming the hospital and giving its coordinates.
        // The sourceApplication value comes from the stored app_name preference.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        String sourceApplication = AppPrefs
                .getString("app_name", "");
        float dlat;
        float dlon;
        dlat = hospitalLat;
        dlon = hospitalLon;
        // 将功能Scheme以URI的方式传入data
        Uri uri = Uri.parse("androidamap://viewMap?sourceApplication="
                + sourceApplication + "&poiname=" + hospitalName + "&lat=" + dlat
                + "&lon=" + dlon + "&dev=0");
        intent.setData(uri);
        // 启动该页面即可
        startActivity(intent);
    }

    /**
     * 打开百度地图应用
     */
    private void openBaiduMap() {
        AppPrefs.getString("app_name", "");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // The marker uses the hospital name as both its title and its content.
        String title = hospitalName;
        String content = hospitalName;

        // 将功能Scheme以URI的方式传入data
        Uri uri = Uri.parse("baidumap://map/marker?location=" + hospitalLat
                + "," + hospitalLon + "&title=" + title + "&content="
                + content + "&traffic=on");
        // Shows a marker at "lat,lon" with traffic turned on.
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * 调用地图APP导航
     *
     * @param mLatitude  我的位置纬度
     * @param mLongitude 我的位置经度
     * @param mPoiname   我的位置名称
     * @param ploatitude 目的地纬度
     * @param pLongitude 目的地经度
     * @param poiName    目的地名称
     * @param cityName   市级名称
     */
    private void openMapNavigation(double mLatitude, double mLongitude,
                                   String mPoiname, double ploatitude, double pLongitude,
                                   String poiName, String cityName) {
        // MapNavigator builds the URI from the string forms of both coordinate pairs, both names,
        // the city and the stored app_name preference. The intent is then opened with ACTION_VIEW.
        String mapAPPname = AppPrefs.getString("app_name", "");
        Uri uri = Uri.parse(MapNavigator.buildNavigationUri(String.valueOf(mLatitude),
                String.valueOf(mLongitude), mPoiname,
                String.valueOf(ploatitude), String.valueOf(pLongitude),
                poiName, cityName, mapAPPname));

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Picks a handler from which map apps are installed. With neither, it uses the generic
     * navigation URI from the current to the hospital position, with the current position taken
     * from the last location run or 0 if none ran. With both, it offers a chooser. With exactly
     * one, it opens that app.
     */
    private void navigateToHospital() {
        if (!MapNavigator.isBaiduMapInstalled()
                && !MapNavigator.isAmapInstalled()) {
            openMapNavigation(currentLat, currentLon, "开始",
                    hospitalLat, hospitalLon, "结束", city);
        } else if (MapNavigator.isBaiduMapInstalled()
                && MapNavigator.isAmapInstalled()) {
            // 同时安装了高德和百度地图，弹出选择框
            showMapChooser();
        } else {
            if (MapNavigator.isAmapInstalled()) {
                // 只有高德
                openGaodeMap();
            } else if (MapNavigator.isBaiduMapInstalled()) {
                // 只有百度
                openBaiduMap();
            } else {
                openMapNavigation(currentLat, currentLon, "开始",
                        hospitalLat, hospitalLon, "结束", city);
            }
        }
    }

    /**
     * Bottom sheet for picking between the two installed map apps; it reuses the dialog field,
     * replacing any earlier radius dialog reference.
     */
    private void showMapChooser() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_map_choose, null);
        Button cancle = (Button) view.findViewById(R.id.btn_cancle);
        Button baiduMap = (Button) view.findViewById(R.id.btn_baidumap);
        Button gaodeMap = (Button) view.findViewById(R.id.btn_gaodemap);
        gaodeMap.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openGaodeMap();
            }
        });
        baiduMap.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openBaiduMap();
            }
        });
        dialog = new Dialog(getActivity(),
                R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Setting y to the display height, with full width, pushes the window to the bottom edge
        // of the screen.
        wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Creates a new Toast each call, so quick messages queue up one after another.
     */
    protected void showToast(String info) {
        Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reuses one Toast, so a new message replaces the text of the one on screen instead of queuing
     * behind it.
     */
    protected void showReusableToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the return from location settings is handled; it re-runs the permission check,
        // which calls startLocating again if permission is still granted.
        switch (requestCode) {
            case REQUEST_LOCATION_SETTINGS:
                checkLocationPermission();
                break;
        }
    }
}
