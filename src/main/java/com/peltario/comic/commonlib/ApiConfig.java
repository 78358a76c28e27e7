/*
 * Central table of server endpoints and request settings shared across the app. Most entries are
 * path fragments starting with a slash, which callers join to a host. Others are complete URLs
 * that are used as they stand. A few integer constants fix page sizes and connection and read
 * timeouts. The final fields cannot change, while the many non-final static fields can be
 * reassigned at runtime by any code, and later readers then see the new value.
 */
package com.peltario.comic.commonlib;

/**
 * Holds only static members, so it serves purely as a namespace for the values below.
 */
public final class ApiConfig {

	/**
	 * Each final String set from a literal, like this one, is a compile-time constant that Java
	 * inlines into the code reading it. Changing one therefore means recompiling the callers as
	 * well.
	 */
	public static final String defaultHost = "http://******/";
	// 主页列表
	public static final String homeListUrl = "http://********/HomeList.php";
	// 主页追加列表
	public static final String addListViewUrl = "http://********/AddListView.php";
	/**
	 * A complete URL, unlike sortTypeListPath further down, which has a similar name but is a bare
	 * path that needs a host prefix.
	 */
	public static final String sortTypeListUrl = "http://******/SortTypeList.php";
	// 热搜
	public static final String hotSearchUrl = "http://*******/HotSearch.php";

	// 服务器网站
	public static String mhjkHost = "http://api.comichub.example";
	/**
	 * Both hosts are mutable and have no trailing slash, so a path starting with a slash joins
	 * them with exactly one separator. Reassigning mhjkHost at runtime does not reach
	 * blogForwardListPath, sealRemovePath or ipInfoPath, which were built from it when the class
	 * was initialized.
	 */
	public static String mhdPayHost = "http://pay.comichub.example";

	/**
	 * These carry their own host, so they are used as they stand rather than joined to mhjkHost or
	 * mhdPayHost.
	 */
	public static final String payUrl = "http://rdo.zhuishushenqi.com/rdo/getPayUrl";
	public static final String sharePicUploadUrl = "http://upload.comichub.example/MHD.FileUpload/api/Uploadapi/GetSharePic";
	/**
	 * Page sizes are item counts per request, and the default of 50 is half the maximum of 100.
	 * The timeouts below are in milliseconds: 10 * 1000 is ten seconds and 15 * 1000 is fifteen
	 * seconds.
	 */
	public static final int pageSizeMax = 100;
	// 默认设置每页显示条数
	public static final int pageSizeDefault = 50;
	/**
	 * 通用短超时
	 */
	public static final int shortTimeoutMillis = 10 * 1000;
	/**
	 * 通用长超时
	 */
	public static final int longTimeoutMillis = 15 * 1000;
	/**
	 * 读超时
	 */
	public static final int readTimeoutMillis = 15 * 1000;

	/**
	 * 获取公告信息
	 */
	public static String promptsPath = "/Product/GetPrompts";

	/**
	 * 二维码登录
	 */
	public static final String qrCodeLoginUrl = "http://api.comicsite.example/api/Qrcode/CodeLogin";

	/**
	 * These two are complete URLs on their own host, as are several later entries that start with
	 * http, such as the upload, log and key URLs. They bypass the configurable hosts above.
	 */
	public static String validationCodeUrl = "http://rdo.zhuishushenqi.com/rdo/validationCode";
	public static String getCodeUrl = "http://rdo.zhuishushenqi.com/rdo/getCode";

	/**
	 * 创建NRDO支付请求
	 */
	public static String createNrdoPath = "/Payment/CreateNRDORequest";
	/**
	 * 手机号归属地查询
	 */
	public static String telSegmentUrl = "https://tcc.taobao.com/cc/json/mobile_tel_segment.htm";

	/**
	 * 获取失效礼券
	 */
	public static String invalidPresentPath = "/User/GetUserInvalidPresent";

	/**
	 * 领取包月
	 */
	public static String obtainMonthOrderPath = "/Activity/ObtainMonthOrder";
	/**
	 * 获取当前有效的活动
	 */
	public static String currentValidActivityPath = "/Activity/GetCurrentValidActivity";

	/**
	 * 获取礼券活动
	 */
	public static String presentActivityPath = "/Order/GetPresentActivity";
	/**
	 * 获取活动列表
	 */
	public static String activitiesPath = "/Activity/GetActivitys";
	/**
	 * 获取礼券使用记录
	 */
	public static String presentConsumptionPath = "/User/GetUserPresentConsumption";
	/**
	 * 获取赏币使用记录
	 */
	public static String depositConsumptionPath = "/User/GetUserDepositConsumption";

