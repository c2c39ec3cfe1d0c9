package fm.websync;

/**
 * Arguments of the callback run after an unbind, whether it succeeded or failed.
 */
public class UnbindCompleteArgs extends BaseOutputArgs {
}
