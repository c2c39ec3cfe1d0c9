/*
 * Starts an offer or answer from ActionScript. Argument 0 is the JSON create arguments, argument 1
 * the initiator flag, and arguments 2 and 3 the complete and failure event codes.
 * Link.createInternal is called on the calling thread. Its success callback sends the resulting
 * OfferAnswer as JSON with the complete code, and its failure callback sends the exception message
 * with the failure code.
 */
package fm.icelink;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import fm.Log;
import fm.SingleAction;

class CreateInternal
   implements FREFunction
{
   final AdobeLink adobeLink;

   CreateInternal(AdobeLink adobeLink)
   {
      this.adobeLink = adobeLink;
   }

   public FREObject call(final FREContext context, FREObject[] freObjects)
   {
      try
      {
         CreateArgs createArgs = CreateArgs.fromJson(freObjects[0].getAsString());
         boolean initiator = freObjects[1].getAsBool();
         final String completeCode = freObjects[2].getAsString();
         final String failureCode = freObjects[3].getAsString();

         this.adobeLink.link.createInternal(createArgs, initiator, new SingleAction<OfferAnswer>()
         {
            public void invoke(OfferAnswer offerAnswer)
            {
               context.dispatchStatusEventAsync(completeCode, offerAnswer.toJson());
            }
         }, new SingleAction<Exception>()
         {
            public void invoke(Exception ex)
            {
               context.dispatchStatusEventAsync(failureCode, ex.getMessage());
            }
         });
      }
      catch (Exception ex)
      {
         Log.error("Could not call Link.createInternal.", ex);
      }

      return null;
   }
}
