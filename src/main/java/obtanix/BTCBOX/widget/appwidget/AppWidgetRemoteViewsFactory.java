/*
 * Supplies the rows of the widget's collection view from the market list that WidgetService holds,
 * with one item_appwidget row per entry. The list is read in the constructor and again in
 * onDataSetChanged. A null list becomes an empty one, so getCount and getViewAt never see null.
 * Each row shows the pair name, the price and a signed percentage change with a coloured marker.
 * BTCBOX and BOXEX rows also get a fill-in intent that merges with the click template set by
 * MyAppWidgitProvider.
 */
package obtanix.BTCBOX.widget.appwidget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import obtanix.BTCBOX.Bean.HangQingVersionTwoBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.utils.Constant;
import obtanix.BTCBOX.utils.StringHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

public class AppWidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private static final String TAG = "AppWidgetRemoteViewsFactory=";
    private final Context mContext;
    private List<HangQingVersionTwoBean> mLastDatas;
    DecimalFormat df = new DecimalFormat("'+'#######0;'-'#######0");
    /**
     * The percent pattern multiplies by 100 and keeps two decimals with an explicit sign: 0.0123
     * gives +1.23%, -0.005 gives -0.50%, and zero takes the positive form, +0.00%.
     */
    DecimalFormat df1 = new DecimalFormat("'+'#######0.00%;'-'#######0.00%");
    /**
     * Grouping uses the last interval of three digits and no decimals, so 1234567.6 formats as
     * 1,234,568.
     */
    private DecimalFormat formatPrice = new DecimalFormat("########,###,###");


	public AppWidgetRemoteViewsFactory(Context context, Intent intent) {
        context.getSystemService(Context.NOTIFICATION_SERVICE);
        LogUtil.e(TAG +"AppWidgetRemoteViewsFactory");
        mContext = context;
        mLastDatas = WidgetService.getLastDatas();
        if(mLastDatas == null){
            mLastDatas = new  ArrayList<>();
        }
        LogUtil.e(TAG+"mLastDatas===size"+mLastDatas.size());
    }


    @Override
    public void onCreate() {
    	LogUtil.e(TAG +"onCreate");
    }
    @Override
    public void onDataSetChanged() {
    	LogUtil.e(TAG +"onDataSetChanged");
        // Re-reading here is what lets a widget refresh show new data, since the host calls this
        // before asking for views again.
        mLastDatas = WidgetService.getLastDatas();
        if(mLastDatas == null){
            mLastDatas = new  ArrayList<>();
        }
        LogUtil.e(TAG+"mLastDatas===size"+mLastDatas.size());
    }

    @Override
    public void onDestroy() {
        mLastDatas.clear();
    }
    
    @Override
    public int getCount() {
        return mLastDatas.size();
    }
    @Override
    public RemoteViews getViewAt(int position) {

    	// Out-of-range positions yield null rather than throwing.
    	if(position<0||position>=mLastDatas.size()){
    		return null;
    	}
        // Create the remote views
    	HangQingVersionTwoBean bean= mLastDatas.get(position);

        if(bean == null) {
            return null;
        }
        
        RemoteViews rv = new RemoteViews(mContext.getPackageName(),
                R.layout.item_appwidget);
     
    	rv.setViewVisibility(R.id.item_appwidget, View.VISIBLE);
    	rv.setViewVisibility(R.id.item_appwidget_green, View.GONE);
        setOtherViews(rv, bean,position);

        return rv;
    }

    private void setOtherViews(RemoteViews rv, HangQingVersionTwoBean bean,int i) {
        rv.setTextViewText(R.id.market_name, bean.getCoinName().toUpperCase()+"/"+bean.getCoinZone().toUpperCase());

    	// Only JPY prices get the yen sign and the grouped integer format; other zones show the
    	// price string through StringHelper.subZeroAndDot. parseDouble throws
    	// NumberFormatException on a non-numeric price or change.
    	if(bean.getCoinZone().toUpperCase().equals("JPY")) {
    		rv.setTextViewText(R.id.market_price, "¥"+formatPrice.format(Double.parseDouble(bean.getPrice())));
    	}else {
    		rv.setTextViewText(R.id.market_price, StringHelper.subZeroAndDot(bean.getPrice()));
    	}
        rv.setTextColor(R.id.market_price, mContext.getResources().getColor(R.color.black));
        rv.setTextViewText(R.id.dif_tv, df1.format(Double.parseDouble(bean.getDecline())));
        setRightTextBColor( rv,  bean.getDecline());

               // Rows whose platform is neither BTCBOX nor BOXEX get no fill-in intent, so tapping
               // them has no item action. Both cases put the row index under ITEMONCLICK.
               Intent fillInIntent = new Intent();
	  	      	if(bean.getPlatform().toUpperCase().equals("BTCBOX")) {
	  	      		fillInIntent.putExtra("name", Constant.eName2JpyName( mLastDatas.get(i).getCoinName()));
	  	      		fillInIntent.putExtra(MyAppWidgitProvider.ITEMONCLICK, i);
	  	      		rv.setOnClickFillInIntent(R.id.item_appwidget, fillInIntent);
	  	      	}
	  	      	
	  	      	if(bean.getPlatform().toUpperCase().equals("BOXEX")) {
					fillInIntent.putExtra("name", Constant.eName2JpyName( "btc"));
					fillInIntent.putExtra("uri", "https://ex.tradeplatform.example/");
					fillInIntent.putExtra(MyAppWidgitProvider.ITEMONCLICK, i);
	  	      		rv.setOnClickFillInIntent(R.id.item_appwidget, fillInIntent);
	        	}

    }
    
    /**
     * Picks the marker by the sign of the change: positive gives green, exactly zero gives gray,
     * negative gives red.
     */
    private void setRightTextBColor(RemoteViews rv, String s) {
    	
		if(Double.parseDouble( s)>0) {
			rv.setImageViewResource(R.id.dif_iv, R.drawable.bg_green_shape);
		}else if(Double.parseDouble( s)==0) {
			rv.setImageViewResource(R.id.dif_iv, R.drawable.bg_solid_gray_shape);
		}else {
			rv.setImageViewResource(R.id.dif_iv, R.drawable.bg_red_shape);
		}
	}

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
    

}
