package fm.websync;

/** The {@link PublicationFactory} under the name the codec gives it for arrays. */
final class PublicationArrayFactory extends PublicationFactory {
}
