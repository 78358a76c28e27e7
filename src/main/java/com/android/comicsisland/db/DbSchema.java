/*
 * Holds the table and column names for chapter, URL and collection storage, and builds the CREATE
 * TABLE statements for them. The chapter and URL names are public so other code can address those
 * columns. The collection names are private and reach the database only through collectTableSql.
 * Each builder returns one SQL string using IF NOT EXISTS, so running it against an existing table
 * leaves that table's columns unchanged; a column added here will not appear in a table that was
 * already created.
 */
package com.android.comicsisland.db;

public class DbSchema {
	public static final String	CHAPTER_TABLE                 = "TABLE_STORY_CHAPTER";                                                //章节信息表
	/**
	 * Serves as the primary key of the chapter table in chapterTableSql, so each vid can occur in
	 * only one row.
	 */
	public static final String	CHAPTER_VID                   = "vid";                                                                //分集的唯一ID
	public static final String	CHAPTER_BID                   = "bid";                                                                //该集所属作品ID
	public static final String	CHAPTER_VN                    = "vn";
	public static final String	CHAPTER_OID                   = "oid";                                                                //分集信息
	public static final String	CHAPTER_WS                    = "ws";                                                                 //章节的字数
	public static final String	CHAPTER_BS                    = "bs";                                                                 //章节的命名对照
	public static final String	CHAPTER_ISC                   = "isc";                                                                //该章节是否收费
	public static final String	CHAPTER_EXT                   = "ext";                                                                //上传的拓展名
	public static final String	CHAPTER_STATUS                = "status";                                                             //分集信息的状态(1为正常，0为删除）
	public static final String	CHAPTER_UPDATE_USER           = "update_user";                                                        //最近更新该话的用户
	public static final String	CHAPTER_CREATION_USER         = "creation_user";                                                      //最初创建该话的用户
	public static final String	CHAPTER_BVT                   = "bvt";                                                                //下载时候的版本号
	public static final String	CHAPTER_FN                    = "fn";                                                                 //该分集的文件名
	public static final String	CHAPTER_DA                    = "da";                                                                 //该记录插入到数据库的时候的时间戳
	public static final String	CHAPTER_IVIPPAY               = "ivippay";                                                            //用户是否是vip用户可免费看VIP用户免费章节
	public static final String	CHAPTER_IAMTPAY               = "iamtpay";                                                            //用户是否可免费看普通用户免费章节
	public static final String	URL_TABLE                     = "STORY_URLS";                                                         //小说、成人等URL表
	public static final String	URL_BOOK_ID                   = "BOOKID";                                                             //作品ID
	public static final String	URL_FULL_PATH                 = "FULLPATH";                                                           //保存完整路径
	public static final String	URL_LAST_READ_DATE            = "LASTREADDATE";                                                       //最后阅读日期
	public static final String	URL_CHAPTER_CREATE_DATE       = "CHAPTERCREATEDATE";                                                  //分集创建时间戳
	public static final String	URL_LAST_READ_POS             = "LASTREADPOS";                                                        //最后阅读位置
	public static final String	URL_LAST_READ_CONTENT         = "LASTREADCONTENT";                                                    //最后阅读内容
	public static final String	URL_CHAPTERS                  = "CHAPTERS";                                                           //分集列表对象，这里是byte[]
	public static final String	URL_READ_PERCENT              = "READPERCENT";                                                        //阅读进度
	/**
	 * Lists every URL column except URL_CHAPTERS, so a query projected with this array returns the
	 * text and numeric fields without loading the chapter blob.
	 */
	public static final String[]	URL_COLUMNS                   = new String[]{URL_BOOK_ID, URL_FULL_PATH, URL_LAST_READ_DATE,          //作品信息
			URL_CHAPTER_CREATE_DATE, URL_LAST_READ_POS, URL_LAST_READ_CONTENT, URL_READ_PERCENT};

