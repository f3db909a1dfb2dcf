package com.evtetro.mengmeng.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.evtetro.mengmeng.application.MengmengConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for table DAOs. Every write opens the shared helper's database and then closes it.
 */
public class DAOHelper {

    public static final MapRowProcessor MAPROWPROCESSOR = new MapRowProcessor();

    private static final String TAG = "DAOHelper";
    
    private DBOpenHelper dbOpenHelper;

    private String tableName;
    
    /**
     * Each new DAO runs the create statements again. This does no harm because each one uses IF
     * NOT EXISTS, but it requires MengmengConstant.init to have run first, or the helper is null.
     */
    public DAOHelper(String tableName) {
        this.tableName = tableName;
        dbOpenHelper = MengmengConstant.getDBOpenHelper();
        dbOpenHelper.onUpgrade(dbOpenHelper.getWritableDatabase(), 0, 1);
        dbOpenHelper.onCreate(dbOpenHelper.getWritableDatabase());
    }

    
    /**
     * 数据库修改操作
     * 
     * @param values
     *            关系记录内容
     * @param sqlWhere
     *            修改的SQL条件
     * @param sqlWhereArgs
     *            修改的SQL语句的参数
     * @return result 修改结果
     */
    public int update(ContentValues values, String sqlWhere, String[] sqlWhereArgs) {
        int result = -1;
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // 修改
        result = db.update(tableName, values, sqlWhere, sqlWhereArgs);
        // The database is closed after every write, so a handle obtained earlier by other code
        // must not be reused.
        db.close();
        return result;
    }

    /**
     * 数据库插入操作
     * 
     * @param values
     *            关系记录内容
     * @return 关系记录主键
     */
    public int insert(ContentValues values) {
        long l = -1;
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // 插入
        l = db.insert(tableName, null, values);
        db.close();
        // The long row id is narrowed to int, so ids above Integer.MAX_VALUE would wrap around.
        return (int) l;
    }



    /**
     * 查询数据库
     * 
     * @param sqlWhere
     *            SQL查询条件
     * @param sqlWhereArgs
     *            SQL查询语句的条件参数
     * @param orderby
     *            SQL查询语句的排序
     * @param limit
     *            SQL查询语句的条件限制
     * @return 查询出的关系数据列表
     */
    public List<Map<String, Object>> query(String sqlWhere, String[] sqlWhereArgs, String orderby, String limit) {
        // Any failure is logged and produces an empty list, so callers cannot tell "no rows" apart
        // from "error".
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
            cursor = db.query(tableName, null, sqlWhere, sqlWhereArgs, null, null, orderby, limit);
            while (cursor.moveToNext()) {
                list.add(MAPROWPROCESSOR.process(cursor));
            }
        } catch (Exception e) {
            Log.e(TAG, "query fail.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 删除数据库
     * 
     * @param sqlWhere
     *            SQL删除条件
     * @return 删除结果
     */
    public int delete(String sqlWhere) {
        int result = -1;
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        try {
            // The delete passes no bind arguments, so sqlWhere must be a complete condition; null
            // deletes every row.
            db.beginTransaction();
            // 删除
            result = db.delete(tableName, sqlWhere, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "delete fail.");
        } finally {
            db.endTransaction();
            db.close();
        }
        return result;
    }

    /**
     * Empties each row map and then the list itself, which frees the contents of a query result in
     * place.
     */
    public static void clear(List<Map<String, Object>> list) {
        if (list != null) {
            for (Map<String, Object> map : list) {
                if (map != null) {
                    map.clear();
                }
            }
            list.clear();
        }
    }

    /**
     * Interface that allows for the conversion of a row in a cursor to an Object.
     */
    public interface RowProcessor<T> {
        /**
         * Create an Object from the data in the current row. This method shall not advance the cursor, as it will be
         * called by methods that are iterating over the rows in the Cursor.
         * 
         * @param cursor
         *            the cursor where the row to be processed is located
         * @return the Object containing the converted row data
         */
        public T process(Cursor cursor);
    }

    /**
     * Implementation of the RowProcessor interface that converts a row to a Map containing Object values.
     */
    public static class MapRowProcessor implements RowProcessor<Map<String, Object>> {
        /**
         * 处理查询出来的数据将其装入到Map里面<br/>
         * 
         * @param cursor
         *            数据游标
         * @return Map values
         */
        @Override
        @SuppressLint("NewApi")
        public Map<String, Object> process(Cursor cursor) {
            // On API levels below 11 every column is read as a String, so callers that cast to
            // Integer would fail there.
            Map<String, Object> values = new HashMap<String, Object>();
            // 读取所有列的标题
            String[] fieldNames = cursor.getColumnNames();
            for (String col : fieldNames) {
                // 取得字段类型，低版本默认为0，按字符串读取
                int type = 0;
                if (Build.VERSION.SDK_INT >= 11) {
                    type = cursor.getType(cursor.getColumnIndex(col));
                }
                // 判断数据的类型
                switch (type) {
                    // (1) 整型值 integer
                    case Cursor.FIELD_TYPE_INTEGER:
                        // Integer columns become Integer through getInt, so values beyond the int
                        // range get truncated.
                        values.put(col, cursor.getInt(cursor.getColumnIndex(col)));
                        break;
                    // (2) 浮点值 float
                    case Cursor.FIELD_TYPE_FLOAT:
                        values.put(col, cursor.getFloat(cursor.getColumnIndex(col)));
                        break;
                    // 默认 String
                    default:
                        // Null cells and text cells both land here, so a null column is stored as
                        // a null value rather than skipped.
                        values.put(col, cursor.getString(cursor.getColumnIndex(col)));
                }
            }
            return values;
        }
    }

}
