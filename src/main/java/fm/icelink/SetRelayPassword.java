/*
 * Sets the link's relay password from argument 0, converted with AdobeUtil.toString, the
 * counterpart of fromString in GetRelayPassword. Errors are logged, and the call returns null on
 * both paths.
 */
package fm.icelink;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import fm.Log;

class SetRelayPassword
   implements FREFunction
{
   final AdobeLink adobeLink;

   SetRelayPassword(AdobeLink adobeLink)
   {
      this.adobeLink = adobeLink;
   }

   public FREObject call(final FREContext context, FREObject[] freObjects)
   {
      try
      {
         this.adobeLink.link.setRelayPassword(AdobeUtil.toString(freObjects[0]));
      }
      catch (Exception ex)
      {
         Log.error("Could not call Link.setRelayPassword.", ex);
      }

      return null;
   }
}
