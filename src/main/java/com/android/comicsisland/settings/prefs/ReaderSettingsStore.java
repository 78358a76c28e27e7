/*
 * Persists the text reader's option groups, held in one ReaderSettings object, to a private
 * shared-preferences file. It also answers the reader's data-source calls for auto-buy flags,
 * saved book urls and chapter file paths. removeSettings, which saveSettings also calls, fills
 * that object from the preferences in a fixed order, and checkSettings writes it back through one
 * editor and commits. Integer-like options travel as decimal strings through readIntPref and
 * writeIntPref, while other values use the typed getters and putters, so each key must be read the
 * same way it was written. Loading and saving also touch two static values outside the object: the
 * CharCodec default charset name and the ThemePageGirdView current selection.
 */
package com.android.comicsisland.settings.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.story.db.StorageServiceImpl;
import com.android.comicsisland.story.db.StoryBookDbOperator;
import com.android.comicsisland.story.db.StoryCollectDbOperator;
import com.peltario.txtreaderlib.model.BookVolumeList;
import com.peltario.txtreaderlib.file.FileUtils;
import com.peltario.txtreaderlib.file.codec.CharCodec;
import com.peltario.txtreaderlib.viewer.AppContext;
import com.peltario.txtreaderlib.viewer.DisplayDimens;
import com.peltario.txtreaderlib.viewer.span.SpanSet;
import com.peltario.txtreaderlib.viewer.model.PageContent;
import com.peltario.txtreaderlib.viewer.model.BookInfo;
import com.peltario.txtreaderlib.viewer.model.BookUrl;
import com.peltario.txtreaderlib.viewer.model.BookUrlList;
import com.peltario.txtreaderlib.viewer.config.AutoScrollSettings;
import com.peltario.txtreaderlib.viewer.config.BackgroundSettings;
import com.peltario.txtreaderlib.viewer.config.CommonSettings;
import com.peltario.txtreaderlib.viewer.config.EffectSettings;
import com.peltario.txtreaderlib.viewer.config.FontSettings;
import com.peltario.txtreaderlib.viewer.config.GestureSettings;
import com.peltario.txtreaderlib.viewer.config.HtmlSettings;
import com.peltario.txtreaderlib.viewer.config.InfoAreaSettings;
import com.peltario.txtreaderlib.viewer.config.LinkColors;
import com.peltario.txtreaderlib.viewer.config.PictureSettings;
import com.peltario.txtreaderlib.viewer.config.PluginSettings;
import com.peltario.txtreaderlib.viewer.config.ReaderSettings;
import com.peltario.txtreaderlib.viewer.layout.DataSource2;
import com.peltario.txtreaderlib.viewer.layout.ThemeConfig;
import com.peltario.txtreaderlib.viewer.layout.ViewState;
import com.peltario.txtreaderlib.viewer.config.SelectionColors;
import com.peltario.txtreaderlib.viewer.config.TextCommonSettings;
import com.peltario.txtreaderlib.viewer.config.ThemeItem;
import com.peltario.txtreaderlib.viewer.config.TimestampSettings;
import com.peltario.txtreaderlib.viewer.config.ToolbarSettings;
import com.peltario.txtreaderlib.viewer.config.TypesetSettings;
import com.peltario.txtreaderlib.viewer.config.WorkAreaSettings;
import com.peltario.txtreaderlib.viewer.gesture.DeviceUtil;
import com.peltario.txtreaderlib.widget.ThemePageGirdView;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * Loads and saves the reader settings in shared preferences and delegates
 * auto-buy and book url storage to the database.
 */
public class ReaderSettingsStore implements DataSource2 {
    /**
     * Name of the shared-preferences file that both the load and save paths open in private mode;
     * changing it leaves every earlier value behind in the old file.
     */
    public static final String PREFS_NAME = "comic_kingreader_setting";
    /**
     * Database handle for the auto-buy and book-url lookups; when it is null those methods return
     * false or null without touching storage.
     */
    private DatabaseOperator dbConnection;
    /**
     * Held softly so this store does not keep the Context alive; once the reference is cleared, or
     * set to null by restoreBookStates, loading and saving quietly do nothing.
     */
    private SoftReference<Context> contextRef;
    // The stored groups of reader options; the preferences are loaded into and saved from it.
    private ReaderSettings settings = new ReaderSettings();

    /**
     * Keeps the database handle as given, possibly null, and wraps the context; nothing is opened
     * or read here.
     */
    public ReaderSettingsStore(DatabaseOperator dbConnection, Context context) {
        this.dbConnection = dbConnection;
        contextRef = new SoftReference<Context>(context);
    }

    /**
     * Returns a fixed string constant and touches no state.
     */
    @Override
    public String open() {
        return "1234";
    }

    /**
     * Writes nothing itself: it hands off to removeSettings, which reloads the settings from
     * preferences, so the result is always false.
     */
    @Override
    public boolean saveSettings(ViewState settings) {
        return removeSettings(settings);
    }

    /**
     * Loads every stored option into the settings field. Common options come first, because the
     * day and night loaders fall back to common.screenLight and loadTextSettings reads the gesture
     * keys only after loadCommonSettings has reset the gesture group. Returns false in every case,
     * so callers cannot tell whether anything was loaded.
     */
    @Override
    public boolean removeSettings(ViewState viewState) {
        if (contextRef != null && contextRef.get() != null) {
            // Computed before any loading, ahead of the row-gap check in loadTextSettings that
            // reads DisplayDimens sizes.
            DisplayDimens.computeBaseSize(contextRef.get());
            SharedPreferences preferences = contextRef.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            loadCommonSettings(settings, preferences);
            loadTextSettings(settings, preferences);
            loadDaytimeSettings(settings, preferences);
            loadNightSettings(settings, preferences);
            loadPicSettings(settings, preferences);
            loadHtmlSettings(settings, preferences);
            loadProgressSettings(settings, preferences);
        }
        return false;
    }

    /**
     * Writes every option group from the settings field into one editor and commits it once, so
     * all keys land together; nothing is written when the context is gone, and the result is false
     * either way.
     */
    @Override
    public boolean checkSettings(ViewState viewState) {
        if (contextRef != null && contextRef.get() != null) {
            SharedPreferences sharedPreferences = contextRef.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // All puts go to the same editor and no key is written twice, so the order of these
            // calls does not change what is stored; only the final commit persists them.
            saveCommonSettings(settings, editor);
            saveTextSettings(settings, editor);
            saveDaytimeSettings(settings, editor);
            saveNightSettings(settings, editor);
            savePicSettings(settings, editor);
            saveHtmlSettings(settings, editor);
            saveProgressSettings(settings, editor);
            // commit writes synchronously on the calling thread; its success flag is not passed on
            // to the caller.
            editor.commit();
        }
        return false;
    }

