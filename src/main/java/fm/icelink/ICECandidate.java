/*
 * Models one ICE candidate as a transport address that also holds the agent's credentials, role
 * and tie-breaker, plus callback slots that its owner fills to route STUN traffic, data and pair
 * events. fromSDPCandidateAttribute builds a concrete subclass from a parsed SDP candidate line,
 * choosing it by candidate type and copying the advertised priority. toSDPCandidateAttribute and
 * toCandidate go the other way, deriving a foundation hash and related address from the
 * base-candidate fields. Those base fields are written only through updateFromBaseCandidate within
 * this class. They feed the foundation, the SDP related address and the redundancy key, so they
 * should be set before any of these is produced.
 */
package fm.icelink;

import java.util.Objects;

import fm.Action3;
import fm.BitAssistant;
import fm.DoubleFunction;
import fm.EmptyAction;
import fm.IntegerExtensions;
import fm.NullableInteger;
import fm.SingleAction;
import fm.SingleFunction;
import fm.StringExtensions;

/**
 * Subclasses supply getServerAddress and the concrete transport behaviour; the callbacks below are
 * invoked without null checks where used here, so the owner must assign any it expects to fire.
 */
abstract class ICECandidate extends TransportAddress {
	
	private String _cname;
	
	String getCname() {
		return _cname;
	}	
	void setCname(String value) {
		_cname = value;
	}
	
	private String _username;
	
	String getUsername() {
		return _username;
	}	
	void setUsername(String value) {
		_username = value;
	}
	
	private String _password;
	
	String getPassword() {
		return _password;
	}	
	void setPassword(String value) {
		_password = value;
	}
	
	private long _tieBreaker;
	
	long getTieBreaker() {
		return _tieBreaker;
	}	
	void setTieBreaker(long value) {
		_tieBreaker = value;
	}

	private ICEAgentRole _role;

	ICEAgentRole getRole() {
		return _role;
	}	
	void setRole(ICEAgentRole value) {
		_role = value;
	}

	private Action3<STUNMessage, ICECandidate, TransportAddress> _onSTUNRequest;
	
	Action3<STUNMessage, ICECandidate, TransportAddress> getOnSTUNRequest() {
		return _onSTUNRequest;
	}
	void setOnSTUNRequest(Action3<STUNMessage, ICECandidate, TransportAddress> value) {
		_onSTUNRequest = value;
	}
	
	private Action3<STUNMessage, ICECandidate, TransportAddress> _onSTUNResponse;
	
	Action3<STUNMessage, ICECandidate, TransportAddress> getOnSTUNResponse() {
		return _onSTUNResponse;
	}	
	void setOnSTUNResponse(Action3<STUNMessage, ICECandidate, TransportAddress> value) {
		_onSTUNResponse = value;
	}
	
	private Action3<byte[], ICECandidate, TransportAddress> _onData;
	
	Action3<byte[], ICECandidate, TransportAddress> getOnData() {
		return _onData;
	}	
	void setOnData(Action3<byte[], ICECandidate, TransportAddress> value) {
		_onData = value;
	}
	
	private Action3<byte[], TransportAddress, TransportAddress> _onSendData;

	Action3<byte[], TransportAddress, TransportAddress> getOnSendData() {
		return _onSendData;
	}	
	void setOnSendData(Action3<byte[], TransportAddress, TransportAddress> value) {
		_onSendData = value;
	}
	
	/**
	 * Given a pair, returns the owner's matching pair, letting a candidate reuse an existing pair
	 * object instead of creating a duplicate.
	 */
	private SingleFunction<ICECandidatePair, ICECandidatePair> _findMatchingCandidatePair;
	
	SingleFunction<ICECandidatePair, ICECandidatePair> getFindMatchingCandidatePair() {
		return _findMatchingCandidatePair;
	}	
	void setFindMatchingCandidatePair(SingleFunction<ICECandidatePair, ICECandidatePair> value) {
		_findMatchingCandidatePair = value;
	}
	
	private SingleAction<ICESendRequestArgs> _onSendRequest;

	SingleAction<ICESendRequestArgs> getOnSendRequest() {
		return _onSendRequest;
	}	
	void setOnSendRequest(SingleAction<ICESendRequestArgs> value) {
		_onSendRequest = value;
	}
	
	private SingleAction<ICESendResponseArgs> _onSendResponse;
	
