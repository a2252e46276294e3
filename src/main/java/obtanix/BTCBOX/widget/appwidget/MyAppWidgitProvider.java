/*
 * Handles the home-screen widget's lifecycle. onUpdate wires each instance's layout to its click
 * targets and its list to AppWidgetRemoteViewsService, then asks WidgetService to start. onEnabled
 * and onDisabled record in preferences whether a widget exists, and onDisabled also sends a stop
 * request. doService and doUpdate are static, so other components can trigger a refresh.
 */
package obtanix.BTCBOX.widget.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.activities.CoinTradeActivity;
import obtanix.BTCBOX.activities.MainActivity;
import obtanix.BTCBOX.activities.TransparentActivity;
import obtanix.BTCBOX.utils.PreferencesHelper;

import org.xutils.common.util.LogUtil;

public class MyAppWidgitProvider extends AppWidgetProvider{
	/**
	 * Sent as the "gowhere" extra to TransparentActivity when the refresh button is tapped.
	 */
	public static final String UPDATESTRING="UPDATESTRING";//更新TEG
	public static final String HASWIDGET="hasWidget";
	public static final String WIDGETIDS="appwidgetIds";
	public static final String ITEMONCLICK="ITEMONCLICK";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        super.onUpdate(context, appWidgetManager, appWidgetIds);
        LogUtil.e("onUpdate");

        // Every instance gets the same layout. The PendingIntents share request code 0 and flags 0
        // but target different activities, so they stay distinct.
        for (int i : appWidgetIds) {
            // i是widgetid
        	PendingIntent pendingIntentTheme = PendingIntent.getActivity(context, 0,
                    new Intent(context, MainActivity.class), 0);//点击空白区域
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.appwidget_provider_layout);
            remoteViews.setOnClickPendingIntent(R.id.appwidget_theme, pendingIntentTheme);
            Intent intent = new Intent(context, AppWidgetRemoteViewsService.class);
            remoteViews.setRemoteAdapter(R.id.appwidget_lv, intent);
            remoteViews.setEmptyView(R.id.appwidget_lv, R.id.empty_notify);
            
            Intent updateIntent = new Intent(context, TransparentActivity.class);
			updateIntent.putExtra("gowhere", UPDATESTRING);
			remoteViews.setOnClickPendingIntent(R.id.appwidget_refresh, PendingIntent.getActivity(context, 0, updateIntent, 0));//小图标点击更新
            // 设置响应 ListView 的 intent 模板
            Intent clickIntentTemplate = new Intent();

			clickIntentTemplate.setClass(context, CoinTradeActivity.class);

            PendingIntent clickPendingIntentTemplate = PendingIntent.getActivity(context,0, clickIntentTemplate,0);
            // List rows add only fill-in extras from AppWidgetRemoteViewsFactory, which merge into
            // this template that opens CoinTradeActivity.
            remoteViews.setPendingIntentTemplate(R.id.appwidget_lv, clickPendingIntentTemplate);
            appWidgetManager.updateAppWidget(i, remoteViews);
        }

		doService(context, appWidgetIds, true);//开启更新
    }

	

	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		LogUtil.e("onDeleted");
	}
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		
		// Written when the first instance is added; onDisabled writes "-1" when the last one is
		// removed.
		PreferencesHelper.wPreferences(HASWIDGET, "1",  context);//更新状态，“1”表示有
		LogUtil.e("onEnabled");
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		LogUtil.e("onDisabled");
		//关闭刷新服务

		PreferencesHelper.wPreferences(HASWIDGET,"-1",  context);//更新状态，“1”表示有
		doService(context, null, false);

	}

	
	/**
	 * Starts WidgetService with action "start" or "stop" and the given ids, which may be null,
	 * under WIDGETIDS. A start request is dropped when no instance of this provider is installed,
	 * while a stop request is always sent.
	 */
	public static void doService(Context context,int[] appWidgetIds, boolean isStart ) {
		int[] mAppWidgetIds = AppWidgetManager.getInstance(context)
				.getAppWidgetIds(new ComponentName(context, MyAppWidgitProvider.class));
		
		LogUtil.e("widget="+mAppWidgetIds);
		if (isStart && (mAppWidgetIds == null || mAppWidgetIds.length == 0)) {
			LogUtil.e("widget="+"没有widget");
			return;
		}

		Intent intent = new Intent(context, WidgetService.class);
		if (isStart) {
			intent.setAction("start");// 作为检查是否有小工具的真实更新"start"
		} else {//stop代表没有widget
			intent.setAction("stop");
		}
 
		intent.putExtra(WIDGETIDS, appWidgetIds);
		context.startService(intent);
	}

	
	/**
	 * Pushes a layout whose refresh label reads the refreshing string to every instance of this
	 * provider, then requests a start with no ids, which doService still skips when no widget is
	 * installed.
	 */
	public static void doUpdate(Context context) {

		RemoteViews updateViews = new RemoteViews(
				context.getPackageName(), R.layout.appwidget_provider_layout);
		updateViews.setTextViewText(R.id.appwidget_refresh,
				context.getString(R.string.refreshing));//刷新
		ComponentName use = new ComponentName(context, MyAppWidgitProvider.class);
		
		AppWidgetManager.getInstance(context).updateAppWidget(use, updateViews);
		doService(context, null, true);//开启更新

	}

	@Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        LogUtil.e("onAppWidgetOptionsChanged");
    }


}
