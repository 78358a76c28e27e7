/*
 * Turns a JSON array of topic objects into one flat list of RecyclerItem rows. parseTopics finds
 * each object's kind from its first matching type key, lets Gson map the whole object to that
 * kind's bean, and passes the bean to a build method. Each build method returns a header row,
 * where its type has one, followed by body rows. It returns an empty list for null or empty
 * content. Each builder passes its own constant to every entity it creates: 100 for comics, 101
 * ads, 102 recommendations, 103 videos, 109 novels. Rows keep array order, except advert topics
 * with adviewtype 4, which go to the front.
 */
package com.android.comicsisland.utils;

import com.android.comicsisland.bean.AdvertTopicBean;
import com.android.comicsisland.bean.AnimationDetailBean;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.ComicTopicBean;
import com.android.comicsisland.bean.NovelTopicBean;
import com.android.comicsisland.bean.RecomTopicBean;
import com.android.comicsisland.bean.RmListType1;
import com.android.comicsisland.bean.RmListType10;
import com.android.comicsisland.bean.RmListType11;
import com.android.comicsisland.bean.RmListType2;
import com.android.comicsisland.bean.RmListType3;
import com.android.comicsisland.bean.RmListType4;
import com.android.comicsisland.bean.RmListType5;
import com.android.comicsisland.bean.RmListType6;
import com.android.comicsisland.bean.RmListType7;
import com.android.comicsisland.bean.RmListType9;
import com.android.comicsisland.bean.RmListTypeRadius2;
import com.android.comicsisland.bean.RmTopAdListType;
import com.android.comicsisland.bean.TopBean;
import com.android.comicsisland.bean.VideoTopicBean;
import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.entitys.AdPositionEntity;
import com.android.comicsisland.entitys.BannerItemEntity;
import com.android.comicsisland.entitys.ComicGridEntity;
import com.android.comicsisland.entitys.ComicRecommendEntity;
import com.android.comicsisland.entitys.DiscountComicEntity;
import com.android.comicsisland.entitys.ListHeaderEntity;
import com.android.comicsisland.entitys.NovelListEntity;
import com.android.comicsisland.entitys.SpecialTopicEntity;
import com.comics.hotoon.oversea.R;
import com.google.gson.Gson;
import com.quadelia.hfrecyleviewlib.RecyclerItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicItemFactory {

    //一个素材的展示item类型多种可以扩展
    public static final String COMICS_VIEW_TYPE = "comicsviewtype";
    /**
     * The type keys are matched exactly against each object's key names; an object with no
     * matching key adds nothing.
     */
    public static final String ADV_VIEW_TYPE = "adviewtype";
    public static final String REVIEW_VIEW_TYPE = "reviewtype";
    public static final String VEDIO_VIEW_TYPE = "vedioviewtype";
    public static final String NOVEL_VIEW_TYPE = "novelviewtype";
    /**
     * 经过解析的返回的json数据
     * @param json
     * @param options
     */
    public static List<RecyclerItem> parseTopics(String json, DisplayImageOptions options){
        // One catch covers the whole loop, so a bad object stops every later object and the rows
        // built so far are returned; an invalid JSON string returns an empty list.
        List<RecyclerItem> list = new ArrayList<RecyclerItem>();
        try{
            //解析服务端的data
            JSONArray dataArray  = new JSONArray(json);
            Gson gson = new Gson();
            for (int i=0;i<dataArray.length();i++){
                JSONObject item = dataArray.getJSONObject(i);
                Iterator<String> keys =item.keys();
                //通过keys进行类型判断----针对每一类型的素材进行解析
                while(keys.hasNext()){
                    // The break after each match makes one object produce one topic even if it
                    // carries several type keys; which key wins follows the order keys() yields
                    // them in.
                    String key = keys.next();
                    if (COMICS_VIEW_TYPE.equals(key)){
                        //解析漫画--点击--展示多张漫画
                        ComicTopicBean comicTopicBean = gson.fromJson(item.toString(), ComicTopicBean.class);
                        List<RecyclerItem> comicItems = buildComicItems(comicTopicBean, options);
                        list.addAll(comicItems);
                        break;
                    }else if (ADV_VIEW_TYPE.equals(key)){
                        //--广告
                        AdvertTopicBean advertTopicBean = gson.fromJson(item.toString(), AdvertTopicBean.class);
                        // Type-4 ads are inserted at index 0, so later ones land before earlier
                        // ones: data [comic, ad4 A, ad4 B] gives [A] then [B, A, comic].
                        if(4 == advertTopicBean.getAdviewtype()){
                            List<RecyclerItem> advertItems = buildAdvertItems(gson.fromJson(item.toString(), AdvertTopicBean.class), options);
                            list.addAll(0,advertItems);
                        }else{
                            List<RecyclerItem> advertItems = buildAdvertItems(gson.fromJson(item.toString(), AdvertTopicBean.class), options);
                            list.addAll(advertItems);
                        }
                        break;
                    }else if (REVIEW_VIEW_TYPE.equals(key)){
                        //--推荐
                        RecomTopicBean recomTopicBean = gson.fromJson(item.toString(), RecomTopicBean.class);
                        List<RecyclerItem> recomItems = buildRecomItems(recomTopicBean, options);
                        list.addAll(recomItems);
                        break;
                    }else if (VEDIO_VIEW_TYPE.equals(key)){
                        //--视频
                        VideoTopicBean videoTopicBean = gson.fromJson(item.toString(), VideoTopicBean.class);
                        List<RecyclerItem> videoItems = buildVideoItems(videoTopicBean, options);
                        list.addAll(videoItems);
                        break;
                    }else if(NOVEL_VIEW_TYPE.equals(key)){
                        //小说
                        NovelTopicBean novelTopicBean = gson.fromJson(item.toString(), NovelTopicBean.class);
                        List<RecyclerItem> novelItems = buildNovelItems(novelTopicBean, options);
                        list.addAll(novelItems);
                        break;
                    }
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Only novelviewtype 1 yields rows: a header tagged "5" and titled with the topic name, then
     * one RmListType9 row holding the whole novel list. Any other value returns an empty list, so
     * the switch below only sees 1.
     */
    public static List<RecyclerItem> buildNovelItems(NovelTopicBean item,DisplayImageOptions imageOptions) {
        List<RecyclerItem> items = new ArrayList<>();
        //意外情况处理
        if(item==null||item.novellist==null||item.novellist.size()==0){
            return items;
        }
        //小说类型 目前只有一种
        if(item.novelviewtype==1){
            int novelviewtype = item.novelviewtype;
            RmListType1 head = new RmListType1();
            BookShopBannerBean headBean = new BookShopBannerBean();
            ListHeaderEntity headEntity = new ListHeaderEntity(109,item.icon,item.name);
            headBean.tag = "5";
            headBean.title = item.name;
            headEntity.setObj(headBean);
            head.setData(headEntity);
            head.setImageOptions(imageOptions);
            items.add(head);
            switch (novelviewtype) {
                case 1:
                    RmListType9 comic1 = new RmListType9();
                    NovelListEntity novelList = new NovelListEntity(109);
                    comic1.setData(novelList);
                    novelList.setNovels(item.novellist);
                    comic1.setImageOptions(imageOptions);
                    items.add(comic1);
                    break;
                default:
                    break;
            }
        }
        return items;
    }

    /**
     * 创建看漫画的素材Items
     *
     * @param item
     * @param imageOptions
     * @return
     */
    public static List<RecyclerItem> buildComicItems(ComicTopicBean item,DisplayImageOptions imageOptions) {
        // Once the list is non-empty, the header is always added first, with targetmethod "3" and
        // the special id as its target argument. Types 2 and 5 then add one grid row holding every
        // comic. Types 1, 3, 4 and 6 add one row per non-null comic. Any other type returns the
        // header alone.
        List<RecyclerItem> items = new ArrayList<RecyclerItem>();
        //如果一个单独的素材没有数据--直接不展示
        if(item==null || item.getComicslist()==null || item.getComicslist().size()==0){
            return items;
        }
        //展示漫画的类型
        int comicsviewtype = item.getComicsviewtype();
        //头部始终相同
        RmListType1 head = new RmListType1();
        ListHeaderEntity headEntity = new ListHeaderEntity(100,item.getIcon(),item.getName());
        BookShopBannerBean headBean = new BookShopBannerBean();
        //漫画sid(专题id)
        headBean.targetmethod = "3";
        headBean.title = item.getName();
        headBean.targetargument = String.valueOf(item.getSpecialid());
        headEntity.setObj(headBean);
        head.setData(headEntity);
        head.setImageOptions(imageOptions);
        items.add(head);
        //不同的类型单独处理
        if(comicsviewtype == 2){
            RmListType5 rmListType5 = new RmListType5();
            ComicGridEntity comicGridEntity = new ComicGridEntity(100);
            comicGridEntity.setComics(item.getComicslist());
            rmListType5.setData(comicGridEntity);
            rmListType5.setImageOptions(imageOptions);
            items.add(rmListType5);
        }else if(comicsviewtype == 5){
            RmListType10 rmListType10 = new RmListType10();
            ComicGridEntity comicGridEntity = new ComicGridEntity(100);
            comicGridEntity.setComics(item.getComicslist());
            rmListType10.setData(comicGridEntity);
            rmListType10.setImageOptions(imageOptions);
            items.add(rmListType10);
        }
        else{
            for (int i=0;i<item.getComicslist().size();i++) {
                VisitBookModel comicModel = item.getComicslist().get(i);
                if(comicModel!=null){
                    switch (comicsviewtype) {
                        // Types 1 and 4 share one layout: an RmListType4 row whose name, recommend
                        // words and image come from the comic and from keys of its extension data.
                        // Its click data holds targetmethod "4" and the bigbook_id.
                        case 1:
                        case 4:
                            RmListType4 comic4 = new RmListType4();
                            ComicRecommendEntity comicAddEntity = new ComicRecommendEntity(100);
                            comicAddEntity.setName(comicModel.bigbook_name);
                            comicAddEntity.setRecommendWords(JsonUtils2.getString(comicModel.extension, "recommendwords"));
                            comicAddEntity.setImageUrl(JsonUtils2.getString(comicModel.extension, "scfk344_202"));
                            comicAddEntity.setDiscount(comicModel.discount);
                            BookShopBannerBean bannerBean1 = new BookShopBannerBean();
                            bannerBean1.targetmethod = "4";
                            bannerBean1.targetargument = comicModel.bigbook_id;
                            comicAddEntity.setObj(bannerBean1);
                            comic4.setData(comicAddEntity);
                            comic4.setImageOptions(imageOptions);
                            items.add(comic4);
                            break;
                        case 3:
                            // These lines change the header objects already in items. The list
                            // holds the same objects, so the header row takes the gray title
                            // color, isBool and tag "4". This happens only when at least one comic
                            // is non-null.
                            headEntity.setTitleColor(R.color.gray_333333);
                            headBean.isBool = true;
                            headBean.tag = "4";
                            RmListType3 comic = new RmListType3();
                            DiscountComicEntity discountEntity = new DiscountComicEntity(100);
                            discountEntity.setDiscount(comicModel.discount);
                            // The rank is the 1-based list index, and null entries still use up an
                            // index: comics [a, null, b] are ranked 1 and 3.
                            discountEntity.setRank(i+1);
                            discountEntity.setName(comicModel.bigbook_name);
                            discountEntity.setImageUrl(JsonUtils2.getString(comicModel.extension, "scph404_190"));
                            discountEntity.setViewCount(comicModel.bigbookview);
                            discountEntity.setRecommendWords(JsonUtils2.getString(comicModel.extension, "recommendwords"));
                            BookShopBannerBean bannerBean2 = new BookShopBannerBean();
                            bannerBean2.targetmethod = "4";
                            bannerBean2.targetargument = comicModel.bigbook_id;
                            discountEntity.setObj(bannerBean2);
                            comic.setData(discountEntity);
                            comic.setImageOptions(imageOptions);
                            items.add(comic);
                            break;
                        // Type 6 builds the same kind of entity as types 1 and 4, but puts it in
                        // an RmListType11 row and reads the image from a different extension key.
                        case 6:
                            RmListType11 rmListType11 = new RmListType11();
                            ComicRecommendEntity recommendEntity = new ComicRecommendEntity(100);
                            recommendEntity.setName(comicModel.bigbook_name);
                            recommendEntity.setRecommendWords(JsonUtils2.getString(comicModel.extension, "recommendwords"));
                            recommendEntity.setImageUrl(JsonUtils2.getString(comicModel.extension, "xsyzfx"));
                            recommendEntity.setDiscount(comicModel.discount);
                            BookShopBannerBean bannerBean3 = new BookShopBannerBean();
                            bannerBean3.targetmethod = "4";
                            bannerBean3.targetargument = comicModel.bigbook_id;
                            recommendEntity.setObj(bannerBean3);
                            rmListType11.setData(recommendEntity);
                            rmListType11.setImageOptions(imageOptions);
                            items.add(rmListType11);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return items;
    }

    /**
     * 创建逛广告素材的Items
     *
     * @param item
     * @param imageOptions
     * @return
     */
    public static List<RecyclerItem> buildAdvertItems(AdvertTopicBean item, DisplayImageOptions imageOptions) {
        // Maps adviewtype to rows. Type 1 gives one RmListType2 banner per non-null ad, and type 3
        // does the same with RmListTypeRadius2. Type 2 gives a gray header with no "more" link
        // plus one RmListType6 carousel. Type 4 gives a single RmTopAdListType row with no header.
        // Any other value returns an empty list.
        List<RecyclerItem> items = new ArrayList<RecyclerItem>();
        //空数据
        if(item==null || item.getAdpositionlist()==null || item.getAdpositionlist().size()==0){
            return items;
        }

        int adviewtype = item.getAdviewtype();
        switch (adviewtype) {
            case 1:// 大图
                // Each ad bean is itself the row's click data, so the row carries the parsed ad's
                // own fields.
                for (BookShopBannerBean bannerBean : item.getAdpositionlist()) {
                    if(bannerBean!=null){
                        RmListType2 rm2 = new RmListType2();
                        BannerItemEntity entity2 = new BannerItemEntity(101);
                        entity2.setImageUrl(bannerBean.imageurl);
                        entity2.setObj(bannerBean);
                        rm2.setData(entity2);
                        rm2.setImageOptions(imageOptions);
                        items.add(rm2);
                    }
                }
                break;
            case 2://轮播图
                RmListType1 head = new RmListType1();
                ListHeaderEntity headEntity = new ListHeaderEntity(101,item.getIcon(),item.getName());
                headEntity.setTitleColor(R.color.gray_333333);
                headEntity.setObj(item);
                headEntity.setShowMore(false);
                head.setData(headEntity);
                head.setImageOptions(imageOptions);
                items.add(head);
                RmListType6 rm6 = new RmListType6();
                AdPositionEntity adEntity = new AdPositionEntity(101);
                // The carousel receives the full ad list, null entries included; only cases 1 and
                // 3 skip nulls. Both header and carousel hold the whole topic bean as their
                // object.
                adEntity.setAdPositions(item.getAdpositionlist());
                adEntity.setObj(item);
                rm6.setData(adEntity);
                rm6.setImageOptions(imageOptions);
                items.add(rm6);
                break;
            case 3:// 圆角大图
                for (BookShopBannerBean bannerBean : item.getAdpositionlist()) {
                    if(bannerBean!=null){
                        RmListTypeRadius2 cornerAd = new RmListTypeRadius2();
                        BannerItemEntity entity3 = new BannerItemEntity(101);
                        entity3.setImageUrl(bannerBean.imageurl);
                        entity3.setObj(bannerBean);
                        cornerAd.setData(entity3);
                        cornerAd.setImageOptions(imageOptions);
                        items.add(cornerAd);
                    }
                }
                break;
            // These rows have no header, and parseTopics places them at the top of the whole list.
            case 4:
                RmTopAdListType bottomAd = new RmTopAdListType();
                AdPositionEntity tmpEntity = new AdPositionEntity(101);
                tmpEntity.setAdPositions(item.getAdpositionlist());
                tmpEntity.setObj(item);
                bottomAd.setData(tmpEntity);
                bottomAd.setImageOptions(imageOptions);
                items.add(bottomAd);
                break;
        }
        return items;
    }

    /**
     * 创建推荐素材的Items
     *
     * @param item
     * @param imageOptions
     * @return
     */
    public static List<RecyclerItem> buildRecomItems(RecomTopicBean item, DisplayImageOptions imageOptions) {
        // Only reviewtype 1 together with retype 3 yields rows; any other pair returns an empty
        // list even when specials exist.
        List<RecyclerItem> items = new ArrayList<RecyclerItem>();
        if(item==null || item.getSpeciallist()==null || item.getSpeciallist().size()==0){
            return items;
        }
        int reviewtype = item.getReviewtype();
        int retype = item.getRetype();
        if (reviewtype == 1 && retype == 3) {
            //头部设置
            RmListType1 head = new RmListType1();
            ListHeaderEntity headEntity = new ListHeaderEntity(102,item.getIcon(),item.getName());
            headEntity.setTitleColor(R.color.gray_333333);
            BookShopBannerBean headBean = new BookShopBannerBean();
            headBean.targetmethod = "23";
            headBean.tag = "3";
            headEntity.setObj(headBean);
            head.setData(headEntity);
            head.setImageOptions(imageOptions);
            items.add(head);
            // Each non-null special becomes an RmListType7 card with a white star icon, its
            // collect count, name and third cover URL. Its target argument joins the special id
            // with "|3", so id 57 gives "57|3", and targetmethod is "9".
            for (TopBean topBean : item.getSpeciallist()) {
                if(topBean!=null){
                    RmListType7 tic3 = new RmListType7();
                    SpecialTopicEntity tE3 = new SpecialTopicEntity(102);
                    tE3.setCoverUrl(topBean.coverurl3);
                    tE3.setIconRes(R.drawable.ic_star_white);
                    tE3.setCount(topBean.collectcount);
                    tE3.setTitle(topBean.name);
                    BookShopBannerBean topBean3 = new BookShopBannerBean();
                    topBean3.targetmethod = "9";
                    topBean3.title = topBean.name;
                    topBean3.targetargument = topBean.specialid+"|3";
                    tE3.setObj(topBean3);
                    tic3.setData(tE3);
                    tic3.setImageOptions(imageOptions);
                    items.add(tic3);
                }
            }
        }
        return items;
    }

    /**
     * 创建玩动画素材的Items
     * @param item
     * @param imageOptions
     * @return
     */
    public static List<RecyclerItem> buildVideoItems(VideoTopicBean item,DisplayImageOptions imageOptions) {
        List<RecyclerItem> items = new ArrayList<RecyclerItem>();
        if(item==null || item.getVediolist()==null || item.getVediolist().size()==0){
            return items;
        }
        // Only vedioviewtype 1 is handled; other values return an empty list.
        int vedioviewtype = item.getVedioviewtype();
        switch (vedioviewtype) {
            case 1:
                RmListType1 head = new RmListType1();
                ListHeaderEntity headEntity = new ListHeaderEntity(103,item.getIcon(),item.getName());
                BookShopBannerBean headBean = new BookShopBannerBean();
                headBean.targetmethod = "21";
                // Unlike the other headers, this one fills name and id rather than title and
                // targetargument, with targetmethod "21".
                headBean.name = item.getName();
                headBean.id = String.valueOf(item.getSpecialid());
                headEntity.setObj(headBean);
                head.setData(headEntity);
                head.setImageOptions(imageOptions);
                items.add(head);
                // Each non-null video becomes an RmListType7 card like the recommendation cards,
                // but with the play icon, play count, brief and horizontal cover. Its click data
                // holds targetmethod "19" and the video id.
                for (AnimationDetailBean animationDetailBean : item.getVediolist()) {
                    if(animationDetailBean!=null){
                        RmListType7 tic3 = new RmListType7();
                        SpecialTopicEntity tE3 = new SpecialTopicEntity(103);
                        tE3.setCoverUrl(animationDetailBean.coverhorizontal);
                        tE3.setIconRes(R.drawable.video_play2);
                        tE3.setCount(animationDetailBean.playcount);
                        tE3.setTitle(animationDetailBean.name);
                        tE3.setBrief(animationDetailBean.brief);
                        BookShopBannerBean topBean3 = new BookShopBannerBean();
                        topBean3.targetmethod = "19";
                        topBean3.targetargument = animationDetailBean.id;
                        tE3.setObj(topBean3);
                        tic3.setData(tE3);
                        tic3.setImageOptions(imageOptions);
                        items.add(tic3);
                    }
                }
                break;
        }
        return items;
    }
}
