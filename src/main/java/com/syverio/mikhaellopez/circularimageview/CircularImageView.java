/*
 * Draws the image as a filled circle instead of the usual rectangle. onDraw turns the current
 * drawable into a bitmap with toBitmap, scales it to cover the whole view and centres it. It then
 * paints a circle with the diameter of the view's smaller side through a bitmap shader. The paint
 * and matrix are reused across draws, while the shader is rebuilt on each draw, so a changed
 * drawable shows on the next draw.
 */
package com.syverio.mikhaellopez.circularimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image center-cropped into a circle. The view's color filter (e.g.
 * a press highlight) applies to the circle.
 */
public class CircularImageView extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();

	public CircularImageView(Context context) {
		super(context);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = toBitmap(getDrawable());
		int width = getWidth();
		int height = getHeight();
		if (bitmap == null || width == 0 || height == 0)
			return;

		// Cover scaling: the larger of the two ratios fills both sides. A 100×50 bitmap in a
		// 200×200 view gives max(2, 4) = 4, so it becomes 400×200. The translate below then shifts
		// it by (200−400)/2 = −100 on x and by 0 on y.
		float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		paint.setShader(shader);
		paint.setColorFilter(getColorFilter());
		// The radius is half the smaller side, so a non-square view shows a circle centred in it
		// and leaves its corners empty.
		canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
	}

	/**
	 * The drawable as a bitmap; null for none or one without a size (e.g. a plain colour).
	 */
	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();
		// Non-bitmap drawables are rendered once at their intrinsic size. A size of zero or less
		// would make createBitmap throw, so such drawables give null and onDraw draws nothing.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
			return null;
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
