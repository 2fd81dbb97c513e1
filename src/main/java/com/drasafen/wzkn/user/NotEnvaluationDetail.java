/*
 * Shows one pending visit evaluation and sends the user's ratings for it. initData parses the JSON
 * string extra "envaluation" into fields, and initView then copies those fields into the views.
 * The three choice texts act as a single-choice group that sets the satisfaction code, its label
 * and the comment hint. Submit builds the request with getRatingBarItem and sends it through
 * AsyncEvaluationUpdate. When the return code is "0", the screen sets RESULT_FIRST_USER and
 * closes.
 */
package com.drasafen.wzkn.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncEvaluationUpdate;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.DateHelper;
import com.drasafen.wzkn.utils.HttpHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotEnvaluationDetail extends BaseActivity implements View.OnClickListener
{
	private TextView tvDrName, tvDept, tvDate, tvChoice1, tvChoice2, tvChoice3, tvRemain;
	private EditText mComment;
	private RatingBar rb1, rb2, rb3;
	private Button btnSumit;
	/**
	 * The defaults "6" and its label match tvChoice1, which initView preselects, so submitting
	 * without touching the choices sends the first option.
	 */
	private String mElvId, mDrName, mDpName, mDate, mSatisfiedCode = "6", mSatisfied = "满意", mUrl;
	private ImageView ivPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluation_not_detail);
		tvTitle.setText(R.string.title_notenvaluation);
		// initData must run before initView, because initView copies mDrName, mDpName, mDate and
		// mUrl into the views; in the reverse order those fields would still be null.
		initData();
		initView();

	}

	private void initView()
	{
		tvDrName = (TextView) findViewById(R.id.tv_dr_name);
		tvDept = (TextView) findViewById(R.id.tv_dr_dept);
		tvDate = (TextView) findViewById(R.id.tv_dr_time);

		rb1 = (RatingBar) findViewById(R.id.rb_service1);
		rb2 = (RatingBar) findViewById(R.id.rb_service2);
		rb3 = (RatingBar) findViewById(R.id.rb_service3);

		btnSumit = (Button) findViewById(R.id.btn_submit);

		tvChoice1 = (TextView) findViewById(R.id.cb_choice1);
		tvChoice2 = (TextView) findViewById(R.id.cb_choice2);
		tvChoice3 = (TextView) findViewById(R.id.cb_choice3);

		mComment = (EditText) findViewById(R.id.tv_comment);
		tvRemain = (TextView) findViewById(R.id.tv_remain);
		ivPhoto = (ImageView) findViewById(R.id.iv_usericon);

		tvDrName.setText(mDrName);
		tvDept.setText(mDpName);
		tvDate.setText(mDate);

		btnSumit.setOnClickListener(this);

		tvChoice1.setOnClickListener(this);
		tvChoice2.setOnClickListener(this);
		tvChoice3.setOnClickListener(this);
		// Only the selected state is set here, because the satisfaction fields already hold the
		// first option's values.
		tvChoice1.setSelected(true);

		mComment.addTextChangedListener(textWatcher);

		ImageLoader.getInstance().displayImage(mUrl, ivPhoto, AppUtil.getDisplayImageOptions());
	}

	private void initData()
	{
		try
		{
			JSONObject json = new JSONObject(getIntent().getStringExtra("envaluation"));
			// When isValid rejects the object, every field keeps its initial value, so mElvId and
			// the texts stay null.
			if (AppUtil.isValid(json))
			{
				mElvId = json.optString("evaluationid");
				mDrName = json.optString("dr_name");
				mDpName = json.optString("dp_name");
				mUrl = json.optString("dr_photo");
				// The pattern is set just before formatting so that the date is rendered in the
				// year-month-day form.
				DateHelper.setPattern("yyyy-MM-dd");
				// sche_time is in seconds and the helper takes milliseconds, so 1500000000 becomes
				// 1500000000000; a missing key gives optLong's 0.
				mDate = DateHelper.getStringDatetime(json.optLong("sche_time") * 1000);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.cb_choice1:
			// The isSelected guard makes a tap on the option that is already chosen do nothing, so
			// its hint and code are not rewritten.
			if (!tvChoice1.isSelected())
			{
				mSatisfiedCode = "6";
				mSatisfied = "满意";
				mComment.setHint(R.string.comment_good);
				ChangeStatus(tvChoice1, tvChoice2, tvChoice3);
			}

			break;
		case R.id.cb_choice2:
			if (!tvChoice2.isSelected())
			{
				mSatisfiedCode = "5";
				mSatisfied = "一般";
				mComment.setHint(R.string.comment_normal);
				ChangeStatus(tvChoice2, tvChoice1, tvChoice3);
			}
			break;
		case R.id.cb_choice3:
			if (!tvChoice3.isSelected())
			{
				mSatisfiedCode = "4";
				mSatisfied = "不满意";
				mComment.setHint(R.string.comment_dissatified);
				ChangeStatus(tvChoice3, tvChoice1, tvChoice2);
			}
			break;
		case R.id.btn_submit:
			JSONObject js = getRatingBarItem();

			new AsyncEvaluationUpdate(this, new DataCallBack()
			{
				public void onSuccess(JSONObject jsonObject)
				{
					// The outcome comes from HttpHelper's return code rather than from the
					// callback's jsonObject.
					String code = HttpHelper.getReturnCode();
					if (code.equals("0"))
					{
						AppUtil.toastMessage(R.string.send_success);
						// RESULT_FIRST_USER lets the calling screen know the evaluation was
						// accepted.
						NotEnvaluationDetail.this.setResult(RESULT_FIRST_USER);
						animFinish();
					}
					else
						AppUtil.toastMessage(HttpHelper.getReturnMessage());
				}

				public void onPreExecute()
				{

				}
			}).execute(js);

			break;
		default:
			break;
		}
	}

	TextWatcher textWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

			if (mComment.isFocused())
			{
				// The remaining count is 100 minus the typed length, so 30 characters show 70. The
				// count is only refreshed while the field has focus.
				String tip = String.format(NotEnvaluationDetail.this.getResources().getString(R.string.comment_input_limit),
					(100 - mComment.getText().length()));
				tvRemain.setText(tip);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}
	};

	/**
	 * Selects one option and clears the other two, so exactly one choice stays selected.
	 */
	private void ChangeStatus(TextView selected, TextView other1, TextView other2)
	{
		selected.setSelected(true);
		other1.setSelected(false);
		other2.setSelected(false);
	}

	private JSONObject getRatingBarItem()
	{
		JSONArray ja = new JSONArray();
		JSONObject json = new JSONObject();

		// When nothing is typed, the hint of the chosen option is sent as the comment, so
		// eval_comment is never left empty by the user's choice.
		String hint = mComment.getHint().toString(), typed = mComment.getText().toString(), comment = null;

		if (AppUtil.isValid(typed))
			comment = typed;
		else
			comment = hint;

		JSONObject data1 = new JSONObject();
		try
		{
			data1.put("item_code", "1");
			data1.put("item_type", "服务态度");
			// getRating returns a float, so the value is sent as text such as "4.0" or "3.5".
			data1.put("eval_item_value", String.valueOf(rb1.getRating()));
			ja.put(data1);

			JSONObject data2 = new JSONObject();
			data2.put("item_code", "2");
			data2.put("item_type", "医生水平");
			data2.put("eval_item_value", String.valueOf(rb2.getRating()));
			ja.put(data2);

			JSONObject data3 = new JSONObject();
			data3.put("item_code", "3");
			data3.put("item_type", "医院环境");
			data3.put("eval_item_value", String.valueOf(rb3.getRating()));
			ja.put(data3);

			json.put("item_ls", ja);
			json.put("evaluationid", mElvId);
			json.put("eval_comment", comment);
			json.put("eval_code", "100");
			json.put("eval_type", "就诊服务评价");
			json.put("eval_anonymous", "N");
			json.put("eval_satisfied_code", mSatisfiedCode);
			json.put("eval_satisfied_type", mSatisfied);
		}
		catch (Exception e)
		{
			// Any failure while building the payload turns the whole result into null, not a
			// partial object.
			json = null;
		}

		return json;
	}
}
