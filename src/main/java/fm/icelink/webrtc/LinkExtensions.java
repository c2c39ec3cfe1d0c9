/*
 * Stores a link's webrtc state on the Link itself as dynamic values under string keys, so that
 * state travels with the link and no map here has to be kept in step with it. Per-stream render
 * providers get the stream index appended to their key; the single remote stream is created on
 * first request and removed under one shared lock; every other value is a plain set, get or unset
 * with no locking.
 */
package fm.icelink.webrtc;

import fm.IntegerExtensions;
import fm.icelink.Link;

import java.util.HashMap;

/**
 * Keeps the webrtc parts of a link in the link's dynamic values: its remote media stream, the
 * render providers of each of its streams (by stream index), its RTP data-channel providers and
 * SSRC map, and its reliable-data manager.
 */
class LinkExtensions {
	/**
	 * Every key starts with this prefix, which keeps these values apart from other dynamic values
	 * on the same link; the four per-stream keys end in a dot, which the stream index follows.
	 */
	private static final String PREFIX = "fm.icelink.webrtc.link.";
	private static final String REMOTE_STREAM = PREFIX + "remoteStream";
	private static final String LOCAL_AUDIO_RENDER_PROVIDER = PREFIX + "localAudioRenderProvider.";
	private static final String LOCAL_VIDEO_RENDER_PROVIDER = PREFIX + "localVideoRenderProvider.";
	private static final String REMOTE_AUDIO_RENDER_PROVIDER = PREFIX + "remoteAudioRenderProvider.";
	private static final String REMOTE_VIDEO_RENDER_PROVIDER = PREFIX + "remoteVideoRenderProvider.";
	private static final String REMOTE_DATA_CHANNEL_CAPTURE_PROVIDER = PREFIX + "remoteDataChannelCaptureProvider";
	private static final String REMOTE_DATA_CHANNEL_RENDER_PROVIDER = PREFIX + "remoteDataChannelRenderProvider";
	private static final String DATA_CHANNEL_SSRC_MAP = PREFIX + "dataChannelSsrcMap";
	private static final String RELIABLE_DATA_MANAGER = PREFIX + "reliableDataManager";

	/**
	 * One static lock for every link, so remote-stream creation and removal on different links
	 * also wait on each other.
	 */
	private static final Object _remoteStreamLock = new Object ();

	/**
	 * For the local audio key and stream 2 this gives the prefix plus localAudioRenderProvider.2;
	 * streams 1 and 12 stay apart because the whole string is the key.
	 */
	private static String indexed (String key, int streamIndex) {
		return key + IntegerExtensions.toString (streamIndex);
	}

	/** The link's remote media stream (one for all its streams), made for its peer on first use. */
	static MediaStream getInsertRemoteStream (Link link) {
		// The read, the null check and the store must run as one step: without the lock, two
		// threads could each see null, each build a MediaStream, and one would be overwritten
		// while its caller still uses it.
		synchronized (_remoteStreamLock) {
			MediaStream stream = (MediaStream)link.getDynamicValue (REMOTE_STREAM);
			if (stream == null) {
				// The stream is built from the link's peer id and peer state as read at this first
				// call.
				stream = new MediaStream (link.getPeerId (), link.getPeerState ());
				link.setDynamicValue (REMOTE_STREAM, stream);
			}
			return stream;
		}
	}

	/** Takes the link's remote media stream away and returns it; null once it is gone. */
	static MediaStream getDeleteRemoteStream (Link link) {
		// Holding the same lock as getInsertRemoteStream means no stream can be created between
		// this read and the unset and then lost; a later insert builds a new stream.
		synchronized (_remoteStreamLock) {
			MediaStream stream = (MediaStream)link.getDynamicValue (REMOTE_STREAM);
			link.unsetDynamicValue (REMOTE_STREAM);
			return stream;
		}
	}

	/**
	 * Each per-stream getter casts whatever is stored under its key, giving null when nothing is
	 * set there, as the null check in getInsertRemoteStream relies on; it must be given the same
	 * stream index that was used when setting.
	 */
	static AudioRenderProvider getLocalAudioRenderProvider (Link link, int streamIndex) {
		return (AudioRenderProvider)link.getDynamicValue (indexed (LOCAL_AUDIO_RENDER_PROVIDER, streamIndex));
	}

	static void setLocalAudioRenderProvider (Link link, AudioRenderProvider provider, int streamIndex) {
		link.setDynamicValue (indexed (LOCAL_AUDIO_RENDER_PROVIDER, streamIndex), provider);
	}

