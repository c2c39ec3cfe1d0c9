/*
 * Builds media streams around one shared pair of incoming audio and video render providers. The
 * constructor creates those providers first and then a receive stream whose render factories hand
 * them out. Each later getSendMediaStream call makes a send stream with fresh outgoing capture
 * providers. For each enabled kind, audio or video, the outgoing provider is registered with the
 * matching incoming render provider and is removed again when it reports a disconnect. Both
 * streams come from DistributorMedia.getMedia, and failures there are only logged.
 */
package fm.icelink.webrtc;

import fm.Log;
import fm.SingleAction;
import fm.SingleFunction;

public class Distributor
{
	/**
	 * The same two instances are returned for every receive render request, so every send stream
	 * registers with the providers the receive stream renders into.
	 */
	private IncomingAudioRenderProvider _receiveAudioRenderProvider;
	private IncomingVideoRenderProvider _receiveVideoRenderProvider;

	/**
	 * Returns the shared field, not a new provider, so repeated factory calls from getMedia all
	 * get one instance.
	 */
	final AudioRenderProvider createReceiveAudioRenderProvider(CreateAudioRenderProviderArgs args)
	{
		return _receiveAudioRenderProvider;
	}

	private LocalMediaStream createReceiveMediaStream() throws Exception
	{
		// Both request flags are false and the capture providers are null ones, so only the render
		// side of this stream does anything.
		GetMediaArgs args = new GetMediaArgs(false, false);
		args.setAudioCaptureProvider(new NullAudioCaptureProvider());
		args.setVideoCaptureProvider(new NullVideoCaptureProvider());
		args.setCreateAudioRenderProvider(new SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider>()
		{
			public AudioRenderProvider invoke(CreateAudioRenderProviderArgs results)
			{
				AudioRenderProvider returnValue = null;
				// An exception from the factory is discarded and getMedia receives null as the
				// provider.
				try
				{
					returnValue = createReceiveAudioRenderProvider(results);
				}
				catch (Exception ex)
				{
				}
				return returnValue;
			}
		});
		args.setCreateVideoRenderProvider(new SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider>()
		{
			public VideoRenderProvider invoke(CreateVideoRenderProviderArgs results)
			{
				VideoRenderProvider returnValue = null;
				try
				{
					returnValue = createReceiveVideoRenderProvider(results);
				}
				catch (Exception ex)
				{
				}
				return returnValue;
			}
		});
		args.setOnFailure(new SingleAction<GetMediaFailureArgs>()
		{
			public void invoke(GetMediaFailureArgs results)
			{
				try
				{
					getReceiveMediaStreamFailure(results);
				}
				catch (Exception ex)
				{
				}
			}
		});
		// The result is stored by the constructor as the receive stream.
		return new DistributorMedia().getMedia(args);
	}

	final VideoRenderProvider createReceiveVideoRenderProvider(CreateVideoRenderProviderArgs args)
	{
		return _receiveVideoRenderProvider;
	}

	/**
	 * Send streams get null render providers instead of a display.
	 */
	final AudioRenderProvider createSendAudioRenderProvider(CreateAudioRenderProviderArgs args)
	{
		return new NullAudioRenderProvider();
	}

	final VideoRenderProvider createSendVideoRenderProvider(CreateVideoRenderProviderArgs args)
	{
		return new NullVideoRenderProvider();
	}

	private boolean __audio;
	public boolean getAudio()
	{
		return __audio;
	}
	private boolean __video;
	public boolean getVideo()
	{
		return __video;
	}
	private LocalMediaStream __receiveMediaStream;
	public LocalMediaStream getReceiveMediaStream()
	{
		return __receiveMediaStream;
	}

	/**
	 * Only logs; the constructor still stores whatever getMedia returns.
	 */
	final void getReceiveMediaStreamFailure(GetMediaFailureArgs args)
	{
		Log.error("Could not get receive media for distributor.");
	}

