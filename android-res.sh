#!/usr/bin/env bash
# Build step run by Maven (generate-sources): turns the AARs copied into target/aar into what
# javac and Robolectric need: their classes in target/classes, the R classes in
# target/generated-sources/r, and all resources linked by aapt into target/portal.ap_, which
# com/android/tools/test_config.properties names for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=(-S src/main/res)
paquetes=()
for f in "$T"/aar/*.aar; do
    aar=${f%.aar}
    rm -rf "$aar" && unzip -qo "$f" -d "$aar"
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$T/classes"
    if [ -d "$aar/res" ]; then
        # Debian's aapt reads no <id name="x"/>.
        { grep -rl '<id name=' "$aar/res" || true; } | xargs -r sed -i 's|<id name="\([^"]*\)"|<item type="id" name="\1"|g'
        res+=(-S "$aar/res")
    fi
    if [ -s "$aar/R.txt" ]; then
        paquetes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${paquetes[*]}")" -F "$T/portal.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$T/portal.ap_" "$PWD/src/main/AndroidManifest.xml" \
    > "$T/test-classes/com/android/tools/test_config.properties"
