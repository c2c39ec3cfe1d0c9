/*
 * Forwards a SubscribeFailureArgs callback to ClientExtensions.onSubscribeFailure. A wrongly typed
 * argument throws ClassCastException in invoke, and exceptions from the forwarded call are
 * discarded.
 */
package fm.websync.chat;

import fm.SingleAction;
import fm.websync.SubscribeFailureArgs;

final class SubscribeFailureHandler extends SingleAction
{
    @Override
    public void invoke(Object argument)
    {
        handle((SubscribeFailureArgs) argument);
}

    public void handle(SubscribeFailureArgs e)
    {
        try
        {

            ClientExtensions.onSubscribeFailure(e);
        }
        catch (Exception exception)
        {

        }
    }


}
