/*
 * Forwards a SubscribeReceiveArgs callback to ClientExtensions.onSubscribeReceive. A wrongly typed
 * argument throws ClassCastException in invoke, and exceptions from the forwarded call are
 * discarded.
 */
package fm.websync.chat;

import fm.SingleAction;
import fm.websync.SubscribeReceiveArgs;

final class SubscribeReceiveHandler extends SingleAction
{
    @Override
    public void invoke(Object argument)
    {
        handle((SubscribeReceiveArgs) argument);
}

    public void handle(SubscribeReceiveArgs e)
    {
        try
        {

            ClientExtensions.onSubscribeReceive(e);
        }
        catch (Exception exception)
        {

        }
    }


}
