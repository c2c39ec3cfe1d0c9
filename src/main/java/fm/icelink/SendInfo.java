package fm.icelink;

/**
 * The slot of server events for data that a client sends through a UDP relay; this server relays
 * over TCP only, so it raises no send events and leaves the slot empty.
 */
public class SendInfo
{
}
