#!/usr/bin/env bash
# Runs the real Apache Pulsar broker (not a stand-in; pulsar-broker 4.2.4, standalone) on 127.0.0.1:6650
# around a command: starts it in the background, waits until it is ready, runs the command in the
# current folder, stops the broker and returns the command's exit code. Its data and log stay in target/ here.
# Usage: bash stubs/pulsar/with-broker.sh <command> [args...]
set -u
here=$(cd "$(dirname "$0")" && pwd)
work="$here/target"
mkdir -p "$work"
mvn -q -B -f "$here/pom.xml" dependency:build-classpath -Dmdep.outputFile="$work/classpath.txt" || exit 1
(cd "$work" && exec java -cp "$(cat classpath.txt)" org.apache.pulsar.PulsarStandaloneStarter \
    --config "$here/standalone.conf" --no-functions-worker --no-stream-storage --wipe-data) >"$work/broker.log" 2>&1 &
pid=$!
for _ in $(seq 1 180); do
    grep -q "messaging service is ready" "$work/broker.log" && break
    kill -0 "$pid" 2>/dev/null || { tail -n 50 "$work/broker.log"; echo "with-broker: the broker stopped" >&2; exit 1; }
    sleep 1
done
grep -q "messaging service is ready" "$work/broker.log" || { kill "$pid"; echo "with-broker: the broker is not ready" >&2; exit 1; }
"$@"
rc=$?
kill "$pid"
wait "$pid" 2>/dev/null
exit "$rc"