	/**
	 * 获取礼券记录
	 */
	public static String presentHistoryPath = "/User/GetUserPresentHistory";

	/**
	 * 获取赏币记录
	 */
	public static String legacyDepositHistoryPath = "/User/GetUserDepositHistory";

	/**
	 * 兑换包月
	 */
	public static String exchangeMonthOrderPath = "/Payment/ExchangeMonthOrder";

	/**
	 * 获取签到礼券
	 */
	public static String signinPresentPath = "/Order/GetUserSigninPresent";

	/**
	 * 获取签到状态
	 */
	public static String signinStatusPath = "/Order/GetUserSigninStatus";

	/**
	 * 获取分享活动礼券
	 */
	public static String sharePresentPath = "/Order/GetShareActivityPresent";

	/**
	 * 获取用户分享礼券
	 */
	public static String userSharePresentPath = "/Order/GetUserSharePresent";

	/**
	 * 获取用户礼券
	 */
	public static String userPresentPath = "/Order/GetUserPresent";
	/**
	 * 获取已购订单书籍
	 */
	public static String purchaseOrderBooksPath = "/Order/GetPurchaseOrderBooks";

	/**
	 * 开通包月
	 */
	public static String packageUserOrderPath = "/Payment/PackageUserOrder";

	/**
	 * 获取赏币订单
	 */
	public static String userDepositOrderPath = "/Order/GetUserDepositOrder";

	/**
	 * 包月订单支付
	 */
	public static String packageMonthlyOrderPath = "/Payment/PackageMonthlyOrderForPayment";

	/**
	 * 创建赏币订单
	 */
	public static String createUserDepositOrderPath = "/Order/CreateUserDepositOrder";

	/**
	 * 创建微信充值
	 */
	public static String createWeixinPath = "/Payment/CreateWeiXinRequest";

	/**
	 * 创建支付宝充值
	 */
	public static String createAlipayPath = "/Payment/CreateAlipayRequest";
	/**
	 * 获取用户账户信息
	 */
	public static String userAccountInfoPath = "/UserAccount/GetUserAccountInfo";
	/**
	 * 获取商品价格
	 */
	public static String productPricesPath = "/Product/GetProductPrices";
	/**
	 * 获取用户账户信息
	 */
	public static String userAccountInfoV2Path = "/UserAccount/GetUserAccountInfo";
	/**
	 * 获取赏币订单的状态
	 */
	public static String depositOrderStatusPath = "/UserDeposit/GetUserDepositOrderStatus";
	/**
	 * 创建赏币订单
	 */
	public static String createDepositOrderPath = "/UserDeposit/CreateUserDepositOrder";
	/**
	 * 获取赏币记录
	 */
	public static String userDepositHistoryPath = "/UserDeposit/GetUserDepositHistory";
	/**
	 * 获取礼券记录
	 */
	public static String presentHistoryV2Path = "/UserPresent/GetUserPresentHistory";
	/**
	 * 获取失效礼券记录
	 */
	public static String invalidPresentHistoryPath = "/UserPresent/GetUserInvalidPresentHistory";
	/**
	 * 获取用户订单记录
	 */
	public static String userOrderHistoryPath = "/UserOrder/GetUserOrderHistory";
	/**
	 * 兑换礼券
	 */
	public static String exchangePresentPath = "/Activity/ExchangePresent";
	/**
	 * 获取app配置信息
	 */
	public static String configPath = "/config/GetConfig";
	/**
	 * 获取商品列表
	 */
	public static String productsPath = "/product/GetProducts";
	/**
	 * 预算多选章节
	 */
	public static String preCalculateChaptersPath = "/UserOrder/PreCalculatMutilChapters";
	/**
	 * 生成用户订单
	 */
	public static String createUserOrderPath = "/userorder/CreateUserOrder";
	/**
	 * 获取app配置信息
	 */
	public static String configAltPath = "/config/GetConfig";
	/**
	 * 获取用户协议信息
	 */
	public static String agreementInfoPath = "/AgreementSignPay/GetUserAgreementInfo";
	/**
	 * 解绑用户协议
	 */
	public static String agreementUnsignPath = "/AgreementSignPay/UserAgreementUnSign";
	/**
	 * 兑换包月订单
	 */
	public static String exchangeMonthlyOrderPath = "/UserDeposit/ExchangeMonthlyOrder";
	/**
	 * 检测是否签到
	 */
	public static String isSignedPath = "/usersign/IsSigned";
	/**
	 * 用户签到
	 */
	public static String signPath = "/usersign/Sign";
	/**
	 * 创建小说订单
	 */
	public static String createNovelOrderPath = "/UserNovelOrder/CreateUserNovelOrder";
	/**
	 * 预算小说章节
	 */
	public static String preCalcNovelChaptersPath = "/UserNovelOrder/PreCalcNovelChapters";
	/**
	 * 获取加密key
	 */
	public static String encryptionKeyUrl = "http://keys.comicsite.example/MHD.Interface/api/Encryption/GetKey";
	/**
	 * From here most entries sit under a /comic_v2/ or /comic/ prefix. The prefix is part of the
	 * value itself, so callers join the whole string to a host without adding a segment.
	 */
	public static String tokenPath = "/comic_v2/gettoken";
	/**
	 * 爱奇艺视频专辑列表
	 */
	public static String iqiyiAlbumListUrl = "http://expand.video.iqiyi.com/api/album/list.json";
	/**
	 * 爱奇艺搜索列表
	 */
	public static String iqiyiSearchListUrl = "http://expand.video.iqiyi.com/api/search/list.json";
	/**
	 * 爱奇艺视频信息
	 */
	public static String iqiyiVideoInfoUrl = "http://expand.video.iqiyi.com/api/video/info.json";
	/**
	 * 爱奇艺排行列表
	 */
	public static String iqiyiTopListUrl = "http://expand.video.iqiyi.com/api/top/list.json";
	/**
	 * 章节点赞
	 */
	public static String partPraiseAddPath = "/comic_v2/partpraiseadd";
	/**
	 * 章节讨论信息
	 */
	public static String partDiscussInfoPath = "/comic_v2/partdiscussinfo";
	/**
	 * 话题信息
	 */
	public static String topicInfoPath = "/comic_v2/topicinfo";

