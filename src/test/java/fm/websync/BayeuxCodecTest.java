/*
 * Exercises BayeuxCodec and related JSON types against a fixed batch of Bayeux messages. The batch
 * is parsed, written back and parsed again; both parses must pass check, and both writes must give
 * identical JSON. check asserts what the reader takes from each message kind: handshake advice,
 * publish data and extensions, subscribe channel lists, and an unsubscribe error. The remaining
 * tests cover bound records on bind messages, notifications, and binary publication data.
 */
package fm.websync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fm.Guid;

import java.util.HashMap;

import org.junit.Test;

public class BayeuxCodecTest {
	static final String ID = "0f8fad5b-d9cb-469f-a165-70867728950e";
	static final String OTHER = "7c9e6679-7425-40de-944b-e07fc1f90ae7";

	// A server's reply batch; the extensions stand under the name the codec reads them from.
	static final String BATCH = "[{\"channel\":\"/meta/handshake\",\"successful\":true,\"clientId\":\"" + ID + "\",\"version\":\"1.0\","
		+ "\"supportedConnectionTypes\":[\"long-polling\", \"websocket\"],"
		+ "\"advice\":{\"reconnect\":\"retry\",\"interval\":0,\"long-polling\":{\"hosts\":[\"a\",\"b\"],\"interval\":500}}},"
		+ "{\"channel\":\"/chat\",\"data\":{\"text\":\"hi\"},\"\":{\"fm.tag\":\"t\",\"fm.publishing\":{\"clientId\":\"" + OTHER + "\",\"boundRecords\":{\"name\":\"Ann\"}}}},"
		+ "{\"channel\":\"/meta/subscribe\",\"successful\":true,\"subscription\":[\"/chat\",\"/fm/subscribers/chat\"]},"
		+ "{\"channel\":\"/meta/unsubscribe\",\"successful\":false,\"error\":\"403::Forbidden\",\"subscription\":\"/old\"}]";

	@Test
	public void messageBatchParsesAndIsWrittenBackTheSame() throws Exception {
		Message[] parsed = BayeuxCodec.deserializeMessages(BATCH);
		check(parsed);
		// The second serialization must equal the first, so the writer's output stays stable after
		// one round.
		String json = BayeuxCodec.serializeMessages(parsed);
		Message[] again = BayeuxCodec.deserializeMessages(json);
		check(again);
		assertEquals(json, BayeuxCodec.serializeMessages(again));
	}

	private static void check(Message[] m) throws Exception {
		assertEquals(4, m.length);
		// A reply on /meta/handshake is read as MessageType.Connect.
		assertEquals(MessageType.Connect, m[0].getType());
		assertTrue(m[0].getSuccessful());
		assertEquals(new Guid(ID), m[0].getClientId().getValue());
		assertEquals("1.0", m[0].getVersion());
		assertArrayEquals(new ConnectionType[] { ConnectionType.LongPolling, ConnectionType.WebSocket }, m[0].getSupportedConnectionTypes());
		assertEquals(Reconnect.Retry, m[0].getAdvice().getReconnect().getValue());
		assertEquals(0, m[0].getAdvice().getInterval().getValue());
		// The long-polling advice is kept as a JSON object whose written form must match the input
		// text exactly.
		assertEquals("{\"hosts\":[\"a\",\"b\"],\"interval\":500}", m[0].getAdvice().getLongPolling().toJson());

		assertEquals(MessageType.Publish, m[1].getType());
		assertEquals("{\"text\":\"hi\"}", m[1].getDataJson());
		// Extension values are returned as JSON, so the tag keeps its quotes. The publishing
		// extension is parsed separately with PublishingClient.fromJson.
		assertEquals("\"t\"", m[1].getExtensionValueJson("fm.tag"));
		PublishingClient publisher = PublishingClient.fromJson(m[1].getExtensionValueJson("fm.publishing"));
		assertEquals(new Guid(OTHER), publisher.getClientId().getValue());
		assertEquals("\"Ann\"", publisher.getBoundRecords().get("name").getValueJson());

		assertEquals(MessageType.Subscribe, m[2].getType());
		assertArrayEquals(new String[] { "/chat", "/fm/subscribers/chat" }, m[2].getChannels());
		assertEquals(MessageType.Unsubscribe, m[3].getType());
		assertFalse(m[3].getSuccessful());
		// The error keeps its raw "code::text" form here; splitting it is left to the failure
		// args.
		assertEquals("403::Forbidden", m[3].getError());
		assertArrayEquals(new String[] { "/old" }, m[3].getChannels());
	}

	@Test
	public void boundRecordsAreKeptThroughARoundTrip() throws Exception {
		Message bind = BayeuxCodec.deserializeMessages("[{\"channel\":\"/meta/bind\",\"binding\":[{\"key\":\"name\",\"value\":\"Ann\",\"private\":true},{\"key\":\"age\",\"value\":30}]}]")[0];
		// Record values are JSON: the string keeps its quotes, the number 30 does not, and a
		// record without a private flag reads as not private.
		Record[] records = BayeuxCodec.deserializeMessage(BayeuxCodec.serializeMessage(bind)).getRecords();
		assertEquals("name", records[0].getKey());
		assertEquals("\"Ann\"", records[0].getValueJson());
		assertTrue(records[0].getPrivate());
		assertEquals("30", records[1].getValueJson());
		assertFalse(records[1].getPrivate());
		// Only a bind or an unbind carries its records.
		bind.setBayeuxChannel("/chat");
		assertFalse(BayeuxCodec.serializeMessage(bind).contains("binding"));

		HashMap<String, Record> bound = new HashMap<String, Record>();
		bound.put("name", new Record("name", "\"Ann\""));
		// SubscribedClient goes through its own toJson and fromJson, keeping the client id and
		// each bound record's JSON value.
		SubscribedClient client = SubscribedClient.fromJson(new SubscribedClient(new Guid(ID), bound).toJson());
		assertEquals(new Guid(ID), client.getClientId());
		assertEquals("\"Ann\"", client.getBoundRecordValueJson("name"));
	}

	@Test
	public void notificationKeepsItsTargetTagAndData() throws Exception {
		Notification n = Notification.fromJson(new Notification(new Guid(ID), "[1,2]", "t").toJson());
		assertEquals(new Guid(ID), n.getClientId());
		assertEquals("t", n.getTag());
		assertEquals("[1,2]", n.getDataJson());
		// toMessage puts the notification's client id into the message's notify client id.
		assertEquals(new Guid(ID), Notification.toMessage(n).getNotifyClientId().getValue());
	}

	@Test
	public void binaryDataTravelsAsABase64String() throws Exception {
		Publication p = new Publication();
		p.setDataBytes(new byte[] { 1, 2 });
		Publication back = BayeuxCodec.deserializePublication(BayeuxCodec.serializePublication(p));
		// The bytes are written as a base64 JSON string; both that JSON and the decoded bytes must
		// read back.
		assertEquals("\"AQI=\"", back.getDataJson());
		assertArrayEquals(new byte[] { 1, 2 }, back.getDataBytes());
	}
}
