/*
 * Keeps one registry of video codec factories for the whole process and builds RTP video streams
 * that negotiate against it and wire media for each peer link. Static registration methods fill
 * two ordered lists, preferred and ordinary, plus a hash that finds an older entry with the same
 * key; one lock guards all three. The constructor turns the registry into stream formats and hooks
 * link init, up and down events. Link init adds an SDP rewrite and a local render provider. Link
 * up matches the remote formats to registrations and builds the outgoing render provider, the
 * decoders, the capture provider and the remote track. Link down takes them apart again.
 */
package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.ArrayListExtensions;
import fm.EmptyFunction;
import fm.HashMapExtensions;
import fm.Holder;
import fm.IntegerExtensions;
import fm.Log;
import fm.MathAssistant;
import fm.SingleAction;
import fm.SingleFunction;
import fm.StringExtensions;
import fm.icelink.LinkOfferAnswerArgs;
import fm.icelink.SDPAttribute;
import fm.icelink.SDPFormatParametersAttribute;
import fm.icelink.SDPMediaDescription;
import fm.icelink.SDPMessage;
import fm.icelink.SDPRtcpFeedbackAttribute;
import fm.icelink.SDPRtpMapAttribute;
import fm.icelink.StreamFormat;
import fm.icelink.StreamLinkDownArgs;
import fm.icelink.StreamLinkInitArgs;
import fm.icelink.StreamLinkUpArgs;
import fm.icelink.StreamProtocol;
import fm.icelink.StreamType;

import java.util.ArrayList;
import java.util.HashMap;

/** Describes a video stream.*/
public class VideoStream extends BaseWebRTCStream
{
    private static String __jpegEncodingName = "JPEG";

    /** Gets the JPEG encoding name.*/
    public static String getJpegEncodingName()
    {
        return VideoStream.__jpegEncodingName;
    }

    /**
     * Package-private factory called by the callback in registerJpegCodec; each call returns a new
     * codec instance rather than a shared one.
     */
    static VideoCodec createJpegCodec()
    {
        return new JpegCodec();
    }

    /**
     * Name given to the RED registration that the static initializer makes; matching in
     * getRegistrations ignores case.
     */
    private static String __redEncodingName = "red";

    /** Gets the RED encoding name.*/
    public static String getRedEncodingName()
    {
        return VideoStream.__redEncodingName;
    }

    /**
     * Package-private factory called by the RED callback in the static initializer; each call
     * returns a new instance.
     */
    static VideoCodec createRedCodec()
    {
        return new RedCodec();
    }

    /**
     * Name given to the ULPFEC registration that the static initializer makes.
     */
    private static String __ulpFecEncodingName = "ulpfec";

    /** Gets the ULPFEC encoding name.*/
    public static String getUlpFecEncodingName()
    {
        return VideoStream.__ulpFecEncodingName;
    }

    static VideoCodec createUlpFecCodec()
    {
        return new UlpFecCodec();
    }

    /**
     * No registration in this class uses this name; it only exposes the VP8 encoding name string.
     */
    private static String __vp8EncodingName = "VP8";

    /** Gets the VP8 encoding name.*/
    public static String getVp8EncodingName()
    {
        return VideoStream.__vp8EncodingName;
    }

    /**
     * Passed as the static payload type by registerJpegCodec; 26 passes every range check in
     * registerCodec (at most 127 and outside 72-76).
     */
    private static int __jpegPayloadType = 26;

    /** Gets the static payload type for the JPEG codec.*/
    public static int getJpegPayloadType()
    {
        return VideoStream.__jpegPayloadType;
    }

    /**
     * Maps reg.getKey() to its registration so registerCodec can find and replace an earlier entry
     * with the same key; the two lists below hold the order used for lookups.
     */
    private static HashMap<String, VideoRegistration> _registrationsHash = new HashMap<String, VideoRegistration>();

    /**
     * Non-preferred registrations in insertion order; every lookup scans this list after the
     * preferred one.
     */
    private static ArrayList<VideoRegistration> _registrationsList = new ArrayList<VideoRegistration>();

    /**
     * Preferred registrations in insertion order; lookups return these first, so they win when
     * onStreamLinkUp takes index 0.
     */
    private static ArrayList<VideoRegistration> _preferredRegistrationsList = new ArrayList<VideoRegistration>();

    /**
     * Guards the hash and both lists together, so a registration is never seen half-moved between
     * lists.
     */
    private static Object _registrationsLock = new Object();

