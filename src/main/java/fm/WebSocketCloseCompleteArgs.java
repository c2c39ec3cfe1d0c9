package fm;

/** The result of a WebSocket close that finished. */
public class WebSocketCloseCompleteArgs extends Dynamic {
}
