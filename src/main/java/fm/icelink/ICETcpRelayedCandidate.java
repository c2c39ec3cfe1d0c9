/*
 * Keeps one relayed TCP candidate: the TURN server address, the TURN credentials, the current
 * nonce and the allocation's expiry time. It sends CreatePermission, Refresh and zero-lifetime
 * Refresh (deallocate) requests through the message broker taken from the base candidate. Each
 * request carries the current nonce and message integrity built from username, realm and password.
 * Each request's failure handler adopts a fresh nonce from a stale-nonce error, or accepts a
 * server error, and re-sends with the attempt number raised. Caller state reaches the asynchronous
 * handlers as dynamic values stored on the send arguments.
 */
package fm.icelink;

import fm.CallbackState;
import fm.DateExtensions;
import fm.IntegerExtensions;
import fm.Log;
import fm.ManagedThread;
import fm.SingleAction;
import fm.StringExtensions;

import java.util.Date;

class ICETcpRelayedCandidate extends ICETcpCandidate
{
//	#region Fields

		private TransportAddress _mappedAddress;
		private TransportAddress _serverAddress;

		private String _turnUsername;
		private String _turnRealm;
		private String _turnPassword;

		/**
		 * Set in the constructor to now plus the granted lifetime and reset by refreshSuccess;
		 * refresh compares the clock against it to decide whether to send.
		 */
		private Date _expires = new Date();
		private static byte _typePreference = 0;
		/**
		 * Key under which the caller's ICECreatePermissionArgs ride on the send arguments, so the
		 * success and failure handlers can raise the caller's callbacks.
		 */
		private String _createPermissionArgsKey = "fm.icelink.icetcprelayedcandidate.createpermissionargs";
		/**
		 * Key under which deallocate stores the caller's CallbackState on the send arguments.
		 */
		private static String _callbackStateKey = "fm.icelink.callbackstate";
		/**
		 * Sent in every request and replaced whenever a failure carries a STUNStaleNonceException;
		 * the constructor turns a null nonce into the empty string.
		 */
		private String _nonce = StringExtensions.empty;

//	#endregion

//	#region Constructors

		public ICETcpRelayedCandidate(
			String foundation,
			int componentId,
			int priority,
			String ipAddress,
			int port,
			ICETcpCandidate baseCandidate,
			TransportAddress mappedAddress,
			TransportAddress serverAddress,
			int lifetimeSeconds,
			String turnUsername,
			String turnRealm,
			String turnPassword,
			String nonce
		)
			throws
				Exception
		{
			super(foundation, componentId, priority, ipAddress, port);

			// set base candidate
			updateFromBaseCandidate(this);
			setMappedAddress(mappedAddress);
			setServerAddress(serverAddress);
			setTurnUsername(turnUsername);
			setTurnRealm(turnRealm);
			setTurnPassword(turnPassword);

			// set nonce
			_nonce = (nonce != null) ? nonce : StringExtensions.empty;

			// register host candidate
			if (baseCandidate != null)
			{
				// Every request below goes through the broker set here; with a null baseCandidate
				// this constructor sets none.
				super.setMessageBroker(baseCandidate.getMessageBroker());
				if (baseCandidate instanceof ICETcpHostCandidate)
				{
					ICETcpHostCandidate hostCandidate = (ICETcpHostCandidate)baseCandidate;
					hostCandidate.setRelayedCandidate(this);
					// Recomputes the priority from the type preference and the host's local
					// preference, replacing the priority passed to the superclass constructor.
					super.setPriority(_typePreference, hostCandidate.getLocalPreference());
				}
			}

			// set expires
			_expires = DateExtensions.addSeconds(DateExtensions.getUtcNow(), lifetimeSeconds);
		}

//	#endregion

//	#region Methods

