/*
 * Portrait-only settings screen that lists languages from LanguageControl. In each row, "language"
 * fills the text view and "ischoose" drives the toggle button through setViewValue. Tapping a row
 * applies that language through LanguageControl, restarts the program, and marks the row as
 * chosen.
 */
package com.NormeLio.browser;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.NormeLio.browser.model.LanguageControl;

//更改系统语言设置类，继承RootActivity
public class SwithLanguageActivity extends RootActivity implements SimpleAdapter.ViewBinder,AdapterView.OnItemClickListener{
	//简单适配器
	private SimpleAdapter adapter;
	//语言列表控制类
	private LanguageControl  languageControl;

	//获取界面id
	@Override
	public int getContentViewId() {
		return R.layout.activity_swith_language;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initView();
	}
	
	/**
	 * 标题栏
	 */
	private void initTopBar()
	{
		TextView textView = (TextView) this.findViewById(R.id.title_title_tv);
		textView.setText(getResources().getString(R.string.setup_name_language));
		setBack();
	}
	
	/**
	 * 创建view
	 */
	private void initView()
	{
		initTopBar();//标题栏
		languageControl = new LanguageControl(this);//语言列表控制类对象
		ListView listView = (ListView)this.findViewById(R.id.switch_language_list);//获取语言选择列表对象
		//获取adapter对象
		adapter =  new SimpleAdapter(this, languageControl.getMapData(),
				R.layout.item_switch_language,new String[]
				{
					"language" ,
					"ischoose"
					},
					new int[]
					{ 
           		    R.id.switch_language_tv,
					R.id.switch_language_rbtn,
					});
		adapter.setViewBinder(this);//绑定在设置选项上
		listView.setOnItemClickListener(this);//绑定列表监听
		listView.setAdapter(adapter);
	}

	
	/*
	 * 绑定视图
	 * 实现ViewBinder接口中的方法，根据数据设置ToggleButton的选中状态，
	 * 其他控件交给SimpleAdapter默认处理
	 */
	@Override
	public boolean setViewValue(View view, Object data,
			String textRepresentation) {
		
		// Only the toggle is bound by hand: it is checked when the value's text is "1" and made
		// non-clickable so that row clicks handle selection. Returning false lets SimpleAdapter
		// fill the text view.
		if(view instanceof ToggleButton){
			ToggleButton btn = (ToggleButton)view;
			if(textRepresentation.equals("1")){
				btn.setChecked(true);
			}
			else{
				btn.setChecked(false);
			}
			btn.setClickable(false);
			return true;
		}
		return false;
	}
	
	/**
	 * 列表点击监听，进行语言切换
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		// position must point to the same language in getLanguageList as in the getMapData rows.
		String language = languageControl.getLanguageList().get(position);
		ToggleButton btn = (ToggleButton)arg1.findViewById(R.id.switch_language_rbtn);
		// The language is saved and the restart requested before the tapped toggle is checked and
		// the list refreshed.
		languageControl.updataSystemLanguage(language, true);
		languageControl.reStartProgram();
		btn.setChecked(true);
		adapter.notifyDataSetChanged();
	}
	
	protected void onResume() {
		super.onResume();
	}
	protected void onPause() {
	    super.onPause();
	}
	protected void onStart() {
	    super.onStart();
	}
	protected void onStop() {
	    super.onStop();
	}

}
