package com.landavo.aihuasheng.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.landavo.aihuasheng.R;

/**
 * An ImageView drawn inside a rounded rectangle (or an oval), with an optional border. Reads
 * corner_radius, border_width, border_color and oval from R.styleable.RoundedImageView.
 */
public class RoundedImageView extends ImageView {

	private float mCornerRadius;
	private float mBorderWidth;
	private boolean mOval;
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mClip = new Path();
	private final RectF mRect = new RectF();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each attribute is optional: radius and border width default to 0, the border to black,
		// oval to false.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
		mCornerRadius = a.getDimension(R.styleable.RoundedImageView_corner_radius, 0);
		mBorderWidth = a.getDimension(R.styleable.RoundedImageView_border_width, 0);
		mOval = a.getBoolean(R.styleable.RoundedImageView_oval, false);
		mBorderPaint.setColor(a.getColor(R.styleable.RoundedImageView_border_color, Color.BLACK));
		// The array may not be used after recycle, so every read comes first.
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The clip is rebuilt on each draw from the current size.
		mRect.set(0, 0, getWidth(), getHeight());
		mClip.reset();
		if (mOval) {
			mClip.addOval(mRect, Path.Direction.CW);
		} else {
			mClip.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
		}
		// The border is drawn after the restore so the clip does not cut its stroke.
		int save = canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		if (mBorderWidth > 0) {
			// The stroke is centred on its path, so the path is inset by half the width
			float half = mBorderWidth / 2;
			// Example: a 4 px border on a 100 px view is stroked along 2 to 98, so its outer edge
			// meets the view's edge; mRect is set again on the next draw.
			mRect.inset(half, half);
			if (mOval) {
				canvas.drawOval(mRect, mBorderPaint);
			} else {
				canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mBorderPaint);
			}
		}
	}
}
