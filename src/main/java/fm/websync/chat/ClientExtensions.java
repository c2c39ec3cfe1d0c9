/*
 * Runs chat joins and leaves as chains of client calls, where each step's callback finds the
 * JoinArgs or LeaveArgs it serves in the dynamic properties of the arguments that started it. Two
 * pieces of state are shared between the callbacks. One is a users map per join, made the first
 * time its bind succeeds and locked on itself, that tracks the other clients by channel, user ID
 * and client ID. The other is a joins map per client, from channel to JoinArgs, also locked on
 * itself. Every chat callback runs through raise, so an exception from user code goes to the
 * client's unhandled-exception handlers and does not break the chain.
 */
package fm.websync.chat;

import fm.AsyncException;
import fm.Guid;
import fm.NullableGuid;
import fm.Serializer;
import fm.SingleAction;
import fm.websync.BaseFailureArgs;
import fm.websync.BaseOutputArgs;
import fm.websync.BindArgs;
import fm.websync.BindFailureArgs;
import fm.websync.BindSuccessArgs;
import fm.websync.Client;
import fm.websync.Extensible;
import fm.websync.PublishingClient;
import fm.websync.Record;
import fm.websync.SubscribeArgs;
import fm.websync.SubscribeFailureArgs;
import fm.websync.SubscribeReceiveArgs;
import fm.websync.SubscribeSuccessArgs;
import fm.websync.SubscribedClient;
import fm.websync.UnbindArgs;
import fm.websync.UnbindFailureArgs;
import fm.websync.UnbindSuccessArgs;
import fm.websync.UnsubscribeArgs;
import fm.websync.UnsubscribeFailureArgs;
import fm.websync.UnsubscribeSuccessArgs;
import fm.websync.subscribers.Base;
import fm.websync.subscribers.ClientSubscribeArgs;
import fm.websync.subscribers.ClientUnsubscribeArgs;
import fm.websync.subscribers.SubscribeArgsExtensions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 Chat methods for a <see cref="Client"/>. A join binds the user ID and nickname to the client as
 records, then subscribes to the channels with the subscribers extension: the users on a channel
 are its other subscribed clients, grouped by the user ID they bound. A leave unsubscribes, then
 unbinds the records once the client has no joined channel left. The handler classes of this
 package run the steps in between through the methods named after them.
 */
public abstract class ClientExtensions
{
    /**
     * Other clients' bound records are read under these same keys, so a peer that bound no user ID
     * record is never counted as a user.
     */
    private static String userIdKey = "fm.chat.userId";
    private static String userNicknameKey = "fm.chat.userNickname";

    // Keys of the dynamic properties that carry the state from one step to the next.
    private static String joinArgsKey = "fm.chat.joinArgs";
    private static String leaveArgsKey = "fm.chat.leaveArgs";
    /**
     * Set by the first bind success; a later bind callback that sees it does not subscribe again,
     * and a bind failure that sees it is reported as a rejoin.
     */
    private static String subscribedKey = "fm.chat.subscribed";
    private static String usersKey = "fm.chat.users";
    /**
     * Kept on the client rather than on one join, so a leave can see the channels joined by any
     * join call on that client.
     */
    private static String joinsKey = "fm.chat.joins";

    /**
     Joins the channels of the arguments as their user: binds the user's records, then subscribes.
     */
    public static Client join(Client client, JoinArgs args) throws Exception
    {
        // Both values are bound as serialized JSON strings; value() deserializes them again when
        // it reads the records of peers.
        BindArgs bindArgs = new BindArgs(new Record[] { new Record(userIdKey, Serializer.serializeString(args.getUserId())), new Record(userNicknameKey, Serializer.serializeString(args.getUserNickname())) });
        // Carries the join arguments through the bind so that onBindSuccess and onBindFailure can
        // find them.
        bindArgs.setDynamicValue(joinArgsKey, args);
        bindArgs.setOnSuccess(new BindSuccessHandler());
        bindArgs.setOnFailure(new BindFailureHandler());
        return client.bind(bindArgs);
    }

