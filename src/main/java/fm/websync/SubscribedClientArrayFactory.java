package fm.websync;

/** The {@link SubscribedClientFactory} under the name the codec gives it for arrays. */
final class SubscribedClientArrayFactory extends SubscribedClientFactory {
}
