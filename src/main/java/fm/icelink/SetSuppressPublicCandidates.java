/*
 * Sets whether the link suppresses public candidates from the Boolean at argument 0. A non-Boolean
 * argument throws before the setter runs, so the setting is unchanged, and the error is logged
 * with null returned.
 */
package fm.icelink;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import fm.Log;

class SetSuppressPublicCandidates
   implements FREFunction
{
   final AdobeLink adobeLink;

   SetSuppressPublicCandidates(AdobeLink adobeLink)
   {
      this.adobeLink = adobeLink;
   }

   public FREObject call(final FREContext context, FREObject[] freObjects)
   {
      try
      {
         this.adobeLink.link.setSuppressPublicCandidates(freObjects[0].getAsBool());
      }
      catch (Exception ex)
      {
         Log.error("Could not call Link.setSuppressPublicCandidates.", ex);
      }

      return null;
   }
}
