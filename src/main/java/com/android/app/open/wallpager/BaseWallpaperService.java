/*
 * Runs a live wallpaper whose engine redraws one frame every internalTimer milliseconds and turns
 * touches into callbacks on a WallpagerActionListener. On the first valid surface size, engineInit
 * loads resources, reads the stored effect and fills dynamicList with that effect's animated
 * scenes. Each frame is drawn in layers: every scene's setup, then the background scene, then the
 * optional decorate scene, then each dynamic scene, which is also moved to its next frame. The
 * service and engine share deviceInfo (screen size, visibility, offsets), prefs, mSurfaceHolder
 * and the static effect, and the redraw loop keeps running only while the wallpaper is visible and
 * a canvas can be locked.
 */
package com.android.app.open.wallpager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.android.app.open.util.OpenLog;
import com.android.app.open.wallpager.scene.DynamicScene;
import com.android.app.open.wallpager.scene.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the resources, the background scene (which must not be null once drawing
 * starts), the scenes for each effect, the optional decorate scene, the touch listener and the
 * update check.
 */
public abstract class BaseWallpaperService extends WallpaperService implements
        WallpaperServiceContext {
    public static final String TAG = "WallpaperService";

    protected DeviceInfo deviceInfo = new DeviceInfo();

    /**
     * Animated layers that are drawn and advanced one frame on every redraw, in list order, so
     * later entries paint over earlier ones.
     */
    protected List<DynamicScene> dynamicList = new ArrayList<DynamicScene>();

    /**
     * Delay in milliseconds between frames, read when each redraw is posted; the default of 10
     * means the next frame is queued 10 ms after the previous one is drawn.
     */
    protected int internalTimer = 10;
    protected SharedPreferences prefs;
    /**
     * Kept in step with the boolean preference "lockScenePref": read when an engine is built and
     * updated from the preference listener.
     */
    protected boolean lockScene = false;

    protected SurfaceHolder mSurfaceHolder;
    protected boolean mSurfaceOK = false;

    /**
     * Created when the service is constructed, so posted redraws run on the looper of that thread.
     */
    protected Handler handler = new Handler();

    public static final String PS_KEY = "ye.girllivewallpaper";
    /** 当前渲染效果 */
    protected static int effect = 1;
    protected long beforePost;
    /**
     * Used when no "effect" value has been stored yet, both in engineInit and in the preference
     * listener.
     */
    protected int defaultEffect = 1;

    public void setDefaultEffect(int effect) {
        this.defaultEffect = effect;
    }

    /**
     * Set only after the first full engineInit pass, so later surface changes keep the loaded
     * resources and scenes instead of reloading them.
     */
    private boolean init = false;

    /**
     * Step order matters: resources load before the background scene is fetched, and the stored
     * effect must be set before addDynamicScrene, because that method picks scenes from the static
     * effect.
     */
    public void engineInit() {
        if (init == false) {
            loadResources();
            getBackgroupScene();
            prefs = BaseWallpaperService.this
                    .getSharedPreferences(PS_KEY, Context.MODE_PRIVATE);
            int effect = prefs.getInt("effect", defaultEffect);
            setEffect(effect);
            getDynamicList().clear();
            addDynamicScrene();
            init = true;
        }

    }

    /**
     * Maps the static effect to a scene set: 1 adds stars, 2 bubbles, 4 waves, and 3 empties the
     * list so only background and decoration are drawn; any other value adds nothing.
     */
    public void addDynamicScrene() {
        if (effect == 1) {
            addStarDynamicScrene();
        } else if (effect == 2) {
            addBubbleDynamicScrene();
        } else if (effect == 3) {
            getDynamicList().clear();
        } else if (effect == 4) {
            addWaveDynamicScrene();
        }
    }

    /**
     * Static, so every engine of this process shares the same effect value.
     */
    public static void setEffect(int effect) {
        BaseWallpaperService.effect = effect;
    }

    public abstract void loadResources();

    /**
     * 当用户设置的触摸事件
     */
    public abstract WallpagerActionListener getWallpagerActionListener();

    /**
     * 加载背景场景
     */
    public abstract Scene getBackgroupScene();

    /**
     * 加载装饰场景
     */
    public abstract Scene getDecorateScene();

    /**
     * 水滴
     */
    public abstract void addBubbleDynamicScrene();

    /**
     * 星星
     */
    public abstract void addStarDynamicScrene();

    /**
     * 雨滴
     */
    public void addWaveDynamicScrene() {

    }

    public abstract void checkUpdate();

    @Override
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public WallpaperService getWallpaperService() {
        return this;
    }

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    /**
     * Does nothing while prefs is still null; commit writes the value before returning.
     */
    public void writeSelectedIndex(int index) {
        if (prefs != null) {
            prefs.edit().putInt("selectedIndex", index).commit();
        }
    }

    /**
     * Returns defaultValue until prefs has been assigned by an engine or by engineInit.
     */
    public int getSelectedIndex(int defaultValue) {
        return prefs != null ? prefs.getInt("selectedIndex", defaultValue)
                : defaultValue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        checkUpdate();
    }

    /**
     * Locks on mSurfaceHolder, so it needs the holder stored in the engine's onCreate before it is
     * called.
     */
    public boolean surfaceOK() {
        synchronized (mSurfaceHolder) {
            return mSurfaceOK;
        }
    }

    public void setSurfaceOK(boolean mSurfaceOK) {
        synchronized (mSurfaceHolder) {
            this.mSurfaceOK = mSurfaceOK;
        }
    }

    /**
     * 绘制开始,所有的setup都这此更新
     */
    protected void setups() {
        getBackgroupScene().setup();
        if (getDecorateScene() != null) {
            getDecorateScene().setup();
        }
        // Every dynamic scene gets its setup before any layer is drawn, so all layers of a frame
        // are prepared from the same state.
        for (DynamicScene scene : dynamicList) {
            scene.setup();
        }
    }

    protected void drawBackgroup(Canvas c) {
        getBackgroupScene().draw(c);
    }

    protected void drawDecorate(Canvas c) {
        Scene scene = getDecorateScene();
        if (scene != null) {
            scene.draw(c);
            // A decorate scene that is also dynamic advances one frame each time it is drawn, just
            // like the entries of dynamicList.
            if (scene instanceof DynamicScene) {
                ((DynamicScene) scene).nextFrame();
                ((DynamicScene) scene).clear();
            }
        }
    }

    /**
     * Draw, nextFrame and clear run in that order for each scene, so each frame is painted first
     * and only then advanced.
     */
    public void drawDynimicScene(Canvas c) {
        for (DynamicScene scene : dynamicList) {
            scene.draw(c);
            scene.nextFrame();
            scene.clear();
        }
    }

    /**
     * Called at the start of every frame, so a missing background scene fails at once instead of
     * drawing an incomplete picture.
     */
    public void validate() {
        if (getBackgroupScene() == null) {
            throw new RuntimeException("SetBackgroupScene First");
        }
    }

    public List<DynamicScene> getDynamicList() {
        return dynamicList;
    }

    /**
     * Each engine receives surface, visibility, offset and touch events and runs the redraw loop
     * through the service's shared fields.
     */
    public class WallpaperEngine extends Engine implements
            SharedPreferences.OnSharedPreferenceChangeListener

    {

        public static final String TAG = "WallpaperService.WallpaperEngine";
        float downX;
        float downY;
        float upX;
        float upY;
        /**
         * Minimum travel in pixels for a swipe: 10 horizontally and 20 vertically.
         */
        private int MOVE_LEFT_RIGHT_FLAG = 10;
        private int MOVE_UP_DOWN_FLAG = 20;

        /**
         * Registers itself for preference changes and reads the lock flag; it assigns the shared
         * prefs again, so prefs is set even before engineInit runs.
         */
        public WallpaperEngine() {
            super();

            OpenLog.d(TAG, "engineInit");

            prefs = BaseWallpaperService.this
                    .getSharedPreferences(PS_KEY, Context.MODE_PRIVATE);
            prefs.registerOnSharedPreferenceChangeListener(this);
            lockScene = prefs.getBoolean("lockScenePref", false);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            mSurfaceHolder = surfaceHolder;

            setTouchEventsEnabled(true);

            OpenLog.d(TAG, "onCreate");
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            OpenLog.d(TAG, "onSurfaceCreated");
            super.onSurfaceCreated(holder);
            setSurfaceOK(true);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format,
                int width, int height) {
            OpenLog.d(TAG, "onSurfaceChanged");

            // A non-positive size falls back to the default display size, so deviceInfo never
            // holds a zero screen size from this callback.
            if (width > 0 && height > 0) {
                deviceInfo.setScreenHeight(height);
                deviceInfo.setScreenWidth(width);
            } else {
                // width或height无效时改用屏幕尺寸
                WindowManager wm = (WindowManager) BaseWallpaperService.this
                        .getSystemService(Context.WINDOW_SERVICE);
                int newwidth = wm.getDefaultDisplay().getWidth();
                int newheight = wm.getDefaultDisplay().getHeight();
                deviceInfo.setScreenHeight(newheight);
                deviceInfo.setScreenWidth(newwidth);
            }

            // Runs after the screen size is stored, so resource loading and scene setup can read
            // the size from deviceInfo.
            engineInit();

            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            OpenLog.d(TAG, "onVisibilityChanged->" + visible);
            deviceInfo.setVisible(visible);
            // Becoming visible draws a frame right away, which posts the next one; becoming hidden
            // removes the pending redraw, which ends the loop.
            if (visible) {
                draws();
            } else {
                handler.removeCallbacks(runnable);
            }
        }

        @Override
        public void onDestroy() {
            OpenLog.d(TAG, "onDestroy");
            handler.removeCallbacks(runnable);
            prefs.unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
            // An "effect" change sets the shared effect and replaces the scenes with that effect's;
            // other keys only produce the log line.
            if (key.equals("lockScenePref")) {
                boolean value = sp.getBoolean(key, false);
                lockScene = value;
            } else if (key.contains("effect")) {
                int tmpEffect = sp.getInt(
                        "effect", defaultEffect);
                // 刚修改完，重新加载渲染类型
                BaseWallpaperService.setEffect(tmpEffect);
                getDynamicList().clear();
                addDynamicScrene();
            }
            OpenLog.d(TAG, "onSharedPreferenceChanged, key->" + key);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            OpenLog.d(TAG, "onSurfaceDestroyed");
            handler.removeCallbacks(runnable);
            super.onSurfaceDestroyed(holder);
        }

        /**
         * Besides stopping the loop, marks the surface unusable, so draws skips locking a canvas
         * until onSurfaceCreated sets the flag again.
         */
        public void hide() {
            deviceInfo.setVisible(false);
            handler.removeCallbacks(runnable);
            setSurfaceOK(false);
        }

        /**
         * description：处理点击事件 , 滑动事件
         */
        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);

            // DOWN stores the start point, UP compares the end point with it to pick a swipe, and
            // MOVE forwards each move; every callback gets the current event through
            // setMotionEvent first.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    // 事件层回调
                    WallpagerActionListener l = getWallpagerActionListener();
                    if (l != null) {
                        l.setMotionEvent(event);
                        l.actionDown(BaseWallpaperService.this);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    upX = event.getX();
                    upY = event.getY();
                    // 触摸位置落在屏幕底部区域内，则不做处理
                    if (upY > deviceInfo.getScreenHeight()
                            - deviceInfo.getScreenBottonHeight()) {
                        // A release inside the bottom strip ends handling with no swipe or click;
                        // with a height of 1920 and a bottom height of 200, any release below y =
                        // 1720 is ignored.
                        break;
                    }
                    /** 判断滑动 */

                    // 两点的距离
                    float x = Math.abs(upX - downX);
                    float y = Math.abs(upY - downY);
                    // For a touch that ends where it started, z is 0, y / z is NaN and Math.round
                    // gives an angle of 0; no swipe fires then, because every swipe branch needs
                    // at least 10 or 20 pixels of travel.
                    double z = Math.sqrt(x * x + y * y);

                    // 计算角度
                    int jiaodu = Math.round((float) (Math.asin(y / z) / Math.PI * 180));
                    // Left and right win over up and down when the angle to the horizontal is at
                    // most 45 degrees; for a move from (100, 50) to (70, 60), x = 30, y = 10, z ≈
                    // 31.6 and asin(0.316) ≈ 18 degrees, so it counts as a left swipe.
                    if (downX - upX >= MOVE_LEFT_RIGHT_FLAG && jiaodu <= 45) {
                        OpenLog.d("onTouchEvent-ACTION_UP", "角度:"
                                + jiaodu + ", 动作:左");
                        // 向左滑动
                        // 事件层回调
                        l = getWallpagerActionListener();
                        if (l != null) {
                            l.setMotionEvent(event);
                            l.actionLeft(BaseWallpaperService.this);
                        }
                    } else if (upX - downX >= MOVE_LEFT_RIGHT_FLAG
                            && jiaodu <= 45) {
                        OpenLog.d("onTouchEvent-ACTION_UP", "角度:"
                                + jiaodu + ", 动作:右");
                        // 向右滑动
                        // 事件层回调
                        l = getWallpagerActionListener();
                        if (l != null) {
                            l.setMotionEvent(event);
                            l.actionRight(BaseWallpaperService.this);
                        }
                    } else if (downY - upY >= MOVE_UP_DOWN_FLAG) {
                        OpenLog.d("onTouchEvent-ACTION_UP", "角度:"
                                + jiaodu + ", 动作:上");
                        // 向上滑动
                        // 事件层回调
                        l = getWallpagerActionListener();
                        if (l != null) {
                            l.setMotionEvent(event);
                            l.actionUp(BaseWallpaperService.this);
                        }
                    } else if (upY - downY >= MOVE_UP_DOWN_FLAG) {
                        OpenLog.d("onTouchEvent-ACTION_UP", "角度:"
                                + jiaodu + ", 动作:下");
                        // 向下滑动
                        // 事件层回调
                        l = getWallpagerActionListener();
                        if (l != null) {
                            l.setMotionEvent(event);
                            l.actionDown(BaseWallpaperService.this);
                        }
                    }

                    /** 判断点击 */
                    if (Math.abs(upX - downX) <= 2 && Math.abs(downY - upY) <= 2) {
                        OpenLog.d("onTouchEvent-ACTION_CLCIK",
                                "角度:"
                                        + jiaodu + ", 动作:点击");
                        // 事件层回调
                        l = getWallpagerActionListener();
                        // The flag passed to actionClick is true when the press began in the left
                        // half of the screen, including the exact middle.
                        if (l != null) {
                            l.setMotionEvent(event);
                            l.actionClick(BaseWallpaperService.this,
                                    downX <= (deviceInfo.getScreenWidth() / 2));
                        }

                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 事件层回调
                    l = getWallpagerActionListener();
                    if (l != null) {
                        l.setMotionEvent(event);
                        l.move(BaseWallpaperService.this);
                    }
                    break;

                default:
                    break;
            }
        }

        /**
         * description：获取桌面滑动的xPixelOffset
         */
        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                float xOffsetStep, float yOffsetStep, int xPixelOffset,
                int yPixelOffset) {
            OpenLog.d("onOffsetsChanged", "xPixelOffset:" + xPixelOffset);

            // Stores the launcher's pixel scroll offsets so scenes can read them from deviceInfo
            // when they draw.
            deviceInfo.setxOffset(xPixelOffset);
            deviceInfo.setyOffset(yPixelOffset);

            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
                    xPixelOffset,
                    yPixelOffset);
        }

        /** 这个是绘制 */
        protected final Runnable runnable = new Runnable() {
            public void run() {
                draws();
            }
        };

        /**
         * Each call draws one frame and posts itself again only if a canvas was locked, so the
         * loop stops by itself once the wallpaper is hidden or surfaceOK is false.
         */
        protected void draws() {

            // Reads the holder from the engine on every frame instead of relying on the one stored
            // earlier.
            if (deviceInfo.isVisible()) {
                BaseWallpaperService.this.validate();
                mSurfaceHolder = getSurfaceHolder();
                Canvas c = null;
                try {
                    // The canvas is unlocked and posted in finally, so a scene that throws while
                    // drawing still releases the surface.
                    if (surfaceOK()) {
                        c = mSurfaceHolder.lockCanvas();
                        if (c != null) {
                            synchronized (mSurfaceHolder) {
                                // 绘制的内容
                                BaseWallpaperService.this.setups();
                                BaseWallpaperService.this
                                        .drawBackgroup(c);
                                BaseWallpaperService.this
                                        .drawDecorate(c);
                                BaseWallpaperService.this
                                        .drawDynimicScene(c);

                            }
                        } else {
                            // Thrown when the surface is marked usable but lockCanvas gives no
                            // canvas; c stays null, so nothing is unlocked and no next frame is
                            // posted.
                            throw new RuntimeException("请先停止壁纸再开启");
                        }
                    }
                } finally {
                    if (c != null) {
                        mSurfaceHolder.unlockCanvasAndPost(c);
                    }
                }
                // The delay is read through the synchronized getter, so a new interval set with
                // setInternalTimer takes effect on the next frame.
                if (null != c) {
                    handler.postDelayed(runnable, getInternalTimer());
                }
            }
        }
    }

    /**
     * Both accessors synchronize on the service, so the interval can be changed from another
     * thread while the loop is running.
     */
    public synchronized int getInternalTimer() {
        return internalTimer;
    }

    public synchronized void setInternalTimer(int internalTimer) {
        this.internalTimer = internalTimer;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        OpenLog.d(TAG, "onStart 22");

    }

}
