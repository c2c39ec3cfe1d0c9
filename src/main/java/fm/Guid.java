package fm;

import java.util.UUID;

/** A 128-bit globally unique identifier, written as 32 hex digits in 8-4-4-4-12 groups. */
public class Guid {
	/** The all-zero identifier. */
	public static Guid empty = new Guid (new UUID (0, 0));

	private final UUID uuid;

	private Guid (UUID uuid) {
		this.uuid = uuid;
	}

	/** Parses the 8-4-4-4-12 form, with or without braces; throws IllegalArgumentException when the text is not one. */
	public Guid (String value) {
		this (parse (value));
	}

	private static UUID parse (String value) {
		String s = value.trim ();
		if (s.startsWith ("{") && s.endsWith ("}")) {
			s = s.substring (1, s.length () - 1);
		}
		if (!s.matches ("[0-9A-Fa-f]{8}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{12}")) {
			throw new IllegalArgumentException ("Invalid GUID: " + value);
		}
		return UUID.fromString (s);
	}

	public static Guid newGuid () {
		return new Guid (UUID.randomUUID ());
	}

	@Override
	public boolean equals (Object obj) {
		return (obj instanceof Guid) && ((Guid) obj).uuid.equals (uuid);
	}

	@Override
	public int hashCode () {
		return uuid.hashCode ();
	}

	@Override
	public String toString () {
		return uuid.toString ();
	}
}
