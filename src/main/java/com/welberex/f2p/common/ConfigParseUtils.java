/*
 * Reads values from the raw XML resource f2p_config with a pull parser. Each call opens the
 * resource again and scans it from the start. getAppId returns the text after the first app_id
 * start tag. getServiceUrl returns the text after a service tag whose name attribute equals the
 * requested service. Both pass that text through EncodeUtils.decodeBase64 and throw
 * RuntimeException if the document ends without a match. The SERVICE_ constants hold the name
 * values a caller can pass to getServiceUrl.
 */
package com.welberex.f2p.common;

import android.content.Context;

import com.welberex.biglib.R;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConfigParseUtils
{
    public static final String SERVICE_BALANCE = "balance";
    public static final String SERVICE_SAVE = "save";
    public static final String SERVICE_PUSH = "push";

    private static final String TAG_APP_ID = "app_id";
    private static final String TAG_SERVICE = "service";
    private static final String ATT_NAME = "name";

    public static String getAppId(Context aContext) throws XmlPullParserException, IOException
    {
        XmlPullParserFactory aPXmlPullParserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser aXmlPullParser = aPXmlPullParserFactory.newPullParser();
        aPXmlPullParserFactory.setNamespaceAware(true);
        // The stream is closed in the finally below, whether a value is found or not.
        InputStream aInputStream = aContext.getResources().openRawResource(R.raw.f2p_config);
        try
        {
            aXmlPullParser.setInput(aInputStream, "UTF-8");

            int eventType = aXmlPullParser.getEventType();
            boolean tagFound = false;

            // tagFound stays true once set, so the first TEXT event after the app_id start tag is
            // returned, whichever element that text sits in.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && aXmlPullParser.getName().equals(TAG_APP_ID))
                {
                    tagFound = true;
                }

                if (eventType == XmlPullParser.TEXT && tagFound)
                {
                    return EncodeUtils.decodeBase64(aXmlPullParser.getText());
                }

                // next() moves to the following event; re-reading getEventType keeps the loop
                // condition and both checks on the new event.
                aXmlPullParser.next();
                eventType = aXmlPullParser.getEventType();
            }

            // Reached only when no app_id tag is followed by a TEXT event before the document
            // ends.
            throw new RuntimeException("config.xml: app_ip not declare.");
        }
        finally
        {
            aInputStream.close();
        }
    }

    public static String getServiceUrl(Context aContext, String aService) throws XmlPullParserException, IOException
    {
        XmlPullParserFactory aPXmlPullParserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser aXmlPullParser = aPXmlPullParserFactory.newPullParser();
        aPXmlPullParserFactory.setNamespaceAware(true);
        // The stream is closed in the finally below, whether a value is found or not.
        InputStream aInputStream = aContext.getResources().openRawResource(R.raw.f2p_config);
        try
        {
            aXmlPullParser.setInput(aInputStream, "UTF-8");

            int eventType = aXmlPullParser.getEventType();
            boolean tagFound = false;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && aXmlPullParser.getName().equals(TAG_SERVICE))
                {
                    // Attributes are compared with equals, so matching is case-sensitive, and a
                    // null aService never matches and ends in the RuntimeException below.
                    for (int i = 0; i < aXmlPullParser.getAttributeCount(); i++)
                    {
                        if (aXmlPullParser.getAttributeName(i).equals(ATT_NAME) && aXmlPullParser.getAttributeValue(i).equals(aService))
                        {
                            tagFound = true;
                        }
                    }
                }

                // As in getAppId, the first TEXT event after the matching service tag is returned
                // and decoded.
                if (eventType == XmlPullParser.TEXT && tagFound)
                {
                    return EncodeUtils.decodeBase64(aXmlPullParser.getText());
                }

                aXmlPullParser.next();
                eventType = aXmlPullParser.getEventType();
            }

            throw new RuntimeException(String.format("config.xml: service %s not declare",aService));
        }
        finally
        {
            aInputStream.close();
        }
    }
}
