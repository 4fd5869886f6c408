/*
 * AlertDialog builder offering a two-item list, delete and cancel. Choosing delete opens a
 * DeleteConfirmDialog titled with the ask message, and confirming it calls the listener's
 * deleteOK. Call setListener, and setAsk if needed, before the user confirms, since the handlers
 * read these fields at click time.
 */
package com.NormeLio.browser.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.NormeLio.browser.R;

public class DeleteBuilder extends AlertDialog.Builder {
	private MAlterBuildItemClickListener listener;
	/**
	 * Stays empty with the themed constructor until setAsk is called; the one-argument constructor
	 * sets a default question and a title.
	 */
	private String message = "";
	private final int DIALOG_RECOVERY = 1;// 还原
	private final int DIALOG_DELETE = 2;// 删除
	private Context context;
	private String[] arrayOption;

	public DeleteBuilder(Context context) {
		super(context);
		this.context = context;
		setTitle(context.getResources().getString(R.string.common_op));
		message = context.getResources().getString(R.string.file_delete_ask);
	}
	
	public DeleteBuilder(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public void setListener(MAlterBuildItemClickListener listener) {
		this.listener = listener;
	}

	public void setAsk(int askResid) {
		this.message = context.getResources().getString(askResid);
	}

	/**
	 * Each call builds a new item list and dialog; item 0 leads to the confirmation, item 1 just
	 * dismisses.
	 */
	public AlertDialog getDialog() {
		arrayOption = new String[] {
				context.getResources().getString(R.string.common_delete),
				context.getResources().getString(R.string.common_cancle) };
		AlertDialog dialog = setItems(arrayOption,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							showDialog(message, DIALOG_DELETE);
							break;
						case 1:
							dialog.dismiss();
							break;
						default:
							break;
						}
					}
				}).create();
		return dialog;
	}

	private void showDialog(String msg, final int type) {
		DeleteConfirmDialog deleteDialog = new DeleteConfirmDialog(context,
				new DeleteConfirmDialog.ConfirmListener() {

					@Override
					public void ok() {
						// showDialog is only called from getDialog with DIALOG_DELETE, so
						// confirming reaches deleteOK, which needs the listener set.
						switch (type) {
						case DIALOG_RECOVERY:
							break;
						case DIALOG_DELETE:
							listener.deleteOK();
							break;
						}

					}
				}, R.style.myDialogTheme);
		deleteDialog .setTitle(message);
		deleteDialog.show();
	}

	public interface MAlterBuildItemClickListener {
		public void deleteOK();
	}
}
