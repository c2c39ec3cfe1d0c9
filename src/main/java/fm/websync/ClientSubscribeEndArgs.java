package fm.websync;

/**
 * Arguments of the hooks run after a subscribe and its callbacks.
 */
public class ClientSubscribeEndArgs extends BaseClientEndEventArgsGeneric<SubscribeArgs> {
}
