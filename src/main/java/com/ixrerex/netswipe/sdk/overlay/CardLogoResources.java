package com.ixrerex.netswipe.sdk.overlay;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

/**
 * The SDK's images by id, created on first use and kept until {@link #clear()}.
 * The images themselves are not part of this build: each is a blank (transparent) placeholder.
 */
public class CardLogoResources {
	public static final int DEFAULT_ICON = 1;
	public static final int keyInIconId = 2;
	public static final int flashOnIconId = 3;
	public static final int flashOffIconId = 4;
	public static final int cameraIconId = 5;
	public static final int overflowIconId = 6;
	public static final int visaLogo = 7;
	public static final int masterCardLogo = 8;
	public static final int americanExpressLogo = 9;
	public static final int dinersClubLogo = 10;
	public static final int discoverLogo = 11;
	public static final int chinaUnionPayLogo = 12;
	public static final int jcbLogo = 13;
	public static final int unknownLogo = 14;
	public static final int FRAME_EDGE = 15;
	public static final int HINT_ICON = 16;
	public static final int VISA_LOGO = 17;
	public static final int MASTER_CARD_LOGO = 18;
	public static final int AMERICAN_EXPRESS_LOGO = 19;
	public static final int DINERS_CLUB_LOGO = 20;
	public static final int DISCOVER_LOGO = 21;
	public static final int CHINA_UNIONPAY_LOGO = 22;
	public static final int JCB_LOGO = 23;
	public static final int CREDIT_CARD_ICON = 24;
	public static final int frameCorners = 25;
	public static final int frameTopRight = 26;
	public static final int frameBottomRight = 27;
	public static final int frameBottomLeft = 28;
	public static final int frameTopLeft = 29;
	public static final int successLine = 30;

	private static final SparseArray<Bitmap> cache = new SparseArray<Bitmap>();
	private static float density = 1f;

	public static void setDensity(float d) {
		density = d;
	}

	public static synchronized Bitmap getBitmap(int id) {
		Bitmap bitmap = cache.get(id);
		if (bitmap == null) {
			int size = (int) (32 * density + 0.5f);
			bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			cache.put(id, bitmap);
		}
		return bitmap;
	}

	public static Drawable loadDrawable(Resources res, int id) {
		return new BitmapDrawable(res, getBitmap(id));
	}

	/**
	 * @return the bitmap turned by the given angle, kept under cacheKey
	 */
	public static synchronized Bitmap rotateBitmap(Bitmap source, float degrees, int cacheKey) {
		Bitmap bitmap = cache.get(cacheKey);
		if (bitmap == null) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
			cache.put(cacheKey, bitmap);
		}
		return bitmap;
	}

	/**
	 * Recycles all kept images.
	 */
	public static synchronized void clear() {
		for (int i = 0; i < cache.size(); i++)
			cache.valueAt(i).recycle();
		cache.clear();
	}
}
