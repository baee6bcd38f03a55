package com.hikvision.automobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hikvision.automobile.model.BroadcastBO;
import com.hikvision.automobile.utils.BroadcastTypeUtils;
import com.hikvision.automobileblack.R;

import java.util.List;

/**
 * 消息中心广播列表适配器：类型、时间、地点，点击交给监听者
 */
public class BroadcastListAdapter extends RecyclerView.Adapter<BroadcastListAdapter.BroadcastViewHolder> {
    private Context context;
    private List<BroadcastBO> broadcasts;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public BroadcastListAdapter(Context context, List<BroadcastBO> broadcasts) {
        this.context = context;
        // The caller's list is shared, so its clear and addAll show after notifyDataSetChanged.
        this.broadcasts = broadcasts;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public BroadcastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_broadcast_list, parent, false);
        return new BroadcastViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BroadcastViewHolder holder, int position) {
        BroadcastBO broadcast = broadcasts.get(position);
        holder.titleText.setText(BroadcastTypeUtils.getBroadcastType(context, broadcast.getType()));
        holder.dateText.setText(broadcast.getCreateTime());
        holder.locationText.setText(broadcast.getLocation());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = holder.getAdapterPosition();
                if (listener != null && current != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, current);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return broadcasts == null ? 0 : broadcasts.size();
    }

    static class BroadcastViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView dateText;
        TextView locationText;

        BroadcastViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_broadcast_title);
            dateText = (TextView) itemView.findViewById(R.id.tv_broadcast_date);
            locationText = (TextView) itemView.findViewById(R.id.tv_broadcast_location);
        }
    }
}
