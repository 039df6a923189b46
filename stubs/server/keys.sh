#!/usr/bin/env bash
# Makes the stand-in server's self-signed certificate (target/standin/server.p12) for the hosts in
# stubs/server/hosts, and a trust store holding it (target/standin/trust.p12) for the app's JVM.
set -euo pipefail
d=target/standin
[ -f $d/trust.p12 ] && exit 0
mkdir -p $d
san=$(awk '{for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/server/hosts)
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
  -ext "SAN=$san" -keystore $d/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias standin -keystore $d/server.p12 -storepass changeit -rfc -file $d/standin.cer
keytool -importcert -noprompt -alias standin -file $d/standin.cer -keystore $d/trust.p12 \
  -storetype PKCS12 -storepass changeit
