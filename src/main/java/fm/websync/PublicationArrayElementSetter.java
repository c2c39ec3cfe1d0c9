package fm.websync;

/** The {@link PublicationFieldSetter} under the name the codec gives it for arrays. */
final class PublicationArrayElementSetter extends PublicationFieldSetter {
}
