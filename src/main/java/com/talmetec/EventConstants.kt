/*
 * Defines analytics event names, parameter keys and parameter values as string constants, grouped
 * into nested objects by screen or feature, plus one enum whose entries each carry a string for
 * camera end-ride milestones. Apart from the nested objects and that enum, every member is a const
 * val, so the compiler copies each value into the code that reads it, and a changed value reaches
 * only callers that are recompiled. Nothing here holds state or runs logic; what matters is the
 * exact text of each string. Several strings recur under different names across groups, and some
 * pairs differ only in letter case, which matters because String equality in Kotlin is
 * case-sensitive.
 */
package com.talmetec

/**
 * Acts only as a namespace: callers write EventConstants.Group.NAME, and since const vals are
 * inlined at compile time, reading one needs no object instance at runtime.
 */
object EventConstants {

    /**
     * Casing is not uniform here: TYPE_BUTTON_CLICKED and TYPE_BANNER_CLICK are all lowercase
     * while the rest start with a capital, so a check against pill_clicked would not match
     * TYPE_PILL_CLICKED.
     */
    object EventType {
        /**
         * Holds the same string as Constants.CLICK_HELP_BUTTON, CLICK_HELP_NAV and CLICK_BLE_HELP;
         * once one of these four becomes plain text, no equality check can tell which constant
         * produced it.
         */
        const val TYPE_BUTTON_CLICKED = "click_help_button"
        const val TYPE_BANNER_CLICK = "banner_click"
        const val TYPE_PILL_CLICKED = "Pill_clicked"
        const val TYPE_HORIZONTAL_SCROLL = "Horizontal_scroll"
        const val TYPE_POPUP_VIEWED = "Popup_viewed"
        const val TYPE_INTERNAL = "Internal"
        const val TYPE_PAGE_VIEW = "Page_viewed"
        const val TYPE_USER_INPUT = "User_input"
    }

    /**
     * Mixes lowercase snake-case values with Image_Upload_Cancelled, whose constant name is
     * spelled exactly like its capitalised value rather than in upper snake case like its
     * siblings.
     */
    object ImageUploadEventsConstants {

        const val IMAGE_UPLOAD = "image_upload"
        const val RESULT_CODE = "result_code"
        const val SAVED_INSTANCE = "saved_instance"
        const val CHOOSE_IMAGE_CALLBACK_RECEIVED = "choose_image_callback_received"
        const val Image_Upload_Cancelled = "Image_Upload_Cancelled"
    }

    /**
     * Both values keep capitals inside them, so matching them needs this exact casing.
     */
    object WebviewConstants {
        const val WEBVIEW_ON_ERROR = "WebView_onError"
        const val PWA_LOAD_COMPLETED = "Pwa_Load_Completed"
    }

    /**
     * Contains a single event name, and its string appears nowhere else in the file.
     */
    object FCM {
        const val EVENT_CLEVERTAP_FCM = "clevertap_fcm"
    }

    /**
     * Every member is private, so only code declared inside ReportEvent can refer to these keys.
     * Most of the strings reappear as public constants in CLEVERTAP_EVENT_CONSTANT, which is where
     * code outside this object has to take them from; the two objects share no declarations, so
     * editing a value in one leaves the other unchanged.
     */
    object ReportEvent {
        private const val TAG = "Analytics"

        private const val KEY_TIME = "Time"

        private const val KEY_PH_NO = "Ph_No"
        private const val KEY_PLATFORM = "Platform"
        /**
         * The key contains a slash and equals CLEVERTAP_EVENT_CONSTANT.LAT_LONG; that object also
         * has separate lat and long keys, which are different strings from this combined one.
         */
        private const val KEY_LAT_LNG = "Lat/long"

        private const val KEY_CITY = "City"
        private const val KEY_MODEL = "Model"
        private const val KEY_MANUFACTURER = "Manufacturer"
        private const val KEY_BRAND = "Brand"
        private const val KEY_SOURCE = "Source"
        private const val KEY_STATION = "Station"
        private const val KEY_DEVICE_ID = "Device_id"
        private const val KEY_VER_NAME = "Version_Name"
        private const val KEY_VER_CODE = "Version_Code"
        private const val KEY_GEO_COUNTRY = "Geo_Country"
        private const val KEY_GEO_CITY = "Geo_City"
        /**
         * The only numeric constant in the file; like the rest of ReportEvent it is private, so no
         * code outside this object can read it.
         */
        private const val CLEVER_TAP_PROPERTY_SIZE_CONSTRAINT = 200

        private const val VALUE_PLATFORM = "Android"
        /**
         * Differs from CLEVERTAP_EVENT_CONSTANT.SOURCE_VALUE although both sit beside a Source
         * key, so swapping one for the other changes the resulting text.
         */
        private const val VALUE_SOURCE = "Acme"
        /**
         * Holds User_Id, the same string as CLEVERTAP_EVENT_CONSTANT.USER_HASH_ID;
         * CLEVERTAP_EVENT_CONSTANT.USER_HASH holds a different, camel-case string.
         */
        private const val USER_HASH = "User_Id"
    }

    /**
     * Constant names in this group are lower camel case, unlike the upper snake case used in
     * Constants.
     */
    object ReplaceScooterConstants {

        const val replaceScooterTimerView = "Replace_scooter_timer_view"
        const val replaceScooterTimerClick = "Replace_scooter_timer_click"

        /**
         * Of warning, value and normal, only value maps to a capitalised string, Value; the other
         * two are lowercase.
         */
        const val warning = "warning"
        const val value = "Value"
        const val normal = "normal"

    }

    /**
     * A separate object from ReplaceScooterConstants, so both sets stay reachable side by side,
     * and none of its strings repeats one from the first object.
     */
    object ReplaceScooterConstantsV2 {

