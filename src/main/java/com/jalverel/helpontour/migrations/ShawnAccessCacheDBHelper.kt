/*
 * Gives read access to a legacy key-value database so the stored access token can be fetched from
 * it.
 */
package com.jalverel.helpontour.migrations

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

// Legacy database: access token stored under key X-Auth-Token
class ShawnAccessCacheDBHelper(context: Context, dbName: String) : SQLiteOpenHelper(context, dbName, null, 1) {

    /**
     * Version 1 and empty create and upgrade hooks mean the helper only reads an existing file and
     * defines no schema of its own.
     */
    override fun onCreate(db: SQLiteDatabase?) {

    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }

    /**
     * Returns the value of the first row that matches, or null when no row matches.
     */
    fun getAccessToken(): String? {

        val cursor = readableDatabase.rawQuery("select value from catalystLocalStorage WHERE key='X-Auth-Token'", null)

        var accessToken: String? = null

        if (cursor.moveToFirst()) {
            accessToken = cursor.getString(cursor.getColumnIndex("value"))
            // Quoted values are unwrapped; for example, a stored "abc" with its quotes becomes
            // abc, and trim removes every leading and trailing quote character.
            if (accessToken.startsWith("\"") && accessToken.endsWith("\"")) {
                accessToken = accessToken.trim('"')
            }
        }
        cursor.close()

        return accessToken

    }
}
