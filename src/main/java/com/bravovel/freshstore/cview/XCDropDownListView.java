/*
 * Shows the selected refund reason in a clickable row. A click opens a PopupWindow listing the
 * items below the row, and a second click closes it. Choosing an entry writes its record info into
 * the row's text and its record number into selectedValue, then closes the popup. A non-null
 * popupWindow marks the popup as open, and dismissPopup clears it. setItemsData adds items and
 * preselects the first entry of the list it receives.
 */
package com.bravovel.freshstore.cview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravovel.freshstore.R;
import com.bravovel.freshstore.bean.RefundInfoReasonDataInfo;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

import unnamed.DensityUtils;

public class XCDropDownListView extends LinearLayout {

    /**
     * The click handler in initView treats a non-null value as "popup open".
     */
    public PopupWindow popupWindow = null;
    public ArrayList<RefundInfoReasonDataInfo> items = new ArrayList<RefundInfoReasonDataInfo>();

    public TextView selectedText;
    public ImageView arrowView;
    public View contentView;
    /**
     * This holds the record number of the current choice. It stays "0" until setItemsData or a
     * pick changes it.
     */
    public String selectedValue = "0";

    public XCDropDownListView(Context context) {
        this(context, null);
    }

    public XCDropDownListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XCDropDownListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void dismissPopup() {
        // Clearing the field after dismissing lets the next click build a new popup.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public void initView() {
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dropdownlist_view,
                this, true);
        selectedText = (TextView) this.findViewById(R.id.text);
        arrowView = (ImageView) this.findViewById(R.id.btn);

        this.setOnClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (popupWindow == null) {
                    showPopupWindow();
                } else {
                    dismissPopup();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * A new content view and adapter are built on each open, so the list always reflects the
     * current items.
     */
    public final void showPopupWindow() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(R.layout.dropdownlist_popupwindow, null, false);
        ListView listView = (ListView) contentView.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes items directly because the adapter lists them in the same
                // order.
                selectedText.setText(items.get(position).getRecordInfo());
                selectedValue = items.get(position).getRecordNo();
                dismissPopup();
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

        // The adapter holds the same items list object, not a copy.
        listView.setAdapter(new DropDownAdapter(getContext(), items));

        // The popup is 335dp wide, and its height wraps the list.
        popupWindow = new PopupWindow(contentView, DensityUtils.dp2px(335f), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        // With a background drawable set, touches outside the popup close the window.
        popupWindow.setOutsideTouchable(true);
        // The popup is anchored below this view, aligned to its left edge.
        popupWindow.showAsDropDown(XCDropDownListView.this);
    }

    public class DropDownAdapter extends BaseAdapter {

        public Context context;
        public ArrayList<RefundInfoReasonDataInfo> items;
        public LayoutInflater inflater;

        public DropDownAdapter(Context context, ArrayList<RefundInfoReasonDataInfo> items) {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // An item's id is its position in the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dropdown_list_item, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tv);
                holder.container = (LinearLayout) convertView.findViewById(R.id.layout_container);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textView.setText(items.get(position).getRecordInfo());
            items.get(position).toString();
            return convertView;
        }
    }

    /**
     * This caches the looked-up child views of one row.
     */
    public static class ViewHolder {
        public TextView textView;
        public LinearLayout container;

    }

    /**
     * This returns the record number of the selection, not its display text.
     */
    public String getItemsData() {
        return selectedValue;
    }

    public void setItemsData(ArrayList<RefundInfoReasonDataInfo> list) {
        // New entries are appended to any existing ones, not swapped in.
        items.addAll(list);
        // The preselection comes from the first element of the given list, not of items. An empty
        // list makes get(0) throw IndexOutOfBoundsException.
        selectedText.setText(list.get(0).getRecordInfo());
        selectedValue = list.get(0).getRecordNo();
    }

}
