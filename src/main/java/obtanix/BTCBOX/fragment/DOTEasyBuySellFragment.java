/*
 * Hosts a three-page tab screen for the DOT coin: a sell-order page, a buy-order page and a
 * limit-order record page, swapped by a ViewPager that a SlidingTabLayout mirrors. initView, run
 * from onActivityCreated, builds the pages and wires both the swipe listener and the tab-tap
 * listener to the same recolouring and visibility rules. onResume refreshes the signed-in user's
 * certification state through UserHelper whenever the login flag is "1". Only the record page
 * shows a trade-all link, which leads to login or to the full record screen.
 */
package obtanix.BTCBOX.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.DealRecordBean;
import obtanix.BTCBOX.Bean.UserBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.activities.EbsDotRecordAcitivity;
import obtanix.BTCBOX.activities.LoginActivity;
import obtanix.BTCBOX.adapter.CoinDealRecordAdapter;
import obtanix.BTCBOX.adapter.TabViewPagerAdaper;
import obtanix.BTCBOX.utils.Constant;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.UserHelper;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DOTEasyBuySellFragment extends Fragment {
    private static final String TABLAYOUT_FRAGMENT = "TABLAYOUT_FRAGMENT";
    String coin = "dot";
    List<DealRecordBean> listBean;
    PullToRefreshListView toRefreshListView;
    CoinDealRecordAdapter adapter;
    private View view;
    private List<Fragment> fragments;
    private List<String> names;
    private View inflate;
    private ViewPager viewpager;
    private LinearLayout tradeAll;

    public static DOTEasyBuySellFragment newInstance(String arg1) {
        DOTEasyBuySellFragment fragment = new DOTEasyBuySellFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TABLAYOUT_FRAGMENT, arg1);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent and kept in inflate, because initView finds
        // every child view through that field.
        inflate = inflater.inflate(R.layout.item_dot_ebs_tab_activity, null);

        return inflate;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView needs the view returned by onCreateView, so setup waits until
        // onActivityCreated.
        initView();
        initCtrl();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the certification is read again after
        // returning from login or another screen; any login flag other than "1" sends no request.
        if (UserHelper.getInstance().getLogin().equals("1")) {
            initData();
        }
    }

    private void initData() {
        String userOtc = "https://appapi.exchange.example/ajax/user/user";
        // The callback parses the whole response as UserBean but copies only data.auth into the
        // shared UserHelper instance.
        HttpUtil.AsyncGetRequest(getActivity(), userOtc, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                UserBean signInBean = new Gson().fromJson(result, UserBean.class);
                UserHelper.getInstance().setCertification(signInBean.getData().getAuth());
            }
        });
    }

    private void initView() {
        viewpager = (ViewPager) inflate.findViewById(R.id.viewpager);

        // The titles read sell orders, buy orders and trade history, and their order fixes the
        // page indices used below: 0 sell, 1 buy, 2 record.
        String[] titler = new String[]{"売り注文", "買い注文", "取引履歴"};
        names = new ArrayList<>(Arrays.asList(titler));
        // The record page gets the literal "DOT" rather than a title, which DOTLimitRecordFragment
        // lower-cases into its request URL; this list must stay in the same order as names, since
        // the adapter receives both.
        fragments = new ArrayList<>(Arrays.asList(DOTEasySellFragment.newInstance(names.get(0)),
                DOTEasyBuyFragment.newInstance(names.get(1)), DOTLimitRecordFragment.newInstance("DOT")));
        Constant.getCoinOpen();
        tradeAll = (LinearLayout) inflate.findViewById(R.id.tradeAll);
        // The login flag is checked at tap time, so a user who signs in later goes straight to the
        // record screen.
        tradeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!UserHelper.getInstance().getLogin().equals("1")) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else
                    startActivity(new Intent(getActivity(), EbsDotRecordAcitivity.class));

            }
        });
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        TabViewPagerAdaper adaper = new TabViewPagerAdaper(this.getChildFragmentManager(),
                fragments, names);
        final SlidingTabLayout slidingTabLayout = (SlidingTabLayout) inflate.findViewById(R.id.slidingTabLayout);
        viewpager.setAdapter(adaper);
        // The adapter is set first because the tab strip builds its titles from the pager's
        // adapter.
        slidingTabLayout.setViewPager(viewpager);

        // Handles pages reached by swiping; the tab listener below repeats the same rules for
        // taps, so a change to one must be made in both.
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                TextView titleView = slidingTabLayout.getTitleView(position);
                // Sell (0) and record (2) turn green and buy (1) turns red; only the newly
                // selected title and the indicator get a colour set here.
                if (position == 0 || position == 2) {
                    titleView.setTextColor(getResources().getColor(R.color.green));
                    slidingTabLayout.setIndicatorColor(getResources().getColor(R.color.green));
                } else if (position == 1) {
                    titleView.setTextColor(getResources().getColor(R.color.red));
                    slidingTabLayout.setIndicatorColor(getResources().getColor(R.color.red));
                }
                // The trade-all link is visible only on the record page and hidden on the other
                // two.
                if (position == 2) {
                    tradeAll.setVisibility(View.VISIBLE);
                } else {
                    tradeAll.setVisibility(View.GONE);

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        slidingTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Same rules as onPageSelected for a tapped tab: tapping tab 1, for example, turns
                // its title and the indicator red and hides tradeAll.
                TextView titleView = slidingTabLayout.getTitleView(position);
                if (position == 0 || position == 2) {
                    titleView.setTextColor(getResources().getColor(R.color.green));
                    slidingTabLayout.setIndicatorColor(getResources().getColor(R.color.green));
                } else if (position == 1) {
                    titleView.setTextColor(getResources().getColor(R.color.red));
                    slidingTabLayout.setIndicatorColor(getResources().getColor(R.color.red));
                }
                if (position == 2) {
                    tradeAll.setVisibility(View.VISIBLE);
                } else {
                    tradeAll.setVisibility(View.GONE);

                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }


    private void initCtrl() {
    }
}
