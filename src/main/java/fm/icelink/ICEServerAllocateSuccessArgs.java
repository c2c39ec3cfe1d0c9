/*
 * Carries the result of a successful allocation: the relayed and server-reflexive candidates it
 * produced, plus the host candidate, server address, username, realm and password it used, on top
 * of what BaseMediaStreamOutputArgs holds. Its setters are package-private, so only fm.icelink
 * code fills it, and every field starts null.
 */
package fm.icelink;

class ICEServerAllocateSuccessArgs extends BaseMediaStreamOutputArgs {
    private ICEUdpHostCandidate _hostCandidate;

    public ICEUdpHostCandidate getHostCandidate() { return _hostCandidate; }

    private java.lang.String _password;

    public java.lang.String getPassword() { return _password; }

    private java.lang.String _realm;

    public java.lang.String getRealm() { return _realm; }

    private ICEUdpRelayedCandidate _relayedCandidate;

    public ICEUdpRelayedCandidate getRelayedCandidate() { return _relayedCandidate; }

    private TransportAddress _serverAddress;

    public TransportAddress getServerAddress() { return _serverAddress; }

    private ICEUdpServerReflexiveCandidate _serverReflexiveCandidate;

    public ICEUdpServerReflexiveCandidate getServerReflexiveCandidate() { return _serverReflexiveCandidate; }

    private java.lang.String _username;

    public java.lang.String getUsername() { return _username; }

    void setHostCandidate(ICEUdpHostCandidate value) { _hostCandidate = value; }

    void setPassword(java.lang.String value) { _password = value; }

    void setRealm(java.lang.String value) { _realm = value; }

    /**
     * The relayed and server-reflexive candidates are set independently, so a reader has to handle
     * either one still being null.
     */
    void setRelayedCandidate(ICEUdpRelayedCandidate value) { _relayedCandidate = value; }

    void setServerAddress(TransportAddress value) { _serverAddress = value; }

    void setServerReflexiveCandidate(ICEUdpServerReflexiveCandidate value) { _serverReflexiveCandidate = value; }

    void setUsername(java.lang.String value) { _username = value; }

    public ICEServerAllocateSuccessArgs() {
        
    }
}
