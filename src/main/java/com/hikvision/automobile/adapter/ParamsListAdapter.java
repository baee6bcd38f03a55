package com.hikvision.automobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.automobile.model.OptionsModel;
import com.hikvision.automobileblack.R;

import java.util.List;

/**
 * 参数选项列表适配器：选项名称，选中项带勾
 */
public class ParamsListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<OptionsModel> options;

    public ParamsListAdapter(Context context, List<OptionsModel> options) {
        this.inflater = LayoutInflater.from(context);
        this.options = options;
    }

    @Override
    public int getCount() {
        return options == null ? 0 : options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_params_list, parent, false);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_param);
            holder.checkedImage = (ImageView) convertView.findViewById(R.id.iv_checked);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OptionsModel option = options.get(position);
        holder.nameText.setText(option.getOptionName());
        holder.checkedImage.setVisibility(option.isStatus() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private static class ViewHolder {
        TextView nameText;
        ImageView checkedImage;
    }
}
