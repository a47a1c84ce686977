/*
 * Stores transfer records in an Android SQL database through a DatabaseHelper, using a "transfer"
 * table with one row per TransferItem and a one-column "transferseq" table that holds the last
 * issued id. The constructor runs onCreate, which builds the helper and both tables, so every
 * other method depends on it having run first. insert takes its id from nextTransferId and writes
 * it back to the item, the query methods map each row back through toTransferItem, and the status
 * and size updates also stamp last_modified. The error, pause, action and extra constants are
 * public for callers; no method here reads them.
 */
package com.dortenia.mediacenter.dlna.dmt.dao;

import android.database.Cursor;

import com.dortenia.mediacenter.common.database.DatabaseHelper;
import com.dortenia.mediacenter.common.database.RowMapper;
import com.dortenia.mediacenter.common.database.impl.AndroidDaoImpl;
import com.dortenia.mediacenter.dlna.dmt.model.TransferItem;
import com.dortenia.mediacenter.dlna.dmt.model.TransferStatus;
import com.dortenia.mediacenter.dlna.dmt.model.TransferType;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Description: TransferDao<br>
 * </p>
 */
public class TransferDao
{
    
    /**
     * ERROR_UNKNOWN
     */
    public static final int ERROR_UNKNOWN = 1000;
    
    /**
     * ERROR_FILE_ERROR
     */
    public static final int ERROR_FILE_ERROR = 1001;
    
    /**
     * ERROR_UNHANDLED_HTTP_CODE
     */
    public static final int ERROR_UNHANDLED_HTTP_CODE = 1002;
    
    /**
     * ERROR_HTTP_DATA_ERROR
     */
    public static final int ERROR_HTTP_DATA_ERROR = 1004;
    
    /**
     * ERROR_TOO_MANY_REDIRECTS
     */
    public static final int ERROR_TOO_MANY_REDIRECTS = 1005;
    
    /**
     * ERROR_INSUFFICIENT_SPACE
     */
    public static final int ERROR_INSUFFICIENT_SPACE = 1006;
    
    /**
     * ERROR_DEVICE_NOT_FOUND
     */
    public static final int ERROR_DEVICE_NOT_FOUND = 1007;
    
    /**
     * ERROR_CANNOT_RESUME
     */
    public static final int ERROR_CANNOT_RESUME = 1008;
    
    /**
     * ERROR_FILE_ALREADY_EXISTS
     */
    public static final int ERROR_FILE_ALREADY_EXISTS = 1009;
    
    /**
     * ERROR_BLOCKED
     */
    public static final int ERROR_BLOCKED = 1010;
    
    /**
     * PAUSED_WAITING_TO_RETRY
     */
    public static final int PAUSED_WAITING_TO_RETRY = 1;
    
    /**
     * PAUSED_WAITING_FOR_NETWORK
     */
    public static final int PAUSED_WAITING_FOR_NETWORK = 2;
    
    /**
     * PAUSED_QUEUED_FOR_WIFI
     */
    public static final int PAUSED_QUEUED_FOR_WIFI = 3;
    
    /**
     * PAUSED_UNKNOWN
     */
    public static final int PAUSED_UNKNOWN = 4;
    
    /**
     * COLUMN_CREATE_TIME
     */
    public static final String COLUMN_CREATE_TIME = "create_time";
    
    /**
     * COLUMN_CURRENT_SIZE
     */
    public static final String COLUMN_CURRENT_SIZE = "current_size";
    
    /**
     * COLUMN_FILENAME
     */
    public static final String COLUMN_FILENAME = "filename";
    
    /**
     * COLUMN_ID
     */
    public static final String COLUMN_ID = "id";
    
    /**
     * COLUMN_LAST_MODIFIED
     */
    public static final String COLUMN_LAST_MODIFIED = "last_modified";
    
    /**
     * COLUMN_MEDIA_TYPE
     */
    public static final String COLUMN_MEDIA_TYPE = "mime_type";
    
    /**
     * COLUMN_REASON
     */
    public static final String COLUMN_REASON = "reason";
    
    /**
     * COLUMN_DEST_NAME
     */
    public static final String COLUMN_DEST_NAME = "dest_name";
    
    /**
     * COLUMN_DEST_URI
     */
    public static final String COLUMN_DEST_URI = "dest_uri";
    
