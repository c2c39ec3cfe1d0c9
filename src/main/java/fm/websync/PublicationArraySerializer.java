package fm.websync;

/** The {@link PublicationSerializer} under the name the codec gives it for arrays. */
final class PublicationArraySerializer extends PublicationSerializer {
}
