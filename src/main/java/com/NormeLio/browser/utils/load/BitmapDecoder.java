/*
 * Image decoder for the image loader library that ignores the downloaded bytes and asks MediaStore
 * for a mini thumbnail instead. It strips the file scheme from the image URI and uses the path's
 * hashCode to look up the media id in the static images map. With the preset inSampleSize of 2,
 * the thumbnail is decoded at half width and half height.
 */
package com.NormeLio.browser.utils.load;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.IOException;
import java.util.Map;

public class BitmapDecoder implements ImageDecoder {
	private Context context;
	public static int type = 0;
	long id = 0;
	/**
	 * Maps path.hashCode() to a MediaStore image id; it must be filled before decode runs, or the
	 * lookup is skipped.
	 */
	public static Map<Integer, Long> images;
	BitmapFactory.Options bmpFactoryOptions;

	public BitmapDecoder(Context context) {
		this.context = context;
		bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inSampleSize = 2;
	}

	@Override
	public Bitmap decode(ImageDecodingInfo imageDecodingInfo) throws IOException {
		String path = ImageDownloader.Scheme.FILE.crop(imageDecodingInfo.getOriginalImageUri());
		// When images is null, id keeps its value from the previous decode (0 before the first
		// one).
		if (images != null) {
			if (path == null)
				return null;
			id = images.get(path.hashCode());
		}

		ContentResolver cr = context.getContentResolver();
		return MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND, bmpFactoryOptions);

	}
}
