/*
 * Offers four support actions: a live chat, a new support request, the list of the user's
 * requests, and the help center. Every tap first builds an anonymous identity from the current
 * user's uid and account and sets it on the Zendesk SDK, then branches on the tapped view's id to
 * open the matching SDK screen. The chat branch also passes name, email, phone and a combined note
 * to the chat SDK before starting its activity. start lets other screens open this one from any
 * Context.
 */
package obtanix.BTCBOX.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.UserHelper;

import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.Zendesk;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.request.RequestActivity;
import zendesk.support.requestlist.RequestListActivity;

public class ZendeskActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout ll_zendesk_chat, ll_zendesk_support, ll_zendesk_list, ll_zendesk_help_center;
    /**
     * Holds the identity set by the most recent tap; every click replaces it.
     */
    Identity identit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutInflater().inflate(R.layout.activity_zendesk, null));
        setBarTitle(getString(R.string.zendesk_guest_service));
        setBackVisible();
        // The option icon in the title bar is hidden on this screen.
        findViewById(R.id.option_iv).setVisibility(View.GONE);
        ll_zendesk_chat = (LinearLayout) findViewById(R.id.ll_zendesk_chat);
        ll_zendesk_support = (LinearLayout) findViewById(R.id.ll_zendesk_support);
        ll_zendesk_list = (LinearLayout) findViewById(R.id.ll_zendesk_list);
        ll_zendesk_help_center = (LinearLayout) findViewById(R.id.ll_zendesk_help_center);


        initListener();
    }

    private void initListener() {
        ll_zendesk_chat.setOnClickListener(this);
        ll_zendesk_support.setOnClickListener(this);
        ll_zendesk_list.setOnClickListener(this);
        ll_zendesk_help_center.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        //Create anonymous identity
        String name = "BOX-A-" + UserHelper.getInstance().getUid();
        String email = UserHelper.getInstance().getAccount();
        identit = new AnonymousIdentity.Builder()
                .withNameIdentifier(name)
                .withEmailIdentifier(email)
                .build();
        //Set identity
        Zendesk.INSTANCE.setIdentity(identit);
        switch (v.getId()) {
            case R.id.ll_zendesk_support: // support request
                RequestActivity.builder().show(ZendeskActivity.this);
                break;
            case R.id.ll_zendesk_chat: // chat
                name = "BOX-A-" + UserHelper.getInstance().getUid();
                email = UserHelper.getInstance().getAccount();
                String number = UserHelper.getMobile();
                // The note repeats the name, email and phone, one per line, e.g. BOX-A-42, then
                // the account, then the mobile number.
                String note = name + "\n" + email + "\n" + number;
                ZopimChat.setVisitorInfo(new VisitorInfo.Builder()
                        .name(name)
                        .email(email)
                        .phoneNumber(number)
                        .note(note)
                        .build());
                startActivity(new Intent(ZendeskActivity.this, ZopimChatActivity.class));
                break;
            case R.id.ll_zendesk_list:// list
                RequestListActivity.builder().show(ZendeskActivity.this);
                break;
            case R.id.ll_zendesk_help_center://help center
                HelpCenterActivity.builder().show(ZendeskActivity.this);
                break;
        }

    }

    /**
     * Static entry point so callers need not build the intent themselves; no extras are passed.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ZendeskActivity.class);
        context.startActivity(intent);
    }
}
