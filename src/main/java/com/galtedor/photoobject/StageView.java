/*
 * Custom view that hands drawing and touch input to a CollageHandler, which onLoadView builds from
 * the stored width and height. Call onLoadView before any touch event or onDestroy, because both
 * use the handler directly.
 */
package com.galtedor.photoobject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class StageView extends View {

    private int viewWidth, viewHeight;
    private CollageHandler handler;

    public StageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before onLoadView, the view draws nothing of its own.
        if (this.handler != null)
            this.handler.drawFrame(canvas);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.handler.onTouchEvent(event);
        invalidate();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the first reported size is kept unless setSize ran earlier, so later resizes leave
        // it unchanged.
        if (viewWidth == 0 || viewHeight == 0) {
            this.viewWidth = w;
            this.viewHeight = h;
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * This takes effect only if called before onLoadView, because the handler receives the size
     * when it is built.
     */
    public void setSize(int w, int h) {
        this.viewWidth = w;
        this.viewHeight = h;
    }

    public Bitmap getBitmap() {
        Bitmap tmpBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(tmpBitmap);
        this.draw(c);
        return tmpBitmap;
    }

    public void onLoadView(int category, int blocksType, OnBlockClickListener onBlockClickListener) {
        // Each call replaces any previous handler.
        this.handler = new CollageHandler(getContext(), category, blocksType, viewWidth, viewHeight, onBlockClickListener);
        invalidate();
    }

    public void onDestroy() {
        this.handler.onDestroy();
    }
}
