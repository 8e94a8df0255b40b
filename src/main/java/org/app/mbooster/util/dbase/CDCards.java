package org.app.mbooster.util.dbase;

/**
 * A saved card, one row of DatabaseHandler's cards table. id is the row id, set when read back.
 */
public class CDCards {
    public int id;
    public String KEY_CARDNO;
    public String KEY_CVV;
    public String KEY_EXP_DATE;
    public String KEY_COUNTRY;
    public String KEY_TYPE;
}
