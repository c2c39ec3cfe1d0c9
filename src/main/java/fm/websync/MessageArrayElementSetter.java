package fm.websync;

/** The {@link MessageFieldSetter} under the name the codec gives it for arrays. */
final class MessageArrayElementSetter extends MessageFieldSetter {
}
