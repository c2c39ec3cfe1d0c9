/*
 * Forwards an UnbindFailureArgs callback to ClientExtensions.onUnbindFailure. A wrongly typed
 * argument throws ClassCastException in invoke, and exceptions from the forwarded call are
 * discarded.
 */
package fm.websync.chat;

import fm.SingleAction;
import fm.websync.UnbindFailureArgs;

final class UnbindFailureHandler extends SingleAction
{
    @Override
    public void invoke(Object argument)
    {
        handle((UnbindFailureArgs) argument);
}

    public void handle(UnbindFailureArgs e)
    {
        try
        {

            ClientExtensions.onUnbindFailure(e);
        }
        catch (Exception exception)
        {

        }
    }


}
