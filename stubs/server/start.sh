#!/bin/bash
# Starts the stand-in for the app's cloud (CloudStub.java) in the background on 127.0.0.1:80 (http) and :443
# (https), logging to target/stub-server/server.log. Returns at once when it already answers.
# The app's JVM needs: -Djdk.net.hosts.file=stubs/server/hosts
#   -Djavax.net.ssl.trustStore=target/stub-server/keystore.jks -Djavax.net.ssl.trustStorePassword=changeit
cd "$(dirname "$0")/../.." || exit 1
up() { (exec 3<>/dev/tcp/127.0.0.1/80 && exec 4<>/dev/tcp/127.0.0.1/443) 2>/dev/null; }
up && exit 0
D=target/stub-server
mkdir -p $D
javac -d $D stubs/server/CloudStub.java || exit 1
if [ ! -f $D/keystore.jks ] || [ stubs/server/hosts -nt $D/keystore.jks ]; then
    rm -f $D/keystore.jks
    SAN=$(awk '!/^#/ { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' stubs/server/hosts)ip:127.0.0.1
    keytool -genkeypair -keystore $D/keystore.jks -storetype JKS -storepass changeit -keypass changeit -alias cloud \
        -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=iot.purifier.example" -ext "SAN=$SAN" >/dev/null 2>&1 || exit 1
fi
setsid java -cp $D CloudStub stubs/server $D/keystore.jks >$D/server.log 2>&1 </dev/null &
for _ in $(seq 100); do up && exit 0; sleep 0.2; done
echo "cloud stand-in did not start, see $D/server.log" >&2
exit 1
