/*
 * Returns the link's candidate mode to ActionScript as its assigned integer value, the same number
 * SetCandidateMode maps back with CandidateMode.getByAssignedValue. On failure the error is logged
 * and null is returned.
 */
package fm.icelink;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import fm.Log;

class GetCandidateMode
   implements FREFunction
{
   final AdobeLink adobeLink;

   GetCandidateMode(AdobeLink adobeLink)
   {
      this.adobeLink = adobeLink;
   }

   public FREObject call(final FREContext context, FREObject[] freObjects)
   {
      try
      {
         return FREObject.newObject(this.adobeLink.link.getCandidateMode().getAssignedValue());
      }
      catch (Exception ex)
      {
         Log.error("Could not call Link.getCandidateMode.", ex);
      }

      return null;
   }
}
