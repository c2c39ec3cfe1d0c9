package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.ArrayListExtensions;
import fm.EmptyFunction;
import fm.HashMapExtensions;
import fm.Holder;
import fm.Log;
import fm.MathAssistant;
import fm.SingleAction;
import fm.SingleFunction;
import fm.StringExtensions;
import fm.icelink.StreamFormat;
import fm.icelink.StreamLinkDownArgs;
import fm.icelink.StreamLinkInitArgs;
import fm.icelink.StreamLinkUpArgs;
import fm.icelink.StreamProtocol;
import fm.icelink.StreamType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Facilitates WebRTC audio streams. This class handles both sending and
 * receiving data.
 */
public class AudioStream extends BaseWebRTCStream {
    private static String __pcmuEncodingName = "PCMU";
    private static String __pcmaEncodingName = "PCMA";
    private static String __opusEncodingName = "opus";
    private static int __pcmuPayloadType = 0;
    private static int __pcmaPayloadType = 8;

    /**
     * Keyed by the registration key, so registering the same key again replaces the earlier entry
     * instead of adding a duplicate.
     */
    private static HashMap<String, AudioRegistration> _registrationsHash = new HashMap<String, AudioRegistration>();
    private static ArrayList<AudioRegistration> _registrationsList = new ArrayList<AudioRegistration>();
    /**
     * Preferred registrations are always listed ahead of the rest, so negotiation offers them
     * first; each list keeps insertion order.
     */
    private static ArrayList<AudioRegistration> _preferredRegistrationsList = new ArrayList<AudioRegistration>();
    /**
     * Guards the hash and both lists together, so readers never see a registration removed from
     * one list but not yet added to the other.
     */
    private static Object _registrationsLock = new Object();

    /**
     * Initializes type.
     */
    static {
        //register built-in codecs
        try {
            // The built-in codecs go into the non-preferred list, so any codec later registered as
            // preferred is offered before them.
            registerCodec(__pcmuEncodingName, 8000, 1, __pcmuPayloadType, new EmptyFunction<AudioCodec>() {
                public AudioCodec invoke() {
                    AudioCodec codec = null;
                    try {
                        // A codec factory that throws yields null instead of failing; callers of
                        // createCodec must be ready for a null codec.
                        codec = createPcmuCodec();
                    } catch (Exception e) {
                    }
                    return codec;
                }
            }, false);
            registerCodec(__pcmaEncodingName, 8000, 1, __pcmaPayloadType, new EmptyFunction<AudioCodec>() {
                public AudioCodec invoke() {
                    AudioCodec codec = null;
                    try {
                        codec = createPcmaCodec();
                    } catch (Exception e) {
                    }
                    return codec;
                }
            }, false);
        } catch (Exception e) {
            // Failing here only logs, so the class still loads, but the registry may then be
            // missing the default codecs.
            Log.fatal("Could not register default audio stream formats.", e);
        }
    }

    /**
     * Initializes a new instance of the AudioStream class.
     * @param stream The local stream.
     * @param isEnabled Whether the stream is enabled.
     */
    public AudioStream(LocalMediaStream stream, boolean isEnabled) throws Exception {
        // The formats are captured when the stream is built, so codecs registered afterwards do
        // not appear in this stream's offer.
        this(stream, isEnabled, getStreamFormats());
    }
    /**
     * Initializes a new instance of the AudioStream class.
     * @param stream The local stream.
     */
    public AudioStream(LocalMediaStream stream) throws Exception {
        this(stream, true);
    }
    /**
     * Initializes a new instance of the AudioStream class.
     * @param stream The local stream.
     * @param isEnabled Whether the stream is enabled.
     * @param formats The stream formats.
     */
    public AudioStream(LocalMediaStream stream, boolean isEnabled, StreamFormat[] formats) throws Exception {
        super(StreamType.Audio, StreamProtocol.Rtp, formats, isEnabled);

        // The check runs after the base constructor, so a null stream still throws, but only once
        // the base has been set up.
        if (stream == null) {
            throw new Exception("localStream cannot be null.");
        }
        _localStream = stream;

        // Caps the number of outgoing packets the base stream keeps queued.
        super.setMaxQueuedPackets(50);
        //set delegates
        super.addOnLinkInit(new SingleAction<StreamLinkInitArgs>() {
            // Exceptions are swallowed here; each handler already catches and logs its own
            // failures.
            public void invoke(StreamLinkInitArgs args) {
                try {
                    onStreamLinkInit(args);
                } catch (Exception ex) {}
            }
        });
        super.addOnLinkUp(new SingleAction<StreamLinkUpArgs>() {
            public void invoke(StreamLinkUpArgs args) {
                try {
                    onStreamLinkUp(args);
                } catch (Exception ex) {}
            }
        });
        super.addOnLinkDown(new SingleAction<StreamLinkDownArgs>() {
            public void invoke(StreamLinkDownArgs args) {
                try {
                    onStreamLinkDown(args);
                } catch (Exception ex) {}
            }
        });
    }

