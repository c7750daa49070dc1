/*
 * Shows one week of a hospital's regular doctor schedule as a list of departments, each expanding
 * into a grid of doctor cards. onCreate reads a cached JSON file named from the stored hosId and
 * picks one week using the week number and tab index from the launching intent. It fills two
 * parallel lists: department names, and for each department the doctors on duty. GroupAdapter
 * draws one header per department plus a single child row holding a NoScrollGridView, whose
 * GridAdapter draws the doctors padded to full rows of four. Tapping a doctor stores their
 * identity in AppPrefs and opens SpecialDoctorInfoActivity.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.DoctorBean;
import com.drarodor.cloud2.common.ActivityCollector;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.StringHelper;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 普通排班
 */
public class CommonArrangeActivity extends BaseActivity {

    /**
     * 排班数据的缓存文件名，按hosId区分
     */
    private String fileName;
    private ExpandableListView expandList;
    /**
     * 科室名称
     */
    private final ArrayList<String> deptNames = new ArrayList<String>();
    /**
     * 普通数据
     */
    private final ArrayList<ArrayList<HashMap<String, DoctorBean>>> groups = new ArrayList<ArrayList<HashMap<String, DoctorBean>>>();
    /**
     * 点击了第几周的tab，通过intent传递过来的
     */
    private String weekNum;
    /**
     * Threshold the JSON array lengths are compared against; at 0 the "> Page_Size" checks below
     * just mean "non-empty".
     */
    private static final int Page_Size = 0;
    /**
     * 点击了哪个tab title，通过intent传递过来的
     */
    private int tabIndex = 0;


