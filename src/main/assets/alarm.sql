-- Seed database of the alarm app: copied from assets to files/alarm.db on first run
-- (DataBaseHelper). Build the binary next to it with:
--   sqlite3 src/main/assets/alarm.db < src/main/assets/alarm.sql
--
-- Flags follow the code's reading of them:
--   enabled       0 = the add-on is shown (album, alarm voices, shop, talk and sleep screens)
--   shop_visible  0 = listed in the shop
--   purchased     0 = its voices play on the talk/sleep screens; 1 = not yet, the screens set it
--                 to 0 once the add-on's purchase flag is stored
--   purchase_type 0 store, 1 and 4 tweet, 2 review, 3 check link, 100 app link,
--                 5 unlocked by the app itself (free talk, wake-up stamps, birthday)
--   mode          0 voices, 1 sleep voices, 3 check voices
--   already_open  0 = the voice is open without a purchase
-- total_index equals addon_index: each add-on is one group of voices, in addon order.
-- data_url: a zip holding alarm/<code>/<voice>.mp3 on the content server.

CREATE TABLE addon_category (
    category_index INTEGER PRIMARY KEY,
    addon_type     TEXT NOT NULL,   -- character code: names addon_<code> and voice_collection_<code>
    category       TEXT NOT NULL    -- character name (R.string.tb_cateogry)
);

INSERT INTO addon_category VALUES (0, 'a', 'アオイ');
INSERT INTO addon_category VALUES (1, 'b', 'ヒカル');

-- ---------------------------------------------------------------- character a: アオイ

CREATE TABLE addon_a (
    addon_index   INTEGER PRIMARY KEY,
    total_index   INTEGER NOT NULL,
    mode          INTEGER NOT NULL DEFAULT 0,
    enabled       INTEGER NOT NULL DEFAULT 0,
    shop_visible  INTEGER NOT NULL DEFAULT 1,
    purchased     INTEGER NOT NULL DEFAULT 0,
    purchase_type INTEGER NOT NULL DEFAULT 0,
    addon_code    TEXT,             -- purchase flag key addon_purchase_<addon_code>; NULL = always owned
    short_title   TEXT,             -- group header in the album and the alarm voice list
    title         TEXT,             -- shop
    description   TEXT,             -- shop
    voice_name    TEXT,             -- shop preview voice
    icon          TEXT,             -- shop icon (drawable file name); NULL = shop_icon_<code>
    album_icon    TEXT,
    app_url       TEXT,             -- link of purchase types 3 and 100
    data_url      TEXT              -- the preview voice's zip
);

CREATE TABLE voice_collection_a (
    voice          TEXT PRIMARY KEY, -- file name without .mp3; voice_<code>_... (A_SituUtil.check_voice_type)
    addon_index    INTEGER NOT NULL,
    total_index    INTEGER NOT NULL,
    category_index INTEGER NOT NULL, -- order inside the add-on
    serifu         TEXT,             -- subtitle (R.string.tb_serifu)
    english        TEXT,
    already_open   INTEGER NOT NULL DEFAULT 1,
    data_url       TEXT
);

