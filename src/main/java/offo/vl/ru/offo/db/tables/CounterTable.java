/*
 * Stores utility meter records in the SQLite table "counter" and maps them to and from Android
 * cursors through one shared CounterTable instance, which registers itself with DatabaseManager
 * when the class loads. Rows are created by add with their check state set to in progress, then
 * changed one column at a time by the update methods. Each update method fetches a writable
 * database and returns without doing anything when it is null. Queries return cursors over the
 * fixed PROJECTION, and the static getters read single columns from such cursors by name. The
 * account column may hold two account numbers joined by accountSeparator; getAccountNum splits
 * them, and getCounterAccountVLDC copies the second part into its own column the first time it is
 * read.
 */
package offo.vl.ru.offo.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;
import android.text.TextUtils;

import javax.annotation.Nullable;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.db.DatabaseManager;
import offo.vl.ru.offo.model.CounterItem;
import offo.vl.ru.offo.util.Util;

//
// 0 ХВ
// 1 ГВ
// 2 Эл ден
// 3 Эл ноч.
// 4 Газ
// 5 Тепло

public class CounterTable extends AbstractTable
{
	/**
	 * Joins the first and second account numbers inside COUNTER_ACCOUNT. getAccountNum splits on
	 * its first occurrence, and because the separator is a single char, index + 1 skips exactly
	 * the separator.
	 */
	public static final String accountSeparator = "µ";
	/**
	 * Type codes stored in COUNTER_TYPE. The label methods at the end switch on these values, and
	 * the two-tariff logic in updateCounterType picks 2 or 3.
	 */
	public static final int TYPE_COLD_WATER 	= 0; // ХВ
	public static final int TYPE_HOT_WATER 		= 1; // ГВ
	public static final int TYPE_ENERGO_DAY 	= 2; // Эл
	public static final int TYPE_ENERGO_NIGHT 	= 3; // Эл
	public static final int TYPE_GAS 			= 4; // Газ
	public static final int TYPE_HEATER 		= 5; // Тепло

	/**
	 * Codes kept in DIP_RESULT. add, updateAccountInfo and clearDipResult write
	 * DIP_STATE_IN_PROGRESS; any other value arrives through updateDipResult.
	 */
	public static final int DIP_STATE_IN_PROGRESS 				= 0;
	public static final int DIP_STATE_OK 						= 1;
	public static final int DIP_STATE_ERROR_COUNTERN 			= 2;
	public static final int DIP_STATE_ERROR_ACCOUNTN 			= 3;
	public static final int DIP_STATE_UNDEFINED 				= 4;
	public static final int DIP_STATE_ERROR_ACCOUNTVLADVC 		= 5;
	public static final int DIP_STATE_ERROR_NUMBER_VLADVC 		= 6;
	public static final int DIP_STATE_ERROR_INFO 				= 7;


    /**
     * Column names of the table. Implementing BaseColumns supplies _ID, which create makes the
     * INTEGER PRIMARY KEY, and the private constructor keeps this a holder of constants only.
     */
    public static final class Fields implements BaseColumns
    {
        private Fields()
        {
        }

        public static final String TITLE = "title";
        /**
         * Stored as "oorder"; it is the default sort column returned by getListOrder.
         */
        public static final String ORDER = "oorder";
        public static final String COUNTER_TYPE = "countertype";
        /**
         * Named ROOM_ID but stored as the column "itemid". It is the foreign key to rooms, and
         * both getByItemId and getByRoomId filter on it.
         */
        public static final String ROOM_ID = "itemid";
        public static final String COUNTER_NUMBER = "counter_number";
        /**
         * May hold two accounts joined by accountSeparator; the static getters split it through
         * getAccountNum.
         */
        public static final String COUNTER_ACCOUNT = "counter_account";

        public static final String ADDRESS_ID = "address_id";
        public static final String VISIBLE_TRACKING = "visibletracking";
        public static final String COUNTER_NUMBER_VLDC = "counter_number_vldc";
		public static final String COUNTER_ACCOUNT_VLDC = "counter_account_vldc";
		public static final String DIP_CHECK_COMPLETE = "dip_check_complete";
		public static final String VLDC_SEND_MODE    = "vldc_send";
		public static final String DIP_MESSAGE    = "dip_message";
		public static final String DIP_MESSAGE_RAW    = "dip_message_raw";
		public static final String DIP_RESULT = "dip_result";
		public static final String LAST_VALUE_ACCEPTED_DEC = "last_value_accepted_dec";
		public static final String LAST_VALUE_ACCEPTED_DATE_DEC = "last_value_accepted_date_dec";
		public static final String LAST_VALUE_ACCEPTED_VLDC = "last_value_accepted_vldc";
		public static final String LAST_VALUE_ACCEPTED_DATE_VLDC = "last_value_accepted_date_vldc";
		public static final String LAST_VALUE_ACCEPTED_WAY_VLDC = "last_value_accepted_way_vldc";
		public static final String LAST_VALUE_CHECK_DATE = "last_value_check_date";
		public static final String LAST_VALUE_CHECK_STATUS = "value_check_status";
		public static final String DIP_ERROR_CODE = "error_code";
		public static final String LAST_VALUE_PERIOD = "value_period";
		public static final String LAST_VLDC_SHIPPED_VALUE = "last_vldc_shipped_value";
	}

