/*
 * Forwards banner ad events to a Handler. Only a successful load does anything: it posts a message
 * with what set to 123, which MainActivity's handler turns into showing its hidden ad bar. The
 * other callbacks ignore their events.
 */
package com.draberix.ganpatibappa;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.ads.AdListener;

public class BannerAdListener extends AdListener {

    private Context mContext;

    Handler handler;

    public BannerAdListener(Context context, Handler handler) {
        this.mContext = context;
        this.handler = handler;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {

        switch (errorCode) {
            default:
                break;
        }

    }

    @Override
    public void onAdLeftApplication() {

    }

    @Override
    public void onAdOpened() {

    }

    @Override
    public void onAdLoaded() {

        Message msg = new Message();
        msg.what = 123;

        // Skipped when no handler was given, so a null handler is allowed.
        if (handler != null)
            handler.sendMessage(msg);
    }

    @Override
    public void onAdClosed() {

    }
}
