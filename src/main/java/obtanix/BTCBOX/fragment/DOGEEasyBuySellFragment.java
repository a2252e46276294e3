/*
 * Hosts three tabs (sell, buy and DOGE trade history) in a ViewPager linked to a SlidingTabLayout.
 * Selecting a tab colours its title and the indicator, and toggles a "tradeAll" link that is
 * visible only while the history tab is selected. initView builds the pages and listeners from
 * onActivityCreated. On every resume, if the login value is "1", initData fetches the user profile
 * and stores its auth value in the UserHelper singleton. Tapping tradeAll opens the login screen
 * when that check fails and the DOGE record screen when it passes.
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
import obtanix.BTCBOX.activities.EbsDogeRecordActivity;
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

public class DOGEEasyBuySellFragment extends Fragment {
    /**
     * Argument key under which newInstance stores its content string.
     */
    private static final String TABLAYOUT_FRAGMENT="TABLAYOUT_FRAGMENT";
    private View inflate;
    private List<Fragment> fragments;
    private List<String> names;
    private ViewPager viewpager;
    private LinearLayout tradeAll;
    private View view;
    PullToRefreshListView toRefreshListView;
    List<DealRecordBean> listBean;
    String coin="btc";
    CoinDealRecordAdapter adapter;

    /**
     * Factory that puts content into the argument bundle under TABLAYOUT_FRAGMENT.
     */
    public static DOGEEasyBuySellFragment newInstance(String content) {
        DOGEEasyBuySellFragment fragment=new DOGEEasyBuySellFragment();
        Bundle bundle=new Bundle();
        bundle.putString(TABLAYOUT_FRAGMENT,content);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because initView looks up all of its views inside it.
        inflate=inflater.inflate(R.layout.item_doge_ebs_tab_activity,null);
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
        // The profile is fetched only when the login value is exactly "1", and again on each
        // resume.
        if(UserHelper.getInstance().getLogin().equals("1")) {
            initData();
        }
    }

    private void initData() {
        HttpUtil.AsyncGetRequest(getActivity(), "https://appapi.btcbox.co.jp/ajax/user/user", new HttpCallBack() {
            @Override
            public void httpCallBack(String data) {
                // Gson maps the response body onto UserBean; only the auth value is kept.
                UserBean userBean=new Gson().fromJson(data, UserBean.class);
                UserHelper.getInstance().setCertification(userBean.getData().getAuth());
            }
        });
    }

    private void initCtrl() {
    }

    private void initView() {
        viewpager=(ViewPager)inflate.findViewById(R.id.viewpager);
        //初始化页签
        names = new ArrayList<>(Arrays.asList("売り注文", "買い注文", "取引履歴"));

        //自定义fragment方法
        fragments = new ArrayList<>(Arrays.asList(DOGEEasySellFragment.newInstance(names.get(0)),
                DOGEEasyBuyFragment.newInstance(names.get(1)),
                DOGELimitRecordFragment.newInstance("DOGE")));
        Constant.getCoinOpen();
        tradeAll=(LinearLayout) inflate.findViewById(R.id.tradeAll);
        tradeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked at click time, so the link follows the state the user is in
                // when they tap it.
                if(!UserHelper.getInstance().getLogin().equals("1")){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else{
                    startActivity(new Intent(getActivity(), EbsDogeRecordActivity.class));
                }

            }
        });
        // Uses the child fragment manager because the pages are nested inside this fragment.
        TabViewPagerAdaper adaper=new TabViewPagerAdaper(getChildFragmentManager(),fragments,names);
            final SlidingTabLayout slidingTabLayout=(SlidingTabLayout)inflate.findViewById(R.id.slidingTabLayout);
        viewpager.setAdapter(adaper);
        // Called after setAdapter because the tab layout takes its tabs and titles from the
        // pager's adapter.
        slidingTabLayout.setViewPager(viewpager);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Example: position 1 turns the title and indicator red and hides tradeAll.
                // Position 2 turns them green and shows tradeAll. Position 0 is green with
                // tradeAll hidden.
                final TextView titleView = slidingTabLayout.getTitleView(position);

                if (position==0||position==2){
                    titleView.setTextColor(getResources().getColor(R.color.green));
                    slidingTabLayout.setIndicatorColor(getResources().getColor(R.color.green));
                }else    if (position==1){
                    titleView.setTextColor(getResources().getColor(R.color.red));
                    slidingTabLayout.setIndicatorColor(getResources().getColor(R.color.red));
                }
                if (position==2){
                    tradeAll.setVisibility(View.VISIBLE);
                }else{
                    tradeAll.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Repeats the page-change logic for direct tab taps, so colours and tradeAll visibility
        // follow both taps and swipes.
        slidingTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {

                final TextView titleView = slidingTabLayout.getTitleView(position);

                if (position==0||position==2){
                    titleView.setTextColor(getResources().getColor(R.color.green));
                    slidingTabLayout.setIndicatorColor(getResources().getColor(R.color.green));
                }else    if (position==1){
                    titleView.setTextColor(getResources().getColor(R.color.red));
                    slidingTabLayout.setIndicatorColor(getResources().getColor(R.color.red));
                }
                if (position==2){
                    tradeAll.setVisibility(View.VISIBLE);
                }else{
                    tradeAll.setVisibility(View.GONE);
                }
			}

			@Override
			public void onTabReselect(int position) {
				
			}
		});
    }
}
