// Cloud functions of the stand-in backend, written from the app's calls (ParseCloud.callFunction)
// and the callbacks that read their answers. Each one works on the server's own classes:
//   Device        a device's XMPP account (xmppLogin "<id>__<deviceType>", password, name, type),
//                 the user (account, family) it belongs to, its last session, its sync state
//   Pairing       two devices of different accounts paired with each other
//   PairingRequest, PairingCode, Otp   pairing requests, pairing codes and one-time logins, with expiry
//   Avatar, Command, Lullaby, LibraryLullaby, ActivityLog, WhatsNewLike, InAppPurchaseProduct
//   PromoCode, PremiumGift, HotelPromotion   entries that give Premium up to endsAt, once per user (usedBy)
// The roster of every device on the XMPP server follows these classes: the devices of one account
// and the paired devices see each other with a mutual subscription (xmpp.js).
// All objects carry an empty ACL: only this code (master key) reads or writes them.
import crypto from 'node:crypto';
import fs from 'node:fs';
import path from 'node:path';
import * as xmpp from '../xmpp.js';
import { signedUrl, validFileName } from '../upload.js';

const M = { useMasterKey: true };
const TRIAL_FREE_TIME_MS = Number(process.env.TRIAL_FREE_TIME_MS || 2 * 3600 * 1000);
const STORAGE_ID = process.env.STORAGE_ID || 'local';
const PAIRING_REQUEST_LIFETIME_MS = 10 * 60 * 1000;
const PAIRING_CODE_LIFETIME_MS = 3600 * 1000;
const OTP_LIFETIME_MS = 10 * 60 * 1000;
const SHARING_LIFETIME_MS = 7 * 24 * 3600 * 1000;
// The items an account's devices keep in sync (CloudAccountSyncItem keys).
const SYNC_ITEMS = ['cloudAccount', 'cloudSettings', 'avatars', 'commands', 'lullabies'];
// Pairing types (PbComm.PairingType) the requester may be told to send.
const PAIRING_TYPES = ['INITIAL', 'OUR_FAMILY', 'OUR_FAMILY_CREATE', 'THEIR_FAMILY', 'THEIR_FAMILY_CREATE', 'DEVICES'];

const fail = (message, code = Parse.Error.SCRIPT_FAILED) => new Parse.Error(code, message);
const randomHex = (bytes) => crypto.randomBytes(bytes).toString('hex');
const dateJson = (date) => ({ __type: 'Date', iso: date.toISOString() });

function restricted(className, fields = {}) {
  const object = new Parse.Object(className);
  object.setACL(new Parse.ACL());
  object.set(fields);
  return object;
}

const first = (className, field, value) => new Parse.Query(className).equalTo(field, value).first(M);

function requireUser(request) {
  if (!request.user) throw fail('loginRequired', Parse.Error.OPERATION_FORBIDDEN);
  return request.user;
}

function requireString(params, name) {
  const value = params[name];
  if (typeof value !== 'string' || value === '') throw fail(`${name} missing`, Parse.Error.INVALID_VALUE);
  return value;
}

function requireNumber(params, name) {
  const value = Number(params[name]);
  if (params[name] === undefined || params[name] === null || !Number.isFinite(value)) {
    throw fail(`${name} missing`, Parse.Error.INVALID_VALUE);
  }
  return value;
}

const loginOf = (jid) => String(jid || '').split('@')[0].toLowerCase();
const sameUser = (a, b) => Boolean(a && b && a.id === b.id);

// region Parse REST (sessions and passwords, as the app's own requests would)

async function rest(method, route, body, installationId) {
  const headers = { 'X-Parse-Application-Id': Parse.applicationId, 'Content-Type': 'application/json' };
  if (installationId) headers['X-Parse-Installation-Id'] = installationId;
  if (route.startsWith('/classes/_Session')) headers['X-Parse-Master-Key'] = Parse.masterKey;
  const response = await fetch(`${Parse.serverURL}${route}`, { method, headers, body: body && JSON.stringify(body) });
  const json = await response.json();
  if (!response.ok) throw fail(json.error || `HTTP ${response.status}`, json.code || Parse.Error.INTERNAL_SERVER_ERROR);
  return json;
}

/** A new session of the user for the calling installation. */
async function newSession(user, request, provider) {
  const sessionToken = `r:${randomHex(16)}`;
  const body = {
    sessionToken,
    user: { __type: 'Pointer', className: '_User', objectId: user.id },
    createdWith: { action: 'login', authProvider: provider },
    expiresAt: dateJson(new Date(Date.now() + 365 * 24 * 3600 * 1000)),
    restricted: false,
  };
  if (request.installationId) body.installationId = request.installationId;
  await rest('POST', '/classes/_Session', body);
  return sessionToken;
}

async function verifyPassword(username, password) {
  try {
    return await rest('POST', '/verifyPassword', { username, password });
  } catch (e) {
    throw fail('Invalid username/password.', Parse.Error.OBJECT_NOT_FOUND);
  }
}

async function destroySession(sessionToken) {
  const session = sessionToken && await first('_Session', 'sessionToken', sessionToken);
  if (session) await session.destroy(M);
}

// endregion

// region Devices, accounts and rosters

const deviceByLogin = (login) => new Parse.Query('Device').equalTo('xmppLogin', login).include('user').first(M);

async function requireDevice(login) {
  const device = await deviceByLogin(login);
  if (!device) throw fail('deviceNotFound');
  return device;
}

async function requireOwnDevice(request, login) {
  const device = await requireDevice(login);
  if (!sameUser(device.get('user'), requireUser(request))) throw fail('deviceNotFound');
  return device;
}

