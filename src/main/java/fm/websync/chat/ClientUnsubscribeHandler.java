/*
 * Forwards a ClientUnsubscribeArgs callback to ClientExtensions.onClientUnsubscribe. A wrongly
 * typed argument throws ClassCastException in invoke, and exceptions from the forwarded call are
 * discarded.
 */
package fm.websync.chat;

import fm.SingleAction;
import fm.websync.subscribers.ClientUnsubscribeArgs;

final class ClientUnsubscribeHandler extends SingleAction
{
    @Override
    public void invoke(Object argument)
    {
        handle((ClientUnsubscribeArgs) argument);
}

    public void handle(ClientUnsubscribeArgs e)
    {
        try
        {

            ClientExtensions.onClientUnsubscribe(e);
        }
        catch (Exception exception)
        {

        }
    }


}
