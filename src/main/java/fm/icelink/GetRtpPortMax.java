/*
 * Returns the link's RTP port maximum to ActionScript as a number built by FREObject.newObject;
 * SetRtpPortMax writes the same property. Any exception is logged and null is returned.
 */
package fm.icelink;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import fm.Log;

class GetRtpPortMax
   implements FREFunction
{
   final AdobeLink adobeLink;

   GetRtpPortMax(AdobeLink adobeLink)
   {
      this.adobeLink = adobeLink;
   }

   public FREObject call(final FREContext context, FREObject[] freObjects)
   {
      try
      {
         return FREObject.newObject(this.adobeLink.link.getRtpPortMax());
      }
      catch (Exception ex)
      {
         Log.error("Could not call Link.getRtpPortMax.", ex);
      }

      return null;
   }
}
