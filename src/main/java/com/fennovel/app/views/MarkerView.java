package com.fennovel.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

/**
 * A device marker drawn into a marker icon: the device name in a coloured bubble over the car image,
 * turned to the heading. Made anew for each marker icon.
 */
public class MarkerView extends LinearLayout {
    /** Local car images for the three states (the app ships one; the state shows in the bubble). */
    public static String mOffineDevice = "drawable://" + R.drawable.device_home_mark_online;
    public static String mStaticDevice = "drawable://" + R.drawable.device_home_mark_online;
    public static String mOnlineDevice = "drawable://" + R.drawable.device_home_mark_online;
    /**
     * Memory and disk caching lets a later setIcon find the loaded bitmap in the memory cache.
     */
    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();
    private final TextView mTitle;
    private final ImageView mIcon;

    public MarkerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        mTitle = new TextView(context);
        mTitle.setTextSize(12);
        mTitle.setSingleLine(true);
        mTitle.setPadding(2 * pad, pad, 2 * pad, pad);
        // The name stays hidden until setMarkerContent, so a marker without one shows only the
        // car.
        mTitle.setVisibility(GONE);
        addView(mTitle);
        mIcon = new ImageView(context);
        mIcon.setImageResource(R.drawable.device_home_mark_online);
        addView(mIcon);
    }

    /**
     * Sets the car image: a "drawable://" image at once, a remote one if the image loader already
     * holds it in memory; otherwise the image stays as it was while the loader fetches it into its
     * cache, so the marker made at the next refresh shows it.
     */
    public void setIcon(String icon) {
        // A null icon keeps the current image.
        if (icon == null) {
            return;
        }
        if (icon.startsWith("drawable://")) {
            // The rest must be a resource id, as in the fields above. Any other text throws
            // NumberFormatException.
            mIcon.setImageResource(Integer.parseInt(icon.substring("drawable://".length())));
            return;
        }
        ImageLoader loader = ImageLoader.getInstance();
        // Without an initialised loader, the current image stays.
        if (!loader.isInited()) {
            return;
        }
        // This matches cached bitmaps of any size for the uri, and the first is used.
        List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(icon, loader.getMemoryCache());
        if (!cached.isEmpty()) {
            mIcon.setImageBitmap(cached.get(0));
        } else {
            // There is no listener, so the result only lands in the caches and never reaches this
            // view.
            loader.loadImage(icon, OPTIONS, null);
        }
    }

    /** Shows the name in a bubble of the given background drawable and text colour resource. */
    public void setMarkerContent(String title, int bgDrawable, int colorRes) {
        mTitle.setText(title);
        mTitle.setBackgroundResource(bgDrawable);
        mTitle.setTextColor(getResources().getColor(colorRes));
        mTitle.setVisibility(VISIBLE);
    }

    /** Turns the car image clockwise to a heading in degrees. */
    public void setDegree(int degree) {
        // Only the car image turns, around its centre, so the name stays upright.
        mIcon.setRotation(degree);
    }
}