    /**
     * Registers RED and ULPFEC as non-preferred at a 90000 clock rate with no static payload type
     * (the -1 from the overload). Any failure is only logged, so class loading still succeeds.
     */
    static
    {
        try
        {
            VideoStream.registerCodec(VideoStream.getRedEncodingName(), 90000, new EmptyFunction<VideoCodec>()
            {
                public VideoCodec invoke()
                {
                    // If codec construction throws, the exception is discarded and the callback
                    // returns null instead of a codec.
                    VideoCodec ret = null;
                    try
                    {
                        ret = VideoStream.createRedCodec();
                    }
                    catch (Exception ex)
                    {
                    }
                    return ret;
                }
            }, false);
            VideoStream.registerCodec(VideoStream.getUlpFecEncodingName(), 90000, new EmptyFunction<VideoCodec>()
            {
                public VideoCodec invoke()
                {
                    VideoCodec ret = null;
                    try
                    {
                        ret = VideoStream.createUlpFecCodec();
                    }
                    catch (Exception ex)
                    {
                    }
                    return ret;
                }
            }, false);
        }
        catch (Exception ex)
        {
            Log.fatal("Could not register default video stream formats.", ex);
        }
    }

    /**
     * Returns registrations whose encoding name equals encodingName, ignoring case, with preferred
     * entries first. For example, with VP8 registered both preferred and non-preferred under
     * different keys, asking for "vp8" yields the preferred one at index 0. The result is a new
     * array, so callers can iterate it without holding the lock.
     */
    static VideoRegistration[] getRegistrations(String encodingName)
    {
        ArrayList<VideoRegistration> ret = new ArrayList<VideoRegistration>();
        synchronized (VideoStream._registrationsLock)
        {
            for (VideoRegistration reg : VideoStream._preferredRegistrationsList)
            {
                String regName = StringExtensions.toLower(reg.getEncodingName());
                // Both sides are lowercased each time, so "VP8" and "vp8" match.
                if (regName == null ? regName == StringExtensions.toLower(encodingName) : regName.equals(StringExtensions.toLower(encodingName)))
                {
                    ret.add(reg);
                }
            }
            for (VideoRegistration reg : VideoStream._registrationsList)
            {
                String regName = StringExtensions.toLower(reg.getEncodingName());
                if (regName == null ? regName == StringExtensions.toLower(encodingName) : regName.equals(StringExtensions.toLower(encodingName)))
                {
                    ret.add(reg);
                }
            }
        }
        return ret.toArray(new VideoRegistration[0]);
    }

    /**
     * Same ordering as the filtered overload, preferred then ordinary, without filtering by name.
     */
    static VideoRegistration[] getRegistrations()
    {
        ArrayList<VideoRegistration> ret = new ArrayList<VideoRegistration>();
        synchronized (VideoStream._registrationsLock)
        {
            for (VideoRegistration reg : VideoStream._preferredRegistrationsList)
            {
                ret.add(reg);
            }
            for (VideoRegistration reg : VideoStream._registrationsList)
            {
                ret.add(reg);
            }
        }
        return ret.toArray(new VideoRegistration[0]);
    }

    /**
     * Snapshot of the registry when it is called; a stream built from it keeps these formats even
     * if codecs are registered later.
     */
    private static StreamFormat[] getStreamFormats() throws Exception
    {
        ArrayList<StreamFormat> ret = new ArrayList<StreamFormat>();
        for (VideoRegistration reg : VideoStream.getRegistrations())
        {
            // Copies the static payload type, which is -1 for registrations made without one, into
            // the format.
            ret.add(new StreamFormat(reg.getStaticPayloadType(), reg.getEncodingName(), reg.getClockRate(), reg.getEncodingParameters()));
        }
        return ret.toArray(new StreamFormat[0]);
    }

    /** Registers the specified encoding.
     * @param encodingName The name of encoding.
     * @param clockRate The clock rate.
     * @param staticPayloadType The static payload type.
     * @param createCodec Creates a new encoder/decoder.
     * @throws Exception
     */
    public static void registerCodec(String encodingName, int clockRate, int staticPayloadType, EmptyFunction<VideoCodec> createCodec) throws Exception
    {
        // Uses preferred = false.
        VideoStream.registerCodec(encodingName, clockRate, staticPayloadType, createCodec, false);
    }

    /** Registers the specified encoding.
     * @param encodingName The name of the encoding.
     * @param createCodec Creates a new encoder/decoder.
     * @throws Exception
     */
    public static void registerCodec(String encodingName, EmptyFunction<VideoCodec> createCodec) throws Exception
    {
        // Uses preferred = false and then, through the next overloads, a clock rate of 90000 and
        // no static payload type.
        VideoStream.registerCodec(encodingName, createCodec, false);
    }

    /** Registers the specified encoding.
     * @param encodingName The name of the encoding.
     * @param clockRate The clock rate.
     * @param createCodec Creates a new encoder/decoder.
     * @param preferred Whether to use this codec above others.
     * @throws Exception
     */
    public static void registerCodec(String encodingName, int clockRate, EmptyFunction<VideoCodec> createCodec, boolean preferred) throws Exception
    {
        // -1 marks "no static payload type"; it passes the checks in the full overload because
        // only values above 127 or in 72-76 are rejected.
        VideoStream.registerCodec(encodingName, clockRate, -1, createCodec, preferred);
    }

