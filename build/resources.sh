#!/usr/bin/env bash
# Build step run by Maven (generate-sources): plain Maven cannot use an .aar, so this unpacks the
# aars that maven-dependency-plugin copied, puts their classes.jar on the class path, runs Debian's
# aapt once over the app's and every aar's res (all R.java and the resource apk that Robolectric
# loads), adds the channel file META-INF/data to that apk, and compiles the OAID stand-in library.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/classes" "$t/test-classes" "$t/native"

res=()
packages=(com.zensatra.common)
for aar in "$t"/aars/*.aar; do
    dir="$t/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$t/classes"
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ]; then
        # Debian's aapt rejects the short form <id name="x"/>.
        { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i 's/<id name="\([^"]*\)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g'
        res+=(-S "$dir/res")
    fi
done
# Test-scope aars (androidx.test:monitor and the like) only need their classes.
for aar in "$t"/test-aars/*.aar; do
    [ -f "$t/aars/$(basename "$aar")" ] && continue
    dir="$t/aar/test-$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$t/test-classes"
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I "$framework" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" \
    --custom-package com.zensatra.demo --extra-packages "$(IFS=:; echo "${packages[*]}")"
(cd src/main/channel && aapt add -f "../../../$t/resources.ap_" META-INF/data >/dev/null)

gcc -shared -fPIC -o "$t/native/libnllvm1632808251147706677.so" stubs/native/nllvm.c
