/*
 * Shows a coin market list in a RecyclerView built from two feeds: the exchange's allcoin prices,
 * limited to coins whose trade flag is 1, and a second market feed grouped by coin zone. The list
 * is first filled from cached responses, then refreshed every 5000 ms by a runnable posted through
 * handler while the fragment is visible. Each refresh compares new prices with the rows kept from
 * the last refresh to set difPrice. The trends response stored in quoteChange supplies the
 * previous prices used to compute each coin's decline. On resume, a logged-in user's server flags
 * decide which popup appears, if any: GA configuration, KYC supplement or the deposit notice.
 */
package obtanix.BTCBOX.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import obtanix.BTCBOX.Bean.BoxExMarketBean;
import obtanix.BTCBOX.Bean.CoinOpen;
import obtanix.BTCBOX.Bean.CoinTradeRecordBean;
import obtanix.BTCBOX.Bean.HangQingVersionTwoBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.activities.CoinTradeActivity;
import obtanix.BTCBOX.activities.VirtualCoinDetailRecordActivity;
import obtanix.BTCBOX.activities.kycInfoSupplementActivity;
import obtanix.BTCBOX.adapter.HangQingRecycleTwoAdapter;
import obtanix.BTCBOX.base.BaseFragment;
import obtanix.BTCBOX.utils.Constant;
import obtanix.BTCBOX.utils.GAConfigDialog;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.StopChargeRemindDialog;
import obtanix.BTCBOX.utils.StringHelper;
import obtanix.BTCBOX.utils.UserHelper;
import obtanix.BTCBOX.utils.intoCoinApplyDialog;
import obtanix.BTCBOX.widget.BoxAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import db.cache.CacheManager;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for row clicks on its own adapter and opens the trade screen for the clicked coin.
 */
public class HangQingVersionTwoFragment extends BaseFragment implements HangQingRecycleTwoAdapter.onRecyclerViewClick
{

	/**
	 * Set in onCreate, before initView runs, and used for the adapter, the dialogs, preferences
	 * and runOnUiThread.
	 */
	Activity activity;
	/**
	 * btcBoxAllCoin appends the name of each coin that passes the trade check.
	 */
	private List<String> tradeList = new ArrayList<>();
	private HangQingRecycleTwoAdapter adapter;
	/**
	 * Delay in milliseconds between the end of one polling cycle and the start of the next.
	 */
	public static final int REFRESHTIME = 5000;
	/**
	 * Raw JSON text of the first element of the trends data, keyed by coin name; each entry has a
	 * yprice. It stays null until the first trends response has been parsed.
	 */
	private String quoteChange;
	private RecyclerView mRecyclerView;
	// 总数据
	private List<HangQingVersionTwoBean> hangQingBeanList = new ArrayList<>();
	/**
	 * Allcoin rows from the previous refresh, kept as the baseline for the next refresh's
	 * difPrice.
	 */
	private List<HangQingVersionTwoBean> boxListBeanList = new ArrayList<>();
	/**
	 * Second-feed rows from the previous refresh, used the same way as a difPrice baseline.
	 */
	private List<HangQingVersionTwoBean> boxExListBeanList = new ArrayList<>();


	/**
	 * The activity is stored here so that initView, called from onCreateView, already has it.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	/**
	 * * 入币申请弹窗动态数据 交易
	 */
	intoCoinApplyDialog intoCoinPopdialog;
	/**
	 * Deposit records shown by the deposit dialog; the dialog's confirm button uses only the first
	 * one.
	 */
	private List<CoinTradeRecordBean> IntoCoinPopList = new ArrayList<>();
	/**
	 * Holds the sygnain popSta from the latest checkGAView response; 1 makes a cancelled GA dialog
	 * go on to the deposit dialog.
	 */
	int IntoCoinPopSta = 0;

