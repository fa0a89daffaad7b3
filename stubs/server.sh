#!/bin/bash
# Stand-in for the update server behind https://updates.example: serves a copy of stubs/www over
# HTTPS on port 443 of this machine, with a self-signed certificate for updates.example made at
# each start. All it makes lies in target/stub-server/: www/, cert.pem, key.pem, trust.p12 (the
# certificate, password changeit) and hosts (updates.example at 127.0.0.1), which the launcher's
# JVM takes as -Djavax.net.ssl.trustStore= and -Djdk.net.hosts.file=.
# SERVED_VER=x serves x as the launcher's newest version in place of stubs/www/launcher/ver.
set -e
cd "$(dirname "$0")/.."
out=target/stub-server
rm -rf $out && mkdir -p $out && cp -r stubs/www $out/www
[ -z "$SERVED_VER" ] || echo "$SERVED_VER" > $out/www/launcher/ver
echo "127.0.0.1 updates.example" > $out/hosts
openssl req -x509 -newkey rsa:2048 -nodes -days 2 -subj /CN=updates.example -addext subjectAltName=DNS:updates.example -keyout $out/key.pem -out $out/cert.pem 2>/dev/null
keytool -importcert -noprompt -alias updates -file $out/cert.pem -keystore $out/trust.p12 -storetype PKCS12 -storepass changeit >/dev/null
cd $out/www
exec openssl s_server -quiet -WWW -accept 443 -cert ../cert.pem -key ../key.pem
