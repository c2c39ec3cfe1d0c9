package fm.websync;

/**
 * Arguments of the hooks run when the reply to a subscribe arrives, before the callbacks.
 */
public class ClientSubscribeResponseArgs extends BaseClientResponseEventArgsGeneric<SubscribeArgs> {
}
