/*
 * Forwards a SubscribeSuccessArgs callback to ClientExtensions.onSubscribeSuccess. A wrongly typed
 * argument throws ClassCastException in invoke, and exceptions from the forwarded call are
 * discarded.
 */
package fm.websync.chat;

import fm.SingleAction;
import fm.websync.SubscribeSuccessArgs;

final class SubscribeSuccessHandler extends SingleAction
{
    @Override
    public void invoke(Object argument)
    {
        handle((SubscribeSuccessArgs) argument);
}

    public void handle(SubscribeSuccessArgs e)
    {
        try
        {

            ClientExtensions.onSubscribeSuccess(e);
        }
        catch (Exception exception)
        {

        }
    }


}
