// Stand-in for the company's servers (PHP API, uploads, Node API, Meteor DDP, socket.io push), written for this project.
'use strict';
const http = require('http'), fs = require('fs'), path = require('path'), crypto = require('crypto');
const { WebSocketServer } = require('ws');
const busboy = require('busboy');

const HOST = '127.0.0.1', FILES = path.join(__dirname, 'files'), DOCS = path.join(__dirname, 'docs');
fs.mkdirSync(FILES, { recursive: true });

// ---------- data ----------
const AVI = ('avi_Codigo AVI_ESTADO avi_FechaR avi_empresan avi_edificion avi_maquinan avi_Maquina avi_Serie avi_Fecha avi_Averia ' +
  'avi_TipoUrgencia avi_situacion avi_Poblacion avi_Domicilio avi_Reparado avi_email avi_operario avi_TipoTrabajo avi_fechaplanificado ' +
  'avi_maquinacodigoint avi_estructura avi_tipo_correctivo avi_tipo_ot avi_auditoria avi_categoria avi_subtipoot avi_descripcion ' +
  'avi_detector avi_departamento avi_responsable avi_coordinador avi_prioridad avi_fecha_planificacion avi_nro_ot avi_tiempo ' +
  'avi_comp_limpieza avi_motivo_reapertura avi_despachador avi_leido direccion telefono').split(' ');
const DIA = ('dia_Codigo DIA_ESTADO dia_FechaR dia_empresan dia_edificion dia_Empresa dia_Edificio dia_estructura dia_Fecha ' +
  'dia_Observaciones dia_Operacion dia_operacion dia_Operario direccion telefono dia_agrupacionDescripcion dia_nombrecliente ' +
  'dia_dnicliente dia_maquinan').split(' ');
const KIDS = {
  avisos: { manoObra: 'par_codint par_Empleado par_Fecha par_HH_Desde par_MM_Desde par_HH_Hasta par_MM_Hasta',
    gastos: 'par_codint par_texto par_precioUnidad par_unidades', archivos: 'tipo archivo src cod_correctivo' },
  diario: { equipos: 'dim_diario dim_codmaq dim_nombre dim_situacion dim_numero ope_gama dim_comentarios dim_revisado',
    operaciones: 'opd_preventivo opd_codmaq opd_operacion ope_gama opd_resultado opd_resultadoN ope_descripcion opd_tipo ope_orden',
    manoObra: 'par_codint par_Empleado par_Fecha par_HH_Desde par_MM_Desde par_HH_Hasta par_MM_Hasta',
    gastos: 'par_codint par_texto par_precioUnidad par_unidades', archivos: 'tipo archivo src cod_preventivo',
    archivosEquipos: 'archivo src dim_codmaq cod_preventivo' }
};
const CODE = { dim_diario: 1, opd_preventivo: 1, cod_preventivo: 1, cod_correctivo: 1 };
const QUEUES = ['dispatchdatas', 'dataoperadors', 'remotesIDs', 'notificacionesAvisosLeidos'];
let db, q, rx, hidden, seq, held;

function reset() {
  db = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
  db.avisos = db.avisos.map(a => norm('avisos', a));
  db.diario = db.diario.map(d => norm('diario', d));
  q = Object.fromEntries(QUEUES.map(k => [k, []]));
  rx = { inserts: {}, removes: {}, methods: [], uploads: [], nfc: [], acks: [], http: [], socket: [], pongs: {} };
  hidden = {}; held = {}; seq = 9100;
  for (const f of fs.readdirSync(FILES)) fs.rmSync(path.join(FILES, f), { force: true, recursive: true });
}
const str = v => (v == null ? '' : String(v));
const rid = () => Array.from(crypto.randomBytes(17), b => '23456789ABCDEFGHJKLMNPQRSTWXYZabcdefghijkmnopqrstuvwxyz'[b % 55]).join('');
const pad = n => String(n).padStart(2, '0');
const now = (d = new Date()) => `${d.getFullYear()}-${pad(d.getMonth() + 1)}-${pad(d.getDate())} ${pad(d.getHours())}:${pad(d.getMinutes())}:${pad(d.getSeconds())}`;
const aviso = c => db.avisos.find(a => a.avi_Codigo === str(c));
const diario = c => db.diario.find(d => d.dia_Codigo === str(c));
const maquina = c => db.maquinas.find(m => m.maq_codigoint === str(c) || m.maq_Maquina === str(c));
// A corrective's labour date is held as the app reads it, {"$date": ms}: the day the phone sent (yyyy-MM-dd, or dd-MM-yyyy
// once downloaded) at 12:00 UTC, so it is the same day in the phone's zone.
const fecha = (s, m = /^(\d{4})-(\d\d)-(\d\d)|^(\d\d)-(\d\d)-(\d{4})/.exec(str(s))) =>
  m ? { $date: m[1] ? Date.UTC(+m[1], m[2] - 1, +m[3], 12) : Date.UTC(+m[6], m[5] - 1, +m[4], 12) } : str(s);
