#!/usr/bin/env bash
# Starts the backend: Debian's PostgreSQL (cluster created if there is none), role and database
# "parse" if missing, then parse-server in the background, and waits for /parse/health.
# Re-runnable: what already runs is left running. Run as root (or as a user allowed to run
# pg_ctlcluster and su to postgres).
set -euo pipefail
cd "$(dirname "$0")"
PORT="${PORT:-1337}"
export PARSE_STATE_DIR="${PARSE_STATE_DIR:-/tmp/parse-server-$PORT}"
mkdir -p "$PARSE_STATE_DIR"
PIDFILE="$PARSE_STATE_DIR/server.pid"
LOG="$PARSE_STATE_DIR/server.log"

# PostgreSQL: the first cluster pg_lsclusters lists, created if there is none.
if [ -z "$(pg_lsclusters -h)" ]; then
  pg_createcluster "$(ls /usr/lib/postgresql | sort -V | tail -1)" main
fi
read -r PGVER PGNAME PGPORT PGSTATUS _ < <(pg_lsclusters -h | head -1)
if [ "$PGSTATUS" != online ]; then
  pg_ctlcluster "$PGVER" "$PGNAME" start
fi
psql_pg() { (cd / && runuser -u postgres -- psql -p "$PGPORT" -v ON_ERROR_STOP=1 -tAc "$1"); }
if [ "$(psql_pg "SELECT 1 FROM pg_roles WHERE rolname='parse'")" != 1 ]; then
  psql_pg "CREATE ROLE parse LOGIN PASSWORD 'parse'"
fi
if [ "$(psql_pg "SELECT 1 FROM pg_database WHERE datname='parse'")" != 1 ]; then
  psql_pg "CREATE DATABASE parse OWNER parse"
fi
export DATABASE_URI="${DATABASE_URI:-postgres://parse:parse@localhost:$PGPORT/parse}"

[ -d node_modules ] || npm ci --no-audit --no-fund

health() {
  PORT="$PORT" node -e 'fetch("http://localhost:" + process.env.PORT + "/parse/health")
    .then(function (r) { process.exit(r.ok ? 0 : 1); }, function () { process.exit(1); })'
}
if [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then
  echo "parse-server already running (pid $(cat "$PIDFILE"))"
else
  PORT="$PORT" setsid nohup node index.js >>"$LOG" 2>&1 </dev/null &
  echo $! >"$PIDFILE"
fi
for _ in $(seq 1 60); do
  if health; then
    echo "parse-server up at http://localhost:$PORT/parse (log: $LOG)"
    exit 0
  fi
  if ! kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then break; fi
  sleep 1
done
echo "parse-server did not answer at http://localhost:$PORT/parse/health; last log lines:" >&2
tail -20 "$LOG" >&2
exit 1
