package com.torridex.commonlib;

public final class R {

    private R() {
    }

    public static final class id {
        public static final int app_description = 2131230799;
        public static final int app_icon = 2131230800;
        public static final int app_name_text = 2131230801;
        public static final int app_wall_dialog_button = 2131230802;
        public static final int app_wall_dialog_list_apps = 2131230803;
        public static final int app_wall_icon_btn = 2131230804;
        public static final int bottom_buttons = 2131230813;
        public static final int bottom_buttons_extra = 2131230814;
        public static final int btn_permission_cancel = 2131230822;
        public static final int btn_permission_ok = 2131230823;
        public static final int common_ad_text = 2131230845;
        public static final int dlg_content = 2131230859;
        public static final int dlg_msg = 2131230860;
        public static final int exit_app_ad_container = 2131230872;
        public static final int exit_app_dialog_body = 2131230873;
        public static final int exit_app_dialog_no = 2131230874;
        public static final int exit_app_dialog_yes = 2131230875;
        public static final int layout_app_wall_header = 2131230907;
        public static final int layout_app_wall_list = 2131230908;
        public static final int layout_record_item = 2131230915;
        public static final int list_apps = 2131230931;
        public static final int loading_process_dialog_progressBar = 2131230936;
        public static final int loading_text = 2131230937;
        public static final int negativeButton = 2131230956;
        public static final int neutralButton = 2131230957;
        public static final int parent_layout = 2131230972;
        public static final int positiveButton = 2131230974;
        public static final int rate_5star_dialog_body = 2131230979;
        public static final int rate_5star_dialog_no_thanks = 2131230980;
        public static final int rate_5star_dialog_ok_sure = 2131230981;
        public static final int rate_5star_img = 2131230982;
        public static final int text_body = 2131231072;
        public static final int title_divider = 2131231087;

        private id() {
        }
    }

    public static final class layout {
        public static final int common_app_wall_dialog_list = 2131427367;
        public static final int common_app_wall_dialog_list_item = 2131427368;
        public static final int common_app_wall_icon = 2131427369;
        public static final int common_app_wall_list = 2131427370;
        public static final int common_app_wall_list_item = 2131427371;
        public static final int common_exit_app_dialog = 2131427372;
        public static final int common_permissions_dialog = 2131427373;
        public static final int common_process_dialog = 2131427374;
        public static final int common_rate_5star_dialog = 2131427375;
        public static final int custom_dialog = 2131427380;

        private layout() {
        }
    }

    public static final class anim {
        public static final int common_anim_goshow = 2130771992;
        public static final int common_anim_rounding = 2130771993;

        private anim() {
        }
    }

