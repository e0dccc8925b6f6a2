#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) from the project basedir, after
# maven-dependency-plugin:copy-dependencies has copied the AARs to target/aar-files/main
# (compile/runtime scope) and target/aar-files/test (test scope only).
#  1. unzips each AAR to target/aar/{main,test}/<name>/ and its classes.jar into
#     target/classes (main) or target/test-classes (test) -- both are on Maven's class paths
#  2. aapt: R.java for the app and for every library package that has R symbols,
#     and the compiled resource package target/app.ap_ (what Robolectric loads)
#  3. writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PACKAGE=${APP_PACKAGE:-com.galvanor.wrongnote}
T=target
B=$(pwd)

mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"
shopt -s nullglob

# 1. AAR classes
rm -rf "$T/aar"
for f in "$T"/aar-files/*/*.aar; do
  d="$T/aar/$(basename "$(dirname "$f")")/$(basename "$f" .aar)"
  mkdir -p "$d" && unzip -qo "$f" -d "$d"
done
for j in "$T"/aar/main/*/classes.jar; do unzip -qo "$j" -d "$T/classes"; done
for j in "$T"/aar/test/*/classes.jar; do unzip -qo "$j" -d "$T/test-classes"; done
rm -rf "$T/classes/META-INF" "$T/test-classes/META-INF"   # AAR jar manifests etc.; own resources are copied later

# 2. aapt: app res first (it wins), then the AARs' res as overlays
res=(-S src/main/res)
pkgs=()
for d in "$T"/aar/main/*/; do
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then   # library has (or sees) resources -> its code references <pkg>.R
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$T/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$T/app.ap_"

# 3. Robolectric's build-system API file
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$B/$T/app.ap_
android_custom_package=$APP_PACKAGE
PROPS
