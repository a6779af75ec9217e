#!/usr/bin/env bash
# Runs the example program against the stand-ins: bash example/run.sh JOB [ARGS...]
# Build first with: mvn -q -DskipTests package (it writes target/classpath.txt and builds the native stand-in)
# DBCAPI_STUB_DATA names the native stand-in's market-data file (default: stubs/dbc/market-data.txt);
# LIGHTWEIGHT_STUB_DATA the web service stand-in's data file (default: stubs/lightweight/lightweight-data.txt).
set -e
cd "$(dirname "$0")/.."
export DBCAPI_STUB_DATA="${DBCAPI_STUB_DATA:-$PWD/stubs/dbc/market-data.txt}"
# lw-* jobs: start the web service stand-in on a free port of this machine (or LIGHTWEIGHT_STUB_PORT); it stops when the example
# (this process, after exec) ends. Its port becomes example.port (a later -Dexample.port in EXAMPLE_OPTS wins).
if [[ "${1:-}" == lw-* ]]; then
  exec 3< <(exec java -cp target/classes com.caltarex.jstandard.stubs.lightweight.LightWeightStubServer \
    "${LIGHTWEIGHT_STUB_PORT:-0}" "${LIGHTWEIGHT_STUB_DATA:-$PWD/stubs/lightweight/lightweight-data.txt}" $$)
  read -r port <&3
  EXAMPLE_OPTS="-Dexample.port=$port $EXAMPLE_OPTS"
fi
exec java -Djna.library.path="$PWD/target/native" \
  -Dorg.apache.commons.logging.Log=org.apache.commons.logging.impl.SimpleLog -Dorg.apache.commons.logging.simplelog.defaultlog=error $EXAMPLE_OPTS \
  -cp "target/classes:$(cat target/classpath.txt)" com.caltarex.jstandard.example.Example "$@"