    /**
     * Creates the default PCMA codec.
     * @return The PCMA codec instance.
     */
    static AudioCodec createPcmaCodec() {
        return new PcmaCodec();
    }

    /**
     * Creates the default PCMU codec.
     * @return The PCMU codec instance.
     */
    static AudioCodec createPcmuCodec() {
        return new PcmuCodec();
    }

    private LocalMediaStream _localStream = null;
    /**
     * (Alias of "BypassEncode || BypassDecode".) Gets whether codec should
     * be bypassed based on media stream type. Set this property to bypass
     * codec for audio and video streams.
     * @return True if the codec is bypassed.
     */
    public boolean getBypassCodec() {
        return getBypassEncode() || getBypassDecode();
    }
    private boolean _bypassDecode;
    /**
     * Gets whether the decoding codec should be bypassed. This is useful
     * for the client for testing loop backs and other scenarios.
     * @return True if codec decoding is bypassed.
     */
    public boolean getBypassDecode() {
        return _bypassDecode;
    }
    private boolean _bypassEncode;
    /**
     * Gets whether the encoding codec should be bypassed. This is useful
     * for the client for testing loop backs and other scenarios.
     * @return True if codec encoding is bypassed.
     */
    public boolean getBypassEncode() {
        return _bypassEncode;
    }
    /**
     * (Alias of "OutgoingDelayPacketMaximum".) Gets or sets the maximum
     * delay in packet simulation.
     * @return The maximum delay in packet simulation.
     */
    public int getDelayPacketMaximum() {
        return getOutgoingDelayPacketMaximum();
    }
    /**
     * (Alias of "OutgoingDelayPacketProbability".) Gets or sets the delay
     * packet probability simulation.
     * @return The delay packet probability simulation.
     */
    public int getDelayPacketProbability() {
        return getOutgoingDelayPacketProbability();
    }
    private boolean _disablePLC;
    /**
     * Gets whether packet loss concealment should be disabled.
     * @return True if packet loss concealment should be disabled.
     */
    public boolean getDisablePLC() {
        return _disablePLC;
    }
    /**
     * (Alias of "OutgoingDropPacketProbability".) Gets or sets the drop
     * packet probability simulation.
     * @return The drop packet probability simulation.
     */
    public int getDropPacketProbability() {
        return getOutgoingDropPacketProbability();
    }
    /**
     * Gets or sets the maximum delay in packet simulation.
     * @return The maximum delay in packet simulation.
     */
    public int getIncomingDelayPacketMaximum() {
        return __incomingDelayPacketMaximum;
    }
    /**
     * Gets or sets the delay packet probability simulation.
     * @return The delay packet probability simulation.
     */
    public int getIncomingDelayPacketProbability() {
        return __incomingDelayPacketProbability;
    }
    /**
     * Gets or sets the drop packet probability simulation.
     * @return The drop packet probability simulation.
     */
    public int getIncomingDropPacketProbability() {
        return __incomingDropPacketProbability;
    }
    /**
     * Gets or sets the length of the jitter buffer (in packets).
     * @return The length of the jitter buffer (in packets).
     */
    public int getJitterBufferLength() {
        return __jitterBufferLength;
    }
    /**
     * Gets or sets the max length of the jitter buffer (in packets).
     * @return The max length of the jitter buffer (in packets).
     */
    public int getJitterBufferMaxLength() {
        return __jitterBufferMaxLength;
    }
    /**
     * Gets the opus encoding name.
     * @return The opus encoding name.
     */
    public static String getOpusEncodingName() {
        return __opusEncodingName;
    }
    /**
     * Gets or sets the maximum delay in packet simulation.
     * @return The maximum delay in packet simulation.
     */
    public int getOutgoingDelayPacketMaximum() {
        return __outgoingDelayPacketMaximum;
    }
    /**
     * Gets or sets the delay packet probability simulation.
     * @return The delay packet probability simulation.
     */
    public int getOutgoingDelayPacketProbability() {
        return __outgoingDelayPacketProbability;
    }
    /**
     * Gets or sets the drop packet probability simulation.
     * @return The drop packet probability simulation.
     */
    public int getOutgoingDropPacketProbability() {
        return __outgoingDropPacketProbability;
    }
    /**
     * Gets the PCMA encoding name.
     * @return The PCMA encoding name.
     */
    public static String getPcmaEncodingName() {
        return __pcmaEncodingName;
    }
    /**
     * Gets the PCMA static payload type.
     * @return The PCMA static payload type.
     */
    public static int getPcmaPayloadType() {
        return __pcmaPayloadType;
    }
    /**
     * Gets the PCMU encoding name.
     * @return The PCMU encoding name.
     */
    public static String getPcmuEncodingName() {
        return __pcmuEncodingName;
    }
    /**
     * Gets the PCMU static payload type.
     * @return The PCMU static payload type.
     */
    public static int getPcmuPayloadType() {
        return __pcmuPayloadType;
    }
    /**
     * Returns a snapshot copied under the lock, preferred first; callers may iterate it while
     * registrations change.
     */
    static AudioRegistration[] getRegistrations() {
        ArrayList<AudioRegistration> registrations = new ArrayList<AudioRegistration>();

        synchronized (_registrationsLock) {
            for (AudioRegistration registration : _preferredRegistrationsList) {
                registrations.add(registration);
            }
            for (AudioRegistration registration : _registrationsList) {
                registrations.add(registration);
            }
        }

        return registrations.toArray(new AudioRegistration[0]);
    }
    /**
     * Matching is case-insensitive, so "OPUS" finds "opus". Order is preferred first, then
     * registration order, and several clock rates or parameters may match one name.
     */
    static AudioRegistration[] getRegistrations(final String encodingName) {
        ArrayList<AudioRegistration> registrations = new ArrayList<AudioRegistration>();

        synchronized (_registrationsLock) {
            for (AudioRegistration registration : _preferredRegistrationsList) {
                String lowerName = StringExtensions.toLower(registration.getEncodingName());
                // A null name only matches a null name; the null branch avoids calling equals on
                // null.
                if (lowerName == null ? lowerName == StringExtensions.toLower(encodingName) : lowerName.equals(StringExtensions.toLower(encodingName))) {
                    registrations.add(registration);
                }
            }
            for (AudioRegistration registration : _registrationsList) {
                String lowerName = StringExtensions.toLower(registration.getEncodingName());
                if (lowerName == null ? lowerName == StringExtensions.toLower(encodingName) : lowerName.equals(StringExtensions.toLower(encodingName))) {
                    registrations.add(registration);
                }
            }
        }

        return registrations.toArray(new AudioRegistration[0]);
    }
    /**
     * Gets the stream formats based on the registrations.
     * @return The stream formats based on the registrations.
     */
    private static StreamFormat[] getStreamFormats() throws Exception {
        ArrayList<StreamFormat> formats = new ArrayList<StreamFormat>();

        //add formats based on registrations
        for (AudioRegistration registration : getRegistrations()) {
            // Codecs registered without a payload type carry -1 here, which stands for a dynamic
            // payload type to be assigned during negotiation.
            formats.add(new StreamFormat(registration.getStaticPayloadType(), registration.getEncodingName(), registration.getClockRate(), registration.getEncodingParameters()));
        }

        return formats.toArray(new StreamFormat[0]);
    }
    /**
     * Handles on link down event.
     * @param args The stream link down arguments.
     */
    final void onStreamLinkDown(StreamLinkDownArgs args) {
        try {
            MediaStream deleteRemoteStream = LinkExtensions.getDeleteRemoteStream(args.getLink());
            if (deleteRemoteStream != null) {
                //delete remote stream
                deleteRemoteStream.end();
            }
            // A remote render provider is only attached in onStreamLinkUp when the local stream
            // has an audio track, so it is only looked up and removed under the same condition.
            if (ArrayExtensions.getLength(_localStream.getAudioTracks()) > 0) {
                MediaStreamTrack track = _localStream.getAudioTracks()[0];

                RemoteAudioRenderProvider remoteAudioRenderProvider = LinkExtensions.getRemoteAudioRenderProvider(args.getLink(), args.getStreamIndex());
                if (remoteAudioRenderProvider != null) {
                    track.removeAudioRender(remoteAudioRenderProvider);
                    // Clearing the link entry after removing the render from the track stops a
                    // later link-down from removing it twice.
                    LinkExtensions.unsetRemoteAudioRenderProvider(args.getLink(), args.getStreamIndex());
                }
            }
            // Cleared even when no provider was ever set, so a reused link starts with no stale
            // local render.
            LinkExtensions.unsetLocalAudioRenderProvider(args.getLink(), args.getStreamIndex());
        } catch (Exception ex) {
            Log.error("Could not process audio stream link down event.", ex);
        }
    }
    /**
     * Handles on link init event.
     * @param args The stream link init arguments.
     */
    final void onStreamLinkInit(StreamLinkInitArgs args) {
        try {
            SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider> createAudioRenderProvider = _localStream.getCreateAudioRenderProvider();
            // A null factory means the local media stream has been stopped; the link goes on with
            // no local render provider, so incoming audio has nowhere to play.
            if (createAudioRenderProvider == null) {
                Log.error("Audio stream initialized for a new peer link, but local media stream has been stopped!");
            }
            else {
                CreateAudioRenderProviderArgs createArgs = new CreateAudioRenderProviderArgs();
                createArgs.setPeerId(args.getPeerId());
                createArgs.setPeerState(args.getPeerState());
                AudioRenderProvider audioRenderProvider = createAudioRenderProvider.invoke(createArgs);
                if (audioRenderProvider == null) {
                    Log.warn("Audio stream initialized for a new peer link, but no audio render provider could be found. Incoming audio will be discarded. GetMediaArgs.CreateAudioRenderProvider must be set to render audio media (no default exists for this platform).");
                }
                else {
                    // Stored per stream index and read back in onStreamLinkUp, so a link with
                    // several audio streams keeps one provider each.
                    LinkExtensions.setLocalAudioRenderProvider(args.getLink(), audioRenderProvider, args.getStreamIndex());
                }
            }
        } catch (Exception ex) {
            Log.error("Could not process audio stream link init event.", ex);
        }
    }
    /**
     * Handles on link up event.
     * @param args The stream link up arguments.
     */
    final void onStreamLinkUp(StreamLinkUpArgs args) {
        try {
            //if a negotiated stream could not be found, bail
            if (args.getNegotiatedStream() == null) {
                Log.error("Could not find negotiated audio stream. Perhaps the peer did not include an audio stream in their offer/answer.");
            }
            else {
                //filter formats/registrations by negotiated stream
                ArrayList<StreamFormat> formats = new ArrayList<StreamFormat>();
                ArrayList<AudioRegistration> registrations = new ArrayList<AudioRegistration>();
                // Keeps the negotiated format order, so the peer's first format that matches a
                // registration becomes the primary format below.
                for (StreamFormat format : args.getNegotiatedStream().getFormats()) {
                    for (AudioRegistration registration : getRegistrations(format.getEncodingName())) {
                        String encodingParameters = registration.getEncodingParameters();
                        if (registration.getClockRate() == format.getClockRate()) {
                            // A format matches only when name, clock rate and encoding parameters
                            // are equal; the null case needs both sides null.
                            if (encodingParameters == null ? encodingParameters == format.getEncodingParameters() : encodingParameters.equals(format.getEncodingParameters())) {
                                // formats and registrations are filled together, so index i in one
                                // always belongs to index i in the other.
                                formats.add(format);
                                registrations.add(registration);
                            }
                        }
                    }
                }

                //if matching formats/registrations, instantiate capture provider
                if (ArrayListExtensions.getCount(registrations) > 0) {
                    // The first match decides the clock rate and channels for both render
                    // providers and the outgoing encoder.
                    StreamFormat format = ArrayListExtensions.getItem(formats).get(0);
                    AudioRegistration registration = ArrayListExtensions.getItem(registrations).get(0);

                    //Get the remote stream and, if there is a local audio track, create a remote render provider for it.
                    MediaStream insertRemoteStream = LinkExtensions.getInsertRemoteStream(args.getLink());
                    RemoteAudioRenderProvider audioRenderProvider = null;
                    if (ArrayExtensions.getLength(_localStream.getAudioTracks()) > 0) {
                        // Outgoing audio is encoded from the local track through this provider, so
                        // the outgoing simulation settings go here and the incoming ones go to the
                        // capture provider.
                        audioRenderProvider = new RemoteAudioRenderProvider(
                                args.getConference(),
                                args.getLink(),
                                this,
                                format,
                                registration
                        );
                        audioRenderProvider.setDropPacketProbability(getOutgoingDropPacketProbability());
                        audioRenderProvider.setDelayPacketProbability(getOutgoingDelayPacketProbability());
                        audioRenderProvider.setDelayPacketMaximum(getOutgoingDelayPacketMaximum());
                        audioRenderProvider.setBypassEncode(getBypassEncode());

                        // Stored before initialization, so even if initialization throws,
                        // link-down still finds and removes the provider.
                        LinkExtensions.setRemoteAudioRenderProvider(args.getLink(), audioRenderProvider, args.getStreamIndex());
                        try {
                            AudioRenderInitializeArgs audioRenderInitializeArgs = new AudioRenderInitializeArgs();
                            audioRenderInitializeArgs.setLocalStream(_localStream);
                            audioRenderInitializeArgs.setRemoteStream(insertRemoteStream);
                            audioRenderInitializeArgs.setClockRate(registration.getClockRate());
                            audioRenderInitializeArgs.setChannels(registration.getChannels());
                            audioRenderProvider.initializeInternal(audioRenderInitializeArgs);
                        } catch (Exception ex) {
                            Log.error("Could not initialize remote audio render provider.", ex);
                        }

                        //update local track's renders
                        _localStream.getAudioTracks()[0].addAudioRender(audioRenderProvider);
                    }

                    //Instantiate decoders for each matched format/registration.
                    ArrayList<AudioCodec> codecs = new ArrayList<AudioCodec>();
                    // One decoder per matched format, each given that format's negotiated payload
                    // type so incoming packets can be routed by payload type.
                    for (int i = 0; i < ArrayListExtensions.getCount(registrations); i++) {
                        Log.infoFormat("Creating audio decoder: {0}", new String[] { ArrayListExtensions.getItem(registrations).get(i).getKey() });
                        try {
                            AudioCodec codec = ArrayListExtensions.getItem(registrations).get(i).createCodec(
                                    CodecUsage.Decoder,
                                    args.getConference(),
                                    args.getLink(),
                                    args.getLink().getPeerId(),
                                    args.getLink().getPeerState());
                            // Should createCodec yield null, this throws and the catch logs and
                            // skips that format, so codecs can hold fewer entries than formats.
                            codec.setPayloadType(ArrayListExtensions.getItem(formats).get(i).getPayloadType());
                            codecs.add(codec);
                        } catch (Exception ex) {
                            Log.error(StringExtensions.format("Could not create audio decoder: {0}", ArrayListExtensions.getItem(registrations).get(i).getKey()), ex);
                        }
                    }

                    //Create a capture provider for the incoming audio stream.
                    RemoteAudioCaptureProvider captureProvider = new RemoteAudioCaptureProvider(
                            args.getLink(),
                            args.getNegotiatedStream(),
                            this,
                            args.getStreamIndex(),
                            codecs.toArray(new AudioCodec[0]),
                            audioRenderProvider,
                            getJitterBufferLength(),
                            getJitterBufferMaxLength()
                    );
                    captureProvider.setDropPacketProbability(getIncomingDropPacketProbability());
                    captureProvider.setDelayPacketProbability(getIncomingDelayPacketProbability());
                    captureProvider.setDelayPacketMaximum(getIncomingDelayPacketMaximum());
                    captureProvider.setDisablePLC(getDisablePLC());
                    captureProvider.setBypassDecode(getBypassDecode());
                    try {
                        // A failure to start is only logged; the track is still created and added
                        // below.
                        captureProvider.startInternal();
                    } catch (Exception ex) {
                        Log.error("Could not start remote audio capture provider.", ex);
                    }

                    AudioRenderProvider localAudioRenderProvider = LinkExtensions.getLocalAudioRenderProvider(args.getLink(), args.getStreamIndex());
                    if (localAudioRenderProvider != null) {
                        try {
                            // Uses the same clock rate and channels as the remote render provider,
                            // taken from the first matched registration.
                            AudioRenderInitializeArgs args2 = new AudioRenderInitializeArgs();
                            args2.setLocalStream(_localStream);
                            args2.setRemoteStream(insertRemoteStream);
                            args2.setClockRate(registration.getClockRate());
                            args2.setChannels(registration.getChannels());
                            localAudioRenderProvider.initializeInternal(args2);
                        } catch (Exception ex) {
                            Log.error("Could not initialize local audio render provider.", ex);
                        }
                    }

                    //Create a media stream track from the capture provider and attach the local render provider, if any.
                    MediaStreamTrack track = MediaStreamTrack.fromAudioCapture(captureProvider, false);
                    if (localAudioRenderProvider != null) {
                        track.addAudioRender(localAudioRenderProvider);
                    }
                    // Adding the track last exposes it only after capture has started and the
                    // local render is attached.
                    insertRemoteStream.addAudioTrack(track);
                }
                else {
                    Log.warn("No matching audio registrations found for active audio stream.");
                }
            }
        } catch (Exception ex) {
            Log.error("Could not process audio stream link up event.", ex);
        }
    }
    private int __outgoingDropPacketProbability = 0;
    private int __incomingDropPacketProbability = 0;
    private int __outgoingDelayPacketProbability = 0;
    private int __incomingDelayPacketProbability = 0;
    private int __outgoingDelayPacketMaximum = 0;
    private int __incomingDelayPacketMaximum = 0;
    /**
     * Default jitter buffer of 100 packets, growing to at most 300.
     */
    private int __jitterBufferLength = 100;
    private int __jitterBufferMaxLength = 300;

