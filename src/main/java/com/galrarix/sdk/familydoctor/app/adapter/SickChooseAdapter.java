/*
 * Shows a list of sick persons as selectable name chips in a RecyclerView and tracks which one is
 * chosen. Selection is stored on each item's choose value: setSelectedId marks the chosen item 2
 * and all others -1. Binding draws any positive value in the highlighted style and copies that
 * item's sick id back into selectedId. Row clicks are forwarded to the OnItemClickListener set
 * from outside, and the row position is stored in the view's tag.
 */
package com.galrarix.sdk.familydoctor.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrarix.lib.base.unit.RCDrawableUtil;
import com.galrarix.sdk.familydoctor.R;
import com.galrarix.sdk.familydoctor.dto.hdp.RCHBPRecordListDTO;

import java.util.ArrayList;
import java.util.List;

public final class SickChooseAdapter extends RecyclerView.Adapter {
    private List items = new ArrayList();
    private Context context;
    OnItemClickListener itemClickListener = null;
    /**
     * Stays -1 until setSelectedId is called or a chosen item is bound.
     */
    private long selectedId = -1;
    /**
     * Holds the id the choose flags were last rewritten for; it starts at 0 as a long field
     * default.
     */
    private long lastSelectedId;

    public SickChooseAdapter(Context context) {
        this.context = context;
    }

    private SickViewHolder createItemHolder(ViewGroup viewGroup) {
        View itemView = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(
                        R.layout.item_list_hbp_consult_choose_user,
                        viewGroup,
                        false);

        itemView.setOnClickListener(new SickItemClickListener(this));
        return new SickViewHolder(itemView);
    }

    private void bindItem(SickViewHolder itemHolder, int position) {
        itemHolder.itemView.setTag(position);
        RCHBPRecordListDTO.SicksDTO item = (RCHBPRecordListDTO.SicksDTO) items.get(position);
        itemHolder.nameView.setText(item.getSick_name());
        if (item.getChoose() > 0) {
            selectedId = item.getSick_id();
            itemHolder.nameView.setBackground(RCDrawableUtil.getMainColorDrawableBaseRadius(context));
            itemHolder.nameView.setTextColor(Color.WHITE);
        } else {
            itemHolder.nameView.setBackground(RCDrawableUtil.getDrawableStroke(context, 0, 1, Color.LTGRAY, RCDrawableUtil.getThemeAttrDimension(context, R.attr.RCButtonRadius)));
            itemHolder.nameView.setTextColor(Color.parseColor("#999999"));
        }

    }

    private List getItems() {
        return items;
    }

    public final long getSelectedId() {
        return selectedId;
    }

    /**
     * Example: with lastSelectedId at 0, setSelectedId(7) marks the item with sick id 7 as 2 and
     * every other item as -1, then records 7. A second call with 7 skips the loop but still
     * refreshes all rows. On a fresh adapter, setSelectedId(0) also skips the loop, because
     * lastSelectedId starts at 0.
     */
    public final void setSelectedId(long id) {
        this.selectedId = id;
        // Mark only the newly selected sick as chosen (2), all others as not chosen (-1)
        if (this.selectedId != lastSelectedId) {
            for (int i = 0; i < items.size(); i++) {
                RCHBPRecordListDTO.SicksDTO item = (RCHBPRecordListDTO.SicksDTO) items.get(i);
                item.setChoose(id == item.getSick_id() ? 2 : -1);
            }
            lastSelectedId = selectedId;
        }
        // Refreshes every row so the new choose values are redrawn, even when the loop was
        // skipped.
        notifyItemRangeChanged(0, items.size());
    }

    /**
     * Inserts before the current last item, so the last entry stays at the end. The list must not
     * be empty, because add at index -1 throws IndexOutOfBoundsException.
     */
    public final void addItem(RCHBPRecordListDTO.SicksDTO item) {
        items.add(items.size() - 1, item);
        // After the add, size()-2 is the index just filled. With 4 items, the new one goes to
        // index 3 and size becomes 5, and 5-2 is 3.
        notifyItemInserted(items.size() - 2);
    }

    /**
     * Replaces the content. The removal is announced with the old size before clearing, and an
     * empty list leaves the adapter empty. Elements are added to the adapter's own list, so later
     * additions to the passed list are not seen.
     */
    public final void setItems(List list) {
        if (items.size() > 0) {
            notifyItemRangeRemoved(0, items.size());
            items.clear();
        }
        if (list.size() > 0) {
            items.addAll(list);
            notifyItemRangeInserted(0, items.size());
        }
    }

    /**
     * Sets questionnaire id 1003 on the first item whose sick id equals selectedId and stops
     * there. If no item matches, nothing changes.
     */
    public final void markQuestionnaireDone() {
        for (int i = 0; i < items.size(); i++) {
            RCHBPRecordListDTO.SicksDTO item = (RCHBPRecordListDTO.SicksDTO) items.get(i);
            if (item.getSick_id() == selectedId) {
                ((RCHBPRecordListDTO.SicksDTO) items.get(i)).setQuestionnaire_id(1003);
                return;
            }
        }

    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SickViewHolder itemHolder = (SickViewHolder) holder;
        // The tag is the only row index a click passes on, because SickItemClickListener hands
        // over just the view.
        itemHolder.itemView.setTag(position);
        RCHBPRecordListDTO.SicksDTO item = (RCHBPRecordListDTO.SicksDTO) items.get(position);
        itemHolder.nameView.setText(item.getSick_name());
        // A positive choose value means chosen. The item is drawn in the main-color rounded style
        // with white text, and its sick id becomes selectedId. Zero or a negative value gets an
        // outlined light gray background and #999999 text.
        if (item.getChoose() > 0) {
            selectedId = item.getSick_id();
            itemHolder.nameView.setBackground(RCDrawableUtil.getMainColorDrawableBaseRadius(context));
            itemHolder.nameView.setTextColor(Color.WHITE);
        } else {
            itemHolder.nameView.setBackground(RCDrawableUtil.getDrawableStroke(context, 0, 1, Color.LTGRAY, RCDrawableUtil.getThemeAttrDimension(context, R.attr.RCButtonRadius)));
            itemHolder.nameView.setTextColor(Color.parseColor("#999999"));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(
                        R.layout.item_list_hbp_consult_choose_user,
                        parent,
                        false);

        // Each row gets its own forwarding listener, which reads itemClickListener at click time.
        // This means setOnItemClickListener still takes effect after rows already exist.
        view.setOnClickListener(new SickItemClickListener(this));
        return new SickViewHolder(view);
    }

    public final void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