    public static final class dimen {
        public static final int common_big_text_size = 2131099734;
        public static final int common_big_text_size2 = 2131099735;
        public static final int common_normal_text_size = 2131099736;
        public static final int common_normal_text_size2 = 2131099737;
        public static final int common_small_text_size = 2131099738;
        public static final int common_small_text_size2 = 2131099739;
        public static final int custom_dialog_button_text_size = 2131099747;
        public static final int custom_dialog_content_text_size = 2131099748;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int app_wall_icon = 2131165277;
        public static final int app_wall_icon_corner_red = 2131165278;
        public static final int app_wall_icon_corner_red_press = 2131165279;
        public static final int app_wall_icon_press = 2131165280;
        public static final int app_wall_item_bg = 2131165281;
        public static final int app_wall_item_bg_press = 2131165282;
        public static final int arrow_go_to_download = 2131165283;
        public static final int common_app_wall_icon_corner_red_sel = 2131165324;
        public static final int common_app_wall_icon_sel = 2131165325;
        public static final int common_app_wall_list_item_bg = 2131165326;
        public static final int common_bg_process_dialog = 2131165327;
        public static final int common_dialog_bg = 2131165328;
        public static final int common_dlg_btn_green_sel = 2131165329;
        public static final int common_dlg_btn_red_sel = 2131165330;
        public static final int common_dlg_btn_white_sel = 2131165331;
        public static final int common_dlg_green_btn_text = 2131165332;
        public static final int common_dlg_white_btn_text = 2131165333;
        public static final int common_ic_goshow = 2131165353;
        public static final int common_ic_waiting_purgy = 2131165354;
        public static final int common_img_5star = 2131165355;
        public static final int common_list_header_bg = 2131165356;
        public static final int common_list_item_background = 2131165357;
        public static final int common_list_item_background_blue = 2131165358;
        public static final int common_logo_callrecorder = 2131165359;
        public static final int common_logo_eyeprotection = 2131165360;
        public static final int common_logo_fakecall = 2131165361;
        public static final int common_logo_honeyvideo = 2131165362;
        public static final int common_logo_photocollage = 2131165363;
        public static final int common_logo_photoeditor = 2131165364;
        public static final int common_logo_photoframe = 2131165365;
        public static final int common_logo_qrbarcode_scanner = 2131165366;
        public static final int common_logo_ringtonemaker = 2131165367;
        public static final int common_logo_screenshot = 2131165368;
        public static final int common_logo_voicechanger = 2131165369;
        public static final int common_logo_voicerecorder = 2131165370;
        public static final int common_rate_dialog_bg = 2131165371;
        public static final int common_rate_dialog_no_thanks_bg = 2131165372;
        public static final int common_rate_dialog_ok_sure_bg = 2131165373;
        public static final int corner_tip = 2131165375;
        public static final int custom_dialog_bg = 2131165376;
        public static final int custom_dialog_btn_green = 2131165377;
        public static final int custom_dialog_btn_green_pressed = 2131165378;
        public static final int custom_dialog_btn_red = 2131165379;
        public static final int custom_dialog_btn_red_pressed = 2131165380;
        public static final int custom_dialog_btn_white = 2131165381;
        public static final int custom_dialog_btn_white_pressed = 2131165382;
        public static final int rate_dialog_love_img = 2131165473;

        private drawable() {
        }
    }

    public static final class color {
        public static final int common_back = 2131034166;
        public static final int common_color_app_wall_bg = 2131034167;
        public static final int common_color_dialog_gray = 2131034168;
        public static final int common_color_list_divider = 2131034169;
        public static final int common_color_list_selected = 2131034170;
        public static final int common_color_snowwhite = 2131034171;
        public static final int common_color_text_gray = 2131034172;
        public static final int common_color_text_normal = 2131034173;
        public static final int common_orange = 2131034185;
        public static final int common_whrite = 2131034186;
        public static final int custom_dialog_green_button_color = 2131034187;
        public static final int custom_dialog_red_button_color = 2131034188;
        public static final int custom_dialog_translucent_background = 2131034189;
        public static final int custom_dialog_white_button_color = 2131034190;
        public static final int mhm_color_dialog_text = 2131034219;

        private color() {
        }
    }

