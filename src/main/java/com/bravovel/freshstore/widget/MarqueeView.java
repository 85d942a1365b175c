/*
 * Scrolls one line of text across a transparent SurfaceView from a background ScrollThread.
 * setText measures the text and sets the starting offset, and startScroll starts the thread. Each
 * drawFrame clears the surface, draws the text at offsetX and moves it by step pixels, wrapping to
 * the far edge once the text has fully left the drawable area. When loop is off, a wrap posts
 * SCROLL_MSG_WHAT to handler, which stops the thread and calls the listener's onCycleEnd. Surface
 * callbacks pause the thread when the surface goes away and restart it when the surface changes.
 */
package com.bravovel.freshstore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.bravovel.freshstore.R;

public class MarqueeView extends SurfaceView implements SurfaceHolder.Callback {

    public Context context;
    public SurfaceHolder surfaceHolder;
    public float textSize = 100;//默认字号
    public int textColor = 0xffff0000;//默认颜色
    public int textWidth = 0;//文本宽度
    public int textHeight = 0;//文本高度
    public int backgroundColor = 0xff000000;//背景颜色
    public int align;//文本对齐（0：左 2：居中 其他：右）
    public int direction;//文本滚动方向（0：向左 1：向右）
    /**
     * Left x of the drawn text, since textPaint aligns left; negative values place it partly past
     * the left edge.
     */
    public int offsetX = 0;//文本当前坐标
    public TextPaint textPaint;//文本画笔
    public ScrollThread scrollThread;//文本滚动线程
    public boolean loop;//文本是否循环滚动
    public String text;//文本内容
    public int speed;//滚动速度 (越小越快)
    public OnMarqueeListener listener;
    /**
     * Pixels moved per frame; it also divides the per-character width in the frame delay
     * calculation.
     */
    public int step = 5;

    public MarqueeView(Context context) {
        this(context, null);
    }
    /**
     * True only for non-null, non-empty text.
     */
    public boolean hasText() {
        return text == null || text.isEmpty() ? false : true;
    }

    /**
     * Created without a looper, so it uses the looper of the thread that constructs the view.
     * Messages from the scroll thread are handled there, and stopScroll and the listener run on
     * that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage( Message msg) {
            super.handleMessage(msg);
            if (msg.what == SCROLL_MSG_WHAT) {
                stopScroll();
                if (listener != null) {
                    listener.onCycleEnd();
                }
            }
        }
    };

    /**
     * running is set true in the constructor, so startScroll treats a freshly created thread as
     * running.
     */
    public class ScrollThread extends Thread{
        public SurfaceHolder holder;
        public boolean running = false;

        public ScrollThread(SurfaceHolder holder) {
            this.holder = holder;
            running = true;
        }
        //draw next frame
        public void drawFrame(){
            try {
                // The whole frame, including the sleep at its end, holds the holder's lock.
                synchronized (holder){
                    // With no text, the thread idles in one-second waits instead of drawing.
                    if (TextUtils.isEmpty(text)){
                        Thread.sleep(1000);
                        return;
                    }
                    Canvas canvas = holder.lockCanvas();
                    int padding_left = getPaddingLeft();
                    int padding_top = getPaddingTop();
                    int padding_right = getPaddingRight();
                    int padding_bottom = getPaddingBottom();
                    int drawWidth = getWidth() - padding_left - padding_right;
                    int drawHeight = getHeight() - padding_top - padding_bottom;
                    int position_y = padding_top + drawHeight / 2;//文本y坐标

                    // Direction 0 moves left until the text's right end passes the left edge
                    // (offsetX <= -textWidth) and then restarts at drawWidth. Any other direction
                    // moves right until offsetX reaches drawWidth and then restarts at -textWidth.
                    // A wrapping frame only resets the offset; it does not also move it.
                    if (direction == 0){
                        if (offsetX <= -textWidth){
                            if (!loop) {
                                //循环一遍结束
                                handler.sendEmptyMessage(SCROLL_MSG_WHAT);
                            }
                            offsetX = drawWidth;
                        }else{
                            offsetX -= step;
                        }
                    } else{
                        if (offsetX >= drawWidth){
                            if (!loop) {
                                //循环一遍结束
                                handler.sendEmptyMessage(SCROLL_MSG_WHAT);
                            }
                            offsetX = -textWidth;
                        }else{
                            offsetX += step;
                        }
                    }

                    // lockCanvas can return null while the surface is unavailable; the offset
                    // still advances for that frame.
                    if (canvas != null) {
                        // CLEAR wipes the previous frame to transparent, which relies on the
                        // translucent format set in initAttributes.
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        canvas.drawText(text, offsetX, position_y + dpToPx(getContext(), textHeight) / 2, textPaint);
                        holder.unlockCanvasAndPost(canvas);
                    }

                    // The frame delay scales with the average character width. A textWidth of 480
                    // over 10 trimmed characters gives 48 px, 48 / 5 = 9, and speed 20 / 9 gives a
                    // 2 ms sleep. If the average width is under step, stepOnce is 1 and the delay
                    // equals speed. A zero quotient becomes 1 ms.
                    int stepOnce = Math.max(1, (textWidth / Math.max(1, text.trim().length())) / step);
                    Thread.sleep(speed / stepOnce == 0 ? 1 : speed / stepOnce);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            while (running) {
                drawFrame();
            }

        }
    }

    /**
     * Rounds to the nearest pixel: density 1.5 and 15 dp give 22.5 + 0.5, so 23.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static final int SCROLL_MSG_WHAT = 100;

    public MarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    //构造函数，初始化文字颜色，大小，滚动方向
    public MarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAttributes(attrs, defStyleAttr);
    }

    /**
     * Defaults when an attribute is absent are a text size of 48 px, loop off, align 0, direction
     * 0 and speed 20.
     */
    public final void initAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.MarqueeView,
                defStyleAttr, 0);
        textColor = ta.getColor(R.styleable.MarqueeView_marqueeview_text_color, 0xffff0000);
        textSize = ta.getDimension(R.styleable.MarqueeView_marqueeview_text_size, 48);
        loop = ta.getBoolean(R.styleable.MarqueeView_marqueeview_loop, false);
        align = ta.getInt(R.styleable.MarqueeView_marqueeview_align,0);
        direction = ta.getInt(R.styleable.MarqueeView_marqueeview_direction,0);
        speed = ta.getInt(R.styleable.MarqueeView_marqueeview_speed,20);
        ta.recycle();

