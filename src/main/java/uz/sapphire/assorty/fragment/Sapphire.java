/*
 * A SurfaceView that holds a white stroke paint and implements the surface lifecycle callbacks
 * with empty bodies.
 */
package uz.sapphire.assorty.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class Sapphire extends SurfaceView implements SurfaceHolder.Callback {
	
	private Context mContext;
	private Paint mPaint = new Paint();

	public Sapphire(Context context) {
		super(context, null);
	}
	
	public Sapphire(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}
	
	/**
	 * Only this constructor configures the paint, as a 2-pixel, round-capped, anti-aliased white
	 * stroke, and keeps the context; the other two pass straight to the superclass.
	 */
	public Sapphire(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint.setColor(Color.WHITE);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(2);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStyle(Paint.Style.STROKE);
		this.mContext = context;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}

}
