package fm.icelink;

import fm.Dynamic;
import fm.Holder;
import fm.IntegerExtensions;
import fm.IntegerHolder;
import fm.Log;
import fm.ParseAssistant;

import java.util.ArrayList;

/**
 * Base class for conferences.
 *
 */
public abstract class BaseConference extends Dynamic
{
	/**
	 * Copies only the ICE, DTLS and port settings. The id, streams, server addresses and relay
	 * credentials are left as they are. The port setters can throw if the source holds a value
	 * they reject.
	 */
	void copyFrom(BaseConference from) throws Exception
	{
		setSuppressPrivateCandidates(from.getSuppressPrivateCandidates());
		setSuppressPublicCandidates(from.getSuppressPublicCandidates());
		setSuppressRelayCandidates(from.getSuppressRelayCandidates());
		setDisableAutomaticReports(from.getDisableAutomaticReports());
		setKeepAliveInterval(from.getKeepAliveInterval());
		setDtlsCertificate(from.getDtlsCertificate());
		setRtpPortMin(from.getRtpPortMin());
		setRtpPortMax(from.getRtpPortMax());
		setSctpPortMin(from.getSctpPortMin());
		setSctpPortMax(from.getSctpPortMax());
		setCandidateMode(from.getCandidateMode());
		setEarlyCandidatesTimeout(from.getEarlyCandidatesTimeout());
		setVirtualAdapters(from.getVirtualAdapters());
	}

	protected BaseConference()
	{
	}

	private CandidateMode __candidateMode = CandidateMode.Late;

	/**
	 * Gets the candidate mode used for ICE negotiation. See CandidateMode
	 * for a description of each value.
	 * @return CandidateMode
	 */
	public CandidateMode getCandidateMode()
	{
		return __candidateMode;
	}

	/**
	 * Returns a flag indicating whether the local client can receive audio or video
	 * (in other words, whether the local direction is SendReceive or ReceiveOnly on
	 * any stream).
	 * @return Boolean indicating whether the local client can receive audio or video.
	 */
	public boolean getCanReceive()
	{
		boolean canReceive = false;

		// getStreams returns null until setStreams has been called, so this loop throws a
		// NullPointerException before then.
		for (Stream stream : getStreams())
		{
			Direction direction = stream.getDirection();
			// Checks every stream; a stream with a null direction counts as neither sending nor
			// receiving. With no streams, this returns false.
			if (direction != null && (direction.equals(Direction.SendReceive) || direction.equals(Direction.ReceiveOnly)))
			{
				canReceive = true;
			}
		}

		return canReceive;
	}

	/**
	 * Returns a flag indicating whether the local client can send audio or video
	 * (in other words, whether the local direction is SendReceive or SendOnly on
	 * any stream).
	 * @return Boolean indicating whether the local client can send audio or video.
	 */
	public boolean getCanSend()
	{
		boolean canSend = false;

		for (Stream stream : getStreams())
		{
			Direction direction = stream.getDirection();
			if (direction != null && (direction.equals(Direction.SendReceive) || direction.equals(Direction.SendOnly)))
			{
				canSend = true;
			}
		}

		return canSend;
	}

	private boolean _disableAutomaticReports;

	/**
	 * Gets a value indicating whether automatic RTCP reports are disabled.
	 * This value is false by default.
	 * @return Boolean indicating whether automatic RTCP reports are disabled.
	 */
	public boolean getDisableAutomaticReports()
	{
		return _disableAutomaticReports;
	}

	private Certificate _dtlsCertificate;

	/**
	 * Gets the certificate that should be used for all DTLS-SRTP and DTLS-SCTP connections.
	 * @return Certificate
	 */
	public Certificate getDtlsCertificate()
	{
		return _dtlsCertificate;
	}

	private int __earlyCandidatesTimeout = 500;

	/**
	 * Gets the duration of time (in milliseconds) that the ICE agent will wait
	 * to receive early (Trickle ICE) candidates from the remote peer.
	 * This value is 500 by default.
	 * @return Number
	 */
	public int getEarlyCandidatesTimeout()
	{
		return __earlyCandidatesTimeout;
	}

	private String _id;

	/**
	 * Gets the unique ID of the conference.
	 * @return String
	 */
	public String getId()
	{
		return _id;
	}

	private int __keepAliveInterval = 1000;

	/**
	 * Gets the interval (in milliseconds) at which keep alive STUN messages will be sent.
	 * This value is 1,000 by default.
	 * @return Number
	 */
	public int getKeepAliveInterval()
	{
		return __keepAliveInterval;
	}

	/**
	 * Gets the password of the first available relay server in the collection
	 * of relay servers.
	 * @return String
	 */
	public String getRelayPassword()
	{
		String[] relayPasswords = getRelayPasswords();
		return (relayPasswords != null && relayPasswords.length > 0) ? relayPasswords[0] : null;
	}

