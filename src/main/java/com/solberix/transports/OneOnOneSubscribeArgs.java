/*
 * Subscription options for one one-on-one channel that attach success, failure and receive
 * handlers, each holding these options to reach the owner.
 */
package com.solberix.transports;

import fm.websync.SubscribeArgs;

class OneOnOneSubscribeArgs extends SubscribeArgs {
		final WebsyncOneOnOne oneOnOne;
		
		OneOnOneSubscribeArgs(WebsyncOneOnOne oneOnOne, String channel) throws Exception {
			super(channel);
			this.oneOnOne = oneOnOne;
			setOnSuccess(new OneOnOneSubscribeSuccessAction(this));
			setOnFailure(new OneOnOneSubscribeFailureAction(this));
			setOnReceive(new OneOnOneReceiveAction(this));
		}
	}
