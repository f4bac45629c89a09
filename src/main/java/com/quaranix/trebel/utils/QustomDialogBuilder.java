/*
 * Builds alert dialogs from a custom layout coloured and fonted with Common's theme values. The
 * constructor inflates the layout and styles the title, message and divider. The overridden
 * setTitle and setMessage write into those views and return this type for chaining. show hides the
 * title area when it is empty, shows the dialog, then styles the three standard buttons, which
 * exist only after the dialog is shown.
 */
package com.quaranix.trebel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.player.Utils.Common;

public class QustomDialogBuilder extends android.app.AlertDialog.Builder {

	private View mDialogView;
	private View mDivider;
	private TextView mTitle;
	private TextView mMessage;
	private Context m_CNT_Context;

	/**
	 * Theme colours and fonts are read once here, so later changes in Common do not affect an
	 * existing builder.
	 */
	public QustomDialogBuilder(Context context) {
		super(context, R.style.CustomDialog);
		m_CNT_Context = context;
		mDialogView = View.inflate(context, R.layout.qustom_dialog_layout, null);
		this.setView(mDialogView);
		
		mDialogView.setBackgroundColor(Common.FC_SECONDARY_COLOR);
		
		mTitle = (TextView) mDialogView.findViewById(R.id.alertTitle);
		mTitle.setTextColor(Common.FC_BACKGROUND_COLOR);
		mTitle.setTypeface(Common.FC_PRIMARY_FONT);
		
		mMessage = (TextView) mDialogView.findViewById(R.id.message);
		mMessage.setTextColor(Common.FC_BACKGROUND_COLOR);
		mMessage.setTypeface(Common.FC_SECONDARY_FONT);
		
		mDivider = mDialogView.findViewById(R.id.titleDivider);
		mDivider.setBackgroundColor(Common.FC_BACKGROUND_COLOR);

	}

	@Override
	public QustomDialogBuilder setTitle(CharSequence text) {
		mTitle.setText(text);
		return this;
	}

	@Override
	public QustomDialogBuilder setTitle(int titleId) {
		mTitle.setText(titleId);
		return this;
	}

	@Override
	public QustomDialogBuilder setMessage(int textResId) {
		    mMessage.setText(textResId);
	    return this;
	}

	@Override
	public QustomDialogBuilder setMessage(CharSequence text) {
		    mMessage.setText(text);
	    return this;
	}

	@Override
	public AlertDialog show() {
		// Returns null without showing anything when the activity is finishing, or when the
		// context is not an Activity, because the failing cast is caught below.
		AlertDialog hi = null;
		try {
			if (!((Activity) m_CNT_Context).isFinishing()) {
				
				if (mTitle.getText().equals("")) {
					View topPanel = mDialogView.findViewById(R.id.topPanel);
					topPanel.setVisibility(View.GONE);
				}
			    
					// Buttons can only be fetched after super.show creates them. A button that was
					// never configured comes back null, so styling it throws. The exception is
					// caught, later buttons stay unstyled, and the dialog already shown is still
					// returned.
					hi = super.show();
				
					//here we set the colors and fonts of the buttons
					Button bq = hi.getButton(AlertDialog.BUTTON_NEGATIVE);
					bq.setBackgroundColor(Common.FC_SECONDARY_COLOR);
					bq.setTextColor(Common.FC_BACKGROUND_COLOR);
					bq.setTypeface(Common.FC_SECONDARY_FONT);
					
					Button bq1 = hi.getButton(AlertDialog.BUTTON_POSITIVE);
					bq1.setBackgroundColor(Common.FC_SECONDARY_COLOR);
					bq1.setTextColor(Common.FC_BACKGROUND_COLOR);
					bq1.setTypeface(Common.FC_PRIMARY_FONT);
					Button bq1_neut = hi.getButton(AlertDialog.BUTTON_NEUTRAL);
					bq1_neut.setBackgroundColor(Common.FC_SECONDARY_COLOR);
					bq1_neut.setTextColor(Common.FC_BACKGROUND_COLOR);
					bq1_neut.setTypeface(Common.FC_PRIMARY_FONT);
				
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return hi;
	}
}