    /**
     Leaves the channels of the arguments: unsubscribes, then unbinds the user's records once no
     joined channel is left.
     */
    public static Client leave(Client client, LeaveArgs args) throws Exception
    {
        UnsubscribeArgs unsubscribeArgs = new UnsubscribeArgs(args.getChannels());
        // Extensions set on the leave arguments go out with the unsubscribe request.
        unsubscribeArgs.copyExtensions(args);
        unsubscribeArgs.setDynamicValue(leaveArgsKey, args);
        unsubscribeArgs.setOnSuccess(new UnsubscribeSuccessHandler());
        unsubscribeArgs.setOnFailure(new UnsubscribeFailureHandler());
        return client.unsubscribe(unsubscribeArgs);
    }

    // Bind failure.
    static void onBindFailure(BindFailureArgs e) throws Exception
    {
        JoinArgs joinArgs = (JoinArgs) e.getDynamicValue(joinArgsKey);
        // A bind failure that comes after the join has subscribed can only come from a rebind, so
        // the subscribed marker decides the rejoin flag.
        raiseJoinFailure(joinArgs, e, joinArgs.getChannels(), e.getDynamicValue(subscribedKey) != null);
    }

    // Bind success: subscribes, once; after a reconnect the client rebinds and resubscribes itself.
    static void onBindSuccess(BindSuccessArgs e) throws Exception
    {
        if (e.getDynamicValue(subscribedKey) != null)
        {
            return;
        }
        // Marked before subscribing, so a second bind success that arrives while the subscribe is
        // pending also returns early.
        e.setDynamicValue(subscribedKey, true);
        JoinArgs joinArgs = (JoinArgs) e.getDynamicValue(joinArgsKey);
        SubscribeArgs subscribeArgs = new SubscribeArgs(joinArgs.getChannels());
        subscribeArgs.copyExtensions(joinArgs);
        subscribeArgs.setDynamicValue(joinArgsKey, joinArgs);
        // A fresh users map for this join; every subscribe callback of the join reads this same
        // instance through users().
        subscribeArgs.setDynamicValue(usersKey, new HashMap<String, HashMap<String, HashMap<String, HashMap<String, Record>>>>());
        subscribeArgs.setOnSuccess(new SubscribeSuccessHandler());
        subscribeArgs.setOnFailure(new SubscribeFailureHandler());
        subscribeArgs.setOnReceive(new SubscribeReceiveHandler());
        // These presence callbacks keep the users map current after the snapshot taken in
        // onSubscribeSuccess.
        SubscribeArgsExtensions.setOnClientSubscribe(subscribeArgs, new ClientSubscribeHandler());
        SubscribeArgsExtensions.setOnClientUnsubscribe(subscribeArgs, new ClientUnsubscribeHandler());
        e.getClient().subscribe(subscribeArgs);
    }

    // Subscribe failure.
    static void onSubscribeFailure(SubscribeFailureArgs e) throws Exception
    {
        raiseJoinFailure((JoinArgs) e.getDynamicValue(joinArgsKey), e, e.getChannels(), e.getIsResubscribe());
    }

    // Data published on a joined channel.
    static void onSubscribeReceive(SubscribeReceiveArgs e) throws Exception
    {
        JoinArgs joinArgs = (JoinArgs) e.getDynamicValue(joinArgsKey);
        // Data that arrives before the subscribe success has filled the users map, or after every
        // channel of this join has been left, is dropped.
        if (!joinArgs.isReady())
        {
            return;
        }
        // Only the JSON payload is passed on; the byte data is given as null.
        JoinReceiveArgs receiveArgs = output(new JoinReceiveArgs(e.getChannel(), e.getDataJson(), null, e.getConnectionType(), e.getReconnectAfter()), joinArgs, e);
        PublishingClient publisher = e.getPublishingClient();
        if (publisher != null)
        {
            HashMap<String, HashMap<String, HashMap<String, HashMap<String, Record>>>> users = users(e);
            synchronized (users)
            {
                // The publisher is looked up in the channel's users so its ChatUser lists every
                // known client of that user; a publisher with no bound user ID gets a ChatUser
                // with a null ID and no clients.
                receiveArgs.__publishingUser = user(users.get(e.getChannel()), publisher.getClientId(), publisher.getBoundRecords());
            }
        }
        raise(joinArgs.getOnReceive(), receiveArgs, "Client -> Join -> OnReceive");
    }

