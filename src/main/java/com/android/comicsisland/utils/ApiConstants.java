/*
 * Holds the app's request endpoints, intent extra keys, event names, numeric codes and a few
 * pieces of process-wide mutable state. Several hosts come from system properties with built-in
 * defaults, and each property is read once when the class loads. Full URLs are then built by
 * joining a host and a path in declaration order, so each derived value is fixed at that moment;
 * later reassigning a non-final host field does not change any URL already built from it. Values
 * that start with "/" carry no host. The user, part-list, state and page fields are static slots
 * that any code in the process can read or replace.
 */
package com.android.comicsisland.utils;

import android.os.Environment;

import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so every value here is shared by the whole process; the non-final String
 * fields can be reassigned at run time, and the change is seen by every reader.
 */
public class ApiConstants {

    /**
     * Base for the three reward-page URLs below; they copy it at class load, so it is the one
     * place to change their host.
     */
    public static final String H5_BASE_URL = "https://h5.bookreader.example";
    /**
     * Template for String.format: the single %s takes the timestamp, and the token is appended
     * after formatting because the string ends in "token=". For example, formatting with "1700"
     * and appending "abc" ends in "timestamp=1700&...&token=abc".
     */
    public static final String REWARD_PAGE_URL_APP_DIALOG = H5_BASE_URL + "/public/reward-page/main.html?timestamp=%s&platform=android&version=4&from=appDialog&token=";
    /**
     * Same template as REWARD_PAGE_URL_APP_DIALOG without the from parameter; it still needs one
     * format argument before the token is appended.
     */
    public static final String REWARD_PAGE_URL = H5_BASE_URL + "/public/reward-page/main.html?timestamp=%s&platform=android&version=4&token=";
    /**
     * Differs from the other two reward URLs only by from=reading and by the order of its query
     * parameters.
     */
    public static final String REWARD_PAGE_URL_READING = H5_BASE_URL + "/public/reward-page/main.html?timestamp=%s&platform=android&from=reading&version=4&token=";  //阅读页打赏
    public static final String HONGBAO_COUNT_PATH = "/activity/dati/hongbao/count";


    public final static String STATICS_BASE_URL = "http://statics.bookreader.example";
    public final static String TEST_BASE_URL = "http://test-cdn.example";
    public final static String HONGBAO_BASE_URL = "http://hb.mangasite.example";

    public final static String SPRINGBOARD_PATH = "/springboard";
    public final static String BIND_PROMOTER_PATH = "/activity/dati/bindPromoter";
    public final static String DATI_STATUS_PATH = "/activity/dati/status";
    public final static String HONGBAO_READING_PATH = "/activity/hongbao/reading";

    /**
     * Ends in "token=", so a token is appended directly after this path, with no separator added.
     */
    public final static String SHARE_IMG_PATH = "/activity/share-img?token=";


    public static final String HOME_SERVER_BASE_URL = "http://******/";
    public static final String HOME_LIST_URL = "http://********/HomeList.php";
    public static final String ADD_LIST_VIEW_URL = "http://********/AddListView.php";
    /**
     * HOME_SERVER_BASE_URL already ends in "/", so the file name is joined without a slash of its
     * own.
     */
    public static final String SORT_TYPE_LIST_URL = HOME_SERVER_BASE_URL + "SortTypeList.php";
    public static final String HOT_SEARCH_URL = "http://*******/HotSearch.php";


    public final static int REQUEST_LIMIT_LARGE = 100;
    public final static int REQUEST_LIMIT_MEDIUM = 50;
    public final static int MAX_ITEM_COUNT = 10000;

    public final static String QR_CODE_LOGIN_URL = "http://api.mangasite.example/api/Qrcode/CodeLogin";

    public final static String PAY_URL = "http://rdo.bookreader.example/rdo/getPayUrl";

    public static final String SHARE_PIC_URL = "http://sqjk.picstory.example/App.FileUpload/api/Uploadapi/GetSharePic2";//分享专用
    public static final String IP_INFO_PATH = "/comic_v2/ipinfo";
    public final static String VALID_USER_PHONE_PATH = "/comic_v2/validuserphone";
    //分享
    public static final String SHARE_LIST_PATH = "/comic_v2/sharelist";
    public static final String SHARE_INFO_ADD_PATH = "/comic_v2/shareinfoadd";