        const val drivable = "drivable"
        const val breakdownV2 = "breakdown_v2"
        const val exchangeScooterBannerClick = "exchange_scooter_banner_click"

        const val flow = "flow"
        const val screen = "screen"
    }

    /**
     * amount holds Amount, the same string as Constants.AMOUNT, and packageId holds packageID with
     * a capital ID, so a match needs that exact casing.
     */
    object LtrRenewal {
        const val packageId = "packageID"
        const val packageDuration = "package_duration"
        const val amount = "Amount"
        const val ltrCancelUpcomingPackage = "LTR_cancel_upcoming_package"
        const val ltrCancelUpcomingPackageConfirm = "LTR_cancel_upcoming_package_confirm"
        const val ltrRenewalBannerClick = "LTR_click_renewal_banner"
    }

    /**
     * Both type strings begin with Keep_ followed by a lowercase word, so typeKeepBreakDown holds
     * Keep_breakdown with a lowercase b despite its camel-case name.
     */
    object LtrTryAnotherScooter {
        const val popupEventName = "Try_scooter_popup"
        const val tryAnotherScooterClick = "Click_try_scooter"
        const val tryAnotherScooterEndOrCancelClick = "Click_cancel_try_scooter"

        const val typeKeepBooking = "Keep_booking"
        const val typeKeepBreakDown = "Keep_breakdown"
    }

    /**
     * Every value in this object is its constant's name rewritten in lowercase snake case, for
     * example reviewRequestFlowFailureListener becomes review_request_flow_failure_listener.
     */
    object InAppPlayStoreReview {
        const val inAppPlayStoreReview = "in_app_play_store_review"
        const val reviewRequestCompleteListener = "review_request_complete_listener"
        const val reviewRequestCompleteListenerSuccessful = "review_request_complete_listener_successful"
        const val reviewRequestCompleteListenerNotSuccessful = "review_request_complete_listener_not_successful"
        const val reviewRequestFailureListener = "review_request_failure_listener"
        const val reviewRequestFlowCompleteListener = "review_request_flow_complete_listener"
        const val reviewRequestFlowFailureListener = "review_request_flow_failure_listener"
        const val inAppReviewAsked = "in_app_review_asked"
    }

    /**
     * The four popup strings share the Inactive_popup_ prefix with a capital I, while the other
     * four entries map to all-lowercase snake-case strings.
     */
    object InactivityPopup {
        const val referenceId = "reference_id"
        const val bookingType = "booking_type"
        const val vogoNow = "vogo_now"
        const val vogoKeep = "vogo_keep"
        const val inactivePopupShown = "Inactive_popup_shown"
        const val inactivePopupClickYes = "Inactive_popup_click_yes"
        const val inactivePopupClickNo = "Inactive_popup_click_no"
        const val inactivePopupEndRide = "Inactive_popup_end_ride"
    }

    /**
     * Constant names here are lowercase snake case, and both values begin with LTR_, like the LTR_
     * entries in Constants.
     */
    object WithKeyVehicle {
        const val click_request_end_ride = "LTR_click_request_end_ride"
        const val request_end_ride_success = "LTR_request_end_ride_success"
    }

    /**
     * Has the same simple name as android.location.LocationManager, so a file importing both has
     * to refer to one of them by a qualified name or an import alias.
     */
    object LocationManager {
        const val LOCATION_FETCH_COMPLETED = "Location_Fetch_Completed"
    }

    /**
     * Holds most of the event names, parameter keys and parameter values, ordered loosely under
     * the inline headings. Some values repeat under different names: click_help_button under three
     * names, selected_station_id under ARG_SELECTED_STATION and START_STATION_CODE, and End_Ride
     * and Cancel_Ride twice each. In a Kotlin when over a String, only the first branch listing
     * one of a repeated value is ever taken.
     */
    object Constants {
        const val ER_LOCATION_ERROR_POPUP = "er_location_error_popup"

        const val LOGIN_RESPONSE_SUCCESS = "Login_Response_Success"
        const val CONSUMER_NEW_SIGN_UP = "Consumer_New_Sign_Up"

        // FCM-Intent Data
        const val ARG_POSITION = "position"
        const val ARG_POSITION_SELECTED = "Position_Selected"

        // Refer Share Analytics
        const val REFER_SUCCESS = "refer_success"
        const val SCREEN_REQ_VOGO_CLICKED = "Screen_Req_Vogo_Clicked"
        const val REFER_NOW_POP_UP = "Refer_now_Pop_up"
        const val REFER_LATER = "Refer_Later"
        const val PROCESSING = "processing"

        // BRANCH Analytics
        const val DEEPLINK_LAUNCH = "deeplink-launched"

        // PAYMENT Gateway
        const val PAYMENT_GATEWAY = "payment_gateway"
        /**
         * The string success also appears as CameraImageRideEnd.PARAMS.CAMERA_END_RIDE_OUTCOME and
         * MILESTORE_VALUES.SUCCESS.value, so all three compare equal as strings.
         */
        const val SUCCESS = "success"
        const val FAILURE = "failure"

