/*
 * A floating panel, added to the host activity's window manager, lists gift codes parsed from a
 * JSON string, and each row has a button that copies its code to the clipboard. The constructor
 * parses the list and then calls initView. initView inflates the layout by resource name, wires a
 * drag handle that moves the window and a resize handle that changes its size with the right and
 * top edges held fixed, and places the panel at the top right. The first time it runs, going by a
 * SharedPreferences flag, it hides the panel behind a dimming mask and a tip image that steps
 * through three images on click. The drag, resize and update methods all read and write the shared
 * wmParams.
 */
package com.game.sdk.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.domain.GameGiftBean;
import com.game.sdk.util.DensityUtil;
import com.game.sdk.util.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Because the layout is inflated with this instance as root, the inflated view and this are the
 * same object, which is why some calls pass view and updateWindowSize passes this.
 */
public class GameFastCopyGift extends RelativeLayout {
    private RecyclerView giftRecyclerview;
    private Context mContext;
    /**
     * Replaced by the parsed list in the constructor; the adapter reads this field directly, so
     * list order gives row positions.
     */
    private List<GameGiftBean> giftBeanList=new ArrayList<>();
    /**
     * Pixel sizes set in initView: width defaults to 260dp and can be resized between 200dp and
     * 260dp, height defaults to 200dp within 105dp to 230dp.
     */
    private int defaultWidth;
    private int defaultHeight;
    private  int minWidth;
    private  int minHeight;
    private  int maxWidth;
    private  int maxHeight;
    private View view;
    private int newHeight;
    private CloseListener closeListener;
    /**
     * The panel's starting window position, used to place the guide's tip image beside it.
     */
    private int defaultX;
    private int defaultY;

    /**
     * giftList is a JSON array of GameGiftBean and context must be an Activity, since initView
     * casts it. The window is added during construction, so creating the object shows the panel.
     */
    public GameFastCopyGift(Context context,String giftList,CloseListener closeListener) {
        super(context);
        mContext=context;
        this.closeListener=closeListener;
        Gson gson = new Gson();
        //将gson转换成列表
        Type listType = new TypeToken<List<GameGiftBean>>() {}.getType();
        giftBeanList= gson.fromJson(giftList, listType);
        initView();
    }
    private View viewInfo;
    private View imgDrag;
    private ImageView imgScale;
    private ImageView imgClose;
    private WindowManager wm;
    private WindowManager.LayoutParams wmParams;

