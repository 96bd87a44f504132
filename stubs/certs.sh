#!/bin/bash
# Makes the stub server's TLS key and the app's trust store with keytool:
#   OUTDIR/stub-keystore.p12    self-signed RSA 2048 key, SAN = every host in stubs/hosts
#   OUTDIR/stub-truststore.p12  that certificate
# Both PKCS12, password "changeit". Does nothing if both exist.
# Usage: bash stubs/certs.sh OUTDIR
set -e
out=${1:?usage: certs.sh OUTDIR}
here=$(cd "$(dirname "$0")" && pwd)
if [ -f "$out/stub-keystore.p12" ] && [ -f "$out/stub-truststore.p12" ]; then
	exit 0
fi
mkdir -p "$out"
rm -f "$out/stub-keystore.p12" "$out/stub-truststore.p12" "$out/stub.crt"
san=$(awk '$1 !~ /^#/ && NF >= 2 { printf "%sdns:%s", sep, $2; sep = "," }' "$here/hosts")
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stub server" \
	-ext "SAN=$san" -keystore "$out/stub-keystore.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias stub -keystore "$out/stub-keystore.p12" -storetype PKCS12 -storepass changeit \
	-file "$out/stub.crt"
keytool -importcert -noprompt -alias stub -file "$out/stub.crt" -keystore "$out/stub-truststore.p12" \
	-storetype PKCS12 -storepass changeit
rm -f "$out/stub.crt"
