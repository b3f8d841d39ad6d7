/*
 * Instant-messaging contacts screen. It sets up the title bar with a search font icon on the right
 * that opens SearchContactsActivity.
 */
package com.evdatra.hydra.buyer.activity.chat;

import android.os.Bundle;
import android.view.View;

import com.evdatra.hydra.buyer.BaseActivity;
import com.evdatra.hydra.buyer.R;
import com.evdatra.hydra.buyer.pub.TitleBarFragment;

/**
 * 即时通讯:联系人列表(ContactsFragment),右上角搜索联系人
 */
public class ChatActivity extends BaseActivity {

    private TitleBarFragment titleBarFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        titleBarFragment = (TitleBarFragment) getSupportFragmentManager().findFragmentById(R.id.titleBarFragment);
        titleBarFragment.setTitleLabel("即时通讯");
        titleBarFragment.showLeftButton();
        // The search glyph is a string resource drawn with appFontIconTypeface from BaseActivity,
        // which is only set after super.onCreate has run.
        titleBarFragment.setRightButtonForFontIcon(getString(R.string.app_icon_search), appFontIconTypeface, 25, R.color.white);
        titleBarFragment.showRightButton();
        titleBarFragment.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ChatActivity.this is required because inside the listener, this refers to the
                // OnClickListener.
                jumpActivity(ChatActivity.this, SearchContactsActivity.class, null);
            }
        });
    }
}
