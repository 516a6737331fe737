#!/usr/bin/env bash
# Stand-in for the Supabase server: starts it in the background unless something already listens on
# 127.0.0.1:$STUB_PORT (default 54321), then waits until it answers. Logs go to <root>/target/supabase-stub.log.
# Defaults: update JSON <root>/target/stub-data/app-version.json, APK folder <root>/target/stub-data/apk
# (override with STUB_UPDATE_JSON / STUB_APK_DIR).
set -euo pipefail
DIR="$(cd "$(dirname "$0")" && pwd)"
ROOT="$(cd "$DIR/../.." && pwd)"
PORT="${STUB_PORT:-54321}"

answers() { curl -s -o /dev/null --max-time 2 "http://127.0.0.1:$PORT/rest/v1/" ; }

if answers; then exit 0; fi

mkdir -p "$ROOT/target/stub-data/apk"
if [ ! -f "$DIR/target/supabase-stub.jar" ] || [ -n "$(find "$DIR/src" "$DIR/pom.xml" -newer "$DIR/target/supabase-stub.jar" 2>/dev/null | head -1)" ]; then
    mvn -q -f "$DIR/pom.xml" package
fi
STUB_PORT="$PORT" \
STUB_UPDATE_JSON="${STUB_UPDATE_JSON:-$ROOT/target/stub-data/app-version.json}" \
STUB_APK_DIR="${STUB_APK_DIR:-$ROOT/target/stub-data/apk}" \
    nohup java -jar "$DIR/target/supabase-stub.jar" >>"$ROOT/target/supabase-stub.log" 2>&1 &
echo "$!" > "$ROOT/target/supabase-stub.pid"

for _ in $(seq 1 60); do
    if answers; then exit 0; fi
    sleep 0.5
done
echo "Supabase stand-in did not answer on 127.0.0.1:$PORT (see $ROOT/target/supabase-stub.log)" >&2
exit 1
