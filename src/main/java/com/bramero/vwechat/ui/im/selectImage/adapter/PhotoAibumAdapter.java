/*
 * Lists photo albums, one row each with a cover thumbnail and a label of the album name followed
 * by its count in parentheses. Rows are recycled through a tag-held ViewHolder, and getItem and
 * getItemId map a position to the list entry and to the position itself.
 */
package com.bramero.vwechat.ui.im.selectImage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.selectImage.entities.PhotoAibum;

import java.util.List;

public class PhotoAibumAdapter extends BaseAdapter
{

    private List<PhotoAibum> albums;

    private Context context;

    /**
     * Reassigned on every getView call, either to a fresh holder for a new row or to the one
     * tagged on the recycled row.
     */
    private ViewHolder holder;

    public PhotoAibumAdapter(List<PhotoAibum> albums, Context context)
    {
        this.albums = albums;
        this.context = context;
    }

    @Override
    public int getCount()
    {
        return albums.size();
    }

    @Override
    public Object getItem(int position)
    {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.photoalbum_item, null);
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.photoalbum_item_image);
            holder.nameView = (TextView) convertView.findViewById(R.id.photoalbum_item_name);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        String uri = "file://" + albums.get(position).getPath();
        Glide.with(context).load(uri).crossFade().into(holder.cover);

        // For an album named Camera with a count of 12 the label reads "Camera(12)".
        holder.nameView.setText(albums.get(position).getName() + "(" + albums.get(position).getCount() + ")");

        return convertView;
    }

    static class ViewHolder
    {

        ImageView cover;

        TextView nameView;

    }

}
