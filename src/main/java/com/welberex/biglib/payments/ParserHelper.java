/*
 * Reads res/raw/billing_conf with a pull parser into a BillingConfig. The parser walks start tags
 * in document order, and each tag's handler relies on state left by earlier ones. billing_conf
 * sets the active provider, and billing tags use that provider to pick which one to read. products
 * starts the list, product adds an entry, and product_conf fills the most recent product with
 * attributes only when its billing_name matches the provider. Tag order in the XML therefore
 * matters.
 */
package com.welberex.biglib.payments;

import android.content.Context;
import android.content.res.Resources;

import com.welberex.biglib.R;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class ParserHelper {
    private static final String TAG_BILLING_CONF = "billing_conf";
    private static final String TAG_BILLINGS = "billings";
    private static final String TAG_BILLING = "billing";
    private static final String TAG_PRODUCTS = "products";
    private static final String TAG_PRODUCT_CONF = "product_conf";
    private static final String TAG_PRODUCT = "product";

    /**
     * Attribute names are matched exactly and are case-sensitive; note the mixed styles such as
     * app-secret and serviceId.
     */
    private static final String ATTR_ACTIVE_BILLING = "active_billing";
    private static final String ATTR_BILLING_NAME = "billing_name";

    private static final String ATTR_SKU = "sku";
    private static final String ATTR_PUBLIC_KEY = "public_key";
    private static final String ATTR_CREDIT_MULTIPLIER = "credit_multiplier";
    private static final String ATTR_NAME = "name";
    private static final String ATTR_ICON = "icon";
    private static final String ATTR_CONSUMABLE = "consumable";
    private static final String ATTR_APP_SECRET = "app-secret";
    private static final String ATTR_DISPLAY_NAME = "display_name";
    private static final String ATTR_SERVICE_ID = "serviceId";

    private static final String ATTR_PAYLOADS = "payloads";

    /**
     * Every start tag is tested against all tag names independently, so a tag name that matches
     * none is simply skipped.
     */
    static BillingConfig parseConfig(Context context) {
        BillingConfig billingConf = new BillingConfig();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xrp = factory.newPullParser();
            factory.setNamespaceAware(true);
            xrp.setInput(context.getResources().openRawResource(R.raw.billing_conf), "UTF-8");

            int eventType = xrp.getEventType();
            ProductInfo currentInfo = null;
            ArrayList<ProductInfo> productConfigs = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String currentTag = xrp.getName();
                    //config
                    if (currentTag.equals(TAG_BILLING_CONF)) {
                        // Must come before any billing or product_conf tag, because both compare
                        // against this provider and would throw NullPointerException on a null
                        // one.
                        Billing.BillingProvider billingProvider = readBillingConf(xrp);
                        billingConf.setBillingProvider(billingProvider);
                    }

                    //billings
                    if (currentTag.equals(TAG_BILLINGS)) {
                    }

                    //billing config
                    if (currentTag.equals(TAG_BILLING)) {
                        readBilling(xrp, billingConf.getBilling());
                    }

                    //products list
                    if (currentTag.equals(TAG_PRODUCTS)) {
                        // A second products tag starts a new list and drops the entries read so
                        // far.
                        productConfigs = new ArrayList<ProductInfo>();
                    }

                    //product config
                    if (currentTag.equals(TAG_PRODUCT)) {
                        // A product before any products tag fails here, because productConfigs is
                        // still null.
                        currentInfo = readProduct(xrp);
                        productConfigs.add(currentInfo);
                    }

                    //product options
                    if (currentTag.equals(TAG_PRODUCT_CONF)) {
                        // currentInfo is the last product read, so a product_conf belongs to
                        // whichever product precedes it. Without one, a matching product_conf
                        // throws NullPointerException.
                        readProductInfo(xrp, currentInfo, billingConf.getBillingProvider());
                    }
                }
                // Advancing with next() and then re-reading the event type drives the loop until
                // END_DOCUMENT.
                xrp.next();
                eventType = xrp.getEventType();
            }
            // The products list is null when the XML has no products tag.
            billingConf.setProducts(productConfigs);
        } catch (XmlPullParserException e) {
            new RuntimeException("Parse error, check billing_conf.xml", e);
        } catch (IOException e) {
            new RuntimeException(e);
        } catch (Resources.NotFoundException e) {
            // A missing raw resource stops startup with a RuntimeException instead of returning a
            // config.
            throw new RuntimeException("/raw/billing.conf not found");
        }
        return billingConf;
    }


    /**
     * Takes the first active_billing attribute: for example active_billing="fortumo" gives
     * FORTUMO. A value that isn't a provider name throws from fromString.
     */
    private static Billing.BillingProvider readBillingConf(XmlPullParser xrp) {
        for (int i = 0; i < xrp.getAttributeCount(); i++) {
            if (xrp.getAttributeName(i).equals(ATTR_ACTIVE_BILLING)) {
                return Billing.BillingProvider.fromString(xrp.getAttributeValue(i));
            }
        }
        throw new RuntimeException("billing_conf.xml: Not define active_billing in billing_conf.");
    }


    /**
     * Only the billing tag whose name equals the provider's lowercase name is read; the others are
     * ignored. Fortumo takes app-secret and serviceId, Google Play takes public_key, and Amazon
     * takes nothing. A later matching tag or repeated attribute overwrites earlier values.
     */
    private static void readBilling(XmlPullParser xrp, Billing billing) {
        boolean isActiveBilling = false;
        for (int i = 0; i < xrp.getAttributeCount(); i++) {
            if (xrp.getAttributeName(i).equals(ATTR_NAME) && xrp.getAttributeValue(i).equals(billing.getBillingProvider().toString())) {
                isActiveBilling = true;
                break;
            }
        }
        if (isActiveBilling) {
            if (billing.getBillingProvider() == Billing.BillingProvider.FORTUMO) {
                for (int i = 0; i < xrp.getAttributeCount(); i++) {
                    String name = xrp.getAttributeName(i);
                    if (name.equals(ATTR_APP_SECRET)) {
                        billing.setAppSecret(xrp.getAttributeValue(i));
                    }

                    if (name.equals(ATTR_SERVICE_ID)) {
                        billing.setServiceId(xrp.getAttributeValue(i));
                    }
                }
            }

            if (billing.getBillingProvider() == Billing.BillingProvider.GOOGLE_PLAY) {
                for (int i = 0; i < xrp.getAttributeCount(); i++) {
                    if (xrp.getAttributeName(i).equals(ATTR_PUBLIC_KEY)) {
                        billing.setPublicKey(xrp.getAttributeValue(i));
                    }
                }
            }
        }
    }


    /**
     * Only the name attribute is read; a product without one keeps ProductInfo's default name.
     */
    private static ProductInfo readProduct(XmlPullParser xrp) {
        ProductInfo info = new ProductInfo();
        for (int i = 0; i < xrp.getAttributeCount(); i++) {
            if (xrp.getAttributeName(i).equals(ATTR_NAME)) {
                info.setName(xrp.getAttributeValue(i));
            }
        }
        return info;
    }


    /**
     * billing_name is required on every product_conf, even one for an inactive provider, and the
     * last such attribute wins. For a match, sku is read for any provider. Fortumo also reads
     * credit_multiplier as a double, icon as an int, consumable and display_name, while Google
     * Play reads payloads. For example, with provider fortumo, product_conf billing_name="fortumo"
     * sku="s1" credit_multiplier="1.5" gives the product SKU s1 and multiplier 1.5, while a
     * product_conf with billing_name="google_play" is ignored.
     */
    private static void readProductInfo(XmlPullParser xrp, ProductInfo info, Billing.BillingProvider billingProvider) {
        String billingName = null;
        for (int i = 0; i < xrp.getAttributeCount(); i++) {
            if (xrp.getAttributeName(i).equals(ATTR_BILLING_NAME)) {
                billingName = xrp.getAttributeValue(i);
            }
        }

        if (billingName == null) {
            throw new RuntimeException(String.format("billing.conf.xml: In product %s, product_conf - not define billing_name", info.getName()));
        }

        if (billingProvider.toString().equals(billingName)) {
            for (int i = 0; i < xrp.getAttributeCount(); i++) {
                if (xrp.getAttributeName(i).equals(ATTR_SKU)) {
                    info.setSku(xrp.getAttributeValue(i));
                }

                if (billingProvider == Billing.BillingProvider.FORTUMO) {

                    if (xrp.getAttributeName(i).equals(ATTR_CREDIT_MULTIPLIER)) {
                        try {
                            info.setCreditMultiplier(Double.parseDouble(xrp.getAttributeValue(i)));
                        } catch (NumberFormatException pE) {
                            new RuntimeException("billing_conf.xml: cannot parse credit_multiplier for product " + info.getName(), pE);
                        }
                    }

                    if (xrp.getAttributeName(i).equals(ATTR_ICON)) {
                        try {
                            info.setIcon(Integer.parseInt(xrp.getAttributeValue(i)));
                        } catch (NumberFormatException pE) {
                            new RuntimeException("billing_conf.xml: cannot parse icon for product " + info.getName(), pE);
                        }
                    }

                    if (xrp.getAttributeName(i).equals(ATTR_CONSUMABLE)) {
                        // Boolean.parseBoolean is true only for "true", ignoring case; any other
                        // text, including "yes" or "1", gives false.
                        info.setConsumable(Boolean.parseBoolean(xrp.getAttributeValue(i)));
                    }

                    if (xrp.getAttributeName(i).equals(ATTR_DISPLAY_NAME)) {
                        info.setDisplayName(xrp.getAttributeValue(i));
                    }

                }

                if (billingProvider == Billing.BillingProvider.GOOGLE_PLAY) {
                    if (xrp.getAttributeName(i).equals(ATTR_PAYLOADS)) {
                        info.setPayloads(xrp.getAttributeValue(i));
                    }
                }
            }
        }
    }
}
