/*
 * Runs the scan loop on the UI thread as a three-state machine: PREVIEW while a frame is out for
 * decoding, SUCCESS while idle, DONE after quitting. DecodeThread reports each frame back as a
 * message; on failure the next frame is requested for the decode thread's handler, and on success
 * the result goes to the activity and no more frames are requested. Autofocus messages re-request
 * focus until DONE.
 */
package zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.drasafen.wzkn.R;
import com.drasafen.wzkn.reports.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

import zxing.camera.CameraManager;

/**
 * Runs the scan on the UI thread. The constructor starts the preview and autofocus but no
 * decoding: CaptureActivity calls restartPreviewAndDecode when scanning should begin, and after a
 * successful decode no frame is asked for until it calls restartPreviewAndDecode again.
 */
@SuppressWarnings("deprecation")
public final class CaptureActivityHandler extends Handler {

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final CaptureActivity activity;
	private final DecodeThread decodeThread;
	private State state;

	/**
	 * decodeFormats and characterSet may be null: then every format and the reader's default
	 * character set are used.
	 */
	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		// The decode thread is started here, but frames reach it only once restartPreviewAndDecode
		// requests them.
		decodeThread = new DecodeThread(this, decodeFormats, characterSet);
		decodeThread.start();
		// Starting in SUCCESS is what lets the first restartPreviewAndDecode begin decoding.
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.auto_focus:
			// Focus keeps running every AUTO_FOCUS_INTERVAL until quitSynchronously.
			if (state != State.DONE) {
				CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			}
			break;
		case R.id.decode_succeeded:
			// Back to SUCCESS so that a later restartPreviewAndDecode can resume.
			state = State.SUCCESS;
			Bitmap barcode = message.getData().getParcelable(DecodeThread.BARCODE_BITMAP);
			activity.handleDecode((Result) message.obj, barcode);
			break;
		case R.id.decode_failed:
			// No barcode in this frame: try the next one.
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			break;
		}
	}

	/**
	 * Starts decoding frames. While frames are already being decoded (or after quitSynchronously) it
	 * does nothing.
	 */
	public void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			// getHandler blocks until the decode thread has created its handler, so right after
			// construction this call can wait briefly.
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			activity.drawViewfinder();
		}
	}

	/**
	 * Stops the preview and the decode thread and waits for the thread to end, then drops the
	 * results it sent, so nothing reaches handleDecode after this returns.
	 */
	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		// The quit message is queued behind any decode already waiting, so the thread finishes
		// that frame, posts its result and then stops its looper.
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			// nothing interrupts the UI thread here
		}
		// Runs only after join, because the decode thread can post results until it has ended.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
		removeMessages(R.id.auto_focus);
	}
}
