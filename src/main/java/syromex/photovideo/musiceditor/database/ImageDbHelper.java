/*
 * Keeps the editor's photo list in a local SQLite file. On construction it either opens an
 * existing file at the app's database path or first copies a bundled copy out of the assets. The
 * other methods then insert, reorder, load and clear image rows. Each of updateImagePosition,
 * insertImageRecord, loadAllRecords and clearAll takes the helper's writable connection and closes
 * it before returning, while openDatabase keeps a separate read-write handle in the public
 * database field that close() releases. onCreate only adds missing tables, so it can run on the
 * copied file and on a fresh one alike.
 */
package syromex.photovideo.musiceditor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;

import syromex.photovideo.musiceditor.model.ImageRecord;
import syromex.photovideo.musiceditor.utils.DeviceUtils;

public class ImageDbHelper extends SQLiteOpenHelper {


	/**
	 * The same name is used for the asset that gets copied and for the file under the databases
	 * directory.
	 */
	private static String databaseName = "imgdata.sqlite";
	public SQLiteDatabase database;
	private String databasePath = "";
	private static String imageTable = "imagedetail";
	private static String cropTable = "cropdetail";
	private static String instaTable = "instaimage";
	private Context context;

	public ImageDbHelper(Context context) {
		super(context, databaseName, null, 1);
		this.context = context;
		// Parent directory of the database path plus a trailing slash, so databasePath +
		// databaseName is the full file path used by databaseExists, copyDatabaseFromAssets and
		// openDatabase.
		this.databasePath = this.context.getDatabasePath(databaseName).getParent() + "/";
		boolean dbExists = databaseExists();
		// An existing file is opened as it is; otherwise the bundled copy is written out first,
		// and on that branch the database field is left null because openDatabase is not called.
		if (dbExists) {
			openDatabase();

		} else {
			prepareDatabase();
		}
	}

	/**
	 * Only checks that the file is present on disk, not that it holds a readable SQLite database.
	 */
	private boolean databaseExists() {
		boolean exists = false;
		try {
			File dbfile = new File(databasePath + databaseName);
			exists = dbfile.exists();
		} catch (SQLiteException e) {
			System.out.println("Database doesn't exist");
		}
		return exists;
	}

	// Copies the bundled database file from assets into the app's databases directory.
	private void copyDatabaseFromAssets() throws IOException {
		InputStream input = context.getAssets().open(databaseName);
		OutputStream output = new FileOutputStream(databasePath + databaseName);
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which ends the loop, and each pass writes only the
		// bytes actually read, so a short final chunk is not padded.
		while ((length = input.read(buffer)) > 0) {
			output.write(buffer, 0, length);
		}
		output.flush();
		output.close();
		input.close();
	}

	public void prepareDatabase() {
		boolean dbExist = databaseExists();
		if (!dbExist) {
			// Opening through the helper creates the databases directory and a new database file
			// there, so copyDatabaseFromAssets has a directory to write into; the copy then
			// replaces that file's contents.
			this.getReadableDatabase();

			try {
				copyDatabaseFromAssets();
			} catch (IOException e) {
				e.printStackTrace();
				// A failed copy becomes an Error, so the constructor throws rather than returning
				// a helper without its bundled data.
				throw new Error("Error copying database");
			}
		}
	}

	public void updateImagePosition(int indexId, int imgPos) {
		SQLiteDatabase db = this.getWritableDatabase();
		String[] whereArgs = {String.valueOf(indexId)};
		ContentValues contentValues = new ContentValues();
		contentValues.put("imgpos", imgPos);
		// Every row whose indexid matches is updated; if none matches, no row changes and no error
		// is raised.
		db.update(imageTable, contentValues," indexid = ?", whereArgs);
		db.close();


	}

	public void insertImageRecord(ImageRecord record) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("indexid", record.getIndexId());
		values.put("imgid", record.getImgId());
		values.put("imguri", record.getImgUri());
		values.put("cropindex", record.getCropIndex());
		values.put("isfb", record.getIsFb());
		values.put("imgpos", record.getImgPos());
		values.put("isdrop", record.getIsDrop());
		// Rows are appended with no uniqueness check, so inserting the same indexid twice leaves
		// two rows, and updateImagePosition will change both.
		db.insert(imageTable, null, values);
		db.close();

	}

	public void openDatabase() {
		String dbPath = databasePath + databaseName;
		database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
		// Runs the CREATE TABLE IF NOT EXISTS statements on the opened file, which adds any table
		// the file lacks and leaves existing tables and rows as they are.
		onCreate(database);
	}

	public void loadAllRecords() {
		// Rows come in imgpos order, so photos are appended in display position order. Nothing
		// here clears DeviceUtils.photos first.
		String selectQuery = "SELECT  * FROM " + imageTable +" Order By imgpos";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				ImageRecord record = new ImageRecord();
				// Columns are read by position, so indexes 0 to 6 must match the column order of
				// imagedetail in onCreate; a NULL in an integer column makes Integer.parseInt
				// throw.
				record.indexId = Integer.parseInt(cursor.getString(0));
				record.imgId = Integer.parseInt(cursor.getString(1));
				record.imgUri = cursor.getString(2);
				record.cropIndex = Integer.parseInt(cursor.getString(3));
				// insertImageRecord stores the flags as 1 or 0.
				record.isFb = cursor.getInt(4) != 0;
				record.imgPos = Integer.parseInt(cursor.getString(5));
				record.isDrop = cursor.getInt(6) != 0;
				DeviceUtils.photos.add(record);

			} while (cursor.moveToNext());
		}
		cursor.close();
		Cursor cropCursor = db.rawQuery("SELECT  * FROM " + cropTable, null);
		if (cropCursor.moveToFirst()) {
			do {
				int cropIndex = Integer.parseInt(cropCursor.getString(0));
				HashSet<String> imageUris = new HashSet<>();
				imageUris.add(cropCursor.getString(1));


			} while (cropCursor.moveToNext());
		}
		cropCursor.close();


		db.close();
	}


	@Override
	public synchronized void close() {
		// database is set only by openDatabase, so it is null when the helper was built through
		// the asset-copy path.
		if (database != null) {
			database.close();
		}
		super.close();
	}

	/**
	 * The helper is built with version 1 and nothing here migrates, so raising the version passed
	 * to super would apply no schema changes.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	public void clearAll()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// Only imagedetail and cropdetail are emptied; rows in instaimage are kept.
		db.delete(imageTable, null, null);
		db.delete(cropTable, null, null);
		db.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String createInstaTable = "CREATE TABLE IF NOT EXISTS " + instaTable + "(imguri VARCHAR)";
		db.execSQL(createInstaTable);
		String createImageTable = "CREATE TABLE IF NOT EXISTS " + imageTable + "(indexid INTEGER,imgid INTEGER,imguri VARCHAR,cropindex INTEGER,isfb BOOL,imgpos INTEGER,isdrop BOOL)";
		db.execSQL(createImageTable);
		String createCropTable = "CREATE TABLE IF NOT EXISTS " + cropTable + "(cropindex INTEGER,imguri VARCHAR)";
		db.execSQL(createCropTable);
	}


}
