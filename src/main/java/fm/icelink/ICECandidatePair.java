/*
 * Pairs a local and a remote ICE candidate. It ranks the pair, builds the STUN binding requests
 * that check the pair and keep it alive, and runs a background keep-alive thread. assignPriority
 * sets the ordering value from both candidates' priorities, and createBindingRequest fills in
 * credentials, role and integrity attributes. startKeepAlive launches keepAliveLoop, which sends a
 * binding request on each pass; for relayed local candidates it also refreshes the allocation and
 * extends the permission now and then, and reports the results through the success and failure
 * handlers. stopKeepAlive ends the loop, and the stored callback runs once the loop exits, or at
 * once if no loop was running.
 */
package fm.icelink;

import fm.CallbackState;
import fm.DateExtensions;
import fm.Global;
import fm.IntegerExtensions;
import fm.Log;
import fm.ManagedThread;
import fm.MathAssistant;
import fm.SingleAction;
import fm.StringExtensions;

class ICECandidatePair
{

	//
	// MEMBERS
	//

	private ICECandidate _localCandidate;
	private ICECandidate _remoteCandidate;
	private long _priority;
	private ICECandidatePairState _state;
	private boolean _nominated;
	private boolean _valid;
	private ICECandidatePair _validPair;
	private boolean _useCandidateReceived;

	/**
	 * Type preference passed to calculatePriority for the PRIORITY attribute; 110 is the
	 * peer-reflexive type preference the ICE standard recommends, since a response may reveal a
	 * new peer-reflexive candidate.
	 */
	private static byte _peerReflexiveTypePreference = (byte)110;

	private int _keepAliveInterval;
	private ManagedThread _keepAliveThread;
	private CallbackState _stopKeepAliveCallbackState;
	/**
	 * Volatile because startKeepAlive and stopKeepAlive write it under the lock while
	 * keepAliveLoop reads it without one; clearing it ends the loop only after the current pass,
	 * including its sleep.
	 */
	private volatile boolean _keepAliveActive;
	/**
	 * Set by stopKeepAlive and never cleared, so once a pair has been stopped its keep-alive
	 * cannot start again.
	 */
	private volatile boolean _keepAliveStopped;
	private Object _keepAliveLock = new Object();
	/**
	 * Cleared by notifyDataSent and set back to true after every pass; it only decides whether
	 * keepAliveLoop logs the keep-alive message, and the binding request is sent either way.
	 */
	private volatile boolean _needsKeepAlive = true;
	private int _refreshEvery;
	/**
	 * Millisecond time from getTimestamp after which the relay permission lapses; startKeepAlive
	 * sets it to zero until a permission success updates it.
	 */
	private long _permissionExpiresTimestamp;

	//
	// ACCESSORS
	//

	public ICECandidate getLocalCandidate() { return _localCandidate; }
	private void setLocalCandidate(ICECandidate value) { _localCandidate = value; }

	public ICECandidate getRemoteCandidate() { return _remoteCandidate; }
	private void setRemoteCandidate(ICECandidate value) { _remoteCandidate = value; }

	public long getPriority() { return _priority; }
	public void setPriority(long value) { _priority = value; }

	public ICECandidatePairState getState() { return _state; }
	public void setState(ICECandidatePairState value) { _state = value; }

	public boolean getNominated() { return _nominated; }
	public void setNominated(boolean value) { _nominated = value; }

	public boolean getValid() { return _valid; }
	public void setValid(boolean value) { _valid = value; }

	public ICECandidatePair getValidPair() { return _validPair; }
	public void setValidPair(ICECandidatePair value) { _validPair = value; }

	public boolean getUseCandidateReceived() { return _useCandidateReceived; }
	public void setUseCandidateReceived(boolean value) { _useCandidateReceived = value; }

	public int getKeepAliveInterval() { return _keepAliveInterval; }
	public void setKeepAliveInterval(int value) { _keepAliveInterval = value; }

	//
	// CONSTRUCTORS
	//

	public ICECandidatePair(
		ICECandidate localCandidate,
		ICECandidate remoteCandidate)
	{
		setLocalCandidate(localCandidate);
		setRemoteCandidate(remoteCandidate);
	}

	//
	// METHODS
	//

