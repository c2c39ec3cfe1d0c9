/*
 * Forwards an UnsubscribeSuccessArgs callback to ClientExtensions.onUnsubscribeSuccess. A wrongly
 * typed argument throws ClassCastException in invoke, and exceptions from the forwarded call are
 * discarded.
 */
package fm.websync.chat;

import fm.SingleAction;
import fm.websync.UnsubscribeSuccessArgs;

final class UnsubscribeSuccessHandler extends SingleAction
{
    @Override
    public void invoke(Object argument)
    {
        handle((UnsubscribeSuccessArgs) argument);
}

    public void handle(UnsubscribeSuccessArgs e)
    {
        try
        {

            ClientExtensions.onUnsubscribeSuccess(e);
        }
        catch (Exception exception)
        {

        }
    }


}
