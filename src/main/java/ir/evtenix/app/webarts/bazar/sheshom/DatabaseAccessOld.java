/*
 * Reads and updates an SQLite database opened through DatabaseOpenHelperOld, behind one shared
 * instance. Callers get the instance from getInstance and call open() before any query, then
 * close() when done, because every query method uses the database field directly. Several loaders
 * return nothing and instead refill static lists held by screens: ActivityBookList.books and
 * TEMPbooks, Gambegam.chapters and ActivityList.lists. Each loader clears its list first, so
 * repeated calls never pile up rows. The single-value getters return the value from the last
 * matching row, or an empty string or zero when no row matches.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ir.evtenix.app.webarts.bazar.sheshom.Fragment.Gambegam;

import java.util.ArrayList;

public class DatabaseAccessOld {
    private SQLiteOpenHelper openHelper;
    private SQLiteDatabase database;
    private static DatabaseAccessOld instance=null;

    private DatabaseAccessOld(Context context) {
        openHelper=new DatabaseOpenHelperOld(context);
    }

    /**
     * The helper keeps the Context passed to the first call; contexts passed on later calls are
     * ignored once the instance exists.
     */
    public static DatabaseAccessOld getInstance(Context context){
        if(instance==null)
            instance=new DatabaseAccessOld(context);
        return instance;
    }

    /**
     * getWritableDatabase opens or creates the database. Call open() before any query method, or
     * database is still null and the query throws a NullPointerException.
     */
    public void open(){this.database=this.openHelper.getWritableDatabase();}
    /**
     * The field still points at the closed database afterwards, so queries fail until open() is
     * called again.
     */
    public void close(){if(database!=null) database.close();}

    /**
     * Loads every book into TEMPbooks, then rebuilds books from that list with entries from G.ads
     * mixed in.
     */
    public void getBook(){
        Log.i("TAG", "getBook: ");
        ActivityBookList.books.clear();
        ActivityBookList.TEMPbooks.clear();
        String query="SELECT _id,name,image_url FROM book";
        Cursor cursor=database.rawQuery(query,null);
        ModelBooks models,models1;
        int k=0;
        // i always equals j + 1, the 1-based position of the book being copied, and an ad goes in
        // only when that position is even; k counts the ads used so far.
        int i=1;
        while (cursor.moveToNext()){
            models=new ModelBooks(cursor.getInt(cursor.getColumnIndex("_id"))
                    ,cursor.getString(cursor.getColumnIndex("name")),
                    cursor.getString(cursor.getColumnIndex("image_url")) ,"");
            ActivityBookList.TEMPbooks.add(models);
        }
        cursor.close();
        Log.i("TAG", "G.ads.size(): "+ G.ads.size());
        Log.i("TAG", "TEMPbooks.size(): "+ActivityBookList.TEMPbooks.size());
        // Insert an ad entry before every second book while ads remain
for(int j=0;j<ActivityBookList.TEMPbooks.size();j++){
            // With four books and two ads the result is b0, a0, b1, b2, a1, b3. With one ad the
            // second slot is skipped, and with no ads books is a plain copy of TEMPbooks. No ad is
            // ever placed after the last book.
            if(i%2==0&&G.ads.size()>k){
                // Ad entries carry getBook_Url as their fourth field, while book entries always
                // get an empty string there.
                models1=new ModelBooks(G.ads.get(k).getBook_id()
                    , G.ads.get(k).getBook_name(),
                        G.ads.get(k).getBook_image() , G.ads.get(k).getBook_Url());
                ActivityBookList.books.add(models1);
                k++;
            }
    // Copies each TEMPbooks entry into a new ModelBooks rather than adding the same object to both
    // lists.
    models=new ModelBooks(ActivityBookList.TEMPbooks.get(j).getBook_id()
            ,ActivityBookList.TEMPbooks.get(j).getBook_name(), ActivityBookList.TEMPbooks.get(j).getBook_image() ,"");
    ActivityBookList.books.add(models);
            i++;
        }
    }
    public void getChapter(){
        Gambegam.chapters.clear();
        // Selects only the chapters whose id_book matches G.book_id. There is no ORDER BY, so rows
        // arrive in whatever order SQLite returns them.
        String query="SELECT _id,name,nicname FROM chapter WHERE id_book = '" + G.book_id + "'";
        Cursor cursor=database.rawQuery(query,null);
        ModelChapter model;
        while (cursor.moveToNext()){
            model=new ModelChapter(cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("name")),
                    cursor.getString(cursor.getColumnIndex("nicname")) );
            Gambegam.chapters.add(model);
        }
        cursor.close();
    }
    public void getPracticeList(int _id){
        ActivityList.lists.clear();
        // Rows come sorted by page_number. id_title is selected twice, and its integer value, as
        // text, fills both the second and the fourth ModelList fields.
        String query="SELECT _id,id_title,page_number,id_title FROM practice WHERE id_chapter = '" + _id + "' ORDER BY page_number";
        Cursor cursor=database.rawQuery(query,null);
        ModelList model;
        while (cursor.moveToNext()){
            model=new ModelList(cursor.getInt(cursor.getColumnIndex("_id")),
                    ""+cursor.getInt(cursor.getColumnIndex("id_title")),
                    cursor.getInt(cursor.getColumnIndex("page_number")) ,
                    ""+cursor.getInt(cursor.getColumnIndex("id_title")) );
            ActivityList.lists.add(model);
        }
        cursor.close();
    }

    public String getPractice(int _id){
        String result="";
        String query="SELECT practice FROM practice WHERE _id = "+_id;
        Cursor cursor=database.rawQuery(query,null);

        // If several rows matched, the loop would keep the last one; with no match, the empty
        // string is returned.
        while (cursor.moveToNext()){
            result=cursor.getString(cursor.getColumnIndex("practice"));
        }
        cursor.close();
        return result;
    }

    public String getPractice_page(int _id){
        String result="";
        String query="SELECT page_number FROM practice WHERE _id = "+_id;
        Cursor cursor=database.rawQuery(query,null);

        while (cursor.moveToNext()){
            // page_number is read as an integer and returned as decimal text, so 12 becomes "12";
            // no match gives "".
            result= ""+cursor.getInt(cursor.getColumnIndex("page_number"));
        }
        cursor.close();
        return result;
    }

    public String getTypePractice(int _id){
        String result="";
        String query="SELECT name FROM type_practice WHERE _id = "+_id;
        Cursor cursor=database.rawQuery(query,null);

        while (cursor.moveToNext()){
            result=cursor.getString(cursor.getColumnIndex("name"));
        }
        cursor.close();
        return result;
    }

    public int getPracticeTypeId(int _id){
        // Returns 0 when no practice row has this _id.
        int result=0;
        String query="SELECT id_title FROM practice WHERE _id = "+_id;
        Cursor cursor=database.rawQuery(query,null);

        while (cursor.moveToNext()){
            result=cursor.getInt(cursor.getColumnIndex("id_title"));
        }
        cursor.close();
        return result;
    }
    public ArrayList<String> getLesson(){
        ArrayList<String> lesson=new ArrayList<>();
        // The fixed first entry comes before the book names, so index i > 0 maps to the i-th book
        // row and the list is one longer than the book table.
        lesson.add("انتخاب کنید");
        String query="SELECT name FROM book";
        Cursor cursor=database.rawQuery(query,null);
        while (cursor.moveToNext()){
            lesson.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        return lesson;
    }
    public String getBook_id(String bookName){
        // LIKE uses the name as a pattern: ASCII case is ignored, and % or _ in the name act as
        // wildcards. When several books match, the last one's id wins; no match gives "".
        String query="SELECT _id FROM book WHERE name LIKE ?";
        String book_id="";
        Cursor cursor=database.rawQuery(query,new String[]{String.valueOf(bookName)});
        while (cursor.moveToNext()){
            book_id=""+cursor.getInt(cursor.getColumnIndex("_id"));
        }
        cursor.close();
        return book_id;
    }

    public String getBook_image(int book_id){
        // book_id is embedded as quoted text; if no row matches, the empty string is returned.
        String query="SELECT image_url FROM book WHERE  _id = '"+book_id+"'";
        String book_image="";
        Cursor cursor=database.rawQuery(query,null);
        while (cursor.moveToNext()){
            book_image=""+cursor.getString(cursor.getColumnIndex("image_url"));
        }
        cursor.close();
        return book_image;
    }
    public String get_setting(String _name){
        // Uses the same LIKE matching as getBook_id and returns "" when the option does not exist.
        String query="SELECT option_value FROM setting WHERE option_name LIKE ?";
        String option_value="";
        Cursor cursor=database.rawQuery(query,new String[]{String.valueOf(_name)});
        while (cursor.moveToNext()){
            option_value=""+ cursor.getString(cursor.getColumnIndex("option_value"));
        }
        cursor.close();
        return option_value;
    }
    public void update_setting(String _name,String _value){
        // Changes every row whose option_name matches the pattern and inserts nothing when none
        // matches, so the option row must already exist.
        String query="UPDATE setting SET option_value=? WHERE option_name LIKE ?";
        database.execSQL(query,new Object[]{String.valueOf(_value),String.valueOf(_name)});
    }
    public String getBook_name(int book_id){
        // Counterpart of getBook_id: looks the name up by id and returns "" when no book has that
        // id.
        String query="SELECT name FROM book WHERE  _id = '"+book_id+"'";
        String book_name="";
        Cursor cursor=database.rawQuery(query,null);
        while (cursor.moveToNext()){
            book_name=""+cursor.getString(cursor.getColumnIndex("name"));
        }
        cursor.close();
        return book_name;
    }
}