    /**
     * Creates a new media stream registry entry.
     * @param encodingName The encoding name.
     * @param clockRate The clock rate.
     * @param channels The channels.
     * @param staticPayloadType The static payload type.
     * @param createCodec A function that creates a codec for this registration.
     */
    public static void registerCodec(String encodingName, int clockRate, int channels, int staticPayloadType, EmptyFunction<AudioCodec> createCodec) throws Exception {
        registerCodec(encodingName, clockRate, channels, staticPayloadType, createCodec, false);
    }
    /**
     * Creates a new media stream registry entry.
     * @param encodingName The encoding name.
     * @param clockRate The clock rate.
     * @param channels The channels.
     * @param staticPayloadType The static payload type.
     * @param createCodec A function that creates a codec for this registration.
     * @param isPreferred Whether this registration is a preferred choice for negotiation.
     */
    public static void registerCodec(String encodingName, int clockRate, int channels, int staticPayloadType, EmptyFunction<AudioCodec> createCodec, boolean isPreferred) throws Exception {
        //validate
        if (encodingName == null) {
            throw new Exception("Encoding name cannot be null.");
        }
        // Zero is accepted; only negative clock rates are refused.
        if (clockRate < 0) {
            throw new Exception("Clock rate cannot be negative.");
        }
        // Negative payload types pass this check; -1 is the value the overloads without a payload
        // type use.
        if (staticPayloadType > 127) {
            throw new Exception("Static payload types cannot be greater than 127.");
        }
        // These values would clash with RTCP packet types 200-204 once the marker bit is set
        // (72+128=200), so demultiplexing could not tell them apart.
        if (staticPayloadType >= 72 && staticPayloadType <= 76) {
            throw new Exception("Payload types 72-76 are reserved for RTCP conflict avoidance.");
        }

        //create registration
        AudioRegistration registration = new AudioRegistration();
        registration.setEncodingName(encodingName);
        registration.setClockRate(clockRate);
        // Channels are not validated.
        registration.setChannels(channels);
        registration.setStaticPayloadType(staticPayloadType);
        registration.setCreateCodecCallback(createCodec);
        registration.setPreferred(isPreferred);

        //register in hash map for easy access, and list for processing in priority order
        synchronized (_registrationsLock) {
            // A registration with the same key is taken out of whichever list holds it, so
            // re-registering can move a codec between preferred and non-preferred.
            Holder<AudioRegistration> registrationRef = new Holder(null);
            if (HashMapExtensions.tryGetValue(_registrationsHash, registration.getKey(), registrationRef)) {
                AudioRegistration registration2 = registrationRef.getValue();
                Log.warnFormat("Overwriting existing audio codec registration ({0}).", new String[] { registration.getKey() });
                _registrationsList.remove(registration2);
                _preferredRegistrationsList.remove(registration2);
            }
            HashMapExtensions.getItem(_registrationsHash).put(registration.getKey(), registration);
            if (registration.getPreferred()) {
                // Added at the end, so later preferred codecs rank after earlier ones.
                _preferredRegistrationsList.add(registration);
            }
            else {
                _registrationsList.add(registration);
            }
        }
    }
    /**
     * Creates a new media stream registry entry.
     * @param encodingName The encoding name.
     * @param clockRate The clock rate.
     * @param channels The channels.
     * @param createCodec A function that creates a codec for this registration.
     */
    public static void registerCodec(String encodingName, int clockRate, int channels, EmptyFunction<AudioCodec> createCodec) throws Exception {
        registerCodec(encodingName, clockRate, channels, createCodec, false);
    }
    /**
     * Creates a new media stream registry entry.
     * @param encodingName The encoding name.
     * @param clockRate The clock rate.
     * @param channels The channels.
     * @param createCodec A function that creates a codec for this registration.
     * @param isPreferred Whether this registration is a preferred choice for negotiation.
     */
    public static void registerCodec(String encodingName, int clockRate, int channels, EmptyFunction<AudioCodec> createCodec, boolean isPreferred) throws Exception {
        // -1 marks the codec as having no static payload type; it passes the range checks above.
        registerCodec(encodingName, clockRate, channels, -1, createCodec, isPreferred);
    }
    /**
     * (Alias of "BypassEncode = value; BypassDecode = value;".) Sets whether
     * codec should be bypassed based on the given media stream type. Call
     * this method to bypass codec for audio and video streams.
     * @param bypassCodec True to bypass codec.
     */
    public void setBypassCodec(boolean bypassCodec) {
        setBypassEncode(bypassCodec);
        setBypassDecode(bypassCodec);
    }
    /**
     * Sets whether the decoding codec should be bypassed. This is useful
     * for the client for testing loop backs and other scenarios.
     * @param bypassDecode True to bypass codec decoding.
     */
    public void setBypassDecode(boolean bypassDecode) {
        _bypassDecode = bypassDecode;
    }
    /**
     * Sets whether the encoding codec should be bypassed. This is useful
     * for the client for testing loop backs and other scenarios.
     * @param bypassEncode True to bypass codec encoding.
     */
    public void setBypassEncode(boolean bypassEncode) {
        _bypassEncode = bypassEncode;
    }
    /**
     * (Alias of "OutgoingDelayPacketMaximum = value;".) Gets or sets the
     * maximum delay in packet simulation.
     * @param value The maximum delay in packet simulation.
     */
    public void setDelayPacketMaximum(int value) {
        setOutgoingDelayPacketMaximum(value);
    }
    /**
     * (Alias of "OutgoingDelayPacketProbability = value;".) Gets or sets
     * the delay packet probability simulation.
     * @param value The delay packet probability simulation.
     */
    public void setDelayPacketProbability(int value) {
        setOutgoingDelayPacketProbability(value);
    }
    /**
     * Set whether packet loss concealment should be disabled.
     * @param disablePLC True if packet loss concealment should be disabled.
     */
    public void setDisablePLC(boolean disablePLC) {
        _disablePLC = disablePLC;
    }
    /**
     * (Alias of "OutgoingDropPacketProbability = value;".) Gets or sets
     * the drop packet probability simulation.
     * @param value The drop packet probability simulation.
     */
    public void setDropPacketProbability(int value) {
        setOutgoingDropPacketProbability(value);
    }
    /**
     * Gets or sets the maximum delay in packet simulation.
     * @param value The maximum delay in packet simulation.
     */
    public void setIncomingDelayPacketMaximum(int value) {
        // Negative values are clamped to 0; there is no upper bound.
        __incomingDelayPacketMaximum = MathAssistant.max(value, 0);
    }
    /**
     * Gets or sets the delay packet probability simulation.
     * @param value The delay packet probability simulation.
     */
    public void setIncomingDelayPacketProbability(int value) {
        // Clamped to 0-100, read as a percentage.
        __incomingDelayPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
    }
    /**
     * Gets or sets the drop packet probability simulation.
     * @param value The drop packet probability simulation.
     */
    public void setIncomingDropPacketProbability(int value) {
        __incomingDropPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
    }
    /**
     * Gets or sets the length of the jitter buffer (in packets).
     * @param value The length of the jitter buffer (in packets).
     */
    public void setJitterBufferLength(int value) {
        __jitterBufferLength = MathAssistant.max(value, 0);
    }
    /**
     * Gets or sets the max length of the jitter buffer (in packets).
     * @param value The max length of the jitter buffer (in packets).
     */
    public void setJitterBufferMaxLength(int value) {
        // Not checked against the jitter buffer length, so the maximum can be set below the
        // length.
        __jitterBufferMaxLength = MathAssistant.max(value, 0);
    }
    /**
     * Gets or sets the maximum delay in packet simulation.
     * @param value The maximum delay in packet simulation.
     */
    public void setOutgoingDelayPacketMaximum(int value) {
        __outgoingDelayPacketMaximum = MathAssistant.max(value, 0);
    }
    /**
     * Gets or sets the delay packet probability simulation.
     * @param value The delay packet probability simulation.
     */
    public void setOutgoingDelayPacketProbability(int value) {
        __outgoingDelayPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
    }
    /**
     * Gets or sets the drop packet probability simulation.
     * @param value The drop packet probability simulation.
     */
    public void setOutgoingDropPacketProbability(int value) {
        __outgoingDropPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
    }
}
