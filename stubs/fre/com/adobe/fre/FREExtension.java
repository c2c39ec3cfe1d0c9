package com.adobe.fre;

/**
 * Stand-in for the Adobe AIR runtime's native extension entry point (com.adobe.fre is not served by
 * any registry): the runtime creates it, calls {@link #initialize()}, then
 * {@link #createContext(String)} once for each ActionScript ExtensionContext.
 */
public interface FREExtension {
   FREContext createContext(String contextType);

   void initialize();

   void dispose();
}
