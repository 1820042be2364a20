/*
 * Drives the shop screen and its reward-video panel under Robolectric, checking each add-on row's
 * buttons and each unlock path against stored coins and flags. Each test seeds values through
 * A_Data (coins, reward odds, cooldown) or files before opening PurchaseView. It then acts through
 * row views rebuilt from the list adapter, dialog buttons, and taps scaled to a 640-wide canvas,
 * and reads results back from A_Data and from sprite text pulled out by reflection. The price
 * table that StoreTestPrices fills is static state shared between tests, so the @After method
 * empties it. Helpers that act idle the main looper afterwards so posted work and dialogs settle
 * before the assertions run.
 */
package jp.welnotec.situationalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.StoreTestPrices;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import tools.BaseView;
import tools.CanvasSprite;

/**
 * Jobs 18 (shop) and 19 (reward-video coins). The shop BGM loops; Robolectric's ShadowMediaPlayer
 * doubles a looping player's pending events on every loop, so idles here stay short.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /** Rows of character a's shop (seed: visible add-ons 4..9 in addon_index order). */
    private static final int PACK = 0, TWEET = 1, REVIEW = 2, CHECK = 3, APP = 5;
    /**
     * SKU of the voice-pack row; the tests build its unlock flag key as "addon_purchase_" + this
     * code.
     */
    private static final String PACK_CODE = "situkarealarm_a_pack_1";

    /**
     * Application context, used to seed and read global values before any activity exists.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void store() {
        // Empties both the price and paid maps so a price listed in one test cannot leak into the
        // next; otherwise the pack row's buy button, which reusedRowsShowTheirOwnButtons expects
        // hidden, could show a leftover price.
        StoreTestPrices.clear();
    }

    // ---------------------------------------------------------------- job 18: shop

    @Test
    public void shopListsAddOnsAndPreviewPlaysTheirVoice() throws Exception {
        // An empty file is put where the preview looks for the voice; only the player's state and
        // data source are checked, so its content does not matter.
        File voice = new File(ctx.getFilesDir(), "alarm/a/sample_a_04.mp3");
        voice.getParentFile().mkdirs();
        new FileOutputStream(voice).close();
        PurchaseView shop = Host.open(PurchaseView.class);

        ListView list = shop.findViewById(R.id.purchase_view);
        // Six rows, matching the titles array below; position 4 is the second tweet row, which no
        // class constant names.
        assertEquals(6, list.getCount());
        String[] titles = {"ボイスパック1", "ツイート特典1", "レビュー特典", "サイト確認特典", "ツイート特典2", "アプリ連携特典"};
        for (int i = 0; i < titles.length; i++) {
            View row = row(shop, i);
            assertEquals(titles[i], Host.text(row, R.id.title));
            // Nothing has been unlocked in a fresh test, so every row's bought mark starts hidden.
            assertEquals(View.INVISIBLE, row.findViewById(R.id.shop_bought).getVisibility());
            assertEquals(View.VISIBLE, row.findViewById(R.id.preview_button).getVisibility());
            // icon column shop_icon_a.png, or shop_icon_<code> when the column is empty
            assertEquals(R.drawable.shop_icon_a, shadowOf(((ImageView) row.findViewById(R.id.icon))
                    .getDrawable()).getCreatedFromResId());
        }
        assertEquals("ストアで購入できるボイスパックです。", Host.text(row(shop, PACK), R.id.description));

        row(shop, PACK).findViewById(R.id.preview_button).performClick();
        Host.idle(0);
        // VOICE_Controller keeps its player in a private static field, so the test reads it by
        // reflection and wraps it in a shadow to see its state.
        ShadowMediaPlayer voicePlayer = shadowOf((android.media.MediaPlayer) staticField(VOICE_Controller.class, "myplayer"));
        assertEquals(ShadowMediaPlayer.State.STARTED, voicePlayer.getState());
        // the file <files>/alarm/a/<voice_name>.mp3 was found, not the raw-resource fallback
        assertNotEquals(DataSource.toDataSource(ctx, Uri.parse("android.resource://" + ctx.getPackageName() + "/0")),
                voicePlayer.getDataSource());
    }

    /** A row view reused for another type shows that type's buttons, not the ones it showed before. */
    @Test
    public void reusedRowsShowTheirOwnButtons() {
        PurchaseView shop = Host.open(PurchaseView.class);
        ListView list = shop.findViewById(R.id.purchase_view);
        // Built with no convertView, so this is a fresh pack row.
        View pack = row(shop, PACK); // no store price: buy hidden, coin shown
        assertEquals(View.INVISIBLE, pack.findViewById(R.id.buy_button).getVisibility());

        // Passes the pack row back as the recycled view, as a ListView does while scrolling; the
        // review type must then reset both buttons rather than keep the pack's hidden buy and
        // visible coin buttons.
        View review = list.getAdapter().getView(REVIEW, pack, list);
        Button buy = review.findViewById(R.id.buy_button);
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertEquals(shop.getString(R.string.shop_get), buy.getText().toString());
        assertEquals(View.INVISIBLE, review.findViewById(R.id.coin_buy_button).getVisibility());
    }

    @Test
    public void storeBuyGoesToTheStandInAndStaysUnbought() {
        // Listed before the shop opens, so the pack row is built with this price on its buy
        // button.
        StoreTestPrices.list(PACK_CODE, "¥240");
        PurchaseView shop = Host.open(PurchaseView.class);

        Button buy = row(shop, PACK).findViewById(R.id.buy_button);
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertEquals("¥240", buy.getText().toString());
        // StoreTestPrices.list only fills the price map and never the paid set, so the click below
        // ends with the pack still locked.
        buy.performClick();
        Host.idle(0);

        assertFalse(A_Data.loadBooleanData(shop, "addon_purchase_" + PACK_CODE, false));
        // row() rebuilds the row after the click, so these checks see the state as it is now.
        assertEquals(View.INVISIBLE, row(shop, PACK).findViewById(R.id.shop_bought).getVisibility());
        assertEquals(View.VISIBLE, row(shop, PACK).findViewById(R.id.buy_button).getVisibility());
    }

    @Test
    public void coinExchangeAsksSpendsAndMarksBought() throws Exception {
        // 120 coins against the pack's 50-coin price: one exchange leaves 120 - 50 = 70.
        A_Data.saveIntGData(ctx, "coins", 120);
        PurchaseView shop = Host.open(PurchaseView.class);

        Button coin = row(shop, PACK).findViewById(R.id.coin_buy_button);
        assertEquals(View.VISIBLE, coin.getVisibility());
        assertEquals("50コインで交換", coin.getText().toString());
        coin.performClick();
        Host.idle(0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("50コインを使って交換しますか？", shadowOf(ask).getMessage().toString());
        // The positive button confirms the exchange; the balance, the flag and the row are checked
        // afterwards.
        press(ask, DialogInterface.BUTTON_POSITIVE);

        assertEquals(70, A_Data.loadIntGData(ctx, "coins", 0));
        assertTrue(A_Data.loadBooleanData(shop, "addon_purchase_" + PACK_CODE, false));
        View row = row(shop, PACK);
        assertEquals(View.VISIBLE, row.findViewById(R.id.shop_bought).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.coin_buy_button).getVisibility());
        // After the exchange the newest dialog is a second one carrying coin_purchased, not the
        // confirmation.
        assertEquals(shop.getString(R.string.coin_purchased),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The coin counter on the movie panel shows the new balance too, not only the stored
        // value.
        assertEquals("70", spriteText(shop.movie.coin_text));
    }

    @Test
    public void tooFewCoinsShowsTheNoCoinOverlayUntilClosed() throws Exception {
        // 30 is below the 50-coin price, so the exchange cannot go ahead.
        A_Data.saveIntGData(ctx, "coins", 30);
        PurchaseView shop = Host.open(PurchaseView.class);

        row(shop, PACK).findViewById(R.id.coin_buy_button).performClick();
        // The overlay is added by posted work, so the looper is idled before looking for it.
        Host.idle(20);
        NoCoinView overlay = overlay(shop, NoCoinView.class);
        assertNotNull(overlay);
        assertEquals("50", spriteText(overlay.coin_text));       // needed
        assertEquals("30", spriteText(overlay.sprites.get(4)));  // owned
        // No confirmation dialog was opened; the overlay takes its place.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        tap(overlay, 320, 660); // close button at (20, 642), 600x71
        assertNull(overlay(shop, NoCoinView.class));
        // Closing the overlay spends nothing and unlocks nothing.
        assertEquals(30, A_Data.loadIntGData(ctx, "coins", 0));
        assertFalse(A_Data.loadBooleanData(shop, "addon_purchase_" + PACK_CODE, false));
    }

    /** Tweet, review and check unlock when the user confirms; an app link only opens the app. */
    @Test
    public void otherUnlockTypesFollowTheirDialogs() {
        PurchaseView shop = Host.open(PurchaseView.class);

        // tweet: cancel leaves it locked, send unlocks and shares the message with the store URL
        AlertDialog tweet = clickBuy(shop, TWEET);
        assertEquals("ツイートで解放", shadowOf(tweet).getTitle().toString());
        // Cancelling leaves the tweet row locked; the next line clicks again to get a fresh dialog
        // and sends it.
        press(tweet, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(A_Data.loadBooleanData(shop, "addon_purchase_situkarealarm_a_tweet_1", false));
        press(clickBuy(shop, TWEET), DialogInterface.BUTTON_POSITIVE);
        // getNextStartedActivity removes the intent it returns, so each later call sees only
        // activities started after it.
        Intent send = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(shop.getString(R.string.twitter_mini_drama_message_a) + " "
                + shop.getString(R.string.google_japan_url), send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(A_Data.loadBooleanData(shop, "addon_purchase_situkarealarm_a_tweet_1", false));
        assertEquals(View.VISIBLE, row(shop, TWEET).findViewById(R.id.shop_bought).getVisibility());

        // review: asks with review_a, opens the store page
        AlertDialog review = clickBuy(shop, REVIEW);
        assertEquals(shop.getString(R.string.review_a), shadowOf(review).getMessage().toString());
        press(review, DialogInterface.BUTTON_POSITIVE);
        // The expected store page uses situationkareshi in place of situationalarm, so it is not
        // this package's own name.
        assertEquals("market://details?id=jp.welnotec.situationalarm".replace("situationalarm", "situationkareshi"),
                shadowOf(shop).getNextStartedActivity().getDataString());
        assertTrue(A_Data.loadBooleanData(shop, "addon_purchase_situkarealarm_a_review", false));

        // check: opens the row's app_url
        AlertDialog check = clickBuy(shop, CHECK);
        assertEquals(shop.getString(R.string.check_title), shadowOf(check).getTitle().toString());
        press(check, DialogInterface.BUTTON_POSITIVE);
        // The check row opens its own app_url value, not a fixed site.
        assertEquals("https://www.example.com/situationalarm/", shadowOf(shop).getNextStartedActivity().getDataString());
        assertTrue(A_Data.loadBooleanData(shop, "addon_purchase_situkarealarm_a_check", false));

        // app link: opens at once, no dialog, nothing unlocked
        ShadowAlertDialog.reset();
        // The reset just above drops earlier dialogs, so the null check that follows proves this
        // click opened none.
        row(shop, APP).findViewById(R.id.buy_button).performClick();
        Host.idle(0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Intent app = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("https://www.example.com/situationalarm/app/", app.getDataString());
        assertFalse(A_Data.loadBooleanData(shop, "addon_purchase_situkarealarm_a_app", false));
    }

    // ---------------------------------------------------------------- job 19: reward video

    @Test
    public void rewardVideoGrantsCoinsOnReturnAndStartsTheCountdown() throws Exception {
        // 7 coins plus a reward fixed at 2 by the odds below gives 9.
        A_Data.saveIntGData(ctx, "coins", 7);
        // every odds branch draws 2..2, so the reward is exactly 2
        A_Data.saveIntGData(ctx, "high", 2);
        A_Data.saveIntGData(ctx, "middle", 2);
        A_Data.saveIntGData(ctx, "low", 2);
        // A one-minute cooldown, so the countdown reads 00:59 just after the reward.
        A_Data.saveIntGData(ctx, "minute", 1);
        // Built through a controller rather than Host.open so the test can pause and resume the
        // activity as if returning from the video.
        ActivityController<PurchaseView> screen = shop();
        PurchaseView shop = screen.get();
        MovieView movie = shop.movie;

        assertEquals("7", spriteText(movie.coin_text));
        // Before any video, the button sprite shows and playback is allowed; the countdown sprite
        // is hidden.
        assertTrue(movie.home_movie_sprite.visible && movie.is_movie_play);
        assertFalse(movie.home_movie_time.visible);

        tap(movie, 420, 50); // video button at (220, 7), 400x85
        // The reward is paid on the return, so pause and resume stand for coming back from the
        // video.
        screen.pause().resume(); // back from the video
        Host.idle(0);

        assertEquals(9, A_Data.loadIntGData(ctx, "coins", 0));
        assertEquals("9", spriteText(movie.coin_text));
        assertFalse(movie.home_movie_sprite.visible);
        assertTrue(movie.home_movie_time.visible);
        // 1 minute counted from the tap (the app reads the wall clock, so Host.idle does not move it)
        assertEquals("00:59", spriteText(movie.time_text));

        // The result overlay appears after a delay; 700 ms of idling brings it up.
        Host.idle(700);
        MovieGetView result = overlay(shop, MovieGetView.class);
        assertNotNull("result overlay 700 ms after the reward", result);
        // The reward of 2 is shown padded to three digits.
        assertEquals("002", spriteText(result.coin_text));
        assertEquals("所持コイン 9枚", spriteText(result.all_coin_text));
        tap(result, 320, 835); // close at (20, 800), 600x71
        assertNull(overlay(shop, MovieGetView.class));

        // a second return without a new video pays nothing
        screen.pause().resume();
        Host.idle(0);
        assertEquals(9, A_Data.loadIntGData(ctx, "coins", 0));
    }

    /** Coins stop at 9999; during the cooldown the countdown shows and a tap pays nothing. */
    @Test
    public void rewardIsCappedAndCooldownBlocksTheButton() throws Exception {
        // 9998 + 2 would be 10000, which the cap brings down to 9999.
        A_Data.saveIntGData(ctx, "coins", 9998);
        A_Data.saveIntGData(ctx, "low", 2);
        A_Data.saveIntGData(ctx, "middle", 2);
        A_Data.saveIntGData(ctx, "high", 2);
        ActivityController<PurchaseView> screen = shop();
        tap(screen.get().movie, 420, 50);
        screen.pause().resume();
        Host.idle(0);
        assertEquals(9999, A_Data.loadIntGData(ctx, "coins", 0));

        // 2.5 s of a 15-minute cooldown left
        A_Data.saveStringGData(ctx, "video_time", "" + (System.currentTimeMillis() - 15 * 60 * 1000 + 2500));
        // Reopened so the screen reads the stored time; 2500 ms left shows as 00:02, so the
        // display drops the part-second.
        screen = shop();
        MovieView movie = screen.get().movie;
        assertTrue(movie.home_movie_time.visible);
        assertEquals("00:02", spriteText(movie.time_text));
        tap(movie, 420, 50);
        screen.pause().resume();
        Host.idle(0);
        assertEquals(9999, A_Data.loadIntGData(ctx, "coins", 0));
        // The balance is already at the cap and cannot show a blocked reward, so the missing
        // result overlay is what shows that the tap paid nothing.
        assertNull(overlay(screen.get(), MovieGetView.class));
    }

    @Test
    public void videoTutorialShowsOnlyTheFirstTime() throws Exception {
        PurchaseView first = Host.open(PurchaseView.class);
        MovieTutorialView tutorial = overlay(first, MovieTutorialView.class);
        assertNotNull(tutorial);
        tap(tutorial, 320, 800); // next at (20, 778), 600x71
        tap(tutorial, 320, 800);
        // Two taps on next still leave the tutorial up; it has three pages.
        assertNotNull(overlay(first, MovieTutorialView.class));
        tap(tutorial, 320, 800); // third page closes
        assertNull(overlay(first, MovieTutorialView.class));

        // A second open in the same test finds the tutorial flag already set, so no overlay is
        // added.
        PurchaseView again = Host.open(PurchaseView.class);
        assertNull(overlay(again, MovieTutorialView.class));
    }

    // ---------------------------------------------------------------- helpers

    private ActivityController<PurchaseView> shop() {
        Host.media();
        // setup() runs create, start and resume, leaving the controller ready for later pause and
        // resume calls.
        ActivityController<PurchaseView> c = Robolectric.buildActivity(PurchaseView.class).setup();
        // A short idle only, because looping media players add to their pending events on every
        // loop.
        Host.idle(20);
        return c;
    }

    /** The row the list shows at a position, as its adapter builds it now. */
    private static View row(PurchaseView shop, int position) {
        ListView list = shop.findViewById(R.id.purchase_view);
        // Passing null makes the adapter build a new row on each call, so the result shows the
        // adapter's current state rather than a stale view attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    private static AlertDialog clickBuy(PurchaseView shop, int position) {
        row(shop, position).findViewById(R.id.buy_button).performClick();
        Host.idle(0);
        // Returns whichever dialog is newest; if the click opened none, this is an earlier dialog
        // or null.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        // getButton needs a shown dialog, which is the one clickBuy or the shop just opened.
        dialog.getButton(button).performClick();
        Host.idle(0);
    }

    private static <T extends View> T overlay(PurchaseView shop, Class<T> type) {
        // Idles first so overlays added by posted work are attached before the search.
        Host.idle(20);
        ViewGroup content = shop.findViewById(android.R.id.content);
        // Only direct children of the content view are searched; an overlay nested deeper would
        // not be found and null would be returned.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) return type.cast(content.getChildAt(i));
        }
        return null;
    }

    /** A finger press and release at a point of the view's 640-wide canvas. */
    private static void tap(BaseView view, float x, float y) {
        Host.idle(20);
        // Pixels per canvas unit: a 1080-pixel-wide view gives 1.6875, so the canvas point (320,
        // 660) is sent as (540, 1113.75).
        float s = view.getWidth() / 640f;
        // A zero width means the view was never laid out; every tap would otherwise land at (0, 0)
        // and silently miss its button.
        assertTrue("view is laid out", s > 0);
        long t = SystemClock.uptimeMillis();
        // Both events share one down time, with the release stamped 50 ms later, so together they
        // form one press.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * s, y * s, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x * s, y * s, 0));
        Host.idle(0);
    }

    /** The text a text sprite draws (kept package-private in tools). */
    private static String spriteText(CanvasSprite sprite) throws Exception {
        // The text field is not public outside tools, so it is read by reflection.
        Field f = CanvasSprite.class.getDeclaredField("text");
        f.setAccessible(true);
        return (String) f.get(sprite);
    }

    private static Object staticField(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        // A null receiver reads a static field; this throws if the field is not static.
        return f.get(null);
    }
}
