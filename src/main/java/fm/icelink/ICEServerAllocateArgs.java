/*
 * Holds the inputs for allocating from one UDP host candidate against a list of servers: arrays of
 * server addresses, usernames, realms and passwords, an index choosing the current entry, and
 * success, failure and completion callbacks. The singular getters all read their arrays at that
 * index, so one setIndex call moves the server address and its credentials together.
 */
package fm.icelink;

class ICEServerAllocateArgs extends fm.Dynamic {
    private ICEUdpHostCandidate _hostCandidate;

    public ICEUdpHostCandidate getHostCandidate() { return _hostCandidate; }

    private int _index;

    public int getIndex() { return _index; }

    /**
     * The three callback fields stay null until set; this class only stores them and never calls
     * them.
     */
    private fm.SingleAction<ICEServerAllocateCompleteArgs> _onComplete;

    public fm.SingleAction<ICEServerAllocateCompleteArgs> getOnComplete() { return _onComplete; }

    private fm.SingleAction<ICEServerAllocateFailureArgs> _onFailure;

    public fm.SingleAction<ICEServerAllocateFailureArgs> getOnFailure() { return _onFailure; }

    private fm.SingleAction<ICEServerAllocateSuccessArgs> _onSuccess;

    public fm.SingleAction<ICEServerAllocateSuccessArgs> getOnSuccess() { return _onSuccess; }

    /**
     * Picks the password at the current index, falls back to the last password once the index runs
     * past the end, and returns null for an empty array; e.g. passwords {"a","b"} give "a" at
     * index 0 and "b" at index 1, 2 or 5.
     */
    public java.lang.String getPassword() { return fm.ArrayExtensions.getLength(this.getPasswords()) > 0 ? this.getIndex() < fm.ArrayExtensions.getLength(this.getPasswords()) ? this.getPasswords()[this.getIndex()] : this.getPasswords()[fm.ArrayExtensions.getLength(this.getPasswords()) - 1] : null; }

    private java.lang.String[] _passwords;

    public java.lang.String[] getPasswords() { return _passwords; }

    public void setPasswords(java.lang.String[] value) { _passwords = value; }

    /**
     * Applies the same rule as getPassword to realms, so a single realm is reused for every server
     * index while a longer array gives each server its own.
     */
    public java.lang.String getRealm() { return fm.ArrayExtensions.getLength(this.getRealms()) > 0 ? this.getIndex() < fm.ArrayExtensions.getLength(this.getRealms()) ? this.getRealms()[this.getIndex()] : this.getRealms()[fm.ArrayExtensions.getLength(this.getRealms()) - 1] : null; }

    private java.lang.String[] _realms;

    public java.lang.String[] getRealms() { return _realms; }

    public void setRealms(java.lang.String[] value) { _realms = value; }

    /**
     * Unlike the credential getters this has no fall back to the last entry: with two addresses,
     * index 0 and 1 give addresses and index 2 gives null.
     */
    public TransportAddress getServerAddress() { return this.getIndex() < fm.ArrayExtensions.getLength(this.getServerAddresses()) ? this.getServerAddresses()[this.getIndex()] : null; }

    private TransportAddress[] _serverAddresses;

    public TransportAddress[] getServerAddresses() { return _serverAddresses; }

    public void setServerAddresses(TransportAddress[] value) { _serverAddresses = value; }

    /**
     * Applies the same index-or-last rule as getPassword to usernames, returning null only when
     * the array is empty.
     */
    public java.lang.String getUsername() { return fm.ArrayExtensions.getLength(this.getUsernames()) > 0 ? this.getIndex() < fm.ArrayExtensions.getLength(this.getUsernames()) ? this.getUsernames()[this.getIndex()] : this.getUsernames()[fm.ArrayExtensions.getLength(this.getUsernames()) - 1] : null; }

    private java.lang.String[] _usernames;

    public java.lang.String[] getUsernames() { return _usernames; }

    public void setUsernames(java.lang.String[] value) { _usernames = value; }

    public void setHostCandidate(ICEUdpHostCandidate value) { _hostCandidate = value; }

    /**
     * Changing the index changes what all four singular getters return; the index must not be
     * negative, since a negative value passes their less-than-length checks and the array access
     * then throws.
     */
    public void setIndex(int value) { _index = value; }

    public void setOnComplete(fm.SingleAction<ICEServerAllocateCompleteArgs> value) { _onComplete = value; }

    public void setOnFailure(fm.SingleAction<ICEServerAllocateFailureArgs> value) { _onFailure = value; }

    public void setOnSuccess(fm.SingleAction<ICEServerAllocateSuccessArgs> value) { _onSuccess = value; }

    /**
     * Checks each argument in parameter order and throws a plain Exception naming the first null
     * one before anything is stored; empty arrays pass, and the index starts at 0.
     */
    public ICEServerAllocateArgs(ICEUdpHostCandidate hostCandidate, TransportAddress[] serverAddresses, java.lang.String[] usernames, java.lang.String[] realms, java.lang.String[] passwords) throws java.lang.Exception {
        if (hostCandidate == null) {
            throw new java.lang.Exception("hostCandidate cannot be null.");
        }
        if (serverAddresses == null) {
            throw new java.lang.Exception("serverAddresses cannot be null.");
        }
        if (usernames == null) {
            throw new java.lang.Exception("usernames cannot be null.");
        }
        if (realms == null) {
            throw new java.lang.Exception("realms cannot be null.");
        }
        if (passwords == null) {
            throw new java.lang.Exception("passwords cannot be null.");
        }
        // The arrays are stored by reference, not copied, so later changes to them by the caller
        // show through the getters.
        this.setHostCandidate(hostCandidate);
        this.setServerAddresses(serverAddresses);
        this.setUsernames(usernames);
        this.setRealms(realms);
        this.setPasswords(passwords);
    }
}
