/*
 * Plays a list of bitmaps as a loop by redrawing itself. setFrames must be called before the first
 * draw, because onDraw reads frames and frameSize. Each onDraw advances frameIndex, draws that
 * frame, and posts frameTicker to invalidate again 100 ms later. stop makes later draws skip the
 * bitmap.
 */
package com.km.duplicatephotofinder.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import java.util.ArrayList;

public class AnimatedView extends android.support.v7.widget.AppCompatImageView {
    /**
     * -1 means unset, and then each frame is scaled into the frameSize box at the origin.
     */
    int startX = -1, startY = -1;
    private int interval = 10,step = 5;
    private Handler handler;
    private ArrayList<Bitmap> frames;
    private final int delayMs = 100;
    private int frameIndex=0;
    private Point frameSize;
    private Context context;
    public AnimatedView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        handler = new Handler();
    }


    public void setFrames(ArrayList<Bitmap> frames, Point frameSize){
        this.frames = frames;
        this.frameSize = frameSize;
    }

    private Runnable frameTicker = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    public boolean stopped;

    @Override
    protected void onDraw(Canvas canvas) {
        // Wraps after the last frame. With 3 frames starting at 0, the draws show index 1, 2, 0,
        // 1.
        if(frameIndex >= frames.size()-1) frameIndex = 0;
        else frameIndex ++;

        Rect rect;
        // When an offset is set, the frame is drawn at its own pixel size from (startX, startY)
        // instead of being scaled.
        if (startX == -1 || startY == -1) {
            int width = frameSize.x;
            int height = frameSize.y;
            rect = new Rect(0, 0, width, height);
        }else{
            int x0 = startX, y0 = startY, x1 = startX + frames.get(frameIndex).getWidth(), y1 = startY + frames.get(frameIndex).getHeight();
            rect = new Rect(x0, y0, x1, y1);
        }
        if(stopped){
            handler.removeCallbacks(null);
        }else {
            canvas.drawBitmap(frames.get(frameIndex), null, rect, null);
        }
        handler.postDelayed(frameTicker, delayMs);
    }

    public void stop() {
        stopped = true;
    }
}
