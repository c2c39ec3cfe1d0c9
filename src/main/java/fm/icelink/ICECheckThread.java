/*
 * Runs ICE connectivity checks on a background thread that polls a supplied function for the next
 * waiting candidate pair, taking at most one pair per pass with passes at least 20 ms apart. A
 * pair whose local candidate is relayed first gets a TURN permission for its remote candidate, and
 * only on success is its STUN binding request sent; other pairs are sent straight away. Each
 * asynchronous request carries its pair as a dynamic value under one key, and every handler reads
 * that value and unsets it. A successful response is checked for source address, message integrity
 * and XOR-mapped address, then turned into a valid, possibly nominated, pair. The thread can be
 * started once, and after stop it cannot be started again.
 */
package fm.icelink;

import fm.EmptyAction;
import fm.EmptyFunction;
import fm.IntegerExtensions;
import fm.Log;
import fm.ManagedThread;
import fm.SingleAction;

class ICECheckThread {
	/**
	 * Key under which the pair rides on permission and request args, so the asynchronous callbacks
	 * can recover it.
	 */
	private String _candidatePairKey = "fm.icelink.checkthread.candidatepair";
	private ManagedThread _thread;
	private Object _runningLock = new Object();
	/**
	 * Set by start and cleared by stop; it ends the loop and makes sendRequestBeforeSend cancel
	 * outgoing requests.
	 */
	private volatile boolean _running = false;
	/**
	 * Set by stop and never cleared, so start becomes a no-op once the thread has been stopped.
	 */
	private volatile boolean _stopped = false;
	private ICEAgentRole _role;
	private int _keepAliveInterval;
	/**
	 * Called once per loop pass; a null result means there is nothing to check on that pass.
	 */
	private EmptyFunction<ICECandidatePair> _getWaitingCandidatePair;
	/**
	 * Invoked after a pair has been nominated.
	 */
	private EmptyAction _concludeProcessing;

	/**
	 * For a relayed local candidate the TURN server address is passed so the request goes through
	 * the relay; otherwise the relay stays null. Attempt is 0 for a first check and grows by one
	 * on each retry from sendRequestFailure.
	 */
	private void checkCandidatePair(ICECandidatePair candidatePair, int attempt) throws Exception {
		STUNBindingRequest request = candidatePair.createBindingRequest();
		TransportAddress serverAddress = candidatePair.getLocalCandidate() instanceof ICEUdpRelayedCandidate ? ((ICEUdpRelayedCandidate)candidatePair.getLocalCandidate()).getServerAddress() : null;

		ICESendRequestArgs args = new ICESendRequestArgs(request, candidatePair.getRemoteCandidate());
		args.setAttempt(attempt);
		args.setTurnRelay(serverAddress);
		// The callbacks swallow exceptions because the action interface cannot throw checked ones.
		args.setOnBeforeSend(new SingleAction<ICESendRequestBeforeSendArgs>() {
			@Override
			public void invoke(ICESendRequestBeforeSendArgs args) { try {
				sendRequestBeforeSend(args);
			} catch (Exception ex) { } }
		});
		args.setOnFailure(new SingleAction<ICESendRequestFailureArgs>() {
			@Override
			public void invoke(ICESendRequestFailureArgs args) { try {
				sendRequestFailure(args);
			} catch (Exception ex) { } }
		});
		args.setOnSuccess(new SingleAction<ICESendRequestSuccessArgs>() {
			@Override
			public void invoke(ICESendRequestSuccessArgs args) { try {
				sendRequestSuccess(args);
			} catch (Exception ex) { } }
		});
		args.setDynamicValue(_candidatePairKey, candidatePair);

		((ICEUdpCandidate)candidatePair.getLocalCandidate()).getMessageBroker().sendRequest(args);
	}

