/*
 * Returns a bitmap for an image key. It reads the bitmap from app-private storage when the stored
 * time stamp is not older than the caller's last-update time, and otherwise downloads it through
 * ApiClient and writes both the image and the time stamp back. Each key uses two files in the
 * images directory: key_timeStamp, which holds the time as decimal text, and key_image, which
 * holds a PNG. readTimeStamp and storeImage share this naming, so changing it in one means
 * changing it in the other.
 */
package com.elnerio.android.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Caches downloaded images in the app's private "images" directory, together with a time stamp file per image.
 */
public final class ImageCache {
	
	public static Bitmap loadImage(Context ctx, String imageMd5, long lastUpdate, String imageUrl) {
		Bitmap image;
		Long timeStamp = readTimeStamp(ctx, imageMd5);
		// A missing or unparsable time stamp (null), or one older than lastUpdate, forces a
		// download: a stored 100 with lastUpdate 200 downloads, while a stored 200 with lastUpdate
		// 200 uses the file.
		if ((timeStamp == null) || (timeStamp < lastUpdate)) {
			image = ApiClient.getInstance().getImage(imageUrl, R.drawable.zooz_icon);
			storeImage(ctx, image, imageMd5, lastUpdate);
		} else {  //read from internal storage
			image = BitmapFactory.decodeFile(ctx.getDir("images", Context.MODE_PRIVATE).getPath() + "/" + imageMd5 + "_image");
			// decodeFile returns null when the image file is missing or cannot be decoded, so this
			// fallback also covers a time stamp file left without its image.
			if (image == null) {  // didn't succeed to read from storage 
				image = ApiClient.getInstance().getImage(imageUrl, R.drawable.zooz_icon);
				storeImage(ctx, image, imageMd5, lastUpdate);
			}
		} 
				
		return image;
	}

	private static Long readTimeStamp(Context ctx, String imageMd5) {
		File imagePath = ctx.getDir("images", Context.MODE_PRIVATE);
		File file = new File(imagePath, imageMd5 + "_timeStamp");
		FileInputStream fis = null;
		Long timeStamp = null;
		try {  
			if (!file.exists()) {
				// An empty file is created when none exists. Parsing its zero-length contents then
				// throws, the error is logged, and null is returned, which loadImage treats as
				// stale.
				file.createNewFile();			
			}
			fis = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			fis.read(data);
			timeStamp = Long.parseLong(new String(data));
			
		} catch (Exception e) {
			Log.w(CheckoutActivity.TAG, "Error to get image from local storage " + e.getMessage());
		} finally {
			if (fis != null) {
				try {
					fis.close();  
				} catch (IOException e) {}
			}
		}
		
		return timeStamp;
	}

	private static void storeImage(Context ctx, Bitmap image, String imageMd5, long timeStamp) {
		// A null bitmap writes nothing, so the next call downloads again.
		if (image != null) {
			File imagePath = ctx.getDir("images", Context.MODE_PRIVATE);
			FileOutputStream fos = null;
		
			//write timeStamp file
			File file = new File(imagePath, imageMd5 + "_timeStamp");
			try {  
				if (!file.exists()) {
					file.createNewFile();			
				}
				fos = new FileOutputStream(file);
				// The time stamp is written before the image. If the image write then fails, the
				// later decode in loadImage returns null and triggers a fresh download.
				fos.write((String.valueOf(timeStamp).getBytes()));
			} catch (Exception e) {
				Log.w(CheckoutActivity.TAG, "Error to save timeStamp to local storage " + e.getMessage());
			} finally {
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {}
				}
			}
			
			//write image file
			fos = null;
			file = new File(imagePath, imageMd5 + "_image");
			try {  
				if (!file.exists()) {
					file.createNewFile();			
				}
				fos = new FileOutputStream(file);
		          // Use the compress method on the BitMap object to write image to the OutputStream
				image.compress(Bitmap.CompressFormat.PNG, 100, fos);
				
			} catch (Exception e) {
				Log.w(CheckoutActivity.TAG, "Error to save image to local storage " + e.getMessage());
			} finally {
				if (fos != null) {
					try {  
						fos.flush();
						fos.close();
					} catch (IOException e) {}
				}
			}
		}
	}
}
