#!/bin/bash
# Developer check: compiles the whole tree (src, stubs, apklib src, generated R) into a private temp dir
# and prints aapt and javac errors. Usage: scripts/check.sh [grep pattern for error lines]
cd "$(dirname "$0")/.."
tmp=$(mktemp -d /tmp/check.XXXXXX)
echo "== aapt"
bash scripts/aapt.sh "$tmp" 2>&1 | grep -v '^$' | head -60
r="$tmp/generated-sources/r"
[ -f "$r/de/talraro/talraro/R.java" ] || { echo "aapt failed: using the last good R"; r=target/generated-sources/r; }
echo "== javac"
find src/main/java stubs target/apklibs/src "$r" -name '*.java' | grep -v 'IcsLinearLayout\|IconPageIndicator\|TabPageIndicator' > "$tmp/sources"
javac -proc:none -nowarn -Xmaxerrs 100000 -encoding UTF-8 -source 8 -target 8 -d "$tmp/classes" \
  -cp "target/aar-classes:$(cat target/cp.txt)" @"$tmp/sources" > "$tmp/javac.log" 2>&1
echo "$(grep -c ': error:' "$tmp/javac.log") errors in all; classes in $tmp/classes"
if [ -n "$1" ]; then grep -A2 -- "$1" "$tmp/javac.log" | grep -A2 ': error:' | head -300; else grep -A2 ': error:' "$tmp/javac.log" | head -300; fi