		private void createPermission(final ICECreatePermissionArgs args, final int attempt)
			throws
				Exception
		{
			STUNCreatePermissionRequest request = new STUNCreatePermissionRequest();
			// TURN permissions cover an IP address only, so the port is 0; the transaction id is
			// passed for the XOR encoding.
			request.setXorPeerAddress(new STUNXorPeerAddressAttribute(args.getRemoteAddress().getIPAddress(), 0, request.getTransactionId()));
			request.setUsername(new STUNUsernameAttribute(getTurnUsername()));
			request.setRealm(new STUNRealmAttribute(getTurnRealm()));
			request.setNonce(new STUNNonceAttribute(_nonce));
			// The server checks this integrity against username, realm, password and nonce, so all
			// four must match its current values or it returns an error.
			request.setMessageIntegrity(new STUNMessageIntegrityAttribute(STUN.createLongTermKey(getTurnUsername(), getTurnRealm(), getTurnPassword())));

			ICESendRequestArgs sendArgs = new ICESendRequestArgs(request, getServerAddress());
			sendArgs.setAttempt(attempt);
			sendArgs.setMaxAttempts(7);

			sendArgs.setOnSuccess(new SingleAction<ICESendRequestSuccessArgs>()
			{
				public void invoke(
					ICESendRequestSuccessArgs args
				)
				{
					try
					{
						// An exception thrown by the handler is caught and dropped here, so it
						// does not propagate into the broker's callback.
						createPermissionSuccess(args);
					}
					catch (Exception ex)
					{
						// ignore
					}
				}
			});

			sendArgs.setOnFailure(new SingleAction<ICESendRequestFailureArgs>()
			{
				public void invoke(
					ICESendRequestFailureArgs args
				)
				{
					try
					{
						createPermissionFailure(args);
					}
					catch (Exception ex)
					{
						// ignore
					}
				}
			});

			// Lets createPermissionSuccess and createPermissionFailure recover the caller's
			// arguments and re-send them on a retry.
			sendArgs.setDynamicValue(_createPermissionArgsKey, args);

			super.getMessageBroker().sendRequest(sendArgs);
		}

		public void createPermission(
			ICECreatePermissionArgs args
		)
			throws
				Exception
		{
			// Public entry point; retries come back through the private overload with a higher
			// attempt number.
			this.createPermission(args, 0);
		}

		final void createPermissionFailure(
			ICESendRequestFailureArgs args
		)
			throws
				Exception
		{
			ICECreatePermissionArgs dynamicValue = (ICECreatePermissionArgs)args.getDynamicValue(_createPermissionArgsKey);

			// Retries happen only for a stale nonce or a server error while the reported attempt
			// is below 3: starting from 0, failures at attempts 0, 1 and 2 re-send, and a failure
			// at attempt 3 ends the sequence.
			if (args.getAttempt() < 3)
			{
				if
				(
					args.getException() instanceof STUNStaleNonceException
				)
				{
					// Adopts the server's new nonce so the re-sent request, rebuilt from _nonce,
					// is accepted.
					_nonce = ((STUNStaleNonceException)args.getException()).getNonce().getValue();
				}
				else if
				(
					args.getException() instanceof STUNServerErrorException
				)
				{
					// Do nothing.
				}
				else
				{
					// Any other error ends the sequence at once: the failure callback runs, then
					// the complete callback.
					raiseCreatePermissionFailure(dynamicValue, new Exception(StringExtensions.format("CreatePermission request failed for {0}. {1}", toString(), args.getException().getMessage()), args.getException()));

					raiseCreatePermissionComplete(dynamicValue);
					return;
				}

				// Reached only for a stale nonce or server error; re-sends immediately with the
				// same caller arguments.
				this.createPermission(dynamicValue, args.getAttempt() + 1);
			}
			else
			{
				raiseCreatePermissionFailure(dynamicValue, new Exception(StringExtensions.format("CreatePermission request failed for {0} after several attempts. {1}", toString(), args.getException().getMessage()), args.getException()));

				raiseCreatePermissionComplete(dynamicValue);
			}
		}

