/*
 * Answers an onReceiveRTP event by popping the oldest queued RTP args and storing the packet bytes
 * as the context's ActionScript data. It returns the stream JSON and the stream-format JSON joined
 * by a pipe, so S and F give S|F. An empty queue throws, which is logged, and null is returned.
 */
package fm.icelink;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import fm.Log;

class ReceiveRTP
   implements FREFunction
{
   final AdobeLink adobeLink;

   ReceiveRTP(AdobeLink adobeLink)
   {
      this.adobeLink = adobeLink;
   }

   public FREObject call(final FREContext context, FREObject[] freObjects)
   {
      try
      {
         LinkReceiveRTPArgs args = this.adobeLink.popReceiveRTPArgs();

         context.setActionScriptData(AdobeUtil.fromData(args.getPacket().getBytes()));

         return FREObject.newObject(args.getStream().toJson() + '|' + args.getStreamFormat().toJson());
      }
      catch (Exception ex)
      {
         Log.error("Could not call Link.receiveRTP.", ex);
      }

      return null;
   }
}