    /**
     * Builds the whole screen synchronously in this order: layout, ActivityCollector registration,
     * cache name, expand listener, intent extras, then parsing of the cached schedule.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_doc_sche_info);

        // Paired with ActivityCollector.removeActivity() in onDestroy.
        ActivityCollector.addActivity(this);

        // The cache name depends on the stored hosId: hosId 12 gives specialarrange12.dat, and
        // with no stored value Java string concatenation yields specialarrangenull.dat.
        fileName = "specialarrange" + AppPrefs.getString("hosId", null) + ".dat";

        expandList = (ExpandableListView) findViewById(R.id.expandableList);
        //group展开时的监听事件
        expandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Runs after a group opens and loops over every group index. Each index other than the
            // opened one is collapsed while the opened group reports as expanded, so one
            // department stays open at a time.
            @Override
            public void onGroupExpand(int groupPosition) {//groupPosition 为当前打开分组的位置
                //其他分组全部折叠
                for (int i = 0; i < groups.size(); i++) {
                    if (groupPosition != i) {//group 打开状态并且打开的不是当前分组就关闭
                        if (expandList.isGroupExpanded(groupPosition))
                            expandList.collapseGroup(i);
                    }
                }
            }
        });

        //通过intent传过来的weeknum
        weekNum = getIntent().getStringExtra("weeknum");

        //通过点击过来的index
        tabIndex = getIntent().getIntExtra("index", 0);

        // A null result skips all parsing, so no adapter is ever attached and the list stays
        // empty.
        JSONObject tmpJson = AppDataStore.loadTmpJson(fileName);
        if (tmpJson != null) {

            // Each department below appends once to deptNames and once to groups, so index n of
            // one matches index n of the other, which both adapters rely on.
            groups.clear();
            // Expected shape: a list of weeks, each with weekNum and its own list of departments,
            // each with deptName and a list of doctors.
            JSONArray response = JsonUtils.getJsonArray(tmpJson, "list");
            if (response != null && response.length() > Page_Size) {
                for (int i = 0; i < response.length(); i++) {
                    JSONObject oo = JsonUtils.getJsonObjectAt(response, i);
                    String weekNum2 = JsonUtils.getString(oo, "weekNum");

                    //tabIndex小于5时取与weekNum相同的那一周，等于5时取第一条
                    if (tabIndex < 5 && weekNum.equals(weekNum2) || tabIndex == 5) {
                        LogUtils.logError("tab传过来的index=" + tabIndex + " i=" + i + " " + weekNum2);
                        JSONArray deptLists = JsonUtils.getJsonArray(oo, "list");
                        if (deptLists != null && deptLists.length() > Page_Size) {
                            for (int j = 0; j < deptLists.length(); j++) {
                                ArrayList<HashMap<String, DoctorBean>> grouplist = new ArrayList<HashMap<String, DoctorBean>>(); //二级视图列表
                                JSONObject deptLList = JsonUtils.getJsonObjectAt(deptLists, j);
                                // A missing department object is skipped before anything is
                                // appended, keeping deptNames and groups aligned.
                                if (deptLList == null) {
                                    continue;
                                }
                                String deptName = JsonUtils.getString(deptLList, "deptName");
                                if (!TextUtils.isEmpty(deptName)) {
                                    // Department names are normalized so the header text and the
                                    // key GridAdapter uses to find doctors go through the same
                                    // cleanup.
                                    deptName = StringHelper.removeWhitespaceAndDots(deptName);
                                }
                                deptNames.add(deptName);

                                // A department with no doctors still gets an empty group, so its
                                // header appears with an empty grid.
                                JSONArray docLists = JsonUtils.getJsonArray(deptLList, "list");
                                if (docLists != null && docLists.length() > Page_Size) {
                                    for (int k = 0; k < docLists.length(); k++) {
                                        JSONObject docList = JsonUtils.getJsonObjectAt(docLists, k);
                                        String docName = JsonUtils.getString(docList, "docName");
                                        String docId = JsonUtils.getString(docList, "docId");
                                        String hospitalId = JsonUtils.getString(docList, "hosId");
                                        String deptId = JsonUtils.getString(docList, "deptId");
                                        // Each doctor's own deptName becomes the map key.
                                        // GridAdapter looks doctors up by the group's department
                                        // name, so a doctor is shown only when both names match
                                        // after normalization.
                                        String deptName2 = JsonUtils.getString(docList, "deptName");
                                        String ampm = JsonUtils.getString(docList, "ampm");
                                        String docPhoto = JsonUtils.getString(docList, "docPhoto");
                                        if (!TextUtils.isEmpty(deptName2)) {
                                            deptName2 = StringHelper.removeWhitespaceAndDots(deptName2);
                                        }
                                        DoctorBean doc = new DoctorBean();
                                        doc.setDocName(docName);
                                        doc.setDocId(docId);
                                        doc.setHospitalId(hospitalId);
                                        doc.setDeptId(deptId);
                                        doc.setAmpm(ampm);
                                        doc.setDeptName(deptName2);
                                        // Blank photo values are not copied into the bean.
                                        if (StringUtils2.isNotBlank(docPhoto)) {
                                            doc.setDocPhoto(docPhoto);
                                        }
                                        // Each doctor is wrapped in a single-entry map keyed by
                                        // department name; list order follows the JSON order of
                                        // doctors.
                                        HashMap<String, DoctorBean> docinfo = new HashMap<String, DoctorBean>();
                                        docinfo.put(deptName2, doc);
                                        grouplist.add(docinfo);
                                    }
                                }
                                groups.add(grouplist);
                            }
                        }
                        // Only one week is used: the first matching entry ends the scan.
                        break;
                    }
                }
                // The adapter is attached even when no week matched, which gives an empty list.
                GroupAdapter adapter = new GroupAdapter(this);
                expandList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 科室分组的适配器
     */
    private class GroupAdapter extends BaseExpandableListAdapter {
        private final LayoutInflater inflater;
        private final Context context;
        int i = 0;
        int j = 0;

        /**
         * The context passed in is this activity; GridAdapter later casts it to Activity to start
         * the detail screen.
         */
        public GroupAdapter(Context c) {
            inflater = LayoutInflater.from(c);
            this.context = c;
        }

