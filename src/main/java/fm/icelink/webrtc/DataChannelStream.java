/*
 * Adds an application-type RTP stream that carries data channels over the google-data format, and
 * keeps a process-wide registry of data-channel codecs. Codecs go into a key map plus two lists,
 * preferred and ordinary, all guarded by one lock, and each new stream copies the registry into
 * its stream formats. For each link, the init handler hooks offer/answer events so every channel's
 * SSRC attributes are written into the application media section. On link up, negotiated formats
 * are matched to registrations, the remote SDP is read to map remote SSRCs to local ones, and a
 * render provider plus a capture provider with decoders are built and started. Incoming frames are
 * routed through that SSRC map to the matching channel, and link down clears the per-link state.
 */
package fm.icelink.webrtc;

import fm.ArrayListExtensions;
import fm.DoubleAction;
import fm.EmptyFunction;
import fm.Global;
import fm.HashMapExtensions;
import fm.Holder;
import fm.Log;
import fm.LongExtensions;
import fm.LongHolder;
import fm.ParseAssistant;
import fm.SingleAction;
import fm.StringExtensions;
import fm.icelink.LinkOfferAnswerArgs;
import fm.icelink.SDPAttribute;
import fm.icelink.SDPMediaDescription;
import fm.icelink.SDPMediaType;
import fm.icelink.SDPMessage;
import fm.icelink.SDPRtpMapAttribute;
import fm.icelink.SDPSsrcAttribute;
import fm.icelink.StreamFormat;
import fm.icelink.StreamLinkDownArgs;
import fm.icelink.StreamLinkInitArgs;
import fm.icelink.StreamLinkUpArgs;
import fm.icelink.StreamProtocol;
import fm.icelink.StreamType;

import java.util.ArrayList;
import java.util.HashMap;

public class DataChannelStream extends BaseWebRTCStream
{
    /**
     * Channels carried by this stream; each one's SSRC and label are written into the SDP and used
     * to route received frames.
     */
    private DataChannelInfo[] _channelInfos;
    /**
     * Matched ignoring case against rtpmap encoding names when locating the data media section.
     */
    private static String __googleDataEncodingName = "google-data";
    /**
     * Registrations indexed by getKey(); a newer registration with the same key replaces the older
     * one in whichever list held it.
     */
    private static HashMap<String, DataChannelRegistration> _registrationsHash = new HashMap<String, DataChannelRegistration>();
    /**
     * Non-preferred registrations, returned after the preferred ones in every lookup.
     */
    private static ArrayList<DataChannelRegistration> _registrationsList = new ArrayList<DataChannelRegistration>();
    /**
     * Preferred registrations, returned ahead of ordinary ones, so they come first both in stream
     * formats and in negotiation matches.
     */
    private static ArrayList<DataChannelRegistration> _preferredRegistrationsList = new ArrayList<DataChannelRegistration>();
    /**
     * Guards the map and both lists; every read and write of them happens inside this lock.
     */
    private static Object _registrationsLock = new Object();

    /**
     * Runs once on class load, before any stream is built, so the default format is in the copy
     * taken by the first constructor. Through the overload chain it is registered with clock rate
     * 90000, static payload type -1 and not preferred.
     */
    static
    {
        // Register default data stream formats.
        try
        {
            DataChannelStream.registerCodec(DataChannelStream.getGoogleDataEncodingName(), 90000, new EmptyFunction<DataChannelCodec>()
            {
                public DataChannelCodec invoke()
                {
                    DataChannelCodec dataChannelCodec_result = null;

                    // A failing factory yields null instead of passing the exception to the caller
                    // of the callback.
                    try { dataChannelCodec_result = DataChannelStream.createGoogleDataCodec(); } catch (Exception __ex) { }

                    return dataChannelCodec_result;
                }
            }, false);
        }
        catch (Exception ex)
        {
            Log.fatal("Could not register default data stream formats.", ex);
        }
    }

    static DataChannelCodec createGoogleDataCodec()
    {
        return new GoogleDataCodec();
    }

    /**
     * Create a new data-channel stream.
     * @param channelInfo The data-channel stream's data-channels.
     * @throws Exception Throws an exception indicating data channel infos cannot be null
     */
    public DataChannelStream(DataChannelInfo[] channelInfo) throws Exception
    {
        // Capture is enabled by default.
        this(channelInfo, true);
    }