    /**
     * Returns whatever AppContext.getSettings holds; this store's own settings field is not
     * consulted here.
     */
    @Override
    public ViewState close() {
        return AppContext.getSettings();
    }

    /**
     * Likewise reads the current progress from AppContext rather than from preferences or the
     * database.
     */
    @Override
    public BookUrlList isOpen() {
        return AppContext.getCurrentProgress();

    }

    /**
     * Asks the auto-buy table whether the given file and vid are marked for auto-buy, opening the
     * connection first if it is closed; with no connection the answer is false. The argument order
     * changes on the way: fileName is passed before vid.
     */
    @Override
    public boolean existsByVid(String vid, String fileName) {
        boolean isBySetted = false;
        if (dbConnection != null) {
            if (!dbConnection.isOpen()) {
                dbConnection.open();
            }
            isBySetted = StoryBookDbOperator.isAutoBuy(dbConnection, fileName, vid);
        }
        return isBySetted;
    }

    /**
     * Stores the auto-buy flag for the file, hash key and vid, opening the connection if needed.
     * The result is true as soon as a connection exists and the update call returns, and false
     * only when dbConnection is null.
     */
    @Override
    public boolean insertBook(String vid, String fileName, String hashKey, boolean isBuy) {
        boolean result = false;
        if (dbConnection != null) {
            if (!dbConnection.isOpen()) {
                dbConnection.open();
            }
            StoryBookDbOperator.updateAutoBuyState(dbConnection, isBuy, fileName, hashKey, vid);
            result = true;
        }
        return result;
    }

    /**
     * Drops the context reference, after which removeSettings and checkSettings skip all work for
     * the rest of this object's life.
     */
    @Override
    public void restoreBookStates() {
        contextRef = null;
    }

    @Override
    public String getContext() {
        return null;
    }

    /**
     * Looks up a saved book url by its full path and returns the page content stored on it; a null
     * path, a missing connection or no matching row all give null.
     */
    @Override
    public PageContent execSQL(String fullPath) {
        if (dbConnection != null && fullPath != null) {
            if (!dbConnection.isOpen()) {
                dbConnection.open();
            }
            BookUrl bookUrl = StoryCollectDbOperator.getBookUrlByFullPath(dbConnection, fullPath);
            if (bookUrl != null) {
                return bookUrl.content;
            }
        }
        return null;
    }

    /**
     * Saves the book url through StoryCollectDbOperator only when both a connection and md5 exist;
     * md5 only gates the call and is not passed on. Returns the save result, or false otherwise.
     */
    @Override
    public boolean addBookmark(String md5, BookUrl bookUrl) {
        boolean result = false;
        if (dbConnection != null) {
            if (md5 != null) {
                if (!dbConnection.isOpen()) {
                    dbConnection.open();
                }
                result = StoryCollectDbOperator.saveBookUrl(dbConnection, bookUrl);
            }
        }
        return result;
    }

    @Override
    public SpanSet execSQLQuietly(String fullPath) {
        return null;
    }

    @Override
    public String checkTable(String str) {
        return str;
    }

    @Override
    public List<PageContent> listEntries(String fullPath, boolean listSubEntry) {
        return null;
    }

    @Override
    public boolean listChildren(String series, boolean freeScroll, List<PageContent> output) {
        return false;
    }

    @Override
    public boolean saveRanges(String md5, SpanSet annotationSet) {
        return false;
    }

    @Override
    public BookUrlList getComicIds() {
        return null;
    }

    @Override
    public boolean saveProgress(BookUrlList readingProgress) {
        return false;
    }

    @Override
    public boolean removeRecord(long id) {
        return false;
    }

    @Override
    public void addListener(ThemeConfig txtClickListener) {
    }

    @Override
    public List<ThemeConfig> clearClicks() {
        return null;
    }

    @Override
    public void getCollectionIds() {
    }

    @Override
    public BookUrlList clearTable(String collectionId) {
        return null;
    }

    @Override
    public boolean saveStoryParts(String collectionId, List<BookInfo> parts) {
        return false;
    }

    @Override
    public boolean savePosition(String filePath, BookInfo bookInfo, boolean updateBookmark, boolean updateReadingProgress) {
        return false;
    }

    @Override
    public boolean removeBookmark(String md5, BookUrl bookUrl) {
        return false;
    }

    @Override
    public boolean insertAll(String md5, List<BookUrl> bookUrls) {
        return false;
    }

    @Override
    public boolean getUncollectedSyncs(List<BookUrl> bookUrls) {
        return false;
    }

    /**
     * The path lookups from here down forward straight to StorageServiceImpl; this one returns the
     * online cache directory.
     */
    @Override
    public String getDatabasePath() {
        return StorageServiceImpl.getOnlineCacheDir();
    }

    /**
     * Builds the full-chapter file path from a chapter id and the given chapter data string.
     */
    @Override
    public String recordClick(String chapterId, String fullChapterData) {
        return StorageServiceImpl.getFullChapterKocFilePath(chapterId, fullChapterData);
    }

    /**
     * Same builder as recordClick with a null first argument, so the given path fills the second
     * slot.
     */
    @Override
    public String getDirectory(String path) {
        return StorageServiceImpl.getFullChapterKocFilePath(null, path);
    }

    /**
     * Builds a single-chapter file path from the chapter id, index and byte count, passed through
     * unchanged.
     */
    @Override
    public String readChunkAt(String chapterId, String index, int bytesToRead) {
        return StorageServiceImpl.getSingleChapterKocFilePath(chapterId, index, bytesToRead);
    }

    /**
     * Passes null as the chapter id and moves its own chapterId into the index slot, so the path
     * builder used by readChunkAt also serves callers that have only one key.
     */
    @Override
    public String readChunk(String chapterId, int size) {
        return StorageServiceImpl.getSingleChapterKocFilePath(null, chapterId, size);
    }

    /**
     * Uses the assure variant of the single-chapter path builder, with the same three arguments as
     * readChunkAt.
     */
    @Override
    public String lookupStringAt(String chapterId, String index, int size) {
        return StorageServiceImpl.assureSingleChapterKocPath(chapterId, index, size);
    }

    /**
     * Returns the single-chapter directory for a chapter id and index pair.
     */
    @Override
    public String getKeyedString(String chapterId, String index) {
        return StorageServiceImpl.getSingleChapterKocDirectory(chapterId, index);
    }

    @Override
    public BookInfo getPosition(String filePath, String fileIndex) {
        return null;
    }

    @Override
    public BookVolumeList loadSegment(String filePath, String vid, int start, int width) {
        return null;
    }

    //*****************************
    //* 加载和保存配置信息
    //*****************************