INSERT INTO addon_a (addon_index, total_index, mode, enabled, shop_visible, purchased, purchase_type,
    addon_code, short_title, title, description, voice_name, icon, album_icon, app_url, data_url) VALUES
    (0, 0, 0, 0, 1, 0, 0, NULL, 'はじめてのボイス', 'はじめてのボイス', '最初から使えるボイスです。', NULL, NULL, NULL, NULL, NULL),
    (1, 1, 1, 0, 1, 0, 0, NULL, '寝息', '寝息', '寝ているときの寝息です。', NULL, NULL, NULL, NULL, NULL),
    (2, 2, 3, 0, 1, 0, 0, NULL, 'ボイス確認', 'ボイス確認', '音が聞こえるか確認するボイスです。', NULL, NULL, NULL, NULL, NULL),
    (3, 3, 0, 0, 1, 1, 5, 'situkarealarm_a_freetalk', 'フリートーク', 'フリートーク', '話しかけると聞けるボイスです。', NULL, NULL, NULL, NULL, NULL),
    (4, 4, 0, 0, 0, 1, 0, 'situkarealarm_a_pack_1', 'ボイスパック1', 'ボイスパック1', 'ストアで購入できるボイスパックです。', 'sample_a_04', 'shop_icon_a.png', NULL, NULL, 'https://content.example/voice/a/sample_a_04.zip'),
    (5, 5, 0, 0, 0, 1, 1, 'situkarealarm_a_tweet_1', 'ツイート特典1', 'ツイート特典1', 'ツイートすると使えるボイスです。', 'sample_a_05', NULL, NULL, NULL, 'https://content.example/voice/a/sample_a_05.zip'),
    (6, 6, 0, 0, 0, 1, 2, 'situkarealarm_a_review', 'レビュー特典', 'レビュー特典', 'レビューを書くと使えるボイスです。', 'sample_a_06', NULL, NULL, NULL, 'https://content.example/voice/a/sample_a_06.zip'),
    (7, 7, 0, 0, 0, 1, 3, 'situkarealarm_a_check', 'サイト確認特典', 'サイト確認特典', '公式サイトを見ると使えるボイスです。', 'sample_a_07', NULL, NULL, 'https://www.example.com/situationalarm/', 'https://content.example/voice/a/sample_a_07.zip'),
    (8, 8, 0, 0, 0, 1, 4, 'situkarealarm_a_tweet_2', 'ツイート特典2', 'ツイート特典2', 'もう一度ツイートすると使えるボイスです。', 'sample_a_08', NULL, NULL, NULL, 'https://content.example/voice/a/sample_a_08.zip'),
    (9, 9, 0, 0, 0, 1, 100, 'situkarealarm_a_app', 'アプリ連携特典', 'アプリ連携特典', '連携アプリを開くと使えるボイスです。', 'sample_a_09', NULL, NULL, 'https://www.example.com/situationalarm/app/', 'https://content.example/voice/a/sample_a_09.zip'),
    (10, 10, 0, 0, 1, 1, 5, 'situkarealarm_a_voicepack_1', '1日目のボイス', '1日目のボイス', '1日一緒に寝ると使えるボイスです。', NULL, NULL, NULL, NULL, NULL),
    (11, 11, 0, 0, 1, 1, 5, 'situkarealarm_a_voicepack_2', '3日目のボイス', '3日目のボイス', '3日一緒に寝ると使えるボイスです。', NULL, NULL, NULL, NULL, NULL),
    (12, 12, 0, 0, 1, 1, 5, 'situkarealarm_a_voicepack_3', '7日目のボイス', '7日目のボイス', '7日一緒に寝ると使えるボイスです。', NULL, NULL, NULL, NULL, NULL),
    (13, 13, 0, 0, 1, 1, 5, 'situkarealarm_a_voicepack_4', '10日目のボイス', '10日目のボイス', '10日一緒に寝ると使えるボイスです。', NULL, NULL, NULL, NULL, NULL),
    (14, 14, 0, 0, 1, 1, 5, 'situkarealarm_a_voicepack_5', '15日目のボイス', '15日目のボイス', '15日一緒に寝ると使えるボイスです。', NULL, NULL, NULL, NULL, NULL),
    (15, 15, 0, 0, 1, 1, 5, 'situkarealarm_a_voicepack_6', '20日目のボイス', '20日目のボイス', '20日一緒に寝ると使えるボイスです。', NULL, NULL, NULL, NULL, NULL),
    (16, 16, 0, 0, 1, 1, 5, 'situkarealarm_a_voicepack_7', '25日目のボイス', '25日目のボイス', '25日一緒に寝ると使えるボイスです。', NULL, NULL, NULL, NULL, NULL),
    (17, 17, 0, 0, 1, 1, 5, 'situkarealarm_a_voicepack_8', '30日目のボイス', '30日目のボイス', '30日一緒に寝ると使えるボイスです。', NULL, NULL, NULL, NULL, NULL),
    (18, 18, 0, 0, 1, 1, 5, 'situkarealarm_a_birthday_0', '誕生日ボイス1', '誕生日ボイス1', '誕生日に使えるボイスです。', NULL, NULL, NULL, NULL, NULL),
    (19, 19, 0, 0, 1, 1, 5, 'situkarealarm_a_birthday_1', '誕生日ボイス2', '誕生日ボイス2', '誕生日に使えるボイスです。', NULL, NULL, NULL, NULL, NULL),
    (20, 20, 0, 0, 1, 1, 5, 'situkarealarm_a_birthday_2', '誕生日ボイス3', '誕生日ボイス3', '誕生日に使えるボイスです。', NULL, NULL, NULL, NULL, NULL);

