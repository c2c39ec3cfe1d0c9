package fm.websync;

/**
 * Arguments of the callback run when a client fails to connect.
 */
public class ConnectFailureArgs extends BaseFailureArgs {
}
