/*
 * Hooks subscriber notifications into the client's subscribe and unsubscribe flow through five
 * handlers registered on Client by the static initializer. A subscribe request that carries an
 * onClientSubscribe or onClientUnsubscribe callback gets a "/fm/subscribers" twin of each channel,
 * and the response hides those twins again. Subscribe end stores the callbacks and dynamic
 * properties on the client under keys built from the twin channel, then installs
 * SubscribeReceiveAction for that twin. handleSubscriberChange routes each message on a twin
 * channel to the stored callback, and a successful unsubscribe removes the keys and the receive
 * handler again.
 */
package fm.websync.subscribers;

import fm.AsyncException;
import fm.Global;
import fm.Guid;
import fm.SingleAction;
import fm.StringExtensions;
import fm.websync.Client;
import fm.websync.ClientSubscribeEndArgs;
import fm.websync.ClientSubscribeRequestArgs;
import fm.websync.ClientSubscribeResponseArgs;
import fm.websync.ClientUnsubscribeRequestArgs;
import fm.websync.ClientUnsubscribeResponseArgs;
import fm.websync.SubscribeArgs;
import fm.websync.SubscribeReceiveArgs;

import java.util.ArrayList;
import java.util.HashMap;

/** 
 * Extension methods for <see cref="SubscribeArgs"/> that attach subscriber change callbacks.
 * @exclude
 */
public abstract class SubscribeArgsExtensions
{
	/**
	 * Keys under which the callbacks sit on the SubscribeArgs before the request is sent; the
	 * per-channel copies on the client use the same text followed by the prefixed channel.
	 */
	private static String onClientSubscribeKey = "fm.subscribers.onClientSubscribe";
	private static String onClientUnsubscribeKey = "fm.subscribers.onClientUnsubscribe";

	/** 
	 * Initializes the <see cref="SubscribeArgsExtensions"/> class.
	 * @name SubscribeArgsExtensions
	 * @static
	 */
	static
	{
		// Registration runs once, when the class is first initialized, for example by the first
		// call to setOnClientSubscribe, so the handlers are in place before that subscribe is
		// issued.
		Client.addOnSubscribeRequest(new ClientSubscribeRequestAction());
		Client.addOnSubscribeResponse(new ClientSubscribeResponseAction());
		Client.addOnSubscribeEnd(new ClientSubscribeEndAction());
		Client.addOnUnsubscribeRequest(new ClientUnsubscribeRequestAction());
		Client.addOnUnsubscribeResponse(new ClientUnsubscribeResponseAction());
	}

	/** 
	 * Sets the callback invoked when another client subscribes to the channels.
	 * @param subscribeArgs The subscribe args.
	 * @param value The callback.
	 * @return @type{SubscribeArgs}
	 * @exclude
	 */
	public static SubscribeArgs setOnClientSubscribe(SubscribeArgs subscribeArgs, SingleAction<ClientSubscribeArgs> value)
	{
		// The callback is kept on the args, not on the client; onSubscribeRequest and
		// onSubscribeEnd read it back through getOnClientSubscribe, and the args are returned so
		// calls can be chained.
		subscribeArgs.setDynamicValue(onClientSubscribeKey, value);

		return subscribeArgs;
	}

	public static SubscribeArgs setOnClientUnsubscribe(SubscribeArgs subscribeArgs, SingleAction<ClientUnsubscribeArgs> value)
	{
		subscribeArgs.setDynamicValue(onClientUnsubscribeKey, value);

		return subscribeArgs;
	}