    /** Registers the specified encoding.
     * @param encodingName The name of the encoding.
     * @param clockRate The clock rate.
     * @param createCodec Creates a new encoder/decoder.
     * @throws Exception
     */
    public static void registerCodec(String encodingName, int clockRate, EmptyFunction<VideoCodec> createCodec) throws Exception
    {
        VideoStream.registerCodec(encodingName, clockRate, createCodec, false);
    }

    /** Registers the specified encoding.
     * @param encodingName The name of the encoding.
     * @param createCodec Creates a new encoder/decoder.
     * @param preferred Whether to use this codec above others.
     * @throws Exception
     */
    public static void registerCodec(String encodingName, EmptyFunction<VideoCodec> createCodec, boolean preferred) throws Exception
    {
        // Video defaults to a 90000 clock rate.
        VideoStream.registerCodec(encodingName, 90000, createCodec, preferred);
    }

    /** Registers the specified encoding.
     * @param encodingName The name of encoding.
     * @param clockRate The clock rate.
     * @param staticPayloadType The static payload type.
     * @param createCodec Creates a new encoder/decoder.
     * @param preferred Whether to use this codec above others.
     * @throws Exception
     */
    public static void registerCodec(String encodingName, int clockRate, int staticPayloadType, EmptyFunction<VideoCodec> createCodec, boolean preferred) throws Exception
    {
        // All validation happens before the lock is taken, so a rejected call leaves the registry
        // untouched.
        if (encodingName == null)
        {
            throw new Exception("Encoding name cannot be null.");
        }
        // A clock rate of zero is accepted; only negative values are rejected.
        if (clockRate < 0)
        {
            throw new Exception("Clock rate cannot be negative.");
        }
        // There is no lower bound, so any negative value (such as -1) is accepted as "none".
        if (staticPayloadType > 127)
        {
            throw new Exception("Static payload types cannot be greater than 127.");
        }
        // Values 72 to 76 are rejected even though they are at most 127; for example, 74 throws
        // here.
        if (staticPayloadType >= 72 && staticPayloadType <= 76)
        {
            throw new Exception("Payload types 72-76 are reserved for RTCP conflict avoidance.");
        }
        VideoRegistration reg = new VideoRegistration();
        reg.setEncodingName(encodingName);
        reg.setClockRate(clockRate);
        reg.setStaticPayloadType(staticPayloadType);
        reg.setCreateCodecCallback(createCodec);
        reg.setPreferred(preferred);
        synchronized (VideoStream._registrationsLock)
        {
            Holder<VideoRegistration> oldRegHolder = new Holder<VideoRegistration>(null);
            // tryGetValue fills oldRegHolder only when the key is already present; otherwise
            // oldReg stays null.
            boolean found = HashMapExtensions.tryGetValue(VideoStream._registrationsHash, reg.getKey(), oldRegHolder);
            VideoRegistration oldReg = oldRegHolder.getValue();
            if (found)
            {
                Log.warnFormat("Overwriting existing video codec registration ({0}).", new String[] { reg.getKey() });
                // The old entry is removed from both lists because it could sit in either one. A
                // re-registration can therefore move a codec between preferred and ordinary.
                VideoStream._registrationsList.remove(oldReg);
                VideoStream._preferredRegistrationsList.remove(oldReg);
            }
            // put replaces the old value under the same key, so the hash never holds two entries
            // for one key.
            HashMapExtensions.getItem(VideoStream._registrationsHash).put(reg.getKey(), reg);
            // New entries go at the end of their list, so among equals the earliest registration
            // stays first in lookups.
            if (reg.getPreferred())
            {
                VideoStream._preferredRegistrationsList.add(reg);
            }
            else
            {
                VideoStream._registrationsList.add(reg);
            }
        }
    }

    /** Registers the Jpeg codec.*/
    public static void registerJpegCodec() throws Exception
    {
        // Unlike the defaults, JPEG is registered as preferred with static payload type 26, so it
        // comes before non-preferred codecs in lookups. It exists only after this method is
        // called.
        VideoStream.registerCodec(VideoStream.getJpegEncodingName(), 90000, VideoStream.getJpegPayloadType(), new EmptyFunction<VideoCodec>()
        {
            public VideoCodec invoke()
            {
                VideoCodec ret = null;
                try
                {
                    ret = VideoStream.createJpegCodec();
                }
                catch (Exception ex)
                {
                }
                return ret;
            }
        }, true);
    }

    /**
     * Copied into each RemoteVideoRenderProvider at link up, so changing it later does not affect
     * links that are already up.
     */
    private int __outgoingDropPacketProbability = 0;

    /** Gets or sets the probability that an outgoing packet will be dropped (0-100). */
    public int getOutgoingDropPacketProbability()
    {
        return __outgoingDropPacketProbability;
    }

