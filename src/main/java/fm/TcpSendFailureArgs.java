package fm;

/** The result of a send on a TCP socket that failed. */
public class TcpSendFailureArgs extends Dynamic {
}
