#!/usr/bin/env bash
# The start command: builds the app, then runs it under Robolectric with the host stand-in
# (stubs/host) playing Unity and the device; game calls, taps and keys are read from stdin.
# Usage: ./start.sh [channel=djuc | --channel djuc] [update]
set -e
cd "$(dirname "$0")"
while [ $# -gt 0 ]; do case $1 in channel=*) ch=${1#channel=} ;; --channel) shift; ch=$1 ;; update) up=true ;; esac; shift; done
command -v aapt >/dev/null || { apt-get update && apt-get install -y aapt android-framework-res; } </dev/null >&2
mvn -B -q -DskipTests test dependency:build-classpath -Dmdep.includeScope=test \
    -Dmdep.outputFile=target/classpath.txt </dev/null >&2
T=$PWD/target
exec java -Dfile.encoding=UTF-8 -Drobolectric.usePreinstrumentedJars=false \
    -Djdk.net.hosts.file=$PWD/stubs/hosts -Djavax.net.ssl.trustStore=$T/stubs-trust.p12 \
    -Djavax.net.ssl.trustStorePassword=changeit -Dstubs.keystore=$T/stubs-server.p12 \
    -Dstubs.storepass=changeit -Dstubs.djucApk=$T/djuc.apk -Dstubs.channel="$ch" -Dstubs.update=$up \
    -cp "$T/test-classes:$T/classes:$(cat $T/classpath.txt):$T/monitor/classes.jar" \
    org.junit.runner.JUnitCore stubs.host.Host
