/*
 * Describes a received notification and tells whether the receiving client itself sent it, using
 * the sender read from the "fm.notifying" extension.
 */
package fm.websync;

import fm.Guid;

public class NotifyReceiveArgs extends BaseReceiveArgs {

    public NotifyingClient getNotifyingClient() throws Exception {
        return NotifyingClient.fromJson(super.getExtensionValueJson("fm.notifying"));
    }

    public boolean getWasSentByMe() throws Exception {
        NotifyingClient notifyingClient = getNotifyingClient();
        // A missing sender, a missing client, or a sender without an ID counts as not sent by this
        // client.
        if (notifyingClient == null || super.getClient() == null || !notifyingClient.getClientId().getHasValue()) {
            return false;
        }
        Guid localData = notifyingClient.getClientId().getValue();
        // The sender's ID is compared with this client's ID by value through Guid.equals.
        return localData == null ? localData == super.getClient().getClientId() : localData.equals(super.getClient().getClientId());
    }

    public NotifyReceiveArgs(String dataJson, byte[] dataBytes, ConnectionType connectionType, int connectionId) {
        super(dataJson, dataBytes, connectionType, connectionId);
    }
}
