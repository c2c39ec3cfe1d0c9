/*
 * Tests the chat extension over a local WebSyncServer. Clients join a chat channel under a user id
 * and nickname, receive the list of users already present, get user join and leave events, and
 * receive publications tagged with the publishing user. The join helper routes user events and
 * received data into one queue and per-client events into another, so a test can watch one kind
 * and discard the other. A user on several clients joins with its first client and leaves only
 * when its last client leaves.
 */
package fm.websync.chat;

import static fm.websync.subscribers.SubscribersTest.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fm.websync.Client;
import fm.websync.PublishArgs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import fm.websync.subscribers.SubscribersTest;
import websync.WebSyncServer;

public class ChatTest {
	private WebSyncServer server;
	private final List<Client> clients = new ArrayList<Client>();

	@Before
	public void startServer() throws Exception {
		server = new WebSyncServer(0).start();
	}

	@After
	public void stop() {
		for (Client client : clients) {
			client.disconnect();
		}
		server.stop();
	}

	@Test
	public void twoUsersSeeEachOtherJoinTalkAndLeave() throws Exception {
		BlockingQueue<Object> toAnn = new LinkedBlockingQueue<Object>();
		BlockingQueue<Object> toBob = new LinkedBlockingQueue<Object>();
		BlockingQueue<Object> ignored = new LinkedBlockingQueue<Object>();
		// Ann joins first and sees no users. Her client is also clients.get(0), which the publish
		// below uses.
		assertEquals(0, join(connect(), "u1", "Ann", toAnn, ignored).getUsers().length);
		Client bob = connect();
		ChatUser[] present = join(bob, "u2", "Bob", toBob, ignored).getUsers();
		assertEquals(1, present.length);
		assertEquals("u1", present[0].getUserId());
		assertEquals("Ann", present[0].getUserNickname());
		// Bob's join reaches Ann's queue as a user join on /chat with his id and nickname.
		UserJoinArgs joined = (UserJoinArgs) take(toAnn);
		assertEquals("/chat", joined.getChannel());
		assertEquals("u2", joined.getJoinedUser().getUserId());
		assertEquals("Bob", joined.getJoinedUser().getUserNickname());

		clients.get(0).publish(new PublishArgs("/chat", "\"hi Bob\""));
		// A plain publish still arrives as JoinReceiveArgs, carrying the publisher's user id and
		// nickname from the chat join.
		JoinReceiveArgs fromAnn = (JoinReceiveArgs) take(toBob);
		assertEquals("\"hi Bob\"", fromAnn.getDataJson());
		assertEquals("u1", fromAnn.getPublishingUser().getUserId());
		assertEquals("Ann", fromAnn.getPublishingUser().getUserNickname());
		bob.publish(new PublishArgs("/chat", "\"hi Ann\""));
		JoinReceiveArgs fromBob = (JoinReceiveArgs) take(toAnn);
		assertEquals("\"hi Ann\"", fromBob.getDataJson());
		assertEquals("u2", fromBob.getPublishingUser().getUserId());
		assertEquals("Bob", fromBob.getPublishingUser().getUserNickname());

		leave(bob);
		assertEquals("u2", ((UserLeaveArgs) take(toAnn)).getLeftUser().getUserId());
	}