    public void setOutgoingDropPacketProbability(int value)
    {
        // Clamps to 0-100: 150 becomes 100 and -5 becomes 0.
        __outgoingDropPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
    }

    /**
     * Copied into each RemoteVideoCaptureProvider at link up.
     */
    private int __incomingDropPacketProbability = 0;

    /** Gets or sets the probability that an incoming packet will be dropped (0-100). */
    public int getIncomingDropPacketProbability()
    {
        return __incomingDropPacketProbability;
    }

    public void setIncomingDropPacketProbability(int value)
    {
        __incomingDropPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
    }

    /**
     * Copied into each RemoteVideoRenderProvider at link up.
     */
    private int __outgoingDelayPacketProbability = 0;

    /** Gets or sets the probability that an outgoing packet will be delayed (0-100).*/
    public int getOutgoingDelayPacketProbability()
    {
        return __outgoingDelayPacketProbability;
    }

    public void setOutgoingDelayPacketProbability(int value)
    {
        __outgoingDelayPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
    }

    /**
     * Copied into each RemoteVideoCaptureProvider at link up.
     */
    private int __incomingDelayPacketProbability = 0;

    /** Gets or sets the probability that an incoming packet will be delayed (0-100).*/
    public int getIncomingDelayPacketProbability()
    {
        return __incomingDelayPacketProbability;
    }

    public void setIncomingDelayPacketProbability(int value)
    {
        __incomingDelayPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
    }

    private int __outgoingDelayPacketMaximum = 0;

    /** Gets or sets the maximum delay in milliseconds for delayed outgoing packets.*/
    public int getOutgoingDelayPacketMaximum()
    {
        return __outgoingDelayPacketMaximum;
    }

    /**
     * Only a floor is applied; there is no upper limit on the delay.
     */
    public void setOutgoingDelayPacketMaximum(int value)
    {
        // NOTE: Ensure the value is not negative
        __outgoingDelayPacketMaximum = MathAssistant.max(value, 0);
    }

    private int __incomingDelayPacketMaximum = 0;

    /** Gets or sets the maximum delay in milliseconds for delayed incoming packets.*/
    public int getIncomingDelayPacketMaximum()
    {
        return __incomingDelayPacketMaximum;
    }

    public void setIncomingDelayPacketMaximum(int value)
    {
        // NOTE: Ensure the value is not negative
        __incomingDelayPacketMaximum = MathAssistant.max(value, 0);
    }

    /** Gets or sets the maximum probability that an outgoing packet will be dropped.*/
    public int getDropPacketProbability()
    {
        // These three pairs are aliases for the outgoing settings; incoming settings can only be
        // set through their own accessors.
        return getOutgoingDropPacketProbability();
    }

    public void setDropPacketProbability(int value)
    {
        setOutgoingDropPacketProbability(value);
    }

    /** Gets or sets the maximum delay in milliseconds for outgoing packets.*/
    public int getDelayPacketMaximum()
    {
        return getOutgoingDelayPacketMaximum();
    }

    public void setDelayPacketMaximum(int value)
    {
        setOutgoingDelayPacketMaximum(value);
    }

    /** Gets or sets the maximum probability that an outgoing packet will be delayed.*/
    public int getDelayPacketProbability()
    {
        return getOutgoingDelayPacketProbability();
    }

    public void setDelayPacketProbability(int value)
    {
        setOutgoingDelayPacketProbability(value);
    }

    private boolean _bypassEncode;

    /** Gets or sets a value indicating whether to bypass encoding (pass frames directly to transport).*/
    public boolean getBypassEncode()
    {
        return _bypassEncode;
    }

    public void setBypassEncode(boolean value)
    {
        _bypassEncode = value;
    }

    private boolean _bypassDecode;

    /** Gets or sets a value indicating whether to bypass decoding (pass frames directly to renderer).*/
    public boolean getBypassDecode()
    {
        return _bypassDecode;
    }

    public void setBypassDecode(boolean value)
    {
        _bypassDecode = value;
    }

    /** Gets or sets a value indicating whether to bypass encoding and decoding (pass frames directly to renderer).*/
    public boolean getBypassCodec()
    {
        // True when either flag is set, so after setBypassEncode(true) alone this getter still
        // returns true.
        return getBypassEncode() || getBypassDecode();
    }

    public void setBypassCodec(boolean value)
    {
        // Sets both flags to the same value, overwriting any separate setting made earlier.
        setBypassEncode(value);
        setBypassDecode(value);
    }

    /**
     * Passed to RemoteVideoCaptureProvider at link up, together with the maximum below.
     */
    private int __jitterBufferLength = 100;

    /** Gets or sets the number of frames to buffer before processing (0+).*/
    public int getJitterBufferLength()
    {
        return __jitterBufferLength;
    }

