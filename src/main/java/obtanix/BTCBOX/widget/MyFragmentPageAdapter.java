/*
 * A PagerAdapter that places each page's Fragment in the pager's container and finds it again by
 * tag. The ViewPager calls instantiateItem and destroyItem, which collect work into one
 * FragmentTransaction; finishUpdate commits it. setPrimaryItem moves menu visibility and the
 * user-visible hint to the current page. Off-screen pages are detached, not removed, so the
 * FragmentManager keeps them and returns them by tag.
 */
package obtanix.BTCBOX.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 同 FragmentPagerAdapter，但每页的 Fragment 用 setTagName 给出的 tag 添加，
 * 重建 Activity 时可以用 findFragmentByTag 找回。setTagName 要在 setAdapter 之前调用。
 */
public abstract class MyFragmentPageAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    /**
     * Shared by the calls of one update pass; it is created lazily and cleared after the commit in
     * finishUpdate.
     */
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;
    private List<String> tagName;

    public MyFragmentPageAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    public void setTagName(List<String> tagName) {
        this.tagName = tagName;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // tagName needs an entry for every position; a shorter list throws
        // IndexOutOfBoundsException here.
        String name = tagName.get(position);
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        // A fragment found by tag is reattached, and getItem is not called for that position
        // again. This covers both a page detached earlier and one restored with a re-created
        // activity.
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            // The fragment is added into the container's view ID, so the pager needs an ID for the
            // add to succeed.
            mCurTransaction.add(container.getId(), fragment, name);
        }
        // Pages other than the current one start with their menu and visible hint off;
        // setPrimaryItem turns them on when the page becomes current.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // detach keeps the fragment in the FragmentManager under its tag, which is what lets
        // instantiateItem find it again.
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Acts only when the page changes, so repeated calls for the same page do nothing.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // The commit runs synchronously, so the fragments' views exist before the pager checks
            // isViewFromObject. Allowing state loss avoids an exception when this runs after the
            // activity saved its state.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches when the fragment's current root view is the given view; a fragment with
        // no view matches nothing.
        return ((Fragment) object).getView() == view;
    }
}
