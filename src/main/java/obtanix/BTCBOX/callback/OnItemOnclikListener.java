/*
 * Click and long-click callbacks that report the clicked view and its list position.
 */
package obtanix.BTCBOX.callback;

import android.view.View;

public interface OnItemOnclikListener {
    void OnItemClik(View view, int position);

    void OnItemLongClik(View view, int position);
}
