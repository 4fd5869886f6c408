/*
 * Loads URL lists from two XML files in the app's files directory, fileName_history and
 * fileName_shoucang, and can delete both. Both readers pull-parse the same layout. Each urlItem
 * element becomes a UrlEntity whose title and url come from child elements; on the closing tag it
 * is stamped with the read time and appended. A missing file gives an empty list, and a parse
 * error returns the items collected before it.
 */
package com.NormeLio.browser.utils;

import android.util.Xml;

import com.NormeLio.browser.MApplication;
import com.NormeLio.browser.entity.UrlEntity;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class UrlUtil {
	/**
	 * Resolved once, when the class is first loaded, so MApplication.mcontext has to be set before
	 * anything touches this class.
	 */
	private static String path = MApplication.mcontext.getApplicationContext()
			.getFilesDir().getAbsolutePath();
	private static String fileName_history = "/jlurllist.xml";
	private static String fileName_shoucang = "/scurllist.xml";

	// 清除网址信息
	public static void deleteXmlFile() {
		// Each file is removed only if it exists, so calling this when neither file is present
		// does nothing.
		File file = new File(path + fileName_history);
		if (file.exists()) {
			file.delete();
		}

		File file2 = new File(path + fileName_shoucang);
		if (file2.exists()) {
			file2.delete();
		}

	}

	public static ArrayList<UrlEntity> ReadXML() {
		UrlEntity url = null;
		ArrayList<UrlEntity> urlList = new ArrayList<UrlEntity>();

		File xmlFile = new File(path + fileName_history);
		try {
			if (xmlFile.exists()) {
				xmlFile.createNewFile();
			} else {
				// With no file there is nothing to read, so an empty list is returned before any
				// stream or parser is created.
				return urlList;
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(xmlFile);
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}

		try {
			XmlPullParser pullpaser;
			pullpaser = Xml.newPullParser();
			// The stream is decoded as UTF-8 whatever the file declares.
			pullpaser.setInput(fis, "UTF-8");

			int eventType = pullpaser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String start_tag_name = pullpaser.getName();
					// Tags are matched by name anywhere in the document. A title or url tag that
					// appears before any urlItem meets a null url, throws, and ends the parse
					// through the catch.
					if (start_tag_name.equals("urlItem"))
						url = new UrlEntity();
					if (start_tag_name.equals("title"))
						url.setTitle(pullpaser.nextText());
					if (start_tag_name.equals("url"))
						url.setUrl(pullpaser.nextText());
					break;
				case XmlPullParser.END_TAG:
					String en_tag_name = pullpaser.getName();
					if (en_tag_name.equals("urlItem")) {
						// The timestamp is the load time rather than a stored value, so every item
						// read in one call gets nearly the same stamp.
						url.setTimestamp(System.currentTimeMillis());
						urlList.add(url);
					}
					break;
				}
				eventType = pullpaser.next();
			}
			// The finally block still closes the stream before this return completes.
			return urlList;
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			FileUtil.close(fis);
		}

		return urlList;
	}

	/**
	 * Same parse as ReadXML, applied to the fileName_shoucang file.
	 */
	public static ArrayList<UrlEntity> ReadShouCangXML() {
		UrlEntity url = null;
		ArrayList<UrlEntity> urlList = new ArrayList<UrlEntity>();
		File xmlFile = new File(path + fileName_shoucang);
		try {
			if (xmlFile.exists()) {
				xmlFile.createNewFile();
			} else {
				return urlList;
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(xmlFile);
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}

		try {
			XmlPullParser pullpaser;
			pullpaser = Xml.newPullParser();
			pullpaser.setInput(fis, "UTF-8");

			int eventType = pullpaser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String start_tag_name = pullpaser.getName();
					if (start_tag_name.equals("urlItem"))
						url = new UrlEntity();
					if (start_tag_name.equals("title"))
						url.setTitle(pullpaser.nextText());
					if (start_tag_name.equals("url"))
						url.setUrl(pullpaser.nextText());
					break;
				case XmlPullParser.END_TAG:
					String en_tag_name = pullpaser.getName();
					if (en_tag_name.equals("urlItem")) {
						url.setTimestamp(System.currentTimeMillis());
						urlList.add(url);
					}
					break;
				}
				eventType = pullpaser.next();
			}
			return urlList;
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			FileUtil.close(fis);
		}

		return urlList;
	}

}
