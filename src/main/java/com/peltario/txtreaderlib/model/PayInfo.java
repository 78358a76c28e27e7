/*
 * Parses a chapter-payment response and computes price summaries for ranges of chapters. fromJson
 * fills the fields and sorts chapterAmounts by index. fillPayStats, getChapterStats and
 * getDefaultStats then return arrays of count, amount due, full amount and a further count. When
 * getSelectedPromotion finds a VIP promotion, vipPayMode 0 makes the amount due 0, and mode 1
 * multiplies it by vipDiscountRate and truncates the result.
 */
package com.peltario.txtreaderlib.model;

import com.peltario.txtreaderlib.util.ByteArrayUtils;
import com.peltario.txtreaderlib.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayInfo
  implements Serializable
{
  private static final long serialVersionUID = 1001L;
  public String chapterLabel;
  public String note;
  public String status;
  public int rewardAmount;
  public int rewardPoints;
  public PaymentMethod[] promotions;
  public PromotionInfo[] vipPromotions;
  public String vipParentId;
  public String transactionId;
  public int chapterCount;
  public String userId;
  public String payTypeValue;
  public String payTypeKey;
  public boolean showPayGuide;
  public String unlockType;
  public int amount;
  public String fieldName;
  public int flag;
  public boolean payable;
  /**
   * Stays -1 unless cbvc supplies a number.
   */
  public int freeUntil;
  public float vipRate;
  public float vipDiscountRate;
  public int vipPayMode;
  public int amountPayMode;
  public List<ChapterAmount> chapterAmounts;
  
  public PayInfo()
  {
    this.payable = true;
    this.freeUntil = -1;
    this.vipRate = 0.0F;
    // Used when the response has no vdrt; fillPayStats does nothing when the rate is outside 0..1.
    this.vipDiscountRate = 0.2F;
    this.vipPayMode = 0;
    this.amountPayMode = 0;
    // Starts empty; fromJson clears and refills it, sorted by index.
    this.chapterAmounts = new ArrayList();
  }
  
  /**
   * Counts leading items while index - firstChapter <= numberOfChapters, so items must be sorted.
   * For example, with first 10, number 3 and indexes 8, 12, 13, 15 the result is 3, because 15 -
   * 10 = 5 ends the scan.
   */
  private int countInRange(int firstChapter, int numberOfChapters, List<ChapterAmount> items)
  {
    int ccnt = items.size();
    int retval = 0;
    for (int i = 0; (i < ccnt) && 
      ((items.get(i)).index - firstChapter <= numberOfChapters); i++) {
      retval++;
    }
    return retval;
  }
  
  public void fillPayStats(int start, int num, int[] chapterStatsOnPay)
  {
    // Returns without touching the array if the list is null, start is negative, num is not
    // positive or vipDiscountRate is outside 0..1.
    if ((this.chapterAmounts != null) && (start >= 0) && (num > 0) && (!(this.vipDiscountRate < 0.0F)) && (!(this.vipDiscountRate > 1.0F))) {
      // With no priced chapters, the whole range is free: [num, 0, 0, 0].
      if ((num == 0) || (this.chapterAmounts.size() == 0))
      {
        chapterStatsOnPay[0] = num;
        chapterStatsOnPay[1] = 0;
        chapterStatsOnPay[2] = 0;
        chapterStatsOnPay[3] = 0;
        return;
      }
    }
    else
    {
      return;
    }
    int tmpAmount = 0;
    int ccnt = this.chapterAmounts.size();
    // Sums leading entries up to index start + num - 1, and entries before start are included too.
    // For example, start 10, num 3, indexes 5, 11, 12, 13 with amounts 4, 5, 5, 5 gives 14, since
    // 13 - 10 + 1 = 4 > 3 ends the scan.
    for (int i = 0; (i < ccnt) && 
      (((ChapterAmount)this.chapterAmounts.get(i)).index - start + 1 <= num); i++) {
      tmpAmount += ((ChapterAmount)this.chapterAmounts.get(i)).amount;
    }
    int tmpAmount2 = tmpAmount;
    // Mode 0 makes the range free and mode 1 applies the discount, e.g. 14 * 0.2 = 2.8 truncates
    // to 2; any other mode keeps the full price.
    if (getSelectedPromotion() != null) {
      if (this.vipPayMode == 0) {
        tmpAmount2 = 0;
      } else if (this.vipPayMode == 1) {
        tmpAmount2 = (int)(tmpAmount * this.vipDiscountRate);
      }
    }
    // The caller's array needs at least four slots: count, amount due, undiscounted amount and the
    // count from countInRange.
    chapterStatsOnPay[0] = num;
    chapterStatsOnPay[1] = tmpAmount2;
    chapterStatsOnPay[2] = tmpAmount;
    chapterStatsOnPay[3] = countInRange(start, num, this.chapterAmounts);
  }
  
  public int[] getChapterStats(int num, int chapterLimit)
  {
    // Slot 4 is never set and stays 0. Example: a limit of 250 caps to 200, and with 150 priced
    // entries freeCount is 50, so num 60 gives [60, due, amount, 10] while num 40 gives [40, 0, 0,
    // 0].
    int[] retval = new int[5];
    
    // the limit is capped at 200
    int freeCount = (chapterLimit > 200 ? 200 : chapterLimit) - this.chapterAmounts.size();
    int notFree = this.amount;
    // Applies the same VIP rule as fillPayStats, but to the whole amount.
    if (getSelectedPromotion() != null)
    {
      if (this.vipPayMode == 0) {
        notFree = 0;
      } else if (this.vipPayMode == 1) {
        notFree = (int)(this.amount * this.vipDiscountRate);
      }
    }
    if (num > freeCount)
    {
      retval[0] = num;
      retval[1] = notFree;
      retval[2] = this.amount;
      retval[3] = (num - freeCount);
    }
    else
    {
      retval[0] = num;
      retval[1] = 0;
      retval[2] = 0;
      retval[3] = 0;
    }
    return retval;
  }
  
  public int[] getDefaultStats()
  {
    // Same layout as the paid branch of getChapterStats with the count slots zeroed: [0, due,
    // amount, 0, 0].
    int[] retval = new int[5];
    
    int notFree = this.amount;
    if (getSelectedPromotion() != null)
    {
      if (this.vipPayMode == 0) {
        notFree = 0;
      } else if (this.vipPayMode == 1) {
        notFree = (int)(this.amount * this.vipDiscountRate);
      }
    }
    retval[0] = 0;
    retval[1] = notFree;
    retval[2] = this.amount;
    retval[3] = 0;
    return retval;
  }
  
  private static void sortItems(List<ChapterAmount> items)
  {
    if ((items != null) && (items.size() > 0)) {
      Collections.sort(items, new Comparator<ChapterAmount>()
      {
        public int compare(ChapterAmount a, ChapterAmount b)
        {
          // Sorts ascending by index, which the prefix scans in fillPayStats and countInRange
          // depend on.
          return a.index - b.index;
        }
      });
    }
  }
  
  public static PayInfo fromJson(JSONObject data)
  {
    // Returns null for null data or on a JSONException; a non-numeric cbvc throws
    // NumberFormatException out of this method instead.
    if (data != null)
    {
      PayInfo retval = new PayInfo();
      try
      {
        // st, ramt and rpot are required; every later key is optional.
        retval.status = data.getString("st");
        retval.rewardAmount = data.getInt("ramt");
        retval.rewardPoints = data.getInt("rpot");
        if (data.has("ispt")) {
          // payable stays true unless ispt is present and not 1.
          retval.payable = (data.getInt("ispt") == 1);
        }
        if (data.has("vort")) {
          retval.vipRate = ((float)data.getDouble("vort"));
        }
        if (data.has("vdrt")) {
          retval.vipDiscountRate = ((float)data.getDouble("vdrt"));
        }
        if (data.has("cbvc"))
        {
          String freeUntil = data.getString("cbvc");
          if (!StringUtils.isEmpty(freeUntil)) {
            retval.freeUntil = Integer.parseInt(freeUntil);
          }
        }
        if (data.has("uat"))
        {
          // amt is read only when uat is present.
          retval.unlockType = data.getString("uat");
          if (data.has("amt")) {
            retval.amount = data.getInt("amt");
          }
        }
        if (data.has("tid")) {
          retval.transactionId = data.getString("tid");
        }
        if (data.has("uid")) {
          retval.userId = data.getString("uid");
        }
        if (data.has("ispg")) {
          // showPayGuide becomes false when ispg is 1 and true for any other value.
          retval.showPayGuide = (!(data.getInt("ispg") == 1));
        }
        // Both keys must be present, otherwise both fields stay null.
        if ((data.has("ptet")) && (data.has("ptev")))
        {
          retval.payTypeKey = data.getString("ptet");
          retval.payTypeValue = data.getString("ptev");
        }
        if (data.has("ivippay")) {
          retval.vipPayMode = data.getInt("ivippay");
        }
        if (data.has("iamtpay")) {
          retval.amountPayMode = data.getInt("iamtpay");
        }
        if (data.has("ifld")) {
          retval.fieldName = data.getString("ifld");
        }
        if (data.has("ifl")) {
          retval.flag = data.getInt("ifl");
        }
        if (data.has("vs"))
        {
          JSONArray array = data.getJSONArray("vs");
          if ((array != null) && (array.length() > 0))
          {
            int len = array.length();
            retval.chapterAmounts.clear();
            for (int i = 0; i < len; i++)
            {
              JSONObject json = array.getJSONObject(i);
              ChapterAmount amount = new ChapterAmount();
              // oid counts from one in the data, and index is stored from zero, so oid 1 becomes
              // index 0.
              amount.index = (json.getInt("oid") - 1);
              amount.amount = json.getInt("amt");
              retval.chapterAmounts.add(amount);
            }
            sortItems(retval.chapterAmounts);
          }
        }
        if (data.has("pms"))
        {
          JSONArray array = data.getJSONArray("pms");
          if ((array != null) && (array.length() > 0))
          {
            int len = array.length();
            retval.promotions = new PaymentMethod[len];
            for (int i = 0; i < len; i++)
            {
              JSONObject json = array.getJSONObject(i);
              retval.promotions[i] = PaymentMethod.parse(json);
            }
          }
        }
        if (data.has("vips"))
        {
          JSONArray array = data.getJSONArray("vips");
          if ((array != null) && (array.length() > 0))
          {
            // Only the first vips entry is read. Its atid and pms are required, so a missing one
            // makes the whole parse return null, and atid is copied into every PromotionInfo.
            JSONObject json = array.getJSONObject(0);
            if (json.has("fatid")) {
              retval.vipParentId = json.getString("fatid");
            }
            String atid = json.getString("atid");
            JSONArray pmArray = json.getJSONArray("pms");
            if ((pmArray != null) && (pmArray.length() > 0))
            {
              int len = pmArray.length();
              retval.vipPromotions = new PromotionInfo[len];
              for (int i = 0; i < len; i++)
              {
                retval.vipPromotions[i] = new PromotionInfo();
                JSONObject pmJson = pmArray.getJSONObject(i);
                retval.vipPromotions[i].amount = pmJson.getInt("amt");
                retval.vipPromotions[i].validDays = pmJson.getInt("dpd");
                retval.vipPromotions[i].accountId = atid;
                retval.vipPromotions[i].promotionId = pmJson.getString("pmid");
                retval.vipPromotions[i].promotionName = pmJson.getString("pnm");
              }
            }
          }
        }
        return retval;
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    return null;
  }
  
  /**
   * Returns the first promotion that ByteArrayUtils.isValid accepts and that has isVip set. It
   * returns null when there is none, which leaves the full price in every stats method.
   */
  public PaymentMethod getSelectedPromotion()
  {
    if (this.promotions != null)
    {
      int cnt = this.promotions.length;
      for (int i = 0; i < cnt; i++) {
        if ((ByteArrayUtils.isValid(this.promotions[i])) && (this.promotions[i].isVip)) {
          return this.promotions[i];
        }
      }
    }
    return null;
  }
}
