package fm.websync;

/** The {@link NotificationFactory} under the name the codec gives it for arrays. */
final class NotificationArrayFactory extends NotificationFactory {
}
