/*
 * Forwards an UnbindSuccessArgs callback to ClientExtensions.onUnbindSuccess. A wrongly typed
 * argument throws ClassCastException in invoke, and exceptions from the forwarded call are
 * discarded.
 */
package fm.websync.chat;

import fm.SingleAction;
import fm.websync.UnbindSuccessArgs;

final class UnbindSuccessHandler extends SingleAction
{
    @Override
    public void invoke(Object argument)
    {
        handle((UnbindSuccessArgs) argument);
}

    public void handle(UnbindSuccessArgs e)
    {
        try
        {

            ClientExtensions.onUnbindSuccess(e);
        }
        catch (Exception exception)
        {

        }
    }


}
