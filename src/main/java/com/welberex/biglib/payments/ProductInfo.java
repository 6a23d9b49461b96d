/*
 * A mutable description of one product the app can sell, as supplied through the billing
 * configuration. Billing helpers look products up by SKU and use the name as the key for price and
 * payment data, so name and SKU are expected to be set and distinct per product.
 */
package com.welberex.biglib.payments;

public class ProductInfo
{
	private String	mName;
	private String	mSku;
	private String	mDisplayName;
	/**
	 * Starts as an empty string rather than null, so getPayloads returns "" until setPayloads is
	 * called; the other reference fields start null.
	 */
	private String	mPayloads	= "";
	private double	mCreditMultiplier;
	private int		mIcon;
	/**
	 * Only a flag; consumePurchase in the Amazon helper logs and does nothing whatever this says.
	 */
	private boolean mConsumable;
	private boolean	mIsPaid;

	public ProductInfo()
	{
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String name)
	{
		this.mName = name;
	}

	public double getCreditMultiplier()
	{
		return mCreditMultiplier;
	}

	public void setCreditMultiplier(double creditMultiplier)
	{
		this.mCreditMultiplier = creditMultiplier;
	}

	public int getIcon()
	{
		return mIcon;
	}

	public void setIcon(int icon)
	{
		this.mIcon = icon;
	}

	public boolean isConsumable()
	{
		return mConsumable;
	}

	public void setConsumable(boolean consumable)
	{
		this.mConsumable = consumable;
	}

	public boolean isPaid()
	{
		return mIsPaid;
	}

	public void setIsPaid(boolean isPaid)
	{
		this.mIsPaid = isPaid;
	}

	public String getSku()
	{
		return mSku;
	}

	public void setSku(String sku)
	{
		this.mSku = sku;
	}

	public String getDisplayName()
	{
		return mDisplayName;
	}

	public void setDisplayName(String displayName)
	{
		this.mDisplayName = displayName;
	}

	public String getPayloads()
	{
		return mPayloads;
	}

	public void setPayloads(String payloads)
	{
		this.mPayloads = payloads;
	}
}
