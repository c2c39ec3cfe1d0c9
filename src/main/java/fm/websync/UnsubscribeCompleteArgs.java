package fm.websync;

/**
 * Arguments of the callback run after an unsubscribe, whether it succeeded or failed.
 */
public class UnsubscribeCompleteArgs extends BaseOutputArgs {
}
