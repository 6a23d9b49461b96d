package com.welberex.f2p.facades;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.welberex.f2p.common.BackgroundExecutor;
import com.welberex.f2p.common.ConfigParseUtils;
import com.welberex.f2p.data.BalanceSaveUrlRequestData;
import com.welberex.f2p.data.BalanceStateRequestData;
import com.welberex.f2p.interfaces.GameBalanceHelperDelegate;
import com.welberex.f2p.network.LibException;
import com.welberex.f2p.network.RequestProcessor;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Главный класс для работы с сервисом баланса.
 */
public class GameBalanceHelper {

	/** Endpoint для проверки текущей версии файла */
	private static final String SERVICE_ENDPOINT = "balance"; //$NON-NLS-1$

	/** Контекст приложения */
	private final Context mContext;

	/** Делегат юроботы с моделью */
	private final GameBalanceHelperDelegate mDelegate;

	/** BaseUrl */
	private String mServiceUrl;

	/** Идентификатор игры */
	private String mAppId;

	/** Хэндлер основного потока для оповещения делегата */
	private final Handler mHandler;

	/**
	 * Gate for every public call and every callback. It stays false only when neither the config
	 * nor the delegate gives a non-empty app id and service URL.
	 */
	private boolean mEnable;

	/**
	 * standard constructor
	 */
	public GameBalanceHelper(Context context, GameBalanceHelperDelegate delegate) {
		if (context == null) {
			throw new IllegalArgumentException(
					"GameBalanceHelper: context cannot be null"); //$NON-NLS-1$
		}
		// The handler is bound to the main looper, so every delegate callback is posted to the
		// main thread, whatever thread ran the request.
		mHandler = new Handler(context.getMainLooper());
		mContext = context.getApplicationContext();
		mDelegate = delegate;
		try {
			mAppId = ConfigParseUtils.getAppId(mContext);
			mServiceUrl = ConfigParseUtils.getServiceUrl(mContext,
					SERVICE_ENDPOINT);
			mEnable = true;
		} catch (Exception e) {
			// This is the fallback when the config cannot be read. If either value is empty, the
			// error is reported right here on the constructing thread, and the helper stays
			// disabled. Without a delegate it just stays disabled.
			if (mDelegate == null) {
				return;
			}
			mServiceUrl = mDelegate.baseUrl();
			mAppId = mDelegate.gameId();
			if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mServiceUrl)) {
				mDelegate.errorConfiguration(new LibException(
						"CameBalanceHelper: Cannot parse config.", //$NON-NLS-1$
						e, 88));
			} else {
				mEnable = true;
			}
		}
	}

	/**
	 * Скачивает настроечный файл с сервера (в фоновом потоке, если вызван из
	 * основного). Настроечные данные скачиваются только в том случае, если
	 * <code>currentVersion</code> отличается от версии на сервере.
	 * 
	 * @param currentVersion
	 *            текущая версия файла с настройками
	 */
	public void updateBalance(final String currentVersion) {
		if (!isEnable()) {
			return;
		}
		// Android forbids network access on the main thread, so a call from there moves to
		// BackgroundExecutor. From any other thread the requests run synchronously on the caller.
		if (Thread.currentThread() == mContext.getMainLooper().getThread()) {
			BackgroundExecutor.execute(new Runnable() {
				public void run() {
					doUpdateBalance(currentVersion);
				}
			});
		} else {
			doUpdateBalance(currentVersion);
		}
	}

	private void doUpdateBalance(String currentVersion) {
		if (!isEnable()) {
			return;
		}
		try {
			BalanceSaveUrlRequestData saveUrlRequestData = new BalanceSaveUrlRequestData(
					mServiceUrl, mAppId);

			// The response holds the server version at index 0 and the download URL at index 1.
			final String[] urlBalanceVersion = RequestProcessor.sendRequest(
					mContext, saveUrlRequestData);
			final String newVersion = urlBalanceVersion[0];
			URL savePathUrl;
			try {
				// The URL is parsed before the version check, so a malformed URL reports
				// errorOccured even when the version is current.
				savePathUrl = new URL(urlBalanceVersion[1]);
			} catch (MalformedURLException exc) {
				throw new LibException(exc, -1000);
			}
			// A null currentVersion never matches, so it always leads to a download.
			if (newVersion.equals(currentVersion)) {
				if (mDelegate != null) {
					notifyUpToDate();
				}
				return;
			}
			// This is posted before the download starts. The handler runs posts in order, so
			// newVersionAvailable always reaches the delegate before newVersionDownloaded.
			if (mDelegate != null) {
				notifyNewVersion(newVersion);
			}
			BalanceStateRequestData stateRequestData = new BalanceStateRequestData(
					savePathUrl);
			byte[] balance = RequestProcessor.sendRequest(mContext,
					stateRequestData);
			if (mDelegate != null) {
				notifyNewVersionDownloaded(balance);
			}
		} catch (LibException exc) {
			if (mDelegate != null) {
				notifyGetBalanceError(exc);
			}
		}
	}

	/**
	 * Извещает об ошибке связи данные с сервисом или другой ошибке, вызвавшей
	 * исключение.
	 * 
	 * @param e
	 */
	private void notifyGetBalanceError(final LibException e) {
		// Checked again so that setEnable(false) during a request drops its callbacks. A callback
		// already posted still runs.
		if (!isEnable()) {
			return;
		}
		mHandler.post(new Runnable() {
			public void run() {
				mDelegate.errorOccured(e);
			}
		});
	}

	/**
	 * Отсылает наблюдателю подтверждение, что текущая версия актуальна.
	 */
	private void notifyUpToDate() {
		if (!isEnable()) {
			return;
		}
		mHandler.post(new Runnable() {
			public void run() {
				mDelegate.currentVersionUpToDate();
			}
		});
	}

	/**
	 * Отсылает наблюдателям уведомление о том, что найдена новая версия
	 * настроечного файла. Оповещение происходит еще до загрузки самих данных из
	 * файла.
	 * 
	 * @param data
	 *            номер новой версии
	 */
	private void notifyNewVersion(final String data) {
		if (!isEnable()) {
			return;
		}
		mHandler.post(new Runnable() {
			public void run() {
				mDelegate.newVersionAvailable(data);
			}
		});
	}

	/**
	 * Посылает наблюдателям только скачанные данные с настроечного файла.
	 * 
	 * @param data данные с настроечного файла.
	 */
	private void notifyNewVersionDownloaded(final byte[] data) {
		if (!isEnable()) {
			return;
		}
		mHandler.post(new Runnable() {
			public void run() {
				mDelegate.newVersionDownloaded(data);
			}
		});
	}
	
	public boolean isEnable() {
		return mEnable;
	}

	public void setEnable(boolean enable) {
		mEnable = enable;
	}

}
