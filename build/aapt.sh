#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to <target>/aars, puts their classes into
# <target>/classes, and lets Debian's aapt make R (main code only) and the resource apk that
# Robolectric reads. Called by Maven in generate-sources with the target folder.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
res_args=()
for aar in "$target"/aars/*.aar; do
    dir="$target/aars/unpacked/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -o -q "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -o -q "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ]; then
        # three kinds of resource syntax that this aapt rejects
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
            -e 's/<id name=/<item type="id" name=/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
        find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
        res_args+=(-S "$dir/res")
    fi
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.fragment:androidx.recyclerview:androidx.viewpager2:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate:androidx.coordinatorlayout:androidx.transition:androidx.constraintlayout.widget:com.google.android.material
echo "android_resource_apk=$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
