#!/usr/bin/env bash
# Stand-in for the Supabase server: builds the jar if missing or older than its sources and runs it in the foreground.
# Settings: -Dstub.port=N / STUB_PORT (default 54321), -Dstub.updateJson=FILE / STUB_UPDATE_JSON,
# -Dstub.apkDir=DIR / STUB_APK_DIR. Arguments are passed to java as options, e.g. run.sh -Dstub.port=54400
set -euo pipefail
DIR="$(cd "$(dirname "$0")" && pwd)"
JAR="$DIR/target/supabase-stub.jar"
if [ ! -f "$JAR" ] || [ -n "$(find "$DIR/src" "$DIR/pom.xml" -newer "$JAR" 2>/dev/null | head -1)" ]; then
    mvn -q -f "$DIR/pom.xml" package
fi
exec java "$@" -jar "$JAR"