        const val CLICK_CONTINUE_NUMBER = "click_continue_number"
        const val CLICK_CONTINUE = "click_continue"
        const val ATTAR_VARIANT = "variant"
        const val ACTIVE_RIDE_SCREEN = "Active_Ride_Screen"
        const val ACTIVE_RIDE = "active_ride"
        /**
         * The value Click_Cancel_ERP does not spell out the constant name, so searching for the
         * name's words will not find it.
         */
        const val CLICK_CANCEL_RIDE = "Click_Cancel_ERP"
        const val QR_SCAN = "qr_scan"
        const val QR_SCAN_RESPONSE = "qr_scan_response"
        const val CLICK_REGENERATE_OTP = "Click_Regenerate_OTP"
        const val RESEND_OTP = "resend_otp"
        const val GET_OTP = "get_otp"
        const val VALUE_YES = "yes"
        const val VALUE_NO = "no"
        const val CANCEL = "cancel"
        const val SUBMIT = "submit"
        const val OTP_VERIFICATION = "otp_verification"
        const val VERIFY_OTP = "verify_otp"
        /**
         * The constant name has mixed case but the value is all lowercase.
         */
        const val OTP_Sent = "otp_sent"
        /**
         * These two are Strings, not Booleans; true.toString() yields exactly true and
         * false.toString() yields false, so a Boolean turned into text compares equal to the
         * matching constant.
         */
        const val VALUE_CANCEL_RIDE_SUCCESS = "true"
        const val VALUE_CANCEL_RIDE_FAILURE = "false"
        const val PAYMENT = "payment"
        const val PAYMENT_MODE = "payment_mode"
        const val PAYMENT_RESPONSE = "payment_response"
        const val END_RIDE_RESPONSE = "end_ride_response"
        const val END_RIDE = "end_ride"
        const val IGNITION_ON_SMS = "Ignition_On_SMS"
        const val BIKE_UNLOCKED = "bike_unlocked"
        const val IGNITION_OFF_SMS = "Ignition_Off_SMS"
        const val BIKE_LOCKED = "bike_locked"
        /**
         * FARE_ESTIMATE is lowercase, while CLICK_FARE_ESTIMATE further down holds
         * Click_estimate_fare with the two words in the other order.
         */
        const val FARE_ESTIMATE = "fare_estimate"
        const val OTP = "otp"
        const val PHONE_NUMBER = "phone_number"
        const val STATION_CARD = "station_card"
        const val STATION_HOME = "station_home"

        //screen load
        const val SCREEN_MAIN_ACTIVITY = "Screen_Main_Activity"
        const val SCREEN_SPLASH = "Screen_Splash"
        /**
         * Puts PWA_ in front of the SCREEN_SPLASH string rather than adding a suffix.
         */
        const val SCREEN_SPLASH_PWA = "PWA_Screen_Splash"

        const val SCREEN_REFERRAL = "Screen_Referral"

        const val SCREEN_NO_REFERRAL = "Screen_No_Referral"

        const val SCREEN_APPLY_REFERRAL_SUCCESS = "Screen_Apply_Referral_Success"
        const val SCREEN_APPLY_REFERRAL_FAILURE = "Screen_Apply_Referral_Failure"

        const val SCREEN_AUTO_APPLY_REFERRAL_SUCCESS = "Screen_Auto_Apply_Referral_Success"

        const val REFERRAL_SHOW = "Refer_Pop_up"


        const val RENTALS_BOOKING = "rentals_booking"
        const val CANCEL_RIDE_NUDGE = "cancel_ride_nudge"

        const val NAVIGATE = "navigate"
        const val CLICK_NAVIGATION_KYC = "Click_Navigation_Kyc"

        const val CLICK_FARE_ESTIMATE = "Click_estimate_fare"
        const val CLICK_CONFIRM_DROP_STATION = "Click_Confirm_Drop_Zone"

        //choose destination screen
        const val SCREEN_CHOOSE_DESTINATION = "Screen_Confirm_Drop"
        const val SCREEN_SCAN = "Screen_Scan"
        /**
         * ONEWAY and ROUND_TRIP are different strings from TRIP_TYPE_VALUE_OW and
         * TRIP_TYPE_VALUE_RT further down; a comparison only matches when both sides use the same
         * pair.
         */
        const val ONEWAY = "oneway"
        const val ROUND_TRIP = "round_trip"
        const val CLICK_END_RIDE ="Click_End_Ride"
        const val CLICK_RIDEACTIVE = "Click_RideActive"

        const val CLICK_LOGIN_PREVIOUS_NUMBER ="click_login_previous_number"
        const val CLICK_LOGIN_AFTER_MERGE ="click_login_after_merge"
        const val SCREEN_VIEW_RIDE_DETAIL = "Screen_View_Ride_Detail"

        /**
         * Normal is capitalised and UR is all capitals, and the matching key ATTAR_FARE_TYPE
         * contains a space.
         */
        const val FARE_TYPE_NORMAL = "Normal"
        const val FARE_TYPE_UR = "UR"

        const val CONFIRM_DROP = "confirm_drop"
        const val PROCEED_CONFIRM_DROP = "proceed_confirm_drop"
        const val PROCEED_DASHBOARD = "proceed_dashboard"

        // OPEN REFERRAL
        const val ARG_PHONE = "phone"

        //BLE Events
        const val CANCEL_IC_RIDE = "Request_Cancel_Ride"
        /**
         * The value cancel_booking does not echo the constant name, and it differs from both
         * CANCEL_RIDE (cancel_ride) and CANCEL_IC_RIDE (Request_Cancel_Ride).
         */
        const val CANCEL_BLE = "cancel_booking"
        const val CLICK_IGNITION_ON = "Ignition_ON_BLE"
        const val CLICK_IGNITION_OFF = "Ignition_OFF_BLE"

        //Attributes
        const val SCOOTER_NUMBER = "scooter_number"
        const val VEHICLE_TYPE = "vehicle_type"
        /**
         * Uses a hyphen where most keys use an underscore, so time_diff would not match.
         */
        const val TIME_DIFF = "time-diff"
        const val ATTAR_FARE_TYPE = "Fare Type"

        const val KYC_DOCS_SOURCE = "kyc_docs_source"
        const val KYC_DOCS_SOURCE_CHOICE = "kyc_docs_source_choice"

