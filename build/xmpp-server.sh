#!/usr/bin/env bash
# Starts a local XMPP server for the tests: Debian's prosody on 127.0.0.1:5222, plaintext (no TLS),
# virtual host "localhost" (MonitorsConfiguration's default xmppDomain), in-band registration open
# to 127.0.0.1 so that tests create their own accounts. Config, data, log and pid live in
# target/xmpp-server. Returns once the port accepts connections; does nothing when it already does.
# Stop it with: kill "$(cat target/xmpp-server/prosody.pid)"
# Other port or directory: XMPP_PORT, XMPP_DIR (.ci/run starts its own server so).
set -euo pipefail
cd "$(dirname "$0")/.."
PORT="${XMPP_PORT:-5222}"
DIR="${XMPP_DIR:-$PWD/target/xmpp-server}"

port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; }

if port_open; then
  echo "xmpp-server: 127.0.0.1:$PORT already accepts connections"
  exit 0
fi
if ! command -v prosody >/dev/null; then
  apt-get install -y prosody || { apt-get update && apt-get install -y prosody; }
fi

mkdir -p "$DIR/data" "$DIR/certs"
cat > "$DIR/prosody.cfg.lua" <<EOF
run_as_root = true
daemonize = false
pidfile = "$DIR/prosody.pid"
data_path = "$DIR/data"
log = { info = "$DIR/prosody.log"; error = "$DIR/prosody.err" }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "vcard_legacy"; "register"; "posix" }
modules_disabled = { "s2s"; "offline" }
interfaces = { "127.0.0.1" }
c2s_ports = { $PORT }
c2s_interfaces = { "127.0.0.1" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
allow_registration = true
registration_whitelist = { "127.0.0.1" }
c2s_stanza_size_limit = 1024 * 1024
VirtualHost "localhost"
EOF

nohup prosody --config "$DIR/prosody.cfg.lua" > "$DIR/prosody.out" 2>&1 &
echo $! > "$DIR/prosody.pid"

for _ in $(seq 1 100); do
  if port_open; then
    echo "xmpp-server: prosody listening on 127.0.0.1:$PORT"
    exit 0
  fi
  sleep 0.1
done
echo "xmpp-server: prosody did not open 127.0.0.1:$PORT" >&2
cat "$DIR/prosody.out" "$DIR/prosody.err" 2>/dev/null >&2 || true
exit 1
