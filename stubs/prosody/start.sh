#!/bin/bash
# Starts the project's prosody (stubs/prosody/prosody.cfg.lua) in the background on 127.0.0.1:5222
# and waits until the port answers. Data, log and pid file go to $PROSODY_DATA (default
# /tmp/quadavia-prosody); the PID is also written to $PROSODY_DATA/start.pid.
#   stubs/prosody/start.sh         start (nothing to do when it already runs)
#   stubs/prosody/start.sh stop    stop it (SIGTERM to the PID)
set -e
dir=$(cd "$(dirname "$0")" && pwd)
PROSODY_DATA=${PROSODY_DATA:-/tmp/quadavia-prosody}
export PROSODY_DATA
pidfile="$PROSODY_DATA/start.pid"

port_open() {
    (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null
}

running() {
    [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null
}

if [ "$1" = "stop" ]; then
    if running; then
        pid=$(cat "$pidfile")
        kill -TERM "$pid"
        i=0
        while kill -0 "$pid" 2>/dev/null && [ $i -lt 50 ]; do sleep 0.1; i=$((i + 1)); done
    fi
    rm -f "$pidfile"
    exit 0
fi

if running; then
    echo "prosody already runs (pid $(cat "$pidfile"))"
    exit 0
fi
certs="$PROSODY_DATA/certs"
mkdir -p "$certs"
# A certificate of its own for "localhost" (prosody finds localhost.crt and .key in the folder), and a
# trust store holding it for the tests' host (TestApp), as a device holds its server's.
if [ ! -f "$certs/localhost.crt" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost -addext subjectAltName=DNS:localhost \
        -keyout "$certs/localhost.key" -out "$certs/localhost.crt" 2>/dev/null
    rm -f "$certs/trust.p12"
    keytool -importcert -noprompt -alias localhost -file "$certs/localhost.crt" -keystore "$certs/trust.p12" \
        -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
prosody --config "$dir/prosody.cfg.lua" -F >"$PROSODY_DATA/stdout.log" 2>&1 &
pid=$!
echo "$pid" >"$pidfile"
i=0
until port_open; do
    if ! kill -0 "$pid" 2>/dev/null; then
        echo "prosody did not start; see $PROSODY_DATA/stdout.log and $PROSODY_DATA/prosody.err" >&2
        rm -f "$pidfile"
        exit 1
    fi
    i=$((i + 1))
    if [ $i -gt 100 ]; then
        echo "prosody does not answer on 127.0.0.1:5222" >&2
        kill -TERM "$pid" 2>/dev/null || true
        rm -f "$pidfile"
        exit 1
    fi
    sleep 0.1
done
echo "prosody runs (pid $pid) on 127.0.0.1:5222, data in $PROSODY_DATA"
