/*
 * Runs a public-health screen with a title bar, a bottom tab bar, shortcut tiles that open other
 * screens, an auto-rotating banner pager, and a paginated list of service institutions sorted by
 * distance. Startup follows a fixed chain. onCreate checks the coarse-location permission, then
 * either starts the location service and waits for its broadcast, or skips location. Once location
 * is settled or skipped, banner data comes from the cache or the server and loadBanners applies
 * it. loadBanners stores the returned division code and resets paging, which sends the first
 * institution request that reads that code back. Both server calls share requestCallback, which
 * routes each response by its request-type tag.
 */
package com.drarodor.cloud2.activity.multiregion;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.BannerPagerAdapter;
import com.drarodor.cloud2.adapter.HospitalServiceInfoAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.BannerBean;
import com.drarodor.cloud2.activity.bean.MedicalAndHealthServiceInstitutionsInfo;
import com.drarodor.cloud2.activity.medicalwisdom.CommenActivity;
import com.drarodor.cloud2.activity.medicalwisdom.JyzdHosWebActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HospitalInformationActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ImmunizationActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ServiceAgenciesDetailsActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ServiceAgenciesListActivity;
import com.drarodor.cloud2.activity.medicalwisdom.VisitCenterActivity;
import com.drarodor.cloud2.activity.personalcenter.HomeActivity;
import com.drarodor.cloud2.activity.personalcenter.MyServiceActivity;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.AppManager;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.ListViewUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.RequestManager;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.service.MobileLocationService;
import com.drarodor.cloud2.view.PaginationListView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共卫生
 */
public class PublicHealthActivity extends BaseActivity implements PaginationListView.OnLoadMoreListener {
    private LinearLayout healthEducationLayout;// 健康宣教
    private LinearLayout immunizationLayout;// 预防接种
    private LinearLayout guardianPlanLayout;// 卫计官网
    private LinearLayout smartServiceLayout;// 智能导诊
    private PaginationListView hospitalListView;// 机构列表
    private HospitalServiceInfoAdapter adapter;// 机构adapter
    private LinearLayout serviceAgenciesLayout;// 服务机构布局
    private TextView showAllView;// 查看全部
    /**
     * Equatorial radius in meters, so calculateDistance returns meters.
     */
    private static final double EARTH_RADIUS = 6378137.0;// 地球半径
    /**
     * US symbols keep a dot as the decimal separator, which matters because the formatted distance
     * is later read back with Double.parseDouble in sortInstitutionsByDistance. The pattern keeps
     * two decimals, e.g. 1.534 becomes "1.53" and 0.5 becomes "0.50".
     */
    private DecimalFormat d = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
    /**
     * Zero means no fix yet. While either user coordinate is zero, institutions get no distance
     * and sort after those that have one.
     */
    private double longitude = 0;// 用户位置经度
    private double latitude = 0;// 用户位置纬度
    private ProgressDialog locationDialog;// 定位提示框

	private final LoadingDialog loadingDialog = new LoadingDialog();

    protected BannerPagerAdapter bannerAdapter;
    protected RequestManager requestHelper = new RequestManager();

