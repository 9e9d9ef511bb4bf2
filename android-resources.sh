#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the AARs that copy-dependencies put in target/aar (their
# classes go to target/classes), makes R and the resource apk with aapt, and writes Robolectric's
# test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGE=com.welsaza.android.fernfahrer.autohof
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar-unpacked"

res_dirs=()
packages=()
for aar in "$T"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar-unpacked/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true
        done
        # aapt 1 rejects a format on attributes that the framework already defines.
        if [ -d "$dir/res/values" ]; then
            sed -i -E 's/<attr format="[^"]*" (name="android:)/<attr \1/g; s/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
                "$dir"/res/values/*.xml
        fi
        # The packages whose classes read ids from their own R.
        if [ -f "$dir/classes.jar" ]; then
            unzip -p "$dir/classes.jar" | grep -ao '[a-z][a-z0-9_/]*/R\$[a-z]*' | sed 's#/R\$.*##' | sort -u \
                | tr / . > "$dir/r-packages.txt" || true
        fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_dirs+=(-S "$dir/res")
    fi
    [ -f "$dir/r-packages.txt" ] && packages+=($(cat "$dir/r-packages.txt"))
done

# "android" is left out: an android.R made here would hide the framework's (android.R.id.home).
extra=$(printf '%s\n' "${packages[@]}" | grep -v -x -e "$APP_PACKAGE" -e android | sort -u | paste -sd: -)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
    "${assets[@]}" -I "$FRAMEWORK" --custom-package "$APP_PACKAGE" --extra-packages "$extra" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=$APP_PACKAGE
EOF