    private void saveCommonSettings(ReaderSettings settings, SharedPreferences.Editor editor) {
        // Writes the general, work-area, effect, info-area, toolbar and plugin options. Integer
        // options that loadCommonSettings reads with readIntPref are written as strings through
        // writeIntPref, while the margins and the info font size use putInt; each key must keep
        // the same pair of calls on both sides.
        CommonSettings common = settings.common;
        writeIntPref(editor, "sys_set_common_screen_mode", common.screenMode);
        writeIntPref(editor, "sys_set_common_keep_screen_on", common.keepScreenOn);
        writeIntPref(editor, "sys_set_common_screen_light1", common.screenLight);
        writeIntPref(editor, "sys_set_common_auto_save_secs", common.autoSaveSecs);
        editor.putBoolean("sys_set_common_show_last_read", common.showLastRead);
        editor.putBoolean("sys_set_show_sys_caption", common.showSysCaption);
        editor.putBoolean("sys_set_show_quit_dlg1", common.showQuitDialog);
        editor.putString("sys_txt_def_tool", common.textDefaultTool);
        editor.putString("sys_pic_def_tool", common.picDefaultTool);
        writeIntPref(editor, "sys_set_screen_reading_mode", common.screenReadingMode);
        WorkAreaSettings area = settings.workArea;
        editor.putInt("sys_set_workarea_margin_top_v2", area.marginTop);
        editor.putInt("sys_set_workarea_margin_bottom_v2", area.marginBottom);
        editor.putInt("sys_set_workarea_margin_left_v2", area.marginLeft);
        editor.putInt("sys_set_workarea_margin_right_v2", area.marginRight);
        EffectSettings sound = settings.effects;
        editor.putBoolean("sys_set_enable_sound_fx", sound.soundFxEnabled);
        writeIntPref(editor, "sys_set_txt_page_fx_type", sound.textPageFx.fxType);
        writeIntPref(editor, "sys_set_pic_page_fx_type", sound.picPageFx.fxType);
        writeIntPref(editor, "sys_set_file_change_fx_type", sound.fileChangeFx.fxType);
        writeIntPref(editor, "sys_set_navigate_fx_type", sound.navigateFx.fxType);
        // Only the text page effect's duration is stored, as one shared duration; on load it goes
        // to setEffectDuration, with 300 as the default.
        writeIntPref(editor, "sys_set_fx_duration", sound.textPageFx.fxDuration);
        InfoAreaSettings info = settings.infoArea;
        // Stores at least 36: a font size of 30 is saved as 36, while 40 is saved unchanged.
        editor.putInt("sys_set_infoarea_font_size", info.fontSize < 36 ? 36 : info.fontSize);
        editor.putBoolean("sys_set_infoarea_show_bettery_icon", info.showBatteryIcon);
        ToolbarSettings toolbar = settings.toolbars;
        // Keys 1 to 5 map to array indexes 0 to 4; each toolbar array needs at least five entries
        // or these lines throw ArrayIndexOutOfBoundsException.
        writeIntPref(editor, "sys_set_txt_tb_1", toolbar.textToolbar[0]);
        writeIntPref(editor, "sys_set_txt_tb_2", toolbar.textToolbar[1]);
        writeIntPref(editor, "sys_set_txt_tb_3", toolbar.textToolbar[2]);
        writeIntPref(editor, "sys_set_txt_tb_4", toolbar.textToolbar[3]);
        writeIntPref(editor, "sys_set_txt_tb_5", toolbar.textToolbar[4]);
        writeIntPref(editor, "sys_set_pic_tb_1", toolbar.picToolbar[0]);
        writeIntPref(editor, "sys_set_pic_tb_2", toolbar.picToolbar[1]);
        writeIntPref(editor, "sys_set_pic_tb_3", toolbar.picToolbar[2]);
        writeIntPref(editor, "sys_set_pic_tb_4", toolbar.picToolbar[3]);
        writeIntPref(editor, "sys_set_pic_tb_5", toolbar.picToolbar[4]);
        writeIntPref(editor, "sys_set_html_tb_1", toolbar.htmlToolbar[0]);
        writeIntPref(editor, "sys_set_html_tb_2", toolbar.htmlToolbar[1]);
        writeIntPref(editor, "sys_set_html_tb_3", toolbar.htmlToolbar[2]);
        writeIntPref(editor, "sys_set_html_tb_4", toolbar.htmlToolbar[3]);
        writeIntPref(editor, "sys_set_html_tb_5", toolbar.htmlToolbar[4]);
        PluginSettings plugInInfo = settings.plugins;
        editor.putBoolean("sys_set_plugin_pdf", plugInInfo.pdfEnabled);
        editor.putBoolean("sys_set_plugin_comic", plugInInfo.comicEnabled);
        editor.putBoolean("sys_set_plugin_mx", plugInInfo.mxEnabled);
        editor.putBoolean("sys_set_plugin_voice", plugInInfo.voiceEnabled);
    }

