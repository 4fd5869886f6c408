/*
 * Lists and deletes the image files kept in the app's image folder, ConstantUtil.IMG_DIR. One
 * overload scans that directory on disk. The other asks the MediaStore for images in the bucket
 * named ConstantUtil.HAOWANGZHI, newest first. Both fill ImageSys entries with a path, a size in
 * KB and a formatted modification time. deleteImage removes both the file and the MediaStore row
 * with the entry's id, and only the MediaStore listing fills in id.
 */
package com.NormeLio.browser.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.NormeLio.browser.entity.ImageSys;
import com.NormeLio.browser.utils.CommonUtil;
import com.NormeLio.browser.utils.ConstantUtil;
import com.NormeLio.browser.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageService {
	/**
	 * Only the keys matter, as the set of accepted extensions; the values are all null.
	 */
	private static HashMap<String, String> map = new HashMap<String, String>();
	static {
		map.put(".jpg", null);
		map.put(".jpeg", null);
		map.put(".png", null);
	}

	public static List<ImageSys> getImagesFromSDCard() {
		List<ImageSys> list = new ArrayList<ImageSys>();
		File file = new File(ConstantUtil.IMG_DIR);
		if(!file.exists() || !file.isDirectory() )
			return list;
		
		File[] files = file.listFiles();
		for (int i = 0; i < files.length; i++) {
			File imageFile = files[i];
		
			String filename = imageFile.getPath();
			// entries without an extension (e.g. the "Data" folder) are skipped
			int dotIndex = filename.lastIndexOf(".");
			if (dotIndex < 0)
				continue;
			// The extension is taken from the last dot of the full path and lowercased, so
			// ".../a.PNG" yields ".png" and matches.
			String fileExtension = filename.substring(dotIndex)
					.toLowerCase();
			if (map.containsKey(fileExtension)) {

				ImageSys image = new ImageSys();
		
				image.path = filename;
				
				// Integer division gives whole KB: 1500 bytes becomes "1". No unit is appended,
				// unlike the MediaStore listing's "KB".
				image.size = "" + (imageFile.length()) / 1024;
				
				// lastModified() is in milliseconds; dividing by 1000 gives seconds, the same unit
				// as the MediaStore DATE_MODIFIED value formatted below.
				image.dataModified = ""+TimeUtils.getDateTimeHHMMSS(imageFile.lastModified() / 1000);

				// Zero-length image files are deleted from disk and left out of the result.
				if (imageFile.length() <= 0)
					imageFile.delete();
				else
					list.add(image);
			}
		}
		return list;
	}

	
	@SuppressLint("InlinedApi")
	public static List<ImageSys> getImagesFromSDCard(Context context ){
		List<ImageSys> list = new ArrayList<ImageSys>();
		
        Uri mImageUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;   
        // Selects rows whose bucket display name equals HAOWANGZHI, sorted by modification time
        // descending.
        Cursor mCursor = context.getContentResolver().query(mImageUri, null,   
        		MediaStore.Images.Media.BUCKET_DISPLAY_NAME+" =? ", 
                  new String[]{ ConstantUtil.HAOWANGZHI},  
                  MediaStore.Images.Media.DATE_MODIFIED+" desc");
        while(mCursor.moveToNext()){   
            String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));   
            // Rows outside IMG_DIR are dropped, since a folder elsewhere can carry the same bucket
            // name.
            if(!path.startsWith(ConstantUtil.IMG_DIR)) continue;
            
            String id = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media._ID));
            long size = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media.SIZE));  
            long dateModified = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)); 
           
            long width = 0;
            long height = 0;
            // Width and height are read only when the SDK version is above 11; otherwise both stay
            // "0".
            if(CommonUtil.getAndroidSDKVersion() >11){
            	 width = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media.WIDTH));   
            	 height = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));  
            }
          
            
            ImageSys  image = new ImageSys();
            image.id = id;
        	image.width = ""+width;
        	image.height = ""+height;
        	image.path = path;
        	image.size = (size/1024)+"KB";
        	image.dataModified = ""+TimeUtils.getDateTimeHHMMSS(dateModified);
        	list.add(image);
        }   
		mCursor.close();
		return list;
	
	}
	
	public static void deleteImages(List<ImageSys> imageSysList,Context context){
		
			for (int i = 0; i < imageSysList.size(); i++) {
				deleteImage(imageSysList.get(i),context);
			}
	}
	
	public static void deleteImage(ImageSys imageSys,Context context){
        Uri mImageUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;   
        
		File file = new File(imageSys.path);
		if(file.exists()){
			file.delete();
		}
		// The MediaStore row is removed by _ID even when the file no longer existed on disk.
		context.getContentResolver().delete(mImageUri, MediaStore.Images.Media._ID+" =? ", new String[]{imageSys.id});
	}
	
}
