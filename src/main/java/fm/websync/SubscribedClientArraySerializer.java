package fm.websync;

/** The {@link SubscribedClientSerializer} under the name the codec gives it for arrays. */
final class SubscribedClientArraySerializer extends SubscribedClientSerializer {
}
