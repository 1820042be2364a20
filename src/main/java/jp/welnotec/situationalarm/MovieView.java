/*
 * Draws the header strip that offers a rewarded video for coins. It shows a coin counter, and
 * either a video button or a countdown until the next video is allowed. Touching the button stores
 * the start time in "video_time" and plays an Adfurikun reward ad. The SDK listener marks
 * completion in "AdFinishedPlaying", and onResume turns that flag into a coin award through
 * get_medal. video_reward_setup chooses between the button and the countdown, and it shares the
 * handler and runnable that tick the countdown each second with set_video_time and onDestroy.
 */
package jp.welnotec.situationalarm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import java.util.Locale;
import java.util.Random;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieType;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;
import jp.tjkapp.adfurikunsdk.moviereward.MovieData;

import tools.BaseView;
import tools.CanvasSprite;
import tools.CanvasSpriteType;

public class MovieView extends BaseView {

    /**
     * App id passed to addAppId, load, isPrepared and play.
     */
    private static final String ADFURIKUN_APPID = "YOUR_ADFURIKUN_APP_ID";
    CanvasSprite home_movie_sprite;
    CanvasSprite home_movie_time;
    CanvasSprite coin_text;
    CanvasSprite time_text;
    Handler handler=null;
    Runnable runnable=null;
    /**
     * True only when the cooldown has passed and the SDK reports the ad prepared; Touched ignores
     * button presses while it is false.
     */
    boolean is_movie_play=false;


    public MovieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MovieView(Context context, AttributeSet attributeSet) {
        super(context,attributeSet);
    }

    public MovieView(Context context) {
        super(context);
    }