	public LocalMediaStream getSendMediaStream() throws Exception
	{
		// Both capture providers are always created and passed to getMedia, but each is registered
		// with its render provider only when its flag is set.
		OutgoingAudioCaptureProvider audioCaptureProvider = new OutgoingAudioCaptureProvider();
		OutgoingVideoCaptureProvider videoCaptureProvider = new OutgoingVideoCaptureProvider();
		if (getAudio())
		{
			_receiveAudioRenderProvider.addOutgoingCaptureProvider(audioCaptureProvider);
			audioCaptureProvider.removeOnDisconnected(new SingleAction<AudioCaptureDisconnectedArgs>()
			{
				public void invoke(AudioCaptureDisconnectedArgs results)
				{
					try
					{
						onSendAudioCaptureProviderDisconnected(results);
					}
					catch (Exception ex)
					{
					}
				}
			});
			// On disconnect the outgoing provider is removed from the receive render provider, so
			// that provider stops holding it.
			audioCaptureProvider.addOnDisconnected(new SingleAction<AudioCaptureDisconnectedArgs>()
			{
				public void invoke(AudioCaptureDisconnectedArgs results)
				{
					try
					{
						onSendAudioCaptureProviderDisconnected(results);
					}
					catch (Exception ex)
					{
					}
				}
			});
		}
		// Same registration as for audio, using the video providers.
		if (getVideo())
		{
			_receiveVideoRenderProvider.addOutgoingCaptureProvider(videoCaptureProvider);
			videoCaptureProvider.removeOnDisconnected(new SingleAction<VideoCaptureDisconnectedArgs>()
			{
				public void invoke(VideoCaptureDisconnectedArgs results)
				{
					try
					{
						onSendVideoCaptureProviderDisconnected(results);
					}
					catch (Exception ex)
					{
					}
				}
			});
			videoCaptureProvider.addOnDisconnected(new SingleAction<VideoCaptureDisconnectedArgs>()
			{
				public void invoke(VideoCaptureDisconnectedArgs results)
				{
					try
					{
						onSendVideoCaptureProviderDisconnected(results);
					}
					catch (Exception ex)
					{
					}
				}
			});
		}
		// The request uses the flags given to the constructor, e.g. (true, false) asks for audio
		// only.
		GetMediaArgs args = new GetMediaArgs(getAudio(), getVideo());
		args.setAudioCaptureProvider(audioCaptureProvider);
		args.setVideoCaptureProvider(videoCaptureProvider);
		args.setCreateAudioRenderProvider(new SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider>()
		{
			public AudioRenderProvider invoke(CreateAudioRenderProviderArgs results)
			{
				AudioRenderProvider returnValue = null;
				try
				{
					returnValue = createSendAudioRenderProvider(results);
				}
				catch (Exception ex)
				{
				}
				return returnValue;
			}
		});
		args.setCreateVideoRenderProvider(new SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider>()
		{
			public VideoRenderProvider invoke(CreateVideoRenderProviderArgs results)
			{
				VideoRenderProvider returnValue = null;
				try
				{
					returnValue = createSendVideoRenderProvider(results);
				}
				catch (Exception ex)
				{
				}
				return returnValue;
			}
		});
		args.setOnFailure(new SingleAction<GetMediaFailureArgs>()
		{
			public void invoke(GetMediaFailureArgs results)
			{
				try
				{
					getSendMediaStreamFailure(results);
				}
				catch (Exception ex)
				{
				}
			}
		});
		// Each call returns a new stream with its own capture providers; this class keeps no
		// reference to it.
		return new DistributorMedia().getMedia(args);
	}

	final void getSendMediaStreamFailure(GetMediaFailureArgs args)
	{
		Log.error("Could not get send media for distributor.");
	}

	final void onSendAudioCaptureProviderDisconnected(AudioCaptureDisconnectedArgs args)
	{
		// The cast assumes the disconnect came from an OutgoingAudioCaptureProvider, which holds
		// for handlers added in getSendMediaStream.
		OutgoingAudioCaptureProvider outgoingCaptureProvider = (OutgoingAudioCaptureProvider)args.getCaptureProvider();
		_receiveAudioRenderProvider.removeOutgoingCaptureProvider(outgoingCaptureProvider);
	}

	final void onSendVideoCaptureProviderDisconnected(VideoCaptureDisconnectedArgs args)
	{
		OutgoingVideoCaptureProvider outgoingCaptureProvider = (OutgoingVideoCaptureProvider)args.getCaptureProvider();
		_receiveVideoRenderProvider.removeOutgoingCaptureProvider(outgoingCaptureProvider);
	}

	/**
	 * The render providers must be assigned before createReceiveMediaStream runs, because its
	 * factories return those fields and would otherwise hand out null.
	 */
	public Distributor(boolean audio, boolean video) throws Exception
	{
		_receiveAudioRenderProvider = new IncomingAudioRenderProvider();
		_receiveVideoRenderProvider = new IncomingVideoRenderProvider();
		__audio = audio;
		__video = video;
		__receiveMediaStream = createReceiveMediaStream();
	}
}