    /**
     * Create a new data-channel stream.
     * @param channelInfo The data-channel stream's data-channel.
     * @throws Exception Throws an exception indicating data channel infos cannot be null
     */
    public DataChannelStream(DataChannelInfo channelInfo, boolean captureEnabled) throws Exception
    {
        this(new DataChannelInfo[] { channelInfo }, captureEnabled);
    }

    /**
     * Create a new data-channel stream.
     * @param channelInfo The data-channel stream's data-channel.
     * @throws Exception Throws an exception indicating data channel infos cannot be null
     */
    public DataChannelStream(DataChannelInfo channelInfo) throws Exception
    {
        this(new DataChannelInfo[] { channelInfo });
    }

    /**
     * Create a new data-channel stream.
     * @param channelInfos The data-channel stream's data-channels.
     * @throws Exception Throws an exception indicating data channel infos cannot be null
     */
    public DataChannelStream(DataChannelInfo[] channelInfos, boolean captureEnabled) throws Exception
    {
        // The stream formats are copied from the registry at this point, so a codec registered
        // later does not appear in this stream. The superclass receives them before the null check
        // below runs.
        super(StreamType.Application, StreamProtocol.Rtp, getStreamFormats(), captureEnabled);

        if (channelInfos == null)
        {
            throw new Exception("Data channel descriptions cannot be null.");
        }

        setChannelInfos(channelInfos);

        // Exceptions from the handlers are dropped here; each handler catches and logs its own
        // failures.
        super.addOnLinkInit(new SingleAction<StreamLinkInitArgs>() {
            public void invoke(StreamLinkInitArgs e)
            {
                try { onStreamLinkInit(e); } catch (Exception __ex) { }
            }
        });
        super.addOnLinkUp(new SingleAction<StreamLinkUpArgs>() {
            public void invoke(StreamLinkUpArgs e)
            {
                try { onStreamLinkUp(e); } catch (Exception __ex) { }
            }
        });
        super.addOnLinkDown(new SingleAction<StreamLinkDownArgs>() {
            public void invoke(StreamLinkDownArgs e)
            {
                try { onStreamLinkDown(e); } catch (Exception __ex) { }
            }
        });
    }

    /**
     * Get the data-channels associated with this data-channel stream.
     * @return The data-channels associated with this data-channel stream.
     */
    public DataChannelInfo[] getChannelInfos()
    {
        return _channelInfos;
    }

