/*
 * Hosts a three-tab pager for TRX, with a sell tab, a buy tab and a trade-history tab, and binds a
 * sliding tab strip to the pager. Selecting a tab recolours its title and the indicator, green for
 * tabs 0 and 2 and red for tab 1, and shows the tradeAll link only on tab 2. The link opens the
 * login screen when the user is not logged in and the record screen otherwise. On every resume, a
 * logged-in user's profile is fetched and its auth value is stored as the certification in
 * UserHelper.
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
import obtanix.BTCBOX.activities.EbsTrxRecordQctivity;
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

public class TRXEasyBuySellFragment extends Fragment {


    PullToRefreshListView toRefreshListView;
    List<DealRecordBean> listBean;
    String coin = "trx";
    CoinDealRecordAdapter adapter;
    private List<Fragment> fragments;
    private LinearLayout tradeAll;
    private View view;
    private ViewPager viewpager;
    private List<String> names;
    private View inflate;
    /**
     * Key under which newInstance puts its coin argument in the bundle.
     */
    private static final String TABLAYOUT_FRAGMENT = "TABLAYOUT_FRAGMENT";

    public static TRXEasyBuySellFragment newInstance(String coin) {
        TRXEasyBuySellFragment fragment = new TRXEasyBuySellFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TABLAYOUT_FRAGMENT, coin);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.item_trx_ebs_tab_activity, null);
        return inflate;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initCtrl();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login state is kept as a string and only "1" counts as logged in, so the profile fetch
        // is skipped for any other value.
        if (UserHelper.getInstance().getLogin().equals("1")) {
            initData();
        }
    }

    private void initData() {
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.coinexchange.example/ajax/user/user", new HttpCallBack() {
            @Override
            public void httpCallBack(String HttpResult) {
                // Gson maps the whole response into UserBean; only data.auth is used, and it is
                // copied into the shared UserHelper.
                UserBean userBean = new Gson().fromJson(HttpResult, UserBean.class);
                UserHelper.getInstance().setCertification(userBean.getData().getAuth());
            }
        });
    }


    private void initView() {
        viewpager = (ViewPager) inflate.findViewById(R.id.viewpager);

        // Titles are in tab order and must line up with the fragments list below: 0 is sell, 1 is
        // buy and 2 is history.
        final String[] str = {"売り注文", "買い注文", "取引履歴"};
        names = new ArrayList<>(Arrays.asList(str));
        // The first two tab fragments each receive their own title; the history fragment is given
        // "TRX".
        fragments = new ArrayList<>(Arrays.asList(TRXEasySellFragment.newInstance(names.get(0)),
                TRXEasyBuyFragment.newInstance(names.get(1)),
                TRXLimitRecordFragment.newInstance("TRX")));
        Constant.getCoinOpen();
        tradeAll = (LinearLayout) inflate.findViewById(R.id.tradeAll);

        tradeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same "1" check as onResume.
                if (!UserHelper.getInstance().getLogin().equals("1")) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), EbsTrxRecordQctivity.class));
                }
            }
        });

        // Uses the child fragment manager because the tab fragments are nested inside this
        // fragment.
        final TabViewPagerAdaper tabViewPagerAdaper = new TabViewPagerAdaper(getChildFragmentManager(), fragments, names);

        final SlidingTabLayout slidingTabLayout = (SlidingTabLayout) inflate.findViewById(R.id.slidingTabLayout);

        viewpager.setAdapter(tabViewPagerAdaper);
        // The pager gets its adapter first, so the strip has pages to build its titles from.
        slidingTabLayout.setViewPager(viewpager);

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                TextView textView = slidingTabLayout.getTitleView(position);
                // Only the newly selected title is recoloured; titles selected earlier keep the
                // colour they were given.
                if (position == 0 || position == 2) {
                    textView.setTextColor(getResources().getColor(R.color.green));
                    slidingTabLayout.setIndicatorColor(getResources().getColor(R.color.green));
                } else if (position == 1) {
                    textView.setTextColor(getResources().getColor(R.color.red));
                    slidingTabLayout.setIndicatorColor(getResources().getColor(R.color.red));
                }
                // Visibility is not set here until the first selection, so before that tradeAll
                // shows as the layout defines it.
                if (position==2){
                    tradeAll.setVisibility(View.VISIBLE);
                }else {
                    tradeAll.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Applies the same rule as onPageSelected, so a change to one should be made in the other
        // as well.
        slidingTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                TextView textView = slidingTabLayout.getTitleView(position);
                if (position == 0 || position == 2) {
                    textView.setTextColor(getResources().getColor(R.color.green));
                    slidingTabLayout.setIndicatorColor(getResources().getColor(R.color.green));
                } else if (position == 1) {
                    textView.setTextColor(getResources().getColor(R.color.red));
                    slidingTabLayout.setIndicatorColor(getResources().getColor(R.color.red));
                }
                if (position==2){
                    tradeAll.setVisibility(View.VISIBLE);
                }else {
                    tradeAll.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabReselect(int i) {

            }
        });
    }

    private void initCtrl() {

    }


}
