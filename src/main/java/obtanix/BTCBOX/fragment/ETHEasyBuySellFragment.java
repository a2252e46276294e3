/*
 * Hosts a three-page ViewPager with a sliding tab strip: a sell page, a buy page and the ETH
 * limit-record list, each built through its newInstance. onCreateView inflates the layout and
 * onActivityCreated then runs initView, which finds its views in that layout. Each time the
 * fragment resumes and the user helper reports login "1", it fetches the user account and stores
 * its auth value through setCertification. Swiping and tapping a tab both recolour the selected
 * title and the indicator. Both also show the tradeAll link only on the third page, and that link
 * opens the ETH record screen or the login screen.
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
import obtanix.BTCBOX.activities.EbsETHRecordActivity;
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

public class ETHEasyBuySellFragment extends Fragment {

    private View inflate;
    private View view;
    private ViewPager viewpager;
    private List<String> names;
    private List<Fragment> fragments;
    PullToRefreshListView toRefreshListView;
    CoinDealRecordAdapter adapter;
    List<DealRecordBean> listBean;
    String coin = "btc";
    private static final String TABLAYOUT_FRAGMENT = "TABLAYOUT_FRAGMENT";
    /**
     * Link to the full ETH record screen; the page listeners make it visible only while the third
     * page is selected.
     */
    private LinearLayout tradeAll;

    /**
     * Stores s under TABLAYOUT_FRAGMENT in the arguments.
     */
    public static ETHEasyBuySellFragment newInstance(String s) {
        ETHEasyBuySellFragment fragment = new ETHEasyBuySellFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TABLAYOUT_FRAGMENT, s);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView later finds the pager, the tab strip and tradeAll inside this inflated view.
        inflate = inflater.inflate(R.layout.item_eth_ebs_tab_activity, null);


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
        // Because this runs on every resume, the stored certification is fetched again after
        // returning from another screen, such as the login screen that tradeAll opens.
        if (UserHelper.getInstance().getLogin().equals("1")) {
            initData();
        }

    }

    private void initData() {
        //账号信息
        HttpUtil.AsyncGetRequest(getActivity(), "https://api.exchange.example/ajax/user/user", new HttpCallBack() {
            @Override
            public void httpCallBack(String json) {

                // Gson maps the whole response onto UserBean, and only data.auth is used from it.
                UserBean ub = new Gson().fromJson(json, UserBean.class);
                // Writes to the same UserHelper instance whose login flag is checked before each
                // fetch.
                UserHelper.getInstance().setCertification(ub.getData().getAuth());


            }

        });

    }


    private void initView() {
        viewpager = (ViewPager) inflate.findViewById(R.id.viewpager);
        // Titles match the fragments below by index: 0 sell, 1 buy, 2 records. The colour and
        // tradeAll rules in both listeners depend on this order.
        names = new ArrayList<>(Arrays.asList("売り注文","買い注文", "取引履歴"));
        // The record page gets the fixed argument "ETH" rather than a title from names.
        fragments = new ArrayList<>(Arrays.asList(
                ETHEasySellFragment.newInstance(names.get(0)),
                ETHEasyBuyFragment.newInstance(names.get(1)),
                ETHEBSLimitRecordFargment.newInstance("ETH")));
        Constant.getCoinOpen();
        tradeAll = (LinearLayout) inflate.findViewById(R.id.tradeAll);
        // Login value "1" opens the ETH record activity; any other value sends the user to the
        // login activity instead.
        tradeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserHelper.getInstance().getLogin().equals("1")) {
                    startActivity(new Intent(getActivity(), EbsETHRecordActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        // Using the child fragment manager makes the three pages children of this fragment rather
        // than of the activity.
        TabViewPagerAdaper adaper = new TabViewPagerAdaper(getChildFragmentManager(), fragments, names);
        final SlidingTabLayout slidingTabLayout = (SlidingTabLayout) inflate.findViewById(R.id.slidingTabLayout);
        viewpager.setAdapter(adaper);
        // The pager gets its adapter before this call, so the strip can build its tabs from the
        // pager's pages and titles.
        slidingTabLayout.setViewPager(viewpager);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                TextView currentTabView = slidingTabLayout.getTitleView(position);
                if (position == 0 || position == 2) {
                    currentTabView.setTextColor(getResources().getColor(R.color.green));
                    slidingTabLayout.setIndicatorColor(getResources().getColor(R.color.green));
                } else if (position == 1) {
                    currentTabView.setTextColor(getResources().getColor(R.color.red));
                    slidingTabLayout.setIndicatorColor(getResources().getColor(R.color.red));
                }
                // tradeAll is shown only on the records page, index 2; until the first selection
                // its visibility is whatever the layout sets.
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
        // Applies the same colour and tradeAll rules as onPageSelected when a tab title is tapped.
        slidingTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                TextView currentTabView = slidingTabLayout.getTitleView(position);
                if (position == 0 || position == 2) {
                    currentTabView.setTextColor(getResources().getColor(R.color.green));
                    slidingTabLayout.setIndicatorColor(getResources().getColor(R.color.green));
                } else if (position == 1) {
                    currentTabView.setTextColor(getResources().getColor(R.color.red));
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
