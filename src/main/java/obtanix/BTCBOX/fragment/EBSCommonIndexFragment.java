/*
 * Shows one coin's trading screen as three swipeable tabs (sell orders, buy orders, trade history)
 * under a header with the coin's icon and upper-cased name. onCreateView inflates the layout and
 * reads the coin from the arguments. onActivityCreated then calls initView, which builds the three
 * child fragments for that coin, attaches them to the ViewPager and SlidingTabLayout, and wires
 * the tab colours and the history button. onResume refreshes the user's certification while the
 * login flag is "1". The inflated view in inflate and the coin string are shared by these steps,
 * so initView depends on onCreateView having run first.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.DealRecordBean;
import obtanix.BTCBOX.Bean.UserBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.activities.EbsCommonRecordActivity;
import obtanix.BTCBOX.activities.LoginActivity;
import obtanix.BTCBOX.adapter.CoinDealRecordAdapter;
import obtanix.BTCBOX.adapter.TabViewPagerAdaper;
import obtanix.BTCBOX.utils.Constant;
import obtanix.BTCBOX.utils.GlideImageUtils;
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

public class EBSCommonIndexFragment extends Fragment {
    /**
     * Key for the tab name stored by newInstance; the coin itself is read from the COIN_NAME
     * argument instead.
     */
    private static final String TABLAYOUT_FRAGMENT = "TABLAYOUT_FRAGMENT";
    private ViewPager viewpager;
    private List<Fragment> fragments;
    private List<String> names;
    private View view;
    private View inflate;
    CoinDealRecordAdapter adapter;
    List<DealRecordBean> listBean;
    PullToRefreshListView toRefreshListView;
    /**
     * Coin code used for the icon URL, the child fragments and the record screen; it stays "dot"
     * unless the arguments carry COIN_NAME.
     */
    String coin = "dot";
    private LinearLayout tradeAll;

    /**
     * Puts only the name under TABLAYOUT_FRAGMENT, so a fragment made here shows the default coin
     * unless COIN_NAME is added to its arguments afterwards.
     */
    public static EBSCommonIndexFragment newInstance(String name) {
        EBSCommonIndexFragment sellFragment = new EBSCommonIndexFragment();

        Bundle bundle = new Bundle();
        bundle.putString(TABLAYOUT_FRAGMENT, name);
        sellFragment.setArguments(bundle);
        return sellFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because initView, run later from onActivityCreated, looks up the pager,
        // tab layout and history button in this same view.
        inflate = inflater.inflate(R.layout.item_dot_ebs_tab_activity, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Falls back to the current value, so a missing COIN_NAME leaves "dot"; with no
            // arguments at all, the icon and title are left unbound.
            coin = bundle.getString("COIN_NAME", coin);
            Log.d("coinIsOpen_coinname2", coin);

            ImageView coin_icon = inflate.findViewById(R.id.coin_icon);
            TextView coin_icon_tv = (TextView) inflate.findViewById(R.id.coin_icon_tv);
            // The icon is fetched by coin code and the title upper-cased, so coin "dot" loads
            // dot.png and the title reads "DOT".
            GlideImageUtils.getInstance().bindImageUrl(coin_icon, "https://appapi.btcbox.co.jp/images/btcbox/" + coin + ".png");
            coin_icon_tv.setText(coin.toUpperCase());
        }

        return inflate;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must follow onCreateView because it reads inflate and coin; by this callback
        // both are set.
        initView();
        initCtrl();

    }

    private void initCtrl() {

    }

    /**
     * Fetches the user record, parses it with Gson into UserBean and stores its auth value through
     * UserHelper, so the certification state is renewed each time the screen resumes while logged
     * in.
     */
    private void initData() {
        final String url = "https://appapi.btcbox.co.jp/ajax/user/user";
        HttpUtil.AsyncGetRequest(getActivity(), url, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                UserBean userBean = new Gson().fromJson(result, UserBean.class);
                UserHelper.getInstance().setCertification(userBean.getData().getAuth());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The login state is a string flag; only "1" counts as logged in, and any other value
        // skips the certification refresh.
        if (UserHelper.getInstance().getLogin().equals("1")) {
            initData();
        }
    }

    private void initView() {

        viewpager = (ViewPager) inflate.findViewById(R.id.viewpager);
        // Tab titles in display order (sell orders, buy orders, trade history); these indexes are
        // the positions tested by the page and tab listeners below.
        names = new ArrayList<>(Arrays.asList("売り注文", "買い注文", "取引履歴"));
        // Pages are built with the coin read in onCreateView; the history page gets the
        // upper-cased code, e.g. "DOT", while the sell and buy pages get it as stored.
        fragments = new ArrayList<>(Arrays.asList(
                EBSCommonSellFragment.newInstance(names.get(0), coin),
                EBSCommonBuyFragment.newInstance(names.get(1), coin),
                DOTLimitRecordFragment.newInstance(coin.toUpperCase())));

        Constant.getCoinOpen();

        tradeAll = (LinearLayout) inflate.findViewById(R.id.tradeAll);
        // Opens the full record screen for this coin, or the login screen instead when the login
        // flag is not "1".
        tradeAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!UserHelper.getInstance().getLogin().equals("1")) {
                    Intent login_intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(login_intent);
                } else {
                    Intent intent = new Intent(getActivity(), EbsCommonRecordActivity.class);
                    intent.putExtra("COIN_NAME", coin);
                    startActivity(intent);
                }
            }
        });

        // Uses the child fragment manager so the three pages are owned by this fragment rather
        // than by the host activity.
        final TabViewPagerAdaper fragmentStatePagerAdapter
                = new TabViewPagerAdaper(getChildFragmentManager(), fragments, names);


        final SlidingTabLayout slidingTabLayout = inflate.findViewById(R.id.slidingTabLayout);
        viewpager.setAdapter(fragmentStatePagerAdapter);

        // Linked after the adapter is set so the tab strip can take its titles and page count from
        // the pager.
        slidingTabLayout.setViewPager(viewpager);

        //ViewPager滑动监听
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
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
            public void onPageScrollStateChanged(int state) {

            }
        });

        slidingTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            // Repeats the swipe logic so a tapped tab looks the same as a swiped one, e.g. tapping
            // tab 1 makes the indicator red and hides the history button.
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