    // Subscribe success: the users already on the channels.
    static void onSubscribeSuccess(SubscribeSuccessArgs e) throws Exception
    {
        JoinArgs joinArgs = (JoinArgs) e.getDynamicValue(joinArgsKey);
        HashMap<String, SubscribedClient[]> subscribedClients = Base.getSubscribedClients(e);
        HashMap<String, HashMap<String, HashMap<String, HashMap<String, Record>>>> users = users(e);
        JoinSuccessArgs successArgs = output(new JoinSuccessArgs(), joinArgs, e);
        successArgs.__channels = e.getChannels();
        successArgs.__isRejoin = e.getIsResubscribe();
        synchronized (users)
        {
            // Cleared first so that a resubscribe after a reconnect rebuilds the snapshot instead
            // of mixing in clients that may have gone.
            users.clear();
            for (String channel : e.getChannels())
            {
                HashMap<String, HashMap<String, HashMap<String, Record>>> channelUsers = new HashMap<String, HashMap<String, HashMap<String, Record>>>();
                users.put(channel, channelUsers);
                SubscribedClient[] clients = subscribedClients.get(channel);
                // A channel missing from the snapshot keeps an empty user map, so later presence
                // events for it are still tracked.
                for (int i = 0; clients != null && i < clients.length; i++)
                {
                    // The list holds this client too.
                    if (!clients[i].getClientId().equals(e.getClient().getClientId()))
                    {
                        addClient(channelUsers, clients[i]);
                    }
                }
            }
            ArrayList<ChatUser> channelUsers = new ArrayList<ChatUser>();
            // Only the users of the first channel are reported. Each user is shown through one of
            // its clients, the first key its map yields, so which client that is can change from
            // run to run; a user on clients A and B gives one ChatUser whose client ID is A or B
            // and whose clients are both.
            for (HashMap<String, HashMap<String, Record>> clients : users.get(e.getChannel()).values())
            {
                String clientId = clients.keySet().iterator().next();
                // Client IDs are stored as strings, so the key is parsed back into a Guid.
                channelUsers.add(user(users.get(e.getChannel()), new NullableGuid(new Guid(clientId)), clients.get(clientId)));
            }
            successArgs.__users = channelUsers.toArray(new ChatUser[0]);
        }
        HashMap<String, JoinArgs> joins = joins(e.getClient());
        synchronized (joins)
        {
            for (String channel : e.getChannels())
            {
                // Every channel maps to the same JoinArgs, which lets onUnsubscribeSuccess tell
                // when the last channel of a join has gone.
                joins.put(channel, joinArgs);
            }
        }
        // Ready is set only after the snapshot and the joins map are in place, so the receive and
        // presence callbacks ignore events until then.
        joinArgs.setReady(true);
        raise(joinArgs.getOnSuccess(), successArgs, "Client -> Join -> OnSuccess");
        // Complete is raised after success, as it is after failure in raiseJoinFailure.
        raise(joinArgs.getOnComplete(), output(new JoinCompleteArgs(), joinArgs, e), "Client -> Join -> OnComplete");
    }

    // Unbind failure.
    static void onUnbindFailure(UnbindFailureArgs e) throws Exception
    {
        raiseLeaveFailure((LeaveArgs) e.getDynamicValue(leaveArgsKey), e);
    }

    // Unbind success.
    static void onUnbindSuccess(UnbindSuccessArgs e) throws Exception
    {
        raiseLeaveSuccess((LeaveArgs) e.getDynamicValue(leaveArgsKey), e);
    }

