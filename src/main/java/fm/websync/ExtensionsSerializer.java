package fm.websync;

import fm.SerializeCallback;

import java.util.HashMap;

/** Puts the JSON of each field of an Extensions being written into the map. */
final class ExtensionsSerializer extends SerializeCallback<Extensions> {
	public void invoke(Extensions source, HashMap<String, String> jsonByName) {
		// The codec decides which fields go into the map and their names.
		BayeuxCodec.putExtensionsFields(source, jsonByName);
	}
}
