/*
 * After the chatroom connects, stores the channel on the chatroom with a leading slash and then
 * subscribes to it.
 */
package com.solberix.transports;

import fm.SingleAction;
import fm.websync.ConnectSuccessArgs;

class ChatroomConnectSuccessAction extends SingleAction {
		final ChatroomConnectArgs connectArgs;
		
		ChatroomConnectSuccessAction(ChatroomConnectArgs connectArgs) {
			this.connectArgs = connectArgs;
		}

		@Override
		public void invoke(Object argument) {
			ConnectSuccessArgs args = (ConnectSuccessArgs)argument;
			onConnectSuccess(args);
		}

		public void onConnectSuccess(ConnectSuccessArgs args) {
			// Adds a missing leading slash, so "lobby" becomes "/lobby" while "/lobby" stays
			// unchanged.
			if (!connectArgs.channel.startsWith("/")) {
				connectArgs.chatroom.channel = "/" + connectArgs.channel;
			} else {
				connectArgs.chatroom.channel = connectArgs.channel;
			}
			// Subscribes through the shared instance, which is connectArgs.chatroom only when
			// connect was called on getInstance().
			WebsyncChatroom.getInstance().subscribe(connectArgs.chatroom.channel);
		}
	}
