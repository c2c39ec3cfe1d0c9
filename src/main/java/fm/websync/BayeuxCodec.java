/*
 * Converts the program's messaging model objects (messages, notifications, publications, advice,
 * records, subscriptions and client descriptions) to and from JSON text. Each public deserialize
 * method passes a JSON string to Serializer together with a factory object and a field-setter
 * object. The package-level apply methods take an instance, a field name and that field's raw JSON
 * and set the matching property, so one field is decoded at a time. Going the other way, each put
 * method fills a name-to-JSON map with only the fields that have a value, and Serializer then
 * writes that map out. Timestamps, connection types and reconnect advice have their own string
 * conversions, and parseTimestamp and serializeTimestamp are meant to be inverses.
 */
package fm.websync;

import fm.ArrayExtensions;
import fm.DateExtensions;
import fm.HashMapExtensions;
import fm.IntegerExtensions;
import fm.IntegerHolder;
import fm.NullableBoolean;
import fm.NullableDate;
import fm.NullableGuid;
import fm.ParseAssistant;
import fm.Serializer;
import fm.StringExtensions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Holds no state: every member is static and each call builds its own factory, setter or
 * serializer object, so the methods can be called in any order.
 */
class BayeuxCodec {


	static Advice createAdvice() {
		return new Advice();
	}

	static BaseAdvice createBaseAdvice() {
		return new BaseAdvice();
	}

	static HashMap<String, Record> createRecordMap() {
		return new HashMap<String, Record>();
	}

	static Extensions createExtensions() {
		return new Extensions();
	}

	static Message createMessage() {
		return new Message();
	}

	static Notification createNotification() {
		return new Notification();
	}

	static NotifyingClient createNotifyingClient() {
		return new NotifyingClient();
	}

	static Publication createPublication() {
		return new Publication();
	}

	static PublishingClient createPublishingClient() {
		return new PublishingClient();
	}

	/**
	 * The Record is built with the key "key". applyRecordField replaces it only when the JSON has
	 * a "key" field, so a record decoded without one keeps this key.
	 */
	static Record createRecord() throws Exception {
		return new Record("key");
	}

	static SubscribedClient createSubscribedClient() {
		return new SubscribedClient();
	}

	/**
	 * The channel starts as "/". applySubscriptionField overwrites it only when the JSON has a
	 * "channel" field.
	 */
	static Subscription createSubscription() throws Exception {
		return new Subscription("/");
	}




	// deserializers

	public static Advice deserializeAdvice(String json) throws Exception {
		// A new AdviceFactory and AdviceFieldSetter are created on every call, so nothing is
		// cached between decodes.
		return Serializer.deserializeObjectFast(json, new AdviceFactory(), new AdviceFieldSetter());
	}

	/**
	 * The three transport-specific keys each hold a nested advice object, decoded recursively as
	 * BaseAdvice. Every other name, including an unknown one, is passed on to
	 * applyBaseAdviceField, which ignores names it does not know.
	 */
	static void applyAdviceField(Advice instance, String fieldName, String json) throws Exception {
		if (fieldName.equals("websocket"))
			instance.setWebSocket(deserializeBaseAdvice(json));
		else if (fieldName.equals("long-polling"))
			instance.setLongPolling(deserializeBaseAdvice(json));
		else if (fieldName.equals("callback-polling"))
			instance.setCallbackPolling(deserializeBaseAdvice(json));
		else
			applyBaseAdviceField((BaseAdvice)instance, fieldName, json);
	}

	public static BaseAdvice deserializeBaseAdvice(String json) throws Exception {
		return Serializer.deserializeObjectFast(json, new BaseAdviceFactory(), new BaseAdviceFieldSetter());
	}

	/**
	 * A null field name returns at once, because a switch on a null String would throw. Names not
	 * listed in the switch leave the instance unchanged.
	 */
	static void applyBaseAdviceField(BaseAdvice instance, String fieldName, String json) throws Exception {
		if (fieldName == null) return;
		switch (fieldName) {
			case "hosts": {
				instance.setHosts(Serializer.deserializeStringArray(json));
				break;
			}
			case "interval": {
				instance.setInterval(Serializer.deserializeInteger(json));
				break;
			}
			case "reconnect": {
				// deserializeReconnect throws on an unrecognized value, so a bad "reconnect"
				// string fails the whole advice decode rather than being skipped.
				instance.setReconnect(new NullableReconnect(deserializeReconnect(json)));
				break;
			}
		}
	}

	public static HashMap<String, Record> deserializeRecordMap(String json) throws Exception {
		return Serializer.deserializeObject(json, new RecordMapFactory(), new RecordMapEntrySetter());
	}

