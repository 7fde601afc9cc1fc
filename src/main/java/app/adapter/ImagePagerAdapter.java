/*
 * Feeds a ViewPager one full-screen zoomable page per bitmap, inflating each page on demand and
 * removing it when the pager discards it.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norveno.tefmo.amps.Utlity.ZoomImageView;
import com.rebha.nestien.R;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    private Activity _activity;
    private ArrayList<Bitmap> bitmaps;
    private LayoutInflater inflater;

    // constructor
    public ImagePagerAdapter(Activity activity,
                                 ArrayList<Bitmap> bitmaps) {
        this._activity = activity;
        this.bitmaps = bitmaps;
    }

    @Override
    public int getCount() {
        return this.bitmaps.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by identity, which works because instantiateItem returns the inflated
        // view itself as the key. The cast requires the page layout's root to be a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ZoomImageView imgDisplay;

        Bitmap bitmap = bitmaps.get(position);

        // Looked up again for every page; the field holds only the latest one.
        inflater = (LayoutInflater) _activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.fullscreen_image,
                container, false);
        imgDisplay = (ZoomImageView) viewLayout.findViewById(R.id.imgDisplay);
        imgDisplay.setImageBitmap(bitmap);


        ((ViewPager) container).addView(viewLayout);

        // The view added to the pager doubles as the page key passed to isViewFromObject and
        // destroyItem.
        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((LinearLayout) object);
    }

}