        /**
         * The value mixes a space with underscores, between Enter and Scooter, and the space has
         * to be kept for the string to match.
         */
        const val CLICK_ENTER_SCOOTER_NUM = "Click_Enter Scooter_Num"
        const val CLICK_SCAN_QR = "Click_Scan_QR"
        const val CLICK_SCAN_ANY = "click_scan_any"
        const val SCAN_NOW = "scan_now"
        const val SCAN_QR = "Scan_QR"
        const val CLICK_SHOW_DIRECTIONS = "Click_Show_Directions"
        const val CLICK_NAV_ITEM = "Click_Nav_Item"
        const val CLICK_PROFILE = "Click_Profile"
        const val CLICK_BLOCK_PAY = "click_block_pay"
        const val CLICK_COMPLETE_KYC = "click_complete_kyc"
        const val CLICK_CALL_US = "click_call_us"
        /**
         * Word order in the values differs from the names: Cancel_Ride_Confirm and
         * Cancel_popup_endride.
         */
        const val CLICK_CONFIRM_CANCEL_RIDE = "Cancel_Ride_Confirm"
        const val CLICK_CONFIRM_CANCEL_END_RIDE = "Cancel_popup_endride"

        const val CLICK_LOCK_RIDE = "Click_Lock_Ride"

        /**
         * Lock_Ride and Unlock_Ride are distinct from Click_Lock_Ride and Click_unlock_ride
         * nearby, and the two unlock strings also differ in the case of the u.
         */
        const val CLICK_LOCK_IC_BIKE = "Lock_Ride"
        const val CLICK_UNLOCK_IC_BIKE = "Unlock_Ride"

        const val CLICK_UNLOCK_RIDE = "Click_unlock_ride"
        const val CLICK_REFERRAL = "Click_referral"
        const val CLICK_REFERRAL_DEEP_LINK = "Click_Referral_Deep_Link"

        const val CLICK_OFFER = "Click_Offer"

        const val CLICK_COPY_REFERRAL = "Click_Copy_Referral_Code"
        const val CLICK_SHARE_REFERRAL = "Click_Share_Referral"

        const val CLICK_APPLY_REFERRAL = "Click_Apply_referral"

        const val CLICK_AUTO_APPLY_REFERRAL = "Click_Auto_Apply_referral"
        const val SCREEN_NO_SCOOTER = "Screen_No_Scooter"

        // Referral popup on dashboard
        const val CLICK_OPEN_REFERRAL_ICON = "Click_Free_Rides"

        // For CP
        const val SCREEN_POPUP_WITH_FUEL = "screen_popup_with_fuel"
        const val CLICK_CANCEL_WITH_FUEL = "click_cancel_with_fuel"
        const val CLICK_CONFIRM_WITH_FUEL = "click_confirm_with_fuel"
        const val SCREEN_POPUP_WITHOUT_FUEL = "screen_popup_without_fuel"
        const val CLICK_CANCEL_WITHOUT_FUEL = "click_cancel_without_fuel"
        const val CLICK_CONFIRM_WITHOUT_FUEL = "click_confirm_without_fuel"
        const val CLICK_EMPTY_SCOOTERS_WITH_FUEL = "click_with_fuel"
        /**
         * Every value in this fuel group is lowercase except this one, which ends in a capital F.
         */
        const val CLICK_EMPTY_SCOOTERS_WITHOUT_FUEL = "click_without_Fuel"

        // recommendation
        const val RECOMMENDATION = "recommendation"
        /**
         * Screen_recommendation and Recommended_Scooter_Click start with capitals, while the
         * click_ and other recommendation strings around them are lowercase.
         */
        const val RECOMMENDATION_SCREEN = "Screen_recommendation"
        const val CLICK_RECOMMENDED_SCOOTER = "Recommended_Scooter_Click"
        const val CLICK_OTHER_SCOOTERS = "click_other_scooters"
        const val SCREEN_RECOMMENDED_UR = "Screen_recommended_UR"
        const val SCREEN_RECOMMENDED_NON_UR = "Screen_recommended_non_UR"
        const val CLICK_SCAN_VEHICLE_UR = "click_scan_vehicle_ur"
        const val CLICK_SCAN_VEHICLE_NON_UR = "click_scan_vehicle_non_ur"

        /**
         * CANCEL_RIDE and VALUE_CANCEL_RIDE_CANCEL differ only in letter case: plain equals treats
         * them as different, while equals with ignoreCase = true treats them as the same.
         */
        const val CANCEL_RIDE = "cancel_ride"
        const val VALUE_CANCEL_RIDE_CANCEL = "Cancel_Ride"
        /**
         * This value is identical to END_RIDE_EVENT, and VALUE_CANCEL_RIDE_CANCEL is identical to
         * CANCEL_RIDE_EVENT, so once either pair becomes plain text its two members cannot be told
         * apart.
         */
        const val VALUE_CANCEL_RIDE_END_RIDE = "End_Ride"
        const val VALUE_CANCEL_RIDE_BACK = "Go_Back"


        /**
         * The key is_eligible does not echo the constant name, and the neighbouring keys
         * click_value and reason are likewise unrelated to theirs.
         */
        const val ARG_CANCEL_RIDE_STATUS = "is_eligible"
        const val ARG_CANCEL_RIDE_CHOICE = "click_value"
        const val ARG_CANCEL_RIDE_REASON = "reason"
        const val ARG_RIDE_ID = "ride_id"
        /**
         * These four keys start with a capital letter (Event_name, Page_name, Popup_name,
         * Button_name), unlike the lowercase ride_id and status around them.
         */
        const val ARG_EVENT_NAME = "Event_name"
        const val ARG_PAGE_NAME = "Page_name"
        const val ARG_POPUP = "Popup_name"
        const val ARG_BUTTON = "Button_name"
        const val ARG_STATUS = "status"

