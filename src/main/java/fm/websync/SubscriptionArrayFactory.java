package fm.websync;

/** The {@link SubscriptionFactory} under the name the codec gives it for arrays. */
final class SubscriptionArrayFactory extends SubscriptionFactory {
}
