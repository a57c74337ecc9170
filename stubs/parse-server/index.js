// Stand-in of the app's cloud backend (the real one cannot be had): Parse Server (npm) on
// PostgreSQL with the app's cloud functions (cloud/main.js), on one HTTP port together with the
// activity-log media upload (a WebSocket, upload.js) and the signed URLs of the uploaded files.
// Settings come from the environment; build/backend.sh starts it with the defaults below, which
// match the app's defaults (ttm.parseServerUrl, ttm.parseApplicationId, ttm.parseClientKey).
import crypto from 'node:crypto';
import http from 'node:http';
import express from 'express';
import ParseServerModule from 'parse-server';
import FSFilesAdapter from '@parse/fs-files-adapter';
import { attachUpload } from './upload.js';
import { attachFaq } from './faq.js';

const { ParseServer } = ParseServerModule;
const env = process.env;
const host = env.PARSE_HOST || '127.0.0.1';
const port = Number(env.PARSE_PORT || 1337);
const publicUrl = env.PARSE_PUBLIC_URL || `http://${host}:${port}`;

const server = new ParseServer({
  appId: env.PARSE_APP_ID || 'ttmonitor',
  // Only this process uses the master key (in the cloud code); a new one at every start.
  masterKey: env.PARSE_MASTER_KEY || crypto.randomBytes(24).toString('hex'),
  masterKeyIps: ['127.0.0.1', '::1'],
  databaseURI: env.DATABASE_URI || 'postgres://ttmonitor:ttmonitor@127.0.0.1:5432/ttmonitor',
  serverURL: `http://127.0.0.1:${port}/parse`,
  publicServerURL: `${publicUrl}/parse`,
  filesAdapter: new FSFilesAdapter(),
  cloud: () => import('./cloud/main.js'),
  allowClientClassCreation: false,
  // A family account made from an anonymous one keeps the sessions of its devices.
  revokeSessionOnPasswordReset: false,
  enableAnonymousUsers: false,
  logLevel: env.PARSE_LOG_LEVEL || 'warn',
  encodeParseObjectInCloudFunction: true,
  enableInsecureAuthAdapters: false,
  databaseOptions: { allowPublicExplain: false },
});
await server.start();

const app = express();
app.use('/parse', server.app);
const httpServer = http.createServer(app);
attachUpload(app, httpServer, publicUrl);
attachFaq(app);
await (await import('./cloud/main.js')).seed();
await new Promise((resolve) => httpServer.listen(port, host, resolve));
console.log(`parse-server: listening on ${publicUrl}/parse`);
