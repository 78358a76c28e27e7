/*
 * Bottom dialog for choosing how to pay for a VIP order. It shows duration, price, a
 * struck-through original price and an optional daodan balance, and lists payment methods in a
 * grid where one entry is marked selected at a time. The caller sets prices and order text and
 * calls setDaodanPrice before showPay, so that a short daodan balance can drop the daodan option.
 * When the buy button, wired through setBuyListener, is pressed, the caller reads getPayType. The
 * grid adapter writes the tapped type into payType, which getPayType returns. Closing through the
 * cancel icon or dismiss also finishes the host Activity.
 */
package com.android.comicsisland.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.PayTypeBean;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.widget.MyGridView;
import com.comics.hotoon.oversea.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VipPayDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Payment type keys matched in showPay; only weixin, alipay, sms and daodan produce grid
	 * entries.
	 */
	public static final String PAY_TYPE_QPAY = "qpay";
	public static final String PAY_TYPE_ALIPAY = "alipay";
	public static final String PAY_TYPE_WEIXIN = "weixin";
	public static final String PAY_TYPE_BANK = "bank";
	public static final String PAY_TYPE_SMS = "sms";
	public static final String PAY_TYPE_DAODAN = "daodan";
	public static final String PAY_TYPE_RDO = "rdo";

	private TextView daodan;
	private TextView orderInfo;
	private TextView orderPrice;
	private TextView sourcePrice;
	private TextView overDaodan;
	private TextView orderPay;

	private ImageView cancle;

	private MyGridView mGridView;
	private MyAdapter mAdapter = null;

	private List<PayTypeBean> dataList = new ArrayList<PayTypeBean>();
	/**
	 * Empty until a grid item is tapped or getPayType falls back to the first entry.
	 */
	private String payType = "";

	/**
	 * Cleared by setDaodanPrice when the balance is below the price and read by showPay, so it
	 * only takes effect if setDaodanPrice runs first.
	 */
	private boolean showDaodanPay = true;

	private Context context;

	public VipPayDialog(Context context) {
		super(context, R.style.CommonDialog);
		this.context = context;
		initView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Called from the constructor, so every view field is set before any setter runs; the cancel
	 * icon is wired here, but the buy button waits for setBuyListener.
	 */
	@SuppressLint("InflateParams")
	private void initView() {
		View v = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_vip_buy, null);

		daodan = (TextView) v.findViewById(R.id.daodan);
		overDaodan = (TextView) v.findViewById(R.id.daodan_over);

		mGridView = (MyGridView) v.findViewById(R.id.pay_gridview);

		cancle = (ImageView) v.findViewById(R.id.cancle);
		orderInfo = (TextView) v.findViewById(R.id.duration);
		orderPrice = (TextView) v.findViewById(R.id.price);
		sourcePrice = (TextView) v.findViewById(R.id.sourcePrice);

		orderPay = (TextView) v.findViewById(R.id.buy);

		super.setContentView(v);

		cancle.setOnClickListener(this);

		mAdapter = new MyAdapter();
		mGridView.setAdapter(mAdapter);
	}

	/**
	 * Appends one PayTypeBean per recognised type, in the given order, to dataList, which is not
	 * cleared first; null or empty input adds nothing, and bank, qpay, rdo and unknown strings add
	 * nothing. For ["alipay","bank","weixin"] the grid shows alipay then weixin, with alipay
	 * preselected.
	 */
	public void showPay(List<String> paytypes) {

		if (paytypes != null && !paytypes.isEmpty()) {

			for (int i = 0; i < paytypes.size(); i++) {
				switch (paytypes.get(i)) {

				case PAY_TYPE_WEIXIN:
					PayTypeBean weixin = new PayTypeBean(
							context.getString(R.string.login_weixin),
							PAY_TYPE_WEIXIN, R.drawable.pay_weixin, false);
					dataList.add(weixin);
					break;
				case PAY_TYPE_ALIPAY:
					PayTypeBean alipay = new PayTypeBean(
							context.getString(R.string.pay_alipay),
							PAY_TYPE_ALIPAY, R.drawable.pay_alipay, false);
					dataList.add(alipay);
					break;
				case PAY_TYPE_BANK:

					break;
				case PAY_TYPE_SMS:
					PayTypeBean sms = new PayTypeBean(
							context.getString(R.string.pay_sms),
							PAY_TYPE_SMS, R.drawable.pay_sms, false);
					dataList.add(sms);
					break;

				case PAY_TYPE_DAODAN:

					if (showDaodanPay) {
						PayTypeBean daodan = new PayTypeBean(
								context.getString(R.string.daodan),
								PAY_TYPE_DAODAN, R.drawable.daodan_big, false);
						dataList.add(daodan);
					}
					break;
				default:
					break;
				}
			}
		}
		// Preselects the first entry so the grid always shows a choice; this matches getPayType's
		// fallback to the first entry.
		if (!dataList.isEmpty()) {
			dataList.get(0).isCheck = true;
		}
		if (mAdapter != null) {
			mAdapter.setList(dataList);
			mAdapter.notifyDataSetChanged();
		}
	}

	public void setSourcePrice(String source) {

		if (sourcePrice != null) {
			sourcePrice.setText(source);
			// Replaces the paint flags rather than adding to them, so strike-through and
			// anti-aliasing become the only flags.
			sourcePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		}
	}

	public void setOrderInfo(String order) {
		if (orderInfo != null) {
			orderInfo.setText(order);
		}
	}

	/**
	 * Converts both decimal strings to whole units by multiplying by 100 and truncating. With tag
	 * "recharge" both labels are hidden, and if either string is empty nothing changes. Example:
	 * price "1.5" and balance "2" give 150 and 200, so both labels show; balance "1" gives 100 <
	 * 150, so the labels are left alone and a later showPay omits the daodan option.
	 */
	public void setDaodanPrice(String daodan, String overDaodan1, String tag) {

		if (TextUtils.equals(tag, "recharge")) {
			this.daodan.setVisibility(View.GONE);
			overDaodan.setVisibility(View.GONE);
		} else if(!TextUtils.isEmpty(daodan)&&!TextUtils.isEmpty(overDaodan1)){
			int price = (int) (NumberUtils.toFloat(daodan) * 100);
			int over = (int) (NumberUtils.toFloat(overDaodan1) * 100);
			if (over >= price) {
				
				this.daodan.setVisibility(View.VISIBLE);
				this.daodan.setText(String.format(
						context.getString(R.string.buy_bip_daodan_price), price));
				this.overDaodan.setVisibility(View.VISIBLE);
				this.overDaodan.setText(String.format(
						context.getString(R.string.over_daodan), over));
				
			} else {
				showDaodanPay = false;
			}
		}
	}

	public void setOrderPrice(String price) {
		if (orderPrice != null) {
			orderPrice.setText(price);
		}
	}

	public void setBuyListener(android.view.View.OnClickListener listener) {
		orderPay.setOnClickListener(listener);
	}

	/**
	 * Returns the last tapped type; if none was tapped, it stores and returns the first entry's
	 * type, or "" when the list is empty.
	 */
	public String getPayType() {
		if (TextUtils.isEmpty(payType)) {
			if (!dataList.isEmpty()) {
				payType = dataList.get(0).type;
			}

		}
		return payType;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (context != null) {
			Activity activity = (Activity) context;
			if (activity != null) {
				activity.finish();
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.cancle:

			dismiss();

			break;

		default:
			break;
		}
	}

	/**
	 * Grid adapter over PayTypeBean that writes the dialog's payType when an item is tapped.
	 */
	class MyAdapter extends BaseListAdapter<PayTypeBean> {

		@Override
		public int getContentView() {
			return R.layout.dialog_pay_item;
		}
		
		/**
		 * Removes every entry whose type equals the argument, using the iterator so that removal
		 * during the loop is allowed, then redraws.
		 */
		public void removePayType(String type){
			Iterator<PayTypeBean> it=list.iterator();
			while(it.hasNext()){
				PayTypeBean pyt=it.next();
				if(TextUtils.equals(type,pyt.type)){
					it.remove();
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public void initView(View convertView, final int position,
				ViewGroup parent) {

			RelativeLayout layout = getView(convertView, R.id.layout);

			TextView textView = getView(convertView, R.id.textView);

			final PayTypeBean bean = getItem(position);

			// The background marks the selected entry.
			if (bean.isCheck) {
				layout.setBackgroundResource(R.drawable.vip_days_progress);

			} else {
				layout.setBackgroundResource(R.drawable.vip_days_normal);
			}

			textView.setText(bean.name);
			// bean.id is loaded as the icon drawable; setCompoundDrawables draws nothing without
			// bounds, hence setBounds.
			Drawable dail = context.getResources().getDrawable(bean.id);
			dail.setBounds(0, 0, dail.getMinimumWidth(), dail.getMinimumHeight());
			textView.setCompoundDrawables(dail, null, null, null);
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Single selection: the tapped position is checked and every other entry
					// cleared, then the whole grid redraws.
					for (int i = 0; i < list.size(); i++) {

						final PayTypeBean bean = list.get(i);
						if (position == i) {
							bean.isCheck = true;
							payType = bean.type;
						} else {
							list.get(i).isCheck = false;
						}
					}
					notifyDataSetChanged();

				}
			});

		}

	}

}
