package fm.websync;

import fm.AsyncException;
import fm.Delegate;
import fm.DoubleAction;
import fm.Dynamic;
import fm.EmptyAction;
import fm.Encoding;
import fm.Guid;
import fm.Log;
import fm.NullableGuid;
import fm.SingleAction;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The client of a server that speaks the JSON messages of {@link BayeuxCodec} over HTTP POST
 * long-polling. Connect shakes hands for a client id, then keeps a connect poll open that the
 * server holds until it has messages for the client (publications on subscribed channels,
 * notifications, server-side subscribes and unsubscribes); when the server asks for a new
 * handshake, the client shakes hands again and restores its subscriptions and bound records.
 * Requests (subscribe, unsubscribe, publish, bind, unbind, notify, service, disconnect) go out in
 * batches on a sending thread, and the server answers each batch with one reply per request, in
 * order. Callbacks run on those two threads. The static hooks run around every client's subscribes
 * and unsubscribes.
 */
public class Client extends Dynamic {
	/**
	 * Milliseconds to open the HTTP connection. requestTimeout bounds the read of a handshake or a
	 * batch of requests.
	 */
	private static final int connectTimeout = 10000;
	private static final int requestTimeout = 30000;
	/** Longer than the time a server holds a connect poll. */
	private static final int streamTimeout = 60000;

	/**
	 * Shared by every client. Volatile lets raise read them without the class lock, which only
	 * guards their replacement.
	 */
	private static volatile DoubleAction<Client, ClientSubscribeRequestArgs> onSubscribeRequest;
	private static volatile DoubleAction<Client, ClientSubscribeResponseArgs> onSubscribeResponse;
	private static volatile DoubleAction<Client, ClientSubscribeEndArgs> onSubscribeEnd;
	private static volatile DoubleAction<Client, ClientUnsubscribeRequestArgs> onUnsubscribeRequest;
	private static volatile DoubleAction<Client, ClientUnsubscribeResponseArgs> onUnsubscribeResponse;

	private final String requestUrl;
	private final Object lock = new Object();
	private Guid clientId;
	private boolean running;
	/** Counts connects, so that the threads of an earlier connect stop when a new one starts. */
	private int generation;
	/**
	 * Milliseconds between connect polls, from the server's advice; never negative.
	 */
	private int interval;
	private Thread sender;
	private final ArrayList<PendingRequest> queue = new ArrayList<PendingRequest>();
	/** The subscriptions to restore: channel, then tag, to the arguments that subscribed. */
	private final LinkedHashMap<String, LinkedHashMap<String, SubscribeArgs>> subscriptions = new LinkedHashMap<String, LinkedHashMap<String, SubscribeArgs>>();
	/** The records to restore, by key, and the arguments that bound them. */
	private final LinkedHashMap<String, Record> boundRecords = new LinkedHashMap<String, Record>();
	/**
	 * Keyed like boundRecords; the two maps always gain, lose and clear keys together.
	 */
	private final HashMap<String, BindArgs> bindArgs = new HashMap<String, BindArgs>();
	/**
	 * One custom receiver per channel; setting another replaces it.
	 */
	private final HashMap<String, SingleAction<SubscribeReceiveArgs>> customOnReceive = new HashMap<String, SingleAction<SubscribeReceiveArgs>>();
	/** The channels of the subscribes whose reply is still to be handled, once per subscribe. */
	private final ArrayList<String> subscribing = new ArrayList<String>();
	private volatile SingleAction<NotifyReceiveArgs> onNotify;
	private volatile SingleAction<ServerSubscribeArgs> onServerSubscribe;
	private volatile SingleAction<ServerUnsubscribeArgs> onServerUnsubscribe;
	private volatile SingleAction<UnhandledExceptionArgs> onUnhandledException;

