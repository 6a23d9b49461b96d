/*
 * A serializable record describing one purchasable or purchased item: its product name, SKU,
 * store-reported price, billing source, type, date, order id and the raw purchase data with its
 * signature. Instances carry no behaviour beyond mutable getters and setters; a billing helper
 * fills them and hands them to listeners, and toString renders every field for logging.
 */
package com.welberex.biglib.payments;

import java.io.Serializable;

public class PaymentInfo implements Serializable
{
	/**
	 * Fixed so that serialized instances stay readable after compatible changes to the class;
	 * changing it makes previously serialized objects fail to deserialize.
	 */
	private static final long serialVersionUID = -4380706002627586254L;

	private String	mProductName;
	private String	mSku;
	private String	mBilling;
	private String	mType;
	/**
	 * Plain long with no unit enforced here; defaults to 0 until setDate is called.
	 */
	private long	mDate;
	/**
	 * Price kept as the store's display string, e.g. what Amazon's item data returns, independent
	 * of the numeric priceAmount and priceCurrencyCode pair below.
	 */
	private String	mPrice;

	/**
	 * Numeric price split into currency code and amount; nothing ties these to mPrice, so they can
	 * be unset (null and 0.0) while mPrice holds a value.
	 */
	private String	priceCurrencyCode;
	private float	priceAmount;

	private String	orderId;

	private String	gPlayIAPPurchaseData;
	private String	gPlayIAPPurchaseDataSignature;

	public String getProductName()
	{
		return mProductName;
	}

	public void setProductName(String productName)
	{
		mProductName = productName;
	}

	public String getSku()
	{
		return mSku;
	}

	public void setSku(String sku)
	{
		mSku = sku;
	}

	public String getBilling()
	{
		return mBilling;
	}

	public void setBilling(String billing)
	{
		mBilling = billing;
	}

	public long getDate()
	{
		return mDate;
	}

	public void setDate(long date)
	{
		mDate = date;
	}

	public String getType()
	{
		return mType;
	}

	public void setType(String type)
	{
		mType = type;
	}

	public String getPrice()
	{
		return mPrice;
	}

	public void setPrice(String price)
	{
		mPrice = price;
	}

	public String getPriceCurrencyCode()
	{
		return priceCurrencyCode;
	}

	public void setPriceCurrencyCode(String priceCurrencyCode)
	{
		this.priceCurrencyCode = priceCurrencyCode;
	}

	public float getPriceAmount()
	{
		return priceAmount;
	}

	public void setPriceAmount(float priceAmount)
	{
		this.priceAmount = priceAmount;
	}

	/**
	 * A unique order identifier for the transaction.
	 */
	public String getOrderId()
	{
		return orderId;
	}

	public void setOrderId(String orderId)
	{
		this.orderId = orderId;
	}

	@Override
	public String toString()
	{
		// Concatenates every field, so unset strings print as "null"; the SKU is printed under the
		// label "productId", and the purchase data and signature are included verbatim.
		return "{" + "ProductName: " + mProductName + ", " + "billing: " + mBilling + ", " + "type: " + mType + ", "
				+ "productId: " + mSku + ", " + "price: " + mPrice + ", " + "priceAmount: " + this.priceAmount + ", "
				+ "priceCurrencyCode: " + this.priceCurrencyCode + ", " + "orderId: " + this.orderId + ", " + "date: "
				+ mDate + ", " + "gPlayPurchaseData: " + this.gPlayIAPPurchaseData + ", " + "gPlaySignature: "
				+ this.gPlayIAPPurchaseDataSignature + "}";
	}

	public String getgPlayIAPPurchaseData()
	{
		return gPlayIAPPurchaseData;
	}

	public void setgPlayIAPPurchaseData(String gPlayIAPPurchaseData)
	{
		this.gPlayIAPPurchaseData = gPlayIAPPurchaseData;
	}

	public String getgPlayIAPPurchaseDataSignature()
	{
		return gPlayIAPPurchaseDataSignature;
	}

	public void setgPlayIAPPurchaseDataSignature(String gPlayIAPPurchaseDataSignature)
	{
		this.gPlayIAPPurchaseDataSignature = gPlayIAPPurchaseDataSignature;
	}
}
