package fm;

/** Math helpers. */
public class MathAssistant {
	public static int max (int a, int b) {
		return Math.max (a, b);
	}

	public static long max (long a, long b) {
		return Math.max (a, b);
	}

	public static float max (float a, float b) {
		return Math.max (a, b);
	}

	public static double max (double a, double b) {
		return Math.max (a, b);
	}

	public static int min (int a, int b) {
		return Math.min (a, b);
	}

	public static long min (long a, long b) {
		return Math.min (a, b);
	}

	public static float min (float a, float b) {
		return Math.min (a, b);
	}

	public static double min (double a, double b) {
		return Math.min (a, b);
	}

	public static int abs (int value) {
		return Math.abs (value);
	}

	public static double floor (double value) {
		return Math.floor (value);
	}

	public static double ceil (double value) {
		return Math.ceil (value);
	}

	public static double pow (double x, double y) {
		return Math.pow (x, y);
	}
}
