#!/bin/bash
# Unpacks the AARs that Maven copied into target/aars: their classes go to target/classes,
# their res folders and packages feed aapt, which makes R for the app and each AAR.
set -e
cd "$(dirname "$0")/.."
T="$(realpath -m "${1:-target}")"
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/aars"
RES=()
PKGS=()
for aar in $T/aars/*.aar; do
  d="${aar%.aar}"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "../$(basename "$aar")")
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$T/classes" && jar xf "$j") && rm -rf "$T/classes/META-INF"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$EXTRA" -F "$T/resources.ap_"
