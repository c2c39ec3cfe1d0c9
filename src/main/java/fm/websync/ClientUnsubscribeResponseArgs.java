package fm.websync;

/**
 * Arguments of the hooks run when the reply to an unsubscribe arrives, before the callbacks.
 */
public class ClientUnsubscribeResponseArgs extends BaseClientResponseEventArgsGeneric<UnsubscribeArgs> {
}
