#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies put in <target>/aar: their classes go to target/classes
# (androidx.test's, which only Robolectric uses, to target/test-classes), and the resources of the
# others but AndroidX's, which repeat the support library's, are compiled with the app's by Debian's
# aapt into R.java (in <generated R dir>) and target/resources.ap_.
# Usage: android-res.sh <target> <generated R dir>
set -euo pipefail
target=$1
gen=$2
mkdir -p "$gen" "$target/classes" "$target/test-classes"
res=()
packages=()
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [[ $(basename "$aar") == androidx.test.* ]]; then
        unzip -q -o "$dir/classes.jar" -d "$target/test-classes" -x 'META-INF/*'
        continue
    fi
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    fi
    if [ -d "$dir/res" ] && [[ $(basename "$aar") != androidx.* ]]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
