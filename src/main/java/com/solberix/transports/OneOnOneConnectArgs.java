/*
 * One-on-one connect options that keep the requested channel and owner and attach the handlers
 * that run when connecting succeeds or fails.
 */
package com.solberix.transports;

import fm.websync.ConnectArgs;

class OneOnOneConnectArgs extends ConnectArgs {
		final String channel;
		final WebsyncOneOnOne oneOnOne;
		
		OneOnOneConnectArgs(WebsyncOneOnOne oneOnOne, String channel) {
			this.oneOnOne = oneOnOne;
			this.channel = channel;
			setOnSuccess(new OneOnOneConnectSuccessAction(this));
			setOnFailure(new OneOnOneConnectFailureAction(this));
		}
	}
