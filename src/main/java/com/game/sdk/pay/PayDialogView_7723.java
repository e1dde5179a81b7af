/*
 * Builds and runs a payment panel: it lists pay channels from TTWAppService.channels in a
 * horizontal list and works out the amount to pay from the bundle's "money" after a server
 * discount, a voucher and a bean balance. It then hands the order to one of several pay classes.
 * Call order matters: the constructor binds widgets, setBundle supplies the order, and
 * setVisibility loads discount info and balances, whose callbacks re-run initData and updateMoney.
 * Much state lives in static fields of TTWAppService and ChargeActivity. A QR mode swaps the info
 * area for a QR image, polls the order every 3 seconds and expires it after 180 seconds.
 */
package com.game.sdk.pay;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.AppLog;
import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.bean.QrCodePayBean;
import com.game.sdk.domain.GamePayResult;
import com.game.sdk.domain.GameRealName;
import com.game.sdk.domain.GameVouvher;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.ui.ChargeActivity;
import com.game.sdk.ui.GameVoucherActivity;
import com.game.sdk.ui.RealNameDialog;
import com.game.sdk.ui.SdkFullWebActivity;
import com.game.sdk.util.Constants;
import com.game.sdk.util.CustomQRCodeGenerator;
import com.game.sdk.util.DensityUtil;
import com.game.sdk.util.QrCodeUtil;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every clickable widget and tells them apart by view id, so a new clickable
 * view needs setOnClickListener(this) and its own id branch there.
 */
public class PayDialogView_7723 extends LinearLayout implements View.OnClickListener{

    /**
     * Static, so every instance shares it; the back button reports cancellation here with code 2,
     * while QR-code success goes to ChargeActivity.paymentListener instead.
     */
    public static OnPaymentListener paymentListener;
    /**
     * Order data from the host. Read for "money" and "productname"; the pay path also writes
     * "key", "callbackurl" and the discount, bean and Qibi amounts into it, so the pay classes
     * receive the final figures through this same object.
     */
    private Bundle bundle;
    private RecyclerView recyclerView;
    private PayAdapter_7723 mAdapter;
    private LinearLayoutManager mLayoutManager;
    private Context mContext;
    private Button payBtn;
    private ImageView payBackBtn;
    private TextView tvBeansName;
    private TextView userNameTxt, remainderTxt,commodityTxt,gameVoucherTxt;
    private TextView sumMoneyTxt,sumMoneyFlag,sumMoneyQibi;
    private TextView moneyTxt,tvBeansMoneyTxt,tvDiscount,tvDiscountMoney,tvTitle;

    private View linQibiRemainder,viewInfo,linDiscount,linVoucher,viewQrPayChoose;
    private Switch switchDiscount,switchQiDou;
    private View viewQiBi,viewQrcode,viewNormalMoney,viewShengQianKa,viewQiDou;
    private View viewQrCodeTimeOut;//二维码超时
    private View viewQrRefresh,viewBestPay,viewMask;// 二维码刷新按钮
    private TextView tvRefreshQrcode;
    private View viewQrWx,viewQrAli;//微信二维码，支付宝二维码
    private ImageView imgPayQrCode,imgPayQrTip,qrBackBtn,imgQrRefresh;

    private boolean isOpenDiscount = false;

    /**
     * Set from the discount response's is_voucher flag; when false, updateMoney with the discount
     * on clears the chosen voucher so it is not subtracted.
     */
    private boolean showVoucher;
    private boolean hasReadGd = false;

    /**
     * Set from the discount response's isbeans flag; the bean row only appears when this is true
     * and TTWAppService.beans is above zero.
     */
    private boolean showBeans;
    private boolean isOpenQiDou = false; // 是否开启使用奇豆

    private boolean hasReadVoucher = false;
    /**
     * The 180-second QR countdown; it is cancelled before a new one starts, in hideQrPay and on
     * detach.
     */
    private CountDownTimer countDownTimer;
    private String sqkurl = "";
    /**
     * Order amount in yuan from the bundle; shown in moneyTxt and sent as the money field of the
     * voucher request.
     */
    private float sumMoney;
    /**
     * Amount still to pay in yuan after discount, voucher and beans, kept to at most two decimals
     * by halfDownDiscountAmount; the Fen and Ttb values are derived from it with
     * Util.getDiscountMoney, and all three are written into the bundle on payment.
     */
    private  float discountAmount;
    private  String discountAmountFen;
    private  float discountAmountTtb;
    private int discountId;
    /**
     * Largest usable voucher found by getGameVoucherList. maxVoucherCode stays "-1" until that
     * request answers, becomes "" when nothing is usable, or holds the chosen code; initData
     * compares it with TTWAppService.voucherCode to decide whether the best-price banner stays.
     */
    private GameVouvher.Vouvher maxVoucher = null;
    private String maxVoucherCode = "-1";
    /**
     * False until getPayGd answers, on success or failure; while false the pay button only shows a
     * wait message.
     */
    private boolean isHasReadGdInfo = false;
    /**
     * Discount multiplier from the server; stays 1 until getPayGd reports a non-zero discount id.
     */
    private float discountRatio = 1;
    /**
     * Amount left after beans in the discount path, and the whole payable amount in the
     * no-discount path, where it is also what the totals show.
     */
    private float qidouMoney = 0;

    /**
     * showQrPay treats 2 as the Alipay code and any other value as WeChat.
     */
    private int qrPayType = 1;//默认是微信支付
    /**
     * True while the QR panel is up; both polling runnables check it and stop once it turns false.
     */
    private boolean isShowQrPay = false;
    /**
     * Adapter position of the last non-QR choice, restored from PAY_POSITION in setVisibility;
     * hideQrPay clicks this item again to leave QR mode.
     */
    private int lastPayItem = 0;

    /**
     * Inflates and binds the widgets only; no order data is shown until setBundle supplies it.
     */
    public PayDialogView_7723(Context context) {
        super(context);
        init(context);
    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * initData runs at once, so the bundle must already hold "money" and "productname"; if the
     * user is not logged in, only the field is stored.
     */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;

        initData();
    }

    /**
     * The layout and every widget are looked up by resource name through getIdentifier, so those
     * names must exist in the host package's resources.
     */
    private void init(Context context) {
        mContext = context;
        String layout_s = "pay_portrait_layout";
        Util.isScreenPORTRAIT(mContext);

        int resource = context.getResources().getIdentifier(layout_s, "layout", context.getPackageName());
        LayoutInflater.from(mContext).inflate(resource, this);

        initWidget();
    }

