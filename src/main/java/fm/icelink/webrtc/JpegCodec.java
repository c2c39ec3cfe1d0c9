/*
 * Encodes raw video frames to JPEG and decodes JPEG back to raw frames, using Android bitmap and
 * YUV APIs on Android and ImageIO with ImageUtility elsewhere. RTP packetizing and depacketizing
 * are handed to a JpegPadep created in the constructor. Any failure while encoding or decoding is
 * logged and yields null, not an exception.
 */
package fm.icelink.webrtc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import fm.Log;
import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

/**
 * Used to encode/decode images into/from JPEG.
 */
public class JpegCodec extends VideoCodec
{
	private JpegPadep padep = null;

	/**
	 * Used to encode/decode images.
	 */
	public JpegCodec()
	{
		padep = new JpegPadep();
	}

	/**
	 * De-packetize.
	 */
	public byte[] depacketize(RTPPacket packet)
	{
		return padep.depacketize(packet);
	}

	/**
	 * Always false.
	 */
	public boolean decoderNeedsKeyFrame()
	{
		// Each JPEG frame decodes on its own without reference to earlier frames.
		return false;
	}

	/**
	 * Decode a JPEG image frame into an uncompressed video buffer.
	 */
	public VideoBuffer decode(byte[] jpegFrame)
	{
		VideoBuffer buffer = null;

		try
		{
			if (Platform.isAndroid())
			{
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
				opt.inDither = false;
				// decodeByteArray returns null for data it cannot decode. The next line then
				// throws, and the catch block turns that into a null result.
				Bitmap bitmap = BitmapFactory.decodeByteArray(jpegFrame, 0, jpegFrame.length, opt);
				ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight() * 4);
				bitmap.copyPixelsToBuffer(byteBuffer);
				// Uses the VideoBuffer constructor without a format argument, so the plane carries
				// the raw ARGB_8888 pixel copy.
				buffer = new VideoBuffer(
					bitmap.getWidth(), bitmap.getHeight(), new VideoPlane(byteBuffer.array())
				);
			}
			else
			{
				InputStream inputStream = new ByteArrayInputStream(jpegFrame);
				// ImageIO.read returns null when no reader accepts the bytes.
				// bufferedImageToBuffer then fails, and the frame decodes to null.
				BufferedImage bufferedImage = ImageIO.read(inputStream);
				buffer = ImageUtility.bufferedImageToBuffer(bufferedImage);
			}
		}
		catch (Exception ex)
		{
			Log.error("Could not decode frame.", ex);
			buffer = null;
		}

		return buffer;
	}

	/**
	 * Destroy this object.
	 */
	public void destroy()
	{
	}

	/**
	 * Encode an uncompressed video buffer into a JPEG image frame.
	 */
	public byte[] encode(VideoBuffer buffer)
	{
		byte[] imageBytes = null;

		try
		{
			if (Platform.isAndroid())
			{
				byte[] planeBytes = buffer.getPlane().getData();
				// On Android the plane is assumed to hold NV21 data sized for the given width and
				// height.
				YuvImage yuvImage = new YuvImage(planeBytes, ImageFormat.NV21, buffer.getWidth(), buffer.getHeight(), null);
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				// Compresses the whole frame at quality 50 on the 0 to 100 scale.
				yuvImage.compressToJpeg(new Rect(0, 0, buffer.getWidth(), buffer.getHeight()), 50, outStream);
				imageBytes = outStream.toByteArray();
				outStream.close();
			}
			else
			{
				BufferedImage bufferedImage = ImageUtility.bufferToBufferedImage(buffer);
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				// Uses the default quality of the platform's JPEG writer, unlike the fixed 50 on
				// the Android path.
				ImageIO.write(bufferedImage, "jpg", outStream);
				outStream.flush();
				imageBytes = outStream.toByteArray();
				outStream.close();			
			}
		}
		catch (Exception ex)
		{
			Log.error("Could not encode frame.", ex);
			imageBytes = null;
		}

		return imageBytes;
	}

	/**
	 * JPEG.
	 */
	public String getName() { return "JPEG"; }

	/**
	 * Always does nothing.
	 */
	public void processRTCP(RTCPPacket[] packets)
	{
	}

	/**
	 * Packetize.
	 */
	public RTPPacket[] packetize(byte[] jpegFrame)
	{
		// Passes the codec clock rate as the pts argument to JpegPadep.packetize.
		return padep.packetize(jpegFrame, getClockRate());
	}

}