/** The device that made the call: the one the calling session was given to. */
function callingDevice(request) {
  const token = request.headers['x-parse-session-token'];
  return token ? new Parse.Query('Device').equalTo('sessionToken', token).include('user').first(M) : undefined;
}

const devicesOf = (user) => new Parse.Query('Device').equalTo('user', user).include('user').limit(1000).find(M);

async function pairedLogins(login) {
  const rows = await Parse.Query.or(
    new Parse.Query('Pairing').equalTo('deviceA', login),
    new Parse.Query('Pairing').equalTo('deviceB', login),
  ).limit(1000).find(M);
  return rows.map((row) => (row.get('deviceA') === login ? row.get('deviceB') : row.get('deviceA')));
}

/** How the viewing device sees the other one: the roster group name is a JSON object. */
function groupFor(viewer, other) {
  if (sameUser(viewer.get('user'), other.get('user'))) return JSON.stringify({ type: 'myDevices' });
  return JSON.stringify({ type: 'others', familyName: other.get('user')?.get('familyName') });
}

const account = (device) => device && { login: device.get('xmppLogin'), password: device.get('password') };

/** Brings the device's XMPP roster in line: its account's devices and the devices paired with it. */
async function reconcile(device) {
  const logins = new Set(await pairedLogins(device.get('xmppLogin')));
  if (device.get('user')) {
    for (const other of await devicesOf(device.get('user'))) logins.add(other.get('xmppLogin'));
  }
  logins.delete(device.get('xmppLogin'));
  const others = await new Parse.Query('Device').containedIn('xmppLogin', [...logins]).include('user').limit(1000).find(M);
  const contacts = others.map((other) => ({
    ...account(other),
    name: other.get('deviceName') || '',
    group: groupFor(device, other),
    nameOfDevice: device.get('deviceName') || '',
    groupOfDevice: groupFor(other, device),
  }));
  await xmpp.reconcileRoster(account(device), contacts, async (login) => account(await deviceByLogin(login)));
}

async function reconcileAll(devices) {
  const seen = new Set();
  for (const device of devices) {
    if (!seen.has(device.get('xmppLogin'))) {
      seen.add(device.get('xmppLogin'));
      await reconcile(await deviceByLogin(device.get('xmppLogin')));
    }
  }
}

/**
 * The device now belongs to the user and holds the new session. Its sync state says which items it
 * still has to fetch (all of them on joining an account that already has data).
 */
async function attachDevice(device, user, sessionToken, synced) {
  const previous = device.get('sessionToken');
  device.set('user', user);
  device.set('sessionToken', sessionToken);
  device.set('syncState', Object.fromEntries(SYNC_ITEMS.map((item) => [item, synced])));
  await device.save(null, M);
  if (previous && previous !== sessionToken) await destroySession(previous);
  await reconcile(await deviceByLogin(device.get('xmppLogin')));
}

/** The login answer (CloudAccountAuthenticationResult): the session and the items to sync. */
function authenticationResult(device, sessionToken) {
  const state = device.get('syncState') || {};
  const requiredSyncData = Object.fromEntries(SYNC_ITEMS.filter((item) => !state[item]).map((item) => [item, true]));
  return { sessionToken, requiredSyncData };
}

/** An item of the account changed: every other device of the account has to fetch it again. */
async function itemChanged(request, item, caller, user) {
  caller = caller || await callingDevice(request);
  for (const device of await devicesOf(user || requireUser(request))) {
    if (caller && caller.id === device.id) continue;
    device.set('syncState', { ...(device.get('syncState') || {}), [item]: false });
    await device.save(null, M);
  }
}

// endregion

// Users keep their trial time, settings and subscription as this code leaves them: a client cannot set them.
Parse.Cloud.beforeSave(Parse.User, (request) => {
  if (request.master) return;
  for (const field of ['freeTime', 'cloudSettings', 'subscription']) {
    if (request.object.dirty(field)) throw fail(`${field} is read-only`, Parse.Error.OPERATION_FORBIDDEN);
  }
});

// region XMPP device

Parse.Cloud.define('getXmppServer', () => ({
  host: xmpp.settings.host,
  port: String(xmpp.settings.port),
  storageId: STORAGE_ID,
}));

Parse.Cloud.define('registerXmppDevice', async ({ params }) => {
  const deviceType = requireNumber(params, 'deviceType');
  const deviceName = typeof params.deviceName === 'string' ? params.deviceName : '';
  const login = `${randomHex(16)}__${Math.trunc(deviceType)}`;
  const password = randomHex(16);
  await xmpp.registerAccount(login, password, deviceName);
  await restricted('Device', { xmppLogin: login, password, deviceType, deviceName }).save(null, M);
  return { username: login, password, xmppName: xmpp.bareJid(login) };
});

Parse.Cloud.define('unregisterXmppDevice', async ({ params }) => {
  const device = await requireDevice(loginOf(requireString(params, 'username')));
  const given = Buffer.from(requireString(params, 'password'));
  const stored = Buffer.from(device.get('password'));
  if (given.length !== stored.length || !crypto.timingSafeEqual(given, stored)) {
    throw fail('Invalid username/password.', Parse.Error.OBJECT_NOT_FOUND);
  }
  const login = device.get('xmppLogin');
  const contacts = await pairedLogins(login);
  const family = device.get('user') ? await devicesOf(device.get('user')) : [];
  await xmpp.removeAccount(login, device.get('password'));
  await destroySession(device.get('sessionToken'));
  await Parse.Object.destroyAll(await Parse.Query.or(
    new Parse.Query('Pairing').equalTo('deviceA', login),
    new Parse.Query('Pairing').equalTo('deviceB', login),
  ).find(M), M);
  await device.destroy(M);
  const remaining = await new Parse.Query('Device').containedIn('xmppLogin', contacts).find(M);
  await reconcileAll([...family.filter((other) => other.id !== device.id), ...remaining]);
  return null;
});

