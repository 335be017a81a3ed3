#!/usr/bin/env bash
# Starts the app under Robolectric with the backend stand-in on this machine.
#   bash run.sh [commands-file]     (commands from stdin when no file is given)
# Settings: BACKEND_DATA (the stand-in's data file), ADS_FILL=true, ADS_LATENCY=ms, ADS_CONSENT=false, VPN_CONSENT=ask.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -DskipTests test-compile < /dev/null
[ -f target/test-cp.txt ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt < /dev/null >/dev/null
file=""; [ $# -gt 0 ] && file=$(realpath "$1")
exec java -Xmx3g -Drobolectric.usePreinstrumentedJars=false -Dcommands="$file" \
  -Dbackend.data="${BACKEND_DATA:-stubs/backend/data.json}" -Dads.fill="${ADS_FILL:-false}" \
  -Dads.latency="${ADS_LATENCY:-0}" -Dads.consent="${ADS_CONSENT:-true}" -Dvpn.consent="${VPN_CONSENT:-given}" \
  -cp "target/test-classes:target/classes:$(cat target/test-cp.txt)" org.junit.runner.JUnitCore com.dorsavik.vpn.RunApp
