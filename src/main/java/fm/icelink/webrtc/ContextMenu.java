/*
 * Builds a Swing popup menu when attach is called: two check items for muting and, for each
 * non-null array of device names, a submenu of radio items. User clicks go out through the
 * callbacks given to attach, while the set* methods push state back in on the event dispatch
 * thread. The device arrays stay empty until attach fills them, so device selections made before
 * attach are ignored.
 */
package fm.icelink.webrtc;

import fm.SingleAction;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * The right-click menu of a desktop video panel: audio and video mute toggles and, where device
 * names are given, the audio and video device to use. Its state follows the set* calls, which may
 * come from any thread.
 */
public class ContextMenu {
	private final JPopupMenu _popup = new JPopupMenu ();
	private final JCheckBoxMenuItem _audioMuted = new JCheckBoxMenuItem ("Mute Audio");
	private final JCheckBoxMenuItem _videoMuted = new JCheckBoxMenuItem ("Mute Video");
	private JRadioButtonMenuItem[] _audioDevices = new JRadioButtonMenuItem[0];
	private JRadioButtonMenuItem[] _videoDevices = new JRadioButtonMenuItem[0];

	public JPopupMenu getPopup () {
		return _popup;
	}

	/** Fills the menu, hands each choice to its action, and opens the menu on the control's popup trigger (a right click). */
	public void attach (final Component control, int audioDeviceNumber, int videoDeviceNumber, String[] audioDeviceNames, String[] videoDeviceNames, final SingleAction<Boolean> onAudioMuted, final SingleAction<Boolean> onVideoMuted, final SingleAction<Integer> onAudioDeviceNumber, final SingleAction<Integer> onVideoDeviceNumber) {
		_popup.add (_audioMuted);
		_popup.add (_videoMuted);
		// Reads the checked state after the click, so the callback gets true when the user has
		// just muted.
		_audioMuted.addActionListener (new ActionListener () { public void actionPerformed (ActionEvent e) {
			onAudioMuted.invoke (_audioMuted.isSelected ());
		}});
		_videoMuted.addActionListener (new ActionListener () { public void actionPerformed (ActionEvent e) {
			onVideoMuted.invoke (_videoMuted.isSelected ());
		}});
		_audioDevices = addDevices ("Audio Device", audioDeviceNames, audioDeviceNumber, onAudioDeviceNumber);
		_videoDevices = addDevices ("Video Device", videoDeviceNames, videoDeviceNumber, onVideoDeviceNumber);
		// Both press and release are checked because isPopupTrigger is true on press on some
		// platforms and on release on others.
		control.addMouseListener (new MouseAdapter () {
			public void mousePressed (MouseEvent e) { show (e); }
			public void mouseReleased (MouseEvent e) { show (e); }
			private void show (MouseEvent e) {
				if (e.isPopupTrigger ()) {
					_popup.show (control, e.getX (), e.getY ());
				}
			}
		});
	}

	/**
	 * Returns an empty array and adds no submenu when names is null; otherwise the index in names
	 * is the device number, and only the item whose index equals number starts selected, so a
	 * number such as -1 leaves all unselected.
	 */
	private JRadioButtonMenuItem[] addDevices (String title, String[] names, int number, final SingleAction<Integer> onDeviceNumber) {
		if (names == null) {
			return new JRadioButtonMenuItem[0];
		}
		JMenu menu = new JMenu (title);
		// The group keeps at most one radio item selected, so picking one clears the one picked
		// before.
		ButtonGroup group = new ButtonGroup ();
		JRadioButtonMenuItem[] items = new JRadioButtonMenuItem[names.length];
		for (int i = 0; i < names.length; i++) {
			// Copied to a final local so each listener reports its own index, not the loop
			// variable.
			final int deviceNumber = i;
			items[i] = new JRadioButtonMenuItem (names[i], i == number);
			items[i].addActionListener (new ActionListener () { public void actionPerformed (ActionEvent e) {
				onDeviceNumber.invoke (deviceNumber);
			}});
			group.add (items[i]);
			menu.add (items[i]);
		}
		_popup.add (menu);
		return items;
	}

	/**
	 * Setting the check state in code fires no action event, so this updates the display without
	 * calling onAudioMuted back.
	 */
	public void setAudioMuted (final boolean muted) {
		onUIThread (new Runnable () { public void run () {
			_audioMuted.setSelected (muted);
		}});
	}

	public void setVideoMuted (final boolean muted) {
		onUIThread (new Runnable () { public void run () {
			_videoMuted.setSelected (muted);
		}});
	}

	public void setAudioDeviceNumber (final int deviceNumber) {
		onUIThread (new Runnable () { public void run () {
			select (_audioDevices, deviceNumber);
		}});
	}

	public void setVideoDeviceNumber (final int deviceNumber) {
		onUIThread (new Runnable () { public void run () {
			select (_videoDevices, deviceNumber);
		}});
	}

	/**
	 * A number outside the array is ignored, as is any number while the array is still empty;
	 * selecting an item through its group clears the one selected before.
	 */
	private static void select (JRadioButtonMenuItem[] items, int deviceNumber) {
		if (deviceNumber >= 0 && deviceNumber < items.length) {
			items[deviceNumber].setSelected (true);
		}
	}

	/**
	 * Runs at once when already on the event dispatch thread, so calls from Swing handlers take
	 * effect in order; from any other thread the change is queued and lands later.
	 */
	private static void onUIThread (Runnable runnable) {
		if (EventQueue.isDispatchThread ()) {
			runnable.run ();
		} else {
			EventQueue.invokeLater (runnable);
		}
	}
}
