// The activity log's recorded sound as the app plays it: the baby station uploads its Opus frames
// (each after its length, 4 bytes big-endian: OpusActivityLogFile), the app's player reads an Ogg
// Opus file (one channel, 48 kHz: OggFileWriter's head). This wraps the frames in that file.

const CRC_TABLE = new Uint32Array(256).map((_, i) => {
  let r = i << 24;
  for (let k = 0; k < 8; k++) r = (r & 0x80000000) ? ((r << 1) ^ 0x04c11db7) : (r << 1);
  return r >>> 0;
});

const crc = (bytes) => {
  let c = 0;
  for (const b of bytes) c = ((c << 8) ^ CRC_TABLE[((c >>> 24) ^ b) & 0xff]) >>> 0;
  return c;
};

/** Samples (at 48 kHz) in one Opus packet, from its TOC byte (RFC 6716, 3.1). */
export function packetSamples(packet) {
  const toc = packet[0];
  const config = toc >> 3;
  const frameSize = config < 12 ? [480, 960, 1920, 2880][config & 3]
    : config < 16 ? [480, 960][config & 1]
      : [120, 240, 480, 960][config & 3];
  const code = toc & 3;
  const frames = code === 0 ? 1 : code === 3 ? (packet[1] & 0x3f) : 2;
  return frameSize * frames;
}

function page(packets, granule, sequence, flags) {
  const lacing = [];
  for (const p of packets) {
    for (let left = p.length; ; left -= 255) {
      lacing.push(Math.min(left, 255));
      if (left < 255) break;
    }
  }
  const header = Buffer.alloc(27 + lacing.length);
  header.write('OggS', 0, 'ascii');
  header[5] = flags;
  header.writeBigInt64LE(BigInt(granule), 6);
  header.writeUInt32LE(1, 14); // stream serial number
  header.writeUInt32LE(sequence, 18);
  header[26] = lacing.length;
  lacing.forEach((l, i) => { header[27 + i] = l; });
  const bytes = Buffer.concat([header, ...packets]);
  bytes.writeUInt32LE(crc(bytes), 22);
  return bytes;
}

/** The uploaded length-prefixed frames as an Ogg Opus file. */
export function opusFramesToOgg(data) {
  const head = Buffer.alloc(19);
  head.write('OpusHead', 0, 'ascii');
  head[8] = 1; // version
  head[9] = 1; // channels
  head.writeUInt32LE(48000, 12);
  const vendor = Buffer.from('TTM');
  const tags = Buffer.alloc(8 + 4 + vendor.length + 4);
  tags.write('OpusTags', 0, 'ascii');
  tags.writeUInt32LE(vendor.length, 8);
  vendor.copy(tags, 12);
  const pages = [page([head], 0, 0, 0x02), page([tags], 0, 1, 0)];
  let granule = 0;
  let packets = [];
  for (let at = 0; at + 4 <= data.length;) {
    const size = data.readUInt32BE(at);
    if (size === 0 || at + 4 + size > data.length) break;
    const packet = data.subarray(at + 4, at + 4 + size);
    at += 4 + size;
    packets.push(packet);
    granule += packetSamples(packet);
    if (packets.length === 50 || at + 4 > data.length) {
      pages.push(page(packets, granule, pages.length, at + 4 > data.length ? 0x04 : 0));
      packets = [];
    }
  }
  if (packets.length) pages.push(page(packets, granule, pages.length, 0x04));
  return Buffer.concat(pages);
}
