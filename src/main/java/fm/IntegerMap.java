package fm;

import java.util.HashMap;

/** A map from strings to ints. */
public class IntegerMap extends HashMap<String, Integer> {
}
