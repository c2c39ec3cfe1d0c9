/*
 * Handles a failed chatroom connection by logging an error, without using the failure details or
 * stored options and without retrying.
 */
package com.solberix.transports;

import com.solberix.utils.Logger;

import fm.SingleAction;
import fm.websync.ConnectFailureArgs;

class ChatroomConnectFailureAction extends SingleAction {
		final ChatroomConnectArgs connectArgs;
		
		ChatroomConnectFailureAction(ChatroomConnectArgs connectArgs) {
			this.connectArgs = connectArgs;
		}

		@Override
		public void invoke(Object argument) {
			// The client passes the failure as a plain Object, so it is cast to its websync type
			// before handling.
			ConnectFailureArgs args = (ConnectFailureArgs)argument;
			onConnectFailure(args);
		}

		public void onConnectFailure(ConnectFailureArgs args) {
			Logger.error("Connection to server failed");
		}
	}
