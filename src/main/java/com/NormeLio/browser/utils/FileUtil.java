/*
 * Static file helpers. They check external storage, save site icons as PNG files in the private
 * icons directory, pick an icon for an APK or by file extension, open a file through the helper of
 * another library, and extract a zip archive under a directory. The shared close helper logs and
 * swallows IOException, and DownLoadUtil in this package uses it too.
 */
package com.NormeLio.browser.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 文件工具：SD卡、网站图标、下载文件图标、打开文件、解压首页更新包
 */
public class FileUtil {
	private static final String TAG = FileUtil.class.getSimpleName();

	/**
	 * SD卡是否可用
	 */
	public static boolean existSDcard() {
		// Only MEDIA_MOUNTED counts, so storage mounted read-only returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 文件或目录是否存在
	 */
	public static boolean exitFile(String path) {
		return new File(path).exists();
	}

	public static void deleteFile(String dir, String name) {
		File file = new File(dir, name);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 保存网站图标到 getDir("icons")/<domain>.png，列表从这里读图标
	 */
	public static void saveIcon(Context context, String domain, Bitmap icon) {
		// A null icon writes nothing and leaves any earlier icon for the domain in place.
		if (icon == null) {
			return;
		}
		// domain is used as the file name unchanged, so repeated calls for one domain overwrite
		// the same file.
		File file = new File(context.getDir("icons", Context.MODE_PRIVATE), domain + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			icon.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (Exception e) {
			TLog.e(TAG, e.toString());
		} finally {
			close(out);
		}
	}

	/**
	 * 未安装APK的图标
	 */
	public static Drawable getAPKIcon(Context context, String apkPath) {
		PackageManager pm = context.getPackageManager();
		// Parses the archive without installing it and returns null when the file is not a
		// readable APK.
		PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
		if (info != null && info.applicationInfo != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			// loadIcon reads resources from these paths, so they must point at the archive file
			// because the package is not installed.
			appInfo.sourceDir = apkPath;
			appInfo.publicSourceDir = apkPath;
			try {
				return appInfo.loadIcon(pm);
			} catch (Exception e) {
				TLog.e(TAG, e.toString());
			}
		}
		// Falls back to the icon chosen by extension; an .apk matches no list, so it gets the
		// "other" type.
		return context.getResources().getDrawable(getDrawableResourceByName(context, apkPath));
	}

	/**
	 * 按文件类型取图标
	 */
	public static int getDrawableResourceByName(Context context, String fileName) {
		String name = fileName.toLowerCase();
		// The extension is the lower-cased text after the last dot. For "a.tar.gz" it is "gz",
		// which gives the zip type, and a name without a dot gives "" and then "other".
		String ext = name.lastIndexOf(".") > -1 ? name.substring(name.lastIndexOf(".") + 1) : "";
		String type = "other";
		if (in(ext, "jpg", "jpeg", "png", "gif", "bmp", "webp")) {
			type = "image";
		} else if (in(ext, "mp3", "wav", "ogg", "amr", "m4a", "aac", "mid", "wma")) {
			type = "audio";
		} else if (in(ext, "mp4", "3gp", "avi", "mkv", "rmvb", "rm", "flv", "wmv", "mov")) {
			type = "video";
		} else if (in(ext, "zip", "rar", "7z", "tar", "gz")) {
			type = "zip";
		} else if (in(ext, "txt", "doc", "docx", "pdf", "xls", "xlsx", "ppt", "pptx", "htm", "html")) {
			type = "text";
		}
		// Resolves names such as file_type_image or file_type_other to a drawable id;
		// getIdentifier returns 0 when no such drawable exists.
		return context.getResources().getIdentifier("file_type_" + type, "drawable",
				context.getPackageName());
	}

	/**
	 * Exact match only, which is why callers pass the lower-cased extension.
	 */
	private static boolean in(String ext, String... exts) {
		for (String e : exts) {
			if (e.equals(ext)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 打开文件
	 */
	public static void openFile(Context context, File file) {
		com.tc.lib.util.FileUtil.openFile(context, file);
	}

	/**
	 * 解压zip到目录dir（以"/"结尾）
	 */
	public static void unZipFiles(File zipFile, String dir) throws IOException {
		// The ZipFile is closed in the outer finally even when an entry throws partway, and files
		// already written stay on disk.
		ZipFile zip = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// dir is concatenated, not joined, so it needs its trailing separator. For dir
				// "/data/x/" and entry "a/b.png", the result is "/data/x/a/b.png".
				File outFile = new File(dir + entry.getName());
				// 解压只写入dir之内
				if (!outFile.getCanonicalPath().startsWith(new File(dir).getCanonicalPath() + File.separator)) {
					// An entry that resolves outside dir, such as "../a.png", stops the whole
					// extraction; the files written before it are kept.
					throw new IOException("zip entry outside " + dir + ": " + entry.getName());
				}
				if (entry.isDirectory()) {
					outFile.mkdirs();
					continue;
				}
				// File entries can arrive without entries for their directories, so parent
				// directories are created for each file.
				outFile.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(outFile);
				try {
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
				} finally {
					close(in);
					close(out);
				}
			}
		} finally {
			zip.close();
		}
	}

	/**
	 * Package-private and tolerates null, so callers can pass streams that were never opened.
	 */
	static void close(java.io.Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				TLog.e(TAG, e.toString());
			}
		}
	}
}
