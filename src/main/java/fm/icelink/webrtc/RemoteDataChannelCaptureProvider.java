/*
 * Receives data-channel traffic from a remote peer and turns it into decoded frames. The
 * constructor indexes the codecs by payload type and wraps the two receive handlers. start and
 * stop attach these handlers to the link's RTP and RTCP events and detach them. RTP packets on the
 * Application stream at this provider's stream index are depacketized, decoded and raised as
 * frames. RTCP packets go to every codec and are also queued on the paired render provider, whose
 * render call drains them into its own codec.
 */
package fm.icelink.webrtc;

import fm.ByteExtensions;
import fm.HashMapExtensions;
import fm.Holder;
import fm.IntegerExtensions;
import fm.Log;
import fm.SingleAction;
import fm.StringExtensions;
import fm.icelink.Link;
import fm.icelink.LinkReceiveRTCPArgs;
import fm.icelink.LinkReceiveRTPArgs;
import fm.icelink.StreamType;

import java.util.ArrayList;
import java.util.HashMap;

class RemoteDataChannelCaptureProvider extends DataChannelCaptureProvider {

    private Link _link;
    public Link getLink() {
        return _link;
    }
    private void setLink(Link value) {
        _link = value;
    }

    private int _streamIndex;
    public int getStreamIndex() {
        return _streamIndex;
    }
    private void setStreamIndex(int value) {
        _streamIndex = value;
    }

    /**
     * Maps the payload type, as a decimal string, to its codec; onLinkReceiveRTP uses it to pick
     * the decoder for each packet.
     */
    private HashMap<String, DataChannelCodec> _codecHash;
    private DataChannelCodec[] _codecs;
    public DataChannelCodec[] getCodecs() {
        return _codecs;
    }
    private void setCodecs(DataChannelCodec[] value) {
        _codecs = value;
    }

    private RemoteDataChannelRenderProvider _renderProvider;
    public RemoteDataChannelRenderProvider getRenderProvider() {
        return _renderProvider;
    }
    private void setRenderProvider(RemoteDataChannelRenderProvider value) {
        _renderProvider = value;
    }

    /**
     * Joins the codecs' encoding names in array order; codecs named "a" and "b" give "Remote Data
     * Channel Capture (a, b)".
     */
    public String getLabel() {
        ArrayList<String> encodingNames = new ArrayList<String>();
        for (DataChannelCodec codec : getCodecs()) {
            encodingNames.add(codec.getEncodingName());
        }
        return StringExtensions.format("Remote Data Channel Capture ({0})", StringExtensions.join(", ", encodingNames.toArray(new String[]{})));
    }

    private SingleAction<LinkReceiveRTPArgs> _onLinkReceiveRTPEvent;
    private SingleAction<LinkReceiveRTCPArgs> _onLinkReceiveRTCPEvent;

    /**
     * Nothing is prepared here; the constructor has already set up the codec map and the handlers.
     */
    public void initialize(DataChannelCaptureInitializeArgs args) {

    }

    /**
     * Removing before adding keeps a repeated start from subscribing the same handlers twice,
     * which would process each packet twice.
     */
    public void start() {
        getLink().removeOnReceiveRTP(_onLinkReceiveRTPEvent);
        getLink().removeOnReceiveRTCP(_onLinkReceiveRTCPEvent);

        getLink().addOnReceiveRTP(_onLinkReceiveRTPEvent);
        getLink().addOnReceiveRTCP(_onLinkReceiveRTCPEvent);
    }

    public void stop() {
        getLink().removeOnReceiveRTP(_onLinkReceiveRTPEvent);
        getLink().removeOnReceiveRTCP(_onLinkReceiveRTCPEvent);
    }

