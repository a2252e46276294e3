/*
 * Reuses the parent's confirmation dialog and only hides two views after the parent has bound its
 * layout.
 */
package obtanix.BTCBOX.utils;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import obtanix.BTCBOX.R;

/**
 * 一括注文的确认框：与 BatchOrderDiveRemindDialog 相同，只是没有数量不能整除的提示和明细链接。
 */
public class BatchOrderRemindDialog extends BatchOrderDiveRemindDialog {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are hidden after super.onViewCreated, so the parent's setup still finds them.
        view.findViewById(R.id.clickText).setVisibility(View.GONE);
        view.findViewById(R.id.clickHere).setVisibility(View.GONE);
    }
}
