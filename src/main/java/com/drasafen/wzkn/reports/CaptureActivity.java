/*
 * Runs a camera barcode scanner for reports. Once the preview surface exists, initCamera opens the
 * camera and creates the decode handler, which calls back into handleDecode with each result. A
 * decoded string, or an ID typed into the manual-input dialog, is sent through AsyncReportScan,
 * and dataCallBack then opens a report screen or shows one of several dialogs, depending on the
 * reply. Every dialog button is handled by the single onClick, and most of those paths call
 * restartPreviewAndDecode, which uses a Timer to schedule a fresh decode five seconds later.
 * onPause cancels that timer and shuts down the handler and camera, and onResume rebuilds them.
 */
package com.drasafen.wzkn.reports;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasafen.wzkn.BaseActivity;
import com.drasafen.wzkn.DataCallBack;
import com.drasafen.wzkn.R;
import com.drasafen.wzkn.asynctask.AsyncReportScan;
import com.drasafen.wzkn.dialogs.AlterDialogAddPatient;
import com.drasafen.wzkn.dialogs.DialogUtil;
import com.drasafen.wzkn.dialogs.LocationAlterDialog;
import com.drasafen.wzkn.dialogs.ManualReportInputAlterDialog;
import com.drasafen.wzkn.dialogs.ScreenMaskDialog;
import com.drasafen.wzkn.user.GetVerfiy;
import com.drasafen.wzkn.utils.AppUtil;
import com.drasafen.wzkn.utils.HttpHelper;
import com.drasafen.wzkn.utils.SharedPreferenceHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONObject;

import zxing.camera.CameraManager;
import zxing.decoding.CaptureActivityHandler;
import zxing.decoding.InactivityTimer;
import zxing.view.ViewfinderView;