	SingleAction<ICESendResponseArgs> getOnSendResponse() {
		return _onSendResponse;
	}	
	void setOnSendResponse(SingleAction<ICESendResponseArgs> value) {
		_onSendResponse = value;
	}
	
	private SingleAction<ICECandidatePair> _onValidPairFound;
	
	SingleAction<ICECandidatePair> getOnValidPairFound() {
		return _onValidPairFound;
	}	
	void setOnValidPairFound(SingleAction<ICECandidatePair> value) {
		_onValidPairFound = value;
	}
	
	private EmptyAction _onNominatedPairFound;
	
	EmptyAction getOnNominatedPairFound() {
		return _onNominatedPairFound;
	}	
	void setOnNominatedPairFound(EmptyAction value) {
		_onNominatedPairFound = value;
	}
	
	private DoubleFunction<String, Integer, ICECandidate> _findMatchingLocalCandidate;
	
	DoubleFunction<String, Integer, ICECandidate> getFindMatchingLocalCandidate() {
		return _findMatchingLocalCandidate;
	}	
	void setFindMatchingLocalCandidate(DoubleFunction<String, Integer, ICECandidate> value) {
		_findMatchingLocalCandidate = value;
	}
	
	private SingleAction<ICECandidate> _onLearnedCandidate;
	
	SingleAction<ICECandidate> getOnLearnedCandidate() {
		return _onLearnedCandidate;
	}	
	void setOnLearnedCandidate(SingleAction<ICECandidate> value) {
		_onLearnedCandidate = value;
	}
	
	private SingleAction<ICECandidatePair> _onRelayFailure;
	
	SingleAction<ICECandidatePair> getOnRelayFailure() {
		return _onRelayFailure;
	}	
	void setOnRelayFailure(SingleAction<ICECandidatePair> value) {
		_onRelayFailure = value;
	}
	
	/**
	 * Fixed at construction because the setter is private; it feeds calculatePriority, so it must
	 * lie in 1..256 for setPriority(byte, int) to succeed.
	 */
	private int _componentId;
	
	int getComponentId() {
		return _componentId;
	}	
	private void setComponentId(int value) {
		_componentId = value;
	}
	
	private String _baseCandidateString;
	
	public String getBaseCandidateString() {
		return _baseCandidateString;
	}	
	private void setBaseCandidateString(String value) {
		_baseCandidateString = value;
	}
	
	private String _baseCandidateIPAddress;
	
	public String getBaseCandidateIPAddress() {
		return _baseCandidateIPAddress;
	}	
	private void setBaseCandidateIPAddress(String value) {
		_baseCandidateIPAddress = value;
	}
	
	private int _baseCandidatePort;
	
	public int getBaseCandidatePort() {
		return _baseCandidatePort;
	}	
	private void setBaseCandidatePort(int value) {
		_baseCandidatePort = value;
	}
	
	public String getRedundancyKey() {		
		return StringExtensions.format("{0}:{1} BASE {2}", super.getIPAddress(), IntegerExtensions.toString(super.getPort()), getBaseCandidateString());
	}		
	
	private String _sdpMediaType;
	
	String getSdpMediaType() {
		return _sdpMediaType;
	}	
	private void setSdpMediaType(String value) {
		_sdpMediaType = value;
	}
	
	private int _mediaStreamIndex;
	
	int getMediaStreamIndex() {
		return _mediaStreamIndex;
	}	
	private void setMediaStreamIndex(int value) {
		_mediaStreamIndex = value;
	}
	
	private long _priority;

	public long getPriority() {
		return _priority;
	}

	public void setPriority(long value) {
		_priority = value;
	}

	/**
	 * Recomputes priority from preferences and this candidate's component id, replacing any value
	 * copied from SDP.
	 */
	public void setPriority(byte candidateTypePreference, int localPreference) throws Exception {
		setPriority(calculatePriority(candidateTypePreference, localPreference, getComponentId()));
	}
	
