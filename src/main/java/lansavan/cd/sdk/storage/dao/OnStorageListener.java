/*
 * Single-method callback that carries an integer result code.
 */
package lansavan.cd.sdk.storage.dao;

/**
 * Result of a gallery save or a storage-permission request, as StorageCenter reports it.
 */
public interface OnStorageListener {
    void onStorageResult(int result);
}
