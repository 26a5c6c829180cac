package com.android.app.open.wallpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MotionEvent;

import com.android.app.open.wallpager.scene.DynamicScene;
import com.android.app.open.wallpager.scene.Scene;
import com.android.internal.view.BaseSurfaceHolder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BaseWallpaperServiceTest {

    static final List<String> log = new ArrayList<>();

    /** A surface holder whose canvas draws into a bitmap. */
    static class Holder extends BaseSurfaceHolder {
        final Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        public Canvas lockCanvas() { return new Canvas(bitmap); }
        public void unlockCanvasAndPost(Canvas c) { }
        public void onUpdateSurface() { }
        public void onRelayoutContainer() { }
        public boolean onAllowLockCanvas() { return true; }
        public boolean isCreating() { return false; }
        public void setKeepScreenOn(boolean on) { }
    }

    /** Records each call on it in the log. */
    static class Layer implements DynamicScene {
        final String name;
        Layer(String name) { this.name = name; }
        public void setup() { log.add(name + ".setup"); }
        public void draw(Canvas c) { log.add(name + ".draw"); }
        public void nextFrame() { log.add(name + ".next"); }
        public void clear() { log.add(name + ".clear"); }
    }

    public static class Wallpaper extends BaseWallpaperService implements WallpagerActionListener {
        Scene background = new Layer("bg");
        int loads;
        public void loadResources() { loads++; }
        public Scene getBackgroupScene() { return background; }
        public Scene getDecorateScene() { return new Scene() {
            public void setup() { log.add("deco.setup"); }
            public void draw(Canvas c) { log.add("deco.draw"); }
        }; }
        public WallpagerActionListener getWallpagerActionListener() { return this; }
        public void addStarDynamicScrene() { dynamicList.add(new Layer("star")); }
        public void addBubbleDynamicScrene() { dynamicList.add(new Layer("bubble")); }
        public void addWaveDynamicScrene() { dynamicList.add(new Layer("wave")); }
        public void checkUpdate() { }
        public void setMotionEvent(MotionEvent event) { }
        public void actionDown(WallpaperServiceContext c) { log.add("down"); }
        public void actionUp(WallpaperServiceContext c) { log.add("up"); }
        public void actionLeft(WallpaperServiceContext c) { log.add("left"); }
        public void actionRight(WallpaperServiceContext c) { log.add("right"); }
        public void move(WallpaperServiceContext c) { log.add("move"); }
        public void actionClick(WallpaperServiceContext c, boolean leftHalf) { log.add("click " + leftHalf); }
    }

    Wallpaper service = Robolectric.setupService(Wallpaper.class);
    Holder holder = new Holder();
    BaseWallpaperService.WallpaperEngine engine;

    /** Creates the engine on the holder and gives it a surface of the given size. */
    void start(int width, int height) {
        engine = (BaseWallpaperService.WallpaperEngine) service.onCreateEngine();
        ReflectionHelpers.setField(engine, "mSurfaceHolder", holder);
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
        log.clear();
    }

    void storeEffect(int effect) {
        service.getSharedPreferences(BaseWallpaperService.PS_KEY, 0).edit().putInt("effect", effect).commit();
    }

    List<String> frames(long millis) {
        log.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return new ArrayList<>(log);
    }

    @Test
    public void firstSizeInitsOnceAndVisibleLoopDrawsLayersUntilHidden() {
        storeEffect(2);
        start(0, 0);
        assertTrue(service.getDeviceInfo().getScreenWidth() > 0);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
        assertEquals(1, service.loads);
        assertEquals(800, service.getDeviceInfo().getScreenHeight());

        engine.onVisibilityChanged(true);
        List<String> frame = Arrays.asList("bg.setup", "deco.setup", "bubble.setup", "bg.draw", "deco.draw",
                "bubble.draw", "bubble.next", "bubble.clear");
        assertEquals(frame, log);
        List<String> three = new ArrayList<>(frame);
        three.addAll(frame);
        three.addAll(frame);
        assertEquals(three, frames(30));

        engine.onVisibilityChanged(false);
        assertEquals(Arrays.asList(), frames(100));
    }

    @Test
    public void missingBackgroundFailsOnFirstFrame() {
        service.background = null;
        start(480, 800);
        assertEquals("SetBackgroupScene First",
                assertThrows(RuntimeException.class, () -> engine.onVisibilityChanged(true)).getMessage());
    }

    @Test
    public void storedEffectPicksScenesAndAChangeReplacesThem() {
        storeEffect(4);
        start(480, 800);
        assertEquals(1, service.getDynamicList().size());
        storeEffect(1);
        engine.onVisibilityChanged(true);
        assertEquals(Arrays.asList("bg.draw", "deco.draw", "star.draw", "star.next", "star.clear"), log.subList(3, 8));
        storeEffect(3);
        assertEquals(0, service.getDynamicList().size());

        service.getSharedPreferences(BaseWallpaperService.PS_KEY, 0).edit().putBoolean("lockScenePref", true).commit();
        assertTrue(service.lockScene);
    }

    void touch(float x, float y, float x2, float y2) {
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        engine.onTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    @Test
    public void touchesReachListener() {
        start(480, 800);
        touch(100, 300, 70, 310);
        touch(100, 300, 112, 300);
        touch(100, 300, 104, 270);
        touch(100, 300, 100, 330);
        touch(100, 300, 101, 302);
        touch(300, 300, 300, 300);
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 5, 0));
        assertEquals(Arrays.asList("down", "left", "down", "right", "down", "up", "down", "down", "down", "click true",
                "down", "click false", "move"), log);
    }

    @Test
    public void swipeRulesAndBottomStrip() {
        start(480, 800);
        service.getDeviceInfo().setScreenBottonHeight(100);
        touch(100, 300, 80, 320);   // 45 degrees: still sideways
        touch(100, 300, 80, 321);   // steeper: up or down only past 20 px
        touch(100, 300, 91, 300);   // 9 px: neither swipe nor click
        touch(100, 300, 100, 281);  // 19 px up: no swipe, no click
        touch(240, 300, 240, 300);  // exact middle counts as left half
        touch(100, 300, 100, 700);  // release on the strip's edge is handled
        touch(100, 300, 100, 701);  // release in the strip is ignored
        assertEquals(Arrays.asList("down", "left", "down", "down", "down", "down", "down", "click true", "down",
                "down", "down"), log);
    }

    @Test
    public void selectedIndexIsKeptInWallpaperPrefs() {
        service.writeSelectedIndex(3);
        assertEquals(7, service.getSelectedIndex(7));
        start(480, 800);
        service.writeSelectedIndex(5);
        assertEquals(5, service.getSelectedIndex(7));
        assertEquals(5, service.getSharedPreferences(BaseWallpaperService.PS_KEY, 0).getInt("selectedIndex", 0));
    }

    @Test
    public void launcherOffsetsLandInDeviceInfo() {
        start(480, 800);
        engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, -240, -12);
        assertEquals(-240, service.getDeviceInfo().getxOffset());
        assertEquals(-12, service.getDeviceInfo().getyOffset());
    }
}
