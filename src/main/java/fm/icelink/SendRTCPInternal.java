/*
 * Sends RTCP packets from ActionScript without blocking the caller. Argument 0 holds the packet
 * bytes, which are parsed into packets on the calling thread, and argument 1 is the media index.
 * The send runs on this wrapper's single background thread, so sends keep their submission order.
 * Parse errors and send errors are logged under different messages, and neither is reported to
 * ActionScript.
 */
package fm.icelink;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import fm.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class SendRTCPInternal
   implements FREFunction
{
   final AdobeLink adobeLink;
   ExecutorService background;

   SendRTCPInternal(AdobeLink adobeLink)
   {
      this.adobeLink = adobeLink;
      this.background = Executors.newSingleThreadExecutor();
   }

   public FREObject call(final FREContext context, FREObject[] freObjects)
   {
      try
      {
         final RTCPPacket[] packets = RTCPPacket.parseBytes(AdobeUtil.toData(freObjects[0]));
         final int mediaIndex = freObjects[1].getAsInt();

         Runnable r = new Runnable()
         {
            @Override
            public void run()
            {
               try
               {
                  adobeLink.link.sendRTCPInternal(packets, mediaIndex);
               }
               catch (Exception ex)
               {
                  Log.error("Could not call Link.sendRTCPInternal.", ex);
               }
            }
         };
         this.background.execute(r);
      }
      catch (Exception ex)
      {
         Log.error("Could not dispatch Link.sendRTCPInternal.", ex);
      }

      return null;
   }
}
