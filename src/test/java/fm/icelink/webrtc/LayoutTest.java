/*
 * Tests BaseLayoutManager through a subclass whose container is a list and whose layout pass
 * stores the layout it computes for a fixed 640x480 area. The tests read that stored layout right
 * after adding or removing controls, so they depend on the manager laying out again on each
 * change. One test tries every combination of mode, alignment, direction and origin and checks
 * that the frames fit and are kept apart. The other test checks the default preset's exact
 * geometry with one remote and with none.
 */
package fm.icelink.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

import fm.DoubleAction;

public class LayoutTest {
	/** A layout manager for a container of a fixed size, run on the calling thread. */
	static class TestLayoutManager extends BaseLayoutManager {
		/**
		 * Stands in for the UI container; its size counts the controls the manager has attached.
		 */
		final ArrayList<Object> container = new ArrayList<Object> ();
		/**
		 * The layout from the most recent applyLayout; it stays null until the manager first lays
		 * out.
		 */
		Layout applied;

		TestLayoutManager (LayoutPreset preset) {
			super (preset);
		}

		/**
		 * Runs the action at once on the calling thread, so each layout is finished before the add
		 * or remove call returns and the assertions can read it.
		 */
		public void runOnUIThread (DoubleAction<Object, Object> action, Object arg1, Object arg2) {
			action.invoke (arg1, arg2);
		}

		public void addToContainer (Object control) {
			container.add (control);
		}

		public void removeFromContainer (Object control) {
			container.remove (control);
		}

		public void applyLayout () {
			// Uses the same 640x480 size that assertInside and the exact frame numbers below
			// assume.
			applied = getLayout (640, 480, getPeerIds ().length);
		}
	}

	/**
	 * The comparisons are strict, so frames that only share an edge do not overlap: a frame at x 0
	 * with width 320 against one at x 320 gives 320 < 320, which is false.
	 */
	private static boolean overlap (LayoutFrame a, LayoutFrame b) {
		return a.getX () < b.getX () + b.getWidth () && b.getX () < a.getX () + a.getWidth ()
			&& a.getY () < b.getY () + b.getHeight () && b.getY () < a.getY () + a.getHeight ();
	}

	/**
	 * A frame must have a positive size and lie wholly within the 640x480 area.
	 */
	private static void assertInside (String what, LayoutFrame f) {
		assertTrue (what, f.getWidth () > 0 && f.getHeight () > 0);
		assertTrue (what, f.getX () >= 0 && f.getY () >= 0 && f.getX () + f.getWidth () <= 640 && f.getY () + f.getHeight () <= 480);
	}

	@Test
	public void localAndThreeRemotesFitEveryPreset () {
		for (LayoutMode mode : LayoutMode.values ()) {
			for (LayoutAlignment alignment : LayoutAlignment.values ()) {
				for (LayoutDirection direction : LayoutDirection.values ()) {
					for (LayoutOrigin origin : LayoutOrigin.values ()) {
						// Each combination sets the preset's mode, alignment, direction and
						// margins before a new manager is built from it.
						LayoutPreset preset = LayoutPreset.getFacetime ();
						preset.setMode (mode);
						preset.setAlignment (alignment);
						preset.setDirection (direction);
						preset.setInlineMargin (10);
						preset.setBlockMarginXPercent (0.02);
						TestLayoutManager manager = new TestLayoutManager (preset);
						manager.setLayoutOrigin (origin);
						String what = mode + " " + alignment + " " + direction + " " + origin;

						assertTrue (manager.setLocalVideoControl ("local"));
						assertTrue (manager.addRemoteVideoControls (new String[] { "a", "b" }, new Object[] { "remote a", "remote b" }));
						assertTrue (manager.addRemoteVideoControl ("c", "remote c"));
						// Four controls: the local one and three remotes, added once as an array
						// and once singly.
						assertEquals (4, manager.container.size ());

						Layout layout = manager.applied;
						LayoutFrame[] remotes = layout.getRemoteFrames ();
						assertEquals (what, 3, remotes.length);
						assertInside (what, layout.getLocalFrame ());
						for (int i = 0; i < remotes.length; i++) {
							assertInside (what, remotes[i]);
							for (int j = i + 1; j < remotes.length; j++) {
								assertFalse (what, overlap (remotes[i], remotes[j]));
							}
							// Only the float modes lay one side over the other.
							if (mode == LayoutMode.Block || mode == LayoutMode.Inline) {
								assertFalse (what, overlap (layout.getLocalFrame (), remotes[i]));
							}
						}
					}
				}
			}
		}
	}

	@Test
	public void facetimeFloatsLocalOverFullRemoteAndRemovalRelaysOut () throws Exception {
		// A null preset is expected to give the default layout. One remote fills the area and the
		// local preview is a fifth of it: 640/5 = 128 and 480/5 = 96. The 2% margins come to 12.8
		// and 9.6, and the asserted 12 and 9 show they are truncated.
		TestLayoutManager manager = new TestLayoutManager (null);
		manager.setLocalVideoControl ("local");
		manager.addRemoteVideoControl ("a", "remote a");
		// One remote fills the container; the local preview is a fifth of it, 2% off the bottom-right corner.
		assertEquals (0, manager.applied.getRemoteFrames ()[0].getX ());
		assertEquals (640, manager.applied.getRemoteFrames ()[0].getWidth ());
		LayoutFrame local = manager.applied.getLocalFrame ();
		assertEquals (128, local.getWidth ());
		assertEquals (96, local.getHeight ());
		// The frame is placed at 640 - 128 - 12 = 500 and 480 - 96 - 9 = 375.
		assertEquals (640 - 128 - 12, local.getX ());
		assertEquals (480 - 96 - 9, local.getY ());

		manager.setLayoutOrigin (LayoutOrigin.BottomRight);
		manager.doLayout ();
		// With the BottomRight origin, the same margins now measure from the top-left, at 12 and
		// 9.
		assertEquals (12, manager.applied.getLocalFrame ().getX ());
		assertEquals (9, manager.applied.getLocalFrame ().getY ());

		assertTrue (manager.removeRemoteVideoControl ("a"));
		// With no remotes left, the local frame takes the full 640 width and only the local
		// control stays in the container.
		assertEquals (0, manager.applied.getRemoteFrames ().length);
		assertNotNull (manager.applied.getLocalFrame ());
		assertEquals (640, manager.applied.getLocalFrame ().getWidth ());
		assertEquals (1, manager.container.size ());
	}
}
