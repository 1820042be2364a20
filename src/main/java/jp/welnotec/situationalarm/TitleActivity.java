/*
 * Runs the title screen for the character whose code A_Data stores. It picks the background by
 * that code, sizes the header MovieView and forwards lifecycle calls to it, plays BGM while
 * resumed, and draws the date and clock from digit images. A 500 ms timer calls set_time, which
 * redraws only when the minute differs from back_min. Buttons lead through download_check or
 * straight to other screens, and the check-voice overlay steps through voice_index until it opens
 * SpeakActivity. At creation a birthday overlay may be added, and stored add-on flags are written
 * into the addon_<code> table.
 */
package jp.welnotec.situationalarm;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.nend.android.NendAdInterstitial;
import net.zucks.listener.AdInterstitialListener;
import net.zucks.view.AdInterstitial;

import org.json.JSONException;
import org.json.JSONObject;

import tools.Util;

public class TitleActivity extends ActivityController {
    /**
     * Header animation view, found in onCreate; onResume, onPause and onDestroy forward to it.
     */
    MovieView movie;

    private View birthday_view;
    private Handler time_handler = new Handler();
    /**
     * Minute last drawn by set_time; -1 never equals Calendar.MINUTE (0 to 59), so the first call
     * always draws.
     */
    private int back_min = -1;
    /**
     * Index into the check-voice list played by on_yes_check_voice; each finished clip moves it on
     * by one.
     */
    private int voice_index = 0;

    /**
     * Interstitial built and loaded by show_fluct; its listener reads this field to show or reload
     * the ad.
     */
    private AdInterstitial mAdInterstitial = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores this activity's name under the global key ERROR_ACTIVITY.
        A_Data.saveStringGData(this, "ERROR_ACTIVITY", "TitleActivity");

        setContentView(R.layout.title_layout);

        String code = A_Data.get_code(this);

        //背景をセット
        ImageView background = (ImageView) findViewById(R.id.back_image);
        // The background drawable is looked up by name, so code X needs a drawable named
        // main_chara_X; getIdentifier returns 0 when none exists.
        int resourceId = getResources().getIdentifier("main_chara_" + code, "drawable", getPackageName());
        background.setImageResource(resourceId);

