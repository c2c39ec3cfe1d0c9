/*
 * Sets the link's candidate mode from the integer at argument 0, mapped with
 * CandidateMode.getByAssignedValue, the inverse of what GetCandidateMode returns. A bad argument
 * or failed set is logged and null is returned.
 */
package fm.icelink;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import fm.Log;

class SetCandidateMode
   implements FREFunction
{
   final AdobeLink adobeLink;

   SetCandidateMode(AdobeLink adobeLink)
   {
      this.adobeLink = adobeLink;
   }

   public FREObject call(final FREContext context, FREObject[] freObjects)
   {
      try
      {
         this.adobeLink.link.setCandidateMode(CandidateMode.getByAssignedValue(freObjects[0].getAsInt()));
      }
      catch (Exception ex)
      {
         Log.error("Could not call Link.setCandidateMode.", ex);
      }

      return null;
   }
}
