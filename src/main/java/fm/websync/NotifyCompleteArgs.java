package fm.websync;

/**
 * Arguments of the callback run after a notify, whether it succeeded or failed.
 */
public class NotifyCompleteArgs extends BaseOutputArgs {
}
