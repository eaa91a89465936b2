/*
 * Lets the user draw red strokes over a photo and captures the result. setOriginalBitmap prepares
 * a portrait working copy. Each touch event stores a point and invalidates the view, and onDraw
 * then calls HandWriting, which paints one segment from the previous point to the current one onto
 * the working bitmap before scaling it to fill the view. Handler messages connect the steps:
 * message 1 moves the segment's start point, and message 2 from the hosting activity copies the
 * drawing into saveImage and posts message 3 to HandWritingActivity.hh. handler1 is created in
 * onDraw, so it exists only after the first draw.
 */
package yys.dlpp.pic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class HandWrite extends View {
	@SuppressLint("HandlerLeak")
	Handler handler;
	Handler handler1;
	private Paint paint = null;
	private Bitmap originalBitmap = null;
	private Bitmap new1Bitmap = null;
	private Bitmap new2Bitmap = null;
	private float clickX = 0 , clickY = 0;
	private float startX = 0, startY = 0;
	/**
	 * Starts true, but ACTION_DOWN sets it false, so the first redraw of a new stroke paints
	 * nothing and does not join it to the previous stroke's end.
	 */
	private boolean isMove = true;
	/**
	 * Once clear sets this, strokes go to new2Bitmap instead of new1Bitmap for the rest of the
	 * view's life.
	 */
	private boolean isClear = false;
	private int color = Color.RED;
	private float strokeWidth = 5.0f;
	/**
	 * View-to-bitmap scale factors set in onDraw after drawing, so HandWriting divides touch
	 * coordinates by the values from the previous draw.
	 */
	private float xscale = 1f;
	private float yscale = 1f;
	/**
	 * Set when a landscape bitmap was turned to portrait, and saveImage uses it to turn the
	 * capture back; nothing here resets it.
	 */
	private boolean bl_Rotate = false;
	
	Bitmap saveImage = null;

	public HandWrite(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDrawingCacheEnabled(true);
		
		Log.i("RG", "new1Bitmap--->>>"+new1Bitmap);
	}


	/**
	 * Discards the strokes by building a fresh surface from originalBitmap, rotated as in
	 * setOriginalBitmap; setOriginalBitmap must have run first.
	 */
	public void clear(){
		isClear = true;
		
		new2Bitmap = Bitmap.createBitmap(originalBitmap);
		Matrix matrix_ = new Matrix();
		if(new2Bitmap.getWidth() > new2Bitmap.getHeight()){
			matrix_.setRotate(90);
			bl_Rotate = true;
		}
		new2Bitmap = Bitmap.createBitmap(new2Bitmap, 0, 0,
				 new2Bitmap.getWidth(), new2Bitmap.getHeight(), matrix_, true);
		
		invalidate();
	}
	
	/**
	 * Returns null when nothing was captured. The rotated result replaces saveImage, so every call
	 * while bl_Rotate is set turns the stored image a further -90 degrees.
	 */
	public Bitmap saveImage(){
		if (saveImage == null) {
			saveImage = null;
			return null;
		}
		else{
			if(bl_Rotate){
				Matrix matrix_ = new Matrix();
				matrix_.setRotate(-90);
				saveImage = Bitmap.createBitmap(saveImage, 0, 0,
						saveImage.getWidth(), saveImage.getHeight(), matrix_, true);
			}
			return saveImage;
		}
		}
	
	public void setImge(){
		saveImage = null;
	}
	
	/**
	 * Keeps the source for clear and builds the drawing surface, turned 90 degrees when wider than
	 * tall, so a 1600x1200 photo becomes 1200x1600.
	 */
	public void setOriginalBitmap(Bitmap originalBitmap) {
		this.originalBitmap = originalBitmap;
		new1Bitmap = Bitmap.createBitmap(originalBitmap);
		Matrix matrix_ = new Matrix();
		if(new1Bitmap.getWidth() > new1Bitmap.getHeight()){
			matrix_.setRotate(90);
			bl_Rotate = true;
		}
		new1Bitmap = Bitmap.createBitmap(new1Bitmap, 0, 0,
				 new1Bitmap.getWidth(), new1Bitmap.getHeight(), matrix_, true);
	}
	
	public void setstyle(float strokeWidth){
		this.strokeWidth = strokeWidth;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Bitmap bmpBg = HandWriting(new1Bitmap); 
		if (bmpBg != null) {
		Matrix matrix = new Matrix();
		// Stretches the bitmap over the view with 1% overdraw: a 720-pixel-wide view over a
		// 1200-pixel-wide bitmap gives xscale 0.606, so a touch at x=360 lands near bitmap x=594.
		xscale = canvas.getWidth() * 1.01f / bmpBg.getWidth();
		yscale = canvas.getHeight() * 1.01f / bmpBg.getHeight();
		
		if(bmpBg.getWidth() > bmpBg.getHeight()){
			xscale = canvas.getWidth() * 1.01f / bmpBg.getHeight();
			yscale = canvas.getHeight() * 1.01f / bmpBg.getWidth();
		}
		
		matrix.postScale(xscale, yscale);

		canvas.drawBitmap(bmpBg, matrix, null);
		}
		
		// Message 2 snapshots the current drawing into saveImage and asks the activity, through
		// message 3, to write it out.
		handler1 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.i("RG", "--------------------");
				switch (msg.what) {
				case 2:
					saveImage = Bitmap.createBitmap(HandWriting(new1Bitmap));
					
					Message message = new Message();
					message = Message.obtain(HandWritingActivity.hh, 3);
					HandWritingActivity.hh.sendMessage(message);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		
	}

	int countI = 0;

	/**
	 * Draws one segment per call, so the picture builds up on the same bitmap across redraws; it
	 * returns null only when not cleared and no bitmap is set.
	 */
	public Bitmap HandWriting(Bitmap originalBitmap) {
		// Message 1 copies the last touch point into the start point, so the next segment
		// continues from there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					startX = clickX;
					startY = clickY;
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		Canvas canvas ;
		if(isClear){
			canvas = new Canvas(new2Bitmap);
			Log.i("RG", "canvas ");
		}else{
			if (originalBitmap == null) {
				return null;
			}
			canvas = new Canvas(originalBitmap);
		}
	

		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);

		Log.i("RG", "startX-->>>>"+startX);
		Log.i("RG", "startY-->>>>"+startY);
		Log.i("RG", "xscale-->>>>"+xscale+",yscale-->>>>"+yscale);
		
		if (isMove) {
			// Dividing by the scales maps view coordinates back to bitmap pixels.
			canvas.drawLine(startX/xscale, startY/yscale, clickX/xscale, clickY/yscale, paint);
		}
		
		if (isClear) {
			return new2Bitmap;
		}


		return originalBitmap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		

		boolean result;
		// The message is handled on the UI thread after this method returns, by which time
		// clickX/clickY hold this event's point.
		Message message = new Message();
		message = Message.obtain(handler, 1);
		handler.sendMessage(message);

		clickX = event.getX();
		clickY = event.getY();

		// Returning true for ACTION_DOWN keeps the following move events coming to this view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			isMove = false;
			invalidate();
			result = true;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			isMove = true;
			invalidate();
			result = true;
		} else {
			result = super.onTouchEvent(event);
		}
		
		return result;
	}
}
