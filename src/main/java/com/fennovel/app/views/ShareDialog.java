/*
 * Builds a share dialog pinned to the bottom of the window. The constructor lays it out, fills the
 * six-item grid and shows it at once, so any setter called afterwards changes a dialog that is
 * already on screen. The QR image is rendered once, from a ZXing bit matrix, as an ARGB bitmap of
 * black and white pixels. Callers react to the chosen platform through setOnItemClickListener,
 * whose positions follow the order of the names in the array.
 */
package com.fennovel.app.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.utils.Constant;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Share picker at the bottom of the screen; it shows itself when made. Its grid items are
 * HashMaps whose "ItemText" is the platform's name (copy, WeChat, moments, QQ, Qzone, Weibo), in
 * the language pack's words. Above the grid it shows the QR code of the app's share link unless
 * setQRcodeGone(true).
 */
public class ShareDialog extends Dialog {

    private final ImageView mQRcode;
    private final GridView mGrid;

    public ShareDialog(Context context) {
        super(context, R.style.views_alert_dialog);
        setContentView(R.layout.views_share_dialog);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mQRcode = (ImageView) findViewById(R.id.views_share_qrcode);
        // If encoding fails, qrCode returns null and the image view is left without a bitmap.
        mQRcode.setImageBitmap(qrCode(Constant.SHARE_URL));
        mGrid = (GridView) findViewById(R.id.views_share_grid);
        LanguageUtil language = LanguageUtil.getInstance();
        List<HashMap<String, Object>> items = new ArrayList<>();
        // Grid positions follow this array's order, so a click at position 3 is the "QQ" entry;
        // that name is fixed, while the others come from the language pack.
        for (String name : new String[]{language.getString("copy"), language.getString("wechat"),
                language.getString("friend"), "QQ", language.getString("qzone"), language.getString("weibo")}) {
            HashMap<String, Object> item = new HashMap<>();
            item.put("ItemText", name);
            items.add(item);
        }
        mGrid.setAdapter(new SimpleAdapter(context, items, android.R.layout.simple_list_item_1,
                new String[]{"ItemText"}, new int[]{android.R.id.text1}));
        findViewById(R.id.views_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The dialog shows itself here, so callers only construct it; setQRcodeGone and the
        // listener setters then change it while it is visible.
        show();
    }

    private static Bitmap qrCode(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            // Width and height are read from the matrix instead of assumed to be 300, so the pixel
            // array matches the size the encoder returned.
            int w = matrix.getWidth(), h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // The index is row-major: in a 300-wide matrix the module at x=2, y=1 lands at
                    // 1*300+2 = 302.
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }

    public void setQRcodeGone(boolean gone) {
        mQRcode.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    public void setCancelButtonOnClickListener(View.OnClickListener l) {
        // This replaces the default listener, which dismisses the dialog, so a listener passed
        // here has to dismiss the dialog itself if it should close.
        findViewById(R.id.views_share_cancel).setOnClickListener(l);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        mGrid.setOnItemClickListener(l);
    }
}
