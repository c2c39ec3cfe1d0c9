/*
 * Sets the link's relay realm from argument 0, converted with AdobeUtil.toString, the counterpart
 * of fromString in GetRelayRealm. Errors are logged, and the call returns null on both paths.
 */
package fm.icelink;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import fm.Log;

class SetRelayRealm
   implements FREFunction
{
   final AdobeLink adobeLink;

   SetRelayRealm(AdobeLink adobeLink)
   {
      this.adobeLink = adobeLink;
   }

   public FREObject call(final FREContext context, FREObject[] freObjects)
   {
      try
      {
         this.adobeLink.link.setRelayRealm(AdobeUtil.toString(freObjects[0]));
      }
      catch (Exception ex)
      {
         Log.error("Could not call Link.setRelayRealm.", ex);
      }

      return null;
   }
}