    // banner相关
    private final static String bannerCacheKey = "publicHealthBanner";
    /**
     * Tags passed to sendRequest and handed back to requestCallback's onResponse, which uses them
     * to tell banner responses from list responses.
     */
    private final static int listRequestType = 1;
    private final static int bannerRequestType = 2;
    private final int defaultMode = 1;
    private final int allMode = 2;
    private ScrollView contentScrollView;// 内容滚动布局
    private ViewPager bannerPager;// banner广告
    private List<ImageView> bannerImages; // Banner广告显示的所有图片
    private List<View> indicatorViews; // Banner广告下的页面指示器
    private LinearLayout dotsLayout; // 包含指示器的布局
	/**
	 * Replaced on every loadBanners call. The old one is shut down first so only one rotation task
	 * runs.
	 */
	private ScheduledExecutorService bannerScheduler;// 定时任务
    /**
     * Shared by the rotation task, the main-thread handler and the page listener. The task
     * advances it, the handler moves the pager to it, and swipes overwrite it.
     */
    private int currentBannerIndex = 0; // 当前显示的banner下标
    protected ArrayList<BannerBean> banners = new ArrayList<BannerBean>();
    /**
     * currentPage and totalPages drive onLoadMore. Further pages are requested only while
     * currentPage is below totalPages, and totalPages is refreshed from each list response's pager
     * object.
     */
    private int pageSize = 15;// 默认分页数量
    private int currentPage = 1;// 默认第一页
    private int totalPages = 1;// 默认总页数
    /**
     * Backing list given to the adapter at setup. A page 1 response clears it, and every page
     * appends to it and re-sorts it.
     */
    private ArrayList<MedicalAndHealthServiceInstitutionsInfo> institutions=new ArrayList<>();
    /**
     * Banner轮播线程
     */
    private class BannerRotateTask implements Runnable {

        /**
         * Runs on the scheduler thread. The index wraps around, e.g. with 3 images it goes
         * 0→1→2→0. The task only posts a message, because the pager may be changed only on the
         * main thread.
         */
        @Override
        public void run() {
            synchronized (bannerPager) {
                currentBannerIndex = (currentBannerIndex + 1) % bannerImages.size();              
              rotateHandler.obtainMessage().sendToTarget();
            }

        }

    }

    /***
     * 在主线程切换banner
     */
    private Handler rotateHandler = new Handler() {

        // The handler is built with the no-argument constructor while the activity is constructed,
        // so it runs on the main looper. Each message moves the pager to whatever index the task
        // last set.
        @Override
        public void handleMessage(Message msg) {

            bannerPager.setCurrentItem(currentBannerIndex);// 切换当前显示的图片   
        }
    };

    /**
     * Banner监听器
     */
    private class BannerPageChangeListener implements OnPageChangeListener {

        // 记录上一次点的位置
        private int lastSelectedIndex = 0;

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Keeps the shared index in step with manual swipes, so the next automatic step continues
         * from the page the user chose. lastSelectedIndex starts at 0 because loadBanners gives
         * the first dot the focused background.
         */
        @Override
        public void onPageSelected(int position) {
        	
            currentBannerIndex = position;
            indicatorViews.get(lastSelectedIndex).setBackgroundResource(R.drawable.page_indicator);
            indicatorViews.get(position).setBackgroundResource(R.drawable.page_indicator_focused);
            lastSelectedIndex = position;         
        }
    }