	// pair priority = 2^32 * MIN(G,D) + 2 * MAX(G,D) + (G > D ? 1 : 0), G being the controlling side
	public void assignPriority(ICEAgentRole controllingRole)
	{
		// A null role compares by reference against Controlling, which is false, so null counts as
		// controlled. Example with G=100, D=50: 2^32*50 + 2*100 + 1 = 214748365001; both agents
		// reach the same value because G and D swap with the role.
		boolean isControlling = controllingRole == null ? controllingRole == ICEAgentRole.Controlling : controllingRole.equals(ICEAgentRole.Controlling);
		long g = isControlling ? getLocalCandidate().getPriority() : getRemoteCandidate().getPriority();
		long d = isControlling ? getRemoteCandidate().getPriority() : getLocalCandidate().getPriority();
		long priority = (0x0000000100000000L * MathAssistant.min(g, d)) + (2 * MathAssistant.max(g, d)) + (g > d ? (long)1 : (long)0);
		setPriority(priority);
	}

	public STUNBindingRequest createBindingRequest()
		throws Exception
	{
		STUNBindingRequest bindingRequest = null;
		// Returns null when either remote credential is missing, after logging which one was
		// absent.
		if (getRemoteCandidate().getUsername() != null && getRemoteCandidate().getPassword() != null)
		{
			bindingRequest = new STUNBindingRequest();
			// USERNAME is the remote fragment, then a colon, then the local fragment, the order
			// the peer checks against its own credentials.
			bindingRequest.setUsername(new STUNUsernameAttribute(StringExtensions.format("{0}:{1}", getRemoteCandidate().getUsername(), getLocalCandidate().getUsername())));
		
			ICEAgentRole role = getLocalCandidate().getRole();
			boolean iscontrolling = role == null ? role == ICEAgentRole.Controlling : role.equals(ICEAgentRole.Controlling);
			// When controlling, every check carries USE-CANDIDATE, so each successful check also
			// nominates the pair; the tie-breaker lets the peer settle a role conflict.
			if (iscontrolling) // aggressive nomination
			{

				bindingRequest.setIceControlling(new STUNIceControllingAttribute(getLocalCandidate().getTieBreaker()));
				bindingRequest.setUseCandidate(new STUNUseCandidateAttribute());

			} else {

				bindingRequest.setIceControlled(new STUNIceControlledAttribute(getLocalCandidate().getTieBreaker()));

			}

			// Casts the local candidate to ICEUdpCandidate to reach its message broker's local
			// preference, so this path needs a UDP local candidate.
			long priority = ICECandidate.calculatePriority(_peerReflexiveTypePreference /* peer-reflexive candidate type preference */, ((ICEUdpCandidate)getLocalCandidate()).getMessageBroker().getLocalPreference(), getLocalCandidate().getComponentId());
			bindingRequest.setPriority(new STUNPriorityAttribute(priority));

			// The integrity key comes from the remote password because the peer verifies the
			// request with its own password.
			bindingRequest.setMessageIntegrity(new STUNMessageIntegrityAttribute(STUN.createShortTermKey(getRemoteCandidate().getPassword()))); // from the remote destination
			bindingRequest.setFingerprint(new STUNFingerprintAttribute());
		}
		else
		{
			if (getRemoteCandidate().getUsername() == null && getRemoteCandidate().getPassword() == null)
				Log.warn("Could not create binding request. Remote candidate username and password were null.");
			else if (getRemoteCandidate().getUsername() == null)
				Log.warn("Could not create binding request. Remote candidate username was null.");
			else
				Log.warn("Could not create binding request. Remote candidate password was null.");
		}
		return bindingRequest;
	}

	@Override
	public boolean equals(Object other)
	{
		var otherPair = Global.tryCast(other, ICECandidatePair.class);
		// Two pairs are equal when both their local and their remote candidates are equal;
		// ICECheckList.findMatchingCandidatePair relies on this.
		return otherPair != null ? otherPair.getLocalCandidate().equals(getLocalCandidate()) && otherPair.getRemoteCandidate().equals(getRemoteCandidate()) : false;
	}

	@Override
	public int hashCode()
	{
		return super.hashCode();
	}

	public String getFoundation()
		throws Exception
	{
		// The pair foundation is the local foundation followed directly by the remote one, with no
		// separator.
		return StringExtensions.concat(getLocalCandidate().getFoundation(), getRemoteCandidate().getFoundation());
	}

	public void notifyDataSent()
	{
		// The lock orders this write with startKeepAlive, which sets the flag back to true.
		synchronized (_keepAliveLock)
		{

			_needsKeepAlive = false;

		}
	}

