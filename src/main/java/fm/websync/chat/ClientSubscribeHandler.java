/*
 * Forwards a ClientSubscribeArgs callback to ClientExtensions.onClientSubscribe. A wrongly typed
 * argument throws ClassCastException in invoke, and exceptions from the forwarded call are
 * discarded.
 */
package fm.websync.chat;

import fm.SingleAction;
import fm.websync.subscribers.ClientSubscribeArgs;

final class ClientSubscribeHandler extends SingleAction
{
    @Override
    public void invoke(Object argument)
    {
        handle((ClientSubscribeArgs) argument);
}

    public void handle(ClientSubscribeArgs e)
    {
        try
        {

            ClientExtensions.onClientSubscribe(e);
        }
        catch (Exception exception)
        {

        }
    }


}
