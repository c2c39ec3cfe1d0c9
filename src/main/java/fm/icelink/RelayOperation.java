package fm.icelink;

/** The TURN operation that a server checks the nonce and credentials of a request for. */
enum RelayOperation {
	/**
	 * Each value names the request method whose nonce and credentials are checked.
	 */
	Allocate,
	Refresh,
	CreatePermission
}
