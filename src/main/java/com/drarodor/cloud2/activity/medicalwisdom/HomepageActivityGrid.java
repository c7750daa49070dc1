/*
 * Shows one hospital's home screen, with a title bar, a scrolling notice, a banner carousel, a
 * grid of up to nine server-configured function tiles and three fixed bottom tiles, and sends taps
 * on them to other screens. Data comes from a chain of requests whose responses all return to one
 * callback, told apart by a type constant: hospital list, then hospital detail with banners, then
 * the tile list, then login, consent and parameter checks. Each step's JSON is saved to a
 * temporary cache, and on start or reload the three cached parts are reused when all of them are
 * present. Tile values are written into per-slot TextViews during binding and read back on tap, so
 * binding must happen before a tile tap can do anything. Many features need a login, and tapping
 * them while logged out shows a prompt that opens the login screen.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.BannerBean;
import com.drarodor.cloud2.activity.bean.GeiTuiMessage;
import com.drarodor.cloud2.activity.bean.HomePageBean;
import com.drarodor.cloud2.activity.bean.NotificationDetailBean;
import com.drarodor.cloud2.activity.multiregion.AreaHomepageActivity;
import com.drarodor.cloud2.activity.multiregion.HealthManagerActivity;
import com.drarodor.cloud2.activity.multiregion.JhAreaHomepageActivity;
import com.drarodor.cloud2.activity.multiregion.JyzdAreaHomeActivity;
import com.drarodor.cloud2.activity.multiregion.MyMessageActivity;
import com.drarodor.cloud2.activity.parser.HomePageParser;
import com.drarodor.cloud2.activity.personalcenter.LoginActivity;
import com.drarodor.cloud2.activity.personalcenter.MyServiceActivity;
import com.drarodor.cloud2.activity.personalcenter.RegisterNoticeUpdateActivity;
import com.drarodor.cloud2.adapter.BannerPagerAdapter;
import com.drarodor.cloud2.application.RCApplication;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.ActivityCollector;
import com.drarodor.cloud2.common.AppManager;
import com.drarodor.cloud2.common.CipherUtil;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.CryptoUtils;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.ListUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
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
 * Activity that owns all the home screen widgets and acts as the click listener for the tiles,
 * bottom bar, back button and reload button. Each of those views routes through the single onClick
 * switch below, keyed by view id.
 */
public class HomepageActivityGrid extends BaseActivity implements OnClickListener {

	/**
	 * Created when the activity is constructed on the main thread, so runnables posted to it (the
	 * delayed bottom-bar navigation) run on the UI thread.
	 */
	private final Handler mainHandler = new Handler();

	/**
	 * Its cancelAll is called just before the exit confirmation dialog opens, so requests it
	 * tracks are stopped before the app may shut down.
	 */
	protected RequestManager backPressHelper = new RequestManager();

	private ImageView gridImage;
	private TextView titleView7;
	private TextView unreadCountView;
	private Button backButton;

	private RelativeLayout loadingLayout;
	private ScrollView dataScrollView;

	private TextView loadingText;
	private ImageView loadingImage;
	private Button reloadButton;

	/**
	 * Parsed tile entries in server order; index 0 fills slot 1, index 7 fills slot 8, and slot 9
	 * depends on the list size. Cleared and refilled by bindHomePageList, and checked by
	 * hasHomePageData before any tile tap is acted on.
	 */
	private List<HomePageBean> homePageList;
	private HomePageParser homePageParser;

	private RelativeLayout gridContainer;

	private List<RelativeLayout> gridLayouts = new ArrayList<RelativeLayout>();

	/**
	 * Each request is tagged with one of these TYPE_ values and requestCallback branches on it, so
	 * the values must stay distinct; here they are 1, 2, 3, 4, 5, 6 and 8.
	 */
	private final static int TYPE_HOME_PAGE = 1;
	/**
	 * Delay in milliseconds before the bottom-bar tabs start their target screens.
	 */
	private final static long DELAY_MILLIS = 200;
	private RelativeLayout noticeLayout;
	private CustomTextView noticeText;
	private ImageView noticeImage;

	private LinearLayout bannerLayout;
	private ViewPager bannerPager;
	private List<ImageView> bannerImages;
	private List<View> dotViews;

	protected BannerPagerAdapter bannerAdapter;

	/**
	 * Index of the banner page being shown. BannerTask advances it on the scheduler thread and
	 * PageChangeListener sets it on the main thread when the user swipes, so automatic scrolling
	 * continues from the page the user chose.
	 */
	private int currentBannerIndex = 0;

	/**
	 * Drives automatic banner scrolling. A new one is created on every applyHospitalInfo call
	 * after the old one is shut down, and onStop shuts it down.
	 */
	private ScheduledExecutorService bannerScheduler;

