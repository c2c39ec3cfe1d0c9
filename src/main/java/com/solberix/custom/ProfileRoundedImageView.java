/*
 * Draws an ImageView's picture clipped to a circle, with an optional ring border. Whenever the
 * bitmap, border width or size changes, setup rebuilds a BitmapShader and recomputes both radii.
 * updateShaderMatrix then scales and centers the bitmap, as CENTER_CROP does, inside the area
 * within the border. onDraw paints a filled circle with the shader and a stroked circle for the
 * border. Setup calls made before the constructor finishes are deferred through pendingSetup.
 */
package com.solberix.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solberix.activities.R;

@SuppressWarnings("deprecation")
public class ProfileRoundedImageView extends ImageView {

	/**
	 * This is the only scale type allowed; setScaleType rejects any other.
	 */
	private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;
	private static final int FLAG_ENABLED = 1;
	private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

	private final RectF imageBounds = new RectF();
	private final RectF viewBounds = new RectF();
	private final Matrix shaderMatrix = new Matrix();
	private final Paint bitmapPaint = new Paint();
	private final Paint borderPaint = new Paint();
	private Bitmap bitmap;
	private BitmapShader shader;
	private int defaultBorderWidth = 5;
	private int defaultBorderColor = Color.GRAY;
	private int borderColor = defaultBorderColor;
	private int borderWidth = defaultBorderWidth;
	private boolean pendingSetup;
	private boolean setupDone;
	private float imageRadius;
	private int bitmapHeight;
	private int bitmapWidth;
	private float borderRadius;

	public ProfileRoundedImageView(Context context) {
		this(context, null);
	}

	public ProfileRoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProfileRoundedImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		super.setScaleType(SCALE_TYPE);
		// Indices 0 and 1 are positions in the RoundedImageView styleable array: the border width
		// in pixels and the border color, which default to 5 and gray.
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RoundedImageView, defStyle, 0);
		borderWidth = typedArray.getDimensionPixelSize(0, defaultBorderWidth);
		borderColor = typedArray.getColor(1, defaultBorderColor);
		typedArray.recycle();
		// Setup requests made from the superclass constructor run here, after field initializers
		// such as the paints have run.
		setupDone = true;
		if (pendingSetup) {
			setup();
			pendingSetup = false;
		}
	}

	@Override
	public ScaleType getScaleType() {
		return SCALE_TYPE;
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// Passing CENTER_CROP is accepted and does nothing, because the constructor already set it
		// through super.
		if (scaleType != SCALE_TYPE) {
			throw new IllegalArgumentException(String.format(
					"ScaleType %s not supported.", scaleType));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getDrawable() != null) {
			// The filled circle uses the shader, so the bitmap shows only inside imageRadius.
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius,
					bitmapPaint);
			if (borderWidth != 0) {
				canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius,
						borderPaint);
			}

		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setup();
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		if (borderColor == this.borderColor)
			return;
		this.borderColor = borderColor;
		// Changing only the color leaves the geometry as it is, so updating the paint and
		// redrawing is enough.
		borderPaint.setColor(this.borderColor);
		invalidate();
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(int borderWidth) {
		if (borderWidth == this.borderWidth)
			return;
		this.borderWidth = borderWidth;
		// The width changes both radii and the bitmap offset, so unlike setBorderColor this reruns
		// setup.
		setup();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		bitmap = bm;
		setup();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		bitmap = drawableToBitmap(drawable);
		setup();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		bitmap = drawableToBitmap(getDrawable());
		setup();
	}

	private Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		} else if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}

		try {
			Bitmap bitmap;

			if (drawable instanceof ColorDrawable) {
				// A color has no intrinsic size, so one pixel is enough; the CLAMP shader spreads
				// that pixel over the whole circle.
				bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
			} else {
				bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight(), BITMAP_CONFIG);
			}

			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return bitmap;
		} catch (OutOfMemoryError e) {
			// Returning null on out-of-memory makes setup return early without building a shader.
			return null;
		}
	}

	private void setup() {
		// Before the constructor completes, the paints and default values are not yet initialized,
		// so the work is only flagged.
		if (!setupDone) {
			pendingSetup = true;
			return;
		}

		if (bitmap == null) {
			return;
		}

		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setShader(shader);

		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderWidth);

		bitmapHeight = bitmap.getHeight();
		bitmapWidth = bitmap.getWidth();

		viewBounds.set(0, 0, getWidth(), getHeight());
		// A stroke is centered on its path, so subtracting the width keeps the ring inside the
		// view; a 100 by 100 view with width 5 gives a radius of 47.5.
		borderRadius = Math.min(
				(viewBounds.height() - borderWidth) / 2,
				(viewBounds.width() - borderWidth) / 2);

		// The image area is inset by the border on every side; in that example it is 90 by 90,
		// with radius 45.
		imageBounds.set(borderWidth, borderWidth, viewBounds.width()
				- borderWidth, viewBounds.height() - borderWidth);
		imageRadius = Math.min(imageBounds.height() / 2, imageBounds.width() / 2);

		updateShaderMatrix();
		invalidate();
	}

	private void updateShaderMatrix() {
		float scale;
		float dx = 0;
		float dy = 0;

		shaderMatrix.set(null);

		// Cross-multiplying compares aspect ratios without division. A relatively wider bitmap is
		// scaled to fit the height and cropped at left and right; otherwise it fits the width and
		// is cropped at top and bottom.
		if (bitmapWidth * imageBounds.height() > imageBounds.width()
				* bitmapHeight) {
			scale = imageBounds.height() / (float) bitmapHeight;
			dx = (imageBounds.width() - bitmapWidth * scale) * 0.5f;
		} else {
			scale = imageBounds.width() / (float) bitmapWidth;
			dy = (imageBounds.height() - bitmapHeight * scale) * 0.5f;
		}

		shaderMatrix.setScale(scale, scale);
		// For example, a 200 by 100 bitmap in the 90 by 90 area scales by 0.9 to 180 wide, so dx
		// is -45. The int cast truncates -44.5 to -44, and adding the border gives a shift of -39
		// across and 5 down.
		shaderMatrix.postTranslate(
				(int) (dx + 0.5f) + borderWidth,
				(int) (dy + 0.5f) + borderWidth);

		shader.setLocalMatrix(shaderMatrix);
	}
}
