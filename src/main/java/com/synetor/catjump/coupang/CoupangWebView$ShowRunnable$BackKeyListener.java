package com.synetor.catjump.coupang;

import android.view.KeyEvent;
import android.view.View;

public final class CoupangWebView$ShowRunnable$BackKeyListener implements View.OnKeyListener {
    public final CoupangWebView$ShowRunnable outer;
    
    public CoupangWebView$ShowRunnable$BackKeyListener(CoupangWebView$ShowRunnable outer) {
        super();
        this.outer = outer;
    }

    @Override
    public boolean onKey(View node, int keyCode, KeyEvent event) {
        boolean consumed;
        // 4 is KEYCODE_BACK. Every back event, down and up, is consumed so the WebView never walks
        // its own history. Only the up event (action 1) from the current main view is sent as
        // "back".
        if (keyCode != 4) {
            consumed = false;
        } else {
            if (event.getAction() == 1 && node == CoupangWebView.mainView) {
                CoupangWebView.sendToUnity(this.outer.gameObject, this.outer.token, "back", "");
            }
            consumed = true;
        }
        return consumed;
    }
}
