#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the AARs' classes on the class paths, makes R and the
# resource table with Debian's aapt, and the TLS key and trust store of the replacement server.
set -euo pipefail
cd "$(dirname "$0")/../.."
t=target
mkdir -p $t/classes $t/test-classes $t/aars/unpacked $t/generated-sources/r
res=() pkgs=()
for kind in main test; do
  dest=$t/classes; [ $kind = test ] && dest=$t/test-classes
  for aar in $t/aars/$kind/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar) dir=$t/aars/unpacked/$name
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && { unzip -qo "$aar" classes.jar AndroidManifest.xml R.txt "res/*" -d "$dir" || [ $? = 11 ]; }
      [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $dest
    fi
    [ $kind = main ] || continue
    [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --auto-add-overlay --extra-packages "$extra" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
tls=$t/tls
if [ ! -f $tls/trust.jks ]; then
  mkdir -p $tls
  hosts=$(awk '$1 !~ /^#/ {for (i = 2; i <= NF; i++) if ($i != "localhost") printf "dns:%s,", $i}' stubs/server/hosts)
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext "SAN=${hosts}dns:localhost,ip:127.0.0.1" -keystore $tls/server.p12 -storetype PKCS12 \
    -storepass changeit -keypass changeit
  keytool -exportcert -alias server -keystore $tls/server.p12 -storepass changeit -file $tls/server.cer
  keytool -importcert -noprompt -alias server -file $tls/server.cer -keystore $tls/trust.jks -storetype JKS -storepass changeit
fi