	private String[] _relayPasswords;

	/**
	 * Gets the array of passwords used to authenticate with the remote relay servers.
	 * @return Array of strings
	 */
	public String[] getRelayPasswords()
	{
		return _relayPasswords;
	}

	/**
	 * Gets the realm of the first available relay server in the collection
	 * of relay servers.
	 * @return String
	 */
	public String getRelayRealm()
	{
		String[] relayRealms = getRelayRealms();
		return (relayRealms != null && relayRealms.length > 0) ? relayRealms[0] : null;
	}

	private String[] _relayRealms;

	/**
	 * Gets the array of realms used to authenticate with the remote relay servers.
	 * @return Array of strings
	 */
	public String[] getRelayRealms()
	{
		return _relayRealms;
	}

	/**
	 * Gets the username of the first available relay server in the collection
	 * of relay servers.
	 * @return String
	 */
	public String getRelayUsername()
	{
		String[] relayUsernames = getRelayUsernames();
		return (relayUsernames != null && relayUsernames.length > 0) ? relayUsernames[0] : null;
	}

	private String[] _relayUsernames;

	/**
	 * Gets the array of usernames used to authenticate with the remote relay servers.
	 * @return Array of strings
	 */
	public String[] getRelayUsernames()
	{
		return _relayUsernames;
	}

	private int __rtpPortMax = 65534;

	/**
	 * Gets the maximum RTP port to use.
	 * @return Number
	 */
	public int getRtpPortMax()
	{
		return __rtpPortMax;
	}

	private int __rtpPortMin = 1024;

	/**
	 * Gets the minimum RTP port to use.
	 * @return Number
	 */
	public int getRtpPortMin()
	{
		return __rtpPortMin;
	}

	private int __sctpPortMax = 65534;

	/**
	 * Gets the maximum SCTP port to use.
	 * @return Number
	 */
	public int getSctpPortMax()
	{
		return __sctpPortMax;
	}

	private int __sctpPortMin = 1024;

	/**
	 * Gets the minimum SCTP port to use.
	 * @return Number
	 */
	public int getSctpPortMin()
	{
		return __sctpPortMin;
	}

	/**
	 * Gets the address (host and port) of the first available STUN/TURN server in 
	 * the collection of STUN/TURN servers.
	 * @return String
	 */
	public String getServerAddress()
	{
		String[] addrs = getServerAddresses();
		return (addrs != null && addrs.length > 0) ? addrs[0] : null;
	}

	private String[] _serverAddresses;

	/**
	 * Gets the array of addresses (hosts and ports) of the STUN/TURN servers.
	 * @return Array of strings
	 */
	public String[] getServerAddresses()
	{
		return _serverAddresses;
	}

	/**
	 * Gets the IP address of the STUN/TURN server.
	 * @return String
	 */
	public String getServerIPAddress()
	{
		return getServerAddress();
	}

	/**
	 * Gets the port number of the STUN/TURN server.
	 * If not set, the default port of 3478 will be used.
	 * @return Number
	 */
	public int getServerPort()
	{
		String addr = getServerAddress();
		if (addr != null)
		{
			Holder<String> host_HOLDER = new Holder<String>(null);
			IntegerHolder port_HOLDER = new IntegerHolder(0);
			// A part after ':' that is not an integer still counts as parsed, so this returns 3478
			// in that case as well.
			boolean result_ = fm.icelink.BaseConference.parseAddress(addr, host_HOLDER, port_HOLDER);
			String host = host_HOLDER.getValue();
			int port = port_HOLDER.getValue();
			if (result_)
			{
				return port;
			}
		}
		return 3478;
	}

	private Stream[] __streams;

	/**
	 * The streams associated with this conference. Streams are returned grouped by 
	 * type (all audio, then all video, then any other streams).
	 */
	public Stream[] getStreams()
	{
		return __streams;
	}

	private boolean _suppressPrivateCandidates;

	/**
	 * Gets a value indicating whether to suppress private ICE candidates.
	 * @return boolean indicating whether to suppress private ICE candidates.
	 */
	public boolean getSuppressPrivateCandidates()
	{
		return _suppressPrivateCandidates;
	}

	private boolean _suppressPublicCandidates;

	/**
	 * Gets a value indicating whether to suppress public ICE candidates.
	 * @return boolean indicating whether to suppress public ICE candidates.
	 */
	public boolean getSuppressPublicCandidates()
	{
		return _suppressPublicCandidates;
	}

	private boolean _suppressRelayCandidates;

	/**
	 * Gets a value indicating whether to suppress relay ICE candidates.
	 * @return boolean indicating whether to suppress relay ICE candidates.
	 */
	public boolean getSuppressRelayCandidates()
	{
		return _suppressRelayCandidates;
	}

