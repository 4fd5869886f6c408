/*
 * Option dialog with two clickable areas; each closes the dialog and reports the choice to the
 * listener as the string "open" or "submit".
 */
package com.NormeLio.browser.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.NormeLio.browser.R;

/**
 * 操作书签选项
 */
public class ChooseBookmarkDialog extends Dialog {

	private View llSubmitShouCangJia, llOpenShouCangJia;
	private OnOptionDialogListener listener;

	public interface OnOptionDialogListener {
		public void back(String entetName);
	}

	public ChooseBookmarkDialog(Context context, OnOptionDialogListener listener, int theme) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_bookmark_option);
		llOpenShouCangJia = findViewById(R.id.llOpenShouCangJia);

		llOpenShouCangJia.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismissal happens before the callback, so this dialog is already closing when
				// the listener acts on the choice.
				dismiss();
				listener.back("open");
			}
		});

		llSubmitShouCangJia = findViewById(R.id.llSubmitShouCangJia);

		llSubmitShouCangJia.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				listener.back("submit");
			}
		});
	}

}
