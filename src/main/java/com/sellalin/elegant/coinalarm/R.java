package com.sellalin.elegant.coinalarm;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int move_left = 0x7f030023;
        public static int move_right = 0x7f030024;
        public static int slide_left = 0x7f030028;
        public static int slide_right = 0x7f030029;
    }

    public static final class attr {
        private attr() {}

        public static int seriesColor = 0x7f010325;
        public static int seriesData = 0x7f010326;
        public static int seriesTitle = 0x7f010327;
        public static int seriesType = 0x7f010328;
    }

    public static final class bool {
        private bool() {}

        public static int FIREBASE_ANALYTICS_DEACTIVATED = 0x7f040000;
    }

    public static final class color {
        private color() {}

        public static int bg_button_create_alert = 0x7f050021;
        public static int bg_button_initial_screens = 0x7f050022;
        public static int bg_light_green = 0x7f050023;
        public static int bg_pair_button_active = 0x7f050024;
        public static int bg_pair_button_inactive = 0x7f050025;
        public static int bg_pair_text_active = 0x7f050026;
        public static int bg_pair_text_inactive = 0x7f050027;
        public static int bg_price_down = 0x7f050028;
        public static int bg_price_up = 0x7f050029;
        public static int black = 0x7f05002a;
        public static int button_initial_text = 0x7f050031;
        public static int coinsListTitle = 0x7f05003b;
        public static int colorAccent = 0x7f05003c;
        public static int colorPrimary = 0x7f05003d;
        public static int colorPrimaryDark = 0x7f05003e;
        public static int editTextNotActive = 0x7f050074;
        public static int graphGrid = 0x7f050079;
        public static int lightGrayDelimiter = 0x7f05007c;
        public static int linkColor = 0x7f05007d;
        public static int menuDrawerBackground = 0x7f05021d;
        public static int navMenuItemSelected = 0x7f050251;
        public static int navMenuNoActive = 0x7f050252;
        public static int nav_drawer_color = 0x7f050253;
        public static int push_bg = 0x7f05025f;
        public static int reg_block_bg = 0x7f050261;
        public static int reg_block_bg_light = 0x7f050262;
        public static int selectedOnSurface = 0x7f050269;
        public static int surface = 0x7f05026a;
        public static int surface_midnight = 0x7f05026b;
        public static int tabSelected = 0x7f050272;
        public static int textBlack = 0x7f050276;
        public static int textGrayOnSurface = 0x7f050277;
        public static int titleOnSurface = 0x7f050278;
        public static int toolbarTop = 0x7f050279;
        public static int toolbarTopTitle = 0x7f05027a;
        public static int white = 0x7f05027f;
    }

    public static final class drawable {
        private drawable() {}

        public static int add = 0x7f07005c;
        public static int alarm_clock = 0x7f07005d;
        public static int alarm_clock_grey = 0x7f07005e;
        public static int alarm_icon = 0x7f07005f;
        public static int arrow_back = 0x7f070060;
        public static int arrow_down = 0x7f070061;
        public static int baner_eng = 0x7f070064;
        public static int baner_rus = 0x7f070065;
        public static int bg_button_color_border = 0x7f070066;
        public static int bg_button_color_solid = 0x7f070067;
        public static int bg_corners_create_alert_button = 0x7f070068;
        public static int bg_corners_left_pair_button_active = 0x7f070069;
        public static int bg_corners_left_pair_button_inactive = 0x7f07006a;
        public static int bg_corners_right_pair_button_active = 0x7f07006b;
        public static int bg_corners_right_pair_button_inactive = 0x7f07006c;
        public static int bg_tab_border_bottom = 0x7f07006d;
        public static int border_bottom_black = 0x7f07006e;
        public static int border_bottom_gray = 0x7f07006f;
        public static int clear = 0x7f070078;
        public static int coinmarketcap = 0x7f070079;
        public static int customborder = 0x7f07008d;
        public static int down_arrow = 0x7f070093;
        public static int eldev_logo = 0x7f070094;
        public static int en_flag_small = 0x7f070095;
        public static int ic_back = 0x7f070098;
        public static int ic_close_dialog = 0x7f0700a0;
        public static int ic_coin_alarm_background = 0x7f0700a1;
        public static int ic_currency_btc = 0x7f0700a2;
        public static int ic_currency_usdt = 0x7f0700a3;
        public static int ic_delete = 0x7f0700a4;
        public static int ic_delete_forever_white_24dp = 0x7f0700a5;
        public static int ic_exchanges = 0x7f0700a6;
        public static int ic_exitapp = 0x7f0700a7;
        public static int ic_half_moon = 0x7f0700a8;
        public static int ic_launcher = 0x7f0700aa;
        public static int ic_launcher_big = 0x7f0700ab;
        public static int ic_menu_sort_24dp = 0x7f0700af;
        public static int ic_moon = 0x7f0700b0;
        public static int ic_myalarms = 0x7f0700b5;
        public static int ic_percent = 0x7f0700b6;
        public static int ic_placeholder = 0x7f0700b7;
        public static int ic_push = 0x7f0700b8;
        public static int ic_settings = 0x7f0700b9;
        public static int ic_sun = 0x7f0700ba;
        public static int ic_ws = 0x7f0700bb;
        public static int man_asleep_with_alarm = 0x7f0700c4;
        public static int man_enable_push = 0x7f0700c5;
        public static int man_select_cryptomarket = 0x7f0700c6;
        public static int nav_item_color = 0x7f0700db;
        public static int notif_image = 0x7f0700dd;
        public static int pause_button = 0x7f0700eb;
        public static int play_button = 0x7f0700ec;
        public static int rounded_dialog = 0x7f0700ed;
        public static int ru_flag_small = 0x7f0700ee;
        public static int search_icon = 0x7f0700ef;
        public static int search_tool = 0x7f0700f0;
        public static int side_nav_bar = 0x7f0700f1;
        public static int star_off = 0x7f0700f2;
        public static int star_on = 0x7f0700f3;
        public static int star_on_small = 0x7f0700f4;
        public static int test_border = 0x7f0700f5;
        public static int transparent = 0x7f0700f9;
        public static int up_arrow = 0x7f0700fa;
    }

    public static final class font {
        private font() {}

        public static int archivoblack_regular = 0x7f080000;
    }

    public static final class id {
        private id() {}

        public static int action_alarms = 0x7f090031;
        public static int action_exchanges = 0x7f09003c;
        public static int action_exitapp = 0x7f09003d;
        public static int action_myalarms = 0x7f090044;
        public static int action_rate = 0x7f090045;
        public static int action_settings = 0x7f090046;
        public static int activeAlarmsTextView = 0x7f090049;
        public static int add_alarm = 0x7f09004c;
        public static int add_alarm_icon = 0x7f09004d;
        public static int alarmClockImageView = 0x7f090051;
        public static int alarmCoin = 0x7f090052;
        public static int alarmCoinTitleTextView = 0x7f090053;
        public static int alarmSoundTitleTextView = 0x7f090054;
        public static int alarmTitle = 0x7f090055;
        public static int alarmTitleTextView = 0x7f090056;
        public static int alarmsListView = 0x7f090057;
        public static int alarms_count_layout = 0x7f090058;
        public static int alarms_toolbar_layout = 0x7f090059;
        public static int allAlarmsTextView = 0x7f09005d;
        public static int app_theme_text_view = 0x7f090065;
        public static int back_option_icon = 0x7f09006e;
        public static int banner_image_view = 0x7f09006f;
        public static int baseCurrencyExpandList = 0x7f090071;
        public static int bottom_layout = 0x7f090078;
        public static int btc_button = 0x7f09007a;
        public static int button = 0x7f09007b;
        public static int button2 = 0x7f09007c;
        public static int button3 = 0x7f09007d;
        public static int buttonSaveAlarm = 0x7f09007f;
        public static int cancel = 0x7f090081;
        public static int change1hTextView = 0x7f090089;
        public static int change1hTitleTextView = 0x7f09008a;
        public static int change24hTextView = 0x7f09008b;
        public static int change24hTitleTextView = 0x7f09008c;
        public static int change24h_percent = 0x7f09008d;
        public static int change7dTextView = 0x7f09008e;
        public static int change7dTitleTextView = 0x7f09008f;
        public static int close = 0x7f09009d;
        public static int coinChartFrameLayout = 0x7f09009e;
        public static int coinFavoriteImageView = 0x7f09009f;
        public static int coinImageView = 0x7f0900a0;
        public static int coinInfoLayout = 0x7f0900a1;
        public static int coinNameLayout = 0x7f0900a2;
        public static int coinPriceLinearLayout = 0x7f0900a3;
        public static int coinPriceTextView = 0x7f0900a4;
        public static int coinSymbolEditText = 0x7f0900a5;
        public static int coinTitleTextView = 0x7f0900a6;
        public static int coin_pages_layout = 0x7f0900a7;
        public static int coinsExpandList = 0x7f0900a8;
        public static int coinsListView = 0x7f0900a9;
        public static int coins_row_root_layout = 0x7f0900aa;
        public static int content = 0x7f0900b2;
        public static int contentLayout = 0x7f0900b3;
        public static int createAlarmScrollView = 0x7f0900b9;
        public static int createAlarmToolbar = 0x7f0900ba;
        public static int createNotifButton = 0x7f0900bb;
        public static int currencyRatesTitleTextView = 0x7f0900bc;
        public static int dataProvidedTextView = 0x7f0900c2;
        public static int day_icon = 0x7f0900c4;
        public static int day_layout = 0x7f0900c5;
        public static int day_radio_button = 0x7f0900c6;
        public static int day_text_view = 0x7f0900c7;
        public static int days_period_1 = 0x7f0900c8;
        public static int days_period_12h = 0x7f0900c9;
        public static int days_period_1h = 0x7f0900ca;
        public static int days_period_30 = 0x7f0900cb;
        public static int days_period_7 = 0x7f0900cc;
        public static int delete_alarm = 0x7f0900d1;
        public static int delete_alarm_icon = 0x7f0900d2;
        public static int downArrow_percent = 0x7f0900e1;
        public static int downArrow_priceBTC = 0x7f0900e2;
        public static int downArrow_priceUSD = 0x7f0900e3;
        public static int downArrow_symbol = 0x7f0900e4;
        public static int drawer_layout = 0x7f0900ec;
        public static int emptyTextView = 0x7f0900f4;
        public static int end = 0x7f0900f5;
        public static int exchangeCheckBox = 0x7f0900fa;
        public static int exchangeImageLayout = 0x7f0900fb;
        public static int exchangeImageView = 0x7f0900fc;
        public static int exchangeNameTextView = 0x7f0900fd;
        public static int exchangeTitleLayout = 0x7f0900fe;
        public static int exchangesCheckExpandList = 0x7f0900ff;
        public static int exchangesExpandList = 0x7f090100;
        public static int expand_coin_child_text = 0x7f090103;
        public static int expand_coin_image = 0x7f090104;
        public static int expand_coin_parent_text = 0x7f090105;
        public static int favoriteImageView = 0x7f09010b;
        public static int graph = 0x7f090119;
        public static int graphPeriodLinearLayout = 0x7f09011a;
        public static int graphPeriodScrollView = 0x7f09011b;
        public static int highPriceCheckBox = 0x7f090127;
        public static int highPriceLimitExpandView = 0x7f090128;
        public static int highPriceLimitLayout = 0x7f090129;
        public static int highPriceLimitTextView = 0x7f09012a;
        public static int highPriceTextView = 0x7f09012b;
        public static int highPriceTitleTextView = 0x7f09012c;
        public static int imageView = 0x7f090137;
        public static int imageView2 = 0x7f090138;
        public static int image_push = 0x7f090139;
        public static int inputEditText = 0x7f09013b;
        public static int inputHighPriceLimit = 0x7f09013c;
        public static int inputLowPriceLimit = 0x7f09013d;
        public static int inputPercentLimit = 0x7f09013e;
        public static int inputTextView = 0x7f09013f;
        public static int inputTitle = 0x7f090140;
        public static int intervalTitleTextView = 0x7f090142;
        public static int languageExpandListView = 0x7f09014c;
        public static int languageTitleTextView = 0x7f09014d;
        public static int lastUpdateTextView = 0x7f09014e;
        public static int linearLayout = 0x7f090156;
        public static int linearLayoutToolbar = 0x7f090157;
        public static int loadingTextView = 0x7f09015a;
        public static int loadingWheel = 0x7f09015b;
        public static int lowPriceCheckBox = 0x7f09015d;
        public static int lowPriceLimitExpandView = 0x7f09015e;
        public static int lowPriceLimitLayout = 0x7f09015f;
        public static int lowPriceLimitTextView = 0x7f090160;
        public static int lowPriceTextView = 0x7f090161;
        public static int lowPriceTitleTextView = 0x7f090162;
        public static int main_toolbar_layout = 0x7f090164;
        public static int menu_option_icon = 0x7f09017a;
        public static int menu_overflow = 0x7f09017b;
        public static int messageTextView = 0x7f09017d;
        public static int midnight_icon = 0x7f09017f;
        public static int midnight_layout = 0x7f090180;
        public static int midnight_radio_button = 0x7f090181;
        public static int midnight_text_view = 0x7f090182;
        public static int nav_manage = 0x7f0901a5;
        public static int nav_slideshow = 0x7f0901a6;
        public static int nav_view = 0x7f0901a7;
        public static int night_icon = 0x7f0901b0;
        public static int night_layout = 0x7f0901b1;
        public static int night_radio_button = 0x7f0901b2;
        public static int night_text_view = 0x7f0901b3;
        public static int ok = 0x7f0901bb;
        public static int other_group = 0x7f0901bd;
        public static int percentLimitCheckBox = 0x7f0901ce;
        public static int percentLimitLayout = 0x7f0901cf;
        public static int percentLimitPeriodExpandView = 0x7f0901d0;
        public static int percentLimitSignExpandView = 0x7f0901d1;
        public static int percentLimitTextView = 0x7f0901d2;
        public static int percentLinearLayout = 0x7f0901d3;
        public static int percentSignTextView = 0x7f0901d4;
        public static int playSoundImageView = 0x7f0901d6;
        public static int priceBTCLinearLayout = 0x7f0901da;
        public static int priceBTCTextView = 0x7f0901db;
        public static int priceColumnTextView = 0x7f0901dc;
        public static int priceSecondTextView = 0x7f0901dd;
        public static int priceUBSTextView = 0x7f0901de;
        public static int priceUSDLinearLayout = 0x7f0901df;
        public static int priceUSDTextView = 0x7f0901e0;
        public static int progressBar = 0x7f0901e1;
        public static int progressBar1h = 0x7f0901e2;
        public static int progressBar24h = 0x7f0901e3;
        public static int progressBar7d = 0x7f0901e4;
        public static int progressBarCoinPrice = 0x7f0901e5;
        public static int ratesDateTextView = 0x7f0901e9;
        public static int ratesLinkTextView = 0x7f0901ea;
        public static int ratesTextView = 0x7f0901eb;
        public static int ratesTextViewEur = 0x7f0901ec;
        public static int rates_title = 0x7f0901ed;
        public static int relativeLayout = 0x7f0901f0;
        public static int relativeLayout2 = 0x7f0901f1;
        public static int root_layout = 0x7f0901f8;
        public static int saveButton = 0x7f0901fd;
        public static int scrollView = 0x7f090207;
        public static int searchEditText = 0x7f090209;
        public static int searchLinearLayout = 0x7f09020a;
        public static int search_option = 0x7f090212;
        public static int search_option_icon = 0x7f090213;
        public static int secondCurrencyExpandList = 0x7f090217;
        public static int settingsScrollView = 0x7f09021c;
        public static int soundRadioButton = 0x7f090228;
        public static int soundsExpandListView = 0x7f090229;
        public static int start = 0x7f090234;
        public static int statusTextView = 0x7f09023a;
        public static int stub = 0x7f09023e;
        public static int swipeRefresh = 0x7f090241;
        public static int switchAlarmActive = 0x7f090242;
        public static int symbolLinearLayout = 0x7f090243;
        public static int symbolTextView = 0x7f090244;
        public static int tab_layout = 0x7f090247;
        public static int tableLayout = 0x7f090248;
        public static int tableLayout2 = 0x7f090249;
        public static int testImageView = 0x7f090259;
        public static int textView = 0x7f090265;
        public static int textView16 = 0x7f090266;
        public static int textView23 = 0x7f090267;
        public static int textView3 = 0x7f090268;
        public static int textView36 = 0x7f090269;
        public static int textView4 = 0x7f09026a;
        public static int textView6 = 0x7f09026b;
        public static int textView9 = 0x7f09026c;
        public static int textViewAnimate = 0x7f09026d;
        public static int timeUpdateTextView = 0x7f090278;
        public static int title = 0x7f090279;
        public static int titleMyTextView = 0x7f09027b;
        public static int tool_bar = 0x7f09027f;
        public static int toolbar_title = 0x7f090280;
        public static int transitions_container = 0x7f090293;
        public static int updateIntervalText = 0x7f090299;
        public static int usdt_button = 0x7f09029a;
        public static int viewPager = 0x7f09029c;
        public static int volume24hTextView = 0x7f0902a5;
        public static int wakeAlarmCheckBox = 0x7f0902a6;
    }

    public static final class layout {
        private layout() {}

        public static int activity_alarm_wake = 0x7f0c001c;
        public static int activity_create_alarm = 0x7f0c001d;
        public static int activity_loading_screen = 0x7f0c001e;
        public static int activity_test_drawer = 0x7f0c001f;
        public static int alarms_row = 0x7f0c0020;
        public static int coin_expand_child = 0x7f0c0021;
        public static int coin_expand_parent = 0x7f0c0022;
        public static int coins_row = 0x7f0c0023;
        public static int dialog_question = 0x7f0c0034;
        public static int exchange_expand_child = 0x7f0c0035;
        public static int exchange_expand_parent = 0x7f0c0036;
        public static int exchanges_check_row = 0x7f0c0037;
        public static int fragment_alarms_list = 0x7f0c0038;
        public static int fragment_coin_detail = 0x7f0c0039;
        public static int fragment_coins_pages = 0x7f0c003a;
        public static int fragment_settings = 0x7f0c003b;
        public static int nav_header_main = 0x7f0c006c;
        public static int sounds_row = 0x7f0c007f;
        public static int tab_item = 0x7f0c0081;
        public static int test_input = 0x7f0c0086;
        public static int test_motion_editor = 0x7f0c0087;
        public static int tool_bar = 0x7f0c0093;
        public static int tool_bar_custom = 0x7f0c0094;
    }

    public static final class menu {
        private menu() {}

        public static int activity_main_drawer = 0x7f0d0000;
        public static int menu_alarms_list = 0x7f0d0001;
        public static int menu_create_alarm = 0x7f0d0002;
        public static int menu_drawer_tool_bar = 0x7f0d0003;
        public static int menu_tool_bar = 0x7f0d0004;
        public static int tool_bar_no_search = 0x7f0d0005;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_coin_alarm = 0x7f0e0000;
        public static int ic_coin_alarm_foreground = 0x7f0e0001;
        public static int ic_coin_alarm_round = 0x7f0e0002;
        public static int ic_launcher = 0x7f0e0003;
    }

    public static final class raw {
        private raw() {}

        public static int alarm_beep = 0x7f100000;
        public static int alien = 0x7f100001;
        public static int appregio = 0x7f100002;
        public static int bell = 0x7f100003;
        public static int cheerful = 0x7f100004;
        public static int gentle_wake = 0x7f100006;
        public static int man_laughing = 0x7f1001ee;
        public static int security_alarm = 0x7f1001ef;
        public static int security_alarm2 = 0x7f1001f0;
    }

    public static final class string {
        private string() {}

        public static int action_add_new = 0x7f11001b;
        public static int action_alarms = 0x7f11001c;
        public static int action_delete = 0x7f11001d;
        public static int action_delete_all = 0x7f11001e;
        public static int action_menu = 0x7f11001f;
        public static int action_rate_app = 0x7f110020;
        public static int action_search = 0x7f110021;
        public static int action_settings = 0x7f110022;
        public static int alarm_coin = 0x7f110023;
        public static int alarm_deleted = 0x7f110024;
        public static int alarm_deleted1 = 0x7f110025;
        public static int alarm_deleted2 = 0x7f110026;
        public static int alarm_exchange = 0x7f110027;
        public static int alarm_send_notification = 0x7f110028;
        public static int alarm_sounds = 0x7f110029;
        public static int alarm_title = 0x7f11002a;
        public static int alarms_count_active = 0x7f11002b;
        public static int alarms_count_all = 0x7f11002c;
        public static int allow_button = 0x7f11002d;
        public static int app_loading = 0x7f110031;
        public static int app_name = 0x7f110032;
        public static int app_theme = 0x7f110033;
        public static int application_language = 0x7f110035;
        public static int available_coins = 0x7f110036;
        public static int available_supply = 0x7f110037;
        public static int background_update = 0x7f110038;
        public static int background_update_interval = 0x7f110039;
        public static int base_currency_settings = 0x7f11003a;
        public static int cancel = 0x7f110044;
        public static int change_percent = 0x7f110045;
        public static int chart_update_error = 0x7f110049;
        public static int chart_updated_successfully = 0x7f11004a;
        public static int close_alarm = 0x7f11004d;
        public static int coin_alarm = 0x7f110050;
        public static int coin_high_price = 0x7f110051;
        public static int coin_low_price = 0x7f110052;
        public static int coin_name = 0x7f110053;
        public static int coin_percent_change = 0x7f110054;
        public static int coin_price = 0x7f110055;
        public static int coins_data_updated = 0x7f110056;
        public static int column_price_btc = 0x7f110057;
        public static int column_price_usd = 0x7f110058;
        public static int column_symbol = 0x7f110059;
        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f11005a;
        public static int create_notification = 0x7f11006d;
        public static int currency_rates_apologize = 0x7f11006e;
        public static int currency_rates_title = 0x7f11006f;
        public static int current_price = 0x7f110070;
        public static int current_price_lcase = 0x7f110071;
        public static int dark_mode_title = 0x7f110072;
        public static int days_30 = 0x7f110073;
        public static int days_7 = 0x7f110074;
        public static int default_notification_channel_id = 0x7f110076;
        public static int default_web_client_id = 0x7f110078;
        public static int delete_all_question = 0x7f110079;
        public static int delete_question = 0x7f11007a;
        public static int detail_coin_activity_title = 0x7f11007b;
        public static int down = 0x7f11007c;
        public static int edit_notification = 0x7f11007e;
        public static int empty_alarms_list = 0x7f11007f;
        public static int empty_coins_list = 0x7f110080;
        public static int empty_percent_field = 0x7f110081;
        public static int empty_selected_coin = 0x7f110082;
        public static int empty_update_interval = 0x7f110083;
        public static int empty_update_interval_field = 0x7f110084;
        public static int enter_coin_price = 0x7f110085;
        public static int enter_coin_symbol = 0x7f110086;
        public static int err_alarm_file_delete = 0x7f110087;
        public static int err_empty_alarm_title = 0x7f110088;
        public static int err_empty_coin = 0x7f110089;
        public static int err_empty_high_limit = 0x7f11008a;
        public static int err_empty_low_limit = 0x7f11008b;
        public static int err_empty_timer_field = 0x7f11008c;
        public static int err_low_time_period = 0x7f11008d;
        public static int err_missing_internet_connection = 0x7f11008e;
        public static int err_negative_price = 0x7f11008f;
        public static int err_negative_time_period = 0x7f110090;
        public static int err_settings_low_update_interval = 0x7f110091;
        public static int err_wrong_exchange_type = 0x7f110092;
        public static int exchange_market_title = 0x7f110094;
        public static int exchange_name = 0x7f110095;
        public static int exchange_update_error = 0x7f110096;
        public static int exchanges = 0x7f110097;
        public static int exit = 0x7f110098;
        public static int exit_app = 0x7f110099;
        public static int exit_app_question = 0x7f11009a;
        public static int gcm_defaultSenderId = 0x7f11009f;
        public static int go_to_app = 0x7f1100a0;
        public static int google_api_key = 0x7f1100a1;
        public static int google_app_id = 0x7f1100a2;
        public static int google_crash_reporting_api_key = 0x7f1100a3;
        public static int google_storage_bucket = 0x7f1100a4;
        public static int high_price_checkbox = 0x7f1100a6;
        public static int hour_1 = 0x7f1100a7;
        public static int hours_1 = 0x7f1100a8;
        public static int hours_12 = 0x7f1100a9;
        public static int hours_24 = 0x7f1100aa;
        public static int loading_activity = 0x7f1100b3;
        public static int low_price_checkbox = 0x7f1100b4;
        public static int max_alarms_reached = 0x7f110124;
        public static int max_supply = 0x7f110125;
        public static int new_notification = 0x7f11014c;
        public static int next_button = 0x7f11014d;
        public static int no = 0x7f11014e;
        public static int no_available_markets = 0x7f11014f;
        public static int notif_permission_reject = 0x7f110151;
        public static int notifications = 0x7f110152;
        public static int ok = 0x7f110153;
        public static int percent = 0x7f110159;
        public static int percent_change = 0x7f11015a;
        public static int percent_limit_checkbox = 0x7f11015b;
        public static int period_12h = 0x7f11015c;
        public static int period_1_day = 0x7f11015d;
        public static int period_1h = 0x7f11015e;
        public static int period_30_days = 0x7f11015f;
        public static int period_7_days = 0x7f110160;
        public static int period_checkbox = 0x7f110161;
        public static int permission_required_alert_window = 0x7f110162;
        public static int price = 0x7f110163;
        public static int price_drops_below = 0x7f110164;
        public static int price_is_down = 0x7f110165;
        public static int price_is_down_lcase = 0x7f110166;
        public static int price_is_up = 0x7f110167;
        public static int price_is_up_lcase = 0x7f110168;
        public static int price_notification = 0x7f110169;
        public static int price_notification_lcase = 0x7f11016a;
        public static int price_rises_above = 0x7f11016b;
        public static int project_id = 0x7f11016c;
        public static int repeat_button = 0x7f11016f;
        public static int save = 0x7f110170;
        public static int save_changes_question = 0x7f110171;
        public static int saved = 0x7f110172;
        public static int search_coin = 0x7f110173;
        public static int second_currency_settings = 0x7f110175;
        public static int set_alarm = 0x7f110177;
        public static int settings_choose_exchanges = 0x7f110178;
        public static int settings_saved = 0x7f110179;
        public static int settings_title = 0x7f11017a;
        public static int skip_button = 0x7f11017b;
        public static int start_button = 0x7f11017d;
        public static int test_string = 0x7f110185;
        public static int theme_day = 0x7f110186;
        public static int theme_midnight = 0x7f110187;
        public static int theme_night = 0x7f110188;
        public static int total_supply = 0x7f11018b;
        public static int turnOnNotifications = 0x7f11018c;
        public static int up = 0x7f11018d;
        public static int update_interval = 0x7f11018e;
        public static int volume_24h = 0x7f11018f;
        public static int welcome_app_description = 0x7f110190;
        public static int welcome_app_description_title = 0x7f110191;
        public static int welcome_app_title = 0x7f110192;
        public static int welcome_push_description = 0x7f110193;
        public static int welcome_select_markets_description = 0x7f110194;
        public static int when_to_send = 0x7f110195;
        public static int yes = 0x7f110196;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 0x7f120008;
        public static int ButtonPrimary = 0x7f120112;
        public static int ButtonSecondary = 0x7f120113;
        public static int TabWidgetTheme = 0x7f12016e;
        public static int Theme_ComposePractice = 0x7f1201fb;
    }

    public static final class styleable {
        private styleable() {}

        public static int[] GraphViewXML = {
            0x010101e1, 0x7f010325, 0x7f010326, 0x7f010327,
            0x7f010328
        };
        public static int GraphViewXML_android_title = 0;
        public static int GraphViewXML_seriesColor = 1;
        public static int GraphViewXML_seriesData = 2;
        public static int GraphViewXML_seriesTitle = 3;
        public static int GraphViewXML_seriesType = 4;
    }

    public static final class xml {
        private xml() {}

        public static int network_security_config = 0x7f140000;
        public static int test_motion_editor_scene = 0x7f140006;
    }
}