    public static final String SHARE_REWARDS_PATH = "/comic_v2/sharerewards";
    public static final String SHARE_STATISTICS_PATH = "/comic_v2/sharestatistics";
    public static final String UPLOAD_PHONE_LIST_PATH = "/comic_v2/uploadphonelist";

    public static final int STATUS_1 = 1;
    public static final int STATUS_2 = 2;
    public static final int STATUS_3 = 3;
    public static final int STATUS_4 = 4;
    public static final int STATUS_5 = 5;
    public static final int STATUS_6 = 6;
    public static final int STATUS_7 = 7;
    public static final int REQUEST_CODE_1122 = 1122;
    public static final int REQUEST_CODE_1123 = 1123;
    public static final String EXTRA_DATA = "DATA";
    public static final String EXTRA_TAG = "TAG";
    public static final String EXTRA_ORIENTATION = "ORIENTATION";
    public static final String EXTRA_AUTHOR = "AUTHOR";
    public static final String EXTRA_SUBJECT_NAME = "SUBJECT_NAME";

    //红包
    public static final String INVITE_HONGBAO_ID_KEY = "invite_hongbao_id";
    /**
     * Not final, unlike most keys here; HONGBAO_SWITCH_KEY copies this value at class load, so
     * reassigning either field later leaves the other one unchanged.
     */
    public static String HONGBAO_SWITCH_SETTING_KEY = "setting_hongbao_switch";

    public static final String SPRINGBOARD_QUERY_KEY = "springboard_query";
    public static final String GENRES_KEY = "genres";


    /**
     * 常量
     */

    public static final int CONNECT_TIMEOUT_MS = 15000;
    /**
     * Both timeouts are in milliseconds: 15000 ms is 15 seconds.
     */
    public static final int READ_TIMEOUT_MS = 15000;
    public static final String APP_PACKAGE_NAME = "com.android.comicsisland";
    public static final String CACHE_DIR_NAME = "cache";

    public static final String TRY_AGAIN_LATER_MESSAGE = "Please try again later.";

    //秘钥
    public static final String API_SECRET = "YOUR_API_SECRET";

    //成功码
    public static final String SUCCESS_CODE = "200";

    //超时时间
    public static final int DEFAULT_TIMEOUT_MS = 10 * 1000;
    /**
     * Derived at class load from DEFAULT_TIMEOUT_MS: 10 * 1000 = 10000 ms, times 3 = 30000 ms, or
     * 30 seconds.
     */
    public static final int LONG_TIMEOUT_MS = DEFAULT_TIMEOUT_MS * 3;

    public static final String EVENT_LOG_SUCCESS = "log_success";

    /**
     * String forms of 0, 2 and 1, for code that compares text values; the declaration order is not
     * numeric.
     */
    public static final String STRING_ZERO = "0";
    public static final String STRING_TWO = "2";
    public static final String STRING_ONE = "1";

    //支付相关
    public static final String EVENT_TOP_UP_SUCCESS = "SUC_TOP_UP";
    public static final String EVENT_PART_PAY_SUCCESS = "part_pay_success";
    public static final String EVENT_ALL_PART_PAY_SUCCESS = "all_part_pay_success";

    /**
     * Declared in descending order; each name equals its numeric value.
     */
    public static final int CODE_3 = 3;
    public static final int CODE_2 = 2;
    public static final int CODE_1 = 1;

    public static final int CODE_6 = 6;
    /**
     * 10,000,000, which fits easily in an int.
     */
    public static final int AMOUNT_LIMIT_10M = 10000000;

    public static final String EVENT_BALANCE_UPDATE = "balance_update";

    /**
     * All five options hold the same value 1, so comparing against them cannot tell them apart,
     * and a switch using more than one of them as case labels would not compile because of
     * duplicate labels.
     */
    public static final int OPTION_1_A = 1;
    public static final int OPTION_1_B = 1;
    public static final int OPTION_1_C = 1;
    public static final int OPTION_1_D = 1;
    public static final int OPTION_1_E = 1;

    public static int STATE_A;
    /**
     * These fields have no initializers; the static block below sets them during class
     * initialization, before any reader can see them.
     */
    public static int STATE_B;
    public static String PENDING_VALUE;
    public static int STATE_C;
    public static boolean IS_ENABLED_FLAG;
    public static String READ_HINT_KEY;
    public static int STATE_D;