    // Unsubscribe failure.
    static void onUnsubscribeFailure(UnsubscribeFailureArgs e) throws Exception
    {
        raiseLeaveFailure((LeaveArgs) e.getDynamicValue(leaveArgsKey), e);
    }

    // Unsubscribe success: unbinds the user's records unless another channel is still joined.
    static void onUnsubscribeSuccess(UnsubscribeSuccessArgs e) throws Exception
    {
        LeaveArgs leaveArgs = (LeaveArgs) e.getDynamicValue(leaveArgsKey);
        HashMap<String, JoinArgs> joins = joins(e.getClient());
        boolean joined;
        synchronized (joins)
        {
            for (String channel : leaveArgs.getChannels())
            {
                // A join that still maps to another channel stays ready. For example, with a join
                // of a and b, leaving a keeps it ready, and leaving b then marks it not ready.
                JoinArgs joinArgs = joins.remove(channel);
                if (joinArgs != null && !joins.containsValue(joinArgs))
                {
                    joinArgs.setReady(false);
                }
            }
            // Decided over all the client's joins, not just the channels of this leave.
            joined = !joins.isEmpty();
        }
        // While any channel is still joined the records stay bound, and the leave succeeds without
        // an unbind.
        if (joined)
        {
            raiseLeaveSuccess(leaveArgs, e);
            return;
        }
        // Unbinds both records that join bound, by their keys.
        UnbindArgs unbindArgs = new UnbindArgs(new String[] { userIdKey, userNicknameKey });
        unbindArgs.setDynamicValue(leaveArgsKey, leaveArgs);
        unbindArgs.setOnSuccess(new UnbindSuccessHandler());
        unbindArgs.setOnFailure(new UnbindFailureHandler());
        e.getClient().unbind(unbindArgs);
    }

    // Another client subscribed to a joined channel.
    static void onClientSubscribe(ClientSubscribeArgs e) throws Exception
    {
        JoinArgs joinArgs = (JoinArgs) e.getDynamicValue(joinArgsKey);
        SubscribedClient client = e.getSubscribedClient();
        HashMap<String, HashMap<String, HashMap<String, HashMap<String, Record>>>> users = users(e);
        ChatUser user;
        boolean newUser;
        synchronized (users)
        {
            HashMap<String, HashMap<String, HashMap<String, Record>>> channelUsers = users.get(e.getChannel());
            // Events that arrive before ready, or for a channel the snapshot did not cover, are
            // ignored.
            if (!joinArgs.isReady() || channelUsers == null)
            {
                return;
            }
            // Checked before addClient, because once it has run the user ID is always present.
            newUser = !channelUsers.containsKey(value(client.getBoundRecords(), userIdKey));
            // A client with no bound user ID is not tracked and raises no events.
            if (!addClient(channelUsers, client))
            {
                return;
            }
            user = user(channelUsers, new NullableGuid(client.getClientId()), client.getBoundRecords());
        }
        // For the first client of a user, the user join is raised before the client join.
        if (newUser)
        {
            UserJoinArgs userJoinArgs = output(new UserJoinArgs(), joinArgs, e);
            userJoinArgs.__channel = e.getChannel();
            userJoinArgs.__joinedUser = user;
            userJoinArgs.__subscribedClient = client;
            raise(joinArgs.getOnUserJoin(), userJoinArgs, "Client -> Join -> OnUserJoin");
        }
        UserClientJoinArgs userClientJoinArgs = output(new UserClientJoinArgs(), joinArgs, e);
        userClientJoinArgs.__channel = e.getChannel();
        userClientJoinArgs.__joinedUser = user;
        raise(joinArgs.getOnUserClientJoin(), userClientJoinArgs, "Client -> Join -> OnUserClientJoin");
    }

