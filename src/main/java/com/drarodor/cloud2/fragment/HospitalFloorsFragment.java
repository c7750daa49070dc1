/*
 * Shows the stored hospital's floor guide: an overview image and an expandable list with one group
 * per floor and one child per layer. onCreateView wires the views and calls loadFloors, and
 * showFloors parses the reply into the shared floors list and a fresh FloorAdapter. When the
 * floors request returns code "501", reLogin asks for a new token; its reply stores the token and
 * calls loadFloors again. A loading dialog covers each floors request and its cancel aborts the
 * HTTP call, and only one group stays expanded at a time.
 */
package com.drarodor.cloud2.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.FloorInfo;
import com.drarodor.cloud2.activity.medicalwisdom.ImageDetailActivity;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.CryptoUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.ByteCodec;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitalFloorsFragment extends Fragment {

    /**
     * Request tags echoed back as responseCode, so the shared responseCallback can tell the login
     * reply from the floors reply.
     */
    private static final int TYPE_TOKEN = 0;
    private static final int TYPE_FLOORS = 3;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    protected Toast toast;

    private String mParam1;
    private String mParam2;
    private String hosId;
    private ImageView floorImage;
    private ExpandableListView expandableList;
    /**
     * Url of the floorNum "0" entry, opened full screen when the image is tapped; it stays null
     * until such an entry arrives.
     */
    private String floorImageUrl;
    private final LoadingDialog loadingHelper = new LoadingDialog();
    protected HttpRequester httpClient = new HttpRequester();

    /**
     * Groups of the list, refilled in place by showFloors and read by index in FloorAdapter.
     */
    private final ArrayList<FloorInfo> floors = new ArrayList<>();

    /**
     * Stores both strings in the arguments Bundle, so onCreate can read them back even after the
     * fragment is recreated by the system.
     */
    public static HospitalFloorsFragment newInstance(String param1, String param2) {
        HospitalFloorsFragment fragment = new HospitalFloorsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_hospital_floors, container, false);
        // Kept as the key for AppDataStore.saveTmpJson; loadFloors reads hosId from AppPrefs
        // again, with an empty-string default.
        hosId = AppPrefs.getString("hosId", null);

        expandableList = (ExpandableListView) view.findViewById(R.id.expandableList);
        floorImage = (ImageView) view.findViewById(R.id.floor_img);

        expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Accordion behaviour: groupPosition has just expanded, so the check holds on
                // every pass and each other group collapses; for example, expanding group 2 of 4
                // collapses groups 0, 1 and 3.
                for (int i = 0; i < floors.size(); i++) {
                    // 选中的组展开后，收起其他的组
                    if (groupPosition != i) {
                        if (expandableList.isGroupExpanded(groupPosition)) {
                            expandableList.collapseGroup(i);
                        }
                    }
                }
            }
        });
        floorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // floorImageUrl is passed as it stands, so a tap before a floorNum "0" entry has
                // loaded sends null.
                Intent i = new Intent(getActivity(), ImageDetailActivity.class);
                i.putExtra("saveImageUrl", floorImageUrl);
                startActivity(i);
                // An enter animation of 0 means none; alpha_scale_in is applied as the exit
                // animation of the current activity.
                getActivity().overridePendingTransition(0, R.anim.alpha_scale_in);
            }
        });
        loadFloors();
        return view;
    }



    /**
     * Rebuilds the groups from data.floorList. Entries with a non-blank floorNum other than "0"
     * become FloorInfo groups in array order, the "0" entry only supplies the overview image, and
     * null objects or blank floorNum values are skipped; for example, floorNum values "0", "1",
     * "2" give two groups and one image load.
     */
    private void showFloors(JSONObject dataObject) {
        floors.clear();
        JSONArray floorArray = JsonUtils.getArray(dataObject, "floorList");
        if (floorArray != null && floorArray.length() > 0) {
            int len = floorArray.length();
            for (int m = 0; m < len; m++) {
                JSONObject object = JsonUtils.getObjectAt(floorArray, m);
                if (object != null) {
                    String floorNum = JsonUtils.getString(object, "floorNum");
                    String floorInfo = JsonUtils.getString(object, "floorInfo");
                    String layerInfo = JsonUtils.getString(object, "layerInfo");
                    String floorUrl = JsonUtils.getString(object, "floorUrl");
                    if (StringUtils2.isNotBlank(floorNum) && !floorNum.equals(
                            "0")) {
                        FloorInfo f = new FloorInfo();
                        f.setFoorInfo(floorInfo);
                        f.setFloorNum(floorNum);
                        f.setLayerInfo(layerInfo);
                        f.setFloorUrl(floorUrl);
                        floors.add(f);
                    } else if (StringUtils2.isNotBlank
                            (floorNum) && floorNum.equals("0")) {
                        // If several entries have floorNum "0", the last one sets both the url and
                        // the displayed image.
                        floorImageUrl = floorUrl;
                        ImageLoader.display(floorImage, floorUrl, AppDataStore.getImageOptions(), R
                                .drawable.iv_hosp_img);
                    }
                }
            }
        }
        // A new adapter is set on each call, which also starts the list with every group
        // collapsed.
        FloorAdapter floorAdapter = new FloorAdapter();
        expandableList.setAdapter(floorAdapter);
        floorAdapter.notifyDataSetChanged();
    }


    /**
     * Maps floors to groups and each floor's layerInfo, split on "@@", to children;
     * getChildrenCount and getChildView split the same string, so child indices line up.
     */
    private class FloorAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean
                isLastChild, View convertView, ViewGroup parent) {
            boolean needWrap = true;

            if (convertView != null) {
                String tag = (String) convertView.getTag();

                // Child views are tagged with their group and child positions concatenated; a
                // recycled view with a matching tag is returned unchanged, and any other view is
                // replaced by a fresh inflate.
                if (("" + groupPosition + childPosition).equals(tag)) {
                    needWrap = false;
                }
            }
            if (needWrap) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout
                        .hospital_floor_detail_item, null);
                TextView floorNum = (TextView) convertView.findViewById(R.id
                        .floor_num);
                TextView floorDetail = (TextView) convertView.findViewById(R.id
                        .floor_detail);
                FloorInfo f = floors.get(groupPosition);
                if (f != null) {
                    String layerInfo = f.getLayerInfo();
                    if (!TextUtils.isEmpty(layerInfo)) {
                        if (layerInfo.contains("@@")) {
                            // Segments are labelled by their position, not their content:
                            // "Lobby@@Pharmacy" gives "1F" Lobby and "2F" Pharmacy. String.split
                            // drops trailing empty segments, so "A@@B@@" yields two children.
                            String[] arrays = layerInfo.split("@@");
                            if (arrays.length > 0) {
                                String arr = arrays[childPosition];
                                floorNum.setText(childPosition + 1 + "F");
                                floorDetail.setText(arr);
                            }
                        } else {
                            // Without a separator, the whole layerInfo becomes a single child
                            // labelled "1F".
                            floorNum.setText("1F");
                            floorDetail.setText(layerInfo);
                        }
                    }
                }
                convertView.setTag("" + groupPosition + childPosition);
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            FloorInfo f = floors.get(groupPosition);
            if (f != null) {
                String layerInfo = f.getLayerInfo();
                // Returns the segment count, 1 for non-empty text without "@@", and 0 for an empty
                // or null layerInfo, in which case the group expands to nothing.
                if (!TextUtils.isEmpty(layerInfo) && layerInfo.contains("@@")) {
                    String[] arrays = layerInfo.split("@@");
                    return arrays.length;
                } else if (!TextUtils.isEmpty(layerInfo) && !layerInfo.contains("@@")) {
                    return 1;
                }
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return floors.get(groupPosition) != null ?
                    floors.get(groupPosition) : null;
        }

        @Override
        public int getGroupCount() {
            return floors.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            // Group views carry an Integer tag holding their position; a recycled view is reused
            // only when the tag matches, otherwise a new view is inflated and filled from the
            // FloorInfo.
            boolean needWrap = false;

            if (convertView != null) {
                int tag = ((Integer) convertView.getTag()).intValue();
                if (tag == groupPosition) {
                    needWrap = false;
                } else {
                    needWrap = true;
                }
            } else {
                needWrap = true;
            }
            if (needWrap) {
                FloorInfo m;
                Object tmp = getGroup(groupPosition);
                if (tmp != null) {
                    m = (FloorInfo) tmp;
                } else {
                    m = null;
                }
                if (m != null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout
                            .hospital_floor_item, null);
                    TextView hospital_unit = (TextView) convertView.findViewById(R.id
                            .hospital_unit);
                    TextView hospital_unit_name = (TextView) convertView.findViewById
                            (R.id.hospital_unit_name);
                    hospital_unit.setText(m.getFloorNum());
                    hospital_unit_name.setText(m.getFoorInfo());
                    convertView.setTag(Integer.valueOf(groupPosition));
                }
            }

            // The arrow is set on every call, including for reused views, because isExpanded can
            // change while the group position stays the same.
            if (convertView != null) {
                ImageView iv = (ImageView) convertView.findViewById(R.id.group_show);
                if (isExpanded) {
                    iv.setImageResource(R.drawable.ic_arrow_up_gray);
                } else {
                    iv.setImageResource(R.drawable.ic_arrow_down_gray);
                }
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    private void loadFloors() {
        // With no network only a toast is shown; otherwise the dialog is shown before the request
        // so its cancel can abort it.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("hosId", AppPrefs.getString("hosId", ""));
                loadingHelper.show(getActivity(), "正在获取医院楼层数据",
                        dialogCallback);
                httpClient.request("100502", jsonObject.toString(), AppPrefs.getString
                        ("token", null), responseCallback, TYPE_FLOORS);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response, int responseCode) {
            JSONObject dataJson = JsonUtils.parseObject(response);
            // TYPE_TOKEN replies come from reLogin. On code "0" the new token, timeout and
            // connTime are stored and the floors are requested again, and the return skips the
            // dismiss below because loadFloors has just shown the dialog again.
            if (responseCode == TYPE_TOKEN) {
                String result = JsonUtils.getString(dataJson, "code");
                if ("0".equals(result)){
                    JSONObject jsonObject = JsonUtils.getObject(dataJson, "data");
                    String token = JsonUtils.getString(jsonObject, "token");
                    String timeout = JsonUtils.getString(jsonObject, "timeout");
                    String connTime = JsonUtils.getString(jsonObject, "connTime");
                    AppPrefs.putString("token", token);
                    AppPrefs.putString("timeout", timeout);
                    AppPrefs.putString("connTime", connTime);
                    loadFloors();
                    return;
                } else {
                    String message = JsonUtils.getString(dataJson, "messageOut");
                    if (StringUtils2.isNotBlank(message)) {
                    }
                }
            } else if (responseCode == TYPE_FLOORS) {
                if (dataJson != null) {
                    String result = JsonUtils.getString(dataJson, "code");
                    if ("0".equals(result)) {
                        JSONObject jsonObject = JsonUtils.getObject(dataJson, "data");
                        if (jsonObject != null) {
                            // The data object is cached under hosId before it is shown.
                            AppDataStore.saveTmpJson(jsonObject, hosId);
                            showFloors(jsonObject);
                        }
                    } else {
                        // Code "501" starts a relogin; any other non-zero code leaves the list as
                        // it was.
                        if ("501".equals(JsonUtils.getString(dataJson, "code"))) {
                            reLogin();
                        }
                    }
                }
            }
            // Reached for every reply except a successful login, so a failed login reply or any
            // floors reply closes the dialog.
            loadingHelper.dismiss();
        }
    };

    //重新登录
    private void reLogin() {
        // Builds the login body from the stored sysCode and authPsw; the password is hashed twice
        // with CryptoUtils.hash and its bytes are passed through ByteCodec.encode. If this throws,
        // the error is logged and the request is still sent with whatever fields were already
        // added. No token is sent, and the reply comes back tagged TYPE_TOKEN.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("authCode", AppPrefs.getString("sysCode", null));
            jsonObject.put("password", ByteCodec.encode(CryptoUtils
                    .hash(CryptoUtils.hash(AppPrefs.getString("authPsw", null))).getBytes()));
        } catch (Exception e) {
            LogUtils.log(e.getMessage());
        }
        httpClient.request("100102", jsonObject
                .toString(), null, responseCallback, TYPE_TOKEN);
    }

    private final LoadingDialog.LoadingCallback dialogCallback = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            // Cancelling the dialog aborts whichever request is pending.
            httpClient.cancel();
            loadingHelper.dismiss();
        }
    };

    protected void showToast(String msg) {
        // A single Toast instance is reused, so later messages replace the text of the same toast.
        if (toast == null) {
            toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
