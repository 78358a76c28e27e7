/*
 * Builds an expandable list from appended consumption records: each group row shows the record's
 * time, the amount spent and the product, and each child row names one bought line. The type
 * passed to the constructor decides the amount: the deposit in coins for type 2, and the present
 * value converted by toCoupons for any other type. appendList only adds records and does not
 * notify, so the caller must trigger the redraw.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.android.comicsisland.bean.DaodanConsumBean;
import com.android.comicsisland.bean.PayProductLine;
import com.comics.hotoon.oversea.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Consumption history as an expandable list: a record per group (when, what was paid, what was
 * bought), its lines (chapters or items bought) as the children. Type 2 lists coins spent, any
 * other type (4) coupons spent, counted as MhjuanRechargeItem counts them (present x 100).
 */
public class ConsumeRecordAdapter extends BaseExpandableListAdapter {

    private static final int TYPE_COINS = 2;

    private final int type;
    private final List<DaodanConsumBean> records = new ArrayList<DaodanConsumBean>();

    public ConsumeRecordAdapter(int type) {
        this.type = type;
    }

    public void appendList(List<DaodanConsumBean> list) {
        if (list != null) {
            records.addAll(list);
        }
    }

    /** Coupons of a "present" value ("0.5" is 50); 0 when empty or not a number. */
    static int toCoupons(String present) {
        if (TextUtils.isEmpty(present)) {
            return 0;
        }
        try {
            // Multiplies by 100 and truncates, so "0.5" gives 50, "1.25" gives 125, and any part
            // below one coupon is dropped. A value that is not a number throws and returns 0.
            return (int) (Float.parseFloat(present) * 100);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public int getGroupCount() {
        return records.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A record with null lines has no children, which also means getChild is never asked for
        // them.
        List<PayProductLine> lines = records.get(groupPosition).lines;
        return lines == null ? 0 : lines.size();
    }

    @Override
    public DaodanConsumBean getGroup(int groupPosition) {
        return records.get(groupPosition);
    }

    @Override
    public PayProductLine getChild(int groupPosition, int childPosition) {
        return records.get(groupPosition).lines.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, so they name places rather than records, which is why
        // hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        // A recycled row is reused as it is; every text is set again below, so nothing from the
        // previous record shows through.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_consume_record_group, parent, false);
        }
        DaodanConsumBean record = records.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.consume_record_time)).setText(record.paymenttime);
        String amount;
        if (type == TYPE_COINS) {
            // An empty deposit shows as "-0" followed by the coin label; any other deposit is
            // shown as given, without conversion.
            amount = "-" + (TextUtils.isEmpty(record.deposit) ? "0" : record.deposit) + context.getString(R.string.daodan);
        } else {
            amount = "-" + toCoupons(record.present) + context.getString(R.string.mhjuan);
        }
        ((TextView) convertView.findViewById(R.id.consume_record_amount)).setText(amount);
        ((TextView) convertView.findViewById(R.id.consume_record_product)).setText(record.productname);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_consume_record_child, parent, false);
        }
        PayProductLine line = getChild(groupPosition, childPosition);
        String text;
        // Book and chapter names are used when either is present. Nulls become empty and trim
        // removes the joining space when one is missing, so a book name alone shows just that
        // name. Otherwise the sku name is shown.
        if (!TextUtils.isEmpty(line.chaptername) || !TextUtils.isEmpty(line.bookname)) {
            text = (line.bookname == null ? "" : line.bookname) + " "
                    + (line.chaptername == null ? "" : line.chaptername);
        } else {
            text = line.skuname == null ? "" : line.skuname;
        }
        ((TextView) convertView.findViewById(R.id.consume_record_line)).setText(text.trim());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows only display information and cannot be selected.
        return false;
    }
}
