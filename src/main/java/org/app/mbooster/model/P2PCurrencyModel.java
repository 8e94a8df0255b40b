package org.app.mbooster.model;

/**
 * One supported currency, filled by Gson. No field of it is read.
 */
public class P2PCurrencyModel {
}
