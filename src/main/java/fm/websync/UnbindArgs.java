package fm.websync;

import fm.SingleAction;

/** 
 Arguments for Unbind.
*/
public class UnbindArgs extends BaseInputArgs {


	/** 
	 The client Records from which to remove the binding.
	*/
    Record[] records;


	/** 
	 Handles client-level Unbind operation completion.
	*/
    private SingleAction<UnbindCompleteArgs> onComplete;


	/** 
	 Handles client-level Unbind operation failure.
	*/
    private SingleAction<UnbindFailureArgs> onFailure;


	/** 
	 Handles client-level Unbind operation success.
	*/
    private SingleAction<UnbindSuccessArgs> onSuccess;


	/** 
	 Initializes an argument from a single key.
	*/
	public UnbindArgs(String key) throws Exception {
        // Each constructor calls one setter, and every setter replaces the whole records array, so
        // the last call wins.
        setKey(key);
    }


	/** 
	 Initializes an argument from multiple records.
	*/
	public UnbindArgs(Record[] records) throws Exception {
        setRecords(records);
    }


	/** 
	 Initializes an argument from a single record.
	*/
	public UnbindArgs(Record record) throws Exception {
        setRecord(record);
    }


	/** 
	 Initializes an argument from multiple keys.
	*/
	public UnbindArgs(String[] keys) throws Exception {
        setKeys(keys);
    }


	/** 
	 Returns the key of the record for which to remove the binding.
	*/
	public String getKey() {
        // Keys are read from the stored records. setKey and setRecord both fill that same array.
        return Extensible.sharedGetKey(records);
    }


	/** 
	 Returns the keys of the records for which to remove the binding.
	*/
	public String[] getKeys() {
        return Extensible.sharedGetKeys(records);
    }


	/**
	 * Returns whatever handler was stored, or null if none was set.
	 */
	public SingleAction<UnbindCompleteArgs> getOnComplete() {
        return onComplete;
    }


	public SingleAction<UnbindFailureArgs> getOnFailure() {
        return onFailure;
    }


	public SingleAction<UnbindSuccessArgs> getOnSuccess() {
        return onSuccess;
    }


	/** 
	 Returns the client Record from which to remove the binding.
	*/
	public Record getRecord() {
        return Extensible.sharedGetRecord(records);
    }


	/** 
	 Returns the client Records from which to remove the binding.
	*/
	public Record[] getRecords() {
        return Extensible.sharedGetRecords(records);
    }


	/** 
	 Sets the key of the record for which to remove the binding.
	*/
	public void setKey(String key) throws Exception {
        // The key is stored in the same records array that getRecord and getRecords read.
        records = Extensible.sharedSetKey(key);
    }


	/** 
	 Sets the keys of the records for which to remove the binding.
	*/
	public void setKeys(String[] keys) throws Exception {
        records = Extensible.sharedSetKeys(keys);
    }


	/**
	 * Handlers are stored as given. Passing null clears one.
	 */
	public void setOnComplete(SingleAction<UnbindCompleteArgs> value) {
        onComplete = value;
    }


	public void setOnFailure(SingleAction<UnbindFailureArgs> value) {
        onFailure = value;
    }


	public void setOnSuccess(SingleAction<UnbindSuccessArgs> value) {
        onSuccess = value;
    }


	/** 
	 Sets the client Record from which to remove the binding.
	*/
	public void setRecord(Record value) throws Exception {
        // Replaces any records or keys set before.
        records = Extensible.sharedSetRecord(value);
    }


	/** 
	 Sets the client Records from which to remove the binding.
	*/
	public void setRecords(Record[] value) throws Exception {
        records = Extensible.sharedSetRecords(value);
    }
}
