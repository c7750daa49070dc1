/*
 * Lists health-checkup packages for the sysCode and hosId kept in AppPrefs. A two-tab drop-down
 * holds a category picker and a filter panel, and the list loads more pages as the user scrolls.
 * Control runs in a fixed chain: onCreate builds the views and requests the term dictionaries;
 * that reply builds the filter chips and requests the categories; the category reply loads page 1
 * of the packages. All three replies reach one shared callback, which branches on the request type
 * tag. Chip taps only change pending indexes, which become request parameters when confirm is
 * pressed; closing the filter tab otherwise reverts them.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.PhysicalExaminationAdapter;
import com.drarodor.cloud2.adapter.PhysicalPackageAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.PhysicalExaminationBean;
import com.drarodor.cloud2.activity.bean.PhysicalExaminationSort;
import com.drarodor.cloud2.activity.bean.TermBean;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.DropDownMenu;
import com.drarodor.cloud2.view.FlowLayout;
import com.drarodor.cloud2.view.PaginationListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//体检套餐列表
public class PhysicalExaminationIndexActivity extends BaseActivity implements PaginationListView.OnLoadMoreListener {
    // 婚姻类别list集合
    public static List<TermBean> marriageTerms = new ArrayList<TermBean>();

    // 孕期类别list集合
    public static List<TermBean> conceiveTerms = new ArrayList<TermBean>();

    private DropDownMenu dropDownMenu;//下拉菜单
    private ListView sortLeftList;//套餐左侧列表
    private ListView sortRightList;//套餐右侧列表
    /**
     * Shows sortList with one highlighted row, starting at position 0 to match the first category,
     * whose children fill the right list after loading.
     */
    private PhysicalExaminationAdapter leftAdapter;//左侧套餐适配器
    /**
     * Bound to currentChildSorts, which is emptied and refilled in place from childSortLists
     * whenever a left row is chosen.
     */
    private PhysicalExaminationAdapter rightAdapter;//右侧套餐适配器

    /**
     * Holds the two drop-down panels in the same order as tabTitles: the category panel first,
     * then the filter panel.
     */
    private List<View> popupViews = new ArrayList<View>();
    private PaginationListView packageListView;// 套餐列表
    private PhysicalPackageAdapter packageAdapter;// 套餐适配器
    /**
     * Accumulates packages across pages. It is cleared only when a page-1 reply arrives with code
     * "0", so a failed first page leaves the earlier results on screen.
     */
    private List<PhysicalExaminationBean> packageList = new ArrayList<PhysicalExaminationBean>(); // 套餐list
    private List<PhysicalExaminationSort> sortList = new ArrayList<PhysicalExaminationSort>(); //左侧分类的list
    /**
     * Kept index-aligned with sortList. Each parent category adds exactly one child list, an empty
     * one when it has no childList, so a left-row position is also a valid index here.
     */
    private List<List<PhysicalExaminationSort>> childSortLists = new ArrayList<List<PhysicalExaminationSort>>(); // 右侧分类的list的集合

    /**
     * The same list object the right adapter shows. The code clears and refills it rather than
     * assigning a new list, then notifies the adapter.
     */
    private List<PhysicalExaminationSort> currentChildSorts = new ArrayList<PhysicalExaminationSort>(); //右侧二级分类的list

    private  FlowLayout sexFlow;//性别布局
    private  FlowLayout marriageFlow;//婚姻状况布局
    private  FlowLayout pregnantFlow;//孕期状况布局
    private  FlowLayout priceFlow;//费用范围布局
    private TextView sexSelectedValue;//性别选中项
    private TextView marriageSelectedValue;//婚姻选中项
    private TextView pregnantSelectedValue;//孕期选中项
    private TextView priceSelectedValue;//费用区间选中项
    private Button sureButton;//确定按钮
    private Button cancelButton;//取消按钮
    private ImageView searchButton;
    private TextView emptyView;

    /**
     * Confirmed chip indexes, one per filter group. They change only when confirm is pressed, and
     * the request codes are derived from them.
     */
    private int selectedSexIndex = 0;//已确认的选中项
    private int selectedMarriageIndex = 0;
    private int selectedPregnantIndex = 0;
    private int selectedPriceIndex = 0;

    /**
     * Request type tags passed to httpRequester and handed back to requestCallback, which branches
     * on them to choose how to parse the reply.
     */
    private static final int TYPE_LIST = 1;//请求类别
    private static final int TYPE_SORT = 2;
    private static final int TYPE_TERM=3;


    private List<TermBean> sexTerms = new ArrayList<TermBean>();// 性别类别list集合
    private List<TermBean> priceRangeTerms = new ArrayList<TermBean>();// 费用区间类别list集合
    /**
     * Tentative chip indexes changed by chip taps while the filter panel is open. Confirm copies
     * them into the selected indexes; closing the filter tab copies the selected ones back here.
     */
    private int pendingSexIndex = 0;
    private int pendingMarriageIndex = 0;
    private int pendingPregnantIndex = 0;
    private int pendingPriceIndex = 0;
    /**
     * Position 0 is the category panel and position 1 the filter panel, which is why the tab close
     * listener checks for index 1.
     */
    private String[] tabTitles = {"套餐分类", "筛选条件"};

    //请求参数
    private String selectedSex = "";// 性别编号
    private String selectedMarriage = "";// 已婚编号
    private String selectedPregnant = "";// 孕期编号
    private String selectedPriceRange = ""; // 费用区间编号
    /**
     * Set from the code of the tapped right-hand sub-category. It stays "" until one is tapped, so
     * the first package request sends an empty packageType.
     */
    private String selectedPackageType = ""; // 套餐分类编号
    /**
     * Only assigned "" in this class, so every list request sends packageName as an empty string.
     */
    private String selectedPackageName = ""; // 套餐名称

    /**
     * Page being requested, counting from 1. refreshPackageList resets it to 1, and onLoadMore
     * advances it by one while it is below totalPages.
     */
    private int currentPage = 1;
    /**
     * Read from data.pager.totalPages in each list reply. For example, with 3 pages the loads go
     * 1, 2, 3; after that onLoadMore only calls loadComplete.
     */
    private int totalPages = 1;

    /**
     * One dialog shared by all three requests. Each request shows it, and requestCallback
     * dismisses it at the end of every reply, whatever the type or result code.
     */
    private final LoadingDialog loadingDialog = new LoadingDialog();

    /**
     * A code of "0" means success and "501" makes the callback call getCaptcha. Any other code, or
     * a body that didn't parse, leaves the lists unchanged, although each branch still runs its
     * trailing steps.
     */
    private final ResponseHandler.ResponseCallback requestCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String jsonString, int type) {
            // Null when the body couldn't be parsed as an object. Every branch checks for null
            // before reading code.
            JSONObject jsonObject = JsonUtils.parseObject(jsonString);
            if (type == TYPE_LIST) {
                if (jsonObject != null) {
                    if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {
                        // 当前页是第一页,先清空套餐list
                        if (currentPage == 1) {
                            // Page 1 replaces the list and later pages append to it, so clearing
                            // only here lets scrolling accumulate results.
                            packageList.clear();
                        }

                        JSONObject jsonData = JsonUtils.getJSONObject(jsonObject, "data");
                        if (jsonData != null) {
                            // 获取分页信息
                            JSONObject jsonPager = JsonUtils.getJSONObject(jsonData, "pager");
                            if (jsonPager != null) {
                                // If pager is missing, totalPages keeps its previous value.
                                // refreshPackageList resets it to 1 before every first-page
                                // request.
                                totalPages = JsonUtils.getInt(jsonPager, "totalPages");
                                // 当前页小于总页数
                                if (currentPage < totalPages) {
                                    // Show-all is false only while pages remain. For example,
                                    // totalPages 3 with currentPage 1 gives false, and currentPage
                                    // 3 gives true.
                                    packageListView.setIsShowAll(false);
                                } else {
                                    packageListView.setIsShowAll(true);
                                }
                            }

                            // 解析体检套餐list
                            JSONArray jsonPackageList = JsonUtils.getJSONArray(jsonData, "packageList");
                            if (jsonPackageList != null && jsonPackageList.length() > 0) {
                                for (int i = 0; i < jsonPackageList.length(); i++) {
                                    // A null item is skipped, so packageList can gain fewer
                                    // entries than the array length.
                                    JSONObject jsonItem = JsonUtils.getJSONObjectAt(jsonPackageList, i);
                                    if (jsonItem != null) {
                                        // Every field is read with getString, price included, so
                                        // the bean holds the raw text values from the reply.
                                        PhysicalExaminationBean infoBean = new PhysicalExaminationBean();
                                        infoBean.setPackageCode(JsonUtils.getString(jsonItem, "packageCode"));
                                        infoBean.setPackageName(JsonUtils.getString(jsonItem, "packageName"));
                                        infoBean.setFitPeople(JsonUtils.getString(jsonItem, "fitPeople"));
                                        infoBean.setPrice(JsonUtils.getString(jsonItem, "price"));
                                        infoBean.setIntroduce(JsonUtils.getString(jsonItem, "introduce"));
                                        infoBean.setSex(JsonUtils.getString(jsonItem, "sex"));//性别
                                        infoBean.setMarriage(JsonUtils.getString(jsonItem, "marriage"));//婚姻
                                        infoBean.setPregnant(JsonUtils.getString(jsonItem, "pregnant"));//孕期

                                        packageList.add(infoBean);
                                    }
                                }
                            }
                        }

                        // Notified after parsing even when no item was added. A successful page 1
                        // with an empty packageList therefore clears the on-screen list.
                        packageAdapter.notifyDataSetChanged();

                        // Only load-more pages end the footer's loading state. Page 1 comes from
                        // refreshPackageList, while onLoadMore increments the page before
                        // requesting, so any page other than 1 was started by load-more.
                        if (currentPage != 1) {
                            packageListView.loadComplete();
                        }
                    } else {
                        // On a 501 code nothing is parsed and the page counters are left as they
                        // were; calling getCaptcha is the only reaction.
                        if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {
                            getCaptcha();
                        }
                    }
                }

                // Runs for every list reply, successful or not. It chooses between the no-data
                // text and the list purely from what packageList now holds.
                if (packageList != null && packageList.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    packageListView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    packageListView.setVisibility(View.GONE);
                }
            } else if (type == TYPE_SORT) {
                if (jsonObject != null) {
                    if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {
                        // Categories are replaced, not merged. All three category lists are
                        // emptied before parsing, so a repeated category load doesn't duplicate
                        // rows.
                        sortList.clear();
                        childSortLists.clear();
                        currentChildSorts.clear();
                        JSONObject jsonData = JsonUtils.getJSONObject(jsonObject, "data");
                        if (jsonData != null) {
                            // 解析体检分类list
                            JSONArray jsonPacketTypeList = JsonUtils.getJSONArray(jsonData, "packageTypeList");
                            if (jsonPacketTypeList != null && jsonPacketTypeList.length() > 0) {
                                for (int i = 0, length = jsonPacketTypeList.length(); i < length; i++) {
                                    JSONObject jsonItem = JsonUtils.getJSONObjectAt(jsonPacketTypeList, i);
                                    if (jsonItem != null) {
                                        PhysicalExaminationSort infoBean = new PhysicalExaminationSort();
                                        // Top-level items use packageTypeCode and packageTypeName,
                                        // while children use childCode and childName; both map
                                        // into the same sort bean.
                                        infoBean.setSortCode(JsonUtils.getString(jsonItem, "packageTypeCode"));
                                        infoBean.setSortName(JsonUtils.getString(jsonItem, "packageTypeName"));
                                        sortList.add(infoBean);

                                        // 解析二级分类list
                                        JSONArray jsonChildList = JsonUtils.getJSONArray(jsonItem, "childList");
                                        // Created for every parent, even one with no childList, so
                                        // childSortLists gets exactly one entry per entry added to
                                        // sortList.
                                        List<PhysicalExaminationSort> childSort = new ArrayList<>();
                                        if (jsonChildList != null && jsonChildList.length() > 0) {
                                            for (int j = 0, length2 = jsonChildList.length(); j < length2; j++) {
                                                JSONObject jsonItem2 = JsonUtils.getJSONObjectAt(jsonChildList, j);
                                                if (jsonItem2 != null) {
                                                    PhysicalExaminationSort sort = new PhysicalExaminationSort();
                                                    sort.setSortCode(JsonUtils.getString(jsonItem2, "childCode"));
                                                    sort.setSortName(JsonUtils.getString(jsonItem2, "childName"));
                                                    childSort.add(sort);
                                                }
                                            }
                                        }
                                        childSortLists.add(childSort);
                                    }
                                }
                            }
                        }
                        // The right list starts on the first category's children, matching the
                        // left adapter's pre-highlighted position 0. With no categories, neither
                        // adapter is notified.
                        if (sortList != null && sortList.size() > 0 && childSortLists != null && childSortLists.size() > 0) {
                            currentChildSorts.addAll(childSortLists.get(0)); //默认右侧展示第一个
                            leftAdapter.notifyDataSetChanged();
                            rightAdapter.notifyDataSetChanged();
                        }

                    } else {
                        if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {
                            getCaptcha();
                        }
                    }
                }
                // Runs after every category reply, including failures and 501, so packages are
                // requested even when no categories loaded.
                refreshPackageList();

            }  else if (type == TYPE_TERM) {
                if (jsonObject != null) {
                    if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {
                        // Here data is an array of dictionary domains. Each holds a code naming
                        // the domain and a terms array; a domain whose code matches none of the
                        // four branches is ignored.
                        JSONArray jsonArrayData=JsonUtils.getJSONArray(jsonObject,"data");
                        if (jsonArrayData != null && jsonArrayData.length() > 0) {
                            for (int i = 0; i < jsonArrayData.length(); i++) {
                                JSONObject jsonDomain=JsonUtils.getJSONObjectAt(jsonArrayData, i);
                                if (jsonDomain != null) {
                                    String code = JsonUtils.getString(jsonDomain, "code");

                                    if (code.equals("COMBO_SEX_TYPE")) {
                                        // 解析性别list
                                        JSONArray jsonArray=JsonUtils.getJSONArray(jsonDomain,"terms");
                                        if (jsonArray != null && jsonArray.length() > 0) {
                                            for (int j = 0, length = jsonArray.length(); j < length; j++) {
                                                JSONObject jsonItem = JsonUtils.getJSONObjectAt(jsonArray, j);
                                                // Each term keeps its meaning, shown as chip text,
                                                // and its code, sent as the request parameter once
                                                // that chip is confirmed.
                                                TermBean infoBean = new TermBean();
                                                infoBean.setMeaning(JsonUtils.getString(jsonItem, "meaning"));
                                                infoBean.setCode(JsonUtils.getString(jsonItem, "code"));

                                                // Appended without clearing first. Only the marriage
                                                // and pregnancy lists are emptied before they are
                                                // refilled.
                                                sexTerms.add(infoBean);
                                            }
                                        }
                                    }
                                    else if (code.equals("MARRIAGE_TYPE")) {
                                        // 解析婚姻list
                                        if (marriageTerms != null && marriageTerms.size() > 0) {
                                            // marriageTerms is static, so it can still hold terms
                                            // from an earlier instance of this activity. Clearing
                                            // it first leaves only this reply's terms.
                                            marriageTerms.clear();
                                        }
                                        JSONArray jsonArray=JsonUtils.getJSONArray(jsonDomain,"terms");
                                        if (jsonArray != null && jsonArray.length() > 0) {
                                            for (int j = 0, length = jsonArray.length(); j < length; j++) {
                                                JSONObject jsonItem = JsonUtils.getJSONObjectAt(jsonArray, j);
                                                TermBean infoBean = new TermBean();
                                                infoBean.setMeaning(JsonUtils.getString(jsonItem, "meaning"));
                                                infoBean.setCode(JsonUtils.getString(jsonItem, "code"));

                                                marriageTerms.add(infoBean);
                                            }
                                        }
                                    }
                                    else if (code.equals("CONCEIVE_TYPE")) {
                                        // 解析孕期list
                                        if (conceiveTerms != null && conceiveTerms.size() > 0) {
                                            // Cleared for the same reason as the marriage list,
                                            // since conceiveTerms is also static.
                                            conceiveTerms.clear();
                                        }
                                        JSONArray jsonArray=JsonUtils.getJSONArray(jsonDomain,"terms");
                                        if (jsonArray != null && jsonArray.length() > 0) {
                                            for (int j = 0, length = jsonArray.length(); j < length; j++) {
                                                JSONObject jsonItem = JsonUtils.getJSONObjectAt(jsonArray, j);
                                                TermBean infoBean = new TermBean();
                                                infoBean.setMeaning(JsonUtils.getString(jsonItem, "meaning"));
                                                infoBean.setCode(JsonUtils.getString(jsonItem, "code"));

                                                conceiveTerms.add(infoBean);
                                            }
                                        }


                                    }
                                    else if (code.equals("PRICERANGE_TYPE")) {
                                        //解析费用区间list
                                        JSONArray jsonArray=JsonUtils.getJSONArray(jsonDomain,"terms");
                                        if (jsonArray != null && jsonArray.length() > 0) {
                                            for (int j = 0, length = jsonArray.length(); j < length; j++) {
                                                JSONObject jsonItem = JsonUtils.getJSONObjectAt(jsonArray, j);
                                                TermBean infoBean = new TermBean();
                                                infoBean.setMeaning(JsonUtils.getString(jsonItem, "meaning"));
                                                infoBean.setCode(JsonUtils.getString(jsonItem, "code"));

                                                priceRangeTerms.add(infoBean);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {
                            getCaptcha();
                        }
                    }
                }
                // Moves on to the category request whatever this reply held, then rebuilds the
                // chips from the terms just parsed.
                requestSortList();
                // Needed because the chips built in initViews came from empty term lists. This
                // call creates one chip per parsed term and marks the pending one.
                setupFilterChips();
            }

            // Runs last for every type, after any follow-up request that the branch above has
            // already sent.
            loadingDialog.dismiss();
        }
    };

    /**
     * Lets the user abandon the request in flight: cancelling the dialog calls
     * httpRequester.cancel and closes the dialog.
     */
    private final LoadingDialog.LoadingCallback loadingListener = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            httpRequester.cancel();
            loadingDialog.dismiss();
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, which looks up the search button and the drop-down menu by
        // id in this layout.
        setContentView(R.layout.activity_physical_examination_index_layout);
        setTitle("体检套餐列表");
        //初始化控件
        initViews();
        //初始化请求参数
        selectedSex = "";// 性别编号
        // These fields are already "" from their initializers. Resetting them here, before the
        // first request, means the first package load carries no filters.
        selectedMarriage = "";// 已婚编号
        selectedPregnant = "";// 孕期编号
        selectedPriceRange = ""; // 费用区间编号
        selectedPackageType = ""; // 套餐分类编号
        selectedPackageName = ""; // 套餐名称

        //先请求代码
        requestTermList();
    }
    /**
     * 初始化控件
     */
    private void initViews() {
        // Builds every view before any data arrives. The category panel, filter panel, package
        // list and drop-down are wired to still-empty lists, which requestCallback later fills and
        // notifies. The img_backindex view is reused as a search icon that opens the search
        // screen.
        searchButton = (ImageView) findViewById(R.id.img_backindex);
        searchButton.setImageResource(R.drawable.ic_search_white);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhysicalExaminationIndexActivity.this, SearchPhysicalExaminationActivity.class);
                startActivity(intent);
            }
        });


        //获取datadropdownmenu布局
        dropDownMenu = (DropDownMenu) findViewById(R.id.physicalExaminationdropDownMenu);
        //套餐分类popwindow布局
        View sort_view = getLayoutInflater().inflate(R.layout.popupwindow_physical_sort,null,true);
        //左侧菜单栏
        sortLeftList = (ListView) sort_view.findViewById(R.id.lv_left);
        // Shares sortList, which the category reply fills later; position 0 is highlighted ahead
        // of time.
        leftAdapter = new PhysicalExaminationAdapter(PhysicalExaminationIndexActivity.this, sortList);
        leftAdapter.setSelectedPosition(0);
        sortLeftList.setAdapter(leftAdapter);
        sortLeftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The highlight follows the tap, and the right list switches to that category's
                // children. The position maps straight into childSortLists because the two lists
                // are built in step.
                leftAdapter.setSelectedPosition(Integer.valueOf(position));
                leftAdapter.notifyDataSetChanged();

                currentChildSorts.clear();
                currentChildSorts.addAll(childSortLists.get(position)); //右侧展示点击项的二级分类
                rightAdapter.notifyDataSetChanged();
            }
        });

        //右侧菜单栏
        sortRightList = (ListView) sort_view.findViewById(R.id.lv_right);
        rightAdapter = new PhysicalExaminationAdapter(PhysicalExaminationIndexActivity.this, currentChildSorts);
        sortRightList.setAdapter(rightAdapter);

        //选择项弹窗
        View select_view = getLayoutInflater().inflate(R.layout.physical_popupwindow_select_choose,null,true);
          // These views must be found before setupFilterChips runs, because it adds chips to the
          // flow layouts and writes the selected meaning into the labels.
          sexFlow = (FlowLayout) select_view.findViewById(R.id.flowLayout1);//性别布局
          marriageFlow = (FlowLayout) select_view.findViewById(R.id.flowLayout2);//婚姻状况布局
         pregnantFlow = (FlowLayout) select_view.findViewById(R.id.flowLayout3);//孕期布局
         priceFlow = (FlowLayout) select_view.findViewById(R.id.flowLayout4);//费用区间
          sexSelectedValue = (TextView) select_view.findViewById(R.id.tv_sex_selected_value);//选中性别
          marriageSelectedValue = (TextView) select_view.findViewById(R.id.tv_marriage_selected_value);//选中已婚
          pregnantSelectedValue = (TextView) select_view.findViewById(R.id.tv_pregnant_selected_value);//选中孕期
          priceSelectedValue = (TextView) select_view.findViewById(R.id.tv_price_selected_value);//选中价格

        //设置选择内容
        setupFilterChips();

        sureButton = (Button) select_view.findViewById(R.id.btn_select_sure);//选择确定
        cancelButton = (Button) select_view.findViewById(R.id.btn_select_cancel);//选择取消

        //添加sort_view和select_view
        popupViews.add(sort_view);
        // Added in the same order as tabTitles, category panel then filter panel.
        popupViews.add(select_view);

        //右侧菜单栏具体分类点击事件
        sortRightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Choosing a sub-category stores its code, closes the menu and reloads from page 1;
            // filters already confirmed stay in the request.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //保存分类code
                selectedPackageType = currentChildSorts.get(position).getSortCode();
                dropDownMenu.closeMenu();
                refreshPackageList();//刷新页面


            }
        });

        //选择按钮点击事件
        sureButton.setOnClickListener(new View.OnClickListener() {
            // Confirm copies the pending indexes into the selected ones, then turns each selected
            // index into a term code.
            @Override
            public void onClick(View v) {
                //赋值当前项
                selectedSexIndex=pendingSexIndex;
                selectedMarriageIndex=pendingMarriageIndex;
                selectedPregnantIndex=pendingPregnantIndex;
                selectedPriceIndex=pendingPriceIndex;
                //保存选择内容
                selectedSex = sexTerms.size() > selectedSexIndex ? sexTerms.get(selectedSexIndex).getCode() : "";
                // An index beyond the list yields "", for example index 0 when no sex terms
                // loaded. A code that StringUtils2.isEmpty reports as empty is also stored as "".
                if(StringUtils2.isEmpty(selectedSex)){
                    selectedSex="";
                }

                // For example, with four marriage terms and index 2 confirmed, the third term's
                // code is sent as marriage.
                selectedMarriage = marriageTerms.size() > selectedMarriageIndex ? marriageTerms.get(selectedMarriageIndex).getCode() : "";
                if(StringUtils2.isEmpty(selectedMarriage)){
                    selectedMarriage="";
                }
                selectedPregnant = conceiveTerms.size() > selectedPregnantIndex ? conceiveTerms.get(selectedPregnantIndex).getCode() : "";
                if(StringUtils2.isEmpty(selectedPregnant)){
                    selectedPregnant="";
                }
                selectedPriceRange = priceRangeTerms.size() > selectedPriceIndex ? priceRangeTerms.get(selectedPriceIndex).getCode() : "";
                if(StringUtils2.isEmpty(selectedPriceRange)){
                    selectedPriceRange="";
                }
                // Reloading from page 1 means the earlier pages are dropped once the new page 1
                // arrives.
                dropDownMenu.closeMenu();
                refreshPackageList();//刷新页面
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the indexes alone; turning the chips back to the confirmed ones is
                // done in the tab close listener.
                dropDownMenu.closeMenu();
            }
        });


        // Content area under the tabs. It holds the package list and the no-data text, which stays
        // hidden until a list reply leaves packageList empty.
        View listviewLayout = getLayoutInflater().inflate(R.layout.rl_physical_examination_list, null, false);
        emptyView = (TextView) listviewLayout.findViewById(R.id.tv_nodata);
        emptyView.setVisibility(View.GONE);

        // 初始化套餐列表
        packageListView = (PaginationListView) listviewLayout.findViewById(R.id.lv_package);
        packageAdapter = new PhysicalPackageAdapter(this, packageList);
        packageListView.setAdapter(packageAdapter);
        packageListView.setOnLoadListener(this);
        // Stays true until the first list reply sets it from totalPages.
        packageListView.setIsShowAll(true); // 初始化时显示全部信息
        packageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes packageList directly. The details screen gets the package
                // code plus the confirmed marriage and pregnancy codes, which are "" when no
                // filter was confirmed.
                Intent intent = new Intent(PhysicalExaminationIndexActivity.this, PhysicalExaminationDetailsActivity.class);
                intent.putExtra("packageCode", packageList.get(position).getPackageCode());
                intent.putExtra("packageMarriage", selectedMarriage);//传入已婚
                intent.putExtra("packagePregnant", selectedPregnant);//传入孕期
                startActivity(intent);

            }
        });

        //初始化dropdownmenu
        dropDownMenu.setDropDownMenu(Arrays.asList(tabTitles), popupViews, listviewLayout, false);
        //添加页卡关闭事件
        dropDownMenu.setTabCloseListener(new DropDownMenu.OnTabCloseListener() {
            // When the filter tab (index 1) closes, each group's pending chip is greyed, the
            // confirmed chip is made white, and pending is set back, so taps that weren't
            // confirmed are discarded. For example: selected 0, chip 2 tapped, tab closed gives
            // chip 2 grey, chip 0 white, pending 0. After a confirm, pending already equals
            // selected.
            @Override
            public void onTabClose(int index) {
                if (index == 1) {
                    // Each group is guarded by a non-empty term list, because getChildAt on an
                    // empty layout returns null. Chip i is taken to be term i, as setupFilterChips
                    // builds them.
                    if (sexTerms != null && sexTerms.size() > 0) {

                        sexFlow.getChildAt(pendingSexIndex).setSelected(false);
                        ((TextView)sexFlow.getChildAt(pendingSexIndex)).setTextColor(getResources().getColor(R.color.black_two_font));
                        sexFlow.getChildAt(selectedSexIndex).setSelected(true);
                        ((TextView)sexFlow.getChildAt(selectedSexIndex)).setTextColor(getResources().getColor(R.color.white));
                        pendingSexIndex=selectedSexIndex;
                    }
                    if (marriageTerms != null && marriageTerms.size() > 0) {
                        marriageFlow.getChildAt(pendingMarriageIndex).setSelected(false);
                        ((TextView)marriageFlow.getChildAt(pendingMarriageIndex)).setTextColor(getResources().getColor(R.color.black_two_font));
                        marriageFlow.getChildAt(selectedMarriageIndex).setSelected(true);
                        ((TextView)marriageFlow.getChildAt(selectedMarriageIndex)).setTextColor(getResources().getColor(R.color.white));
                        pendingMarriageIndex=selectedMarriageIndex;

                    }
                    if (conceiveTerms != null && conceiveTerms.size() > 0) {
                        pregnantFlow.getChildAt(pendingPregnantIndex).setSelected(false);
                        ((TextView)pregnantFlow.getChildAt(pendingPregnantIndex)).setTextColor(getResources().getColor(R.color.black_two_font));
                        pregnantFlow.getChildAt(selectedPregnantIndex).setSelected(true);
                        ((TextView)pregnantFlow.getChildAt(selectedPregnantIndex)).setTextColor(getResources().getColor(R.color.white));
                        pendingPregnantIndex=selectedPregnantIndex;

                    }
                    if (priceRangeTerms != null && priceRangeTerms.size() > 0) {
                        priceFlow.getChildAt(pendingPriceIndex).setSelected(false);
                        ((TextView)priceFlow.getChildAt(pendingPriceIndex)).setTextColor(getResources().getColor(R.color.black_two_font));
                        priceFlow.getChildAt(selectedPriceIndex).setSelected(true);
                        ((TextView)priceFlow.getChildAt(selectedPriceIndex)).setTextColor(getResources().getColor(R.color.white));
                        pendingPriceIndex=selectedPriceIndex;
                    }
                }
            }
        });
    }

    /**
     * 设置筛选条件的chip
     */
    private void setupFilterChips() {
        // Rebuilds all four chip groups from scratch: old chips are removed and one chip is added
        // per term, in order. The chip at the pending index starts selected with white text, and
        // its meaning fills the group's label. An empty term list leaves that group empty and its
        // label untouched.
        sexFlow.removeAllViews();
        if (sexTerms != null && sexTerms.size() > 0) {
            for (int i = 0; i < sexTerms.size(); i++) {

                String meaning = sexTerms.get(i).getMeaning();
                final TextView chileView=createChipView(meaning);

                if(pendingSexIndex==i){
                    //已选中的sex
                    sexSelectedValue.setText(meaning);
                    chileView.setSelected(true);
                    chileView.setTextColor(getResources().getColor(R.color.white));
                }

                //弹窗中chip的点击效果
                chileView.setOnClickListener(new View.OnClickListener() {
                    // A tap first deselects the chip at the old pending index, then selects the
                    // tapped one and finds its index by matching its text against the term
                    // meanings. If two meanings are equal, the last match wins.
                    @Override
                    public void onClick(View view) {
                        //存放上次点击的，改变颜色
                        sexFlow.getChildAt(pendingSexIndex).setSelected(false);
                        ((TextView)sexFlow.getChildAt(pendingSexIndex)).setTextColor(getResources().getColor(R.color.black_two_font));

                        view.setSelected(true);
                        TextView tv=(TextView)view;
                        tv.setTextColor(getResources().getColor(R.color.white));
                        for(int i=0;i<sexTerms.size();i++){
                            if(tv.getText().toString().equals(sexTerms.get(i).getMeaning())){
                                 pendingSexIndex=i;
                                sexSelectedValue.setText(sexTerms.get(i).getMeaning());
                            }
                        }


                    }
                });
                // Adding in term order keeps the chip index equal to the term index, which the
                // getChildAt lookups rely on.
                sexFlow.addView(chileView);
            }

        }

        // The marriage, pregnancy and price groups repeat the sex group's logic, each with its own
        // list, pending index and label.
        marriageFlow.removeAllViews();
        if (marriageTerms != null && marriageTerms.size() > 0) {
            for (int i = 0; i < marriageTerms.size(); i++) {

                String meaning = marriageTerms.get(i).getMeaning();
                final TextView chileView=createChipView(meaning);

                if(pendingMarriageIndex==i){
                    //已选中的marriage
                    marriageSelectedValue.setText(meaning);
                    chileView.setSelected(true);
                    chileView.setTextColor(getResources().getColor(R.color.white));
                }

                //弹窗中chip的点击效果
                chileView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //存放上次点击的
                        marriageFlow.getChildAt(pendingMarriageIndex).setSelected(false);
                        ((TextView)marriageFlow.getChildAt(pendingMarriageIndex)).setTextColor(getResources().getColor(R.color.black_two_font));

                        view.setSelected(true);
                        TextView tv=(TextView)view;
                        tv.setTextColor(getResources().getColor(R.color.white));
                        for(int i=0;i<marriageTerms.size();i++){
                            if(tv.getText().toString().equals(marriageTerms.get(i).getMeaning())){
                                marriageSelectedValue.setText(marriageTerms.get(i).getMeaning());
                                 pendingMarriageIndex=i;
                            }
                        }


                    }
                });
                marriageFlow.addView(chileView);
            }

        }
        // Built from the static conceiveTerms, which holds whatever the latest term reply put
        // there.
        pregnantFlow.removeAllViews();
        if (conceiveTerms != null && conceiveTerms.size() > 0) {
            for (int i = 0; i < conceiveTerms.size(); i++) {
                String meaning = conceiveTerms.get(i).getMeaning();
                final TextView chileView=createChipView(meaning);

                if(pendingPregnantIndex==i){
                    //已选中的pregnant
                    pregnantSelectedValue.setText(meaning);
                    chileView.setSelected(true);
                    chileView.setTextColor(getResources().getColor(R.color.white));
                }

                //弹窗中chip的点击效果
                chileView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //存放上次点击的
                        pregnantFlow.getChildAt(pendingPregnantIndex).setSelected(false);
                        ((TextView)pregnantFlow.getChildAt(pendingPregnantIndex)).setTextColor(getResources().getColor(R.color.black_two_font));

                        view.setSelected(true);
                        TextView tv=(TextView)view;
                        tv.setTextColor(getResources().getColor(R.color.white));
                        for(int i=0;i<conceiveTerms.size();i++){
                            if(tv.getText().toString().equals(conceiveTerms.get(i).getMeaning())){
                                pregnantSelectedValue.setText(conceiveTerms.get(i).getMeaning());
                                 pendingPregnantIndex=i;
                            }
                        }


                    }
                });
                pregnantFlow.addView(chileView);
            }
        }

        // Built from priceRangeTerms; its confirmed code becomes the priceRange request parameter.
        priceFlow.removeAllViews();
        if (priceRangeTerms != null && priceRangeTerms.size() > 0) {
            for (int i = 0; i < priceRangeTerms.size(); i++) {

                String meaning = priceRangeTerms.get(i).getMeaning();
                final TextView chileView=createChipView(meaning);

                if(pendingPriceIndex==i){
                    //已选中的priceRange
                    priceSelectedValue.setText(meaning);
                    chileView.setSelected(true);
                    chileView.setTextColor(getResources().getColor(R.color.white));
                }

                //弹窗中chip的点击效果
                chileView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //存放上次点击的
                        priceFlow.getChildAt(pendingPriceIndex).setSelected(false);
                        ((TextView)priceFlow.getChildAt(pendingPriceIndex)).setTextColor(getResources().getColor(R.color.black_two_font));

                        view.setSelected(true);
                        TextView tv=(TextView)view;
                        tv.setTextColor(getResources().getColor(R.color.white));
                        for(int i=0;i<priceRangeTerms.size();i++){
                            if(tv.getText().toString().equals(priceRangeTerms.get(i).getMeaning())){
                                priceSelectedValue.setText(priceRangeTerms.get(i).getMeaning());
                                 pendingPriceIndex=i;
                            }
                        }


                    }
                });
                priceFlow.addView(chileView);
            }
        }


    }

    /**
     * 根据文字创建chip
     */
    private TextView createChipView(String name){
        // The margin and padding values of 10 are pixels, and setTextSize(15) is in sp. Chips
        // start with dark text; the caller sets white text on the selected chip, and the selected
        // state switches the selector background.
        TextView chipView=new TextView(this);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10,10,10,10);
        chipView.setLayoutParams(params);
        chipView.setPadding(10,10,10,10);

        chipView.setText(name);
        chipView.setTextColor(getResources().getColor(R.color.black_two_font));
        chipView.setBackgroundResource(R.drawable.selector_bg_round);
        chipView.setTextSize(15);
        return chipView;
    }



    /**
     * Called by the paginated list when the user reaches its end. It asks for the next page only
     * while currentPage is below totalPages; at page 2 of 2 it just ends the loading state.
     */
    @Override
    public void onLoadMore() {
        // 加载下一页
        if (currentPage < totalPages) {
            currentPage++;
            requestPackageList();
        } else {
            packageListView.loadComplete();
        }
    }

    /**
     * 刷新页面
     */
    private void refreshPackageList() {
        // 当前页为第一页
        currentPage = 1;
        // Resetting totalPages to 1 keeps onLoadMore from requesting anything until the new first
        // page reports its real page count.
        totalPages = 1;
        requestPackageList();
    }

    /**
     * 调用获取体检套餐的接口
     */
    private void requestPackageList() {
        // Sends the confirmed filters, category and page to service 102402 with 15 items per page.
        // With no network it only shows a toast, so neither the dialog nor the callback runs.
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
                jsonObject.put("hosId", AppPrefs.getString("hosId", ""));
                jsonObject.put("sex", selectedSex);
                jsonObject.put("marriage", selectedMarriage);
                jsonObject.put("pregnant", selectedPregnant);
                jsonObject.put("priceRange", selectedPriceRange);
                jsonObject.put("packageType", selectedPackageType);
                jsonObject.put("packageName", selectedPackageName);
                jsonObject.put("currentPage", currentPage);
                jsonObject.put("pageSize", 15);

                loadingDialog.show(this, "获取数据中...", loadingListener);
                // The TYPE_LIST tag routes the reply to the package-list branch of
                // requestCallback.
                httpRequester.request("102402", jsonObject.toString(), AppPrefs.getString("token", ""), requestCallback, TYPE_LIST);
            } catch (JSONException e) {
            }
        } else {
            showToast(getString(R.string.no_network));
        }
    }
    /**
     * 调用获取体检分类的接口
     */
    private void requestSortList() {

        // Asks service 102401 for the category tree of the same sysCode and hosId. The reply goes
        // to the TYPE_SORT branch, which then loads page 1 of the packages.
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
                jsonObject.put("hosId", AppPrefs.getString("hosId", ""));

                loadingDialog.show(this, "获取数据中...", loadingListener);
                httpRequester.request("102401", jsonObject.toString(), AppPrefs.getString("token", ""), requestCallback, TYPE_SORT);
            } catch (JSONException e) {
            }
        } else {
            showToast(getString(R.string.no_network));
        }

    }
    //获取term
    private void requestTermList(){
        // Starts the load chain. It asks service 100108 for the four dictionaries named in
        // domainCode, joined with "|"; those names match the branches of the TYPE_TERM handler.
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", "GLPT");
                jsonObject.put("domainCode", "COMBO_SEX_TYPE|MARRIAGE_TYPE|CONCEIVE_TYPE|PRICERANGE_TYPE");

                loadingDialog.show(this, "获取数据中...", loadingListener);
                httpRequester.request("100108", jsonObject.toString(), AppPrefs.getString("token", ""), requestCallback, TYPE_TERM);
            } catch (JSONException e) {
            }
        } else {
            showToast(getString(R.string.no_network));
        }
    }

    /**
     * Adds nothing to the base class teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