	final void createPermissionFailure(ICECreatePermissionFailureArgs e)
	{
		// Failures reach the local candidate's relay failure event only while keep-alive is
		// running and the candidate is not closing; otherwise they are dropped without logging.
		if (_keepAliveActive && !getLocalCandidate().getClosing())
		{
			if (Log.getIsWarnEnabled())
			{
				Log.warn(StringExtensions.format("Could not extend {0} | {1} permission for stream {2}.", getLocalCandidate().toString(), getRemoteCandidate().toString(), IntegerExtensions.toString(getLocalCandidate().getMediaStreamIndex())), e.getException());
			}

			getLocalCandidate().getOnRelayFailure().invoke(this);
		}
	}

	final void createPermissionSuccess(ICECreatePermissionSuccessArgs e)
	{
		// A success moves the expiry five minutes ahead, which keeps permissionIsExpiring false
		// until the final minute.
		updatePermissionExpiresTimestamp();

		if (Log.getIsDebugEnabled())
		{
			Log.debugFormat("Extended {0} | {1} permission for stream {2}.", new String[] { getLocalCandidate().toString(), getRemoteCandidate().toString(), IntegerExtensions.toString(getLocalCandidate().getMediaStreamIndex()) });
		}
	}

	final void refreshFailure(ICERefreshFailureArgs e)
	{
		if (_keepAliveActive && !getLocalCandidate().getClosing())
		{
			if (Log.getIsWarnEnabled())
			{
				Log.warn(StringExtensions.format("Could not refresh {0} for stream {1}.", getLocalCandidate().toString(), IntegerExtensions.toString(getLocalCandidate().getMediaStreamIndex())), e.getException());
			}

			getLocalCandidate().getOnRelayFailure().invoke(this);
		}
	}

	final void refreshSuccess(ICERefreshSuccessArgs e)
	{
		if (Log.getIsDebugEnabled())
		{
			Log.debugFormat("Refreshed {0} for stream {1}.", new String[] { getLocalCandidate().toString(), IntegerExtensions.toString(getLocalCandidate().getMediaStreamIndex()) });
		}
	}

	final void keepAliveLoop(ManagedThread thread)
		throws Exception
	{
		// Decided once per loop: a relayed local candidate gets the TURN server address on each
		// send, the periodic refresh and permission work, and deallocation on exit.
		boolean isRelayed = (getLocalCandidate() instanceof ICEUdpRelayedCandidate);
		int refreshCount = 0;

		while (_keepAliveActive)
		{

			thread.loopBegin();

			// create request
			STUNBindingRequest request = createBindingRequest();

			if (_needsKeepAlive)
			{
				Log.debugFormat("Keeping {0} alive for {1} stream.", new String[] { toString(), getLocalCandidate().getSdpMediaType() });
			}

			// send request
			TransportAddress serverAddress = null;
			if (isRelayed)
			{
				serverAddress = ((ICEUdpRelayedCandidate)getLocalCandidate()).getServerAddress();
			}
			ICESendRequestArgs e = new ICESendRequestArgs(request, getRemoteCandidate());
			e.setTurnRelay(serverAddress);
			// Asks the broker for at most three attempts per keep-alive request.
			e.setMaxAttempts(3);
			((ICEUdpCandidate)getLocalCandidate()).getMessageBroker().sendRequest(e);

			if (isRelayed)
			{
				// With _refreshEvery at 15 and a 1000 ms interval, the refresh and permission
				// checks run about every 15 seconds.
				refreshCount++;

				// refresh
				if (refreshCount == _refreshEvery)
				{
					var relayed = (ICEUdpRelayedCandidate)getLocalCandidate();

					// refresh
					if (relayed.needsRefresh())
					{
						if (Log.getIsDebugEnabled())
						{
							Log.debugFormat("Refreshing {0} for stream {1}...", new String[] { getLocalCandidate().toString(), IntegerExtensions.toString(getLocalCandidate().getMediaStreamIndex()) });
						}

						// callback exceptions are ignored
						ICERefreshArgs ra = new ICERefreshArgs();
						ra.setOnFailure(new SingleAction<ICERefreshFailureArgs>() { @Override public void invoke(ICERefreshFailureArgs args) { try { ICECandidatePair.this.refreshFailure(args); } catch (Exception ex) { } } });
						ra.setOnSuccess(new SingleAction<ICERefreshSuccessArgs>() { @Override public void invoke(ICERefreshSuccessArgs args) { try { ICECandidatePair.this.refreshSuccess(args); } catch (Exception ex) { } } });
						relayed.refresh(ra);
					}

					// extend permission
					if (permissionIsExpiring())
					{
						if (Log.getIsDebugEnabled())
						{
							Log.debugFormat("Extending {0} | {1} permission for stream {2}...", new String[] { getLocalCandidate().toString(), getRemoteCandidate().toString(), IntegerExtensions.toString(getLocalCandidate().getMediaStreamIndex()) });
						}

						ICECreatePermissionArgs pa = new ICECreatePermissionArgs(getRemoteCandidate());
						pa.setOnFailure(new SingleAction<ICECreatePermissionFailureArgs>() { @Override public void invoke(ICECreatePermissionFailureArgs args) { try { ICECandidatePair.this.createPermissionFailure(args); } catch (Exception ex) { } } });
						pa.setOnSuccess(new SingleAction<ICECreatePermissionSuccessArgs>() { @Override public void invoke(ICECreatePermissionSuccessArgs args) { try { ICECandidatePair.this.createPermissionSuccess(args); } catch (Exception ex) { } } });
						relayed.createPermission(pa);
					}

					// reset
					refreshCount = 0;
				}
			}

			// alive          
			_needsKeepAlive = true;

			// sleep
			ManagedThread.sleep(MathAssistant.max(getKeepAliveInterval(), 1000));

			thread.loopEnd();

		}

		// stopKeepAlive stores this before it clears the volatile _keepAliveActive, so the loop
		// sees the callback passed to that stop call.
		var callbackState = _stopKeepAliveCallbackState;

		// a relayed candidate releases its allocation, which takes the callback
		if (isRelayed)
		{

			((ICEUdpRelayedCandidate)getLocalCandidate()).deallocate(callbackState);

		} else {

			// A null callback is allowed and skipped.
			if (callbackState != null)
			{
				callbackState.execute();
			}

		}
	}