        /**
         * 重写ExpandableListAdapter 中的各个方法
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Child data is never read through these methods; getChildView builds the grid
            // directly from groups.
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        /**
         * Each group's only child is a grid holding all its doctors. A recycled view is kept as-is
         * when its tag equals the position string, e.g. "20" for group 2, child 0. Otherwise a new
         * row is inflated with a fresh GridAdapter over that group's list.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // 重用
            boolean isUpdate = true;
            if (convertView != null) {
                String viewTag = (String) convertView.getTag();

                //当groupPosition childPosition其中一个不相等则更新数据
                if (("" + groupPosition + childPosition).equals(viewTag)) {
                    isUpdate = false;
                }
            }
            if (isUpdate) {
                convertView = inflater.inflate(R.layout.child_grid, null);
                NoScrollGridView gridview = (NoScrollGridView) convertView.findViewById(R.id.listview_item_gridview);
                final ArrayList<HashMap<String, DoctorBean>> gridDocs = groups.get(groupPosition);
                gridview.setAdapter(new GridAdapter(context, gridDocs, groupPosition));
                //Tag由groupPosition和childPosition拼成，用于判断是否需要重新创建
                convertView.setTag("" + groupPosition + childPosition);
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Always one child per group: the whole doctor grid, however many doctors the
            // department has.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Returns the department's doctor list; getGroupView uses it only as a null check
            // before inflating.
            return groups.get(groupPosition) != null ? groups.get(groupPosition)
                    : null;
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, not tied to the data, which is why hasStableIds reports
            // false.
            return groupPosition;
        }

        /**
         * Reuses a recycled header only if its Integer tag equals this position; otherwise it
         * inflates group_item and shows the name from deptNames at the same index. The arrow is
         * refreshed on every call, so a reused header still tracks the expanded state.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            boolean isUpdate = true;
            if (convertView != null) {
                // The cast relies on each header inflated here being tagged with an Integer below.
                int i = (Integer) convertView.getTag();

                //位置不相同则更新
                if (i == groupPosition) {
                    isUpdate = false;
                }
            }
            if (isUpdate) {
                final ArrayList<HashMap<String, DoctorBean>> newContents = (ArrayList<HashMap<String, DoctorBean>>) getGroup(groupPosition);
                if (newContents != null) {
                    convertView = inflater.inflate(R.layout.group_item, null);
                    View view1 = convertView.findViewById(R.id.rl_list_bg);
                    TextView grouptextview = (TextView) view1.findViewById(R.id.text_name);
                    grouptextview.setText(deptNames.get(groupPosition));
                    convertView.setTag(Integer.valueOf(groupPosition));
                }
            }
            if (convertView != null) {
                //控制箭头显示
                ImageView show = (ImageView) convertView.findViewById(R.id.group_show);
                if (isExpanded) {
                    show.setImageResource(R.drawable.group_up);
                } else {
                    show.setImageResource(R.drawable.group_down);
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
            // Child rows are not selectable; taps are handled by the listeners GridAdapter sets on
            // individual doctor cells.
            return false;
        }
    }


    /**
     * Grid over one department's doctors. groupIndex serves both in view tags and to fetch the
     * department name used as the doctor map key.
     */
    private class GridAdapter extends BaseAdapter {
        private final Context context;
        private final ArrayList<HashMap<String, DoctorBean>> items;
        /**
         * Row width used to pad the cell count in getCount.
         */
        private final int columnCount = 4;
        private int groupIndex = 0;

        public GridAdapter(Context context, ArrayList<HashMap<String, DoctorBean>> items, int groupindex) {
            this.context = context;
            this.items = items;
            groupIndex = groupindex;
        }

        /**
         * 返回集合的长度，通俗的讲就是绘制Item的个数
         */
        @Override
        public int getCount() {
            // Pads the count up to the next multiple of columnCount. For 5 doctors, 5 % 4 = 1, so
            // 5 + 4 - 1 = 8 cells; 6 and 7 also give 8, while 8 stays 8 and 0 stays 0. getView
            // draws the extra positions as blank placeholders.
            if (items == null) {
                return 0;
            } else {
                //此处，这样做的目的是造成item个数永远等于columnCount的整数倍，为添加隐藏条目布局，造成占位效果
                return items.size() % columnCount == 1 ? items.size() + columnCount - 1 : items.size() % columnCount == 2 ? items.size() + columnCount - 2 : items.size() % columnCount == 3 ? items.size() + columnCount - 3 : items.size();
            }
        }

