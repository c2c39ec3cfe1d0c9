/*
 * Subscription options for one chatroom channel that attach success, failure and receive handlers,
 * each holding these options to reach the chatroom.
 */
package com.solberix.transports;

import fm.websync.SubscribeArgs;

class ChatroomSubscribeArgs extends SubscribeArgs {
		final WebsyncChatroom chatroom;
		
		ChatroomSubscribeArgs(WebsyncChatroom chatroom, String channel) throws Exception {
			super(channel);
			this.chatroom = chatroom;
			setOnSuccess(new ChatroomSubscribeSuccessAction(this));
			setOnFailure(new ChatroomSubscribeFailureAction(this));
			setOnReceive(new ChatroomReceiveAction(this));
		}
	}
