/*
 * Forwards a BindSuccessArgs callback to ClientExtensions.onBindSuccess. A wrongly typed argument
 * throws ClassCastException in invoke, and exceptions from the forwarded call are discarded.
 */
package fm.websync.chat;

import fm.SingleAction;
import fm.websync.BindSuccessArgs;

final class BindSuccessHandler extends SingleAction
{
    @Override
    public void invoke(Object argument)
    {
        handle((BindSuccessArgs) argument);
}

    public void handle(BindSuccessArgs e)
    {
        try
        {

            ClientExtensions.onBindSuccess(e);
        }
        catch (Exception exception)
        {

        }
    }


}
