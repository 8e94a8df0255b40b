package org.app.mbooster.merchants.utils;

/**
 * The same listener as org.app.mbooster.util.OnLoadMoreListener, under the name the merchant
 * screens import.
 */
public interface OnLoadMoreListener extends org.app.mbooster.util.OnLoadMoreListener {
}
