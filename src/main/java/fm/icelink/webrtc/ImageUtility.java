/*
 * Converts between AWT BufferedImage objects and VideoBuffer objects that hold three bytes per
 * pixel in one plane. Images of type TYPE_3BYTE_BGR are tagged BGR and any other type is tagged
 * RGB; the reverse direction chooses the band order from that tag.
 */
package fm.icelink.webrtc;

import java.awt.image.BufferedImage;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

/**
 * Image utilities.
 */
public class ImageUtility
{

	/**
	 * Converts a Java.Awt.Image.BufferedImage to a 
	 * VideoBuffer.
	 */
	public static VideoBuffer bufferedImageToBuffer(BufferedImage bufferedImage)
		throws Exception
	{
		int width = bufferedImage.getWidth();
		int height = bufferedImage.getHeight();

		// The cast assumes a byte-backed raster and throws ClassCastException otherwise, which
		// callers must handle since the method declares Exception.
		DataBufferByte dataBuffer = (DataBufferByte)bufferedImage.getData().getDataBuffer();

		byte[] data = dataBuffer.getData();
		int index = dataBuffer.getOffset();
		int length = dataBuffer.getSize();

		VideoPlane plane = new VideoPlane(data, index, length);

		VideoFormat format = (bufferedImage.getType() == BufferedImage.TYPE_3BYTE_BGR)
			? VideoFormat.BGR
			: VideoFormat.RGB;

		return new VideoBuffer(width, height, plane, format);
	}

	/**
	 * Converts a VideoBuffer to a 
	 * Java.Awt.Image.BufferedImage.
	 */
	public static BufferedImage bufferToBufferedImage(VideoBuffer buffer)
	{
		int width = buffer.getWidth();
		int height = buffer.getHeight();

		VideoPlane plane = buffer.getPlane();
		byte[] data = plane.getData();
		int index = plane.getIndex();
		int length = plane.getLength();
		int stride = plane.getStride();
		// A stride of zero means rows are tightly packed, for example 640 pixels wide gives 640 *
		// 3 = 1920 bytes per row.
		if (stride == 0)
		{
			stride = width * 3;
		}
		// Band offsets map the stored byte order onto R, G, B. BGR data reads red at byte 2 and
		// blue at byte 0.
		int[] bandOffsets = (buffer.getFormat() == VideoFormat.RGB)
			? new int[] {0, 1, 2}
			: new int[] {2, 1, 0};

		SampleModel sampleModel = new ComponentSampleModel(DataBuffer.TYPE_BYTE, width, height, 3, stride, bandOffsets);
		// DataBufferByte takes the size before the offset, so the plane's index becomes the start
		// offset into the array.
		DataBuffer dataBuffer = new DataBufferByte(data, length, index);
		WritableRaster raster = Raster.createWritableRaster(sampleModel, dataBuffer, null);

		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
		image.setData(raster);

		return image;
	}

}
