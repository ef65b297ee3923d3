/*
 * Each item call goes to the single ItemAdapter that the constructor wraps around this adapter,
 * and each mutator returns this adapter so that calls can be chained.
 */
package com.mikepenz.fastadapter.adapters;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IItem;

import java.util.List;

/**
 * Stand-in for FastAdapter's FastItemAdapter (its "commons" module, not served): a FastAdapter
 * joined to one ItemAdapter that holds the items, with the item calls the project makes.
 */
public class FastItemAdapter<Item extends IItem> extends FastAdapter<Item> {

    private final ItemAdapter<Item> itemAdapter = new ItemAdapter<>();

    public FastItemAdapter() {
        itemAdapter.wrap(this);
    }

    public ItemAdapter<Item> getItemAdapter() {
        return itemAdapter;
    }

    public int getAdapterItemCount() {
        return itemAdapter.getAdapterItemCount();
    }

    /**
     * The stub draws no image at all, because onDraw never reads this flag; the library draws its
     * image drawable in the centre while this is on.
     */
    public List<Item> getAdapterItems() {
        return itemAdapter.getAdapterItems();
    }

    public Item getAdapterItem(int position) {
        return itemAdapter.getAdapterItem(position);
    }

    public FastItemAdapter<Item> set(List<Item> items) {
        itemAdapter.set(items);
        return this;
    }

    public FastItemAdapter<Item> setNewList(List<Item> items) {
        itemAdapter.setNewList(items);
        return this;
    }

    public FastItemAdapter<Item> set(int position, Item item) {
        itemAdapter.set(position, item);
        return this;
    }

    public FastItemAdapter<Item> add(List<Item> items) {
        itemAdapter.add(items);
        return this;
    }

    public FastItemAdapter<Item> remove(int position) {
        itemAdapter.remove(position);
        return this;
    }

    public FastItemAdapter<Item> clear() {
        itemAdapter.clear();
        return this;
    }
}
