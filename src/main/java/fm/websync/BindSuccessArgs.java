package fm.websync;

/**
 * Arguments of the callback run when a bind succeeds.
 */
public class BindSuccessArgs extends BaseSuccessArgs {
}