    /**
     * COLUMN_SRC_NAME
     */
    public static final String COLUMN_SRC_NAME = "source_name";
    
    /**
     * COLUMN_SRC_URI
     */
    public static final String COLUMN_SRC_URI = "source_uri";
    
    /**
     * COLUMN_STATUS
     */
    public static final String COLUMN_STATUS = "status";
    
    /**
     * COLUMN_TITLE
     */
    public static final String COLUMN_TITLE = "title";
    
    /**
     * COLUMN_TOTAL_SIZE
     */
    public static final String COLUMN_TOTAL_SIZE = "total_size";
    
    /**
     * COLUMN_TRANSFER_TYPE
     */
    public static final String COLUMN_TRANSFER_TYPE = "transfer_type";
    
    /**
     * COLUMN_ORG_PN
     */
    public static final String COLUMN_ORG_PN = "org_pn";
    
    /**
     * ACTION_TRANSFER_COMPLETE
     */
    public static final String ACTION_TRANSFER_COMPLETE = "com.dortenia.mediacenter.action.TRANSFER_COMPLETE";
    
    /**
     * ACTION_VIEW_TRANSFERS
     */
    public static final String ACTION_VIEW_TRANSFERS = "com.dortenia.mediacenter.action.VIEW_TRANSFERS";
    
    /**
     * EXTRA_TRANSFER_ID
     */
    public static final String EXTRA_TRANSFER_ID = "extra_transfer_id";
    
    /**
     * TABLE_SEQ_NAME
     */
    public static final String TABLE_SEQ_NAME = "transferseq";
    
    /**
     * TABLE_NAME
     */
    public static final String TABLE_NAME = "transfer";
    
    /**
     * databaseHelper
     */
    private DatabaseHelper databaseHelper;
    
    /**
     * 
     * <p>
     * <b>TransferDao</b>
     * </p>
     * 
     * <p>
     * constructor
     * </p>
     * 
     * @param androidDaoImpl context
     */
    public TransferDao(AndroidDaoImpl androidDaoImpl)
    {
        
        // onCreate assigns databaseHelper, which every other method uses, so it has to run before
        // anything else.
        onCreate(androidDaoImpl);
    }
    
    /**
     * 
     * <p>
     * <b>nextTransferId</b>
     * </p>
     * 
     * <p>
     * return the next autoIncrement key
     * </p>
     * 
     * @return the next autoIncrement key
     */
    private int nextTransferId()
    {
        // Ids start at 1: with an empty sequence table a row holding 1 is inserted and 1 is
        // returned; with a stored 7, rs becomes 1 + 7 = 8, the table is updated to 8 and 8 is
        // returned. The only caller is the synchronized insert, whose lock keeps this
        // read-then-write from handing the same id to two concurrent inserts.
        int rs = 1;
        
        List<Map<String, Object>> query = databaseHelper.query("SELECT " + COLUMN_ID + " FROM " + TABLE_SEQ_NAME);
        // A row whose id is NULL is handled like an empty table, so numbering starts again at 1.
        if (query.isEmpty() || query.get(0).get(COLUMN_ID) == null)
        {
            databaseHelper.execSQL("INSERT INTO " + TABLE_SEQ_NAME + "(" + COLUMN_ID + ") VALUES (" + rs + ")");
            
        }
        else
        {
            rs += Integer.parseInt(String.valueOf(query.get(0).get(COLUMN_ID)));
            // The UPDATE has no WHERE clause, so every row in the sequence table is set to the new
            // value.
            databaseHelper.execSQL("UPDATE " + TABLE_SEQ_NAME + " SET " + COLUMN_ID + "=" + rs);
        }
        
        return rs;
        
    }
    
    /**
     * 
     * <p>
     * <b>delete</b>
     * </p>
     * 
     * <p>
     * delete all item
     * </p>
     * 
     * @return true if delete success
     */
    public boolean delete()
    {
        // Only the transfer table is cleared; the sequence table keeps its value, so ids issued
        // afterwards keep counting up from the last one.
        return databaseHelper.delete("DELETE FROM " + TABLE_NAME, null);
    }
    
    /**
     * 
     * <p>
     * <b>delete</b>
     * </p>
     * 
     * <p>
     * delete specify item
     * </p>
     * 
     * @param id id
     * @return true if delete success
     */
    public boolean delete(int id)
    {
        // The int id is concatenated into the SQL text and no bind arguments are passed.
        String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + " = " + id;
        return databaseHelper.delete(sql, null);
    }
    
