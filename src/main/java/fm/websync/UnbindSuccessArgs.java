package fm.websync;

/**
 * Arguments of the callback run when an unbind succeeds.
 */
public class UnbindSuccessArgs extends BaseSuccessArgs {
}
