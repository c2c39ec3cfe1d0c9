package fm.websync.chat;

import fm.Guid;
import fm.Serializable;
import fm.websync.Record;

import java.util.HashMap;

/**
 A chat client.
 */
public class ChatClient extends Serializable
{
    /**
     * Setters mark the instance dirty before assigning.
     */
    private Guid clientId;
    /**
     The client ID.
     */
    public Guid getClientId()
    {
        return this.clientId;
    }
    private HashMap<String, Record> boundRecords;
    /**
     The client's bound records.
     */
    public HashMap<String, Record> getBoundRecords()
    {
        return this.boundRecords;
    }

    /**
     * The map is stored by reference, so later changes to it are not tracked as dirty.
     */
    public void setBoundRecords(HashMap<String, Record> value)
    {
        super.setIsDirty(true);
        this.boundRecords = value;
    }

    public void setClientId(Guid value)
    {
        super.setIsDirty(true);
        this.clientId = value;
    }


    /**
     Initializes a new instance.
     
     @param clientId [Guid\] The client ID.
     @param boundRecords [HashMap\<String, Record\>\] The client's bound records.
     */
    public ChatClient(Guid clientId, HashMap<String, Record> boundRecords)
    {
        // These assignments bypass the setters, so the constructor itself does not mark the
        // instance dirty.
        this.clientId = clientId;
        this.boundRecords = boundRecords;
    }
}