// endregion

// region Account

Parse.Cloud.define('createAnonymousAccount', async (request) => {
  const device = await requireDevice(loginOf(requireString(request.params, 'xmppLogin')));
  const user = new Parse.User();
  user.set({ username: `device-${randomHex(12)}`, password: randomHex(24), freeTime: TRIAL_FREE_TIME_MS });
  await user.save(null, M);
  await giveLibraryLullabies(user);
  const sessionToken = await newSession(user, request, 'anonymous');
  await attachDevice(device, user, sessionToken, true);
  // The device fetches the lullabies the new account has.
  device.set('syncState', { ...device.get('syncState'), lullabies: false });
  await device.save(null, M);
  return authenticationResult(device, sessionToken);
});

Parse.Cloud.define('signUp', async (request) => {
  const { params } = request;
  const familyName = requireString(params, 'familyName');
  const email = requireString(params, 'email').toLowerCase();
  const password = requireString(params, 'password');
  if (await first(Parse.User, 'username', email)) throw fail('Account already exists for this username.', Parse.Error.USERNAME_TAKEN);
  // An anonymous account becomes the family account, with its devices; else a new account.
  const user = request.user && !request.user.get('email') ? request.user : new Parse.User();
  user.set({ username: email, email, password, familyName });
  if (user.get('freeTime') === undefined) user.set('freeTime', TRIAL_FREE_TIME_MS);
  if (params.referralId) user.set('referralId', String(params.referralId));
  await user.save(null, M);
  if (user !== request.user) await giveLibraryLullabies(user);
  const sessionToken = await newSession(user, request, 'password');
  // The calling device is in the family account now; the account's other devices fetch it again.
  const caller = await callingDevice(request);
  if (caller && sameUser(caller.get('user'), user)) {
    caller.set('sessionToken', sessionToken);
    await caller.save(null, M);
  } else if (caller) {
    await attachDevice(caller, user, sessionToken, true);
  }
  if (caller) await itemChanged(request, 'cloudAccount', caller, user);
  // The family name shows in the roster groups of paired devices of other accounts.
  const devices = await devicesOf(user);
  await reconcileAll([...devices, ...(await new Parse.Query('Device').containedIn('xmppLogin',
    (await Promise.all(devices.map((d) => pairedLogins(d.get('xmppLogin'))))).flat()).find(M))]);
  return { sessionToken, requiredSyncData: {} };
});

Parse.Cloud.define('logIn', async (request) => {
  const { params } = request;
  const device = await requireDevice(loginOf(requireString(params, 'xmppLogin')));
  const checked = await verifyPassword(requireString(params, 'username').toLowerCase(), requireString(params, 'password'));
  const user = await new Parse.Query(Parse.User).get(checked.objectId, M);
  const sessionToken = await newSession(user, request, 'password');
  await attachDevice(device, user, sessionToken, false);
  return authenticationResult(device, sessionToken);
});

Parse.Cloud.define('generateOtp', async (request) => {
  const user = requireUser(request);
  const authId = crypto.randomUUID();
  const otp = String(crypto.randomInt(0, 1000000)).padStart(6, '0');
  await restricted('Otp', { authId, otp, user, expiresAt: new Date(Date.now() + OTP_LIFETIME_MS) }).save(null, M);
  return { authId, otp };
});

Parse.Cloud.define('logInWithOtp', async (request) => {
  const { params } = request;
  const device = await requireDevice(loginOf(requireString(params, 'xmppLogin')));
  const entry = await new Parse.Query('Otp').equalTo('authId', requireString(params, 'authId')).include('user').first(M);
  if (!entry || entry.get('used') || entry.get('expiresAt') < new Date() || entry.get('otp') !== String(params.otp)) {
    throw fail('Invalid or expired one-time password.', Parse.Error.OBJECT_NOT_FOUND);
  }
  entry.set('used', true);
  await entry.save(null, M);
  const user = entry.get('user');
  const sessionToken = await newSession(user, request, 'otp');
  await attachDevice(device, user, sessionToken, false);
  return authenticationResult(device, sessionToken);
});

Parse.Cloud.define('getFreeTime', async (request) => {
  const user = await requireUser(request).fetch(M);
  return { freeTime: user.get('freeTime') || 0 };
});

Parse.Cloud.define('consumeFreeTime', async (request) => {
  const consumed = requireNumber(request.params, 'consumedTime');
  if (consumed < 0) throw fail('consumedTime negative', Parse.Error.INVALID_VALUE);
  const user = await requireUser(request).fetch(M);
  user.set('freeTime', Math.max(0, (user.get('freeTime') || 0) - Math.round(consumed)));
  await user.save(null, M);
  return { freeTime: user.get('freeTime') };
});

// endregion

// region Sync

Parse.Cloud.define('getSyncState', async (request) => {
  const device = request.params.xmppLogin
    ? await requireOwnDevice(request, loginOf(request.params.xmppLogin))
    : await callingDevice(request);
  if (!device) throw fail('deviceNotFound');
  const state = device.get('syncState') || {};
  return Object.fromEntries(SYNC_ITEMS.map((item) => [item, state[item] !== false]));
});

