#!/bin/bash
# Starts the launcher with the stand-ins of stubs/: builds the runnable jar (no tests), starts the
# update server stand-in, lays the launcher folder stand-in in target/launcher once (kept between
# starts), runs the launcher there and stops the server when the launcher ends.
cd "$(dirname "$0")/.."
mvn -B -q package -DskipTests || exit 1
bash stubs/server.sh & server=$!
trap 'kill $server' EXIT
[ -d target/launcher ] || cp -r stubs/launcher target/launcher
until (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; do sleep 0.2; done
cd target/launcher
java -Dfile.encoding=UTF-8 -Djdk.net.hosts.file=../stub-server/hosts -Djavax.net.ssl.trustStore=../stub-server/trust.p12 -Djavax.net.ssl.trustStorePassword=changeit -jar ../SolidLauncher.jar
