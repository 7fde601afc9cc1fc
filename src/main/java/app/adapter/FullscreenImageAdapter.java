/*
 * Pages through a list of bitmaps in a ViewPager, putting each one in a ZoomImageView inflated
 * from the fullscreen layout. Each page's view is also its key: instantiateItem adds the view and
 * returns it, and destroyItem removes that same object.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norveno.tefmo.amps.Utlity.ZoomImageView;
import com.rebha.nestien.R;

import java.util.ArrayList;

public class FullscreenImageAdapter extends PagerAdapter {
	
	private Activity _activity;
	private ArrayList<Bitmap> _bitmaps;
	private LayoutInflater inflater;
	
	// constructor
	public FullscreenImageAdapter(Activity activity,
			ArrayList<Bitmap> bitmaps) {
		this._activity = activity;
		this._bitmaps = bitmaps;
	}

	@Override
	public int getCount()
	{
		return this._bitmaps.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// This works because instantiateItem returns the inflated page view itself as the page
		// key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		Bitmap bmp= _bitmaps.get(position);
		View viewLayout;
		// The inflater is fetched again for every page and stored in the field.
		inflater = (LayoutInflater) _activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewLayout = inflater.inflate(R.layout.fullscreen_image, container,
				false);
		ZoomImageView imgDisplay = (ZoomImageView) viewLayout.findViewById(R.id.imgDisplay);
		imgDisplay.setImageBitmap(bmp);
		((ViewPager) container).addView(viewLayout);
		return viewLayout;	}
	
	/**
	 * The container is cast to ViewPager here, as in instantiateItem, so this adapter must be
	 * attached to a ViewPager.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);

	}

}
