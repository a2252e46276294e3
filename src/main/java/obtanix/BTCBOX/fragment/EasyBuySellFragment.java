/*
 * Hosts a three-page pager of child fragments under a sliding tab strip, and recolors the strip
 * and shows or hides the tradeAll link as the page changes. onCreateView inflates the layout into
 * the inflate field, and onActivityCreated then builds the pager from it through initView, so
 * initView relies on that view already existing. A tap on tradeAll sends logged-out users to
 * LoginActivity and logged-in users to EbsRecordActivity. Each onResume with the login flag at "1"
 * fetches the user record and passes its auth value to UserHelper.setCertification.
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
import obtanix.BTCBOX.activities.EbsRecordActivity;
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

public class EasyBuySellFragment extends Fragment {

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

    /**
     * Factory used by the parent tab fragment; the title is kept in the arguments bundle under
     * TABLAYOUT_FRAGMENT, which Android restores when it recreates the fragment.
     */
    public static EasyBuySellFragment newInstance(String title) {
        EasyBuySellFragment fragment = new EasyBuySellFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TABLAYOUT_FRAGMENT, title);
        fragment.setArguments(bundle);

        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // With a null root, the layout's root layout parameters are not applied against the
        // container; the view is kept in inflate because initView looks up every child view
        // through it.
        inflate = inflater.inflate(R.layout.item_ebs_tab_activity, null);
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
        // Runs on every resume, not only the first, so certification is fetched again each time
        // the user returns here while logged in.
        if (UserHelper.getInstance().getLogin().equals("1")) {
            initData();
        }
    }

    private void initData() {

        String url = "https://appapi.tradeapp.example/ajax/user/user";
        // The request completes asynchronously; the callback parses the whole response into
        // UserBean and keeps only the auth field of its data.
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

        viewpager = (ViewPager) inflate.findViewById(R.id.viewpager);

        //全局数据
        names = new ArrayList<>(
                Arrays.asList("売り注文", "買い注文","取引履歴"));
        // The order of fragments must match names and the position checks in the listeners below:
        // position 0 is EasySellFragment with names[0], 1 is EasyBuyFragment with names[1], and 2
        // is the record fragment.
        fragments = new ArrayList<>(Arrays.asList
                (EasySellFragment.newInstance(names.get(0)),
                        EasyBuyFragment.newInstance(names.get(1)),
                        EBSLimitRecordFargment.newInstance("ETH")));
        final SlidingTabLayout slidingTabLayout =
                (SlidingTabLayout) inflate.findViewById(R.id.slidingTabLayout);

        Constant.getCoinOpen();

        tradeAll = (LinearLayout) inflate.findViewById(R.id.tradeAll);

        // The login flag is read at click time, so a user who logs in later reaches
        // EbsRecordActivity on the next tap without the view being rebuilt.
        tradeAll.setOnClickListener((View view) -> {
            if (!UserHelper.getInstance().getLogin().equals("1")) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), EbsRecordActivity.class);
                startActivity(intent);
            }
        });

        // getChildFragmentManager is used because these pages are nested inside this fragment,
        // which itself is a page in EbsTabFragment's pager.
        TabViewPagerAdaper adaper = new TabViewPagerAdaper(getChildFragmentManager(), fragments, names);

        viewpager.setAdapter(adaper);

        slidingTabLayout.setViewPager(viewpager);

        // Swipes are handled here and tab taps in the listener below; both apply the same rules,
        // so a change to one must be copied to the other. Neither runs for the page shown at
        // start, so that page's first look comes from the layout and the tab strip's defaults.
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                TextView titleView = slidingTabLayout.getTitleView(position);

                // Example: selecting page 1 turns its title and the indicator red, while pages 0
                // and 2 turn them green; any other position leaves the colors unchanged.
                if (position == 0 || position == 2) {

                    titleView.setTextColor(getResources().getColor(R.color.green));
                    slidingTabLayout.setIndicatorColor(getResources().getColor(R.color.green
                    ));
                } else if
                        (position == 1) {
                    titleView.setTextColor(getResources().getColor(R.color.red));
                    slidingTabLayout.setIndicatorColor(getResources().getColor(R.color.red));
                }

                // tradeAll is visible only on the record page at position 2.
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

}