const nextCode = (list, k) => String(Math.max(0, ...list.map(r => +r[k] || 0)) + 1);
const operador = c => db.operadores.find(o => o.per_codigo === c);

// Every key the app reads with getString is present (missing ones as ""), children included.
function norm(tabla, r) {
  const code = tabla === 'avisos' ? r.avi_Codigo : r.dia_Codigo;
  for (const k of tabla === 'avisos' ? AVI : DIA) if (r[k] == null) r[k] = k === 'avi_leido' ? '0' : k === 'dia_operacion' ? str(r.dia_Operacion) : '';
  for (const [kid, keys] of Object.entries(KIDS[tabla])) r[kid] = (r[kid] || []).map(it => {
    for (const k of keys.split(' ')) if (it[k] == null || (CODE[k] && it[k] === '')) it[k] = CODE[k] ? code : '';
    const m = kid === 'equipos' && maquina(it.dim_codmaq);
    if (m) { it.dim_nombre = it.dim_nombre || m.maq_nombre; it.dim_situacion = it.dim_situacion || m.maq_Situacion; }
    return it;
  });
  return r;
}
// dispatchdatas / dataoperadors / socket payload: fields_values_olds plus the child arrays at top level
// (the socket payload also as fields_values, which NotificationService reads).
function payload(tabla, r, action) {
  const p = { action, tabla, fields_values_olds: {} };
  for (const k in r) if (KIDS[tabla][k]) p[k] = r[k]; else p.fields_values_olds[k] = r[k];
  if (tabla === 'diario') { // all machine documents, one array per machine (the app replaces the whole table each time)
    const by = {};
    for (const d of db.documentos_maquinas) (by[d.doc_id_maquina] = by[d.doc_id_maquina] || []).push(d);
    p.documentos_registro = Object.values(by);
  }
  return p;
}
function notify(coll, op, evento, body, socketEvent) {
  const doc = { _id: rid(), operador: op, idNotificacion: 'N' + (++seq), evento, ...body };
  q[coll].push(doc);
  if (socketEvent) emit(op, socketEvent, { idNotificacion: doc.idNotificacion, fields_values: body.fields_values_olds, ...body });
  return doc;
}
const dispatch = (op, tabla, r, action) =>
  notify('dispatchdatas', op, tabla === 'avisos' ? 'AvisoNuevo' : 'DiarioNuevo', payload(tabla, r, action), 'nuevoAviso');
const horas = mo => { const t = mo.reduce((s, m) => s + (+m.par_HH_Hasta * 60 + +m.par_MM_Hasta) - (+m.par_HH_Desde * 60 + +m.par_MM_Desde), 0) || 0;
  return pad(Math.floor(t / 60)) + ':' + pad(t % 60); };
const traz = a => ({ aviso: a.avi_Codigo, operador: a.avi_operario, fecha: a.avi_Fecha, detector: a.avi_detector, responsable: a.avi_responsable,
  estado: a.AVI_ESTADO, categoria: a.avi_categoria, leido: a.avi_leido, motivo_reapertura: a.avi_motivo_reapertura, avi_maquina: a.avi_Maquina,
  avi_nmaquina: a.avi_maquinan, avi_averia: a.avi_Averia, avi_estructura: a.avi_estructura,
  avi_nestructura: str((db.estructura.find(e => e.es_estructura === a.avi_estructura) || {}).es_nombre || a.avi_estructura), horas: horas(a.manoObra) });