	public static final String TNAME = "counter";

	/**
	 * Every query here returns exactly these columns. The static getters look columns up by name,
	 * so a column left out of this list is not found in cursors built by this class
	 * (getColumnIndex gives -1). A new column has to be added both here and in create.
	 */
	private static final String[] PROJECTION = new String[]{ Fields._ID, Fields.TITLE , Fields.COUNTER_TYPE, Fields.ROOM_ID, Fields.ORDER,
			                                                 Fields.COUNTER_NUMBER, Fields.COUNTER_ACCOUNT, Fields.ADDRESS_ID, Fields.VISIBLE_TRACKING,
			Fields.DIP_CHECK_COMPLETE, Fields.DIP_RESULT, Fields.DIP_MESSAGE, Fields.VLDC_SEND_MODE, Fields.COUNTER_NUMBER_VLDC, Fields.COUNTER_ACCOUNT_VLDC,
	Fields.DIP_MESSAGE_RAW, Fields.LAST_VALUE_ACCEPTED_DEC,Fields.LAST_VALUE_ACCEPTED_DATE_DEC, Fields.LAST_VALUE_ACCEPTED_VLDC,
			Fields.LAST_VALUE_ACCEPTED_DATE_VLDC,Fields.LAST_VALUE_ACCEPTED_WAY_VLDC,Fields.LAST_VALUE_CHECK_DATE,Fields.LAST_VALUE_PERIOD,
				Fields.LAST_VALUE_CHECK_STATUS, Fields.LAST_VLDC_SHIPPED_VALUE, Fields.DIP_ERROR_CODE};

 	private final DatabaseManager databaseManager;
	/**
	 * Compiled anew on every add call and closed right after the insert, so no reusable statement
	 * is kept between calls.
	 */
	private SQLiteStatement insertStatement;

	/**
	 * Initialized before the static block below runs, because static initializers run in textual
	 * order; the block therefore registers a non-null instance.
	 */
	private static final CounterTable instance = new CounterTable(DatabaseManager.getInstance() );

	public static CounterTable getInstance()
	{
		return instance;
	}

	private CounterTable(DatabaseManager _databaseManager)
	{
		databaseManager = _databaseManager;
		insertStatement = null;
	}

	static
	{
		// Registers the table with DatabaseManager as soon as CounterTable is loaded, for example
		// on the first getInstance call.
		DatabaseManager.getInstance().addTable( CounterTable.getInstance() );
	}

	/**
	 * Builds the table with one column for each Fields entry. Reads elsewhere go by column name,
	 * so the column order here does not matter. Both foreign keys cascade deletes from rooms and
	 * addresses, which SQLite applies only when foreign-key enforcement is on for the connection.
	 */
	public void create( SQLiteDatabase db )
	{
		String sql = "CREATE TABLE "+TNAME+" (_id INTEGER PRIMARY KEY,"+
				     Fields.TITLE+" TEXT, "+
				     Fields.COUNTER_TYPE+" INTEGER, "+
				     Fields.ORDER+" INTEGER, "+
				     Fields.ROOM_ID+" INTEGER, "+
				     Fields.COUNTER_NUMBER+" TEXT, "+
				     Fields.COUNTER_ACCOUNT+" TEXT, "+
				     Fields.VISIBLE_TRACKING+" INTEGER, "+

				     Fields.ADDRESS_ID+" INTEGER, "+
				     Fields.DIP_CHECK_COMPLETE+" INTEGER, "+
				     Fields.DIP_RESULT+" INTEGER, "+
					 Fields.DIP_MESSAGE+" TEXT, "+
					 Fields.VLDC_SEND_MODE+" INTEGER, "+
					 Fields.COUNTER_NUMBER_VLDC+" TEXT, "+
					Fields.COUNTER_ACCOUNT_VLDC+" TEXT, "+
						Fields.DIP_MESSAGE_RAW+" TEXT, "+
						Fields.LAST_VALUE_ACCEPTED_DEC+" TEXT, "+
						Fields.LAST_VALUE_ACCEPTED_DATE_DEC+" TEXT, "+
						Fields.LAST_VALUE_ACCEPTED_VLDC+" TEXT, "+
						Fields.LAST_VALUE_ACCEPTED_DATE_VLDC+" TEXT, "+
						Fields.LAST_VALUE_ACCEPTED_WAY_VLDC+" TEXT, "+
						Fields.LAST_VLDC_SHIPPED_VALUE+" TEXT, "+
					Fields.LAST_VALUE_CHECK_DATE+" INTEGER, "+
					Fields.LAST_VALUE_PERIOD+" TEXT, "+
					Fields.LAST_VALUE_CHECK_STATUS+" TEXT, "+
					Fields.DIP_ERROR_CODE+" INTEGER, "+
				     "FOREIGN KEY ("+Fields.ROOM_ID+") REFERENCES rooms("+Fields._ID+") ON DELETE CASCADE "+
					 ", FOREIGN KEY ("+Fields.ADDRESS_ID+") REFERENCES addresses("+Fields._ID+") ON DELETE CASCADE "+
				     ");";

		// The table has to exist before the index on _id can be created, so the two statements run
		// in this order.
		DatabaseManager.execSQL( db, sql);
		sql = "CREATE INDEX counter_list ON "+TNAME+" ("+Fields._ID+
				     " ASC)";
		
		DatabaseManager.execSQL( db, sql);
	}

