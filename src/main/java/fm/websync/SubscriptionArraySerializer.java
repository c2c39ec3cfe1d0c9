package fm.websync;

/** The {@link SubscriptionSerializer} under the name the codec gives it for arrays. */
final class SubscriptionArraySerializer extends SubscriptionSerializer {
}
