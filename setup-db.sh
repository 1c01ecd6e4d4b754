#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when missing, starts it, creates the database and user
# that src/main/resources/db.properties names, and loads schema.sql.
set -e
cd "$(dirname "$0")/src/main/resources"
setting() { sed -n "s/^$1=//p" db.properties; }
url=$(setting url); user=$(setting user); password=$(setting password); db=${url##*/}
if ! dpkg -s mariadb-server >/dev/null 2>&1; then
    apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
mariadb -e "create database if not exists $db; create user if not exists '$user'@'localhost' identified by '$password'; grant all on $db.* to '$user'@'localhost';"
mariadb "$db" < schema.sql