	/**
	 * Inserts a new counter with empty number and account fields, check state
	 * DIP_STATE_IN_PROGRESS, send mode 0, error code 0, and a DIP_MESSAGE holding only "date: "
	 * plus the current time. The LAST_VALUE_* columns and LAST_VLDC_SHIPPED_VALUE are left NULL.
	 * Returns 0 without inserting when no writable database is available.
	 */
	public long add( String title, long room_id, int counter_type, int position, long address_id, boolean visibleTracking, boolean checkComplete  )
	{
		long result_id = 0;
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		if( db == null )
		{
			return result_id ;
		}
		// The sixteen column names must stay in the same order as the sixteen placeholders and the
		// bind indexes below, or values land in the wrong columns.
		String sql = "INSERT INTO "+getTableName()+" ("+ Fields.TITLE+", "+Fields.COUNTER_TYPE+", "+
					Fields.ORDER+", "+Fields.ROOM_ID+", "+Fields.COUNTER_NUMBER+", "+Fields.COUNTER_ACCOUNT+", "+
							Fields.ADDRESS_ID+", "+Fields.VISIBLE_TRACKING+", "+Fields.DIP_CHECK_COMPLETE+", "+
						Fields.DIP_RESULT+", "+Fields.DIP_MESSAGE+", "+Fields.VLDC_SEND_MODE+", "+
						Fields.COUNTER_NUMBER_VLDC+", "+Fields.COUNTER_ACCOUNT_VLDC+", "+Fields.DIP_MESSAGE_RAW+", "+
						Fields.DIP_ERROR_CODE+
				") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?, ?);";
		
		insertStatement = db.compileStatement(sql);


		// bindString rejects a null argument, so title must not be null.
		insertStatement.bindString(1, title);
		insertStatement.bindLong(2, counter_type);
		insertStatement.bindLong(3, position);
		insertStatement.bindLong(4, room_id);
		insertStatement.bindString(5, "");
		insertStatement.bindString(6, "");
		insertStatement.bindLong(7, address_id);
		insertStatement.bindLong(8, visibleTracking?1:0);
		// Stored as 1 or 0. getDeepComplete treats only 1 as true.
		int nCheckComplete = 0;
		if( checkComplete == true )
			nCheckComplete = 1;
		insertStatement.bindLong(9, nCheckComplete);
		insertStatement.bindLong(10, DIP_STATE_IN_PROGRESS);
		// With this message, getDeepMessage(cr, false) returns an empty string for a fresh
		// counter, because the text before "date" is empty.
		insertStatement.bindString(11, "date: "+ Util.getDateForLog( App.getInstance().getCurrenDate().getTime() ) );
		insertStatement.bindLong(12, 0);
		insertStatement.bindString(13, "");
		insertStatement.bindString(14, "");
		insertStatement.bindString(15, "");
		insertStatement.bindLong(16, 0);

		// executeInsert returns the row id SQLite assigned, or -1 if the insert failed; that value
		// is passed straight to the caller.
		result_id = insertStatement.executeInsert();
		insertStatement.close();
		return result_id;
	}

	/**
	 * Writes all four account and number values at once and resets DIP_CHECK_COMPLETE to 0 and
	 * DIP_RESULT to DIP_STATE_IN_PROGRESS, so the row reads as not yet checked after its account
	 * data changes. If no row has this id, nothing is changed.
	 */
	public void updateAccountInfo(  String counter_number, String counter_account,  String vldc_counter_account, String vldc_counter_number, long id  )
	{
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		if( db == null )
			return;

		ContentValues val = new ContentValues();
		val.put( Fields.COUNTER_NUMBER, counter_number );
		val.put( Fields.COUNTER_ACCOUNT, counter_account );
		val.put( Fields.COUNTER_ACCOUNT_VLDC, vldc_counter_account );
		val.put( Fields.COUNTER_NUMBER_VLDC, vldc_counter_number );
		val.put( Fields.DIP_CHECK_COMPLETE, 0 );
		val.put( Fields.DIP_RESULT, DIP_STATE_IN_PROGRESS );

		// The id is appended as a number, giving for example "_id = 42". Every single-row update
		// below builds its selection the same way.
		final String selection = new StringBuilder(Fields._ID).append(" = ").append(id).toString();
		db.update(getTableName(), val, selection, null);
	}

