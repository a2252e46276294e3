/*
 * Pager adapter that pairs each fragment with a tab title by index. Both lists are kept as the
 * references passed in, so they must stay the same length and order. If names is shorter than
 * fragments, getPageTitle throws IndexOutOfBoundsException.
 */
package obtanix.BTCBOX.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 带标题的 ViewPager 适配器，fragments 与 names 按下标一一对应。
 * SlidingTabLayout 的标签文字取自 getPageTitle。
 */
public class TabViewPagerAdaper extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<String> names;

    public TabViewPagerAdaper(FragmentManager fm, List<Fragment> fragments, List<String> names) {
        super(fm);
        this.fragments = fragments;
        this.names = names;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count comes only from fragments; extra names are ignored.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return names.get(position);
    }
}
