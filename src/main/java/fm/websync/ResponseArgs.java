/*
 * Carries the outcome of a request, either an exception or the response messages. The error code
 * and the error message are not stored; each call derives them from the current exception through
 * BaseFailureArgs.
 */
package fm.websync;

import fm.ArrayExtensions;
import fm.Dynamic;

class ResponseArgs extends Dynamic
{
    private Exception exception;
    public Exception getException()
    {
        return this.exception;
    }
    public int getErrorCode()
    {
        return BaseFailureArgs.getErrorCode(this.getException());
    }
    public String getErrorMessage()
    {
        return BaseFailureArgs.getErrorMessage(this.getException());
    }
    public Message getFirstMessage()
    {
        // Returns null when messages is unset or empty, so callers must check for null; otherwise
        // it returns the element at index 0.
        return ((this.getMessages() != null) && (ArrayExtensions.getLength(this.getMessages()) != 0)) ? this.getMessages()[0] : null;
    }
    private Message[] messages;
    public Message[] getMessages()
    {
        return this.messages;
    }

    public void setException(Exception value)
    {
        this.exception = value;
    }

    public void setMessage(Message value)
    {
        this.setMessages(new Message[]{ value });
    }

    public void setMessages(Message[] value)
    {
        this.messages = value;
    }

}
