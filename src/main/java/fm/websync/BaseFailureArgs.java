package fm.websync;

import fm.IntegerHolder;
import fm.ParseAssistant;
import fm.Splitter;
import fm.StringExtensions;

/**
 * Represents asynchronous operation failure data.
 */
public abstract class BaseFailureArgs extends BaseOutputArgs {
    protected BaseFailureArgs() { }

    private Exception _exception;

    /**
     * False unless setRetry(true) is called.
     */
    private boolean _retry;
    
    /**
     * Reads a leading integer from messages shaped "code::text", for example "12::Bad" gives 12.
     * Gives -1 for a null exception, an empty message, no "::", or a prefix that does not parse.
     */
    static int getErrorCode(Exception exception) {
    	int returnValue = -1;
    	
    	try {
    		if(exception != null && !StringExtensions.isNullOrEmpty(exception.getMessage()) && StringExtensions.indexOf(exception.getMessage(), "::") > -1) {
    			String value = Splitter.split(exception.getMessage(), "::")[0];
    			
                final IntegerHolder outInt = new IntegerHolder(-1);
                boolean result = ParseAssistant.tryParseIntegerValue(value, outInt);
                final int temp = outInt.getValue();
                
                // Only a successful parse replaces the -1 default; any exception thrown on the way
                // is swallowed and also leaves -1.
                if(result)
                	returnValue = temp;
    		}
    	} catch(Exception e) {
    		// Ignore.
    	}
    	
    	return returnValue;
    }

    /** Gets an integer describing the exception that occurred. */  
    public int getErrorCode() {
    	return BaseFailureArgs.getErrorCode(this.getException());
    }

    /**
     * Gives the part after "::", for example "12::Bad" gives "Bad", or the whole message when
     * there is no "::". Gives null for a null exception, an empty message, or any exception thrown
     * while splitting.
     */
    static String getErrorMessage(Exception exception) {
    	String returnValue = null;
    	
    	try {
    		if(exception != null && !StringExtensions.isNullOrEmpty(exception.getMessage())) {
    			returnValue = StringExtensions.indexOf(exception.getMessage(), "::") > -1 ? Splitter.split(exception.getMessage(), "::")[1] : exception.getMessage();
    		}
    	} catch(Exception e) {
    		// Ignore.
    	}

    	return returnValue;
    }
    
    /** Gets a message describing the exception that occurred. */  
    public String getErrorMessage() {
    	return BaseFailureArgs.getErrorMessage(this.getException());
    }
    
    /** Gets an exception describing the failure that occurred. */
    public Exception getException() {
    	return this._exception;
    }

    /** Gets a value indicating whether a retry of the operation that failed is possible. */
    public boolean getRetry() {
    	return this._retry;
    }
    
    public void setException(Exception value) {
    	this._exception = value;
    }

    public void setRetry(boolean value) {
    	this._retry = value;
    }
}
