// The stand-in backend's side of the local XMPP server (prosody): device accounts (in-band
// registration, XEP-0077) and the rosters of paired devices. The app never creates roster items
// nor answers subscription requests, so the backend does both, logged in as each device under a
// resource of its own and without sending presence (the device's peers never see it online).
import crypto from 'node:crypto';
import { client, xml } from '@xmpp/client';

export const settings = {
  host: process.env.XMPP_HOST || '127.0.0.1',
  port: Number(process.env.XMPP_PORT || 5222),
  domain: process.env.XMPP_DOMAIN || 'localhost',
};

const ROSTER = 'jabber:iq:roster';
const REGISTER = 'jabber:iq:register';
const TIMEOUT_MS = 10000;

// One change at a time: two changes of the same roster must not interleave.
let queue = Promise.resolve();
function serialized(task) {
  const run = queue.then(task, task);
  queue = run.catch(() => {});
  return run;
}

export const bareJid = (login) => `${login}@${settings.domain}`;

async function open(login, password, register = false) {
  const xmpp = client({
    service: `xmpp://${settings.host}:${settings.port}`,
    domain: settings.domain,
    resource: `backend-${crypto.randomBytes(4).toString('hex')}`,
    credentials: async (authenticate, mechanisms, fast, entity) => {
      if (register) {
        // In-band registration before authenticating, on the same stream.
        const answer = await entity.sendReceive(xml('iq', { type: 'set', id: 'register' },
          xml('query', { xmlns: REGISTER }, xml('username', {}, login), xml('password', {}, password))));
        if (answer.attrs.type !== 'result') {
          throw new Error(`XMPP registration of ${login} refused`);
        }
      }
      await authenticate({ username: login, password }, mechanisms.includes('PLAIN') ? 'PLAIN' : mechanisms[0]);
    },
  });
  xmpp.reconnect.stop();
  xmpp.on('error', () => {});
  xmpp.timeout = TIMEOUT_MS;
  await xmpp.start();
  return xmpp;
}

async function close(xmpp) {
  try {
    await xmpp.stop();
  } catch (e) {
    // already gone
  }
}

async function withSessions(accounts, task) {
  const sessions = [];
  try {
    for (const account of accounts) {
      sessions.push(await open(account.login, account.password));
    }
    return await task(...sessions);
  } finally {
    await Promise.all(sessions.map(close));
  }
}

/** Creates the account, with the device name as its vCard nickname. */
export function registerAccount(login, password, nickname) {
  return serialized(async () => {
    const xmpp = await open(login, password, true);
    try {
      await xmpp.iqCaller.set(xml('vCard', { xmlns: 'vcard-temp' }, xml('NICKNAME', {}, nickname || '')));
    } finally {
      await close(xmpp);
    }
  });
}

/** Removes the account (its roster items go with it). */
export function removeAccount(login, password) {
  return serialized(() => withSessions([{ login, password }], async (xmpp) => {
    await xmpp.iqCaller.set(xml('query', { xmlns: REGISTER }, xml('remove')));
  }));
}

async function getRoster(xmpp) {
  const query = await xmpp.iqCaller.get(xml('query', { xmlns: ROSTER }));
  const items = new Map();
  for (const item of query.getChildren('item')) {
    items.set(item.attrs.jid, {
      subscription: item.attrs.subscription || 'none',
      name: item.attrs.name || '',
      group: item.getChildText('group') || '',
    });
  }
  return items;
}

const setItem = (xmpp, jid, name, group) => xmpp.iqCaller.set(xml('query', { xmlns: ROSTER },
  xml('item', { jid, name }, xml('group', {}, group))));

const removeItem = (xmpp, jid) => xmpp.iqCaller.set(xml('query', { xmlns: ROSTER },
  xml('item', { jid, subscription: 'remove' })));

async function waitForBoth(xmpp, jid) {
  for (let i = 0; i < 50; i++) {
    if ((await getRoster(xmpp)).get(jid)?.subscription === 'both') return;
    await new Promise((resolve) => setTimeout(resolve, 100));
  }
  throw new Error(`no mutual subscription with ${jid}`);
}

/**
 * Makes the device's roster hold exactly the given contacts, each with a mutual subscription and
 * the given name and group (both ends are logged in for that). contacts: [{login, password, name,
 * group, nameOfDevice, groupOfDevice}] where the last two are how the contact sees the device.
 * accountOf(login) gives the account of a device to be dropped from the roster, or null.
 */
export function reconcileRoster(device, contacts, accountOf) {
  return serialized(() => withSessions([device], async (own) => {
    const current = await getRoster(own);
    const wanted = new Set(contacts.map((contact) => bareJid(contact.login)));
    for (const contact of contacts) {
      const jid = bareJid(contact.login);
      const item = current.get(jid);
      if (item?.subscription === 'both') {
        if (item.name !== contact.name || item.group !== contact.group) {
          await setItem(own, jid, contact.name, contact.group);
        }
        await withSessions([contact], async (other) => {
          const back = (await getRoster(other)).get(bareJid(device.login));
          if (back && (back.name !== contact.nameOfDevice || back.group !== contact.groupOfDevice)) {
            await setItem(other, bareJid(device.login), contact.nameOfDevice, contact.groupOfDevice);
          }
        });
        continue;
      }
      await withSessions([contact], async (other) => {
        const deviceJid = bareJid(device.login);
        await setItem(own, jid, contact.name, contact.group);
        await setItem(other, deviceJid, contact.nameOfDevice, contact.groupOfDevice);
        // Each side pre-approves the other and asks for its presence: mutual in any order.
        for (const [from, to] of [[own, jid], [other, deviceJid]]) {
          await from.send(xml('presence', { to, type: 'subscribed' }));
          await from.send(xml('presence', { to, type: 'subscribe' }));
        }
        await waitForBoth(own, jid);
        await waitForBoth(other, deviceJid);
      });
    }
    for (const [jid] of current) {
      if (!wanted.has(jid)) {
        // Removing the item cancels both subscriptions; then the other side drops its item too.
        await removeItem(own, jid);
        const other = await accountOf(jid.split('@')[0]);
        if (other) {
          await withSessions([other], async (session) => {
            if ((await getRoster(session)).has(bareJid(device.login))) {
              await removeItem(session, bareJid(device.login));
            }
          });
        }
      }
    }
  }));
}
