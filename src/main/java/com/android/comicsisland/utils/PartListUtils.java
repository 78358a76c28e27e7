/*
 * Looks up chapters in a comic's list of PartInfoBean. Lookups by part_id scan the list in order,
 * while lookups by partnumber use binary search and so need the list sorted by chapter number.
 * findPartByNumber assumes descending order, while findAdjacentIndex and the start/end helpers
 * work out the direction with isDescending by comparing the first and last chapter numbers. The
 * next, previous and adjacent helpers all call findAdjacentIndex, and only getNextPart checks that
 * the index is in range.
 */
package com.android.comicsisland.utils;

import android.text.TextUtils;

import com.android.comicsisland.bean.PartInfoBean;

import java.util.List;

/**
 * 章节列表相关的工具方法
 */
public class PartListUtils {
    
    /**
     * 在章节列表中查找指定ID的章节索引
     * @param comicPartList 章节列表
     * @param partId 要查找的章节ID
     * @return 章节索引，如果未找到则返回-1
     */
    public static int findPartIndex(List<PartInfoBean> comicPartList, String partId) {
        // TextUtils.equals treats two nulls as equal, so a null partId matches the first part
        // whose id is null.
        if (comicPartList == null || comicPartList.isEmpty()) {
            return -1;
        }
        
        int size = comicPartList.size();
        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(comicPartList.get(i).getPart_id(), partId)) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * 根据章节号用二分查找章节（列表按章节号降序排列）
     * @param comicPartList 章节列表
     * @param partNumber 要查找的章节号
     * @return 找到的章节信息，如果未找到则返回null
     */
    public static PartInfoBean findPartByNumber(List<PartInfoBean> comicPartList, String partNumber) {
        // A result below zero, such as the -1 passed as the fallback, returns null before any
        // search.
        int partIndex = NumberUtils.parseInt(partNumber, -1);
        
        if (comicPartList == null || comicPartList.isEmpty() || 
            partIndex < 0) {
            return null;
        }
        
        int startIndex = 0;
        int endIndex = comicPartList.size() - 1;
        
        // For descending numbers [10,8,5,3] and target "5": mid 1 holds "8"; 5 is not greater, so
        // start becomes 2; mid 2 holds "5" and is returned. A match needs equal text, while only
        // the branch choice compares numbers.
        while (startIndex <= endIndex) {
            int midPoint = (startIndex + endIndex) / 2;
            if (TextUtils.equals(partNumber, comicPartList.get(midPoint).getPartnumber())) {
                return comicPartList.get(midPoint);
            }
            
            if (Integer.parseInt(partNumber) > Integer.parseInt(comicPartList.get(midPoint).getPartnumber())) {
                // In a descending list, larger numbers sit further left.
                endIndex = midPoint - 1;
            } else {
                startIndex = midPoint + 1;
            }
        }
        
        return null;
    }
    
    /**
     * 在章节列表中通过章节ID查找章节
     * @param comicPartList 章节列表
     * @param partId 要查找的章节ID
     * @return 找到的章节信息，如果未找到则返回null
     */
    public static PartInfoBean findPartById(List<PartInfoBean> comicPartList, String partId) {
        // An empty or null id returns null at once, and null entries in the list are skipped.
        if (comicPartList == null || comicPartList.isEmpty() || TextUtils.isEmpty(partId)) {
            return null;
        }
        
        for (PartInfoBean bean : comicPartList) {
            if (bean != null && partId.equals(bean.getPart_id())) {
                return bean;
            }
        }
        
        return null;
    }
    
    /**
     * 获取下一章节的索引
     * @param comicPartList 章节列表
     * @param currentPartId 当前章节号
     * @return 下一章节的索引，如果未找到则返回-1
     */
    public static int getNextPartIndex(List<PartInfoBean> comicPartList, String currentPartId) {
        // Adjustment 1 means the following chapter by number, whichever way the list is sorted.
        return findAdjacentIndex(comicPartList, currentPartId, 1);
    }

    /**
     * 获取上一章节的索引
     * @param comicPartList 章节列表
     * @param currentPartId 当前章节号
     * @return 上一章节的索引，如果未找到则返回-1
     */
    public static int getPrevPartIndex(List<PartInfoBean> comicPartList, String currentPartId) {
        // Adjustment 0 means the preceding chapter by number.
        return findAdjacentIndex(comicPartList, currentPartId, 0);
    }
    
    /**
     * 获取相邻章节的索引
     * @param comicPartList 章节列表
     * @param currentPartId 当前章节号
     * @param isNext true获取下一章，false获取上一章
     * @return 相邻章节的索引，如果未找到则返回-1
     */
    public static int getAdjacentIndex(List<PartInfoBean> comicPartList, String currentPartId, boolean isNext) {
        int adjustment = isNext ? 1 : 0;
        return findAdjacentIndex(comicPartList, currentPartId, adjustment);
    }
    