    public void initView(){
        defaultWidth=DensityUtil.dip2px(mContext,260);
        defaultHeight=DensityUtil.dip2px(mContext,200);
        minWidth=DensityUtil.dip2px(mContext,200);
        minHeight=DensityUtil.dip2px(mContext,105);
        maxWidth=DensityUtil.dip2px(mContext,260);
        maxHeight=DensityUtil.dip2px(mContext,230);
        newHeight=defaultHeight;

        // Resources are looked up by name at runtime, so the layout and ids only need to exist in
        // the host package under these names.
        int layoutId = mContext.getResources().getIdentifier("layout_bzsdk_fast_copy_gift", "layout", mContext.getPackageName());
        view = LayoutInflater.from(mContext).inflate(layoutId, this);
        viewInfo = view.findViewById(getContext().getResources().getIdentifier("view_info", "id", getContext().getPackageName()));
        giftRecyclerview=view.findViewById(getContext().getResources().getIdentifier("gift_recyclerview", "id", getContext().getPackageName()));
        giftRecyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        giftRecyclerview.setHasFixedSize(false);
        giftRecyclerview.setOverScrollMode(OVER_SCROLL_NEVER);
        GiftAdapter giftAdapter=new GiftAdapter(mContext);
        giftRecyclerview.setAdapter(giftAdapter);

          // Adds a 5dp gap below every row.
          giftRecyclerview.addItemDecoration(new RecyclerView.ItemDecoration() {
              @Override
              public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                  super.getItemOffsets(outRect, view, parent, state);
                  outRect.bottom  =DensityUtil.dip2px(mContext,5);
              }
          });
        imgDrag = view.findViewById(getContext().getResources().getIdentifier("img_drag", "id", getContext().getPackageName()));
        // ACTION_DOWN records where the finger sits inside the window and ACTION_MOVE moves the
        // window. Returning true consumes the gesture, so the move events keep arriving at this
        // handle.
        imgDrag.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dragAction_down(motionEvent);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        dragAction_move(motionEvent);
                        break;
                }
                return true;
            }
        });
        imgScale=view.findViewById(getContext().getResources().getIdentifier("img_scale", "id", getContext().getPackageName()));
        // The resize gesture: down fixes the anchor edges and shows a highlight border, move
        // resizes, and up restores the normal background.
        imgScale.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        scaleAction_down(motionEvent);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        scaleAction_move(motionEvent);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Drops the resize highlight border that was set in scaleAction_down.
                        viewInfo.setBackgroundResource(mContext.getResources().getIdentifier("shape_15dp_ffffff", "drawable", mContext.getPackageName()));
                        break;
                }
                return true;
            }
        });
        imgClose=view.findViewById(getContext().getResources().getIdentifier("img_close", "id", getContext().getPackageName()));
        imgClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells the user where in the gift section the panel can be reopened, then removes
                // the window and notifies the owner.
                Toast.makeText(mContext, "可在【礼包-便捷兑换】中打开", Toast.LENGTH_LONG).show();
                wm.removeView(view);
                closeListener.close();
            }
        });
        // wm has to be assigned before the addView calls below. The listeners above use it only on
        // user input, which comes after construction.
        wm= (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // TYPE_APPLICATION ties the window to the activity. FLAG_NOT_FOCUSABLE leaves key input
        // with the game underneath.
        wmParams=new WindowManager.LayoutParams(defaultWidth, defaultHeight,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                PixelFormat.RGBA_8888);
        wmParams.gravity = Gravity.TOP | Gravity.LEFT;
        //获取到设置有用的手机的宽高信息
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        // Puts the right edge at the screen edge: on a 1080px-wide screen at density 3,
        // defaultWidth is 780px, so x = 300.
        wmParams.x = mScreenWidth - defaultWidth;
        // 300px from the top in portrait, and flush with the top otherwise.
        wmParams.y = 300;
        if (!Util.isScreenPORTRAIT(mContext)){
            wmParams.y = 0;
        }


        // Saved now, before any drag changes wmParams, so the tip image lines up with the panel's
        // starting spot.
        defaultX=wmParams.x;
        defaultY=wmParams.y;
        wm.addView(view, wmParams);

        // The guide shows once per install. The flag is committed synchronously before anything is
        // shown, so a guide that is left unfinished is not shown again.
        SharedPreferences sp = mContext.getSharedPreferences("default_code_tip", Context.MODE_PRIVATE);
        int flag = sp.getInt("flag", 0);
        if (flag==0) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("flag",1);
            editor.commit();
            maskView = new LinearLayout(mContext);
            maskView.setId(maskView.hashCode());
            // Black at alpha 0xB2 (178 of 255, about 70%), covering the whole screen.
            maskView.setBackgroundColor(Color.parseColor("#B2000000"));
            WindowManager.LayoutParams maskViewParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    PixelFormat.RGBA_8888);
            maskViewParams.gravity = Gravity.TOP | Gravity.LEFT;
            maskViewParams.x = 0;
            maskViewParams.y = 0;
            wm.addView(maskView, maskViewParams);
            imgMaskView=new ImageView(mContext);
            imgMaskView.setId(imgMaskView.hashCode());
            String imgName="img_default_tip_1";
            if (Util.isSwChannel()){
                imgName="img_default_tip_1_sw";
            }
            imgMaskView.setBackgroundResource(mContext.getResources().getIdentifier(imgName, "drawable", mContext.getPackageName()));
            WindowManager.LayoutParams imgMaskViewParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    PixelFormat.RGBA_8888);
            imgMaskViewParams.gravity = Gravity.TOP | Gravity.LEFT;
            // The tip image starts 25dp to the left of the panel's start x, at the same y.
            imgMaskViewParams.x = defaultX-DensityUtil.dip2px(mContext,25);
            imgMaskViewParams.y = defaultY;
            wm.addView(imgMaskView, imgMaskViewParams);
            // Clicks on the tip image are passed to the mask, so both advance the same guide step.
            imgMaskView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    maskView.performClick();
                }
            });
            // The panel stays hidden until the guide's last step.
            view.setVisibility(GONE);
            maskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Step 1 shows the second image and step 2 the third. Step 3 reveals the panel
                    // and removes both overlays, so three clicks finish the guide.
                    switch (tipNum){
                        case 1:
                            String imgName="img_default_tip_2";
                            if (Util.isSwChannel()){
                                imgName="img_default_tip_2_sw";
                            }
                            imgMaskView.setBackgroundResource(mContext.getResources().getIdentifier(imgName, "drawable", mContext.getPackageName()));
                            tipNum++;
                            break;
                        case 2:
                            String imgName1="img_default_tip_3";
                            if (Util.isSwChannel()){
                                imgName1="img_default_tip_3_sw";
                            }
                            imgMaskView.setBackgroundResource(mContext.getResources().getIdentifier(imgName1, "drawable", mContext.getPackageName()));
                            tipNum++;
                            break;
                        case 3:
                            view.setVisibility(View.VISIBLE);
                            wm.removeView(maskView);
                            wm.removeView(imgMaskView);
                            break;
                    }
                }
            });
        }
    }

    /**
     * The guide's current step. It starts at 1 and goes up to 3.
     */
    private int tipNum=1;
    // The first-run guide's overlays, kept so recycler() can remove them too.
    private LinearLayout maskView;
    private ImageView imgMaskView;

    private float dragDownX;
    private float dragDownY;
    /**
     * Stores the finger's offset from the window's top-left in raw screen pixels, so the window
     * keeps that offset instead of jumping. Example: with x = 300 and the finger at rawX 320 the
     * offset is 20, and a later rawX of 400 gives x = 380.
     */
    public void dragAction_down(MotionEvent event) {
        dragDownX = event.getRawX() -  wmParams.x;
        dragDownY = event.getRawY() -  wmParams.y;
    }
    public void dragAction_move(MotionEvent event) {
        wmParams.x = (int) (event.getRawX() - dragDownX);
        wmParams.y = (int) (event.getRawY() - dragDownY);
           wm.updateViewLayout(view, wmParams);
    }

    private  int scaleDownX;
    private int scaleDownY;
    float offsetX;
    float offsetY;


    /**
     * Anchors the right edge (x + width) and the top edge (y), and stores the finger's offset from
     * the window's bottom-left corner. Width and height are real pixel values here because they
     * were set explicitly.
     */
    public void scaleAction_down(MotionEvent event) {
        scaleDownX = wmParams.x+wmParams.width;
        scaleDownY = wmParams.y ;
        offsetX = event.getRawX() - wmParams.x ;
        offsetY = event.getRawY() - (wmParams.y+wmParams.height);
        if (Util.isSwChannel()){
            viewInfo.setBackgroundResource(mContext.getResources().getIdentifier("shape_15dp_ffffff_2dp_feda43", "drawable", mContext.getPackageName()));
        }else{
            viewInfo.setBackgroundResource(mContext.getResources().getIdentifier("shape_15dp_ffffff_2dp_23ba6f", "drawable", mContext.getPackageName()));
        }

    }
    /**
     * Example at density 3: with x = 300 and width = 780, scaleDownX is 1080. A drag to dragX 400
     * gives newWidth 680, which is inside 600 to 780 and so is kept, and newLeftX becomes 400. The
     * height is dragY minus the top, clamped to 315 to 690.
     */
    public void scaleAction_move(MotionEvent event) {
        if (wmParams==null){
            return;
        }
        float dragX = event.getRawX()-offsetX;
        float dragY = event.getRawY()-offsetY;
        int newWidth = (int) (scaleDownX - dragX);
        int newHeight = (int) (dragY - scaleDownY);
        newWidth = Math.max(minWidth, Math.min(maxWidth, newWidth));
        newHeight = Math.max(minHeight, Math.min(maxHeight, newHeight));
        int newLeftX=scaleDownX-newWidth;
        int newTopY=scaleDownY;
        updateWindowSize(mContext, newLeftX, newTopY, newWidth, newHeight);
    }

    /**
     * Applies the size and position in one layout update, so the anchored right edge does not move
     * between two updates.
     */
    private void updateWindowSize(Context context, int left, int top, int width, int height) {
        if (wmParams != null) {
            wmParams.width = width;
            wmParams.height = height;
            wmParams.x = left;
            wmParams.y = top;

            wm.updateViewLayout(this, wmParams);
        }
    }
    /**
     * Removes whatever windows this panel added, for teardown by the owner. The panel and the
     * guide are in separate try blocks, so a failure on the panel does not skip the overlays.
     */
    public  void recycler(){
        // Any exception is ignored. This covers the case where the panel was already removed, for
        // example by the close button, and a guide that was finished or never shown.
        try {
            wm.removeView(view);
        } catch (Exception e) {
        }
        try {
            wm.removeView(maskView);
            wm.removeView(imgMaskView);
        } catch (Exception e) {
        }
    }

    /**
     * Called only from the close button, after the panel window has been removed.
     */
    public interface CloseListener {
        void close();
    }

    /**
     * An inner class, so it reads the outer giftBeanList directly.
     */
    public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftViewHolder> {

        private Context mContext;

        public GiftAdapter(Context context) {
            mContext = context;
        }

        @NonNull
        @Override
        public GiftViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
           // Inflated against the parent for its layout params but not attached, because
           // RecyclerView attaches the row itself.
           View view=LayoutInflater.from(viewGroup.getContext()).inflate(mContext.getResources().getIdentifier("item_bzsdk_gift", "layout", mContext.getPackageName()),viewGroup,
                    false);
            GiftViewHolder holder=new GiftViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull final GiftViewHolder viewHolder, final int position) {

            // The listener captures position; because a copy click refreshes every row, the
            // captured positions are rebound each time.
            final GameGiftBean gameGiftBean=giftBeanList.get(position);
            viewHolder.tvName.setText(gameGiftBean.getName());
            viewHolder.tvCode.setText(gameGiftBean.getSequence());
            // Styles apply in layers: the default green, then the channel colour, then the copied
            // style on top of both.
            viewHolder.btnCopy.setBackgroundResource(mContext.getResources().getIdentifier("shape_12dp_23ba6f", "drawable", mContext.getPackageName()));
            viewHolder.btnCopy.setTextColor(Color.parseColor("#ffffff"));

            if (Util.isSwChannel()){
                viewHolder.btnCopy.setBackgroundResource(mContext.getResources().getIdentifier("shape_12dp_feda43", "drawable", mContext.getPackageName()));
                viewHolder.btnCopy.setTextColor(Color.parseColor("#333333"));
            }
            if (gameGiftBean.isCopy()){
                viewHolder.btnCopy.setBackgroundResource(mContext.getResources().getIdentifier("shape_12dp_e5fff2_1_77d0a4", "drawable", mContext.getPackageName()));
                viewHolder.btnCopy.setTextColor(Color.parseColor("#23ba6f"));
                if (Util.isSwChannel()){
                    viewHolder.btnCopy.setBackgroundResource(mContext.getResources().getIdentifier("shape_12dp_2efeda43_1_feda43", "drawable", mContext.getPackageName()));
                    viewHolder.btnCopy.setTextColor(Color.parseColor("#333333"));
                }
            }
            viewHolder.btnCopy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Puts the code on the clipboard and shows a "copied successfully" toast. It
                    // then clears every copied flag before setting this row's flag, so at most one
                    // row is styled as copied, and redraws every row.
                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("label", gameGiftBean.getSequence());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
                    for (int i = 0; i <giftBeanList.size() ; i++) {
                        giftBeanList.get(i).setCopy(false);
                    }
                    giftBeanList.get(position).setCopy(true);
                    notifyDataSetChanged();
                }
            });
        }
        @Override
        public int getItemCount() {
            return giftBeanList.size();
        }
        /**
         * Finds the row's views by resource name through the adapter's context.
         */
        public class GiftViewHolder extends RecyclerView.ViewHolder {
            public TextView btnCopy;
            public TextView tvName;
            public TextView tvCode;
            public GiftViewHolder(final View itemView) {
                super(itemView);
                btnCopy = (TextView) itemView.findViewById(mContext.getResources().getIdentifier("btn_copy", "id", mContext.getPackageName()));
                tvName = (TextView) itemView.findViewById(mContext.getResources().getIdentifier("tv_name", "id", mContext.getPackageName()));
                tvCode = (TextView) itemView.findViewById(mContext.getResources().getIdentifier("tv_code", "id", mContext.getPackageName()));
            }
        }
    }
}
