/*
 * Holds the inputs for binding one UDP host candidate against a list of server addresses, with an
 * index choosing the current server and success, failure and completion callbacks that this class
 * only stores. Callers step through the list by changing the index and reading getServerAddress.
 */
package fm.icelink;

class ICEServerBindArgs extends fm.Dynamic {
    private ICEUdpHostCandidate _hostCandidate;

    public ICEUdpHostCandidate getHostCandidate() { return _hostCandidate; }

    private int _index;

    public int getIndex() { return _index; }

    private fm.SingleAction<ICEServerBindCompleteArgs> _onComplete;

    public fm.SingleAction<ICEServerBindCompleteArgs> getOnComplete() { return _onComplete; }

    private fm.SingleAction<ICEServerBindFailureArgs> _onFailure;

    public fm.SingleAction<ICEServerBindFailureArgs> getOnFailure() { return _onFailure; }

    private fm.SingleAction<ICEServerBindSuccessArgs> _onSuccess;

    public fm.SingleAction<ICEServerBindSuccessArgs> getOnSuccess() { return _onSuccess; }

    /**
     * Returns the address at the current index, or null once the index reaches the array length;
     * e.g. with two addresses, index 1 gives the second and index 2 gives null. Unlike the
     * allocate arguments, there are no credentials here to fall back on.
     */
    public TransportAddress getServerAddress() { return this.getIndex() < fm.ArrayExtensions.getLength(this.getServerAddresses()) ? this.getServerAddresses()[this.getIndex()] : null; }

    private TransportAddress[] _serverAddresses;

    public TransportAddress[] getServerAddresses() { return _serverAddresses; }

    public void setServerAddresses(TransportAddress[] value) { _serverAddresses = value; }

    public void setHostCandidate(ICEUdpHostCandidate value) { _hostCandidate = value; }

    /**
     * The index must not be negative: a negative value passes the less-than-length check in
     * getServerAddress and the array access then throws.
     */
    public void setIndex(int value) { _index = value; }

    public void setOnComplete(fm.SingleAction<ICEServerBindCompleteArgs> value) { _onComplete = value; }

    public void setOnFailure(fm.SingleAction<ICEServerBindFailureArgs> value) { _onFailure = value; }

    public void setOnSuccess(fm.SingleAction<ICEServerBindSuccessArgs> value) { _onSuccess = value; }

    /**
     * Throws a plain Exception for a null host candidate first, then for null addresses, before
     * storing anything; an empty array is accepted and simply makes getServerAddress return null,
     * and the index starts at 0.
     */
    public ICEServerBindArgs(ICEUdpHostCandidate hostCandidate, TransportAddress[] serverAddresses) throws java.lang.Exception {
        if (hostCandidate == null) {
            throw new java.lang.Exception("hostCandidate cannot be null.");
        }
        if (serverAddresses == null) {
            throw new java.lang.Exception("serverAddresses cannot be null.");
        }
        // The array is kept by reference, not copied, so later changes by the caller show through
        // getServerAddress.
        this.setServerAddresses(serverAddresses);
        this.setHostCandidate(hostCandidate);
    }
}