	/**
	 * Requests deposit data, turns each entry's time, amount and coin into a record, and shows a
	 * dialog that cannot be cancelled; its confirm button opens the record screen for the first
	 * record's coin.
	 */
	private void intoCoinPopShow()
	{
		//入币PopUp
		String url = "https://appapi.exchange.example/ajax/transfer/getSygnaInData";
		HttpUtil.AsyncGetRequest(getActivity(), url, new HttpCallBack()
		{
			@Override
			public void httpCallBack(String content)
			{
				try
				{
					JSONObject jsonObject = new JSONObject(content);
					Log.d("listAll-jsonObject", jsonObject.toString());
					// A status other than 1 is ignored without any message; a JSON error is only
					// logged.
					if (jsonObject.getInt("status") == 1)
					{
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						Log.d("listAll-arrlength", jsonArray.length() + "");
						// Emptied before the refill so the dialog never mixes records from an
						// earlier response.
						IntoCoinPopList.clear();
						for (int i = 0; i < jsonArray.length(); i++)
						{
							JSONObject coinObject = jsonArray.getJSONObject(i);
							CoinTradeRecordBean coinTradeRecordBean = new CoinTradeRecordBean();
							coinTradeRecordBean.setTime(coinObject.getString("time"));
							coinTradeRecordBean.setAmount(coinObject.getString("amount"));
							coinTradeRecordBean.setType(coinObject.getString("coin"));
							IntoCoinPopList.add(coinTradeRecordBean);
						}
						Log.d("listAll-IntoCoinPopList", IntoCoinPopList.size() + "");
						// A new dialog is built on every status 1 response that lists deposits.
						if (IntoCoinPopList.isEmpty()) return;
						intoCoinPopdialog = new intoCoinApplyDialog(activity, IntoCoinPopList);
						// Back and outside taps cannot close it, so only the confirm button or
						// onStop dismisses it.
						intoCoinPopdialog.setCancelable(false);
						intoCoinPopdialog.setOnDialogClickListener(new intoCoinApplyDialog.OnDialogClickListener()
						{

							@Override
							public void onSureClickListener()
							{
								intoCoinPopdialog.dismiss();
								Intent dep = new Intent(getContext(), VirtualCoinDetailRecordActivity.class);
								// Index 0 is present because an empty list has already returned.
								CoinTradeRecordBean mItem = IntoCoinPopList.get(0);
								dep.putExtra("name", mItem.getType());
								Log.d("coinname-", mItem.getType());
								startActivity(dep);
							}
						});
						intoCoinPopdialog.show();
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Builds the views and then loads cached data, so rows can appear before the first polling
	 * cycle answers.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// With a null root, the layout's own root layout_* attributes are not applied from a
		// container.
		View inflate = inflater.inflate(R.layout.fragment_hangqing_version_two, null);
		initView(inflate);
		initData();
		return inflate;
	}

	/**
	 * Connects the list view to a new adapter and registers this fragment as the adapter's click
	 * listener.
	 */
	private void initView(View view)
	{
		mRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_hangqing_lv);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
		adapter = new HangQingRecycleTwoAdapter(activity);
		mRecyclerView.setAdapter(adapter);
		adapter.setRecyclerViewClick(this);
	}

	/**
	 * Reads the cached allcoin and market responses from CacheManager and passes them to the same
	 * parsers the polling cycle uses. Any exception, such as an absent entry or bad JSON, ends the
	 * method silently, so a failure on the allcoin cache also skips the market cache.
	 */
	private void initData()
	{

		try
		{
			// 获取全部币行情缓存数据
			String btcBoxCoinList = CacheManager.INSTANCE.getCanche("https://appapi.exchange.example/ajax/coin/allcoin?t=");
			Log.d("allcoinurl-", btcBoxCoinList);
			JSONObject jsonObject = new JSONObject(btcBoxCoinList);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			// An empty data array leaves the allcoin rows untouched.
			if (jsonArray.length() > 0)
			{
				btcBoxAllCoin(jsonArray.get(0).toString());
			}

			// 获取BOX现货行情数据
			btcBoxCoinList = CacheManager.INSTANCE.getCanche("https://api.exchange.example/api/market/market");
			Log.d("allcoinurl--", btcBoxCoinList);
			boxExAllCoin(btcBoxCoinList);
		} catch (Exception e)
		{

		}
	}

	/**
	 * Closes the deposit dialog when the fragment stops so it does not stay attached to a window
	 * that is going away.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		Log.d("ggg", "ggg888");
		if (intoCoinPopdialog != null)
		{
			if (intoCoinPopdialog.isShowing())
			{
				intoCoinPopdialog.dismiss();
			}
		}
	}

	/**
	 * Chosen in checkGAView from the kycsup flags and sent as the showType extra; as a field, it
	 * keeps its earlier value (initially 0) when no branch matches.
	 */
	int kycSupplementActivityShowType;

	/**
	 * Runs on every resume, so the popup check and its dialogs can come back each time the
	 * fragment returns.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		if (UserHelper.getInstance().getStopPop().equals("1"))
		{

		}
		//gaconfig
		if (UserHelper.getInstance().getLogin().equals("1"))
		{
			checkGAView();
		}
	}

	/**
	 * Takes the bean at the clicked position from the adapter's current list, converts its name
	 * with Constant.eName2JpyName and passes it as the name extra.
	 */
	@Override
	public void onItemClick(HangQingRecycleTwoAdapter.HangQingViewHolder viewHolder, int position)
	{
		Intent intent = new Intent(activity, CoinTradeActivity.class);
		HangQingVersionTwoBean bean = ((HangQingRecycleTwoAdapter) adapter).getList().get(position);
		String coinName = Constant.eName2JpyName(bean.getCoinName());
		intent.putExtra("name", coinName);
		activity.startActivity(intent);
	}

	/**
	 * Shows the GA dialog. Cancel chains to the deposit dialog when the last check set
	 * IntoCoinPopSta to 1, and confirm reports "3" when the choice is true and "2" otherwise.
	 */
	private void gaWindow()
	{
		GAConfigDialog gaConfigDialog = new GAConfigDialog();
		gaConfigDialog.setDialogListener(new GAConfigDialog.DialogListener()
		{
			@Override
			public void onCancel(DialogFragment dialog)
			{
				Log.d("gaConTip111", "" + IntoCoinPopSta);
				dialog.dismiss();
				if (IntoCoinPopSta == 1)
				{
					intoCoinPopShow();
				}
			}

			@Override
			public void onConfirm(DialogFragment dialog, boolean confirm)
			{
				dialog.dismiss();
				confirmGAView(confirm ? "3" : "2");
			}

		});
		gaConfigDialog.show(getFragmentManager(), "StopChargeRemindDialog");
	}

	/**
	 * Posts the gasta form value; the response is parsed but drives no screen change, and only
	 * JSON errors are logged.
	 */
	private void confirmGAView(String gaCheckState)
	{
		String postString = "gasta=" + gaCheckState;
		String url = "https://appapi.exchange.example/ajax/user/gaConfirm";
		HttpUtil.AsyncPostRequest(getActivity(), url, postString, new HttpCallBack()
		{
			@Override
			public void httpCallBack(String content)
			{
				try
				{
					JSONObject jsonObject = new JSONObject(content);
					int hasSyg = jsonObject.getInt("status");
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Posts the wcsta form value in the same way as confirmGAView.
	 */
	private void confirmStopView(String stopCheckState)
	{
		String postString = "wcsta=" + stopCheckState;
		String url = "https://appapi.exchange.example/ajax/transfer/walconfirm";
		HttpUtil.AsyncPostRequest(getActivity(), url, postString, new HttpCallBack()
		{
			@Override
			public void httpCallBack(String content)
			{
				try
				{
					JSONObject jsonObject = new JSONObject(content);
					int hasSyg = jsonObject.getInt("status");
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Posts an empty body. Once a response parses, the local stop-pop flag becomes "0". With
	 * status 1 and walConTip equal to 1 it shows the reminder dialog; any other status shows the
	 * server's msg.
	 */
	private void checkStopView()
	{
		String postString = "";
		String url = "https://appapi.exchange.example/ajax/transfer/getwalcon";
		HttpUtil.AsyncPostRequest(getContext(), url, postString, new HttpCallBack()
		{
			@Override
			public void httpCallBack(String content)
			{
				try
				{
					JSONObject jsonObject = new JSONObject(content);
					UserHelper.getInstance().setStopPop("0");
					int hasSyg = jsonObject.getInt("status");
					if (hasSyg == 1)
					{
						JSONObject kycObject = jsonObject.getJSONObject("data");
						// get returns a boxed value, so this matches only when the JSON holds the
						// integer 1, not the string "1".
						if (kycObject.get("walConTip").equals(1))
						{
							StopChargeRemindDialog stopChargeRemindDialog = new StopChargeRemindDialog();
							stopChargeRemindDialog.setDialogListener(new StopChargeRemindDialog.DialogListener()
							{
								@Override
								public void onCancel(DialogFragment dialog)
								{
									dialog.dismiss();
								}

								@Override
								public void onConfirm(DialogFragment dialog, boolean confirm)
								{
									dialog.dismiss();
									confirmStopView(confirm ? "3" : "2");
								}

							});
							stopChargeRemindDialog.show(getFragmentManager(), "StopChargeRemindDialog");
						}
					} else
					{
						BoxAlertDialog.getAlertDialog(getActivity(), jsonObject.getString("msg"), getString(R.string.ok));
					}

				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Reads the ga, sygnain and kycsup objects from data; if any key is absent, the JSONException
	 * ends the handler and no popup appears. Order: the GA dialog appears directly only when no
	 * KYC popup is needed, and the deposit dialog directly only when neither the GA nor the KYC
	 * flag is set.
	 */
	private void checkGAView()
	{
		String postString = "";
		String url = "https://appapi.exchange.example/ajax/user/springFrame";
		HttpUtil.AsyncPostRequest(getContext(), url, postString, new HttpCallBack()
		{
			@Override
			public void httpCallBack(String content)
			{
				try
				{
					JSONObject jsonObject = new JSONObject(content);
					Log.d("gaConTip111", jsonObject.toString());
					int hasSyg = jsonObject.getInt("status");
					if (hasSyg == 1)
					{
						JSONObject kycObject = jsonObject.getJSONObject("data");
						JSONObject gaObject = kycObject.getJSONObject("ga");
						JSONObject signInObject = kycObject.getJSONObject("sygnain");
						JSONObject kycObject_kycsup = kycObject.getJSONObject("kycsup");

						int kycPopSta = kycObject_kycsup.getInt("popSta");
						final int authType = kycObject_kycsup.getInt("authtype");
						final int popPartInfo = kycObject_kycsup.getInt("popPartInfo");
						final int popPartRomeName = kycObject_kycsup.getInt("popPartRomeName");

						final int gaStatus = gaObject.getInt("popSta");
						int signInPopSta = signInObject.getInt("popSta");
						// Kept in a field so the GA dialog's cancel handler can show the deposit
						// dialog later.
						IntoCoinPopSta = signInPopSta;
						// Read once and reused by the KYC next-button callback below.
						String gaPop = UserHelper.getInstance().getGaPop();
						Log.e("gaConTip111-UserHelper", UserHelper.getInstance().getGaPop());
						// Example: gaStatus 1, kycPopSta 0 and gaPop "1" open the GA dialog here;
						// if signInPopSta is also 1, cancelling it shows the deposit dialog.
						if (gaStatus == 1 && kycPopSta == 0 && gaPop.equals("1"))
						{
							gaWindow();
						}

						if (kycPopSta == 1)
						{
							// Mapping: authType 2 with both flags 1 gives 2; authType 2 with info
							// 0 and rome 1 gives 4; any authType with info 1 and rome 0 gives 5;
							// authType 1 or 3 with both flags 1 gives 1, and with info 0 and rome
							// 1 gives 3.
							if (authType == 2 && popPartInfo == 1 && popPartRomeName == 1)
							{
								kycSupplementActivityShowType = 2;
							} else if (authType == 2 && popPartInfo == 0 && popPartRomeName == 1)
							{
								kycSupplementActivityShowType = 4;
							} else if (popPartInfo == 1 && popPartRomeName == 0)
							{
								kycSupplementActivityShowType = 5;
							} else if ((authType == 1 || authType == 3) && popPartInfo == 1 && popPartRomeName == 1)
							{
								kycSupplementActivityShowType = 1;
							} else if ((authType == 1 || authType == 3) && popPartInfo == 0 && popPartRomeName == 1)
							{
								kycSupplementActivityShowType = 3;
							}

							// Whenever the rome-name flag is 1, dialog type 1 is used, offering
							// only the supplement action.
							if (popPartRomeName == 1)
							{
								BoxAlertDialog.getKycInfoDialog(getActivity(),
										1,
										null,
										new BoxAlertDialog.KycInfoCallBack()
										{
											@Override
											public void setOnClickListener(String msg)
											{
												Intent intent = new Intent(getActivity(), kycInfoSupplementActivity.class);
												intent.putExtra("authType", authType);
												intent.putExtra("showType", kycSupplementActivityShowType);
												startActivity(intent);
											}
										}, null);

							} else if (popPartInfo == 1 && popPartRomeName == 0)
							{
								// Dialog type 2 has three choices: next posts state 1 and may
								// chain the GA dialog, supplement opens the form, and the third
								// posts state 2.
								BoxAlertDialog.getKycInfoDialog(getActivity(),
										2,
										new BoxAlertDialog.KycPopNextSayCallBack()
										{
											@Override
											public void setOnClickListener(String msg)
											{
												kycPopPostData(1);

												if (gaStatus == 1 && gaPop.equals("1"))
												{
													//GAConfig的弹窗
													gaWindow();
												}

											}
										},
										new BoxAlertDialog.KycInfoCallBack()
										{
											@Override
											public void setOnClickListener(String msg)
											{
												Intent intent = new Intent(getActivity(), kycInfoSupplementActivity.class);
												intent.putExtra("authType", authType);
												intent.putExtra("showType", kycSupplementActivityShowType);
												startActivity(intent);
											}
										},
										new BoxAlertDialog.thisLoginNOAlertCallBack()
										{
											@Override
											public void setOnClickListener(String msg)
											{
												//2:このログイン中は表示しない
												kycPopPostData(2);
											}
										});
							}
						}

						// Example: gaStatus 1, kycPopSta 0, signInPopSta 1 but gaPop not "1" shows
						// neither the GA nor the deposit dialog on this response.
						if (gaStatus == 0 && kycPopSta == 0 && signInPopSta == 1)
						{
							intoCoinPopShow();
						}

					} else
					{
						// Any status other than 1 shows the server's msg text with an OK button.
						BoxAlertDialog.getAlertDialog(getActivity(), jsonObject.getString("msg"), getString(R.string.ok));
					}

				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * Records the user's choice on the KYC dialog as the state form value; the response is parsed,
	 * and only JSON errors are logged.
	 */
	private void kycPopPostData(int state)
	{
		String postString = "state=" + state;
		String url = "https://appapi.exchange.example/account/safe/upolsta";
		HttpUtil.AsyncPostRequest(getActivity(), url, postString, new HttpCallBack()
		{
			@Override
			public void httpCallBack(String content)
			{
				try
				{
					JSONObject jsonObject = new JSONObject(content);
					final int status = jsonObject.getInt("status");
				} catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 全部币行情
	 */
	public void btcBoxAllCoin(String coinSTR)
	{
		// A null input is skipped, and the adapter keeps its current rows.
		if (coinSTR != null)
		{
			try
			{
				JSONObject object = new JSONObject(coinSTR);
				if (tradeList != null)
				{
					hangQingBeanList.clear();
					for (CoinOpen coinOpen : Constant.getCoinOpen())
					{
						if (coinOpen != null)
						{
							String coinName = coinOpen.getEname();
							String isOpen = coinOpen.getTrade();
							// Only the trade check decides inclusion; isOpen is used just in the
							// log line.
							if (1 == StringHelper.getCoinIsOpen(coinName, "trade"))
							{
								Log.e("hangqingcoin=====-", coinName + "=====" + isOpen);
								tradeList.add(coinName);
								getJsonCionbean(coinName, object);
							}
						}

					}
				} else
				{
					tradeList = new ArrayList<>();
				}
				if (adapter != null)
				{
					// The baseline is replaced only after every new row has been compared with it,
					// so difPrice spans one refresh; for example, 100 before and 103 now gives
					// 3.0.
					boxListBeanList.clear();
					boxListBeanList.addAll(hangQingBeanList);
					adapter.updataBtcBox(hangQingBeanList);
					adapter.notifyDataSetChanged();
				}

			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 往界面里面插数据
	 */
	public void boxExAllCoin(String coinSTR)
	{
		// Parses the market JSON with Gson: each outer entry is a coin zone holding a map of
		// coins, and each coin's allcoin list becomes one row tagged with its zone and both
		// indexes.
		try
		{
			if (!TextUtils.isEmpty(coinSTR))
			{
				Type type = new TypeToken<BoxExMarketBean>(){}.getType();
				BoxExMarketBean boxExMarketBean = new Gson().fromJson(coinSTR,type);
				Set<Map.Entry<String, BoxExMarketBean.Coin>> coins = boxExMarketBean.getLinkedHashMap().entrySet();
				List<HangQingVersionTwoBean> beanList = new ArrayList<>();
				for (Map.Entry<String, BoxExMarketBean.Coin> entry : coins)
				{
					String coinCode = entry.getKey(); /*btc*/
					BoxExMarketBean.Coin mCoin = entry.getValue();
					int coinZoneIndex = mCoin.getIndex();

					Map<String, BoxExMarketBean.Coin.CoinData> coinDatas = mCoin.getLinkedHashMap();
					Set<Map.Entry<String, BoxExMarketBean.Coin.CoinData>> entries = coinDatas.entrySet();
					for (Map.Entry<String, BoxExMarketBean.Coin.CoinData> coinKey : entries)
					{
						BoxExMarketBean.Coin.CoinData coinData = coinKey.getValue();
						int coinIndex = coinData.getIndex();
						// Positions used: 0 name, 1 price, 6 volume, 8 change in percent, which is
						// divided by 100, so "2.5" becomes "0.025".
						List<String> mDataList = coinData.getAllcoin();

						// 交易货币名称
						String coinName = mDataList.get(0);
						// 价格
						String price = mDataList.get(1);
						// 量
						String volNum = mDataList.get(6);
						// 涨跌
						String decline = String.valueOf(Double.parseDouble(mDataList.get(8)) / 100);
						HangQingVersionTwoBean bean = new HangQingVersionTwoBean();
						// The platform label is part of the difPrice match, so these rows are
						// compared only with earlier rows that have the same label.
						bean.setPlatform("BoxEx");
						bean.setDecline(decline);
						bean.setPrice(price);
						bean.setPrice(price);
						bean.setVolNum(volNum);
						bean.setCoinName(coinName);

						bean.setCoinZone(coinCode);
						bean.setCoinZoneIndex(coinZoneIndex);
						bean.setCoinIndex(coinIndex);
						// Compares with the rows from the previous refresh before that list is
						// replaced below.
						setBeanDifPrice(boxExListBeanList, bean);
						beanList.add(bean);
					}

				}
				if (adapter != null)
				{
					// Reached only if every entry parsed; any exception above leaves both the
					// baseline and the adapter unchanged.
					boxExListBeanList.clear();
					boxExListBeanList.addAll(beanList);
					adapter.updataBtcEx(beanList);
					adapter.notifyDataSetChanged();
				}
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}


	}

	/**
	 * Builds one allcoin row: volume from index 6 and price from index 1 of the coin's array,
	 * decline from yprice in quoteChange, and difPrice from the previous rows.
	 */
	public void getJsonCionbean(String coinName, JSONObject jsonObject)
	{
		HangQingVersionTwoBean mBean = new HangQingVersionTwoBean();
		mBean.setPlatformIndex(-1);
		JSONObject quoteChangeObject = null;
		JSONArray jsonArray;
		try
		{
			// quoteChange is filled by the separate trends request. Until that has answered, or
			// when it has no entry for the coin, decline is left unset.
			if (!TextUtils.isEmpty(quoteChange))
			{
				quoteChangeObject = new JSONObject(quoteChange);
				quoteChangeObject = quoteChangeObject.optJSONObject(coinName);
			}
			// A coin missing from the object throws here; jsonArray becomes null and the row gets
			// no name, price or volume.
			jsonArray = jsonObject.getJSONArray(coinName);
		} catch (JSONException e)
		{
			e.printStackTrace();
			jsonArray = null;
		}

		try
		{
			if (jsonArray != null)
			{
				mBean.setCoinName(coinName);
				mBean.setVolNum(jsonArray.get(6).toString());
				mBean.setPrice(jsonArray.get(1).toString());
			}
			if (quoteChangeObject != null)
			{
				String decline = quotecqChange(mBean.getPrice(), quoteChangeObject.getString("yprice").toString());//昨天的数据
				mBean.setDecline(decline);
			}
			// A match needs the same platform, zone and name; difPrice is then the current price
			// minus the previous one.
			for (HangQingVersionTwoBean bean : boxListBeanList)
			{
				if (bean.getPlatform().equals(mBean.getPlatform()))
				{
					if (bean.getCoinZone().equals(mBean.getCoinZone()))
					{
						if (bean.getCoinName().equals(mBean.getCoinName()))
						{
							// BigDecimal throws NumberFormatException on an empty or non-numeric
							// price; the catch below takes it, so the coin keeps no difPrice.
							Double mDouble = new BigDecimal(mBean.getPrice()).subtract(new BigDecimal(bean.getPrice())).doubleValue();
							mBean.setDifPrice(mDouble);
						}

					}
				}
			}
			setBeanDifPrice(boxListBeanList, mBean);

		} catch (JSONException | NumberFormatException e)
		{
			e.printStackTrace();
		}

		// Added after both guarded blocks, even when parsing failed, so each coin that passes the
		// trade check adds one row.
		hangQingBeanList.add(mBean);
	}

	/**
	 * Scans every bean, and each match overwrites difPrice, so the last match wins; no match
	 * leaves it unset. A bad price throws NumberFormatException back to the caller.
	 */
	private void setBeanDifPrice(List<HangQingVersionTwoBean> beans, HangQingVersionTwoBean mBean)
	{
		for (HangQingVersionTwoBean bean : beans)
		{
			if (bean.getPlatform().equals(mBean.getPlatform()))
			{
				if (bean.getCoinZone().equals(mBean.getCoinZone()))
				{
					if (bean.getCoinName().equals(mBean.getCoinName()))
					{
						Double mDouble = new BigDecimal(mBean.getPrice()).subtract(new BigDecimal(bean.getPrice())).doubleValue();
						mBean.setDifPrice(mDouble);
					}

				}
			}
		}
	}

	/**
	 * Returns (price - yPrice) / yPrice with 4 decimals, truncated toward zero. Example: "105" and
	 * "100" give "0.0500", and "100" and "3" give "32.3333". Empty input, unparseable text or a
	 * zero yPrice gives "0".
	 */
	private String quotecqChange(String price, String yPrice)
	{
		if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(yPrice))
		{
			try
			{
				BigDecimal bigSub = new BigDecimal(price).subtract(new BigDecimal(yPrice));
				BigDecimal bigresult = bigSub.divide(new BigDecimal(yPrice), 4, RoundingMode.DOWN);
				return bigresult.toPlainString();
			} catch (Exception e)
			{
				e.printStackTrace();
				return "0";
			}
		}
		return "0";
	}


	/**
	 * Serves only to post and remove the polling runnable; handleMessage adds nothing.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
		}
	};

	/**
	 * Cleared when the fragment is hidden so a cycle already running does not post the next one.
	 */
	public boolean isRun = true;

	/**
	 * Creates the runnable once and reuses it, so removeCallbacks later finds the same instance.
	 */
	@Override
	protected void initEveryVisiableData()
	{
		super.initEveryVisiableData();
		isRun = true;
		if (runnable == null)
		{
			runnable = new HangQingRunnable();
		}
		// The first cycle is posted to handler at once; later cycles come from handler.postDelayed.
		// Both go through handler, so the removeCallbacks in initEveryUnVisiableData drops them.
		handler.post(runnable);
	}

	@Override
	protected void initEveryUnVisiableData()
	{
		super.initEveryUnVisiableData();
		// A cycle already inside run sees false and does not reschedule, but requests it has
		// already sent still deliver their callbacks.
		isRun = false;
		if (handler != null && runnable != null)
		{
			handler.removeCallbacks(runnable);
		}
	}

	private HangQingRunnable runnable;

	/**
	 * One cycle sends four asynchronous requests: trends, allcoin, market and coininfo. Their
	 * callbacks can arrive in any order, so allcoin rows may use the quoteChange from this cycle
	 * or an earlier one.
	 */
	class HangQingRunnable implements Runnable
	{

		@Override
		public void run()
		{
			// On the UI thread this runs at once; otherwise it is queued onto the UI thread.
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Log.e("HomeFragment", "CoinTradeRunnable");
					HttpUtil.AsyncGetRequest(activity, "https://appapi.exchange.example/ajax/coin/trends", new HttpCallBack()
					{
						@Override
						public void httpCallBack(String content)
						{
							try
							{
								JSONObject jsonObject = new JSONObject(content);
								JSONArray jsonArray = jsonObject.getJSONArray("data");
								// Kept as raw text; getJsonCionbean parses it again for each coin.
								quoteChange = jsonArray.get(0).toString();
							}

							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					});

					// 全部币行情
					String url = "https://appapi.exchange.example/ajax/coin/allcoin?t=" + (int) (Math.random() * 900000000 + 100000000);
					// Math.random() * 900000000 + 100000000 lies in [100000000, 1000000000), so
					// the t value is always nine digits and the URL changes each cycle.
					HttpUtil.AsyncGetRequest(activity, url, true, new HttpCallBack()
					{
						@Override
						public void httpCallBack(String content)
						{
							if (!TextUtils.isEmpty(content))
							{
								try
								{
									Log.d("get_net_data----", content);
									JSONObject jObject = new JSONObject(content);
									JSONArray jsonArray = jObject.getJSONArray("data");
									// Any failure is swallowed, so the current rows stay on
									// screen.
									btcBoxAllCoin(jsonArray.get(0).toString());
								}
								catch (Exception e)
								{
								}
							}
						}
					});

					// boxex 币
					url = "https://api.exchange.example/api/market/market";
					HttpUtil.AsyncGetRequest(activity, url, true, new HttpCallBack()
					{
						@Override
						public void httpCallBack(String content)
						{
							if (!TextUtils.isEmpty(content))
							{
								boxExAllCoin(content);
							}
						}
					});

					// 币详情
					url = "https://appapi.exchange.example/ajax/coin/coininfo";
					// The response is saved to the COIN_DECIMAL_info preferences whatever it
					// contains; commit writes it synchronously.
					HttpUtil.AsyncGetRequest(getActivity(), url, true, new HttpCallBack()
					{
						@Override
						public void httpCallBack(String content)
						{
							SharedPreferences.Editor sharedPreferences = activity.getSharedPreferences
									 ("COIN_DECIMAL_info", Context.MODE_PRIVATE).edit();
							sharedPreferences.putString("COIN_DECIMAL_info", content);
							sharedPreferences.commit();
						}
					});

					// The next cycle is scheduled right after the requests are sent, without
					// waiting for their responses.
					if (isRun)
					{
						handler.postDelayed(runnable, REFRESHTIME);
					}
				}
			});
		}
	}
}
