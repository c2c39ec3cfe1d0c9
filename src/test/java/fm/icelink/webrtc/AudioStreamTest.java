package fm.icelink.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import fm.SingleAction;
import fm.SingleFunction;
import fm.icelink.Conference;
import fm.icelink.ICESctpManagerTest;

/** Audio captured on one conference travels as G.711 over DTLS-SRTP and is rendered decoded at the other. */
public class AudioStreamTest {
	/** The render provider that the application hands in: it keeps what it is given to play. */
	static class Speaker extends AudioRenderProvider {
		final LinkedBlockingQueue<AudioBuffer> played = new LinkedBlockingQueue<AudioBuffer> ();

		public void initialize (AudioRenderInitializeArgs args) {
		}

		public void render (AudioBuffer buffer) {
			// Copied so that later writes to the given array cannot change what was kept.
			played.add (new AudioBuffer (buffer.getData ().clone (), buffer.getIndex (), buffer.getLength ()));
		}

		public void destroy () {
		}
	}

	/** Starts a local media stream with audio the way UserMedia.getMedia joins it. */
	static LocalMediaStream localAudio (AudioCaptureProvider microphone, final Speaker speaker) throws Exception {
		LocalMediaStream stream = new LocalMediaStream ();
		stream.setAudioCaptureProvider (microphone);
		stream.setCreateAudioRenderProvider (new SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider> () {
			public AudioRenderProvider invoke (CreateAudioRenderProviderArgs args) {
				return speaker;
			}
		});
		stream.initialize ();
		final CountDownLatch started = new CountDownLatch (1);
		LocalStartArgs args = new LocalStartArgs ();
		args.setAudio (true);
		args.setVideo (false);
		args.setOnSuccess (new SingleAction<LocalStartSuccessArgs> () {
			public void invoke (LocalStartSuccessArgs e) {
				started.countDown ();
			}
		});
		stream.start (args);
		// Start finishes asynchronously; the stream is returned only once onSuccess has run.
		assertTrue (started.await (5, TimeUnit.SECONDS));
		return stream;
	}

	@Test
	public void audioSentOnOneConferenceArrivesDecodedAtTheOther () throws Exception {
		DirectAudioCaptureProvider microphone = new DirectAudioCaptureProvider ();
		Speaker speaker = new Speaker ();
		// a's speaker is never read, and b's microphone never sends, so only a-to-b audio is
		// checked.
		final Conference a = new Conference (new AudioStream (localAudio (microphone, new Speaker ())));
		final Conference b = new Conference (new AudioStream (localAudio (new DirectAudioCaptureProvider (), speaker)));
		// Each signal call counts it down once, one for each side.
		CountDownLatch up = new CountDownLatch (2);
		ICESctpManagerTest.signal (a, b, "a", up);
		ICESctpManagerTest.signal (b, a, "b", up);
		try {
			a.link ("b");
			assertTrue (up.await (30, TimeUnit.SECONDS));
			// 20 ms frames of a 1 kHz tone as the capture provider gives them: 48 kHz stereo
			byte[] tone = AudioCodecTest.tone (AudioCodec.getCaptureClockRate (), AudioCodec.getCaptureChannels (), 960, 1000, 10000);
			ByteArrayOutputStream heard = new ByteArrayOutputStream ();
			// 8000 bytes is 4000 samples at 8 kHz mono, 500 ms; at most 100 frames are sent, each
			// followed by a wait of up to 100 ms.
			for (int i = 0; i < 100 && heard.size () < 8000; i++) {
				// Each send gets its own copy, so nothing done to one frame can reach the next.
				microphone.sendFrame (new AudioBuffer (tone.clone ()));
				AudioBuffer frame = speaker.played.poll (100, TimeUnit.MILLISECONDS);
				if (frame != null) {
					heard.write (frame.getData (), frame.getIndex (), frame.getLength ());
				}
			}
			assertTrue ("heard " + heard.size (), heard.size () >= 8000);
			// G.711 is negotiated, so the speaker plays 8 kHz mono: the same tone, within G.711's error
			assertEquals (8000, speaker.getClockRate ());
			assertEquals (1, speaker.getChannels ());
			assertEquals (1000, AudioCodecTest.frequency (heard.toByteArray (), 8000), 20);
			assertEquals (9750, AudioCodecTest.amplitude (heard.toByteArray ()), 500);
		} finally {
			// Both sides are unlinked even when an assertion fails.
			a.unlinkAll ();
			b.unlinkAll ();
		}
	}
}