	/**
	 * Sets only the second account column. getCounterAccountVLDC calls this to store the value it
	 * derived from COUNTER_ACCOUNT.
	 */
	public void updateVLDCAccount( String value, long id  )
	{
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		if( db == null )
			return;

		ContentValues val = new ContentValues();
		val.put( Fields.COUNTER_ACCOUNT_VLDC, value );
		final String selection = new StringBuilder(Fields._ID).append(" = ").append(id).toString();
		db.update(getTableName(), val, selection, null);
	}

	public void updateVLDCNumber( String value, long id  )
	{
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		if( db == null )
			return;

		ContentValues val = new ContentValues();
		val.put( Fields.COUNTER_NUMBER_VLDC, value );
		final String selection = new StringBuilder(Fields._ID).append(" = ").append(id).toString();
		db.update(getTableName(), val, selection, null);
	}

	/**
	 * Writes invisibleState unchanged into VISIBLE_TRACKING. getVisibleTracking reads the column
	 * back as true only when it holds 1.
	 */
	public void updateInvisibleState(long counter_id, boolean invisibleState) {
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		if( db == null )
			return;

		ContentValues val = new ContentValues();
		val.put(Fields.VISIBLE_TRACKING, invisibleState);
		final String selection = new StringBuilder(Fields._ID).append(" = ").append(counter_id).toString();
		db.update(getTableName(), val, selection, null);
	}

	/**
	 * When checkTwoTarrifs is true, the given counter_type is ignored and TYPE_ENERGO_NIGHT (3) is
	 * stored. Otherwise counter_type is stored as given; for example, 4 stays TYPE_GAS.
	 */
	public void updateCounterType(long counter_id, int counter_type, boolean checkTwoTarrifs) {
		if( checkTwoTarrifs == true ) {
			counter_type = CounterTable.TYPE_ENERGO_NIGHT;
		}

		SQLiteDatabase db = databaseManager.getWritableDatabase();
		if( db == null )
			return;

		ContentValues val = new ContentValues();
		val.put( Fields.COUNTER_TYPE, counter_type );
		final String selection = new StringBuilder(Fields._ID).append(" = ").append(counter_id).toString();
		db.update(getTableName(), val, selection, null);
	}

	/**
	 * Only chooses between the two electricity codes: true stores TYPE_ENERGO_NIGHT (3) and false
	 * stores TYPE_ENERGO_DAY (2), whatever type the row held before.
	 */
	public void updateCounterType(long counter_id, boolean checkTwoTarrifs)
	{
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		if( db == null )
			return;

		ContentValues val = new ContentValues();
		if( checkTwoTarrifs == true )
			val.put( Fields.COUNTER_TYPE, CounterTable.TYPE_ENERGO_NIGHT );
		else
			val.put( Fields.COUNTER_TYPE, CounterTable.TYPE_ENERGO_DAY );
		final String selection = new StringBuilder(Fields._ID).append(" = ").append(counter_id).toString();
		db.update(getTableName(), val, selection, null);
	}

	/**
	 * Moves the counter to another room by rewriting ROOM_ID only; ADDRESS_ID stays as it was.
	 */
	public void updateCounterRoom( long row_id, long room_id )
	{
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		if( db == null )
			return;

		ContentValues val = new ContentValues();
		val.put( Fields.ROOM_ID, room_id );
		final String selection = new StringBuilder(Fields._ID).append(" = ").append(row_id).toString();
		db.update(getTableName(), val, selection, null);
	}

	/**
	 * Stored as 1 or 0, matching what add writes and what getDeepComplete expects.
	 */
	public void updateDipComplete(long counter_id, boolean check_complete) {
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		if( db == null )
			return;

		ContentValues val = new ContentValues();
		val.put( Fields.DIP_CHECK_COMPLETE, check_complete?1:0 );
		final String selection = new StringBuilder(Fields._ID).append(" = ").append(counter_id).toString();
		db.update(getTableName(), val, selection, null);
	}

	/**
	 * No selection is given, so every counter row gets the same flag.
	 */
	public void updateAllDipComplete(boolean  bCheckComplete ) {
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		if( db == null )
			return;

		ContentValues val = new ContentValues();
		val.put( Fields.DIP_CHECK_COMPLETE, bCheckComplete?1:0 );

		db.update(getTableName(), val, null, null);
	}

	/**
	 * Null texts become empty before the current time is appended, so both columns end in " date:
	 * <time>"; for example, "No data" is stored as "No data date: <time>". The error code is
	 * written only when errorNumber is non-null, so a null keeps the previous code.
	 */
	public void updateDipMessage(long row_id, String message, String message_raw, @Nullable Integer errorNumber) {
		if( message == null )
			message = "";
		if( message_raw == null )
			message_raw = "";

		SQLiteDatabase db = databaseManager.getWritableDatabase();
		if( db == null )
			return;

		ContentValues val = new ContentValues();
		// getDeepMessage later cuts the text at "date", which removes the suffix added here.
		val.put( Fields.DIP_MESSAGE, message+" date: "+Util.getDateForLog( App.getInstance().getCurrenDate().getTime() ) );
		val.put( Fields.DIP_MESSAGE_RAW, message_raw+" date: "+ Util.getDateForLog( App.getInstance().getCurrenDate().getTime() ) );
		if( errorNumber != null )
		    val.put( Fields.DIP_ERROR_CODE, errorNumber );

		final String selection = new StringBuilder(Fields._ID).append(" = ").append(row_id).toString();
		db.update(getTableName(), val, selection, null);
	}

