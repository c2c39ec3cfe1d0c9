package fm.websync;

/** The {@link SubscribedClientFieldSetter} under the name the codec gives it for arrays. */
final class SubscribedClientArrayElementSetter extends SubscribedClientFieldSetter {
}