	static void handleSubscriberChange(SubscribeReceiveArgs receiveArgs) throws Exception
	{
		SubscriberChange change = SubscriberSerializer.parseSubscriberChange(receiveArgs.getDataJson());

		// Ignore your own changes.
		Guid changeClientId = change.getClient().getClientId();

		// The sender's client ID is compared with this client's own ID, and two null IDs count as
		// equal, so a change this client caused fires no callback.
		if ((changeClientId == null ? null != receiveArgs.getClient().getClientId() : !changeClientId.equals(receiveArgs.getClient().getClientId())))
		{
			HashMap dynamicProperties = Global.tryCast(receiveArgs.getClient().getDynamicValue(getDynamicPropertiesKey(receiveArgs.getChannel())), HashMap.class);
			SubscriberChangeType changeType = change.getType();

			// A null change type fails this test and goes to the else branch, where it is
			// dispatched as an unsubscribe.
			if (changeType == null ? changeType == SubscriberChangeType.Subscribe : changeType.equals(SubscriberChangeType.Subscribe))
			{
				SingleAction<ClientSubscribeArgs> onSubscribeAction = Global.tryCast(receiveArgs.getClient().getDynamicValue(getOnClientSubscribeKey(receiveArgs.getChannel())), SingleAction.class);

				if (onSubscribeAction != null)
				{
					// Strips the prefix so the user sees their own channel: "/fm/subscribers/chat"
					// becomes "/chat".
					ClientSubscribeArgs clientSubscribeArgs = new ClientSubscribeArgs(receiveArgs.getChannel().substring(StringExtensions.getLength("/fm/subscribers")), change.getClient());
					clientSubscribeArgs.setTimestamp(receiveArgs.getTimestamp());
					clientSubscribeArgs.setClient(receiveArgs.getClient());
					clientSubscribeArgs.setDynamicProperties(dynamicProperties);
					clientSubscribeArgs.copyExtensions(receiveArgs);

					try
					{
						onSubscribeAction.invoke(clientSubscribeArgs);
					}
					catch (Exception ex)
					{
						// An exception from the user callback goes to the client's
						// unhandled-exception hook first, and it is only rethrown asynchronously,
						// tagged with its location, when that hook returns false.
						if (!receiveArgs.getClient().raiseUnhandledException(ex))
						{
							AsyncException.asyncThrow(ex, "Client -> Subscribe -> OnClientSubscribe");
						}
					}
				}
			} 
			else
			{
				SingleAction<ClientUnsubscribeArgs> onUnsubscribeAction = Global.tryCast(receiveArgs.getClient().getDynamicValue(getOnClientUnsubscribeKey(receiveArgs.getChannel())), SingleAction.class);

				if (onUnsubscribeAction != null)
				{
					ClientUnsubscribeArgs unsubscribeArgs = new ClientUnsubscribeArgs(receiveArgs.getChannel().substring(StringExtensions.getLength("/fm/subscribers")), change.getClient());
					unsubscribeArgs.setTimestamp(receiveArgs.getTimestamp());
					unsubscribeArgs.setClient(receiveArgs.getClient());
					unsubscribeArgs.setDynamicProperties(dynamicProperties);
					unsubscribeArgs.copyExtensions(receiveArgs);

					try
					{
						onUnsubscribeAction.invoke(unsubscribeArgs);
					}
					catch (Exception ex)
					{
						if (!receiveArgs.getClient().raiseUnhandledException(ex))
						{
							AsyncException.asyncThrow(ex, "Client -> Subscribe -> OnClientUnsubscribe");
						}
					}
				}
			}
		}
	}

	/**
	 * Runs only when the subscribe succeeded and at least one callback was set. For response
	 * channel "/chat" the client gets three values whose keys end in "/fm/subscribers/chat"; a
	 * callback left unset is stored as null alongside the other one.
	 */
	static void onSubscribeEnd(Client client, ClientSubscribeEndArgs args) throws Exception
	{
		if (args.getException() == null)
		{
			SingleAction<ClientSubscribeArgs> onClientSubscribe = getOnClientSubscribe(args.getMethodArgs());
			SingleAction<ClientUnsubscribeArgs> onClientUnsubscribe = getOnClientUnsubscribe(args.getMethodArgs());

			if (onClientSubscribe != null || onClientUnsubscribe != null)
			{
				for (String channel : args.getResponse().getChannels())
				{
					String channelPrefix = StringExtensions.concat("/fm/subscribers", channel);
					client.setDynamicValue(getOnClientSubscribeKey(channelPrefix), onClientSubscribe);
					client.setDynamicValue(getOnClientUnsubscribeKey(channelPrefix), onClientUnsubscribe);
					client.setDynamicValue(getDynamicPropertiesKey(channelPrefix), args.getMethodArgs().getDynamicProperties());

					// Prepare for the receiving of subscriber changes.
					// Note: AFTER the keys are set.
					args.getClient().setCustomOnReceive(channelPrefix, new SubscribeReceiveAction());
				}
			}
		}
	}

	static void onSubscribeRequest(Client client, ClientSubscribeRequestArgs args) throws Exception
	{
		SingleAction<ClientSubscribeArgs> clientSubscribeAction = getOnClientSubscribe(args.getMethodArgs());
		SingleAction<ClientUnsubscribeArgs> clientUnsubscribeAction = getOnClientUnsubscribe(args.getMethodArgs());

		// Without callbacks the channel list is sent unchanged, so no twin channels are
		// subscribed.
		if (clientSubscribeAction != null || clientUnsubscribeAction != null)
		{
			ArrayList<String> channels = new ArrayList<String>();

			// Add subscribe and unsubscribe listener channels.
			for (String channel : args.getMethodArgs().getChannels())
			{
				channels.add(channel);
				// Each channel is followed by its twin: ["/a","/b"] becomes
				// ["/a","/fm/subscribers/a","/b","/fm/subscribers/b"].
				channels.add(StringExtensions.concat("/fm/subscribers", channel));
			}

			// Updates the array.
			String[] channelsArray = channels.toArray(new String[0]);
			args.getMethodArgs().setChannels(channelsArray);
		}
	}