	/**
	 * The map key becomes both the entry key and the Record's key, and the entry's JSON is kept
	 * raw as the record value. A repeated key replaces the earlier entry, as HashMap.put does. The
	 * private flag is never set here, so it keeps the Record's default.
	 */
	static void applyRecordMapEntry(HashMap<String, Record> map, String key, String json) throws Exception {
		HashMapExtensions.getItem(map).put(key, new Record(key, Serializer.deserializeRaw(json)));
	}

	public static ConnectionType deserializeConnectionType(String json) throws Exception {
		String v;
		v = Serializer.deserializeString(json);
		// Matching is exact and case-sensitive. For example, "WebSocket" is not "websocket" and
		// maps to ConnectionType.Unknown rather than raising an error.
		return v.equals("long-polling") ? ConnectionType.LongPolling :
			v.equals("callback-polling") ? ConnectionType.CallbackPolling :
			v.equals("websocket") ? ConnectionType.WebSocket :
			v.equals("iframe") ? ConnectionType.IFrame :
			v.equals("flash") ? ConnectionType.Flash :
			ConnectionType.Unknown;
	}

	public static ConnectionType[] deserializeConnectionTypes(String json) throws Exception {
		ConnectionType[] ret;
		int i;
		String[] parts;
		ret = null;
		// Null is returned, not an empty array, for null, empty or "null" input, for text shorter
		// than two characters, and for text that does not both start with '[' and end with ']'.
		if (StringExtensions.isNullOrEmpty(json) || json.equals("null")) return ret;
		if (StringExtensions.getLength(json) < 2) return ret;
		if (json.charAt(0) != '[') return ret;
		if (json.charAt(StringExtensions.getLength(json) - 1) != ']') return ret;
		// The split is a plain comma split with no awareness of quotes or nesting. That is enough
		// here because connection type names contain no commas.
		parts = StringExtensions.split(StringExtensions.substring(json, 1, StringExtensions.getLength(json) - 2), new char[] {','});
		ret = new ConnectionType[ArrayExtensions.getLength(parts)];
		for (i = 0; i < ArrayExtensions.getLength(parts); i++) {
			// Each piece goes through deserializeConnectionType, so an unrecognized entry becomes
			// Unknown in its slot rather than being dropped, and the output array always has one
			// slot per piece.
			ret[i] = deserializeConnectionType(parts[i]);
		}
		return ret;
	}

	public static Extensions deserializeExtensions(String json) throws Exception {
		return Serializer.deserializeObjectFast(json, new ExtensionsFactory(), new ExtensionsFieldSetter());
	}

	static void applyExtensionsField(Extensions instance, String fieldName, String json) throws Exception {
		instance.setValueJson(fieldName, Serializer.deserializeRaw(json), false);
	}

	public static Message deserializeMessage(String json) throws Exception {
		return Serializer.deserializeObjectFast(json, new MessageFactory(), new MessageFieldSetter());
	}

	public static Message[] deserializeMessages(String json) throws Exception {
		ArrayList<Message> list;
		list = Serializer.deserializeObjectArrayFast(json, new MessageArrayFactory(), new MessageArrayElementSetter());
		// A null list from Serializer is passed on as null, not as an empty array, so callers must
		// handle both outcomes. The same rule holds for every plural deserialize method below.
		return list == null ? null : list.toArray(new Message[0]);
	}

	static void applyMessageField(Message instance, String fieldName, String json) throws Exception {
		// Validation is switched off while a single field is assigned and switched back on at the
		// end. Each call handles exactly one field, so this toggle brackets every property set in
		// this method.
		instance.setValidate(false);
		if (fieldName.equals("advice")) {
			instance.setAdvice(deserializeAdvice(json));
		}
		else if (fieldName.equals("binding")) {
			instance.setRecords(deserializeRecords(json));
		}
		else if (fieldName.equals("channel")) {
			instance.setBayeuxChannel(Serializer.deserializeString(json));
		}
		else if (fieldName.equals("clientId")) {
			instance.setClientId(Serializer.deserializeGuid(json));
		}
		else if (fieldName.equals("connectionType")) {
			instance.setConnectionType(new NullableConnectionType(deserializeConnectionType(json)));
		}
		else if (fieldName.equals("data")) {
			instance.setDataJson(Serializer.deserializeRaw(json));
		}
		else if (fieldName.equals("error")) {
			instance.setError(Serializer.deserializeString(json));
		}
		else if (fieldName.equals("")) {
			instance.setExtensions(deserializeExtensions(json));
		}
		else if (fieldName.equals("")) {
			instance.setId(Serializer.deserializeString(json));
		}
		else if (fieldName.equals("minimumVersion")) {
			instance.setMinimumVersion(Serializer.deserializeString(json));
		}
		else if (fieldName.equals("subscription")) {
			// might have a single string value or string array...
			if (!json.startsWith("[")) {
				String channel;
				channel = Serializer.deserializeString(json);
				// A bare string becomes a one-element channel array only when it is non-empty. For
				// example, "" leaves the channels untouched, while "/a" yields {"/a"}.
				if (!StringExtensions.isNullOrEmpty(channel))
					instance.setChannels(new String[] { channel });
			}
			else
				instance.setChannels(Serializer.deserializeStringArray(json));
		}
		else if (fieldName.equals("successful")) {
			NullableBoolean b;
			b = Serializer.deserializeBoolean(json);
			// A missing or null boolean counts as false, so a message never ends up with an
			// unknown success state.
			instance.setSuccessful(b.hasValue() && b.getValue());
		}
		else if (fieldName.equals("supportedConnectionTypes")) {
			instance.setSupportedConnectionTypes(deserializeConnectionTypes(json));
		}
		else if (fieldName.equals("timestamp")) {
			instance.setTimestamp(new NullableDate(parseTimestamp(json)));
		}
		else if (fieldName.equals("version")) {
			instance.setVersion(Serializer.deserializeString(json));
		}
		// This runs after every branch, including the case where no name matched, so validation is
		// always back on when the method returns normally.
		instance.setValidate(true);
	}

