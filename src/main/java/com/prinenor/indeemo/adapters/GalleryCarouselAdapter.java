package com.prinenor.indeemo.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import androidx.viewpager.widget.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prinenor.indeemo.R;
import com.prinenor.indeemo.gallery.ChildGalleryItem;
import com.prinenor.indeemo.gallery.ImageGalleryItem;

import java.util.ArrayList;

/**
 * Pages through local image files. Each page decodes its file only when the pager instantiates it.
 */
public class GalleryCarouselAdapter extends PagerAdapter {

    private Activity _activity;
    private ArrayList<ChildGalleryItem> _imagePaths;
    private LayoutInflater inflater;

    // constructor
    public GalleryCarouselAdapter(Activity activity, ArrayList<ChildGalleryItem> imagePaths) {
        this._activity = activity;
        this._imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return this._imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) _activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.gallery_carousel_item, container, false);

        ImageView imgDisplay = view.findViewById(R.id.imgDisplay);

        // Decode the bitmap in full ARGB_8888 quality
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();

        bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // The file is sampled down by powers of two while it still covers the screen in at least
        // one dimension, so a page never holds far more pixels than it can show.
        // Every item must be an ImageGalleryItem, or the cast throws.
        String path = ((ImageGalleryItem) _imagePaths.get(position)).getLocation();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bmOptions);
        DisplayMetrics metrics = _activity.getResources().getDisplayMetrics();
        int sampleSize = 1;
        while (bmOptions.outWidth / (sampleSize * 2) >= metrics.widthPixels
                || bmOptions.outHeight / (sampleSize * 2) >= metrics.heightPixels) {
            sampleSize *= 2;
        }
        bmOptions.inSampleSize = sampleSize;
        bmOptions.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeFile(path, bmOptions);

        /* Associate the Bitmap to the ImageView */
        imgDisplay.setImageBitmap(bm);

        // The pager needs the page attached to the container before it is returned.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view returned by instantiateItem.
        container.removeView((RelativeLayout) object);
    }
}
