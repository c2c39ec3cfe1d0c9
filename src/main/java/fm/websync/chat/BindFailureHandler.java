/*
 * Forwards a BindFailureArgs callback to ClientExtensions.onBindFailure. A wrongly typed argument
 * throws ClassCastException in invoke, and exceptions from the forwarded call are discarded.
 */
package fm.websync.chat;

import fm.SingleAction;
import fm.websync.BindFailureArgs;

final class BindFailureHandler extends SingleAction
{
    @Override
    public void invoke(Object argument)
    {
        handle((BindFailureArgs) argument);
}

    public void handle(BindFailureArgs e)
    {
        try
        {

            ClientExtensions.onBindFailure(e);
        }
        catch (Exception exception)
        {

        }
    }


}