	public static Notification deserializeNotification(String json) throws Exception {
		return Serializer.deserializeObjectFast(json, new NotificationFactory(), new NotificationFieldSetter());
	}

	public static Notification[] deserializeNotifications(String json) throws Exception {
		ArrayList<Notification> list;
		list = Serializer.deserializeObjectArrayFast(json, new NotificationArrayFactory(), new NotificationArrayElementSetter());
		return list == null ? null : list.toArray(new Notification[0]);
	}

	static void applyNotificationField(Notification instance, String fieldName, String json) throws Exception {
		// Unlike applyMessageField, a null field name is tolerated: the switch is skipped but the
		// validate flag is still cleared and restored.
		instance.setValidate(false);
		if (fieldName != null) {
			switch (fieldName) {
				case "data": {
					instance.setDataJson(Serializer.deserializeRaw(json));
					break;
				}
				case "": {
					instance.setExtensions(deserializeExtensions(json));
					break;
				}
				case "successful": {
					NullableBoolean b;
					b = Serializer.deserializeBoolean(json);
					instance.setSuccessful(b.hasValue() && b.getValue());
					break;
				}
				case "error": {
					instance.setError(Serializer.deserializeString(json));
					break;
				}
				case "timestamp": {
					instance.setTimestamp(new NullableDate(parseTimestamp(json)));
					break;
				}
			}
		}
		instance.setValidate(true);
	}

	public static NotifyingClient deserializeNotifyingClient(String json) throws Exception {
		return Serializer.deserializeObjectFast(json, new NotifyingClientFactory(), new NotifyingClientFieldSetter());
	}

	/**
	 * Only clientId and boundRecords are read. boundRecords goes through deserializeRecordMap, so
	 * each entry becomes a Record keyed by its property name. applyPublishingClientField follows
	 * the same pattern.
	 */
	static void applyNotifyingClientField(NotifyingClient instance, String fieldName, String json) throws Exception {
		if (fieldName == null) return;
		switch (fieldName) {
			case "clientId": {
				instance.setClientId(Serializer.deserializeGuid(json));
				break;
			}
			case "boundRecords": {
				instance.setBoundRecords(deserializeRecordMap(json));
				break;
			}
		}
	}

	public static Publication deserializePublication(String json) throws Exception {
		return Serializer.deserializeObjectFast(json, new PublicationFactory(), new PublicationFieldSetter());
	}

	public static Publication[] deserializePublications(String json) throws Exception {
		ArrayList<Publication> list;
		list = Serializer.deserializeObjectArrayFast(json, new PublicationArrayFactory(), new PublicationArrayElementSetter());
		return list == null ? null : list.toArray(new Publication[0]);
	}

	static void applyPublicationField(Publication instance, String fieldName, String json) throws Exception {
		instance.setValidate(false);
		if (fieldName != null) {
			switch (fieldName) {
				case "data": {
					instance.setDataJson(Serializer.deserializeRaw(json));
					break;
				}
				case "": {
					instance.setExtensions(deserializeExtensions(json));
					break;
				}
				case "successful": {
					NullableBoolean b;
					b = Serializer.deserializeBoolean(json);
					instance.setSuccessful(b.hasValue() && b.getValue());
					break;
				}
				case "error": {
					instance.setError(Serializer.deserializeString(json));
					break;
				}
				case "timestamp": {
					instance.setTimestamp(new NullableDate(parseTimestamp(json)));
					break;
				}
				case "channel": {
					instance.setChannel(Serializer.deserializeString(json));
					break;
				}
			}
		}
		instance.setValidate(true);
	}

