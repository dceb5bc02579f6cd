#!/usr/bin/env bash
# Stops parse-server (started by start.sh) and the PostgreSQL cluster. Re-runnable.
set -uo pipefail
PORT="${PORT:-1337}"
PIDFILE="${PARSE_STATE_DIR:-/tmp/parse-server-$PORT}/server.pid"
if [ -f "$PIDFILE" ]; then
  PID="$(cat "$PIDFILE")"
  if kill "$PID" 2>/dev/null; then
    for _ in $(seq 1 20); do kill -0 "$PID" 2>/dev/null || break; sleep 0.5; done
    kill -0 "$PID" 2>/dev/null && kill -9 "$PID"
  fi
  rm -f "$PIDFILE"
fi
pg_lsclusters -h | while read -r PGVER PGNAME _ PGSTATUS _; do
  [ "$PGSTATUS" = online ] && pg_ctlcluster "$PGVER" "$PGNAME" stop
done
echo "parse-server and PostgreSQL stopped"
