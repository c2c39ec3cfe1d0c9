package fm.websync;

/** The {@link NotificationFieldSetter} under the name the codec gives it for arrays. */
final class NotificationArrayElementSetter extends NotificationFieldSetter {
}
