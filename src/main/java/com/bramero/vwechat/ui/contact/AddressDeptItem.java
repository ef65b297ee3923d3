/*
 * Expandable department row for the address book list, built on DeptItem and the FastAdapter
 * IExpandable contract. Each item keeps its children, its expanded state and a weak reference to
 * the view supplied by its creator. view() sets margins and icon size from static dimensions read
 * once from application resources. It picks an enterprise layout with an arrow, or an indented
 * sub-department layout, based on the inherited isEnterprise flag. Tapping the arrow asks the view
 * to toggle expansion at the row's current adapter position instead of changing the state here.
 */
package com.bramero.vwechat.ui.contact;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mikepenz.fastadapter.IExpandable;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

@NotProguard
public class AddressDeptItem extends DeptItem implements Serializable, IExpandable {

    /**
     * Resolved to pixels once when the class loads, so the application must already exist before
     * this class is first used.
     */
    private static int SPLITTER_MARGIN = (int) VWeChatApplication.getApplication().getResources().getDimension(R.dimen.dp_10);
    private static int SPLITTER_MARGIN2 = (int) VWeChatApplication.getApplication().getResources().getDimension(R.dimen.dp_9_0);
    private static int DEPT_MARGIN = (int) VWeChatApplication.getApplication().getResources().getDimension(R.dimen.dp_16);
    private static int ICON_SIZE_L = (int) VWeChatApplication.getApplication().getResources().getDimension(R.dimen.dp_49);
    private static int ICON_SIZE_S = (int) VWeChatApplication.getApplication().getResources().getDimension(R.dimen.dp_16);
    private static int ICON_SIZE_M = (int) VWeChatApplication.getApplication().getResources().getDimension(R.dimen.dp_13);
    private static int ORG_MARGIN_LEFT = (int) VWeChatApplication.getApplication().getResources().getDimension(R.dimen.dp_29);
    private static int ORG_MARGIN_Right = (int) VWeChatApplication.getApplication().getResources().getDimension(R.dimen.dp_19);

    private boolean isExpanded = false;
    /**
     * True for roots built by the presenter; it gives those rows a top gap except at position 0.
     */
    private boolean shouldMargin;
    private List<AddressDeptItem> subItems;
    private WeakReference<IAddressBookView> wrapper;

    protected AddressDeptItem(WeixinInfo contact, WeakReference<IAddressBookView> wrapper) {
        this(contact, wrapper, false);
    }

    protected AddressDeptItem(WeixinInfo contact,
                              WeakReference<IAddressBookView> wrapper, boolean shouldMargin) {
        super(contact);
        this.wrapper = wrapper;
        this.shouldMargin = shouldMargin;
    }

    @Override
    public boolean isAutoExpanding() {
        // The adapter never expands a row on click; expansion goes through setDeptExpanded on the
        // view.
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // Keeps DeptItem's equality; the presenter's contains check on children depends on it.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public List<AddressDeptItem> getSubItems() {
        return this.subItems;
    }

    @Override
    public boolean isExpanded() {
        return isExpanded;
    }

    @Override
    public AddressDeptItem withIsExpanded(boolean b) {
        this.isExpanded = b;
        return this;
    }

    @Override
    public AddressDeptItem withSubItems(List items) {
        // Stores the caller's list as given; it stays null when the presenter had no children to
        // add.
        subItems = items;
        return this;
    }

    @Override
    public void view(final ViewHolder holder, List payloads) {
        super.view(holder, payloads);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        // The first row sits flush with the top; later rows get DEPT_MARGIN only when shouldMargin
        // is set.
        if (holder.getAdapterPosition() == 0) {
            params.setMargins(0, 0, 0, 0);
        } else {
            params.setMargins(0, shouldMargin ? DEPT_MARGIN : 0, 0, 0);
        }
        RelativeLayout.LayoutParams paramsIcon = (RelativeLayout.LayoutParams) holder.deptIcon.getLayoutParams();
        if (isEnterprise) {
            paramsIcon.height = paramsIcon.width = ICON_SIZE_L;
            paramsIcon.leftMargin = SPLITTER_MARGIN2;
            paramsIcon.rightMargin = 0;
            // The arrow shows the current state, and its image is refreshed each time the row is
            // re-bound.
            holder.expandArrow.setImageResource(isExpanded() ? R.drawable.arrow_up : R.drawable.arrow_down);
            holder.expandArrow.setVisibility(View.VISIBLE);
            holder.subDeptStartView.setVisibility(View.GONE);
            holder.subDeptEndView.setVisibility(View.GONE);
        } else {
            // Non-enterprise rows get a small line icon with side margins. The arrow is hidden
            // with INVISIBLE, which keeps its space, and the sub-department connector views are
            // shown.
            holder.deptIcon.setImageResource(R.drawable.org_line);
            paramsIcon.height = paramsIcon.width = ICON_SIZE_M;
            paramsIcon.leftMargin = ORG_MARGIN_LEFT;
            paramsIcon.rightMargin = ORG_MARGIN_Right;
            holder.expandArrow.setVisibility(View.INVISIBLE);
            holder.subDeptStartView.setVisibility(View.VISIBLE);
            holder.subDeptEndView.setVisibility(View.VISIBLE);
        }
        holder.expandArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (wrapper != null && wrapper.get() != null) {
                    // The position is read at click time, so it stays correct if rows have moved
                    // since binding; the flag passed is the inverse of this item's current state.
                    wrapper.get().setDeptExpanded(holder.getAdapterPosition(), !isExpanded);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }
}
