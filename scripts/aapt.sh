#!/bin/bash
# Unpacks the AARs and the apklib that Maven copied to target/, then makes R.java for the app and for
# each library package with resources, and resources.ap_, with Debian's aapt against Debian's framework-res.apk.
# Usage: scripts/aapt.sh [output dir, default target]
set -e
cd "$(dirname "$0")/.."
out=${1:-target}
unpack() { # archive dir
  [ -d "$2" ] && return 0
  mkdir -p "$2" && (cd "$2" && jar xf "$1")
}
for f in $(find "$PWD/target/aar-files" "$PWD/target/test-aar-files" -name '*.aar' 2>/dev/null); do
  rel=${f#$PWD/target/}
  unpack "$f" "target/aars/${rel%.aar}"
done
for f in $(find "$PWD/target/aar-files" -name '*.apklib' 2>/dev/null); do
  unpack "$f" target/apklibs
done
res=(-S src/main/res)
pkgs=()
for manifest in $(find target/aars/aar-files target/apklibs -name AndroidManifest.xml 2>/dev/null | sort); do
  dir=$(dirname "$manifest")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$manifest" | head -1 | cut -d'"' -f2)")
  fi
done
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The tree holds its own Manifest.java with the same permissions.
rm -f "$out/generated-sources/r/de/talraro/talraro/Manifest.java"
