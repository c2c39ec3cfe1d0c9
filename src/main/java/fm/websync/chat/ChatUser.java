package fm.websync.chat;

import fm.HashMapExtensions;
import fm.NullableGuid;
import fm.ParseAssistant;
import fm.Serializable;
import fm.websync.Record;

import java.util.ArrayList;
import java.util.HashMap;

/**
 A chat user.
 */
public class ChatUser extends Serializable
{
    /**
     * Stays null until setClients or setClientsFromMap runs. An empty source map gives an empty
     * array, not null.
     */
    private ChatClient[] clients;
    /**
     The user's clients.
     */
    public ChatClient[] getClients()
    {
        return this.clients;
    }
    /**
     * Starts as an empty NullableGuid, but the constructor overwrites it, possibly with null.
     */
    private NullableGuid clientId = new NullableGuid();
    /**
     The client ID.
     */
    public NullableGuid getClientId()
    {
        return this.clientId;
    }
    private HashMap<String, Record> boundRecords;
    /**
     A hashmap of bound records for the client.
     */
    public HashMap<String, Record> getBoundRecords()
    {
        return this.boundRecords;
    }
    private String userId;
    /**
     A user ID.
     */
    public String getUserId()
    {
        return this.userId;
    }
    private String userNickname;
    /**
     A user nickname.
     */
    public String getUserNickname()
    {
        return this.userNickname;
    }

    public void setBoundRecords(HashMap<String, Record> value)
    {
        super.setIsDirty(true);
        this.boundRecords = value;
    }

    public void setClientId(NullableGuid value)
    {
        super.setIsDirty(true);
        this.clientId = value;
    }

    public void setClients(ChatClient[] value)
    {
        super.setIsDirty(true);
        this.clients = value;
    }

    public void setUserId(String value)
    {
        super.setIsDirty(true);
        this.userId = value;
    }

    public void setUserNickname(String value)
    {
        super.setIsDirty(true);
        this.userNickname = value;
    }


    /**
     Initializes a new instance.
     
     @param userId [String\] A user ID.
     @param userNickname [String\] A user nickname.
     @param clientId [Nullable\<Guid\>\] The client ID.
     @param boundRecords [HashMap\<String, Record\>\] A hashmap of bound records for the client.
     */
    public ChatUser(String userId, String userNickname, NullableGuid clientId, HashMap<String, Record> boundRecords)
    {
        // Going through the setters marks the user dirty for userId and nickname.
        this.setUserId(userId);
        this.setUserNickname(userNickname);
        // The client ID and bound records are assigned directly, so they do not mark the user
        // dirty.
        this.clientId = clientId;
        this.boundRecords = boundRecords;
    }

    // Converts a clientId to bindingRecords hashmap into a collection.
    void setClientsFromMap(HashMap<String, HashMap<String, Record>> clientsMap)
    {
        // Create client builder.
        ArrayList<ChatClient> clientsBuilder = new ArrayList<ChatClient>();
        // Go through each item in the map.
        for (String clientIdKey: HashMapExtensions.getKeys(clientsMap))
        {
            // Add a new chat client.
            clientsBuilder.add(new ChatClient(ParseAssistant.parseGuidValue(clientIdKey), HashMapExtensions.getItem(clientsMap).get(clientIdKey)));
        }
        // Set the clients.
        this.setClients(clientsBuilder.toArray(new ChatClient[0]));
    }
}