	static void onSubscribeResponse(Client client, ClientSubscribeResponseArgs args) throws Exception
	{
		if (args.getException() == null)
		{
			// Remove subscriber channels from user view.
			ArrayList<String> nonSubscriberChannels = new ArrayList<String>();

			for (String channel : args.getResponse().getChannels())
			{
				// The test uses the prefix with its trailing slash, so only real twin channels are
				// dropped, and both the args and the response end up with the same filtered list.
				if (!channel.startsWith("/fm/subscribers/"))
				{
					nonSubscriberChannels.add(channel);
				}
			}

			// Keep only the user's channels in the method args.
			args.getMethodArgs().setChannels(nonSubscriberChannels.toArray(new String[0]));

			// Keep only the user's channels in the response.
			args.getResponse().setChannels(nonSubscriberChannels.toArray(new String[0]));
		}
	}

	/**
	 * Unlike the subscribe side, the twin channels are always added here, whether or not callbacks
	 * were ever set for the channel.
	 */
	static void onUnsubscribeRequest(Client client, ClientUnsubscribeRequestArgs args) throws Exception
	{
		ArrayList<String> channels = new ArrayList<String>();

		// Add subscribe and unsubscribe listener channels.
		for (String channel : args.getMethodArgs().getChannels())
		{
			channels.add(channel);
			channels.add(StringExtensions.concat("/fm/subscribers", channel));
		}

		// Updates the array.
		String[] channelsArray = channels.toArray(new String[0]);
		args.getMethodArgs().setChannels(channelsArray);
	}

	static void onUnsubscribeResponse(Client client, ClientUnsubscribeResponseArgs args) throws Exception
	{
		if (args.getException() == null)
		{
			// Cleanup must run before the filtering below, because that filter removes the twin
			// channels whose keys are needed here.
			for (String channel : args.getResponse().getChannels())
			{
				if (channel.startsWith("/fm/subscribers"))
				{
					// The twin channel string is the same one that onSubscribeEnd used to build
					// the keys, so these removals match what was stored.
					args.getClient().unsetCustomOnReceive(channel);
					args.getClient().unsetDynamicValue(getOnClientSubscribeKey(channel));
					args.getClient().unsetDynamicValue(getOnClientUnsubscribeKey(channel));
					args.getClient().unsetDynamicValue(getDynamicPropertiesKey(channel));
				}
			}

			// Remove subscriber channels from user view.
			ArrayList<String> nonSubscriberChannels = new ArrayList<String>();

			for (String channel : args.getResponse().getChannels())
			{
				if (!channel.startsWith("/fm/subscribers/"))
				{
					nonSubscriberChannels.add(channel);
				}
			}

			// Keep only the user's channels in the method args.
			args.getMethodArgs().setChannels(nonSubscriberChannels.toArray(new String[0]));

			// Keep only the user's channels in the response.
			args.getResponse().setChannels(nonSubscriberChannels.toArray(new String[0]));
		}
	}

	private static String getDynamicPropertiesKey(String channel)
	{
		// For "/fm/subscribers/chat" this yields
		// "fm.subscribers.dynamicProperties/fm/subscribers/chat".
		return StringExtensions.concat("fm.subscribers.dynamicProperties", channel);
	}

	public static SingleAction<ClientSubscribeArgs> getOnClientSubscribe(SubscribeArgs subscribeArgs)
	{
		// The cast through raw SingleAction allows an unchecked conversion to the generic type.
		return (SingleAction<ClientSubscribeArgs>)(SingleAction)(subscribeArgs.getDynamicValue(onClientSubscribeKey));
	}

	private static String getOnClientSubscribeKey(String channel)
	{
		// Builds the client key for the subscribe callback from the prefixed channel, so each
		// channel keeps its own callback.
		return StringExtensions.concat("fm.subscribers.onClientSubscribe", channel);
	}

	public static SingleAction<ClientUnsubscribeArgs> getOnClientUnsubscribe(SubscribeArgs subscribeArgs)
	{
		return (SingleAction<ClientUnsubscribeArgs>)(SingleAction)(subscribeArgs.getDynamicValue(onClientUnsubscribeKey));
	}

	private static String getOnClientUnsubscribeKey(String channel)
	{
		return StringExtensions.concat("fm.subscribers.onClientUnsubscribe", channel);
	}
}
