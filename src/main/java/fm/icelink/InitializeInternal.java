/*
 * Starts link initialization from ActionScript, with the event code at argument 0. When
 * Link.initializeInternal invokes its callback, the code is dispatched as a status event with an
 * empty level, and the Link passed to the callback is ignored. Null is returned as soon as
 * initializeInternal returns, and a failure to start is only logged.
 */
package fm.icelink;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import fm.Log;
import fm.SingleAction;

class InitializeInternal
   implements FREFunction
{
   final AdobeLink adobeLink;

   InitializeInternal(AdobeLink adobeLink)
   {
      this.adobeLink = adobeLink;
   }

   public FREObject call(final FREContext context, FREObject[] freObjects)
   {
      try
      {
         final String completeCode = freObjects[0].getAsString();

         this.adobeLink.link.initializeInternal(new SingleAction<Link>()
         {
            public void invoke(Link link)
            {
               context.dispatchStatusEventAsync(completeCode, "");
            }
         });
      }
      catch (Exception ex)
      {
         Log.error("Could not call Link.initializeInternal.", ex);
      }

      return null;
   }
}
