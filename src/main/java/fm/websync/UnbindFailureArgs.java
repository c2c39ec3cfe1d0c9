package fm.websync;

/**
 * Arguments of the callback run when an unbind fails.
 */
public class UnbindFailureArgs extends BaseFailureArgs {
}