    /**
     * Writes the auto-scroll, text reading, typesetting, gesture, current theme and volume-key
     * options for the text reader.
     */
    private void saveTextSettings(ReaderSettings settings, SharedPreferences.Editor editor) {
        AutoScrollSettings autoScroll = settings.textCommon.autoScroll;
        writeIntPref(editor, "txt_set_scroll_mode", autoScroll.scrollMode);
        editor.putInt("txt_set_scroll_timing", autoScroll.scrollTiming);
        editor.putInt("txt_set_scroll_speed", autoScroll.scrollSpeed);
        TextCommonSettings common = settings.textCommon;
        editor.putBoolean("txt_set_common_show_summary", common.showSummary);
        editor.putBoolean("txt_set_common_search_from_begin", common.searchFromBegin);
        editor.putBoolean("txt_set_common_auto_next_file", common.autoNextFile);
        editor.putBoolean("txt_set_common_keep_last_line", common.keepLastLine);
        // Saves the static charset name, not a field of settings, so the value shared by every
        // CharCodec user is what gets persisted.
        editor.putString("txt_set_common_def_charset_name", CharCodec.DEFAULT_CHARSET_NAME);
        // readingCache belongs to the common group but is saved with the text options; it is cast
        // to int before being stored as a string.
        writeIntPref(editor, "sys_set_common_reading_cache", (int) settings.common.readingCache);
        TypesetSettings typeset = settings.typeset;
        editor.putBoolean("txt_set_typeset_indent", typeset.indent);
        writeIntPref(editor, "txt_set_typeset_zip_blank", typeset.zipBlank);
        editor.putBoolean("txt_set_typeset_work_break", typeset.wordBreak);
        editor.putBoolean("txt_set_typeset_combine_break_line", typeset.combineBreakLine);
        editor.putBoolean("txt_set_typeset_vertical_mode", typeset.verticalMode);
        writeIntPref(editor, "txt_set_typeset_chinese_covert_mode", typeset.chineseConvertMode);
        GestureSettings gesture = settings.gesture;
        writeIntPref(editor, "txt_set_gesture_l2r_v2", gesture.leftToRight);
        writeIntPref(editor, "txt_set_gesture_t2b", gesture.topToBottom);
        writeIntPref(editor, "txt_set_gesture_show_menu", gesture.showMenu);
        writeIntPref(editor, "txt_set_gesture_clk", gesture.click);
        writeIntPref(editor, "txt_set_gesture_long_click", gesture.longClick);
        writeIntPref(editor, "txt_set_gesture_clk_interval", gesture.clickInterval);
        writeIntPref(editor, "txt_set_gesture_lt2lb", gesture.leftTopToLeftBottom);
        writeIntPref(editor, "txt_set_gesture_rt2rb", gesture.rightTopToRightBottom);
        editor.putBoolean("txt_set_gesture_mulpt_zoom", gesture.multiTouchZoom);
        BackgroundSettings bkg = settings.theme.background;
        editor.putInt("txt_set_theme_bkg_color_v2", bkg.color);
        writeIntPref(editor, "txt_set_theme_bkg_color_fill_mode_v2", bkg.fillMode);
        editor.putBoolean("txt_set_theme_bkg_use_img_v2", bkg.useImage);
        // With no image in use the path is put as null, which the SharedPreferences editor treats
        // as removing the key, so a later load keeps the current imagePath.
        editor.putString("txt_set_theme_bkg_img_v2", bkg.useImage ? bkg.imagePath : null);
        FontSettings font = settings.theme.textStyle;
        editor.putBoolean("txt_set_theme_font_bold", font.bold);
        editor.putBoolean("txt_set_theme_font_anti_flicker", font.antiFlicker);
        editor.putBoolean("txt_set_theme_font_shadow", font.shadow);
        editor.putString("txt_set_theme_font_name", font.fontName);
        writeIntPref(editor, "txt_set_theme_font_render_quality", font.renderQuality);
        editor.putInt("txt_set_theme_font_size_v2", font.fontSize);
        editor.putInt("txt_set_theme_font_row_gap", font.rowGap);
        editor.putInt("txt_set_theme_font_color_v2", font.fontColor);
        LinkColors link = settings.theme.linkColors;
        editor.putInt("txt_set_theme_link_tc", link.textColor);
        editor.putInt("txt_set_theme_link_ic", link.inactiveColor);
        editor.putInt("txt_set_theme_link_cc", link.clickedColor);
        SelectionColors sel = settings.theme.selectionColors;
        editor.putInt("txt_set_theme_sel_bkc", sel.backgroundColor);
        editor.putInt("txt_set_theme_sel_tc", sel.textColor);
        editor.putInt("txt_set_theme_anno_bkc", sel.annotationBackgroundColor);
        // Saves the static ThemePageGirdView selection on every save, while loadTextSettings reads
        // it back only when a background image is in use.
        editor.putLong("txt_set_theme_cur_sel", ThemePageGirdView.currentSelection);
        editor.putInt("txt_set_kb_vol_up", settings.keyBindings.keyVolumeUp);
        editor.putInt("txt_set_kb_vol_down", settings.keyBindings.keyVolumeDown);
    }

    /**
     * Writes the day theme under the same keys as the current theme with a daytime_ prefix, plus
     * its own screen brightness.
     */
    private void saveDaytimeSettings(ReaderSettings settings, SharedPreferences.Editor editor) {
        BackgroundSettings bkg = settings.dayTheme.background;
        editor.putInt("daytime_txt_set_theme_bkg_color_v2", bkg.color);
        writeIntPref(editor, "daytime_txt_set_theme_bkg_color_fill_mode_v2", bkg.fillMode);
        editor.putBoolean("daytime_txt_set_theme_bkg_use_img_v2", bkg.useImage);
        editor.putString("daytime_txt_set_theme_bkg_img_v2", bkg.useImage ? bkg.imagePath : null);
        FontSettings font = settings.dayTheme.textStyle;
        editor.putBoolean("daytime_txt_set_theme_font_bold", font.bold);
        editor.putBoolean("daytime_txt_set_theme_font_anti_flicker", font.antiFlicker);
        editor.putBoolean("daytime_txt_set_theme_font_shadow", font.shadow);
        editor.putString("daytime_txt_set_theme_font_name", font.fontName);
        writeIntPref(editor, "daytime_txt_set_theme_font_render_quality", font.renderQuality);
        editor.putInt("daytime_txt_set_theme_font_size_v2", font.fontSize);
        editor.putInt("daytime_txt_set_theme_font_row_gap", font.rowGap);
        editor.putInt("daytime_txt_set_theme_font_color_v2", font.fontColor);
        LinkColors link = settings.dayTheme.linkColors;
        editor.putInt("daytime_txt_set_theme_link_tc", link.textColor);
        editor.putInt("daytime_txt_set_theme_link_ic", link.inactiveColor);
        editor.putInt("daytime_txt_set_theme_link_cc", link.clickedColor);
        SelectionColors sel = settings.dayTheme.selectionColors;
        editor.putInt("daytime_txt_set_theme_sel_bkc", sel.backgroundColor);
        editor.putInt("daytime_txt_set_theme_sel_tc", sel.textColor);
        editor.putInt("daytime_txt_set_theme_anno_bkc", sel.annotationBackgroundColor);
        editor.putInt("daytime_screenlight", settings.dayTheme.screenLight);
    }