        movie = (MovieView) findViewById(R.id.movie_view);

        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) movie.getLayoutParams();
        rlp.width = Util.getDisplaySize(this).x;
        // The header keeps a 6.4:1 ratio to the display width, truncated to int: a 1080 px wide
        // display gives 1080 / 6.4 = 168.75, so 168 px high.
        rlp.height = (int) (Util.getDisplaySize(this).x / 6.4f);

        movie.setLayoutParams(rlp);
        // init runs after the new layout params are set.
        movie.init(this);

        //レイアウトセット
        set_layout();
        // Draws the clock once now, so it shows before onResume starts the timer.
        set_time();
        show_birthday();

        // Marks the freetalk add-on of the current character as purchased on every creation.
        A_Data.saveBooleanData(this, "addon_purchase_situkarealarm_"+code+"_freetalk", true);

        get_addon_data();
    }

    /**
     * Copies enabled flags from the global JSON under addon_enabled, shaped as {code: {addon_code:
     * value}}, into table addon_<code>, one UPDATE per add-on of the current character. The value
     * goes into the SQL as written: for {"X": {"a1": "1"}} and code X it runs update addon_X set
     * enabled = 1 where addon_code = 'a1'. Without the key or an entry for the code nothing
     * changes; a JSON error is logged and stops the remaining updates.
     */
    private void get_addon_data() {
        String json = A_Data.loadStringGData(this, "addon_enabled", null);

        String code = A_Data.get_code(this);
        try {
            if (json != null) {
                JSONObject addon_enabled = new JSONObject(json);
                if (addon_enabled.has(code)) {
                    JSONObject addon_data = addon_enabled.getJSONObject(code);
                    Iterator<String> iter = addon_data.keys();
                    while (iter.hasNext()) {
                        String addon_code = iter.next();
                        String enabled = addon_data.getString(addon_code);
                        A_DB.execute_sql(this, "update addon_" + code + " set enabled = " + enabled + " where addon_code = '" + addon_code + "'");
                    }
                }
            } else {
                Log.v("Comment", "error2");
            }
        } catch (JSONException | NullPointerException e) {
            Log.v("Comment", "error3");
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        movie.onResume();
        // Restarts the 500 ms clock polling each time the screen returns to the front.
        set_timer();

        // The BGM name comes from use_bgm_0 with bgm_02 as the default, and the volume from
        // bgm_volume, defaulting to 0.5.
        String timetone_name = A_Data.loadStringData(getApplicationContext(), "use_bgm_0", "bgm_02");
        float volume = A_Data.loadFloatData(this, "bgm_volume", 0.5f);

        BGM_Controller.start_bgm(this, timetone_name, volume, true);
        boolean from_select = A_Data.loadBooleanDataGB(this, "from_select", false);
        // from_select is cleared right after it is read, so the greeting system_<code>_3 plays
        // once for each time the flag is set and not on later resumes.
        A_Data.saveBooleanDataGB(this, "from_select", false);

        if (from_select) {
            float vol = A_Data.loadFloatData(this, "voice_volume", 1.0f);
            VOICE_Controller.speak_voice(getApplicationContext(), "system_" + A_Data.get_code(this) + "_3", vol);
        }

    }

    @Override
    protected void onPause() {
        movie.onPause();
        super.onPause();
        // BGM stops on every pause, pairing with start_bgm in onResume.
        BGM_Controller.stop_bgm(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        movie.onDestroy();
        super.onDestroy();

    }

    /**
     * The runnable reposts itself through get_handler every 500 ms; since set_time returns early
     * while the minute is unchanged, the digits are redrawn about once a minute.
     */
    private void set_timer() {
        timer_set(500, new Runnable() {
            public void run() {
                set_time();
                get_handler().postDelayed(this, 500);
            }
        });
    }

    //レイアウトセット
    private void set_layout() {
        //選択画面に戻る
        ImageButton back_button = (ImageButton) findViewById(R.id.back_button);
        // Each button either navigates at once or goes through download_check with a mode: 0
        // album, 1 next (speak), 2 alarm config, 3 shop.
        back_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                goto_select();
            }
        });

        //ショップ
        ImageButton shop_button = (ImageButton) findViewById(R.id.shop_button);
        shop_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                download_check(3);
            }
        });

        //アルバム
        ImageButton album_button = (ImageButton) findViewById(R.id.album_button);
        album_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                download_check(0);
            }
        });

        //おもいで
        ImageButton omoide_button = (ImageButton) findViewById(R.id.omoide_button);
        omoide_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                goto_omoide();
            }
        });

        //公式
        ImageButton official_button = (ImageButton) findViewById(R.id.official_button);
        official_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                goto_official();
            }
        });

        //次へ
        ImageButton next_button = (ImageButton) findViewById(R.id.next_button);
        next_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                download_check(1);
            }
        });

        //アラーム設定画面へ
        ImageButton alarm_config = (ImageButton) findViewById(R.id.alarm_config);
        alarm_config.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                download_check(2);
            }
        });
    }

    //ダウンロードチェックポップアップを表示
    private void download_check(final int mode) {
        //ファイルがあるかどうか
        if (check_file()) {
            //最初のチュートリアルは起動されるか
            if (A_Data.loadBooleanData(this, "first_voice_download", false)) { //起動ずみ
                // Reached when check_file() is true and first_voice_download is set. The dialog's
                // yes calls download_start, and its no goes on to the screen for mode, so the user
                // can skip the download.
                Map<String, String> option = new HashMap<String, String>();
                option.put("type", "0.5");
                option.put("title_text_align", "center");
                g_dialog = new A_DialogAlert(this);
                g_dialog.dialog_message(this, getString(R.string.attention), getString(R.string.download_description), getString(R.string.yes), getString(R.string.no),
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                g_dialog.dismiss();
                                download_start();
                            }
                        },
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                g_dialog.dismiss();
                                if (mode == 0) {
                                    goto_album();
                                } else if (mode == 1) {
                                    goto_next();
                                } else if (mode == 2) {
                                    goto_alarm_config();
                                } else if (mode == 3) {
                                    goto_shop();
                                }
                            }
                        },
                        option
                );
            } else {
                // Until first_voice_download is set, download_alert is shown with the title
                // instead, and mode is not used.
                download_alert(A_Data.get_title(this));
            }
        } else {//ダウンロード不要
            // Nothing to download: the flag is set so later calls that find check_file() true use
            // the yes/no dialog. The mode chain below matches the dialog's no branch; values other
            // than 0 to 3 do nothing.
            A_Data.saveBooleanData(this, "first_voice_download", true);
            if (mode == 0) {
                goto_album();
            } else if (mode == 1) {
                goto_next();
            } else if (mode == 2) {
                goto_alarm_config();
            } else if (mode == 3) {
                goto_shop();
            }

        }
    }

    //選択画面へ
    private void goto_select() {
        // BGM is stopped here before the fade, in addition to the stop in onPause.
        BGM_Controller.stop_bgm(this);
        Intent intent = new Intent(this, SelectActivity.class);
        fade_in(intent);
    }

    //アルバムへ
    private void goto_album() {
        Intent intent = new Intent(this, CollectionView.class);
        fade_in(intent);

    }

    //ショップへ
    private void goto_shop() {
        Intent intent = new Intent(this, PurchaseView.class);
        fade_in(intent);

    }

    //思い出画面へ
    private void goto_omoide() {

        // update_addon rewrites the purchased column before the memories screen opens.
        update_addon();

        Intent intent = new Intent(this, OmoideActivity.class);
        fade_in(intent);
    }

    //公式画面へ
    private void goto_official() {
        Intent intent = new Intent(this, OfficialView.class);
        fade_in(intent);
    }

    //話しかけられる画面へ
    private void goto_next() {
        // voice_check_enabled defaults to true, so the voice-check overlay comes first until the
        // user opts out in on_goto_speak.
        if (A_Data.loadBooleanData(this, "voice_check_enabled", true)) {
            show_check_voice();
        } else {
            fade_in(new Intent(this, SpeakActivity.class));
        }
    }

    public void on_goto_speak(View view) {
        // A ticked box saves false, so later goto_next calls skip the overlay; the box is read
        // from the layout even when view is null, as in the call from on_yes_check_voice.
        boolean enabled = !((CheckBox)findViewById(R.id.voice_check_enabled)).isChecked();
        A_Data.saveBooleanData(this, "voice_check_enabled", enabled);

        Intent intent = new Intent(this, SpeakActivity.class);
        fade_in(intent);
    }

    //アラーム設定画面へ
    private void goto_alarm_config() {
        //alarm_onoff_90がオンならスヌーズを解除し、そうでなければ設定画面へ
        String onoff = A_Data.loadStringGData(this, "alarm_onoff_" + Assist_Alarm_Util.SNOOZE_NO, "0");
        if (onoff.equals("1")) {
            snooze_cancel();
        } else {
            Intent intent = new Intent(this, AlarmConfigActivity.class);
            fade_in(intent);
        }
    }


    public void on_click_system_vol(View view) {
        Intent intent = new Intent(this, SystemBGMActivity.class);
        intent.putExtra("mode", 0);
        fade_in(intent);
    }


    /**
     * Reads every field from one Calendar snapshot so date and time agree, then draws only when
     * the minute changed. It is called from onCreate and from the timer runnable, and it posts the
     * drawing through runOnUiThread.
     */
    private void set_time() {
        Calendar cal = Calendar.getInstance();
        final int year = cal.get(Calendar.YEAR);
        final int month = cal.get(Calendar.MONTH);
        final int day = cal.get(Calendar.DAY_OF_MONTH);
        final int wd = cal.get(Calendar.DAY_OF_WEEK);
        final int hour = cal.get(Calendar.HOUR_OF_DAY);
        final int minute = cal.get(Calendar.MINUTE);

        //時間・分
        if (back_min == minute) return;
        // Updated before drawing, so a second call in the same minute returns early.
        back_min = minute;
        // hour24 defaults to true, giving a 24-hour display.
        final boolean onoff24 = A_Data.loadBooleanDataGB(this, "hour24", true);


        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                int[] weekday_ids = {
                        R.drawable.main_sun, R.drawable.main_mon, R.drawable.main_tue, R.drawable.main_wed,
                        R.drawable.main_thu, R.drawable.main_fri, R.drawable.main_sat
                };
                int[] hizuke_ids = {
                        R.drawable.main_hizuke_0, R.drawable.main_hizuke_1, R.drawable.main_hizuke_2, R.drawable.main_hizuke_3,
                        R.drawable.main_hizuke_4, R.drawable.main_hizuke_5, R.drawable.main_hizuke_6, R.drawable.main_hizuke_7,
                        R.drawable.main_hizuke_8, R.drawable.main_hizuke_9
                };
                int[] time_ids = {
                        R.drawable.main_jikan_0, R.drawable.main_jikan_1, R.drawable.main_jikan_2, R.drawable.main_jikan_3,
                        R.drawable.main_jikan_4, R.drawable.main_jikan_5, R.drawable.main_jikan_6, R.drawable.main_jikan_7,
                        R.drawable.main_jikan_8, R.drawable.main_jikan_9,
                };

                int viewHour = hour;
                //AM_PM
                ImageView am_pm = (ImageView) findViewById(R.id.ampm);
                if (!onoff24) {
                    am_pm.setVisibility(View.VISIBLE);
                    // Hours from 12 drop by 12 and get the PM image, so 12 is shown as 00 PM and 13
                    // as 01 PM.
                    if (hour >= 12) {
                        am_pm.setImageResource(R.drawable.main_jikan_pm);
                        viewHour = hour - 12;
                    } else {
                        am_pm.setImageResource(R.drawable.main_jikan_am);
                    }
                } else {
                    am_pm.setVisibility(View.INVISIBLE);
                }
                //年
                ImageView year_0 = (ImageView) findViewById(R.id.year_0);
                ImageView year_1 = (ImageView) findViewById(R.id.year_1);
                ImageView year_2 = (ImageView) findViewById(R.id.year_2);
                ImageView year_3 = (ImageView) findViewById(R.id.year_3);
                // Each number is zero-padded to a fixed digit count, and each character is parsed
                // back to a digit that indexes hizuke_ids or time_ids.
                String year_str = String.format("%04d", year);
                year_0.setImageResource(hizuke_ids[Integer.parseInt(year_str.substring(0, 1))]);
                year_1.setImageResource(hizuke_ids[Integer.parseInt(year_str.substring(1, 2))]);
                year_2.setImageResource(hizuke_ids[Integer.parseInt(year_str.substring(2, 3))]);
                year_3.setImageResource(hizuke_ids[Integer.parseInt(year_str.substring(3, 4))]);
                //月
                String month_str = String.format("%02d", month + 1);
                ImageView month_0 = (ImageView) findViewById(R.id.month_0);
                ImageView month_1 = (ImageView) findViewById(R.id.month_1);
                month_0.setImageResource(hizuke_ids[Integer.parseInt(month_str.substring(0, 1))]);
                month_1.setImageResource(hizuke_ids[Integer.parseInt(month_str.substring(1, 2))]);

                //日
                String day_str = String.format("%02d", day);
                ImageView day_0 = (ImageView) findViewById(R.id.day_0);
                ImageView day_1 = (ImageView) findViewById(R.id.day_1);
                day_0.setImageResource(hizuke_ids[Integer.parseInt(day_str.substring(0, 1))]);
                day_1.setImageResource(hizuke_ids[Integer.parseInt(day_str.substring(1, 2))]);

                //時
                String hour_str = String.format("%02d", viewHour);
                ImageView hour_0 = (ImageView) findViewById(R.id.hour_0);
                ImageView hour_1 = (ImageView) findViewById(R.id.hour_1);
                hour_0.setImageResource(time_ids[Integer.parseInt(hour_str.substring(0, 1))]);
                hour_1.setImageResource(time_ids[Integer.parseInt(hour_str.substring(1, 2))]);

                //分
                String min_str = String.format("%02d", minute);
                ImageView min_0 = (ImageView) findViewById(R.id.min_0);
                ImageView min_1 = (ImageView) findViewById(R.id.min_1);
                min_0.setImageResource(time_ids[Integer.parseInt(min_str.substring(0, 1))]);
                min_1.setImageResource(time_ids[Integer.parseInt(min_str.substring(1, 2))]);

                //曜日
                ImageView weekday = (ImageView) findViewById(R.id.weekday);
                // DAY_OF_WEEK runs from 1 (SUNDAY) to 7 (SATURDAY), so wd - 1 indexes weekday_ids
                // from main_sun to main_sat.
                weekday.setImageResource(weekday_ids[wd - 1]);
                Log.v("Comment", "weekday" + wd);
            }
        });
    }

    /**
     * Shows the check-voice overlay and fades it from transparent to opaque over one second;
     * setFillAfter keeps it opaque after the animation, and the listener does nothing.
     */
    private void show_check_voice() {

        final View check_view = findViewById(R.id.check_voice);
        AlphaAnimation fade = new AlphaAnimation(0, 1);
        fade.setDuration(1000l);
        fade.setFillAfter(true);

        check_view.setVisibility(View.VISIBLE);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        check_view.startAnimation(fade);
    }

    /**
     * Plays check voice voice_index from filesDir/alarm/<code>/. Once the clip completes, it waits
     * 2000 ms via timer_delay_set, advances the index and calls itself with a null view for the
     * next clip. With three clips it plays indexes 0, 1 and 2; at 3 it stops the voice and calls
     * on_goto_speak.
     */
    public void on_yes_check_voice(View view) {
        if (view != null) {
            // The tapped view is disabled and dimmed so it cannot start a second sequence; null
            // marks the chained calls.
            view.setEnabled(false);
            view.setAlpha(0.5f);
        }

        String code = A_Data.get_code(this);
        final String[] check_voices = A_SituUtil.get_check_voice(this, code);

        String foldername = this.getFilesDir().getPath() + "/alarm" + "/" + code + "/";
        float volume = 1.0f;
        VOICE_Controller.speak_voice(this, foldername + check_voices[voice_index], volume, new A_OnCompletionListener() {
            @Override
            public void onCustomCompletion(int pos) {
                timer_delay_set(2000, new Runnable() {
                    public void run() {
                        voice_index++;
                        if (voice_index < check_voices.length) {
                            on_yes_check_voice(null);
                        } else {
                            VOICE_Controller.stop_voice();
                            on_goto_speak(null);
                        }
                    }
                });
            }
        });
    }


    /**
     * Adds the birthday overlay at most once per calendar year and at most three times in all. It
     * does so only when Assist_Alarm_Util.is_birthday accepts the stored month and day.
     */
    private void show_birthday() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int year = cal.get(Calendar.YEAR);


        int b_y = A_Data.loadIntData(this, "birthday_year", 0);
        int b_c = A_Data.loadIntData(this, "birthday_count", 0);

        // birthday_year holds the last year the overlay was shown, so a second launch in the same
        // year stops here.
        if (year <= b_y) return;
        // birthday_count values 0, 1 and 2 pass; after the third showing it is 3 and this returns.
        if (b_c > 2) return;

        String b_m = A_Data.loadStringGData(this, "birthday_month", "");
        String b_d = A_Data.loadStringGData(this, "birthday_day", "");
        // Month and day are stored as strings; an empty one means no birthday was set.
        if (b_m.equals("") || b_d.equals("")) return;

        boolean isBirthDay = Assist_Alarm_Util.is_birthday(Integer.parseInt(b_m), Integer.parseInt(b_d));
        if (!isBirthDay) return;
        String code = A_Data.get_code(this);
        // The count picks the add-on to unlock: the first birthday marks _birthday_0, the second
        // _birthday_1 and the third _birthday_2.
        A_Data.saveBooleanData(this, "addon_purchase_situkarealarm_" + code + "_birthday_" + b_c, true);
        A_Data.saveIntData(this, "birthday_year", year);
        A_Data.saveIntData(this, "birthday_count", b_c + 1);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        this.birthday_view = inflater.inflate(R.layout.birthday_layout, null);
        // The overlay is laid over the existing content at full size; on_birthday_close and
        // on_birthday_album hide it again.
        addContentView(
                this.birthday_view,
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
    }

    /**
     * Switches the popup to its second page: it shows birthday_action, hides the next button and
     * swaps the frame to birthday_popup2.
     */
    public void on_birthday_next(View view) {
        findViewById(R.id.birthday_action).setVisibility(View.VISIBLE);
        ((ImageButton) findViewById(R.id.birthday_next)).setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.birthday_frame)).setImageResource(R.drawable.birthday_popup2);
    }

    public void on_birthday_close(View view) {
        if (birthday_view != null) this.birthday_view.setVisibility(View.GONE);
        // birthday_flg is set by both ways of closing.
        A_Data.saveBooleanData(this, "birthday_flg", true);
    }

    public void on_birthday_album(View view) {
        if (birthday_view != null) this.birthday_view.setVisibility(View.GONE);
        A_Data.saveBooleanData(this, "birthday_flg", true);
        // Opens the album directly, without going through download_check.
        goto_album();
    }

    /**
     * Finds add-ons in addon_<code> marked purchased = 1 and enabled = 0 whose preference
     * addon_purchase_<addon_code> is true, and sets purchased = 0 for them.
     */
    private void update_addon() {
        A_DB.check_db(this);
        String code = A_Data.get_code(this);

        SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
        String sql = "select addon_code from addon_" + code + " where  addon_code is not null and enabled = 0 and purchased = 1 ;";
        Cursor c = db.rawQuery(sql, null, null);

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop does
        // not run.
        c.moveToFirst();
        ArrayList<String> addon_code_list = new ArrayList<String>();
        while (!c.isAfterLast()) {
            String addon_code = c.getString(c.getColumnIndex("addon_code"));
            boolean isPurchased = A_Data.loadBooleanData(this, "addon_purchase_" + addon_code, false);
            if (isPurchased) {
                addon_code_list.add(addon_code);
            }
            c.moveToNext();
        }
        // The codes are collected first so the cursor and database are closed before the updates
        // go through A_DB.execute_sql.
        c.close();
        db.close();

        for (String addon_code : addon_code_list) {
            sql = "update addon_" + code + " set purchased = 0 where addon_code = '" + addon_code + "';";

            A_DB.execute_sql(this, sql);

        }
    }

    /**
     * Shows a Nend interstitial; the click handler ignores every click type.
     */
    private void show_nend() {
        NendAdInterstitial.showAd(this, new NendAdInterstitial.OnClickListener() {
                    @Override
                    public void onClick(NendAdInterstitial.NendAdInterstitialClickType type) {
                        switch (type) {
                            default: {
                                break;
                            }
                        }
                    }
                }

        );

    }


    /**
     * Creates a Zucks interstitial and starts loading it. A received ad is shown at once, and a
     * failed show loads again, which leads back to onReceiveAd; a failed load ends the attempt.
     */
    private void show_fluct() {
        mAdInterstitial = new AdInterstitial(this, "YOUR_ZUCKS_FRAME_ID", new AdInterstitialListener() {
            @Override
            public void onLoadFailure(final Exception error) {
            }

            @Override
            public void onReceiveAd() {
                mAdInterstitial.show();
            }

            @Override
            public void onShowFailure(final Exception error) {
                mAdInterstitial.load();
            }

            @Override
            public void onShowAd() {
            }

            @Override
            public void onCloseAd() {
            }

            @Override
            public void onTapAd() {
            }

            @Override
            public void onCancelDisplayRate() {

            }


        });

        mAdInterstitial.load();
    }





    /**
     * On API 23 and later, where getCurrentInterruptionFilter exists, logs the current filter
     * value, followed by fixed lines that pair each filter constant's name with a number for
     * reading that value.
     */
    private void log_interruption_filter() {
        // 現在の割り込みフィルターをログに出力
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.v("Comment", "priority:" + notificationManager.getCurrentInterruptionFilter());
            Log.v("Comment", "INTERRUPTION_FILTER_ALARMS4");
            Log.v("Comment", "INTERRUPTION_FILTER_ALL1");
            Log.v("Comment", "INTERRUPTION_FILTER_NONE3");
            Log.v("Comment", "INTERRUPTION_FILTER_PRIORITY2");
        }
    }
}
