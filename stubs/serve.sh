#!/bin/bash
# Stand-in for the app's Parse backend and website forms, brought up around one command:
#   stubs/serve.sh <command...>
# starts PostgreSQL 15 (fresh data dir under /tmp, 127.0.0.1:5433), server.js (Parse Server at
# http://127.0.0.1:1337/parse, POST /contact, POST /recovery), seeds it (seed.js), runs the
# command from the repository root, stops all it started and exits with the command's status.
# Mails go to $MAIL_LOG (default stubs/mail.log, emptied at start); server output to
# stubs/server.log. Needs `npm ci` in stubs/ and Debian's postgresql package.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
pg=/usr/lib/postgresql/15/bin
export MAIL_LOG=${MAIL_LOG:-$here/mail.log}
: > "$MAIL_LOG"

as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

data=$(mktemp -d /tmp/ayudamotos-pg.XXXXXX)
[ "$(id -u)" = 0 ] && chown postgres: "$data"
node_pid=
stop() {
  [ -n "$node_pid" ] && kill "$node_pid" 2>/dev/null && wait "$node_pid" 2>/dev/null
  [ -f "$data/db/postmaster.pid" ] && as_pg "$pg/pg_ctl" -D "$data/db" -m fast -w stop > /dev/null
  rm -rf "$data"
}
trap 'stop || true' EXIT
trap 'exit 130' INT TERM

as_pg "$pg/initdb" -D "$data/db" -A trust -U postgres > /dev/null
as_pg "$pg/pg_ctl" -D "$data/db" -l "$data/postgres.log" -w \
  -o "-c listen_addresses=127.0.0.1 -p 5433 -k $data" start > /dev/null || { cat "$data/postgres.log"; exit 1; }
as_pg "$pg/createdb" -h 127.0.0.1 -p 5433 -U postgres ayudamotos

(: < /dev/tcp/127.0.0.1/1337) 2> /dev/null && { echo "port 1337 is already in use" >&2; exit 1; }
node "$here/server.js" > "$here/server.log" 2>&1 &
node_pid=$!
for i in $(seq 120); do
  curl -sf -m 5 http://127.0.0.1:1337/parse/health > /dev/null && break
  kill -0 "$node_pid" 2>/dev/null && [ "$i" -lt 120 ] || { cat "$here/server.log"; exit 1; }
  sleep 0.5
done
node "$here/seed.js"

cd "$here/.."
set +e
"$@"
status=$?
exit $status
