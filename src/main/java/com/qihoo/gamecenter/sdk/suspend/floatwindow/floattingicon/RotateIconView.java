/*
 * Draws one of four bitmap frames decoded from a packed resource file, rotated about the view
 * centre. Each advanceFrame call moves to the next frame, turns a further 5 degrees and requests a
 * redraw. The source rectangle comes from the first frame decoded, and the destination from the
 * view size at the first draw.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;

@SuppressLint("HandlerLeak")
public class RotateIconView extends View {

	private Context context = null;
	
	private int frameIndex = 0;
	private float rotation = 0.0f;
	/**
	 * Null until loadFrames runs; a slot whose decode failed stays null and is skipped when drawn.
	 */
	private Bitmap frames[] = null;
	
    public RotateIconView(Context context) {
        super(context);
        initView(context);
    }

    public RotateIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RotateIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    protected void initView(Context context) {
        if(context != null) {
        	this.context = context;
        	
        	// Both rectangles start empty so that loadFrame and onDraw know to fill them on first
        	// use.
        	frameBounds.right = frameBounds.bottom = 0;
            frameBounds.top = frameBounds.left = 0;
            
        	drawBounds.right = drawBounds.bottom =0;
            drawBounds.top = drawBounds.left = 0;
        }
    }
    
    public void release() {
    	
    }
    
    /**
     * frameBounds is the source area, taken from the first successfully decoded frame; drawBounds
     * is the destination, filled at the first draw.
     */
    private final Rect frameBounds = new Rect();
    private final Rect drawBounds = new Rect();

    /**
     * An index outside the array is clamped to 0, and the index actually used is returned. A null
     * or recycled frame draws nothing.
     */
    private int drawFrame(final Canvas canvas, final Bitmap[] frameArray,
            int index, final int canvasWidth, final int canvasHeight) {

        if ((null != frameArray) && (frameArray.length > 0)) {
            if(index >= frameArray.length) {
            	index = 0;
            } 

            if(index < 0) {
            	index = 0;
            } 
            
            final Bitmap frame = frameArray[index];
            if ((frame != null) && !frame.isRecycled()) {
                canvas.drawBitmap(frame, frameBounds, drawBounds, null);
            }
        }

        return index;
    }
    
    /**
     * Returns null when the bytes are missing or empty. Frames are treated as 320 dpi and scaled
     * to the screen density, so on a 480 dpi screen a 100 px frame decodes to 150 px.
     */
    private Bitmap decodeFrame(final int id) {
       	byte[] buff = PayResourceManager.loadBytes(context, 
       			"360sdk_res/res_678_5.dat", id);
    	if(buff == null || buff.length == 0) {
    		return null;
    	}
    	
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
        opts.inDensity = 320;

    	return BitmapFactory.decodeByteArray(buff, 0, buff.length, opts);
    }
    
    /**
     * Only the first call decodes; later calls keep the frames already loaded.
     */
    public void loadFrames(FloatingIconManager cb) {
    	if(frames == null)
    	{
    		frames = new Bitmap[4];
    		
    		// Frame ids inside the packed resource file
    		loadFrame(frames, 0, 67108984);
    		loadFrame(frames, 1, 67108985);
    		loadFrame(frames, 2, 67108986);
    		loadFrame(frames, 3, 67108987);
    	}
    }
    
    private void loadFrame(Bitmap frames[], int index, int id) {
    	if(frames != null && index >= 0 && index < frames.length) {
    		Bitmap img = decodeFrame(id);
    		if(img != null) {
            	// Only the first decoded frame sets the source size; every later frame is drawn
            	// with that same rectangle.
            	if(frameBounds.width() == 0 || frameBounds.height() == 0) {
            		frameBounds.right = img.getWidth();
            		frameBounds.bottom = img.getHeight();
            	}
            	
            	frames[index] = img;
    		}
    	}
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (null == canvas || getVisibility() != View.VISIBLE) {
            return;
        }

        final int canvasWidth = getWidth();
        final int canvasHeight = getHeight();
        if (canvasWidth <= 0 || canvasHeight <= 0) {
            return;
        }
        
        // Filled from the view size on the first draw where the size is non-zero; later draws
        // reuse it unchanged.
        if (drawBounds.width() <= 0 || drawBounds.height() <= 0) {
        	drawBounds.left = drawBounds.top = 0;
        	drawBounds.right = canvasWidth;
        	drawBounds.bottom = canvasHeight; 
        }

        canvas.rotate(rotation, canvasWidth / 2, canvasHeight / 2);
        drawFrame(canvas, frames, frameIndex, canvasWidth, canvasHeight);
    }
    
    /**
     * Does nothing before frames are loaded. The frame index wraps from 3 to 0. Rotation climbs 5
     * degrees per call; from 355 it reaches 360, which stays, and the next call gives 365, which
     * resets to 0.
     */
    public void advanceFrame() {
    	if(frames != null && frames.length > 0) {
	    	frameIndex++;
	    	if(frameIndex >= frames.length) {
	    		frameIndex = 0;
	    	}
	    	rotation += 5;
	    	if(rotation > 360.0f) {
	    		rotation = 0.0f;
	    	}
	    	invalidate();
    	}
    }
}