	/**
	 * 收藏信息
	 */
	private static final String COLLECT_TABLE                 = "STORY_COLLECT";                                                      //漫画收藏信息
	/**
	 * Declared PRIMARY KEY NOT NULL, so a plain insert of a second row with the same book id fails
	 * on the unique constraint.
	 */
	private static final String COLLECT_BOOK_ID               = "BID";                                                                //漫画ID PRIMARY KEY NOT NULL
	private static final String COLLECT_BOOK_NAME             = "BN";                                                                 //漫画名字
	private static final String COLLECT_AUTHOR                = "AU";                                                                 //漫画作者
	private static final String COLLECT_ES                    = "ES";                                                                 //卖点
	private static final String COLLECT_WS                    = "WS";                                                                 //总字数
	private static final String COLLECT_BS                    = "BS";                                                                 //命名对照
	private static final String COLLECT_FM                    = "FM";                                                                 //封面
	private static final String COLLECT_CHAPTER_ID            = "CHID";                                                               //章节ID
	private static final String COLLECT_CHAPTER_NAME          = "CHN";                                                                //章节名
	private static final String COLLECT_BOOK_TYPE             = "BT";                                                                 //作品类型
	private static final String COLLECT_ISC                   = "ISC";                                                                //是否收费
	private static final String COLLECT_ISOR                  = "ISOR";                                                               //是否完结
	private static final String COLLECT_VLUT                  = "VLUT";                                                               //最新一集名称
	private static final String COLLECT_SM                    = "SM";                                                                 //状态
	private static final String COLLECT_BTON                  = "BTON";                                                               //该漫画所属分类
	private static final String COLLECT_LVCT                  = "LVCT";                                                               //最后一集创建时间orderinfo
	private static final String COLLECT_IVIPPAY               = "IVIPPAY";                                                            //用户是否是vip用户可免费看VIP用户免费章节
	private static final String COLLECT_IAMTPAY               = "IAMTPAY";                                                            //用户是否可免费看普通用户免费章节
	private static final String COLLECT_UAT                   = "UAT";                                                                //最近更新的时间（最新一集的创建时间）orderinfo
	private static final String COLLECT_UT                    = "UT";                                                                 //最近阅读该作品的用户ID
	private static final String COLLECT_DPOT                  = "DPOT";                                                               //改作品多久没有一话更新（最后一话更新时间）
	private static final String COLLECT_IBVO                  = "IBVO";                                                               //是否需要升级APP
	private static final String COLLECT_DPUT                  = "DPUT";                                                               //订阅该作品的用户的ID
	private static final String COLLECT_MAX_ORDER_FILENAME    = "MAX_ORDER_FILENAME";                                                 //最大分集编号
	private static final String COLLECT_READ_VID              = "READ_VID";
	private static final String COLLECT_READ_VN               = "READ_VN";
	private static final String COLLECT_READ_OID              = "READ_OID";                                                           //orderid;唯一标识
	private static final String COLLECT_READ_TIME             = "READTIME";                                                           //阅读时间
	private static final String COLLECT_BSID                  = "BSID";                                                               //命名对照表