	public static PublishingClient deserializePublishingClient(String json) throws Exception {
		return Serializer.deserializeObjectFast(json, new PublishingClientFactory(), new PublishingClientFieldSetter());
	}

	static void applyPublishingClientField(PublishingClient instance, String fieldName, String json) throws Exception {
		if (fieldName == null) return;
		switch (fieldName) {
			case "clientId": {
				instance.setClientId(Serializer.deserializeGuid(json));
				break;
			}
			case "boundRecords": {
				instance.setBoundRecords(deserializeRecordMap(json));
				break;
			}
		}
	}

	public static Reconnect deserializeReconnect(String json) throws Exception {
		String v;
		v = Serializer.deserializeString(json);
		if (v.equals("retry")) return Reconnect.Retry;
		if (v.equals("handshake")) return Reconnect.Handshake;
		if (v.equals("none")) return Reconnect.None;
		// Any value other than the three known names aborts the decode with an exception, unlike
		// deserializeConnectionType, which maps unknown names to Unknown.
		throw new Exception("Unknown reconnect advice.");
	}

	public static Record deserializeRecord(String json) throws Exception {
		return Serializer.deserializeObjectFast(json, new RecordFactory(), new RecordFieldSetter());
	}

	public static Record[] deserializeRecords(String json) throws Exception {
		ArrayList<Record> list;
		list = Serializer.deserializeObjectArrayFast(json, new RecordArrayFactory(), new RecordArrayElementSetter());
		return list == null ? null : list.toArray(new Record[0]);
	}

	static void applyRecordField(Record instance, String fieldName, String json) throws Exception {
		instance.setValidate(false);
		if (fieldName != null) {
			switch (fieldName) {
				case "key": {
					instance.setKey(Serializer.deserializeString(json));
					break;
				}
				case "value": {
					instance.setValueJson(Serializer.deserializeRaw(json));
					break;
				}
				case "private": {
					NullableBoolean b;
					b = Serializer.deserializeBoolean(json);
					// As with "successful", a missing or null value leaves the record non-private.
					instance.setPrivate(b.hasValue() && b.getValue());
					break;
				}
			}
		}
		instance.setValidate(true);
	}

	public static SubscribedClient deserializeSubscribedClient(String json) throws Exception {
		return Serializer.deserializeObjectFast(json, new SubscribedClientFactory(), new SubscribedClientFieldSetter());
	}

	public static SubscribedClient[] deserializeSubscribedClients(String json) throws Exception {
		ArrayList<SubscribedClient> list;
		list = Serializer.deserializeObjectArrayFast(json, new SubscribedClientArrayFactory(), new SubscribedClientArrayElementSetter());
		return list == null ? null : list.toArray(new SubscribedClient[0]);
	}

	static void applySubscribedClientField(SubscribedClient instance, String fieldName, String json) throws Exception {
		if (fieldName == null) return;
		switch (fieldName) {
			case "clientId": {
				// The NullableGuid is unwrapped with getValue, because SubscribedClient stores a
				// plain client id rather than a nullable one.
				instance.setClientId((Serializer.deserializeGuid(json)).getValue());
				break;
			}
			case "boundRecords": {
				instance.setBoundRecords(deserializeRecordMap(json));
				break;
			}
		}
	}

	public static Subscription deserializeSubscription(String json) throws Exception {
		return Serializer.deserializeObjectFast(json, new SubscriptionFactory(), new SubscriptionFieldSetter());
	}

	public static Subscription[] deserializeSubscriptions(String json) throws Exception {
		ArrayList<Subscription> list;
		list = Serializer.deserializeObjectArrayFast(json, new SubscriptionArrayFactory(), new SubscriptionArrayElementSetter());
		return list == null ? null : list.toArray(new Subscription[0]);
	}

	static void applySubscriptionField(Subscription instance, String fieldName, String json) throws Exception {
		if (fieldName == null) return;
		switch (fieldName) {
			case "channel": {
				instance.setChannel(Serializer.deserializeString(json));
				break;
			}
			case "tag": {
				instance.setTag(Serializer.deserializeString(json));
				break;
			}
		}
	}




	// helpers

