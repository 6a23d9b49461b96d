package com.welberex.f2p.facades;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.welberex.f2p.common.BackgroundExecutor;
import com.welberex.f2p.common.ConfigParseUtils;
import com.welberex.f2p.data.GameStateSaveRequestData;
import com.welberex.f2p.data.GameStateSaveUrlRequestData;
import com.welberex.f2p.data.GameUserStateRequestData;
import com.welberex.f2p.data.GameUserStatesRequestData;
import com.welberex.f2p.data.UserState;
import com.welberex.f2p.interfaces.UserStateHelperDelegate;
import com.welberex.f2p.network.LibException;
import com.welberex.f2p.network.RequestProcessor;

import java.net.URL;
import java.util.ArrayList;

/**
 * Хелпер для работы с пользовательскими сохранениями. Следует отметить, что в
 * целях экономии времени в работе хелпера во многом полагается на предоставляет
 * ему делегат. Поэтому необходимо следить за тем, чтобы игровое сохранение не
 * менялось прямо в процессе сохранения, а также при смене текущего пользователя
 * и удачной авторизации в сервисе следует обновлять данные пользователя в
 * хелпере.
 * 
 */
public class UserStateHelper {

	/** Endpoint для проверки текущей версии файла */
	private static final String SERVICE_ENDPOINT = "save"; //$NON-NLS-1$

	/** Контекст */
	private final Context mContext;

	/** Делегат с данными для работы хелпера */
	private final UserStateHelperDelegate mDelegate;

	/** Хэндлер для работы в мульти-тредном режиме */
	private final Handler mHandler;

	/** Идентификатор пользователя */
	private String mCurrentUserId;

	/** Идентификатор приложения */
	private String mAppId;

	/** Актуальный на данный момент базовый адрес сервисов */
	private String mServiceUrl;

	/**
	 * Gate for every public call and every callback. It stays false only when neither the config
	 * nor the delegate gives a non-empty app id and service URL.
	 */
	private boolean mEnable;

