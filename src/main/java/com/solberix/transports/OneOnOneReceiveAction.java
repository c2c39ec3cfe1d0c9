package com.solberix.transports;

import fm.SingleAction;
import fm.websync.SubscribeReceiveArgs;

/**
 * Hands what is published on the user's channel to the one-on-one chat's router.
 */
class OneOnOneReceiveAction extends SingleAction {
	final OneOnOneSubscribeArgs subscribeArgs;

	OneOnOneReceiveAction(OneOnOneSubscribeArgs subscribeArgs) {
		this.subscribeArgs = subscribeArgs;
	}

	@Override
	public void invoke(Object argument) {
		SubscribeReceiveArgs args = (SubscribeReceiveArgs)argument;
		// The router is read at each message, so a later start's router gets the messages from
		// then on.
		subscribeArgs.oneOnOne.router.route(args.getDataJson());
	}
}
