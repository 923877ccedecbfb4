// Seed data for the stand-in of the app's Parse backend (see serve.sh): the rows the app presumes,
// with fixed objectIds, written through the REST API with the master key. Idempotent: a row is
// created, or updated when it exists. Rows are written in this order, so a later row of a class has
// the later updatedAt (the ad and branch searches list the newest first).
const base = 'http://127.0.0.1:1337/parse';
const headers = {
  'X-Parse-Application-Id': 'ayudamotos',
  'X-Parse-Master-Key': 'ayudamotos-master',
  'Content-Type': 'application/json'
};

const ptr = (className, objectId) => ({ __type: 'Pointer', className, objectId });
const rel = (className, ids) => ({ __op: 'AddRelation', objects: ids.map(id => ptr(className, id)) });
const geo = (latitude, longitude) => ({ __type: 'GeoPoint', latitude, longitude });

async function call(method, path, body) {
  const answer = await fetch(base + path, { method, headers, body: JSON.stringify(body) });
  return { ok: answer.ok, data: await answer.json() };
}

async function save(className, objectId, fields) {
  const path = className === '_User' ? '/users' : '/classes/' + className;
  let r = await call('POST', path, Object.assign({ objectId }, fields));
  if (!r.ok) r = await call('PUT', path + '/' + objectId, fields);
  if (!r.ok) throw new Error(className + ' ' + objectId + ': ' + JSON.stringify(r.data));
}

const named = (rows, more) => rows.map(([id, nombre, estado, extra]) => [id, Object.assign({ nombre, estado }, more && more(extra))]);

