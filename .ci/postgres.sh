#!/usr/bin/env bash
# Starts PostgreSQL (Debian's package, installed when missing) on localhost:5432 and creates soja's
# user and database, as SOJA_CONFIG.XML's <database> names them: user soja, password soja, database soja.
# Run as root (it installs with apt-get and runs psql as the postgres user).
set -euo pipefail
export DEBIAN_FRONTEND=noninteractive
if ! command -v pg_lsclusters >/dev/null; then
  apt-get update -qq || true
  apt-get install -y -qq postgresql
fi
read -r ver name port status _ < <(pg_lsclusters -h | head -n1) || true
if [ -z "${ver:-}" ]; then
  ver=$(ls /usr/lib/postgresql | sort -V | tail -n1); name=main
  pg_createcluster "$ver" "$name"
fi
pg_ctlcluster "$ver" "$name" start >/dev/null 2>&1 || true   # already running is fine
for _ in $(seq 30); do pg_isready -q -h localhost && break; sleep 1; done
pg_isready -h localhost
psql() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -qtA "$@"; }
[ "$(psql -c "SELECT 1 FROM pg_roles WHERE rolname = 'soja'")" = 1 ] || psql -c "CREATE USER soja PASSWORD 'soja'"
[ "$(psql -c "SELECT 1 FROM pg_database WHERE datname = 'soja'")" = 1 ] ||
  psql -c "CREATE DATABASE soja OWNER soja ENCODING 'UTF8' LC_COLLATE 'C' LC_CTYPE 'C' TEMPLATE template0"
# soja.sysmanager's database back end: its tables (and the top office), once
[ "$(psql -d soja -c "SELECT 1 FROM pg_tables WHERE tablename = 'dfcuserinfo'")" = 1 ] ||
  PGPASSWORD=soja command psql -v ON_ERROR_STOP=1 -q -h localhost -U soja -d soja -f "$(dirname "$0")/../src/main/resources/sysmanager.sql"
echo "PostgreSQL $ver/$name: database soja on localhost:5432"
