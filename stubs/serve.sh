#!/usr/bin/env bash
# Stand-in for the ICS server: compiles the stand-in ICS application into server/ics-standin.jar, the jar
# that server/ics.jnlp names, and serves the server folder on 127.0.0.1.
# Usage: bash stubs/serve.sh [port]   (the port defaults to 8000)
set -e
here=$(cd "$(dirname "$0")" && pwd)
classes=$(mktemp -d)
javac --release 8 -d "$classes" "$here/ICSStandIn.java"
jar cf "$here/server/ics-standin.jar" -C "$classes" .
rm -rf "$classes"
cd "$here/server"
exec python3 -m http.server "${1:-8000}" --bind 127.0.0.1
