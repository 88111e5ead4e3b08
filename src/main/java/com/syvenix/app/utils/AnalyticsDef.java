/*
 * String keys for user-interaction events, with one public constant per tappable action, grouped
 * by screen: login, registration, school categories, search, school detail, agency, articles,
 * timeline, settings, favorites, applications and profile info. Every value is a lowercase action
 * name followed by _click. The class holds only these constants and has no methods or state.
 * Because each one is a static final String literal, the compiler inlines its text into the
 * classes that use it, so changing a value takes effect only after those classes are rebuilt.
 */
package com.syvenix.app.utils;

public class AnalyticsDef {

    /**
     * Login screen actions: the main login button, the forget and register links, and the ignore
     * action.
     */
    public final static String FUNCTION_LOGIN = "login_click";
    public final static String FUNCTION_LOGIN_FORGET = "login_forget_click";
    public final static String FUNCTION_LOGIN_REGISTER = "login_register_click";
    public final static String FUNCTION_LOGIN_IGNORE = "login_ignore_click";

    public final static String FUNCTION_FORGET = "forget_click";

    public final static String FUNCTION_REGISTER = "register_click";

    /**
     * There are seven category keys, in the same order as the seven entries built by
     * ConstUtil.getCategory. Index 0 is all schools and index 6 is Australia, so the two lists
     * match one to one by position.
     */
    public final static String FUNCTION_CATEGORY_ALL = "category_all_click";
    public final static String FUNCTION_CATEGORY_CALIFORNIA = "category_california_click";
    public final static String FUNCTION_CATEGORY_NEW_YORK = "category_new_york_click";
    public final static String FUNCTION_CATEGORY_TEXAS = "category_texas_click";
    public final static String FUNCTION_CATEGORY_BOARDING = "category_boarding_click";
    public final static String FUNCTION_CATEGORY_SWISS = "category_swiss_click";
    public final static String FUNCTION_CATEGORY_AUSTRALIA = "category_australia_click";

    public final static String FUNCTION_SEARCH_VIEW = "search_view_click";

    public final static String FUNCTION_SEARCH_HOME = "search_home_click";

    /**
     * School detail actions. Each section, tab and toolbar button has its own key, so each can be
     * told apart in the event data.
     */
    public final static String FUNCTION_SCHOOL_DETAIL_SHARE = "school_detail_share_click";
    public final static String FUNCTION_SCHOOL_DETAIL_FAVORITE = "school_detail_favorite_click";

    public final static String FUNCTION_SCHOOL_DETAIL_MAP = "school_detail_map_click";
    public final static String FUNCTION_SCHOOL_DETAIL_UNDERGRADUATE = "school_detail_undergraduate_click";
    public final static String FUNCTION_SCHOOL_DETAIL_POSTGRADUATE = "school_detail_postgraduate_click";
    public final static String FUNCTION_SCHOOL_DETAIL_HONOR = "school_detail_honor_click";

    public final static String FUNCTION_SCHOOL_DETAIL_AP = "school_detail_ap_click";
    public final static String FUNCTION_SCHOOL_DETAIL_GRADUATE = "school_detail_graduate_click";

    public final static String FUNCTION_SCHOOL_DETAIL_ACTIVITY = "school_detail_activity_click";
    public final static String FUNCTION_SCHOOL_DETAIL_RECRUIT = "school_detail_recruit_click";
    public final static String FUNCTION_SCHOOL_DETAIL_OTHER = "school_detail_other_click";

    public final static String FUNCTION_SCHOOL_DETAIL_SOCIAL = "school_detail_social_click";

    public final static String FUNCTION_SCHOOL_DETAIL_BASE_MORE = "school_detail_base_more_click";
    public final static String FUNCTION_SCHOOL_DETAIL_PHOTO_LIST = "school_detail_photo_list_click";

    public final static String FUNCTION_SCHOOL_DETAIL_COMPARE = "school_detail_compare_click";
    public final static String FUNCTION_SCHOOL_DETAIL_COMPARE_LIST = "school_detail_compare_list_click";

