/*
 * Creates and migrates the app's local SQLite file through Android's SQLiteOpenHelper. A fresh
 * install runs onCreate, which executes the CREATE statements held in the constants at the bottom,
 * so those constants describe the newest schema, with every column that later ALTERs add. An
 * existing file with a lower stored version goes through onUpgrade instead. There, each
 * `oldVersion` block adds one step's tables or columns, and every block whose condition holds runs
 * in source order. onOpen then enables foreign-key enforcement on writable connections. To change
 * the schema, raise DATABASE_VERSION, add a new threshold block and edit the matching constant, so
 * that new and upgraded installs end up alike.
 */
package com.android.comicsisland.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.comicsisland.utils.LogUtils2;

/**
 * The constructor does no disk work; SQLiteOpenHelper opens the file and runs onCreate, onUpgrade
 * and onOpen lazily, on the first getWritableDatabase or getReadableDatabase call.
 */
public class ComicsDatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "Comics.db";
	/**
	 * Must be raised whenever a new upgrade block is added. The highest block here is `< 51`, so a
	 * file stored at 49 runs only the `< 50` and `< 51` blocks, and a file already at 51 runs
	 * none.
	 */
	private static final int DATABASE_VERSION = 51;
	SQLiteDatabase database;

	public ComicsDatabaseHelper(Context context) {
		// The null CursorFactory makes queries return the platform's default cursor type.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	// called by OpenHelper after onCreate()
    @Override public void onOpen(SQLiteDatabase db) { 
        super.onOpen(db);        
        // SQLite keeps foreign-key enforcement per connection and off by default, so it is
        // switched on at every open. Without it, the REFERENCES VIDEO_INFO(VID) clauses on
        // VIDEO_HISTORY and VIDEO_COLLECTION would not be checked.
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }
    
	/**
	 * Runs only when the file has no stored version; onUpgrade is not called afterwards, so each
	 * statement here must already carry the columns the ALTERs add, as MY_HISTORY does with
	 * VIEWTYPE, SUPERSCRIPT and CHAREGTTYPE.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// VIDEO_HISTORY is created before the VIDEO_INFO table it references; SQLite resolves a
		// REFERENCES target only when rows change, so this order does not fail.
		db.execSQL(CREATE_VIDEO_HISTORY_TABLE);
		db.execSQL(CREATE_VIDEO_COLLECTION_TABLE);
		db.execSQL(CREATE_VIDEO_INFO_TABLE);
		db.execSQL(CREATE_SEARCH_COLLECTION_TABLE);
		db.execSQL(CREATE_LOCALREAD_TABLE);
		db.execSQL(CREATE_SYNC_INFO_TABLE);
		db.execSQL(CREATE_ADVERT_INFO_TABLE);
		db.execSQL(CREATE_DISCUSS_STAR_TABLE);
		db.execSQL(CREATE_USER_TABLE);
		db.execSQL(CREATE_COMIC_INFO_TABLE);
		db.execSQL(CREATE_HOME_ADD_TABLE);
		db.execSQL(CREATE_SORT_CHOICE_TABLE);
		db.execSQL(CREATE_DOWNLOAD_INFO_TABLE);
		db.execSQL(CREATE_SEARCH_HISTORY_TABLE);
		db.execSQL(CREATE_MY_HISTORY_TABLE);
		db.execSQL(CREATE_MY_COLLECTION_TABLE);
		db.execSQL(CREATE_BOOK_MARK_TABLE);
		db.execSQL(CREATE_PAGE_INFO_TABLE);
		db.execSQL(CREATE_BOOK_INFO_TABLE);
		db.execSQL(CREATE_STAMP_PACKAGE_LOCAL_TABLE);
		db.execSQL(CREATE_DISCUSS_DRAFT_TABLE);
		db.execSQL(CREATE_NOVEL_COLLECTION_TABLE);
		db.execSQL(CREATE_NOVEL_HISTORY_TABLE);
		db.execSQL(CREATE_NOVEL_INFO_TABLE);
		db.execSQL(CREATE_BLOG_DRAFT_TABLE);
		db.execSQL(CREATE_CLICKS_INFO_TABLE);
		db.execSQL(CREATE_AUTO_BUY_NEXT_TABLE);
		db.execSQL(CREATE_AUTO_BUY_NEXT_V2_TABLE);
		// The three DbSchema statements are interleaved with STORY_AUTO_BUY_NEXT in the same order
		// as the `< 50` upgrade block, so both paths build the same tables.
		db.execSQL(EXTRA_TABLES_1);
		db.execSQL(CREATE_STORY_AUTO_BUY_NEXT_TABLE);
		db.execSQL(EXTRA_TABLES_2);
		db.execSQL(EXTRA_TABLES_3);
	}

	/**
	 * SQLiteOpenHelper runs this inside a transaction when the stored version is below 51. An
	 * exception that escapes rolls back every step and leaves the old version, so the upgrade is
	 * retried on the next open. Trace for oldVersion 43: blocks `< 45`, `< 44`, `< 46`, `< 47`,
	 * both `< 48` blocks, `< 49`, `< 50` and `< 51` run, and all blocks at 43 or below are
	 * skipped.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Installs at version 17 or below get COMIC_INFO here, before the < 20 step alters it.
		if(oldVersion <= 17){
			db.execSQL(CREATE_COMIC_INFO_TABLE);
		}
		if(oldVersion <19){
			db.execSQL("ALTER TABLE BOOK_INFO ADD PARTNUM INTEGER");
		}
		if(oldVersion <20){
			db.execSQL("ALTER TABLE MY_HISTORY ADD BIGMID INTEGER");
			db.execSQL("ALTER TABLE MY_HISTORY ADD BIGMNAME VARCHAR(50)");
			db.execSQL("ALTER TABLE BOOK_MARK ADD BIGMID INTEGER");
			db.execSQL("ALTER TABLE BOOK_MARK ADD BIGMNAME VARCHAR(50)");
			db.execSQL("ALTER TABLE MY_COLLECTION ADD BIGMID INTEGER");
			db.execSQL("ALTER TABLE MY_COLLECTION ADD BIGMNAME VARCHAR(50)");
			db.execSQL("ALTER TABLE MY_COLLECTION ADD LASTSELECT INTEGER");
			db.execSQL("ALTER TABLE BOOK_INFO ADD BIGMID INTEGER");
			db.execSQL("ALTER TABLE BOOK_INFO ADD BIGMNAME VARCHAR(50)");
			db.execSQL("ALTER TABLE BOOK_INFO ADD UPDATACNAME VARCHAR(50)");
			db.execSQL("ALTER TABLE PAGE_INFO ADD BIGMID INTEGER");
			db.execSQL("ALTER TABLE PAGE_INFO ADD BIGMNAME VARCHAR(50)");
			try{
				db.execSQL("ALTER TABLE COMIC_INFO ADD BIGMID INTEGER");
				db.execSQL("ALTER TABLE COMIC_INFO ADD BIGMNAME VARCHAR(50)");
			}catch(SQLiteException e){
				e.printStackTrace();
			}
			db.execSQL("ALTER TABLE MY_COLLECTION ADD FIRST INTEGER");
		}
		if(oldVersion < 21){
			// These constants declare the current USER shape, including ADDRESS, UNIONID,
			// ZHUISHUID and the other columns added later. For oldVersion 20 or below, the later
			// ALTERs on USER therefore hit duplicate columns, which is why those blocks catch
			// SQLiteException.
			db.execSQL(CREATE_USER_TABLE);
			db.execSQL(CREATE_DISCUSS_STAR_TABLE);
		}
		if(oldVersion <22){
			db.execSQL(CREATE_ADVERT_INFO_TABLE);
		}
		if(oldVersion <23){
			db.execSQL("ALTER TABLE BOOK_INFO ADD PARTVERSION INTEGER");
			db.execSQL("ALTER TABLE BOOK_INFO ADD SOURCEPARTURL VARCHAR(1000)");
			db.execSQL("ALTER TABLE PAGE_INFO ADD REFERER VARCHAR(1000)");
			db.execSQL("ALTER TABLE BOOK_INFO ADD TOTALPAGE INTEGER");
			db.execSQL("ALTER TABLE BOOK_INFO ADD CURRPAGE INTEGER");
		}
		if(oldVersion <24){
			db.execSQL("ALTER TABLE MY_HISTORY ADD PARTVERSION INTEGER");
			db.execSQL("ALTER TABLE MY_HISTORY ADD SOURCEPARTURL VARCHAR(1000)");
		}
		if(oldVersion <25){
			// SQLite accepts a column with no declared type; READCOUNT and READPART get BLOB (no)
			// affinity and store values as given.
			db.execSQL("ALTER TABLE MY_COLLECTION ADD READCOUNT");
			db.execSQL("ALTER TABLE MY_COLLECTION ADD READPART");
		}
		if(oldVersion <26){
			try{
				db.execSQL("ALTER TABLE ADVERT_INFO ADD NAME");
				db.execSQL("ALTER TABLE ADVERT_INFO ADD DESCRIPTION");
			}catch(SQLiteException e){
				e.printStackTrace();
			}
			db.execSQL("ALTER TABLE MY_HISTORY ADD UPDATAPARTNAME VARCHAR(50)");
			db.execSQL("ALTER TABLE MY_COLLECTION ADD UPDATAPARTNAME VARCHAR(50)");
		}
		if(oldVersion <27){
			db.execSQL("ALTER TABLE BOOK_INFO ADD LASTUPTIME VARCHAR(10)");
		}
		if(oldVersion <28){
			db.execSQL("ALTER TABLE BOOK_INFO ADD SIZETYPE INTEGER");
			db.execSQL("ALTER TABLE MY_COLLECTION ADD SIZETYPE INTEGER");
			db.execSQL("ALTER TABLE MY_HISTORY ADD SIZETYPE INTEGER");
		}
		if(oldVersion <29){
			db.execSQL("ALTER TABLE MY_COLLECTION ADD COMMUNITYSECTIONID INTEGER");
		}
		if(oldVersion <30){
			// Both constants use IF NOT EXISTS, so this step is a no-op for a table that is
			// already present instead of an error.
			db.execSQL(CREATE_SYNC_INFO_TABLE);
			db.execSQL(CREATE_STAMP_PACKAGE_LOCAL_TABLE);
		}
		if(oldVersion <31){
			db.execSQL(CREATE_DISCUSS_DRAFT_TABLE );
		}
		if(oldVersion <32){
			// The three novel tables are created from the current constants, so no later ALTER
			// targets them.
			db.execSQL(CREATE_NOVEL_INFO_TABLE );
			db.execSQL(CREATE_NOVEL_HISTORY_TABLE);
			db.execSQL(CREATE_NOVEL_COLLECTION_TABLE);
		}
		 if(oldVersion < 33){
			 db.execSQL("ALTER TABLE BOOK_INFO ADD BUYTYPE VARCHAR(10)");
			 db.execSQL("ALTER TABLE BOOK_INFO ADD MONTHTYPE VARCHAR(10)");
		 }
		 if(oldVersion < 35){
			 try{
				 db.execSQL("ALTER TABLE BOOK_INFO ADD PRICE VARCHAR(10)");
			 }catch(SQLiteException e){
				 e.printStackTrace();
			 }
		 }
		 if(oldVersion < 35){
			 db.execSQL(CREATE_BLOG_DRAFT_TABLE);
		 }
		if(oldVersion < 36){
			try{
				// A failure here is logged and skipped so the remaining version steps still run.
				db.execSQL("ALTER TABLE MY_HISTORY ADD VIEWTYPE VARCHAR(10)");
			}catch(SQLiteException e){
				e.printStackTrace();
			}
		}
		if(oldVersion < 37){
			try{
				db.execSQL("ALTER TABLE USER ADD ADDRESS VARCHAR(50)");
				db.execSQL("ALTER TABLE USER ADD BIRTHDAY DATE");
				db.execSQL("ALTER TABLE USER ADD SIGNATURES VARCHAR(100)");
				db.execSQL("ALTER TABLE USER ADD USERLEVEL VARCHAR(10)");
			}catch(SQLiteException e){
				e.printStackTrace();
			}
		}
		if(oldVersion < 38){
			try{
				// CLICKS_INFO is declared IF NOT EXISTS, so it only fails on other SQLite errors,
				// which are logged and skipped.
				db.execSQL(CREATE_CLICKS_INFO_TABLE);
			}catch(SQLiteException e){
				e.printStackTrace();
			}
		}
		if(oldVersion < 39){
			// Not wrapped in a try because LOCALREAD is declared IF NOT EXISTS.
			db.execSQL(CREATE_LOCALREAD_TABLE);
		}
		if(oldVersion < 40){
			try {
				db.execSQL("ALTER TABLE MY_HISTORY ADD SUPERSCRIPT VARCHAR(10)");
				db.execSQL("ALTER TABLE MY_COLLECTION ADD SUPERSCRIPT VARCHAR(10)");
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		if(oldVersion < 41){
			try {
				db.execSQL("ALTER TABLE USER ADD ISLOGINTYPE VARCHAR(5)");
				db.execSQL("ALTER TABLE USER ADD POSTBOX VARCHAR(50)");
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		if(oldVersion < 42){
			try {
				// USERNO is added with no declared type, matching the typeless USERNO in
				// CREATE_USER_TABLE.
				db.execSQL("ALTER TABLE USER ADD USERNO");
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		if(oldVersion < 43){
			try {
				// Uses the same SQL as CREATE_SEARCH_COLLECTION_TABLE, so upgraded and fresh
				// installs get the same table; IF NOT EXISTS makes a repeat harmless.
				db.execSQL("CREATE TABLE IF NOT EXISTS SEARCH_COLLECTION(URL PRIMARY KEY NOT NULL, TYPE, IMAGEPAHT, NAME, CREATEDATE TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')));");
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		// This block sits above the `< 44` block, so for oldVersion 43 the video tables are made
		// before PAGE_INFO is altered. They touch different tables, so the order has no effect.
		// All three statements use IF NOT EXISTS, and VIDEO_INFO may come after the tables that
		// reference it.
		if(oldVersion < 45){
			try {
				db.execSQL(CREATE_VIDEO_HISTORY_TABLE);
				db.execSQL(CREATE_VIDEO_COLLECTION_TABLE);
				db.execSQL(CREATE_VIDEO_INFO_TABLE);
				// Logged only when all three CREATE statements succeed, with the old and new
				// versions for diagnosis.
				LogUtils2.debug("devlog","数据库更新成功==============oldVersion="+oldVersion+",===newVersion="+newVersion);
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		if(oldVersion < 44){
			try {
				// ISCOMPRESSED is added to PAGE_INFO here; CREATE_PAGE_INFO_TABLE already declares
				// it for new installs.
				db.execSQL("ALTER TABLE PAGE_INFO ADD ISCOMPRESSED VARCHAR(10)");
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		// USER表里加入NEWUSERTIME字段
    	if(oldVersion < 46){
    		// This ALTER is wrapped in try/catch, so a column that already exists does not roll
    		// back the whole upgrade.
    		try{
    			db.execSQL("ALTER TABLE USER ADD NEWUSERTIME VARCHAR(20)");
    		}catch(SQLiteException e){
    			e.printStackTrace();
    		}
    	}
    	// 新建AUTO_BUY_NEXT表
    	if(oldVersion < 47){
    		try {
    			// AUTO_BUY_NEXT is declared without IF NOT EXISTS, so an existing table raises
    			// SQLiteException, which is caught so the `< 48` and later steps still run.
    			db.execSQL(CREATE_AUTO_BUY_NEXT_TABLE);
    			LogUtils2.debug("devlog","数据库更新成功==============oldVersion="+oldVersion+",===newVersion="+newVersion);
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
    	}
    	// USER表里加入UNIONID字段
    	if(oldVersion < 48){
    		try{
    			db.execSQL("ALTER TABLE USER ADD UNIONID");
    			LogUtils2.debug("devlog","数据库更新成功==============oldVersion="+oldVersion+",===newVersion="+newVersion);
    		}catch(SQLiteException e){
    			e.printStackTrace();
    		}
    	}
    	// MY_HISTORY和BOOK_INFO表里加入CHAREGTTYPE字段
    	if(oldVersion < 48){
    		try{
    			// CREATE_MY_HISTORY_TABLE declares CHAREGTTYPE as VARCHAR(20) and this ALTER
    			// declares VARCHAR(10); SQLite ignores VARCHAR lengths, so both give TEXT affinity
    			// with no length limit.
    			db.execSQL("ALTER TABLE MY_HISTORY ADD CHAREGTTYPE VARCHAR(10)");
    			db.execSQL("ALTER TABLE BOOK_INFO ADD CHAREGTTYPE VARCHAR(10)");
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	} 
		if(oldVersion < 49){
			try {
				// The V2 table differs from AUTO_BUY_NEXT only by its CREATEDATE column; both stay
				// in the schema.
				db.execSQL(CREATE_AUTO_BUY_NEXT_V2_TABLE);
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}

        // 漫画，用户云端漫画（我的书架、橱窗），用户云端漫画（最后阅读）
		if(oldVersion < 50){
			try {
				// The four statements share one try, so the first that throws skips the rest of
				// this block; the upgrade then continues with the `< 51` step.
				db.execSQL(EXTRA_TABLES_1);
				db.execSQL(CREATE_STORY_AUTO_BUY_NEXT_TABLE);
				db.execSQL(EXTRA_TABLES_2);
				db.execSQL(EXTRA_TABLES_3);
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}

		if(oldVersion < 51){
			try{
				db.execSQL("ALTER TABLE USER ADD ZHUISHUID");
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}

	}
	//本地已下载的三方书籍
	private static final String CREATE_LOCALREAD_TABLE = "CREATE TABLE IF NOT EXISTS LOCALREAD(FILEPATH PRIMARY KEY NOT NULL, FILENAME, FILETYPE, CREATEDATE TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')));";
	
	//同步时间
	private static final String CREATE_SYNC_INFO_TABLE = "CREATE TABLE IF NOT EXISTS SYNC_INFO(BIGMID INTEGER PRIMARY KEY NOT NULL, MID INTEGER, CNAME TEXT,  CID INTEGER, PAGEINDEX INTEGER, LASTREADTIME TEXT, TYPE INTEGER, CREATEDATE TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')));";
	
	// 漫画信息表
	private static final String CREATE_COMIC_INFO_TABLE = "CREATE TABLE IF NOT EXISTS COMIC_INFO(MID INTEGER, BRIEF VARCHAR(5000), BIGMID INTEGER, BIGMNAME VARCHAR(50), AUTHOR VARCHAR(50), SUBJECTNAME VARCHAR(50), KEYWORD VARCHAR(100), UPDATEDATE VARCHAR(20), CREATEDATE TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')));";

	// 首页推荐表
	private static final String CREATE_HOME_ADD_TABLE = "CREATE TABLE HOME_ADD(ADDTYPE CHAR(1) NOT NULL, ADDID INTEGER " + " NOT NULL, ADDNAME VARCHAR(50)  NOT NULL, CATEGORYPICURL VARCHAR(255), POSITION INTEGER, "
			+ "PICURL120 VARCHAR(255), PICURL210 VARCHAR(255), TARGETMETHOD CHAR(1) , TARGETID CHAR(1) , PICURL280 VARCHAR(255), DEFAULTFLAG CHAR(1) NOT NULL);";

	// 首页维护排序表
	private static final String CREATE_SORT_CHOICE_TABLE = "CREATE TABLE SORT_CHOICE(SORT_TYPE VARCHAR(2) NOT NULL, SORT_ID INTEGER, SORT_NAME VARCAHR(50));";

	// 首页下载表
	private static final String CREATE_DOWNLOAD_INFO_TABLE = "CREATE TABLE DOWNLOAD_INFO(MID INTEGER NOT NULL, CID INTEGER NOT NULL, POS INTEGER NOT NULL, TOTAL INTEGER NOT NULL, " + "COVERURL VARCHAR(1000) ,MNAME VARCHAR(50), " + "CNAME VARCHAR(50), STATUS INTEGER NOT NULL, "
			+ "ADDTIME TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')),CATE INTEGER NOT NULL DEFAULT(0)," + " PRIMARY KEY(MID,CID));";

	// 搜索历史表
	private static final String CREATE_SEARCH_HISTORY_TABLE = "CREATE TABLE SEARCH_HISTORY(ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + "KEYWORD VARCHAR(260) NOT NULL,KEYTYPE CHAR(1) NOT NULL DEFAULT(0), SEARCHTIME DATETIME);";

	// 最后阅读表
	private static final String CREATE_MY_HISTORY_TABLE = "CREATE TABLE MY_HISTORY(MID INTEGER NOT NULL PRIMARY KEY, BIGMID INTEGER, BIGMNAME VARCHAR(50), MNAME VARCHAR(50)  NOT NULL, AUTHOR VARCHAR(50) , SCORE VARCHAR(2), CID INTEGER NOT NULL, CNAME VARCHAR(50) NOT NULL,"
			+ " CNUM INTEGER NOT NULL, CLICKPID INTEGER NOT NULL DEFAULT(0), LOGOURL VARCHAR(1000) , CATE INTEGER NOT NULL DEFAULT(0),VIEWTYPE VARCHAR(10),READMODE INTEGER NOT NULL DEFAULT(0), READWAY INTEGER NOT NULL DEFAULT(0), SIZETYPE INTEGER, "
			+ "LASTUPCID INTEGER NOT NULL DEFAULT(0), READTIME TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')), PROCESSTYPE CHAR(1), UPDATAPARTNAME VARCHAR(50), PAGEURL VARCHAR(1000) NOT NULL"
			+ ", SUPERSCRIPT VARCHAR(10), PARTVERSION INTEGER, SOURCEPARTURL VARCHAR(1000), CHAREGTTYPE VARCHAR(20)" + ", LASTUPTIME TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')), UPFLAG INTEGER NOT NULL DEFAULT(0));";

	// 收藏表
	private static final String CREATE_MY_COLLECTION_TABLE = "CREATE TABLE MY_COLLECTION(MID INTEGER NOT NULL PRIMARY KEY, LASTSELECT INTEGER, FIRST INTEGER, BIGMID INTEGER, BIGMNAME VARCHAR(50), MNAME VARCHAR(50)  NOT NULL, AUTHOR VARCHAR(50) , SCORE VARCHAR(2), CID INTEGER NOT NULL, CNAME VARCHAR(50) NOT NULL,"
			+ " CNUM INTEGER NOT NULL, CLICKPID INTEGER NOT NULL DEFAULT(0), LOGOURL VARCHAR(1000) , CATE INTEGER NOT NULL DEFAULT(0),READMODE INTEGER NOT NULL DEFAULT(0), READWAY INTEGER NOT NULL DEFAULT(0),"
			+ " LASTUPCID INTEGER NOT NULL DEFAULT(0), READTIME TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')), PAGEURL VARCHAR(1000), SUPERSCRIPT VARCHAR(10), READCOUNT, READPART,"
			+ " UPDATAPARTNAME VARCHAR(50), PROCESSTYPE CHAR(1) NOT NULL, SIZETYPE INTEGER, COMMUNITYSECTIONID INTEGER, LASTUPTIME VARCHAR(10) NOT NULL, UPDATEPARTNUM INTEGER DEFAULT(0)"
			+ ",UPFLAG INTEGER NOT NULL DEFAULT(0));";

	// 书签表
	private static final String CREATE_BOOK_MARK_TABLE = "CREATE TABLE BOOK_MARK (MID INTEGER NOT NULL, BIGMID INTEGER, BIGMNAME VARCHAR(50), "
			+ "MNAME VARCHAR(50), CID INTEGER NOT NULL, " + "COVERURL VARCHAR(1000) ," + "LASTUPTIME TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime'))," + "CNAME VARCHAR(50), PID INTEGER NOT NULL DEFAULT(0)," + "PROCESSTYPE CHAR(1) NOT NULL, CNUM INTEGER NOT NULL,"
			+ " CINDEX INTEGER NOT NULL, PRIMARY KEY(MID,CID,PID,CINDEX));";

	// 图片信息表
	private static final String CREATE_PAGE_INFO_TABLE = "CREATE TABLE PAGE_INFO(MID INTEGER NOT NULL, BIGMID INTEGER, BIGMNAME VARCHAR(50), CID INTEGER NOT NULL, PID INTEGER NOT NULL,PAGESTATES INTEGER, REFERER VARCHAR(1000)," + "PAGESUM INTEGER,PSIZE INTEGER ,PAGEURL VARCHAR(1000), ISCOMPRESSED VARCHAR(10), PRIMARY KEY(MID,CID,PID));";

	// 基本信息表
	private static final String CREATE_BOOK_INFO_TABLE = "CREATE TABLE BOOK_INFO(MID INTEGER NOT NULL, BIGMID INTEGER, BIGMNAME VARCHAR(50), UPDATACNAME VARCHAR(50), CID INTEGER NOT NULL, "
			+ "PARTNUM INTEGER, CUR_UPDATE_CID INTEGER, CSIZE INTEGER, CURCSIZE INTEGER ,CURCSIZETXT INTEGER, TOTALPAGE INTEGER, CURRPAGE INTEGER,"
			+ "ICONURL VARCHAR(1000) ,MNAME VARCHAR(50), CNAME VARCHAR(50), STATES INTEGER NOT NULL, PARTVERSION INTEGER, SOURCEPARTURL VARCHAR(1000),"
			+ "ADDTIME TIMESTAMP DEFAULT(datetime('now', 'localtime')), LASTUPTIME VARCHAR(10), SIZETYPE INTEGER, BUYTYPE VARCHAR(10), MONTHTYPE VARCHAR(10), " + "PRICE VARCHAR(10),CATE INTEGER DEFAULT(0),"
			+ "PROCESSTYPE CHAR(1) DEFAULT(1),CHAREGTTYPE VARCHAR(10), PRIMARY KEY(MID,CID));";

	// 用户表
	private static final String CREATE_USER_TABLE = "CREATE TABLE USER(UID INTEGER NOT NULL, ZHUISHUID INTEGER NOT NULL, ISLOGOUT INTEGER NOT NULL, USERNO, NEWUSERTIME VARCHAR(20),"
            + "ISLOGINTYPE VARCHAR(5), POSTBOX VARCHAR(50), SCREENNAME VARCHAR(50), PROFILEIMAGEURL VARCHAR(1000), GENDER INTEGER, "
			+ "ACCESSTOKEN VARCHAR(100), PLATFORM INTEGER, LASTLOGINDEVICENAME VARCHAR(50), LASTLOGINSYSTEMVERSION VARCHAR(50), "
			+ "LOGININFO VARCHAR(2000), DISCUSSCOUNT INTEGER, OTHERUID VARCHAR(100), UNIONID VARCHAR(100), ADDRESS VARCHAR(50), BIRTHDAY DATE, SIGNATURES VARCHAR(100), USERLEVEL VARCHAR(10), "
			+ "CREATETIME TIMESTAMP DEFAULT(datetime('now', 'localtime')), PRIMARY KEY(UID));";

	// 评论星星表
	private static final String CREATE_DISCUSS_STAR_TABLE = "CREATE TABLE DISCUSS_STAR(UID INTEGER NOT NULL, BIGBOOKID INTEGER NOT NULL, GRADESCORE FLOAT NOT NULL, DISCUSSTIME LONG NOT NULL, "
			+ "CREATETIME TIMESTAMP DEFAULT(datetime('now', 'localtime')), PRIMARY KEY(BIGBOOKID));";

	// 广告表
	private static final String CREATE_ADVERT_INFO_TABLE = "CREATE TABLE ADVERT_INFO(ADID INTEGER NOT NULL, TITLE VARCHAR(50), CORNERMARK VARCHAR(20), "
			+ "IMAGEURL VARCHAR(1000), TARGETMETHOD VARCHAR(50), TARGETARGUMENT VARCHAR(100), STARTTIME TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')), " + "ENDTIME TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')), ISDELETE INTEGER,"
			+ "NAME, DESCRIPTION,  ISONPAUSE INTEGER, DELETETIME TIMESTAMP, CREATETIME TIMESTAMP DEFAULT(datetime('now', 'localtime')), PRIMARY KEY(ADID));";

	/**
	 * IF NOT EXISTS lets both onCreate and the `< 30` block run this without error. STAMPID alone
	 * is the key, so one row is kept per stamp package.
	 */
	private static final String CREATE_STAMP_PACKAGE_LOCAL_TABLE = "CREATE TABLE IF NOT EXISTS STAMP_PACKAGE_LOCAL(STAMPID INTEGER NOT NULL, " + "VERSION VARCHAR(20), TITLE VARCHAR(50), DETAIL VARCHAR(200), LOCALPATH VARCHAR(1000), "
			+ "SMALLICONPATH VARCHAR(1000), PRIMARY KEY(STAMPID));";

	/**
	 * AUTOINCREMENT gives each draft an ID that SQLite does not reuse after deletion. The six
	 * IMAGEPATH0–IMAGEPATH5 columns hold at most six image paths per draft.
	 */
	private static final String CREATE_DISCUSS_DRAFT_TABLE = "CREATE TABLE DISCUSS_DRAFT(ID INTEGER  PRIMARY KEY AUTOINCREMENT,PROFILEIMAGEURL VARCHAR(1000) , TITLE VARCHAR(50),CONTENT VARCHAR(500),SCREENNAME VARCHAR(50),USERID VARCHAR(50),CREATETIME VARCHAR(50),"
			+ "IMAGEPATH0 VARCHAR(1000),IMAGEPATH1 VARCHAR(1000),IMAGEPATH2 VARCHAR(1000),IMAGEPATH3 VARCHAR(1000),IMAGEPATH4 VARCHAR(1000),IMAGEPATH5 VARCHAR(1000),"
			+ "COMMUNITYID INTEGER,COMMUNITYSECTIONID INTEGER,DISCUSSTYPE INTEGER,BIGBOOKID VARCHAR(50),BOOKNAME VARCHAR(50),KEYWORD VARCHAR(50),BIGBOOKSCORE VARCHAR(50),COVERURL VARCHAR(1000),GRADESCORE VARCHAR(50))";

	// 小说信息表
	private static final String CREATE_NOVEL_INFO_TABLE = "CREATE TABLE NOVEL_INFO(MID INTEGER NOT NULL,  UPDATACNAME VARCHAR(50), CID INTEGER NOT NULL, "
			+ "PARTNUM INTEGER, CUR_UPDATE_CID INTEGER,  TOTALPAGE INTEGER, CURRPAGE INTEGER," + "ICONURL VARCHAR(1000) ,MNAME VARCHAR(50), CNAME VARCHAR(50), STATES INTEGER ," + " "
			+ " SOURCEPARTURL VARCHAR(1000)," + "ADDTIME TIMESTAMP DEFAULT(datetime('now', 'localtime')), LASTUPTIME VARCHAR(10), " + " AUTHOR VARCHAR(50) , CHAPTERINDEX INTEGER,PARTINDEX INTEGER,"
			+ "CATE INTEGER DEFAULT(0)," + "PROCESSTYPE CHAR(1) DEFAULT(1), PID INTEGER  NOT NULL, PNAME VARCHAR(50)," + "PRIMARY KEY(MID,CID,PID));";
	// 小说收藏表
	private static final String CREATE_NOVEL_COLLECTION_TABLE = new StringBuilder().append("CREATE TABLE NOVEL_COLLECTION(MID INTEGER NOT NULL PRIMARY KEY, LASTSELECT INTEGER, FIRST INTEGER, ").append(
			"MNAME VARCHAR(50)  , AUTHOR VARCHAR(50) , SCORE VARCHAR(2), CID INTEGER , CNAME VARCHAR(50) ,").append(
					" CNUM INTEGER , CLICKPID INTEGER  DEFAULT(0), LOGOURL VARCHAR(1000) ," + " CATE INTEGER  DEFAULT(0),").append(
							" LASTUPCID INTEGER  DEFAULT(0), READTIME TIMESTAMP DEFAULT(datetime('now', 'localtime')), PAGEURL VARCHAR(1000), ").append(
			"READCOUNT, READPART, UPDATAPARTNAME VARCHAR(50), PROCESSTYPE CHAR(1) , ").append(" COMMUNITYSECTIONID INTEGER, LASTUPTIME VARCHAR(10) , UPDATEPARTNUM INTEGER DEFAULT(0)").append(
					",UPFLAG INTEGER DEFAULT(0),PNAME VARCHAR(50));").toString();
	// 小说阅读表
	private static final String CREATE_NOVEL_HISTORY_TABLE = new StringBuilder().append("CREATE TABLE NOVEL_HISTORY(MID INTEGER NOT NULL PRIMARY KEY, PID INTEGER,PNAME VARCHAR(50),MNAME VARCHAR(50) , AUTHOR VARCHAR(50) , SCORE VARCHAR(2), CID INTEGER , CNAME VARCHAR(50),").append(
			" CNUM INTEGER , CLICKPID INTEGER  DEFAULT(0), LOGOURL VARCHAR(1000) , CATE INTEGER DEFAULT(0), READMODE INTEGER  DEFAULT(0), READWAY INTEGER DEFAULT(0), ").append(
					" LASTUPCID INTEGER  DEFAULT(0), READTIME TIMESTAMP DEFAULT(datetime('now', 'localtime')), PROCESSTYPE CHAR(1), UPDATAPARTNAME VARCHAR(50), ").append(
							"PAGEURL VARCHAR(1000) , LASTUPTIME TIMESTAMP DEFAULT(datetime('now', 'localtime')), UPFLAG INTEGER  DEFAULT(0));").toString();

	/**
	 * ID is an INTEGER PRIMARY KEY, so it aliases the rowid, and each row pairs one ID with a
	 * single JSONPATH string.
	 */
	private static final String CREATE_BLOG_DRAFT_TABLE = "CREATE TABLE IF NOT EXISTS BLOG_DRAFT(ID INTEGER NOT NULL PRIMARY KEY , JSONPATH VARCHAR(1000))";

	/**
	 * SQLite ignores the (20) in INTEGER(20), and the column keeps INTEGER affinity. AUTOINCREMENT
	 * keeps IDs from being reused after rows are deleted.
	 */
	private static final String CREATE_CLICKS_INFO_TABLE = "CREATE TABLE IF NOT EXISTS CLICKS_INFO(ID INTEGER PRIMARY KEY AUTOINCREMENT,TARGETID VARCHAR(50), TYPE INTEGER(20),CLICKS VARCHAR(20))";
	/**
	 * With no primary key or unique constraint, SQLite accepts several rows for the same
	 * BIGBOOKID. OPENAUTO is 0 unless an insert sets it.
	 */
	private static final String CREATE_AUTO_BUY_NEXT_TABLE = "CREATE TABLE AUTO_BUY_NEXT(BIGBOOKID VARCHAR(10) NOT NULL,BOOKNAME VARCHAR(50), OPENAUTO INTEGER DEFAULT(0))";

	/**
	 * Same columns as AUTO_BUY_NEXT plus a CREATEDATE that SQLite fills with local time on insert.
	 */
	private static final String CREATE_AUTO_BUY_NEXT_V2_TABLE = "CREATE TABLE AUTO_BUY_NEXT_V2(BIGBOOKID VARCHAR(10) NOT NULL,BOOKNAME VARCHAR(50), OPENAUTO INTEGER DEFAULT(0),CREATEDATE TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')));";

	/**
	 * The composite key (BOOKID, USERID) holds at most one auto-buy row per book per user; both
	 * key columns are typeless.
	 */
	private static final String CREATE_STORY_AUTO_BUY_NEXT_TABLE="CREATE TABLE IF NOT EXISTS STORY_AUTO_BUY_NEXT(BOOKID  NOT NULL,USERID NOT NULL,BOOKNAME VARCHAR(50), OPENAUTO INTEGER DEFAULT(0),CREATEDATE TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')), PRIMARY KEY(BOOKID,USERID));";

	// 视频历史表
	private static final String CREATE_VIDEO_HISTORY_TABLE = new StringBuilder().append("CREATE TABLE IF NOT EXISTS VIDEO_HISTORY(VID NOT NULL REFERENCES VIDEO_INFO(VID), PARTID NOT NULL, CREATEDATE TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')), PRIMARY KEY(VID));")
			.toString();
	// 视频收藏表
	private static final String CREATE_VIDEO_COLLECTION_TABLE = new StringBuilder().append("CREATE TABLE IF NOT EXISTS VIDEO_COLLECTION(VID PRIMARY KEY NOT NULL REFERENCES VIDEO_INFO(VID), CREATEDATE TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')));").toString();
	// 视频信息表
	private static final String CREATE_VIDEO_INFO_TABLE = new StringBuilder().append("CREATE TABLE IF NOT EXISTS VIDEO_INFO(VID PRIMARY KEY NOT NULL, NAME, SOURCEURL, ").append(
			"LEVEL, TOTALEPISODE, UPDATEDETAIL, UPDATEEPISODE, UPDATEINFO, UPDATETIME, ").append("COVERVERTICAL, COVERHORIZONTAL, COVERURL, PLAYCOUNT, AREATYPE, ").append(
					"VIDEOTYPE, LANGUAGETYPE, PROGRESSTYPE, BRIEF, AGE, ").append("SUBJECTS, BOOKLASTPARTNAME, BIGBOOKID, CREATEDATE TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')));").toString();

	//添加搜索外部收藏的数据表
	private static final String CREATE_SEARCH_COLLECTION_TABLE = new StringBuilder().append("CREATE TABLE IF NOT EXISTS SEARCH_COLLECTION(URL PRIMARY KEY NOT NULL, TYPE, IMAGEPAHT, NAME, ").append("CREATEDATE TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')));").toString();

	/**
	 * The three DbSchema statements are built once, when this class is initialised, and are reused
	 * by onCreate and by the `< 50` upgrade block.
	 */
	private static final String EXTRA_TABLES_1 = DbSchema.collectTableSql();
	private static final String EXTRA_TABLES_2 = DbSchema.chapterTableSql();
	private static final String EXTRA_TABLES_3 = DbSchema.urlTableSql();

}
