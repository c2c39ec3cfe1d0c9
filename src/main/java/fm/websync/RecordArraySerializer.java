package fm.websync;

/** The {@link RecordSerializer} under the name the codec gives it for arrays. */
final class RecordArraySerializer extends RecordSerializer {
}
