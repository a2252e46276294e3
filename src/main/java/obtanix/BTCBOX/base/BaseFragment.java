/*
 * Tracks whether a fragment is truly visible by combining the pager visibility hint, resume and
 * pause, and hidden changes. Each time it becomes visible it calls initEveryVisiableData, and each
 * time it stops being visible it calls initEveryUnVisiableData. Subclasses override these two
 * hooks and keep the super call so the flags stay right. hasVisialbe makes sure the hidden hook
 * runs only after a visible one.
 */
package obtanix.BTCBOX.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Fragment基类，记录可见状态
 */
public abstract class BaseFragment extends Fragment {
    protected boolean       isVisibleToUser;//是否显示可见
    protected boolean       isPrepare;
    private boolean         isResume;
    protected BaseActivity  activity;
    protected boolean       visiable;
    private boolean         hasVisialbe = false;
    protected Bundle        mSavedInstanceState;

    /**
     * isPrepare turns true once the host activity is created and never goes back to false here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.mSavedInstanceState = savedInstanceState;
        isPrepare = true;
    }

    protected void initEveryVisiableData() {
        hasVisialbe = true;
        visiable = true;
    }

    protected void initEveryUnVisiableData() {
        hasVisialbe = false;
        visiable = false;
    }

    /**
     * Becoming visible counts only after onResume; a hint that arrives before resume is handled
     * later by onResume through isVisibleToUser.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser && isResume) {
            initEveryVisiableData();
        } else if (hasVisialbe) {
            initEveryUnVisiableData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
        if (isVisibleToUser) {
            initEveryVisiableData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResume = false;
        if (hasVisialbe) {
            initEveryUnVisiableData();
        }
    }

    /**
     * activity is set in onAttach, so this works only after attach; the null parent means the
     * root's layout params are dropped.
     */
    public View inflate(int res) {
        return LayoutInflater.from(activity).inflate(res, null);
    }

    /**
     * Showing or hiding through a transaction calls the hooks directly, without checking the
     * resume state.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            //显示
            initEveryVisiableData();
        } else {//隐藏
            initEveryUnVisiableData();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        activity = (BaseActivity) getActivity();
    }
}
