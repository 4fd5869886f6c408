/*
 * Abstract base activity that runs a left sliding drawer holding a bookmark list and a history
 * list, both read from browserDao. onCreate wires the lists, adapters, header toggles and edit
 * buttons, and sizes the bookmark list once the first layout is done. The first onResume attaches
 * the slider and the favorites button. Each time the slider reports that it has opened, both lists
 * are reloaded. Every open or close path also updates the public `opened` flag. Tapping a row
 * passes the row's URL text to loadWebView, which subclasses implement.
 */
package com.NormeLio.browser;

import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.NormeLio.browser.adapter.BookmarkHistoryAdapter;
import com.NormeLio.browser.entity.UrlEntity;
import com.NormeLio.browser.utils.CommonUtil;
import com.NormeLio.browser.view.LeftSliderLayout;
import com.NormeLio.browser.view.MWebView;
import com.NormeLio.browser.view.ViewWrapper;
import com.NormeLio.browser.view.dialog.BookmarkDialog;
import com.NormeLio.browser.view.dialog.ChooseBookmarkDialog;
import com.NormeLio.browser.view.dialog.DeleteConfirmDialog;
import com.NormeLio.browser.view.popupwindow.BottomPopupWindow;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

public abstract class SlideActivity extends CoreActivity implements LeftSliderLayout.OnLeftSliderLayoutStateListener{
	/**
	 * Set after the first bindView so that later onResume calls do not look up views or attach
	 * listeners again.
	 */
	private boolean inited = false;

	private BookmarkHistoryAdapter bookmarkAdapter;
	private ArrayList<UrlEntity> bookmarkList;
	private ListView bookmarkListView;
	private ImageView btn_editorBookmark;

	private ArrayList<UrlEntity> historyList;
	private ListView historyListView;
	private BookmarkHistoryAdapter historyAdapter;
	private ImageView btn_editorHistory;
	private ImageView btn_doneBookmark;