	/**
	 * 漫画排行
	 */
	public static String comicsRankPath = "/comic_v2/comicsrank";

	/**
	 * 上报错误日志接口
	 */
	public static String errorLogBatchUrl = "http://d.comichub.example:50203//v1.0.0/h/warehouse/log/error/batch/receive";
	/**
	 * 视频筛选列表
	 */
	public static String vedioFilterListPath = "/comic_v2/vediofilterlist";
	/**
	 * 视频首页
	 */
	public static String vedioHomePath = "/comic_v2/vediohome";
	/**
	 * 视频分集列表
	 */
	public static String vedioEpisodeListPath = "/comic_v2/vedioepisodelist";
	/**
	 * 视频信息
	 */
	public static String vedioInfoPath = "/comic_v2/vedioinfo";
	/**
	 * 漫评广场列表
	 */
	public static String blogSquarePath = "/comic_v2/blogsquare";
	/**
	 * Despite the similar names, this and bigBookCollectListPath hold different strings, differing
	 * in prefix and wording, so they are not interchangeable.
	 */
	public static String collectListBigBookPath = "/comic_v2/collectlist_bigbook";
	/**
	 * 添加收藏
	 */
	public static String collectAddPath = "/comic_v2/collectadd";
	/**
	 * 收藏列表
	 */
	public static String collectListPath = "/comic_v2/collectlist";
	/**
	 * 漫评推荐列表
	 */
	public static String blogRecommendListPath = "/comic_v2/blogrecommendlist";

	/**
	 * 获取消息详情
	 */
	public static String noticeInfoListPath = "/comic_v2/noticeinfolist";
	/**
	 * 获取消息列表
	 */
	public static String noticeListPath = "/comic_v2/noticelist";
	/**
	 * 添加关注
	 */
	public static String userFollowAddPath = "/comic_v2/userfollowadd";
	/**
	 * 漫评点赞
	 */
	public static String blogPraiseAddPath = "/comic_v2/blogpraiseadd";
	/**
	 * 发布漫评
	 */
	public static String blogAddPath = "/comic_v2/blogadd";
	/**
	 * 用户关注列表
	 */
	public static String userFollowListPath = "/comic_v2/userfollowlist";
	/**
	 * 话题列表
	 */
	public static String topicListPath = "/comic_v2/topiclist";

	/**
	 * 回复漫评
	 */
	public static String blogReplyAddPath = "/comic_v2/blogreplyadd";
	/**
	 * 漫评列表
	 */
	public static String blogListPath = "/comic_v2/bloglist";
	/**
	 * 漫评详情
	 */
	public static String blogInfoPath = "/comic_v2/bloginfo";
	/**
	 * 漫评回复列表
	 */
	public static String blogReplyListPath = "/comic_v2/blogreplylist";
	/**
	 * 漫评转发列表
	 */
	public static String blogForwardListPath = mhjkHost + "/comic_v2/blogforwardlist";
	/**
	 * 漫评点赞列表
	 */
	public static String blogPraiseListPath = "/comic_v2/blogpraiselist";
	/**
	 * 漫评管理
	 */
	public static String blogManagePath = "/comic_v2/blogmanage";

