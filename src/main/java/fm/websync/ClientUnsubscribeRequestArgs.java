package fm.websync;

/**
 * Arguments of the hooks run before a client sends an unsubscribe; they may change its channels.
 */
public class ClientUnsubscribeRequestArgs extends BaseClientRequestEventArgsGeneric<UnsubscribeArgs> {
}
