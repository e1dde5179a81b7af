/*
 * Binds each pay channel to a row and tracks a single selected row by position and holder. Binding
 * the row at the selected position records its holder, so a later tap can hide that row's marks.
 * The tap records the new row and calls the listener, which can reach the new row through
 * getCurrentViewHolder. Each holder also keeps its channel's keys, client flag and callback
 * address from the last bind.
 */
package com.game.sdk.pay;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.sdk.domain.GamePayResult;
import com.game.sdk.util.Constants;

import java.util.List;

/**
 * The pay channels of the pay screen. The selection starts on the channel saved under
 * Constants.PAY_POSITION; tapping a channel makes it the current one, hides the marks of the one
 * selected before and hands the tap to the OnItemClickLitener, which shows the new marks.
 */
public class PayAdapter_7723 extends RecyclerView.Adapter<PayAdapter_7723.ViewHolder> {
    private Context mContext;
    private List<GamePayResult.PayConfig> mDataset;
    private OnItemClickLitener mOnItemClickLitener;
    private boolean openDiscount;
    private int currentPosition;
    private ViewHolder currentViewHolder;

    public PayAdapter_7723(Context context, List<GamePayResult.PayConfig> dataset) {
        mContext = context;
        mDataset = dataset;
        // The saved position is used as it is. If it is past the end of the list, no row matches
        // and no holder is selected until the first tap.
        currentPosition = context.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE).getInt(Constants.PAY_POSITION, 0);
    }

    public interface OnItemClickLitener {
        void onItemClick(View v, int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        mOnItemClickLitener = onItemClickLitener;
    }

    /** Shows the 折 mark on every channel while the discount is on. */
    public void setOpenDiscount(boolean openDiscount) {
        this.openDiscount = openDiscount;
    }

    public List<GamePayResult.PayConfig> getmDataset() {
        return mDataset;
    }

    public ViewHolder getCurrentViewHolder() {
        return currentViewHolder;
    }

    /**
     * Looks up a view id by name at run time, so the item layout must keep these names; a name
     * that is not found gives 0.
     */
    private int id(String name) {
        return mContext.getResources().getIdentifier(name, "id", mContext.getPackageName());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(mContext.getResources().getIdentifier("item_bzsdk_pay", "layout", mContext.getPackageName()), viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        GamePayResult.PayConfig config = mDataset.get(position);
        holder.textView.setText(config.getName());
        holder.parent_key = config.getParent_key();
        holder.key = config.getKey();
        holder.clent_flag = config.getClent_flag();
        holder.callbackurl = config.getCallbackurl();
        // A hidden channel keeps its position in the list; only its row is GONE.
        holder.itemView.setVisibility(config.isShow() ? View.VISIBLE : View.GONE);
        // The discount flag is read when a row is bound, so a change shows only on rows bound
        // after it.
        holder.discountMark.setVisibility(openDiscount ? View.VISIBLE : View.GONE);
        // Holders are recycled across positions, so the selected holder is recorded again each
        // time the selected position is bound.
        if (position == currentPosition) {
            currentViewHolder = holder;
        }
        // A recycled holder bound at another position has its marks hidden here.
        holder.showMarks(position == currentPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the old holder's marks are hidden here. Tapping the row that is already
                // selected hides its own marks, until the listener shows them again.
                if (currentViewHolder != null) {
                    currentViewHolder.showMarks(false);
                }
                currentPosition = position;
                currentViewHolder = holder;
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Holds the row views and a copy of its channel's keys, flag and callback address from the
     * last bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public String parent_key;
        public String key;
        public String clent_flag;
        public String callbackurl;
        private View checkMark;
        private View checkText;
        private View discountMark;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(id("payItemName"));
            checkMark = itemView.findViewById(id("payItemCB"));
            checkText = itemView.findViewById(id("payItemTxt"));
            discountMark = itemView.findViewById(id("payItemDiscount"));
        }

        /**
         * The check mark and its text always change visibility together.
         */
        void showMarks(boolean show) {
            checkMark.setVisibility(show ? View.VISIBLE : View.GONE);
            checkText.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
