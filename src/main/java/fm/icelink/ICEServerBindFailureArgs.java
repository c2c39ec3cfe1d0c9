/*
 * Carries the exception of a failed bind together with the host candidate and server address it
 * used, on top of what BaseMediaStreamOutputArgs holds. Its package-private setters mean only
 * fm.icelink code fills it, and each field is null until set.
 */
package fm.icelink;

class ICEServerBindFailureArgs extends BaseMediaStreamOutputArgs {
    private java.lang.Exception _exception;

    public java.lang.Exception getException() { return _exception; }

    private ICEUdpHostCandidate _hostCandidate;

    public ICEUdpHostCandidate getHostCandidate() { return _hostCandidate; }

    private TransportAddress _serverAddress;

    public TransportAddress getServerAddress() { return _serverAddress; }

    void setException(java.lang.Exception value) { _exception = value; }

    void setHostCandidate(ICEUdpHostCandidate value) { _hostCandidate = value; }

    void setServerAddress(TransportAddress value) { _serverAddress = value; }

    public ICEServerBindFailureArgs() {
        
    }
}
