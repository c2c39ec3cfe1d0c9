/*
 * Thin wrapper over one java.util.Random instance that gives integers, doubles, byte fills and
 * lowercase alphanumeric strings.
 */
package fm;

public class Randomizer {
	private java.util.Random random = new java.util.Random();

	public int next() {
		return (random.nextInt());
	}

	public int next(int maxValue) {
		return (random.nextInt(maxValue));
	}

	public int next(int minValue, int maxValue) {
		// The result lies in [minValue, maxValue); for example, (5, 8) draws 0..2 and adds 5,
		// giving 5..7.
		return (next(maxValue - minValue) + minValue);
	}

	public void nextBytes(byte[] buffer) {
		byte[] buffer2 = new byte[buffer.length];
		random.nextBytes(buffer2);
		for (int index = 0; index < buffer2.length; index++)
			buffer[index] = buffer2[index];
	}

	public double nextDouble() {
		return (random.nextDouble());
	}

	public String randomString(int length) {
		String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder sb = new StringBuilder();
		for (int index = 0; index < length; index++)
			sb.append(chars.charAt(next(chars.length())));
		return (sb.toString());
	}
}