		final void createPermissionSuccess(
			ICESendRequestSuccessArgs args
		)
		{
			// Log warning message.
			if ((args.getDiscardedPacketCount() > 0) && Log.getIsWarnEnabled())
			{
				Log.warnFormat("{0} packets discarded while creating permission for {1}.", new String[] { IntegerExtensions.toString(Integer.valueOf(args.getDiscardedPacketCount())), this.toString() });
			}

			ICECreatePermissionArgs dynamicValue = (ICECreatePermissionArgs)args.getDynamicValue(_createPermissionArgsKey);

			// Complete follows success here as it follows failure on the failure path, so
			// OnComplete fires once when a permission sequence ends.
			raiseCreatePermissionSuccess(dynamicValue);

			raiseCreatePermissionComplete(dynamicValue);
		}

		private void deallocate(
			final CallbackState state,
			final int attempt
		)
			throws
				Exception
		{
			STUNRefreshRequest request = new STUNRefreshRequest();
			// A lifetime of 0 in a TURN Refresh asks the server to delete the allocation.
			request.setLifetime(new STUNLifetimeAttribute(0));
			request.setUsername(new STUNUsernameAttribute(getTurnUsername()));
			request.setRealm(new STUNRealmAttribute(getTurnRealm()));
			request.setNonce(new STUNNonceAttribute(_nonce));
			request.setMessageIntegrity(new STUNMessageIntegrityAttribute(STUN.createLongTermKey(getTurnUsername(), getTurnRealm(), getTurnPassword())));

			ICESendRequestArgs args = new ICESendRequestArgs(request, getServerAddress());
			args.setAttempt(attempt);
			args.setMaxAttempts(7);

			args.setOnSuccess(new SingleAction<ICESendRequestSuccessArgs>()
			{
				public void invoke(
					ICESendRequestSuccessArgs args
				)
				{
					try
					{
						deallocateSuccess(args);
					}
					catch (Exception ex)
					{
						// ignore
					}
				}
			});

			args.setOnFailure(new SingleAction<ICESendRequestFailureArgs>()
			{
				public void invoke(
					ICESendRequestFailureArgs args
				)
				{
					try
					{
						deallocateFailure(args);
					}
					catch (Exception ex)
					{
						// ignore
					}
				}
			});

			// Carries the caller's callback to deallocateSuccess or deallocateFailure; it may be
			// null.
			args.setDynamicValue(_callbackStateKey, state);

			super.getMessageBroker().sendRequest(args);
		}

		public void deallocate(
			CallbackState state
		)
			throws
				Exception
		{
			this.deallocate(state, 0);
		}

		final void deallocateFailure(
			ICESendRequestFailureArgs args
		)
			throws
				Exception
		{
			CallbackState callback = (CallbackState)args.getDynamicValue(_callbackStateKey);
			// Removed after reading; a retry attaches it again through the new deallocate call.
			args.unsetDynamicValue(_callbackStateKey);

			// Same retry rule as createPermissionFailure; on every path that ends the sequence the
			// callback runs if it is not null, so the caller is notified whether or not
			// deallocation succeeded.
			if (args.getAttempt() < 3)
			{
				if
				(
					args.getException() instanceof STUNStaleNonceException
				)
				{
					_nonce = ((STUNStaleNonceException)args.getException()).getNonce().getValue();
				}
				else if
				(
					args.getException() instanceof STUNServerErrorException
				)
				{
					// Allow built-in attempt while dealing with a server error.
				}
				else
				{
					if (Log.getIsDebugEnabled())
					{
						Log.debugFormat("Deallocate failed for {0}. {1}", new String[] { this.toString(), args.getException().getMessage() });
					}

					if (callback != null)
					{
						callback.execute();
					}

					return;
				}

				// Sleep before deallocating.
				ManagedThread.sleep(20);

				// Follows a 20 ms pause; the rebuilt request uses any nonce adopted above.
				this.deallocate(callback, args.getAttempt() + 1);
			}
			else
			{
				if (Log.getIsWarnEnabled())
				{
					Log.warnFormat("Deallocate failed for {0} after several attempts. {1}", new String[] { this.toString(), args.getException().getMessage() });
				}

				if (callback != null)
				{
					callback.execute();
				}
			}
		}