    /**
     * Order matters here. Views and the adapter must exist before checkLocationPermission, because
     * its synchronous branches can reach loadBanners and the list request right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_health);
        initViews();
        initTabs();
        checkLocationPermission();
    }

    /**
     * Binds the views, attaches the institution list to the adapter and wires the tile clicks. No
     * data is loaded here.
     */
    private void initViews(){
        setTitle("公共卫生");
        rightButton = (Button) findViewById(R.id.iv_backtitle);
        rightButton.setFocusable(true);
        rightButton.setFocusableInTouchMode(true);
        healthEducationLayout = (LinearLayout) findViewById(R.id.ll_health_education);
        immunizationLayout = (LinearLayout) findViewById(R.id.ll_immunization);
        guardianPlanLayout = (LinearLayout) findViewById(R.id.ll_guardian_plan_official_website);
        smartServiceLayout = (LinearLayout) findViewById(R.id.ll_smart_sy);
        hospitalListView = (PaginationListView) findViewById(R.id.lv_hospital);
        adapter = new HospitalServiceInfoAdapter(this, institutions);
        hospitalListView.setAdapter(adapter);
        hospitalListView.setOnLoadListener(this);
        // The list starts in the "all shown" state until a list response reports further pages.
        hospitalListView.setIsShowAll(true);
        serviceAgenciesLayout = (LinearLayout) findViewById(R.id.ll_service_agenices);
        showAllView = (TextView) findViewById(R.id.tv_showall);
        contentScrollView = (ScrollView) findViewById(R.id.sl_public_health);
        bannerImages = new ArrayList<ImageView>();        
        dotsLayout = (LinearLayout) findViewById(R.id.dots_layout);
        healthEducationLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublicHealthActivity.this, HospitalInformationActivity.class);
                intent.putExtra("type", "76");
                intent.putExtra("title", "健康宣教");
                startActivity(intent);
            }
        });
        immunizationLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublicHealthActivity.this, ImmunizationActivity.class);
                startActivity(intent);
            }
        });
        guardianPlanLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublicHealthActivity.this, JyzdHosWebActivity.class);
                intent.putExtra("link_url", "http://www.health-commission.example");
                intent.putExtra("link_title", "卫计官网");
                startActivity(intent);
            }
        });

        // 智能导诊
        smartServiceLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                 Intent intent = new Intent(PublicHealthActivity.this, VisitCenterActivity.class);
                 intent.putExtra("visitCenterListType", 1);
                 startActivity(intent);
            }
        });
        // Like the first tab, this button finishes the current screen after starting the next one.
        // The tiles instead stack their screens on top of this one.
        rightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublicHealthActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
        showAllView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublicHealthActivity.this, ServiceAgenciesListActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Wires the bottom tab bar with this screen's tab pre-checked. Only the first tab finishes
     * this activity. The message, service and health-manager tabs open on top of it.
     */
    private void initTabs(){
        LinearLayout linear1 = (LinearLayout) findViewById(R.id.linear0);
        RelativeLayout main2 = (RelativeLayout) findViewById(R.id.linear1);
        LinearLayout  main3 = (LinearLayout) findViewById(R.id.linear2);
        LinearLayout   main4 = (LinearLayout) findViewById(R.id.linear3);
        LinearLayout linearlayout22= (LinearLayout) findViewById(R.id.linear22);
        RadioButton rbtnHomeMyPublic = (RadioButton) findViewById(R.id.rbtn_home_my_public);
        rbtnHomeMyPublic.setChecked(true);
        linear1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PublicHealthActivity.this, AreaHomepageActivity.class);
                startActivity(intent);
                finish();

            }
        });
        main2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PublicHealthActivity.this, MyMessageActivity.class);
                startActivity(intent);
            }
        });
        main4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(PublicHealthActivity.this, MyServiceActivity.class);
                startActivity(intent);
            }
        });
        main3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PublicHealthActivity.this, HealthManagerActivity.class);
                startActivity(intent);
            }
        });
        // 同步模式下隐藏首页和健康管理入口
        if (AppConfig.isSySystem()) {
            setViewGoneBySynchronization(main3);
            setViewGoneBySynchronization(linear1);
        }
    }
    /**
     * 获取公共卫生的banner
     */
    private void requestBanners() {
        // Without a network the user only sees a toast and no banner request is sent. loadBanners,
        // and the list request that follows it, then do not run on this path.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject obj = new JSONObject();
            try {
                obj.put("sysCode", "3001001");
            } catch (JSONException e) {
                e.printStackTrace();
            }            
            // The dialog is shown before sending. Its cancel callback aborts the request, and
            // requestCallback dismisses it when any response arrives.
            loadingDialog.show(this, "正在获取数据...", dialogCallback);                      
            httpRequester.sendRequest("300101", obj.toString(), AppPrefs.getString("token", null), requestCallback, bannerRequestType);
        }
    }
    /**
     * Requests one page of institutions (currentPage, with pageSize rows). The division code is
     * the one loadBanners stored, with a built-in fallback when none is saved. Without a network a
     * dialog is shown instead of a toast.
     */
    private void requestHospitalList() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
        } else {
            JSONObject obj = new JSONObject();
            try {
                obj.put("sysCode", AppPrefs.getString("sysCode", ""));
                obj.put("divisionCode", AppPrefs.getString("divisionCode", "1110113000000"));// 公共卫生机构传地区编码
                obj.put("hosLevel", "5");
                obj.put("mapType", "1");
                obj.put("immunueFlag", "1");// 默认传1
                obj.put("searchStr", "");// 搜索条件
                obj.put("page", currentPage);
                obj.put("pageSize", pageSize);
                loadingDialog.show(this, "正在查询中...", dialogCallback);
                httpRequester.sendRequest("300110", obj.toString(), AppPrefs.getString("token", null), requestCallback, listRequestType);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sorts in place by the formatted kilometre string. Entries with a distance come first in
     * ascending order, and entries without one go to the end, keeping their order because
     * Collections.sort is stable. Example: ["2.50", "", "0.80"] becomes ["0.80", "2.50", ""].
     */
    private void sortInstitutionsByDistance(ArrayList<MedicalAndHealthServiceInstitutionsInfo> institutions){
        Collections.sort(institutions, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                // The raw Comparator entry point casts both arguments and delegates to the typed
                // overload below.
                return compare((MedicalAndHealthServiceInstitutionsInfo) o1, (MedicalAndHealthServiceInstitutionsInfo) o2);
            }
            public int compare(MedicalAndHealthServiceInstitutionsInfo institutions1, MedicalAndHealthServiceInstitutionsInfo institutions2) {
                int result;
                if (StringUtils2.isNotEmpty(institutions1.getDistance()) && StringUtils2.isNotEmpty(institutions2.getDistance())) {
                    // Both strings were produced by d, so they parse as plain decimal numbers.
                    result = Double.compare(Double.parseDouble(institutions1.getDistance()), Double.parseDouble(institutions2.getDistance()));
                } else if (StringUtils2.isNotEmpty(institutions1.getDistance())) {
                    result = -1;
                } else if (StringUtils2.isNotEmpty(institutions2.getDistance())) {
                    result = 1;
                } else {
                    result = 0;
                }
                return result;
            }
        });
    }
    /**
     * Applies banner data from the cache or the server, restarts rotation and rebuilds the dots.
     * It ends by restarting institution paging, so every banner load also reloads the list from
     * page 1.
     */
    private void loadBanners(JSONObject data) {
    	// 同时加载数据以及图片
		AppPrefs.putString("divisionCode", JsonUtils.getString(data, "division"));
		if (banners != null && banners.size() > 0) {
			banners.clear();
		}
        // Stops any earlier rotation so repeated loads do not add extra 3-second tasks.
        if (bannerScheduler != null) {
            bannerScheduler.shutdownNow();
        }
        bannerScheduler = Executors.newSingleThreadScheduledExecutor();

        // 每3秒轮播一次
        bannerScheduler.scheduleAtFixedRate(new BannerRotateTask(), 1, 3, TimeUnit.SECONDS); 

        // 广告下部显示的圆点指示器
        indicatorViews = new ArrayList<View>();
        // The dots are rebuilt from scratch on each load. Each banner adds a 15x15 dot followed by
        // a 15x15 spacer view.
        dotsLayout.removeAllViews();
        
        JSONArray recordsArray = JsonUtils.getJSONArray(data, "list");
		if (recordsArray != null && recordsArray.length() > 0) {
			for (int i = 0; i < recordsArray.length(); i++) {
				JSONObject recordObject = JsonUtils.getArrayItem(recordsArray, i);
				BannerBean bannerBean = new BannerBean();
				bannerBean.setAttachmentPath(JsonUtils.getString(recordObject, "attachmentPath"));
				bannerBean.setImgUrl(JsonUtils.getString(recordObject, "href"));
				bannerBean.setTitle(JsonUtils.getString(recordObject, "title"));
				banners.add(bannerBean);
			}
			
			 if (banners != null && banners.size() > 0) {
				int i = 0;
				for (final BannerBean banner : banners) {
					i++;
					ImageView imageView = new ImageView(this);
					// Shows the placeholder drawable until the image at attachmentPath is loaded.
					ImageLoader.displayImage(imageView, banner.getAttachmentPath(), AppDataStore.getDownloadDir(),
							R.drawable.index_default);

					imageView.setScaleType(ScaleType.FIT_XY);// 拉伸图片填满整个ImageView
					// Only banners with a non-empty href are clickable. A click opens that address
					// together with the banner title.
					if (StringUtils2.isNotEmpty(banner.getImgUrl())) {
						imageView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(PublicHealthActivity.this, CommenActivity.class);
								intent.putExtra("url", banner.getImgUrl());
								intent.putExtra("title", banner.getTitle());
								startActivity(intent);
							}
						});
					}
					bannerImages.add(imageView);
					
					View mdots = new View(this);//每页指示器
					// i has already been incremented, so it counts from 1. i - 1 == 0 therefore
					// selects the first banner's dot as focused, matching the pager's first page.
					if(0 == i - 1){//第一页获得指示器焦点
						mdots.setBackgroundResource(R.drawable.page_indicator_focused);
					}else{  
						mdots.setBackgroundResource(R.drawable.page_indicator);
					}
                	LayoutParams lp = new LayoutParams(15, 15);
                	mdots.setLayoutParams(lp);
                	View fill = new View(this);//中间填充用的view
                	LayoutParams fparams = new LayoutParams(15, 15);
                	fill.setLayoutParams(fparams);                	              	
                	dotsLayout.addView(mdots);
                	dotsLayout.addView(fill);
                	
                	indicatorViews.add(mdots);// 保存指示器
				}
	           }
			// -----设置页卡内容-----
			bannerAdapter = new BannerPagerAdapter(banners, bannerImages);
			// The pager is looked up and given an adapter only when the data holds banners. The
			// rotation task locks on this same object.
			bannerPager = (ViewPager) findViewById(R.id.vp);
			bannerPager.setAdapter(bannerAdapter);
			bannerPager.setOnPageChangeListener(new BannerPageChangeListener());
			         
        	}             
	       
       // Runs whether or not the data contained any banners, so the institution list loads either
       // way.
       resetPaging();
       setViewVisiableBySynchronization(contentScrollView);
   }

  
	/**
	 * Called by the list when more rows are wanted. Example: with totalPages 3 at page 2, it moves
	 * to page 3 and requests it. At page 3 it only calls loadComplete, without a request.
	 */
	@Override
	public void onLoadMore() {
		if (currentPage < totalPages) {
			currentPage += 1;
			requestHospitalList();
		} else {
			hospitalListView.loadComplete();
		}
	}

    // 重置分页
    private void resetPaging() {
        // totalPages drops back to 1 until the first response supplies the real count.
        currentPage = 1;
        totalPages = 1;
        requestHospitalList();
    }

    // 在这个回调中处理回调的信息以及对异常进行处理
    private final ResponseHandler.ResponseCallback requestCallback = new ResponseHandler.ResponseCallback() {
        // Serves both requests. The dialog is dismissed before any branch so it also closes on
        // error codes. The requestType tag then picks the banner branch or the list branch.
        @Override
        public void onResponse(String result, int requestType) {
            JSONObject jsonObject = JsonUtils.parseJson(result);
            loadingDialog.dismiss();
            // 获取banner
        	if (requestType == bannerRequestType) {
				// A banner response succeeds only with code "0". Its data object is cached under
				// bannerCacheKey, so later startups load it from the cache instead of requesting
				// it.
				if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {
					if (jsonObject != null) {
						JSONObject data = JsonUtils.getJSONObject(jsonObject, "data");
						
						if (data != null) {
							// 缓存并加载banner
							AppDataStore.saveTmpJson(data, bannerCacheKey);
							loadBanners(data);
						}
					}
				} else {
					// Any other code shows the server's messageOut text when there is one.
					String msg = JsonUtils.getString(jsonObject, "messageOut");
					if (!TextUtils.isEmpty(msg)) {
						alertMyDialog(msg);
					}
				}
			}

            // 获取服务机构列表
            if (requestType == listRequestType) {
                if (jsonObject != null) {
                	if("0".equals(JsonUtils.getString(jsonObject, "code"))){
						// 列表数据
						if (currentPage == 1) {
							institutions.clear();
						}
						
						JSONObject dataObject = JsonUtils.getJSONObject(jsonObject, "data");

						if (dataObject != null) {
							// 分页信息
							JSONObject pagerObject = JsonUtils.getJSONObject(dataObject, "pager");

							if (pagerObject != null) {
								// setIsShowAll(false) while pages remain and true on the last one.
								// Example: totalPages 4 at page 2 gives false; at page 4 it gives
								// true.
								totalPages = JsonUtils.getInt(pagerObject, "totalPages");

								if (currentPage < totalPages) {									
									hospitalListView.setIsShowAll(false);
								} else {									
									hospitalListView.setIsShowAll(true);
								}
							}

							JSONArray hosListArray = JsonUtils.getJSONArray(dataObject, "hosList");

							if (hosListArray != null && hosListArray.length() > 0) {
								int size = hosListArray.length();

								for (int i = 0; i < size; i++) {
									JSONObject item = JsonUtils.getArrayItem(hosListArray, i);
									MedicalAndHealthServiceInstitutionsInfo institutionsInfo = new MedicalAndHealthServiceInstitutionsInfo();
									institutionsInfo.setHosId(JsonUtils.getString(item, "hosId"));
									institutionsInfo.setHosName(JsonUtils.getString(item, "hosName"));
									institutionsInfo.setHosPhoto(JsonUtils.getString(item, "hosPhoto"));
									institutionsInfo.setTel(JsonUtils.getString(item, "tel"));
									institutionsInfo.setAddress(JsonUtils.getString(item, "address"));
									institutionsInfo.setWorkTime(JsonUtils.getString(item, "workTime"));
									institutionsInfo.setMapType(JsonUtils.getString(item, "mapType"));
									String longitude = JsonUtils.getString(item, "longitude");
									String latitude = JsonUtils.getString(item, "latitude");
									institutionsInfo.setLongitude(longitude);
									institutionsInfo.setLatitude(latitude);
									
									// A distance is set only when the item's coordinates are
									// non-empty and both user coordinates are nonzero. Otherwise
									// the distance stays unset and the row sorts last.
									if (StringUtils2.isNotEmpty(longitude) && StringUtils2.isNotEmpty(latitude)
											&& PublicHealthActivity.this.longitude != 0 && PublicHealthActivity.this.latitude != 0) {
										// 计算距离并格式化 km
										double distance = calculateDistance(Double.parseDouble(longitude), Double.parseDouble(latitude),
												PublicHealthActivity.this.longitude, PublicHealthActivity.this.latitude);
										// calculateDistance returns meters, e.g. 1534 m gives
										// 1.534 km, which is formatted as "1.53".
										double distanceInKm = distance / 1000;
										institutionsInfo.setDistance(d.format(distanceInKm));
									}

									institutions.add(institutionsInfo);
								}

							}
						}
						
						// The whole accumulated list is re-sorted after each page, so a closer row
						// from a later page can move above rows that were already shown.
						if (institutions != null && institutions.size() > 0) {
							// 排序
							sortInstitutionsByDistance(institutions);
							adapter.notifyDataSetChanged();
							serviceAgenciesLayout.setVisibility(View.VISIBLE);// 有服务机构显示
						} else {
							serviceAgenciesLayout.setVisibility(View.GONE);// 无服务机构隐藏

						}
						ListViewUtils.setListViewHeight(hospitalListView);
						// Page 1 comes from resetPaging rather than onLoadMore, so only later
						// pages end the list's load-more state.
						if (currentPage != 1) {
							hospitalListView.loadComplete();
						}
						// Reinstalled on every successful response. It reads institutions when
						// clicked, so the position indexes the current sorted list that the
						// adapter was given.
						hospitalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								MedicalAndHealthServiceInstitutionsInfo institution = institutions.get(position);
								Intent intent = new Intent(PublicHealthActivity.this, ServiceAgenciesDetailsActivity.class);
								intent.putExtra("hosId", institution.getHosId());
								startActivity(intent);
							}
						});
					} else if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {// 重新获取验证码
						// Code "501" hands off to getCaptcha and shows no message.
						getCaptcha();
					} else {
						String msg = JsonUtils.getString(jsonObject, "messageOut");
						if (StringUtils2.isNotEmpty(msg)) {
							alertMyDialog(msg);
						}
					}
                }
            }
        }
    };

    /**
     * Cancelling the loading dialog aborts the pending request through httpRequester and closes
     * the dialog.
     */
    private final LoadingDialog.LoadingCallback dialogCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            httpRequester.cancel();
            loadingDialog.dismiss();
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first key-down of a back press is handled, so holding the key does not stack
        // dialogs. Any other key goes to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // 显示退出对话框
            DialogUtils.showTwoButtonDialog(this, "提示 ", "你确定要退出应用吗?", "取消", "确定",noOpClickListener,exitClickListener);
            return true;
        }

        else {
            return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * The cancel button of the exit dialog, which takes no action of its own.
     */
    private final OnClickListener noOpClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
        }
    };

    /**
     * The confirm button. It wipes cached data and stored hospital information, records the exit
     * time, sets the token to null, closes every activity tracked by AppManager and ends the
     * process.
     */
    private final OnClickListener exitClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // 退出时清除本地信息
            AppDataStore.clearCache();
			AppPrefs.clearHospitalInfo();
            AppPrefs.putBoolean("isFirst", false);
            // 记录退出时的时间
            AppPrefs.putString("exitTime", String.valueOf(System.currentTimeMillis()));
            AppPrefs.putString("token", null);
            finish();
            AppManager.getInstance().finishAllActivities();
            System.exit(0);
        }
    };
    @Override
    public void onDestroy() {
        // Stopping the scheduler and dropping queued messages keeps the rotation from touching the
        // pager after the activity is gone.
        if (bannerScheduler != null) {
            bannerScheduler.shutdownNow();
        }
        rotateHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private final static int REQUEST_CODE_LOCATION = 1;
    private final static int REQUEST_CODE_LOACTION_SERVICE = 2;
    /**
     * Allows one trip to the location settings. After that, a disabled provider falls through to
     * loading banners without a location.
     */
    private boolean isOpenLocationPrompt = true;

    /**
     * 检查定位权限
     */
    private void checkLocationPermission() {
        // Two checks are made. ContextCompat reports the runtime permission, while
        // PermissionChecker also reflects app-op state. If the permission is not granted, the app
        // asks for it. If it is granted but the second check fails, location is skipped and
        // banners load. If both pass, locating starts.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int permission = PermissionChecker.checkCallingOrSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_CODE_LOCATION);
        } else if (permission != 0) {
            Log.e("获取定位", "失败:权限未打开");
            JSONObject data = AppDataStore.loadCachedJson(bannerCacheKey);
            if (data != null) {
                loadBanners(data);
            } else {
                requestBanners();
            }
        } else {
            startLocation();
        }
    }

    /**
     * 定位监听
     */
    private class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // registerLocationReceiver filters on this same action string.
            if (intent.getAction().equals("locationAction")) {
                intent.getStringExtra("location");
                float lng = (float) intent.getDoubleExtra("locationLng", 0);
                float lat = (float) intent.getDoubleExtra("locationLat", 0);

                // Closes the "locating" dialog that startLocation opened.
                if (locationDialog != null && locationDialog.isShowing()) {
                    locationDialog.dismiss();
                }

                // A zero coordinate counts as no fix and keeps the previous values, so distances
                // stay unset.
                if (lng != 0 && lat != 0) {
                    longitude = lng;//用户经度
                    latitude = lat;//用户纬度
                }
                // Banners, and through them the list, load only after this broadcast, so the list
                // request already sees the new coordinates.
                JSONObject data = AppDataStore.loadCachedJson(bannerCacheKey);
                if (data != null) {
                    loadBanners(data);
                } else {
                    requestBanners();
                }
                // The receiver unregisters itself after the first matching broadcast, so later
                // location updates do not reload the screen.
                unregisterReceiver(this);
            }
        }
    }

    /**
     * Each call registers a new receiver. startLocation is its only caller.
     */
    private void registerLocationReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("locationAction");

        registerReceiver(new LocationReceiver(), filter);
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        // Only the network provider is checked. If it is disabled, the first time opens the system
        // location settings, and returning from there re-runs checkLocationPermission through
        // onActivityResult. Later times load banners without a location. If it is enabled, the
        // receiver is registered before the service starts, so an early broadcast is caught.
        LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean locationUseable = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);//使用网络定位
        if (!locationUseable) {
            if (isOpenLocationPrompt) {
                isOpenLocationPrompt = false;
                Toast.makeText(this, "请设置定位模式为准确度高或通过网络获取位置!", Toast.LENGTH_SHORT).show();
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_LOACTION_SERVICE);
            } else {
                JSONObject data = AppDataStore.loadCachedJson(bannerCacheKey);
                if (data != null) {
                    loadBanners(data);
                } else {
                    requestBanners();
                }
            }
        } else {
            registerLocationReceiver();
            // 启动定位服务
            Intent startServiceIntent = new Intent();
            startServiceIntent.setClass(this, MobileLocationService.class);
            startService(startServiceIntent);
            // The dialog can be cancelled, and the receiver dismisses it when the location
            // broadcast arrives.
            locationDialog = new ProgressDialog(this);
            locationDialog.setMessage("正在定位...");
            locationDialog.setCancelable(true);
            locationDialog.show();
        }
    }

    // 停止定位
    private void stopLocation() {
        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.dismiss();
        }

        Intent stopServiceIntent = new Intent();
        stopServiceIntent.setClass(this, MobileLocationService.class);
        stopService(stopServiceIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_LOCATION:
                int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                int permission = PermissionChecker.checkCallingOrSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

                // Locating starts only when the dialog result and both permission checks agree.
                // Any refusal falls back to banners without coordinates.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && permissionCheck == PackageManager.PERMISSION_GRANTED && permission == 0) {
                    startLocation();
                } else {
                    Log.e("获取定位", "失败:权限未打开");
                    JSONObject data = AppDataStore.loadCachedJson(bannerCacheKey);
                    if (data != null) {
                        loadBanners(data);
                    } else {
                        requestBanners();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the location-settings request is handled. Returning from settings restarts the
        // whole permission and location check, whatever resultCode is.
        switch (requestCode) {
            case REQUEST_CODE_LOACTION_SERVICE:
                checkLocationPermission();
                break;
            default:
                break;
        }
    }

    /**
     * 计算两个经纬度之间的距离（米）
     */
    public static double calculateDistance(double lng1, double lat1, double userLng, double userLat) {
        // Haversine great-circle distance on a sphere of EARTH_RADIUS meters. a and b are the
        // latitude and longitude differences in radians, and s is the central angle before
        // scaling.
        double radLat1 = rad(lat1);
        double radLat2 = rad(userLat);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(userLng);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Math.round yields a long, so dividing by the int 10000 is integer division and leaves
        // whole meters. Example: 1234.56789 gives 12345679, divided by 10000 that is 1234,
        // returned as 1234.0.
        s = Math.round(s * 10000) / 10000;
        return s;
    }

    private static double rad(double d) {
        // Degrees to radians, e.g. 90 gives π/2 and 180 gives π.
        return d * Math.PI / 180.0;
    }

}
