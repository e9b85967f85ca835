/*
 * Wraps one SQLite database behind a single shared instance; open() must run before any query,
 * because database stays null until then. The read methods either refill static lists held by
 * other classes (ActivityBookList, Gambegam, ActivityList) or return one value. A lookup that
 * finds no row returns "" or 0, and one that finds several keeps the last row read. The write
 * methods insert or edit chapter, practice, setting and type_practice rows. The edit methods take
 * 0, empty or "null" arguments to mean "keep the stored value".
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ir.evtenix.app.webarts.bazar.sheshom.Fragment.Gambegam;

import java.util.ArrayList;

public class DatabaseAccess {


    private SQLiteOpenHelper openHelper;
    private SQLiteDatabase database;
    private static DatabaseAccess instance;

    private DatabaseAccess(Context context) {
        this.openHelper = new DatabaseOpenHelper(context);
    }

    /**
     * Only the context from the first call builds the helper; contexts passed to later calls are
     * ignored.
     */
    public static DatabaseAccess getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseAccess(context);
        }
        return instance;
    }

    /**
     * Every query and write below uses this handle, so it must be called first; it can be called
     * again after close().
     */
    public void open() {
        this.database = openHelper.getWritableDatabase();
    }

    /**
     * The null check lets close() run before open() without error.
     */
    public void close() {
        if (database != null) {
            this.database.close();
        }
    }
    /**
     * Clears both static book lists, loads every book row into TEMPbooks with an empty URL, then
     * builds books by mixing in entries from G.ads.
     */
    public void getBook() {

        Log.i("TAG", "getBook: ");
        ActivityBookList.books.clear();
        ActivityBookList.TEMPbooks.clear();
        Cursor cursor = database.rawQuery("SELECT _id,name,image_url FROM book", null);

        // i indexes G.ads and advances only when an ad is actually inserted.
        int i = 0;
        while (cursor.moveToNext()) {
            ModelBooks _model = new ModelBooks(
                    cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("name")),
                    cursor.getString(cursor.getColumnIndex("image_url")),
                    ""
            );
            ActivityBookList.TEMPbooks.add(_model);
        }
        cursor.close();
        Log.i("TAG", "G.ads.size(): "+G.ads.size());
        Log.i("TAG", "TEMPbooks.size(): "+ActivityBookList.TEMPbooks.size());
        // f counts books already placed plus one. With four books and two or more ads, the order
        // is book0, ad0, book1, book2, ad1, book3. An ad is never added after the last book, so a
        // single book gets no ad.
        int f = 1;
        // Insert the next ad entry before every second book while ads remain
        for (int h = 0; h < ActivityBookList.TEMPbooks.size(); h++) {
            if ((f % 2) == 0){
                if (G.ads.size() > i) {
                    // Ads keep their URL, while the book copies below get "".
                    ModelBooks tempmodel = new ModelBooks(
                            G.ads.get(i).getBook_id(),
                            G.ads.get(i).getBook_name(),
                            G.ads.get(i).getBook_image(),
                            G.ads.get(i).getBook_Url()
                    );
                    ActivityBookList.books.add(tempmodel);
                    i++;
                }
            }

            ModelBooks _model = new ModelBooks(
                    ActivityBookList.TEMPbooks.get(h).getBook_id(),
                    ActivityBookList.TEMPbooks.get(h).getBook_name(),
                    ActivityBookList.TEMPbooks.get(h).getBook_image(),
                    ""
            );
            ActivityBookList.books.add(_model);
            f++;
        }


    }

    /**
     * Refills Gambegam.chapters with the chapters whose id_book equals G.book_id.
     */
    public void getChapter() {
        Gambegam.chapters.clear();
        Cursor cursor = database.rawQuery("SELECT _id,name,nicname FROM chapter WHERE id_book = '" + G.book_id + "'", null);

        while (cursor.moveToNext()) {
            ModelChapter chapter = new ModelChapter(
                    cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("name")),
                    cursor.getString(cursor.getColumnIndex("nicname"))
            );
            Gambegam.chapters.add(chapter);
        }
        cursor.close();
    }

    public void getPracticeList(int part_id) {
        ActivityList.lists.clear();
        // Rows come ordered by page number. id_title is read as an int and passed as a string for
        // both the second and fourth ModelList arguments.
        Cursor cursor = database.rawQuery("SELECT _id,id_title,page_number,id_title FROM practice WHERE id_chapter = '" + part_id + "' ORDER BY page_number", null);
        while (cursor.moveToNext()) {
            ModelList list = new ModelList(
                    cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getInt(cursor.getColumnIndex("id_title")) + "",
                    cursor.getInt(cursor.getColumnIndex("page_number")),
                    cursor.getInt(cursor.getColumnIndex("id_title")) + ""
            );
            ActivityList.lists.add(list);
        }
        cursor.close();
    }

    /**
     * Returns "" when no practice has this id.
     */
    public String getPractice(int practice_id) {
        String practice = "";
        Cursor cursor = database.rawQuery("SELECT practice FROM practice WHERE _id = " + practice_id, null);
        while (cursor.moveToNext()) {
            practice = cursor.getString(cursor.getColumnIndex("practice"));
        }
        cursor.close();
        return practice;

    }

    /**
     * Returns the page number as a string, or "" when the id is not found.
     */
    public String getPractice_page(int practice_id) {
        String practice = "";
        Cursor cursor = database.rawQuery("SELECT page_number FROM practice WHERE _id = " + practice_id, null);
        while (cursor.moveToNext()) {
            practice = "" + cursor.getInt(cursor.getColumnIndex("page_number"));
        }
        cursor.close();
        return practice;

    }

    public String getTypePractice(int id) {
        String practice = "";
        Cursor cursor = database.rawQuery("SELECT name FROM type_practice WHERE _id = " + id, null);
        while (cursor.moveToNext()) {
            practice = cursor.getString(cursor.getColumnIndex("name"));
        }
        cursor.close();
        return practice;
    }

    /**
     * Returns 0 when the practice is missing, which looks the same as a stored id_title of 0.
     */
    public int getPracticeTypeId(int practice_id) {
        int practiceid = 0;
        Cursor cursor = database.rawQuery("SELECT id_title FROM practice WHERE _id = " + practice_id, null);
        while (cursor.moveToNext()) {
            practiceid = cursor.getInt(cursor.getColumnIndex("id_title"));
        }
        cursor.close();
        return practiceid;

    }

    public ArrayList<String> getLesson() {
        ArrayList<String> literature_lessons = new ArrayList<String>();
        // Index 0 is a fixed prompt entry, so book names start at index 1.
        literature_lessons.add("انتخاب کنید");
        Cursor cursor = database.rawQuery("SELECT name FROM book", null);
        while (cursor.moveToNext()) {
            literature_lessons.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        return literature_lessons;
    }

    public String getBook_id(String book_name) {
        String book_id = "";
        // LIKE without wildcards matches the whole name, case-insensitively for ASCII letters. It
        // returns "" when nothing matches.
        Cursor cursor = database.rawQuery("SELECT _id FROM book WHERE name LIKE ?", new String[]{String.valueOf(book_name)});
        while (cursor.moveToNext()) {
            book_id = "" + cursor.getInt(cursor.getColumnIndex("_id"));
        }
        cursor.close();
        return book_id;
    }

    public String getBook_image(int book_id) {
        String image_url = "";
        Cursor cursor = database.rawQuery("SELECT image_url FROM book WHERE  _id = '" + book_id + "'", null);
        while (cursor.moveToNext()) {
            // When image_url is NULL in the table, "" + null produces the string "null", not "".
            image_url = "" + cursor.getString(cursor.getColumnIndex("image_url"));
        }
        cursor.close();
        return image_url;
    }

    public String getBook_name(int book_id) {
        String book_name = "";
        Cursor cursor = database.rawQuery("SELECT name FROM book WHERE  _id = '" + book_id + "'", null);
        while (cursor.moveToNext()) {
            book_name = "" + cursor.getString(cursor.getColumnIndex("name"));
        }
        cursor.close();
        return book_name;
    }

    /**
     * The row is stored with the caller's _id. SQLiteDatabase.insert reports a failed insert as
     * -1, so null is returned only when an exception is thrown.
     */
    public Long insertPractice(String practice, int id_chapter, int page_number, int id_title, int _id) {
        Long result = null;
        try {
            ContentValues values = new ContentValues();
            values.put("_id", _id);
            values.put("practice", practice);
            values.put("id_chapter", id_chapter);
            values.put("page_number", page_number);
            values.put("id_title", id_title);


            result = database.insert("practice",
                    null, values);

        } catch (Exception EX) {

        }

        return result;
    }

    /**
     * Adds a row without checking for an existing option name, so repeated calls can store
     * duplicates.
     */
    public Long insert_setting(String option_name, String option_value) {
        ContentValues values = new ContentValues();
        values.put("option_name", option_name);
        values.put("option_value", option_value);
        return database.insert("setting", null, values);
    }

    public String get_setting(String option_name) {
        String option_value = "";
        // If several rows match, the last one read wins. An option with no row gives "".
        Cursor cursor = database.rawQuery("SELECT option_value FROM setting WHERE option_name LIKE ?", new String[]{String.valueOf(option_name)});
        while (cursor.moveToNext()) {
            option_value = "" + cursor.getString(cursor.getColumnIndex("option_value"));
        }
        cursor.close();
        return option_value;
    }

    /**
     * Updates every row matching the name and creates none, so a new option must first go through
     * insert_setting.
     */
    public void update_setting(String option_name, String option_value) {
        database.execSQL("UPDATE setting SET option_value=?" + " WHERE option_name LIKE ?",
                new Object[]{String.valueOf(option_value), String.valueOf(option_name)});
    }

    public Long insertPart(int id_book, String name, String nicname, int _id) {
        Long result = null;
        try {
            ContentValues values = new ContentValues();
            values.put("_id", _id);
            values.put("id_book", id_book);
            values.put("name", name);
            values.put("nicname", nicname);

            result = database.insert("chapter",
                    null, values);

        } catch (Exception EX) {

        }
        return result;
    }

    /**
     * For example, editePart(0, "New", null, 5) keeps the stored id_book and nicname of chapter 5
     * and only changes the name. The method returns 1 if the row was found and updated, else 0.
     */
    public int editePart(int id_book, String name, String nicname, int id) {
        Cursor cursor_check = database.rawQuery("SELECT * FROM chapter WHERE _id = '" + id + "'", null);
        int _id_chapter = 0;
        while (cursor_check.moveToNext()) {
            _id_chapter = cursor_check.getInt(cursor_check.getColumnIndex("_id"));

            if(id_book == 0){
                id_book =  cursor_check.getInt(cursor_check.getColumnIndex("id_book"));
            }
            if(name == null || name.isEmpty()  || name.equals("null")){
                name = cursor_check.getString(cursor_check.getColumnIndex("name"));
            }
            if(nicname == null || nicname.isEmpty()  || nicname.equals("null")){
                nicname = cursor_check.getString(cursor_check.getColumnIndex("nicname"));
            }
        }

        cursor_check.close();
        // _id_chapter stays 0 when no row matched, so a chapter whose _id is 0 is also reported as
        // missing.
        if (_id_chapter != 0) {
            database.execSQL("UPDATE chapter SET id_book='" +id_book+"'"+" ,name=?"+" ,nicname=?"+ " WHERE _id = '" + id + "'",
                    new Object[]{String.valueOf(name), String.valueOf(nicname)});
            return 1;
        } else {
            return 0;
        }




    }

    /**
     * Returns true when at least one chapter row was removed.
     */
    public boolean deletePart(int _id_part) {
        String delete = "_id= '" + _id_part + "'";

        return database.delete("chapter", delete, null) > 0;
    }

    public boolean deletePractice(int _id_practice) {
        String delete = "_id= '" + _id_practice + "'";

        return database.delete("practice", delete, null) > 0;
    }
    public int findTypePractice(String title) {
        int id=0;
        // The name is matched as a substring, so "Test" also finds "Final Test". With several
        // matches, the last one read is used.
        Cursor cursor = database.rawQuery("SELECT _id FROM type_practice WHERE name like ?", new String[]{"%" + title + "%"});
        while (cursor.moveToNext()) {
            id = cursor.getInt(cursor.getColumnIndex("_id"));
        }

        // No match adds a new type_practice row with this title and returns its new id.
        if (id == 0){
            cursor.close();
            return findTypePractice_addItem_child(title);
        }else {
            cursor.close();
            return id;
        }
    }
    public int findTypePractice_addItem_child(String title) {
        ContentValues values = new ContentValues();
        values.put("name", title);
        // insert returns a long row id, or -1 on failure, which passes through as -1. An id
        // outside the int range makes parseInt throw.
        String resid = "" + database.insert("type_practice", null, values);
        return Integer.parseInt(resid);
    }
    /**
     * Follows the same convention as editePart: an empty or "null" name, or a 0 chapter, page or
     * type, keeps the stored value. It returns 1 when the practice row exists and was updated,
     * else 0.
     */
    public int editePractice(String name, int id_chapter, int page, int type_title, int id) {
        Cursor cursor_check = database.rawQuery("SELECT * FROM practice WHERE _id = '" + id + "'", null);
        int _id_practice = 0;
        while (cursor_check.moveToNext()) {
            _id_practice = cursor_check.getInt(cursor_check.getColumnIndex("_id"));
            if(name == null || name.isEmpty()  || name.equals("null")){
                name = cursor_check.getString(cursor_check.getColumnIndex("practice"));
            }
            if(id_chapter == 0){
                id_chapter =  cursor_check.getInt(cursor_check.getColumnIndex("id_chapter"));
            }
            if(page == 0){
                page =  cursor_check.getInt(cursor_check.getColumnIndex("page_number"));
            }
            if(type_title == 0){
                type_title =  cursor_check.getInt(cursor_check.getColumnIndex("id_title"));
            }

        }
        cursor_check.close();

        if (_id_practice != 0) {
            database.execSQL("UPDATE practice SET practice=? " +
                    ",id_chapter='" + id_chapter+"' " +
                    ",page_number='" + page+"' " +
                    ",id_title='" + type_title+"' " +
                    "WHERE _id = '" + id + "'",
                    new Object[]{String.valueOf(name)});
            return 1;
        } else {
            return 0;
        }
    }
}
