package fm.websync;

/**
 * Arguments of the hooks run before a client sends a subscribe; they may change its channels.
 */
public class ClientSubscribeRequestArgs extends BaseClientRequestEventArgsGeneric<SubscribeArgs> {
}