Parse.Cloud.define('confirmItemSync', async (request) => {
  const item = requireString(request.params, 'item');
  if (!SYNC_ITEMS.includes(item)) throw fail('unknownItem', Parse.Error.INVALID_VALUE);
  const device = request.params.xmppLogin
    ? await requireOwnDevice(request, loginOf(request.params.xmppLogin))
    : await callingDevice(request);
  if (!device) throw fail('deviceNotFound');
  device.set('syncState', { ...(device.get('syncState') || {}), [item]: true });
  await device.save(null, M);
  return null;
});

// One sync at a time: two at once (two devices of the account) would each save the settings as
// read before the other's save, and the values that one of them sent would be lost.
let cloudSettingsSyncs = Promise.resolve();
Parse.Cloud.define('syncCloudSettings', (request) =>
  (cloudSettingsSyncs = cloudSettingsSyncs.catch(() => {}).then(() => syncCloudSettings(request))));

async function syncCloudSettings(request) {
  const settings = request.params.settings;
  if (!settings || typeof settings !== 'object' || Array.isArray(settings)) throw fail('settings missing', Parse.Error.INVALID_VALUE);
  const user = await requireUser(request).fetch(M);
  const merged = { ...(user.get('cloudSettings') || {}), ...settings };
  user.set('cloudSettings', merged);
  await user.save(null, M);
  if (Object.keys(settings).length > 0) await itemChanged(request, 'cloudSettings');
  return merged;
}

// endregion

// region Pairing

Parse.Cloud.define('requestDevicePairing', async (request) => {
  const user = requireUser(request);
  const mine = await requireOwnDevice(request, loginOf(requireString(request.params, 'myJID')));
  const target = await requireDevice(loginOf(requireString(request.params, 'requestedJID')));
  if (sameUser(target.get('user'), user)) throw fail('requestedDeviceBelongsToMe');
  const ours = Boolean(mine.get('user').get('email'));
  const theirs = Boolean(target.get('user')?.get('email'));
  let pairingType;
  if (ours && theirs) pairingType = 'DEVICES';
  else if (ours) pairingType = 'OUR_FAMILY';
  else if (theirs) pairingType = 'THEIR_FAMILY';
  else if ((await devicesOf(user)).length > 1) pairingType = 'OUR_FAMILY_CREATE';
  else if (target.get('user') && (await devicesOf(target.get('user'))).length > 1) pairingType = 'THEIR_FAMILY_CREATE';
  else pairingType = 'INITIAL';
  const pairingRequest = restricted('PairingRequest', {
    requester: mine.get('xmppLogin'),
    requested: target.get('xmppLogin'),
    pairingType,
    expiresAt: new Date(Date.now() + PAIRING_REQUEST_LIFETIME_MS),
  });
  await pairingRequest.save(null, M);
  return { requestId: pairingRequest.id, pairingType };
});

Parse.Cloud.define('confirmDevicePairing', async (request) => {
  const { params } = request;
  const pairingRequest = await new Parse.Query('PairingRequest').get(requireString(params, 'pairingRequestId'), M).catch(() => null);
  if (!pairingRequest || pairingRequest.get('confirmed')) throw fail('requestNotFound');
  if (pairingRequest.get('expiresAt') < new Date()) throw fail('requestExpired');
  const confirming = await requireOwnDevice(request, loginOf(requireString(params, 'confirmingDeviceJID')));
  if (confirming.get('xmppLogin') !== pairingRequest.get('requested')) throw fail('requestNotFound');
  // The requester sends DEVICES pairings as FRIEND.
  const type = requireString(params, 'confirmingPairingType');
  if (type !== pairingRequest.get('pairingType') && !(type === 'FRIEND' && pairingRequest.get('pairingType') === 'DEVICES')) {
    throw fail('pairingTypeMismatch');
  }
  pairingRequest.set('confirmed', true);
  await pairingRequest.save(null, M);
  const requester = await requireDevice(pairingRequest.get('requester'));
  if (!(await pairedLogins(requester.get('xmppLogin'))).includes(confirming.get('xmppLogin'))) {
    await restricted('Pairing', { deviceA: requester.get('xmppLogin'), deviceB: confirming.get('xmppLogin') }).save(null, M);
  }
  await reconcile(confirming);
  return null;
});

Parse.Cloud.define('generatePairingCode', async (request) => {
  const device = await requireOwnDevice(request, loginOf(requireString(request.params, 'xmppLogin')));
  const old = await new Parse.Query('PairingCode').equalTo('xmppLogin', device.get('xmppLogin')).find(M);
  await Parse.Object.destroyAll(old, M);
  // Nine digits: the app shows the code in three groups of three (WizardAddDeviceBSReadCodeFragment).
  let code;
  do {
    code = String(crypto.randomInt(0, 1000000000)).padStart(9, '0');
  } while (await first('PairingCode', 'code', code));
  const deviceName = typeof request.params.deviceName === 'string' ? request.params.deviceName : device.get('deviceName');
  await restricted('PairingCode', {
    code, xmppLogin: device.get('xmppLogin'), deviceName, expiresAt: new Date(Date.now() + PAIRING_CODE_LIFETIME_MS),
  }).save(null, M);
  return { code };
});