	static Date parseTimestamp(String json) throws Exception {
		Date d;
		String s;
		String[] parts;
		String datePart;
		String timePart;
		String[] dateParts;
		String yearPart;
		String monthPart;
		String dayPart;
		String[] timeParts;
		String hourPart;
		String minutePart;
		String[] secondParts;
		String secondPart;
		int year;
		int month;
		int day;
		int hour;
		int minute;
		int second;
		// The decoded string is broken into two parts, a date part and a time part. The date part
		// must split into three pieces, the time part into three pieces, and the last time piece
		// into two, of which only the first is used as seconds. Any other count skips the rest of
		// the parsing.
		s = Serializer.deserializeString(json);
		// The current UTC time is the fallback result. It is returned unchanged whenever the
		// string is empty, a split gives the wrong number of pieces, or any of the six numbers
		// fails to parse, so this method never throws for a malformed timestamp.
		d = DateExtensions.getUtcNow();
		if (!(StringExtensions.isNullOrEmpty(s))) {
			parts = StringExtensions.split(s, new char[] {});
			if (ArrayExtensions.getLength(parts) == 2) {
				datePart = parts[0];
				timePart = parts[1];
				dateParts = StringExtensions.split(datePart, new char[] {});
				if (ArrayExtensions.getLength(dateParts) == 3) {
					yearPart = dateParts[0];
					monthPart = dateParts[1];
					dayPart = dateParts[2];
					timeParts = StringExtensions.split(timePart, new char[] {});
					if (ArrayExtensions.getLength(timeParts) == 3) {
						hourPart = timeParts[0];
						minutePart = timeParts[1];
						secondParts = StringExtensions.split(timeParts[2], new char[] {});
						if (ArrayExtensions.getLength(secondParts) == 2) {
							secondPart = secondParts[0];
							IntegerHolder yearRef = new IntegerHolder(0);
							boolean yearParsed = ParseAssistant.tryParseIntegerValue(yearPart, yearRef);
							year = yearRef.getValue();
							IntegerHolder monthRef = new IntegerHolder(0);
							boolean monthParsed = ParseAssistant.tryParseIntegerValue(monthPart, monthRef);
							month = monthRef.getValue();
							IntegerHolder dayRef = new IntegerHolder(0);
							boolean dayParsed = ParseAssistant.tryParseIntegerValue(dayPart, dayRef);
							day = dayRef.getValue();
							IntegerHolder hourRef = new IntegerHolder(0);
							boolean hourParsed = ParseAssistant.tryParseIntegerValue(hourPart, hourRef);
							hour = hourRef.getValue();
							IntegerHolder minuteRef = new IntegerHolder(0);
							boolean minuteParsed = ParseAssistant.tryParseIntegerValue(minutePart, minuteRef);
							minute = minuteRef.getValue();
							IntegerHolder secondRef = new IntegerHolder(0);
							boolean secondParsed = ParseAssistant.tryParseIntegerValue(secondPart, secondRef);
							second = secondRef.getValue();
							// All six parses must succeed before a date is built. A single bad
							// piece, such as a non-numeric minute, leaves the UTC fallback in
							// place rather than building a partial date.
							if (yearParsed && monthParsed && dayParsed && hourParsed && minuteParsed && secondParsed) {
								d = DateExtensions.createDate(year, month, day, hour, minute, second);
							}
						}
					}
				}
			}
		}
		return d;
	}




	// serializers

	public static String serializeAdvice(Advice instance) {
		return Serializer.serializeObjectFast(instance, new AdviceSerializer());
	}


	static void putAdviceFields(Advice instance, HashMap<String, String> map) {
		// Base advice fields are written first. The three transport keys are added only when their
		// nested advice is non-null, which mirrors applyAdviceField on the read side.
		putBaseAdviceFields((BaseAdvice)instance, map);
		if (instance.getWebSocket() != null) HashMapExtensions.getItem(map).put("websocket", serializeBaseAdvice(instance.getWebSocket()));
		if (instance.getLongPolling() != null) HashMapExtensions.getItem(map).put("long-polling", serializeBaseAdvice(instance.getLongPolling()));
		if (instance.getCallbackPolling() != null) HashMapExtensions.getItem(map).put("callback-polling", serializeBaseAdvice(instance.getCallbackPolling()));
	}

	public static String serializeBaseAdvice(BaseAdvice instance) {
		return Serializer.serializeObjectFast(instance, new BaseAdviceSerializer());
	}


	static void putBaseAdviceFields(BaseAdvice instance, HashMap<String, String> map) {
		if (instance.getHosts() != null) HashMapExtensions.getItem(map).put("hosts", Serializer.serializeStringArray(instance.getHosts()));
		// interval and reconnect are nullable wrappers, so an unset value is omitted from the JSON
		// rather than written as null.
		if (instance.getInterval().getHasValue()) HashMapExtensions.getItem(map).put("interval", Serializer.serializeInteger(instance.getInterval()));
		if (instance.getReconnect().getHasValue()) HashMapExtensions.getItem(map).put("reconnect", serializeReconnect(instance.getReconnect().getValue()));
	}

	public static String serializeRecordMap(HashMap<String, Record> instance) {
		return Serializer.serializeObject(instance, new RecordMapSerializer());
	}