    public static final class string {
        public static final int common_appwall_call_recorder = 2131623978;
        public static final int common_appwall_call_recorder_description = 2131623979;
        public static final int common_appwall_eye_protection = 2131623980;
        public static final int common_appwall_eye_protection_description = 2131623981;
        public static final int common_appwall_fake_call = 2131623982;
        public static final int common_appwall_fake_call_description = 2131623983;
        public static final int common_appwall_honey_video = 2131623984;
        public static final int common_appwall_honey_video_description = 2131623985;
        public static final int common_appwall_photo_collage = 2131623986;
        public static final int common_appwall_photo_collage_description = 2131623987;
        public static final int common_appwall_photo_editor = 2131623988;
        public static final int common_appwall_photo_editor_description = 2131623989;
        public static final int common_appwall_photo_frame = 2131623990;
        public static final int common_appwall_photo_frame_description = 2131623991;
        public static final int common_appwall_qr_barcode_scanner = 2131623992;
        public static final int common_appwall_qr_barcode_scanner_description = 2131623993;
        public static final int common_appwall_ringtone_maker = 2131623994;
        public static final int common_appwall_ringtone_maker_description = 2131623995;
        public static final int common_appwall_screenshot = 2131623996;
        public static final int common_appwall_screenshot_description = 2131623997;
        public static final int common_appwall_title_top_free = 2131623998;
        public static final int common_appwall_voice_changer = 2131623999;
        public static final int common_appwall_voice_changer_description = 2131624000;
        public static final int common_appwall_voice_recorder = 2131624001;
        public static final int common_appwall_voice_recorder_description = 2131624002;
        public static final int common_exit_app_text = 2131624003;
        public static final int common_lang_about = 2131624019;
        public static final int common_lang_about_message = 2131624020;
        public static final int common_lang_add = 2131624021;
        public static final int common_lang_add_from_contacts = 2131624022;
        public static final int common_lang_adjust_record_volume = 2131624023;
        public static final int common_lang_call = 2131624024;
        public static final int common_lang_call_recorder = 2131624025;
        public static final int common_lang_cancel = 2131624026;
        public static final int common_lang_change = 2131624027;
        public static final int common_lang_count = 2131624028;
        public static final int common_lang_delete = 2131624029;
        public static final int common_lang_delete_confirm_msg = 2131624030;
        public static final int common_lang_delete_items_confirm_msg = 2131624031;
        public static final int common_lang_delete_record_confirm_msg = 2131624032;
        public static final int common_lang_directory = 2131624033;
        public static final int common_lang_edit = 2131624034;
        public static final int common_lang_error_missing_file = 2131624035;
        public static final int common_lang_error_no_sd_card = 2131624036;
        public static final int common_lang_error_no_space = 2131624037;
        public static final int common_lang_exit = 2131624038;
        public static final int common_lang_exit_message = 2131624039;
        public static final int common_lang_export = 2131624040;
        public static final int common_lang_export_ok = 2131624041;
        public static final int common_lang_feedback = 2131624042;
        public static final int common_lang_feedback_msg = 2131624043;
        public static final int common_lang_input_file_name = 2131624044;
        public static final int common_lang_later = 2131624045;
        public static final int common_lang_loading = 2131624046;
        public static final int common_lang_message = 2131624047;
        public static final int common_lang_more = 2131624048;
        public static final int common_lang_never = 2131624049;
        public static final int common_lang_no_record = 2131624050;
        public static final int common_lang_no_sd_card = 2131624051;
        public static final int common_lang_not_enough_storage = 2131624052;
        public static final int common_lang_ok = 2131624053;
        public static final int common_lang_prompt_record_volume = 2131624054;
        public static final int common_lang_rate = 2131624055;
        public static final int common_lang_rate_5_star_msg = 2131624056;
        public static final int common_lang_record_volume_string = 2131624057;
        public static final int common_lang_rename_file = 2131624058;
        public static final int common_lang_same_name_file_exists = 2131624059;
        public static final int common_lang_saving = 2131624060;
        public static final int common_lang_send = 2131624061;
        public static final int common_lang_send_mail = 2131624062;
        public static final int common_lang_settings = 2131624063;
        public static final int common_lang_share = 2131624064;
        public static final int common_lang_share_by = 2131624065;
        public static final int common_lang_share_message = 2131624066;
        public static final int common_lang_show_notitication = 2131624067;
        public static final int common_lang_super_screenshot = 2131624068;
        public static final int common_lang_text_delete = 2131624069;
        public static final int common_lang_text_size = 2131624070;
        public static final int common_lang_voice_recorder = 2131624071;
        public static final int common_no = 2131624072;
        public static final int common_no_thanks = 2131624073;
        public static final int common_ok_sure = 2131624074;
        public static final int common_permissions_go_setting = 2131624076;
        public static final int common_permissions_reason = 2131624077;
        public static final int common_rate_5_star_text_new = 2131624078;
        public static final int common_yes = 2131624081;

        private string() {
        }
    }

    public static final class style {
        public static final int Custom_Dialog = 2131689635;
        public static final int common_process_dialog_style = 2131689840;

        private style() {
        }
    }

    public static final class xml {
        public static final int permission_file_paths = 2131820546;

        private xml() {
        }
    }
}