// The lookup of a pairing code that another device shows (PairingParseCallback's code info).
Parse.Cloud.define('getPairingCodeInfo', async (request) => {
  const user = requireUser(request);
  const entry = await first('PairingCode', 'code', requireString(request.params, 'code'));
  if (!entry) throw fail('code_not_found');
  if (entry.get('expiresAt') < new Date()) throw fail('code_expired');
  const device = await deviceByLogin(entry.get('xmppLogin'));
  if (!device) throw fail('code_not_found');
  const ownDevices = (await devicesOf(user)).map((own) => own.get('xmppLogin'));
  const paired = sameUser(device.get('user'), user)
    || (await pairedLogins(device.get('xmppLogin'))).some((login) => ownDevices.includes(login));
  const owner = device.get('user');
  return {
    xmppLogin: xmpp.bareJid(device.get('xmppLogin')),
    deviceName: entry.get('deviceName') || '',
    code: entry.get('code'),
    isPaired: paired,
    expirationDate: dateJson(entry.get('expiresAt')),
    user: owner ? { objectId: owner.id, familyName: owner.get('familyName') } : {},
  };
});

Parse.Cloud.define('unpairDevice', async (request) => {
  const user = requireUser(request);
  const target = await requireDevice(loginOf(requireString(request.params, 'xmppLogin')));
  const own = (await devicesOf(user)).map((device) => device.get('xmppLogin'));
  const login = target.get('xmppLogin');
  const rows = await Parse.Query.or(
    new Parse.Query('Pairing').equalTo('deviceA', login).containedIn('deviceB', own),
    new Parse.Query('Pairing').equalTo('deviceB', login).containedIn('deviceA', own),
  ).find(M);
  await Parse.Object.destroyAll(rows, M);
  await reconcile(target);
  return null;
});

Parse.Cloud.define('removeDeviceFromFamily', async (request) => {
  const user = await requireUser(request).fetch(M);
  const device = await requireOwnDevice(request, loginOf(requireString(request.params, 'xmppLogin')));
  // A family account (with an email) removes its devices only with its password.
  if (user.get('email')) {
    if (!request.params.password) return false;
    await verifyPassword(user.get('username'), String(request.params.password));
  }
  const login = device.get('xmppLogin');
  const family = (await devicesOf(user)).filter((other) => other.id !== device.id);
  const rows = await Parse.Query.or(
    new Parse.Query('Pairing').equalTo('deviceA', login).containedIn('deviceB', family.map((d) => d.get('xmppLogin'))),
    new Parse.Query('Pairing').equalTo('deviceB', login).containedIn('deviceA', family.map((d) => d.get('xmppLogin'))),
  ).find(M);
  await Parse.Object.destroyAll(rows, M);
  await destroySession(device.get('sessionToken'));
  device.unset('user');
  device.unset('sessionToken');
  await device.save(null, M);
  await reconcile(await deviceByLogin(login));
  return true;
});

// endregion

// region Avatars, commands, lullabies

/** A Parse file of this server, given as a file (its JSON, decoded) or its URL. */
function parseFile(value) {
  if (!value || value instanceof Parse.File) return value || undefined;
  const url = typeof value === 'string' ? value : value.url;
  const name = typeof value === 'string' ? decodeURIComponent(new URL(value).pathname.split('/').pop()) : value.name;
  if (!name) throw fail('invalid file', Parse.Error.INVALID_VALUE);
  return Parse.File.fromJSON({ __type: 'File', name, url });
}

const fileJson = (file) => file && { __type: 'File', name: file.name(), url: file.url() };

async function ownObject(request, className, id) {
  const object = id && await new Parse.Query(className).equalTo('user', requireUser(request)).get(String(id), M).catch(() => null);
  if (!object) throw fail(`${className.toLowerCase()}NotFound`, Parse.Error.OBJECT_NOT_FOUND);
  return object;
}

/** A new object of the user, or the one made before from the same uuid (a repeated call). */
async function ownNew(request, className, uuid) {
  const user = requireUser(request);
  const existing = uuid && await new Parse.Query(className).equalTo('user', user).equalTo('uuid', String(uuid)).first(M);
  return existing || restricted(className, { user, ...(uuid ? { uuid: String(uuid) } : {}) });
}

const avatarJson = (avatar) => ({
  objectId: avatar.id,
  name: avatar.get('name'),
  sex: avatar.get('sex'),
  deleted: Boolean(avatar.get('deleted')),
  ...(avatar.get('moreDataJson') ? { moreDataJson: avatar.get('moreDataJson') } : {}),
  ...(avatar.get('profileImageFile') ? { profileImageFile: fileJson(avatar.get('profileImageFile')) } : {}),
  ...(avatar.get('birthDate') ? { birthDate: dateJson(avatar.get('birthDate')) } : {}),
  ...(avatar.get('breed') ? { breed: avatar.get('breed') } : {}),
  ...(avatar.get('avatarCustomization') ? { avatarCustomization: avatar.get('avatarCustomization') } : {}),
});

async function saveAvatar(request, avatar) {
  const { params } = request;
  avatar.set('name', requireString(params, 'name'));
  avatar.set('sex', requireString(params, 'sex'));
  avatar.set('deleted', false);
  if (params.profileImageFile) avatar.set('profileImageFile', parseFile(params.profileImageFile));
  if (params.birthDateTime !== undefined && params.birthDateTime !== null) avatar.set('birthDate', new Date(Number(params.birthDateTime)));
  if (params.moreDataJson && typeof params.moreDataJson === 'object') avatar.set('moreDataJson', params.moreDataJson);
  if (params.breed) avatar.set('breed', String(params.breed));
  if (typeof params.avatarCustomization === 'string') avatar.set('avatarCustomization', params.avatarCustomization);
  await avatar.save(null, M);
  await itemChanged(request, 'avatars');
  return avatarJson(avatar);
}

Parse.Cloud.define('getAvatars', async (request) => {
  const avatars = await new Parse.Query('Avatar').equalTo('user', requireUser(request)).ascending('createdAt').limit(1000).find(M);
  return avatars.map(avatarJson);
});

