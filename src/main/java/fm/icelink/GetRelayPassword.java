/*
 * Returns the link's relay password to ActionScript, converted with AdobeUtil.fromString. If
 * reading or converting throws, the error is logged and null goes back instead.
 */
package fm.icelink;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import fm.Log;

class GetRelayPassword
   implements FREFunction
{
   final AdobeLink adobeLink;

   GetRelayPassword(AdobeLink adobeLink)
   {
      this.adobeLink = adobeLink;
   }

   public FREObject call(final FREContext context, FREObject[] freObjects)
   {
      try
      {
         return AdobeUtil.fromString(this.adobeLink.link.getRelayPassword());
      }
      catch (Exception ex)
      {
         Log.error("Could not call Link.getRelayPassword.", ex);
      }

      return null;
   }
}
