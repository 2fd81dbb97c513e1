/*
 * Shows one doctor's profile: a header with name, education, title and photo, three swipeable tabs
 * (introduction, schedule, evaluation) and a favorite star. Doctor data comes either from a JSON
 * string in the intent or, for the "search" and "record" types, from a list that is loaded
 * asynchronously and matched by dr_id. setData fills the header and builds the pager fragments, so
 * the tabs exist only once doctor data has arrived. The star's tag holds the favorite state that
 * onStart, onClick and the add/cancel callback share. Taps on the tab labels and page swipes both
 * go through setTabSelection, which keeps the label highlight and the page in step.
 */
package com.drasafen.wzkn.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasafen.wzkn.BaseFragmentActivity;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncAllDoctorLoader;
import com.drasafen.wzkn.asynctask.AsyncFavoriteDoctorAdd;
import com.drasafen.wzkn.asynctask.AsyncFavoriteDoctorCancel;
import com.drasafen.wzkn.dialogs.ToastDialog;
import com.drasafen.wzkn.httpprotocol.HospitalInfo;
import com.drasafen.wzkn.httpprotocol.UserCenterInfo;
import com.drasafen.wzkn.user.SignIn;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.BaseFragmentPagerAdapter;
import com.drasafen.wzkn.utils.BaseUtils;
import com.drasafen.wzkn.utils.HttpHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleTime extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Tab indexes that match the order in which initViewPager adds the fragments, so index 1 is
	 * the schedule page.
	 */
	private static final int DOCTORINTR = 0;
	private static final int SCHEDULE = 1;
	private static final int ENVALUATION = 2;
	private String drUrl;
	private String drName;
	private String drEdu;
	private String drTitle;
	private String drIntro;
	private String drExp;
	private String drId;
	private TextView tvDrName;
	private TextView tvDrEdu;
	private TextView tvDrTitle;
	private TextView tvDrIntro;
	private TextView tvScheTime;
	private TextView tvEvaluation;
	private ImageView ivDrPhoto;
	private ImageButton ivPrevious;
	private ImageButton IbStar;
	private ViewPager viewPager;
	private ToastDialog mToastDialog;
	private Bundle bundle ;
	private BaseFragmentPagerAdapter mAdapter;
	private FgDoctorIntr fgDoctorIntr;
	private FgScheduleTime fgScheduleTime;
	private FgEnvaluation fgEnvaluation;
	
	private boolean isCollect ;
	/**
	 * Set as soon as a logged-in user presses the star, before the request's outcome is known.
	 */
	private boolean isClicked = false ;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_datetime);
		initView() ;
		initData() ;
	}
	
	private void initData() {
		bundle = getIntent().getExtras() ;
		isCollect = bundle.getBoolean("collect");
		final String type = bundle.getString("type") ;
		// When a type is given, the doctor is known only by dr_id and is fetched only for "search"
		// or "record"; with no type, the full doctor JSON is read from dr_info.
		if (AppUtil.isValid(type)) {
			drId = bundle.getString("dr_id");
			if ("search".equals(type) || "record".equals(type)) {
				AsyncAllDoctorLoader loader = new AsyncAllDoctorLoader(this, new DataCallBack() {
					public void onSuccess(JSONObject jsonObject) {
						// The cast requires the loader to put an ArrayList of JSONObjects under
						// "data"; findJsonObject then picks the entry that matches drId.
						List<JSONObject> doctors = (ArrayList<JSONObject>) jsonObject.opt("data");
						JSONObject doctor = AppUtil.findJsonObject(doctors, drId);
						// If no entry matches, setData never runs, so the header stays blank and
						// the pager has no pages.
						if (AppUtil.isValid(doctor)) {
							setData(doctor) ;
						}
						
					}
					@Override
					public void onPreExecute() {
					}
				});
				loader.execute() ;
			}
		} else {
			try {
				// A parse failure is only logged, which leaves the screen without doctor data.
				JSONObject doctor = new JSONObject(bundle.getString("dr_info"));
				if (AppUtil.isValid(doctor)) {
					// This path has no dr_id extra, so drId comes from the JSON; onStart and
					// onClick depend on it.
					drId = doctor.optString("dr_id");
					setData(doctor) ;
				}
			} catch (JSONException e) {
				e.printStackTrace() ;
			}
		}
	}

	private void setData(JSONObject doctor) {
		drTitle = doctor.optString("dr_title");
		drIntro = doctor.optString("dr_intro");
		drExp = doctor.optString("dr_expertise");
		drEdu = doctor.optString("dr_edu");
		drName = doctor.optString("dr_name");
		drUrl = doctor.optString("dr_photo");
		
		tvDrName.setText(drName);
		tvDrEdu.setText(drEdu);
		tvDrTitle.setText(drTitle);
		ImageLoader.getInstance().displayImage(drUrl, ivDrPhoto, AppUtil.getDisplayImageOptions());
		// The pager is built here rather than in initView because the fragment arguments need the
		// doctor fields; each call replaces all three fragments.
		initViewPager() ;
		// Without a "tab" extra the screen opens on SCHEDULE (1).
		int tab = getIntent().getIntExtra("tab",SCHEDULE) ;
		setTabSelection(tab);
	}
	
	/**
	 *  初始化界面控件 
	 */
	private void initView() {
		ivPrevious = (ImageButton) findViewById(R.id.ib_previous);
		IbStar = (ImageButton) findViewById(R.id.ib_collect);
		tvDrName = (TextView) findViewById(R.id.tv_doctor_name);
		tvDrEdu = (TextView) findViewById(R.id.tv_doctor_grade);
		tvDrTitle = (TextView) findViewById(R.id.tv_doctor_title);
		tvDrIntro = (TextView) findViewById(R.id.tv_dr_intro);
		tvScheTime = (TextView) findViewById(R.id.tv_schedule_time);
		tvEvaluation = (TextView) findViewById(R.id.tv_evaluation);
		ivDrPhoto = (ImageView) findViewById(R.id.iv_dr_photo);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// 适配器
		mAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager());
		// The adapter starts empty; pages appear only after initViewPager calls bindData.
		viewPager.setAdapter(mAdapter);

		IbStar.setOnClickListener(this);
		tvDrIntro.setOnClickListener(this);
		tvScheTime.setOnClickListener(this);
		tvEvaluation.setOnClickListener(this);
		ivPrevious.setOnClickListener(this);
		// Routing swipes through setTabSelection keeps the highlighted label matched to the
		// visible page.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setTabSelection(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void initViewPager() {
		List<Fragment> listFrag = new ArrayList<Fragment>();

		fgDoctorIntr = new FgDoctorIntr();
		Bundle bundle1 = new Bundle() ;
		bundle1.putString("dr_intro", drIntro) ;
		bundle1.putString("dr_expertise", drExp) ;
		fgDoctorIntr.setArguments(bundle1) ;

		fgScheduleTime = new FgScheduleTime();
		Bundle bundle2 = new Bundle() ;
		bundle2.putString("dr_id", drId) ;
		bundle2.putString("dr_name", drName) ;
		// The department id and name are passed straight through from the launching intent, not
		// taken from the doctor JSON.
		bundle2.putString("dp_id", bundle.getString("dp_id")) ;
		bundle2.putString("dp_name", bundle.getString("dp_name")) ;
		fgScheduleTime.setArguments(bundle2) ;

		fgEnvaluation = new FgEnvaluation();
		Bundle bundle3 = new Bundle() ;
		bundle3.putString("dr_id", drId) ;
		fgEnvaluation.setArguments(bundle3) ;

		listFrag.add(fgDoctorIntr);
		listFrag.add(fgScheduleTime);
		listFrag.add(fgEnvaluation);
		mAdapter.bindData(listFrag);
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Tag 0 means not a favorite and 1 means a favorite; onClick and dataCallback both read
		// it. It and the star are reset on every start and set to 1 only when drId is a key in the
		// stored favorite list.
		IbStar.setTag(0);
		IbStar.setImageResource(R.drawable.star);
		JSONArray array = UserCenterInfo.getFavoriteDoctor();
		if (AppUtil.isValid(array)) {
			@SuppressWarnings("unchecked")
			Map<String, JSONObject> map = AppUtil.jsonArrayToMap(array, "dr_id") ;
			if (map.containsKey(drId)) {
				IbStar.setImageResource(R.drawable.star_on);
				IbStar.setTag(1);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		
		// Parameter order for both favorite tasks: hospital id, doctor id, session. The array is
		// built on every click, though only the star uses it.
		String[] params = {HospitalInfo.getDefaultHospitalId(),drId,UserCenterInfo.getSession()};
		switch (v.getId()) {
		case R.id.ib_previous:
			onBackPressed() ;
			break;
		case R.id.ib_collect:
			// A logged-out user is sent to sign-in, tagged "scheduletime", and the method returns
			// before isClicked is set; onStart re-reads the favorites when the screen comes back.
			if (!UserCenterInfo.isLogin()) {
				Intent intent = new Intent(this, SignIn.class);
				intent.putExtra("intent", "scheduletime");
				BaseUtils.animStartActivity(this, intent);
				return;
			}
			isClicked = true ;
			// Tag 0 sends an add request and tag 1 a cancel; the star changes only in the
			// callback, after the server answers.
			int tag = (Integer) IbStar.getTag();
			if(tag == 0){
				new AsyncFavoriteDoctorAdd(this,dataCallback).execute(params);
			} else if (1 == tag) {
				new AsyncFavoriteDoctorCancel(this, dataCallback).execute(params);
			}
			break;
		case R.id.tv_dr_intro:
			setTabSelection(DOCTORINTR);
			break;
		case R.id.tv_schedule_time:
			setTabSelection(SCHEDULE);
			break;
		case R.id.tv_evaluation:
			setTabSelection(ENVALUATION);
			break;
		default:
			break;
		}

	}

	private DataCallBack dataCallback = new DataCallBack() {

		@Override
		public void onPreExecute() {
		}
		@Override
		public void onSuccess(JSONObject jsonObject) {
			// The outcome is read from HttpHelper rather than from jsonObject; "0" is treated as
			// success. For example, with tag 0 an add succeeded, so the tag becomes 1, star_on is
			// shown and alter_star is displayed.
			String flag = HttpHelper.getReturnCode() ;
			if (flag.equals("0")) {
				int tag = (Integer)IbStar.getTag();
				if (tag == 0) {
					IbStar.setTag(1) ;
					IbStar.setImageResource(R.drawable.star_on);
					startToastDialog(R.string.alter_star);
				} else if (1 == tag) {
					IbStar.setTag(0) ;
					IbStar.setImageResource(R.drawable.star);
					startToastDialog(R.string.cancel_alter_canceled);
				}
			} else {
				// On failure the tag and star stay as they were, and the server's message is
				// shown.
				AppUtil.toastMessage(HttpHelper.getReturnMessage()) ;
			}

		}
	};

	/**
	 * All labels are cleared first so that exactly one stays selected; an index outside 0 to 2
	 * leaves none selected and the page unchanged.
	 */
	private void setTabSelection(int index) {
		clearSelection();
		switch (index) {
		case DOCTORINTR:
			tvDrIntro.setSelected(true);
			viewPager.setCurrentItem(DOCTORINTR);
			break;
		case SCHEDULE:
			tvScheTime.setSelected(true);
			viewPager.setCurrentItem(SCHEDULE);
			break;
		case ENVALUATION:
			tvEvaluation.setSelected(true);
			viewPager.setCurrentItem(ENVALUATION);
			break;
		}
	}

	private void clearSelection() {
		tvScheTime.setSelected(false);
		tvDrIntro.setSelected(false);
		tvEvaluation.setSelected(false);
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK is returned only when the screen was opened with "collect" true and the star
		// was pressed.
		if (isCollect && isClicked) setResult(RESULT_OK);
		BaseUtils.animFinish(this);
	}
	
	private void startToastDialog(int content) {
		// The dialog is created once and reused; its text is set through a static setter before
		// each show.
		if (mToastDialog == null) {
			mToastDialog = ToastDialog.createDialog(this) ;
		}
		ToastDialog.setContent(content) ;
		mToastDialog.show();
		// A new Timer is made for each toast; after 1000 ms it dismisses the dialog and cancels
		// itself so its thread ends.
		final Timer timer = new Timer() ;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mToastDialog.dismiss();
				timer.cancel();
			}
		}, 1000) ;
	}
	
}
