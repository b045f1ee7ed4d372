#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks each AAR (its classes go to target/classes),
# then Debian's aapt makes R for the app and for each library package, and the compiled resources
# (target/app.ap_) that Robolectric reads through com/android/tools/test_config.properties.
# Arguments: framework-res.apk, the app's AAR paths joined by ':', then those of the tests too
# (the classes of the tests' own AARs go to target/test-classes).
set -euo pipefail
framework=$1
out=target/aar
rm -rf "$out" target/generated-sources/r
mkdir -p "$out" target/classes target/generated-sources/r target/test-classes/com/android/tools
res=(-S src/main/res)
packages=()
IFS=: read -ra aars <<< "${2:-}"
for aar in "${aars[@]}"; do
    dir=$out/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d target/classes -x 'META-INF/MANIFEST.MF'
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
IFS=: read -ra test_aars <<< "${3:-}"
for aar in "${test_aars[@]}"; do
    case ":${2:-}:" in *":$aar:"*) ;; *) unzip -p "$aar" classes.jar > "$out/test.jar" && unzip -qo "$out/test.jar" -d target/test-classes -x 'META-INF/MANIFEST.MF' ;; esac
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
    -J target/generated-sources/r ${extra:+--extra-packages "$extra"} -F target/app.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$PWD/target/app.ap_" \
    > target/test-classes/com/android/tools/test_config.properties
