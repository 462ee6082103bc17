/*
 * Shows and edits one preventive maintenance order, chosen by StaticVars.iddiario (the local
 * diario _id) and StaticVars.diario (its code), with sections for machines, labour, material
 * expenses, attachments and the customer signature. onCreate fills the header and lists from local
 * SQLite tables, and later reloads go through refreshGrids, refreshEquipos and the two
 * RefreshUIOperation tasks. User changes are written to SQLite, and most are also appended, as a
 * map tagged with a funcion key, to the shared SQLiteAdapter.offlineList, which saveArrayList
 * persists for later sending. Child screens are opened with startActivityForResult and report back
 * through onActivityResult, while server responses replace this order's local rows through the
 * GetDataAsyncTask methods and getArchivos. Most methods share the mySQLiteAdapter field, the
 * StaticVars statics and lastid, so insertarTablasPreventivo must run before any code that reads
 * lastid.
 */
package com.dorlato.padesa.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlato.padesa.Adapters.ArchivosListAdapter;
import com.dorlato.padesa.Adapters.EquiposListAdapter;
import com.dorlato.padesa.Adapters.GastosListAdapter;
import com.dorlato.padesa.Adapters.ManoObraListAdapter;
import com.dorlato.padesa.Adapters.OperacionesListAdapter;
import com.dorlato.padesa.R;
import com.dorlato.padesa.components.ExpandableHeightListView;
import com.dorlato.padesa.dialogs.DateDialog;
import com.dorlato.padesa.models.Archivos;
import com.dorlato.padesa.models.Diamedi;
import com.dorlato.padesa.models.Equipos;
import com.dorlato.padesa.models.Gastos;
import com.dorlato.padesa.models.ManoDeObra;
import com.dorlato.padesa.models.Operaciones;
import com.dorlato.padesa.services.GetInfoService;
import com.dorlato.padesa.services.NetworkChangeReceiver;
import com.dorlato.padesa.utils.ConnectionDetector;
import com.dorlato.padesa.utils.FileUtil;
import com.dorlato.padesa.utils.MyPreferences;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;
import com.dorlato.padesa.utils.StickyScrollView;
import com.dorlato.padesa.utils.Utils;
import com.vincent.videocompressor.VideoCompress;

import id.zelory.compressor.Compressor;

import im.delight.android.ddp.ResultListener;

import io.socket.emitter.Emitter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Implementing OnDateSetListener gives this activity an onDateSet callback for a date picked in a
 * date dialog shown over it; that path finalizes the order with the picked date instead of the
 * current time.
 */