    public void init(Activity act){
        SetActivity(act);

        //ここにサイズなどのパラメーターを記入、Drawしたものはリストに追加します
        //Listに沿って重ね合わせ順が決まりますので注意
        home_movie_sprite=Sprite(R.drawable.home_movie,220,7,400,85);


        home_movie_sprite.intractive=true;
        home_movie_sprite.SetType(CanvasSpriteType.Button);
        // The button and the time sprite share one rectangle; video_reward_setup makes exactly one
        // of them visible.
        home_movie_sprite.visible=false;
        home_movie_sprite.tag_index=998;
        sprites.add(home_movie_sprite);

        home_movie_time=Sprite(R.drawable.home_movie_time,220,7,400,85);
        home_movie_time.visible=false;
        sprites.add(home_movie_time);

        CanvasSprite coin=Sprite(R.drawable.home_coin,45,33,76,34);
        sprites.add(coin);

        // Persisted coin total; get_medal adds to it and caps it at 9999.
        int coins = A_Data.loadIntGData(activity, "coins",0);
        coin_text=Text(""+ String.format(Locale.US,"%d", coins),24,Color.BLACK,150,45,null);
        sprites.add(coin_text);

        time_text=Text("99:99",20,Color.BLACK,517,47,null);
        sprites.add(time_text);
        AdfurikunSdk.init(act);
        AdfurikunSdk.addAppId(ADFURIKUN_APPID, AdfurikunMovieType.AdType.REWARD);
        AdfurikunSdk.load(ADFURIKUN_APPID);
        AdfurikunSdk.setAdfurikunMovieListener(mListener);
        // Sets the initial button or countdown state. If the ad is not ready yet, onPrepareSuccess
        // runs this again later.
        video_reward_setup();
        // The first time the video is offered, its three-page tutorial is laid over the screen.
        if(!A_Data.loadBooleanDataGB(act,"movie_tutorial",false)){
            // The flag is saved before the tutorial is built, so it is offered only once.
            A_Data.saveBooleanDataGB(act,"movie_tutorial",true);
            MovieTutorialView tutorial=new MovieTutorialView(act);
            tutorial.init(act);
            act.addContentView(tutorial,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
        }


        //最後に追加などの処理を反映するためにかならずinvalidate メソッドを実行しよう
        invalidate();
        Log.v("Comment","init");


    }
    public void setCoin(String num){
        coin_text.SetText(num);
        invalidate();
    }

    @Override
    protected void Touched(CanvasSprite sprite) {
        if(sprite.tag_index==999){
            Notify("menu_open",false);

        }else if(sprite.tag_index==998){
            if(is_movie_play==false) return;
            // Saving the start time here begins the cooldown that video_reward_setup and
            // set_video_time measure from.
            A_Data.saveStringGData(activity,"video_time",""+System.currentTimeMillis());
            AdfurikunSdk.play(ADFURIKUN_APPID);
        }
    }


    private AdfurikunMovieListener mListener = new AdfurikunMovieListener() {
        @Override
        public void onPrepareSuccess(String appId) {
            addLog("動画リワード広告の準備が完了しました。");
            // Rerunning setup turns a greyed button into an active one once the ad is ready.
            video_reward_setup();

        }

        @Override
        public void onStartPlaying(MovieData movieData) {
            addLog("動画リワード広告の再生を開始しました。(" + movieData.getAdnetworkKey() + ":" + movieData.getAdnetworkName() + ")");
        }

        @Override
        public void onFinishedPlaying(MovieData movieData) {
            addLog("動画リワード広告の再生が完了しました。(" + movieData.getAdnetworkKey() + ":" + movieData.getAdnetworkName() + ")");
            // Persisted rather than acted on here; onResume consumes the flag and awards the
            // coins.
            A_Data.saveBooleanData(activity,"AdFinishedPlaying",true);
        }

        @Override
        public void onPrepareFailure(String appId, AdfurikunMovieError error) {
            addLog("動画リワード広告の再生が中断しました。(" + appId + ")");
        }

        @Override
        public void onFailedPlaying(MovieData movieData) {
            addLog("動画リワード広告の再生が中断しました。(" + movieData.getAdnetworkKey() + ":" + movieData.getAdnetworkName() + ")");
        }

        @Override
        public void onAdClose(MovieData movieData) {
            addLog("動画リワード広告を閉じました。(" + movieData.getAdnetworkKey() + ":" + movieData.getAdnetworkName() + ")");
        }
    };
    private void video_reward_setup() {

            if (handler != null) {
                // Cancels any pending tick so that only one countdown chain is posted at a time.
                handler.removeCallbacks(runnable);
                runnable = null;
                handler = null;
            }
            // The default "0" means no video was ever played, so the elapsed time is huge and the
            // button path is taken.
            long time = Long.parseLong(A_Data.loadStringGData(activity, "video_time", "" + 0));
            // The cooldown is the "minute" setting times 60000 ms; the default of 15 gives 900000
            // ms.
            if (System.currentTimeMillis() - time > A_Data.loadIntGData(activity, "minute", 15)*60*1000) {//この部分を書き換えればテスト可
                time_text.visible=false;
                try {
                if (AdfurikunSdk.isPrepared(ADFURIKUN_APPID) == true) {
                    home_movie_sprite.visible = true;
                    home_movie_sprite.intractive = true;
                    home_movie_time.visible=false;
                    home_movie_sprite.SetAlpha(1.00f);
                    is_movie_play=true;


                } else {
                    home_movie_sprite.visible = true;
                    home_movie_sprite.intractive = false;
                    home_movie_time.visible=false;
                    // Dimmed to 20% and not interactive, showing the button as unavailable while
                    // the ad is not prepared.
                    home_movie_sprite.SetAlpha(0.20f);
                    is_movie_play=false;
                }
                }catch(NullPointerException e){
                    e.printStackTrace();
                    home_movie_sprite.visible = true;
                    home_movie_sprite.intractive = false;
                    home_movie_time.visible=false;
                    home_movie_sprite.SetAlpha(0.20f);
                    is_movie_play=false;
                }
            } else {
                is_movie_play=false;
                home_movie_sprite.visible = false;
                home_movie_time.visible=true;
                time_text.visible = true;

                // Every tick measures the remaining time from this fixed start time.
                final long movie_time=time;
                set_video_time(movie_time);

                handler=new Handler();

                runnable = new Runnable() {
                    @Override
                    public void run() {

                        set_video_time(movie_time);
                        // Re-posts itself every second; setting handler to null ends the chain.
                        if(handler!=null)handler.postDelayed(this, 1000);
                    }

                };
                handler.postDelayed(runnable,1000);

            }
        invalidate();
    }

    private void addLog(String message) {
        Log.v("Comment", message);

    }

    /**
     * Reward from the latest get_medal, read later by getview_runnable for the popup.
     */
    int pt=0;
    Runnable getview_runnable= new Runnable(){
        public void run(){
            MovieGetView mgv=new MovieGetView(activity);
            mgv.init(activity);
            mgv.setCoin(pt);
            activity.addContentView(mgv,new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));

        }
    };