    /**
     * 
     * <p>
     * <b>delete</b>
     * </p>
     * 
     * <p>
     * delete specify status item
     * </p>
     * 
     * @param status status
     * @return true if delete success
     */
    public boolean delete(TransferStatus status)
    {
        // The status is stored as its numeric getStatus code; a null status throws
        // NullPointerException here.
        String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_STATUS + " = " + status.getStatus();
        return databaseHelper.delete(sql, null);
    }
    
    /**
     * 
     * <p>
     * <b>delete</b>
     * </p>
     * 
     * <p>
     * delete content by sql string
     * </p>
     * 
     * @param sql sql string
     * @return true if delete success
     */
    public boolean delete(String sql)
    {
        // The caller supplies the whole statement, which runs without bind arguments.
        return databaseHelper.delete(sql, null);
    }
    
    /**
     * 
     * <p>
     * <b>insert</b>
     * </p>
     * 
     * <p>
     * insert a TransferItem
     * </p>
     * 
     * @param item TransferItem
     * @return true if insert success
     */
    public synchronized boolean insert(TransferItem item)
    {
        // Drawing the id and inserting the row happen under one lock on this DAO instance; setting
        // the id on the item lets the caller use it after the insert.
        int id = nextTransferId();
        
        item.setId(id);
        
        StringBuilder sql = new StringBuilder();
        // The column list names 15 of the table's 16 columns; reason is left out, so it stays NULL
        // on a new row.
        sql.append("INSERT INTO ").append(TABLE_NAME)
                .append(" (id, title, source_uri, dest_uri, source_name, dest_name, mime_type , total_size , current_size , filename , status , transfer_type, last_modified, create_time, org_pn) VALUES")
                .append("(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        
        // The argument order must match the column list above; last_modified and create_time both
        // get the current time in milliseconds, and a null status or type on the item throws
        // NullPointerException.
        Object[] args = {id, item.getTitle(), item.getSourceURL(), item.getDestURL(), item.getSourceName(),
                item.getDestName(), item.getMimeType(), item.getFileSize(), item.getTransferSize(), item.getFileName(),
                item.getTransferStatus().getStatus(), item.getTransferType().getType(), System.currentTimeMillis(),
                System.currentTimeMillis(), item.getOrgPn()};
        
        return databaseHelper.insert(sql.toString(), args);
    }
    
    /**
     * 
     * <p>
     * <b>onCreate</b>
     * </p>
     * 
     * <p>
     * create the tables, recreating the transfer table if its column count is outdated
     * </p>
     * 
     * @param androidDaoImpl context
     */
    public void onCreate(AndroidDaoImpl androidDaoImpl)
    {
        // Every call replaces the helper, so the last call decides which database the DAO uses.
        this.databaseHelper = new DatabaseHelper(androidDaoImpl);
        boolean existTable = this.databaseHelper.isExistTable(TABLE_NAME);
        if (existTable)
        {
            // 16 is the column count of the schema built below, from id to org_pn including
            // reason; any other count means a different layout.
            int cloumnCount = this.databaseHelper.getColumnCount(TABLE_NAME);
            if (cloumnCount != 16)
            {
                // Dropping the table deletes all stored transfers, while the sequence table is
                // kept, so ids continue from where they were.
                this.databaseHelper.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                existTable = false;
            }
            
        }
        if (!existTable)
        {
            StringBuilder sql = new StringBuilder();
            // Although id is AUTOINCREMENT, insert always provides the id explicitly, so the
            // values come from the sequence table.
            sql.append("CREATE TABLE ").append(TABLE_NAME).append(" ").append("(").append("id INTEGER PRIMARY KEY")
                    .append(" AUTOINCREMENT,").append("title TEXT,").append("source_uri TEXT,")
                    .append("dest_uri TEXT,").append("source_name TEXT,").append("dest_name TEXT,")
                    .append("mime_type TEXT,").append("total_size INTEGER,").append("current_size INTEGER,")
                    .append("filename TEXT,").append("reason INTEGER,").append("status INTEGER,")
                    .append("transfer_type INTEGER, ").append("last_modified BIGINT, ").append("create_time BIGINT, ")
                    .append("org_pn TEXT").append(");");
            
            this.databaseHelper.execSQL(sql.toString());
        }
        
        // The sequence table is checked and created separately, so it survives a rebuild of the
        // transfer table.
        if (!this.databaseHelper.isExistTable(TABLE_SEQ_NAME))
        {
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE ").append(TABLE_SEQ_NAME).append(" ").append("(").append(COLUMN_ID)
                    .append(" INTEGER);");
            this.databaseHelper.execSQL(sql.toString());
        }
    }
    
    /**
     * 
     * <p>
     * <b>query</b>
     * </p>
     * 
     * <p>
     * query all content,order by create_time desc
     * </p>
     * 
     * @return a TransferItem list
     */
    public List<TransferItem> query()
    {
        // Newest transfers come first because rows are ordered by create_time descending.
        String sql = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + COLUMN_CREATE_TIME + " DESC";
        return databaseHelper.query(sql, new RowMapper<TransferItem>()
        {
            @Override
            public TransferItem mapRow(Cursor cursor, int index)
            {
                return toTransferItem(cursor);
            }
        });
    }
    
    /**
     * 
     * <p>
     * <b>queryById</b>
     * </p>
     * 
     * <p>
     * query specify item by id
     * </p>
     * 
     * @param id id
     * @return a TransferItem list
     */
    public List<TransferItem> queryById(int id)
    {
        // Returns an empty list when no row matches; since id is the primary key, at most one item
        // is returned.
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + TransferDao.COLUMN_ID + " = " + id;
        
        return databaseHelper.query(sql, new RowMapper<TransferItem>()
        {
            @Override
            public TransferItem mapRow(Cursor cursor, int index)
            {
                return toTransferItem(cursor);
            }
        });
    }
    
    /**
     * 
     * <p>
     * <b>queryByURL</b>
     * </p>
     * 
     * <p>
     * 根据源地址和目的地址查询任务，是否一致来判断是否是新的记录
     * </p>
     * 
     * @param sourceURL 源地址
     * @param destURL 目的地址
     * @return 返回查询到的任务List
     */
    public List<TransferItem> queryByURL(String sourceURL, String destURL)
    {
        // Both URLs are bound as parameters rather than concatenated, and when several records
        // share the pair, the newest comes first.
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_SRC_URI + " = ? " + " AND " + COLUMN_DEST_URI
                + " = ? " + " ORDER BY " + COLUMN_CREATE_TIME + " DESC";
        
        return databaseHelper.query(sql, new Object[] {sourceURL, destURL}, new RowMapper<TransferItem>()
        {
            @Override
            public TransferItem mapRow(Cursor cursor, int index)
            {
                return toTransferItem(cursor);
            }
        });
    }
    
    /**
     * 
     * <p>
     * <b>queryListByTransferType</b>
     * </p>
     * 
     * <p>
     * query list by transfer type
     * </p>
     * 
     * @param type transfer type
     * @return TransferItem list
     */
    public List<TransferItem> queryListByTransferType(TransferType type)
    {
        // The type is matched by its numeric getType code, with the newest transfers first.
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_TRANSFER_TYPE + " = " + type.getType()
                + " ORDER BY " + COLUMN_CREATE_TIME + " DESC";
        
        return databaseHelper.query(sql, new RowMapper<TransferItem>()
        {
            @Override
            public TransferItem mapRow(Cursor cursor, int index)
            {
                return toTransferItem(cursor);
            }
        });
    }
    
    /**
     * 
     * <p>
     * <b>queryUnCompleteItem</b>
     * </p>
     * 
     * <p>
     * query un complete item
     * </p>
     * 
     * @return TransferItem list
     */
    public List<TransferItem> queryUnCompleteItem()
    {
        // Rows whose status code is at most RENEW's code are selected, so which statuses count as
        // uncomplete depends on the numeric order of the TransferStatus codes.
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_STATUS + " <= "
                + TransferStatus.RENEW.getStatus() + " ORDER BY " + COLUMN_CREATE_TIME + " DESC";
        
        return databaseHelper.query(sql, new RowMapper<TransferItem>()
        {
            @Override
            public TransferItem mapRow(Cursor cursor, int index)
            {
                return toTransferItem(cursor);
            }
        });
    }
    
    /**
     * 
     * <p>
     * <b>toTransferItem</b>
     * </p>
     * 
     * <p>
     * cursor to TransferItem
     * </p>
     * 
     * @param cursor cursor
     * @return TransferItem
     */
    public TransferItem toTransferItem(Cursor cursor)
    {
        TransferItem item = new TransferItem();
        
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent; the
        // schema check in onCreate keeps all these columns present. The reason column is never
        // read into the item.
        item.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID)));
        item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TITLE)));
        item.setSourceURL(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SRC_URI)));
        item.setDestURL(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DEST_URI)));
        item.setSourceName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SRC_NAME)));
        item.setDestName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DEST_NAME)));
        item.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MEDIA_TYPE)));
        item.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TOTAL_SIZE)));
        item.setTransferSize(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_CURRENT_SIZE)));
        item.setFileName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_FILENAME)));
        
        // Status and type are stored as int codes and turned back into enums by
        // TransferStatus.getTransferStatus and TransferType.getTransferType.
        int statsIndex = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_STATUS));
        int typeIndex = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_TRANSFER_TYPE));
        item.setTransferStatus(TransferStatus.getTransferStatus(statsIndex));
        item.setTransferType(TransferType.getTransferType(typeIndex));
        item.setOrgPn(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ORG_PN)));
        
        return item;
        
    }
    
    /**
     * 
     * <p>
     * <b>update</b>
     * </p>
     * 
     * <p>
     * 根据前面传入的map来更新记录
     * </p>
     * 
     * @param id 要更新的记录的id
     * @param map 更新字段的集合
     * @return true if update success, false if map is null
     */
    @SuppressWarnings("rawtypes")
    public boolean update(int id, Map<String, Object> map)
    {
        if (map == null)
        {
            return false;
        }
        // The args array has one slot per map entry plus a final slot for the id in the WHERE
        // clause.
        int len = map.size();
        
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append(TABLE_NAME).append(" SET ");
        
        // Map keys go into the SQL text as column names, and their values are bound; because each
        // key and its value are handled in the same iteration, placeholders and arguments stay
        // paired whatever order the map iterates in.
        Iterator iter = map.entrySet().iterator();
        
        Object[] args = new Object[len + 1];
        
        // For example, a map {status=3, current_size=500} with id 9 gives "UPDATE transfer SET
        // status = ? ,current_size = ? WHERE id = ?" with args [3, 500, 9], or the reverse column
        // order if the map iterates that way. last_modified changes only if the map contains it.
        for (int i = 0; i < len; i++)
        {
            
            Map.Entry entry = (Map.Entry)iter.next();
            sql.append(entry.getKey() + " = ? ");
            if (i < len - 1)
            {
                sql.append(",");
            }
            
            args[i] = entry.getValue();
        }
        
        sql.append("WHERE ").append(COLUMN_ID).append(" = ?");
        
        args[len] = id;
        
        return databaseHelper.update(sql.toString(), args);
        
    }
    
    /**
     * 
     * <p>
     * <b>updateStatus</b>
     * </p>
     * 
     * <p>
     * update status
     * </p>
     * 
     * @param id id
     * @param status status
     * @return true if update success
     */
    public boolean updateStatus(int id, TransferStatus status)
    {
        // Status and last_modified are written in one statement, so the time stamp always changes
        // along with the status.
        String sql = "UPDATE " + TABLE_NAME + " SET " + COLUMN_STATUS + " = ?, " + COLUMN_LAST_MODIFIED + " = ? "
                + " WHERE " + COLUMN_ID + " = ?";
        
        Object[] args = {status.getStatus(), System.currentTimeMillis(), id};
        
        return databaseHelper.update(sql, args);
    }
    
    /**
     * 
     * <p>
     * <b>updateTransferSize</b>
     * </p>
     * 
     * <p>
     * update transfer size
     * </p>
     * 
     * @param id id
     * @param size size
     * @return true if update success
     */
    public boolean updateTransferSize(int id, long size)
    {
        // current_size and last_modified are set together for the given id, leaving total_size and
        // status unchanged.
        String sql = "UPDATE " + TABLE_NAME + " SET " + COLUMN_CURRENT_SIZE + " = ?, " + COLUMN_LAST_MODIFIED
                + " = ?" + "WHERE " + COLUMN_ID + " = ? ";
        
        Object[] args = {size, System.currentTimeMillis(), id};
        
        return databaseHelper.update(sql, args);
    }
}
