package fm;

/** The result of a send on a TCP socket that finished, either way. */
public class TcpSendCompleteArgs extends Dynamic {
}
