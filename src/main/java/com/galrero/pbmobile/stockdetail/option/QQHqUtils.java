/*
 * Static helpers for the option quote screens. They look up a held position in the option trade
 * data and rebuild the position map off the main thread, returning it on the main thread. They
 * also run RxJava work in that background-to-main pattern and register receivers for the local
 * "HQ_NAME_TABLE_CHANGED" broadcast.
 */
package com.galrero.pbmobile.stockdetail.option;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbOptionRecord;
import com.galrero.uimanager.data.PbTradeData;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class QQHqUtils {

	private QQHqUtils() {
	}

	//获取是否存在持仓
	//Integer.MAX_VALUE 无效
	public static int checkTradeChicang(PbOptionRecord optionRecord) {
		// Integer.MAX_VALUE covers a null record, missing trade data, no login, a null map or
		// contract ID, and a missing entry; the map key is ContractID followed by MarketID as one
		// string, e.g. "ABC" and 1 give "ABC1".
		if (optionRecord == null)
			return Integer.MAX_VALUE;
		PbTradeData tradeData = PbJYDataManager.getInstance().getOptionTradeData();
		if (tradeData != null && tradeData.mTradeLoginFlag) {
			if (tradeData.mChiCangMap != null && optionRecord.ContractID != null) {
				Integer ret = tradeData.mChiCangMap.get(optionRecord.ContractID + optionRecord.MarketID);
				if (ret != null) {
					return ret;
				}
			}
		}
		return Integer.MAX_VALUE;
	}

	/**
	 * Always returns null; the refreshed map arrives through callback on the main thread. Without
	 * trade data nothing is emitted, so callback never runs.
	 */
	public static HashMap<String, Integer> refreshChiCangTag(Consumer<HashMap> callback) {
		threadOperate(emitter -> {
			PbTradeData tradeData = PbJYDataManager.getInstance().getOptionTradeData();
			if (tradeData != null) {
				HashMap ret = tradeData.refreshChicangMap();
				emitter.onNext(ret);
				emitter.onComplete();
			}
		}, callback);
		return null;
	}

	/**
	 * Runs subScriber on the computation scheduler and hands results to consumer on the main
	 * thread with a 100-item buffer and no error delay; errors are only printed.
	 */
	public static <T> void threadOperate(ObservableOnSubscribe<T> subScriber, Consumer<T> consumer) {
		Observable.create(subScriber)
				.subscribeOn(Schedulers.computation())
				.observeOn(AndroidSchedulers.mainThread(), false, 100)
				.subscribe(consumer, throwable -> throwable.printStackTrace());
	}

	public static void registerNametableChangedBroadcastReceiver(Context context, BroadcastReceiver nametableChangedReceivers) {
		IntentFilter filter = new IntentFilter("HQ_NAME_TABLE_CHANGED");
		LocalBroadcastManager.getInstance(context).registerReceiver(nametableChangedReceivers, filter);
	}

	/**
	 * Takes the receiver first and the context second, the reverse of the register method.
	 */
	public static void unRegisterNametableChangedBroadcastReceiver(BroadcastReceiver nametableChangedReceivers, Context context) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(nametableChangedReceivers);
	}
}
