/*
 * Returns the link's streams to ActionScript as one JSON string from Stream.toJsonMultiple, the
 * format SetStreams parses with Stream.fromJsonMultiple. Any failure is logged and null is
 * returned.
 */
package fm.icelink;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import fm.Log;

class GetStreams
   implements FREFunction
{
   final AdobeLink adobeLink;

   GetStreams(AdobeLink adobeLink)
   {
      this.adobeLink = adobeLink;
   }

   public FREObject call(final FREContext context, FREObject[] freObjects)
   {
      try
      {
         return FREObject.newObject(Stream.toJsonMultiple(this.adobeLink.link.getStreams()));
      }
      catch (Exception ex)
      {
         Log.error("Could not call Link.getStreams.", ex);
      }

      return null;
   }
}
