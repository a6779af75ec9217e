#!/usr/bin/env bash
# Runs the example program against the stand-ins: bash example/run.sh JOB [ARGS...]
# Build first with: mvn -q -DskipTests package (it writes target/classpath.txt and builds the native stand-in)
# DBCAPI_STUB_DATA names the native stand-in's market-data file (default: stubs/dbc/market-data.txt);
# LIGHTWEIGHT_STUB_DATA the web service stand-in's data file (default: stubs/lightweight/lightweight-data.txt).
set -e
cd "$(dirname "$0")/.."
export DBCAPI_STUB_DATA="${DBCAPI_STUB_DATA:-$PWD/stubs/dbc/market-data.txt}"
exec java -Djna.library.path="$PWD/target/native" \
  -Dorg.apache.commons.logging.Log=org.apache.commons.logging.impl.SimpleLog -Dorg.apache.commons.logging.simplelog.defaultlog=error $EXAMPLE_OPTS \
  -cp "target/classes:$(cat target/classpath.txt)" com.caltarex.jstandard.example.Example "$@"