	static void putRecordMapEntries(HashMap<String, Record> map, HashMap<String, String> mapJson) {
		for (String name : HashMapExtensions.getKeys(map)) {
			// Only each record's raw value JSON is written, under its map key. Key and private
			// flag are not written, which matches applyRecordMapEntry rebuilding the Record from
			// the key and the value alone.
			HashMapExtensions.getItem(mapJson).put(name, Serializer.serializeRaw(HashMapExtensions.getItem(map).get(name).getValueJson()));
		}
	}

	public static String serializeConnectionType(ConnectionType v) {
		String json;
		json = null;
		// Any other value, including Unknown, leaves json null, and that null is passed to
		// serializeString as is.
		if (v == ConnectionType.WebSocket) json = "websocket";
		else if (v == ConnectionType.LongPolling) json = "long-polling";
		else if (v == ConnectionType.CallbackPolling) json = "callback-polling";
		else if (v == ConnectionType.IFrame) json = "iframe";
		else if (v == ConnectionType.Flash) json = "flash";
		return Serializer.serializeString(json);
	}

	public static String serializeConnectionTypes(ConnectionType[] array) {
		int i;
		String[] parts;
		parts = new String[ArrayExtensions.getLength(array)];
		for (i = 0; i < ArrayExtensions.getLength(array); i++) {
			parts[i] = serializeConnectionType(array[i]);
		}
		// The output has the bracketed, comma-separated shape that deserializeConnectionTypes
		// expects. For example, {WebSocket, LongPolling} gives the quoted names in that order,
		// joined by a comma inside brackets.
		return StringExtensions.concat("[", StringExtensions.join(",", parts), "]");
	}

	public static String serializeExtensions(Extensions instance) {
		return Serializer.serializeObjectFast(instance, new ExtensionsSerializer());
	}


	static void putExtensionsFields(Extensions instance, HashMap<String, String> map) {
		for (String name : instance.getNames()) {
			HashMapExtensions.getItem(map).put(name, Serializer.serializeRaw(instance.getValueJson(name)));
		}
	}

	public static String serializeMessage(Message instance) {
		return Serializer.serializeObjectFast(instance, new MessageSerializer());
	}

	public static String serializeMessages(Message[] instances) {
		return Serializer.serializeObjectArrayFast(instances, new MessageArraySerializer());
	}


	static void putMessageFields(Message instance, HashMap<String, String> map) {
		MessageType tempVar;
		MessageType tempVar2;
		// Every field is optional here. A null reference, an unset nullable value or an empty
		// extension set means the key is left out of the map entirely.
		if (instance.getClientId().getHasValue()) HashMapExtensions.getItem(map).put("clientId", Serializer.serializeGuid(instance.getClientId()));
		if (instance.getTimestamp().getHasValue()) HashMapExtensions.getItem(map).put("timestamp", serializeTimestamp(instance.getTimestamp()));
		if (instance.getAdvice() != null) HashMapExtensions.getItem(map).put("advice", serializeAdvice(instance.getAdvice()));
		tempVar = instance.getType();
		tempVar2 = instance.getType();
		// Records are written as "binding" only for Bind or Unbind messages. For any other type
		// they are dropped even when present. The null branch of each ternary avoids calling
		// equals on a null type and yields false for it.
		if (instance.getRecords() != null && ((tempVar == null ? tempVar == MessageType.Bind : tempVar.equals(MessageType.Bind)) || (tempVar2 == null ? tempVar2 == MessageType.Unbind : tempVar2.equals(MessageType.Unbind)))) HashMapExtensions.getItem(map).put("binding", serializeRecords(instance.getRecords()));
		if (instance.getBayeuxChannel() != null) HashMapExtensions.getItem(map).put("channel", Serializer.serializeString(instance.getBayeuxChannel()));
		if (instance.getConnectionType().getHasValue()) HashMapExtensions.getItem(map).put("connectionType", serializeConnectionType(instance.getConnectionType().getValue()));
		if (instance.getDataJson() != null) HashMapExtensions.getItem(map).put("data", Serializer.serializeRaw(instance.getDataJson()));
		if (instance.getError() != null) HashMapExtensions.getItem(map).put("error", Serializer.serializeString(instance.getError()));
		// Extensions are written only when at least one is present, so an empty extension object
		// never appears in the output.
		if (instance.getExtensions().getCount() > 0) HashMapExtensions.getItem(map).put("", serializeExtensions(instance.getExtensions()));
		if (instance.getId() != null) HashMapExtensions.getItem(map).put("", Serializer.serializeString(instance.getId()));
		if (instance.getMinimumVersion() != null) HashMapExtensions.getItem(map).put("minimumVersion", Serializer.serializeString(instance.getMinimumVersion()));
		tempVar = instance.getType();
		tempVar2 = instance.getType();
		// Channels are written as a "subscription" array only for Subscribe or Unsubscribe
		// messages. On the read side, both a bare string and an array are accepted.
		if (instance.getChannels() != null && ((tempVar == null ? tempVar == MessageType.Subscribe : tempVar.equals(MessageType.Subscribe)) || (tempVar2 == null ? tempVar2 == MessageType.Unsubscribe : tempVar2.equals(MessageType.Unsubscribe)))) HashMapExtensions.getItem(map).put("subscription", Serializer.serializeStringArray(instance.getChannels()));
		// Only a true value is written. A false value is omitted, and applyMessageField reads a
		// missing field back as false, so both values survive a round trip. The same rule holds
		// for notifications, publications and records.
		if (instance.getSuccessful()) HashMapExtensions.getItem(map).put("successful", Serializer.serializeBoolean(new NullableBoolean(instance.getSuccessful())));
		if (instance.getSupportedConnectionTypes() != null) HashMapExtensions.getItem(map).put("supportedConnectionTypes", serializeConnectionTypes(instance.getSupportedConnectionTypes()));
		if (instance.getVersion() != null) HashMapExtensions.getItem(map).put("version", Serializer.serializeString(instance.getVersion()));
	}

