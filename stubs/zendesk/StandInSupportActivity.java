// Plain stand-in for the Zendesk support and Zopim chat screens, which can't be had here.
package zendesk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The one screen that every support screen of the stand-ins opens: it names the screen it stands
 * for (extra "screen": "Help center", "New request", "Requests", "Chat").
 */
public class StandInSupportActivity extends Activity {
    public static final String EXTRA_SCREEN = "screen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText(getIntent().getStringExtra(EXTRA_SCREEN));
        setTitle(getIntent().getStringExtra(EXTRA_SCREEN));
        setContentView(text);
    }

    /** What each support screen's builder() returns: show(context) opens this screen for it. */
    public static class Builder {
        private final String screen;

        public Builder(String screen) {
            this.screen = screen;
        }

        public void show(Context context) {
            Intent intent = new Intent(context, StandInSupportActivity.class)
                    .putExtra(EXTRA_SCREEN, screen);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