    // Another client unsubscribed from a joined channel.
    static void onClientUnsubscribe(ClientUnsubscribeArgs e) throws Exception
    {
        JoinArgs joinArgs = (JoinArgs) e.getDynamicValue(joinArgsKey);
        SubscribedClient client = e.getUnsubscribedClient();
        HashMap<String, HashMap<String, HashMap<String, HashMap<String, Record>>>> users = users(e);
        ChatUser user;
        boolean userLeft;
        synchronized (users)
        {
            HashMap<String, HashMap<String, HashMap<String, Record>>> channelUsers = users.get(e.getChannel());
            String userId = value(client.getBoundRecords(), userIdKey);
            HashMap<String, HashMap<String, Record>> clients = (channelUsers == null) ? null : channelUsers.get(userId);
            // The removal also checks that the client was tracked; a client that was never tracked
            // raises nothing.
            if (!joinArgs.isReady() || clients == null || clients.remove(client.getClientId().toString()) == null)
            {
                return;
            }
            // A user leaves only when its last client goes. With clients A and B, A's leave raises
            // just a client leave, and B's leave raises a client leave and then a user leave.
            userLeft = clients.isEmpty();
            if (userLeft)
            {
                channelUsers.remove(userId);
            }
            // Built after the removal, so the ChatUser's clients no longer include the one that
            // left, and there are none when the user has left.
            user = user(channelUsers, new NullableGuid(client.getClientId()), client.getBoundRecords());
        }
        UserClientLeaveArgs userClientLeaveArgs = output(new UserClientLeaveArgs(), joinArgs, e);
        userClientLeaveArgs.__channel = e.getChannel();
        userClientLeaveArgs.__leftUser = user;
        // Client leave comes before user leave, the reverse of the order used on join.
        raise(joinArgs.getOnUserClientLeave(), userClientLeaveArgs, "Client -> Join -> OnUserClientLeave");
        if (userLeft)
        {
            UserLeaveArgs userLeaveArgs = output(new UserLeaveArgs(), joinArgs, e);
            userLeaveArgs.__channel = e.getChannel();
            userLeaveArgs.__leftUser = user;
            raise(joinArgs.getOnUserLeave(), userLeaveArgs, "Client -> Join -> OnUserLeave");
        }
    }

    // The users of each joined channel: channel, then user ID, then client ID, to the client's records.
    private static HashMap<String, HashMap<String, HashMap<String, HashMap<String, Record>>>> users(Extensible e)
    {
        return (HashMap<String, HashMap<String, HashMap<String, HashMap<String, Record>>>>) e.getDynamicValue(usersKey);
    }

    // The joins of the client, by channel.
    private static HashMap<String, JoinArgs> joins(Client client)
    {
        // Locking the client means the map is made only once even when two callbacks race; callers
        // then lock the map itself while they use it.
        synchronized (client)
        {
            HashMap<String, JoinArgs> joins = (HashMap<String, JoinArgs>) client.getDynamicValue(joinsKey);
            if (joins == null)
            {
                joins = new HashMap<String, JoinArgs>();
                client.setDynamicValue(joinsKey, joins);
            }
            return joins;
        }
    }

    // Adds the client under its user; false if it bound no user ID.
    private static boolean addClient(HashMap<String, HashMap<String, HashMap<String, Record>>> channelUsers, SubscribedClient client)
    {
        String userId = value(client.getBoundRecords(), userIdKey);
        if (userId == null)
        {
            return false;
        }
        if (!channelUsers.containsKey(userId))
        {
            channelUsers.put(userId, new HashMap<String, HashMap<String, Record>>());
        }
        // Keyed by the client ID's string form; a client seen again has its stored records
        // replaced.
        channelUsers.get(userId).put(client.getClientId().toString(), client.getBoundRecords());
        return true;
    }

    // The user of a client's records, with the user's clients on the channel as far as they are known.
    private static ChatUser user(HashMap<String, HashMap<String, HashMap<String, Record>>> channelUsers, NullableGuid clientId, HashMap<String, Record> boundRecords)
    {
        String userId = value(boundRecords, userIdKey);
        ChatUser user = new ChatUser(userId, value(boundRecords, userNicknameKey), clientId, boundRecords);
        // A missing channel map or user ID gives an empty client list rather than null.
        HashMap<String, HashMap<String, Record>> clients = (channelUsers == null || userId == null) ? null : channelUsers.get(userId);
        user.setClientsFromMap((clients == null) ? new HashMap<String, HashMap<String, Record>>() : clients);
        return user;
    }

