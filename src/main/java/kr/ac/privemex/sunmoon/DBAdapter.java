/*
 * Stores received push messages in a local SQLite table, mypushlist, with an autoincrement l_id, a
 * date, a title and a message. It offers insert, a newest-first read of up to 50 rows, update and
 * delete by id, and delete of all rows. The constructor opens one writable handle and keeps it in
 * db, which every data method uses, so dbClose should be the last call made on an instance.
 */
package kr.ac.privemex.sunmoon;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBAdapter extends SQLiteOpenHelper {

    /**
     * Passed to the helper as the schema version; raising it makes the framework call onUpgrade,
     * which drops the table together with its stored rows.
     */
    public static final int VERION = 1;

    public static final String DROP_MYPUSHLIST_TABLE_QUERY
            = "DROP TABLE IF EXISTS mypushlist ";
    public static final String CREATE_MYPUSHLIST_TABLE_QUERY
            = "CREATE TABLE mypushlist" +
            " (l_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " l_indate TEXT," +
            " l_title TEXT," +
            " l_message TEXT );";

    SQLiteDatabase db;


    public DBAdapter(Context context) {
        super(context, "mypushlist", null, VERION);
        // Opening the database here runs onCreate the first time the database file is made, so the
        // table exists before any data method uses db.
        db = getWritableDatabase();


    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_MYPUSHLIST_TABLE_QUERY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL(DROP_MYPUSHLIST_TABLE_QUERY);
        onCreate(sqLiteDatabase);
    }

   /*
        입력
     */

    public boolean InsertPushData(String indate, String title, String message) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("l_indate", indate);
        initialValues.put("l_title", title);
        initialValues.put("l_message", message);

        // insert gives the new row id, or -1 on failure, and -1 is what maps to false.
        return db.insert("mypushlist", null, initialValues) != -1;

    }

    /*
        출력
     */

    public ArrayList<MyPushTableClass> GetPushData() {
        ArrayList<MyPushTableClass> list = new ArrayList<MyPushTableClass>();

        String[] columns = new String[]{
                "l_id",
                "l_indate",
                "l_title",
                "l_message",
        };

        //desc ==> 내림차순 정령
        //50 ==> 최대 50개 가져옴
        Cursor cursor = db.query("mypushlist", columns, null, null,
                null, null, "l_id  desc ", "50");

        // Rows come back ordered by l_id descending, so the latest insert is first; for example,
        // with ids 1 to 60 stored the list holds 60 down to 11. An empty table gives an empty
        // list, not null.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Column indexes are looked up once, before the loop, and reused for every row.
                int ID = cursor.getColumnIndex("l_id");
                int DATE = cursor.getColumnIndex("l_indate");
                int TITLE = cursor.getColumnIndex("l_title");
                int MESSAGE = cursor.getColumnIndex("l_message");

                do {
                    int id = cursor.getInt(ID);
                    String date = cursor.getString(DATE);
                    String title = cursor.getString(TITLE);
                    String message = cursor.getString(MESSAGE);

                    list.add(new MyPushTableClass(Integer.toString(id), date, title, message));

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /*
        업데이트
     */

    //mptc=입력 받은 객체
    public boolean updatePushData(MyPushTableClass mptc) {
        ContentValues updateValues = new ContentValues();
        updateValues.put("l_indate", mptc.GetDate());
        updateValues.put("l_title", mptc.GetTitle());
        updateValues.put("l_message", mptc.GetMessage());
        String[] updateArgs = {Integer.toString(mptc.GetID())};  //ID값 (이걸로 찾아서 업데이트 함)
        // update returns the count of changed rows, so an id with no matching row gives false.
        return db.update("mypushlist", updateValues, "l_id =  ?", updateArgs) > 0;
    }


    /*
        삭제
     */

    public boolean deletePushDate(int id) {
        String[] deleteArgs = {Integer.toString(id)};  //ID값 (이걸로 찾아서 삭제)
        // delete returns the count of removed rows, so an unknown id gives false.
        return db.delete("mypushlist", "l_id  = ? ", deleteArgs) > 0;
    }

    public boolean alldeletePushDate() {
        int l_id = 0;
        // The condition l_id > 0 matches every row, since AUTOINCREMENT ids start at 1; the result
        // is false when the table was already empty.
        return db.delete("mypushlist", "l_id >" + l_id, null) > 0;
    }

    /*
        DB(종료)
    * */


    public void dbClose() {
        // The held handle is closed first, then the helper's own close runs.
        db.close();
        super.close();
    }


}
