/*
 * Keeps saved cards (CDCards) in a local SQLite database with one table, and exposes add, list and
 * delete. Each public method opens the database through SQLiteOpenHelper, runs one SQL statement
 * with bound arguments, and closes the handle before returning. Cards are written without an id
 * and get one from the table's AUTOINCREMENT key. getAllCards reads those ids back, and deleteCard
 * matches on them.
 */
package org.app.mbooster.util.dbase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved cards (CDCards) in a local SQLite database.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which drops every
     * saved card.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "cardsManager";
    private static final String TABLE_CARDS = "cards";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here is what getAllCards' SELECT and its index reads rely on.
        db.execSQL("CREATE TABLE " + TABLE_CARDS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, card_no TEXT, cvv TEXT, "
                + "exp_date TEXT, country TEXT, type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade keeps no rows: the table is dropped and rebuilt empty by onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CARDS);
        onCreate(db);
    }

    public void addCard(CDCards card) {
        SQLiteDatabase db = getWritableDatabase();
        // Values go in as bind arguments, so card fields are never spliced into the SQL text; the
        // id column is left out so SQLite assigns it.
        db.execSQL("INSERT INTO " + TABLE_CARDS + " (card_no, cvv, exp_date, country, type) VALUES (?, ?, ?, ?, ?)",
                new Object[]{card.KEY_CARDNO, card.KEY_CVV, card.KEY_EXP_DATE, card.KEY_COUNTRY, card.KEY_TYPE});
        db.close();
    }

    public List<CDCards> getAllCards() {
        List<CDCards> cards = new ArrayList<CDCards>();
        SQLiteDatabase db = getReadableDatabase();
        // AUTOINCREMENT ids only grow, so ordering by id returns cards in the order they were
        // added; an empty table gives an empty list.
        Cursor cursor = db.rawQuery("SELECT id, card_no, cvv, exp_date, country, type FROM " + TABLE_CARDS + " ORDER BY id", null);
        while (cursor.moveToNext()) {
            CDCards card = new CDCards();
            // Indexes 0 to 5 follow the SELECT's column list, not the table's declaration order.
            card.id = cursor.getInt(0);
            card.KEY_CARDNO = cursor.getString(1);
            card.KEY_CVV = cursor.getString(2);
            card.KEY_EXP_DATE = cursor.getString(3);
            card.KEY_COUNTRY = cursor.getString(4);
            card.KEY_TYPE = cursor.getString(5);
            cards.add(card);
        }
        cursor.close();
        db.close();
        return cards;
    }

    public void deleteCard(CDCards card) {
        SQLiteDatabase db = getWritableDatabase();
        // Only card.id is used; a card built in code and never read back has id 0, which matches
        // no row because AUTOINCREMENT ids start at 1.
        db.execSQL("DELETE FROM " + TABLE_CARDS + " WHERE id = ?", new Object[]{card.id});
        db.close();
    }
}
