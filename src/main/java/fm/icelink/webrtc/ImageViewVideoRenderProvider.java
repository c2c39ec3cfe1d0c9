/*
 * Shows decoded video in an Android ImageView that is built on the UI thread when the provider is
 * constructed. Frames are converted to Bitmaps and handed to the view through the UI thread.
 */
package fm.icelink.webrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import fm.Log;

/**
 * Video render provider that renders video
 * to an Android.Widget.ImageView.
 */
public class ImageViewVideoRenderProvider extends VideoRenderProvider
{
	/**
	 * Stays null if creating the view on the UI thread fails, in which case render does nothing
	 * and getControl returns null.
	 */
	ImageView _view;
	/**
	 * Default constructor.
	 */
	public ImageViewVideoRenderProvider()
	{
		this(DefaultProviders.getAndroidContext());
	}
	/**
	 * Constructor. Specify the Android context.
	 */
	public ImageViewVideoRenderProvider(Context context)
	{
		this(context, LayoutScale.Contain);
	}
	/**
	 * Constructor. Specify the Android context and layout scale strategy.
	 */
	public ImageViewVideoRenderProvider(Context context, LayoutScale scale)
	{
		try
		{
			final Context context0 = context;
			final LayoutScale scale0 = scale;
			// The view must be created and configured on the UI thread, so construction is posted
			// there with the chosen scale.
			DefaultAndroidProviders.runOnUIThread(true, new ExecuteJob()
			{
				public void execute()
				{
					_view = new ImageView(context0);
					ImageViewAssistant.setScale(_view, scale0);
				}
			});
		}
		catch (Exception ex)
		{
			Log.error("Could not create Android ImageView video renderer on UI thread.", ex);
		}
	}
	public void initialize(VideoRenderInitializeArgs args)
	{
	}
	public void render(VideoBuffer buffer)
	{
		render(AndroidImageUtility.bufferToBitmap(buffer));
	}
	/**
	 * Renders a native android frame.
	 */
	public void render(Bitmap bitmap)
	{
		// Copied to a final local so the anonymous job can capture it.
		final Bitmap bitmap0 = bitmap;
		if (_view != null)
		{
			try
			{
				// setImageBitmap must run on the UI thread. Failures are logged, and the frame is
				// dropped.
				DefaultAndroidProviders.runOnUIThread(new ExecuteJob()
				{
					public void execute()
					{
						_view.setImageBitmap(bitmap0);
					}
				});
			}
			catch (Exception ex)
			{
				Log.error("Could not render image.", ex);
			}
		}
	}
	public void destroy()
	{
	}
	public Object getControl()
	{
		return _view;
	}
}
