#!/usr/bin/env bash
# Starts a throwaway PostgreSQL 15 cluster on localhost:${PGPORT:-55432} holding GIMS_LIVE with the
# job's table (schema.sql), or stops it. As root the server runs as the postgres user, since initdb
# refuses root.  Usage: 002_ems/db/postgres.sh start|stop
set -eu
dir=${EMS_PG_DIR:-/tmp/ems-pg}
port=${PGPORT:-55432}
bin=/usr/lib/postgresql/15/bin
as_owner() { if [ "$(id -u)" = 0 ]; then su postgres -s /bin/bash -c "$1"; else bash -c "$1"; fi; }
case "${1:-}" in
start)
	[ -d "$dir/data" ] && as_owner "$bin/pg_ctl -D $dir/data -m fast stop" >/dev/null 2>&1 || true
	rm -rf "$dir" && mkdir -p "$dir"
	[ "$(id -u)" = 0 ] && chown postgres "$dir"
	as_owner "$bin/initdb -D $dir/data -U postgres --auth=trust" >/dev/null
	as_owner "$bin/pg_ctl -D $dir/data -o '-p $port -k $dir -c listen_addresses=localhost' -l $dir/log -w start" >/dev/null
	psql -h localhost -p "$port" -U postgres -v ON_ERROR_STOP=1 -q -f "$(dirname "$0")/schema.sql"
	echo "PostgreSQL on localhost:$port, database GIMS_LIVE"
	;;
stop)
	as_owner "$bin/pg_ctl -D $dir/data -m fast stop" >/dev/null
	;;
*)
	echo "usage: $0 start|stop" >&2
	exit 2
	;;
esac
