/*
 * Parses a VIP offer response into volumes to read, VIP payment packages and a prompt code with
 * its text. parse handles the "vs", "vips" and "ivippay" keys in that order. It stops at the first
 * failure but keeps what it has already read. parseVolumes applies the same volume mapping to a
 * bare array.
 */
package com.peltario.txtreaderlib.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.peltario.txtreaderlib.file.koc.model.ChapterData;

public class VipInfo {
	/**
	 * Static, so the code and its text are shared by all instances. Each parse of a response with
	 * "vs" overwrites them, and a response without "vs" leaves them unchanged.
	 */
	public static int iflCode; // 后续阅读提示标识
	public static String iflName; //提示语
	public ArrayList<PromotionInfo> vipPayments; //VIP套餐列表
	public ArrayList<ChapterData> volumes; //vip卷列表
	public int vipPayFlag=0; //是否支持VIP支付

	/**
	 * Returns null only for null input. Every exception is swallowed, so a partly filled instance
	 * can come back; for example, volumes may hold only the entries before a bad one while
	 * vipPayments stays null.
	 */
	public static final VipInfo parse(JSONObject json) {
		if (json == null)
			return null;

		VipInfo vipInfo = new VipInfo();
		try {
			if (json.has("vs")) {  //卷
				JSONArray jsonVolumes = json.getJSONArray("vs");
				vipInfo.volumes = new ArrayList<ChapterData>();
				// When "vs" exists, "ifl" and "ifld" are required. If either is missing, parsing
				// stops with volumes empty and no payments read.
				iflCode = json.getInt("ifl");
				iflName = json.getString("ifld");

				for (int j = 0; j < jsonVolumes.length(); j++) {
					JSONObject jsonVolume = jsonVolumes.getJSONObject(j);
					if (jsonVolume.length() <= 0)
						continue;

					ChapterData volume = new ChapterData();
					volume.volumeName = jsonVolume.getString("vn"); //卷名
					volume.volumeId = jsonVolume.getString("vid"); //卷id
					// For example, "oid":1 gives index 0 and "isc":9 gives chapterCount 10.
					volume.index = jsonVolume.getInt("oid") - 1;
					volume.chapterCount = jsonVolume.getInt("isc") + 1; //章节数
					volume.volumeKey = jsonVolume.getString("vok");
					volume.size = jsonVolume.getLong("bs"); //大小

					vipInfo.volumes.add(volume);

				}
			}
			if (json.has("vips")) { //vip套餐
				JSONArray jsonLevel = json.getJSONArray("vips");
				if (jsonLevel != null && jsonLevel.length() > 0) {
					// Only the first VIP entry is used, and its "atid" is copied into every
					// package.
					JSONObject vipMethod = jsonLevel.getJSONObject(0);
					String atid = vipMethod.getString("atid");
					JSONArray vips = vipMethod.getJSONArray("pms");
					if (vips != null && vips.length() > 0) {
						int length = vips.length();
						vipInfo.vipPayments = new ArrayList<PromotionInfo>();
						for (int i = 0; i < length; i++) {
							PromotionInfo promotion = new PromotionInfo();
							JSONObject promotionInfo = vips.getJSONObject(i);
							promotion.amount = promotionInfo.getInt("amt"); //金额
							promotion.validDays = promotionInfo.getInt("dpd"); //使用期限
							promotion.accountId = atid;
							promotion.promotionId = promotionInfo.getString("pmid"); //套餐id
							promotion.promotionName = promotionInfo.getString("pnm"); //套餐名
							vipInfo.vipPayments.add(promotion);
						}
					}
				}
			}
			// vipPayFlag stays 0 when "ivippay" is absent or when an earlier step failed.
			if(json.has("ivippay")){  //是否支持VIP支付
				vipInfo.vipPayFlag=json.getInt("ivippay");
			}
		} catch (Exception e) {
		}
		return vipInfo;
	}

	/**
	 * Always returns a list. A null array throws on length() inside the try and yields an empty
	 * list, and a failing entry ends the loop while keeping the entries before it. Empty objects
	 * are skipped.
	 */
	public static final List<ChapterData> parseVolumes(JSONArray jsonVolumes) {
		List<ChapterData> volumes = null;
		try {
			volumes = new ArrayList<ChapterData>();
			for (int j = 0; j < jsonVolumes.length(); j++) {
				JSONObject jsonVolume = jsonVolumes.getJSONObject(j);
				if (jsonVolume.length() <= 0)
					continue;

				ChapterData volume = new ChapterData();
				volume.volumeName = jsonVolume.getString("vn");
				volume.volumeId = jsonVolume.getString("vid");
				volume.index = jsonVolume.getInt("oid") - 1;
				volume.chapterCount = jsonVolume.getInt("isc") + 1;
				volume.volumeKey = jsonVolume.getString("vok");
				volume.size = jsonVolume.getLong("bs");
				volumes.add(volume);
			}
		} catch (Exception e) {
		}
		return volumes;
	}
}
