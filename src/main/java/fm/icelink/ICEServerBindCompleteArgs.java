/*
 * Carries the host candidate and server address of a bind that has completed, on top of what
 * BaseMediaStreamOutputArgs holds; its package-private setters mean only fm.icelink code fills it.
 */
package fm.icelink;

class ICEServerBindCompleteArgs extends BaseMediaStreamOutputArgs {
    private ICEUdpHostCandidate _hostCandidate;

    public ICEUdpHostCandidate getHostCandidate() { return _hostCandidate; }

    private TransportAddress _serverAddress;

    public TransportAddress getServerAddress() { return _serverAddress; }

    void setHostCandidate(ICEUdpHostCandidate value) { _hostCandidate = value; }

    void setServerAddress(TransportAddress value) { _serverAddress = value; }

    public ICEServerBindCompleteArgs() {
        
    }
}
