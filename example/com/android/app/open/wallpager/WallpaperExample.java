package com.android.app.open.wallpager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MotionEvent;

import com.android.app.open.wallpager.scene.DynamicScene;
import com.android.app.open.wallpager.scene.Scene;
import com.android.internal.view.BaseSurfaceHolder;
import com.tortemex.app.wls.Service;

import java.time.Duration;
import standin.StandInServer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The example app's live wallpaper, run as the system would run it: the service is created, an
 * engine gets a surface, becomes visible, draws frames, receives touches, launcher offsets and
 * preference changes, and is hidden again.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperExample {

    /** A plain background: one colour, shifted by the launcher's offset. */
    static class Background implements Scene {
        final WallpaperServiceContext context;
        int frames;
        int color;

        Background(WallpaperServiceContext context) {
            this.context = context;
        }

        public void setup() {
            frames++;
        }

        public void draw(Canvas c) {
            color = Color.rgb(16, 32, 74 - context.getDeviceInfo().getxOffset() / 20);
            c.drawColor(color);
        }
    }

    /** Stars: fixed points whose brightness changes every frame. */
    static class Stars implements DynamicScene {
        final Paint paint = new Paint();
        int frame;

        public void setup() {
        }

        public void draw(Canvas c) {
            paint.setColor(Color.argb(155 + (frame * 10) % 100, 255, 255, 200));
            for (int i = 0; i < 12; i++) {
                c.drawCircle(20 + i * 37 % 440, 30 + i * 53 % 700, 3, paint);
            }
        }

        public void nextFrame() {
            frame++;
        }

        public void clear() {
        }

        public String toString() {
            return "stars(frame " + frame + ")";
        }
    }

    /** Bubbles: rise 4 px a frame; those past the top are cleared and a new one starts below. */
    static class Bubbles implements DynamicScene {
        final Paint paint = new Paint();
        final List<float[]> bubbles = new ArrayList<float[]>();
        final int height;

        Bubbles(int height) {
            this.height = height;
            paint.setColor(Color.argb(160, 120, 200, 255));
            for (int i = 0; i < 5; i++) {
                bubbles.add(new float[] {40 + i * 90, height - i * 150});
            }
        }

        public void setup() {
        }

        public void draw(Canvas c) {
            for (float[] b : bubbles) {
                c.drawCircle(b[0], b[1], 12, paint);
            }
        }

        public void nextFrame() {
            for (float[] b : bubbles) {
                b[1] -= 4;
            }
        }

        public void clear() {
            for (float[] b : bubbles) {
                if (b[1] < -12) {
                    b[1] = height + 12;
                }
            }
        }

        public String toString() {
            return "bubbles(first at y " + bubbles.get(0)[1] + ")";
        }
    }

    /** Waves: a sine line whose phase moves every frame. */
    static class Waves implements DynamicScene {
        final Paint paint = new Paint();
        int phase;

        public void setup() {
            paint.setColor(Color.rgb(80, 160, 255));
        }

        public void draw(Canvas c) {
            for (int x = 0; x < c.getWidth(); x += 4) {
                c.drawPoint(x, c.getHeight() / 2 + (float) (20 * Math.sin((x + phase) / 30.0)), paint);
            }
        }

        public void nextFrame() {
            phase += 6;
        }

        public void clear() {
        }

        public String toString() {
            return "waves(phase " + phase + ")";
        }
    }

    /** The example app's wallpaper service, with itself as the touch listener. */
    public static class ExampleWallpaper extends BaseWallpaperService implements WallpagerActionListener {
        Background background;
        MotionEvent event;

        @Override
        public void loadResources() {
            background = new Background(this);
            deviceInfo.setScreenBottonHeight(deviceInfo.getScreenHeight() / 10);
            System.out.println("loadResources: screen " + deviceInfo.getScreenWidth() + "x"
                    + deviceInfo.getScreenHeight() + ", bottom strip " + deviceInfo.getScreenBottonHeight());
        }

        @Override
        public Scene getBackgroupScene() {
            return background;
        }

        @Override
        public Scene getDecorateScene() {
            return null;
        }

        @Override
        public WallpagerActionListener getWallpagerActionListener() {
            return this;
        }

        @Override
        public void addStarDynamicScrene() {
            dynamicList.add(new Stars());
        }

        @Override
        public void addBubbleDynamicScrene() {
            dynamicList.add(new Bubbles(deviceInfo.getScreenHeight()));
        }

        @Override
        public void addWaveDynamicScrene() {
            dynamicList.add(new Waves());
        }

        @Override
        public void checkUpdate() {
            Service.startBind(this, Service.UPDATE_VERSION);
        }

        public void setMotionEvent(MotionEvent event) {
            this.event = event;
        }

        void said(String action) {
            System.out.println("  listener: " + action + " at " + event.getX() + "," + event.getY());
        }

        public void actionDown(WallpaperServiceContext context) {
            said("actionDown");
        }

        public void actionUp(WallpaperServiceContext context) {
            said("actionUp");
        }

        public void actionLeft(WallpaperServiceContext context) {
            said("actionLeft");
        }

        public void actionRight(WallpaperServiceContext context) {
            said("actionRight");
        }

        public void move(WallpaperServiceContext context) {
            said("move");
        }

        public void actionClick(WallpaperServiceContext context, boolean leftHalf) {
            said("actionClick leftHalf=" + leftHalf);
        }
    }

    /** The system's surface: its canvas draws into a bitmap. */
    static class BitmapHolder extends BaseSurfaceHolder {
        final Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);

        public Canvas lockCanvas() {
            return new Canvas(bitmap);
        }

        public void unlockCanvasAndPost(Canvas c) {
        }

        public void onUpdateSurface() {
        }

        public void onRelayoutContainer() {
        }

        public boolean onAllowLockCanvas() {
            return true;
        }

        public boolean isCreating() {
            return false;
        }

        public void setKeepScreenOn(boolean on) {
        }
    }

    static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void touch(BaseWallpaperService.WallpaperEngine engine, String what, float x, float y, float x2, float y2) {
        System.out.println("touch " + what + ": " + x + "," + y + " -> " + x2 + "," + y2);
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        engine.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    @Test
    public void runWallpaper() throws Exception {
        // the system's part for checkUpdate: the app's push-service meta-data, the push Service
        // that bindService reaches, and its server
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("app_id", "1001");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        ServiceController<Service> push = Robolectric.buildService(Service.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Service.class), push.get().onBind(null));

        System.out.println("create the wallpaper service (its onCreate runs checkUpdate)");
        ExampleWallpaper wallpaper = Robolectric.setupService(ExampleWallpaper.class);
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && shadowOf(notices).size() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Notification n : shadowOf(notices).getAllNotifications()) {
            System.out.println("checkUpdate: the push service offers " + n.extras.getCharSequence(Notification.EXTRA_TITLE));
        }
        wallpaper.getSharedPreferences(BaseWallpaperService.PS_KEY, 0).edit().putInt("effect", 2).commit();
        System.out.println("stored effect 2 (bubbles)");

        BaseWallpaperService.WallpaperEngine engine = (BaseWallpaperService.WallpaperEngine) wallpaper.onCreateEngine();
        BitmapHolder holder = new BitmapHolder();
        ReflectionHelpers.setField(engine, "mSurfaceHolder", holder);
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
        System.out.println("surface 480x800: scenes " + wallpaper.getDynamicList());

        engine.onVisibilityChanged(true);
        run(100);
        System.out.println("visible, 100 ms: frames " + wallpaper.background.frames + ", scenes "
                + wallpaper.getDynamicList() + ", background #" + Integer.toHexString(wallpaper.background.color));

        wallpaper.getSharedPreferences(BaseWallpaperService.PS_KEY, 0).edit().putInt("effect", 1).commit();
        System.out.println("effect changed to 1 (stars): scenes " + wallpaper.getDynamicList());
        wallpaper.getSharedPreferences(BaseWallpaperService.PS_KEY, 0).edit().putInt("effect", 4).commit();
        run(50);
        System.out.println("effect changed to 4 (waves), 50 ms: scenes " + wallpaper.getDynamicList());
        wallpaper.getSharedPreferences(BaseWallpaperService.PS_KEY, 0).edit().putBoolean("lockScenePref", true).commit();
        System.out.println("lockScenePref true: lockScene " + wallpaper.lockScene);

        touch(engine, "swipe left", 300, 400, 200, 420);
        touch(engine, "swipe right", 100, 400, 200, 380);
        touch(engine, "swipe up", 240, 600, 250, 400);
        touch(engine, "swipe down", 240, 300, 230, 500);
        touch(engine, "tap left half", 120, 300, 121, 301);
        touch(engine, "tap right half", 360, 300, 360, 300);
        touch(engine, "tap in bottom strip", 120, 760, 120, 760);
        System.out.println("move 10,10");
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));

        engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, -480, 0);
        run(10);
        System.out.println("launcher offsets -480,0: deviceInfo " + wallpaper.getDeviceInfo().getxOffset() + ","
                + wallpaper.getDeviceInfo().getyOffset() + ", background #"
                + Integer.toHexString(wallpaper.background.color));

        wallpaper.writeSelectedIndex(2);
        System.out.println("writeSelectedIndex(2): getSelectedIndex " + wallpaper.getSelectedIndex(0));

        int frames = wallpaper.background.frames;
        engine.onVisibilityChanged(false);
        run(100);
        System.out.println("hidden, 100 ms: frames drawn " + (wallpaper.background.frames - frames));
        engine.onDestroy();
        push.destroy();
        StandInServer.stop();
    }
}
