package fm.websync;

import fm.Guid;

/**
 * Represents a set of default values used within the library.
 */
public class Defaults {
    /**
     * Static but not final; nothing in this class reassigns it, so every caller sees this same
     * instance.
     */
    private static Guid domainKey = new Guid("11111111-1111-1111-1111-111111111111");

    /** Gets the DomainKey that is used when none is specified by a client. */
    public static Guid getDomainKey() {
        return domainKey;
    }

    /**
     * Used whenever a client gives no domain name; nothing in this class reassigns it.
     */
    private static String domainName = "localhost";

    /** Gets the DomainName that is used when none is specified by a client. */
    public static String getDomainName() {
        return domainName;
    }
    
}