	/**
	 * Marks the pair Failed without sending any binding request.
	 */
	final void createPermissionFailure(ICECreatePermissionFailureArgs args) {
		ICECandidatePair candidatePair = (ICECandidatePair)args.getDynamicValue(_candidatePairKey);
		args.unsetDynamicValue(_candidatePairKey);

		if(Log.getIsWarnEnabled()) {
			Log.warnFormat("Check failed from {0} to {1} for {2} stream - could not create permission. {3}", new String[] { candidatePair.getLocalCandidate().toString(), candidatePair.getRemoteCandidate().toString(), candidatePair.getLocalCandidate().getSdpMediaType(), args.getException().getMessage() });
		}

		candidatePair.setState(ICECandidatePairState.Failed);
	}

	/**
	 * The permission now exists, so the relayed pair is checked as a first attempt.
	 */
	final void createPermissionSuccess(ICECreatePermissionSuccessArgs args) throws Exception {
		ICECandidatePair candidatePair = (ICECandidatePair)args.getDynamicValue(_candidatePairKey);
		args.unsetDynamicValue(_candidatePairKey);

		checkCandidatePair(candidatePair, 0);
	}

	public boolean getIsRunning() {
		return _running;
	}

	public ICECheckThread(ICEAgentRole role, int keepAliveInterval, EmptyFunction<ICECandidatePair> getWaitingCandidatePair, EmptyAction concludeProcessing) {
		_role = role;
		_keepAliveInterval = keepAliveInterval;
		_getWaitingCandidatePair = getWaitingCandidatePair;
		_concludeProcessing = concludeProcessing;
	}

	final void loop(ManagedThread thread) throws Exception {
		while(_running) {
			thread.loopBegin();

			ICECandidatePair candidatePair = _getWaitingCandidatePair.invoke();
			if(candidatePair != null) {
				// The state changes before any asynchronous work starts, so it shows the
				// outstanding check.
				candidatePair.setState(ICECandidatePairState.InProgress);

				if(candidatePair.getLocalCandidate() instanceof ICEUdpRelayedCandidate) {
					ICEUdpRelayedCandidate relayedCandidate = (ICEUdpRelayedCandidate)candidatePair.getLocalCandidate();

					ICECreatePermissionArgs args = new ICECreatePermissionArgs(candidatePair.getRemoteCandidate());
					args.setOnSuccess(new SingleAction<ICECreatePermissionSuccessArgs>() {
						@Override
						public void invoke(ICECreatePermissionSuccessArgs args) { try {
							createPermissionSuccess(args);
						} catch (Exception ex) { } }
					});
					args.setOnFailure(new SingleAction<ICECreatePermissionFailureArgs>() {
						@Override
						public void invoke(ICECreatePermissionFailureArgs args) { try {
							createPermissionFailure(args);
						} catch (Exception ex) { } }
					});
					args.setDynamicValue(_candidatePairKey, candidatePair);
					relayedCandidate.createPermission(args);
				}
				else
				{
					checkCandidatePair(candidatePair, 0);
				}
			}

			// Paces the loop: for example, with a pair waiting on every pass, new checks start no
			// more than about once every 20 ms.
			ManagedThread.sleep(20);

			thread.loopEnd();
		}
	}

	/**
	 * Once stop has run, any request still about to go out is cancelled and its pair reference
	 * dropped; while running, the args are left untouched.
	 */
	final void sendRequestBeforeSend(ICESendRequestBeforeSendArgs args) {
		if(!_running) {
			args.unsetDynamicValue(_candidatePairKey);
			args.setCancel(true);
			return;
		}
	}

	/**
	 * The error code comes from the unknown-code exception itself or from mapping the exception
	 * class. Codes 401, 430, 431, 432 and 500 resend the check: a 431 on attempt 0 is resent as
	 * attempt 1. Any other code, or a non-STUN exception, fails the pair.
	 */
	final void sendRequestFailure(ICESendRequestFailureArgs args) throws Exception {
		ICECandidatePair candidatePair = (ICECandidatePair)args.getDynamicValue(_candidatePairKey);
		args.unsetDynamicValue(_candidatePairKey);

		if(args.getException() instanceof fm.icelink.STUNException) {
			int errorCode = 0;
			if(args.getException() instanceof fm.icelink.STUNUnknownErrorCodeException) {
				errorCode = ((fm.icelink.STUNUnknownErrorCodeException)args.getException()).getErrorCode();
			}
			else {
				errorCode = STUNException.getCode(args.getException().getClass());
			}

			if(errorCode == 401 || errorCode == 430 || errorCode == 431 || errorCode == 432 || errorCode == 500) {
				Log.debugFormat("Retrying check from {0} to {1} for {2} stream. {3}", new String[] { candidatePair.getLocalCandidate().toString(), candidatePair.getRemoteCandidate().toString(), candidatePair.getLocalCandidate().getSdpMediaType(), args.getException().getMessage() });

				checkCandidatePair(candidatePair, args.getAttempt() + 1);
				return;
			}
		}

		candidatePair.setState(ICECandidatePairState.Failed);
	}