	/**
	 * 轻书列表
	 */
	public static String lightBookListPath = "/comic/lightbooklist";
	/**
	 * 书页讨论列表
	 */
	public static String pageDiscussListPath = "/comic/pagediscusslist";
	/**
	 * 添加书页讨论
	 */
	public static String pageDiscussAddPath = "/comic_v2/pagediscussadd";
	/**
	 * 获得轻书信息
	 */
	public static String lightBookInfoPath = "/comic/lightbookinfo";
	/**
	 * 轻书章节列表
	 */
	public static String lightChapterListPath = "/comic/lightchapterlist";
	/**
	 * 上传日志接口
	 */
	public static String logPutUrl = "http://log.comichub.example/api/LogApi/Put";
	/**
	 * 获取日志配置接口
	 */
	public static String logConfigUrl = "http://logconfig.comichub.example/zenririo/getlogconfig";
	/**
	 * 大书收藏列表
	 */
	public static String bigBookCollectListPath = "/comic/bigbookcollectlist";
	/**
	 * 添加大书收藏
	 */
	public static String bigBookCollectAddPath = "/comic/bigbookcollectadd";
	/**
	 * configPath and configAltPath hold the identical string, while this one differs from them in
	 * prefix and letter case.
	 */
	public static String getConfigV2Path = "/comic_v2/getconfig";
	/**
	 * 点击上报
	 */
	public static String customerClickLogPath = "/comic_v2/customer_clicklog";
	/**
	 * 社区版块信息
	 */
	public static String communitySectionInfoPath = "/comic/communitysectioninfo";
	/**
	 * 获取讨论详情
	 */
	public static String discussInfoV2Path = "/comic/getdiscussinfo_v2";
	/**
	 * 获取讨论列表
	 */
	public static String discussListV2Path = "/comic/getdiscusslist_v2";
	/**
	 * 搜索书籍和作者
	 */
	public static String searchBookAuthorV2Path = "/comic/searchbookauthor_v2";
	/**
	 * 社区版块收藏
	 */
	public static String communitySectionCollectPath = "/comic/communitysectioncollect";
	/**
	 * 社区版块列表
	 */
	public static String communitySectionListPath = "/comic/communitysectionlist";
	/**
	 * 添加评论
	 */
	public static String addDiscussV2Path = "/comic_v2/adddiscuss_v2";

	public static String sessionKeyValue = "YOUR_KEY";

	/**
	 * 讨论管理
	 */
	public static String discussManagePath = "/comic_v2/discussmanage";

	/**
	 * 获取角色权限
	 */
	public static String roleFunctionPath = "/comic/getrolefunction";

	/**
	 * 获取角色权限
	 */
	public static String roleFunctionV2Path = "/comic/getrolefunction";

	/**
	 * 上传评论
	 */
	public static String addDiscussUploadUrl = "http://upload.comichub.example/MHD.FileUpload/api/Uploadapi/AddDiscuss";
	/**
	 * 上传图片
	 */
	public static String addPicUploadUrl = "http://upload.comichub.example/MHD.FileUpload/api/Uploadapi/AddPic";