        surfaceHolder = this.getHolder();
        surfaceHolder.addCallback(this);
        textPaint =  new TextPaint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);
        //处理surfaceView背景黑色问题
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    /**
     * Configures the paint before measuring, so textWidth and textHeight match what drawFrame
     * draws. Align 2 starts at half the screen width, and any value other than 0 or 2 starts at
     * the screen width minus the padding; the screen, not the view, sets these offsets.
     */
    public void prepareText(String t) {
        text = t;
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setStrokeWidth(0.5f);
        textPaint.setFakeBoldText(false);
        textWidth = (int) textPaint.measureText(text);
        textHeight = (int) textPaint.getFontMetrics().bottom;
        int screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        if(align == 0){
            offsetX = 0;
        }else if(align == 2){
            offsetX = screenWidth / 2;
        }else{
            offsetX = screenWidth - getPaddingLeft() - getPaddingRight();
        }
    }

    /**
     * Unlike prepareText, this uses the view's own padded width and puts every non-zero align,
     * including 2, at the right edge.
     */
    public void resetOffset() {
        int drawWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if(align == 0){
            offsetX = 0;
        }else{
            offsetX = drawWidth;
        }
    }

    //开始滚动
    public void startScroll() {
        // Starts a new thread only when none exists or the last one was stopped, so repeated calls
        // while scrolling start nothing.
        if (scrollThread == null || !scrollThread.running){
            scrollThread = new ScrollThread(surfaceHolder);
            scrollThread.start();
        }

    }

    //停止滚动并释放资源
    public void stopScroll() {
        // The interrupt wakes the thread from its sleep, and dropping the reference stops
        // surfaceChanged from restarting it.
        if (scrollThread != null) {
            scrollThread.running = false;
            scrollThread.interrupt();
        }
        scrollThread = null;
    }

    //回调
    public void setOnMargueeListener(OnMarqueeListener mOnMargueeListener) {
        this.listener = mOnMargueeListener;
    }

    //循环一遍回调
    public interface OnMarqueeListener {
        void onCycleEnd();
    }

    /**
     * Null or empty text is ignored, leaving the previous text and offset in place.
     */
    public void setText(String text){
        if (!TextUtils.isEmpty(text)) {
            prepareText(text);
        }
    }

    @Override
    public void surfaceCreated( SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    @Override
    public void surfaceChanged( SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Restarts only a thread that surfaceDestroyed paused; after stopScroll the reference is
        // null, so nothing restarts.
        if (scrollThread != null && !scrollThread.running) {
            scrollThread = new ScrollThread(surfaceHolder);
            scrollThread.start();
        }
    }

    @Override
    public void surfaceDestroyed( SurfaceHolder surfaceHolder) {
        // Leaves scrollThread set but not running, which is the state surfaceChanged looks for
        // before resuming.
        if (scrollThread != null)
            scrollThread.running = false;
    }
}