INSERT INTO voice_collection_a (voice, addon_index, total_index, category_index, serifu, english, already_open, data_url) VALUES
    ('voice_a_00_1', 0, 0, 0, 'おはよう、朝だよ。', 'Good morning, it''s morning.', 0, 'https://content.example/voice/a/voice_a_00_1.zip'),
    ('voice_a_00_2', 0, 0, 1, '起きて。遅刻しちゃうよ。', 'Wake up. You''ll be late.', 0, 'https://content.example/voice/a/voice_a_00_2.zip'),
    ('voice_a_00_3', 0, 0, 2, '今日も一日がんばろうね。', 'Let''s do our best today too.', 0, 'https://content.example/voice/a/voice_a_00_3.zip'),
    ('voice_a_01_1', 1, 1, 0, 'すう……すう……', '(sleeping breath)', 0, 'https://content.example/voice/a/voice_a_01_1.zip'),
    ('voice_a_01_2', 1, 1, 1, 'むにゃ……', '(mumbling in sleep)', 0, 'https://content.example/voice/a/voice_a_01_2.zip'),
    ('voice_a_02_1', 2, 2, 0, '声、聞こえてる？', 'Can you hear my voice?', 0, 'https://content.example/voice/a/voice_a_02_1.zip'),
    ('voice_a_02_2', 2, 2, 1, 'この音量で大丈夫かな。', 'Is this volume all right?', 0, 'https://content.example/voice/a/voice_a_02_2.zip'),
    ('voice_a_03_1', 3, 3, 0, 'なにか話そうか。', 'Shall we talk about something?', 1, 'https://content.example/voice/a/voice_a_03_1.zip'),
    ('voice_a_04_1', 4, 4, 0, '特別なおはようだよ。', 'A special good morning.', 1, 'https://content.example/voice/a/voice_a_04_1.zip'),
    ('voice_a_04_2', 4, 4, 1, 'ずっと待ってたんだから。', 'I''ve been waiting for you.', 1, 'https://content.example/voice/a/voice_a_04_2.zip'),
    ('voice_a_05_1', 5, 5, 0, 'つぶやいてくれてありがとう。', 'Thanks for the tweet.', 1, 'https://content.example/voice/a/voice_a_05_1.zip'),
    ('voice_a_06_1', 6, 6, 0, 'レビュー、読んだよ。', 'I read your review.', 1, 'https://content.example/voice/a/voice_a_06_1.zip'),
    ('voice_a_07_1', 7, 7, 0, 'サイト、見てくれたんだね。', 'You looked at the site.', 1, 'https://content.example/voice/a/voice_a_07_1.zip'),
    ('voice_a_08_1', 8, 8, 0, 'また話題にしてくれたね。', 'You talked about me again.', 1, 'https://content.example/voice/a/voice_a_08_1.zip'),
    ('voice_a_09_1', 9, 9, 0, 'あっちのアプリでも会えるね。', 'See you in the other app too.', 1, 'https://content.example/voice/a/voice_a_09_1.zip'),
    ('voice_a_10_1', 10, 10, 0, '一緒に寝て1日目だね。', 'Day 1 of sleeping together.', 1, 'https://content.example/voice/a/voice_a_10_1.zip'),
    ('voice_a_11_1', 11, 11, 0, '一緒に寝て3日目だね。', 'Day 3 of sleeping together.', 1, 'https://content.example/voice/a/voice_a_11_1.zip'),
    ('voice_a_12_1', 12, 12, 0, '一緒に寝て7日目だね。', 'Day 7 of sleeping together.', 1, 'https://content.example/voice/a/voice_a_12_1.zip'),
    ('voice_a_13_1', 13, 13, 0, '一緒に寝て10日目だね。', 'Day 10 of sleeping together.', 1, 'https://content.example/voice/a/voice_a_13_1.zip'),
    ('voice_a_14_1', 14, 14, 0, '一緒に寝て15日目だね。', 'Day 15 of sleeping together.', 1, 'https://content.example/voice/a/voice_a_14_1.zip'),
    ('voice_a_15_1', 15, 15, 0, '一緒に寝て20日目だね。', 'Day 20 of sleeping together.', 1, 'https://content.example/voice/a/voice_a_15_1.zip'),
    ('voice_a_16_1', 16, 16, 0, '一緒に寝て25日目だね。', 'Day 25 of sleeping together.', 1, 'https://content.example/voice/a/voice_a_16_1.zip'),
    ('voice_a_17_1', 17, 17, 0, '一緒に寝て30日目だね。', 'Day 30 of sleeping together.', 1, 'https://content.example/voice/a/voice_a_17_1.zip'),
    ('voice_a_18_1', 18, 18, 0, '誕生日おめでとう！', 'Happy birthday!', 1, 'https://content.example/voice/a/voice_a_18_1.zip'),
    ('voice_a_19_1', 19, 19, 0, '誕生日おめでとう！', 'Happy birthday!', 1, 'https://content.example/voice/a/voice_a_19_1.zip'),
    ('voice_a_20_1', 20, 20, 0, '誕生日おめでとう！', 'Happy birthday!', 1, 'https://content.example/voice/a/voice_a_20_1.zip');

