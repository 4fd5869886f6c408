/*
 * setTitle may be called before or after the dialog is shown. The text is kept in a field and
 * copied into the view once onCreate has inflated the layout.
 */
package com.NormeLio.browser.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.NormeLio.browser.R;

/**
 * 删除确认框：shows the question given with setTitle; OK calls the listener's ok() and closes,
 * Cancel only closes.
 */
public class DeleteConfirmDialog extends Dialog {
	/**
	 * OK calls it without a null check, so it must be non-null when the dialog is constructed.
	 */
	private ConfirmListener listener;
	private CharSequence title;
	private TextView titleView;

	public interface ConfirmListener {
		public void ok();
	}

	public DeleteConfirmDialog(Context context, ConfirmListener listener, int theme) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_delete_confirm);
		titleView = (TextView) findViewById(R.id.delete_confirm_title);
		// Applies a title that was set before the first show, because titleView stays null until
		// this point.
		titleView.setText(title);
		Button okBtn = (Button) findViewById(R.id.delete_confirm_ok);
		Button cancelBtn = (Button) findViewById(R.id.delete_confirm_cancel);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, so it sees the dialog still showing.
				listener.ok();
				dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void setTitle(CharSequence title) {
		this.title = title;
		// This override never calls the Dialog version, so the window's own title is left
		// unchanged. Before onCreate only the field is set.
		if (titleView != null) {
			titleView.setText(title);
		}
	}
}
