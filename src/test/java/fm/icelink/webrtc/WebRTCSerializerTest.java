/*
 * Round-trips WebRTC argument objects through the Serializer's paired serialize and deserialize
 * methods and checks that each field comes back. Fields the test never sets are asserted too, so
 * the test also fixes the defaults an untouched args object carries through the trip.
 */
package fm.icelink.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import fm.NullableInteger;

public class WebRTCSerializerTest {
	@Test
	public void mediaArgsRoundTrip () throws Exception {
		LocalStartFailureArgs args = new LocalStartFailureArgs ();
		args.setAudio (true);
		args.setVideoDeviceNumber (new NullableInteger (2));
		args.setVideoWidth (320);
		args.setDefaultVideoScale (LayoutScale.Cover);
		args.setDefaultVideoSource (VideoSource.Screen);
		args.setException (new Exception ("no camera"));
		// The output of serialize feeds straight into deserialize, so a field that either
		// direction drops or misnames fails one of the checks below.
		LocalStartFailureArgs back = Serializer.deserializeLocalStartFailureArgs (Serializer.serializeLocalStartFailureArgs (args));
		assertTrue (back.getAudio ());
		// Video, the audio device number and the height were never set, so false, no value and 480
		// are the defaults that survive the trip; only the width was changed, to 320.
		assertFalse (back.getVideo ());
		assertFalse (back.getAudioDeviceNumber ().getHasValue ());
		assertEquals (2, back.getVideoDeviceNumber ().getValue ());
		assertEquals (320, back.getVideoWidth ());
		assertEquals (480, back.getVideoHeight ());
		assertEquals (LayoutScale.Cover, back.getDefaultVideoScale ());
		assertEquals (VideoSource.Screen, back.getDefaultVideoSource ());
		// Only the message text of the exception is compared.
		assertEquals ("no camera", back.getException ().getMessage ());

		VideoCaptureInitializeArgs init = new VideoCaptureInitializeArgs ();
		init.setDeviceNumber (new NullableInteger (1));
		init.setFrameRate (15);
		init.setAudioChannels (2);
		VideoCaptureInitializeArgs initBack = Serializer.deserializeVideoCaptureInitializeArgs (Serializer.serializeVideoCaptureInitializeArgs (init));
		assertEquals (1, initBack.getDeviceNumber ().getValue ());
		assertEquals (15, initBack.getFrameRate ());
		assertEquals (2, initBack.getAudioChannels ());
	}

	@Test
	public void dataChannelDescriptionsRoundTrip () throws Exception {
		DataChannelInfo chat = new DataChannelInfo ("chat");
		DataChannelInfo files = new DataChannelInfo ("files");
		// A null cname checks that serializing the array copes with a missing value.
		files.setCname (null);
		DataChannelInfo[] back = Serializer.deserializeDataChannelInfoArray (Serializer.serializeDataChannelInfoArray (new DataChannelInfo[] { chat, files }));
		assertEquals (2, back.length);
		assertEquals ("chat", back[0].getLabel ());
		// The synchronization source and cname are compared with the original object's values
		// rather than literals, since the test never sets them on chat.
		assertEquals (chat.getSynchronizationSource (), back[0].getSynchronizationSource ());
		assertEquals (chat.getCname (), back[0].getCname ());
		assertEquals ("files", back[1].getLabel ());

		DataChannelReceiveArgs receive = new DataChannelReceiveArgs ();
		receive.setChannelInfo (chat);
		// The embedded quotes check that the data string is escaped when written and unescaped
		// when read.
		receive.setData ("hi \"there\"");
		DataChannelReceiveArgs receiveBack = Serializer.deserializeDataChannelReceiveArgs (Serializer.serializeDataChannelReceiveArgs (receive));
		assertEquals ("hi \"there\"", receiveBack.getData ());
		assertEquals ("chat", receiveBack.getChannelInfo ().getLabel ());
	}
}