	/**
	 * Stadanrd constructor.
	 * 
	 * @param context
	 *            контекст приложения / активити
	 * @param currentUserId
	 *            текущий идентификатор пользователя
	 * @param delegate
	 *            делегат с данными хелпера
	 */
	public UserStateHelper(Context context, String currentUserId,
			UserStateHelperDelegate delegate) {
		if (context == null) {
			throw new IllegalArgumentException(
					"UserStateHelper: context cannot be null"); //$NON-NLS-1$
		}
		mContext = context.getApplicationContext();
		// Callbacks go through this main-looper handler, so the delegate's result methods are
		// always called on the main thread.
		mHandler = new Handler(context.getMainLooper());
		mCurrentUserId = currentUserId;
		mDelegate = delegate;
		try {
			mAppId = ConfigParseUtils.getAppId(context);
			mServiceUrl = ConfigParseUtils.getServiceUrl(context,
					SERVICE_ENDPOINT);
			mEnable = true;
		} catch (Exception e) {
			// This is the fallback when config parsing throws. An empty id or URL is reported
			// synchronously and leaves the helper disabled. Without a delegate it just stays disabled.
			if (mDelegate == null) {
				return;
			}
			mServiceUrl = delegate.baseUrl();
			mAppId = delegate.gameId();
			if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mServiceUrl)) {
				mDelegate.errorConfiguration(new LibException(
						"UserStateHelper: Cannot parse config.", //$NON-NLS-1$
						e, 88));
			} else {
				mEnable = true;
			}
		}
	}

	/**
	 * Устанавливает идентификатор текущего пользователя.
	 * 
	 * @param currentUserId
	 */
	public void setUserId(String currentUserId) {
		// The id is read when a request's data is built. A queued background task that has not
		// started yet picks up the new value, but a request already built keeps the old one.
		mCurrentUserId = currentUserId;
	}

	/**
	 * Сохраняет состояние игры. Обратите внимание, что если во время сохранения
	 * происходила смена текущего пользователя игры, то разговор с сервером может
	 * пройти некорректно. Сохранение может происходить в многопоточном режиме.
	 * 
	 * @param saveId
	 *            идентификатор сохранения.
	 * @param userState
	 *            состояние пользователя. Не может быть <code>null</code>
	 */
	public void saveUserState(final String saveId, final byte[] userState) {
		// The null check comes after the enable check, so a disabled helper silently ignores a
		// null state instead of throwing.
		if (!isEnable()) {
			return;
		}
		if (userState == null) {
			throw new IllegalArgumentException(
					"UserStateHelper.saveUserState: userState cannot be null"); //$NON-NLS-1$
		}
		// Network calls must not run on the main thread, so calls from it go to
		// BackgroundExecutor. Other threads run the request synchronously.
		if (Thread.currentThread() == mContext.getMainLooper().getThread()) {
			BackgroundExecutor.execute(new Runnable() {
				public void run() {
					doSaveUserState(saveId, userState);
				}
			});
		} else {
			doSaveUserState(saveId, userState);
		}
	}

	/**
	 * Запрашивает с сервера список пользовательских состояний.
	 * 
	 */
	public void getUserStates() {
		if (!isEnable()) {
			return;
		}
		if (Thread.currentThread() == mContext.getMainLooper().getThread()) {
			BackgroundExecutor.execute(new Runnable() {
				public void run() {
					doGetUserStates();
				}
			});
		} else {
			doGetUserStates();
		}
	}

	/**
	 * Запрашивает с сервера данные возобновленной игры.
	 * 
	 * @param userStateId
	 *            идентификатор возобновляемой игры.
	 */
	public void getUserState(final String userStateId) {
		if (!isEnable()) {
			return;
		}
		// This rejects both null and empty ids, but only while the helper is enabled.
		if(TextUtils.isEmpty(userStateId)) {
			throw new IllegalArgumentException(
					"UserStateHelper.getUserState: userStateId cannot be null"); //$NON-NLS-1$
		}
		if (Thread.currentThread() == mContext.getMainLooper().getThread()) {
			BackgroundExecutor.execute(new Runnable() {
				public void run() {
					doGetUserState(userStateId);
				}
			});
		} else {
			doGetUserState(userStateId);
		}
	}

	/**
	 * Сохранение состояния игры для текущего пользователя.
	 * 
	 * @param saveId
	 *            идентификатор сохранения
	 * @param userState
	 *            состояние пользователя
	 */
	private void doSaveUserState(String saveId, byte[] userState) {
		if (!isEnable()) {
			return;
		}
		try {
			GameStateSaveRequestData requestData = new GameStateSaveRequestData(
					mServiceUrl, mAppId, mCurrentUserId, saveId, userState);
			// The response is ignored. Success is reported whenever no LibException is thrown.
			RequestProcessor.sendRequest(mContext, requestData);
			// Without a delegate the result is dropped.
			if (mDelegate != null) {
				notifySuccessSaveState();
			}
		} catch (LibException exc) {
			if (mDelegate != null) {
				notifyErrorSave(exc);
			}
		}
	}

	private void doGetUserStates() {
		if (!isEnable()) {
			return;
		}
		try {
			GameUserStatesRequestData requestData = new GameUserStatesRequestData(
					mServiceUrl, mAppId, mCurrentUserId);
			ArrayList<UserState> states = RequestProcessor.sendRequest(
					mContext, requestData);
			if (mDelegate != null) {
				notifySuccessGetStates(states);
			}
		} catch (LibException exc) {
			if (mDelegate != null) {
				notifyErrorGetStates(exc);
			}
		}
	}

	/**
	 * Получает адрес сохранения и скачивает по нему данные.
	 * 
	 * @param userStateId
	 *            идентификатор сохранения
	 */
	private void doGetUserState(String userStateId) {
		if (!isEnable()) {
			return;
		}
		try {
			GameStateSaveUrlRequestData requestData = new GameStateSaveUrlRequestData(
					mServiceUrl, mAppId, mCurrentUserId, userStateId);
			// There are two round trips: the first resolves the download URL for the save, and the
			// second fetches its bytes. A failure in either goes to errorGetUserState.
			URL saveUrl = RequestProcessor.sendRequest(mContext, requestData);
			GameUserStateRequestData userStateRequestData = new GameUserStateRequestData(
					saveUrl);
			byte[] userState = RequestProcessor.sendRequest(mContext,
					userStateRequestData);
			if (mDelegate != null) {
				notifySuccessGetState(userState);
			}
		} catch (LibException exc) {
			if (mDelegate != null) {
				notifyErrorGetState(exc);
			}
		}
	}

	private void notifyErrorSave(final LibException exc) {
		// Re-checked so that setEnable(false) during a request suppresses its callbacks, though
		// one already posted still runs. Every notify method follows this rule.
		if (!isEnable()) {
			return;
		}
		mHandler.post(new Runnable() {
			public void run() {
				mDelegate.errorSaveUserState(exc);
			}
		});
	}

	private void notifySuccessSaveState() {
		if (!isEnable()) {
			return;
		}
		mHandler.post(new Runnable() {
			public void run() {
				mDelegate.successSaveUserState();
			}
		});
	}

	private void notifyErrorGetStates(final LibException exc) {
		if (!isEnable()) {
			return;
		}
		mHandler.post(new Runnable() {
			public void run() {
				mDelegate.errorGetUserStateList(exc);
			}
		});
	}

	private void notifySuccessGetStates(final ArrayList<UserState> userStates) {
		if (!isEnable()) {
			return;
		}
		mHandler.post(new Runnable() {
			public void run() {
				mDelegate.successGetUserStateList(userStates);
			}
		});
	}

	private void notifyErrorGetState(final LibException exc) {
		if (!isEnable()) {
			return;
		}
		mHandler.post(new Runnable() {
			public void run() {
				mDelegate.errorGetUserState(exc);
			}
		});
	}

	private void notifySuccessGetState(final byte[] userState) {
		if (!isEnable()) {
			return;
		}
		mHandler.post(new Runnable() {
			public void run() {
				mDelegate.successGetUserState(userState);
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