    private void initWidget() {
	// QR views are bound first; onClick reads their ids on every click, so they must exist before
	// any click arrives.
	initQrCodePay();
        viewShengQianKa = findViewById(mContext.getResources().getIdentifier("line_shengqianka", "id", mContext.getPackageName()));
        viewBestPay = findViewById(mContext.getResources().getIdentifier("line_best_pay", "id", mContext.getPackageName()));
        switchQiDou = (Switch) findViewById(mContext.getResources().getIdentifier("switch_qidou", "id", mContext.getPackageName()));
        tvBeansName = (TextView) findViewById(mContext.getResources().getIdentifier("tv_beans_name", "id", mContext.getPackageName()));
        tvBeansMoneyTxt = (TextView) findViewById(mContext.getResources().getIdentifier("tvBeansMoneyTxt", "id", mContext.getPackageName()));
        viewQiDou = findViewById(mContext.getResources().getIdentifier("view_qidou", "id", mContext.getPackageName()));
        // The bean label starts at zero until setVisibility's balance request fills in the real
        // count.
        tvBeansName.setText(formatBeansBalance(0));
        moneyTxt = (TextView) findViewById(mContext.getResources().getIdentifier("moneyTxt", "id", mContext.getPackageName()));
        viewQiBi = findViewById(mContext.getResources().getIdentifier("view_qibi", "id", mContext.getPackageName()));
        viewNormalMoney = findViewById(mContext.getResources().getIdentifier("view_normal_money", "id", mContext.getPackageName()));

        switchDiscount = (Switch) findViewById(mContext.getResources().getIdentifier("switch_discount", "id", mContext.getPackageName()));
        tvDiscountMoney = (TextView) findViewById(mContext.getResources().getIdentifier("tv_disconut_money", "id", mContext.getPackageName()));
        tvDiscount = (TextView) findViewById(mContext.getResources().getIdentifier("tv_disconut", "id", mContext.getPackageName()));
        tvTitle = (TextView) findViewById(mContext.getResources().getIdentifier("tv_pay_title", "id", mContext.getPackageName()));

        payBackBtn = (ImageView) findViewById(mContext.getResources().getIdentifier("payBackBtn", "id", mContext.getPackageName()));
        userNameTxt = (TextView) findViewById(mContext.getResources().getIdentifier("userNameTxt", "id", mContext.getPackageName()));
        linQibiRemainder = findViewById(mContext.getResources().getIdentifier("lin_qibi_remainder", "id", mContext.getPackageName()));
        viewInfo = findViewById(mContext.getResources().getIdentifier("view_info", "id", mContext.getPackageName()));
        linDiscount = findViewById(mContext.getResources().getIdentifier("lin_discount", "id", mContext.getPackageName()));
        linVoucher = findViewById(mContext.getResources().getIdentifier("lin_voucher", "id", mContext.getPackageName()));
        remainderTxt = (TextView) findViewById(mContext.getResources().getIdentifier("remainderTxt", "id", mContext.getPackageName()));
        commodityTxt = (TextView) findViewById(mContext.getResources().getIdentifier("commodityTxt", "id", mContext.getPackageName()));
        gameVoucherTxt = (TextView) findViewById(mContext.getResources().getIdentifier("gameVoucherTxt", "id", mContext.getPackageName()));
        sumMoneyTxt = (TextView) findViewById(mContext.getResources().getIdentifier("sumMoneyTxt", "id", mContext.getPackageName()));
        sumMoneyFlag = (TextView) findViewById(mContext.getResources().getIdentifier("sumMoneyFlag", "id", mContext.getPackageName()));
        sumMoneyQibi = (TextView) findViewById(mContext.getResources().getIdentifier("sumMoneyQibi", "id", mContext.getPackageName()));
        recyclerView = (RecyclerView) findViewById(mContext.getResources().getIdentifier("recyclerView", "id", mContext.getPackageName()));
        payBtn = (Button) findViewById(mContext.getResources().getIdentifier("payBtn", "id", mContext.getPackageName()));

        recyclerView.setVisibility(VISIBLE);
        remainderTxt.setOnClickListener(this);
        payBackBtn.setOnClickListener(this);
        payBtn.setOnClickListener(this);
        linQibiRemainder.setOnClickListener(this);
        viewShengQianKa.setOnClickListener(this);

        // Grey button until getPayGd answers; both of its callbacks swap in the active background.
        payBtn.setBackgroundResource(mContext.getResources().getIdentifier("shape_circle_border_rightbottom_999999", "drawable", mContext.getPackageName()));
        payBtn.setTextColor(Color.parseColor("#FFFFFF"));

        // On the Sw channel the title, amounts and switch tracks take the alternate colours.
        if (Util.isSwChannel()){
            tvTitle.setText("闪玩充值中心");
            tvDiscount.setTextColor(Color.parseColor("#ffb500"));
            tvDiscountMoney.setTextColor(Color.parseColor("#ffb500"));
            tvBeansMoneyTxt.setTextColor(Color.parseColor("#ffb500"));
            switchDiscount.setTrackResource(mContext.getResources().getIdentifier("bzsdk_switch_setting_circle_selector_shanwan", "drawable", mContext.getPackageName()));
            switchQiDou.setTrackResource(mContext.getResources().getIdentifier("bzsdk_switch_setting_circle_selector_shanwan", "drawable", mContext.getPackageName()));

            sumMoneyFlag.setTextColor(Color.parseColor("#FFAC1E"));
            sumMoneyTxt.setTextColor(Color.parseColor("#FFAC1E"));
            sumMoneyQibi.setTextColor(Color.parseColor("#FFAC1E"));
        }else {
            tvTitle.setText("7723充值中心");
            tvDiscount.setTextColor(Color.parseColor("#FF6600"));
            tvDiscountMoney.setTextColor(Color.parseColor("#FF6600"));
        }
        // Relies on TTWAppService.channels already being filled: on the Sw channel with no ttb
        // channel, the Qibi balance and total are hidden and the plain total shown.
        applyQibiPayUiByConfig();

        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER); //不需要滑动到边界的阴影
        mAdapter = new PayAdapter_7723(mContext, TTWAppService.channels);
        recyclerView.setAdapter(mAdapter);

