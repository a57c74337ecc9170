#!/usr/bin/env bash
# Starts the app's local backend on 127.0.0.1: Debian's PostgreSQL (port 5432, database and role
# "ttmonitor"), the Parse server stand-in with the app's cloud functions (stubs/parse-server, port
# 1337, mount /parse, application id "ttmonitor", no client key: the app's defaults) and the XMPP
# server (build/xmpp-server.sh, prosody on 5222). Installs the Debian and npm packages when missing,
# does nothing for a part that already answers, and returns once each answers.
# The Parse server's data (files, activity-log uploads), log and pid live in target/backend.
# Stop it with: kill "$(cat target/backend/parse-server.pid)"
# Other ports, database or directory: PARSE_PORT, PG_PORT, PG_DATABASE, BACKEND_DIR; PG_FRESH=1
# drops the database first (.ci/run starts its own backend so).
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT="$PWD"
DIR="${BACKEND_DIR:-$ROOT/target/backend}"
PARSE_PORT="${PARSE_PORT:-1337}"
PG_PORT="${PG_PORT:-5432}"
PG_DATABASE="${PG_DATABASE:-ttmonitor}"
mkdir -p "$DIR"

port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
apt_install() { apt-get install -y "$@" || { apt-get update && apt-get install -y "$@"; }; }

# 1. XMPP
bash build/xmpp-server.sh

# 2. PostgreSQL (Debian's cluster)
if ! command -v pg_ctlcluster >/dev/null || [ -z "$(ls /usr/lib/postgresql 2>/dev/null)" ]; then
  apt_install postgresql
fi
if ! port_open "$PG_PORT"; then
  read -r version cluster < <(pg_lsclusters --no-header 2>/dev/null | awk '{print $1, $2; exit}') || true
  if [ -z "${version:-}" ]; then
    version="$(ls /usr/lib/postgresql | sort -V | tail -1)"
    cluster=main
    pg_createcluster "$version" "$cluster" --port "$PG_PORT"
  fi
  pg_ctlcluster "$version" "$cluster" start
  for _ in $(seq 1 100); do port_open "$PG_PORT" && break; sleep 0.1; done
fi
psql_admin() { runuser -u postgres -- psql -p "$PG_PORT" -v ON_ERROR_STOP=1 -qtA "$@"; }
if [ "$(psql_admin -c "SELECT 1 FROM pg_roles WHERE rolname = 'ttmonitor'")" != 1 ]; then
  psql_admin -c "CREATE ROLE ttmonitor LOGIN PASSWORD 'ttmonitor'"
fi
psql_db() { psql_admin -v db="$PG_DATABASE" <<< "$1"; }
if [ -n "${PG_FRESH:-}" ]; then
  psql_db 'DROP DATABASE IF EXISTS :"db" WITH (FORCE)'
fi
if [ "$(psql_db "SELECT 1 FROM pg_database WHERE datname = :'db'")" != 1 ]; then
  psql_db 'CREATE DATABASE :"db" OWNER ttmonitor'
fi
echo "backend: PostgreSQL on 127.0.0.1:$PG_PORT"

# 3. The Parse server with the cloud code
health() { curl -sf "http://127.0.0.1:$PARSE_PORT/parse/health" >/dev/null 2>&1; }
if health; then
  echo "backend: Parse server already answers on 127.0.0.1:$PARSE_PORT"
  exit 0
fi
command -v curl >/dev/null || apt_install curl
if ! command -v node >/dev/null || ! command -v npm >/dev/null; then
  apt_install nodejs npm
fi
STUB="$ROOT/stubs/parse-server"
if [ ! -d "$STUB/node_modules" ] || [ "$STUB/package-lock.json" -nt "$STUB/node_modules" ]; then
  (cd "$STUB" && npm ci --no-audit --no-fund)
  touch "$STUB/node_modules"
fi
(
  cd "$DIR"
  PARSE_PORT="$PARSE_PORT" DATABASE_URI="postgres://ttmonitor:ttmonitor@127.0.0.1:$PG_PORT/$PG_DATABASE" \
    nohup node "$STUB/index.js" > "$DIR/parse-server.log" 2>&1 &
  echo $! > "$DIR/parse-server.pid"
)
for _ in $(seq 1 600); do
  if health; then
    echo "backend: Parse server on http://127.0.0.1:$PARSE_PORT/parse"
    exit 0
  fi
  if ! kill -0 "$(cat "$DIR/parse-server.pid")" 2>/dev/null; then
    break
  fi
  sleep 0.1
done
echo "backend: the Parse server did not answer" >&2
cat "$DIR/parse-server.log" >&2 || true
exit 1