	protected ArrayList<BannerBean> bannerList = new ArrayList<BannerBean>();
	/**
	 * Becomes true only when bindHomePageList finishes. Until then each onResume calls reloadData
	 * again, which retries after a failed or offline start.
	 */
	private boolean dataLoaded = false;
	/**
	 * Built on the main thread when the activity is constructed, so handleMessage runs there.
	 * BannerTask only sends an empty message, and the page change itself happens here on the UI
	 * thread.
	 */
	private Handler bannerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			bannerPager.setCurrentItem(currentBannerIndex);
		}
	};

	private final LoadingDialog.LoadingCallback loadingCancelListener = new LoadingDialog.LoadingCallback() {
		@Override
		public void onCancel() {
			httpRequester.cancel();
		}
	};

	/**
	 * TYPE_UPDATE_VERSION tags the consent status request from loadConsentStatus, not a version
	 * request of its own.
	 */
	private final static int TYPE_HOSPITAL_DETAIL = 5;
	private final static int TYPE_UPDATE_VERSION = 2;
	private final static int TYPE_MEDICAL_REMIND = 3;
	private final static int TYPE_HOSPITAL_LIST = 4;
	private final static int TYPE_PARAMS = 6;
	private final static int TYPE_LOGIN = 8;

	/**
	 * Keys of the three cached JSON parts. reloadData and onCreate reuse the cache only when all
	 * three load as non-null.
	 */
	private final static String CACHE_HOS_LIST = "hosList";
	private final static String CACHE_HOS_DETAIL = "hosDetail";
	private final static String CACHE_HOME_PAGE_LIST = "listHomePage";
	/**
	 * Request code for the consent update screen. The literals 64 and 69 used in handleFunction
	 * play the same role for the login screens opened by the medication reminder and exam report
	 * tiles.
	 */
	private final static int REQUEST_REGISTER_NOTICE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.homepage_grid_normal);
		initViews();
		initBottomBar();
		initData();
		// When started with turnFrom "main", the inherited homeActivityInit handles startup.
		// Otherwise the screen uses the same cache-or-fetch path as reloadData, but without the
		// loading view or the network check.
		turnFrom = getIntent().getStringExtra("turnFrom");
		if (StringUtils2.isNotBlank(turnFrom) && turnFrom.equals("main")) {
			homeActivityInit();
		} else {
			JSONObject json5Hos = AppDataStore.loadTmpJson5(CACHE_HOS_LIST);
			JSONObject json4Info = AppDataStore.loadTmpJson4(CACHE_HOS_DETAIL);
			JSONObject json4Home = AppDataStore.loadTmpJson4(CACHE_HOME_PAGE_LIST);
			// Cached data is used only if all three parts are present. If any part is missing, the
			// whole chain restarts from the hospital list request.
			if (json5Hos != null && json4Info != null && json4Home != null) {
				applyHospitalList(json5Hos);
				applyHospitalInfo(json4Info);
				bindHomePageList(json4Home);
			} else {
				loadHospitalData();
			}
		}
	}

	@Override
	public void updateToNext() {
		UserSession.getInstance().reset();
		loadHospitalData();
	}

	/**
	 * True once at least one tile entry has been parsed. Guards every onItemNClick so taps before
	 * binding do nothing.
	 */
	private boolean hasHomePageData() {
		return homePageList != null && homePageList.size() > 0;
	}

	/**
	 * Besides the visible image and label, each of the nine slots has TextViews for code, type,
	 * url, title and the no-password flag. bindHomePageItems writes to them and the click handlers
	 * read them back, so they serve as per-slot storage.
	 */
	private void initViews() {
		gridImage = (ImageView) findViewById(R.id.grid_image);
		titleView7 = (TextView) findViewById(R.id.tv_titlebar);
		backButton = (Button) findViewById(R.id.iv_backtitle);
		unreadCountView = (TextView) findViewById(R.id.all_count);

		// The title-bar back button is shown and clickable only in the type-three configuration,
		// and there it leads to the area home screen.
		if (AppConfig.isTypeThree()) {
			setViewVisiableBySynchronization(backButton);
			backButton.setOnClickListener(this);
		} else {
			setViewGoneBySynchronization(backButton);
		}

		loadingLayout = (RelativeLayout) findViewById(R.id.rl_single_loading);
		dataScrollView = (ScrollView) findViewById(R.id.sv_single_data);// 总的布局

		loadingText = (TextView) findViewById(R.id.tv_single_loading);
		loadingImage = (ImageView) findViewById(R.id.im_single_loading);
		reloadButton = (Button) findViewById(R.id.btn_single_reLoad);
		reloadButton.setOnClickListener(this);
		// 公告
		noticeLayout = (RelativeLayout) findViewById(R.id.rl_notice);
		noticeText = (CustomTextView) findViewById(R.id.tv_notice);
		noticeImage = (ImageView) findViewById(R.id.iv_notice);

		// Container for the banner dot indicators. The ViewPager is looked up later, in
		// applyHospitalInfo, and only when banners exist.
		bannerLayout = (LinearLayout) findViewById(R.id.dots_layout);
		bannerImages = new ArrayList<ImageView>();
		leftButton = (Button) findViewById(R.id.btn_more);
		leftButton.setOnClickListener(this);
		layoutPdjh = (LinearLayout) findViewById(R.id.layout_pdjh);
		layoutWdbg = (LinearLayout) findViewById(R.id.layout_wdbg);
		layoutWdgh = (LinearLayout) findViewById(R.id.layout_wdgh);
		// Runs after the three bottom layouts are found, because it sets listeners and visibility
		// on them.
		initBottomGrid();
		functionImage1 = (ImageView) findViewById(R.id.homepage_item_img1);
		functionImage2 = (ImageView) findViewById(R.id.homepage_item_img2);
		functionImage3 = (ImageView) findViewById(R.id.homepage_item_img3);
		functionImage4 = (ImageView) findViewById(R.id.homepage_item_img4);
		functionImage5 = (ImageView) findViewById(R.id.homepage_item_img5);
		functionImage6 = (ImageView) findViewById(R.id.homepage_item_img6);
		functionImage7 = (ImageView) findViewById(R.id.homepage_item_img7);
		functionImage8 = (ImageView) findViewById(R.id.homepage_item_img8);
		functionImage9 = (ImageView) findViewById(R.id.homepage_item_img9);
		functionText1 = (TextView) findViewById(R.id.homepage_item_text1);
		functionText2 = (TextView) findViewById(R.id.homepage_item_text2);
		functionText3 = (TextView) findViewById(R.id.homepage_item_text3);
		functionText4 = (TextView) findViewById(R.id.homepage_item_text4);
		functionText5 = (TextView) findViewById(R.id.homepage_item_text5);
		functionText6 = (TextView) findViewById(R.id.homepage_item_text6);
		functionText7 = (TextView) findViewById(R.id.homepage_item_text7);
		functionText8 = (TextView) findViewById(R.id.homepage_item_text8);
		functionText9 = (TextView) findViewById(R.id.homepage_item_text9);

		functionLayout1 = (LinearLayout) findViewById(R.id.lay_1);
		functionLayout2 = (LinearLayout) findViewById(R.id.lay_2);
		functionLayout3 = (LinearLayout) findViewById(R.id.lay_3);
		functionLayout4 = (LinearLayout) findViewById(R.id.lay_4);
		functionLayout5 = (LinearLayout) findViewById(R.id.lay_5);
		functionLayout6 = (LinearLayout) findViewById(R.id.lay_6);
		functionLayout7 = (LinearLayout) findViewById(R.id.lay_7);
		functionLayout8 = (LinearLayout) findViewById(R.id.lay_8);
		functionLayout9 = (LinearLayout) findViewById(R.id.lay_9);

		functionCodeText2 = (TextView) findViewById(R.id.txt2);
		functionCodeText3 = (TextView) findViewById(R.id.txt3);
		functionCodeText4 = (TextView) findViewById(R.id.txt4);
		functionCodeText5 = (TextView) findViewById(R.id.txt5);
		functionCodeText6 = (TextView) findViewById(R.id.txt6);
		functionCodeText7 = (TextView) findViewById(R.id.txt7);
		functionCodeText8 = (TextView) findViewById(R.id.txt8);
		functionCodeText9 = (TextView) findViewById(R.id.txt9);
		functionCodeText1 = (TextView) findViewById(R.id.txt1);

		functionTypeText2 = (TextView) findViewById(R.id.txt2_type);
		functionTypeText3 = (TextView) findViewById(R.id.txt3_type);
		functionTypeText4 = (TextView) findViewById(R.id.txt4_type);
		functionTypeText5 = (TextView) findViewById(R.id.txt5_type);
		functionTypeText6 = (TextView) findViewById(R.id.txt6_type);
		functionTypeText7 = (TextView) findViewById(R.id.txt7_type);
		functionTypeText8 = (TextView) findViewById(R.id.txt8_type);
		functionTypeText9 = (TextView) findViewById(R.id.txt9_type);
		functionTypeText1 = (TextView) findViewById(R.id.txt1_type);

		urlText2 = (TextView) findViewById(R.id.txt2_url);
		urlText3 = (TextView) findViewById(R.id.txt3_url);
		urlText4 = (TextView) findViewById(R.id.txt4_url);
		urlText5 = (TextView) findViewById(R.id.txt5_url);
		urlText6 = (TextView) findViewById(R.id.txt6_url);
		urlText7 = (TextView) findViewById(R.id.txt7_url);
		urlText8 = (TextView) findViewById(R.id.txt8_url);
		urlText9 = (TextView) findViewById(R.id.txt9_url);
		urlText1 = (TextView) findViewById(R.id.txt1_url);

		titleText2 = (TextView) findViewById(R.id.txt2_title);
		titleText3 = (TextView) findViewById(R.id.txt3_title);
		titleText4 = (TextView) findViewById(R.id.txt4_title);
		titleText5 = (TextView) findViewById(R.id.txt5_title);
		titleText6 = (TextView) findViewById(R.id.txt6_title);
		titleText7 = (TextView) findViewById(R.id.txt7_title);
		titleText8 = (TextView) findViewById(R.id.txt8_title);
		titleText9 = (TextView) findViewById(R.id.txt9_title);
		titleText1 = (TextView) findViewById(R.id.txt1_title);

		noPasswordLoginText1 = (TextView) findViewById(R.id.txt1_no_psw_login);
		noPasswordLoginText2 = (TextView) findViewById(R.id.txt2_no_psw_login);
		noPasswordLoginText3 = (TextView) findViewById(R.id.txt3_no_psw_login);
		noPasswordLoginText4 = (TextView) findViewById(R.id.txt4_no_psw_login);
		noPasswordLoginText5 = (TextView) findViewById(R.id.txt5_no_psw_login);
		noPasswordLoginText6 = (TextView) findViewById(R.id.txt6_no_psw_login);
		noPasswordLoginText7 = (TextView) findViewById(R.id.txt7_no_psw_login);
		noPasswordLoginText8 = (TextView) findViewById(R.id.txt8_no_psw_login);
		noPasswordLoginText9 = (TextView) findViewById(R.id.txt9_no_psw_login);

		lockImage1 = (ImageView) findViewById(R.id.unOpenImg);
		lockImage2 = (ImageView) findViewById(R.id.unOpenImg2);
		lockImage3 = (ImageView) findViewById(R.id.unOpenImg3);
		lockImage4 = (ImageView) findViewById(R.id.unOpenImg4);
		lockImage5 = (ImageView) findViewById(R.id.unOpenImg5);
		lockImage6 = (ImageView) findViewById(R.id.unOpenImg6);
		lockImage7 = (ImageView) findViewById(R.id.unOpenImg7);
		lockImage8 = (ImageView) findViewById(R.id.unOpenImg8);
		lockImage9 = (ImageView) findViewById(R.id.unOpenImg9);

		gridContainer = (RelativeLayout) findViewById(R.id.rl_grid);

	}

	/**
	 * Marks the home tab as checked. linear1, linear2 and linear3 route to messages, health
	 * manager and my service through onClick, while linear0 gets no listener, so tapping the
	 * current tab does nothing.
	 */
	private void initBottomBar() {
		LinearLayout layout1 = (LinearLayout) findViewById(R.id.linear0);
		RelativeLayout layout5 = (RelativeLayout) findViewById(R.id.linear1);
		LinearLayout layout6 = (LinearLayout) findViewById(R.id.linear2);
		LinearLayout layout7 = (LinearLayout) findViewById(R.id.linear3);
		RadioButton btnHmfw = (RadioButton) findViewById(R.id.rbtn_home_medical_service);
		btnHmfw.setChecked(true);
		layout7.setOnClickListener(this);
		layout5.setOnClickListener(this);
		layout6.setOnClickListener(this);

	}

	/**
	 * Must run before bindHomePageList, which adds parsed entries to homePageList using
	 * homePageParser.
	 */
	public void initData() {
		homePageList = ListUtils.createHomePageList();
		homePageParser = new HomePageParser();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshTitle();
		// With no network, this switches to the error view with the reload button visible.
		// reloadData below repeats the same check when data has not loaded yet.
		if (!NetworkUtils.isNetworkAvailable(this)) {// 没网络
			setViewVisiableBySynchronization(loadingLayout);
			setViewGoneBySynchronization(dataScrollView);
			setViewVisiableBySynchronization(reloadButton);
			loadingText.setText("网络连接异常，请检查网络连接设置");
			ImageLoader.display(loadingImage, "", AppDataStore.getDownloadDir(),
					R.drawable.ic_network_error);
		}
		updateUnreadCount();
		if (!dataLoaded)
			reloadData();
	}

	/**
	 * Counts unread items across the inherited message list and medication reminder list. For
	 * example, two messages with read "0" and one reminder with isRead 0 show a badge of "3", and
	 * a total of zero hides the badge.
	 */
	private void updateUnreadCount() {
		int count = 0;
		if (list != null && list.size() > 0) {
			for (GeiTuiMessage msg : list) {
				if (msg.getRead().equals("0"))
					count++;
			}
		}
		if (medicinalRemindList != null && medicinalRemindList.size() > 0) {
			for (NotificationDetailBean remind : medicinalRemindList) {
				if (remind.getIsRead() == 0)
					count++;
			}
		}

		if (count == 0) {
			setViewGoneBySynchronization(unreadCountView);
		} else {
			setViewVisiableBySynchronization(unreadCountView);
			unreadCountView.setText(count + "");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		ActivityCollector.clear();
		super.onDestroy();
	}

	/**
	 * Moves the focused dot when the page changes. selectedPosition starts at 0 to match the first
	 * dot, which applyHospitalInfo creates already focused.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		private int selectedPosition = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			currentBannerIndex = arg0;
			// Unfocuses the previously selected dot before focusing the new one, so exactly one
			// dot shows as focused.
			dotViews.get(selectedPosition).setBackgroundResource(R.drawable.page_indicator);
			dotViews.get(arg0).setBackgroundResource(R.drawable.page_indicator_focused);
			selectedPosition = arg0;
		}
	}

	/**
	 * Runs on the scheduler thread, first after 1 second and then every 3 seconds. It wraps the
	 * index around the banner count: with three banners, index 2 becomes (2 + 1) % 3 = 0.
	 */
	private class BannerTask implements Runnable {
		@Override
		public void run() {
			// Locks on the pager object while computing the next index, then hands the page change
			// to bannerHandler so the view is touched only on the UI thread.
			synchronized (bannerPager) {
				currentBannerIndex = (currentBannerIndex + 1) % bannerImages.size();
				bannerHandler.obtainMessage().sendToTarget();
			}
		}
	}

	/**
	 * A blank url leaves the layout's own image in place. Otherwise the icon is loaded into the
	 * download directory with no placeholder resource (0).
	 */
	private void loadIcon(ImageView imageView, String url) {
		if (StringUtils2.isNotBlank(url)) {
			ImageLoader.display(imageView, url, AppDataStore.getDownloadDir(), 0);
		}

	}

	/**
	 * Nine widgets per role, one for each grid slot; the number in a field name matches its slot
	 * and its lay_N layout id.
	 */
	private ImageView functionImage1, functionImage2, functionImage3,
			functionImage4, functionImage5, functionImage6, functionImage7,
			functionImage8, functionImage9;
	private TextView functionText1, functionText2, functionText3, functionText4,
			functionText5, functionText6, functionText7, functionText8,
			functionText9;
	private LinearLayout functionLayout1, functionLayout2, functionLayout3,
			functionLayout4, functionLayout5, functionLayout6, functionLayout7,
			functionLayout8, functionLayout9;
	private TextView functionCodeText2, functionCodeText3, functionCodeText4,
			functionCodeText5, functionCodeText6, functionCodeText7,
			functionCodeText8, functionCodeText9, functionCodeText1;
	private TextView functionTypeText2, functionTypeText3, functionTypeText4,
			functionTypeText5, functionTypeText6, functionTypeText7,
			functionTypeText8, functionTypeText9, functionTypeText1;
	private TextView urlText2, urlText3, urlText4, urlText5, urlText6,
			urlText7, urlText8, urlText9, urlText1;
	private TextView titleText2, titleText3, titleText4, titleText5, titleText6,
			titleText7, titleText8, titleText9, titleText1,noPasswordLoginText1,noPasswordLoginText2,noPasswordLoginText3,
			noPasswordLoginText4,noPasswordLoginText5,noPasswordLoginText6,noPasswordLoginText7,noPasswordLoginText8,noPasswordLoginText9;
	private ImageView lockImage1, lockImage2, lockImage3, lockImage4,
			lockImage5, lockImage6, lockImage7, lockImage8, lockImage9;

	/**
	 * Expects at least nine entries, which bindHomePageList checks before calling it. Slots 1 to 8
	 * take list indexes 0 to 7, and slot 9 depends on whether the list holds exactly nine entries
	 * or more.
	 */
	private void bindHomePageItems() {
		HomePageBean bean1 = homePageList.get(0);
		String functionCode1 = bean1.getFunctionCode();
		functionCodeText1.setText(functionCode1);
		String functionType1 = bean1.getFunctionType();
		functionTypeText1.setText(functionType1);
		String title1 = bean1.getFunctionTitle();
		String url1 = bean1.getUrl();
		urlText1.setText(url1);
		titleText1.setText(title1);
		functionText1.setText(title1);

		String imgUrl1 = bean1.getIconUrl();
		loadIcon(functionImage1, imgUrl1);
		String noPasswordLogin = bean1.getNoPasswordLogin();
		noPasswordLoginText1.setText(noPasswordLogin);
		// An open flag of "0" makes the slot tappable. Any other value shows the lock image and
		// sets no listener here, so the slot stays inert.
		if (bean1.getOpenFlag().equals("0")) {
			functionLayout1.setOnClickListener(this);
		} else {
			setViewVisiableBySynchronization(lockImage1);
		}

		HomePageBean bean2 = homePageList.get(1);
		String title2 = bean2.getFunctionTitle();
		String functionCode2 = bean2.getFunctionCode();
		functionCodeText2.setText(functionCode2);
		String functionType2 = bean2.getFunctionType();
		functionTypeText2.setText(functionType2);
		String url2 = bean2.getUrl();
		urlText2.setText(url2);
		titleText2.setText(title2);
		functionText2.setText(title2);

		String imgUrl2 = bean2.getIconUrl();
		loadIcon(functionImage2, imgUrl2);
		if (bean2.getOpenFlag().equals("0")) {
			functionLayout2.setOnClickListener(this);
		} else {
			setViewVisiableBySynchronization(lockImage2);
		}
		String noPasswordLogin1 = bean2.getNoPasswordLogin();
		noPasswordLoginText2.setText(noPasswordLogin1);

		HomePageBean bean3 = homePageList.get(2);
		String title3 = bean3.getFunctionTitle();
		String functionCode3 = bean3.getFunctionCode();
		functionCodeText3.setText(functionCode3);
		String functionType3 = bean3.getFunctionType();
		functionTypeText3.setText(functionType3);
		String url3 = bean3.getUrl();
		urlText3.setText(url3);
		titleText3.setText(title3);
		functionText3.setText(title3);

		String imgUrl3 = bean3.getIconUrl();
		loadIcon(functionImage3, imgUrl3);
		if (bean3.getOpenFlag().equals("0")) {
			functionLayout3.setOnClickListener(this);

		} else {
			setViewVisiableBySynchronization(lockImage3);
		}
		String noPasswordLogin2 = bean3.getNoPasswordLogin();
		noPasswordLoginText3.setText(noPasswordLogin2);


		HomePageBean bean4 = homePageList.get(3);
		String title4 = bean4.getFunctionTitle();
		String functionCode4 = bean4.getFunctionCode();
		functionCodeText4.setText(functionCode4);
		String functionType4 = bean4.getFunctionType();
		functionTypeText4.setText(functionType4);
		String url4 = bean4.getUrl();
		urlText4.setText(url4);
		titleText4.setText(title4);
		functionText4.setText(title4);

		String imgUrl4 = bean4.getIconUrl();
		loadIcon(functionImage4, imgUrl4);
		if (bean4.getOpenFlag().equals("0")) {
			functionLayout4.setOnClickListener(this);

		} else {
			setViewVisiableBySynchronization(lockImage4);
		}
		String noPasswordLogin3 = bean4.getNoPasswordLogin();
		noPasswordLoginText4.setText(noPasswordLogin3);

		HomePageBean bean5 = homePageList.get(4);
		String title5 = bean5.getFunctionTitle();
		String functionCode5 = bean5.getFunctionCode();
		functionCodeText5.setText(functionCode5);
		String functionType5 = bean5.getFunctionType();
		functionTypeText5.setText(functionType5);
		String url5 = bean5.getUrl();
		urlText5.setText(url5);
		titleText5.setText(title5);
		functionText5.setText(title5);

		String imgUrl5 = bean5.getIconUrl();
		loadIcon(functionImage5, imgUrl5);
		if (bean5.getOpenFlag().equals("0")) {
			functionLayout5.setOnClickListener(this);

		} else {
			setViewVisiableBySynchronization(lockImage5);
		}
		String noPasswordLogin4 = bean5.getNoPasswordLogin();

		noPasswordLoginText5.setText(noPasswordLogin4);
		HomePageBean bean6 = homePageList.get(5);
		String title6 = bean6.getFunctionTitle();
		String functionCode6 = bean6.getFunctionCode();
		String functionType6 = bean6.getFunctionType();
		functionTypeText6.setText(functionType6);
		String url6 = bean6.getUrl();
		urlText6.setText(url6);
		titleText6.setText(title6);
		// From slot 6 on, a blank title or code, including a whitespace-only one, is written as an
		// empty string. The slot's click handler then skips it through its isNotBlank check.
		if (StringUtils2.isNotBlank(title6)) {
			functionText6.setText(title6);
		} else {
			functionText6.setText("");
		}
		if (StringUtils2.isNotBlank(functionCode6)) {
			functionCodeText6.setText(functionCode6);
		} else {
			functionCodeText6.setText("");
		}

		String imgUrl6 = bean6.getIconUrl();
		loadIcon(functionImage6, imgUrl6);
		if (bean6.getOpenFlag().equals("0")) {
			functionLayout6.setOnClickListener(this);
		} else {
			setViewVisiableBySynchronization(lockImage6);
		}
		String noPasswordLogin5 = bean6.getNoPasswordLogin();
		noPasswordLoginText6.setText(noPasswordLogin5);

		HomePageBean bean7 = homePageList.get(6);
		String title7 = bean7.getFunctionTitle();
		String functionCode7 = bean7.getFunctionCode();
		String functionType7 = bean7.getFunctionType();
		functionTypeText7.setText(functionType7);
		String url7 = bean7.getUrl();
		urlText7.setText(url7);
		titleText7.setText(title7);
		if (StringUtils2.isNotBlank(title7)) {
			functionText7.setText(title7);
		} else {
			functionText7.setText("");
		}
		if (StringUtils2.isNotBlank(functionCode7)) {
			functionCodeText7.setText(functionCode7);
		} else {
			functionCodeText7.setText("");
		}

		String imgUrl7 = bean7.getIconUrl();
		loadIcon(functionImage7, imgUrl7);
		if (bean7.getOpenFlag().equals("0")) {
			functionLayout7.setOnClickListener(this);
		} else {
			setViewVisiableBySynchronization(lockImage7);
		}
		String noPasswordLogin6 = bean7.getNoPasswordLogin();
		noPasswordLoginText7.setText(noPasswordLogin6);

		HomePageBean bean8 = homePageList.get(7);
		String title8 = bean8.getFunctionTitle();
		String functionCode8 = bean8.getFunctionCode();
		String functionType8 = bean8.getFunctionType();
		functionTypeText8.setText(functionType8);
		String url8 = bean8.getUrl();
		urlText8.setText(url8);
		titleText8.setText(title8);
		if (StringUtils2.isNotBlank(title8)) {
			functionText8.setText(title8);
		} else {
			functionText8.setText("");
		}
		if (StringUtils2.isNotBlank(functionCode8)) {
			functionCodeText8.setText(functionCode8);
		} else {
			functionCodeText8.setText("");
		}

		String imgUrl8 = bean8.getIconUrl();
		loadIcon(functionImage8, imgUrl8);
		if (bean8.getOpenFlag().equals("0")) {
			functionLayout8.setOnClickListener(this);
		} else {
			setViewVisiableBySynchronization(lockImage8);
		}
		String noPasswordLogin7 = bean8.getNoPasswordLogin();
		noPasswordLoginText8.setText(noPasswordLogin7);

		// 第9个为“更多”,如果config>9时就放在更多里。
		if (homePageList.size() == 9) {
			HomePageBean bean9 = homePageList.get(8);
			String functionCode9 = bean9.getFunctionCode();
			String title9 = bean9.getFunctionTitle();
			String functionType9 = bean9.getFunctionType();
			functionTypeText9.setText(functionType9);
			String url9 = bean9.getUrl();
			urlText9.setText(url9);
			titleText9.setText(title9);
			if (StringUtils2.isNotBlank(title9)) {
				functionText9.setText(title9);
			} else {
				functionText9.setText("");
			}
			if (StringUtils2.isNotBlank(functionCode9)) {
				functionCodeText9.setText(functionCode9);
			} else {
				functionCodeText9.setText("");
			}
			String title8Alt = bean9.getFunctionTitle();
			functionText9.setText(title8Alt);
			String imgUrl9 = bean9.getIconUrl();
			loadIcon(functionImage9, imgUrl9);
			if (bean9.getOpenFlag().equals("0")) {
				functionLayout9.setOnClickListener(this);
			} else {
				setViewVisiableBySynchronization(lockImage9);
			}
			String noPasswordLogin8 = bean9.getNoPasswordLogin();
			noPasswordLoginText9.setText(noPasswordLogin8);

		} else if (homePageList.size() > 9) {
			// Code "33" with type "1" sends a tap into handleFunction's internal "33" branch,
			// which opens MoreServiceActivity because the list holds more than nine entries. Only
			// the background is set here, and the icon source stays as it is.
			functionCodeText9.setText("33");
			functionTypeText9.setText("1");
			functionImage9.setBackgroundResource(R.drawable.grid_gdfw);
			functionText9.setText(getString(R.string.gdfw_text));
			functionLayout9.setOnClickListener(this);
		}

	}

	private LinearLayout layoutPdjh;
	private LinearLayout layoutWdgh;
	private LinearLayout layoutWdbg;

	/**
	 * The queue tile is hidden in the Zysy system, and then it has neither content nor a listener.
	 * The register and report tiles are always set up.
	 */
	private void initBottomGrid() {
		if (AppConfig.isZysySystem()) {
			setViewGoneBySynchronization(layoutPdjh);
		} else {
			setViewVisiableBySynchronization(layoutPdjh);
			initBottomItem(R.id.lay_pdjh);
			layoutPdjh.setOnClickListener(this);
		}
		initBottomItem(R.id.lay_wdgh);
		initBottomItem(R.id.lay_wdbg);
		layoutWdgh.setOnClickListener(this);
		layoutWdbg.setOnClickListener(this);
	}


	/**
	 * The three bottom tiles contain the same child ids, so the image and text are looked up
	 * inside the given layout. An unrecognised id keeps the default image and label, and the
	 * layout id is stored as the view's tag.
	 */
	private void initBottomItem(int layId) {
		LinearLayout lay = (LinearLayout) findViewById(layId);
		ImageView imageView = (ImageView) lay
				.findViewById(R.id.homepage_item_img);
		TextView textView = (TextView) lay.findViewById(R.id.homepage_item_text);

		int imgid = R.drawable.grid_default;
		int txtid = R.string.sjgh_text;
		if (layId == R.id.lay_wdgh) {
			imgid = R.drawable.grid_bottom_wdgh;
			txtid = R.string.wdgh_text;
		} else if (layId == R.id.lay_wdbg) {
			imgid = R.drawable.grid_bottom_wdbg;
			txtid = R.string.wdbg_text;
		} else if (layId == R.id.lay_pdjh) {
			imgid = R.drawable.grid_bottom_pdjh;
			txtid = R.string.pdjh_text;
		}
		imageView.setImageResource(imgid);
		textView.setText(txtid);
		lay.setTag(layId);
	}
   //所有的点击事件都在这
	@Override
	public void onClick(View v) {
		switch (v.getId()) {



			case R.id.iv_backtitle:
				backToAreaHome();
				break;

			case R.id.linear1:
				openMyMessage();
				break;
			case R.id.linear2:
				openHealthManager();
				break;
			case R.id.linear3://我的服务
				openMyService();
				break;
			case R.id.btn_single_reLoad:
				// 加载失败界面的重新加载数据
				reloadData();
				break;
			case R.id.lay_1:
				onItem1Click();

				break;
			case R.id.lay_2:

				onItem2Click();
				break;
			case R.id.lay_3:
				onItem3Click();
				break;
			case R.id.lay_4:
				onItem4Click();
				break;
			case R.id.lay_5:
				onItem5Click();
				break;
			case R.id.lay_6:
				onItem6Click();
				break;
			case R.id.lay_7:
				onItem7Click();
				break;
			case R.id.lay_8:
				onItem8Click();
				break;
			case R.id.lay_9:
				onItem9Click();
				break;
			case R.id.layout_wdgh:
				openMyRegister();
				break;
			case R.id.layout_wdbg:
				// Uses the report tile's displayed label as the next screen's title, so the two
				// always match.
				TextView textView1 = (TextView) ((LinearLayout) findViewById(R.id.lay_wdbg))
						.findViewById(R.id.homepage_item_text);
				String title = textView1.getText().toString();
				openReport(title);
				break;
			case R.id.layout_pdjh:
				String activityTitle1 = getString(R.string.pdjh_text);
				openQueue(activityTitle1);
				break;
		}
	}

	/**
	 * The tap-to-retry path. With a network it shows the loading view, then either binds all three
	 * cached parts or starts the request chain. Without one it shows the error view and the reload
	 * button.
	 */
	private void reloadData() {
		if (!NetworkUtils.isNetworkAvailable(this)) {// 没网络
			setViewVisiableBySynchronization(loadingLayout);
			setViewGoneBySynchronization(dataScrollView);
			setViewVisiableBySynchronization(reloadButton);
			loadingText.setText("网络连接异常，请检查网络连接设置");
			ImageLoader.display(loadingImage, "", AppDataStore.getDownloadDir(),
					R.drawable.ic_network_error);
		} else {
			setViewVisiableBySynchronization(loadingLayout);
			setViewGoneBySynchronization(dataScrollView);
			setViewGoneBySynchronization(reloadButton);
			loadingText.setText("正在努力加载...");
			ImageLoader.display(loadingImage, "", AppDataStore.getDownloadDir(),

					R.drawable.ic_load_data);
			// The same all-or-nothing cache rule as onCreate: one missing part means fetching
			// everything again from the hospital list.
			JSONObject json5Hos = AppDataStore.loadTmpJson5(CACHE_HOS_LIST);
			JSONObject json4Info = AppDataStore.loadTmpJson4(CACHE_HOS_DETAIL);
			JSONObject json4Home = AppDataStore.loadTmpJson4(CACHE_HOME_PAGE_LIST);
			if (json5Hos != null && json4Info != null && json4Home != null) {
				applyHospitalList(json5Hos);
				applyHospitalInfo(json4Info);
				bindHomePageList(json4Home);
			} else {
				loadHospitalData();
			}
		}
	}

	/**
	 * 我的挂号
	 */
	public void openMyRegister() {
		if (isLogin()) {
			startActivity(new Intent(this, MyRegisterSingleActivity.class));
		} else {
			new CustomAlertDialog(HomepageActivityGrid.this).build().setMessage(
					"请登录！").setNegativeButton("确定", new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each login prompt in this class writes its own code under this preference
					// key before opening LoginActivity, and some also pass the title of the screen
					// that was asked for.
					AppPrefs.putString("0000", "1008");// 当主页面，没有登录时，点击列表，跳转登录页面，
					Intent intent = new Intent(HomepageActivityGrid.this, LoginActivity.class);// 跳转到登录注册页面
					startActivity(intent);

				}
			}).show();

		}

	}

	/**
	 * 我的报告
	 */

	private void openReport(String title) {
		if (isLogin()) {
			Intent intent = new Intent(this, AreamReportActivity.class);
			intent.putExtra("hospitalName", AppPrefs.getString("hosName", ""));
			intent.putExtra("activityTitle", title);
			startActivity(intent);
		} else {
			new CustomAlertDialog(HomepageActivityGrid.this).build().setMessage(
					"请登录！").setNegativeButton("确定", new OnClickListener() {

				@Override
				public void onClick(View v) {
					AppPrefs.putString("0000", "0005");// 当主页面，没有登录时，点击列表，跳转登录页面，
					Intent intent = new Intent(HomepageActivityGrid.this, LoginActivity.class);// 跳转到登录注册页面
					intent.putExtra("activityNextTitle", title);
					startActivity(intent);
				}
			}).show();
		}
	}


	/**
	 * Picks the queue screen by configuration: type three goes through hospital selection first,
	 * the Hmyl system uses the notice variant, and all others use MyCallNumberActivity. Each
	 * receives the tile title.
	 */
	private void openQueue(String title) {
		if (isLogin()) {
			Intent intent;
			if (AppConfig.isTypeThree()) {
				intent = new Intent(this, ChooseHospitalActivity.class);
				intent.putExtra("formWhere", "queuingNumber");
				intent.putExtra("activityNextTitle", title);
			} else {
				if (AppConfig.isHmylSystem()) {
					intent = new Intent(this, MyCallNumberNoticeActivity.class);
					intent.putExtra("activityTitle", title);
				} else {
					intent = new Intent(this, MyCallNumberActivity.class);
					intent.putExtra("activityTitle", title);
				}
			}
			startActivity(intent);
		} else {
			new CustomAlertDialog(HomepageActivityGrid.this).build().setMessage(
					"请登录！").setNegativeButton("确定", new OnClickListener() {

				@Override
				public void onClick(View v) {
					AppPrefs.putString("0000", "1009");
					Intent intent = new Intent(HomepageActivityGrid.this, LoginActivity.class);
					intent.putExtra("activityNextTitle", title);
					startActivity(intent);
				}
			}).show();
		}
	}

	/**
	 * Returns to the area home screen that matches the system flavour (Jyzd, Jh or the default)
	 * and finishes this screen so it is not left on the back stack.
	 */
	public void backToAreaHome() {
		Intent intent = new Intent();
		if (AppConfig.isJyzdSystem()) {
			intent.setClass(this, JyzdAreaHomeActivity.class);
		} else if (AppConfig.isJhSystem()) {
			intent.setClass(this, JhAreaHomepageActivity.class);
		} else {
			intent.setClass(this, AreaHomepageActivity.class);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * Starts the messages screen after DELAY_MILLIS on the main handler. openHealthManager and
	 * openMyService follow the same pattern, each with its own origin extra.
	 */
	public void openMyMessage() {
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(HomepageActivityGrid.this,
						MyMessageActivity.class);
				intent.putExtra("whereFrom", "single");
				startActivity(intent);
			}
		}, DELAY_MILLIS);
	}

	public void openHealthManager() {
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(HomepageActivityGrid.this,
						HealthManagerActivity.class);
				intent.putExtra("turnFrom", "single");
				startActivity(intent);
			}
		}, DELAY_MILLIS);
	}



	public void openMyService() {
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(HomepageActivityGrid.this,
						MyServiceActivity.class);
				intent.putExtra("whereFrom", "single");
				startActivity(intent);
			}
		}, DELAY_MILLIS);
	}

	/**
	 * Maps a tile's stored values to a screen. Type "1" means a built-in feature chosen by
	 * functionCode, and any other type, including blank, opens a web page built from url. Callers
	 * pass only non-blank codes, so functionCode is never null here. Unknown internal codes fall
	 * through with no action.
	 */
	public void handleFunction(String functionCode, String functionType,
			String url, String title,String noPasswordLogin) {
		if (StringUtils2.isNotBlank(functionType) && functionType.equals("1"))// 内部方法
		{
			if (functionCode.equals("ANDROIDXT001")) {
				logError("内部方法");
				Intent intent = new Intent(this, YuyueNoticeActivity.class);
				startActivity(intent);
			} else if (functionCode.equals("ANDROIDXT002")) {
				logError("内部方法");
				Intent intent = new Intent(this, IntelligenceTriageActivity.class);
				intent.putExtra("url", AppConfig.getFindPartsUrl());
				intent.putExtra("title", title);
				startActivity(intent);
			} else if (functionCode.equals("ANDROIDXT032")) {// 用药服务
				Intent intent = new Intent(this, MedicinalServiceActivity.class);
				intent.putExtra("activityTitle", title);
				startActivity(intent);
			} else if (functionCode.equals("ANDROIDXT003")) {

				openHospitalGuide();
			} else if (functionCode.equals("ANDROIDXT004")) {// 医院资讯
				Intent intent = new Intent(this, HospitalInformationActivity.class);
				intent.putExtra("type", "20");
				intent.putExtra("title", "医院资讯");
				startActivity(intent);
			} else if (functionCode.equals("ANDROIDXT018")) {// 新闻中心
				// The Zysy system shows the native information list for this code. Other systems
				// open a web page whose address is read from the preference scoped to the current
				// hosId, which is empty if none is stored.
				if (AppConfig.isZysySystem()) {
					Intent intent = new Intent(this, HospitalInformationActivity.class);
					intent.putExtra("type", "20");
					intent.putExtra("title", "新闻中心");
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, JyzdHosWebActivity.class);
					intent.putExtra("link_url", AppPrefs.getScopedString(
							"NEWS_CENTER_URL", AppPrefs.getString("hosId", ""), ""));
					intent.putExtra("link_title", title);
					startActivity(intent);
				}
			} else if (functionCode.equals("ANDROIDXT009")) {// 专家介绍
				Intent intent = new Intent(this, DoctorIntroduceActivity.class);
				startActivity(intent);
			} else if (functionCode.equals("ANDROIDXT021")) {// 科室大全
				Intent intent = new Intent(this, DoctorDepartmentActivity.class);
				startActivity(intent);
			} else if (functionCode.equals("ANDROIDXT005")) {// 就诊服务
				// Chooses the settlement screen in priority order: the insurance flag set to SHOW
				// wins, then clinic mode TY, then XY. Any other mode, including empty, uses the Ed
				// list.
				if (isLogin()) {
					String clinicMode = AppPrefs.getScopedString("CLINIC_MODE",
							AppPrefs.getString("hosId", ""), "");
					String ifMediShow = AppPrefs.getScopedString("IF_MEDI_SHOW",
							AppPrefs.getString("hosId", ""), "");
					Intent intent;
					if (StringUtils2.isNotBlank(ifMediShow) && ifMediShow.equals(CommonCodes.ShowHideToggle.SHOW.getCode())) {
						intent = new Intent(this, ExamSettlementInputActivity.class);//医保添加
					} else if (StringUtils2.isNotBlank(clinicMode) && clinicMode.equals(CommonCodes.HospitalBranch.TY.getCode())) {
						intent = new Intent(this, ExamSettlementRegisterTyActivity.class);
					} else if (StringUtils2.isNotBlank(clinicMode) && clinicMode.equals(CommonCodes.HospitalBranch.XY.getCode())) {
						intent = new Intent(this, ExamSettlementListXyActivity.class);
					} else {
						intent = new Intent(this, ExamSettlementListEdActivity.class);
					}
					intent.putExtra("activityTitle", title);
					startActivity(intent);
				} else {
					new CustomAlertDialog(HomepageActivityGrid.this).build().setMessage(
							"请登录！").setNegativeButton("确定", new OnClickListener() {

						@Override
						public void onClick(View v) {
							AppPrefs.putString("0000", "1014");
							Intent intent = new Intent(HomepageActivityGrid.this, LoginActivity.class);
							intent.putExtra("activityNextTitle", title);
							startActivity(intent);
						}
					}).show();
				}
			} else if (functionCode.equals("ANDROIDXT006")) {
				// This code only shows a dialog and opens no screen.
				alertMyDialog("未开通");
			} else if (functionCode.equals("ANDROIDXT007")) {
				Intent intent = new Intent(this, HospitalizationInfoActivity.class);
				startActivity(intent);
			} else if (functionCode.equals("ANDROIDXT011")) {
				Intent intent = new Intent(this, GarageManagementActivity.class);
				intent.putExtra("link_title", title);
				startActivity(intent);
			} else if (functionCode.equals("ANDROIDXT028")) {// 体检通知
				if (isLogin()) {
					startActivity(new Intent(this, PhysicalExaminationNoticeActivity.class));
				} else {
					new CustomAlertDialog(HomepageActivityGrid.this).build().setMessage(
							"请登录！").setNegativeButton("确定", new OnClickListener() {

						@Override
						public void onClick(View v) {
							AppPrefs.putString("0000", "1019");
							Intent intent = new Intent(HomepageActivityGrid.this, LoginActivity.class);
							startActivity(intent);
						}
					}).show();
				}
			} else if (functionCode.equals("ANDROIDXT029")) {// 体检预约
				if (isLogin()) {
					Intent intent = new Intent(this, PhysicalOrderListActivity.class);
					intent.putExtra("fromWhere", "singleHome");
					startActivity(intent);
				} else {
					new CustomAlertDialog(HomepageActivityGrid.this).build().setMessage(
							"请登录！").setNegativeButton("确定", new OnClickListener() {

						@Override
						public void onClick(View v) {
							AppPrefs.putString("0000", "1020");
							Intent intent = new Intent(HomepageActivityGrid.this, LoginActivity.class);
							startActivity(intent);
						}
					}).show();
				}
			} else if (functionCode.equals("ANDROIDXT008")) {
				Intent intent = new Intent(this, HospitalSericeActivity.class);
				startActivity(intent);
			} else if (functionCode.equals("33")) {// 更多服务
				// The target depends on the list size: exactly nine entries opens
				// HospitalSericeActivity, more than nine opens MoreServiceActivity, and fewer than
				// nine does nothing.
				if (homePageList.size() == 9) {
					logError("内部方法");
					Intent intent = new Intent(this, HospitalSericeActivity.class);
					startActivity(intent);
				} else if (homePageList.size() > 9) {
					Intent intent = new Intent(this, MoreServiceActivity.class);
					startActivity(intent);
				}
			} else if (functionCode.equals("ANDROIDXT010")) {// 就诊报告
				if (isLogin()) {
					Intent intent = new Intent(this, ClinicReportActivity.class);
					startActivity(intent);// 就诊报告
				} else {
					new CustomAlertDialog(HomepageActivityGrid.this).build().setMessage(
							"请登录！").setNegativeButton("确定", new OnClickListener() {

						@Override
						public void onClick(View v) {
							AppPrefs.putString("0000", "1010");
							Intent intent = new Intent(HomepageActivityGrid.this, LoginActivity.class);
							startActivity(intent);
						}
					}).show();
				}
			} else if (functionCode.equals("ANDROIDXT042")) {// 科室检查预约
				if (isLogin()) {
					Intent intent = new Intent(this, CheckReserveActivity.class);
					startActivity(intent);// 科室检查预约
				} else {
					new CustomAlertDialog(HomepageActivityGrid.this).build().setMessage(
							"请登录！").setNegativeButton("确定", new OnClickListener() {

						@Override
						public void onClick(View v) {
							AppPrefs.putString("0000", "1025");
							Intent intent = new Intent(HomepageActivityGrid.this, LoginActivity.class);
							startActivity(intent);
						}
					}).show();
				}
			} else if (functionCode.equals("ANDROIDXT043")) {// 床位预约
				if (isLogin()) {
					Intent intent = new Intent(this, BedReserveActivity.class);
					startActivity(intent);// 床位预约
				} else {
					new CustomAlertDialog(HomepageActivityGrid.this).build().setMessage(
							"请登录！").setNegativeButton("确定", new OnClickListener() {

						@Override
						public void onClick(View v) {
							AppPrefs.putString("0000", "1026");
							Intent intent = new Intent(HomepageActivityGrid.this, LoginActivity.class);
							startActivity(intent);// 跳转到登录注册页面
						}
					}).show();
				}
			} else if (functionCode.equals("ANDROIDXT017")) {// 学术推广
				Intent intent = new Intent(this, JyzdHosWebActivity.class);
				intent.putExtra("link_title", title);
				intent.putExtra("link_url", AppPrefs.getScopedString(
						"CLINIC_TRAIN_URL", AppPrefs.getString("hosId", ""), ""));
				startActivity(intent);
			} else if (functionCode.equals("ANDROIDXT011")) {
				logError("内部方法");
				Intent intent = new Intent(this, GarageManagementActivity.class);
				intent.putExtra("link_title", title);
				startActivity(intent);
			} else if (functionCode.equals("ANDROIDXT012")) {// 叫号功能
				logError("内部方法");
				openQueue(title);
			} else if (functionCode.equals("ANDROIDXT013")) {// 我的挂号
				logError("内部方法");
				openMyRegister();
			} else if (functionCode.equals("ANDROIDXT014")) {// 我的报告
				logError("内部方法");
				openReport(title);
			} else if (functionCode.equals("ANDROIDXT015")) {// 我的就诊
				logError("内部方法");
				if (isLogin()) {
					Intent intent = new Intent(this, VisitCenterActivity.class);
					startActivity(intent);
				} else {
					new CustomAlertDialog(HomepageActivityGrid.this).build().setMessage(
							"请登录！").setNegativeButton("确定", new OnClickListener() {

						@Override
						public void onClick(View v) {
							AppPrefs.putString("0000", "1013");
							Intent intent = new Intent(HomepageActivityGrid.this, LoginActivity.class);
							startActivity(intent);
						}
					}).show();
				}
			} else if (functionCode.equals("ANDROIDXT027")) {// 用药提醒
				if (isLogin()) {
					// When logged in, the reminder request runs first and its response picks the
					// screen in requestCallback. After login, onActivityResult with code 64
					// repeats the request.
					loadMedicinalRemind();
				} else {
					new CustomAlertDialog(HomepageActivityGrid.this).build().setMessage(
							"请登录！").setNegativeButton("确定", new OnClickListener() {

						@Override
						public void onClick(View v) {
							AppPrefs.putString("0000", "1017");// 当主页面，没有登录时，点击列表，跳转登录页面，
							Intent intent = new Intent(HomepageActivityGrid.this, LoginActivity.class);// 跳转到登录注册页面
							startActivityForResult(intent, 64);
						}
					}).show();
				}
			} else if (functionCode.equals("ANDROIDXT026")) {
				if (isLogin()) {
					String hosId = AppPrefs.getString("hosId", "");
					String ifHosShow = AppPrefs.getScopedString("IF_HOS_SHOW",
							hosId, "");
					// A non-empty per-hospital flag other than "0" opens the bill list with
					// hospital id, name and id card from preferences. An empty or "0" flag opens
					// the single bill screen.
					if (!TextUtils.isEmpty(ifHosShow) && !ifHosShow.equals("0")) {
						Intent intent = new Intent(this, HospitalizationBillListActivity.class);
						intent.putExtra("hosId", hosId);
						intent.putExtra("userName", AppPrefs.getString("name", ""));
						intent.putExtra("idCard", AppPrefs.getString("idcard", ""));
						startActivity(intent);
					} else {
						startActivity(new Intent(this, HospitalizationBillActivity.class));
					}
				} else {
					new CustomAlertDialog(HomepageActivityGrid.this).build().setMessage(
							"请登录！").setNegativeButton("确定", new OnClickListener() {

						@Override
						public void onClick(View v) {
							AppPrefs.putString("0000", "1015");
							Intent intent = new Intent(HomepageActivityGrid.this, LoginActivity.class);
							startActivity(intent);
						}
					}).show();
				}
			} else if (functionCode.equals("ANDROIDXT030")) {// 体检报告
				if (isLogin()) {
					startActivity(new Intent(this, PhysicalExamReportListActivity.class));
				} else {
					new CustomAlertDialog(HomepageActivityGrid.this).build().setMessage(
							"请登录！").setNegativeButton("确定", new OnClickListener() {

						@Override
						public void onClick(View v) {
							AppPrefs.putString("0000", "1018");// 当主页面，没有登录时，点击列表，跳转登录页面，
							// Started for result 69; a successful login makes onActivityResult
							// open the exam report list directly.
							Intent intent = new Intent(HomepageActivityGrid.this, LoginActivity.class);
							// 跳转到登录注册页面
							startActivityForResult(intent, 69);
						}
					}).show();
				}
			} else if (functionCode.equals("ANDROIDXT033")) {// 家庭医生
				startActivity(new Intent(this, FamilyDoctorActivity.class));
			} else if (functionCode.equals("ANDROIDXT031")) {// 授权使用
				if (isLogin()) {
					// Delegates to the user session singleton, which starts the feature from this
					// activity.
					UserSession.getInstance().launch(this);
				} else {
					new CustomAlertDialog(HomepageActivityGrid.this).build().setMessage(
							"请登录！").setNegativeButton("确定", new OnClickListener() {

						@Override
						public void onClick(View v) {
							AppPrefs.putString("0000", "1012");
							Intent intent = new Intent(HomepageActivityGrid.this, LoginActivity.class);
							startActivity(intent);
						}
					}).show();
				}
			} else if (functionCode.equals("ANDROIDXT036")) {// 就医信用积分
				if (isLogin()) {
					startActivity(new Intent(this, MedicalCreditActivity.class));
				} else {
					new CustomAlertDialog(HomepageActivityGrid.this).build().setMessage(
							"请登录！").setNegativeButton("确定", new OnClickListener() {

						@Override
						public void onClick(View v) {
							AppPrefs.putString("0000", "1021");// 就医信用积分
							Intent intent = new Intent(HomepageActivityGrid.this, LoginActivity.class);
							startActivity(intent);
						}
					}).show();
				}
			}

		} else {// 接口
			// Web-page tiles. The configured url is used directly, with a hospital id or login
			// token appended only in the cases below.
			Intent intent = new Intent();

			/*
			 * 判断是否为配置导诊
			 */

			if (functionCode.equals("ANDROIDXT002")) {

				// The hospital id is concatenated with no separator. For example, a url ending in
				// "hosId=" and a stored id "H1" produce "...hosId=H1".
				intent.setClass(this, IntelligenceTriageActivity.class);
				intent.putExtra("url",
						url + AppPrefs.getString("hosId", ""));
				intent.putExtra("title", title);
				startActivity(intent);
			} else {
				intent.setClass(this, CommenActivity.class);
				/*
				 * 判断是否需要登录才能进入
				 */
				if (StringUtils2.isNotBlank(noPasswordLogin)&&noPasswordLogin.equals("0")) {
						if(isLogin()){
							intent.putExtra("title", title);
							intent.putExtra("url", url + "&token=" + CipherUtil.buildLoginToken());
							startActivity(intent);
						}  else {// 当主页面，未进入登录页面
							new CustomAlertDialog(HomepageActivityGrid.this).build().setMessage(
									"请登录！").setNegativeButton("确定", new OnClickListener() {

								@Override
								public void onClick(View v) {
									AppPrefs.putString("0000", "1012");
									Intent intent = new Intent(HomepageActivityGrid.this, LoginActivity.class);
									startActivity(intent);
								}
							}).show();
						}


				}else {
					intent.putExtra("url", url);
					intent.putExtra("title", title);
					startActivity(intent);
				}

			}

		}
	}

	/**
	 * Reads back the values bindHomePageItems stored for slot 1. A blank code means the slot was
	 * never filled, so the tap is ignored. The other eight onItemNClick methods do the same for
	 * their own slot.
	 */
	public void onItem1Click() {
		if (hasHomePageData()) {
			String functionCode = functionCodeText1.getText().toString();
			String functionType = functionTypeText1.getText().toString();
			String url = urlText1.getText().toString();
			String title = titleText1.getText().toString();
			String noPasswordLogin = noPasswordLoginText1.getText().toString();
			if (StringUtils2.isNotBlank(functionCode)) {
				handleFunction(functionCode, functionType, url, title,noPasswordLogin);
			}
		}
	}

	public void onItem2Click() {
		if (hasHomePageData()) {
			String functionCode = functionCodeText2.getText().toString();
			String functionType = functionTypeText2.getText().toString();
			String url = urlText2.getText().toString();
			String title = titleText2.getText().toString();
			String noPasswordLogin = noPasswordLoginText2.getText().toString();
			if (StringUtils2.isNotBlank(functionCode)) {
				handleFunction(functionCode, functionType, url, title,noPasswordLogin);
			}
		}
	}

	public void onItem3Click() {
		if (hasHomePageData()) {
			String functionCode = functionCodeText3.getText().toString();
			String functionType = functionTypeText3.getText().toString();
			String url = urlText3.getText().toString();
			String title = titleText3.getText().toString();
			String noPasswordLogin = noPasswordLoginText3.getText().toString();
			if (StringUtils2.isNotBlank(functionCode)) {
				handleFunction(functionCode, functionType, url, title,noPasswordLogin);
			}
		}
	}

	public void onItem4Click() {
		if (hasHomePageData()) {
			String functionCode = functionCodeText4.getText().toString();
			String functionType = functionTypeText4.getText().toString();
			String url = urlText4.getText().toString();
			String title = titleText4.getText().toString();
			String noPasswordLogin = noPasswordLoginText4.getText().toString();
			if (StringUtils2.isNotBlank(functionCode)) {
				handleFunction(functionCode, functionType, url, title,noPasswordLogin);
			}
		}
	}

	/**
	 * The configuration chooses between the default hospital guide and the Ty variant.
	 */
	private void openHospitalGuide() {
		startActivity(AppConfig.useDefaultHospitalGuide() ? new Intent(this, HospitalGuideActivity.class)
				: new Intent(this, HospitalGuideTyActivity.class));
	}

	private void onItem5Click() {
		if (hasHomePageData()) {
			String functionCode = functionCodeText5.getText().toString();
			String functionType = functionTypeText5.getText().toString();
			String url = urlText5.getText().toString();
			String title = titleText5.getText().toString();
			String noPasswordLogin = noPasswordLoginText5.getText().toString();
			if (StringUtils2.isNotBlank(functionCode)) {
				handleFunction(functionCode, functionType, url, title,noPasswordLogin);
			}
		}
	}

	private void onItem6Click() {
		if (hasHomePageData()) {
			String functionCode = functionCodeText6.getText().toString();
			String functionType = functionTypeText6.getText().toString();
			String url = urlText6.getText().toString();
			String title = titleText6.getText().toString();
			String noPasswordLogin = noPasswordLoginText6.getText().toString();
			if (StringUtils2.isNotBlank(functionCode)) {
				handleFunction(functionCode, functionType, url, title,noPasswordLogin);
			}
		}
	}

	public void onItem7Click() {
		if (hasHomePageData()) {
			String functionCode = functionCodeText7.getText().toString();
			String functionType = functionTypeText7.getText().toString();
			String url = urlText7.getText().toString();
			String title = titleText7.getText().toString();
			String noPasswordLogin = noPasswordLoginText7.getText().toString();
			if (StringUtils2.isNotBlank(functionCode)) {
				handleFunction(functionCode, functionType, url, title,noPasswordLogin);
			}
		}
	}

	private void onItem8Click() {
		if (hasHomePageData()) {
			String functionCode = functionCodeText8.getText().toString();
			String functionType = functionTypeText8.getText().toString();
			String url = urlText8.getText().toString();
			String title = titleText8.getText().toString();
			String noPasswordLogin = noPasswordLoginText8.getText().toString();
			if (StringUtils2.isNotBlank(functionCode)) {
				handleFunction(functionCode, functionType, url, title,noPasswordLogin);
			}
		}
	}

	public void onItem9Click() {
		if (hasHomePageData()) {
			String functionCode = functionCodeText9.getText().toString();
			String functionType = functionTypeText9.getText().toString();
			String url = urlText9.getText().toString();
			String title = titleText9.getText().toString();
			String noPasswordLogin = noPasswordLoginText9.getText().toString();
			if (StringUtils2.isNotBlank(functionCode)) {
				handleFunction(functionCode, functionType, url, title,noPasswordLogin);
			}
		}
	}

	/**
	 * Exit sequence: clears the temporary cache and stored hospital info, records the exit time,
	 * drops the token, then finishes and exits. System.exit(0) ends the process, so the steps
	 * before it must complete first.
	 */
	private final OnClickListener exitClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			AppDataStore.clearCache();
			AppPrefs.clearHospitalInfo();
			AppPrefs.putBoolean("isFirst", false);
			AppPrefs.putString("exitTime",
					String.valueOf(System.currentTimeMillis()));
			AppPrefs.putString("token", null);
			finish();
			AppManager.getInstance().exitApp();
			System.exit(0);

		}
	};
	/**
	 * Does nothing of its own and is passed as the dialog's cancel action.
	 */
	private final OnClickListener cancelClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	private String turnFrom;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (AppConfig.isTypeThree() && keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			if (AppConfig.isJyzdSystem()) {
				intent.setClass(this, JyzdAreaHomeActivity.class);
			} else{
				if(AppConfig.isJhSystem()) {
					intent.setClass(this, JhAreaHomepageActivity.class);
				} else {
					intent.setClass(this, AreaHomepageActivity.class);
				}
			}
			startActivity(intent);
			finish();
			// The activity has already finished and the area home screen has started, so the
			// default back handling is not relied on here.
			return false;
		} else {
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getRepeatCount() == 0)) {
				backPressHelper.cancelAll();
				DialogUtils.showTwoButtonDialog(HomepageActivityGrid.this, "提示 ",
						"你确定要退出应用吗?", "取消", "确定", cancelClickListener,
						exitClickListener);
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
	}

	@Override
	public void onStop() {
		if (bannerScheduler != null) {
			bannerScheduler.shutdown();
		}
		super.onStop();
	}

	Runnable gridRefresher = new Runnable() {
		@Override
		public void run() {
			if (gridLayouts == null)
				return;
			gridContainer.removeAllViews();
			for (RelativeLayout grid : gridLayouts) {
				grid.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						String functionName = (String) view
								.getTag(R.id.tag_main_function_name);
						Toast.makeText(HomepageActivityGrid.this, functionName,
								Toast.LENGTH_SHORT).show();
					}
				});
				gridContainer.addView(grid);
			}
		}
	};

	/**
	 * Type three shows the short hospital name saved from the responses. Other configurations show
	 * the full name preference.
	 */
	private void refreshTitle() {
		if (AppConfig.isTypeThree()) {
			titleView7.setText(AppPrefs.getString("hosName", ""));
		} else {
			titleView7.setText(AppPrefs.getString("hospital_full_name", ""));
		}

	}

	/**
	 * First step of the chain. Its response is tagged TYPE_HOSPITAL_LIST and leads to the detail
	 * and tile requests. When offline it shows the error view but leaves the reload button's
	 * visibility as it was.
	 */
	private void loadHospitalData() {
		if (!NetworkUtils.isNetworkAvailable(this)) {// 没网络
			setViewVisiableBySynchronization(loadingLayout);
			setViewGoneBySynchronization(dataScrollView);
			loadingText.setText("网络连接异常，请检查网络连接设置");
			ImageLoader.display(loadingImage, "", AppDataStore.getDownloadDir(),
					R.drawable.ic_network_error);
			return;
		}

		JSONObject json = new JSONObject();
		try {
			json.put("sysCode", AppPrefs.getString("sysCode", ""));
			json.put("page", 1);
			httpRequester
					.sendRequest("300105", json.toString(), AppPrefs.getString("token", null),
							requestCallback, TYPE_HOSPITAL_LIST);
		} catch (Exception e) {
			LogUtils.log(e.getMessage());
		}
	}

	/**
	 * Requests the tile list for the stored hosId with mode 2. The response binds the grid and
	 * then starts the login and consent checks.
	 */
	private void loadHomePageList() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
			return;
		}

		JSONObject json = new JSONObject();
		try {
			json.put("mode", 2);
			json.put("hosId", AppPrefs.getString("hosId", ""));
			httpRequester
					.sendRequest("300106", json.toString(), AppPrefs.getString("token", null),
							requestCallback, TYPE_HOME_PAGE);
		} catch (Exception e) {
			LogUtils.log(e.getMessage());
		}

	}

	/**
	 * The modify time is stored when the request is sent, whatever the response turns out to be.
	 */
	private void loadHospitalDetail() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
			return;
		}
		AppPrefs.putLong("modifyTime", System.currentTimeMillis());
		JSONObject json = new JSONObject();
		try {
			json.put("sysCode", AppPrefs.getString("sysCode", ""));
			json.put("mapType", "1");
			json.put("hosId", AppPrefs.getString("hosId", ""));
			httpRequester.sendRequest("100501", json.toString(),
					AppPrefs.getString("token", null), requestCallback,
					TYPE_HOSPITAL_DETAIL);
		} catch (Exception e) {
			LogUtils.log(e.getMessage());
		}
	}

	/**
	 * The reminder request is sent with typeFlag "2" for the stored person. A JSONException while
	 * building the body means nothing is sent.
	 */
	private void loadMedicinalRemind() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			alertMyDialog(getString(R.string.no_network));
			return;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("hosId", AppPrefs.getString("hosId", ""));
			json.put("psnId", AppPrefs.getString("psnId", ""));
			json.put("typeFlag", "2");
			httpRequester.sendRequest("10040401", json.toString(),
					AppPrefs.getString("token", ""), requestCallback,
					TYPE_MEDICAL_REMIND);
		} catch (JSONException e) {
		}
	}

	/**
	 * Checks the user's consent status. The response is handled under TYPE_UPDATE_VERSION and may
	 * open the consent update screen.
	 */
	private void loadConsentStatus() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			alertMyDialog(getString(R.string.no_network));
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("psnId", AppPrefs.getString("psnId", ""));
			httpRequester.sendRequest("100228", json.toString(),
					AppPrefs.getString("token", ""), requestCallback,
					TYPE_UPDATE_VERSION);
		} catch (JSONException e) {
			LogUtils.logError("LoginActivity获取用户协议书接口失败" + e.getMessage());
		}
	}

	/**
	 * Sent without a token, so it works when logged out. If no sysCode is stored, org.json drops
	 * the key because put with a null value removes it.
	 */
	private void loadParams() {
		if (!NetworkUtils.isNetworkAvailable(HomepageActivityGrid.this)) {
			showToast(getString(R.string.no_network));
			return;
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("sysCode", AppPrefs.getString("sysCode", null));
			} catch (Exception e) {
				LogUtils.log(e.getMessage());
			}
			httpRequester.sendRequest("10010701", json.toString(), null, requestCallback,
					TYPE_PARAMS);
		}
	}

	/**
	 * Logs in again with the stored id card and password. The password goes through
	 * CryptoUtils.encrypt and then encode before it is sent, and the response is handled under
	 * TYPE_LOGIN.
	 */
	private void autoLogin() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("clientId", RCApplication.clientId);
				json.put("sysCode", AppPrefs.getString("sysCode", ""));
				json.put("user", AppPrefs.getString("idcard", ""));
				json.put("source", "1");
				json.put("userType", "1");
				String password = AppPrefs.getString("password", "");
				String encrypByte = CryptoUtils.encrypt(password);
				password = CryptoUtils.encode(encrypByte);
				json.put("password", password);
				httpRequester.sendRequest("100301", json.toString(),
						AppPrefs.getString("token", ""), requestCallback,
						TYPE_LOGIN);
			} catch (JSONException e) {
				LogUtils.logError("LoginActivity登录出错" + e.getMessage());
			}
		}
	}

	/**
	 * Replaces the tile list with the entries under "data" and records on the shared session
	 * whether the ANDROIDXT031 feature is offered. It always ends by showing the content and
	 * setting dataLoaded, even when "data" is missing.
	 */
	private void bindHomePageList(JSONObject json) {
		if (homePageList != null) {
			homePageList.clear();
		}
		JSONArray arrHomePage = JsonUtils.getJSONArray(json, "data");
		if (arrHomePage != null) {
			HomePageBean homePageBean;
			int length = arrHomePage.length();
			for (int i = 0; i < length; i++) {
				try {
					JSONObject item = arrHomePage.getJSONObject(i);
					// A malformed entry throws inside the loop, so only that entry is skipped and
					// the later slots move up by one.
					homePageBean = homePageParser.parseHomePage(item);
					homePageList.add(homePageBean);
					if (StringUtils2.isNotBlank(homePageBean.getFunctionCode())
							&& homePageBean.getFunctionCode().equals(
							"ANDROIDXT031")) {
						UserSession.getInstance().setHasDoctorConsultation(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Fewer than nine entries leaves the tiles as they are while the content still becomes
			// visible.
			if (homePageList != null && homePageList.size() >= 9) {
				bindHomePageItems();
			}
		}

		setViewGoneBySynchronization(loadingLayout);
		setViewVisiableBySynchronization(dataScrollView);
		dataLoaded = true;
	}

	/**
	 * Single handler for every request in this activity. A successful response usually saves its
	 * data, applies it and starts the next request; code "501" goes to getCaptcha; other failures
	 * show the server's messageOut when present.
	 */
	private final ResponseHandler.ResponseCallback requestCallback = new ResponseHandler.ResponseCallback() {

		@Override
		public void onResponse(String result, int type) {
			JSONObject jsonObject = JsonUtils.parseObject(result);
			if (type == TYPE_HOME_PAGE) {
				if (jsonObject != null && "0".equals(JsonUtils.getString(jsonObject, "code"))) {
					AppDataStore
							.saveTmpJson5(jsonObject, CACHE_HOME_PAGE_LIST);
					bindHomePageList(jsonObject);
				}
				// Runs whether or not the tile request succeeded. A logged-in user who has the
				// consultation feature but no active session is logged in again first, and in all
				// other logged-in cases the consent check follows.
				if (isLogin()) {
					if (UserSession.getInstance().hasDoctorConsultation() && !UserSession.getInstance().isLoggedIn()) {
						autoLogin();
					} else {
						if(UserSession.getInstance().hasDoctorConsultation() ){
							UserSession.getInstance().loginIm(getApplicationContext());
						}
						loadConsentStatus();
					}
				} else if (RCApplication.needLoadParams) {
					loadParams();
				}
			}
			// On success the hospital list is cached and applied. If a cached detail exists it is
			// applied and no further request is made, and otherwise the detail request continues
			// the chain.
			if (type == TYPE_HOSPITAL_LIST && jsonObject != null) {
				if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {
					JSONObject jsonHos = JsonUtils.getJSONObject(jsonObject, "data");
					if (jsonHos != null) {
						AppDataStore.saveTmpJson4(jsonHos, CACHE_HOS_LIST);
						applyHospitalList(jsonHos);
						JSONObject json = AppDataStore
								.loadTmpJson4(CACHE_HOS_DETAIL);
						if (json != null) {
							applyHospitalInfo(json);
						} else {
							loadHospitalDetail();
						}
					}
				} else {// 失败
					if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {
						HomepageActivityGrid.getCaptcha();
					} else {
						String errorMsg = JsonUtils.getString(jsonObject,
								"messageOut");
						if (StringUtils2.isNotBlank(errorMsg)) {
							alertMyDialog(errorMsg);
						}
					}
				}

			}
			// On success the detail is cached and applied. Then the cached tile list is bound, or
			// the tile request is made when no cache exists.
			if (type == TYPE_HOSPITAL_DETAIL && jsonObject != null) {
				if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {
					JSONObject jsonHos = JsonUtils.getJSONObject(jsonObject, "data");
					if (jsonHos != null) {
						AppDataStore.saveTmpJson3(jsonHos, CACHE_HOS_DETAIL);
						applyHospitalInfo(jsonHos);
						JSONObject jsonObject2 = AppDataStore
								.loadTmpJson6(CACHE_HOME_PAGE_LIST);
						if (jsonObject2 != null) {
							bindHomePageList(jsonObject2);
						} else {
							loadHomePageList();
						}
					}
				} else {// 失败
					if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {
						HomepageActivityGrid.getCaptcha();
					} else {
						String errorMsg = JsonUtils.getString(jsonObject,
								"messageOut");
						if (StringUtils2.isNotBlank(errorMsg)) {
							alertMyDialog(errorMsg);
						} else {
							alertMyDialog("网络不稳定，请稍后重试！");
						}
					}
				}

			}
			if (type == TYPE_UPDATE_VERSION) {
				if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {
					JSONObject json = JsonUtils.getJSONObject(jsonObject, "data");
					if (json != null) {
						String ifUpdateVersion = JsonUtils.getString(json,
								"ifUpdateVersion");
						// When the server reports that the consent must be updated, the consent
						// update screen is opened for result; onActivityResult reloads the tiles
						// on OK and goes to login on cancel.
						if (StringUtils2.isNotBlank(ifUpdateVersion)
								&& ifUpdateVersion
								.equals(CommonCodes.UpdateFlag.UPDATE
										.getCode())) {
							String hospitalCode = JsonUtils.getString(json,
									"sysCode");
							String hospitalName = JsonUtils.getString(json,
									"appName");
							String protocolCode = JsonUtils.getString(json,
									"consentCode");
							String protocolVersion = JsonUtils.getString(json,
									"consentVersion");
							String currentPlace = JsonUtils.getString(json,
									"signLocation");
							String signTime = JsonUtils.getString(json,
									"signDate");
							Intent intent = new Intent(
									HomepageActivityGrid.this,
									RegisterNoticeUpdateActivity.class);
							intent.putExtra("appName", hospitalName);
							intent.putExtra("consentCode", protocolCode);// 协议id
							intent.putExtra("consentVersion", protocolVersion);// 协议版本
							intent.putExtra("signLocation", currentPlace);// 当前地点
							intent.putExtra("signDate", signTime);// 当前时间
							startActivityForResult(intent,
									REQUEST_REGISTER_NOTICE);
						}
					}
					// Parameters are loaded after a successful consent check whether or not the
					// update screen opened, and only while the application still flags them as
					// needed.
					if (RCApplication.needLoadParams) {
						loadParams();
					}
				} else {// 失败
					if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {
						HomepageActivityGrid.getCaptcha();
					} else {
						String errorMsg = JsonUtils.getString(jsonObject,
								"messageOut");
						if (StringUtils2.isNotBlank(errorMsg)) {
							alertMyDialog(errorMsg);
						}
					}
				}
			}
			if (type == TYPE_MEDICAL_REMIND && jsonObject != null
					&& "0".equals(JsonUtils.getString(jsonObject, "code"))) {
				JSONObject json = JsonUtils.getJSONObject(jsonObject, "data");
				if (json != null) {
					String title = JsonUtils.getString(json, "title");// 标题
					String content = JsonUtils.getString(json, "content");
					String mimeType = JsonUtils.getString(json, "mimeType");
					String ifSign = JsonUtils.getString(json, "ifSign");
					// An ifSign of "1" shows the reminder notes, and only when both mime type and
					// content are present. Any other value goes to a reminder list.
					if (StringUtils2.isNotBlank(ifSign) && ifSign.equals("1")) {
						if (StringUtils2.isNotBlank(mimeType)
								&& StringUtils2.isNotBlank(content)) {
							Intent intent = new Intent(HomepageActivityGrid.this,
									MedicinalRemindNotesActivity.class);
							intent.putExtra("medicinalRemindNotesMimeType",
									mimeType);
							intent.putExtra("medicinalRemindNotesContent", content);
							startActivity(intent);
						}
					} else {
						// Type three reads a global reminder type, and other configurations read
						// it scoped by hosId. The default "0" opens the general list and any other
						// value opens the user's list.
						String reminderType = AppConfig.isTypeThree() ? AppPrefs
								.getString("MEDICAL_REMINDER_TYPE", "0") : AppPrefs
								.getScopedString("MEDICAL_REMINDER_TYPE", AppPrefs.getString(
												"hosId", ""), "0");
						if ("0".equals(reminderType)) {// 跳转到用药提醒列表页面
							Intent intent = new Intent(HomepageActivityGrid.this,
									MedicinalRemindListActivity.class);
							startActivity(intent);
						} else {// 跳转到用户的用药提醒列表页面
							Intent intent = new Intent(HomepageActivityGrid.this,
									MedicinalRemindListForUserActivity.class);
							startActivity(intent);
						}

					}
				}
			}
			if (type == TYPE_PARAMS) {
				if (jsonObject != null
						&& "0".equals(JsonUtils.getString(jsonObject, "code"))) {
					// The flag is cleared before the list is parsed, so a failing entry stops the
					// loop without causing another load. Each entry is stored through putParams as
					// code, hospital id and value.
					RCApplication.needLoadParams = false;
					JSONObject data = JsonUtils.getJSONObject(jsonObject, "data");

					if (data != null) {
						JSONArray arr = JsonUtils.getJSONArray(data, "list");
						if (arr != null && arr.length() > 0) {
							try {
								JSONObject item;
								int length = arr.length();
								String key, val, hosId;
								for (int i = 0; i < length; i++) {
									item = arr.getJSONObject(i);
									key = JsonUtils.getString(item, "paramCode");
									val = JsonUtils.getString(item, "paramValue");
									hosId = JsonUtils.getString(item, "hosId");
									putParams(key, hosId, val);
								}
							} catch (Exception e) {
								return;
							}
						}
					}
				}
			} else if (type == TYPE_LOGIN) {
				if (jsonObject != null
						&& "0".equals(JsonUtils.getString(jsonObject, "code"))) {
					JSONObject json = JsonUtils.getJSONObject(jsonObject, "data");
					if (json != null) {
						String herenId = JsonUtils.getString(json, "herenId");
						UserSession.getInstance().loginIm(getApplicationContext(), herenId);
					}
				}
				loadConsentStatus();
			}
		}
	};

	/**
	 * Uses only the first hospital in "hosList", saving its id, alias and name to preferences. The
	 * scrolling notice is shown when that hospital's stored notice text is not blank.
	 */
	private void applyHospitalList(JSONObject json) {
		JSONArray arrHos = JsonUtils.getJSONArray(json, "hosList");
		if (arrHos != null && arrHos.length() > 0) {
			try {
				JSONObject item = arrHos.getJSONObject(0);
				String hosId = JsonUtils.getString(item, "hosId");
				String aliasName = JsonUtils.getString(item, "aliasName");
				String hosName = JsonUtils.getString(item, "hosName");
				AppPrefs.putString("hosId", hosId);
				AppPrefs.putString("hosAliasName", aliasName);
				AppPrefs.putString("hosName", hosName);
				String content = AppPrefs.getScopedString("NOTICE_CONTENT", hosId, "");
				if (StringUtils2.isNotBlank(content)) {
					setViewVisiableBySynchronization(noticeLayout);
					setViewVisiableBySynchronization(noticeImage);
					noticeText.setText(content);
					noticeText.setSelected(true);
					noticeText.prepare(getWindowManager());
					noticeText.startScroll();
					noticeText.setEnabled(false);
				} else {
					setViewGoneBySynchronization(noticeLayout);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Stores the hospital name and alias, refreshes the title, then rebuilds banners, dots and the
	 * pager from the "list" array, replacing earlier banners and restarting the scroll schedule.
	 */
	private void applyHospitalInfo(JSONObject hosJson) {
		String hosAlias = JsonUtils.getString(hosJson, "hosAliasName");
		String hisAddress = JsonUtils.getString(hosJson, "hosName");
		AppPrefs.putString("hosName", hisAddress);
		AppPrefs.putString("hosAliasName", hosAlias);
		refreshTitle();
		if (bannerList != null && bannerList.size() > 0) {
			bannerList.clear();
		}
		bannerImages.clear();
		if (hosJson != null) {
			if (bannerScheduler != null) {
				bannerScheduler.shutdown();
			}
			// The new scheduler first fires 1 second after this call and then every 3 seconds, and
			// the old one is shut down just before.
			bannerScheduler = Executors.newSingleThreadScheduledExecutor();
			bannerScheduler.scheduleAtFixedRate(new BannerTask(), 1, 3,
					TimeUnit.SECONDS);
			// Old dots are removed before new ones are added, so the dot count always equals the
			// banner count.
			dotViews = new ArrayList<View>();
			bannerLayout.removeAllViews();
			JSONArray arrBanner = JsonUtils.getJSONArray(hosJson, "list");
			if (arrBanner != null && arrBanner.length() > 0) {
				JSONObject bannerJson;
				int length = arrBanner.length();
				for (int i = 0; i < length; i++) {
					bannerJson = JsonUtils.getJSONObjectAt(arrBanner, i);
					BannerBean banner = new BannerBean();
					banner.setAttachmentPath(JsonUtils.getString(bannerJson,
							"attachmentPath"));
					banner.setImgUrl(JsonUtils.getString(bannerJson, "href"));// 链接应使用href
					banner.setTitle(JsonUtils.getString(bannerJson, "title"));
					bannerList.add(banner);
				}
				if (bannerList != null && bannerList.size() > 0) {
					ImageView imageView;
					View dotView, dotSpace;
					int count = 0;
					// The counter marks only the first banner's dot as focused, matching the
					// pager's initial page.
					for (final BannerBean banner : bannerList) {
						count++;
						imageView = new ImageView(HomepageActivityGrid.this);
						ImageLoader.display(imageView,
								banner.getAttachmentPath(),
								AppDataStore.getDownloadDir(),
								R.drawable.index_default);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						// A banner without an href gets no click listener; one with an href opens
						// it as a web page titled with the banner title.
						if (StringUtils2.isNotBlank(banner.getImgUrl())) {
							imageView.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											HomepageActivityGrid.this,
											CommenActivity.class);
									intent.putExtra("url", banner.getImgUrl());
									intent.putExtra("title", banner.getTitle());
									startActivity(intent);
								}
							});
						}
						bannerImages.add(imageView);
						dotView = new View(HomepageActivityGrid.this);
						if (count == 1) {
							dotView.setBackgroundResource(R.drawable.page_indicator_focused);
						} else {
							dotView.setBackgroundResource(R.drawable.page_indicator);
						}
						// Each dot is 15 by 15 pixels and is followed by a spacer of the same
						// size. Three banners, for example, add six children to the dot layout.
						dotView.setLayoutParams(new ViewGroup.LayoutParams(15, 15));
						dotSpace = new View(HomepageActivityGrid.this);
						dotSpace.setLayoutParams(new ViewGroup.LayoutParams(15, 15));
						bannerLayout.addView(dotView);
						bannerLayout.addView(dotSpace);
						dotViews.add(dotView);
					}
					bannerAdapter = new BannerPagerAdapter(bannerList,
							bannerImages);
					// The pager is looked up and set here only when banners exist, and BannerTask
					// and bannerHandler act on this same pager.
					bannerPager = (ViewPager) findViewById(R.id.vp);
					bannerPager.setAdapter(bannerAdapter);
					bannerPager.setOnPageChangeListener(new PageChangeListener());
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_REGISTER_NOTICE && resultCode == RESULT_OK) {
			loadHomePageList();
		} else if (requestCode == REQUEST_REGISTER_NOTICE && resultCode == RESULT_CANCELED) {
			String accountNumber = data.getStringExtra("accountNumber");
			AppPrefs.putString("0000", "1012");
			Intent intent = new Intent(this,LoginActivity.class);
			intent.putExtra("accountNumber", accountNumber);
			startActivity(intent);

		} else if (requestCode == 64 && resultCode == RESULT_OK) {
			loadMedicinalRemind();
		} else if (requestCode == 69 && resultCode == RESULT_OK) {
			startActivity(new Intent(HomepageActivityGrid.this, PhysicalExamReportListActivity.class));

		}
	}
}
