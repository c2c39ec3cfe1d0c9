package fm.websync;

import fm.NullableBoolean;
import fm.SingleAction;

/**
 * Represents arguments available for setting binding options.
 */
public class BindArgs extends BaseInputArgs {
    /**
     * Every constructor stores its records through setRecord or setRecords, which is why each one
     * can throw.
     */
    public BindArgs(Record record) throws Exception {
        this.setRecord(record);
    }

    public BindArgs(String name, String value) throws Exception {
        this.setRecord(new Record(name, value));
    }

    public BindArgs(String name, String value, boolean isolated) throws Exception {
        this.setRecord(new Record(name, value, isolated));
    }

    public BindArgs(Record[] records) throws Exception {
        this.setRecords(records);
    }
    
    /**
     * Starts as an empty NullableBoolean rather than null.
     */
    private NullableBoolean autoRebind = new NullableBoolean();
    /**
     * False for arguments built by callers; only code in this package can set it, through the
     * package-private setter.
     */
    private boolean rebinding;
    private SingleAction<BindCompleteArgs> onComplete;
    private SingleAction<BindFailureArgs> onFailure;
    private SingleAction<BindSuccessArgs> onSuccess;
    /**
     * Package-private, so code in this package can read or replace the array directly without the
     * Extensible helpers.
     */
    Record[] records;
    
    /** Gets a value indicating whether a binding would be automatically restored upon reconnect. */
    public NullableBoolean getAutoRebind() {
    	return this.autoRebind;
    }

    /** Gets a value indicating whether a bind operation is restoring an existing binding. */
    boolean getRebinding() {
    	return this.rebinding;
    }

    /** Gets an action that is run after the corresponding bind operation is complete. */
    public SingleAction<BindCompleteArgs> getOnComplete() {
    	return this.onComplete;
    }

    /** Gets an action that is run if the corresponding bind operation fails. */
    public SingleAction<BindFailureArgs> getOnFailure() {
    	return this.onFailure;
    }

    /** Gets an action that is run after the corresponding bind operation succeeds. */
    public SingleAction<BindSuccessArgs> getOnSuccess() {
    	return this.onSuccess;
    }
    
    /**
     * Single-record view of the same array that getRecords exposes; both views go through the
     * Extensible helpers.
     */
    public Record getRecord() {
    	return Extensible.sharedGetRecord(this.records);
    }
    
    /** Gets the records that describe the manual binding. */
    public Record[] getRecords() {
    	return Extensible.sharedGetRecords(this.records);
    }

    /** Sets a value indicating whether a binding would be automatically restored upon reconnect. */
    public void setAutoRebind(NullableBoolean value) {
    	this.autoRebind = value;
    }

    /** Sets a value indicating whether a bind operation is restoring an existing binding. */
    void setRebinding(boolean value) {
    	this.rebinding = value;
    }

    /** Sets an action that is run after the corresponding bind operation is complete. */
    public void setOnComplete(SingleAction<BindCompleteArgs> value) {
    	this.onComplete = value;
    }

    /** Sets an action that is run if the corresponding bind operation fails. */
    public void setOnFailure(SingleAction<BindFailureArgs> value) {
    	this.onFailure = value;
    }

    /** Sets an action that is run after the corresponding bind operation succeeds. */
    public void setOnSuccess(SingleAction<BindSuccessArgs> value) {
    	this.onSuccess = value;
    }
    
    /**
     * Replaces the entire record array with one built from this record; setRecords likewise
     * replaces rather than appends.
     */
    public void setRecord(Record value) throws Exception {
    	this.records = Extensible.sharedSetRecord(value);
    }
    
    /** Sets the records that describe the manual binding. */
    public void setRecords(Record[] value) throws Exception {
    	this.records = Extensible.sharedSetRecords(value);
    }
}
