/*
 * Returns the link's early candidates timeout to ActionScript as a number built by
 * FREObject.newObject, passed on unchanged in whatever unit the link uses. Any exception is logged
 * and null is returned instead.
 */
package fm.icelink;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import fm.Log;

class GetEarlyCandidatesTimeout
   implements FREFunction
{
   final AdobeLink adobeLink;

   GetEarlyCandidatesTimeout(AdobeLink adobeLink)
   {
      this.adobeLink = adobeLink;
   }

   public FREObject call(final FREContext context, FREObject[] freObjects)
   {
      try
      {
         return FREObject.newObject(this.adobeLink.link.getEarlyCandidatesTimeout());
      }
      catch (Exception ex)
      {
         Log.error("Could not call Link.getEarlyCandidatesTimeout.", ex);
      }

      return null;
   }
}