    public void setJitterBufferLength(int value)
    {
        // Negative values become 0; the setter does not compare this value with the maximum
        // length.
        __jitterBufferLength = MathAssistant.max(value, 0);
    }

    private int __jitterBufferMaxLength = 300;

    /** Gets or sets the maximum number of frames to buffer (0+).*/
    public int getJitterBufferMaxLength()
    {
        return __jitterBufferMaxLength;
    }

    public void setJitterBufferMaxLength(int value)
    {
        __jitterBufferMaxLength = MathAssistant.max(value, 0);
    }

    private boolean _disablePLI;

    /** Gets or sets a value indicating whether to disable picture loss indications (PLI).*/
    public boolean getDisablePLI()
    {
        return _disablePLI;
    }

    public void setDisablePLI(boolean value)
    {
        _disablePLI = value;
    }

    private boolean _disableFEC;

    /** Gets or sets a value indicating whether to disable forward error correction (FEC).*/
    public boolean getDisableFEC()
    {
        return _disableFEC;
    }

    public void setDisableFEC(boolean value)
    {
        _disableFEC = value;
    }

    /**
     * Defaults to 5 percent; the setter clamps to 0-100 in the same way as the probabilities.
     */
    private int __percentLossToTriggerFEC = 5;

    /** Gets or sets the percentage loss over which to trigger the sending of forward error correction (FEC).*/
    public int getPercentLossToTriggerFEC()
    {
        return __percentLossToTriggerFEC;
    }

    public void setPercentLossToTriggerFEC(int value)
    {
        __percentLossToTriggerFEC = MathAssistant.max(MathAssistant.min(value, 100), 0);
    }

    private boolean _burstyFEC;

    /** Gets or sets a value indicating whether to protect burst loss (true) or random loss (false) using forward error correction (FEC).*/
    public boolean getBurstyFEC()
    {
        return _burstyFEC;
    }

    public void setBurstyFEC(boolean value)
    {
        _burstyFEC = value;
    }

    /**
     * Media source for the stream. It supplies the render provider factory at link init and its
     * first video track receives the outgoing render provider at link up.
     */
    private LocalMediaStream _localStream;

    /** Creates a new instance of VideoStream.
     * @param localStream The stream to attach.
     * @param preferred Whether to use video as the primary stream, if present.
     * @throws Exception
     */
    public VideoStream(LocalMediaStream localStream, boolean preferred) throws Exception
    {
        // Formats come from the registry at construction time, so codecs must be registered before
        // the stream is created.
        this(localStream, preferred, VideoStream.getStreamFormats());
    }

    /** Creates a new instance of VideoStream.
     * @param localStream The stream to attach.
     * @param preferred Whether to use video as the primary stream, if present.
     * @param formats A list of stream formats to use during stream negotiation.
     * @throws Exception
     */
    public VideoStream(LocalMediaStream localStream, boolean preferred, StreamFormat[] formats) throws Exception
    {
        // The base constructor runs before the null check, so a null localStream throws only after
        // the base class is set up.
        super(fm.icelink.StreamType.Video, fm.icelink.StreamProtocol.Rtp, formats, preferred);
        if (localStream == null)
        {
            throw new Exception("localStream cannot be null.");
        }
        _localStream = localStream;
        // Sets the base queue limit to 30 packets for video.
        super.setMaxQueuedPackets(30);
        // Each handler discards anything thrown; the on* methods also catch and log their own
        // errors.
        super.addOnLinkInit(new SingleAction<StreamLinkInitArgs>()
        {
            public void invoke(StreamLinkInitArgs args)
            {
                try
                {
                    onStreamLinkInit(args);
                }
                catch (Exception ex)
                {
                }
            }
        });
        super.addOnLinkUp(new SingleAction<StreamLinkUpArgs>()
        {
            public void invoke(StreamLinkUpArgs args)
            {
                try
                {
                    onStreamLinkUp(args);
                }
                catch (Exception ex)
                {
                }
            }
        });
        super.addOnLinkDown(new SingleAction<StreamLinkDownArgs>()
        {
            public void invoke(StreamLinkDownArgs args)
            {
                try
                {
                    onStreamLinkDown(args);
                }
                catch (Exception ex)
                {
                }
            }
        });
    }

    /** Creates a new instance of VideoStream.
     * @param localStream The stream to attach.
     * @throws Exception
     */
    public VideoStream(LocalMediaStream localStream) throws Exception
    {
        // Defaults to making video the preferred stream.
        this(localStream, true);
    }