-- ---------------------------------------------------------------- character b: ヒカル

CREATE TABLE addon_b (
    addon_index   INTEGER PRIMARY KEY,
    total_index   INTEGER NOT NULL,
    mode          INTEGER NOT NULL DEFAULT 0,
    enabled       INTEGER NOT NULL DEFAULT 0,
    shop_visible  INTEGER NOT NULL DEFAULT 1,
    purchased     INTEGER NOT NULL DEFAULT 0,
    purchase_type INTEGER NOT NULL DEFAULT 0,
    addon_code    TEXT,             -- purchase flag key addon_purchase_<addon_code>; NULL = always owned
    short_title   TEXT,             -- group header in the album and the alarm voice list
    title         TEXT,             -- shop
    description   TEXT,             -- shop
    voice_name    TEXT,             -- shop preview voice
    icon          TEXT,             -- shop icon (drawable file name); NULL = shop_icon_<code>
    album_icon    TEXT,
    app_url       TEXT,             -- link of purchase types 3 and 100
    data_url      TEXT              -- the preview voice's zip
);

CREATE TABLE voice_collection_b (
    voice          TEXT PRIMARY KEY, -- file name without .mp3; voice_<code>_... (A_SituUtil.check_voice_type)
    addon_index    INTEGER NOT NULL,
    total_index    INTEGER NOT NULL,
    category_index INTEGER NOT NULL, -- order inside the add-on
    serifu         TEXT,             -- subtitle (R.string.tb_serifu)
    english        TEXT,
    already_open   INTEGER NOT NULL DEFAULT 1,
    data_url       TEXT
);

