/*
 * Returns the link's relay realm to ActionScript, converted with AdobeUtil.fromString. If reading
 * or converting throws, the error is logged and null goes back instead.
 */
package fm.icelink;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import fm.Log;

class GetRelayRealm
   implements FREFunction
{
   final AdobeLink adobeLink;

   GetRelayRealm(AdobeLink adobeLink)
   {
      this.adobeLink = adobeLink;
   }

   public FREObject call(final FREContext context, FREObject[] freObjects)
   {
      try
      {
         return AdobeUtil.fromString(this.adobeLink.link.getRelayRealm());
      }
      catch (Exception ex)
      {
         Log.error("Could not call Link.getRelayRealm.", ex);
      }

      return null;
   }
}
