/*
 * Shows order records in tabs, one per coin whose trading is open, each holding a
 * QueryTransactionsFragment for that coin's ename. initView builds the title and fragment lists
 * and hands them to the pager adapter, which the tab layout then follows.
 */
package obtanix.BTCBOX.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;

import obtanix.BTCBOX.Bean.CoinOpen;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.adapter.TabViewPagerAdaper;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.fragment.QueryTransactionsFragment;
import obtanix.BTCBOX.utils.Constant;
import obtanix.BTCBOX.utils.StringHelper;

import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 委托单查询
 */
public class QueryTransactionsActivity extends BaseActivity {

    private ViewPager viewpager;

    private List<Fragment> fragments;
    private List<String> names;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_dealrecrd_weituo);
        initView();
        initData();
        initCtrl();
    }


    private void initView() {
        setBackVisible(new MainActivity());
        setOption(10);
        setBarTitle(getString(R.string.userfragment_order_record));
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        fragments = new ArrayList<>();
        names = new ArrayList<>();

        // names and fragments are filled together, so index i of each belongs to the same coin; a
        // coin is included only when getCoinIsOpen returns 1 for "trade", and its tab shows the
        // ename in upper case.
        for (CoinOpen coin:Constant.getCoinOpen()) {
            Log.d("coinName_quyin",coin.getName()+"_"+coin.getEname());
            if(1== StringHelper.getCoinIsOpen(coin.getEname(),"trade")){
                names.add(coin.getEname().toUpperCase());
                fragments.add(QueryTransactionsFragment.newInstance(coin.getEname()));
            }

        }

        TabViewPagerAdaper tabViewPagerAdaper = new TabViewPagerAdaper(getSupportFragmentManager(), fragments, names);
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabLayout);
        Log.d("getMaxScrollAmount",slidingTabLayout.getMaxScrollAmount()+"");
        // Tabs are not stretched across the width: each gets a width of 100, with the indicator as
        // wide as its title.
        slidingTabLayout.setTabSpaceEqual(false);
        slidingTabLayout.setTabWidth(100);//tab选择长度
        slidingTabLayout.setIndicatorWidthEqualTitle(true);
        viewpager.setAdapter(tabViewPagerAdaper);
        slidingTabLayout.setViewPager(viewpager);


    }

    private void initCtrl() {
    }


    private void initData() {
    }
}
