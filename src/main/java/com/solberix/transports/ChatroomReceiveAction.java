package com.solberix.transports;

import fm.SingleAction;
import fm.websync.SubscribeReceiveArgs;

/**
 * Hands what is published on the room's channel to the room's router.
 */
class ChatroomReceiveAction extends SingleAction {
	final ChatroomSubscribeArgs subscribeArgs;

	ChatroomReceiveAction(ChatroomSubscribeArgs subscribeArgs) {
		this.subscribeArgs = subscribeArgs;
	}

	@Override
	public void invoke(Object argument) {
		SubscribeReceiveArgs args = (SubscribeReceiveArgs)argument;
		// The router is read at each message, so a later start's router gets the messages from
		// then on.
		subscribeArgs.chatroom.router.route(args.getDataJson());
	}
}
