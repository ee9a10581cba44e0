/*
 * Lets the user pick a video length from a drop-down list and, depending on the launch extras, an
 * inner or outer camera, then returns both choices to the caller. onCreate reads the isphoto,
 * canSwitchCamera and pickType extras, hides the camera row or the top content for pickType 36 and
 * 37, and wires the listeners. mDirection and mVideoTime are shared state: the radio group and the
 * popup list write them, and the OK handler copies them into the result intent along with
 * pickType. One PopupWindow is created up front and reused, and showVideoTimePopupWindow rebuilds
 * its content each time it opens.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.modules.BaseActivity;

public class MediaVideoTimePickerActivity extends BaseActivity {
    private View mLlVideoTimePicker;
    private ImageButton mTimeDroupView;
    private TextView mTvTime;
    private TextView mTitle;
    private View mLine;
    private LinearLayout mLcam;
    private PopupWindow mPopupWindow;
    private int mPadding;
    private RadioButton mRbIN;
    private RadioButton mRbOUT;
    private int mPickType;
    private View mTopContentView;
    private boolean mCameraflag;
    /**
     * These defaults are returned unchanged if the user never touches the camera group or the time
     * list.
     */
    private String mDirection="out";
    private String mVideoTime="3";
    private boolean mIsPht=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_activity_video_time_picker_test);
        mIsPht = getIntent().getBooleanExtra("isphoto",false);
        mCameraflag=getIntent().getBooleanExtra("canSwitchCamera", false);
        mPickType = getIntent().getIntExtra("pickType", -1);
        // Holds 10dp in pixels, for example 30px at a screen density of 3.
        mPadding = Functions.dip2px(this, 10);
        mPopupWindow = new PopupWindow();
        mTimeDroupView= (ImageButton) findViewById(R.id.time_drop_image);
        mTitle= (TextView) findViewById(R.id.frame_tv_title);
        mLine= findViewById(R.id.frame_v_line);
        mLlVideoTimePicker = findViewById(R.id.fl_time_select);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTopContentView=findViewById(R.id.ll_top_content);
        mRbIN = (RadioButton) findViewById(R.id.frame_rg_rb_in);
        mRbOUT = (RadioButton) findViewById(R.id.frame_rg_rb_out);
        mLcam=(LinearLayout) findViewById(R.id.frame_ll_cam);
        // For pickType 36 the top content is removed from the layout, while the divider stays in
        // the layout but is not drawn.
        if(mPickType==36){
            mTopContentView.setVisibility(View.GONE);
            mLine.setVisibility(View.INVISIBLE);
        }
        // For pickType 37 without camera switching, the camera row is removed entirely.
        if(mPickType==37){
            if(!mCameraflag){
                mLcam.setVisibility(View.GONE);
                mLine.setVisibility(View.INVISIBLE);
            }

        }

        mLlVideoTimePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing guard ignores taps while the list is open, so the popup is never
                // shown twice over itself.
                if (!mPopupWindow.isShowing()) {
                    mLlVideoTimePicker.setBackgroundResource(R.drawable.frame_top_corner_stroke_shape);
                    showVideoTimePopupWindow(mLlVideoTimePicker);
                    mTimeDroupView.setImageResource(R.drawable.frame_time_pick_dialog_drop_icon);
                    // While the list is open, the camera row is INVISIBLE and keeps its space; the
                    // popup's onDismiss sets it back to GONE.
                    if(mPickType==37) {
                        if(!mCameraflag)
                            mLcam.setVisibility(View.INVISIBLE);
                    }

                }
            }
        });

        final TextView cancleView = (TextView) findViewById(R.id.frame_tv_cancle);
        final TextView okView = (TextView) findViewById(R.id.frame_tv_ok);

        final RadioGroup radioGroup= (RadioGroup) findViewById(R.id.frame_rg);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two known ids change mDirection, and any other id keeps the previous
                // value.
                if (checkedId==R.id.frame_rg_rb_in){
                    mDirection="in";
                }else if (checkedId==R.id.frame_rg_rb_out){
                    mDirection="out";
                }
            }
        });

        cancleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup's window is dismissed before the activity finishes.
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                finish();
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A camera must be chosen only when switching is allowed and the choice is shown;
                // otherwise mDirection keeps its default "out".
                if(radioGroup.getCheckedRadioButtonId()==-1&&mCameraflag&&mPickType!=36){
                    showToast("请选择摄像头!");
                    return;
                }
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                // The result carries pickType echoed back, camera_type as "in" or "out", and
                // video_time as the text before the first "s" of the chosen entry.
                Intent resultIntent= new Intent();
                resultIntent.putExtra("pickType",mPickType);
                resultIntent.putExtra("camera_type",mDirection);
                resultIntent.putExtra("video_time",mVideoTime);
                setResult(RESULT_OK,resultIntent);
                finish();
            }
        });
    }

    @Override
    public void initNavigationBar() {

    }

    /*
    * 弹出时间选择对话框
    * */
    private void showVideoTimePopupWindow(View anchor) {
        // The width matches the anchor's measured width, so the list lines up under the time
        // field.
        final int popupWidth = anchor.getMeasuredWidth(); //popupwindow的宽度
        final View contentView = getLayout(R.layout.frame_video_time_item_layout);
        // This is three 50dp rows, for example 300px at a density of 2.
        final int popupHeight = Functions.dip2px(this, 50 * 3); //popupwindow的高度

        mPopupWindow.setWidth(popupWidth);
        mPopupWindow.setHeight(popupHeight);
        mPopupWindow.setContentView(contentView);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // A non-null background is set because, on older platform versions, a PopupWindow is
        // dismissed by outside touches only when it has one.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mLlVideoTimePicker.setBackgroundResource(R.drawable.frame_common_white_corner_stroke_shape);
                mTimeDroupView.setImageResource(R.drawable.frame_time_pick_left_arrow_icon);
                if(mPickType==37) {
                    if(!mCameraflag)
                        mLcam.setVisibility(View.GONE);
                }
            }
        });

       // Buttons in this group are addressed by list position, so the group needs one child for
       // each array entry, in the same order.
       final RadioGroup radioGroup= (RadioGroup) contentView.findViewById(R.id.rg_select_flag);

        final String[] dateString = getResources().getStringArray(R.array.frame_video_time_array);
        ListView listView = (ListView) contentView.findViewById(R.id.picker_list);
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.frame_video_time_list_item_layout, R.id.tv_hour, dateString));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mTvTime.setText(dateString[position]);
                String timeStr=dateString[position];
                // For an entry such as "10s", split gives ["10"], so mVideoTime becomes "10".
                String[] split = timeStr.split("s");
                mVideoTime = split[0];
                RadioButton rb= (RadioButton) radioGroup.getChildAt(position);
                rb.setChecked(true);
                mPopupWindow.dismiss();
            }
        });

        mPopupWindow.showAsDropDown(anchor);
    }
}
