#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar and joins them to the app: their classes go to
# target/classes, and Debian's aapt compiles their resources with the app's into
# target/resources.ap_ and writes every R class. Robolectric finds the result through
# com/android/tools/test_config.properties. The classes of AARs that only the tests use go to target/aar-test/classes.
# Usage (run by Maven from the project root): bash build/android-resources.sh FRAMEWORK_RES_APK
set -euo pipefail
root=$(pwd)
t=$root/target
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=(-S "$root/src/main/res")
pkgs=()
for aar in "$t"/aar/*.aar; do
  d=${aar%.aar}/
  rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$aar")
  for jar in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$jar" ] && (cd "$t/classes" && jar xf "$jar" && rm -rf META-INF/MANIFEST.MF)
  done
  if [ -d "$d"res ]; then
    # aapt v1 does not know the <id name="x"/> shorthand
    find "$d"res -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "${d}res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)")
  fi
done
mkdir -p "$t/aar-test/classes"
for aar in "$t"/aar-test/*.aar; do
  [ -f "$t/aar/$(basename "$aar")" ] && continue
  unzip -p "$aar" classes.jar > "$t/aar-test/classes.jar"
  (cd "$t/aar-test/classes" && jar xf "$t/aar-test/classes.jar" && rm -f META-INF/MANIFEST.MF)
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
  -A "$root/src/main/assets" -I "$1" -J "$t/generated-sources/r" --extra-packages "$extra" \
  -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.telsaro.magicwords
PROPS
