/*
 * Callback contract that splits attribution results into install conversion data and app-open
 * attribution, each with its own failure case.
 */
package unnamed;

import java.util.Map;

/**
 * Receives AppsFlyer's attribution results, as AttributionForwarder hands them on.
 */
public interface AttributionSink {
    /**
     * The install's conversion data, with the campaign id and name already read out of it.
     */
    void onConversionData(String campaignId, String campaignName, Map<String, Object> conversionData);

    /**
     * Carries the error text of a failed conversion-data request.
     */
    void onConversionDataFail(String error);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String error);
}
