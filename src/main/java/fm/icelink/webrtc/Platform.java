package fm.icelink.webrtc;

public class Platform
{
    private static boolean _isAndroid = false;

    static
    {
        // Determine if we are running on Android by checking if the desktop UI package exists.
        try
        {
            // Probing for a desktop-only AWT class; Android lacks java.awt, so
            // ClassNotFoundException marks Android.
            Class.forName("java.awt.image.BufferedImage");
            // Where AWT is there too (Robolectric), an Android main looper marks Android.
            _isAndroid = android.os.Looper.getMainLooper() != null;
        }
        catch (NoClassDefFoundError e)
        {
        }
        catch (ClassNotFoundException e)
        {
            _isAndroid = true;
        }
    }

    /**
     * Determines if we are running on Android by checking if the desktop UI package exists.
     */
    public static boolean isAndroid()
    {
        return _isAndroid;
    }

    /**
     * Gets the current set of system properties.
     * @returns The current set of system properties.
     */
    public static String getProperties()
    {
        StringBuilder builder = new StringBuilder();
        java.util.Properties properties = System.getProperties();
        java.util.List<String> propertyNames = new java.util.ArrayList<String>();
        for (String s : properties.stringPropertyNames())
        {
            propertyNames.add(s);
        }
        // Names are sorted so the output order is stable between runs.
        java.util.Collections.sort(propertyNames);
        for (String propertyName : propertyNames)
        {
            // %n gives the platform line separator, one line per property.
            builder.append(String.format("%s: %s%n", propertyName, properties.getProperty(propertyName)));
        }
        return builder.toString();
    }
}
