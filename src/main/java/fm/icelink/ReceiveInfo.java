package fm.icelink;

/**
 * The slot of server events for data that a UDP relay receives from a peer; this server relays
 * over TCP only, so it raises no receive events and leaves the slot empty.
 */
public class ReceiveInfo
{
}
