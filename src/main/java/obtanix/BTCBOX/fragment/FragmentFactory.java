/*
 * Creates the four main tab fragments by position and caches each one in a static map. Repeated
 * calls with the same position return the same instance until clear() removes it.
 */
package obtanix.BTCBOX.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.util.HashMap;

public class FragmentFactory {
    private static final int HANGQING = 0;
    private static final int HOME = 1;
    private static final int FINANCING = 2;
    private static final int USER = 3;
    /**
     * Shared by all callers; entries stay until clear() or a direct removal.
     */
    public static HashMap<Integer, Fragment> mFragments = new HashMap<Integer, Fragment>();

    public static Fragment createFragment(int position, Activity activity) {
        Fragment fragment = mFragments.get(position);
        // An unknown position leaves fragment null, and that null is stored and returned.
        if (fragment == null) {

            switch (position) {
                case FINANCING:

                    fragment = new FinancingFragment();
                    break;
                case HOME:
                    fragment = new HomeFragment();
                    break;
                case HANGQING:
                    fragment = new HangQingVersionTwoFragment();
                    break;

                case USER:
                    fragment = new UserFragment();

                    break;
            }
            mFragments.put(position, fragment);
        }
        return fragment;
    }

    /**
     * Removes keys 1 to USER, keeping key 0 (HANGQING); whichever tabs are cached, it removes 1, 2
     * and 3.
     */
    public static void clear() {
        int size = mFragments.size();
        // The size check only skips the loop when the map is empty; removing an absent key changes
        // nothing.
        if (size > 0) {
            for (int i = 0; i < USER; i++) {
                mFragments.remove(i + 1);
            }
        }
    }
}
