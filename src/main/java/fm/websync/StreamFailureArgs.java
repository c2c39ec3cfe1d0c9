package fm.websync;

/**
 * Arguments of the callback run when the stream of a connected client fails.
 */
public class StreamFailureArgs extends BaseFailureArgs {
}
