package fm;

/** The result of a send on a TCP socket that went out. */
public class TcpSendSuccessArgs extends Dynamic {
}