	public static String serializeNotification(Notification instance) {
		return Serializer.serializeObjectFast(instance, new NotificationSerializer());
	}

	public static String serializeNotifications(Notification[] instances) {
		return Serializer.serializeObjectArrayFast(instances, new NotificationArraySerializer());
	}


	/**
	 * Notifications carry only error, success, timestamp, extensions and data. No channel or
	 * client id is written here.
	 */
	static void putNotificationFields(Notification instance, HashMap<String, String> map) {
		if (instance.getError() != null) HashMapExtensions.getItem(map).put("error", Serializer.serializeString(instance.getError()));
		if (instance.getSuccessful()) HashMapExtensions.getItem(map).put("successful", Serializer.serializeBoolean(new NullableBoolean(instance.getSuccessful())));
		if (instance.getTimestamp().getHasValue()) HashMapExtensions.getItem(map).put("timestamp", serializeTimestamp(instance.getTimestamp()));
		if (instance.getExtensions().getCount() > 0) HashMapExtensions.getItem(map).put("", serializeExtensions(instance.getExtensions()));
		if (instance.getDataJson() != null) HashMapExtensions.getItem(map).put("data", Serializer.serializeRaw(instance.getDataJson()));
	}

	public static String serializeNotifyingClient(NotifyingClient instance) {
		return Serializer.serializeObjectFast(instance, new NotifyingClientSerializer());
	}


	static void putNotifyingClientFields(NotifyingClient instance, HashMap<String, String> map) {
		if (instance.getClientId().getHasValue()) HashMapExtensions.getItem(map).put("clientId", Serializer.serializeGuid(instance.getClientId()));
		if (instance.getBoundRecords() != null) HashMapExtensions.getItem(map).put("boundRecords", serializeRecordMap(instance.getBoundRecords()));
	}

	public static String serializePublication(Publication instance) {
		return Serializer.serializeObjectFast(instance, new PublicationSerializer());
	}

	public static String serializePublications(Publication[] instances) {
		return Serializer.serializeObjectArrayFast(instances, new PublicationArraySerializer());
	}


	static void putPublicationFields(Publication instance, HashMap<String, String> map) {
		// Publications differ from notifications only in also writing the channel, which
		// applyPublicationField reads back from "channel".
		if (instance.getChannel() != null) HashMapExtensions.getItem(map).put("channel", Serializer.serializeString(instance.getChannel()));
		if (instance.getError() != null) HashMapExtensions.getItem(map).put("error", Serializer.serializeString(instance.getError()));
		if (instance.getSuccessful()) HashMapExtensions.getItem(map).put("successful", Serializer.serializeBoolean(new NullableBoolean(instance.getSuccessful())));
		if (instance.getTimestamp().getHasValue()) HashMapExtensions.getItem(map).put("timestamp", serializeTimestamp(instance.getTimestamp()));
		if (instance.getExtensions().getCount() > 0) HashMapExtensions.getItem(map).put("", serializeExtensions(instance.getExtensions()));
		if (instance.getDataJson() != null) HashMapExtensions.getItem(map).put("data", Serializer.serializeRaw(instance.getDataJson()));
	}

	public static String serializePublishingClient(PublishingClient instance) {
		return Serializer.serializeObjectFast(instance, new PublishingClientSerializer());
	}


	static void putPublishingClientFields(PublishingClient instance, HashMap<String, String> map) {
		if (instance.getClientId().getHasValue()) HashMapExtensions.getItem(map).put("clientId", Serializer.serializeGuid(instance.getClientId()));
		if (instance.getBoundRecords() != null) HashMapExtensions.getItem(map).put("boundRecords", serializeRecordMap(instance.getBoundRecords()));
	}

