package com.dorlato.padesa.services;
import android.app.Service;
import android.content.ContentValues;
import android.os.Binder;
import android.util.Log;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;

import im.delight.android.ddp.Meteor;
import im.delight.android.ddp.MeteorCallback;
import im.delight.android.ddp.ResultListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class GetInfoService extends Service implements MeteorCallback{

    interface PostInterface {

        /**
         * The fields are sent form-encoded, and the path must match the server route exactly.
         */
        @FormUrlEncoded
        @POST( "/recieveDataFromAppPadesa" )
        Call< String > getInfo(
                @Field( "action" ) String action,
                @Field( "sync" ) String sincronizar,
                @Field( "web" ) String web,
                @Field( "operador" ) String operador,
                @Field( "function" ) String function
        );
    }


    private ArrayList<HashMap<String, String>> offlineListCorrectivo   = new ArrayList<>();

    private SQLiteAdapter mySQLiteAdapter;
    private String        dia_Codigo;
    private        String       avi_Codigo;
    private String _AVI_ESTADO = "";
    public static Meteor mMeteor;
    public class LocalBinder extends Binder
    {
        /**
         * Bound clients use this to get the running service instance directly.
         */
        GetInfoService getService()
        {
            return GetInfoService.this;
        }
    }


    private void getArchivosDiario(JSONArray responsedat){
        try{
            mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
            mySQLiteAdapter.openToWrite();

            // Existing files and signatures for dia_Codigo are deleted before the inserts, so the
            // response replaces that preventive's rows. The inserted rows take cod_preventivo from
            // each JSON item, not from dia_Codigo. A JSON error partway through leaves the deletes
            // and any earlier inserts in place.
            mySQLiteAdapter.sqLiteDatabase.delete( "archivo_preventivo","cod_preventivo=?", new String[]{String.valueOf(dia_Codigo)});
            mySQLiteAdapter.sqLiteDatabase.delete( "firmas_preventivo","cod_preventivo=?", new String[]{String.valueOf(dia_Codigo)});

            for(int ii=0;ii<responsedat.length();ii++){
                JSONObject jObj = responsedat.getJSONObject(ii);
                ContentValues contentValues = new ContentValues();

                if(jObj.getString("tipo").equals("firma")){
                    ContentValues contentValuesFirma = new ContentValues();
                    contentValuesFirma.put("archivo", jObj.getString("archivo"));
                    // The stored path is device-local. For example, src "img/a.jpg" becomes
                    // rutaDisco + "/DorlaTo/img/a.jpg".
                    contentValuesFirma.put("src", StaticVars.rutaDisco +"/DorlaTo/"+jObj.getString("src"));
                    contentValuesFirma.put("cod_preventivo",jObj.getString("cod_preventivo"));
                    contentValuesFirma.put("operador", StaticVars.operador);
                    mySQLiteAdapter.sqLiteDatabase.insert("firmas_preventivo",null,contentValuesFirma);
                }else{
                    // indexOf greater than 0 skips a name only when "FIRMA" appears after its
                    // first character. "P1_FIRMA.png" is skipped, but "FIRMA.png" (index 0) is
                    // still stored as a regular file.
                    if(jObj.getString("archivo").indexOf("FIRMA")>0){
                        // signature files listed as regular files are skipped
                    }else{
                        contentValues.put("archivo", jObj.getString("archivo"));
                        contentValues.put("src", StaticVars.rutaDisco +"/DorlaTo/"+jObj.getString("src"));
                        contentValues.put("cod_preventivo",jObj.getString("cod_preventivo"));
                        contentValues.put("operador", StaticVars.operador);
                        mySQLiteAdapter.sqLiteDatabase.insert("archivo_preventivo",null,contentValues);
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Formatting to "yyyy-MM-dd" and parsing back truncates to local midnight. For example, 15:30
     * local time becomes 00:00 of the same day. If parsing fails, the current time is returned
     * instead.
     */
    private java.util.Date getDate(long milliSeconds) {
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(tz);

        String localTime = sdf.format(new Date(milliSeconds));
        Date date = new Date();
        try {
            date = sdf.parse(localTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }


    public boolean existsNotificacionDesplegada(String v){
        try{
            for(HashMap<String,String> map : offlineListCorrectivo){
                String valor        = map.get("doc");
                String documentID   = map.get("documentID");
                // Entries are matched on "doc". A missing value throws, and the exception is
                // caught, so the method returns false.
                if(valor.equals(v)){
                    return true;
                }
            }
        }catch (Exception e){
            Log.e("Error:::::::::::::::::: ",e.toString());
        }
        return false;
    }

    public void setNotificacionDesplegada(String v){
        try{
            // The loop walks backwards so that removing index i does not shift entries not yet
            // visited.
            for(int i=offlineListCorrectivo.size()-1;i>-1;i--){
                // remove
                String doc = offlineListCorrectivo.get(i).get("documentID");
                // Entries are matched on "documentID". A missing value throws, and the exception
                // is caught, which stops the removal at that entry.
                if(doc.equals(v)){
                    offlineListCorrectivo.remove(i);
                }

            }
        }catch (Exception e){
            Log.e("Error:::::::::::::::::: ",e.toString());
        }
    }


    private void enviarHoraAvisoRecibido(){
        try {

            Calendar c = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The timestamp uses the device's default time zone.
            String fechaActual = format.format(c.getTime());
            Map<String, Object> update_Values    = new HashMap<>();
            update_Values.put("aviso",avi_Codigo);
            update_Values.put("hora_recibido",fechaActual);
            update_Values.put("estado",_AVI_ESTADO);
            // The inserted document is removed as soon as the server returns its id. mMeteor must
            // be connected, because any failure is swallowed silently.
            mMeteor.insert("hora_trazabilidad", update_Values, new ResultListener() {
                @Override
                public void onSuccess( String result) {
                    // The returned id arrives wrapped in quotes, which are stripped before
                    // removal.
                    String _id = result.replaceAll("\"","");
                    mMeteor.remove("hora_trazabilidad", _id);
                }

                @Override
                public void onError(String error, String reason, String details) {

                }
            });
        }catch (Exception e){
        }
    }

    private void getDataAsyncTaskDocuentosArchivos(JSONArray docsregistroArr){
        try {
            JSONArray  _jObjArr;
            JSONObject _jObj;
            if (docsregistroArr.length() > 0) {
                mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
                mySQLiteAdapter.openToWrite();
                // The table is cleared only when the response has at least one group, so an empty
                // array keeps the existing documents.
                mySQLiteAdapter.sqLiteDatabase.delete("documentos_maquinas", null, null);
                for (int iii = 0; iii < docsregistroArr.length(); iii++) {
                    // Each element is itself an array of document objects, and every object
                    // becomes one row.
                    _jObjArr = docsregistroArr.getJSONArray(iii);
                    for (int jjj = 0; jjj < _jObjArr.length(); jjj++) {

                        _jObj = _jObjArr.getJSONObject(jjj);
                        String doc_id_maquina = _jObj.getString("doc_id_maquina");
                        String doc_ruta = _jObj.getString("doc_ruta");
                        String doc_nombre = _jObj.getString("doc_nombre");
                        String doc_tipo = _jObj.getString("doc_tipo");

                        String sqlInsert3 = "INSERT INTO documentos_maquinas (`doc_id_maquina`,`doc_ruta`,`doc_nombre`,`doc_tipo`) VALUES ";
                        sqlInsert3 += "(";
                        sqlInsert3 += "?,";
                        sqlInsert3 += "?,";
                        sqlInsert3 += "?,";
                        sqlInsert3 += "?";
                        sqlInsert3 += ");";
                        mySQLiteAdapter.sqLiteDatabase.execSQL(sqlInsert3, new Object[]{doc_id_maquina, doc_ruta, doc_nombre, doc_tipo});
                    }
                }

            }

        } catch (Exception e) {
            Log.e("Error::::", e.toString());
        }
    }

    private void getArchivosEquipos(JSONArray responsedat){
    try{
        mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
        mySQLiteAdapter.openToWrite();
        for(int ii=0;ii<responsedat.length();ii++){
            JSONObject jObj = responsedat.getJSONObject(ii);
            ContentValues contentValues = new ContentValues();
            mySQLiteAdapter = new SQLiteAdapter(this.getApplicationContext());
            mySQLiteAdapter.openToWrite();
                ContentValues contentValuesFirma = new ContentValues();
                contentValuesFirma.put("archivo", jObj.getString("archivo"));
                contentValuesFirma.put("src", StaticVars.rutaDisco +"/DorlaTo/"+jObj.getString("src"));
                contentValuesFirma.put("cod_equipo",jObj.getString("dim_codmaq"));
                contentValuesFirma.put("cod_preventivo",jObj.getString("cod_preventivo"));
                contentValuesFirma.put("operador", StaticVars.operador);
                // replace inserts the row, or overwrites an existing one on a unique-constraint
                // conflict. Nothing is deleted first, so earlier rows for other equipment stay.
                mySQLiteAdapter.sqLiteDatabase.replace("archivo_equipos",null, contentValuesFirma);
        }
    }catch (JSONException e) {
        e.printStackTrace();
    }catch(Exception e){
        e.printStackTrace();
    }
    }

}
