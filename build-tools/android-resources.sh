#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, res/ kept beside),
# then has Debian's aapt build R (constant ids) and the resource package Robolectric loads.
# Usage (from Maven, in the project root): bash build-tools/android-resources.sh /path/to/framework-res.apk
set -euo pipefail
framework=$1
target=target
aars=$target/aars
classes=$target/classes
mkdir -p "$classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  fi
  # support-v4's classes.jar is empty: unzip exits 11 there
  [ -f "$dir/classes.jar" ] && { unzip -qo "$dir/classes.jar" -d "$classes" || [ $? -eq 11 ]; }
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/app.ap_"
# aapt also writes the Manifest class that the first commit already holds
rm -f "$target/generated-sources/r/com/sybetec/android/bswashcar/Manifest.java"
root=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$target/app.ap_
android_custom_package=com.sybetec.android.bswashcar
PROPS