	public static String serializeReconnect(Reconnect v) {
		String json;
		json = null;
		// Any value other than the three handled ones leaves json null before it reaches
		// serializeString.
		if (v == Reconnect.Retry) json = "retry";
		else if (v == Reconnect.Handshake) json = "handshake";
		else if (v == Reconnect.None) json = "none";
		return Serializer.serializeString(json);
	}

	public static String serializeRecord(Record instance) {
		return Serializer.serializeObjectFast(instance, new RecordSerializer());
	}

	public static String serializeRecords(Record[] instances) {
		return Serializer.serializeObjectArrayFast(instances, new RecordArraySerializer());
	}


	static void putRecordFields(Record instance, HashMap<String, String> map) {
		if (instance.getKey() != null) HashMapExtensions.getItem(map).put("key", Serializer.serializeString(instance.getKey()));
		// A record's key, private flag and value are written here, whereas putRecordMapEntries
		// writes only the value.
		if (instance.getPrivate()) HashMapExtensions.getItem(map).put("private", Serializer.serializeBoolean(new NullableBoolean(instance.getPrivate())));
		if (instance.getValueJson() != null) HashMapExtensions.getItem(map).put("value", Serializer.serializeRaw(instance.getValueJson()));
	}

	public static String serializeSubscribedClient(SubscribedClient instance) {
		return Serializer.serializeObjectFast(instance, new SubscribedClientSerializer());
	}

	public static String serializeSubscribedClients(SubscribedClient[] instances) {
		return Serializer.serializeObjectArrayFast(instances, new SubscribedClientArraySerializer());
	}


	static void putSubscribedClientFields(SubscribedClient instance, HashMap<String, String> map) {
		// clientId is written unconditionally, wrapped in a NullableGuid, because SubscribedClient
		// holds a plain id with no unset state to skip.
		HashMapExtensions.getItem(map).put("clientId", Serializer.serializeGuid(new NullableGuid(instance.getClientId())));
		if (instance.getBoundRecords() != null) HashMapExtensions.getItem(map).put("boundRecords", serializeRecordMap(instance.getBoundRecords()));
	}

	public static String serializeSubscription(Subscription instance) {
		return Serializer.serializeObjectFast(instance, new SubscriptionSerializer());
	}

	public static String serializeSubscriptions(Subscription[] instances) {
		return Serializer.serializeObjectArrayFast(instances, new SubscriptionArraySerializer());
	}


	static void putSubscriptionFields(Subscription instance, HashMap<String, String> map) {
		// channel is always written, even when null, while tag is written only when set.
		HashMapExtensions.getItem(map).put("channel", Serializer.serializeString(instance.getChannel()));
		if (instance.getTag() != null) HashMapExtensions.getItem(map).put("tag", Serializer.serializeString(instance.getTag()));
	}




	// helpers

	static String serializeTimestamp(NullableDate value) {
		String s;
		String yearPart;
		String monthPart;
		String dayPart;
		String hourPart;
		String minutePart;
		String secondPart;
		s = null;
		// Nothing is formatted when the date is unset, so s stays null and is passed straight to
		// serializeString.
		if (value.getHasValue()) {
			// Each component is padded with leading zeros: the year to at least four digits and
			// the rest to two. For example, the month 3 becomes "03" and the second 7 becomes
			// "07", while a year above 9999 is left at its full length.
			yearPart = IntegerExtensions.toString(DateExtensions.getYear(value.getValue()));
			monthPart = IntegerExtensions.toString(DateExtensions.getMonth(value.getValue()));
			dayPart = IntegerExtensions.toString(DateExtensions.getDay(value.getValue()));
			hourPart = IntegerExtensions.toString(DateExtensions.getHour(value.getValue()));
			minutePart = IntegerExtensions.toString(DateExtensions.getMinute(value.getValue()));
			secondPart = IntegerExtensions.toString(DateExtensions.getSecond(value.getValue()));
			while (StringExtensions.getLength(yearPart) < 4) yearPart = StringExtensions.concat("0", yearPart);
			while (StringExtensions.getLength(monthPart) < 2) monthPart = StringExtensions.concat("0", monthPart);
			while (StringExtensions.getLength(dayPart) < 2) dayPart = StringExtensions.concat("0", dayPart);
			while (StringExtensions.getLength(hourPart) < 2) hourPart = StringExtensions.concat("0", hourPart);
			while (StringExtensions.getLength(minutePart) < 2) minutePart = StringExtensions.concat("0", minutePart);
			while (StringExtensions.getLength(secondPart) < 2) secondPart = StringExtensions.concat("0", secondPart);
			s = StringExtensions.format("", new Object[] { yearPart, monthPart, dayPart, hourPart, minutePart, secondPart });
		}
		return Serializer.serializeString(s);
	}


	public BayeuxCodec() {
		// static methods only
	}
}