const mine = (a, op) => a.avi_responsable === op || a.avi_operario === op;
const OPEN = s => !['FINALIZADO', 'REALIZADO', 'ANULADO', 'VALIDADO'].includes(s);

// ---------- DDP (Meteor) ----------
const conns = new Set();
const byOp = (coll, op) => q[coll].filter(d => d.operador === op).map(d => [coll, d]);
const pubs = {
  getNotificaciones: op => [...byOp('dispatchdatas', op),
    ...db.avisos.filter(a => a.avi_detector === op).map(a => ['trazabilidad', { _id: 'traz' + a.avi_Codigo, ...traz(a) }])],
  getDataOperadores: op => byOp('dataoperadors', op),
  getRemoteID: op => byOp('remotesIDs', op),
  getMaquinas: op => db.maquinas.map(m => ['maquinas', { _id: 'maq' + m.maq_codigoint, ...m }]).filter(([, m]) => !(hidden[op] || new Set()).has(m._id)),
  getNotificacionesAvisosLeidos: op => byOp('notificacionesAvisosLeidos', op),
};
const send = (c, m) => c.ws.readyState === 1 && c.ws.send(JSON.stringify(m));
// Publications are recomputed after every change; the difference goes out as added / changed / removed.
function sync(c) {
  const want = new Map();
  for (const s of c.subs.values()) for (const [coll, { _id, ...f }] of pubs[s.name](s.op)) want.set(coll + '\0' + _id, [coll, _id, f]);
  for (const [k, [collection, id, fields]] of want) {
    const js = JSON.stringify(fields), old = c.sent.get(k);
    if (old === undefined) send(c, { msg: 'added', collection, id, fields });
    else if (old !== js) send(c, { msg: 'changed', collection, id, fields, cleared: Object.keys(JSON.parse(old)).filter(x => !(x in fields)) });
    c.sent.set(k, js);
  }
  for (const k of [...c.sent.keys()]) if (!want.has(k)) { const [collection, id] = k.split('\0'); send(c, { msg: 'removed', collection, id }); c.sent.delete(k); }
}
const refresh = () => conns.forEach(sync);

