/*
 * Keeps the back camera for the scan screen in a process-wide instance that init replaces, and
 * hands single preview frames and delayed autofocus signals to handlers. openDriver must run
 * before startPreview, and frame and focus requests are accepted only while previewing. Each
 * request stores one handler that its callback clears after one message, so callers ask again for
 * every frame or focus cycle. The portrait flag and preview size set in openDriver are read later
 * by buildLuminanceSource on the decode thread.
 */
package zxing.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Holds the back camera for the scan screen. Preview frames come in the camera's default preview
 * size and format (NV21, whose first width * height bytes are the luminance). In portrait the
 * preview is shown turned 90 degrees clockwise, and each frame is turned the same way before it is
 * decoded, so the framing rectangle means the same area on the screen and in the frame.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

	/** Delay between two autofocus runs, in ms. */
	private static final long AUTO_FOCUS_INTERVAL = 1500L;

	/**
	 * Null until init runs, so get() returns null before then.
	 */
	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	/**
	 * Guards startPreview and stopPreview against repeated calls, and keeps requests from reaching
	 * a camera that is not previewing.
	 */
	private boolean previewing;
	private boolean portrait;
	/**
	 * Read once in openDriver and sent with every frame as arg1 and arg2.
	 */
	private int previewWidth;
	private int previewHeight;
	private Handler previewHandler;
	private int previewMessage;
	private Handler autoFocusHandler;
	private int autoFocusMessage;

	/**
	 * Hands one frame to the handler that asked for it. The frame is sent once; later frames wait for
	 * the next requestPreviewFrame.
	 */
	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (previewHandler != null) {
				previewHandler.obtainMessage(previewMessage, previewWidth, previewHeight, data).sendToTarget();
				// Clearing the handler means frames arriving before the next request are dropped.
				previewHandler = null;
			}
		}
	};

	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (autoFocusHandler != null) {
				// The next focus run starts only when the handler asks again after this delay, so
				// focus requests never pile up.
				autoFocusHandler.sendEmptyMessageDelayed(autoFocusMessage, AUTO_FOCUS_INTERVAL);
				autoFocusHandler = null;
			}
		}
	};

	private CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Called from every onCreate of the scan screen. The camera of an earlier screen was released in
	 * its onPause, so a new manager with the current context replaces the old one.
	 */
	public static void init(Context context) {
		cameraManager = new CameraManager(context);
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/**
	 * Opens the back camera if it is not open yet and shows its preview on the surface. Camera.open
	 * throws RuntimeException when the camera is busy or not allowed.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no back camera");
			}
		}
		// Runs even when the camera is already open, so each call attaches the surface it is
		// given.
		camera.setPreviewDisplay(holder);
		// Read on each open, so a rotation between opens is picked up.
		portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		camera.setDisplayOrientation(portrait ? 90 : 0);
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
	}

	/**
	 * Called on every pause, also when openDriver failed before the camera opened.
	 */
	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	/**
	 * Stops the preview and forgets the handlers waiting for a frame or a focus run.
	 */
	public void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			// With the handlers gone, a frame or focus callback that arrives after the stop sends
			// nothing.
			previewHandler = null;
			autoFocusHandler = null;
			previewing = false;
		}
	}

	/**
	 * The next preview frame goes to the handler as a message with what = message, arg1/arg2 = the
	 * frame's width and height and obj = the NV21 bytes.
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = message;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * Runs one autofocus; AUTO_FOCUS_INTERVAL after it ends the handler gets the message.
	 */
	public void requestAutoFocus(Handler handler, int message) {
		if (camera != null && previewing) {
			autoFocusHandler = handler;
			autoFocusMessage = message;
			camera.autoFocus(autoFocusCallback);
		}
	}

	/**
	 * The square where barcodes are read, centered in an area of the given size: three quarters of
	 * its shorter side. The viewfinder draws it in its own size and the decoder cuts it from the
	 * (turned) frame, so both mark the same part of the picture.
	 */
	public Rect getFramingRect(int width, int height) {
		// Example for a 480 x 640 area: side = 480 * 3 / 4 = 360, left = (480 - 360) / 2 = 60, top
		// = (640 - 360) / 2 = 140, giving (60, 140) to (420, 500).
		int side = Math.min(width, height) * 3 / 4;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	/**
	 * The luminance of the framing rectangle of a preview frame, turned 90 degrees clockwise first
	 * in portrait, as the preview is shown.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		if (portrait) {
			// Only the first width * height bytes, the luminance plane, are copied; the chroma
			// bytes are left out.
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Pixel (x, y) goes to row x, column height - 1 - y of a frame whose rows are
					// height long. For a 640 x 480 frame, the top-left pixel lands at index 479,
					// the end of the first row, as a clockwise turn requires.
					rotated[x * height + height - 1 - y] = data[y * width + x];
				}
			}
			data = rotated;
			int swap = width;
			width = height;
			height = swap;
		}
		// After the swap a 640 x 480 frame measures 480 x 640, the same shape the portrait
		// viewfinder passes to getFramingRect.
		Rect rect = getFramingRect(width, height);
		// The final false means the crop is not mirrored horizontally.
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
				rect.width(), rect.height(), false);
	}
}
