/*
 * Passes the integer at argument 0 unchanged to the link as its early candidates timeout. If
 * reading the argument or setting the value throws, the error is logged, the setting stays as it
 * was, and null is returned.
 */
package fm.icelink;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import fm.Log;

class SetEarlyCandidatesTimeout
   implements FREFunction
{
   final AdobeLink adobeLink;

   SetEarlyCandidatesTimeout(AdobeLink adobeLink)
   {
      this.adobeLink = adobeLink;
   }

   public FREObject call(final FREContext context, FREObject[] freObjects)
   {
      try
      {
         this.adobeLink.link.setEarlyCandidatesTimeout(freObjects[0].getAsInt());
      }
      catch (Exception ex)
      {
         Log.error("Could not call Link.setEarlyCandidatesTimeout.", ex);
      }

      return null;
   }
}
