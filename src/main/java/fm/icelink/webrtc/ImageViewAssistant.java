package fm.icelink.webrtc;

import android.widget.ImageView;

/** Applies a layout scale to an Android ImageView. */
public class ImageViewAssistant {
	/** Contain fits the whole image in the view, Cover fills the view and crops, Stretch fills it without keeping the aspect ratio. */
	public static void setScale (ImageView view, LayoutScale scale) {
		if (scale == LayoutScale.Cover) {
			view.setScaleType (ImageView.ScaleType.CENTER_CROP);
		} else if (scale == LayoutScale.Stretch) {
			view.setScaleType (ImageView.ScaleType.FIT_XY);
		} else {
			// Contain, null and any other value fit the whole image, centered.
			view.setScaleType (ImageView.ScaleType.FIT_CENTER);
		}
	}
}
