/*
 * Holds one volume's metadata and an optional parent BookInfo, and converts them to and from a
 * flat JSON object: "v_" keys hold the volume and "b_" keys hold the book. fromJson reads back
 * every key toJson writes except "cls_name", and it requires several of the book keys, so a change
 * to a key name in one method needs the same change in the other.
 */
package com.peltario.txtreaderlib.model;

import org.json.JSONException;
import org.json.JSONObject;

public class BookVolume {
	/**
	 * 当前卷名
	 */
	public String volumeName;
	/**
	 * 扩展名
	 */
	public String extension;
	/**
	 * 卷字数
	 */
	public int wordCount;
	/**
	 * 卷大小
	 */
	public int size;
	public int downloadType = 0;
	/**
	 * 当前卷唯一标识
	 */
	public String volumeId;
	/**
	 * 当前卷在列表中索引
	 */
	public int index;
	public String coverUrl;
	/**
	 * 卷bvt
	 */
	public String versionType;
	/**
	 * 章节数
	 */
	public int chapterCount;
	public String fileHash;

	public String note;
	/**
	 * Optional parent. toJson writes the "b_" keys only when this is set, and fromJson always
	 * creates a new one.
	 */
	public BookInfo book;

	public String remark;
	public String authorName;
	public String language;
	public String description;
	public int rank;
	public int sortOrder;
	public int paid;
	public String iamtpay;
	public String ivippay;

	public BookVolume() {
		super();
	}

	public BookVolume(String volumeName, String extension, int wordCount,
                      int size, int downloadType, String volumeId) {
		super();
		this.volumeName = volumeName;
		this.extension = extension;
		this.size = size;
		this.wordCount = wordCount;
		this.downloadType = downloadType;
		this.volumeId = volumeId;
	}

	/**
	 * 将数据转换为JSON字符串
	 */
	public String toJson() {
		// Writes only the name, extension, size, downloadType and id of the volume; wordCount,
		// index, chapterCount and the other fields are not stored. JSONObject.put drops a key
		// whose value is null, and a JSONException makes the method return null.
		String json = null;
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("cls_name", "NBSBookVolume");
			jObject.put("v_name", volumeName);
			jObject.put("v_extName", extension);
			jObject.put("v_size", size);
			jObject.put("v_downloadType", downloadType);
			jObject.put("v_id", volumeId);
			if (book != null) {
			jObject.put("b_id", book.bookId);
			jObject.put("b_name", book.name);
			jObject.put("b_author", book.author);
			jObject.put("b_category", book.category);
			jObject.put("b_status", book.esFlag);
			jObject.put("b_size", book.statusText);
			jObject.put("b_summary", book.summary);
			jObject.put("b_star", book.star);
			jObject.put("b_downloadType", book.serialStatus);
			// freeMark is stored under "b_coverUrl" and coverUrl under "b_bookUrl". fromJson reads
			// them back with the same pairing, so renaming only one side would swap the two
			// values.
			jObject.put("b_coverUrl", book.freeMark);
			jObject.put("b_bookUrl", book.coverUrl);
			}
			json = jObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 从JSON中取出数据
	 */
	public static BookVolume fromJson(JSONObject jObject) {
		// Returns null for null input or when any required key is missing: "v_name", "v_size",
		// "v_downloadType", "v_id", "b_id", "b_name", "b_status", "b_size", "b_star" or
		// "b_downloadType". JSON written by toJson without a book therefore comes back as null.
		// The extension and the optional book keys fall back to null.
		BookVolume volume = null;
		if (jObject != null) {
			volume = new BookVolume();
			try {
				volume.volumeName = jObject.getString("v_name");
				volume.extension = jObject.optString("v_extName", null);
				volume.size = jObject.getInt("v_size");
				volume.downloadType = jObject.getInt("v_downloadType");
				volume.volumeId = jObject.getString("v_id");

				volume.book = new BookInfo();
				volume.book.bookId = jObject.getString("b_id");
				volume.book.name = jObject.getString("b_name");
				volume.book.author = jObject.optString("b_author", null);
				volume.book.category = jObject.optString("b_category", null);
				volume.book.esFlag = jObject.getInt("b_status");
				volume.book.statusText = jObject.getString("b_size");
				volume.book.summary = jObject.optString("b_summary", null);
				volume.book.star = (float) jObject.getDouble("b_star");
				volume.book.serialStatus = jObject.getInt("b_downloadType");
				volume.book.freeMark = jObject.optString("b_coverUrl", null);
				volume.book.coverUrl = jObject.optString("b_bookUrl", null);
			} catch (JSONException e) {
				e.printStackTrace();
				volume = null;
			}
		}
		return volume;
	}
}
