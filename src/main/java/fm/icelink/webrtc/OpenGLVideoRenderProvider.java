package fm.icelink.webrtc;

import android.content.Context;
import android.view.View;

import fm.Log;

/**
 * STAND-IN for the OpenGL video renderer of Android, the default video render provider there.
 * There is no OpenGL here: this provider gives a plain View as its control, so that layouts can
 * place it, and draws none of the frames it is given.
 */
public class OpenGLVideoRenderProvider extends VideoRenderProvider {
	private View _view;

	public OpenGLVideoRenderProvider (Context context, LayoutScale scale) {
		// A final copy, because an anonymous class can capture only final locals.
		final Context context0 = context;
		try {
			// Android views belong to the UI thread, so the view is made there.
			DefaultAndroidProviders.runOnUIThread (true, new ExecuteJob () {
				public void execute () {
					_view = new View (context0);
				}
			});
		} catch (Exception ex) {
			// If this fails, the view stays null and getControl returns null.
			Log.error ("Could not create the video view on the UI thread.", ex);
		}
	}

	public void initialize (VideoRenderInitializeArgs args) {
	}

	/** Draws nothing: the stand-in has no renderer. */
	public void render (VideoBuffer buffer) {
	}

	public void destroy () {
	}

	public Object getControl () {
		return _view;
	}
}
