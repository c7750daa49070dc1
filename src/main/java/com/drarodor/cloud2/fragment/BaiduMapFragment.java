/*
 * Shows one hospital's location on a Baidu map with a marker, plus a panel of transport text.
 * newInstance packs longitude, latitude and transport text into the arguments, and onCreate reads
 * them back. onCreateView builds the map, centres it on the point and adds the marker; when either
 * coordinate is not positive, it instead hides the transport panel and shows a toast. Tapping the
 * marker toggles an info window holding the hospital name read from preferences. The lifecycle
 * overrides forward resume, pause, destroy and state saving to the MapView.
 */
package com.drarodor.cloud2.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.common.ActivityCollector;
import com.drarodor.cloud2.storage.AppPrefs;

public class BaiduMapFragment extends Fragment {

    private static final String LON_KEY = "hospitalLon";
    private static final String LAT_KEY = "hospitalLat";
    private static final String TRAFFIC_KEY = "hospitalTraffic";

    /**
     * The default 0 doubles as "no coordinate": onCreateView draws the marker only when both
     * values are above zero.
     */
    private float hospitalLon = 0;
    private float hospitalLat = 0;
    private String trafficInfo;
    /**
     * Reused by showToast, so a new message replaces the text of one toast instead of creating
     * another.
     */
    protected Toast toast;

    private MapView mapView;
    private BaiduMap baiduMap;
    /**
     * The marker added by addHospitalMarker. The click listener compares taps against it by
     * reference, and clearMap resets it to null.
     */
    private Marker marker;
    private LinearLayout trafficLayout;
    private TextView trafficContent;
    /**
     * Non-null while the hospital-name popup is shown; the marker click handler uses it as the
     * open/closed toggle.
     */
    private InfoWindow infoWindow;

    private View popupView = null;
    private TextView popupText = null;

    private String hospitalName;

    public BaiduMapFragment() {

    }


    /**
     * Use this instead of the constructor so the values travel in the arguments Bundle, which the
     * framework keeps when it recreates the fragment.
     */
    public static BaiduMapFragment newInstance(float lon, float lat, String info) {
        BaiduMapFragment fragment = new BaiduMapFragment();
        Bundle args = new Bundle();
        args.putFloat(LON_KEY, lon);
        args.putFloat(LAT_KEY, lat);
        args.putString(TRAFFIC_KEY, info);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            hospitalLon = getArguments().getFloat(LON_KEY);
            hospitalLat = getArguments().getFloat(LAT_KEY);
            trafficInfo = getArguments().getString(TRAFFIC_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_baidu_map, container, false);

        // Read once at view creation, with null as the default, so the popup shows the name stored
        // at that time.
        hospitalName = AppPrefs.getString("hosName", null);


        trafficLayout = (LinearLayout) view.findViewById(R.id.view3);
        trafficContent = (TextView) view.findViewById(R.id.tv_transport_content);
        if (trafficInfo != null && !trafficInfo.equals("")) {
            trafficContent.setText(trafficInfo);
        }

        mapView = (MapView) view.findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        // Zoom 14 is only a starting level; addHospitalMarker replaces it with a status centred on
        // the hospital at zoom 18.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14f);
        baiduMap.setMapStatus(msu);
        // Removes any overlays and drops the marker reference before a fresh marker is added.
        clearMap();
        // Coordinates of 0 or below count as missing. For example, a fragment created with lon 0
        // gets no marker, no click listener and a hidden transport panel.
        if (hospitalLat > 0 && hospitalLon > 0) {
            addHospitalMarker(hospitalLat, hospitalLon, R.drawable.iv_map);

            baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker1) {
                    // Only taps on the hospital marker react, and every tap returns true. A second
                    // tap hides the window and nulls it, so the next tap opens it again.
                    if (marker1 == marker) {
                        if (infoWindow != null) {
                            baiduMap.hideInfoWindow();
                            infoWindow = null;
                        } else {
                            // A fresh popup view is inflated on each open, because the previous
                            // window reference was dropped when it was hidden.
                            popupView = getActivity().getLayoutInflater()
                                    .inflate(R.layout.custom_text_view, null);
                            popupText = (TextView) popupView.findViewById(R.id.textcache);
                            popupText.setText(hospitalName);
                            if (marker1 == marker) {
                                LatLng position = marker1.getPosition();
                                infoWindow = new InfoWindow(popupView, position, -47);//显示定位框
                                baiduMap.showInfoWindow(infoWindow);
                            }

                        }
                    }
                    return true;
                }
            });
        } else {
            trafficLayout.setVisibility(View.GONE);
            showToast("没有该医院的经纬度信息，无法显示");
        }
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        ActivityCollector.clear();
    }

    @Override
    public void onPause() {
        // The MapView is paused before the fragment's own onPause runs, the reverse of the order
        // used in onResume.
        mapView.onPause();
        super.onPause();
    }

    /**
     * Centres the map on the point at zoom 18, then adds a marker with the drawable as its icon,
     * anchored at the icon's centre so its middle sits on the coordinate.
     */
    private void addHospitalMarker(double latitude, double longitude, int resourceId) {

        final LatLng point = new LatLng(latitude, longitude);

        MapStatus mapStatus = new MapStatus.Builder().target(point).zoom(18).build();
        MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(mapStatus);
        baiduMap.setMapStatus(msu);

        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(resourceId);
        MarkerOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap)
                .anchor(0.5f, 0.5f)
                .zIndex(18);
        baiduMap.addOverlay(option);
        marker = (Marker) baiduMap.addOverlay(option);
    }

    public void clearMap() {
        baiduMap.clear();
        marker = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * The first call creates the toast with getActivity() as context, so the fragment must be
     * attached then; later calls only swap the text and show it again.
     */
    protected void showToast(String content) {
        if (toast == null) {
            toast = Toast.makeText(getActivity(), content,
                    Toast.LENGTH_SHORT);
        } else {
            toast.setText(content);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