		final void deallocateSuccess(
			ICESendRequestSuccessArgs args
		)
		{
			// Log warning message.
			if ((args.getDiscardedPacketCount() > 0) && Log.getIsWarnEnabled())
			{
				Log.warnFormat("{0} packets discarded while deallocating {1}.", new String[] { IntegerExtensions.toString(Integer.valueOf(args.getDiscardedPacketCount())), this.toString() });
			}

			CallbackState callback = (CallbackState)args.getDynamicValue(_callbackStateKey);
			// Unset once read, as in deallocateFailure.
			args.unsetDynamicValue(_callbackStateKey);

			if (callback != null)
			{
				callback.execute();
			}
		}

		public TransportAddress getMappedAddress()
		{
			return _mappedAddress;
		}

		@Override
		public TransportAddress getServerAddress()
		{
			return _serverAddress;
		}

		public String getTurnPassword()
		{
			return _turnPassword;
		}

		public String getTurnRealm()
		{
			return _turnRealm;
		}

		public String getTurnUsername()
		{
			return _turnUsername;
		}

		private void raiseCreatePermissionComplete(
			ICECreatePermissionArgs args
		)
		{
			// Each raise method does nothing when its handler is null; otherwise it builds fresh
			// arguments copying the remote address and dynamic properties.
			if (args.getOnComplete() != null)
			{
				ICECreatePermissionCompleteArgs completeArgs = new ICECreatePermissionCompleteArgs();
				completeArgs.setRemoteAddress(args.getRemoteAddress());
				completeArgs.setDynamicProperties(args.getDynamicProperties());

				args.getOnComplete().invoke(completeArgs);
			}
		}

		private void raiseCreatePermissionFailure(
			ICECreatePermissionArgs args,
			Exception exception
		)
		{
			if (args.getOnFailure() != null)
			{
				ICECreatePermissionFailureArgs failureArgs = new ICECreatePermissionFailureArgs();
				failureArgs.setRemoteAddress(args.getRemoteAddress());
				failureArgs.setDynamicProperties(args.getDynamicProperties());
				failureArgs.setException(exception);

				args.getOnFailure().invoke(failureArgs);
			}
		}

		private void raiseCreatePermissionSuccess(
			ICECreatePermissionArgs args
		)
		{
			if (args.getOnSuccess() != null)
			{
				ICECreatePermissionSuccessArgs successArgs = new ICECreatePermissionSuccessArgs();
				successArgs.setRemoteAddress(args.getRemoteAddress());
				successArgs.setDynamicProperties(args.getDynamicProperties());

				args.getOnSuccess().invoke(successArgs);
			}
		}

		public boolean refresh()
			throws
				Exception
		{
			// Returns true when a Refresh was sent, not when it succeeded; the outcome arrives
			// later in refreshSuccess or refreshFailure.
			return this.refresh(0);
		}

		private boolean refresh(
			int attempt
		)
			throws
				Exception
		{
			// False when expiry is more than 600000000 ticks away; for example, with expiry at
			// tick T, a call at tick T minus 700000000 sends nothing.
			boolean performedRefresh = false;

			// Refresh allocation if expiration date is within 1 minute.
			if (DateExtensions.getTicks(DateExtensions.getUtcNow()) > DateExtensions.getTicks(_expires) - 600000000L)
			{
				// create refresh request
				STUNRefreshRequest request = new STUNRefreshRequest();
				// do not set lifetime
				request.setUsername(new STUNUsernameAttribute(getTurnUsername()));
				request.setRealm(new STUNRealmAttribute(getTurnRealm()));
				request.setNonce(new STUNNonceAttribute(_nonce));
				request.setMessageIntegrity(new STUNMessageIntegrityAttribute(STUN.createLongTermKey(getTurnUsername(), getTurnRealm(), getTurnPassword())));

				// send request
				ICESendRequestArgs args = new ICESendRequestArgs(request, getServerAddress());
				args.setAttempt(attempt);
				args.setMaxAttempts(7);

				args.setOnSuccess(new SingleAction<ICESendRequestSuccessArgs>()
				{
					public void invoke(
						ICESendRequestSuccessArgs args
					)
					{
						try
						{
							refreshSuccess(args);
						}
						catch (Exception ex)
						{
							// ignore
						}
					}
				});

				args.setOnFailure(new SingleAction<ICESendRequestFailureArgs>()
				{
					public void invoke(
						ICESendRequestFailureArgs args
					)
					{
						try
						{
							refreshFailure(args);
						}
						catch (Exception ex)
						{
							// ignore
						}
					}
				});

				// No dynamic value is attached: the handlers need only the response and the
				// attempt number.
				super.getMessageBroker().sendRequest(args);

				performedRefresh = true;
			}

			return performedRefresh;
		}

