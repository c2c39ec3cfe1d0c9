package fm.websync;

/**
 * Arguments of the callback run after a subscribe, whether it succeeded or failed.
 */
public class SubscribeCompleteArgs extends BaseOutputArgs {
}
