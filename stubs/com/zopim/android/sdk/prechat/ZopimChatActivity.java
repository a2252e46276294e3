// Plain stand-in for the Zopim chat SDK (com.zopim.android.sdk), which can't be had here.
package com.zopim.android.sdk.prechat;

import android.os.Bundle;

import zendesk.StandInSupportActivity;

/** The chat screen, started directly by the app: the stand-in support screen named "Chat". */
public class ZopimChatActivity extends StandInSupportActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(EXTRA_SCREEN, "Chat");
        super.onCreate(savedInstanceState);
    }
}
