/*
 * Gathers compile-time string constants in one object, so all code that reads or writes under a
 * key uses the same spelling. All values are distinct. Most start with key_, while the UTM group
 * and the last three follow other styles.
 */
package com.bravovel.freshstore.data

object KeyPre {

    const val KEY_SELF_PICK_HINT = "key_self_pick_hint"
    const val KEY_PLACE_AUTO_SEARCH = "key_place_auto_search"
    const val KEY_AUTOCOMPLETE_ITEM_BEAN = "key_autocomplete_item_bean"
    const val KEY_LOGISTIC_TYPE = "key_logistic_type"

    const val KEY_HOME_FLOAT_BUTTON_SIZE = "key_home_float_button_size"

    const val KEY_USER_SOURCE = "key_user_source"
    const val KEY_LOGIN_SOURCE = "key_login_source"
    const val KEY_INVITATION_CODE = "key_invitation_code"

    const val KEY_IS_IN_STORE_RANGE = "key_is_in_store_range"
    const val KEY_CUSTOMER_SERVCE_PHONE = "key_customer_service_phone"

    const val KEY_CACHE_CATEGORY_DATA = "key_cache_category_data"

    const val KEY_PACKAGE_CHECK_TIME = "key_package_check_time"
    const val KEY_INFORM_CHECK = "key_inform_check"
    const val KEY_RISK_URL = "key_risk_url"
    const val KEY_RISK_CONFIG_URL = "key_risk_config_url"
    const val KEY_RISK_CONNECT_TYPE = "key_risk_connect_type"

    const val KEY_SHOW_INVITATION_CODE = "key_show_invitation_code"

    const val KEY_MAX_VERIFY_PHONE = "key_max_verify_phone"
    const val KEY_VERIFY_REJECT_MSG = "key_max_verify_reject_msg"

    const val KEY_LOGIN_NEXT_PAGE_PATH = "key_login_next_page_path"

    /**
     * Values in this group start with utm_ rather than key_, even where the constant name starts
     * with KEY_, as KEY_UTM_CONTENT does.
     */
    const val UTM_USER_ID = "utm_user_id"
    const val KEY_UTM_CONTENT = "utm_content"
    const val UTM_CONTENT_USED = "utm_content_used"
    const val UTM_ACTIVE_ID = "utm_active_id"
    const val UTM_JUMP_ID = "utm_jump_id"
    const val UTM_JUMP_NO = "utm_jump_no"
    const val UTM_JUMP_NO_USE = "utm_jump_no_use"
    const val UTM_SOURCE_TYPE = "utm_source_type"
    const val UTM_PHONE_NUMBER = "utm_phone_number"

    /**
     * These three values are camelCase with no prefix. Changing any value means lookups no longer
     * match entries written under the old string.
     */
    const val KEY_PICK_POINT_ID = "pickPointId"

    const val TOTAL_COUNPON_COUNT = "totalCouponCount"

    const val KEY_SHARE_PICK_POINT_ID = "sharePickPointId"
}
