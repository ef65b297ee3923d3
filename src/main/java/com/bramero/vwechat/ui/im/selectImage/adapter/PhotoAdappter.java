/*
 * Supplies grid cells of photo thumbnails, drawing from either an explicit list of items or, when
 * that list is null, the album's own list. getCount, getItem and getView all branch on the same
 * null test, so the album is only read when items is null. Only in that mode does each cell set a
 * checkbox icon from the item's selected flag.
 */
package com.bramero.vwechat.ui.im.selectImage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.selectImage.entities.PhotoAibum;
import com.bramero.vwechat.ui.im.selectImage.entities.PhotoItem;

import java.util.ArrayList;

public class PhotoAdappter extends BaseAdapter
{

    private Context context;

    private LayoutInflater inflater = null;

    private PhotoAibum album;// 相册

    /**
     * May be null; null switches every method to the album's list.
     */
    private ArrayList<PhotoItem> items;// 显示原图的图片集合

    public PhotoAdappter(Context context,PhotoAibum album,ArrayList<PhotoItem> items)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.album = album;
        this.items = items;
    }

    @Override
    public int getCount()
    {
        if (items == null)
        {
            return album.getBitList().size();
        }
        return items.size();
    }

    @Override
    public View getView(final int position,View convertView,ViewGroup parent)
    {

        ViewHolder holder;

        if (convertView == null)
        {

            holder = new ViewHolder();
            // Cells are inflated once and reused through the holder stored in the tag, so
            // findViewById runs only for new views.
            convertView = inflater.inflate(R.layout.photoalbum_gridview_item,null);
            holder.image = (ImageView)convertView.findViewById(R.id.photo_img_view);
            holder.selectIcon = (ImageView)convertView.findViewById(R.id.photo_select);
            convertView.setTag(holder);

        } else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        String uri = "file://" + getItem(position).getPath();
        Glide.with(context).load(uri).crossFade().into(holder.image);
        // With an explicit items list the select icon is left untouched.
        if (null == items)
        {
            boolean flag = album.getBitList().get(position).isSelect();
            holder.selectIcon.setImageResource(flag ? R.drawable.cb_on : R.drawable.cb_normal);
        }
        return convertView;
    }

    static class ViewHolder
    {

        private ImageView image;

        private ImageView selectIcon;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public PhotoItem getItem(int position)
    {
        if (items == null)
        {
            return album.getBitList().get(position);
        }
        return items.get(position);
    }

}
