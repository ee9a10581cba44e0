/*
 * Shows a swipeable pager of photo and video detail pages built from a list of user files passed
 * in the launching intent, opening at the requested position. onCreate turns each PIC or VIDEO
 * entity into a fragment in list order and gives that list to the pager adapter. The fragment list
 * is shared state: the delete button reads it, and onEventMainThread shrinks it. When the bus
 * reports a fragment, the handler removes it and closes the screen once none remain. Auto-rotate
 * is switched on in onCreate if it was off, and switched off in onDestroy if it is on.
 */
package com.fennovel.app.modules.device;

import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.fennovel.app.R;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.UserFileEntity;
import com.fennovel.app.modules.device.adapter.MediaComentDetailAdapter;
import com.fennovel.app.views.HackyViewPager;
import com.fennovel.app.views.NavigationView;

import java.util.ArrayList;
import java.util.List;

public class MediaVideoDetailsActivity extends BaseFragmentActivity {
    private HackyViewPager mVp;
    private MediaComentDetailAdapter mAdapter;
    private int mPosition;
    private List<MediaBaseFragment> mFragments = new ArrayList<>();
    private List<UserFileEntity> mDatas;
    /**
     * Static handle to the live activity, set in onCreate and cleared in onDestroy, so other code
     * can reach this screen only while it exists.
     */
    public static MediaVideoDetailsActivity mInstance;
    private String mAction;
    public NavigationView mNv;
    /**
     * Set when the delete button is pressed and never reset in this class, so later readers can
     * tell a delete started from this screen.
     */
    public boolean isClickToCel = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_activity_video_details);
        mInstance = this;
        mNv = findViewById(R.id.frame_nv);
        mAction = getIntent().getStringExtra("action");
        mPosition = getIntent().getIntExtra("position", 0);
        mDatas = getIntent().getParcelableArrayListExtra("userFileDatas");
        // A missing list ends the screen before any fragment, pager or listener is set up.
        if (mDatas == null) {
            showToast("没有可显示照片或视频");
            finish();
            return;
        }
        // i counts every entry of mDatas, including types that add no fragment, and is passed to
        // each fragment; only the entry whose index equals mPosition sets the title and, for a
        // video, gets true as its third argument.
        int i = 0;
        for (UserFileEntity entity : mDatas) {
            if (entity.getFileType().equals("PIC")) {
                if (i == mPosition) {
                    mNv.setNavTitle("照片");
                }
                mFragments.add(MediaPhotoDetailFragment.newInstance(i, mAction, entity));
            } else if (entity.getFileType().equals("VIDEO")) {
                if (i == mPosition) {
                    mNv.setNavTitle("视频");
                    mFragments.add(MediaVideoDetailsFragment.newInstance(i, mAction, true, entity));
                } else {
                    mFragments.add(MediaVideoDetailsFragment.newInstance(i, mAction, false, entity));
                }
            }
            i++;
        }
        mVp = findViewById(R.id.frame_view_pager);
        mAdapter = new MediaComentDetailAdapter(getSupportFragmentManager());
        mAdapter.setdata(mFragments);
        mVp.setAdapter(mAdapter);
        mVp.setCurrentItem(mPosition);
        mNv.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mNv.getRightIv().setVisibility(View.VISIBLE);
        mNv.getRightIv().setImageResource(R.drawable.frame_clean_all_icon);
        mNv.getRightIv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isClickToCel = true;
                // The pager's current index is used directly as an index into mFragments, so both
                // must keep the same order.
                MediaBaseFragment baseFragment = mFragments.get(mVp.getCurrentItem());
                if (baseFragment != null) {
                    baseFragment.delete();
                }
            }
        });
      // Turn on auto-rotate while this screen is shown
      if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
          try {
              Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION , 1);
          } catch (SecurityException e) {
              Log.w("MediaVideoDetails", "auto-rotate not changed", e);
          }
      }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (MediaBaseFragment fragment : mFragments) {
            // Landscape hides the navigation bar and calls setCanScroll(false); every other
            // orientation value takes the else branch and reverses both.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mNv.setVisibility(View.GONE);
                mVp.setCanScroll(false);
            } else {
                mNv.setVisibility(View.VISIBLE);
                mVp.setCanScroll(true);
            }
        }
    }

    /**
     * Acts only on events tagged "fragment" whose payload is a MediaBaseFragment; any other tag or
     * payload is ignored.
     */
    public void onEventMainThread(EventBusModel busModel){
        if ("fragment".equals(busModel.tag)){
            if(!(busModel.event instanceof MediaBaseFragment )){
                return;
            }
            Log.e("yzy","size------: "+mFragments.size() );
            MediaBaseFragment fragment = (MediaBaseFragment) busModel.event;
            int position = mFragments.indexOf(fragment);
            // The pager moves to the reported fragment's index before the list shrinks; the
            // adapter then gets the shortened list and is told to refresh.
            mVp.setCurrentItem(position);
            mFragments.remove(fragment);
            mAdapter.setdata(mFragments);
            mAdapter.notifyDataSetChanged();
            // Removing the last page leaves nothing to show, so the screen closes.
            if (mFragments.size() <= 0) {
                //退出Activity
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Writes the setting only when it currently reads 1; a SecurityException is logged and
        // teardown continues.
        if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            try {
                Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            } catch (SecurityException e) {
                Log.w("MediaVideoDetails", "auto-rotate not changed", e);
            }
        }
        // Cleared before super.onDestroy so the static field no longer points at the finished
        // activity.
        mInstance = null;
        super.onDestroy();
    }
}