INSERT INTO addon_b (addon_index, total_index, mode, enabled, shop_visible, purchased, purchase_type,
    addon_code, short_title, title, description, voice_name, icon, album_icon, app_url, data_url) VALUES
    (0, 0, 0, 0, 1, 0, 0, NULL, 'はじめてのボイス', 'はじめてのボイス', '最初から使えるボイスです。', NULL, NULL, NULL, NULL, NULL),
    (1, 1, 1, 0, 1, 0, 0, NULL, '寝息', '寝息', '寝ているときの寝息です。', NULL, NULL, NULL, NULL, NULL),
    (2, 2, 3, 0, 1, 0, 0, NULL, 'ボイス確認', 'ボイス確認', '音が聞こえるか確認するボイスです。', NULL, NULL, NULL, NULL, NULL),
    (3, 3, 0, 0, 1, 1, 5, 'situkarealarm_b_freetalk', 'フリートーク', 'フリートーク', '話しかけると聞けるボイスです。', NULL, NULL, NULL, NULL, NULL),
    (4, 4, 0, 0, 0, 1, 0, 'situkarealarm_b_pack_1', 'ボイスパック1', 'ボイスパック1', 'ストアで購入できるボイスパックです。', 'sample_b_04', 'shop_icon_b.png', NULL, NULL, 'https://content.example/voice/b/sample_b_04.zip'),
    (5, 5, 0, 0, 0, 1, 1, 'situkarealarm_b_tweet_1', 'ツイート特典1', 'ツイート特典1', 'ツイートすると使えるボイスです。', 'sample_b_05', NULL, NULL, NULL, 'https://content.example/voice/b/sample_b_05.zip'),
    (6, 6, 0, 0, 0, 1, 2, 'situkarealarm_b_review', 'レビュー特典', 'レビュー特典', 'レビューを書くと使えるボイスです。', 'sample_b_06', NULL, NULL, NULL, 'https://content.example/voice/b/sample_b_06.zip'),
    (7, 7, 0, 0, 0, 1, 3, 'situkarealarm_b_check', 'サイト確認特典', 'サイト確認特典', '公式サイトを見ると使えるボイスです。', 'sample_b_07', NULL, NULL, 'https://www.example.com/situationalarm/', 'https://content.example/voice/b/sample_b_07.zip'),
    (8, 8, 0, 0, 0, 1, 4, 'situkarealarm_b_tweet_2', 'ツイート特典2', 'ツイート特典2', 'もう一度ツイートすると使えるボイスです。', 'sample_b_08', NULL, NULL, NULL, 'https://content.example/voice/b/sample_b_08.zip'),
    (9, 9, 0, 0, 0, 1, 100, 'situkarealarm_b_app', 'アプリ連携特典', 'アプリ連携特典', '連携アプリを開くと使えるボイスです。', 'sample_b_09', NULL, NULL, 'https://www.example.com/situationalarm/app/', 'https://content.example/voice/b/sample_b_09.zip'),
    (10, 10, 0, 0, 1, 1, 5, 'situkarealarm_b_voicepack_1', '1日目のボイス', '1日目のボイス', '1日一緒に寝ると使えるボイスです。', NULL, NULL, NULL, NULL, NULL),
    (11, 11, 0, 0, 1, 1, 5, 'situkarealarm_b_voicepack_2', '3日目のボイス', '3日目のボイス', '3日一緒に寝ると使えるボイスです。', NULL, NULL, NULL, NULL, NULL),
    (12, 12, 0, 0, 1, 1, 5, 'situkarealarm_b_voicepack_3', '7日目のボイス', '7日目のボイス', '7日一緒に寝ると使えるボイスです。', NULL, NULL, NULL, NULL, NULL),
    (13, 13, 0, 0, 1, 1, 5, 'situkarealarm_b_voicepack_4', '10日目のボイス', '10日目のボイス', '10日一緒に寝ると使えるボイスです。', NULL, NULL, NULL, NULL, NULL),
    (14, 14, 0, 0, 1, 1, 5, 'situkarealarm_b_voicepack_5', '15日目のボイス', '15日目のボイス', '15日一緒に寝ると使えるボイスです。', NULL, NULL, NULL, NULL, NULL),
    (15, 15, 0, 0, 1, 1, 5, 'situkarealarm_b_voicepack_6', '20日目のボイス', '20日目のボイス', '20日一緒に寝ると使えるボイスです。', NULL, NULL, NULL, NULL, NULL),
    (16, 16, 0, 0, 1, 1, 5, 'situkarealarm_b_voicepack_7', '25日目のボイス', '25日目のボイス', '25日一緒に寝ると使えるボイスです。', NULL, NULL, NULL, NULL, NULL),
    (17, 17, 0, 0, 1, 1, 5, 'situkarealarm_b_voicepack_8', '30日目のボイス', '30日目のボイス', '30日一緒に寝ると使えるボイスです。', NULL, NULL, NULL, NULL, NULL),
    (18, 18, 0, 0, 1, 1, 5, 'situkarealarm_b_birthday_0', '誕生日ボイス1', '誕生日ボイス1', '誕生日に使えるボイスです。', NULL, NULL, NULL, NULL, NULL),
    (19, 19, 0, 0, 1, 1, 5, 'situkarealarm_b_birthday_1', '誕生日ボイス2', '誕生日ボイス2', '誕生日に使えるボイスです。', NULL, NULL, NULL, NULL, NULL),
    (20, 20, 0, 0, 1, 1, 5, 'situkarealarm_b_birthday_2', '誕生日ボイス3', '誕生日ボイス3', '誕生日に使えるボイスです。', NULL, NULL, NULL, NULL, NULL);

