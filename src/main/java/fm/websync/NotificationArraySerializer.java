package fm.websync;

/** The {@link NotificationSerializer} under the name the codec gives it for arrays. */
final class NotificationArraySerializer extends NotificationSerializer {
}
