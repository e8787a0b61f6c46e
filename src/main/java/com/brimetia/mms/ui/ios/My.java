/*
 * Rebinds the int fields of the nested R classes to the resource identifiers that the running
 * application's resources hold, by looking each field's name up at runtime; it can also dump a
 * field list as text. Constructing My walks nine of the nested classes by reflection. For each
 * field, init asks loadId for the identifier that Resources.getIdentifier reports under the
 * context's package name, then writes that value back into the static field. A static flag shared
 * by every instance makes this pass run once per loaded class, so later constructions only log a
 * timing. Code that reads My.R fields sees the literal values in this source until a My has been
 * constructed with a Context; output is a separate helper that is not on the construction path.
 */
package com.brimetia.mms.ui.ios;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.brimetia.mms.util.HelperPeople;

import java.lang.reflect.Field;

/**
 * Holds no instance state: the constructor exists only for its side effect on the static fields of
 * R, and every other member is static.
 */
public final class My {
	/**
	 * Set to true after the first pass through the nine init calls, even if some of them caught an
	 * exception and stopped early, so a failed type is not retried by later constructions.
	 */
	private static boolean mLoadingStatus = false;

	/**
	 * The Context must be non-null and belong to the package whose resources should be looked up,
	 * because loadId takes both the Resources and the package name from it.
	 */
	public My(Context context) {
		long current = System.currentTimeMillis();
		// Only the nested classes listed below are rebound. attr and array are absent from the
		// list, so their fields keep their source values. Each typeName string must match both the
		// Android resource type name and the nested class it is paired with, or every lookup for
		// that class yields 0.
		if (!mLoadingStatus) {
			init(context, R.style.class.getDeclaredFields(), "style");
			init(context, R.anim.class.getDeclaredFields(), "anim");
			init(context, R.color.class.getDeclaredFields(), "color");
			init(context, R.dimen.class.getDeclaredFields(), "dimen");
			init(context, R.drawable.class.getDeclaredFields(), "drawable");
			init(context, R.id.class.getDeclaredFields(), "id");
			init(context, R.layout.class.getDeclaredFields(), "layout");
			init(context, R.string.class.getDeclaredFields(), "string");
			init(context, R.integer.class.getDeclaredFields(), "integer");
			// The flag is raised only after all nine passes, so the guarded block above runs in
			// full on the first construction and not at all afterwards.
			mLoadingStatus = true;
		}
		// Logged on every construction at error level. On the first call it covers all the
		// reflection and lookups; on later calls it measures little more than the flag check, so
		// the number is near zero.
		Log.e("LOADING", "load id time:" + (System.currentTimeMillis() - current));
	}

	/**
	 * Resolves one resource by its type and entry name within the context's own package. Example:
	 * typeName "color" and name "ios_setting_label_color" asks the resources for the identifier of
	 * that color entry.
	 */
	public static int loadId(Context context, String typeName, String name) {
		Resources r = context.getResources();
		// getIdentifier returns 0 when no resource of that type and name exists in the package,
		// and loadId passes the 0 through unchanged, so a missing resource shows up as a field
		// value of 0 rather than an exception.
		int resId = r.getIdentifier(name, typeName, context.getPackageName());
		return resId;
	}

