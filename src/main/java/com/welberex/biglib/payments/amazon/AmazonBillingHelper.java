/*
 * Adapts Amazon's in-app purchasing SDK to the BillingHelper contract, turning its asynchronous
 * observer callbacks into PaymentListener events. Setup is a chain driven by the SDK: the
 * constructor registers the observer, onSdkAvailable asks for the user id, success there requests
 * item data for every configured SKU, and a usable item-data response fills paymentsInfo, starts a
 * restore and reports init finished. Purchases go out through makePayment, which remembers request
 * id to SKU so failure responses, which have no receipt, can still be mapped to a product.
 * ownedProducts is rebuilt by each restore and appended by successful purchases, and
 * internalDestroy nulls the shared maps so late callbacks become no-ops.
 */
package com.welberex.biglib.payments.amazon;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.welberex.biglib.payments.BillingConfig;
import com.welberex.biglib.payments.BillingHelper;
import com.welberex.biglib.payments.PaymentInfo;
import com.welberex.biglib.payments.PaymentListener;
import com.welberex.biglib.payments.ProductInfo;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.GetUserIdResponse.GetUserIdRequestStatus;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.Item.ItemType;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.ItemDataResponse.ItemDataRequestStatus;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.PurchasingObserver;
import com.amazon.inapp.purchasing.Receipt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AmazonBillingHelper extends BillingHelper
{
	private static final String TAG = "AmazonBillingHelper";

	private static final String			CURRENCY_CODE_USD			= "USD";

	/**
	 * Request id returned by initiatePurchaseRequest mapped to the SKU asked for; read only when a
	 * purchase response is not SUCCESSFUL.
	 */
	private Map<String, String>			requestedPurchases;

	private boolean						inited						= false;

	private boolean						debugLoggingEnabled			= false;
	private boolean						isSandboxModeEnabled;

	/**
	 * Keyed by product name, not SKU; filled only by onItemDataResponse.
	 */
	private Map<String, PaymentInfo>	paymentsInfo;
	/**
	 * Accumulates across paged purchase-update responses and is passed as is to onRestored and on
	 * each purchase.
	 */
	private ArrayList<PaymentInfo> ownedProducts;

	private String						userId						= "";

	public AmazonBillingHelper(Activity activity, PaymentListener listener, BillingConfig config)
	{
		// Collections are created before the observer is registered because every observer
		// callback reads them.
		requestedPurchases = new HashMap<String, String>();
		paymentsInfo = new HashMap<String, PaymentInfo>();
		ownedProducts = new ArrayList<PaymentInfo>();

		setActivity(activity);
		setProducts(config.getProducts());
		setListener(listener);

		PurchasingManager.registerObserver(new PurchasesObserver(activity));
	}

	@Override
	public void enableDebugLogging()
	{
	}

	@Override
	public void disableDebugLogging()
	{
	}

	@Override
	protected PaymentInfo getPaymentInfo(ProductInfo prodInfo)
	{
		// Falls back to a fresh PaymentInfo with only name and SKU when item data has not arrived
		// or lacked this product; that fallback is not cached, so two calls return different
		// instances.
		PaymentInfo bi = paymentsInfo.get(prodInfo.getName());
		if (bi == null)
		{
			bi = new PaymentInfo();
			bi.setProductName(prodInfo.getName());
			bi.setSku(prodInfo.getSku());
		}
		return bi;
	}

	@Override
	protected void makePayment(ProductInfo product)
	{
		// The SDK answers asynchronously through onPurchaseResponse, which carries this same
		// request id.
		final String requestId = PurchasingManager.initiatePurchaseRequest(product.getSku());
		requestedPurchases.put(requestId, product.getSku());
	}

	@Override
	protected void restorePurchases()
	{
		// Clearing first and reading from Offset.BEGINNING rebuilds ownership from the full
		// history instead of adding to the previous restore.
		ownedProducts.clear();
		PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
	}

	private void requestProductsInfo()
	{
		// A set so a SKU shared by several configured products is requested once.
		Set<String> products = new HashSet<String>();
		for (ProductInfo info : getProducts())
		{
			products.add(info.getSku());
		}
		PurchasingManager.initiateItemDataRequest(products);
	}
	
	@Override
	protected void consumePurchase(ProductInfo prodInfo)
	{
		Log.i(TAG, "Amazon billing doesn't support consuming, nothing to do");
	}
	
	private class PurchasesObserver extends PurchasingObserver
	{
		/**
		 * Shadows the outer TAG so log lines from callbacks name the observer.
		 */
		private final String TAG = AmazonBillingHelper.class.getSimpleName() + "." + PurchasesObserver.class.getSimpleName();

		public PurchasesObserver(Context context)
		{
			super(context);
		}

		@Override
		public void onSdkAvailable(boolean isSandboxMode)
		{
			// Stored but not read elsewhere in this class; the user id request is what advances
			// setup.
			isSandboxModeEnabled = isSandboxMode;
			PurchasingManager.initiateGetUserIdRequest();
		}

		@Override
		public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse)
		{
			if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdRequestStatus.SUCCESSFUL)
			{
				userId = getUserIdResponse.getUserId();

				requestProductsInfo();
			}
			else
			{
				// Setup stops here; no item data is requested without a user id.
				getListener().onPaymentFacadeInitFailed(3);
			}
		}

		@Override
		public void onItemDataResponse(final ItemDataResponse itemDataResponse)
		{
			// Null only after internalDestroy; same guard in the other response callbacks.
			if (paymentsInfo == null)
				return;
			final ItemDataRequestStatus requestStatus = itemDataResponse.getItemDataRequestStatus();
			
			// A FAILED status and an empty item map are both treated as init failure.
			if (requestStatus != ItemDataRequestStatus.FAILED && !itemDataResponse.getItemData().isEmpty())
			{
				for (final String sku : itemDataResponse.getItemData().keySet())
				{
					final Item item = itemDataResponse.getItemData().get(sku);

					// The configured product's name becomes the map key, matching the lookup in
					// getPaymentInfo.
					final String productName = getProductBySku(sku).getName();

					PaymentInfo bi = new PaymentInfo();
					bi.setBilling("billingAmazon");
					bi.setProductName(productName);
					bi.setSku(sku);
					bi.setType(item.getItemType().toString());
					bi.setPrice(item.getPrice());

					paymentsInfo.put(productName, bi);
				}

				if (requestStatus == ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS)
				{
					for (final String sku : itemDataResponse.getUnavailableSkus())
					{
						Log.w(TAG, "Unavailable SKU: " + sku);
					}
				}
				
				// The restore is only started here; onRestored arrives later, after
				// onPaymentFacadeInitFinished has already been delivered.
				restorePurchases();
				getListener().onPaymentFacadeInitFinished();
			}
			else
			{
				getListener().onPaymentFacadeInitFailed(4);
			}
		}

		@Override
		public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse)
		{
			if (paymentsInfo == null)
				return;
			if (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus() == PurchaseUpdatesRequestStatus.SUCCESSFUL)
			{
				// Revoked SKUs are dropped from the owned list and reported as refunds before this
				// page's receipts are applied.
				for (final String sku : purchaseUpdatesResponse.getRevokedSkus())
				{
					PaymentInfo pi = getPaymentInfo(getProductBySku(sku));
					ownedProducts.remove(pi);
					getListener().onRefunded(pi);
				}

				for (final Receipt receipt : purchaseUpdatesResponse.getReceipts())
				{
					PaymentInfo pi = getPaymentInfo(getProductBySku(receipt.getSku()));

					// Consumable and entitled receipts count as owned unconditionally.
					if (receipt.getItemType() == ItemType.CONSUMABLE || receipt.getItemType() == ItemType.ENTITLED)
						ownedProducts.add(pi);

					// Only subscriptions without an end date are still active
					if (receipt.getItemType() == ItemType.SUBSCRIPTION)
					{
						if (receipt.getSubscriptionPeriod().getEndDate() == null)
							ownedProducts.add(pi);
                    }
				}

				// When isMore is true the next page is requested from the returned offset and
				// onRestored is deferred, so it fires once with every page's items.
				if (purchaseUpdatesResponse.isMore())
				{
					PurchasingManager.initiatePurchaseUpdatesRequest(purchaseUpdatesResponse.getOffset());
				}
				else
				{
					getListener().onRestored(ownedProducts);
				}
			}
			else
			{
				// On a failed page the listener still gets whatever earlier pages collected,
				// possibly an empty list.
				getListener().onRestored(ownedProducts);
			}
		}

		@Override
		public void onPurchaseResponse(final PurchaseResponse purchaseResponse)
		{
			if (paymentsInfo == null)
				return;
			final PurchaseRequestStatus purchaseRequestStatus = purchaseResponse.getPurchaseRequestStatus();

			if (purchaseRequestStatus == PurchaseRequestStatus.SUCCESSFUL)
			{
				final Receipt receipt = purchaseResponse.getReceipt();

				ProductInfo product = getProductBySku(receipt.getSku());
				if (receipt.getItemType() == ItemType.SUBSCRIPTION)
				{
					// A subscription receipt with an end date is logged and produces no callback
					// at all.
					if (receipt.getSubscriptionPeriod().getEndDate() == null)
					{
						ownedProducts.add(getPaymentInfo(product));
						getListener().onPurchased(getPaymentInfo(product));
					}
					else
					{
						Log.i(TAG, "Expired subscription received in purchase response");
					}
				}
				else 
				{
					ownedProducts.add(getPaymentInfo(product));
					getListener().onPurchased(getPaymentInfo(product));
				}
			}
			else
			{
				// Failure responses have no receipt, so the SKU comes from the id recorded in
				// makePayment.
				final String sku = requestedPurchases.get(purchaseResponse.getRequestId());
				PaymentInfo pi = getPaymentInfo(getProductBySku(sku));

				// Each status maps to its own cancel code (6, 4, 7); any other non-successful
				// status produces no callback.
				if (purchaseRequestStatus == PurchaseRequestStatus.FAILED)
				{
					getListener().onCanceled(pi, 6);
				}
				if (purchaseRequestStatus == PurchaseRequestStatus.INVALID_SKU)
				{
					getListener().onCanceled(pi, 4);
				}
				if (purchaseRequestStatus == PurchaseRequestStatus.ALREADY_ENTITLED)
				{
					getListener().onCanceled(pi, 7);
				}
			}
		}
	}

	@Override
	protected void internalDestroy(Activity activity)
	{
		// The SDK offers no way to unregister the observer: its response callbacks return once these
		// are null.
		paymentsInfo = null;
		ownedProducts = null;
		requestedPurchases = null;
	}

}
