package jp.welnotec.situationalarm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ShopScratchTmpTest {
    static void idle(long ms) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms)); }
    static void shot(android.app.Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out); }
    }
    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    @Test
    public void shop() throws Exception {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(src -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
        ActivityController<PurchaseView> c = Robolectric.buildActivity(PurchaseView.class).setup();
        PurchaseView a = c.get();
        idle(0);
        System.out.println("inflate>");
        View row = android.view.LayoutInflater.from(a).inflate(R.layout.purchase_item, null);
        System.out.println("official>");
        android.view.LayoutInflater.from(a).inflate(R.layout.official_layout, null);
        System.out.println("button>");
        new android.widget.Button(a);
        System.out.println("setbg>");
        row.findViewById(R.id.buy_button).setBackgroundResource(R.drawable.shop_buy);
        System.out.println("icon>");
        ((android.widget.ImageView)row.findViewById(R.id.icon)).setImageResource(R.drawable.shop_icon_a);
        System.out.println("<done");
        ViewGroup content = a.findViewById(android.R.id.content);
        System.out.println("content children " + content.getChildCount() + " last " + content.getChildAt(content.getChildCount()-1));
        ListView lv = a.findViewById(R.id.purchase_view);
        System.out.println("rows " + lv.getCount() + " display " + tools.Util.getDisplaySize(a));
        shot(a, new File("target-shop/shots/shop_tutorial.png"));
        View tut = content.getChildAt(content.getChildCount()-1);
        float s = tut.getWidth() / 640f;
        tap(tut, 300 * s, 800 * s); tap(tut, 300 * s, 800 * s);
        shot(a, new File("target-shop/shots/shop_tutorial3.png"));
        tap(tut, 300 * s, 800 * s);
        System.out.println("content children after tutorial " + content.getChildCount());
        shot(a, new File("target-shop/shots/shop.png"));
        // buy type 0 item (index 0 in list?)
        PurchaseItem first = (PurchaseItem) lv.getItemAtPosition(0);
        for (int i=0;i<lv.getCount();i++){PurchaseItem it=(PurchaseItem)lv.getItemAtPosition(i); System.out.println("item "+it.addon_code+" icon="+it.icon+" type="+it.type+" voice="+it.voice_name+" enabled="+it.enabled);}
        System.out.println("first " + first.addon_code + " type " + first.type + " price " + first.price);
        View b = new View(a); b.setTag(0);
        a.on_item_click(b);
        idle(100);
        System.out.println("bought? " + A_Data.loadBooleanData(a, "addon_purchase_" + first.addon_code, false));
        // coins
        A_Data.saveStringGData(a, "coin_price", "{\"situkarealarm_a_pack_1\":50}");
        A_Data.saveIntGData(a, "coins", 30);
        c.stop(); c.start(); idle(0);
        lv.measure(0,0);
        View cb = new View(a); cb.setTag(0);
        java.lang.reflect.Method m = PurchaseView.class.getDeclaredMethod("on_click_coin", View.class); m.setAccessible(true);
        m.invoke(a, cb); idle(0);
        System.out.println("nocoin overlay: " + content.getChildAt(content.getChildCount()-1));
        shot(a, new File("target-shop/shots/nocoin.png"));
        View nc = content.getChildAt(content.getChildCount()-1);
        s = nc.getWidth() / 640f;
        tap(nc, 300*s, 660*s);
        System.out.println("after close children " + content.getChildCount());
        A_Data.saveIntGData(a, "coins", 120);
        m.invoke(a, cb); idle(0);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle(0);
        System.out.println("coins " + A_Data.loadIntGData(a, "coins", 0) + " bought " + A_Data.loadBooleanData(a, "addon_purchase_situkarealarm_a_pack_1", false));
        ShadowDialog.getLatestDialog().dismiss();
        // movie
        MovieView mv = a.findViewById(R.id.movie_view);
        System.out.println("movie play ready " + mv.is_movie_play + " size " + mv.getWidth() + "x" + mv.getHeight());
        float ms = mv.getWidth() / 640f;
        tap(mv, 400*ms, 50*ms);
        c.pause().resume(); idle(1000);
        System.out.println("coins after video " + A_Data.loadIntGData(a, "coins", 0) + " children " + content.getChildCount() + " last " + content.getChildAt(content.getChildCount()-1));
        shot(a, new File("target-shop/shots/get.png"));
        idle(2000);
        shot(a, new File("target-shop/shots/countdown.png"));
        java.lang.reflect.Field f = tools.CanvasSprite.class.getDeclaredField("text"); f.setAccessible(true);
        System.out.println("time " + f.get(mv.time_text) + " now " + System.currentTimeMillis());
        idle(5000);
        System.out.println("time " + f.get(mv.time_text) + " now " + System.currentTimeMillis());
        A_Data.saveIntGData(a, "minute", 1); idle(61000);
        System.out.println("time visible " + mv.time_text.visible + " play " + mv.is_movie_play);
    }
}
