#!/usr/bin/env bash
# Runs in generate-sources: puts the classes of the AARs that Maven copied to target/aars onto the
# class paths, makes R and the resource apk with Debian's aapt, tells Robolectric where they are,
# and makes the certificate that the stand-in server shows for www.googleapis.com.
# Usage: android-resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)

unpack() {  # unpack <aar folder> <class folder>
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        if [ ! -d "$dir" ]; then
            unzip -qo "$aar" -d "$dir"
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            # unzip answers 11 when the jar has no META-INF to leave out
            if [ -e "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]; fi
        done
    done
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

res=(-S "$base/src/main/res")
packages=()
for dir in "$target"/aars/main/*/; do
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    "${res[@]}" -A "$base/src/main/assets" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.valletor.worldtimeplanner
EOF

standin=$target/standin
if [ ! -f "$standin/trust.p12" ]; then
    mkdir -p "$standin"
    keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
        -dname CN=www.googleapis.com -ext SAN=dns:www.googleapis.com \
        -keystore "$standin/server.p12" -storepass standin -keypass standin >/dev/null 2>&1
    keytool -exportcert -alias standin -keystore "$standin/server.p12" -storepass standin \
        -file "$standin/server.cer" >/dev/null 2>&1
    keytool -importcert -noprompt -alias standin -file "$standin/server.cer" -storetype PKCS12 \
        -keystore "$standin/trust.p12" -storepass standin >/dev/null 2>&1
fi
