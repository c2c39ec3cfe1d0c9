package fm.websync;

import fm.Serializer;
import fm.SingleAction;

/**
 * Arguments to send data to the server alone on a service channel (such as /service/echo): the
 * server answers the caller and broadcasts nothing.
 */
public class ServiceArgs extends BaseInputArgs {
	/**
	 * Never null once constructed, because the constructor goes through setChannel, which rejects
	 * null.
	 */
	private String channel;
	private String dataJson;
	private SingleAction<ServiceCompleteArgs> onComplete;
	private SingleAction<ServiceFailureArgs> onFailure;
	private SingleAction<ServiceSuccessArgs> onSuccess;

	/** The data must be valid JSON. */
	public ServiceArgs(String channel, String dataJson) throws Exception {
		// The channel is set first, so a null channel throws before the data is checked.
		setChannel(channel);
		setDataJson(dataJson);
	}

	public String getChannel() {
		return channel;
	}

	public String getDataJson() {
		return dataJson;
	}

	public SingleAction<ServiceCompleteArgs> getOnComplete() {
		return onComplete;
	}

	public SingleAction<ServiceFailureArgs> getOnFailure() {
		return onFailure;
	}

	public SingleAction<ServiceSuccessArgs> getOnSuccess() {
		return onSuccess;
	}

	/** Sets the service channel; it must not be null. */
	public void setChannel(String value) throws Exception {
		if (value == null) {
			throw new Exception("channel cannot be null.");
		}
		channel = value;
	}

	/** Sets the data; text that is not valid JSON throws and changes nothing. */
	public void setDataJson(String value) throws Exception {
		// Null data is not checked. Only non-null text must be valid JSON, and a failure keeps the
		// old data.
		if (value != null && !Serializer.isValidJson(value)) {
			throw new Exception("The value is not valid JSON.");
		}
		dataJson = value;
	}

	public void setOnComplete(SingleAction<ServiceCompleteArgs> value) {
		onComplete = value;
	}

	public void setOnFailure(SingleAction<ServiceFailureArgs> value) {
		onFailure = value;
	}

	public void setOnSuccess(SingleAction<ServiceSuccessArgs> value) {
		onSuccess = value;
	}
}
