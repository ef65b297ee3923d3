/*
 * Drop-down picker showing one entry of the phone_type string array in a text box; tapping the box
 * opens a PopupWindow that lists every entry below it. Picking a row writes its text into the box,
 * stores its position in index and closes the window. The SpinnerSelecton methods read and set
 * that position; setSelection changes both text and index, while setSelectedItemPosition changes
 * index alone.
 */
package com.bramero.wechat.library_cardholder.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.wechat.library_cardholder.R;

@NBSInstrumented
public class SpinnerView extends RelativeLayout implements View.OnClickListener, SpinnerSelecton {
    private RelativeLayout spinner;
    private TextView mEtInput;
    private PopupWindow mWindow;
    /**
     * Runs during construction after the super constructor, so getContext is already available;
     * the adapter and setSelection index into this array.
     */
    private String[] mDatas = getContext().getResources().getStringArray(R.array.phone_type);
    /**
     * Position shown: last picked from the list or set by setSelection; 0 until then.
     */
    private int index = 0;

    public SpinnerView(Context context) {
        this(context, null);
    }

    /**
     * Inflates the spinner layout into this view, then makes the inner box clickable.
     */
    public SpinnerView(Context context, AttributeSet atrs) {
        super(context, atrs);
        inflate(context, R.layout.spinner, this);
        mEtInput = (TextView) findViewById(R.id.et_input);
        spinner = (RelativeLayout) findViewById(R.id.spinner);
        spinner.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Only the inner box has this listener, so only it opens the list.
        if (v == spinner) {
            clickArrow();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 点击调用下拉列表的方法
     */
    private void clickArrow() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item, null);
        // The window is created once, sized to the spinner's width at first opening plus 45
        // pixels, and later openings reuse that size.
        if (mWindow == null) {
            //创建PopupWindow
            mWindow = new PopupWindow(view, spinner.getWidth() + 45, LayoutParams.WRAP_CONTENT);
            //获取焦点
            mWindow.setFocusable(true);
            //点击外部popueWindow消失
            mWindow.setOutsideTouchable(true);
            mWindow.setBackgroundDrawable(new ColorDrawable());
        }
        ListView lv_type = (ListView) view.findViewById(R.id.spinner_data);
        lv_type.setAdapter(new MyAdapter());
        // Each opening shows the entry last picked or set.
        setSelection(index);
        lv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Reads the same array resource as mDatas: picking position 2 shows entry 2 and
                // stores 2, so the next opening shows entry 2 again.
                setText(SpinnerView.this.getContext().getResources()
                        .getStringArray(R.array.phone_type)[position]);
                setSelectedItemPosition(position);
                dismiss();
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        // Placed below the box, shifted 25 pixels left and 10 pixels up.
        mWindow.showAsDropDown(spinner, -25, -10);
    }

    public void dismiss() {
        if (mWindow != null) {
            mWindow.dismiss();
        }
    }

    @Override
    public int getSelectedItemPosition() {
        return index;
    }

    /**
     * 设置下标
     *
     * @param index 下标
     */
    @Override
    public void setSelectedItemPosition(int index) {
        // Only the position is stored; the text stays until setSelection or a pick changes it.
        this.index = index;
    }

    /**
     * 根据下标展示
     *
     * @param position 下标
     */
    @Override
    public void setSelection(int position) {
        // position must lie within mDatas, otherwise the access throws before index changes.
        setText(mDatas[position]);
        setSelectedItemPosition(position);
    }

    /**
     * 设置显示的文字
     *
     * @param type 文字
     */
    public void setText(String type) {
        mEtInput.setText(type);
    }

    /**
     * One row per entry of mDatas, with each row id equal to its position.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDatas.length;
        }

        @Override
        public Object getItem(int position) {
            return mDatas[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in the tag, so findViewById runs once per
            // inflated row.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.spinner_item, null);
                holder = new ViewHolder();
                holder.type = (TextView) convertView.findViewById(R.id.type);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.type.setText(mDatas[position]);
            return convertView;
        }
    }

    class ViewHolder {
        TextView type;
    }


}