    static {
        // Static initializers run in textual order, so these assignments happen after the
        // constants above and before CURRENT_USER and the URL fields below. Only PENDING_VALUE,
        // IS_ENABLED_FLAG and READ_HINT_KEY differ from the language defaults (null, false, null).
        STATE_A = 0;
        STATE_B = 0;
        PENDING_VALUE = "";
        STATE_C = 0;
        IS_ENABLED_FLAG = true;
        READ_HINT_KEY = "readHint";
        STATE_D = 0;
    }

    /**
     * One User object is created at class load and shared by every reader; assigning a new User
     * replaces it for all of them.
     */
    public static User CURRENT_USER = new User();

    /**
     * A single mutable ArrayList shared process-wide; code that adds to or clears it affects every
     * other holder of this reference.
     */
    public static List<PartInfoBean> PART_INFO_LIST = new ArrayList<PartInfoBean>();

    /**
     * Computed once at class load from the external storage directory, with a trailing slash, so a
     * file name can be appended directly, e.g. "<storage>/mhdshare/name.png".
     */
    public static final String MHD_SHARE_DIR = Environment.getExternalStorageDirectory()
            + "/mhdshare/";

    /**
     * Reads the "api.host" system property when the class loads, falling back to the literal
     * default if it is unset; BASE_URL, BLOG_FORWARD_LIST_URL and APP_INFO_URL copy the value held
     * at that moment.
     */
    public static String API_BASE_URL = System.getProperty("api.host", "http://api.picstory.example");
    /**
     * Same pattern as API_BASE_URL with the "pay.host" property. Every URL below built as
     * PAY_BASE_URL + path captures this value at class load, so reassigning it afterwards does not
     * redirect them.
     */
    public static String PAY_BASE_URL = System.getProperty("pay.host", "http://pay.picstory.example");
    /**
     * This field is declared after PAY_BASE_URL, so the host is already set when this
     * concatenation runs.
     */
    public static String PROMPTS_URL = PAY_BASE_URL + "/Product/GetPrompts";
    public static String VALIDATION_CODE_URL = "http://rdo.bookreader.example/rdo/validationCode";
    public static String GET_CODE_URL = "http://rdo.bookreader.example/rdo/getCode";
    public static String CREATE_NRDO_REQUEST_URL = PAY_BASE_URL + "/Payment/CreateNRDORequest";
    public static String MOBILE_SEGMENT_URL = "https://tcc.taobao.com/cc/json/mobile_tel_segment.htm";
    public static String USER_INVALID_PRESENT_URL = PAY_BASE_URL + "/User/GetUserInvalidPresent";
    public static String OBTAIN_MONTH_ORDER_URL = PAY_BASE_URL + "/Activity/ObtainMonthOrder";
    public static String CURRENT_ACTIVITY_URL = PAY_BASE_URL + "/Activity/GetCurrentValidActivity";
    public static String PRESENT_ACTIVITY_URL = PAY_BASE_URL + "/Order/GetPresentActivity";
    public static String ACTIVITY_LIST_URL = PAY_BASE_URL + "/Activity/GetActivitys";
    public static String USER_PRESENT_CONSUMPTION_URL = PAY_BASE_URL + "/User/GetUserPresentConsumption";
    public static String USER_DEPOSIT_CONSUMPTION_URL = PAY_BASE_URL + "/User/GetUserDepositConsumption";
    public static String USER_PRESENT_HISTORY_URL = PAY_BASE_URL + "/User/GetUserPresentHistory";
    public static String USER_DEPOSIT_HISTORY_URL = PAY_BASE_URL + "/User/GetUserDepositHistory";
    public static String EXCHANGE_MONTH_ORDER_URL = PAY_BASE_URL + "/Payment/ExchangeMonthOrder";
    public static String USER_SIGNIN_PRESENT_URL = PAY_BASE_URL + "/Order/GetUserSigninPresent";
    public static String USER_SIGNIN_STATUS_URL = PAY_BASE_URL + "/Order/GetUserSigninStatus";
    public static String SHARE_ACTIVITY_PRESENT_URL = PAY_BASE_URL + "/Order/GetShareActivityPresent";
    public static String USER_SHARE_PRESENT_URL = PAY_BASE_URL + "/Order/GetUserSharePresent";
    public static String USER_PRESENT_URL = PAY_BASE_URL + "/Order/GetUserPresent";
    public static String PURCHASE_ORDER_BOOKS_URL = PAY_BASE_URL + "/Order/GetPurchaseOrderBooks";
    public static String PACKAGE_USER_ORDER_URL = PAY_BASE_URL + "/Payment/PackageUserOrder";
    public static String USER_DEPOSIT_ORDER_URL = PAY_BASE_URL + "/Order/GetUserDepositOrder";
    public static String PACKAGE_MONTHLY_ORDER_URL = PAY_BASE_URL + "/Payment/PackageMonthlyOrderForPayment";
    public static String CREATE_USER_DEPOSIT_ORDER_URL = PAY_BASE_URL + "/Order/CreateUserDepositOrder";
    public static String WEIXIN_REQUEST_URL = PAY_BASE_URL + "/Payment/CreateWeiXinRequest";
    public static String ALIPAY_REQUEST_URL = PAY_BASE_URL + "/Payment/CreateAlipayRequest";
    public static String USER_ACCOUNT_INFO_URL = PAY_BASE_URL + "/UserAccount/GetUserAccountInfo";
    public static String PRODUCT_PRICES_URL = PAY_BASE_URL + "/Product/GetProductPrices";
    /**
     * Holds the same URL as USER_ACCOUNT_INFO_URL; the two fields are independent, so reassigning
     * one does not update the other.
     */
    public static String USER_ACCOUNT_INFO_ALT_URL = PAY_BASE_URL + "/UserAccount/GetUserAccountInfo";
    public static String DEPOSIT_ORDER_STATUS_URL = PAY_BASE_URL + "/UserDeposit/GetUserDepositOrderStatus";
    public static String CREATE_DEPOSIT_ORDER_URL = PAY_BASE_URL + "/UserDeposit/CreateUserDepositOrder";
    public static String SMS_DEPOSIT_FAIL_REASON_URL = PAY_BASE_URL + "/UserDeposit/GetSMSDepositFailReason";
    public static String DEPOSIT_HISTORY_URL = PAY_BASE_URL + "/UserDeposit/GetUserDepositHistory";
    public static String PRESENT_HISTORY_URL = PAY_BASE_URL + "/UserPresent/GetUserPresentHistory";
    public static String INVALID_PRESENT_HISTORY_URL = PAY_BASE_URL + "/UserPresent/GetUserInvalidPresentHistory";
    public static String ORDER_HISTORY_URL = PAY_BASE_URL + "/UserOrder/GetUserOrderHistory";
    public static String EXCHANGE_PRESENT_URL = PAY_BASE_URL + "/Activity/ExchangePresent";
    public static String CONFIG_URL = PAY_BASE_URL + "/config/GetConfig";
    public static String PRODUCTS_URL = PAY_BASE_URL + "/product/GetProducts";
    public static String PRE_CALC_CHAPTERS_URL = PAY_BASE_URL + "/UserOrder/PreCalculatMutilChapters";
    public static String CREATE_ORDER_URL_PLACEHOLDER = PAY_BASE_URL + "/userorder/CreateUserOrder";
    /**
     * Same URL as CONFIG_URL, built separately from the same host.
     */
    public static String CONFIG_URL_ALT = PAY_BASE_URL + "/config/GetConfig";
    public static String AGREEMENT_INFO_URL = PAY_BASE_URL + "/AgreementSignPay/GetUserAgreementInfo";
    public static String AGREEMENT_UNSIGN_URL = PAY_BASE_URL + "/AgreementSignPay/UserAgreementUnSign";
    public static String EXCHANGE_MONTHLY_ORDER_URL = PAY_BASE_URL + "/UserDeposit/ExchangeMonthlyOrder";
    public static String IS_SIGNED_URL = PAY_BASE_URL + "/usersign/IsSigned";
    public static String SIGN_URL = PAY_BASE_URL + "/usersign/Sign";
    public static String CREATE_NOVEL_ORDER_URL = PAY_BASE_URL + "/UserNovelOrder/CreateUserNovelOrder";
    public static String PRE_CALC_NOVEL_CHAPTERS_URL = PAY_BASE_URL + "/UserNovelOrder/PreCalcNovelChapters";
    /**
     * Uses its own "key.host" property, separate from the API and payment hosts.
     */
    public static String ENCRYPTION_KEY_URL = System.getProperty("key.host", "http://jkjm.picstory.example") + "/App.Interface/api/Encryption/GetKey";
    public static String GET_TOKEN_PATH = "/comic_v2/gettoken";
    /**
     * The four IQIYI_* URLs each call System.getProperty("iqiyi.host") on their own, so all four
     * share one host property, and setting it before class load moves them together.
     */
    public static String IQIYI_ALBUM_LIST_URL = System.getProperty("iqiyi.host", "http://expand.video.iqiyi.com") + "/api/album/list.json";
    public static String IQIYI_SEARCH_LIST_URL = System.getProperty("iqiyi.host", "http://expand.video.iqiyi.com") + "/api/search/list.json";
    public static String IQIYI_VIDEO_INFO_URL = System.getProperty("iqiyi.host", "http://expand.video.iqiyi.com") + "/api/video/info.json";
    public static String IQIYI_TOP_LIST_URL = System.getProperty("iqiyi.host", "http://expand.video.iqiyi.com") + "/api/top/list.json";
    public static String BLOG_INFO_LAST_PATH = "/comic_v2/bloginfolast";
    public static String BOOK_READ_STATISTICS_PATH = "/comic_v2/bookreadstatistics";
    public static String TOPIC_EDIT_PATH = "/comic_v2/topicedit";
    public static String TOPIC_ADMIN_ADD_PATH = "/comic_v2/topicadminadd";
    public static String TOPIC_ROLE_PATH = "/comic_v2/topicrole";
    public static String PART_PRAISE_ADD_PATH = "/comic_v2/partpraiseadd";
    public static String PART_DISCUSS_INFO_PATH = "/comic_v2/partdiscussinfo";
    public static String TOPIC_INFO_PATH = "/comic_v2/topicinfo";
    public static String COMICS_RANK_PATH = "/comic_v2/comicsranknew";
    public static String ERROR_LOG_BATCH_URL = "http://d.logsvc.example:50203//v1.0.0/h/warehouse/log/error/batch/receive";
    /**
     * VIDEO_FILTER_LIST_ALT_PATH holds the same path.
     */
    public static String VIDEO_FILTER_LIST_PATH = "/comic_v2/vediofilterlist";
    public static String VIDEO_HOME_PATH = "/comic_v2/vediohome";
    public static String VIDEO_EPISODE_LIST_PATH = "/comic_v2/vedioepisodelist";
    public static String VIDEO_INFO_PATH = "/comic_v2/vedioinfo";
    public static String BLOG_SQUARE_PATH = "/comic_v2/blogsquare";
    public static String COLLECT_LIST_BIGBOOK_PATH = "/comic_v2/collectlist_bigbook";
    public static String COLLECT_ADD_PATH = "/comic_v2/collectadd";
    public static String COLLECT_LIST_PATH = "/comic_v2/collectlist";
    public static String BLOG_RECOMMEND_LIST_PATH = "/comic_v2/blogrecommendlist";
    public static String NOTICE_INFO_LIST_PATH = "/comic_v2/noticeinfolist";
    public static String NOTICE_LIST_PATH = "/comic_v2/noticelist";
    public static String USER_FOLLOW_ADD_PATH = "/comic_v2/userfollowadd";
    public static String BLOG_PRAISE_ADD_PATH = "/comic_v2/blogpraiseadd";
    public static String BLOG_ADD_PATH = "/comic_v2/blogadd";
    public static String USER_FOLLOW_LIST_PATH = "/comic_v2/userfollowlist";
    public static String TOPIC_LIST_PATH = "/comic_v2/topiclist";
    public static String BLOG_REPLY_ADD_PATH = "/comic_v2/blogreplyadd";
    public static String BLOG_LIST_PATH = "/comic_v2/bloglist";
    public static String BLOG_INFO_PATH = "/comic_v2/bloginfo";
    public static String BLOG_REPLY_LIST_PATH = "/comic_v2/blogreplylist";
    /**
     * Unlike its neighbours this is a full URL with the host already joined, so prepending a host
     * again would double it.
     */
    public static String BLOG_FORWARD_LIST_URL = API_BASE_URL + "/comic_v2/blogforwardlist";
    public static String BLOG_PRAISE_LIST_PATH = "/comic_v2/blogpraiselist";
    public static String BLOG_MANAGE_PATH = "/comic_v2/blogmanage";
    public static String LIGHT_BOOK_LIST_PATH = "/comic/lightbooklist";
    public static String PAGE_DISCUSS_LIST_PATH = "/comic/pagediscusslist";
    public static String PAGE_DISCUSS_ADD_PATH = "/comic_v2/pagediscussadd";
    public static String LIGHT_BOOK_INFO_PATH = "/comic/lightbookinfo";
    /**
     * LIGHT_CHAPTER_LIST_ALT_PATH holds the same path.
     */
    public static String LIGHT_CHAPTER_LIST_PATH = "/comic/lightchapterlist";
    /**
     * The two log URLs read separate properties, "log.host" and "logconfig.host", so they can
     * point at different hosts.
     */
    public static String LOG_PUT_URL = System.getProperty("log.host", "http://log.logsvc.example") + "/api/LogApi/Put";
    public static String LOG_CONFIG_URL = System.getProperty("logconfig.host", "http://cfg.logsvc.example") + "/union/getlogconfig";
    public static String BIG_BOOK_COLLECT_LIST_PATH = "/comic/bigbookcollectlist";
    public static String BIG_BOOK_COLLECT_ADD_PATH = "/comic/bigbookcollectadd";
    public static String GET_CONFIG_PATH = "/comic_v2/getconfig";
    public static String CUSTOMER_CLICK_LOG_PATH = "/comic_v2/customer_clicklog";
    public static String COMMUNITY_SECTION_INFO_PATH = "/comic/communitysectioninfo";
    public static String GET_DISCUSS_INFO_V2_PATH = "/comic/getdiscussinfo_v2";
    public static String GET_DISCUSS_LIST_V2_PATH = "/comic/getdiscusslist_v2";
    /**
     * Starts with "/comic/", whereas SEARCH_BOOK_AUTHOR_V2_ALT_PATH starts with "/comic_v2/", so
     * the two are different endpoints despite their names.
     */
    public static String SEARCH_BOOK_AUTHOR_V2_PATH = "/comic/searchbookauthor_v2";
    public static String COMMUNITY_SECTION_COLLECT_PATH = "/comic/communitysectioncollect";
    public static String COMMUNITY_SECTION_LIST_PATH = "/comic/communitysectionlist";
    public static String ADD_DISCUSS_V2_PATH = "/comic_v2/adddiscuss_v2";
    public static String SALT_VALUE = "YOUR_SALT_VALUE";
    public static String DISCUSS_MANAGE_PATH = "/comic_v2/discussmanage";
    public static String ROLE_FUNCTION_PATH = "/comic/getrolefunction";
    /**
     * ADD_DISCUSS_URL and ADD_PIC_URL both read "upload.host"; SHARE_PIC_URL above uses the same
     * default host but is fixed and ignores the property.
     */
    public static String ADD_DISCUSS_URL = System.getProperty("upload.host", "http://sqjk.picstory.example") + "/App.FileUpload/api/Uploadapi/AddDiscuss";
    public static String ADD_PIC_URL = System.getProperty("upload.host", "http://sqjk.picstory.example") + "/App.FileUpload/api/Uploadapi/AddPic";
    public static String PRAISE_ADD_PATH = "/comic/praiseadd";
    public static String PRAISE_INFO_LIST_PATH = "/comic/praiseinfolist";
    public static String SPECIAL_DESC_PATH = "/comic/specialdesc";
    public static String RECOMMEND_SPECIAL_PATH = "/comic/recommendspecial_sb";
    public static String COMICS_LIST_V2_PATH = "/comic/comicslist_v2_sb";
    public static String TOUDI_LIST_PATH = "/comic/toudilist";
    public static String BOOK_AD_PATH = "/comic/bookad";
    public static String GET_COMMUNITY_LIST_PATH = "/comic/getcommunitylist";
    public static String GET_COMMUNITY_PATH = "/comic/getcommunity";
    public static String BOOKRACK_DISCUSS_PATH = "/comic/bookrackdiscuss";
    public static String GET_PROAD_PATH = "/comic_v2/getproad";
    public static String CUSTOMER_VIEW_PATH = "/comic_v2/customerview";
    public static String VIDEO_FILTER_LIST_ALT_PATH = "/comic_v2/vediofilterlist";
    public static String APPLICATION_LIST_PATH = "/comic/getapplicationlist";
    public static String APPLICATION_INFO_PATH = "/comic/getapplicationinfo";
    public static String ALBUM_LIST_PATH = "/comic/getalbumlist";
    public static String ADD_REPLY_PATH = "/comic_v2/addreply";
    public static String REPLY_LIST_PATH = "/comic/getreplylist";
    public static String DISCUSS_INFO_PATH = "/comic/getdiscussinfo";
    public static String USER_DISCUSS_LIST_PATH = "/comic/getuserdiscusslist";
    public static String DISCUSS_LIST_PATH = "/comic/getdiscusslist";
    public static String ADD_DISCUSS_PATH = "/comic/adddiscuss";
    public static String USER_LOGIN_PATH = "/comic_v2/userlogin";
    public static String USER_INFO_EDIT_PATH = "/comic_v2/userinfoedit";
    public static String USER_LOGIN_V2_PATH = "/comic_v2/userlogin_v2";
    public static String USER_LOGIN_V3_PATH = "/comic_v2/userlogin_v3";
    /**
     * GET_VCODE_ALT_PATH holds the same path.
     */
    public static String GET_VCODE_PATH = "/comic_v2/getvcode";
    public static String USER_PHONE_CHECK_PATH = "/comic_v2/userphonecheck";
    public static String USER_INFO_PATH = "/comic_v2/userinfo";
    public static String USER_LIST_PATH = "/comic_v2/userlist";
    public static String COMICS_DETAIL_V2_PATH = "/comic_v2/comicsdetail_v2";
    public static String BIG_BOOK_SOURCE_V3_PATH = "/comic_v2/bigbooksource_v3";
    public static String PIC_PACKAGE_LIST_PATH = "/comic/getpicpackagelist";
    public static String BIG_BOOK_BY_BOOK_ID_V2_PATH = "/comic/bigbookbybookid_v2";
    public static String EXP_INFO_PATH = "/comic_v2/expinfo";
    public static String EXP_ADD_PATH = "/comic_v2/expadd";
    public static String GLTJ_V2_PATH = "/comic/gltj_v2";
    public static String GLTJ_PATH = "/comic_v2/gltj";
    public static String COMICS_FILTER_LIST_V2_PATH = "/comic_v2/comicsfilterlist_v2";
    public static String COMICS_WEEKLY_UPDATE_LIST_PATH = "/comic_v2/comicsweeklyupdatelist";
    public static String SORT_TYPE_LIST_PATH = "/comic/sorttypelist";
    public static String LIGHT_CHAPTER_LIST_ALT_PATH = "/comic/lightchapterlist";
    public static String NOVEL_FILTER_LIST_PATH = "/comic_v2/novelfilterlist";
    public static String USER_LOGIN_STATISTIC_PATH = "/comic_v2/userloginstatistic";
    public static String PART_LIST_BY_BOOK_V4_PATH = "/comic_v2/partlistbybook_v4";
    public static String PART_LIST_BY_BOOK_V5_PATH = "/comic_v2/partlistbybook_v5";
    public static String COMICS_READ_PATH = "/comic_v2/comicsread";
    public static String HOT_SEARCH_PATH = "/comic/hotsearch";
    public static String SEARCH_INDEX_V2_PATH = "/comic_v2/searchindex_v2";
    public static String SEARCH_BOOK_AUTHOR_PATH = "/comic_v2/searchbookauthor";
    public static String SEARCH_BOOK_AUTHOR_V2_ALT_PATH = "/comic_v2/searchbookauthor_v2";
    public static String ADD_FEEDBACK_PATH = "/comic/addfeedback";
    public static String APP_VERSION_PATH = "/comic_v2/appversion";
    public static String COMICS_UPDATE_INFO_PATH = "/comic/comicsupdateinfo";
    public static String COMICS_UPDATE_INFO_SB_PATH = "/comic/comicsupdateinfo_sb";
    public static String PUSH_MESSAGE_PATH = "/comic/pushmessage";
    public static String RECOMMEND_SUBJECT_PATH = "/comic_v2/recommendsubject";
    public static String TASKS_URL = PAY_BASE_URL + "/Activity/GetTasks";
    public static String CREATE_FREE_READ_LOG_URL = PAY_BASE_URL + "/Book/CreateBookFreeReadLog";
    public static String USER_TASK_HISTORY_URL = PAY_BASE_URL + "/Activity/GetUserTaskHistory";
    public static String UPDATE_TASK_STATUS_URL = PAY_BASE_URL + "/Activity/UpdateUserTaskStatus";
    public static String GET_VCODE_ALT_PATH = "/comic_v2/getvcode";

