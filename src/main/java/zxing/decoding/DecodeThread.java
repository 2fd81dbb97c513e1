/*
 * Decodes NV21 preview frames on a thread with its own looper, using one MultiFormatReader set up
 * once from the format and charset hints. getHandler blocks callers on a latch until run has
 * created the handler, so nothing is sent to a handler that does not exist yet. Each decode turns
 * the frame into a cropped luminance source through CameraManager (rotating it in portrait), tries
 * the reader and posts the outcome to resultHandler.
 */
package zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drasafen.wzkn.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import zxing.camera.CameraManager;

/**
 * Decodes preview frames off the UI thread. A decode message carries one frame; the outcome goes
 * back to the CaptureActivityHandler as decode_succeeded (obj = the Result, the grayscale barcode
 * under BARCODE_BITMAP) or decode_failed. The quit message ends the thread.
 */
@SuppressWarnings("deprecation")
final class DecodeThread extends Thread {

	static final String BARCODE_BITMAP = "barcode_bitmap";

	private final Handler resultHandler;
	private final MultiFormatReader multiFormatReader;
	/**
	 * Count of one, released in run once the handler exists; every getHandler call waits on it.
	 */
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	DecodeThread(Handler resultHandler, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.resultHandler = resultHandler;
		Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
		// A hint left out of the map makes the reader use its default for it.
		if (decodeFormats != null) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
	}

	/**
	 * The thread's handler, once its looper runs.
	 */
	Handler getHandler() {
		try {
			handlerInitLatch.await();
		} catch (InterruptedException e) {
			// nothing interrupts the UI thread here
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		// Built after Looper.prepare, this handler is bound to this thread's looper, so decoding
		// runs here and not on the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case R.id.decode:
					decode((byte[]) message.obj, message.arg1, message.arg2);
					break;
				case R.id.quit:
					// Ending the loop lets run return, which is what the join in
					// CaptureActivityHandler waits for.
					Looper.myLooper().quit();
					break;
				}
			}
		};
		handlerInitLatch.countDown();
		Looper.loop();
	}

	private void decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
		Result rawResult = null;
		try {
			// decodeWithState uses the hints set in the constructor without applying them again
			// for every frame; ReaderException covers frames with no readable code.
			rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException re) {
			// no barcode found in this frame
		} finally {
			// Clears the readers' state after every attempt, success or failure, so one frame does
			// not affect the next.
			multiFormatReader.reset();
		}
		if (rawResult != null) {
			Message message = Message.obtain(resultHandler, R.id.decode_succeeded, rawResult);
			Bundle bundle = new Bundle();
			// The bitmap is a grayscale thumbnail of the cropped area only, not the whole frame.
			bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(),
					source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
			message.setData(bundle);
			message.sendToTarget();
		} else {
			// The failure carries no payload; the UI handler answers it by requesting another
			// frame.
			Message.obtain(resultHandler, R.id.decode_failed).sendToTarget();
		}
	}
}