	private VirtualAdapter[] _virtualAdapters;

	/**
	 * Gets the virtual adapters that STUN/TURN connections will originate from.
	 * @return Array of VirtualAdapter
	 */
	public VirtualAdapter[] getVirtualAdapters()
	{
		return _virtualAdapters;
	}

	/**
	 * Sets the candidate mode used for ICE negotiation. See CandidateMode
	 * for a description of each value.
	 */
	public void setCandidateMode(CandidateMode value)
	{
		__candidateMode = value;
	}

	/**
	 * Sets a value indicating whether automatic RTCP reports are disabled.
	 * This value is false by default.
	 */
	public void setDisableAutomaticReports(boolean value)
	{
		_disableAutomaticReports = value;
	}

	/**
	 * Sets the certificate that should be used for all DTLS-SRTP and DTLS-SCTP connections.
	 */
	public void setDtlsCertificate(Certificate value)
	{
		_dtlsCertificate = value;
	}

	/**
	 * Sets the duration of time (in milliseconds) that the ICE agent will wait
	 * to receive early (Trickle ICE) candidates from the remote peer.
	 * This value is 500 by default.
	 */
	public void setEarlyCandidatesTimeout(int value)
	{
		__earlyCandidatesTimeout = value;
	}

	/**
	 * Sets the unique ID of the conference.
	 */
	public void setId(String value)
	{
		_id = value;
	}

	/**
	 * Sets the interval (in milliseconds) at which keep alive STUN messages will be sent.
	 * This value is 1,000 by default.
	 */
	public void setKeepAliveInterval(int value)
	{
		__keepAliveInterval = value;
	}

	/**
	 * Sets the password of the first available relay server in the collection
	 * of relay servers.
	 */
	public void setRelayPassword(String value)
	{
		// A null value clears the whole array; any other value replaces it with a single-element
		// array.
		if (value == null)
		{
			setRelayPasswords(null);
		}
		else
		{
			setRelayPasswords(new String[] { value });
		}
	}

	/**
	 * Sets the array of passwords used to authenticate with the remote relay servers.
	 */
	public void setRelayPasswords(String[] value)
	{
		_relayPasswords = value;
	}

	/**
	 * Sets the realm of the first available relay server in the collection
	 * of relay servers.
	 */
	public void setRelayRealm(String value)
	{
		if (value == null)
		{
			setRelayRealms(null);
		}
		else
		{
			setRelayRealms(new String[] { value });
		}
	}

	/**
	 * Sets the array of realms used to authenticate with the remote relay servers.
	 */
	public void setRelayRealms(String[] value)
	{
		_relayRealms = value;
	}

	/**
	 * Sets the username of the first available relay server in the collection
	 * of relay servers.
	 */
	public void setRelayUsername(String value)
	{
		if (value == null)
		{
			setRelayUsernames(null);
		}
		else
		{
			setRelayUsernames(new String[] { value });
		}
	}

	/**
	 * Sets the array of usernames used to authenticate with the remote relay servers.
	 */
	public void setRelayUsernames(String[] value)
	{
		_relayUsernames = value;
	}

	/**
	 * Sets the maximum RTP port to use.
	 */
	public void setRtpPortMax(int value) throws Exception
	{
		// Oddness is tested with value % 2 == 1, which only catches positive odd numbers. Negative
		// values are then rejected by the range check below.
		if (value % 2 == 1)
		{
			throw new Exception("RTP port numbers must be even.");
		}
		else if (value < 1024 || value > 65534)
		{
			throw new Exception("Value must be greater than or equal to 1024 and less than or equal to 65,534.");
		}
		else
		{
			__rtpPortMax = value;
		}
	}

	/**
	 * Sets the minimum RTP port to use.
	 */
	public void setRtpPortMin(int value) throws Exception
	{
		if (value % 2 == 1)
		{
			throw new Exception("RTP port numbers must be even.");
		}
		else if (value < 1024 || value > 65534)
		{
			throw new Exception("Value must be greater than or equal to 1024 and less than or equal to 65,534.");
		}
		else
		{
			__rtpPortMin = value;
		}
	}

	/**
	 * Sets the maximum SCTP port to use.
	 */
	public void setSctpPortMax(int value) throws Exception
	{
		// SCTP ports only get the range check; they do not have to be even.
		if (value < 1024 || value > 65534)
		{
			throw new Exception("Value must be greater than or equal to 1024 and less than or equal to 65,534.");
		}
		else
		{
			__sctpPortMax = value;
		}
	}

	/**
	 * Sets the minimum SCTP port to use.
	 */
	public void setSctpPortMin(int value) throws Exception
	{
		if (value < 1024 || value > 65534)
		{
			throw new Exception("Value must be greater than or equal to 1024 and less than or equal to 65,534.");
		}
		else
		{
			__sctpPortMin = value;
		}
	}