	/**
	 * Any int is stored as given. The DIP_STATE_* constants are the values this class itself
	 * writes.
	 */
	public void updateDipResult(long counter_id, int result)
	{
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		if( db == null )
			return;

		ContentValues val = new ContentValues();
		val.put( Fields.DIP_RESULT, result );
		final String selection = new StringBuilder(Fields._ID).append(" = ").append(counter_id).toString();
		db.update(getTableName(), val, selection, null);
	}

	/**
	 * Stored as given; add starts every row at 0.
	 */
	public void updateVLDCsendMode(long counter_id, int send_mode) {
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		if( db == null )
			return;

		ContentValues val = new ContentValues();
		val.put( Fields.VLDC_SEND_MODE, send_mode );

		final String selection = new StringBuilder(Fields._ID).append(" = ").append(counter_id).toString();
		db.update(getTableName(), val, selection, null);
	}

	/**
	 * Like the other LAST_VALUE_* setters below, this overwrites one column of one row; each of
	 * these columns is NULL until its setter is first called.
	 */
	public void updateLastValueAcceptedDec( long counter_id, String value_data  ) {
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		if( db == null )
			return;

		ContentValues val = new ContentValues();
		val.put( Fields.LAST_VALUE_ACCEPTED_DEC, value_data );
		final String selection = new StringBuilder(Fields._ID).append(" = ").append(counter_id).toString();
		db.update(getTableName(), val, selection, null);
	}

	public void updateLastValueAcceptedDateDec( long counter_id, String value_data  ) {
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		if( db == null )
			return;

		ContentValues val = new ContentValues();
		val.put( Fields.LAST_VALUE_ACCEPTED_DATE_DEC, value_data );
		final String selection = new StringBuilder(Fields._ID).append(" = ").append(counter_id).toString();
		db.update(getTableName(), val, selection, null);
	}

	public void updateLastValueAcceptedVLDC( long counter_id, String value_data  ) {
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		if( db == null )
			return;

		ContentValues val = new ContentValues();
		val.put( Fields.LAST_VALUE_ACCEPTED_VLDC, value_data );
		final String selection = new StringBuilder(Fields._ID).append(" = ").append(counter_id).toString();
		db.update(getTableName(), val, selection, null);
	}

	public void updateLastValueAcceptedDateVLDC( long counter_id, String value_data  ) {
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		if( db == null )
			return;

		ContentValues val = new ContentValues();
		val.put( Fields.LAST_VALUE_ACCEPTED_DATE_VLDC, value_data );
		final String selection = new StringBuilder(Fields._ID).append(" = ").append(counter_id).toString();
		db.update(getTableName(), val, selection, null);
	}

	public void updateLastValueAcceptedShippedVLDC( long counter_id, String value_data  ) {
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		if( db == null )
			return;

		ContentValues val = new ContentValues();
		val.put( Fields.LAST_VLDC_SHIPPED_VALUE, value_data );
		final String selection = new StringBuilder(Fields._ID).append(" = ").append(counter_id).toString();
		db.update(getTableName(), val, selection, null);
	}

	public void updateLastValueAcceptedWayVLDC( long counter_id, String value_data  ) {
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		if( db == null )
			return;

		ContentValues val = new ContentValues();
		val.put( Fields.LAST_VALUE_ACCEPTED_WAY_VLDC, value_data );
		final String selection = new StringBuilder(Fields._ID).append(" = ").append(counter_id).toString();
		db.update(getTableName(), val, selection, null);
	}

	/**
	 * This column is INTEGER, unlike the neighbouring text columns, and getLastValueCheckDate
	 * reads it back as a long.
	 */
	public void updateLastValueCheckDate( long counter_id, long value_data  ) {
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		if( db == null )
			return;

		ContentValues val = new ContentValues();
		val.put( Fields.LAST_VALUE_CHECK_DATE, value_data );
		final String selection = new StringBuilder(Fields._ID).append(" = ").append(counter_id).toString();
		db.update(getTableName(), val, selection, null);
	}

	public void updateLastValuePeriod( long counter_id, String value_data  ) {
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		if( db == null )
			return;

		ContentValues val = new ContentValues();
		val.put( Fields.LAST_VALUE_PERIOD, value_data );
		final String selection = new StringBuilder(Fields._ID).append(" = ").append(counter_id).toString();
		db.update(getTableName(), val, selection, null);

	}

	public void updateLastValueCheckStatus( long counter_id, String value_data  ) {
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		if( db == null )
			return;

		ContentValues val = new ContentValues();
		val.put( Fields.LAST_VALUE_CHECK_STATUS, value_data );
		final String selection = new StringBuilder(Fields._ID).append(" = ").append(counter_id).toString();
		db.update(getTableName(), val, selection, null);
	}

