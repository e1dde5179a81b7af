package com.game.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

/**
 * Asks for real-name checking before paying: its button opens the check page with the login
 * token; it can be skipped only when isSkip is "1".
 */
public class RealNameDialog extends Dialog {

    /** flag tells where the dialog was opened: "2" is the pay screen. */
    public RealNameDialog(final Context context, String flag, String isSkip, final String web, String authText,
                          final String token, int themeResId) {
        super(context, themeResId);
        // The layout and views are looked up by name at run time, so these resource names must
        // exist in the host app's package.
        setContentView(context.getResources().getIdentifier("dialog_bzsdk_real_name", "layout", context.getPackageName()));
        TextView tvAuthText = (TextView) findViewById(context.getResources().getIdentifier("tv_auth_text", "id", context.getPackageName()));
        tvAuthText.setText(authText);
        findViewById(context.getResources().getIdentifier("btn_go_auth", "id", context.getPackageName())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SdkFullWebActivity.class);
                // The token is joined with "&" when the address already has a query, and with "?"
                // otherwise: "a?x=1" gives "a?x=1&token=t", and "a" gives "a?token=t".
                intent.putExtra("url", web + (web.contains("?") ? "&" : "?") + "token=" + token);
                context.startActivity(intent);
                dismiss();
            }
        });
        View btnSkip = findViewById(context.getResources().getIdentifier("btn_skip", "id", context.getPackageName()));
        // Any value other than "1", null included, hides the skip button.
        btnSkip.setVisibility("1".equals(isSkip) ? View.VISIBLE : View.GONE);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
