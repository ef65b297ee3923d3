/*
 * Shows one page of the face keyboard in a grid. The constructor takes a slice of the
 * application's face map, starting at page times the page size, and counts how many faces fall in
 * it. getView then fills cells from that slice and leaves the rest blank. The last cell is always
 * the delete key, even on a page with no faces.
 */
package com.bramero.vwechat.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;

/**
 * One page of the face keyboard: BASICFACE_NUM cells of faces (empty past the last face), then
 * the delete key.
 */
public class GridViewFaceAdapter extends BaseAdapter {

    private final Activity activity;
    private final Object[] faces;
    private final int first;
    private final int faceCount;
    private final int perPage;

    public GridViewFaceAdapter(Activity activity, int page) {
        this.activity = activity;
        // The page size sets the width of the slice and the position of the delete key, which sits
        // at index perPage.
        this.perPage = VWeChatApplication.getInstance().BASICFACE_NUM;
        this.faces = VWeChatApplication.getInstance().getmFaceMap().values().toArray();
        // For example, with a page size of 20, page 2 starts at face 40.
        this.first = page * perPage;
        // Clamped to the range 0 to perPage. With 45 faces and a page size of 20, page 2 gets
        // min(20, 5) = 5 faces. Page 3 gets max(0, -15) = 0 faces.
        this.faceCount = Math.max(0, Math.min(perPage, faces.length - first));
    }

    @Override
    public int getCount() {
        // The extra cell is the delete key, so every page has perPage + 1 cells whatever its face
        // count.
        return perPage + 1;
    }

    @Override
    public Object getItem(int position) {
        // Blank cells and the delete key return null, so callers must check for null before using
        // a face.
        return position < faceCount ? faces[first + position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled ImageView, but still resets its size, scale and image below so nothing
        // from its old position shows.
        ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
        // 32 dp in pixels, using the screen density.
        int size = (int) (32 * activity.getResources().getDisplayMetrics().density);
        image.setLayoutParams(new AbsListView.LayoutParams(size, size));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (position < faceCount) {
            // The face map's values are cast to Integer drawable resource ids, so a value of any
            // other type fails here.
            image.setImageResource((Integer) faces[first + position]);
        } else if (position == perPage) {
            image.setImageResource(R.drawable.face_delete);
        } else {
            // Clears the image so a recycled cell doesn't keep a face from its old position.
            image.setImageDrawable(null);
        }
        return image;
    }
}
