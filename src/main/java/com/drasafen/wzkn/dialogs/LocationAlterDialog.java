/*
 * Builds a centered two-button prompt with title, message and divider. Its buttons and divider are
 * public static fields for callers to wire up. Instance setters change the message, the title, the
 * text size and the button labels, but they write through static view fields. Because each
 * createDialog call overwrites those fields, the setters always affect the newest dialog, and they
 * throw before the first one exists.
 */
package com.drasafen.wzkn.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.drasafen.wzkn.R;

public class LocationAlterDialog extends Dialog {

	public static Button btnNo;
	public static Button btnYes;
	public static View vLine;
	private static TextView tvAlterTitle;
	private static TextView tvAlterContent;
	private static LocationAlterDialog locationAlterDialog = null;

	public LocationAlterDialog(Context context) {
		super(context);
	}

	public LocationAlterDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * The content view must be set before the findViewById lookups, or they return null. The
	 * buttons use the btn_location_no and btn_location_yes ids.
	 */
	public static LocationAlterDialog createDialog(Context context) {
		locationAlterDialog = new LocationAlterDialog(context,R.style.CustomAlterDialog);
		View view = LayoutInflater.from(context).inflate(
                R.layout.alter_dialog_location,
				null);
		locationAlterDialog.setContentView(view);
        Window win = locationAlterDialog.getWindow();
		win.getAttributes().gravity = Gravity.CENTER;
        win.setWindowAnimations(R.style.dialogWindowAnimTop);
		vLine = locationAlterDialog.findViewById(R.id.line1);
		tvAlterTitle = (TextView) locationAlterDialog
				.findViewById(R.id.tv_alter_title);
		tvAlterContent = (TextView) locationAlterDialog
				.findViewById(R.id.tv_alter_content);
		btnNo = (Button) locationAlterDialog
				.findViewById(R.id.btn_location_no);
		btnYes = (Button) locationAlterDialog
                .findViewById(R.id.btn_location_yes);
        return locationAlterDialog;
	}

	/**
	 * The int setters resolve string resource ids, while the String overloads below show their
	 * text as given.
	 */
	public void setAlterTitle(int id) {
		
		tvAlterTitle.setText(id);
	}
	public void setAlterContent(int id) {
		
		tvAlterContent.setText(id);
	}
    /**
     * The size is taken in scaled pixels by TextView.setTextSize(float).
     */
    public void setAlertContentSize(int size) {
        tvAlterContent.setTextSize(size);
    }
    public void setAlterContent(String text) {

        tvAlterContent.setText(text);
    }
    public void setYesContent(String text) {

        btnYes.setText(text);
    }
    public void setNoContent(String text) {

        btnNo.setText(text);
    }
}
