/*
 * Describes one payment option and builds it from a JSON object whose short keys map onto the
 * fields. parse requires "pmid" and "pnm"; the other keys are optional, and fields keep their
 * initial values when those keys are absent.
 */
package com.peltario.txtreaderlib.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.peltario.txtreaderlib.util.StringUtils;

public class PaymentMethod implements Serializable {

	/**
	 * Part of the serialized form: changing it makes instances serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1004L;

	/**
	 * 用户购买方式描述
	 */
	public String methodName;

	/**
	 * 付款方式id
	 */
	public int methodId;

	/**
	 * 提现标识，缺省为"1"
	 */
	public String withdrawFlag;

	/**
	 * 金额
	 */
	public int price;

	/**
	 * 原价
	 */
	public int rawPrice;

	/**
	 * 升级VIP方案号
	 */
	public int upgradeMethodId;

	/**
	 * Like payAmount and couponBalance below, this stays -1 when its key is absent or empty.
	 */
	public int saleAmount=-1;

	public int payAmount=-1;

	/**
	 * 优惠券余额
	 */
	public int couponBalance=-1;

	/**
	 * 支付方式
	 */
	public String methodType;

	/**
	 * 是否是VIP
	 */
	public boolean isVip;

	public boolean hasBalance;
	/**
	 * 用户等级
	 */
	public int userLevelRank;



	/**
	 * Returns null for null input or on any JSONException, for example a missing "pmid", and
	 * discards the partly filled object.
	 */
	public static PaymentMethod parse(JSONObject json) {
		PaymentMethod paymentWay = null;
		if (json != null) {
			paymentWay = new PaymentMethod();
			try {
				paymentWay.methodId = json.getInt("pmid");
				paymentWay.methodName = json.getString("pnm");
				paymentWay.withdrawFlag=json.has("wdr")?json.getString("wdr"):"1";
				if (json.has("pmt")) {
					paymentWay.methodType = json.getString("pmt");
				}
				// Amounts may arrive as strings. An empty string leaves the field unchanged: 0 for
				// price and rawPrice, -1 for the three amounts below. A non-numeric string throws
				// NumberFormatException, which the JSONException catch does not handle, so it
				// propagates out of parse.
				if (json.has("pot")) {
					String str = json.getString("pot");
					if (!StringUtils.isEmpty(str)) {
						paymentWay.price = Integer.parseInt(str);
					}
				}
				if (json.has("rpot")) {
					String str = json.getString("rpot");
					if (!StringUtils.isEmpty(str)) {
						paymentWay.rawPrice = Integer.parseInt(str);
					}
				}
				if (json.has("upmid")) {
					paymentWay.upgradeMethodId = json.getInt("upmid");
				}
				if (json.has("samt")) {
					String str = json.getString("samt");
					if (!StringUtils.isEmpty(str)) {
						paymentWay.saleAmount = Integer.parseInt(str);
					}
				}
				if (json.has("pamt")) {
					String str = json.getString("pamt");
					if (!StringUtils.isEmpty(str)) {
						paymentWay.payAmount = Integer.parseInt(str);
					}
				}
				if (json.has("cbvc")) {
					String str = json.getString("cbvc");
					if (!StringUtils.isEmpty(str)) {
						paymentWay.couponBalance = Integer.parseInt(str);
					}
				}
				// Runs only when both "ulv" and "amt" exist, but "ulvr" is also read with getInt,
				// so if it is missing parse returns null. isVip is a case-insensitive match on
				// "vip", and hasBalance is true when amt is 1 or more.
				if(json.has("ulv")&&json.has("amt")){
					paymentWay.isVip="vip".equalsIgnoreCase(json.getString("ulv"));
					paymentWay.hasBalance=json.getInt("amt")>0;
					paymentWay.userLevelRank=json.getInt("ulvr");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				paymentWay = null;
			}
		}
		return paymentWay;
	}
}