    /**
     * Rewrites the offer or answer before it is used. For every rtpmap whose name is VP8 or H264
     * (ignoring case), it adds an rtcp-fb "nack pli" line for that payload type. H264 also gets an
     * fmtp line with a fixed parameter set.
     */
    final void onLinkOfferAnswer(LinkOfferAnswerArgs args) throws Exception
    {
        // Parses the SDP text; a parse failure throws, and the handler registered in
        // onStreamLinkInit discards it, leaving the SDP as it was.
        SDPMessage sdp = SDPMessage.parse(args.getOfferAnswer().getSdpMessage());
        for (SDPMediaDescription md : sdp.getMediaDescriptions())
        {
            for (SDPAttribute att : md.getMediaAttributes())
            {
                if (att instanceof SDPRtpMapAttribute)
                {
                    SDPRtpMapAttribute rma = (SDPRtpMapAttribute)att;
                    String vp8Name = StringExtensions.toLower(rma.getEncodingName());
                    if (vp8Name == null ? vp8Name == "vp8" : vp8Name.equals("vp8"))
                    {
                        md.addMediaAttribute(new SDPRtcpFeedbackAttribute(rma.getPayloadType(), "nack", "pli"));
                    }
                    // Same rtpmap name, lowercased again for the H264 check; a name can match at
                    // most one of the two.
                    String h264Name = StringExtensions.toLower(rma.getEncodingName());
                    if (h264Name == null ? h264Name == "h264" : h264Name.equals("h264"))
                    {
                        md.addMediaAttribute(new SDPRtcpFeedbackAttribute(rma.getPayloadType(), "nack", "pli"));
                        // The fmtp is keyed by the rtpmap's payload type; for example, an H264
                        // payload type of 107 gets an fmtp for 107 with the fixed parameter
                        // string.
                        md.addMediaAttribute(new SDPFormatParametersAttribute(IntegerExtensions.toString(Integer.valueOf(rma.getPayloadType())), "profile-level-id=42e01f;level-asymmetry-allowed=1;in-band-parameter-sets=1;packetization-mode=1"));
                    }
                }
            }
        }
        // The changes reach the link only by writing the serialized message back into the offer or
        // answer.
        args.getOfferAnswer().setSdpMessage(sdp.toString());
    }

