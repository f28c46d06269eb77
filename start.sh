#!/usr/bin/env bash
# Starts the backend stand-in (stubs/server) on a free port on this machine, then the app's
# launcher activity under Robolectric pointed at it, and prints what the login screen shows.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target
java stubs/server/EssServer.java 0 > target/server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 100); do
  url=$(grep -o 'http://127.0.0.1:[0-9]*/' target/server.log | head -1 || true)
  [ -n "$url" ] && break
  sleep 0.2
done
echo "backend stand-in: $url (log: target/server.log)"
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dess.server="$url" \
  -Dsurefire.useFile=false 2>&1 | grep -v -e '^WARN' -e 'Invalid ID 0x' || true
