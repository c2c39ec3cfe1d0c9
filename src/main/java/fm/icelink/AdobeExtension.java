package fm.icelink;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

import fm.Log;

/**
 * Provides an entry point for the Adobe bindings.
 */
public class AdobeExtension implements FREExtension {

    /**
     * Creates a context.
     *
     * @param contextType Type string.
     * @return The context, or null if the type is unknown or creation fails.
     */
    public FREContext createContext(String contextType) {
        FREContext context = null;

        // Only the "AdobeLink" type is recognised; any other type returns null. A null contextType
        // throws here.
        if (contextType.equals("AdobeLink")) {
            try {
                context = new AdobeLink();
            }
            catch (Exception ex) {
                // A creation failure is logged and reported to the runtime as a null context.
                Log.error("Could not create Adobe link.", ex);
            }
        }

        return context;
    }

    /**
     * Initializer.
     */
    public void initialize() {}

    /**
     * Disposer.
     */
    public void dispose() {}

}