    /**
     * Returns the first application media section whose rtpmap lists the google-data encoding,
     * compared ignoring case, or null when none does. The local offer/answer and the remote one
     * are both searched with it.
     */
    private SDPMediaDescription getDataChannelMediaDescription(SDPMessage sdpMessage)
    {
        for (SDPMediaDescription mediaDescription : sdpMessage.getMediaDescriptions())
        {
            String mediaType = mediaDescription.getMedia().getMediaType();
            if (mediaDescription.getMedia() != null && (mediaType == null ? SDPMediaType.getApplication() == null : mediaType.equals(SDPMediaType.getApplication())))
            {
                for (SDPAttribute attr : mediaDescription.getMediaAttributes())
                {
                    SDPRtpMapAttribute rtpMap = Global.tryCast(attr, SDPRtpMapAttribute.class);

                    if (rtpMap != null)
                    {
                        String encodingName = StringExtensions.toLower(rtpMap.getEncodingName());
                        String googleDataEncodingName = StringExtensions.toLower(getGoogleDataEncodingName());
                        if (encodingName == null ? googleDataEncodingName == null : encodingName.equals(googleDataEncodingName))
                        { return mediaDescription; }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Get the encoding name of Google's data format.
     * @return The encoding name of Google's data format.
     */
    public static String getGoogleDataEncodingName()
    {
        return __googleDataEncodingName;
    }

    /**
     * Collects, under the lock, the registrations whose encoding name equals the argument ignoring
     * case, with preferred ones first. The result is a fresh array, so callers can iterate it
     * without holding the lock. For example, if 'Google-Data' is registered both preferred and
     * not, a lookup for 'google-data' returns both, the preferred one first.
     */
    static DataChannelRegistration[] getRegistrations(String encodingName)
    {
        ArrayList<DataChannelRegistration> regs = new ArrayList<DataChannelRegistration>();

        synchronized (_registrationsLock)
        {
            for (DataChannelRegistration reg : _preferredRegistrationsList)
            {
                String regEncodingName = StringExtensions.toLower(reg.getEncodingName());
                if (regEncodingName == null ? StringExtensions.toLower(encodingName) == null : regEncodingName.equals(StringExtensions.toLower(encodingName)))
                {
                    regs.add(reg);
                }
            }

            for (DataChannelRegistration reg : _registrationsList)
            {
                String regEncodingName = StringExtensions.toLower(reg.getEncodingName());
                if (regEncodingName == null ? StringExtensions.toLower(encodingName) == null : regEncodingName.equals(StringExtensions.toLower(encodingName)))
                {
                    regs.add(reg);
                }
            }
        }

        return regs.toArray(new DataChannelRegistration[0]);
    }

    /**
     * Copies every registration: preferred first, then ordinary, each list in insertion order.
     */
    static DataChannelRegistration[] getRegistrations()
    {
        ArrayList<DataChannelRegistration> regs = new ArrayList<DataChannelRegistration>();

        synchronized (_registrationsLock)
        {
            for (DataChannelRegistration reg : _preferredRegistrationsList)
            {
                regs.add(reg);
            }

            for (DataChannelRegistration reg : _registrationsList)
            {
                regs.add(reg);
            }
        }

        return regs.toArray(new DataChannelRegistration[0]);
    }

    /**
     * Builds one stream format per registration, in the same order, from its static payload type,
     * name, clock rate and encoding parameters. An empty registry gives an empty array.
     */
    private static StreamFormat[] getStreamFormats() throws Exception
    {
        ArrayList<StreamFormat> streamFormats = new ArrayList<StreamFormat>();

        for (DataChannelRegistration streamFormatRegistration : getRegistrations())
        {
            streamFormats.add(new StreamFormat(
                streamFormatRegistration.getStaticPayloadType(),
                streamFormatRegistration.getEncodingName(),
                streamFormatRegistration.getClockRate(),
                streamFormatRegistration.getEncodingParameters()));
        }

        return streamFormats.toArray(new StreamFormat[0]);
    }

    /**
     * Rewrites the outgoing SDP in place. If it has a data media section, four ssrc attributes
     * keyed by the channel's SSRC are appended for each channel. For a channel labelled chat with
     * SSRC 5678 they are cname, msid 'chat chat', mslabel 'chat' and label 'chat';
     * tryGetSynchronizationSourceForLabel can read any of the last three back to the label. The
     * message is serialized back even when no section matched.
     */
    final void onLinkOfferAnswer(LinkOfferAnswerArgs args)
    {
        try
        {
            SDPMessage sdpMessage = SDPMessage.parse(args.getOfferAnswer().getSdpMessage());

            SDPMediaDescription dataChannelMediaDescription = getDataChannelMediaDescription(sdpMessage);

            if (dataChannelMediaDescription != null)
            {
                for (DataChannelInfo dataChannelInfo : getChannelInfos())
                {
                    dataChannelMediaDescription.addMediaAttribute(new SDPSsrcAttribute(dataChannelInfo.getSynchronizationSource(), "cname", dataChannelInfo.getCname()));
                    dataChannelMediaDescription.addMediaAttribute(new SDPSsrcAttribute(dataChannelInfo.getSynchronizationSource(), "msid", StringExtensions.format("{0} {0}", dataChannelInfo.getLabel())));
                    dataChannelMediaDescription.addMediaAttribute(new SDPSsrcAttribute(dataChannelInfo.getSynchronizationSource(), "mslabel", dataChannelInfo.getLabel()));
                    dataChannelMediaDescription.addMediaAttribute(new SDPSsrcAttribute(dataChannelInfo.getSynchronizationSource(), "label", dataChannelInfo.getLabel()));
                }
            }

            args.getOfferAnswer().setSdpMessage(sdpMessage.toString());
        }
        catch (Exception ex)
        {
            Log.error("Could not process data-channel stream link offer/answer event.", ex);
        }
    }

    /**
     * Clears the three per-link values that onStreamLinkUp sets.
     */
    final void onStreamLinkDown(StreamLinkDownArgs args)
    {
        try
        {
            LinkExtensions.unsetRemoteDataChannelRenderProvider(args.getLink());
            LinkExtensions.unsetRemoteDataChannelCaptureProvider(args.getLink());
            LinkExtensions.unsetDataChannelSsrcMap(args.getLink());
        }
        catch (Exception ex)
        {
            Log.error("Could not process data-channel stream link down event.", ex);
        }
    }

    /**
     * Attaches a handler to the link so that onLinkOfferAnswer receives the link's offer/answer
     * events.
     */
    final void onStreamLinkInit(StreamLinkInitArgs args)
    {
        try
        {
            args.getLink().removeOnOfferAnswer(new SingleAction<LinkOfferAnswerArgs>() {
                public void invoke(LinkOfferAnswerArgs e)
                {
                    try { onLinkOfferAnswer(e); } catch (Exception __ex) { }
                }
            });
            args.getLink().addOnOfferAnswer(new SingleAction<LinkOfferAnswerArgs>() {
                public void invoke(LinkOfferAnswerArgs e)
                {
                    try { onLinkOfferAnswer(e); } catch (Exception __ex) { }
                }
            });
        }
        catch (Exception ex)
        {
            Log.error("Could not process data-channel stream link init event.", ex);
        }
    }

    /**
     * Does all per-link setup once negotiation completes: format matching, then the SSRC map, then
     * the providers. An exception outside the inner try blocks is logged and ends setup at that
     * point.
     */
    final void onStreamLinkUp(StreamLinkUpArgs args)
    {
        try
        {
            if (args.getNegotiatedStream() == null)
            {
                Log.error("Could not find negotiated data-channel stream. Perhaps the peer did not include a data-channel stream in their offer/answer.");
            }
            else
            {
                 // Find negotiated stream formats and data channel registrations.
                ArrayList<StreamFormat> streamFormats = new ArrayList<StreamFormat>();
                ArrayList<DataChannelRegistration> streamFormatRegistrations = new ArrayList<DataChannelRegistration>();
                // A format is kept once for each registration that matches it on name (via
                // getRegistrations), exact clock rate and equal encoding parameters. The two lists
                // therefore grow in lock step, and index i in one pairs with index i in the other;
                // a format that matches two registrations appears twice.
                for (StreamFormat format : args.getNegotiatedStream().getFormats())
                {

                    for (DataChannelRegistration streamFormatRegistration : getRegistrations(format.getEncodingName()))
                    {
                        String encodingParams = streamFormatRegistration.getEncodingParameters();
                        if (streamFormatRegistration.getClockRate() == format.getClockRate() && (encodingParams == null ? format.getEncodingParameters() == null : encodingParams.equals(format.getEncodingParameters())))
                        {
                            streamFormats.add(format);
                            streamFormatRegistrations.add(streamFormatRegistration);
                        }
                    }
                }

                // Create remote SSRC map.
                SDPMessage remoteOffer = SDPMessage.parse(args.getLink().getRemoteOfferAnswer().getSdpMessage());
                // Maps each remote SSRC, as a decimal string, to the local SSRC of the channel
                // with the same label. For example, a remote 'ssrc:1234 label:chat' and a local
                // chat channel with SSRC 5678 give '1234' -> '5678'. Channels with no matching
                // label are only logged and left out of the map.
                HashMap<String, String> ssrcMap = new HashMap<String, String>();
                SDPMediaDescription dataChannelMediaDescription = getDataChannelMediaDescription(remoteOffer);
                if (dataChannelMediaDescription != null)
                {
                    for (DataChannelInfo dataChannelInfo : getChannelInfos())
                    {
                        LongHolder remoteSsrcHolder = new LongHolder(0L);
                        boolean gotRemoteSsrc = tryGetSynchronizationSourceForLabel(dataChannelInfo.getLabel(), dataChannelMediaDescription, remoteSsrcHolder);
                        long remoteSsrc = remoteSsrcHolder.getValue();
                        if (gotRemoteSsrc)
                        {
                            HashMapExtensions.getItem(ssrcMap).put(LongExtensions.toString(remoteSsrc), LongExtensions.toString(dataChannelInfo.getSynchronizationSource()));
                        }
                        else
                        {
                            Log.warnFormat("Could not retrieve SSRC for data-channel '{0}' from media description:{1}{2}", new String[] { dataChannelInfo.getLabel(), "\n", dataChannelMediaDescription.toString() });
                        }
                    }
                }
                // The map is stored even when it is empty or when the remote SDP had no data
                // section; frame routing reads it back from the link.
                LinkExtensions.setDataChannelSsrcMap(args.getLink(), ssrcMap);

                // Create remote data-channel render provider.
                if (ArrayListExtensions.getCount(streamFormatRegistrations) > 0)
                {
                    // Create provider.
                    StreamFormat provider_StreamFormat = ArrayListExtensions.getItem(streamFormats).get(0);
                    // The render provider uses the first matched pair: the earliest negotiated
                    // format that matched, with its first matching registration, which is a
                    // preferred one when one exists. Nothing in this block runs when no format
                    // matched.
                    DataChannelRegistration provider_Registration = ArrayListExtensions.getItem(streamFormatRegistrations).get(0);
                    RemoteDataChannelRenderProvider provider = new RemoteDataChannelRenderProvider(args.getConference(), args.getLink(), this, provider_StreamFormat, provider_Registration);

                    // Set on link.
                    LinkExtensions.setRemoteDataChannelRenderProvider(args.getLink(), provider);

                    // Initailize provider.
                    try
                    {
                        // A failed initialization is logged and setup continues, so the decoders
                        // and the capture provider are still created.
                        provider.initializeInternal(new DataChannelRenderInitializeArgs());
                    }
                    catch (Exception initEx)
                    {
                        Log.error("Could not initialize remote data render provider.", initEx);
                    }

                    // Create codecs.
                    ArrayList<DataChannelCodec> codecList = new ArrayList<DataChannelCodec>();
                    // Builds one decoder per matched pair and gives it the payload type of its
                    // paired negotiated format. A registration whose codec creation throws is
                    // logged and skipped, so codecList can be shorter than the pair lists.
                    for (int i = 0; i < ArrayListExtensions.getCount(streamFormatRegistrations); i++)
                    {
                        // Create codec.
                        Log.infoFormat("Creating data-channel decoder: {0}", new String[] { ArrayListExtensions.getItem(streamFormatRegistrations).get(i).getKey() });

                        try
                        {
                            DataChannelCodec codec = ArrayListExtensions.getItem(streamFormatRegistrations).get(i).createCodec(
                                CodecUsage.Decoder,
                                args.getConference(),
                                args.getLink(),
                                args.getLink().getPeerId(),
                                args.getLink().getPeerState());
                            codec.setPayloadType(ArrayListExtensions.getItem(streamFormats).get(i).getPayloadType());
                            codecList.add(codec);
                        }
                        catch (Exception ex)
                        {
                            Log.error(StringExtensions.format("Could not create data-channel decoder: {0}", ArrayListExtensions.getItem(streamFormatRegistrations).get(i).getKey()), ex);
                        }
                    }

                    // Create remote data capture provider.
                    RemoteDataChannelCaptureProvider remoteDataCaptureProvider = new RemoteDataChannelCaptureProvider(args.getLink(), args.getStreamIndex(), codecList.toArray(new DataChannelCodec[0]), provider);
                    LinkExtensions.setRemoteDataChannelCaptureProvider(args.getLink(), remoteDataCaptureProvider);
                    // Each frame the capture provider raises is routed to a channel by
                    // remoteDataCapture_OnFrame.
                    remoteDataCaptureProvider.addOnFrame(new DoubleAction<DataChannelCaptureProvider, DataChannelBuffer>() {
                        public void invoke(DataChannelCaptureProvider provider, DataChannelBuffer e)
                        {
                            try { remoteDataCapture_OnFrame(provider, e); } catch (Exception __ex) { }
                        }
                    });
                    try
                    {
                        // Started last, after the SSRC map, the render provider and the frame
                        // handler are in place, so no frame is raised before the handler is
                        // attached.
                        remoteDataCaptureProvider.startInternal();
                    }
                    catch (Exception ex)
                    {
                        Log.error("Could not start remote data capture provider.", ex);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Log.error("Could not process data-channel stream link up event.", ex);
        }
    }

    /**
     * Register a data channel codec for use in all subsequently created data-channel streams.
     * @param encodingName Encoding name.
     * @param createCodecCallback Callback to create codec.
     * @throws Exception Throws an exception indicating encoding name cannot be null
     */
    public static void registerCodec(String encodingName, EmptyFunction<DataChannelCodec> createCodecCallback) throws Exception
    {
        registerCodec(encodingName, createCodecCallback, false);
    }

    /**
     * Register a data channel codec for use in all subsequently created data-channel streams.
     * @param encodingName Encoding name.
     * @param createCodecCallback Callback to create codec.
     * @param preferred Whether the codec is preferred.
     * @throws Exception Throws an exception indicating encoding name cannot be null
     */
    public static void registerCodec(String encodingName, EmptyFunction<DataChannelCodec> createCodecCallback, boolean preferred) throws Exception
    {
        registerCodec(encodingName, 90000, createCodecCallback, preferred);
    }

    /**
     * Register a data channel codec for use in all subsequently created data-channel streams.
     * @param encodingName Encoding name.
     * @param clockRate Clock rate.
     * @param staticPayloadType Static payload type. Set to -1 if codec will not use a static payload type.
     * @param createCodecCallback Callback to create codec.
     * @throws Exception Throws an exception indicating encoding name cannot be null
     */
    public static void registerCodec(String encodingName, int clockRate, int staticPayloadType, EmptyFunction<DataChannelCodec> createCodecCallback) throws Exception
    {
        registerCodec(encodingName, clockRate, staticPayloadType, createCodecCallback, false);
    }

    /**
     * Register a data channel codec for use in all subsequently created data-channel streams.
     * @param encodingName Encoding name.
     * @param clockRate Clock rate.
     * @param staticPayloadType Static payload type. Set to -1 if codec will not use a static payload type.
     * @param createCodecCallback Callback to create codec.
     * @param preferred Whether the codec is preferred.
     * @throws Exception Throws an exception indicating encoding name cannot be null
     */
    public static void registerCodec(String encodingName, int clockRate, int staticPayloadType, EmptyFunction<DataChannelCodec> createCodecCallback, boolean preferred) throws Exception
    {
        // Checks run in this order, so a null name is reported before a bad clock rate or payload
        // type. A clock rate of 0 and a static payload type of -1 (none, per the parameter docs)
        // pass, while 72 to 76 and anything above 127 are refused.
        if (encodingName == null)
        {
            throw new Exception("Encoding name cannot be null.");
        }
        else if (clockRate < 0)
        {
            throw new Exception("Clock rate cannot be negative.");
        }
        else if (staticPayloadType > 127)
        {
            throw new Exception("Static payload types cannot be greater than 127.");
        }
        else if (staticPayloadType >= 72 && staticPayloadType <= 76)
        {
            throw new Exception("Payload types 72-76 are reserved for RTCP conflict avoidance.");
        }

        DataChannelRegistration registration = new DataChannelRegistration();
        registration.setEncodingName(encodingName);
        registration.setClockRate(clockRate);
        registration.setStaticPayloadType(staticPayloadType);
        registration.setCreateCodecCallback(createCodecCallback);
        registration.setPreferred(preferred);

        synchronized (_registrationsLock)
        {
            DataChannelRegistration existing;
            Holder<DataChannelRegistration> dataChannelRegistrationHolder = new Holder<DataChannelRegistration>(null);
            // An existing registration with the same key is removed from both lists, because its
            // preferred flag may differ from the new one. The map entry is then replaced, and the
            // new registration is appended to the list that matches its own flag, so it moves to
            // the end of that list.
            if (HashMapExtensions.tryGetValue(_registrationsHash, registration.getKey(), dataChannelRegistrationHolder))
            {existing = dataChannelRegistrationHolder.getValue();
                Log.warnFormat("Overwriting existing data channel codec registration ({0}).", new String[] { registration.getKey() });
                _registrationsList.remove(existing);
                _preferredRegistrationsList.remove(existing);
            }

            HashMapExtensions.getItem(_registrationsHash).put(registration.getKey(), registration);
            if (registration.getPreferred())
            {
                _preferredRegistrationsList.add(registration);
            }
            else
            {
                _registrationsList.add(registration);
            }
        }
    }

    /**
     * Register a data channel codec for use in all subsequently created data-channel streams.
     * @param encodingName Encoding name.
     * @param createCodecCallback Callback to create codec.
     * @param clockRate Clock rate.
     * @throws Exception Throws an exception indicating  encoding name cannot be null
     */
    public static void registerCodec(String encodingName, int clockRate, EmptyFunction<DataChannelCodec> createCodecCallback) throws Exception
    {
        registerCodec(encodingName, clockRate, createCodecCallback, false);
    }

    /**
     * Register a data channel codec for use in all subsequently created data-channel streams.
     * @param encodingName Encoding name.
     * @param createCodecCallback Callback to create codec.
     * @param clockRate Clock rate.
     * @param preferred Whether the codec is preferred.
     * @throws Exception Throws an exception indicating  encoding name cannot be null
     */
    public static void registerCodec(String encodingName, int clockRate, EmptyFunction<DataChannelCodec> createCodecCallback, boolean preferred) throws Exception
    {
        registerCodec(encodingName, clockRate, -1, createCodecCallback, preferred);
    }

    /**
     * Looks up the frame's SSRC in the link's map, parses the stored local SSRC, and raises
     * receive on the first channel whose SSRC equals it. Frames with an unknown SSRC, or frames on
     * a link without a map, are dropped silently.
     */
    final void remoteDataCapture_OnFrame(DataChannelCaptureProvider sender, DataChannelBuffer e)
    {
        HashMap<String, String> ssrcMap = LinkExtensions.getDataChannelSsrcMap(((RemoteDataChannelCaptureProvider)sender).getLink());

        if (ssrcMap != null)
        {
            // Find data channel.
            long ssrc = e.getSynchronizationSource();
            Holder<String> getLocalSsrcHolder = new Holder<String>(StringExtensions.empty);
            if (HashMapExtensions.tryGetValue(ssrcMap, LongExtensions.toString(ssrc), getLocalSsrcHolder))
            {String strSsrc = getLocalSsrcHolder.getValue();
                long localSsrc = ParseAssistant.parseLongValue(strSsrc);
                for (DataChannelInfo dataChannelInfo : getChannelInfos())
                {
                    if (dataChannelInfo.getSynchronizationSource() == localSsrc)
                    {
                        dataChannelInfo.raiseOnReceive(((RemoteDataChannelCaptureProvider)sender).getLink(), e.getData());
                        return;
                    }
                }
            }
        }
    }

    private void setChannelInfos(DataChannelInfo[] value)
    {
        _channelInfos = value;
    }

    /**
     * Scans the section's ssrc attributes in order. Label and mslabel give their value as the
     * label, and msid gives its first space-separated token. The first attribute whose label
     * equals the argument exactly, with case counting, writes its SSRC into the holder and returns
     * true; otherwise the holder is set to 0 and false is returned. An empty label never matches.
     */
    private boolean tryGetSynchronizationSourceForLabel(String label, SDPMediaDescription desc, LongHolder ssrc)
    {
        for (SDPAttribute attr : desc.getMediaAttributes())
        {
            SDPSsrcAttribute ssrcAttr = Global.tryCast(attr, SDPSsrcAttribute.class);

            if (ssrcAttr != null)
            {
                String valLabel = null;

                if ("label".equals(ssrcAttr.getAttributeName()) || "mslabel".equals(ssrcAttr.getAttributeName()))
                {
                    valLabel = ssrcAttr.getAttributeValue();
                }
                else if ("msid".equals(ssrcAttr.getAttributeName()))
                {
                    valLabel = StringExtensions.split(ssrcAttr.getAttributeValue(), new char[] { ' ' })[0];
                }

                if (!StringExtensions.isNullOrEmpty(valLabel) && valLabel.equals(label))
                {
                    ssrc.setValue(ssrcAttr.getSynchronizationSource());
                    return true;
                }
            }
        }

        ssrc.setValue(0L);

        return false;
    }
}
