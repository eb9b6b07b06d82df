/*
 * Downloads a bitmap in the background from the URL string given as the first task parameter and
 * shows it in the view. If the task reports an error, the placeholder resource is shown instead.
 */
package com.elnerio.android.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public final class ImageLoadTask extends ProgressTask
{
	private ImageView imageView;
	private int placeholderResId;
	
	protected ImageLoadTask(Context context, ImageView imageView, int placeholderResId) 
	{
		super(context);
		this.imageView = imageView;
		this.placeholderResId = placeholderResId;
	}
	
	@Override
	protected final Object runInBackground(Object[] param)
	{
		return (ApiClient.getInstance()).downloadBitmap((String)param[0]);
	}
	
	@Override
	protected final void onError()
	{
		imageView.setImageBitmap(ResourceUtils.getBitmap(placeholderResId));
	}
	
	@Override
	protected final void onResult(Object bitmap)
	{
		imageView.setImageBitmap((Bitmap)bitmap);
	}

}
