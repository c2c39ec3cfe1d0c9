/*
 * Runs real WebSync clients against a local WebSyncServer, started on a free port before each test
 * and stopped after it. The tests cover ordered publish and subscribe, bound records, targeted
 * notifications, server-driven subscribe and unsubscribe, connect retry modes, and recovery after
 * the server restarts. Callbacks report into blocking queues and latches. The take and await
 * helpers wait at most ten seconds, so a missing event fails the test instead of hanging it. Every
 * client created is added to the list, so the after-hook disconnects it before the server stops.
 */
package fm.websync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fm.Guid;
import fm.SingleAction;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import websync.WebSyncServer;

public class ClientTest {
	private WebSyncServer server;
	private final List<Client> clients = new ArrayList<Client>();

	@Before
	public void startServer() throws Exception {
		// Port 0 picks a free port; the restart test reads it back with getPort so it can reopen
		// the same one.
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
	public void subscriberReceivesPublicationsInOrderUntilItUnsubscribes() throws Exception {
		Client a = connect(null);
		Client b = connect(null);
		assertNotNull(a.getClientId());
		assertNotEquals(a.getClientId(), b.getClientId());
		BlockingQueue<SubscribeReceiveArgs> received = new LinkedBlockingQueue<SubscribeReceiveArgs>();
		// b subscribes to two channels in one call. After /chat is dropped, the /other
		// subscription shows that b still receives.
		subscribe(b, new SubscribeArgs(new String[] { "/chat", "/other" }), received);

		a.publish(new PublishArgs("/chat", "\"one\""));
		a.publish(new PublishArgs("/chat", "\"two\""));
		// Publications from one client on one channel arrive in publish order. The publisher id is
		// a's, and getWasSentByMe is false because b did not send them.
		SubscribeReceiveArgs first = take(received);
		assertEquals("/chat", first.getChannel());
		assertEquals("\"one\"", first.getDataJson());
		assertEquals(a.getClientId(), first.getPublishingClient().getClientId().getValue());
		assertFalse(first.getWasSentByMe());
		assertEquals("\"two\"", take(received).getDataJson());

		final CountDownLatch unsubscribed = new CountDownLatch(1);
		UnsubscribeArgs unsubscribe = new UnsubscribeArgs("/chat");
		unsubscribe.setOnSuccess(new SingleAction<UnsubscribeSuccessArgs>() {
			public void invoke(UnsubscribeSuccessArgs args) {
				unsubscribed.countDown();
			}
		});
		b.unsubscribe(unsubscribe);
		// Waiting for unsubscribe success before publishing means "three" is sent only after the
		// server has dropped b from /chat.
		await(unsubscribed);
		a.publish(new PublishArgs("/chat", "\"three\""));
		a.publish(new PublishArgs("/other", "\"four\""));
		// The next item must be "four" on /other; if "three" on /chat were still delivered, it
		// would be taken first and fail the channel check.
		SubscribeReceiveArgs next = take(received);
		assertEquals("/other", next.getChannel());
		assertEquals("\"four\"", next.getDataJson());
	}

	@Test
	public void boundRecordsShowInThePublisherThatOthersSeeUntilUnbound() throws Exception {
		Client a = connect(null);
		Client b = connect(null);
		BlockingQueue<SubscribeReceiveArgs> received = new LinkedBlockingQueue<SubscribeReceiveArgs>();
		subscribe(b, new SubscribeArgs("/room"), received);

		final CountDownLatch bound = new CountDownLatch(1);
		// The third constructor argument marks the second record as private.
		BindArgs bind = new BindArgs(new Record[] { new Record("name", "\"Ann\""), new Record("secret", "1", true) });
		bind.setOnSuccess(new SingleAction<BindSuccessArgs>() {
			public void invoke(BindSuccessArgs args) {
				bound.countDown();
			}
		});
		a.bind(bind);
		await(bound);
		a.publish(new PublishArgs("/room", "1"));
		PublishingClient publisher = take(received).getPublishingClient();
		assertEquals("\"Ann\"", publisher.getBoundRecords().get("name").getValueJson());
		// The private record is bound but left out of the publisher info that other clients see.
		assertFalse(publisher.getBoundRecords().containsKey("secret"));

		// Unbind is not awaited; the test expects it to take effect before the next publish
		// reaches the server.
		a.unbind(new UnbindArgs("name"));
		a.publish(new PublishArgs("/room", "2"));
		assertTrue(take(received).getPublishingClient().getBoundRecords().isEmpty());
	}

	@Test
	public void notificationReachesOnlyItsTarget() throws Exception {
		Client a = connect(null);
		Client b = connect(null);
		Client c = connect(null);
		// c also listens, so the checks below can show that each notification reaches only its
		// target.
		BlockingQueue<NotifyReceiveArgs> toB = notifications(b);
		BlockingQueue<NotifyReceiveArgs> toC = notifications(c);

		final CountDownLatch sent = new CountDownLatch(1);
		// The notification targets b by client id and carries the tag "greeting", which must come
		// back unchanged together with the sender's id.
		NotifyArgs notify = new NotifyArgs(b.getClientId(), "{\"text\":\"hi\"}", "greeting");
		notify.setOnSuccess(new SingleAction<NotifySuccessArgs>() {
			public void invoke(NotifySuccessArgs args) {
				sent.countDown();
			}
		});
		a.notify(notify);
		await(sent);
		NotifyReceiveArgs got = take(toB);
		assertEquals("{\"text\":\"hi\"}", got.getDataJson());
		assertEquals("greeting", got.getTag());
		assertEquals(a.getClientId(), got.getNotifyingClient().getClientId().getValue());

		a.notify(new NotifyArgs(c.getClientId(), "\"second\""));
		a.notify(new NotifyArgs(b.getClientId(), "\"third\""));
		// c must get only "second" and b only "third"; a delivery to the wrong client would be the
		// first item in that client's queue and fail the check.
		assertEquals("\"second\"", take(toC).getDataJson());
		assertEquals("\"third\"", take(toB).getDataJson());
	}

	@Test
	public void serverSubscribesAndUnsubscribesAClient() throws Exception {
		final Client a = connect(null);
		Client b = connect(null);
		final BlockingQueue<SubscribeReceiveArgs> received = new LinkedBlockingQueue<SubscribeReceiveArgs>();
		subscribe(a, new SubscribeArgs("/chat"), received);
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		a.addOnServerSubscribe(new SingleAction<ServerSubscribeArgs>() {
			public void invoke(ServerSubscribeArgs args) {
				events.add("subscribe " + args.getChannel());
				// This subscription did not come from a SubscribeArgs with a receive callback, so
				// the handler attaches one with setCustomOnReceive that feeds the same queue.
				a.setCustomOnReceive(args.getChannel(), new SingleAction<SubscribeReceiveArgs>() {
					public void invoke(SubscribeReceiveArgs p) {
						received.add(p);
					}
				});
			}
		});
		a.addOnServerUnsubscribe(new SingleAction<ServerUnsubscribeArgs>() {
			public void invoke(ServerUnsubscribeArgs args) {
				events.add("unsubscribe " + args.getChannel());
			}
		});

		server.subscribe(a.getClientId().toString(), "/news");
		assertEquals("subscribe /news", take(events));
		server.unsubscribe(a.getClientId().toString(), "/chat");
		assertEquals("unsubscribe /chat", take(events));
		// /chat is published before /news. If the server-side unsubscribe had not taken effect,
		// the /chat item would be taken first and fail the channel check.
		b.publish(new PublishArgs("/chat", "1"));
		b.publish(new PublishArgs("/news", "2"));
		SubscribeReceiveArgs got = take(received);
		assertEquals("/news", got.getChannel());
		assertEquals("2", got.getDataJson());
	}

	@Test
	public void connectWhereNothingListensFailsAndRetriesAsItsModeSays() throws Exception {
		// Binding port 0 and then closing the socket yields a port with nothing listening, so
		// every connect attempt fails.
		ServerSocket socket = new ServerSocket(0);
		String url = "http://127.0.0.1:" + socket.getLocalPort() + "/textchat.ashx";
		socket.close();

		// Intelligent: each retry asks the backoff for the next index, handing it the last timeout.
		List<String> backoffs = new ArrayList<String>();
		List<Boolean> retries = failUntilThird(url, ConnectRetryMode.Intelligent, backoffs);
		assertEquals("[true, true, true]", retries.toString());
		// Traced for Intelligent mode: the first failure calls the backoff with index 0 and last
		// timeout 0, which returns 10. The second calls it with index 1 and last timeout 10, which
		// returns 20. The third failure stops retrying, so no third backoff call is made.
		assertEquals("[0/0, 1/10]", backoffs.toString());

		// Aggressive: every retry waits the first backoff.
		backoffs.clear();
		failUntilThird(url, ConnectRetryMode.Aggressive, backoffs);
		// Aggressive calls the backoff with index 0 and last timeout 0 each time, getting 10 both
		// times.
		assertEquals("[0/0, 0/0]", backoffs.toString());

		// None: one failure, which offers no retry.
		backoffs.clear();
		retries = failUntilThird(url, ConnectRetryMode.None, backoffs);
		// With None, the first failure already has retry false and ends the run. The sleep gives
		// any further failure time to show up before the lists are checked.
		Thread.sleep(200);
		assertEquals("[false]", retries.toString());
		assertEquals("[]", backoffs.toString());
	}

	@Test
	public void clientShakesHandsAgainAndRestoresItsStateWhenTheServerForgetsIt() throws Exception {
		// The port is kept so a new server can start on the same address after the old one stops.
		int port = server.getPort();
		final CountDownLatch restoredA = new CountDownLatch(1);
		final CountDownLatch restoredB = new CountDownLatch(1);
		Client a = connect(restoredA);
		Client b = connect(restoredB);
		Guid id = a.getClientId();
		BlockingQueue<SubscribeReceiveArgs> received = new LinkedBlockingQueue<SubscribeReceiveArgs>();
		SubscribeArgs subscribe = new SubscribeArgs("/chat");
		final BlockingQueue<Boolean> resubscribed = new LinkedBlockingQueue<Boolean>();
		subscribe.setOnSuccess(new SingleAction<SubscribeSuccessArgs>() {
			public void invoke(SubscribeSuccessArgs args) {
				resubscribed.add(args.getIsResubscribe());
			}
		});
		subscribe(a, subscribe, received);
		// The first success of the subscription is not a resubscribe.
		assertEquals(Boolean.FALSE, resubscribed.poll(10, TimeUnit.SECONDS));

		// The new server on the same port knows nothing of the clients. The test expects each
		// client to restore its state, the same subscription's success callback to fire again as a
		// resubscribe, and a to keep its client id.
		server.stop();
		server = new WebSyncServer(port).start();
		await(restoredA);
		await(restoredB);
		assertEquals(Boolean.TRUE, resubscribed.poll(10, TimeUnit.SECONDS));
		assertEquals(id, a.getClientId());
		b.publish(new PublishArgs("/chat", "\"back\""));
		assertEquals("\"back\"", take(received).getDataJson());
	}

	/** Connects a client to the stand-in, with short backoffs, and waits until it is connected. */
	private Client connect(final CountDownLatch restored) throws Exception {
		final CountDownLatch connected = new CountDownLatch(1);
		ConnectArgs args = new ConnectArgs();
		// A fixed 50 ms backoff keeps reconnection quick after the server restart.
		args.setRetryBackoff(new RetryBackoffCallback() {
			public int invoke(BackoffArgs backoff) {
				return 50;
			}
		});
		args.setOnSuccess(new SingleAction<ConnectSuccessArgs>() {
			public void invoke(ConnectSuccessArgs p) {
				connected.countDown();
			}
		});
		args.setOnStateRestored(new SingleAction<StateRestoredArgs>() {
			public void invoke(StateRestoredArgs p) {
				// restored is null for the tests that do not watch state restoration.
				if (restored != null) {
					restored.countDown();
				}
			}
		});
		Client client = new Client(server.getUrl());
		clients.add(client);
		client.connect(args);
		await(connected);
		return client;
	}

	private static void subscribe(Client client, SubscribeArgs args, final BlockingQueue<SubscribeReceiveArgs> received) throws Exception {
		final CountDownLatch subscribed = new CountDownLatch(1);
		// Only the receive and complete callbacks are set on args, so a success callback the
		// caller already set stays in place; the restart test depends on this.
		args.setOnReceive(new SingleAction<SubscribeReceiveArgs>() {
			public void invoke(SubscribeReceiveArgs p) {
				received.add(p);
			}
		});
		args.setOnComplete(new SingleAction<SubscribeCompleteArgs>() {
			public void invoke(SubscribeCompleteArgs p) {
				subscribed.countDown();
			}
		});
		client.subscribe(args);
		await(subscribed);
	}

	private static BlockingQueue<NotifyReceiveArgs> notifications(Client client) {
		final BlockingQueue<NotifyReceiveArgs> received = new LinkedBlockingQueue<NotifyReceiveArgs>();
		client.addOnNotify(new SingleAction<NotifyReceiveArgs>() {
			public void invoke(NotifyReceiveArgs p) {
				received.add(p);
			}
		});
		return received;
	}

	/** Connects to the URL in the mode; the third failure stops the retries. Gives each failure's retry flag. */
	private List<Boolean> failUntilThird(String url, ConnectRetryMode mode, final List<String> backoffs) throws Exception {
		final List<Boolean> retries = new ArrayList<Boolean>();
		final CountDownLatch done = new CountDownLatch(1);
		ConnectArgs args = new ConnectArgs();
		args.setRetryMode(mode);
		args.setRetryBackoff(new RetryBackoffCallback() {
			public int invoke(BackoffArgs backoff) {
				// Each backoff call is recorded as "index/last timeout" and returns 10 times
				// (index + 1), giving 10, 20 and so on.
				backoffs.add(backoff.getIndex() + "/" + backoff.getLastTimeout());
				return 10 * (backoff.getIndex() + 1);
			}
		});
		args.setOnFailure(new SingleAction<ConnectFailureArgs>() {
			public void invoke(ConnectFailureArgs failure) {
				assertNotNull(failure.getException());
				retries.add(failure.getRetry());
				// The run stops on the third failure or on the first failure that offers no retry.
				// Setting retry to false makes the client give up, and the latch releases the
				// caller.
				if (retries.size() == 3 || !failure.getRetry()) {
					failure.setRetry(false);
					done.countDown();
				}
			}
		});
		Client client = new Client(url);
		clients.add(client);
		client.connect(args);
		await(done);
		// A client that never connected has no client id.
		assertNull(client.getClientId());
		return retries;
	}

	private static <T> T take(BlockingQueue<T> queue) throws InterruptedException {
		// poll with a timeout returns null instead of blocking forever, and null fails the test
		// with "nothing arrived".
		T value = queue.poll(10, TimeUnit.SECONDS);
		assertNotNull("nothing arrived", value);
		return value;
	}

	private static void await(CountDownLatch latch) throws InterruptedException {
		assertTrue("timed out", latch.await(10, TimeUnit.SECONDS));
	}
}
