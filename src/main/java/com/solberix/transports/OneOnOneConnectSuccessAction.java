/*
 * After a one-on-one connection succeeds, logs it, stores the channel on the owner with a leading
 * slash and then subscribes to it.
 */
package com.solberix.transports;

import com.solberix.utils.Logger;

import fm.SingleAction;
import fm.websync.ConnectSuccessArgs;

class OneOnOneConnectSuccessAction extends SingleAction {
		final OneOnOneConnectArgs connectArgs;
		
		OneOnOneConnectSuccessAction(OneOnOneConnectArgs connectArgs) {
			this.connectArgs = connectArgs;
		}

		@Override
		public void invoke(Object argument) {
			ConnectSuccessArgs args = (ConnectSuccessArgs)argument;
			onConnectSuccess(args);
		}

		public void onConnectSuccess(ConnectSuccessArgs args) {
			Logger.error("Connection to server established");
			// Adds a missing leading slash, so "user42" becomes "/user42" while "/user42" stays
			// unchanged.
			if (!connectArgs.channel.startsWith("/")) {
				connectArgs.oneOnOne.channel = "/" + connectArgs.channel;
			} else {
				connectArgs.oneOnOne.channel = connectArgs.channel;
			}
			// Subscribes through the shared instance, which is connectArgs.oneOnOne only when
			// connect was called on getInstance().
			WebsyncOneOnOne.getInstance().subscribe(connectArgs.oneOnOne.channel);
		}
	}
