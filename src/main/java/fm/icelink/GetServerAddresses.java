/*
 * Returns the link's server addresses to ActionScript, converted with AdobeUtil.fromStrings, the
 * counterpart of the toStrings call in SetServerAddresses. Failures are logged and yield null.
 */
package fm.icelink;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import fm.Log;

class GetServerAddresses
   implements FREFunction
{
   final AdobeLink adobeLink;

   GetServerAddresses(AdobeLink adobeLink)
   {
      this.adobeLink = adobeLink;
   }

   public FREObject call(final FREContext context, FREObject[] freObjects)
   {
      try
      {
         return AdobeUtil.fromStrings(this.adobeLink.link.getServerAddresses());
      }
      catch (Exception ex)
      {
         Log.error("Could not call Link.getServerAddresses.", ex);
      }

      return null;
   }
}
