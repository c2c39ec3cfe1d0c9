package fm.websync;

/** The {@link RecordFieldSetter} under the name the codec gives it for arrays. */
final class RecordArrayElementSetter extends RecordFieldSetter {
}
