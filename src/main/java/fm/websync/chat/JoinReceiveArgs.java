package fm.websync.chat;

import fm.websync.ConnectionType;
import fm.websync.SubscribeReceiveArgs;

/**
 Arguments for data received on a joined channel, with the user who published it.
 */
public class JoinReceiveArgs extends SubscribeReceiveArgs
{
    /**
     * The constructor leaves this unset, so it stays null until code in this package assigns it.
     */
    ChatUser __publishingUser;

    public JoinReceiveArgs(String channel, String dataJson, byte[] dataBytes, ConnectionType connectionType, int reconnectAfter)
    {
        super(channel, dataJson, dataBytes, connectionType, reconnectAfter);
    }

    /**
     Gets the user who published the data; its client ID and bound records are those of the
     publishing client.
     */
    public ChatUser getPublishingUser()
    {
        return this.__publishingUser;
    }
}