    /**
     * Runs once per new peer link. It hooks the SDP rewrite and, when possible, stores a local
     * render provider under this link and stream index for onStreamLinkUp to initialize later.
     */
    final void onStreamLinkInit(StreamLinkInitArgs args)
    {
        try
        {
            // Passes a newly created action to removeOnOfferAnswer before adding another newly
            // created one.
            args.getLink().removeOnOfferAnswer(new SingleAction<LinkOfferAnswerArgs>()
            {
                public void invoke(LinkOfferAnswerArgs args)
                {
                    try
                    {
                        onLinkOfferAnswer(args);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            });
            args.getLink().addOnOfferAnswer(new SingleAction<LinkOfferAnswerArgs>()
            {
                public void invoke(LinkOfferAnswerArgs args)
                {
                    try
                    {
                        onLinkOfferAnswer(args);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            });

            // Create local video render provider.
            SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider> createVideoRenderProvider = _localStream.getCreateVideoRenderProvider();
            // A null factory on the local stream is logged as a stopped stream, and no local
            // render provider is stored.
            if (createVideoRenderProvider == null)
            {
                Log.error("Video stream initialized for a new peer link, but local media stream has been stopped!");
            }
            else
            {
                CreateVideoRenderProviderArgs cvrpArgs = new CreateVideoRenderProviderArgs();
                cvrpArgs.setPeerId(args.getPeerId());
                cvrpArgs.setPeerState(args.getPeerState());
                // The factory gets the peer id and state, so it can build a different renderer for
                // each peer.
                VideoRenderProvider localVideoRenderProvider = createVideoRenderProvider.invoke(cvrpArgs);
                if (localVideoRenderProvider == null)
                {
                    Log.warn("Video stream initialized for a new peer link, but no video render provider could be found. Incoming video will be discarded. GetMediaArgs.CreateVideoRenderProvider must be set to render video media (no default exists for this platform).");
                }
                else
                {
                    // Stored per link and stream index; onStreamLinkUp reads it back and
                    // onStreamLinkDown clears it.
                    LinkExtensions.setLocalVideoRenderProvider(args.getLink(), localVideoRenderProvider, args.getStreamIndex());
                }
            }
        }
        catch (Exception ex)
        {
            Log.error("Could not process video stream link init event.", ex);
        }
    }

    @SuppressWarnings("unchecked")
    final void onStreamLinkUp(StreamLinkUpArgs args)
    {
        try
        {
            // Without a negotiated stream, nothing is set up for this link apart from the error
            // log.
            if (args.getNegotiatedStream() == null)
            {
                Log.error("Could not find negotiated video stream. Perhaps the peer did not include a video stream in their offer/answer.");
            }
            else
            {
                // Get the remote stream formats that correspond to registered codecs.
                ArrayList<StreamFormat> negotiatedFormats = new ArrayList<StreamFormat>();
                ArrayList<VideoRegistration> registrations = new ArrayList<VideoRegistration>();
                // Pairs each remote format with each matching registration. Within one format,
                // preferred registrations come first, but the remote format order decides which
                // pair ends up first overall.
                for (StreamFormat rsf : args.getNegotiatedStream().getFormats())
                {
                    for (VideoRegistration reg : VideoStream.getRegistrations(rsf.getEncodingName()))
                    {
                        String encodingParameters = reg.getEncodingParameters();
                        // A pair matches only if the clock rate and the encoding parameters are
                        // both equal, where two nulls count as equal. For example, remote
                        // VP8/90000 with no parameters matches a VP8 registration at 90000 with
                        // null parameters, but not one at 48000.
                        if (reg.getClockRate() == rsf.getClockRate() && (encodingParameters == null ? encodingParameters == rsf.getEncodingParameters() : encodingParameters.equals(rsf.getEncodingParameters())))
                        {
                            // The two lists grow together, so index i in negotiatedFormats always
                            // belongs to index i in registrations; the decoder loop relies on
                            // this.
                            negotiatedFormats.add(rsf);
                            registrations.add(reg);
                        }
                    }
                }
                // With no matching pair, nothing is built and nothing is logged.
                if (ArrayListExtensions.getCount(registrations) > 0)
                {
                    // The first pair becomes the primary format and registration: lsf goes to the
                    // outgoing render provider, and vr's clock rate is used to initialize both
                    // renderers.
                    StreamFormat lsf = ArrayListExtensions.getItem(negotiatedFormats).get(0);
                    VideoRegistration vr = ArrayListExtensions.getItem(registrations).get(0);

                    // The same remote stream object receives the new remote track at the end of
                    // this method.
                    MediaStream columnsMediaStream = LinkExtensions.getInsertRemoteStream(args.getLink());
                    // Create remote video render provider and initialize.
                    RemoteVideoRenderProvider remoteVideoRenderProvider = null;
                    // The outgoing path is built only when the local stream has at least one video
                    // track; otherwise remoteVideoRenderProvider stays null and is passed as null
                    // to the capture provider.
                    if (ArrayExtensions.getLength(_localStream.getVideoTracks()) > 0)
                    {
                        // Gets every negotiated format as well as the primary one, along with the
                        // current FEC switches.
                        remoteVideoRenderProvider = new RemoteVideoRenderProvider(args.getConference(), args.getLink(), this, lsf, negotiatedFormats.toArray(new StreamFormat[0]), vr, getDisableFEC(), getBurstyFEC());
                        // The outgoing impairment settings are copied here, at link up, and not
                        // read again.
                        remoteVideoRenderProvider.setDropPacketProbability(getOutgoingDropPacketProbability());
                        remoteVideoRenderProvider.setDelayPacketProbability(getOutgoingDelayPacketProbability());
                        remoteVideoRenderProvider.setDelayPacketMaximum(getOutgoingDelayPacketMaximum());
                        remoteVideoRenderProvider.setBypassEncode(getBypassEncode());
                        remoteVideoRenderProvider.setPercentLossToTriggerFEC(getPercentLossToTriggerFEC());
                        // Stored before initialization, so onStreamLinkDown can find and detach it
                        // even if initialization fails.
                        LinkExtensions.setRemoteVideoRenderProvider(args.getLink(), remoteVideoRenderProvider, args.getStreamIndex());
                        try
                        {
                            VideoRenderInitializeArgs rvrpiArgs = new VideoRenderInitializeArgs();
                            rvrpiArgs.setLocalStream(_localStream);
                            rvrpiArgs.setRemoteStream(columnsMediaStream);
                            rvrpiArgs.setClockRate(vr.getClockRate());
                            // A failure here is only logged; the provider is still attached to the
                            // local track below.
                            remoteVideoRenderProvider.initializeInternal(rvrpiArgs);
                        }
                        catch (Exception ex)
                        {
                            Log.error("Could not initialize remote video render provider.", ex);
                        }
                        // Attaches to the first local video track only, so that track's frames
                        // reach this link's outgoing provider.
                        _localStream.getVideoTracks()[0].addVideoRender(remoteVideoRenderProvider);
                    }

                    // Create codec instance(s).
                    ArrayList<VideoCodec> codecs = new ArrayList<VideoCodec>();
                    // Builds one decoder per matched pair; a pair that fails is logged and
                    // skipped, so the codecs array can be shorter than registrations.
                    for (int i = 0; i < ArrayListExtensions.getCount(registrations); i++)
                    {
                        Log.infoFormat("Creating video decoder: {0}", new String[] { ArrayListExtensions.getItem(registrations).get(i).getKey() });
                        try
                        {
                            VideoCodec decoder = ArrayListExtensions.getItem(registrations).get(i).createCodec(CodecUsage.Decoder, args.getConference(), args.getLink(), args.getLink().getPeerId(), args.getLink().getPeerState());
                            // Uses the remote payload type from the format at the same index, not
                            // the registration's static payload type.
                            decoder.setPayloadType(ArrayListExtensions.getItem(negotiatedFormats).get(i).getPayloadType());
                            codecs.add(decoder);
                        }
                        catch (Exception ex)
                        {
                            Log.error(StringExtensions.format("Could not create video decoder: {0}", ArrayListExtensions.getItem(registrations).get(i).getKey()), ex);
                        }
                    }

                    // Create remote video capture provider and initialize.
                    RemoteVideoCaptureProvider remoteVideoCaptureProvider = new RemoteVideoCaptureProvider(args.getLink(), args.getNegotiatedStream(), this, args.getStreamIndex(),
                        codecs.toArray(new VideoCodec[0]), remoteVideoRenderProvider, getJitterBufferLength(), getJitterBufferMaxLength());
                    // The incoming impairment settings, the PLI switch and the decode bypass are
                    // copied here once.
                    remoteVideoCaptureProvider.setDropPacketProbability(getIncomingDropPacketProbability());
                    remoteVideoCaptureProvider.setDelayPacketProbability(getIncomingDelayPacketProbability());
                    remoteVideoCaptureProvider.setDelayPacketMaximum(getIncomingDelayPacketMaximum());
                    remoteVideoCaptureProvider.setDisablePLI(getDisablePLI());
                    remoteVideoCaptureProvider.setBypassDecode(getBypassDecode());
                    try
                    {
                        // A start failure is logged, and the track is still created and added
                        // below.
                        remoteVideoCaptureProvider.startInternal();
                    }
                    catch (Exception ex)
                    {
                        Log.error("Could not start remote video capture provider.", ex);
                    }

                    // Create local video render provider and initialize.
                    VideoRenderProvider columnsLocalVideoRenderProvider = LinkExtensions.getLocalVideoRenderProvider(args.getLink(), args.getStreamIndex());
                    // Non-null only if onStreamLinkInit stored a provider for this link and stream
                    // index.
                    if (columnsLocalVideoRenderProvider != null)
                    {
                        try
                        {
                            VideoRenderInitializeArgs rvrpiArgs = new VideoRenderInitializeArgs();
                            rvrpiArgs.setLocalStream(_localStream);
                            rvrpiArgs.setRemoteStream(columnsMediaStream);
                            rvrpiArgs.setClockRate(vr.getClockRate());
                            columnsLocalVideoRenderProvider.initializeInternal(rvrpiArgs);
                        }
                        catch (Exception ex)
                        {
                            Log.error("Could not initialize local video render provider.", ex);
                        }
                    }

                    // Create remote video track.
                    MediaStreamTrack remoteVideoTrack = MediaStreamTrack.fromVideoCapture(remoteVideoCaptureProvider, false);
                    // The local renderer is attached to the remote track, so frames from the
                    // capture provider reach it.
                    if (columnsLocalVideoRenderProvider != null)
                    {
                        remoteVideoTrack.addVideoRender(columnsLocalVideoRenderProvider);
                    }
                    // The remote track is added last, after the capture provider has been started
                    // and the renderer attached.
                    columnsMediaStream.addVideoTrack(remoteVideoTrack);
                }
            }
        }
        catch (Exception ex)
        {
            Log.error("Could not process video stream link up event.", ex);
        }
    }

    /**
     * Undoes onStreamLinkUp and onStreamLinkInit for this link: ends the remote stream, detaches
     * the outgoing render provider and clears both stored providers.
     */
    final void onStreamLinkDown(StreamLinkDownArgs args)
    {
        try
        {
            // The getter also deletes the stream from the link, so it is ended at most once.
            MediaStream columnsMediaStream = LinkExtensions.getDeleteRemoteStream(args.getLink());
            if (columnsMediaStream != null)
            {
                columnsMediaStream.end();
            }
            // Mirrors link up, which attached the outgoing provider to the first local video
            // track.
            if (ArrayExtensions.getLength(_localStream.getVideoTracks()) > 0)
            {
                MediaStreamTrack columnsMediaTrack = _localStream.getVideoTracks()[0];
                // Null when link up never built one, for example when the local stream had no
                // video track; in that case nothing is removed.
                RemoteVideoRenderProvider columnsRemoteRenderProvider = LinkExtensions.getRemoteVideoRenderProvider(args.getLink(), args.getStreamIndex());
                if (columnsRemoteRenderProvider != null)
                {
                    columnsMediaTrack.removeVideoRender(columnsRemoteRenderProvider);
                    LinkExtensions.unsetRemoteVideoRenderProvider(args.getLink(), args.getStreamIndex());
                }
            }
            // Runs whether or not the local stream has video tracks, so the entry stored at link
            // init is always cleared.
            LinkExtensions.unsetLocalVideoRenderProvider(args.getLink(), args.getStreamIndex());
        }
        catch (Exception ex)
        {
            Log.error("Could not process video stream link down event.", ex);
        }
    }
}
