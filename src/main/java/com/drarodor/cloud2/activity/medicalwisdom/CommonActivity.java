/*
 * Lists health-education bulletins of one type below a looping banner of featured bulletins. The
 * bulletins come from the intent's "tabObjStr" JSON or, when that loaded nothing and a typeId is
 * given, from the matching typeId entry in the cached "healthList.dat". loadBulletins sorts them
 * by place into topBulletins for the banner and listBulletins for the list. When index is 0, the
 * first startup typeList entry is also added to the banner, flagged first so clicks on it are
 * ignored. The banner is filled on the main thread through callbackHandler, and an auto-scroll
 * thread advances it through scrollHandler while autoScrolling is true and nobody is touching it.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.BannerPagerAdapter;
import com.drarodor.cloud2.adapter.HealthListAdapter;
import com.drarodor.cloud2.adapter.LoopBulletinAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.HospitalInfomation;
import com.drarodor.cloud2.common.ActivityCollector;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.MessageTask;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.view.GalleryFlow;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonActivity extends BaseActivity {
	protected BannerPagerAdapter loadingController;
	protected GalleryFlow gallery;
	protected ViewGroup indicatorContainer;
	protected ImageView indicatorDot;
	protected ImageView[] indicatorDots;
	private ListView listView;
	private LoopBulletinAdapter bannerAdapter;
	private HealthListAdapter healthAdapter;

	// 标题信息
	private String typeId;
	private String typeName;
	// 标题下所有的图文信息
	private String tabObjStr;
	// 顶部标题
	private TextView titleView4;
	private View headerView;

	/**
	 * Featured bulletins for the banner gallery: the place "0" entries plus the startup entry.
	 */
	private final ArrayList<HospitalInfomation> topBulletins = new ArrayList<HospitalInfomation>();
	/**
	 * Place "1" entries, shown in order by healthAdapter and looked up by click position minus
	 * one.
	 */
	private final ArrayList<HospitalInfomation> listBulletins = new ArrayList<HospitalInfomation>();
	private final GestureDetector gestureDetector = null;
	/**
	 * Set by loadBulletins. It stops the cached file from being read when the intent JSON has
	 * already loaded bulletins.
	 */
	boolean loaded = false;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);
		ActivityCollector.addActivity(this);
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(listItemClickListener);
		healthAdapter = new HealthListAdapter(this);
		typeId = getIntent().getStringExtra("typeId");
		healthAdapter.setTypeId(typeId);
		typeName = getIntent().getStringExtra("typeName");
		// Index 0, which is also the default when the extra is missing, adds the startup banner
		// entry below.
		int index = getIntent().getIntExtra("index", 0);

		topBulletins.clear();
		listBulletins.clear();
		tabObjStr = getIntent().getStringExtra("tabObjStr");
		if (!TextUtils.isEmpty(tabObjStr)) {
			JSONObject object;
			try {
				object = new JSONObject(tabObjStr);
				if (object != null) {
					loadBulletins(object);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		if (index == 0) {
			// Only the first typeList entry is taken. It is marked first, so bannerClickListener
			// ignores clicks on it.
			final JSONObject rootJson = AppDataStore.loadStartupJson();
			if (rootJson != null) {
				final JSONArray jsonArray = JsonUtils.getJSONArray(rootJson, "typeList");
				if (jsonArray != null && jsonArray.length() > 0) {
					JSONObject object;

					object = JsonUtils.getArrayObject(jsonArray, 0);
					String bulletinId = JsonUtils.getString(object, "bulletinId");
					String title = JsonUtils.getString(object, "title");
					String content = JsonUtils.getString(object, "content");
					String img = JsonUtils.getString(object, "titleImg");
					HospitalInfomation info = new HospitalInfomation();
					info.setBulletinId(bulletinId);
					info.setBulletinTitle(title);
					info.setBulletinContent(content);
					info.setBulletinImg(img);
					info.setFirst(true);
					// This entry is added after any intent bulletins and still appears. The banner
					// reads topBulletins only when its posted task runs, which is after onCreate
					// returns.
					topBulletins.add(info);
				}
			}
		}

		// Fallback source: scans the cached healthList.dat for the entry whose typeId matches and
		// loads only that one.
		if (!loaded && !TextUtils.isEmpty(typeId)) {
			JSONObject rootJson = AppDataStore.loadTmpJson3("healthList.dat");
			if (rootJson != null) {
				JSONArray jsonArray = JsonUtils.getJSONArray(rootJson, "typeList");
				if (jsonArray != null && jsonArray.length() > 0) {

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject dataObject = JsonUtils.getArrayObject(jsonArray, i);

						String typeIdtotal = JsonUtils.getString(dataObject, "typeId");
						if (typeId.equals(typeIdtotal)) {
							loadBulletins(dataObject);
							break;
						}
					}

				}

			}
		}
	}

	/**
	 * Bulletins whose place is anything other than "0" or "1" are dropped. The header and adapter
	 * are attached, and loaded becomes true, even when the "bulletin" array is missing or empty.
	 */
	private void loadBulletins(JSONObject object) {
		JSONArray jsonArray = JsonUtils.getJSONArray(object, "bulletin");
		if (jsonArray != null && jsonArray.length() > 0) {

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject dataObject = JsonUtils.getArrayObject(jsonArray, i);
				String bulletinId = JsonUtils.getString(dataObject, "bulletinId");
				String title = JsonUtils.getString(dataObject, "title");
				String content = JsonUtils.getString(dataObject, "content");
				String img = JsonUtils.getString(dataObject, "titleImg");
				String place = JsonUtils.getString(dataObject, "place");
				String soure = JsonUtils.getString(dataObject, "source");
				String creattime = JsonUtils.getString(dataObject, "createTime");

				HospitalInfomation info = new HospitalInfomation();
				info.setBulletinId(bulletinId);
				info.setBulletinTitle(title);
				info.setBulletinContent(content);
				info.setBulletinImg(img);
				info.setSoure(soure);
				info.setCreattime(creattime);
				if ("0".equals(place)) {
					topBulletins.add(info);
				}
				if ("1".equals(place)) {
					listBulletins.add(info);
				}

			}
		}
		// The header takes list position 0, which is why click positions are shifted by one.
		listView.addHeaderView(buildBannerHeader(R.drawable.health_ad_default));
		listView.setAdapter(healthAdapter);
		healthAdapter.setItems(listBulletins);
		healthAdapter.notifyDataSetChanged();
		loaded = true;
	}

	/**
	 * 列表项点击事件
	 */
	AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// position 0 是列表头部
			if (position > 0 && listBulletins != null && listBulletins.size() > 0) {
				// Position 1 maps to listBulletins index 0.
				HospitalInfomation info = listBulletins.get(position - 1);
				if (info != null && !TextUtils.isEmpty(info.getBulletinId()) && !TextUtils.isEmpty(info.getBulletinTitle())) {
					String title = getIntent().getStringExtra("title");
					// For this title the bulletin content is opened as a URL in a web screen.
					// Other titles pass the whole bulletin as a serializable extra to the detail
					// screen.
					if ("健康宣教".equals(title)) {
						Intent intent = new Intent(CommonActivity.this, JyzdHosWebActivity.class);
						intent.putExtra("link_title", "健康宣教详情");
						intent.putExtra("link_url", info.getBulletinContent());
						startActivity(intent);

					} else {
						Intent intent = new Intent(CommonActivity.this, ChooseDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("hospitalinfo", info);
						intent.putExtra("budnle", bundle);
						startActivity(intent);
					}
				}
			}

		}
	};

	protected AdapterView.OnItemClickListener bannerClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (topBulletins != null && topBulletins.size() > 0) {
				// The gallery starts at size*100, so positions are reduced modulo the size. With 3
				// bulletins, position 301 is bulletin 1.
				HospitalInfomation info = topBulletins.get(position % topBulletins.size());
				if (info != null) {
					if (!info.isFirst()) {
						String title = getIntent().getStringExtra("title");
						if ("健康宣教".equals(title)) {
							Intent intent = new Intent(CommonActivity.this, JyzdHosWebActivity.class);
							intent.putExtra("link_title", "健康宣教详情");
							intent.putExtra("link_url", info.getBulletinContent());
							startActivity(intent);

						} else {
							if (!TextUtils.isEmpty(info.getBulletinId()) && !TextUtils.isEmpty(info.getBulletinTitle())) {
								Intent intent = new Intent(CommonActivity.this, ChooseDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("hospitalinfo", info);
								intent.putExtra("budnle", bundle);
								startActivity(intent);
							}
						}
					}

				}
			}
		}
	};

	protected AdapterView.OnItemSelectedListener bannerSelectListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Every dot is first set blue, then all but the selected one are reset to gray. With 3
			// dots and position 302, only dot 2 stays blue.
			HospitalInfomation info = topBulletins.get(position % topBulletins.size());

			if (info != null) {
				titleView4.setText(info.getBulletinTitle());
			}
			if (indicatorDots != null && showIndicators) {
				for (int i = 0; i < indicatorDots.length; i++) {
					indicatorDots[i].setBackgroundResource(R.drawable.page_focused_blue);
					if (position % topBulletins.size() != i) {
						indicatorDots[i].setBackgroundResource(R.drawable.page_focused_gray);
					}
				}
			}

		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	protected View buildBannerHeader(int resid) {
		View layout = layoutInflater.inflate(R.layout.headview, null);
		if (showIndicators) {

			indicatorContainer = (ViewGroup) layout.findViewById(R.id.viewGroup);
			// Old dots are removed so that rebuilding the header does not stack them.
			indicatorContainer.removeAllViews();
		}

		bannerAdapter = new LoopBulletinAdapter(this);
		gallery = (GalleryFlow) layout.findViewById(R.id.galleryFlow);
		titleView4 = (TextView) layout.findViewById(R.id.health_title);
		bannerAdapter.setImageResId(resid);
		// This thread only posts a task. All view work happens on the main thread in
		// callbackHandler.
		new Thread() {
			@Override
			public void run() {

				Message useraccount = callbackHandler.obtainMessage(0, new MessageTask() {
					@Override
					public void execute() {
						// 填充数据
						if (topBulletins == null || topBulletins.size() == 0) {
							// With no banner bulletins, the gallery gets no adapter, no dots and
							// no scroller.
							return;
						}
						bannerAdapter.setItems(topBulletins);

						// 指示点
						if (showIndicators) {
							indicatorDots = new ImageView[topBulletins.size()];
							for (int i = 0; i < topBulletins.size(); i++) {
								indicatorDot = new ImageView(CommonActivity.this);
								// Dots are 12 by 12 pixels with 5 pixels of horizontal padding.
								// The first one starts blue to match the initial selection.
								indicatorDot.setLayoutParams(new ViewGroup.LayoutParams(12, 12));
								indicatorDot.setPadding(5, 0, 5, 0);
								indicatorDots[i] = indicatorDot;
								if (i == 0) {
									indicatorDots[i].setBackgroundResource(R.drawable.page_focused_blue);
								} else {
									indicatorDots[i].setBackgroundResource(R.drawable.page_focused_gray);
								}

								indicatorContainer.addView(indicatorDots[i]);

							}
						}
						gallery.setAdapter(bannerAdapter);
						// Starting 100 full cycles in (300 for 3 bulletins) lets the user scroll
						// left as well as right. Position 300 maps to bulletin 0.
						gallery.setSelection(topBulletins.size() * 100);
						gallery.setOnItemSelectedListener(bannerSelectListener);
						gallery.setOnItemClickListener(bannerClickListener);
						// 自动轮播
						new Thread() {
							@Override
							public void run() {
								// Loops only while autoScrolling is true, sleeping autoScrollDelay
								// between steps and skipping a step while touching is set.
								while (autoScrolling) {
									try {
										Thread.sleep(autoScrollDelay);
										if (!touching) {
											scrollHandler.sendEmptyMessage(0);
										}
									} catch (Exception e) {
									}
								}
							}
						}.start();
					}
				});
				callbackHandler.sendMessage(useraccount);
			}
		}.start();
		// Touching pauses auto-scroll on down and move, and resumes it on up or cancel. Returning
		// false leaves the gallery's own touch handling in place.
		gallery.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_DOWN || arg1.getAction() == MotionEvent.ACTION_MOVE) {
					touching = true;
				} else if (arg1.getAction() == MotionEvent.ACTION_CANCEL || arg1.getAction() == MotionEvent.ACTION_UP) {
					touching = false;
				}
				return false;
			}
		});

		return layout;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the scroll loop at its next check. A step that is already sleeping may still send
		// one more scroll message.
		autoScrolling = false;
	}

	protected ArrayList<String> imageUrls = new ArrayList<String>();
	protected boolean touching = false;
	/**
	 * Milliseconds between auto-scroll steps, here 15 seconds.
	 */
	protected long autoScrollDelay = 15000;

	protected boolean autoScrolling = false;

	/**
	 * When false, no dots are created, and the selection listener leaves them alone.
	 */
	protected boolean showIndicators = true;
	@SuppressLint("HandlerLeak")
	Handler scrollHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {

				// A simulated right-arrow key press advances the gallery by one item.
				gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
		}
	};

	/**
	 * Runs each posted MessageTask on the main thread. Messages without a task are ignored.
	 */
	public Handler callbackHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MessageTask task = (MessageTask) msg.obj;
			if (task != null) {
				task.execute();
			}

		}
	};

}
