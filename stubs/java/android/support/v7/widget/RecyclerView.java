/*
 * Stand-in for the support library's RecyclerView (com.android.support:recyclerview-v7), which no
 * reachable registry serves. Only the members this SDK calls: one real item view per adapter item,
 * created and bound by the adapter, laid out in the layout manager's orientation with each item
 * decoration's offsets. It recycles nothing.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    private Adapter adapter;
    private LayoutManager layoutManager;
    private final List<ItemDecoration> itemDecorations = new ArrayList<>();
    private final List<ViewHolder> holders = new ArrayList<>();
    private int scrollToPosition = -1;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        // A null layout manager throws here, unlike RecyclerView, which accepts null and then lays
        // out nothing.
        layout.recyclerView = this;
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * The flag is ignored in this stub; RecyclerView uses it to skip relaying out itself when
     * adapter changes cannot alter its size.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        // A null adapter throws here, unlike RecyclerView, which accepts null and removes the
        // current item views.
        adapter.recyclerView = this;
        dataSetChanged();
    }

    public void addItemDecoration(ItemDecoration decor) {
        itemDecorations.add(decor);
        requestLayout();
    }

    /** Scrolls so that the item at position is in view. */
    public void smoothScrollToPosition(int position) {
        // The stub only jumps to the item on the next layout pass, with no animation; RecyclerView
        // animates the scroll through its layout manager.
        scrollToPosition = position;
        requestLayout();
    }

    @SuppressWarnings("unchecked")
    private void dataSetChanged() {
        while (holders.size() > adapter.getItemCount()) {
            removeView(holders.remove(holders.size() - 1).itemView);
        }
        while (holders.size() < adapter.getItemCount()) {
            // The view type is always 0 here, because this Adapter has no getItemViewType;
            // RecyclerView passes the type that method returns for each position.
            ViewHolder holder = adapter.onCreateViewHolder(this, 0);
            holders.add(holder);
            addView(holder.itemView);
        }
        for (int i = 0; i < holders.size(); i++) {
            holders.get(i).position = i;
            adapter.onBindViewHolder(holders.get(i), i);
        }
        requestLayout();
    }

    private boolean isVertical() {
        return layoutManager == null || layoutManager.getOrientation() == LinearLayoutManager.VERTICAL;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean vertical = isVertical();
        int along = 0;
        int across = 0;
        for (ViewHolder holder : holders) {
            View child = holder.itemView;
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.decorInsets.setEmpty();
            for (ItemDecoration decor : itemDecorations) {
                Rect rect = new Rect();
                decor.getItemOffsets(rect, child, this, new State());
                lp.decorInsets.left += rect.left;
                lp.decorInsets.top += rect.top;
                lp.decorInsets.right += rect.right;
                lp.decorInsets.bottom += rect.bottom;
            }
            int horizontal = getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin + lp.decorInsets.left + lp.decorInsets.right;
            int verticalUsed = getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + lp.decorInsets.top + lp.decorInsets.bottom;
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(vertical ? getChildMeasureSpec(widthMeasureSpec, horizontal, lp.width) : getChildMeasureSpec(unspecified, horizontal, lp.width),
                    vertical ? getChildMeasureSpec(unspecified, verticalUsed, lp.height) : getChildMeasureSpec(heightMeasureSpec, verticalUsed, lp.height));
            int width = child.getMeasuredWidth() + horizontal - getPaddingLeft() - getPaddingRight();
            int height = child.getMeasuredHeight() + verticalUsed - getPaddingTop() - getPaddingBottom();
            along += vertical ? height : width;
            across = Math.max(across, vertical ? width : height);
        }
        int contentWidth = (vertical ? across : along) + getPaddingLeft() + getPaddingRight();
        int contentHeight = (vertical ? along : across) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(contentWidth, widthMeasureSpec), resolveSize(contentHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean vertical = isVertical();
        int offset = vertical ? getPaddingTop() : getPaddingLeft();
        for (ViewHolder holder : holders) {
            View child = holder.itemView;
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            Rect insets = lp.decorInsets;
            int left = vertical ? getPaddingLeft() + lp.leftMargin + insets.left : offset + lp.leftMargin + insets.left;
            int top = vertical ? offset + lp.topMargin + insets.top : getPaddingTop() + lp.topMargin + insets.top;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            offset = vertical ? child.getBottom() + lp.bottomMargin + insets.bottom : child.getRight() + lp.rightMargin + insets.right;
        }
        if (scrollToPosition >= 0 && scrollToPosition < holders.size()) {
            View target = holders.get(scrollToPosition).itemView;
            int start = vertical ? target.getTop() : target.getLeft();
            int end = vertical ? target.getBottom() : target.getRight();
            int size = vertical ? getHeight() : getWidth();
            int scroll = vertical ? getScrollY() : getScrollX();
            if (start < scroll) {
                scroll = start;
            } else if (end > scroll + size) {
                scroll = end - size;
            }
            // This uses View's plain scrollTo, which moves the content; RecyclerView overrides
            // scrollTo to ignore absolute positions and only log a warning.
            scrollTo(vertical ? 0 : scroll, vertical ? scroll : 0);
            scrollToPosition = -1;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p.width, p.height);
    }

    public static class LayoutParams extends MarginLayoutParams {
        final Rect decorInsets = new Rect();

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /** Creates or removes item views to match the item count, then binds every item again. */
        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.dataSetChanged();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        private int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getPosition() {
            return position;
        }
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public static class State {
    }

    public abstract static class LayoutManager {
        private RecyclerView recyclerView;

        abstract int getOrientation();

        public View findViewByPosition(int position) {
            if (recyclerView == null || position < 0 || position >= recyclerView.holders.size()) {
                return null;
            }
            return recyclerView.holders.get(position).itemView;
        }
    }
}
