/*
 * Shows one evaluation of a doctor visit. Fields from the JSON in the "envaluation" extra fill the
 * header, then a request by evaluation id fills three rating bars and the doctor's reply. onCreate
 * must call initData first: initView writes the fields that initData reads, and getData sends
 * mElvId. Times are formatted through a pattern set on DateHelper before each use.
 */
package com.drasafen.wzkn.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncEvlQueryDetail;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.DateHelper;
import com.drasafen.wzkn.utils.HttpHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnvaluationDetail extends BaseActivity {

	private RatingBar rb1;
	private RatingBar rb2;
	private RatingBar rb3;

	private TextView tvDrName;
	private TextView tvDept;
	private TextView tvDate;
	private TextView tvEvlDate;
	private TextView tvEvl;
	private TextView tvComment;
	private TextView tvRepTime;
	private TextView tvRepComment;
	private LinearLayout llReply;
	private ImageView ivPhoto;
	private View mLine;

	private int mCode;
	private String mUrl;

	// values passed in from the previous page
	private String mDrName;
	private String mDpName;
	private String mEvalDate;
	private String mScheDate;
	private String mComment;
	private String mElvId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluation_detail);
		tvTitle.setText(R.string.title_envaluation);

		initData();
		initView();
		getData();

	}

	private void initView() {

		rb1 = (RatingBar) findViewById(R.id.rb_service1);
		rb2 = (RatingBar) findViewById(R.id.rb_service2);
		rb3 = (RatingBar) findViewById(R.id.rb_service3);

		// Indicator mode makes the bars display-only, so the user cannot change the scores.
		rb1.setIsIndicator(true);
		rb2.setIsIndicator(true);
		rb3.setIsIndicator(true);

		tvDrName = (TextView) findViewById(R.id.tv_dr_name);
		tvDept = (TextView) findViewById(R.id.tv_dr_dept);
		tvDate = (TextView) findViewById(R.id.tv_dr_time);
		tvEvlDate = (TextView) findViewById(R.id.tv_evaluate_time);
		tvEvl = (TextView) findViewById(R.id.tv_evaluate);
		tvComment = (TextView) findViewById(R.id.tv_patient_evaluate);
		tvRepTime = (TextView) findViewById(R.id.tv_response);
		tvRepComment = (TextView) findViewById(R.id.tv_dr_evl);

		llReply = (LinearLayout) findViewById(R.id.ll_dr);
		mLine = findViewById(R.id.bottom_line);

		ivPhoto = (ImageView) findViewById(R.id.iv_usericon);

		tvDrName.setText(mDrName);
		tvDept.setText(mDpName);
		tvDate.setText(mScheDate);
		tvEvlDate.setText(getResources().getString(R.string.evaluation_time)
				+ "  " + mEvalDate);
		tvComment.setText(mComment);


		ImageLoader.getInstance().displayImage(mUrl,
				ivPhoto, AppUtil.getDisplayImageOptions());

		
		// Satisfaction codes 4, 5 and 6 give the dissatisfied, average and satisfied labels. Any
		// other code leaves the text as it is, including 0 when the extra failed to parse.
		if(4 == mCode){
			tvEvl.setText("不满意");
			tvEvl.setTextColor(getResources().getColor(R.color.orange_f2));
		}else if(5 == mCode){
			tvEvl.setText("一般");
			tvEvl.setTextColor(getResources().getColor(R.color.blue_0b));
		}else if(6 == mCode){
			tvEvl.setText("满意");
			tvEvl.setTextColor(getResources().getColor(R.color.green_0b));
		}
		
	}

	private void initData() {
		Intent intent = getIntent();
		JSONObject json;
		try {
			json = new JSONObject(intent.getStringExtra("envaluation"));
			if(AppUtil.isValid(json)){
				mElvId  = json.optString("evaluationid");
				mDrName = json.optString("dr_name");
				mDpName = json.optString("dp_name");
				// The pattern is set through a static DateHelper call right before formatting, and
				// again in getData before the reply time.
				DateHelper.setPattern("yyyy-MM-dd");
				// Times are scaled by 1000 before formatting, e.g. 1500000000 becomes
				// 1500000000000, the millisecond count passed to getStringDatetime.
				mEvalDate 	= DateHelper.getStringDatetime(json.optLong("eval_time") * 1000);
				mScheDate 	= DateHelper.getStringDatetime(json.optLong("sche_time") * 1000);
				mComment 	= json.optString("eval_comment");
				mCode = json.optInt("eval_satisfied_code");
				mUrl = json.optString("dr_photo");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void getData() {
		new AsyncEvlQueryDetail(this, new DataCallBack() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if(HttpHelper.getReturnCode().equals("0")){
					JSONArray array	= jsonObject.optJSONArray("item_ls");
					if(null != array && array.length() > 0){
						int type;
						int score;
						JSONObject json;
						for (int i = 0; i < array.length(); i++) {
							try {
								json = (JSONObject) array.get(i);
								type = json.optInt("item_code");
								score = json.optInt("eval_item_value");
								// An item_code of 1, 2 or 3 picks the bar that gets the score;
								// other codes are ignored, and a bad element is skipped without
								// ending the loop.
								if(type == 1){
									rb1.setRating(score);
								}else if (type == 2){
									rb2.setRating(score);
								}else if (type == 3){
									rb3.setRating(score);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					
					String response = jsonObject.optString("response_content");
					DateHelper.setPattern("yyyy-MM-dd");
					String repDate = DateHelper.getStringDatetime(jsonObject.optLong("response_time") * 1000);
					
					// The reply block is made visible only when response_content passes
					// AppUtil.isValid; otherwise its visibility is left as the layout sets it.
					if(AppUtil.isValid(response)){
						llReply.setVisibility(View.VISIBLE);
						mLine.setVisibility(View.VISIBLE);
						tvRepComment.setVisibility(View.VISIBLE);
						tvRepComment.setText(response);
						tvRepTime.setText(getResources().getString(R.string.response_time) + "  " + repDate);
					}
					
				}else{
					AppUtil.toastMessage(HttpHelper.getReturnMessage());
				}
				stopProgressDialog();
			}
			
			@Override
			public void onPreExecute() {
				startProgressDialog();
			}
		}).execute(mElvId);
	}
	
	
}