	// 侧滑layout
	public LeftSliderLayout leftSliderLayout;
	// 动画
	private AnimatorListenerAdapter animListener;
	// ListView高度
	private int listviewHeight;
	/**
	 * Height of rlMain, measured once after the first layout. listviewHeight is this value minus
	 * dp2px(94); for example, a 1800px parent with dp2px(94) returning 282 gives 1518px.
	 */
	private int parentHeight;
	// TitleLayout
	private RelativeLayout bookmarkTitleLayout;
	private RelativeLayout historyTitleLayout;
	// titleText
	private TextView bookmarkTitleView;
	private TextView historyTitleView;
	// 删除框
	private DeleteConfirmDialog deleteDialog;
	// 加载弹出框
	public BottomPopupWindow popupWindow;
	// 删除监听
	private BookmarkHistoryAdapter.OnDelImageClickListener deleteListener;
	/**
	 * Favorites menu button. A click runs openClick, but only after any open bottom popup has
	 * finished its dismiss animation.
	 */
	private View mOpenButton;
	// 当前URL
	private String currentURL = ""; // 用来判断点击收藏按钮的时候是否在收藏夹， 如果是的话直接打开，不显示收藏列表
	// 左侧收藏夹是否开启
	public boolean opened = false;
	// 外部active呼出左侧滑动栏
	public interface SlideChangedListener {
        public abstract void close();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the drawer contents are wired here; the slider and favorites button wait for
		// bindView in the first onResume.
		initSlideLeftView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!inited) {
			bindView();
			inited = true;
		}
	}

	protected void setCurrentURL(String cURL) {
		this.currentURL = cURL;
	}
	@Override
	public void OnLeftSliderLayoutStateChanged(boolean bIsOpen) {
		if (bIsOpen) {
			updateBookmark();
			updateHistory();
			opened = true;
		} else {
			opened = false;
		}
	}

	/**
	 * 是否要拦截事件
	 * @param ev
	 * @return
	 */
	@Override
	public boolean OnLeftSliderLayoutInterceptTouch(MotionEvent ev) {
		// Returns true for every event, whatever the event is.
		return true;
	}

	private void bindView() {
		leftSliderLayout = (LeftSliderLayout) findViewById(R.id.main_slider_layout);
		leftSliderLayout.setOnLeftSliderLayoutListener(this);
		mOpenButton = findViewById(R.id.menu_shouCang);
		MWebView wv = (MWebView) findViewById(R.id.wvContent);
		// Any touch on the web view while the drawer is open closes the drawer.
		wv.setMWebViewOnTouchListener(new MWebView.MWebviewTouchListener() {
			@Override
			public void onTouch() {
				if (opened) {
					leftSliderLayout.close();
					opened = false;
				} 
			}
		});
		mOpenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				 //判断是否弹起
				 if (popupWindow != null && popupWindow.isShow()) {
				 // When the popup is showing, openClick runs only in the dismiss animation's end
				 // callback, not right away.
				 popupWindow.quickDismiss(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
				 @Override
				 public void onAnimationEnd(Animator animation) {
				 openClick();
				 }
				 });
				 }else{
					 openClick();
				 }
			}
		});
	}
	/**
	 * Toggles the drawer. When it is closed, it opens directly only if currentURL starts
	 * (case-insensitive) with one of two fixed prefixes or equals defaultUrl; any other page gets
	 * the open-or-add chooser. currentURL must be non-null because toLowerCase is called on it.
	 */
	private void openClick() {
		CommonUtil.createEvent(getApplicationContext(), "收藏按钮");
		if (opened) {
			leftSliderLayout.close();
			opened = false;
		} else {
			// 直接打开
			if (currentURL.toLowerCase().startsWith("http://hao.portal.example/") || currentURL.toLowerCase().startsWith("http://as.reader.example/") || currentURL.equals(defaultUrl)) {
				leftSliderLayout.open();
				opened = true;
			} else {
			// 弹出添加收藏或打开收藏夹按钮
				showCollectDialog();
			}

		}
	}

	public void openLeftSlider(boolean isToOpen) {
		if (isToOpen) {
			leftSliderLayout.open();
			opened = true;
		} else {
			leftSliderLayout.close();
			opened = false;
		}
	}
	
	public void enableSlider(boolean isEnable) {
		if (isEnable) {
			leftSliderLayout.enableSlide(true);
		} else {
			leftSliderLayout.enableSlide(false);
		}
	}

	/**
	 * The chooser reports "open" to open the drawer; any other string leads to the add-bookmark
	 * dialog.
	 */
	public void showCollectDialog() {
		ChooseBookmarkDialog dialog = new ChooseBookmarkDialog(this, new ChooseBookmarkDialog.OnOptionDialogListener() {
			@Override
			public void back(final String title) {
				if (title.equals("open")) {
					leftSliderLayout.open();
					opened = true;
					CommonUtil.createEvent(getApplicationContext(), "打开收藏夹");
				} else {
					CommonUtil.createEvent(getApplicationContext(), "添加收藏");
					showBookmarkDialog();
				}
			}
		}, R.style.myDialogTheme);

		// Anchors the dialog bottom-left, dp2px(40) above the bottom, with x = mWidth/16 in
		// integer division, e.g. 1080 gives 67.
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		dialogWindow.setWindowAnimations(R.style.bottomDialogWindowAnim);
		lp.y = CommonUtil.dp2px(40);
		lp.x=mWidth/16;
		dialogWindow.setAttributes(lp);
		dialog.show();
	}
	
	/**
	 * Empty body with no super call, so pressing Back does nothing in this activity unless a
	 * subclass overrides it.
	 */
	@Override
	public void onBackPressed() {
		
	}

	private void initSlideLeftView() {
		bookmarkTitleLayout = (RelativeLayout) findViewById( R.id.left_bookmark);
		historyTitleLayout = (RelativeLayout) findViewById(R.id.left_history);
		bookmarkTitleView = (TextView) findViewById(R.id.left_bookmark_title);
		historyTitleView = (TextView) findViewById(R.id.left_history_title);
		bookmarkListView = (ListView) findViewById(R.id.lvShouCang);
		historyListView = (ListView) findViewById(R.id.lvHistory);
		btn_editorBookmark = (ImageView) findViewById(R.id.btn_editshoucangjia);
		btn_editorHistory = (ImageView) findViewById(R.id.btn_editorhistory);
		btn_doneBookmark = (ImageView) findViewById(R.id.btn_done_shoucangjia);
		//根据父布局高度设置收藏列表的高度
		final View parent=findViewById(R.id.rlMain);
		ViewTreeObserver viewTreeObserver = parent.getViewTreeObserver();    
		// The parent has no height until it is laid out, so the list is sized from a global layout
		// callback.
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()  
		{    
		    @SuppressWarnings("deprecation")
			public void onGlobalLayout()   
		    {    
		        // Removes itself so the sizing runs only once. Otherwise each later layout pass,
		        // including the passes caused by the height animation, would reset params.height.
		        parent.getViewTreeObserver().removeGlobalOnLayoutListener(this);    
		        parentHeight = parent.getHeight();  
		        RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams) bookmarkListView.getLayoutParams();
		        params.height=parentHeight-CommonUtil.dp2px(94);
		        listviewHeight = params.height ;
		        // Keeps the list pinned under the bookmark header after its params are replaced.
		        params.addRule(RelativeLayout.BELOW, R.id.left_bookmark);
				bookmarkListView.setLayoutParams(params);
		       }    
		}); 
		// 删除收藏或历史记录
		deleteListener = new BookmarkHistoryAdapter.OnDelImageClickListener() {

			@Override
			public void ImageClick(int position, int flag) {
				if (flag == 1) {
					
					browserDao.deleteBookMark(bookmarkList.get(position));
					updateBookmark();
				} else if (flag == 2) {
				
					browserDao.deleteHistory(historyList.get(position));
					updateHistory();
				}
			}
		};
		// 收藏列表
		bookmarkAdapter = new BookmarkHistoryAdapter(this, bookmarkList, deleteListener, false, 1);
		bookmarkListView.setAdapter(bookmarkAdapter);
		bookmarkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				// The URL is read from the tapped row's text view, not from the list, and then
				// handed to the subclass.
				TextView txtscjUrl= (TextView)view.findViewById(R.id.txt_scitem_url);
				String scUrl = txtscjUrl.getText().toString();	
				loadWebView( scUrl);
			}
		});
		// 历史记录列表
		historyAdapter = new BookmarkHistoryAdapter(this, historyList, deleteListener, false, 2);
		historyListView.setAdapter(historyAdapter);
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				TextView txtscjUrl= (TextView)view.findViewById(R.id.txt_scitem_url);
				String scUrl = txtscjUrl.getText().toString();
				loadWebView( scUrl);
			}
		});
		bookmarkTitleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewWrapper viewWrapper = new ViewWrapper(bookmarkListView);
				ObjectAnimator scrollAnimator;
				// Animates the list's "height" through ViewWrapper between listviewHeight and 0
				// over 300ms. The flag flips before the animation starts, so any refresh during
				// the animation already sees the new state.
				if (bookmarkListViewShown) {
					scrollAnimator = ObjectAnimator.ofInt(viewWrapper, "height", listviewHeight, 0);
					bookmarkListViewShown = false;
				} else {
					scrollAnimator = ObjectAnimator.ofInt(viewWrapper, "height", 0, listviewHeight);
					scrollAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
					bookmarkListViewShown = true;
				}
				scrollAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
				scrollAnimator.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationCancel(Animator arg0) {
					}

					@Override
					public void onAnimationEnd(Animator arg0) {
						// Edit buttons are chosen only once the height change has finished.
						chooseShowEditBtn();
					}

					@Override
					public void onAnimationRepeat(Animator arg0) {

					}

					@Override
					public void onAnimationStart(Animator arg0) {

					}
				});
				scrollAnimator.setDuration(300);
				scrollAnimator.start();

			}
		});
		historyTitleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Either header runs the same toggle of the bookmark list.
				bookmarkTitleLayout.performClick();
			}
		});
		// 编辑历史记录
		btn_editorHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.createEvent(SlideActivity.this, "删除历史记录");
				showDeleteDialog();
			}
		});
		btn_doneBookmark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves edit mode: hides the delete icons and brings back the edit button.
				btn_editorBookmark.setVisibility(View.VISIBLE);
				btn_doneBookmark.setVisibility(View.GONE);
				bookmarkAdapter.setShowDeleteImg(false);
				bookmarkAdapter.notifyDataSetChanged();
			}
		});
		btn_editorBookmark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.createEvent(SlideActivity.this, "编辑收藏");
				// Enters edit mode: delete icons appear on rows and Done replaces the edit button.
				bookmarkAdapter.setShowDeleteImg(true);
				bookmarkAdapter.notifyDataSetChanged();
				btn_editorBookmark.setVisibility(View.GONE);
				btn_doneBookmark.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Asks for confirmation, then deletes all history, hides the history edit button and reloads
	 * the now empty list.
	 */
	public void showDeleteDialog() {
		deleteDialog = new DeleteConfirmDialog(SlideActivity.this, new DeleteConfirmDialog.ConfirmListener() {
			@Override
			public void ok() {
				browserDao.deleteAllHistory();
				CommonUtil.showToast(getString(R.string.collect_dialog_del_success));
				btn_editorHistory.setVisibility(View.GONE);
				deleteDialog.dismiss();
				updateHistory();
			}
		}, R.style.myDialogTheme);
		deleteDialog.setTitle(getString(R.string.fragment_delete_all_ask));
		deleteDialog.show();
	}
	
	/**
	 * List expanded: the bookmark edit button shows only if there is at least one bookmark, and
	 * the history button is hidden. List collapsed: both bookmark buttons are hidden, and the
	 * history edit button shows only if history is non-empty.
	 */
	private void chooseShowEditBtn() {
		if (bookmarkListViewShown) {
			if (bookmarkList.size() > 0) {
				btn_editorBookmark.setVisibility(View.VISIBLE);
			} else {
				btn_editorBookmark.setVisibility(View.GONE);
			}
			btn_editorHistory.setVisibility(View.GONE);
		} else {
			btn_editorBookmark.setVisibility(View.GONE);
			btn_doneBookmark.setVisibility(View.GONE);
			if (historyList.size() > 0) {
				btn_editorHistory.setVisibility(View.VISIBLE);
			} else {
				btn_editorHistory.setVisibility(View.GONE);
			}
		}
	}

	private void showBookmarkDialog() {
		// The add dialog opens only when the current page has a non-empty title, which is used as
		// the suggested bookmark name.
		if(!currentUrlEntity.getTitle().equals("")){
			BookmarkDialog dialog = new BookmarkDialog(this, currentUrlEntity.getTitle(), currentUrl, new BookmarkDialog.OnCustomDialogListener() {
				
				@Override
				public void back(String title) {
					// The new entry uses the current URL and the present time. If insertBookMark
					// throws, the exception is swallowed, with no refresh and no success toast.
					String scUrl = currentUrl;
					UrlEntity uItem = new UrlEntity();
					uItem.setTitle(title);
					uItem.setUrl(scUrl);
					uItem.setTimestamp(System.currentTimeMillis());
					try {
						browserDao.insertBookMark(uItem);
						updateBookmark();
			        	CommonUtil.showToast(getString(R.string.collect_success));
					} catch (Exception e) {
			        
					}
					
				}
			});
			dialog.show();
		}
	}

	/**
	 * Reloads bookmarks and keeps the delete icons on while Done is visible, i.e. in edit mode.
	 * The header shows the count in parentheses, e.g. 3 entries become "… (3)".
	 */
	private void updateBookmark() {
		bookmarkList = browserDao.getBookMarkList();
		if(btn_doneBookmark.getVisibility()==View.VISIBLE){ 
			bookmarkAdapter.setShowDeleteImg(true);
		}else{
			bookmarkAdapter.setShowDeleteImg(false);
		}
		// With no bookmarks or with the list collapsed, neither the edit button nor Done is shown.
		if (bookmarkList.size() < 1 || bookmarkListViewShown == false) {
			btn_editorBookmark.setVisibility(View.GONE);
			btn_doneBookmark.setVisibility(View.GONE);
		} else {
			// In edit mode Done stays the only button.
			if (bookmarkList.size() >= 1 && bookmarkListViewShown == true && btn_doneBookmark.getVisibility() != View.VISIBLE) {
				btn_editorBookmark.setVisibility(View.VISIBLE);
			}
		}
		bookmarkTitleView.setText(getString(R.string.slide_left_bookmark) + " (" + bookmarkList.size() + ")");
		bookmarkAdapter.updateData(bookmarkList);
	}

	private void updateHistory() {
		historyList = browserDao.getHistoryList();
		// The history edit button shows only while the bookmark list is collapsed and history has
		// at least one entry.
		if (bookmarkListViewShown==false&&historyList.size()>0) {
			btn_editorHistory.setVisibility(View.VISIBLE);
		}else{
			btn_editorHistory.setVisibility(View.GONE);
		}
		historyTitleView.setText(getString(R.string.slide_left_history) + " (" + historyList.size() + ")");
        historyAdapter.updateData(historyList);
	}

	// 收藏列表View是否是显示状态
	private boolean bookmarkListViewShown = true;


	/**
	 * Called with the URL of a tapped bookmark or history row.
	 */
	protected abstract void loadWebView(String Url);
}
