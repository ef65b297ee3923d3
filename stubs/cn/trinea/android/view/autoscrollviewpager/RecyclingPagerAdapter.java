// Stand-in for trinea's RecyclingPagerAdapter (cn.trinea AutoScrollViewPager library; not served): a
// PagerAdapter that builds each page with getView and hands views of pages that left back to it for reuse.
package cn.trinea.android.view.autoscrollviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;

public abstract class RecyclingPagerAdapter extends PagerAdapter {
    private final ArrayDeque<View> recycled = new ArrayDeque<View>();

    /** The page's view: convertView is a view of a page that left, or null. */
    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(position, recycled.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycled.push(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void notifyDataSetChanged() {
        recycled.clear();
        super.notifyDataSetChanged();
    }
}