    private void get_medal() {
        // Rolls in 0..99 above high_per (80) pick from the high range, above middle_per (60) from
        // the middle range, and the rest from the low range. nextInt(n-1)+2 yields 2..n, so the
        // defaults give 2..10, 2..6 or 2..3 coins.
        int high_per = A_Data.loadIntGData(activity, "highper", 80);
        int middle_per = A_Data.loadIntGData(activity, "middleper", 60);
        int high_num= A_Data.loadIntGData(activity,"high", 10)-1;
        int middle_num= A_Data.loadIntGData(activity,"middle", 6)-1;
        int low_num= A_Data.loadIntGData(activity,"low", 3)-1;
        int probability=0;
        for (int i = 0; i < 20; i++) probability = new Random().nextInt(100);
        //[0-100)の中の乱数を20回繰り返して最後の数字を見る
        if (probability > high_per) {
            pt = new Random().nextInt(high_num)+2;
        } else if (probability > middle_per) {

            pt = new Random().nextInt(middle_num)+2;
        } else {

            pt = new Random().nextInt(low_num) + 2;
        }

        int coins = A_Data.loadIntGData(activity, "coins", 0);



        coins += pt;
        // Caps the stored total at 9999, so the four-digit display never overflows.
        if(coins>9999) coins=9999;
        A_Data.saveIntGData(activity, "coins", coins);

        coin_text.SetText("" + String.format(Locale.US, "%d", coins));
        // video_time was just set on play, so this switches the header to the countdown.
        video_reward_setup();

        // Shows the reward popup with pt after 700 ms.
        new android.os.Handler().postDelayed(getview_runnable,700);
        // Requests the next ad so that it can be prepared before the cooldown ends.
        AdfurikunSdk.load(ADFURIKUN_APPID);


    }
    private void set_video_time(long video_start_time) {

        // Remaining time = cooldown - elapsed. For example, with 15 minutes and 80000 ms elapsed,
        // 820000 ms remain, giving sec=820 and min=13, shown as "13:40".
        long time=System.currentTimeMillis()-video_start_time;
        int setting_time = A_Data.loadIntGData(activity,"minute",15);
        setting_time*= 60*1000;
        time=setting_time-time;

        long sec=time/1000;
        //秒-------------------------------------------
        long min=sec/60;//  たとえば80ならsec=80 min=1
        // Once the countdown passes zero, ticking stops and setup runs again, which shows the
        // button.
        if(time<0){
            handler.removeCallbacks(runnable);
            runnable=null;
            handler=null;
            video_reward_setup();
            return;}

            String text= String.format(Locale.US,"%02d:%02d",(int)min,(int)(sec-min*60));
            time_text.SetText(text);
            invalidate();

    }

    public void onDestroy() {
        // Stops the countdown chain so no tick runs after the view is destroyed.
        if (handler != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
            handler = null;
        }

    }

    public void onPause() {
        // Pauses SDK ad loading; onResume restarts it.
        AdfurikunSdk.stopLoading();
    }

    public void onResume() {
        AdfurikunSdk.startLoading();
        // The flag is cleared before get_medal, so a later resume cannot award the same video
        // twice.
        if(A_Data.loadBooleanData(activity,"AdFinishedPlaying",false)==true) {
            A_Data.saveBooleanData(activity,"AdFinishedPlaying",false);
            get_medal();
        }
    }


}
