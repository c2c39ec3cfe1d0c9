/*
 * Forwards an UnsubscribeFailureArgs callback to ClientExtensions.onUnsubscribeFailure. A wrongly
 * typed argument throws ClassCastException in invoke, and exceptions from the forwarded call are
 * discarded.
 */
package fm.websync.chat;

import fm.SingleAction;
import fm.websync.UnsubscribeFailureArgs;

final class UnsubscribeFailureHandler extends SingleAction
{
    @Override
    public void invoke(Object argument)
    {
        handle((UnsubscribeFailureArgs) argument);
}

    public void handle(UnsubscribeFailureArgs e)
    {
        try
        {

            ClientExtensions.onUnsubscribeFailure(e);
        }
        catch (Exception exception)
        {

        }
    }


}
