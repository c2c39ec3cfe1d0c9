package fm.websync;

/** The {@link MessageFactory} under the name the codec gives it for arrays. */
final class MessageArrayFactory extends MessageFactory {
}
