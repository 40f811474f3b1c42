#!/usr/bin/env bash
# Unpacks the AARs that Maven copied out, puts their classes in the output folder and builds the
# app's resources with Debian's aapt, AARs' resources merged in.
# Usage: build-resources.sh AARS_DIR R_SOURCES_DIR CLASSES_DIR RESOURCE_APK
set -euo pipefail
aars=$1 gen=$2 classes=$3 apk=$4

mkdir -p "$gen" "$classes"
res_args=() packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -M AndroidManifest.xml -S res "${res_args[@]}" -A assets --auto-add-overlay \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$apk"
# The first commit's R.java and Manifest.java stand in src/main/java; aapt's copies would be
# duplicate classes.
rm -f "$gen/com/raltefen/imareconnect/R.java" "$gen/com/raltefen/imareconnect/Manifest.java"
