/*
 * Callback contract for the scan of a newly saved media file.
 */
package lansavan.cd.sdk.storage.dao;

/**
 * Called once the media scanner has taken in a saved file.
 */
public interface OnScannerListener {
    void onScanResult(int result);
}