Parse.Cloud.define('createAvatar', async (request) => saveAvatar(request, await ownNew(request, 'Avatar', request.params.uuid)));

Parse.Cloud.define('updateAvatar', async (request) => saveAvatar(request, await ownObject(request, 'Avatar', request.params.avatarId)));

Parse.Cloud.define('deleteAvatar', async (request) => {
  const avatar = await ownObject(request, 'Avatar', request.params.avatarId);
  avatar.set('deleted', true);
  await avatar.save(null, M);
  await itemChanged(request, 'avatars');
  return null;
});

const commandJson = (command) => ({
  objectId: command.id,
  name: command.get('name') || '',
  icon: command.get('icon'),
  color: command.get('color'),
  audioDuration: command.get('audioDuration'),
  audioFile: fileJson(command.get('audioFile')),
});

async function saveCommand(request, command) {
  const { params } = request;
  if (params.name !== undefined) command.set('name', String(params.name));
  command.set('icon', requireString(params, 'icon'));
  command.set('color', requireString(params, 'color'));
  command.set('audioFile', parseFile(params.audioFile) || (() => { throw fail('audioFile missing', Parse.Error.INVALID_VALUE); })());
  command.set('audioDuration', requireNumber(params, 'audioDuration'));
  await command.save(null, M);
  await itemChanged(request, 'commands');
  return commandJson(command);
}

Parse.Cloud.define('getCommands', async (request) => {
  const commands = await new Parse.Query('Command').equalTo('user', requireUser(request)).ascending('createdAt').limit(1000).find(M);
  return commands.map(commandJson);
});

Parse.Cloud.define('createCommand', async (request) => saveCommand(request, await ownNew(request, 'Command', request.params.uuid)));

Parse.Cloud.define('updateCommand', async (request) => saveCommand(request, await ownObject(request, 'Command', request.params.commandId)));

Parse.Cloud.define('deleteCommand', async (request) => {
  await (await ownObject(request, 'Command', request.params.commandId)).destroy(M);
  await itemChanged(request, 'commands');
  return null;
});

const lullabyJson = (lullaby) => ({
  objectId: lullaby.id,
  source: lullaby.get('source'),
  ...(lullaby.get('libraryIdentifier') ? { libraryIdentifier: lullaby.get('libraryIdentifier') } : {}),
  name: lullaby.get('name'),
  duration: lullaby.get('duration'),
  looped: Boolean(lullaby.get('looped')),
  ...(lullaby.get('audioFile') ? { audioFile: fileJson(lullaby.get('audioFile')) } : {}),
});

async function saveRecordLullaby(request, lullaby) {
  const { params } = request;
  lullaby.set('source', 'record');
  lullaby.set('name', requireString(params, 'name'));
  lullaby.set('duration', requireNumber(params, 'duration'));
  lullaby.set('audioFile', parseFile(params.audioFile) || (() => { throw fail('audioFile missing', Parse.Error.INVALID_VALUE); })());
  await lullaby.save(null, M);
  await itemChanged(request, 'lullabies');
  return lullabyJson(lullaby);
}

Parse.Cloud.define('getLullabies', async (request) => {
  const lullabies = await new Parse.Query('Lullaby').equalTo('user', requireUser(request)).ascending('createdAt').limit(1000).find(M);
  return lullabies.map(lullabyJson);
});

Parse.Cloud.define('addRecordLullaby', async (request) => saveRecordLullaby(request, await ownNew(request, 'Lullaby', request.params.uuid)));

Parse.Cloud.define('updateRecordLullaby', async (request) => saveRecordLullaby(request, await ownObject(request, 'Lullaby', request.params.lullabyId)));

Parse.Cloud.define('getLullabyUrl', async (request) => {
  const lullaby = await ownObject(request, 'Lullaby', request.params.lullabyId);
  if (!lullaby.get('audioFile')) throw fail('lullabyNotFound', Parse.Error.OBJECT_NOT_FOUND);
  return { url: lullaby.get('audioFile').url() };
});

// The library's lullabies are rows of LibraryLullaby (identifier, category, name, duration,
// looped, audioFile). The library shipped here (lullabies/library.json, each sound a short tone
// in lullabies/<identifier>.ogg) is stored by each server process on the first call that needs it:
// its sounds live in this server's files directory (target/backend/files), which a database kept
// from an earlier checkout, or shared with another server, does not follow.
let library = null;
function libraryLullabies() {
  library ??= (async () => {
    const dir = path.join(path.dirname(new URL(import.meta.url).pathname), '..', 'lullabies');
    const rows = [];
    for (const entry of JSON.parse(fs.readFileSync(path.join(dir, 'library.json'), 'utf8'))) {
      const data = fs.readFileSync(path.join(dir, `${entry.identifier}.ogg`)).toString('base64');
      const audioFile = await new Parse.File(`${entry.identifier}.ogg`, { base64: data }, 'audio/ogg').save(M);
      rows.push(await restricted('LibraryLullaby', { ...entry, audioFile }).save(null, M));
    }
    return rows;
  })();
  library.catch(() => { library = null; });
  return library;
}

/** A library lullaby's fields on a lullaby of an account. */
const fromLibrary = (library) => ({
  source: 'library', libraryIdentifier: library.get('identifier'), name: library.get('name'), duration: library.get('duration'),
  looped: Boolean(library.get('looped')), audioFile: library.get('audioFile'),
});

/**
 * A new account (anonymous or signed up) has the library's lullabies (category "lullaby") as its
 * own, as the app takes a given: a station's lullaby player starts with the phone's first lullaby.
 * The library's other sounds (nature) are left to take.
 */
