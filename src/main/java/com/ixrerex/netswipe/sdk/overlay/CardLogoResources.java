package com.ixrerex.netswipe.sdk.overlay;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

/**
 * The SDK's images by id, created on first use and kept until {@link #clear()}.
 * The images themselves are not part of this build: each is a plain placeholder, one solid shape in a colour of its
 * own; a button's image carries its word.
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
			drawPlaceholder(new Canvas(bitmap), id, size);
			cache.put(id, bitmap);
		}
		return bitmap;
	}

	private static void drawPlaceholder(Canvas canvas, int id, float size) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.HSVToColor(new float[] { id * 137.5f % 360, 0.7f, 0.6f }));
		float bar = size / 8;
		switch (id) {
		case FRAME_EDGE: // a bar along the left edge; turned, along the top
			canvas.drawRect(0, 0, bar, size, paint);
			break;
		case frameCorners: // the frame's outline; the layers over it mark its corners and the success line
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(bar / 2);
			canvas.drawRect(bar / 4, bar / 4, size - bar / 4, size - bar / 4, paint);
			break;
		case frameTopRight:
			canvas.drawRect(size - bar, 0, size, bar, paint);
			break;
		case frameBottomRight:
			canvas.drawRect(size - bar, size - bar, size, size, paint);
			break;
		case frameBottomLeft:
			canvas.drawRect(0, size - bar, bar, size, paint);
			break;
		case frameTopLeft:
			canvas.drawRect(0, 0, bar, bar, paint);
			break;
		case successLine:
			canvas.drawRect(0, (size - bar / 2) / 2, size, (size + bar / 2) / 2, paint);
			break;
		default:
			canvas.drawRoundRect(new RectF(0, 0, size, size), bar, bar, paint);
			String word = id == keyInIconId ? "Key in" : id == flashOnIconId ? "Flash on" : id == flashOffIconId ? "Flash off"
					: id == cameraIconId ? "Camera" : id == overflowIconId ? "More" : null;
			if (word != null) {
				paint.setColor(Color.WHITE);
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setTypeface(Typeface.DEFAULT_BOLD);
				paint.setTextSize(size / 3);
				String[] lines = word.split(" ");
				for (String line : lines) // the widest line fills most of the width
					paint.setTextSize(Math.min(paint.getTextSize(), paint.getTextSize() * size * 0.85f / paint.measureText(line)));
				float height = paint.getTextSize();
				for (int i = 0; i < lines.length; i++)
					canvas.drawText(lines[i], size / 2, size / 2 + (i + 0.8f - lines.length / 2f) * height, paint);
			}
		}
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
