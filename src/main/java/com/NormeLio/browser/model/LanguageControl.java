/*
 * Keeps the app's chosen display language as a code ("zh" or "en" to start with) in the default
 * shared preferences under the key "language", and applies it to the context's resources.
 * updataSystemLanguage turns a code into a Locale through getLocale, pushes it into the resource
 * configuration and can also save the code. getCurrentLanguageCode reads the saved code back, and
 * getMapData turns the code list into list rows that mark the saved one. getLanguageName and
 * getLanguageCode convert between codes and the localized names in the string resources.
 * reStartProgram relaunches the app's launch activity so the new configuration is picked up.
 */
package com.NormeLio.browser.model;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.NormeLio.browser.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LanguageControl {
	private Context mContext;
	private SharedPreferences sp;
	/**
	 * Starts as [zh, en]; getLanguageList returns this same list object, so changes a caller makes
	 * through it, or through add, remove and updataLanguage, show up in getMapData.
	 */
	private List<String> languageList = new ArrayList<String>();
	
	private final String CHINA = "zh";
	public final String ENGLISH = "en";
	
	private final String LANGUAGE_KEY = "language";
	/**
	 * Returned by getCurrentLanguageCode when nothing has been saved yet; it matches no entry, so
	 * getLanguageName gives "" for it.
	 */
	public final String LANGUAGE_ERR = "-1";
	public static String SYS_COUNTRY = "";
	
	public LanguageControl(Context context){
		mContext = context;
		sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		languageList.clear();
		languageList.add(CHINA);
		languageList.add(ENGLISH);
	}
	
	public void updataSystemLanguage(String languageCode,boolean isupdallPref){
		Resources resources = mContext.getResources();
		Configuration config = resources.getConfiguration(); 
		// getLocale returns null for any code other than zh or en, and that null is what gets
		// assigned to config.locale.
		Locale locale = getLocale(languageCode);
		config.locale = locale;                    
        DisplayMetrics metrics = resources.getDisplayMetrics();
        resources.updateConfiguration(config, metrics);

        if(isupdallPref){
        	// commit() writes synchronously before returning, so a restart started right after
        	// this reads the new code.
        	sp.edit().putString(LANGUAGE_KEY, languageCode).commit();
        }
        
	}
	
	public void reStartProgram(){
		// The cast requires mContext to be a ContextWrapper, such as an Activity; its base context
		// supplies the package name whose launch intent is fetched.
		Context baseContext = ((ContextWrapper) mContext).getBaseContext();
		Intent i = baseContext.getPackageManager().getLaunchIntentForPackage(baseContext.getPackageName()); 
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The extras "setupL" and "changeLanguage" travel with the relaunch intent to the activity
        // it starts.
        i.putExtra("setupL", "1");
        i.putExtra("changeLanguage", true);
        mContext.startActivity(i); 
	}
	
	public List<String> getLanguageList(){
		return languageList; 
	}
	
	public void addLanguageList(String lancode){
		languageList.add(lancode);		
	}
	
	public void removeLanguage(String lancode){
		// List.remove(Object) removes only the first equal entry; a code that is not in the list
		// leaves it unchanged.
		languageList.remove(lancode);		
	}
	
	/**
	 * The new code is appended at the end, so order changes: replacing zh in [zh, en] with fr
	 * gives [en, fr].
	 */
	public void updataLanguage(String old_Lan,String new_Lan){
		this.removeLanguage(old_Lan);
		this.addLanguageList(new_Lan);
	}
	
	public String getCurrentLanguage(){
		return getLanguageName(getCurrentLanguageCode());
	}
	
	public String getCurrentLanguageCode(){
		return sp.getString(LANGUAGE_KEY, LANGUAGE_ERR);
	}
	
	public String getDefaultLanguage(){
		return mContext.getResources().getConfiguration().locale.getLanguage();
	}
	
	/**
	 * Builds one row per code in list order, with keys "language" (the display name) and
	 * "ischoose" ("1" for the saved code, else "0"). Example: saved "en" and list [zh, en] give
	 * rows marked "0" then "1". With nothing saved, "-1" matches nothing and all rows are "0".
	 */
	public List<Map<String, Object>> getMapData(){
		List<Map<String, Object>> mylist = new ArrayList<Map<String, Object>>();
        String nowLanguage = getCurrentLanguageCode();

        for ( int i = 0; i < languageList.size(); i++)  
        {  
            Map<String, Object> mmap = new HashMap<String, Object>();
            String str = getLanguageName(languageList.get(i));
            mmap.put("language", str);  
            if(nowLanguage.equals(languageList.get(i)))
            	mmap.put("ischoose","1");
            else
            	mmap.put("ischoose","0");
            mylist.add(mmap);  
        }
        return mylist;
	}
	
	/**
	 * Returns "" for null, empty or any code other than zh or en.
	 */
	public String getLanguageName(String Lancode){
		String Lname = "";
		if(Lancode!=null && Lancode.length()>0){
			if(CHINA.equals(Lancode))
				Lname = mContext.getResources().getString(R.string.setup_name_language_china);
			else if(ENGLISH.equals(Lancode))
				Lname = mContext.getResources().getString(R.string.setup_name_language_English);
		}
		return Lname;
	}
	
	/**
	 * This is the inverse of getLanguageName: a name matching neither resource string, including
	 * null or empty, comes back unchanged.
	 */
	public String getLanguageCode(String Lname){
		String LCode = Lname;
		if(Lname != null && Lname.length()>0){
			if(mContext.getResources().getString(R.string.setup_name_language_china).equals(Lname))
				LCode = "zh";
			else if(mContext.getResources().getString(R.string.setup_name_language_English).equals(Lname))
				LCode = "en";
		}
		return LCode;
	}
	
	public Locale getLocale(String languageCode){
		Locale locale = null;
		// Null or empty input, or an unknown code, yields null.
		if(languageCode!=null&&languageCode.length()>0){
			if(CHINA.equals(languageCode)){
				locale = Locale.CHINA;
			}else if(ENGLISH.equals(languageCode)){
				locale = Locale.ENGLISH;
			}
		}
		return locale;
	}
	
}
