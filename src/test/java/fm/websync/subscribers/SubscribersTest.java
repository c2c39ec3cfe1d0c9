/*
 * Tests the subscribers extension against a local WebSyncServer: a subscription can list the
 * clients already on a channel when it succeeds and report later subscribes and unsubscribes by
 * other clients. The file also holds the static connect, into and take helpers that the chat and
 * conference tests import, so any change to those helpers affects those tests too.
 */
package fm.websync.subscribers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import fm.SingleAction;
import fm.websync.BindArgs;
import fm.websync.Client;
import fm.websync.ConnectArgs;
import fm.websync.Record;
import fm.websync.SubscribeArgs;
import fm.websync.SubscribeSuccessArgs;
import fm.websync.SubscribedClient;
import fm.websync.UnsubscribeArgs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import websync.WebSyncServer;

public class SubscribersTest {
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
	public void subscriberSeesTheCurrentSubscribersThenAThirdClientComingAndGoing() throws Exception {
		Client a = connect();
		Client b = connect();
		Client c = connect();
		BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
		SubscribeArgs plain = new SubscribeArgs("/room");
		plain.setOnSuccess(SubscribersTest.<SubscribeSuccessArgs>into(events));
		b.subscribe(plain);
		// b's plain subscription is awaited so b is already on /room when a subscribes.
		take(events);

		SubscribeArgs watch = new SubscribeArgs("/room");
		watch.setOnSuccess(SubscribersTest.<SubscribeSuccessArgs>into(events));
		// The extension callbacks go onto the args through SubscribeArgsExtensions. They feed the
		// same queue as the success callback, so events are read in arrival order.
		SubscribeArgsExtensions.setOnClientSubscribe(watch, SubscribersTest.<ClientSubscribeArgs>into(events));
		SubscribeArgsExtensions.setOnClientUnsubscribe(watch, SubscribersTest.<ClientUnsubscribeArgs>into(events));
		a.subscribe(watch);
		SubscribeSuccessArgs subscribed = (SubscribeSuccessArgs) take(events);
		assertArrayEquals(new String[] { "/room" }, subscribed.getChannels());
		HashSet<Object> present = new HashSet<Object>();
		// Base.getSubscribedClients gives the success args' subscriber list by channel. The list
		// holds a as well as b, and c is absent because it has not subscribed yet. The ids are
		// compared as sets, so order does not matter.
		for (SubscribedClient client : Base.getSubscribedClients(subscribed).get("/room")) {
			present.add(client.getClientId());
		}
		assertEquals(new HashSet<Object>(Arrays.asList(a.getClientId(), b.getClientId())), present);

		// c binds a name without waiting, and the subscribe event that a sees must already carry
		// it among c's bound records.
		c.bind(new BindArgs(new Record("name", "\"Cy\"")));
		c.subscribe(new SubscribeArgs("/room"));
		ClientSubscribeArgs joined = (ClientSubscribeArgs) take(events);
		assertEquals("/room", joined.getChannel());
		assertEquals(c.getClientId(), joined.getSubscribedClient().getClientId());
		assertEquals("\"Cy\"", joined.getSubscribedClient().getBoundRecords().get("name").getValueJson());

		c.unsubscribe(new UnsubscribeArgs("/room"));
		ClientUnsubscribeArgs left = (ClientUnsubscribeArgs) take(events);
		assertEquals("/room", left.getChannel());
		assertEquals(c.getClientId(), left.getUnsubscribedClient().getClientId());
	}

	private Client connect() throws Exception {
		return connect(server.getUrl(), clients);
	}

	/** Connects a client to the server at the URL, adds it to the clients and waits until it has its id. */
	public static Client connect(String url, List<Client> clients) throws Exception {
		BlockingQueue<Object> connected = new LinkedBlockingQueue<Object>();
		ConnectArgs args = new ConnectArgs();
		args.setOnSuccess(SubscribersTest.<fm.websync.ConnectSuccessArgs>into(connected));
		Client client = new Client(url);
		// The client is listed before connect is called, so teardown disconnects it even if
		// waiting for the connection fails.
		clients.add(client);
		client.connect(args);
		take(connected);
		return client;
	}

	/**
	 * into adapts any callback type to a queue of Object, letting one queue collect success,
	 * failure and event args of different types in arrival order.
	 */
	public static <T> SingleAction<T> into(final BlockingQueue<Object> queue) {
		return new SingleAction<T>() {
			public void invoke(T args) {
				queue.add(args);
			}
		};
	}

	public static Object take(BlockingQueue<Object> queue) throws InterruptedException {
		// Waits up to ten seconds; null means nothing came, and the test fails with "nothing
		// arrived".
		Object value = queue.poll(10, TimeUnit.SECONDS);
		assertNotNull("nothing arrived", value);
		return value;
	}
}
