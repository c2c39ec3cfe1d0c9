/*
 * Closes the link from ActionScript without blocking the calling thread. The close arguments and
 * event code are parsed on the caller's thread, and Link.closeInternal then runs on a background
 * thread. When the close finishes, the callback dispatches the complete code with an empty level
 * if the exception is null, or with the exception's message otherwise.
 */
package fm.icelink;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import fm.Log;
import fm.SingleAction;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class CloseInternal
   implements FREFunction
{
   final AdobeLink adobeLink;
   ExecutorService background;

   CloseInternal(AdobeLink adobeLink)
   {
      this.adobeLink = adobeLink;
      // This wrapper has its own single-thread executor, so close requests run one at a time in
      // submission order.
      this.background = Executors.newSingleThreadExecutor();
   }

   public FREObject call(final FREContext context, FREObject[] freObjects)
   {
      try
      {
         // Parsing happens before queueing, so bad input is logged by the outer catch and nothing
         // is submitted.
         final CloseArgs closeArgs = CloseArgs.fromJson(freObjects[0].getAsString());
         final String completeCode = freObjects[1].getAsString();

         Runnable r = new Runnable()
         {
            @Override
            public void run()
            {
               try
               {
                  adobeLink.link.closeInternal(closeArgs, new SingleAction<Exception>()
                  {
                     public void invoke(Exception ex)
                     {
                        context.dispatchStatusEventAsync(completeCode, (ex == null) ? "" : ex.getMessage());
                     }
                  });
               }
               catch (Exception ex)
               {
                  Log.error("Could not call Link.closeInternal.", ex);
               }
            }
         };
         this.background.execute(r);
      }
      catch (Exception ex)
      {
         Log.error("Could not call Link.closeInternal.", ex);
      }

      return null;
   }
}
