/*
 * Turns a string list passed in the launching intent into a tap-to-pick menu. onCreate fills the
 * list and wires two listeners: a row tap sets a result before finishing, and the cancel listener
 * only finishes.
 */
package com.fennovel.app.modules.misc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fennovel.app.R;

import java.util.ArrayList;

/**
 * Bottom menu: lists the strings of the "menulist" extra. A tap on a row returns RESULT_OK with
 * the row's index as "dialogPosition"; cancel, a tap above the menu or back return nothing.
 */
public class ActivityDialogInBottom extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.misc_ui_activity_dialog_in_bottom);
        ArrayList<String> menuList = getIntent().getStringArrayListExtra("menulist");
        ListView listView = (ListView) findViewById(R.id.dialog_bottom_list);
        // Each string is placed in the dialog_bottom_item_tv view of the row layout, so that id
        // must exist in misc_ui_dialog_bottom_item.
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.misc_ui_dialog_bottom_item, R.id.dialog_bottom_item_tv, menuList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("dialogPosition", position);
                // The result has to be set before finish() so that the caller receives it.
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // The cancel button and the area outside share this listener, so both leave the default
        // result (RESULT_CANCELED) in place.
        View.OnClickListener cancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.dialog_bottom_cancel).setOnClickListener(cancel);
        findViewById(R.id.dialog_bottom_outside).setOnClickListener(cancel);
    }
}
