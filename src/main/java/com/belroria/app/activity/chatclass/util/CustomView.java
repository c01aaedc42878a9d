/*
 * Draws one, two or three concentric arcs and, while playing, cycles through these every 500 ms on
 * a background thread that posts redraws. start begins the cycle in playColor and stop clears
 * isPlay; the ending thread then restores all three arcs in stopColor. The thread and the UI share
 * curNum, isPlay and tickers.
 */
package com.belroria.app.activity.chatclass.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.telnonix.utils.L;

public class CustomView extends View {
    Paint paint;
    /**
     * Three rectangles centred on (30, 35) with sides 20, 40 and 60, so each arc lies 10 pixels
     * further out than the last.
     */
    RectF rectF0,rectF1,rectF2;
    int playColor=Color.WHITE;
    int stopColor=Color.WHITE;
    boolean isPlay =false;
    boolean initial_state =false;
    /**
     * Index of the outermost arc drawn, 0 to 2; starting at 2 shows all three arcs before any
     * ticking.
     */
    int curNum=2;
    /**
     * Counts started ticker threads; only the newest one ticks, so a quick stop and start leaves one.
     */
    volatile int tickers=0;
    public CustomView(Context context) {
        super(context);
        init();
    }
    public CustomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public CustomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private  void  init(){
        paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(playColor);
        rectF0=new RectF(20,25,40,45);
        rectF1=new RectF(10,15,50,55);
        rectF2=new RectF(0,5,60,65);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(100,100);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
       if (curNum==0){
           // Each arc starts at -30 degrees and sweeps 70, ending at 40 degrees, on the right of
           // the centre.
           canvas.drawArc(rectF0,-30,70,false,paint);

       }else if(curNum==1){
           canvas.drawArc(rectF0,-30,70,false,paint);
           canvas.drawArc(rectF1,-30,70,false,paint);
       }else if(curNum==2){
           canvas.drawArc(rectF0,-30,70,false,paint);
           canvas.drawArc(rectF1,-30,70,false,paint);
           canvas.drawArc(rectF2,-30,70,false,paint);
       }
    }

    public void start(){
        // A second start while playing is logged and ignored, so only one ticker is launched per
        // play.
        if(isPlay){
            L.e("customView:return");
            return;
        }
        paint.setColor(playColor);
        isPlay=true;
        final int ticker=++tickers;
        new Thread(new Runnable() {
            @Override
            public void run() {
               while (isPlay && ticker==tickers){
                   try {
                       Thread.sleep(500);
                       // Wraps 2 to 0, so the frames run 0, 1, 2, 0 and so on, adding one arc each
                       // tick.
                       curNum++;
                       if(curNum>2){
                           curNum=0;
                       }
                       postInvalidate();
                   } catch (InterruptedException e) {
                       e.printStackTrace();
                   }
               }
               // After stop(), the loop exits within one 500 ms sleep. It then switches to
               // stopColor and redraws all three arcs, unless a newer ticker has started.
               if(!isPlay){
                   paint.setColor(stopColor);
                   curNum=2;
                   postInvalidate();
               }
            }
        }).start();
    }

    /**
     * Only clears the flag; the colour change and final redraw happen on the ticker thread, not
     * here.
     */
    public void stop(){
        isPlay=false;

    }
    public  boolean isplaying(){
        return isPlay;
    }
}
