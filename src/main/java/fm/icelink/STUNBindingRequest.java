package fm.icelink;

/**
 * A STUN Binding request: asks a server for the sender's address as it sees it, or, between ICE
 * agents, checks the connectivity of a candidate pair (RFC 5245 7.1.2).
 */
class STUNBindingRequest extends STUNMessage {
	public STUNBindingRequest () {
		super (BindingMethod, STUNMessageType.Request);
	}

	/**
	 * PRIORITY, ICE-CONTROLLING or ICE-CONTROLLED, and USE-CANDIDATE are the ICE attributes of a
	 * connectivity check (RFC 5245 7.1.2).
	 */
	public void setPriority (STUNPriorityAttribute value) {
		setAttribute (STUNPriorityAttribute.class, value);
	}

	/**
	 * An agent sends ICE-CONTROLLING or ICE-CONTROLLED according to its role, not both.
	 */
	public void setIceControlling (STUNIceControllingAttribute value) {
		setAttribute (STUNIceControllingAttribute.class, value);
	}

	public void setIceControlled (STUNIceControlledAttribute value) {
		setAttribute (STUNIceControlledAttribute.class, value);
	}

	public void setUseCandidate (STUNUseCandidateAttribute value) {
		setAttribute (STUNUseCandidateAttribute.class, value);
	}
}
