package fm.websync;

/** The {@link MessageSerializer} under the name the codec gives it for arrays. */
final class MessageArraySerializer extends MessageSerializer {
}