	/**
	 * Priority packs the type preference into the top byte, local preference into the middle bits
	 * and (256 - componentId) into the low byte, so type outranks local preference, which outranks
	 * component. The type preference must be 0..126 and the component id 1..256; localPreference
	 * is not range-checked.
	 */
	public static long calculatePriority(byte candidateTypePreference, int localPreference, int componentId) throws Exception {
		if (candidateTypePreference > 126 || candidateTypePreference < 0) {
			throw new Exception("typePreference must be an integer from 0 to 126 inclusive.");
		}
		if (componentId < 1 || componentId > 256) {
			throw new Exception("componentId must be an integer from 1 to 256 inclusive.");
		}		
		// The products are computed in int arithmetic before widening to long. Example: type 126,
		// local 65535, component 1 gives 2113929216 + 16776960 + 255 = 2130706431. Any negative
		// sum, such as one from a negative localPreference, is returned as 0.
		long priority = 16777216 * candidateTypePreference + 256 * localPreference + (256 - componentId);		
		return priority < 0 ? 0 : priority;		
	}
	
	public abstract TransportAddress getServerAddress();
	
	/**
	 * Candidates with the same type, base IP and server address hash to the same foundation, which
	 * is the MD5 of "type|baseIP|server" as hex. A candidate with no server address uses "-" in
	 * the third slot.
	 */
	public String getFoundation() throws Exception {		
		TransportAddress serverAddress = getServerAddress();
		
		byte[] bytes = Crypto.getMd5Hash(
			StringExtensions.format("{0}|{1}|{2}",
				SDPCandidateType.getCandidateTypeForCandidate(this),
				getBaseCandidateIPAddress(),
				serverAddress != null ? serverAddress.toString() : "-")
		);
		
		return BitAssistant.getHexString(bytes);
	}		

	private boolean _disableKeepAliveThread;
	
	boolean getDisableKeepAliveThread() {
		return _disableKeepAliveThread;
	}
	void setDisableKeepAliveThread(boolean value) {
		_disableKeepAliveThread = value;
	}	
	
	private boolean _closing;
	
	boolean getClosing() {
		return _closing;
	}
	void setClosing(boolean value) {
		_closing = value;
	}
	
	/**
	 * Only the address, component and media placement are set here; credentials, role, base fields
	 * and callbacks are assigned afterwards by the owner or subclass.
	 */
	public ICECandidate(String ipAddress, int port, int componentId, String sdpMediaType, int mediaStreamIndex) {
		super(ipAddress, port);
		
		setComponentId(componentId);
		setSdpMediaType(sdpMediaType);
		setMediaStreamIndex(mediaStreamIndex);
	}

	/**
	 * Throws NullPointerException if no learned-candidate callback has been assigned.
	 */
	public void raiseLearnedCandidate(ICECandidate candidate) {
		getOnLearnedCandidate().invoke(candidate);
	}
	
	/**
	 * Each supported type maps to a UDP subclass; the component supplies id, media type and stream
	 * index for both the candidate and any base it creates.
	 */
	public static ICECandidate fromSDPCandidateAttribute(SDPCandidateAttribute attribute, ICEComponent component) throws Exception {
		
		ICECandidate result = null;
		if (Objects.equals(attribute.getCandidateType(), SDPCandidateType.getHost())) {
			result = new ICEUdpHostCandidate(
				attribute.getConnectionAddress(),
				attribute.getPort(),
				component.getId(),
				component.getSdpMediaType(),
				component.getMediaStreamIndex()
			);
		}
		else if (
			Objects.equals(attribute.getCandidateType(), SDPCandidateType.getServerReflexive())
		) {
			result = new ICEUdpServerReflexiveCandidate(
				attribute.getConnectionAddress(),
				attribute.getPort(), 
				component.getId(),
				component.getSdpMediaType(),
				component.getMediaStreamIndex(),				
				new ICEUdpHostCandidate(
					attribute.getRelatedAddress(),
					attribute.getRelatedPort(),
					component.getId(),
					component.getSdpMediaType(),
					component.getMediaStreamIndex()
				),
				new TransportAddress("127.0.0.1", 3478)
			);
		}
		else if (
			Objects.equals(attribute.getCandidateType(), SDPCandidateType.getPeerReflexive())
		) {
			result = new ICEUdpPeerReflexiveCandidate(
				attribute.getConnectionAddress(),
				attribute.getPort(), 
				component.getId(),
				component.getSdpMediaType(),
				component.getMediaStreamIndex(),				
				new ICEUdpHostCandidate(
					attribute.getRelatedAddress(),
					attribute.getRelatedPort(),
					component.getId(),
					component.getSdpMediaType(),
					component.getMediaStreamIndex()
				)				
			);
		}
		else if (
			Objects.equals(attribute.getCandidateType(), SDPCandidateType.getRelayed())
		) {
			// For relayed candidates, the related address is passed as a plain TransportAddress
			// instead of a host base, and the remaining subclass-specific arguments are left null
			// or 0.
			result = new ICEUdpRelayedCandidate(
				attribute.getConnectionAddress(),
				attribute.getPort(), 
				component.getId(),
				component.getSdpMediaType(),
				component.getMediaStreamIndex(),
				null,
				new TransportAddress(
					attribute.getRelatedAddress(),
					attribute.getRelatedPort()
				),
				new TransportAddress("127.0.0.1", 3478),
				0,
				null,
				null,
				null,
				null
			);
		}
		else {
			// Any other type string, including a null one, ends here, so result is never null past
			// this point.
			throw new Exception("Only host, server reflexive, peer reflexive, and relayed candidates are supported by ICE.");
		}
		
		// The remote side's advertised priority is kept as is rather than recomputed from
		// preferences.
		result.setPriority(attribute.getPriority());
		
		return result;
	}	
	
