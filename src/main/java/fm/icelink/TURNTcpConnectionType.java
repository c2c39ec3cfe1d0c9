/*
 * Maps each TCP connection kind to a fixed integer and back. The lookup table is filled once from
 * every constant when the enum class initialises.
 */
package fm.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

enum TURNTcpConnectionType {
    Unknown(1),
    Control(2),
    ClientData(3);

    private final int value;
    TURNTcpConnectionType(int value) { this.value = value; }
    public int getAssignedValue() { return value; }

    private static final Map<Integer, TURNTcpConnectionType> lookup = new HashMap<Integer, TURNTcpConnectionType>();

    static {
        for (TURNTcpConnectionType s : EnumSet.allOf(TURNTcpConnectionType.class))
             lookup.put(s.getAssignedValue(), s);
    }

    /**
     * Returns null for any value other than 1, 2 or 3.
     */
    public static TURNTcpConnectionType getByAssignedValue(int assignedValue) {
         return lookup.get(assignedValue);
    }
}
