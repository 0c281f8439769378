/*
 * Shows up to sixteen video channels on a SurfaceView, either as a grid of 1, 4, 9 or 16 cells or
 * with one channel full screen, and turns touches into tap, swipe and pinch events. Each incoming
 * frame is copied into its channel's own bitmap; in grid layouts drawSurface then paints that
 * bitmap and its OSD text into one shared off-screen bitmap, and redrawCanvas scales that bitmap
 * aspect-fit onto the surface with grid lines. In Full layout redrawCanvas instead draws the
 * bitmap of the channel chosen by mBaseChannel straight onto the surface. surfaceCreated must run
 * before frames can be drawn, because it allocates the shared bitmap and all sixteen channel
 * surfaces; surfaceDestroyed releases them and sets them to null. Touches are mapped back through
 * the same aspect-fit rectangle to a cell index, which is added to mBaseChannel before it is
 * reported to the listener.
 */
package com.branotro.MobileCMSLib;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.Date;

public class MonitorScreenView extends SurfaceView implements SurfaceHolder.Callback, ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Off-screen composite sized by surfaceCreated (720x480 or 320x240); in grid layouts every
     * cell and its OSD text is drawn into it, and capture returns it or a copy of it.
     */
    protected class ScreenContext {
        public Bitmap mBitmap;  //타겟 비트맵 객체
        public int mWidth;      //비트맵 너비
        public int mHeight;     //비트맵 높이
        public Canvas mCanvas;  //비트맵 캔버스

        public ScreenContext(int width, int height) {
            mBitmap = null;
            mWidth = 0;
            mHeight = 0;
            mCanvas = null;

            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
                System.gc();
            }

            if (mCanvas != null) mCanvas = null;

            mWidth = width;
            mHeight = height;

            try {
                //비트맵 객체 생성
                mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (Exception e) {
                mBitmap.recycle();
                mBitmap = null;
                System.gc();
                return;
            }

            //비트맵 캔버스 생성
            mCanvas = new Canvas(mBitmap);
        }

        /**
         * Requires mCanvas to exist, which holds only after a successful bitmap allocation in the
         * constructor.
         */
        public void clear() {
            //캔버스 리셋(전체 화면을 검은색으로 채운다)
            mCanvas.drawARGB(0xFF, 0x00, 0x00, 0x00);
        }
    }

    /**
     * One per channel slot; mNumber is the fixed channel index 0..15 given by surfaceCreated, and
     * mFrameInfo stays null until the first frame arrives, which capture and redrawCanvas check
     * before drawing OSD text.
     */
    protected class ChannelSurface {
        public int mNumber;             //보여 줄 채널 번호
        public Bitmap mBitmap;          //타겟 비트맵 객체
        public int mWidth;              //비트맵 너비
        public int mHeight;             //비트맵 높이
        public FrameInfo mFrameInfo;    //FrameInfo 객체

        //생성자
        public ChannelSurface(int number) {
            mBitmap = null;
            mWidth = 0;
            mHeight = 0;

            mNumber = number;
        }

        /**
         * Sizes outside 0..720 x 0..576 fall back to 360x240. The bitmap is reallocated only when
         * missing or resized, so steady video reuses one buffer. If allocation fails, mBitmap
         * stays null; blitFrame then does nothing and drawInRect paints black.
         */
        public void setSize(int width, int height) {
            if ((width < 0 || width > 720)
                    || (height < 0 || height > 576)) {
                width = 360;
                height = 240;
            }

            //기존에 설정한 비트맵 사이즈와 다를 시엔
            if (mBitmap == null || mWidth != width || mHeight != height) {
                if (mBitmap != null) {
                    //기존 비트맵 제거
                    mBitmap.recycle();
                    mBitmap = null;
                    System.gc();
                }

                //새로운 사이즈로 설정
                mWidth = width;
                mHeight = height;

                try {
                    mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                } catch (Exception e) {
                    mBitmap = null;
                    System.gc();
                }
            }
        }

        /**
         * Copies width x height ints from the start of pixbuf into the top-left of the bitmap,
         * stepping mWidth ints per row, so pixbuf rows must be laid out with the bitmap's width as
         * stride.
         */
        public void blitFrame(int[] pixbuf, int width, int height) {
            if (mBitmap != null) mBitmap.setPixels(pixbuf, 0, mWidth, 0, 0, width, height);
        }

        public void clear() {
            if (mBitmap != null) {
                Canvas canvas = new Canvas(mBitmap);
                canvas.drawARGB(0xFF, 0x00, 0x00, 0x00);
            }
        }

        /**
         * Releases the bitmap if the surface is collected while still holding one, for example
         * after surfaceCreated replaces the array entries.
         */
        @Override
        protected void finalize() throws Throwable {
            super.finalize();

            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
                System.gc();
            }
        }

        /**
         * The whole bitmap is stretched to fill rect without keeping its aspect ratio; with no
         * bitmap, drawARGB fills the entire canvas black, not only rect.
         */
        public void drawInRect(Canvas canvas, Rect rect) {
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, null, rect, null);
            } else {
                canvas.drawARGB(0xFF, 0x00, 0x00, 0x00);
            }
        }
    }

    /**
     * tapCount is 2 for a double tap and channel is mBaseChannel plus the tapped cell index;
     * toRight is true when the finger moved right, or down for a vertical swipe, by more than 300
     * px.
     */
    public interface OnEventListener {
        public void onMonitorScreenGestureTap(int tapCount, int channel);  //더블탭 이벤트
        public void onMonitorScreenGestureSwipe(boolean toRight);

    }
    /**
     * Null before surfaceCreated and after surfaceDestroyed; drawSurface, capture,
     * layoutPtzControl, redrawCanvas and pointToIndex read its size or bitmap and so need the
     * surface to be alive.
     */
    private ScreenContext mScreen = null;
    /**
     * Indexed by channel number 0..15; every slot is null until surfaceCreated fills it, so frames
     * arriving earlier are dropped.
     */
    private ChannelSurface[] mSurfaceArray = null;  //각 채널의 화면 정보

    private boolean mPlayback;              //재생 화면 유무
    private boolean mOsd;                    //OSD 정보 표시 유무
    private boolean mPtz;                   //PTZ 제어 UI 유무
    private SurfaceHolder mHolder = null;
    /**
     * Drives the cell rectangles, grid lines, font sizes and tap mapping.
     */
    private MonitorScreenLayout mLayout = MonitorScreenLayout.FourByFour;   //화면 분할수(기본 16화면)
    /**
     * Channel number shown in the first cell: in grids a frame of channel c lands in cell c -
     * mBaseChannel, and in Full layout it selects the single channel drawn.
     */
    private int mBaseChannel = 0;

    private PtzControlView mPtzControl = null;
    private PlaybackControlView mPlaybackControl = null;

    private UserSettings mSettings;

    private ScaleGestureDetector mScaleDetector = null;

    /**
     * True only between onScaleBegin and onScaleEnd; while set, touches are not passed to the
     * gesture detector.
     */
    private boolean mScaleDetectorIsActive = false;
    /**
     * Set false by onScaleBegin and back to true only when an ACTION_UP reaches onActionUp, so
     * onScaling stays true until the fingers are lifted after a pinch.
     */
    private boolean mScaleDetectorDetectUp = true;

    private Context mContext = null;
    private OnEventListener mEventListener;

    /**
     * Written by onDoubleTap just before posting the delayed report; the runnable reads the field
     * when it runs, so a second double tap within 100 ms changes the channel reported by the
     * first.
     */
    int mTappedChannel;
    private GestureDetector mGestureDetector;

    /**
     * Consulted for pinch zoom in Full layout, and its isScaled result suppresses swipes and
     * double taps while zoomed.
     */
    OnMonitorScreenScaleListener mOnMonitorScreenScaleListener = null;

    public interface OnMonitorScreenScaleListener {
        public boolean onMonitorScreenScale(boolean enlarge);
        public boolean onMonitorScreenScaleMove(int x, int y);
        public boolean isScaled();
    }

    //생성자
    public MonitorScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mSettings = new UserSettings(context);          //사용자 설정 변경

        mHolder = this.getHolder();                     //화면 홀더
        // The callback makes surfaceCreated and surfaceDestroyed allocate and free the bitmaps
        // this view draws with.
        mHolder.addCallback(this);                      //화면 홀더 콜백

        mContext = context;
        mSurfaceArray = new ChannelSurface[16];
        for (int i = 0; i < 16; i++)
            mSurfaceArray[i] = null;

        // OSD starts enabled; PTZ and playback start false since their fields are never set here.
        mOsd = true;

        // The listener is kept in a field because onTouchEvent also calls its onActionDown and
        // onActionUp directly, outside the GestureDetector.
        mGestureListener = new SimpleGestureListener();
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);
        mScaleDetector = new ScaleGestureDetector(getContext(), this);
    }

    public void setOnMonitorScreenScaleListener(
            OnMonitorScreenScaleListener listener) {
        mOnMonitorScreenScaleListener = listener;
    }

    /**
     * Only Full layout reacts: a factor above 1.02 asks the listener to enlarge, below 0.98 to
     * shrink, and anything between is ignored. Returning true makes the detector measure the next
     * factor from this event, while a false from the listener lets the factor keep accumulating.
     * Example: factor 1.05 calls onMonitorScreenScale(true).
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onScale(ScaleGestureDetector detector) {


        boolean result = true;

        switch (mLayout) {
            case Full:
                Log.e("DORDATIX", "scale factor" + detector.getScaleFactor());
                if (detector.getScaleFactor() > 1.02f) {
                    if (mOnMonitorScreenScaleListener != null) result = mOnMonitorScreenScaleListener
                            .onMonitorScreenScale(true);
                } else if (detector.getScaleFactor() < 0.98f) {
                    if (mOnMonitorScreenScaleListener != null) result = mOnMonitorScreenScaleListener
                            .onMonitorScreenScale(false);
                }
                break;
            case FourByFour:
                break;
            case ThreeByThree:
                break;
            case TwoByTwo:
                break;

            default:
                break;

        }
        return result;
    }

    /**
     * True during a pinch and afterwards until the fingers are lifted, because the up flag is only
     * restored on ACTION_UP.
     */
    public boolean onScaling() {
        return (mScaleDetectorIsActive || !mScaleDetectorDetectUp);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {


        Log.e("DORDATIX", "scale begin");
        mScaleDetectorIsActive = true;
        mScaleDetectorDetectUp = false;
        // Returning true lets the detector go on to report onScale for this pinch.
        return true;

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        Log.e("DORDATIX", "onscale end");
        // Leaves mScaleDetectorDetectUp false, so onScaling still reports true until the next
        // ACTION_UP.
        mScaleDetectorIsActive = false;
    }

    //각 채널의 LiveFrame 출력, 해당 funtion 을 통해서 각 채널의 정보가 저장됌
    public void drawSurface(FrameInfo frameInfo, VideoFrame videoFrame) {
        //기존에 설정한 채널 범위를 벗어 났을 시엔 무시
        if (frameInfo.mChannel < 0 ||
                frameInfo.mChannel > 16 - 1) return;
        // Slots are null before surfaceCreated and after surfaceDestroyed, so frames received then
        // are ignored.
        if (mSurfaceArray[frameInfo.mChannel] == null) return;

        // In Full layout the frame is only stored here; the redraw at the end paints the surface
        // selected by mBaseChannel, so frames of any channel repaint that same picture.
        ChannelSurface chanSurface = mSurfaceArray[frameInfo.mChannel];

        //해당하는 채널이 로그인 한 채널 범위를 벗어 났을 시엔 무시
        if (chanSurface.mNumber - mBaseChannel > 15) return;
        //비트맵 사이즈가 설정이 되지 않았을 경우 예외처리
        if (mScreen.mWidth == 0 || mScreen.mHeight == 0) return;

        // Each channel's bitmap follows its own stream's resolution, within the limits setSize
        // applies.
        if (mLayout == MonitorScreenLayout.Full) {
            chanSurface.setSize(videoFrame.mWidth, videoFrame.mHeight);
        } else
            chanSurface.setSize(videoFrame.mWidth, videoFrame.mHeight);

        //비트맵에 해당 채널의 Frame 픽셀 복사
        try {
            // Any exception from the pixel copy is swallowed; mFrameInfo is still updated below
            // and the bitmap keeps its previous pixels.
            chanSurface.blitFrame(videoFrame.mPixbuf, videoFrame.mWidth, videoFrame.mHeight);
        } catch (Exception e) {
        } ;

        //커런트 프레임의 정보 업데이트
        chanSurface.mFrameInfo = frameInfo;

        //풀 스크린 모드가 아닌 경우엔 캔버스에 해당 채널의 Frame 출력 및 OSD 정보 출력
        if (mLayout != MonitorScreenLayout.Full) {
            //해당하는 Frame 의 x,y 좌표
            Rect dstRect = surfaceRectAtIndex(chanSurface.mNumber - mBaseChannel, mScreen.mWidth, mScreen.mHeight);
            //UI 상에 해당 Frame 들을 그려준다.
            chanSurface.drawInRect(mScreen.mCanvas, dstRect);

            // The OSD text is drawn into the composite bitmap right after the cell, so it becomes
            // part of what capture returns.
            if (mOsd) {    //OSD 가 활성화 된다면..
                //해당 Frame 의 OSD 정보를 출력한다
                drawFrameInfo(chanSurface.mFrameInfo, mScreen.mCanvas, dstRect, fontSize());
            }
        }
        //캔버스 업데이트
        redrawCanvas();
    }

    //PTZ 컨트롤 UI 설정
    public void setPtzControl(PtzControlView ptzControl) {
        // Null is allowed; setPtz and layoutPtzControl skip the control when it is missing.
        mPtzControl = ptzControl;
    }

    //Playback Control UI 설정
    public void setPlaybackControl(PlaybackControlView playbackControl) {
        mPlaybackControl = playbackControl;
    }

    //현재 화면 분할 레이아웃 반환
    public MonitorScreenLayout getLayout() {
        return mLayout;
    }

    //현재 설정에 따른 화면 분할수 설정, 해당 함수는 화면 분활시에 사용
    public void setLayout(MonitorScreenLayout layout) {
        // Nothing is redrawn or cleared here, so the composite keeps cells drawn for the previous
        // layout until clear() runs or new frames cover them.
        mLayout = layout;

        // Grid layouts hide PTZ and turn frame stepping off; Full turns stepping on but leaves PTZ
        // visibility unchanged.
        if (mLayout != MonitorScreenLayout.Full) {
            //분할 화면에서는 PTZ UI 를 숨긴다
            setPtz(false);

            //PlaybackControlView 의 설정은 frame step 기능을 disable 해준다
            if (mPlaybackControl != null)
                mPlaybackControl.setStepEnable(false);
        } else {
            //PlaybackControlView 의 설정은 frame step 기능을 able 해준다
            if (mPlaybackControl != null)
                mPlaybackControl.setStepEnable(true);
        }
    }

    //메인 화면 group(화면 분할 시작 Index)
    public void setBaseChannel(int channel) {
        // No range check here; capture resets out-of-range values to 0, and redrawCanvas draws
        // nothing in Full layout for them.
        mBaseChannel = channel;
    }

    //현재 설정된 스크린의 비트맵 객체를 clear 합니다.(비트맵 캔버스의 전체 화면을 검은색으로 채움)
    public void clear() {
        // Paints the composite black, then both surface buffers black with the grid.
        if (mScreen != null) {
            mScreen.clear();
            clearCanvas();
        }
    }

    //스크린샷 캡쳐
    public Bitmap capture(Date curDate) {
        // drawSurface never draws into the composite in Full layout, so capture first paints the
        // base channel over the whole composite.
        if (mLayout == MonitorScreenLayout.Full) {
            //간혹가다 mBaseChannel 이 이상한 값이 들어오는 경우가 있어 예외처리 한다.
            if (mBaseChannel < 16 && mBaseChannel > 0) {
            } else {
                // Any value outside 1..15 becomes 0, and the reset stays in mBaseChannel for later
                // calls.
                mBaseChannel = 0;
            }

            ChannelSurface chanSurface = mSurfaceArray[mBaseChannel];

            // With no frame received yet on that channel, the composite is returned as it already
            // was.
            if (chanSurface.mFrameInfo != null) {
                Rect dstRect = new Rect(0, 0, mScreen.mWidth, mScreen.mHeight);
                //현재 Frame 을 그려준다
                chanSurface.drawInRect(mScreen.mCanvas, dstRect);

                if (mOsd) {
                    //OSD 정보를 출력한다
                    drawFrameInfo(chanSurface.mFrameInfo, mScreen.mCanvas, dstRect, fontSize());
                }
            }
        }

        Bitmap bitmap;

        //플레이백 모드 시엔 미디어 시간 추가
        if (mPlayback) {
            //기존 캔버스 복제
            bitmap = mScreen.mBitmap.copy(Bitmap.Config.ARGB_8888, true);

            //Frame 에 시간 출력
            Canvas canvas = new Canvas(bitmap);

            // The date text is drawn along the bottom of the copy.
            drawPlaybackInfo(curDate, canvas, new Rect(0, 0, mScreen.mWidth, mScreen.mHeight), fontSize());
        } else
            bitmap = mScreen.mBitmap;

        return bitmap;
    }

    //OSD 정보 활성화 유무 반환
    public boolean osd() {
        return mOsd;
    }

    //OSD 정보 활성화 유무 설정
    public void setOsd(boolean osd) {
        // Cells already drawn into the composite keep or lack their OSD text until new frames for
        // them arrive; only Full layout reflects the change at once.
        mOsd = osd;
        redrawCanvas();
    }

    //PTZ 컨트롤 UI 활성화 유무
    public boolean ptz() {
        return mPtz;
    }

    //PTZ 컨트롤 UI 설정
    public void setPtz(boolean ptz) {
        mPtz = ptz;
        if (mPtzControl != null)
            mPtzControl.setVisibility((ptz) ? View.VISIBLE : View.GONE);
    }

    //플레이백 UI 활성화 유무
    public boolean playback() {
        return mPlayback;
    }

    //플레이백 UI 설정
    public void setPlayback(boolean playback) {
        mPlayback = playback;
        if (mPlaybackControl != null)
            mPlaybackControl.setVisibility((playback) ? View.VISIBLE : View.GONE);
    }

    //플레이백 모드 중 일시 정지 유무
    public boolean paused() {
        // Without a playback control, the view reports not paused and speed 1.
        return (mPlaybackControl != null) ? mPlaybackControl.paused() : false;
    }

    //플레이백 모드 중 일시 정지 설정
    public void setPaused(boolean paused) {
        if (mPlaybackControl != null) mPlaybackControl.setPaused(paused);
    };

    //플레이백 모드 중 속도
    public int speed() {
        return (mPlaybackControl != null) ? mPlaybackControl.speed() : 1;
    };

    //플레이백 모드 중 속도 설정
    public void setSpeed(int speed) {
        if (mPlaybackControl != null) mPlaybackControl.setSpeed(speed);
    };

    /* 이벤트 리스너 정의 */

    public void setOnEventListener(OnEventListener listener) {
        mEventListener = listener;
    }

    /* 뷰 레이아웃 */

    public void layoutPtzControl() {
        //컨텐츠 영역과 실제 화면 사이즈가 다를 수 있기 때문에 레이아웃 새로고침

        Rect rcBounds = new Rect(0, 0, getWidth(), getHeight());
        // Sizes the PTZ overlay to the aspect-fit video area and uses the letterbox gaps as
        // margins. Example: a 1080x1920 view with a 720x480 composite gives content
        // Rect(0,600,1080,1320), so the margins are 0, 600, 0 and 600.
        Rect rcContent = boundsAspectFit(rcBounds, mScreen.mWidth, mScreen.mHeight);

        //화면 비율 설정
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(rcContent.width(), rcContent.height());

        int leftMargin = rcContent.left;
        int topMargin = rcContent.top;
        int rightMargin = getWidth() - rcContent.right;
        int bottomMargin = getHeight() - rcContent.bottom;

        //여백 설정
        params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);

        if (mPtzControl != null) mPtzControl.setLayoutParams(params);
    }

    public void layoutPlaybackControl() {

    }

    //캔버스에 비트맵 그리기
    private void drawScreen(Canvas canvas, Rect rcTarget) {
        // Scales the whole composite into rcTarget; the caller supplies an aspect-fit rectangle so
        // the picture is not distorted.
        canvas.drawBitmap(mScreen.mBitmap, null, rcTarget, null);
    }

    //화면 분할 줄 긋기
    private void drawGrid(Canvas canvas, Rect rcContent) {
        //가로 세로 분할 수량 저장 함수
        int vertical = 0;
        int horizontal = 0;
        double hStride = 0.0f;
        double vStride = 0.0f;

        //0.6 만큼 패딩여백을 추가한다
        double x = rcContent.left + 0.6;
        // The 0.6 px inset puts the first line on the content's left or top pixel and the last on
        // right-1 or bottom-1 after truncation to int, keeping both inside the exclusive Rect
        // bounds.
        double y = rcContent.top + 0.6;
        double w = rcContent.width() - 1.2;
        double h = rcContent.height() - 1.2;

        //1채널 / 4분할 / 9분할 / 16분할 중 해당하는 분할 화면 전송
        switch (mLayout) {
            // One division per side draws only the outer border, two lines each way.
            case Full:
                vertical = 1;
                horizontal = 1;
                hStride = w / horizontal;
                vStride = h / vertical;
                break;
            case TwoByTwo:
                vertical = 2;
                horizontal = 2;
                hStride = w / horizontal;
                vStride = h / vertical;
                break;
            case ThreeByThree:
                vertical = 3;
                horizontal = 3;
                hStride = w / horizontal;
                vStride = h / vertical;
                break;
            case FourByFour:
                vertical = 4;
                horizontal = 4;
                hStride = w / horizontal;
                vStride = h / vertical;
                break;
            default:
                break;
        }

        Paint paint = new Paint();
        paint.setARGB(0xFF, 0x40, 0x40, 0x40);

        //라인 그리기
        for (int i = 0; i < horizontal + 1; i++)
            canvas.drawLine((int) (x + i * hStride), (int) y, (int) (x + i * hStride), (int) (y + h), paint);

        // Each direction draws divisions + 1 lines, so FourByFour draws five vertical and five
        // horizontal lines.
        for (int i = 0; i < vertical + 1; i++)
            canvas.drawLine((int) x, (int) (y + i * vStride), (int) (x + w), (int) (y + i * vStride), paint);
    }

    //플레이백 모드 중의 Frame 정보 출력
    private void drawPlaybackInfo(Date curDate, Canvas canvas, Rect rcTarget, int fontSize) {
        // The GMT string is split on spaces and its first four tokens, day, month, year and time,
        // are kept, dropping the trailing zone token.
        String[] compo = curDate.toGMTString().split(" ");
        String text = String.format("%s %s %s %s", compo[0], compo[1], compo[2], compo[3]);
        int x = rcTarget.left;
        // Left-aligned text uses only the rect's left and bottom, so the baseline sits on the
        // bottom edge of the target.
        int y = rcTarget.bottom - 20;
        int w = rcTarget.width();
        int h = 20;

        drawText(text, canvas, new Rect(x, y, w, y + h), fontSize, Paint.Align.LEFT);
    }

    //Frame 의 OSD 정보 출력
    private void drawFrameInfo(FrameInfo frameInfo, Canvas canvas, Rect rcTarget, int fontSize) {
        //채널 정보 출력(채널 和 title)
        String text = "";


        // Channel and title together give the label text, channel alone the channel text, title
        // alone the raw title, and neither leaves an empty string, which draws nothing visible.
        if (mSettings.shouldChannelDisplay()) {
            if (mSettings.shouldTitleDisplay())
                text = frameInfo.getLabelText();
            else
                text = frameInfo.getChannelText();
        } else if (mSettings.shouldTitleDisplay())
            text = frameInfo.mTitle;

        //뷰의 사이즈가 720 이상일 경우엔 기존 폰트 사이즈의 두배로 설정
        if (canvas.getWidth() >= 720)
            fontSize *= 2;
        //Text 를 적절한 위치에 출력
        int x = rcTarget.left + 5;
        // The text rect ends 5 px above the cell's bottom, and drawText puts the baseline on that
        // edge. Example: FourByFour on a 720-wide composite doubles 9 to 18, so a 180x120 cell at
        // the origin gets y = 120 - 18 - 5 = 97 and a baseline at 115.
        int y = rcTarget.top + rcTarget.height() - fontSize - 5;
        int w = rcTarget.width();
        int h = fontSize;

        drawText(text, canvas, new Rect(x, y, x + w, y + h), fontSize, Paint.Align.LEFT);

        //상태 정보 출력
        if (mSettings.shouldStatusDisplay()) {
            // Status text goes in the left third of the cell, its baseline fontSize + 5 px below
            // the top.
            text = frameInfo.getStatusText(mContext);

            x = rcTarget.left + 5;
            y = rcTarget.top + 5;
            w = (rcTarget.width() * 1) / 3;
            h = fontSize;

            drawText(text, canvas, new Rect(x, y, x + w, y + h), fontSize, Paint.Align.LEFT);
        }

        //시간 정보 출력
        if (mSettings.shouldTimeDisplay() && rcTarget.width() >= 160.0f) {
            // Time is shown only for cells at least 160 px wide, right-aligned so it ends 5 px
            // inside the right edge. Example: a 180-wide cell at x 0 gives x = 60 and w = 115, a
            // right edge at 175.
            text = frameInfo.getDateText();

            x = rcTarget.left + (rcTarget.width() * 1) / 3;
            y = rcTarget.top + 5;
            w = ((rcTarget.width() * 2) / 3) - 5;
            h = fontSize;

            drawText(text, canvas, new Rect(x, y, x + w, y + h), fontSize, Paint.Align.RIGHT);
        }
    }

    /**
     * Places the baseline on rcTarget's bottom and anchors at its left or right edge; the rect's
     * top is never used, so the text can rise above it.
     */
    private void drawText(String text, Canvas canvas, Rect rcTarget, int fontSize, Paint.Align align) {
        int x;
        int y;

        //텍스트용 Paint 생성
        Paint paint = new Paint();

        // Any align other than LEFT, including CENTER, anchors at the right edge.
        if (align == Paint.Align.LEFT) {
            x = rcTarget.left;
            y = rcTarget.bottom;
        } else {
            x = rcTarget.right;
            y = rcTarget.bottom;
        }

        //텍스트 폰트 및 사이즈 설정
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setTextSize(fontSize);
        paint.setTextAlign(align);

        //텍스트의 그리자자 효과를 주기 위해 검은색 텍스트를 4방향 각각 출력한 후에 중심에 흰색 텍스트 출력
        paint.setARGB(255, 0x00, 0x00, 0x00);
        canvas.drawText(text, x, y - 1, paint);
        canvas.drawText(text, x, y + 1, paint);
        canvas.drawText(text, x - 1, y, paint);
        canvas.drawText(text, x + 1, y, paint);
        // White text drawn last covers the middle of the four black copies, leaving a 1 px dark
        // outline.
        paint.setARGB(255, 255, 0xFF, 255);

        //정중앙에 실제 텍스트 출력
        canvas.drawText(text, x, y, paint);
    }

    //뷰 업데이트
    private void redrawCanvas() {
        // lockCanvas returns null while the surface is not available, in which case nothing is
        // drawn.
        Canvas canvas = mHolder.lockCanvas();
        if (canvas != null) {
            try {
                synchronized (mHolder) {
                    //캔버스 사이즈
                    Rect rcBounds = new Rect(0, 0, getWidth(), getHeight());

                    //비트맵 객체가 위치할 곳
                    Rect rcContent = boundsAspectFit(rcBounds, mScreen.mWidth, mScreen.mHeight);

                    // Grid layouts show the composite with grid lines; Full draws the base channel
                    // straight onto the surface, stretched into the rectangle fitted to the
                    // composite's aspect rather than the frame's.
                    if (mLayout != MonitorScreenLayout.Full) {
                        //캔버스에 스크린 비트맵 그리기
                        drawScreen(canvas, rcContent);
                        //캔버스에 외곽라인 그리기
                        drawGrid(canvas, rcContent);
                    } else {
                        //간혹가다 mBaseChannel 이 이상한 값이 들어오는 경우가 있어 예외처리 한다.
                        if (mBaseChannel < 16 && mBaseChannel >= 0) {
                        } else {
                            // Returning here still runs the finally block, so the locked canvas is
                            // always unlocked and posted.
                            return;
                        }

                        ChannelSurface chanSurface = mSurfaceArray[mBaseChannel];

                        //현재 Frame 을 그려준다
                        chanSurface.drawInRect(canvas, rcContent);

                        // In Full layout the OSD text goes onto the surface canvas only, not into
                        // the composite.
                        if ((mOsd)
                                && (chanSurface.mFrameInfo != null)) {
                            //OSD 정보를 출력한다
                            drawFrameInfo(chanSurface.mFrameInfo, canvas, rcContent, fontSize());
                        }
                    }
                }
            } finally {
                mHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    private void clearCanvas() {
        if (mScreen != null) {
            //캔버스 사이즈
            Rect rcBounds = new Rect(0, 0, getWidth(), getHeight());

            //비트맵 객체가 위치할 곳
            Rect rcContent = boundsAspectFit(rcBounds, mScreen.mWidth, mScreen.mHeight);
            //더블 버퍼 양쪽을 모두 검은색으로 채운다.
            for (int i = 0; i < 2; i++) {
                Canvas canvas = mHolder.lockCanvas();
                if (canvas != null) {
                    try {
                        synchronized (mHolder) {
                            canvas.drawARGB(0xFF, 0x00, 0x00, 0x00);

                            // The grid is drawn even in Full layout, where it is just the border,
                            // so empty cells are outlined before any frame arrives.
                            drawGrid(canvas, rcContent);
                        }
                    } finally {
                        mHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }

        }
    }

    /**
     * Returns cell i's rectangle in composite coordinates, row-major, with i reduced modulo the
     * cell count; an unrecognised layout gives an empty rect at the origin.
     */
    private Rect surfaceRectAtIndex(int i, int w, int h) {
        double x = 0.0f;
        double y = 0.0f;
        double width = 0.0f;
        double height = 0.0f;
        double hStride;
        double vStride;

        switch (mLayout) {
            case Full:
                hStride = (double) w / 1;
                vStride = (double) h / 1;

                x = hStride * ((i % (1 * 1)) % 1);
                y = vStride * ((i % (1 * 1)) / 1);
                width = hStride;
                height = vStride;
                break;
            case TwoByTwo:
                hStride = (double) w / 2;
                vStride = (double) h / 2;

                x = hStride * ((i % (2 * 2)) % 2);
                y = vStride * ((i % (2 * 2)) / 2);
                width = hStride;
                height = vStride;
                break;
            case ThreeByThree:
                hStride = (double) w / 3;
                vStride = (double) h / 3;

                x = hStride * ((i % (3 * 3)) % 3);
                y = vStride * ((i % (3 * 3)) / 3);
                width = hStride;
                height = vStride;
                break;
            case FourByFour:
                hStride = (double) w / 4;
                vStride = (double) h / 4;

                // Example: on a 720x480 composite, i = 6 gives column 2 and row 1, so
                // Rect(360,120,540,240).
                x = hStride * ((i % (4 * 4)) % 4);
                y = vStride * ((i % (4 * 4)) / 4);
                width = hStride;
                height = vStride;
                break;
            default:
                break;

        }
        Rect rect = new Rect((int) x, (int) y, (int) (x + width), (int) (y + height));

        return rect;
    }

    /**
     * Base sizes per layout; drawFrameInfo doubles them on canvases at least 720 wide, and
     * drawPlaybackInfo uses them unchanged.
     */
    private int fontSize() {
        int fontSize = 9;

        switch (mLayout) {
            case Full:
                fontSize = 20;
                break;
            case TwoByTwo:
                fontSize = 13;
                break;
            case ThreeByThree:
                fontSize = 11;
                break;
            case FourByFour:
                fontSize = 9;
                break;
            default:
                break;
        }
        return fontSize;
    }

    /**
     * Finds the largest rectangle with the width/height ratio that fits rcTarget, then centres it
     * using the view's own size, so callers pass a rect at the origin sized like the view.
     */
    private Rect boundsAspectFit(Rect rcTarget, int width, int height) {
        double x;
        double y;
        double w;
        double h;
        double aspectRatio = (double) width / (double) height;

        w = h = rcTarget.height();   // initially
        // Starts from full height; if that makes it too wide, width is capped and height
        // recomputed. Example: ratio 1.5 in a 1080x1920 view gives 2880 wide, capped to 1080x720.
        w = h * aspectRatio;

        if (w > rcTarget.width()) {        // width not enough
            w = rcTarget.width();
            h = w / aspectRatio;
        }

        x = (getWidth() - w) / 2.0f;
        y = (getHeight() - h) / 2.0f;

        Rect rect = new Rect((int) x, (int) y, (int) (x + w), (int) (y + h));

        return rect;
    }

    private int pointToIndex(int x, int y) {
        int index = 0;
        int hIndex = 0;
        int vIndex = 0;
        int width, height;

        //캔버스 사이즈
        Rect rcBounds = new Rect(0, 0, getWidth(), getHeight());

        //비트맵 객체가 위치할 곳
        Rect rcContent = boundsAspectFit(rcBounds, mScreen.mWidth, mScreen.mHeight);

        // Touches outside the fitted content return -1; points on the edges count as inside.
        if ((x < rcContent.left ||  //터치 좌표의 X 좌표가 스크린의 왼쪽 보더라인보다 작고 || 
                //터치 좌표의 X 좌표가 스크린의 오른쪽 보더라인보다 크고 || 
                x > rcContent.right) ||
                //터치 좌표의 Y 좌표가 스크린의 윗 보더라인보다 작고 ||
                //터치 좌표의 Y 좌표가 스크린의 아랫 보더라인보다 크다면.. 인덱스는 없음
                (y < rcContent.top || y > rcContent.bottom))
            return -1;

        //너비, 높이 정보 저장
        width = rcContent.width();
        height = rcContent.height();

        // Full layout always yields cell 0; the others divide the offset by the cell size using
        // integer division. Example: content 1080x720 at top 600, 4x4, touch (300,800) gives row
        // 200/180 = 1, column 300/270 = 1, index 5.
        switch (mLayout) {
            case Full:
                break;
            case TwoByTwo:
                vIndex = (y - rcContent.top) / (height / 2);
                hIndex = (x - rcContent.left) / (width / 2);

                index = (vIndex * 2) + hIndex;

                break;
            case ThreeByThree:
                vIndex = (y - rcContent.top) / (height / 3);
                hIndex = (x - rcContent.left) / (width / 3);

                index = (vIndex * 3) + hIndex;
                break;
            case FourByFour:
                vIndex = (y - rcContent.top) / (height / 4);
                hIndex = (x - rcContent.left) / (width / 4);

                index = (vIndex * 4) + hIndex;

                break;
            default:
                break;

        }
        return index;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only touches inside the fitted content are processed; others return false.
        boolean result = true;
        if (mScreen != null) {
            //캔버스 사이즈
            Rect rcBounds = new Rect(0, 0, getWidth(), getHeight());
            Rect rcContent = boundsAspectFit(rcBounds, mScreen.mWidth, mScreen.mHeight);
            if (rcContent.contains((int) e.getX(), (int) e.getY())) {
                // During a pinch the gesture detector is bypassed and the start point follows the
                // finger, so a swipe after the pinch is measured from its last position.
                if (mScaleDetectorIsActive) {
                    mTouchBeginX = e.getX();
                    mTouchBeginY = e.getY();
                } else if (!mScaleDetectorIsActive) {
                    // When the gesture detector reports the event handled, as a double tap does
                    // through onDoubleTap returning true, the method returns before the down/up
                    // tracking and the scale detector see it.
                    if (mGestureDetector.onTouchEvent(e)) return true;
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        mGestureListener.onActionDown(e);
                    } else if (e.getAction() == MotionEvent.ACTION_UP) {
                        mGestureListener.onActionUp(e);
                    }
                }
                // Every other in-content event reaches the scale detector, including those from
                // the pinch-active branch.
                mScaleDetector.onTouchEvent(e);
                if (e.getAction() == MotionEvent.ACTION_MOVE) {
                    result = false;
                }
            } else result = false;
        }
        return result;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        //스크린 객체 생성
        int width = 720;
        // The composite is 720x480 unless both display sides are under 720, then 320x240. Example:
        // a 480x800 display keeps 720x480 because its height is not under 720.
        int height = 480;

        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();

            if (display != null) {
                int displayHeight = display.getHeight();
                int displayWidth = display.getWidth();

                if ((displayHeight < 720)
                        && (displayWidth < 720)) {
                    width = 320;
                    height = 240;
                }
            }
        }

        //비트맵 객체 생성
        mScreen = new ScreenContext(width, height);

        // All sixteen surfaces start without a bitmap or frame info; each allocates on its first
        // frame.
        for (int i = 0; i < 16; i++)
            mSurfaceArray[i] = new ChannelSurface(i);

        //뷰 업데이트
        clearCanvas();
    }

    @Override
    //현재 설정된 스크린의 비트맵 객체와 채널의 Frame 비트맵 객체를 제거합니다.
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Afterwards mScreen and every slot are null, so drawSurface drops frames until the
        // surface is created again.
        if (mScreen != null) {
            if (mScreen.mBitmap != null) {
                //기존 비트맵 제거
                mScreen.mBitmap.recycle();
                mScreen.mBitmap = null;
            }

            if (mScreen.mCanvas != null) mScreen.mCanvas = null;

            mScreen = null;
        }

        for (int i = 0; i < 16; i++) {
            if (mSurfaceArray[i] != null) {
                if (mSurfaceArray[i].mBitmap != null) {
                    mSurfaceArray[i].mBitmap.recycle();
                    mSurfaceArray[i].mBitmap = null;
                }
                mSurfaceArray[i] = null;
            }
        }

        //garbage collect
        System.gc();
    }

    /**
     * Also called directly from onTouchEvent for the down/up handling the GestureDetector does not
     * cover.
     */
    private SimpleGestureListener mGestureListener;

    /**
     * Start of the current touch, set on ACTION_DOWN and during pinches; onActionUp measures
     * swipes from it.
     */
    private float mTouchBeginX;
    private float mTouchBeginY;

    private final class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Not a GestureDetector callback; onTouchEvent calls it for ACTION_DOWN outside a pinch.
         */
        public boolean onActionDown(MotionEvent e) {
            mTouchBeginX = e.getX();
            mTouchBeginY = e.getY();
            return true;
        }

        /**
         * Ends the post-pinch state, then, unless zoomed, reports a swipe over 300 px. Horizontal
         * is checked first, so a diagonal move past 300 both ways counts as horizontal. Example:
         * down at (100,500), up at (500,520) gives dx 400 and swipe(true).
         */
        public void onActionUp(MotionEvent e) {
            Log.e("DORDATIX", "UP");
            mScaleDetectorDetectUp = true;
            boolean isScaleMode = false;
            if (mOnMonitorScreenScaleListener != null)
                isScaleMode = mOnMonitorScreenScaleListener.isScaled();
            if (!isScaleMode) {
                if (Math.abs(e.getX() - mTouchBeginX) > 300) {
                    if (mEventListener != null)
                        mEventListener
                                .onMonitorScreenGestureSwipe(e.getX() > mTouchBeginX);
                } else if (Math.abs(e.getY() - mTouchBeginY) > 300) {
                    if (mEventListener != null)
                        mEventListener
                                .onMonitorScreenGestureSwipe(e.getY() > mTouchBeginY);
                }
            }
        }


        @Override
        public boolean onDoubleTap(MotionEvent e) {
            boolean isScaleMode = false;
            if (mOnMonitorScreenScaleListener != null)
                isScaleMode = mOnMonitorScreenScaleListener.isScaled();
            if (!isScaleMode) {
                // The second tap's point is mapped to a cell; points outside the content give -1
                // and are ignored.
                int tapChannel = pointToIndex((int) e.getX(), (int) e.getY());

                if (tapChannel >= 0) {
                    mTappedChannel = mBaseChannel + tapChannel;
                    if (mEventListener != null) {
                        // A Handler created without arguments posts to the current thread's
                        // looper, here the thread delivering touch events, so the listener is
                        // called there 100 ms later.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mEventListener
                                        .onMonitorScreenGestureTap(2, mTappedChannel);
                            }
                        }, 100);
                    }
                }
            }
            // Returns true even when zoomed or outside the content, so the double tap is always
            // consumed.
            return true;
        }
    }
}
