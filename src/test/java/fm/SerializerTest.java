package fm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

public class SerializerTest {
	private static final SerializeCallback<HashMap<String, String>> WRITE = new SerializeCallback<HashMap<String, String>> () {
		public void invoke (HashMap<String, String> source, HashMap<String, String> jsonByName) {
			jsonByName.putAll (source);
		}
	};
	private static final EmptyFunction<HashMap<String, String>> CREATE = new EmptyFunction<HashMap<String, String>> () {
		public HashMap<String, String> invoke () {
			return new HashMap<String, String> ();
		}
	};
	private static final DeserializeCallback<HashMap<String, String>> READ = new DeserializeCallback<HashMap<String, String>> () {
		public void invoke (HashMap<String, String> target, String name, String valueJson) {
			target.put (name, valueJson);
		}
	};

	@Test
	public void objectRoundTripKeepsEveryFieldType () {
		Guid id = Guid.newGuid ();
		HashMap<String, String> fields = new java.util.LinkedHashMap<String, String> ();
		fields.put ("text", Serializer.serializeString ("say \"hi\"\n\u00e9\u0001"));
		fields.put ("count", Serializer.serializeInteger (new NullableInteger (-12)));
		fields.put ("big", Serializer.serializeLong (new NullableLong (1L << 40)));
		fields.put ("on", Serializer.serializeBoolean (new NullableBoolean (true)));
		fields.put ("id", Serializer.serializeGuid (new NullableGuid (id)));
		fields.put ("tags", Serializer.serializeStringArray (new String[] { "a", null }));
		fields.put ("raw", Serializer.serializeRaw ("{\"x\": [1, 2.5e3]}"));
		fields.put ("none", Serializer.serializeString (null));

		String json = Serializer.serializeObject (fields, WRITE);
		assertTrue (json, json.startsWith ("{\"text\":\"say \\\"hi\\\"\\n\u00e9\\u0001\",\"count\":-12,"));
		assertTrue (Serializer.isValidJson (json));

		HashMap<String, String> read = Serializer.deserializeObject (json, CREATE, READ);
		assertEquals ("say \"hi\"\n\u00e9\u0001", Serializer.deserializeString (read.get ("text")));
		assertEquals (-12, Serializer.deserializeInteger (read.get ("count")).getValue ());
		assertEquals (1L << 40, Serializer.deserializeLong (read.get ("big")).getValue ());
		assertTrue (Serializer.deserializeBoolean (read.get ("on")).getValue ());
		assertEquals (id, Serializer.deserializeGuid (read.get ("id")).getValue ());
		assertArrayEquals (new String[] { "a", null }, Serializer.deserializeStringArray (read.get ("tags")));
		assertEquals ("{\"x\": [1, 2.5e3]}", Serializer.deserializeRaw (read.get ("raw")));
		assertNull (Serializer.deserializeString (read.get ("none")));
	}

	@Test
	public void arraysOfObjectsRoundTrip () {
		HashMap<String, String> one = new HashMap<String, String> ();
		one.put ("n", "1");
		String json = Serializer.serializeObjectArray (new HashMap[] { one, null }, WRITE);
		assertEquals ("[{\"n\":1},null]", json);
		ArrayList<HashMap<String, String>> read = Serializer.deserializeObjectArray (" [ {\"n\" : 1 } , null ] ", CREATE, READ);
		assertEquals (2, read.size ());
		assertEquals ("1", read.get (0).get ("n"));
		assertNull (read.get (1));
	}

	@Test
	public void invalidOrMismatchedJsonReadsAsNothing () {
		assertNull (Serializer.deserializeObject ("{\"a\":}", CREATE, READ));
		assertNull (Serializer.deserializeObject ("[1]", CREATE, READ));
		assertNull (Serializer.deserializeObject ("null", CREATE, READ));
		assertNull (Serializer.deserializeObjectArray ("{}", CREATE, READ));
		assertNull (Serializer.deserializeString ("12"));
		assertNull (Serializer.deserializeStringArray ("[1]"));
		assertFalse (Serializer.deserializeInteger ("1.5").getHasValue ());
		assertFalse (Serializer.deserializeInteger ("99999999999").getHasValue ());
		assertFalse (Serializer.deserializeBoolean ("\"true\"").getHasValue ());
		assertFalse (Serializer.deserializeGuid ("\"not-a-guid\"").getHasValue ());
		assertFalse (Serializer.isValidJson ("{'a':1}"));
		assertFalse (Serializer.isValidJson ("[1,]"));
		assertFalse (Serializer.isValidJson ("\"a\" \"b\""));
		assertFalse (Serializer.isValidJson (null));
		assertEquals ("null", Serializer.serializeObject (null, WRITE));
	}
}