        const val PWA_LOAD_DASHBOARD = "PWA_LOADED_DASHBOARD"
        const val PWA_LOAD_DASHBOARD_TIMEOUT = "PWA_LOADED_DASHBOARD_TIMEOUT"

        /**
         * The value does not contain the constant's name, so it can only be found by searching for
         * the value itself.
         */
        const val PWA_LOAD_2_TIMEOUT = "LC3_TIMEOUT"

        const val PWA_VERSION_FETCH = "pwa_version_fetch"

        //For Playstore Analytics
        const val END_RIDE_EVENT = "End_Ride"
        const val PLAYSTORE_SHOW = "Store_Pop_Up"
        const val PLAYSTORE_RATE_NOW = "Store_Rate_Now"
        const val PLAYSTORE_RATE_LATER = "Store_Later"
        const val CLICK_END_RIDE_BLE = "End_Ride_BLE"
        const val CLICK_END_RIDE_IC_BLE = "End_Ride_IC_BLE"

        const val CLICK_START_RIDE_BLE = "Start_Ride_BLE"

        const val CLICK_START_RIDE_BLE_IC = "Start_IC_BLE"

        /**
         * VARIANT_NEW and VARIANT_OLD are capitalised words, while ATTAR_VARIANT further up holds
         * lowercase variant.
         */
        const val VARIANT_FETCH = "Variant_Fetch"
        const val VARIANT_NEW = "New"
        const val VARIANT_OLD = "Old"

        const val CANCEL_RIDE_EVENT = "Cancel_Ride"

        const val CAMERA="camera"

        const val GALLERY = "gallery"

        const val HOME_SCREEN="home"

        /**
         * bannerHeaderText and clickHomeBanner are the only lower camel case names in Constants,
         * and their values are capitalised snake case.
         */
        const val bannerHeaderText = "Banner_Header_Text"
        const val clickHomeBanner = "Click_home_banner"

        const val KYC="kyc"

        const val LOGOUT="logout"


        const val CLICK_LETS_GO="Click_Lets_go"

        const val ONBOARDING_SCREENS ="onboarding_screens"
        const val SKIP_ONBOARDING = "skip_onboarding"
        const val ONBOARDING_COMPLETE ="onboarding_complete"
        const val REPLAY_ONBOARDING ="replay_onboarding"

        const val START_KYC ="start_kyc"
        const val START_RIDE = "start_ride"
        const val RIDE_CONFIRM ="ride_confirm"


        const val CLICK_UPLOAD_DL="clicked_upload_dl"
        const val UPLOADED_DL_RESPONSE="uploaded_dl"

        const val CLICK_UPLOAD_ALTERNATE_ID="clicked_upload_alternate_id"

        const val UPLOADED_ALTERNATE_ID_RESPONSE="uploaded_alternate_id"


        const val KYC_VERIFIED = "kyc_verified"

        const val KYC_DL = "kyc_dl"

        const val KYC_SELFIE = "kyc_selfie"

        const val KYC_UPLOAD = "kyc_upload"

        /**
         * The value has no click_ prefix, unlike the constant name.
         */
        const val CLICK_RESPONSE_ACCEPTED = "kyc_response_accepted"

        const val CLICK_LATER = "Click_later"

        /* main nearest station screen */
        const val CLICK_RING = "click_ring"
        const val CLICK_COUPON = "Click_Coupon"

        const val APPLY = "apply"
        const val APPLY_CODE = "apply_code"
        const val APPLY_COUPON = "apply_coupon"

        //sign up

        const val CLICK_TandC ="Click_T&C"

        /**
         * Contains an ampersand, as CLICK_TandC just above does, and both must be copied character
         * for character.
         */
        const val TERMS_CONDITION = "t&c"

        const val CLICK_EMAIL_ID ="Click_Email_Id"

        const val CLICK_NAME_SIGNUP ="Click_Name_signup"

        //-- start ride
        const val ARG_START_COUNTER = "start_counter"
        /**
         * The value puts the words in reverse order, connect_retry.
         */
        const val ARG_RETRY_CONNECT = "connect_retry"
        const val ARG_TYPE = "type"
        const val ARG_STATION_COUNT = "Station_Count"
        /**
         * The value is itself an upper snake case identifier, ARG_NO_OF_VEHICLES_SHOWN, not the
         * constant's own name.
         */
        const val ARG_VEHICLES_COUNT = "ARG_NO_OF_VEHICLES_SHOWN"
        /**
         * Shares selected_station_id with START_STATION_CODE further down.
         */
        const val ARG_SELECTED_STATION = "selected_station_id"
        const val ARG_VEHICLE_QR = "vehicle_qr"
        const val ARG_USER_LAT_LNG = "user_lat_long"
        const val ARG_REG_NO = "reg_no"
        const val ARG_STATION_IDS = "all_station"
        const val ARG_VEHICLE_NUMBER = "vehicle_number"

        const val ARG_SOURCE ="source"

        //-- end ride
        const val BLE_RIDE_SCREEN = "Screen_BLE_Ride"
        const val OPM_DEPOSIT = "opm_deposit"

        const val HAMBURGER="hamburger"

        const val HAMBURGER_INGRESS = "hamburger_ingress"

        const val CLICK_HELP_BUTTON = "click_help_button"

        /**
         * Same string as CLICK_HELP_BUTTON just above, CLICK_BLE_HELP further down and
         * EventType.TYPE_BUTTON_CLICKED.
         */
        const val CLICK_HELP_NAV = "click_help_button"

        const val HELP = "help"

        const val RIDE_STATUS = "Ride_Status"

        const val RIDE_TYPE = "Ride_Type"

        const val TRIP_TYPE = "Trip_Type"
        const val START_STATION_CODE = "selected_station_id"
        /**
         * Unlike START_STATION_CODE just above, this value is the constant's own name.
         */
        const val ARG_START_STATION_ID = "ARG_START_STATION_ID"
        const val DESTINATION_STATION_CODE = "destination_station_id"

