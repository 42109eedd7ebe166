#!/usr/bin/env bash
# Maven build step (generate-sources): puts the AARs' classes on the class path, makes R with
# Debian's aapt and packs the resource apk and the test config that Robolectric loads.
set -eu
t=$PWD/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() packages=()
unpack() { # aar folder, classes folder
    for aar in "$t/$1"/*.aar; do
        [ -e "$aar" ] || continue
        d=$t/aar/$(basename "$aar" .aar)
        rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -qo "$jar" -d "$t/$2"; fi
        done
        if [ -d "$d/res" ]; then
            # aapt 1 does not read aapt 2's <id name="x"/> shorthand.
            grep -rl '<id name=' "$d/res" </dev/null | xargs -r sed -i 's/<id name="\([^"]*\)"/<item type="id" name="\1"/g'
            res+=(-S "$d/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        fi
    done
}
unpack aars classes
unpack test-aars test-classes
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.solsatia.d_tube
EOF