	/**
	 * Works only with fields that are public, static, non-final and of type int. setInt with a
	 * null receiver writes a static field, and on a final field it throws. The whole loop sits
	 * inside one try, so the first field that throws ends the pass for the rest of that array, and
	 * fields after it keep their source values.
	 */
	public static void init(Context context, Field[] fields, String typeName) {
		try {
			// getDeclaredFields returns fields in no guaranteed order. That does not matter here,
			// because each field is looked up by its own name and no field depends on another.
			for (int i = 0; i < fields.length; i++) {
				int id = loadId(context, typeName, fields[i].getName());
				// After this line the field holds whatever the lookup returned for its own name,
				// which may differ from the literal it was declared with, or be 0 if the name is
				// not found.
				fields[i].setInt(null, id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Dumps the field names with sequential ids as smali fields and public.xml entries.
	public static void output(Context context, Field[] fields, String typeName, int offset) {
		// Both strings are built by repeated concatenation, one line per field. publicString
		// collects the XML entries and privateString the field declarations.
		String publicString = "";
		String privateString = "";
		try {
			for (int i = 0; i < fields.length; i++) {
				// Uses the current offset without advancing it, so this declaration and the XML
				// entry on the next line share the same id.
				privateString += ".field public static final " + fields[i].getName() + ":I = 0x" + Integer.toHexString(offset) + "\n\n";
				// The post-increment here is the only place offset advances, by one per field.
				// Example: offset 16 with fields a then b gives a:I = 0x10 and id="0x10", then b:I
				// = 0x11 and id="0x11". Because getDeclaredFields has no fixed order, which name
				// receives which id can vary from run to run.
				publicString += "	<public type=\"" + typeName + "\" name=\"" + fields[i].getName() + "\" id=\"0x" + Integer.toHexString(offset++) + "\" />" + "\n";

			}
			// The file names are built from typeName. Example: "color" writes the declarations to
			// /sdcard/message-color.log and the entries to /sdcard/message-color-public.log. If
			// building or writing the first file throws, the second write is skipped by the
			// surrounding catch.
			HelperPeople.writeSDFile("/sdcard/message-" + typeName + ".log", privateString);
			HelperPeople.writeSDFile("/sdcard/message-" + typeName + "-public.log", publicString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirrors the shape of a generated resource class with mutable int fields, so that My's
	 * constructor can overwrite them by reflection. Each nested class name is passed to init
	 * together with the matching resource type string.
	 */
	public static final class R {

		/**
		 * Rebound under the "anim" type, so each field name must match an animation resource name.
		 */
		public static final class anim {
			public static int fade_in_overshoot = 2130968576;
			public static int slide_down = 2130968577;
		}

		/**
		 * Has no fields and is not passed to init, so it plays no part in the lookup.
		 */
		public static final class attr {
		}

		/**
		 * Rebound under the "color" type. The declared literals are not in name order; after init,
		 * each field holds the identifier looked up for its own name, whatever literal it started
		 * with.
		 */
		public static final class color {
			public static int ios_navigation_bar_text_color = 2131099648;
			public static int ios_navigation_bar_text_shadow_color = 2131099649;
			public static int ios_navigation_bar_title_color = 2131099650;
			public static int ios_navigation_bar_title_shadow_color = 2131099651;
			public static int ios_setting_label_color = 2131099652;
			public static int ios_setting_text_edit_color = 2131099654;
			public static int ios_setting_text_hint_color = 2131099653;
			public static int ios_setting_text_shadow_color = 2131099656;
			public static int ios_setting_text_status_color = 2131099655;
			public static int lock_password_display_bk_color = 2131099659;
			public static int lock_password_display_input_color = 2131099660;
			public static int lock_password_focus_color = 2131099662;
			public static int lock_password_framework_color = 2131099657;
			public static int lock_password_grid_color = 2131099658;
			public static int lock_password_number_color = 2131099661;
		}

		/**
		 * Rebound under the "string" type, so each field must name a string resource in the
		 * context's package or it is set to 0.
		 */
		public static final class string {
			public static int am = 2131230737;
			public static int backup_delete = 2131230720;
			public static int iphone_dlg_btn_cancel_str = 2131230723;
			public static int iphone_dlg_btn_ok_str = 2131230722;
			public static int iphone_dlg_promot_delete = 2131230727;
			public static int iphone_dlg_promot_download = 2131230726;
			public static int iphone_dlg_promot_learn_more = 2131230725;
			public static int iphone_dlg_prompt_str = 2131230724;
			public static int no_sim_card = 2131230739;
			public static int operator_ch_mobile = 2131230741;
			public static int operator_ch_telecom = 2131230742;
			public static int operator_ch_unicom = 2131230740;
			public static int operator_hk_cls = 2131230744;
			public static int operator_hk_hutchison = 2131230746;
			public static int operator_hk_mandarin = 2131230747;
			public static int operator_hk_peoples = 2131230743;
			public static int operator_hk_smartone = 2131230745;
			public static int operator_kr_sktelecom = 2131230750;
			public static int operator_tw_kgtelecom = 2131230749;
			public static int operator_tw_telecom = 2131230748;
			public static int pm = 2131230738;
			public static int promot_download_error_msg = 2131230734;
			public static int promot_download_error_title = 2131230733;
			public static int return_button = 2131230721;
		}

		/**
		 * Rebound under the "style" type. Underscores in a field name are passed to getIdentifier
		 * unchanged.
		 */
		public static final class style {
			public static int IPhoneAlertDialogWindowAnim = 2131296259;
			public static int IPhoneDialog = 2131296258;
			public static int WorkspaceIcon = 2131296256;
			public static int WorkspaceIcon_Portrait = 2131296257;
		}
		/**
		 * Unlike the other nested classes, these fields are final and take their values from dimen
		 * fields of other R classes. The constructor never passes this class to init, and setInt
		 * on its final fields would throw anyway, so these values are never rebound here.
		 */
		public static final class array {
		    public static final int base_extra_setting = com.dorrotec.mms.core.R.dimen.default_circle_indicator_radius;
		    public static final int base_iphone_setting = com.android.fontmodule.R.dimen.bg_color_stroke;
		    public static final int base_message_setting = com.dorrotec.mms.core.R.dimen.button_bar_height_portrait;
		    public static final int base_send_receive = com.dorrotec.mms.core.R.dimen.button_bar_height;
		    public static final int ios_setting_end = com.dorrotec.mms7.imessager.R.dimen.flatwhite_nav_bar_height;
		    public static final int ios_setting_start = com.dorrotec.mms7.imessager.R.dimen.ads_space;
		    public static final int iphone_notification = com.dorrotec.mms.core.R.dimen.default_title_indicator_footer_line_height;
		    public static final int iphone_notification_detail = com.dorrotec.mms.core.R.dimen.default_title_indicator_footer_padding;
		    public static final int iphone_notification_vibrate = com.dorrotec.mms.core.R.dimen.default_title_indicator_text_size;
		    public static final int iphone_receive_block = com.dorrotec.mms.core.R.dimen.default_line_indicator_stroke_width;
		    public static final int iphone_receive_led = com.dorrotec.mms.core.R.dimen.default_title_indicator_clip_padding;
		    public static final int iphone_receive_popup = com.dorrotec.mms.core.R.dimen.default_title_indicator_footer_indicator_height;
		    public static final int iphone_receive_screenlock = com.dorrotec.mms.core.R.dimen.default_title_indicator_footer_indicator_underline_padding;
		    public static final int iphone_relative = com.dorrotec.mms.core.R.dimen.default_line_indicator_line_width;
		    public static final int mms_extra_base = com.dorrotec.mms.core.R.dimen.delete_zone_size;
		    public static final int mms_extra_font_size = com.dorrotec.mms7.imessager.R.dimen.flatwhite_brimetia_dialog_item_height;
		    public static final int mms_multimedia_apn = com.dorrotec.mms.core.R.dimen.default_title_indicator_title_padding;
		    public static final int mms_template_setting = com.dorrotec.mms7.imessager.R.dimen.flatwhite_brimetia_dialog_item_padding;
		    public static final int mms_text_setting = com.dorrotec.mms.core.R.dimen.delete_zone_padding;
		    public static final int mms_timestamp = com.dorrotec.mms7.imessager.R.dimen.flatwhite_brimetia_dialog_text_size;
		    public static final int mmsc_multimedia_other = com.dorrotec.mms.core.R.dimen.default_title_indicator_top_padding;
		    public static final int sending_ring = com.dorrotec.mms.core.R.dimen.default_circle_indicator_stroke_width;
		    public static final int signature = com.dorrotec.mms.core.R.dimen.default_line_indicator_gap_width;
		}
		
		/**
		 * Rebound under the "integer" type. The literals decide nothing once init has run; the
		 * field names alone drive the lookups.
		 */
		public static final class integer {
			public static int CELL_KEY_BACK = 2131165207;
			public static int CELL_NOTINPUT = 2131165196;
			public static int CELL_NUMBER_0 = 2131165197;
			public static int CELL_NUMBER_1 = 2131165198;
			public static int CELL_NUMBER_2 = 2131165199;
			public static int CELL_NUMBER_3 = 2131165200;
			public static int CELL_NUMBER_4 = 2131165201;
			public static int CELL_NUMBER_5 = 2131165202;
			public static int CELL_NUMBER_6 = 2131165203;
			public static int CELL_NUMBER_7 = 2131165204;
			public static int CELL_NUMBER_8 = 2131165205;
			public static int CELL_NUMBER_9 = 2131165206;
			public static int lock_password_back_aspect = 2131165192;
			public static int lock_password_back_item_scale = 2131165194;
			public static int lock_password_back_scale = 2131165193;
			public static int lock_password_back_width = 2131165195;
			public static int lock_password_base = 2131165184;
			public static int lock_password_display_number_scale = 2131165186;
			public static int lock_password_display_scale = 2131165185;
			public static int lock_password_framework_width = 2131165190;
			public static int lock_password_grid_width = 2131165191;
			public static int lock_password_number_scale = 2131165187;
			public static int lock_password_round_radius_rx = 2131165188;
			public static int lock_password_round_radius_ry = 2131165189;
		}

		/**
		 * Rebound under the "dimen" type. Blank lines between fields have no effect on
		 * getDeclaredFields or on the lookups.
		 */
		public static final class dimen {
			
			public static int message_promot_msg_height = 2131034115;
			
			public static int half_status_bar_height = 2131034113;
			
			public static int icon_paddingTop = 2131034116;
			
			public static int ios_activity_reture_btn_title_size = 2131034123;
			public static int ios_activity_title_size = 2131034122;
			public static int ios_container_descliption_size = 2131034125;
			public static int ios_container_header_size = 2131034124;
			public static int ios_list_line_body_text_size = 2131034127;
			public static int ios_list_line_header_text_size = 2131034126;
			public static int ios_setting_line_custom_margin_left = 2131034119;
			public static int ios_setting_line_custom_margin_right = 2131034120;
			public static int ios_setting_line_desc_max_width = 2131034121;
			public static int ios_setting_line_footer_margin_right = 2131034118;
			public static int ios_setting_line_header_margin_left = 2131034117;
			public static int iphone_dlg_promot_btn_size = 2131034114;
			public static int setting_line_drawable_padding = 2131034130;
			public static int setting_line_footer_margin_right = 2131034129;
			public static int setting_line_header_margin_left = 2131034128;
			public static int setting_line_padding_h = 2131034131;
			public static int setting_line_padding_v = 2131034132;
			public static int status_bar_height = 2131034112;
		}

		/**
		 * Rebound under the "drawable" type, the largest group. Any name absent from the resources
		 * leaves that field 0 after init.
		 */
		public static final class drawable {
			public static int arrow_left = 2130837504;
			public static int arrow_left_light = 2130837505;
			public static int arrow_left_normal = 2130837506;
			public static int baidu = 2130837507;
			public static int battery_0 = 2130837508;
			public static int battery_1 = 2130837509;
			public static int battery_2 = 2130837510;
			public static int battery_3 = 2130837511;
			public static int battery_4 = 2130837512;
			public static int battery_5 = 2130837513;
			public static int battery_6 = 2130837514;
			public static int battery_chargin = 2130837515;
			public static int battery_charginfinished = 2130837516;
			public static int battery_wt_0 = 2130837517;
			public static int battery_wt_1 = 2130837518;
			public static int battery_wt_2 = 2130837519;
			public static int battery_wt_3 = 2130837520;
			public static int battery_wt_4 = 2130837521;
			public static int battery_wt_5 = 2130837522;
			public static int battery_wt_6 = 2130837523;
			public static int battery_wt_chargin = 2130837524;
			public static int battery_wt_charginfinished = 2130837525;
			public static int bluetooth_connected = 2130837526;
			public static int bluetooth_wt_deconnected = 2130837527;
			public static int bright_less = 2130837528;
			public static int bright_more = 2130837529;
			public static int default_icon = 2130837530;
			public static int flymode = 2130837531;
			public static int flymode_wt = 2130837532;
			public static int ic_icdesign_point = 2130837533;
			public static int ioslike_arrow_left_btn = 2130837534;
			public static int ioslike_arrow_left_btn_normal = 2130837535;
			public static int ioslike_arrow_left_btn_pressed = 2130837536;
			public static int ioslike_listview_first_item = 2130837537;
			public static int ioslike_listview_item = 2130837538;
			public static int ioslike_listview_last_item = 2130837539;
			public static int ioslike_listview_single_item = 2130837540;
			public static int ioslike_right_btn = 2130837541;
			public static int ioslike_right_btn_normal = 2130837542;
			public static int ioslike_right_btn_pressed = 2130837543;
			public static int ioslike_toggle_blue = 2130837544;
			public static int ioslike_toggle_mask = 2130837545;
			public static int ioslike_toggle_orange = 2130837546;
			public static int iphone_btn_disable = 2130837547;
			public static int iphone_btn_normal = 2130837548;
			public static int iphone_btn_press = 2130837549;
			public static int iphone_button = 2130837550;
			public static int iphone_dlg_bk = 2130837551;
			public static int iphone_dlg_btn_negative = 2130837552;
			public static int iphone_dlg_btn_neutral = 2130837553;
			public static int iphone_dlg_btn_normal = 2130837554;
			public static int iphone_dlg_btn_positive = 2130837555;
			public static int iphone_dlg_btn_press = 2130837556;
			public static int iphone_navigation_bar_bk = 2130837557;
			public static int iphone_navigation_bk_color = 2130837558;
			public static int listview_divider = 2130837559;
			public static int rectangle_pressed = 2130837560;
			public static int round = 2130837561;
			public static int round_corner_bottom_pressed = 2130837562;
			public static int round_corner_full_pressed = 2130837563;
			public static int round_corner_top_pressed = 2130837564;
			public static int seekbar_style = 2130837565;
			public static int seekbar_thumb = 2130837566;
			public static int select = 2130837567;
			public static int settings_bg = 2130837568;
			public static int slide_round_normal = 2130837569;
			public static int slide_round_pressed = 2130837570;
			public static int sound_off = 2130837571;
			public static int sound_on = 2130837572;
			public static int stat_sys_data_connected_1x = 2130837573;
			public static int stat_sys_data_connected_3g = 2130837574;
			public static int stat_sys_data_connected_e = 2130837575;
			public static int stat_sys_data_connected_g = 2130837576;
			public static int stat_sys_data_connected_h = 2130837577;
			public static int stat_sys_data_fully_connected_1x = 2130837578;
			public static int stat_sys_data_fully_connected_3g = 2130837579;
			public static int stat_sys_data_fully_connected_e = 2130837580;
			public static int stat_sys_data_fully_connected_g = 2130837581;
			public static int stat_sys_data_fully_connected_h = 2130837582;
			public static int stat_sys_data_fully_in_1x = 2130837583;
			public static int stat_sys_data_fully_in_3g = 2130837584;
			public static int stat_sys_signal_0 = 2130837585;
			public static int stat_sys_signal_1 = 2130837586;
			public static int stat_sys_signal_2 = 2130837587;
			public static int stat_sys_signal_3 = 2130837588;
			public static int stat_sys_signal_4 = 2130837589;
			public static int stat_sys_signal_wt_0 = 2130837590;
			public static int stat_sys_signal_wt_1 = 2130837591;
			public static int stat_sys_signal_wt_2 = 2130837592;
			public static int stat_sys_signal_wt_3 = 2130837593;
			public static int stat_sys_signal_wt_4 = 2130837594;
			public static int stat_sys_wifi_signal_0 = 2130837595;
			public static int stat_sys_wifi_signal_1 = 2130837596;
			public static int stat_sys_wifi_signal_2 = 2130837597;
			public static int stat_sys_wifi_signal_3 = 2130837598;
			public static int stat_sys_wifi_signal_wt_0 = 2130837599;
			public static int stat_sys_wifi_signal_wt_1 = 2130837600;
			public static int stat_sys_wifi_signal_wt_2 = 2130837601;
			public static int stat_sys_wifi_signal_wt_3 = 2130837602;
			public static int statusbar_background_apprun = 2130837603;
			public static int topbar_bg = 2130837604;
			public static int translucent_background = 2130837606;
			public static int unselect = 2130837605;
		}

		/**
		 * Rebound under the "id" type. Two fields declared with the same literal still end up with
		 * separate values after init, because each is looked up by its own name.
		 */
		public static final class id {
			public static int backup_delete = 2131361823;
			public static int battery = 2131361831;
			public static int bluetooth_stat = 2131361833;
			public static int body_image = 2131361817;
			public static int body_seekbar = 2131361816;
			public static int body_spring = 2131361815;
			public static int body_text = 2131361818;
			public static int buttonLeft = 2131361797;
			public static int buttonRight = 2131361799;
			public static int button_layout = 2131361805;
			public static int content_txt_view = 2131361806;
			public static int core = 2131361825;
			public static int custom_icon = 2131361807;
			public static int frame_container = 2131361804;
			public static int header = 2131361814;
			public static int icon_designer_new = 2131361813;
			public static int icon_designer_origin = 2131361812;
			public static int iphone_dlg = 2131361800;
			public static int iphone_dlg_prompt_edit = 2131361809;
			public static int iphone_dlg_prompt_text = 2131361808;
			public static int iphone_dlg_top_layout = 2131361801;
			public static int label_footer = 2131361821;
			public static int left_locator = 2131361826;
			public static int linearContainer = 2131361796;
			public static int list_container_header_content = 2131361811;
			public static int list_container_header_text = 2131361810;
			public static int list_view = 2131361803;
			public static int mainContainer = 2131361795;
			public static int navigationbar = 2131361793;
			public static int operator_name = 2131361828;
			public static int quantity = 2131361832;
			public static int scrollView = 2131361794;
			public static int signal_strength = 2131361827;
			public static int statusbar = 2131361792;
			public static int text_footer = 2131361820;
			public static int timer = 2131361830;
			public static int ios_title = 2131361798;
			public static int title_view = 2131361802;
			public static int popup_time = 2131361802;
			public static int toggleButton1 = 2131361822;
			public static int toggle_footer = 2131361819;
			public static int wifi_stat = 2131361829;
		}

		/**
		 * Rebound under the "layout" type. Until a My is constructed, code that inflates these
		 * fields uses the literals written here.
		 */
		public static final class layout {
			
			public static int ios_abs_setting_activity = 2130903040;
			public static int ios_like_navigation_bar = 2130903041;
			public static int iphone_alert_dlg = 2130903042;
			public static int iphone_alert_dlg_item = 2130903043;
			public static int iphone_dlg = 2130903044;
			public static int iphone_dlg_ex = 2130903045;
			public static int iphone_dlg_middle_noicon_view = 2130903046;
			public static int iphone_dlg_middle_view = 2130903047;
			public static int iphone_dlg_prompt_view = 2130903048;
			public static int list_container_descliption = 2130903049;
			public static int list_container_header = 2130903050;
			public static int list_container_listview = 2130903051;
			public static int list_container_title_icon_design = 2130903052;
			public static int setting_line = 2130903053;
			public static int setting_line_body_image = 2130903054;
			public static int setting_line_body_seekbar = 2130903055;
			public static int setting_line_body_spring = 2130903056;
			public static int setting_line_body_text = 2130903057;
			public static int setting_line_footer_label = 2130903058;
			public static int setting_line_footer_text = 2130903059;
			public static int setting_line_footer_toggle = 2130903060;
			public static int setting_line_header = 2130903061;
			public static int settings_delete = 2130903062;
			public static int settings_delete_list = 2130903063;
			public static int settings_restore = 2130903064;
			public static int settings_restore_list = 2130903065;
			public static int status_bar = 2130903066;
			public static int status_bar_core = 2130903067;
			public static int status_bar_inapp = 2130903068;
		}
	}
}
