/*
 * Carries the server-reflexive candidate a successful bind produced, along with the host candidate
 * and server address it used, on top of what BaseMediaStreamOutputArgs holds. Its package-private
 * setters mean only fm.icelink code fills it, and each field is null until set.
 */
package fm.icelink;

class ICEServerBindSuccessArgs extends BaseMediaStreamOutputArgs {
    private ICEUdpHostCandidate _hostCandidate;

    public ICEUdpHostCandidate getHostCandidate() { return _hostCandidate; }

    private TransportAddress _serverAddress;

    public TransportAddress getServerAddress() { return _serverAddress; }

    private ICEUdpServerReflexiveCandidate _serverReflexiveCandidate;

    public ICEUdpServerReflexiveCandidate getServerReflexiveCandidate() { return _serverReflexiveCandidate; }

    void setHostCandidate(ICEUdpHostCandidate value) { _hostCandidate = value; }

    void setServerAddress(TransportAddress value) { _serverAddress = value; }

    void setServerReflexiveCandidate(ICEUdpServerReflexiveCandidate value) { _serverReflexiveCandidate = value; }

    public ICEServerBindSuccessArgs() {
        
    }
}