function onInsert(c, coll, d) {
  const id = str(d._id) || rid(), op = c.op || str(coll === 'avisos' && d.funcion === 'cambioOperador' ? d.operadorOld : d.operador);
  d._id = id;
  (rx.inserts[coll] = rx.inserts[coll] || []).push({ ...d, _conn_operador: c.op });
  const ack = (tipo, extra = {}) => q.remotesIDs.push({ _id: rid(), operador: op, tipo, idlocal: str(d.idlocal), idremoto: '', iddoc: id, ...extra });
  // A new corrective's labour and expenses come before the order itself: they wait under its code in held.
  const pre = coll.endsWith('_preventivo'), parent = () => (pre ? diario(d.cod_preventivo)
    : aviso(d.cod_correctivo) || (held[str(d.cod_correctivo)] ||= { manoObra: [], gastos: [] }));
  const Tipo = s => s + (pre ? 'Preventivo' : 'Correctivo');
  switch (coll) {
    case 'gastos_preventivo': case 'gastos_correctivo': {
      const r = String(++seq), p = parent();
      if (p) p.gastos.push({ par_codint: r, par_texto: str(d.material), par_precioUnidad: str(d.precio), par_unidades: str(d.unidades) });
      ack(Tipo('Gastos'), { idremoto: r }); break;
    }
    case 'mano_de_obra_preventivo': case 'mano_de_obra_correctivo': {
      const r = String(++seq), p = parent(), [hd = '', md = ''] = str(d.desde).split(':'), [hh = '', mh = ''] = str(d.hasta).split(':');
      if (p) p.manoObra.push({ par_codint: r, par_Empleado: str(d.usuario), par_Fecha: pre ? str(d.fecha) : fecha(d.fecha), par_HH_Desde: hd, par_MM_Desde: md, par_HH_Hasta: hh, par_MM_Hasta: mh });
      ack(Tipo('ManoObra'), { idremoto: r }); break;
    }
    case 'equipos_preventivo': {
      const p = diario(d.cod_preventivo);
      if (p) {
        let e = p.equipos.find(x => x.dim_codmaq === str(d.equipo));
        if (!e) p.equipos.push(e = norm('diario', { dia_Codigo: p.dia_Codigo, equipos: [{ dim_codmaq: str(d.equipo), dim_nombre: str(d.nequipo) }] }).equipos[0]);
        e.dim_revisado = d.revisado === 'true' || d.revisado === '1' ? '1' : '0';
        if (d.comentarios != null) e.dim_comentarios = str(d.comentarios);
      }
      ack('EquiposPreventivo'); break;
    }
    case 'opedia': {
      const o = (diario(d.opd_diario) || { operaciones: [] }).operaciones.find(x => x.opd_codmaq === str(d.opd_codmaquina) && x.opd_operacion === str(d.opd_operacion));
      if (o) { o.opd_resultado = str(d.opd_resultado); o.opd_resultadoN = str(d.opd_resultadon); }
      ack('OperacionesPreventivo'); break;
    }
    case 'diario': {
      const p = diario(d.dia_codigo || d.Codigo);
      if (d.funcion === 'estado_diario') { if (p) { p.DIA_ESTADO = str(d.estado); p.dia_FechaR = str(d.fecha); } ack('DiarioEstado'); }
      else { if (p) p.dia_Observaciones = str(d.dia_observaciones); ack('Preventivo'); }
      break;
    }
    case 'avisos': {
      const code = str(d.avi_codigo || d.Codigo);
      let a = aviso(code);
      if (d.funcion === 'avisos') {
        const same = 'avi_empresan avi_edificion avi_maquinan avi_email avi_estructura avi_tipo_departamento avi_tipo_correctivo avi_tipo_ot avi_auditoria avi_categoria avi_subtipoot avi_descripcion avi_detector avi_departamento avi_responsable avi_coordinador avi_prioridad avi_fecha_planificacion avi_nro_ot avi_tiempo avi_comp_limpieza avi_motivo_reapertura avi_noperario avi_despachador avi_codaveria';
        const n = { avi_Codigo: code, AVI_ESTADO: str(d.avi_estado) || 'ASIGNADO', avi_FechaR: str(d.avi_fechar), avi_Fecha: now(), avi_Maquina: str(d.avi_maquina),
          avi_Serie: str(d.avi_serie), avi_Averia: str(d.avi_averia), avi_Reparado: str(d.avi_observaciones), avi_operario: op, avi_TipoTrabajo: str(d.avi_tipo_ot),
          avi_maquinacodigoint: str((maquina(d.avi_maquina) || {}).maq_codigoint), avi_leido: '0' };
        for (const k of same.split(' ')) n[k] = str(d[k]);
        a = norm('avisos', Object.assign(n, held[code])); delete held[code];
        db.avisos = db.avisos.filter(x => x.avi_Codigo !== code).concat(a);
        ack('Correctivo');
        if (a.avi_responsable && a.avi_responsable !== op) dispatch(a.avi_responsable, 'avisos', a, 'insert');
      } else if (d.funcion === 'avisoseditar') {
        if (a) {
          for (const [k, to] of [['avi_estado', 'AVI_ESTADO'], ['avi_observaciones', 'avi_Reparado'], ['avi_averia', 'avi_Averia'], ['avi_responsable'],
            ['avi_motivo_reapertura'], ['avi_detector'], ['avi_categoria']]) if (d[k] != null) a[to || k] = str(d[k]);
          if (a.AVI_ESTADO === 'FINALIZADO' && !a.avi_FechaR) a.avi_FechaR = now();
        }
        const e = a || { AVI_ESTADO: str(d.avi_estado), avi_responsable: str(d.avi_responsable), avi_detector: str(d.avi_detector) };
        ack('AvisoEditar', { avi_estado: e.AVI_ESTADO, avi_responsable: e.avi_responsable, avi_detector: e.avi_detector, avi_codigo: code });
        const to = !a ? '' : a.AVI_ESTADO === 'PENDIENTE DE REVISION' ? a.avi_detector : ['ASIGNADO', 'REABIERTA'].includes(a.AVI_ESTADO) ? a.avi_responsable : '';
        if (to && to !== op) dispatch(to, 'avisos', a, 'update');
      } else if (d.funcion === 'cambioOperador') {
        const to = str(d.operador);
        if (a) a.avi_responsable = to;
        ack('cambioOperador', { operadorAsignado: to });
        if (a && to && to !== op) dispatch(to, 'avisos', a, 'update');
      } else if (d.funcion === 'estado_aviso') {
        if (a) { a.AVI_ESTADO = str(d.estado); a.avi_FechaR = str(d.fecha); }
        ack('AvisoEstado');
      }
      break;
    }
    case 'notificacionesAvisosLeidos': {
      q.notificacionesAvisosLeidos.push({ ...d });
      const a = aviso(d.avi_codigo);
      if (a) a.avi_leido = '1';
      break;
    }
  }
  refresh();
  return id;
}
function onRemove(c, coll, sel) {
  const id = str(sel && sel._id);
  (rx.removes[coll] = rx.removes[coll] || []).push({ _id: id, operador: c.op });
  if (q[coll]) q[coll] = q[coll].filter(d => d._id !== id);
  else if (coll === 'maquinas' && c.op) (hidden[c.op] = hidden[c.op] || new Set()).add(id);
  refresh();
  return 1;
}
const methods = {
  // [diarios, avisos, operador]: the codes the app holds, as "'1', '2'"; the operator's open orders it lacks go out through dataoperadors.
  getDocs(c, [diarios, avisos, op]) {
    op = str(op) || c.op;
    const known = s => new Set([...str(s).matchAll(/'([^']*)'/g)].map(m => m[1]));
    const kd = known(diarios), ka = known(avisos), sent = { avisos: [], diarios: [] };
    q.dataoperadors = q.dataoperadors.filter(d => d.operador !== op);
    for (const a of db.avisos) if (mine(a, op) && OPEN(a.AVI_ESTADO) && !ka.has(a.avi_Codigo)) {
      notify('dataoperadors', op, 'AvisoExistente', payload('avisos', a, 'insert')); sent.avisos.push(a.avi_Codigo);
    }
    for (const d of db.diario) if (d.dia_Operario === op && OPEN(d.DIA_ESTADO) && !kd.has(d.dia_Codigo)) {
      notify('dataoperadors', op, 'DiarioExistente', payload('diario', d, 'insert')); sent.diarios.push(d.dia_Codigo);
    }
    refresh();
    return sent;
  },
  eliminarNotificacion(c, [idN]) { q.dispatchdatas = q.dispatchdatas.filter(d => d.idNotificacion !== str(idN)); refresh(); return true; },
  eliminarData(c, [idN]) { q.dataoperadors = q.dataoperadors.filter(d => d.idNotificacion !== str(idN)); refresh(); return true; },
  // [nombre_archivo, par_Diario, par_Aviso, id, funcionRes]; the result must be the id.
  borrado(c, [nombre, dia, avi, id, fn]) {
    const p = (dia && diario(dia)) || (avi && aviso(avi));
    if (p) {
      if (fn === 'borrarArchivo') for (const k of ['archivos', 'archivosEquipos']) p[k] = (p[k] || []).filter(x => x.archivo !== str(nombre) && x.archivo !== str(id));
      else if (/ManoObra/.test(fn)) p.manoObra = p.manoObra.filter(x => x.par_codint !== str(id));
      else if (/Gastos/.test(fn)) p.gastos = p.gastos.filter(x => x.par_codint !== str(id));
    }
    refresh();
    return str(id);
  },
};
function ddp(c, m) {
  switch (m.msg) {
    case 'connect': return send(c, { msg: 'connected', session: rid() });
    case 'ping': return send(c, m.id ? { msg: 'pong', id: m.id } : { msg: 'pong' });
    case 'sub': {
      if (!pubs[m.name]) return send(c, { msg: 'nosub', id: m.id, error: { error: 404, reason: `Subscription '${m.name}' not found`, errorType: 'Meteor.Error' } });
      const op = str((m.params || [])[0]) || c.op;
      if (!c.op && op) c.op = op;
      c.subs.set(m.id, { name: m.name, op });
      sync(c);
      return send(c, { msg: 'ready', subs: [m.id] });
    }
    case 'unsub': c.subs.delete(m.id); sync(c); return send(c, { msg: 'nosub', id: m.id });
    case 'method': {
      const p = m.params || [], cm = /^\/([^/]+)\/(insert|remove|update)$/.exec(m.method);
      let result, error;
      try {
        if (cm && cm[2] === 'insert') result = onInsert(c, cm[1], { ...(p[0] || {}) });
        else if (cm && cm[2] === 'remove') result = onRemove(c, cm[1], p[0]);
        else if (methods[m.method]) { rx.methods.push({ method: m.method, params: p, operador: c.op, at: now() }); result = methods[m.method](c, p); }
        else error = { error: 404, reason: `Method '${m.method}' not found`, errorType: 'Meteor.Error' };
      } catch (e) { error = { error: 500, reason: String(e.message), errorType: 'Meteor.Error' }; }
      send(c, error ? { msg: 'result', id: m.id, error } : { msg: 'result', id: m.id, result });
      return send(c, { msg: 'updated', methods: [m.id] });
    }
  }
}
const ddpServer = http.createServer((req, res) => { res.writeHead(404); res.end(); }).listen(3000, HOST);
new WebSocketServer({ server: ddpServer, path: '/websocket' }).on('connection', ws => {
  const c = { ws, subs: new Map(), sent: new Map(), op: '' };
  conns.add(c);
  ws.send(JSON.stringify({ server_id: '0' }));
  ws.on('message', t => { let m; try { m = JSON.parse(t); } catch { return; } ddp(c, m); });
  ws.on('close', () => conns.delete(c));
});

// ---------- socket.io push (Engine.IO v3, for socket.io-client-java 1.x) ----------
const ioServer = http.createServer().listen(8889, HOST);
const io = require('socket.io')(ioServer);
io.on('connection', s => {
  s.on('nuevoOperador', (usermailid, pwd, op) => {
    const o = operador(str(op)), ok = !!o && o.password === str(pwd);
    rx.socket.push({ event: 'nuevoOperador', usermailid: str(usermailid), operador: str(op), aceptado: ok, at: now() });
    if (ok) { s.operador = o.per_codigo; s.join('op:' + o.per_codigo); }
    s.emit('operadorCreado', { success: ok, operador: str(op) });
  });
  s.on('pong1', () => { rx.pongs[s.operador || '?'] = (rx.pongs[s.operador || '?'] || 0) + 1; });
});
setInterval(() => io.emit('ping1'), 20000).unref();
function emit(op, event, data) {
  const room = io.sockets.adapter.rooms['op:' + op];
  io.to('op:' + op).emit(event, data);
  return room ? room.length : 0;
}

// ---------- HTTP (PHP API, uploads, Node API, files, admin) ----------
const json = (res, obj, code = 200) => { const b = Buffer.from(JSON.stringify(obj)); res.writeHead(code, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': b.length }); res.end(b); };
const body = req => new Promise(ok => { const b = []; req.on('data', x => b.push(x)); req.on('end', () => ok(Buffer.concat(b).toString('utf8'))); });
const form = async req => Object.fromEntries(new URLSearchParams(await body(req)));
const TYPES = { '.txt': 'text/plain; charset=utf-8', '.pdf': 'application/pdf', '.jpg': 'image/jpeg', '.jpeg': 'image/jpeg', '.png': 'image/png', '.mp4': 'video/mp4' };
function file(res, dir, name) {
  const f = path.join(dir, path.basename(decodeURIComponent(name)));
  fs.stat(f, (e, st) => {
    if (e || !st.isFile()) return json(res, { success: false, message: 'No existe el archivo' }, 404);
    res.writeHead(200, { 'Content-Type': TYPES[path.extname(f).toLowerCase()] || 'application/octet-stream', 'Content-Length': st.size });
    fs.createReadStream(f).pipe(res);
  });
}
const pick = (o, ks) => Object.fromEntries(ks.map(k => [k, str(o[k])]));

function api(f, res) { // POST /Api_v1_Padesa/index.php
  const { password, ...logged } = f;
  rx.http.push({ ...logged, at: now() });
  switch (f.function) {
    case 'login': {
      const o = db.operadores.find(x => (x.usuario === f.usuario || x.per_codigo === f.usuario) && x.password === f.password);
      if (!o) return json(res, { success: false, message: 'Usuario o contraseña incorrectos' });
      hidden[o.per_codigo] = new Set(); // a fresh login starts from an empty device database
      return json(res, { success: true, operador: pick(o, ['per_codigo', 'per_nombre', 'per_email', 'empresa', 'per_gps', 'per_usuario']),
        personal: db.personal.map(p => pick(p, ['per_codigo', 'per_nombre', 'per_aviso'])), tipoot: db.tipoot.map(t => pick(t, ['tipoot'])),
        auditoria: db.auditoria.map(a => pick(a, ['auditoria'])), departamentos: db.departamentos.map(d => pick(d, ['dep_nombre'])),
        estructura: db.estructura.map(e => pick(e, ['es_estructura', 'es_nombre'])), Conteos: [{ avisos: String(nextCode(db.avisos, 'avi_Codigo') - 1) }] });
    }
    case 'getAverias': {
      const m = maquina(f.maq_codigoint) || maquina(f.maquina);
      return json(res, (m && db.averias[m.maq_codigoint]) || []);
    }
    case 'Sql2JSONAvisosTrazabilidadGeneral': return json(res, db.avisos.filter(a => a.avi_detector === f.operador).map(traz));
    case 'Sql2JSONAvisosTrazabilidadMantenimiento': return json(res, db.avisos.filter(a => a.avi_responsable === f.operador).map(traz));
    default: return json(res, { success: false, message: `Función desconocida: ${f.function}` }, 400);
  }
}
function node(f, res) { // POST /recieveDataFromAppPadesa
  if (f.function === 'sendNFCInfo') { rx.nfc.push({ ...f, at: now() }); return json(res, [{ success: true, id: rx.nfc.length }]); }
  if (f.function === 'procesandoNotificacion' || f.function === 'notificacionesRecibidas') { rx.acks.push({ ...f, at: now() }); return json(res, { success: true }); }
  rx.http.push({ ...f, at: now() });
  return json(res, { success: false, message: `Función desconocida: ${f.function}` }, 400);
}
function upload(req, res) { // POST /uploads/index.php (multipart: file, name, action, doc, num)
  const fields = {}, writes = [];
  let saved = '';
  const bb = busboy({ headers: req.headers });
  bb.on('field', (k, v) => { try { v = JSON.parse(v); } catch { } fields[k] = str(v); });
  bb.on('file', (k, stream, info) => {
    if (k !== 'file') { const b = []; stream.on('data', x => b.push(x)); return stream.on('end', () => { let v = Buffer.concat(b).toString('utf8'); try { v = JSON.parse(v); } catch { } fields[k] = str(v); }); }
    saved = path.basename(info.filename || 'archivo');
    const out = fs.createWriteStream(path.join(FILES, saved));
    writes.push(new Promise(ok => out.on('close', ok)));
    stream.pipe(out);
  });
  bb.on('close', async () => {
    await Promise.all(writes);
    const { action = '', doc = '', num = '' } = fields, name = saved || fields.name;
    if (!saved || !action) return json(res, { success: 'error::::' + doc }, 400);
    const pre = action.endsWith('_preventivo') || action === 'archivo_equipos', p = pre ? diario(num) : aviso(num);
    if (p) {
      p.archivos = p.archivos.filter(x => x.archivo !== name);
      p.archivos.push({ tipo: action.startsWith('firmas') ? 'firma' : 'archivo', archivo: name, src: name, [pre ? 'cod_preventivo' : 'cod_correctivo']: num });
    }
    rx.uploads.push({ ...fields, file: name, size: fs.statSync(path.join(FILES, saved)).size, at: now() });
    json(res, { success: `${action}::::${doc}` });
  });
  req.pipe(bb);
}
async function admin(route, req, res) {
  if (route === 'state' && req.method === 'GET') return json(res, { received: rx, pendientes: q, avisos: db.avisos, diario: db.diario });
  if (req.method !== 'POST') return json(res, { error: 'POST' }, 405);
  let b;
  try { b = JSON.parse((await body(req)) || '{}'); } catch { return json(res, { error: 'JSON no válido' }, 400); }
  const tabla = b.tipo === 'aviso' || b.tipo === 'avisos' ? 'avisos' : b.tipo === 'diario' ? 'diario' : null;
  switch (route) {
    case 'reset': reset(); refresh(); return json(res, { ok: true });
    case 'emit': return json(res, { ok: true, sockets: emit(str(b.operador), str(b.event), b.data) });
    case 'dispatch': { // {tipo:"aviso"|"diario", operador, doc}
      if (!tabla || !b.operador) return json(res, { error: 'tipo (aviso|diario) y operador obligatorios' }, 400);
      const d = { ...(b.doc || {}) }, A = tabla === 'avisos', list = A ? 'avisos' : 'diario', ck = A ? 'avi_Codigo' : 'dia_Codigo';
      d[ck] = str(d[ck]) || nextCode(db[list], ck);
      const r = norm(tabla, A ? { AVI_ESTADO: 'ASIGNADO', avi_Fecha: now(), avi_responsable: b.operador, avi_operario: b.operador, avi_categoria: 'CORRECTIVO', ...d }
        : { DIA_ESTADO: 'PENDIENTE', dia_Fecha: now(), dia_Operario: b.operador, ...d });
      const existed = db[list].some(x => x[ck] === r[ck]);
      db[list] = db[list].filter(x => x[ck] !== r[ck]).concat(r);
      const n = dispatch(b.operador, tabla, r, existed ? 'update' : 'insert');
      refresh();
      return json(res, { ok: true, codigo: r[ck], idNotificacion: n.idNotificacion });
    }
    case 'reassign': { // {tipo, codigo, de, a}
      const r = tabla && (tabla === 'avisos' ? aviso(b.codigo) : diario(b.codigo));
      if (!r || !b.a) return json(res, { error: 'tipo, codigo existente y a obligatorios' }, 400);
      const A = tabla === 'avisos', de = str(b.de) || (A ? r.avi_responsable : r.dia_Operario);
      if (A) r.avi_responsable = b.a; else r.dia_Operario = b.a;
      const olds = A ? { avi_Codigo: r.avi_Codigo, AVI_ESTADO: r.AVI_ESTADO, avi_responsable: r.avi_responsable } : { dia_Codigo: r.dia_Codigo, DIA_ESTADO: r.DIA_ESTADO };
      const out = de && de !== b.a && notify('dispatchdatas', de, A ? 'operadorAvisoCambiado' : 'operadorDiarioCambiado',
        { action: 'update', tabla, fields_values_olds: olds }, A ? 'onOperadorAvisoCambiado' : 'onOperadorDiarioCambiado');
      const inn = dispatch(b.a, tabla, r, 'update');
      refresh();
      return json(res, { ok: true, de, a: b.a, idNotificacionDe: out ? out.idNotificacion : null, idNotificacionA: inn.idNotificacion });
    }
  }
  return json(res, { error: 'No encontrado' }, 404);
}
http.createServer(async (req, res) => {
  try {
    const u = new URL(req.url, 'http://x'), p = u.pathname;
    let m;
    if (req.method === 'POST' && p === '/Api_v1_Padesa/index.php') return api(await form(req), res);
    if (req.method === 'POST' && p === '/uploads/index.php') return upload(req, res);
    if (req.method === 'POST' && p === '/recieveDataFromAppPadesa') return node(await form(req), res);
    if ((m = /^\/admin\/(\w+)$/.exec(p))) return admin(m[1], req, res);
    if (req.method === 'GET' && (m = /^\/(?:Api_v1_Padesa\/)?uploads\/([^/]+)$/.exec(p))) return file(res, FILES, m[1]);
    if (req.method === 'GET' && (m = /^\/docs\/([^/]+)$/.exec(p))) return file(res, DOCS, m[1]);
    json(res, { error: 'No encontrado' }, 404);
  } catch (e) { json(res, { error: String(e.message) }, 500); }
}).listen(8080, HOST);

reset();
console.log('padesa stub: http://127.0.0.1:8080  ddp ws://127.0.0.1:3000/websocket  socket.io http://127.0.0.1:8889');