    /**
     * 查找相邻章节的索引（基于二分查找算法）
     * @param comicPartList 章节列表
     * @param currentPartId 当前章节号
     * @param adjustment 调整值，1表示获取下一章，0表示获取上一章
     * @return 相邻章节的索引，如果未找到则返回-1
     */
    private static int findAdjacentIndex(List<PartInfoBean> comicPartList, String currentPartId, int adjustment) {
        // Lists with fewer than two chapters return -1 at once. The index returned on a match is
        // midPoint ±1 without a bounds check, so it can be -1 or size().
        try {
            if (comicPartList == null || comicPartList.size() <= 1) {
                return -1;
            }
            
            int startIndex = 0;
            int endIndex = comicPartList.size() - 1;
            boolean isDescending = isDescending(comicPartList);
            
            while (startIndex <= endIndex) {
                int midPoint = (startIndex + endIndex) / 2;
                String midPointId = comicPartList.get(midPoint).getPartnumber();
                
                // Ascending [1,2,3,4] with current "3": mid 1 holds "2", so start becomes 2; mid 2
                // matches, giving 3 for next and 1 for previous. Descending [4,3,2,1] with current
                // "3" matches at 1, and next gives 0. A null currentPartId throws here, and the
                // catch turns it into -1.
                if (currentPartId.equals(midPointId)) {
                    // 根据排序方向返回相应的相邻索引
                    return adjustment == 0 ? 
                        (isDescending ? midPoint + 1 : midPoint - 1) : 
                        (isDescending ? midPoint - 1 : midPoint + 1);
                }
                
                // Order comes from NumberUtils.parseNumber, and the flags swap which half is kept.
                if (NumberUtils.parseNumber(currentPartId) > NumberUtils.parseNumber(midPointId)) {
                    if (isDescending) {
                        endIndex = midPoint - 1;
                    } else {
                        startIndex = midPoint + 1;
                    }
                } else {
                    if (isDescending) {
                        startIndex = midPoint + 1;
                    } else {
                        endIndex = midPoint - 1;
                    }
                }
            }
        } catch (Exception e) {
            // 忽略异常
        }
        
        return -1;
    }
    
    /**
     * 判断章节列表是否为降序排列
     * @param comicPartList 章节列表
     * @return true表示降序，false表示升序
     */
    public static boolean isDescending(List<PartInfoBean> comicPartList) {
        // Only the two ends are compared, so equal end numbers or a single chapter count as
        // ascending.
        if (comicPartList == null || comicPartList.size() == 0) {
            return false;
        }
        
        String firstPartId = comicPartList.get(0).getPartnumber();
        String lastPartId = comicPartList.get(comicPartList.size() - 1).getPartnumber();
        
        return NumberUtils.parseNumber(firstPartId) > NumberUtils.parseNumber(lastPartId);
    }
    
    /**
     * 获取起始章节
     * @param comicPartList 章节列表
     * @return 起始章节信息，如果列表为空则返回null
     */
    public static PartInfoBean getStartPart(List<PartInfoBean> comicPartList) {
        if (comicPartList == null || comicPartList.size() == 0) {
            return null;
        }
        
        // The start is the chapter with the lowest number at either end.
        return isDescending(comicPartList) ? 
                comicPartList.get(comicPartList.size() - 1) : 
                comicPartList.get(0);
    }
    
    /**
     * 获取终止章节
     * @param comicPartList 章节列表
     * @return 终止章节信息，如果列表为空则返回null
     */
    public static PartInfoBean getEndPart(List<PartInfoBean> comicPartList) {
        if (comicPartList == null || comicPartList.size() == 0) {
            return null;
        }
        
        // The end is the chapter with the highest number at either end.
        return isDescending(comicPartList) ? 
                comicPartList.get(0) : 
                comicPartList.get(comicPartList.size() - 1);
    }

    /**
     * 获取下一章节
     * @param comicPartList 章节列表
     * @param currentPartNumber 当前章节号
     * @return 下一章节信息，如果没有下一章则返回null
     */
    public static PartInfoBean getNextPart(List<PartInfoBean> comicPartList, String currentPartNumber) {
        int index = getNextPartIndex(comicPartList, currentPartNumber);
        // A null list makes getNextPartIndex return -1, so size() is never called on null. The
        // upper check catches the size() that findAdjacentIndex can return for the last chapter.
        if (index < 0 || index >= comicPartList.size()) {
            return null;
        }
        return comicPartList.get(index);
    }
}
