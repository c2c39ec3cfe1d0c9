package fm.websync;

/**
 * Represents Advice data.
 * 
 * @see BaseAdvice
 */
public class Advice extends BaseAdvice {
	/**
	 * Per-transport advice, each null until its setter runs; the base fields inherited from
	 * BaseAdvice apply alongside them.
	 */
	private BaseAdvice callbackPolling;
	private BaseAdvice longPolling;
	private BaseAdvice webSocket;
	
    /** Transforms JSON to an object Advice. */
	public static Advice fromJson(String text) throws Exception {
		return BayeuxCodec.deserializeAdvice(text);
	}
	
	/** Gets Advice for callback polling clients. */
	public BaseAdvice getCallbackPolling() {
		return this.callbackPolling;
	}

	/** Gets Advice for long polling clients. */
	public BaseAdvice getLongPolling() {
		return this.longPolling;
	}

	/** Gets Advice for WebSocket clients. */
	public BaseAdvice getWebSocket() {
		return this.webSocket;
	}
	
	/**
	 * Unlike the BaseAdvice setters, these three setters do not mark the object dirty.
	 */
	public void setCallbackPolling(BaseAdvice value) {
		this.callbackPolling = value;
	}
		
	public void setLongPolling(BaseAdvice value) {
		this.longPolling = value;
	}

	public void setWebSocket(BaseAdvice value) {
		this.webSocket = value;
	}

    /** Transforms an object Advice into JSON. */
    @Override
    public String toJson() {
        // Routes through the static Advice overload below, so serialization goes through the
        // Advice entry point of the codec.
        return Advice.toJson(this);
    }

    /** Transforms an object Advice into JSON. */
    public static String toJson(Advice advice) {
        return BayeuxCodec.serializeAdvice(advice);
    }
}