	/**
	 * Removes the row with this id, passing the id as a bound argument. An id that matches no row
	 * removes nothing.
	 */
	public void deleteById(long id)
	{
		SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
		String where_clause = Fields._ID+" = ?";
		String[] where_array = new String[1];
		where_array[0] = String.valueOf( id );

		db.delete( getTableName(), where_clause, where_array);
	}
	
	/**
	 * No where clause is given, so every counter row is removed.
	 */
	public void deleteAll()
	{
		SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
		db.delete( getTableName(), null, null);
	}
	
	/**
	 * Returns at most one row, since _id is the primary key. The caller must close the cursor, as
	 * getCounterItemById does.
	 */
	public  Cursor getById( long id )
    {
        final SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
        final String selection = new StringBuilder(Fields._ID).append(" = ?").toString();
        return db.query( getTableName(), getProjection(), selection, new String[]{String.valueOf(id)}, null, null, getListOrder() );
    }

    /**
     * Same filter and order as getByRoomId: both match ROOM_ID (the "itemid" column) and sort by
     * ORDER.
     */
    public  Cursor getByItemId( long id ) {
        final SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
        final String selection = new StringBuilder(Fields.ROOM_ID).append(" = ?").toString();
        return db.query( getTableName(), getProjection(), selection, new String[]{String.valueOf(id)}, null, null, getListOrder() );
    }

	/**
	 * Returns the counters of one address sorted by ROOM_ID, so counters of the same room come out
	 * next to each other.
	 */
	public  Cursor getByAddressId( long id ) {
		final SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
		final String selection = new StringBuilder(Fields.ADDRESS_ID).append(" = ?").toString();
		return db.query( getTableName(), getProjection(), selection, new String[]{String.valueOf(id)}, null, null, getListOrderRoomId() );
	}

	/**
	 * Same address filter, but sorted by COUNTER_TYPE; for example, cold water counters (0) come
	 * before gas counters (4).
	 */
	public  Cursor getByAddressIdOrderType( long id ) {
		final SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
		final String selection = new StringBuilder(Fields.ADDRESS_ID).append(" = ?").toString();
		return db.query( getTableName(), getProjection(), selection, new String[]{String.valueOf(id)}, null, null, getListOrderRoom() );
	}

	public  Cursor getByRoomId( long id ) {
		final SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
		final String selection = new StringBuilder(Fields.ROOM_ID).append(" = ?").toString();
		return db.query( getTableName(), getProjection(), selection, new String[]{String.valueOf(id)}, null, null, getListOrder() );
	}
    
    protected String getTableName()
    {
        return TNAME;
    }

   protected String[] getProjection()
    {
        return PROJECTION;
    }
   
   /**
    * Sort column used by getById, getByItemId and getByRoomId.
    */
   protected String getListOrder()
   {
	   return Fields.ORDER;
   }

	protected String getListOrderRoom()
	{
		return Fields.COUNTER_TYPE;
	}

	protected String getListOrderRoomId() { return Fields.ROOM_ID; }


   /**
    * These static getters read the current row by column name, so they work on any cursor built
    * from PROJECTION regardless of column order. The caller must already have moved the cursor
    * onto a row.
    */
   public static long getId( Cursor cr )
   {
	   return cr.getLong( cr.getColumnIndex( CounterTable.Fields._ID ) );
   }

	public static long getRoomId( Cursor cr )
	{
		return cr.getLong( cr.getColumnIndex( CounterTable.Fields.ROOM_ID ) );
	}

   public static  String getTitle( Cursor cr )
   {
	   return cr.getString( cr.getColumnIndex( CounterTable.Fields.TITLE ) );
   }

   public static int getCounterType( Cursor cr )
   {
	   return cr.getInt( cr.getColumnIndex( CounterTable.Fields.COUNTER_TYPE ) );
   }

    public static long getAddressID( Cursor cr )
    {
        return cr.getLong( cr.getColumnIndex( CounterTable.Fields.ADDRESS_ID ) );
    }

   /**
    * Only the stored value 1 counts as true; 0 or any other number gives false.
    */
   public static boolean getVisibleTracking(Cursor cr) {
	   int result = cr.getInt( cr.getColumnIndex( CounterTable.Fields.VISIBLE_TRACKING));
	   return result == 1;
   }

	/**
	 * Applies the same rule as getVisibleTracking, here to DIP_CHECK_COMPLETE.
	 */
	public static boolean getDeepComplete(Cursor cr) {
		int result = cr.getInt( cr.getColumnIndex( CounterTable.Fields.DIP_CHECK_COMPLETE) );
		return result == 1;
	}
	public static int  getVLDC_send(Cursor cr) {
		return cr.getInt( cr.getColumnIndex( CounterTable.Fields.VLDC_SEND_MODE) );
	}
	public static int  getErrorCode(Cursor cr) {
		return cr.getInt( cr.getColumnIndex( CounterTable.Fields.DIP_ERROR_CODE) );
	}

