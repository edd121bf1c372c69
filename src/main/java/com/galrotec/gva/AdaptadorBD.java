/*
 * Installs a prebuilt SQLite database from the app's assets and reads and writes its favourites
 * table. The constructor stores the shared static context and database directory, then builds the
 * helper. The helper's constructor checks whether the database file can be opened and, if not,
 * copies the asset over it. open() must be called before any table method, because they all use
 * bdatos, which only open() assigns. Reads return cursors placed on their first row, or they map
 * rows to Oferta objects by column index.
 */
package com.galrotec.gva;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class AdaptadorBD {
	/**
	 * Passed to the helper; since onCreate and onUpgrade are empty, the tables come only from the
	 * copied asset.
	 */
	private static final int VERSION_BD = 1;
	private static final String NOMBRE_BD = "bbddtrabajoservef";
	private static final String NOMBRE_TABLA_FAVORITAS = "ofertaspreferidas";
	public static final String ID_LOG = "Gestor de base de datos";
	/**
	 * Static and overwritten by every constructor call, so the static copy routine uses the
	 * context of the most recently built adapter.
	 */
	private static Context contexto = null;
	private SQLiteDatabase bdatos;
	private AuxiliarBD AuxBD;
	/**
	 * Replaced in the constructor before the helper is built, so the existence check and the copy
	 * use the platform's real database directory.
	 */
	private static String DB_PATH = "/data/data/com.galrotec.gva/databases/";
	/**
	 * Streams the asset that has the same name as the database over the file at DB_PATH +
	 * NOMBRE_BD, replacing whatever the file held.
	 */
	private static void copiarBaseDatos() throws IOException{

		// Abrimos la base de datos de nuestra aplicación como inputstream
		InputStream myInput = contexto.getAssets().open(NOMBRE_BD);

		// Path a la base de datos vacia
		String outFileName = DB_PATH + NOMBRE_BD;
		// Abrimos la base de datos vacía como outputstream
		OutputStream myOutput = new FileOutputStream(outFileName);
		// Transferimos los bytes de inputfile a outputfile
		byte[] buffer = new byte[1024];
		int length;

		// read returns -1 at end of stream, which ends the loop; a 2500-byte asset is written as
		// 1024, 1024 and 452 bytes.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);

		}
		// Cerramos los streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	/**
	 * Its constructor does the install, so building it is enough to have the file in place before
	 * getWritableDatabase is ever called.
	 */
	private static class AuxiliarBD extends SQLiteOpenHelper {
		AuxiliarBD(Context context) {
			super(context, NOMBRE_BD, null, VERSION_BD);
			try {
				// A failed copy surfaces as Error rather than IOException, so this catch does not
				// stop it and it propagates out of the AdaptadorBD constructor.
				this.crearDataBase();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		@Override
		public void onCreate(SQLiteDatabase bd) {
		}
		@Override
		public void onUpgrade(SQLiteDatabase bd, int oldVersion, int newVersion) {

		}
		/**
		 * Crea una base de datos vacía en el sistema y la reescribe con nuestro fichero de base de datos.
		 * */
		public void crearDataBase() throws IOException{

			// Without this check the asset would be copied on every launch, wiping any favourites
			// saved since the last launch.
			boolean dbExist = comprobarBaseDatos();

			if(!dbExist){
				// Opening the database first creates the databases directory and an empty file, so
				// the output stream below has a path to write to; it is closed so that no connection
				// to the empty file outlives the copy that overwrites it.
				this.getReadableDatabase();
				this.close();
				try {
					copiarBaseDatos();
				} catch (IOException e) {
					throw new Error("Error al copiar la Base de Datos");
				}
			}
		}
		/**
		 * Comprueba si la base de datos existe para evitar volver a copiar la base
		 * cada vez que se abra el aplicativo.
		 *
		 */
		private boolean comprobarBaseDatos(){
			SQLiteDatabase checkDB = null;
			try{
				// Opened read-only purely as a probe: any SQLiteException, such as a missing or
				// unreadable file, leaves checkDB null and counts as "not installed".
				checkDB = SQLiteDatabase.openDatabase(DB_PATH+NOMBRE_BD, null, SQLiteDatabase.OPEN_READONLY);
			}catch(SQLiteException e){
			}
			if(checkDB != null){
				// Closed at once so the probe leaves no open handle on the file that may be
				// overwritten next.
				checkDB.close();
			}
			return checkDB != null ? true : false;
		}
	}

	public AdaptadorBD(Context ctx) {
		contexto = ctx;
		// getParent returns the directory without a trailing slash, so one is added before the
		// name is appended.
		DB_PATH = ctx.getDatabasePath(NOMBRE_BD).getParent() + "/";
		AuxBD = new AuxiliarBD(contexto);
	}

	/**
	 * Returns this so that calls can be chained, as in new AdaptadorBD(ctx).open().
	 */
	public AdaptadorBD open() throws SQLException {
		bdatos = AuxBD.getWritableDatabase();
		return this;
	}

	public void close() {
		// Closes the helper's connection; bdatos still refers to it, so open() must run again
		// before any further table call.
		AuxBD.close();
	}

	// Claves de las columnas
	public static final String TF_ID = "id";
	public static final String TF_CODIGO = "codigo";
	public static final String TF_DESCRIPCION = "descripcion";
	public static final String TF_FECHA = "fecha";
	public static final String TF_LINK = "link";
	public static final String TF_PROVINCIA = "provincia";
	public static final String TF_PAIS = "pais";
	public static final String TF_SEGUIMIENTO = "seguimiento";
	public static final String TF_TITULO = "titulo";
	public static final String TF_OCUPACION = "ocupacion";
	public static final String TF_FECHA_SEG = "fecha_cambio_segui";

	/**
	 * The id is not supplied and is left to the table; the result is the new row id, or -1 if
	 * SQLiteDatabase.insert fails.
	 */
	public long insertarFilaFavorito(String codigo, String desc, String fecha, String link, String ocupa, 
			String pais, String provin, String titulo, String seguimiento, String fecha_segui ) {

		ContentValues valores = new ContentValues();
		valores.put(TF_CODIGO, codigo);
		valores.put(TF_DESCRIPCION, desc);
		valores.put(TF_FECHA, fecha);
		valores.put(TF_LINK, link);
		valores.put(TF_OCUPACION, ocupa);
		valores.put(TF_PAIS, pais);
		valores.put(TF_PROVINCIA, provin);
		valores.put(TF_TITULO, titulo);
		valores.put(TF_SEGUIMIENTO, seguimiento);
		valores.put(TF_FECHA_SEG, fecha_segui);
		return bdatos.insert(NOMBRE_TABLA_FAVORITAS, null, valores);
	}

	public boolean eliminarFilaFavoritos(long id) {
		// True only when at least one row was removed; the numeric id is written straight into the
		// where clause.
		return bdatos.delete(NOMBRE_TABLA_FAVORITAS, TF_ID + "=" + id, null) > 0;
	}

	public boolean eliminarFilaFavoritosPorCodigo(String codigo) {
		// codigo is bound as an argument; String.valueOf turns a null code into the text "null",
		// which is then matched literally.
		return bdatos.delete(NOMBRE_TABLA_FAVORITAS, TF_CODIGO + "=?", new String[] { String.valueOf(codigo) }) > 0;
	}


	public boolean eliminarTodoFavoritos() {
		// Removes every row; the result is false when the table was already empty.
		return bdatos.delete(NOMBRE_TABLA_FAVORITAS, null, null) > 0;
	}

	public Cursor leerPorIdFavoritos(String id) throws SQLException {
		// The column order is fixed: index 0 is the id and index 10 is the follow-up change date.
		// leerTodosFavoritos_array and devofertafavorita read by these indexes, so any change here
		// must be made there as well.
		Cursor mCursor = bdatos.query(NOMBRE_TABLA_FAVORITAS, new String[] { TF_ID, TF_CODIGO, TF_DESCRIPCION, TF_FECHA, TF_LINK, TF_OCUPACION, 
				TF_PAIS, TF_PROVINCIA, TF_TITULO, TF_SEGUIMIENTO, TF_FECHA_SEG }, TF_ID + " = " + id, null, null,
				null, TF_ID + " ASC");
		// The cursor is moved only when rows exist, so an empty result stays before the first row;
		// the caller must close it.
		if (mCursor.getCount()	> 0) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor leerPorCodigoFavoritos(String codigo) throws SQLException {
		Cursor mCursor = null;
		try {
			mCursor = bdatos.query(NOMBRE_TABLA_FAVORITAS, new String[] { TF_ID, TF_CODIGO, TF_DESCRIPCION, TF_FECHA, TF_LINK, TF_OCUPACION, 
					TF_PAIS, TF_PROVINCIA, TF_TITULO, TF_SEGUIMIENTO, TF_FECHA_SEG }, TF_CODIGO + " = ?", new String[] { String.valueOf(codigo) }, null,
					null, TF_ID + " ASC");
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
			}
		} catch (Exception e) {
			// The exception is logged and swallowed, so the method returns null if the query
			// itself threw.
			Log.e("LeerPorCodigoFavoritos","Codigo: "+ codigo + " Error:" +e.getMessage());			
		} 	
		return mCursor;
	}
	public Cursor leerTodosFavoritos() throws SQLException {
		Cursor mCursor = bdatos.query(NOMBRE_TABLA_FAVORITAS,  new String[] { TF_ID, TF_CODIGO, TF_DESCRIPCION, TF_FECHA, TF_LINK, TF_OCUPACION, 
				TF_PAIS, TF_PROVINCIA, TF_TITULO, TF_SEGUIMIENTO, TF_FECHA_SEG}, null, null, null,
				null, TF_ID + " ASC");
		if (mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	public ArrayList<Oferta> leerTodosFavoritos_array() throws SQLException {
		ArrayList<Oferta> lista = new ArrayList<Oferta>(); 
		Cursor mCursor = null;
		try {
			mCursor = bdatos.query(NOMBRE_TABLA_FAVORITAS,  new String[] { TF_ID, TF_CODIGO, TF_DESCRIPCION, TF_FECHA, TF_LINK, TF_OCUPACION, 
					TF_PAIS, TF_PROVINCIA, TF_TITULO, TF_SEGUIMIENTO, TF_FECHA_SEG}, null, null, null,
					null, TF_ID + " ASC");
			// The do/while reads the first row before moving, which is why it is guarded by the
			// row count; an empty table gives an empty list.
			if ((mCursor != null) && (mCursor.getCount() > 0)) {
				mCursor.moveToFirst();
				do {
					Oferta oferta = new Oferta();
					oferta.setId(mCursor.getLong(0));
					oferta.setCodigo(mCursor.getString(1));
					oferta.setDescripcion(mCursor.getString(2));
					oferta.setFecha(mCursor.getString(3));
					oferta.setLink(mCursor.getString(4));
					oferta.setOcupacion(mCursor.getString(5));
					oferta.setPais(mCursor.getString(6));
					oferta.setProvincia(mCursor.getString(7));
					oferta.setTitulo(mCursor.getString(8));
					oferta.setSeguimiento(mCursor.getString(9));
					oferta.setFecha_cambio_segui(mCursor.getString(10));

					lista.add(oferta);
				}
				while (mCursor.moveToNext());
			}
		}
		finally {
			if (mCursor != null) {
				// Runs even when mapping a row throws, so the cursor never outlives this call.
				mCursor.close();
			}
		}
		return lista;
	}
	public int actualizarFilaFavoritos(Long id, String codigo, String desc, String fecha, String link, 
			String provincia, String pais, String ocupacion, String seguimiento, String fecha_segui) {
		// Only non-null arguments are written, so null means "leave this column unchanged"; the
		// title cannot be changed through this method.
		ContentValues campos = new ContentValues();
		if (codigo != null) {
			campos.put(TF_CODIGO, codigo);
		}
		if (desc != null) {
			campos.put(TF_DESCRIPCION, desc);
		}
		if (fecha != null) {		
			campos.put(TF_FECHA, fecha);
		}
		if (link != null){
			campos.put(TF_LINK, link);
		}
		if (provincia != null) {		
			campos.put(TF_PROVINCIA, provincia);
		}
		if (pais != null){
			campos.put(TF_PAIS, pais);
		}
		if (ocupacion != null) {		
			campos.put(TF_OCUPACION, ocupacion);
		}		
		if (fecha_segui != null){
			campos.put(TF_FECHA_SEG, fecha_segui);
		}
		if (seguimiento != null){
			campos.put(TF_SEGUIMIENTO, seguimiento);
		}
		// Returns the number of rows changed, which is 0 when no row has that id.
		return bdatos.update(NOMBRE_TABLA_FAVORITAS, campos, TF_ID + "=" + id, null);
	}

	public boolean existeenfavoritos(String codigo) {
		boolean existe = false;
		Cursor miCur = null;
		try {
			miCur = this.leerPorCodigoFavoritos(codigo);
			// True when at least one row has this code.
			existe = (miCur.getCount() > 0);			
		}
		finally {
			if (miCur != null) {
				miCur.close();
			}
		}
		return existe;
	}
	public Integer countfavoritas() {
		Integer numerofav = 0;
		Cursor c = null;
		try {
			c = this.leerTodosFavoritos();
			// Counts by querying every row rather than with a COUNT query; the cursor is closed
			// afterwards.
			numerofav = c.getCount();
		}
		finally {
			if (c != null) {
				c.close();
			}
		}
		return numerofav;
	}
	public Oferta devofertafavorita(String codigo) {
		Oferta oferta = null;
		Cursor mCursor = null;
		try {
			mCursor = this.leerPorCodigoFavoritos(codigo);
			// Only the first matching row is mapped; leerPorCodigoFavoritos has already moved to
			// it. The result is null when nothing matches.
			if (mCursor.getCount() > 0) {
				oferta = new Oferta();
				oferta.setId(mCursor.getLong(0));
				oferta.setCodigo(mCursor.getString(1));
				oferta.setDescripcion(mCursor.getString(2));
				oferta.setFecha(mCursor.getString(3));
				oferta.setLink(mCursor.getString(4));
				oferta.setOcupacion(mCursor.getString(5));
				oferta.setPais(mCursor.getString(6));
				oferta.setProvincia(mCursor.getString(7));
				oferta.setTitulo(mCursor.getString(8));
				oferta.setSeguimiento(mCursor.getString(9));
				oferta.setFecha_cambio_segui(mCursor.getString(10));
			}
		}
		finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return oferta;
	}
}