    /**
     * The only payment URL declared final, so it cannot be reassigned; like the others, its host
     * is fixed at class load.
     */
    public static final String SHARE_INFO_URL = PAY_BASE_URL + "/Activity/GetShareInfo";

    /*
     * Names read through ApiUrls or ApiConstants that the table above lacked. Second names of an
     * endpoint point at its first name; BASE_URL is API_BASE_URL as it stands at class load.
     */
    public static String BASE_URL = API_BASE_URL;
    /**
     * Each alias in this block copies the value its source holds at class load; reassigning the
     * source afterwards does not change the alias.
     */
    public static String TOKEN_PATH = GET_TOKEN_PATH;
    /**
     * Copies SALT_VALUE as it stands at class load.
     */
    public static String UPLOAD_KEY_PREFIX = SALT_VALUE;
    public static String HONGBAO_SWITCH_KEY = HONGBAO_SWITCH_SETTING_KEY;
    /**
     * Built from API_BASE_URL at class load, so it is a full URL, unlike the bare paths around it.
     */
    public static String APP_INFO_URL = API_BASE_URL + "/comic_v2/appinfo";
    public static String APP_INSTALL_PATH = "/comic_v2/appinstall";
    public static String PART_INFO_PATH = "/comic_v2/partinfo";
    public static String RECOMMEND_BOOKS_PATH = "/comic_v2/recommendbooks";
    /**
     * Despite the _URL suffix, these three hold bare paths with no host.
     */
    public static String RECOMMEND_URL = "/comic_v2/bookrecommend";
    public static String BOOKSHOP_URL = "/comic/bookshop";
    public static String BANNER_URL = "/comic/bookshopbanner";
    public static String BANNER_PATH = "/comic/banner";
    public static String BANNER_LIST_PATH = "/comic/bannerlist";
    public static String SPECIAL_LIST_PATH = "/comic/speciallist";
    /**
     * Both of these names copy COMICS_FILTER_LIST_V2_PATH, so all three resolve to the same
     * endpoint.
     */
    public static String COMIC_LIST_PATH = COMICS_FILTER_LIST_V2_PATH;
    public static String THEME_COMICS_URL = COMICS_FILTER_LIST_V2_PATH;
    public static String UPDATE_BOOKS_PATH = COMICS_UPDATE_INFO_PATH;
    /**
     * Same value as CREATE_ORDER_URL_PLACEHOLDER; BATCH_PURCHASE_URL below is a separate
     * multi-chapter endpoint on the same host.
     */
    public static String CHAPTER_PURCHASE_URL = CREATE_ORDER_URL_PLACEHOLDER;
    public static String BATCH_PURCHASE_URL = PAY_BASE_URL + "/UserOrder/CreateUserMutilChaptersOrder";
    /**
     * These three copy the USER_* consumption and invalid-present URLs at class load.
     */
    public static String DEPOSIT_CONSUMPTION_URL = USER_DEPOSIT_CONSUMPTION_URL;
    public static String PRESENT_CONSUMPTION_URL = USER_PRESENT_CONSUMPTION_URL;
    public static String INVALID_PRESENT_URL = USER_INVALID_PRESENT_URL;
    public static String BLOG_REPLY_LIST = BLOG_REPLY_LIST_PATH;
    public static String CLICK_LOG_PATH = CUSTOMER_CLICK_LOG_PATH;
    public static String FEEDBACK_PATH = ADD_FEEDBACK_PATH;
    public static String PRAISE = PRAISE_ADD_PATH;
    public static String REPLY_DISCUSS = ADD_REPLY_PATH;
    public static String OPERATE_DISCUSS = DISCUSS_MANAGE_PATH;
    public static String USER_ROLE_FUNCTIONS = ROLE_FUNCTION_PATH;
    public static String DISCUSS_FEEDBACK = "/comic/discussfeedback";
    public static String REGISTER = "/comic_v2/userregister";
    public static String COLLECT_TAG_PATH = "/comic_v2/collecttag";
    public static String COMICS_DETAIL_PATH = "/comic_v2/comicsdetail";
    public static String USER_SETTING_PATH = "/comic_v2/usersetting";
    public static String VIDEO_SPECIAL_URL = "/comic_v2/vediospecial";
    /**
     * Holds "readTip", a different value from READ_HINT_KEY ("readHint").
     */
    public static String TIP_KEY = "readTip";
    /** Page count of the chapter being read and the first page's image, set by the reader. */
    public static int TOTAL_PAGE_COUNT;
    /**
     * Starts as null, and TOTAL_PAGE_COUNT as 0, until code assigns them.
     */
    public static String FIRST_PAGE_URL;
}