	public static String getLastValueAcceptedDec(Cursor cr) {
		return cr.getString( cr.getColumnIndex( CounterTable.Fields.LAST_VALUE_ACCEPTED_DEC) );
	}

	public static String getLastValueAcceptedDateDec(Cursor cr) {
		return cr.getString( cr.getColumnIndex( CounterTable.Fields.LAST_VALUE_ACCEPTED_DATE_DEC) );
	}


	public static String getLastValueAcceptedVLDC(Cursor cr) {
		return cr.getString( cr.getColumnIndex( CounterTable.Fields.LAST_VALUE_ACCEPTED_VLDC) );
	}

	public static String getLastValueAcceptedDateVLDC(Cursor cr) {
		return cr.getString( cr.getColumnIndex( CounterTable.Fields.LAST_VALUE_ACCEPTED_DATE_VLDC) );
	}

	public static String getLastVLDCShippedValue(Cursor cr) {
		return cr.getString( cr.getColumnIndex( CounterTable.Fields.LAST_VLDC_SHIPPED_VALUE) );
	}

	public static String getLastValueAcceptedWay(Cursor cr) {
		return cr.getString( cr.getColumnIndex( CounterTable.Fields.LAST_VALUE_ACCEPTED_WAY_VLDC) );
	}

	public static long getLastValueCheckDate(Cursor cr) {
		return cr.getLong( cr.getColumnIndex( CounterTable.Fields.LAST_VALUE_CHECK_DATE) );
	}

	public static String getLastValuePeriod(Cursor cr) {
		return cr.getString( cr.getColumnIndex( CounterTable.Fields.LAST_VALUE_PERIOD) );
	}

	public static String getLastValueCheckStatus(Cursor cr) {
		return cr.getString( cr.getColumnIndex( CounterTable.Fields.LAST_VALUE_CHECK_STATUS) );
	}


	public static int getDeepResult(Cursor cr) {
		return cr.getInt( cr.getColumnIndex( CounterTable.Fields.DIP_RESULT) );
	}

	/**
	 * Returns the stored text unchanged when fullMessage is true, when the text is empty, or when
	 * it has no "date". Otherwise it cuts before the first "date": "No data date: <time>" gives
	 * "No data " with its trailing space. A message whose own wording contains "date" is cut at
	 * that earlier spot.
	 */
	public static String getDeepMessage(Cursor cr, boolean fullMessage)
	{
		String result = cr.getString( cr.getColumnIndex( CounterTable.Fields.DIP_MESSAGE ) );
		if( fullMessage == true || TextUtils.isEmpty( result ) || !result.contains( "date" ))
			return result;

		return result.substring(0, result.indexOf( "date" ));

	}

	/**
	 * Returns the raw text whole, including the " date: <time>" suffix, unlike the short form of
	 * getDeepMessage.
	 */
	public static String getRawMessage(Cursor cr) {
		return cr.getString( cr.getColumnIndex( CounterTable.Fields.DIP_MESSAGE_RAW));
	}



	public static  int getOrder( Cursor cr )
   {
	   return cr.getInt( cr.getColumnIndex( CounterTable.Fields.ORDER ) );
   }

   public static  String getCounterNumber( Cursor cr )
   {
	   return cr.getString( cr.getColumnIndex( CounterTable.Fields.COUNTER_NUMBER ) );
   }

	public static  String getCounterNumberVLDC( Cursor cr )
	{
		return cr.getString( cr.getColumnIndex( CounterTable.Fields.COUNTER_NUMBER_VLDC ) );
	}

   /**
    * Returns the part of COUNTER_ACCOUNT before accountSeparator, or the whole value when there is
    * no separator; null or empty gives "".
    */
   public static  String getCounterAccountFirst( Cursor cr )
   {
	   return getAccountNum(cr.getString( cr.getColumnIndex( CounterTable.Fields.COUNTER_ACCOUNT ) ), false) ;
   }

	/**
	 * Prefers COUNTER_ACCOUNT_VLDC. When that is empty, it takes the part of COUNTER_ACCOUNT after
	 * accountSeparator and, if that part is non-empty, writes it back with updateVLDCAccount. A
	 * read can therefore write to the database, while the open cursor still shows the old empty
	 * value. For example, COUNTER_ACCOUNT "111µ222" with an empty second column returns "222" and
	 * stores it.
	 */
	public static  String getCounterAccountVLDC( Cursor cr )
	{
		String vldcAccount = cr.getString( cr.getColumnIndex( CounterTable.Fields.COUNTER_ACCOUNT_VLDC ) );
		if( !TextUtils.isEmpty( vldcAccount ))
			return vldcAccount;

		// fall back to the part of the combined account after the separator and store it
		vldcAccount = getAccountNum(cr.getString( cr.getColumnIndex( CounterTable.Fields.COUNTER_ACCOUNT ) ), true) ;
		if( !TextUtils.isEmpty( vldcAccount ) ) {
			String vldcAccount2 = cr.getString( cr.getColumnIndex( CounterTable.Fields.COUNTER_ACCOUNT_VLDC ) );
			if( TextUtils.isEmpty( vldcAccount2 ) )
			getInstance().updateVLDCAccount(vldcAccount, cr.getInt(cr.getColumnIndex(CounterTable.Fields._ID)));
		}
		return vldcAccount;
	}

