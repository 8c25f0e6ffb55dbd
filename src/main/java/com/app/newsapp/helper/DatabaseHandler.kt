/*
 * Stores saved news items and a list of categories in a local SQLite database through Android's
 * SQLiteOpenHelper. onCreate builds the NEWSTable and CATEGORY tables on first open, and onUpgrade
 * adds what older schema versions lack. The write methods open the writable database and close it
 * when done. The read methods run a raw SELECT and map each cursor row back into a CategoryModel
 * or NewsModel. News columns come from the companion constants, while most CATEGORY column names
 * are written out as literal strings.
 */
package com.app.newsapp.helper

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper

import com.app.newsapp.Models.CategoryModel
import com.app.newsapp.Models.NewsModel

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

/**
 * DATABASE_VERSION is passed to the helper, so the framework calls onCreate for a fresh install
 * and onUpgrade when a device holds a lower version.
 */
class DatabaseHandler(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    //creating the database
    override fun onCreate(db: SQLiteDatabase?) {
        // Id is AUTOINCREMENT, so SQLite assigns it and addNews never supplies it. Created matches
        // the column onUpgrade adds to version 1 databases, so fresh and upgraded installs end
        // with the same set of columns.
        val CREATE_NEWS_TABLE = (("CREATE TABLE " + TABLE_NEWS + "( " + KEY_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_TITLE
                + " TEXT," + KEY_IMAGE + " TEXT,"
                + KEY_SHORTDES + " TEXT," + KEY_DATE
                + " TEXT," + KEY_SOURCE + " TEXT,"
                + KEY_LINK + " TEXT,"
                + KEY_IS_VIDEO + " BOOLEAN," + KEY_IS_ALBUM
                + " BOOLEAN," + KEY_HTML + " TEXT,"
                + KEY_LINKSOURCE + " TEXT," + KEY_SUBCAT + " TEXT,"
                + KEY_SHOWMOREINFO + " BOOLEAN," + KEY_SOURCEIMAGE + " TEXT,"
                + KEY_CREATEDATE + " DATETIME"
                ) + ")")
        db!!.execSQL(CREATE_NEWS_TABLE)
        // creating the category table
        val CREATE_TABLE_CATEGEORIE = "CREATE TABLE CATEGORY(ID INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT, IS_SHOW BOOLEAN)"
        db.execSQL(CREATE_TABLE_CATEGEORIE)
    }

    // adding the categories to the table
    fun addCat(model: ArrayList<CategoryModel>) {
        val db = this.writableDatabase
        try {
            // Rows are inserted one by one with no transaction around the loop, so rows already
            // inserted stay if a later step fails. The table has no unique constraint, so calling
            // this twice with the same names adds duplicate rows.
            for (m in model) {
                val contentValues = ContentValues()
                contentValues.put("NAME", m.name) // category name
                contentValues.put("IS_SHOW", true) // category visibility
                // Inserting Row
                db.insert("CATEGORY", null, contentValues)
                println("OKE" + " " + m.name)
            }
        } catch (e: Exception) {

            println(e.message)
        } finally {
            db.close()
        }
    }

    // updating a category
    fun updateCat(model: CategoryModel) {
        val db = this.writableDatabase
        try {
            val contentValues = ContentValues()
            // The row is matched by ID in the where clause and the same ID is written back, so the
            // key never changes. If no row has this ID, update changes nothing and raises no
            // error.
            contentValues.put("ID", model.id) // category id
            contentValues.put("NAME", model.name) // category name
            contentValues.put("IS_SHOW", model.is_Show) // category visibility

            // updating row
            db.update("CATEGORY", contentValues, "ID = ?", arrayOf(model.id.toString()))
        } catch (e: Exception) {

            println(e.message)
        } finally {
            db.close()
        }
    }

    /**
     * With hide_Shown set to true, only categories whose IS_SHOW is 0, the hidden ones, are
     * returned. The default returns all categories, and either way they are sorted by NAME.
     */
    fun viewCat(hide_Shown: Boolean = false): ArrayList<CategoryModel> {
        val categoryList = ArrayList<CategoryModel>()
        // Select All Query
        var selectQuery = "SELECT  * FROM $TABLE_CATE "

        if (hide_Shown)
            selectQuery += "WHERE IS_SHOW = 0 "

        selectQuery += "ORDER BY $KEY_NAME"

        val db = this.readableDatabase

        val cursor: Cursor

        try {
            // A failing query, such as one against a missing CATEGORY table, yields an empty list
            // instead of an exception. An empty table also returns early with a new empty list.
            cursor = db.rawQuery(selectQuery, null)

            if (cursor.count == 0) {
                cursor.close()
                return ArrayList()
            }

        } catch (e: SQLiteException) {
            return ArrayList()
        }

        // Moving Cursor to First Position
        if (cursor.moveToFirst()) {

            // Returning early here avoids reading columns at index -1 when the result has no ID
            // column.
            if (cursor.getColumnIndex("ID") == -1) {
                cursor.close()
                return ArrayList()
            }

            do {
                val pk = cursor.getInt(cursor.getColumnIndex("ID"))
                val name = cursor.getString(cursor.getColumnIndex("NAME"))
                // IS_SHOW was written from a Boolean, so it reads back as 1 or 0, and the > 0 test
                // turns that back into true or false.
                val is_Show = cursor.getInt(cursor.getColumnIndex("IS_SHOW")) > 0

                // The second constructor argument is always an empty string, since the table
                // stores nothing for it.
                categoryList.add(CategoryModel(
                        pk,
                        "",
                        name,
                        is_Show))

            } while (cursor.moveToNext())
        }
        cursor.close()

        return categoryList
    }

    /**
     * Function to insert a news item
     */
    fun addNews(news: NewsModel?): Long {
        val db = this.writableDatabase

        val contentValues = ContentValues()
        // The !! throws NullPointerException for a null news before any value is put.
        contentValues.put(KEY_TITLE, news!!.title) // TITLE
        contentValues.put(KEY_IMAGE, news.image) // IMAGE
        contentValues.put(KEY_SHORTDES, news.shortDes) // SHORTDES
        contentValues.put(KEY_DATE, news.date) // DATE
        contentValues.put(KEY_SOURCE, news.source) // SOURCE
        contentValues.put(KEY_LINK, news.link) // LINK
        contentValues.put(KEY_IS_VIDEO, news.is_video) // IS_VIDEO
        contentValues.put(KEY_IS_ALBUM, news.is_Album) // IS_ALBUM
        contentValues.put(KEY_HTML, news.html) // HTML
        contentValues.put(KEY_LINKSOURCE, news.linkSource) // LINKSOURCE
        contentValues.put(KEY_SUBCAT, news.subCat) // SUBCAT
        contentValues.put(KEY_SHOWMOREINFO, news.showMoreInfo) // SHOWMOREINFO
        contentValues.put(KEY_SOURCEIMAGE, news.sourceImage) // SOURCEIMAGE
        // Created is not taken from the model but set to the current time, and it is the column
        // viewSavedNews orders by.
        contentValues.put(KEY_CREATEDATE, getDateTime())

        // Inserting Row
        val success = db.insert(TABLE_NEWS, null, contentValues)
        //2nd argument is String containing nullColumnHack
        db.close() // Closing database connection
        // The result is the new row's Id, or -1 when SQLite rejects the row, because insert
        // reports failure that way instead of throwing.
        return success
    }

    /**
     * for creating the date time
     */
    private fun getDateTime(): String {
        // The zero-padded "yyyy-MM-dd HH:mm:ss" pattern, in ASCII digits whatever the device's
        // locale, makes text order match time order, which is what lets viewSavedNews sort on the
        // Created column as a string.
        val dateFormat = SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.US)
        val date = Date()
        return dateFormat.format(date)
    }

    /**
     * function to view the saved news, newest first
     */
    fun viewSavedNews(): ArrayList<NewsModel?> {
        val newsList = ArrayList<NewsModel?>()
        // Rows come back newest saved first. Rows carried over from a version 1 database have a
        // NULL Created, and SQLite orders NULL below every value, so with DESC they come last.
        val selectQuery = "SELECT  * FROM " +
                TABLE_NEWS + " ORDER BY " + KEY_CREATEDATE + " DESC"
        val db = this.readableDatabase

        val cursor: Cursor
        try {
            cursor = db.rawQuery(selectQuery, null)
        } catch (e: SQLiteException) {
            return ArrayList()
        }

        // Id and Created are not read back, so the returned models carry no row key. An empty
        // table gives an empty list.
        if (cursor.moveToFirst()) {
            do {
                val title = cursor.getString(cursor.getColumnIndex(KEY_TITLE))
                val image = cursor.getString(cursor.getColumnIndex(KEY_IMAGE))
                val short_des = cursor.getString(cursor.getColumnIndex(KEY_SHORTDES))
                val date = cursor.getString(cursor.getColumnIndex(KEY_DATE))
                val source = cursor.getString(cursor.getColumnIndex(KEY_SOURCE))
                val link = cursor.getString(cursor.getColumnIndex(KEY_LINK))
                val is_video = cursor.getInt(cursor.getColumnIndex(KEY_IS_VIDEO)) > 0
                val is_Album = cursor.getInt(cursor.getColumnIndex(KEY_IS_ALBUM)) > 0
                val html = cursor.getString(cursor.getColumnIndex(KEY_HTML))
                val linkSource = cursor.getString(cursor.getColumnIndex(KEY_LINKSOURCE))
                val subCat = cursor.getString(cursor.getColumnIndex(KEY_SUBCAT))
                val showMoreInfo = cursor.getInt(cursor.getColumnIndex(KEY_SHOWMOREINFO)) > 0
                val sourceImage = cursor.getString(cursor.getColumnIndex(KEY_SOURCEIMAGE))

                newsList.add(NewsModel(
                        title = title,
                        image = image,
                        shortDes = short_des,
                        date = date,
                        source = source,
                        link = link,
                        is_video = is_video,
                        is_Album = is_Album,
                        html = html,
                        linkSource = linkSource,
                        subCat = subCat,
                        showMoreInfo = showMoreInfo,
                        sourceImage = sourceImage
                ))
            } while (cursor.moveToNext())
        }
        cursor.close()
        return newsList
    }

    // altering the tables
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // An upgrade from version 1 adds the Created column first and then creates CATEGORY. An
        // upgrade from any other lower version only creates the CATEGORY table.
        if (newVersion > oldVersion) {
            if (oldVersion == 1) {
                db!!.execSQL("ALTER TABLE $TABLE_NEWS ADD COLUMN $KEY_CREATEDATE DATETIME")
            }

            val CREATE_TABLE_CATEGEORIE = "CREATE TABLE CATEGORY(ID INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT, IS_SHOW BOOLEAN)"
            db!!.execSQL(CREATE_TABLE_CATEGEORIE)
        }
    }

    companion object {

        /**
         * Raising this number makes the framework run onUpgrade on existing databases, so any
         * matching schema change must be handled there.
         */
        private val DATABASE_VERSION = 3
        private val DATABASE_NAME = "NEWSDatabase"

        //news table
        private val TABLE_NEWS = "NEWSTable"


        private val KEY_ID = "Id"
        private val KEY_TITLE = "Title"
        private val KEY_IMAGE = "Image"
        private val KEY_SHORTDES = "ShortDes"
        private val KEY_DATE = "Date"
        private val KEY_SOURCE = "Source"
        private val KEY_LINK = "Link"
        private val KEY_IS_VIDEO = "Is_video"
        private val KEY_IS_ALBUM = "Is_Album"
        private val KEY_HTML = "Html"
        private val KEY_LINKSOURCE = "LinkSource"
        private val KEY_SUBCAT = "SubCat"
        private val KEY_SHOWMOREINFO = "ShowMoreInfo"
        private val KEY_SOURCEIMAGE = "SourceImage"
        private val KEY_CREATEDATE = "Created"

        //category
        private val TABLE_CATE = "CATEGORY"
        /**
         * KEY_NAME is used only in viewCat's ORDER BY. The other CATEGORY column names are string
         * literals, so renaming a column means editing those strings as well.
         */
        private val KEY_NAME = "NAME"
    }


}
