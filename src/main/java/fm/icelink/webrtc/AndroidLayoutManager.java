package fm.icelink.webrtc;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import fm.DoubleAction;
import fm.Log;

/**
 * Lays the local and remote video views out in an Android FrameLayout, on the UI thread, in the
 * frames that the preset gives for the container's size; it lays them out again when that size
 * changes.
 */
public class AndroidLayoutManager extends BaseLayoutManager {
	private final FrameLayout _container;

	public AndroidLayoutManager (FrameLayout container) {
		this (container, null);
	}

	public AndroidLayoutManager (FrameLayout container, LayoutPreset preset) {
		super (preset);
		_container = container;
		_container.addOnLayoutChangeListener (new View.OnLayoutChangeListener () {
			public void onLayoutChange (View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Only a change of size lays out again; a move alone does not.
				if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
					doLayout ();
				}
			}
		});
	}

	public void runOnUIThread (final DoubleAction<Object, Object> action, final Object arg1, final Object arg2) {
		DefaultAndroidProviders.runOnUIThread (new Runnable () {
			public void run () {
				action.invoke (arg1, arg2);
			}
		});
	}

	public void addToContainer (Object control) {
		View view = (View) control;
		// A view can have only one parent, so it is taken from its old one first; addView throws
		// otherwise.
		if (view.getParent () instanceof ViewGroup) {
			((ViewGroup) view.getParent ()).removeView (view);
		}
		_container.addView (view);
	}

	public void removeFromContainer (Object control) {
		_container.removeView ((View) control);
	}

	/**
	 * Gives each view the size and place of its frame (nothing shows until the container has a
	 * size); a floating local view is brought over the remote ones.
	 */
	public void applyLayout () {
		String[] peerIds = getPeerIds ();
		Layout layout = getLayout (_container.getWidth (), _container.getHeight (), peerIds.length);
		LayoutFrame[] frames = layout.getRemoteFrames ();
		// With no frames, or fewer frames than peers, the extra peers are left where they are.
		for (int i = 0; frames != null && i < peerIds.length && i < frames.length; i++) {
			try {
				place ((View) getRemoteVideoControl (peerIds[i]), frames[i]);
			} catch (Exception ex) {
				Log.error ("Could not lay out a remote video view.", ex);
			}
		}
		View local = (View) getLocalVideoControl ();
		if (local != null) {
			place (local, layout.getLocalFrame ());
			if (getMode () == LayoutMode.FloatLocal) {
				// Brought forward after placing so the local view floats over the remote ones.
				local.bringToFront ();
			}
		}
	}

	private static void place (View view, LayoutFrame frame) {
		if (view == null || frame == null) {
			return;
		}
		// The frame's position becomes margins inside the FrameLayout.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams (frame.getWidth (), frame.getHeight ());
		params.leftMargin = frame.getX ();
		params.topMargin = frame.getY ();
		view.setLayoutParams (params);
	}
}
