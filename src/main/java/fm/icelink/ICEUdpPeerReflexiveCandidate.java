/*
 * Represents a peer-reflexive UDP candidate that reuses the message broker of the candidate it was
 * found through. When that candidate is a host candidate, the two are linked in both directions.
 * Its priority is then set from type preference 110 and the host's local preference.
 */
package fm.icelink;

class ICEUdpPeerReflexiveCandidate extends ICEUdpCandidate
{
    private static byte _typePreference = 110;

    @Override
    public TransportAddress getServerAddress()
    {
        return null;
    }

    public ICEUdpPeerReflexiveCandidate(String ipAddress, int port, int componentId, String foundation, int localPreference, ICEUdpCandidate candidate)
            throws Exception
    {
        super(ipAddress, port, componentId, foundation, localPreference);

        updateFromBaseCandidate(candidate);

        if (candidate != null)
        {
            setMessageBroker(candidate.getMessageBroker());

            // Candidates of other types share the broker but stay unlinked and have no priority
            // set here.
            if ((candidate instanceof ICEUdpHostCandidate))
            {
                ICEUdpHostCandidate hostCandidate = (ICEUdpHostCandidate)candidate;

                hostCandidate.setPeerReflexiveCandidate(this);

                super.setPriority(_typePreference, hostCandidate.getLocalPreference());
            }
        }
    }
}
