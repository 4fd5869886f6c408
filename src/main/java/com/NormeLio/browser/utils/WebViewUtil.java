/*
 * Chooses the local start page and keeps its downloadable content up to date. getDefaultUrl
 * resolves the language, picks a page name from language.txt through getPageName, and starts a
 * background update check. It returns a file URL that prefers a downloaded home folder over the
 * assets copy. downloadUpdateZip fetches and unzips a package into the files directory and stores
 * its timestamp, which the next check sends. getHotDataFromDataDir reads the page name left in the
 * static PageName, so getDefaultUrl has to run first.
 */
package com.NormeLio.browser.utils;

import android.content.Context;

import com.NormeLio.browser.entity.UrlEntity;
import com.NormeLio.browser.model.LanguageControl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewUtil {

	private static final String TAG = "WebViewUtil";

	/**
	 * Set only by getDefaultUrl and read by getHotDataFromDataDir; it stays null until
	 * getDefaultUrl runs.
	 */
	private static String PageName;

	private static String LANGUAGE_CODE;
	private static String COUNTRY_CODE;

	public static String getDefaultUrl(final Context mcontext, String Country) {
		LanguageControl languageControl = new LanguageControl(mcontext);
		LANGUAGE_CODE = languageControl.getCurrentLanguageCode();
		if ("-1".equals(LANGUAGE_CODE)) {
			LANGUAGE_CODE = languageControl.getDefaultLanguage();
		}
		languageControl.updataSystemLanguage(LANGUAGE_CODE, false);

		COUNTRY_CODE = Country;
		// Both codes are lower-cased before they are matched against the quoted keys in
		// language.txt.
		PageName = getPageName(mcontext, LANGUAGE_CODE.toLowerCase(),
				COUNTRY_CODE.toLowerCase());
		if (PageName.equals("en")) {
			CommonUtil.createEvent(mcontext, "\u82f1\u951f\u65a4\u62f7");
		} else if (PageName.equals("enin")) {
			CommonUtil.createEvent(mcontext, "\u5370\u951f\u65a4\u62f7");
		}
		TLog.i("test", "country:" + COUNTRY_CODE + " language:"
				+ LANGUAGE_CODE.toLowerCase() + " pagename:" + PageName);

		String fileDirPath = mcontext.getFilesDir() + "/";
		// The request sends the updatetime stored in config, or 0 if none, and hands the reply to
		// downloadUpdateZip. That callback runs later, so the URL returned below reflects only
		// files that were present before this update.
		final FinalHttp finalHttp = new FinalHttp();
		// 检查首页文件是否需要更新
		finalHttp.post("http://a.homepage-update.example/ajaxdata.ashx?type=11&timestamp="
				+ mcontext.getSharedPreferences("config", Context.MODE_PRIVATE)
						.getLong("updatetime", 0),
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String json) {
						super.onSuccess(json);
						// 下载并解压zip文件
						downloadUpdateZip(mcontext, finalHttp, json);
					}
				});

		boolean isOnlineFileDir = new File(fileDirPath + "home").exists();
		return isOnlineFileDir ? "file://" + fileDirPath + "home/" + PageName
				+ ".html" : "file:///android_asset/home/" + PageName + ".html";
	}

	private static String getPageName(Context context, String code,
			String country) {
		String fileDirPath;
		String jsonContent;
		String pageName;
		InputStream inStream = null;
		try {
			fileDirPath = context.getFilesDir() + "/";
			File rootfile = new File(fileDirPath + "home");
			fileDirPath = context.getFilesDir() + "/home/language.txt";
			File file = new File(fileDirPath);
			// Reads the downloaded language.txt if either the home folder or the file exists, else
			// the assets copy. If the folder exists without the file, opening throws and the page
			// name falls back to en.
			if (rootfile.exists() || file.exists()) {
				inStream = new FileInputStream(file); // 读入原文件
			} else {
				fileDirPath = "home/language.txt";
				inStream = context.getAssets().open(fileDirPath);
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = inStream.read(buffer)) != -1) {
				bos.write(buffer, 0, length);
			}
			bos.close();
			inStream.close();
			// Decoded as GBK. The checks below are plain substring searches for a quoted key, not
			// a JSON parse.
			jsonContent = new String(bos.toByteArray(), "GBK");
			// Example: code fr, country ca. If "fr" is absent the code becomes en and "enca" is
			// tried; if that is absent too the page name is en. Any read error also yields en.
			if (!jsonContent.contains("\"" + code + "\"")) {
				code = "en";
			}
			pageName = code + country;
			if (!jsonContent.contains("\"" + pageName + "\"")) {
				pageName = code;
			}
		} catch (Exception e) {
			TLog.e(TAG, e.toString());
			pageName = "en";
		} finally {
			FileUtil.close(inStream);
		}
		return pageName;
	}

	public static void updateUrl(final String json, final Context context) {
	}

	// 通过url下载zip压缩包文件并更新
	public static void downloadUpdateZip(final Context mcontext,
			final FinalHttp finalHttp, String json) {
		try {
			final JSONObject jsonObject = new JSONObject(json);
			// A timestamp equal to the string 0 is taken as no update, and nothing is downloaded.
			if (("0").equals(jsonObject.getString("timestamp"))) {
				return;
			}
			// The package is saved as hwz.zip and unpacked into the files directory, which is
			// where getDefaultUrl and getHotDataFromDataDir look for the home and hot folders.
			String downloadFile = mcontext.getFilesDir() + "/hwz.zip";
			String downloadUrl = jsonObject.getString("url");
			finalHttp.download(downloadUrl, downloadFile,
					new AjaxCallBack<File>() {
						@Override
						public void onSuccess(File zipFile) {
							super.onSuccess(zipFile);
							// An empty download is skipped. updatetime is stored only after
							// unzipping succeeds, so a failed unzip makes the next check send the
							// old timestamp.
							if (zipFile.length() > 0) {
								try {
									FileUtil.unZipFiles(zipFile,
											mcontext.getFilesDir() + "/");
									mcontext.getSharedPreferences("config",
											Context.MODE_PRIVATE).edit()
											.putLong("updatetime",
													jsonObject.getLong("timestamp"))
											.commit();
								} catch (IOException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		} catch (JSONException e1) {
			TLog.e(TAG, e1.toString());
		}

	}

	// 读取热门网址列表
	public static ArrayList<UrlEntity> getHotDataFromDataDir(Context context) {
		ArrayList<UrlEntity> hotData = new ArrayList<UrlEntity>();
		InputStream inStream = null;
		try {
			String fileDirPath = context.getFilesDir() + "/";
			boolean isOnlineFileDir = new File(fileDirPath + "hot").exists();
			if (!isOnlineFileDir) {
				// The path is hot/ + PageName + json.txt, for example hot/enjson.txt for page en.
				// It is read from the downloaded hot folder when that exists, else from assets.
				fileDirPath = "hot/" + PageName + "json.txt";
				inStream = context.getAssets().open(fileDirPath);
			} else {
				fileDirPath = context.getFilesDir() + "/hot/" + PageName
						+ "json.txt";
				File file = new File(fileDirPath);
				inStream = new FileInputStream(file); // 读入原文件
			}
			TLog.i(TAG, fileDirPath);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = inStream.read(buffer)) != -1) {
				bos.write(buffer, 0, length);
			}
			bos.close();
			inStream.close();
			String jsonContent = new String(bos.toByteArray(), "GBK");
			JSONObject object = new JSONObject(jsonContent);
			// Expects an object with a sites array whose entries each have sitename, siteurl and
			// logo. A missing field throws and ends the loop, and the entries read so far are
			// returned.
			JSONArray array = object.getJSONArray("sites");
			for (int i = 0; i < array.length(); i++) {
				JSONObject subObject = array.getJSONObject(i);
				String sitename = subObject.getString("sitename");
				String siteurl = subObject.getString("siteurl");
				String logo = subObject.getString("logo");

				UrlEntity url = new UrlEntity();
				url.setTitle(sitename);
				url.setUrl(siteurl);
				url.setLogo(logo);

				hotData.add(url);
			}
		} catch (Exception e) {
			TLog.e(TAG, e.toString());
		} finally {
			FileUtil.close(inStream);
		}

		return hotData;

	}

}
