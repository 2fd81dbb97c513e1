/*
 * Adds a clear icon to an edit field and keeps the icon in step with focus and text. The text
 * listener and onFocusChanged both call setClearIconVisible, which records isClearShown and then
 * sets the compound drawables again. The setCompoundDrawables override keeps the icon on the right
 * whatever drawables a caller passes. onTouchEvent reads isClearShown to decide whether a release
 * on the right padding clears the text.
 */
package com.drasafen.wzkn;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText that shows a clear icon on the right while it has focus and text. Tapping the icon
 * empties the field.
 */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;
	private boolean isClearShown;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClearDrawable = getResources().getDrawable(R.drawable.search_clear);
		// setCompoundDrawables draws a drawable within its bounds, so the icon needs its bounds
		// set once here or it would take no space.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing through the icon also arrives here with length 0, which hides the icon
				// again.
				setClearIconVisible(isFocused() && s.length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearIconVisible(focused && length() > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A tap released on the icon, which sits in the right compound padding, clears the text.
		if (isClearShown && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			// The icon region starts at getWidth() minus getTotalPaddingRight(); with a width of
			// 300 and 60 of right padding, releases past x 240 count. The event still goes on to
			// super, so the field keeps its normal touch handling.
			setText("");
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Callers such as SignIn set all four drawables with none on the right; the clear icon stays
	 * on the right while it is shown.
	 */
	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		// The EditText constructor can call this before mClearDrawable is assigned. isClearShown
		// is still false then, so the caller's right drawable passes through.
		super.setCompoundDrawables(left, top, isClearShown ? mClearDrawable : right, bottom);
	}

	private void setClearIconVisible(boolean visible) {
		// Set before calling setCompoundDrawables, because the override reads it to pick the
		// right-hand drawable.
		isClearShown = visible;
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
	}

}