    /**
     * Mirror of saveDaytimeSettings for the night theme; its keys use the neight_ prefix, which
     * loadNightSettings reads with the same spelling, so the two must change together.
     */
    private void saveNightSettings(ReaderSettings settings, SharedPreferences.Editor editor) {
        BackgroundSettings bkg = settings.nightTheme.background;
        editor.putInt("neight_txt_set_theme_bkg_color_v2", bkg.color);
        writeIntPref(editor, "neight_txt_set_theme_bkg_color_fill_mode_v2", bkg.fillMode);
        editor.putBoolean("neight_txt_set_theme_bkg_use_img_v2", bkg.useImage);
        editor.putString("neight_txt_set_theme_bkg_img_v2", bkg.useImage ? bkg.imagePath : null);
        FontSettings font = settings.nightTheme.textStyle;
        editor.putBoolean("neight_txt_set_theme_font_bold", font.bold);
        editor.putBoolean("neight_txt_set_theme_font_anti_flicker", font.antiFlicker);
        editor.putBoolean("neight_txt_set_theme_font_shadow", font.shadow);
        editor.putString("neight_txt_set_theme_font_name", font.fontName);
        writeIntPref(editor, "neight_txt_set_theme_font_render_quality", font.renderQuality);
        editor.putInt("neight_txt_set_theme_font_size_v2", font.fontSize);
        editor.putInt("neight_txt_set_theme_font_row_gap", font.rowGap);
        editor.putInt("neight_txt_set_theme_font_color_v2", font.fontColor);
        LinkColors link = settings.nightTheme.linkColors;
        editor.putInt("neight_txt_set_theme_link_tc", link.textColor);
        editor.putInt("neight_txt_set_theme_link_ic", link.inactiveColor);
        editor.putInt("neight_txt_set_theme_link_cc", link.clickedColor);
        SelectionColors sel = settings.nightTheme.selectionColors;
        editor.putInt("neight_txt_set_theme_sel_bkc", sel.backgroundColor);
        editor.putInt("neight_txt_set_theme_sel_tc", sel.textColor);
        editor.putInt("neight_txt_set_theme_anno_bkc", sel.annotationBackgroundColor);
        editor.putInt("neight_screenlight", settings.nightTheme.screenLight);
    }

    /**
     * Open and align modes go through writeIntPref as strings; loadPicSettings narrows them back
     * to byte.
     */
    private void savePicSettings(ReaderSettings settings, SharedPreferences.Editor editor) {
        PictureSettings pic = settings.picture;
        writeIntPref(editor, "pic_set_open_mode", pic.openMode);
        writeIntPref(editor, "pic_set_align_mode", pic.alignMode);
        editor.putBoolean("pic_set_comic_mode", pic.comicMode);
    }

    /**
     * Browser-view options, all written with typed putters and read back the same way in
     * loadHtmlSettings.
     */
    private void saveHtmlSettings(ReaderSettings settings, SharedPreferences.Editor editor) {
        HtmlSettings html = settings.html;
        editor.putBoolean("html_set_auto_fit_screen_width", html.autoFitScreenWidth);
        editor.putBoolean("html_set_block_network_image", html.blockNetworkImage);
        editor.putBoolean("html_set_is_text_mode", html.textMode);
        editor.putBoolean("html_set_show_zoom_controls", html.showZoomControls);
        editor.putInt("html_set_scale", html.scale);
    }

    /**
     * Writes the timestamp group as longs, including shelfShowMode, which is stored with putLong
     * like the times.
     */
    private void saveProgressSettings(ReaderSettings settings, SharedPreferences.Editor editor) {
        TimestampSettings timeSettings = settings.timestamps;
        editor.putLong("update_time", timeSettings.updateTime);
        editor.putLong("shelf_show_mode", timeSettings.shelfShowMode);
        editor.putLong("check_notification_time", timeSettings.checkNotificationTime);
        editor.putLong("enter_bookstore_time", timeSettings.enterBookstoreTime);
        editor.putLong("check_upload_book_time", timeSettings.checkUploadBookTime);
    }

    /**
     * Reads the general options, resets the gesture group, then reads margins, effects, info area,
     * toolbars and plugins. Any absent key keeps the value already in the object, except screen
     * light, reading mode and effect duration, which use their own defaults.
     */
    private void loadCommonSettings(ReaderSettings settings, SharedPreferences preferences) {
        CommonSettings common = settings.common;
        float currentLight = -1;
        // Any Throwable from reading the device brightness is swallowed, leaving -1.
        try {
            currentLight = DeviceUtil.getScreenBrightness(AppContext.getActivity());
        } catch (Throwable ignored) {
        }
        // Turns a brightness fraction into a percent for the fallback: 0.5 gives 50, 0.337 gives
        // 33 after truncation, and -1 stays -1.
        int existLight = (int) (currentLight == -1 ? -1 : (currentLight * 100));
        common.screenMode = readIntPref(preferences, "sys_set_common_screen_mode", common.screenMode);
        common.keepScreenOn = readIntPref(preferences, "sys_set_common_keep_screen_on", common.keepScreenOn);
        // The default is the device's current brightness rather than the field's value, so a first
        // run starts at the brightness the screen shows now.
        common.screenLight = readIntPref(preferences, "sys_set_common_screen_light1", existLight);
        common.autoSaveSecs = readIntPref(preferences, "sys_set_common_auto_save_secs", common.autoSaveSecs);
        common.showLastRead = preferences.getBoolean("sys_set_common_show_last_read", common.showLastRead);
        common.showSysCaption = preferences.getBoolean("sys_set_show_sys_caption", common.showSysCaption);
        common.showQuitDialog = preferences.getBoolean("sys_set_show_quit_dlg1", common.showQuitDialog);
        common.textDefaultTool = preferences.getString("sys_txt_def_tool", common.textDefaultTool);
        common.picDefaultTool = preferences.getString("sys_pic_def_tool", common.picDefaultTool);
        // An absent key sets reading mode to 0 rather than keeping the current field.
        common.screenReadingMode = readIntPref(preferences, "sys_set_screen_reading_mode",
                0);
        // Called here, before loadTextSettings reads the gesture keys; each absent gesture key
        // then keeps whatever reset leaves in the field.
        settings.gesture.reset();
        WorkAreaSettings area = settings.workArea;
        area.marginTop = preferences.getInt("sys_set_workarea_margin_top_v2", area.marginTop);
        area.marginBottom = preferences.getInt("sys_set_workarea_margin_bottom_v2", area.marginBottom);
        area.marginLeft = preferences.getInt("sys_set_workarea_margin_left_v2", area.marginLeft);
        area.marginRight = preferences.getInt("sys_set_workarea_margin_right_v2", area.marginRight);

        EffectSettings sound = settings.effects;
        sound.soundFxEnabled = preferences.getBoolean("sys_set_enable_sound_fx", sound.soundFxEnabled);
        sound.textPageFx.fxType = readIntPref(preferences, "sys_set_txt_page_fx_type", sound.textPageFx.fxType);
        sound.picPageFx.fxType = readIntPref(preferences, "sys_set_pic_page_fx_type", sound.picPageFx.fxType);
        sound.navigateFx.fxType = readIntPref(preferences, "sys_set_navigate_fx_type", sound.navigateFx.fxType);
        sound.fileChangeFx.fxType = readIntPref(preferences, "sys_set_file_change_fx_type", sound.fileChangeFx.fxType);
        // The text, picture and navigate types are applied right after they are read, so the apply
        // calls see the stored values, not the previous ones.
        sound.applyTextPageEffect(sound.textPageFx.fxType);
        sound.applyPicPageEffect(sound.picPageFx.fxType);
        sound.applyNavigateEffect(sound.navigateFx.fxType);
        // An absent duration defaults to 300 rather than to the current field.
        sound.setEffectDuration(readIntPref(preferences, "sys_set_fx_duration", 300));

        InfoAreaSettings info = settings.infoArea;
        info.fontSize = preferences.getInt("sys_set_infoarea_font_size", info.fontSize);
        // Raises anything below 36 to 36: a stored 20 loads as 36, 36 stays 36 and 48 stays 48;
        // the save side applies the same floor.
        info.fontSize = info.fontSize > 36 ? info.fontSize : 36;
        info.showBatteryIcon = preferences.getBoolean("sys_set_infoarea_show_bettery_icon", info.showBatteryIcon);

        //** Toolbar
        ToolbarSettings toolbars = settings.toolbars;
        // Absent toolbar keys keep the current slot value; the key suffix is one more than the
        // array index.
        toolbars.textToolbar[0] = readIntPref(preferences, "sys_set_txt_tb_1", toolbars.textToolbar[0]);
        toolbars.textToolbar[1] = readIntPref(preferences, "sys_set_txt_tb_2", toolbars.textToolbar[1]);
        toolbars.textToolbar[2] = readIntPref(preferences, "sys_set_txt_tb_3", toolbars.textToolbar[2]);
        toolbars.textToolbar[3] = readIntPref(preferences, "sys_set_txt_tb_4", toolbars.textToolbar[3]);
        toolbars.textToolbar[4] = readIntPref(preferences, "sys_set_txt_tb_5", toolbars.textToolbar[4]);

        toolbars.picToolbar[0] = readIntPref(preferences, "sys_set_pic_tb_1", toolbars.picToolbar[0]);
        toolbars.picToolbar[1] = readIntPref(preferences, "sys_set_pic_tb_2", toolbars.picToolbar[1]);
        toolbars.picToolbar[2] = readIntPref(preferences, "sys_set_pic_tb_3", toolbars.picToolbar[2]);
        toolbars.picToolbar[3] = readIntPref(preferences, "sys_set_pic_tb_4", toolbars.picToolbar[3]);
        toolbars.picToolbar[4] = readIntPref(preferences, "sys_set_pic_tb_5", toolbars.picToolbar[4]);

        toolbars.htmlToolbar[0] = readIntPref(preferences, "sys_set_html_tb_1", toolbars.htmlToolbar[0]);
        toolbars.htmlToolbar[1] = readIntPref(preferences, "sys_set_html_tb_2", toolbars.htmlToolbar[1]);
        toolbars.htmlToolbar[2] = readIntPref(preferences, "sys_set_html_tb_3", toolbars.htmlToolbar[2]);
        toolbars.htmlToolbar[3] = readIntPref(preferences, "sys_set_html_tb_4", toolbars.htmlToolbar[3]);
        toolbars.htmlToolbar[4] = readIntPref(preferences, "sys_set_html_tb_5", toolbars.htmlToolbar[4]);

        //** PlugInInfo
        PluginSettings plugInInfo = settings.plugins;
        plugInInfo.pdfEnabled = preferences.getBoolean("sys_set_plugin_pdf", plugInInfo.pdfEnabled);
        plugInInfo.comicEnabled = preferences.getBoolean("sys_set_plugin_comic", plugInInfo.comicEnabled);
        plugInInfo.mxEnabled = preferences.getBoolean("sys_set_plugin_mx", plugInInfo.mxEnabled);
        plugInInfo.voiceEnabled = preferences.getBoolean("sys_set_plugin_voice", plugInInfo.voiceEnabled);
    }

