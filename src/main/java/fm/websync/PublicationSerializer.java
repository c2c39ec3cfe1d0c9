package fm.websync;

import fm.SerializeCallback;

import java.util.HashMap;

/** Puts the JSON of each field of a Publication being written into the map. */
class PublicationSerializer extends SerializeCallback<Publication> {
	/**
	 * Fills jsonByName in place with the JSON of each field. Nothing is returned.
	 */
	public void invoke(Publication source, HashMap<String, String> jsonByName) {
		BayeuxCodec.putPublicationFields(source, jsonByName);
	}
}