	/**
	 * Column order follows the private constants above, except that READTIME comes before BSID and
	 * READ_OID is last; SELECT * returns the columns in this order.
	 */
	public static String collectTableSql(){
		StringBuilder sql = new StringBuilder();
		// Every column except BID and READTIME has no declared type, so SQLite gives it no
		// affinity and stores each value as it was bound: a String bound to ISC stays text, and an
		// int stays an integer. When an insert omits READTIME, SQLite fills in the local date and
		// time as text in the form YYYY-MM-DD HH:MM:SS, which also sorts chronologically as plain
		// text.
		sql.append("CREATE TABLE IF NOT EXISTS ").append(COLLECT_TABLE).append("(")
				.append(COLLECT_BOOK_ID + " PRIMARY KEY NOT NULL, ")
				.append(COLLECT_BOOK_NAME + " , ")
				.append(COLLECT_AUTHOR + " , ")
				.append(COLLECT_ES + " , ")
				.append(COLLECT_WS + " , ")
				.append(COLLECT_BS + " , ")
				.append(COLLECT_FM + " , ")
				.append(COLLECT_CHAPTER_ID + " , ")
				.append(COLLECT_CHAPTER_NAME + " , ")
				.append(COLLECT_BOOK_TYPE + " , ")
				.append(COLLECT_ISC + " , ")
				.append(COLLECT_ISOR + " , ")
				.append(COLLECT_VLUT + " , ")
				.append(COLLECT_SM + " , ")
				.append(COLLECT_BTON + " , ")
				.append(COLLECT_LVCT + " , ")
				.append(COLLECT_IVIPPAY + " , ")
				.append(COLLECT_IAMTPAY + " , ")
				.append(COLLECT_UAT + " , ")
				.append(COLLECT_UT + " , ")
				.append(COLLECT_DPOT + " , ")
				.append(COLLECT_IBVO + " , ")
				.append(COLLECT_DPUT + " , ")
				.append(COLLECT_MAX_ORDER_FILENAME + " , ")
				.append(COLLECT_READ_VID + " , ")
				.append(COLLECT_READ_VN + " , ")
				.append(COLLECT_READ_TIME + "  TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')), ")
				.append(COLLECT_BSID + " , ")
				.append(COLLECT_READ_OID + " );");
		return sql.toString();
	}

	public static String chapterTableSql(){
		StringBuilder sql = new StringBuilder();
		// vid is the primary key and oid is the only typed column. INTEGER affinity makes SQLite
		// store numeric text such as '12' as the integer 12, so ORDER BY oid sorts numerically (9
		// before 10) rather than as text (10 before 9). All other chapter columns are untyped and
		// keep whatever type they were bound with.
		sql.append("CREATE TABLE IF NOT EXISTS ").append(CHAPTER_TABLE).append("(")
				.append(CHAPTER_VID + " PRIMARY KEY NOT NULL, ")
				.append(CHAPTER_BID + "  ,")
				.append(CHAPTER_VN + " , ")
				.append(CHAPTER_OID + " INTEGER, ")
				.append(CHAPTER_WS + " , ")
				.append(CHAPTER_BS + " , ")
				.append(CHAPTER_ISC + " , ")
				.append(CHAPTER_EXT + " , ")
				.append(CHAPTER_STATUS + " , ")
				.append(CHAPTER_UPDATE_USER + " , ")
				.append(CHAPTER_CREATION_USER + " , ")
				.append(CHAPTER_BVT + " , ")
				.append(CHAPTER_FN + " , ")
				.append(CHAPTER_DA + " , ")
				.append(CHAPTER_IVIPPAY + " , ")
				.append(CHAPTER_IAMTPAY + " );");
		// A new string is built on each call, and IF NOT EXISTS makes running it again on an
		// existing database a no-op.
		return sql.toString();
	}
	
	public static String urlTableSql(){
		StringBuilder sql = new StringBuilder();
		// There is no primary key, so several rows may share one BOOKID. LONG contains none of
		// SQLite's affinity keywords, so it gets NUMERIC affinity; FLOAT maps to REAL, and BLOB
		// keeps the bytes as given. None of these columns is marked NOT NULL, so each, not only
		// CHAPTERS and READPERCENT, accepts NULL.
		sql.append("CREATE TABLE IF NOT EXISTS ").append(URL_TABLE).append("(")
				.append(URL_BOOK_ID+" LONG, ")
				.append(URL_FULL_PATH+" TEXT, ")
				.append(URL_LAST_READ_DATE+" TEXT, ")
				.append(URL_CHAPTER_CREATE_DATE+" TEXT, ")
				.append(URL_LAST_READ_POS+" LONG, ")
				.append(URL_LAST_READ_CONTENT+" TEXT, ")
				.append(URL_CHAPTERS+" BLOB NULL, ")
				.append(URL_READ_PERCENT+" FLOAT NULL);");
		// Like the other builders, this can be run on every open without altering an existing
		// STORY_URLS table.
		return sql.toString();
	}
}
