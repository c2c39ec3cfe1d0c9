/*
 * Numbers the SCTP association states from 1 (closed) to 8 (shutdown ack sent) and decides which
 * of those states allow DATA chunks to be sent.
 */
package fm.icelink;

class SCTPStates {
    public static int _closed = 1;

    public static int _cookie_wait = 2;

    public static int _cookie_echoed = 3;

    public static int _established = 4;

    public static int _shutdown_pending = 5;

    public static int _shutdown_sent = 6;

    public static int _shutdown_received = 7;

    public static int _shutdown_ack_sent = 8;

    // established, shutdown pending, shutdown received or cookie echoed
    public static boolean canSendDataChunksInState(int state) {
        // Compares against literal numbers, so renumbering the fields above means updating this
        // check; states 1, 2, 6 and 8 return false.
        boolean canSendDataChunksInState = state == 4 || state == 5 || state == 7 || state == 3;
        return canSendDataChunksInState;
    }
}
