/*
 * Tabbed record screen titled with ebs_trade_record, with one DealRecordFargment tab for each coin
 * whose trade field is "1", labelled with the upper-cased ename. Titles and fragments are built as
 * index-aligned lists, wrapped in TabViewPagerAdaper and bound to a SlidingTabLayout with its
 * default tab sizing.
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

import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class EasyBuySellActivity extends BaseActivity {
    private  List<Fragment> fragments;
    private List<String> names;
    private ViewPager viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_ebs_tab_activity);
        initView();
        initData();
        initCtrl();
    }

    private void initView() {
        setBackVisible(new MainActivity());
        setOption(10);
        setBarTitle(getString(R.string.ebs_trade_record));
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        fragments = new ArrayList<>();
        names = new ArrayList<>();
        List<CoinOpen> coinOpens =(List<CoinOpen>) Constant.getCoinOpen();
        for (CoinOpen open:coinOpens){
            // Comparing from the literal makes a null trade value count as not open instead of
            // throwing; unlike DealRecordActivity, this reads the CoinOpen field directly rather
            // than asking StringHelper.
            if("1".equals(open.getTrade())){
                names.add(open.getEname().toUpperCase());
                fragments.add(DealRecordFargment.newInstance(open.getEname()));
            }
        }

        TabViewPagerAdaper viewPagerAdaper = new TabViewPagerAdaper(getSupportFragmentManager(),fragments,names);
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout)findViewById(R.id.slidingTabLayout);
        viewpager.setAdapter(viewPagerAdaper);
        // Binding must come after setAdapter because setViewPager reads the adapter already on the
        // pager.
        slidingTabLayout.setViewPager(viewpager);
    }

    private void initCtrl() {
    }

    private void initData() {
    }
}
