/*
 * Base type for DCEP messages on a WebRTC data channel. parseBytes copies the bytes from the given
 * offset onward, then picks the subclass parser by the leading type byte.
 */
package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.Log;

abstract class WebRTCDCEPMessage {
    protected WebRTCDCEPMessage(){ }

    byte __messageType;
    public byte getMessageType() {
        return __messageType;
    }

    public abstract byte[] getBytes();

    public static WebRTCDCEPMessage parseBytes(byte[] bytes, int offset){
        WebRTCDCEPMessage message = null;

        byte[] messageBytes;

        try {

            // A negative offset or one past the array end throws here, which is logged and returns
            // null.
            messageBytes = new byte[ArrayExtensions.getLength(bytes) - offset];
            for (int i = 0; i < ArrayExtensions.getLength(messageBytes); i++) {
                messageBytes[i] = bytes[offset + i];
            }
        } catch (Exception e){
            Log.error("WebRTC: could not read DCEP message");
            return message;
        }

        // Type byte 0x03 selects the open parser and 0x02 the ack parser; any other value returns
        // null.
        if(messageBytes[0] == (byte)0x03) {
            message = WebRTCDCEPDataChannelOpen.parseBytes(messageBytes);
        } else if(messageBytes[0] == (byte)0x02) {
            message = WebRTCDCEPDataChannelAck.parseBytes(messageBytes);
        }
        return message;
    }
}
