/*
 * Returns to ActionScript, as a Boolean, whether the link suppresses private candidates, read from
 * the link on each call. An exception while reading or wrapping is logged and null is returned
 * instead.
 */
package fm.icelink;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import fm.Log;

class GetSuppressPrivateCandidates
   implements FREFunction
{
   final AdobeLink adobeLink;

   GetSuppressPrivateCandidates(AdobeLink adobeLink)
   {
      this.adobeLink = adobeLink;
   }

   public FREObject call(final FREContext context, FREObject[] freObjects)
   {
      try
      {
         return FREObject.newObject(this.adobeLink.link.getSuppressPrivateCandidates());
      }
      catch (Exception ex)
      {
         Log.error("Could not call Link.getSuppressPrivateCandidates.", ex);
      }

      return null;
   }
}