	/**
	 * Sets the address (host and port) of the first available STUN/TURN server in 
	 * the collection of STUN/TURN servers.
	 */
	public void setServerAddress(String value)
	{
		if (value == null)
		{
			setServerAddresses(null);
		}
		else
		{
			setServerAddresses(new String[] { value });
		}
	}

	/**
	 * Sets the array of addresses (hosts and ports) of the STUN/TURN servers.
	 */
	public void setServerAddresses(String[] value)
	{
		_serverAddresses = value;
	}

	/**
	 * Sets the IP address of the STUN/TURN server.
	 */
	public void setServerIPAddress(String value)
	{
		setServerAddress(value);
	}

	/**
	 * Sets the port number of the STUN/TURN server, keeping the existing host
	 * or using 127.0.0.1 if none is set.
	 */
	public void setServerPort(int value)
	{
		String host = null;
		String addr = getServerAddress();
		if (addr != null)
		{
			Holder<String> host_HOLDER = new Holder<String>(null);
			IntegerHolder port_HOLDER = new IntegerHolder(0);
			boolean parsed = fm.icelink.BaseConference.parseAddress(addr, host_HOLDER, port_HOLDER);
			host = host_HOLDER.getValue();
			int port = port_HOLDER.getValue();
			// parseAddress only fails on a null address, and this branch only runs when the
			// address is non-null, so the error is not reached in practice.
			if (!parsed)
			{
				Log.error("Could not parse existing server address.");
			}
		}
		String newHost = (host == null ? "127.0.0.1" : host);
		// Replaces the whole address list with this single entry, so any other servers that were
		// set are dropped.
		String newAddr = fm.StringExtensions.format("{0}:{1}", newHost, IntegerExtensions.toString(Integer.valueOf(value)));
		setServerAddress(newAddr);
	}

	/**
	 * The streams associated with this conference. Streams are stored grouped by 
	 * type (all audio, then all video, then any other streams).
	 */
	public void setStreams(Stream[] value) throws Exception
	{
		if (value == null)
		{
			throw new Exception("Streams cannot be null.");
		}
		else
		{
			ArrayList<Stream> streams = new ArrayList<Stream>();
			// Adds streams in order: all audio first, then all video, then everything else. Each
			// group keeps its input order.
			for (StreamType type : new StreamType[] { StreamType.Audio, StreamType.Video })
			{
				for (Stream stream : value)
				{
					// A null entry in the array throws a NullPointerException here.
					StreamType streamType = stream.getType();
					if (streamType == null ? streamType == type : streamType.equals(type))
					{
						streams.add(stream);
					}
				}
			}
			for (Stream stream : value)
			{
				StreamType streamType = stream.getType();
				// Picks every stream that is neither audio nor video, including streams whose type
				// is null.
				if ((streamType == null ? streamType != StreamType.Audio : !streamType.equals(StreamType.Audio)) && (streamType == null ? streamType != StreamType.Video : !streamType.equals(StreamType.Video)))
				{
					streams.add(stream);
				}
			}
			__streams = streams.toArray(new Stream[] {});
		}
	}

	/**
	 * Sets a value indicating whether to suppress private ICE candidates.
	 */
	public void setSuppressPrivateCandidates(boolean value)
	{
		_suppressPrivateCandidates = value;
	}

	/**
	 * Sets a value indicating whether to suppress public ICE candidates.
	 */
	public void setSuppressPublicCandidates(boolean value)
	{
		_suppressPublicCandidates = value;
	}

	/**
	 * Sets a value indicating whether to suppress relay ICE candidates.
	 */
	public void setSuppressRelayCandidates(boolean value)
	{
		_suppressRelayCandidates = value;
	}

	/**
	 * Sets the virtual adapters that STUN/TURN connections will originate from.
	 */
	public void setVirtualAdapters(VirtualAdapter[] value)
	{
		_virtualAdapters = value;
	}

	static boolean parseAddress(String addr, Holder<String> host_HOLDER, IntegerHolder port_HOLDER)
	{
		host_HOLDER.setValue((String)null);
		port_HOLDER.setValue(3478);

		boolean parsed = false;

		if (addr != null)
		{
			char[] chars = new char[] { ':' };
			String[] addrParts = fm.StringExtensions.split(addr, chars);

			if (addrParts.length > 0)
			{
				host_HOLDER.setValue(addrParts[0]);
			}

			if (addrParts.length > 1)
			{
				boolean isPort = ParseAssistant.tryParseIntegerValue(addrParts[1], port_HOLDER);
				if (!isPort)
				{
					port_HOLDER.setValue(3478);
				}
			}

			parsed = true;
		}

		return parsed;
	}
}