async function giveLibraryLullabies(user) {
  for (const library of (await libraryLullabies()).filter((l) => l.get('category') === 'lullaby')) {
    await restricted('Lullaby', { user, ...fromLibrary(library) }).save(null, M);
  }
}

// Names chosen (the code does not give them): the library's list, a library lullaby taken into
// the account's lullabies, a lullaby deleted.
Parse.Cloud.define('getLibraryLullabies', async (request) => {
  requireUser(request);
  return (await libraryLullabies()).map((l) => ({
    identifier: l.get('identifier'), category: l.get('category'), name: l.get('name'),
    duration: l.get('duration'), looped: Boolean(l.get('looped')),
  }));
});

Parse.Cloud.define('addLibraryLullaby', async (request) => {
  const identifier = requireString(request.params, 'libraryIdentifier');
  const library = (await libraryLullabies()).find((l) => l.get('identifier') === identifier);
  if (!library) throw fail('lullabyNotFound', Parse.Error.OBJECT_NOT_FOUND);
  const lullaby = await ownNew(request, 'Lullaby', request.params.uuid);
  await lullaby.save(fromLibrary(library), M);
  await itemChanged(request, 'lullabies');
  return lullabyJson(lullaby);
});

Parse.Cloud.define('deleteLullaby', async (request) => {
  await (await ownObject(request, 'Lullaby', request.params.lullabyId)).destroy(M);
  await itemChanged(request, 'lullabies');
  return null;
});

Parse.Cloud.define('getLibraryLullabyUrl', async (request) => {
  requireUser(request);
  const identifier = requireString(request.params, 'libraryIdentifier');
  const lullaby = (await libraryLullabies()).find((l) => l.get('identifier') === identifier);
  if (!lullaby || !lullaby.get('audioFile')) throw fail('lullabyNotFound', Parse.Error.OBJECT_NOT_FOUND);
  return { url: lullaby.get('audioFile').url() };
});

// endregion

// region Activity log

const activityLogJson = (entry) => ({
  objectId: entry.id,
  pbData: entry.get('pbData'),
  ...(entry.get('shareableKey') ? { shareableKey: entry.get('shareableKey'), shareableUntil: dateJson(entry.get('shareableUntil')) } : {}),
});

Parse.Cloud.define('saveActivityLog', async (request) => {
  const { params } = request;
  const user = requireUser(request);
  const monitoringId = requireString(params, 'monitoringId');
  const pbData = requireString(params, 'pbData');
  if (!/^[A-Za-z0-9+/]*={0,2}$/.test(pbData)) throw fail('pbData is not base64', Parse.Error.INVALID_VALUE);
  const entry = await new Parse.Query('ActivityLog').equalTo('user', user).equalTo('monitoringId', monitoringId).first(M)
    || restricted('ActivityLog', { user, monitoringId });
  entry.set('startDate', new Date(requireNumber(params, 'startDate')));
  entry.set('pbData', pbData);
  if (typeof params.deviceName === 'string') entry.set('deviceName', params.deviceName);
  for (const field of ['duration', 'avatarId', 'storageId']) {
    if (params[field] !== undefined && params[field] !== null) entry.set(field, params[field]);
  }
  await entry.save(null, M);
  return { objectId: entry.id };
});

const activityLogQuery = (request) => new Parse.Query('ActivityLog').equalTo('user', requireUser(request));

Parse.Cloud.define('getCompleteActivityLogEntries', async (request) => {
  const skip = Math.max(0, Math.trunc(Number(request.params.skip) || 0));
  const limit = Math.min(1000, Math.max(0, Math.trunc(Number(request.params.limit ?? 100))));
  if (limit === 0) return [];
  const entries = await activityLogQuery(request).descending('startDate').skip(skip).limit(limit).find(M);
  return entries.map(activityLogJson);
});

Parse.Cloud.define('getCompleteActivityLogEntriesCount', (request) => activityLogQuery(request).count(M));

Parse.Cloud.define('enableActivityLogSharing', async (request) => {
  const entry = await ownObject(request, 'ActivityLog', request.params.activityLogId);
  if (!(entry.get('shareableUntil') > new Date())) {
    entry.set('shareableKey', randomHex(16));
    entry.set('shareableUntil', new Date(Date.now() + SHARING_LIFETIME_MS));
    await entry.save(null, M);
  }
  return { shareableKey: entry.get('shareableKey'), shareableUntil: dateJson(entry.get('shareableUntil')) };
});

Parse.Cloud.define('getActivityLogFileUrl', async (request) => {
  const user = requireUser(request);
  const fileName = requireString(request.params, 'fileName');
  const extension = request.params.fileExtension;
  const name = extension && !fileName.endsWith(`.${extension}`) ? `${fileName}.${extension}` : fileName;
  // Files named userId_deviceId_sessionId_uniqueId belong to that user.
  const parts = fileName.split('.')[0].split('_');
  if (!validFileName(name) || (parts.length === 4 && parts[0] !== user.id)) throw fail('fileNotFound', Parse.Error.OBJECT_NOT_FOUND);
  // A file not uploaded yet is signed too, as a signing service signs a name: the app tests the URL
  // until its file answers (a recording just stopped is still being uploaded).
  return { signedUrl: signedUrl(name) };
});

// endregion

// region Purchases and What's new

// No store can be reached: no purchase is ever confirmed, nothing grants premium.
Parse.Cloud.define('verifyAndroidSubscription', async (request) => {
  requireUser(request);
  for (const name of ['purchaseToken', 'productId', 'packageName']) requireString(request.params, name);
  return { availability: 'noActiveSubscription' };
});

