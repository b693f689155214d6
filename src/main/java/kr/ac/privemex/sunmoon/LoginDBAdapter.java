/*
 * Stores login ids and passwords in a SQLite table, mylogindata, keyed by an autoincrement l_id. A
 * writable database is opened while each instance is built. Callers create an adapter, insert,
 * select or delete, then call dbClose to release it.
 */
package kr.ac.privemex.sunmoon;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LoginDBAdapter extends SQLiteOpenHelper {

    /**
     * Raising this runs onUpgrade, which drops and recreates the table, losing every stored row.
     */
    final public static int VERION = 1; // DB 버전
    public static final String DROP_MYPUSHLIST_TABLE_QUERY = "DROP TABLE IF EXISTS mylogindata ";

    public static final String CREATE_MYPUSHLIST_TABLE_QUERY = "CREATE TABLE mylogindata ("
            + "l_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "l_user_id TEXT, "
            + "l_user_pw TEXT);";

    /**
     * Field initializers run right after super(...) has set the database name, so building the
     * first adapter creates the table through onCreate.
     */
    SQLiteDatabase db = getWritableDatabase();

    public LoginDBAdapter(Context context) {
        super(context, "mylogindata", null, VERION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_MYPUSHLIST_TABLE_QUERY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DROP_MYPUSHLIST_TABLE_QUERY);
        onCreate(db);
    }

    /***
     * 테이블의 데이터 삽입
     */
    public boolean InsertLoginData(String strUserID, String strUserPw) {
        ContentValues values = new ContentValues();
        values.put("l_user_id", strUserID);
        values.put("l_user_pw", strUserPw);

        return db.insert("mylogindata", null, values) != -1;
    }

    /***
     * 지정한 컬럼의 첫 번째 값 읽어오기
     */
    public String SelectLoginData(String limitKey) {
        // limitKey is pasted in as a column name; "l_user_id" gives "select l_user_id from
        // mylogindata".
        String sqlQuery = "select " + limitKey + " from mylogindata";
        String Value = "";

        Cursor c = db.rawQuery(sqlQuery, null);
        // Takes the first row returned; there is no ORDER BY, so with several rows SQLite picks
        // the order. An empty table yields "".
        if (c.moveToFirst()) {
            Value = c.getString(0);
        }

        c.close();

        return Value;
    }

    /***
     * 테이블의 모든 데이터 삭제
     */
    public boolean DeleteLoginData() {
        // "l_id >0" matches every row because autoincrement keys start at 1; on an empty table
        // this returns false.
        int cnt = db.delete("mylogindata", "l_id >" + 0, null);
        return cnt > 0;
    }

    /***
     * DB 반납
     */
    public void dbClose() {
        db.close();
        super.close();
    }
}
