/*
 * Chatroom connect options that keep the requested channel and chatroom and attach the handlers
 * that run when connecting succeeds or fails.
 */
package com.solberix.transports;

import fm.websync.ConnectArgs;

class ChatroomConnectArgs extends ConnectArgs {
		final String channel;
		final WebsyncChatroom chatroom;
		
		ChatroomConnectArgs(WebsyncChatroom chatroom, String channel) {
			this.chatroom = chatroom;
			this.channel = channel;
			setOnSuccess(new ChatroomConnectSuccessAction(this));
			setOnFailure(new ChatroomConnectFailureAction(this));
		}
	}
