/*
 * Runs the area home screen: an area title and selector, an auto-scrolling banner carousel, a
 * paged grid of function modules, a scrolling notice and a bottom tab bar. On start it renders the
 * cached area and module JSON when both exist, and otherwise requests area info from the server.
 * Each server response starts the next request: area info leads to the module list, whose response
 * leads to the user-protocol check when logged in or to system parameters, and the parameters
 * response can lead to IM login or auto-login. A background scheduler advances the shared
 * bannerPosition, and bannerHandler applies it on the main thread. The homeLoaded flag stops
 * onResume from reloading once the grid has been rendered.
 */
package com.drarodor.cloud2.activity.multiregion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.HomePageGridAdapter;
import com.drarodor.cloud2.adapter.BannerPagerAdapter;
import com.drarodor.cloud2.adapter.GridPagerAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.BannerBean;
import com.drarodor.cloud2.activity.bean.HomePageBean;
import com.drarodor.cloud2.activity.bean.NotificationDetailBean;
import com.drarodor.cloud2.activity.medicalwisdom.CommenActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ExamSettlementDetailXyActivity;
import com.drarodor.cloud2.activity.medicalwisdom.RegistrationDetailActivity;
import com.drarodor.cloud2.activity.parser.HomePageParser;
import com.drarodor.cloud2.activity.personalcenter.LoginActivity;
import com.drarodor.cloud2.activity.personalcenter.MyServiceActivity;
import com.drarodor.cloud2.activity.personalcenter.RegisterNoticeUpdateActivity;
import com.drarodor.cloud2.application.RCApplication;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.AppManager;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.CryptoUtils;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.ListUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NavigationListener;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.RequestManager;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.UserSession;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.CustomAlertDialog;
import com.drarodor.cloud2.view.CustomTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 区域首页Activity
 */
public class AreaHomepageActivity extends BaseActivity implements View.OnClickListener {
	/*********** 请求码 ***************/
	//请求码，升级协议书
	private final static int REQUEST_NOTICE_UPDATE=1;
	//请求码，获取用户协议书
	private final static int REQUEST_PROTOCOL=2;
	//请求码，获取功能模块列表
	private final static int REQUEST_HOME_PAGE=3;
	//请求码，获取区域信息
	private final static int REQUEST_AREA_INFO=4;
	//请求码，获取系统参数
	private final static int REQUEST_PARAMS = 5;
	//请求码，自动登录
	private final static int REQUEST_LOGIN = 6;
	/*********** 常量 ****************/
	//应用内跳转时间间隔
	private final static long DELAY_MS = 200;
	//缓存的key
	private final static String KEY_AREA_INFO = "areaInfo";
	/**
	 * Keys for the temporary JSON cache in AppDataStore. The area entry holds only the response's
	 * "data" object, while the module entry holds the whole response, because renderHomePages
	 * reads the "data" array itself.
	 */
	private final static String KEY_HOME_PAGE = "listHomePage";
	/************界面控件***************/
	//新消息个数控件
	private TextView allCountText;
	//功能模块标题,图标
	private ImageView gridImage;
	//轮播部分的布局器
	private ViewPager bannerPager;
	//轮播中的ImageView数据
	private List<ImageView> bannerImages;
	//轮播中的dot集合
	private List<View> bannerIndicators;
	//轮播dot指示器的布局容器
	private LinearLayout bannerDotsLayout;
	//轮播任务，主要实现自动轮播
	private ScheduledExecutorService bannerScheduler;
	//加载数据布局
	private RelativeLayout loadingLayout;
	//加载到的数据
	private LinearLayout dataLayout;
	//请加载文本
	private TextView loadingText;
	//请加载图片
	private ImageView loadingImage;
	//重新加载按钮
	private Button reloadButton;
	//功能模块布局器
	private ViewPager gridPager;
	//功能模块布局集合
	private List<RelativeLayout> gridPages;
	//功能模块dot集合
	private List<View> gridIndicators;
	//功能模块dot布局容器
	private LinearLayout gridDotsLayout;
	//功能模块适配器
	private GridPagerAdapter gridPagerAdapter;
	//公告布局
	private RelativeLayout noticeLayout;
	//公告内容
	private CustomTextView noticeText;
	//公告小图标
	private ImageView noticeIcon;
	
	/************其他******************/
	//轮播当前位置
	private int bannerPosition;
	//功能模块当前页
	private int gridPosition;
	//轮播中广告的数据
	protected ArrayList<BannerBean> bannerList = new ArrayList<BannerBean>();
	//功能模块集合
	private List<HomePageBean> homePages;
	//跳转来源
	private String turnFrom;
	//判断从哪个界面进入的
	private String whereFrom;
	//功能模块json字符解析
	private HomePageParser homePageParser;
	//功能模块是否已加载
	private boolean homeLoaded = false; 
	//导航
	private NavigationListener navigationListener;
	//区域名称
	private TextView currentAreaName;
	//标题
	private TextView titleText;
	private ImageView areaSelectImg;
	private ImageView moreImg;
	/**
	 * Created during field initialisation on the main thread, so navigation Runnables posted
	 * through it run on the UI thread.
	 */
	private final Handler mainHandler = new Handler();
	//门诊缴费详情打开时，保留刚写入的医院信息
	private boolean keepHosPrefs = false;
	
	/**************** 访问http网络请求对象 ***************/
	protected RequestManager request = new RequestManager();