	@Test
	public void aUserOnTwoClientsJoinsWithTheFirstAndLeavesWithTheLast() throws Exception {
		BlockingQueue<Object> toAnn = new LinkedBlockingQueue<Object>();
		BlockingQueue<Object> ignored = new LinkedBlockingQueue<Object>();
		// Ann passes the same queue for both kinds of event, so user and user-client events arrive
		// there in one order.
		join(connect(), "u1", "Ann", toAnn, toAnn);
		Client first = connect();
		Client second = connect();
		join(first, "u2", "Bob", ignored, ignored);
		// Bob's first client yields a user join followed by a user-client join. His second client
		// adds only a user-client join, which lists two clients for u2.
		assertTrue(take(toAnn) instanceof UserJoinArgs);
		assertTrue(take(toAnn) instanceof UserClientJoinArgs);
		join(second, "u2", "Bob", ignored, ignored);
		UserClientJoinArgs again = (UserClientJoinArgs) take(toAnn);
		assertEquals(2, again.getJoinedUser().getClients().length);

		leave(first);
		// Leaving with the first client gives only a user-client leave. Leaving with the second
		// gives a user-client leave followed by a user leave, since u2 has no client left.
		assertTrue(take(toAnn) instanceof UserClientLeaveArgs);
		leave(second);
		assertTrue(take(toAnn) instanceof UserClientLeaveArgs);
		assertEquals("u2", ((UserLeaveArgs) take(toAnn)).getLeftUser().getUserId());
	}

	@Test
	public void leavingOneOfTwoChannelsJoinedTogetherKeepsReceivingOnTheOther() throws Exception {
		BlockingQueue<Object> toAnn = new LinkedBlockingQueue<Object>();
		BlockingQueue<Object> result = new LinkedBlockingQueue<Object>();
		Client ann = connect();
		// A single join covers two channels.
		JoinArgs args = new JoinArgs(new String[] { "/chat", "/lobby" });
		args.setUserId("u1");
		args.setUserNickname("Ann");
		args.setOnSuccess(SubscribersTest.<JoinSuccessArgs>into(result));
		args.setOnFailure(SubscribersTest.<JoinFailureArgs>into(result));
		args.setOnReceive(SubscribersTest.<JoinReceiveArgs>into(toAnn));
		ClientExtensions.join(ann, args);
		assertTrue(take(result) instanceof JoinSuccessArgs);

		// leave names only /chat, so the /lobby subscription from the same join keeps delivering.
		leave(ann);
		// The publisher is a fresh client that never joined the chat.
		connect().publish(new PublishArgs("/lobby", "\"still here\""));
		assertEquals("\"still here\"", ((JoinReceiveArgs) take(toAnn)).getDataJson());
	}

	/** Joins /chat as the user; the user and receive events go to one queue, the user-client events to the other. */
	private static JoinSuccessArgs join(Client client, String userId, String nickname, BlockingQueue<Object> events, BlockingQueue<Object> clientEvents) throws Exception {
		// Success and failure share one queue, so the cast on return fails the test if the join
		// failed.
		BlockingQueue<Object> result = new LinkedBlockingQueue<Object>();
		JoinArgs args = new JoinArgs("/chat");
		args.setUserId(userId);
		args.setUserNickname(nickname);
		args.setOnSuccess(SubscribersTest.<JoinSuccessArgs>into(result));
		args.setOnFailure(SubscribersTest.<JoinFailureArgs>into(result));
		args.setOnUserJoin(SubscribersTest.<UserJoinArgs>into(events));
		args.setOnUserLeave(SubscribersTest.<UserLeaveArgs>into(events));
		args.setOnUserClientJoin(SubscribersTest.<UserClientJoinArgs>into(clientEvents));
		args.setOnUserClientLeave(SubscribersTest.<UserClientLeaveArgs>into(clientEvents));
		args.setOnReceive(SubscribersTest.<JoinReceiveArgs>into(events));
		ClientExtensions.join(client, args);
		return (JoinSuccessArgs) take(result);
	}

	private static void leave(Client client) throws Exception {
		BlockingQueue<Object> result = new LinkedBlockingQueue<Object>();
		LeaveArgs args = new LeaveArgs("/chat");
		args.setOnSuccess(SubscribersTest.<LeaveSuccessArgs>into(result));
		args.setOnFailure(SubscribersTest.<LeaveFailureArgs>into(result));
		ClientExtensions.leave(client, args);
		// The leave is awaited and must report /chat as the channel it left.
		assertEquals("/chat", ((LeaveSuccessArgs) take(result)).getChannel());
	}

	private Client connect() throws Exception {
		return SubscribersTest.connect(server.getUrl(), clients);
	}
}