	final void sendRequestSuccess(ICESendRequestSuccessArgs args) throws Exception {
		ICECandidatePair candidatePair = (ICECandidatePair)args.getDynamicValue(_candidatePairKey);
		args.unsetDynamicValue(_candidatePairKey);

		// Discarded packets are only logged and do not affect the check.
		if(args.getDiscardedPacketCount() > 0) {
			if(Log.getIsWarnEnabled()) {
				Log.warnFormat("{0} packets discarded from {1} to {2} for {3} stream.", new String[] { IntegerExtensions.toString(Integer.valueOf(args.getDiscardedPacketCount())), candidatePair.getRemoteCandidate().toString(), candidatePair.getLocalCandidate().toString(), candidatePair.getLocalCandidate().getSdpMediaType() });
			}
		}

		String remoteIPAddress = args.getRemoteAddress().getIPAddress();
		// The response must come from exactly the remote candidate's IP and port; the IP
		// comparison also treats two nulls as equal.
		if((remoteIPAddress == null ? candidatePair.getRemoteCandidate().getIPAddress() != null : !remoteIPAddress.equals(candidatePair.getRemoteCandidate().getIPAddress())) || args.getRemoteAddress().getPort() != candidatePair.getRemoteCandidate().getPort()) {
			candidatePair.setState(ICECandidatePairState.Failed);
			return;
		}

		STUNMessageIntegrityAttribute attr = args.getResponse().getMessageIntegrity();
		if(attr == null) {
			if(Log.getIsDebugEnabled()) {
				Log.debugFormat("Check discarded from {0} to {1} for {2} stream. Message integrity not found.", new String[] { candidatePair.getLocalCandidate().toString(), candidatePair.getRemoteCandidate().toString(), candidatePair.getLocalCandidate().getSdpMediaType() });
			}

			candidatePair.setState(ICECandidatePairState.Failed);
			return;
		}

		// Integrity is verified with a short-term key derived from the remote candidate's
		// password.
		if(!attr.isValid(STUN.createShortTermKey(candidatePair.getRemoteCandidate().getPassword()))) {
			if(Log.getIsDebugEnabled()) {
				Log.debugFormat("Check discarded from {0} to {1} for {2} stream. Message integrity check failed.", new String[] { candidatePair.getLocalCandidate().toString(), candidatePair.getRemoteCandidate().toString(), candidatePair.getLocalCandidate().getSdpMediaType() });
			}

			candidatePair.setState(ICECandidatePairState.Failed);
			return;
		}

		STUNXorMappedAddressAttribute xorMappedAddress = args.getResponse().getXorMappedAddress();
		if(xorMappedAddress == null) {
			if(Log.getIsDebugEnabled()) {
				Log.debugFormat("Check discarded from {0} to {1} for {2} stream. XOR-mapped address not found.", new String[] { candidatePair.getLocalCandidate().toString(), candidatePair.getRemoteCandidate().toString(), candidatePair.getLocalCandidate().getSdpMediaType() });
			}

			candidatePair.setState(ICECandidatePairState.Failed);
			return;
		}

		// The XOR-mapped address is this side's address as the peer saw it. If no local candidate
		// matches it, a peer reflexive candidate is built on the local one, copying its identity
		// and credentials and taking the request's priority, and is reported through
		// raiseLearnedCandidate.
		ICECandidate matchingCandidate = candidatePair.getLocalCandidate().getFindMatchingLocalCandidate().invoke(xorMappedAddress.getIPAddress(), xorMappedAddress.getPort());
		if(matchingCandidate == null) {
			ICEUdpCandidate localCandidate = (ICEUdpCandidate)candidatePair.getLocalCandidate();

			ICEUdpPeerReflexiveCandidate peerReflexiveCandidate = new ICEUdpPeerReflexiveCandidate(xorMappedAddress.getIPAddress(), xorMappedAddress.getPort(), localCandidate.getComponentId(), localCandidate.getSdpMediaType(), localCandidate.getMediaStreamIndex(), localCandidate);
			peerReflexiveCandidate.setCname(localCandidate.getCname());
			peerReflexiveCandidate.setUsername(localCandidate.getUsername());
			peerReflexiveCandidate.setPassword(localCandidate.getPassword());
			peerReflexiveCandidate.setPriority(args.getRequest().getPriority().getPriority());

			matchingCandidate = peerReflexiveCandidate;

			candidatePair.getLocalCandidate().raiseLearnedCandidate(peerReflexiveCandidate);

			if(Log.getIsDebugEnabled()) {
				Log.debugFormat("Learned new local peer reflexive candidate {0} for {1} stream.", new String[] { peerReflexiveCandidate.toString(), candidatePair.getLocalCandidate().getSdpMediaType() });
			}
		}

		// The valid pair joins the matched local candidate with the original remote one; an
		// existing matching pair is reused, otherwise this new pair gets a priority for the
		// current role.
		ICECandidatePair tempMatchingCandidatePair = new ICECandidatePair(matchingCandidate, candidatePair.getRemoteCandidate());
		tempMatchingCandidatePair.setKeepAliveInterval(_keepAliveInterval);

		ICECandidatePair matchingCandidatePair = candidatePair.getLocalCandidate().getFindMatchingCandidatePair().invoke(tempMatchingCandidatePair);
		if(matchingCandidatePair == null) {
			tempMatchingCandidatePair.assignPriority(_role);

			matchingCandidatePair = tempMatchingCandidatePair;
		}

		matchingCandidatePair.setValid(true);

		// The valid-pair handler fires before the checked pair records its valid pair and becomes
		// Succeeded.
		candidatePair.getLocalCandidate().getOnValidPairFound().invoke(matchingCandidatePair);

		candidatePair.setValidPair(matchingCandidatePair);
		candidatePair.setState(ICECandidatePairState.Succeeded);

		// Controlling nominates when its own request carried USE-CANDIDATE; controlled nominates
		// when it earlier received USE-CANDIDATE for this pair. Both paths flag the pair, fire the
		// nominated handler and then conclude processing.
		if(_role == ICEAgentRole.Controlling && args.getRequest().getUseCandidate() != null) {
			matchingCandidatePair.setNominated(true);
			matchingCandidatePair.getLocalCandidate().getOnNominatedPairFound().invoke();

			_concludeProcessing.invoke();
		}
		else if(_role == ICEAgentRole.Controlled && candidatePair.getUseCandidateReceived()) {
			matchingCandidatePair.setNominated(true);
			matchingCandidatePair.getLocalCandidate().getOnNominatedPairFound().invoke();

			_concludeProcessing.invoke();
		}
	}

	/**
	 * The lock makes the check and set atomic, so concurrent calls create only one thread, and
	 * running is already true before the loop first tests it.
	 */
	public void start() {
		synchronized(_runningLock) {
			if(_stopped || _running) {
				return;
			}
			_running = true;
		}

		_thread = new ManagedThread(new SingleAction<ManagedThread>() {
			@Override
			public void invoke(ManagedThread thread) { try {
				loop(thread);
			} catch (Exception ex) { } }
		});
		_thread.setIsBackground(true);
		_thread.start();
	}

	/**
	 * The loop exits after its current pass, and requests still about to go out are cancelled;
	 * stop does not wait for the thread to finish.
	 */
	public void stop() {
		synchronized(_runningLock) {
			_stopped = true;
			_running = false;
		}
	}
}
