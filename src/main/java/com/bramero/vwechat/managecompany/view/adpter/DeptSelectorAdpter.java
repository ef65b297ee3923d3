/*
 * Adapter for picking a department, where each row has a radio button labelled with the department
 * name and an open control. Clicks go to the presenter given through setPresenter: the radio
 * button returns that department as the selection, and the open control navigates into it. Each
 * bind points the holder at the current row's bean, and the listeners read that field when
 * clicked, so a recycled row acts on the item it last showed.
 */
package com.bramero.vwechat.managecompany.view.adpter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.presenter.IDeptSelectorPresenter;

import java.util.List;

public class DeptSelectorAdpter extends BaseAdapter {

    private List<BaseContactBean> items;
    private IDeptSelectorPresenter presenter;

    @Override
    public int getCount() {
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public BaseContactBean getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dept_seletor_item, null);
            holder = new ViewHolder();
            holder.radioButton = (RadioButton) view.findViewById(R.id.radio);
            holder.openView = view.findViewById(R.id.open);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.bind(getItem(i));
        return view;
    }

    public void setItems(List<BaseContactBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setPresenter(IDeptSelectorPresenter presenter) {
        this.presenter = presenter;

    }

    class ViewHolder {
        View openView;
        RadioButton radioButton;
        BaseContactBean contact;


        /**
         * Fresh listeners are set on every bind, replacing those from the row's previous item.
         */
        public void bind(BaseContactBean contact) {
            this.contact = contact;

            // The open listener is attached only if a presenter is already set at bind time, while
            // the radio listener checks the presenter at click time and so still works if
            // setPresenter is called after binding.
            if (openView != null && presenter != null) {
                openView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        // ViewHolder.this.contact is read when the click happens, giving the bean
                        // from the most recent bind.
                        presenter.navigateToDept(ViewHolder.this.contact);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

            if (radioButton != null) {
                radioButton.setText(contact.getName());
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        if (presenter != null) {
                            presenter.returnSelectedDept(ViewHolder.this.contact);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

        }
    }
}
