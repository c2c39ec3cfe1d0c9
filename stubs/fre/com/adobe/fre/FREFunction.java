package com.adobe.fre;

/**
 * Stand-in for the Adobe AIR runtime's native function (com.adobe.fre is not served by any
 * registry): ActionScript's {@code call(name, ...)} runs the context's function of that name.
 */
public interface FREFunction {
   FREObject call(FREContext context, FREObject[] args);
}