// A promo code, premium gift or hotel offer: the class's entry with the lookup's values gives the user
// Premium up to its endsAt, once per user. The classes ship empty: no entry exists unless one is added.
async function activatePromotion(request, className, lookup) {
  const user = await requireUser(request).fetch(M);
  const query = new Parse.Query(className);
  for (const [field, value] of Object.entries(lookup)) query.equalTo(field, value);
  const entry = await query.first(M);
  if (!entry) throw fail('unknown_code');
  const endsAt = entry.get('endsAt');
  if (!(endsAt > new Date())) throw fail('expired');
  if ((entry.get('usedBy') || []).includes(user.id)) throw fail('code_already_used');
  if (user.get('subscription')?.expirationDate > new Date()) throw fail('subscription_already_active');
  entry.addUnique('usedBy', user.id);
  await entry.save(null, M);
  user.set('subscription', { platform: 'promotion', type: className, expirationDate: endsAt });
  await user.save(null, M);
  await itemChanged(request, 'cloudAccount');
  return { expirationDate: endsAt };
}

Parse.Cloud.define('redeemCode', (request) => activatePromotion(request, 'PromoCode', { code: requireString(request.params, 'code') }));

Parse.Cloud.define('redeemPremiumGift', (request) =>
  activatePromotion(request, 'PremiumGift', { referralId: requireString(request.params, 'referralId') }));

// A plain hotel offer sends neither: its entry has neither.
Parse.Cloud.define('activateHotelPromotion', (request) => activatePromotion(request, 'HotelPromotion', Object.fromEntries(
  ['manufacturer', 'model'].map((name) => [name, request.params[name] == null ? null : requireString(request.params, name)]))));

// The products on offer are rows of InAppPurchaseProduct (productId, platform, trialPeriod,
// trialDuration, promotion); one without a promotion is always offered, one with only when asked.
Parse.Cloud.define('getAvailableInAppPurchases', async (request) => {
  const user = requireUser(request);
  const platform = requireString(request.params, 'platform');
  const promotions = Array.isArray(request.params.promotions) ? request.params.promotions.map(String) : [];
  const products = await new Parse.Query('InAppPurchaseProduct').equalTo('platform', platform).find(M);
  const subscribed = await new Parse.Query('UserSubscription').equalTo('user', user).count(M) > 0;
  const offered = new Map(products.filter((product) => !product.get('promotion') || promotions.includes(product.get('promotion')))
    .map((product) => [product.get('productId'), product]));
  return [...offered.values()].map((product) => ({
      productId: product.get('productId'),
      platform,
      ...(product.get('trialPeriod') ? { trialPeriod: product.get('trialPeriod'), trialDuration: product.get('trialDuration') } : {}),
      isEligibleForIntroductoryPrice: !subscribed,
    }));
});

Parse.Cloud.define('getWhatsNewLikes', async (request) => {
  requireUser(request);
  return { likes: await new Parse.Query('WhatsNewLike').equalTo('key', requireString(request.params, 'key')).count(M) };
});

Parse.Cloud.define('likeWhatsNew', async (request) => {
  const user = requireUser(request);
  const key = requireString(request.params, 'key');
  if (!(await new Parse.Query('WhatsNewLike').equalTo('key', key).equalTo('user', user).first(M))) {
    await restricted('WhatsNewLike', { key, user }).save(null, M);
  }
  return { likes: await new Parse.Query('WhatsNewLike').equalTo('key', key).count(M) };
});

// endregion

// The fields that the queries ask for. A class's first save may lack one (a new account's
// lullabies have no uuid, a device no user before it joins one), and while it creates the table it
// adds the columns one by one: PostgreSQL refuses a query on a column that the table doesn't have.
const QUERIED_FIELDS = {
  Device: { xmppLogin: 'String', sessionToken: 'String', user: 'Pointer' },
  Pairing: { deviceA: 'String', deviceB: 'String' },
  PairingCode: { code: 'String', xmppLogin: 'String' },
  Otp: { authId: 'String' },
  Avatar: { user: 'Pointer', uuid: 'String' },
  Command: { user: 'Pointer', uuid: 'String' },
  Lullaby: { user: 'Pointer', uuid: 'String' },
  ActivityLog: { user: 'Pointer', monitoringId: 'String', startDate: 'Date' },
  WhatsNewLike: { key: 'String', user: 'Pointer' },
  PromoCode: { code: 'String', endsAt: 'Date', usedBy: 'Array' },
  PremiumGift: { referralId: 'String', endsAt: 'Date', usedBy: 'Array' },
  HotelPromotion: { manufacturer: 'String', model: 'String', endsAt: 'Date', usedBy: 'Array' },
};

/**
 * Before the server answers: the queried fields, on a new database and on a kept one, and the
 * subscription the app offers (PremiumSubscriptionsManager's product), the only product row.
 */
export async function seed() {
  for (const [className, fields] of Object.entries(QUERIED_FIELDS)) {
    const schema = new Parse.Schema(className);
    const known = (await schema.get().catch(() => null))?.fields;
    for (const [name, type] of Object.entries(fields)) if (!known?.[name]) schema.addField(name, type, { targetClass: '_User' });
    await (known ? schema.update() : schema.save());
  }
  const productId = 'subscription_premium.p1y';
  const products = await new Parse.Query('InAppPurchaseProduct').find(M);
  await Parse.Object.destroyAll(products.filter((product) => product.get('productId') !== productId), M);
  if (!products.some((product) => product.get('productId') === productId)) {
    await restricted('InAppPurchaseProduct', {
      productId, platform: 'android_billing5', trialPeriod: 'week', trialDuration: 1,
    }).save(null, M);
  }
}
