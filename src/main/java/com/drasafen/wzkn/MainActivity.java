/*
 * Home screen of the app, showing a chosen hospital's name, a grid of function tiles and a looping
 * picture carousel. onCreate reads the default hospital id and starts two async loads:
 * AsyncHospitalFunction fills the grid and AsyncADQuery fills the carousel, whose callback also
 * closes the progress dialog. Grid taps are mapped by choiceFunction to screens, and screens that
 * need a login go through SignIn first. The carousel advances on a Handler timer. Touches,
 * onPause, onResume and each settled page change stop or re-arm that timer. Picking another
 * hospital (request code 3) reloads both the grid and the carousel for the returned id.
 */
package com.drasafen.wzkn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.drasafen.wzkn.asynctask.AsyncADQuery;
import com.drasafen.wzkn.asynctask.AsyncDoctorLoader;
import com.drasafen.wzkn.asynctask.AsyncHospitalFunction;
import com.drasafen.wzkn.consult.ConsultDoctorList;
import com.drasafen.wzkn.dialogs.LeadDialog;
import com.drasafen.wzkn.dialogs.UpdateAlterDialog;
import com.drasafen.wzkn.doctors.FamousDoctor;
import com.drasafen.wzkn.hospital.Hospital;
import com.drasafen.wzkn.hospital.HospitalChoice;
import com.drasafen.wzkn.httpprotocol.HospitalInfo;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.medical.DeliverMedical;
import com.drasafen.wzkn.more.More;
import com.drasafen.wzkn.notification.Notification;
import com.drasafen.wzkn.queue.Queue;
import com.drasafen.wzkn.record.Record;
import com.drasafen.wzkn.register.AppRegDept;
import com.drasafen.wzkn.reports.CaptureActivity;
import com.drasafen.wzkn.user.SignIn;
import com.drasafen.wzkn.user.UserCenter;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.ListBaseAdapter;
import com.drasafen.wzkn.utils.ListBasePagerAdapter;
import com.drasafen.wzkn.utils.LogUtil;
import com.drasafen.wzkn.utils.UpdateManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/*** getView 模板item 数据 */
	private GridAdapter mGridAdapter;
	/*** 首页 网格控件 */
	private GridView gvMain;

	/*** 轮播图 */
	private ViewPager mViewPager;
	/**
	 * One dot per carousel image, in the same order as imageViewList, rebuilt on every advert
	 * load.
	 */
	private List<ImageView> imagePoints;
	/**
	 * The dot currently marked selected; it is unselected before the next dot is selected.
	 */
	private ImageView ivCurrentPoint;
	private LinearLayout llPoints;
	/**
	 * Image URIs shown by the pager; its size is the modulus that maps endless page positions to
	 * images and dots.
	 */
	private List<String> imageViewList;
	/**
	 * Page the pager is set to after each advert load; nothing here reassigns it, so it stays 0.
	 */
	private int currentItem = 0;
	/**
	 * Set true by stopImageTimerTask; the timer task posts itself again only while it is false.
	 */
	private boolean isStop;
	/**
	 * Set when the receiver is created; onDestroy unregisters only while it is true and clears it
	 * first.
	 */
	private boolean isRegister = false;

	/***记录上次按下返回键的时间*/
	private long exitTime = 0;

	/**
	 * Default hospital id, replaced with "" when invalid before the first grid and advert queries.
	 */
	private String hspId;
	
	/*** 启动页Dialog */
	private LeadDialog mLeadDialog;

	/**
	 * Sleeps, then messages leadHandler to close the lead dialog; leadHandler interrupts and
	 * clears it.
	 */
	private Thread thread;
	/*** 消息广播 */
	private MsgBroadcastReciver mBroadcastReciver;
	/*** 版本更新的Dialog */
	private UpdateAlterDialog mUpdateDialog;
	/***Scrollview 置顶view **/
	private ScrollView scrollView;

	/**
	 * Address handed to UpdateManager when the update dialog's confirm button is pressed.
	 */
	private String updateUrl;
	/**
	 * Text for the update dialog; showUpdateDialog uses a fixed string resource when this is
	 * invalid.
	 */
	private String updateDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		scrollView = (ScrollView) findViewById(R.id.index_scrollview);

		// 标题栏
		tvTitle.setText("示例诊所");
		// Replaces the fixed title above with the cached hospital alias, or "选择医院" when nothing is
		// cached.
		initHospital();
		ibLeft.setImageResource(R.drawable.user_center);
		ibLeft.setOnClickListener(this);
		ibRight.setImageResource(R.drawable.notification);
		ibRight.setOnClickListener(this);
		// Read after initHospital and before initViewPager and initGridView, which both use it.
		hspId = HospitalInfo.getDefaultHospitalId();

		SharedPreferences shared = getSharedPreferences("login", MODE_PRIVATE);
		// The first launch only stores false; the lead dialog is shown from the second launch on.
		boolean isFirst = shared.getBoolean("first", true);
		if (isFirst) {// 判断是否第一次启动应用，使用SharedPreferences来记录
			// Edit a SharedPreferences instance
			shared.edit().putBoolean("first", false).commit();
		} else {
			// 加载启动画面
			startLeadDialog();
		}

		// This progress dialog stays up until the advert callback in updateViewPager calls
		// stopProgressDialog.
		startProgressDialog();
		// The receiver is registered before the two async loads start, so a notification broadcast
		// during loading still sets the flag.
		initMessageReceiver();
		initViewPager();
		initGridView();
		scrollToTop();

	}

	/**
	 * 初始化默认医院名称
	 */
	private void initHospital() {
		JSONObject json = HospitalInfo.getDefaultHospitalCache();
		// Gives the title view focus.
		tvTitle.requestFocus(0);
		if (AppUtil.isValid(json)) {
			tvTitle.setText(json.optString("hsp_alias"));
			// Both callbacks are empty here, so any effect of this call comes from the loader
			// itself.
			new AsyncDoctorLoader(this, new DataCallBack() {
				@Override
				public void onSuccess(JSONObject jsonObject) {

				}

				@Override
				public void onPreExecute() {

				}
			}).execute("all");
		} else {
			tvTitle.setText("选择医院");
		}
		// A tap on the hospital area goes through onClick to goToChoiceHospital.
		llHospital.setOnClickListener(this);
	}

	/**
	 * 初始化 GridView
	 */
	private void initGridView() {
		// The layout view is a GridViewForScroll, which the cast relies on.
		gvMain = (GridViewForScroll) findViewById(R.id.gv_main);
		gvMain.setOnItemClickListener(this);
		// An id that AppUtil.isValid rejects is sent as an empty string, not as is.
		if (!AppUtil.isValid(hspId)) {
			hspId = "";
		}
		updateGridView(hspId);
	}

	/**
	 * 初始化 ViewPager
	 */
	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.vp_image);
		llPoints = (LinearLayout) findViewById(R.id.ll_points);
		imagePoints = new ArrayList<ImageView>();
		imageViewList = new ArrayList<String>();

		// Any touch action other than ACTION_UP stops the timer, so the carousel does not advance
		// while a finger is down or moving. Lifting the finger re-arms the 5 s delay. Returning
		// false leaves the swipe to the pager.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					startImageTimerTask();
					break;
				default:
					stopImageTimerTask();
					break;
				}
				return false;
			}
		});

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Maps the endless position to a dot; for example, position 7 with 3 images
				// selects dot 1.
				int pointIndex = position % imageViewList.size();
				if (AppUtil.isValid(imagePoints)) {
					ivCurrentPoint.setSelected(false);
					// 改变小点的选中状态
					imagePoints.get(pointIndex).setSelected(true);
					ivCurrentPoint = imagePoints.get(pointIndex);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// The slideshow is kept going from here: the timer task does not post itself again,
				// because startImageTimerTask sets isStop. So each automatic page change re-arms the
				// timer once the scroll settles.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					startImageTimerTask();
				}
			}
		});

		if (!AppUtil.isValid(hspId)) {
			hspId = "";
		}
		updateViewPager(hspId);

	}

	/**
	 * 更新GridView
	 */
	private void updateGridView(String hspId) {
		// Each grid row is a String[5] of name, icon URI, enable flag, function code and URL.
		// GridAdapter and onItemClick read these by index.
		new AsyncHospitalFunction(this, new DataCallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// 加载数据，首先判断数据源
				List<String[]> mainData = new ArrayList<String[]>();
				if (AppUtil.isValid(jsonObject)) {
					// 使用网络返回的数据源
					JSONArray jsonArray = jsonObject.optJSONArray("li");
					if (AppUtil.isValid(jsonArray)) {

						// Tiles are ordered by func_order, highest first.
						jsonArray = AppUtil.sortJArrayDesc(jsonArray, "func_order");

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.optJSONObject(i);

							// 缓存 更多 界面配置
							if ("FUNC_MORE".equals(json.optString("func_code"))) {
								JSONArray mChildArray = json.optJSONArray("func_children");
								HospitalInfo.setMoreView(mChildArray);
							}

							mainData.add(new String[] { json.optString("func_name"), json.optString("func_icon"), 
									json.optString("func_enable"),json.optString("func_code"), json.optString("func_url")});
						}
						// 如gridview item数量少于3的倍数时，填充空白
						int mod = jsonArray.length() % 3;
						if (mod > 0) {
							for (int j = 0; j < 3 - mod; j++) {
								mainData.add(new String[] { getResources().getString(R.string.hospital_null), "", 
										"1","", "" });
							}
						}
					} else {
						// 使用本地的默认数据源
						mainData = getDefaultGridData();
					}
				} else {
					// 使用本地的默认数据源
					mainData = getDefaultGridData();
				}

				// A new adapter replaces the old one on each load, including after a hospital
				// change.
				mGridAdapter = new GridAdapter();
				mGridAdapter.bindData(mainData);
				gvMain.setAdapter(mGridAdapter);
			}

			@Override
			public void onPreExecute() {

			}
		}).execute(hspId);
	}

	/**
	 * 更新ViewPager
	 */
	private void updateViewPager(String hspId) {
		// The hospital id plus a fixed second argument for the advert query.
		String[] params = { hspId, "hsp_1" };
		new AsyncADQuery(new DataCallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// Both the object and its advert array must pass isValid, otherwise the three
				// bundled pictures are used.
				if (AppUtil.isValid(jsonObject) && AppUtil.isValid(jsonObject.optJSONArray("hsp_advert_ls"))) {
					// 获取医院轮播图信息
					JSONArray array = jsonObject.optJSONArray("hsp_advert_ls");
					// Adverts are ordered by "order", highest first.
					array = AppUtil.sortJArrayDesc(array, "order");
					// 构造临时 集合信息
					List<String> urlList = new ArrayList<String>();

					// 此处获取 开机轮播图
					int length = array.length();
					for (int i = 0; i < length; i++) {
						// An entry that is not a JSON object is logged and skipped, so urlList can
						// be shorter than the array.
						try {
							String url = array.getJSONObject(i).optString("img");
							urlList.add(url);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					imageViewList.clear();// 先清空，保证界面数据

					imageViewList = urlList;

				} else {
					// 使用本地的默认数据源
					imageViewList = getDefaultViewPager();
				}

				imagePoints.clear();// 先清空，保证集合数据
				// Points are rebuilt for the new image count. The get(0) below needs at least one
				// image, so an empty advert list takes the default pictures above.
				imagePoints = getDefaultViewPagerPoints(imageViewList.size());

				// 设置轮播点 第一个点状态
				imagePoints.get(0).setSelected(true);
				ivCurrentPoint = imagePoints.get(0);

				// 绑定数据
				mViewPager.setAdapter(new MyPagerAdapter());

				// 修改ViewPager 默认滚动速度
				try {
					// Reflection swaps the pager's private mScroller for a FixedSpeedScroller, so
					// every page move takes 300 ms whatever duration the pager asks for. Any
					// failure is swallowed and the default scroller stays.
					Field field = ViewPager.class.getDeclaredField("mScroller");
					field.setAccessible(true);
					FixedSpeedScroller scroller = new FixedSpeedScroller(mViewPager.getContext(), new AccelerateInterpolator());
					field.set(mViewPager, scroller);
					scroller.setmDuration(300);

				} catch (Exception e) {
				}

				// Resets the pager to currentItem after the adapter is replaced.
				mViewPager.setCurrentItem(currentItem);
				// 开始轮播
				startImageTimerTask();
				// 结束Dialog
				stopProgressDialog();

			}

			@Override
			public void onPreExecute() {

			}
		}).execute(params);

	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Logs both codes for every result.
		LogUtil.i("requestCode: " + requestCode + "  resultCode: " + resultCode);
		// Request 3 comes from goToChoiceHospital. The returned hsp_id is passed straight to both
		// reloads, and the hspId field keeps its old value. The progress dialog shown here is
		// closed by updateViewPager's callback.
		if (3 == resultCode && 3 == requestCode) {
			startProgressDialog();
			// 选择医院回调函数
			tvTitle.setText(data.getStringExtra("hsp_alias"));
			new AsyncDoctorLoader(this, new DataCallBack() {
				@Override
				public void onSuccess(JSONObject jsonObject) {

				}

				@Override
				public void onPreExecute() {

				}
			}).execute("all");
			// 更新 标题，以及热门科室
			updateGridView(data.getStringExtra("hsp_id"));
			// 广告信息重新加载
			updateViewPager(data.getStringExtra("hsp_id"));
		} else if (RESULT_FIRST_USER == resultCode && RESULT_FIRST_USER == requestCode) {
			// 个人中心界面
			Intent intent = new Intent(this, UserCenter.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		}
	}

	@Override
	protected void onPause() {
		// Stops the carousel timer; onResume starts it again.
		pushImageCycle();

		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 首页 GridView 跳转 功能界面
		String[] item = (String[]) parent.getItemAtPosition(position);
		if (!"0".equals(item[2])) {
			String code = item[3];
			String url = item[4];
			Intent mIntent = new Intent();
			mIntent = choiceFunction(code,mIntent,url);
			// 空白格与未知功能没有目标界面
			if (mIntent.getComponent() != null) {
				animStartActivity(mIntent);
			}
		}
	}
	/**
	 * Maps a function code to its screen. Screens that need a login go to SignIn instead, with the
	 * target class in the "class" extra. An unknown code returns the intent without a component,
	 * which onItemClick does not start.
	 */
	private Intent choiceFunction(String code,Intent intent, String url){
		if ("FUNC_REG".equals(code)) {
			//预约挂号
			intent.setClass(this, AppRegDept.class);
		} else if ("FUNC_REPORT".equals(code)) {
			// 取报告
			if (UserCenterInfo.isLogin()) {
				intent.setClass(this, CaptureActivity.class);
			} else {
				intent.setClass(this, SignIn.class);
				intent.putExtra("class", CaptureActivity.class);
			}
		} else if ("FUNC_FOLLOWUP".equals(code)) {
			// 送药
			if (UserCenterInfo.isLogin()) {
				intent.setClass(this, DeliverMedical.class);
			} else {
				intent.setClass(this, SignIn.class);
				intent.putExtra("class", DeliverMedical.class);
			}
		} else if ("FUNC_RECORD".equals(code)) {
			// 查询记录
			if (UserCenterInfo.isLogin()) {
				intent.setClass(this, Record.class);
			} else {
				intent.setClass(this, SignIn.class);
				intent.putExtra("class", Record.class);
			}
		} else if ("FUNC_DOCTOR".equals(code)) {
			// 专家介绍
			intent.setClass(this, FamousDoctor.class);
		} else if ("FUNC_CONSULT_DOCTOR".equals(code)) {
			// 咨询专家
			if (UserCenterInfo.isLogin()) {
				intent.setClass(this, ConsultDoctorList.class);
			} else {
				intent.setClass(this, SignIn.class);
				intent.putExtra("class", ConsultDoctorList.class);
			}
		} else if ("FUNC_HOSPITAL".equals(code)) {
			// 医院介绍
			intent.setClass(this, Hospital.class);
		} else if ("FUNC_MORE".equals(code)) {
			// 更多
			intent.setClass(this, More.class);
		} else if ("FUNC_QUEUE".equals(code)) {
			// 候诊信息
			intent.setClass(this, Queue.class);
		} else if ("FUNC_CHECK".equals(code)) {
			// 检查预约
			intent.setClass(this, NoInfoActivity.class);
		} else if ("FUNC_NOTICE".equals(code)) {
			//医院公告
			if(AppUtil.isValid(url)){
				intent.putExtra("url", url);
				intent.setClass(this, WebviewADDetail.class); 
				intent.putExtra("intent", "notice");
			}else{
				intent.setClass(this, NoInfoActivity.class); 
			}
		} else if ("FUNC_ENCY".equals(code)) {
			// 健康百科
			if(AppUtil.isValid(url)){
				intent.putExtra("url", url);
				intent.setClass(this, WebviewADDetail.class); 
				intent.putExtra("intent", "healthpedia");
			}else{
				intent.setClass(this, NoInfoActivity.class); 
			}
		}
		return intent;
	}

	@Override
	public void onClick(View v) {
		// One intent is set up differently per button; unknown ids fall to the default case and
		// nothing starts.
		Intent mIntent = new Intent();
		switch (v.getId()) {

		// When logged in, the user center opens directly. Otherwise SignIn starts with request 1,
		// and onActivityResult then opens the user center.
		case R.id.ib_title_left:
			// 用户中心
			if (UserCenterInfo.isLogin()) {
				mIntent.setClass(this, UserCenter.class);
				startActivity(mIntent);
			} else {
				mIntent.setClass(this, SignIn.class);
				mIntent.putExtra("intent", "user");
				startActivityForResult(mIntent, 1);
			}
			// The slide transition is applied in both branches.
			overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
			break;
		case R.id.ib_title_right:
			//消息中心
			if (UserCenterInfo.isLogin()) {
				mIntent.setClass(this, Notification.class);
			} else {
				mIntent.setClass(this, SignIn.class);
			}
			animStartActivityForResult(mIntent, 2);
			break;
		case R.id.ll_hospital_choice:
			// 选择医院
			goToChoiceHospital();
			break;
		// These two ids belong to the update dialog's buttons, whose click listener
		// showUpdateDialog sets to this activity.
		case R.id.btn_update_no:
			// 取消
			mUpdateDialog.dismiss();
			break;
		case R.id.btn_update_yes:
			// 确定 更新
			mUpdateDialog.dismiss();
			// 更新任务
			UpdateManager update = new UpdateManager(getResources().getString(R.string.app_name));
			update.execute(updateUrl);
			break;
		default:
			break;
		}
	}

	private void goToChoiceHospital() {
		Intent mIntent = new Intent(this, HospitalChoice.class);
		// Sends the current title text along as "hsp_name".
		mIntent.putExtra("hsp_name", tvTitle.getText().toString());
		animStartActivityForResult(mIntent, 3);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		// Back needs two presses within 2000 ms to leave. A press at t=0 shows the toast and
		// stores the time, and a press at t=1500 leaves. A press at t=2500 shows the toast again
		// and restarts the window. The key event is consumed either way.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (this instanceof MainActivity) {
				if (System.currentTimeMillis() - exitTime > 2000) {
					Toast.makeText(this, R.string.click_again_to_exit, Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					destroyCurActivity();
				}
			} else {
				destroyCurActivity();
			}
			flag = true;
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	/**
	 * Runs onPause, which stops the carousel, then onDestroy, which unregisters the receiver and
	 * calls finish.
	 */
	private void destroyCurActivity() {
		onPause();
		onDestroy();
	}

	@Override
	protected void onDestroy() {
		// The flag is cleared before unregistering, so a second pass through onDestroy skips it.
		if ((mBroadcastReciver != null) && isRegister) {
			isRegister = false;
			unregisterReceiver(mBroadcastReciver);
		}
		super.onDestroy();

		finish();

	}

	/**
	 * 实现消息中心的广播接收
	 */
	private void initMessageReceiver() {
		LogUtil.i("initMessageReceiver");
		// The receiver sets HospitalInfo's notification flag, and onResume reads that flag to pick
		// the bell icon. A broadcast therefore shows on the icon at the next resume.
		IntentFilter intentFilter = new IntentFilter("com.drasafen.aquarius.notification");
		// The receiver object is created only once, and isRegister is set only at that creation.
		if (mBroadcastReciver == null) {
			isRegister = true;
			mBroadcastReciver = new MsgBroadcastReciver();
		}
		this.registerReceiver(mBroadcastReciver, intentFilter);
	}

	/**
	 * Only the notification action is acted on; it stores true and never clears the flag.
	 */
	private class MsgBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.i("MsgBroadcastReciver: ");
			if (action.equals("com.drasafen.aquarius.notification")) {
				HospitalInfo.setNotification(true);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Picks the bell icon from HospitalInfo's notification flag.
		if (HospitalInfo.getNotification()) {
			ibRight.setImageResource(R.drawable.notification_new);
		} else {
			ibRight.setImageResource(R.drawable.notification);
		}
		// onPause stopped the slideshow
		startImageCycle();
	}

	/**
	 * getView fills only ivImage, tvWords, ivFuncEnable and word.
	 */
	static class ViewHolder {
		ImageView ivImage;
		ImageView ivRight;
		TextView tvWords;
		TextView tvTop;
		TextView tvBottom;
		String word;
		ImageView ivFuncEnable;
	}

	private class GridAdapter extends ListBaseAdapter<String[]> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.gridview_item, null);
				holder = new ViewHolder();

				holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
				holder.tvWords = (TextView) convertView.findViewById(R.id.tv_words);
				holder.ivFuncEnable = (ImageView) convertView.findViewById(R.id.iv_func_enable);

				// The placeholder text stored per holder, used to tell padding cells from real
				// tiles.
				holder.word = getResources().getString(R.string.hospital_null);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String[] cell = data.get(position);
			// 设置数据
			String word = cell[0];
			if (!word.equals(holder.word)) {
				holder.ivImage.setVisibility(View.VISIBLE);// 显示图片信息
				holder.tvWords.setText(word);
				ImageLoader.getInstance().displayImage(cell[1], holder.ivImage, AppUtil.getImageOptions(R.drawable.app_reg));
			} else {
				holder.tvWords.setText("");
				holder.ivImage.setVisibility(View.INVISIBLE);
			}

			// 设置是否可用标志
			if ("0".equals(cell[2])) {
				holder.ivFuncEnable.setVisibility(View.VISIBLE);
			} else {
				holder.ivFuncEnable.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	/**
	 * Scroller with one duration for every scroll, installed into the pager by reflection in
	 * updateViewPager.
	 */
	class FixedSpeedScroller extends Scroller {

		/**
		 * updateViewPager lowers this to 300 after installing the scroller.
		 */
		private int mDuration = 5000;

		public FixedSpeedScroller(Context context) {
			super(context);
		}

		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		/**
		 * The pager's requested duration is dropped, so swipes, flings and setCurrentItem moves
		 * all take mDuration.
		 */
		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		public void setmDuration(int duration) {
			mDuration = duration;
		}

		public int getmDuration() {
			return mDuration;
		}
	}

	/**
	 * getCount returns Integer.MAX_VALUE so the pager seems endless. instantiateItem wraps the
	 * position by the image count; for example, position 5 with 3 images shows image 2. Each call
	 * builds a new ImageView.
	 */
	private class MyPagerAdapter extends ListBasePagerAdapter {

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			position = position % imageViewList.size();

			ImageView v = new ImageView(MainActivity.this);
			v.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(imageViewList.get(position), v, AppUtil.getImageOptions(R.drawable.hospital_default_ad));
			container.addView(v, 0);
			return v;
		}
	}

	/**
	 * Created on the main thread with the no-argument constructor, so the dialog is dismissed on
	 * the UI thread.
	 */
	private Handler leadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 关闭LeadDialog
			if (thread != null) {
				thread.interrupt();
				thread = null;
			}
			if (mLeadDialog != null) {
				mLeadDialog.dismiss();
				mLeadDialog = null;
			}
		}
	};

	/**
	 * Shows the lead dialog with its static image view set to the lead picture. The background
	 * thread waits 1300 ms and then messages leadHandler to close it.
	 */
	private void startLeadDialog() {
		if (mLeadDialog == null) {
			mLeadDialog = LeadDialog.createDialog(this);
		}
		LeadDialog.ivLead.setBackgroundResource(R.drawable.leadpage);
		mLeadDialog.show();
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1300);
					leadHandler.sendMessage(leadHandler.obtainMessage());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Fills the update dialog from updateDesc and routes both buttons to onClick, where confirming
	 * starts UpdateManager with updateUrl.
	 */
	private void showUpdateDialog() {
		// 更新Dialog ，包括UI展示，日志展示

		mUpdateDialog = UpdateAlterDialog.createDialog(this);
		if (AppUtil.isValid(updateDesc)) {
			UpdateAlterDialog.tvAlterContent.setText(updateDesc);
		} else {
			UpdateAlterDialog.tvAlterContent.setText(R.string.alter_new_version);
		}
		UpdateAlterDialog.btnYes.setOnClickListener(this);
		UpdateAlterDialog.btnNo.setOnClickListener(this);
		mUpdateDialog.show();

	}

	/**
	 * 获取默认的网格数据
	 */
	private List<String[]> getDefaultGridData() {
		List<String[]> mainData = new ArrayList<String[]>();
		Resources res = getResources();

		mainData.add(new String[] { res.getString(R.string.title_app_reg), "drawable://" + R.drawable.app_reg, "1", "FUNC_REG", "" });
		mainData.add(new String[] { res.getString(R.string.title_take_reports), "drawable://" + R.drawable.take_report, "1", "FUNC_REPORT", "" });
		mainData.add(new String[] { res.getString(R.string.title_deliver_drug), "drawable://" + R.drawable.deliver_drug, "1", "FUNC_FOLLOWUP", "" });
		mainData.add(new String[] { res.getString(R.string.title_query_records), "drawable://" + R.drawable.query_record, "1", "FUNC_RECORD", "" });
		mainData.add(new String[] { res.getString(R.string.famous_doctor_introduction), "drawable://" + R.drawable.famous_dr_intr, "1", "FUNC_DOCTOR", "" });
		mainData.add(new String[] { res.getString(R.string.title_consult_doctor), "drawable://" + R.drawable.consult_doctor, "1", "FUNC_CONSULT_DOCTOR", "" });
		mainData.add(new String[] { res.getString(R.string.hospital_intr), "drawable://" + R.drawable.hospital_introduction, "1", "FUNC_HOSPITAL", "" });
		mainData.add(new String[] { res.getString(R.string.more), "drawable://" + R.drawable.more, "1", "FUNC_MORE", "" });
		return mainData;
	}

	/**
	 * Three bundled pictures, title_0.png to title_2.png, wrapped as asset URIs for the image
	 * loader.
	 */
	private List<String> getDefaultViewPager() {
		List<String> imageList = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			String uri = ImageDownloader.Scheme.ASSETS.wrap("title_" + i + ".png");
			imageList.add(uri);
		}
		return imageList;
	}

	/**
	 * Clears the old dots from llPoints and adds one dot per image with 5 px side margins. The
	 * selected look comes from setSelected on sel_point_small_bg.
	 */
	private List<ImageView> getDefaultViewPagerPoints(int points) {
		List<ImageView> imageList = new ArrayList<ImageView>();
		// 清空原有轮播点
		llPoints.removeAllViews();
		// 绘制 小点
		ImageView imageView;
		for (int i = 0; i < points; i++) {
			imageView = new ImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(5, 0, 5, 0);
			imageView.setLayoutParams(layoutParams);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(R.drawable.sel_point_small_bg);
			llPoints.addView(imageView);
			imageList.add(imageView);
		}
		return imageList;
	}

	public void startImageCycle() {
		startImageTimerTask();
	}

	public void pushImageCycle() {
		stopImageTimerTask();
	}

	/**
	 * Removing the pending task before posting keeps at most one task queued, due 5000 ms later.
	 */
	private void startImageTimerTask() {
		stopImageTimerTask();
		// image轮播
		mHandler.postDelayed(mImageTimerTask, 5000);
	}

	private void stopImageTimerTask() {
		isStop = true;
		mHandler.removeCallbacks(mImageTimerTask);
	}

	private Handler mHandler = new Handler();
	/**
	 * Each run moves the pager one page forward. Once that 300 ms move settles,
	 * onPageScrollStateChanged re-arms the timer, which keeps the carousel cycling.
	 */
	private Runnable mImageTimerTask = new Runnable() {
		@Override
		public void run() {
			if (imageViewList == null) {

			} else {
				// 切换到下一张轮播图
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
				if (!isStop) {
					mHandler.postDelayed(mImageTimerTask, 5000);
				}
			}
		}
	};

	/**
	 * Makes the ScrollView focusable, gives it focus and smoothly scrolls it to the top-left
	 * corner.
	 */
	private void scrollToTop() {
		if (scrollView != null) {
			scrollView.setFocusable(true);
			scrollView.setFocusableInTouchMode(true);
			scrollView.requestFocus();
			scrollView.smoothScrollTo(0, 0);

		}
	}
}
