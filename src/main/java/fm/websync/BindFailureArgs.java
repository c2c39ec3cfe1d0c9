package fm.websync;

/**
 * Arguments of the callback run when a bind fails.
 */
public class BindFailureArgs extends BaseFailureArgs {
}