	/****************** 适配器 ****************/
	protected BannerPagerAdapter bannerPagerAdapter;
	

	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up views. turnFrom and whereFrom are read
		// next, before initViews, because initLayoutVisibility decides which tabs to hide from
		// whereFrom.
		setContentView(R.layout.area_homepage_grid);
		//用户登录，注册界面跳转过来的值Intent.putExtra
		turnFrom = getIntent().getStringExtra("turnFrom");
		//从哪进入的Intent.putExtra
		whereFrom = AppPrefs.getString("whereFrom", "");
		//导航
		navigationListener=new NavigationListener();
		// Registered here and unregistered in onDestroy.
		navigationListener.register(this);
		//初始化界面
		initViews();
		//如果从用户注册、登录界面进入的,直接获取功能模块列表和区域明细信息
		if(StringUtils2.isNotEmpty(turnFrom)&&turnFrom.equals("main")){
			// Only the exact value "main" takes this branch; a null or any other turnFrom falls
			// through to the cache check.
			homeActivityInit();
		}else{//先判断有没有缓存，如果有就展示缓存的数据，如果没有再网络加载
			JSONObject jsonHome = AppDataStore.loadTmpJson6(KEY_HOME_PAGE);
			JSONObject jsonArea = AppDataStore.loadTmpJson7(KEY_AREA_INFO);
			// Cached data is used only when both entries exist; if either is missing, both are
			// refetched starting with area info, whose response then chooses between the cached
			// and the network module list.
			if(jsonArea != null&&jsonHome!=null){
				//加载缓存数据
				applyAreaInfo(jsonArea);
				//渲染功能模块GridView
				renderHomePages(jsonHome);
			}else{
				//请求区域信息
				requestAreaInfo();
			}	
		}
		//判断消息意图
		handleIntentActions();
	}
	
	/**
	 * Dispatches on the "method" extra: "001" opens a registration detail, "002" writes settlement
	 * values into AppPrefs and opens the settlement detail, and "003" opens the personal center
	 * after a delay. A missing or any other method does nothing.
	 */
	private void handleIntentActions(){
		Intent intent = getIntent();
		String hosId = intent.getStringExtra("hosId");
		String orderId = intent.getStringExtra("orderId");
        String platOrderId = intent.getStringExtra("platOrderId");
        String payState = intent.getStringExtra("payState");
        String title = intent.getStringExtra("title");
        String method = intent.getStringExtra("method");
        String flag = intent.getStringExtra("flag");
        String hosReturn = intent.getStringExtra("hosReturn");
        String takeCode = intent.getStringExtra("takeCode");
        String costTypeName = intent.getStringExtra("costTypeName");
        String hosName = intent.getStringExtra("hosName");
        //method为001，打开挂号订单详情
        if(!TextUtils.isEmpty(method) && "001".equals(method)){
        	// Both hosId and orderId must be non-empty; otherwise nothing opens and no message is
        	// shown.
        	if(!TextUtils.isEmpty(hosId) && !TextUtils.isEmpty(orderId)){
				Intent intent2 = new Intent(this, RegistrationDetailActivity.class);
		    	//订单ID
		    	intent2.putExtra("orderId", orderId);
		    	//医院ID
		    	intent2.putExtra("hosId", hosId);
		    	//订单状态
		    	intent2.putExtra("flag", flag);
		    	//医院退号信息
		    	intent2.putExtra("hosReturn", hosReturn);
		    	//医院取号提示语
		    	intent2.putExtra("takeCode", takeCode);
		    	startActivity(intent2);
			}
        } else if(!TextUtils.isEmpty(method) && "002".equals(method)){
        	Intent intent2 = new Intent(this, ExamSettlementDetailXyActivity.class);
        	//method为002，打开门诊缴费订单详情
        	if(!TextUtils.isEmpty(platOrderId)){
        		// Integer.valueOf throws NumberFormatException for non-numeric text such as "12a".
        		// The exception is swallowed, so settlementPlatOrderId keeps whatever value was
        		// stored before.
        		try {
        			AppPrefs.putInt("settlementPlatOrderId", Integer.valueOf(platOrderId));
        		} catch ( Exception e ) {
        		}
        	}
    		AppPrefs.putString("hosId", hosId);
    		AppPrefs.putString("hosName", hosName);
    		// Makes the next onResume skip its reset of hosId and hosName, so the values just
    		// written survive the return from the detail screen.
    		keepHosPrefs = true;
			AppPrefs.putString("settlementPayState", payState);
			AppPrefs.putString("settlementCostTypeName", costTypeName);

			// Only the title travels as an intent extra; the other settlement values are handed
			// over through AppPrefs.
			intent2.putExtra("activityTitle", title);
			startActivity(intent2);
        } else if (!TextUtils.isEmpty(method) && "003".equals(method)){
        	//method为003打开个人中心
			openMyService();
        }
        
	}	
	
	@Override
	public void updateToNext( ) {
		// Clears the session and refetches area info, which restarts the whole request chain from
		// the beginning.
		UserSession.getInstance().reset();
		//请求区域信息
		requestAreaInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With no network, the error state with a reload button is shown, but the method goes on;
		// the reloadData call below then shows the same error state again.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			setViewVisiableBySynchronization(loadingLayout);
			setViewGoneBySynchronization(dataLayout);
			setViewVisiableBySynchronization(reloadButton);
			loadingText.setText("网络连接异常，请检查网络连接设置");
			ImageLoader.loadImage(loadingImage, "", AppDataStore
					.getDownloadDir(), R.drawable.ic_network_error);
		}
		// One-shot flag: it is true only on the first resume after a "002" intent. Every other
		// resume blanks hosId and hosName to empty strings.
		if(keepHosPrefs){
			keepHosPrefs = false;
		}else{
			AppPrefs.putString("hosId", "");
			AppPrefs.putString("hosName", "");
		}
		//更新未读消息数量
		updateMessageBadge();			
		//重新加载数据
		if(!homeLoaded){
			// homeLoaded is set only by renderHomePages and is never cleared here, so once the
			// grid has rendered, later resumes refresh only the badge and the hospital prefs.
			reloadData();
		}
	}	
	
	public void initViews(){
		allCountText=(TextView)findViewById(R.id.all_count);
		currentAreaName=(TextView)findViewById(R.id.current_area_name);
		titleText=(TextView)findViewById(R.id.tv_titlebar);
		areaSelectImg=(ImageView)findViewById(R.id.area_select_img);
		moreImg=(ImageView)findViewById(R.id.more_img);
		gridImage=(ImageView)findViewById(R.id.grid_image);
		bannerDotsLayout=(LinearLayout)findViewById(R.id.dots_layout);
		gridDotsLayout=(LinearLayout)findViewById(R.id.dots_layout_);
		loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
		dataLayout = (LinearLayout) findViewById(R.id.ll_data);
		loadingText = (TextView) findViewById(R.id.tv_loading);
		loadingImage = (ImageView) findViewById(R.id.im_loading);
		reloadButton = (Button) findViewById(R.id.btn_reLoad);
		noticeLayout = (RelativeLayout) findViewById(R.id.rl_notice);
		noticeText = (CustomTextView) findViewById(R.id.tv_notice);
		noticeIcon = (ImageView) findViewById(R.id.iv_notice);
		// The same notice lookup runs again after system parameters arrive, so the marquee shows
		// the stored notice now and is refreshed when new parameters come in.
		String noticeStr = AppPrefs.getScopedString("NOTICE_CONTENT", "", "");
		if(StringUtils2.isNotEmpty(noticeStr)){
			setViewVisiableBySynchronization(noticeLayout);
			setViewVisiableBySynchronization(noticeIcon);
			noticeText.setText(noticeStr);
			noticeText.setSelected(true);
			// prepare receives the window manager before startScroll. The parameters response
			// repeats the same sequence when it updates the text.
			noticeText.prepare(getWindowManager());
			noticeText.startScroll();
			noticeText.setEnabled(false);
		}else{
			setViewGoneBySynchronization(noticeLayout);
		}
		// renderHomePages and applyAreaInfo call clear() on these lists, and onCreate can call
		// both right after initViews, so the lists must exist before either runs.
		bannerImages=new ArrayList<ImageView>();
		gridPages=new ArrayList<RelativeLayout>();
		//获取功能模块对象列表
		homePages=ListUtils.newArrayList();
		//初始化底部布局
		initLayoutVisibility();
		
		//区域名称
		currentAreaName.setOnClickListener(this);
		//区域选择
		areaSelectImg.setOnClickListener(this);
		moreImg.setOnClickListener(this);
		
		// Must be created here: renderHomePages uses the parser and can run from onCreate
		// immediately after initViews returns.
		homePageParser=new HomePageParser();
		
		reloadButton.setOnClickListener(this);
		
	}
	
	/**
	 * 多区域首页初始化布局，按系统类型和进入来源隐藏部分布局
	 */
	private void initLayoutVisibility(){
		LinearLayout linear0=(LinearLayout)findViewById(R.id.linear0);
		RelativeLayout linear1=(RelativeLayout)findViewById(R.id.linear1);//消息布局
		LinearLayout linear2=(LinearLayout)findViewById(R.id.linear2);//我的健康布局
		LinearLayout linear3=(LinearLayout)findViewById(R.id.linear3);//个人中心布局
		LinearLayout linear22 = ((LinearLayout)findViewById(R.id.linear22));
		//主页的按钮
		((RadioButton) findViewById(R.id.rbtn_home_medical_service)).setChecked(true);

		//个人中心
		linear3.setOnClickListener(this);
		//消息中心
		linear1.setOnClickListener(this);
		//我的健康
		linear2.setOnClickListener(this);
				
		// In multi-entry mode, "area" hides the health tab and linear22, "myhealth" hides linear0
		// and linear22, and "publicHealth" hides linear0 and the health tab. An empty or other
		// whereFrom leaves every tab visible. Outside that mode, only the health-tab config flag
		// is checked.
		if(AppConfig.isMultiEntryMode()){
			if(StringUtils2.isNotEmpty(whereFrom)&&whereFrom.equals("area")){
				//从区域选择进入的，隐藏我的健康
				setViewGoneBySynchronization(linear2);
				setViewGoneBySynchronization(linear22);
			}else if(StringUtils2.isNotEmpty(whereFrom)&&whereFrom.equals("myhealth")){//如果是从我的健康进的
				setViewGoneBySynchronization(linear0);
				setViewGoneBySynchronization(linear22);
			}else if(StringUtils2.isNotEmpty(whereFrom)&&whereFrom.equals("publicHealth")){//如果是从医院公卫进的
				setViewGoneBySynchronization(linear0);
				setViewGoneBySynchronization(linear2);
			}
		}else if (AppConfig.isHealthTabHidden()){
			setViewGoneBySynchronization(linear2);
		}
	}
	/*****************活动间跳转********************************/

	private void updateMessageBadge(){
		// Sums unread items from two lists: entries of list whose getRead() equals the string "0",
		// and entries of medicinalRemindList whose isRead is 0. For example, 2 and 1 unread give a
		// badge of "3".
		int msgCount = 0;
		//计算非医院类的
		if(list!=null&&list.size()>0){
			for (int i = 0; i < list.size(); i++) {
				String read = list.get(i).getRead();
				if (read.equals("0")) {
					msgCount++;
				}
			}
		}
		//加上医院类消息
		if(medicinalRemindList != null && medicinalRemindList.size() > 0){
			for (NotificationDetailBean bean : medicinalRemindList){
				if(bean.getIsRead() == 0){
					msgCount++;
				}
			}
		}
		// A zero count hides the badge instead of showing "0".
		if (msgCount == 0) {
			setViewGoneBySynchronization(allCountText);
		} else {
			setViewVisiableBySynchronization(allCountText);
			allCountText.setText(msgCount + "");
		}
	}

	@Override
	public void onClick( View v ) {
		switch ( v.getId() ) {
		// The reload button runs the same network check and cache-or-request path as onResume.
		case R.id.btn_reLoad:
			reloadData();
			break;
		case R.id.current_area_name:
			openAreaSelect();
			break;
		case R.id.area_select_img:
			openAreaSelect();
			break;
		case R.id.linear3:
			//个人中心
			openMyService();
			break;
		case R.id.linear1:
			//消息中心
			openMessages();	
			break;
			
		case R.id.linear2:
			//我的健康
			openHealthManager();	
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 请求用户协议书，判断用户是否同意
	 */
	private void requestUserProtocol( ) {

		if (!NetworkUtils.isNetworkAvailable(this)) {
			alertMyDialog(getString(R.string.no_network));
		} else {
			JSONObject REQ_BODY = new JSONObject();
			try {
				REQ_BODY.put("psnId", AppPrefs.getString("psnId", ""));
				// Sends psnId with the stored token. responseCallback handles the result under
				// REQUEST_PROTOCOL and may open the protocol-upgrade screen.
				request.sendRequest("100228",
						REQ_BODY.toString(), AppPrefs
								.getString("token", ""), responseCallback, REQUEST_PROTOCOL);
			} catch ( JSONException e ) {
				LogUtils.logError("LoginActivity获取用户协议书接口失败" + e.getMessage());
			}
		}
	}
	
	/**
	 * 请求获取功能模块列表
	 */
	private void requestHomeList( ) {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			alertMyDialog(getString(R.string.no_network));
		} else {
			JSONObject REQ_BODY = new JSONObject();
			try {
				// mode is sent as the number 2, with an empty hosId for the area-level list. The
				// response is handled under REQUEST_HOME_PAGE, which caches and renders it.
				REQ_BODY.put("mode", 2);
				REQ_BODY.put("hosId", "");//医院ID（无医院传空）
				request.sendRequest("300106", REQ_BODY.toString(),
						AppPrefs.getString("token", null), responseCallback, REQUEST_HOME_PAGE);

			} catch ( Exception e ) {
				LogUtils.logInfo(e.getMessage());
			}
		}
	}
	/**
	 * 请求区域信息
	 */
	private void requestAreaInfo() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			setViewVisiableBySynchronization(loadingLayout);
			setViewGoneBySynchronization(dataLayout);
			loadingText.setText("网络连接异常，请检查网络连接设置");
			ImageLoader.loadImage(loadingImage, "", AppDataStore
					.getDownloadDir(), R.drawable.ic_network_error);
		} else {
			JSONObject REQ_BODY = new JSONObject();
			try {
				// A JSONException is only printed; the request is still sent with whatever body
				// was built.
				REQ_BODY.put("sysCode", AppPrefs.getString("sysCode", ""));
			} catch ( JSONException e ) {
				e.printStackTrace();
			}
			// Unlike reloadData, the offline branch above leaves the reload button's visibility
			// unchanged.
			request.sendRequest("300101", REQ_BODY.toString(),
					AppPrefs.getString("token", null), responseCallback, REQUEST_AREA_INFO);
		}
		
	}
	
	/**
	 * 获取系统参数
	 */
	private void requestNotices( ) {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			alertMyDialog(getString(R.string.no_network));
		} else {
			JSONObject jsonReqV = new JSONObject();
			try {
				
				// If no sysCode is stored, org.json's put with a null value removes the key, so
				// the body is sent as an empty object.
				String sysCode = AppPrefs.getString("sysCode", null);
				
				jsonReqV.put("sysCode", sysCode);
			} catch ( Exception e ) {
				LogUtils.logInfo(e.getMessage());
			}
			// Sent with a null token. The REQUEST_PARAMS response stores the parameters and may
			// trigger IM login.
			request.sendRequest("10010701", jsonReqV.toString(), null,
					responseCallback, REQUEST_PARAMS);
		}
	}
	
		/**
	 	* 自动登录
	 	*/
		private void autoLogin() {
			if (!NetworkUtils.isNetworkAvailable(this)) {
				alertMyDialog(getString(R.string.no_network));
			} else {
				JSONObject REQ_BODY = new JSONObject();
				try {
					REQ_BODY.put("clientId", RCApplication.clientId);
					REQ_BODY.put("sysCode", AppPrefs.getString("sysCode", ""));
					REQ_BODY.put("user", AppPrefs.getString("idcard", ""));
					REQ_BODY.put("source", "1");
					REQ_BODY.put("userType", "1");
					// The stored password goes through CryptoUtils.encode twice before it is sent.
					REQ_BODY.put("password", CryptoUtils.encode(CryptoUtils.encode(AppPrefs.getString("password", ""))));
					// A successful REQUEST_LOGIN response passes the returned herenId to
					// UserSession.loginIm.
					request.sendRequest("100301", REQ_BODY.toString(),
							AppPrefs.getString("token", ""), responseCallback, REQUEST_LOGIN);
				} catch ( JSONException e ) {
					LogUtils.logError("LoginActivity登录出错" + e.getMessage());
				}
			}
		}
		
	/**
	 * 解析并渲染功能模块列表
	 * @param jsonObject
	 */
	private void renderHomePages(JSONObject jsonObject){
		// Rebuilds homePages from the "data" array of the given JSON, then splits it into pages of
		// nine grid cells, each with an indicator dot when there is more than one page.
		if(homePages!=null){
			homePages.clear();
		}
		JSONArray array = JsonUtils.getJSONArray(jsonObject, "data");// 得到返回数据
		// 转换工作
		if ( array != null ) {
			int size = array.length();
			JSONObject tempObject;
			for ( int i = 0; i < size; i++ ) {
				try {
					// A JSONException skips only that element; the remaining modules are still
					// parsed.
					tempObject = array.getJSONObject(i);
					HomePageBean homePage=homePageParser.parseHomePage(tempObject);
					//代码不为空
					if(StringUtils2.isNotEmpty(homePage.getFunctionCode())){
						homePages.add(homePage);
						//判断是否是个人中心(医院端的)
						if(homePage.getFunctionCode().equals("ANDROIDXT031")){
							UserSession.getInstance().setHasDoctorConsultation(true);
						}
					}
				} catch ( JSONException e ) {
					e.printStackTrace();
				}
			}
		}
		
		//渲染GridView
		gridIndicators = new ArrayList<View>();
		//显示dot的容器
		gridDotsLayout.removeAllViews();
		// Old pages and dots are removed so that a re-render does not append to the previous grid.
		gridPages.clear();
		//单个view更新dot背景
		View item;
        LayoutInflater inflater = LayoutInflater.from(this);
        //按每页9个功能模块分页
        int gridNum=0;
        if(homePages!=null&&homePages.size()>0){
	        int homePageSize=homePages.size();
			// The page count is the ceiling of size/9. For example, 20 modules give 20/9 = 2 with
			// remainder 2, so 3 pages; 0 modules give 0 pages and an empty pager.
			gridNum=homePageSize/9;
			//判断余数，余数不为0，则页数加1
			if(homePageSize%9!=0){
				gridNum+=1;
			}
			//判断页数>0的情况
			if(gridNum>0){
				//对于每一页的功能模块列表
		        for(int i=0;i<gridNum;i++){
		        	// Every page except the last ends at (i+1)*9; the last ends at the list size.
		        	// With 20 modules, the pages hold indexes 0–8, 9–17 and 18–19.
		        	int maxNum=(i==gridNum-1)?
							homePages.size():
							(i+1)*9;
		        	ArrayList<HomePageBean> oneHomePages=ListUtils.newArrayList();
					for(int j=i*9;j<maxNum;j++){
						oneHomePages.add(homePages.get(j));
					}
					//对每个功能模块列表赋予适配器
					HomePageGridAdapter areaGridAdapter =new HomePageGridAdapter(AreaHomepageActivity.this,
																		 AreaHomepageActivity.this, 
																		 oneHomePages);
					
					RelativeLayout gridPage=new RelativeLayout(AreaHomepageActivity.this);
		        	// 加载布局
		            gridPage=(RelativeLayout)inflater.inflate(R.layout.area_grid_layout, null);
		             //获取子视图
		             GridView areaGridView=(GridView)gridPage.findViewById(R.id.gv_area_grid);
		             //赋予适配器
		             areaGridView.setAdapter(areaGridAdapter);
		             //通知数据变化
		             areaGridAdapter.notifyDataSetChanged();
		             //添加布局
		             gridPages.add(gridPage);
		             //多页时，显示小圆点
			        if (gridNum != 1) {
			        	// 循环加入点点图片组
						item = new View(this);
						if (i == 0) {// 设置第一页为focused
							item.setBackgroundResource(R.drawable.page_focused_blue);
						} else {
							item.setBackgroundResource(R.drawable.page_focused_gray);
						}
						// Dots are 15×15 views. A blank spacer of the same size follows each one.
						item.setLayoutParams(new ViewGroup.LayoutParams(15, 15));
						//间距
						View item_=new View(this);
						item_.setLayoutParams(new ViewGroup.LayoutParams(15, 15));
						gridDotsLayout.addView(item);
						gridDotsLayout.addView(item_);
						
						// Only the dot is recorded, not the spacer, so an index in gridIndicators
						// equals its page index, as GridPageChangeListener expects.
						gridIndicators.add(item);
			        }
		        }
			}
        }
		
        
        // Each render installs a new adapter and a new listener. The listener's lastPosition
        // starts at 0, which matches the first dot being blue.
        gridPagerAdapter =new GridPagerAdapter(gridNum ,gridPages);
        gridPager = (ViewPager) findViewById(R.id.vp_);
        gridPager.setAdapter(gridPagerAdapter);
        gridPager.setOnPageChangeListener(new GridPageChangeListener());
        //显示功能模块界面
        setViewGoneBySynchronization(loadingLayout);
        // Reached even when the data array is missing or empty, so homeLoaded becomes true and
        // onResume will not retry on its own.
        setViewVisiableBySynchronization(dataLayout);
        //标识为true,代表功能模块已加载
        homeLoaded = true;
	}

	/**
	 * Copies area fields into AppPrefs, shows or hides the area selector, and rebuilds the banner
	 * pages and dots, restarting the auto-scroll scheduler.
	 */
	public void applyAreaInfo(JSONObject json){
		//区域是否展示标识(0展示) 
		String showAreaFlag = JsonUtils.getString(json,"showAreaFlag");
		//区域名称
		String divisionName = JsonUtils.getString(json, "divisionName");
		//行政区划代码
		String division = JsonUtils.getString(json, "division");
		//系统简称
		String shortName = JsonUtils.getString(json, "shortName");
		// Stored every time, even when empty. The four fields below are stored only when
		// non-empty, so an empty value keeps the earlier preference.
		AppPrefs.putString("ifHosInfo",  JsonUtils.getString(json,"ifHospitalInfo"));//判断是否展示医院信息
		if(StringUtils2.isNotEmpty(showAreaFlag)){
			AppPrefs.putString("showAreaFlag",showAreaFlag);
		}
		if(StringUtils2.isNotEmpty(divisionName)){
			AppPrefs.putString("currentArea",divisionName);
		}
		if(StringUtils2.isNotEmpty(division)){
			AppPrefs.putString("divisionCode",division);
		}
		if(StringUtils2.isNotEmpty(shortName)){
			AppPrefs.putString("sysName",shortName);
		}
		// Only "0" shows the selector; a missing flag hides it. The name comes from prefs, so an
		// empty divisionName shows the previously stored area, or the whole-country string if none
		// is stored.
		if(StringUtils2.isNotEmpty(showAreaFlag)&&showAreaFlag.equals("0")){
			setViewVisiableBySynchronization(currentAreaName);
			setViewVisiableBySynchronization(areaSelectImg);
			String areaName = AppPrefs.getString("currentArea", null);
			if(StringUtils2.isNotEmpty(areaName)){
				currentAreaName.setText(areaName);
			}else{
				currentAreaName.setText(R.string.whole_country);
			}
		}else{
			setViewGoneBySynchronization(currentAreaName);
			setViewGoneBySynchronization(areaSelectImg);
		}
		 // The title comes from the hospital_full_name preference, not from this JSON.
		 titleText.setText(AppPrefs.getString("hospital_full_name", ""));
		//更新数据
		if(bannerList!=null&&bannerList.size()>0){
			bannerList.clear();
		}
		bannerImages.clear();
		// The old scheduler is stopped before a new one starts, so only one auto-scroll task runs.
		// The first tick comes after 1 second, then one every 3 seconds.
		if(bannerScheduler!=null){
			bannerScheduler.shutdownNow();
		}
		bannerScheduler = Executors.newSingleThreadScheduledExecutor();   
		bannerScheduler.scheduleAtFixedRate(new AutoScrollTask(), 1, 3, TimeUnit.SECONDS); 
		//获取轮播的标记
		bannerIndicators = new ArrayList<>();  
        bannerDotsLayout.removeAllViews();  
		//获取轮播的广告对象
		 JSONArray advArray = JsonUtils.getJSONArray(json, "list");//得到返回数据
		 //解析轮播广告
		if(advArray!=null&&advArray.length()>0){
			// Each entry of "list" becomes a BannerBean with its image path, link and title.
			for(int i = 0;i <advArray.length();i++){
				JSONObject advObject = JsonUtils.getObjectAt(advArray, i);
				final BannerBean bean = new BannerBean();
				bean.setAttachmentPath(JsonUtils.getString(advObject, "attachmentPath"));
				bean.setImgUrl( JsonUtils.getString(advObject, "href"));
				bean.setTitle(JsonUtils.getString(advObject, "title"));
				bannerList.add(bean);
			}

			//广告布局，需加载图片
			int i=0;
			if(bannerList!=null&&bannerList.size()>0){
				for(final BannerBean bean : bannerList){
					// i counts from 1, so only the first banner's dot starts focused.
					i++;
					ImageView imageView = new ImageView(this);
					ImageLoader.loadImage(imageView , bean.getAttachmentPath(), AppDataStore
							.getDownloadDir(), R.drawable.index_default);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					// 添加轮播点击事件
					if(StringUtils2.isNotEmpty(bean.getImgUrl())){
						// A click listener is attached only when the entry has a non-empty href;
						// tapping opens that URL and title in CommenActivity.
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick( View v ) {
								//导向内部网页
								Intent intent = new Intent(AreaHomepageActivity.this,CommenActivity.class);
								intent.putExtra("url", bean.getImgUrl());
								intent.putExtra("title", bean.getTitle());
								startActivity(intent);
							}
						});
					}
					bannerImages.add(imageView);
					// 循环加入点点图片组
					final View item = new View(this);
					if(i == 1){//设置第一页为focused
						item.setBackgroundResource(R.drawable.page_indicator_focused);
					}else{
						item.setBackgroundResource(R.drawable.page_indicator);
					}
					item.setLayoutParams(new ViewGroup.LayoutParams(15,
							15));
					//间距
					final View item_=new View(this);
					item_.setLayoutParams(new ViewGroup.LayoutParams(15,
							15));
					bannerDotsLayout.addView(item);
					bannerDotsLayout.addView(item_);
					
					// As in the grid, spacers are left out, so dot indexes match banner positions.
					bannerIndicators.add(item);
				}
			}
			// The adapter and page listener are replaced only when the JSON has at least one
			// banner entry.
			bannerPagerAdapter = new BannerPagerAdapter(bannerList, bannerImages);
	        bannerPager = (ViewPager) findViewById(R.id.vp);
	        
	        bannerPager.setAdapter(bannerPagerAdapter);
	        
	        bannerPager.setOnPageChangeListener(new BannerPageChangeListener());
		}
		
	}

	/**
	 * 区域选择
	 */
	public void openAreaSelect() {
		Intent intent = new Intent(this, SelectAreaActivity.class);
		// Sends type 1 to the area selection screen.
		intent.putExtra("type", 1);
		startActivity(intent);	}
	
	/**
	 * 开启健康管理
	 */
	public void openHealthManager(){
		// Starts the screen DELAY_MS (200 ms) later through mainHandler. openMessages below starts
		// its screen immediately.
		mainHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(AreaHomepageActivity.this,HealthManagerActivity.class);
				startActivity(intent);
			}
		}, DELAY_MS);
	}
	
	/**
	 * 开启消息中心
	 */
	public void openMessages(){
		Intent intent = new Intent(this,MyMessageActivity.class);
	 	startActivity(intent);
	}

	/* 个人中心 */
	public void openMyService(){
		mainHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(AreaHomepageActivity.this,MyServiceActivity.class);
			 	startActivity(intent);
			}
		}, DELAY_MS);
	}
	

	
	
	/*****************轮播*****************************/
	/**
	 * 广告轮播的线程类
	 * AutoScrollTask 
	 * 
	 */
    private class AutoScrollTask implements Runnable {
  
        @Override  
        public void run() {  
        	// Runs on the scheduler thread. It only advances bannerPosition with wrap-around and
        	// posts a message; bannerHandler changes the page on the UI thread. With 3 banners,
        	// position 2 moves to (2+1)%3 = 0.
        	synchronized (bannerPager) {  
        		bannerPosition = (bannerPosition + 1) % bannerImages.size();  
            	bannerHandler.obtainMessage().sendToTarget(); 
            }  
        }       
    }  
    /** 
    *广告翻页事件监听器 
    */
    private class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
    	 //记录上一次的位置，用于把上一个圆点恢复为未选中状态
    	 private int lastPosition = 0;
         @Override 
         public void onPageScrollStateChanged( int arg0 ) {
         }

         @Override
         public void onPageScrolled( int arg0, float arg1, int arg2 ) {
         }

         @Override
         public void onPageSelected( int arg0 ) {         	
        	// Both manual swipes and auto-scroll land here, so bannerPosition follows a swipe and
        	// the next tick continues from the swiped page.
        	bannerPosition = arg0;        	
        	//更新圆点背景
        	bannerIndicators.get(lastPosition).setBackgroundResource(R.drawable.page_indicator);
        	// lastPosition holds the dot that was last focused, so exactly one dot is highlighted
        	// at a time.
        	bannerIndicators.get(bannerPosition).setBackgroundResource(R.drawable.page_indicator_focused); 
        	lastPosition = bannerPosition;
         } 
      }

    /** 
     *功能模块翻页事件监听器 
     */
    private class GridPageChangeListener implements ViewPager.OnPageChangeListener {
    	 //记录上一次的位置，用于把上一个圆点恢复为灰色
    	 private int lastPosition = 0;
    	 
    	@Override
		public void onPageScrollStateChanged( int arg0 ) {

		}

		@Override
		public void onPageScrolled( int arg0, float arg1, int arg2 ) {

		}

		/**
		 * Fires only on a real page change, which needs at least two pages; gridIndicators is
		 * filled only in that case.
		 */
		@Override
		public void onPageSelected(int position) {
			//赋值
			gridPosition=position;
			//把前一个点变成灰色
			gridIndicators.get(lastPosition).setBackgroundResource(R.drawable.page_focused_gray);
			//把后一个点变成蓝色
			gridIndicators.get(position).setBackgroundResource(R.drawable.page_focused_blue);
			//记录位置
			lastPosition=position;
		}

     }
    
	/**
	 * 切换轮播页的 handler
	 */
	private Handler bannerHandler=new Handler(){  
        @Override  
        public void handleMessage(Message msg) {
        	// Runs on the main thread that created the handler, reading the bannerPosition set by
        	// AutoScrollTask or by a page swipe.
        	bannerPager.setCurrentItem(bannerPosition);
        }  
    };  	
	
    /******************end*******************************/
    
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode,
			Intent data ) {
		// Only a REQUEST_NOTICE_UPDATE result with RESULT_CANCELED is acted on. It reads the
		// account number from the returned intent and opens the login screen with it.
		super.onActivityResult(requestCode, resultCode, data);		
		
		//如果是用户协议信息更新界面返回的，直接进入登录界面
		if(requestCode==REQUEST_NOTICE_UPDATE&&resultCode==RESULT_CANCELED){
			//获取账号
			String idCard= data.getStringExtra("accountNumber");
			AppPrefs.putString("0000", "1012");
			Intent intent =new Intent(AreaHomepageActivity.this,LoginActivity.class);
			intent.putExtra("accountNumber", idCard);
			startActivity(intent);
			
		}
		
	}

	/******************* 退出程序 ******************/
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		// Only the first press of a held Back key opens the exit confirmation, and the event is
		// consumed. Repeats and all other keys go to the default handling.
		if ( keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0 ) {
			
			// Pending requests are cancelled before the dialog appears.
			request.cancel();
	    	DialogUtils.showConfirmDialog(this, "提示 ", "你确定要退出应用吗?", "取消",
					"确定", emptyClickListener, exitListener);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
    private final View.OnClickListener emptyClickListener = new View.OnClickListener() {
		@Override
		public void onClick( View view ) {
		}
	};
    /**
     * Clears caches and hospital info, records the exit time in milliseconds and removes the
     * token. It then finishes this activity and every activity tracked by AppManager, and ends the
     * process.
     */
    private final View.OnClickListener exitListener = new View.OnClickListener() {
		@Override
		public void onClick( View view ) {
			//清空缓存
	    	AppDataStore.clearCache();
			AppPrefs.clearHospitalInfo();
			AppPrefs.putBoolean("isFirst", false);
			AppPrefs.putString("exitTime", String.valueOf(System.currentTimeMillis()));
			AppPrefs.putString("token", null);
			finish();
			AppManager.getInstance().finishActivities();
			// Runs last, because nothing after System.exit executes; every preference write has to
			// happen before it.
			System.exit(0);
		}
	};

    /**
     * 弹出提示框，确定后跳转登录界面
     * @param alertMsg
     */
    public void showLoginAlert( String alertMsg ,final String nextTitle) {
		CustomAlertDialog builder = new CustomAlertDialog(this);
		// The button labelled 确定 is set as the negative button. nextTitle is passed to
		// LoginActivity only when it is non-empty.
		builder.build().setMessage(alertMsg).setNegativeButton("确定", new View.OnClickListener() {
			
			@Override
			public void onClick( View view ) {
				Intent intent = new Intent(AreaHomepageActivity.this,LoginActivity.class);
				if(StringUtils2.isNotEmpty(nextTitle)){
					intent.putExtra("activityNextTitle", nextTitle);
				}
				startActivity(intent);
				
			}
		} ).show();
    }
    
    /*******loading界面接口**********/
    /**
	 * 网络请求取消时的接口实现
	 */
	private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
		@Override
		public void onCancel( ) {
			// Cancels requests through the same RequestManager that every request method in this
			// screen uses.
			request.cancel();
		}
	};
	
	/**
	 * 回调方法，处理各请求的返回结果
	 */
	private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
		@Override
		public void onResponse( String response, int requestCode ) {
			// Each branch handles one request code and usually issues the next request in the
			// chain. The branches are separate ifs, and only the parameters and login branches are
			// joined by else.
			JSONObject json = JsonUtils.parse(response);
			//判断请求码
			if(requestCode==REQUEST_PROTOCOL){
				// "0" means success; any other code goes to the error handling below.
				if ("0".equals(JsonUtils.getString(json, "code"))) {//判断请求成功与否
					//用户协议信息
					JSONObject data=JsonUtils.getJSONObject(json, "data");
					if(data!=null){
						//是否升级协议书，标记
						String ifUpdateVersion=JsonUtils.getString(data,"ifUpdateVersion");
						//判断是否需要升级
						if(StringUtils2.isNotEmpty(ifUpdateVersion)&&ifUpdateVersion.equals(CommonCodes.UpdateFlag.UPDATE.getCode())){
							//协议名称
							String appName=JsonUtils.getString(data, "appName");
							//协议代码
							String consentCode=JsonUtils.getString(data, "consentCode");
							//协议版本
							String consentVersion=JsonUtils.getString(data, "consentVersion");
							//协议位置
							String signLocation=JsonUtils.getString(data, "signLocation");
							//协议签署时间
							String signDate=JsonUtils.getString(data, "signDate");
							//跳转协议书升级界面
							Intent intent = new Intent(AreaHomepageActivity.this,RegisterNoticeUpdateActivity.class);
							intent.putExtra("appName", appName);
							intent.putExtra("consentCode", consentCode);
							intent.putExtra("consentVersion", consentVersion);
							intent.putExtra("signLocation", signLocation);
							intent.putExtra("signDate", signDate);
							// Started for a result so that onActivityResult can send a cancelled
							// upgrade to the login screen.
							startActivityForResult(intent, REQUEST_NOTICE_UPDATE);
						}
					}
					// Runs whether or not the upgrade screen was opened; needLoadParams stops a
					// second parameters request once one has succeeded.
					if(RCApplication.needLoadParams)
						requestNotices();
				} else {
					// Code "501" leads to getCaptcha. Other failures show messageOut, or a generic
					// retry message when it is empty.
					if ("501".equals(JsonUtils.getString(json, "code"))) {
						getCaptcha();
					} else {
						String messageOut = JsonUtils
								.getString(json, "messageOut");
						if (StringUtils2.isNotEmpty(messageOut)) {
							alertMyDialog(messageOut);
						} else {
							alertMyDialog("网络不稳定，请稍后重试！");
						}
					}
				}
			}
			if (requestCode == REQUEST_AREA_INFO) {
				if ("0".equals(JsonUtils.getString(json, "code"))) {//判断请求成功与否
					if(json!=null){
						JSONObject data = JsonUtils.getJSONObject(json,"data");
						if(data != null){
							//缓存区域信息
							AppDataStore.saveTmpJson6(data, KEY_AREA_INFO);
							//应用区域信息
							applyAreaInfo(data);
						}
					}
					 //尝试加载缓存的列表
					 JSONObject homeData = AppDataStore.loadTmpJson6(KEY_HOME_PAGE);
					 // The module list is read from cache again here, so a cached list is rendered
					 // without a network call, even when this area response is fresh.
					 if(homeData!=null){
						 //渲染功能模块数据
						 renderHomePages(homeData);
					 }else{
						 //请求功能模块列表
						 requestHomeList();
					 }
				} else {
						// A failure without messageOut shows nothing, and the screen keeps
						// whatever state it had.
						String messageOut = JsonUtils
								.getString(json, "messageOut");
						if (StringUtils2.isNotEmpty(messageOut)) {
							alertMyDialog(messageOut);
						} 
					}
			}
			if(requestCode == REQUEST_HOME_PAGE){
				// The whole response is cached, not just "data", because renderHomePages reads the
				// "data" array from the object it is given.
				if(json != null && "0".equals(JsonUtils.getString(json, "code"))){
					//缓存功能模块列表
					AppDataStore.saveTmpJson5(json, KEY_HOME_PAGE);
					//渲染功能模块数据
					renderHomePages(json);
				}
				// Runs even when the request failed: a logged-in user gets the protocol check, and
				// otherwise parameters are loaded if still needed.
				if(isLogin()){
					requestUserProtocol();
				}else if(RCApplication.needLoadParams){
					requestNotices();
				}
				
			}
			if (requestCode == REQUEST_PARAMS) {
				if(json != null && "0".equals(JsonUtils.getString(json, "code"))){
					// Cleared on success, so later protocol or module responses will not request
					// parameters again.
					RCApplication.needLoadParams = false;
					JSONObject jsonV = JsonUtils.getJSONObject(json,"data");
					if(jsonV != null){
						JSONArray array = JsonUtils.getJSONArray(jsonV, "list");
						if(array != null && array.length() > 0){
							int size = array.length();
							// Any exception in this block silently stops the remaining putParams
							// calls and the notice refresh.
							try{
								for(int i = 0; i < size; i++){
									JSONObject tempObject = array.getJSONObject(i);
									String paramCode = JsonUtils.getString(tempObject, "paramCode");
									String paramValue = JsonUtils.getString(tempObject, "paramValue");
									String hosId = JsonUtils.getString(tempObject, "hosId");
									putParams(paramCode, hosId, paramValue);
								}
								// Refreshes the marquee with the notice just stored, the same way
								// initViews sets it up.
								String noticeStr = AppPrefs.getScopedString("NOTICE_CONTENT", "", "");
								if(StringUtils2.isNotEmpty(noticeStr)){
									setViewVisiableBySynchronization(noticeLayout);
									setViewVisiableBySynchronization(noticeIcon);
									noticeText.setText(noticeStr);
									noticeText.setSelected(true);
									noticeText.prepare(getWindowManager());
									noticeText.startScroll();
									noticeText.setEnabled(false);
								}else{
									setViewGoneBySynchronization(noticeLayout);
								}
							}catch(Exception e){}
						}
					}
				}
				// Checked even when the parameters request failed. If the session is already
				// logged in, IM login starts at once; otherwise autoLogin runs first and IM login
				// follows in its response.
				if(isLogin() && UserSession.getInstance().hasDoctorConsultation()){
					if(UserSession.getInstance().isLoggedIn()){
						UserSession.getInstance().loginIm(getApplicationContext());
					}else {
						autoLogin();
					}
				}
			}else if(requestCode == REQUEST_LOGIN){
				if (json != null && "0".equals(JsonUtils.getString(json, "code"))) {//判断登陆是否成功
					JSONObject jsonV = JsonUtils.getJSONObject(json,"data");
					if(jsonV != null){
						String herenId = JsonUtils.getString(jsonV, "herenId");
						UserSession.getInstance().loginIm(getApplicationContext(), herenId);
					}
				}
			}
			
		}
	};
	
	/**
	 * Follows the same cache-or-request path as onCreate, but first shows the loading state; when
	 * offline it shows the error state and the reload button instead.
	 */
	private void reloadData(){
		if (!NetworkUtils.isNetworkAvailable(this)) {
			setViewVisiableBySynchronization(loadingLayout);
			setViewGoneBySynchronization(dataLayout);
			setViewVisiableBySynchronization(reloadButton);
			loadingText.setText("网络连接异常，请检查网络连接设置");
			ImageLoader.loadImage(loadingImage, "", AppDataStore
					.getDownloadDir(), R.drawable.ic_network_error);
		}else{
			setViewVisiableBySynchronization(loadingLayout);
			setViewGoneBySynchronization(dataLayout);
			setViewGoneBySynchronization(reloadButton);
			loadingText.setText("正在努力加载...");
			ImageLoader.loadImage(loadingImage, "", AppDataStore
					.getDownloadDir(), R.drawable.ic_load_data);
            //加载本地缓存
			JSONObject jsonHomes = AppDataStore.loadTmpJson6(KEY_HOME_PAGE);
			JSONObject jsonArea = AppDataStore.loadTmpJson7(KEY_AREA_INFO);
			// As in onCreate, both cache entries are needed, or loading starts over from the
			// area-info request.
			if(jsonArea != null&&jsonHomes!=null){
				//应用区域信息
				applyAreaInfo(jsonArea);
				//渲染功能模块数据
				renderHomePages(jsonHomes);
			}else{
				//请求区域信息
				requestAreaInfo();
			}	

			
		}
	}
	
    @Override
	protected void onDestroy() {
		super.onDestroy();
		if(navigationListener!=null){
			navigationListener.unregister(this);
			navigationListener=null;
		}
		// Stopping the scheduler ends the ticks that would otherwise keep posting page changes to
		// bannerHandler after this screen is destroyed.
		if(bannerScheduler!=null){
			bannerScheduler.shutdownNow();
			bannerScheduler=null;
		}
		
	}

    
}