	/** Creates a client of the server at the URL; nothing is sent until connect. */
	public Client(String requestUrl) throws Exception {
		if (requestUrl == null || requestUrl.length() == 0) {
			throw new Exception("requestUrl cannot be null or empty.");
		}
		this.requestUrl = requestUrl;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	/** Gets the id the server gave this client; null while it is not connected. */
	public Guid getClientId() {
		synchronized (lock) {
			return clientId;
		}
	}

	/** Adds a hook run before any client sends a subscribe; it may change the channels. */
	public static void addOnSubscribeRequest(DoubleAction<Client, ClientSubscribeRequestArgs> value) {
		synchronized (Client.class) {
			// The class lock makes read, combine and write one step, so two adders cannot lose
			// each other's hook.
			onSubscribeRequest = Delegate.combine(onSubscribeRequest, value);
		}
	}

	/** Adds a hook run when the reply to any client's subscribe arrives, before its callbacks. */
	public static void addOnSubscribeResponse(DoubleAction<Client, ClientSubscribeResponseArgs> value) {
		synchronized (Client.class) {
			onSubscribeResponse = Delegate.combine(onSubscribeResponse, value);
		}
	}

	/** Adds a hook run after any client's subscribe and its callbacks. */
	public static void addOnSubscribeEnd(DoubleAction<Client, ClientSubscribeEndArgs> value) {
		synchronized (Client.class) {
			onSubscribeEnd = Delegate.combine(onSubscribeEnd, value);
		}
	}

	/** Adds a hook run before any client sends an unsubscribe; it may change the channels. */
	public static void addOnUnsubscribeRequest(DoubleAction<Client, ClientUnsubscribeRequestArgs> value) {
		synchronized (Client.class) {
			onUnsubscribeRequest = Delegate.combine(onUnsubscribeRequest, value);
		}
	}

	/** Adds a hook run when the reply to any client's unsubscribe arrives, before its callbacks. */
	public static void addOnUnsubscribeResponse(DoubleAction<Client, ClientUnsubscribeResponseArgs> value) {
		synchronized (Client.class) {
			onUnsubscribeResponse = Delegate.combine(onUnsubscribeResponse, value);
		}
	}

	/** Adds a handler of the notifications that other clients send to this one. */
	public void addOnNotify(SingleAction<NotifyReceiveArgs> value) {
		// Same pattern as the static hooks, under this client's lock.
		synchronized (lock) {
			onNotify = Delegate.combine(onNotify, value);
		}
	}

	/** Adds a handler run when the server subscribes this client to channels. */
	public void addOnServerSubscribe(SingleAction<ServerSubscribeArgs> value) {
		synchronized (lock) {
			onServerSubscribe = Delegate.combine(onServerSubscribe, value);
		}
	}

	/** Adds a handler run when the server unsubscribes this client from channels. */
	public void addOnServerUnsubscribe(SingleAction<ServerUnsubscribeArgs> value) {
		synchronized (lock) {
			onServerUnsubscribe = Delegate.combine(onServerUnsubscribe, value);
		}
	}

	/** Adds a handler of the exceptions that callbacks throw. */
	public void addOnUnhandledException(SingleAction<UnhandledExceptionArgs> value) {
		synchronized (lock) {
			onUnhandledException = Delegate.combine(onUnhandledException, value);
		}
	}

	/** Hands an exception to the unhandled-exception handlers; true if one of them handled it. */
	public boolean raiseUnhandledException(Exception exception) {
		// Read once, so a handler added meanwhile cannot change what runs.
		SingleAction<UnhandledExceptionArgs> handler = onUnhandledException;
		if (handler == null) {
			return false;
		}
		UnhandledExceptionArgs args = new UnhandledExceptionArgs();
		args.setException(exception);
		try {
			handler.invoke(args);
		} catch (Exception ex) {
			// Logged, not thrown, because raise calls this from its catch block and must not throw
			// from there.
			Log.error("An unhandled-exception handler failed.", ex);
		}
		// True only if a handler marked the arguments as handled.
		return args.getHandled();
	}

	/** Sends the data published on the channel to this action instead of its subscriptions. */
	public void setCustomOnReceive(String channel, SingleAction<SubscribeReceiveArgs> onReceive) {
		synchronized (lock) {
			customOnReceive.put(channel, onReceive);
		}
	}

	public void unsetCustomOnReceive(String channel) {
		synchronized (lock) {
			customOnReceive.remove(channel);
		}
	}

	/**
	 * Connects: shakes hands in the background, retrying on failure as the arguments' retry mode and
	 * backoff say, then keeps the connect poll open until disconnect. Each attempt ends in the
	 * success or failure callback and then the complete callback.
	 */
	public Client connect(final ConnectArgs args) throws Exception {
		if (args == null) {
			throw new Exception("args cannot be null.");
		}
		final int connection;
		synchronized (lock) {
			// Checked and set under the lock, so two connects cannot both start. The new
			// generation stops the threads of any earlier connect.
			if (running) {
				throw new Exception("The client is already connected or connecting.");
			}
			running = true;
			connection = ++generation;
			// The sender holds queued requests until a handshake gives a client id, so requests
			// made before then wait.
			startSender();
		}
		Thread thread = new Thread(new Runnable() {
			public void run() {
				runConnection(args, connection);
			}
		}, "fm.websync connection");
		// Daemon, so an open connection does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	/** Stops the connection and tells the server, which ends the client's subscriptions and records. */
	public Client disconnect() {
		synchronized (lock) {
			if (!running) {
				return this;
			}
			if (clientId != null) {
				Message message = newMessage("/meta/disconnect", null);
				// Set here because end() clears clientId before the sender runs. send only fills
				// in the id of messages that lack one.
				message.setClientId(new NullableGuid(clientId));
				enqueue(message, new ResponseHandler(null) {
					void handle(Message reply, Exception exception) {
						if (exception != null) {
							Log.error("A disconnect failed.", exception);
						}
					}
				});
			}
			// The sender, seeing running off, still sends this queued disconnect before it stops.
			end();
		}
		return this;
	}

	/** Subscribes to the channels of the arguments; their receive callback gets what is published there. */
	public Client subscribe(SubscribeArgs args) throws Exception {
		return subscribe(args, null);
	}

	private Client subscribe(final SubscribeArgs args, final EmptyAction done) throws Exception {
		if (args == null) {
			throw new Exception("args cannot be null.");
		}
		ClientSubscribeRequestArgs requestArgs = new ClientSubscribeRequestArgs();
		requestArgs.setClient(this);
		requestArgs.setMethodArgs(args);
		// The hook runs before the message is built, so channel changes it makes are sent.
		raise(onSubscribeRequest, requestArgs, "Client -> Subscribe -> OnRequest");
		Message message = newMessage("/meta/subscribe", args);
		message.setChannels(args.getChannels());
		// The channels as sent; the same array later takes them out of subscribing.
		final String[] channels = args.getChannels();
		synchronized (lock) {
			// Registered before enqueue, so a publication that arrives on the poll ahead of the
			// reply waits for it.
			subscribing.addAll(Arrays.asList(channels));
		}
		enqueue(message, new ResponseHandler(new EmptyAction() {
			public void invoke() {
				synchronized (lock) {
					for (String channel : channels) {
						// Removes one occurrence, so another pending subscribe to the same channel
						// keeps it waiting.
						subscribing.remove(channel);
					}
					// Wakes publications waiting in receivePublication.
					lock.notifyAll();
				}
				if (done != null) {
					// Runs in ResponseHandler's finally, after the callbacks, even if handling
					// threw.
					done.invoke();
				}
			}
		}) {
			void handle(Message reply, Exception exception) throws Exception {
				// A reply without channels stands for the channels that were asked for.
				if (reply != null && reply.getChannels() == null) {
					reply.setChannels(args.getChannels());
				}
				ClientSubscribeResponseArgs responseArgs = new ClientSubscribeResponseArgs();
				responseArgs.setMethodArgs(args);
				raise(onSubscribeResponse, hookArgs(responseArgs, reply, exception), "Client -> Subscribe -> OnResponse");
				SubscribeSuccessArgs success = new SubscribeSuccessArgs();
				SubscribeFailureArgs failure = new SubscribeFailureArgs();
				if (exception == null) {
					synchronized (lock) {
						// No exception means failureOf found a successful reply, so reply is not
						// null here.
						for (String channel : reply.getChannels()) {
							if (!subscriptions.containsKey(channel)) {
								subscriptions.put(channel, new LinkedHashMap<String, SubscribeArgs>());
							}
							// One subscription per channel and tag: a second subscribe with the
							// same tag replaces the first's arguments.
							subscriptions.get(channel).put(args.getTag(), args);
						}
					}
					success.__channels = reply.getChannels();
				}
				success.setIsResubscribe(args.getIsResubscribe());
				failure.__channels = args.getChannels();
				failure.setIsResubscribe(args.getIsResubscribe());
				callBack("Subscribe", args, reply, exception, args.getOnSuccess(), success, args.getOnFailure(), failure, args.getOnComplete(), new SubscribeCompleteArgs());
				ClientSubscribeEndArgs endArgs = new ClientSubscribeEndArgs();
				endArgs.setMethodArgs(args);
				raise(onSubscribeEnd, hookArgs(endArgs, reply, exception), "Client -> Subscribe -> OnEnd");
			}
		});
		return this;
	}

	/** Unsubscribes from the channels of the arguments, for the subscriptions with their tag. */
	public Client unsubscribe(final UnsubscribeArgs args) throws Exception {
		if (args == null) {
			throw new Exception("args cannot be null.");
		}
		ClientUnsubscribeRequestArgs requestArgs = new ClientUnsubscribeRequestArgs();
		requestArgs.setClient(this);
		requestArgs.setMethodArgs(args);
		raise(onUnsubscribeRequest, requestArgs, "Client -> Unsubscribe -> OnRequest");
		Message message = newMessage("/meta/unsubscribe", args);
		message.setChannels(args.getChannels());
		enqueue(message, new ResponseHandler(null) {
			void handle(Message reply, Exception exception) throws Exception {
				if (reply != null && reply.getChannels() == null) {
					reply.setChannels(args.getChannels());
				}
				ClientUnsubscribeResponseArgs responseArgs = new ClientUnsubscribeResponseArgs();
				responseArgs.setMethodArgs(args);
				raise(onUnsubscribeResponse, hookArgs(responseArgs, reply, exception), "Client -> Unsubscribe -> OnResponse");
				UnsubscribeSuccessArgs success = new UnsubscribeSuccessArgs();
				if (exception == null) {
					synchronized (lock) {
						for (String channel : reply.getChannels()) {
							LinkedHashMap<String, SubscribeArgs> byTag = subscriptions.get(channel);
							if (byTag != null) {
								// Only the subscription with this tag goes; the channel stays
								// while another tag remains.
								byTag.remove(args.getTag());
								if (byTag.isEmpty()) {
									subscriptions.remove(channel);
								}
							}
						}
					}
					success.__channels = reply.getChannels();
				}
				UnsubscribeFailureArgs failure = new UnsubscribeFailureArgs();
				failure.__channels = args.getChannels();
				callBack("Unsubscribe", args, reply, exception, args.getOnSuccess(), success, args.getOnFailure(), failure, args.getOnComplete(), new UnsubscribeCompleteArgs());
			}
		});
		return this;
	}

	/** Publishes the data to the other subscribers of the channel; a failure is logged. */
	public Client publish(PublishArgs args) throws Exception {
		if (args == null) {
			throw new Exception("args cannot be null.");
		}
		Message message = newMessage(args.getChannel(), args);
		message.setDataJson(args.getDataJson());
		enqueue(message, new ResponseHandler(null) {
			void handle(Message reply, Exception exception) {
				if (exception != null) {
					Log.error("A publish failed.", exception);
				}
			}
		});
		return this;
	}

	/** Binds the records to this client, for other clients to see (all but the private ones). */
	public Client bind(BindArgs args) throws Exception {
		return bind(args, null);
	}

	private Client bind(final BindArgs args, EmptyAction done) throws Exception {
		if (args == null) {
			throw new Exception("args cannot be null.");
		}
		Message message = newMessage("/meta/bind", args);
		message.setRecords(args.getRecords());
		enqueue(message, new ResponseHandler(done) {
			void handle(Message reply, Exception exception) throws Exception {
				// AutoRebind with no value counts as on. When it is off, the records are not kept
				// for restore.
				if (exception == null && (!args.getAutoRebind().getHasValue() || args.getAutoRebind().getValue())) {
					synchronized (lock) {
						for (Record record : args.getRecords()) {
							// Binding a key again replaces the earlier record and its arguments.
							boundRecords.put(record.getKey(), record);
							bindArgs.put(record.getKey(), args);
						}
					}
				}
				callBack("Bind", args, reply, exception, args.getOnSuccess(), new BindSuccessArgs(), args.getOnFailure(), new BindFailureArgs(), args.getOnComplete(), new BindCompleteArgs());
			}
		});
		return this;
	}

	/** Removes the records with the keys of the arguments from this client. */
	public Client unbind(final UnbindArgs args) throws Exception {
		if (args == null) {
			throw new Exception("args cannot be null.");
		}
		Message message = newMessage("/meta/unbind", args);
		message.setRecords(args.getRecords());
		enqueue(message, new ResponseHandler(null) {
			void handle(Message reply, Exception exception) throws Exception {
				if (exception == null) {
					synchronized (lock) {
						for (String key : args.getKeys()) {
							boundRecords.remove(key);
							bindArgs.remove(key);
						}
					}
				}
				callBack("Unbind", args, reply, exception, args.getOnSuccess(), new UnbindSuccessArgs(), args.getOnFailure(), new UnbindFailureArgs(), args.getOnComplete(), new UnbindCompleteArgs());
			}
		});
		return this;
	}

	/** Sends the data to the one client whose id the arguments name. */
	public Client notify(final NotifyArgs args) throws Exception {
		if (args == null) {
			throw new Exception("args cannot be null.");
		}
		Message message = newMessage("/meta/notify", args);
		message.setDataJson(args.getDataJson());
		enqueue(message, new ResponseHandler(null) {
			void handle(Message reply, Exception exception) throws Exception {
				NotifySuccessArgs success = new NotifySuccessArgs();
				success.dataJson = args.getDataJson();
				NotifyFailureArgs failure = new NotifyFailureArgs();
				failure.dataJson = args.getDataJson();
				callBack("Notify", args, reply, exception, args.getOnSuccess(), success, args.getOnFailure(), failure, args.getOnComplete(), new NotifyCompleteArgs());
			}
		});
		return this;
	}

	/** Sends the data to the server alone; the success callback gets its answer. */
	public Client service(final ServiceArgs args) throws Exception {
		if (args == null) {
			throw new Exception("args cannot be null.");
		}
		Message message = newMessage(args.getChannel(), args);
		message.setDataJson(args.getDataJson());
		enqueue(message, new ResponseHandler(null) {
			void handle(Message reply, Exception exception) throws Exception {
				ServiceSuccessArgs success = new ServiceSuccessArgs();
				success.channel = args.getChannel();
				// On success the callback gets the server's answer, not the data that was sent.
				success.dataJson = reply == null ? null : reply.getDataJson();
				ServiceFailureArgs failure = new ServiceFailureArgs();
				failure.channel = args.getChannel();
				failure.dataJson = args.getDataJson();
				callBack("Service", args, reply, exception, args.getOnSuccess(), success, args.getOnFailure(), failure, args.getOnComplete(), new ServiceCompleteArgs());
			}
		});
		return this;
	}

	/** Handles the reply to a request, or its failure, then runs what waits for it. */
	private static abstract class ResponseHandler extends SingleAction<ResponseArgs> {
		private final EmptyAction done;

		ResponseHandler(EmptyAction done) {
			this.done = done;
		}

		abstract void handle(Message reply, Exception exception) throws Exception;

		public void invoke(ResponseArgs response) {
			try {
				// getFirstMessage may be null; failureOf then supplies the exception.
				handle(response.getFirstMessage(), failureOf(response));
			} catch (Exception ex) {
				Log.error("A reply could not be handled.", ex);
			} finally {
				// In finally, so a subscribe's channels and restore's count are released even if
				// handle throws.
				if (done != null) {
					done.invoke();
				}
			}
		}
	}

	/** Runs the success or the failure callback of a request, then the complete one. */
	private <S extends BaseOutputArgs, F extends BaseFailureArgs, C extends BaseOutputArgs> void callBack(String operation, BaseInputArgs args, Message reply, Exception exception, SingleAction<S> onSuccess, S success, SingleAction<F> onFailure, F failure, SingleAction<C> onComplete, C complete) {
		if (exception == null) {
			raise(onSuccess, output(success, args, reply), "Client -> " + operation + " -> OnSuccess");
		} else {
			failure.setException(exception);
			raise(onFailure, output(failure, args, reply), "Client -> " + operation + " -> OnFailure");
		}
		raise(onComplete, output(complete, args, reply), "Client -> " + operation + " -> OnComplete");
	}

	/** Fills the arguments of a response or end hook. */
	private <T extends BaseClientResponseEventArgs> T hookArgs(T args, Message reply, Exception exception) {
		args.setClient(this);
		args.setResponse(reply);
		args.setException(exception);
		return args;
	}

	// connection

	private boolean isRunning(int connection) {
		synchronized (lock) {
			return running && generation == connection;
		}
	}

	/** Shakes hands, then polls, until the connection ends; shakes hands again when the server asks. */
	private void runConnection(ConnectArgs args, int connection) {
		// One round per handshake. The inner loop polls until the server asks for a new handshake
		// or the connection ends.
		while (handshake(args, connection)) {
			int failures = 0;
			int lastTimeout = 0;
			boolean handshakeAgain = false;
			while (!handshakeAgain && isRunning(connection)) {
				Guid id = getClientId();
				try {
					Message message = newMessage("/meta/connect", null);
					message.setClientId(new NullableGuid(id));
					message.setConnectionType(new NullableConnectionType(ConnectionType.LongPolling));
					Message reply = null;
					for (Message m : post(new Message[] { message }, streamTimeout)) {
						// The first Stream message answers the poll. The rest are deliveries,
						// dropped once this connect is no longer current.
						if (reply == null && m.getType() == MessageType.Stream) {
							reply = m;
						} else if (isRunning(connection)) {
							receive(m);
						}
					}
					if (reply == null) {
						throw new Exception("The server did not answer the connect poll.");
					}
					// An answered poll resets the backoff to its first step.
					failures = 0;
					Reconnect advice = getReconnect(reply.getAdvice());
					// Handshake and None are obeyed even on an unsuccessful reply; Retry, also the
					// default without advice, needs success.
					if (advice == Reconnect.Handshake) {
						handshakeAgain = true;
					} else if (advice == Reconnect.None) {
						endConnection(connection);
					} else if (!reply.getSuccessful()) {
						throw new Exception(reply.getError());
					} else {
						setInterval(reply.getAdvice());
						// With no advice yet, interval is 0 and the next poll goes at once.
						pause(interval, connection);
					}
				} catch (Exception ex) {
					// A failure after a disconnect or a newer connect ends this loop quietly
					// instead of raising a stream failure.
					if (!isRunning(connection)) {
						break;
					}
					StreamFailureArgs failure = output(new StreamFailureArgs(), args, null);
					failure.setException(ex);
					failure.setRetry(getRetryMode(args) != ConnectRetryMode.None);
					raise(args.getOnStreamFailure(), failure, "Client -> Connect -> OnStreamFailure");
					// The callback may have changed Retry; its value decides.
					if (!failure.getRetry()) {
						endConnection(connection);
						break;
					}
					lastTimeout = backoff(args, failures++, lastTimeout);
					pause(lastTimeout, connection);
				}
			}
			if (!handshakeAgain) {
				break;
			}
			synchronized (lock) {
				if (generation != connection) {
					// Only the current connect may go on. The old id is sent as the next
					// handshake's client id, and clearing clientId holds the sender until then.
					break;
				}
				args.setIsReconnect(true);
				args.setLastClientId(new NullableGuid(clientId));
				clientId = null;
			}
		}
	}

	/** Shakes hands until it succeeds (true) or the retries end (false). */
	private boolean handshake(ConnectArgs args, int connection) {
		int attempt = 0;
		int lastTimeout = 0;
		while (isRunning(connection)) {
			Message reply = null;
			Exception exception;
			try {
				Message message = newMessage("/meta/handshake", args);
				message.setVersion("1.0");
				message.setMinimumVersion("1.0");
				message.setSupportedConnectionTypes(new ConnectionType[] { ConnectionType.LongPolling });
				message.setClientId(args.getLastClientId());
				for (Message m : post(new Message[] { message }, requestTimeout)) {
					if (reply == null && m.getType() == MessageType.Connect) {
						reply = m;
					}
				}
				// A reply counts only if it succeeded and carries a client id. Otherwise its
				// error, possibly null, becomes the message.
				exception = reply == null ? new Exception("The server did not answer the handshake.") : (reply.getSuccessful() && reply.getClientId().getHasValue()) ? null : new Exception(reply.getError());
			} catch (Exception ex) {
				exception = ex;
			}
			if (exception == null) {
				synchronized (lock) {
					// A disconnect or newer connect during the post wins, and the id is not taken.
					if (!running || generation != connection) {
						return false;
					}
					clientId = reply.getClientId().getValue();
					setInterval(reply.getAdvice());
					// Wakes the sender, which waits for a client id.
					lock.notifyAll();
				}
				raise(args.getOnSuccess(), output(new ConnectSuccessArgs(), args, reply), "Client -> Connect -> OnSuccess");
				raise(args.getOnComplete(), output(new ConnectCompleteArgs(), args, reply), "Client -> Connect -> OnComplete");
				if (args.getIsReconnect()) {
					// Restore runs after the callbacks and queues its binds and subscribes before
					// the first poll.
					restore(args);
				}
				return true;
			}
			if (!isRunning(connection)) {
				return false;
			}
			ConnectFailureArgs failure = output(new ConnectFailureArgs(), args, reply);
			failure.setException(exception);
			failure.setRetry(getRetryMode(args) != ConnectRetryMode.None);
			raise(args.getOnFailure(), failure, "Client -> Connect -> OnFailure");
			raise(args.getOnComplete(), output(new ConnectCompleteArgs(), args, reply), "Client -> Connect -> OnComplete");
			if (!failure.getRetry()) {
				endConnection(connection);
				return false;
			}
			lastTimeout = backoff(args, attempt++, lastTimeout);
			pause(lastTimeout, connection);
		}
		return false;
	}

	/** Default counts as Intelligent, and no mode as None. */
	private static ConnectRetryMode getRetryMode(ConnectArgs args) {
		ConnectRetryMode mode = args.getRetryMode();
		return mode == null ? ConnectRetryMode.None : mode == ConnectRetryMode.Default ? ConnectRetryMode.Intelligent : mode;
	}

	/** The wait before the next retry: Intelligent asks the backoff for each retry in turn, Aggressive always for the first. */
	private static int backoff(ConnectArgs args, int attempt, int lastTimeout) {
		BackoffArgs backoffArgs = new BackoffArgs();
		boolean aggressive = getRetryMode(args) == ConnectRetryMode.Aggressive;
		backoffArgs.setIndex(aggressive ? 0 : attempt);
		backoffArgs.setLastTimeout(aggressive ? 0 : lastTimeout);
		// Without a backoff function, retries come at once. For example, Intelligent passes
		// indexes 0, 1, 2 with the last timeout, while Aggressive passes 0 and 0 every time.
		return args.getRetryBackoff() == null ? 0 : args.getRetryBackoff().invoke(backoffArgs);
	}

	private static Reconnect getReconnect(Advice advice) {
		// No advice, or advice without a reconnect value, counts as Retry.
		return (advice != null && advice.getReconnect().getHasValue()) ? advice.getReconnect().getValue() : Reconnect.Retry;
	}

	private void setInterval(Advice advice) {
		if (advice != null && advice.getInterval().getHasValue()) {
			// A negative interval counts as 0.
			interval = Math.max(0, advice.getInterval().getValue());
		}
	}

	/** Waits the milliseconds, or less if the connection ends. */
	private void pause(int milliseconds, int connection) {
		// The deadline is fixed first, so a wakeup from enqueue or elsewhere only shortens the
		// next wait instead of restarting it.
		long end = System.currentTimeMillis() + milliseconds;
		synchronized (lock) {
			for (long left = milliseconds; left > 0 && running && generation == connection; left = end - System.currentTimeMillis()) {
				try {
					lock.wait(left);
				} catch (InterruptedException ex) {
					// An interrupt ends the pause early.
					return;
				}
			}
		}
	}

	/** After a new handshake: binds the records and subscribes to the channels again, then raises state restored. */
	private void restore(final ConnectArgs args) {
		LinkedHashMap<BindArgs, ArrayList<Record>> binds = new LinkedHashMap<BindArgs, ArrayList<Record>>();
		LinkedHashMap<SubscribeArgs, ArrayList<String>> subscribes = new LinkedHashMap<SubscribeArgs, ArrayList<String>>();
		synchronized (lock) {
			// Records are grouped by the arguments that bound them, so each original bind is sent
			// once with its records. Subscriptions are grouped likewise, skipping those with
			// AutoResubscribe off.
			for (Record record : boundRecords.values()) {
				BindArgs bind = bindArgs.get(record.getKey());
				if (!binds.containsKey(bind)) {
					binds.put(bind, new ArrayList<Record>());
				}
				binds.get(bind).add(record);
			}
			for (String channel : subscriptions.keySet()) {
				for (SubscribeArgs subscribe : subscriptions.get(channel).values()) {
					if (!subscribe.getAutoResubscribe().getHasValue() || subscribe.getAutoResubscribe().getValue()) {
						if (!subscribes.containsKey(subscribe)) {
							subscribes.put(subscribe, new ArrayList<String>());
						}
						subscribes.get(subscribe).add(channel);
					}
				}
			}
			// Cleared because the replies to the rebinds and resubscribes fill them again.
			boundRecords.clear();
			bindArgs.clear();
			subscriptions.clear();
		}
		// One count per bind and subscribe, plus one for this method. For example, 2 binds and 3
		// subscribes start at 6, and state restored is raised when the last is done.
		final int[] left = { binds.size() + subscribes.size() + 1 };
		EmptyAction done = new EmptyAction() {
			public void invoke() {
				// Replies are handled on the sender thread while this method runs on the
				// connection thread, so the array serves as the lock.
				synchronized (left) {
					if (--left[0] != 0) {
						return;
					}
				}
				raise(args.getOnStateRestored(), output(new StateRestoredArgs(), args, null), "Client -> Connect -> OnStateRestored");
			}
		};
		try {
			for (BindArgs bind : binds.keySet()) {
				// The original arguments are reused, narrowed to the records or channels being
				// restored.
				bind.setRecords(binds.get(bind).toArray(new Record[0]));
				bind.setRebinding(true);
				bind(bind, done);
			}
			for (SubscribeArgs subscribe : subscribes.keySet()) {
				subscribe.setChannels(subscribes.get(subscribe).toArray(new String[0]));
				subscribe.setIsResubscribe(true);
				subscribe(subscribe, done);
			}
		} catch (Exception ex) {
			Log.error("The client's state could not be restored.", ex);
		}
		// This method's own count. With nothing to restore, state restored is raised at once.
		done.invoke();
	}

	/** Ends the connection of the given connect, if it is still the current one. */
	private void endConnection(int connection) {
		synchronized (lock) {
			// An end from an older connect must not stop a newer one.
			if (generation == connection) {
				end();
			}
		}
	}

	/** Called holding the lock. */
	private void end() {
		running = false;
		clientId = null;
		subscriptions.clear();
		boundRecords.clear();
		bindArgs.clear();
		// Bumping the generation stops this connect's threads, even if a new connect follows at
		// once.
		generation++;
		// Wakes pauses and the sender.
		lock.notifyAll();
	}

	/** Hands a message that the server sent on the connect poll to its receivers. */
	private void receive(Message message) {
		try {
			MessageType type = message.getType();
			if (type == MessageType.Publish) {
				receivePublication(message);
			} else if (type == MessageType.Notify) {
				NotifyReceiveArgs args = output(new NotifyReceiveArgs(message.getDataJson(), null, ConnectionType.LongPolling, interval), null, message);
				raise(onNotify, args, "Client -> OnNotify");
			} else if (type == MessageType.Subscribe) {
				ServerSubscribeArgs args = output(new ServerSubscribeArgs(), null, message);
				args.__channels = message.getChannels();
				raise(onServerSubscribe, args, "Client -> OnServerSubscribe");
			} else if (type == MessageType.Unsubscribe) {
				synchronized (lock) {
					for (String channel : message.getChannels()) {
						// A server unsubscribe drops every tag on the channel, unlike unsubscribe.
						subscriptions.remove(channel);
					}
				}
				ServerUnsubscribeArgs args = output(new ServerUnsubscribeArgs(), null, message);
				args.__channels = message.getChannels();
				raise(onServerUnsubscribe, args, "Client -> OnServerUnsubscribe");
			}
		} catch (Exception ex) {
			Log.error("A message from the server could not be handled.", ex);
		}
	}

	/**
	 * A channel's custom receiver, if it has one, gets the publication; else each of its subscriptions.
	 * The server subscribes before it answers, so what is published on a channel can come in on the
	 * poll before the reply to its subscribe is handled: it waits for that reply and its callbacks.
	 */
	private void receivePublication(Message message) throws Exception {
		String channel = message.getBayeuxChannel();
		SingleAction<SubscribeReceiveArgs> custom;
		ArrayList<SubscribeArgs> receivers = new ArrayList<SubscribeArgs>();
		synchronized (lock) {
			// Waits at most requestTimeout, 30 seconds, for the subscribe reply, then delivers to
			// whatever subscriptions exist.
			long end = System.currentTimeMillis() + requestTimeout;
			for (long left = requestTimeout; left > 0 && subscribing.contains(channel); left = end - System.currentTimeMillis()) {
				// wait releases the lock so the sender can handle the reply. Meanwhile the poll's
				// later messages wait on this thread.
				lock.wait(left);
			}
			custom = customOnReceive.get(channel);
			if (subscriptions.containsKey(channel)) {
				receivers.addAll(subscriptions.get(channel).values());
			}
		}
		// A custom receiver gets the publication once, without any subscription's arguments, and
		// the subscriptions get nothing.
		if (custom != null) {
			raise(custom, output(new SubscribeReceiveArgs(channel, message.getDataJson(), null, ConnectionType.LongPolling, interval), null, message), "Client -> Subscribe -> OnReceive");
			return;
		}
		for (SubscribeArgs subscription : receivers) {
			SubscribeReceiveArgs args = output(new SubscribeReceiveArgs(channel, message.getDataJson(), null, ConnectionType.LongPolling, interval), subscription, message);
			raise(subscription.getOnReceive(), args, "Client -> Subscribe -> OnReceive");
		}
	}

	// requests

	/** A message on the Bayeux channel, carrying the extensions of the arguments. */
	private static Message newMessage(String bayeuxChannel, Extensible args) {
		Message message = new Message();
		message.setBayeuxChannel(bayeuxChannel);
		try {
			if (args != null) {
				message.copyExtensions(args);
			}
		} catch (Exception ex) {
			// The message still goes out, without the extensions.
			Log.error("The extensions could not be copied.", ex);
		}
		return message;
	}

	private void enqueue(Message message, SingleAction<ResponseArgs> handler) {
		PendingRequest request = new PendingRequest();
		request.setMessage(message);
		request.setResponseHandler(handler);
		synchronized (lock) {
			queue.add(request);
			lock.notifyAll();
		}
	}

	/** Called holding the lock. */
	private void startSender() {
		if (sender == null) {
			sender = new Thread(new Runnable() {
				public void run() {
					runSender();
				}
			}, "fm.websync sender");
			sender.setDaemon(true);
			sender.start();
		}
	}

	/** Sends what is queued in one batch while the client has an id; after disconnect, sends what is left and stops. */
	private void runSender() {
		while (true) {
			RequestSet set = new RequestSet();
			Guid id;
			synchronized (lock) {
				// Waits while there is nothing to send or no id. After disconnect running is off,
				// and the loop drains the queue.
				while (running && (queue.isEmpty() || clientId == null)) {
					try {
						lock.wait();
					} catch (InterruptedException ex) {
						sender = null;
						return;
					}
				}
				// The queue can only be empty here with running off, so the thread ends. A later
				// connect starts a new sender.
				if (queue.isEmpty()) {
					sender = null;
					return;
				}
				set.setRequests(queue.toArray(new PendingRequest[0]));
				queue.clear();
				// The id taken with the batch; a later handshake does not change it.
				id = clientId;
			}
			send(set, id);
		}
	}

	private void send(RequestSet set, Guid id) {
		ArrayList<PendingRequest> requests = new ArrayList<PendingRequest>();
		ArrayList<Message> messages = new ArrayList<Message>();
		for (PendingRequest request : set.getRequests()) {
			Message message = request.getMessage();
			// A message that already carries an id, like a disconnect queued before end, keeps it.
			if (!message.getClientId().getHasValue() && id != null) {
				message.setClientId(new NullableGuid(id));
			}
			if (message.getClientId().getHasValue()) {
				requests.add(request);
				messages.add(message);
			} else {
				ResponseArgs response = new ResponseArgs();
				// With no id at all, the request fails without a post.
				response.setException(new Exception("The client is not connected."));
				respond(request, response);
			}
		}
		set.setClosed(true);
		if (messages.isEmpty()) {
			// Requests that failed locally were already answered.
			return;
		}
		Message[] replies = null;
		Exception exception = null;
		try {
			replies = post(messages.toArray(new Message[0]), requestTimeout);
		} catch (Exception ex) {
			exception = ex;
		}
		for (int i = 0; i < requests.size(); i++) {
			ResponseArgs response = new ResponseArgs();
			if (exception != null) {
				response.setException(exception);
			} else {
				// Replies are matched to requests by position. A short reply array leaves the rest
				// null, and failureOf reports that the server did not answer.
				response.setMessage(i < replies.length ? replies[i] : null);
			}
			respond(requests.get(i), response);
		}
	}

	private static void respond(PendingRequest request, ResponseArgs response) {
		try {
			request.getResponseHandler().invoke(response);
		} catch (Exception ex) {
			Log.error("A reply could not be handled.", ex);
		}
	}

	/** The exception of a failed request: the transport's, or the error the server answered with. */
	private static Exception failureOf(ResponseArgs response) {
		if (response.getException() == null) {
			Message reply = response.getFirstMessage();
			if (reply == null) {
				response.setException(new Exception("The server did not answer the request."));
			} else if (!reply.getSuccessful()) {
				response.setException(new Exception(reply.getError() == null ? "The request failed." : reply.getError()));
			}
		}
		return response.getException();
	}

	/** Posts the messages as a JSON array and reads the server's array of messages. */
	private Message[] post(Message[] messages, int timeout) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(timeout);
		connection.setUseCaches(false);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		OutputStream out = connection.getOutputStream();
		try {
			out.write(Encoding.getUTF8().getBytes(BayeuxCodec.serializeMessages(messages)));
		} finally {
			out.close();
		}
		int status = connection.getResponseCode();
		// A non-200 status fails the whole batch with the status code and reason.
		if (status != HttpURLConnection.HTTP_OK) {
			Exception exception = new Exception(status + "::" + connection.getResponseMessage());
			connection.disconnect();
			throw exception;
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = connection.getInputStream();
		try {
			byte[] buffer = new byte[8192];
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				body.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		byte[] bytes = body.toByteArray();
		// UTF-8 in both directions, as the Content-Type says.
		Message[] replies = BayeuxCodec.deserializeMessages(Encoding.getUTF8().getString(bytes, 0, bytes.length));
		if (replies == null) {
			throw new Exception("The server sent no messages.");
		}
		return replies;
	}

	// callbacks

	/** Fills output arguments: this client, the dynamic properties and extensions of the input, then the reply's time and extensions. */
	private <T extends BaseOutputArgs> T output(T args, BaseInputArgs input, Message reply) {
		args.setClient(this);
		try {
			if (input != null) {
				args.setDynamicProperties(input.getDynamicProperties());
				args.copyExtensions(input);
			}
			if (reply != null) {
				args.setTimestamp(reply.getTimestamp());
				args.copyExtensions(reply);
			}
		} catch (Exception ex) {
			Log.error("The extensions could not be copied.", ex);
		}
		return args;
	}

	/** Runs a callback; what it throws goes to the unhandled-exception handlers, or else is thrown on another thread. */
	private <T> void raise(SingleAction<T> action, T args, String context) {
		if (action != null) {
			try {
				action.invoke(args);
			} catch (Exception ex) {
				// Not rethrown here, so the sender or connection thread carries on.
				if (!raiseUnhandledException(ex)) {
					AsyncException.asyncThrow(ex, context);
				}
			}
		}
	}

	private <T> void raise(DoubleAction<Client, T> hook, T args, String context) {
		if (hook != null) {
			try {
				hook.invoke(this, args);
			} catch (Exception ex) {
				if (!raiseUnhandledException(ex)) {
					AsyncException.asyncThrow(ex, context);
				}
			}
		}
	}
}