INSERT INTO voice_collection_b (voice, addon_index, total_index, category_index, serifu, english, already_open, data_url) VALUES
    ('voice_b_00_1', 0, 0, 0, 'おはよう、朝だよ。', 'Good morning, it''s morning.', 0, 'https://content.example/voice/b/voice_b_00_1.zip'),
    ('voice_b_00_2', 0, 0, 1, '起きて。遅刻しちゃうよ。', 'Wake up. You''ll be late.', 0, 'https://content.example/voice/b/voice_b_00_2.zip'),
    ('voice_b_00_3', 0, 0, 2, '今日も一日がんばろうね。', 'Let''s do our best today too.', 0, 'https://content.example/voice/b/voice_b_00_3.zip'),
    ('voice_b_01_1', 1, 1, 0, 'すう……すう……', '(sleeping breath)', 0, 'https://content.example/voice/b/voice_b_01_1.zip'),
    ('voice_b_01_2', 1, 1, 1, 'むにゃ……', '(mumbling in sleep)', 0, 'https://content.example/voice/b/voice_b_01_2.zip'),
    ('voice_b_02_1', 2, 2, 0, '声、聞こえてる？', 'Can you hear my voice?', 0, 'https://content.example/voice/b/voice_b_02_1.zip'),
    ('voice_b_02_2', 2, 2, 1, 'この音量で大丈夫かな。', 'Is this volume all right?', 0, 'https://content.example/voice/b/voice_b_02_2.zip'),
    ('voice_b_03_1', 3, 3, 0, 'なにか話そうか。', 'Shall we talk about something?', 1, 'https://content.example/voice/b/voice_b_03_1.zip'),
    ('voice_b_04_1', 4, 4, 0, '特別なおはようだよ。', 'A special good morning.', 1, 'https://content.example/voice/b/voice_b_04_1.zip'),
    ('voice_b_04_2', 4, 4, 1, 'ずっと待ってたんだから。', 'I''ve been waiting for you.', 1, 'https://content.example/voice/b/voice_b_04_2.zip'),
    ('voice_b_05_1', 5, 5, 0, 'つぶやいてくれてありがとう。', 'Thanks for the tweet.', 1, 'https://content.example/voice/b/voice_b_05_1.zip'),
    ('voice_b_06_1', 6, 6, 0, 'レビュー、読んだよ。', 'I read your review.', 1, 'https://content.example/voice/b/voice_b_06_1.zip'),
    ('voice_b_07_1', 7, 7, 0, 'サイト、見てくれたんだね。', 'You looked at the site.', 1, 'https://content.example/voice/b/voice_b_07_1.zip'),
    ('voice_b_08_1', 8, 8, 0, 'また話題にしてくれたね。', 'You talked about me again.', 1, 'https://content.example/voice/b/voice_b_08_1.zip'),
    ('voice_b_09_1', 9, 9, 0, 'あっちのアプリでも会えるね。', 'See you in the other app too.', 1, 'https://content.example/voice/b/voice_b_09_1.zip'),
    ('voice_b_10_1', 10, 10, 0, '一緒に寝て1日目だね。', 'Day 1 of sleeping together.', 1, 'https://content.example/voice/b/voice_b_10_1.zip'),
    ('voice_b_11_1', 11, 11, 0, '一緒に寝て3日目だね。', 'Day 3 of sleeping together.', 1, 'https://content.example/voice/b/voice_b_11_1.zip'),
    ('voice_b_12_1', 12, 12, 0, '一緒に寝て7日目だね。', 'Day 7 of sleeping together.', 1, 'https://content.example/voice/b/voice_b_12_1.zip'),
    ('voice_b_13_1', 13, 13, 0, '一緒に寝て10日目だね。', 'Day 10 of sleeping together.', 1, 'https://content.example/voice/b/voice_b_13_1.zip'),
    ('voice_b_14_1', 14, 14, 0, '一緒に寝て15日目だね。', 'Day 15 of sleeping together.', 1, 'https://content.example/voice/b/voice_b_14_1.zip'),
    ('voice_b_15_1', 15, 15, 0, '一緒に寝て20日目だね。', 'Day 20 of sleeping together.', 1, 'https://content.example/voice/b/voice_b_15_1.zip'),
    ('voice_b_16_1', 16, 16, 0, '一緒に寝て25日目だね。', 'Day 25 of sleeping together.', 1, 'https://content.example/voice/b/voice_b_16_1.zip'),
    ('voice_b_17_1', 17, 17, 0, '一緒に寝て30日目だね。', 'Day 30 of sleeping together.', 1, 'https://content.example/voice/b/voice_b_17_1.zip'),
    ('voice_b_18_1', 18, 18, 0, '誕生日おめでとう！', 'Happy birthday!', 1, 'https://content.example/voice/b/voice_b_18_1.zip'),
    ('voice_b_19_1', 19, 19, 0, '誕生日おめでとう！', 'Happy birthday!', 1, 'https://content.example/voice/b/voice_b_19_1.zip'),
    ('voice_b_20_1', 20, 20, 0, '誕生日おめでとう！', 'Happy birthday!', 1, 'https://content.example/voice/b/voice_b_20_1.zip');