    /**
     * Reads the auto-scroll, text, typesetting, gesture, current theme, link and selection color
     * and volume-key options. It checks the background image and applies a floor to the row gap
     * along the way.
     */
    private void loadTextSettings(ReaderSettings settings, SharedPreferences preferences) {
        AutoScrollSettings autoScroll = settings.textCommon.autoScroll;
        autoScroll.scrollMode = readIntPref(preferences, "txt_set_scroll_mode", autoScroll.scrollMode);
        autoScroll.scrollTiming = preferences.getInt("txt_set_scroll_timing", autoScroll.scrollTiming);
        autoScroll.scrollSpeed = preferences.getInt("txt_set_scroll_speed", autoScroll.scrollSpeed);

        TextCommonSettings common = settings.textCommon;
        common.showSummary = preferences.getBoolean("txt_set_common_show_summary", common.showSummary);
        common.searchFromBegin = preferences.getBoolean("txt_set_common_search_from_begin",
                common.searchFromBegin);
        // The reading cache lives in the common group; an absent key sets it to 0.
        settings.common.readingCache = readIntPref(preferences, "sys_set_common_reading_cache",
                0);
        common.autoNextFile = preferences.getBoolean("txt_set_common_auto_next_file",
                common.autoNextFile);
        common.keepLastLine = preferences.getBoolean("txt_set_common_keep_last_line",
                common.keepLastLine);
        // Overwrites the static default charset shared by all CharCodec users, so loading changes
        // it for the whole process, not just for this settings object.
        CharCodec.DEFAULT_CHARSET_NAME = preferences.getString(
                "txt_set_common_def_charset_name",
                CharCodec.DEFAULT_CHARSET_NAME);

        // typeset
        TypesetSettings typeset = settings.typeset;
        typeset.indent = preferences.getBoolean("txt_set_typeset_indent", typeset.indent);
        typeset.zipBlank = readIntPref(preferences, "txt_set_typeset_zip_blank",
                typeset.zipBlank);
        typeset.chineseConvertMode = readIntPref(preferences,
                "txt_set_typeset_chinese_covert_mode", typeset.chineseConvertMode);
        typeset.wordBreak = preferences.getBoolean("txt_set_typeset_work_break",
                typeset.wordBreak);
        typeset.combineBreakLine = preferences.getBoolean("txt_set_typeset_combine_break_line",
                typeset.combineBreakLine);
        typeset.verticalMode = preferences.getBoolean("txt_set_typeset_vertical_mode",
                typeset.verticalMode);

        // Gesture values are strings read through readIntPref, except multi-touch zoom, which is a
        // boolean.
        GestureSettings gesture = settings.gesture;
        gesture.leftToRight = readIntPref(preferences,
                "txt_set_gesture_l2r_v2", gesture.leftToRight);
        gesture.topToBottom = readIntPref(preferences, "txt_set_gesture_t2b",
                gesture.topToBottom);
        gesture.showMenu = readIntPref(preferences, "txt_set_gesture_show_menu",
                gesture.showMenu);
        gesture.click = readIntPref(preferences, "txt_set_gesture_clk", gesture.click);
        gesture.longClick = readIntPref(preferences, "txt_set_gesture_long_click", gesture.longClick);
        gesture.clickInterval=readIntPref(preferences, "txt_set_gesture_clk_interval", gesture.clickInterval);
        gesture.leftTopToLeftBottom = readIntPref(preferences,
                "txt_set_gesture_lt2lb", gesture.leftTopToLeftBottom);
        gesture.rightTopToRightBottom = readIntPref(preferences,
                "txt_set_gesture_rt2rb", gesture.rightTopToRightBottom);
        gesture.multiTouchZoom = preferences.getBoolean(
                "txt_set_gesture_mulpt_zoom", gesture.multiTouchZoom);

        // Set only when an image is in use but its path cannot be used; acted on after the font
        // fields are loaded.
        boolean doubtIsFileExist = false;
        BackgroundSettings bkg = settings.theme.background;
        bkg.fillMode = readIntPref(preferences,
                "txt_set_theme_bkg_color_fill_mode_v2", bkg.fillMode);
        bkg.color = preferences.getInt("txt_set_theme_bkg_color_v2", bkg.color);
        bkg.useImage = preferences.getBoolean("txt_set_theme_bkg_use_img_v2", bkg.useImage);
        // The theme selection and image path are read only when an image is in use; otherwise
        // currentSelection and imagePath keep their in-memory values.
        if (bkg.useImage) {
            ThemePageGirdView.currentSelection = preferences.getLong(
                    "txt_set_theme_cur_sel", ThemePageGirdView.currentSelection);
            // Resolves the saved selection id to a preset theme item; a null result leaves the
            // stored path as it is.
            ThemeItem themeLevel = ThemeItem.byId(ThemePageGirdView.currentSelection);
            bkg.imagePath = preferences.getString("txt_set_theme_bkg_img_v2", bkg.imagePath);
            // When the preset has its own background image and it differs from the stored path,
            // the preset's path wins, so the selected theme decides the image.
            if (themeLevel != null && themeLevel.background != null
                    && !TextUtils.equals(bkg.imagePath, themeLevel.background.imagePath)) {
                bkg.imagePath = themeLevel.background.imagePath;
            }
            // no usable background image: fall back to a preset theme below
            if (bkg.imagePath == null
                    || (bkg.builtinImageIndex() == -1 && !FileUtils.isFile(bkg.imagePath))) {
                // A path counts as usable if builtinImageIndex finds it among the built-in images
                // or it names an existing file; a null path, or an external path with no file,
                // sets the flag.
                doubtIsFileExist = true;
            }
        }

        FontSettings font = settings.theme.textStyle;
        font.bold = preferences.getBoolean("txt_set_theme_font_bold", font.bold);
        font.renderQuality = readIntPref(preferences, "txt_set_theme_font_render_quality",
                font.renderQuality);
        font.fontName = preferences.getString("txt_set_theme_font_name", font.fontName);
        font.antiFlicker = preferences.getBoolean("txt_set_theme_font_anti_flicker",
                font.antiFlicker);
        font.shadow = preferences.getBoolean("txt_set_theme_font_shadow",
                font.shadow);
        font.fontSize = preferences.getInt("txt_set_theme_font_size_v2",
                font.fontSize);
        font.rowGap = preferences.getInt("txt_set_theme_font_row_gap",
                font.rowGap);
        // Row gaps below getThirdSize are replaced by getTwoThirdsSize; if those returned 10 and
        // 20, a stored 8 would load as 20 while 12 stays 12.
        font.rowGap = font.rowGap < DisplayDimens
                .getThirdSize() ? DisplayDimens
                .getTwoThirdsSize() : font.rowGap;
        font.fontColor = preferences.getInt("txt_set_theme_font_color_v2",
                font.fontColor);
        // Applied after all font fields are read, so whatever preset 9 sets is not overwritten by
        // the stored font values; the link, selection and key values below are still read
        // afterwards and can override it.
        if (doubtIsFileExist) {
            settings.theme.applyPreset(9);
        }

        LinkColors link = settings.theme.linkColors;
        link.textColor = preferences.getInt("txt_set_theme_link_tc", link.textColor);
        link.inactiveColor = preferences.getInt("txt_set_theme_link_ic", link.inactiveColor);
        link.clickedColor = preferences.getInt("txt_set_theme_link_cc", link.clickedColor);

        SelectionColors sel = settings.theme.selectionColors;
        sel.backgroundColor = preferences.getInt("txt_set_theme_sel_bkc", sel.backgroundColor);
        sel.textColor = preferences.getInt("txt_set_theme_sel_tc", sel.textColor);
        sel.annotationBackgroundColor = preferences.getInt("txt_set_theme_anno_bkc", sel.annotationBackgroundColor);

        settings.keyBindings.keyVolumeUp = preferences.getInt("txt_set_kb_vol_up",
                settings.keyBindings.keyVolumeUp);
        settings.keyBindings.keyVolumeDown = preferences.getInt("txt_set_kb_vol_down",
                settings.keyBindings.keyVolumeDown);
        // The secondary bindings mirror the primary ones after every load; they have no keys of
        // their own.
        settings.secondaryKeyBindings.keyVolumeUp = settings.keyBindings.keyVolumeUp;
        settings.secondaryKeyBindings.keyVolumeDown = settings.keyBindings.keyVolumeDown;
    }

