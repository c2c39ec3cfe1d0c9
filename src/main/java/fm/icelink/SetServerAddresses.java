/*
 * Sets the link's server addresses from an ActionScript array at argument 0, cast to FREArray and
 * converted with AdobeUtil.toStrings. A non-array argument fails the cast, and that or any other
 * error is logged with null returned.
 */
package fm.icelink;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import fm.Log;

class SetServerAddresses
   implements FREFunction
{
   final AdobeLink adobeLink;

   SetServerAddresses(AdobeLink adobeLink)
   {
      this.adobeLink = adobeLink;
   }

   public FREObject call(final FREContext context, FREObject[] freObjects)
   {
      try
      {
         this.adobeLink.link.setServerAddresses(AdobeUtil.toStrings((FREArray)freObjects[0]));
      }
      catch (Exception ex)
      {
         Log.error("Could not call Link.setServerAddresses.", ex);
      }

      return null;
   }
}