	/**
	 * Wraps the serialized SDP candidate line with this candidate's media stream index for
	 * exchange with the peer.
	 */
	public Candidate toCandidate() throws Exception {
		Candidate candidate = new Candidate();
		candidate.setSdpMediaIndex(
			new NullableInteger(this.getMediaStreamIndex())
		);
		candidate.setSdpCandidateAttribute(
			toSDPCandidateAttribute().toString()
		);
		return candidate;
	}	
	
	public static SDPCandidateAttribute toSDPCandidateAttribute(ICECandidate iceCandidate) throws Exception {
		
		String candidateType = SDPCandidateType.getCandidateTypeForCandidate(iceCandidate);
		String relatedAddress = null;
		int relatedPort = 0;
		
		// Reflexive types report their base address as the related address and relayed reports its
		// mapped address. Host candidates leave it null with port 0.
		if (
			Objects.equals(candidateType, SDPCandidateType.getServerReflexive()) || Objects.equals(candidateType, SDPCandidateType.getPeerReflexive())
		) {
			relatedAddress = iceCandidate.getBaseCandidateIPAddress();
			relatedPort = iceCandidate.getBaseCandidatePort();
		}
		else if (
			Objects.equals(candidateType, SDPCandidateType.getRelayed())
		) {
			// The cast holds only if the relayed type is reported for ICEUdpRelayedCandidate
			// instances; any other class would throw ClassCastException here.
			ICEUdpRelayedCandidate relayedCandidate = (ICEUdpRelayedCandidate)iceCandidate;
			TransportAddress mappedAddress = relayedCandidate.getMappedAddress();
			relatedAddress = mappedAddress.getIPAddress();
			relatedPort = mappedAddress.getPort();
		}
		return new SDPCandidateAttribute(
			iceCandidate.getFoundation(),
			iceCandidate.getComponentId(),
			iceCandidate.getPriority(),
			iceCandidate.getIPAddress(),
			iceCandidate.getPort(),
			candidateType,
			relatedAddress,
			relatedPort
		);
	}
	
	public SDPCandidateAttribute toSDPCandidateAttribute() throws Exception {
		return toSDPCandidateAttribute(this);
	}
	
	@Override
	public String toString() {
		
		String location;
		try {
			String candidateType = SDPCandidateType.getCandidateTypeForCandidate(this);
			// These compare against literal type strings rather than the SDPCandidateType getters
			// used elsewhere, so they only match while those strings agree.
			if (Objects.equals(candidateType, "host")) {
				location = "private";
			}
			else if (Objects.equals(candidateType, "relay")) {
				location = "relay";
			}
			else {
				location = "public";
			}
		}
		catch (Exception ex) {
			location = "Unknown";
		}
		return StringExtensions.format("{0}:{1} ({2})", super.getIPAddress(), IntegerExtensions.toString(super.getPort()), location);
	}		
	
	/**
	 * A null base is ignored, leaving earlier base values, or their defaults of null and 0, in
	 * place.
	 */
	public void updateFromBaseCandidate(ICECandidate baseCandidate) {
		if (baseCandidate != null) {
			setBaseCandidateIPAddress(baseCandidate.getIPAddress());
			setBaseCandidatePort(baseCandidate.getPort());
			setBaseCandidateString(baseCandidate.toString());
		}
	}
}