    /**
     * Loads the day theme's font, link and selection colors and brightness; the row-gap floor used
     * for the current theme is not applied here.
     */
    private void loadDaytimeSettings(ReaderSettings settings, SharedPreferences preferences) {
        FontSettings font = settings.dayTheme.textStyle;
        font.bold = preferences.getBoolean("daytime_txt_set_theme_font_bold", font.bold);
        font.renderQuality = readIntPref(preferences, "daytime_txt_set_theme_font_render_quality",
                font.renderQuality);
        font.fontName = preferences.getString("daytime_txt_set_theme_font_name", font.fontName);
        font.antiFlicker = preferences.getBoolean("daytime_txt_set_theme_font_anti_flicker",
                font.antiFlicker);
        font.shadow = preferences.getBoolean("daytime_txt_set_theme_font_shadow",
                font.shadow);
        font.fontSize = preferences.getInt("daytime_txt_set_theme_font_size_v2",
                font.fontSize);
        font.rowGap = preferences.getInt("daytime_txt_set_theme_font_row_gap",
                font.rowGap);
        font.fontColor = preferences.getInt("daytime_txt_set_theme_font_color_v2",
                font.fontColor);

        LinkColors link = settings.dayTheme.linkColors;
        link.textColor = preferences.getInt("daytime_txt_set_theme_link_tc", link.textColor);
        link.inactiveColor = preferences.getInt("daytime_txt_set_theme_link_ic", link.inactiveColor);
        link.clickedColor = preferences.getInt("daytime_txt_set_theme_link_cc", link.clickedColor);

        SelectionColors sel = settings.dayTheme.selectionColors;
        sel.backgroundColor = preferences.getInt("daytime_txt_set_theme_sel_bkc", sel.backgroundColor);
        sel.textColor = preferences.getInt("daytime_txt_set_theme_sel_tc", sel.textColor);
        sel.annotationBackgroundColor = preferences.getInt("daytime_txt_set_theme_anno_bkc", sel.annotationBackgroundColor);

        // An absent day brightness falls back to common.screenLight, which loadCommonSettings has
        // already filled, so on a first run it equals the device brightness percent or -1.
        settings.dayTheme.screenLight = preferences.getInt("daytime_screenlight", settings.common.screenLight);
    }

