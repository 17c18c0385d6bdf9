#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, packages the app's and their resources with
# Debian's aapt v1 into target/app.ap_, compiles the AARs' R classes and points Robolectric at both.
set -euo pipefail
cd "$(dirname "$0")"
top=$PWD
cd target/aar
res=() packages=()
for aar in *.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d ../classes
    if [ -d "$dir/res" ]; then
        # aapt v1 knows no <id> tag
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$PWD/$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
cd ..
rm -rf r && mkdir r
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -S "$top/src/main/res" "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F app.ap_ -J r
# The checked-in R.java is the app's R.
rm r/com/example/vibesensing/R.java
javac -nowarn -d classes $(find r -name '*.java')
mkdir -p test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$top/target/app.ap_" \
    "$top/src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
