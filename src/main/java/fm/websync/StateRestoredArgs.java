package fm.websync;

/**
 * Arguments of the callback run when a client that reconnected has its subscriptions and bindings back.
 */
public class StateRestoredArgs extends BaseOutputArgs {
}
