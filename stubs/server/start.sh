#!/bin/bash
# Starts the stand-in for the app's cloud (CloudStub.java) in the background on $CLOUD_IP (127.0.0.1 unless set)
# ports 80 (http) and 443 (https), logging to target/stub-server/server.log. Returns at once when it already answers.
# The app's JVM needs: -Djdk.net.hosts.file=target/stub-server/hosts (stubs/server/hosts with that address)
#   -Djavax.net.ssl.trustStore=target/stub-server/keystore.jks -Djavax.net.ssl.trustStorePassword=changeit
cd "$(dirname "$0")/../.." || exit 1
IP=${CLOUD_IP:-127.0.0.1}
up() { (exec 3<>/dev/tcp/$IP/80 && exec 4<>/dev/tcp/$IP/443) 2>/dev/null; }
D=target/stub-server
mkdir -p $D
sed "s/^127\.0\.0\.1 /$IP /" stubs/server/hosts > $D/hosts.new
cmp -s $D/hosts.new $D/hosts && rm $D/hosts.new || mv $D/hosts.new $D/hosts
if up; then
    # a server started from older sources is stopped, so that it runs what the checkout holds
    [ $D/CloudStub.class -nt stubs/server/CloudStub.java ] && [ $D/CloudStub.class -nt stubs/server/devices.txt ] && exit 0
    kill "$(cat $D/pid 2>/dev/null)" 2>/dev/null
    for _ in $(seq 50); do up || break; sleep 0.2; done
fi
javac -d $D stubs/server/CloudStub.java || exit 1
if [ ! -f $D/keystore.jks ] || [ $D/hosts -nt $D/keystore.jks ]; then
    rm -f $D/keystore.jks
    SAN=$(awk '!/^#/ { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' stubs/server/hosts)ip:$IP
    keytool -genkeypair -keystore $D/keystore.jks -storetype JKS -storepass changeit -keypass changeit -alias cloud \
        -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=iot.purifier.example" -ext "SAN=$SAN" >/dev/null 2>&1 || exit 1
fi
setsid java -cp $D CloudStub stubs/server $D/keystore.jks $IP >$D/server.log 2>&1 </dev/null &
echo $! > $D/pid
for _ in $(seq 100); do up && exit 0; sleep 0.2; done
echo "cloud stand-in did not start, see $D/server.log" >&2
exit 1