@SuppressWarnings("deprecation")
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

	/**
	 * Null until initCamera opens the camera, and set back to null in onPause; the timer task and
	 * onPause check it before use.
	 */
	public CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * Records whether the preview surface exists, so onResume either opens the camera at once or
	 * waits for surfaceCreated.
	 */
	private boolean hasSurface;
	/**
	 * Both are reset to null on each resume and passed unchanged to the handler constructor.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private TextView mTvManual;
	/**
	 * Recomputed on each resume: false unless the ringer mode is normal, which silences the beep
	 * but not the vibration.
	 */
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	private AlterDialogAddPatient mAddPatientDialog;
	private ManualReportInputAlterDialog mManualInputRpIdDialog;
	private LocationAlterDialog mNoReportDialog;
	private LocationAlterDialog mTimeUpDialog;
	private LocationAlterDialog mWarnDialog;
	/**
	 * bound_status from the last successful scan reply; onClick reads it when the add-patient
	 * dialog is confirmed, where "0" leads to verification and "1" to the warning dialog.
	 */
	private String mBoundStatus;
	/**
	 * Preference key whose flag defaults to true and is cleared on the first visit, so the help
	 * mask appears on its own only once.
	 */
	private String KeyIsFirstTimeInCapture = "KeyIsFirstTimeInCapture";
	private ScreenMaskDialog mScreenMaskDialog;
	/**
	 * Timer and task behind the delayed decode restart; a new Timer is built for each schedule
	 * because a cancelled Timer accepts no further tasks.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;
	private LocationAlterDialog mDialogNoReport;
	private static final long VIBRATE_DURATION = 200L;
	private RelativeLayout mRlLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		tvTitle.setText(getString(R.string.title_scan_report));
		tvRight.setText(getString(R.string.title_right_help));
		tvRight.setTextColor(getResources().getColor(R.color.white));
		tvRight.setOnClickListener(this);
		// Initialised here so that CameraManager.get() is ready before onResume or surfaceCreated
		// calls initCamera.
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		
		mTvManual = (TextView) findViewById(R.id.tv_manual);
		mTvManual.setOnClickListener(this);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		mRlLayout = (RelativeLayout) findViewById(R.id.rl_layout);
		
		// On the first visit the help mask is shown, and the viewfinder and overlay layout stay
		// hidden until the mask's tv_i_know button restores them.
		boolean mIsFirstTimeInCapture = SharedPreferenceHelper.getSharedPreferenceBoolean(this, KeyIsFirstTimeInCapture, true);
		if (mIsFirstTimeInCapture) {
			startScreenMask();
			viewfinderView.setVisibility(View.GONE);
			mRlLayout.setVisibility(View.GONE);
			SharedPreferenceHelper.setSharedPreferenceBoolean(this, KeyIsFirstTimeInCapture, false);
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface survived the pause, the camera opens now; otherwise the activity
		// registers as the holder's callback and surfaceCreated opens it.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			// The push-buffers surface type is deprecated API, which the class-level suppression
			// covers.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
		// The first decode after resume is started here, five seconds out, by whatever handler
		// initCamera managed to create.
		restartPreviewAndDecode();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// handler is null if the camera failed to open or pause already ran. The pending restart
		// is cancelled first so it does not call into the quit handler; onResume schedules it again.
		stopRestartPreviewAndDecode();
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		// The inactivity timer and beep player live as long as the activity, so they are released
		// here rather than in onPause.
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.onDestroy();
	}
	
	/**
	 * Cancels any earlier Timer and starts a new one whose task fires once after 5000 ms; calling
	 * it again within that time pushes the restart to a full five seconds after the latest call.
	 */
	private void restartPreviewAndDecode() {
		if (mTimerTask != null) {
			mTimer.cancel();
		}
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the timer's own thread; the handler call is moved onto the UI
				// thread. Without an open camera there is no handler and nothing to restart.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (handler != null) {
							handler.restartPreviewAndDecode();
						}
					}
				});
			}
		};
		mTimer = new Timer();
		mTimer.schedule(mTimerTask, 5000);
	}
	
	/**
	 * Cancels the pending restart without scheduling another; the cancelled Timer stays in the
	 * field until the next restartPreviewAndDecode replaces it.
	 */
	private void stopRestartPreviewAndDecode() {
		if (mTimerTask != null) {
			mTimer.cancel();
		}
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	/**
	 * Called with each decoded barcode: it resets the inactivity countdown, beeps and vibrates,
	 * then sends the raw text to the report lookup, whose reply arrives in dataCallBack. No
	 * restart is scheduled here; it comes from the reply or from a dialog button.
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		String resultString = result.getText();
		AsyncReportScan mAsyncReportScan = new AsyncReportScan(dataCallBack);
		mAsyncReportScan.execute(resultString);
	}

	/**
	 * Camera open failures are swallowed and leave handler null, so the delayed restart then has
	 * nothing to run.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// Avoids creating a second handler while one already exists.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag keeps the camera from being opened twice if the callback fires again.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag makes the next onResume wait for surfaceCreated instead of opening the
		// camera on a surface that is gone.
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	private void initBeepSound() {
		// The player is built once and kept across resumes; if the ringer was not normal earlier,
		// it is built on a later resume when the ringer is normal.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			// The raw beep resource is read through its descriptor, offset and length; an
			// IOException drops the player, and beeps are then skipped.
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * Rewinding after each playback lets the same prepared player sound again on the next decode.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * One listener serves the buttons of every dialog plus the title and manual-entry views;
	 * because the dialogs share button ids, each case works out which dialog is open by calling
	 * isShowing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel on the add-patient or manual-input dialog closes it and restarts scanning.
		case R.id.btn_location_no:
			if (mAddPatientDialog != null && mAddPatientDialog.isShowing()) {
				mAddPatientDialog.dismiss();
				restartPreviewAndDecode();
				break;
			} else if (mManualInputRpIdDialog != null && mManualInputRpIdDialog.isShowing()) {
				mManualInputRpIdDialog.dismiss();
				restartPreviewAndDecode();
				break;
			}
			// no dialog of its own is showing: handle like the confirm button
		case R.id.btn_location_yes:
			if (mAddPatientDialog != null && mAddPatientDialog.isShowing()) {
				// Confirming add-patient with status "0" opens verification with request code 1
				// and schedules no restart here; status "1" swaps to the warning dialog; any other
				// status leaves add-patient open.
				if (mBoundStatus.equals("0")) {
					Intent intent = new Intent(this, GetVerfiy.class);
					intent.putExtra("intent", "user");
					animStartActivityForResult(intent,1);
					mAddPatientDialog.dismiss();
					break;
				} else if (mBoundStatus.equals("1")) {
					mAddPatientDialog.dismiss();
					startWarnDialog();
					break;
				}
			} if (mWarnDialog != null && mWarnDialog.isShowing()) {
				mWarnDialog.dismiss();
				restartPreviewAndDecode();
			} if (mManualInputRpIdDialog != null && mManualInputRpIdDialog.isShowing()) {
				// The typed ID is read from the dialog's static field and looked up exactly like a
				// scanned code; scanning restarts five seconds later whatever the reply.
				String rpId = ManualReportInputAlterDialog.etInpuText.getText().toString();
				AsyncReportScan mAsyncReportScan = new AsyncReportScan(dataCallBack);
				mAsyncReportScan.execute(rpId);
				mManualInputRpIdDialog.dismiss();
				restartPreviewAndDecode();
			} if (mNoReportDialog != null && mNoReportDialog.isShowing()) { 
				mNoReportDialog.dismiss();
				restartPreviewAndDecode();
			} if (mTimeUpDialog != null && mTimeUpDialog.isShowing()) { 
				mTimeUpDialog.dismiss();
				restartPreviewAndDecode();
			} if (mDialogNoReport != null && mDialogNoReport.isShowing()) {
				mDialogNoReport.dismiss();
				restartPreviewAndDecode();
			}
			break;
			
		case R.id.tv_manual:
			startManual();
			break;
			
		// Help shows the mask again and hides the viewfinder until tv_i_know dismisses the mask.
		case R.id.tv_title_right:
			startScreenMask();
			viewfinderView.setVisibility(View.GONE);
			mRlLayout.setVisibility(View.GONE);
			break;
			
		case R.id.tv_i_know:
			// The views are restored only while the mask is actually showing.
			if (mScreenMaskDialog != null && mScreenMaskDialog.isShowing()) {
				mScreenMaskDialog.dismiss();
				viewfinderView.setVisibility(View.VISIBLE);
				mRlLayout.setVisibility(View.VISIBLE);
			}

		default:
			break;
		}
	}

	/**
	 * The dialog is created once and reused; its buttons are static fields on the dialog class, so
	 * text and listeners are set again before every show.
	 */
	private void startAddPatientDialog() {
		if (mAddPatientDialog == null) {
			mAddPatientDialog = AlterDialogAddPatient.createDialog(this);
		}
		mAddPatientDialog.setAlterContent(getString(R.string.tip_add_patient));
		AlterDialogAddPatient.btnNo.setText(R.string.alter_cancel);
		AlterDialogAddPatient.btnYes.setOnClickListener(this);
		AlterDialogAddPatient.btnNo.setOnClickListener(this);
		mAddPatientDialog.setYesContent(getString(R.string.add_patient));
		mAddPatientDialog.setNoContent(getString(R.string.alter_cancel));
		mAddPatientDialog.show();
	}
	
	/**
	 * Single-button notice: cancel and the divider are hidden, and confirming goes through the
	 * warn-dialog branch of onClick, which restarts scanning.
	 */
	private void startWarnDialog() {
		if (mWarnDialog == null) {
			mWarnDialog = LocationAlterDialog.createDialog(this);
		}
		mWarnDialog.setAlterContent(getString(R.string.tip_can_not_add));
		mWarnDialog.setAlertContentSize(10);
		LocationAlterDialog.btnYes.setOnClickListener(this);
		LocationAlterDialog.btnNo.setVisibility(View.GONE);
		LocationAlterDialog.vLine.setVisibility(View.GONE);
		mWarnDialog.setYesContent(getString(R.string.tip_i_know));
		mWarnDialog.show();
	}
	
	/**
	 * Reuses the warn dialog instance with the no-report text, so its confirm takes that same
	 * warn-dialog branch.
	 */
	private void startNoReportDialog() {
		if (mWarnDialog == null) {
			mWarnDialog = LocationAlterDialog.createDialog(this);
		}
		mWarnDialog.setAlterContent(getString(R.string.tip_dialog_no_report));
		mWarnDialog.setAlertContentSize(10);
		LocationAlterDialog.btnYes.setOnClickListener(this);
		LocationAlterDialog.btnNo.setVisibility(View.GONE);
		LocationAlterDialog.vLine.setVisibility(View.GONE);
		mWarnDialog.setYesContent(getString(R.string.tip_i_know));
		mWarnDialog.show();
	}
	
	/**
	 * The static input field is cleared before each show so a previous ID does not linger.
	 */
	private void startManual() {
		if (mManualInputRpIdDialog == null) {
			mManualInputRpIdDialog = ManualReportInputAlterDialog.createDialog(this);
		}
		ManualReportInputAlterDialog.etInpuText.setText("");
		ManualReportInputAlterDialog.btnYes.setOnClickListener(this);
		ManualReportInputAlterDialog.btnNo.setOnClickListener(this);
		mManualInputRpIdDialog.show();
	}
	
	/**
	 * Shown for reply code 1025, after any open manual-input dialog is closed; confirming restarts
	 * scanning.
	 */
	private void startNoReportDiaglog() {
		if (mNoReportDialog == null) {
			mNoReportDialog = LocationAlterDialog.createDialog(this);
		}
		mNoReportDialog.setAlterContent(getString(R.string.tip_no_report));
		LocationAlterDialog.btnYes.setOnClickListener(this);
		LocationAlterDialog.btnNo.setVisibility(View.GONE);
		LocationAlterDialog.vLine.setVisibility(View.GONE);
		mNoReportDialog.setYesContent(getString(R.string.tip_i_know));
		mNoReportDialog.show();
	}
	
	/**
	 * Same single-button layout with the time-up text; its confirm branch in onClick restarts
	 * scanning.
	 */
	private void startTimeUpDiaglog() {
		if (mTimeUpDialog == null) {
			mTimeUpDialog = LocationAlterDialog.createDialog(this);
		}
		mTimeUpDialog.setAlterContent(getString(R.string.tip_report_time_up));
		LocationAlterDialog.btnYes.setOnClickListener(this);
		LocationAlterDialog.btnNo.setVisibility(View.GONE);
		LocationAlterDialog.vLine.setVisibility(View.GONE);
		mTimeUpDialog.setYesContent(getString(R.string.tip_i_know));
		mTimeUpDialog.show();
	}
	
	/**
	 * The confirm listener is set on each show because the mask's button is a static field.
	 */
	private void startScreenMask() {
		if (mScreenMaskDialog == null) {
			mScreenMaskDialog = ScreenMaskDialog.createDialog(this);
		}
		ScreenMaskDialog.mTvIKnow.setOnClickListener(this);
		mScreenMaskDialog.show();
	}
	
	/**
	 * The return code decides the outcome: "0" handles the scan, "700" starts the logout dialog,
	 * and "1025" shows no-report. Any other code shows the server message and scans again.
	 */
	private DataCallBack dataCallBack = new DataCallBack() {
		@Override
		public void onSuccess(JSONObject result) {
			// The code and message come from HttpHelper's static state for the last response, not
			// from the result JSON passed in.
			String returnCode = HttpHelper.getReturnCode();
			String returnMessage = HttpHelper.getReturnMessage();
			
			if (returnCode.equals("0")) {
				JSONObject data = result.optJSONObject("data");
				String type = result.optString("type");
				// With code "0", a reply of any other type is ignored and no restart is scheduled.
				if ("record.report.scan".equals(type)) {
					if (AppUtil.isValid(data)) {
						mBoundStatus = data.optString("bound_status");
						// Status "3" opens the report: an rp_type of "lis" in any letter case goes
						// to ReportSurvey and every other value to ReportExam, passing rp_id and
						// "capture" as the source. Any other status asks to add the patient.
						if ("3".equals(mBoundStatus)) {
							String tempType = data.optString("rp_type").toLowerCase();
							Class c = "lis".equals(tempType)?ReportSurvey.class:ReportExam.class;
							Intent mIntent = new Intent(CaptureActivity.this, c);
							mIntent.putExtra("intent", "capture");
							mIntent.putExtra("rp_id", data.optString("rp_id"));
							animStartActivity(mIntent);
						} else {
							startAddPatientDialog();
						}
					} else {
						// A "0" code with empty data shows the no-report text in the warn dialog.
						startNoReportDialog();
					}
				}
			} else if (returnCode.equals("700")) {
				DialogUtil.startLogoutDialog(CaptureActivity.this);
			} else if (returnCode.equals("1025")) {
				if (mManualInputRpIdDialog != null && mManualInputRpIdDialog.isShowing()) {
					mManualInputRpIdDialog.dismiss();
				}
				startNoReportDiaglog();
			} else {
				// Only this branch restarts scanning by itself; the other branches wait for a
				// dialog button or leave the screen.
				AppUtil.toastMessage(returnMessage);
				restartPreviewAndDecode();
			}
		}
		@Override
		public void onPreExecute() {
		}
	};
}