	/**
	 * The praise paths here sit under /comic/, whereas the chapter and blog praise paths above use
	 * /comic_v2/.
	 */
	public static String praiseAddPath = "/comic/praiseadd";
	public static String praiseInfoListPath = "/comic/praiseinfolist";
	/**
	 * 专题详情
	 */
	public static String specialDescPath = "/comic/specialdesc";
	/**
	 * 专题推荐
	 */
	public static String recommendSpecialPath = "/comic/recommendspecial_sb";
	/**
	 * 漫画列表
	 */
	public static String comicsListV2Path = "/comic/comicslist_v2_sb";
	public static String toudiListPath = "/comic/toudilist";
	/**
	 * 书籍广告
	 */
	public static String bookAdPath = "/comic/bookad";
	/**
	 * 获取社群列表
	 */
	public static String communityListPath = "/comic/getcommunitylist";
	public static String communityPath = "/comic/getcommunity";
	/**
	 * 书架讨论入口
	 */
	public static String bookRackDiscussPath = "/comic/bookrackdiscuss";
	public static String getProadPath = "/comic_v2/getproad";
	public static String customerViewPath = "/comic_v2/customerview";
	/**
	 * Holds the same string as vedioFilterListPath. Both are separate mutable fields, so
	 * reassigning one leaves the other unchanged.
	 */
	public static String vedioFilterListV2Path = "/comic_v2/vediofilterlist";
	public static String applicationListPath = "/comic/getapplicationlist";
	public static String applicationInfoPath = "/comic/getapplicationinfo";
	public static String albumListPath = "/comic/getalbumlist";
	public static String addReplyPath = "/comic_v2/addreply";
	/**
	 * 获取回复列表
	 */
	public static String replyListPath = "/comic/getreplylist";
	/**
	 * 获取讨论详情
	 */
	public static String discussInfoPath = "/comic/getdiscussinfo";
	public static String userDiscussListPath = "/comic/getuserdiscusslist";
	public static String discussListPath = "/comic/getdiscusslist";
	public static String addDiscussPath = "/comic/adddiscuss";
	/**
	 * The login and user-info paths here sit under /comic_v2/, while most discussion and community
	 * paths just above use /comic/.
	 */
	public static String userLoginPath = "/comic_v2/userlogin";
	public static String userInfoEditPath = "/comic_v2/userinfoedit";
	public static String userLoginV2Path = "/comic_v2/userlogin_v2";
	/**
	 * 用户信息
	 */
	public static String userInfoPath = "/comic_v2/userinfo";
	public static String userListPath = "/comic_v2/userlist";
	public static String comicsDetailV2Path = "/comic_v2/comicsdetail_v2";
	public static String bigBookSourceV3Path = "/comic_v2/bigbooksource_v3";
	public static String picPackageListPath = "/comic/getpicpackagelist";
	public static String bigBookByBookIdV2Path = "/comic/bigbookbybookid_v2";
	public static String expInfoPath = "/comic_v2/expinfo";
	public static String expAddPath = "/comic_v2/expadd";
	/**
	 * The V2 in these names does not follow the values: gltjV2Path is the gltj_v2 path under
	 * /comic/, while gltjPath lives under /comic_v2/.
	 */
	public static String gltjV2Path = "/comic/gltj_v2";
	public static String gltjPath = "/comic_v2/gltj";
	public static String comicsFilterListV2Path = "/comic_v2/comicsfilterlist_v2";
	public static String comicsWeeklyUpdateListPath = "/comic_v2/comicsweeklyupdatelist";
	public static String sortTypeListPath = "/comic/sorttypelist";
	/**
	 * Same string as lightChapterListPath, but held in an independent field.
	 */
	public static String lightChapterListAltPath = "/comic/lightchapterlist";
	public static String novelFilterListPath = "/comic_v2/novelfilterlist";
	public static String partListByBookV4Path = "/comic_v2/partlistbybook_v4";
	public static String comicsReadPath = "/comic_v2/comicsread";
	public static String hotSearchPath = "/comic/hotsearch";
	public static String searchIndexV2Path = "/comic_v2/searchindex_v2";
	public static String searchBookAuthorPath = "/comic_v2/searchbookauthor";
	/**
	 * Despite its name, this is not a copy of searchBookAuthorV2Path: that one is under /comic/,
	 * this one under /comic_v2/.
	 */
	public static String searchBookAuthorV2AltPath = "/comic_v2/searchbookauthor_v2";
	public static String addFeedbackPath = "/comic/addfeedback";
	public static String appVersionPath = "/comic_v2/appversion";
	/**
	 * 获取更新信息
	 */
	public static String comicsUpdateInfoPath = "/comic/comicsupdateinfo";
	/**
	 * Differs from comicsUpdateInfoPath only by the _sb suffix.
	 */
	public static String comicsUpdateInfoSbPath = "/comic/comicsupdateinfo_sb";
	public static String pushMessagePath = "/comic/pushmessage";
	public static String recommendSubjectPath = "/comic_v2/recommendsubject";
	/**
	 * 任务列表
	 */
	public static String tasksPath = "/Activity/GetTasks";
	/**
	 * 获取用户任务完成记录
	 */
	public static String userTaskHistoryPath = "/Activity/GetUserTaskHistory";
	/**
	 * 更新用户任务状态
	 */
	public static String updateUserTaskStatusPath = "/Activity/UpdateUserTaskStatus";
	/**
	 * 获取验证码
	 */
	public static String vcodePath = "/comic_v2/getvcode";
	/**
	 * Final, yet not a compile-time constant. It is concatenated once from the mutable mhjkHost
	 * when the class initializes, as blogForwardListPath is, so it keeps whatever host was set at
	 * that moment. mhjkHost is declared earlier, so it is already assigned then.
	 */
	public static final String sealRemovePath = mhjkHost + "/comic_v2/sealremove";
	/**
	 * IP信息
	 */
	public static final String ipInfoPath = mhjkHost + "/comic_v2/ipinfo";
}
