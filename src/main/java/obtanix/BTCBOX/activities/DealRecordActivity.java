/*
 * Trade-record screen with one swipeable tab per coin that passes the trade check, each tab a
 * DealRecordFargment for that coin's ename. initView builds parallel title and fragment lists from
 * Constant.getCoinOpen, hands them to TabViewPagerAdaper and binds the pager to a
 * SlidingTabLayout; initData and initCtrl are empty.
 */
package obtanix.BTCBOX.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import obtanix.BTCBOX.Bean.CoinOpen;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.adapter.TabViewPagerAdaper;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.fragment.DealRecordFargment;
import obtanix.BTCBOX.utils.Constant;
import obtanix.BTCBOX.utils.StringHelper;

import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

//交易记录
public class DealRecordActivity extends BaseActivity {

    private List<Fragment> fragments;
    private  List<String> names;
    private ViewPager viewpager;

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
        setBarTitle(getString(R.string.userfragment_trade_record));
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        fragments=new ArrayList<>();
        names=new ArrayList<>();

        List<CoinOpen> coinOpens =(List<CoinOpen>)Constant.getCoinOpen();
        for (CoinOpen open : coinOpens) {
            // Only coins for which StringHelper.getCoinIsOpen returns 1 for "trade" get a tab;
            // names and fragments are added together, so index i of each list belongs to the same
            // coin. With no such coin the pager has no tabs.
            if(1==StringHelper.getCoinIsOpen(open.getEname(),"trade")){
                names.add(open.getEname().toUpperCase());
                fragments.add(DealRecordFargment.newInstance(open.getEname()));
            }
        }


        TabViewPagerAdaper viewPagerAdaper=new TabViewPagerAdaper(getSupportFragmentManager(),fragments,names);
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout)findViewById(R.id.slidingTabLayout);
        slidingTabLayout.setTabSpaceEqual(false);
        slidingTabLayout.setTabWidth(100);
        slidingTabLayout.setIndicatorWidthEqualTitle(true);

        viewpager.setAdapter(viewPagerAdaper);
        // setViewPager reads the pager's adapter, so it has to follow setAdapter.
        slidingTabLayout.setViewPager(viewpager);
    }

    private void initCtrl() {


    }

    private void initData() {


    }

}
