/* Stand-in for the Play Billing client's activity that shows the store's buy intent. BillingManager only names it; the store stand-in never hands out a buy intent, so it just closes. */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;

public class ProxyBillingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
