package fm.websync;

/** The {@link SubscriptionFieldSetter} under the name the codec gives it for arrays. */
final class SubscriptionArrayElementSetter extends SubscriptionFieldSetter {
}
