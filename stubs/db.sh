#!/usr/bin/env bash
# Stand-in for the label server's database: starts a throwaway PostgreSQL on localhost:5432 with
# the user and database that pricer_home's DatabaseConfiguration.xml names, then (re)loads the table.
set -e
cd "$(dirname "$0")"
as_postgres() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
if ! pg_isready -q -h localhost -p 5432; then
    data=$(as_postgres mktemp -d)
    as_postgres initdb -A trust -U postgres -D "$data" >/dev/null
    as_postgres pg_ctl -D "$data" -l "$data/log" -w -o "-k $data -p 5432 -c listen_addresses=localhost" start
    psql -h localhost -U postgres -q -c "CREATE USER label PASSWORD 'label'" -c "CREATE DATABASE label OWNER label"
fi
psql -h localhost -U label -d label -q -v ON_ERROR_STOP=1 -f pricerlabel.sql
