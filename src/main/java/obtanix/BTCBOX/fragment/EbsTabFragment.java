/*
 * Shows one buy/sell fragment per coin (BTC, ETH, DOGE and DOT) in a four-page pager with a tab
 * strip, and keeps exactly one of four indicator views under the tabs visible for the selected
 * coin. onCreateView inflates the layout and caches the indicators, onActivityCreated builds the
 * pager in initView, and onResume refreshes the user's certification through UserHelper when the
 * login flag is "1". A "TAP_DOGE" value in ShareUtil makes the pager open on the DOGE page;
 * initView reads it at build time, and setUserVisibleHint reads and clears it when this fragment
 * becomes visible.
 */
package obtanix.BTCBOX.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.DealRecordBean;
import obtanix.BTCBOX.Bean.UserBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.activities.EbsRecordActivity;
import obtanix.BTCBOX.activities.LoginActivity;
import obtanix.BTCBOX.adapter.CoinDealRecordAdapter;
import obtanix.BTCBOX.adapter.TabViewPagerAdaper;
import obtanix.BTCBOX.utils.Constant;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.ShareUtil;
import obtanix.BTCBOX.utils.UserHelper;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EbsTabFragment extends Fragment {

    private View inflate;
    private LinearLayout tradeAll;
    private ViewPager viewpager;
    PullToRefreshListView toRefreshListView;
    CoinDealRecordAdapter adapter;
    List<DealRecordBean> listBean;
    String coin = "btc";
    private List<String> names;
    private List<Fragment> fragments;
    private static final String TABLAYOUT_FRAGMENT = "TABLAYOUT_FRAGMENT";
    private View view;
    private TextView btcIndicator,ethIndicator,dogeIndicator,dotIndicator;

    /**
     * Same factory pattern as the buy/sell fragments: the title is stored in the arguments under
     * TABLAYOUT_FRAGMENT.
     */
    public static EbsTabFragment newInstance(String title) {
        EbsTabFragment fragment = new EbsTabFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TABLAYOUT_FRAGMENT, title);
        fragment.setArguments(bundle);

        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        inflate = inflater.inflate(R.layout.item_eth_btc_ebs_tab_activity, null);
        // Hides the title icon and divider line that the layout contains, then caches the four
        // indicators, which the pager and tab listeners switch between VISIBLE and INVISIBLE;
        // INVISIBLE keeps their space, so the row under the tabs does not shift.
        inflate.findViewById(R.id.titleIcon).setVisibility(View.GONE);
        inflate.findViewById(R.id.line).setVisibility(View.GONE);

        btcIndicator = inflate.findViewById(R.id.BTC_INDICATOR);
        ethIndicator = inflate.findViewById(R.id.ETH_INDICATOR);
        dogeIndicator = inflate.findViewById(R.id.DOGE_INDICATOR);
        dotIndicator = inflate.findViewById(R.id.DOT_INDICATOR);
        return inflate;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before onActivityCreated has run initView, while viewpager is still
        // null; the check skips the jump then, and initView applies the flag itself.
        if (isVisibleToUser && viewpager != null){
            String tap_2 = ShareUtil.getString("TAP_DOGE");
            if (tap_2.equals("TAP_DOGE")){
                //定向到DOGE。
                viewpager.setCurrentItem(2);
                // Removing the flag after the jump makes it one-shot, so later visits to this
                // fragment stay on whatever page the user chose.
                ShareUtil.removeShare("TAP_DOGE");
            }
        }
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
        if (UserHelper.getInstance().getLogin().equals("1")) {
            initData();
        }
    }

    private void initData() {

        String url = "https://appapi.tradeapp.example/ajax/user/user";
        // Asynchronous; only the auth value from the parsed UserBean is kept, through
        // UserHelper.setCertification.
        HttpUtil.AsyncGetRequest(getActivity(), url, new HttpCallBack() {
            @Override
            public void httpCallBack(String json) {
                UserBean userBean = new Gson().fromJson(json, UserBean.class);
                UserHelper.getInstance();
                UserHelper.setCertification(userBean.getData().getAuth());
            }
        });
    }




    private void initCtrl() {
    }

    private void initView() {

        viewpager = inflate.findViewById(R.id.viewpager);

        //全局数据
        names = new ArrayList<>(
                Arrays.asList("BTC", "ETH","DOGE","DOT"));
        // Order must match names and the position checks in both listeners: 0 BTC
        // (EasyBuySellFragment), 1 ETH, 2 DOGE, 3 DOT. The index 2 used for the DOGE jump depends
        // on this order.
        fragments = new ArrayList<>(Arrays.asList
                (EasyBuySellFragment.newInstance(names.get(0)),
                        ETHEasyBuySellFragment.newInstance(names.get(1)),
                        DOGEEasyBuySellFragment.newInstance(names.get(2)),
                        DOTEasyBuySellFragment.newInstance(names.get(3))
                        ));
        final SlidingTabLayout slidingTabLayout =
                inflate.findViewById(R.id.slidingTabLayout);

        Constant.getCoinOpen();

        tradeAll = inflate.findViewById(R.id.tradeAll);

        // The login flag is read at tap time, so the same view sends logged-out users to
        // LoginActivity and logged-in users to EbsRecordActivity.
        tradeAll.setOnClickListener((View view) -> {
            if (!UserHelper.getInstance().getLogin().equals("1")) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), EbsRecordActivity.class);
                startActivity(intent);
            }
        });

        TabViewPagerAdaper adaper = new TabViewPagerAdaper(getChildFragmentManager(), fragments, names);

        viewpager.setAdapter(adaper);
        // With four pages, a limit of 3 keeps every other page in range of any current page (for
        // current 0, pages 1 to 3), so no coin fragment is destroyed and rebuilt when switching
        // tabs.
        viewpager.setOffscreenPageLimit(3);
        slidingTabLayout.setViewPager(viewpager);

        // Read once while building the pager; this path does not clear the flag, so the value
        // stays in ShareUtil until setUserVisibleHint removes it.
        String tap_2 = ShareUtil.getString("TAP_DOGE");

        Log.d("TAP_2","tap2");
        Log.d("TAP_2",tap_2);

        if (tap_2.equals("TAP_DOGE")){
            Log.d("TAP_3",tap_2);

            viewpager.setCurrentItem(2);
        }

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Swipes only switch the indicators; title color and tradeAll visibility are set only
            // in onTabSelect below, so after a swipe tradeAll keeps the visibility it had after
            // the last tap.
            @Override
            public void onPageSelected(int position) {
                //底板显示
                if (position == 0){
                    btcIndicator.setVisibility(View.VISIBLE);
                    ethIndicator.setVisibility(View.INVISIBLE);
                    dogeIndicator.setVisibility(View.INVISIBLE);
                    dotIndicator.setVisibility(View.INVISIBLE);
                }else if (position == 1){
                    ethIndicator.setVisibility(View.VISIBLE);
                    dogeIndicator.setVisibility(View.INVISIBLE);
                    btcIndicator.setVisibility(View.INVISIBLE);
                    dotIndicator.setVisibility(View.INVISIBLE);
                }else if (position == 2){
                    dogeIndicator.setVisibility(View.VISIBLE);
                    btcIndicator.setVisibility(View.INVISIBLE);
                    ethIndicator.setVisibility(View.INVISIBLE);
                    dotIndicator.setVisibility(View.INVISIBLE);
                }else if (position == 3){
                    dotIndicator.setVisibility(View.VISIBLE);
                    dogeIndicator.setVisibility(View.INVISIBLE);
                    btcIndicator.setVisibility(View.INVISIBLE);
                    ethIndicator.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        slidingTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                Log.d("position",""+position);
                // getTitleView returns the tapped tab's title, which every handled position turns
                // green along with the strip indicator.
                TextView titleView = slidingTabLayout.getTitleView(position);
                Log.d("index",""+position);
               //底部显示
                if (position == 0){
                    titleView.setTextColor(getResources().getColor(R.color.green));
                    slidingTabLayout.setIndicatorColor(getResources().getColor(R.color.green
                    ));
                    btcIndicator.setVisibility(View.VISIBLE);
                    ethIndicator.setVisibility(View.INVISIBLE);
                    dogeIndicator.setVisibility(View.INVISIBLE);
                    dotIndicator.setVisibility(View.INVISIBLE);
                }else if (position == 1){
                    ethIndicator.setVisibility(View.VISIBLE);
                    dogeIndicator.setVisibility(View.INVISIBLE);
                    btcIndicator.setVisibility(View.INVISIBLE);
                    dotIndicator.setVisibility(View.INVISIBLE);
                    titleView.setTextColor(getResources().getColor(R.color.green));
                    slidingTabLayout.setIndicatorColor(getResources().getColor(R.color.green
                    ));
                }

                // This second chain is separate from the first. tradeAll is shown for positions 2
                // and 3 and hidden for the others: a tap on 0 runs the BTC block above and then
                // falls into the final else.
                if (position == 2) {
                    tradeAll.setVisibility(View.VISIBLE);
                    dogeIndicator.setVisibility(View.VISIBLE);
                    btcIndicator.setVisibility(View.INVISIBLE);
                    ethIndicator.setVisibility(View.INVISIBLE);
                    dotIndicator.setVisibility(View.INVISIBLE);
                    titleView.setTextColor(getResources().getColor(R.color.green));
                    slidingTabLayout.setIndicatorColor(getResources().getColor(R.color.green
                    ));

                } else if (position == 3){
                    // Mirrors the DOGE branch for DOT: tradeAll is shown and only dotIndicator
                    // stays visible.
                    tradeAll.setVisibility(View.VISIBLE);
                    dotIndicator.setVisibility(View.VISIBLE);
                    dogeIndicator.setVisibility(View.INVISIBLE);
                    btcIndicator.setVisibility(View.INVISIBLE);
                    ethIndicator.setVisibility(View.INVISIBLE);
                    titleView.setTextColor(getResources().getColor(R.color.green));
                    slidingTabLayout.setIndicatorColor(getResources().getColor(R.color.green
                    ));
                }else {
                            tradeAll.setVisibility(View.GONE);
                    }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });


    }

}
