// Stand-in for PictureSelector 2.x (not usable here): the picker and preview screen, a list of the given media to tick, returned on OK.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicturePreviewActivity extends Activity {
    static final String EXTRA_MAX = "max_select_num";

    private final ArrayList<LocalMedia> checked = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<LocalMedia> shown = (List<LocalMedia>) getIntent().getSerializableExtra("previewSelectList");
        List<LocalMedia> selected = (List<LocalMedia>) getIntent().getSerializableExtra("selectList");
        final int max = getIntent().getIntExtra(EXTRA_MAX, Integer.MAX_VALUE);
        if (selected != null) {
            checked.addAll(selected);
        }
        final ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<LocalMedia>(this, 0, shown) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LocalMedia media = getItem(position);
                LinearLayout row = new LinearLayout(getContext());
                ImageView thumb = new ImageView(getContext());
                row.addView(thumb, new LinearLayout.LayoutParams(160, 160));
                CheckedTextView name = new CheckedTextView(getContext());
                TypedArray mark = getContext().obtainStyledAttributes(new int[]{android.R.attr.listChoiceIndicatorMultiple});
                name.setCheckMarkDrawable(mark.getDrawable(0));
                mark.recycle();
                name.setText(new File(media.getPath()).getName());
                name.setChecked(indexOf(checked, media) >= 0);
                row.addView(name, new LinearLayout.LayoutParams(0, 160, 1));
                if (PictureSelectionModel.imageEngine != null) {
                    PictureSelectionModel.imageEngine.loadGridImage(getContext(), media.getPath(), thumb);
                }
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocalMedia media = shown.get(position);
                int index = indexOf(checked, media);
                if (index >= 0) {
                    checked.remove(index);
                } else if (checked.size() < max) {
                    checked.add(media);
                }
                ((ArrayAdapter<?>) list.getAdapter()).notifyDataSetChanged();
            }
        });
        list.setSelection(getIntent().getIntExtra("position", 0));
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra(PictureSelector.EXTRA_RESULT, checked));
                finish();
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(ok, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);
    }

    private static int indexOf(List<LocalMedia> list, LocalMedia media) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPath().equals(media.getPath())) {
                return i;
            }
        }
        return -1;
    }
}