        const val DISCOUNT = "Discount"
        /**
         * Same string as LtrRenewal.amount, and capitalised like DISCOUNT beside it.
         */
        const val AMOUNT = "Amount"

        const val LINK = "link"

        const val CLICKED_ONE_WAY = "Click_One_Way_Tab"

        const val CLICKED_TWO_WAY = "Click_Round_Trip_Tab"

        //Referral success screen attributes
        const val ATTR_USER_PHONE = "User Phone"
        /**
         * These attribute keys contain spaces, while REFERRAL_CODE below uses the snake-case
         * referral_code.
         */
        const val ATTR_REFERRAL_CODE = "Referral Code"
        const val ATTR_COUPON_NAME = "Coupon Name"
        const val ATTR_REFERRAL_MEDIUM = "Referral Medium"
        const val ATTR_REFERRAL_SOURCE = "Referral Source"
        const val REFERRAL_CODE = "referral_code"

        const val SIGNINUP="signup_signin"

        /**
         * Both values equal their constant names, as ARG_START_STATION_ID does.
         */
        const val ARG_TAB_POSITION = "ARG_TAB_POSITION"
        const val ARG_TAB_NAME = "ARG_TAB_NAME"

        /**
         * Two-letter codes that do not equal ONEWAY or ROUND_TRIP.
         */
        const val TRIP_TYPE_VALUE_OW = "OW"
        const val TRIP_TYPE_VALUE_RT = "RT"

        // deposit
        const val DEPOSIT = "deposit"

        /**
         * Each status string joins Refund_ or Deposit_ to Processing, Success or Failure, giving
         * six distinct values.
         */
        const val REFUND_PROCESSING = "Refund_Processing"
        const val REFUND_SUCEESS = "Refund_Success"
        const val REFUND_FAILURE = "Refund_Failure"

        const val DEPOSIT_PROCESSING = "Deposit_Processing"
        const val DEPOSIT_SUCEESS = "Deposit_Success"
        const val DEPOSIT_FAILURE = "Deposit_Failure"
        const val DEPOSIT_STATUS = "Deposit_Status"
        const val DEPOSIT_WITHDRAW = "Deposit_Withdraw"
        const val WITHDRAW_INIATED = "Withdraw_initiated"

        const val LINK_PAYTM = "link_paytm"
        const val CLICK_PAYTM_ADD_MONEY = "Click_Paytm_Addmoney"

        const val COUPON_VALIDATION = "coupon_validation"
        const val CLICK_OPEN_REFERRAL_NAVIGATION = "Click_Open_Referral_Navigation"

        const val CLICK_DEPOSIT = "Click_Deposit"

        const val RETRY_BLE = "ride_booking_retry"

        const val DESTINATION_SELECTED = "Click_Destination_Selected"

        const val CLICK_COPY_CODE = "Click_Copy_code"

        /**
         * The value contains a space rather than an underscore.
         */
        const val CHOOSE_PAYLATER ="Choose Paylter"

        const val ACTIVATE_PAY_LATER ="Activate_Pay_Later"

        const val ACTIVATE_OPM ="activate_opm"

        const val CHOOSE_PAYMENT = "choose_payment"

        const val CLICK_PAY = "click_pay"

        const val SCREEN_INVOICE_PAGE = "Screen_Invoice_Page"

        const val SCREEN_STATION ="Screen_stations"

        const val CLICK_STATION = "Click_station"

        const val SCREEN_DASHBOARD_NATIVE ="Screen_Dashboard_Native"

        const val SCREEN_MAIN_NEAREST_STATION ="Screen_Main_Nearest_Station"

        /**
         * Third name in Constants for click_help_button.
         */
        const val CLICK_BLE_HELP ="click_help_button"

        const val SCREEN_OFFER_VIEW = "Screen_Offer_view"

        const val SCREEN_NO_SERVICE = "Screen_No_service"

        const val SCREEN_DESTINATION ="Screen_Destination"

        const val SCREEN_PREPAID ="Screen_PrePaid_Payment"

        const val SCREEN_PRE_SCAN_OR ="Screen_Pre_Scan_QR"

        const val SCREEN_END_RIDE ="Screen_End_Ride"

        const val  SCREEN_OTP ="Screen_Otp"

        const val SCREEN_SIGNUP ="Screen_Signup"

        /**
         * Distinct from SCREEN_SCAN (Screen_Scan) and SCREEN_PRE_SCAN_OR (Screen_Pre_Scan_QR);
         * only the full string tells them apart.
         */
        const val SCAN_OR_SCREEN_EVENT="Screen_Scan_QR"

        const val ACTIVITY_RIDE_SCREEN_BLOCKED_STATE_EVENT ="click_block_strip"

        //active ride asset removal analytics
        const val PAGE_OPENED_BLOCKED_STATE_EVENT ="screen_block_midride"

        /**
         * The value has a camel-case segment inside snake case and has to be kept exactly as
         * written.
         */
        const val PAYMENT_RECEIVED_BLOCKED_STATE_EVENT="click_block_paymentRecieved"

        /* popups */
        const val CLICK_POPUP_PACKAGE_RENEWAL = "Popup_Click_Package_Renewal"

        const val SCREEN_POPUP_PACKAGE_RENEWAL = "Popup_Package_Renewal"

        const val SCREEN_POPUP_RIDE_BOOKING = "Popup_Ride_Booking"

        const val CLICK_POPUP_PACKAGE_COMPLETED = "Popup_Click_Package_Completed"

        const val SCREEN_POPUP_PACKAGE_COMPLETED = "Popup_Package_Completed"

        const val CLICK_VERIFY_PH="Click_Verify_Ph"

