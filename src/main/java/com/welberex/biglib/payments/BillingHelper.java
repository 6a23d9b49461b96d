/*
 * Base for the provider-specific billing helpers. It holds the product list, payment listener and
 * current activity that PaymentFacade hands it, and maps product names or SKUs to ProductInfo
 * entries. The name-based methods look the product up and pass the result, which may be null, to
 * the abstract ProductInfo overloads that subclasses implement. destroy clears the shared state
 * before calling the subclass hook.
 */
package com.welberex.biglib.payments;

import android.app.Activity;

import java.util.ArrayList;

public abstract class BillingHelper {
    private ArrayList<ProductInfo> mProducts;
    private PaymentListener        mListener;
    private Activity               mActivity;
    private String                 mPackage;

    protected abstract PaymentInfo getPaymentInfo(ProductInfo productInfo);

    /**
     * Returns whatever the subclass gives for a null ProductInfo when the name isn't in the list.
     */
    protected PaymentInfo getPaymentInfo(String productName) {
        return getPaymentInfo(getProductInfo(productName));
    }

    protected abstract void makePayment(ProductInfo productName);

    protected abstract void restorePurchases();

    protected void makePayment(String productName) {
        makePayment(getProductInfo(productName));
    }

    protected ArrayList<ProductInfo> getProducts() {
        return mProducts;
    }

    protected void setProducts(ArrayList<ProductInfo> products) {
        this.mProducts = products;
    }

    protected PaymentListener getListener() {
        return mListener;
    }

    protected void setListener(PaymentListener listener) {
        this.mListener = listener;
    }

    /**
     * Linear scan where the first entry with an equal name wins. It throws NullPointerException
     * when the list is null, for example after destroy, and also when an entry has a null name.
     */
    protected ProductInfo getProductInfo(String productName) {
        for (ProductInfo info : mProducts) {
            if (info.getName().equals(productName)) {
                return info;
            }
        }
        return null;
    }

    protected Activity getActivity() {
        return mActivity;
    }

    /**
     * The package name is taken from the activity. Clearing the activity resets it to the empty
     * string, so getPackage never returns null after this call.
     */
    protected void setActivity(Activity activity) {
        this.mActivity = activity;
        if (mActivity != null) {
            mPackage = mActivity.getPackageName();
        } else {
            mPackage = "";
        }
    }

    protected abstract void internalDestroy(Activity activity);

    /**
     * The shared fields are cleared first, so internalDestroy must use its parameter:
     * getActivity() already returns null by then.
     */
    protected void destroy(Activity activity) {
        setActivity(null);
        setListener(null);
        setProducts(null);
        internalDestroy(activity);
    }

    protected abstract void consumePurchase(ProductInfo product);

    public void consumePurchase(String productName) {
        consumePurchase(getProductInfo(productName));
    }

    public String getPackage() {
        return mPackage;
    }

    public void setPackage( String pPackage ) {
        this.mPackage = pPackage;
    }

    /**
     * Same scan as getProductInfo but compares SKUs. An entry with a null SKU or a null product
     * list throws NullPointerException.
     */
    public ProductInfo getProductBySku(String sku) {
        for (ProductInfo product : getProducts()) {
            if (product.getSku().equals(sku)) {
                return product;
            }
        }
        return null;
    }

    public abstract void enableDebugLogging();

    public abstract void disableDebugLogging();
}
