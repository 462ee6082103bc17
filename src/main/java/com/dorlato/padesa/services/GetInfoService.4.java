package com.dorlato.padesa.services;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.dorlato.padesa.utils.SQLiteAdapter;
import com.dorlato.padesa.utils.StaticVars;
import im.delight.android.ddp.MeteorCallback;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service that receives pushed changes through MeteorCallback and mirrors them into the local
 * tables diario, avisos, gastos_correctivo and mano_de_obra_correctivo. It broadcasts
 * REQUEST_PROCESSED so open screens can refresh.
 */
public class GetInfoService extends Service implements MeteorCallback{
	
	private SQLiteAdapter mySQLiteAdapter;
	private LocalBroadcastManager broadcaster;
	private String DOC = "";
	private String _AVI_ESTADO = "";
	private int gastos = 0;
	private int archivos = 0;
	private int manoObra = 0;
	private int operaciones = 0;
	private int diamedi = 0;

	private String idNotificacion,dia_Codigo, avi_Codigo;

	// Applies a change pushed by the server to the local database and tells the UI about it.
	private void onNewNotification(JSONObject args) {
		// Notifications are ignored entirely until a user is logged in.
		if (!StaticVars.logged){
			return;
		}
		// A notification that arrives while enviando is set is dropped here, not deferred. Nothing
		// in this method replays it.
		if (mySQLiteAdapter.enviando){
			return;
		}
		mySQLiteAdapter.recibiendo = true;
		StaticVars.existsFiles = false;
		JSONObject data = args;
		try {
			// action, idNotificacion, tabla and fields_values_olds must all be present. getString
			// and getJSONObject throw JSONException otherwise, and the catch below ends
			// processing.
			String action = data.getString("action");
			idNotificacion = data.getString("idNotificacion");
			String tabla = data.getString("tabla");
			mySQLiteAdapter.procesando = true;

			JSONObject jObj = data.getJSONObject("fields_values_olds");
			if (tabla.equals("diario")){
				
				dia_Codigo = jObj.getString("dia_Codigo");
				mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
				mySQLiteAdapter.openToWrite();
				// sqlEscapeString returns a quoted SQL literal, so the code can be joined into the
				// getRowCountWhere filters; for example 12'3 becomes '12''3'.
				String diaCodigoLiteral = DatabaseUtils.sqlEscapeString(dia_Codigo);
				// Child-row counts for this dia_Codigo, read before the row is deleted, inserted
				// or updated below.
				diamedi = mySQLiteAdapter.getRowCountWhere("diamedi", "dim_diario=" + diaCodigoLiteral);
				manoObra = mySQLiteAdapter.getRowCountWhere("mano_de_obra_preventivo", "cod_preventivo=" + diaCodigoLiteral);
				gastos = mySQLiteAdapter.getRowCountWhere("gastos_preventivo", "cod_preventivo=" + diaCodigoLiteral);
				archivos = mySQLiteAdapter.getRowCountWhere("firmas_preventivo", "cod_preventivo=" + diaCodigoLiteral);
				operaciones = mySQLiteAdapter.getRowCountWhere("opedia", "opd_diario=" + diaCodigoLiteral);
				String DIA_ESTADO = jObj.getString("DIA_ESTADO");
				// REALIZADO is stored as FINALIZADO, and a FINALIZADO row gets no dia_visto value
				// below.
				if (DIA_ESTADO.equals("REALIZADO")){
					DIA_ESTADO = "FINALIZADO";
				}
				String dia_FechaR = jObj.getString("dia_FechaR");
				// org.json's getString turns a JSON null into the text "null", so both that and an
				// empty string end up as an empty dia_fechar.
				if (dia_FechaR.equals("")  || dia_FechaR.equals("null")){
					dia_FechaR = "";
				}			
				// ANULADO and VALIDADO both remove the local diario row and return before the
				// insert or update logic. The notification appears only if a row existed, and the
				// child tables are not touched here.
				if (DIA_ESTADO.equals("ANULADO")){
					mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
					mySQLiteAdapter.openToWrite();
					String query = "SELECT * from diario Where dia_codigo=?;";
					Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{dia_Codigo});
					if (_mCursor.getCount() > 0){
						createNotification("Preventivo N°: " + dia_Codigo + " Anulado");
					}
					mySQLiteAdapter.sqLiteDatabase.delete("diario",
						"dia_codigo=?", new String[]{dia_Codigo});
					
					// Receivers must match this action and extra key exactly; the two strings use
					// different package prefixes.
					Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
					intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
					broadcaster.sendBroadcast(intent);
					mySQLiteAdapter.recibiendo = false;
					return;
				}
				if (DIA_ESTADO.equals("VALIDADO")){
					mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
					mySQLiteAdapter.openToWrite();
					String query = "SELECT * from diario Where dia_codigo=?;";
					Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{dia_Codigo});
					if (_mCursor.getCount() > 0){
						createNotification("Preventivo N°: " + dia_Codigo + " Validado");
					}
					mySQLiteAdapter.sqLiteDatabase.delete("diario",
						"dia_codigo=?", new String[]{dia_Codigo});
					
					Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
					intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
					broadcaster.sendBroadcast(intent);
					mySQLiteAdapter.recibiendo = false;
					return;
				}
				// This path inserts without first looking the code up, unlike the branch below.
				// SQLiteDatabase.insert reports a constraint conflict by returning -1 rather than
				// throwing, and the child arrays and notification follow either way.
				if (action.equals("insert")){
					mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
					mySQLiteAdapter.openToWrite();
					ContentValues contentValues = new ContentValues();
					contentValues.put("dia_codigo", jObj.getString("dia_Codigo"));
					contentValues.put("dia_nempresa", jObj.getString("dia_empresan"));
					contentValues.put("dia_nedificio", jObj.getString("dia_edificion"));
					contentValues.put("dia_empresa", jObj.getString("dia_Empresa"));
					contentValues.put("dia_edificio", jObj.getString("dia_Edificio"));
					contentValues.put("dia_estructura", jObj.getString("dia_estructura"));
					contentValues.put("dia_fecha", jObj.getString("dia_Fecha"));
					contentValues.put("dia_fechar", dia_FechaR);
					contentValues.put("dia_estado", DIA_ESTADO);
					// The operario comes from StaticVars.operador, not from the payload.
					contentValues.put("dia_operario", StaticVars.operador);
					contentValues.put("dia_observaciones", jObj.getString("dia_Observaciones"));
					contentValues.put("dia_operacion", jObj.getString("dia_Operacion"));

					String direccion = "";

					// direccion, telefono and dia_agrupacionDescripcion are optional in the
					// payload and default to empty strings. Every other field read with getString
					// is required, and a missing one aborts the notification partway through.
					if (!jObj.has("direccion")){
						direccion = "";
					}else{
						direccion = jObj.getString("direccion");
					}

					String dia_telefono = "";

					if (!jObj.has("telefono")){
						dia_telefono = "";
					}else{
						dia_telefono = jObj.getString("telefono");
					}

					String dia_agrupacionDescripcion = "";

					if (!jObj.has("dia_agrupacionDescripcion")){
						dia_agrupacionDescripcion = "";
					}else{
						dia_agrupacionDescripcion = jObj.getString("dia_agrupacionDescripcion");
					}

					contentValues.put("dia_direccion", direccion);
					contentValues.put("dia_telefono", dia_telefono);
					contentValues.put("dia_agrupacionDescripcion", dia_agrupacionDescripcion);

                    // Only unfinished rows are marked unseen with dia_visto "0"; a FINALIZADO row
                    // is inserted without that column set.
                    if (!DIA_ESTADO.equals("FINALIZADO")){
						contentValues.put("dia_visto", "0");
					}

                    // Each value goes to the column named like its source key, whatever the local
                    // variable is called.
                    String dni1 = "";
                    if (jObj.has("dia_nombrecliente")){
                        dni1 = jObj.getString("dia_nombrecliente");
                    }else{
                        dni1 = "";
                    }

                    String cli1 = "";
                    if (jObj.has("dia_dnicliente")){
                        cli1 = jObj.getString("dia_dnicliente");
                    }else{
                        cli1 = "";
                    }

                    String dia_maquinan = "";

                    if (jObj.has("dia_maquinan")){
                        dia_maquinan = jObj.getString("dia_maquinan");
                    }else{
                        dia_maquinan = "";
                    }

                    // Only line feeds are removed, so "A\nB" becomes "AB" while a carriage return
                    // would stay.
                    String maquinanReplace = dia_maquinan.replaceAll("\n", "");

                    contentValues.put("dia_nombrecliente", dni1);
                    contentValues.put("dia_dnicliente", cli1);
                    contentValues.put("dia_maquinan", maquinanReplace);

					mySQLiteAdapter.sqLiteDatabase.insert("diario", null, contentValues);
					mySQLiteAdapter.close();


					// These arrays are required. getJSONArray throws JSONException if equipos,
					// manoObra, gastos, operaciones, archivos or documentos_registro is absent,
					// which ends the method in the catch after the diario row is already stored.
					// Only archivosEquipos is optional.
					GetDataAsyncTaskDiamediRefreshing(
							data.getJSONArray("equipos"));
					GetDataAsyncTaskManoObraDiario(
							data.getJSONArray("manoObra"));
					GetDataAsyncTaskGastosDiario(
							data.getJSONArray("gastos"));

					GetDataAsyncTaskOperaciones(
							data.getJSONArray("operaciones"));

                    getArchivosDiario(
							data.getJSONArray("archivos"));

                    if (data.has("archivosEquipos")){
                        getArchivosEquipos(
                                data.getJSONArray("archivosEquipos"));
                    }
					getDataAsyncTaskDocuentosArchivos(data.getJSONArray("documentos_registro"));

					String NuevoPreventivo = "Nuevo Preventivo N°: " + jObj.getString("dia_Codigo");
					createNotification(NuevoPreventivo);
					mySQLiteAdapter.NuevoPreventivo = true;
					
					Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
					intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
					broadcaster.sendBroadcast(intent);
					mySQLiteAdapter.recibiendo = false;
				}else{
					// For any action other than "insert" this acts as an upsert. The row is
					// inserted when the code is unknown; otherwise it is updated only if
					// compararDiario reports a change.
					mySQLiteAdapter.recibiendo = true;
					mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
					mySQLiteAdapter.openToWrite();
					String query = "SELECT * from diario Where dia_codigo=?;";
					Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{jObj.getString("dia_Codigo")});
					
					if (_mCursor.getCount() == 0){
						ContentValues contentValues = new ContentValues();
						contentValues.put("dia_codigo", jObj.getString("dia_Codigo"));
						contentValues.put("dia_nempresa", jObj.getString("dia_empresan"));
						contentValues.put("dia_nedificio", jObj.getString("dia_edificion"));
						contentValues.put("dia_empresa", jObj.getString("dia_Empresa"));
						contentValues.put("dia_edificio", jObj.getString("dia_Edificio"));
						contentValues.put("dia_estructura", jObj.getString("dia_estructura"));

						contentValues.put("dia_fecha", jObj.getString("dia_Fecha"));
						contentValues.put("dia_fechar", dia_FechaR);
						contentValues.put("dia_estado", DIA_ESTADO);
						contentValues.put("dia_operario", StaticVars.operador);
						contentValues.put("dia_observaciones", jObj.getString("dia_Observaciones"));
						contentValues.put("dia_operacion", jObj.getString("dia_Operacion"));


						String direccion = "";

						if (!jObj.has("direccion")){
							direccion = "";
						}else{
							direccion = jObj.getString("direccion");
						}

						String dia_telefono = "";

						if (!jObj.has("telefono")){
							dia_telefono = "";
						}else{
							dia_telefono = jObj.getString("telefono");
						}

						String dia_agrupacionDescripcion = "";

						if (!jObj.has("dia_agrupacionDescripcion")){
							dia_agrupacionDescripcion = "";
						}else{
							dia_agrupacionDescripcion = jObj.getString("dia_agrupacionDescripcion");
						}

						contentValues.put("dia_direccion", direccion);
						contentValues.put("dia_telefono", dia_telefono);
						contentValues.put("dia_agrupacionDescripcion", dia_agrupacionDescripcion);


						if (!DIA_ESTADO.equals("FINALIZADO")){
							contentValues.put("dia_visto", "0");
						}

                        String dni1 = "";
                        if (jObj.has("dia_nombrecliente")){
                            dni1 = jObj.getString("dia_nombrecliente");
                        }else{
                            dni1 = "";
                        }

                        String cli1 = "";
                        if (jObj.has("dia_dnicliente")){
                            cli1 = jObj.getString("dia_dnicliente");
                        }else{
                            cli1 = "";
                        }

                        String dia_maquinan = "";

                        if (jObj.has("dia_maquinan")){
                            dia_maquinan = jObj.getString("dia_maquinan");
                        }else{
                            dia_maquinan = "";
                        }

                        String maquinanReplace = dia_maquinan.replaceAll("\n", "");

                        contentValues.put("dia_nombrecliente", dni1);
                        contentValues.put("dia_dnicliente", cli1);
                        contentValues.put("dia_maquinan", maquinanReplace);


						mySQLiteAdapter.sqLiteDatabase.insert("diario", null, contentValues);
						mySQLiteAdapter.close();

						GetDataAsyncTaskDiamediRefreshing(
								data.getJSONArray("equipos"));
						GetDataAsyncTaskManoObraDiario(
								data.getJSONArray("manoObra"));
						GetDataAsyncTaskGastosDiario(
								data.getJSONArray("gastos"));

						GetDataAsyncTaskOperaciones(
								data.getJSONArray("operaciones"));
						getArchivosDiario(
								data.getJSONArray("archivos"));
                        if (data.has("archivosEquipos")){
                            getArchivosEquipos(
                                    data.getJSONArray("archivosEquipos"));
                        }
						getDataAsyncTaskDocuentosArchivos(data.getJSONArray("documentos_registro"));

						createNotification(
								"Nuevo Preventivo N°: " + jObj.getString("dia_Codigo"));
						mySQLiteAdapter.NuevoPreventivo = true;
						
						Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
						intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
						broadcaster.sendBroadcast(intent);
						mySQLiteAdapter.recibiendo = false;
					
					}else{
						// The update below leaves out dia_estado, dia_observaciones and dia_visto,
						// so an existing row keeps its local values for those columns.
						// compararDiario alone decides whether the write happens at all.
						boolean refrescarDiario = compararDiario(_mCursor,jObj);
						if (refrescarDiario){
							ContentValues contentValues = new ContentValues();
							contentValues.put("dia_codigo", jObj.getString("dia_Codigo"));
							contentValues.put("dia_nempresa", jObj.getString("dia_empresan"));
							contentValues.put("dia_nedificio", jObj.getString("dia_edificion"));
							contentValues.put("dia_empresa", jObj.getString("dia_Empresa"));
							contentValues.put("dia_edificio", jObj.getString("dia_Edificio"));
							contentValues.put("dia_estructura", jObj.getString("dia_estructura"));

							contentValues.put("dia_fecha", jObj.getString("dia_Fecha"));
							contentValues.put("dia_fechar", dia_FechaR);
							contentValues.put("dia_operario", StaticVars.operador);
							contentValues.put("dia_operacion", jObj.getString("dia_Operacion"));


							String direccion = "";

							if (!jObj.has("direccion")){
								direccion = "";
							}else{
								direccion = jObj.getString("direccion");
							}

							String dia_telefono = "";

							if (!jObj.has("telefono")){
								dia_telefono = "";
							}else{
								dia_telefono = jObj.getString("telefono");
							}

							String dia_agrupacionDescripcion = "";

							if (!jObj.has("dia_agrupacionDescripcion")){
								dia_agrupacionDescripcion = "";
							}else{
								dia_agrupacionDescripcion = jObj.getString("dia_agrupacionDescripcion");
							}

							contentValues.put("dia_direccion", direccion);
							contentValues.put("dia_telefono", dia_telefono);
							contentValues.put("dia_agrupacionDescripcion", dia_agrupacionDescripcion);
							

                            String dni1 = "";
                            if (jObj.has("dia_nombrecliente")){
                                dni1 = jObj.getString("dia_nombrecliente");
                            }else{
                                dni1 = "";
                            }

                            String cli1 = "";
                            if (jObj.has("dia_dnicliente")){
                                cli1 = jObj.getString("dia_dnicliente");
                            }else{
                                cli1 = "";
                            }

                            String dia_maquinan = "";

                            if (jObj.has("dia_maquinan")){
                                dia_maquinan = jObj.getString("dia_maquinan");
                            }else{
                                dia_maquinan = "";
                            }

                            String maquinanReplace = dia_maquinan.replaceAll("\n", "");

                            contentValues.put("dia_nombrecliente", dni1);
                            contentValues.put("dia_dnicliente", cli1);
                            contentValues.put("dia_maquinan", maquinanReplace);



							mySQLiteAdapter.sqLiteDatabase.update("diario",
									contentValues, "dia_codigo=?", new String[]{jObj.getString("dia_Codigo")});
							mySQLiteAdapter.close();
						}
						// The broadcast goes out whether or not the row was updated.
						Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
						intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
						broadcaster.sendBroadcast(intent);
						mySQLiteAdapter.recibiendo = false;
					}
					
				}
				
				
			}else{
				if (tabla.equals("avisos")){

					avi_Codigo = jObj.getString("avi_Codigo");
					mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
					mySQLiteAdapter.openToWrite();
					
					// The code is quoted the same way as for diario, this time for the correctivo
					// child tables.
					String aviCodigoLiteral = DatabaseUtils.sqlEscapeString(avi_Codigo);
					gastos = mySQLiteAdapter.getRowCountWhere("gastos_correctivo", "cod_correctivo=" + aviCodigoLiteral);
					archivos = mySQLiteAdapter.getRowCountWhere("firmas_correctivo", "cod_correctivo=" + aviCodigoLiteral);
					manoObra = mySQLiteAdapter.getRowCountWhere("mano_de_obra_correctivo", "cod_correctivo=" + aviCodigoLiteral);
					
					String AVI_ESTADO = jObj.getString("AVI_ESTADO");
					// Here ANULADO and VALIDADO are checked before REALIZADO is mapped to
					// FINALIZADO. The order does not change the outcome, since REALIZADO matches
					// neither.
					if (AVI_ESTADO.equals("ANULADO")){
						mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
						mySQLiteAdapter.openToWrite();
						String query = "SELECT * from avisos Where avi_codigo=?;";
						Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{avi_Codigo});
						if (_mCursor.getCount() > 0){
							createNotification("Correctivo N°: " + avi_Codigo + " Anulado");
						}
						mySQLiteAdapter.sqLiteDatabase.delete("avisos",
								"avi_codigo=?", new String[]{avi_Codigo});
						
						Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
						intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
						broadcaster.sendBroadcast(intent);
						mySQLiteAdapter.recibiendo = false;
						return;
					}
					if (AVI_ESTADO.equals("VALIDADO")){
						mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
						mySQLiteAdapter.openToWrite();
						String query = "SELECT * from avisos Where avi_codigo=?;";
						Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{avi_Codigo});
						if (_mCursor.getCount() > 0){
							createNotification("Correctivo N°: " + avi_Codigo + " Validado");
						}
						mySQLiteAdapter.sqLiteDatabase.delete("avisos",
								"avi_codigo=?", new String[]{avi_Codigo});
						
						Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
						intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
						broadcaster.sendBroadcast(intent);
						mySQLiteAdapter.recibiendo = false;
						return;
					}
					if (AVI_ESTADO.equals("REALIZADO")){
						AVI_ESTADO = "FINALIZADO";
					}		
					// avi_FechaR is required; both "null" and "" become an empty avi_fechar.
					String avi_FechaR = jObj.getString("avi_FechaR");
					if (avi_FechaR.equals("")  || avi_FechaR.equals("null")){
						avi_FechaR = "";
					}		

					// With action "insert", an aviso that already exists locally is left
					// untouched, with no update and no notification. The REQUEST_PROCESSED
					// broadcast after this block is still sent.
					if (action.equals("insert")){
						mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
						mySQLiteAdapter.openToWrite();
						String query = "SELECT * from avisos Where avi_Codigo=?;";
						Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{jObj.getString("avi_Codigo")});
						if (_mCursor.getCount() == 0){
							ContentValues contentValues = new ContentValues();
							contentValues.put("avi_codigo", jObj.getString("avi_Codigo"));
							contentValues.put("avi_nempresa", jObj.getString("avi_empresan"));
							contentValues.put("avi_nedificio", jObj.getString("avi_edificion"));
							contentValues.put("avi_nins", "");
							contentValues.put("avi_nmaquina", jObj.getString("avi_maquinan"));
							contentValues.put("avi_serie", jObj.getString("avi_Serie"));
							contentValues.put("avi_fecha", jObj.getString("avi_Fecha"));
							contentValues.put("avi_llmador", "");
							contentValues.put("avi_averia", jObj.getString("avi_Averia"));
							contentValues.put("avi_urgencia", jObj.getString("avi_TipoUrgencia"));
							contentValues.put("avi_situacion", jObj.getString("avi_situacion"));
							contentValues.put("avi_poblacion", jObj.getString("avi_Poblacion"));
							contentValues.put("avi_domicilio", jObj.getString("avi_Domicilio"));
							contentValues.put("avi_fechar", avi_FechaR);
							contentValues.put("avi_reparado", jObj.getString("avi_Reparado"));
							contentValues.put("avi_observaciones", jObj.getString("avi_Reparado"));
							contentValues.put("avi_email", jObj.getString("avi_email"));
							contentValues.put("avi_operario", jObj.getString("avi_operario"));
							contentValues.put("avi_tipo", jObj.getString("avi_TipoTrabajo"));
							contentValues.put("avi_estado", AVI_ESTADO);
							contentValues.put("avi_fechap", jObj.getString("avi_fechaplanificado"));
							contentValues.put("avi_maqcodigoint", jObj.getString("avi_maquinacodigoint"));
							contentValues.put("avi_nestructura", jObj.getString("avi_estructura"));
							
							contentValues.put("avi_tipo_correctivo", jObj.getString("avi_tipo_correctivo"));
							contentValues.put("avi_tipo_ot", jObj.getString("avi_tipo_ot"));
							contentValues.put("avi_auditoria", jObj.getString("avi_auditoria"));
							contentValues.put("avi_categoria", jObj.getString("avi_categoria"));
							contentValues.put("avi_subtipoot", jObj.getString("avi_subtipoot"));
							contentValues.put("avi_descripcion", jObj.getString("avi_descripcion"));
							contentValues.put("avi_detector", jObj.getString("avi_detector"));
							contentValues.put("avi_departamento", jObj.getString("avi_departamento"));
							contentValues.put("avi_responsable", jObj.getString("avi_responsable"));
							contentValues.put("avi_coordinador", jObj.getString("avi_coordinador"));
							contentValues.put("avi_prioridad", jObj.getString("avi_prioridad"));
							contentValues.put("avi_fecha_planificacion", jObj.getString("avi_fecha_planificacion"));
							contentValues.put("avi_nro_ot", jObj.getString("avi_nro_ot"));
							contentValues.put("avi_tiempo", jObj.getString("avi_tiempo"));
							contentValues.put("avi_visto", "0");

							contentValues.put("avi_comp_limpieza", jObj.getString("avi_comp_limpieza"));
							contentValues.put("avi_motivo_reapertura", jObj.getString("avi_motivo_reapertura"));

                            String avi_despachador = "";
                            if (!jObj.has("avi_despachador")){
                                avi_despachador = "";
                            }else{
                                avi_despachador = jObj.getString("avi_despachador");
                            }
                            contentValues.put("avi_despachador", avi_despachador);

                            String avi_leido = "0";
                            if (!jObj.has("avi_leido")){
                                avi_leido = "0";
                            }else{
                                avi_leido = jObj.getString("avi_leido");
                            }
                            contentValues.put("avi_leido", avi_leido);

                            // A FINALIZADO aviso is never written to avisos, yet its manoObra,
                            // gastos and archivos arrays are still processed and the "Nuevo Aviso"
                            // notification still fires.
                            if (!AVI_ESTADO.equals("FINALIZADO")){
								mySQLiteAdapter.sqLiteDatabase.insert("avisos", null, contentValues);
							}
							// _AVI_ESTADO is assigned right before enviarHoraAvisoRecibido. Any
							// exception from that call is swallowed so the child arrays and the
							// notification still run.
							_AVI_ESTADO = AVI_ESTADO;
							try {
								enviarHoraAvisoRecibido();
							} catch (Exception e){}
							
							GetDataAsyncTaskManoObra(data.getJSONArray("manoObra"));
							GetDataAsyncTaskGastos(data.getJSONArray("gastos"));
							getArchivos(data.getJSONArray("archivos"));
							
							DOC = "Nuevo Aviso N°: " + avi_Codigo;
							String NuevoAviso = "Nuevo Aviso N°: " + avi_Codigo;
							createNotification(NuevoAviso);
						}
						
					}else{
						mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
						mySQLiteAdapter.openToRead();
						String query = "SELECT * from avisos Where avi_Codigo=?;";
						Cursor _mCursor = mySQLiteAdapter.sqLiteDatabase.rawQuery(query, new String[]{jObj.getString("avi_Codigo")});
						if (_mCursor.getCount() == 0){
							ContentValues contentValues = new ContentValues();
							contentValues.put("avi_codigo", jObj.getString("avi_Codigo"));
							contentValues.put("avi_nempresa", jObj.getString("avi_empresan"));
							contentValues.put("avi_nedificio", jObj.getString("avi_edificion"));
							contentValues.put("avi_nins", "");
							contentValues.put("avi_nmaquina", jObj.getString("avi_maquinan"));
							contentValues.put("avi_serie", jObj.getString("avi_Serie"));
							contentValues.put("avi_fecha", jObj.getString("avi_Fecha"));
							contentValues.put("avi_llmador", "");
							contentValues.put("avi_averia", jObj.getString("avi_Averia"));
							contentValues.put("avi_urgencia", jObj.getString("avi_TipoUrgencia"));
							contentValues.put("avi_situacion", jObj.getString("avi_situacion"));
							contentValues.put("avi_poblacion", jObj.getString("avi_Poblacion"));
							contentValues.put("avi_domicilio", jObj.getString("avi_Domicilio"));
							contentValues.put("avi_fechar", avi_FechaR);
							contentValues.put("avi_reparado", jObj.getString("avi_Reparado"));
							contentValues.put("avi_observaciones", jObj.getString("avi_Reparado"));
							contentValues.put("avi_email", jObj.getString("avi_email"));
							contentValues.put("avi_operario", jObj.getString("avi_operario"));
							contentValues.put("avi_tipo", jObj.getString("avi_TipoTrabajo"));
							contentValues.put("avi_estado", AVI_ESTADO);
							contentValues.put("avi_fechap", jObj.getString("avi_fechaplanificado"));
							contentValues.put("avi_maqcodigoint", jObj.getString("avi_maquinacodigoint"));
							contentValues.put("avi_tipo_correctivo", jObj.getString("avi_tipo_correctivo"));
							contentValues.put("avi_tipo_ot", jObj.getString("avi_tipo_ot"));
							contentValues.put("avi_auditoria", jObj.getString("avi_auditoria"));
							contentValues.put("avi_categoria", jObj.getString("avi_categoria"));
							contentValues.put("avi_subtipoot", jObj.getString("avi_subtipoot"));
							contentValues.put("avi_descripcion", jObj.getString("avi_descripcion"));
							contentValues.put("avi_detector", jObj.getString("avi_detector"));
							contentValues.put("avi_departamento", jObj.getString("avi_departamento"));
							contentValues.put("avi_responsable", jObj.getString("avi_responsable"));
							contentValues.put("avi_coordinador", jObj.getString("avi_coordinador"));
							contentValues.put("avi_prioridad", jObj.getString("avi_prioridad"));
							contentValues.put("avi_fecha_planificacion", jObj.getString("avi_fecha_planificacion"));
							contentValues.put("avi_nro_ot", jObj.getString("avi_nro_ot"));
							contentValues.put("avi_tiempo", jObj.getString("avi_tiempo"));
							contentValues.put("avi_nestructura", jObj.getString("avi_estructura"));
							if (!AVI_ESTADO.equals("FINALIZADO")){
								contentValues.put("avi_visto", "0");
							}

							contentValues.put("avi_comp_limpieza", jObj.getString("avi_comp_limpieza"));
							contentValues.put("avi_motivo_reapertura", jObj.getString("avi_motivo_reapertura"));

                            String avi_despachador = "";
                            if (!jObj.has("avi_despachador")){
                                avi_despachador = "";
                            }else{
                                avi_despachador = jObj.getString("avi_despachador");
                            }
                            contentValues.put("avi_despachador", avi_despachador);

                            String avi_leido = "0";
                            if (!jObj.has("avi_leido")){
                                avi_leido = "0";
                            }else{
                                avi_leido = jObj.getString("avi_leido");
                            }
                            contentValues.put("avi_leido", avi_leido);

                            if (!AVI_ESTADO.equals("FINALIZADO")){
								mySQLiteAdapter.sqLiteDatabase.insert("avisos", null, contentValues);
							}
							_AVI_ESTADO = AVI_ESTADO;
							try {
								enviarHoraAvisoRecibido();
							} catch (Exception e){}
							
							GetDataAsyncTaskManoObra(data.getJSONArray("manoObra"));
							GetDataAsyncTaskGastos(data.getJSONArray("gastos"));
							getArchivos(data.getJSONArray("archivos"));
							
							DOC = "Nuevo Aviso N°: " + avi_Codigo;
							createNotification("Nuevo Aviso N°: " + avi_Codigo);
						}else{
							mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
							mySQLiteAdapter.openToWrite();
							ContentValues contentValues = new ContentValues();
							String operador = jObj.getString("avi_operario");
							String detector = jObj.getString("avi_detector");
							String responsable = jObj.getString("avi_responsable");
							String coordinador = jObj.getString("avi_coordinador");
							

							mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
							mySQLiteAdapter.openToWrite();
                            ContentValues contentValues1 = new ContentValues();
                            contentValues1.put("avi_codigo", jObj.getString("avi_Codigo"));
                            contentValues1.put("avi_nempresa", jObj.getString("avi_empresan"));
                            contentValues1.put("avi_nedificio", jObj.getString("avi_edificion"));
                            contentValues1.put("avi_nmaquina", jObj.getString("avi_maquinan"));
                            contentValues1.put("avi_serie", jObj.getString("avi_Serie"));
                            contentValues1.put("avi_fecha", jObj.getString("avi_Fecha"));
                            contentValues1.put("avi_averia", jObj.getString("avi_Averia"));
                            contentValues1.put("avi_urgencia", jObj.getString("avi_TipoUrgencia"));
                            contentValues1.put("avi_situacion", jObj.getString("avi_situacion"));
                            contentValues1.put("avi_poblacion", jObj.getString("avi_Poblacion"));
                            contentValues1.put("avi_domicilio", jObj.getString("avi_Domicilio"));
                            contentValues1.put("avi_fechar", avi_FechaR);
                            contentValues1.put("avi_reparado", jObj.getString("avi_Reparado"));
                            contentValues1.put("avi_observaciones", jObj.getString("avi_Reparado"));
                            contentValues1.put("avi_email", jObj.getString("avi_email"));
                            // On update the operario column is set from StaticVars.operador, while
                            // both insert paths store the payload's avi_operario.
                            contentValues1.put("avi_operario", StaticVars.operador);
                            contentValues1.put("avi_tipo", jObj.getString("avi_TipoTrabajo"));
                            contentValues1.put("avi_estado", AVI_ESTADO);
                            contentValues1.put("avi_fechap", jObj.getString("avi_fechaplanificado"));
                            contentValues1.put("avi_maqcodigoint", jObj.getString("avi_maquinacodigoint"));
                            contentValues1.put("avi_tipo_correctivo", jObj.getString("avi_tipo_correctivo"));
                            contentValues1.put("avi_tipo_ot", jObj.getString("avi_tipo_ot"));
                            contentValues1.put("avi_auditoria", jObj.getString("avi_auditoria"));
                            contentValues1.put("avi_categoria", jObj.getString("avi_categoria"));
                            contentValues1.put("avi_subtipoot", jObj.getString("avi_subtipoot"));
                            contentValues1.put("avi_descripcion", jObj.getString("avi_descripcion"));
                            contentValues1.put("avi_detector", jObj.getString("avi_detector"));
                            contentValues1.put("avi_departamento", jObj.getString("avi_departamento"));
                            contentValues1.put("avi_responsable", jObj.getString("avi_responsable"));
                            contentValues1.put("avi_coordinador", jObj.getString("avi_coordinador"));
                            contentValues1.put("avi_prioridad", jObj.getString("avi_prioridad"));
                            contentValues1.put("avi_fecha_planificacion", jObj.getString("avi_fecha_planificacion"));
                            contentValues1.put("avi_nro_ot", jObj.getString("avi_nro_ot"));

                            contentValues1.put("avi_nestructura", jObj.getString("avi_estructura"));
                            contentValues1.put("avi_tiempo", jObj.getString("avi_tiempo"));

                            contentValues1.put("avi_comp_limpieza", jObj.getString("avi_comp_limpieza"));
                            contentValues1.put("avi_motivo_reapertura", jObj.getString("avi_motivo_reapertura"));

                            String avi_despachador = "";
                            if (!jObj.has("avi_despachador")){
                                avi_despachador = "";
                            }else{
                                avi_despachador = jObj.getString("avi_despachador");
                            }

                            String avi_leido = "0";
                            if (!jObj.has("avi_leido")){
                                avi_leido = "0";
                            }else{
                                avi_leido = jObj.getString("avi_leido");
                            }
                            contentValues1.put("avi_leido", avi_leido);
                            contentValues1.put("avi_despachador", avi_despachador);

                            // Columns not put here, such as avi_visto, avi_nins and avi_llmador,
                            // keep whatever the local row already holds.
                            mySQLiteAdapter.sqLiteDatabase.update("avisos",
                                    contentValues1, "avi_codigo=?", new String[]{jObj.getString("avi_Codigo")});


                            GetDataAsyncTaskManoObra(
									data.getJSONArray("manoObra"));
							GetDataAsyncTaskGastos(
									data.getJSONArray("gastos"));
							getArchivos(data.getJSONArray("archivos"));
							
							DOC = "Aviso: " + avi_Codigo + " Asignado";
							// Only these four states raise a notification on update; any other
							// state updates silently.
							if (AVI_ESTADO.equals("ASIGNADO")){
								createNotification("Aviso: " + avi_Codigo + " Asignado");
							}
							DOC = "Aviso: " + avi_Codigo + " Reabierto";
							if (AVI_ESTADO.equals("REABIERTA")){
								createNotification("Aviso: " + avi_Codigo + " Reabierto");
							}
							DOC = "Aviso: " + avi_Codigo + " En Curso";
							if (AVI_ESTADO.equals("CURSO")){
								createNotification("Aviso: " + avi_Codigo + " En Curso");
							}
							DOC = "Aviso: " + avi_Codigo + ", Pendiente de Revisión";
							if (AVI_ESTADO.equals("PENDIENTE DE REVISION")){
								createNotification("Aviso: " + avi_Codigo + ", Pendiente de Revisión");
							}
							_AVI_ESTADO = AVI_ESTADO;
							try {
								enviarHoraAvisoRecibido();
							} catch (Exception e){}
						}
					}
					mySQLiteAdapter.procesando = false;
					Intent intent = new Intent("com.mastertool.backend.NotificationService.REQUEST_PROCESSED");
					intent.putExtra("com.mastertool.copame.backend.NotificationService.MSG", "1");
					broadcaster.sendBroadcast(intent);
					
					mySQLiteAdapter.recibiendo = false;
					return;
					
				}else if (tabla.equals("conceptos")){
					mySQLiteAdapter.recibiendo = true;
					JSONObject jObjValues = data.getJSONObject("fields_values");
					mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
					mySQLiteAdapter.openToWrite();
					ContentValues contentValues = new ContentValues();
					String par_tipo = jObjValues.getString("par_tipo");
					String aviso = jObj.getString("avi_codigo");
					String operario = jObj.getString("avi_operario");
					// Only par_tipo GA and MO are stored; other types fall through without a
					// write. This path sends no REQUEST_PROCESSED broadcast.
					if (par_tipo.equals("GA")){
						contentValues = new ContentValues();
						String material = jObjValues.getString("par_texto");
						String precio = jObjValues.getString("par_precioUnidad");
						String unidades = jObjValues.getString("par_unidades");
						contentValues.put("material", material);
						contentValues.put("precio", precio);
						contentValues.put("unidades", unidades);
						contentValues.put("cod_correctivo", aviso);
						contentValues.put("operador", operario);
						mySQLiteAdapter.sqLiteDatabase.insert("gastos_correctivo", null, contentValues);

					}
					if (par_tipo.equals("MO")){
						
						contentValues = new ContentValues();
						contentValues.put("usuario", jObjValues.getString("par_Empleado"));

						contentValues.put("fecha", jObjValues.getString("par_Fecha"));
						
						// Times are stored as hour and minute joined by a colon, each part passed
						// through agregarCeros with width 2.
						String desde = mySQLiteAdapter.agregarCeros(jObjValues.getString("par_HH_Desde"),2) + ":" + mySQLiteAdapter.agregarCeros(jObjValues.getString("par_MM_Desde"),2);
						String hasta = mySQLiteAdapter.agregarCeros(jObjValues.getString("par_HH_Hasta"),2) + ":" + mySQLiteAdapter.agregarCeros(jObjValues.getString("par_MM_Hasta"),2);
						contentValues.put("desde", desde);
						contentValues.put("hasta", hasta);
						contentValues.put("cod_correctivo", aviso);
						contentValues.put("operador", operario);
						mySQLiteAdapter.sqLiteDatabase.insert("mano_de_obra_correctivo", null, contentValues);
					}
				}
			}
		} catch (JSONException e) {
			mySQLiteAdapter.recibiendo = false;

			Log.e("Error: ", e.getMessage());
			return;
		}
		// Reached after the diario and conceptos paths and for any other tabla value. The avisos
		// path and the early returns clear recibiendo themselves.
		mySQLiteAdapter.recibiendo = false;
	}


}
