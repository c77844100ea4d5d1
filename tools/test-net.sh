#!/usr/bin/env bash
# For the tests' HTTPS stand-in server (surefire argLine points the JVM at these):
#  hosts          -Djdk.net.hosts.file: the app's hosts, localhost and this machine's own
#                 name (else InetAddress.getLocalHost() throws UnknownHostException) -> 127.0.0.1
#  server.p12     the stand-in's key and self-signed cert (SAN = the app's hosts)
#  truststore.jks that cert, for -Djavax.net.ssl.trustStore
# Usage: test-net.sh <dir> <keytool>
set -euo pipefail
DIR=$1
KEYTOOL=${2:-keytool}
PASS=changeit
HOSTS="portal.example www.news-site.example www.news-portal.example www.newsportal.example"
SAN="dns:localhost,ip:127.0.0.1"
for h in $HOSTS; do SAN="$SAN,dns:$h"; done
mkdir -p "$DIR"
printf '127.0.0.1 localhost %s %s\n::1 localhost\n' "$(hostname)" "$HOSTS" > "$DIR/hosts"
if [ -f "$DIR/server.p12" ] && [ -f "$DIR/truststore.jks" ]; then exit 0; fi
rm -f "$DIR/server.p12" "$DIR/server.cer" "$DIR/truststore.jks"
"$KEYTOOL" -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=portal.example" -ext "SAN=$SAN" \
  -keystore "$DIR/server.p12" -storetype PKCS12 -storepass "$PASS" -keypass "$PASS" 2>/dev/null
"$KEYTOOL" -exportcert -alias standin -keystore "$DIR/server.p12" -storepass "$PASS" \
  -file "$DIR/server.cer" 2>/dev/null
"$KEYTOOL" -importcert -noprompt -alias standin -file "$DIR/server.cer" \
  -keystore "$DIR/truststore.jks" -storetype JKS -storepass "$PASS" 2>/dev/null
echo "test-net.sh: made $DIR/server.p12 and $DIR/truststore.jks"