	static void unsetLocalAudioRenderProvider (Link link, int streamIndex) {
		link.unsetDynamicValue (indexed (LOCAL_AUDIO_RENDER_PROVIDER, streamIndex));
	}

	static VideoRenderProvider getLocalVideoRenderProvider (Link link, int streamIndex) {
		return (VideoRenderProvider)link.getDynamicValue (indexed (LOCAL_VIDEO_RENDER_PROVIDER, streamIndex));
	}

	static void setLocalVideoRenderProvider (Link link, VideoRenderProvider provider, int streamIndex) {
		link.setDynamicValue (indexed (LOCAL_VIDEO_RENDER_PROVIDER, streamIndex), provider);
	}

	static void unsetLocalVideoRenderProvider (Link link, int streamIndex) {
		link.unsetDynamicValue (indexed (LOCAL_VIDEO_RENDER_PROVIDER, streamIndex));
	}

	/**
	 * Remote providers have their own key family, so a local and a remote provider of the same
	 * kind and index never overwrite each other.
	 */
	static RemoteAudioRenderProvider getRemoteAudioRenderProvider (Link link, int streamIndex) {
		return (RemoteAudioRenderProvider)link.getDynamicValue (indexed (REMOTE_AUDIO_RENDER_PROVIDER, streamIndex));
	}

	static void setRemoteAudioRenderProvider (Link link, RemoteAudioRenderProvider provider, int streamIndex) {
		link.setDynamicValue (indexed (REMOTE_AUDIO_RENDER_PROVIDER, streamIndex), provider);
	}

	static void unsetRemoteAudioRenderProvider (Link link, int streamIndex) {
		link.unsetDynamicValue (indexed (REMOTE_AUDIO_RENDER_PROVIDER, streamIndex));
	}

	static RemoteVideoRenderProvider getRemoteVideoRenderProvider (Link link, int streamIndex) {
		return (RemoteVideoRenderProvider)link.getDynamicValue (indexed (REMOTE_VIDEO_RENDER_PROVIDER, streamIndex));
	}

	static void setRemoteVideoRenderProvider (Link link, RemoteVideoRenderProvider provider, int streamIndex) {
		link.setDynamicValue (indexed (REMOTE_VIDEO_RENDER_PROVIDER, streamIndex), provider);
	}

	static void unsetRemoteVideoRenderProvider (Link link, int streamIndex) {
		link.unsetDynamicValue (indexed (REMOTE_VIDEO_RENDER_PROVIDER, streamIndex));
	}

	/**
	 * The data-channel providers and the SSRC map are one per link, not per stream, so setting one
	 * again replaces the earlier value.
	 */
	static void setRemoteDataChannelCaptureProvider (Link link, RemoteDataChannelCaptureProvider provider) {
		link.setDynamicValue (REMOTE_DATA_CHANNEL_CAPTURE_PROVIDER, provider);
	}

	static void unsetRemoteDataChannelCaptureProvider (Link link) {
		link.unsetDynamicValue (REMOTE_DATA_CHANNEL_CAPTURE_PROVIDER);
	}

	static void setRemoteDataChannelRenderProvider (Link link, RemoteDataChannelRenderProvider provider) {
		link.setDynamicValue (REMOTE_DATA_CHANNEL_RENDER_PROVIDER, provider);
	}

	static void unsetRemoteDataChannelRenderProvider (Link link) {
		link.unsetDynamicValue (REMOTE_DATA_CHANNEL_RENDER_PROVIDER);
	}

	/**
	 * The cast can't check the key and value types at runtime, so a map of other types stored here
	 * would fail only when its entries are used.
	 */
	@SuppressWarnings ("unchecked")
	static HashMap<String, String> getDataChannelSsrcMap (Link link) {
		return (HashMap<String, String>)link.getDynamicValue (DATA_CHANNEL_SSRC_MAP);
	}

	static void setDataChannelSsrcMap (Link link, HashMap<String, String> ssrcMap) {
		link.setDynamicValue (DATA_CHANNEL_SSRC_MAP, ssrcMap);
	}

	static void unsetDataChannelSsrcMap (Link link) {
		link.unsetDynamicValue (DATA_CHANNEL_SSRC_MAP);
	}

	static ReliableDataManager getReliableDataManager (Link link) {
		return (ReliableDataManager)link.getDynamicValue (RELIABLE_DATA_MANAGER);
	}

	static void setReliableDataManager (Link link, ReliableDataManager manager) {
		link.setDynamicValue (RELIABLE_DATA_MANAGER, manager);
	}

	static void unsetReliableDataManager (Link link) {
		link.unsetDynamicValue (RELIABLE_DATA_MANAGER);
	}
}
