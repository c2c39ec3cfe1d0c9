/*
 * Parses a candidate from the JSON string at argument 0 and hands it to the link. A parse or call
 * failure is logged, and ActionScript receives null in every case.
 */
package fm.icelink;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import fm.Log;

class AddRemoteCandidateInternal
   implements FREFunction
{
   final AdobeLink adobeLink;

   AddRemoteCandidateInternal(AdobeLink adobeLink)
   {
      this.adobeLink = adobeLink;
   }

   public FREObject call(final FREContext context, FREObject[] freObjects)
   {
      try
      {
         Candidate remoteCandidate = Candidate.fromJson(freObjects[0].getAsString());

         this.adobeLink.link.addRemoteCandidateInternal(remoteCandidate);
      }
      catch (Exception ex)
      {
         Log.error("Could not call Link.addRemoteCandidateInternal.", ex);
      }

      return null;
   }
}