	private boolean permissionIsExpiring()
	{
		// Example: an expiry at 400000 ms gives a threshold of 340000, so any time after 340000
		// counts as expiring.
		long expires = _permissionExpiresTimestamp - 60000;
		return getTimestamp() > expires;
	}

	public boolean startKeepAlive()
	{
		boolean result = true;

		synchronized (_keepAliveLock)
		{

			// no twice
			if (_keepAliveStopped || _keepAliveActive || getLocalCandidate().getDisableKeepAliveThread())
			{
				result = false;

			} else {
			
				_keepAliveActive = true;
				_needsKeepAlive = true;
				_refreshEvery = 15; // called every (KeepAliveInterval * RefreshEvery) milliseconds
				_permissionExpiresTimestamp = 0; // ensures a create permission request is sent out before the first refresh
				_stopKeepAliveCallbackState = null;
			
				// Exceptions thrown by keepAliveLoop are caught and dropped here.
				_keepAliveThread = new ManagedThread(new SingleAction<ManagedThread>() { @Override public void invoke(ManagedThread args) { try { ICECandidatePair.this.keepAliveLoop(args); } catch (Exception ex) { } } });
				_keepAliveThread.setIsBackground(true);
				_keepAliveThread.start();

			}

		}

		return result;
	}

	public boolean stopKeepAlive(CallbackState callbackState)
	{
		boolean result = true;

		synchronized (_keepAliveLock)
		{

			// Marked stopped even when the loop is not running, which blocks any later
			// startKeepAlive.
			_keepAliveStopped = true;
			if (_keepAliveActive)
			{

				// Stored before the volatile flag is cleared so the loop thread reads it after it
				// exits.
				_stopKeepAliveCallbackState = callbackState;
				_keepAliveActive = false;

			} else {

				result = false;

			}

		}

		// not running, so the callback runs here, outside the lock
		if (!result && callbackState != null)
		{
			callbackState.execute();
		}

		return result;
	}

	@Override
	public String toString()
	{
		String desc = "";
		try
		{

			desc = StringExtensions.format("{0} | {1}", getLocalCandidate().toString(), getRemoteCandidate().toString());

		} catch (Exception ex) {

			// If a candidate's toString throws, this falls back to address:port for both
			// candidates.
			desc = StringExtensions.format("{0}:{1} | {2}:{3}", new Object[] { getLocalCandidate().getIPAddress(), IntegerExtensions.toString(getLocalCandidate().getPort()), getRemoteCandidate().getIPAddress(), IntegerExtensions.toString(getRemoteCandidate().getPort()) });

		}
		return desc;
	}

	private void updatePermissionExpiresTimestamp()
	{
		_permissionExpiresTimestamp = getTimestamp() + 300000; // permissions last 5 minutes
	}

	private long getTimestamp()
	{
		// Dividing by 10000 puts the result in the same millisecond units as the 60000 and 300000
		// offsets.
		return DateExtensions.getTicks(DateExtensions.getUtcNow()) / (long)10000;
	}

}
