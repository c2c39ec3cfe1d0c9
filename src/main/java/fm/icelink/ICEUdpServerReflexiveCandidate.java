/*
 * Represents an ICE candidate whose address was learned through a STUN server. It records that
 * server's address and copies state from the base candidate it was derived from. When the base is
 * a host candidate, the two are linked and priority is set from type preference 100.
 */
package fm.icelink;

class ICEUdpServerReflexiveCandidate extends ICEUdpCandidate
{
    private static byte _typePreference = 100;

    /**
     * The server address used to create this candidate.
     */
    private TransportAddress _serverAddress;
    public @Override TransportAddress getServerAddress()
    {
        return _serverAddress;
    }
    private void setServerAddress(TransportAddress value)
    {
        _serverAddress = value;
    }

    // ========================================================================
    // Methods - Constructors
    // ========================================================================
    public ICEUdpServerReflexiveCandidate(String foundation, int componentId, int transportId, String remoteIP, int remotePort, ICEUdpCandidate baseCandidate, TransportAddress serverAddress) throws Exception
    {
        super(foundation, componentId, transportId, remoteIP, remotePort);
        super.updateFromBaseCandidate(baseCandidate);

        setServerAddress(serverAddress);

        if (baseCandidate != null)
        {
            super.setMessageBroker(baseCandidate.getMessageBroker());

            // Only a host-candidate base gets the back link and a priority; any other base only
            // lends its message broker.
            if (baseCandidate instanceof ICEUdpHostCandidate)
            {
                ICEUdpHostCandidate baseHostCandidate = (ICEUdpHostCandidate)baseCandidate;
                baseHostCandidate.setServerReflexiveCandidate(this);

                super.setPriority(_typePreference, baseHostCandidate.getLocalPreference());
            }
        }
    }
}
