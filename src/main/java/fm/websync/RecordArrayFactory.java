package fm.websync;

/** The {@link RecordFactory} under the name the codec gives it for arrays. */
final class RecordArrayFactory extends RecordFactory {
}
