package fm.websync;

/**
 * Arguments of the callback run when a client connects.
 */
public class ConnectSuccessArgs extends BaseSuccessArgs {
}
