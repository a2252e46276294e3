/*
 * A focusable PopupWindow that shows a ListView of strings directly below an anchor view. The
 * ArrayAdapter is rebuilt by resetList and refreshed by show. Item taps go to the listener set
 * with setOnItemClickListener. dismissSafe closes the window only when it is up.
 */
package obtanix.BTCBOX.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * 挂在 anchor 下面的文字列表弹窗（银行名、户名的选择）。
 */
public class ListPopupWindow extends PopupWindow {

    private Activity activity;
    private View anchor;
    private ListView listView;
    private ArrayAdapter<String> adapter;

    /**
     * The anchor is kept and measured again on each show, so one instance can be reused after the
     * anchor is laid out.
     */
    public ListPopupWindow(Activity activity, View anchor, ArrayList<String> list) {
        super(activity);
        this.activity = activity;
        this.anchor = anchor;
        listView = new ListView(activity);
        // The adapter keeps the caller's list, so entries added to it later show up as well.
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, list);
        listView.setAdapter(adapter);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is needed for outside touches to dismiss a PopupWindow on older
        // platform versions; the white fill also gives the list an opaque backdrop.
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        // Being focusable lets the popup take key events, so the back key closes it before
        // reaching the activity.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * 换成新的列表
     */
    public void resetList(ArrayList<String> list) {
        // A new adapter is bound; the item click listener stays on the same ListView and keeps
        // working.
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, list);
        listView.setAdapter(adapter);
    }

    public void show() {
        // Refreshes the list in case the backing list changed since the last show.
        adapter.notifyDataSetChanged();
        // Before layout the anchor's width is 0, so WRAP_CONTENT is used instead of a zero-width
        // window.
        setWidth(anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT);
        showAsDropDown(anchor);
    }

    /**
     * 只在显示中且 Activity 还在时关闭
     */
    public void dismissSafe() {
        // The isShowing check makes repeated calls harmless.
        if (isShowing() && !activity.isFinishing()) {
            dismiss();
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