        /**
         * 返回集合里的每一个对象，通俗的讲就是绘制的每一个Item布局里的内容
         */
        @Override
        public Object getItem(int position) {
            // Valid only for positions below items.size(); padding positions from getCount have no
            // entry.
            return items == null ? null : items.get(position);
        }


        /**
         * 返回当前点击的Item的id
         */
        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * 创建每一个Item，可以自定义一个Item的布局
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 重用

            boolean isUpdate = true;
            // A recycled cell is kept only when its tag holds the same group and position, e.g.
            // "03" for group 0, position 3. Any other cell is rebuilt from scratch rather than
            // rebound.
            if (convertView != null) {
                String viewTag = (String) convertView.getTag();
                //当groupIndex position其中一个不相等则更新数据
                if (("" + groupIndex + position).equals(viewTag)) {
                    isUpdate = false;
                }
            }
            if (isUpdate) {
                LayoutInflater factory = LayoutInflater.from(context);
                convertView = factory.inflate(R.layout.child_grid_item, null);
                View layView = convertView.findViewById(R.id.child_grid_itemlay);
                ImageView photo = (ImageView) layView.findViewById(R.id.grid_image);
                TextView doctorname = (TextView) layView.findViewById(R.id.text_name);
                TextView arrange_time = (TextView) layView.findViewById(R.id.arrange_time);
                if (items != null) {
                    // Positions past the last doctor are padding cells: only a different
                    // background is applied, with no data and no click listener.
                    if (position > items.size() - 1) {//隐藏item Layout
                        //背景图片
                        if (layView != null) {
                            layView.setBackgroundResource(R.drawable.child_grid_item_bg2);
                        }
                        //不进行条目(数据)绑定操作
                    } else {//其他非隐藏条目
                        // When the group's department name is absent from this map, the result is
                        // null and the cell keeps its inflated defaults with no click handler.
                        final DoctorBean doctor = items.get(position).get(deptNames.get(groupIndex));
                        if (doctor != null) {
                            //医生头像图片
                            if (photo != null) {
                                // The placeholder is set first, then ImageLoader receives the
                                // photo URL, the download directory and the same drawable as
                                // fallback.
                                photo.setImageResource(R.drawable.iv_doctor_img);
                                ImageLoader.displayImage(photo, doctor.getDocPhoto(), AppDataStore.getDownloadDir(), R.drawable.iv_doctor_img);
                            }
                            //医生名字
                            if (doctorname != null) {
                                doctorname.setText(doctor.getDocName());
                            }
                            if (arrange_time != null) {
                                // The ampm code is turned into display text by
                                // StringHelper.periodName.
                                arrange_time.setText(StringHelper.periodName(doctor.getAmpm()));
                            }
                            if (layView != null) {
                                layView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Doctor details reach SpecialDoctorInfoActivity through
                                        // AppPrefs rather than intent extras, so they are written
                                        // before the activity is started for a result with request
                                        // code 24.
                                        Intent i = new Intent(CommonArrangeActivity.this, SpecialDoctorInfoActivity.class);
                                        AppPrefs.putString("doctorname", doctor.getDocName());
                                        AppPrefs.putString("docId", doctor.getDocId());
                                        AppPrefs.putString("departName", doctor.getDeptName());
                                        AppPrefs.putString("deptid", doctor.getDeptId());
                                        ((Activity) context).startActivityForResult(i, 24);
                                    }
                                });
                            }
                        }

                    }
                }
                // Padding cells are tagged too, so they are reused like data cells.
                convertView.setTag(("" + groupIndex + position));
            }
            return convertView;
        }

    }


    /**
     * Unregisters from ActivityCollector before super.onDestroy(), mirroring the addActivity call
     * in onCreate.
     */
    @Override
    protected void onDestroy() {
        ActivityCollector.removeActivity();
        super.onDestroy();
    }
}
