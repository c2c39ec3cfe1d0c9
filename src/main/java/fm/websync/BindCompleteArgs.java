package fm.websync;

/**
 * Arguments of the callback run after a bind, whether it succeeded or failed.
 */
public class BindCompleteArgs extends BaseOutputArgs {
}