        const val CLICK_OTP_SEND= "Click_OTP_send"

        const val CLICK_OTP_RESEND= "Click_OTP_Resend"

        // consumer capture analytics
        const val CLICK_MAIN_PAGE_KYC="Click_main_page_kyc"

        const val CLICK_UPLOAD_SELFIE="click_upload_selfie"
        const val UPLOADED_SELFIE_RESPONSE="uploaded_selfie"

        //ble analytics

        const val NO_OPERATION_TIMING = "Screen_Non_Operation_Timing"

        /**
         * Fuel_Level, GPS_Reading and Pulse_Counter drop the Request_ prefix that the other
         * request strings in this group carry.
         */
        const val REQUEST_FUEL_BLE="Fuel_Level"

        const val REQUEST_GPS_BLE="GPS_Reading"

        const val REQUEST_SECURE_OTP_BLE="Request_Secure_OTP_Ble"

        const val REQUEST_IGNITION_ON="Request_Ignition_On"

        const val REQUEST_PULSE_COUNTER_BLE="Pulse_Counter"

        const val REQUEST_BATTERY_LEVEL_BLE="Request_Battery_Level_BLE"

        const val REQUEST_BACKGROUND_DATA_BLE="Request_Background_Data"

        const val EVENT_OFFLINE_BLE="Offline_BLE_Check"

        //persistent notification analytics event
        const val SHOW_BLUETOOTH_NOTIF = "screen_persistent_push"
        /**
         * Six strings here reappear in the LTR_ block below with LTR_ put in front, so the two
         * sets never collide.
         */
        const val SHOW_BLUETOOTH_BLOCK_NOTIF = "screen_persistent_push_block"
        const val NOTIF_PAUSE_CLICK = "click_lock_persistent_push"
        const val NOTIF_PAUSE_CLICK_FAIL = "click_lock_persistent_push_fail"
        const val NOTIF_RESUME_CLICK = "click_unlock_persistent_push"
        const val NOTIF_RESUME_CLICK_FAIL = "click_unlock_persistent_push_fail"
        const val CLICK_OPEN_SEAT = "Open_seat_BLE"
        const val OPEN_SEAT_SMS = "Open_Seat_SMS"

        //ltr analytics event
        const val SCREEN_LTR_BLOCKED = "LTR_screen_block"
        /**
         * Places LTR after Screen_, unlike the LTR_-first strings around it.
         */
        const val LTR_SCREEN_END_RIDE ="Screen_LTR_End_Ride"
        const val LTR_CLICK_END_RIDE ="LTR_Click_End_Ride"
        const val LTR_POPUP_DAYS="days"

        const val LTR_SHOW_BLUETOOTH_BLOCK_NOTIF = "LTR_screen_persistent_push_block"
        const val LTR_NOTIF_PAUSE_CLICK = "LTR_click_lock_persistent_push"
        const val LTR_NOTIF_PAUSE_CLICK_FAIL = "LTR_click_lock_persistent_push_fail"
        const val LTR_NOTIF_RESUME_CLICK = "LTR_click_unlock_persistent_push"
        const val LTR_NOTIF_RESUME_CLICK_FAIL = "LTR_click_unlock_persistent_push_fail"
        const val LTR_SHOW_BLUETOOTH_NOTIF = "LTR_screen_persistent_push"

        const val LTR_END_RIDE_POPUP= "LTR_end_ride_popup"
        const val LTR_END_RIDE_POPUP_CHOICE= "LTR_end_ride_popup_choice"

        /**
         * The value ends in payment, not invoice, as do LTR_PAY and LTR_BLOCKED_PAY.
         */
        const val LTR_SCREEN_INVOICE_PAGE ="LTR_screen_payment"
        const val LTR_PAY= "LTR_payment"
        const val LTR_BLOCKED_PAY="LTR_block_payment"

        const val RIDE_START_POPUP_CANCEL="Ride_start_popup_cancel"
        const val RIDE_START_POPUP_RETRY_SUCCESS="Ride_start_popup_retry_success"

        /**
         * Both values use the constant's words in mixed case, Keep_Image_Bypass and
         * Now_Image_Bypass.
         */
        const val KEEP_IMAGE_BYPASS="Keep_Image_Bypass"

        const val NOW_IMAGE_BYPASS="Now_Image_Bypass"

        const val SCREEN_INACCURACY_NUDGE="screen_inaccuracy_nudge"
        const val CLICK_OKAY_INACCURACY_NUDGE="Click_okay_inaccuracy_nudge"


        // Merger Account Flow

        const val SCREEN_KYC_NOT_COMPLETED_POPUP = "screen_kyc_not_completed_pop_up"
        /**
         * Most values in this block are the constant name in lowercase, for example
         * SCREEN_MERGE_SUCCESSFUL becomes screen_merge_successful; the three _POPUP names are the
         * exception, their values ending in pop_up.
         */
        const val SCREEN_KYC_BLOCKED_POPUP =  "screen_kyc_blocked_pop_up"
        const val SCREEN_KYC_UNDER_VERIFICATION = "screen_kyc_under_verification"
        const val SCREEN_KYC_REJECTED_POPUP =  "screen_kyc_rejected_pop_up"
        const val SCREEN_KYC_MERGE_ACCOUNT = "screen_kyc_merge_account"
        const val CLICK_UPLOAD_AGAIN_REJECTED = "click_upload_again_rejected"
        const val CLICK_UPLOAD_AGAIN_UNDER_VERIFICATION = "click_upload_again_under_verification"
        const val CLICK_LATER_REJECTED = "click_later_rejected"
        const val CLICK_LATER_UNDER_VERIFICATION =  "click_later_under_verification"
        const val CLICK_LATER_BLOCKED = "click_later_blocked"
        const val CLICK_NEXT_FIRST_KYC = "click_next_first_kyc"
        const val SCREEN_SECOND_KYC_SETUP = "screen_second_kyc_setup"
        const val CLICK_VERIFY_BUTTON_MERGE = "click_verify_button_merge"
        const val SCREEN_VERIFY_OTP_MERGE = "screen_verify_otp_merge"
        const val SCREEN_MERGE_SUCCESSFUL =  "screen_merge_successful"
    }

