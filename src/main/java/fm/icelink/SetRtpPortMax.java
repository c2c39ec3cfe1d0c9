/*
 * Sets the link's RTP port maximum from argument 0, read with getAsInt. A non-numeric argument
 * throws before the setter runs, so the value stays unchanged and the error is logged.
 */
package fm.icelink;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import fm.Log;

class SetRtpPortMax
   implements FREFunction
{
   final AdobeLink adobeLink;

   SetRtpPortMax(AdobeLink adobeLink)
   {
      this.adobeLink = adobeLink;
   }

   public FREObject call(final FREContext context, FREObject[] freObjects)
   {
      try
      {
         this.adobeLink.link.setRtpPortMax(freObjects[0].getAsInt());
      }
      catch (Exception ex)
      {
         Log.error("Could not call Link.setRtpPortMax.", ex);
      }

      return null;
   }
}
