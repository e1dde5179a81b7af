/*
 * Fetches the user's vouchers for the extra money and lists them as text rows. showReceive picks
 * whether the page lists the user's own vouchers or the ones that can still be claimed. Each
 * request carries the game id and the signed-in user's uid, appuid and loginToken. Choosing a
 * usable voucher writes its money, code, threshold and split flag to TTWAppService and closes the
 * page. Claiming one posts its code, then clears showReceive and fetches again, so the same page
 * switches to the user's list. A failed request only shows a toast and leaves the rows as they
 * were.
 */
package com.game.sdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.domain.GameVouvher;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The voucher page of the pay screen, for the amount of the extra "money". A usable voucher,
 * tapped, becomes the chosen one. With the extra "getvoucher" it opens on the vouchers that can
 * still be claimed; claiming one shows the user's vouchers again.
 */
public class GameVoucherActivity extends Activity {
    private LinearLayout linVoucherList;
    private TextView tvVoucherEmpty;
    private boolean showReceive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("activity_bzsdk_voucher", "layout", getPackageName()));
        linVoucherList = (LinearLayout) findViewById(getResources().getIdentifier("lin_voucher_list", "id", getPackageName()));
        tvVoucherEmpty = (TextView) findViewById(getResources().getIdentifier("tv_voucher_empty", "id", getPackageName()));
        // Decides which list showVouchers shows and which tap action the rows get; a successful
        // claim clears it.
        showReceive = getIntent().getBooleanExtra("getvoucher", false);
        getVoucherList();
    }

    private Map<String, Object> userParams() {
        // Reads the user that was set through UserManager, such as the one set at sign-in.
        UserInfo userInfo = UserManager.getInstance(this).getUserInfo();
        Map<String, Object> map = new HashMap<>();
        map.put("game_id", TTWAppService.getGameId(TTWSDKManager.mContext));
        map.put("uid", userInfo.uid);
        map.put("sdk_uid", userInfo.appuid);
        map.put("token", userInfo.loginToken);
        return map;
    }

    private void getVoucherList() {
        Map<String, Object> map = userParams();
        // The amount lets the server mark which vouchers fit it through is_usable.
        map.put("money", getIntent().getIntExtra("money", 0));
        OkhttpRequestUtil.get(this, ServiceInterface.getGameVoucher, map, new TCallback<GameVouvher>(this, GameVouvher.class) {
            @Override
            public void onSuccess(GameVouvher response, int id) {
                showVouchers(showReceive ? response.getReceive_list() : response.getList());
            }

            @Override
            public void onFaild(int code, String errorMsg) {
                Util.toastText(GameVoucherActivity.this, errorMsg);
            }
        });
    }

    private void showVouchers(List<GameVouvher.Vouvher> vouchers) {
        // Rows are rebuilt on each answer, so after a claim the claimable rows are replaced by the
        // user's list.
        linVoucherList.removeAllViews();
        // An empty list shows the empty-text view and adds no rows.
        tvVoucherEmpty.setVisibility(vouchers.isEmpty() ? View.VISIBLE : View.GONE);
        int itemId = getResources().getIdentifier("item_bzsdk_voucher", "layout", getPackageName());
        for (final GameVouvher.Vouvher voucher : vouchers) {
            TextView item = (TextView) LayoutInflater.from(this).inflate(itemId, linVoucherList, false);
            // Example: limit_pay 0 with money 5 gives 无门槛减5, and limit_pay 30 with money 5 gives
            // 满30减5.
            String text = voucher.getLimit_pay() == 0 ? "无门槛减" + voucher.getMoney() : "满" + voucher.getLimit_pay() + "减" + voucher.getMoney();
            if ("1".equals(voucher.getIs_split())) {
                text += "(可拆分)";
            }
            item.setText(text);
            // In claim mode every row can be tapped, whatever its is_usable flag says.
            if (showReceive) {
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        receiveVoucher(voucher);
                    }
                });
            } else if (voucher.getIs_usable() == 1) {
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // These values stay set until ChargeActivity's onCreate clears them to 0
                        // and empty for the next pay screen.
                        TTWAppService.voucherMoney = voucher.getMoney();
                        TTWAppService.voucherCode = voucher.getCode();
                        TTWAppService.voucherLimitMoney = voucher.getLimit_pay();
                        TTWAppService.voucherIsSplit = voucher.getIs_split();
                        // Closing returns to the screen that opened this page; the choice is kept
                        // only in TTWAppService.
                        finish();
                    }
                });
            } else {
                // A voucher that does not fit the amount is shown greyed and can't be chosen.
                item.setTextColor(Color.parseColor("#999999"));
                item.setAlpha(0.5f);
            }
            linVoucherList.addView(item);
        }
    }

    private void receiveVoucher(GameVouvher.Vouvher voucher) {
        Map<String, Object> map = userParams();
        map.put("code", voucher.getCode());
        OkhttpRequestUtil.post(this, ServiceInterface.receiveVoucher, map, new TCallback<GameVouvher>(this, GameVouvher.class) {
            @Override
            public void onSuccess(GameVouvher response, int id) {
                // The claim answer itself is not read; the page switches to the user's own list
                // and fetches it again.
                showReceive = false;
                getVoucherList();
            }

            @Override
            public void onFaild(int code, String errorMsg) {
                // A failed claim leaves the claimable list on screen, so the user can tap again.
                Util.toastText(GameVoucherActivity.this, errorMsg);
            }
        });
    }
}
