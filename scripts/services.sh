#!/usr/bin/env bash
# Sets up the services the program needs on this machine: MariaDB (the configuration database and the
# outside test databases) and Redis, from Debian's packages, then loads the schema and seed rows.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v mariadbd >/dev/null || ! command -v redis-server >/dev/null; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server redis-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    (mariadbd-safe --user=mysql >/tmp/mariadb.log 2>&1 &)
    for i in $(seq 1 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
redis-cli ping >/dev/null 2>&1 || redis-server --daemonize yes --save '' --appendonly no
for f in $(ls src/main/resources/sql/*.sql 2>/dev/null); do mariadb < "$f"; done
