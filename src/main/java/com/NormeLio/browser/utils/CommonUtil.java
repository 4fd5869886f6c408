/*
 * Static helpers for the browser. They cover dp, px and sp conversion from the application
 * context's display metrics, network and SD card checks, readable download sizes, a device id with
 * fallbacks, analytics events sent to both Flurry and Google Analytics, a form POST, and URL
 * string trimming. Several read MApplication.mcontext, so that field has to be set first. Most
 * catch their exceptions, log them through TLog and return a fallback such as "", 0 or false.
 */
package com.NormeLio.browser.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.NormeLio.browser.MApplication;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class CommonUtil {
  private static final String TAG = CommonUtil.class.getSimpleName();
 

  public static void showToast(String showText) {
    Toast toast = Toast.makeText(MApplication.mcontext, showText, Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  public static int px2dp(int px) {
    final float scale = MApplication.mcontext.getResources().getDisplayMetrics().density;
    // The cast truncates toward zero, so adding ±0.5 rounds half away from zero: 3 px at density 2
    // gives 1.5+0.5=2, and -3 gives -2.
    return (int) ((px >= 0 ? 1 : -1) * 0.5f + px / scale);
  }

  public static int dp2px(int dip) {
    final float scale = MApplication.mcontext.getResources().getDisplayMetrics().density;
    // Same rounding as px2dp: 10 dip at density 1.5 gives 15+0.5, which truncates to 15.
    return (int) ((dip >= 0 ? 1 : -1) * 0.5f + dip * scale);
  }

  public static int px2sp(float pxValue) {
    final float fontScale = MApplication.mcontext.getResources().getDisplayMetrics().scaledDensity;
    // Only +0.5 is added here, so negative values round differently from px2dp; 31 px at
    // scaledDensity 2 gives 15.5+0.5=16.
    return (int) (pxValue / fontScale + 0.5f);
  }

  public static int sp2px(float spValue) {
    final float fontScale = MApplication.mcontext.getResources().getDisplayMetrics().scaledDensity;
    return (int) (spValue * fontScale + 0.5f);
  }

  // length in GBK bytes, so wide characters count twice
  public static int GetStringLength(String value) {
    try {
      // ISO8859_1 maps each byte to exactly one char, so the length equals the GBK byte count, for
      // example "ab中" gives 4. A null value throws, since only UnsupportedEncodingException is
      // caught, which returns 0.
      String text = new String(value.getBytes("GBK"), "ISO8859_1");
      System.out.println(text);
      return text.length();
    } catch (UnsupportedEncodingException e) {
    		TLog.e(TAG, e.toString() );
    }
    return 0;
  }

  public static boolean getNetWorkState(Context context) {
    boolean netWork = false;
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A device without wifi reports no wifi NetworkInfo; then only mobile is checked.
    NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    State wifiState = wifi == null ? null : wifi.getState();
    // CONNECTING counts as online as well as CONNECTED.
    if (wifiState == State.CONNECTED || wifiState == State.CONNECTING) {
      netWork = true;
    }
    if (!netWork) {
      try {
        // If the mobile NetworkInfo is null, the exception is caught and logged and the result
        // stays false.
        State mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        if (mobile == State.CONNECTED || mobile == State.CONNECTING) {
          netWork = true;
        }
      } catch (Exception e) {
        TLog.e(TAG, e.toString());
      }
    }
    return netWork;
  }


  public static int getAndroidSDKVersion() {
    int version = 0;
    try {
      version = android.os.Build.VERSION.SDK_INT;
    } catch (NumberFormatException e) {
    	TLog .e(TAG, e.toString());
    }
    return version;
  }


  public static String getManufac() {
    return Build.MANUFACTURER.toUpperCase();
  }

  public static void createEvent(Context context, String eventStr) {
    FlurryAgent.logEvent(eventStr);
    // Both trackers get the event; Google Analytics receives eventStr as both category and action,
    // with an empty label and no value.
    EasyTracker.getInstance(context).send(MapBuilder.createEvent(eventStr, eventStr, "", null).build());
  }

  public static String getUIDName() {
    UUID uuid = UUID.randomUUID();
    return uuid.toString();
  }

  public static void createEvent(Context context, String name, String action) {
    
    // Flurry gets name and action joined as "name-action", while Google Analytics gets them as
    // separate category and action.
    FlurryAgent.logEvent(name+"-"+action);
    EasyTracker.getInstance(context).send(MapBuilder.createEvent(name, action, "", null).build());
  }


  public static boolean checkSDCard() {
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      return true;
    } else {
      return false;
    }
  }


  /**
   * Picks one unit for both numbers, based on the total. Example: total 2147483647 bytes (about
   * 2.0G) and 500 MB downloaded give "500.0M/2048.0M". The download switches both to G at 1000 MB.
   * A total under 1000 KB, such as 5000 bytes, gives "x.xK/4.9K"; a total between that and 1 GB
   * uses M.
   */
  public static String getShowUpdateSize(int downloadsize, int totalsize) {
    DecimalFormat df = new DecimalFormat("0.0");
    float K_download = downloadsize * 1.0f / 1024;
    float M_download = K_download / 1024;
    float G_download = M_download / 1024;

    float K_total = totalsize * 1.0f / 1024;
    float M_total = K_total / 1024;
    float G_total = M_total / 1024;


    if (G_total > 1) {
      if (M_download < 1000)
        return df.format(M_download) + "M" + "/" + df.format(M_total) + "M";
      else {
        return df.format(G_download) + "G" + "/" + df.format(G_total) + "G";
      }
    } else {
      if (K_total < 1000)
        return df.format(K_download) + "K" + "/" + df.format(K_total) + "K";
      else {
        return df.format(M_download) + "M" + "/" + df.format(M_total) + "M";
      }
    }
  }

  public static String getShowSuccessSize(int totalsize) {
    DecimalFormat df = new DecimalFormat("0.0");

    float K_total = totalsize * 1.0f / 1024;
    float M_total = K_total / 1024;
    float G_total = M_total / 1024;

    // The thresholds are strict: exactly 1048576 bytes gives M_total 1.0, which is not > 1, so it
    // prints "1024.0K".
    if (G_total > 1)
      return df.format(G_total) + "G";
    else if (M_total > 1)
      return df.format(M_total) + "M";
    else
      return df.format(K_total) + "K";
  }


  public static String getDeviceId() {
    String deviceId = "";
    try {
    	
      TelephonyManager tm = (TelephonyManager) MApplication.mcontext.getSystemService(Context.TELEPHONY_SERVICE);
      // Fallback order: telephony device id, then the wifi MAC address, then ANDROID_ID. Any
      // exception along the way makes the result "".
      deviceId = tm.getDeviceId();
      
   
       WifiManager wifi = (WifiManager) MApplication.mcontext.getSystemService(Context.WIFI_SERVICE);
       String mac = wifi.getConnectionInfo().getMacAddress();
       
       if (TextUtils.isEmpty(deviceId))
         deviceId = mac;
       
       
       if (TextUtils.isEmpty(deviceId))
         deviceId = Settings.Secure.getString(MApplication.mcontext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
       
       
    } catch (Exception e) {
      TLog.e(TAG, e.toString());
      deviceId = "";
    }
    return deviceId;
  }



  public static void httpPost(String Url, ArrayList<BasicNameValuePair> ps) {
    try {
      HttpPost request = new HttpPost(Url);
      request.setEntity(new UrlEncodedFormEntity(ps, HTTP.UTF_8));

      HttpResponse httpReponse = new DefaultHttpClient().execute(request);

      // Only a 404 skips reading the body; any other status has its body read and printed. Nothing
      // is returned, and the request blocks the calling thread.
      if (httpReponse.getStatusLine().getStatusCode() != HttpStatus.SC_NOT_FOUND) {
        String result = EntityUtils.toString(httpReponse.getEntity());
        System.out.println(result);
      }


    } catch (Exception e) {
      TLog.e(TAG, e.toString());
    }
  }
  
  
  public static void ensureFileDir(){
	    // Creates DB_FOLDER, including its missing parents through mkdirs, only when the SD card
	    // is present and the folder does not exist yet.
	    if(FileUtil.existSDcard())
	    	if(FileUtil .exitFile(ConstantUtil.DB_FOLDER)==false){
	   	      File fileDir = new File(ConstantUtil.DB_FOLDER);
	    	     if (!fileDir.exists())
	   	        fileDir.mkdirs();
	    	}
  }

  
  public static String getDomain(String Url){
	  
	  String domain = "";
	  try {
		  String [] strs = Url.split("/");
		  domain = strs[1]+strs[2];
	} catch (Exception e) {
	      TLog.e(TAG, e.toString());
	}
	  return domain;
  }
  
  public static String getHotItemName(String domain){
	  try {
		  domain = domain.replace("http://www.", "");
		  domain = domain.replace("https://www.", "");
		  domain = domain.replace("http://", "");
		  domain = domain.replace(".com/", "");
		  domain = domain.replace(".com", "");
	} catch (Exception e) {
	      TLog.e(TAG, e.toString());
	}
	  return domain;
  }
  
}