    /**
     * Search list keys cover opening the filter, searching, and the filter's confirm and clear
     * buttons.
     */
    public final static String FUNCTION_SEARCH_LIST_FILTER = "search_list_filter_click";
    public final static String FUNCTION_SEARCH_LIST_SEARCH = "search_list_search_click";

    public final static String FUNCTION_SEARCH_LIST_FILTER_OK = "search_list_filter_ok_click";
    public final static String FUNCTION_SEARCH_LIST_FILTER_CLEAR = "search_list_filter_clear_click";

    public final static String FUNCTION_AGENCY = "agency_click";
    public final static String FUNCTION_AGENCY_EMAIL = "agency_email_click";
    public final static String FUNCTION_AGENCY_CALL = "agency_call_click";

    /**
     * Article keys. The comment submit value is article_comment_submit_click and has no detail
     * segment, unlike its neighbours.
     */
    public final static String FUNCTION_ARTICLE_DETAIL_LIKE = "article_detail_like_click";
    public final static String FUNCTION_ARTICLE_DETAIL_COMMENT = "article_detail_comment_click";
    public final static String FUNCTION_ARTICLE_COMMENT_SUBMIT = "article_comment_submit_click";
    public final static String FUNCTION_ARTICLE_DETAIL_FAVORITE = "article_detail_favorite_click";
    public final static String FUNCTION_ARTICLE_DETAIL_SHARE = "article_detail_share_click";

    /**
     * Timeline keys: opening the timeline, the per-entry like, edit, forward and delete actions,
     * and then submit and share.
     */
    public final static String FUNCTION_TIMELINE = "timeline_click";

    public final static String FUNCTION_TIMELINE_LIKE = "timeline_like_click";
    public final static String FUNCTION_TIMELINE_EDIT = "timeline_edit_click";
    public final static String FUNCTION_TIMELINE_FORWARD = "timeline_forward_click";
    public final static String FUNCTION_TIMELINE_DELETE = "timeline_delete_click";

    public final static String FUNCTION_TIMELINE_SUBMIT = "timeline_submit_click";
    public final static String FUNCTION_TIMELINE_SHARE = "timeline_share_click";

    /**
     * Settings keys. FUNCTION_SETTING_PASSWORD maps to setting_modify_password_click, so the
     * constant name and the string differ, and a text search for one will not find the other.
     */
    public final static String FUNCTION_SETTING = "setting_click";
    public final static String FUNCTION_SETTING_ABOUT = "setting_about_click";
    public final static String FUNCTION_SETTING_SHARE = "setting_share_click";
    public final static String FUNCTION_SETTING_EXIT = "setting_exit_click";
    public final static String FUNCTION_SETTING_UPDATE = "setting_update_click";
    public final static String FUNCTION_SETTING_FEEDBACK = "setting_feedback_click";
    public final static String FUNCTION_SETTING_PASSWORD = "setting_modify_password_click";

    /**
     * Favorite list keys, one for schools and one for articles.
     */
    public final static String FUNCTION_FAVORITE_SCHOOL = "favorite_school_click";
    public final static String FUNCTION_FAVORITE_ARTICLE = "favorite_article_click";

    /**
     * Application keys, from opening applications through the all-point, push, cancel and add-log
     * actions.
     */
    public final static String FUNCTION_APPLY = "apply_click";
    public final static String FUNCTION_APPLY_ALL_POINT = "apply_all_point_click";
    public final static String FUNCTION_APPLY_PUSH = "apply_push_click";
    public final static String FUNCTION_APPLY_CANCEL = "apply_cancel_click";
    public final static String FUNCTION_APPLY_ADD_LOG = "apply_add_log_click";

    /**
     * Profile info keys for the head and edit actions.
     */
    public final static String FUNCTION_INFO_HEAD = "info_head_click";
    public final static String FUNCTION_INFO_EDIT = "info_edit_click";
}
