/*
 * Logs a failed chatroom channel subscription with the channel name the client reports; nothing
 * retries the subscription.
 */
package com.solberix.transports;

import com.solberix.utils.Logger;

import fm.SingleAction;
import fm.websync.SubscribeFailureArgs;

class ChatroomSubscribeFailureAction extends SingleAction {
		final ChatroomSubscribeArgs subscribeArgs;
		
		ChatroomSubscribeFailureAction(ChatroomSubscribeArgs subscribeArgs) {this.subscribeArgs = subscribeArgs;}

		@Override
		public void invoke(Object argument) {
			// The client hands over an untyped argument, so it is cast to its websync type before
			// handling.
			SubscribeFailureArgs args = (SubscribeFailureArgs)argument;
			onSubscribeFailure(args);
		}
		
		public void onSubscribeFailure(SubscribeFailureArgs args) {
			Logger.error("Subscription to channel failed "+ args.getChannel());
		}
	}
