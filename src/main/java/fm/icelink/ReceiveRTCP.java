/*
 * Answers an onReceiveRTCP event by popping the oldest queued RTCP args and storing the bytes of
 * their packets as the context's ActionScript data. It returns the stream as JSON. An empty queue
 * makes the pop throw, and that error is logged with null returned.
 */
package fm.icelink;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import fm.Log;

class ReceiveRTCP
   implements FREFunction
{
   final AdobeLink adobeLink;

   ReceiveRTCP(AdobeLink adobeLink)
   {
      this.adobeLink = adobeLink;
   }

   public FREObject call(final FREContext context, FREObject[] freObjects)
   {
      try
      {
         LinkReceiveRTCPArgs args = this.adobeLink.popReceiveRTCPArgs();

         context.setActionScriptData(AdobeUtil.fromData(RTCPPacket.getBytesMultiple(args.getPackets())));

         return FREObject.newObject(args.getStream().toJson());
      }
      catch (Exception ex)
      {
         Log.error("Could not call Link.receiveRTCP.", ex);
      }

      return null;
   }
}
