/*
 * Replaces the link's streams with those parsed by Stream.fromJsonMultiple from the JSON string at
 * argument 0. A parse failure throws before setStreams runs, so the streams stay as they were, and
 * the failure is logged.
 */
package fm.icelink;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import fm.Log;

class SetStreams
   implements FREFunction
{
   final AdobeLink adobeLink;

   SetStreams(AdobeLink adobeLink)
   {
      this.adobeLink = adobeLink;
   }

   public FREObject call(final FREContext context, FREObject[] freObjects)
   {
      try
      {
         this.adobeLink.link.setStreams(Stream.fromJsonMultiple(freObjects[0].getAsString()));
      }
      catch (Exception ex)
      {
         Log.error("Could not call Link.setStreams.", ex);
      }

      return null;
   }
}