    /**
     * Reads a bound record's JSON value as a string; null when the records or the record are
     * missing.
     */
    private static String value(HashMap<String, Record> records, String key)
    {
        Record record = (records == null) ? null : records.get(key);
        return (record == null) ? null : Serializer.deserializeString(record.getValueJson());
    }

    // Chat output arguments carry the client, the time and extensions of the step, and the dynamic properties of the join or leave.
    private static <T extends BaseOutputArgs> T output(T args, Extensible input, BaseOutputArgs e) throws Exception
    {
        args.setClient(e.getClient());
        args.setTimestamp(e.getTimestamp());
        // The dynamic properties come from the join or leave arguments, so values a caller set on
        // them show up in every chat callback.
        args.setDynamicProperties(input.getDynamicProperties());
        args.copyExtensions(e);
        return args;
    }

    private static void raiseJoinFailure(JoinArgs joinArgs, BaseFailureArgs e, String[] channels, boolean isRejoin) throws Exception
    {
        JoinFailureArgs failureArgs = output(new JoinFailureArgs(), joinArgs, e);
        failureArgs.__channels = channels;
        failureArgs.__isRejoin = isRejoin;
        failureArgs.setException(e.getException());
        failureArgs.setRetry(e.getRetry());
        raise(joinArgs.getOnFailure(), failureArgs, "Client -> Join -> OnFailure");
        // Copies the retry value the chat failure handler left back onto the client's failure
        // arguments.
        e.setRetry(failureArgs.getRetry());
        raise(joinArgs.getOnComplete(), output(new JoinCompleteArgs(), joinArgs, e), "Client -> Join -> OnComplete");
    }

    private static void raiseLeaveFailure(LeaveArgs leaveArgs, BaseFailureArgs e) throws Exception
    {
        LeaveFailureArgs failureArgs = output(new LeaveFailureArgs(), leaveArgs, e);
        failureArgs.__channels = leaveArgs.getChannels();
        failureArgs.setException(e.getException());
        failureArgs.setRetry(e.getRetry());
        raise(leaveArgs.getOnFailure(), failureArgs, "Client -> Leave -> OnFailure");
        e.setRetry(failureArgs.getRetry());
        // Complete follows failure here, as it follows success in raiseLeaveSuccess.
        raise(leaveArgs.getOnComplete(), output(new LeaveCompleteArgs(), leaveArgs, e), "Client -> Leave -> OnComplete");
    }

    private static void raiseLeaveSuccess(LeaveArgs leaveArgs, BaseOutputArgs e) throws Exception
    {
        LeaveSuccessArgs successArgs = output(new LeaveSuccessArgs(), leaveArgs, e);
        successArgs.__channels = leaveArgs.getChannels();
        raise(leaveArgs.getOnSuccess(), successArgs, "Client -> Leave -> OnSuccess");
        raise(leaveArgs.getOnComplete(), output(new LeaveCompleteArgs(), leaveArgs, e), "Client -> Leave -> OnComplete");
    }

    // Runs a callback; what it throws goes to the client's unhandled-exception handlers, or else is thrown on another thread.
    private static <T extends BaseOutputArgs> void raise(SingleAction<T> action, T args, String context)
    {
        // A callback that was not set is skipped.
        if (action != null)
        {
            try
            {
                action.invoke(args);
            }
            catch (Exception ex)
            {
                // When the client's unhandled-exception handlers do not report it handled, the
                // exception is thrown again with the context string naming the callback.
                if (!args.getClient().raiseUnhandledException(ex))
                {
                    AsyncException.asyncThrow(ex, context);
                }
            }
        }
    }
}
