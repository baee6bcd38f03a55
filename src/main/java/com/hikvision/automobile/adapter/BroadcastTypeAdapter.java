package com.hikvision.automobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.automobile.activity.BroadcastPublishActivity;
import com.hikvision.automobile.model.BroadcastModel;
import com.hikvision.automobileblack.R;

import java.util.List;

/**
 * 发布广播的类型网格适配器：点选一种类型后才可发布
 */
public class BroadcastTypeAdapter extends BaseAdapter {
    private Context context;
    private List<BroadcastModel> types;
    private int selectedPosition = -1;

    public BroadcastTypeAdapter(Context context, List<BroadcastModel> types) {
        this.context = context;
        this.types = types;
    }

    /**
     * The chosen type, 1-based as the server and BroadcastTypeUtils read it; 0 while none is
     * chosen.
     */
    public int getSelectedType() {
        return selectedPosition + 1;
    }

    @Override
    public int getCount() {
        return types == null ? 0 : types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_broadcast_type, parent, false);
        }
        BroadcastModel model = types.get(position);
        ImageView typeImage = (ImageView) convertView.findViewById(R.id.iv_broadcast_type);
        TextView typeText = (TextView) convertView.findViewById(R.id.tv_broadcast_type);
        typeImage.setImageResource(model.getImageResId());
        typeText.setText(model.getName());
        convertView.setSelected(position == selectedPosition);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
                // Choosing a type is what lets the screen publish.
                if (context instanceof BroadcastPublishActivity) {
                    ((BroadcastPublishActivity) context).markPublishRequested();
                }
            }
        });
        return convertView;
    }
}
