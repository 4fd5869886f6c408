/*
 * Dialog, shown without a window title, where the user confirms a title for bookmarking a given
 * url. Both the submit button and the Enter key in the title field run submitData. It checks the
 * entered title, and the url against stored bookmarks, before handing the title to the caller's
 * listener. The cancel button only dismisses.
 */
package com.NormeLio.browser.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.NormeLio.browser.R;
import com.NormeLio.browser.db.BrowserDao;
import com.NormeLio.browser.db.DBManager;
import com.NormeLio.browser.entity.UrlEntity;
import com.NormeLio.browser.utils.CommonUtil;

import java.util.ArrayList;

public class BookmarkDialog extends Dialog {
	private Context context;
	private String title;
	private EditText edt_title;
	private TextView txt_url;
	private Button btn_submit, btn_consol;
	private String url;
	private OnCustomDialogListener listener;

	public interface OnCustomDialogListener {
		public void back(String entetName);
	}

	/**
	 * The title pre-fills the editable field, and the url is shown read-only and used for the
	 * duplicate check; submitData calls listener directly.
	 */
	public BookmarkDialog(Context context, String title, String url,
			OnCustomDialogListener listener) {
		super(context, R.style.dialog);
		this.context = context;
		this.title = title;
		this.url = url;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_bookmark);
		edt_title = (EditText) findViewById(R.id.edt_Title);
		edt_title.setText(title);
		txt_url = (TextView) findViewById(R.id.txt_sc_url);
		edt_title.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Submits once per press, on the key-down; returning false lets the EditText handle
				// the key as well.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					submitData();
				}
				return false;
			}
		});
		txt_url.setText(url);
		btn_submit = (Button) findViewById(R.id.btn_sc_submit);
		btn_consol = (Button) findViewById(R.id.btn_sc_consol);
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitData();
			}
		});
		btn_consol.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BookmarkDialog.this.dismiss();
			}
		});
	}

	private void submitData() {

		// The stored bookmark list is loaded and the database closed on every submit, before any
		// input is checked, so the loop below works on the in-memory list.
		SQLiteDatabase db = DBManager.getInstance().getDatabase();
		ArrayList<UrlEntity> bookmarkList = new BrowserDao(db, context)
				.getBookMarkList();
		DBManager.getInstance().closeDatabase();

		String titles = edt_title.getText().toString();
		// An empty title shows a toast and leaves the dialog open; a title of only spaces passes
		// this check.
		if (!titles.equals("")) {
			boolean isSave = false;
			for (UrlEntity entity : bookmarkList) {
				// Duplicates are matched by exact url only; titles are not compared.
				if (url.equals(entity.getUrl())) {
					isSave = true;
					break;
				}
			}
			// A new url passes the title to the listener and closes the dialog; a stored url shows
			// a toast and closes without calling the listener.
			if (!isSave) {
				listener.back(titles);
				BookmarkDialog.this.dismiss();
			} else {

				CommonUtil.showToast(context
						.getString(R.string.add_collect_error_repeat));
				BookmarkDialog.this.dismiss();
			}
		} else {
			CommonUtil.showToast(context
					.getString(R.string.add_collect_error_notnull));
		}
	}

}
