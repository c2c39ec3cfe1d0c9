/*
 * Converts a VideoBuffer into an ARGB_8888 Bitmap by working out one opaque int colour per pixel.
 * Packed RGB-style formats take their byte layout from the format's name. YUV formats find their
 * chroma data in separate planes or right after the luma, then convert with the BT.601
 * coefficients.
 */
package fm.icelink.webrtc;

import android.graphics.Bitmap;

/** Converts video buffers to Android bitmaps. */
public class AndroidImageUtility {
	/**
	 * Converts a video buffer to an ARGB_8888 bitmap. YUV buffers (full-range BT.601) hold their
	 * planes apart or one after another in the first plane; the other formats hold 3 or 4 bytes a
	 * pixel, and Custom is read as RGBA, the byte order that JpegCodec decodes to on Android.
	 */
	public static Bitmap bufferToBitmap (VideoBuffer buffer) {
		int width = buffer.getWidth ();
		int height = buffer.getHeight ();
		VideoFormat format = buffer.getFormat ();
		VideoPlane[] planes = buffer.getPlanes ();
		VideoPlane plane = planes[0];
		byte[] data = plane.getData ();
		int[] colors = new int[width * height];
		// The name is read as a byte layout. For example, "BGRA" gives 4 bytes a pixel with R at
		// 2, G at 1 and B at 0. Any name without an R takes the YUV path.
		String order = format == VideoFormat.Custom ? "RGBA" : format.name ();
		if (order.indexOf ('R') >= 0) {
			int bytes = order.length ();
			// A stride of 0 means tightly packed rows.
			int stride = plane.getStride () > 0 ? plane.getStride () : width * bytes;
			int r = order.indexOf ('R'), g = order.indexOf ('G'), b = order.indexOf ('B');
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int p = plane.getIndex () + y * stride + x * bytes;
					colors[y * width + x] = color (data[p + r] & 0xFF, data[p + g] & 0xFF, data[p + b] & 0xFF);
				}
			}
		} else {
			boolean semiPlanar = format == VideoFormat.NV12 || format == VideoFormat.NV21;
			boolean uFirst = format == VideoFormat.NV12 || format == VideoFormat.I420;
			int step = semiPlanar ? 2 : 1;
			int stride = plane.getStride () > 0 ? plane.getStride () : width;
			// With one plane, the chroma follows the luma. At 640x480 with stride 640 it starts
			// 307200 bytes in, with stride 320 for I420 or 640 for NV formats.
			VideoPlane first = planes.length > 1 ? planes[1] : new VideoPlane (data, stride / 2 * step, plane.getIndex () + stride * height, 0);
			// For I420/YV12 the second chroma plane starts one quarter-size plane later, which is
			// 320*240 = 76800 bytes at 640x480.
			VideoPlane second = semiPlanar ? first : planes.length > 2 ? planes[2] : new VideoPlane (data, stride / 2, first.getIndex () + stride / 2 * height / 2, 0);
			VideoPlane u = uFirst ? first : second;
			VideoPlane v = uFirst ? second : first;
			// NV12 interleaves UVUV, so V sits at offset 1; NV21 interleaves VUVU, so U does.
			int uOffset = semiPlanar && !uFirst ? 1 : 0;
			int vOffset = semiPlanar && uFirst ? 1 : 0;
			int uStride = u.getStride () > 0 ? u.getStride () : width / 2 * step;
			int vStride = v.getStride () > 0 ? v.getStride () : width / 2 * step;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int luma = data[plane.getIndex () + y * stride + x] & 0xFF;
					// Each chroma sample covers a 2x2 block of pixels, hence y / 2 and x / 2.
					int cb = (u.getData ()[u.getIndex () + y / 2 * uStride + x / 2 * step + uOffset] & 0xFF) - 128;
					int cr = (v.getData ()[v.getIndex () + y / 2 * vStride + x / 2 * step + vOffset] & 0xFF) - 128;
					// Results can fall outside 0..255 and are clamped in color.
					colors[y * width + x] = color ((int) (luma + 1.402 * cr), (int) (luma - 0.344 * cb - 0.714 * cr), (int) (luma + 1.772 * cb));
				}
			}
		}
		return Bitmap.createBitmap (colors, width, height, Bitmap.Config.ARGB_8888);
	}

	private static int color (int red, int green, int blue) {
		return 0xFF000000 | clamp (red) << 16 | clamp (green) << 8 | clamp (blue);
	}

	private static int clamp (int value) {
		return Math.max (0, Math.min (255, value));
	}
}
