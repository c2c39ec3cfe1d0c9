/*
 * Reports a successful chatroom channel subscription by logging the channel name; incoming
 * messages go to the receive action set in ChatroomSubscribeArgs.
 */
package com.solberix.transports;

import com.solberix.utils.Logger;

import fm.SingleAction;
import fm.websync.SubscribeSuccessArgs;

class ChatroomSubscribeSuccessAction extends SingleAction {
		final ChatroomSubscribeArgs subscribeArgs;
		
		ChatroomSubscribeSuccessAction(ChatroomSubscribeArgs subscribeArgs) {
			this.subscribeArgs = subscribeArgs;
		}

		@Override
		public void invoke(Object argument) {
			// The client hands over an untyped argument, so it is cast before handling.
			SubscribeSuccessArgs args = (SubscribeSuccessArgs)argument;
			onSubscribeSuccess(args);
		}

		public void onSubscribeSuccess(SubscribeSuccessArgs args) {
			Logger.error("Subsribed to channel chatroom " + args.getChannel());
		}
	}
