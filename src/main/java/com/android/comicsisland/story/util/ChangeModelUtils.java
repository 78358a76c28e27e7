/*
 * Converts between the app's story beans (StoryBean, StoryPartBean) and the reader library's
 * models (ChapterData, BookInfo, BookVolume) in both directions. Part beans number chapters from
 * one in oid, while the library models use a zero-based index, so every conversion shifts by one.
 * The BookInfo builder copies book fields and turns the part list into a BookVolumeList, and the
 * two reverse builders rebuild the book bean and part list from a BookInfo. buildPreReadParts
 * picks a run of parts starting at the current one for preloading.
 */
package com.android.comicsisland.story.util;

import android.text.TextUtils;

import com.android.comicsisland.bean.story.StoryBean;
import com.android.comicsisland.bean.story.StoryPartBean;
import com.android.comicsisland.utils.NumberUtils;
import com.peltario.txtreaderlib.file.FileItem;
import com.peltario.txtreaderlib.file.koc.model.ChapterData;
import com.peltario.txtreaderlib.model.BookInfo;
import com.peltario.txtreaderlib.model.BookVolume;
import com.peltario.txtreaderlib.model.BookVolumeList;
import com.peltario.txtreaderlib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ChangeModelUtils {

    /**
     * bean must not be null, as it is read without a check. Example: oid 1 gives index 0 and
     * indexKey "0".
     */
    public static ChapterData changePartModel(StoryPartBean bean){
        ChapterData data = new ChapterData();
        data.volumeId = bean.getVid()+"";
        data.name = bean.getVn();
        data.index = bean.getOid()-1;
        data.size = bean.getBs();
        data.isc = bean.getIsc();
        data.iamtpay = bean.getIamtpay();
        data.ivippay = bean.getIvippay();
        data.ext = bean.getExt();
        data.fn = bean.getFn();
        data.indexKey = String.valueOf(data.index);
        return data;
    }

    /**
     * A null data returns an empty bean rather than null. Reverse example: index 4 gives oid 5;
     * volumeId is turned back into an int by NumberUtils.toInt.
     */
    public static StoryPartBean changePartModel(ChapterData data){
        StoryPartBean bean = new StoryPartBean();
        if(data != null) {
            bean.setVn(data.name);
            bean.setVid(NumberUtils.toInt(data.volumeId));
            bean.setOid(data.index+1);
            bean.setExt(data.ext);
            bean.setFn(data.fn);
            bean.setIsc(data.isc);
            bean.setIvippay(data.ivippay);
            bean.setIamtpay(data.iamtpay);
            bean.setBs(data.size);
            bean.setFn(data.fn);
        }
        return bean;
    }

    /**
     * 根据小说集合和章节转换成nbs可以解析的数据
     * @param storyBean
     * @param partBeans
     * @return
     */
    public static BookInfo buildNBSBookInfo(StoryBean storyBean,List<StoryPartBean> partBeans){
        BookInfo bookInfo = new BookInfo();
        if(storyBean != null) {
            bookInfo.bookId = storyBean.bid;
            bookInfo.author = storyBean.au;
            bookInfo.name = storyBean.bn;
            // The byte size becomes display text, not a number.
            bookInfo.statusText = FileItem.formatSize(storyBean.bs);
            bookInfo.summary = storyBean.sm;
            bookInfo.freeMark = storyBean.fm;
            bookInfo.category = storyBean.bt;
            // paid is 0 for free books and 1 for all others.
            bookInfo.paid = storyBean.isFree() ? 0 : 1;
            // esFlag is 0 only when es equals "e" in any case; null or any other value gives 1,
            // while the raw value still goes to editStatus.
            bookInfo.esFlag = storyBean.es!= null && storyBean.es.equalsIgnoreCase("e") ? 0 : 1;
            bookInfo.channel = storyBean.chn;
            bookInfo.isOriginal = storyBean.isor;
            bookInfo.lastUpdateTime = storyBean.vlut;
            bookInfo.ibvo = storyBean.ibvo;
            bookInfo.updatedAt = storyBean.uat;
            bookInfo.editStatus = storyBean.es;
            // briefSummary reuses the full summary.
            bookInfo.briefSummary = storyBean.sm;
        }
        // A null or empty part list leaves volumes unset, so readers of the BookInfo must allow
        // for no volume list.
        if(partBeans != null && partBeans.size() > 0){
            int length = partBeans.size();
            BookVolumeList volumeList = new BookVolumeList();
            for(int i = 0;i< length;i++){
                StoryPartBean partBean = partBeans.get(i);
                BookVolume bookVolume = new BookVolume();
                bookVolume.volumeName = partBean.getVn();
                bookVolume.extension = partBean.getExt();
                bookVolume.wordCount = partBean.getWs();
                // The byte size goes through a string before NumberUtils.toInt turns it into the
                // int the volume holds.
                bookVolume.size = NumberUtils.toInt(String.valueOf(partBean.getBs()));
                bookVolume.paid = partBean.isFree() ? 0 : 1;
                bookVolume.volumeId = String.valueOf(partBean.getVid());
                // oid is one-based and index zero-based: oid 3 becomes index 2.
                bookVolume.index = partBean.getOid()-1;
                bookVolume.downloadType = partBean.getIsc();
                bookVolume.iamtpay = partBean.getIamtpay();
                bookVolume.ivippay = partBean.getIvippay();
                bookVolume.versionType = partBean.getBvt();
                volumeList.add(bookVolume);
            }
            bookInfo.volumes = volumeList;
        }

        return bookInfo;
    }

    /**
     * 根据nbs的小说信息构建小说基本信息的数据
     * @param bookInfo
     * @return
     */
    public static StoryBean buildStoryBean(BookInfo bookInfo){
        // A null bookInfo yields a bean with none of these fields set.
        StoryBean storyBean = new StoryBean();
        if(bookInfo != null) {
            storyBean.bid = bookInfo.bookId;
            storyBean.au = bookInfo.author;
            storyBean.bn = bookInfo.name;
            storyBean.sm = bookInfo.summary;
            storyBean.fm = bookInfo.freeMark;
            storyBean.bt = bookInfo.category;
            storyBean.chn = bookInfo.channel;
            storyBean.isor = bookInfo.isOriginal;
            storyBean.vlut = bookInfo.lastUpdateTime;
            storyBean.ibvo = bookInfo.ibvo;
            storyBean.uat = bookInfo.updatedAt;
            storyBean.es = bookInfo.editStatus;
            // publishTime is made a string and read back with StringUtils.toNumber to fill dput.
            storyBean.dput = StringUtils.toNumber(bookInfo.publishTime + "");
        }
        return storyBean;
    }

    /**
     * 根据nbs的小说信息构建小说分章数据
     * @param bookInfo
     * @return
     */
    public static List<StoryPartBean> buildStoryPartList(BookInfo bookInfo){
        // A null bookInfo or null volumes makes length 0, so an empty list comes back, never null.
        int length = 0;
        if(bookInfo != null && bookInfo.volumes != null){
            length = bookInfo.volumes.size();
        }
        List<StoryPartBean> partBeans = new ArrayList<>();
        if(length > 0){
            for(int i=0;i<length;i++){
                // Volume size and file name are not copied into the part beans.
                BookVolume volume = bookInfo.volumes.get(i);
                StoryPartBean partBean= new StoryPartBean();
                partBean.setVn(volume.volumeName);
                partBean.setExt(volume.extension);
                partBean.setWs(volume.wordCount);
                partBean.setVid(NumberUtils.toInt(volume.volumeId));
                partBean.setOid(volume.index+1);
                partBean.setIsc(volume.downloadType);
                partBean.setBvt(volume.versionType);
                partBean.setIamtpay(volume.iamtpay);
                partBean.setIvippay(volume.ivippay);
                partBeans.add(partBean);
            }
        }
        return partBeans;
    }

    /**
     * 构建需要预加载的章节
     * @param currentPartId
     * @param volumes
     * @param preCount
     * @return
     */
    public static List<StoryPartBean> buildPreReadParts(String currentPartId,List<StoryPartBean> volumes,int preCount){
        List<StoryPartBean> preBeans = new ArrayList<>();
        // An empty currentPartId, a null list or preCount 0 returns an empty list; a negative
        // preCount also returns empty, because the size test never passes.
        if(!TextUtils.isEmpty(currentPartId) && volumes != null && preCount != 0){
            boolean keep = false;
            for(int i=0;i<volumes.size();i++){
                // Parts are matched by their vid as text; once a match is found keep stays true,
                // so every later part is a candidate.
                if(TextUtils.equals(String.valueOf(volumes.get(i).getVid()),currentPartId)){
                    keep = true;
                }
                if(keep){
                    // The current part itself is included: vids 10, 11, 12, 13 with currentPartId
                    // "11" and preCount 2 give parts 11 and 12. If no vid matches, the list stays
                    // empty.
                    if(preBeans.size() < preCount) {
                        preBeans.add(volumes.get(i));
                    }
                }
            }
        }
        return preBeans;
    }
}