    /**
     * A codec that throws is logged, and the loop goes on, so every codec still gets its
     * destroyInternal call.
     */
    public void destroy() {
        for (DataChannelCodec codec : getCodecs()) {
            Log.infoFormat("Destroying data-channel decoder: {0}", new String[]{codec.getKey()});
            try {
                codec.destroyInternal();
            } catch (Exception ex) {
                Log.error(StringExtensions.format("Could not destroy data-channel decoder: {0}", codec.getKey()), ex);
            }
        }
    }

    /**
     * RTCP is not filtered by stream index, so every Application-stream RTCP batch reaches all
     * codecs and the render provider.
     */
    final void onLinkReceiveRTCP(LinkReceiveRTCPArgs args) {
        try {
            StreamType type = args.getStream().getType();
            if (type == null ? type == StreamType.Application : type.equals(StreamType.Application)) {
                for (DataChannelCodec codec : getCodecs()) {
                    codec.processRTCP(args.getPackets());
                }

                // Queued packets wait until the render provider's next render call, which passes
                // them to its own codec.
                if (getRenderProvider() != null) {
                    getRenderProvider().enqueueRtcpPackets(args.getPackets());
                }
            }
        } catch (Exception ex) {
            Log.error("Could not capture remote data channel RTCP frame.", ex);
        }
    }

    final void onLinkReceiveRTP(LinkReceiveRTPArgs args) {
        try {
            StreamType type = args.getStream().getType();
            if (type == null ? type == StreamType.Application : type.equals(StreamType.Application)) {
                // Only the stream index given at construction is decoded, even though RTCP from
                // other indexes is still handled.
                if (args.getStreamIndex() == getStreamIndex()) {
                    Holder<DataChannelCodec> holder = new Holder<DataChannelCodec>(null);
                    // The packet's payload type is turned into a string to match the map keys;
                    // tryGetValue reports whether a codec was found and stores it in the holder.
                    boolean codecExists = HashMapExtensions.tryGetValue(_codecHash, ByteExtensions.toString(Byte.valueOf(args.getPacket().getPayloadType())), holder);
                    DataChannelCodec codec = holder.getValue();

                    // Packets whose payload type has no codec are dropped without logging.
                    if (codecExists) {
                        byte[] packetizedData = codec.depacketize(args.getPacket());
                        // A null from depacketize or decodeInternal ends the work for this packet
                        // without raising a frame.
                        if (packetizedData != null) {
                            DataChannelBuffer buffer = codec.decodeInternal(packetizedData, args.getPacket());
                            if (buffer != null) {
                                raiseFrame(buffer);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.error("Could not capture remote data channel frame.", ex);
        }
    }

    public RemoteDataChannelCaptureProvider(Link link, int streamIndex, DataChannelCodec[] codecs, RemoteDataChannelRenderProvider renderProvider) {
        _codecHash = new HashMap<String, DataChannelCodec>();

        setLink(link);
        setStreamIndex(streamIndex);
        setCodecs(codecs);
        setRenderProvider(renderProvider);

        // A later codec with the same payload type replaces an earlier one in the map, but both
        // stay in the codec array for RTCP, labels and destroy.
        for (DataChannelCodec codec : codecs) {
            HashMapExtensions.getItem(_codecHash).put(IntegerExtensions.toString(Integer.valueOf(codec.getPayloadType())), codec);
        }

        // The wrappers bind the handlers once, so the same objects can be removed in stop and
        // start; onLinkReceiveRTP already logs its own errors.
        _onLinkReceiveRTPEvent = new SingleAction<LinkReceiveRTPArgs>() {
            @Override
            public void invoke(LinkReceiveRTPArgs args) {
                try {
                    onLinkReceiveRTP(args);
                }
                // Catch all exceptions.
                catch (Exception ex) {

                }
            }
        };
        _onLinkReceiveRTCPEvent = new SingleAction<LinkReceiveRTCPArgs>() {
            @Override
            public void invoke(LinkReceiveRTCPArgs args) {
                try {
                    onLinkReceiveRTCP(args);
                }
                // Catch all exceptions.
                catch (Exception ex) {

                }
            }
        };
    }
}