const data = {
  plan: [
    ['uSUoBsM6bL', { nombre: 'Usuario' }],
    ['advPlan001', { nombre: 'Avanzado' }],
    ['basPlan001', { nombre: 'Básico' }]
  ],
  categoria: [
    'l4xPTE3PB8 Clasificados', 'catTaller Talleres', 'catConces Concesionarios',
    'catMecanic Mecánico a domicilio', 'catGrua Grua a domicilio', 'catDespin Despinche a domicilio',
    'catAccesor Accesorios', 'catLavad Lavaderos', 'catSeguro Seguros',
    'catEscuela Escuelas de conducción', 'catRepuest Repuestos'
  ].map((row, i) => [row.split(' ')[0], {
    nombre: row.slice(row.indexOf(' ') + 1), orden: i + 1, imagen: '', img_titulo: '', img_marcador: ''
  }]),
  tipoMoto: named([['tmCalle', 'Calle', true], ['tmDeport', 'Deportiva', true],
    ['tmScoot', 'Scooter', true], ['tmTrimoto', 'Trimoto', false]]),
  marca: named([['mkYamaha', 'Yamaha', true], ['mkHonda', 'Honda', true],
    ['mkSuzuki', 'Suzuki', true], ['mkJawa', 'Jawa', false]]),
  modelo: named([['moFZ16', 'FZ 16', true, 'mkYamaha'], ['moXTZ125', 'XTZ 125', true, 'mkYamaha'],
    ['moYBR125', 'YBR 125', false, 'mkYamaha'], ['moCB190', 'CB 190R', true, 'mkHonda'],
    ['moGN125', 'GN 125', true, 'mkSuzuki']], m => ({ marca: ptr('marca', m) })),
  cilindraje: named([['cc125', '125 cc', true], ['cc150', '150 cc', true],
    ['cc200', '200 cc', true], ['cc50', '50 cc', false]]),
  departamento: named([['dpAntioq', 'Antioquia', true], ['dpCundin', 'Cundinamarca', true],
    ['dpChoco', 'Chocó', false]]),
  ciudad: named([['cyMedell', 'Medellín', true, 'dpAntioq'], ['cyEnvigad', 'Envigado', true, 'dpAntioq'],
    ['cyBello', 'Bello', false, 'dpAntioq'], ['cyBogota', 'Bogotá', true, 'dpCundin'],
    ['cySoacha', 'Soacha', true, 'dpCundin'], ['cyQuibdo', 'Quibdó', true, 'dpChoco']],
    d => ({ departamento: ptr('departamento', d) })),
  accesorio: named([['acCasco', 'Cascos', true], ['acGuantes', 'Guantes', true],
    ['acChaqueta', 'Chaquetas', true], ['acMaleta', 'Maleteros', false]]),
  servicio: named([['svMecanica', 'Mecánica general', true], ['svPintura', 'Latonería y pintura', true],
    ['svElectric', 'Electricidad', true], ['svGrua', 'Grúa', true]]),
  adjunto: [
    ['adjAd1', { nombre: 'Imagen_0', url: 'fz16.jpg', estado: true }],
    ['adjBranch1', { nombre: 'Imagen_0', url: 'motoexpress.jpg', estado: true }]
  ],
  _User: [
    ['usRider', 'rider@ayudamotos.test', 'l4xPTE3PB8', 'uSUoBsM6bL'],
    ['usOther', 'other@ayudamotos.test', 'l4xPTE3PB8', 'basPlan001'],
    ['usTaller1', 'taller1@ayudamotos.test', 'catTaller', 'advPlan001'],
    ['usTaller2', 'taller2@ayudamotos.test', 'catTaller', 'basPlan001'],
    ['usAccesor', 'accesorios@ayudamotos.test', 'catAccesor', 'basPlan001'],
    ['usRepuest', 'repuestos@ayudamotos.test', 'catRepuest', 'basPlan001'],
    ['usGrua', 'grua@ayudamotos.test', 'catGrua', 'basPlan001']
  ].map(([id, email, categoria, plan]) => [id, {
    username: email, email, password: 'secret123',
    categoria: ptr('categoria', categoria), plan: ptr('plan', plan)
  }]),
  empresa: [
    ['coTaller1', 'MotoExpress', 'usTaller1', 'motoexpress.test', 'Taller de motos con servicio completo.'],
    ['coTaller2', 'Taller El Piñón', 'usTaller2', '', 'Latonería y pintura de motos.'],
    ['coAccesor', 'Accesorios Rider', 'usAccesor', 'accesoriosrider.test', 'Cascos, guantes y chaquetas.'],
    ['coRepuest', 'Repuestos La 30', 'usRepuest', '', 'Repuestos originales.'],
    ['coGrua', 'Grúas Antioquia', 'usGrua', '', 'Grúa para motos las 24 horas.']
  ].map(([id, nombre, usuario, website, descripcion]) => [id, {
    nombre, usuario: ptr('_User', usuario), logo: '', website, descripcion
  }]),
  sucursal: [
    ['brTaller1a', 'coTaller1', 'cyMedell', true, 'MotoExpress Laureles', 'Cra 70 # 44-10', 6045551001,
      6.2447, -75.5906, { marca: ['mkYamaha', 'mkHonda'], servicio: ['svMecanica', 'svElectric'], adjunto: ['adjBranch1'] },
      { facebook: 'facebook.com/motoexpress', twitter: 'twitter.com/motoexpress', instagram: 'instagram.com/motoexpress' }],
    ['brTaller1b', 'coTaller1', 'cyBogota', true, 'MotoExpress Chapinero', 'Cl 60 # 13-20', 6015551002,
      4.6486, -74.0636, { marca: ['mkYamaha'], servicio: ['svMecanica'] }],
    ['brTaller1c', 'coTaller1', 'cyMedell', false, 'MotoExpress Centro', 'Cl 50 # 50-50', 6045551003,
      6.2518, -75.5636, { marca: ['mkYamaha'] }],
    ['brTaller2', 'coTaller2', 'cyMedell', true, 'El Piñón Belén', 'Cra 76 # 30-15', 6045551004,
      6.2308, -75.6010, { marca: ['mkSuzuki'], servicio: ['svPintura'] }],
    ['brAccesMed', 'coAccesor', 'cyMedell', true, 'Accesorios Rider El Poblado', 'Cra 43A # 9-50', 6045551005,
      6.2096, -75.5707, { accesorio: ['acCasco', 'acGuantes'] }],
    ['brAccesEnv', 'coAccesor', 'cyEnvigad', true, 'Accesorios Rider Envigado', 'Cl 38 Sur # 43-20', 6045551006,
      6.1712, -75.5876, { accesorio: ['acChaqueta'] }],
    ['brRepuest', 'coRepuest', 'cyMedell', true, 'Repuestos La 30', 'Cl 30 # 65-12', 6045551007,
      6.2293, -75.5827, { marca: ['mkHonda', 'mkSuzuki'] }],
    ['brGrua', 'coGrua', 'cyMedell', true, 'Grúas Antioquia Medellín', 'Cra 65 # 8B-91', 6045551008,
      6.2001, -75.5785, { servicio: ['svGrua'] }]
  ].map(([id, empresa, ciudad, estado, nombre, direccion, telefono, lat, lng, relations, more]) => [id, Object.assign({
    empresa: ptr('empresa', empresa), ciudad: ptr('ciudad', ciudad), estado, nombre, direccion, telefono,
    whatsapp: '300' + String(telefono).slice(-7), horario: 'Lun a Sáb 8:00 a 18:00', mapa: geo(lat, lng)
  }, more, Object.fromEntries(Object.entries(relations).map(([key, ids]) => [key, rel(key, ids)])))]),
  moto: [
    ['mtFZ16', 'tmCalle', 'moFZ16', 'cc150', 5500000, 20000, 2015, 'ABC12D', 'Negro', 'Maletero'],
    ['mtCB190', 'tmDeport', 'moCB190', 'cc200', 7800000, 8000, 2018, 'DEF34G', 'Rojo', ''],
    ['mtGN125', 'tmCalle', 'moGN125', 'cc125', 2900000, 45000, 2012, 'HIJ56K', 'Azul', 'Sillín nuevo'],
    ['mtXTZ125', 'tmCalle', 'moXTZ125', 'cc125', 4200000, 30000, 2014, 'LMN78O', 'Blanco', '']
  ].map(([id, tipoMoto, modelo, cilindraje, precio, kilometraje, ano, placa, color, accesorios]) => [id, {
    tipoMoto: ptr('tipoMoto', tipoMoto), modelo: ptr('modelo', modelo), cilindraje: ptr('cilindraje', cilindraje),
    precio, kilometraje, ano, placa, color, accesorios, estado: true
  }]),
  anuncio: [
    ['adRider1', 'mtFZ16', 'usRider', 'cyMedell', true, 'Yamaha - FZ 16 - 2015', 6.2442, -75.5812, ['adjAd1']],
    ['adRider2', 'mtCB190', 'usRider', 'cyBogota', true, 'Honda - CB 190R - 2018', 4.6097, -74.0817, []],
    ['adRider3', 'mtGN125', 'usRider', 'cyMedell', false, 'Suzuki - GN 125 - 2012', 6.2518, -75.5636, []],
    ['adOther1', 'mtXTZ125', 'usOther', 'cyMedell', true, 'Yamaha - XTZ 125 - 2014', 6.2675, -75.5683, []]
  ].map(([id, moto, usuario, ciudad, estado, titulo, lat, lng, adjuntos], i) => [id, Object.assign({
    moto: ptr('moto', moto), usuario: ptr('_User', usuario), ciudad: ptr('ciudad', ciudad), estado, titulo,
    descripcion: 'Moto en buen estado, papeles al día.', contacto: usuario === 'usRider' ? 'Rider' : 'Otro',
    telefono: '604555200' + i, celular: '310555200' + i, whatsapp: '310555200' + i, likes: 0,
    mapa: geo(lat, lng)
  }, adjuntos.length ? { adjunto: rel('adjunto', adjuntos) } : {})]),
  emergencia: named([['erPolicia', 'Policía', true, '123'], ['erBombero', 'Bomberos', true, '119'],
    ['erCruzRoja', 'Cruz Roja', true, '132'], ['erTransito', 'Tránsito', false, '127']],
    telefono => ({ telefono, icono: '' }))
};

(async () => {
  for (const className of Object.keys(data)) {
    for (const [objectId, fields] of data[className]) await save(className, objectId, fields);
  }
  console.log('seeded');
})().catch(e => { console.error(e.message); process.exit(1); });