public class DetallePreventivoActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
	/**
	 * Authority passed to FileProvider.getUriForFile in openFile. It has to match a provider
	 * declared in the app manifest, otherwise getUriForFile throws IllegalArgumentException and
	 * openFile only logs the error.
	 */
	private static final String AUTHORITY = "com.commonsware.android.cp.v4file";
	private GestureOverlayView gestureOverlayView = null;
	/**
	 * Local broadcast actions. While the activity is started, receiving one reloads the labour
	 * list (MANO_DE_OBRA) or the expenses list (GASTOS) from SQLite through a refresh task.
	 */
	public static final String REFRESH_MESSAGE_MANO_DE_OBRA = "REFRESH_MESSAGE_MANO_DE_OBRA";
	public static final String REFRESH_MESSAGE_GASTOS = "REFRESH_MESSAGE_GASTOS";

	private StickyScrollView scr;
	int CAMERA_REQUEST = 1;
	private RelativeLayout relMain;
	private RelativeLayout relMiddle;
	private RelativeLayout relSide;
	/**
	 * True only while an attachment pick started from showPictureDialog is pending. GALLERY and
	 * REQUEST_CODE are both 1, so onActivityResult needs this flag to tell a gallery result from a
	 * child screen result; the add and edit launchers reset it to false.
	 */
	private boolean IS_PICK = false;
	/**
	 * Shared request code for the child screens; their results are told apart by the listv extra
	 * they return, not by this code.
	 */
	private static final int REQUEST_CODE = 1;
	protected static final int REQ_CODE = 1;
	private static final int PICKFILE_REQUEST_CODE = 1;
	private String[] arrSuceso;
	private String[] arrSucesoCod;
	private String suceso;
	private NfcAdapter nfcAdapter;
	private TextView txtAviso;
	private TextView txt_status;
	private TextView txtFecha;
	private TextView txtEmpresa;
	private TextView txtEdificio;
	private TextView txtEstructura;
	private TextView txtEquipo;
	private TextView txtDescripcion;
	private TextView txtDireccion;
	private TextView txtLblfecha;
	private TextView txtLblempresa;
	private TextView txtLbledificio;
	private TextView txtLblestructura;
	private TextView txtLblequipo;
	/**
	 * Static so that the static viewSign can redraw the signature; it is only valid once onCreate
	 * has looked the view up.
	 */
	private static ImageView _img;
	private TextView txt_rep_obs;
	private TextView txt_suceso;
	private TextView txt_lblfecharealizado;
	private TextView txt_averia;
	private TextView txt_telefono;
	/**
	 * Replaced by a freshly opened SQLiteAdapter before most database work. Methods that call
	 * saveArrayList or sqLiteDatabase on it without opening one first depend on whichever instance
	 * the previous step left here.
	 */
	private SQLiteAdapter mySQLiteAdapter;
	private Bundle resultExtras;
	private PopupMenu popupSuceso;
	private String tempDir;
	/**
	 * Counters read by the GetDataAsyncTask methods: at zero, server data replaces this order's
	 * local rows, and diamedi above zero makes GetDataAsyncTaskDiamediRefreshing keep local
	 * revisado values.
	 */
	private int diamedi = 0;
	private int operaciones = 0;
	private int manoObra = 0;
	private int gastos = 0;
	private int archivos = 0;
	private SwitchCompat _finalizado;
	/**
	 * Set by the touch listener just before a user toggle reaches the change listener.
	 * Programmatic setChecked calls, such as restoring FINALIZADO on load or undoing a refused
	 * finalize, find it false and so leave the database alone.
	 */
	private boolean isTouched = false;
	private ManoObraListAdapter adapter;
	private GastosListAdapter adapterGastos;
	private ArchivosListAdapter adapterArchivos;
	private OperacionesListAdapter adapterOperaciones;
	private EquiposListAdapter adapterEquiposAMantener;
	private ImageButton ib_back;
	private View mView;
	private View llProgressBar;
	/**
	 * Per-section guards for onDetalleDiario, so each socket detail is stored only once;
	 * _getDetallePreventivo also sets loadedDiamedi after storing machines.
	 */
	private boolean loadedDiamedi=false;
	private boolean loadedOperaciones=false;
	private boolean loadedManoObra=false;
	private boolean loadedGastos=false;
	private boolean loadedArchivos=false;
	private boolean loadedProceso=false;
	private BroadcastReceiver mNetworkReceiver;
	private BroadcastReceiver receiverRefreshLAUNCH_TOAST;
	private BroadcastReceiver receiverRefreshMO;
	private BroadcastReceiver receiverRefreshGastos;
	private RecyclerView.Adapter adapterDocumentos;
	private RecyclerView listViewDocumentos;
	/**
	 * Kept in a field so the phone click listener can read it after the header cursor loop has
	 * finished.
	 */
	private String dia_telefono;
	/**
	 * Progress dialog created in SyncOpedia.onPreExecute. onDetalleDiario and the Retrofit
	 * callbacks change its message and dismiss it, so they need it to exist before they run.
	 */
	private ProgressDialog dialog;
	private long idlocal;
	private SyncOpedia tareaOpedia;

	/**
	 * True when ConnectionDetector reports a network connection. The finalize switch queues the
	 * state change offline only when this and the mMeteor connection are both down.
	 */
	public static boolean checkInternet(Context context) {
		ConnectionDetector cd = new ConnectionDetector(context);
		return cd.isConnectingToInternet();
	}

	/**
	 * Static so that the static closeDialog can dismiss it from the delayed runnable posted by
	 * setEquiposOperacionesOnClickHandler.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * Wires the views, loads the order header and its four lists from SQLite, shows the stored
	 * signature and creates the refresh receivers. It reads StaticVars.iddiario and
	 * StaticVars.diario throughout, so both must be set before this activity starts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detalle_preventivo);

		// Overlay that showProgress shows and hides while a machine document downloads.
		llProgressBar = findViewById(R.id.llProgressBar);

		// Registered here and unregistered in onDestroy, so network changes are watched for the
		// whole life of the activity, not just while it is visible.
		mNetworkReceiver = new NetworkChangeReceiver();
		registerNetworkBroadcastForNougat();

		// Shows the text of the SUBIENDO extra as a short toast. It is registered for the
		// LAUNCH_TOAST action in onStart and removed in onStop; any error reading the extra is
		// ignored.
		receiverRefreshLAUNCH_TOAST = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					String mensaje = intent.getStringExtra("SUBIENDO");
					Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_SHORT).show();
				} catch (Exception ex) {}
			}
		};

		// From Android Q, scoped storage keeps the app to its own external folder, so rutaDisco
		// points there. Older versions use the shared storage root. Every DorlaTo path in this
		// class builds on it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			StaticVars.rutaDisco = getExternalFilesDir(null).getAbsolutePath();
		} else {
			StaticVars.rutaDisco = Environment.getExternalStorageDirectory().getAbsolutePath();
		}

		// The on-screen back button goes through onBackPressed, so the observations are saved and
		// MainActivity reopened exactly as with the system back key.
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		try {
			// getDefaultAdapter returns null on devices without NFC, hence the null check; any
			// other failure is only logged.
			nfcAdapter = NfcAdapter.getDefaultAdapter(this);
			if (nfcAdapter != null)
				nfcAdapter.isEnabled();
		} catch (Exception error) {
			Log.e("Error::::::", error.toString());
		}

		// Marks the preventive module as the current one in shared static state.
		StaticVars.modulo = "preventivo";

		relMain = findViewById(R.id.rel_main);
		relMiddle = findViewById(R.id.rel_middle);

		txtAviso = findViewById(R.id.txt_aviso);
		txtLblfecha = findViewById(R.id.txt_lblfecha);
		txtFecha = findViewById(R.id.txt_fecha);
		txtLblempresa = findViewById(R.id.txt_lblempresa);
		txtEmpresa = findViewById(R.id.txt_empresa);
		txtLbledificio = findViewById(R.id.txt_lbledificio);
		txtEdificio = findViewById(R.id.txt_edificio);
		txtLblestructura = findViewById(R.id.txt_lblestructura);
		txtEstructura = findViewById(R.id.txt_estructura);
		txtLblequipo = findViewById(R.id.txt_lblequipo);
		txtEquipo = findViewById(R.id.txt_equipo);

		relSide = findViewById(R.id.rel_side);
		txtDescripcion = findViewById(R.id.txt_descripcion);
		txt_rep_obs = findViewById(R.id.txt_rep_obs);
		txtDireccion = findViewById(R.id.txt_direccion);
		txt_telefono = findViewById(R.id.txt_telefono);

		txt_lblfecharealizado = findViewById(R.id.txt_lblfecharealizado);
		// Tapping the completion date opens DateDialog. onDateSet, which this activity implements,
		// handles a picked date and applies the same all-revised check as the switch.
		txt_lblfecharealizado.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new DateDialog().show(getSupportFragmentManager(), "DatePickerInFull");
			}
		});

		_finalizado = findViewById(R.id.finalizado);

		// Returning false leaves the event to the switch so it still toggles; the flag only
		// records that the coming change was made by a finger.
		_finalizado.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isTouched = true;
				return false;
			}
		});

		// Acts on user toggles only. Checking requires every listed machine to be revised: with
		// three machines of which two have dim_revisado '1', 2 differs from 3, so the switch is
		// set back off (with isTouched already false, so this listener skips that) and an error
		// dialog appears.
		_finalizado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isTouched) {
					isTouched = false;
					if (isChecked) {

						mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
						mySQLiteAdapter.openToWrite();
						//Buscamos los equipos ya revisados de este diario
						String query = "SELECT * from diamedi where dim_diario=? And dim_revisado='1';";

						Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{StaticVars.diario});
						int revisados = mCursor.getCount();
						mCursor.close();
						// The count compares diamedi rows against adapter items, so both must
						// describe the same machines; addEquipos and borrarEquiposOnClickHandler
						// insert and delete diamedi rows together with the list items.
						if (revisados != adapterEquiposAMantener.getCount()) {
							_finalizado.setChecked(false);
							showErrorFinalizando();
							return;
						} else {

							mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
							mySQLiteAdapter.openToWrite();
							// A fixed locale keeps digits and separators in the stored yyyy-MM-dd
							// HH:mm:ss text independent of the device language.
							SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
							String currentDateandTime = s.format(new Date());
							ContentValues contentValues = new ContentValues();
							// modificado and dia_estado_cambio mark the row as changed for the
							// sync side; dia_fechar keeps the machine-readable timestamp while the
							// label shows a reformatted copy.
							contentValues.put("dia_estado", "FINALIZADO");
							contentValues.put("dia_fechar", currentDateandTime);
							contentValues.put("modificado", "1");
							contentValues.put("dia_estado_cambio", "1");
							mySQLiteAdapter.sqLiteDatabase.update("diario", contentValues, "_id=?", new String[]{StaticVars.iddiario});
							MyPreferences mp = new MyPreferences(getApplicationContext());
							mp.saveData("diario", "1");
							// CurrDate keeps the unformatted timestamp for the server payload and
							// the queue, because currentDateandTime is reformatted by
							// Utils.formatDateDDMMYYYY for the label next.
							String CurrDate = currentDateandTime;
							currentDateandTime = Utils.formatDateDDMMYYYY(currentDateandTime);
							txt_lblfecharealizado.setText(currentDateandTime);
							txt_lblfecharealizado.setVisibility(View.VISIBLE);


								// Payload for the mMeteor insert into the diario collection: local
								// id, order code, new state, timestamp, the estado_diario function
								// name and the operator.
								Map<String, Object> insertValues = new HashMap<>();
								insertValues.put("idlocal", StaticVars.iddiario);
								insertValues.put("Codigo", StaticVars.diario);
								insertValues.put("estado", "FINALIZADO");
								insertValues.put("fecha", CurrDate);
								insertValues.put("funcion", "estado_diario");
								insertValues.put("operador", StaticVars.operador);
							// Queues the state change only when checkInternet and the mMeteor
							// connection both report no link. Dropping the earlier estado_diario
							// entries first means toggling PENDIENTE and then FINALIZADO while
							// offline leaves a single entry, FINALIZADO.
							if (!checkInternet(getApplicationContext()) && !GetInfoService.mMeteor.isConnected()) {
								//Quitamos de la cola los envíos anteriores de este estado
								setModificado(SQLiteAdapter.offlineList, "idlocal", StaticVars.iddiario, "estado_diario");
								//Añadimos un registro nuevo
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("idlocal", StaticVars.iddiario);
								map.put("Codigo", StaticVars.diario);
								map.put("estado", "FINALIZADO");
								map.put("fecha", CurrDate);
								map.put("funcion", "estado_diario");
								SQLiteAdapter.offlineList.add(map);
								mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
							}
							// The insert is attempted whether or not the change was queued. In
							// onSuccess, double quotes are stripped from the returned id before
							// remove is called with it, and SQLiteAdapter.enviando is cleared;
							// errors in onError are ignored.
							GetInfoService.mMeteor.insert("diario", insertValues, new ResultListener() {
								@Override
								public void onSuccess(String s) {
									try {
										s = s.replaceAll("\"", "");
										GetInfoService.mMeteor.remove("diario", s);
									} catch (Exception e) {
										Log.e("Error: ", e.toString());
									}
									SQLiteAdapter.enviando = false;
									Log.i("Servidor Resp:::::::::::", "SendDataAsyncTaskPreventivoEstado");
								}

								@Override
								public void onError(String s, String s1, String s2) {
								}
							});
						}
					} else {
						// Unchecking reopens the order: state back to PENDIENTE, completion
						// timestamp and the diario preference cleared, label hidden, then the same
						// queue-when-offline and mMeteor insert steps as finishing.
						mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
						mySQLiteAdapter.openToWrite();
						ContentValues contentValues = new ContentValues();
						contentValues.put("dia_estado", "PENDIENTE");
						contentValues.put("dia_fechar", "");
						contentValues.put("modificado", "1");
						contentValues.put("dia_estado_cambio", "1");
						mySQLiteAdapter.sqLiteDatabase.update("diario", contentValues, "_id=?", new String[]{StaticVars.iddiario});
						MyPreferences mp = new MyPreferences(getApplicationContext());
						mp.saveData("diario", "");
						txt_lblfecharealizado.setText("");
						txt_lblfecharealizado.setVisibility(View.GONE);

							Map<String, Object> insertValues = new HashMap<>();
							insertValues.put("idlocal", StaticVars.iddiario);
							insertValues.put("Codigo", StaticVars.diario);
							insertValues.put("estado", "PENDIENTE");
							insertValues.put("fecha", "");
							insertValues.put("funcion", "estado_diario");

						if (!checkInternet(getApplicationContext()) && !GetInfoService.mMeteor.isConnected()) {
								//Quitamos de la cola los envíos anteriores de este estado
								setModificado(SQLiteAdapter.offlineList, "idlocal", StaticVars.iddiario, "estado_diario");
								//Añadimos un registro nuevo
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("idlocal", StaticVars.iddiario);
								map.put("Codigo", StaticVars.diario);
								map.put("estado", "PENDIENTE");
								map.put("fecha", "");
								map.put("funcion", "estado_diario");
								SQLiteAdapter.offlineList.add(map);
								mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
							}
						GetInfoService.mMeteor.insert("diario", insertValues, new ResultListener() {
							@Override
							public void onSuccess(String s) {
								try {
									s = s.replaceAll("\"", "");
									GetInfoService.mMeteor.remove("diario", s);
								} catch (Exception e) {
									Log.e("Error: ", e.toString());
								}
								SQLiteAdapter.enviando = false;
								Log.i("Servidor Resp:::::::::::", "SendDataAsyncTaskPreventivoEstado");
							}

							@Override
							public void onError(String s, String s1, String s2) {

							}
						});

					}
				}
			}
		});

		// Each add button first saves pending observations through guardaObservaciones, then opens
		// its child screen with REQUEST_CODE; with IS_PICK false, the result reaches the listv
		// branch of onActivityResult.
		ImageView _addEquiposAMantener = findViewById(R.id.addEquiposAMantener);
		_addEquiposAMantener.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				guardaObservaciones();
				final Intent equipos;
				equipos = new Intent(DetallePreventivoActivity.this, EquiposActivity.class);
				startActivityForResult(equipos, REQUEST_CODE);
				IS_PICK = false;
			}
		});

		// Operations screen; a returned listv of operaciones maps to operacion 3 in
		// onActivityResult.
		ImageView _addOperaciones = findViewById(R.id.addOperaciones);
		_addOperaciones.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				guardaObservaciones();
				final Intent operaciones;
				operaciones = new Intent(DetallePreventivoActivity.this, OperacionesActivity.class);

				startActivityForResult(operaciones, REQUEST_CODE);
				IS_PICK = false;
			}
		});

		// Labour screen; a returned listv of manoobra carries usuario, fecha, desde and hasta to
		// addManoDeObra.
		ImageView _addManoObra = findViewById(R.id.addManoObra);
		_addManoObra.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				guardaObservaciones();
				final Intent manodobra;
				manodobra = new Intent(DetallePreventivoActivity.this, ManoDeObraActivity.class);
				startActivityForResult(manodobra, REQUEST_CODE);
				IS_PICK = false;
			}
		});

		// Expenses screen; a returned listv of gastos carries material, precio and unidades to
		// addGastos.
		ImageView _addGastoMaterial = findViewById(R.id.addGastoMaterial);
		_addGastoMaterial.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				guardaObservaciones();
				final Intent materiales;
				materiales = new Intent(DetallePreventivoActivity.this, GastosActivity.class);
				startActivityForResult(materiales, REQUEST_CODE);
				IS_PICK = false;
			}
		});

		ImageView _addArchivosAdjuntos = findViewById(R.id.addArchivosAdjuntos);
		_addArchivosAdjuntos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// IS_PICK is set right after the dialog is shown, which is still before any pick
				// because the dialog does not block; the camera and gallery branches of
				// onActivityResult require it.
				showPictureDialog();
				IS_PICK = true;
			}
		});
		try {
			// Loads the header from the diario row whose _id is StaticVars.iddiario. Any
			// exception, such as trim or equals called on a null column, stops the load at that
			// field and is only logged, leaving later labels unfilled.
			mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
			mySQLiteAdapter.openToRead();
			String query = "SELECT * from diario where _id=?;";
			Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{StaticVars.iddiario});

			if (mCursor.moveToFirst()) {
				do {
					String dia_codigo = mCursor.getString(mCursor.getColumnIndex("dia_codigo"));
					String dia_nempresa = mCursor.getString(mCursor.getColumnIndex("dia_nempresa"));
					String dia_nedificio = mCursor.getString(mCursor.getColumnIndex("dia_nedificio"));
					String dia_estructura = mCursor.getString(mCursor.getColumnIndex("dia_estructura"));
					String dia_fecha = mCursor.getString(mCursor.getColumnIndex("dia_fecha"));
					String dia_fechar = mCursor.getString(mCursor.getColumnIndex("dia_fechar"));
					String dia_domicilio = mCursor.getString(mCursor.getColumnIndex("dia_domicilio"));
					String dia_poblacion = mCursor.getString(mCursor.getColumnIndex("dia_poblacion"));
					String dia_operario = mCursor.getString(mCursor.getColumnIndex("dia_operario"));
					String dia_observaciones = mCursor.getString(mCursor.getColumnIndex("dia_observaciones"));
					// StaticVars.observaciones keeps the loaded text so guardaObservaciones can
					// tell whether the user changed it.
					StaticVars.observaciones = mCursor.getString(mCursor.getColumnIndex("dia_observaciones"));
					String dia_sec = mCursor.getString(mCursor.getColumnIndex("dia_sec"));
					String dia_firmado = mCursor.getString(mCursor.getColumnIndex("dia_firmado"));
					String dia_email = mCursor.getString(mCursor.getColumnIndex("dia_email"));
					String dia_operacion = mCursor.getString(mCursor.getColumnIndex("dia_operacion"));
					String dia_estado = mCursor.getString(mCursor.getColumnIndex("dia_estado"));
					String dia_direccion = mCursor.getString(mCursor.getColumnIndex("dia_direccion"));
					dia_telefono = mCursor.getString(mCursor.getColumnIndex("dia_telefono"));
					// The trimmed company and building names are kept in shared static state
					// alongside the labels.
					StaticVars.dia_empresa = mCursor.getString(mCursor.getColumnIndex("dia_nempresa")).trim();
					StaticVars.dia_edificio = mCursor.getString(mCursor.getColumnIndex("dia_nedificio")).trim();
					String dia_maquinan = mCursor.getString(mCursor.getColumnIndex("dia_maquinan"));

					txtDireccion.setText(dia_direccion);
					txt_telefono.setText(dia_telefono);

					// Tapping the address starts turn-by-turn navigation to the label text through
					// the maps app package set on the intent; any failure, such as that app being
					// absent, is swallowed.
					txtDireccion.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
                            try {

                                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + txtDireccion.getText().toString());
                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                mapIntent.setPackage("com.google.android.apps.maps");
                                startActivity(mapIntent);
                            } catch (Exception err) {
                            }
						}
					});

					// ACTION_CALL dials directly and needs the CALL_PHONE permission; without it
					// startActivity throws SecurityException, which is swallowed here.
					txt_telefono.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
                            try {
                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                callIntent.setData(Uri.parse("tel:" + dia_telefono));
                                startActivity(callIntent);
                            } catch (Exception err) {
                            }
						}
					});

					// The order code is shown with the N° OT: prefix; the remaining labels take
					// the row values as stored.
					txtAviso.setText("N° OT:" + dia_codigo);
					txtFecha.setText(dia_fecha);
					txtEmpresa.setText(dia_nempresa);
					txtEdificio.setText(dia_nedificio);
					txtEstructura.setText(dia_estructura);
					txtEquipo.setText("");
					txtEquipo.setText(dia_maquinan);
					txt_rep_obs.setText(dia_observaciones);
					// Restores the finished state without a touch, so the switch listener leaves
					// the database and the queue alone.
					if (dia_estado.equals("FINALIZADO")) {
						_finalizado.setChecked(true);
						txt_lblfecharealizado.setText(dia_fechar);
						txt_lblfecharealizado.setVisibility(View.VISIBLE);
					}
				} while (mCursor.moveToNext());
			}


		} catch (Exception error) {
			Log.e("Error::::", error.toString());
		}

		// The four lists start empty and are filled from SQLite further down.
		adapter = new ManoObraListAdapter(this, R.layout.item_mano_obra, new ArrayList<ManoDeObra>());

		ExpandableHeightListView listViewManoObra = findViewById(R.id.listViewManoObra);
		listViewManoObra.setAdapter(adapter);
		listViewManoObra.setExpanded(true);


		// Called when a labour entry's end time is set in the list. The row is matched by user,
		// date, start, order code and operator; when no row matches, nothing is updated but the
		// entry is still queued under its local id.
		adapter.setOnDataChangeListener(new ManoObraListAdapter.OnDataChangeListener() {
			public void onDataChanged(final ManoDeObra m, final String hasta) {
				try {
					ContentValues cv = new ContentValues();
					cv.put("hasta", hasta);
					cv.put("modificado", "1");
					mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
					mySQLiteAdapter.openToWrite();

					String usuario = m.getUsuario();
					String fecha = m.getFecha();
					String desde = m.getDesde();

					String where = "usuario=? And ";
					where = where + "fecha=? And ";
					where = where + "desde=? And ";
					where = where + "cod_preventivo=? And ";
					where = where + "operador=? ";
					mySQLiteAdapter.sqLiteDatabase.update("mano_de_obra_preventivo", cv, where, new String[]{usuario, fecha, desde, StaticVars.diario, StaticVars.operador});
					//INSERTAMOS EN LA COLA PARA QUE LO ENVIE AL WEB-SERVICE
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("idlocal", String.valueOf(m.getIdlocal()));
					map.put("usuario", usuario);
					map.put("fecha", fecha);
					map.put("desde", desde);
					map.put("hasta", hasta);
					map.put("cod_preventivo", StaticVars.diario);
					map.put("operador", StaticVars.operador);
					map.put("funcion", "mano_de_obra_preventivo");
					SQLiteAdapter.offlineList.add(map);
					mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
					MyPreferences mp = new MyPreferences(getApplicationContext());
					mp.saveData("mano_de_obra_preventivo", "1");
				} catch (Exception error) {
					Log.e("Error:", error.toString());
				}
			}
		});

		adapterEquiposAMantener = new EquiposListAdapter(this, R.layout.item_equipos, new ArrayList<Equipos>());

		ExpandableHeightListView listViewEquiposAMantener = (ExpandableHeightListView) findViewById(R.id.listViewEquiposAMantener);
		listViewEquiposAMantener.setAdapter(adapterEquiposAMantener);
		listViewEquiposAMantener.setExpanded(true);

		// Called when a machine's revisado value changes in the list. modificado becomes '1' only
		// for a non-empty value, so clearing it also clears the change mark. diamedi is updated
		// too, because the finalize check and the list reloads read dim_revisado there.
		adapterEquiposAMantener.setOnDataChangeListener(new EquiposListAdapter.OnDataChangeListener() {
			public void onDataChanged(final Equipos e, String _s, String oldRevisado) {
				try {
					String modificado = "";
					ContentValues cv = new ContentValues();
					if (!_s.equals("")) modificado = "1";
					cv.put("revisado", _s);
					cv.put("operador", StaticVars.operador);
					cv.put("modificado", modificado);
					mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
					mySQLiteAdapter.openToWrite();

					String Equipo = e.getEquipo();
					String nEquipo = e.getNequipo();
					String revisado = e.getRevisado();
					String situacion = e.getSituacion();

					String where = "equipo=? And ";
					where = where + "cod_preventivo=? ";
					mySQLiteAdapter.sqLiteDatabase.update("equipos_preventivo", cv, where, new String[]{Equipo, StaticVars.diario});
					MyPreferences mp = new MyPreferences(getApplicationContext());
					mp.saveData("equipos_preventivo", modificado);

					//Modificamos la diamedi
					ContentValues cv1 = new ContentValues();
					cv1.put("dim_revisado", _s);
					where = "dim_codmaq=? And ";
					where = where + "dim_diario=? ";
					mySQLiteAdapter.sqLiteDatabase.update("diamedi", cv1, where, new String[]{Equipo, StaticVars.diario});


				} catch (Exception err) {
					Log.e("Error:", err.toString());
				}
			}
		});

		adapterGastos = new GastosListAdapter(this, R.layout.item_gastos, new ArrayList<Gastos>());

		ExpandableHeightListView listViewGASTOMATERIAL = (ExpandableHeightListView) findViewById(R.id.listViewGASTOMATERIAL);
		listViewGASTOMATERIAL.setAdapter(adapterGastos);
		listViewGASTOMATERIAL.setExpanded(true);

		adapterArchivos = new ArchivosListAdapter(this, R.layout.item_archivos, new ArrayList<Archivos>());

		ExpandableHeightListView listViewArchivosAdjuntos = (ExpandableHeightListView) findViewById(R.id.listViewArchivosAdjuntos);
		listViewArchivosAdjuntos.setAdapter(adapterArchivos);
		listViewArchivosAdjuntos.setExpanded(true);


		// Initial fill of labour, expenses and attachments. insert at position 0 puts each row on
		// top, so every list shows its query results in reverse order.
		try {

			mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
			mySQLiteAdapter.openToRead();

			String query = "SELECT mano_de_obra_preventivo._id, mano_de_obra_preventivo.usuario, mano_de_obra_preventivo.fecha, mano_de_obra_preventivo.desde, mano_de_obra_preventivo.hasta, mano_de_obra_preventivo.idremoto, mano_de_obra_preventivo.cod_preventivo, personal.per_nombre FROM mano_de_obra_preventivo INNER JOIN personal ON mano_de_obra_preventivo.usuario = personal.per_codigo Where cod_preventivo=?;";
			Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{StaticVars.diario});

			if (mCursor.moveToFirst()) {
				do {
					String usuario = mCursor.getString(mCursor.getColumnIndex("usuario"));
					String per_nombre = mCursor.getString(mCursor.getColumnIndex("per_nombre"));
					String fecha = mCursor.getString(mCursor.getColumnIndex("fecha"));
					String desde = mCursor.getString(mCursor.getColumnIndex("desde"));
					String hasta = mCursor.getString(mCursor.getColumnIndex("hasta"));
					String idremoto = mCursor.getString(mCursor.getColumnIndex("idremoto"));
					// _id is read as text and parsed; a null _id makes parseLong throw, which ends
					// the whole initial load in the catch below.
					long _id = Long.parseLong(mCursor.getString(mCursor.getColumnIndex("_id")));
					adapter.insert(new ManoDeObra(usuario, per_nombre, fecha, desde, hasta, idremoto, _id), 0);

				} while (mCursor.moveToNext());
			}

			query = "SELECT * from gastos_preventivo where cod_preventivo=?;";
			mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{StaticVars.diario});

			if (mCursor.moveToFirst()) {
				do {
					String material = mCursor.getString(mCursor.getColumnIndex("material"));
					String precio = mCursor.getString(mCursor.getColumnIndex("precio"));
					String unidades = mCursor.getString(mCursor.getColumnIndex("unidades"));
					String idremoto = mCursor.getString(mCursor.getColumnIndex("idremoto"));
					String _id = mCursor.getString(mCursor.getColumnIndex("_id"));
					adapterGastos.insert(new Gastos(material, precio, unidades, "", idremoto,_id), 0);

				} while (mCursor.moveToNext());
			}

			query = "SELECT * from archivo_preventivo where cod_preventivo=?;";
			mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{StaticVars.diario});

			if (mCursor.moveToFirst()) {
				do {
					String archivo = mCursor.getString(mCursor.getColumnIndex("archivo"));
					String src = mCursor.getString(mCursor.getColumnIndex("src"));

					adapterArchivos.insert(new Archivos(archivo, src), 0);
				} while (mCursor.moveToNext());
			}

			//Volcamos equipos para Mantención
			query = "SELECT *, COALESCE(dim_fecha_revisado, '') as dim_fecha_revisado, COALESCE((SELECT COUNT(*) FROM documentos_maquinas WHERE doc_id_maquina=dim_codmaq), 0) as documentos from diamedi where dim_diario=?;";
			// COALESCE turns a missing revision date into '' and counts the documents stored for
			// each machine in documentos_maquinas; getFiles lists those same documents.
			Cursor mCursor1 = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{StaticVars.diario});
			if (mCursor1.moveToFirst()) {
				do {
					String _id = mCursor1.getString(mCursor1.getColumnIndex("_id"));
					String equipo = mCursor1.getString(mCursor1.getColumnIndex("dim_codmaq"));
					String nequipo = mCursor1.getString(mCursor1.getColumnIndex("dim_nombre"));
					String situacion = mCursor1.getString(mCursor1.getColumnIndex("dim_situacion"));
					String revisado = mCursor1.getString(mCursor1.getColumnIndex("dim_revisado"));
					String dim_numero = mCursor1.getString(mCursor1.getColumnIndex("dim_numero"));
					String dim_fecha_revisado = mCursor1.getString(mCursor1.getColumnIndex("dim_fecha_revisado"));
					String ope_gama = mCursor1.getString(mCursor1.getColumnIndex("ope_gama"));
					Integer documentos = mCursor1.getInt(mCursor1.getColumnIndex("documentos"));
					adapterEquiposAMantener.insert(new Equipos(_id, equipo, nequipo, situacion, revisado, dim_numero, StaticVars.diario, dim_fecha_revisado, ope_gama, documentos), 0);
				} while (mCursor1.moveToNext());
			}
		} catch (Exception ex) {
			Log.e("Error: ", ex.toString());
		}

		// Tapping the signature saves observations and opens the signing screen with REQUEST_CODE.
		_img = findViewById(R.id.firma);
		_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				guardaObservaciones();
				final Intent iv = new Intent(DetallePreventivoActivity.this, ActivitySignActivity.class);
				startActivityForResult(iv, REQUEST_CODE);
			}
		});

		String _filePath = StaticVars.rutaDisco.toString();
		_filePath = _filePath + File.separator;
		// For diario "123" the signature path is ".../DorlaTo/PREVENTIVO_123_FIRMA.png". The
		// folder is created first because the copies and downloads in this class write into
		// DorlaTo.
		_filePath = _filePath + "DorlaTo/PREVENTIVO_" + StaticVars.diario + "_FIRMA.png";

		try {
			File _file = new File(StaticVars.rutaDisco + "/DorlaTo/");
			if (!_file.exists()) {
				_file.mkdirs();
			}
		} catch (Exception error) {
			Log.e("Error: ", error.toString());
		}
		// Shows the saved signature file when present, otherwise the placeholder that invites
		// signing.
		File _file = new File(_filePath);
		if (_file.exists()) {
			_img.setImageBitmap(BitmapFactory.decodeFile(_filePath));
		} else _img.setImageResource(R.drawable.firmar);

		// Clears the edit flag that modificaManoDeObraOnClickHandler sets and stores the default
		// suceso text in shared state.
		StaticVars.modificandoManoObra = false;
		StaticVars.suceso = "CAMBIAR EQUIPO";
		// refreshGrids reloads all four lists right after the initial fill; it clears or
		// deduplicates each list so entries do not double, and starts the signature download.
		refreshGrids();

		// Reloads the labour list when REFRESH_MESSAGE_MANO_DE_OBRA arrives; errors starting the
		// task are ignored.
		receiverRefreshMO = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				try {
					new RefreshUIOperationMO().execute();
				} catch (Exception e) {
				}
			}
		};

		// Reloads the expenses list when REFRESH_MESSAGE_GASTOS arrives.
		receiverRefreshGastos = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				new RefreshUIOperationGA().execute();
			}
		};

	}

	/**
	 * Shared by the finalize switch and onDateSet whenever some listed machine is not yet revised;
	 * the dialog only informs, and closing it changes nothing.
	 */
	private void showErrorFinalizando() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.Theme_MyDialog);
		alertDialogBuilder.setMessage("No se puede finalizar hasta que no se revisen todos los Equipos")
				.setTitle("Error")
				.setCancelable(true)
				.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

	/**
	 * Reloads machines, labour, expenses and attachments from SQLite into their adapters, then
	 * starts SyncDownloadArchivos. A section clears its adapter only when its query returns at
	 * least one row, so an emptied table leaves the old items on screen. Each section has its own
	 * try, so one failing query does not stop the others.
	 */
	private void refreshGrids() {
		try {
			//Volcamos equipos para Mantención
			String query = "SELECT *, COALESCE(dim_fecha_revisado, '') as dim_fecha_revisado, COALESCE((SELECT COUNT(*) FROM documentos_maquinas WHERE doc_id_maquina=dim_codmaq), 0) as documentos from diamedi where dim_diario=?;";

			mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
			mySQLiteAdapter.openToWrite();
			Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{StaticVars.diario});

			if (mCursor.moveToFirst()) {
				adapterEquiposAMantener.clear();
				do {
					String _id = mCursor.getString(mCursor.getColumnIndex("_id"));
					String equipo = mCursor.getString(mCursor.getColumnIndex("dim_codmaq"));
					String nequipo = mCursor.getString(mCursor.getColumnIndex("dim_nombre"));
					String situacion = mCursor.getString(mCursor.getColumnIndex("dim_situacion"));
					String revisado = mCursor.getString(mCursor.getColumnIndex("dim_revisado"));
					String dim_numero = mCursor.getString(mCursor.getColumnIndex("dim_numero"));
					String dim_fecha_revisado = mCursor.getString(mCursor.getColumnIndex("dim_fecha_revisado"));
					String ope_gama = mCursor.getString(mCursor.getColumnIndex("ope_gama"));
					Integer documentos = mCursor.getInt(mCursor.getColumnIndex("documentos"));
					adapterEquiposAMantener.insert(new Equipos(_id, equipo, nequipo, situacion, revisado, dim_numero, StaticVars.diario, dim_fecha_revisado, ope_gama, documentos), 0);
				} while (mCursor.moveToNext());
			}
		} catch (Exception error) {
			Log.e("Error: ", error.toString());
		}

		try {

			mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
			mySQLiteAdapter.openToWrite();
			String query = "SELECT mano_de_obra_preventivo._id, mano_de_obra_preventivo.usuario, mano_de_obra_preventivo.fecha, mano_de_obra_preventivo.desde, mano_de_obra_preventivo.hasta, mano_de_obra_preventivo.idremoto, mano_de_obra_preventivo.cod_preventivo, personal.per_nombre FROM mano_de_obra_preventivo INNER JOIN personal ON mano_de_obra_preventivo.usuario = personal.per_codigo Where cod_preventivo=?;";

			Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{StaticVars.diario});

			if (mCursor.moveToFirst()) {
				adapter.clear();
				do {
					long _id = Long.parseLong(mCursor.getString(mCursor.getColumnIndex("_id")));
					String usuario = mCursor.getString(mCursor.getColumnIndex("usuario"));
					String per_nombre = mCursor.getString(mCursor.getColumnIndex("per_nombre"));
					String fecha = mCursor.getString(mCursor.getColumnIndex("fecha"));
					String desde = mCursor.getString(mCursor.getColumnIndex("desde"));
					String hasta = mCursor.getString(mCursor.getColumnIndex("hasta"));
					String idremoto = mCursor.getString(mCursor.getColumnIndex("idremoto"));
					// Open entries (empty hasta) are always added. Finished ones are skipped when
					// an entry with the same non-empty idremoto was already added in this pass.
					if (hasta.equals("")) {
						adapter.insert(new ManoDeObra(usuario, per_nombre, fecha, desde, hasta, idremoto, _id), 0);
					} else {
						if (!existsManoObra(idremoto))
							adapter.insert(new ManoDeObra(usuario, per_nombre, fecha, desde, hasta, idremoto, _id), 0);
					}
				} while (mCursor.moveToNext());
			}
		} catch (Exception error) {
			Log.e("Error: ", error.toString());
		}

		// Expenses: after clearing, existsGastos skips rows whose non-empty idremoto is already
		// listed, so two rows sharing an idremoto show once, while rows with an empty idremoto all
		// show.
		try {
			mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
			mySQLiteAdapter.openToWrite();
			String query = "SELECT * from gastos_preventivo where cod_preventivo=?;";
			Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{StaticVars.diario});

			if (mCursor.moveToFirst()) {
				adapterGastos.clear();
				do {
					String material = mCursor.getString(mCursor.getColumnIndex("material"));
					String precio = mCursor.getString(mCursor.getColumnIndex("precio"));
					String unidades = mCursor.getString(mCursor.getColumnIndex("unidades"));
					String idremoto = mCursor.getString(mCursor.getColumnIndex("idremoto"));
					String _id = mCursor.getString(mCursor.getColumnIndex("_id"));
					if (!existsGastos(idremoto))
						adapterGastos.insert(new Gastos(material, precio, unidades, "", idremoto,_id), 0);
				} while (mCursor.moveToNext());
			}
		} catch (Exception error) {
			Log.e("Error: ", error.toString());
		}

		// Attachments are never cleared here; existsArchivo skips names already listed, so
		// repeated refreshes add only new files. A name without a dot makes substring(-1) throw,
		// and the catch ends this section.
		try {
			mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
			mySQLiteAdapter.openToWrite();
			String query = "SELECT * from archivo_preventivo where cod_preventivo=?;";
			Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{StaticVars.diario});
			if (mCursor.getCount() > 0) if (mCursor.moveToFirst()) {
				do {
					String archivo = mCursor.getString(mCursor.getColumnIndex("archivo"));
					String src = mCursor.getString(mCursor.getColumnIndex("src"));
					String extension = archivo.substring(archivo.lastIndexOf("."));

					if (!existsArchivo(archivo))
						adapterArchivos.insert(new Archivos(archivo, src), 0);
				} while (mCursor.moveToNext());
			}
		} catch (Exception error) {
			Log.e("Error: ", error.toString());
		}
		// A new download task starts on every refresh and is kept in syncDownloadArchivos.
		syncDownloadArchivos = new SyncDownloadArchivos();
		syncDownloadArchivos.execute();
	}

	/**
	 * True when a listed labour entry has the same idremoto. Null or empty ids never match, so
	 * local-only entries are never treated as duplicates.
	 */
	private boolean existsManoObra(String idremoto) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (idremoto != null && !idremoto.equals("") && idremoto.equals(adapter.getItem(i).getIdremoto()))
				return true;
		}
		return false;
	}

	/**
	 * Replaces this order's expenses with the server list while the gastos counter is zero. The
	 * delete runs before the JSON is parsed, so an unparsable response leaves the table empty; a
	 * bad element stops the loop and keeps the rows inserted before it. Rows come from par_texto,
	 * par_precioUnidad and par_unidades and are stored without idremoto.
	 */
	private void GetDataAsyncTaskGastos(String json) {
		try {

			if (gastos != 0) {

			} else {
				mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
				mySQLiteAdapter.openToWrite();
				mySQLiteAdapter.sqLiteDatabase.delete("gastos_preventivo", "cod_preventivo=?", new String[]{StaticVars.diario});
				JSONArray responsedat = new JSONArray(json);
				try {
					for (int ii = 0; ii < responsedat.length(); ii++) {
						JSONObject _jObj = responsedat.getJSONObject(ii);
						ContentValues contentValues = new ContentValues();
						mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
						mySQLiteAdapter.openToWrite();
						contentValues = new ContentValues();
						String material = _jObj.getString("par_texto");
						String precio = _jObj.getString("par_precioUnidad");
						String unidades = _jObj.getString("par_unidades");

						contentValues.put("material", material);
						contentValues.put("precio", precio);
						contentValues.put("unidades", unidades);
						contentValues.put("cod_preventivo", StaticVars.diario);
						contentValues.put("operador", StaticVars.operador);
						mySQLiteAdapter.sqLiteDatabase.insert("gastos_preventivo", null, contentValues);


					}
				} catch (Exception e) {
					Log.e("ERROR::::::::", e.toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same rule as existsManoObra, for expenses: only a non-empty idremoto can match a listed
	 * item.
	 */
	private boolean existsGastos(String idremoto) {
		for (int i = 0; i < adapterGastos.getCount(); i++) {
			if (idremoto != null && !idremoto.equals("") && idremoto.equals(adapterGastos.getItem(i).getIdremoto()))
				return true;
		}
		return false;
	}

	/**
	 * Matches by file name alone; a null name throws NullPointerException.
	 */
	private Boolean existsArchivo(String _archivo) {
		for (int i = 0; i < adapterArchivos.getCount(); i++) {
			if (_archivo.equals(adapterArchivos.getItem(i).getArchivo()))
				return true;
		}
		return false;
	}

	/**
	 * Fetches the operation results of this order over HTTP and replaces its opedia and
	 * operaciones_preventivo rows. onPreExecute shows the progress dialog and doInBackground
	 * dismisses it at the end; the result is always true, so onPostExecute has nothing to decide.
	 */
	private class SyncOpedia extends AsyncTask<Void, Integer, Boolean> {


		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
				// Form fields for the index.php endpoint; function selects the server routine and
				// dia_Codigo the order.
				nameValuePairs.add(new BasicNameValuePair("action", "1"));
				nameValuePairs.add(new BasicNameValuePair("sync", "1"));
				nameValuePairs.add(new BasicNameValuePair("web", "1"));
				nameValuePairs.add(new BasicNameValuePair("function", "Sql2JSONOpediaSingle"));
				nameValuePairs.add(new BasicNameValuePair("dia_Codigo", StaticVars.diario));

				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(getString(R.string.link) + getString(R.string.servicepath) + "index.php");

					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

					HttpResponse response = httpclient.execute(httppost);

					response.getEntity();


					// The response body is read as a zlib-deflated stream and inflated one byte at
					// a time into a buffer that starts at 512 bytes and grows as needed.
					InflaterInputStream in = new InflaterInputStream(response.getEntity().getContent());
					ByteArrayOutputStream bout = new ByteArrayOutputStream(512);
					int b;
					while ((b = in.read()) != -1) {
						bout.write(b);
					}
					bout.close();
					// toString decodes the inflated bytes with the platform default charset.
					String r = bout.toString();
					Log.i("Read from server", r);

					mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
					mySQLiteAdapter.openToWrite();
					// Both tables are cleared for this order before parsing, so an unparsable body
					// leaves them empty; any error in this block is only logged.
					mySQLiteAdapter.sqLiteDatabase.delete("opedia", "opd_diario=?", new String[]{StaticVars.diario});
					mySQLiteAdapter.sqLiteDatabase.delete("operaciones_preventivo", "cod_preventivo=?", new String[]{StaticVars.diario});
					JSONArray responsedat = new JSONArray(r);
					// Each JSON element yields one opedia row (order, machine, operation, both
					// results) and one operaciones_preventivo row (operation, description, result,
					// order).
					for (int ii = 0; ii < responsedat.length(); ii++) {
						JSONObject _jObj = responsedat.getJSONObject(ii);
						ContentValues contentValues = new ContentValues();

						contentValues = new ContentValues();
						contentValues.put("opd_diario", _jObj.getString("opd_preventivo"));
						contentValues.put("opd_codmaquina", _jObj.getString("opd_codmaq"));
						contentValues.put("opd_operacion", _jObj.getString("opd_operacion"));
						contentValues.put("opd_resultado", _jObj.getString("opd_resultado"));
						contentValues.put("opd_resultadon", _jObj.getString("opd_resultadoN"));
						mySQLiteAdapter.sqLiteDatabase.insert("opedia", null, contentValues);

						contentValues = new ContentValues();
						String noperacion = _jObj.getString("ope_descripcion");
						contentValues.put("operacion", _jObj.getString("opd_operacion"));
						contentValues.put("noperacion", noperacion);
						contentValues.put("resultado", _jObj.getString("opd_resultado"));
						contentValues.put("cod_preventivo", _jObj.getString("opd_preventivo"));
						mySQLiteAdapter.sqLiteDatabase.insert("operaciones_preventivo", null, contentValues);

					}
					Log.d("HTTP", "HTTP: OK");
				} catch (Exception e) {
					Log.e("HTTP", "Error in http connection " + e.toString());
				}


			} catch (Exception e) {
				e.getMessage();

			}
			dialog.dismiss();
			publishProgress(100);
			if (isCancelled())
				return true;
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int progreso = values[0].intValue();

		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(DetallePreventivoActivity.this, R.style.Theme_MyDialog);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setTitle("Cargando Detalle Operaciones...");
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
			dialog.setIndeterminate(false);
			dialog.setMessage("Por Favor Espere");
			dialog.setCancelable(true);
			dialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
			} else {
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Writes the observations only when the text is non-empty and differs from the value loaded
	 * into StaticVars.observaciones, so an emptied field is never saved. A write updates the
	 * diario row, queues an observaciones_diario entry and sets the diario preference to 1.
	 */
	private void guardaObservaciones() {
		try {
			if (!txt_rep_obs.getText().toString().equals("") && !txt_rep_obs.getText().toString().equals(StaticVars.observaciones)) {
				mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
				mySQLiteAdapter.openToWrite();
				ContentValues contentValues = new ContentValues();
				String observaciones = txt_rep_obs.getText().toString();
				contentValues.put("dia_observaciones", observaciones);
				contentValues.put("modificado", "1");
				contentValues.put("dia_observaciones_cambio", "1");
				mySQLiteAdapter.sqLiteDatabase.update("diario", contentValues, "_id=?", new String[]{StaticVars.iddiario});

				HashMap<String, String> map = new HashMap<>();
				map.put("idlocal", StaticVars.iddiario);
				map.put("dia_codigo", StaticVars.diario);
				map.put("dia_observaciones", observaciones);
				map.put("funcion", "observaciones_diario");
				map.put("operador", StaticVars.operador);
				SQLiteAdapter.offlineList.add(map);
				mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
				MyPreferences mp = new MyPreferences(getApplicationContext());
				mp.saveData("diario", "1");
			}

		} catch (Exception ex) {
			Log.e("Error: ", ex.toString());
		}

	}

	/**
	 * Redraws the signature from the same PREVENTIVO_<diario>_FIRMA.png path that onCreate uses,
	 * creating the folder when missing; it needs onCreate to have set _img.
	 */
	public static void viewSign() {
		String _filePath = StaticVars.rutaDisco.toString();
		_filePath = _filePath + File.separator;
		_filePath = _filePath + "DorlaTo/PREVENTIVO_" + StaticVars.diario + "_FIRMA.png";

		try {
			File _file = new File(StaticVars.rutaDisco + "/DorlaTo/");
			if (!_file.exists()) {
				_file.mkdirs();
			}
		} catch (Exception error) {
			Log.e("Error: ", error.toString());
		}
		File _file = new File(_filePath);
		if (_file.exists()) {
			_img.setImageBitmap(BitmapFactory.decodeFile(_filePath));
		} else _img.setImageResource(R.drawable.firmar);

	}

	/**
	 * Opens the labour screen in edit mode. The entry's user, date, start and end go to
	 * StaticVars, because editManoDeObra later uses the first three as the key of the row to
	 * change, and the edit may alter date and start.
	 */
	public void modificaManoDeObraOnClickHandler(View v) {
		ManoDeObra item = (ManoDeObra) v.getTag();
		StaticVars.modificandoManoObra = true;
		StaticVars.usuarioManoObra = item.getUsuario();
		StaticVars.fechaManoObra = item.getFecha();
		StaticVars.desdeManoObra = item.getDesde();
		StaticVars.hastaManoObra = item.getHasta();
		Intent intent = new Intent(this, ManoDeObraActivity.class);
		startActivityForResult(intent, REQUEST_CODE);
		IS_PICK = false;
	}
	/**
	 * Latest signature download task, replaced by each refreshGrids call.
	 */
	public SyncDownloadArchivos syncDownloadArchivos;
	/**
	 * Parallel arrays filled by getFiles, one slot per document row, indexed by the list position
	 * the user taps.
	 */
	private String[] data1;
	private String[] data2;
	private String[] data3;
	private String[] data4;
	private AlertDialog alert;

	/**
	 * For each signature row of this order whose local file is missing, asks
	 * Utils.getImageFromUploads for it and checks the file again. A found file is drawn into the
	 * signature view and sets SQLiteAdapter.firmado to true; a missing one shows the placeholder
	 * and sets it to false. Rows whose file already exists are left alone, and the result is
	 * always true.
	 */
	public class SyncDownloadArchivos extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
				mySQLiteAdapter.openToWrite();
				String query = "SELECT * from firmas_preventivo Where cod_preventivo=?";
				Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{StaticVars.diario});
				if (_mCursor.getCount() > 0) {
					if (_mCursor.moveToFirst()) {

						do {
							String filePath = _mCursor.getString(_mCursor.getColumnIndex("src"));
							String nombreArchivo = _mCursor.getString(_mCursor.getColumnIndex("archivo"));
							// The extension keeps its dot: for sign.png it is .png. A name without
							// a dot throws here and ends the loop in the catch.
							String extension = nombreArchivo.substring(nombreArchivo.lastIndexOf("."));
							File file = new File(filePath);
							if (file.exists()) {

							} else {
								Utils.getImageFromUploads(getApplicationContext(), nombreArchivo, extension);
								String _filePath = StaticVars.rutaDisco.toString();
								_filePath = _filePath + File.separator;
								_filePath = _filePath + "DorlaTo/PREVENTIVO_" + StaticVars.diario + "_FIRMA.png";

								try {
									File _file = new File(StaticVars.rutaDisco + "/DorlaTo/");
									if (!_file.exists()) {
										_file.mkdirs();
									}
								} catch (Exception error) {
									Log.e("Error: ", error.toString());
								}
								File _file = new File(filePath);
								if (_file.exists()) {
									// View and flag changes are posted to the UI thread because
									// doInBackground runs on a worker thread.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											SQLiteAdapter.firmado = true;
											_img.setImageBitmap(BitmapFactory.decodeFile(filePath));
										}
									});
								} else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											SQLiteAdapter.firmado = false;
											_img.setImageResource(R.drawable.firmar);
										}
									});
								}
							}

						} while (_mCursor.moveToNext());
					}
				}
			} catch (Exception ex) {
				ex.getMessage();
			}

			publishProgress(100);
			if (isCancelled())
				return true;
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int progreso = values[0].intValue();

		}

		@Override
		protected void onPreExecute() {
		}


		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
			} else {
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Shows a dialog listing, by name, the documents stored for the machine in the clicked view's
	 * tag. The arrays are sized to the row count and filled in cursor order, so list position i
	 * maps to the same row in data2 and data3. A tap closes the dialog, copies that row's path and
	 * name into the fields downloadDocs reads, and starts the download.
	 */
	public void getFiles(View v) {
		final Equipos e = (Equipos) v.getTag();
		LayoutInflater inflaterAdjuntar = LayoutInflater.from(this);
		View view = inflaterAdjuntar.inflate(R.layout.popup_seleccion_picker, null);
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);


		// set prompts.xml to alertdialog builder
		alertDialogBuilder.setView(view);

		mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
		mySQLiteAdapter.openToWrite();

		TextView descripcionDocumentos = (TextView) view.findViewById(R.id.descripcionDocumentos);
		descripcionDocumentos.setText("Máquina: " + e.getNequipo().toString());

		ListView mListView1 = (ListView) view.findViewById(R.id.listView1);
		mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
		mySQLiteAdapter.openToWrite();
		String query = "SELECT * from documentos_maquinas Where doc_id_maquina=?";

		Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{e.getEquipo()});
		data1 = new String[_mCursor.getCount()];
		data2 = new String[_mCursor.getCount()];
		data3 = new String[_mCursor.getCount()];
		data4 = new String[_mCursor.getCount()];
		int i = 0;
		if (_mCursor.getCount() > 0) {
			if (_mCursor.moveToFirst()) {
				do {
					String doc_id_maquina = _mCursor.getString(_mCursor.getColumnIndex("doc_id_maquina"));
					String doc_ruta = _mCursor.getString(_mCursor.getColumnIndex("doc_ruta"));
					String doc_nombre = _mCursor.getString(_mCursor.getColumnIndex("doc_nombre"));
					String doc_tipo = _mCursor.getString(_mCursor.getColumnIndex("doc_nombre"));
					data1[i] = doc_id_maquina;
					data2[i] = doc_ruta;
					data3[i] = doc_nombre;
					data4[i] = doc_tipo;
					i++;
				} while (_mCursor.moveToNext());
			}
		}

		// The list shows the names in data3; a machine without documents gets an empty list.
		mListView1.setAdapter(new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, data3));
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
				mySQLiteAdapter.openToWrite();
				// alert is assigned before the dialog is shown, so it exists by the time an item
				// can be tapped.
				alert.dismiss();
				docFilepath = data2[i];
				doc_nombre = data3[i];
				extension = data4[i];
				new downloadDocs().execute();
			}
		});

		// create alert dialog
		alert = alertDialogBuilder.create();

		// show it
		alert.show();
		alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

	}

	/**
	 * Inputs for downloadDocs, set on each document tap; a later tap overwrites them.
	 */
	private String docFilepath;
	private String doc_nombre;
	private String extension;

	/**
	 * Reloads the labour list with the same rule as refreshGrids. The whole reload is posted to
	 * the UI thread because the adapter is changed there; the worker thread only posts it and
	 * returns.
	 */
	class RefreshUIOperationMO extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... args) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {

						mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
						mySQLiteAdapter.openToWrite();
						String query = "SELECT mano_de_obra_preventivo._id, mano_de_obra_preventivo.usuario, mano_de_obra_preventivo.fecha, mano_de_obra_preventivo.desde, mano_de_obra_preventivo.hasta, mano_de_obra_preventivo.idremoto, mano_de_obra_preventivo.cod_preventivo, personal.per_nombre FROM mano_de_obra_preventivo INNER JOIN personal ON mano_de_obra_preventivo.usuario = personal.per_codigo Where cod_preventivo=?;";

						Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{StaticVars.diario});

						if (mCursor.moveToFirst()) {
							adapter.clear();
							do {
								long _id = Long.parseLong(mCursor.getString(mCursor.getColumnIndex("_id")));
								String usuario = mCursor.getString(mCursor.getColumnIndex("usuario"));
								String per_nombre = mCursor.getString(mCursor.getColumnIndex("per_nombre"));
								String fecha = mCursor.getString(mCursor.getColumnIndex("fecha"));
								String desde = mCursor.getString(mCursor.getColumnIndex("desde"));
								String hasta = mCursor.getString(mCursor.getColumnIndex("hasta"));
								String idremoto = mCursor.getString(mCursor.getColumnIndex("idremoto"));
								if (hasta.equals("")) {
									adapter.insert(new ManoDeObra(usuario, per_nombre, fecha, desde, hasta, idremoto, _id), 0);
								} else {
									if (!existsManoObra(idremoto))
										adapter.insert(new ManoDeObra(usuario, per_nombre, fecha, desde, hasta, idremoto, _id), 0);
								}
							} while (mCursor.moveToNext());
						}
					} catch (Exception ex) {
						Log.e("Error: ", ex.toString());
					}
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}

	/**
	 * Expenses counterpart of RefreshUIOperationMO, reloading gastos_preventivo with the
	 * existsGastos rule.
	 */
	class RefreshUIOperationGA extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... args) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
						mySQLiteAdapter.openToWrite();
						String query = "SELECT * from gastos_preventivo where cod_preventivo=?;";
						Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{StaticVars.diario});

						if (mCursor.moveToFirst()) {
							adapterGastos.clear();
							do {
								String material = mCursor.getString(mCursor.getColumnIndex("material"));
								String precio = mCursor.getString(mCursor.getColumnIndex("precio"));
								String unidades = mCursor.getString(mCursor.getColumnIndex("unidades"));
								String idremoto = mCursor.getString(mCursor.getColumnIndex("idremoto"));
								String _id = mCursor.getString(mCursor.getColumnIndex("_id"));
								if (!existsGastos(idremoto))
									adapterGastos.insert(new Gastos(material, precio, unidades, "", idremoto,_id), 0);
							} while (mCursor.moveToNext());
						}
					} catch (Exception ex) {
						Log.e("Error: ", ex.toString());
					}
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}

	/**
	 * Downloads docFilepath into DorlaTo under the name from getFileName, then opens it. It
	 * reads the docFilepath field set by the list click in getFiles.
	 */
	private class downloadDocs extends AsyncTask<JSONObject, Integer, Boolean> {
		/**
		 * The overlay is shown first; showProgress posts to the UI thread, so calling it from this
		 * worker thread is allowed.
		 */
		@Override
		protected Boolean doInBackground(JSONObject... params) {
			//Set the progress bar


			showProgress(true);

			InputStream input = null;
			OutputStream output = null;
			try {
				// docFilepath must be an absolute URL; a malformed one throws
				// MalformedURLException and the catch hides the overlay.
				URL url = new URL(docFilepath);

				String docname = getFileName(url);
				// The length comes from this connection, while url.openStream below opens a second
				// connection for the data.
				URLConnection conection = url.openConnection();
				conection.connect();
				// this will be useful so that you can show a tipical 0-100% progress bar
				int lenghtOfFile = conection.getContentLength();

				// downlod the file
				input = new BufferedInputStream(url.openStream(), 8192);
				// An empty name from getFileName makes this path the DorlaTo folder itself.
				// The stream then cannot open and the download ends in the catch.
				output = new FileOutputStream(StaticVars.rutaDisco + "/DorlaTo/" + docname);

				byte data[] = new byte[1024];

				long total = 0;

				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// Percent done is total*100/length. For a 10240-byte file read in 1024-byte
					// chunks this gives 10, 20 and so on up to 90, then 100 on the last chunk. A
					// length of 0 makes the division throw ArithmeticException, and an unknown
					// length of -1 gives negative values.
					int cur = (int) ((total * 100) / lenghtOfFile);
					// publishing the progress....
					publishProgress(Math.min(cur, 100));
					// Above 98 percent each chunk pauses 500 ms; in the example above only the
					// final chunk pauses.
					if (Math.min(cur, 100) > 98) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							Log.d("Failure", "sleeping failure");
						}
					}
					Log.i("currentProgress", "currentProgress: " + Math.min(cur, 100) + "\n " + cur);

					output.write(data, 0, count);
				}

				// flushing output
				output.flush();

				// closing streams
				output.close();
				input.close();
				// Opened from the same path it was written to; a failure to open hides the
				// overlay.
				File myFile = new File(StaticVars.rutaDisco + "/DorlaTo/" + docname);
				try {
					openFile(myFile);
				} catch (Exception ex) {
					showProgress(false);
					Log.e("ERROR::::", ex.toString());
				}
			} catch (Exception ex) {
				Log.e("Error: ", ex.getMessage());
				showProgress(false);
			} finally {
				try {
					if (output != null) output.close();
					if (input != null) input.close();
				} catch (Exception ex) {
					Log.e("Error: ", ex.toString());
				}
			}
			// Always true; onPostExecute hides the overlay in every case.
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				showProgress(false);
			} catch (Exception ex) {
			}
		}

		@Override
		protected void onCancelled() {
			showProgress(false);
		}
	}

	/**
	 * Shows or hides the download overlay on the UI thread, so it can be called from a worker.
	 * Both version branches set the same visibility.
	 */
	private void showProgress(final boolean show) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
			if (show) {
				try {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							llProgressBar.setVisibility(View.VISIBLE);
						}
					});
				} catch (Exception e) {
					Log.e("ERROR::::", e.toString());
				}

			}
			if (!show) {
				try {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							llProgressBar.setVisibility(View.GONE);
						}
					});
				} catch (Exception e) {
					Log.e("ERROR::::", e.toString());
				}
			}

		} else {
			if (show) {
				try {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							llProgressBar.setVisibility(View.VISIBLE);
						}
					});
				} catch (Exception e) {
					Log.e("ERROR::::", e.toString());
				}
			}
			if (!show) {
				try {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							llProgressBar.setVisibility(View.GONE);
						}
					});
				} catch (Exception e) {
					Log.e("ERROR::::", e.toString());
				}
			}
		}
	}

	/**
	 * Opens the attachment from the server upload folder, built as link plus uploadpath plus file
	 * name, with whatever app handles ACTION_VIEW for that URL.
	 */
	public void openArchivoOnClickHandler(View v) {
		Archivos item = (Archivos) v.getTag();
		String url = getString(R.string.link) + getString(R.string.uploadpath) + item.getArchivo();
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	/**
	 * Opens a downloaded file in another app.
	 */
	public void openFile(File url) {
		try {
			Uri uri = Uri.fromFile(url);

			Intent intent = new Intent(Intent.ACTION_VIEW);

			if (url.toString().contains(".doc") || url.toString().contains(".docx")) {
				// Word document
				intent.setDataAndType(uri, "application/msword");
			} else if (url.toString().contains(".pdf")) {
				// PDF file
				intent.setDataAndType(uri, "application/pdf");
			} else if (url.toString().contains(".ppt") || url.toString().contains(".pptx")) {
				// Powerpoint file
				intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
			} else if (url.toString().contains(".xls") || url.toString().contains(".xlsx")) {
				// Excel file
				intent.setDataAndType(uri, "application/vnd.ms-excel");
			} else if (url.toString().contains(".zip") || url.toString().contains(".rar")) {
				// ZIP or RAR file
				intent.setDataAndType(uri, "application/x-wav");
			} else if (url.toString().contains(".rtf")) {
				// RTF file
				intent.setDataAndType(uri, "application/rtf");
			} else if (url.toString().contains(".wav") || url.toString().contains(".mp3")) {
				// WAV audio file
				intent.setDataAndType(uri, "audio/x-wav");
			} else if (url.toString().contains(".gif")) {
				// GIF file
				intent.setDataAndType(uri, "image/gif");
			} else if (url.toString().contains(".jpg") || url.toString().contains(".jpeg") || url.toString().contains(".png")) {
				// JPG file
				intent.setDataAndType(uri, "image/jpeg");
			} else if (url.toString().contains(".txt")) {
				// Text file
				intent.setDataAndType(uri, "text/plain");
			} else if (url.toString().contains(".3gp") || url.toString().contains(".mpg") || url.toString().contains(".mpeg") || url.toString().contains(".mpe") || url.toString().contains(".mp4") || url.toString().contains(".avi")) {
				// Video files
				intent.setDataAndType(uri, "video/*");
			} else {
				intent.setDataAndType(uri, "*/*");
			}

			Intent i = new Intent(Intent.ACTION_VIEW, FileProvider.getUriForFile(this, AUTHORITY, url));
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(i);
		} catch (Exception e) {
			Log.e("Error:", e.toString());
		}
	}


	/**
	 * Stores the tapped machine in StaticVars for the operations screen and for the later
	 * todasRespuestasLlenas and onActivityResult steps, then opens that screen. A non-cancelable
	 * spinner covers the switch and is dismissed by closeDialog 4000 ms later.
	 */
	public void setEquiposOperacionesOnClickHandler(View v) {
		Equipos item = (Equipos) v.getTag();
		StaticVars.opd_codmaquina = item.getEquipo();
		StaticVars.idmaquina = item.getIdlocal();
		StaticVars.nummaquina = item.getOpe_gama();
		StaticVars.nombreMaquina = item.getNequipo();
		StaticVars.situacionMaquina = item.getSituacion();
		progressDialog = new ProgressDialog(this, R.style.Theme_MyDialog);
		progressDialog.setMessage("Cargando...");
		progressDialog.setTitle("Cargando Operaciones");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		progressDialog.setCancelable(false);

		Intent intent = new Intent(this, OperacionesActivity.class);
		startActivityForResult(intent, REQUEST_CODE);
		IS_PICK = false;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				closeDialog();
			}
		}, 4000);
	}

	/**
	 * Dismisses the static spinner; it assumes setEquiposOperacionesOnClickHandler created it.
	 */
	private static void closeDialog() {
		progressDialog.dismiss();
	}

	/**
	 * The list item and its local row are removed first. With an idremoto, the deletion is also
	 * recorded in the borrado table and queued for the server. A null idremoto throws, and the
	 * empty catch skips both branches.
	 */
	public void borrarManoDeObraOnClickHandler(View v) {
		ManoDeObra itemToRemove = (ManoDeObra) v.getTag();
		adapter.remove(itemToRemove);
		borrarTablasPreventivo(String.valueOf(itemToRemove.getIdlocal()), "_id", "mano_de_obra_preventivo");
		try {
			if (!itemToRemove.getIdremoto().equals("")) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("tipo", "mano_de_obra_preventivo");
				contentValues.put("nombre_archivo", "");
				contentValues.put("par_Diario", StaticVars.diario);
				contentValues.put("par_Aviso", "");
				contentValues.put("id", itemToRemove.getIdremoto());
				insertarTablasPreventivo(contentValues, "borrado");

				HashMap<String, String> map = new HashMap<>();
				map.put("tipo", "mano_de_obra_preventivo");
				map.put("nombre_archivo", "");
				map.put("par_Diario", StaticVars.diario);
				map.put("par_Aviso", "");
				map.put("operador", StaticVars.operador);
				map.put("id", itemToRemove.getIdremoto());
				map.put("funcion", "borrado");
				SQLiteAdapter.offlineList.add(map);
				mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
			} else {
				//Sin idremoto el registro es local: basta con quitarlo de la cola de envíos
				setModificado(SQLiteAdapter.offlineList, "idlocal", String.valueOf(itemToRemove.getIdlocal()), "mano_de_obra_preventivo");
			}

		} catch (Exception ex) {

		}
	}

	/**
	 * Removes an expense from the list and its local row. As with labour, an expense the server
	 * holds is recorded in borrado and queued for deletion, while a local-only one just drops its
	 * queued entries. Exceptions, such as a null idremoto, are swallowed.
	 */
	public void borrarGastosOnClickHandler(View v) {
		Gastos itemToRemove = (Gastos) v.getTag();
		adapterGastos.remove(itemToRemove);
		borrarTablasPreventivo(String.valueOf(itemToRemove.getIdlocal()), "_id", "gastos_preventivo");
		try {
			if (!itemToRemove.getIdremoto().equals("")) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("tipo", "gastos_preventivo");
				contentValues.put("nombre_archivo", "");
				contentValues.put("par_Diario", StaticVars.diario);
				contentValues.put("par_Aviso", "");
				contentValues.put("id", itemToRemove.getIdremoto());
				insertarTablasPreventivo(contentValues, "borrado");
				HashMap<String, String> map = new HashMap<>();
				map.put("tipo", "gastos_preventivo");
				map.put("nombre_archivo", "");
				map.put("par_Diario", StaticVars.diario);
				map.put("par_Aviso", "");
				map.put("operador", StaticVars.operador);
				map.put("id", itemToRemove.getIdremoto());
				map.put("funcion", "borrado");
				SQLiteAdapter.offlineList.add(map);
				mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
			}else{
				//Sin idremoto el registro es local: basta con quitarlo de la cola de envíos
				setModificado(SQLiteAdapter.offlineList, "idlocal", String.valueOf(itemToRemove.getIdlocal()), "gastos_preventivo");
			}

		} catch (Exception ex) {

		}
	}

	/**
	 * Removes an operation by its code from the list and its local rows; nothing is queued for the
	 * server.
	 */
	public void borrarOperacionesOnClickHandler(View v) {
		Operaciones itemToRemove = (Operaciones) v.getTag();
		adapterOperaciones.remove(itemToRemove);
		borrarTablasPreventivo(itemToRemove.getCodOperaciones(), "operacion", "operaciones_preventivo");

	}

	/**
	 * Removes an attachment by file name and always queues a borrado entry. The queued id is the
	 * file name itself, while the local borrado row leaves id empty.
	 */
	public void borrarArchivoOnClickHandler(View v) {
		Archivos itemToRemove = (Archivos) v.getTag();
		adapterArchivos.remove(itemToRemove);
		borrarTablasPreventivo(itemToRemove.getArchivo(), "archivo", "archivo_preventivo");

		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("tipo", "archivo_preventivo");
			contentValues.put("nombre_archivo", itemToRemove.getArchivo());
			contentValues.put("par_Diario", StaticVars.diario);
			contentValues.put("par_Aviso", "");
			contentValues.put("id", "");
			insertarTablasPreventivo(contentValues, "borrado");

			HashMap<String, String> map = new HashMap<>();
			map.put("tipo", "archivo_preventivo");
			map.put("nombre_archivo", itemToRemove.getArchivo());
			map.put("par_Diario", StaticVars.diario);
			map.put("par_Aviso", "");
			map.put("operador", StaticVars.operador);
			map.put("id", itemToRemove.getArchivo());
			map.put("funcion", "borrado");
			SQLiteAdapter.offlineList.add(map);
			mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
		} catch (Exception ex) {
			Log.e("ERROR:", ex.toString());
		}
	}

	public void borrarEquiposOnClickHandler(View v) {
		// Removes a machine from the list and from both of its tables for this order. The diamedi
		// delete uses the adapter borrarTablasPreventivo just opened. The queue loop runs
		// backwards so removing index i does not shift entries still to be visited.
		Equipos itemToRemove = (Equipos) v.getTag();
		adapterEquiposAMantener.remove(itemToRemove);
		borrarTablasPreventivo(itemToRemove.getEquipo(), "equipo", "equipos_preventivo");
		mySQLiteAdapter.sqLiteDatabase.delete("diamedi", "dim_codmaq=? And dim_diario=?", new String[]{itemToRemove.getEquipo(), StaticVars.diario});
		// A machine not sent yet leaves the queue too; one the server holds is deleted here only.
		for (int i = SQLiteAdapter.offlineList.size() - 1; i > -1; i--) {
			HashMap<String, String> entrada = SQLiteAdapter.offlineList.get(i);
			if ("equipos_preventivo".equals(entrada.get("funcion")) && itemToRemove.getEquipo().equals(entrada.get("equipo"))
					&& StaticVars.diario.equals(entrada.get("cod_preventivo"))) {
				SQLiteAdapter.offlineList.remove(i);
			}
		}
		mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
	}

	/**
	 * super.onBackPressed runs first; then observations are saved, salirDetalle is set in shared
	 * state, and MainActivity is started before this activity finishes.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		guardaObservaciones();
		SQLiteAdapter.salirDetalle = true;
		final Intent iv = new Intent(this, MainActivity.class);
		startActivity(iv);
		finish();
	}

	/**
	 * Resolves a content URI to a file path through the MediaStore DATA column, falling back to
	 * the URI's own path when the query returns no cursor.
	 */
	private String getPath(Uri contentURI) {
		Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
		String result;
		if (cursor == null) {
			result = contentURI.getPath();
		} else {
			cursor.moveToFirst();
			int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			result = cursor.getString(idx);
			cursor.close();
		}
		return result;
	}

	/**
	 * Handles every result in a fixed order: a fully revised machine first, which stops; then the
	 * operations module; then camera and gallery picks, which stop; then child screens named by
	 * their listv extra. All exceptions, including a null data intent, are swallowed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (StaticVars.todoRevisado) {
				todasRespuestasLlenas(StaticVars.opd_codmaquina);
				StaticVars.todoRevisado = false;
				return;
			}
			// Returning from the operations screen: earlier queued equipos_preventivo entries for
			// this machine's local id are replaced by one with an empty revisado and the latest
			// comment, then the machine list is reloaded.
			if (StaticVars.moduloOperaciones) {
				for (int i = SQLiteAdapter.offlineList.size() - 1; i > -1; i--) {

					String valor = SQLiteAdapter.offlineList.get(i).get("idlocal");
					String modulo = SQLiteAdapter.offlineList.get(i).get("funcion");
					if (StaticVars.idmaquina.equals(valor) && modulo.equals("equipos_preventivo")) {
						SQLiteAdapter.offlineList.remove(i);
					}
				}
				if (!StaticVars.todoRevisado) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("idlocal", StaticVars.idmaquina);
					map.put("equipo", StaticVars.opd_codmaquina);
					map.put("nequipo", StaticVars.nummaquina);
					map.put("cod_preventivo", StaticVars.diario);
					map.put("operador", StaticVars.operador);
					map.put("revisado", "");
					map.put("comentarios", StaticVars.ultimo_comentario_maquina);
					map.put("funcion", "equipos_preventivo");
					SQLiteAdapter.offlineList.add(map);
					mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
				}
				refreshEquipos();
			}
			// Camera: the photo was written to mCapturedImageURI, whose file path is read from the
			// MediaStore DATA column; the bytes are copied under a
			// PREVENTIVO_<diario>_<ddMMyyHHmmss><extension> name.
			if (requestCode == CAMERA && resultCode == RESULT_OK && IS_PICK) {
				String[] projection = {MediaStore.Images.Media.DATA};
				// managedQuery lets the activity manage the cursor's lifecycle instead of closing
				// it here.
				Cursor cursor = managedQuery(mCapturedImageURI, projection, null, null, null);
				int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String picturePath = cursor.getString(column_index_data);
				File myFile = new File(picturePath);
				OutputStream out = null;
				InputStream in = getContentResolver().openInputStream(mCapturedImageURI); //use this one to access your File in URI
				String filename;
				try {
					String displayName = myFile.getName();
					String extension = displayName.substring(displayName.lastIndexOf("."));
					long fileSize = myFile.length();
					fileSize = fileSize / 1024;

					// HH is the 24-hour clock, so 03:05:09 and 15:05:09 give different names.
					// Two attachments taken in the same second still get the same name.
					SimpleDateFormat s = new SimpleDateFormat("ddMMyyHHmmss");
					String format = s.format(new Date());
					filename = "PREVENTIVO_" + StaticVars.diario + "_" + format + extension;

					File file = new File(StaticVars.rutaDisco + "/DorlaTo/" + filename);
					out = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int len;

					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					if (in != null) in.close();
					if (out != null) out.close();
				}
				// The compressed JPEG (quality 50) is written into DorlaTo under the source
				// file's name, then renamed to filename, which is the name the attachment row
				// records.
				File actualImage = FileUtil.from(this, mCapturedImageURI);
				File compressedImage = new Compressor(this)
						.setQuality(50)
						.setCompressFormat(Bitmap.CompressFormat.JPEG)
						.setDestinationDirectoryPath(StaticVars.rutaDisco + "/DorlaTo/")
						.compressToFile(actualImage);
				File _filenameFrom = new File(StaticVars.rutaDisco + "/DorlaTo/" + actualImage.getName());

				File _filename = new File(StaticVars.rutaDisco + "/DorlaTo/" + filename);
				rename(_filenameFrom, _filename);
				addArchivos(filename, StaticVars.rutaDisco + "/DorlaTo/" + filename);
				// The source-named file is deleted after the rename; when the rename succeeded it
				// no longer exists and delete simply returns false.
				_filenameFrom.delete();
				return;
			} else if (requestCode == GALLERY && resultCode == RESULT_OK && IS_PICK) {

				// Gallery: the display name comes from OpenableColumns for content URIs or from
				// the path for file URIs, and its extension picks the handling. IMG_1.JPG gives
				// .JPG, lowered to .jpg, so fileType 0.
				Uri uri = data.getData();
				String uriString = uri.toString();
				File myFile = new File(uriString);
				String path = myFile.getAbsolutePath();
				String displayName = null;

				if (uriString.startsWith("content://")) {
					Cursor cursor = null;
					try {
						cursor = getContentResolver().query(uri, null, null, null, null);
						if (cursor != null && cursor.moveToFirst()) {
							displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
						}
					} finally {
						cursor.close();
					}
				} else if (uriString.startsWith("file://")) {
					displayName = myFile.getName();
				}
				String extension = displayName.substring(displayName.lastIndexOf("."));
				long fileSize = myFile.length();
				fileSize = fileSize / 1024;
				InputStream in = null;
				OutputStream out = null;
				int fileType = -1;
				// Only these extensions are handled and the match ignores case. ".mov"
				// falls through both switches and nothing is saved.
				switch (extension.toLowerCase()) {
					case ".jpg":
						fileType = 0;
						break;
					case ".jpeg":
						fileType = 1;
						break;
					case ".png":
						fileType = 2;
						break;
					case ".mp4":
						fileType = 3;
						break;
					case ".MP4":
						fileType = 4;
						break;
				}
				// Images (types 0 to 2) are compressed like camera photos; videos (types 3 and 4)
				// are copied as they are and also handed to VideoCompress.
				switch (fileType) {
					case 0:
					case 1:
					case 2:
						try {
							fileSize = myFile.length();
							fileSize = fileSize / 1024;
							in = getContentResolver().openInputStream(uri);
							SimpleDateFormat s = new SimpleDateFormat("ddMMyyHHmmss");
							String format = s.format(new Date());
							String filename = "PREVENTIVO_" + StaticVars.diario + "_" + format + extension;
							File actualImage = FileUtil.from(this, data.getData());
							File compressedImage = new Compressor(this)
									.setQuality(50)
									.setCompressFormat(Bitmap.CompressFormat.JPEG)
									.setDestinationDirectoryPath(StaticVars.rutaDisco + "/DorlaTo/")
									.compressToFile(actualImage);
							File _filenameFrom = new File(StaticVars.rutaDisco + "/DorlaTo/" + actualImage.getName());
							File _filename = new File(StaticVars.rutaDisco + "/DorlaTo/" + filename);
							rename(_filenameFrom, _filename);
							addArchivos(filename, StaticVars.rutaDisco + "/DorlaTo/" + filename);
							_filenameFrom.delete();

						} finally {
							if (in != null) in.close();
							if (out != null) out.close();
						}
						break;
					case 3:
					case 4:
						try {
							fileSize = myFile.length();
							fileSize = fileSize / 1024;
							in = getContentResolver().openInputStream(uri);
							SimpleDateFormat s = new SimpleDateFormat("ddMMyyHHmmss");
							String format = s.format(new Date());
							String filename = "PREVENTIVO_" + StaticVars.diario + "_" + format + extension;
							File file = new File(StaticVars.rutaDisco + "/DorlaTo/" + filename);
							out = new FileOutputStream(file);
							byte[] buffer = new byte[1024];
							int len;

							while ((len = in.read(buffer)) != -1) {
								out.write(buffer, 0, len);
							}
							String destPath = StaticVars.rutaDisco + "/DorlaTo/";
							String filename1 = StaticVars.rutaDisco + "/DorlaTo/" + filename;
							VideoCompress.compressVideoLow(path, destPath, new VideoCompress.CompressListener() {
								@Override
								public void onStart() {
								}

								@Override
								public void onSuccess() {

								}

								@Override
								public void onFail() {

								}

								@Override
								public void onProgress(float percent) {

								}
							});
							// The attachment is recorded as soon as the copy is written; the empty
							// compression callbacks neither wait for nor use the compressed
							// output.
							addArchivos(filename, StaticVars.rutaDisco + "/DorlaTo/" + filename);

						} finally {
							if (in != null) in.close();
							if (out != null) out.close();
						}
						break;
				}
				return;
			}

			// Results without extras, such as a cancelled result with no data intent, throw here
			// and are swallowed by the final catch. Unknown listv values leave operacion at 0,
			// which no case handles.
			String status;
			// listv names the screen that produced the result and is mapped to a code: manoobra 1,
			// gastos 2, operaciones 3, equipos 4, modificamanoobra 5.
			int operacion = 0;
			resultExtras = data.getExtras();
			status = resultExtras.getString("status");
			String listv = resultExtras.getString("listv");

			switch (listv) {
				case "manoobra":
					operacion = 1;
					break;
				case "operaciones":
					operacion = 3;
					break;
				case "gastos":
					operacion = 2;
					break;
				case "equipos":
					operacion = 4;
					break;
				case "modificamanoobra":
					operacion = 5;
					break;
			}

			switch (operacion) {
				case 1:

					// A new labour entry starts without idremoto; addManoDeObra queues it only
					// when hasta is already set.
					String _usuario = resultExtras.getString("usuario");
					String _nombre_usuario = resultExtras.getString("nombre_usuario");
					String _fecha = resultExtras.getString("fecha");
					String _desde = resultExtras.getString("desde");
					String _hasta = resultExtras.getString("hasta");

					addManoDeObra(_usuario, _nombre_usuario, _fecha, _desde, _hasta, "");
					break;
				case 2:
					String _material = resultExtras.getString("material");
					String _precio = resultExtras.getString("precio");
					String _unidades = resultExtras.getString("unidades");

					addGastos(_material, _precio, _unidades, "");
					break;
				case 3:
					String _operacion = resultExtras.getString("operacion");
					String _noperacion = resultExtras.getString("noperacion");
					String _resultado = resultExtras.getString("resultado");

					addManoOperaciones(_operacion, _noperacion, _resultado);
					break;
				case 4:
					String _equipo = resultExtras.getString("equipo");
					String nEquipo = resultExtras.getString("nequipo");
					String _revisado = resultExtras.getString("revisado");
					String _situacion = resultExtras.getString("situacion");
					String _comentarios = resultExtras.getString("comentarios");
					String ope_gama = resultExtras.getString("ope_gama");

					// Machines arrive with an empty dim_numero and the revision date taken from
					// the fecha extra.
					addEquipos(_equipo, nEquipo, _situacion, _revisado, "", _comentarios, ope_gama, resultExtras.getString("fecha"));
					break;
				case 5:
					// An edit passes the new date and times; the old key values come from the
					// StaticVars set by modificaManoDeObraOnClickHandler.
					editManoDeObra(resultExtras.getString("fecha"), resultExtras.getString("desde"), resultExtras.getString("hasta"));
					break;
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * True only when the source's folder and the source exist and renameTo succeeds.
	 */
	private boolean rename(File from, File to) {
		return from.getParentFile().exists() && from.exists() && from.renameTo(to);
	}

	/**
	 * Adds the attachment to the top of the list, stores its row and queues it. The queue entry's
	 * idlocal is lastid, so the insert must come before the map is built: a new row with id 57
	 * gives idlocal 57, and a failed insert gives -1.
	 */
	private void addArchivos(String filename, String src) {

		adapterArchivos.insert(new Archivos(filename, src), 0);

		ContentValues contentValues = new ContentValues();
		contentValues.put("archivo", filename);
		contentValues.put("src", src);
		contentValues.put("cod_preventivo", StaticVars.diario);
		contentValues.put("operador", StaticVars.operador);
		contentValues.put("modificado", "1");
		insertarTablasPreventivo(contentValues, "archivo_preventivo");

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("archivo", filename);
		map.put("src", src);
		map.put("cod_preventivo", StaticVars.diario);
		map.put("operador", StaticVars.operador);
		map.put("idlocal", String.valueOf(lastid));
		map.put("funcion", "archivo_preventivo");
		SQLiteAdapter.offlineList.add(map);
		mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
	}

	private void addManoOperaciones(String _operacion, String _noperacion, String _resultado) {
	}

	/**
	 * The new row's local id (lastid) becomes the list item's id. A diamedi row, which the list and
	 * the finalize check read, keeps the machine in this preventive with the picked date and time.
	 */
	private void addEquipos(String _equipo, String nEquipo, String _situacion, String _revisado, String _dim_numero, String _comentarios, String ope_gama, String dim_fecha_revisado) {

		ContentValues contentValues = new ContentValues();
		contentValues.put("equipo", _equipo);
		contentValues.put("nequipo", nEquipo);
		contentValues.put("situacion", _situacion);
		contentValues.put("revisado", _revisado);
		contentValues.put("cod_preventivo", StaticVars.diario);
		contentValues.put("operador", StaticVars.operador);
		contentValues.put("dim_numero", _dim_numero);
		contentValues.put("modificado", "1");
		// lastid now holds the equipos_preventivo row id. The diamedi insert below goes straight
		// to sqLiteDatabase, so it leaves lastid unchanged.
		insertarTablasPreventivo(contentValues, "equipos_preventivo");
		ContentValues cvDiamedi = new ContentValues();
		cvDiamedi.put("dim_diario", StaticVars.diario);
		cvDiamedi.put("dim_codmaq", _equipo);
		cvDiamedi.put("dim_nombre", nEquipo);
		cvDiamedi.put("dim_situacion", _situacion);
		cvDiamedi.put("dim_revisado", _revisado);
		cvDiamedi.put("dim_numero", _dim_numero);
		cvDiamedi.put("dim_fecha_revisado", dim_fecha_revisado);
		cvDiamedi.put("ope_gama", ope_gama);
		mySQLiteAdapter.sqLiteDatabase.insert("diamedi", null, cvDiamedi);

		adapterEquiposAMantener.insert(new Equipos(String.valueOf(lastid), _equipo, nEquipo, _situacion, _revisado, _dim_numero, StaticVars.diario, dim_fecha_revisado, ope_gama, 0), 0);


		HashMap<String, String> map = new HashMap<String, String>();
		map.put("idlocal", String.valueOf(lastid));
		map.put("equipo", _equipo);
		map.put("nequipo", nEquipo);
		map.put("cod_preventivo", StaticVars.diario);
		map.put("operador", StaticVars.operador);
		map.put("revisado", _revisado);
		map.put("comentarios", _comentarios);
		map.put("funcion", "equipos_preventivo");
		SQLiteAdapter.offlineList.add(map);
		mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
		MyPreferences mp = new MyPreferences(getApplicationContext());
		// Sets the equipos_preventivo preference flag to 1.
		mp.saveData("equipos_preventivo", "1");
	}

	/**
	 * Stores a labour entry and puts it on top of the list with lastid as its local id. An open
	 * entry (empty hasta) is not queued yet; the list's onDataChanged listener queues it once an
	 * end time is entered.
	 */
	public void addManoDeObra(String _usuario, String _nombre_usuario, String _fecha, String _desde, String _hasta, String idremoto) {

		ContentValues contentValues = new ContentValues();
		contentValues.put("usuario", _usuario);
		contentValues.put("nombre_usuario", _nombre_usuario);
		contentValues.put("fecha", _fecha);
		contentValues.put("desde", _desde);
		contentValues.put("hasta", _hasta);
		contentValues.put("cod_preventivo", StaticVars.diario);
		contentValues.put("operador", StaticVars.operador);
		contentValues.put("idremoto", idremoto);
		contentValues.put("modificado", "1");
		insertarTablasPreventivo(contentValues, "mano_de_obra_preventivo");

		adapter.insert(new ManoDeObra(_usuario, _nombre_usuario, _fecha, _desde, _hasta, idremoto, lastid), 0);
		if (_hasta.equals("")) {

		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("idlocal", String.valueOf(lastid));
			map.put("usuario", _usuario);
			map.put("fecha", _fecha);
			map.put("desde", _desde);
			map.put("hasta", _hasta);
			map.put("cod_preventivo", StaticVars.diario);
			map.put("operador", StaticVars.operador);
			map.put("funcion", "mano_de_obra_preventivo");
			SQLiteAdapter.offlineList.add(map);
			mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
			MyPreferences mp = new MyPreferences(getApplicationContext());
			mp.saveData("mano_de_obra_preventivo", "1");
		}
	}

	/**
	 * The row is found by the values modificaManoDeObraOnClickHandler kept in StaticVars, updated,
	 * queued like any labour change, and the list is reloaded. The row's entry still queued is
	 * dropped, and one the server already holds (idremoto) is queued for deletion, so the server
	 * ends with the new hours only.
	 */
	public void editManoDeObra(String _fecha, String _desde, String _hasta) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("fecha", _fecha);
		contentValues.put("desde", _desde);
		contentValues.put("hasta", _hasta);
		contentValues.put("modificado", "1");
		mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
		mySQLiteAdapter.openToWrite();
		String where = "usuario=? And fecha=? And desde=? And cod_preventivo=?";
		String[] whereArgs = new String[]{StaticVars.usuarioManoObra, StaticVars.fechaManoObra, StaticVars.desdeManoObra, StaticVars.diario};
		// Reads the matching rows first to get their local and server ids; each pass also calls
		// setModificado, which saves the queue.
		Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT _id, idremoto FROM mano_de_obra_preventivo WHERE " + where, whereArgs);
		while (mCursor.moveToNext()) {
			setModificado(SQLiteAdapter.offlineList, "idlocal", mCursor.getString(0), "mano_de_obra_preventivo");
			if (!mCursor.getString(1).equals("")) {
				HashMap<String, String> borrado = new HashMap<>();
				borrado.put("tipo", "mano_de_obra_preventivo");
				borrado.put("nombre_archivo", "");
				borrado.put("par_Diario", StaticVars.diario);
				borrado.put("par_Aviso", "");
				borrado.put("operador", StaticVars.operador);
				borrado.put("id", mCursor.getString(1));
				borrado.put("funcion", "borrado");
				SQLiteAdapter.offlineList.add(borrado);
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("idlocal", mCursor.getString(0));
			map.put("usuario", StaticVars.usuarioManoObra);
			map.put("fecha", _fecha);
			map.put("desde", _desde);
			map.put("hasta", _hasta);
			map.put("cod_preventivo", StaticVars.diario);
			map.put("operador", StaticVars.operador);
			map.put("funcion", "mano_de_obra_preventivo");
			SQLiteAdapter.offlineList.add(map);
		}
		// The update runs after the cursor pass because it changes fecha and desde, after which
		// the old key values would no longer find the row.
		mySQLiteAdapter.sqLiteDatabase.update("mano_de_obra_preventivo", contentValues, where, whereArgs);
		mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
		new RefreshUIOperationMO().execute();
	}

	/**
	 * Stores an expense, lists it with lastid as its local id and always queues it, unlike labour,
	 * which waits for an end time.
	 */
	public void addGastos(String _material, String _precio, String _unidades, String idremoto) {


		ContentValues contentValues = new ContentValues();
		contentValues.put("material", _material);
		contentValues.put("precio", _precio);
		contentValues.put("unidades", _unidades);
		contentValues.put("cod_preventivo", StaticVars.diario);
		contentValues.put("operador", StaticVars.operador);
		contentValues.put("idremoto", idremoto);
		contentValues.put("modificado", "1");
		insertarTablasPreventivo(contentValues, "gastos_preventivo");


		adapterGastos.insert(new Gastos(_material, _precio, _unidades, "", idremoto, String.valueOf(lastid)), 0);
		//INSERTAMOS EN LA COLA PARA ENVIAR AL SERVER
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("idlocal", String.valueOf(lastid));
		map.put("material", _material);
		map.put("precio", _precio);
		map.put("unidades", _unidades);
		map.put("cod_preventivo", StaticVars.diario);
		map.put("operador", StaticVars.operador);
		map.put("funcion", "gastos_preventivo");
		SQLiteAdapter.offlineList.add(map);
		mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
		MyPreferences mp = new MyPreferences(getApplicationContext());
		mp.saveData("gastos_preventivo", "1");
	}

	/**
	 * Row id from the most recent insertarTablasPreventivo call; SQLiteDatabase.insert returns -1
	 * when the insert fails.
	 */
	private long lastid = 0;

	/**
	 * Also leaves the freshly opened adapter in mySQLiteAdapter, which the callers' later
	 * saveArrayList calls use.
	 */
	private void insertarTablasPreventivo(ContentValues contentValues, String tabla) {
		mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
		mySQLiteAdapter.openToWrite();
		lastid = mySQLiteAdapter.sqLiteDatabase.insert(tabla, null, contentValues);
	}

	/**
	 * Deletes every row of this preventive's table whose field equals cod, then clears that
	 * table's preference flag.
	 */
	private void borrarTablasPreventivo(String cod, String field, String tabla) {
		mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
		mySQLiteAdapter.openToWrite();
		mySQLiteAdapter.sqLiteDatabase.delete(tabla, field + "=? And cod_preventivo=?", new String[]{cod, StaticVars.diario});
		MyPreferences mp = new MyPreferences(getApplicationContext());
		// The preference key is the table name, so the flag is cleared for that table as a whole,
		// not only for this order.
		mp.saveData(tabla, "");
	}

	/**
	 * Finalizes with a picked date. Calendar.set replaces year, month and day but keeps the
	 * current time of day; DatePicker months start at 0, so month 2 is March. The all-revised
	 * check applies as for the switch, and the state entry is queued without any connectivity
	 * test.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		c.set(year, month, dayOfMonth);
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
		mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
		mySQLiteAdapter.openToWrite();
		Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery("SELECT * from diamedi where dim_diario=? And dim_revisado='1';", new String[]{StaticVars.diario});
		int revisados = mCursor.getCount();
		mCursor.close();
		if (revisados != adapterEquiposAMantener.getCount()) {
			showErrorFinalizando();
			return;
		}
		txt_lblfecharealizado.setText(s.format(c.getTime()));

		try {
			ContentValues contentValues = new ContentValues();
			String currentDateandTime = s.format(c.getTime());
			contentValues.put("dia_estado", "FINALIZADO");
			contentValues.put("dia_fechar", currentDateandTime);
			contentValues.put("modificado", "1");
			contentValues.put("dia_estado_cambio", "1");
			mySQLiteAdapter.sqLiteDatabase.update("diario", contentValues, "_id=?", new String[]{StaticVars.iddiario});
			new MyPreferences(getApplicationContext()).saveData("diario", "1");
			setModificado(SQLiteAdapter.offlineList, "idlocal", StaticVars.iddiario, "estado_diario");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("idlocal", StaticVars.iddiario);
			map.put("Codigo", StaticVars.diario);
			map.put("estado", "FINALIZADO");
			map.put("fecha", currentDateandTime);
			map.put("funcion", "estado_diario");
			SQLiteAdapter.offlineList.add(map);
			mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");
			txt_lblfecharealizado.setText(currentDateandTime);
			txt_lblfecharealizado.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			Log.e("Error: ", ex.toString());
		}
	}

	/**
	 * GALLERY equals REQUEST_CODE (1); IS_PICK is what keeps the two apart in onActivityResult.
	 */
	private int GALLERY = 1, CAMERA = 2;

	/**
	 * Item 0 picks from the gallery, item 1 takes a photo.
	 */
	private void showPictureDialog() {
		AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this, R.style.Theme_MyDialog);
		pictureDialog.setTitle("Seleccione una Acción");
		String[] pictureDialogItems = {
				"Seleccione una imagen de la galería",
				"Tomar una Foto"};
		pictureDialog.setItems(pictureDialogItems,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								choosePhotoFromGallary();
								break;
							case 1:
								takePhotoFromCamera();
								break;
						}
					}
				});
		pictureDialog.show();
	}

	/**
	 * ACTION_PICK on MediaStore images; the chosen item's URI returns as the result's data.
	 */
	public void choosePhotoFromGallary() {
		Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		startActivityForResult(galleryIntent, GALLERY);
	}

	private Uri mCapturedImageURI;

	/**
	 * Creates an empty MediaStore image entry titled temp.jpg and asks the camera to write into
	 * it; the URI is kept for onActivityResult. When no camera app resolves the intent, nothing is
	 * started.
	 */
	private void takePhotoFromCamera() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

			String filename = "temp.jpg";
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, filename);

			mCapturedImageURI = getContentResolver()
					.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
			startActivityForResult(takePictureIntent, CAMERA);

		}
	}

	/**
	 * Inserts or updates the operaciones row with code opd_operacion: no row gives an insert,
	 * otherwise the existing row is overwritten with the given type, name and order. Errors are
	 * ignored.
	 */
	private void checkExistsOperacion(String opd_operacion, String ope_descripcion, String ope_tipoope, String ope_orden) {
		try {
			mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
			mySQLiteAdapter.openToWrite();
			String query = "SELECT * from operaciones Where ope_codigo=?;";
			ContentValues contentValues;
			Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{opd_operacion});
			if (_mCursor.getCount() == 0) {

				contentValues = new ContentValues();
				contentValues.put("ope_codigo", opd_operacion);
				contentValues.put("ope_tipo", ope_tipoope);
				contentValues.put("ope_nombre", ope_descripcion);
				contentValues.put("ope_orden", ope_orden);
				mySQLiteAdapter.sqLiteDatabase.insert("operaciones", null, contentValues);
			} else {
				contentValues = new ContentValues();
				contentValues.put("ope_codigo", opd_operacion);
				contentValues.put("ope_tipo", ope_tipoope);
				contentValues.put("ope_nombre", ope_descripcion);
				contentValues.put("ope_orden", ope_orden);
				mySQLiteAdapter.sqLiteDatabase.update("operaciones", contentValues, "ope_codigo=?", new String[]{opd_operacion});
			}
			_mCursor.close();
			mySQLiteAdapter.close();
		} catch (Exception ex) {

		}
	}

	/**
	 * Replaces this order's attachments and signatures with the server list. Rows whose tipo is
	 * "firma" go to firmas_preventivo and all others to archivo_preventivo. src is rewritten to
	 * the local DorlaTo path where the file is expected. The deletes come before parsing, so
	 * an unparsable response leaves both tables empty.
	 */
	private void getArchivos(String response) {
		try {
			mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
			mySQLiteAdapter.openToWrite();
			mySQLiteAdapter.sqLiteDatabase.delete("archivo_preventivo", "cod_preventivo=?", new String[]{StaticVars.diario});
			mySQLiteAdapter.sqLiteDatabase.delete("firmas_preventivo", "cod_preventivo=?", new String[]{StaticVars.diario});
			JSONArray responsedat = new JSONArray(response);
			for (int ii = 0; ii < responsedat.length(); ii++) {
				JSONObject _jObj = responsedat.getJSONObject(ii);
				ContentValues contentValues = new ContentValues();

				// A tipo of firma routes the row to firmas_preventivo, the table
				// SyncDownloadArchivos reads to fetch and draw the signature.
				if (_jObj.getString("tipo").equals("firma")) {
					contentValues = new ContentValues();
					contentValues.put("archivo", _jObj.getString("archivo"));
					contentValues.put("src", StaticVars.rutaDisco + "/DorlaTo/" + _jObj.getString("src"));
					contentValues.put("cod_preventivo", _jObj.getString("cod_preventivo"));
					contentValues.put("operador", StaticVars.operador);
					mySQLiteAdapter.sqLiteDatabase.insert("firmas_preventivo", null, contentValues);
				} else {
					contentValues.put("archivo", _jObj.getString("archivo"));
					contentValues.put("src", StaticVars.rutaDisco + "/DorlaTo/" + _jObj.getString("src"));
					contentValues.put("cod_preventivo", _jObj.getString("cod_preventivo"));
					contentValues.put("operador", StaticVars.operador);
					mySQLiteAdapter.sqLiteDatabase.insert("archivo_preventivo", null, contentValues);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces this order's opedia and operaciones_preventivo rows from the server list while the
	 * operaciones counter is zero. It uses the adapter already in mySQLiteAdapter, so that field
	 * must hold an open one. The first bad element stops the loop after the deletes and earlier
	 * inserts.
	 */
	private void GetDataAsyncTaskOperaciones(String response) {
		if (operaciones == 0) {
			try {
				JSONArray responsedat = new JSONArray(response);
				String _sql = "opd_diario=? ";
				mySQLiteAdapter.sqLiteDatabase.delete("opedia", _sql, new String[]{StaticVars.diario});
				mySQLiteAdapter.sqLiteDatabase.delete("operaciones_preventivo", "cod_preventivo=?", new String[]{StaticVars.diario});

				for (int ii = 0; ii < responsedat.length(); ii++) {
					JSONObject _jObj = responsedat.getJSONObject(ii);
					ContentValues contentValues = new ContentValues();

					contentValues = new ContentValues();
					contentValues.put("opd_diario", _jObj.getString("opd_preventivo"));
					contentValues.put("opd_codmaquina", _jObj.getString("opd_codmaq"));
					contentValues.put("opd_operacion", _jObj.getString("opd_operacion"));
					String opd_resultado = _jObj.getString("opd_resultado");
					// org.json getString returns the text null for a JSON null, so that text is
					// stored as an empty result instead.
					opd_resultado = opd_resultado.equals("null") ? "" : opd_resultado;
					contentValues.put("opd_resultado", opd_resultado);
					String opd_resultadoN = _jObj.getString("opd_resultadoN");
					opd_resultadoN = opd_resultadoN.equals("null") ? "" : opd_resultadoN;
					contentValues.put("opd_resultadon", opd_resultadoN);
					mySQLiteAdapter.sqLiteDatabase.insert("opedia", null, contentValues);
					contentValues = new ContentValues();
					String noperacion = _jObj.getString("ope_descripcion");
					contentValues.put("operacion", _jObj.getString("opd_operacion"));
					contentValues.put("noperacion", noperacion);
					contentValues.put("resultado", opd_resultado);
					contentValues.put("cod_preventivo", _jObj.getString("opd_preventivo"));
					contentValues.put("tipo", _jObj.getString("opd_tipo"));
					contentValues.put("orden", _jObj.getString("ope_orden"));
					mySQLiteAdapter.sqLiteDatabase.insert("operaciones_preventivo", null, contentValues);
					Log.e("Cargando opedia: ", _jObj.getString("opd_operacion"));
				}
			} catch (Exception e) {
				Log.e("Error: ", e.toString());
			}
		}
	}

	/**
	 * Replaces this order's labour rows with the server list while manoObra is zero. Start and end
	 * are built from separate hour and minute fields, each passed through
	 * SQLiteAdapter.agregarCeros with 2 and joined with a colon. Rows are stored without idremoto,
	 * so refreshGrids never deduplicates them by id.
	 */
	private void GetDataAsyncTaskManoObra(String json) {
		try {
			if (manoObra == 0) {
				mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
				mySQLiteAdapter.openToWrite();
				mySQLiteAdapter.sqLiteDatabase.delete("mano_de_obra_preventivo", "cod_preventivo=?", new String[]{StaticVars.diario});
				JSONArray responsedat = new JSONArray(json);
				try {
					for (int ii = 0; ii < responsedat.length(); ii++) {
						JSONObject _jObj = responsedat.getJSONObject(ii);
						ContentValues contentValues = new ContentValues();
						mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
						mySQLiteAdapter.openToWrite();
						contentValues = new ContentValues();
						contentValues.put("usuario", _jObj.getString("par_Empleado"));
						contentValues.put("fecha", _jObj.getString("par_Fecha"));
						String desde = SQLiteAdapter.agregarCeros(_jObj.getString("par_HH_Desde"), 2) + ":" + SQLiteAdapter.agregarCeros(_jObj.getString("par_MM_Desde"), 2);
						String hasta = SQLiteAdapter.agregarCeros(_jObj.getString("par_HH_Hasta"), 2) + ":" + SQLiteAdapter.agregarCeros(_jObj.getString("par_MM_Hasta"), 2);
						contentValues.put("desde", desde);
						contentValues.put("hasta", hasta);
						contentValues.put("cod_preventivo", StaticVars.diario);
						contentValues.put("operador", StaticVars.operador);
						mySQLiteAdapter.sqLiteDatabase.insert("mano_de_obra_preventivo", null, contentValues);
					}
				} catch (Exception e) {
					Log.e("ERROR::::::::", e.toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the revisado saved in the _objDiamedi snapshot for a machine and order, or an empty
	 * string when none matches.
	 */
	private String existsResultado(String _equipo, String _diario) {
		for (int i = 0; i < SQLiteAdapter._objDiamedi.size(); i++) {
			if (SQLiteAdapter._objDiamedi.get(i).equipo.equals(_equipo) && SQLiteAdapter._objDiamedi.get(i).dim_diario.equals(_diario))
				return SQLiteAdapter._objDiamedi.get(i).revisado;
		}
		return "";
	}

	/**
	 * Replaces this order's diamedi and equipos_preventivo rows with the server machines. When
	 * diamedi is above zero, local rows are first copied into _objDiamedi so a local revisado is
	 * kept unless the server sends 1: server 0 with local 1 stores 1.
	 */
	private void GetDataAsyncTaskDiamediRefreshing(String response) {
		try {
			if (diamedi > 0) {
				mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
				mySQLiteAdapter.openToWrite();
				String query = "SELECT *, COALESCE(dim_fecha_revisado, '') as dim_fecha_revisado, COALESCE((SELECT COUNT(*) FROM documentos_maquinas WHERE doc_id_maquina=dim_codmaq), 0) as documentos from diamedi where dim_diario=?;";
				Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{StaticVars.diario});
				SQLiteAdapter._objDiamedi = new ArrayList<>();
				if (mCursor.moveToFirst()) {
					do {
						String equipo = mCursor.getString(mCursor.getColumnIndex("dim_codmaq"));
						String nequipo = mCursor.getString(mCursor.getColumnIndex("dim_nombre"));
						String situacion = mCursor.getString(mCursor.getColumnIndex("dim_situacion"));
						String revisado = mCursor.getString(mCursor.getColumnIndex("dim_revisado"));
						String dim_numero = mCursor.getString(mCursor.getColumnIndex("dim_numero"));
						String dim_comentarios = mCursor.getString(mCursor.getColumnIndex("dim_comentarios"));
						String ope_gama = mCursor.getString(mCursor.getColumnIndex("ope_gama"));
						Integer documentos = mCursor.getInt(mCursor.getColumnIndex("documentos"));

						String dim_diario = StaticVars.diario;
						SQLiteAdapter._objDiamedi.add(new Diamedi(equipo, nequipo, situacion, revisado, dim_numero, dim_diario, dim_comentarios, ope_gama, documentos));
					} while (mCursor.moveToNext());
				}
			}

			mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
			mySQLiteAdapter.openToWrite();
			mySQLiteAdapter.sqLiteDatabase.delete("diamedi", "dim_diario=?", new String[]{StaticVars.diario});
			mySQLiteAdapter.sqLiteDatabase.delete("equipos_preventivo", "cod_preventivo=?", new String[]{StaticVars.diario});

			JSONArray responsedat = new JSONArray(response);
			for (int ii = 0; ii < responsedat.length(); ii++) {
				JSONObject _jObj = responsedat.getJSONObject(ii);
				ContentValues contentValues = new ContentValues();
				String revisado;
				if (!_jObj.getString("dim_revisado").equals("1")) {
					if (diamedi > 0)
						revisado = existsResultado(_jObj.getString("dim_codmaq"), StaticVars.diario);
					else revisado = _jObj.getString("dim_revisado");
				} else revisado = _jObj.getString("dim_revisado");

				contentValues = new ContentValues();
				// ope_gama and the revision date are not set here; the list queries read a missing
				// date as an empty string through COALESCE.
				contentValues.put("dim_diario", _jObj.getString("dim_diario"));
				contentValues.put("dim_codmaq", _jObj.getString("dim_codmaq"));
				contentValues.put("dim_nombre", _jObj.getString("dim_nombre"));
				contentValues.put("dim_situacion", _jObj.getString("dim_situacion"));
				contentValues.put("dim_numero", _jObj.getString("dim_numero"));
				contentValues.put("dim_comentarios", _jObj.getString("dim_comentarios"));
				contentValues.put("dim_revisado", revisado);
				mySQLiteAdapter.sqLiteDatabase.insert("diamedi", null, contentValues);

				// equipos_preventivo stores the flag as true or false, while diamedi keeps the 1
				// or other text.
				revisado = revisado.equals("1") ? "true" : "false";
				contentValues = new ContentValues();
				contentValues.put("equipo", _jObj.getString("dim_codmaq"));
				contentValues.put("nequipo", _jObj.getString("dim_nombre"));
				contentValues.put("situacion", _jObj.getString("dim_situacion"));
				contentValues.put("revisado", revisado);
				contentValues.put("cod_preventivo", _jObj.getString("dim_diario"));
				contentValues.put("operador", StaticVars.operador);
				mySQLiteAdapter.sqLiteDatabase.insert("equipos_preventivo", null, contentValues);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Socket handler for detail sections of the order, chosen by the detalle field. Each section
	 * is stored once thanks to its loaded flag, and a repeated operaciones detail only reloads the
	 * grids. It updates the progress dialog's message, so the dialog must already exist.
	 */
	private Emitter.Listener onDetalleDiario = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			JSONObject data = (JSONObject) args[0];
			final JSONObject dataText = (JSONObject) args[0];

			String equipos, gastos, manoObra, operaciones, archivos;
			try {
				String detalle = dataText.getString("detalle");
				switch (detalle) {
					case "equipos":
						// A repeated equipos detail returns here, which also skips the labour step
						// that follows it.
						if (loadedDiamedi) {
							return;
						}
						loadedDiamedi = true;
						equipos = dataText.getString("equipos");
						Log.i("equipos:::::::::::::::::::::::::::::::::", equipos);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.setMessage("Recibiendo Equipos");
							}
						});
						GetDataAsyncTaskDiamediRefreshing(equipos);
						// Tras los equipos se carga también la mano de obra
					case "manoObra":
						// Reached directly or by falling through from equipos; a second arrival
						// returns without storing.
						if (loadedManoObra) {
							return;
						}
						loadedManoObra = true;
						manoObra = dataText.getString("manoObra");
						Log.i("manoObra:::::::::::::::::::::::::::::::::", manoObra);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.setMessage("Recibiendo Mano de Obra");
							}
						});
						GetDataAsyncTaskManoObra(manoObra);
						break;
					case "gastos":
						if (!loadedGastos) {
							loadedGastos = true;
							gastos = dataText.getString("gastos");
							Log.i("gastos:::::::::::::::::::::::::::::::::", gastos);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.setMessage("Recibiendo Gastos");
								}
							});
							GetDataAsyncTaskGastos(gastos);
						}
						break;
					case "archivos":
						if (!loadedArchivos) {
							loadedArchivos = true;
							archivos = dataText.getString("archivos");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.setMessage("Recibiendo Archivos");
								}
							});
							getArchivos(archivos);
						}
						break;
					case "operaciones":
						if (loadedOperaciones) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									refreshGrids();
								}
							});
						} else {
							loadedOperaciones = true;
							operaciones = dataText.getString("operaciones");
							Log.i("operaciones:::::::::::::::::::::::::::::::::", operaciones);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.setMessage("Recibiendo Operaciones");
								}
							});
							GetDataAsyncTaskOperaciones(operaciones);
							// The grids are reloaded on the UI thread after the operations are
							// stored.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									refreshGrids();
								}
							});
						}
						break;
				}
			} catch (Exception e) {
				Log.e("Error onDetalleDiario: ", e.getMessage());
			}
		}
	};

	/**
	 * When the activity was opened by an NFC tag, builds a text with the tag, its id bytes in hex
	 * and its technology list, and stores it in StaticVars.posicion_nfc. Errors are ignored.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			final Intent intent = getIntent();
			final String action = intent.getAction();

			if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
				Toast.makeText(this, "onResume() - ACTION_TAG_DISCOVERED", Toast.LENGTH_SHORT).show();
				Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
				if (tag != null) {
					String code = tag.toString() + "\n";

					// TAG ID
					String tagInfo = "\nTag Id: \n";
					byte[] tagId = tag.getId();
					tagInfo += "length = " + tagId.length + "\n";
					for (int i = 0; i < tagId.length; i++) {
						// Masking with 0xFF stops sign extension: byte 0xA1 is -95 and would print
						// as ffffffa1, masked it prints a1. No padding is added, so 0x04 prints as
						// 4.
						tagInfo += Integer.toHexString(0xFF & tagId[i]) + " ";
					}
					tagInfo += "\n";

					// Tag Tech's
					String[] TechList = tag.getTechList();
					tagInfo += "\nTech List\n";
					tagInfo += "length = " + TechList.length + "\n";
					for (int i = 0; i < TechList.length; i++) {
						tagInfo += TechList[i] + "\n ";
					}
					code += tagInfo;
					StaticVars.posicion_nfc = code;
				}
			}
		} catch (Exception err) {
		}
	}

	/**
	 * Retrofit form POST. The leading slash makes the path resolve from the host root of the base
	 * URL, whatever path that URL has.
	 */
	interface PostInterface {
		@FormUrlEncoded
		@POST("/recieveDataFromAppPadesa")
		Call<String> getDetallePreventivo(@Field("action") String action,
										  @Field("sync") String sync,
										  @Field("web") String web,
										  @Field("operador") String operador,
										  @Field("function") String function,
										  @Field("dia_Codigo") String diaCodigo);
	}

	/**
	 * Requests the order's machines, labour, expenses, signatures and operations as five
	 * independent calls; each response string replaces its section through the matching method.
	 * Responses may arrive in any order, failures are ignored, and only the operations response
	 * dismisses the dialog, which must already exist.
	 */
	private void _getDetallePreventivo() {

		// A Retrofit adapter building
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(getString(R.string.linkApiNodeURL))
				.addConverterFactory(ScalarsConverterFactory.create())
				.build();

		// Create an adapter for retrofit with base url.
		PostInterface api = retrofit.create(PostInterface.class);

		// Making a request
		Call<String> call = api.getDetallePreventivo("1", "1", "1", StaticVars.operador, "EquiposPreventivo", StaticVars.diario);

		// Callback
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				Log.i("Responsestring", String.valueOf(response.body()));

				if (response.isSuccessful()) {
					if (response.body() != null) {

						Log.i("onSuccess", response.body().toString());

						String jsonresponse = response.body().toString();
						String equipos = jsonresponse;
						Log.i("EquiposPreventivo:::::::::::::::::::::::::::::::::", equipos);
						// Marks machines as loaded so a socket equipos detail arriving later is
						// ignored.
						loadedDiamedi = true;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.setMessage("Recibiendo Equipos");
							}
						});
						GetDataAsyncTaskDiamediRefreshing(equipos);
					} else {
						Log.i("onEmptyResponse", "Returned empty response");
					}
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {

			}
		});

		// Making a request
		call = api.getDetallePreventivo("1", "1", "1", StaticVars.operador, "ManoObraPreventivo", StaticVars.diario);

		// Callback
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				Log.i("Responsestring", String.valueOf(response.body()));

				if (response.isSuccessful()) {
					if (response.body() != null) {

						Log.i("onSuccess", response.body().toString());

						String jsonresponse = response.body().toString();
						String manoobra = jsonresponse;
						Log.i("ManoObraPreventivo:::::::::::::::::::::::::::::::::", manoobra);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.setMessage("Recibiendo Mano de Obra");
							}
						});
						GetDataAsyncTaskManoObra(manoobra);
					} else {
						Log.i("onEmptyResponse", "Returned empty response");
					}
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {

			}
		});
		// Making a request
		Call<String> call1 = api.getDetallePreventivo("1", "1", "1", StaticVars.operador, "GastosPreventivo", StaticVars.diario);

		// Callback
		call1.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				Log.i("Responsestring", String.valueOf(response.body()));

				if (response.isSuccessful()) {
					if (response.body() != null) {

						Log.i("onSuccess", response.body().toString());

						String jsonresponse = response.body().toString();
						String gastos = jsonresponse;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.setMessage("Recibiendo Gastos");
							}
						});
						GetDataAsyncTaskGastos(gastos);
					} else {
						Log.i("onEmptyResponse", "Returned empty response");
					}
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {

			}
		});

		call1 = api.getDetallePreventivo("1", "1", "1", StaticVars.operador, "FirmasPreventivo", StaticVars.diario);

		// Callback
		call1.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				Log.i("Responsestring", String.valueOf(response.body()));

				if (response.isSuccessful()) {
					if (response.body() != null) {

						Log.i("onSuccess", response.body().toString());

						String jsonresponse = response.body().toString();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.setMessage("Recibiendo Gastos");
							}
						});
						// The FirmasPreventivo list goes through getArchivos, which separates
						// signatures from other attachments.
						getArchivos(jsonresponse);
					} else {
						Log.i("onEmptyResponse", "Returned empty response");
					}
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {

			}
		});


		call1 = api.getDetallePreventivo("1", "1", "1", StaticVars.operador, "OperacionesPreventivo", StaticVars.diario);

		// Callback
		call1.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				Log.i("Responsestring", String.valueOf(response.body()));

				if (response.isSuccessful()) {
					if (response.body() != null) {

						Log.i("onSuccess", response.body().toString());

						String jsonresponse = response.body().toString();
						String operaciones = jsonresponse;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.setMessage("Recibiendo Operaciones");
							}
						});
						GetDataAsyncTaskOperaciones(operaciones);
						dialog.dismiss();
					} else {
						Log.i("onEmptyResponse", "Returned empty response");
					}
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {

			}
		});

	}

	/**
	 * Gathers the stored NFC reading, operator, NFC type and suceso into a local JSON object.
	 */
	private void sendNFC() {
		try {
			JSONObject json = new JSONObject();
			try {
				json.put("posicion_nfc", StaticVars.posicion_nfc);
				json.put("usuario", StaticVars.operador);
				json.put("tipo_nfc", StaticVars.tipo_nfc);
				json.put("suceso", StaticVars.suceso);
				json.put("operador", StaticVars.operador);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception error) {
			Log.e("Error::::: ", error.toString());
		}
	}

	/**
	 * Marks the machine revised in both equipos_preventivo and diamedi, queues an
	 * equipos_preventivo entry with revisado 1 built from the machine fields saved by
	 * setEquiposOperacionesOnClickHandler, and reloads the machine list.
	 */
	void todasRespuestasLlenas(String Equipo) {
		ContentValues cv = new ContentValues();
		mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
		mySQLiteAdapter.openToWrite();


		cv.put("revisado", "1");

		cv.put("operador", StaticVars.operador);
		cv.put("modificado", "1");
		mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
		mySQLiteAdapter.openToWrite();

		String where = "equipo=? And ";
		where = where + "cod_preventivo=? ";
		mySQLiteAdapter.sqLiteDatabase.update("equipos_preventivo", cv, where, new String[]{Equipo, StaticVars.diario});

		//Modificamos la diamedi
		cv = new ContentValues();
		cv.put("dim_revisado", "1");
		where = "dim_codmaq=? And ";
		where = where + "dim_diario=? ";
		mySQLiteAdapter.sqLiteDatabase.update("diamedi", cv, where, new String[]{Equipo, StaticVars.diario});
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("idlocal", StaticVars.idmaquina);
		map.put("equipo", StaticVars.opd_codmaquina);
		map.put("nequipo", StaticVars.nummaquina);
		map.put("cod_preventivo", StaticVars.diario);
		map.put("operador", StaticVars.operador);
		map.put("revisado", "1");
		map.put("comentarios", StaticVars.ultimo_comentario_maquina);
		map.put("funcion", "equipos_preventivo");
		SQLiteAdapter.offlineList.add(map);
		mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");

		// Cleared before the query, so an order without machines ends with an empty list.
		adapterEquiposAMantener.clear();
		String query = "SELECT *, COALESCE(dim_fecha_revisado, '') as dim_fecha_revisado, COALESCE((SELECT COUNT(*) FROM documentos_maquinas WHERE doc_id_maquina=dim_codmaq), 0) as documentos from diamedi where dim_diario=?;";
		Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{StaticVars.diario});
		if (mCursor.moveToFirst()) {
			do {
				String _id = mCursor.getString(mCursor.getColumnIndex("_id"));
				String equipo = mCursor.getString(mCursor.getColumnIndex("dim_codmaq"));
				String nequipo = mCursor.getString(mCursor.getColumnIndex("dim_nombre"));
				String situacion = mCursor.getString(mCursor.getColumnIndex("dim_situacion"));
				String revisado = mCursor.getString(mCursor.getColumnIndex("dim_revisado"));
				String dim_numero = mCursor.getString(mCursor.getColumnIndex("dim_numero"));
				String dim_fecha_revisado = mCursor.getString(mCursor.getColumnIndex("dim_fecha_revisado"));
				String ope_gama = mCursor.getString(mCursor.getColumnIndex("ope_gama"));
				Integer documentos = mCursor.getInt(mCursor.getColumnIndex("documentos"));
				adapterEquiposAMantener.insert(new Equipos(_id, equipo, nequipo, situacion, revisado, dim_numero, StaticVars.diario, dim_fecha_revisado, ope_gama, documentos), 0);

			} while (mCursor.moveToNext());
		}
	}

	/**
	 * Reloads the machine list from diamedi; unlike refreshGrids it always clears first, so
	 * removed machines disappear too.
	 */
	private void refreshEquipos() {
		adapterEquiposAMantener.clear();
		mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
		mySQLiteAdapter.openToWrite();
		String query = "SELECT *, COALESCE(dim_fecha_revisado, '') as dim_fecha_revisado, COALESCE((SELECT COUNT(*) FROM documentos_maquinas WHERE doc_id_maquina=dim_codmaq), 0) as documentos from diamedi where dim_diario=?;";
		Cursor mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{StaticVars.diario});
		if (mCursor.moveToFirst()) {
			do {
				String _id = mCursor.getString(mCursor.getColumnIndex("_id"));
				String equipo = mCursor.getString(mCursor.getColumnIndex("dim_codmaq"));
				String nequipo = mCursor.getString(mCursor.getColumnIndex("dim_nombre"));
				String situacion = mCursor.getString(mCursor.getColumnIndex("dim_situacion"));
				String revisado = mCursor.getString(mCursor.getColumnIndex("dim_revisado"));
				String dim_numero = mCursor.getString(mCursor.getColumnIndex("dim_numero"));
				String dim_fecha_revisado = mCursor.getString(mCursor.getColumnIndex("dim_fecha_revisado"));
				String ope_gama = mCursor.getString(mCursor.getColumnIndex("ope_gama"));
				Integer documentos = mCursor.getInt(mCursor.getColumnIndex("documentos"));
				adapterEquiposAMantener.insert(new Equipos(_id, equipo, nequipo, situacion, revisado, dim_numero, StaticVars.diario, dim_fecha_revisado, ope_gama, documentos), 0);
			} while (mCursor.moveToNext());
		}
	}

	/**
	 * Registers the connectivity receiver; all three version branches register it the same way,
	 * and errors are ignored.
	 */
	private void registerNetworkBroadcastForNougat() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			} else {
				registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			}
		} catch (Exception error) {
		}
	}

	/**
	 * The refresh and toast receivers are registered only while the activity is started, so
	 * broadcasts sent while it is stopped are not seen.
	 */
	@Override
	public void onStart() {
		super.onStart();

		try {
			LocalBroadcastManager.getInstance(this).registerReceiver(receiverRefreshGastos, new IntentFilter(REFRESH_MESSAGE_GASTOS));
			LocalBroadcastManager.getInstance(this).registerReceiver(receiverRefreshMO, new IntentFilter(REFRESH_MESSAGE_MANO_DE_OBRA));
			LocalBroadcastManager.getInstance(this).registerReceiver(receiverRefreshLAUNCH_TOAST, new IntentFilter("LAUNCH_TOAST"));
		} catch (Exception error) {
		}
	}

	/**
	 * Unregisters the three local receivers before super.onStop, mirroring onStart.
	 */
	@Override
	public void onStop() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverRefreshGastos);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverRefreshMO);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverRefreshLAUNCH_TOAST);

		super.onStop();
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException when the receiver was never registered,
	 * so the call is guarded.
	 */
	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(mNetworkReceiver);
		} catch (Exception error) {
		}
		super.onDestroy();
	}

	/**
	 * Removes from the queue every entry whose campo value equals id and whose funcion equals
	 * _modulo, then saves the queue and clears enviando. Going backwards keeps indexes valid: for
	 * id 7 and estado_diario, the queue [estado 7, gastos 7, estado 7] becomes [gastos 7]. An
	 * entry without funcion throws, and the queue is then left unsaved.
	 */
	public void setModificado(ArrayList<HashMap<String, String>> offlineList, String campo, String id, String _modulo) {

		try {
			String valor, modulo;
			for (int iii = offlineList.size() - 1; iii > -1; iii--) {
				valor = offlineList.get(iii).get(campo);
				modulo = offlineList.get(iii).get("funcion");
				if (id.equals(valor) && modulo.equals(_modulo)) {
					offlineList.remove(iii);
				}
			}

			SQLiteAdapter.enviando = false;
			mySQLiteAdapter.saveArrayList(SQLiteAdapter.offlineList, "offlineList");

		} catch (Exception ex) {
			Log.e("Error:::::::::::::::::: ", ex.toString());
		}
	}

	/**
	 * Returns the last path segment of the URL when it contains a dot, else an empty string. The
	 * segment is split on dots and rebuilt: /files/manual.v2.pdf gives manual, v2 and pdf, so name
	 * manual.v2 and result manual.v2.pdf. A path ending in a slash or without any dot gives an
	 * empty name.
	 */
	public String getFileName(URL extUrl) {
		String filename = "";
		String urlPath = "";
		//get the path from the URL object;
		urlPath = extUrl.getPath();

		String[] pathContents = urlPath.split("[\\\\/]");
		if (pathContents != null) {
			int pathContentsLength = pathContents.length;
			// System.out output goes to logcat on Android, so these prints only trace the parsing.
			System.out.println("Path Contents Length: " + pathContentsLength);
			for (int i = 0; i < pathContents.length; i++) {
				System.out.println("Path " + i + ": " + pathContents[i]);
			}
			String lastPart = pathContents[pathContentsLength - 1];
			String[] lastPartContents = lastPart.split("\\.");
			if (lastPartContents != null && lastPartContents.length > 1) {
				int lastPartContentLength = lastPartContents.length;
				System.out.println("Last Part Length: " + lastPartContentLength);
				String name = "";
				String extension = "";
				//filter the Name.
				for (int i = 0; i < lastPartContentLength; i++) {
					System.out.println("Last Part " + i + ": " + lastPartContents[i]);

					if (i < (lastPartContents.length - 1)) {
						name += lastPartContents[i];
						if (i < (lastPartContentLength - 2)) {
							name += ".";
						}
					}
				}
				extension = lastPartContents[lastPartContentLength - 1];
				filename = name + "." + extension;
				System.out.println("Name: " + name);
				System.out.println("Extension: " + extension);
				System.out.println("Filename: " + filename);
			}
		}
		return filename;
	}
}
