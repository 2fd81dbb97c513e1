/*
 * Draws the scan overlay from the framing rectangle that CameraManager computes for this view's
 * size, which is also the area cut from the turned frame for decoding. Colors are read once; one
 * Paint is reused, with its style and color switched between passes, and the rectangle is
 * recomputed on every draw.
 */
package zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.drasafen.wzkn.R;

import zxing.camera.CameraManager;

/**
 * Lies over the camera preview: darkens everything outside the framing rectangle, outlines it and
 * draws an aiming line across its middle.
 */
@SuppressWarnings("deprecation")
public final class ViewfinderView extends View {

	private final Paint paint;
	private final int maskColor;
	private final int frameColor;
	private final int laserColor;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		frameColor = resources.getColor(R.color.viewfinder_frame);
		laserColor = resources.getColor(R.color.viewfinder_laser);
		paint = new Paint();
		// 2 dp converted to pixels, for example 6 px at density 3; the width applies to both the
		// laser line and the outline.
		paint.setStrokeWidth(2 * resources.getDisplayMetrics().density);
	}

	@Override
	public void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Needs CameraManager.init to have run, because get returns null until then.
		Rect frame = CameraManager.get().getFramingRect(width, height);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(maskColor);
		// Four bands (the full-width top, the left and right of the frame, the full-width bottom)
		// cover everything but the frame itself.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(laserColor);
		// drawLine uses the stroke width even in FILL style; the laser is drawn before the
		// outline, so the outline covers its ends.
		canvas.drawLine(frame.left, frame.centerY(), frame.right, frame.centerY(), paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(frameColor);
		canvas.drawRect(frame, paint);
	}

	/**
	 * Draws the viewfinder again; called when decoding (re)starts.
	 */
	public void drawViewfinder() {
		invalidate();
	}
}
