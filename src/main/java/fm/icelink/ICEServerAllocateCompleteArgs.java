/*
 * Carries the host candidate, server address, username, realm and password of an allocation that
 * has completed, on top of what BaseMediaStreamOutputArgs holds. Its setters are package-private,
 * so only fm.icelink code fills it, and every field stays null until set.
 */
package fm.icelink;

class ICEServerAllocateCompleteArgs extends BaseMediaStreamOutputArgs {
    private ICEUdpHostCandidate _hostCandidate;

    public ICEUdpHostCandidate getHostCandidate() { return _hostCandidate; }

    private java.lang.String _password;

    public java.lang.String getPassword() { return _password; }

    private java.lang.String _realm;

    public java.lang.String getRealm() { return _realm; }

    private TransportAddress _serverAddress;

    public TransportAddress getServerAddress() { return _serverAddress; }

    private java.lang.String _username;

    public java.lang.String getUsername() { return _username; }

    void setHostCandidate(ICEUdpHostCandidate value) { _hostCandidate = value; }

    void setPassword(java.lang.String value) { _password = value; }

    void setRealm(java.lang.String value) { _realm = value; }

    void setServerAddress(TransportAddress value) { _serverAddress = value; }

    void setUsername(java.lang.String value) { _username = value; }

    public ICEServerAllocateCompleteArgs() {
        
    }
}
