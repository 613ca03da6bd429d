package com.jalsanix;

public final class R {
    public static final class anim {
        public static final int appear_from_bottom=0x7f040000;
        public static final int appear_from_left=0x7f040001;
        public static final int appear_from_right=0x7f040002;
        public static final int button_appear=0x7f040003;
        public static final int button_disappear=0x7f040004;
        public static final int disappear_to_bottom=0x7f040005;
        public static final int disappear_to_left=0x7f040006;
        public static final int disappear_to_right=0x7f040007;
        public static final int fade_in=0x7f040008;
        public static final int fade_out=0x7f040009;
        public static final int logo_appear=0x7f04000a;
        public static final int logo_disappear=0x7f04000b;
        public static final int progress_info_appear=0x7f04000c;
        public static final int progress_info_disappear=0x7f04000d;
    }
    public static final class attr {
        public static final int background=0x7f010000;
        public static final int badge_background=0x7f010011;
        public static final int badge_foreground=0x7f010012;
        public static final int count=0x7f01000d;
        public static final int cycle_length_millis=0x7f01000b;
        public static final int dot_color=0x7f010009;
        public static final int dot_size=0x7f010007;
        public static final int dots_count=0x7f01000a;
        public static final int handle=0x7f01000f;
        public static final int historicalValue=0x7f01000e;
        public static final int icon=0x7f010002;
        public static final int icon_background=0x7f010001;
        public static final int lighter=0x7f010010;
        public static final int padding=0x7f010005;
        public static final int shadow_color=0x7f010003;
        public static final int text=0x7f010004;
        public static final int title=0x7f01000c;
        public static final int type=0x7f010006;
        public static final int whitespace=0x7f010008;
    }
    public static final class color {
        public static final int blue_shadow=0x7f080000;
        public static final int green_shadow=0x7f080002;
        public static final int red_shadow=0x7f080001;
        public static final int sharing_red_text=0x7f080004;
        public static final int user_item_background_pressed=0x7f080003;
    }
    public static final class drawable {
        public static final int advanced_stats_background_black=0x7f020000;
        public static final int advanced_stats_background_black_pressed=0x7f020001;
        public static final int advanced_stats_background_blue=0x7f020002;
        public static final int advanced_stats_background_blue_pressed=0x7f020003;
        public static final int advanced_stats_background_green=0x7f020004;
        public static final int advanced_stats_background_green_pressed=0x7f020005;
        public static final int advanced_stats_background_red=0x7f020006;
        public static final int advanced_stats_background_red_pressed=0x7f020007;
        public static final int advanced_stats_black_state=0x7f020008;
        public static final int advanced_stats_blue_state=0x7f020009;
        public static final int advanced_stats_green_state=0x7f02000a;
        public static final int advanced_stats_icon_background_black=0x7f02000b;
        public static final int advanced_stats_icon_background_blue=0x7f02000c;
        public static final int advanced_stats_icon_background_green=0x7f02000d;
        public static final int advanced_stats_icon_background_home=0x7f02000e;
        public static final int advanced_stats_icon_background_red=0x7f02000f;
        public static final int advanced_stats_red_state=0x7f020010;
        public static final int banner_angle=0x7f020011;
        public static final int banner_background=0x7f020012;
        public static final int banner_bck=0x7f020013;
        public static final int blue_actionbar=0x7f020014;
        public static final int blue_btn_default=0x7f020015;
        public static final int blue_btn_pressed=0x7f020016;
        public static final int blue_btn_state=0x7f020017;
        public static final int btn_close_legend_state=0x7f020018;
        public static final int bubble_background=0x7f020019;
        public static final int bubble_foreground=0x7f02001a;
        public static final int bubble_shadow=0x7f02001b;
        public static final int dessert_bg=0x7f02001c;
        public static final int dessert_bg_clear=0x7f02001d;
        public static final int gift_confetti1=0x7f02001e;
        public static final int gift_confetti10=0x7f02001f;
        public static final int gift_confetti11=0x7f020020;
        public static final int gift_confetti2=0x7f020021;
        public static final int gift_confetti3=0x7f020022;
        public static final int gift_confetti4=0x7f020023;
        public static final int gift_confetti5=0x7f020024;
        public static final int gift_confetti6=0x7f020025;
        public static final int gift_confetti7=0x7f020026;
        public static final int gift_confetti8=0x7f020027;
        public static final int gift_confetti9=0x7f020028;
        public static final int gray_btn_default=0x7f020029;
        public static final int gray_btn_disabled=0x7f02002a;
        public static final int gray_btn_state=0x7f02002b;
        public static final int green_actionbar=0x7f02002c;
        public static final int heart_mask=0x7f02002d;
        public static final int ic_action_share=0x7f02002e;
        public static final int ic_active_color=0x7f02002f;
        public static final int ic_antispy=0x7f020030;
        public static final int ic_arrow_down=0x7f020031;
        public static final int ic_arrow_left=0x7f020032;
        public static final int ic_arrow_right=0x7f020033;
        public static final int ic_arrow_up=0x7f020034;
        public static final int ic_avatar=0x7f020035;
        public static final int ic_comment=0x7f020036;
        public static final int ic_comments_master=0x7f020037;
        public static final int ic_drawer=0x7f020038;
        public static final int ic_follow_i=0x7f020039;
        public static final int ic_follow_m=0x7f02003a;
        public static final int ic_follow_n=0x7f02003b;
        public static final int ic_follow_o=0x7f02003c;
        public static final int ic_follower_arrow_i=0x7f02003d;
        public static final int ic_follower_arrow_m=0x7f02003e;
        public static final int ic_follower_arrow_o=0x7f02003f;
        public static final int ic_forgotten=0x7f020040;
        public static final int ic_ghost_ninja=0x7f020041;
        public static final int ic_google_play=0x7f020042;
        public static final int ic_hard_boiled=0x7f020043;
        public static final int ic_ig=0x7f020044;
        public static final int ic_info=0x7f020045;
        public static final int ic_insights=0x7f020046;
        public static final int ic_instagram=0x7f020047;
        public static final int ic_launcher=0x7f020048;
        public static final int ic_least_comments=0x7f020049;
        public static final int ic_least_likes=0x7f02004a;
        public static final int ic_legend_follow_i=0x7f02004b;
        public static final int ic_legend_follow_m=0x7f02004c;
        public static final int ic_legend_follow_n=0x7f02004d;
        public static final int ic_legend_follow_o=0x7f02004e;
        public static final int ic_like=0x7f02004f;
        public static final int ic_like_blue=0x7f020050;
        public static final int ic_likes_sensei=0x7f020051;
        public static final int ic_logout=0x7f020052;
        public static final int ic_match_color=0x7f020053;
        public static final int ic_my_favourities=0x7f020054;
        public static final int ic_ninja=0x7f020055;
        public static final int ic_ninja_friends=0x7f020056;
        public static final int ic_noads=0x7f020057;
        public static final int ic_photo=0x7f020058;
        public static final int ic_photo_monsters=0x7f020059;
        public static final int ic_photomonk=0x7f02005a;
        public static final int ic_rate_us=0x7f02005b;
        public static final int ic_refresh=0x7f02005c;
        public static final int ic_secret=0x7f02005d;
        public static final int ic_secret_spy=0x7f02005e;
        public static final int ic_settings=0x7f02005f;
        public static final int ic_speechless=0x7f020060;
        public static final int ic_top_commentators=0x7f020061;
        public static final int ic_top_likers_color=0x7f020062;
        public static final int img_colored_circle=0x7f020063;
        public static final int img_share_circle=0x7f020064;
        public static final int img_share_list=0x7f020065;
        public static final int legend_bck=0x7f020066;
        public static final int linear_divider=0x7f020067;
        public static final int login_button=0x7f020068;
        public static final int login_button_pressed=0x7f020069;
        public static final int login_button_state=0x7f02006a;
        public static final int logo=0x7f02006b;
        public static final int long_dialog_background=0x7f02006c;
        public static final int may_know_background=0x7f02006d;
        public static final int may_know_background_light=0x7f02006e;
        public static final int may_know_background_light_pressed=0x7f02006f;
        public static final int may_know_background_light_state=0x7f020070;
        public static final int may_know_background_pressed=0x7f020071;
        public static final int may_know_background_state=0x7f020072;
        public static final int may_know_badge_background=0x7f020073;
        public static final int my_rating_colored_circle=0x7f020074;
        public static final int navbar_bck=0x7f020075;
        public static final int package_state=0x7f020076;
        public static final int progress_bar=0x7f020077;
        public static final int progress_bar_on=0x7f020078;
        public static final int progressbar_drawable=0x7f020079;
        public static final int rate_background=0x7f02007a;
        public static final int rate_background_pressed=0x7f02007b;
        public static final int rate_background_state=0x7f02007c;
        public static final int rate_loader_bck=0x7f02007d;
        public static final int red_actionbar=0x7f02007e;
        public static final int round_loader=0x7f02007f;
        public static final int settings_item_background_state=0x7f020080;
        public static final int simple_stat_new_bck=0x7f020081;
        public static final int stat_item_background=0x7f020082;
        public static final int stat_item_background_pressed=0x7f020083;
        public static final int stat_item_light_background=0x7f020084;
        public static final int stat_item_light_state=0x7f020085;
        public static final int stat_item_state=0x7f020086;
        public static final int template_most_active_followers=0x7f020087;
        public static final int template_my_friends_rating=0x7f020088;
        public static final int template_my_instagram_rating=0x7f020089;
        public static final int template_perfect_match=0x7f02008a;
        public static final int template_top_likers=0x7f02008b;
        public static final int unlock_button=0x7f02008c;
        public static final int unlock_button_pressed=0x7f02008d;
        public static final int unlock_button_state=0x7f02008e;
        public static final int user_item_background=0x7f02008f;
        public static final int user_item_background_pressed=0x7f020090;
        public static final int user_item_background_state=0x7f020091;
        public static final int user_item_inverse_background=0x7f020092;
        public static final int user_item_inverse_background_pressed=0x7f020093;
        public static final int user_item_inverse_background_state=0x7f020094;
        public static final int welcome_background=0x7f020095;
        public static final int yellow_actionbar=0x7f020096;
        public static final int yellow_btn_default=0x7f020097;
        public static final int yellow_btn_pressed=0x7f020098;
        public static final int yellow_btn_state=0x7f020099;
    }
    public static final class id {
        public static final int action_legend=0x7f070084;
        public static final int action_share=0x7f070086;
        public static final int activeFollowers=0x7f070028;
        public static final int activityCover=0x7f070060;
        public static final int antispy=0x7f070009;
        public static final int avatar=0x7f07000b;
        public static final int background=0x7f070002;
        public static final int banner=0x7f070048;
        public static final int bannerInsightsCount=0x7f070056;
        public static final int bannerPurchase=0x7f070057;
        public static final int blurMask=0x7f07001f;
        public static final int clickHandle=0x7f07006a;
        public static final int closeButton=0x7f07001a;
        public static final int commentIcon=0x7f07007b;
        public static final int commentText=0x7f07007c;
        public static final int commonCount=0x7f070046;
        public static final int commonsLayout=0x7f070047;
        public static final int commonsLoader=0x7f07004a;
        public static final int commonsTitle=0x7f070045;
        public static final int counter=0x7f070006;
        public static final int counterText=0x7f070007;
        public static final int counterTextView=0x7f07006f;
        public static final int cover=0x7f07001d;
        public static final int dessertBackground=0x7f07000d;
        public static final int dessertOpen=0x7f07000f;
        public static final int dessertShareView=0x7f070011;
        public static final int dessertText=0x7f07000e;
        public static final int drawer_layout=0x7f07001b;
        public static final int emptyProfileText=0x7f070043;
        public static final int emptyText=0x7f070073;
        public static final int fifth=0x7f07003a;
        public static final int first=0x7f070035;
        public static final int firstButtonRow=0x7f070034;
        public static final int flakeView=0x7f070010;
        public static final int followBtn=0x7f070013;
        public static final int followButton=0x7f070050;
        public static final int followIcon=0x7f070082;
        public static final int followUs=0x7f07005d;
        public static final int followers=0x7f070029;
        public static final int followersCount=0x7f07002a;
        public static final int followersGained=0x7f07003d;
        public static final int followersLoader=0x7f07004d;
        public static final int followersLost=0x7f07003e;
        public static final int followersText=0x7f07002b;
        public static final int followingCount=0x7f07004e;
        public static final int followingLoader=0x7f07004f;
        public static final int followings=0x7f070030;
        public static final int followingsCount=0x7f070031;
        public static final int followingsText=0x7f070032;
        public static final int fourth=0x7f070039;
        public static final int fragment=0x7f07001e;
        public static final int full=0x7f070019;
        public static final int fullName=0x7f070079;
        public static final int iLikeIcon=0x7f070080;
        public static final int iLikeText=0x7f070081;
        public static final int icon=0x7f070004;
        public static final int icon_background=0x7f070003;
        public static final int insight=0x7f070001;
        public static final int insights=0x7f070014;
        public static final int instagramButton=0x7f070015;
        public static final int instagramButtonButton=0x7f070016;
        public static final int instagramButtonLoader=0x7f070017;
        public static final int layout=0x7f070012;
        public static final int left_slide=0x7f070020;
        public static final int legend=0x7f070018;
        public static final int lighter=0x7f07006b;
        public static final int likeMeIcon=0x7f07007d;
        public static final int likeMeText=0x7f07007e;
        public static final int likesAndComments=0x7f07007a;
        public static final int loadPotentials=0x7f070059;
        public static final int loadPotentialsText=0x7f070058;
        public static final int loader=0x7f070008;
        public static final int loaderText=0x7f07004b;
        public static final int loginButton=0x7f070083;
        public static final int logo=0x7f070071;
        public static final int logout=0x7f07005f;
        public static final int main=0x7f070000;
        public static final int maskParent=0x7f07001c;
        public static final int matchesButton=0x7f070027;
        public static final int me=0x7f070049;
        public static final int menuProgress=0x7f070087;
        public static final int name=0x7f07000c;
        public static final int newBadge=0x7f07006d;
        public static final int newText=0x7f07006e;
        public static final int ninja=0x7f070021;
        public static final int notFollowBack=0x7f07003f;
        public static final int notFollowMeBack=0x7f070040;
        public static final int openInInstagram=0x7f070051;
        public static final int otherApps=0x7f07005e;
        public static final int overviewFragmentHeader=0x7f070022;
        public static final int peopleYouMayKnow=0x7f070041;
        public static final int perWeekText=0x7f07007f;
        public static final int position=0x7f070076;
        public static final int potentialProgressBar=0x7f07005a;
        public static final int previewFragmentMainInfo=0x7f070024;
        public static final int profileListView=0x7f070044;
        public static final int progressInfo=0x7f070025;
        public static final int pull_to_refresh_image=0x7f070052;
        public static final int pull_to_refresh_progress=0x7f070053;
        public static final int pull_to_refresh_text=0x7f070054;
        public static final int pull_to_refresh_updated_at=0x7f070055;
        public static final int purchaseBanner=0x7f070033;
        public static final int purchaseButton=0x7f07003c;
        public static final int pymkControls=0x7f070075;
        public static final int rateCount=0x7f07002f;
        public static final int rateLoader=0x7f07002e;
        public static final int rateUs=0x7f07005c;
        public static final int rating=0x7f07002c;
        public static final int refresh=0x7f070085;
        public static final int roundLoader=0x7f07002d;
        public static final int second=0x7f070036;
        public static final int secondButtonRow=0x7f070038;
        public static final int settings=0x7f07005b;
        public static final int shareButton=0x7f070068;
        public static final int sharePreview1=0x7f070063;
        public static final int sharePreview2=0x7f070064;
        public static final int sharePreview3=0x7f070065;
        public static final int sharePreview4=0x7f070066;
        public static final int sharePreview5=0x7f070067;
        public static final int sharePreviewBig=0x7f070069;
        public static final int shareVewPager=0x7f070062;
        public static final int shareView=0x7f070061;
        public static final int sixth=0x7f07003b;
        public static final int statLoader=0x7f070070;
        public static final int stub=0x7f070023;
        public static final int text=0x7f070005;
        public static final int third=0x7f070037;
        public static final int title=0x7f07006c;
        public static final int topLikers=0x7f070026;
        public static final int userAvatar=0x7f070077;
        public static final int userListCover=0x7f070042;
        public static final int userListLoader=0x7f070072;
        public static final int userListView=0x7f070074;
        public static final int userName=0x7f070078;
        public static final int web=0x7f07000a;
        public static final int you=0x7f07004c;
    }
    public static final class layout {
        public static final int advanced_stats_button=0x7f030000;
        public static final int antispy_button=0x7f030001;
        public static final int auth_activity=0x7f030002;
        public static final int common_item=0x7f030003;
        public static final int dessert_fragment=0x7f030004;
        public static final int dot_loader=0x7f030005;
        public static final int follow_button=0x7f030006;
        public static final int insights_button=0x7f030007;
        public static final int instagram_button=0x7f030008;
        public static final int left_slide=0x7f030009;
        public static final int legend=0x7f03000a;
        public static final int main_activity=0x7f03000b;
        public static final int menu_progress=0x7f03000c;
        public static final int ninja_button=0x7f03000d;
        public static final int overview_fragment=0x7f03000e;
        public static final int overview_fragment_advanced_stats=0x7f03000f;
        public static final int overview_fragment_main_info=0x7f030010;
        public static final int package_fragment=0x7f030011;
        public static final int preview_fragment_stats=0x7f030012;
        public static final int profile_activity=0x7f030013;
        public static final int profile_commons=0x7f030014;
        public static final int profile_header=0x7f030015;
        public static final int profile_list_footer=0x7f030016;
        public static final int profile_list_item=0x7f030017;
        public static final int profile_main_info=0x7f030018;
        public static final int pull_to_refresh_header=0x7f030019;
        public static final int purchase_banner=0x7f03001a;
        public static final int pymk_controls=0x7f03001b;
        public static final int settings_button=0x7f03001c;
        public static final int settings_fragment=0x7f03001d;
        public static final int share_activity=0x7f03001e;
        public static final int share_view=0x7f03001f;
        public static final int sharing_preview_item=0x7f030020;
        public static final int simple_stat=0x7f030021;
        public static final int super_long_loading_dialog=0x7f030022;
        public static final int user_activity=0x7f030023;
        public static final int user_item=0x7f030024;
        public static final int user_item_details=0x7f030025;
        public static final int user_list_stats=0x7f030026;
        public static final int welcome_activity=0x7f030027;
    }
    public static final class menu {
        public static final int legend=0x7f0a0000;
        public static final int refresh=0x7f0a0001;
        public static final int share=0x7f0a0002;
        public static final int spinner=0x7f0a0003;
    }
    public static final class raw {
        public static final int mytruststore=0x7f050000;
    }
    public static final class string {
        public static final int Cancel=0x7f06007b;
        public static final int Close=0x7f06007c;
        public static final int Download=0x7f06007a;
        public static final int INSIGHTS=0x7f06003b;
        public static final int NEW=0x7f060051;
        public static final int Settings=0x7f060015;
        public static final int UNLOCK=0x7f060038;
        public static final int all_data_loaded_notification=0x7f06008f;
        public static final int all_for=0x7f06003c;
        public static final int antispy=0x7f060018;
        public static final int antispy_package=0x7f060032;
        public static final int antispy_package_title=0x7f060012;
        public static final int app_name=0x7f060000;
        public static final int billing_not_set_up=0x7f06009c;
        public static final int captions=0x7f06004d;
        public static final int comments_master=0x7f060048;
        public static final int connecting_instagram=0x7f060002;
        public static final int connecting_to_server=0x7f060004;
        public static final int connection_error=0x7f060001;
        public static final int cooking_data=0x7f060066;
        public static final int could_not_follow=0x7f06009d;
        public static final int could_not_unfollow=0x7f06009e;
        public static final int dessert_text=0x7f060087;
        public static final int dir_path=0x7f06000f;
        public static final int drawer_close=0x7f060007;
        public static final int drawer_open=0x7f060006;
        public static final int empty_feed=0x7f060099;
        public static final int empty_text_forgotten=0x7f060098;
        public static final int empty_text_gained_lost=0x7f060093;
        public static final int empty_text_heartless=0x7f060096;
        public static final int empty_text_perfect_matches=0x7f060094;
        public static final int empty_text_secret_admires=0x7f060095;
        public static final int empty_text_secret_spies=0x7f060097;
        public static final int follow_api_not_allowed=0x7f06009f;
        public static final int follow_us=0x7f060040;
        public static final int followers=0x7f060034;
        public static final int followers_gained=0x7f06001c;
        public static final int followers_gained_push=0x7f06008d;
        public static final int followers_lost=0x7f06001d;
        public static final int following=0x7f060035;
        public static final int free_package_name=0x7f060016;
        public static final int friends_in_common_title=0x7f06004f;
        public static final int ghost_ninja=0x7f060049;
        public static final int heartless_commentators=0x7f060026;
        public static final int heartless_commentators_button=0x7f060054;
        public static final int historicalFollowersGained=0x7f06000a;
        public static final int historicalFollowersLost=0x7f06000b;
        public static final int historicalNotFollowBack=0x7f06000d;
        public static final int historicalNotFollowMeBack=0x7f06000c;
        public static final int historicalPeopleYouMayKnow=0x7f06000e;
        public static final int i_am_cool_as=0x7f0600a2;
        public static final int i_following=0x7f06001b;
        public static final int in_common=0x7f060010;
        public static final int insights=0x7f060031;
        public static final int insights_package_title=0x7f060013;
        public static final int instagram_is_not_installed_dialog_message=0x7f060079;
        public static final int instagram_is_not_installed_dialog_title=0x7f060078;
        public static final int instagram_rating=0x7f060063;
        public static final int least_comments_given=0x7f060029;
        public static final int least_comments_given_button=0x7f060057;
        public static final int least_likes_given=0x7f060028;
        public static final int least_likes_given_button=0x7f060056;
        public static final int legend_comments=0x7f060081;
        public static final int legend_following_me=0x7f060086;
        public static final int legend_i_following=0x7f060085;
        public static final int legend_like_from_friends=0x7f06007f;
        public static final int legend_like_from_me=0x7f060080;
        public static final int legend_mutual_friends=0x7f060084;
        public static final int legend_not_following_each_other=0x7f060083;
        public static final int legend_photos=0x7f060082;
        public static final int likes_sensei=0x7f060047;
        public static final int load_friends_error=0x7f06009b;
        public static final int load_potentials_button=0x7f060065;
        public static final int loading=0x7f060072;
        public static final int loading_potentials=0x7f060074;
        public static final int loading_step_1=0x7f060068;
        public static final int loading_step_10=0x7f060071;
        public static final int loading_step_2=0x7f060069;
        public static final int loading_step_3=0x7f06006a;
        public static final int loading_step_4=0x7f06006b;
        public static final int loading_step_5=0x7f06006c;
        public static final int loading_step_6=0x7f06006d;
        public static final int loading_step_7=0x7f06006e;
        public static final int loading_step_8=0x7f06006f;
        public static final int loading_step_9=0x7f060070;
        public static final int login=0x7f060052;
        public static final int logout=0x7f060042;
        public static final int logout_message=0x7f060075;
        public static final int lost_and_forgotten=0x7f06002a;
        public static final int lost_forgotten_button=0x7f060058;
        public static final int love_insights=0x7f060017;
        public static final int love_insights_button=0x7f06005a;
        public static final int market_our_apps=0x7f060009;
        public static final int market_url=0x7f060008;
        public static final int match=0x7f060011;
        public static final int match_with=0x7f0600a3;
        public static final int most_active_followers_button=0x7f06005d;
        public static final int mutuals=0x7f060014;
        public static final int my_active_followers=0x7f06002e;
        public static final int my_favorites=0x7f06002c;
        public static final int my_favourites_button=0x7f06005e;
        public static final int my_followers=0x7f06001a;
        public static final int my_perfect_matches=0x7f060030;
        public static final int my_perfect_matches_button=0x7f060060;
        public static final int my_secret_admirers=0x7f06002f;
        public static final int my_secret_admires_button=0x7f06005f;
        public static final int my_top_commentators=0x7f06002d;
        public static final int my_top_commentators_button=0x7f06005c;
        public static final int my_top_likers=0x7f06002b;
        public static final int my_top_likers_button=0x7f06005b;
        public static final int new_ninja_package_push=0x7f060090;
        public static final int ninja=0x7f06004e;
        public static final int ninja_friends=0x7f060045;
        public static final int ninja_friends_button=0x7f060061;
        public static final int ninja_package_title=0x7f060044;
        public static final int no=0x7f060076;
        public static final int not_connect_instagram=0x7f060003;
        public static final int not_to_load_potentials_more_than_once_a_hour=0x7f06008a;
        public static final int not_to_load_potentials_while_packages_are_loading=0x7f060089;
        public static final int only=0x7f060043;
        public static final int open_in_instagram_button=0x7f060062;
        public static final int other_our_apps=0x7f060041;
        public static final int package_cost=0x7f06003d;
        public static final int package_cost_2=0x7f06003e;
        public static final int people_you_may_khow=0x7f060019;
        public static final int perPhoto=0x7f06004c;
        public static final int perWeek=0x7f06004b;
        public static final int photo_monsters=0x7f06004a;
        public static final int photomonk=0x7f060046;
        public static final int please_wait=0x7f060073;
        public static final int potentials_ready_notification=0x7f060091;
        public static final int potentials_ready_toast=0x7f06008b;
        public static final int potentials_text_start_loading=0x7f06009a;
        public static final int private_user_error=0x7f0600a0;
        public static final int profile_followers=0x7f060036;
        public static final int profile_following=0x7f060037;
        public static final int push_title=0x7f06008e;
        public static final int rate_this_app=0x7f06003f;
        public static final int rating=0x7f06001e;
        public static final int secret_spies=0x7f060027;
        public static final int secret_spies_button=0x7f060055;
        public static final int share=0x7f060064;
        public static final int share_activity_likers_title=0x7f060020;
        public static final int share_activity_maf_title=0x7f060022;
        public static final int share_activity_pm_title=0x7f060021;
        public static final int share_activity_rating_title=0x7f06001f;
        public static final int six_new=0x7f060039;
        public static final int some_error=0x7f060005;
        public static final int speechless_likers=0x7f060025;
        public static final int speechless_likers_button=0x7f060053;
        public static final int successfully_follower_us=0x7f060088;
        public static final int tap_to_find_out=0x7f060050;
        public static final int tap_to_open=0x7f0600a1;
        public static final int three_new=0x7f06003a;
        public static final int unfollow_push=0x7f06008c;
        public static final int unlock=0x7f06007d;
        public static final int unlock_package_button=0x7f060059;
        public static final int unlock_package_dialog_message=0x7f06007e;
        public static final int updating_basic_info=0x7f060067;
        public static final int userlist_empty_text=0x7f060092;
        public static final int users_i_not_follow_back=0x7f060024;
        public static final int users_not_follow_me_back=0x7f060023;
        public static final int we_dont_store_your_login=0x7f060033;
        public static final int yes=0x7f060077;
    }
    public static final class style {
        public static final int MyActionBar=0x7f090001;
        public static final int MySubtitleText=0x7f090003;
        public static final int MyTheme=0x7f090000;
        public static final int MyTitleText=0x7f090002;
        public static final int UserActionBar=0x7f090005;
        public static final int UserActivity=0x7f090004;
    }
    public static final class styleable {
        /**  Attributes that can be used with a AdvancedStatsButton.
         *          <p>Includes the following attributes:</p>
         *          <table border="2" width="85%" align="center" cellpadding="5">
         *              <colgroup align="left" />
         *              <colgroup align="left" />
         *
         *              <tr><th>Attribute</th><th>Description</th></tr>
         *              <tr><td><code>{@link #AdvancedStatsButton_background com.jalsanix:background}</code></td>
         *   						<td></td></tr>
         *              <tr><td><code>{@link #AdvancedStatsButton_icon com.jalsanix:icon}</code></td>
         *   						<td></td></tr>
         *              <tr><td><code>{@link #AdvancedStatsButton_icon_background com.jalsanix:icon_background}</code></td>
         *   						<td></td></tr>
         *              <tr><td><code>{@link #AdvancedStatsButton_padding com.jalsanix:padding}</code></td>
         *   						<td></td></tr>
         *              <tr><td><code>{@link #AdvancedStatsButton_shadow_color com.jalsanix:shadow_color}</code></td>
         *   						<td></td></tr>
         *              <tr><td><code>{@link #AdvancedStatsButton_text com.jalsanix:text}</code></td>
         *   						<td></td></tr>
         *              <tr><td><code>{@link #AdvancedStatsButton_type com.jalsanix:type}</code></td>
         *   						<td></td></tr>
         *          </table>
         *          @see #AdvancedStatsButton_background
         *          @see #AdvancedStatsButton_icon
         *          @see #AdvancedStatsButton_icon_background
         *          @see #AdvancedStatsButton_padding
         *          @see #AdvancedStatsButton_shadow_color
         *          @see #AdvancedStatsButton_text
         *          @see #AdvancedStatsButton_type
         */
        public static final int[] AdvancedStatsButton={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006
        };
        /**
          * <p>This symbol is the offset where the {@link com.jalsanix.R.attr#background}
          * attribute's value can be found in the {@link #AdvancedStatsButton} array.
          *
          * @attr name com.jalsanix:background
          */
        public static final int AdvancedStatsButton_background=0;
        public static final int AdvancedStatsButton_icon=2;
        public static final int AdvancedStatsButton_icon_background=1;
        public static final int AdvancedStatsButton_padding=5;
        public static final int AdvancedStatsButton_shadow_color=3;
        public static final int AdvancedStatsButton_text=4;
        /**
          * <p>This symbol is the offset where the {@link com.jalsanix.R.attr#type}
          * attribute's value can be found in the {@link #AdvancedStatsButton} array.
          *
          * @attr name com.jalsanix:type
          */
        public static final int AdvancedStatsButton_type=6;
        /**  Attributes that can be used with a DotLoader.
         *          <p>Includes the following attributes:</p>
         *          <table border="2" width="85%" align="center" cellpadding="5">
         *              <colgroup align="left" />
         *              <colgroup align="left" />
         *
         *              <tr><th>Attribute</th><th>Description</th></tr>
         *              <tr><td><code>{@link #DotLoader_cycle_length_millis com.jalsanix:cycle_length_millis}</code></td>
         *   						<td></td></tr>
         *              <tr><td><code>{@link #DotLoader_dot_color com.jalsanix:dot_color}</code></td>
         *   						<td></td></tr>
         *              <tr><td><code>{@link #DotLoader_dot_size com.jalsanix:dot_size}</code></td>
         *   						<td></td></tr>
         *              <tr><td><code>{@link #DotLoader_dots_count com.jalsanix:dots_count}</code></td>
         *   						<td></td></tr>
         *              <tr><td><code>{@link #DotLoader_whitespace com.jalsanix:whitespace}</code></td>
         *   						<td></td></tr>
         *          </table>
         *          @see #DotLoader_cycle_length_millis
         *          @see #DotLoader_dot_color
         *          @see #DotLoader_dot_size
         *          @see #DotLoader_dots_count
         *          @see #DotLoader_whitespace
         */
        public static final int[] DotLoader={
            0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
            0x7f01000b
        };
        /**
          * <p>This symbol is the offset where the {@link com.jalsanix.R.attr#cycle_length_millis}
          * attribute's value can be found in the {@link #DotLoader} array.
          *
          * @attr name com.jalsanix:cycle_length_millis
          */
        public static final int DotLoader_cycle_length_millis=4;
        public static final int DotLoader_dot_color=2;
        public static final int DotLoader_dot_size=0;
        public static final int DotLoader_dots_count=3;
        public static final int DotLoader_whitespace=1;
        /**  Attributes that can be used with a SimpleStat.
         *          <p>Includes the following attributes:</p>
         *          <table border="2" width="85%" align="center" cellpadding="5">
         *              <colgroup align="left" />
         *              <colgroup align="left" />
         *
         *              <tr><th>Attribute</th><th>Description</th></tr>
         *              <tr><td><code>{@link #SimpleStat_badge_background com.jalsanix:badge_background}</code></td>
         *   						<td></td></tr>
         *              <tr><td><code>{@link #SimpleStat_badge_foreground com.jalsanix:badge_foreground}</code></td>
         *   						<td></td></tr>
         *              <tr><td><code>{@link #SimpleStat_count com.jalsanix:count}</code></td>
         *   						<td></td></tr>
         *              <tr><td><code>{@link #SimpleStat_handle com.jalsanix:handle}</code></td>
         *   						<td></td></tr>
         *              <tr><td><code>{@link #SimpleStat_historicalValue com.jalsanix:historicalValue}</code></td>
         *   						<td></td></tr>
         *              <tr><td><code>{@link #SimpleStat_lighter com.jalsanix:lighter}</code></td>
         *   						<td></td></tr>
         *              <tr><td><code>{@link #SimpleStat_title com.jalsanix:title}</code></td>
         *   						<td></td></tr>
         *          </table>
         *          @see #SimpleStat_badge_background
         *          @see #SimpleStat_badge_foreground
         *          @see #SimpleStat_count
         *          @see #SimpleStat_handle
         *          @see #SimpleStat_historicalValue
         *          @see #SimpleStat_lighter
         *          @see #SimpleStat_title
         */
        public static final int[] SimpleStat={
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
            0x7f010010, 0x7f010011, 0x7f010012
        };
        /**
          * <p>This symbol is the offset where the {@link com.jalsanix.R.attr#badge_background}
          * attribute's value can be found in the {@link #SimpleStat} array.
          *
          * @attr name com.jalsanix:badge_background
          */
        public static final int SimpleStat_badge_background=5;
        public static final int SimpleStat_badge_foreground=6;
        public static final int SimpleStat_count=1;
        public static final int SimpleStat_handle=3;
        public static final int SimpleStat_historicalValue=2;
        public static final int SimpleStat_lighter=4;
        public static final int SimpleStat_title=0;
    };
}
