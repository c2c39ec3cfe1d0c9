package fm.websync;

/**
 * Arguments of the callback run after a connect, whether it succeeded or failed.
 */
public class ConnectCompleteArgs extends BaseOutputArgs {
}
