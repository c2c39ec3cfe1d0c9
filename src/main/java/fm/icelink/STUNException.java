package fm.icelink;

import fm.HashMapExtensions;

import java.util.HashMap;

/**
 * An error of a STUN transaction. The error codes of STUN and TURN responses are registered with
 * the exception class that stands for each, so an error response becomes its exception.
 */
class STUNException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Keyed by class name, so each class has one registration, and a later one replaces it.
	 */
	private static HashMap<String, STUNExceptionRegistration> _registeredExceptions = new HashMap<String, STUNExceptionRegistration> ();
	private static Object _registeredExceptionsLock = new Object ();

	static {
		// Codes must stay unique. createException takes the first registration whose code matches.
		register (STUNTryAlternateException.class, 300);
		register (STUNBadRequestException.class, 400);
		register (STUNUnauthorizedException.class, 401);
		register (STUNForbiddenException.class, 403);
		register (STUNAllocationMismatchException.class, 437);
		register (STUNStaleNonceException.class, 438);
		register (STUNConnectionAlreadyExistsException.class, 446);
		register (STUNConnectionTimeoutOrFailureException.class, 447);
		register (STUNServerErrorException.class, 500);
		register (STUNInsufficientCapacityException.class, 508);
	}

	public STUNException (String message) {
		super (message);
	}

	/** Takes what the exception carries from the error response; most carry nothing more. */
	void readResponse (STUNMessage response) {
	}

	/** Registers the class of a code, made with its (String) constructor from the reason phrase. */
	private static void register (final Class<? extends STUNException> type, int code) {
		registerException (type, code, new STUNExceptionCreationDelegate () {
			@Override
			public STUNException invoke (STUNExceptionCreationArgs args) {
				try {
					STUNErrorCodeAttribute errorCode = args.getResponse ().getErrorCode ();
					// Needs a public (String) constructor. Any failure makes the delegate give
					// null, so createException gives null too.
					STUNException exception = type.getConstructor (String.class).newInstance (errorCode == null ? null : errorCode.getReason ());
					// Runs after construction, so subclasses can take extra attributes of the
					// response.
					exception.readResponse (args.getResponse ());
					return exception;
				} catch (Exception ex) {
					return null;
				}
			}
		});
	}

	/** Registers or replaces the code and creation delegate of an exception class. */
	static void registerException (Class<? extends STUNException> type, int code, STUNExceptionCreationDelegate creationDelegate) {
		synchronized (_registeredExceptionsLock) {
			HashMapExtensions.getItem (_registeredExceptions).put (type.getName (), new STUNExceptionRegistration (code, creationDelegate));
		}
	}

	/** The exception of the code of an error response, or null for a code that has none. */
	public static STUNException createException (int code, STUNMessage response) {
		synchronized (_registeredExceptionsLock) {
			// A linear search by code. The delegate runs while the lock is held.
			for (STUNExceptionRegistration registration : _registeredExceptions.values ()) {
				if (registration.getCode () == code) {
					return registration.getCreationDelegate ().invoke (new STUNExceptionCreationArgs (response));
				}
			}
		}
		return null;
	}

	/** The error code of an exception class, or 0 for one that has none. */
	public static int getCode (Class type) {
		synchronized (_registeredExceptionsLock) {
			STUNExceptionRegistration registration = _registeredExceptions.get (type.getName ());
			return registration == null ? 0 : registration.getCode ();
		}
	}
}