        // Fewer than four channels get a fixed width of 70 dp each, e.g. 3 channels give 210 dp
        // plus a 10 dp left margin; four or more keep the layout's width and scroll.
        if (TTWAppService.channels.size()<4){
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)recyclerView.getLayoutParams();//动态获取当前 LayoutParams
            int width = TTWAppService.channels.size()*70;
            params.width= DensityUtil.dip2px(mContext,width);//设置width的大小
            params.leftMargin = DensityUtil.dip2px(mContext,10);
            recyclerView.setLayoutParams(params);
        }

        mAdapter.setOnItemClickLitener(new PayAdapter_7723.OnItemClickLitener() {
            @Override
            public void onItemClick(View v, int position) {
                View item_qb = v.findViewById(mContext.getResources().getIdentifier("payItemCB", "id", mContext.getPackageName()));
                TextView item_qb2 = (TextView) v.findViewById(mContext.getResources().getIdentifier("payItemTxt", "id", mContext.getPackageName()));
                // Toggles the tapped item's check mark and label between GONE and VISIBLE.
                if (item_qb.getVisibility() == View.GONE) {
                    item_qb.setVisibility(VISIBLE);
                    item_qb2.setVisibility(VISIBLE);
                } else if (item_qb.getVisibility() == View.VISIBLE){
                    item_qb.setVisibility(GONE);
                    item_qb2.setVisibility(GONE);
                }

                // A ttb channel shows the Qibi total instead of the cash total; with the discount
                // on, that figure is refreshed from discountAmountTtb.
                if (!shouldHideQibiPay()) {
                    if (TTWAppService.channels.get(position).getParent_key().contains("ttb")) {
                        viewQiBi.setVisibility(VISIBLE);
                        viewNormalMoney.setVisibility(GONE);
                        if (isOpenDiscount) {
                            sumMoneyQibi.setText(discountAmountTtb + "");
                        }
                    } else {
                        viewQiBi.setVisibility(GONE);
                        viewNormalMoney.setVisibility(VISIBLE);
                    }
                }

                // 如果点击的是二维码支付，直接弹框
                if (TTWAppService.channels.get(position).getParent_key().contains("qrcode_pay")) {
	                // The QR channel opens at once through the pay-button path, and its position
	                // is not kept, so hideQrPay can return to the previous method.
	                payBtn.performClick();
                } else {
                	lastPayItem = position; //二维码支付不记录
                }
            }
        });

        final SharedPreferences sp = mContext.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE);

	// PAY_MODEL holds the display name of the last method paid with; a name containing 奇币 starts
	// the panel on the Qibi total.
	if (!shouldHideQibiPay() && sp.getString(Constants.PAY_MODEL, "").contains("奇币")) {
            viewQiBi.setVisibility(View.VISIBLE);
            viewNormalMoney.setVisibility(View.GONE);
        } else {
            viewQiBi.setVisibility(GONE);
            viewNormalMoney.setVisibility(VISIBLE);
        }

        // Scrolls to the position saved at the last payment, or 0 if none.
        recyclerView.smoothScrollToPosition(sp.getInt(Constants.PAY_POSITION, 0));

        // The flag is mirrored into the adapter and the totals are recomputed; getPayGd also flips
        // this switch in code, which runs this listener only when the state actually changes.
        switchDiscount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isOpenDiscount = isChecked;
                mAdapter.setOpenDiscount(isChecked);

                updateMoney();

                if (!isChecked) {
                    viewBestPay.setVisibility(GONE);
                }
            }
        });

        switchQiDou.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isOpenQiDou = isChecked;
                updateMoney();
                // Unchecking restores the plain balance label, because updateMoney only writes the
                // consumption label while beans are in use.
                if (!isChecked) {
                    viewBestPay.setVisibility(GONE);
                    // 未开启使用奇豆
                    tvBeansName.setText(formatBeansBalance(TTWAppService.beans));
                }
            }
        });
    }

    /**
     * Recomputes what the user pays from the bundle's "money" and refreshes the labels and the QR
     * channel's visibility. With the discount on, the order is voucher (only if vouchers are
     * supported), ratio, rounding, then beans; with it off, voucher then beans and no ratio. Where
     * voucher or beans leave nothing to pay, updatePayItem hides the QR channel. It reads the
     * bundle, so it must not run before setBundle.
     */
    public void updateMoney(){
        boolean show_qr = true;

        if (isOpenDiscount) {
            linVoucher.setVisibility(View.GONE);
            tvDiscount.setVisibility(View.VISIBLE);
            tvDiscountMoney.setVisibility(View.VISIBLE);

            // Without voucher support, the chosen voucher is dropped from the shared TTWAppService
            // fields, so neither the total nor a later pay request subtracts it; the label then
            // falls back to the usable or receivable counts.
            if (!showVoucher) {
                TTWAppService.voucherMoney = 0;
                TTWAppService.voucherCode = "";
                TTWAppService.voucherLimitMoney = 0;
                TTWAppService.voucherIsSplit = "";

                if (TextUtils.isEmpty(TTWAppService.voucherCode)) {
                    if (ChargeActivity.usable_num!=0) {
                        gameVoucherTxt.setText(ChargeActivity.usable_num + "张可用");
                        gameVoucherTxt.setTextColor(Color.parseColor("#FF6600"));
                    } else if (ChargeActivity.receive_num!=0) {
                        gameVoucherTxt.setText(ChargeActivity.receive_num + "张可领取");
                        gameVoucherTxt.setTextColor(Color.parseColor("#FF6600"));
                    } else {
                        gameVoucherTxt.setText("暂无可用");
                        gameVoucherTxt.setTextColor(Color.parseColor("#999999"));
                    }
                }
            }

            if (showVoucher) {
                // 开启折扣并且开启代金券
                linVoucher.setVisibility(View.VISIBLE);

                // The voucher is subtracted from the whole-yuan amount and floored at zero, e.g.
                // 30 with a 50 voucher gives 0, which hides the QR channel.
                int money = bundle.getInt("money");
                if (TTWAppService.voucherMoney != 0) {
                    if (money >= TTWAppService.voucherMoney) {
                        money = money - TTWAppService.voucherMoney;
                    } else {
                        money = 0;
                    }
                }

                if (money == 0) {
                    show_qr = false;
                }
                updatePayItem(show_qr);

                // The ratio is applied first, then the result is trimmed to two decimals, e.g.
                // 6.125 becomes 6.12; the saving label comes from Util.getDiscountMoney_Subtract
                // of the original and discounted amounts.
                discountAmount = Util.getDiscountMoney(money, discountRatio);
                discountAmount = halfDownDiscountAmount(discountAmount);
                discountAmountFen = Util.getDiscountMoney(100, discountAmount) + "";
                discountAmountTtb = Util.getDiscountMoney(TTWAppService.ttbrate, discountAmount);
                tvDiscountMoney.setText("-￥" + Util.getDiscountMoney_Subtract(money, discountAmount) + "元");

            } else {
                int money = bundle.getInt("money");

                // Same computation on the full amount, since no voucher applies in this branch.
                discountAmount = Util.getDiscountMoney(money, discountRatio);
                discountAmount = halfDownDiscountAmount(discountAmount);
                discountAmountFen = Util.getDiscountMoney(100, discountAmount) + "";
                discountAmountTtb = Util.getDiscountMoney(TTWAppService.ttbrate, discountAmount);
                tvDiscountMoney.setText("-￥" + Util.getDiscountMoney_Subtract(money, discountAmount) + "元");
            }
            sumMoneyTxt.setText("" + discountAmount);
            if (!shouldHideQibiPay()){
                sumMoneyQibi.setText(discountAmountTtb + "");
            }

            // A total with three or more decimals stops here before beans are applied; if beans
            // were on, the switch is turned off and the user is told the bean count must be whole.
            if (!isMoneyTrue(discountAmount)) {
                // 如果金额不正确
                if(isOpenQiDou && TTWAppService.beans > 0){
                    switchQiDou.setChecked(false);
                    tvBeansMoneyTxt.setText("");
                    tvBeansName.setText(formatBeansBalance(TTWAppService.beans));
                    Toast.makeText(mContext, getBeansName() + "使用数量必须是整数才行",Toast.LENGTH_LONG).show();
                }
                return;
            }

            // Beans count in hundredths of a yuan. With 6.5 to pay and 300 beans, 650 >= 300, so
            // 3.0 is taken off and 3.5 remains; with 1000 beans the beans cover it all, 650 are
            // consumed and nothing is left to pay.
            if (isOpenQiDou && TTWAppService.beans>0){
                // 用户开启了使用奇豆
                if (discountAmount*100 >= TTWAppService.beans){
                    // 使用奇豆后还需要支付
                    qidouMoney = Util.getDiscountMoney_Subtract(discountAmount, TTWAppService.beans/100f);
                    tvBeansMoneyTxt.setText("-￥" + TTWAppService.beans/100f + "元");
                    tvBeansName.setText(formatBeansConsume(TTWAppService.beans));
                    // Beans that cover the amount exactly leave nothing to pay, which hides the QR
                    // channel.
                    if (qidouMoney == 0){
                        show_qr = false;
                    }
                }else {
                    // 不需要支付
                    tvBeansMoneyTxt.setText("-￥" + discountAmount + "元");
                    tvBeansName.setText(formatBeansConsume(Util.getDiscountMoney(discountAmount, 100f)));

                    qidouMoney = 0;
                    show_qr = false;
                }

                // The remainder replaces discountAmount, so the bundle values and the Qibi total
                // carry the after-bean figure.
                discountAmount = qidouMoney;
                discountAmountFen = Util.getDiscountMoney(100, discountAmount) + "";
                discountAmountTtb = Util.getDiscountMoney(TTWAppService.ttbrate, discountAmount);

                sumMoneyTxt.setText("" + qidouMoney);
                if (!shouldHideQibiPay()){
                    sumMoneyQibi.setText(discountAmountTtb + "");
                }
                updatePayItem(show_qr);
            }else {
                // 未开启使用奇豆
                tvBeansMoneyTxt.setText("");
            }
        }else {
            // No-discount path: only a whole-yuan voucher and beans reduce the amount; the voucher
            // row stays hidden for the common channel.
            tvDiscount.setVisibility(View.INVISIBLE);
            tvDiscountMoney.setVisibility(View.INVISIBLE);
            if (!Util.isCommonChannel()) {
                linVoucher.setVisibility(View.VISIBLE);
            }

            int money = bundle.getInt("money");
            if (TTWAppService.voucherMoney != 0) {
                if (money >= TTWAppService.voucherMoney) {
                    money = money - TTWAppService.voucherMoney;
                } else {
                    money = 0;
                }
            }

            // qidouMoney carries the running total for the rest of this branch and is what
            // sumMoneyTxt finally shows.
            qidouMoney = money;
            if (money == 0) {
                show_qr = false;
            }
            updatePayItem(show_qr);

            if (!isMoneyTrue(qidouMoney)) {
                // 如果金额不正确
                if(isOpenQiDou && TTWAppService.beans > 0){
                    switchQiDou.setChecked(false);
                    tvBeansMoneyTxt.setText("");
                    tvBeansName.setText(formatBeansBalance(TTWAppService.beans));
                    Toast.makeText(mContext, getBeansName() + "使用数量必须是整数才行",Toast.LENGTH_LONG).show();
                }
                return;
            }

            // Same bean rule as the discount path, e.g. 30 with 500 beans gives 3000 >= 500 and
            // leaves 25.0 to pay.
            if (isOpenQiDou && TTWAppService.beans>0){
                // 用户开启了使用奇豆
                if (qidouMoney*100 >= TTWAppService.beans){
                    // 使用奇豆后还需要支付
                    qidouMoney = Util.getDiscountMoney_Subtract(qidouMoney, TTWAppService.beans/100f);
                    tvBeansMoneyTxt.setText("-￥" + TTWAppService.beans/100f + "元");
                    tvBeansName.setText(formatBeansConsume(TTWAppService.beans));

                    if (qidouMoney == 0){
                        show_qr = false;
                    }
                }else {
                    // 不需要支付
                    tvBeansMoneyTxt.setText("-￥" + qidouMoney + "元");
                    tvBeansName.setText(formatBeansConsume(Util.getDiscountMoney(qidouMoney, 100f)));
                    qidouMoney = 0;
                    show_qr = false;
                }
                updatePayItem(show_qr);
            }else {
                // 未开启使用奇豆
                tvBeansMoneyTxt.setText("");
            }

            sumMoneyTxt.setText("" + qidouMoney);
            if (!shouldHideQibiPay()){
                // The Qibi total here is the remainder combined with ttbrate through
                // Util.getDiscountMoney.
                sumMoneyQibi.setText(Util.getDiscountMoney(qidouMoney, TTWAppService.ttbrate/1f) + "");
            }
        }
    }

    /**
     * Fills the user, balance, product and voucher labels, then starts the voucher request and
     * recomputes totals; nothing happens unless the user is logged in. It is re-run from the
     * balance and voucher callbacks, so each step tolerates repeats: the click listener is simply
     * replaced, and getGameVoucherList returns early after its first call.
     */
    private void initData() {
        if (UserManager.getInstance(mContext).checkLogin()) {

            tvBeansName.setText(formatBeansBalance(TTWAppService.beans));
            userNameTxt.setText(UserManager.getInstance(mContext).getUserInfo().username);
            if (!shouldHideQibiPay()){
                postHasPsd();
                remainderTxt.setText("余额：" + TTWAppService.ttb + "奇币");
            }
            commodityTxt.setText(bundle.getString("productname"));

            // With no voucher chosen, the label shows the usable count, else the receivable count,
            // else 暂无可用; with one chosen it shows its threshold and value, e.g. 满100减10, or 无门槛减10
            // for a zero threshold.
            if (TextUtils.isEmpty(TTWAppService.voucherCode)) {
                if (ChargeActivity.usable_num!=0) {
                    gameVoucherTxt.setText(ChargeActivity.usable_num + "张可用");
                    gameVoucherTxt.setTextColor(Color.parseColor("#FF6600"));
                } else if (ChargeActivity.receive_num!=0) {
                    gameVoucherTxt.setText(ChargeActivity.receive_num + "张可领取");
                    gameVoucherTxt.setTextColor(Color.parseColor("#FF6600"));
                } else {
                    gameVoucherTxt.setText("暂无可用");
                    gameVoucherTxt.setTextColor(Color.parseColor("#999999"));
                }
            } else {
                if (TTWAppService.voucherLimitMoney == 0) {
                    gameVoucherTxt.setText("无门槛减" + TTWAppService.voucherMoney);
                } else {
                    gameVoucherTxt.setText("满" + TTWAppService.voucherLimitMoney + "减" + TTWAppService.voucherMoney);
                }
                if (!TextUtils.isEmpty(TTWAppService.voucherIsSplit) && TTWAppService.voucherIsSplit.equals("1")){
                    gameVoucherTxt.setText(gameVoucherTxt.getText().toString() +"(可拆分)");
                }
                gameVoucherTxt.setTextColor(Color.parseColor("#333333"));
            }

            // The best-price banner is hidden once the chosen voucher differs from the largest
            // usable one; while the voucher list has not answered (code "-1"), it is left alone.
            if (maxVoucher != null) {
                if (!maxVoucher.getCode().equals(TTWAppService.voucherCode)) {
                    viewBestPay.setVisibility(GONE);
                }
            } else {
                if (!"-1".equals(maxVoucherCode) && !maxVoucherCode.equals(TTWAppService.voucherCode)) {
                    viewBestPay.setVisibility(GONE);
                }
            }

            gameVoucherTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent_view = new Intent(mContext, GameVoucherActivity.class);
                    intent_view.putExtra("url", "");
                    intent_view.putExtra("money", bundle.getInt("money"));
                    intent_view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // When no voucher is usable but some can be claimed, the voucher page opens in
                    // claim mode.
                    if (ChargeActivity.usable_num == 0 && ChargeActivity.receive_num > 0) {
                        intent_view.putExtra("getvoucher", true);
                    }
                    mContext.startActivity(intent_view);
                }
            });

            int money = bundle.getInt("money");
            // sumMoney is set before getGameVoucherList because that request sends it as its money
            // field.
            sumMoney = money;

            getGameVoucherList();
            moneyTxt.setText("¥"+ sumMoney + "元");
            updateMoney();
        }
    }

    /**
     * Asks the server whether a Qibi payment password is set and stores the isset answer in
     * TTWAppService.isHasPsd; a failed request stores "0", which later sends ttb payments to
     * QibiPay without the password dialog.
     */
    private void postHasPsd(){
        Map<String, Object> map = new HashMap<>();
        map.put("gameid", TTWAppService.getGameId(TTWSDKManager.mContext));
        map.put("sdk_uid", UserManager.getInstance(mContext).getUserInfo().appuid);
        map.put("token", UserManager.getInstance(mContext).getUserInfo().loginToken);
        map.put("username", UserManager.getInstance(mContext).getUserInfo().username);
        OkhttpRequestUtil.post(mContext, ServiceInterface.postQibiPsd, map, new TCallback<GamePayResult>(mContext, GamePayResult.class) {
            @Override
            public void onSuccess(GamePayResult response, int id) {
                TTWAppService.isHasPsd = response.getIsset();
            }

            @Override
            public void onFaild(int code, String errorMsg) {
                TTWAppService.isHasPsd = "0";
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The network and bundle checks run before any branch, so even the back button does
        // nothing while offline. The QR checks below are separate ifs; the back, pay and balance
        // checks form one else-if chain.
        if (!Util.isNetWorkConneted(mContext)) {
            Util.toastText(mContext, "网络连接错误，请检查当前网络状态！");
            return;
        }
        if (bundle == null) {
            Util.toastText(mContext, "支付bundle不能为空！");
            return;
        }

        if (view.getId() == viewShengQianKa.getId()) {
            Intent intent = new Intent(mContext, SdkFullWebActivity.class);
            intent.putExtra("url", sqkurl);
            mContext.startActivity(intent);
        }

        // 二维码刷新按钮，二维码超时刷新按钮
        if (view.getId() == viewQrRefresh.getId() || view.getId() == viewQrCodeTimeOut.getId()) {
	    // A refresh first checks the current order once more, and during the 180-second countdown
	    // that is all it does. After the countdown, the cached QR data is dropped, the icon spins
	    // until new data arrives, and showQrPay requests a fresh order.
	    pollApiEvery3Seconds();
	    if (!canRefreshCode) {
		return;
            }
            rotationAnimator = ObjectAnimator.ofFloat(imgQrRefresh, "rotation", 0f, 360f);
            rotationAnimator.setDuration(1000);  // 设置动画持续时间
            rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);  // 设置重复无限次
            rotationAnimator.setInterpolator(new LinearInterpolator());  // 设置线性插值器
            rotationAnimator.start();  // 开始动画
            qrCodePayBean = null;
            showQrPay(qrPayType);
        }

        if (view.getId() == viewQrWx.getId()) {
	    // Switching between WeChat and Alipay polls once and redraws from cached data when there
	    // is some, without a new request.
	    pollApiEvery3Seconds();
            showQrPay(1);
        }

        if (view.getId() == viewQrAli.getId()) {
	    pollApiEvery3Seconds();
            showQrPay(2);
        }

        if (view.getId() == qrBackBtn.getId()) {
            hideQrPay();
        }

        if (view.getId() == payBackBtn.getId()) {
            PaymentErrorMsg msg_e = new PaymentErrorMsg();
            msg_e.code = 2;
            msg_e.msg = "支付取消";
            msg_e.money = bundle.getInt("money");
            // Code 2 marks a user cancel; any exception from the listener call, including when no
            // listener is set, is swallowed so the screen still closes.
            try {
                paymentListener.paymentError(msg_e);
            } catch (Exception e) {
            }

            // The same cancel is logged as an analytics event before the host activity is
            // finished; mContext must be an Activity for that cast.
            JSONObject paramsObj = new JSONObject();
            try {
                if (!TextUtils.isEmpty(TTWAppService.getGameId(TTWSDKManager.mContext))) {
                    int gameid = Integer.parseInt(TTWAppService.getGameId(TTWSDKManager.mContext));
                    paramsObj.put("gameId", gameid);
                }
                paramsObj.put("gameName", Util.getCurrentApplicationName(mContext));
                paramsObj.put("productName", bundle.getString("productname"));
                paramsObj.put("money", bundle.getInt("money") + "");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppLog.onEventV3("onEventChargeCancel", paramsObj);
            ((Activity) mContext).finish();

        }else if (view.getId() == payBtn.getId()){
            // 充值
            if (mAdapter.getCurrentViewHolder()==null){
                Util.toastText(mContext, "请选择要支付的方式！");
                return;
            }

            // Paying is refused until the discount info has loaded, so an order is not built
            // without its discount id and amounts.
            if (!isHasReadGdInfo) {
                Toast.makeText(mContext, "数据加载中，请稍等......", Toast.LENGTH_LONG).show();
                return;
            }

            // Disabled to block double taps while the real-name check runs; each return path below
            // re-enables it first.
            payBtn.setEnabled(false);

            final String parent_key = mAdapter.getCurrentViewHolder().parent_key;
            final String key = mAdapter.getCurrentViewHolder().key;
            final String clent_flag = mAdapter.getCurrentViewHolder().clent_flag;
            final int position = mAdapter.getCurrentViewHolder().getPosition();
            final String name = mAdapter.getCurrentViewHolder().textView.getText().toString();// 点击的是那个：微信 支付宝 等等
            final String callbackurl = mAdapter.getCurrentViewHolder().callbackurl;
            // The chosen channel's callback url and key go into both the shared TTWAppService
            // field and the bundle read by the pay classes.
            TTWAppService.callbackUrl = callbackurl;
            bundle.putString("key", key);
            bundle.putString("callbackurl", callbackurl);

            // 二维码支付不记录
            if (!parent_key.equals("qrcode_pay")) {
                /**得到editor对象*/
                SharedPreferences sp = mContext.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE);
                // The method name and position are saved for the next panel; QR payments are not
                // saved.
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(Constants.PAY_MODEL, name);
                editor.putInt(Constants.PAY_POSITION, position);
                editor.commit();
            }

            /**友盟*/
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("gameId", TTWAppService.getGameId(TTWSDKManager.mContext));
            map.put("gameName", Util.getCurrentApplicationName(mContext));
            map.put("productName", bundle.getString("productname"));
            map.put("money", bundle.getInt("money") + "");
            MobclickAgent.onEvent(mContext, "onEventChargeGame", map);

            UserInfo userInfo = UserManager.getInstance(mContext).getUserInfo();
            // 获取实名制
            Map<String, Object> isRealNameParams = new HashMap<String, Object>();
            isRealNameParams.put("gameid", TTWAppService.getGameId(TTWSDKManager.mContext));
            isRealNameParams.put("username", userInfo.username);
            isRealNameParams.put("flag", "2");
            // Payment only proceeds when the real-name check answers with is_auth other than "1";
            // "1" shows the real-name dialog instead and stops here.
            OkhttpRequestUtil.get(mContext, ServiceInterface.isGameRealName, isRealNameParams, new TCallback<GameRealName>(mContext, GameRealName.class) {
                @Override
                public void onSuccess(GameRealName response, int id) {
                    if ("1".equals(response.getIs_auth())) {
                        int style_real_id = mContext.getResources().getIdentifier("BzsdkDialogThemeTransparent", "style", mContext.getPackageName());
                        RealNameDialog rn_dialog = new RealNameDialog(mContext, "2", response.getIs_skip(), response.getWeb(), response.getAuth_text(),
                                UserManager.getInstance(mContext).getUserInfo().loginToken, style_real_id);
                        rn_dialog.show();
                    } else {
                        // 没有实名制
                        JSONObject paramsObj = new JSONObject();
                        try {
                            if (!TextUtils.isEmpty(TTWAppService.getGameId(TTWSDKManager.mContext))) {
                                int gameid = Integer.parseInt(TTWAppService.getGameId(TTWSDKManager.mContext));
                                paramsObj.put("gameId", gameid);
                            }
                            paramsObj.put("gameName", Util.getCurrentApplicationName(mContext));
                            paramsObj.put("productName", bundle.getString("productname"));
                            paramsObj.put("money", bundle.getInt("money") + "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AppLog.onEventV3("onEventChargeGame", paramsObj);

                        // The final amounts go into the bundle only after the real-name check, so
                        // the pay classes see the values from the latest updateMoney.
                        bundle.putBoolean(Constants.IS_OPEN_DISCOUNT, isOpenDiscount);
                        bundle.putBoolean(Constants.IS_OPEN_BEANS, isOpenQiDou);
                        bundle.putInt(Constants.DISCOUNT_ID, discountId);
                        bundle.putFloat(Constants.DISCOUNT_AMOUT, discountAmount);
                        bundle.putString(Constants.DISCOUNT_AMOUT_FEN, discountAmountFen);
                        bundle.putFloat(Constants.DISCOUNT_AMOUT_TTB, discountAmountTtb);
                        bundle.putFloat(Constants.DISCOUNT_AMOUT_QIDOU, qidouMoney);

                        // With the discount on, an amount with three or more decimals is refused.
                        if (isOpenDiscount && !isMoneyTrue(discountAmount)) {
                            payBtn.setEnabled(true);
                            Toast.makeText(mContext, "支付金额错误", Toast.LENGTH_LONG).show();
                            return;
                        }

                        //初始化订单id
                        TTWAppService.orderid = "";

                        // TTWAppService.orderid is reset before any pay class runs. clent_flag "1"
                        // sends any channel through H5Pay; otherwise parent_key picks the class,
                        // and the wxpay channel or a nowpay key containing weixin needs the WeChat
                        // app installed.
                        if ("1".equals(clent_flag)) {
                            new H5Pay(mContext, bundle);
                        } else {
                            if (parent_key.equals("alipay")) {
                                // 支付宝支付
                                new AliPay(mContext, bundle);
                            } else if (parent_key.equals("wxpay")) {
                                // 微信支付
                                boolean isHavePackage = Util.checkPackage(mContext, "com.tencent.mm");
                                if (!isHavePackage) {
                                    // 未安装微信
                                    Util.toastText(mContext, "您未安装微信客户端");
                                    payBtn.setEnabled(true);
                                    return;
                                }
                                new H5PayWeixin(mContext, bundle);
                            } else if(parent_key.equals("nowpay")){
                                if ("alipay".equals(key)||key.contains("weixin")) {
                                    if (key.contains("weixin")){
                                        boolean isHavePackage = Util.checkPackage(mContext, "com.tencent.mm");
                                        if (!isHavePackage) {
                                            // 未安装微信
                                            Util.toastText(mContext, "您未安装微信客户端");
                                            payBtn.setEnabled(true);
                                            return;
                                        }
                                    }
                                }
                                new NowPay(mContext, bundle);
                            } else if (parent_key.equals("ttb")){
                                // Without a discount, the Qibi cost is the shown total times
                                // ttbrate, e.g. "6.5" at a rate of 10 gives 65, as the Qibi total
                                // shows. With a discount, the precomputed amount is used.
                                float chargeQiBi = 0;
                                if (!isOpenDiscount) {
                                    String chargeMoney = sumMoneyTxt.getText().toString();
                                    float tempQibi = Float.valueOf(chargeMoney);
                                    chargeQiBi = Util.getDiscountMoney(tempQibi, TTWAppService.ttbrate);
                                }else {
                                    chargeQiBi = discountAmountTtb;
                                }
                                // Compared with the cached balance TTWAppService.ttb, which
                                // setVisibility refreshes.
                                if (chargeQiBi > TTWAppService.ttb) {
                                    // 充值金额大于自己奇币 提示
                                    Util.toastText(mContext, "貌似奇币不够！快去充值吧，骚年!");
                                    payBtn.setEnabled(true);
                                    return;
                                }

                                // A set password ("1") is asked for in QibiPayDialog; otherwise
                                // QibiPay runs directly. The dialog's key listener returns false,
                                // so key presses keep their default handling.
                                if ("1".equals(TTWAppService.isHasPsd)){
                                    int style_pay_id = mContext.getResources().getIdentifier("BzsdkPayDialogThemeTransparent", "style", mContext.getPackageName());
                                    QibiPayDialog qibiDialog = new QibiPayDialog(mContext, style_pay_id, bundle);
                                    qibiDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                            return false;
                                        }
                                    });
                                    qibiDialog.show();
                                }else {
                                    new QibiPay(mContext, bundle);
                                }

                            } else if(parent_key.equals("qrcode_pay")){
                                // The QR channel opens the QR panel on WeChat first; showQrPay
                                // switches to Alipay if no WeChat code comes back.
                                showQrPay(1);
                            }
                        }
                    }
                    payBtn.setEnabled(true);
                }

                @Override
                public void onFaild(int code, String errorMsg) {
                    // A failed real-name request toasts the server message and re-enables the
                    // button; the toast is wrapped so an exception there cannot prevent the
                    // re-enable.
                    try {
                        Util.toastText(mContext, errorMsg + "");
                    } catch (Exception e1) {
                    }
                    payBtn.setEnabled(true);
                }
            });
        }else if (!shouldHideQibiPay() && (view.getId() == linQibiRemainder.getId() || view.getId() == remainderTxt.getId())){
            // 调到充值奇币页面
            if (UserManager.getInstance(mContext).checkLogin() && UserManager.getInstance(mContext).getUserInfo() != null) {
                // The Qibi top-up page opens only for a logged-in user with user info.
                Util.toFloatWebActivity(mContext, "奇币充值", Constants.URL_Chong_Zhi);
            } else {
                Util.toastText(mContext, "账号已掉线,请重新登录!");
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (recyclerView!=null) {
            final SharedPreferences sp = mContext.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE);
            recyclerView.smoothScrollToPosition(sp.getInt(Constants.PAY_POSITION, 0));
            lastPayItem = sp.getInt(Constants.PAY_POSITION, 0);
        }

        if (!hasReadGd) {
            hasReadGd = true;
            getPayGd();
        }

        Map<String, Object> map = new HashMap<>();
        map.put("gameid", TTWAppService.getGameId(TTWSDKManager.mContext));
        map.put("sdk_uid", UserManager.getInstance(mContext).getUserInfo().appuid);
        map.put("token", UserManager.getInstance(mContext).getUserInfo().loginToken);
        map.put("username", UserManager.getInstance(mContext).getUserInfo().username);
        OkhttpRequestUtil.get(mContext, ServiceInterface.getGameTTB, map, new TCallback<GamePayResult>(mContext, GamePayResult.class) {
            @Override
            public void onSuccess(GamePayResult response, int id) {
                TTWAppService.ttb = response.getTtb();
                TTWAppService.beans = response.getBeans();

                // The bean row and switch follow the fresh balance; setChecked runs the switch
                // listener, and so updateMoney, when the state changes.
                if (showBeans && TTWAppService.beans > 0){
                    viewQiDou.setVisibility(VISIBLE);
                    switchQiDou.setChecked(true);
                }else {
                    viewQiDou.setVisibility(GONE);
                    switchQiDou.setChecked(false);
                }

                // initData re-fills the balance labels with the new numbers and recomputes the
                // totals.
                initData();

                // A value containing "2" asks to resume a pending payment: it is reset to "1" and
                // the current selection is paid again with the pay button's dispatch. This path
                // skips the real-name check and has no QR branch, and it does not touch the pay
                // button's enabled state.
                if (TTWAppService.isContinuePay.contains("2")) {
                    TTWAppService.isContinuePay = "1";
                    final String parent_key = mAdapter.getCurrentViewHolder().parent_key;
                    final String key = mAdapter.getCurrentViewHolder().key;
                    final String clent_flag = mAdapter.getCurrentViewHolder().clent_flag;
                    final int position = mAdapter.getCurrentViewHolder().getPosition();
                    final String name = mAdapter.getCurrentViewHolder().textView.getText().toString();
                    final String callbackurl = mAdapter.getCurrentViewHolder().callbackurl;
                    TTWAppService.callbackUrl = callbackurl;
                    bundle.putString("key", key);
                    bundle.putString("callbackurl", callbackurl);

                    /**得到editor对象*/
                    SharedPreferences sp = mContext.getSharedPreferences(Constants.CONFIG,
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(Constants.PAY_MODEL, name);
                    editor.putInt(Constants.PAY_POSITION, position);
                    editor.commit();

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("gameId", TTWAppService.getGameId(TTWSDKManager.mContext));
                    map.put("gameName", Util.getCurrentApplicationName(mContext));
                    map.put("productName", bundle.getString("productname"));
                    map.put("money", bundle.getInt("money") + "");
                    MobclickAgent.onEvent(mContext, "onEventChargeGame", map);
                    if ("1".equals(clent_flag)) {
                        new H5Pay(mContext, bundle);
                    } else {
                        if (parent_key.equals("alipay")) {
                            // 支付宝支付
                            new AliPay(mContext, bundle);
                        } else if (parent_key.equals("wxpay")) {
                            // 微信支付
                            boolean isHavePackage = Util.checkPackage(mContext, "com.tencent.mm");

                            if (!isHavePackage) {
                                // 未安装微信
                                Util.toastText(mContext, "您未安装微信客户端");
                                // These returns only toast, because the button was not disabled on
                                // this path.
                                return;
                            }
                            new H5PayWeixin(mContext, bundle);
                        } else if (parent_key.equals("nowpay")) {
                            if ("alipay".equals(key) || key.contains("weixin")) {
                                if (key.contains("weixin")) {
                                    boolean isHavePackage = Util.checkPackage(mContext, "com.tencent.mm");
                                    if (!isHavePackage) {
                                        Util.toastText(mContext, "您未安装微信客户端");
                                        return;
                                    }
                                }
                            }
                            new NowPay(mContext, bundle);
                        } else if (parent_key.equals("ttb")) {
                            float chargeQiBi = 0;
                            if (!isOpenDiscount) {
                                String chargeMoney = sumMoneyTxt.getText().toString();
                                float tempQibi = Float.valueOf(chargeMoney);
                                chargeQiBi = Util.getDiscountMoney(tempQibi, TTWAppService.ttbrate);
                            } else {
                                chargeQiBi = discountAmountTtb;
                            }

                            if (chargeQiBi > TTWAppService.ttb) {
                                // 充值金额大于自己奇币 提示
                                Util.toastText(mContext, "貌似奇币不够！快去充值吧，骚年!");
                                return;
                            }

                            if (TTWAppService.isHasPsd.contains("1")) {
                                int style_pay_id = mContext.getResources().getIdentifier("BzsdkPayDialogThemeTransparent", "style", mContext.getPackageName());
                                QibiPayDialog qibiDialog = new QibiPayDialog(mContext, style_pay_id, bundle);
                                qibiDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        return false;
                                    }
                                });
                                qibiDialog.show();
                            } else {
                                new QibiPay(mContext, bundle);
                            }

                        }
                    }
                }
            }

            @Override
            public void onFaild(int code, String errorMsg) {
            }
        });
    }

    /**
     * Reads the app label for the current package through PackageManager.
     */
    private String getCurrentApplicationName(Context context) {
        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String applicationName =
                (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }

    /**
     * 获取充值优惠相关信息
     **/
    private void getPayGd() {
        // Loads the discount, voucher and bean settings for this order amount. Both outcomes give
        // the pay button its active look and set isHasReadGdInfo; only a success can turn the
        // discount on.
        final int money = bundle.getInt("money");
        Map<String, Object> pGDparams = new HashMap<>();
        pGDparams.put("gameid", TTWAppService.getGameId(TTWSDKManager.mContext));
        pGDparams.put("amount", money);

        OkhttpRequestUtil.get(mContext, ServiceInterface.getPayGd, pGDparams, new TCallback<GamePayResult>(mContext, GamePayResult.class) {
            @Override
            public void onSuccess(GamePayResult response, int id) {
                Log.e("7723sdk__", " get gd onSuccess");
                if (Util.isSwChannel()){
                    payBtn.setTextColor(Color.parseColor("#333333"));
                    payBtn.setBackgroundResource(mContext.getResources().getIdentifier("shape_circle_border_rightbottom_feda43", "drawable", mContext.getPackageName()));
                }else {
                    payBtn.setBackgroundResource(mContext.getResources().getIdentifier("shape_circle_border_rightbottom_23ba6f", "drawable", mContext.getPackageName()));
                }
                isHasReadGdInfo = true;

                mAdapter.setOpenDiscount(true);
                sqkurl = response.getSqkurl();
                // A non-empty sqkurl shows viewShengQianKa, whose click opens that url in
                // SdkFullWebActivity.
                if (!TextUtils.isEmpty(sqkurl)){
                    viewShengQianKa.setVisibility(VISIBLE);
                }

                if (1 == response.getIs_voucher()) {
                    showVoucher = true;
                } else {
                    showVoucher = false;
                }

                if (1 == response.getIsbeans()) {
                    showBeans = true;
                } else {
                    showBeans = false;
                }

                if (showBeans && TTWAppService.beans > 0){
                    viewQiDou.setVisibility(VISIBLE);
                    switchQiDou.setChecked(true);
                }else {
                    viewQiDou.setVisibility(GONE);
                    switchQiDou.setChecked(false);
                }

                // A discount_id of 0 means no discount: isOpenDiscount keeps its value, and the
                // method returns once the list is shown.
                if (response.getDiscount_id()==0) {
                    // 不开启折扣
                } else {
                    discountId = response.getDiscount_id();
                    isOpenDiscount = true;
                    discountRatio = response.getRadio();
                }

                // 展示
                recyclerView.setVisibility(VISIBLE);
                mAdapter.notifyDataSetChanged();
                if (!isOpenDiscount) {
                    return;
                }

                linVoucher.setVisibility(View.GONE);
                if (showVoucher) {
                    // 开启折扣并且开启代金券
                    linVoucher.setVisibility(View.VISIBLE);

                    // With vouchers supported, the amount is worked out locally as in updateMoney,
                    // before any voucher is chosen; without them, the server's own amount, fen and
                    // ttb figures are used.
                    discountAmount = Util.getDiscountMoney(money, discountRatio);
                    discountAmount = halfDownDiscountAmount(discountAmount);
                    discountAmountFen = Util.getDiscountMoney(100, discountAmount) + "";
                    discountAmountTtb = Util.getDiscountMoney(TTWAppService.ttbrate, discountAmount);
                    tvDiscountMoney.setText("-￥" + Util.getDiscountMoney_Subtract(money, discountAmount) + "元");
                } else {
                    // 开启折扣未开启代金券，则使用返回值
                    discountAmount = response.getAmount();
                    discountAmountFen = response.getAmount_fen();
                    discountAmountTtb = response.getAmount_ttb();
                    tvDiscountMoney.setText("-￥" + response.getDiscount_amount() + "元");
                }
                sumMoneyTxt.setText("" + discountAmount);
                if (!shouldHideQibiPay()){
                    sumMoneyQibi.setText(discountAmountTtb + "");
                }
                tvDiscount.setText(response.getDiscount_tips());
                mAdapter.notifyDataSetChanged();

                recyclerView.setVisibility(VISIBLE);
                linDiscount.setVisibility(VISIBLE);
                // Turning the switch on shows the discount row and, through its listener, re-runs
                // updateMoney with the current voucher and beans.
                switchDiscount.setChecked(true);
            }

            @Override
            public void onFaild(int code, String errorMsg) {
                // A failed request still marks the info as read, so paying works without a
                // discount.
                recyclerView.setVisibility(VISIBLE);
                if (Util.isSwChannel()){
                    payBtn.setTextColor(Color.parseColor("#333333"));
                    payBtn.setBackgroundResource(mContext.getResources().getIdentifier("shape_circle_border_rightbottom_feda43", "drawable", mContext.getPackageName()));
                }else {
                    payBtn.setBackgroundResource(mContext.getResources().getIdentifier("shape_circle_border_rightbottom_23ba6f", "drawable", mContext.getPackageName()));
                }
                isHasReadGdInfo = true;
            }
        });
    }

    /**
     * Logs Util.getDiscountMoney(i, 0.01f) for every i from 1 to 99999, one line per value.
     */
    public void logFenToYuanTable(){
        for (int i = 1; i < 100000; i++) {
            float rs = Util.getDiscountMoney(i, 0.01f);
            Log.e("money_", ""+rs);
        }
    }

    //获取游戏代金券信息
    private void getGameVoucherList() {
        // Runs at most once per view, because initData calls it every time and its success path
        // calls initData again.
        if (hasReadVoucher) {
            return;
        }
        hasReadVoucher = true;
        Map<String, Object> map = new HashMap<>();
        map.put("game_id", TTWAppService.getGameId(TTWSDKManager.mContext));
        map.put("uid", UserManager.getInstance(mContext).getUserInfo().uid);
        map.put("sdk_uid", UserManager.getInstance(mContext).getUserInfo().appuid);
        map.put("token", UserManager.getInstance(mContext).getUserInfo().loginToken);

        map.put("money", sumMoney);
        OkhttpRequestUtil.get(mContext, ServiceInterface.getGameVoucher, map,
                new TCallback<GameVouvher>(mContext,GameVouvher.class) {
                    @Override
                    public void onSuccess(GameVouvher response, int id) {
                        ChargeActivity.usable_num = response.getUsable_num();
                        ChargeActivity.receive_num = response.getReceive_num();

                        // Picks the usable voucher with the largest money; a later voucher must be
                        // strictly larger to replace it, so on a tie the first in list order wins,
                        // e.g. usable 5, 10, 10 picks the first 10.
                        if (response.getUsable_num() > 0) {
                            //有可用代金券金额最大的使用
                            for (GameVouvher.Vouvher voucher : response.getList()) {
                                if (maxVoucher == null && voucher.getIs_usable() == 1) {
                                    maxVoucher = voucher;
                                }

                                if (voucher.getIs_usable() == 1 && maxVoucher != null && voucher.getMoney() > maxVoucher.getMoney()) {
                                    maxVoucher = voucher;
                                }
                            }

                            if (maxVoucher != null) {
                                if (maxVoucher.getLimit_pay() == 0) {
                                    gameVoucherTxt.setText("无门槛减" + maxVoucher.getMoney());
                                } else {
                                    gameVoucherTxt.setText("满" + maxVoucher.getLimit_pay() + "减" + maxVoucher.getMoney());
                                }

                                if (!TextUtils.isEmpty(maxVoucher.getIs_split()) && maxVoucher.getIs_split().equals("1")){
                                    gameVoucherTxt.setText(gameVoucherTxt.getText().toString() +"(可拆分)");
                                }
                                gameVoucherTxt.setTextColor(Color.parseColor("#333333"));

                                // The choice is written to the shared TTWAppService fields that
                                // updateMoney and initData read; initData then recomputes the
                                // totals with it.
                                TTWAppService.voucherMoney = maxVoucher.getMoney();
                                TTWAppService.voucherCode = maxVoucher.getCode();
                                TTWAppService.voucherLimitMoney = maxVoucher.getLimit_pay();
                                TTWAppService.voucherIsSplit = maxVoucher.getIs_split();

                                maxVoucherCode =  maxVoucher.getCode();
                                initData();
                            }

                        } else {
                            // An empty code means the list answered with nothing usable, unlike
                            // the initial "-1".
                            maxVoucherCode = "";
                            if (response.getReceive_num() > 0) {
                                gameVoucherTxt.setText(response.getReceive_num() + "张可领取");
                                gameVoucherTxt.setTextColor(Color.parseColor("#FF6600"));
                            } else {
                                gameVoucherTxt.setText("暂无可用");
                                gameVoucherTxt.setTextColor(Color.parseColor("#999999"));
                            }
                        }
                    }

                    // A failure leaves maxVoucherCode at "-1" and the label as initData set it.
                    @Override
                    public void onFaild(int code, String errorMsg) {

                    }
                });
    }


    /**
     * Counts the characters after the decimal point in String.valueOf; three or more fail. E.g.
     * 12.34 passes, 12.345 fails, and 12 passes because it prints as 12.0.
     */
    public boolean isMoneyTrue(float rPayMoney) {
        String s = String.valueOf(rPayMoney);
        int dian_index = s.indexOf(".");
        if (dian_index != -1) {// 存在小数点
            if ((s.length() - 1 - dian_index) >= 3) {
                System.out.println("money 的值小数点后有三位");
                return false;
            }
        }
        return true;
    }


    /**
     * Cuts an amount with three or more decimals to two, using HALF_DOWN on its decimal string,
     * e.g. 6.125 gives 6.12 and 6.126 gives 6.13. A result of zero becomes 0.01, e.g. 0.004, so a
     * tiny amount is not rounded down to nothing. Amounts with fewer decimals are returned as they
     * are.
     */
    public float halfDownDiscountAmount(float rPayMoney) {
        String s = String.valueOf(rPayMoney);
        int dian_index = s.indexOf(".");
        if (dian_index != -1) {// 存在小数点
            if ((s.length() - 1 - dian_index) >= 3) {
                System.out.println("money 的值小数点后有三位");
                BigDecimal b = new BigDecimal(s).setScale(2, RoundingMode.HALF_DOWN);
                if (b.floatValue() != 0) {
                    return b.floatValue();
                } else {
                    return 0.01f;
                }
            }
        }
        return rPayMoney;
    }

    // 扫码支付相关布局
    private Handler mHandler;
    /**
     * Order id from the QR request; an empty or null value means there is no order to poll. It is
     * cleared on payment success and in hideQrPay.
     */
    private String orderID;
    private Runnable m3SecondTask;
    private Runnable m3MinuteTask;
    private QrCodePayBean qrCodePayBean;// 二维码支付数据
    private boolean canRefreshCode = false;// 是否可以刷新二维码
    private ObjectAnimator rotationAnimator = null;// 二维码加载动画
    /**
     * Set while initPayData is in flight and cleared by both of its callbacks.
     */
    private boolean qrCodeLoading = false;// 二维码是否请求中 防止点击太快重复点击

    // 初始化扫码支付 用到的
    private void initQrCodePay() {
	viewMask = findViewById(mContext.getResources().getIdentifier("view_mask", "id", mContext.getPackageName()));
        viewQrPayChoose = findViewById(mContext.getResources().getIdentifier("view_qr_pay_choose", "id", mContext.getPackageName()));
        viewQrCodeTimeOut = findViewById(mContext.getResources().getIdentifier("view_code_time_out", "id", mContext.getPackageName()));
        tvRefreshQrcode = (TextView) findViewById(mContext.getResources().getIdentifier("tv_refresh_qrcode", "id", mContext.getPackageName()));
        imgQrRefresh = (ImageView) findViewById(mContext.getResources().getIdentifier("img_qr_refresh", "id", mContext.getPackageName()));
        viewQrRefresh = findViewById(mContext.getResources().getIdentifier("view_qr_refresh", "id", mContext.getPackageName()));
        viewQrWx = findViewById(mContext.getResources().getIdentifier("view_qr_wx", "id", mContext.getPackageName()));
        viewQrAli = findViewById(mContext.getResources().getIdentifier("view_qr_ali", "id", mContext.getPackageName()));
        imgPayQrTip = (ImageView) findViewById(mContext.getResources().getIdentifier("img_pay_qr_tip", "id", mContext.getPackageName()));
        imgPayQrCode = (ImageView) findViewById(mContext.getResources().getIdentifier("img_pay_qr_code", "id", mContext.getPackageName()));
        viewQrcode = findViewById(mContext.getResources().getIdentifier("view_qrcode", "id", mContext.getPackageName()));

        qrBackBtn = (ImageView)findViewById(mContext.getResources().getIdentifier("qrBackBtn", "id", mContext.getPackageName()));
        qrBackBtn.setOnClickListener(this);
        viewQrWx.setOnClickListener(this);
        viewQrAli.setOnClickListener(this);
        viewQrRefresh.setOnClickListener(this);

        viewQrCodeTimeOut.setOnClickListener(this);
        // Both runnables are posted to a main-looper Handler, so the polling and the view updates
        // it makes run on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());

        //同步支付
        m3SecondTask = new Runnable() {
            @Override
            public void run() {
                // Re-posts itself every 3000 ms while the QR panel is shown, so clearing
                // isShowQrPay or calling removeCallbacks ends the chain.
                if (isShowQrPay){
                    pollApiEvery3Seconds();
            	    mHandler.postDelayed(this, 3000);
                }
            }
        };

        //二维码过期
        m3MinuteTask = new Runnable() {
            @Override
            public void run() {
                // Runs once, 180000 ms after polling starts, and marks the code expired.
                if (isShowQrPay){
                    pollApiEvery3Minutes();
                }
            }
        };
    }

    /**
     * Shows the QR panel for type 1 (WeChat) or 2 (Alipay). With cached QR data it only redraws.
     * Without it, it requests an order, starts a fresh 180-second countdown and, on success, calls
     * itself again to draw from the new data. qrCodeLoading blocks a second request while one is
     * in flight.
     */
    private void showQrPay(int type){
	// 点击太频繁
        if (qrCodeLoading) {
            Util.toastText(mContext,"查询过快，请稍等重试");
            // A blocked first open closes the half-opened panel again; a blocked refresh keeps the
            // code already shown.
            if (!isShowQrPay) {
	        hideQrPay();
            }
            return;
        }
	qrPayType = type;
	isShowQrPay = true;
        viewInfo.setVisibility(View.GONE);
        viewQrcode.setVisibility(View.VISIBLE);

	//已经请求接口并返回有数据
	if (qrCodePayBean != null) {
	    String content = qrCodePayBean.getWxpay();
	    viewQrWx.setBackgroundResource(mContext.getResources().getIdentifier("pay_item_stroke_green_line_bg", "drawable", mContext.getPackageName()));
            viewQrAli.setBackgroundResource(mContext.getResources().getIdentifier("pay_item_stroke_fbfbfd_line_bg", "drawable", mContext.getPackageName()));
	    Bitmap logo = BitmapFactory.decodeResource(getResources(), mContext.getResources().getIdentifier("img_pay_qr_tip_wx","drawable", mContext.getPackageName()));

	    //微信没有该数据，默认总是为2 ，支付宝支付二维码
	    if (TextUtils.isEmpty(content)) {
		// An empty WeChat code forces Alipay and hides the chooser; an empty Alipay code only
		// hides the chooser.
		type = 2;
		qrPayType = type;
		viewQrPayChoose.setVisibility(View.GONE);
	    } else {
		//如果没有支付宝，不需要选择
		if (TextUtils.isEmpty(qrCodePayBean.getAlipay())) {
		    viewQrPayChoose.setVisibility(View.GONE);
		}
	    }

	    if (type == 2) {
		content = qrCodePayBean.getAlipay();
		logo = BitmapFactory.decodeResource(getResources(), mContext.getResources().getIdentifier("img_pay_qr_tip_zfb","drawable", mContext.getPackageName()));
		viewQrAli.setBackgroundResource(mContext.getResources().getIdentifier("pay_item_stroke_green_line_bg", "drawable", mContext.getPackageName()));
		viewQrWx.setBackgroundResource(mContext.getResources().getIdentifier("pay_item_stroke_fbfbfd_line_bg", "drawable", mContext.getPackageName()));

	    }
	    imgPayQrTip.setVisibility(View.GONE);
	    // The code is drawn 150 dp in size with the chosen wallet's logo and set as the image
	    // view's background.
	    Bitmap qrCode = CustomQRCodeGenerator.generateQRCodeWithLogo(content, DensityUtil.dip2px(mContext, 150), logo);
	    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), qrCode);
	    imgPayQrCode.setBackground(bitmapDrawable);
	} else {// 没有二维码数据 去请求
	    qrCodeLoading = true;
	    QrCodeUtil.initPayData(bundle, mContext, new QrCodeUtil.CallBack() {
                @Override
                public void success(GamePayResult response) {
		    qrCodeLoading = false;
		    //动画结束
		    if (rotationAnimator != null) {
                    	rotationAnimator.cancel();
		    }
		    //优惠券支付，奇豆支付 木有数据 后续不进行
		    if ("voucherpay".equals(response.getData()) || "beanspay".equals(response.getData())) {
		    	// voucherpay or beanspay in data means no QR code follows; success is reported
		    	// with money 0, the panel is closed and the host activity finished.
		    	PaymentCallbackInfo pci = new PaymentCallbackInfo();
                    	pci.money = 0.0F;
                    	pci.msg = "充值成功";
                    	if (ChargeActivity.paymentListener != null) {
                            ChargeActivity.paymentListener.paymentSuccess(pci);
                    	}
		        hideQrPay();
                    	((Activity) mContext).finish();
			return;
                    }
		    orderID = response.getOrderid();
		    qrCodePayBean = response.getCode_data();
		    // Calling showQrPay again draws from the data just cached; polling starts right after,
		    // and the expiry mask is cleared.
		    showQrPay(qrPayType);
		    startPollingTasks();
		    viewQrCodeTimeOut.setVisibility(View.GONE);
		}

		@Override
		public void onFaild(int code, String errorMsg) {
	    	    qrCodeLoading = false;
		    // A 订单重复点击 failure is silent and leaves the panel open; any other failure is toasted
		    // and the panel closed.
		    if (!"订单重复点击".equals(errorMsg)) {
	    	        Util.toastText(mContext,errorMsg + "");
	    	        hideQrPay();
		    }
		}
	    });
	    //定义180s的倒计时
	    if (countDownTimer != null) {
        	countDownTimer.cancel();
	    }
	    // The countdown restarts with every request, whether or not that request succeeds.
	    startCountdown(180);
	}

    }
    /**
     * Leaves QR mode and puts the info area back. The poll runs first, while orderID still holds
     * the order, so a payment made just before closing is still reported. Then the cache, polling,
     * animation and countdown are stopped, and the last non-QR method is clicked again.
     */
    private void hideQrPay() {
	pollApiEvery3Seconds();
	//恢复初始化
  	orderID = "";
	viewInfo.setVisibility(View.VISIBLE);
        viewQrcode.setVisibility(View.GONE);
	//回收数据
	qrCodePayBean = null;
	isShowQrPay = false;

 	stopPollingTasks();
	 // 获取 RecyclerView 的布局管理器
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // 重新选中上次的支付方式
        if (layoutManager != null) {
            // findViewByPosition only finds an item that is laid out, so a lastPayItem that is off
            // screen is not re-selected.
            View view = layoutManager.findViewByPosition(lastPayItem);

            if (view != null) {
                view.performClick();
            }
        }

	//动画结束
	if (rotationAnimator != null) {
            rotationAnimator.cancel();
	}
	//取消倒计时
	if (countDownTimer != null) {
            countDownTimer.cancel();
	}
    }

    // Start polling tasks
    private void startPollingTasks() {
	// Any earlier chain is removed first, so repeated starts do not run two 3-second loops at
	// once.
	stopPollingTasks();
        mHandler.post(m3SecondTask);
        mHandler.postDelayed(m3MinuteTask, 180000);
    }

    // Stop polling tasks
    private void stopPollingTasks() {
    	mHandler.removeCallbacks(m3SecondTask);
	mHandler.removeCallbacks(m3MinuteTask);
    }

    // The screen is gone: polling, the countdown and the loading animation stop with it.
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPollingTasks();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
    }

    // 轮询支付结果
    private void pollApiEvery3Seconds() {
        // With no order yet there is nothing to check, which lets the refresh and switch buttons
        // call this unconditionally.
        if(TextUtils.isEmpty(orderID)){
            return;
	}
	QrCodeUtil.getPayResult(orderID, mContext,new QrCodeUtil.CallBack() {
	                @Override
	                public void success(GamePayResult response){
                            // State "1" means paid: success is reported, the panel closes and the
                            // host activity ends. The order id is cleared first, so the panel's last
                            // check does not report the same order again.
                            if (response.getState().equals("1")) {
                                orderID = "";
                    		PaymentCallbackInfo pci = new PaymentCallbackInfo();
	                        pci.money = 0.0F;
	                        pci.msg = "充值成功";
                   	        if (ChargeActivity.paymentListener != null) {
                                    ChargeActivity.paymentListener.paymentSuccess(pci);
				}
	                        hideQrPay();
	                        ((Activity) mContext).finish();
			     }
	                }
			@Override
	 		public void onFaild(int code, String errorMsg) {
			      //请求失败如果倒计时没有结束，并不影响继续轮询
	        	}
        	});
    }

    // 二维码过期处理
    private void pollApiEvery3Minutes() {
	//显示超时遮罩 二维码过期
	viewQrCodeTimeOut.setVisibility(View.VISIBLE);
	// Expiry stops polling; the refresh button then requests a new order once the countdown has
	// ended.
	stopPollingTasks();
    }

    /**
     * Counts down on tvRefreshQrcode with the mask shown and enables refresh when done. The +1 in
     * onTick shows the seconds left rounded up, e.g. 179500 ms remaining shows 180s.
     */
    private void startCountdown(int seconds) {
        long millisInFuture = seconds * 1000L; // in milliseconds
        long countDownInterval = 1000L; // 1 second

        // Disable the button at the start
        canRefreshCode = false;
        // Create a new CountDownTimer
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
	    // Called every tick (1 second)
	    public void onTick(long millisUntilFinished) {
		// Convert milliseconds to seconds
		int secondsRemaining = (int) (millisUntilFinished / 1000)+1; // Add 1 to adjust for rounding
		// Update TextView to show remaining time and disable button logic
	        tvRefreshQrcode.setText(String.format("刷新二维码%ds", secondsRemaining));
        	viewMask.setVisibility(View.VISIBLE);
        }

            // Called when timer finishes
            public void onFinish() {
                // Enable the button and update the TextView
                canRefreshCode = true;
                tvRefreshQrcode.setText("刷新二维码");
                viewMask.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * Sets the show flag on every qrcode_pay entry in the adapter's list and redraws the list.
     */
    public void updatePayItem(boolean show){
        if (mAdapter!=null && mAdapter.getmDataset()!=null && mAdapter.getmDataset().size()>0) {
            for (int i = 0; i < mAdapter.getmDataset().size(); i++) {
                GamePayResult.PayConfig config = mAdapter.getmDataset().get(i);
                if (config.getParent_key().equals("qrcode_pay")) {
                    config.setShow(show);
		} 
	    }
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Qibi UI is hidden only on the Sw channel, and only when no configured channel's parent_key
     * contains ttb.
     */
    private boolean shouldHideQibiPay(){
        return (Util.isSwChannel() && !hasTtbPayConfig());
    }

    private String getBeansName(){
        return Util.isSwChannel() ? "闪豆" : "奇豆";
    }

    /**
     * The int overloads print whole counts; the float overloads print a decimal point, e.g. 650.0
     * beans for an amount of 6.5.
     */
    private String formatBeansBalance(int beans){
        return getBeansName() + "（" + beans + "个）";
    }

    private String formatBeansBalance(float beans){
        return getBeansName() + "（" + beans + "个）";
    }

    private String formatBeansConsume(int beans){
        return getBeansName() + "（本次消耗" + beans + "个）";
    }

    private String formatBeansConsume(float beans){
        return getBeansName() + "（本次消耗" + beans + "个）";
    }

    /**
     * A null channel list counts as having no ttb channel.
     */
    private boolean hasTtbPayConfig(){
        if (TTWAppService.channels == null){
            return false;
        }
        for (GamePayResult.PayConfig config : TTWAppService.channels){
            if (isTtbPayConfig(config)){
                return true;
            }
        }
        return false;
    }

    private boolean isTtbPayConfig(GamePayResult.PayConfig config){
        return config != null
                && !TextUtils.isEmpty(config.getParent_key())
                && config.getParent_key().contains("ttb");
    }

    /**
     * Only hides views and never re-shows them, so it runs once in initWidget, after the channel
     * list is known.
     */
    private void applyQibiPayUiByConfig(){
        if (!shouldHideQibiPay()){
            return;
        }
        if (linQibiRemainder != null){
            linQibiRemainder.setVisibility(View.GONE);
        }
        if (viewQiBi != null){
            viewQiBi.setVisibility(View.GONE);
        }
        if (viewNormalMoney != null){
            viewNormalMoney.setVisibility(View.VISIBLE);
        }
    }

}