    /**
     * Groups an event name, two parameter keys and an enum of milestone values for one camera flow
     * into nested objects.
     */
    object CameraImageRideEnd{

        object EVENTS {
            const val CAMERA_END_RIDE = "Camera_end_ride"
        }

        object PARAMS{
            /**
             * The key here is success, the same text as MILESTORE_VALUES.SUCCESS.value and
             * Constants.SUCCESS, so a key and a value can look identical.
             */
            const val CAMERA_END_RIDE_OUTCOME="success"
            const val CAMERA_END_RIDE_MILESTONE="camera_end_ride_milestone"
        }

        /**
         * Each entry carries its string in value, and that string is not always the entry's name
         * in lowercase: SEESION_CONFIG_FAIL gives session_config_fail, ACQUIRE_IMAGE_FAIL gives
         * acquire_latest_image_fail, CREATE_CAPTURE_SESSION_INVALID_FAIL adds _param_, and
         * ERROR_NETWORK gives network_error. Code needs value, not name; valueOf matches entry
         * names only, so valueOf("network_error") throws IllegalArgumentException.
         */
        enum class MILESTORE_VALUES(val value:String) {

            STARTED("started"),
            NOT_ACCESSIBLE("not_accessible"),
            ACQUIRE_IMAGE_FAIL("acquire_latest_image_fail"),
            CAMERA_CONFIG_FAIL("camera_config_fail"),
            CAMERA_LISTENER_ASSIGN_FAIL("camera_listener_assign_fail"),
            CAMERA_ACCESS_FAIL("camera_access_fail"),
            CAMERA_FLASH_CHANGE_FAIL("camera_flash_change_fail"),
            CAMERA_OPEN_FAIL("camera_open_fail"),
            SEESION_CONFIG_FAIL("session_config_fail"),
            CREATE_CAPTURE_SESSION_FAIL("create_capture_session_fail"),
            CREATE_CAPTURE_SESSION_INVALID_FAIL("create_capture_session_invalid_param_fail"),
            UPDATE_PREVIEW_FAIL("update_preview_fail"),
            HANDLER_FAIL("handler_fail"),
            ERROR_NETWORK("network_error"),
            ON_DISCONNECTED("on_disconnected"),
            CAMERA_STATE_ERROR("camera_state_error"),
            /**
             * The trailing comma after the last entry is allowed in Kotlin and lets a new entry be
             * appended without editing this line.
             */
            SUCCESS("success"),
        }

    }

        /**
         * Despite its extra indentation, this object is still nested in EventConstants, which is
         * closed by the last brace of the file. Its values are lower camel case, so EVENT_NAME
         * (eventName) and RIDE_ID (rideId) differ from Constants.ARG_EVENT_NAME (Event_name) and
         * ARG_RIDE_ID (ride_id).
         */
        object BRANCH_EVENT_CONSTANT {
        const val BRANCH_COMMERCE_EVENT = "branchCommerceEvent"
        const val BRANCH_CONTENT_EVENT = "branchContentEvent"
        const val BRANCH_LIFECYCLE_EVENT = "branchLifeCycleEvent"
        const val BRANCH_CUSTOM_EVENT = "branchCustomEvent"

        const val RIDE_ID = "rideId"
        const val EVENT_NAME = "eventName"
        const val EVENT_ID = "eventId"
        const val EVENT_DESCRIPTION = "eventDescription"
        const val BRANCH_EVENT_TYPE = "branchEventType"
    }

    /**
     * Public keys, most of them equal to private ReportEvent strings, with SOURCE_VALUE and
     * PLATFORM_VALUE held beside the keys they accompany.
     */
    object CLEVERTAP_EVENT_CONSTANT {
        const val MOBILE = "mobile"
        const val SOURCE = "Source"
        const val SOURCE_VALUE = "Acme Lite"
        const val STATION = "Station"
        const val PHONE_NUMBER = "Ph_No"
        const val PLATFORM = "Platform"
        const val PLATFORM_VALUE = "Android"
        /**
         * LAT and LONG are separate lowercase keys, distinct from the combined LAT_LONG key below.
         */
        const val LAT = "lat"
        const val LONG = "long"
        const val TIME = "Time"
        const val CITY = "City"
        const val MANUFACTURER = "Manufacturer"
        const val BRAND = "Brand"
        /**
         * From NEW_USER to APP_PLATFORM_VERSION, and again at PWA_VERSION, the keys are lower
         * camel case, unlike the capitalised keys above.
         */
        const val NEW_USER = "newUser"
        const val USER_DATA = "userData"
        const val USER_HASH = "userHash"
        const val APP_CLIENT = "appClient"
        const val APP_CLIENT_VERSION = "appClientVersion"
        const val APP_PLATFORM = "appPlatform"
        const val APP_PLATFORM_VERSION = "appPlatformVersion"
        const val DEVICE_ID = "Device_id"
        const val VER_NAME = "Version_Name"
        const val VER_CODE = "Version_Code"
        const val MODEL = "Model"
        /**
         * Holds User_Id, whereas USER_HASH above holds userHash, so the choice has to follow the
         * string needed, not the name.
         */
        const val USER_HASH_ID = "User_Id"
        const val LAT_LONG = "Lat/long"
        const val GEO_COUNTRY = "Geo_Country"
        const val GEO_CITY = "Geo_City"
        const val PWA_VERSION = "pwaVersion"
    }

}
