/*
 * Lists the saved custom numbers, loaded from VoipSelectModel's stored strings. Each row's check
 * box mirrors the model's selectedNumbers. Tapping a row toggles the number in the selection, with
 * the model's member limit checked before adding. The row's delete label asks the model to remove
 * the saved number.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.voip.voipselect.model.VoipSelectModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义号码列表：勾选加入或移出本次电话会议，删除则从保存的号码中移除。
 */
public class VoipCustomAdapter extends BaseAdapter {
    private final List<String> numbers = new ArrayList<String>();

    /**
     * Reloads from the model's saved strings and redraws; refresh does the same.
     */
    public void initData() {
        numbers.clear();
        numbers.addAll(VoipSelectModel.getInstance().getSpStrings(null));
        notifyDataSetChanged();
    }

    /**
     * A null list empties the adapter.
     */
    public void setData(List<String> data) {
        numbers.clear();
        if (data != null) {
            numbers.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void refresh() {
        initData();
    }

    @Override
    public int getCount() {
        return numbers.size();
    }

    @Override
    public String getItem(int position) {
        return numbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voip_select_contact, parent, false);
        }
        final String number = numbers.get(position);
        final VoipSelectModel model = VoipSelectModel.getInstance();
        ((TextView) convertView.findViewById(R.id.voip_select_name)).setText(number);
        TextView delete = (TextView) convertView.findViewById(R.id.voip_select_phone);
        delete.setText(R.string.voip_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the model is told. numbers here keeps the entry until initData or setData
                // reloads it.
                model.removeSpItem(number);
            }
        });
        CheckBox check = (CheckBox) convertView.findViewById(R.id.voip_select_check);
        // Set on every bind from the model, so a recycled row never keeps another number's check
        // state.
        check.setChecked(model.selectedNumbers.contains(number));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.selectedNumbers.contains(number)) {
                    model.removeSelectedNumber(number);
                } else {
                    model.getDisplayMembers();
                    // When the model reports the limit reached, the number is not added and a
                    // toast names maxMembers.
                    if (!model.canAddMore()) {
                        Toast.makeText(v.getContext(), "参会人数不能超过" + model.maxMembers + "人！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    model.addSelectedNumber(number);
                }
                // Redraws so the check boxes match the new selection.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
