/*
 * A SurfaceView that pulls decoded RGB frames from the native player and draws them, stretched,
 * into its window. Callers bind a listener with init and a player with setPlayer, then call render
 * repeatedly; while not stopped, each call decodes one frame into mRgbSource, copies it into
 * mBitmap and posts it to the surface. stopRender sets mStop and, when rendering is enabled,
 * blocks until the next myDraw clears the window, releases the buffers and notifies mStopEvent.
 * surfaceChanged records the new window size so the next draw rebuilds the destination rectangle,
 * and snapShot writes a JPEG copy of mBitmap on its own thread.
 */
package com.mm.android.avplaysdk.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mm.android.avplaysdk.AVPlayer;
import com.mm.android.avplaysdk.IPlayView;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class BasicSurfaceView extends SurfaceView implements SurfaceHolder.Callback,IPlayView {

    private static final String NAMESPACE = "http://schemas.android.com/apk/res/android";
    private SurfaceHolder mHolder;
    private Paint mPaint;
    private int mTextureSize;
    private int mWidth;
    private int mHeight;

    private int mVideoWidth;
    private int mVideoHeight;
    private boolean isSelect = false;
    public boolean mNeedCamera = false;
    /**
     * Monitor for the stop handshake: stopRender waits on it and the stop branch of myDraw
     * notifies it.
     */
    private byte[] mStopEvent = new byte[0];

    private boolean mChange = false;
    private boolean mStop = false;
    private IViewListener m_viewListener = null;
    private AVPlayer m_avPlayer = null;
    /**
     * Notified by the snapshot thread when it finishes, whether or not a file was written.
     */
    byte[] m_snapShotLock = new byte[0];
    String m_strFileName = null;
    int m_nQuality = 0;
    private boolean m_bRender = true;
    private ByteBuffer mRgbSource; // for rgb
    private boolean isOnDraw;
    private int extHeight;
    Bitmap mBitmap;
    private Matrix mMatrix = new Matrix();
    private Rect mRect;
    private RectF mRectF;
    private Rect mWindRect;
    /**
     * Filled by the decoder: index 0 is the frame width and index 1 the height; index 2 is not
     * read here.
     */
    int[] videoInfo = new int[3];// video info

    /**
     * This constructor leaves mHolder, mPaint and mWindRect unset and registers no surface
     * callback; only the attribute constructor does that wiring.
     */
    public BasicSurfaceView(Context context) {
        super(context);
    }

    public float getScale(){
        return -1;
    }

    public float getTranslateX(){
        return -1;
    }

    public float getTranslateY(){
        return -1;
    }
    public void scale(float f){

    }

    public void translate(float dx, float dy){
    }

    public void setIdentity(){
    }

    public void startEPTZ(){

    }
    public void stopEPTZ(){

    }
    public BasicSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHolder = getHolder();
        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setDither(true);
        mPaint.clearShadowLayer();
        mPaint.setFilterBitmap(true);
        mHolder.addCallback(this);

        // The first RGB buffer is 352 * 352 * 4 = 495,616 bytes; a larger frame makes the decoder
        // return a negative result, and myDraw then resizes the buffer.
        mTextureSize = 352;
        // Falls back to 238 when the attribute is not given as an integer; surfaceChanged later
        // replaces both values with the real surface size.
        mWidth = attrs.getAttributeIntValue(NAMESPACE, "layout_width", 238);
        mHeight = attrs.getAttributeIntValue(NAMESPACE, "layout_height", 238);
        mWindRect = new Rect(0, 0, mWidth, mHeight);
    }

    private void clear() {
        mRgbSource = null;
    }

    /**
     * With rendering off, myDraw still decodes frames but draws nothing, and stopRender returns
     * without waiting for the cleanup.
     */
    public void enableRender(boolean bRender) {
        m_bRender = bRender;
    }

    public boolean getEnableRender() {
        return m_bRender;
    }

    /**
     * 初始化
     */
    public boolean init(IViewListener listener) {
        if (listener == null)
            return false;
        m_viewListener = listener;
        return true;
    }

    /**
     * 反初始化
     */
    public void uninit() {
        clear();
    }

    public void setExtHeight(int height){
        extHeight = height;
    }
    public int getExtHeight(){
        return extHeight;
    }


    /**
     * 设置选中
     */
    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public boolean isOnDraw() {
        return isOnDraw;
    }

    public void setOnDraw(boolean isOnDraw) {
        this.isOnDraw = isOnDraw;
    }

    /**
     * 是否选中
     */
    public boolean isSelect() {
        return isSelect;
    }
    
    /**
     * 设置播放器
     */
    public void setPlayer(AVPlayer avPlayer) {
    	m_avPlayer = avPlayer;
    }
    
    /**
     * 开始
     */
    public boolean start() {
        startRender();
        return true;
    }

    /**
     * 开始渲染
     */
    public void startRender() {
        mStop = false;
    }
    
    /**
     * 停止
     */
    public boolean stop() {
        stopRender();
        return true;
    }

    /**
     * 停止渲染
     */
    public void stopRender() {
        // Waiting releases the mStopEvent monitor, so myDraw can enter it and notify; myDraw
        // itself synchronizes on the view, not on this object.
        synchronized (mStopEvent) {
            try {
                mStop = true;
                if (m_bRender) {
                    mStopEvent.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 抓图
     */
    public void snapShot() {
        new Thread() {
            FileOutputStream out = null;

            @Override
            public void run() {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    try {
                        // create the parent directory if needed
                        int index = m_strFileName.lastIndexOf('/');
                        String strDir = m_strFileName.substring(0, index);
                        File dir = new File(strDir);
                        if (!dir.exists() && !dir.mkdir()) {
                            return;
                        }
                        File file = new File(m_strFileName);
                        out = new FileOutputStream(file);
                        // Copied under the view's lock, since myDraw refills and recycles mBitmap.
                        Bitmap shot;
                        synchronized (BasicSurfaceView.this) {
                            shot = mBitmap.copy(Bitmap.Config.ARGB_8888, false);
                        }
                        // The quality is on the 0–100 JPEG scale used by Bitmap.compress, and it
                        // defaults to 0 here.
                        shot.compress(Bitmap.CompressFormat.JPEG, m_nQuality, out);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Runs even when storage is not mounted or the write failed, so a thread waiting
                // on m_snapShotLock is always woken.
                synchronized (m_snapShotLock) {
                    m_snapShotLock.notify();
                }
            }

        }.start();
    }

    public void render() {

        myDraw();

    }

    private boolean mSnapShot = false;

    /**
     * Synchronized on the view, the same monitor as surfaceChanged and the snapshot copy, so the
     * bitmap and rectangles are not swapped during a draw.
     */
    public synchronized void myDraw() {
        if (mStop) {
            synchronized (mStopEvent) {
                mStopEvent.notify();
            }
            Canvas wind = mHolder.lockCanvas(mWindRect);
            if (wind != null) {
                Paint clearPaint = new Paint();
                clearPaint.setAntiAlias(true);
                clearPaint.setStyle(Paint.Style.STROKE);
                // CLEAR mode wipes the window to transparent, so no stale frame remains after
                // stopping.
                clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                wind.drawPaint(clearPaint);
                mHolder.unlockCanvasAndPost(wind);
            }
            // Dropping the buffer makes the next started draw allocate a fresh 352-based buffer.
            mRgbSource = null;
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
        } else {
            if (mRgbSource == null)
                mRgbSource = ByteBuffer.allocate(mTextureSize * mTextureSize * 4);
            // The decoder writes pixels straight into the backing array; a positive result means a
            // new frame, zero means none, and a negative one means the buffer is too small.
            int ret = DHPlayer.decodeOneVideoFrame(m_avPlayer.getNativePlayer(), mRgbSource.array(), videoInfo, m_bRender);
            if (m_bRender) {
                if (ret > 0) {
                    Canvas wind = null;
                    try {
                        wind = mHolder.lockCanvas(mWindRect);
                        if (wind == null) {
                            return;
                        }
                        // The first frame sizes the bitmap and source rectangle from the decoder's
                        // width and height.
                        if (mBitmap == null) {
                            mVideoWidth = videoInfo[0];
                            mVideoHeight = videoInfo[1];
                            mRect = new Rect(0, 0, mVideoWidth, mVideoHeight);
                            mRectF = new RectF(0, 0, mWidth, mHeight);
                            mBitmap = Bitmap.createBitmap(mVideoWidth, mVideoHeight, Bitmap.Config.ARGB_8888);
                        }
                        // A resolution change, for example from 640x480 to 1280x720, recycles the
                        // old bitmap and allocates one of the new size.
                        if (mVideoWidth != videoInfo[0] || mVideoHeight != videoInfo[1]) {
                            mVideoWidth = videoInfo[0];
                            mVideoHeight = videoInfo[1];
                            mRect = new Rect(0, 0, mVideoWidth, mVideoHeight);
                            mBitmap.recycle();
                            mBitmap = null;
                            mBitmap = Bitmap.createBitmap(mVideoWidth, mVideoHeight, Bitmap.Config.ARGB_8888);
                        }
                        // mChange is set by surfaceChanged; the destination rectangle is rebuilt
                        // once and the flag is cleared.
                        if (mChange){
                            mRectF = new RectF(0, 0, mWidth, mHeight);
                            mChange = false;
                        }
                        // mPaint is black, so this fills the window behind the frame.
                        wind.drawRect(mRectF, mPaint);
                        mBitmap.copyPixelsFromBuffer(mRgbSource);
                        // copyPixelsFromBuffer advances the buffer position, so without this
                        // rewind the next copy would start past the data.
                        mRgbSource.position(0);
                        wind.setMatrix(mMatrix);
                        wind.drawBitmap(mBitmap, mRect, mRectF, mPaint);
                    }catch (OutOfMemoryError e) {
                        // Out-of-memory is reported to the listener as message 1, and the canvas
                        // is still posted in the finally block.
                        m_viewListener.onViewMessage(1, this, 0);
                        e.printStackTrace();
                        System.gc();
                    } finally {
                        if (wind != null)
                            mHolder.unlockCanvasAndPost(wind);
                    }
                } else if (ret < 0) {
                    try {
                        // The decoder's reported size sets the new capacity, e.g. 1920 * 1080 * 4
                        // = 8,294,400 bytes; this frame is dropped and the next call decodes into
                        // the larger buffer.
                        mRgbSource = ByteBuffer.allocate(videoInfo[0] * videoInfo[1] * 4);
                    } catch (OutOfMemoryError e) {
                        // Setting mStop sends the next myDraw down the stop path, which clears the
                        // window and releases the bitmap.
                        mStop = true;
                        mRgbSource = null;
                        m_viewListener.onViewMessage(1, this, 0);
                        System.gc();
                    }
                    Log.d("aa", "source not enough");
                } else {
                    // With no new frame, the last bitmap is redrawn; mChange is not cleared here,
                    // so the rectangle keeps being rebuilt until a decoded frame clears it.
                    if (mChange){
                        mRectF = new RectF(0, 0, mWidth, mHeight);
                    }
                    Canvas wind = null;
                    try {
                        wind = mHolder.lockCanvas(mWindRect);
                        if (wind != null) {
                            wind.drawRect(mRectF, mPaint);
                            if (mBitmap != null) {
                                wind.setMatrix(mMatrix);
                                wind.drawBitmap(mBitmap, mRect, mRectF, mPaint);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }  finally {
                        if (wind != null)
                            mHolder.unlockCanvasAndPost(wind);
                    }
                }
                // A pending snapshot is taken only after the frame is drawn, so it copies the
                // bitmap just shown.
                if (mSnapShot) {
                    mSnapShot = false;
                    snapShot();
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("surface", "surfaceCreated : old holder " + mHolder);
        Log.d("surface", "surfaceCreated: new holder " + holder);
    }

    @Override
    public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A zero width or height keeps the previous size and does not mark a change.
        if (width != 0 && height != 0){
            mWidth = width;
            mHeight = height;
            mChange = true;
        }
        mWindRect = new Rect(0, 0, mWidth, mHeight);
        // Repaints the last frame at once, stretched over the whole new window; SRC mode
        // overwrites the old pixels rather than blending with them.
        if (mBitmap != null && mRectF != null) {
            Canvas wind = mHolder.lockCanvas(mWindRect);
            Paint clearPaint = new Paint();
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            wind.setMatrix(mMatrix);
            wind.drawBitmap(mBitmap, mRect, mWindRect, clearPaint);
            mHolder.unlockCanvasAndPost(wind);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("surface", "surfaceDestroyed");
    }

    @Override
    public void setFrameMode(boolean isFrame) {

    }

}
