/*
 * Sends one RTP packet from ActionScript without blocking the caller. The packet is parsed from
 * the bytes at argument 0, and the payload type and media index are read from arguments 1 and 2 on
 * the calling thread. Link.sendRTPInternal then runs on this wrapper's single background thread in
 * submission order. Send errors are logged there, and parse errors are logged here.
 */
package fm.icelink;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import fm.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class SendRTPInternal
   implements FREFunction
{
   final AdobeLink adobeLink;
   ExecutorService background;

   SendRTPInternal(AdobeLink adobeLink)
   {
      this.adobeLink = adobeLink;
      this.background = Executors.newSingleThreadExecutor();
   }

   public FREObject call(final FREContext context, FREObject[] freObjects)
   {
      try
      {
         // Parsed now rather than in the runnable because FREObject arguments are only valid
         // during this call.
         final RTPPacket packet = RTPPacket.parseBytes(AdobeUtil.toData(freObjects[0]));
         final int payloadType = freObjects[1].getAsInt();
         final int mediaIndex = freObjects[2].getAsInt();

         Runnable r = new Runnable()
         {
            @Override
            public void run()
            {
               try
               {
                  adobeLink.link.sendRTPInternal(packet, payloadType, mediaIndex);
               }
               catch (Exception ex)
               {
                  Log.error("Could not call Link.sendRTPInternal.", ex);
               }
            }
         };
         this.background.execute(r);
      }
      catch (Exception ex)
      {
         Log.error("Could not dispatch Link.sendRTPInternal.", ex);
      }

      return null;
   }
}
