/*
 * Bridges an ActionScript call to Link.acceptInternal, taking JSON accept arguments and two event
 * codes. The result comes back later as a status event on the calling context: the complete code
 * with an empty level on success, or the failure code with the exception message on failure.
 */
package fm.icelink;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import fm.EmptyAction;
import fm.Log;
import fm.SingleAction;

class AcceptInternal
   implements FREFunction
{
   final AdobeLink adobeLink;

   AcceptInternal(AdobeLink adobeLink)
   {
      this.adobeLink = adobeLink;
   }

   public FREObject call(final FREContext context, FREObject[] freObjects)
   {
      try
      {
         // Argument order is fixed: index 0 is the JSON, 1 and 2 the event codes; a missing
         // argument throws and is only logged.
         AcceptArgs acceptArgs = AcceptArgs.fromJson(freObjects[0].getAsString());
         final String completeCode = freObjects[1].getAsString();
         final String failureCode = freObjects[2].getAsString();

         this.adobeLink.link.acceptInternal(acceptArgs, new EmptyAction()
         {
            public void invoke()
            {
               context.dispatchStatusEventAsync(completeCode, "");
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
         Log.error("Could not call Link.acceptInternal.", ex);
      }

      return null;
   }
}