    //拿出案人模式设置的屏幕亮度
    private void loadNightSettings(ReaderSettings settings, SharedPreferences preferences) {
        // Same pattern as loadDaytimeSettings, reading the neight_ keys that saveNightSettings
        // writes.
        FontSettings font = settings.nightTheme.textStyle;

        font.bold = preferences.getBoolean("neight_txt_set_theme_font_bold", font.bold);
        font.renderQuality = readIntPref(preferences, "neight_txt_set_theme_font_render_quality",
                font.renderQuality);
        font.fontName = preferences.getString("neight_txt_set_theme_font_name", font.fontName);
        font.antiFlicker = preferences.getBoolean("neight_txt_set_theme_font_anti_flicker",
                font.antiFlicker);
        font.shadow = preferences.getBoolean("neight_txt_set_theme_font_shadow",
                font.shadow);
        font.fontSize = preferences.getInt("neight_txt_set_theme_font_size_v2",
                font.fontSize);
        font.rowGap = preferences.getInt("neight_txt_set_theme_font_row_gap",
                font.rowGap);
        font.fontColor = preferences.getInt("neight_txt_set_theme_font_color_v2",
                font.fontColor);

        LinkColors link = settings.nightTheme.linkColors;
        link.textColor = preferences.getInt("neight_txt_set_theme_link_tc", link.textColor);
        link.inactiveColor = preferences.getInt("neight_txt_set_theme_link_ic", link.inactiveColor);
        link.clickedColor = preferences.getInt("neight_txt_set_theme_link_cc", link.clickedColor);

        SelectionColors sel = settings.nightTheme.selectionColors;
        sel.backgroundColor = preferences.getInt("neight_txt_set_theme_sel_bkc", sel.backgroundColor);
        sel.textColor = preferences.getInt("neight_txt_set_theme_sel_tc", sel.textColor);
        sel.annotationBackgroundColor = preferences.getInt("neight_txt_set_theme_anno_bkc", sel.annotationBackgroundColor);
        // Like the day theme, an absent night brightness falls back to the already loaded
        // common.screenLight.
        settings.nightTheme.screenLight = preferences.getInt("neight_screenlight", settings.common.screenLight);
    }

    private void loadPicSettings(ReaderSettings settings, SharedPreferences preferences) {
        PictureSettings pic = settings.picture;
        // The stored string is parsed to int, then narrowed to byte: 3 stays 3, but 200 would
        // become -56.
        pic.openMode = (byte) readIntPref(preferences, "pic_set_open_mode", pic.openMode);
        pic.alignMode = (byte) readIntPref(preferences, "pic_set_align_mode", pic.alignMode);
        pic.comicMode = preferences.getBoolean("pic_set_comic_mode", pic.comicMode);
    }

    private void loadHtmlSettings(ReaderSettings settings, SharedPreferences preferences) {
        HtmlSettings html = settings.html;
        html.autoFitScreenWidth = preferences.getBoolean("html_set_auto_fit_screen_width", html.autoFitScreenWidth);
        html.blockNetworkImage = preferences.getBoolean("html_set_block_network_image", html.blockNetworkImage);
        html.textMode = preferences.getBoolean("html_set_is_text_mode", html.textMode);
        html.showZoomControls = preferences.getBoolean("html_set_show_zoom_controls", html.showZoomControls);
        html.scale = preferences.getInt("html_set_scale", html.scale);
    }

    /**
     * Reads the timestamp group; two of the keys use fixed defaults instead of the current field
     * values.
     */
    private void loadProgressSettings(ReaderSettings settings, SharedPreferences preferences) {
        TimestampSettings ts = settings.timestamps;
        ts.updateTime = preferences.getLong("update_time", ts.updateTime);
        ts.shelfShowMode = preferences.getLong("shelf_show_mode", ts.shelfShowMode);
        ts.checkNotificationTime = preferences.getLong("check_notification_time", ts.checkNotificationTime);
        // With no stored value this becomes the moment of the load, so it keeps moving forward on
        // each load until a save writes it; the upload check time defaults to 0 instead.
        ts.enterBookstoreTime = preferences.getLong("enter_bookstore_time", System.currentTimeMillis());//默认为当前时间
        ts.checkUploadBookTime = preferences.getLong("check_upload_book_time", 0);
    }

    /**
     * read int preference from application settings.
     *
     * @param storedPrefs    store preference
     * @param preferenceName preference name
     * @param defaultVal     default value
     * @return preference value
     */
    private int readIntPref(SharedPreferences storedPrefs, String preferenceName,
            int defaultVal) {
        // Integer options are stored as decimal strings, and the default is turned into a string
        // too, so an absent key parses back to defaultVal. A key holding a non-number throws
        // NumberFormatException, and one written with putInt makes getString throw
        // ClassCastException, so these keys must only be written through writeIntPref.
        return Integer.parseInt(storedPrefs.getString(preferenceName,
                Integer.toString(defaultVal)));
    }

    /**
     * write int preference to application settings.
     *
     * @param editor         preference editor
     * @param preferenceName key name
     * @param value          preference value
     */
    private void writeIntPref(SharedPreferences.Editor editor, String preferenceName, int value) {
        // Counterpart of readIntPref: 42 is stored as the string "42", which readIntPref parses
        // back to 42.
        editor.putString(preferenceName, Integer.toString(value));
    }

    /**
     * read boolean preference from application settings.
     *
     * @param storedPrefs    store preference
     * @param preferenceName key name
     * @param defaultVal     default value
     * @return preference value
     */
    private boolean readBoolPref(SharedPreferences storedPrefs,
            String preferenceName, boolean defaultVal) {
        return Boolean.parseBoolean(storedPrefs.getString(preferenceName,
                Boolean.toString(defaultVal)));
    }

    /**
     * write boolean preference to application settings.
     *
     * @param editor         preference editor
     * @param preferenceName preference name
     * @param value          preference value
     */
    private void writeBoolPref(SharedPreferences.Editor editor, String preferenceName, boolean value) {
        editor.putString(preferenceName, Boolean.toString(value));
    }
}
