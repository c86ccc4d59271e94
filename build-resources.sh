#!/usr/bin/env bash
# Called by Maven (generate-sources) after the AARs are copied to $1/aar/main and $1/aar/test:
# unpacks each AAR's classes onto the main or test class path, and makes R and resources.ap_
# from the app's resources and the main AARs' resources with Debian's aapt ($2 is framework-res.apk).
set -euo pipefail
out=$1
framework=$2
gen=$out/generated-sources/r
mkdir -p "$out/classes" "$out/test-classes" "$gen"
res=(-S src/main/res)
pkgs=()
for aar in "$out"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$out/aar/unpacked/$name
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    # AARs that the app itself needs go to its class path; those that only the tests bring, to the tests'.
    classes=$out/test-classes
    [ -f "$out/aar/main/$name.aar" ] && classes=$out/classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes" -x 'META-INF/*'; fi
    done
    if [ "$classes" = "$out/classes" ] && [ -d "$dir/res" ]; then
        # Debian's aapt refuses <id name="x"/>; <item type="id" name="x"/> says the same.
        find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I "$framework" -J "$gen" --custom-package com.pelnemex.technovert \
    --extra-packages "$extra" -F "$out/resources.ap_"
