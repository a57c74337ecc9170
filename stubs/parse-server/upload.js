// Activity-log media of the stand-in backend: the upload WebSocket the baby station streams its
// recordings to (PbUpload messages, MonitorsConfiguration.uploadServerUrl, path /upload) and the
// signed, expiring URLs under which the stored files are served (with ranges) to the app.
import crypto from 'node:crypto';
import fs from 'node:fs';
import path from 'node:path';
import protobuf from 'protobufjs';
import { WebSocketServer } from 'ws';
import { opusFramesToOgg } from './ogg.js';

const { root } = protobuf.parse(`
syntax = "proto3";
message PrepareUploadMessage { string fileName = 1; int32 mediaType = 2; bool prepareSample = 3; }
message FinishUploadMessage {}
message UploadDidPrepareMessage {}
message UploadDidFinishMessage {}
message SampleFileDidUploadMessage { string signedUrl = 1; }
message DataMessage { bytes data = 1; }
message Message {
  oneof message {
    PrepareUploadMessage prepareUploadMessage = 1;
    FinishUploadMessage finishUploadMessage = 2;
    UploadDidPrepareMessage uploadDidPrepareMessage = 10;
    UploadDidFinishMessage uploadDidFinishMessage = 11;
    SampleFileDidUploadMessage sampleFileDidUploadMessage = 12;
    DataMessage dataMessage = 20;
  }
}`);
const Message = root.lookupType('Message');

export const filesDir = path.resolve(process.env.ACTIVITY_LOG_DIR || 'activitylog');
const secret = crypto.randomBytes(32);
const URL_LIFETIME_MS = 3600 * 1000;
let baseUrl = null;

// A stored file's name: letters, digits, '_', '-' and '.', no path.
export const validFileName = (name) => typeof name === 'string' && /^[A-Za-z0-9][A-Za-z0-9_.-]{0,200}$/.test(name) && !name.includes('..');

const signature = (name, expires) => crypto.createHmac('sha256', secret).update(`${name}:${expires}`).digest('hex');

/** A URL under which the stored file answers until it expires. */
export function signedUrl(name) {
  const expires = Date.now() + URL_LIFETIME_MS;
  return `${baseUrl}/activitylog/${encodeURIComponent(name)}?expires=${expires}&signature=${signature(name, expires)}`;
}

export function attachUpload(app, httpServer, publicUrl) {
  baseUrl = publicUrl;
  fs.mkdirSync(filesDir, { recursive: true });

  app.get('/activitylog/:name', (req, res) => {
    const { name } = req.params;
    const expires = Number(req.query.expires);
    const given = String(req.query.signature || '');
    const expected = signature(name, expires);
    if (!validFileName(name) || !(expires > Date.now()) || given.length !== expected.length
        || !crypto.timingSafeEqual(Buffer.from(given), Buffer.from(expected))) {
      res.status(403).json({ error: 'invalid or expired signature' });
      return;
    }
    res.sendFile(path.join(filesDir, name), (err) => {
      if (err && !res.headersSent) res.status(404).json({ error: 'file not found' });
    });
  });

  const wss = new WebSocketServer({ server: httpServer, path: '/upload' });
  wss.on('connection', (socket) => {
    let upload = null;
    const send = (fields) => socket.send(Message.encode(Message.create(fields)).finish());
    socket.on('message', (data) => {
      let message;
      try {
        message = Message.decode(data);
      } catch (e) {
        socket.close(1003, 'not an upload message');
        return;
      }
      if (message.prepareUploadMessage) {
        const { fileName, prepareSample, mediaType } = message.prepareUploadMessage;
        if (!validFileName(fileName)) {
          socket.close(1008, 'invalid file name');
          return;
        }
        upload = { fileName, prepareSample, mediaType, part: path.join(filesDir, `${fileName}.part`), size: 0 };
        fs.writeFileSync(upload.part, Buffer.alloc(0));
        send({ uploadDidPrepareMessage: {} });
      } else if (message.dataMessage && upload) {
        fs.appendFileSync(upload.part, Buffer.from(message.dataMessage.data));
        upload.size += message.dataMessage.data.length;
      } else if (message.finishUploadMessage && upload) {
        fs.renameSync(upload.part, path.join(filesDir, upload.fileName));
        // A recorded sound (media type AUDIO, 0) is also kept as the Ogg file the app plays, a video
        // (1) or photo (2) under its extension, the name the app asks its URL for.
        if (!upload.mediaType) {
          fs.writeFileSync(path.join(filesDir, `${upload.fileName}.ogg`), opusFramesToOgg(fs.readFileSync(path.join(filesDir, upload.fileName))));
        } else {
          fs.copyFileSync(path.join(filesDir, upload.fileName), path.join(filesDir, `${upload.fileName}.${upload.mediaType === 2 ? 'jpg' : 'mp4'}`));
        }
        if (upload.prepareSample) {
          send({ sampleFileDidUploadMessage: { signedUrl: signedUrl(upload.fileName) } });
        }
        send({ uploadDidFinishMessage: {} });
        upload = null;
      }
    });
    socket.on('close', () => {
      if (upload) fs.rmSync(upload.part, { force: true });
    });
  });
}