		final void refreshFailure(
			ICESendRequestFailureArgs args
		)
			throws
				Exception
		{
			// Same retry rule as the other failure handlers; when it gives up, _expires is left
			// unchanged, so the next refresh() call is still inside the window and sends again.
			if (args.getAttempt() < 3)
			{
				if
				(
					args.getException() instanceof STUNStaleNonceException
				)
				{
					_nonce = ((STUNStaleNonceException)args.getException()).getNonce().getValue();
				}
				else if
				(
					args.getException() instanceof STUNServerErrorException
				)
				{
					// Allow built-in attempt while dealing with a server error.
				}
				else
				{
					// Log warning message.
					if (Log.getIsWarnEnabled())
					{
						Log.warnFormat("Refresh failed for {0}. {1}", new String[] { this.toString(), args.getException().getMessage() });
					}

					return;
				}

				// Sleep before refreshing.
				ManagedThread.sleep(20);

				// Its return value is ignored; _expires has not changed, so the retry is still
				// inside the window and sends.
				this.refresh(args.getAttempt() + 1);
			}
			else
			{
				// Log warning message.
				if (Log.getIsWarnEnabled())
				{
					Log.warnFormat("Refresh failed for {0} after several attempts. {1}", new String[] { this.toString(), args.getException().getMessage() });
				}
			}
		}

		final void refreshSuccess(
			ICESendRequestSuccessArgs args
		)
		{
			// Log warning message.
			if ((args.getDiscardedPacketCount() > 0) && Log.getIsWarnEnabled())
			{
				Log.warnFormat("{0} packets discarded while refreshing {1}.", new String[] { IntegerExtensions.toString(Integer.valueOf(args.getDiscardedPacketCount())), this.toString() });
			}

			// Without a lifetime attribute _expires stays as it was, so the next refresh() call
			// sends another request.
			STUNLifetimeAttribute lifetimeAttribute = args.getResponse().getLifetime();

			if (lifetimeAttribute != null)
			{
				// Log debug message.
				if (Log.getIsDebugEnabled())
				{
					Log.debugFormat("Allocation extended by {0} seconds for {1}.", new String[] { IntegerExtensions.toString(Integer.valueOf(lifetimeAttribute.getLifetime())), this.toString() });
				}

				// Reset expiration date with granted lifetime.
				_expires = DateExtensions.addSeconds(DateExtensions.getUtcNow(), lifetimeAttribute.getLifetime());
			}
		}

		private void setMappedAddress(
			TransportAddress mappedAddress
		)
		{
			_mappedAddress = mappedAddress;
		}

		private void setServerAddress(
			TransportAddress serverAddress
		)
		{
			_serverAddress = serverAddress;
		}

		private void setTurnPassword(
			String turnPassword
		)
		{
			_turnPassword = turnPassword;
		}

		private void setTurnRealm(
			String turnRealm
		)
		{
			_turnRealm = turnRealm;
		}

		private void setTurnUsername(
			String turnUsername
		)
		{
			_turnUsername = turnUsername;
		}

//	#endregion
}