    /**
     * Builds a CounterItem from the row with this id, or returns null when no row matches; the
     * cursor is closed either way. The title argument is passed as null, and the DIP message is
     * taken in its short form. Because this calls getCounterAccountVLDC, loading an item can also
     * fill COUNTER_ACCOUNT_VLDC in the database.
     */
    public CounterItem getCounterItemById( long id )
    {
        Cursor counter_cr = getById( id );

        CounterItem counter = null;
        if( counter_cr.moveToFirst() )
        {
            counter = new CounterItem(CounterTable.getId( counter_cr ), CounterTable.getCounterType( counter_cr ), null, CounterTable.getRoomId( counter_cr ), CounterTable.getCounterNumber( counter_cr ),
									  CounterTable.getCounterAccountFirst( counter_cr ), CounterTable.getCounterNumberVLDC( counter_cr ), CounterTable.getCounterAccountVLDC( counter_cr ), getDeepComplete(counter_cr), getDeepResult(counter_cr), getDeepMessage(counter_cr, false), getVLDC_send(counter_cr),
									  getErrorCode(counter_cr));
        }

        counter_cr.close();

        return counter;
    }

	/**
	 * Resets DIP_RESULT to DIP_STATE_IN_PROGRESS on every row, leaving DIP_CHECK_COMPLETE and the
	 * messages untouched.
	 */
	public void clearDipResult()
	{
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		if( db == null )
			return;

		ContentValues val = new ContentValues();

		val.put( Fields.DIP_RESULT, DIP_STATE_IN_PROGRESS );

		db.update(getTableName(), val, null, null);

	}

	/**
	 * Splits a combined account at the first accountSeparator. With isVldcAccount true it returns
	 * the text after the separator, or "" when there is no separator or nothing follows it. With
	 * false it returns the text before the separator, or the whole string when there is none. Null
	 * or empty input gives "" in both modes. For example, "123µ456" gives "456" or "123", "123"
	 * gives "" or "123", and "µ456" gives "456" or "".
	 */
	public static String getAccountNum(String account_name, boolean isVldcAccount )
	{
		if( isVldcAccount ) {
			if (TextUtils.isEmpty(account_name)) {
				return "";
			}
			if (account_name.contains( accountSeparator )) {
				// The + 1 skips the one-character separator, and length() as the end index takes
				// the rest of the string.
				String result = account_name.substring(account_name.indexOf( accountSeparator ) + 1, account_name.length() );
				if (TextUtils.isEmpty(result)) {
					return "";
				}
				return result;
			}
				return "";
		}
		else
		{
			if( TextUtils.isEmpty( account_name ) )
			{
				return "";
			}

			String result = account_name;
			if( account_name.contains( accountSeparator )) {
				result = account_name.substring(0, account_name.indexOf( accountSeparator ) ) ;
				if( TextUtils.isEmpty( result ))
					return "";
			}

			return result;
		}
	}

	/**
	 * Returns a short label per type. The day and night electricity types share one label, and any
	 * other value gets the fallback label.
	 */
	public static String getShotCounterName( int type )
	{
		switch( type )
		{
			case TYPE_COLD_WATER:
				return "ХВС";
			case TYPE_HOT_WATER:
				return "ГВС";
			case TYPE_ENERGO_DAY:
				return "Эл-во";
			case TYPE_ENERGO_NIGHT:
				return "Эл-во";
			case TYPE_GAS:
				return "Газ";
			case TYPE_HEATER:
				return "Тепло";


			default:
				return "нет";
		}
	}

	/**
	 * Returns a long label per type. Unlike the short labels, these tell the one-reading
	 * electricity type (2) apart from the two-reading type (3); unknown values get the fallback
	 * label.
	 */
	public static String getStringCounterNameByID( int id )
	{
		switch( id )
		{
			case TYPE_COLD_WATER:
				return "Холодная вода";
			case TYPE_HOT_WATER:
				return "Горячая вода";
			case TYPE_ENERGO_DAY:
				return "Электричество одно показание";
			case TYPE_ENERGO_NIGHT:
				return "Электричество два показания";
			case TYPE_GAS:
				return "Газ";
			case TYPE_HEATER:
				return "Теплосчетчик";


			default:
				return "неизвестное";
		}
	}

	/**
	 * Returns the same labels as getStringCounterNameByID, except that both electricity types
	 * share one label.
	 */
	public static String getStringCounterNameByIDEmail( int id )
	{
		switch( id )
		{
			case TYPE_COLD_WATER:
				return "Холодная вода";
			case TYPE_HOT_WATER:
				return "Горячая вода";
			case TYPE_ENERGO_DAY:
				return "Электричество";
			case TYPE_ENERGO_NIGHT:
				return "Электричество";
			case TYPE_GAS:
				return "Газ";
			case TYPE_HEATER:
				return "Теплосчетчик";


			default:
				return "неизвестное";
		}
	}

	

}
