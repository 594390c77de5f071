package com.nordavo.cardsui;

public final class R {

    public static final class color {
        public static final int card_border = 2131165191;
        public static final int card_grid_text = 2131165189;
        public static final int card_light_text = 2131165188;
        public static final int card_separator = 2131165190;
        public static final int card_text = 2131165186;
        public static final int card_title_text = 2131165187;
        public static final int stroke = 2131165184;
        public static final int text_light = 2131165185;
    }

    public static final class style {
        public static final int CardLightText = 2131296257;
        public static final int CardText = 2131296256;
        public static final int CardTitle = 2131296258;
        public static final int CardTitleBold = 2131296259;
        public static final int Item = 2131296261;
        public static final int Item_Sticky = 2131296263;
        public static final int Item_Top = 2131296262;
        public static final int StackTitle = 2131296260;
    }

    public static final class dimen {
        public static final int action_bar_switch_padding = 2131230788;
        public static final int action_confirm_button_margin = 2131230820;
        public static final int app_icon_area_height = 2131230847;
        public static final int app_icon_area_width = 2131230846;
        public static final int at_place_card_content_height = 2131230759;
        public static final int auto_scroll_padding = 2131230763;
        public static final int card_action_button_height = 2131230880;
        public static final int card_action_small_text = 2131230871;
        public static final int card_action_text = 2131230872;
        public static final int card_grid_font_size = 2131230865;
        public static final int card_horizontal_map_height = 2131230878;
        public static final int card_large_text = 2131230868;
        public static final int card_medium_text = 2131230869;
        public static final int card_minimum_padding = 2131230822;
        public static final int card_padding = 2131230873;
        public static final int card_small_padding = 2131230881;
        public static final int card_small_text = 2131230870;
        public static final int card_spacer_margin = 2131230882;
        public static final int card_temperature_size = 2131230866;
        public static final int card_xl_text = 2131230867;
        public static final int cards_max_column_width = 2131230758;
        public static final int cards_padding_inbetween = 2131230756;
        public static final int cards_padding_inbetween_adjusted = 2131230757;
        public static final int contact_avatar_height = 2131230848;
        public static final int contact_avatar_width = 2131230849;
        public static final int contact_select_fragment_padding = 2131230850;
        public static final int context_header_padding = 2131230797;
        public static final int control_size = 2131230767;
        public static final int corpus_bar_left_padding = 2131230750;
        public static final int corpus_bar_more_padding = 2131230751;
        public static final int corpus_bar_vertical_padding = 2131230749;
        public static final int corpus_selector_element_margin = 2131230754;
        public static final int corpus_selector_horizontal_margin = 2131230752;
        public static final int corpus_selector_text_size = 2131230753;
        public static final int correction_popup_width_1buttons = 2131230801;
        public static final int correction_popup_width_2buttons = 2131230802;
        public static final int correction_popup_width_3buttons = 2131230803;
        public static final int dialog_corner_radius = 2131230806;
        public static final int dialog_height = 2131230808;
        public static final int dialog_pos_left = 2131230810;
        public static final int dialog_pos_top = 2131230811;
        public static final int dialog_text_size = 2131230816;
        public static final int dialog_width = 2131230807;
        public static final int divider_height = 2131230814;
        public static final int extra_height_to_account_for_system_space_in_landscape = 2131230741;
        public static final int first_run_context_image_height = 2131230755;
        public static final int first_run_padding = 2131230874;
        public static final int footer_height = 2131230747;
        public static final int gmail_card_button_height = 2131230748;
        public static final int google_header_margin_bottom = 2131230742;
        public static final int google_logo_margin_left = 2131230771;
        public static final int google_logo_margin_right = 2131230772;
        public static final int half_unit = 2131230832;
        public static final int hands_free_padding = 2131230854;
        public static final int hands_free_small_padding = 2131230853;
        public static final int header_footer_size = 2131230815;
        public static final int high_confidence_answer_card_image_height = 2131230827;
        public static final int high_confidence_answer_card_image_width = 2131230828;
        public static final int high_confidence_answer_card_min_spacing = 2131230826;
        public static final int hint_bubble_offset = 2131230805;
        public static final int histogram_bar_padding = 2131230890;
        public static final int histogram_bar_size = 2131230889;
        public static final int histogram_width = 2131230891;
        public static final int horizontal_static_map_height = 2131230879;
        public static final int image_result_carousel_height = 2131230787;
        public static final int image_result_height = 2131230786;
        public static final int image_view_padding = 2131230775;
        public static final int ime_button_text_size = 2131230860;
        public static final int ime_land_height = 2131230856;
        public static final int ime_mic_size = 2131230861;
        public static final int ime_padding_bottom = 2131230862;
        public static final int ime_padding_top = 2131230863;
        public static final int ime_port_height = 2131230855;
        public static final int ime_spinner_text = 2131230857;
        public static final int ime_state_text_size = 2131230859;
        public static final int ime_title_text_size = 2131230858;
        public static final int indicator_size = 2131230812;
        public static final int indicator_stroke = 2131230813;
        public static final int intent_api_mic_area_size = 2131230864;
        public static final int large_preview_width = 2131230760;
        public static final int load_more_button_margin = 2131230883;
        public static final int local_result_vertical_divider_height = 2131230829;
        public static final int local_results_item_margin = 2131230830;
        public static final int local_results_map_height = 2131230831;
        public static final int main_fragment_top_padding = 2131230739;
        public static final int map_preview_image_height = 2131230825;
        public static final int map_preview_image_width = 2131230824;
        public static final int max_height_for_fullscreen = 2131230809;
        public static final int max_preview_area_width = 2131230765;
        public static final int max_waveform_height = 2131230817;
        public static final int mic_height = 2131230819;
        public static final int min_height_background_image = 2131230796;
        public static final int min_preview_area_width = 2131230764;
        public static final int negative_unit = 2131230837;
        public static final int photo_crop_stroke_width = 2131230722;
        public static final int photo_crop_width = 2131230721;
        public static final int photo_preview_size = 2131230723;
        public static final int playpausebutton_size = 2131230769;
        public static final int preview_image_height = 2131230762;
        public static final int preview_image_size = 2131230823;
        public static final int preview_image_width = 2131230761;
        public static final int recording_popup_size = 2131230804;
        public static final int retry_button_size = 2131230724;
        public static final int sample_card_width = 2131230884;
        public static final int searchResultListItemHeight = 2131230800;
        public static final int search_bar_padding = 2131230776;
        public static final int search_bar_text_size = 2131230773;
        public static final int search_box_width = 2131230774;
        public static final int search_device_footer_bottom_margin = 2131230728;
        public static final int search_plate_expand_threshold = 2131230842;
        public static final int search_plate_height = 2131230770;
        public static final int search_plate_icon_height = 2131230845;
        public static final int search_plate_icon_width = 2131230844;
        public static final int search_plate_minimum_padding = 2131230843;
        public static final int small_unit = 2131230838;
        public static final int small_units_2 = 2131230839;
        public static final int small_units_3 = 2131230840;
        public static final int small_units_4 = 2131230841;
        public static final int speak_now_speech_height = 2131230795;
        public static final int sports_card_image_height = 2131230852;
        public static final int sports_card_image_width = 2131230851;
        public static final int sticky_height = 2131230720;
        public static final int stock_chart_height = 2131230887;
        public static final int stock_chart_width = 2131230888;
        public static final int stock_price_padding = 2131230886;
        public static final int suggest_summons_area_padding = 2131230777;
        public static final int suggest_web_height = 2131230778;
        public static final int suggest_web_padding = 2131230779;
        public static final int suggestion_footer_view_height = 2131230727;
        public static final int suggestion_icon1_left_padding = 2131230735;
        public static final int suggestion_icon_size = 2131230731;
        public static final int suggestion_large_image_max_height = 2131230733;
        public static final int suggestion_large_image_max_width = 2131230732;
        public static final int suggestion_text2_height = 2131230734;
        public static final int suggestion_text_padding = 2131230736;
        public static final int suggestion_view_height = 2131230729;
        public static final int suggestion_view_height_large = 2131230730;
        public static final int suggestions_divider_margin_left_right = 2131230738;
        public static final int suggestions_padding = 2131230737;
        public static final int summons_height = 2131230780;
        public static final int summons_inter_source_padding = 2131230783;
        public static final int summons_padding = 2131230781;
        public static final int summons_width = 2131230782;
        public static final int suppressed_web_results_min_visible_height = 2131230784;
        public static final int table_row_vertical_padding = 2131230885;
        public static final int text_block_bottom_padding = 2131230876;
        public static final int text_block_side_padding = 2131230877;
        public static final int text_block_top_padding = 2131230875;
        public static final int tidbit_padding = 2131230766;
        public static final int unit = 2131230833;
        public static final int unit_small_caps = 2131230821;
        public static final int units_2 = 2131230834;
        public static final int units_3 = 2131230835;
        public static final int units_4 = 2131230836;
        public static final int voice_popup_margin = 2131230818;
        public static final int weather_current_icon_height = 2131230799;
        public static final int weather_forecast_icon_height = 2131230798;
        public static final int web_snapshots_default_visible_width = 2131230790;
        public static final int web_snapshots_dismiss_from_offset = 2131230794;
        public static final int web_snapshots_just_added_extra_height = 2131230792;
        public static final int web_snapshots_launch_browser_from_offset = 2131230793;
        public static final int web_snapshots_text_size = 2131230791;
        public static final int web_snapshots_width = 2131230789;
        public static final int web_suggestion_icon_size = 2131230726;
        public static final int web_suggestion_view_height = 2131230725;
        public static final int websearch_card_top_margin = 2131230740;
        public static final int websearch_collapse_card_padding_offscreen_leeway = 2131230785;
        public static final int websearch_fragment_inbetween_padding = 2131230743;
        public static final int websearch_header_left_padding = 2131230744;
        public static final int webview_margin_left = 2131230768;
        public static final int widget_margin_left_right = 2131230745;
        public static final int widget_margin_top_bottom = 2131230746;
    }

    public static final class drawable {
        public static final int card = 2130837679;
        public static final int card_background;
        public static final int card_background_shadow = 2130837681;
        public static final int card_shadow = 2130837682;
        public static final int top_shadow = 2130837753;

        static {
            card_background = 2130837680;
        }
    }

    public static final class id {
        public static final int cardContent;
        public static final int listView;
        public static final int placeholder;
        public static final int stackContainer;
        public static final int stackTitle;
        public static final int sticky;
        public static final int title = 2131361862;
        public static final int textView2 = 2131361909;

        static {
            cardContent = 2131361910;
            listView = 2131361883;
            placeholder = 2131361895;
            stackContainer = 2131361912;
            stackTitle = 2131361911;
            sticky = 2131361884;
        }
    }

    public static final class layout {
        public static final int cards_view;
        public static final int header;
        public static final int item_card = 2130903080;
        public static final int item_card_empty;
        public static final int item_card_empty_first;
        public static final int item_card_empty_last;
        public static final int item_stack;

        static {
            cards_view = 2130903069;
            header = 2130903075;
            item_card_empty = 2130903081;
            item_card_empty_first = 2130903082;
            item_card_empty_last = 2130903083;
            item_stack = 2130903084;
        }
    }
}
