package com.zalvino.talkzilla.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * Textview to be used as a progress graphic to note loading
 * 
 */
public class TextProgressView extends View {

	private static final String TEXTONPATH = "RAWRRRRRRRRRRRRR...";

	private Paint mPaint;
	private Paint mPathPaint;

	private Path mPath;

	/**
	 * make the animation path
	 * @param p
	 */
	private static void makePath(Path p) {
		p.moveTo(10, 0);
		// The curve runs from (10,0) to (300,0). Its control points sit 50 above and 50 below the
		// line, giving an S-shaped wave 290 wide.
		p.cubicTo(100, -50, 200, 50, 300, 0);
	}

	/**
	 * set defaults are and path as variables
	 * @param context
	 */
	private void init(Context context) {
		setFocusable(true);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(30);
		mPaint.setTypeface(Typeface.SERIF);
		mPath = new Path();
		makePath(mPath);
		mPathPaint = new Paint();
		mPathPaint.setAntiAlias(true);
		mPathPaint.setColor(0xFFFFFFFF);
		mPathPaint.setStyle(Paint.Style.STROKE);
	}


	public TextProgressView(Context context) {
		super(context);
		init(context);
	}

	public TextProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TextProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * draw the text along the path
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Paint p = mPaint;

		// Moving the origin to (100,100) keeps the negative y values of the path on screen.
		canvas.translate(100, 100);
		// These settings replace the size 30 serif text set in init on every draw, so the init
		// text settings never reach the screen.
		p.setTextAlign(Paint.Align.LEFT);
		p.setTypeface(Typeface.DEFAULT_BOLD);
		p.setTextSize(90);
		p.setColor(0xFFFFFFFF);
		canvas.drawTextOnPath(TEXTONPATH, mPath, 0, 0, p);
	}
}
